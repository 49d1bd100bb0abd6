/*
 * Vertical counterpart of ObservableHorizontalScrollView: each scroll change goes to at most one
 * listener, after ScrollView's own handling, and null clears the listener.
 */
package com.tools.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll position change to one listener.
 */
public class ObservableScrollView extends ScrollView {
    private OnScrollChangedListener listener;

    public interface OnScrollChangedListener {
        void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    /**
     * As in the horizontal version, only the attribute-set constructor exists, for inflation from
     * layouts.
     */
    public ObservableScrollView(Context context, AttributeSet attrs) {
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
