/*
 * Shows one FAQInfoBean as a question with a foldable answer. bindData sets both texts and always
 * folds the answer; tapping the question flips the answer's visibility and swaps the arrow picture
 * to match. The open state lives only in the answer view's visibility, so it is not kept for an
 * item across recycling.
 */
package com.quavizo.btgame.ui.holder;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.adapter.BaseHolder;
import com.quavizo.btgame.R;
import com.quavizo.btgame.model.bean.FAQInfoBean;

import java.util.List;

/**
 * One question of FAQFragment. The answer is folded; a tap on the question opens or folds it.
 */
public class FAQHolder extends BaseHolder<FAQInfoBean> {

    private LinearLayout questionLayout;
    private TextView questionView;
    private ImageView arrowView;
    private TextView answerView;

    public FAQHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initView() {
        super.initView();
        questionLayout = (LinearLayout) itemView.findViewById(R.id.ll_question);
        questionView = (TextView) itemView.findViewById(R.id.tv_question);
        arrowView = (ImageView) itemView.findViewById(R.id.iv_arrow);
        answerView = (TextView) itemView.findViewById(R.id.tv_answer);

        questionLayout.setOnClickListener(v -> toggleAnswer());
    }

    FAQInfoBean item;

    @Override
    public void bindData(List<FAQInfoBean> data, int position) {
        super.bindData(data, position);
        this.item = data.get(position);

        questionView.setText(item.getTitle());
        // The answer may hold HTML markup (line breaks, bold parts).
        answerView.setText(TextUtils.isEmpty(item.getContent()) ? "" : Html.fromHtml(item.getContent()));

        // A recycled row starts folded again.
        showAnswer(false);
    }

    private void toggleAnswer() {
        // The answer's visibility is the state here: a VISIBLE answer folds, and a GONE or
        // INVISIBLE one opens.
        showAnswer(answerView.getVisibility() != View.VISIBLE);
    }

    private void showAnswer(boolean show) {
        answerView.setVisibility(show ? View.VISIBLE : View.GONE);
        // The arrow points up while the answer is open and down while it is folded.
        arrowView.setImageResource(show ? R.mipmap.ic_game_detail_arrow_up : R.mipmap.ic_game_detail_arrow_down);
    }
}
