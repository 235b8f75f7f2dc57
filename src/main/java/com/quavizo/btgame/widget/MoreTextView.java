package com.quavizo.btgame.widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavizo.btgame.R;

/**
 * Text that shows only its first {@link #getMaxLine()} lines until expanded, with an arrow below
 * that points down while folded and up while expanded. A tap on the view toggles it (unless it is
 * disabled or its click listener is replaced); screens that drive it from a separate "more" row
 * call {@link #toggle()} and hear the change through {@link OnExpandListener}.
 */
public class MoreTextView extends LinearLayout {

    /** Hears each expand or fold. */
    public interface OnExpandListener {
        void onExpand(boolean isExpanded);
    }

    private static final int DEFAULT_MAX_LINE = 3;

    private final TextView mTextView;
    private final ImageView mArrowView;
    private int mMaxLine = DEFAULT_MAX_LINE;
    private boolean mExpanded;
    private boolean mArrowVisible = true;
    private OnExpandListener mOnExpandListener;

    public MoreTextView(Context context) {
        this(context, null);
    }

    public MoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        mTextView = new TextView(context);
        mTextView.setMaxLines(mMaxLine);
        mTextView.setEllipsize(TextUtils.TruncateAt.END);
        addView(mTextView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mArrowView = new ImageView(context);
        LayoutParams arrowParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        arrowParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(mArrowView, arrowParams);

        setOnClickListener(v -> toggle());
        updateViews();
    }

    /** Sets the text and folds it back to the first lines. */
    public void setText(CharSequence text) {
        mTextView.setText(text);
        mExpanded = false;
        updateViews();
    }

    /** Number of lines shown while folded. */
    public int getMaxLine() {
        return mMaxLine;
    }

    /**
     * Number of lines the whole text needs at the width the text gets (this view's width once
     * laid out, before that the parent's or the screen's width), whether folded or not.
     */
    public int getMoreTextLineCount() {
        CharSequence text = mTextView.getText();
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        int width = getWidth();
        if (width <= 0 && getParent() instanceof View) {
            View parent = (View) getParent();
            width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        }
        if (width <= 0) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        width -= getPaddingLeft() + getPaddingRight()
                + mTextView.getPaddingLeft() + mTextView.getPaddingRight();
        if (width <= 0) {
            return mTextView.getLineCount();
        }
        StaticLayout layout = new StaticLayout(text, mTextView.getPaint(), width,
                Layout.Alignment.ALIGN_NORMAL, mTextView.getLineSpacingMultiplier(),
                mTextView.getLineSpacingExtra(), mTextView.getIncludeFontPadding());
        return layout.getLineCount();
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    /** Expands folded text or folds expanded text, then tells the expand listener. */
    public void toggle() {
        mExpanded = !mExpanded;
        updateViews();
        if (mOnExpandListener != null) {
            mOnExpandListener.onExpand(mExpanded);
        }
    }

    /** Shows or hides the arrow below the text. */
    public void setArrowVisible(boolean visible) {
        mArrowVisible = visible;
        updateViews();
    }

    public void setOnExpandListener(OnExpandListener listener) {
        this.mOnExpandListener = listener;
    }

    private void updateViews() {
        mTextView.setMaxLines(mExpanded ? Integer.MAX_VALUE : mMaxLine);
        mArrowView.setImageResource(mExpanded ? R.mipmap.ic_game_detail_arrow_up
                : R.mipmap.ic_game_detail_arrow_down);
        mArrowView.setVisibility(mArrowVisible ? VISIBLE : GONE);
    }
}
