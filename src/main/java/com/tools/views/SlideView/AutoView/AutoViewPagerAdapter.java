/*
 * Pager adapter that makes its data list look near endless: it reports many more pages than there
 * are items and maps each page position back onto the list with modulo. Concrete subclasses supply
 * the page views.
 */
package com.tools.views.SlideView.AutoView;

import android.content.Context;
import android.support.v4.view.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AutoViewPagerAdapter<T> extends PagerAdapter {

    private Context mContext;
    private List<T> mData;

    public AutoViewPagerAdapter(Context context) {
        mContext = context;
        mData = new ArrayList<T>();
    }

    @Override
    public final int getCount() {
        if (mData == null || mData.size() == 0)
            return 0;
        // For example, 3 items give 3000 pages. A single item stays at 1 page, so it is never
        // paged onto copies of itself.
        return mData.size() != 1 ? mData.size() * 1000 : 1;
    }

    public int getDataCount() {
        if (mData == null)
            return 0;
        return mData.size();
    }

    public T getItem(int position) {
        if (mData.size() == 0)
            return null;
        // With 3 items, position 3001 maps to index 1.
        int index = position % mData.size();
        return mData.get(index);
    }

    public void addDatas(List<T> datas) {
        // Replaces the list rather than appending to it. The notify call lets the pager re-read
        // getCount.
        mData.clear();
        mData.addAll(datas);
        notifyDataSetChanged();
    }

    public void delete(T data) {
        mData.remove(data);
        notifyDataSetChanged();
    }

}
