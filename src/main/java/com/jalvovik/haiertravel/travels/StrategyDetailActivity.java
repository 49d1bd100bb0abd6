/*
 * Shows the detail screen for one travel guide. It starts from the model passed in the launching
 * intent, then sends HTTP POST requests for the full detail, the viewer's like and favorite
 * status, and pages of comments. refreshView coordinates these three loads through mapRefresh, a
 * map from INFO, STATUS and LIST to a done flag. A handler poll waits until every flag is true,
 * then ends the swipe spinner, redraws the comment list and allows like and favorite. Parsed
 * results go through resetView, which redraws the header, labels, image carousel and counters.
 * Scrolling recolors the toolbar and loads further comment pages, and a static listener lets other
 * code request a carousel image resize.
 */
package com.jalvovik.haiertravel.travels;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cosmoplat.rv.R;
import com.cosmoplat.rv.wxapi.Util;
import com.jalvovik.extend.adapters.single.CommentViewAdapter;
import com.jalvovik.extend.helpers.HelperData;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.helpers.HelperShared;
import com.jalvovik.extend.models.UserModel;
import com.jalvovik.extend.models.single.CommentModel;
import com.jalvovik.extend.models.single.ImageModel;
import com.jalvovik.extend.models.single.TypeModel;
import com.jalvovik.extend.models.travel.travel.TravelsModel;
import com.jalvovik.extend.view.SlidePageShowView;
import com.jalvovik.haiertravel.single.image.ImageActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tools.Functions;
import com.tools.helpers.HelperActivity;
import com.tools.interfaces.OnRefreshListener;
import com.tools.scrollview.ObservableScrollView;
import com.tools.utils.InputMethodManagerUtil;
import com.tools.utils.SizeUtil;
import com.tools.utils.TimeUtil;
import com.tools.utils.ToastUtil;
import com.tools.utils.VolleyUtil.VolleyListener;
import com.tools.utils.VolleyUtil.VolleyRequest;
import com.tools.views.UIAlertView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 旅记 --> 内部攻略详情界面
 */
public class StrategyDetailActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Intent extras; onCreate assumes they exist and hold a parcelable under "model".
     */
    private Bundle args;
    /**
     * The travel model on screen. It starts as the intent's copy and is replaced by the fuller
     * model parsed from the detail response (resetView type 1001). Status responses update its
     * counters in place.
     */
    private TravelsModel argsModel;

    /**
     * Messaging API handle created in initView and handed to HelperMethod.share by the share
     * button.
     */
    private IWXAPI msgApi;

    /**
     * Keys of mapRefresh and flag values for refreshView. Flag 0 is not a key; it means a first or
     * pull-down load of info and status.
     */
    private static final int INFO = 1, STATUS = 2, LIST = 3;
    /**
     * Arguments to actionButton, kept apart from the refresh flags.
     */
    private static final int LIKE = 21, FAVORITE = 22;

    /**
     * 请在数组中更改图片
     */
    private String imageUrls[];


    /**
     * Main-thread handler used only by the completion poll in controlRefreshView.
     */
    private Handler handler = new Handler();
    /**
     * False means that part's request is still running. True means it finished, failed, was
     * cancelled or was skipped for this refresh. controlRefreshView resets all three to false at
     * the start of each refresh.
     */
    private Map<Integer, Boolean> mapRefresh;

    private InputMethodManagerUtil immUtil;

    private SwipeRefreshLayout refreshableView;
    private RecyclerView mRecyclerView;
    private CommentViewAdapter adapter;
    private List<CommentModel> lstData;
    /**
     * start is the 1-based number of the last requested comment page, and stays 0 until the first
     * list load. limit is the page size sent to the server. The scroll listener stops paging once
     * start * limit exceeds the loaded count.
     */
    private int start = 0, limit = 10;
    /**
     * isLoad turns true after the first complete refresh and gates like and favorite. isInit stays
     * true until the user first likes or favorites, which suppresses the favorite toast during the
     * initial status load. isLoading keeps the delayed page load from being scheduled twice.
     */
    private boolean isLoad = false, isInit = true, isLoading = false;
    /**
     * Static so other code can reach the live screen through refreshListener; each new instance
     * overwrites it.
     */
    private static OnRefreshListener mListener;
    /**
     * This instance's listener, compared in onDestroy so a newer instance's registration is not
     * cleared.
     */
    private OnRefreshListener mOwnListener;

    private ObservableScrollView mScrollView;

    /**
     * 45dp in pixels, set in initData. The toolbar switches to its scrolled look when the
     * carousel's bottom edge is within this distance of the top.
     */
    private int toolbarHeight;
    private RelativeLayout btnBack, btnFavorite, btnAction;
    private TextView txtTitle;

    private SlidePageShowView mSlideView;

    private TextView txtName, txtPerson, txtTime;//刷新姓名、采集人、发布时间
    private ImageView img;
    /**
     * Container that HelperMethod.addContentView fills with the guide body, from its URL when one
     * is present and otherwise from its content text.
     */
    private RelativeLayout txtContent;
    /**
     * The tag of this view holds the total comment count from the last list response;
     * refreshComment prefers it over the loaded list size.
     */
    private TextView txtCommentNum;//刷新评论数
    private TextView btnComment;
    private LinearLayout layoutLike;//0 --> Image, 1 --> 点赞数

    private EditText txtCommentEdit;//输入内容（评论）
    private TextView btnSubmit;
    private View btnBlank;//空白背景

    /**
     * Holds the label chips drawn by refreshList.
     */
    private LinearLayout layout;

    public static void refreshListener(Context context, Object obj) {
        // Forwards to the most recently registered screen. obj must be an Integer, which that
        // listener casts to a carousel index for viewAdaptive.
        if(mListener != null) mListener.onRefresh(context, obj);
    }

    private void setOnRefreshListener(OnRefreshListener listener) {
        // Stored in both fields so onDestroy can tell whether the static slot still belongs to
        // this instance.
        mOwnListener = listener;
        mListener = listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * 设置全屏显示
         */
        HelperMethod.setFullScreen(getActivity());

        setContentView(R.layout.activity_strategy_detail);

        // The model must be read before initView, because initData inside initView draws from
        // argsModel immediately.
        args = getIntent().getExtras();
        argsModel = args.getParcelable("model");

        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child screen returning result code 3004 triggers a status-only reload, so like and
        // favorite state reflect changes made there.
        super.onActivityResult(requestCode, resultCode, data);
        //刷新状态
        if(resultCode == 3004)
            refreshView(STATUS, -1);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        HelperMethod.onBackPressed(getActivity());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(mSlideView != null) mSlideView.destroy();//停止轮播
        if(mListener == mOwnListener) mListener = null;
        // Releases the drawables set on the toolbar and like buttons.
        gcBackground();
    }

    /**
     * 控件初始化
     */
    private void initView() {
        // Order matters in this method: views are looked up and the list and adapter exist before
        // initData draws the intent model, and all listeners are attached after that.
        refreshableView = (SwipeRefreshLayout) findViewById(R.id.refreshable_view);
        mRecyclerView = (RecyclerView) findViewById(R.id.content_view);
        mScrollView = (ObservableScrollView) findViewById(com.tools.R.id.scrollView);

        btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        btnAction = (RelativeLayout) findViewById(R.id.btn_action);
        txtTitle = (TextView) findViewById(R.id.txt_title);

        mSlideView = (SlidePageShowView) findViewById(R.id.slideshowView);

        txtName = (TextView) findViewById(R.id.txt_name);

        img = (ImageView) findViewById(R.id.img);
        txtPerson = (TextView) findViewById(R.id.txt_person);
        txtTime = (TextView) findViewById(R.id.txt_time);

        layout = (LinearLayout) findViewById(R.id.layout);

        txtContent = (RelativeLayout) findViewById(R.id.txt_content);

        txtCommentNum = (TextView) findViewById(R.id.txt_comment_num);
        btnComment = (TextView) findViewById(R.id.btn_comment);
        layoutLike = (LinearLayout) findViewById(R.id.layout_like);
        btnFavorite = (RelativeLayout) findViewById(R.id.btn_favorite);

        txtCommentEdit = (EditText) findViewById(R.id.txt_comment_edit);
        btnSubmit = (TextView) findViewById(R.id.btn_submit);
        btnBlank = findViewById(R.id.btn_blank);

        // Draws the like icon before any counts are set; the back, share and favorite icons come
        // from changeToolbar.
        initBackground();

        lstData = new ArrayList<>();
        mapRefresh = new HashMap<>();
        adapter = new CommentViewAdapter(getActivity(), lstData);

        refreshableView.setColorSchemeResources(R.color.color_50b100);//设置进度条颜色
        refreshableView.setProgressViewEndTarget(false, 250);//设置进度条最高点距离顶部高度

        // Kept final because the scroll listener asks it for the last visible position.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);

        immUtil = new InputMethodManagerUtil(getActivity());
        msgApi = Util.createWXAPI(getActivity());

        initData();

        btnBack.setOnClickListener(this);
        btnComment.setOnClickListener(this);
        layoutLike.setOnClickListener(this);
        btnFavorite.setOnClickListener(this);
        btnAction.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnBlank.setOnClickListener(this);

        // Posting defers the first load until the swipe layout has been laid out. Flag 0 loads
        // info and status; the list follows once the detail body has been added.
        refreshableView.post(new Runnable() {
            @Override
            public void run() {
                refreshView(0, 0);
            }
        });

        refreshableView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down reload also uses flag 0, and state 1 restarts comments at page 1
                // when the list is loaded.
                refreshView(0, 1);
            }
        });

        /**
         * 滑动到底部监听，实现RecycleView加载更多功能
         */
        mScrollView.setOnScrollChangedListener(new ObservableScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ObservableScrollView v, int l, int t, int oldl, int oldt) {
                // The carousel parent's height, set by setImageSize, is the header height. Once
                // scroll offset t brings its bottom within toolbarHeight of the top, the toolbar
                // switches. Example: header 810px, toolbar 135px, t=675 gives 810-675=135 ≤ 135,
                // so it is scrolled.
                RelativeLayout relativeLayout = (RelativeLayout) mSlideView.getParent();
                ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();

                //设置Toolbar变化
                changeToolbar(layoutParams.height - t <= toolbarHeight);

                // The scroll view is at its end when t equals the content height minus the
                // viewport height.
                if(t == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {//滑动到了底部
                    // After page start, a full set would hold start * limit items, so paging stops
                    // when fewer came back. Example: start 2, limit 10, 15 loaded gives 20 > 15
                    // and the footer is hidden. With 20 loaded, another page is requested. The
                    // footer is also hidden while a refresh runs.
                    if(refreshableView.isRefreshing() || start * limit > lstData.size()) {
                        adapter.setFooterVisibility(false);
                        adapter.notifyItemRemoved(adapter.getItemCount());
                        return;
                    }

                    if(layoutManager.findLastVisibleItemPosition() + 1 == adapter.getItemCount()) {//滚动到最后一个
                        adapter.setFooterVisibility(true);//显示正在加载

                        // The page load waits one second, and isLoading stops further scroll
                        // events from queuing more loads meanwhile. State 2 advances start to the
                        // next page, and a LIST refresh also reloads status.
                        if(!isLoading) {
                            isLoading = true;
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
                else adapter.setFooterVisibility(false);//隐藏正在加载
            }
        });

        // Registered last. The listener receives a carousel index and reruns viewAdaptive for it.
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(Context context) {

            }

            @Override
            public void onRefresh(Context context, Object obj) {
                // Unboxing cast; an obj that is not an Integer throws ClassCastException.
                int index = (int) obj;
                viewAdaptive(index);
            }
        });
    }

    /**
     * 初始化背景
     */
    private void initBackground() {
        // Only the like icon is set here.
        HelperMethod.setBackgroundDrawable(getActivity(), layoutLike.getChildAt(0), R.drawable.img_like);
    }

    /**
     * 销毁背景
     */
    private void gcBackground() {
        // Clears each drawable set by initBackground and changeToolbar, then HelperMethod's bitmap
        // drawables.
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(layoutLike.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(btnFavorite.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(btnAction.getChildAt(0));
        HelperMethod.clearBitmapDrawable(getActivity());
    }

    /**
     * 初始化数据
     */
    private void initData() {
        /**
         * 设置标题
         */
        txtTitle.setText("游记详情");
        txtTitle.setTextColor(getResources().getColor(R.color.font_content));

        /**
         * 设置默认参数
         */
        showComment(false);
        // Sets empty like and favorite ids before resetView and any toolbar change. changeToolbar
        // calls toString on btnFavorite's tag and would throw on null.
        refreshStatus("", "");
        // Type 1000 draws the intent model without replacing argsModel or building the carousel or
        // content view.
        resetView(1000, argsModel);

        // Before any list load the count comes from the empty list, so the comment section is
        // hidden and shows 0.
        refreshComment();

        toolbarHeight = SizeUtil.dip2px(getActivity(), 45);
    }

    /**
     * 视图监听
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_action://分享
                HelperMethod.share(getActivity(), msgApi, argsModel.getShare(), argsModel.getId(), false);
                break;
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            // Commenting requires login and then falls through to the blank-area case. The shared
            // showComment call opens the panel for the comment button and closes it for the blank
            // background.
            case R.id.btn_comment://评论
                if(!HelperMethod.checkLogin(getActivity())) return;
            case R.id.btn_blank://空白背景
                showComment(v.getId() == R.id.btn_comment);
                break;
            case R.id.btn_favorite://收藏
                actionButton(FAVORITE);
                break;
            case R.id.btn_submit://发送评论
                // Whitespace-only text counts as empty.
                if(TextUtils.isEmpty(txtCommentEdit.getText().toString().trim())) {
                    ToastUtil.showShort(getActivity(), "请写点什么吧");
                    return;
                }

                new UIAlertView.Builder(getActivity())
                        .setTitle("提示")
                        .setMessage("确认发送评论？")
                        .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();

                                // Runs for any result and closes the panel. Only what 4001 marks
                                // as success clears the input and reloads comments from page 1,
                                // together with the status.
                                Handler handler = new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        showComment(false);
                                        if(msg.what == 4001) {//评论成功
                                            ToastUtil.showShort(getActivity(), "评论成功");
                                            txtCommentEdit.setText("");//清空输入框

                                            refreshView(LIST, 1);//刷新列表
                                        }
                                    }
                                };

                                // The text is read again here, untrimmed, after the dialog
                                // confirms.
                                HelperData.actionComment(getActivity(), "4", argsModel.getId(), txtCommentEdit.getText().toString(), handler);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create().show();

                break;
            case R.id.layout_like://点赞
                actionButton(LIKE);
                break;
        }
    }

    /**
     * 软键盘自动隐藏监听
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Acts only on touch-down; the event is always passed on afterwards.
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // When immUtil says the keyboard should hide for this touch, it closes and the focused
            // view loses focus.
            if (immUtil.isShouldHideKeyboard(v, ev)) {
                immUtil.hideKeyboard(v.getWindowToken());
                v.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 刷新视图内容
     * @param flag              刷新标识
     * @param state             重置列表刷新状态（2：叠加刷新，其他：重新刷新）
     */
    private void refreshView(int flag, int state) {
        // The spinner shows only while the swipe layout is enabled. controlRefreshView turns the
        // layout off after the first full refresh, so later reloads run without it.
        refreshableView.setRefreshing(refreshableView.isEnabled());
        // Resets all three flags to pending and starts the poll before any request is sent.
        controlRefreshView();

        /**
         * 判断是否可以刷新，需要刷新才重置标识位
         * 非列表刷新一并刷新标识位为true
         */
        if(mapRefresh.containsKey(flag)) {
            // Flags 1 to 3 are always keys here because controlRefreshView has just added them.
            // LIST skips info but still reloads status, while INFO or STATUS reload only
            // themselves. Flag 0 is not a key, so nothing is skipped here and the next line skips
            // only the list.
            if(flag == LIST) mapRefresh.put(INFO, true);
            else {
                Object[] keys = mapRefresh.keySet().toArray();
                for(Object obj: keys) {
                    int key = (int) obj;
                    if(flag != key) mapRefresh.put(key, true);
                }
            }
        }

        // Example: refreshView(0,0) leaves INFO and STATUS pending and sends two requests;
        // refreshView(LIST,1) leaves STATUS and LIST pending.
        if(flag == 0) mapRefresh.put(LIST, true);

        // Each pending part sends its request, and its callbacks mark it done.
        if(!mapRefresh.get(INFO)) {
            refreshInfoView();
        }

        if(!mapRefresh.get(STATUS)) {
            refreshStatusView();
        }

        if(!mapRefresh.get(LIST)) {
            refreshListView(state);
        }
    }

    /**
     * 刷新详情信息
     */
    private void refreshInfoView() {
        // Only the id is posted. refreshInfoData marks INFO done itself, whatever the parse
        // result.
        String path = "http://app.example/sindar/smartourist/app/interfaces/travel/getStrategyDetails";

        VolleyRequest.StringRequestPost(path, new VolleyListener<String>() {
            @Override
            public void onSuccess(String s) {
                refreshInfoData(s);
            }

            @Override
            public void onError(VolleyError error) {
                mapRefresh.put(INFO, true);//报错则省略刷新

                ToastUtil.showShort(getActivity(), com.tools.R.string.net_exception);
                Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshInfoView()方法");
                error.printStackTrace();
            }

            @Override
            public void onCancel() {
                // A cancelled request also counts as done, so the poll can finish.
                mapRefresh.put(INFO, true);
            }
        }, new HashMap<String, String>() {{
            put("id", argsModel.getId());
        }});
    }

    /**
     * 解析详情数据
     */
    private void refreshInfoData(String s) {
        try {
            // Any missing key or wrong type throws and lands in the catch, which shows a data
            // error toast. The finally block marks INFO done in every case.
            JSONObject json = new JSONObject(s);

            // "T" in any letter case means success. Otherwise the server message is shown and the
            // screen closes.
            if(json.getString("success").equalsIgnoreCase("T")) {
                JSONObject object = json.getJSONObject("data");

                final TravelsModel model = new TravelsModel();
                model.setId(object.getString("id"));
                model.setImage(HelperMethod.dealImagePath(object.getString("cover")));
                model.setTitle(object.getString("title"));//名称
                model.setContent(object.getString("content"));//详情
                model.setFlag(2);//详情标记
                model.setTime(HelperMethod.removeNull(object, "releaseTime"));//发布时间   加入removeNull转换空字符串

                // The url points at a server-rendered detail page for this id; resetView prefers
                // it over the content text when filling the body.
                String url = "http://app.example/sindar/smartourist/app/interfaces/appDetail/strategyDetail?id=" + model.getId();
                model.setUrl(url);

                model.setShare(object.getString("shareUrl"));

                model.setPersonId(object.getString("userId"));
                model.setPersonImage(HelperMethod.dealImagePath(object.getString("manPicture")));
                model.setPersonName(object.getString("userName"));

                model.setNumBrowse(HelperMethod.dealInt(object, "pageView"));

                model.setNumLike(HelperMethod.dealInt(object, "likeNum"));
                model.setNumComment(HelperMethod.dealInt(object, "replyNum"));

                //解析图片集合
                if(!object.isNull("imageList")) {
                    // A null imageList leaves the model's image list at TravelsModel's default.
                    JSONArray array = object.getJSONArray("imageList");
                    List<ImageModel> lstData = new ArrayList<>();

                    for(int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);

                        ImageModel item_model = new ImageModel();
                        item_model.setId(item.getString("id"));
                        item_model.setUrl(HelperMethod.dealImagePath(item.getString("pictrue")));
                        lstData.add(item_model);
                    }

                    model.setImages(lstData);
                }

                //解析标签集合
                if(!object.isNull("labelList")) {
                    JSONArray array = object.getJSONArray("labelList");
                    List<TypeModel> lstData = new ArrayList<>();

                    for(int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        // Labels keep only id and name; the middle argument is empty.
                        TypeModel item_model = new TypeModel(item.getString("id"), "", item.getString("name"));
                        lstData.add(item_model);
                    }

                    model.setTypes(lstData);
                }

                //解析图片尺寸集合
                if(object.has("imgSize") && !object.isNull("imgSize") && !TextUtils.isEmpty(object.getString("imgSize"))) {
                    // imgSize arrives as a string holding a JSON array of width and height pairs.
                    // A parse error keeps any pairs read before it.
                    List<ImageModel> lstSize = new ArrayList<>();
                    try {
                        JSONArray array = new JSONArray(object.getString("imgSize"));
                        for(int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);

                            ImageModel imageModel = new ImageModel();
                            imageModel.setWidth(HelperMethod.dealInt(item, "width"));
                            imageModel.setHeight(HelperMethod.dealInt(item, "height"));
                            lstSize.add(imageModel);
                        }
                    } catch( Exception e) {
                        e.printStackTrace();
                    }

                    // The first pair becomes the model-wide size that viewAdaptive uses when no
                    // per-image index applies.
                    if(lstSize.size() > 0) {
                        ImageModel imageModel = lstSize.get(0);
                        model.setWidth(imageModel.getWidth());
                        model.setHeight(imageModel.getHeight());
                    }

                    // Pairs match images by position, up to the shorter of the two lists. Example:
                    // 3 sizes and 5 images set sizes on the first three images.
                    for(int i = 0; i < lstSize.size() && i < model.getImages().size(); i++) {
                        ImageModel imageSize = lstSize.get(i);
                        ImageModel imageModel = model.getImages().get(i);
                        imageModel.setWidth(imageSize.getWidth());
                        imageModel.setHeight(imageSize.getHeight());
                    }
                }

                // Type 1001 replaces argsModel and rebuilds everything, including the carousel and
                // the content.
                resetView(1001, model);
            } else {
                ToastUtil.showShort(getActivity(), json.getString("message"));
                getActivity().onBackPressed();
            }
        } catch(Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> " + "refreshInfoData()方法");
            e.printStackTrace();
        } finally {
            mapRefresh.put(INFO, true);
        }
    }

    /**
     * 刷新状态信息
     */
    private void refreshStatusView() {
        // Logged-out users have no like or favorite state, so STATUS is marked done without a
        // request.
        if(!HelperShared.isLogin()) {//未登录不需要联网刷新
            mapRefresh.put(STATUS, true);
            return;
        }

        // Same endpoint as the detail request with userId added. Only the counters and the likeId
        // and collectionId fields are read from the answer.
        String path = "http://app.example/sindar/smartourist/app/interfaces/travel/getStrategyDetails";

        VolleyRequest.StringRequestPost(path, new VolleyListener<String>() {
            @Override
            public void onSuccess(String s) {
                refreshStatusData(s);
            }

            @Override
            public void onError(VolleyError error) {
                mapRefresh.put(STATUS, true);//报错则省略刷新

                Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshStatusView()方法");
                error.printStackTrace();
            }

            @Override
            public void onCancel() {
                mapRefresh.put(STATUS, true);
            }
        }, new HashMap<String, String>() {{
            put("id", argsModel.getId());
            put("userId", HelperShared.getUserInfo().getId());
        }});
    }

    /**
     * 解析状态数据
     */
    private void refreshStatusData(String s) {
        try {
            JSONObject json = new JSONObject(s);

            if(json.getString("success").equalsIgnoreCase("T")) {
                JSONObject object = json.getJSONObject("data");

                // Updates argsModel in place. Type 1002 then redraws only the like count and the
                // visibility rules.
                TravelsModel model = argsModel;
                model.setNumBrowse(HelperMethod.dealInt(object, "pageView"));

                model.setNumLike(HelperMethod.dealInt(object, "likeNum"));
                model.setNumComment(HelperMethod.dealInt(object, "replyNum"));

                resetView(1002, model);

                // A missing likeId or collectionId throws here, after the counts are already
                // drawn, and the tags stay unchanged.
                refreshStatus(object.getString("likeId"), object.getString("collectionId"));
            }
        } catch(Exception e) {
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> " + "refreshStatusData()方法");
            e.printStackTrace();
        } finally {
            mapRefresh.put(STATUS, true);
        }
    }

    /**
     * 刷新列表
     * @param state             刷新状态
     */
    private void refreshListView(int state) {
        // Example: state 2 after page 1 requests page 2. Any other state, including 1 from a
        // reload, restarts at page 1.
        if(state == 2) start ++;
        else start = 1;

        final String path = "http://app.example/sindar/smartourist/app/interfaces/common/getCommentList";

        VolleyRequest.StringRequestPost(path, new VolleyListener<String>() {
            @Override
            public void onSuccess(String s) {
                refreshListData(s);
            }

            @Override
            public void onError(VolleyError error) {
                // A failed later page rolls start back, so the next scroll requests the same page
                // again.
                if(start > 1) start--;
                mapRefresh.put(LIST, true);//报错则省略刷新

                Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshListView()方法");
                error.printStackTrace();
            }

            @Override
            public void onCancel() {
                if(start > 1) start--;
                mapRefresh.put(LIST, true);
            }
        }, new HashMap<String, String>() {{
            put("mainId", argsModel.getId());
            put("page", String.valueOf(start));
            put("limit", String.valueOf(limit));
        }});
    }

    /**
     * 解析列表数据
     */
    private void refreshListData(String s) {
        try {
            // Cleared before parsing so a page-1 load replaces the list. This happens even if the
            // response then reports failure.
            if(start == 1) lstData.clear();

            JSONObject json = new JSONObject(s);

            if(json.getString("success").equalsIgnoreCase("T")) {
                // Stores the server total on the count view's tag for refreshComment.
                txtCommentNum.setTag(HelperMethod.dealInt(json, "total"));//刷新回复条数

                JSONArray array = json.getJSONArray("data");

                for(int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);

                    CommentModel model = new CommentModel();
                    model.setId(object.getString("id"));

                    model.setPersonId(object.getString("commentId"));
                    model.setPersonName(object.getString("commentName"));
                    model.setPersonImage(HelperMethod.dealImagePath(object.getString("headPic")));

                    model.setContent(object.getString("content"));
                    model.setTime(HelperMethod.getDate(HelperMethod.removeNull(object, "time"), "yy-MM-dd HH:mm"));
                    // Every row uses adapter type 1 with no split line.
                    model.setType(1);

                    model.setSplit(false);

                    lstData.add(model);
                }
            } else if(start > 1) {
                // A failed later page rolls start back as in the error callback. A failed first
                // page leaves the list empty.
                start--;
                ToastUtil.showShort(getActivity(), json.getString("message"));
            }
        } catch(Exception e) {
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> " + "refreshListData()方法");
            e.printStackTrace();
        } finally {
            mapRefresh.put(LIST, true);
        }
    }

    /**
     * 控制刷新视图
     */
    private void controlRefreshView() {
        // Rebuilds the map so each refresh starts with all three parts pending, then polls every
        // 100 ms on the main thread.
        mapRefresh.clear();
        mapRefresh.put(INFO, false);
        mapRefresh.put(STATUS, false);
        mapRefresh.put(LIST, false);

        handler.post(new Runnable() {
            public void run() {
                // Keys are copied to an array before the check.
                Object[] keys = mapRefresh.keySet().toArray();
                boolean isFinish = true;

                for(Object obj: keys) {
                    if(!mapRefresh.get(obj)) {
                        isFinish = false;
                        break;
                    }
                }

                // Once every part is done, the poll stops and disables pull-to-refresh, redraws
                // the list and drops the loading footer. It also updates the count and allows like
                // and favorite.
                if(isFinish) {
                    refreshableView.setRefreshing(false);
                    refreshableView.setEnabled(false);//设置为不可刷新
                    adapter.notifyDataSetChanged();

                    adapter.notifyItemRemoved(adapter.getItemCount());//移除正在加载
                    refreshComment();//设置评论条数

                    isLoad = true;
                } else handler.postDelayed(this, 100);
            }
        });
    }

    /**
     * 刷新评论条数
     */
    private void refreshComment() {
        // The comment list's parent is hidden while no comments are loaded.
        LinearLayout layout = (LinearLayout) mRecyclerView.getParent();
        layout.setVisibility(lstData.size() > 0 ? View.VISIBLE : View.GONE);

        // Example: a server total of 12345 with 10 rows loaded shows the total through getBigNum.
        // Before any list response, the loaded count is used.
        int num = txtCommentNum.getTag() == null ? lstData.size() : (int) txtCommentNum.getTag();
        txtCommentNum.setText("共 " + HelperMethod.getBigNum(num) + " 条评论");
    }

    /**
     * 设置标签列表
     */
    private void refreshList(TravelsModel model) {
        // The label row gets an 18dp bottom margin when the title is empty, since the title view
        // is then hidden, and 6dp otherwise.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
        int bottomMargin = TextUtils.isEmpty(model.getTitle()) ? 18 : 6;
        layoutParams.bottomMargin = SizeUtil.dip2px(getActivity(), bottomMargin);
        layout.setLayoutParams(layoutParams);

        // Labels wrap within the screen width minus 30dp.
        int width = SizeUtil.getWindowScreen(getActivity())[0] - SizeUtil.dip2px(getActivity(), 30);
        HelperMethod.loadTravelLabelList(getActivity(), layout, model.getTypes(), width, -1, true);
    }

    /**
     * 重新设置控件
     */
    private void resetView(int resetType, TravelsModel model) {
        // Type 1000 draws the intent model as it is. Type 1001 is a full detail response and 1002
        // a status response, and both become argsModel.
        if(resetType != 1000) argsModel = model;

        // Type 1002 skips the header, texts, labels and image sizing, because it changes only
        // counters.
        if(resetType != 1002) {
            //设置标识1
            if(resetType == 1001) {
                // Falls back to a placeholder avatar when the path from replaceResourcePath is
                // empty.
                if(TextUtils.isEmpty(HelperMethod.replaceResourcePath(model.getPersonImage())))
                    HelperMethod.loadPersonalHeader(getActivity(), img, R.drawable.icon2);
                else HelperMethod.loadPersonalHeader(getActivity(), img, model.getPersonImage());
            }

            txtName.setText(model.getTitle());
            txtPerson.setText(TextUtils.isEmpty(model.getPersonName()) ? getResources().getString(R.string.person_default_name) : model.getPersonName());
            txtTime.setText(HelperMethod.getDate(model.getTime(), "yy-MM-dd HH:mm"));

            //设置标识2
            if(resetType == 1001) {
                // Passed to addContentView; when it receives a message, the comment list and
                // status reload from page 1.
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        refreshView(LIST, 1);
                    }
                };

                if(!TextUtils.isEmpty(model.getUrl()))
                    HelperMethod.addContentView(getActivity(), txtContent, model.getUrl(), handler, true);
                else HelperMethod.addContentView(getActivity(), txtContent, model.getContent(), handler);

                // The carousel is built only here, so imageUrls stays null until a detail response
                // arrives; viewAdaptive checks for that.
                refreshSlide(model);
            }

            //设置标识3
            refreshList(model);
            // Index -1 sizes the header from the model-wide size, if one is known.
            viewAdaptive(-1);
        }

        //设置标识4
        ((TextView) layoutLike.getChildAt(1)).setText(HelperMethod.getBigNum(model.getNumLike()));

        /**
         * 判断控件显示
         */
        txtName.setVisibility(TextUtils.isEmpty(model.getTitle()) ? View.GONE : View.VISIBLE);
        txtTime.setVisibility(TextUtils.isEmpty(model.getTime()) ? View.GONE : View.VISIBLE);
        // The body stays visible if either content text or a URL exists.
        txtContent.setVisibility(TextUtils.isEmpty(model.getContent()) && TextUtils.isEmpty(model.getUrl()) ? View.GONE : View.VISIBLE);

        btnAction.setVisibility(!TextUtils.isEmpty(model.getShare()) ? View.VISIBLE : View.GONE);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btnFavorite.getLayoutParams();
        // With a share link, the favorite button moves 45dp from the right edge to sit beside the
        // share button. Without one, it sits at the edge.
        layoutParams.rightMargin = !TextUtils.isEmpty(model.getShare()) ? SizeUtil.dip2px(getActivity(), 45) : 0;
        btnFavorite.setLayoutParams(layoutParams);
    }

    /**
     * 刷新点赞数
     * @param likeId            点赞标识
     * @param favId             收藏标识
     */
    private void refreshStatus(String likeId, String favId) {
        // Tags hold the server ids, and actionButton sends them back unchanged. For the favorite,
        // an empty id means not favorited, as the toast and changeToolbar's icon choice show.
        layoutLike.setTag(likeId);//记住点赞Tag

        // After a user action, a changed favorite id triggers a toast: an empty id reports removal
        // and a non-empty id reports adding.
        if(!isInit && !favId.equals(btnFavorite.getTag()))
            ToastUtil.showLong(getActivity(), TextUtils.isEmpty(favId) ? "已移出收藏" : "已加入收藏");

        btnFavorite.setTag(favId);//记住收藏Tag

        // Redraws the toolbar with its last scroll state, which is false before any scroll, so the
        // favorite icon matches the new id.
        changeToolbar(mScrollView.getTag() == null ? false : (boolean)mScrollView.getTag());
    }

    /***
     * 操作按钮
     * @param flag              标记（21：点赞，22：收藏）
     */
    private void actionButton(int flag) {
        // Ignored until the user is logged in and the first refresh has finished.
        if(!HelperMethod.checkLogin(getActivity()) || !isLoad) return;
        // From now on, favorite changes reported by refreshStatus produce a toast.
        isInit = false;

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == 4001) {//操作成功
                    // Result 3003 tells the calling screen that like or favorite state changed.
                    getActivity().setResult(3003);
                    refreshView(STATUS, -1);//刷新状态
                }
            }
        };

        switch(flag) {
            case LIKE://点赞
                // Passes the current like id, which may be empty.
                HelperData.actionLike(getActivity(), "4", argsModel.getId(), (String) layoutLike.getTag(), handler);
                break;
            case FAVORITE://收藏
                HelperData.actionFavorite(getActivity(), "4", argsModel.getId(), (String) btnFavorite.getTag(), handler);
                break;
        }
    }

    /**
     * 刷新轮播内容
     * @param model             旅记数据
     */
    private void refreshSlide(TravelsModel model) {
        // At most 10 slides. Example: 14 images give 10 slides, and no images give a single slide
        // of the cover.
        int count = model.getImages().size() > 10 ? 10 : model.getImages().size();//轮播支持数量

        //设置轮播图片
        if(count > 0) {
            imageUrls = new String[count];

            for(int i = 0; i < count; i++) {
                imageUrls[i] = model.getImages().get(i).getUrl();
            }
        } else {
            imageUrls = new String[1];
            imageUrls[0] = model.getImage();
        }

        //设置轮播内容
        mSlideView.handlerClick = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Tapping a slide opens the full-screen image viewer at the tapped position,
                // msg.what, with every carousel URL.
                List<ImageModel> mList = new ArrayList<>();
                for(String url : imageUrls) {
                    ImageModel imageModel = new ImageModel();
                    imageModel.setUrl(url);
                    mList.add(imageModel);
                }

                Bundle bundle = new Bundle();
                bundle.putInt("index", msg.what);
                bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) mList);

                HelperActivity.startActivity(getActivity(), bundle, ImageActivity.class);
            }
        };

        // 4 is passed as the rotation interval.
        mSlideView.setInterval(4);//设置轮播间隔时长
        mSlideView.initImageUrl(imageUrls, false);
    }

    /**
     * 内容适应
     * @param index             更新索引
     */
    private void viewAdaptive(int index) {
        //单图适配
        if(index == -1 || argsModel.getImages().size() == 0 || index >= argsModel.getImages().size()) {

            // This fallback covers index -1 (the initial call), a model without images and an
            // index past the image list. Nothing changes when the model-wide size is unknown.
            int width = argsModel.getWidth();
            int height = argsModel.getHeight();

            if(width > 0 && height > 0)
                setImageSize(index, width, height);

            return;
        }

        //异步获取图片尺寸
        final String imageUrl = imageUrls != null && imageUrls.length != 0 ? imageUrls[index] : "";

        // imageUrls is null before refreshSlide runs, and then nothing happens.
        if(!TextUtils.isEmpty(imageUrl)) {
            ImageModel imageModel = argsModel.getImages().get(index);
            int width = imageModel.getWidth();
            int height = imageModel.getHeight();

            // Sizes already known from imgSize avoid downloading the bitmap.
            if(width > 0 && height > 0) {
                setImageSize(index, width, height);
                return;
            }

            // Otherwise Glide loads the image as a bitmap, and its pixel size is applied once it
            // is ready.
            Glide.with(getActivity())
                    .asBitmap()
                    .load(imageUrl)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            int width = resource.getWidth();
                            int height = resource.getHeight();

                            setImageSize(index, width, height);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        }
    }

    /**
     * 设置图片尺寸
     */
    private void setImageSize(int index, int realWidth, int realHeight) {
        // The header keeps the image's aspect ratio across the screen width but never drops below
        // 200dp. Example: width 1080 and an 800x600 image give 810; a 1200x400 image gives 360,
        // which is raised to the 200dp minimum.
        int windowWidth = SizeUtil.getWindowScreen(getActivity())[0];
        int defaultHeight = SizeUtil.dip2px(getActivity(), 200);
        // Integer division; callers pass a positive width.
        int displayHeight = windowWidth * realHeight / realWidth;

        RelativeLayout relativeLayout = (RelativeLayout) mSlideView.getParent();
        ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();

        if(displayHeight < defaultHeight) layoutParams.height = defaultHeight;
        else layoutParams.height = displayHeight;

        relativeLayout.setLayoutParams(layoutParams);

        // For a real slide, FIT_XY is used when the height follows the ratio, and CENTER_CROP when
        // the minimum forced it taller.
        if(index >= 0) {
            ImageView imgView = mSlideView.getLstViewImg().get(index);
            imgView.setScaleType(layoutParams.height == displayHeight ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.CENTER_CROP);
        }
    }

    /***
     * 展开评论对话框
     * @param isVisible         是否显示
     */
    private void showComment(boolean isVisible) {
        // The input panel is the edit field's grandparent.
        LinearLayout layout = (LinearLayout) txtCommentEdit.getParent().getParent();
        layout.setVisibility(isVisible ? View.VISIBLE : View.GONE);

        // Showing the panel makes the field focusable, focuses it and opens the keyboard; hiding
        // only closes the keyboard.
        if(isVisible) {
            txtCommentEdit.setFocusable(true);//设置成可编辑
            txtCommentEdit.setFocusableInTouchMode(true);
            txtCommentEdit.requestFocus();//获取焦点
            immUtil.showSoftInput(txtCommentEdit);
        } else immUtil.hideSoftInput(txtCommentEdit);
    }

    /**
     * 改变Toolbar状态颜色
     * @param isScroll          是否滚动
     */
    private void changeToolbar(boolean isScroll) {
        // Stores the state so refreshStatus can redraw the toolbar without a scroll event.
        mScrollView.setTag(isScroll);//配置标志位

        LinearLayout layout = (LinearLayout) btnBack.getParent();
        // The background uses the white color resource when scrolled and is transparent otherwise.
        layout.setBackgroundColor(getResources().getColor(isScroll ? com.tools.R.color.white : android.R.color.transparent));

        HelperMethod.setBackgroundDrawable(getActivity(), btnBack.getChildAt(0), isScroll ? R.drawable.action_back1 : R.drawable.action_back2);//初始化返回按钮
        HelperMethod.setBackgroundDrawable(getActivity(), btnAction.getChildAt(0), isScroll ? R.drawable.action_share2 : R.drawable.action_share);//初始化分享按钮

        // Picks one of four favorite icons by scroll state and by whether the favorite id is
        // non-empty. The tag must be non-null, which initData ensures before the first call.
        if(isScroll) HelperMethod.setBackgroundDrawable(getActivity(), btnFavorite.getChildAt(0), !TextUtils.isEmpty(btnFavorite.getTag().toString()) ? R.drawable.img_favorite22 : R.drawable.img_favorite12);
        else HelperMethod.setBackgroundDrawable(getActivity(), btnFavorite.getChildAt(0), !TextUtils.isEmpty(btnFavorite.getTag().toString()) ? R.drawable.img_favorite2 : R.drawable.img_favorite1);

        // Title and divider show only in the scrolled state.
        txtTitle.setVisibility(isScroll ? View.VISIBLE : View.INVISIBLE);

        View view = findViewById(R.id.line);
        view.setVisibility(isScroll ? View.VISIBLE : View.GONE);
    }

    /**
     * 创建测试数据
     */
    private void createJsonTestInfo(int flag) {
        // Builds a response in the same shape as the detail endpoint and feeds it to
        // refreshInfoData or refreshStatusData by flag. Other flags build it and do nothing.
        try {
            Random random = new Random();
            Calendar calendar = Calendar.getInstance();

            String[] labels = {"亲子类", "团建类", "游学类", "训练类"};

            JSONObject object = new JSONObject();
            object.put("id", argsModel.getId());
            object.put("cover", "car.jpg");
            object.put("title", "旅游攻略");
            object.put("content", "详情介绍");

            String releaseTime = TimeUtil.Time2String(calendar.getTime(), "yyyy-MM-dd HH:mm:ss");
            object.put("releaseTime", releaseTime);

            object.put("userId", argsModel.getId());
            object.put("manPicture", "personal.jpg");
            object.put("userName", "王大锤");

            // Random counters below 99999.
            object.put("pageView", random.nextInt(99999));

            object.put("likeNum", random.nextInt(99999));
            object.put("replyNum", random.nextInt(99999));

            object.put("detailsUrl", "");//H5访问地址

            object.put("shareUrl", "分享连接 http://www.hao123.com/");

            //设置非空代表已点赞或已收藏
            object.put("likeId", random.nextBoolean() ? "1" : "");
            // Random empty or non-empty ids exercise both icon and toast branches.
            object.put("collectionId", random.nextBoolean() ? "1" : "");

            /**
             * 封装图片集合
             */
            JSONArray array = new JSONArray();

            for(int i = 0; i < 20; i++) {
                JSONObject mObject = new JSONObject();
                mObject.put("id", i);
                mObject.put("pictrue", "camp.jpg");
                array.put(mObject);
            }

            object.put("imageList", array);
            // An empty imgSize makes refreshInfoData skip size parsing.
            object.put("imgSize", "");

            /**
             * 封装标签集合
             */
            array = new JSONArray();

            // The bound is drawn again on each pass, so the label count varies and can be zero.
            // Labels are taken from the front of the array.
            for(int i = 0; i < random.nextInt(labels.length); i++) {
                JSONObject mObject = new JSONObject();
                mObject.put("id", i);
                mObject.put("name", labels[i]);
                array.put(mObject);
            }

            object.put("labelList", array);

            /**
             * 封装最终数据
             */
            JSONObject json = new JSONObject();
            json.put("success", "T");
            json.put("message", "");
            json.put("data", object);

            switch(flag) {
                case INFO:
                    refreshInfoData(json.toString());
                    break;
                case STATUS:
                    refreshStatusData(json.toString());
                    break;
            }
        } catch(Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> createJsonTestInfo()方法");
            e.printStackTrace();
        }
    }

    /**
     * 创建测试数据列表
     */
    private void createJsonTestList() {
        // Builds one page of comments from the logged-in user's profile and feeds it to
        // refreshListData, which clears the list first when start is 1.
        try {
            Random random = new Random();
            UserModel userInfo = HelperShared.getUserInfo();

            Calendar calendar = Calendar.getInstance();

            JSONArray jsonArray = new JSONArray();

            // Produces limit comments, each dated one day earlier than the one before.
            for(int i = 0; i < limit; i++) {
                /**
                 * 生成数据
                 */
                calendar.add(Calendar.DAY_OF_MONTH, -1);

                JSONObject object = new JSONObject();
                object.put("id", i);
                object.put("commentId", userInfo.getId());
                object.put("commentName", userInfo.getName());
                object.put("headPic", HelperMethod.replaceResourcePath(userInfo.getImage()));
                object.put("content", "勇进取，行无阻，配备前碟刹后大鼓刹制动；直筒液压和液压可调后减震；铝轮轮毂和真空胎轮胎，结构稳定，骑行更安全。");
                object.put("time", TimeUtil.Time2String(calendar.getTime(), "yyyy-MM-dd HH:mm:ss"));

                jsonArray.put(object);
            }

            JSONObject json = new JSONObject();
            json.put("success", "T");
            json.put("message", "");
            json.put("data", jsonArray);
            // Random total, which refreshComment shows in place of the loaded count.
            json.put("total", random.nextInt(9999));

            refreshListData(json.toString());
        } catch(Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> createJsonTestList()方法");
            e.printStackTrace();
        }
    }

    private Activity getActivity() {
        // Returns the outer activity, so anonymous handlers and listeners in this class can call
        // getActivity() where this would refer to the inner object.
        return this;
    }
}
