/*
 * Static helpers for an Android app: image loading through GlideUtil with a fixed fallback
 * drawable and optional round or circle transforms, a disk cache of downloaded images, dial and
 * share intents, ID card number masking, tolerant JSON field readers, WebView setup and HTML image
 * handling, plus small text and collection utilities. The methods share no state; loadImage
 * depends on getPathCache, since every cached image is stored in and looked up from the directory
 * it returns.
 */
package com.tools.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.Layout;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.tools.R;
import com.tools.utils.BitmapUtil;
import com.tools.utils.FileUtil;
import com.tools.utils.GlideUtil;
import com.tools.utils.InputMethodManagerUtil;
import com.tools.utils.LogUtil;
import com.tools.utils.RegexUtil;
import com.tools.views.LoadingDialogView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class HelperMethod {

    /**
     * 获取缓存路径
     */
    public static String getPathCache(Context context) {
        // The path ends in a slash so a file name can be appended directly; it sits in the
        // external storage root under a folder named after the app's package.
        return Environment.getExternalStorageDirectory().getPath() + "/" + context.getPackageName() + "/cache/";
    }

    /**
     * 加载图片
     */
    public static void setBitmapDrawable(Context context, View view, int id, boolean... spin) {
        // Each plain, round and circle loader forwards to GlideUtil.setGlideDrawable with 0 as the
        // fourth argument and R.drawable.noneimg as the fifth; they differ only in source type and
        // transform (null here, GlideRoundTransform or GlideCircleTransform below). Spin flags
        // pass through unchanged.
        GlideUtil.setGlideDrawable(context, view, id, 0, R.drawable.noneimg, null, spin);
    }

    /**
     * 加载图片
     */
    public static void setBitmapDrawable(Context context, View view, String url, boolean... spin) {
        GlideUtil.setGlideDrawable(context, view, url, 0, R.drawable.noneimg, null, spin);
    }

    /**
     * 加载图片
     */
    public static void setBitmapDrawable(Context context, View view, File file, boolean... spin) {
        GlideUtil.setGlideDrawable(context, view, file, 0, R.drawable.noneimg, null, spin);
    }

    /**
     * 加载图片
     */
    public static void setBitmapDrawable(Context context, View view, Bitmap bitmap, boolean... spin) {
        GlideUtil.setGlideDrawable(context, view, bitmap, 0, R.drawable.noneimg, null, spin);
    }

    /**
     * 加载圆角图片
     */
    public static void setRoundBitmapDrawable(Context context, View view, int id, boolean... spin) {
        GlideUtil.setGlideDrawable(context, view, id, 0, R.drawable.noneimg, GlideUtil.GlideRoundTransform(), spin);
    }

    /**
     * 加载圆角图片
     */
    public static void setRoundBitmapDrawable(Context context, View view, String url, boolean... spin) {
        GlideUtil.setGlideDrawable(context, view, url, 0, R.drawable.noneimg, GlideUtil.GlideRoundTransform(), spin);
    }

    /**
     * 加载圆角图片
     */
    public static void setRoundBitmapDrawable(Context context, View view, File file, boolean... spin) {
        GlideUtil.setGlideDrawable(context, view, file, 0, R.drawable.noneimg, GlideUtil.GlideRoundTransform(), spin);
    }

    /**
     * 加载圆角图片
     */
    public static void setRoundBitmapDrawable(Context context, View view, Bitmap bitmap, boolean... spin) {
        GlideUtil.setGlideDrawable(context, view, bitmap, 0, R.drawable.noneimg, GlideUtil.GlideRoundTransform(), spin);
    }

    /**
     * 加载圆形图片
     */
    public static void setCircleBitmapDrawable(Context context, View view, int id, boolean... spin) {
        GlideUtil.setGlideDrawable(context, view, id, 0, R.drawable.noneimg, GlideUtil.GlideCircleTransform(), spin);
    }

    /**
     * 加载圆形图片
     */
    public static void setCircleBitmapDrawable(Context context, View view, String url, boolean... spin) {
        GlideUtil.setGlideDrawable(context, view, url, 0, R.drawable.noneimg, GlideUtil.GlideCircleTransform(), spin);
    }

    /**
     * 加载圆形图片
     */
    public static void setCircleBitmapDrawable(Context context, View view, File file, boolean... spin) {
        GlideUtil.setGlideDrawable(context, view, file, 0, R.drawable.noneimg, GlideUtil.GlideCircleTransform(), spin);
    }

    /**
     * 加载圆形图片
     */
    public static void setCircleBitmapDrawable(Context context, View view, Bitmap bitmap, boolean... spin) {
        GlideUtil.setGlideDrawable(context, view, bitmap, 0, R.drawable.noneimg, GlideUtil.GlideCircleTransform(), spin);
    }

    /**
     * adapter加载图片
     */
    public static void setAdapterBitmapDrawable(Context context, View view, int id, boolean... spin) {
        // Unlike the loaders above, the resource id itself is the fourth argument and 0 the fifth,
        // with no transform.
        GlideUtil.setGlideDrawable(context, view, id, id, 0, null, spin);
    }

    /**
     * 清理图片缓存
     */
    public static void clearBitmapDrawable(Context context, boolean... spin) {
        GlideUtil.clearImageCache(context, spin);
    }

    /**
     * 加载图片到背景
     */
    public static void setBackgroundDrawable(Context context, View view, int id) {
        // BitmapUtil decodes with the application context, and the drawable is built with this
        // context's resources so it uses the display density.
        view.setBackground(new BitmapDrawable(context.getResources(), BitmapUtil.readBitMap(context.getApplicationContext(), id)));
    }

    /**
     * 加载图片到背景
     */
    public static void setBackgroundDrawable(Context context, View view, String url) {
        view.setBackground(new BitmapDrawable(context.getResources(), BitmapUtil.readBitMap(context.getApplicationContext(), view.getLayoutParams(), url)));
    }

    /**
     * 加载图片到背景
     */
    public static void setBackgroundDrawable(Context context, View view, Bitmap bitmap) {
        view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
    }

    /**
     * 回收视图
     */
    public static void clearBackgroundDrawable(View view) {
        // Clearing the callback detaches the background drawable from the view; a null view or a
        // non-bitmap background is skipped, but garbage collection is requested in every case.
        if (view != null) {
            if (view.getBackground() != null && view.getBackground() instanceof BitmapDrawable) {
                Drawable bitmapDrawable = view.getBackground();
                if (bitmapDrawable != null) {
                    bitmapDrawable.setCallback(null);
                }
            }
        }
        System.gc();
    }

    /**
     * 加载图片到指定文件夹中
     */
    public static void loadImage(final Context context, ImageView view, final String url, boolean defFlag, CustomTarget... targets) {
        final String path = getPathCache(context);
        final String name = url.substring(url.lastIndexOf("/") + 1);
        File cache = new File(path + name);
        // A cached copy is shown from disk and the optional first target gets a bitmap of the same
        // file; defFlag picks noneimg or 0 as GlideUtil's fourth argument.
        if (cache.exists()) {
            if (targets.length > 0) {
                Glide.with(context).asBitmap().load(cache).into(targets[0]);
            }
            GlideUtil.setGlideDrawable(context, view, cache, defFlag ? R.drawable.noneimg : 0, R.drawable.noneimg, null);
        } else {
            // On a miss the image is shown straight from the URL while a background task downloads
            // the original-size file and copies it into the cache, so the next call with this URL
            // takes the disk branch.
            if (targets.length > 0) {
                Glide.with(context).asBitmap().load(url).into(targets[0]);
            }
            GlideUtil.setGlideDrawable(context, view, url, defFlag ? R.drawable.noneimg : 0, R.drawable.noneimg, null, true);
            new AsyncTask<String, Void, File>() {
                @Override
                protected File doInBackground(String... strings) {
                    String url = strings[0];
                    try {
                        // get() blocks until the download ends, which is why it runs in
                        // doInBackground; any failure returns null.
                        return Glide.with(context).download(url).submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                    } catch (Exception ex) {
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(File file) {
                    // onPostExecute runs on the main thread; null means nothing is cached. The
                    // cache directory is created on first use.
                    if (file == null) {
                        return;
                    }
                    File pathFile = new File(path);
                    if (!pathFile.exists()) {
                        pathFile.mkdirs();
                    }
                    FileUtil.copy(file, new File(path + name));
                }
            }.execute(url);
        }
    }

    /**
     * 打电话
     */
    public static void callPhone(Context context, String phone) throws Exception {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call;
        // failures propagate to the caller.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }

    /**
     * 分享文本
     */
    public static void shareText(Context context, String title, String text) throws Exception {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(sendIntent, title));
    }

    /**
     * 处理身份证号码
     */
    public static String encryptIDCard(String idCard, int... startLength) {
        if (!RegexUtil.isIDCard(idCard)) {
            return "";
        }
        int length = idCard.length();
        int start = 3;
        // By default the first 3 characters stay visible, plus the last 4 of an 18-character
        // number or the last 3 otherwise; e.g. 18 characters mask indices 3 to 13, giving 3
        // visible, 11 stars, 4 visible. Numbers RegexUtil.isIDCard rejects return "".
        int end = length - (length == 18 ? 4 : 3);
        // Two values replace the start and exclusive end index; a single value is ignored.
        if (startLength.length >= 2) {
            start = startLength[0];
            end = startLength[1];
        }
        StringBuffer sbIdCard = new StringBuffer(idCard);
        for (int i = start; i < end; i++) {
            sbIdCard.replace(i, i + 1, "*");
        }
        return sbIdCard.toString();
    }

    /**
     * 检查安卓API是否支持
     */
    public static boolean checkAPI(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    /**
     * 除去json中的null
     */
    public static String removeNull(JSONObject json, String key) throws Exception {
        // isNull is true for both a missing key and JSON null, so either gives "" instead of
        // throwing.
        return json.isNull(key) ? "" : json.getString(key).trim();
    }

    /**
     * 处理json中的double
     */
    public static double dealDouble(JSONObject json, String key, double... def) throws Exception {
        // The default is def[0] or 0, returned for missing or null keys. When getDouble throws,
        // the trimmed string is parsed only if RegexUtil.isNumeric accepts it; otherwise the
        // default stays.
        double result = def.length > 0 ? def[0] : 0;
        if (!json.isNull(key)) {
            try {
                result = json.getDouble(key);
            } catch (Exception ex) {
                String value = json.getString(key).trim();
                if (RegexUtil.isNumeric(value)) {
                    result = Double.valueOf(value);
                }
            }
        }
        return result;
    }

    /**
     * 处理json中的int
     */
    public static int dealInt(JSONObject json, String key, double... def) throws Exception {
        // The cast truncates toward zero, e.g. 3.9 becomes 3 and -3.9 becomes -3.
        return (int) dealDouble(json, key, def);
    }

    /**
     * 加载网页
     */
    public static void loadWeb(Activity context, WebView webView, String url, Handler handler, boolean... zoom) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);
        if (zoom.length > 0) {
            webSettings.setBuiltInZoomControls(zoom[0]);
        }
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null) {
                    return false;
                }
                try {
                    // Schemes other than http and https go to an external app as a browsable VIEW
                    // intent with component and selector cleared; if starting it throws, false
                    // lets the WebView handle the URL. http and https links load in this WebView.
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        view.getContext().startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (handler != null) {
                    // The handler gets message what 1 carrying the page title each time a page
                    // finishes.
                    handler.sendMessage(handler.obtainMessage(1, view.getTitle()));
                }
            }
        });
        // The loading dialog exists only when an activity is given and is dismissed once progress
        // reaches 100.
        if (context != null) {
            final LoadingDialogView dialog = LoadingDialogView.LoadingDialog(context);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    if (newProgress == 100) {
                        dialog.dismiss();
                    }
                }
            });
        }
        webView.loadUrl(url);
    }

    /**
     * 获取html中图片路径
     */
    public static List<String> getImagePath(String html) {
        List<String> result = new ArrayList<>();
        // Group 2 is the tag body; the src value must be wrapped in single quotes or
        // backslash-escaped double quotes, and its group 3 is collected. Tags without a matching
        // src add nothing.
        Pattern p = Pattern.compile("<(img|IMG)(.*?)(>|></img>|/>)");
        Matcher m = p.matcher(html);
        boolean isFind = m.find();
        if (isFind) {
            while (isFind) {
                String group = m.group(2);
                Matcher m1 = Pattern.compile("(src|SRC)=(\\\\\"|')(.*?)(\\\\\"|')").matcher(group);
                LogUtil.e("group:" + group);
                if (m1.find()) {
                    result.add(m1.group(3));
                }
                isFind = m.find();
            }
        }
        return result;
    }

    /**
     * 适应webview加载图片
     */
    public static void fitWebView(WebView webView, String html, boolean... zoom) {
        // Each lowercase <img gets sizing attributes, e.g. <img src='a'> becomes <img
        // height="auto"; width="100%" src='a'>; uppercase IMG tags are left unchanged.
        html = html.replace("<img", "<img height=\"auto\"; width=\"100%\"");
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (zoom.length > 0) {
            settings.setBuiltInZoomControls(zoom[0]);
        }
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    /**
     * 判断集合为空
     */
    public static boolean isNullOrEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * 拼接字符串
     */
    public static String StringAppend(int count, String value) {
        // A count of 0 or less returns an empty string.
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < count; i++) {
            str.append(value);
        }
        return str.toString();
    }

    /**
     * 获取textview文字行内容
     */
    public static String getTextWithLine(TextView tv, int lineNum) {
        int pos = 0;
        Layout layout = tv.getLayout();
        String text = tv.getText().toString();
        for (int i = 0; i < tv.getLineCount(); ++i) {
            int end = layout.getLineEnd(i);
            if (i == lineNum) {
                return text.substring(pos, end);
            } else {
                pos = end;
            }
        }
        return text;
    }

    /**
     * 取消焦点且隐藏键盘
     */
    public static void clearFocus(InputMethodManagerUtil inputMethodManager, View view) {
        // Focus is cleared first, then the keyboard is hidden for the same view.
        view.clearFocus();
        inputMethodManager.hideSoftInput(view);
    }

}
