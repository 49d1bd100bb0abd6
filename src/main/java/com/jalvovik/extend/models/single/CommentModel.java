/*
 * Holds one comment on a record. It carries the target's id, name and int type, the author's id,
 * name and image, the text and time, a list of image strings, and an isSplit flag that controls
 * the divider. Strings start as "", the type as 0 and isSplit as false.
 */
package com.jalvovik.extend.models.single;

import java.util.ArrayList;
import java.util.List;

public class CommentModel {

    private String id = "";
    private String modelId = "";//评论对象id
    private String modelName = "";//评论对象名称
    private String personId = "";
    private String personName = "";
    private String personImage = "";
    private String content = "";
    private String time = "";
    private int type = 0;//评论对象类型
    /**
     * Starts false, so a new comment shows no divider until setSplit(true) is called.
     */
    private boolean isSplit = false;//显示分割线
    /**
     * Starts as an empty ArrayList, so getImages is non-null until setImages is given null.
     */
    private List<String> images = new ArrayList<String>();

    public CommentModel() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getPersonImage() {
        return personImage;
    }

    public void setPersonImage(String personImage) {
        this.personImage = personImage;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSplit() {
        return isSplit;
    }

    public void setSplit(boolean split) {
        this.isSplit = split;
    }

    public List<String> getImages() {
        return images;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show up in
     * getImages.
     */
    public void setImages(List<String> images) {
        this.images = images;
    }

}
