/*
 * Inflates layout_pass_view into itself, then builds the six boxes inside R.id.ll_pass_boxes and
 * four rows of keys inside R.id.ll_pay_keyboard; both must be LinearLayouts in that layout or the
 * casts fail. Every key tap goes to onKey, which edits mPassword, redraws all boxes from its
 * length and calls the finish listener when the length reaches six. mPassword is the only state;
 * the boxes just mirror it.
 */
package com.quavizo.btgame.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavizo.btgame.R;

/**
 * Pay-password entry: six boxes that fill with a dot per digit and a digit keyboard of its own
 * (1-9, 0 and delete). When the sixth digit is typed the finish listener is called and
 * {@link #getStrPassword()} gives the digits. The layout also holds the blank area above the
 * panel (R.id.pay_keyboard_space) and the "forgot password" link (R.id.tv_forget_pswd), which the
 * screen wires itself.
 */
public class PassView extends LinearLayout {

    /** Hears the sixth digit being typed. */
    public interface OnPasswordInputFinish {
        void inputFinish();
    }

    /**
     * Sizes the box array and caps mPassword in onKey, so changing it changes both the boxes shown
     * and when the listener fires.
     */
    private static final int PASSWORD_LENGTH = 6;
    /**
     * Used as the key's label and as the value onKey compares against, so the label text is what
     * marks the delete key.
     */
    private static final String DELETE_KEY = "删除";

    private final StringBuilder mPassword = new StringBuilder();
    private final TextView[] mBoxes = new TextView[PASSWORD_LENGTH];
    private final View mKeyboardView;
    private OnPasswordInputFinish mOnFinishInput;

    public PassView(Context context) {
        this(context, null);
    }

    public PassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot is true, so the inflated views become children of this view and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.layout_pass_view, this, true);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        float density = getResources().getDisplayMetrics().density;
        LinearLayout boxLayout = (LinearLayout) findViewById(R.id.ll_pass_boxes);
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextColor(Color.parseColor("#333333"));
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.WHITE);
            // Stroke is at least one pixel: at density 0.75 the width is max(1, 0.75) cast to 1,
            // at density 3 it is 3.
            border.setStroke((int) Math.max(1, density), Color.parseColor("#CCCCCC"));
            box.setBackgroundDrawable(border);
            // Width 0 with weight 1 gives each box an equal share of the row; height is 44 dp, 88
            // px at density 2.
            LayoutParams params = new LayoutParams(0, (int) (44 * density), 1f);
            boxLayout.addView(box, params);
            mBoxes[i] = box;
        }

        mKeyboardView = findViewById(R.id.ll_pay_keyboard);
        LinearLayout keyboard = (LinearLayout) mKeyboardView;
        // The empty key fills the cell left of 0, so 0 sits under 8.
        String[][] rows = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"", "0", DELETE_KEY}};
        for (String[] row : rows) {
            LinearLayout rowLayout = new LinearLayout(context);
            rowLayout.setOrientation(HORIZONTAL);
            for (String key : row) {
                rowLayout.addView(createKey(context, key, density),
                        new LayoutParams(0, (int) (52 * density), 1f));
            }
            keyboard.addView(rowLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private TextView createKey(Context context, final String key, float density) {
        TextView keyView = new TextView(context);
        keyView.setGravity(Gravity.CENTER);
        keyView.setText(key);
        keyView.setTextColor(Color.parseColor("#333333"));
        keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DELETE_KEY.equals(key) ? 14 : 20);
        GradientDrawable background = new GradientDrawable();
        // An empty key is shaded grey and gets no click listener below, so tapping it does
        // nothing.
        background.setColor(key.isEmpty() ? Color.parseColor("#DCDCDC") : Color.WHITE);
        background.setStroke((int) Math.max(1, density / 2), Color.parseColor("#DCDCDC"));
        keyView.setBackgroundDrawable(background);
        if (!key.isEmpty()) {
            keyView.setOnClickListener(v -> onKey(key));
        }
        return keyView;
    }

    private void onKey(String key) {
        if (DELETE_KEY.equals(key)) {
            if (mPassword.length() > 0) {
                mPassword.deleteCharAt(mPassword.length() - 1);
            }
        } else if (mPassword.length() < PASSWORD_LENGTH) {
            mPassword.append(key);
        } else {
            // A digit typed when six are already held returns here, so there is no redraw and no
            // second finish call.
            return;
        }
        // Redraws every box from the length, so a delete clears the last filled box; e.g. length 4
        // fills boxes 0 to 3.
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            mBoxes[i].setText(i < mPassword.length() ? "●" : "");
        }
        // Fires each time the length reaches six, so deleting one digit and typing another calls
        // the listener again.
        if (mPassword.length() == PASSWORD_LENGTH && mOnFinishInput != null) {
            mOnFinishInput.inputFinish();
        }
    }

    /** Sets (or with null removes) the listener called when all six digits are typed. */
    public void setOnFinishInput(OnPasswordInputFinish listener) {
        this.mOnFinishInput = listener;
    }

    /** The digits typed so far. */
    public String getStrPassword() {
        return mPassword.toString();
    }

    /** Shows the digit keyboard. */
    public void showKeyboard() {
        mKeyboardView.setVisibility(VISIBLE);
    }
}
