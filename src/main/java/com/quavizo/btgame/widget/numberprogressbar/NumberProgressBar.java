/*
 * Redraws the whole bar from the padded width on every frame. The percentage text is measured
 * first, and the width left after the text and a gap on each side is shared out by progress over
 * max. The unfilled bar runs from one gap after the text to the right padding. setMax and
 * setProgress clamp what they store and invalidate, and measuring asks for the height of the text
 * or the bar, whichever is taller.
 */
package com.quavizo.btgame.widget.numberprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar with the percentage written at the end of the filled part: a filled
 * bar up to the progress, the "n%" text, then the unfilled bar to the right edge.
 */
public class NumberProgressBar extends View {

    private static final int REACHED_COLOR = Color.parseColor("#FF8F19");
    private static final int UNREACHED_COLOR = Color.parseColor("#DCDCDC");

    private int mMax = 100;
    private int mProgress;

    private final Paint mReachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mUnreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both are in pixels: 2 dp and 3 dp times the screen density. The text size uses
     * scaledDensity, so it follows the user's font scale.
     */
    private final float mBarHeight;
    private final float mTextOffset;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        mBarHeight = 2 * density;
        mTextOffset = 3 * density;
        mReachedPaint.setColor(REACHED_COLOR);
        mUnreachedPaint.setColor(UNREACHED_COLOR);
        mTextPaint.setColor(REACHED_COLOR);
        mTextPaint.setTextSize(10 * scaledDensity);
    }

    /** Sets the value that counts as 100%; values below 1 are ignored. */
    public void setMax(int max) {
        if (max > 0) {
            mMax = max;
            // Lowering the max pulls the progress down with it, keeping progress <= max so onDraw
            // never computes a fraction above 1.
            mProgress = Math.min(mProgress, mMax);
            invalidate();
        }
    }

    /** Sets the progress, kept between 0 and the max. */
    public void setProgress(int progress) {
        // With max 100, -5 is stored as 0 and 130 as 100.
        mProgress = Math.max(0, Math.min(progress, mMax));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        // Full text line height from ascent to descent, rounded up; the bar is far thinner and
        // counts only if it is taller.
        int textHeight = (int) Math.ceil(metrics.descent - metrics.ascent);
        int desiredHeight = Math.max(textHeight, (int) Math.ceil(mBarHeight))
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getHeight() / 2f;
        // Integer division rounds down: progress 2 of max 3 shows "66%". The max is never below 1,
        // so there is no division by zero.
        String text = (mProgress * 100 / mMax) + "%";
        float textWidth = mTextPaint.measureText(text);
        // Width for the two bars after the text and its two gaps, clamped to 0 when the view is
        // too narrow. Width 200, text 30, gap 3 gives 164, so at 50% the filled part ends 82 px
        // from the left.
        float available = Math.max(0, right - left - textWidth - 2 * mTextOffset);

        float reachedEnd = left + available * mProgress / mMax;
        if (mProgress > 0) {
            canvas.drawRect(left, centerY - mBarHeight / 2, reachedEnd, centerY + mBarHeight / 2,
                    mReachedPaint);
        }
        // At zero there is no filled bar, so the text starts at the left edge rather than one gap
        // in.
        float textStart = mProgress > 0 ? reachedEnd + mTextOffset : left;
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        // Moving the baseline by half of ascent plus descent centres the glyphs vertically on
        // centerY.
        canvas.drawText(text, textStart, centerY - (metrics.ascent + metrics.descent) / 2, mTextPaint);

        float unreachedStart = textStart + textWidth + mTextOffset;
        // At full progress unreachedStart equals right (left + available + text + two gaps), and
        // it can pass right when the text overflows; the check skips that empty or inverted
        // rectangle.
        if (unreachedStart < right) {
            canvas.drawRect(unreachedStart, centerY - mBarHeight / 2, right,
                    centerY + mBarHeight / 2, mUnreachedPaint);
        }
    }
}
