/*
 * Lets a card pager report its cards and base elevation for elevation scaling.
 */
package com.jalvovik.extend.adapters.hot;

import android.support.v7.widget.CardView;

public interface CardAdapter {
    int MAX_ELEVATION_FACTOR = 8;

    float getBaseElevation();

    CardView getCardViewAt(int position);

    int getCount();
}
