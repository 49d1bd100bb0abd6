// Stand-in for the XUpdate library: an error code with its text, handed to the failure listener.
package com.xuexiang.xupdate.entity;

public class UpdateError {

    // 2xxx: checking for a version
    public static final int CHECK_NET_REQUEST = 2000;
    public static final int CHECK_NO_WIFI = 2001;
    public static final int CHECK_UPDATING = 2003;
    public static final int CHECK_NO_NEW_VERSION = 2004;
    public static final int CHECK_JSON_EMPTY = 2005;
    public static final int CHECK_PARSE = 2006;
    // 3xxx: offering the version
    public static final int PROMPT_ACTIVITY_DESTROY = 3000;
    // 4xxx: getting the new package
    public static final int DOWNLOAD_FAILED = 4000;

    private final int code;
    private final String message;

    public UpdateError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getDetailMsg() {
        return "Code:" + code + ", msg:" + message;
    }

    @Override
    public String toString() {
        return getDetailMsg();
    }
}
