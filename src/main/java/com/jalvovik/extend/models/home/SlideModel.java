/*
 * Holds one slide: an image, the id and int type of a linked record, and a url. Strings start as
 * "" and the type as 0.
 */
package com.jalvovik.extend.models.home;

public class SlideModel {

    private String id = "";
    private String modelId = "";//关联的营地、旅行或游记id
    private String image = "";
    /**
     * Kept apart from modelId, so one slide can carry both a linked id and a url.
     */
    private String url = "";
    private int type = 0;//关联类型

    public SlideModel() {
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
