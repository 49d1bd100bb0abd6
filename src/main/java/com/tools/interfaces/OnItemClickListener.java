/*
 * Callback for an item's click and long click, receiving the view and its position.
 */
package com.tools.interfaces;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
    void onItemLongClick(View view, int position);
}
