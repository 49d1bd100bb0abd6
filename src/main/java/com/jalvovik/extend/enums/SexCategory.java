/*
 * Maps sex options to a display name and a stored numeric index, and looks them up from text.
 */
package com.jalvovik.extend.enums;

public enum SexCategory {

    MALE("男", 1),
    FEMALE("女", 0),
    SECRET("保密", 2);

    private String name = "";
    private int index = -1;

    SexCategory(String name, int index) {
        this.name = name;
        this.index = index;
    }

    /**
     * Accepts the constant name in any case, the display name or the index as text; "female", "女"
     * and "0" all give FEMALE, since the indexes do not follow declaration order, and anything
     * else returns null.
     */
    public static SexCategory getEnum(String val) {
        for (SexCategory item : SexCategory.values()) {
            if (item.toString().equalsIgnoreCase(val) || item.getName().equals(val) || String.valueOf(item.getIndex()).equals(val)) {
                return item;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }
}
