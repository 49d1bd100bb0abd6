/*
 * Shows a four-page swipeable introduction and leads from its last page into the main screen.
 * onCreate goes full screen and calls initView, which inflates the four pages into views, finds
 * the enter button on the last page, loads each page's images through HelperMethod and hands the
 * list to a ViewPagerAdapter. Tapping the enter button clears the first-login flag, starts
 * MainActivity and finishes this screen. onDestroy clears the same images that initBackground set.
 */
package com.jalvovik.haiertravel;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.cosmoplat.rv.R;
import com.jalvovik.app.SysApplication;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.helpers.HelperShared;
import com.tools.adapters.ViewPagerAdapter;
import com.tools.helpers.HelperActivity;
import com.tools.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * app引导页
 */
public class GuideActivity extends AppCompatActivity implements View.OnClickListener {

    private ViewPager mViewPager;

    private List<View> views;
    
    private ImageView btnEnter;

    private ViewPagerAdapter adapter;

    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long exitTime = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelperMethod.setFullScreen(getActivity(), true);
        setContentView(R.layout.activity_guide);
        initView();
    }
 
	@Override
	public void onBackPressed() {
		// A second press within 2000 ms exits the whole app. A press at 10000 ms shows the toast;
		// one at 11500 ms (1500 later) exits, while one at 12500 ms would show the toast again.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			ToastUtil.showShort(getActivity(), "再按一次退出程序");
			exitTime = System.currentTimeMillis();
		} else {
        	SysApplication.getInstance().exit();
		}
	}
	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	gcBackground();
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        views = new ArrayList<>();
        views.add(inflater.inflate(R.layout.layout_item_guide_1, null));
        views.add(inflater.inflate(R.layout.layout_item_guide_2, null));
        views.add(inflater.inflate(R.layout.layout_item_guide_3, null));
        views.add(inflater.inflate(R.layout.layout_item_guide_4, null));
		// Resolved before initBackground runs, because that method sets this button's image and
		// btnEnter is still null until this line.
		btnEnter = (ImageView) views.get(3).findViewById(R.id.btn_enter);
        initBackground();
        adapter = new ViewPagerAdapter(getActivity(), views);
        mViewPager.setAdapter(adapter);
        btnEnter.setOnClickListener(this);
    }
    
    /**
     * Each page layout must hold views with the ids img and img_title, and both get a
     * page-specific drawable; the enter button on the last page gets its own image.
     */
    private void initBackground() {
    	HelperMethod.setBackgroundDrawable(getActivity(), views.get(0).findViewById(R.id.img), R.drawable.img_guide_1);
    	HelperMethod.setBackgroundDrawable(getActivity(), views.get(1).findViewById(R.id.img), R.drawable.img_guide_2);
    	HelperMethod.setBackgroundDrawable(getActivity(), views.get(2).findViewById(R.id.img), R.drawable.img_guide_3);
    	HelperMethod.setBackgroundDrawable(getActivity(), views.get(3).findViewById(R.id.img), R.drawable.img_guide_4);
    	HelperMethod.setBackgroundDrawable(getActivity(), views.get(0).findViewById(R.id.img_title), R.drawable.img_guide_title_1);
    	HelperMethod.setBackgroundDrawable(getActivity(), views.get(1).findViewById(R.id.img_title), R.drawable.img_guide_title_2);
    	HelperMethod.setBackgroundDrawable(getActivity(), views.get(2).findViewById(R.id.img_title), R.drawable.img_guide_title_3);
    	HelperMethod.setBackgroundDrawable(getActivity(), views.get(3).findViewById(R.id.img_title), R.drawable.img_guide_title_4);
    	HelperMethod.setBackgroundDrawable(getActivity(), btnEnter, R.drawable.img_guide_btn);
    }
    
    /**
     * Releases the same backgrounds that initBackground set, across every inflated page, then
     * calls clearBitmapDrawable for this activity.
     */
    private void gcBackground() {
    	for (int i = 0; i < views.size(); i++) {
        	HelperMethod.clearBackgroundDrawable(views.get(i).findViewById(R.id.img));
        	HelperMethod.clearBackgroundDrawable(views.get(i).findViewById(R.id.img_title));
    	}
    	HelperMethod.clearBackgroundDrawable(btnEnter);
    	HelperMethod.clearBitmapDrawable(getActivity());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_enter:
		    	// Cleared before leaving; WelcomeActivity reads this flag through isFirstLogin to
		    	// choose between this screen and MainActivity.
		    	HelperShared.setFirstLogin(false);
                HelperActivity.startActivity(getActivity(), MainActivity.class);
		        // Finished so that pressing back in MainActivity does not return to the guide.
		        getActivity().finish();
                break;
        }
    }

    private Activity getActivity() {
        return this;
    }
}
