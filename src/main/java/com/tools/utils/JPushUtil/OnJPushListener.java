/*
 * Callback that refreshListener invokes with a context and an Object payload.
 */
package com.tools.utils.JPushUtil;

import android.content.Context;

public interface OnJPushListener {
    void onRefresh(Context context, Object object);
}
