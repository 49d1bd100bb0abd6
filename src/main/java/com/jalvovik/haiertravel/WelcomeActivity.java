/*
 * Shows a splash image and, after three seconds, moves to the next screen and finishes.
 * initBackground picks the image from the Common flags, and onDestroy clears it. initData posts
 * the delayed navigation on handler, and onDestroy empties that handler. The next screen is
 * CampMapActivity when Common.isSindarMap is set, otherwise GuideActivity on first login and
 * MainActivity after that.
 */
package com.jalvovik.haiertravel;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.cosmoplat.rv.R;
import com.jalvovik.app.SysApplication;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.helpers.HelperShared;
import com.jalvovik.haiertravel.camp.CampMapActivity;
import com.tools.Common;
import com.tools.helpers.HelperActivity;
import com.tools.utils.PermissionUtil;
import com.tools.utils.ToastUtil;

/**
 * app启动页
 */
public class WelcomeActivity extends AppCompatActivity {
	
	private long exitTime = 0;

	/**
	 * Holds the delayed navigation so that onDestroy can cancel it.
	 */
	private final Handler handler = new Handler();
		
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	HelperMethod.setFullScreen(getActivity(), true);
        setContentView(R.layout.activity_welcome);
        initView();
    }
    
    @Override 
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The result is only reported to PermissionUtil; nothing on this screen waits for it.
		PermissionUtil.checkRequestPermissionsResult(getActivity(), permissions, grantResults);
    }
    
	@Override
	public void onBackPressed() {
		// The same double-press exit as the other screens: two presses within 2000 ms leave the
		// app.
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
    	// Drops the pending navigation, so leaving within the three seconds does not start the
    	// next screen from a destroyed activity.
    	handler.removeCallbacksAndMessages(null);
    	gcBackground();
    }

    private void initView() {
    	initBackground();
    	initData();
    }
    
	private void initBackground() {
		int id = R.drawable.welcome;
		// isSindarMap is checked first, so it wins when both flags are set. With neither flag set,
		// the default splash image is used.
		if (Common.isSindarMap) {
			id = R.drawable.welcome_sindar_map;
		} else if (Common.isSindar) {
			id = R.drawable.welcome_sindar;
		}
		HelperMethod.setBackgroundDrawable(getActivity(), findViewById(R.id.img), id);
	}

	private void gcBackground() {
		HelperMethod.clearBackgroundDrawable(findViewById(R.id.img));
    	HelperMethod.clearBitmapDrawable(getActivity());
	}

    private void initData() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	Class<?> cls = Common.isSindarMap ? CampMapActivity.class : (HelperShared.isFirstLogin() ? GuideActivity.class : MainActivity.class);
                HelperActivity.startActivity(getActivity(), cls);
		        getActivity().finish();
            }
        }, 3000);
    }

    private Activity getActivity() {
        return this;
    }
}
