// Stand-in for the XUpdate library: the version information a parser builds from the server's answer.
package com.xuexiang.xupdate.entity;

/**
 * XUpdate's UpdateEntity also carries more, such as the package's MD5 and silent or auto-install
 * flags; this stub keeps only the fields shown.
 */
public class UpdateEntity {

    private boolean hasUpdate;
    private boolean isForce;
    private boolean isIgnorable;
    private int versionCode;
    private String versionName;
    private String updateContent;
    private String downloadUrl;
    // size in KB, as the parser gives it
    private long size;

    public boolean isHasUpdate() {
        return hasUpdate;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public boolean isForce() {
        return isForce;
    }

    public void setForce(boolean force) {
        isForce = force;
    }

    public boolean isIgnorable() {
        return isIgnorable;
    }

    public void setIsIgnorable(boolean isIgnorable) {
        this.isIgnorable = isIgnorable;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
