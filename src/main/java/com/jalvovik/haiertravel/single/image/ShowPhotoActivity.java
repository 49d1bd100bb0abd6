/*
 * Displays one photo full screen and, when the caller allows it, lets the user confirm a deletion
 * that is reported back as a result. The "path" extra selects the source: a path that starts with
 * "http" in any case is loaded remotely, and anything else is read as a local file. The "isDelete"
 * extra controls whether the delete button appears. Confirming the dialog sends the launch extras
 * back under "data" with result code 3003 and closes the screen.
 */
package com.jalvovik.haiertravel.single.image;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cosmoplat.rv.R;
import com.jalvovik.extend.helpers.HelperMethod;
import com.tools.views.UIAlertView;

import java.io.File;

public class ShowPhotoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * private variable
     */
    private RelativeLayout btnBack;
    private RelativeLayout btnAction;

    private ImageView img;

    /**
     * Kept from onCreate so the delete handler can return the same extras the screen was opened
     * with.
     */
    private Bundle args;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HelperMethod.setFullScreen(this);

        setContentView(R.layout.activity_show_photo);

        args = getIntent().getExtras();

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
        btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        btnAction = (RelativeLayout) findViewById(R.id.btn_action);
        img = (ImageView) findViewById(R.id.img);

        initBackground();
        initData();

        btnBack.setOnClickListener(this);
        btnAction.setOnClickListener(this);
    }

    private void initBackground() {
        HelperMethod.setBackgroundDrawable(getActivity(), btnBack.getChildAt(0), R.drawable.action_back2);
        HelperMethod.setBackgroundDrawable(getActivity(), btnAction.getChildAt(0), R.drawable.action_delete);
    }

    private void gcBackground() {
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(btnAction.getChildAt(0));
        HelperMethod.clearBitmapDrawable(getActivity());
    }

    private void initData() {
        String path = args.getString("path");
        boolean isDelete = args.getBoolean("isDelete", false);

        // GONE rather than INVISIBLE, so a hidden button takes no space in the layout.
        btnAction.setVisibility(isDelete ? View.VISIBLE : View.GONE);

        if (path.toLowerCase().startsWith("http")) {
            HelperMethod.loadImage(getActivity(), img, path, true);
        } else {
            HelperMethod.setBitmapDrawable(getActivity(), img, new File(path));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            case R.id.btn_action:
                // No file is removed here; the activity only reports the confirmed choice through
                // its result.
                new UIAlertView.Builder(getActivity())
                        .setTitle("提示")
                        .setMessage("确认删除？")
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // Reuses the launching intent and adds the whole extras bundle
                                // under "data", so the receiver gets back "path" and the other
                                // keys.
                                Intent intent = getIntent();
                                intent.putExtra("data", args);
                                // setResult comes before onBackPressed, so the result is already
                                // in place when the activity finishes.
                                getActivity().setResult(3003, intent);
                                getActivity().onBackPressed();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create().show();
                break;
        }
    }

    private Activity getActivity() {
        return this;
    }
}
