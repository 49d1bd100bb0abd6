/*
 * Refresh callback taking a Context, with an overload that also passes any object.
 */
package com.tools.interfaces;

import android.content.Context;

public interface OnRefreshListener {
    void onRefresh(Context context);

    void onRefresh(Context context, Object obj);
}
