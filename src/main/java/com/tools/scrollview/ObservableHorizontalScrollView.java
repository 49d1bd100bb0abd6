/*
 * Passes each scroll change on to at most one listener, after the base class has handled it.
 * Setting a listener replaces the previous one, and null turns reporting off.
 */
package com.tools.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports every scroll position change to one listener.
 */
public class ObservableHorizontalScrollView extends HorizontalScrollView {
    private OnScrollChangedListener listener;

    public interface OnScrollChangedListener {
        void onScrollChanged(ObservableHorizontalScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    /**
     * Only the two-argument constructor is defined, so the view is made from a layout or with
     * explicit attributes.
     */
    public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (listener != null) {
            listener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
