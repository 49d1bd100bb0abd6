/*
 * Turns the numeric CODE_ constants into Android runtime permission names, asks the platform for
 * those not yet granted, and reads back the grant results. Callers pick one or more codes, and
 * getPermissions expands them into permission strings. requestPermissions and checkPermission pass
 * those strings to ActivityCompat and reuse a code as the request code. The answer later arrives
 * in the activity's onRequestPermissionsResult, where getPermissionResult or
 * checkRequestPermissionsResult interpret it. Nothing is stored between calls.
 */
package com.tools.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请工具类
 */
public class PermissionUtil {

    /**
     * These values also serve as request codes, so onRequestPermissionsResult can tell which
     * request answered by comparing requestCode with them.
     */
    public static final int CODE_LOCATION    = 1;//位置权限
    public static final int CODE_CAMERA      = 2;//相机权限
    public static final int CODE_SMS         = 3;//短信权限
    public static final int CODE_STORAGE     = 4;//存储权限
    public static final int CODE_CALENDAR    = 5;//日历权限
    public static final int CODE_CONTACTS    = 6;//通讯录权限
    public static final int CODE_PHONE       = 7;//读取手机状态和身份
    public static final int CODE_MICROPHONE  = 8;//麦克风权限
    public static final int CODE_CALL_PHONE  = 9;//拨打电话权限

    /**
     * Expands each code in array order. An unknown code adds nothing, and a repeated code adds its
     * permissions again. For example, {CODE_LOCATION, CODE_CAMERA} gives fine location, coarse
     * location, camera. A null array throws.
     */
    public static List<String> getPermissions(int[] codes) {
        List<String> permissions = new ArrayList<>();
        for (int i = 0; i < codes.length; i++) {
            switch (codes[i]) {
                case CODE_LOCATION://位置权限
                    permissions.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
                    permissions.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
                    break;
                case CODE_CAMERA://相机权限
                    permissions.add(android.Manifest.permission.CAMERA);
                    break;
                case CODE_MICROPHONE://麦克风权限
                    permissions.add(android.Manifest.permission.RECORD_AUDIO);
                    break;
                case CODE_SMS://短信权限
                    permissions.add(android.Manifest.permission.RECEIVE_SMS);
                    permissions.add(android.Manifest.permission.READ_SMS);
                    break;
                case CODE_STORAGE://存储权限
                    permissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
                    permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    break;
                case CODE_CALENDAR://日历权限
                    permissions.add(android.Manifest.permission.READ_CALENDAR);
                    permissions.add(android.Manifest.permission.WRITE_CALENDAR);
                    break;
                case CODE_CONTACTS://联系人权限
                    permissions.add(android.Manifest.permission.READ_CONTACTS);
                    permissions.add(android.Manifest.permission.WRITE_CONTACTS);
                    break;
                case CODE_PHONE://读取手机状态和身份
                    permissions.add(android.Manifest.permission.READ_PHONE_STATE);
                    break;
                case CODE_CALL_PHONE://拨打电话权限
                    permissions.add(android.Manifest.permission.CALL_PHONE);
                    break;
                default:
                    break;
            }
        }
        return permissions;
    }

    /**
     * 申请权限
     *
     * @param activity   当前Activity
     * @param _permissionCode 权限标识
     */
    public static void requestPermissions(Activity activity, int _permissionCode) {
        List<String> permissions = getPermissions(new int[]{_permissionCode});
        // An unknown code yields an empty list, and then no request is made at all.
        if (permissions.size() > 0) {
            String[] mPermissions = permissions.toArray(new String[permissions.size()]);
            ActivityCompat.requestPermissions(activity, mPermissions, _permissionCode);
        }
    }

    /**
     * 申请权限
     *
     * @param activity    当前Activity
     * @param _permissionCodes 权限标识
     */
    public static void requestPermissions(Activity activity, int[] _permissionCodes) {
        List<String> permissions = getPermissions(_permissionCodes);
        if (permissions.size() > 0) {
            String[] mPermissions = permissions.toArray(new String[permissions.size()]);
            // With several codes, only the first becomes the request code. An empty array yields
            // an empty list, so index 0 is never read.
            ActivityCompat.requestPermissions(activity, mPermissions, _permissionCodes[0]);
        }
    }

    /**
     * 检查并申请所需权限
     *
     * @param activity        当前Activity
     * @param _permissionCode 权限标识
     */
    public static boolean checkPermission(Activity activity, int _permissionCode) {
        // Checks each permission separately and requests only the ones not yet granted. It returns
        // true only when all are already granted. False means a request dialog was started and its
        // answer comes back asynchronously, so the caller should wait for the result callback
        // before using the feature.
        List<String> permissions = getPermissions(new int[]{_permissionCode});
        List<String> mPermissions    = new ArrayList<>();
        String[] premissionStr;
        for (String permission : permissions) {
            int result = ContextCompat.checkSelfPermission(activity, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                mPermissions.add(permission);
            }
        }
        if (mPermissions.size() > 0) {
            premissionStr = mPermissions.toArray(new String[mPermissions.size()]);
            ActivityCompat.requestPermissions(activity, premissionStr, _permissionCode);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 检查并申请所需权限
     *
     * @param activity    当前Activity
     * @param _permissionCodes 权限标识
     */
    public static boolean checkPermission(Activity activity, int[] _permissionCodes) {
        // Behaves like the single-code variant. An empty or all-unknown array returns true without
        // prompting, and the request code is the first entry.
        List<String> permissions = getPermissions(_permissionCodes);
        List<String> mPermissions    = new ArrayList<>();
        String[] premissionStr;
        for (String permission : permissions) {
            int result = ContextCompat.checkSelfPermission(activity, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                mPermissions.add(permission);
            }
        }
        if (mPermissions.size() > 0) {
            premissionStr = mPermissions.toArray(new String[mPermissions.size()]);
            ActivityCompat.requestPermissions(activity, premissionStr, _permissionCodes[0]);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 获取权限结果
     *
     * @param grantResults 结果
     * @return true成功，false失败
     */
    public static boolean getPermissionResult(int[] grantResults) {
        // Only the first entry is read, so for CODE_LOCATION a granted fine location with a denied
        // coarse location gives true. An empty array gives false.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//授权成功
            return true;
        } else {//失败
            return false;
        }
    }

    /**
     * 获取权限成功
     *
     * @param context      上下文
     * @param permissions  权限
     * @param grantResults 结果
     * @return 成功true，失败false
     */
    public static boolean checkRequestPermissionsResult(Context context, String[] permissions, int[] grantResults) {
        // permissions and grantResults are read in parallel, so permissions must be at least as
        // long as grantResults. The collected names are only counted.
        List<String> mPermissions = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                mPermissions.add(permissions[i]);
            }
        }
        // Any denial shows one long toast and returns false; empty result arrays give true.
        if (mPermissions.size() > 0) {
            ToastUtil.showLong(context, "请到系统设置中打开所需权限");
            return false;
        } else {
            return true;
        }
    }


}
