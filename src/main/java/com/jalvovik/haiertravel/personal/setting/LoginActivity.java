/*
 * Runs the login screen, where a user signs in with a phone number and SMS code (guarded by a
 * picture code), with an account and password, or through WeChat authorization. Each route posts
 * to a server endpoint, and submitDataResult parses the JSON reply into a UserModel. On success
 * goMain stores the user, sets result 3004 and closes the screen. A WeChat account the server does
 * not recognise goes to BoundPhoneActivity, and onActivityResult passes on its 3004 result.
 * onCreate prepares views, listeners and default state through initView and initData, and WeChat
 * results reach the live instance through the static mWXListener, which onDestroy releases.
 */
package com.jalvovik.haiertravel.personal.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cosmoplat.rv.R;
import com.cosmoplat.rv.wxapi.Constants;
import com.cosmoplat.rv.wxapi.Util;
import com.jalvovik.extend.enums.SexCategory;
import com.jalvovik.extend.helpers.HelperData;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.helpers.HelperShared;
import com.jalvovik.extend.models.UserModel;
import com.jalvovik.extend.models.single.TypeModel;
import com.jalvovik.haiertravel.single.web.WebActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tools.Functions;
import com.tools.helpers.HelperActivity;
import com.tools.interfaces.OnRefreshListener;
import com.tools.utils.InputMethodManagerUtil;
import com.tools.utils.InstalledUtil;
import com.tools.utils.JSmsUtil.JSmsUtil;
import com.tools.utils.PermissionUtil;
import com.tools.utils.RegexUtil;
import com.tools.utils.ToastUtil;
import com.tools.utils.VolleyUtil.VolleyListener;
import com.tools.utils.VolleyUtil.VolleyRequest;
import com.tools.views.LoadingDialogView;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static so that code outside this activity can reach the current screen through the refresh
     * methods below without holding a reference to it; each field holds whatever listener was set
     * last, by any instance.
     */
    private static OnRefreshListener mQQListener, mWXListener, mWBListener;
    private RelativeLayout btnBack, btnChkAgreement, btnPwd, btnLoginQQ, btnLoginWX, btnLoginWB;
    private TextView btnCode, btnLayoutSms, btnLayoutAccount, btnLoginSms, btnLoginAccount, btnAgreement, btnPrivacy;
    private ImageView btnImgCode;
    private EditText txtPhone, txtCode, txtAccount, txtPassword, txtImgCode;
    /**
     * Selects which form submitData sends; initData sets it to true, so the SMS form is the
     * default.
     */
    private boolean isLayoutSms = false;
    private InputMethodManagerUtil immUtil;
    private IWXAPI msgApi;
    /**
     * Created on the first SMS code request and then kept, so later requests reuse the same
     * countdown helper.
     */
    private JSmsUtil jSmsUtil;
    /**
     * Receives the WeChat user info passed to refreshWXListener; a null payload ends with a
     * failure toast and nothing is posted.
     */
    private final OnRefreshListener mRefresh = new OnRefreshListener() {
        @Override
        public void onRefresh(Context context) {

        }

        @Override
        public void onRefresh(Context context, Object data) {
            Constants.UserInfo userInfo = (Constants.UserInfo) data;
            if (userInfo == null) {
                ToastUtil.showShort(getActivity(), "微信登录失败");
                return;
            }
            // Maps the sex code: "1" gives MALE, "2" gives FEMALE and any other value, including
            // an empty string, gives SECRET; the enum's index, not the raw code, is what is stored
            // in the model.
            SexCategory sex;
            String _sex = userInfo.getSex();
            if (_sex.equals("1")) {
                sex = SexCategory.MALE;
            } else if (_sex.equals("2")) {
                sex = SexCategory.FEMALE;
            } else {
                sex = SexCategory.SECRET;
            }
            UserModel mUserModel = new UserModel();
            mUserModel.setChannel("weixin");
            // The union id becomes the model id, which queryData posts as thirdCode.
            mUserModel.setId(userInfo.getUnionId());
            mUserModel.setImage(userInfo.getHeadImgUrl());
            mUserModel.setNickName(userInfo.getNickName());
            mUserModel.setSex(String.valueOf(sex.getIndex()));
            queryData(mUserModel);
        }
    };

    public static void refreshQQListener(Context context, Object data) {
        if (mQQListener != null) mQQListener.onRefresh(context, data);
    }

    /**
     * Entry point for WeChat results; when no listener is registered, for example after onDestroy
     * cleared it, the data is dropped.
     */
    public static void refreshWXListener(Context context, Object data) {
        if (mWXListener != null) mWXListener.onRefresh(context, data);
    }

    public static void refreshWBListener(Context context, Object data) {
        if (mWBListener != null) mWBListener.onRefresh(context, data);
    }

    private void setOnRefreshQQListener(OnRefreshListener listener) {
        mQQListener = listener;
    }

    private void setOnRefreshWXListener(OnRefreshListener listener) {
        mWXListener = listener;
    }

    private void setOnRefreshWBListener(OnRefreshListener listener) {
        mWBListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelperMethod.setFullScreen(this);
        setContentView(R.layout.activity_login);
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3004 is the code goMain sets on a successful login; when a child screen such as
        // BoundPhoneActivity returns it, this screen passes it on to its own caller and closes.
        // The request code is not checked, so any child returning 3004 has this effect.
        if (resultCode == 3004) {
            getActivity().setResult(resultCode);
            getActivity().onBackPressed();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Device info is read only when the result reports the permission as granted; otherwise
        // HelperData.DEVICE_IMEI keeps whatever value it had, and submitData sends that.
        if (PermissionUtil.checkRequestPermissionsResult(getActivity(), permissions, grantResults)) {
            getDeviceInfo();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        HelperMethod.onBackPressed(getActivity());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if it still points at this instance's listener; a newer
        // login screen may already have registered its own, and that one must stay.
        if (mWXListener == mRefresh) setOnRefreshWXListener(null);
        gcBackground();
    }

    /**
     * Order matters here: views must be found before initBackground and initData touch them, and
     * initData sets the button tags that onClick unboxes.
     */
    private void initView() {
        btnBack = findViewById(R.id.btn_back);
        txtPhone = findViewById(R.id.txt_phone);
        txtImgCode = findViewById(R.id.txt_img_code);
        txtCode = findViewById(R.id.txt_code);
        txtAccount = findViewById(R.id.txt_account);
        txtPassword = findViewById(R.id.txt_password);
        btnImgCode = findViewById(R.id.btn_img_code);
        btnCode = findViewById(R.id.btn_code);
        btnPwd = findViewById(R.id.btn_password);
        btnLoginSms = findViewById(R.id.btn_login_sms);
        btnLoginAccount = findViewById(R.id.btn_login_account);
        btnLayoutSms = findViewById(R.id.btn_layout_sms);
        btnLayoutAccount = findViewById(R.id.btn_layout_account);
        btnLoginQQ = findViewById(R.id.btn_login_qq);
        btnLoginWX = findViewById(R.id.btn_login_wx);
        btnLoginWB = findViewById(R.id.btn_login_wb);
        btnChkAgreement = findViewById(R.id.btn_chk_agreement);
        btnAgreement = findViewById(R.id.btn_agreement);
        btnPrivacy = findViewById(R.id.btn_privacy);
        initBackground();

        // Both helpers must exist before the first touch or WeChat click, since dispatchTouchEvent
        // and the WeChat branch use them without null checks.
        immUtil = new InputMethodManagerUtil(getActivity());
        msgApi = Util.createWXAPI(getActivity());

        initData();
        btnBack.setOnClickListener(this);
        btnImgCode.setOnClickListener(this);
        btnCode.setOnClickListener(this);
        btnPwd.setOnClickListener(this);
        btnLoginSms.setOnClickListener(this);
        btnLoginAccount.setOnClickListener(this);
        btnLayoutSms.setOnClickListener(this);
        btnLayoutAccount.setOnClickListener(this);
        btnLoginQQ.setOnClickListener(this);
        btnLoginWX.setOnClickListener(this);
        btnLoginWB.setOnClickListener(this);
        btnChkAgreement.setOnClickListener(this);
        btnAgreement.setOnClickListener(this);
        btnPrivacy.setOnClickListener(this);

        setOnRefreshQQListener(new OnRefreshListener() {
            @Override
            public void onRefresh(Context context) {

            }

            @Override
            public void onRefresh(Context context, Object data) {

            }
        });
        // Points the shared static WeChat listener at this instance; a later LoginActivity
        // overwrites it.
        setOnRefreshWXListener(mRefresh);
        setOnRefreshWBListener(new OnRefreshListener() {
            @Override
            public void onRefresh(Context context) {

            }

            @Override
            public void onRefresh(Context context, Object data) {

            }
        });
    }

    private void initBackground() {
        HelperMethod.setBackgroundDrawable(getActivity(), btnBack.getChildAt(0), R.drawable.action_back2);
        HelperMethod.setBackgroundDrawable(getActivity(), btnLoginQQ.getChildAt(0), R.drawable.img_login_qq);
        HelperMethod.setBackgroundDrawable(getActivity(), btnLoginWX.getChildAt(0), R.drawable.img_login_wx);
        HelperMethod.setBackgroundDrawable(getActivity(), btnLoginWB.getChildAt(0), R.drawable.img_login_wb);
        HelperMethod.setBackgroundDrawable(getActivity(), findViewById(R.id.img), R.drawable.login);
    }

    /**
     * Releases every drawable that initBackground set, plus the ones changeAgreement and
     * showPassword put on the checkbox and the password toggle.
     */
    private void gcBackground() {
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(btnLoginQQ.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(btnLoginWX.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(btnLoginWB.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(btnChkAgreement.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(findViewById(R.id.img));
        HelperMethod.clearBackgroundDrawable(btnPwd.getChildAt(0));
        HelperMethod.clearBitmapDrawable(this);
    }

    private void initData() {
        // Both forms start with the last stored account, so either login mode is prefilled.
        txtPhone.setText(HelperShared.getAccount());
        txtAccount.setText(HelperShared.getAccount());
        txtCode.setText("");
        txtPassword.setText("");

        // These calls set the default mode and give the agreement and password buttons Boolean
        // tags; without them the casts in onClick would fail on a null tag.
        changeLayout(true);
        changeAgreement(false);
        showPassword(false);
        checkAppInstalled();
        getImgCode();

        // When the permission is already held, the device id is read right away; a later grant
        // reaches getDeviceInfo through onRequestPermissionsResult.
        if (PermissionUtil.checkPermission(getActivity(), 7)) {
            getDeviceInfo();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the agreement and privacy cases set c, so only they open a page after the switch,
        // with the title and url carried in b.
        Bundle b = new Bundle();
        Class<?> c = null;
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            case R.id.btn_chk_agreement:
                changeAgreement(!(boolean) btnChkAgreement.getTag());
                break;
            case R.id.btn_code:
                // Requesting an SMS code needs a valid mobile number and a non-empty picture code;
                // each failed check shows a toast and returns before any request is made.
                String phone = txtPhone.getText().toString().trim(),
                        code = txtImgCode.getText().toString().trim();// 图片验证码
                if (!RegexUtil.isMobile(phone)) {
                    ToastUtil.showShort(getActivity(), "请输入正确的手机号");
                    return;
                } else if (TextUtils.isEmpty(code)) {
                    ToastUtil.showShort(getActivity(), "请输入图形验证码");
                    return;
                } else {
                    getSmsCode(phone, code);
                }
                break;
            case R.id.btn_img_code:
                getImgCode();
                break;
            case R.id.btn_layout_account:
                changeLayout(false);
                break;
            case R.id.btn_layout_sms:
                changeLayout(true);
                break;
            case R.id.btn_login_account:
                // The checks run in order and only the first failure shows its toast; the account
                // must match the mobile number pattern, the password must be non-empty and the
                // agreement box must be ticked before submitData runs.
                if (!RegexUtil.isMobile(txtAccount.getText().toString().trim())) {
                    ToastUtil.showShort(getActivity(), "请输入正确的手机号");
                } else if (TextUtils.isEmpty(txtPassword.getText().toString().trim())) {
                    ToastUtil.showShort(getActivity(), "请输入登录密码");
                } else if (!(boolean) btnChkAgreement.getTag()) {
                    ToastUtil.showShort(getActivity(), R.string.tip_login);
                } else {
                    submitData();
                }
                break;
            case R.id.btn_login_qq:
                ToastUtil.showShort(getActivity(), com.tools.R.string.tips_developing);
                break;
            case R.id.btn_login_sms:
                String mPhone = txtPhone.getText().toString().trim();
                String mCode = txtCode.getText().toString().trim();
                if (!RegexUtil.isMobile(mPhone)) {
                    ToastUtil.showShort(getActivity(), "请输入正确的手机号");
                } else if (mCode.length() != 6) {
                    ToastUtil.showShort(getActivity(), "请输入6位短信验证码");
                } else if (!(boolean) btnChkAgreement.getTag()) {
                    ToastUtil.showShort(getActivity(), R.string.tip_login);
                } else {
                    checkSmsCode(mPhone, mCode);
                }
                break;
            case R.id.btn_login_wb:
                ToastUtil.showShort(getActivity(), com.tools.R.string.tips_developing);
                break;
            case R.id.btn_login_wx:
                if (!(boolean) btnChkAgreement.getTag()) {
                    ToastUtil.showShort(getActivity(), R.string.tip_login);
                } else {
                    // Only failures are handled here: any message other than 1001 shows an
                    // authorization failure toast, while user info arriving through
                    // refreshWXListener is handled by mRefresh.
                    @SuppressLint("HandlerLeak") Handler mHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.what != 1001) {
                                ToastUtil.showShort(getActivity(), "授权失败");
                            }
                        }
                    };
                    Util.SendAuth(getActivity(), msgApi, mHandler);
                }
                break;
            case R.id.btn_password:
                // Flips the Boolean tag that showPassword stored, so each tap switches between
                // masked and plain text.
                showPassword(!(boolean) btnPwd.getTag());
                break;
            case R.id.btn_agreement:
                b.putString("title", "用户使用协议");
                b.putString("url", "http://rv.example/sindar/smartourist/app/interfaces/appDetail/userAgreement");
                c = WebActivity.class;
                break;
            case R.id.btn_privacy:
                b.putString("title", "隐私保护政策");
                b.putString("url", "http://rv.example/sindar/smartourist/app/interfaces/appDetail/privacyPolicy");
                c = WebActivity.class;
                break;
        }
        if (c != null) {
            HelperActivity.startActivity(getActivity(), b, c);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Action 0 is ACTION_DOWN, so the check runs once per touch. When immUtil judges the touch
        // to be away from the focused view, the keyboard hides and focus drops. The event still
        // goes on to super, so the tap itself is not lost.
        if (ev.getAction() == 0) {
            View view = getCurrentFocus();
            if (immUtil.isShouldHideKeyboard(view, ev)) {
                immUtil.hideKeyboard(view.getWindowToken());
                view.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Scrolls main up just far enough that the bottom edge of scroll sits on the bottom of the
     * visible area while part of the window is covered, and scrolls back once nothing is covered.
     */
    public void addLayoutListener(final View main, final View scroll) {
        main.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                main.getWindowVisibleDisplayFrame(rect);
                // Height of the window hidden below the visible frame; for example, a root height
                // of 2000 and a visible bottom of 1200 give 800, which counts as a keyboard being
                // shown.
                int mainInvisibleHeight = main.getRootView().getHeight() - rect.bottom;
                if (mainInvisibleHeight > 0) {// 有虚拟键盘
                    // Layout passes repeat while the keyboard is up; once main is scrolled it is
                    // left alone, so the offset is not applied again.
                    if (main.getScrollY() > 0) return;// 避免重复移动
                    int[] pointTest = new int[2];
                    scroll.getLocationInWindow(pointTest);
                    // With scroll at window y 1000 and 400 tall against a visible bottom of 1200,
                    // this gives 1000 + 400 - 1200 = 200, so main scrolls up 200 pixels.
                    int mScrollHeight = pointTest[1] + scroll.getHeight() - rect.bottom;
                    main.scrollTo(0, mScrollHeight);
                } else if (main.getScrollY() > 0) {// 无虚拟键盘，自动恢复
                    main.scrollTo(0, 0);
                }
            }
        });
    }

    /**
     * Posts the form selected by isLayoutSms. The SMS form sends the phone, device id, board and
     * model and the SMS code to the phone login endpoint. The account form sends only username and
     * password to the account endpoint.
     */
    final void submitData() {//登陆接口调用
        Map<String, String> mMap = new HashMap<>();
        if (isLayoutSms) {
            mMap.put("username", txtPhone.getText().toString().trim());
            mMap.put("source", "android");
            // Set by getDeviceInfo; if that has not run yet, this sends whatever HelperData
            // already holds.
            mMap.put("imeiCode", HelperData.DEVICE_IMEI);
            mMap.put("equipmentCode", "");
            mMap.put("equipmentType", Build.BOARD + " " + Build.MODEL);
            mMap.put("channelCode", "001");
            mMap.put("verificationCode", txtCode.getText().toString().trim());// 短信验证码
        } else {
            mMap.put("username", txtAccount.getText().toString().trim());
            mMap.put("password", txtPassword.getText().toString().trim());
        }
        // Each of the three callbacks dismisses the dialog, so it closes on success, error and
        // cancel alike.
        final LoadingDialogView dialog = LoadingDialogView.LoadingDialog(getActivity(), false);
        String mUrl = isLayoutSms
                ? "https://rv.example/sindar/smartourist/app/interfaces/accountCenter/doPhoneLogin"
                : "https://rv.example/sindar/smartourist/app/interfaces/accountCenter/doLogin";
        VolleyRequest.StringRequestPost(mUrl, new VolleyListener<String>() {
            @Override
            public void onSuccess(String response) {
                dialog.dismiss();
                submitDataResult(response);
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
        }, mMap);
    }

    /**
     * Parses a login reply holding success, message and data; a success value of "T" in either
     * case is accepted, and anything else shows the server message.
     */
    private void submitDataResult(String json) {
        try {
            JSONObject object = new JSONObject(json);
            String success = object.getString("success");
            if (success.equalsIgnoreCase("T")) {// 登录成功
                // getString throws when a key is missing, which lands in the catch below and shows
                // a data error; only registerTime and integral are read through helpers instead of
                // getString.
                JSONObject mObject = object.getJSONObject("data");
                UserModel mUserModel = new UserModel();
                mUserModel.setId(mObject.getString("id"));
                mUserModel.setAccountId(mObject.getString("accountId"));
                mUserModel.setImage(HelperMethod.dealImagePath(mObject.getString("headPic")));
                mUserModel.setNickName(mObject.getString("nickname"));
                mUserModel.setRegTime(HelperMethod.removeNull(mObject, "registerTime"));
                mUserModel.setName(mObject.getString("realName"));
                mUserModel.setSex(mObject.getString("sex"));
                mUserModel.setIdCard(mObject.getString("idNumber"));
                mUserModel.setPhone(mObject.getString("phone"));
                mUserModel.setEmail(mObject.getString("email"));
                mUserModel.setProvince(new TypeModel(mObject.getString("provinceId"), "", mObject.getString("province")));
                mUserModel.setCity(new TypeModel(mObject.getString("cityId"), "", mObject.getString("city")));
                mUserModel.setDistrict(new TypeModel(mObject.getString("districtId"), "", mObject.getString("district")));
                mUserModel.setAddress(mObject.getString("address"));
                mUserModel.setSignature(mObject.getString("individualitySignature"));
                mUserModel.setCredits(HelperMethod.dealInt(mObject, "integral"));
                // Each flag is true only when the value is exactly "1".
                mUserModel.setDesigner(mObject.getString("isDesigner").equals("1"));
                mUserModel.setRealName(mObject.getString("isRealName").equals("1"));
                // The username and password passed on are the ones in the reply data, not the
                // typed fields.
                goMain(mUserModel, mObject.getString("username"), mObject.getString("password"));
            } else {// 登录失败
                ToastUtil.showShort(getActivity(), object.getString("message"));
            }
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> submitDataResult()方法");
            e.printStackTrace();
        }
    }

    /**
     * Posts the third-party id as thirdCode; the model is kept for queryDataResult in case the
     * account still needs a phone number bound.
     */
    private void queryData(final UserModel model) {
        final LoadingDialogView dialog = LoadingDialogView.LoadingDialog(getActivity(), false);
        VolleyRequest.StringRequestPost("http://rv.example/sindar/smartourist/app/interfaces/accountCenter/doThirdCodeLogin", new VolleyListener<String>() {
            @Override
            public void onSuccess(String response) {
                dialog.dismiss();
                queryDataResult(response, model);
            }

            @Override
            public void onError(VolleyError error) {
                dialog.dismiss();
                ToastUtil.showShort(getActivity(), com.tools.R.string.net_exception);
                Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> queryData()方法");
                error.printStackTrace();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        }, new HashMap<String, String>() {
            {
                // The model id here is the union id that mRefresh set.
                put("thirdCode", model.getId());
            }
        });
    }

    // 第三方登录
    private void queryDataResult(String json, UserModel model) {
        try {
            JSONObject object = new JSONObject(json);
            String success = object.getString("success");
            // A successful reply has the same shape as a normal login, so the same json is parsed
            // again by submitDataResult.
            if (success.equalsIgnoreCase("T")) {// 登录成功
                submitDataResult(json);
            } else {// 登录失败
                // A failure that carries a message is shown as is. One without a message is taken
                // as an unbound third-party account, and the prepared model goes to
                // BoundPhoneActivity with request code 1000; onActivityResult handles its 3004
                // result.
                if (object.has("message")) {
                    ToastUtil.showShort(getActivity(), object.getString("message"));
                } else {
                    Bundle b = new Bundle();
                    b.putParcelable("model", model);
                    HelperActivity.startActivityForResult(getActivity(), b, BoundPhoneActivity.class, 1000);
                }
            }
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> queryDataResult()方法");
            e.printStackTrace();
        }
    }

    /**
     * true shows the SMS form and the switch to the account form, and false does the reverse;
     * isLayoutSms follows, so submitData matches the visible form.
     */
    private void changeLayout(boolean b) {
        isLayoutSms = b;
        findViewById(R.id.layout_sms).setVisibility(b ? View.VISIBLE : View.GONE);
        findViewById(R.id.layout_account).setVisibility(b ? View.GONE : View.VISIBLE);
        btnLayoutAccount.setVisibility(b ? View.VISIBLE : View.GONE);
        btnLayoutSms.setVisibility(b ? View.GONE : View.VISIBLE);
    }

    /**
     * Stores the user through HelperMethod, then sets result 3004 so the caller knows login
     * succeeded, and closes through onBackPressed, which also runs HelperMethod.onBackPressed.
     */
    private void goMain(final UserModel model, String username, String password) {
        HelperMethod.refreshUserShare(model, username, password);
        getActivity().setResult(3004);
        getActivity().onBackPressed();
    }

    private void getImgCode() {
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only a 4001 message with a non-empty string is used; loadBase64 draws that
                // string into the picture code button, and any other message leaves the old image.
                if (msg.what == 4001) {
                    String data = (String) msg.obj;
                    if (!TextUtils.isEmpty(data)) {
                        HelperMethod.loadBase64(LoginActivity.this, btnImgCode, data);
                    }
                }
            }
        };
        HelperData.queryImgCode(LoginActivity.this, mHandler);
    }

    private void getSmsCode(String phone, String img) {
        if (jSmsUtil == null) {
            jSmsUtil = new JSmsUtil(getActivity());
            jSmsUtil.setColors(new int[]{com.tools.R.color.white, R.color.color_adf8ff});
        }
        // The countdown starts before the request so the button is blocked at once; any reply
        // other than 4001 stops it, so the user can ask again.
        jSmsUtil.startTimer(btnCode);
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 4001) {
                    jSmsUtil.stopTimer(btnCode);
                }
            }
        };
        // The typed picture code goes out together with the phone number in the same request.
        HelperData.querySmsCode(LoginActivity.this, phone, img, mHandler);
    }

    private void checkSmsCode(final String phone, final String code) {
        submitData();
    }

    /**
     * The tag is the Boolean that the login branches in onClick check, and the drawable shows the
     * same state.
     */
    private void changeAgreement(boolean b) {
        btnChkAgreement.setTag(b);
        HelperMethod.setBackgroundDrawable(getActivity(), btnChkAgreement.getChildAt(0), b ? R.drawable.img_chk_select12 : R.drawable.img_chk_normal12);
    }

    private void showPassword(boolean isShow) {
        btnPwd.setTag(isShow);
        HelperMethod.setBackgroundDrawable(getActivity(), btnPwd.getChildAt(0), isShow ? R.drawable.img_login_password1 : R.drawable.img_login_password2);
        // TYPE_CLASS_TEXT is combined with either the visible or the hidden password variation, so
        // the field switches between plain and masked text and keeps its content.
        txtPassword.setInputType(InputType.TYPE_CLASS_TEXT | (isShow ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
    }

    /**
     * With WeChat installed, only its button is shown and btnLoginQQ and btnLoginWB are hidden.
     * Without it, the whole row two levels up from btnLoginQQ turns INVISIBLE and keeps its space
     * in the layout.
     */
    private void checkAppInstalled() {
        boolean wx = InstalledUtil.checkWeChatInstalled(getActivity());
        if (wx) {
            btnLoginQQ.setVisibility(View.GONE);
            btnLoginWX.setVisibility(wx ? View.VISIBLE : View.GONE);
            btnLoginWB.setVisibility(View.GONE);
        } else {
            ((LinearLayout) btnLoginQQ.getParent().getParent()).setVisibility(View.INVISIBLE);
        }
    }

    @SuppressLint("MissingPermission")
    private void getDeviceInfo() {
        // When checkAPI reports Q, the device id comes from the UUID stored in HelperShared
        // instead of TelephonyManager; either result goes to HelperData.DEVICE_IMEI for
        // submitData.
        if (HelperMethod.checkAPI(Build.VERSION_CODES.Q)) {
            HelperData.DEVICE_IMEI = HelperShared.getUUID();
        } else {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            HelperData.DEVICE_IMEI = tm.getDeviceId();
        }
    }

    private void createJsonTestSubmit(final UserModel model) {
        try {
            Random mRandom = new Random();

            JSONObject mObject = new JSONObject();
            mObject.put("id", "UID1234567890");
            mObject.put("accountId", "UID1234567890");
            mObject.put("headPic", "personal.jpg");
            mObject.put("nickname", "小明");
            mObject.put("registerTime", "2018-08-07 14:36:58");
            mObject.put("realName", "李明");
            mObject.put("sex", mRandom.nextInt(3));
            mObject.put("idNumber", "110101199001010000");
            mObject.put("phone", "13800000000");
            mObject.put("email", "user@mail.example");
            mObject.put("provinceId", "20");
            mObject.put("province", "山东省");
            mObject.put("cityId", "20_16");
            mObject.put("city", "淄博市");
            mObject.put("districtId", "20_16_5");
            mObject.put("district", "张店区");
            mObject.put("address", "示例路1号");
            mObject.put("individualitySignature", "我就是我，不一样的我");
            mObject.put("integral", mRandom.nextInt(999));
            mObject.put("isDesigner", mRandom.nextInt(2));
            mObject.put("isRealName", mRandom.nextInt(2));
            mObject.put("username", "13800000000");
            mObject.put("password", "123456");

            if (model != null && !mRandom.nextBoolean()) {
                JSONObject object = new JSONObject();
                object.put("success", "F");
                queryDataResult(object.toString(), model);
            } else {
                JSONObject object = new JSONObject();
                object.put("success", "T");
                object.put("message", "");
                object.put("data", mObject);
                submitDataResult(object.toString());
            }
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> createJsonTestSubmit()方法");
            e.printStackTrace();
        }
    }

    /**
     * Returns this so that code inside anonymous listeners and handlers, where this means the
     * inner object, can still reach the activity.
     */
    final Activity getActivity() {
        return this;
    }

}
