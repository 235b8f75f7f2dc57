/*
 * Stands in for Allen's SuperButton (com.allen.library), which no registry serves; the app called
 * its shape setters by obfuscated names (g, i, h, a). Written from the app's calls: a Button whose
 * background is a rectangle of a fill colour and an outline, applied by setUseShape().
 */
package com.allen.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button with a drawn background. The shape setters only record values; {@link #setUseShape()}
 * builds the background from them.
 */
public class SuperButton extends Button {

    private int shapeSolidColor = Color.TRANSPARENT;
    private int shapeStrokeColor = Color.TRANSPARENT;
    private int shapeStrokeWidth;

    public SuperButton(Context context) {
        super(context);
    }

    public SuperButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperButton setShapeSolidColor(int color) {
        shapeSolidColor = color;
        return this;
    }

    public SuperButton setShapeStrokeColor(int color) {
        shapeStrokeColor = color;
        return this;
    }

    /** Sets the outline width in dp; 0 draws no outline. */
    public SuperButton setShapeStrokeWidth(int widthDp) {
        shapeStrokeWidth = widthDp;
        return this;
    }

    /** Makes the recorded fill and outline this button's background. */
    public void setUseShape() {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(shapeSolidColor);
        int strokePx = (int) (shapeStrokeWidth * getResources().getDisplayMetrics().density + 0.5f);
        shape.setStroke(strokePx, shapeStrokeColor);
        setBackground(shape);
    }
}
