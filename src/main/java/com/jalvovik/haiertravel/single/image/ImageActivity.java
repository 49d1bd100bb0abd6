/*
 * Shows a full-screen slideshow of images whose URLs come from the "list" parcelable extra,
 * starting at the page given by the "index" extra. onCreate reads the extras, then initView finds
 * the views, sets the back icon and passes the URLs to the slide view. onDestroy stops the slide
 * view and clears the drawables set up earlier.
 */
package com.jalvovik.haiertravel.single.image;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cosmoplat.rv.R;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.models.single.ImageModel;
import com.jalvovik.extend.view.SlidePageShowView;

import java.util.List;

public class ImageActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * private variable
     */
    private RelativeLayout btnBack;

    private SlidePageShowView mSlideView;

    private Bundle args;
    /**
     * Holds the ImageModel items from the "list" extra; only their URLs are used.
     */
    private List<ImageModel> argsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HelperMethod.setFullScreen(this);

        setContentView(R.layout.activity_image);

        args = getIntent().getExtras();
        argsList = args.getParcelableArrayList("list");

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

        if (mSlideView != null){
            mSlideView.destroy();
        }

        gcBackground();
    }

    private void initView() {
        btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        mSlideView = (SlidePageShowView) findViewById(R.id.slideshowView);

        initBackground();
        initData();

        btnBack.setOnClickListener(this);
    }

    private void initBackground() {
        HelperMethod.setBackgroundDrawable(getActivity(), btnBack.getChildAt(0), R.drawable.action_back2);
    }

    private void gcBackground() {
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));
        HelperMethod.clearBitmapDrawable(getActivity());
    }

    private void initData() {
        // With no images there is nothing to show, so the screen closes itself before it
        // configures the slide view.
        if (HelperMethod.isNullOrEmpty(argsList)) {
            getActivity().onBackPressed();
            return;
        }

        // Copies each model's URL in order, so urls[i] matches list position i.
        String[] urls = new String[argsList.size()];
        for (int i = 0; i < argsList.size(); i++) {
            urls[i] = argsList.get(i).getUrl();
        }

        mSlideView.setInterval(4);
        mSlideView.setPlaceholder(false);
        mSlideView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mSlideView.initImageUrl(urls, false);

        int index = args.getInt("index", 0);
        // Index 0 is already the first page, so only a positive index is applied. For example,
        // index 2 with three images opens on the third, and it is set on both the slide view and
        // its ViewPager so the two agree.
        if (index > 0){
            mSlideView.setCurrentItem(index);
            mSlideView.getViewPager().setCurrentItem(index);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
        }
    }

    private Activity getActivity() {
        return this;
    }
}
