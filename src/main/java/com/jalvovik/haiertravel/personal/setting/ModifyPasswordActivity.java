/*
 * Runs the screen for changing the login password. On creation it goes full screen, binds the
 * views, sets the back-button drawable and hides the current-password row when no password is
 * stored locally. Tapping submit checks the inputs against the stored password, then posts the
 * account and new password. A success response stores the new password, returns result code 3000
 * and closes the screen. A touch outside the focused field hides the keyboard, and the drawables
 * set up at creation are released on destroy.
 */
package com.jalvovik.haiertravel.personal.setting;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cosmoplat.rv.R;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.helpers.HelperShared;
import com.tools.Functions;
import com.tools.utils.InputMethodManagerUtil;
import com.tools.utils.MD5Util;
import com.tools.utils.RegexUtil;
import com.tools.utils.ToastUtil;
import com.tools.utils.VolleyUtil.VolleyListener;
import com.tools.utils.VolleyUtil.VolleyRequest;
import com.tools.views.LoadingDialogView;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 文件描述：修改登录密码
 */

public class ModifyPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout btnBack;
    private TextView txtTitle, btnSubmit;
    private EditText txtPasswordOld, txtPasswordNew, txtPasswordNew2;

    /**
     * Created in initView; dispatchTouchEvent uses it on every touch, so it must exist before the
     * first touch.
     */
    private InputMethodManagerUtil immUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelperMethod.setFullScreen(getActivity());
        setContentView(R.layout.activity_modify_password);
        initView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        HelperMethod.onBackPressed(getActivity());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the drawable that initBackground placed on the back button's first child.
        gcBackground();
    }

    private void initView() {
        btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        txtTitle = (TextView) findViewById(R.id.txt_title);

        txtPasswordOld = (EditText) findViewById(R.id.txt_password_old);
        txtPasswordNew = (EditText) findViewById(R.id.txt_password_new);
        txtPasswordNew2 = (EditText) findViewById(R.id.txt_password_new2);

        btnSubmit = (TextView) findViewById(R.id.btn_submit);

        // These calls must follow the findViewById lookups, because they read btnBack, txtTitle
        // and txtPasswordOld.
        initBackground();
        immUtil = new InputMethodManagerUtil(getActivity());
        initData();

        btnBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    //设置图片资源
    private void initBackground() {
        HelperMethod.setBackgroundDrawable(getActivity(), btnBack.getChildAt(0), R.drawable.action_back1);
    }

    private void gcBackground() {
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));
        HelperMethod.clearBitmapDrawable(getActivity());
    }

    private void initData() {
        // The current-password row is taken as the field's grandparent and cast to LinearLayout,
        // so the layout must keep that nesting.
        txtTitle.setText("修改密码");
        // 未设置过密码时隐藏“当前密码”输入行
        ((LinearLayout) txtPasswordOld.getParent().getParent()).setVisibility(TextUtils.isEmpty(HelperShared.getPassword()) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            case R.id.btn_submit:
                // Values are trimmed, so a password typed with surrounding spaces is checked and
                // sent without them.
                String old = txtPasswordOld.getText().toString().trim();
                String new1 = txtPasswordNew.getText().toString().trim();
                String new2 = txtPasswordNew2.getText().toString().trim();
                // The current password is checked only when one is stored, which matches the row
                // being hidden otherwise.
                if (!TextUtils.isEmpty(HelperShared.getPassword())) {
                    if (TextUtils.isEmpty(old)) {
                        ToastUtil.showShort(getActivity(), "请输入当前密码");
                        return;
                    }
                    // 保存的密码可能是明文，也可能是“账号+密码”的MD5
                    String MD5old = MD5Util.string2MD5(HelperShared.getAccount() + old);
                    // A plain-text match must be exact, while the MD5 match ignores case. For
                    // example, account "u1" and input "abc" are hashed as "u1abc".
                    if(!old.equals(HelperShared.getPassword()) && !MD5old.toLowerCase().equals(HelperShared.getPassword().toLowerCase())){
                        ToastUtil.showShort(getActivity(), "当前密码输入错误");
                        return;
                    }
                }
                // Length is counted after trimming, so "12345" fails and "123456" passes.
                if (TextUtils.isEmpty(new1) || new1.length() < 6) {
                    ToastUtil.showShort(getActivity(), "请输入新密码，且密码长度至少六位");
                    return;
                }
                // 密码中文验证
                if (!RegexUtil.checkChinese(new1)) {
                    ToastUtil.showShort(getActivity(), "密码不能包含中文");
                    return;
                }
                // Checks run in order and each failure returns at once, so only the first problem
                // is shown.
                if (!new1.equals(new2)) {
                    ToastUtil.showShort(getActivity(), "两次密码输入不一致");
                    return;
                }
                submitData();
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only a finger-down event can hide the keyboard, and every event still goes to super so
        // the touched view handles it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (immUtil.isShouldHideKeyboard(v, event)) {
                immUtil.hideKeyboard(v.getWindowToken());
                v.clearFocus();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private void submitData() {
        // Each of the three callbacks dismisses this dialog, so it closes on success, error or
        // cancel.
        final LoadingDialogView dialog = LoadingDialogView.LoadingDialog(getActivity(), false);
        VolleyRequest.StringRequestPost("https://rv.example/sindar/smartourist/app/interfaces/accountCenter/updateAccount", new VolleyListener<String>() {
            @Override
            public void onSuccess(String result) {
                dialog.dismiss();
                submitDataResult(result);
            }

            @Override
            public void onError(VolleyError error) {
                dialog.dismiss();
                ToastUtil.showShort(getActivity(), com.tools.R.string.net_exception);
                Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> submitData()方法");
                error.printStackTrace();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        }, new HashMap<String, String>() {
            {
                put("username", HelperShared.getAccount());
                // The new password is read again from the field when the map is built and is sent
                // as entered, without the MD5 step used for checking.
                put("password", txtPasswordNew.getText().toString().trim());
            }
        });
    }

    private void submitDataResult(String result) {
        try {
            JSONObject json = new JSONObject(result);
            // A missing "success" key throws and ends in the catch below, which shows the
            // data-error toast.
            String success = json.getString("success");
            if (success.equalsIgnoreCase("T")) {
                ToastUtil.showShort(getActivity(), "密码修改成功，请重新登录");
                // The stored password becomes the plain new text, which the plain-text branch of
                // the submit check then matches.
                HelperShared.setPassword(txtPasswordNew.getText().toString().trim());
                // Sets the result the calling activity receives before this screen closes through
                // the back path.
                getActivity().setResult(3000);
                getActivity().onBackPressed();
            } else {
                // Any value other than "T" shows the server's message, and a missing "message" key
                // also falls to the catch.
                ToastUtil.showShort(getActivity(), json.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> submitDataResult()方法");
        }
    }

    // 使用本地数据测试
    private void createJsonTestSubmit() {
        try {
            // Builds {"success":"T","message":""} so that submitDataResult takes its success path
            // without a network call.
            JSONObject json = new JSONObject();
            json.put("success", "T");
            json.put("message", "");
            submitDataResult(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> createJsonTestSubmit()方法");
        }
    }

    /**
     * Returns this, so the anonymous Volley listener and the helpers all receive the same
     * Activity.
     */
    private Activity getActivity() {
        return this;
    }

}
