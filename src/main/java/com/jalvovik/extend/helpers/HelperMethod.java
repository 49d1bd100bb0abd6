/*
 * Static helpers that the app's screens call for formatting text, loading images, building bottom
 * popups and label rows, rendering comment items and starting WeChat shares, all on top of a base
 * helper class whose getPathCache, setBackgroundDrawable and clearBackgroundDrawable are called
 * unqualified. Popup builders dim the activity to alpha 0.5, show at the bottom of the decor view,
 * report taps to a caller-supplied Handler and restore alpha 1 on dismiss. The share flow chains
 * three steps through nested Handlers: the share popup, then a background thread that fetches and
 * shrinks a thumbnail, then the WeChat SDK call. State shared with other classes lives in the
 * SysApplication activity list, filled by setFullScreen and walked by goHomePage, in the
 * HelperShared login store, and in the HelperData.isPlayWifi flag.
 */
package com.jalvovik.extend.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cosmoplat.rv.R;
import com.cosmoplat.rv.wxapi.Util;
import com.jalvovik.app.SysApplication;
import com.jalvovik.extend.adapters.SimpleButtonViewAdapter;
import com.jalvovik.extend.adapters.SimpleRadioViewAdapter;
import com.jalvovik.extend.adapters.SimpleViewAdapter;
import com.jalvovik.extend.enums.PaymentCategory;
import com.jalvovik.extend.models.SimpleModel;
import com.jalvovik.extend.models.UserModel;
import com.jalvovik.extend.models.single.CommentModel;
import com.jalvovik.extend.models.single.MapModel;
import com.jalvovik.extend.models.single.TypeModel;
import com.jalvovik.haiertravel.MainActivity;
import com.jalvovik.haiertravel.personal.setting.LoginActivity;
import com.jalvovik.haiertravel.single.image.ShowPhotoActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tools.Common;
import com.tools.classes.LunarCalendar;
import com.tools.helpers.HelperActivity;
import com.tools.interfaces.OnItemClickListener;
import com.tools.utils.BitmapUtil;
import com.tools.utils.DecimalUtil;
import com.tools.utils.GlideUtil;
import com.tools.utils.MapUtil;
import com.tools.utils.NetUtil;
import com.tools.utils.SizeUtil;
import com.tools.utils.TimeUtil;
import com.tools.utils.ToastUtil;
import com.tools.views.LoadingDialogView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds only static methods and extends the shared base helper, so callers can reach both sets of
 * helpers through this one class name.
 */
public class HelperMethod extends com.tools.helpers.HelperMethod {

    /**
     * 触发返回键的时候调用
     * @param context  上下文对象
     */
    public static void onBackPressed(Activity context) {
        // Cancels every request still queued in the application singleton, so that replies for the
        // screen being left are not delivered to it.
        SysApplication.getInstance().cancelPendingRequests();
    }

    /**
     * 全屏显示
     * @param context  上下文对象
     * @param isFullScreen 是否全屏，true则为全屏
     */
    public static void setFullScreen(Activity context, boolean... isFullScreen) {
        // Fullscreen is applied only when the first vararg is true; calling with no flag leaves
        // the window flags unchanged.
        if (isFullScreen.length > 0 && isFullScreen[0]) {
            // Sets FLAG_FULLSCREEN as both value and mask, which turns on only that bit and leaves
            // the other window flags as they were.
            context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Every caller is registered in the application's activity list whether or not it went
        // fullscreen; goHomePage later walks this list to finish screens.
        SysApplication.getInstance().addActivity(context);
    }

    /**
     * 获取图标
     * @param type 类型 (1)正常 (2)为分享图标
     * @return 返回图标主键
     */
    public static int getIcon(int type) {
        int id;
        // The default branch is written first but still covers every type except 2, so 0, 1 or any
        // unknown value gives the normal icon.
        switch (type) {
            default:
                id = R.drawable.icon;
                break;
            case 2:
                id = R.drawable.icon_share;
                break;
        }
        // Common.isSindar overrides both branches, so in that mode getIcon(2) also returns the
        // same single icon.
        if (Common.isSindar) {
            id = R.drawable.icon_sindar;
        }
        return id;
    }

    /**
     * 加载文件大图
     * @param context  上下文对象
     * @param view 控件
     * @param url 图片皮连接
     * @param isAnim 是否执行动画
     */
    public static void setBitmapDrawable(Context context, View view, String url, boolean... isAnim) {
        // Passes the same placeholder drawable in both drawable slots and no transform, and
        // forwards the animation flags unchanged to GlideUtil.
        GlideUtil.setGlideDrawable(context, view, url, R.drawable.noneimg, R.drawable.noneimg, null, isAnim);
    }

    /**
     * File overload with the same drawables, for images that are already on local storage.
     */
    public static void setBitmapDrawable(Context context, View view, File file, boolean... isAnim) {
        GlideUtil.setGlideDrawable(context, view, file, R.drawable.noneimg, R.drawable.noneimg, null, isAnim);
    }

    /**
     * 设置toolbar右侧的文本
     * @param context  上下文对象
     * @param view     布局对象
     * @param text     文本内容
     */
    public static void setToolbarAction(Context context, RelativeLayout view, String text, @ColorRes int... colorId) {
        // Expects the action TextView to be the second child (index 1) of the toolbar layout; if
        // that child is not a TextView, nothing is changed.
        View tvView = view.getChildAt(1);
        if (tvView instanceof TextView) {
            TextView tvChild = (TextView) tvView;
            tvChild.setText(text);
            // The colour is applied only when a positive resource id is passed first, so passing 0
            // or nothing keeps the text's current colour.
            if (colorId.length > 0 && colorId[0] > 0) {
                tvChild.setTextColor(context.getResources().getColor(colorId[0]));
            }
        }
    }

    /**
     * 设置时间到控件
     *
     * @param txtTime1 时分
     * @param txtTime2 秒
     * @param txtTime3 日期
     * @param txtTime4 农历
     */
    public static void setTime(TextView txtTime1, TextView txtTime2, TextView txtTime3, TextView txtTime4) {
        // One Calendar snapshot feeds all four fields, so the minutes, seconds, date and lunar day
        // all come from the same instant.
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        Date datetime = calendar.getTime();
        txtTime1.setText(TimeUtil.Time2String(datetime, "HH:mm"));
        txtTime2.setText(TimeUtil.Time2String(datetime, "ss"));
        txtTime3.setText(TimeUtil.Time2String(datetime, "yyyy年MM月dd日")
                + " " + TimeUtil.getWeek(calendar.get(java.util.Calendar.DAY_OF_WEEK) - 1));
        // The lunar day is read from the same Calendar, so it always matches the Gregorian date
        // shown beside it.
        txtTime4.setText("农历" + LunarCalendar.getLunarDay(calendar));
    }

    // #region --函数：转换显示的时间样式
    /**
     * 转换显示是时间
     *
     * @param time    秒的时间
     */
    public static String getTime(int time) {
        // Trace: 45 gives "45秒", 60 gives "1分钟", 3600 gives "60分钟" because the hour branch needs
        // more than 3600, and 3725 gives 3725/3600=1 hour with 125/60=2 minutes, so "1小时2分钟".
        // Leftover seconds are dropped in both larger branches.
        String result = time + "秒";
        if (time > 3600) {
            result = time / 3600 + "小时" + time % 3600 / 60 + "分钟";
        } else if (time >= 60) {
            result = time / 60 + "分钟";
        }
        return result;
    }
    // #endregion

    // #region --函数：转换显示的日期格式
    /**
     * 转换显示的日期格式
     *
     * @param time   时间字符串
     * @param period    显示格式
     */
    public static String getDate(String time, String period) {
        // Null or empty input is returned as it is, without being parsed.
        if (TextUtils.isEmpty(time))
            return time;
        // The input must be in the full yyyy-MM-dd HH:mm:ss form; period is any TimeUtil pattern
        // used for the output.
        Date date = TimeUtil.String2Time(time, "yyyy-MM-dd HH:mm:ss");
        return TimeUtil.Time2String(date, period);
    }

    /**
     * 转换显示的日期格式
     *
     * @param time   时间字符串
     */
    public static String dealTime2Date(String time) {
        // Keeps the first 10 characters, which is the yyyy-MM-dd part of a full timestamp; null,
        // empty or strings of 10 characters or fewer come back unchanged.
        return !TextUtils.isEmpty(time) && time.length() > 10 ? time.substring(0, 10) : time;
    }

    /**
     * Builds month-day and hour:minute text followed by the weekday name, using a fresh Calendar
     * that is set from the parsed input rather than from the current time.
     */
    public static String getTime2DateWeek(String time) {
        String result;
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        // Input must match yyyy-MM-dd HH:mm:ss. The weekday is shown with the 周 prefix. Other text,
        // such as the empty time of a placeholder order, is returned as it is.
        Date date = TimeUtil.String2Time(time, "yyyy-MM-dd HH:mm:ss");
        if (date == null)
            return time;
        // Setting the parsed date on the Calendar is what makes DAY_OF_WEEK below refer to the
        // input's day and not to today.
        calendar.setTime(date);
        result = TimeUtil.Time2String(calendar.getTime(), "MM月dd日 HH:mm") + " "
                + TimeUtil.getWeek(calendar.get(java.util.Calendar.DAY_OF_WEEK) - 1, "周");
        return result;
    }
    // #endregion

    // #region --函数：货币格式化
    /**
     * 货币转字符串前面带￥符号
     *
     * @param money    货币
     * @param decimal  小数点后几位
     */
    public static String getMoney(double money, int... decimal) {
        // Adds the ￥ sign in front of getMoneyNoUnit's text, so both follow the same decimal rule.
        return "￥" + getMoneyNoUnit(money, decimal);
    }

    /**
     * 货币转字符串不带￥符号
     *
     * @param money    货币
     * @param decimal  小数点后几位
     */
    public static String getMoneyNoUnit(double money, int... decimal) {
        // The place count falls back to 2 when it is absent, zero or negative; for example
        // getMoneyNoUnit(x, 0) rounds to 2 places, not 0.
        return DecimalUtil.toDecimalTrimZero(money, decimal.length > 0 && decimal[0] > 0 ? decimal[0] : 2);
    }
    /**
     * 货币转字符串后面文字
     *
     * @param money    货币
     * @param decimal  小数点后几位
     */
    public static String getCNY(double money, int... decimal) {
        // Uses the same default of 2 places as getMoneyNoUnit but appends 元; the two expressions
        // need to be changed together to keep the formats in step.
        return DecimalUtil.toDecimalTrimZero(money, decimal.length > 0 && decimal[0] > 0 ? decimal[0] : 2) + "元";
    }

    /**
     * 大数字转字符串，满一万以“万”为单位保留一位小数
     *
     * @param num    数字
     */
    public static String getBigNum(int num) {
        // 12345 gives "1.2万", 10000 gives "1万", 9999 stays "9999".
        return num >= 10000 ? DecimalUtil.toDecimalTrimZero(num / 10000.0, 1) + "万" : String.valueOf(num);
    }
    // #endregion

    // #region --设置高德定位参数
    /**
     * 设置高德定位参数
     * @return Mode.Hight_Accuracy 高精度模式 网络定位+GPS定位, 优先返回精度高的定位
     */
    public static AMapLocationClientOption getLocationOption() {
        // A new option object is built on each call, so a caller can change its copy without
        // affecting other location clients.
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // GPS is preferred on top of the high-accuracy mode that mixes network and GPS
        // positioning.
        mLocationOption.setGpsFirst(true);
        return mLocationOption;
    }
    // #endregion

    // #region --计算两点间距离
    /**
     * 计算两点间直线距离
     * @param latitude1  起点纬度
     * @param longitude1 起点经度
     * @param latitude2  终点纬度
     * @param longitude2 终点经度
     * @return 距离（米）
     */
    public static double getDistance(double latitude1, double longitude1, double latitude2, double longitude2) {
        // Builds LatLng objects as (latitude, longitude), so swapping the argument order gives a
        // wrong distance; the result is in metres.
        return AMapUtils.calculateLineDistance(new LatLng(latitude1, longitude1), new LatLng(latitude2, longitude2));
    }
    // #endregion

    // #region --函数：获取当前WebView
    /**
     * 获取当前WebView
     *
     * @param content  显示的内容
     * @param isUrl   isUrl 是否为URL链接模式
     */
    public static WebView getWebView(Context context, String content, Handler handler, boolean... isUrl) {
        // A new WebView is created on each call and nothing attaches it here; addContentView is
        // the caller that adds it to a layout.
        WebView mWebView = new WebView(context);
        // URL mode requires non-null content because it is trimmed right away; addContentView only
        // calls this when content is non-empty.
        if (isUrl.length > 0 && isUrl[0]) {
            content = content.trim();
            // Content that is blank or does not start with http (https also passes) is not loaded;
            // an empty message is still sent so the caller can end its refresh state.
            if (TextUtils.isEmpty(content) || !content.toLowerCase().startsWith("http")) {
                if (handler != null)
                    handler.sendMessage(handler.obtainMessage());
            } else
                loadWeb(null, mWebView, content, handler);
        } else {
            // HTML mode: the string is given to the base fitWebView instead of being treated as an
            // address.
            fitWebView(mWebView, content);

            // In HTML mode the handler is notified from onPageFinished, so the caller hears about
            // it only after the content has rendered.
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The handler may be null, in which case page completion is not reported.
                    if (handler != null)
                        handler.sendMessage(handler.obtainMessage());
                }
            });
        }
        return mWebView;
    }
    // #endregion

    // #region --函数：添加当前WebView
    /**
     * 添加当前WebView
     *
     * @param layout    布局对象
     * @param content  显示的内容
     * @param isUrl   isUrl 是否为URL链接模式
     */
    public static void addContentView(Context context, RelativeLayout layout, String content, Handler handler, boolean... isUrl) {
        // Old views are removed first, so repeated calls replace the content instead of stacking
        // WebViews.
        layout.removeAllViews();
        // Empty content never creates a WebView; only the handler is signalled so that a
        // pull-to-refresh state can end.
        if (!TextUtils.isEmpty(content))
            layout.addView(getWebView(context, content, handler, isUrl));
        else // 结束刷新状态
            if (handler != null)
                handler.sendMessage(handler.obtainMessage());
    }
    // #endregion

    /**
     * 加载个人圆形头像
     * @param context  上下文对象
     * @param item   列表条目
     * @param url    图片皮连接
     */
    public static void loadPersonalHeader(Context context, final View item, final String url) {
        // 绘制头像
        GlideUtil.setGlideDrawable(context, item, url, 0, R.drawable.img_personal, GlideUtil.GlideCircleTransform(), true);
    }

    /**
     * 加载个人圆形头像
     * @param context  上下文对象
     * @param item   列表条目
     * @param imgId  图标id
     */
    public static void loadPersonalHeader(Context context, final View item, @DrawableRes int imgId) {
        // 绘制头像
        GlideUtil.setGlideDrawable(context, item, imgId, 0, 0, GlideUtil.GlideCircleTransform());
    }

    /**
     * 加载图片
     * @param context  上下文对象
     * @param item   列表条目
     * @param path     图片路径
     * @param hasError 是否有图片显示
     */
    public static void loadImage(Context context, ImageView item, final String path, boolean hasError,
                                 CustomTarget... target) {
        // Only the first extra target is used; it gets its own separate bitmap load of the same
        // path, in addition to the load into the ImageView below.
        if (target.length > 0) {
            Glide.with(context).asBitmap().load(path).into(target[0]);
        }
        // hasError chooses the first drawable argument, the default image or 0, while the second
        // is always the default image; the last argument enables animation.
        GlideUtil.setGlideDrawable(context, item, path, hasError ? R.drawable.noneimg : 0, R.drawable.noneimg, null, true);
    }

    /**
     * 加载图片（加载中显示默认图）
     * @param context  上下文对象
     * @param item   列表条目
     * @param path     图片路径
     */
    public static void loadImage(Context context, ImageView item, final String path) {
        // Variant that passes true for hasError, so the default image is also passed in the first
        // drawable slot.
        loadImage(context, item, path, true);
    }

    /**
     * 加载图片（加载中不显示默认图）
     * @param context  上下文对象
     * @param item   列表条目
     * @param path     图片路径
     */
    public static void loadImage2(Context context, ImageView item, final String path) {
        // Variant that passes 0 in the first drawable slot while keeping the default image in the
        // second.
        loadImage(context, item, path, false);
    }
    /**
     * Downloads the image as a bitmap and writes it into the cache directory under its last path
     * segment; getShareImageFromURL later looks for the same file name.
     */
    public static void loadImageToSave(Context context, final String path) {
        // The cache path is joined directly to the file name below with no separator added, so the
        // string returned by getPathCache must already end with one.
        final String FilePath = getPathCache(context);
        // For ".../photos/pic.png" this gives "pic.png"; a path without '/' is used whole, since
        // lastIndexOf returns -1 and substring starts at 0.
        final String ImageName = path.substring(path.lastIndexOf("/") + 1);
        Glide.with(context).asBitmap().load(path).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                //判断文件路径是否存在
                File direct = new File(FilePath);

                // Creates the cache directory on first use; mkdirs also creates any missing parent
                // directories.
                if (!direct.exists()) {
                    direct.mkdirs();
                }
                // 获取保存文件
                File file = new File(FilePath + ImageName);
                // 判断文件是否存在，如果存在就跳过下载
                if (file.exists()) {
                    return;
                }
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    // PNG is used only for names ending in .png and JPEG for all others, at
                    // quality 100; PNG is lossless and so ignores the quality value.
                    resource.compress(ImageName.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                            100, out);
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    // A failed write is only logged; the caller gets no callback either way.
                    e.printStackTrace();
                }
            }

            // Nothing is shown from this target, so there is no view to clear when Glide releases
            // the bitmap.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
    }

    /**
     * Relative paths get the resource base prefix; values starting with http in any case, and null
     * or empty values, are returned unchanged.
     */
    public static String dealImagePath(String path) {
        return !TextUtils.isEmpty(path) && !path.toLowerCase().startsWith("http") ? "http://app.example/resources/" + path : path;
    }

    /**
     * Empty or null gives "" instead of null; any other value is always prefixed, with no http
     * check like the one in dealImagePath.
     */
    public static String dealVideoPath(String path) {
        if (TextUtils.isEmpty(path))
            return "";
        else
            return "http://app.example/resources/" + path;
    }

    /**
     * Strips the resource base prefix so that a path from dealImagePath or dealVideoPath turns
     * back into its relative form; path must be non-null.
     */
    public static String replaceResourcePath(String path) {
        // 精简路径
        path = path.replace("http://app.example/resources/", "");
        path = path.replace("http://app.example/resources/", "");
        return path;
    }

    /**
     * 加载base64图片
     * @param context  上下文对象
     * @param item   列表条目
     * @param base64     base64数据
     */
    public static void loadBase64(Context context, ImageView item, final String base64) {
        // Base64.DEFAULT accepts standard Base64 with line breaks; malformed input makes decode
        // throw IllegalArgumentException, which is not caught here.
        byte[] byteData = Base64.decode(base64, Base64.DEFAULT);
        // Glide decodes the raw byte array as a bitmap straight into the ImageView, without
        // placeholder or error drawables.
        Glide.with(context).asBitmap().load(byteData).into(item);
    }

    // #region --函数：显示popup listview
    /**
     * 显示popup listview
     *
     * @param context  上下文Activity
     * @param title  标题
     * @param list     显示列表菜单
     * @param handler 事件回调
     * @param isDismiss 是否消失时还原背景状态
     * @param maxlist    最大行数,大于这个值则设为最大行数
     */
    public static void showPopupListWindow(Activity context, String title, List<SimpleModel> list,
                                           Handler handler, boolean isDismiss, int maxlist, String... cancelTxt) {

        // 设置布局文件
        @SuppressLint("InflateParams") final View popupView = LayoutInflater.from(context).inflate(R.layout.layout_popup_list, null);

        // 声明控件
        final RelativeLayout btnClose = popupView.findViewById(R.id.btn_close);
        // The layout must contain btn_close, txt_title and content_view; btn_close is expected to
        // have an icon at child 0 and a text at child 1.
        final TextView txtTitle = popupView.findViewById(R.id.txt_title);
        // This list is filled by a SimpleViewAdapter and sized by maxlist below.
        final RecyclerView rvLinear = popupView.findViewById(R.id.content_view);

        // With a cancel text the close button shows that text; without one it gets the close icon,
        // and that icon is cleared again on dismiss.
        if (cancelTxt.length > 0) {
            ((TextView) btnClose.getChildAt(1)).setText(cancelTxt[0]);
        } else
            // 设置取消图标
            setBackgroundDrawable(context, btnClose.getChildAt(0), R.drawable.action_close);
        // 创建菜单适配器
        final SimpleViewAdapter adapter = new SimpleViewAdapter(context, list);
        // 创建一个线性布局管理器
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        // 设置布局管理器
        rvLinear.setLayoutManager(layoutManager);
        // The adapter keeps the same list that the click handler reads from, so the positions
        // reported always index into it.
        rvLinear.setAdapter(adapter);
        // 设置大小
        txtTitle.setText(title);
        // A maxlist of 0 means full height; otherwise the height is fixed at maxlist rows of
        // 45.5dp, so 4 gives 182dp even if the list holds fewer items.
        int rvHeight = maxlist == 0 ? ViewGroup.LayoutParams.MATCH_PARENT :
                SizeUtil.dip2px(context, maxlist * 45.5f);
        ViewGroup.LayoutParams rvParams = rvLinear.getLayoutParams();
        rvParams.height = rvHeight;
        // The new height takes effect only because the changed params object is set back on the
        // view.
        rvLinear.setLayoutParams(rvParams);

        // 设置popupwindow背景
        SizeUtil.setBackgroundAlpha(context, 0.5f);
        // 创建popupwindow
        final PopupWindow popupwindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable together with the non-null background below lets taps outside the window and
        // the back key dismiss it.
        popupwindow.setFocusable(true);
        popupwindow.setBackgroundDrawable(new BitmapDrawable());
        popupwindow.setAnimationStyle(com.tools.R.style.popwindow_anim_style);
        // The popup can take keyboard input and resizes when the soft keyboard opens.
        popupwindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Anchored at the bottom of the activity's decor view at full width, with the animation
        // style set above.
        popupwindow.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        // 设置点击事件
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View layout, int position) {
                // Sends what=1 with the tapped SimpleModel as obj; handler must be non-null here,
                // unlike in the WebView helpers.
                handler.sendMessage(handler.obtainMessage(1, list.get(position)));
                // Dismissing runs the dismiss listener below, so the background is restored in the
                // same way as for the close button.
                popupwindow.dismiss();
            }
            @Override
            public void onItemLongClick(View layout, int position) {
            }
        });

        // 隐藏事件
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismisses without sending any message, so the caller gets no reply when the user
                // cancels.
                popupwindow.dismiss();
            }
        });

        // 当PopupWindow消失时，恢复其为原来的颜色
        popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // When isDismiss is false the activity stays dimmed at 0.5 after the popup closes,
                // and the caller must restore the alpha itself.
                if (isDismiss) {
                    SizeUtil.setBackgroundAlpha(context, 1f);
                    // The icon is cleared only in the case where 501 set it, that is, when no
                    // cancel text was given.
                    if (cancelTxt.length == 0)
                        clearBackgroundDrawable(btnClose.getChildAt(0));
                }
            }
        });
    }
    // #endregion

    // #region --函数：显示popup radio listview
    /**
     * 显示popup radio listview
     *
     * @param context  上下文Activity
     * @param title  标题
     * @param list     显示列表菜单
     * @param handler 事件回调
     * @param maxlist    最大行数,大于这个值则设为最大行数
     */
    public static void showPopupListRadioWindow(final Activity context, String title, List<SimpleModel> list,
                                                Handler handler, int maxlist) {

        // 设置布局文件
        @SuppressLint("InflateParams") final View popupView = LayoutInflater.from(context).inflate(R.layout.layout_popup_list_radio, null);

        // 声明控件
        final TextView txtTitle = popupView.findViewById(R.id.txt_title);
        // Same popup frame as the list popup but with radio rows from SimpleRadioViewAdapter and
        // no close button wired here.
        final RecyclerView rvLinear = popupView.findViewById(R.id.content_view);

        // 创建菜单适配器
        final SimpleRadioViewAdapter adapter = new SimpleRadioViewAdapter(context, list);
        // 创建一个线性布局管理器
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        // 设置布局管理器
        rvLinear.setLayoutManager(layoutManager);
        // The radio adapter is given the caller's list, so positions reported by taps match its
        // indices.
        rvLinear.setAdapter(adapter);
        // 设置大小
        txtTitle.setText(title);
        // Shows min(size, maxlist) rows; for example 2 items with maxlist 5 shows 2 rows, and an
        // empty list gives a height of 0.
        int rowNum = list.size() <= maxlist ? list.size() : maxlist;
        // Each row is converted to pixels first and then multiplied, so the rounding of 70.7dp is
        // repeated once per row.
        int rvHeight = rowNum * SizeUtil.dip2px(context, 70.7f);
        ViewGroup.LayoutParams rvParams = rvLinear.getLayoutParams();
        rvParams.height = rvHeight;
        // The computed height is applied by setting the changed params back on the RecyclerView.
        rvLinear.setLayoutParams(rvParams);

        // 设置popupwindow背景
        SizeUtil.setBackgroundAlpha(context, 0.5f);
        // 创建popupwindow
        final PopupWindow popupwindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable together with the background below, so outside taps and the back key close the
        // popup.
        popupwindow.setFocusable(true);
        popupwindow.setBackgroundDrawable(new BitmapDrawable());
        popupwindow.setAnimationStyle(com.tools.R.style.popwindow_anim_style);
        popupwindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Shown full width at the bottom of the decor view, like the other popups.
        popupwindow.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        // 设置点击事件
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View layout, int position) {
                // Unlike the list popup, obj here is the Integer position and not the SimpleModel,
                // so handlers must not cast it to SimpleModel.
                handler.sendMessage(handler.obtainMessage(1, position));
                // Closing here runs the dismiss listener, which removes the dim.
                popupwindow.dismiss();
            }

            @Override
            public void onItemLongClick(View layout, int position) {

            }
        });

        // 当PopupWindow消失时，恢复其为原来的颜色
        popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The dim is always removed here; there is no isDismiss option in this popup.
                SizeUtil.setBackgroundAlpha(context, 1f);
            }
        });
    }
    // #endregion

    // #region --函数：显示分享窗口
    /**
     * 显示分享窗口
     *
     * @param context  上下文Activity
     * @param list     显示列表菜单
     * @param handler  事件回调
     */
    public static void showPopupShareWindow(Activity context, List<SimpleModel> list, Handler handler) {
        // 设置布局文件
        @SuppressLint("InflateParams") final View popupView = LayoutInflater.from(context).inflate(R.layout.layout_popup_share, null);

        // 声明控件
        final LinearLayout mlayout = popupView.findViewById(R.id.layout);
        // Buttons are built in code for each item, so any children in the inflated layout are
        // removed first.
        mlayout.removeAllViews();
        // Sizes in pixels: a 50dp square icon, a 10dp gap above the text, 15dp padding on all
        // sides and 45dp between buttons.
        int imgWidth = SizeUtil.dip2px(context, 50);
        int imgHeight = SizeUtil.dip2px(context, 10);
        int pHeight = SizeUtil.dip2px(context, 15);
        int mMargin = SizeUtil.dip2px(context, 45);
        // Buttons are added in list order, so a button's child index equals its item's index; the
        // tap handler relies on this.
        for (SimpleModel item : list) {
            LinearLayout button = new LinearLayout(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only buttons after the first get the 45dp left gap.
            layoutParams.leftMargin = mlayout.getChildCount() == 0 ? 0 : mMargin;
            button.setLayoutParams(layoutParams);
            button.setGravity(Gravity.CENTER);
            button.setOrientation(LinearLayout.VERTICAL);
            button.setPadding(pHeight, pHeight, pHeight, pHeight);

            ImageView imgView = new ImageView(context);
            imgView.setLayoutParams(new LinearLayout.LayoutParams(imgWidth, imgWidth));
            // The icon is set as a background drawable through the base helper, and the dismiss
            // listener later clears it.
            setBackgroundDrawable(context, imgView, item.getIcon());
            button.addView(imgView);

            TextView txtView = new TextView(context);
            LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            txtParams.topMargin = imgHeight;
            txtView.setLayoutParams(txtParams);
            txtView.setTextSize(12);
            txtView.setText(item.getName());
            // The label colour comes from the font_content resource, and the text size is fixed at
            // 12sp.
            txtView.setTextColor(context.getResources().getColor(R.color.font_content));
            button.addView(txtView);

            // Each finished button becomes one child of the horizontal row.
            mlayout.addView(button);
        }
        // 设置popupwindow背景
        SizeUtil.setBackgroundAlpha(context, 0.5f);
        // 创建popupwindow
        final PopupWindow popupwindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupwindow.setFocusable(true);
        popupwindow.setBackgroundDrawable(new BitmapDrawable());
        popupwindow.setAnimationStyle(com.tools.R.style.popwindow_anim_style);
        popupwindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Shown at the bottom of the decor view after dimming, like the other popups.
        popupwindow.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        // 遍历添加点击事件
        for (int i = 0; i < mlayout.getChildCount(); i++) {
            final int position = i;
            mlayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends only what=position with no obj; share() reads list.get(msg.what) to
                    // find the chosen target.
                    handler.sendMessage(handler.obtainMessage(position));
                    // The popup closes before the caller handles the message, so the dim is
                    // already gone while the loading dialog is shown.
                    popupwindow.dismiss();
                }
            });
        }

        // 隐藏事件
        popupView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The close button dismisses without sending a message, so no share starts.
                popupwindow.dismiss();
            }
        });

        // 恢复默认
        popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full alpha and clears each button's icon; child 0 of every button is
                // the ImageView added at 667.
                SizeUtil.setBackgroundAlpha(context, 1f);
                for (int i = 0; i < mlayout.getChildCount(); i++) {
                    LinearLayout button = (LinearLayout) mlayout.getChildAt(i);
                    clearBackgroundDrawable(button.getChildAt(0));
                }
            }
        });
    }
    // #endregion

    // #region --判断是否登录
    /**
     * 判断是否登录
     *
     * @param context  上下文Activity
     * @param isSid 是否需要返回登录结果
     *
     * @return 返回是否登录
     */
    public static boolean checkLogin(Activity context, boolean... isSid) {
        // Login state comes from HelperShared; when already logged in this returns true and starts
        // nothing.
        if (!HelperShared.isLogin()) {
            // 判断当前登录方式
            if (isSid.length == 0 || isSid[0])
                HelperActivity.startActivityForResult(context, LoginActivity.class, 20000);
            else
                HelperActivity.startActivity(context, LoginActivity.class);
            // Returns false at once while login runs asynchronously; with no flag or true, the
            // result comes back to the caller's onActivityResult under request code 20000.
            return false;
        }
        // True means the caller may continue with the action that needs a login.
        return true;
    }

    /**
     * 判断是否登录
     *
     * @param context  上下文Activity
     * @param fragment 上下文Fragment
     * @param isSid 是否需要返回登录结果
     *
     * @return 返回是否登录
     */
    public static boolean checkLogin(Activity context, Fragment fragment, boolean... isSid) {
        // Same check as above, but the result for code 20000 is sent to the given Fragment instead
        // of to the Activity; with false the login screen is only started.
        if (!HelperShared.isLogin()) {
            // 判断当前登录方式
            if (isSid.length == 0 || isSid[0])
                HelperActivity.startActivityForResult(context, fragment, LoginActivity.class, 20000);
            else
                HelperActivity.startActivity(context, LoginActivity.class);
            return false;
        }
        return true;
    }
    // #endregion

    // #region --函数：获取支持的证件类型
    /**
     * 获取支持的证件类型
     */
    public static List<SimpleModel> getIDCard() {
        // Each entry pairs the id string sent for that document type with its display name, and
        // list order is the order shown in a picker.
        List<SimpleModel> list = new ArrayList<>();
        list.add(new SimpleModel("1", "居民身份证"));
        list.add(new SimpleModel("6", "护照"));
        list.add(new SimpleModel("7", "其他有效证件"));
        return list;
    }
    // #endregion

    // #region --函数：获取支持的支付类型
    /**
     * 获取支持的支付类型
     */
    public static List<SimpleModel> getPayment() {
        // Built from PaymentCategory in the enum's declaration order; entries whose isShow() is
        // false are left out.
        List<SimpleModel> list = new ArrayList<>();
        for (PaymentCategory item : PaymentCategory.values())
            if (item.isShow())
                list.add(new SimpleModel(item.toString(), item.getName(), item.getIcon()));
        return list;
    }
    // #endregion

    // #region --函数：获取支持的地图类型
    /**
     * 获取支持的地图类型
     */
    public static List<SimpleModel> getMap() {
        // The id of each entry is an app package name; openMap passes it on to
        // MapUtil.openMapWithTips as the chosen app.
        List<SimpleModel> list = new ArrayList<>();
        list.add(new SimpleModel("com.autonavi.minimap", "高德地图"));
        list.add(new SimpleModel("com.baidu.BaiduMap", "百度地图"));
        return list;
    }
    // #endregion

    // #region --函数：选择地图打开
    /**
     * 选择地图打开
     *
     * @param context  上下文Activity
     * @param layout 上下文Layout
     *
     * @param model 上下文MapModel
     */
    public static void openMap(Activity context, View layout, MapModel model) {
        // Fills a panel that is already part of the screen, not a popup; layout must contain
        // content_view and btn_close, and the panel is hidden after use.
        final List<SimpleModel> list = HelperMethod.getMap();
        // 设置列表
        final RecyclerView rvLinear = layout.findViewById(R.id.content_view);
        // 创建列表适配器
        final SimpleButtonViewAdapter adapter = new SimpleButtonViewAdapter(context, list);
        // 创建一个线性布局管理器
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        // 设置布局管理器
        rvLinear.setLayoutManager(layoutManager);
        // The button adapter is given the same list that the click handler indexes.
        rvLinear.setAdapter(adapter);

        // 设置高度
        int rowNum = list.size() <= 5 ? list.size() : 5;
        // At most 5 rows of 45.5dp each; with the 2 entries from getMap the list is 91dp high.
        int rvHeight = rowNum * SizeUtil.dip2px(context, 45.5f);
        ViewGroup.LayoutParams rvParams = rvLinear.getLayoutParams();
        rvParams.height = rvHeight;
        rvLinear.setLayoutParams(rvParams);

        // 设置点击事件
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                SimpleModel simple = list.get(position);
                // Passes zero start coordinates and an empty start name, with the model's
                // latitude, longitude and address as the destination.
                MapUtil.openMapWithTips(context, simple.getId(),
                        0.0, 0.0, "", model.getLatitude(), model.getLongitude(), model.getAddress());
                // The panel is hidden after handing off to the map app; this method never shows
                // it, so the caller makes it visible.
                layout.setVisibility(View.GONE);
            }
            @Override
            public void onItemLongClick(View view, int position) {
            }
        });

        layout.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only hides the panel; the adapter and listeners stay in place for the
                // next time it is shown.
                layout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 依次打开地图
     *
     * @param context  上下文Activity
     * @param model 上下文MapModel
     */
    public static void openMap(Context context, MapModel model) {
        // Tries the AMap app first and the Baidu app second; if neither is installed nothing
        // happens and the user sees no message.
        if (MapUtil.isInstalledAMap(context)) {
            MapUtil.openAMapNavi(context, 0.0, 0.0, "",
                    model.getLatitude(), model.getLongitude(), model.getAddress());
        } else if (MapUtil.isInstalledBaiduMap(context)) {
            MapUtil.openBaiduMapNavi(context, 0.0, 0.0, "",
                    model.getLatitude(), model.getLongitude(), model.getAddress());
        }
    }
    // #endregion

    // #region --函数：微信分享
    /**
     * 微信分享
     *
     * @param context  上下文Activity
     * @param res 微信接口对象
     *
     * @param data 分享数据(JSON)
     *
     * @param info 小程序标识
     *
     * @param isProgram 是否分享小程序
     *
     * @param shareType 小程序分享类型
     *
     */
    public static void share(final Activity context, IWXAPI res, String data, String info,
                             boolean isProgram, final int... shareType) {
        // Null or empty data returns before any popup is shown.
        if (TextUtils.isEmpty(data)) return;

        try {
            // getString throws if any of title, content, picture or url is missing; the catch at
            // the end only logs it, so no popup appears.
            JSONObject jsonObj = new JSONObject(data);
            final String title = jsonObj.getString("title");
            final String desc = jsonObj.getString("content");
            String photo = jsonObj.getString("picture");
            final String linked = jsonObj.getString("url");

            // Copies the API object into a final local that the nested anonymous handlers can use.
            final IWXAPI msgApi = res;
            // 建立数据列表
            final List<SimpleModel> list = new ArrayList<>();
            // Id "1" is the chat target and "2" is the moments target; the message handlers below
            // switch on these ids.
            list.add(new SimpleModel("1", "微信", R.drawable.img_share1));
            list.add(new SimpleModel("2", "朋友圈", R.drawable.img_share2));

            // The no-argument Handler binds to the current thread's Looper, so share must be
            // called on a thread that has one, such as the main thread.
            showPopupShareWindow(context, list, new Handler(){
                @Override
                public void handleMessage(@NonNull Message msg) {
                    // msg.what is the index of the tapped button from showPopupShareWindow, which
                    // matches the index in this list.
                    final SimpleModel simple = list.get(msg.what);

                    // A loading dialog covers the thumbnail fetch; share1 dismisses it whatever
                    // the outcome.
                    final LoadingDialogView dialog = LoadingDialogView.LoadingDialog(context, false);
                    // 分享 消息对象
                    Handler share1 = new Handler(){
                        @Override
                        public void handleMessage(@NonNull Message msg) {
                            dialog.dismiss();
                            // what=1 carries compressed bytes within the size limit; any other
                            // reply falls back to the thumbnail of the share icon from getIcon(2).
                            byte[] thumbData = msg.what == 1 ? (byte[]) msg.obj :
                                    BitmapUtil.getShareThumbData(context, getIcon(2));

                            // For the chat target, a mini-program card is sent only when isProgram
                            // is set and info is non-empty; otherwise a web-page card is sent.
                            if (simple.getId().equals("1")) {
                                if (isProgram && !TextUtils.isEmpty(info))
                                    Util.shareMiniProgram(msgApi, linked, info,
                                            title, desc, thumbData, new Handler(){
                                                @Override
                                                public void handleMessage(@NonNull Message msg) {
                                                    // Any reply code other than 1001 shows the chat
                                                    // failure toast.
                                                    if (msg.what != 1001)
                                                        ToastUtil.showShort(context, "微信分享失败");
                                                }
                                            }, shareType != null && shareType.length > 0 ? shareType[0] : 0);
                                else
                                    Util.shareWebPage(msgApi, false, linked, title,
                                            desc, thumbData, new Handler(){
                                                @Override
                                                public void handleMessage(@NonNull Message msg) {
                                                    // Same rule as the mini-program reply: only code
                                                    // 1001 avoids the failure toast.
                                                    if (msg.what != 1001)
                                                        ToastUtil.showShort(context, "微信分享失败");
                                                }
                                            });
                            } else if (simple.getId().equals("2"))
                                Util.shareWebPage(msgApi, true, linked,
                                        title, desc, thumbData, new Handler(){
                                            @Override
                                            public void handleMessage(@NonNull Message msg) {
                                                // For the moments target, the web-page call is made
                                                // with its boolean set to true; a code other than
                                                // 1001 shows the moments failure toast.
                                                if (msg.what != 1001)
                                                    ToastUtil.showShort(context, "朋友圈分享失败");
                                            }
                                        });
                        }
                    };
                    // 开始分享
                    if (TextUtils.isEmpty(photo))
                        share1.sendMessage(share1.obtainMessage(0));
                    else
                        getShareImageFromURL(context, dealImagePath(photo), share1,
                                simple.getId().equals("1") && isProgram && !TextUtils.isEmpty(info)? 128 : 32);
                }
            });
        } catch (Exception e) {
            // JSON errors and any other exception thrown while building the popup are only logged.
            e.printStackTrace();
        }
    }
    // #endregion

    // #region --函数：根据图片路径获取字节数组
    /**
     * 根据图片路径获取字节数组
     *
     * @param context  上下文
     * @param urlPath  路径
     * @param share    消息对象
     *
     * @param maxshare 最大分享图片大小
     */
    public static void getShareImageFromURL(final Context context, final String urlPath,
                                            final Handler share, final int maxshare) {
        // The download, decode and compression run on a new plain thread; the result goes back
        // through the Handler, so the handler code runs on its own Looper thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = null;
                try {
                    // Reads the same cache directory that loadImageToSave writes to, so an image
                    // saved earlier is reused instead of fetched again.
                    String FilePath = com.tools.helpers.HelperMethod.getPathCache(context);
                    // The cache file name is the URL's last segment, matching the naming rule in
                    // loadImageToSave.
                    final String ImageName = urlPath.substring(urlPath.lastIndexOf("/") + 1);
                    // 获取保存文件
                    File file = new File(FilePath + ImageName);
                    // 判断文件是否存在
                    if (file.exists()) {
                        // 获取图片缩略图
                        bmp = BitmapUtil.getImageThumbnail(file.getPath(), 150, 150);
                    } else {
                        // 获取网络资源
                        URL url = new URL(urlPath);
                        // Opens a plain URLConnection with default settings; any I/O error falls
                        // through to the catch below.
                        URLConnection conn = url.openConnection();
                        //使用URLConnection对象对资源的连接进行描述
                        conn.connect();

                        // 获取网络资源生成缩略图
                        InputStream in = conn.getInputStream();
                        try {
                            // decodeStream returns null when the data is not an image, and that
                            // null leads to the what=0 reply further down.
                            bmp = BitmapFactory.decodeStream(in);
                        } finally {
                            // The stream is closed in finally, so it is released even if decoding
                            // throws.
                            in.close();
                        }
                        // Cuts a 150x150 centre thumbnail; downloaded images are not written to
                        // the cache here.
                        bmp = ThumbnailUtils.extractThumbnail(bmp, 150, 150);
                    }
                } catch (Exception e) {
                    // Any failure leaves bmp null, which is reported as what=0 instead of being
                    // thrown.
                    e.printStackTrace();
                }

                // A null bitmap sends what=0 with no obj, and share1 then falls back to the
                // default icon.
                if (bmp == null) {
                    share.sendMessage(share.obtainMessage(0));
                    return;
                }

                ByteArrayOutputStream outstr = new ByteArrayOutputStream();
                // The first pass keeps PNG for .png URLs and JPEG for all others, at quality 100;
                // the size is measured in units of 1000 bytes.
                bmp.compress(urlPath.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG :
                        Bitmap.CompressFormat.JPEG, 100, outstr);
                // 超过最大大小时逐步降低质量，每次降低10
                for (int i = 100; outstr.toByteArray().length / 1000 > maxshare && i >= 0; i -= 10) {
                    // reset empties the buffer so that each new encode replaces the previous bytes
                    // instead of being appended to them.
                    outstr.reset();
                    // Re-encodes as JPEG at 100, 90 and so on down to 0 until the size fits; with
                    // maxshare 32, a 40000-byte result (40 > 32) keeps shrinking, while 32999
                    // bytes already passes because of integer division.
                    bmp.compress(Bitmap.CompressFormat.JPEG, i, outstr);
                }
                // 返回内容
                share.sendMessage(share.obtainMessage(outstr.toByteArray().length / 1000 > maxshare ? 0 : 1, outstr.toByteArray()));
            }
        }).start();
    }
    // #endregion

    public static void refreshUserShare(UserModel item, String usename, String password, boolean... autoLogin) {
        // An empty username stores an empty password too; the fixed false and the optional
        // autoLogin flags are passed straight to HelperShared.setLogon.
        HelperShared.setLogon(usename, TextUtils.isEmpty(usename) ? "" : password, false, autoLogin);
        // The user model is stored after the logon data, in the same call, so both are updated
        // together.
        HelperShared.setUserInfo(item);
    }

    // #region --函数：刷新标签列表
    /**
     * 刷新标签列表
     *
     * @param activity  上下文Activity
     * @param rvLabels  布局对象
     * @param list     显示列表菜单
     * @param maxwidth    最大宽度
     */
    public static void loadLabelList(Context activity, LinearLayout rvLabels, List<TypeModel> list, int maxwidth) {
        // An empty list hides the row with GONE, so it takes no space.
        rvLabels.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
        // Previous labels are removed first, so calling again with a new list replaces them.
        rvLabels.removeAllViews();

        // 设置边距
        int pHeight = SizeUtil.dip2px(activity, 5);
        // Labels have 5dp horizontal padding, 3dp vertical padding and a 5dp gap between them.
        int pBottom = SizeUtil.dip2px(activity, 3);
        // Despite its name, tHeight adds up label widths plus gaps for the single row.
        int tHeight = 0;
        for (int i = 0; i < list.size(); i++) {
            TextView view = new TextView(activity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = i == 0 ? 0 : pHeight;
            view.setLayoutParams(layoutParams);
            view.setPadding(pHeight, pBottom, pHeight, pBottom);
            view.setBackgroundResource(R.drawable.panel_border_label);
            view.setTextSize(11);
            view.setTextColor(activity.getResources().getColor(R.color.font_title));
            view.setText(list.get(i).getName());

            // measure(0, 0) measures with UNSPECIFIED in both directions, which gives the label's
            // natural single-line width including padding.
            view.measure(0, 0);
            // Trace with maxwidth 300, a 15px gap and widths 120, 100, 90: the totals are 120, 235
            // and then 340, which is over 300, so only the first two labels are added.
            tHeight += view.getMeasuredWidth() + (i == 0 ? 0 : pHeight);
            // Stops at the first label that does not fit; shorter labels later in the list are not
            // tried.
            if (tHeight > maxwidth)
                break;
            rvLabels.addView(view);
        }
    }
    // #endregion

    // #region --函数：刷新标签列表
    /**
     * 刷新标签列表
     *
     * @param activity  上下文Activity
     * @param rvLabels  布局对象
     * @param list     显示列表菜单
     * @param maxwidth    最大宽度
     * @param width    最大高度，-1为不限制
     * @param hideContainer    容器隐藏(INVISIBLE/GONE)
     */
    public static void loadLabelList(Context activity, LinearLayout rvLabels, List<TypeModel> list,
                                     int maxwidth, int width, boolean... hideContainer
    ) {
        // 修正是否隐藏容器
        rvLabels.setVisibility(list.size() > 0 ? View.VISIBLE : hideContainer.length > 0 && hideContainer[0] ?
                View.GONE : View.INVISIBLE);
        // Wraps labels into stacked horizontal rows instead of cutting off after one row.
        rvLabels.removeAllViews();

        // 设置边距
        int pHeight = SizeUtil.dip2px(activity, 5);
        int pBottom = SizeUtil.dip2px(activity, 3);
        // tWidth restarts for each row, while tHeight adds up row heights across the whole call.
        int tWidth, tHeight = 0;
        int i = 0;
        // Each pass of the outer loop builds one row and continues from the label index where the
        // previous row stopped.
        while (i < list.size()) {
            // 创建容器
            LinearLayout container = new LinearLayout(activity);
            LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Every row, the first included, gets a 5dp top margin; that margin is not counted in
            // tHeight.
            containerParams.topMargin = pHeight;
            container.setLayoutParams(containerParams);
            container.setOrientation(LinearLayout.HORIZONTAL);

            // 添加原件
            tWidth = 0;
            while (i < list.size()) {
                TextView view = new TextView(activity);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // The gap is based on the row's child count, so the first label in each row starts
                // flush left.
                layoutParams.leftMargin = container.getChildCount() == 0 ? 0 : pHeight;
                view.setLayoutParams(layoutParams);
                view.setPadding(pHeight, pBottom, pHeight, pBottom);
                view.setBackgroundResource(R.drawable.panel_border_label);
                view.setTextSize(11);
                view.setTextColor(activity.getResources().getColor(R.color.font_title));
                view.setText(list.get(i).getName());

                // 判断是否超过最大长度
                view.measure(0, 0);
                tWidth += view.getMeasuredWidth() + (container.getChildCount() == 0 ? 0 : pHeight);
                // Breaking here leaves i at the label that overflowed, so that label becomes the
                // first one in the next row.
                if (tWidth > maxwidth)
                    break;

                // i moves on only when a label is added, which is what carries an overflowing
                // label over to the next row.
                i++;
                container.addView(view);
            }

            // 判断是否有内容
            if (container.getChildCount() == 0) {
                break;
            }
            // 判断是否可以添加
            if (width != -1) {
                // 先进行测量，获取高度
                container.measure(0, 0);
                // Trace with width 60 and rows of 25px: the totals are 25, 50 and then 75, so the
                // third row is built but not added and loading stops.
                tHeight += container.getMeasuredHeight();

                // The row that goes over the limit is discarded and no further rows are tried.
                if (tHeight > width)
                    break;
            }

            rvLabels.addView(container);
        }
    }
    // #endregion

    // #region --函数：刷新标签列表【旅行】
    /**
     * 刷新标签列表【旅行】
     *
     * @param activity  上下文Activity
     * @param rvLabels  布局对象
     * @param list     显示列表菜单
     * @param maxwidth    最大宽度
     */
    public static void loadTravelLabelList(Context activity, LinearLayout rvLabels, List<TypeModel> list, int maxwidth) {
        // Single-row travel style: 6dp horizontal padding and gap, 2dp vertical padding, 12sp text
        // and the label2 background; the width rule is the same as in loadLabelList.
        rvLabels.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
        rvLabels.removeAllViews();

        // 设置边距
        int pHeight = SizeUtil.dip2px(activity, 6);
        int pBottom = SizeUtil.dip2px(activity, 2);
        // Adds up label widths plus the 6dp gaps and stops at the first label that would pass
        // maxwidth.
        int tHeight = 0;
        for (int i = 0; i < list.size(); i++) {
            TextView view = new TextView(activity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = i == 0 ? 0 : pHeight;
            view.setLayoutParams(layoutParams);
            view.setPadding(pHeight, pBottom, pHeight, pBottom);
            view.setBackgroundResource(R.drawable.text_bg_label2);
            view.setTextSize(12);
            view.setTextColor(activity.getResources().getColor(R.color.color_6d8a9f));
            view.setText(list.get(i).getName());

            // Measured with UNSPECIFIED so the width is the label's natural size before the limit
            // check.
            view.measure(0, 0);
            tHeight += view.getMeasuredWidth() + (i == 0 ? 0 : pHeight);
            // As in the plain version, no later labels are tried once one overflows.
            if (tHeight > maxwidth)
                break;
            rvLabels.addView(view);
        }
    }
    // #endregion

    // #region --函数：刷新标签列表【旅行】
    /**
     * 刷新标签列表【旅行】
     *
     * @param activity  上下文Activity
     * @param rvLabels  布局对象
     * @param list     显示列表菜单
     * @param maxwidth    最大宽度
     * @param width    最大高度，-1为不限制
     * @param hideContainer    容器隐藏(INVISIBLE/GONE)
     */
    public static void loadTravelLabelList(Context activity, LinearLayout rvLabels, List<TypeModel> list,
                                           int maxwidth, int width, boolean... hideContainer
    ) {
        // 修正是否隐藏容器
        rvLabels.setVisibility(list.size() > 0 ? View.VISIBLE : hideContainer.length > 0 && hideContainer[0] ?
                View.GONE : View.INVISIBLE);
        // Multi-row travel style; the wrapping and height limit match the multi-row loadLabelList,
        // with travel sizes and colours.
        rvLabels.removeAllViews();

        // 设置边距
        int pHeight = SizeUtil.dip2px(activity, 6);
        // Rows are 5dp apart, which is separate from the 6dp gap between labels inside a row.
        int mHeight = SizeUtil.dip2px(activity, 5);
        int pBottom = SizeUtil.dip2px(activity, 2);
        int tWidth, tHeight = 0;
        int i = 0;
        while (i < list.size()) {
            // 创建容器
            LinearLayout container = new LinearLayout(activity);
            LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            containerParams.topMargin = mHeight;
            container.setLayoutParams(containerParams);
            container.setOrientation(LinearLayout.HORIZONTAL);

            // 添加原件
            tWidth = 0;
            while (i < list.size()) {
                TextView view = new TextView(activity);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = container.getChildCount() == 0 ? 0 : pHeight;
                view.setLayoutParams(layoutParams);
                view.setPadding(pHeight, pBottom, pHeight, pBottom);
                view.setBackgroundResource(R.drawable.text_bg_label2);
                view.setTextSize(12);
                view.setTextColor(activity.getResources().getColor(R.color.color_6d8a9f));
                view.setText(list.get(i).getName());

                // 判断是否超过最大长度
                view.measure(0, 0);
                tWidth += view.getMeasuredWidth() + (container.getChildCount() == 0 ? 0 : pHeight);
                // Breaking with i unchanged moves the overflowing label to the start of the next
                // row.
                if (tWidth > maxwidth)
                    break;

                i++;
                container.addView(view);
            }

            // 判断是否有内容
            if (container.getChildCount() == 0) {
                break;
            }
            // 判断是否可以添加
            if (width != -1) {
                // 先进行测量，获取高度
                container.measure(0, 0);
                tHeight += container.getMeasuredHeight();

                // The overflowing row is built but never added to rvLabels.
                if (tHeight > width)
                    break;
            }

            rvLabels.addView(container);
        }
    }
    // #endregion

    // #region --函数：刷新标签列表【营地】
    /**
     * 刷新标签列表【营地】
     *
     * @param activity  上下文Activity
     * @param rvLabels  布局对象
     * @param list     显示列表菜单
     * @param maxwidth    最大宽度
     */
    public static void loadCampLabelList11(Context activity, LinearLayout rvLabels, List<String> list, int maxwidth) {
        // Single row of plain strings, each kept on one line and ended with an ellipsis when its
        // text is cut.
        rvLabels.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
        rvLabels.removeAllViews();

        // 设置边距
        int pHeight = SizeUtil.dip2px(activity, 3);
        int mHeight = SizeUtil.dip2px(activity, 5);
        int tHeight = 0;
        for (int i = 0; i < list.size(); i++) {
            TextView view = new TextView(activity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The gap is based on rvLabels' current child count, so the first label added has no
            // left margin.
            layoutParams.leftMargin = rvLabels.getChildCount() == 0 ? 0 : mHeight;
            view.setLayoutParams(layoutParams);

            view.setPadding(pHeight, pHeight, pHeight, pHeight);
            view.setBackgroundResource(R.drawable.text_bg_label2);
            view.setSingleLine(true);
            view.setEllipsize(TextUtils.TruncateAt.END);
            view.setTextSize(12);
            view.setTextColor(activity.getResources().getColor(R.color.color_6d8a9f));
            view.setText(list.get(i));
            // The label is added before it is measured, so the label whose width crosses the limit
            // is still shown as the last one.
            rvLabels.addView(view);

            // 判断是否超过最大长度
            view.measure(0, 0);
            tHeight += view.getMeasuredWidth() + (rvLabels.getChildCount() == 0 ? 0 : mHeight);
            // Also stops when the room left is smaller than two paddings plus a gap; with 3dp
            // padding, a 5dp gap and density 2 that is 22px, the size of an empty label and its
            // gap.
            if (tHeight > maxwidth || tHeight + 2 * pHeight + mHeight > maxwidth)
                break;
        }
    }
    // #endregion

    // #region --函数：刷新标签列表【营地】
    /**
     * 刷新标签列表【营地】
     *
     * @param activity  上下文Activity
     * @param rvLabels  布局对象
     * @param list     显示列表菜单
     * @param maxwidth    最大宽度
     */
    public static void loadCampLabelList12(Context activity, LinearLayout rvLabels, List<String> list, int maxwidth) {
        // Wraps string labels into rows with no height limit; each row has a 5dp bottom margin,
        // and labels have 3dp padding on all sides with a 5dp gap.
        rvLabels.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
        rvLabels.removeAllViews();

        // 设置边距
        int mHeight = SizeUtil.dip2px(activity, 5);
        int pHeight = SizeUtil.dip2px(activity, 3);
        int tWidth;
        int i = 0;
        // Each outer pass builds one row, starting from the first label that did not fit in the
        // previous row.
        while (i < list.size()) {
            // 创建容器
            LinearLayout container = new LinearLayout(activity);
            LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            containerParams.bottomMargin = mHeight;
            container.setLayoutParams(containerParams);
            container.setOrientation(LinearLayout.HORIZONTAL);

            // 添加原件
            tWidth = 0;
            while (i < list.size()) {
                TextView view = new TextView(activity);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = container.getChildCount() == 0 ? 0 : mHeight;
                view.setLayoutParams(layoutParams);
                view.setPadding(pHeight, pHeight, pHeight, pHeight);
                view.setBackgroundResource(R.drawable.text_bg_label2);
                view.setTextSize(12);
                view.setTextColor(activity.getResources().getColor(R.color.color_6d8a9f));;
                view.setText(list.get(i));

                // 判断是否超过最大长度
                view.measure(0, 0);
                tWidth += view.getMeasuredWidth() + (container.getChildCount() == 0 ? 0 : mHeight);
                // As in the other wrapping builders, the overflowing label stays at index i for
                // the next row.
                if (tWidth > maxwidth)
                    break;

                i++;
                container.addView(view);
            }

            // 判断是否有内容
            if (container.getChildCount() == 0) {
                break;
            }
            rvLabels.addView(container);
        }
    }
    // #endregion

    // #region --函数：刷新标签列表【营地】
    /**
     * 刷新标签列表【营地】
     *
     * @param activity  上下文Activity
     * @param rvLabels  布局对象
     * @param list     显示列表菜单
     */
    public static void loadCampLabelList2(Context activity, LinearLayout rvLabels, List<String> list) {
        // Shows every string in one row with no width check; labels are 10sp white text on the
        // gradient background with 2dp padding and a 5dp gap.
        rvLabels.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
        rvLabels.removeAllViews();

        // 设置边距
        int pHeight = SizeUtil.dip2px(activity, 5);
        int pBottom = SizeUtil.dip2px(activity, 2);
        for (int i = 0; i < list.size(); i++) {
            TextView view = new TextView(activity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = i == 0 ? 0 : pHeight;
            view.setLayoutParams(layoutParams);
            view.setPadding(pBottom, pBottom, pBottom, pBottom);
            view.setBackgroundResource(R.drawable.color_gradient_label);
            view.setTextSize(10);
            view.setTextColor(activity.getResources().getColor(com.tools.R.color.white));
            view.setText(list.get(i));
            rvLabels.addView(view);
        }
    }
    // #endregion

    // #region --函数：加载评论条目
    /**
     * 加载评论条目
     *
     * @param activity  上下文Activity
     * @param itemLayout  布局对象
     * @param data     显示对象
     */
    public static void loadCommentItem1(final Activity activity, final LinearLayout itemLayout, final CommentModel data,
                                 boolean isNormal, boolean... isHideIamge) {
        // 获取控件
        final View itemView = LayoutInflater.from(activity).inflate(R.layout.include_layout_comment1, null);
        // 声明控件
        ImageView imgImgae = itemView.findViewById(R.id.img);
        // include_layout_comment1 must contain img, txt_name, txt_time, txt_content, layout and
        // view_line.
        TextView txtName = itemView.findViewById(R.id.txt_name);
        TextView txtTime = itemView.findViewById(R.id.txt_time);
        TextView txtContent = itemView.findViewById(R.id.txt_content);
        final LinearLayout mlayout = itemView.findViewById(R.id.layout);
        View viewLine = itemView.findViewById(R.id.view_line);
        // 不显示图片
        mlayout.setVisibility(isHideIamge.length > 0 && isHideIamge[0] || data.getImages().size() == 0 ?
                View.GONE : View.VISIBLE);
        // isNormal controls only the divider line below the item.
        viewLine.setVisibility(isNormal ? View.VISIBLE : View.GONE);
        // 绘制
        loadPersonalHeader(activity, imgImgae, data.getPersonImage());
        txtName.setText(data.getPersonName());
        txtTime.setText(data.getTime());
        // The content is parsed as HTML, so markup in it is rendered instead of shown as text.
        txtContent.setText(Html.fromHtml(data.getContent()));

        mlayout.removeAllViews();
        /* 高度=（窗口宽度-内边距）/3 */
        int fback = SizeUtil.dip2px(activity, 80);
        // Each row is a third of the screen width minus an 80dp inset; on a 1080px screen at
        // density 3 that is (1080 - 240) / 3 = 280px.
        int wWidth = (SizeUtil.getWindowScreen(activity)[0] - fback) / 3;
        // 绘制布局
        int fmargin = SizeUtil.dip2px(activity, 5);
        // Rounds up to whole rows of three: 0 images give 0 rows, 3 give 1 and 4 give 2.
        int irow = data.getImages().size() / 3 + (data.getImages().size() % 3 == 0 ? 0 : 1);
        for (int r = 0; r < irow; r++) {
            // 生成一个水平布局
            LinearLayout vLayout = new LinearLayout(activity);
            LinearLayout.LayoutParams vParms = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, wWidth);
            vParms.topMargin = fmargin;
            vLayout.setLayoutParams(vParms);
            vLayout.setOrientation(LinearLayout.HORIZONTAL);

            // Every row always gets three cells, with empty ones in the last row, so images keep
            // the same size and position.
            for (int c = 0; c < 3; c++) {
                // 获取当前位置
                int item = r * 3 + c;

                // 创建图像控件
                ImageView img = new ImageView(activity);
                // 设置布局样式
                LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Weight 1 on each cell shares the row width equally among the three cells after
                // the two 5dp spacers.
                imgParams.weight = 1;
                img.setLayoutParams(imgParams);
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // 判断是否超过长度
                if (item < data.getImages().size()) {
                    // 设置图片
                    String path = (String) data.getImages().get(item);
                    // 绘制图片
                    loadImage(activity, img, path, true);

                    // 设置点击事件
                    final String tag = path;
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("path", tag);
                            // Opens ShowPhotoActivity with the tapped image's path under the key
                            // "path".
                            HelperActivity.startActivity(activity, bundle, ShowPhotoActivity.class);
                        }
                    });
                }
                vLayout.addView(img);

                // 添加外间距
                if (c < 2) {
                    // Spacers are added only after the first two cells, giving two 5dp gaps per
                    // row and none at the edges.
                    View pMargin = new View(activity);
                    pMargin.setLayoutParams(new LinearLayout.LayoutParams(fmargin, ViewGroup.LayoutParams.MATCH_PARENT));
                    vLayout.addView(pMargin);
                }
            }
            // 添加当前布局
            mlayout.addView(vLayout);
        }
        // 最终添加内容
        itemLayout.addView(itemView);
    }
    // #endregion

    // #region --函数：加载评论条目
    /**
     * 加载评论条目
     *
     * @param activity  上下文Activity
     * @param itemLayout  布局对象
     * @param data     显示对象
     */
    public static void loadCommentItem2(final Activity activity, final LinearLayout itemLayout, final CommentModel data,
                                 boolean isNormal, boolean... isHideIamge) {
        // 获取控件
        final View itemView = LayoutInflater.from(activity).inflate(R.layout.include_layout_comment2, null);
        // 声明控件
        ImageView imgImgae = itemView.findViewById(R.id.img);
        // Same structure as loadCommentItem1, with include_layout_comment2 and a smaller 40dp
        // inset for the image grid.
        TextView txtName = itemView.findViewById(R.id.txt_name);
        TextView txtTime = itemView.findViewById(R.id.txt_time);
        TextView txtContent = itemView.findViewById(R.id.txt_content);
        final LinearLayout mlayout = itemView.findViewById(R.id.layout);
        View viewLine = itemView.findViewById(R.id.view_line);
        // 不显示图片
        mlayout.setVisibility(isHideIamge.length > 0 && isHideIamge[0] || data.getImages().size() == 0 ?
                View.GONE : View.VISIBLE);
        // The divider below the item is shown only when isNormal is true.
        viewLine.setVisibility(isNormal ? View.VISIBLE : View.GONE);
        // 绘制
        loadPersonalHeader(activity, imgImgae, data.getPersonImage());
        txtName.setText(data.getPersonName());
        txtTime.setText(data.getTime());
        // The comment body is rendered from HTML, as in loadCommentItem1.
        txtContent.setText(Html.fromHtml(data.getContent()));

        mlayout.removeAllViews();
        /* 高度=（窗口宽度-内边距）/3 */
        int fback = SizeUtil.dip2px(activity, 40);
        // On a 1080px screen at density 3: (1080 - 120) / 3 = 320px per row.
        int wWidth = (SizeUtil.getWindowScreen(activity)[0] - fback) / 3;
        // 绘制布局
        int fmargin = SizeUtil.dip2px(activity, 5);
        // Rows are the image count divided by 3, rounded up.
        int irow = data.getImages().size() / 3 + (data.getImages().size() % 3 == 0 ? 0 : 1);
        for (int r = 0; r < irow; r++) {
            // 生成一个水平布局
            LinearLayout vLayout = new LinearLayout(activity);
            LinearLayout.LayoutParams vParms = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, wWidth);
            vParms.topMargin = fmargin;
            vLayout.setLayoutParams(vParms);
            vLayout.setOrientation(LinearLayout.HORIZONTAL);

            // Three cells per row, with spacers between them, so a partly filled last row stays
            // aligned.
            for (int c = 0; c < 3; c++) {
                // 获取当前位置
                int item = r * 3 + c;

                // 创建图像控件
                ImageView img = new ImageView(activity);
                // 设置布局样式
                LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                imgParams.weight = 1;
                img.setLayoutParams(imgParams);
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // 判断是否超过长度
                if (item < data.getImages().size()) {
                    // 设置图片
                    String path = (String) data.getImages().get(item);
                    // 绘制图片
                    loadImage(activity, img, path, true);

                    // 设置点击事件
                    final String tag = path;
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("path", tag);
                            // Tapping opens the photo viewer with that path under the same "path"
                            // key.
                            HelperActivity.startActivity(activity, bundle, ShowPhotoActivity.class);
                        }
                    });
                }
                vLayout.addView(img);

                // 添加外间距
                if (c < 2) {
                    // Two 5dp spacers per row separate the three cells.
                    View pMargin = new View(activity);
                    pMargin.setLayoutParams(new LinearLayout.LayoutParams(fmargin, ViewGroup.LayoutParams.MATCH_PARENT));
                    vLayout.addView(pMargin);
                }
            }
            // 添加当前布局
            mlayout.addView(vLayout);
        }
        // 最终添加内容
        itemLayout.addView(itemView);
    }
    // #endregion

    // #region --函数：按钮加载显示
    /**
     * 按钮加载显示
     *
     * @param emptyLayout  加载布局
     * @param isLoad 是否加载
     * @param type 加载状态【-1：网络错误，其它：空数据类型】
     *
     */
    public static void showErrorOrEmpty(View emptyLayout, boolean isLoad, int type) {
        // emptyLayout must contain layout_empty, img_empty, txt_empty, btn_empty and btn_reload.
        View lyLoad = emptyLayout.findViewById(R.id.layout_empty);
        // When isLoad is false the block is hidden and nothing else is changed.
        lyLoad.setVisibility(isLoad ? View.VISIBLE : View.GONE);

        if (isLoad) {
            // 初始化设置
            String cnText = "";
            int imgId = 0;

            // -1 is the network error case; 1 to 10 each pick a message and an image, and any
            // other type leaves both blank, so the image and text are hidden below.
            switch (type) {
                case -1:
                    // Only this case also shows the reload button, at 1674.
                    imgId = R.drawable.img_empty0;
                    cnText = "网络连接出错了";
                    break;
                case 2:
                    cnText = "暂时没有营地产品哦";
                    imgId = R.drawable.img_empty9;
                    break;
                case 1:
                    cnText = "暂时没有旅行产品哦";
                    imgId = R.drawable.img_empty9;
                    break;
                case 3:
                    cnText = "暂时没有旅行游记哦";
                    imgId = R.drawable.img_empty5;
                    break;
                case 6:
                    cnText = "还未收藏任何内容";
                    imgId = R.drawable.img_empty6;
                    break;
                case 5:
                    cnText = "您还未发布过游记";
                    imgId = R.drawable.img_empty5;
                    break;
                case 7:
                    cnText = "暂时没有消息哦";
                    imgId = R.drawable.img_empty7;
                    break;
                case 4:
                    cnText = "暂无订单";
                    imgId = R.drawable.img_empty4;
                    break;
                case 8:
                    cnText = "暂无可用优惠券";
                    imgId = R.drawable.img_empty8;
                    break;
                case 9:
                    cnText = "换个关键词再搜一下？";
                    imgId = R.drawable.img_empty9;
                    break;
                case 10:
                    cnText = "暂无推荐信息哦";
                    imgId = R.drawable.img_empty8;
                    break;
            }
            // 设置图标
            if (imgId > 0)
                setBackgroundDrawable(emptyLayout.getContext(), emptyLayout.findViewById(R.id.img_empty), imgId);
            // 设置内容
            ((TextView)emptyLayout.findViewById(R.id.txt_empty)).setText(cnText);
            // 不显示按钮
            ((TextView)emptyLayout.findViewById(R.id.btn_empty)).setText("");

            // 是否显示图标
            View imgEmpty = emptyLayout.findViewById(R.id.img_empty);
            // The image is shown only when one of the known cases chose an id.
            imgEmpty.setVisibility(imgId > 0 ? View.VISIBLE : View.GONE);
            // 显示文字
            View txtEmpty = emptyLayout.findViewById(R.id.txt_empty);
            // The text view is hidden for unknown types, since their text stays empty.
            txtEmpty.setVisibility(TextUtils.isEmpty(cnText) ? View.GONE : View.VISIBLE);
            // 显示按钮
            View btnEmpty = emptyLayout.findViewById(R.id.btn_empty);
            btnEmpty.setVisibility(TextUtils.isEmpty("") ? View.GONE : View.VISIBLE);

            // 显示刷新
            View btnReload = emptyLayout.findViewById(R.id.btn_reload);
            // The reload button appears only for the network error type -1.
            btnReload.setVisibility(type == -1 ? View.VISIBLE : View.GONE);
        }
    }
    // #endregion

    // #region --判断是否显示
    /**
     * 判断是否WIFI路由
     *
     * @param activity  上下文Activity
     */
    public static boolean isWifi(Context activity) {
        // With no network connection the result is false and the flag is left unchanged.
        if (NetUtil.isNetworkOK(activity)) {
            // 判断当前网络
            if (NetUtil.getNetworkState(activity) == 1) {
                // A network state of 1 sets the flag and returns true; after that, later checks on
                // any other network return false, while before the flag is first set they return
                // true.
                HelperData.isPlayWifi = true;
                return true;
            } else
                return !HelperData.isPlayWifi;
        } else
            return false;
    }
    // #endregion

    // #region --函数：返回首页
    /**
     * 返回首页
     *
     * @param activity  上下文Activity
     */
    public static void goHomePage(Activity activity, int... position) {
        // Walks the activities that setFullScreen registered, keeping the main screen and the
        // caller and finishing all the others.
        List<Activity> activityList = SysApplication.getInstance().getActivityList();
        for (Activity item : activityList) {
            // Activities that are already finishing are skipped, so finish is not called twice.
            if (item.isFinishing()) continue;

            // 获取MainActivity名称
            Intent homeIntent = new Intent(activity, MainActivity.class);
            // Resolves MainActivity's component through the package manager and compares class
            // names, so the check does not depend on the instance.
            ComponentName homeName = homeIntent.resolveActivity(activity.getPackageManager());
            // The main screen is kept; with a position given, MainActivity.refreshFragmentListener
            // receives it, called with the caller as context.
            if (homeName != null && item.getComponentName().getClassName().equals(homeName.getClassName())) {
                if (position.length > 0)
                    MainActivity.refreshFragmentListener(activity, position[0]);
            } else if (!item.getComponentName().getClassName().equals(activity.getClass().getName()))
                // 关闭该窗口
                item.finish();
        }
    }
    // #endregion

    // #region --动画
    public static void setPopupAnimation(final Context context, final ViewGroup viewgroup, boolean isShow, boolean... isAnim) {
        // Animation is on by default, when no flag is given.
        boolean isAni = isAnim.length > 0 ? isAnim[0] : true;

        // Starts transparent so that neither showing nor hiding flashes the dim colour.
        viewgroup.setBackgroundResource(android.R.color.transparent);
        // Showing dims the background 300ms later when animated, or on the next message-loop pass
        // when not; hiding leaves it transparent.
        if (isShow) {
            // 当动画开始的时候再设置为背景
            viewgroup.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 设置背景颜色变暗
                    viewgroup.setBackgroundResource(com.tools.R.color.shade_black50);
                }
            }, isAni ? 300 : 0);
        }

        // Chooses the show or hide animation; with animation off the view changes with no
        // transition.
        if (isAni)
            viewgroup.startAnimation(AnimationUtils.loadAnimation(context, isShow ?
                    com.tools.R.anim.popshow_anim : com.tools.R.anim.pophidden_anim));
    }
    // #endregion

    public static boolean copy2Clipboard(Context context, String value) {
        // Null or empty text returns false and the clipboard is not touched.
        if (TextUtils.isEmpty(value))
            return false;

        // Uses the framework clipboard service from android.content.
        ClipboardManager clip = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        // 复制数据
        ClipData data = ClipData.newPlainText("Label", value);
        // The clip is plain text with the label "Label" and replaces whatever was on the clipboard
        // before.
        clip.setPrimaryClip(data);

        // True means the text was placed on the clipboard.
        return true;
    }
}
