/*
 * Wraps the JPush SMS SDK to request and check SMS or voice verification codes, and drives a
 * per-instance resend countdown on a TextView. The static methods forward to the shared SMSSDK
 * instance and turn each listener callback into a Message on the caller's Handler, with a
 * HANDLER_* value as what. Init must run first, because it sets up the SDK and the interval that
 * startTimer reads back to size its countdown. Each instance owns one Timer, its TimerTask and the
 * count they share, and stopTimer clears them so startTimer can begin again.
 */
package com.tools.utils.JSmsUtil;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import cn.jpush.sms.SMSSDK;
import cn.jpush.sms.listener.SmscheckListener;
import cn.jpush.sms.listener.SmscodeListener;

import com.tools.utils.JPushLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description:短信功能工具类
 */
public class JSmsUtil {

    /**
     * These are the Message what values sent to the caller's Handler; success from a code request
     * carries the returned uuid as obj, and every other message carries no obj.
     */
    public final static int HANDLER_SUCCESS = 1;
    public final static int HANDLER_FAILED = 2;
    public final static int HANDLER_FAST = 3;

    /**
     * intervalTime is in seconds and only its first value is used; with none given the SDK
     * interval becomes 60 s, and Init(ctx, 30) sets 30 * 1000 = 30000 ms.
     */
    public static void Init(Context context, long... intervalTime) {
        SMSSDK.getInstance().setDebugMode(true);
        SMSSDK.getInstance().initSdk(context);
        SMSSDK.getInstance().setIntervalTime(1000 * (intervalTime.length > 0 ? intervalTime[0] : 60));
    }

    /**
     * Unlike Init, this passes the value on unchanged, so it must already be in milliseconds;
     * startTimer divides it by 1000, so 45000 gives a 45-second countdown.
     */
    public static void setIntervalTime(long intervalTime) {
        SMSSDK.getInstance().setIntervalTime(intervalTime);
    }

    public static void getSmsCode(String phoneNum, int templateId, final Handler handler) {
        SMSSDK.getInstance().getSmsCode(phoneNum, String.valueOf(templateId), new SmscodeListener() {
            @Override
            public void getCodeSuccess(String uuid) {
                JPushLog.e("uuid: " + uuid);
                handler.sendMessage(handler.obtainMessage(HANDLER_SUCCESS, uuid));
            }

            @Override
            public void getCodeFail(int errCode, String errmsg) {
                JPushLog.e("errCode: " + errCode + ", errmsg: " + errmsg);
                // Error code 2996 is reported as HANDLER_FAST and any other code as
                // HANDLER_FAILED; errmsg only goes to the log.
                handler.sendMessage(handler.obtainMessage(errCode == 2996 ? HANDLER_FAST : HANDLER_FAILED));
            }
        });
    }

    public static void getSmsCodeAsyn(String phoneNum, int templateId, final Handler handler) {
        SMSSDK.getInstance().getSmsCodeAsyn(phoneNum, String.valueOf(templateId), new SmscodeListener() {
            @Override
            public void getCodeSuccess(String uuid) {
                JPushLog.e("uuid: " + uuid);
                handler.sendMessage(handler.obtainMessage(HANDLER_SUCCESS, uuid));
            }

            @Override
            public void getCodeFail(int errCode, String errmsg) {
                JPushLog.e("errCode: " + errCode + ", errmsg: " + errmsg);
                handler.sendMessage(handler.obtainMessage(errCode == 2996 ? HANDLER_FAST : HANDLER_FAILED));
            }
        });
    }

    public static void getVoiceCode(String phoneNum, Handler handler) {
        getVoiceCode(phoneNum, 0, handler);
    }

    public static void getVoiceCodeAsyn(String phoneNum, Handler handler) {
        getVoiceCodeAsyn(phoneNum, 0, handler);
    }

    /**
     * language is handed to the SDK as given, and the two-argument overloads pass 0; the Handler
     * gets the same success and 2996 mapping as the SMS requests.
     */
    public static void getVoiceCode(String phoneNum, int language, final Handler handler) {
        SMSSDK.getInstance().getVoiceCode(phoneNum, language, new SmscodeListener() {
            @Override
            public void getCodeSuccess(String uuid) {
                JPushLog.e("uuid: " + uuid);
                handler.sendMessage(handler.obtainMessage(HANDLER_SUCCESS, uuid));
            }

            @Override
            public void getCodeFail(int errCode, String errmsg) {
                JPushLog.e("errCode: " + errCode + ", errmsg: " + errmsg);
                handler.sendMessage(handler.obtainMessage(errCode == 2996 ? HANDLER_FAST : HANDLER_FAILED));
            }
        });
    }

    public static void getVoiceCodeAsyn(String phoneNum, int language, final Handler handler) {
        SMSSDK.getInstance().getVoiceCodeAsyn(phoneNum, language, new SmscodeListener() {
            @Override
            public void getCodeSuccess(String uuid) {
                JPushLog.e("uuid: " + uuid);
                handler.sendMessage(handler.obtainMessage(HANDLER_SUCCESS, uuid));
            }

            @Override
            public void getCodeFail(int errCode, String errmsg) {
                JPushLog.e("errCode: " + errCode + ", errmsg: " + errmsg);
                handler.sendMessage(handler.obtainMessage(errCode == 2996 ? HANDLER_FAST : HANDLER_FAILED));
            }
        });
    }

    /**
     * Check failures are not split by error code, so every failure is HANDLER_FAILED, and the
     * success message has no obj even though the code is logged.
     */
    public static void checkSmsCode(String phoneNum, String code, final Handler handler) {
        SMSSDK.getInstance().checkSmsCode(phoneNum, code, new SmscheckListener() {
            @Override
            public void checkCodeSuccess(String code) {
                JPushLog.e("code: " + code);
                handler.sendMessage(handler.obtainMessage(HANDLER_SUCCESS));
            }

            @Override
            public void checkCodeFail(int errCode, String errmsg) {
                JPushLog.e("errCode: " + errCode + ", errmsg: " + errmsg);
                handler.sendMessage(handler.obtainMessage(HANDLER_FAILED));
            }
        });
    }

    public static void checkSmsCodeAsyn(String phoneNum, String code, final Handler handler) {
        SMSSDK.getInstance().checkSmsCodeAsyn(phoneNum, code, new SmscheckListener() {
            @Override
            public void checkCodeSuccess(String code) {
                JPushLog.e("code: " + code);
                handler.sendMessage(handler.obtainMessage(HANDLER_SUCCESS));
            }

            @Override
            public void checkCodeFail(int errCode, String errmsg) {
                JPushLog.e("errCode: " + errCode + ", errmsg: " + errmsg);
                handler.sendMessage(handler.obtainMessage(HANDLER_FAILED));
            }
        });
    }

    /**
     * Posts each tick to the UI thread and resolves colour resources.
     */
    private Activity context;
    /**
     * This label shows while idle; the constructor replaces it with its first title argument when
     * one is given.
     */
    private String title = "重新获取";
    /**
     * Seconds left; a value above zero means counting, which disables the button and shows text
     * such as "12s".
     */
    private int count = 0;
    /**
     * These are resource ids: index 0 is the text colour while counting and index 1 while idle,
     * and they are ignored unless at least two entries are present.
     */
    private int[] colors;
    private Timer timer;
    private TimerTask timerTask;

    public JSmsUtil(Activity context, String... title) {
        this.context = context;
        if (title.length > 0) {
            this.title = title[0];
        }
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void startTimer(final TextView btn) {
        // The start value comes from the SDK interval, so 60000 ms gives count 60; refreshing at
        // once shows "60s" before the first tick.
        count = (int) (SMSSDK.getInstance().getIntervalTime() / 1000);
        refreshButton(btn);
        // The task and Timer are reused only while non-null; stopTimer nulls both, because a
        // cancelled TimerTask or Timer cannot be scheduled again.
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The Timer runs on its own thread, so the decrement and the view updates are
                    // posted to the UI thread, which keeps every change to count on one thread.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            count--;
                            // Starting from 60, the ticks show 59 down to 1, and the tick that
                            // reaches 0 stops the timer and restores the title.
                            if (count <= 0) {
                                stopTimer(btn);
                            } else {
                                refreshButton(btn);
                            }
                        }
                    });
                }
            };
        }
        if (timer == null) {
            timer = new Timer();
        }
        // The first tick comes after one second, then one each second.
        timer.schedule(timerTask, 1 * 1000, 1 * 1000);
    }

    public void stopTimer(TextView btn) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        // Resetting count before the refresh makes the button clickable and shows the title, even
        // when stopTimer is called mid-countdown.
        count = 0;
        refreshButton(btn);
    }

    private void refreshButton(TextView btn) {
        btn.setText(count > 0 ? count + "s" : title);
        btn.setClickable(count <= 0);
        if (colors != null && colors.length > 1) {
            btn.setTextColor(context.getResources().getColor(count > 0 ? colors[0] : colors[1]));
        }
    }

}
