/*
 * Stands in for yyydjk's CouponView (yyydjk.com.library), which no registry serves. Written from
 * the app's use: a LinearLayout drawn as a coupon, with a row of small half-circle notches cut out
 * of its left and right edges.
 */
package yyydjk.com.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Coupon-shaped container: whatever it draws (background and children) has half circles of
 * radius 2 dp, 3 dp apart, cut out along its left and right edges.
 */
public class CouponView extends LinearLayout {

    private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mGap;

    public CouponView(Context context) {
        this(context, null);
    }

    public CouponView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mRadius = 2 * density;
        mGap = 3 * density;
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Without this a LinearLayout with no background skips draw().
        setWillNotDraw(false);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void draw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int saved = Build.VERSION.SDK_INT >= 21
                ? canvas.saveLayer(0, 0, width, height, null)
                : canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        int count = (int) ((height - mGap) / (2 * mRadius + mGap));
        if (count > 0) {
            // The notches are centred vertically.
            float used = count * 2 * mRadius + (count - 1) * mGap;
            float y = (height - used) / 2f + mRadius;
            for (int i = 0; i < count; i++) {
                canvas.drawCircle(0, y, mRadius, mClearPaint);
                canvas.drawCircle(width, y, mRadius, mClearPaint);
                y += 2 * mRadius + mGap;
            }
        }
        canvas.restoreToCount(saved);
    }
}
