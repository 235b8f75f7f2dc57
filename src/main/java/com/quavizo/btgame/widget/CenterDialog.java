package com.quavizo.btgame.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog without a title whose content is a given view, shown at a given size (pixels, or
 * ViewGroup.LayoutParams.MATCH_PARENT / WRAP_CONTENT) and place on the screen (a Gravity value),
 * optionally with a window animation style. The window itself is transparent, so the content
 * view draws its own background.
 */
public class CenterDialog extends Dialog {

    public CenterDialog(Context context, View contentView, int width, int height, int gravity) {
        this(context, contentView, width, height, gravity, 0);
    }

    /**
     * @param animStyle style resource with android:windowEnterAnimation / windowExitAnimation, or
     *                  0 for the default
     */
    public CenterDialog(Context context, View contentView, int width, int height, int gravity, int animStyle) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The default dialog window keeps a margin to the screen edges; without this a
            // full-width dialog would still be inset.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = width;
            params.height = height;
            params.gravity = gravity;
            window.setAttributes(params);
            if (animStyle != 0) {
                window.setWindowAnimations(animStyle);
            }
        }
    }
}
