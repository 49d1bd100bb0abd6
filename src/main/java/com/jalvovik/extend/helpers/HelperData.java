package com.jalvovik.extend.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalvovik.extend.models.UserModel;
import com.jalvovik.extend.models.home.SlideModel;
import com.jalvovik.extend.models.order.OrderModel;
import com.jalvovik.extend.models.single.AddressData;
import com.jalvovik.extend.models.single.SmartModel;
import com.jalvovik.extend.models.single.TypeModel;
import com.jalvovik.extend.models.travel.car.CarModel;
import com.jalvovik.extend.models.travel.line.CityModel;
import com.jalvovik.haiertravel.personal.order.OrderPayActivity;
import com.jalvovik.haiertravel.single.web.WebPayActivity;
import com.tools.Functions;
import com.tools.R;
import com.tools.helpers.HelperActivity;
import com.tools.utils.LogUtil;
import com.tools.utils.PinyinUtil;
import com.tools.utils.RegexUtil;
import com.tools.utils.TimeUtil;
import com.tools.utils.ToastUtil;
import com.tools.utils.VolleyUtil.VolleyListener;
import com.tools.utils.VolleyUtil.VolleyRequest;
import com.tools.views.LoadingDialogView;
import com.tools.views.UIAlertView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static, so every screen shares the same lists and values, and a later response
 * overwrites whatever an earlier one stored.
 */
public class HelperData {
    /**
     * Shared AddressData, created on the first queryAddressData call with that call's Activity and
     * reused afterwards; createJsonTestCity also reads its province and city maps.
     */
    public static AddressData mData;

    // 热门搜索词
    public static List<String> lstHotSearch = new ArrayList<String>();

    public static List<CityModel> lstCity1 = new ArrayList<CityModel>();
    public static List<CityModel> lstCity2 = new ArrayList<CityModel>();
    public static List<CityModel> lstCity3 = new ArrayList<CityModel>();
    // 城市-默认
    public static List<CityModel> lstCity = new ArrayList<CityModel>();

    // 城市-营地(已开通)
    public static List<CityModel> lstCampCity = new ArrayList<CityModel>();
    // 城市-租赁(已开通)
    public static List<CityModel> lstCarCity = new ArrayList<CityModel>();

    // 取消订单理由列表
    public static List<String> lstOrderCancel = new ArrayList<String>();

    // 分享App内容
    public static String SHARE_APP = "";

    // APP设备号
    public static String DEVICE_IMEI = "";

    // 系统时间戳
    public static long SYSTEM_TIME = 0;

    public static boolean isPlayWifi = true;

    /**
     * Requests a pay page URL for the order's track id and opens it in WebPayActivity. Only order
     * types 2001, 2002 and 2003 get a name (travel, camp and rental booking); any other type, or
     * an empty track id, posts 4004 without a request. The track id goes in the query string as
     * orderIds and the POST body map is empty. On success the activity start is issued first and
     * 4001 is posted after it.
     */
    public static void payOrderCosmo(final Activity context, int orderType, final OrderModel order, final Handler handler) {
        String orderName = "";
        switch (orderType) {
            case 2001:
                orderName = "旅行预订";
                break;

            case 2002:
                orderName = "营地预订";
                break;

            case 2003:
                orderName = "租赁预订";
                break;
        }
        LogUtil.e("Cosmo    " + orderName + "：trackId = " + order.getTrackId() +
                " ；orderId = " + order.getOrderId() + " ；orderNum = " + order.getOrderNum());

        if (TextUtils.isEmpty(orderName) || TextUtils.isEmpty(order.getTrackId())) {
            handler.sendMessage(handler.obtainMessage(4004));
            return;
        }
        String apiPath = "http://api.travel.example/sindar/smartourist/app/interfaces/haier/pay";
        VolleyRequest.StringRequestPost(apiPath + "?orderIds=" + order.getTrackId(), new VolleyListener<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws when success is absent, which lands in the catch block and
                    // posts 4004 instead of 4002; the same holds for every success check in this
                    // file.
                    boolean succ = jsonObject.getString("success").equalsIgnoreCase("T");
                    if (!succ) {
                        handler.sendMessage(handler.obtainMessage(4002));
                    } else {
                        Bundle bundle = new Bundle();
                        // The result field must hold the URL; if it is missing, the throw happens
                        // before the activity is started, so the catch path toasts and posts 4004.
                        bundle.putString("url", jsonObject.getString("result"));
                        bundle.putString("orderId", order.getOrderId());
                        bundle.putString("orderNum", order.getOrderNum());
                        bundle.putBoolean("flag", true);
                        HelperActivity.startActivity(context, bundle, WebPayActivity.class);

                        handler.sendMessage(handler.obtainMessage(4001));
                    }

                } catch (Exception e) {
                    // Parse failures toast data_exception, while the network path below toasts
                    // net_exception; both post 4004, so the code alone cannot tell them apart.
                    ToastUtil.showShort(context, R.string.data_exception);
                    String exceptionMsg = "异常：" + context.getClass().getSimpleName() + " --> payOrderCosmo()方法";
                    Functions.ShowExceptionLog(exceptionMsg);
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(4004));
                }
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtil.showShort(context, R.string.net_exception);
                String exceptionMsg = "异常：" + context.getClass().getSimpleName() + " --> payOrderCosmo()方法";
                Functions.ShowExceptionLog(exceptionMsg);
                error.printStackTrace();
                handler.sendMessage(handler.obtainMessage(4004));
            }

            @Override
            public void onCancel() {
                // Cancellation posts 4003 with no toast.
                handler.sendMessage(handler.obtainMessage(4003));
            }
        }, new HashMap<String, String>());
    }

    /**
     * Validates like payOrderCosmo (known order type, non-empty track id) and logs the amount and
     * description, but makes no request: valid input posts 4001 straight away, invalid input posts
     * 4004.
     */
    public static void payOrderWeChat(Activity context, int orderType, OrderModel order, String orderDesc, Handler handler) {
        String orderName = "";
        switch (orderType) {
            case 2001:
                orderName = "旅行预订";
                break;

            case 2002:
                orderName = "营地预订";
                break;

            case 2003:
                orderName = "租赁预订";
                break;
        }
        LogUtil.e("WeChat    " + orderName + "：orderNum = " + order.getTrackId() +
                " ；orderMoney = " + order.getOrderMoney() + " ；orderDesc = " + orderDesc);

        if (TextUtils.isEmpty(orderName) || TextUtils.isEmpty(order.getTrackId())) {
            handler.sendMessage(handler.obtainMessage(4004));
            return;
        }
        handler.sendMessage(handler.obtainMessage(4001));
    }

    /**
     * Same checks and outcome as payOrderWeChat, differing only in the log prefix; no network call
     * is made.
     */
    public static void payOrderAlipay(Activity context, int orderType, OrderModel order, String orderDesc, Handler handler) {
        String orderName = "";
        switch (orderType) {
            case 2001:
                orderName = "旅行预订";
                break;

            case 2002:
                orderName = "营地预订";
                break;

            case 2003:
                orderName = "租赁预订";
                break;
        }
        LogUtil.e("Alipay    " + orderName + "：orderNum = " + order.getTrackId() +
                " ；orderMoney = " + order.getOrderMoney() + " ；orderDesc = " + orderDesc);

        if (TextUtils.isEmpty(orderName) || TextUtils.isEmpty(order.getTrackId())) {
            handler.sendMessage(handler.obtainMessage(4004));
            return;
        }
        handler.sendMessage(handler.obtainMessage(4001));
    }

    /**
     * Passes the payment outcome on to OrderPayActivity.refreshListener; nothing else happens
     * here.
     */
    public static void payOrderResult(Context context, boolean success) {
        OrderPayActivity.refreshListener(context, success);
    }

    /**
     * Asks for confirmation in a dialog and posts a cancel request through submitData only if the
     * user confirms. Type 2003 returns at once, and unknown types return inside the click after
     * the dialog is dismissed; neither case sends any handler message, so callers must not wait
     * for a reply for those types. Choosing 我再想想 closes the dialog with no request and no message.
     */
    public static void cancelOrder(final Activity context, final int orderType, final String orderId, final Handler handler) {
        // 租赁不能取消
        if (orderType == 2003) {
            return;
        }

        UIAlertView.Builder customBuilder = new UIAlertView.Builder(context);
        customBuilder.setTitle("提示").setMessage(com.cosmoplat.rv.R.string.tip_cancel_order).setPositiveButton("确定取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Double-brace map: the anonymous initializer puts id when the map is
                        // built, before the type switch adds cancelPerson.
                        Map<String, String> hashMap = new HashMap<String, String>() {
                            {
                                this.put("id", orderId);
                            }
                        };
                        // The stored user is read at confirm time, not when the dialog opened; its
                        // getName value becomes cancelPerson.
                        UserModel userInfo = HelperShared.getUserInfo();
                        String apiPath = "";
                        switch (orderType) {
                            case 2001:
                                hashMap.put("cancelPerson", userInfo.getName());
                                apiPath = "http://api.travel.example/sindar/smartourist/app/interfaces/travel/cancelTravelBookOrder";
                                break;

                            case 2002:
                                hashMap.put("cancelPerson", userInfo.getName());
                                apiPath = "http://api.travel.example/sindar/smartourist/app/interfaces/camp/cancelOrder";
                                break;

                            case 2003:
                                hashMap.put("cancelPerson", userInfo.getName());
                                apiPath = "http://api.travel.example/sindar/smartourist/app";
                                break;

                            default:
                                return;
                        }
                        // This Handler is created inside the click callback, so it binds to the
                        // looper of the thread delivering the click. It toasts success on 4001 and
                        // then forwards only msg.what to the caller's handler, without any obj.
                        HelperData.submitData(context, apiPath, hashMap, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                if (msg.what == 4001) {
                                    ToastUtil.showShort(context, com.cosmoplat.rv.R.string.tip_cancel_order_success);
                                }
                                handler.sendMessage(handler.obtainMessage(msg.what));
                            }
                        });
                    }
                }).setNegativeButton("我再想想", null).create().show();
    }

    /**
     * Toggles a like. An empty or null recordId means no like exists yet, so savePointPraise gets
     * mainId, the current user's id and type; otherwise cancelPointPraise gets the existing record
     * id and type. In both cases submitData handles the dialog and the result codes.
     */
    public static void actionLike(Activity context, String actionType, String objectId, String recordId, final Handler handler) {
        Map<String, String> hashMap = new HashMap<String, String>();
        String apiPath = "";
        if (TextUtils.isEmpty(recordId)) {
            hashMap.put("mainId", objectId);
            String id = HelperShared.getUserInfo().getId();
            hashMap.put("userId", id);
            hashMap.put("type", actionType);
            apiPath = "http://api.travel.example/sindar/smartourist/app/interfaces/common/savePointPraise";
        } else {
            apiPath = "http://api.travel.example/sindar/smartourist/app/interfaces/common/cancelPointPraise";
            hashMap.put("id", recordId);
            hashMap.put("type", actionType);
        }
        submitData(context, apiPath, hashMap, handler);
    }

    /**
     * Same toggle rule as actionLike, except that the removal call to updateUserCollection sends
     * only id and no type.
     */
    public static void actionFavorite(Activity context, String actionType, String objectId, String recordId, final Handler handler) {
        Map<String, String> hashMap = new HashMap<String, String>();
        String apiPath = "";
        if (TextUtils.isEmpty(recordId)) {
            hashMap.put("mainId", objectId);
            String id = HelperShared.getUserInfo().getId();
            hashMap.put("userId", id);
            hashMap.put("type", actionType);
            apiPath = "http://api.travel.example/sindar/smartourist/app/interfaces/common/saveUserCollection";
        } else {
            apiPath = "http://api.travel.example/sindar/smartourist/app/interfaces/common/updateUserCollection";
            hashMap.put("id", recordId);
        }
        submitData(context, apiPath, hashMap, handler);
    }

    /**
     * Posts comment text on object mainId; commentId carries the current user's id, read from
     * HelperShared when the map is built during this call.
     */
    public static void actionComment(Activity context, final String actionType, final String objectId, final String message, final Handler handler) {
        String apiPath = "http://api.travel.example/sindar/smartourist/app/interfaces/common/saveUserComment";
        submitData(context, apiPath, new HashMap<String, String>() {
            {
                String id = HelperShared.getUserInfo().getId();
                this.put("commentId", id);
                this.put("type", actionType);
                this.put("mainId", objectId);
                this.put("content", message);
            }
        }, handler);
    }

    /**
     * Fetches the banner list and pre-caches each banner image through
     * HelperMethod.loadImageToSave. The SlideModel objects are filled but not kept, so only the
     * image caching outlasts this call. No handler is involved, and failures are only logged.
     */
    public static void queryPreload(final Context context) {
        String apiPath = "http://api.travel.example/sindar/smartourist/app/interfaces/banner/getAppBannerList";
        VolleyRequest.StringRequestPost(apiPath, new VolleyListener<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean succ = jsonObject.getString("success").equalsIgnoreCase("T");
                    // A response whose success field is not "T" is dropped without any log.
                    if (succ) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Items are handled in order; a missing field on one item throws and stops
                        // the loop, but images of the earlier items have already been passed to
                        // loadImageToSave.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject itemObject = jsonArray.getJSONObject(i);
                            SlideModel model = new SlideModel();
                            model.setId(itemObject.getString("id"));
                            model.setImage(HelperMethod.dealImagePath(itemObject.getString("picture")));
                            model.setType(HelperMethod.dealInt(itemObject, "jumpType"));
                            model.setModelId(itemObject.getString("objectId"));
                            model.setUrl(itemObject.getString("url"));

                            HelperMethod.loadImageToSave(context, model.getImage());
                        }
                    }
                } catch (Exception e) {
                    String exceptionMsg = "异常：" + context.getClass().getSimpleName() + " --> queryPreload()方法";
                    Functions.ShowExceptionLog(exceptionMsg);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                String exceptionMsg = "异常：" + context.getClass().getSimpleName() + " --> queryPreload()方法";
                Functions.ShowExceptionLog(exceptionMsg);
                error.printStackTrace();
            }

            @Override
            public void onCancel() {
            }
        }, new HashMap<String, String>());
    }

    // 查询城市信息
    public static void queryCity(final Activity context, final Handler handler) {

        // Cache check: a non-empty lstCity answers 4001 immediately, so the list is fetched once
        // and then reused until queryCityData clears it again.
        if (lstCity.size() > 0) {
            handler.sendMessage(handler.obtainMessage(4001));
            return;
        }
        String apiPath = "http://api.travel.example/sindar/smartourist/app/interfaces/other/getCityList";
        VolleyRequest.StringRequestPost(apiPath, new VolleyListener<String>() {
            @Override
            public void onSuccess(String response) {
                queryCityData(context, response, handler);
            }

            @Override
            public void onError(VolleyError error) {
                String exceptionMsg = "异常：" + context.getClass().getSimpleName() + " --> queryCity()方法";
                Functions.ShowExceptionLog(exceptionMsg);
                error.printStackTrace();
                // Errors leave lstCity as it was, so an empty cache makes the next call retry.
                handler.sendMessage(handler.obtainMessage(4004));
            }

            @Override
            public void onCancel() {
                handler.sendMessage(handler.obtainMessage(4003));
            }
        }, new HashMap<String, String>());
    }

    // 查询营地城市信息(已开通)
    public static void queryCampCity(final Activity context, final Handler handler) {
        String apiPath = "http://api.travel.example/sindar/smartourist/app/interfaces/camp/findCityList";
        VolleyRequest.StringRequestPost(apiPath, new VolleyListener<String>() {
            @Override
            public void onSuccess(String response) {
                queryCampCityData(context, response, handler);
            }

            @Override
            public void onError(VolleyError error) {
                String exceptionMsg = "异常：" + context.getClass().getSimpleName() + " --> queryCampCity()方法";
                Functions.ShowExceptionLog(exceptionMsg);
                error.printStackTrace();
                handler.sendMessage(handler.obtainMessage(4004));
            }

            @Override
            public void onCancel() {
                handler.sendMessage(handler.obtainMessage(4003));
            }
        }, new HashMap<String, String>());
    }

    // 查询租赁城市信息(已开通)
    public static void queryCarCity(final Activity context, final Handler handler) {
        // Builds lstCarCity from this fixed array and posts 4001 before returning; no request is
        // made, so the handler always receives 4001.
        String[] cityArray = new String[]{"青岛", "威海", "淄博", "烟台", "潍坊"};
        lstCarCity.clear();
        for (int i = 0; i < cityArray.length; i++) {
            CityModel model = new CityModel();
            // Ids are the array indexes as text, so 青岛 gets "0" and 潍坊 gets "4".
            model.setId(String.valueOf(i));
            model.setName(cityArray[i]);
            // 前两个城市设置标记
            if (i < 2) {
                model.setFlag(1);
            }
            // Uses the same PinyinUtil.toPinyin(name, true) conversion that queryCityData applies
            // when the server omits pinyin.
            model.setPinyin(PinyinUtil.toPinyin(cityArray[i], true));
            lstCarCity.add(model);
        }
        handler.sendMessage(handler.obtainMessage(4001));
    }

    // 查询热门搜索词
    public static void queryHotSearch(final Activity context, final Handler handler) {
        // No cache here; each successful response clears lstHotSearch and refills it from the item
        // names.
        String apiPath = "http://api.travel.example/sindar/smartourist/app/interfaces/common/getHotSearchWordsList";
        VolleyRequest.StringRequestPost(apiPath, new VolleyListener<String>() {
            @Override
            public void onSuccess(String response) {
                queryHotSearchData(context, response, handler);
            }

            @Override
            public void onError(VolleyError error) {
                String exceptionMsg = "异常：" + context.getClass().getSimpleName() + " --> queryHotSearch()方法";
                Functions.ShowExceptionLog(exceptionMsg);
                error.printStackTrace();
                handler.sendMessage(handler.obtainMessage(4004));
            }

            @Override
            public void onCancel() {
                handler.sendMessage(handler.obtainMessage(4003));
            }
        }, new HashMap<String, String>());
    }

    // 查询图形验证码
    public static void queryImgCode(final Activity context, final Handler handler) {
        // The captcha image arrives as text in the data field, and 4001 carries it as msg.obj.
        String apiPath = "http://api.travel.example/sindar/smartourist/app/interfaces/accountCenter/getCaptchaApp";
        VolleyRequest.StringRequestPost(apiPath, new VolleyListener<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean succ = jsonObject.getString("success").equalsIgnoreCase("T");
                    if (!succ) {
                        handler.sendMessage(handler.obtainMessage(4002));
                    } else {
                        String imageEncode = jsonObject.getString("data");
                        // Drops everything up to and including the first comma, so a data URI such
                        // as data:image/png;base64,AAAA leaves AAAA; a string without a comma
                        // passes through unchanged.
                        if (!TextUtils.isEmpty(imageEncode) && imageEncode.indexOf(",") != -1) {
                            imageEncode = imageEncode.substring(imageEncode.indexOf(",") + 1);
                        }
                        handler.sendMessage(handler.obtainMessage(4001, imageEncode));
                    }
                } catch (Exception e) {
                    String exceptionMsg = "异常：" + context.getClass().getSimpleName() + " --> queryImgCode()方法";
                    Functions.ShowExceptionLog(exceptionMsg);
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(4004));
                }
            }

            @Override
            public void onError(VolleyError error) {
                String exceptionMsg = "异常：" + context.getClass().getSimpleName() + " --> queryImgCode()方法";
                Functions.ShowExceptionLog(exceptionMsg);
                error.printStackTrace();
                handler.sendMessage(handler.obtainMessage(4004));
            }

            @Override
            public void onCancel() {
                handler.sendMessage(handler.obtainMessage(4003));
            }
        }, new HashMap<String, String>());
    }

    // 发送短信验证码
    public static void querySmsCode(final Activity context, final String phone, final String imgCode, final Handler handler) {
        // Sends the phone number as username and the image captcha as captcha. A rejected request
        // toasts the server's message before 4002; if that response lacks a message field,
        // getString throws and the result becomes 4004.
        String apiPath = "http://api.travel.example/sindar/smartourist/app/interfaces/accountCenter/getVerificationCode";
        VolleyRequest.StringRequestPost(apiPath, new VolleyListener<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean succ = jsonObject.getString("success").equalsIgnoreCase("T");
                    if (!succ) {
                        ToastUtil.showShort(context, jsonObject.getString("message"));
                        handler.sendMessage(handler.obtainMessage(4002));
                    } else {
                        handler.sendMessage(handler.obtainMessage(4001));
                    }
                } catch (Exception e) {
                    String exceptionMsg = "异常：" + context.getClass().getSimpleName() + " --> querySmsCode()方法";
                    Functions.ShowExceptionLog(exceptionMsg);
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(4004));
                }
            }

            @Override
            public void onError(VolleyError error) {
                String exceptionMsg = "异常：" + context.getClass().getSimpleName() + " --> querySmsCode()方法";
                Functions.ShowExceptionLog(exceptionMsg);
                error.printStackTrace();
                handler.sendMessage(handler.obtainMessage(4004));
            }

            @Override
            public void onCancel() {
                handler.sendMessage(handler.obtainMessage(4003));
            }
        }, new HashMap<String, String>() {
            {
                this.put("username", phone);
                this.put("captcha", imgCode);
            }
        });
    }

    // 查询分享App内容
    public static void queryShareApp(final Activity context) {
        // There is no handler, so callers cannot learn when SHARE_APP is ready and see the
        // previous value, initially empty, until the response arrives.
        String apiPath = "http://api.travel.example/sindar/smartourist/app/interfaces/common/recommendApp";
        VolleyRequest.StringRequestPost(apiPath, new VolleyListener<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The success flag is not checked; a response without data throws and keeps
                    // the old SHARE_APP.
                    SHARE_APP = jsonObject.getString("data");
                } catch (Exception e) {
                    String exceptionMsg = "异常：" + context.getClass().getSimpleName() + " --> queryShareApp()方法";
                    Functions.ShowExceptionLog(exceptionMsg);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                String exceptionMsg = "异常：" + context.getClass().getSimpleName() + " --> queryShareApp()方法";
                Functions.ShowExceptionLog(exceptionMsg);
                error.printStackTrace();
            }

            @Override
            public void onCancel() {
            }
        }, new HashMap<String, String>());
    }

    // 查询系统时间
    public static void querySystemTime(final Activity context, final Handler handler) {
        // Clearing first means any reader during the request sees 0 rather than a time from an
        // earlier call.
        SYSTEM_TIME = 0;
        String apiPath = "http://api.travel.example/sindar/smartourist/app/interfaces/common/getCurrentTime";
        VolleyRequest.StringRequestPost(apiPath, new VolleyListener<String>() {
            @Override
            public void onSuccess(String response) {
                // The body is expected to be the bare number, not a JSON object; anything
                // RegexUtil.isNum rejects leaves SYSTEM_TIME at 0 and posts 4002.
                if (RegexUtil.isNum(response)) {
                    SYSTEM_TIME = Long.valueOf(response);
                    LogUtil.e("系统时间：" + TimeUtil.Time2String(new Date(SYSTEM_TIME)) + "，" + SYSTEM_TIME);
                    handler.sendMessage(handler.obtainMessage(4001));
                } else {
                    LogUtil.e("系统时间：" + SYSTEM_TIME);
                    handler.sendMessage(handler.obtainMessage(4002));
                }

            }

            @Override
            public void onError(VolleyError error) {
                String exceptionMsg = "异常：" + context.getClass().getSimpleName() + " --> querySystemTime()方法";
                Functions.ShowExceptionLog(exceptionMsg);
                error.printStackTrace();
                handler.sendMessage(handler.obtainMessage(4004));
            }

            @Override
            public void onCancel() {
                handler.sendMessage(handler.obtainMessage(4003));
            }
        }, new HashMap<String, String>());
    }

    // 查询用户信息
    public static void queryUserInfo(final Activity context, final Handler handler) {
        // Without a login the stored session is cleared through HelperShared.setExit and 4002 is
        // posted with no request.
        if (!HelperShared.isLogin()) {
            HelperShared.setExit();
            handler.sendMessage(handler.obtainMessage(4002));
            return;
        }
        String apiPath = "http://api.travel.example/sindar/smartourist/app/interfaces/user/getUser";
        VolleyRequest.StringRequestPost(apiPath, new VolleyListener<String>() {
            @Override
            public void onSuccess(String response) {
                queryUserInfoData(context, response, handler);
            }

            @Override
            public void onError(VolleyError error) {
                String exceptionMsg = "异常：" + context.getClass().getSimpleName() + " --> queryUserInfo()方法";
                Functions.ShowExceptionLog(exceptionMsg);
                error.printStackTrace();
                handler.sendMessage(handler.obtainMessage(4004));
            }

            @Override
            public void onCancel() {
                handler.sendMessage(handler.obtainMessage(4003));
            }
        }, new HashMap<String, String>() {
            {
                // Evaluated when the map is constructed, before the request is queued, so it uses
                // the user id stored at call time.
                String userId = HelperShared.getUserInfo().getId();
                this.put("id", userId);
            }
        });
    }

    // 查询地址信息
    public static void queryAddressData(final Activity context, final Handler handler) {
        // Delegates to the shared AddressData, which reports to the handler itself; the Activity
        // passed on the first call is the one the instance keeps.
        if (mData == null) {
            mData = new AddressData(context);
        }
        mData.initData(handler, false);
    }

    // 查询营地 或 路线状态：getCampPassDetails（营地）、getProductDetails（路线）
    public static void queryProjectStatus(final Activity context, int type, final String id, final Handler handler) {
        String apiPath = "";
        switch (type) {
            case 20002:
                apiPath = "http://api.travel.example/sindar/smartourist/app/interfaces/travel/getProductDetails";
                break;

            case 20003:
                apiPath = "http://api.travel.example/sindar/smartourist/app/interfaces/camp/getCampPassDetails";
                break;

            default:
                return;
        }
        // The loading dialog is dismissed in all three callbacks; any new exit path must dismiss
        // it too or it stays on screen.
        final LoadingDialogView dialogView = LoadingDialogView.LoadingDialog(context, new boolean[]{false});
        VolleyRequest.StringRequestPost(apiPath, new VolleyListener<String>() {
            @Override
            public void onSuccess(String response) {
                // Dismissed before parsing so the dialog closes even when parsing throws.
                dialogView.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean succ = jsonObject.getString("success").equalsIgnoreCase("T");
                    handler.sendMessage(handler.obtainMessage(succ ? 4001 : 4002));
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(4004));
                }
            }

            @Override
            public void onError(VolleyError error) {
                dialogView.dismiss();
                String exceptionMsg = "异常：" + context.getClass().getSimpleName() + " --> queryProjectStatus()方法";
                Functions.ShowExceptionLog(exceptionMsg);
                error.printStackTrace();
                handler.sendMessage(handler.obtainMessage(4004));
            }

            @Override
            public void onCancel() {
                dialogView.dismiss();
                handler.sendMessage(handler.obtainMessage(4003));
            }
        }, new HashMap<String, String>() {
            {
                this.put("id", id);
            }
        });
    }

    // 查询智能项目清单列表
    public static void querySmartStatus(final Activity context, final CarModel model, final Handler handler) {
        // Fetches the device list for the vehicle's id; querySmartStatusData turns it into
        // SmartModel entries carried by 4001.
        String apiPath = "http://api.travel.example/sindar/smartourist/app/interfaces/rvGateway/getRvGatewayEquipmentList";
        VolleyRequest.StringRequestPost(apiPath, new VolleyListener<String>() {
            @Override
            public void onSuccess(String response) {
                querySmartStatusData(context, response, handler);
            }

            @Override
            public void onError(VolleyError error) {
                String exceptionMsg = "异常：" + context.getClass().getSimpleName() + " --> querySmartStatus()方法";
                Functions.ShowExceptionLog(exceptionMsg);
                error.printStackTrace();
                handler.sendMessage(handler.obtainMessage(4004));
            }

            @Override
            public void onCancel() {
                handler.sendMessage(handler.obtainMessage(4003));
            }
        }, new HashMap<String, String>() {
            {
                // model.getId() is read when the map is built, during this call.
                this.put("id", model.getId());
            }
        });
    }

    // 智能设备操作
    public static void actionSmartDevice(final Activity context, final CarModel model, final SmartModel smart, final Handler handler) {
        // Sends one control command for a device of the given vehicle. For type "1" with flag "1"
        // the numeric value is sent. Every other device gets the opposite of its current state: a
        // checked device sends "2" and an unchecked one sends "1", matching the log text 2：关 (off)
        // and 1：开 (on). For example, a device with type "2", flag "3" and checked true posts value
        // "2".
        StringBuffer sb = new StringBuffer();
        sb.append("发送命令 = " + smart.getTypeFlag() + " --> ");
        if (smart.getType().equals("1") && smart.getFlag().equals("1")) {
            sb.append(smart.getValue());
        } else {
            sb.append(smart.isChecked() ? "2：关" : "1：开");
        }
        LogUtil.e(sb.toString());
        String apiPath = "http://api.travel.example/sindar/smartourist/app/interfaces/rvGateway/deviceControl";
        VolleyRequest.StringRequestPost(apiPath, new VolleyListener<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean succ = jsonObject.getString("success").equalsIgnoreCase("T");
                    // On success the model's flagOrder text, if any, is toasted before 4001; this
                    // method does not change smart's checked flag.
                    if (succ) {
                        String flagOrder = smart.getFlagOrder();
                        if (!TextUtils.isEmpty(flagOrder)) {
                            ToastUtil.showShort(context, flagOrder);
                        }
                    }
                    handler.sendMessage(handler.obtainMessage(succ ? 4001 : 4002));
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(4004));
                }
            }

            @Override
            public void onError(VolleyError error) {
                String exceptionMsg = "异常：" + context.getClass().getSimpleName() + " --> actionSmartDevice()方法";
                Functions.ShowExceptionLog(exceptionMsg);
                error.printStackTrace();
                handler.sendMessage(handler.obtainMessage(4004));
            }

            @Override
            public void onCancel() {
                handler.sendMessage(handler.obtainMessage(4003));
            }
        }, new HashMap<String, String>() {
            {
                this.put("id", model.getId());
                this.put("type", smart.getType());
                this.put("flag", smart.getFlag());
                // Same rule as the log line above; keep the two in step when changing the command
                // encoding.
                this.put("value", smart.getType().equals("1") && smart.getFlag().equals("1") ? String.valueOf(smart.getValue()) : (smart.isChecked() ? "2" : "1"));
            }
        });
    }

    /**
     * Common path for write actions: it shows a loading dialog, posts params to apiPath and lets
     * submitDataResult turn the body into a code for the caller's handler.
     */
    private static void submitData(final Activity context, String apiPath, Map<String, String> params, final Handler handler) {
        // 占位地址不提交，直接返回成功
        if (apiPath.equals("http://api.travel.example/sindar/smartourist/app")) {
            handler.sendMessage(handler.obtainMessage(4001));
            return;
        }
        // Created only after the early-return check, so that path leaves no dialog open; every
        // callback below dismisses it before reporting.
        final LoadingDialogView dialogView = LoadingDialogView.LoadingDialog(context, new boolean[]{false});
        VolleyRequest.StringRequestPost(apiPath, new VolleyListener<String>() {
            @Override
            public void onSuccess(String response) {
                // The dialog is gone before any result toast or handler message.
                dialogView.dismiss();
                HelperData.submitDataResult(context, response, handler);
            }

            @Override
            public void onError(VolleyError error) {
                dialogView.dismiss();
                // Network errors are toasted here, so callers receive 4004 with the user already
                // informed.
                ToastUtil.showShort(context, R.string.net_exception);
                String exceptionMsg = "异常：" + context.getClass().getSimpleName() + " --> submitData()方法";
                Functions.ShowExceptionLog(exceptionMsg);
                error.printStackTrace();
                handler.sendMessage(handler.obtainMessage(4004));
            }

            @Override
            public void onCancel() {
                dialogView.dismiss();
                handler.sendMessage(handler.obtainMessage(4003));
            }
        }, params);
    }

    /**
     * Maps a write response to a code: a success field of "T" in any letter case gives 4001, and
     * anything else toasts the server's message and gives 4002. Unparsable JSON, a missing success
     * field, or a failure response without message falls into the catch block, which toasts
     * data_exception and gives 4004.
     */
    private static void submitDataResult(Activity context, String result, Handler handler) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            boolean succ = jsonObject.getString("success").equalsIgnoreCase("T");
            if (!succ) {
                ToastUtil.showShort(context, jsonObject.getString("message"));
                handler.sendMessage(handler.obtainMessage(4002));
            } else {
                handler.sendMessage(handler.obtainMessage(4001));
            }
        } catch (Exception e) {
            ToastUtil.showShort(context, R.string.data_exception);
            String exceptionMsg = "异常：" + context.getClass().getSimpleName() + " --> submitDataResult()方法";
            Functions.ShowExceptionLog(exceptionMsg);
            e.printStackTrace();
            handler.sendMessage(handler.obtainMessage(4004));
        }
    }

    /**
     * Parses id, name and optional pinyin for each city into lstCity. The list is cleared before
     * parsing, so a 4002 leaves it empty and a 4004 leaves only the entries added before the
     * failing item.
     */
    private static void queryCityData(Activity context, String result, Handler handler) {
        try {
            lstCity.clear();
            JSONObject jsonObject = new JSONObject(result);
            boolean succ = jsonObject.getString("success").equalsIgnoreCase("T");
            if (!succ) {
                handler.sendMessage(handler.obtainMessage(4002));
            } else {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemObject = jsonArray.getJSONObject(i);
                    // An absent or empty pinyin is computed from the name, so each stored city
                    // carries either the server's pinyin or a computed one.
                    String pinyin = itemObject.has("pinyin") ? itemObject.getString("pinyin") : "";

                    CityModel model = new CityModel();
                    model.setId(itemObject.getString("id"));
                    model.setName(itemObject.getString("name"));
                    if (TextUtils.isEmpty(pinyin)) {
                        pinyin = PinyinUtil.toPinyin(model.getName(), true);
                    }
                    model.setPinyin(pinyin);
                    lstCity.add(model);
                }
                // Sent only after every item parsed; an empty data array still gives 4001 with an
                // empty lstCity, which makes the next queryCity call fetch again.
                handler.sendMessage(handler.obtainMessage(4001));
            }
        } catch (Exception e) {
            String exceptionMsg = "异常：" + context.getClass().getSimpleName() + " --> queryCityData()方法";
            Functions.ShowExceptionLog(exceptionMsg);
            e.printStackTrace();
            handler.sendMessage(handler.obtainMessage(4004));
        }
    }

    /**
     * Same parsing as queryCityData, but the display name comes from the city field and the list
     * starts with the 全部 entry.
     */
    private static void queryCampCityData(Activity context, String result, Handler handler) {
        try {
            lstCampCity.clear();

            // Added before the success check, so a failed or unparsable response still leaves
            // lstCampCity holding this one entry.
            CityModel modelAll = new CityModel();
            modelAll.setName("全部");
            lstCampCity.add(modelAll);

            JSONObject jsonObject = new JSONObject(result);
            boolean succ = jsonObject.getString("success").equalsIgnoreCase("T");
            if (!succ) {
                handler.sendMessage(handler.obtainMessage(4002));
            } else {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemObject = jsonArray.getJSONObject(i);
                    String pinyin = itemObject.has("pinyin") ? itemObject.getString("pinyin") : "";

                    CityModel model2 = new CityModel();
                    model2.setId(itemObject.getString("id"));
                    model2.setName(itemObject.getString("city"));
                    if (TextUtils.isEmpty(pinyin)) {
                        pinyin = PinyinUtil.toPinyin(model2.getName(), true);
                    }
                    model2.setPinyin(pinyin);
                    lstCampCity.add(model2);
                }
                handler.sendMessage(handler.obtainMessage(4001));
            }
        } catch (Exception e) {
            String exceptionMsg = "异常：" + context.getClass().getSimpleName() + " --> queryCampCityData()方法";
            Functions.ShowExceptionLog(exceptionMsg);
            e.printStackTrace();
            handler.sendMessage(handler.obtainMessage(4004));
        }
    }

    /**
     * Keeps only each item's name; an item lacking name throws and ends with 4004, keeping the
     * names added so far.
     */
    private static void queryHotSearchData(Activity context, String result, Handler handler) {
        try {
            lstHotSearch.clear();
            JSONObject jsonObject = new JSONObject(result);
            boolean succ = jsonObject.getString("success").equalsIgnoreCase("T");
            if (!succ) {
                handler.sendMessage(handler.obtainMessage(4002));
            } else {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemObject = jsonArray.getJSONObject(i);
                    lstHotSearch.add(itemObject.getString("name"));
                }
                handler.sendMessage(handler.obtainMessage(4001));
            }
        } catch (Exception e) {
            String exceptionMsg = "异常：" + context.getClass().getSimpleName() + " --> queryHotSearchData()方法";
            Functions.ShowExceptionLog(exceptionMsg);
            e.printStackTrace();
            handler.sendMessage(handler.obtainMessage(4004));
        }
    }

    /**
     * Builds a UserModel from the data object, passes it with the login name and password to
     * HelperMethod.refreshUserShare, then posts 4001 with the model. Each field read with
     * getString must be present; otherwise the catch path posts 4004 before refreshUserShare runs,
     * so nothing is stored.
     */
    private static void queryUserInfoData(Activity context, String result, Handler handler) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            boolean succ = jsonObject.getString("success").equalsIgnoreCase("T");
            if (!succ) {
                // A rejected response clears the stored login before 4002, the same as
                // queryUserInfo does when no login exists.
                HelperShared.setExit();
                handler.sendMessage(handler.obtainMessage(4002));
                return;
            }
            JSONObject itemObject = jsonObject.getJSONObject("data");
            UserModel model = new UserModel();
            model.setId(itemObject.getString("id"));
            model.setAccountId(itemObject.getString("accountId"));
            model.setImage(HelperMethod.dealImagePath(itemObject.getString("headPic")));
            model.setNickName(itemObject.getString("nickname"));
            model.setRegTime(HelperMethod.removeNull(itemObject, "registerTime"));
            model.setName(itemObject.getString("realName"));
            model.setSex(itemObject.getString("sex"));
            model.setIdCard(itemObject.getString("idNumber"));
            model.setPhone(itemObject.getString("phone"));
            model.setEmail(itemObject.getString("email"));
            // Province, city and district each become a TypeModel of (id, "", name); the middle
            // argument is always the empty string here.
            model.setProvince(new TypeModel(itemObject.getString("provinceId"), "", itemObject.getString("province")));
            model.setCity(new TypeModel(itemObject.getString("cityId"), "", itemObject.getString("city")));
            model.setDistrict(new TypeModel(itemObject.getString("districtId"), "", itemObject.getString("district")));
            model.setAddress(itemObject.getString("address"));
            model.setSignature(itemObject.getString("individualitySignature"));
            model.setCredits(HelperMethod.dealInt(itemObject, "integral"));
            // These flags are true only for the exact text "1"; createJsonTestUserInfo writes "2"
            // for false.
            model.setDesigner(itemObject.getString("isDesigner").equals("1"));
            model.setRealName(itemObject.getString("isRealName").equals("1"));

            // 用户信息
            String loginName = itemObject.getString("username");
            String loginPass = itemObject.getString("password");
            // Runs before 4001 is posted, so anything it stores is in place when the handler runs.
            HelperMethod.refreshUserShare(model, loginName, loginPass, false);
            handler.sendMessage(handler.obtainMessage(4001, model));
        } catch (Exception e) {
            String exceptionMsg = "异常：" + context.getClass().getSimpleName() + " --> queryUserInfoData()方法";
            Functions.ShowExceptionLog(exceptionMsg);
            e.printStackTrace();
            handler.sendMessage(handler.obtainMessage(4004));
        }
    }

    /**
     * Expands the device list into one SmartModel per controllable item; type names other than 空调
     * (air conditioner), 灯光 (lights) and 模式 (mode) add nothing.
     */
    private static void querySmartStatusData(Activity context, String result, Handler handler) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            boolean succ = jsonObject.getString("success").equalsIgnoreCase("T");
            if (!succ) {
                handler.sendMessage(handler.obtainMessage(4002));
                return;
            }
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            List<SmartModel> lstData = new ArrayList<SmartModel>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemObject = jsonArray.getJSONObject(i);
                String code = itemObject.getString("code");
                String typeName = itemObject.getString("typeName");
                String status = itemObject.getString("status");

                // One entry per air-conditioner record: type "1", checked when status is "1",
                // value from num; no flag is set here.
                if (typeName.equals("空调")) {
                    SmartModel model = new SmartModel();
                    model.setCode(code);
                    model.setType("1");
                    model.setChecked(status.equals("1"));
                    model.setValue(HelperMethod.dealInt(itemObject, "num"));
                    lstData.add(model);
                }

                if (typeName.equals("灯光")) {
                    // Each character of status is one switch: status "121" adds three entries with
                    // flags "1", "2", "3" and checked true, false, true. An empty status adds
                    // nothing.
                    for (int j = 0; j < status.length(); j++) {
                        SmartModel model = new SmartModel();
                        model.setCode(code);
                        model.setType("2");
                        model.setFlag(String.valueOf(j + 1));
                        model.setChecked(String.valueOf(status.charAt(j)).equals("1"));
                        lstData.add(model);
                    }
                }

                // Same per-character expansion as the lights, but with type "3".
                if (typeName.equals("模式")) {
                    for (int j = 0; j < status.length(); j++) {
                        SmartModel model = new SmartModel();
                        model.setCode(code);
                        model.setType("3");
                        model.setFlag(String.valueOf(j + 1));
                        model.setChecked(String.valueOf(status.charAt(j)).equals("1"));
                        lstData.add(model);
                    }
                }
            }
            // A plain new Message reaches the handler with what 4001 and the list as obj; the list
            // is new on every call.
            Message message = new Message();
            message.what = 4001;
            message.obj = lstData;
            handler.sendMessage(message);
        } catch (Exception e) {
            String exceptionMsg = "异常：" + context.getClass().getSimpleName() + " --> querySmartStatusData()方法";
            Functions.ShowExceptionLog(exceptionMsg);
            e.printStackTrace();
            handler.sendMessage(handler.obtainMessage(4004));
        }
    }

    /**
     * Builds a city response locally from AddressData. It waits for queryAddressData, flattens
     * every province's cities, sorts them by pinyin and feeds the JSON to queryCityData (type 1)
     * or queryCampCityData (type 2). Other types send no message.
     */
    private static void createJsonTestCity(final Activity context, final Handler handler, final int type) {
        queryAddressData(context, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 4001) {
                    try {
                        // 转换数据
                        List<TypeModel> lstData = new ArrayList<TypeModel>();
                        for (int i = 0; i < mData.getMapProvince().size(); i++) {
                            // mapCity is keyed by province id; a province with no entry yields
                            // null, and the size call then throws into the 4004 path.
                            List<AddressData.ItemModel> lstDataFor = mData.getMapCity().get(mData.getMapProvince().get(i).getId());
                            for (int j = 0; j < lstDataFor.size(); j++) {
                                TypeModel model = lstDataFor.get(j);
                                // The pinyin is stored in each model's code field to drive the
                                // sort below; these are the same objects held inside mData, so
                                // they keep the new code.
                                model.setCode(PinyinUtil.toPinyin(model.getName(), true));
                                lstData.add(model);
                            }
                        }
                        // 排序
                        Collections.sort(lstData, new Comparator<TypeModel>() {
                            @Override
                            public int compare(final TypeModel o1, final TypeModel o2) {
                                // Plain String comparison of pinyin, so the order follows
                                // character codes, not locale collation.
                                return o1.getCode().compareTo(o2.getCode());
                            }
                        });

                        // 获取数据
                        JSONArray itemArray = new JSONArray();
                        for (int i = 0; i < lstData.size(); i++) {
                            TypeModel model = lstData.get(i);
                            JSONObject itemObject = new JSONObject();
                            itemObject.put("id", model.getId());
                            itemObject.put("name", model.getName());
                            // Both name and city carry the name, since queryCityData reads name
                            // and queryCampCityData reads city.
                            itemObject.put("city", model.getName());
                            itemObject.put("pinyin", PinyinUtil.toPinyin(model.getName(), true));
                            itemArray.put(itemObject);
                        }

                        JSONObject resultObject = new JSONObject();
                        resultObject.put("success", "T");
                        resultObject.put("message", "");
                        resultObject.put("data", itemArray);
                        switch (type) {
                            case 1:
                                HelperData.queryCityData(context, resultObject.toString(), handler);
                                break;
                            case 2:
                                HelperData.queryCampCityData(context, resultObject.toString(), handler);
                                break;
                        }
                    } catch (Exception e) {
                        String exceptionMsg = "异常：" + context.getClass().getSimpleName() + " --> createJsonTestCity()方法";
                        Functions.ShowExceptionLog(exceptionMsg);
                        e.printStackTrace();
                        handler.sendMessage(handler.obtainMessage(4004));
                    }
                } else {
                    // Non-success codes from AddressData are forwarded unchanged, without obj.
                    handler.sendMessage(handler.obtainMessage(msg.what));
                }
            }
        });
    }

    /**
     * Wraps seven fixed search words as a success response with index ids and runs it through
     * queryHotSearchData, so lstHotSearch is refilled and the handler gets 4001 just as after a
     * fetch.
     */
    private static void createJsonTestHotSearch(final Activity context, final Handler handler) {
        try {
            List<String> lstData = new ArrayList<String>();
            lstData.add("大理");
            lstData.add("丽江");
            lstData.add("云南");
            lstData.add("西安三日游");
            lstData.add("新西兰");
            lstData.add("澳洲五日游");
            lstData.add("陕甘南");

            // 获取数据
            JSONArray itemArray = new JSONArray();
            for (int i = 0; i < lstData.size(); i++) {
                JSONObject itemObject = new JSONObject();
                itemObject.put("id", i);
                itemObject.put("name", lstData.get(i));
                itemArray.put(itemObject);
            }

            JSONObject resultObject = new JSONObject();
            resultObject.put("success", "T");
            resultObject.put("message", "");
            resultObject.put("data", itemArray);
            HelperData.queryHotSearchData(context, resultObject.toString(), handler);
        } catch (Exception e) {
            String exceptionMsg = "异常：" + context.getClass().getSimpleName() + " --> createJsonTestHotSearch()方法";
            Functions.ShowExceptionLog(exceptionMsg);
            e.printStackTrace();
            handler.sendMessage(handler.obtainMessage(4004));
        }
    }

    /**
     * Serializes the stored user back into the getUser response shape and parses it again with
     * queryUserInfoData, which stores the user and posts 4001 with a new model.
     */
    private static void createJsonTestUserInfo(final Activity context, final Handler handler) {
        try {
            UserModel model = HelperShared.getUserInfo();
            // 获取数据
            JSONObject itemObject = new JSONObject();
            itemObject.put("id", model.getId());
            itemObject.put("accountId", model.getAccountId());
            itemObject.put("headPic", HelperMethod.replaceResourcePath(model.getImage()));
            itemObject.put("nickname", model.getNickName());
            itemObject.put("registerTime", model.getRegTime());
            itemObject.put("realName", model.getName());
            itemObject.put("sex", model.getSex());
            itemObject.put("idNumber", model.getIdCard());
            itemObject.put("phone", model.getPhone());
            itemObject.put("email", model.getEmail());
            itemObject.put("provinceId", model.getProvince().getId());
            itemObject.put("province", model.getProvince().getName());
            itemObject.put("cityId", model.getCity().getId());
            itemObject.put("city", model.getCity().getName());
            itemObject.put("districtId", model.getDistrict().getId());
            itemObject.put("district", model.getDistrict().getName());
            itemObject.put("address", model.getAddress());
            itemObject.put("individualitySignature", model.getSignature());
            itemObject.put("integral", model.getCredits());
            itemObject.put("isDesigner", model.isDesigner() ? "1" : "2");
            itemObject.put("isRealName", model.isRealName() ? "1" : "2");
            // The phone number is sent as the login name that queryUserInfoData passes to
            // refreshUserShare.
            itemObject.put("username", model.getPhone());
            itemObject.put("password", "123456");

            JSONObject resultObject = new JSONObject();
            resultObject.put("success", "T");
            resultObject.put("message", "");
            resultObject.put("data", itemObject);
            queryUserInfoData(context, resultObject.toString(), handler);
        } catch (Exception e) {
            String exceptionMsg = "异常：" + context.getClass().getSimpleName() + " --> createJsonTestUserInfo()方法";
            Functions.ShowExceptionLog(exceptionMsg);
            e.printStackTrace();
            handler.sendMessage(handler.obtainMessage(4004));
        }
    }

    /**
     * Builds random device states in the device-list shape and passes them to
     * querySmartStatusData. Air-conditioner status is 1 or 2, and lights and mode each get a
     * three-character string of 1s and 2s, such as "212".
     */
    private static void createJsonTestSmartStatus(final Activity context, final Handler handler) {
        try {
            Random random = new Random();
            // 获取数据
            JSONArray itemArray = new JSONArray();

            JSONObject kongObject = new JSONObject();
            kongObject.put("typeName", "空调");
            kongObject.put("status", random.nextInt(2) + 1);
            // nextInt(10) yields 0 to 9, so num lands between 20 and 29.
            kongObject.put("num", random.nextInt(10) + 20);
            itemArray.put(kongObject);

            StringBuffer lightBuffer = new StringBuffer();
            for (int i = 0; i < 3; i++) {
                lightBuffer.append(random.nextInt(2) + 1);
            }
            JSONObject lightObject = new JSONObject();
            lightObject.put("typeName", "灯光");
            lightObject.put("status", lightBuffer.toString());
            itemArray.put(lightObject);

            StringBuffer modelBuffer = new StringBuffer();
            for (int i = 0; i < 3; i++) {
                modelBuffer.append(random.nextInt(2) + 1);
            }
            JSONObject modelObject = new JSONObject();
            modelObject.put("typeName", "模式");
            modelObject.put("status", modelBuffer.toString());
            itemArray.put(modelObject);

            JSONObject resultObject = new JSONObject();
            resultObject.put("success", "T");
            resultObject.put("message", "");
            resultObject.put("data", itemArray);
            querySmartStatusData(context, resultObject.toString(), handler);
        } catch (Exception e) {
            String exceptionMsg = "异常：" + context.getClass().getSimpleName() + " --> createJsonTestSmartStatus()方法";
            Functions.ShowExceptionLog(exceptionMsg);
            e.printStackTrace();
            handler.sendMessage(handler.obtainMessage(4004));
        }
    }

}
