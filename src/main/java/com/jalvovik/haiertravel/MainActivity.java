/*
 * Hosts the app's four bottom tabs, each mapped by its layout id to one fragment, and switches
 * between them with hide and show transactions in refreshFragment. Static refresh methods let
 * other code trigger work here through listeners that initView registers. These listeners reload
 * common data, refresh the unread-message badge, forward order refreshes to PersonalFragment, or
 * jump to a tab by index. The badge count comes from a POST request whose JSON total is parsed in
 * refreshData and passed to refreshMessageFlag.
 */
package com.jalvovik.haiertravel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cosmoplat.rv.R;
import com.jalvovik.app.SysApplication;
import com.jalvovik.extend.helpers.HelperData;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.helpers.HelperShared;
import com.jalvovik.haiertravel.fragment.CarFragment;
import com.jalvovik.haiertravel.fragment.HomeFragment;
import com.jalvovik.haiertravel.fragment.PersonalFragment;
import com.jalvovik.haiertravel.fragment.TravelsFragment;
import com.tools.Common;
import com.tools.Functions;
import com.tools.interfaces.OnRefreshListener;
import com.tools.utils.PermissionUtil;
import com.tools.utils.ToastUtil;
import com.tools.utils.VolleyUtil.VolleyListener;
import com.tools.utils.VolleyUtil.VolleyRequest;
import com.tools.xupdate.XUpdateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * app主页
 */
public class MainActivity extends AppCompatActivity {
	
	/**
	 * The four tab buttons in screen order. Index 2 is the PersonalFragment tab, and index 3 is
	 * hidden unless Common.isSindar is set.
	 */
	private List<RelativeLayout> lstLayouts;
	
	/**
	 * currentTabId is the layout id of the visible tab and starts at 0, which matches no map key.
	 * currentTabIndex holds a tab layout id set by the fragment listener, or -1; refreshFragment
	 * resets it to -1.
	 */
	private int currentTabIndex = -1,currentTabId;
	
	private long exitTime = 0;
	
	/**
	 * Static so that callers with no reference to this activity can reach it. They outlive the
	 * instance and are cleared in onDestroy.
	 */
	private static OnRefreshListener mDataListener, mMessageListener, mOrderListener, mFragmentListener;
	
	/**
	 * This instance's own data listener, compared in onDestroy to tell whether a newer
	 * MainActivity has since replaced the static listeners.
	 */
	private OnRefreshListener mOwnDataListener;
	
	/**
	 * Keyed by tab layout id. Each fragment is created once in initView and after that is only
	 * added, hidden or shown.
	 */
	private Map<Integer, Fragment> mapFragments;
	
	public static void refreshDataListener(Context context) {
		if (mDataListener != null) {
			mDataListener.onRefresh(context);
		}
	}

	public static void refreshMessageListener(Context context) {
		if (mMessageListener != null) {
			mMessageListener.onRefresh(context);
		}
	}
	
	public static void refreshOrderListener(Context context) {
		if (mOrderListener != null) {
			mOrderListener.onRefresh(context);
		}
	}
	
	/**
	 * obj is passed to the fragment listener, which unboxes it as an Integer tab index.
	 */
	public static void refreshFragmentListener(Context context, Object obj) {
		if (mFragmentListener != null) {
			mFragmentListener.onRefresh(context, obj);
		}
	}

	/**
	 * Also remembers the listener per instance so that onDestroy can recognise its own
	 * registration.
	 */
	private void setOnRefreshDataListener(OnRefreshListener listener) {
		MainActivity.mDataListener = listener;
		mOwnDataListener = listener;
	}

	private void setOnRefreshMessageListener(OnRefreshListener listener) {
		MainActivity.mMessageListener = listener;
	}
	
	private void setOnRefreshOrderListener(OnRefreshListener listener) {
		MainActivity.mOrderListener = listener;
	}
	
	private void setOnRefreshFragmentListener(OnRefreshListener listener) {
		MainActivity.mFragmentListener = listener;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView adds the tab fragments anew, so none is restored from a saved state.
        super.onCreate(null);
    	HelperMethod.setFullScreen(getActivity());
        setContentView(R.layout.activity_main);
        initView();
    }
    
    @Override 
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (PermissionUtil.checkRequestPermissionsResult(getActivity(), permissions, grantResults)) {
			XUpdateManager.checkUpdate(getActivity());
		}
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Result code 3004 from a child activity re-shows the third tab, the PersonalFragment one.
    	if (resultCode == 3004) {
    		refreshFragment(lstLayouts.get(2).getId());
    	}
    }
    
	@Override
	public void onBackPressed() {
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
    	// Clears the shared listeners only if they still belong to this instance, so destroying an
    	// older MainActivity leaves a newer one's listeners in place.
    	if (mDataListener == mOwnDataListener) {
    		mDataListener = null;
    		mMessageListener = null;
    		mOrderListener = null;
    		mFragmentListener = null;
    	}
    	gcBackground();
    }
	
    @Override
    protected void onResume() {
    	super.onResume();
    	// Shows the tab whose layout id is pending in currentTabIndex, if there is one.
    	if (currentTabIndex != -1) {
        	refreshFragment(currentTabIndex);
    	}
    }

    private void initView() {
        lstLayouts = new ArrayList<>();
        lstLayouts.add((RelativeLayout) findViewById(R.id.btn_layout1));
        lstLayouts.add((RelativeLayout) findViewById(R.id.btn_layout2));
        lstLayouts.add((RelativeLayout) findViewById(R.id.btn_layout3));
        lstLayouts.add((RelativeLayout) findViewById(R.id.btn_layout4));
        mapFragments = new HashMap<>();
        mapFragments.put(lstLayouts.get(0).getId(), new HomeFragment());
        mapFragments.put(lstLayouts.get(1).getId(), new TravelsFragment());
        mapFragments.put(lstLayouts.get(2).getId(), new PersonalFragment());
        mapFragments.put(lstLayouts.get(3).getId(), new CarFragment());
        initBackground();
        initData();
        
        for (int i = 0; i < lstLayouts.size(); i++) {
        	lstLayouts.get(i).setOnClickListener(new View.OnClickListener() {
        		
				@Override
				public void onClick(View v) {
					// Tapping the tab already shown does nothing.
					if (currentTabId == v.getId()) {
						return;
					}
					refreshFragment(v.getId());
				}
			});
        }
        
        setOnRefreshDataListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh(Context context) {
				refreshCommonData();
			}
			
			@Override
			public void onRefresh(Context context, Object obj) {
				
			}
		});
        
        setOnRefreshMessageListener(new OnRefreshListener() {

			@Override
			public void onRefresh(Context context) {
				refreshView();
			}

			@Override
			public void onRefresh(Context context, Object obj) {
				
			}
		});
		
		setOnRefreshOrderListener(new OnRefreshListener() {

			@Override
			public void onRefresh(Context context) {
				// Forwards the refresh only while the PersonalFragment tab is the one on screen.
				if (mapFragments.get(currentTabId) instanceof PersonalFragment) {
	                PersonalFragment.refreshOrderListener(getActivity());
				}
			}

			@Override
			public void onRefresh(Context context, Object obj) {
				
			}
		});
		
		setOnRefreshFragmentListener(new OnRefreshListener() {

			@Override
			public void onRefresh(Context context, Object obj) {
				// An index outside 0..size-1 falls back to the first tab, so an index of 5 with
				// four tabs shows the home tab.
				int index = (int) obj;
				if (index < 0 || index >= lstLayouts.size()) {
					index = 0;
				}
				currentTabIndex = lstLayouts.get(index).getId();
				refreshFragment(currentTabIndex);
			}

			@Override
			public void onRefresh(Context context) {
				
			}
		});
    }
    
    /**
     * Clears the icon backgrounds that changeTabButton set on each tab (the first child of the
     * tab's inner LinearLayout), then calls clearBitmapDrawable for this activity.
     */
    private void gcBackground() {
    	for (int i = 0; i < lstLayouts.size(); i++) {
    		LinearLayout content = (LinearLayout) lstLayouts.get(i).getChildAt(0);
        	HelperMethod.clearBackgroundDrawable(content.getChildAt(0));
    	}
    	HelperMethod.clearBitmapDrawable(getActivity());
    }
    
    private void initData() {
    	// The fourth tab appears only when Common.isSindar is set. After that the badge is reset,
    	// the home tab is shown and shared data is requested.
    	lstLayouts.get(3).setVisibility(Common.isSindar ? View.VISIBLE : View.GONE); 
		refreshMessageFlag(0);
        refreshFragment(lstLayouts.get(0).getId());
        refreshCommonData();
        // If checkPermission returns true, the update check runs now. Otherwise it runs from
        // onRequestPermissionsResult once checkRequestPermissionsResult returns true.
        if (PermissionUtil.checkPermission(getActivity(), new int[]{8, 7, 4, 2, 1})) {
            XUpdateManager.checkUpdate(getActivity());
        }
    }
    
	private void refreshView() {
		// A logged-out user gets the badge cleared without any request being sent.
		if (!HelperShared.isLogin()) {
			refreshMessageFlag(0);
			return;
		}

		// Posts the user's id with status 2. On success the count is parsed; on error or cancel
		// the badge is cleared.
		VolleyRequest.StringRequestPost("http://rv.example/sindar/smartourist/app/interfaces/user/getMessageCount",
				new VolleyListener<String>() {

					@Override
					public void onSuccess(String response) {
						refreshData(response);
					}

					@Override
					public void onError(VolleyError error) {
						refreshMessageFlag(0);
						Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshView()方法");
						error.printStackTrace();
					}

					@Override
					public void onCancel() {
						refreshMessageFlag(0);
					}
				}, new HashMap<String, String>() {{
					put("userId", HelperShared.getUserInfo().getId());
					put("status", "2");
				}});
    }

	private void refreshData(String response) {
		// totals stays 0 unless success equals T in any letter case, so a false flag, bad JSON or
		// a missing key all hide the badge. The finally block updates the badge on every path. For
		// {"success":"t"} with dealInt reading 5 from total, the badge shows and PersonalFragment
		// receives 5.
		int totals = 0;
		try {
			JSONObject json = new JSONObject(response);
			if (json.getString("success").equalsIgnoreCase("T")) {
				totals += HelperMethod.dealInt(json, "total");
			}
		} catch (Exception e) {
			Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshData()方法");
			e.printStackTrace();
		} finally {
			refreshMessageFlag(totals);
		}
	}
	
	/**
	 * 刷新常量数据
	 */
	private void refreshCommonData() {
        //分享app信息
        HelperData.queryShareApp(getActivity());
        //行政区域数据
        HelperData.queryAddressData(getActivity(), new Handler() {
			// These handlers ignore every message, so nothing here waits on or reacts to the query
			// results.
			@Override
			public void handleMessage(Message msg) {
        	}
		});
        //城市名称数据
        HelperData.queryCity(getActivity(), new Handler() {
			@Override
			public void handleMessage(Message msg) {
        	}
		});
	}
	
	/**
	 * 切换tab按钮切换时更新样式
	 */
	private void changeTabButton(int tabId) {
		// Each tab RelativeLayout must hold a LinearLayout as child 0, with the icon view at index
		// 0 and the title TextView at index 1. The selected tab gets the theme colour and its
		// selected icon; the others get the grey colour and their unselected icon.
		for (int i = 0; i < lstLayouts.size(); i++) {
			RelativeLayout rLayout = lstLayouts.get(i);
			LinearLayout content = (LinearLayout) rLayout.getChildAt(0);
			TextView tvTitle = (TextView) content.getChildAt(1);
			boolean isSelected = rLayout.getId() == tabId;
			tvTitle.setTextColor(getResources().getColor(isSelected ? R.color.main_theme2 : R.color.color_b9c3c9));
			int drawable_id = 0;
			switch (rLayout.getId()) {
			case R.id.btn_layout1:
				drawable_id = isSelected ? R.drawable.img_main_tab_11 : R.drawable.img_main_tab_10;
				break;
			case R.id.btn_layout2:
				drawable_id = isSelected ? R.drawable.img_main_tab_21 : R.drawable.img_main_tab_20;
				break;
			case R.id.btn_layout3:
				drawable_id = isSelected ? R.drawable.img_main_tab_31 : R.drawable.img_main_tab_30;
				break;
			case R.id.btn_layout4:
				drawable_id = isSelected ? R.drawable.img_main_tab_41 : R.drawable.img_main_tab_40;
				break;
			// A layout with an unknown id keeps its recoloured title but gets no icon.
			default:
				continue;
			}
			HelperMethod.setBackgroundDrawable(getActivity(), content.getChildAt(0), drawable_id);
		}
	}
	
	/**
	 * 刷新对应页面的fragment
	 */
	private void refreshFragment(int resId) {
		// On the first call currentTabId is 0, so oldFragment is null and nothing is hidden.
		Fragment oldFragment = mapFragments.get(currentTabId);
		Fragment currentFragment = mapFragments.get(resId);
		// resId must be one of the four tab layout ids, because currentFragment is used without a
		// null check.
		currentTabId = resId;
		currentTabIndex = -1;
		changeTabButton(resId);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (oldFragment != null) {
			transaction.hide(oldFragment);
		}
		// A fragment is added on its first visit and only shown after that, so each one keeps its
		// view between tab switches. The commit runs immediately and still goes through if state
		// has already been saved.
		if (currentFragment.isAdded()) {
			transaction.show(currentFragment).commitNowAllowingStateLoss();
		} else {
			transaction.add(R.id.layout, currentFragment).commitNowAllowingStateLoss();
		}
	}
	
	/**
	 * 刷新消息标记
	 */
	private void refreshMessageFlag(int size) {
		findViewById(R.id.img_flag).setVisibility(size > 0 ? View.VISIBLE : View.GONE);
		// Only the PersonalFragment entry passes the badge count on, through that fragment's
		// static listener.
		Object[] keys = mapFragments.keySet().toArray();
		for (Object key : keys) {
			if (mapFragments.get(key) instanceof PersonalFragment) {
                PersonalFragment.refreshMessageListener(getActivity(), size);
			}
		}
	}
	
	private void createJsonTest() {
		try {
			Random random = new Random();
			JSONObject json = new JSONObject();
			json.put("success", "T");
			json.put("message", "");
			json.put("total", random.nextInt(99));
			refreshData(json.toString());
		} catch (Exception e) {
			ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
			Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> createJsonTest()方法");
			e.printStackTrace();
		}
	}

    /**
     * Returns this activity so that anonymous listeners and helper calls can name it.
     */
    private Activity getActivity() {
        return this;
    }

    private void initBackground() {
    }
}
