/*
 * Collects a custom travel request and posts it to the server. The user picks one of four theme
 * tabs, edits contact name and phone, picks dates in a calendar and a departure city from a search
 * screen, and sets adult and child counts, a per-person budget, booking items and a remark;
 * destinations come from the intent's "list" extra. Much of the form state lives in view tags
 * rather than fields: a Boolean on each theme tab, a String[] of dates on the time field, and
 * Integers on the two count fields. onClick validates those tags and texts in order, and
 * submitData builds a form map with a nested JSON string. On success the result screen opens and
 * this one finishes with result code 3001.
 */
package com.jalvovik.haiertravel.custom;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.android.volley.VolleyError;
import com.cosmoplat.rv.R;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.helpers.HelperShared;
import com.jalvovik.extend.models.SimpleModel;
import com.jalvovik.extend.models.UserModel;
import com.jalvovik.haiertravel.single.city.CitySearchActivity;
import com.tools.Functions;
import com.tools.calendar.CalendarUtil;
import com.tools.helpers.HelperActivity;
import com.tools.maps.AMapUtil;
import com.tools.utils.InputMethodManagerUtil;
import com.tools.utils.PermissionUtil;
import com.tools.utils.RegexUtil;
import com.tools.utils.SizeUtil;
import com.tools.utils.ToastUtil;
import com.tools.utils.VolleyUtil.VolleyListener;
import com.tools.utils.VolleyUtil.VolleyRequest;
import com.tools.views.LoadingDialogView;
import com.tools.views.UIAlertView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomBookActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created in initView before any touch arrives; dispatchTouchEvent relies on it to hide the
     * keyboard.
     */
    private InputMethodManagerUtil immUtil;
    /**
     * Built by initCalendar during initData; onBackPressed asks it to close its view first, so it
     * must exist before the first back press.
     */
    private CalendarUtil mCalendarUtil;

    /**
     * Intent extras; they must be present and hold "list", and the same bundle is forwarded
     * unchanged to the result screen on success.
     */
    private Bundle args;
    private List<String> argsList;
    /**
     * Latest successful location fix, or null until one arrives; handed to the city search screen
     * as "location".
     */
    private AMapLocation location;
    /**
     * Kept so stopLocation clears the shared AMapUtil handler only if it is still the one this
     * screen installed.
     */
    private Handler locationHandler;

    private RelativeLayout btnBack;
    private TextView txtTitle;
    private EditText txtPerson;
    private EditText txtPhone;
    private TextView txtTime;
    private TextView txtPlaceFrom;
    private TextView txtPlaceTo;
    private TextView txtPersons;
    private TextView txtChildren;
    private TextView txtPrice;
    private RelativeLayout btnCutPersons;
    private RelativeLayout btnAddPersons;
    private RelativeLayout btnCutChildren;
    private RelativeLayout btnAddChildren;
    private LinearLayout layout;
    private EditText txtRemark;
    private TextView txtNum;
    private TextView btnSubmit;

    /**
     * Remark limit: a value above zero shows the counter row, the counter turns red above it, and
     * submission is refused when the trimmed remark is longer.
     */
    private int maxLength = 500;//最大字数
    /**
     * Nine booking items whose ids are their list positions "0" to "8"; their checked flags are
     * what submitData joins into bookList.
     */
    private List<SimpleModel> lstBook;//待预定项目
    /**
     * Nine budget choices shown in the popup; only the chosen name is kept, in txtPrice.
     */
    private List<SimpleModel> lstPrice;//人均价格
    /**
     * The four theme tabs in layout order; in each tab, child 0 holds the image, child 1 the theme
     * name that gets sent, and child 2 the check mark, and the tab's tag holds its Boolean
     * selection.
     */
    private List<RelativeLayout> lstLayouts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelperMethod.setFullScreen(this);
        setContentView(R.layout.activity_custom_book);

        // getExtras returns null when the intent carries none, and the next line would then fail,
        // so callers must pass a bundle with "list".
        args = getIntent().getExtras();
        argsList = args.getStringArrayList("list");
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not request code 1000, so any result delivered with
        // 3003 and data sets the departure city from the "data" extra.
        if (resultCode == 3003 && data != null) {
            txtPlaceFrom.setText(data.getStringExtra("data"));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Location starts here only when PermissionUtil accepts the result; otherwise location
        // stays null and the city search receives null.
        if (PermissionUtil.checkRequestPermissionsResult(getActivity(), permissions, grantResults)) {
            initLocation();
        }
    }

    @Override
    public void onBackPressed() {
        // An open calendar consumes the back press and is closed instead of leaving the screen.
        if (mCalendarUtil.closeView()) {
            return;
        }

        super.onBackPressed();
        HelperMethod.onBackPressed(getActivity());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Location is stopped before drawables are released, so the shared AMapUtil no longer
        // posts to this screen's handler.
        stopLocation();
        gcBackground();
    }

    //初始化视图控件
    private void initView() {
        btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        txtPerson = (EditText) findViewById(R.id.txt_person);
        txtPhone = (EditText) findViewById(R.id.txt_phone);
        txtTime = (TextView) findViewById(R.id.txt_time);
        txtPlaceFrom = (TextView) findViewById(R.id.txt_place_from);
        txtPlaceTo = (TextView) findViewById(R.id.txt_place_to);
        txtPersons = (TextView) findViewById(R.id.txt_persons);
        txtChildren = (TextView) findViewById(R.id.txt_children);
        txtPrice = (TextView) findViewById(R.id.txt_price);
        btnCutPersons = (RelativeLayout) findViewById(R.id.btn_cut_persons);
        btnAddPersons = (RelativeLayout) findViewById(R.id.btn_add_persons);
        btnCutChildren = (RelativeLayout) findViewById(R.id.btn_cut_children);
        btnAddChildren = (RelativeLayout) findViewById(R.id.btn_add_children);
        layout = (LinearLayout) findViewById(R.id.layout);
        txtRemark = (EditText) findViewById(R.id.txt_remark);
        txtNum = (TextView) findViewById(R.id.txt_num);
        btnSubmit = (TextView) findViewById(R.id.btn_submit);

        // Tabs must be added in this order, because initBackground assigns theme images 1 to 4 by
        // index and submitData reads the theme name by position.
        lstLayouts = new ArrayList<>();
        lstLayouts.add((RelativeLayout) findViewById(R.id.btn_tab1));
        lstLayouts.add((RelativeLayout) findViewById(R.id.btn_tab2));
        lstLayouts.add((RelativeLayout) findViewById(R.id.btn_tab3));
        lstLayouts.add((RelativeLayout) findViewById(R.id.btn_tab4));
        // Runs only after lstLayouts is filled, because it reads the tabs by index.
        initBackground();

        // The lists and immUtil must exist before initData, since resetView and refreshList fill
        // and read lstBook straight away.
        lstPrice = new ArrayList<>();
        lstBook = new ArrayList<>();
        immUtil = new InputMethodManagerUtil(getActivity());
        initData();

        btnBack.setOnClickListener(this);
        txtTime.setOnClickListener(this);
        txtPlaceFrom.setOnClickListener(this);
        txtPrice.setOnClickListener(this);
        btnCutPersons.setOnClickListener(this);
        btnAddPersons.setOnClickListener(this);
        btnCutChildren.setOnClickListener(this);
        btnAddChildren.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        // Gives single selection: a tap compares every tab's id with the tapped view and marks
        // only that one, clearing the other three.
        for (int i = 0; i < lstLayouts.size(); i++) {
            lstLayouts.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < lstLayouts.size(); i++) {
                        RelativeLayout layout = lstLayouts.get(i);
                        boolean isCheck = layout.getId() == v.getId();
                        changeTheme(layout, isCheck);
                    }
                }
            });
        }

        txtRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The count refresh is posted 10 ms later instead of running inside the watcher,
                // so checkEditState reads the text after the edit has been applied.
                txtRemark.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkEditState();
                    }
                }, 10);
            }
        });
    }

    //初始化背景
    private void initBackground() {
        // Every image set here is released again in gcBackground.
        HelperMethod.setBackgroundDrawable(getActivity(), btnBack.getChildAt(0), R.drawable.action_back1);
        HelperMethod.setBitmapDrawable(getActivity(), lstLayouts.get(0).getChildAt(0), R.drawable.img_bg_theme1);
        HelperMethod.setBitmapDrawable(getActivity(), lstLayouts.get(1).getChildAt(0), R.drawable.img_bg_theme2);
        HelperMethod.setBitmapDrawable(getActivity(), lstLayouts.get(2).getChildAt(0), R.drawable.img_bg_theme3);
        HelperMethod.setBitmapDrawable(getActivity(), lstLayouts.get(3).getChildAt(0), R.drawable.img_bg_theme4);

        // All four tabs share the same check-mark image; changeTheme only toggles its visibility.
        for (int i = 0; i < lstLayouts.size(); i++) {
            HelperMethod.setBackgroundDrawable(getActivity(), lstLayouts.get(i).getChildAt(2), R.drawable.img_chk_select1);
        }
    }

    //强制回收背景
    private void gcBackground() {
        // Frees the images set in initBackground, changePersons and changeChildren;
        // clearBitmapDrawable is called last, after the individual views.
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));

        for (int i = 0; i < lstLayouts.size(); i++) {
            HelperMethod.clearBackgroundDrawable(lstLayouts.get(i).getChildAt(2));
        }

        HelperMethod.clearBackgroundDrawable(btnCutPersons.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(btnAddPersons.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(btnCutChildren.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(btnAddChildren.getChildAt(0));
        HelperMethod.clearBitmapDrawable(getActivity());
    }

    //初始赋值
    private void initData() {
        txtTitle.setText("选择定制主题");

        // Each id is the list size before its add, so the ids run "0" to "8" and match positions.
        lstPrice.clear();
        lstPrice.add(new SimpleModel(String.valueOf(lstPrice.size()), "1000元以内/人"));
        lstPrice.add(new SimpleModel(String.valueOf(lstPrice.size()), "1000~3000元/人"));
        lstPrice.add(new SimpleModel(String.valueOf(lstPrice.size()), "3000~5000元/人"));
        lstPrice.add(new SimpleModel(String.valueOf(lstPrice.size()), "5000~10000元/人"));
        lstPrice.add(new SimpleModel(String.valueOf(lstPrice.size()), "10000~15000元/人"));
        lstPrice.add(new SimpleModel(String.valueOf(lstPrice.size()), "15000~25000元/人"));
        lstPrice.add(new SimpleModel(String.valueOf(lstPrice.size()), "25000~35000元/人"));
        lstPrice.add(new SimpleModel(String.valueOf(lstPrice.size()), "35000元以上/人"));
        lstPrice.add(new SimpleModel(String.valueOf(lstPrice.size()), "无明确预算"));

        lstBook.clear();
        // "房车" is the only item that resetView pre-checks, and refreshList gives it no click
        // listener, so it always stays selected.
        lstBook.add(new SimpleModel(String.valueOf(lstBook.size()), "房车"));
        lstBook.add(new SimpleModel(String.valueOf(lstBook.size()), "机票"));
        lstBook.add(new SimpleModel(String.valueOf(lstBook.size()), "酒店"));
        lstBook.add(new SimpleModel(String.valueOf(lstBook.size()), "用车"));
        lstBook.add(new SimpleModel(String.valueOf(lstBook.size()), "导游"));
        lstBook.add(new SimpleModel(String.valueOf(lstBook.size()), "用餐"));
        lstBook.add(new SimpleModel(String.valueOf(lstBook.size()), "门票"));
        lstBook.add(new SimpleModel(String.valueOf(lstBook.size()), "签证"));
        lstBook.add(new SimpleModel(String.valueOf(lstBook.size()), "保险"));

        // The counter's parent row is hidden when maxLength is 0 or less; with 500, the limit
        // label reads "/500".
        LinearLayout layerNum = (LinearLayout) txtNum.getParent();
        layerNum.setVisibility(maxLength > 0 ? View.VISIBLE : View.GONE);
        TextView txtMax = (TextView) findViewById(R.id.txt_max_num);
        txtMax.setText("/" + maxLength);

        // resetView needs lstBook filled first; initCalendar runs afterwards, so the calendar
        // starts with txtTime's tag already cleared.
        resetView();
        initCalendar();
        // Starts locating only if permission check 1 passes; otherwise onRequestPermissionsResult
        // starts it later.
        if (PermissionUtil.checkPermission(getActivity(), 1)) {
            initLocation();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the departure city case fills this bundle.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            case R.id.txt_time:
                if (mCalendarUtil != null) {
                    // The tag holds the [start, end] pair from the last pick, so the calendar
                    // reopens on that range.
                    if (txtTime.getTag() != null) {
                        String[] arr = (String[]) txtTime.getTag();
                        mCalendarUtil.showView(arr[0], arr[1]);
                    } else {
                        mCalendarUtil.showView(null, null);
                    }
                }
                break;
            case R.id.txt_place_from:
                bundle.putParcelable("location", location);
                // Request code 1000; the chosen city comes back through onActivityResult with
                // result code 3003.
                HelperActivity.startActivityForResult(getActivity(), bundle, CitySearchActivity.class, 1000);
                break;
            case R.id.btn_cut_persons:
            case R.id.btn_add_persons:
                // Both buttons share one path: add is true unless the cut button was tapped.
                changePersons(v.getId() != R.id.btn_cut_persons);
                break;
            case R.id.btn_cut_children:
            case R.id.btn_add_children:
                changeChildren(v.getId() != R.id.btn_cut_children);
                break;
            case R.id.txt_price:
                // The popup returns the chosen SimpleModel in msg.obj, and only its display name
                // is kept.
                HelperMethod.showPopupListWindow(getActivity(), "请选择人均预算", lstPrice, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        SimpleModel obj = (SimpleModel) msg.obj;
                        txtPrice.setText(obj.getName());
                    }
                }, true, 5);
                break;
            case R.id.btn_submit:
                // Finds whether any tab is selected and stops at the first true tag; resetView
                // tags every tab false, so an untouched form yields false.
                boolean isCheck = false;
                for (int i = 0; i < lstLayouts.size(); i++) {
                    RelativeLayout layout = lstLayouts.get(i);
                    Object obj = layout.getTag();
                    if (obj != null) {
                        isCheck = (boolean) obj;
                        if (isCheck) {
                            break;
                        }
                    }
                }

                if (!isCheck) {
                    ToastUtil.showShort(getActivity(), "请选择定制主题");
                    return;
                }

                if (TextUtils.isEmpty(txtPerson.getText().toString().trim())) {
                    ToastUtil.showShort(getActivity(), "请输入联系人");
                    return;
                }

                // Whether the phone is valid is decided by RegexUtil.isMobile on the trimmed text.
                if (!RegexUtil.isMobile(txtPhone.getText().toString().trim())) {
                    ToastUtil.showShort(getActivity(), "请输入正确的联系人手机号");
                    return;
                }

                // txtTime's text is set only by the calendar handler, together with its tag, so
                // non-empty text means submitData will find the date pair.
                if (TextUtils.isEmpty(txtTime.getText().toString().trim())) {
                    ToastUtil.showShort(getActivity(), "请选择出行日期");
                    return;
                }

                if (TextUtils.isEmpty(txtPlaceFrom.getText().toString().trim())) {
                    ToastUtil.showShort(getActivity(), "请选择出发城市");
                    return;
                }

                // changePersons clamps to at least 1, so the zero test guards only a tag set some
                // other way; the tag's string form is parsed back to a number.
                if (txtPersons.getTag() == null || Integer.valueOf(txtPersons.getTag().toString()) == 0) {
                    ToastUtil.showShort(getActivity(), "请设置成人人数");
                    return;
                }

                if (TextUtils.isEmpty(txtPrice.getText().toString().trim())) {
                    ToastUtil.showShort(getActivity(), "请选择人均预算");
                    return;
                }

                // Compares the same trimmed length the live counter shows.
                if (txtRemark.getText().toString().trim().length() > maxLength) {
                    ToastUtil.showShort(getActivity(), "补充内容字数过长");
                    return;
                }

                // Nothing is sent until the user confirms; cancel just closes the dialog and
                // leaves the form as it is.
                new UIAlertView.Builder(getActivity())
                        .setTitle("提示")
                        .setMessage("确认提交定制需求？")
                        .setPositiveButton("提交", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                submitData();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create().show();
                break;
        }
    }

    //点击输入框外区域时隐藏软键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Acts only on ACTION_DOWN, and always passes the event on to super, so the tap still
        // reaches its target after the keyboard hides.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (immUtil.isShouldHideKeyboard(v, ev)) {
                immUtil.hideKeyboard(v.getWindowToken());
                v.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    //我的定制提交
    private void submitData() {
        // Contact fields are sent as typed, untrimmed, even though validation trimmed them; userId
        // comes from the stored user info.
        Map<String, String> map = new HashMap<String, String>() {{
            put("userId", HelperShared.getUserInfo().getId());
            put("peopleName", txtPerson.getText().toString());
            put("phone", txtPhone.getText().toString());
        }};

        try {
            JSONObject json = new JSONObject();
            // Sends the name text (child 1) of the first selected tab; validation has already
            // ensured one is selected.
            for (int i = 0; i < lstLayouts.size(); i++) {
                RelativeLayout layout = lstLayouts.get(i);
                Object obj = layout.getTag();
                if (obj == null) {
                    continue;
                }

                boolean checked = (boolean) obj;
                if (checked) {
                    TextView txt = (TextView) layout.getChildAt(1);
                    json.put("theme", txt.getText().toString());
                    break;
                }
            }

            // If the calendar returned no end date, arrTime[1] is null and org.json drops the
            // endTime key, because putting null removes a mapping.
            String[] arrTime = (String[]) txtTime.getTag();
            json.put("beginTime", arrTime[0]);
            json.put("endTime", arrTime[1]);
            json.put("placeFrom", txtPlaceFrom.getText().toString());
            json.put("placeTo", txtPlaceTo.getText().toString());
            // Both tags are Integers written by changePersons and changeChildren, and they are
            // sent as decimal strings.
            json.put("persons", txtPersons.getTag().toString());
            json.put("children", txtChildren.getTag().toString());
            json.put("peoplePrice", txtPrice.getText().toString());

            // Joins checked item names in list order with commas; for example, with 房车 and 酒店
            // checked the result is "房车,酒店".
            StringBuffer builder = new StringBuffer();
            for (int i = 0; i < lstBook.size(); i++) {
                SimpleModel model = lstBook.get(i);
                if (model.isChecked()) {
                    if (builder.length() > 0) {
                        builder.append(",");
                    }
                    builder.append(model.getName());
                }
            }

            json.put("bookList", builder.toString());
            json.put("remark", txtRemark.getText().toString());
            // The whole JSON object travels as a single string form field, trJson.
            map.put("trJson", json.toString());
        } catch (JSONException e) {
            ToastUtil.showShort(getActivity(), "提交失败");
            e.printStackTrace();
            return;
        }

        // Each callback below dismisses this dialog first, so it closes on success, error and
        // cancel alike.
        final LoadingDialogView dialog = LoadingDialogView.LoadingDialog(getActivity(), false);
        VolleyListener<String> listener = new VolleyListener<String>() {
            @Override
            public void onSuccess(String result) {
                dialog.dismiss();
                submitDataResult(result);
            }

            @Override
            public void onError(VolleyError volleyError) {
                dialog.dismiss();
                ToastUtil.showShort(getActivity(), com.tools.R.string.net_exception);
                Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> " + "submitData()方法");
                volleyError.printStackTrace();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        };
        // Posts the form map; the listener is the only path to submitDataResult in normal use.
        VolleyRequest.StringRequestPost("http://api.example/sindar/smartourist/app/interfaces/other/saveTravelRequirement", listener, map);
    }

    //定制结果
    private void submitDataResult(String result) {
        try {
            JSONObject json = new JSONObject(result);
            // "success" must equal "T", ignoring case. Then the result screen opens with the
            // original extras and this screen finishes with code 3001; any other value shows the
            // server's "message". A missing key or unparsable body is caught as a data error.
            if (json.getString("success").equalsIgnoreCase("T")) {
                HelperActivity.startActivity(getActivity(), args, CustomResultActivity.class);
                getActivity().setResult(3001);
                getActivity().finish();
            } else {
                ToastUtil.showShort(getActivity(), json.getString("message"));
            }
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> " + "submitDataResult()方法");
            e.printStackTrace();
        }
    }

    //改变成人数
    private void changePersons(boolean isAdd) {
        // A missing tag counts as 1 before stepping. For example, tag 1 and cut gives 0, which is
        // clamped back to 1, so the adult count never drops below one.
        int value = txtPersons.getTag() == null ? 1 : (int) txtPersons.getTag();
        value += isAdd ? 1 : -1;
        if (value < 1) {
            value = 1;
        }

        // The cut icon uses img_count12 at the minimum and img_count11 above it; the add icon
        // never changes because there is no upper limit.
        HelperMethod.setBackgroundDrawable(getActivity(), btnCutPersons.getChildAt(0), value == 1 ? R.drawable.img_count12 : R.drawable.img_count11);
        HelperMethod.setBackgroundDrawable(getActivity(), btnAddPersons.getChildAt(0), R.drawable.img_count21);
        // The tag holds the number used by validation and submitData, and the text only shows it.
        txtPersons.setTag(value);
        txtPersons.setText(String.valueOf(value));
    }

    //改变儿童人数
    private void changeChildren(boolean isAdd) {
        // Same scheme as changePersons but with a minimum of 0. resetView sets the tag to 1 and
        // steps down, giving 0 with the minimum-state cut icon.
        int value = txtChildren.getTag() == null ? 0 : (int) txtChildren.getTag();
        value += isAdd ? 1 : -1;
        if (value < 0) {
            value = 0;
        }

        HelperMethod.setBackgroundDrawable(getActivity(), btnCutChildren.getChildAt(0), value == 0 ? R.drawable.img_count12 : R.drawable.img_count11);
        HelperMethod.setBackgroundDrawable(getActivity(), btnAddChildren.getChildAt(0), R.drawable.img_count21);
        txtChildren.setTag(value);
        txtChildren.setText(String.valueOf(value));
    }

    //刷新显示列表
    private void refreshList() {
        // Rebuilds the grid from lstBook, three cells per row; the outer loop has no step because
        // i advances once per cell.
        layout.setVisibility(lstBook.size() > 0 ? View.VISIBLE : View.GONE);
        layout.removeAllViews();
        // 5 dp margins, a 50 dp row height and a 20 dp check icon, converted to pixels for this
        // screen.
        int p = SizeUtil.dip2px(getActivity(), 5);
        int h = SizeUtil.dip2px(getActivity(), 50);
        int size = SizeUtil.dip2px(getActivity(), 20);
        for (int i = 0; i < lstBook.size(); ) {
            LinearLayout layItem = new LinearLayout(getActivity());
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
            layItem.setLayoutParams(layoutParams1);
            layItem.setOrientation(LinearLayout.HORIZONTAL);
            for (int j = 0; j < 3; j++) {
                LinearLayout layView = new LinearLayout(getActivity());
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParams2.setMargins(p, p, p, p);
                layoutParams2.weight = 1;
                layView.setLayoutParams(layoutParams2);
                layView.setGravity(Gravity.CENTER_VERTICAL);
                layView.setOrientation(LinearLayout.HORIZONTAL);
                // Cells past the last item stay empty so the weights keep equal widths. For
                // example, 9 items fill exactly 3 rows, and 10 would leave two blank cells in a
                // fourth row.
                if (i < lstBook.size()) {
                    SimpleModel model = lstBook.get(i);
                    ImageView img = new ImageView(getActivity());
                    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(size, size);
                    img.setLayoutParams(lp1);
                    layView.addView(img);

                    TextView txt = new TextView(getActivity());
                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp2.leftMargin = p;
                    txt.setLayoutParams(lp2);
                    txt.setMaxLines(2);
                    txt.setTextSize(14);
                    txt.setTextColor(getResources().getColor(R.color.font_content));
                    txt.setText(model.getName());
                    layView.addView(txt);

                    // Sets the cell's tag and icon from the model before any tap, so the toggle
                    // below reads the right starting state.
                    changeCheckState(layView, model.isChecked());

                    if (!model.getName().equals("房车")) {
                        layView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A missing tag counts as unchecked, and each tap flips the state.
                                boolean checked = v.getTag() == null ? false : (boolean) v.getTag();
                                changeCheckState((LinearLayout) v, !checked);
                            }
                        });
                    }
                }
                layItem.addView(layView);
                i++;
            }
            layout.addView(layItem);
        }
    }

    //更改主题选中状态
    private void changeTheme(RelativeLayout layout, boolean isCheck) {
        // This Boolean is what the submit check and submitData read; child 2, the check mark, is
        // shown only when the tab is selected.
        layout.setTag(isCheck);
        layout.getChildAt(2).setVisibility(isCheck ? View.VISIBLE : View.GONE);
    }

    //改变选中框状态
    private void changeCheckState(LinearLayout layout, boolean isCheck) {
        // The matching model is found by the cell's displayed name, so every item with that name
        // is updated; the names in initData are all distinct.
        layout.setTag(isCheck);
        HelperMethod.setAdapterBitmapDrawable(getActivity(), layout.getChildAt(0), isCheck ? R.drawable.img_chk_select1 : R.drawable.img_chk_normal1);
        TextView txt = (TextView) layout.getChildAt(1);
        for (int i = 0; i < lstBook.size(); i++) {
            SimpleModel model = lstBook.get(i);
            if (model.getName().equals(txt.getText().toString())) {
                model.setChecked(isCheck);
            }
        }
    }

    //重置控件
    private void resetView() {
        // Every theme starts unselected, which also gives each tab a Boolean tag.
        for (int i = 0; i < lstLayouts.size(); i++) {
            changeTheme(lstLayouts.get(i), false);
        }

        // Contact name and phone are prefilled from the stored user and can still be edited.
        UserModel userModel = HelperShared.getUserInfo();
        txtPerson.setText(userModel.getName());
        txtPhone.setText(userModel.getPhone());
        txtTime.setTag(null);
        txtTime.setText("");
        txtPlaceFrom.setText("");

        StringBuffer builder = new StringBuffer();
        // Destinations are joined with commas, for example ["A","B"] gives "A,B"; an empty list
        // leaves the field blank.
        for (int i = 0; i < argsList.size(); i++) {
            if (builder.length() > 0) builder.append(",");
            builder.append(argsList.get(i));
        }
        txtPlaceTo.setText(builder.toString());

        // Setting each tag to 1 and stepping down puts the counts at 1 adult and 0 children and
        // draws their icons through the normal path.
        txtPersons.setTag(1);
        txtChildren.setTag(1);
        changePersons(false);
        changeChildren(false);
        txtPrice.setText("");
        txtRemark.setText("");

        for (int i = 0; i < lstBook.size(); i++) {
            SimpleModel model = lstBook.get(i);
            // Clears every item except "房车", which is checked.
            model.setChecked(model.getName().equals("房车"));
        }
        // The grid must be rebuilt after the flags change, and the counter is reset to match the
        // now-empty remark.
        refreshList();
        checkEditState();
    }

    //初始化地图定位
    private void initLocation() {
        // AMapUtil is a shared instance with a single handler field; this screen installs its own
        // handler and keeps the reference for stopLocation.
        AMapUtil instance = AMapUtil.getInstance();
        instance.handler = locationHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only success messages replace location, so a failed fix keeps the previous value
                // or null.
                if (msg.what == AMapUtil.HANDLER_SUCCESS) {
                    location = (AMapLocation) msg.obj;
                }
            }
        };
        instance.locationClient.startLocation();
    }

    //停止定位
    private void stopLocation() {
        AMapUtil instance = AMapUtil.getInstance();
        if (instance.locationClient.isStarted()) {
            instance.locationClient.stopLocation();
        }
        // Another screen may have installed its own handler since then; it is cleared only if it
        // is still this one.
        if (instance.handler == locationHandler) {
            instance.handler = null;
        }
    }

    //初始化日历控件
    private void initCalendar() {
        mCalendarUtil = new CalendarUtil(getActivity());
        mCalendarUtil.setTitle("选择出行时间");
        mCalendarUtil.setDateDescX("出行");
        mCalendarUtil.setDateDescY("返程");
        // The calendar reports dateX and dateY in the message data; the tag keeps both, and the
        // text shows "dateX 至 dateY", or just dateX when dateY is empty.
        mCalendarUtil.setHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                String dateX = bundle.getString("dateX");
                String dateY = bundle.getString("dateY");
                txtTime.setTag(new String[]{dateX, dateY});
                txtTime.setText(dateX + (TextUtils.isEmpty(dateY) ? "" : " 至 " + dateY));
            }
        });
        // Created only after title, labels and handler are set.
        mCalendarUtil.createView();
    }

    //判断字数限制
    private void checkEditState() {
        // Counts the trimmed remark. For example, 501 characters with a limit of 500 shows 501 in
        // red, matching the rejection in onClick.
        int len = txtRemark.getText().toString().trim().length();
        txtNum.setText(String.valueOf(len));
        txtNum.setTextColor(getResources().getColor(len > maxLength ? R.color.color_ff725c : R.color.font_hint));
    }

    //定制结果模拟数据
    private void createJsonTestSubmit() {
        // Builds a success reply locally and passes it through submitDataResult, following the
        // same path as a real server success.
        try {
            JSONObject json = new JSONObject();
            json.put("success", "T");
            json.put("message", "");
            submitDataResult(json.toString());
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> " + "createJsonTestSubmit()方法");
            e.printStackTrace();
        }
    }

    /**
     * Returns this activity; inner listeners call it because `this` inside an anonymous class
     * refers to the listener, not the activity.
     */
    private Activity getActivity() {
        return CustomBookActivity.this;
    }
}
