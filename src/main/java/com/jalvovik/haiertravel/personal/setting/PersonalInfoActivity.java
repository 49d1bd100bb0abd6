/*
 * Shows and edits the signed-in user's profile: avatar, phone, nickname, real name, sex, address
 * and signature. Startup fills the rows from a blank model, then a refresh posted after layout
 * queries the user info. When that reply arrives, isVolleyRequest is set, which unlocks the
 * avatar, sex and address pickers. Text watchers, the pickers and the avatar upload all write into
 * argsModel, and resetData repaints every row from it. Saving validates the fields, asks for
 * confirmation and sends only the fields that differ from the stored user info. On success it
 * merges them into the stored info and sets result code 3003.
 */
package com.jalvovik.haiertravel.personal.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.cosmoplat.rv.R;
import com.jalvovik.extend.enums.SexCategory;
import com.jalvovik.extend.helpers.HelperData;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.helpers.HelperShared;
import com.jalvovik.extend.models.SimpleModel;
import com.jalvovik.extend.models.UserModel;
import com.jalvovik.extend.models.single.AddressData;
import com.jalvovik.extend.models.single.TypeModel;
import com.tools.Functions;
import com.tools.utils.InputMethodManagerUtil;
import com.tools.utils.PermissionUtil;
import com.tools.utils.ToastUtil;
import com.tools.utils.VolleyUtil.VolleyListener;
import com.tools.utils.VolleyUtil.VolleyRequest;
import com.tools.views.LoadingDialogView;
import com.tools.views.UIAlertView;
import com.util.GalleryUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人信息
 */
public class PersonalInfoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Drives the spinner for the user-info query. It is disabled after the first reply, so the
     * user cannot pull to refresh again.
     */
    private SwipeRefreshLayout            refreshableView;
    private RelativeLayout                btnBack, btnAction;
    private TextView                      txtTitle;
    private RelativeLayout                imgUser;
    private ImageView                     img;
    /**
     * Rows are addressed by index. Child 1 of each row is its value view: an EditText for rows 2,
     * 3 and 6, a TextView for 1, 4 and 5. Child 2 is the arrow image. resetData shows phone,
     * nickname, name, sex, address and signature in rows 1 to 6.
     */
    private List<LinearLayout>            lstLayouts;
    private InputMethodManagerUtil        immUtil;
    /**
     * Working copy that every edit goes into. HelperShared.getUserInfo() holds the stored copy,
     * which submitData and submitDataResult compare against field by field.
     */
    private UserModel                     argsModel;                //记录用户信息
    private AddressData                   mData;                    //地址数据
    /**
     * Starts false and becomes true on the first user-info reply, whether it succeeded or not.
     * Until then, taps on the avatar, sex and address do nothing.
     */
    private boolean                       isVolleyRequest = false;  //网络请求状态

    /**
     * The full-screen helper runs before setContentView, and initView runs after it because it
     * looks up views from the inflated layout.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelperMethod.setFullScreen(getActivity());
        setContentView(R.layout.activity_personal_info);
        initView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the outcome of the permission request made in initData
        // (PermissionUtil.checkPermission with 4) back to PermissionUtil.
        PermissionUtil.checkRequestPermissionsResult(getActivity(), permissions, grantResults);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches GalleryUtil.openCapture(getActivity(), 1, 1) in onClick. Only the
        // first path in the "data" list is uploaded.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) { //单张图片选取
                if (data != null) { saveImage(data.getStringArrayListExtra("data").get(0)); }
            }
        }
    }

    public void onBackPressed() {
        // The default back handling runs first, then the shared helper's back behaviour.
        super.onBackPressed();
        HelperMethod.onBackPressed(getActivity());
    }

    /**
     * Clears the pending avatar tag and releases the drawables that initBackground set.
     */
    protected void onDestroy() {
        super.onDestroy();
        deleteImage();
        gcBackground();
    }

    private Activity getActivity() {
        return PersonalInfoActivity.this;
    }

    /**
     * The order matters. initData calls resetData, which creates argsModel if it is null, before
     * the text watchers are attached further down. So the watchers never see a null model, and the
     * first fill of the fields does not pass through them.
     */
    private void initView() {
        refreshableView = (SwipeRefreshLayout) findViewById(R.id.refreshable_view);
        {
            btnBack = (RelativeLayout) findViewById(R.id.btn_back);
            btnAction = (RelativeLayout) findViewById(R.id.btn_action);
            txtTitle = (TextView) findViewById(R.id.txt_title);
        }
        imgUser = (RelativeLayout) findViewById(R.id.img_user);
        {
            img = (ImageView) findViewById(R.id.img);
        }
        lstLayouts = new ArrayList<>();
        lstLayouts.add(0, (LinearLayout) findViewById(R.id.btn_layout0));
        lstLayouts.add(1, (LinearLayout) findViewById(R.id.btn_layout1));
        lstLayouts.add(2, (LinearLayout) findViewById(R.id.btn_layout2));
        lstLayouts.add(3, (LinearLayout) findViewById(R.id.btn_layout3));
        lstLayouts.add(4, (LinearLayout) findViewById(R.id.btn_layout4));
        lstLayouts.add(5, (LinearLayout) findViewById(R.id.btn_layout5));
        lstLayouts.add(6, (LinearLayout) findViewById(R.id.btn_layout6));
        initBackground();
        // Shared address tree used by the address picker. The picker returns early if this is null
        // or has no provinces.
        mData = HelperData.mData;
        refreshableView.setColorSchemeResources(R.color.color_50b100);
        // false means the spinner does not scale; it settles 150 px from the top.
        refreshableView.setProgressViewEndTarget(false, 150);
        immUtil = new InputMethodManagerUtil(getActivity());
        initData();
        btnBack.setOnClickListener(this);
        btnAction.setOnClickListener(this);
        img.setOnClickListener(this);
        // Posting defers the first query until the layout is attached, so setRefreshing(true)
        // shows a visible spinner.
        refreshableView.post(new Runnable() {
            public void run() {
                refreshView();
            }
        });
        refreshableView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshView();
            }
        });

        // Every row becomes clickable, but only rows whose child 1 is an EditText get a watcher.
        // The loop index is copied into a final local so the anonymous watcher can read it.
        for (int i = 0; i < lstLayouts.size(); i++) {
            lstLayouts.get(i).setOnClickListener(this);
            View content = lstLayouts.get(i).getChildAt(1);
            if (content instanceof EditText) {
                final int index = i;
                ((EditText) content).addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Every keystroke copies the raw, untrimmed text into argsModel. Later
                        // resetData calls also trigger this, because setText fires the watcher,
                        // writing the same value back.
                        switch (index) {
                            case 2: //修改昵称
                                argsModel.setNickName(s.toString());
                                break;
                            case 3: //修改姓名
                                argsModel.setName(s.toString());
                                break;
                            case 6: //修改个性签名
                                argsModel.setSignature(s.toString());
                                break;
                        }
                    }
                });
            }
        }
    }

    /**
     * 设置背景
     */
    private void initBackground() {
        // Sets the back icon (child 0 of btnBack) and the arrow (child 2) of each row.
        // gcBackground clears the same views.
        HelperMethod.setBackgroundDrawable(getActivity(), btnBack.getChildAt(0), R.drawable.action_back1);
        for (int i = 0; i < lstLayouts.size(); i++) { HelperMethod.setBackgroundDrawable(getActivity(), lstLayouts.get(i).getChildAt(2), R.drawable.action_arrow); }
    }

    /**
     * 设置回收
     */
    private void gcBackground() {
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));
        for (int i = 0; i < lstLayouts.size(); i++) { HelperMethod.clearBackgroundDrawable(lstLayouts.get(i).getChildAt(2)); }
        HelperMethod.clearBitmapDrawable(getActivity());
    }

    /**
     * 初始化数据
     */
    private void initData() {
        txtTitle.setText("个人信息");
        HelperMethod.setToolbarAction(getActivity(), btnAction, "保存");
        // The first paint uses an empty UserModel, or closes the screen if the user is not logged
        // in.
        resetData();
        // Requests permissions up front; the result comes back through onRequestPermissionsResult.
        PermissionUtil.checkPermission(getActivity(), 4);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back: //返回
                getActivity().onBackPressed();
                break;
            case R.id.btn_action:   //保存
                // Reads the fields directly and trims them, rather than trusting the untrimmed
                // values the watchers stored.
                String nickName = ((EditText) (lstLayouts.get(2).getChildAt(1))).getText().toString().trim();
                String name = ((EditText) (lstLayouts.get(3).getChildAt(1))).getText().toString().trim();
                String signature = ((EditText) (lstLayouts.get(6).getChildAt(1))).getText().toString().trim();
                // Nickname must never be blank. Because the watchers keep argsModel equal to the
                // raw text, the name and signature checks fire only when the raw text is non-empty
                // but trims to empty. For example, a name of "  " gives argsModel name "  " and a
                // trimmed name "", so the "请设置姓名" toast appears. A fully cleared field passes.
                if (TextUtils.isEmpty(nickName)) {
                    ToastUtil.showShort(getActivity(), "请设置昵称");
                    return;
                } else if (!TextUtils.isEmpty(argsModel.getName()) && TextUtils.isEmpty(name)) {
                    ToastUtil.showShort(getActivity(), "请设置姓名");
                    return;
                } else if (!TextUtils.isEmpty(argsModel.getSignature()) && TextUtils.isEmpty(signature)) {
                    ToastUtil.showShort(getActivity(), "请设置个性签名");
                    return;
                }

                // Trimmed values replace the raw ones before the compare in submitData. If the
                // user cancels the dialog, these edits stay in argsModel unsaved.
                argsModel.setNickName(nickName);
                argsModel.setSignature(signature);
                argsModel.setName(name);
                new UIAlertView.Builder(getActivity())
                        .setTitle("提示")
                        .setMessage("确认更新个人信息？")
                        .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                submitData();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create().show();
                break;
            case R.id.img:  //头像
                // Opens single-image capture with request code 1; the chosen path returns through
                // onActivityResult.
                if (isVolleyRequest) { GalleryUtil.openCapture(getActivity(), 1, 1); }
                break;
            case R.id.btn_layout4:  //性别
                if (isVolleyRequest) {
                    List<SimpleModel> lstModels = new ArrayList<>();
                    // Builds one option per SexCategory. The id is the category index as a string,
                    // the display name is shown, and the enum constant name is the third value.
                    for (SexCategory e : SexCategory.values()) { lstModels.add(new SimpleModel(String.valueOf(e.getIndex()), e.getName(), e.toString())); }
                    HelperMethod.showPopupListWindow(getActivity(), "性别", lstModels, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            SimpleModel args0 = (SimpleModel) msg.obj;
                            // Compares the chosen display name with the current getSexGBK() text.
                            // Only on a change is the id stored with setSex and the rows
                            // repainted.
                            if (args0.getName().equals(argsModel.getSexGBK())) { //与当前性别相同
                                ToastUtil.showShort(getActivity(), "您的性别没有修改");
                                return;
                            }
                            argsModel.setSex(args0.getId());
                            resetData();
                        }
                    }, true, lstModels.size());
                }
                break;
            case R.id.btn_layout5:  //地址
                if (isVolleyRequest) {
                    if (mData == null || mData.getOptions1Items().size() == 0) { return; }
                    List<AddressData.ItemModel> options1Items = mData.getOptions1Items();
                    List<List<AddressData.ItemModel>> options2Items = mData.getOptions2Items();
                    List<List<List<AddressData.ItemModel>>> options3Items = mData.getOptions3Items();
                    // The picker starts at 0/0/0 unless the current province, city and district
                    // ids are found. For example, if the province matches at 3 and the city at 1
                    // under province 3, but no district matches, the picker opens at 3/1/0. Each
                    // break stops the outer search once its level has matched.
                    int options1 = 0, options2 = 0, options3 = 0;
                    for (int i = 0; i < options1Items.size(); i++) {
                        if (options1Items.get(i).getId().equals(argsModel.getProvince().getId())) {
                            options1 = i;
                            if (options2Items.size() > 0) {
                                for (int j = 0; j < options2Items.get(i).size(); j++) {
                                    if (options2Items.get(i).get(j).getId().equals(argsModel.getCity().getId())) {
                                        options2 = j;
                                        if (options3Items.size() > 0 && options3Items.get(i).size() > 0) {
                                            for (int k = 0; k < options3Items.get(i).get(j).size(); k++) {
                                                if (options3Items.get(i).get(j).get(k).getId().equals(argsModel.getDistrict().getId())) {
                                                    options3 = k;
                                                    break;
                                                }
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                    }
                    // The selection callback reads mData again. Any level whose list is empty is
                    // stored as a blank TypeModel, so argsModel never gets a null province, city
                    // or district.
                    OptionsPickerView pvOptions = new OptionsPickerBuilder(getActivity(), new OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int options2, int options3, View v) {
                            List<AddressData.ItemModel> options1Items = mData.getOptions1Items();
                            List<List<AddressData.ItemModel>> options2Items = mData.getOptions2Items();
                            List<List<List<AddressData.ItemModel>>> options3Items = mData.getOptions3Items();
                            TypeModel province = (options1Items.size() > 0 ? options1Items.get(options1) : new TypeModel());
                            TypeModel city = (options2Items.size() > 0 && options2Items.get(options1).size() > 0 ? options2Items.get(options1).get(options2) : new TypeModel());
                            TypeModel district = (options3Items.size() > 0 && options3Items.get(options1).size() > 0 && options3Items.get(options1).get(options2).size() > 0 ? options3Items.get(options1).get(options2).get(options3) : new TypeModel());
                            argsModel.setProvince(province);
                            argsModel.setCity(city);
                            argsModel.setDistrict(district);
                            resetData();
                        }
                    }).setSelectOptions(options1, options2, options3).build();
                    // The three levels are nested by index: options2Items.get(p) holds the cities
                    // of province p, and options3Items.get(p).get(c) holds the districts of that
                    // city.
                    pvOptions.setPicker(mData.getOptions1Items(), mData.getOptions2Items(), mData.getOptions3Items());
                    pvOptions.show();
                }
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch-down, if the focused view is an EditText and the touch falls outside it,
        // the keyboard is hidden and focus is dropped. The event is always passed on afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (immUtil.isShouldHideKeyboard(v, ev)) {  //判断点击是否位于EditText 编辑框
                immUtil.hideKeyboard(v.getWindowToken());    //收起软键盘
                v.clearFocus();     //移除焦点
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 刷新数据
     */
    private void refreshView() {
        refreshableView.setRefreshing(true);
        HelperData.queryUserInfo(getActivity(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only what == 4001 replaces argsModel. Any other reply keeps the current model
                // but still stops the spinner, unlocks the pickers and repaints.
                if (msg.what == 4001) { argsModel = (UserModel) msg.obj; }
                refreshableView.setRefreshing(false);
                refreshableView.setEnabled(false);
                isVolleyRequest = true;
                resetData();
            }
        });
    }

    /**
     * 图片上传
     */
    private void uploadImage(String path) {
        // The file is sent as the multipart field "pic".
        Map<String, File> map = new LinkedHashMap<>();
        map.put("pic", new File(path));
        final LoadingDialogView dialog = LoadingDialogView.LoadingDialog(getActivity(), new boolean[]{false});
        VolleyRequest.FileRequestPost("https://rv.example/sindar/smartourist/app/interfaces/UploadServlet", new VolleyListener<String>() {
            @Override
            public void onSuccess(String response) {
                dialog.dismiss();
                // The loading dialog is dismissed on success, error and cancel alike before
                // anything else runs.
                uploadResult(response);
            }

            @Override
            public void onError(VolleyError error) {
                dialog.dismiss();
                ToastUtil.showShort(getActivity(), com.tools.R.string.net_exception);
                Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> uploadImage()方法");
                error.printStackTrace();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        }, map);
    }

    /**
     * 图片上传结果
     */
    private void uploadResult(String response) {
        try {
            JSONObject dataJson = new JSONObject(response);
            // Success means the "success" field equals "T", ignoring case. The first entry's url,
            // passed through dealImagePath, becomes the new avatar in argsModel only. The server
            // profile changes only when the user saves, which sends it as headPic.
            if (!dataJson.getString("success").equalsIgnoreCase("T")) {
                ToastUtil.showShort(getActivity(), "图片上传失败");
            } else {
                JSONArray jArr = dataJson.getJSONArray("data");
                if (jArr.length() > 0) {
                    argsModel.setImage(HelperMethod.dealImagePath(jArr.getJSONObject(0).getString("url")));
                    resetData();
                } else {
                    ToastUtil.showShort(getActivity(), "图片上传失败");
                }
            }
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> uploadResult()方法");
            e.printStackTrace();
        } finally {
            // Runs on success, failure and parse errors, so the pending path tag never outlives
            // the reply.
            deleteImage();
        }
    }

    /**
     * 提交数据
     */
    private void submitData() {
        // The map always carries id. Every other field is added only if it differs from the stored
        // copy. Province, city and district are compared by id but send both the id and the name.
        // For example, if only the nickname changed, the request body is {id, nickname}.
        final UserModel model = HelperShared.getUserInfo();
        Map<String, String> map = new HashMap<String, String>() {{ put("id", model.getId()); }};
        // Converts the display image path back to resource form with replaceResourcePath before
        // sending it.
        if (!model.getImage().equals(argsModel.getImage())) { map.put("headPic", HelperMethod.replaceResourcePath(argsModel.getImage())); }

        if (!model.getNickName().equals(argsModel.getNickName())) { map.put("nickname", argsModel.getNickName()); }

        if (!model.getName().equals(argsModel.getName())) { map.put("realName", argsModel.getName()); }

        if (!model.getSex().equals(argsModel.getSex())) { map.put("sex", argsModel.getSex()); }

        if (!model.getProvince().getId().equals(argsModel.getProvince().getId())) {
            map.put("provinceId", argsModel.getProvince().getId());
            map.put("province", argsModel.getProvince().getName());
        }
        if (!model.getCity().getId().equals(argsModel.getCity().getId())) {
            map.put("cityId", argsModel.getCity().getId());
            map.put("city", argsModel.getCity().getName());
        }
        if (!model.getDistrict().getId().equals(argsModel.getDistrict().getId())) {
            map.put("districtId", argsModel.getDistrict().getId());
            map.put("district", argsModel.getDistrict().getName());
        }

        if (!model.getSignature().equals(argsModel.getSignature())) { map.put("individualitySignature", argsModel.getSignature()); }

        final LoadingDialogView dialog = LoadingDialogView.LoadingDialog(getActivity(), new boolean[]{false});
        VolleyRequest.StringRequestPost("https://rv.example/sindar/smartourist/app/interfaces/user/updateUser", new VolleyListener<String>() {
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
        }, map);
    }

    /**
     * 提交数据结果
     */
    private void submitDataResult(String response) {
        try {
            JSONObject dataJson = new JSONObject(response);
            if (!dataJson.getString("success").equalsIgnoreCase("T")) {
                // On failure, the server's "message" text is shown and nothing local changes.
                ToastUtil.showShort(getActivity(), dataJson.getString("message"));
            } else {
                ToastUtil.showShort(getActivity(), "更新成功");
                // Copies each changed field into the stored model, then adopts that model as
                // argsModel and saves it. Later compares therefore start from the saved state, and
                // result code 3003 tells the caller the profile changed.
                UserModel model = HelperShared.getUserInfo();
                if (!model.getImage().equals(argsModel.getImage())) { model.setImage(argsModel.getImage()); }
                if (!model.getNickName().equals(argsModel.getNickName())) { model.setNickName(argsModel.getNickName()); }
                if (!model.getName().equals(argsModel.getName())) { model.setName(argsModel.getName()); }
                if (!model.getSex().equals(argsModel.getSex())) { model.setSex(argsModel.getSex()); }

                if (!model.getProvince().getId().equals(argsModel.getProvince().getId())) { model.setProvince(argsModel.getProvince()); }
                if (!model.getCity().getId().equals(argsModel.getCity().getId())) { model.setCity(argsModel.getCity()); }
                if (!model.getDistrict().getId().equals(argsModel.getDistrict().getId())) { model.setDistrict(argsModel.getDistrict()); }

                if (!model.getSignature().equals(argsModel.getSignature())) { model.setSignature(argsModel.getSignature()); }
                argsModel = model;
                HelperShared.setUserInfo(argsModel);
                getActivity().setResult(3003);
            }
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> submitDataResult()方法");
            e.printStackTrace();
        } finally {
            // Repaints after every outcome. Because resetData checks login first, this can also
            // close the screen.
            resetData();
        }
    }

    /**
     * 设置图片
     */
    private void saveImage(String path) {
        // The path stays tagged on imgUser while the upload runs. uploadResult and onDestroy clear
        // it through deleteImage.
        imgUser.setTag(path);
        uploadImage(path);
    }

    /**
     * 删除图片
     */
    private void deleteImage() {
        imgUser.setTag(null);
    }

    /**
     * 重置数据
     */
    private void resetData() {
        // A logged-out user is sent back with result 3003 and nothing is painted.
        if (!HelperShared.isLogin()) {
            getActivity().setResult(3003);
            getActivity().onBackPressed();
            return;
        }
        // Guarantees a non-null model for the watchers, the pickers and the save checks.
        if (argsModel == null) { argsModel = new UserModel(); }
        // The avatar is loaded only when a path exists; an empty path leaves the current image in
        // place.
        if (!TextUtils.isEmpty(argsModel.getImage())) {
            HelperMethod.loadPersonalHeader(getActivity(), imgUser.getChildAt(0), argsModel.getImage());
        }
        ((TextView) (lstLayouts.get(1).getChildAt(1))).setText(argsModel.getPhone());   //默认显示，不用处理
        ((TextView) (lstLayouts.get(2).getChildAt(1))).setText(argsModel.getNickName());
        ((TextView) (lstLayouts.get(3).getChildAt(1))).setText(argsModel.getName());
        ((TextView) (lstLayouts.get(4).getChildAt(1))).setText(argsModel.getSexGBK());
        ((TextView) (lstLayouts.get(5).getChildAt(1))).setText(argsModel.getAddressInfo());
        ((TextView) (lstLayouts.get(6).getChildAt(1))).setText(argsModel.getSignature());
    }

    /**
     * 模拟提交数据->创建Json对象
     */
    private void createJsonTestSubmit() {
        // Builds a local reply with success "T" and an empty message, and runs it through
        // submitDataResult. This applies the same merge, save and result code as a real successful
        // update, without a network call.
        try {
            JSONObject dataJson = new JSONObject();
            dataJson.put("success", "T");
            dataJson.put("message", "");
            submitDataResult(dataJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> createJsonTestSubmit()方法");
        }
    }
}
