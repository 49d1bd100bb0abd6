/*
 * Holds one user message: its id, owner id, text and time, plus an int read status that starts at
 * 0. Every string starts as "".
 */
package com.jalvovik.extend.models.personal;

public class MessageModel {

    private String id = "";
    private String userId = "";
    private String content = "";
    private String time = "";
    private int status = 0;//阅读状态

    public MessageModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    /**
     * Returns the stored int unchanged.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
