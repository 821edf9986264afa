/*
 * Forwards each size change to one optional listener after the base LinearLayout has handled it.
 * Setting a listener replaces the previous one; with none set, only the superclass reacts to the
 * change.
 */
package net.fenrezo.shisheng.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that reports its size changes, e.g. when the soft keyboard shrinks the window.
 */
public class ResizeLinearLayout extends LinearLayout {

    private ResizeListener listener;

    public ResizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResizeListener(ResizeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null)
            listener.onSizeChanged(w, h, oldw, oldh);
    }

    public interface ResizeListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }
}
