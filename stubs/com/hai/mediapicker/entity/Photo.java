// Stand-in for the media picker library: one picked or captured picture or video file.
package com.hai.mediapicker.entity;

public class Photo {

    private String path;

    public Photo(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
