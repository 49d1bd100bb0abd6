/*
 * Holds a simple option: an id, a name, an optional icon resource or code, a checked flag and a
 * count. Only the checked flag and the count can change after the object is built.
 */
package com.jalvovik.extend.models;

public class SimpleModel {

    private String id = "";
    private String name = "";
    private int icon = 0;//图标（资源文件ID）
    private String code = "";
    /**
     * Starts false; only setChecked changes it.
     */
    private boolean isChecked = false;
    /**
     * Starts at 0 until setCount is called.
     */
    private int count = 0;

    /**
     * Only the name is set, as for a group that is known by its name alone.
     */
    public SimpleModel(String name) {
        this.name = name;
    }

    public SimpleModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The two three-argument constructors differ only in the type of the third argument: an int
     * sets icon and a String sets code.
     */
    public SimpleModel(String id, String name, int icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    public SimpleModel(String id, String name, String code) {
        this.id = id;
        this.name = name;
        this.code = code;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        this.isChecked = checked;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
