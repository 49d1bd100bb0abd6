/*
 * Static settings that UpdateManager reads: the build flag, the check URL, and the app name and
 * alias.
 */
package com.tools.utils.UpdateUtil;

import com.tools.utils.VolleyUtil.VolleyInit;

public class UpdateInit {
    public static VersionFlag vFlag;
    /**
     * Copied from VolleyInit.versionUrl when this class initializes; a later reassignment there is
     * not seen here.
     */
    public static String versionUrl = VolleyInit.versionUrl;
    public static String appName = "", appAlias = "";

    public static void InitData(VersionFlag _vFlag, String _appAlias) {
        InitData(_vFlag, VolleyInit.appName, _appAlias);
    }

    public static void InitData(VersionFlag _vFlag, String _appName, String _appAlias) {
        vFlag = _vFlag;
        appName = _appName;
        appAlias = _appAlias;
    }
}
