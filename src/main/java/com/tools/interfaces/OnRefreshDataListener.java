/*
 * Callback carrying only a Context, for refreshes that need no payload.
 */
package com.tools.interfaces;

import android.content.Context;

public interface OnRefreshDataListener {
    void onRefresh(Context context);
}
