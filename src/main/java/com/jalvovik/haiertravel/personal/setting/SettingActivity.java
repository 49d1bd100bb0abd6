/*
 * Runs the settings screen, where a user can change the password, check for an update, open the
 * about page, clear the cache and log out. initView looks up four row layouts into lstLayouts, and
 * other methods reach rows by index (0 password, 1 version, 3 cache), so the order of the adds
 * matters. Login state from HelperShared decides whether the password row and the exit button
 * show, and resetData applies it again after a logout. A logout comes from the confirm dialog or
 * from a child screen returning 3000, and both paths go through exit, which also sets result 3000
 * for this screen's caller. Drawables set in initBackground are released in onDestroy.
 */
package com.jalvovik.haiertravel.personal.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cosmoplat.rv.R;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.helpers.HelperShared;
import com.tools.helpers.HelperActivity;
import com.tools.utils.FileUtil;
import com.tools.utils.GlideUtil;
import com.tools.utils.SizeUtil;
import com.tools.views.LoadingDialogView;
import com.tools.views.UIAlertView;
import com.tools.xupdate.XUpdateManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置页
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    //region Parameter — 参数
    // 返回按钮
    private RelativeLayout btnBack;
    // 页头文字
    private TextView txtTitle;
    // 退出按钮
    private TextView btnExit;
    // 布局列表
    private List<LinearLayout> lstLayouts;
    //endregion

    //region Override Method — 重写方法
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelperMethod.setFullScreen(getActivity());
        setContentView(R.layout.activity_setting);
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A screen started from here with request code 1000 that returns 3000 triggers the same
        // logout as the exit dialog; any other result code is ignored.
        if (resultCode == 3000) {
            exit();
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
        // gcBackground dereferences btnBack and lstLayouts, so it relies on initView having run in
        // onCreate.
        gcBackground();
    }
    //endregion

    //region Private Method — 私有方法
    private void initView() {
        btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        txtTitle = (TextView) findViewById(R.id.txt_title);

        btnExit = (TextView) findViewById(R.id.btn_exit);

        // The order of these adds fixes the indices that resetData (0), initData (1) and
        // refreshCache (3) use to reach row children.
        lstLayouts = new ArrayList<>();
        lstLayouts.add(((LinearLayout) findViewById(R.id.btn_layout1)));
        lstLayouts.add(((LinearLayout) findViewById(R.id.btn_layout2)));
        lstLayouts.add(((LinearLayout) findViewById(R.id.btn_layout3)));
        lstLayouts.add(((LinearLayout) findViewById(R.id.btn_layout4)));

        // These calls must follow the lookups above because they dereference btnBack, txtTitle and
        // the filled lstLayouts.
        initBackground();
        initData();

        btnBack.setOnClickListener(this);
        btnExit.setOnClickListener(this);
        for (int i = 0; i < lstLayouts.size(); i++) {
            // Each row gets its own listener, and the listener picks its action by view id rather
            // than by loop index.
            lstLayouts.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // clazz stays null for the rows that act in place (update check, cache clear),
                    // so only the password and about rows start another screen.
                    Class<?> clazz = null;
                    switch (view.getId()) {
                        // 修改密码
                        case R.id.btn_layout1:
                            clazz = ModifyPasswordActivity.class;
                            break;
                        // 检查新版本
                        case R.id.btn_layout2:
                            // The loading dialog stays up until XUpdateManager posts a message to
                            // this handler; any message dismisses it.
                            final LoadingDialogView dialog = LoadingDialogView.LoadingDialog(getActivity(), false);
                            XUpdateManager.checkUpdate(getActivity(), new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    dialog.dismiss();
                                }
                            });
                            break;
                        // 关于
                        case R.id.btn_layout3:
                            clazz = AboutActivity.class;
                            break;
                        // 清除缓存
                        case R.id.btn_layout4:
                            // Deletes the files under the app cache path and Glide's caches, then
                            // refreshCache reads the size again after its delay.
                            FileUtil.deleteFolderFile(HelperMethod.getPathCache(getActivity()), true);
                            GlideUtil.clearImageAllCache(getActivity());
                            refreshCache();
                            break;
                    }
                    if (clazz != null) {
                        // Uses request code 1000; onActivityResult reacts only to result code 3000
                        // from these screens.
                        HelperActivity.startActivityForResult(getActivity(), clazz, 1000);
                    }
                }
            });
        }
    }

    private void initBackground() {
        // Assumes the icon is child 0 of the back button and child 1 of each row; gcBackground
        // clears the same children.
        HelperMethod.setBackgroundDrawable(getActivity(), btnBack.getChildAt(0), R.drawable.action_back1);

        for (int i = 0; i < lstLayouts.size(); i++) {
            HelperMethod.setBackgroundDrawable(getActivity(), lstLayouts.get(i).getChildAt(1), R.drawable.action_arrow);
        }
    }

    private void gcBackground() {
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));

        for (int i = 0; i < lstLayouts.size(); i++) {
            HelperMethod.clearBackgroundDrawable(lstLayouts.get(i).getChildAt(1));
        }

        HelperMethod.clearBitmapDrawable(getActivity());
    }

    private void initData() {
        txtTitle.setText("设置");

        resetData();

        // 版本号
        String version = "";
        try {
            // versionName gets a "V" prefix, so "1.2.0" becomes "V1.2.0"; if the lookup throws, no
            // version text is shown. The label is the second child of the first child layout of
            // row 1.
            version = "V" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TextView) ((LinearLayout) lstLayouts.get(1).getChildAt(0)).getChildAt(1)).setText(version);

        refreshCache();
    }
    //endregion

    //region Event — 事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            // 退出
            case R.id.btn_exit:
                // These become 10 dp side padding and 20 dp top and bottom padding for the confirm
                // text.
                int wh10dp = SizeUtil.dip2px(getActivity(), 10);
                int wh20dp = SizeUtil.dip2px(getActivity(), 20);

                TextView txt = new TextView(getActivity());
                txt.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                txt.setGravity(Gravity.CENTER);
                txt.setLineSpacing(0, 1.5f);
                txt.setTextSize(16);
                txt.setText("确认要退出当前帐号吗？");
                txt.setTextColor(getResources().getColor(R.color.font_content));
                txt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                txt.setPadding(wh10dp, wh20dp, wh10dp, wh20dp);

                new UIAlertView.Builder(getActivity())
                        .setContentView(txt)
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // Dismisses the dialog first, then clears the login state and
                                // hides the controls that need a login.
                                exit();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create()
                        .show();
                break;
        }
    }
    //endregion

    //region Private Method — 私有方法
    private void resetData() {
        // When b is true, the password row's parent and the exit button are shown; when it is
        // false, both are GONE and take no space.
        boolean b = HelperShared.isLogin();
        // 修改密码
        ((LinearLayout) lstLayouts.get(0).getParent()).setVisibility(b ? View.VISIBLE : View.GONE);
        // 退出
        btnExit.setVisibility(!b ? View.GONE : View.VISIBLE);
    }

    /**
     * 刷新缓存
     */
    private void refreshCache() {
        // Reaches the size label of row 3, which is the second child of that row's first child
        // layout.
        final TextView txt = (TextView) ((LinearLayout) lstLayouts.get(3).getChildAt(0)).getChildAt(1);
        // The size is read 500 ms later through the view's message queue on the UI thread, then
        // written into the label.
        txt.postDelayed(new Runnable() {
            @Override
            public void run() {
                String cache = GlideUtil.getCacheSize(getActivity());
                txt.setText(cache);
            }
        }, 500);
    }

    /**
     * 退出帐号
     */
    private void exit() {
        // After setExit, resetData reads isLogin again so the login-only controls can hide, and
        // result 3000 tells the caller that the account was logged out.
        HelperShared.setExit();
        getActivity().setResult(3000);
        resetData();
    }

    /**
     * Gives the anonymous listener and handler classes a reference to the activity, since this
     * inside them refers to the inner class.
     */
    private Activity getActivity() {
        return this;
    }
    //endregion
}
