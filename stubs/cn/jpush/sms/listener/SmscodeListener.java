// Stand-in for the JSMS SDK: told whether a verification code was sent.
package cn.jpush.sms.listener;

public interface SmscodeListener {

    void getCodeSuccess(String uuid);

    void getCodeFail(int errCode, String errmsg);
}
