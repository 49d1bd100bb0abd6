/*
 * Holds a block of hot items. It extends HotItemModel with its own id, a display style and a
 * nested list of items.
 */
package com.jalvovik.extend.models.home;

import java.util.ArrayList;
import java.util.List;

public class HotModel extends HotItemModel {

    private String id = "";
    private int view = 0;//展示样式
    /**
     * Starts as an empty ArrayList, so getList is non-null until setList is given null.
     */
    private List<HotItemModel> list = new ArrayList<HotItemModel>();

    public HotModel() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getView() {
        return view;
    }

    public void setView(int view) {
        this.view = view;
    }

    public List<HotItemModel> getList() {
        return list;
    }

    /**
     * Stores the given list itself, not a copy, so later changes to that list show through
     * getList.
     */
    public void setList(List<HotItemModel> list) {
        this.list = list;
    }

}
