/*
 * Lets the user pick three security questions from a string array through a single drop-down
 * popup, with a free-text answer field under each. A tap on any of the three question frames opens
 * the popup anchored below that frame. The pick is stored in the matching selectedPosition field,
 * and the same question cannot be used twice. setQuestion then writes the part of each chosen
 * string before the first "@" into its label and passes all three picks to the adapter so it can
 * mark them.
 */
package com.quavizo.btgame.ui.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.OnClick;

import com.quavizo.btgame.R;
import com.quavizo.btgame.adapter.QuestionAdapter;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.display.DensityUtils;
import com.quavizo.btgame.utils.display.ScreenUtil;

import java.util.Arrays;

public class SecurityQuestionFragment extends BaseFragment {
    private FrameLayout flQuestion1;
    private TextView tvQuestion1;
    private ImageView ivQuestion1;
    private EditText etAnswer1;
    /**
     * Index into the question array chosen for slot 1, with -1 meaning nothing is chosen. Slots 2
     * and 3 follow the same rule.
     */
    private int selectedPosition1 = -1;

    private FrameLayout flQuestion2;
    private TextView tvQuestion2;
    private ImageView ivQuestion2;
    private EditText etAnswer2;
    private int selectedPosition2 = -1;

    private FrameLayout flQuestion3;
    private TextView tvQuestion3;
    private ImageView ivQuestion3;
    private EditText etAnswer3;
    private int selectedPosition3 = -1;

    private Button btnConfirm;

    @Override
    protected String getBaseFragmentTag() {
        return "密保设置";
    }

    /**
     * The tapped frame is passed on as the popup anchor, and its id later tells which slot the
     * pick goes to.
     */
    @OnClick({R.id.fl_question_1, R.id.fl_question_2, R.id.fl_question_3})
    public void showQuestion(View view){
        showFilterQuestionPop(view);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        initActionBackBarAndTitle("密保设置");
        initViews();
    }

    private void initViews() {
        flQuestion1 = (FrameLayout) findViewById(R.id.fl_question_1);
        flQuestion2 = (FrameLayout) findViewById(R.id.fl_question_2);
        flQuestion3 = (FrameLayout) findViewById(R.id.fl_question_3);

        tvQuestion1 = (TextView) findViewById(R.id.tv_question_1);
        tvQuestion2 = (TextView) findViewById(R.id.tv_question_2);
        tvQuestion3 = (TextView) findViewById(R.id.tv_question_3);

        ivQuestion1 = (ImageView) findViewById(R.id.iv_question_1);
        etAnswer1 = (EditText) findViewById(R.id.et_answer_1);

        ivQuestion2 = (ImageView) findViewById(R.id.iv_question_2);
        etAnswer2 = (EditText) findViewById(R.id.et_answer_2);

        ivQuestion3 = (ImageView) findViewById(R.id.iv_question_3);
        etAnswer3 = (EditText) findViewById(R.id.et_answer_3);

        btnConfirm = (Button) findViewById(R.id.btn_confirm);
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_security_question;
    }

    private PopupWindow questionPop;
    private QuestionAdapter questionAdapter;
    private RecyclerView questionRecyclerView = null;

    /**
     * The popup, its list and its adapter are created on the first call and reused after that. The
     * question array is read again on each call.
     */
    private void showFilterQuestionPop(View view) {
        String[] questionArray = getActivity().getResources().getStringArray(R.array.question_list);
        if (questionPop == null) {
            View gameFilterPopView = LayoutInflaterUtil.from(getActivity()).inflate(R.layout.layout_pop, null);
            //内容
            if (questionRecyclerView == null) {
                questionRecyclerView = (RecyclerView) gameFilterPopView.findViewById(R.id.recyclerView);
                LinearLayoutManager layoutManager0 = new LinearLayoutManager(getActivity());
                questionRecyclerView.setLayoutManager(layoutManager0);
                questionRecyclerView.setBackgroundResource(R.drawable.bg_shape_stroke_gray_1);

                questionAdapter = new QuestionAdapter(getActivity(), Arrays.asList(questionArray));
                questionRecyclerView.setAdapter(questionAdapter);
            }

            gameFilterPopView.findViewById(R.id.id_blank).setOnClickListener(this::dismissQuestionPop);
            // Width is the screen width minus 36 dp on each side. For example, a 1080 px screen at
            // density 3 gives 1080 - 2 × 108 = 864 px. The last argument makes the popup
            // focusable.
            questionPop = new PopupWindow(gameFilterPopView,
                    ScreenUtil.getScreenWidth(getActivity()) - DensityUtils.dp2px(_mActivity, 36.0F) * 2,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);

            questionPop.setOutsideTouchable(false);
            // Sets a fully transparent background. The tap area with the id_blank id is what
            // dismisses the popup.
            ColorDrawable colorDrawable = new ColorDrawable(0x00000000);
            questionPop.setBackgroundDrawable(colorDrawable);
        }

        //设置位置
        questionPop.showAsDropDown(view);

        // The listener is replaced on every call because it captures the current anchor frame, so
        // a pick goes to the slot that opened the popup.
        questionAdapter.setOnItemClickListener((v, position) -> onQuestionSelected(view, questionArray, v, position));

    }

    final void dismissQuestionPop(View v){
        questionPop.dismiss();
    }

    /**
     * Ignores a position already used by any slot, including the slot being edited. In that case
     * the popup stays open and nothing changes.
     */
    final void onQuestionSelected(View view,String[] questionArray,View v,int position){
        if (position == selectedPosition1 || position == selectedPosition2 || position == selectedPosition3) {
            return;
        }
        switch (view.getId()) {
            case R.id.fl_question_1:
                selectedPosition1 = position;
                break;
            case R.id.fl_question_2:
                selectedPosition2 = position;
                break;
            case R.id.fl_question_3:
                selectedPosition3 = position;
                break;
        }
        setQuestion(questionArray);
        questionPop.dismiss();
    }

    private void setQuestion(String[] questionArray){
        if(selectedPosition1 != -1){
            // Shows only the text before the first "@" of the chosen entry. If an entry has no
            // "@", the whole entry is shown.
            tvQuestion1.setText(questionArray[selectedPosition1].split("@")[0]);
        }
        if(selectedPosition2 != -1){
            tvQuestion2.setText(questionArray[selectedPosition2].split("@")[0]);
        }
        if(selectedPosition3 != -1){
            tvQuestion3.setText(questionArray[selectedPosition3].split("@")[0]);
        }
        // The adapter receives all three picks each time, so it can redraw the marks for every
        // slot.
        questionAdapter.setSelectedPosition1(selectedPosition1);
        questionAdapter.setSelectedPosition2(selectedPosition2);
        questionAdapter.setSelectedPosition3(selectedPosition3);
        questionAdapter.notifyDataSetChanged();
    }
}
