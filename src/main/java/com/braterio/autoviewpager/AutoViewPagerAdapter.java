/*
 * Pages a data list through a ViewPager so it can scroll round in a loop. getCount reports far
 * more pages than the list holds, and getItem folds any page number back onto the list. addDatas
 * replaces the entries and delete removes one, and each then calls notifyDataSetChanged so the
 * pager reads the count again.
 */
package com.braterio.autoviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AutoViewPagerAdapter<T> extends PagerAdapter {
    private List<T> mData;  //数据源
    private Context mContext;

    public AutoViewPagerAdapter(Context context) {
        this.mContext = context;
        this.mData = new ArrayList<>();
    }

    /**
     * 设置总的 item 数量
     * 当 item 数大于 1 时，item 数设置为数据数量的 1000 倍
     * 这样ViewPager会认为有足够多的Page而允许循环滚动
     */
    @Override
    public final int getCount() {
        if (mData != null &&  mData.size() != 0) {
            return mData.size() == 1 ? 1 : mData.size() * 1000;
        }
        return 0;
    }

    public int getDataCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * 获取position对应的item，不移除
     *
     * @param position 页码
     * @return 对应的item
     */
    public T getItem(int position) {
        if (mData.size() == 0) {
            return null;
        }
        // Folds the page number back into range. With 3 items, page 2999 gives 2999 % 3 = 2, which
        // is the third item.
        position = position % mData.size();
        return mData.get(position);
    }

    public void addDatas(List<T> datas){
        mData.clear();
        mData.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * 删除指定的item
     *
     * @param t 要删除的item
     */
    public void delete(T t) {
        mData.remove(t);
        notifyDataSetChanged();
    }
}
