/*
 * Shows the detail page of one travel product whose id arrives in the launching intent's "model"
 * parcelable. The page is first drawn from a placeholder model, then a POST request fills in the
 * full details and, for a logged-in user, a second request reads the favorite status. A map of
 * per-request done flags, polled on the main thread, decides when the pull-to-refresh spinner
 * stops and when favorite actions are allowed. Scrolling swaps the toolbar between a transparent
 * and a white style, favorite and share buttons act on the loaded model, and booking opens
 * LineBookActivity with that model.
 */
package com.jalvovik.haiertravel.line;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cosmoplat.rv.R;
import com.cosmoplat.rv.wxapi.Util;
import com.jalvovik.extend.helpers.HelperData;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.helpers.HelperShared;
import com.jalvovik.extend.models.single.TypeModel;
import com.jalvovik.extend.models.travel.line.LineModel;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tools.Functions;
import com.tools.helpers.HelperActivity;
import com.tools.scrollview.ObservableScrollView;
import com.tools.utils.RegexUtil;
import com.tools.utils.SizeUtil;
import com.tools.utils.TimeUtil;
import com.tools.utils.ToastUtil;
import com.tools.utils.VolleyUtil.VolleyListener;
import com.tools.utils.VolleyUtil.VolleyRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class LineDetailActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Keys into mapRefresh for the details request and the favorite-status request; refreshView
     * also takes them to reload just one of the two.
     */
    private static final int INFO = 1;
    private static final int STATUS = 2;

    private ObservableScrollView mScrollView;
    private SwipeRefreshLayout refreshableView;
    private RelativeLayout btnBack, btnFavorite, btnAction;
    private TextView txtTitle;

    private ImageView image;
    private TextView txtName, txtTime, txtPlace, txtPrice, btnSubmit;
    private LinearLayout layout;
    private RelativeLayout txtContent;

    private IWXAPI msgApi;
    /**
     * Done flag per request key, reset to false by controlRefreshView and set to true by each
     * request's success, error or cancel path; the poller ends only when every flag is true.
     */
    private Map<Integer, Boolean> mapRefresh;
    /**
     * Created on the main thread, so the refresh poller and its delayed reposts run on the UI
     * thread and can touch the views directly.
     */
    private Handler handler = new Handler();

    /**
     * Toolbar height in pixels (45dp), compared against the visible part of the header image to
     * choose the toolbar style.
     */
    private int toolbarHeight;
    private Bundle args;
    /**
     * Starts as the parcelable from the intent and is replaced by the fully parsed model once
     * details arrive; share, favorite and booking all read it.
     */
    private LineModel argsModel;
    /**
     * isLoad turns true after the first refresh cycle completes and gates the favorite button;
     * isInit stays true until the user taps favorite, so status updates before that show no toast.
     */
    private boolean isLoad = false, isInit = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelperMethod.setFullScreen(this);
        setContentView(R.layout.activity_line_detail);

        args = getIntent().getExtras();
        // The extras must hold a non-null "model", because initData and both requests read its id
        // straight away.
        argsModel = args.getParcelable("model");
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 3004 from a child screen reloads only the favorite status, keeping the shown
        // details.
        switch (resultCode) {
            case 3004:
                refreshView(STATUS);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        HelperMethod.onBackPressed(getActivity());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the drawables set by initBackground and changeToolbar.
        gcBackground();
    }

    private void initView() {
        refreshableView = (SwipeRefreshLayout) findViewById(R.id.refreshable_view);
        // The scroll view and header image use ids from the shared tools resources, not this app's
        // R.
        mScrollView = (ObservableScrollView) findViewById(com.tools.R.id.scrollView);

        btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        btnAction = (RelativeLayout) findViewById(R.id.btn_action);
        txtTitle = (TextView) findViewById(R.id.txt_title);

        image = (ImageView) findViewById(com.tools.R.id.image);
        txtName = (TextView) findViewById(R.id.txt_name);
        layout = (LinearLayout) findViewById(R.id.layout);
        txtTime = (TextView) findViewById(R.id.txt_time);
        txtPlace = (TextView) findViewById(R.id.txt_place);
        txtContent = (RelativeLayout) findViewById(R.id.txt_content);
        txtPrice = (TextView) findViewById(R.id.txt_price);
        btnSubmit = (TextView) findViewById(R.id.btn_submit);
        btnFavorite = (RelativeLayout) findViewById(R.id.btn_favorite);

        //设置背景
        initBackground();

        mapRefresh = new HashMap<>();
        refreshableView.setColorSchemeResources(R.color.color_50b100);
        // The false argument keeps the spinner from scaling; 250 is the pixel offset where it
        // rests while refreshing.
        refreshableView.setProgressViewEndTarget(false, 250);     //设置刷新的距离
        msgApi = Util.createWXAPI(getActivity());

        // Runs before the click listeners are set, so btnSubmit and btnFavorite already hold their
        // Boolean and String tags when onClick or changeToolbar reads them.
        initData();

        btnBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnFavorite.setOnClickListener(this);
        btnAction.setOnClickListener(this);

        // Posted so the first load starts after layout, when setRefreshing can show the spinner;
        // type 0 is neither key, so both requests run.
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
        mScrollView.setOnScrollChangedListener(new ObservableScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                RelativeLayout layout = (RelativeLayout) LineDetailActivity.this.image.getParent();
                // The header's bottom edge sits at its height minus scrollY; once that is within
                // the toolbar's height the toolbar turns solid. Example: header 810px, toolbar
                // 135px gives the solid style from scrollY 675 on.
                changeToolbar(layout.getLayoutParams().height - scrollY <= toolbarHeight);
            }
        });
    }

    private void initBackground() {
        HelperMethod.setBackgroundDrawable(getActivity(), findViewById(R.id.img_place), R.drawable.img_address2);
    }

    private void gcBackground() {
        // Each button's first child is the icon view whose background changeToolbar swaps.
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(btnFavorite.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(btnAction.getChildAt(0));

        HelperMethod.clearBackgroundDrawable(findViewById(R.id.img_place));
        HelperMethod.clearBitmapDrawable(getActivity());
    }

    private void initData() {
        txtTitle.setText("产品详情");
        txtTitle.setTextColor(getResources().getColor(R.color.font_content));
        // Sets an empty favorite tag first, since changeToolbar calls toString on that tag; while
        // isInit is true this shows no toast.
        refreshStatus("");
        // Type 1000 draws the page from a model holding only the id: the price row is hidden and
        // booking is disabled until details arrive.
        resetView(1000, new LineModel(argsModel.getId()));

        toolbarHeight = SizeUtil.dip2px(getActivity(), 45);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            case R.id.btn_action:
                HelperMethod.share(getActivity(), msgApi, argsModel.getShare(), argsModel.getId(), false);
                break;
            case R.id.btn_favorite:
                actionButton();
                break;
            case R.id.btn_submit:
                // The tag is the Boolean set by refreshButton, true only after full details are
                // shown; taps before that do nothing.
                if (!(boolean) btnSubmit.getTag()) {
                    return;
                }
                // checkLogin returning false ends the tap, so booking needs a logged-in user.
                if (!HelperMethod.checkLogin(getActivity())) {
                    return;
                }
                Bundle args = new Bundle();
                args.putParcelable("model", argsModel);
                HelperActivity.startActivity(getActivity(), args, LineBookActivity.class);
                break;
        }
    }

    private void refreshView(int type) {
        // The swipe layout is disabled once a refresh has loaded the details. From then on, later
        // refreshes run without showing the spinner.
        refreshableView.setRefreshing(refreshableView.isEnabled());  //执行刷新
        // Resets both flags to false and starts the poller; because the poller is posted to this
        // same thread, its first check runs only after the flag changes below.
        controlRefreshView();
        // When type is a request key, every other key is marked done, so only that request runs.
        // Example: refreshView(STATUS) sets INFO to true, skips refreshInfoView and waits only on
        // the status call.
        if (mapRefresh.containsKey(type)) {
            for (Integer key : mapRefresh.keySet().toArray(new Integer[]{})) {
                if (type != key) {
                    mapRefresh.put(key, true);
                }
            }
        }

        if (!mapRefresh.get(INFO)) refreshInfoView();
        if (!mapRefresh.get(STATUS)) refreshStatusView();
    }

    private void refreshInfoView() {
        VolleyRequest.StringRequestPost("http://travel.example/sindar/smartourist/app/interfaces/travel/getProductDetails", new VolleyListener<String>() {
            @Override
            public void onSuccess(String response) {
                refreshInfoData(response);
            }

            @Override
            public void onError(VolleyError error) {
                // Each failure or cancel path marks INFO done so the poller can stop the spinner.
                mapRefresh.put(INFO, true);
                ToastUtil.showShort(getActivity(), com.tools.R.string.net_exception);
                Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshInfoView()方法");
                error.printStackTrace();
            }

            @Override
            public void onCancel() {
                mapRefresh.put(INFO, true);
            }
        }, new HashMap<String, String>() {
            {
                // The request body carries only the product id.
                put("id", argsModel.getId());
            }
        });
    }

    private void refreshInfoData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Any value of "success" other than T, in any case, shows the server message, returns
            // result code 3001 to the caller and closes the page.
            if (!jsonObject.getString("success").equalsIgnoreCase("T")) {
                ToastUtil.showShort(getActivity(), jsonObject.getString("message"));
                getActivity().setResult(3001);
                getActivity().onBackPressed();
            } else {
                JSONObject json = jsonObject.getJSONObject("data");
                LineModel model = new LineModel();

                model.setId(json.getString("id"));
                model.setCompanyId(json.getString("agencyId"));
                // The picture path is passed through dealImagePath before storage; resetView loads
                // the image only when that result is non-empty.
                model.setImage(HelperMethod.dealImagePath(json.getString("picture")));
                model.setTitle(json.getString("title"));
                model.setIntro(json.getString("introduce"));
                model.setDesc(json.getString("costDesc"));
                model.setContent(json.getString("content"));
                model.setPhone(json.getString("phone"));

                // Dates, counts and prices go through the HelperMethod readers, while other fields
                // use getString and throw when missing, which lands in the catch below.
                model.setBeginTime(HelperMethod.removeNull(json, "startDate"));
                model.setEndTime(HelperMethod.removeNull(json, "endDate"));
                model.setDays(HelperMethod.dealInt(json, "days"));

                model.setPlaceFrom(json.getString("homePosition"));
                model.setPlaceTo(json.getString("destination"));

                model.setPersonNum(HelperMethod.dealInt(json, "peopleNum"));
                model.setMaxPersons(HelperMethod.dealInt(json, "realPeopleNum"));

                model.setPrice(HelperMethod.dealDouble(json, "checkPrice"));
                model.setDiffPrice(HelperMethod.dealDouble(json, "diffPrice"));
                model.setAdultPrice(HelperMethod.dealDouble(json, "adultPrice"));
                model.setChildPrice(HelperMethod.dealDouble(json, "childrenPrice"));
                model.setPriceType(HelperMethod.dealInt(json, "priceType"));

                // Only a type of exactly "2" marks the product as foreign.
                model.setForeign(json.getString("type").equals("2"));

                // The content section is later loaded from this id-based page link instead of the
                // raw content text, because resetView prefers a non-empty URL.
                model.setUrl("http://travel.example/sindar/smartourist/app/interfaces/appDetail/travelGoodsDetail?id=" + model.getId());

                model.setShare(json.getString("shareUrl"));

                //类型
                if (!json.isNull("labelJson")) {
                    JSONArray array = json.getJSONArray("labelJson");
                    List<TypeModel> list = new ArrayList<>();

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        TypeModel type = new TypeModel();
                        type.setId(obj.getString("productLabelId"));
                        type.setName(obj.getString("productLabelName"));
                        // Labels with an empty name are dropped, so an array whose labels all lack
                        // names yields an empty list.
                        if (!TextUtils.isEmpty(type.getName())) {
                            list.add(type);
                        }
                    }
                    model.setTypes(list);
                }
                // Type 1001 makes this model the new argsModel, loads the content view and enables
                // booking.
                resetView(1001, model);
            }
        } catch (Exception ex) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshInfoData()方法");
            ex.printStackTrace();
        } finally {
            // Runs on success, on server failure and on parse errors alike, so the poller always
            // sees this request finish.
            mapRefresh.put(INFO, true);
        }
    }

    private void refreshStatusView() {
        // With no logged-in user there is no status to read, so the flag is set done at once and
        // the favorite tag keeps its current value.
        if (!HelperShared.isLogin()) {
            mapRefresh.put(STATUS, true);
            return;
        }
        VolleyRequest.StringRequestPost("http://travel.example/sindar/smartourist/app/interfaces/travel/getProductDetails", new VolleyListener<String>() {
            @Override
            public void onSuccess(String response) {
                refreshStatusData(response);
            }

            @Override
            public void onError(VolleyError error) {
                mapRefresh.put(STATUS, true);
                Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshStatusView()方法");
                error.printStackTrace();
            }

            @Override
            public void onCancel() {
                mapRefresh.put(STATUS, true);
            }
        }, new HashMap<String, String>() {
            {
                put("id", argsModel.getId());
                // Adds the user id so the response can carry this user's collection id for the
                // product.
                put("userId", HelperShared.getUserInfo().getId());
            }
        });
    }

    private void refreshStatusData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getString("success").equalsIgnoreCase("T")) {
                JSONObject json = jsonObject.getJSONObject("data");
                // A non-empty collection id means the product is in the user's favorites; an empty
                // one means it is not.
                String collectionId = json.getString("collectionId");
                refreshStatus(collectionId);
            }
        } catch (Exception ex) {
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshStatusData()方法");
            ex.printStackTrace();
        } finally {
            mapRefresh.put(STATUS, true);
        }
    }

    //处理刷新中的视图逻辑，用一个Map标志位表示刷新状态，
    //循环检测，全部刷新完成则结束刷新
    private void controlRefreshView() {
        // Clearing and refilling means each call starts a fresh cycle with both requests pending.
        mapRefresh.clear();
        mapRefresh.put(INFO, false);
        mapRefresh.put(STATUS, false);

        // Polls every 100ms on the main thread. When all flags are true it stops the spinner,
        // disables it once the details are loaded, and sets isLoad.
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean isFinish = true;
                // Iterates over a copy of the keys so flags written by callbacks between polls do
                // not disturb the loop.
                for (Object key : mapRefresh.keySet().toArray()) {
                    if (!mapRefresh.get(key)) {
                        isFinish = false;
                        break;
                    }
                }
                if (isFinish) {
                    refreshableView.setRefreshing(false);
                    // Once details are shown the submit tag is true, which disables
                    // pull-to-refresh; later refreshView calls then set refreshing to false and
                    // run without a spinner.
                    refreshableView.setEnabled(!(boolean) btnSubmit.getTag());
                    // Set after the first full cycle, whether or not the requests succeeded;
                    // actionButton waits for it.
                    isLoad = true;
                } else {
                    // Polls again after 100ms until every flag is true.
                    handler.postDelayed(this, 100);
                }
            }
        });
    }

    private void refreshList(LineModel model) {
        int screenWidth = SizeUtil.getWindowScreen(getActivity())[0];
        // The label row is given the screen width minus 20dp as its available width.
        int offset = SizeUtil.dip2px(getActivity(), 20);
        HelperMethod.loadLabelList(getActivity(), layout, model.getTypes(), screenWidth - offset, -1, true);
    }

    private void resetView(int type, LineModel model) {
        // Type 1000 keeps the intent model because the passed placeholder carries only the id.
        if (type != 1000) argsModel = model;
        // Type 1002 skips image, text, content and labels and updates only the buttons and
        // visibility below.
        if (type != 1002) {
            if (!TextUtils.isEmpty(model.getImage())) {
                HelperMethod.loadImage(getActivity(), image, model.getImage(), true, new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        int width = resource.getWidth();
                        int height = resource.getHeight();
                        int minHeight = SizeUtil.dip2px(getActivity(), 200);
                        int maxHeight = SizeUtil.dip2px(getActivity(), 400);
                        // Height the bitmap would need when stretched to the screen width, keeping
                        // its aspect ratio.
                        int imageHeight = SizeUtil.getWindowScreen(getActivity())[0] * height / width;

                        RelativeLayout layout = (RelativeLayout) image.getParent();
                        ViewGroup.LayoutParams params = layout.getLayoutParams();
                        // Clamps the header to 200dp to 400dp. Example: screen 1080px, bitmap
                        // 800x600 gives 810px; at 3x density that lies between 600 and 1200, so it
                        // is used as is.
                        if (imageHeight < minHeight) {
                            params.height = minHeight;
                        } else if (imageHeight > maxHeight) {
                            params.height = maxHeight;
                        } else {
                            params.height = imageHeight;
                        }
                        layout.setLayoutParams(params);
                        // Stretches the bitmap when the header matches its scaled height exactly;
                        // a clamped header crops instead so the image is not distorted.
                        image.setScaleType(params.height == imageHeight ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.CENTER_CROP);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
            }

            txtName.setText(model.getTitle());
            // The end date is added after the separator only when it is non-empty.
            txtTime.setText("出行日期：" + model.getBeginTime() + (TextUtils.isEmpty(model.getEndTime()) ? "" : "至" + model.getEndTime()));
            txtPrice.setText(HelperMethod.getMoneyNoUnit(model.getPrice()));

            StringBuffer sb = new StringBuffer();
            // The place line is the destination, then " | " when both parts are present, then the
            // day text when days > 0.
            if (!TextUtils.isEmpty(model.getPlaceTo())) sb.append(model.getPlaceTo());
            // Example: destination "A" with 3 days gives "A | " followed by getDaysGBK(); with no
            // destination only the day text appears, and with 0 days only the destination.
            if (sb.length() > 0 && model.getDays() > 0) sb.append(" | ");
            if (model.getDays() > 0) sb.append(model.getDaysGBK());
            txtPlace.setText(sb.toString());

            // The content view is added only for type 1001, when the full model first arrives.
            if (type == 1001) {
                if (!TextUtils.isEmpty(model.getUrl())) {
                    HelperMethod.addContentView(getActivity(), txtContent, model.getUrl(), null, true);
                } else {
                    HelperMethod.addContentView(getActivity(), txtContent, model.getContent(), null);
                }
            }
            refreshList(model);
        }

        // Booking and the price text are enabled for every type except the placeholder draw.
        refreshButton(type != 1000);

        txtTime.setVisibility(TextUtils.isEmpty(model.getBeginTime()) ? View.GONE : View.VISIBLE);
        ((LinearLayout) txtPlace.getParent()).setVisibility(TextUtils.isEmpty(txtPlace.getText().toString()) ? View.GONE : View.VISIBLE);
        ((LinearLayout) txtPrice.getParent()).setVisibility(type == 1000 ? View.GONE : View.VISIBLE);
        txtContent.setVisibility(TextUtils.isEmpty(model.getContent()) && TextUtils.isEmpty(model.getUrl()) ? View.GONE : View.VISIBLE);
        // The share button appears only when the model has a share link.
        btnAction.setVisibility(!TextUtils.isEmpty(model.getShare()) ? View.VISIBLE : View.GONE);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnFavorite.getLayoutParams();
        // Moves the favorite button 45dp left to make room for the visible share button, or puts
        // it at the edge when share is hidden.
        params.rightMargin = !TextUtils.isEmpty(model.getShare()) ? SizeUtil.dip2px(getActivity(), 45) : 0;
        btnFavorite.setLayoutParams(params);
    }

    private void refreshStatus(String status) {
        // A toast shows only after the user has tapped favorite and the status really changed; an
        // empty status means removed, non-empty means added.
        if (!isInit && !status.equals(btnFavorite.getTag())) {
            ToastUtil.showLong(getActivity(), TextUtils.isEmpty(status) ? "已移出收藏" : "已加入收藏");
        }
        // The tag holds the current collection id, which actionButton sends back and changeToolbar
        // reads to pick the filled or empty heart.
        btnFavorite.setTag(status);
        // Reapplies the current toolbar style so the favorite icon matches the new status; before
        // any scroll the scroll view's tag is null and the transparent style is used.
        changeToolbar(mScrollView.getTag() == null ? false : (boolean) mScrollView.getTag());
    }

    private void refreshButton(boolean flag) {
        txtPrice.setVisibility(flag ? View.VISIBLE : View.GONE);
        // Stores the enabled state as a Boolean that onClick and the refresh poller read back.
        btnSubmit.setTag(flag);
        if (flag) {
            btnSubmit.setBackgroundResource(R.drawable.color_gradient_button);
        } else {
            btnSubmit.setBackgroundColor(getResources().getColor(R.color.font_hint));
        }
    }

    @SuppressLint("HandlerLeak")
    private void actionButton() {
        // Needs a logged-in user and a finished first refresh cycle, so argsModel and the favorite
        // tag are set.
        if (!HelperMethod.checkLogin(getActivity()) || !isLoad) return;

        // From here on, status changes produced by the reload below show a toast.
        isInit = false;
        HelperData.actionFavorite(getActivity(), "9", argsModel.getId(), (String) btnFavorite.getTag(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message 4001 signals a completed favorite change: the caller gets result code
                // 3003 and only the status is reloaded.
                if (msg.what == 4001) {
                    getActivity().setResult(3003);
                    refreshView(STATUS);
                }
            }
        });
    }

    private void changeToolbar(boolean flag) {
        // Keeps the current style on the scroll view so refreshStatus can redraw the icons in that
        // style.
        mScrollView.setTag(flag);
        ((LinearLayout) btnBack.getParent()).setBackgroundColor(getResources().getColor(flag ? com.tools.R.color.white : android.R.color.transparent));
        HelperMethod.setBackgroundDrawable(getActivity(), btnBack.getChildAt(0), flag ? R.drawable.action_back1 : R.drawable.action_back2);
        HelperMethod.setBackgroundDrawable(getActivity(), btnAction.getChildAt(0), flag ? R.drawable.action_share2 : R.drawable.action_share);

        if (flag) {
            // Solid toolbar: the filled heart when a collection id is stored, the empty heart
            // otherwise; the non-solid branch uses the same choice with the icons drawn for the
            // transparent toolbar.
            HelperMethod.setBackgroundDrawable(getActivity(), btnFavorite.getChildAt(0), !TextUtils.isEmpty(btnFavorite.getTag().toString()) ? R.drawable.img_favorite22 : R.drawable.img_favorite12);
        } else {
            HelperMethod.setBackgroundDrawable(getActivity(), btnFavorite.getChildAt(0), !TextUtils.isEmpty(btnFavorite.getTag().toString()) ? R.drawable.img_favorite2 : R.drawable.img_favorite1);
        }
        // The title and divider line show only in the solid style, over the scrolled-away header.
        txtTitle.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.line).setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    //region 自动生成测试练习数据
    private void createJsonTestInfo(int type) {
        try {
            Random random = new Random();
            Calendar calendar = Calendar.getInstance();
            String[] names = {"湖北恩施利川古河床经典穿越", "苏州灵岩山-天平山穿越", "重庆金佛山东坡-北坡穿越", "广州从化天堂顶穿越", "四川彭州葛仙山－白鹿镇山野穿越", "北京西灵山穿越", "广东梅州明山嶂-铜鼓嶂穿越", "南宁大明山龙头峰穿越", "四川龙眼穿越", "河北小五台山五台连穿"};
            String[] types = {"海岛型", "森林型", "山地型", "平原型", "亲子类", "团建类", "游学类", "训练类"};
            calendar.set(Calendar.DAY_OF_MONTH, random.nextInt(9) + 1);
            int id;
            if (RegexUtil.isNum(argsModel.getId())) {
                id = Integer.valueOf(argsModel.getId());
            } else {
                id = random.nextInt(names.length);
            }
            if (id >= names.length) {
                id = random.nextInt(names.length);
            }

            JSONArray array = new JSONArray();
            for (int i = 0; i < random.nextInt(types.length); i++) {
                JSONObject obj = new JSONObject();
                obj.put("productLabelId", i);
                obj.put("productLabelName", types[i]);
                array.put(obj);
            }

            JSONObject json = new JSONObject();
            json.put("id", id);
            json.put("agencyId", id);
            json.put("picture", "camp.jpg");
            json.put("title", names[id]);
            json.put("introduce", "旅游产品简介");
            json.put("costDesc", "旅游产品费用说明");
            json.put("content", "旅游产品行程安排");
            json.put("phone", "0000-0000000");
            json.put("startDate", TimeUtil.Time2String(calendar.getTime(), "yyyy-MM-dd"));
            json.put("endDate", TimeUtil.Time2String(calendar.getTime(), "yyyy-MM-dd"));
            json.put("days", random.nextInt(10) + 1);
            json.put("homePosition", "山东省淄博市");
            json.put("destination", "山东省青岛市");
            json.put("peopleNum", random.nextInt(999));
            json.put("realPeopleNum", random.nextInt(9));
            json.put("checkPrice", random.nextInt(9999));
            json.put("diffPrice", 100);
            json.put("adultPrice", random.nextInt(9999));
            json.put("childrenPrice", random.nextInt(9999));
            json.put("priceType", random.nextInt(2) + 1);
            json.put("type", random.nextInt(2) + 1);
            json.put("labelJson", array);
            json.put("detailUrl", "");
            json.put("shareUrl", "分享连接 http://www.hao123.com/");
            json.put("collectionId", random.nextBoolean() ? "1" : "");

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("success", "T");
            jsonObject.put("message", "");
            jsonObject.put("data", json);
            switch (type) {
                case INFO:
                    refreshInfoData(jsonObject.toString());
                    break;
                case STATUS:
                    refreshStatusData(jsonObject.toString());
                    break;
            }
        } catch (Exception ex) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> createJsonTestInfo()方法");
            ex.printStackTrace();
        }
    }
    //endregion

    private Activity getActivity() {
        return this;
    }
}
