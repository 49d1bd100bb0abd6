// Stand-in for the media picker library: where a caller leaves the listeners that
// MediaPickerActivity and CaptureActivity hand their result to.
package com.hai.mediapicker.util;

import com.hai.mediapicker.entity.Photo;

import java.util.ArrayList;

public class GalleryFinal {

    public static OnSelectMediaListener mOnSelectMediaListener;
    public static OnCaptureListener mOnCaptureListener;

    public interface OnSelectMediaListener {
        void onSelected(ArrayList<Photo> photos);
    }

    public interface OnCaptureListener {
        void onSelected(Photo photo);
    }
}
