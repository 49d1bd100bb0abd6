/*
 * Lets the user write a review with optional photos and publish it. Picked photo paths are kept in
 * lstModel. refreshImage copies them into lstData, which backs the grid, and adds one trailing
 * tile that opens the picker. Publishing runs in two steps: any photo files are uploaded first,
 * the returned URLs are joined with commas, and then the text and that list are posted together
 * with the id, orderId and type read from the launching intent's extras. A static listener lets
 * other screens remove a photo by index while this activity is alive.
 */
package com.jalvovik.haiertravel.single.comment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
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
import com.jalvovik.extend.adapters.single.PhotoViewAdapter;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.helpers.HelperShared;
import com.jalvovik.extend.models.single.PhotoModel;
import com.jalvovik.haiertravel.single.image.ShowPhotoActivity;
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

public class CommentNewActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Created in initView before any touch can reach dispatchTouchEvent, which uses it to hide the
     * keyboard.
     */
    private InputMethodManagerUtil immUtil;
    private Bundle args;
    private RecyclerView mRecyclerView;
    private RelativeLayout btnBack, btnAction;
    private TextView txtTitle, txtNum;
    private EditText txtContent;
    /**
     * Review length limit in trimmed characters; a value of zero or less hides the counter row in
     * initData.
     */
    private int maxLength = 500;

    private PhotoViewAdapter adapter;
    /**
     * Rows shown by the grid: every entry of lstModel plus one trailing add tile, rebuilt as a
     * whole by refreshImage.
     */
    private List<PhotoModel> lstData;
    /**
     * Only the photos the user picked; it is the single source for uploadImage and for index-based
     * removal.
     */
    private List<PhotoModel> lstModel;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelperMethod.setFullScreen(this);
        setContentView(R.layout.activity_comment_new);

        args = getIntent().getExtras();

        // 初始化
        initView();
    }

    /**
     * Passes the permission outcome to PermissionUtil, which pairs with the permission request
     * made at the end of initData.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.checkRequestPermissionsResult(getActivity(), permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker result carries a "data" list of file paths; all paths are stored first so the
        // grid and its height are rebuilt only once.
        if(resultCode == Activity.RESULT_OK) {
            if(data != null) {
                List<String> list = data.getStringArrayListExtra("data");
                for (int i = 0; i < list.size(); i++) {
                    saveImage(list.get(i));
                }
                refreshImage();
            }
        }else if(resultCode == 3003) {   // 删除图片返回结果
            Bundle bundle = data.getBundleExtra("data");
            int index = bundle.getInt("index", -1);
            removeImage(index);
        }
    }

    public void onBackPressed() {
        super.onBackPressed();

        // 点击返回按钮
        HelperMethod.onBackPressed(getActivity());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 释放背景资源
        gcBackground();

        // 释放回调
        setOnRefreshListener(null);
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.content_view);
        btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        btnAction = (RelativeLayout) findViewById(R.id.btn_action);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        txtContent = (EditText) findViewById(R.id.txt_content);
        txtNum = (TextView) findViewById(R.id.txt_num);

        // 初始化外观
        initBackground();

        // 创建适配器
        lstData = new ArrayList<>();
        // lstModel must exist before initData calls refreshImage, which copies it.
        lstModel = new ArrayList<>();
        adapter = new PhotoViewAdapter(getActivity(), lstData);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setFocusable(false);

        // 点击事件
        immUtil = new InputMethodManagerUtil(getActivity());
        initData();
        btnBack.setOnClickListener(this);
        btnAction.setOnClickListener(this);
        txtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The counter and the publish button are updated from a posted runnable 10 ms
                // later, not inside the watcher callback itself.
                txtContent.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkEditState();
                    }
                }, 10);
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                PhotoModel model = lstData.get(position);
                // Items with flag 0, such as the trailing tile, open the picker, which is given
                // the adapter's limit and the current row count. Picked photos carry flag 1 (see
                // saveImage) and open the viewer in delete mode under request code 1000.
                if(model.getFlag() == 0) {
                    GalleryUtil.openCapture(getActivity(), 1, adapter.getMax_num(), lstData.size());
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("index", position);
                    bundle.putString("path", model.getUrlPath());
                    bundle.putBoolean("isDelete", true);
                    HelperActivity.startActivityForResult(getActivity(), bundle, ShowPhotoActivity.class, 1000);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // Nothing to do
            }
        });
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(Context mContext, Object value) {
                // The value is cast to int, so callers of refreshListener must pass an Integer
                // index; any other type throws ClassCastException.
                removeImage((int) value);
            }

            @Override
            public void onRefresh(Context mContext) {
                // nothing to do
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
        txtTitle.setText("发布评价");
        HelperMethod.setToolbarAction(getActivity(), btnAction, "发布");

        // Each square tile is one third of the screen width minus 25dp. For example, if 25dp is
        // 75px on a 1080px screen, the tiles are 1005 / 3 = 335px.
        int pageWidth = SizeUtil.getWindowScreen(getActivity())[0] - SizeUtil.dip2px(getActivity(), 25);
        adapter.setSize_W_H(pageWidth / 3);

        // 显示图片
        refreshImage();

        // 统计信息
        ((LinearLayout) txtNum.getParent()).setVisibility(maxLength > 0 ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.txt_max_num)).setText("/" + maxLength);
        // Runs once on empty text, so the publish button starts disabled until something is typed.
        checkEditState();

        PermissionUtil.checkPermission(getActivity(), 4);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back: // 关闭
                getActivity().onBackPressed();
                break;
            case R.id.btn_action:   // 发布
                // Uses the same trimmed length as the counter. Empty text cannot get here because
                // checkEditState disables the button when the length is 0.
                if(txtContent.getText().toString().trim().length() > maxLength) {
                    ToastUtil.showShort(getActivity(), "评论字数过长");
                }else {
                    new UIAlertView.Builder(getActivity())
                            .setTitle("提示")
                            .setMessage("确认发布评价？")
                            .setPositiveButton("发布",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();

                                            // 上传图片
                                            uploadImage();
                                        }
                                    }).setNegativeButton("取消", null).create().show();
                }
                break;
        }
    }

    /**
     * On each finger-down, if the touch falls outside the focused view, the keyboard is hidden and
     * focus is dropped. The event is always passed on afterwards.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            View v = getCurrentFocus();
            if (immUtil.isShouldHideKeyboard(v, ev)) { // 判断手指点击位置是否在EditText的区域
                // 隐藏键盘
                immUtil.hideKeyboard(v.getWindowToken());

                // 使EditText触发一次失去焦点事件
                v.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Keys follow the photo's position in lstModel, so a photo with an empty path leaves a gap,
     * for example pic0 and pic2. LinkedHashMap keeps the files in that order.
     */
    private void uploadImage() {
        Map<String, File> fileParams = new LinkedHashMap<>();
        for (int i = 0; i < lstModel.size(); i++) {
            PhotoModel model = lstModel.get(i);
            if(!TextUtils.isEmpty(model.getPath())) {
                fileParams.put("pic" + i, new File(model.getPath()));
            }
        }
        if(fileParams.size() == 0) {
            submitData("");
        } else {
            // The loading dialog is closed on every outcome: success, error and cancel.
            final LoadingDialogView dialogView = LoadingDialogView.LoadingDialog(getActivity(), false);
            String uri = "http://api.example/sindar/smartourist/app/interfaces/UploadServlet";
            VolleyRequest.FileRequestPost(uri, new VolleyListener<String>() {
                @Override
                public void onSuccess(String data) {
                    dialogView.dismiss();
                    uploadResult(data);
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

    /**
     * The reply must hold "success" and a "data" array of objects with "url". Non-empty URLs are
     * joined in array order, for example "a.jpg,b.jpg". A missing key or malformed JSON is caught
     * and shown as a data error, and no review is posted.
     */
    private void uploadResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String state = jsonObject.getString("success");
            // Any other state value stops here, so the review is only posted after the upload
            // succeeds.
            if(state.equalsIgnoreCase("T")) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                StringBuffer builder = new StringBuffer();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    String fileUrl = item.getString("url");
                    if(!TextUtils.isEmpty(fileUrl)) {
                        if(builder.length() > 0) {
                            builder.append(",");
                        }
                        builder.append(fileUrl);
                    }
                }
                submitData(builder.toString());
            }else {
                ToastUtil.showShort(getActivity(), "图片上传失败");
            }
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> uploadResult()方法");
            e.printStackTrace();
        }
    }

    /**
     * 发布评价
     */
    private void submitData(final String filepath) {
        final LoadingDialogView dialogView = LoadingDialogView.LoadingDialog(getActivity(), false);
        String uri = "http://api.example/sindar/smartourist/app/interfaces/common/saveEvaluate";
        VolleyRequest.StringRequestPost(uri, new VolleyListener<String>() {
            @Override
            public void onSuccess(String data) {
                dialogView.dismiss();
                submitDataResult(data);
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
        }, new HashMap<String, String>(){{
            put("evaluateId", HelperShared.getUserInfo().getId());
            // These keys come from the extras of the launching intent, which onCreate stored in
            // args.
            put("mainId", args.getString("id"));
            put("orderId", args.getString("orderId"));
            put("type", args.getString("type"));
            put("content", txtContent.getText().toString().trim());
            put("pictures", filepath);
        }});
    }

    /**
     * The server replies "success" T (any case) on success. Other values show the server's
     * "message", and unparsable replies show a data error.
     */
    private void submitDataResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String state = jsonObject.getString("success");
            if(state.equalsIgnoreCase("T")) {
                ToastUtil.showShort(getActivity(), "提交成功");
                // Result code 3001 tells the caller a review was saved. The screen then closes
                // through onBackPressed, which also runs HelperMethod.onBackPressed.
                getActivity().setResult(3001);
                getActivity().onBackPressed();
            }else {
                ToastUtil.showShort(getActivity(), jsonObject.getString("message"));
            }
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> submitDataResult()方法");
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the grid from lstModel, adds the trailing tile, then sizes the RecyclerView so all
     * rows show without inner scrolling. Rows are the item count divided by three, rounded up:
     * five items give 5 / 3 = 1 plus one for the remainder, so the height is two tiles.
     */
    private void refreshImage() {
        lstData.clear();
        lstData.addAll(lstModel);
        lstData.add(new PhotoModel());
        adapter.notifyDataSetChanged();

        // 计算控件高度
        int itemCount = adapter.getItemCount();
        ViewGroup.LayoutParams lp = mRecyclerView.getLayoutParams();
        lp.height = adapter.getSize_W_H() * (itemCount / 3 + ((itemCount % 3 == 0) ? 0 : 1));
        mRecyclerView.setLayoutParams(lp);
    }

    private void saveImage(String path) {
        // Flag 1 marks a real photo, which the item click handler opens in the viewer rather than
        // the picker.
        lstModel.add(new PhotoModel(1, path));
    }

    private void removeImage(int index) {
        // The index refers to lstModel, the photo list without the trailing tile. Out-of-range
        // values are ignored without refreshing the grid.
        if(index >= 0 && index < lstModel.size()) {
            lstModel.remove(index);
            refreshImage();
        }
    }

    private void checkEditState() {
        int len = txtContent.getText().toString().trim().length();
        txtNum.setText(String.valueOf(len));
        // The counter turns the warning colour only when the trimmed length passes maxLength. For
        // example, 501 characters against 500 shows the warning, while exactly 500 does not.
        txtNum.setTextColor(getResources().getColor(len > maxLength ? R.color.color_ff725c : R.color.font_hint));
        ((TextView) btnAction.getChildAt(1)).setTextColor(getResources().getColor(len > 0 ? R.color.font_content : R.color.font_hint));
        btnAction.setEnabled(len > 0);
    }

    /**
     * Shared by all instances. It is set in initView and cleared in onDestroy, so refreshListener
     * does nothing when no screen is registered.
     */
    private static OnRefreshListener mListener;
    public static void refreshListener(Context context, Object value) {
        if(mListener != null) {
            mListener.onRefresh(context, value);
        }
    }
    private void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * Builds a success reply locally and passes it to submitDataResult, which shows the success
     * toast, sets result 3001 and closes the screen without any network call.
     */
    private void createJsonTestSubmit() {
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("success", "T");
            jsonObject.put("message", "");

            submitDataResult(jsonObject.toString());
        }catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> createJsonTestSubmit()方法");
        }
    }

    /**
     * Returns this activity, so anonymous listeners and dialogs can reach it without a qualified
     * this.
     */
    private Activity getActivity() {
        return this;
    }
}
