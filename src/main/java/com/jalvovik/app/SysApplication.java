/*
 * Sets up app-wide services at startup and routes push payloads to whichever screens are open.
 * onCreate initialises preferences, device info, networking, updates, maps, pinyin, push, SMS,
 * analytics and crash handling, then connects both push entry points to mHandler. mHandler parses
 * each payload as JSON, reads "flag" and hands off to the pay-result, message or alarm method.
 * Each of those walks the activity list filled by addActivity and matches a live activity's class
 * name against the component resolved for a target Activity class, then calls that class's static
 * refresh or close hook. Only activities passed to addActivity can be reached, and getInstance
 * returns null until onCreate has run.
 */
package com.jalvovik.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.leon.channel.helper.ChannelReaderUtil;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.helpers.HelperShared;
import com.jalvovik.extend.models.order.OrderModel;
import com.jalvovik.extend.models.personal.MessageModel;
import com.jalvovik.haiertravel.MainActivity;
import com.jalvovik.haiertravel.camp.CampMapActivity;
import com.jalvovik.haiertravel.personal.message.MessageActivity;
import com.jalvovik.haiertravel.personal.order.OrderBookActivity;
import com.jalvovik.haiertravel.personal.order.OrderPayActivity;
import com.jalvovik.haiertravel.personal.order.detail.OrderCampBookDetailActivity;
import com.jalvovik.haiertravel.personal.order.detail.OrderLineBookDetailActivity;
import com.jalvovik.haiertravel.single.web.WebPayActivity;
import com.tendcloud.tenddata.TCAgent;
import com.tools.Functions;
import com.tools.classes.CrashHandler;
import com.tools.maps.AMapUtil;
import com.tools.utils.JPushUtil.JPushBroadcastReceiver;
import com.tools.utils.JPushUtil.JPushSetUtil;
import com.tools.utils.JPushUtil.OnJPushListener;
import com.tools.utils.JPushUtil.JPushToolUtil;
import com.tools.utils.JSmsUtil.JSmsUtil;
import com.tools.utils.LogUtil;
import com.tools.utils.PinyinUtil;
import com.tools.utils.RegexUtil;
import com.tools.utils.SharedPreferenceUtil;
import com.tools.utils.VolleyUtil.VolleyInit;
import com.tools.xupdate.XUpdateManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SysApplication extends MultiDexApplication {
    /**
     * Filled only through addActivity and never pruned here, so finished activities stay in it;
     * every loop below skips them with isFinishing.
     */
    private List<Activity> mList = new ArrayList<Activity>();
    /**
     * Assigned in onCreate; the receive methods reach the activity list through it.
     */
    private static SysApplication instance;

    // 获取唯一的SysApplication实例
    public static synchronized SysApplication getInstance() {
        // Returns null if called before onCreate has assigned the instance.
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        SharedPreferenceUtil.init("SmartTourist_Android");
        HelperShared.setVersionName(this);//版本名
        HelperShared.setUUID(this);//设备UUID
        VolleyInit.init(this);
        XUpdateManager.init(this);
        AMapUtil.init(this);
        PinyinUtil.init(this);

        //渠道
        String channel = ChannelReaderUtil.getChannel(this);
        // A null or empty channel falls back to "cosmoplat"; the same value is then passed to
        // JPush and to TalkingData, so both report under one channel.
        if (TextUtils.isEmpty(channel)) {
            channel = "cosmoplat";
        }
        LogUtil.e("渠道Channel = " + channel);

        JPushSetUtil.Init(this);
        JPushInterface.setChannel(this, channel);//极光推送
        JSmsUtil.Init(this);

        // Registers mHandler, which is already non-null here because field initialisers run when
        // the Application is constructed, before onCreate.
        JPushBroadcastReceiver.getInstance().registerBroadcastReceiver(this, mHandler);
        // A tapped notification's text reaches the same handler (JPushReceiver.processNoticeMessage).
        JPushSetUtil.getInstance().setOnRefreshListener(new OnJPushListener() {
            @Override
            public void onRefresh(Context context, Object object) {
                // Only obj matters; handleMessage never reads the what value of 1.
                mHandler.sendMessage(mHandler.obtainMessage(1, object));
            }
        });

        // 开启调试日志
        TCAgent.LOG_ON = true;

        TCAgent.init(this, "YOUR_TALKINGDATA_APP_ID", channel);

        // 捕获并上报未处理的异常
        TCAgent.setReportUncaughtExceptions(true);

        CrashHandler.getInstance().init(this);//异常处理
    }

    //添加Activity到容器中
    public void addActivity(Activity activity) {
        mList.add(activity);
    }

    /**
     * 获取存储的Activity列表
     */
    public List<Activity> getActivityList() {
        // Returns the live list, not a copy, so callers iterate and modify the same list that
        // addActivity fills.
        return mList;
    }

    public void exit() {
        // System.exit in finally runs even if a finish call throws, so the process always ends and
        // the finish loop is best effort.
        try {
            for (Activity activity : mList) {
                if (activity.isFinishing()) continue;
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.exit(0);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    /**
     * 取消未完成的网络请求
     */
    public void cancelPendingRequests() {
        VolleyInit.getInstance().cancelPendingRequests();
    }

    /**
     * Built with the no-argument constructor on the thread that creates the Application, so
     * messages are handled on that thread's Looper, the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // A null obj becomes the text "null", which fails the JSON parse below and ends in
                // the catch block.
                String data = String.valueOf(msg.obj);

                JSONObject jsonObject;

                // This is a plain substring test. Custom messages wrap their JSON as a string
                // inside msg_content, so they are parsed twice, e.g.
                // {"msg_content":"{\"flag\":\"2\",...}"}. Any other payload is parsed once.
                if (data.indexOf("msg_content") != -1) {//自定义消息
                    JSONObject temp = new JSONObject(data);
                    JSONObject msg_content = new JSONObject(temp.getString("msg_content"));
                    jsonObject = msg_content;
                } else {//通知消息
                    jsonObject = new JSONObject(data);
                }

                // A missing flag throws into the catch block. Flags other than "1", "2" and "3"
                // are dropped silently.
                String type = jsonObject.getString("flag");
                if (type.equals("1")) {//1.支付结果
                    receivePayResult(jsonObject);
                } else if (type.equals("2")) {//2.消息
                    receiveMessage(jsonObject);
                } else if (type.equals("3")) {//3.报警
                    receiveAlarmResult(jsonObject);
                }

            } catch (Exception e) {
                // Also catches JSON errors thrown by the three receive methods, so one bad payload
                // never reaches the Looper.
                Functions.ShowExceptionLog("异常：" + getApplicationContext().getClass().getSimpleName() + " --> mHandler");
                e.printStackTrace();
            }
        }
    };

    /**
     * Payloads need userId, id and orderNum, or getString throws. They are ignored when nobody is
     * logged in or the user differs, and only orderNum is forwarded.
     */
    private void receivePayResult(JSONObject jsonObject) throws Exception {
        String userId = jsonObject.getString("userId");
        if (!HelperShared.isLogin() || !HelperShared.getUserInfo().getId().equals(userId))//用户Id
            return;

        // 支付结果
        final OrderModel result = new OrderModel();
        result.setOrderId(jsonObject.getString("id"));//id
        result.setOrderNum(jsonObject.getString("orderNum"));//订单编号
        result.setBookUserId(userId);//userId

        // Each live activity is checked against WebPayActivity and then OrderPayActivity.
        // resolveActivity returns null when a class has no manifest entry, so no match is possible
        // then. continue lets every matching instance be refreshed.
        for (Activity activity : SysApplication.getInstance().getActivityList()) {
            if (activity.isFinishing()) continue;

            //WebPayActivity
            Intent intent1 = new Intent(getApplicationContext(), WebPayActivity.class);
            // 获取此类型Activity合法的ComponentName(也有可能为null)
            ComponentName resolveActivity1 = intent1.resolveActivity(getApplicationContext().getPackageManager());
            // 获取此Activity的ComponentName
            ComponentName currentActivity1 = activity.getComponentName();
            //判断目标Activity是否正在运行
            if (resolveActivity1 != null && currentActivity1.getClassName().equals(resolveActivity1.getClassName())) {
                WebPayActivity.refreshListener(getApplicationContext(), result.getOrderNum());
                LogUtil.e("刷新 " + resolveActivity1.getClassName());
                continue;
            }

            //OrderPayActivity
            Intent intent2 = new Intent(getApplicationContext(), OrderPayActivity.class);
            // 获取此类型Activity合法的ComponentName(也有可能为null)
            ComponentName resolveActivity2 = intent2.resolveActivity(getApplicationContext().getPackageManager());
            // 获取此Activity的ComponentName
            ComponentName currentActivity2 = activity.getComponentName();
            //判断目标Activity是否正在运行
            if (resolveActivity2 != null && currentActivity2.getClassName().equals(resolveActivity2.getClassName())) {
                OrderPayActivity.refreshListener(getApplicationContext(), result.getOrderNum());
                LogUtil.e("刷新 " + resolveActivity2.getClassName());
                continue;
            }
        }
    }

    private void receiveMessage(JSONObject jsonObject) throws Exception {
        // Same login and user check as the pay result; the id and content fields must also be
        // present.
        String userId = jsonObject.getString("userId");
        if (!HelperShared.isLogin() || !HelperShared.getUserInfo().getId().equals(userId))//用户Id
            return;

        // 消息
        final MessageModel msg = new MessageModel();
        msg.setId(jsonObject.getString("id"));//id
        msg.setContent(jsonObject.getString("content"));//消息内容
        msg.setUserId(userId);//用户

        //订单已取消处理
        if (RegexUtil.isRegexMatcher(msg.getContent(), "^订单【\\w+】已取消!$")) {
            String orderNum = msg.getContent().replace("订单【", "").replace("】已取消!", "");
            receiveOrderResult(orderNum);
        }

        //判断目标Activity是否正在运行
        boolean isRun = false;
        // Stops at the first live MessageActivity, so at most one refresh call is made.
        for (Activity activity : SysApplication.getInstance().getActivityList()) {
            if (activity.isFinishing()) continue;

            //MessageActivity
            Intent intent = new Intent(getApplicationContext(), MessageActivity.class);
            // 获取此类型Activity合法的ComponentName(也有可能为null)
            ComponentName resolveActivity = intent.resolveActivity(getApplicationContext().getPackageManager());
            // 获取此Activity的ComponentName
            ComponentName currentActivity = activity.getComponentName();
            //判断目标Activity正在运行中
            if (resolveActivity != null && currentActivity.getClassName().equals(resolveActivity.getClassName())) {
                MessageActivity.refreshListener(getApplicationContext());
                isRun = true;
                break;
            }
        }

        // With no message screen open, the main window is refreshed and any shown notification is
        // replaced by one that opens MessageActivity with the message text.
        if (isRun == false) {
            MainActivity.refreshMessageListener(getApplicationContext());//刷新主窗口
            JPushToolUtil.clearNotification();//清除通知栏
            JPushToolUtil.sendNotification(HelperMethod.getIcon(1), "您收到一条新消息", msg.getContent(), MessageActivity.class);
        }
    }

    private void receiveOrderResult(String orderNum) {
        // 订单
        final OrderModel msg = new OrderModel();
        msg.setOrderNum(orderNum);//订单编号

        //刷新主窗口
        MainActivity.refreshOrderListener(getApplicationContext());

        // For each live activity, the first matching class wins. Pay screens are closed, the order
        // list is refreshed, and both detail screens are refreshed with the cancelled order
        // number.
        for (Activity activity : SysApplication.getInstance().getActivityList()) {
            if (activity.isFinishing()) continue;

            //WebPayActivity
            Intent intent1 = new Intent(getApplicationContext(), WebPayActivity.class);
            // 获取此类型Activity合法的ComponentName(也有可能为null)
            ComponentName resolveActivity1 = intent1.resolveActivity(getApplicationContext().getPackageManager());
            // 获取此Activity的ComponentName
            ComponentName currentActivity1 = activity.getComponentName();
            //判断目标Activity是否正在运行
            if (resolveActivity1 != null && currentActivity1.getClassName().equals(resolveActivity1.getClassName())) {
                WebPayActivity.closeListener(getApplicationContext());
                LogUtil.e("关闭 " + resolveActivity1.getClassName());
                continue;
            }

            //OrderPayActivity
            Intent intent2 = new Intent(getApplicationContext(), OrderPayActivity.class);
            // 获取此类型Activity合法的ComponentName(也有可能为null)
            ComponentName resolveActivity2 = intent2.resolveActivity(getApplicationContext().getPackageManager());
            // 获取此Activity的ComponentName
            ComponentName currentActivity2 = activity.getComponentName();
            //关闭界面
            if (resolveActivity2 != null && currentActivity2.getClassName().equals(resolveActivity2.getClassName())) {
                OrderPayActivity.closeListener(getApplicationContext());
                LogUtil.e("关闭 " + resolveActivity2.getClassName());
                continue;
            }

            //OrderBookActivity
            Intent intent3 = new Intent(getApplicationContext(), OrderBookActivity.class);
            // 获取此类型Activity合法的ComponentName(也有可能为null)
            ComponentName resolveActivity3 = intent3.resolveActivity(getApplicationContext().getPackageManager());
            // 获取此Activity的ComponentName
            ComponentName currentActivity3 = activity.getComponentName();
            //判断目标Activity是否正在运行
            if (resolveActivity3 != null && currentActivity3.getClassName().equals(resolveActivity3.getClassName())) {
                OrderBookActivity.refreshListener(getApplicationContext());
                LogUtil.e("刷新 " + resolveActivity3.getClassName());
                continue;
            }

            //OrderCampBookDetailActivity
            Intent intent4 = new Intent(getApplicationContext(), OrderCampBookDetailActivity.class);
            // 获取此类型Activity合法的ComponentName(也有可能为null)
            ComponentName resolveActivity4 = intent4.resolveActivity(getApplicationContext().getPackageManager());
            // 获取此Activity的ComponentName
            ComponentName currentActivity4 = activity.getComponentName();
            //判断目标Activity是否正在运行
            if (resolveActivity4 != null && currentActivity4.getClassName().equals(resolveActivity4.getClassName())) {
                OrderCampBookDetailActivity.refreshListener(getApplicationContext(), msg.getOrderNum());
                LogUtil.e("刷新 " + resolveActivity4.getClassName());
                continue;
            }

            //OrderLineBookDetailActivity
            Intent intent5 = new Intent(getApplicationContext(), OrderLineBookDetailActivity.class);
            // 获取此类型Activity合法的ComponentName(也有可能为null)
            ComponentName resolveActivity5 = intent5.resolveActivity(getApplicationContext().getPackageManager());
            // 获取此Activity的ComponentName
            ComponentName currentActivity5 = activity.getComponentName();
            //判断目标Activity是否正在运行
            if (resolveActivity5 != null && currentActivity5.getClassName().equals(resolveActivity5.getClassName())) {
                OrderLineBookDetailActivity.refreshListener(getApplicationContext(), msg.getOrderNum());
                LogUtil.e("刷新 " + resolveActivity5.getClassName());
                continue;
            }
        }
    }

    private void receiveAlarmResult(JSONObject jsonObject) throws Exception {
        // The alarm goes only to the first live CampMapActivity. The "msg" field is read only on a
        // match, so a payload without it fails only when that screen is open.
        for (Activity activity : SysApplication.getInstance().getActivityList()) {
            if (activity.isFinishing()) continue;

            //CampMapActivity
            Intent intent1 = new Intent(getApplicationContext(), CampMapActivity.class);
            // 获取此类型Activity合法的ComponentName(也有可能为null)
            ComponentName resolveActivity1 = intent1.resolveActivity(getApplicationContext().getPackageManager());
            // 获取此Activity的ComponentName
            ComponentName currentActivity1 = activity.getComponentName();
            //判断目标Activity正在运行中
            if (resolveActivity1 != null && currentActivity1.getClassName().equals(resolveActivity1.getClassName())) {
                CampMapActivity.refreshAlarmListener(getApplicationContext(), jsonObject.getString("msg"));
                LogUtil.e("报警 " + resolveActivity1.getClassName());
                break;
            }
        }
    }
}
