/*
 * An ActivityGroup base class that styles the status bar the same way as BaseActivity: the stored
 * font flag and color are applied after each setContentView(int). The setters take effect only on
 * the next setContentView(int) or setStatusBar call. The defaults are a light font and black.
 */
package com.util;

import android.app.ActivityGroup;
import android.graphics.Color;
import android.support.annotation.ColorInt;

import com.tools.utils.StatusBar.StatusBarUtil;

/**
 * 类功能：所有activity的基类
 */

public abstract class BaseActivityGroup extends ActivityGroup {

    private boolean isStatusFontDark = false;
    private int statusColor = Color.BLACK;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setStatusBar();
    }

    public void setStatusFontDark(boolean isStatusFontDark){
        this.isStatusFontDark = isStatusFontDark;
    }

    public void setStatusColor(@ColorInt int statusColor){
        this.statusColor = statusColor;
    }

    /**
     * This runs after the group's layout is attached, so embedded screens added later keep this
     * styling.
     */
    protected void setStatusBar() {
        StatusBarUtil.setStatusBarDarkTheme(this, isStatusFontDark);
        StatusBarUtil.setStatusBarColor(this, statusColor);
    }
}
