/*
 * Shows one camp's detail screen and lets the user pick stay dates, browse rooms, book, mark it as
 * a favourite, share it and open its images, map and comments. A refresh fires up to four POST
 * requests (camp info, room list for the chosen dates, favourite status, latest comments); each
 * one, success or failure, sets its own flag in mapRefresh. A handler polls those flags every 100
 * ms and only renders the rooms and comments section once all four are set. The camp model passed
 * in the intent is shown as a placeholder first and is then replaced by the parsed server model.
 * The accelerometer pans a wide panoramic picture, and a pointer image rotates to match the scroll
 * offset.
 */
package com.jalvovik.haiertravel.camp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cosmoplat.rv.R;
import com.cosmoplat.rv.wxapi.Util;
import com.jalvovik.extend.adapters.camp.CampRoomViewAdapter;
import com.jalvovik.extend.helpers.HelperData;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.helpers.HelperShared;
import com.jalvovik.extend.models.UserModel;
import com.jalvovik.extend.models.single.CommentModel;
import com.jalvovik.extend.models.single.ImageModel;
import com.jalvovik.extend.models.single.TypeModel;
import com.jalvovik.extend.models.travel.camp.CampModel;
import com.jalvovik.extend.models.travel.camp.RoomModel;
import com.jalvovik.extend.view.CampDescView;
import com.jalvovik.extend.view.CampDeviceView;
import com.jalvovik.extend.view.CampRoomView;
import com.jalvovik.extend.view.SlideCampShowView;
import com.jalvovik.haiertravel.single.comment.CommentActivity;
import com.jalvovik.haiertravel.single.image.ImageActivity;
import com.jalvovik.haiertravel.single.map.MapActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tools.Common;
import com.tools.Functions;
import com.tools.calendar.CalendarUtil;
import com.tools.helpers.HelperActivity;
import com.tools.interfaces.OnItemClickListener;
import com.tools.interfaces.OnRefreshListener;
import com.tools.scrollview.ObservableHorizontalScrollView;
import com.tools.scrollview.ObservableScrollView;
import com.tools.utils.RegexUtil;
import com.tools.utils.SizeUtil;
import com.tools.utils.TimeUtil;
import com.tools.utils.ToastUtil;
import com.tools.utils.VolleyUtil.VolleyListener;
import com.tools.utils.VolleyUtil.VolleyRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 营地详情页
 */
@SuppressWarnings("all")
public class CampDetailActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Keys of mapRefresh, one per request; passing one of them to refreshView reloads just that
	 * section, while any other value reloads all four.
	 */
	private static final int INFO = 1;    //基本信息
	private static final int LIST = 2;    //列表数据
	private static final int STATUS = 3;  //此营地的状态
	private static final int COMMENT = 4;  //此营地的评论
	/**
	 * Runs the completion poll started by controlRefreshView; each round reposts itself until
	 * every request flag is set.
	 */
	private Handler handler = new Handler();
	private Bundle args;
	/**
	 * Current camp; it starts as the intent's parcelable and is replaced by resetView once the
	 * info request is parsed. It also keeps the panorama origin and scroll offset.
	 */
	private CampModel argsModel;
	/**
	 * Static so refreshBookListener can reach the listener registered by the most recently created
	 * instance without holding a reference to it.
	 */
	private static OnRefreshListener mBookListener;
	/**
	 * This instance's own listener, kept so onDestroy clears the static slot only when it still
	 * points here.
	 */
	private OnRefreshListener mOwnBookListener;
	private IWXAPI msgApi;
	private CalendarUtil mCalendarUtil;
	private CampRoomView mCampRoomView;
	private CampDescView mCampDescView;
	private CampDeviceView mCampDeviceView;
	private SwipeRefreshLayout refreshableView;
	private ObservableScrollView mScrollView;
	private ObservableHorizontalScrollView mHorizontalScrollView;
	private RecyclerView mRecyclerView;
	private CampRoomViewAdapter adapter;
	/**
	 * Maps each section key to whether its request has finished; controlRefreshView resets every
	 * entry to false before each refresh.
	 */
	private Map<Integer, Boolean> mapRefresh;
	/**
	 * Scroll threshold in pixels beyond which the opaque toolbar is shown; set in resetView to 260
	 * dp, or 375 dp when a panorama is present.
	 */
	private int toolbarHeight;
	private List<RoomModel> lstData;
	private List<CommentModel> lstComment;
	private RelativeLayout btnBack, btnAction, btnFavorite, btnGps;
	private ImageView imgPic, imgPointer;
	private LinearLayout btnImg, btnAddress, btnPhone, btnDate;
	private LinearLayout layoutReason, layoutLabel, layoutDevice, layoutComment;
	private TextView btnDesc, btnComment, btnRoom;
	private TextView txtTitle, txtName, txtLabel, txtNotice, txtDesc;
	private SlideCampShowView mSlideView;
	/**
	 * Slideshow URLs, kept as a field so the slide click handler can rebuild the image list at
	 * click time.
	 */
	private String[] imageUrls;
	/**
	 * Set once the first full refresh completes; actionButton ignores favourite taps until then.
	 */
	private boolean isLoad = false;
	/**
	 * While true, refreshStatus shows no toast; actionButton clears it so only status changes the
	 * user triggers are announced.
	 */
	private boolean isInit = true;
	private SensorManager mSensorManager;
	/**
	 * Last accepted accelerometer x reading, used to ignore changes smaller than 0.5.
	 */
	private float gx = 0;
	private SensorEventListener mSensorEventListener = new SensorEventListener() {
		// Pans the panorama with device tilt, only once an origin (the centred scroll position) is
		// known. The x reading goes through Math.toDegrees, then divided by 360, to get a fraction
		// that scales the origin. Example: origin 300, x 1.0 gives 57.3, a fraction of 0.159 and a
		// target of 347.7, so it scrolls to 347; x of -2.0 gives -0.318 and a target of 204.5.
		// Targets are clamped to 0..2*origin, which are the two edges of the picture.
		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor != null) {
				int Sensortype = event.sensor.getType();
				if (Sensortype == Sensor.TYPE_ACCELEROMETER && argsModel.getOrigin() > 0) {
					float degree = event.values[0];
					float angle = (float) Math.toDegrees(degree);
					if (Math.abs(degree - gx) < 0.5) {
						return;
					}
					gx = degree;
					int ri = degree > 0 ? 1 : -1;
					float move = ri * Math.abs(angle / 360);
					float moveW = argsModel.getOrigin() * (1 + move);
					float maxMove = 2 * argsModel.getOrigin();
					if (moveW < 0) {
						moveW = 0;
					} else if (moveW > maxMove) {
						moveW = maxMove;
					}
					mHorizontalScrollView.smoothScrollTo((int) moveW, 0);
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};

	/**
	 * Forwards a room to the booking listener of the latest instance; it does nothing when no
	 * instance is registered or the last one has been destroyed.
	 */
	public static void refreshBookListener(Context context, Object info) {
		if (mBookListener != null) {
			mBookListener.onRefresh(context, info);
		}
	}

	/**
	 * Writes both fields so onDestroy can tell whether the static slot was later taken by another
	 * instance.
	 */
	private void setOnBookListener(OnRefreshListener listener) {
		mOwnBookListener = listener;
		mBookListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Full-screen mode is set before setContentView; the extras must carry a "model"
		// parcelable, since initData reads its id right away.
		HelperMethod.setFullScreen(getActivity());
		setContentView(R.layout.activity_camp_detail);
		args = getIntent().getExtras();
		argsModel = args.getParcelable("model");
		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is ignored; result 3004 reloads only the favourite status and 3003
		// reloads only the room list.
		if (resultCode == 3004) {
			refreshView(STATUS);
		} else if (resultCode == 3003) {
			refreshView(LIST);
		}
	}

	@Override
	public void onBackPressed() {
		// Each overlay gets the chance to close in turn, calendar first; the first one that
		// reports it closed something consumes the back press.
		if ((mCalendarUtil != null && mCalendarUtil.closeView())
				|| (mCampRoomView != null && mCampRoomView.closeView())
				|| (mCampDescView != null && mCampDescView.closeView())
				|| (mCampDeviceView != null && mCampDeviceView.closeView())) {
			return;
		}
		super.onBackPressed();
		HelperMethod.onBackPressed(getActivity());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The slideshow is torn down before the shared background drawables are released in
		// gcBackground.
		if (mSlideView != null) {
			mSlideView.destroy();
		}
		// Clearing unconditionally would drop the listener of a newer instance that has already
		// replaced this one.
		if (mBookListener == mOwnBookListener) {
			mBookListener = null;
		}
		gcBackground();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The sensor listens only while the screen is visible; onPause unregisters it.
		registerSensorEvent(true);
		if (mCampRoomView != null) {
			// The room view animation restarts 200 ms after resume rather than at once.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mCampRoomView.updateAnimation(true);
				}
			}, 200);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		registerSensorEvent(false);
		if (mCampRoomView != null) {
			mCampRoomView.updateAnimation(false);
		}
	}

	/**
	 * Registers at UI rate for the accelerometer, or removes the listener; both the touch handler
	 * and the lifecycle methods toggle it.
	 */
	private void registerSensorEvent(boolean isRegister) {
		if (isRegister) {
			mSensorManager.registerListener(mSensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
		} else {
			mSensorManager.unregisterListener(mSensorEventListener);
		}
	}

	/**
	 * Binds the views, then calls initData, which needs the bound views and default dates, before
	 * wiring listeners and posting the first full refresh.
	 */
	private void initView() {
		refreshableView = findViewById(R.id.refreshable_view);
		mRecyclerView = findViewById(R.id.content_view);
		mScrollView = findViewById(com.tools.R.id.scrollView);
		mHorizontalScrollView = findViewById(R.id.horizontalScrollView);
		btnBack = findViewById(R.id.btn_back);
		btnAction = findViewById(R.id.btn_action);
		txtTitle = findViewById(R.id.txt_title);
		mSlideView = findViewById(R.id.slideshowView);
		imgPic = findViewById(R.id.img_pic);
		imgPointer = findViewById(R.id.img_pointer);
		btnImg = findViewById(R.id.btn_img);
		txtName = findViewById(R.id.txt_name);
		txtLabel = findViewById(R.id.txt_label);
		layoutReason = findViewById(R.id.layout_reason);
		layoutLabel = findViewById(R.id.layout_label);
		btnAddress = findViewById(R.id.btn_address);
		btnPhone = findViewById(R.id.btn_phone);
		btnGps = findViewById(R.id.btn_gps);
		txtDesc = findViewById(R.id.txt_desc);
		btnDesc = findViewById(R.id.btn_desc);
		layoutDevice = findViewById(R.id.layout_device);
		layoutComment = findViewById(R.id.layout_comment);
		btnComment = findViewById(R.id.btn_comment);
		btnDate = findViewById(R.id.btn_date);
		txtNotice = findViewById(R.id.txt_notice);
		btnRoom = findViewById(R.id.btn_room);
		btnFavorite = findViewById(R.id.btn_favorite);
		// Background drawables are applied through HelperMethod and released again in
		// gcBackground; the child index paths must match the layout.
		initBackground();
		lstData = new ArrayList<>();
		lstComment = new ArrayList<>();
		mapRefresh = new HashMap<>();
		adapter = new CampRoomViewAdapter(getActivity(), lstData);
		refreshableView.setColorSchemeResources(R.color.color_50b100);
		// The swipe spinner stops 250 px down; after the first complete load controlRefreshView
		// disables swipe entirely.
		refreshableView.setProgressViewEndTarget(false, 250);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		mRecyclerView.setAdapter(adapter);
		// Keeps the embedded list from taking focus, so the outer scroll view does not jump to it.
		mRecyclerView.setFocusable(false);
		msgApi = Util.createWXAPI(getActivity());
		// The sensor manager must exist before onResume calls registerSensorEvent, or that call
		// fails.
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		initData();
		btnBack.setOnClickListener(this);
		btnAction.setOnClickListener(this);
		btnImg.setOnClickListener(this);
		btnAddress.setOnClickListener(this);
		btnPhone.setOnClickListener(this);
		btnGps.setOnClickListener(this);
		btnDesc.setOnClickListener(this);
		btnComment.setOnClickListener(this);
		btnDate.setOnClickListener(this);
		btnRoom.setOnClickListener(this);
		btnFavorite.setOnClickListener(this);
		// The first full load is posted so it runs after layout; refreshView(0) matches no section
		// key, so all four requests go out.
		refreshableView.post(new Runnable() {
			@Override
			public void run() {
				refreshView(0);
			}
		});
		refreshableView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshView(0);
			}
		});
		// Tapping a room opens its detail overlay; long press is left with no action.
		adapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View v, int Position) {
				RoomModel model = lstData.get(Position);
				if (mCampRoomView != null) {
					mCampRoomView.showView(model);
				}
			}

			@Override
			public void onItemLongClick(View v, int Position) {
			}
		});
		mScrollView.setOnScrollChangedListener(new ObservableScrollView.OnScrollChangedListener() {
			@Override
			public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
				// The toolbar becomes opaque once the scroll position plus the toolbar's own
				// height passes toolbarHeight, the bottom of the header picture.
				changeToolbar(y + findViewById(com.cosmoplat.rv.R.id.toolbar).getHeight() > toolbarHeight);
			}
		});
		mHorizontalScrollView.setOnScrollChangedListener(new ObservableHorizontalScrollView.OnScrollChangedListener() {
			@Override
			public void onScrollChanged(ObservableHorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
				// Every horizontal scroll, whether from a finger or from the sensor, stores the
				// offset and rotates the pointer.
				refreshPointer(x);
			}
		});
		// Tilt panning is paused while a finger is down so the two do not fight, and resumes on up
		// or cancel. Returning false leaves the scroll handling intact.
		mHorizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						registerSensorEvent(false);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						registerSensorEvent(true);
						break;
				}
				return false;
			}
		});
		// Booking opens only when the global map flag is off, the user is logged in and the room's
		// count is not zero; it runs for result with request code 1000.
		setOnBookListener(new OnRefreshListener() {
			@Override
			public void onRefresh(Context context) {

			}

			@Override
			public void onRefresh(Context context, Object info) {
				RoomModel model = (RoomModel) info;
				if (Common.isSindarMap) {
					return;
				}
				if (HelperMethod.checkLogin(getActivity()) && model.getCount() != 0) {
					Bundle bundle = new Bundle();
					bundle.putParcelable("model", argsModel);
					bundle.putParcelable("data", model);
					HelperActivity.startActivityForResult(getActivity(), bundle, CampBookActivity.class, 1000);
				}
			}
		});
	}

	/**
	 * Assigns the static icons; the back, share and favourite icons are set separately by
	 * changeToolbar because they depend on toolbar state.
	 */
	private void initBackground() {
		HelperMethod.setBackgroundDrawable(getActivity(), findViewById(R.id.img_flag), R.drawable.img_flag2);
		HelperMethod.setBackgroundDrawable(getActivity(), findViewById(R.id.img_map), R.drawable.img_bg_camp);
		HelperMethod.setBackgroundDrawable(getActivity(), findViewById(R.id.img_notice), R.drawable.img_bell);
		HelperMethod.setBackgroundDrawable(getActivity(), btnImg.getChildAt(0), R.drawable.img_pic);
		HelperMethod.setBackgroundDrawable(getActivity(), imgPointer, R.drawable.img_pointer);
		HelperMethod.setBackgroundDrawable(getActivity(), ((RelativeLayout) btnAddress.getChildAt(0)).getChildAt(0), R.drawable.img_address2);
		HelperMethod.setBackgroundDrawable(getActivity(), ((RelativeLayout) btnPhone.getChildAt(0)).getChildAt(0), R.drawable.img_phone);
		HelperMethod.setBackgroundDrawable(getActivity(), ((LinearLayout) ((LinearLayout) btnAddress.getChildAt(1)).getChildAt(0)).getChildAt(1), R.drawable.action_arrow);
		HelperMethod.setBackgroundDrawable(getActivity(), ((LinearLayout) ((LinearLayout) btnAddress.getChildAt(1)).getChildAt(1)).getChildAt(1), R.drawable.action_arrow);
		HelperMethod.setBackgroundDrawable(getActivity(), btnPhone.getChildAt(2), R.drawable.action_arrow);
		HelperMethod.setBackgroundDrawable(getActivity(), btnGps.getChildAt(0), R.drawable.action_gps2);
	}

	/**
	 * Clears each drawable set by initBackground and by changeToolbar, then releases cached
	 * bitmaps for this activity.
	 */
	private void gcBackground() {
		HelperMethod.clearBackgroundDrawable(findViewById(R.id.img_flag));
		HelperMethod.clearBackgroundDrawable(findViewById(R.id.img_map));
		HelperMethod.clearBackgroundDrawable(findViewById(R.id.img_notice));
		HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));
		HelperMethod.clearBackgroundDrawable(btnAction.getChildAt(0));
		HelperMethod.clearBackgroundDrawable(btnFavorite.getChildAt(0));
		HelperMethod.clearBackgroundDrawable(btnImg.getChildAt(0));
		HelperMethod.clearBackgroundDrawable(imgPointer);
		HelperMethod.clearBackgroundDrawable(((RelativeLayout) btnAddress.getChildAt(0)).getChildAt(0));
		HelperMethod.clearBackgroundDrawable(((RelativeLayout) btnPhone.getChildAt(0)).getChildAt(0));
		HelperMethod.clearBackgroundDrawable(((LinearLayout) ((LinearLayout) btnAddress.getChildAt(1)).getChildAt(0)).getChildAt(1));
		HelperMethod.clearBackgroundDrawable(((LinearLayout) ((LinearLayout) btnAddress.getChildAt(1)).getChildAt(1)).getChildAt(1));
		HelperMethod.clearBackgroundDrawable(btnPhone.getChildAt(2));
		HelperMethod.clearBackgroundDrawable(btnGps.getChildAt(0));
		HelperMethod.clearBitmapDrawable(getActivity());
	}

	private void initData() {
		// The right padding of 45 dp keeps the title clear of the buttons on the right.
		txtTitle.setGravity(Gravity.CENTER_VERTICAL);
		txtTitle.setTextColor(getResources().getColor(R.color.font_content));
		txtTitle.setPadding(0, 0, SizeUtil.dip2px(getActivity(), 45), 0);
		// Default stay is today to two days later, so the first room request asks for a 2-day
		// stay.
		Calendar calendarX = Calendar.getInstance();
		Date dateX = calendarX.getTime();
		calendarX.add(Calendar.DAY_OF_MONTH, 2);
		Date dateY = calendarX.getTime();
		// An empty favourite tag must be set before anything calls changeToolbar, which reads that
		// tag with toString.
		refreshStatus("");
		refreshDate(dateX, dateY);
		// Renders a placeholder from a bare model holding only the id; flag 1000 keeps argsModel
		// and skips the slideshow and panorama.
		resetView(1000, new CampModel(argsModel.getId()));
		// Flag 1000 hides the room, notice and comment sections until the first full refresh
		// completes.
		refreshRoom(1000);
		initCalendarView();
		initRoomView();
		initDescView();
		initDeviceView();
		changeToolbar(false);
	}

	@Override
	public void onClick(View v) {
		// A fresh bundle with the current camp is built per click; only the map and comment cases
		// set a target activity, which is started after the switch.
		Bundle args = new Bundle();
		args.putParcelable("model", argsModel);
		Class<?> activity = null;
		switch (v.getId()) {
			case R.id.btn_back:
				getActivity().onBackPressed();
				break;
			case R.id.btn_action:
				HelperMethod.share(getActivity(), msgApi, argsModel.getShare(), argsModel.getId(), true, 1);
				break;
			case R.id.btn_img:
				goImagePage(argsModel.getImages());
				break;
			case R.id.btn_address:
			case R.id.btn_gps:
				activity = MapActivity.class;
				break;
			case R.id.btn_phone:
				// The dial call is wrapped in try/catch so a failure there only prints a stack
				// trace; an empty phone number skips the call.
				if (!TextUtils.isEmpty(argsModel.getPhone())) {
					try {
						HelperMethod.callPhone(getActivity(), argsModel.getPhone());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case R.id.btn_desc:
				if (mCampDescView != null) {
					mCampDescView.showView(argsModel);
				}
				break;
			case R.id.btn_comment:
				args.putString("id", argsModel.getId());
				// Comment list opens with this camp's id and flag 2, the same type number
				// refreshCommentData sets on each comment.
				args.putInt("flag", 2);
				activity = CommentActivity.class;
				break;
			case R.id.btn_date:
				if (mCalendarUtil != null) {
					// The tag is the three-element array written by refreshDate: start date, end
					// date and day count.
					String[] arrDate = (String[]) btnDate.getTag();
					mCalendarUtil.showView(arrDate[0], arrDate[1]);
				}
				break;
			case R.id.btn_room:
				// Scrolls so the date row's container sits 45 dp below the top, clamped at 0.
				// Example: container top 900 px at density 3 gives 900 - 135 = 765.
				int top = ((LinearLayout) btnDate.getParent()).getTop() - SizeUtil.dip2px(getActivity(), 45);
				top = top > 0 ? top : 0;
				mScrollView.smoothScrollTo(0, top);
				break;
			case R.id.btn_favorite:
				actionButton();
				break;
		}
		if (activity != null) {
			HelperActivity.startActivity(getActivity(), args, activity);
		}
	}

	private void refreshView(int flag) {
		// The spinner shows only while swipe is still enabled, which is the case until the first
		// full load finishes.
		refreshableView.setRefreshing(refreshableView.isEnabled());
		// Resetting the flags and starting the poll must happen before the per-section checks
		// below read them.
		controlRefreshView();
		// All four keys exist after the reset, so a section key marks the other three done and
		// only that request runs; 0 is no key and leaves all four pending.
		if (mapRefresh.containsKey(flag)) {
			for (Object key : mapRefresh.keySet().toArray()) {
				if (flag != (Integer) key) {
					mapRefresh.put((Integer) key, true);
				}
			}
		}
		if (!mapRefresh.get(INFO)) {
			refreshInfoView();
		}
		if (!mapRefresh.get(LIST)) {
			refreshListView();
		}
		if (!mapRefresh.get(STATUS)) {
			refreshStatusView();
		}
		if (!mapRefresh.get(COMMENT)) {
			refreshCommentView();
		}
	}

	private void refreshInfoView() {
		// Same endpoint as refreshStatusView, called here without a user id.
		String Url = "http://api.example/app/interfaces/camp/getCampPassDetails";
		Map<String, String> mapParams = new HashMap<String, String>() {{
			put("id", argsModel.getId());
		}};
		VolleyRequest.StringRequestPost(Url, new VolleyListener<String>() {
			@Override
			public void onSuccess(String json) {
				refreshInfoData(json);
			}

			@Override
			public void onCancel() {
				// Cancel and error both mark the section done so the completion poll can finish;
				// only the info request shows a network toast.
				mapRefresh.put(INFO, true);
			}

			@Override
			public void onError(VolleyError volleyError) {
				mapRefresh.put(INFO, true);
				ToastUtil.showShort(getActivity(), com.tools.R.string.net_exception);
				Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshInfoView()方法");
				volleyError.printStackTrace();
			}
		}, mapParams);
	}

	/**
	 * Parses the camp info into a new model and renders it with resetView(1001). A "success" value
	 * other than "T" shows the message, sets result 3001 and leaves the screen. A missing key
	 * makes getString throw, so the data-error toast shows and nothing is rendered; finally marks
	 * INFO done either way.
	 */
	private void refreshInfoData(String json) {
		try {
			JSONObject object = new JSONObject(json);
			if (!object.getString("success").equalsIgnoreCase("T")) {
				ToastUtil.showShort(getActivity(), object.getString("message"));
				getActivity().setResult(3001);
				getActivity().onBackPressed();
			} else {
				JSONObject obj = object.getJSONObject("data");
				CampModel model = new CampModel();
				model.setId(obj.getString("id"));
				model.setName(obj.getString("name"));
				model.setPhone(obj.getString("phone"));
				model.setDesc(obj.getString("description"));
				// The address is province, city, district and location joined with no separators.
				model.setAddress(obj.getString("province") + obj.getString("city") + obj.getString("district") + obj.getString("location"));
				model.setLongitude(HelperMethod.dealDouble(obj, "longitude"));
				model.setLatitude(HelperMethod.dealDouble(obj, "latitude"));
				model.setImage(HelperMethod.dealImagePath(obj.getString("picture")));
				model.setIntro(obj.getString("content"));
				model.setNotice(obj.getString("notice"));
				model.setPolicy(obj.getString("retreatPolicy"));
				model.setTraffic(obj.getString("trafficLocation"));
				model.setNearby(obj.getString("nearbyIntroduction"));
				model.setUrl("http://api.example/app/interfaces/appDetail/campDetail?id=" + model.getId());
				model.setShare(obj.getString("shareUrl"));
				// chargeType "2" marks the camp as free, which later hides the room and promotion
				// sections.
				model.setFree(obj.getString("chargeType").equals("2"));
				// selectionType "1" sets type 2, the only value that makes resetView show the flag
				// image.
				if (obj.getString("selectionType").equals("1")) {
					model.setType(2);
				}
				model.setPanoramicPicture(HelperMethod.dealImagePath(obj.getString("panoramicPicture")));
				// panoramicSize is a JSON array held as a string; only its first entry's width and
				// height are used, and the defaults stay when it is absent or empty.
				if (!obj.isNull("panoramicSize") && !TextUtils.isEmpty(obj.getString("panoramicSize"))) {
					JSONArray array = new JSONArray(obj.getString("panoramicSize"));
					if (array.length() > 0) {
						JSONObject size = array.getJSONObject(0);
						model.setWidth(HelperMethod.dealInt(size, "width"));
						model.setHeight(HelperMethod.dealInt(size, "height"));
					}
				}
				// Ids and names are paired by index up to the shorter list; entries with empty
				// names are skipped, and at most 2 are kept.
				if (!obj.isNull("typesId") && !obj.isNull("typesName")) {
					String[] arrId = obj.getString("typesId").split(",");
					String[] arrName = obj.getString("typesName").split(",");
					List<TypeModel> list = new ArrayList<>();
					for (int i = 0; i < arrId.length && i < arrName.length && (list.size() < 2); i++) {
						TypeModel type = new TypeModel();
						type.setId(arrId[i]);
						type.setName(arrName[i]);
						if (!TextUtils.isEmpty(type.getName())) {
							list.add(type);
						}
					}
					model.setTypes(list);
				}
				if (!obj.isNull("managerRecommend")) {
					// The text is split on '*', empty pieces are dropped and at most 3 are kept;
					// features keep 4 and promotions keep 2 by the same loop.
					String[] arrText = obj.getString("managerRecommend").split("\\*");
					List<String> list = new ArrayList<>();
					for (int i = 0; i < arrText.length && (list.size() < 3); i++) {
						if (!TextUtils.isEmpty(arrText[i])) {
							list.add(arrText[i]);
						}
					}
					model.setRecommends(list);
				}
				if (!obj.isNull("characteristic")) {
					String[] arrText = obj.getString("characteristic").split("\\*");
					List<String> list = new ArrayList<>();
					for (int i = 0; i < arrText.length && (list.size() < 4); i++) {
						if (!TextUtils.isEmpty(arrText[i])) {
							list.add(arrText[i]);
						}
					}
					model.setFeatures(list);
				}
				if (!obj.isNull("promotionalLabel")) {
					String[] arrText = obj.getString("promotionalLabel").split("\\*");
					List<String> list = new ArrayList<>();
					for (int i = 0; i < arrText.length && (list.size() < 2); i++) {
						if (!TextUtils.isEmpty(arrText[i])) {
							list.add(arrText[i]);
						}
					}
					model.setPromotions(list);
				}
				if (!obj.isNull("pictureArray")) {
					// Comma-separated picture paths; pieces whose processed URL is empty are
					// dropped. The count of what remains is shown on the image button.
					String[] arrImage = obj.getString("pictureArray").split(",");
					List<ImageModel> list = new ArrayList<>();
					for (int i = 0; i < arrImage.length; i++) {
						ImageModel image = new ImageModel();
						image.setUrl(HelperMethod.dealImagePath(arrImage[i]));
						if (!TextUtils.isEmpty(image.getUrl())) {
							list.add(image);
						}
					}
					model.setImages(list);
				}
				if (!obj.isNull("equipmentList")) {
					JSONArray array = obj.getJSONArray("equipmentList");
					List<TypeModel> list = new ArrayList<>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject equipmentJsonObject = array.getJSONObject(i);
						TypeModel type = new TypeModel();
						type.setId(equipmentJsonObject.getString("id"));
						type.setName(equipmentJsonObject.getString("equipmentName"));
						type.setType(equipmentJsonObject.getString("typeName"));
						type.setImage(HelperMethod.dealImagePath(equipmentJsonObject.getString("picture")));
						// Equipment without a name or an image is skipped, since refreshDevice
						// draws both.
						if (!TextUtils.isEmpty(type.getName()) && !TextUtils.isEmpty(type.getImage())) {
							list.add(type);
						}
					}
					model.setDevices(list);
				}
				resetView(1001, model);
			}
		} catch (Exception e) {
			ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
			Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshInfoData()方法");
			e.printStackTrace();
		} finally {
			mapRefresh.put(INFO, true);
		}
	}

	/**
	 * Room availability depends on the dates in btnDate's tag, so refreshDate must have run before
	 * this request is built.
	 */
	private void refreshListView() {
		String Url = "http://api.example/app/interfaces/camp/findCategoryList";
		Map<String, String> mapParams = new HashMap<String, String>() {{
			put("campId", argsModel.getId());
			put("startDate", ((String[]) btnDate.getTag())[0]);
			put("endDate", ((String[]) btnDate.getTag())[1]);
		}};
		VolleyRequest.StringRequestPost(Url, new VolleyListener<String>() {
			@Override
			public void onSuccess(String json) {
				refreshListData(json);
			}

			@Override
			public void onCancel() {
				mapRefresh.put(LIST, true);
			}

			@Override
			public void onError(VolleyError volleyError) {
				mapRefresh.put(LIST, true);
				Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshListView()方法");
				volleyError.printStackTrace();
			}
		}, mapParams);
	}

	private void refreshListData(String json) {
		try {
			// The list is cleared before parsing, so a failed or unsuccessful response leaves no
			// rooms and refreshRoom then hides the section.
			lstData.clear();
			JSONObject object = new JSONObject(json);
			if (object.getString("success").equalsIgnoreCase("T")) {
				JSONArray datas = object.getJSONArray("data");
				for (int i = 0; i < datas.length(); i++) {
					JSONObject data = datas.getJSONObject(i);
					RoomModel model = new RoomModel();
					model.setId(data.getString("id"));
					model.setName(data.getString("name"));
					model.setImage(HelperMethod.dealImagePath(data.getString("picture")));
					model.setCount(HelperMethod.dealInt(data, "num"));
					model.setPrice(HelperMethod.dealDouble(data, "price"));
					model.setIntro(data.getString("description"));
					// Each room carries the selected start, end and day count so booking receives
					// them with the room.
					model.setBeginTime(((String[]) btnDate.getTag())[0]);
					model.setEndTime(((String[]) btnDate.getTag())[1]);
					model.setDays(Integer.valueOf(((String[]) btnDate.getTag())[2]));
					model.setPromotion(data.getString("promotion"));
					if (!data.isNull("typeStuffList")) {
						JSONArray array2 = data.getJSONArray("typeStuffList");
						List<TypeModel> list = new ArrayList<>();
						for (int j = 0; j < array2.length(); j++) {
							JSONObject stuffJsonObject = array2.getJSONObject(j);
							TypeModel type = new TypeModel();
							type.setId(stuffJsonObject.getString("id"));
							type.setName(stuffJsonObject.getString("name"));
							type.setType(stuffJsonObject.getString("type"));
							type.setImage(HelperMethod.dealImagePath(stuffJsonObject.getString("picture")));
							if (!TextUtils.isEmpty(type.getName()) && !TextUtils.isEmpty(type.getImage())) {
								list.add(type);
							}
						}
						model.setDevices(list);
					}
					// Room pictures are added without an empty-URL check, unlike the camp's own
					// pictures.
					if (!data.isNull("pictureList")) {
						JSONArray array2 = data.getJSONArray("pictureList");
						List<ImageModel> list = new ArrayList<>();
						for (int j = 0; j < array2.length(); j++) {
							JSONObject imageJsonObject = array2.getJSONObject(j);
							ImageModel model2 = new ImageModel();
							model2.setId(imageJsonObject.getString("id"));
							model2.setUrl(HelperMethod.dealImagePath(imageJsonObject.getString("pictrue")));
							list.add(model2);
						}
						model.setImages(list);
					}
					lstData.add(model);
				}
			}
		} catch (Exception e) {
			Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshListData()方法");
			e.printStackTrace();
		} finally {
			mapRefresh.put(LIST, true);
		}
	}

	private void refreshStatusView() {
		// Without a login there is no status to fetch; the flag is set at once so the poll does
		// not wait for it.
		if (!HelperShared.isLogin()) {
			mapRefresh.put(STATUS, true);
			return;
		}
		String Url = "http://api.example/app/interfaces/camp/getCampPassDetails";
		Map<String, String> mapParams = new HashMap<String, String>() {{
			put("id", argsModel.getId());
			put("userId", HelperShared.getUserInfo().getId());
		}};
		VolleyRequest.StringRequestPost(Url, new VolleyListener<String>() {
			@Override
			public void onSuccess(String json) {
				refreshStatusData(json);
			}

			@Override
			public void onCancel() {
				mapRefresh.put(STATUS, true);
			}

			@Override
			public void onError(VolleyError volleyError) {
				mapRefresh.put(STATUS, true);
				Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshStatusView()方法");
				volleyError.printStackTrace();
			}
		}, mapParams);
	}

	private void refreshStatusData(String json) {
		try {
			JSONObject object = new JSONObject(json);
			if (object.getString("success").equalsIgnoreCase("T")) {
				JSONObject obj = object.getJSONObject("data");
				// An empty collectionId means the camp is not a favourite; it goes straight to
				// refreshStatus, which updates the icon.
				refreshStatus(obj.getString("collectionId"));
			}
		} catch (Exception e) {
			Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshStatusData()方法");
			e.printStackTrace();
		} finally {
			mapRefresh.put(STATUS, true);
		}
	}

	private void refreshCommentView() {
		String Url = "http://api.example/app/interfaces/common/getEvaluateList";
		Map<String, String> mapParams = new HashMap<String, String>() {{
			put("mainId", argsModel.getId());
			// Only the first 25 comments are fetched; refreshComment shows at most 3 of them.
			put("page", "1");
			put("limit", "25");
		}};
		VolleyRequest.StringRequestPost(Url, new VolleyListener<String>() {
			@Override
			public void onSuccess(String json) {
				refreshCommentData(json);
			}

			@Override
			public void onCancel() {
				mapRefresh.put(COMMENT, true);
			}

			@Override
			public void onError(VolleyError volleyError) {
				mapRefresh.put(COMMENT, true);
				Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshCommentView()方法");
				volleyError.printStackTrace();
			}
		}, mapParams);
	}

	private void refreshCommentData(String json) {
		try {
			lstComment.clear();
			JSONObject object = new JSONObject(json);
			if (object.getString("success").equalsIgnoreCase("T")) {
				JSONArray array = object.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					CommentModel model = new CommentModel();
					model.setId(obj.getString("id"));
					model.setPersonName(obj.getString("nickName"));
					model.setPersonImage(HelperMethod.dealImagePath(obj.getString("headPic")));
					model.setModelId(obj.getString("mainId"));
					model.setModelName(obj.getString("campName"));
					model.setContent(obj.getString("content"));
					// The time is reformatted to month and day only; a missing time goes through
					// removeNull instead of throwing.
					model.setTime(HelperMethod.getDate(HelperMethod.removeNull(obj, "time"), "MM月dd日"));
					model.setType(2);
					if (!obj.isNull("pictureList")) {
						JSONArray array2 = obj.getJSONArray("pictureList");
						List<String> list = new ArrayList<>();
						for (int j = 0; j < array2.length(); j++) {
							String picture = array2.getJSONObject(j).getString("picture");
							if (!TextUtils.isEmpty(picture)) {
								list.add(HelperMethod.dealImagePath(picture));
							}
						}
						model.setImages(list);
					}
					lstComment.add(model);
				}
			}
		} catch (Exception e) {
			Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshCommentData()方法");
			e.printStackTrace();
		} finally {
			mapRefresh.put(COMMENT, true);
		}
	}

	/**
	 * Resets all four flags to pending and polls every 100 ms until each is done. On completion it
	 * stops and disables swipe, redraws the room list, sets isLoad and shows the room section with
	 * refreshRoom(1001). Because of that final call, a reload of only the status also redraws the
	 * room list and comments.
	 */
	private void controlRefreshView() {
		mapRefresh.clear();
		mapRefresh.put(INFO, false);
		mapRefresh.put(LIST, false);
		mapRefresh.put(STATUS, false);
		mapRefresh.put(COMMENT, false);
		handler.post(new Runnable() {
			@Override
			public void run() {
				boolean flag = true;
				// The loop iterates over a copy of the key set.
				for (Object o : mapRefresh.keySet().toArray()) {
					Object key = o;
					if (!mapRefresh.get(key)) {
						flag = false;
						break;
					}
				}
				if (flag) {
					refreshableView.setRefreshing(false);
					refreshableView.setEnabled(false);
					adapter.notifyDataSetChanged();
					isLoad = true;
					refreshRoom(1001);
				} else {
					handler.postDelayed(this, 100);
				}
			}
		});
	}

	/**
	 * Both dates are turned into text and parsed again with a date-only pattern, so getDiffDays
	 * counts whole days. The tag array's order is relied on by onClick, refreshListView and
	 * refreshListData. Example: today and today+2 give days 2 and the middle label "- 共2天 -".
	 */
	private void refreshDate(Date dateX, Date dateY) {
		dateX = TimeUtil.String2Time(TimeUtil.Time2String(dateX), "yyyy-MM-dd");
		dateY = TimeUtil.String2Time(TimeUtil.Time2String(dateY), "yyyy-MM-dd");
		long days = TimeUtil.getDiffDays(dateX, dateY);
		String[] date = new String[]{
				TimeUtil.Time2String(dateX, "yyyy-MM-dd"),    //入住日期
				TimeUtil.Time2String(dateY, "yyyy-MM-dd"),    //离开日期
				String.valueOf(days),                         //入住天数
		};
		btnDate.setTag(date);
		((TextView) ((LinearLayout) btnDate.getChildAt(0)).getChildAt(1))
				.setText(TimeUtil.Time2String(dateX, "MM月dd日") + "  " + TimeUtil.getWeek(TimeUtil.getWeekIndex(dateX), "周"));
		((TextView) ((LinearLayout) btnDate.getChildAt(2)).getChildAt(1))
				.setText(TimeUtil.Time2String(dateY, "MM月dd日") + "  " + TimeUtil.getWeek(TimeUtil.getWeekIndex(dateY), "周"));
		((TextView) btnDate.getChildAt(1)).setText("- 共" + days + "天 -");
	}

	/**
	 * Shows up to 7 facilities; if an eighth exists it becomes a checked "更多设施" cell that opens
	 * the full list. Cells fill rows of 4, so rows = ceil(n/4). Example: 10 facilities give 7 plus
	 * the extra cell, 8 cells in 2 rows; 5 give 2 rows, with 3 empty cells in the second row.
	 */
	private void refreshDevice(final CampModel model) {
		((LinearLayout) layoutDevice.getParent()).setVisibility(model.getDevices().size() > 0 ? View.VISIBLE : View.GONE);
		List<TypeModel> devices = new ArrayList<>();
		for (TypeModel device : model.getDevices()) {
			if (devices.size() < 7) {
				devices.add(device);
			} else {
				TypeModel type = new TypeModel();
				type.setName("更多设施");
				type.setChecked(true);
				devices.add(type);
				break;
			}
		}
		layoutDevice.removeAllViews();
		int margin_5 = SizeUtil.dip2px(getActivity(), 5);
		int margin_20 = SizeUtil.dip2px(getActivity(), 20);
		int size_25 = SizeUtil.dip2px(getActivity(), 25);
		int height_60 = SizeUtil.dip2px(getActivity(), 60);
		int count = devices.size() / 4 + ((devices.size() % 4 == 0) ? 0 : 1);
		for (int i = 0; i < count; i++) {
			LinearLayout layoutX = new LinearLayout(getActivity());
			LinearLayout.LayoutParams paramsX = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			paramsX.topMargin = margin_20;
			layoutX.setLayoutParams(paramsX);
			layoutX.setOrientation(LinearLayout.HORIZONTAL);
			layoutX.setMinimumHeight(height_60);
			// Empty cells are still added with weight 1 so a short last row keeps the same column
			// widths.
			for (int j = 0; j < 4; j++) {
				int index = i * 4 + j;
				LinearLayout layoutY = new LinearLayout(getActivity());
				LinearLayout.LayoutParams paramsY = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				paramsY.weight = 1;
				layoutY.setLayoutParams(paramsY);
				layoutY.setGravity(Gravity.CENTER_HORIZONTAL);
				layoutY.setOrientation(LinearLayout.VERTICAL);
				layoutY.setPadding(margin_5, margin_5, margin_5, margin_5);
				if (index < devices.size()) {
					TypeModel device = devices.get(index);
					ImageView imgIcon = new ImageView(getActivity());
					imgIcon.setLayoutParams(new LinearLayout.LayoutParams(size_25, size_25));
					// The checked flag marks the synthetic "more" cell only; it gets a local icon,
					// theme colour and a click handler, while real facilities load their icon from
					// the URL.
					if (device.isChecked()) {
						HelperMethod.setAdapterBitmapDrawable(getActivity(), imgIcon, R.drawable.img_count);
					} else {
						HelperMethod.loadImage(getActivity(), imgIcon, device.getImage(), true);
					}
					layoutY.addView(imgIcon);
					TextView txtName = new TextView(getActivity());
					LinearLayout.LayoutParams paramsName = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					paramsName.topMargin = margin_5;
					txtName.setLayoutParams(paramsName);
					txtName.setGravity(Gravity.CENTER_HORIZONTAL);
					txtName.setEllipsize(TextUtils.TruncateAt.END);
					txtName.setMaxLines(2);
					txtName.setTextSize(14);
					txtName.setText(device.getName());
					txtName.setTextColor(getResources().getColor(device.isChecked() ? R.color.main_theme : R.color.color_666666));
					layoutY.addView(txtName);
					if (device.isChecked()) {
						layoutY.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (mCampDeviceView != null) {
									mCampDeviceView.showView(model);
								}
							}
						});
					}
				}
				layoutX.addView(layoutY);
			}
			layoutDevice.addView(layoutX);
		}
	}

	/**
	 * The "more" button appears only above 3 comments, and the section only when isShow is set and
	 * there is at least one comment. The last item drawn gets no divider. Example: 2 comments make
	 * index 1 the last; 5 comments make index 2 the last.
	 */
	private void refreshComment(boolean isShow) {
		btnComment.setVisibility(lstComment.size() > 3 ? View.VISIBLE : View.GONE);
		((LinearLayout) btnComment.getParent()).setVisibility(isShow && lstComment.size() > 0 ? View.VISIBLE : View.GONE);
		layoutComment.removeAllViews();
		for (int i = 0; i < lstComment.size() && i < 3; i++) {
			boolean isLast = lstComment.size() < 3 ? i == lstComment.size() - 1 : i == 2;
			HelperMethod.loadCommentItem2(getActivity(), layoutComment, lstComment.get(i), !isLast, true);
		}
	}

	/**
	 * Shows the address on one line with the arrow; if it wraps, the arrow moves to a second line,
	 * and after the next layout pass the text past the first line's content goes there. Example: a
	 * 30-character address whose first line holds 18 gives line two characters 18 to 29.
	 */
	private void refreshAddress(CampModel model) {
		btnAddress.setVisibility(TextUtils.isEmpty(model.getAddress()) ? View.GONE : View.VISIBLE);
		if (TextUtils.isEmpty(model.getAddress())) {
			return;
		}
		LinearLayout layoutLine1 = (LinearLayout) ((LinearLayout) btnAddress.getChildAt(1)).getChildAt(0);
		LinearLayout layoutLine2 = (LinearLayout) ((LinearLayout) btnAddress.getChildAt(1)).getChildAt(1);
		TextView txtAddress1 = (TextView) layoutLine1.getChildAt(0);
		TextView txtAddress2 = (TextView) layoutLine2.getChildAt(0);
		layoutLine1.getChildAt(1).setVisibility(View.VISIBLE);
		layoutLine2.setVisibility(View.GONE);
		txtAddress1.setText(model.getAddress());
		txtAddress1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Each layout listener removes itself first, so it runs once per refreshAddress
				// call.
				txtAddress1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				if (txtAddress1.getLineCount() > 1) {
					layoutLine1.getChildAt(1).setVisibility(View.GONE);
					layoutLine2.setVisibility(View.VISIBLE);
					txtAddress1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							txtAddress1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							String line0 = HelperMethod.getTextWithLine(txtAddress1, 0);
							String Address = model.getAddress().substring(line0.length());
							txtAddress2.setText(Address);
							txtAddress2.setVisibility(TextUtils.isEmpty(Address) ? View.GONE : View.VISIBLE);
						}
					});
				}
			}
		});
	}

	/**
	 * Falls back to the single cover image when the camp has no image list, so the slideshow
	 * always has at least one URL. A click opens the image viewer at the tapped index, passed in
	 * msg.what.
	 */
	private void refreshSlide(CampModel model) {
		int count = model.getImages().size();
		if (count > 0) {
			imageUrls = new String[count];
			for (int i = 0; i < count; i++) {
				imageUrls[i] = model.getImages().get(i).getUrl();
			}
		} else {
			imageUrls = new String[1];
			imageUrls[0] = model.getImage();
		}
		mSlideView.handlerClick = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				List<ImageModel> list = new ArrayList<>();
				for (String url : imageUrls) {
					ImageModel model = new ImageModel();
					model.setUrl(url);
					list.add(model);
				}
				goImagePage(list, msg.what);
			}
		};
		// Slides change every 4 time units of the slide view, and the indicator sits 15 dp above
		// the bottom.
		mSlideView.setInterval(4);
		mSlideView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mSlideView.setBottomMargin(SizeUtil.dip2px(getActivity(), 15));
		mSlideView.initImageUrl(imageUrls);
	}

	private void refreshRoom(int flag) {
		// The room area stays hidden for the placeholder pass (1000), for free camps and when no
		// rooms came back. The notice needs rooms and a non-empty notice, and comments are only
		// shown alongside rooms.
		boolean isEmpty = flag == 1000 || argsModel.isFree() || lstData.size() == 0;
		((LinearLayout) mRecyclerView.getParent()).setVisibility(isEmpty ? View.GONE : View.VISIBLE);
		((LinearLayout) txtNotice.getParent()).setVisibility(!isEmpty && !TextUtils.isEmpty(argsModel.getNotice()) ? View.VISIBLE : View.GONE);
		btnRoom.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
		refreshComment(!isEmpty);
	}

	/**
	 * Flag 1000 renders the placeholder without replacing argsModel, and 1001 adopts the model and
	 * also loads the slideshow or panorama. Any flag other than 1002 fills in text, labels,
	 * address and facilities; 1002 only updates visibility and button layout.
	 */
	private void resetView(int flag, CampModel model) {
		if (flag != 1000) {
			argsModel = model;
		}
		if (flag != 1002) {
			// Header height: 260 dp for the slideshow header, 375 dp when a panorama is shown;
			// changeToolbar compares scroll against it.
			toolbarHeight = SizeUtil.dip2px(getActivity(), TextUtils.isEmpty(model.getPanoramicPicture()) ? 260 : 375);
			StringBuffer nameX = new StringBuffer();
			for (int i = 0; i < model.getTypes().size(); i++) {
				if (nameX.length() > 0) {
					nameX.append(" · ");
				}
				nameX.append(model.getTypes().get(i).getName());
			}
			// Types are joined by " · ", features follow after " | " in grey. Example: types 森林型,
			// 亲子类 and features BBQ, 垂钓 give "森林型 · 亲子类 | <font color='#777777'>BBQ · 垂钓</font>".
			// With no types, the first feature gets no separator.
			for (int i = 0; i < model.getFeatures().size(); i++) {
				if (nameX.length() > 0) {
					nameX.append(i == 0 ? " | " : " · ");
				}
				if (i == 0) {
					nameX.append("<font color='#777777'>");
				}
				nameX.append(model.getFeatures().get(i));
				if (i == model.getFeatures().size() - 1) {
					nameX.append("</font>");
				}
			}
			((TextView) btnImg.getChildAt(1)).setText(String.valueOf(model.getImages().size()));
			txtTitle.setText(TextUtils.isEmpty(model.getName()) ? "营地详情" : model.getName());
			txtName.setText(model.getName());
			txtLabel.setText(Html.fromHtml(nameX.toString()));
			((TextView) btnPhone.getChildAt(1)).setText(model.getPhone());
			txtDesc.setText(model.getDesc());
			// A literal backslash-n in the notice text is turned into a real line break.
			txtNotice.setText(model.getNotice().replace("\\n", "\n"));
			int screen0 = SizeUtil.getWindowScreen(getActivity())[0];
			// Recommendation labels wrap within the screen width minus 30 dp.
			int width = screen0 - SizeUtil.dip2px(getActivity(), 30);
			HelperMethod.loadCampLabelList12(getActivity(), layoutReason, model.getRecommends(), width);
			HelperMethod.loadCampLabelList2(getActivity(), layoutLabel, model.getPromotions());
			if (flag == 1001) {
				if (TextUtils.isEmpty(model.getPanoramicPicture())) {
					refreshSlide(model);
				} else {
					showPanoramicPicture(model);
				}
			}
			refreshAddress(model);
			refreshDevice(model);
		}
		mSlideView.setVisibility(TextUtils.isEmpty(model.getPanoramicPicture()) ? View.VISIBLE : View.GONE);
		((RelativeLayout) imgPointer.getParent().getParent()).setVisibility(!TextUtils.isEmpty(model.getPanoramicPicture()) ? View.VISIBLE : View.GONE);
		btnImg.setVisibility(model.getImages().size() > 0 ? View.VISIBLE : View.GONE);
		// The free-camp tip is hidden during the placeholder pass even if the passed model says it
		// is free.
		findViewById(R.id.txt_tips).setVisibility((flag != 1000) && model.isFree() ? View.VISIBLE : View.GONE);
		findViewById(R.id.img_flag).setVisibility(model.getType() == 2 ? View.VISIBLE : View.GONE);
		// Visibility is judged from the rendered text, so a label made of whitespace alone stays
		// hidden.
		txtLabel.setVisibility(TextUtils.isEmpty(txtLabel.getText().toString().trim()) ? View.GONE : View.VISIBLE);
		layoutLabel.setVisibility(!model.isFree() && model.getPromotions().size() != 0 ? View.VISIBLE : View.GONE);
		btnPhone.setVisibility(TextUtils.isEmpty(model.getPhone()) ? View.GONE : View.VISIBLE);
		txtDesc.setVisibility(TextUtils.isEmpty(model.getDesc()) ? View.GONE : View.VISIBLE);
		((LinearLayout) txtDesc.getParent()).setVisibility(TextUtils.isEmpty(model.getDesc()) && TextUtils.isEmpty(model.getTraffic())
				&& TextUtils.isEmpty(model.getNearby()) ? View.GONE : View.VISIBLE);
		btnAction.setVisibility(!TextUtils.isEmpty(model.getShare()) ? View.VISIBLE : View.GONE);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnFavorite.getLayoutParams();
		// With sharing available the favourite button sits 45 dp in from the right beside the
		// share button; without it, it takes the share button's place.
		params.rightMargin = !TextUtils.isEmpty(model.getShare()) ? SizeUtil.dip2px(getActivity(), 45) : 0;
		btnFavorite.setLayoutParams(params);
	}

	private void refreshStatus(String collectionId) {
		// A toast appears only after the user has tapped favourite and the id actually changed:
		// empty means removed, anything else means added.
		if (!isInit && !collectionId.equals(btnFavorite.getTag())) {
			ToastUtil.showLong(getActivity(), TextUtils.isEmpty(collectionId) ? "已移出收藏" : "已加入收藏");
		}
		btnFavorite.setTag(collectionId);
		// Redraws the icons for the last toolbar state stored in the scroll view's tag; before any
		// scroll the tag is null and counts as transparent.
		changeToolbar(mScrollView.getTag() == null ? false : (boolean) mScrollView.getTag());
	}

	/**
	 * Ignored under the global map flag, when not logged in, or before the first full load. Result
	 * 4001 from the helper sets this screen's result to 3003 and reloads only the favourite
	 * status.
	 */
	private void actionButton() {
		if (Common.isSindarMap) {
			return;
		}
		if (HelperMethod.checkLogin(getActivity()) && isLoad) {
			isInit = false;
			HelperData.actionFavorite(getActivity(), "8", argsModel.getId(),
					(String) btnFavorite.getTag(), new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == 4001) {
								getActivity().setResult(3003);
								refreshView(STATUS);
							}
						}
					});
		}
	}

	private void changeToolbar(boolean isToolbar) {
		// The state is stored here so refreshStatus can redraw the favourite icon in the matching
		// style.
		mScrollView.setTag(isToolbar);
		((LinearLayout) btnBack.getParent()).setBackgroundColor(getResources().getColor(isToolbar ? com.tools.R.color.white : android.R.color.transparent));
		HelperMethod.setBackgroundDrawable(getActivity(), btnBack.getChildAt(0), isToolbar ? R.drawable.action_back1 : R.drawable.action_back2);
		HelperMethod.setBackgroundDrawable(getActivity(), btnAction.getChildAt(0), isToolbar ? R.drawable.action_share2 : R.drawable.action_share);
		// Four favourite icons: opaque or transparent toolbar, combined with whether a collection
		// id is set.
		if (isToolbar) {
			HelperMethod.setBackgroundDrawable(getActivity(), btnFavorite.getChildAt(0),
					!TextUtils.isEmpty(btnFavorite.getTag().toString()) ? R.drawable.img_favorite22 : R.drawable.img_favorite12);
		} else {
			HelperMethod.setBackgroundDrawable(getActivity(), btnFavorite.getChildAt(0),
					!TextUtils.isEmpty(btnFavorite.getTag().toString()) ? R.drawable.img_favorite2 : R.drawable.img_favorite1);
		}
		txtTitle.setVisibility(isToolbar ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.line).setVisibility(isToolbar ? View.VISIBLE : View.GONE);
	}

	private void initCalendarView() {
		mCalendarUtil = new CalendarUtil(getActivity());
		mCalendarUtil.setTitle("选择入住和离开日期");
		mCalendarUtil.setDateDescX("入住");
		mCalendarUtil.setDateDescY("离开");
		// The calendar spans 12 months, with a 30-day selection setting.
		mCalendarUtil.setMonths(12);
		mCalendarUtil.setSelectDays(30);
		mCalendarUtil.setHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A missing check-in date defaults to today, and a missing check-out to one day
				// after check-in; a new range reloads only the room list.
				Bundle bundle = msg.getData();
				String strX = bundle.getString("dateX");
				String strY = bundle.getString("dateY");
				Calendar calendarX = Calendar.getInstance();
				if (!TextUtils.isEmpty(strX)) {
					calendarX.setTime(TimeUtil.String2Time(strX, "yyyy-MM-dd"));
				}
				Date dateX = calendarX.getTime();
				if (!TextUtils.isEmpty(strY)) {
					calendarX.setTime(TimeUtil.String2Time(strY, "yyyy-MM-dd"));
				} else {
					calendarX.add(Calendar.DATE, 1);
				}
				Date dateY = calendarX.getTime();
				refreshDate(dateX, dateY);
				refreshView(LIST);
			}
		});
		// createView runs after the handler and options are set, so they apply to the view it
		// builds.
		mCalendarUtil.createView();
	}

	private void initRoomView() {
		mCampRoomView = new CampRoomView(getActivity());
		mCampRoomView.createView();
	}

	private void initDescView() {
		mCampDescView = new CampDescView(getActivity());
		mCampDescView.createView();
	}

	private void initDeviceView() {
		mCampDeviceView = new CampDeviceView(getActivity());
		mCampDeviceView.createView();
	}

	/**
	 * The optional index picks the first image shown; without it the viewer uses its default.
	 */
	private void goImagePage(List<ImageModel> lstImages, int... intPosition) {
		Bundle args = new Bundle();
		if (intPosition.length > 0) {
			args.putInt("index", intPosition[0]);
		}
		args.putParcelableArrayList("list", (ArrayList) lstImages);
		HelperActivity.startActivity(getActivity(), args, ImageActivity.class);
	}

	/**
	 * Uses the server's size when both values are positive; otherwise it waits for the bitmap to
	 * decode and uses its pixel size.
	 */
	private void showPanoramicPicture(CampModel model) {
		if (model.getWidth() > 0 && model.getHeight() > 0) {
			HelperMethod.loadImage(getActivity(), imgPic, model.getPanoramicPicture(), true);
			setImageSize(model.getWidth(), model.getHeight());
		} else {
			HelperMethod.loadImage(getActivity(), imgPic, model.getPanoramicPicture(), true, new CustomTarget<Bitmap>() {
				@Override
				public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
					setImageSize(resource.getWidth(), resource.getHeight());
				}

				@Override
				public void onLoadCleared(@Nullable Drawable placeholder) {
				}
			});
		}
	}

	/**
	 * Scales the picture to a 375 dp tall basis, keeping the aspect ratio. Example: 4000 by 1000
	 * gives 1500 dp. After layout, origin is half the overflow past the screen width, which
	 * centres the picture; a saved offset above 0 is restored instead.
	 */
	private void setImageSize(int width, int height) {
		int winWidth = 375;
		int viewWidth = SizeUtil.dip2px(getActivity(), (float) (winWidth * width) / height);
		ViewGroup.LayoutParams params = imgPic.getLayoutParams();
		params.width = viewWidth;
		imgPic.setLayoutParams(params);
		mHorizontalScrollView.post(new Runnable() {
			@Override
			public void run() {
				argsModel.setOrigin((viewWidth - SizeUtil.getWindowScreen(getActivity())[0]) / (float) 2);
				mHorizontalScrollView.scrollTo((int) (argsModel.getOffset() > 0 ? argsModel.getOffset() : argsModel.getOrigin()), 0);
			}
		});
	}

	/**
	 * Maps the scroll offset to a pointer angle of -90 to 90 around the centred origin. Example:
	 * origin 300 and offset 450 give 45 degrees, offset 0 gives -90 and offset 600 gives 90; with
	 * no origin the angle stays 0.
	 */
	private void refreshPointer(float offset) {
		argsModel.setOffset(offset);
		int rotation = argsModel.getOrigin() > 0 ? Math.round((offset - argsModel.getOrigin()) * 90 / argsModel.getOrigin()) : 0;
		imgPointer.setRotation(rotation);
	}

	private Activity getActivity() {
		return (Activity) this;
	}

	/**
	 * Builds a response in the shape refreshInfoData expects, from the fixed arrays and random
	 * counts, then parses it. Flag INFO feeds the info parser and STATUS the status parser.
	 */
	private void createJsonTestInfo(int flag) {
		try {
			Random random = new Random();
			String[] arrName = new String[]{"飞行家国际跳伞基地", "云舍房车露营共享院子", "龙湾国际露营公园", "凤凰山麦田房车露营地"};
			String[] arrType = new String[]{"海岛型", "森林型", "山地型", "平原型", "亲子类", "团建类", "游学类", "训练类"};
			String[] arrRecommend = new String[]{"靠近迪士尼", "附近3个景点", "距离市区13公里"};
			String[] arrCharacter = new String[]{"BBQ", "欢迎宠物", "儿童乐园", "垂钓"};
			String[] arrPromotion = new String[]{"5.1大促", "国庆同乐", "春季特惠"};
			String[] arrDevice = new String[]{
					"wifi", "热水", "浴巾", "浴衣", "拖鞋", "电视", "电脑", "吹风机",
					"牙刷", "梳子", "空调", "电话", "饮水机", "热水器", "衣橱", "穿衣镜", "晾衣架", "垃圾桶", "暖气"
			};
			String[] arrDeviceType = new String[]{"房型配置", "室内设施", "园区设施"};
			// A numeric camp id picks the name directly; a non-numeric or out-of-range id is
			// replaced by a random index within the name array.
			int id = RegexUtil.isNum(argsModel.getId()) ? Integer.valueOf(argsModel.getId()) : random.nextInt(arrName.length);
			id = id >= arrName.length ? random.nextInt(arrName.length) : id;
			StringBuffer typesId = new StringBuffer();
			StringBuffer typesName = new StringBuffer();
			// The loop bound is drawn again on each pass, so the number of entries varies from run
			// to run.
			for (int j = 0; j < random.nextInt(arrType.length); j++) {
				if (typesId.length() > 0) {
					typesId.append(",");
				}
				if (typesName.length() > 0) {
					typesName.append(",");
				}
				typesId.append(j);
				typesName.append(arrType[j]);
			}
			JSONArray pictureList = new JSONArray();
			for (int i = 0; i < random.nextInt(5) + 3; i++) {
				JSONObject json = new JSONObject();
				json.put("id", i);
				json.put("pictrue", "camp.jpg");
				pictureList.put(json);
			}
			JSONObject obj = new JSONObject();
			obj.put("id", id);
			obj.put("name", arrName[id]);
			obj.put("phone", "0000-0000000");
			obj.put("description", "露营地简介");
			obj.put("province", "山东省");
			obj.put("city", "青岛市");
			obj.put("district", "市中区");
			obj.put("location", "沿海东路");
			obj.put("longitude", 118.0447697639);
			obj.put("latitude", 36.7536020885);
			obj.put("picture", "camp.jpg");
			obj.put("content", "露营地详情");
			obj.put("notice", "预订须知");
			obj.put("retreatPolicy", "退改政策");
			obj.put("trafficLocation", "交通位置");
			obj.put("nearbyIntroduction", "周边介绍");
			obj.put("typesId", typesId.toString());
			obj.put("typesName", typesName.toString());
			obj.put("pictureList", pictureList);
			obj.put("detailUrl", "");
			obj.put("shareUrl", "分享连接 http://www.hao123.com/");
			// The collection id is set to "1" or empty at random, so both favourite states can be
			// produced.
			obj.put("collectionId", random.nextBoolean() ? "1" : "");
			obj.put("chargeType", random.nextInt(2) + 1);
			obj.put("selectionType", random.nextInt(2) + 1);
			obj.put("panoramicPicture", "");
			obj.put("panoramicSize", "");
			StringBuffer managerRecommend = new StringBuffer();
			for (int j = 0; j < arrRecommend.length; j++) {
				if (managerRecommend.length() > 0) {
					managerRecommend.append("*");
				}
				managerRecommend.append(arrRecommend[j]);
			}
			obj.put("managerRecommend", managerRecommend.toString());
			StringBuffer characteristic = new StringBuffer();
			for (int j = 0; j < random.nextInt(arrCharacter.length); j++) {
				if (characteristic.length() > 0) {
					characteristic.append("*");
				}
				characteristic.append(arrCharacter[j]);
			}
			obj.put("characteristic", characteristic.toString());
			StringBuffer promotionalLabel = new StringBuffer();
			for (int j = 0; j < arrPromotion.length; j++) {
				if (promotionalLabel.length() > 0) {
					promotionalLabel.append("*");
				}
				promotionalLabel.append(arrPromotion[j]);
			}
			obj.put("promotionalLabel", promotionalLabel.toString());
			StringBuffer pictureArray = new StringBuffer();
			for (int j = 0; j < arrPromotion.length; j++) {
				if (pictureArray.length() > 0) {
					pictureArray.append(",");
				}
				pictureArray.append("camp.jpg");
			}
			obj.put("pictureArray", pictureArray.toString());
			JSONArray equipmentList = new JSONArray();
			for (int j = 0; j < random.nextInt(arrDevice.length); j++) {
				JSONObject equipment = new JSONObject();
				equipment.put("id", j);
				equipment.put("picture", "camp.jpg");
				equipment.put("equipmentName", arrDevice[j]);
				equipment.put("typeName", arrDeviceType[j % arrDeviceType.length]);
				equipmentList.put(equipment);
			}
			obj.put("equipmentList", equipmentList);
			JSONObject object = new JSONObject();
			object.put("success", "T");
			object.put("message", "");
			object.put("data", obj);
			switch (flag) {
				case INFO:
					refreshInfoData(object.toString());
					break;
				case STATUS:
					refreshStatusData(object.toString());
					break;
			}
		} catch (Exception e) {
			ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
			Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> createJsonTestInfo()方法");
			e.printStackTrace();
		}
	}

	/**
	 * Builds one room for each of the seven names, with random facility and picture counts, and
	 * passes the result through refreshListData.
	 */
	private void createJsonTestList() {
		try {
			Random random = new Random();
			String[] arrName = new String[]{"欧式房车", "美式房车", "日式房车", "中式房车", "木屋", "帐篷", "古堡"};
			String[] arrDevice = new String[]{
					"wifi", "热水", "浴巾", "浴衣", "拖鞋", "电视", "电脑", "吹风机",
					"牙刷", "梳子", "空调", "电话", "饮水机", "热水器", "衣橱", "穿衣镜", "晾衣架", "垃圾桶", "暖气"
			};
			String[] arrDeviceType = new String[]{"房型配置", "室内设施", "园区设施"};
			JSONArray array = new JSONArray();
			for (int i = 0; i < arrName.length; i++) {
				StringBuffer stuffList = new StringBuffer();
				JSONArray typeStuffList = new JSONArray();
				for (int j = 0; j < random.nextInt(arrDevice.length); j++) {
					if (stuffList.length() > 0) {
						stuffList.append(",");
					}
					stuffList.append(arrDevice[j]);
					JSONObject stuff = new JSONObject();
					stuff.put("id", j);
					stuff.put("picture", "camp.jpg");
					stuff.put("name", arrDevice[j]);
					stuff.put("type", arrDeviceType[j % arrDeviceType.length]);
					typeStuffList.put(stuff);
				}
				JSONArray pictureList = new JSONArray();
				for (int j = 0; j < random.nextInt(9); j++) {
					JSONObject network = new JSONObject();
					network.put("id", j);
					network.put("pictrue", "camp.jpg");
					pictureList.put(network);
				}
				JSONObject object = new JSONObject();
				object.put("id", i);
				object.put("name", arrName[i]);
				object.put("picture", "camp.jpg");
				object.put("num", random.nextInt(9));
				object.put("price", random.nextInt(999));
				object.put("description", "房型介绍");
				// stuffList is written but refreshListData does not read it; typeStuffList is the
				// list it does read.
				object.put("stuffList", stuffList.toString());
				object.put("typeStuffList", typeStuffList);
				object.put("pictureList", pictureList);
				object.put("promotion", random.nextBoolean() ? "" : "房间促销");
				array.put(object);
			}
			JSONObject object = new JSONObject();
			object.put("success", "T");
			object.put("message", "");
			object.put("data", array);
			refreshListData(object.toString());
		} catch (Exception e) {
			ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
			Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> createJsonTestList()方法");
			e.printStackTrace();
		}
	}

	/**
	 * Builds ten comments with the logged-in user's name and avatar, each dated one day earlier
	 * than the one before, and passes them through refreshCommentData.
	 */
	private void createJsonTestComment() {
		try {
			Random random = new Random();
			UserModel user = HelperShared.getUserInfo();
			Calendar date = Calendar.getInstance();
			Map<String, String[]> map = new HashMap<>();
			map.put("7", new String[]{"飞行家国际跳伞基地", "云舍房车露营共享院子", "龙湾国际露营公园", "凤凰山麦田房车露营地"});
			JSONArray array = new JSONArray();
			for (int i = 0; i < 10; i++) {
				date.add(Calendar.DATE, -1);
				// Each comment's camp name is picked at random from the single array stored under
				// key "7".
				String filiale = map.get("7")[random.nextInt(map.get("7").length)];
				JSONArray pictureList = new JSONArray();
				for (int j = 0; j < random.nextInt(10); j++) {
					JSONObject network = new JSONObject();
					network.put("picture", "camp.jpg");
					pictureList.put(network);
				}
				JSONObject object = new JSONObject();
				object.put("id", i);
				object.put("nickName", user.getName());
				object.put("headPic", HelperMethod.replaceResourcePath(user.getImage()));
				object.put("type", "7");
				object.put("mainId", i);
				object.put("campName", filiale);
				object.put("content", "勇进取，行无阻，配备前碟刹后大鼓刹制动；直筒液压和液压可调后减震；铝轮轮毂和真空胎轮胎，结构稳定，骑行更安全。");
				object.put("time", TimeUtil.Time2String(date.getTime(), "yyyy-MM-dd HH:mm:ss"));
				object.put("pictureList", pictureList);
				array.put(object);
			}
			JSONObject object = new JSONObject();
			object.put("success", "T");
			object.put("message", "");
			object.put("data", array);
			refreshCommentData(object.toString());
		} catch (Exception e) {
			ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
			Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> createJsonTestComment()方法");
			e.printStackTrace();
		}
	}
}
