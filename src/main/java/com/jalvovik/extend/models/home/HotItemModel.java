/*
 * Holds one recommended item: the id and type of a linked record, a title, description and image.
 * A flag picks which button the item shows. Strings start as "" and ints as 0.
 */
package com.jalvovik.extend.models.home;

public class HotItemModel {

    private String modelId = "";//关联的营地、旅行或游记id
    private String title = "";
    private String desc = "";
    private String image = "";
    private int type = 0;//关联类型
    /**
     * The default 0 matches neither button value, so a new object carries no button until setFlag
     * is called.
     */
    private int flag = 0;//按钮：1定制、2预订

    public HotItemModel() {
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

    public String getDesc() {
        return desc;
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

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

}
