/*
 * Measures and places children in rows by one rule: a child starts a new row when it is the first
 * shown, or when it and a gap would overflow a row that already has width. The same gap separates
 * tags and rows. onMeasure adds up row heights and the widest row, stopping at the row cap;
 * onLayout applies the same rule to place children and gives every child past the cap a zero-size
 * frame. GONE children are skipped in both passes, so the two passes stay in step.
 */
package com.quavizo.btgame.widget.tag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Lays out tag views left to right, starting a new row when the next tag does not fit, with a
 * small gap between tags and between rows. Subclasses may cap the number of rows; tags that fall
 * beyond the last allowed row are not shown.
 */
public class TagCloudLayout extends ViewGroup {

    private static final int GAP_DP = 6;

    /**
     * Gap in pixels: 6 dp cut to an int, so at density 1.5 it is 9 px.
     */
    private final int mGap;
    /**
     * No cap by default; TagLinearLayout sets it to 1.
     */
    private int mMaxRows = Integer.MAX_VALUE;

    public TagCloudLayout(Context context) {
        this(context, null);
    }

    public TagCloudLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGap = (int) (GAP_DP * getResources().getDisplayMetrics().density);
    }

    /** Limits the layout to this many rows. */
    protected void setMaxRows(int maxRows) {
        mMaxRows = maxRows;
        requestLayout();
    }

    /** Replaces the tags with these views, in order. */
    public void setTagViews(List<View> views) {
        removeAllViews();
        if (views != null) {
            for (View view : views) {
                // A view can have only one parent and addView throws otherwise, so a view still
                // held elsewhere is detached first.
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                addView(view);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit, every tag fits on a single row.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        int rows = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // The lineWidth > 0 check means a tag wider than the whole row still gets a row of its
            // own, never an empty row before it. With a limit of 300 and a 9 px gap, tags of 100
            // and 120 fit (229), but a third tag of 80 makes 318 and starts row 2.
            if (rows == 0 || (lineWidth > 0 && lineWidth + mGap + childWidth > maxLineWidth)) {
                // Reaching the cap stops measuring, so the remaining tags add no height.
                if (rows == mMaxRows) {
                    break;
                }
                if (rows > 0) {
                    // A row's height and its gap are added only when the next row opens; the last
                    // row is added after the loop, with no trailing gap.
                    totalHeight += lineHeight + mGap;
                }
                rows++;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += mGap + childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
            // An overlong row counts only as the limit, so the used width never exceeds the padded
            // width.
            usedWidth = Math.max(usedWidth, Math.min(lineWidth, maxLineWidth));
        }
        if (rows > 0) {
            totalHeight += lineHeight;
        }
        // EXACTLY takes the parent's size, AT_MOST takes the used width capped by it, and
        // UNSPECIFIED takes the used width.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : usedWidth + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The right limit is in this view's own coordinates, because children are laid out
        // relative to it.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        int rows = 0;
        boolean full = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // x > paddingLeft means the row already holds a tag, matching onMeasure's lineWidth >
            // 0.
            boolean newRow = rows == 0 || (x > getPaddingLeft() && x + childWidth > maxRight);
            if (full || (newRow && rows == mMaxRows)) {
                // This tag and all after it fall beyond the last allowed row: not shown.
                full = true;
                // A zero-size frame keeps a tag that was placed on an earlier layout from staying
                // visible at its old position.
                child.layout(0, 0, 0, 0);
                continue;
            }
            if (newRow) {
                if (rows > 0) {
                    y += lineHeight + mGap;
                }
                rows++;
                x = getPaddingLeft();
                lineHeight = 0;
            }
            child.layout(x, y, x + childWidth, y + childHeight);
            // x moves one gap past the tag, so the next tag's gap is already counted in the
            // overflow test.
            x += childWidth + mGap;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }
}
