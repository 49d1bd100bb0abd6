/*
 * Wraps the verification SDK so that its callback results reach the caller as Handler messages.
 * Init turns debug mode on and initializes the SDK. getToken and verifyNumber each log the SDK
 * result, then send one Message to the supplied Handler. That message's obj is the returned
 * content string, and its what is one of the public constants chosen from the result code.
 */
package com.tools.utils.JVerificationUtil;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.VerifyListener;

import com.tools.utils.LogUtil;

public class JVerificationUtil {
    public static final  int HANDLER_SUCCESS = 1;
    public static final  int HANDLER_FAILED = 2;
    public static  final  int HANDLER_PASS = 101;
    public static  final  int HANDLER_NO_PASS = 102;
    public static void Init(Context context) {

        // Debug mode is hard-coded on and is set before init.
        JVerificationInterface.setDebugMode(true);
        JVerificationInterface.init(context);
    }

    public static void getToken(final Context context, final Handler handler) {
        JVerificationInterface.getToken(context, new VerifyListener() {
            @Override
            public void onResult(final int code, final String content, String operator) {
                LogUtil.e("[" + code + "]" + "token=" + content + ", operator=" + operator);
                Message message = new Message();
                message.obj = content;
                // Only code 2000 counts as success; every other code becomes HANDLER_FAILED, with
                // the content still attached in obj.
                message.what = code == 2000 ? HANDLER_SUCCESS : HANDLER_FAILED;
                // sendMessage queues the message on the Handler's looper, so the caller handles it
                // on that thread whatever thread the SDK calls back on.
                handler.sendMessage(message);
            }
        });
    }

    public static void verifyNumber(final Context context,String phone, final Handler handler) {
        // Delegates with an empty country code.
        verifyNumber(context,"",phone,handler);
    }

    public static void verifyNumber(final Context context, String countryCode, String phone, final Handler handler) {
        JVerificationInterface.verifyNumber(context, countryCode, phone, new VerifyListener() {
            @Override
            public void onResult(int code, String content, String operator) {
                LogUtil.e("[" + code + "]" + "message=" + content + ", operator=" + operator);
                Message message = new Message();
                message.obj = content;
                // Codes 1000 and 1001 map to 101 and 102, which don't collide with getToken's 1. A
                // single Handler can therefore tell a pass from a token success, though both calls
                // share HANDLER_FAILED.
                if (code == 1000)
                    message.what = HANDLER_PASS;
                else if (code == 1001)
                    message.what = HANDLER_NO_PASS;
                else
                    message.what = HANDLER_FAILED;
                handler.sendMessage(message);
            }
        });
    }
}
