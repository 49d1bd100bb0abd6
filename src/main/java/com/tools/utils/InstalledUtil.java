/*
 * Tells whether an app with a fixed package name is installed, by asking the package manager for
 * its info.
 */
package com.tools.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class InstalledUtil {

    public static boolean checkWeChatInstalled(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static boolean checkAliPayInstalled(Context context) {
        return isInstalled(context, "com.eg.android.AlipayGphone");
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // A not-found exception is the only sign of absence here.
            return false;
        }
    }
}
