/*
 * Stands in for the ExpandableLayout (com.andexert.expandablelayout.library) that the app was built
 * with. The served com.github.traex.expandablelayout:library:1.3 has no expand listener, no
 * getDuration() and no collapse call, which CpsGameDetailActivity uses, so this replacement is
 * written from those calls: setOnExpandListener2, collapse (the code's obfuscated c()) and
 * getDuration.
 */
package com.andexert.expandablelayout.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical layout whose first child is the header and whose other children are the content.
 * Tapping the header shows or hides the content; each change is reported to the listener.
 */
public class ExpandableLayout extends LinearLayout {

    /** Told when the content is shown (true) or hidden (false); expandedView is this layout. */
    public interface OnExpandListener {
        void onExpand(boolean isExpand, View expandedView);
    }

    /** Length of the show/hide change in milliseconds, which callers wait for before scrolling. */
    private static final int DURATION = 200;

    private OnExpandListener onExpandListener;
    private boolean opened;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            getChildAt(0).setOnClickListener(v -> {
                if (opened) {
                    collapse();
                } else {
                    expand();
                }
            });
        }
        showContent(false);
    }

    public void setOnExpandListener2(OnExpandListener listener) {
        this.onExpandListener = listener;
    }

    public int getDuration() {
        return DURATION;
    }

    /** Shows the content. */
    public void expand() {
        showContent(true);
        if (onExpandListener != null) {
            onExpandListener.onExpand(true, this);
        }
    }

    /** Hides the content. */
    public void collapse() {
        showContent(false);
        if (onExpandListener != null) {
            onExpandListener.onExpand(false, this);
        }
    }

    private void showContent(boolean show) {
        opened = show;
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(show ? VISIBLE : GONE);
        }
    }
}
