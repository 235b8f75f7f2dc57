package com.quavizo.btgame.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavizo.btgame.R;

import java.util.List;

/**
 * The security questions of the question picker popup, one per row; a tap reports the row's
 * position. Only the text before an "@" is shown. The questions the three slots have already
 * taken are greyed out.
 */
public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder> {

    private final Context mContext;
    private final List<String> mQuestions;
    private OnItemClickListener mOnItemClickListener;
    private int mSelectedPosition1 = -1;
    private int mSelectedPosition2 = -1;
    private int mSelectedPosition3 = -1;

    public QuestionAdapter(Context context, List<String> questions) {
        this.mContext = context;
        this.mQuestions = questions;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /** Question taken by the first slot, or -1. */
    public void setSelectedPosition1(int position) {
        mSelectedPosition1 = position;
    }

    /** Question taken by the second slot, or -1. */
    public void setSelectedPosition2(int position) {
        mSelectedPosition2 = position;
    }

    /** Question taken by the third slot, or -1. */
    public void setSelectedPosition3(int position) {
        mSelectedPosition3 = position;
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_question, parent, false);
        return new QuestionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final QuestionViewHolder holder, int position) {
        holder.questionText.setText(mQuestions.get(position).split("@")[0]);
        boolean taken = position == mSelectedPosition1 || position == mSelectedPosition2
                || position == mSelectedPosition3;
        holder.questionText.setTextColor(ContextCompat.getColor(mContext,
                taken ? R.color.color_cccccc : R.color.color_333333));
        holder.itemView.setOnClickListener(v -> {
            int clicked = holder.getAdapterPosition();
            if (clicked != RecyclerView.NO_POSITION && mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, clicked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mQuestions == null ? 0 : mQuestions.size();
    }

    /** Row holding one question. */
    static class QuestionViewHolder extends RecyclerView.ViewHolder {
        final TextView questionText;

        QuestionViewHolder(View itemView) {
            super(itemView);
            questionText = (TextView) itemView.findViewById(R.id.tv_question);
        }
    }
}
