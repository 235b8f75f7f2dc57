package com.quavizo.btgame.widget.scrolltextview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quavizo.btgame.model.bean.RollDataBean;

import java.util.List;

/**
 * One-line news ticker of the home page: shows the roll messages one after another, each sliding
 * up out of view as the next slides in. A tap reports the position of the message shown.
 */
public class ScrollTextView extends ViewFlipper {

    /** Hears taps on a message: its position in the data list and its view. */
    public interface OnItemClickListener {
        void onItemClick(int position, View itemView);
    }

    private static final int SWITCH_INTERVAL_MS = 3000;
    private static final int SLIDE_DURATION_MS = 500;

    private OnItemClickListener mOnItemClickListener;

    public ScrollTextView(Context context) {
        this(context, null);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
        setFlipInterval(SWITCH_INTERVAL_MS);
    }

    private static Animation slide(float fromY, float toY) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(SLIDE_DURATION_MS);
        return animation;
    }

    /**
     * Replaces the messages with these (their content texts) and starts switching when there is
     * more than one.
     */
    public void setData(List<RollDataBean> data) {
        stopFlipping();
        removeAllViews();
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            final int position = i;
            TextView textView = new TextView(getContext());
            textView.setText(data.get(i).getContent());
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextColor(Color.parseColor("#333333"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            textView.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, v);
                }
            });
            addView(textView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (data.size() > 1) {
            startFlipping();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
