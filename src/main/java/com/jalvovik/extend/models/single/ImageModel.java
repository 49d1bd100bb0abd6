/*
 * Holds one image as a Parcelable: an id, a url, and int width and height that default to 0. The
 * parcel constructor reads id, url, width and height in the same order that writeToParcel writes
 * them. CREATOR is the entry point Android uses to rebuild the object from a parcel.
 */
package com.jalvovik.extend.models.single;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageModel implements Parcelable {

    private String id = "";
    private String url = "";
    private int width = 0;
    private int height = 0;

    public ImageModel() {
    }

    /**
     * The order here must match writeToParcel; swapping the two ints would silently swap width and
     * height.
     */
    protected ImageModel(Parcel in) {
        id = in.readString();
        url = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    public static final Creator<ImageModel> CREATOR = new Creator<ImageModel>() {
        @Override
        public ImageModel createFromParcel(Parcel in) {
            return new ImageModel(in);
        }

        @Override
        public ImageModel[] newArray(int size) {
            return new ImageModel[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(url);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

}
