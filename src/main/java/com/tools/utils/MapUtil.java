/*
 * Opens a map app for driving navigation, or that app's download page when it is missing, and
 * picks the app by package name. openMap and openMapWithTips are the entry points. Each compares
 * the requested type with the three PN_ constants and checks installation through
 * isInstallPackage. It then builds an app-specific deep-link URI and sends it as an ACTION_VIEW
 * intent pinned to that package. Coordinates pass through unchanged except on the PN_BAIDU_MAP
 * path, which converts every point with gaoDeToBaidu first; no state is kept, and each
 * installation check rebuilds the package list.
 */
package com.tools.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图工具类
 */
public class MapUtil {

    /**
     * Each PN_ constant is both the value callers pass as type to openMap and the package that the
     * navigation intent is restricted to.
     */
    public static final String PN_GAODE_MAP = "com.autonavi.minimap";
    public static final String PN_BAIDU_MAP = "com.baidu.BaiduMap";
    public static final String PN_TENCENT_MAP = "com.tencent.map";
    /**
     * Download pages are opened as plain ACTION_VIEW URLs with no package set, so whichever app
     * handles web links shows them.
     */
    public static final String DOWNLOAD_GAODE_MAP = "http://www.autonavi.com/";
    public static final String DOWNLOAD_BAIDU_MAP = "http://map.baidu.com/zt/client/index/";
    public static final String DOWNLOAD_TENCENT_MAP = "http://map.wap.qq.com/client";

    /**
     * 是否安装高德地图
     *
     * @param context 上下文
     * @return true安装高德地图，否则false
     */
    public static boolean isInstalledAMap(Context context) {
        return isInstallPackage(context, PN_GAODE_MAP);
    }

    /**
     * 是否安装百度地图
     *
     * @param context 上下文
     * @return true安装百度地图，否则false
     */
    public static boolean isInstalledBaiduMap(Context context) {
        return isInstallPackage(context, PN_BAIDU_MAP);
    }

    /**
     * 是否安装腾讯地图
     *
     * @param context 上下文
     * @return true安装腾讯地图，否则false
     */
    public static boolean isInstalledQQMap(Context context) {
        return isInstallPackage(context, PN_TENCENT_MAP);
    }

    /**
     * 判断是否安装指定应用
     *
     * @param context 上下文
     * @param pn      apk包名
     * @return true安装，否则false
     */
    public static boolean isInstallPackage(Context context, String pn) {
        // Reads every installed package on each call and compares case-insensitively, so "COM.X"
        // and "com.x" count as the same package. pn must not be null because toLowerCase is called
        // on it. A null list from the package manager leaves packageNames empty, so the result is
        // false.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<String>();
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                packageNames.add(packageInfos.get(i).packageName.toLowerCase());// 将已安装APK包名转为小写
            }
        }
        return packageNames.contains(pn.toLowerCase());// 已安装返回 true
    }

    /**
     * 百度地图坐标系 (BD-09) 与 国测局坐标系 (GCJ-02)的转换算法
     *
     * @param gg_lat 纬度
     * @param gg_lng 经度
     * @return
     */
    public static double[] baiduToGaoDe(double gg_lat, double gg_lng) {
        // Removes the fixed offsets first, converts to polar form, nudges the radius and the angle
        // by small sine and cosine terms, and converts back. Index 0 of the result is built from
        // x, the longitude, and index 1 from y, the latitude, which is the opposite order to
        // gaoDeToBaidu.
        double x = gg_lng - 0.0065, y = gg_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * 52.35987755982988);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * 52.35987755982988);
        double[] gaoDe = new double[2];
        gaoDe[0] = z * Math.cos(theta);
        gaoDe[1] = z * Math.sin(theta);
        return gaoDe;
    }

    /**
     * 国测局坐标转百度坐标
     *
     * @param gd_lat 纬度
     * @param gd_lng 经度
     * @return
     */
    private static double[] gaoDeToBaidu(double gd_lat, double gd_lng) {
        // Applies the same perturbation as baiduToGaoDe with the opposite sign, and only then adds
        // the offsets. x is the longitude and y the latitude; index 0 of the result is the
        // latitude and index 1 the longitude, the order the callers read.
        double x = gd_lng, y = gd_lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * 52.35987755982988);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * 52.35987755982988);
        double[] baidu = new double[2];
        baidu[0] = z * Math.sin(theta) + 0.006;
        baidu[1] = z * Math.cos(theta) + 0.0065;
        return baidu;
    }

    /**
     * 调用高德地图导航
     *
     * @param context 上下文
     * @param sLat    起点维度
     * @param sLng    起点精度
     * @param dLat    终点维度
     * @param dLng    终点经度
     * @param dName   终点名称
     */
    public static void openAMapNavi(Context context, double sLat, double sLng, String sName, double dLat, double dLng, String dName) {
        StringBuilder sb = new StringBuilder("amapuri://route/plan?");
        sb.append("sourceApplication=maxuslife");
        // A start latitude of exactly 0 means no start point: sname, slat and slon are left out
        // and only the destination is sent. Names are URI-encoded here so that spaces and
        // non-ASCII text survive in the query.
        if (sLat != 0) {// 起点信息
            sb.append("&sname=").append(Uri.encode(sName));
            sb.append("&slat=").append(sLat);
            sb.append("&slon=").append(sLng);
        }
        sb.append("&dlat=").append(dLat);// 终点信息
        sb.append("&dlon=").append(dLng);
        sb.append("&dname=").append(Uri.encode(dName));
        sb.append("&dev=0");
        sb.append("&t=0");
        String url = sb.toString();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // setPackage lets only that app receive the intent; if it is not installed, startActivity
        // throws ActivityNotFoundException, which is why openMap checks installation first.
        intent.setPackage(PN_GAODE_MAP);
        intent.setData(Uri.parse(url));
        context.startActivity(intent); // 启动调用
    }

    /**
     * 调用百度地图导航
     *
     * @param context 上下文
     * @param sLat    起点维度
     * @param sLng    起点精度
     * @param dLat    终点维度
     * @param dLng    终点经度
     * @param dName   终点名称
     */
    public static void openBaiduMapNavi(Context context, double sLat, double sLng, String sName, double dLat, double dLng, String dName) {
        // 百度地图的起终点坐标是百度坐标系坐标，所以先将传入的国测局坐标转为百度坐标系坐标
        double[] ds = gaoDeToBaidu(dLat, dLng);
        dLat = ds[0];
        dLng = ds[1];
        // 字符串拼接
        StringBuilder sb = new StringBuilder();
        sb.append("baidumap://map/direction?mode=driving&");// 路线规划
        if (sLat != 0) {// 起点信息
            // The start point is converted only when present, using the same sLat != 0 test as the
            // other two navigators.
            double[] s = gaoDeToBaidu(sLat, sLng);
            sLat = s[0];
            sLng = s[1];
            // The origin value is latitude, a comma, then longitude, followed by a |name: part
            // holding sName as given.
            sb.append("origin=latlng:").append(sLat).append(",").append(sLng).append("|name:").append(sName);
        }
        sb.append("&destination=latlng:").append(dLat).append(",").append(dLng).append("|name:").append(dName); // 终点
        String url = sb.toString();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(PN_BAIDU_MAP);
        intent.setData(Uri.parse(url));
        context.startActivity(intent); // 启动调用
    }

    /**
     * 腾讯地图导航
     *
     * @param context
     * @param sLat
     * @param sLng
     * @param dLat
     * @param dLng
     * @param dName
     */
    public static void openQQMapNavi(Context context, double sLat, double sLng, String sName, double dLat, double dLng, String dName) {
        StringBuilder sb = new StringBuilder("qqmap://map/routeplan?");
        sb.append("type=drive");
        sb.append("&policy=0");
        sb.append("&referer=zhongshuo");
        // Coordinates go into fromcoord and tocoord exactly as passed, latitude first, with no
        // conversion.
        if (sLat != 0) {
            sb.append("&from=").append(sName);
            sb.append("&fromcoord=").append(sLat).append(",").append(sLng);
        }
        sb.append("&to=").append(dName);
        sb.append("&tocoord=").append(dLat).append(",").append(dLng);
        String url = sb.toString();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(PN_TENCENT_MAP);
        intent.setData(Uri.parse(url));
        context.startActivity(intent); // 启动调用
    }

    /**
     * 下载高德地图到手机
     *
     * @param context 上下文
     */
    public static void openAMapDownload(Context context) {
        Uri uri = Uri.parse(DOWNLOAD_GAODE_MAP);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    /**
     * 下载百度地图到手机
     *
     * @param context 上下文
     */
    public static void openBaiduMapDownload(Context context) {
        Uri uri = Uri.parse(DOWNLOAD_BAIDU_MAP);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    /**
     * 下载腾讯地图到手机
     *
     * @param context
     */
    public static void openQQMapDownload(Context context) {
        Uri uri = Uri.parse(DOWNLOAD_TENCENT_MAP);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    /**
     * Dispatches on type by exact, case-sensitive equality with the PN_ constants; a null type
     * throws. An installed app gets the navigation intent and a missing one gets its download
     * page. Any other type only shows a short toast.
     */
    public static void openMap(Context context, String type, double sLat, double sLng, String sName, double dLat, double dLng, String dName) {
        if (type.equals(PN_GAODE_MAP)) {
            if (isInstalledAMap(context)) {//是否安装高德地图
                openAMapNavi(context, sLat, sLng, sName, dLat, dLng, dName);
            } else {
                openAMapDownload(context);
            }
        } else if (type.equals(PN_BAIDU_MAP)) {
            if (isInstalledBaiduMap(context)) {//是否安装百度地图
                openBaiduMapNavi(context, sLat, sLng, sName, dLat, dLng, dName);
            } else {
                openBaiduMapDownload(context);
            }
        } else if (type.equals(PN_TENCENT_MAP)) {
            if (isInstalledQQMap(context)) {//是否安装腾讯地图
                openQQMapNavi(context, sLat, sLng, sName, dLat, dLng, dName);
            } else {
                openQQMapDownload(context);
            }
        } else {
            ToastUtil.showShort(context, "请安装地图应用");
        }
    }

    /**
     * Uses the same dispatch as openMap, but a missing app produces a toast naming that app
     * instead of opening a download page.
     */
    public static void openMapWithTips(Context context, String type, double sLat, double sLng, String sName, double dLat, double dLng, String dName) {
        if (type.equals(PN_GAODE_MAP)) {
            if (isInstalledAMap(context)) {//是否安装高德地图
                openAMapNavi(context, sLat, sLng, sName, dLat, dLng, dName);
            } else {
                ToastUtil.showShort(context, "请安装高德地图");
            }
        } else if (type.equals(PN_BAIDU_MAP)) {
            if (isInstalledBaiduMap(context)) {//是否安装百度地图
                openBaiduMapNavi(context, sLat, sLng, sName, dLat, dLng, dName);
            } else {
                ToastUtil.showShort(context, "请安装百度地图");
            }
        } else if (type.equals(PN_TENCENT_MAP)) {
            if (isInstalledQQMap(context)) {//是否安装腾讯地图
                openQQMapNavi(context, sLat, sLng, sName, dLat, dLng, dName);
            } else {
                ToastUtil.showShort(context, "请安装腾讯地图");
            }
        } else {
            ToastUtil.showShort(context, "请安装地图应用");
        }
    }
}
