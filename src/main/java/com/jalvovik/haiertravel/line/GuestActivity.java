/*
 * Edits one traveller record passed in through the Intent extras and returns it to the caller. The
 * record under "model" fills the form, and its isForeign flag picks the layout, labels, card type
 * and which fields are required. On submit, the form is checked, the card number is compared with
 * the other records under "list", and the values are written back into the same model object. That
 * object is then returned under "data" with result code 3003. Two view tags hold state between
 * methods: the sex choice sits on the male button and the card type code sits on the card type
 * text.
 */
package com.jalvovik.haiertravel.line;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.cosmoplat.rv.R;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.models.travel.line.GuestModel;
import com.tools.classes.AllCapTransformationMethod;
import com.tools.utils.InputMethodManagerUtil;
import com.tools.utils.PinyinUtil;
import com.tools.utils.RegexUtil;
import com.tools.utils.TimeUtil;
import com.tools.utils.ToastUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Description : 编辑出行人
 */
public class GuestActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Intent传递参数
     */
    private Bundle args;
    /**
     * The record being edited; initData reads it to fill the form, and submitData overwrites it in
     * place before sending it back.
     */
    private GuestModel argsModel;
    /**
     * Used only by the duplicate card number check on submit; entries are told apart from the
     * edited record by getIndex.
     */
    private List<GuestModel> argsList;

    /**
     * 活动内容
     */
    private RelativeLayout btnBack;
    private TextView txtTitle;
    private EditText txtName;
    private EditText txtFamilyName;
    private EditText txtLastName;
    private LinearLayout btnSexMale;
    private LinearLayout btnSexFemale;
    private LinearLayout btnBirthday;
    private TextView txtCountry;
    private TextView txtCardType;
    private EditText txtCardNum;
    private LinearLayout btnCardValidity;
    private EditText txtPhone;
    private TextView btnSubmit;

    /**
     * 软键盘控制器
     */
    private InputMethodManagerUtil immUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelperMethod.setFullScreen(this);
        setContentView(R.layout.activity_guest);

        // 修改软键盘显示模式
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // 接收传递参数
        args = getIntent().getExtras();
        // Both extras must be read before initView, because initData and the submit handler use
        // these fields directly.
        argsModel = args.getParcelable("model");
        argsList = args.getParcelableArrayList("list");
        // Runs after setContentView, so every findViewById in initView can resolve against the
        // inflated layout.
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
        // Releases the drawables set by initBackground and changeSex, including both sex check
        // icons.
        gcBackground();
    }

    /**
     * 加载内容
     */
    private void initView() {
        // 初始化控件
        btnBack = findViewById(R.id.btn_back);
        txtTitle = findViewById(R.id.txt_title);
        txtName = findViewById(R.id.txt_name);
        txtFamilyName = findViewById(R.id.txt_family_name);
        txtLastName = findViewById(R.id.txt_last_name);
        btnSexMale = findViewById(R.id.btn_sex_male);
        btnSexFemale = findViewById(R.id.btn_sex_female);
        btnBirthday = findViewById(R.id.btn_birthday);
        txtCountry = findViewById(R.id.txt_country);
        txtCardType = findViewById(R.id.txt_card_type);
        txtCardNum = findViewById(R.id.txt_card_num);
        btnCardValidity = findViewById(R.id.btn_card_validity);
        txtPhone = findViewById(R.id.txt_phone);
        btnSubmit = findViewById(R.id.btn_submit);

        // 初始化背景
        initBackground();

        immUtil = new InputMethodManagerUtil(getActivity());
        // initData fills txtName before the TextWatcher below is attached, so the stored family
        // and given names survive the initial load instead of being regenerated from the Chinese
        // name.
        initData();

        // 初始化点击事件
        btnBack.setOnClickListener(this);
        btnSexMale.setOnClickListener(this);
        btnSexFemale.setOnClickListener(this);
        btnBirthday.setOnClickListener(this);
        btnCardValidity.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        txtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The runnable reads the field's current text when it runs, not the Editable
                // passed in, so quick successive edits all end with the latest name.
                txtName.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String name = txtName.getText().toString().trim();
                        if (!TextUtils.isEmpty(name)) {
                            // The first character becomes the family name and the rest the given
                            // name; for a three-character name that is one character and two
                            // characters. A one-character name gives an empty remainder. Any edit
                            // to the name overwrites pinyin typed by hand.
                            txtFamilyName.setText(PinyinUtil.toPinyin(name.substring(0, 1), true));
                            txtLastName.setText(PinyinUtil.toPinyin(name.substring(1), true));
                        } else {
                            txtFamilyName.setText("");
                            txtLastName.setText("");
                        }
                    }
                }, 10);
            }
        });
    }

    /**
     * 初始化背景
     */
    private void initBackground() {
        // These child indexes depend on the layout order: the icon is the first child of the back
        // button and the arrow is the second child of each date row.
        HelperMethod.setBackgroundDrawable(getActivity(), btnBack.getChildAt(0), R.drawable.action_back1);
        HelperMethod.setBackgroundDrawable(getActivity(), btnBirthday.getChildAt(1), R.drawable.action_arrow);
        HelperMethod.setBackgroundDrawable(getActivity(), btnCardValidity.getChildAt(1), R.drawable.action_arrow);
    }

    /**
     * 清除背景
     */
    private void gcBackground() {
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(btnSexMale.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(btnSexFemale.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(btnBirthday.getChildAt(1));
        HelperMethod.clearBackgroundDrawable(btnCardValidity.getChildAt(1));
        HelperMethod.clearBitmapDrawable(getActivity());
    }

    /**
     * 加载数据
     */
    private void initData() {
        // 基础数据
        txtTitle.setText("添加出行人");
        // Both extra rows are shown only for a foreign trip and are removed from layout otherwise.
        findViewById(R.id.layout_1).setVisibility(argsModel.isForeign() ? View.VISIBLE : View.GONE);
        findViewById(R.id.layout_2).setVisibility(argsModel.isForeign() ? View.VISIBLE : View.GONE);
        ((TextView) ((LinearLayout) txtName.getParent()).getChildAt(0)).setText(argsModel.isForeign() ? "中文姓名：" : "姓        名：");
        ((TextView) ((LinearLayout) txtPhone.getParent()).getChildAt(0)).setText(argsModel.isForeign() ? "境内手机：" : "手  机  号：");
        // The transformation only changes how the text is displayed; submitData upper-cases the
        // stored value separately.
        txtFamilyName.setTransformationMethod(new AllCapTransformationMethod(true));
        txtLastName.setTransformationMethod(new AllCapTransformationMethod(true));
        txtName.setText(argsModel.getName());
        txtFamilyName.setText(argsModel.getFamilyName());
        txtLastName.setText(argsModel.getLastName());
        // Only the value "2" selects female; any other value, including an empty one, shows male
        // as selected.
        changeSex(!argsModel.getSex().equals("2"));
        ((TextView) btnBirthday.getChildAt(0)).setText(argsModel.getBirthday());
        txtCountry.setText("中国");
        // The tag holds the card type code that submitData saves: "2" for a passport, "1" for the
        // resident ID card.
        txtCardType.setTag(argsModel.isForeign() ? "2" : "1");
        txtCardType.setText(argsModel.isForeign() ? "护照" : "居民身份证");
        txtCardNum.setHint(argsModel.isForeign() ? "与护照上的号码一致" : "请输入身份证号码");
        txtCardNum.setText(argsModel.getCardNum());
        if (!argsModel.isForeign()) {
            // The 18-character limit applies only to the domestic ID card; passport numbers get no
            // length filter.
            txtCardNum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
        }
        ((TextView) btnCardValidity.getChildAt(0)).setText(argsModel.getCardValidity());
        txtPhone.setText(argsModel.getPhone());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.btn_back: {
                getActivity().onBackPressed();
                break;
            }

            // 男性
            case R.id.btn_sex_male: {
                // The comparison is true here, so this selects male; the same expression in the
                // female case gives false.
                changeSex(v.getId() == R.id.btn_sex_male);
                break;
            }

            // 女性
            case R.id.btn_sex_female: {
                changeSex(v.getId() == R.id.btn_sex_male);
                break;
            }

            // 出生日期
            case R.id.btn_birthday: {
                // 定义时间范围
                Calendar calendarDefault = Calendar.getInstance();
                Calendar calendarMinDate = Calendar.getInstance();
                Calendar calendarMaxDate = Calendar.getInstance();

                // 初始化默认时间
                String defaultDate = ((TextView) btnBirthday.getChildAt(0)).getText().toString().trim();
                if (TextUtils.isEmpty(defaultDate)) {
                    // With no stored birthday, the picker opens at 1 January 2000, since Calendar
                    // months start at 0.
                    calendarDefault.set(2000, 0, 1);
                } else {
                    // The stored text is parsed with the same yyyy-MM-dd pattern that the
                    // selection callback writes back.
                    calendarDefault.setTime(TimeUtil.String2Time(defaultDate, "yyyy-MM-dd"));
                }

                // 设置默认范围
                calendarMinDate.set(1940, 0, 1);
                // The selectable range runs from 1 January 1940 to yesterday, so today or a future
                // date cannot be picked.
                calendarMaxDate.add(Calendar.DATE, -1);

                // 出生日期选择用滚动轴
                new TimePickerBuilder(getActivity(), new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        ((TextView) btnBirthday.getChildAt(0)).setText(TimeUtil.Time2String(date, "yyyy-MM-dd"));
                    }
                }).setDate(calendarDefault).setRangDate(calendarMinDate, calendarMaxDate).build().show();
                break;
            }

            // 证件有效期
            case R.id.btn_card_validity: {
                // 定义时间范围
                Calendar calendarDefault = Calendar.getInstance();
                Calendar calendarMinDate = Calendar.getInstance();
                Calendar calendarMaxDate = Calendar.getInstance();

                // 初始化默认时间
                String defaultDate = ((TextView) btnCardValidity.getChildAt(0)).getText().toString().trim();
                if (TextUtils.isEmpty(defaultDate)) {
                    // With no stored expiry, the picker opens on tomorrow, which matches the
                    // range's lower bound.
                    calendarDefault.add(Calendar.DATE, 1);
                } else {
                    calendarDefault.setTime(TimeUtil.String2Time(defaultDate, "yyyy-MM-dd"));
                }

                // 设置默认范围
                calendarMinDate.add(Calendar.DATE, 1);
                // Opened on day D, the earliest selectable day is D+1 and the latest is the same
                // calendar day ten years later.
                calendarMaxDate.add(Calendar.YEAR, 10);

                // 证件有效期选择用滚动轴
                new TimePickerBuilder(getActivity(), new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        ((TextView) btnCardValidity.getChildAt(0)).setText(TimeUtil.Time2String(date, "yyyy-MM-dd"));
                    }
                }).setDate(calendarDefault).setRangDate(calendarMinDate, calendarMaxDate).build().show();
                break;
            }

            // 提交
            case R.id.btn_submit: {
                // A foreign trip requires the Chinese name, both pinyin names, birthday, card
                // number, expiry and phone. A domestic trip checks the name, the ID card format
                // and the phone, and never reads the date rows. Each failed check shows a toast
                // and returns before anything is saved.
                if (argsModel.isForeign()) {
                    // 基础信息
                    if (TextUtils.isEmpty(txtName.getText().toString().trim()) || TextUtils.isEmpty(txtFamilyName.getText().toString().trim()) || TextUtils.isEmpty(txtLastName.getText().toString().trim())) {
                        ToastUtil.showShort(getActivity(), "请完善基础信息");
                        return;
                    }

                    // 出生日期
                    if (TextUtils.isEmpty(((TextView) btnBirthday.getChildAt(0)).getText().toString().trim())) {
                        ToastUtil.showShort(getActivity(), "请完善出生日期");
                        return;
                    }

                    // 证件号
                    if (TextUtils.isEmpty(txtCardNum.getText().toString().trim())) {
                        ToastUtil.showShort(getActivity(), "请完善证件号信息");
                        return;
                    }

                    // 证件有效期
                    if (TextUtils.isEmpty(((TextView) btnCardValidity.getChildAt(0)).getText().toString().trim())) {
                        ToastUtil.showShort(getActivity(), "请完善证件有效期");
                        return;
                    }

                    // 手机号
                    if (TextUtils.isEmpty(txtPhone.getText().toString().trim())) {
                        ToastUtil.showShort(getActivity(), "请完善手机号信息");
                        return;
                    }

                    // 手机号格式
                    if (!RegexUtil.isMobile(txtPhone.getText().toString().trim())) {
                        ToastUtil.showShort(getActivity(), "手机号格式错误");
                        return;
                    }
                } else {
                    // 姓名
                    if (TextUtils.isEmpty(txtName.getText().toString().trim())) {
                        ToastUtil.showShort(getActivity(), "请完善姓名信息");
                        return;
                    }

                    // 证件号
                    if (TextUtils.isEmpty(txtCardNum.getText().toString().trim())) {
                        ToastUtil.showShort(getActivity(), "请完善证件号信息");
                        return;
                    }

                    // 身份证
                    if (!RegexUtil.isIDNum(txtCardNum.getText().toString().trim())) {
                        ToastUtil.showShort(getActivity(), "请输入有效证件号码");
                        return;
                    }

                    // 手机号
                    if (TextUtils.isEmpty(txtPhone.getText().toString().trim())) {
                        ToastUtil.showShort(getActivity(), "请完善手机号信息");
                        return;
                    }

                    // 手机号格式
                    if (!RegexUtil.isMobile(txtPhone.getText().toString().trim())) {
                        ToastUtil.showShort(getActivity(), "手机号格式错误");
                        return;
                    }
                }

                // 证件号重复
                for (int i = 0; i < argsList.size(); i++) {
                    GuestModel model = argsList.get(i);
                    if (model.getIndex() != argsModel.getIndex() && model.getCardNum().equals(txtCardNum.getText().toString().trim())) {
                        ToastUtil.showShort(getActivity(), "该证件号信息已存在");
                        return;
                    }
                }

                // Reached only after every check on the chosen path and the duplicate scan have
                // passed.
                submitData();
                break;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 隐藏软键盘
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();

            // The helper decides from the focused view and the touch whether the keyboard should
            // close; clearing focus afterwards stops the field from reopening it.
            if (immUtil.isShouldHideKeyboard(v, ev)) {
                immUtil.hideKeyboard(v.getWindowToken());
                v.clearFocus();
            }
        }

        // The event is always passed on, so the tapped view still gets its click after the
        // keyboard hides.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 切换性别
     */
    private void changeSex(boolean isMale) {
        // The Boolean tag is the single record of the sex choice; submitData casts it back to
        // choose between "1" and "2".
        btnSexMale.setTag(isMale);
        HelperMethod.setBackgroundDrawable(getActivity(), btnSexMale.getChildAt(0), isMale ? R.drawable.img_chk_select1 : R.drawable.img_chk_normal1);
        HelperMethod.setBackgroundDrawable(getActivity(), btnSexFemale.getChildAt(0), isMale ? R.drawable.img_chk_normal1 : R.drawable.img_chk_select1);
    }

    /**
     * 获取acticity
     */
    private Activity getActivity() {
        // Gives the anonymous listeners and helpers the activity as their context.
        return this;
    }

    /**
     * 提交数据
     */
    private void submitData() {
        argsModel.setName(txtName.getText().toString());
        // The names are upper-cased here to match the all-caps display.
        argsModel.setFamilyName(txtFamilyName.getText().toString().toUpperCase());
        argsModel.setLastName(txtLastName.getText().toString().toUpperCase());
        // "1" is male and "2" is female, the same codes that initData reads back.
        argsModel.setSex((boolean) btnSexMale.getTag() ? "1" : "2");
        argsModel.setBirthday(((TextView) btnBirthday.getChildAt(0)).getText().toString());
        argsModel.setCountry(txtCountry.getText().toString());
        // The card type comes from the tag set in initData, not from the visible label.
        argsModel.setCardType(txtCardType.getTag().toString());
        argsModel.setCardNum(txtCardNum.getText().toString());
        argsModel.setCardValidity(((TextView) btnCardValidity.getChildAt(0)).getText().toString());
        argsModel.setPhone(txtPhone.getText().toString());

        Intent intent = new Intent();
        intent.putExtra("data", argsModel);
        // The result is set before onBackPressed finishes the activity, so the caller receives the
        // updated model under "data" with code 3003.
        getActivity().setResult(3003, intent);
        getActivity().onBackPressed();
    }
}
