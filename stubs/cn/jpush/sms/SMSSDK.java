// Stand-in for the JSMS SDK (SMS / voice verification codes). No SMS gateway here: each request
// issues a random 6-digit code for the phone number, keeps it (and logs it), and answers success;
// a second request for the same number within the interval time is refused with
// ERROR_TOO_FREQUENT. checkSmsCode compares with the kept code; a matching code is used up.
// The *Asyn variants answer on a background thread, the others on the calling thread.
// getIssuedCode lets a test or console read the code a phone would have received.
package cn.jpush.sms;

import android.content.Context;
import android.util.Log;

import cn.jpush.sms.listener.SmscheckListener;
import cn.jpush.sms.listener.SmscodeListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class SMSSDK {

    private static final String TAG = "JSMS";

    public static final int ERROR_TOO_FREQUENT = 2996;
    public static final int ERROR_NO_CODE = 3001;
    public static final int ERROR_WRONG_CODE = 3002;

    private static SMSSDK instance;

    private boolean debugMode;
    private Context context;
    private long intervalTime = 60 * 1000;
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Long> sentTimes = new HashMap<>();
    private final Random random = new Random();

    private SMSSDK() {
    }

    public static synchronized SMSSDK getInstance() {
        if (instance == null) {
            instance = new SMSSDK();
        }
        return instance;
    }

    public void setDebugMode(boolean debug) {
        this.debugMode = debug;
    }

    public void initSdk(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Minimum time in milliseconds between two codes for one number.
     */
    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
    }

    public long getIntervalTime() {
        return intervalTime;
    }

    public void getSmsCode(String phone, String templateId, SmscodeListener listener) {
        issueCode(phone, "sms template " + templateId, listener);
    }

    public void getSmsCodeAsyn(final String phone, final String templateId, final SmscodeListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getSmsCode(phone, templateId, listener);
            }
        }).start();
    }

    public void getVoiceCode(String phone, int language, SmscodeListener listener) {
        issueCode(phone, "voice language " + language, listener);
    }

    public void getVoiceCodeAsyn(final String phone, final int language, final SmscodeListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getVoiceCode(phone, language, listener);
            }
        }).start();
    }

    public void checkSmsCode(String phone, String code, SmscheckListener listener) {
        String issued;
        synchronized (this) {
            issued = codes.get(phone);
            if (issued != null && issued.equals(code)) {
                codes.remove(phone);
            }
        }
        if (issued == null) {
            listener.checkCodeFail(ERROR_NO_CODE, "no code was sent to this number");
        } else if (!issued.equals(code)) {
            listener.checkCodeFail(ERROR_WRONG_CODE, "wrong code");
        } else {
            listener.checkCodeSuccess(code);
        }
    }

    public void checkSmsCodeAsyn(final String phone, final String code, final SmscheckListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                checkSmsCode(phone, code, listener);
            }
        }).start();
    }

    /**
     * The code last sent to the number and not yet used, or null.
     */
    public synchronized String getIssuedCode(String phone) {
        return codes.get(phone);
    }

    private void issueCode(String phone, String how, SmscodeListener listener) {
        String code;
        synchronized (this) {
            long now = System.currentTimeMillis();
            Long last = sentTimes.get(phone);
            if (last != null && now - last < intervalTime) {
                code = null;
            } else {
                code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                sentTimes.put(phone, now);
            }
        }
        if (code == null) {
            listener.getCodeFail(ERROR_TOO_FREQUENT, "requests for this number are too frequent");
            return;
        }
        if (debugMode) {
            Log.d(TAG, "code " + code + " sent to " + phone + " (" + how + ")");
        }
        listener.getCodeSuccess(UUID.randomUUID().toString());
    }
}
