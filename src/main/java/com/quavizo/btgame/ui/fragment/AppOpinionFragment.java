/*
 * Runs a feedback form screen where the user picks one of two categories, writes at least 15
 * characters and, for one category, adds a contact. bindView sets up the views first and then
 * requests per-category counts from ApiClient, whose callback writes the summed count into
 * mTvFeedback. A submit click validates the form and posts it with the current user's username and
 * token. On success the form is cleared and the count is fetched again. The selected category
 * lives in cate_id, which the radio group listener sets and clearPager resets.
 */
package com.quavizo.btgame.ui.fragment;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavizo.btgame.R;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.model.bean.innerbean.FeedBackInfoBean;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.widget.CenterDialog;

import java.lang.reflect.Type;
import java.util.List;

public class AppOpinionFragment extends BaseFragment implements View.OnClickListener {

    private TextView mTvSubmit;
    private EditText mEtAppOpinion;
    private TextView mTvHelp;
    private RadioGroup mRg;
    private RadioButton mRb1;
    private RadioButton mRb2;
    private LinearLayout mLlInputQq;
    private EditText mTvInputQq;
    private TextView mTvFeedback;
    private CenterDialog helpDialog;

    /**
     * Category id sent with the feedback: "3" for rb_1, "5" for rb_2, or empty when none is
     * chosen, which blocks submission.
     */
    private String cate_id;

    @Override
    protected String getBaseFragmentTag() {
        return null;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindView(Bundle bundle) {
        setImmersiveStatusBar(true);
        initActionBackBarAndTitle("建议与反馈");
        // Views must exist before the count request, because its callback writes into mTvFeedback.
        initViews();
        getFeedBackType();
    }

    private void initViews() {
        mTvSubmit = (TextView) findViewById(R.id.tv_submit);
        mEtAppOpinion = (EditText) findViewById(R.id.et_app_opinion);
        mTvHelp = (TextView) findViewById(R.id.tv_help);
        mRg = (RadioGroup) findViewById(R.id.rg);
        mRb1 = (RadioButton) findViewById(R.id.rb_1);
        mRb2 = (RadioButton) findViewById(R.id.rb_2);
        mLlInputQq = (LinearLayout) findViewById(R.id.ll_input_qq);
        mTvInputQq = (EditText) findViewById(R.id.tv_input_qq);
        mTvFeedback = (TextView) findViewById(R.id.tv_feedback);


        mTvSubmit.setOnClickListener(this);
        mTvHelp.setOnClickListener(this);

        mEtAppOpinion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The trimmed text is what gets cut and written back, so leading and trailing
                // spaces are dropped whenever the limit is hit.
                String s = mEtAppOpinion.getText().toString().trim();
                // Pasting 520 characters leaves the first 499 with the cursor at the end. setText
                // fires this watcher again, but 499 is not over the limit, so it stops after one
                // pass.
                if (s.length() > 499) {
                    mEtAppOpinion.setText(s.substring(0, 499));
                    mEtAppOpinion.setSelection(mEtAppOpinion.getText().toString().length());
                    ToastUtil.show("亲，字数超过啦~");
                }
            }
        });

        GradientDrawable drawable = new GradientDrawable();
        ////设置背景色
        drawable.setColor(ContextCompat.getColor(_mActivity, R.color.colorPrimary));
        ////设置圆角半径,所有圆角半径
        drawable.setCornerRadius(16 * density);
        mTvSubmit.setBackground(drawable);

        //选择按钮设置
        StateListDrawable drawableRb1 = new StateListDrawable();
        // Each button gets its own StateListDrawable, because a drawable instance carries the
        // state of the view it is attached to. A state list uses the first entry that matches, so
        // the checked entries come before the unchecked ones.
        StateListDrawable drawableRb2 = new StateListDrawable();
        Drawable defaultdrawable = _mActivity.getResources().getDrawable(R.mipmap.ic_radiobutton_default);
        Drawable checkeddrawable = _mActivity.getResources().getDrawable(R.mipmap.ic_radiobutton_checked);
        drawableRb1.addState(new int[]{android.R.attr.state_checked}, checkeddrawable);
        drawableRb1.addState(new int[]{android.R.attr.state_selected}, checkeddrawable);
        drawableRb1.addState(new int[]{-android.R.attr.state_checked}, defaultdrawable);
        drawableRb1.addState(new int[]{-android.R.attr.state_selected}, defaultdrawable);
        drawableRb2.addState(new int[]{android.R.attr.state_checked}, checkeddrawable);
        drawableRb2.addState(new int[]{android.R.attr.state_selected}, checkeddrawable);
        drawableRb2.addState(new int[]{-android.R.attr.state_checked}, defaultdrawable);
        drawableRb2.addState(new int[]{-android.R.attr.state_selected}, defaultdrawable);


        // A transparent button drawable hides the default radio circle. The state list is then
        // drawn as the left compound drawable, which follows the button's checked state.
        mRb1.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
        mRb1.setCompoundDrawablesWithIntrinsicBounds(drawableRb1, null, null, null);
        mRb2.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
        mRb2.setCompoundDrawablesWithIntrinsicBounds(drawableRb2, null, null, null);
        mRb1.setCompoundDrawablePadding((int) (10 * density));
        mRb2.setCompoundDrawablePadding((int) (10 * density));

        mRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // clearCheck calls this with -1, which matches no case. That leaves cate_id
                // unchanged, so clearPager resets it and hides the contact row itself.
                switch (i) {
                    case R.id.rb_1:
                        mLlInputQq.setVisibility(View.GONE);
                        cate_id = "3";
                        break;
                    case R.id.rb_2:
                        mLlInputQq.setVisibility(View.VISIBLE);
                        cate_id = "5";
                        break;
                }
            }
        });
    }

    private void clearPager() {
        cate_id = "";
        mEtAppOpinion.getText().clear();
        mTvInputQq.getText().clear();
        mRg.clearCheck();
        mLlInputQq.setVisibility(View.GONE);
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_app_opinion;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_submit:
                // Checks run in order: a category is chosen, the trimmed text has at least 15
                // characters (14 is rejected), and for category "5" the contact is not empty. Only
                // when all pass is the feedback sent.
                if (TextUtils.isEmpty(cate_id)) {
                    ToastUtil.show("请选择反馈类型哦~");
                } else {
                    String s = mEtAppOpinion.getText().toString().trim();
                    if (s.length() < 15) {
                        ToastUtil.show("亲，能否说的再详细一点呢~（≥15字）");
                    } else {
                        String qq = mTvInputQq.getText().toString().trim();
                        if ("5".equals(cate_id) && TextUtils.isEmpty(qq)) {
                            ToastUtil.show("请输入您的QQ号");
                        } else {
                            sendFeedBack(s, qq, cate_id);
                        }
                    }
                }
                break;
            case R.id.tv_help:
                showHelpDialog();
                break;
        }
    }


    private void setFeeBack(int num) {
        // For num 42, str is " 42 " (length 4), so both spans cover indices 2 to 6. They cover the
        // number only when the formatted resource string puts its argument at offset 2.
        String str = " " + String.valueOf(num) + " ";
        SpannableString spannableString = new SpannableString(_mActivity.getResources().getString(R.string.string_app_opinion, str));
        spannableString.setSpan(new RelativeSizeSpan(1.3f), 2, str.length() + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(_mActivity, R.color.colorPrimary)), 2, str.length() + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mTvFeedback.setText(spannableString);
    }

    private void showHelpDialog() {
        // The dialog is inflated and its confirm listener is bound only on the first call. Later
        // calls show the same instance again.
        if (helpDialog == null) {
            View view = LayoutInflaterUtil.from(_mActivity).inflate(R.layout.layout_dialog_app_opinion, null);
            helpDialog = new CenterDialog(_mActivity, view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

            View tv_confirm = helpDialog.findViewById(R.id.tv_btn_confirm);
            tv_confirm.setOnClickListener(this::onHelpDialogConfirm);
        }
        helpDialog.show();
    }

    final void onHelpDialogConfirm(View v) {
        {
            // Dismisses only a dialog that exists and is showing.
            if (helpDialog != null && helpDialog.isShowing()) {
                helpDialog.dismiss();
            }
        }
    }

    /**
     * 意见反馈类型
     */
    public void getFeedBackType() {
        // Sums the counts of the entries whose id is "3" or "5", the two ids the radio buttons
        // submit. A null list shows 0, and a response whose state is not OK leaves the label
        // unchanged.
        ApiClient.getInstance().getFeedbackTypes(null, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<List<FeedBackInfoBean>>>() {
                }.getType();
                // The raw BaseBean type is why getData needs the cast to a FeedBackInfoBean list
                // below.
                BaseBean baseBean = new Gson().fromJson(data, type);
                if (baseBean.isStateOK()) {
                    int num = 0;
                    if (baseBean.getData() != null) {
                        for (FeedBackInfoBean bean : (List<FeedBackInfoBean>) baseBean.getData()) {
                            if ("3".equals(bean.getId()) || "5".equals(bean.getId())) {
                                num += bean.getCount();
                            }
                        }
                    }
                    setFeeBack(num);
                }
            }
        });
    }


    /**
     * 发送反馈SendFeedBack
     */
    public void sendFeedBack(String content, String contact, String cate_id) {
        // Without stored user info nothing is sent and no message is shown.
        UserInfoBean infoBean = UserManager.getInstance().getUserInfo();
        if (infoBean != null) {
            ApiClient.getInstance().sendFeedback(this, infoBean.getUsername(), infoBean.getToken(),
                    content, contact, cate_id, new DataCallback() {
                        @Override
                        public void onData(String data) {
                            // Only the response state is read, so the body is parsed as a plain
                            // BaseBean. A state that is not OK shows nothing and keeps the form
                            // filled.
                            Type type = new TypeToken<BaseBean>() {
                            }.getType();
                            BaseBean baseBean = new Gson().fromJson(data, type);
                            if (baseBean.isStateOK()) {
                                ToastUtil.show("提交成功，感谢您的宝贵建议~");
                                // After a successful submit, the form is reset, the counter is
                                // reloaded, and the keyboard is hidden.
                                clearPager();
                                getFeedBackType();
                                hideSoftInput();
                            }
                        }
                    }
            );
        }
    }
}
