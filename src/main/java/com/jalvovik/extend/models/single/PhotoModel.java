package com.jalvovik.extend.models.single;

public class PhotoModel {

    private int flag = 0;//0添加按钮，1图片
    private String path = "";//本地文件路径
    private String urlPath = "";//显示路径

    public PhotoModel() {
    }

    /**
     * A picked local picture: it is shown from the same path it is uploaded from.
     */
    public PhotoModel(int flag, String path) {
        this.flag = flag;
        this.path = path;
        this.urlPath = path;
    }

    public int getFlag() {
        return flag;
    }

    public String getPath() {
        return path;
    }

    public String getUrlPath() {
        return urlPath;
    }

}
