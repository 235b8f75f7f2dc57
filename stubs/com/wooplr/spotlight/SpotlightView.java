/*
 * Stands in for Wooplr's SpotlightView (com.wooplr.spotlight), which no registry serves. Written
 * from the app's use through SpotlightSequence: a layer over the whole window that darkens it
 * except for a circle around one view, with a heading and a line of text; a tap removes it.
 */
package com.wooplr.spotlight;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One spotlight. {@link #show()} adds it over the activity's window; a tap anywhere removes it and
 * runs the dismiss action.
 */
public class SpotlightView extends FrameLayout {

    private final View mTarget;
    private final int mMaskColor;
    private final Runnable mOnDismiss;
    private final ViewGroup mDecorView;
    private final LinearLayout mTextBlock;
    private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mMargin;

    /** Target centre and hole radius, in this view's coordinates. */
    private float mCenterX;
    private float mCenterY;
    private float mRadius;

    public SpotlightView(Activity activity, View target, String heading, String subHeading,
                         int maskColor, Runnable onDismiss) {
        super(activity);
        mTarget = target;
        mMaskColor = maskColor;
        mOnDismiss = onDismiss;
        mDecorView = (ViewGroup) activity.getWindow().getDecorView();
        mMargin = 16 * getResources().getDisplayMetrics().density;
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setWillNotDraw(false);

        mTextBlock = new LinearLayout(activity);
        mTextBlock.setOrientation(LinearLayout.VERTICAL);
        TextView headingView = new TextView(activity);
        headingView.setTextColor(Color.WHITE);
        headingView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        headingView.setTypeface(Typeface.DEFAULT_BOLD);
        headingView.setText(heading);
        mTextBlock.addView(headingView);
        TextView subHeadingView = new TextView(activity);
        subHeadingView.setTextColor(Color.WHITE);
        subHeadingView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        subHeadingView.setText(subHeading);
        mTextBlock.addView(subHeadingView);
        LayoutParams textParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = (int) mMargin;
        textParams.rightMargin = (int) mMargin;
        addView(mTextBlock, textParams);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** Adds this spotlight over the whole window. */
    public void show() {
        mDecorView.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Removes this spotlight and runs the dismiss action. */
    public void dismiss() {
        mDecorView.removeView(this);
        if (mOnDismiss != null) {
            mOnDismiss.run();
        }
    }

    /** Finds the target in this view's coordinates and puts the text below or above the hole. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int[] mine = new int[2];
        int[] target = new int[2];
        getLocationInWindow(mine);
        mTarget.getLocationInWindow(target);
        mCenterX = target[0] - mine[0] + mTarget.getWidth() / 2f;
        mCenterY = target[1] - mine[1] + mTarget.getHeight() / 2f;
        mRadius = Math.max(mTarget.getWidth(), mTarget.getHeight()) / 2f + mMargin / 2;

        int textHeight = mTextBlock.getMeasuredHeight();
        int textTop;
        if (mCenterY < (bottom - top) / 2f) {
            textTop = (int) (mCenterY + mRadius + mMargin);
        } else {
            textTop = (int) (mCenterY - mRadius - mMargin) - textHeight;
        }
        mTextBlock.layout(mTextBlock.getLeft(), textTop, mTextBlock.getRight(), textTop + textHeight);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onDraw(Canvas canvas) {
        int saved = Build.VERSION.SDK_INT >= 21
                ? canvas.saveLayer(0, 0, getWidth(), getHeight(), null)
                : canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        canvas.drawColor(mMaskColor);
        canvas.drawCircle(mCenterX, mCenterY, mRadius, mClearPaint);
        canvas.restoreToCount(saved);
    }
}
