/*
 * Hosts a three-tab media picker inside an ActivityGroup. Tab 1 embeds the library's media
 * selection screen, tab 2 photo capture and tab 3 video capture, each started through the
 * LocalActivityManager with its decor view placed in the content layout. Options come from the
 * extras that GalleryUtil.openCapture writes, and the type hides the tabs that do not apply.
 * Whichever embedded screen reports a pick, its listener calls closeView, which returns the file
 * paths under "data" with RESULT_OK and finishes.
 */
package com.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hai.mediapicker.R;
import com.hai.mediapicker.entity.Photo;
import com.hai.mediapicker.util.GalleryFinal;
import com.tools.helpers.HelperMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: picker media activity
 */
public class PickerActivity extends BaseActivityGroup {

    private RelativeLayout btnClose;
    private RelativeLayout layout_3;
    /**
     * The three tabs in order: media selection, photo capture, video capture; index positions are
     * relied on throughout.
     */
    private List<RelativeLayout> lstLayouts;

    /**
     * View id of the tab now shown, used to ignore clicks on it.
     */
    private int currentTabId;
    private Bundle args;
    private int type = 0;
    private int maxImageSum = 0;
    private int maxVideoSum = 0;
    private int maxDuration = 0;
    private String savePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picker);

        // initData calls methods on this without a null check, so the activity must be started
        // with extras.
        args = getIntent().getExtras();

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        gcBackground();
    }

    private void initView(){
        btnClose = (RelativeLayout) findViewById(R.id.btn_close);
        layout_3 = (RelativeLayout) findViewById(R.id.layout);
        lstLayouts = new ArrayList<>();
        lstLayouts.add((RelativeLayout) findViewById(R.id.btn_tab1));
        lstLayouts.add((RelativeLayout) findViewById(R.id.btn_tab2));
        lstLayouts.add((RelativeLayout) findViewById(R.id.btn_tab3));

        // The close button is looked up first because changeTabButton, called from initData, sets
        // its visibility.
        initBackground();
        initData();

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        for (int i = 0; i < lstLayouts.size(); i++){
            lstLayouts.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignoring a re-click keeps the embedded screen from being rebuilt and losing
                    // its state.
                    if(currentTabId == v.getId()) return; //存在当前tab
                    changeTabButton(v.getId());
                }
            });
        }
    }

    //初始化图片背景
    private void initBackground(){
        HelperMethod.setBackgroundDrawable(getActivity(), btnClose.getChildAt(0), R.drawable.ic_close);
    }

    //释放图片背景
    private void gcBackground(){
        HelperMethod.clearBackgroundDrawable(btnClose.getChildAt(0));
    }

    private void initData(){
        // The defaults, used when keys are absent, are type 3, one image, one video, 20 seconds
        // and GalleryUtil.SAVE_PATH.
        type = args.getInt(GalleryUtil.FLAG_TYPE, 3);
        maxImageSum = args.getInt(GalleryUtil.FLAG_IMAGE_SUM, 1);
        maxVideoSum = args.getInt(GalleryUtil.FLAG_VIDEO_SUM, 1);
        maxDuration = args.getInt(GalleryUtil.FLAG_TIMES, 20);
        savePath = args.getString(GalleryUtil.FLAG_PATH, GalleryUtil.SAVE_PATH);

        int initId = 1;
        // Type 1 hides video capture and type 2 hides photo capture. Types 1 and 3 open on photo
        // capture, not on selection, and type 2 opens on video.
        switch (type){
            case 1:
                lstLayouts.get(0).setVisibility(View.VISIBLE);
                lstLayouts.get(1).setVisibility(View.VISIBLE);
                lstLayouts.get(2).setVisibility(View.GONE);
                initId = 1;
                break;
            case 2:
                lstLayouts.get(0).setVisibility(View.VISIBLE);
                lstLayouts.get(1).setVisibility(View.GONE);
                lstLayouts.get(2).setVisibility(View.VISIBLE);
                initId = 2;
                break;
            default:
                lstLayouts.get(0).setVisibility(View.VISIBLE);
                lstLayouts.get(1).setVisibility(View.VISIBLE);
                lstLayouts.get(2).setVisibility(View.VISIBLE);
                initId = 1;
                break;
        }
        changeTabButton(lstLayouts.get(initId).getId());
    }

    private void changeTabButton(int tabId){
        Intent intent = null;
        boolean useStart = false;
        currentTabId = tabId;
        // Each tab's inner LinearLayout shows its second child only for the selected tab, as the
        // active marker.
        for (int i = 0; i < lstLayouts.size(); i++){
            RelativeLayout layTemp = lstLayouts.get(i);
            boolean isSelect = (layTemp.getId() == tabId);
            LinearLayout layItemTemp = (LinearLayout) layTemp.getChildAt(0);
            layItemTemp.getChildAt(1).setVisibility(isSelect ? View.VISIBLE : View.INVISIBLE);
        }
        if(tabId == lstLayouts.get(0).getId()) { //选择照片
            intent = GalleryUtil.getSelectMediasIntent(getActivity(), type, maxImageSum, maxVideoSum, new GalleryFinal.OnSelectMediaListener() {
                @Override
                public void onSelected(ArrayList<Photo> photos) {
                    List<String> tempPath = new ArrayList<>();
                    for (int i = 0; i < photos.size(); i++){
                        tempPath.add(photos.get(i).getPath());
                    }
                    closeView(tempPath);
                }
            });
            // Only the selection tab hides the close button.
            useStart = true;
        } else if(tabId == lstLayouts.get(1).getId()) { //拍照
            intent = GalleryUtil.getCaptureMediaIntent(getActivity(), 1, savePath, new GalleryFinal.OnCaptureListener() {
                @Override
                public void onSelected(Photo photo) {
                    List<String> tempPath = new ArrayList<>();
                    tempPath.add(photo.getPath());
                    closeView(tempPath);
                }
            });
        } else if(tabId == lstLayouts.get(2).getId()) { //录视频
            // The duration is given in seconds and converted to milliseconds, so the default 20
            // becomes 20000. Type 2 reaches the capture screen as 3, as
            // GalleryUtil.getCaptureMediaIntent maps it.
            intent = GalleryUtil.getCaptureMediaIntent(getActivity(), 2, savePath, maxDuration * 1000, new GalleryFinal.OnCaptureListener() {
                @Override
                public void onSelected(Photo photo) {
                    List<String> tempPath = new ArrayList<>();
                    tempPath.add(photo.getPath());
                    closeView(tempPath);
                }
            });
        } else return;
        intent.putExtra("tips", false);
        btnClose.setVisibility(useStart ? View.GONE : View.VISIBLE);
        // The old tab's view is removed before the new one is added so only one embedded screen
        // shows; the activity id is the tab's view id as text.
        layout_3.removeAllViews();
        layout_3.addView(getLocalActivityManager().startActivity(String.valueOf(tabId), intent).getDecorView());
    }

    private void closeView(List<String> lstPath){
        Intent intent = new Intent();
        // The raw cast holds because every caller passes an ArrayList built in the listeners
        // above.
        intent.putStringArrayListExtra("data", (ArrayList) lstPath);
        getActivity().setResult(RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Lets the anonymous listeners refer to this activity without writing PickerActivity.this.
     */
    private Activity getActivity(){
        return this;
    }

}
