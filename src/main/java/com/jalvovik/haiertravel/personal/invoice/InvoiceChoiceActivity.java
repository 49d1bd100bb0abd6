/*
 * Lets the user pick an invoice type and form, then returns the choice to the caller. onCreate
 * reads an InvoiceModel from the "model" extra. initView binds the views and wires the listeners.
 * initData maps the model's type to one of three tabs and its form to the two check buttons.
 * changeTabButton keeps currentTabId and field visibility in step with the selected tab, and
 * changeForm stores the chosen form as a Boolean tag on btnChk1. On submit, onClick copies the
 * tab's fields into the same model, sets result 3003 with it under "data", and closes.
 */
package com.jalvovik.haiertravel.personal.invoice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cosmoplat.rv.R;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.models.order.InvoiceModel;
import com.tools.utils.InputMethodManagerUtil;
import com.tools.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class InvoiceChoiceActivity extends AppCompatActivity implements View.OnClickListener {

    private Bundle args;
    /**
     * Model that is edited in place and sent back on submit; initData replaces it with a new one
     * when the "model" extra is missing.
     */
    private InvoiceModel argsModel;

    private RelativeLayout btnBack;
    private TextView txtTitle, txtTips, txtPerson;
    private EditText txtName, txtCode;
    private LinearLayout btnChk1, btnChk2;
    /**
     * Tabs in type order: index 0 is type 1 and index 2 is type 3, so initData picks a tab with
     * type minus one.
     */
    private List<TextView> lstTabs;
    private TextView btnSubmit;

    /**
     * Holds the view id of the selected tab, not its index; the submit branch of onClick switches
     * on it.
     */
    private int currentTabId;
    private InputMethodManagerUtil immUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //声明全屏
        HelperMethod.setFullScreen(this);
        //初始化视图布局
        setContentView(R.layout.activity_invoice_choice);
        args = getIntent().getExtras();
        argsModel = (InvoiceModel) args.getParcelable("model");
        //初始化视图及事件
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
        //回收内存
        gcBackground();
    }

    private void initView() {
        btnBack = (RelativeLayout) findViewById(R.id.btn_back);

        txtTitle = (TextView) findViewById(R.id.txt_title);

        txtTips = (TextView) findViewById(R.id.txt_tips);
        txtPerson = (TextView) findViewById(R.id.txt_person);
        txtName = (EditText) findViewById(R.id.txt_name);
        txtCode = (EditText) findViewById(R.id.txt_code);
        btnChk1 = (LinearLayout) findViewById(R.id.btn_chk1);
        btnChk2 = (LinearLayout) findViewById(R.id.btn_chk2);
        lstTabs = new ArrayList<>();
        lstTabs.add((TextView) findViewById(R.id.btn_tab1));
        lstTabs.add((TextView) findViewById(R.id.btn_tab2));
        lstTabs.add((TextView) findViewById(R.id.btn_tab3));
        btnSubmit = (TextView) findViewById(R.id.btn_submit);

        //初始化背景
        initBackground();
        //初始化屏幕键盘辅助类
        immUtil = new InputMethodManagerUtil(getActivity());

        //初始化数据
        initData();

        btnBack.setOnClickListener(this);
        btnChk1.setOnClickListener(this);
        btnChk2.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        //页签按钮点击事件
        for (int i = 0; i < lstTabs.size(); i++) {
            TextView view = lstTabs.get(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the already selected tab does nothing, so tab styles and field
                    // visibility are not redrawn.
                    if (currentTabId == v.getId()) return;
                    changeTabButton(v.getId());
                }
            });
        }
    }

    private void initBackground() {
        HelperMethod.setBackgroundDrawable(getActivity(), btnBack.getChildAt(0), R.drawable.action_back1);
    }

    private void gcBackground() {
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(btnChk1.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(btnChk2.getChildAt(0));
        HelperMethod.clearBitmapDrawable(getActivity());
    }

    private void initData() {
        txtTitle.setText("发票");
        // Only the second check button stays visible; the first still holds the form choice in its
        // tag.
        btnChk1.setVisibility(View.GONE);
        if (argsModel == null) {
            argsModel = new InvoiceModel();
            // A new model defaults to form 3, which changeForm below shows with btnChk2 selected.
            argsModel.setForm(3);
        }
        // Types outside 1 to 3 fall through the switch and keep tab 1. For type 3 the saved title
        // and tax number are put back into the inputs, and lstTabs.get(2), the third tab, is
        // selected.
        int activeTabId = 1;
        switch (argsModel.getType()) {
            case 1:
                activeTabId = 1;
                break;
            case 2:
                activeTabId = 2;
                break;
            case 3:
                txtName.setText(argsModel.getTitle());
                txtCode.setText(argsModel.getTaxNo());
                activeTabId = 3;
                break;
        }
        changeTabButton(lstTabs.get(activeTabId - 1).getId());
        // Form 2 selects btnChk1 and any other form selects btnChk2; this call also sets the tag
        // that submit later casts to boolean.
        changeForm(argsModel.getForm() == 2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            case R.id.btn_chk1:
            case R.id.btn_chk2:
                // Tapping btnChk1 passes true and tapping btnChk2 passes false.
                changeForm(v.getId() == R.id.btn_chk1);
                break;
            case R.id.btn_submit:
                switch (currentTabId) {
                    case R.id.btn_tab1:
                        // Tab 1 clears title and tax number, so values from an earlier choice are
                        // not sent back.
                        argsModel.setType(1);
                        argsModel.setTitle("");
                        argsModel.setTaxNo("");
                        break;
                    case R.id.btn_tab2:
                        argsModel.setType(2);
                        // Tab 2 takes its title from the text shown in txtPerson, not from an
                        // input field.
                        argsModel.setTitle(txtPerson.getText().toString().trim());
                        argsModel.setTaxNo("");
                        break;
                    case R.id.btn_tab3:
                        // Tab 3 needs both fields non-blank after trimming; if either is blank a
                        // toast is shown, the model is left unchanged and the screen stays open.
                        if (TextUtils.isEmpty(txtName.getText().toString().trim())) {
                            ToastUtil.showShort(getActivity(), "请填写发票抬头");
                            return;
                        }
                        if (TextUtils.isEmpty(txtCode.getText().toString().trim())) {
                            ToastUtil.showShort(getActivity(), "请填写公司税号");
                            return;
                        }
                        argsModel.setType(3);
                        argsModel.setTitle(txtName.getText().toString().trim());
                        argsModel.setTaxNo(txtCode.getText().toString().trim());
                        break;
                }
                // A tag of true maps to form 2 and false maps to form 3, matching the mapping used
                // in initData.
                argsModel.setForm((boolean) btnChk1.getTag() ? 2 : 3);
                Intent intent = new Intent();
                intent.putExtra("data", argsModel);
                // The caller reads result code 3003 and the "data" extra.
                getActivity().setResult(3003, intent);
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the press that starts a touch is checked; the event is always passed on to super,
        // so the tapped view still receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (immUtil.isShouldHideKeyboard(v, ev)) {//判断用户点击屏幕的点是否需要隐藏键盘
                immUtil.hideKeyboard(v.getWindowToken());
                v.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void changeForm(boolean isElectro) {
        btnChk1.setTag(isElectro);
        // Both images are redrawn on every call, so exactly one of them shows the selected
        // drawable.
        HelperMethod.setBackgroundDrawable(getActivity(), btnChk1.getChildAt(0), isElectro ? R.drawable.img_chk_select14 : R.drawable.img_chk_normal1);
        HelperMethod.setBackgroundDrawable(getActivity(), btnChk2.getChildAt(0), !isElectro ? R.drawable.img_chk_select14 : R.drawable.img_chk_normal1);
    }

    private void changeTabButton(int tabId) {
        currentTabId = tabId;
        for (int i = 0; i < lstTabs.size(); i++) {
            TextView view = lstTabs.get(i);
            boolean selected = view.getId() == tabId;
            // The selected tab gets white text and the filled background; the others get grey text
            // and the border background.
            view.setTextColor(getResources().getColor(selected ? com.tools.R.color.white : R.color.color_777777));
            view.setBackgroundResource(selected ? R.drawable.text_bg_label6 : R.drawable.panel_border_label3);
        }
        ((LinearLayout) txtTips.getParent()).setVisibility(tabId == R.id.btn_tab1 ? View.GONE : View.VISIBLE);
        txtTips.setVisibility(tabId == R.id.btn_tab3 ? View.VISIBLE : View.GONE);
        txtPerson.setVisibility(tabId == R.id.btn_tab2 ? View.VISIBLE : View.GONE);
        txtName.setVisibility(tabId == R.id.btn_tab3 ? View.VISIBLE : View.GONE);
        ((LinearLayout) txtCode.getParent().getParent()).setVisibility(tabId == R.id.btn_tab3 ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns this activity for the helper calls that take an Activity.
     */
    private Activity getActivity() {
        return this;
    }

}
