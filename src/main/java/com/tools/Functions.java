/*
 * Shows a one-button alert with a fixed title, and writes error-level log lines only while
 * Common.isDemoTest is true.
 */
package com.tools;

import android.content.Context;

import com.tools.utils.LogUtil;
import com.tools.views.UIAlertView;

public class Functions {

	public static void AlertDialog(Context context, String msg) {

		new UIAlertView.Builder(context).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", null).create().show();
	}

	public static void ShowLog(String msg) {

		if (Common.isDemoTest)
			LogUtil.e("msg = " + msg);
	}

	public static void ShowExceptionLog(String msg) {

		if (Common.isDemoTest)
			LogUtil.e("ExLogInfo", msg);
	}
}
