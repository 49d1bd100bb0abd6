/*
 * Stores login and app state as separate keys in one private SharedPreferences file. String
 * getters default to an empty string, isLogin and isSavePwd default to false, and isFirstLogin
 * defaults to true. Each setter writes one key and commits at once. The one-argument constructor
 * reads the file name set by the static init, so init must be called before it.
 */
package com.tools.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreference工具类
 */
public class SharedPreferenceUtil {
	/**
	 * Opened once per instance, and the single editor is reused by every setter.
	 */
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;

	private static String SHARED_FILE = "";

	/**
	 * 唯一标识
	 */
	private static String KEY_UUID = "UUID";
	/**
	 * 本地版本名称
	 */
	private static String KEY_VERSION_NAME = "VersionName";
	/**
	 * 账号
	 */
	private static String KEY_ACCOUNT = "Account";
	/**
	 * 密码
	 */
	private static String KEY_PASSWORD = "Password";
	/**
	 * 是否已经登陆过
	 */
	private static String KEY_IS_LOGIN = "IsLogin";
	/**
	 * 是否记住密码
	 */
	private static String KEY_IS_SAVE_PWD = "IsSavePwd";
	/**
	 * 是否第一次登陆
	 */
	private static String KEY_IS_FIRST_LOGIN = "IsFirstLogin";
	/**
	 * 用户基本信息
	 */
	private static String KEY_USER_INFO = "UserInfo";
	/**
	 * 其它
	 */
	private static String KEY_OTHERS = "Others";

	/**
	 * Because SHARED_FILE is static, the name applies to all one-argument constructions made
	 * afterwards, but not to instances that already exist.
	 */
	public static void init(String sharedFile){
		SHARED_FILE = sharedFile;
	}
	public SharedPreferenceUtil(Context context){
		sharedPreferences = context.getSharedPreferences(SHARED_FILE, Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}
	/**
	 * Uses the given file name and ignores the one set by init.
	 */
	public SharedPreferenceUtil(Context context, String sharedFile){
		sharedPreferences = context.getSharedPreferences(sharedFile, Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}

	/**
	 * 获得唯一标识
	 */
	public String getUUID() {
		return sharedPreferences.getString(KEY_UUID, "");
	}

	/**
	 * 设置唯一标识
	 */
	public void setUUID(String uuid) {
		editor.putString(KEY_UUID, uuid);
		// commit is synchronous, so the caller blocks until the write finishes; its boolean result
		// is discarded here and in the other setters.
		editor.commit();
	}

	/**
	 * 获取版本名称
	 */
	public String getVersionName() {
		return sharedPreferences.getString(KEY_VERSION_NAME, "");
	}

	/**
	 * 设置版本名称
	 */
	public void setVersionName(String versionName) {
		editor.putString(KEY_VERSION_NAME, versionName);
		editor.commit();
	}



	/**
	 * 获得账号
	 */
	public String getAccount() {
		return sharedPreferences.getString(KEY_ACCOUNT, "");
	}

	/**
	 * 设置账号
	 */
	public void setAccount(String username) {
		editor.putString(KEY_ACCOUNT, username);
		editor.commit();
	}

	/**
	 * 获得密码
	 */
	public String getPassword() {
		return sharedPreferences.getString(KEY_PASSWORD, "");
	}

	/**
	 * 设置密码
	 */
	public void setPassword(String password) {
		editor.putString(KEY_PASSWORD, password);
		editor.commit();
	}

	/**
	 * 判断是否已经登陆过
	 */
	public boolean isLogin() {
		return sharedPreferences.getBoolean(KEY_IS_LOGIN, false);
	}

	/**
	 * 设置是否已经登陆过
	 */
	public void setLogin(boolean isLogin) {
		editor.putBoolean(KEY_IS_LOGIN, isLogin);
		editor.commit();
	}

	/**
	 * 判断是否记住密码
	 */
	public boolean isSavePwd() {
		return sharedPreferences.getBoolean(KEY_IS_SAVE_PWD, false);
	}

	/**
	 * 设置是否记住密码
	 */
	public void setSavePwd(boolean isSavePwd) {
		editor.putBoolean(KEY_IS_SAVE_PWD, isSavePwd);
		editor.commit();
	}

	/**
	 * 判断是否第一次进入
	 */
	public boolean isFirstLogin() {
		// The default is true, so a fresh install reports a first login until setFirstLogin(false)
		// has been stored.
		return sharedPreferences.getBoolean(KEY_IS_FIRST_LOGIN, true);
	}

	/**
	 * 设置是否第一次进入
	 */
	public void setFirstLogin(boolean isFirstLogin) {
		editor.putBoolean(KEY_IS_FIRST_LOGIN, isFirstLogin);
		editor.commit();
	}

	/**
	 * 获取用户信息
	 */
	public String getUserInfo() {
		return sharedPreferences.getString(KEY_USER_INFO, "");
	}

	/**
	 * 设置用户信息
	 */
	public void setUserInfo(String userInfo) {
		editor.putString(KEY_USER_INFO, userInfo);
		editor.commit();
	}

	/**
	 * 获取其它信息
	 */
	public String getOthers() {
		return sharedPreferences.getString(KEY_OTHERS, "");
	}





	/**
	 * 设置其它信息
	 */
	public void setOthers(String others) {
		// Like the other setters, this writes through the shared editor, so any pending edit on it
		// is committed too.
		editor.putString(KEY_OTHERS, others);
		editor.commit();
	}



}
