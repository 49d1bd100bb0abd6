/*
 * Binds a phone number to the user described by the "model" extra, using an image captcha and an
 * SMS code. When the screen starts, an image code is fetched and shown in btnImgCode. The SMS
 * button checks the phone and the image code, starts a countdown on itself and requests the code,
 * stopping the countdown when the reply is not what 4001. The submit button checks the phone and a
 * six-character code, then posts the binding request with the third-party profile fields; a
 * successful reply is parsed into a UserModel, stored through refreshUserShare and returned with
 * result 3004. VerifyCodeHandler in this package calls submitData and getActivity, which is why
 * both are package-visible.
 */
package com.jalvovik.haiertravel.personal.setting;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cosmoplat.rv.R;
import com.jalvovik.extend.helpers.HelperData;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.models.UserModel;
import com.jalvovik.extend.models.single.TypeModel;
import com.tools.Functions;
import com.tools.utils.InputMethodManagerUtil;
import com.tools.utils.JSmsUtil.JSmsUtil;
import com.tools.utils.RegexUtil;
import com.tools.utils.ToastUtil;
import com.tools.utils.VolleyUtil.VolleyListener;
import com.tools.utils.VolleyUtil.VolleyRequest;
import com.tools.views.LoadingDialogView;

import java.util.HashMap;
import java.util.Random;

import org.json.JSONObject;

public class BoundPhoneActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Package-visible so VerifyCodeHandler can hand this activity to ToastUtil.
     */
    final Activity getActivity() {
        return this;
    }

    private RelativeLayout  btnBack;
    private TextView        txtTitle;

    /** 手机号 */
    private EditText        txtPhone;

    /** 图形验证码 */
    private EditText        txtImgCode;
    private ImageView       btnImgCode;

    /** 短信验证码 */
    private EditText        txtCode;
    private TextView        btnCode;

    private TextView        btnSubmit;

    private Bundle      args;
    /**
     * Supplies the thirdCode, headPic, nickname and sex parameters sent by submitData; onCreate
     * reads it from the "model" extra, so the screen must be started with extras.
     */
    private UserModel   argsModel;

    /**
     * Created on the first SMS request and reused afterwards, so later taps drive the same
     * countdown on btnCode.
     */
    private JSmsUtil            jSmsUtil;
    /**
     * Built in initView during onCreate, before any touch, because dispatchTouchEvent uses it on
     * every ACTION_DOWN.
     */
    private InputMethodManagerUtil immUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelperMethod.setFullScreen(this);
        setContentView(R.layout.activity_bound_phone);

        // 获取参传参
        args = getIntent().getExtras();
        argsModel = args.getParcelable("model");

        // 初始化View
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

        gcBackground();
    }

    private void initView() {
        btnBack     = findViewById(R.id.btn_back);
        txtTitle    = findViewById(R.id.txt_title);
        txtPhone    = findViewById(R.id.txt_phone);
        txtImgCode  = findViewById(R.id.txt_img_code);
        txtCode     = findViewById(R.id.txt_code);
        btnImgCode  = findViewById(R.id.btn_img_code);
        btnCode     = findViewById(R.id.btn_code);
        btnSubmit   = findViewById(R.id.btn_submit);

        initBackground();
        immUtil = new InputMethodManagerUtil(getActivity());
        initData();

        btnBack.setOnClickListener(this);
        btnImgCode.setOnClickListener(this);
        btnCode.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    private void initBackground() {
        HelperMethod.setBackgroundDrawable(getActivity(), btnBack.getChildAt(0), R.drawable.action_back1);
    }

    private void gcBackground() {
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));
        HelperMethod.clearBitmapDrawable(getActivity());
    }

    private void initData() {
        txtTitle.setText("绑定手机号");

        // An image code is fetched as soon as the screen opens, so the user can ask for an SMS
        // code without tapping the image first.
        getImgCode();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            case R.id.btn_img_code:
                // Tapping the image fetches a fresh one.
                getImgCode();
                break;
            case R.id.btn_code:
                String phone = txtPhone.getText().toString().trim();
                String imgCode = txtImgCode.getText().toString().trim();

                // Both checks return early with a toast, so on bad input neither the request nor
                // the countdown starts.
                if (!RegexUtil.isMobile(phone)) {
                    ToastUtil.showShort(this.getActivity(), "请输入正确的手机号");
                    return;
                }

                if (TextUtils.isEmpty(imgCode)) {
                    ToastUtil.showShort(this.getActivity(), "请输入图形验证码");
                    return;
                }

                getSmsCode(phone, imgCode);
                break;
            case R.id.btn_submit:
                String number = txtPhone.getText().toString().trim();
                String code = txtCode.getText().toString().trim();

                if (!RegexUtil.isMobile(number)) {
                    ToastUtil.showShort(this.getActivity(), "请输入正确的手机号");
                    return;
                }

                // Only the length is checked: "12345" or a seven-character entry is rejected,
                // while any six characters pass and are sent as verificationCode.
                if (code.length() != 6) {
                    ToastUtil.showShort(this.getActivity(), "请输入6位短信验证码");
                    return;
                }

                checkSmsCode(number, code);
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A touch outside the focused field hides the soft keyboard and clears focus, before the
        // touch is handled as usual.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {// 获得当前得到焦点的View
            View focusView = getCurrentFocus();
            if (immUtil.isShouldHideKeyboard(focusView, event)) {
                immUtil.hideKeyboard(focusView.getWindowToken());
                focusView.clearFocus();
            }
        }
        // The event is always passed on, so hiding the keyboard does not swallow the tap.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Package-visible and final so VerifyCodeHandler can start the request.
     */
    final void submitData() {
        // Each of the three listener callbacks dismisses this dialog.
        final LoadingDialogView dialog = LoadingDialogView.LoadingDialog(this.getActivity(), false);

        VolleyRequest.StringRequestPost("https://server.example/sindar/smartourist/app/interfaces/accountCenter/bindingPhone", new VolleyListener<String>() {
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
        }, new HashMap<String, String>() {
            {
                // The anonymous map's initializer runs when submitData is called, so the phone and
                // code sent are those in the fields at that moment, and argsModel must be non-null
                // by then.
                put("source", "android");
                put("imeiCode", HelperData.DEVICE_IMEI);
                put("equipmentCode", "");
                put("equipmentType", Build.BOARD + " " + Build.MODEL);
                put("channelCode", "001");
                put("thirdCode", argsModel.getId());
                put("headPic", argsModel.getImage());
                put("nickname", argsModel.getNickName());
                put("sex", argsModel.getSex());
                put("username", txtPhone.getText().toString().trim());
                put("verificationCode", txtCode.getText().toString().trim());
            }
        });
    }

    /**
     * Handles the bind reply and fills a UserModel from its "data" object; any missing key or bad
     * JSON ends in the catch below, which shows the data-exception toast and keeps the screen
     * open.
     */
    private void submitDataResult(String json) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            String success = jsonObj.getString("success");

            // Any letter case of "T" counts as success; any other value takes the failure branch
            // with the server's message.
            if (success.equalsIgnoreCase("T")) {
                jsonObj = jsonObj.getJSONObject("data");

                String id           = jsonObj.getString("id");
                String accountId    = jsonObj.getString("accountId");
                String image        = HelperMethod.dealImagePath(jsonObj.getString("headPic"));
                String nickName     = jsonObj.getString("nickname");
                String regTime      = HelperMethod.removeNull(jsonObj, "registerTime");
                String name         = jsonObj.getString("realName");
                String sex          = jsonObj.getString("sex");
                String idCard       = jsonObj.getString("idNumber");
                String phone        = jsonObj.getString("phone");
                String email        = jsonObj.getString("email");
                TypeModel province  = new TypeModel(jsonObj.getString("provinceId"), "", jsonObj.getString("province"));
                TypeModel city      = new TypeModel(jsonObj.getString("cityId"), "", jsonObj.getString("city"));
                TypeModel district  = new TypeModel(jsonObj.getString("districtId"), "", jsonObj.getString("district"));
                String address      = jsonObj.getString("address");
                String signature    = jsonObj.getString("individualitySignature");
                int credits         = HelperMethod.dealInt(jsonObj, "integral");
                // Only the exact string "1" gives true; "0", "" or any other value gives false.
                boolean isDesigner  = jsonObj.getString("isDesigner").equals("1");
                boolean isRealName  = jsonObj.getString("isRealName").equals("1");
                // username and password are not set on the model; they go to refreshUserShare
                // separately.
                String username     = jsonObj.getString("username");
                String password     = jsonObj.getString("password");

                UserModel model = new UserModel();
                model.setId(id);// 用户ID
                model.setAccountId(accountId);// 用户账号ID
                model.setImage(image);// 用户头像
                model.setNickName(nickName);// 用户昵称
                model.setRegTime(regTime);// 注册时间
                model.setName(name);// 真名
                model.setSex(sex);// 用户性别
                model.setIdCard(idCard);// 身份证号码
                model.setPhone(phone);// 联系电话
                model.setEmail(email);// 电子邮箱
                model.setProvince(province);// 所在省份
                model.setCity(city);// 所在城市
                model.setDistrict(district);// 所在区县
                model.setAddress(address);// 联系地址
                model.setSignature(signature);// 个人签名
                model.setCredits(credits);// 积分数
                model.setDesigner(isDesigner);// 是否是设计师（1：是；0：否）
                model.setRealName(isRealName);// 是否实名认证（1：是；0：否）

                HelperMethod.refreshUserShare(model, username, password);

                // Result 3004 is set before closing so the caller can recognise a successful
                // binding; the failure branch closes without setting a result.
                this.getActivity().setResult(3004);
                this.getActivity().onBackPressed();
            } else {
                ToastUtil.showShort(getActivity(), jsonObj.getString("message"));
                // A failure reported by the server also closes the screen, after showing its
                // message.
                getActivity().onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName()
                    + " --> submitDataResult()方法");
        }
    }

    private void getImgCode() {
        // The Handler is created here, on the main thread that runs onCreate and onClick, so
        // handleMessage runs there too and may update btnImgCode.
        HelperData.queryImgCode(this.getActivity(), new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Only a message with what 4001 and a non-empty string is used, and the string
                // goes to loadBase64 for btnImgCode; any other message leaves the current image in
                // place.
                if (msg.what == 4001) {
                    String value = (String) msg.obj;
                    if (!TextUtils.isEmpty(value)) {
                        HelperMethod.loadBase64(getActivity(), btnImgCode, value);
                    }
                }
            }
        });
    }

    private void getSmsCode(String phone, String code) {
        if (jSmsUtil == null) {
            jSmsUtil = new JSmsUtil(getActivity());
            jSmsUtil.setColors(new int[]{R.color.font_title, R.color.color_2a9eec});
        }
        // The countdown on btnCode starts at once, before the SMS request replies.
        jSmsUtil.startTimer(btnCode);

        HelperData.querySmsCode(this.getActivity(), phone, code, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Any reply other than what 4001 stops the countdown early; a 4001 reply lets it
                // run on.
                if (msg.what != 4001) {
                    jSmsUtil.stopTimer(btnCode);
                }
            }
        });
    }

    private void checkSmsCode(String phone, String code) {
        // The phone and code arguments are not read; submitData takes both from the text fields
        // itself.
        submitData();
    }

    /**
     * Builds a reply shaped like a successful bind response, a "success"/"message"/"data" object
     * holding each field submitDataResult reads, and runs it through submitDataResult, so the
     * parsing, storage and 3004 result run without a network request.
     */
    private void createJsonTestSubmit() {
        try {
            Random random = new Random();
            // 个人信息json
            JSONObject jsonObj = new JSONObject();

            jsonObj.put("id",               "UID1234567890");// 用户ID
            jsonObj.put("accountId",        "UID1234567890");// 用户账号ID
            jsonObj.put("headPic",          "personal.jpg");// 用户头像
            jsonObj.put("nickname",         "测试昵称");// 用户昵称
            jsonObj.put("registerTime",     "2018-08-07 14:36:58");// 注册时间
            jsonObj.put("realName",         "测试用户");// 真名
            // sex, integral and the two flags use random values, so each run stores a different
            // mix; isDesigner and isRealName hold 1 only when nextInt(2) returns 1.
            jsonObj.put("sex",              random.nextInt(3));// 性别
            jsonObj.put("idNumber",         "000000000000000000");// 身份证号码
            jsonObj.put("phone",            "13800000000");// 联系电话
            jsonObj.put("email",            "user@mail.example");// 电子邮箱
            jsonObj.put("provinceId",       "20");// 所在省份
            jsonObj.put("province",         "山东省");// 所在省份
            jsonObj.put("cityId",           "20_16");// 所在城市
            jsonObj.put("city",             "淄博市");// 所在城市
            jsonObj.put("districtId",       "20_16_5");// 所在区县
            jsonObj.put("district",         "张店区");// 所在区县
            jsonObj.put("address",          "示例路1号");// 联系地址
            jsonObj.put("individualitySignature", "我就是我，不一样的我");// 个人签名
            jsonObj.put("integral",         random.nextInt(999));// 积分数
            jsonObj.put("isDesigner",       random.nextInt(2));// 是否是设计师（1：是；0：否）
            jsonObj.put("isRealName",       random.nextInt(2));// 是否实名认证（1：是；0：否）
            jsonObj.put("username",         "13800000000");// 用户名
            jsonObj.put("password",         "PASSWORD_PLACEHOLDER");// 密码

            // 所有信息json
            JSONObject mJsonObj = new JSONObject();
            mJsonObj.put("success", "T");
            mJsonObj.put("message", "");
            mJsonObj.put("data", jsonObj);

            submitDataResult(mJsonObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName()
                    + " --> createJsonTestSubmit()方法");
        }
    }

}
