/*
 * Shows the signed-in user's personal page: the profile header, an unread-message badge, shortcut
 * tabs and rows, and a card for the newest pending order with a countdown. onResume reloads the
 * profile and fetches up to five orders, and refreshOrderData turns the reply into lstData;
 * showOrder then renders its first entry. After the server time arrives, a one-second Handler loop
 * ticks HelperData.SYSTEM_TIME forward and counts down 15 minutes from that order's time. When it
 * expires, the order id goes into HelperData.lstOrderCancel and the list is reloaded without it.
 * Static listeners let other screens push a new message count or ask for an order reload while
 * this fragment is attached.
 */
package com.jalvovik.haiertravel.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cosmoplat.rv.R;
import com.cosmoplat.rv.wxapi.Util;
import com.jalvovik.extend.helpers.HelperData;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.helpers.HelperShared;
import com.jalvovik.extend.models.UserModel;
import com.jalvovik.extend.models.order.OrderBookModel;
import com.jalvovik.extend.models.order.OrderCampBookModel;
import com.jalvovik.extend.models.order.OrderLineBookModel;
import com.jalvovik.extend.models.travel.camp.CampModel;
import com.jalvovik.extend.models.travel.camp.RoomModel;
import com.jalvovik.extend.models.travel.line.LineModel;
import com.jalvovik.haiertravel.MainActivity;
import com.jalvovik.haiertravel.personal.coupon.CouponActivity;
import com.jalvovik.haiertravel.personal.favorite.MyFavoriteActivity;
import com.jalvovik.haiertravel.personal.message.MessageActivity;
import com.jalvovik.haiertravel.personal.order.OrderBookActivity;
import com.jalvovik.haiertravel.personal.order.detail.OrderCampBookDetailActivity;
import com.jalvovik.haiertravel.personal.order.detail.OrderLineBookDetailActivity;
import com.jalvovik.haiertravel.personal.setting.PersonalInfoActivity;
import com.jalvovik.haiertravel.personal.setting.SettingActivity;
import com.jalvovik.haiertravel.personal.travels.MyTravelsActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tools.Functions;
import com.tools.helpers.HelperActivity;
import com.tools.interfaces.OnRefreshListener;
import com.tools.utils.TimeUtil;
import com.tools.utils.ToastUtil;
import com.tools.utils.VolleyUtil.VolleyListener;
import com.tools.utils.VolleyUtil.VolleyRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonalFragment extends Fragment implements View.OnClickListener {

	private View view;

	private TextView btnLogin;
	private ImageView imgUser;
	private TextView txtUser;
	private RelativeLayout btnEdit;
	private TextView txtNum;

	private LinearLayout layoutOrder;
	private TextView txtOrderType;
	private ImageView imgOrder;
	private TextView txtOrder;
	private LinearLayout layoutClock;

	private List<LinearLayout> lstTabs;
	private List<LinearLayout> lstLayouts;

	/**
	 * Orders shown on the card, already filtered to status 1 and not locally cancelled; only index
	 * 0 is displayed and timed.
	 */
	private List<OrderBookModel> lstData;

	private IWXAPI msgApi;

	// 定时器
	private Handler handler = new Handler();
	/**
	 * Countdown tick. Example: order time 10:00:00 gives a deadline of 10:15:00; at server time
	 * 10:03:20 the value is 700000 ms, shown as "11:40". The loop keeps rescheduling only while
	 * SYSTEM_TIME is positive, so it stops if the server time was never set.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (HelperData.SYSTEM_TIME > 0) {
				if (!HelperMethod.isNullOrEmpty(lstData)) {
					OrderBookModel model = lstData.get(0);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(TimeUtil.String2Time(model.getOrderTime(), "yyyy-MM-dd HH:mm:ss"));
					calendar.add(Calendar.MINUTE, 15);
					long value = calendar.getTimeInMillis() - HelperData.SYSTEM_TIME;
					// Once the deadline has passed, the order is recorded as cancelled so
					// refreshOrderData filters it out. resetOrder empties lstData, so later ticks
					// skip the countdown until a new pending order arrives.
					if (value < 0) {
						HelperData.lstOrderCancel.add(model.getOrderId());
						resetOrder(true);
					} else {
						Date date = new Date(value);
						model.setClockTime(TimeUtil.Time2String(date, "mm:ss"));
						((TextView) layoutClock.getChildAt(1)).setText(model.getClockTime());
						showClock(true);
					}
				}

				// The local copy of the server time is advanced by hand each tick rather than
				// re-queried, keeping it in step with the 1000 ms repost.
				HelperData.SYSTEM_TIME += 1000;
				handler.postDelayed(this, 1000);
			}
		}
	};

	// 刷新消息数
	public static void refreshMessageListener(Context context, Object obj) {
		if (mMessageListener != null) {
			mMessageListener.onRefresh(context, obj);
		}
	}

	// 刷新订单
	public static void refreshOrderListener(Context context) {
		if (mOrderListener != null) {
			mOrderListener.onRefresh(context);
		}
	}

	// 刷新消息
	private static OnRefreshListener mMessageListener;

	/**
	 * Writes to both the shared static slot and this instance's own copy, so onDetach can tell
	 * whether the static slot still belongs to this instance.
	 */
	private void setOnRefreshMessageListener(OnRefreshListener listener) {
		PersonalFragment.mMessageListener = ownMessageListener = listener;
	}

	// 刷新订单
	private static OnRefreshListener mOrderListener;

	private void setOnRefreshOrderListener(OnRefreshListener listener) {
		PersonalFragment.mOrderListener = ownOrderListener = listener;
	}

	private OnRefreshListener ownMessageListener, ownOrderListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_personal, container, false);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clears a static listener only if it is still the one this instance set, so a newer
		// instance's registration is not removed. It also drops the reference to this detached
		// fragment.
		if (mMessageListener == ownMessageListener) mMessageListener = null;
		if (mOrderListener == ownOrderListener) mOrderListener = null;
		gcBackground();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result from screens started with startActivityForResult in the row handlers; only this
		// result code triggers a push-message refresh.
		if (resultCode == 3000) {
			refreshPushMessage();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When the fragment becomes visible again after being hidden, the profile is re-queried,
		// because it may have been edited elsewhere.
		if (!hidden) {
			refreshUserView();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// 加载个人信息
		resetData();

		// 刷新订单
		refreshOrderView();

		// 查询服务器当前时间
		HelperData.querySystemTime(getActivity(), new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Removing first keeps a repeated onResume, or a second reply, from starting a
				// second parallel tick loop that would advance SYSTEM_TIME twice per second.
				handler.removeCallbacks(runnable);
				handler.postDelayed(runnable, 1000);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the countdown while paused; onResume restarts it only after a fresh server time.
		handler.removeCallbacks(runnable);
	}

	/**
	 * 初始化视图
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		// Views must be looked up before initBackground and showOrder, which index into their
		// children.
		btnLogin = (TextView) view.findViewById(R.id.btn_login);
		imgUser = (ImageView) view.findViewById(R.id.img_user);
		txtUser = (TextView) view.findViewById(R.id.txt_user);
		btnEdit = (RelativeLayout) view.findViewById(R.id.btn_edit);
		txtNum = (TextView) view.findViewById(R.id.txt_num);
		layoutOrder = (LinearLayout) view.findViewById(R.id.layout_order);
		txtOrderType = (TextView) view.findViewById(R.id.txt_order_type);
		layoutClock = (LinearLayout) view.findViewById(R.id.layout_clock);
		imgOrder = (ImageView) view.findViewById(R.id.img_order);
		txtOrder = (TextView) view.findViewById(R.id.txt_order);

		lstTabs = new ArrayList<>();
		lstTabs.add((LinearLayout) view.findViewById(R.id.btn_tab0));
		lstTabs.add((LinearLayout) view.findViewById(R.id.btn_tab1));
		lstTabs.add((LinearLayout) view.findViewById(R.id.btn_tab2));
		lstTabs.add((LinearLayout) view.findViewById(R.id.btn_tab3));

		lstLayouts = new ArrayList<>();
		lstLayouts.add((LinearLayout) view.findViewById(R.id.btn_layout0));
		lstLayouts.add((LinearLayout) view.findViewById(R.id.btn_layout1));
		lstLayouts.add((LinearLayout) view.findViewById(R.id.btn_layout2));
		lstLayouts.add((LinearLayout) view.findViewById(R.id.btn_layout3));
		lstLayouts.add((LinearLayout) view.findViewById(R.id.btn_layout4));
		lstLayouts.add((LinearLayout) view.findViewById(R.id.btn_layout5));

		// 初始化背景
		initBackground();

		// lstData must exist before initData, because showOrder reads its size.
		lstData = new ArrayList<>();
		msgApi = Util.createWXAPI(getActivity());

		initData();

		btnLogin.setOnClickListener(this);
		imgUser.setOnClickListener(this);
		txtUser.setOnClickListener(this);
		btnEdit.setOnClickListener(this);
		layoutOrder.setOnClickListener(this);

		// Each tab opens the order list with a flag of 0 to 3 matching its position; the flag is
		// only set, not interpreted here.
		for (int i = 0; i < lstTabs.size(); i++) {
			lstTabs.get(i).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// getFragment() is used because inside the anonymous listener `this` is the
					// listener, not the fragment.
					if (!HelperMethod.checkLogin(getActivity(), getFragment())) {
						return;
					}

					Bundle bundle = new Bundle();
					switch (v.getId()) {
					case R.id.btn_tab0:
						bundle.putInt("flag", 0);
						break;
					case R.id.btn_tab1:
						bundle.putInt("flag", 1);
						break;
					case R.id.btn_tab2:
						bundle.putInt("flag", 2);
						break;
					case R.id.btn_tab3:
						bundle.putInt("flag", 3);
						break;
					default:
						return;
					}
					HelperActivity.startActivity(getActivity(), bundle, OrderBookActivity.class);
				}
			});
		}

		for (int i = 0; i < lstLayouts.size(); i++) {
			lstLayouts.get(i).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 设置和分享无需登录
					if (v.getId() != R.id.btn_layout0 && v.getId() != R.id.btn_layout5) {
						if (!HelperMethod.checkLogin(getActivity(), getFragment())) {
							return;
						}
					}

					Class<?> cls = null;
					switch (v.getId()) {
					case R.id.btn_layout0:
						cls = SettingActivity.class;
						break;
					case R.id.btn_layout1:
						cls = MyTravelsActivity.class;
						break;
					case R.id.btn_layout2:
						cls = MyFavoriteActivity.class;
						break;
					case R.id.btn_layout3:
						cls = CouponActivity.class;
						break;
					case R.id.btn_layout4:
						cls = MessageActivity.class;
						break;
					// Sharing opens no screen: cls stays null, so nothing is launched below. If
					// HelperData.SHARE_APP is empty, a toast is shown instead.
					case R.id.btn_layout5:
						if (TextUtils.isEmpty(HelperData.SHARE_APP)) {
							ToastUtil.showShort(getActivity(), "暂时还不能分享哦~");
						} else {
							HelperMethod.share(getActivity(), msgApi, HelperData.SHARE_APP, null, false);
						}
						break;
					}

					if (cls != null) {
						// Started for result with request code 1000, so onActivityResult can react
						// when the screen closes.
						HelperActivity.startActivityForResult(getActivity(), getFragment(), cls, 1000);
					}
				}
			});
		}

		// 监听推送
		setOnRefreshMessageListener(new OnRefreshListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onRefresh(Context context, Object obj) {
				// obj is unboxed to int, so a null or non-Integer value from
				// refreshMessageListener would throw here.
				refreshMessageNum((Integer) obj);
			}

			@Override
			public void onRefresh(Context context) {
			}
		});

		// 监听订单
		setOnRefreshOrderListener(new OnRefreshListener() {

			@Override
			public void onRefresh(Context context) {
				// Clears the card and starts a new network fetch.
				resetOrder(true);
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onRefresh(Context context, Object obj) {
			}
		});
	}

	/**
	 * 加载背景
	 */
	@SuppressWarnings("deprecation")
	private void initBackground() {
		// Sets backgrounds on the views whose children gcBackground later clears. Each list index
		// must match the order views were added in initView.
		HelperMethod.setBackgroundDrawable(getActivity(), view.findViewById(R.id.img_bg), R.drawable.img_bg_personal);
		HelperMethod.setBackgroundDrawable(getActivity(), btnEdit.getChildAt(0), R.drawable.action_edit);
		HelperMethod.setBackgroundDrawable(getActivity(), layoutClock.getChildAt(0), R.drawable.img_clock2);

		HelperMethod.setBackgroundDrawable(getActivity(), lstTabs.get(0).getChildAt(0), R.drawable.img_order_0);
		HelperMethod.setBackgroundDrawable(getActivity(), lstTabs.get(1).getChildAt(0), R.drawable.img_order_1);
		HelperMethod.setBackgroundDrawable(getActivity(), lstTabs.get(2).getChildAt(0), R.drawable.img_order_2);
		HelperMethod.setBackgroundDrawable(getActivity(), lstTabs.get(3).getChildAt(0), R.drawable.img_order_3);

		HelperMethod.setBackgroundDrawable(getActivity(), lstLayouts.get(0).getChildAt(0), R.drawable.img_personal0);
		HelperMethod.setBackgroundDrawable(getActivity(), lstLayouts.get(1).getChildAt(0), R.drawable.img_personal1);
		HelperMethod.setBackgroundDrawable(getActivity(), lstLayouts.get(2).getChildAt(0), R.drawable.img_personal2);
		HelperMethod.setBackgroundDrawable(getActivity(), lstLayouts.get(3).getChildAt(0), R.drawable.img_personal3);
		HelperMethod.setBackgroundDrawable(getActivity(), lstLayouts.get(4).getChildAt(0), R.drawable.img_personal4);
		HelperMethod.setBackgroundDrawable(getActivity(), lstLayouts.get(5).getChildAt(0), R.drawable.img_personal5);

		// Child 2 of every row is its arrow icon.
		for (int i = 0; i < lstLayouts.size(); i++) {
			HelperMethod.setBackgroundDrawable(getActivity(), lstLayouts.get(i).getChildAt(2), R.drawable.action_arrow);
		}
	}

	/**
	 * 回收背景
	 */
	@SuppressWarnings("deprecation")
	private void gcBackground() {
		// Mirrors initBackground view for view, then releases the shared bitmaps; it runs from
		// onDetach.
		HelperMethod.clearBackgroundDrawable(view.findViewById(R.id.img_bg));
		HelperMethod.clearBackgroundDrawable(btnEdit.getChildAt(0));
		HelperMethod.clearBackgroundDrawable(layoutClock.getChildAt(0));

		for (int i = 0; i < lstTabs.size(); i++) {
			HelperMethod.clearBackgroundDrawable(lstTabs.get(i).getChildAt(0));
		}
		for (int i = 0; i < lstLayouts.size(); i++) {
			HelperMethod.clearBackgroundDrawable(lstLayouts.get(i).getChildAt(0));
			HelperMethod.clearBackgroundDrawable(lstLayouts.get(i).getChildAt(2));
		}

		HelperMethod.clearBitmapDrawable(getActivity());
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// 加载通知
		refreshMessageNum(0);
		refreshPushMessage();

		// 加载个人信息
		refreshUserView();

		// 加载订单
		showOrder();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View view) {
		// Every view registered with this handler requires login, so a signed-out user is
		// redirected by checkLogin before any branch runs.
		if (!HelperMethod.checkLogin(getActivity(), getFragment())) {
			return;
		}

		switch (view.getId()) {
		case R.id.btn_edit:
		case R.id.img_user:
		case R.id.txt_user:
			HelperActivity.startActivity(getActivity(), PersonalInfoActivity.class);
			break;
		case R.id.layout_order:
			// The tag is the order set by showOrder; it is null when no order is shown, so a tap
			// on an empty card does nothing.
			if (layoutOrder.getTag() != null) {
				OrderBookModel model = (OrderBookModel) layoutOrder.getTag();

				Class<?> cls = null;
				Bundle bundle = new Bundle();

				// Opens the detail screen matching the order type; any other type leaves cls null
				// and nothing starts.
				switch (model.getOrderType()) {
				case 1:
					cls = OrderCampBookDetailActivity.class;
					bundle.putParcelable("model", model.getCampOrder());
					break;
				case 2:
					cls = OrderLineBookDetailActivity.class;
					bundle.putParcelable("model", model.getLineOrder());
					break;
				}

				if (cls != null) {
					HelperActivity.startActivity(getActivity(), bundle, cls);
				}
			}
			break;
		}
	}

	/**
	 * 刷新基本信息
	 */
	private void refreshUserView() {
		// A signed-out user gets no profile query; resetData alone shows the login button.
		if (!HelperShared.isLogin()) {
			return;
		}

		HelperData.queryUserInfo(getActivity(), new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// 加载个人信息
				resetData();
				refreshPushMessage();
			}
		});
	}

	/**
	 * 刷新订单
	 */
	private void refreshOrderView() {
		// When signed out, the card falls back to its empty state and no request is sent.
		if (!HelperShared.isLogin()) {
			resetOrder(false);
			return;
		}

		// 网络加载
		VolleyRequest.StringRequestPost("http://api.example/sindar/smartourist/app/interfaces/camp/getAllOrderList", new VolleyListener<String>() {

			@Override
			public void onSuccess(String result) {
				refreshOrderData(result);
			}

			@Override
			public void onError(VolleyError error) {
				// On failure lstData is left as it was, so the card keeps showing the previous
				// order.
				Functions.ShowExceptionLog("异常：" + getFragment().getClass().getSimpleName() + " --> refreshOrderView()方法");
				error.printStackTrace();
			}

			@Override
			public void onCancel() {
			}
		}, new HashMap<String, String>() {
			{
				// Sends the current user's id with fixed filter and paging values, so at most five
				// orders come back per request.
				put("userId", HelperShared.getUserInfo().getId());
				put("status", "1");
				put("page", "1");
				put("limit", "5");
				put("orderBy", "2");
			}
		});

	}

	/**
	 * 解析数据
	 */
	private void refreshOrderData(String result) {
		try {
			// 清空数据
			lstData.clear();

			JSONObject jsonObject = new JSONObject(result);
			String success = jsonObject.getString("success");
			if (success.equalsIgnoreCase("T")) {
				JSONArray array = jsonObject.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);

					OrderBookModel model = new OrderBookModel();
					model.setTrackId(object.getString("outerId")); // 自定义订单编号
					model.setOrderId(object.getString("id")); // 数据库记录id
					model.setOrderNum(object.getString("bookNum")); // 编号
					model.setOrderTime(HelperMethod.removeNull(object, "orderTime")); // 订单创建时间
					model.setOrderMoney(HelperMethod.dealDouble(object, "price")); // 订单金额
					model.setStatus(HelperMethod.dealInt(object, "status")); // 订单状态
					model.setOrderType(HelperMethod.dealInt(object, "type")); // 订单类型

					// Sub-details are attached only when the nested object is present; a type-1 or
					// type-2 order without it is still kept, with a null sub-order.
					switch (model.getOrderType()) {
					case 1: // 营地订单
						if (!object.isNull("bookOrder")) {
							JSONObject subJson = object.getJSONObject("bookOrder");
							OrderCampBookModel subModel = new OrderCampBookModel();
							subModel.setTrackId(model.getTrackId());
							subModel.setOrderId(model.getOrderId());
							subModel.setOrderNum(model.getOrderNum());
							subModel.setOrderTime(model.getOrderTime());
							subModel.setOrderMoney(model.getOrderMoney());
							subModel.setStatus(model.getStatus());
							subModel.setEvaluateStatus(HelperMethod.dealInt(subJson, "evaluateStatus")); // 评价状态
							subModel.setBookPerson(subJson.getString("camper")); // 预订人
							subModel.setBookPhone(subJson.getString("phone")); // 联系电话
							subModel.setRooms(HelperMethod.dealInt(subJson, "houseCount")); // 房间数
							subModel.setPersons(HelperMethod.dealInt(subJson, "peopleNum")); // 入住人数

							CampModel campModel = new CampModel();
							campModel.setId(subJson.getString("campId")); // 营地id
							campModel.setName(subJson.getString("campName")); // 营地名称
							campModel.setImage(HelperMethod.dealImagePath(subJson.getString("campPicture"))); // 营地图片
							subModel.setCamp(campModel);

							// 房间类型
							RoomModel roomModel = new RoomModel();
							roomModel.setId(subJson.getString("categoryId")); // 房间类型id
							roomModel.setName(subJson.getString("category")); // 房间类型名称
							roomModel.setImage(HelperMethod.dealImagePath(subJson.getString("categoryPicture"))); // 房间类型图片
							roomModel.setBeginTime(HelperMethod.removeNull(subJson, "arriveTime")); // 入住时间
							roomModel.setEndTime(HelperMethod.removeNull(subJson, "leftTime")); // 离开时间
							roomModel.setDays(HelperMethod.dealInt(subJson, "days")); // 天数
							subModel.setRoom(roomModel);

							model.setCampOrder(subModel);
						}
						break;
					case 2: // 旅行订单
						if (!object.isNull("travelBookOrder")) {
							JSONObject subJson = object.getJSONObject("travelBookOrder");
							OrderLineBookModel subModel = new OrderLineBookModel();
							subModel.setTrackId(model.getTrackId());
							subModel.setOrderId(model.getOrderId());
							subModel.setOrderNum(model.getOrderNum());
							subModel.setOrderTime(model.getOrderTime());
							subModel.setOrderMoney(model.getOrderMoney());
							subModel.setStatus(model.getStatus());
							subModel.setBookPerson(subJson.getString("bookPeopleName")); // 预订人
							subModel.setBookPhone(subJson.getString("phone")); // 联系电话

							// 产品
							LineModel lineModel = new LineModel();
							lineModel.setId(subJson.getString("productId")); // 线路id
							lineModel.setTitle(subJson.getString("productName")); // 线路名称
							lineModel.setImage(HelperMethod.dealImagePath(subJson.getString("productPicture"))); // 线路图片
							lineModel.setBeginTime(HelperMethod.removeNull(subJson, "startDates")); // 出行时间
							lineModel.setEndTime(HelperMethod.removeNull(subJson, "endDates")); // 返程时间
							lineModel.setDays(HelperMethod.dealInt(subJson, "days")); // 天数
							lineModel.setPlaceFrom(subJson.getString("homePosition")); // 由此出发
							lineModel.setPlaceTo(subJson.getString("destination")); // 终点目的地
							subModel.setLine(lineModel);

							model.setLineOrder(subModel);
						}
						break;
					default: // 未知类型，跳过
						// Unknown types skip the filter below, so they never reach lstData.
						continue;
					}

					// Keeps an order only if it is not locally cancelled and its status is 1;
					// other orders are dropped.
					if (!HelperData.lstOrderCancel.contains(model.getOrderId())) { // 未被取消的订单
						if (model.getStatus() == 1) {
							lstData.add(model); // 加入集合
						}
					}
				}
			}
		} catch (Exception e) {
			Functions.ShowExceptionLog("异常：" + getFragment().getClass().getSimpleName() + " --> refreshOrderData()方法");
			e.printStackTrace();
		} finally {
			// Runs on success and on failure, so the card always matches whatever ended up in
			// lstData.
			showOrder();
		}
	}

	@SuppressWarnings("deprecation")
	private void resetData() {
		boolean isLogin = HelperShared.isLogin();
		// Exactly one of the login button and the avatar row is visible.
		btnLogin.setVisibility(isLogin ? View.GONE : View.VISIBLE);
		((LinearLayout) imgUser.getParent()).setVisibility(isLogin ? View.VISIBLE : View.GONE);

		if (isLogin) {
			UserModel model = HelperShared.getUserInfo();
			HelperMethod.loadPersonalHeader(getActivity(), imgUser, model.getImage());
			txtUser.setText(model.getNickName());
		}
	}

	/**
	 * 刷新消息数
	 */
	@SuppressWarnings("deprecation")
	private void refreshMessageNum(int num) {
		// Counts above 99 are capped in the text; for example, 150 shows "99+". Zero or negative
		// hides the badge.
		txtNum.setText(num > 99 ? "99+" : String.valueOf(num));
		txtNum.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 刷新推送通知
	 */
	private void refreshPushMessage() {
		MainActivity.refreshMessageListener(getActivity());
	}

	/**
	 * 重置订单
	 */
	private void resetOrder(boolean isRefresh) {
		// Clearing before showOrder switches the card to its empty view at once, before any
		// re-fetch finishes.
		lstData.clear();
		showOrder();

		if (isRefresh) {
			refreshOrderView();
		}
	}

	/**
	 * 显示订单控件
	 */
	@SuppressWarnings("deprecation")
	private void showOrder() {
		// The card's grandparent holds two children: index 0 is the order card, index 1 is the
		// empty placeholder.
		LinearLayout layout = (LinearLayout) layoutOrder.getParent().getParent();
		layout.getChildAt(0).setVisibility(lstData.size() > 0 ? View.VISIBLE : View.GONE); // 有订单控件
		layout.getChildAt(1).setVisibility(lstData.size() > 0 ? View.GONE : View.VISIBLE); // 无订单控件

		if (lstData.size() > 0) {
			OrderBookModel model = lstData.get(0);
			layoutOrder.setTag(model);
			switch (model.getOrderType()) {
			case 1:
				// Relies on the sub-order being present; a type-1 order parsed without "bookOrder"
				// has a null camp order here.
				HelperMethod.loadImage(getActivity(), imgOrder, model.getCampOrder().getCamp().getImage(), true);
				txtOrderType.setText("营地订单");
				txtOrder.setText(model.getCampOrder().getCamp().getName());
				break;
			case 2:
				HelperMethod.loadImage(getActivity(), imgOrder, model.getLineOrder().getLine().getImage(), true);
				txtOrderType.setText("旅行订单");
				txtOrder.setText(model.getLineOrder().getLine().getTitle());
				break;
			}
		} else {
			layoutOrder.setTag(null);
		}

		// 隐藏计时器
		showClock(false);
	}

	/**
	 * 显示计时器
	 */
	@SuppressWarnings("deprecation")
	private void showClock(boolean isShow) {
		layoutClock.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * 测试方法，生成Json
	 */
	private void createJsonTestOrder() {
		// Builds five fake orders and feeds them through refreshOrderData, as if they came from
		// the server.
		try {
			Random random = new Random();
			UserModel userModel = HelperShared.getUserInfo();
			Calendar calendar = Calendar.getInstance();
			// Moving forward one day first means the loop's first step back lands on today; the
			// five orders are dated today back to four days ago.
			calendar.add(Calendar.DATE, 1);

			JSONArray array = new JSONArray();

			for (int i = 0; i < 5; i++) {
				calendar.add(Calendar.DATE, -1);
				// Picks type 1 or 2 at random, so both branches of the parser get exercised.
				int type = random.nextInt(2) + 1;

				JSONObject object = new JSONObject();
				object.put("outerId", i);
				object.put("id", i);
				object.put("bookNum", TimeUtil.Time2String(calendar.getTime(), "yyyyMMddHHmmss"));
				object.put("orderTime", TimeUtil.Time2String(calendar.getTime(), "yyyy-MM-dd HH:mm:ss"));
				object.put("price", random.nextInt(999));
				// Status 1 lets each fake order pass the filter in refreshOrderData.
				object.put("status", 1);
				object.put("type", type);

				switch (type) {
				case 1:
					JSONObject obj1 = new JSONObject();
					obj1.put("campId", i);
					obj1.put("campName", "凤凰山麦田房车露营地");
					obj1.put("campPicture", "camp.jpg");
					obj1.put("categoryId", i);
					obj1.put("category", "欧式房车");
					obj1.put("categoryPicture", "car.jpg");
					obj1.put("camper", userModel.getName());
					obj1.put("phone", userModel.getPhone());
					obj1.put("arriveTime", TimeUtil.Time2String(calendar.getTime(), "yyyy-MM-dd 14:00:00"));
					obj1.put("leftTime", TimeUtil.Time2String(calendar.getTime(), "yyyy-MM-dd 12:00:00"));
					obj1.put("days", random.nextInt(9));
					obj1.put("houseCount", random.nextInt(9));
					obj1.put("peopleNum", random.nextInt(9));
					obj1.put("evaluateStatus", 0);

					object.put("bookOrder", obj1);
					break;
				case 2:
					JSONObject obj2 = new JSONObject();
					obj2.put("productId", i);
					obj2.put("productName", "张家界天门山飞行训练三日游");
					obj2.put("productPicture", "camp.jpg");
					obj2.put("bookPeopleName", userModel.getName());
					obj2.put("phone", userModel.getPhone());
					obj2.put("startDates", TimeUtil.Time2String(calendar.getTime(), "yyyy-MM-dd HH:mm:ss"));
					obj2.put("endDates", TimeUtil.Time2String(calendar.getTime(), "yyyy-MM-dd HH:mm:ss"));
					obj2.put("days", random.nextInt(9));
					obj2.put("homePosition", "青岛");
					obj2.put("destination", "张家界");

					object.put("travelBookOrder", obj2);
					break;
				}
				array.put(object);
			}

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("success", "T");
			jsonObject.put("message", "");
			jsonObject.put("data", array);

			// 数据解析
			refreshOrderData(jsonObject.toString());
		} catch (Exception e) {
			ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
			Functions.ShowExceptionLog("异常：" + getFragment().getClass().getSimpleName() + " --> createJsonTestOrder()方法");
			e.printStackTrace();
		}
	}

	/**
	 * Gives anonymous inner classes a reference to this fragment.
	 */
	private Fragment getFragment() {
		return this;
	}
}
