/*
 * Stands in for MagicIndicator's CircleNavigator
 * (net.lucode.hackware.magicindicator.buildins.circlenavigator), which no registry serves. Written
 * from the app's calls: one circle per page, the current one filled, the others outlined; a tap on
 * a circle reports its index.
 */
package net.lucode.hackware.magicindicator.buildins.circlenavigator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of circles, one per page, centred in the view. The selected page's circle is filled, the
 * others are drawn as rings of {@link #setStrokeWidth stroke width}.
 */
public class CircleNavigator extends View {

    /**
     * Told which circle was tapped.
     */
    public interface OnCircleClickListener {
        void onClick(int index);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mRadius;
    private int mCircleCount;
    private int mCircleColor = Color.LTGRAY;
    private int mCircleSpacing;
    private int mStrokeWidth;
    private int mCurrentIndex;
    private OnCircleClickListener mCircleClickListener;

    public CircleNavigator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        mRadius = (int) (3 * density);
        mCircleSpacing = (int) (8 * density);
        mStrokeWidth = Math.max(1, (int) density);
    }

    public void setCircleCount(int count) {
        mCircleCount = count;
        if (mCurrentIndex >= count) {
            mCurrentIndex = 0;
        }
        requestLayout();
        invalidate();
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
        invalidate();
    }

    /**
     * Sets the gap between two neighbouring circles, in pixels.
     */
    public void setCircleSpacing(int spacing) {
        mCircleSpacing = spacing;
        requestLayout();
        invalidate();
    }

    /**
     * Sets the ring width of the unselected circles, in pixels.
     */
    public void setStrokeWidth(int width) {
        mStrokeWidth = width;
        invalidate();
    }

    public void setCircleClickListener(OnCircleClickListener listener) {
        mCircleClickListener = listener;
        setClickable(listener != null);
    }

    /**
     * Fills the circle of the given page.
     */
    public void onPageSelected(int position) {
        mCurrentIndex = position;
        invalidate();
    }

    private int contentWidth() {
        if (mCircleCount <= 0) {
            return 0;
        }
        return mCircleCount * mRadius * 2 + (mCircleCount - 1) * mCircleSpacing + mStrokeWidth * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(contentWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(mRadius * 2 + mStrokeWidth * 2 + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /** X of the centre of circle {@code index}. */
    private float centerX(int index) {
        float start = (getWidth() - contentWidth()) / 2f + mStrokeWidth + mRadius;
        return start + index * (mRadius * 2 + mCircleSpacing);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        mPaint.setColor(mCircleColor);
        for (int i = 0; i < mCircleCount; i++) {
            if (i == mCurrentIndex) {
                mPaint.setStyle(Paint.Style.FILL);
            } else {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(mStrokeWidth);
            }
            canvas.drawCircle(centerX(i), cy, mRadius, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCircleClickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            // The circle nearest to the touch point within half a spacing of its edge.
            float half = mRadius + mCircleSpacing / 2f;
            for (int i = 0; i < mCircleCount; i++) {
                if (Math.abs(event.getX() - centerX(i)) <= half) {
                    mCircleClickListener.onClick(i);
                    break;
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
