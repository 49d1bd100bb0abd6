package com.tools.interfaces;

import android.content.Context;

/**
 * Receives the object the refresh concerns, e.g. the order a button was tapped on.
 */
public interface OnRefreshObjectListener {
    void onRefresh(Context context, Object object);
}
