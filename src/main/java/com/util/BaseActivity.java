/*
 * An activity base class that applies a status bar font theme and color each time a layout
 * resource is set. The setters only store values, so they must be called before
 * setContentView(int) or be followed by setStatusBar. The defaults are a light font (false) and
 * black.
 */
package com.util;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.v7.app.AppCompatActivity;

import com.tools.utils.StatusBar.StatusBarUtil;

/**
 * 类功能：所有activity的基类
 */

public abstract class BaseActivity extends AppCompatActivity {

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
     * Subclasses may override this; it runs after the layout is attached so the bar styling
     * follows the content.
     */
    protected void setStatusBar() {
        StatusBarUtil.setStatusBarDarkTheme(this, isStatusFontDark);
        StatusBarUtil.setStatusBarColor(this, statusColor);
    }
}
