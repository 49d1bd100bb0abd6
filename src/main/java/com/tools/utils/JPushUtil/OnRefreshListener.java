/*
 * Callback that hands its implementer a Context and an untyped payload object.
 */
package com.tools.utils.JPushUtil;

import android.content.Context;

public interface OnRefreshListener {
    public void onRefresh(final Context context, final Object object);
}
