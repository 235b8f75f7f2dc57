package com.quavizo.btgame.widget.tag;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A single row of tags: as many of the tags as fit in the width are shown, the rest are left out.
 */
public class TagLinearLayout extends TagCloudLayout {

    public TagLinearLayout(Context context) {
        this(context, null);
    }

    public TagLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxRows(1);
    }
}
