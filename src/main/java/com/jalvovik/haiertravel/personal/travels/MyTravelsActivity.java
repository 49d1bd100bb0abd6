/*
 * Shows the signed-in user's own travel notes in a two-column staggered grid. It supports
 * pull-to-refresh, paging when the list is scrolled to the end, deletion by long press, and
 * buttons that open a new note or the drafts. refreshView is where list and type loading start: it
 * resets mapRefresh, starts a poller in controlRefreshView, then sends POST requests for the note
 * list and the type list. Each request callback sets its key in mapRefresh to true when it ends,
 * whether it succeeded, failed or was cancelled. The poller stops the spinner and redraws the
 * adapter only after both keys are true, and the paging state in start is rolled back when a page
 * fails.
 */
package com.jalvovik.haiertravel.personal.travels;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cosmoplat.rv.R;
import com.jalvovik.extend.adapters.personal.TravelsViewAdapter;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.helpers.HelperShared;
import com.jalvovik.extend.models.single.ImageModel;
import com.jalvovik.extend.models.single.TypeModel;
import com.jalvovik.extend.models.travel.travel.TravelsModel;
import com.jalvovik.haiertravel.travels.TravelsDetailActivity;
import com.tools.Functions;
import com.tools.helpers.HelperActivity;
import com.tools.interfaces.OnItemClickListener;
import com.tools.utils.SizeUtil;
import com.tools.utils.TimeUtil;
import com.tools.utils.ToastUtil;
import com.tools.utils.VolleyUtil.VolleyListener;
import com.tools.utils.VolleyUtil.VolleyRequest;
import com.tools.views.LoadingDialogView;
import com.tools.views.UIAlertView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyTravelsActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Keys of mapRefresh and also flag values for refreshView; any other flag, such as 0, reloads
	 * both the list and the types.
	 */
	private static final int LIST = 1;
	private static final int TYPE = 2;

	private TextView btnNew, btnReload;
	private RelativeLayout btnBack, btnAction;
	private TextView txtTitle;
	private SwipeRefreshLayout refreshableView;
	private RecyclerView mRecyclerView;
	private TravelsViewAdapter adapter;

	/**
	 * Main-thread handler that runs the completion poller from controlRefreshView.
	 */
	private Handler handler = new Handler();
	private List<TravelsModel> lstData;
	private List<TypeModel> lstType;
	/**
	 * Per-request completion flags: false while a request is pending, true once its callback has
	 * run; read by the poller and by refreshView.
	 */
	private Map<Integer, Boolean> mapRefresh;

	/**
	 * Guards the delayed load-more, so an idle scroll at the list end queues at most one pending
	 * page request.
	 */
	private boolean isLoading = false;
	/**
	 * Last requested page number, starting at 1 after the first load; limit is the page size sent
	 * with every list request.
	 */
	private int start = 0;
	private int limit = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HelperMethod.setFullScreen(getActivity());
		setContentView(R.layout.activity_my_travels);

		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 3001 from a child screen reloads only the list from page one, keeping the
		// current type list.
		if (resultCode == 3001)
			refreshView(LIST, 1);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		HelperMethod.onBackPressed(getActivity());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the background drawables set in initBackground and the empty-state image.
		gcBackground();
	}

	private void initView() {
		refreshableView = (SwipeRefreshLayout) findViewById(R.id.refreshable_view);
		mRecyclerView = (RecyclerView) findViewById(R.id.content_view);

		btnBack = (RelativeLayout) findViewById(R.id.btn_back);
		btnAction = (RelativeLayout) findViewById(R.id.btn_action);
		btnNew = (TextView) findViewById(R.id.btn_new);
		txtTitle = (TextView) findViewById(R.id.txt_title);
		btnReload = (TextView) findViewById(R.id.btn_reload);

		initBackground();

		lstData = new ArrayList<>();
		lstType = new ArrayList<>();
		mapRefresh = new HashMap<>();
		// The adapter holds this same list instance, so later clear and add calls on lstData
		// appear after the next notify.
		adapter = new TravelsViewAdapter(getActivity(), lstData);

		refreshableView.setColorSchemeResources(R.color.color_50b100);
		refreshableView.setProgressViewEndTarget(false, 150);
		final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
		// GAP_HANDLING_NONE stops the layout manager from moving items between columns to fill
		// gaps while scrolling.
		layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
		mRecyclerView.setLayoutManager(layoutManager);//布局
		mRecyclerView.setAdapter(adapter);

		// Must follow adapter creation, since initData sets the item width on the adapter.
		initData();

		btnBack.setOnClickListener(this);
		btnAction.setOnClickListener(this);
		btnNew.setOnClickListener(this);
		btnReload.setOnClickListener(this);

		// Posted so the first load runs after the layout is attached and the spinner can show;
		// flag 0 loads both list and types.
		refreshableView.post(new Runnable() {
			@Override
			public void run() {
				refreshView(0, 0);
			}
		});

		refreshableView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads both list and types from the first page.
				refreshView(0, 1);
			}
		});

		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// No more pages once the requested rows exceed the rows received: with start 2 and
				// limit 20, 40 is not greater than 40 rows, so paging continues, but 40 is greater
				// than 35 rows, so the footer hides and nothing loads. A refresh in progress also
				// blocks paging.
				if (refreshableView.isRefreshing() || start * limit > lstData.size()) {
					adapter.setFooterVisibility(false);
					adapter.notifyItemRemoved(adapter.getItemCount());
					return;
				}

				// Each column reports its own last visible position; the largest of them is the
				// bottom of the grid.
				int[] position = new int[layoutManager.getSpanCount()];
				int[] lastVisible = layoutManager.findLastVisibleItemPositions(position);
				int tempPos = lastVisible[0];
				for (int temp : lastVisible) {
					if (temp > tempPos)
						tempPos = temp;
				}

				// The footer shows only when the last adapter position is visible, and the page
				// request waits until scrolling stops.
				if (tempPos + 1 == adapter.getItemCount()) {
					adapter.setFooterVisibility(true);
					if (newState == RecyclerView.SCROLL_STATE_IDLE) {
						if (!isLoading) {
							isLoading = true;
							// Waits one second before the next page; refresh 2 keeps the spinner
							// off and advances start.
							new Handler() {
								@Override
								public void handleMessage(Message msg) {
									refreshView(LIST, 2);
									isLoading = false;
								}
							}.sendEmptyMessageDelayed(0, 1000);
						}

					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Any scroll movement hides the footer again; it reappears only when the end is
				// reached.
				adapter.setFooterVisibility(false);
			}
		});

		adapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Positions index lstData directly; request code 1000 is shared with the new-note
				// and draft screens.
				TravelsModel model = lstData.get(position);

				Bundle bundle = new Bundle();
				bundle.putParcelable("model", model);
				bundle.putBoolean("flag", true);
				HelperActivity.startActivityForResult(getActivity(), bundle, TravelsDetailActivity.class, 1000);
			}

			@Override
			public void onItemLongClick(View view, final int position) {
				final TravelsModel model = lstData.get(position);
				new UIAlertView.Builder(getActivity())
						.setTitle("提示")
						.setMessage("确认删除游记？")
						.setPositiveButton("删除", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// The delete request is sent only after confirmation, and the
								// dialog is closed first.
								submitData(model);
							}
						})
						.setNegativeButton("取消", null)
						.create()
						.show();
			}
		});
	}

	private void initBackground() {
		HelperMethod.setBackgroundDrawable(getActivity(), btnBack.getChildAt(0), R.drawable.action_back1);
	}

	private void gcBackground() {
		HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));
		HelperMethod.clearBackgroundDrawable(findViewById(R.id.img_empty));
		HelperMethod.clearBitmapDrawable(getActivity());
	}

	private void initData() {
		txtTitle.setText("我的游记");
		HelperMethod.setToolbarAction(getActivity(), btnAction, "草稿", R.color.font_title);
		// Each column is half the screen width less 5 dp: on a 1080 px screen at density 3 that is
		// (1080 - 15) / 2 = 532 px, rounded down by integer division.
		int width = SizeUtil.getWindowScreen(getActivity())[0] - SizeUtil.dip2px(getActivity(), 5);
		adapter.setSize_W_H(width / 2);
		// With no argument the grid is hidden and the empty view stays off until the first request
		// ends.
		showErrorOrEmpty();
	}

	@Override
	public void onClick(View v) {
		Class<?> clazz = null;
		Bundle bundle = new Bundle();
		// The cast holds because lstType is created as an ArrayList; the type list is passed to
		// both the new-note and draft screens.
		bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) lstType);
		switch (v.getId()) {
			case R.id.btn_back:
				// Back goes through onBackPressed so the HelperMethod back handling also runs.
				getActivity().onBackPressed();
				break;
			case R.id.btn_action:
				clazz = TravelsOldActivity.class;
				break;
			case R.id.btn_new:
				clazz = TravelsNewActivity.class;
				break;
			case R.id.btn_reload:
				// Reload after an error refreshes both list and types from page one.
				refreshView(0, 1);
				break;
		}
		if (clazz != null)
			HelperActivity.startActivityForResult(getActivity(), bundle, clazz, 1000);
	}

	/**
	 * flag selects what to reload: LIST or TYPE reloads only that one, and any other value reloads
	 * both. A refresh of 0 or 1 shows the spinner and restarts at page 1; 2 is load-more, which
	 * keeps the spinner off and requests the next page.
	 */
	private void refreshView(int flag, int refresh) {
		refreshableView.setRefreshing(refresh < 2);
		// Must run first: it resets both flags to false, and the key lookups below depend on those
		// entries existing.
		controlRefreshView();

		// Marking the other key done skips its request here and lets the poller finish without it;
		// for example, flag LIST sets TYPE to true, so only the list is fetched.
		if (mapRefresh.containsKey(flag)) {
			Object[] keys = mapRefresh.keySet().toArray();
			for (Object key : keys) {
				if (flag != (int) key)
					mapRefresh.put((int) key, true);
			}
		}
		if (!mapRefresh.get(LIST))
			refreshListView(refresh);
		if (!mapRefresh.get(TYPE))
			refreshTypeView();
	}

	private void refreshTypeView() {
		String url = "http://api.travel.example/sindar/smartourist/app/interfaces/common/getTypesList";
		Map<String, String> map = new HashMap<String, String>() {{
			put("type", "13");
		}};
		VolleyRequest.StringRequestPost(url, new VolleyListener<String>() {

			@Override
			public void onSuccess(String content) {
				refreshTypeData(content);
			}

			@Override
			public void onError(VolleyError error) {
				// Marking done on failure or cancel keeps the poller from waiting forever.
				mapRefresh.put(TYPE, true);
				Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshTypeView()方法");
				error.printStackTrace();
			}

			@Override
			public void onCancel() {
				mapRefresh.put(TYPE, true);
			}
		}, map);
	}

	private void refreshTypeData(String params) {
		try {
			// Cleared before parsing, so a non-T reply or a parse failure leaves the type list
			// empty or partly filled.
			lstType.clear();

			JSONObject object = new JSONObject(params);
			if (object.getString("success").equalsIgnoreCase("T")) {
				JSONArray array = object.getJSONArray("data");
				for (int j = 0; j < array.length(); j++) {
					JSONObject jsonObject = array.getJSONObject(j);

					TypeModel model = new TypeModel();
					model.setId(jsonObject.getString("id"));
					model.setName(jsonObject.getString("name"));
					lstType.add(model);
				}
			}
		} catch (Exception e) {
			Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshTypeData()方法");
			e.printStackTrace();
		} finally {
			// Runs after both success and failure, releasing the poller.
			mapRefresh.put(TYPE, true);
		}
	}

	private void refreshListView(int refresh) {
		// Load-more advances the page and anything else restarts at 1; for example, after pages 1
		// and 2, a scroll load sends page 3.
		start = refresh == 2 ? ++start : 1;

		String url = "http://api.travel.example/sindar/smartourist/app/interfaces/travel/getNotesList";
		Map<String, String> map = new HashMap<String, String>() {{
			put("code", "2");
			// Requests only the signed-in user's notes, paged by start and limit.
			put("userId", HelperShared.getUserInfo().getId());
			put("page", String.valueOf(start));
			put("limit", String.valueOf(limit));
		}};
		VolleyRequest.StringRequestPost(url, new VolleyListener<String>() {

			@Override
			public void onSuccess(String content) {
				refreshListData(content);
			}

			@Override
			public void onError(VolleyError error) {
				// Undo the page advance so the same page is requested again on the next scroll.
				if (start > 1)
					start--;
				mapRefresh.put(LIST, true);
				// Argument 1 hides the grid and the new button and shows the error view.
				showErrorOrEmpty(1);//网络错误
				Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshListView()方法");
				error.printStackTrace();
			}

			@Override
			public void onCancel() {
				mapRefresh.put(LIST, true);
				showErrorOrEmpty(2);//取消请求
			}
		}, map);
	}

	private void refreshListData(String params) {
		try {
			if (start == 1)//覆盖
				lstData.clear();

			// Rows from later pages are appended after the existing ones.
			JSONObject object = new JSONObject(params);
			if (object.getString("success").equalsIgnoreCase("T")) {
				JSONArray array = object.getJSONArray("data");
				for (int j = 0; j < array.length(); j++) {
					JSONObject jsonObject = array.getJSONObject(j);
					TravelsModel model = new TravelsModel();

					model.setId(jsonObject.getString("id"));
					model.setImage(HelperMethod.dealImagePath(jsonObject.getString("cover")));
					model.setTitle(jsonObject.getString("title"));
					model.setContent(jsonObject.getString("content"));
					model.setVideo(HelperMethod.dealVideoPath(jsonObject.getString("video")));
					model.setFlag(1);
					model.setTime(HelperMethod.removeNull(jsonObject, "releaseTime"));
					model.setPersonId(jsonObject.getString("userId"));
					model.setPersonImage(HelperMethod.dealImagePath(jsonObject.getString("manPicture")));
					model.setPersonName(jsonObject.getString("userName"));
					model.setNumBrowse(HelperMethod.dealInt(jsonObject, "pageView"));
					model.setNumLike(HelperMethod.dealInt(jsonObject, "likeNum"));
					model.setNumComment(HelperMethod.dealInt(jsonObject, "replyNum"));
					model.setState(1);

					// isNull is true for both an absent key and a JSON null, so either case leaves
					// the model's image list unset.
					if (!jsonObject.isNull("imageList")) {
						JSONArray listArray = jsonObject.getJSONArray("imageList");
						List<ImageModel> listImage = new ArrayList<>();
						for (int k = 0; k < listArray.length(); k++) {
							JSONObject object1 = listArray.getJSONObject(k);

							ImageModel image = new ImageModel();
							image.setId(object1.getString("id"));
							image.setUrl(HelperMethod.dealImagePath(object1.getString("pictrue")));
							listImage.add(image);
						}
						model.setImages(listImage);
					}
					if (!jsonObject.isNull("labelList")) {
						JSONArray typeArray = jsonObject.getJSONArray("labelList");
						List<TypeModel> listLabel = new ArrayList<>();
						for (int k = 0; k < typeArray.length(); k++) {
							JSONObject object1 = typeArray.getJSONObject(k);

							TypeModel label = new TypeModel();
							label.setId(object1.getString("strategyLabel"));
							label.setName(object1.getString("name"));
							// Labels with an empty name are dropped.
							if (!TextUtils.isEmpty(label.getName()))
								listLabel.add(label);
						}
						model.setTypes(listLabel);
					}
					// imgSize arrives as a string holding a JSON array of width/height objects; a
					// malformed string is logged and skipped, which can leave listSize partly
					// filled.
					if (jsonObject.has("imgSize") && !jsonObject.isNull("imgSize") && !TextUtils.isEmpty(jsonObject.getString("imgSize"))) {
						List<ImageModel> listSize = new ArrayList<>();
						try {
							JSONArray array2 = new JSONArray(jsonObject.getString("imgSize"));
							for (int k = 0; k < array2.length(); k++) {
								JSONObject object2 = array2.getJSONObject(k);
								ImageModel imageModel = new ImageModel();
								imageModel.setWidth(HelperMethod.dealInt(object2, "width"));
								imageModel.setHeight(HelperMethod.dealInt(object2, "height"));
								listSize.add(imageModel);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The first size becomes the note's own width and height; later sizes pair
						// with images by index, stopping at the shorter list.
						if (listSize.size() > 0) {
							ImageModel tempSizeModel = listSize.get(0);
							model.setWidth(tempSizeModel.getWidth());
							model.setHeight(tempSizeModel.getHeight());
						}
						for (int k = 0; k < listSize.size() && k < model.getImages().size(); k++) {
							ImageModel imageSizeModel = listSize.get(k);
							ImageModel dataSizeModel = model.getImages().get(k);
							dataSizeModel.setWidth(imageSizeModel.getWidth());
							dataSizeModel.setHeight(imageSizeModel.getHeight());
						}
					}

					lstData.add(model);
				}
			} else {
				// On a non-T reply the server message is shown only while paging, and the page
				// advance is undone; on page 1 the empty view handles it.
				if (start > 1)
					ToastUtil.showShort(getActivity(), object.getString("message"));
				if (start > 1)
					start--;
			}
		} catch (Exception e) {
			if (start > 1)
				start--;
			Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshListData()方法");
			e.printStackTrace();
		} finally {
			// Runs after both success and failure, releasing the poller and updating the grid,
			// empty and error views.
			mapRefresh.put(LIST, true);
			showErrorOrEmpty(2);
		}
	}

	private void submitData(final TravelsModel model) {
		// Blocking loading dialog; each of the three callbacks dismisses it.
		final LoadingDialogView dialogView = LoadingDialogView.LoadingDialog(getActivity(), false);

		String url = "http://api.travel.example/sindar/smartourist/app/interfaces/travel/deleteNotes";
		Map<String, String> map = new HashMap<String, String>() {{
			put("id", model.getId());
		}};
		VolleyRequest.StringRequestPost(url, new VolleyListener<String>() {

			@Override
			public void onSuccess(String content) {
				dialogView.dismiss();
				submitDataResult(content);
			}

			@Override
			public void onError(VolleyError error) {
				dialogView.dismiss();
				ToastUtil.showShort(getActivity(), com.tools.R.string.net_exception);
				Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> submitData()方法");
				error.printStackTrace();
			}

			@Override
			public void onCancel() {
				dialogView.dismiss();
			}
		}, map);
	}

	private void submitDataResult(String params) {
		try {
			JSONObject object = new JSONObject(params);
			if (object.getString("success").equalsIgnoreCase("T")) {
				ToastUtil.showShort(getActivity(), "删除成功");
				// After a delete only the list reloads from page one, with the spinner shown.
				refreshView(LIST, 1);
			} else {
				ToastUtil.showShort(getActivity(), object.getString("message"));
			}
		} catch (Exception e) {
			ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
			Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> submitDataResult()方法");
			e.printStackTrace();
		}
	}

	private void controlRefreshView() {
		// Resets both flags to pending; request callbacks set them to true as each request
		// finishes.
		mapRefresh.clear();
		mapRefresh.put(LIST, false);
		mapRefresh.put(TYPE, false);

		// Polls every 100 ms on the main thread until every flag is true, then stops the spinner
		// and redraws the whole list.
		handler.post(new Runnable() {
			@Override
			public void run() {
				boolean refresh = true;
				Object[] keys = mapRefresh.keySet().toArray();
				for (Object obj : keys) {
					boolean value = mapRefresh.get(obj);
					if (!value) {
						refresh = false;
						break;
					}
				}

				if (refresh) {
					refreshableView.setRefreshing(false);
					adapter.notifyDataSetChanged();//列表每次刷新视为重新加载，刷新
					adapter.notifyItemRemoved(adapter.getItemCount());//移除footerView，确保它在数据集合底部
				} else {
					handler.postDelayed(this, 100);
				}
			}
		});
	}

	/**
	 * Traced by argument: 1 hides the grid and the new button and shows the error view; 2 with no
	 * rows shows the empty view and hides the grid, and with rows shows the grid; no argument
	 * hides both the grid and that view.
	 */
	private void showErrorOrEmpty(int... flag) {
		//flag 1网络错误 2请求结束
		boolean bShow = flag.length > 0 && (flag[0] == 1 || lstData.size() == 0);
		btnNew.setVisibility(flag.length > 0 && flag[0] == 1 ? View.GONE : View.VISIBLE);
		mRecyclerView.setVisibility(!bShow && flag.length > 0 ? View.VISIBLE : View.GONE);
		HelperMethod.showErrorOrEmpty(getWindow().getDecorView(), bShow, flag.length > 0 && flag[0] == 1 ? 0xffffffff : 5);
	}

	private Activity getActivity() {
		return MyTravelsActivity.this;
	}


	/**
	 * Builds a reply in the type-list format with four fixed labels and passes it to
	 * refreshTypeData, which parses it like a server reply.
	 */
	private void createJsonTestType() {
		try {
			String[] label = new String[]{"亲子类", "团建类", "游学类", "训练类"};
			JSONArray array = new JSONArray();
			for (int i = 0; i < label.length; i++) {
				JSONObject object = new JSONObject();
				object.put("id", i);
				object.put("name", label[i]);
				array.put(object);
			}

			JSONObject object = new JSONObject();
			object.put("success", "T");
			object.put("message", "");
			object.put("data", array);

			refreshTypeData(object.toString());
		} catch (Exception e) {
			ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
			Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> createJsonTestType()方法");
			e.printStackTrace();
		}
	}

	/**
	 * Builds limit notes, each dated one day earlier than the previous one, with random counts,
	 * video, images and labels, and passes them to refreshListData as a success reply.
	 */
	private void createJsonTestList() {
		try {
			Random random = new Random();
			Calendar calendar = Calendar.getInstance();
			String[] label = new String[]{"亲子类", "团建类", "游学类", "训练类"};
			JSONArray array = new JSONArray();
			for (int i = 0; i < limit; i++) {
				calendar.add(Calendar.DAY_OF_MONTH, -1);

				JSONObject object = new JSONObject();
				object.put("id", i);
				object.put("cover", "car.jpg");
				object.put("title", "旅途游记");
				object.put("content", "详情介绍");
				object.put("video", random.nextBoolean() ? "mp4_01.mp4" : "");
				object.put("flag", 1);
				object.put("releaseTime", TimeUtil.Time2String(calendar.getTime(), "yyyy-MM-dd HH:mm:ss"));
				object.put("userId", i);
				object.put("manPicture", "personal.jpg");
				object.put("userName", "王大锤");
				object.put("pageView", random.nextInt(99999));
				object.put("likeNum", random.nextInt(99999));
				object.put("replyNum", random.nextInt(99999));
				object.put("likeId", random.nextBoolean() ? "1" : "");
				object.put("collectionId", random.nextBoolean() ? "1" : "");

				JSONArray array1 = new JSONArray();
				for (int j = 0; j < random.nextInt(5); j++) {
					JSONObject object1 = new JSONObject();
					object1.put("id", j);
					object1.put("pictrue", "camp.jpg");
					array1.put(object1);
				}
				object.put("imageList", array1);

				// An empty imgSize string makes refreshListData skip size parsing.
				object.put("imgSize", "");

				JSONArray array2 = new JSONArray();
				for (int j = 0; j < random.nextInt(label.length); j++) {
					JSONObject object2 = new JSONObject();
					object2.put("strategyLabel", j);
					object2.put("name", label[j]);
					array2.put(object2);
				}
				object.put("labelList", array2);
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
	 * Passes a success reply to submitDataResult, which shows the deleted toast and reloads the
	 * list.
	 */
	private void createJsonTestSubmit() {
		try {
			JSONObject object = new JSONObject();
			object.put("success", "T");
			object.put("message", "");
			submitDataResult(object.toString());
		} catch (Exception e) {
			ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
			Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> createJsonTestSubmit()方法");
			e.printStackTrace();
		}
	}
}
