// Stand-in for the JSMS SDK: told whether the code the user typed matches the one sent.
package cn.jpush.sms.listener;

public interface SmscheckListener {

    void checkCodeSuccess(String code);

    void checkCodeFail(int errCode, String errmsg);
}
