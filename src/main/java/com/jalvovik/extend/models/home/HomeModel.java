/*
 * Holds one home-feed entry: a title, description and image. The entry is tied to a record by
 * modelId and an int type, with view giving its display style and numBrowse its read count.
 * Strings start as "" and ints as 0, so unset fields read as empty or zero rather than null.
 */
package com.jalvovik.extend.models.home;

public class HomeModel {

    private String id = "";
    private String modelId = "";//关联的营地、旅行或游记id
    private String title = "";
    private String desc = "";
    private String image = "";
    /**
     * Stays 0 when the server gives no type.
     */
    private int type = 0;//关联类型
    private int view = 0;//展示样式
    /**
     * A plain int counter that is never changed except through setNumBrowse.
     */
    private int numBrowse = 0;//阅读数

    /**
     * Every field keeps its default until its setter runs.
     */
    public HomeModel() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getView() {
        return view;
    }

    public void setView(int view) {
        this.view = view;
    }

    public int getNumBrowse() {
        return numBrowse;
    }

    public void setNumBrowse(int numBrowse) {
        this.numBrowse = numBrowse;
    }

}
