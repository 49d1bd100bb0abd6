/*
 * Screen for writing a new travel note or editing a draft passed in as a TravelsModel: it collects
 * a title, body text, photos and checked types, then posts them to the server. Photos live in
 * lstModel, and refreshImage mirrors them into lstData with a trailing add tile for the grid.
 * Saving runs in two steps: uploadImage sends only local files, then getPictures merges the
 * returned URLs with already-remote paths in list order, and submitData posts the whole note. A
 * static listener lets other code ask the live instance to remove a photo by index.
 */
package com.jalvovik.haiertravel.personal.travels;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cosmoplat.rv.R;
import com.jalvovik.extend.adapters.SimpleCheckViewAdapter;
import com.jalvovik.extend.adapters.single.PhotoViewAdapter;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.helpers.HelperShared;
import com.jalvovik.extend.models.single.ImageModel;
import com.jalvovik.extend.models.single.PhotoModel;
import com.jalvovik.extend.models.single.TypeModel;
import com.jalvovik.extend.models.travel.travel.TravelsModel;
import com.jalvovik.haiertravel.single.image.ShowPhotoActivity;
import com.tools.Common;
import com.tools.Functions;
import com.tools.helpers.HelperActivity;
import com.tools.interfaces.OnItemClickListener;
import com.tools.interfaces.OnRefreshListener;
import com.tools.utils.InputMethodManagerUtil;
import com.tools.utils.PermissionUtil;
import com.tools.utils.SizeUtil;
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
 * 写游记：新建游记，或编辑草稿（extras 中的 "model"）
 * "list" 为游记类型（common/getTypesList type 13），为空时自行请求。
 * 保存草稿 code 1，发布 code 2（与 travel/getNotesList 的 code 对应），成功后返回 3001。
 */
public class TravelsNewActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Sent as the "code" parameter and compared in submitDataResult to pick the success message;
     * any value other than CODE_DRAFT gets the publish message.
     */
    private static final String CODE_DRAFT = "1";
    private static final String CODE_PUBLISH = "2";

    private InputMethodManagerUtil immUtil;
    private Bundle args;
    private RecyclerView mRecyclerView, mRecyclerType;
    private RelativeLayout btnBack, btnAction;
    private TextView txtTitle, txtNum, btnDraft;
    private EditText txtName, txtContent;
    /**
     * Upper bound on trimmed body length: checkInput uses it to reject saving, checkEditState to
     * colour the counter, and initData to show the counter and its "/2000" label. A value of 0 or
     * less hides the counter row.
     */
    private int maxLength = 2000;

    /**
     * 编辑的草稿，新建时为 null
     */
    private TravelsModel argsModel;

    private PhotoViewAdapter adapter;
    /**
     * Grid backing list, rebuilt by refreshImage as a copy of lstModel plus one trailing add tile;
     * positions below lstModel.size() map one-to-one to lstModel indexes.
     */
    private List<PhotoModel> lstData;
    /**
     * The photos in display order; paths starting with "http" (any case) are already on the
     * server, and all others are local files to upload.
     */
    private List<PhotoModel> lstModel;

    private SimpleCheckViewAdapter adapterType;
    /**
     * Type choices shown as a checklist; each TypeModel's checked flag is the selection state that
     * submitData reads.
     */
    private List<TypeModel> lstType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelperMethod.setFullScreen(this);
        setContentView(R.layout.activity_travels_new);

        // A missing extras Bundle is replaced with an empty one so later reads such as the "list"
        // lookup in initData need no null check; argsModel then stays null, which marks a new
        // note.
        args = getIntent().getExtras();
        if (args == null) {
            args = new Bundle();
        }
        argsModel = args.getParcelable("model");

        // 初始化
        initView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.checkRequestPermissionsResult(getActivity(), permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK result that has data is read as a list of picked paths under "data"; each
        // path is appended as a flag-1 photo, followed by a single grid refresh.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                List<String> list = data.getStringArrayListExtra("data");
                for (int i = 0; i < list.size(); i++) {
                    saveImage(list.get(i));
                }
                refreshImage();
            }
        } else if (resultCode == 3003) {   // 删除图片返回结果
            // The Bundle carries the index the photo viewer was opened with; a missing index
            // defaults to -1, which removeImage ignores.
            Bundle bundle = data.getBundleExtra("data");
            int index = bundle.getInt("index", -1);
            removeImage(index);
        }
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first, then HelperMethod.onBackPressed; the close button and
        // a successful save also leave the screen through this method.
        super.onBackPressed();

        // 点击返回按钮
        HelperMethod.onBackPressed(getActivity());
    }

    @Override
    protected void onDestroy() {
        // Clearing the static listener makes refreshListener a no-op once this screen is gone, so
        // removal requests do not reach a destroyed instance.
        super.onDestroy();

        // 释放背景资源
        gcBackground();

        // 释放刷新监听
        setOnRefreshListener(null);
    }

    /**
     * Both adapters are built before initData fills them, and the text watchers are attached only
     * after initData has set any draft text, so those setText calls do not trigger checkEditState.
     */
    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.content_view);
        mRecyclerType = (RecyclerView) findViewById(R.id.content_view_type);
        btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        btnAction = (RelativeLayout) findViewById(R.id.btn_action);
        btnDraft = (TextView) findViewById(R.id.btn_draft);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        txtName = (EditText) findViewById(R.id.txt_name);
        txtContent = (EditText) findViewById(R.id.txt_content);
        txtNum = (TextView) findViewById(R.id.txt_num);

        // 初始化外观
        initBackground();

        // 图片适配器
        lstData = new ArrayList<>();
        lstModel = new ArrayList<>();
        adapter = new PhotoViewAdapter(getActivity(), lstData);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setFocusable(false);

        // 类型适配器
        lstType = new ArrayList<>();
        adapterType = new SimpleCheckViewAdapter(getActivity(), lstType);
        mRecyclerType.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerType.setAdapter(adapterType);
        // Nested scrolling is off so the type list moves with the enclosing page instead of
        // scrolling on its own.
        mRecyclerType.setNestedScrollingEnabled(false);
        mRecyclerType.setFocusable(false);

        // 点击事件
        immUtil = new InputMethodManagerUtil(getActivity());
        initData();
        btnBack.setOnClickListener(this);
        btnAction.setOnClickListener(this);
        btnDraft.setOnClickListener(this);
        txtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The content watcher runs checkEditState after a 10 ms post on the view's queue
                // rather than inline, unlike the title watcher below.
                txtContent.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkEditState();
                    }
                }, 10);
            }
        });
        txtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                checkEditState();
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Photos are created with flag 1, so a flag-0 item is treated as the add tile and
                // opens the picker with the adapter's maximum and the current grid size. Other
                // items open ShowPhotoActivity with deletion allowed, and the position sent equals
                // the lstModel index because lstData begins with a copy of lstModel.
                PhotoModel model = lstData.get(position);
                if (model.getFlag() == 0) {
                    GalleryUtil.openCapture(getActivity(), 1, adapter.getMax_num(), lstData.size());
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("index", position);
                    bundle.putString("path", model.getUrlPath());
                    bundle.putBoolean("isDelete", true);
                    HelperActivity.startActivityForResult(getActivity(), bundle, ShowPhotoActivity.class, 1000);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        adapterType.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // 多选：点击切换选中状态
                TypeModel model = lstType.get(position);
                model.setChecked(!model.isChecked());
                adapterType.notifyDataSetChanged();
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(Context mContext, Object value) {
                // The value passed to refreshListener must be an Integer index, or the cast
                // throws; removeImage drops out-of-range indexes.
                removeImage((int) value);
            }

            @Override
            public void onRefresh(Context mContext) {
            }
        });
    }

    private void initBackground() {
        // 初始化工具栏外观
        HelperMethod.setBackgroundDrawable(getActivity(), btnBack.getChildAt(0), R.drawable.action_close);
    }

    private void gcBackground() {
        // 释放工具栏资源
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));

        // 释放图片资源
        HelperMethod.clearBitmapDrawable(getActivity());
    }

    private void initData() {
        txtTitle.setText(argsModel == null ? "写游记" : "编辑草稿");
        HelperMethod.setToolbarAction(getActivity(), btnAction, "发布");

        // Each grid cell is square, with a side of one third of the screen width after a 25 dp
        // margin. For example, a 1080 px screen with a 75 px margin gives 1005 / 3 = 335 px per
        // cell, rounded down by integer division.
        int pageWidth = SizeUtil.getWindowScreen(getActivity())[0] - SizeUtil.dip2px(getActivity(), 25);
        adapter.setSize_W_H(pageWidth / 3);

        // 草稿内容
        if (argsModel != null) {
            txtName.setText(argsModel.getTitle());
            txtContent.setText(argsModel.getContent());
            // Draft images with an empty URL are skipped; the rest enter lstModel as flag-1
            // photos, so uploadImage later treats those starting with "http" as already uploaded.
            if (argsModel.getImages() != null) {
                for (ImageModel item : argsModel.getImages()) {
                    if (!TextUtils.isEmpty(item.getUrl())) {
                        lstModel.add(new PhotoModel(1, item.getUrl()));
                    }
                }
            }
        }

        // 显示图片
        refreshImage();

        // 游记类型：使用传入的类型，没有时请求
        List<TypeModel> list = args.getParcelableArrayList("list");
        if (list != null) {
            setTypeList(list);
        }
        // The request also runs when the passed list is empty or when every entry lacks an id,
        // because setTypeList drops those entries.
        if (lstType.size() == 0) {
            refreshTypeView();
        }

        // 统计信息
        ((LinearLayout) txtNum.getParent()).setVisibility(maxLength > 0 ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.txt_max_num)).setText("/" + maxLength);
        // Called directly because the text watchers are not attached yet when the draft text is
        // set above.
        checkEditState();

        PermissionUtil.checkPermission(getActivity(), 4);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back: // 关闭
                getActivity().onBackPressed();
                break;
            case R.id.btn_draft:    // 存草稿
                // Drafts and publishing share the upload-then-submit path and differ only in the
                // code passed along; only publishing asks for confirmation first.
                if (checkInput(false)) {
                    uploadImage(CODE_DRAFT);
                }
                break;
            case R.id.btn_action:   // 发布
                if (checkInput(true)) {
                    new UIAlertView.Builder(getActivity())
                            .setTitle("提示")
                            .setMessage("确认发布游记？")
                            .setPositiveButton("发布",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                            // 上传图片
                                            uploadImage(CODE_PUBLISH);
                                        }
                                    }).setNegativeButton("取消", null).create().show();
                }
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 点击输入框以外区域时隐藏键盘
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Only ACTION_DOWN is examined, and the event is always handed on to super, so the tap
            // still reaches the view under it after the keyboard is hidden.
            View v = getCurrentFocus();
            if (immUtil.isShouldHideKeyboard(v, ev)) {
                immUtil.hideKeyboard(v.getWindowToken());
                v.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 检查输入：草稿只需标题或内容之一，发布需要标题和内容
     */
    private boolean checkInput(boolean isPublish) {
        String name = txtName.getText().toString().trim();
        String content = txtContent.getText().toString().trim();
        // Both fields are trimmed before checking, and the length limit applies to drafts too.
        // Example: a draft with an empty title and body "abc" passes, while publishing the same
        // input fails on the title.
        if (content.length() > maxLength) {
            ToastUtil.showShort(getActivity(), "游记内容过长");
            return false;
        }
        if (isPublish) {
            if (TextUtils.isEmpty(name)) {
                ToastUtil.showShort(getActivity(), "请输入游记标题");
                return false;
            }
            if (TextUtils.isEmpty(content)) {
                ToastUtil.showShort(getActivity(), "请输入游记内容");
                return false;
            }
        } else if (TextUtils.isEmpty(name) && TextUtils.isEmpty(content)) {
            ToastUtil.showShort(getActivity(), "请输入游记标题或内容");
            return false;
        }
        return true;
    }

    /**
     * 请求游记类型
     */
    private void refreshTypeView() {
        // Failures are only logged, and lstType stays empty.
        VolleyRequest.StringRequestPost(Common.queryDictionaryList, new VolleyListener<String>() {
            @Override
            public void onSuccess(String content) {
                refreshTypeData(content);
            }

            @Override
            public void onError(VolleyError error) {
                Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshTypeView()方法");
                error.printStackTrace();
            }

            @Override
            public void onCancel() {
            }
        }, new HashMap<String, String>() {{
            put("type", "13");
        }});
    }

    private void refreshTypeData(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            // A "success" value other than T (in any case) leaves the list untouched with no
            // message; a missing key throws and is logged.
            if (obj.getString("success").equalsIgnoreCase("T")) {
                List<TypeModel> list = new ArrayList<>();
                JSONArray arr = obj.getJSONArray("data");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject object = arr.getJSONObject(i);
                    TypeModel model = new TypeModel();
                    model.setId(object.getString("id"));
                    model.setName(object.getString("name"));
                    list.add(model);
                }
                setTypeList(list);
            }
        } catch (Exception e) {
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshTypeData()方法");
            e.printStackTrace();
        }
    }

    /**
     * 设置类型列表：去掉没有主键的“全部”，草稿中已有的类型为选中
     */
    private void setTypeList(List<TypeModel> list) {
        // The passed TypeModel objects themselves are kept and their checked flags overwritten,
        // with draft types matched by id using equals.
        lstType.clear();
        for (TypeModel model : list) {
            if (TextUtils.isEmpty(model.getId())) {
                continue;
            }
            boolean checked = false;
            if (argsModel != null && argsModel.getTypes() != null) {
                for (TypeModel item : argsModel.getTypes()) {
                    if (model.getId().equals(item.getId())) {
                        checked = true;
                        break;
                    }
                }
            }
            model.setChecked(checked);
            lstType.add(model);
        }
        // The type section's parent is hidden when no entry with an id remains.
        adapterType.notifyDataSetChanged();
        ((View) mRecyclerType.getParent()).setVisibility(lstType.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 上传新选的图片（本地路径），已在服务器上的图片不再上传
     */
    private void uploadImage(final String code) {
        // LinkedHashMap keeps local files in lstModel order, which getPictures relies on when it
        // hands out returned URLs one by one. Keys use the lstModel index, so they can skip
        // numbers: photos [remote, /a.jpg, /b.jpg] give pic1 and pic2.
        Map<String, File> fileParams = new LinkedHashMap<>();
        for (int i = 0; i < lstModel.size(); i++) {
            PhotoModel model = lstModel.get(i);
            if (!model.getPath().toLowerCase().startsWith("http")) {
                fileParams.put("pic" + i, new File(model.getPath()));
            }
        }
        // With no local files the upload is skipped and getPictures gets an empty list, so only
        // remote paths are sent.
        if (fileParams.size() == 0) {
            submitData(getPictures(new ArrayList<String>()), code);
        } else {
            // The dialog is dismissed in every callback; after an error or cancel, nothing is
            // submitted.
            final LoadingDialogView dialogView = LoadingDialogView.LoadingDialog(getActivity(), false);
            VolleyRequest.FileRequestPost(Common.appUploadImage, new VolleyListener<String>() {
                @Override
                public void onSuccess(String data) {
                    dialogView.dismiss();
                    uploadResult(data, code);
                }

                @Override
                public void onError(VolleyError volleyError) {
                    dialogView.dismiss();
                    ToastUtil.showShort(getActivity(), com.tools.R.string.net_exception);
                    Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> uploadImage()方法");
                    volleyError.printStackTrace();
                }

                @Override
                public void onCancel() {
                    dialogView.dismiss();
                }
            }, fileParams);
        }
    }

    private void uploadResult(String result, String code) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String state = jsonObject.getString("success");
            if (state.equalsIgnoreCase("T")) {
                // Each entry's url is taken in array order; if fewer URLs come back than files
                // were sent, getPictures leaves the missing photos out.
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                List<String> urls = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    urls.add(jsonArray.getJSONObject(i).getString("url"));
                }
                submitData(getPictures(urls), code);
            } else {
                ToastUtil.showShort(getActivity(), "图片上传失败");
            }
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> uploadResult()方法");
            e.printStackTrace();
        }
    }

    /**
     * 按图片顺序拼接图片路径：服务器上的图片取相对路径，新图片依次取上传结果
     */
    private String getPictures(List<String> uploaded) {
        StringBuffer builder = new StringBuffer();
        int index = 0;
        for (PhotoModel model : lstModel) {
            String path;
            if (model.getPath().toLowerCase().startsWith("http")) {
                path = HelperMethod.replaceResourcePath(model.getPath());
            } else {
                // index counts local photos only, so the n-th local photo gets the n-th uploaded
                // URL.
                path = index < uploaded.size() ? uploaded.get(index) : "";
                index++;
            }
            if (!TextUtils.isEmpty(path)) {
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(path);
            }
        }
        return builder.toString();
    }

    /**
     * 保存游记（code 1 草稿，code 2 发布）
     */
    private void submitData(final String pictures, final String code) {
        // Ids of checked types joined by commas, e.g. "3,7"; empty when nothing is checked.
        final StringBuffer labels = new StringBuffer();
        for (TypeModel model : lstType) {
            if (model.isChecked()) {
                if (labels.length() > 0) {
                    labels.append(",");
                }
                labels.append(model.getId());
            }
        }
        final LoadingDialogView dialogView = LoadingDialogView.LoadingDialog(getActivity(), false);
        VolleyRequest.StringRequestPost(Common.submitMyTravels, new VolleyListener<String>() {
            @Override
            public void onSuccess(String data) {
                dialogView.dismiss();
                submitDataResult(data, code);
            }

            @Override
            public void onError(VolleyError volleyError) {
                dialogView.dismiss();
                ToastUtil.showShort(getActivity(), com.tools.R.string.net_exception);
                Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> submitData()方法");
                volleyError.printStackTrace();
            }

            @Override
            public void onCancel() {
                dialogView.dismiss();
            }
        }, new HashMap<String, String>() {{
            // The map is built when submitData runs, after any upload has finished, so title and
            // content are read at that moment; a new note sends an empty id.
            put("id", argsModel == null ? "" : argsModel.getId());
            put("userId", HelperShared.getUserInfo().getId());
            put("title", txtName.getText().toString().trim());
            put("content", txtContent.getText().toString().trim());
            put("strategyLabel", labels.toString());
            put("pictures", pictures);
            put("code", code);
        }});
    }

    private void submitDataResult(String result, String code) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String state = jsonObject.getString("success");
            if (state.equalsIgnoreCase("T")) {
                // Result 3001 is set before closing so the caller receives it. A failed response
                // shows the server's "message", and if that key is missing the JSON exception
                // leads to the data-error toast instead.
                ToastUtil.showShort(getActivity(), CODE_DRAFT.equals(code) ? "草稿已保存" : "发布成功");
                getActivity().setResult(3001);
                getActivity().onBackPressed();
            } else {
                ToastUtil.showShort(getActivity(), jsonObject.getString("message"));
            }
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> submitDataResult()方法");
            e.printStackTrace();
        }
    }

    private void refreshImage() {
        lstData.clear();
        lstData.addAll(lstModel);
        // The trailing no-argument PhotoModel is the add tile that the click handler tells apart
        // by its flag.
        lstData.add(new PhotoModel());
        adapter.notifyDataSetChanged();

        // 计算控件高度
        int itemCount = adapter.getItemCount();
        ViewGroup.LayoutParams lp = mRecyclerView.getLayoutParams();
        // Height is the cell side times the row count, rounded up over three columns: 4 items give
        // 4 / 3 + 1 = 2 rows, and 6 items give exactly 2.
        lp.height = adapter.getSize_W_H() * (itemCount / 3 + ((itemCount % 3 == 0) ? 0 : 1));
        mRecyclerView.setLayoutParams(lp);
    }

    private void saveImage(String path) {
        lstModel.add(new PhotoModel(1, path));
    }

    private void removeImage(int index) {
        // Out-of-range indexes, including the -1 default, are ignored and the grid is not
        // refreshed.
        if (index >= 0 && index < lstModel.size()) {
            lstModel.remove(index);
            refreshImage();
        }
    }

    private void checkEditState() {
        // Counts trimmed characters, so leading and trailing spaces do not count toward the limit;
        // the counter changes colour once the count passes maxLength, e.g. at 2001.
        int len = txtContent.getText().toString().trim().length();
        txtNum.setText(String.valueOf(len));
        txtNum.setTextColor(getResources().getColor(len > maxLength ? R.color.color_ff725c : R.color.font_hint));
        // Publishing is enabled only when both trimmed fields are non-empty; checkInput still
        // validates again on click.
        boolean enabled = len > 0 && txtName.getText().toString().trim().length() > 0;
        ((TextView) btnAction.getChildAt(1)).setTextColor(getResources().getColor(enabled ? R.color.font_content : R.color.font_hint));
        btnAction.setEnabled(enabled);
    }

    /**
     * Static, so one listener is shared by all instances; the latest initView sets it and
     * onDestroy sets it to null.
     */
    private static OnRefreshListener mListener;

    /**
     * Lets other code ask the live screen to remove a photo by passing its index as value; does
     * nothing while no listener is set.
     */
    public static void refreshListener(Context context, Object value) {
        if (mListener != null) {
            mListener.onRefresh(context, value);
        }
    }

    private void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * Returns this, giving the helper calls inside anonymous classes an Activity reference.
     */
    private Activity getActivity() {
        return this;
    }
}
