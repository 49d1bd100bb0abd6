/*
 * Plays one video full screen in a JzvdStd player and, when allowed, lets the user confirm a
 * deletion that is returned as a result. The "path" extra is both the video source and the poster
 * image source: a path that starts with "http" in any case is loaded remotely, otherwise from a
 * local file. Playback starts as soon as the data is set. onPause releases every Jzvd player, so
 * nothing keeps playing once the screen is left. Deletion follows a confirmation dialog, after
 * which the launch extras are returned under "data" with result code 3003.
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

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.cosmoplat.rv.R;
import com.jalvovik.extend.helpers.HelperMethod;
import com.tools.views.UIAlertView;

import java.io.File;

public class ShowVideoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * private variable
     */
    private RelativeLayout btnBack;
    private RelativeLayout btnAction;

    private JzvdStd mVideoView;

    private Bundle args;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HelperMethod.setFullScreen(this);

        setContentView(R.layout.activity_show_video);

        args = getIntent().getExtras();

        initView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        HelperMethod.onBackPressed(getActivity());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // releaseAllVideos is static and stops every Jzvd player, not only mVideoView.
        Jzvd.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        gcBackground();
    }

    private void initView() {
        btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        btnAction = (RelativeLayout) findViewById(R.id.btn_action);
        mVideoView = (JzvdStd) findViewById(R.id.surface_view);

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

        btnAction.setVisibility(isDelete ? View.VISIBLE : View.GONE);

        // setUp has to run before startVideo below; the title is left empty.
        mVideoView.setUp(path, "", 0);
        // FIT_CENTER keeps the whole poster frame visible without cropping it.
        mVideoView.posterImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (path.toLowerCase().startsWith("http")) {
            HelperMethod.loadImage(getActivity(), mVideoView.posterImageView, path, true);
        } else {
            HelperMethod.setBitmapDrawable(getActivity(), mVideoView.posterImageView, new File(path));
        }

        // Starts playback without waiting for the user to tap the player.
        mVideoView.startVideo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            case R.id.btn_action:
                // The cancel button has no listener, so cancelling leaves the result unset and the
                // screen open.
                new UIAlertView.Builder(getActivity())
                        .setTitle("提示")
                        .setMessage("确认删除？")
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // Reuses the launching intent and attaches the full extras bundle
                                // under "data", so the receiver can tell which video was chosen.
                                Intent intent = getIntent();
                                intent.putExtra("data", args);
                                // The result is set before onBackPressed, so it is in place when
                                // the activity finishes.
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
