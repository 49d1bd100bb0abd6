// Stand-in for the JVerification SDK: receives the result code of a token or number check.
package cn.jiguang.verifysdk.api;

public interface VerifyListener {

    void onResult(int code, String content, String operator);
}
