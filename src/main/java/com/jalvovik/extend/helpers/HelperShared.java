/*
 * Static accessors over SharedPreferenceUtil, with a new instance built from the application
 * context on each call. Flags, account and password are stored directly. The user profile and the
 * "others" model are serialized to JSON strings. Search history is kept as a comma-joined string
 * inside that "others" JSON. setLogon and setExit pair the login flag with setting or clearing the
 * push alias.
 */
package com.jalvovik.extend.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.jalvovik.app.SysApplication;
import com.jalvovik.extend.models.SharedModel;
import com.jalvovik.extend.models.UserModel;
import com.jalvovik.extend.models.single.TypeModel;
import com.tools.utils.JPushUtil.JPushSetUtil;
import com.tools.utils.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class HelperShared {

    public static void initShared() {
        // Resets the stored state to logged out, with no saved password and the first-login flag
        // raised.
        SharedPreferenceUtil util = new SharedPreferenceUtil(SysApplication.getInstance().getApplicationContext());
        util.setLogin(false);
        util.setSavePwd(false);
        util.setFirstLogin(true);
    }

    public static String getAccount() {
        SharedPreferenceUtil config_util = new SharedPreferenceUtil(SysApplication.getInstance().getApplicationContext());
        return config_util.getAccount();
    }

    public static String getPassword() {
        SharedPreferenceUtil config_util = new SharedPreferenceUtil(SysApplication.getInstance().getApplicationContext());
        return config_util.getPassword();
    }

    public static void setPassword(String pwd) {
        SharedPreferenceUtil config_util = new SharedPreferenceUtil(SysApplication.getInstance().getApplicationContext());
        config_util.setPassword(pwd);
        // Changing the password also turns off password saving.
        config_util.setSavePwd(false);
    }

    public static boolean isLogin() {
        SharedPreferenceUtil config_util = new SharedPreferenceUtil(SysApplication.getInstance().getApplicationContext());
        return config_util.isLogin();
    }

    public static boolean isSavePwd() {
        SharedPreferenceUtil config_util = new SharedPreferenceUtil(SysApplication.getInstance().getApplicationContext());
        return config_util.isSavePwd();
    }

    public static boolean isFirstLogin() {
        SharedPreferenceUtil config_util = new SharedPreferenceUtil(SysApplication.getInstance().getApplicationContext());
        return config_util.isFirstLogin();
    }

    public static void setFirstLogin(boolean allowed) {
        SharedPreferenceUtil config_util = new SharedPreferenceUtil(SysApplication.getInstance().getApplicationContext());
        config_util.setFirstLogin(allowed);
    }

    public static UserModel getUserInfo() {
        SharedPreferenceUtil config_util = new SharedPreferenceUtil(SysApplication.getInstance().getApplicationContext());
        UserModel model = new UserModel();
        try {
            String userinfo = config_util.getUserInfo();
            // An empty or absent stored string yields a blank UserModel rather than null.
            if (!TextUtils.isEmpty(userinfo)) {
                JSONObject object = new JSONObject(userinfo);
                // optString with a null default leaves missing text keys as null instead of
                // throwing.
                model.setId(object.optString("id", null));
                model.setAccountId(object.optString("accountId", null));
                model.setImage(object.optString("image", null));
                model.setNickName(object.optString("nickName", null));
                model.setRegTime(object.optString("regTime", null));
                model.setName(object.optString("name", null));
                model.setSex(object.optString("sex", null));
                model.setIdCard(object.optString("idCard", null));
                model.setPhone(object.optString("phone", null));
                model.setEmail(object.optString("email", null));
                model.setProvince(new TypeModel(object.optString("provinceId", null), object.optString("provinceCode", null), object.optString("provinceName", null)));
                model.setCity(new TypeModel(object.optString("cityId", null), object.optString("cityCode", null), object.optString("cityName", null)));
                model.setDistrict(new TypeModel(object.optString("districtId", null), object.optString("districtCode", null), object.optString("districtName", null)));
                model.setAddress(object.optString("address", null));
                model.setSignature(object.optString("signature", null));
                // getInt and getBoolean throw when a key is absent; the exception is caught, so
                // fields set above stay filled while credits, designer and real-name keep
                // UserModel's defaults.
                model.setCredits(object.getInt("credits"));
                model.setDesigner(object.getBoolean("isDesigner"));
                model.setRealName(object.getBoolean("isRealName"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return model;
    }

    public static void setUserInfo(UserModel model) {
        SharedPreferenceUtil config_util = new SharedPreferenceUtil(SysApplication.getInstance().getApplicationContext());
        try {
            JSONObject object = new JSONObject();
            object.put("id", model.getId());
            object.put("accountId", model.getAccountId());
            object.put("image", model.getImage());
            object.put("nickName", model.getNickName());
            object.put("regTime", model.getRegTime());
            object.put("name", model.getName());
            object.put("sex", model.getSex());
            object.put("idCard", model.getIdCard());
            object.put("phone", model.getPhone());
            object.put("email", model.getEmail());
            // Province, city and district must be non-null; otherwise this throws, the exception
            // is caught and nothing is stored, because setUserInfo below is never reached.
            object.put("provinceId", model.getProvince().getId());
            object.put("provinceCode", model.getProvince().getCode());
            object.put("provinceName", model.getProvince().getName());
            object.put("cityId", model.getCity().getId());
            object.put("cityCode", model.getCity().getCode());
            object.put("cityName", model.getCity().getName());
            object.put("districtId", model.getDistrict().getId());
            object.put("districtCode", model.getDistrict().getCode());
            object.put("districtName", model.getDistrict().getName());
            object.put("address", model.getAddress());
            object.put("signature", model.getSignature());
            object.put("credits", model.getCredits());
            object.put("isDesigner", model.isDesigner());
            object.put("isRealName", model.isRealName());
            // In org.json, putting a null value removes the key, so null fields are read back as
            // null by the optString defaults above.
            config_util.setUserInfo(object.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static SharedModel getSharedModel() {
        SharedPreferenceUtil config_util = new SharedPreferenceUtil(SysApplication.getInstance().getApplicationContext());
        SharedModel model = new SharedModel();
        try {
            String others = config_util.getOthers();
            if (!TextUtils.isEmpty(others)) {
                JSONObject object = new JSONObject(others);
                // getString throws if the key is missing; after the catch, the search history
                // keeps the SharedModel default.
                model.setSearchHistory(object.getString("searchHistory"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return model;
    }

    public static void setSharedModel(SharedModel model) {
        SharedPreferenceUtil config_util = new SharedPreferenceUtil(SysApplication.getInstance().getApplicationContext());
        try {
            JSONObject object = new JSONObject();
            object.put("searchHistory", model.getSearchHistory());
            // The whole "others" string is replaced by an object holding only searchHistory.
            config_util.setOthers(object.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static List<String> getSearchHistory() {
        SharedModel model = getSharedModel();
        // Empty pieces are dropped, so a stored "a,,b" returns [a, b].
        String[] array = model.getSearchHistory().split(",");
        List<String> history = new ArrayList<>();
        for (String item : array) {
            if (!TextUtils.isEmpty(item)) {
                history.add(item);
            }
        }
        return history;
    }

    /**
     * Entries are joined with commas, so an entry that itself contains a comma reads back as two
     * entries.
     */
    public static void setSearchHistory(List<String> history) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < history.size(); i++) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(history.get(i));
        }

        // Reads the current model first and then writes it back with the new history.
        SharedModel model = getSharedModel();
        model.setSearchHistory(sb.toString());
        setSharedModel(model);
    }

    public static void setLogon(String account, String password, boolean savePwd, boolean... bindJPush) {
        SharedPreferenceUtil config_util = new SharedPreferenceUtil(SysApplication.getInstance().getApplicationContext());
        config_util.setAccount(account);
        config_util.setPassword(password);
        config_util.setLogin(true);
        config_util.setSavePwd(savePwd);
        // The optional flag defaults to binding the push alias to the account; only its first
        // element is read.
        if (bindJPush.length == 0 || bindJPush[0]) {
            JPushSetUtil.getInstance().setAlias(account);
        }
    }

    public static void setVersionName(Context context) {
        try {
            // A package-lookup failure is caught, so the stored version and the first-login flag
            // stay unchanged.
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            SharedPreferenceUtil util = new SharedPreferenceUtil(context);
            // A new version or a still-pending first login stores the version and raises the flag;
            // e.g. stored "1.0" with installed "1.1" saves "1.1" and sets first login to true.
            if (!version.equals(util.getVersionName()) || HelperShared.isFirstLogin()) {
                util.setVersionName(version);
                HelperShared.setFirstLogin(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static String getUUID() {
        SharedPreferenceUtil config_util = new SharedPreferenceUtil(SysApplication.getInstance().getApplicationContext());
        return config_util.getUUID();
    }

    public static void setUUID(Context context) {
        SharedPreferenceUtil config_util = new SharedPreferenceUtil(context);
        // The id is created only once: a random UUID with dashes removed (32 hex characters),
        // after which later calls keep it.
        if (TextUtils.isEmpty(config_util.getUUID())) {
            config_util.setUUID(UUID.randomUUID().toString().replace("-", ""));
        }
    }

    public static void setExit() {
        SharedPreferenceUtil config_util = new SharedPreferenceUtil(SysApplication.getInstance().getApplicationContext());
        // Logging out clears the login flag and the push alias, but the stored account and
        // password remain.
        config_util.setLogin(false);
        JPushSetUtil.getInstance().clearAlias();
    }
}
