/*
 * Shows one travel note in detail, with a cover video or image slideshow, author, time, place,
 * labels and body text, followed by a paged comment list and a comment box. refreshView starts up
 * to three independent POST requests: the note details (INFO), the signed-in user's like and
 * favorite state (STATUS), and one comment page (LIST). Each request marks its slot in mapRefresh
 * as done whether it succeeds, fails or is cancelled. A handler loop in controlRefreshView polls
 * those slots until all are done, then stops the spinner and redraws the list. resetView pushes a
 * TravelsModel into the views, and its index decides how much is redrawn. A static listener lets
 * other code resize the header for a given image index; onDestroy clears it.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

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

public class TravelsDetailActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * INFO, STATUS and LIST serve both as keys in mapRefresh and as the flag argument to
     * refreshView; LIKE and FAVORITE only select the action in actionButton.
     */
    private final static int INFO = 1;
    private final static int STATUS = 2;
    private final static int LIST = 3;
    private final static int LIKE = 21;
    private final static int FAVORITE = 22;
    /**
     * Static, so refreshListener can reach it without an instance; it holds the listener of the
     * most recently created activity, and onDestroy sets it back to null.
     */
    private static OnRefreshListener mListener;
    private Bundle args;
    private TravelsModel argsModel;
    private Handler handler = new Handler();
    /**
     * Read from the "flag" extra; when true, the like, favorite and comment controls are hidden
     * and the STATUS request is never made.
     */
    private boolean isMine = false;
    /**
     * Set once the first complete load finishes; actionButton ignores like and favorite taps until
     * then.
     */
    private boolean isLoad = false;
    /**
     * Stays true until the user first taps like or favorite, so the initial status load never
     * shows the favorite toast.
     */
    private boolean isInit = true;

    /**
     * 45dp converted to pixels in initData; the scroll listener compares the still-visible header
     * height against it.
     */
    private int toolbarHeight;
    private SwipeRefreshLayout refreshableView;
    private RecyclerView mRecyclerView;
    private ObservableScrollView mScrollView;
    private RelativeLayout btnBack;
    private RelativeLayout btnAction;
    private TextView txtTitle;
    private SlidePageShowView mSlideView;
    private JzvdStd mVideoView;
    private RelativeLayout layoutVideo;
    private TextView btnPlay;
    private TextView txtName;
    private ImageView img;
    private TextView txtPerson;
    private TextView txtTime;
    private LinearLayout layout;
    private TextView txtPlace;
    private TextView txtContent;
    private TextView txtCommentNum;
    private TextView btnComment;
    private LinearLayout layoutLike;
    private RelativeLayout btnFavorite;
    private EditText txtCommentEdit;
    private TextView btnSubmit;
    private View btnBlank;
    private CommentViewAdapter adapter;
    private List<CommentModel> lstData;
    /**
     * Done-flags for the INFO, STATUS and LIST loads; controlRefreshView resets all three to false
     * and waits for all to turn true.
     */
    private Map<Integer, Boolean> mapRefresh;
    private InputMethodManagerUtil immUtil;

    private IWXAPI msgApi;

    /**
     * Guards the one-second delayed load-more so repeated scroll events at the bottom queue only
     * one request at a time.
     */
    private boolean isLoading = false;
    /**
     * Current comment page, 1-based once loaded; load-more increments it, and a failed load-more
     * decrements it again.
     */
    private int start = 0;
    private int limit = 10;
    /**
     * URLs shown in the slideshow: at most 10 note images, or only the cover when the note has
     * none; the slide click handler and viewAdaptive also read it.
     */
    private String[] imageUrls;

    /**
     * Forwards params to the current listener; the listener installed in initView casts params to
     * int, so callers must pass an Integer image index.
     */
    public static void refreshListener(Context context, Object params) {
        if (mListener != null) mListener.onRefresh(context, params);
    }

    /**
     * Replaces the shared static listener; passing null detaches this activity.
     */
    private void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Expects a parcelable "model" extra; it is rendered immediately, before any network data
        // arrives.
        super.onCreate(savedInstanceState);
        HelperMethod.setFullScreen(this);
        setContentView(R.layout.activity_travels_detail);

        args = getIntent().getExtras();
        argsModel = args.getParcelable("model");

        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //结果码为3004时，更新状态
        if (resultCode == 3004) {
            refreshView(STATUS, -1);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling; the same helper is reached from the back button
        // through onBackPressed.
        HelperMethod.onBackPressed(getActivity());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any playing video when the activity leaves the foreground.
        Jzvd.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the slideshow, drops drawables set on the toolbar and buttons, then detaches the
        // static listener so it no longer calls into this destroyed instance.
        if (mSlideView != null) mSlideView.destroy();
        gcBackground();
        setOnRefreshListener(null);
    }

    /**
     * 初始化试图
     */
    private void initView() {
        refreshableView = (SwipeRefreshLayout) findViewById(R.id.refreshable_view);
        mRecyclerView = (RecyclerView) findViewById(R.id.content_view);
        mScrollView = (ObservableScrollView) findViewById(com.tools.R.id.scrollView);

        btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        btnAction = (RelativeLayout) findViewById(R.id.btn_action);
        txtTitle = (TextView) findViewById(R.id.txt_title);

        mSlideView = (SlidePageShowView) findViewById(R.id.slideshowView);
        mVideoView = (JzvdStd) findViewById(R.id.surface_view);
        layoutVideo = (RelativeLayout) findViewById(R.id.layout_video);
        btnPlay = (TextView) findViewById(R.id.btn_play);
        txtName = (TextView) findViewById(R.id.txt_name);
        img = (ImageView) findViewById(R.id.img);
        txtPerson = (TextView) findViewById(R.id.txt_person);
        txtTime = (TextView) findViewById(R.id.txt_time);
        layout = (LinearLayout) findViewById(R.id.layout);
        txtPlace = (TextView) findViewById(R.id.txt_place);
        txtContent = (TextView) findViewById(R.id.txt_content);

        txtCommentNum = (TextView) findViewById(R.id.txt_comment_num);
        btnComment = (TextView) findViewById(R.id.btn_comment);
        layoutLike = (LinearLayout) findViewById(R.id.layout_like);
        btnFavorite = (RelativeLayout) findViewById(R.id.btn_favorite);
        txtCommentEdit = (EditText) findViewById(R.id.txt_comment_edit);
        btnSubmit = (TextView) findViewById(R.id.btn_submit);
        btnBlank = findViewById(R.id.btn_blank);
        // Sets the like and place icons; it needs layoutLike, which is looked up just above.
        initBackground();

        lstData = new ArrayList<>();
        mapRefresh = new HashMap<>();
        adapter = new CommentViewAdapter(getActivity(), lstData);
        refreshableView.setColorSchemeResources(R.color.color_50b100);
        // The spinner settles 250 px below the top instead of its default position.
        refreshableView.setProgressViewEndTarget(false, 250);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);

        immUtil = new InputMethodManagerUtil(getActivity());
        msgApi = Util.createWXAPI(getActivity());

        // Draws the model from the intent before the listeners are attached and before any request
        // is sent.
        initData();

        btnBack.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
        btnComment.setOnClickListener(this);
        layoutLike.setOnClickListener(this);
        btnFavorite.setOnClickListener(this);
        btnAction.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnBlank.setOnClickListener(this);

        //首次加载
        refreshableView.post(new Runnable() {
            @Override
            public void run() {
                refreshView(0, 0);
            }
        });
        refreshableView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //下拉刷新
                refreshView(0, 1);
            }
        });

        mScrollView.setOnScrollChangedListener(new ObservableScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ObservableScrollView who, int x, int y, int oldx, int oldy) {
                RelativeLayout parent = (RelativeLayout) mSlideView.getParent();
                // Remaining header height is its layout height minus the scroll offset. For
                // example, a 600 px header scrolled 470 px leaves 130 px; if toolbarHeight is 135
                // px, the toolbar switches to its solid style.
                changeToolbar(parent.getLayoutParams().height - y <= toolbarHeight);

                //判断是否滚动到底部
                if (y == (who.getChildAt(0).getMeasuredHeight() - who.getMeasuredHeight())) {
                    // start*limit greater than the loaded count means the last page came back
                    // short. For example, page 2 with limit 10 and 15 items gives 20 > 15, so the
                    // footer hides; exactly 20 items gives 20 > 20, which is false, so another
                    // page is tried.
                    if (refreshableView.isRefreshing()
                            || (start * limit) > lstData.size()) {
                        //判断SwipeRefreshLayout是否处于下拉刷新状态或加载完毕
                        adapter.setFooterVisibility(false);
                        adapter.notifyItemRemoved(adapter.getItemCount());
                    } else {
                        //获取最后一个可见的ItemPosition
                        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                        int totalItemCount = adapter.getItemCount();
                        // The footer occupies the last adapter position, so the last visible item
                        // plus one equals the count only when the footer is reached.
                        if (lastVisibleItem + 1 == totalItemCount) {    //脚布局拥有一个view的位置
                            adapter.setFooterVisibility(true);

                            if (!isLoading) {
                                isLoading = true;
                                // The handler is bound to the main thread and fires after one
                                // second. isLoading is cleared as soon as the request is issued,
                                // not when its response arrives.
                                new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        //加载更多(上拉刷新)
                                        refreshView(LIST, 2);
                                        isLoading = false;
                                    }
                                }.sendEmptyMessageDelayed(0, 1000);
                            }
                        }
                    }
                } else adapter.setFooterVisibility(false);
            }
        });

        // Installs the listener behind refreshListener; only the two-argument callback does
        // anything, and it resizes the header for the given image index.
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(Context context, Object id) {
                //刷新 id 位置图片的尺寸
                viewAdaptive((int) id);
            }

            @Override
            public void onRefresh(Context context) {
            }
        });
    }

    private void initBackground() {
        // The like icon is the first child of layoutLike; the second child is the count text that
        // resetView fills.
        HelperMethod.setBackgroundDrawable(getActivity(), layoutLike.getChildAt(0), R.drawable.img_like);
        HelperMethod.setBackgroundDrawable(getActivity(), findViewById(R.id.img_place), R.drawable.img_address3);
    }

    private void gcBackground() {
        // Clears every background set by initBackground and changeToolbar, then lets the helper
        // release cached bitmap drawables for this activity.
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(layoutLike.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(btnFavorite.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(btnAction.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(findViewById(R.id.img_place));
        HelperMethod.clearBitmapDrawable(getActivity());
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Must be read before resetView, which uses isMine for visibility and gravity.
        isMine = args.getBoolean("flag", false);

        txtTitle.setText("游记详情");
        txtTitle.setTextColor(getResources().getColor(R.color.font_content));
        // The comment box starts hidden; it opens only from the comment button after a login
        // check.
        showComment(false);
        // Gives both buttons empty-string tags before anything else; changeToolbar calls toString
        // on the favorite tag, and isInit keeps this call from showing a toast.
        refreshStatus("", "");
        // Index 1000 renders the intent model without replacing argsModel and without avatar,
        // video or slideshow work.
        resetView(1000, argsModel);

        // Sets the comment header from the still-empty list; the section stays hidden until
        // comments arrive.
        refreshComment();

        toolbarHeight = SizeUtil.dip2px(getActivity(), 45);
    }

    @Override
    public void onClick(View v) {
        // Every click from the views registered in initView ends up here, chosen by view id.
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            case R.id.btn_action:
                // Share uses the share URL from the model; the share button is only visible when
                // that URL is non-empty.
                HelperMethod.share(getActivity(), msgApi, argsModel.getShare(), argsModel.getId(), false);
                break;
            case R.id.btn_play:
                // Tapping play clears the shared wifi-only flag, then swaps the cover for the
                // player and starts playback.
                HelperData.isPlayWifi = false;
                showVideo(true);
                playVideo();
                break;
            case R.id.btn_comment:
                //判断是否登录
                if (!HelperMethod.checkLogin(getActivity())) return;
            case R.id.btn_blank:
                showComment(v.getId() == R.id.btn_comment);
                break;

            case R.id.layout_like:
                // Own notes ignore like taps; favorite has no such check here, but resetView hides
                // that button for own notes.
                if (!isMine) actionButton(LIKE);
                break;
            case R.id.btn_favorite:
                actionButton(FAVORITE);
                break;

            case R.id.btn_submit:
                // Emptiness is tested on the trimmed text, but the untrimmed text is what gets
                // sent.
                if (TextUtils.isEmpty(txtCommentEdit.getText().toString().trim())) {
                    ToastUtil.showShort(getActivity(), "请写点什么吧");
                } else {
                    new UIAlertView.Builder(getActivity())
                            .setTitle("提示")
                            .setMessage("确认发送评论？")
                            .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Message 4001 counts as success. The box closes whatever the
                                    // result, and refreshView(LIST, 1) reloads STATUS and comments
                                    // from page 1 while INFO stays as it is.
                                    HelperData.actionComment(getActivity(), "3", argsModel.getId(), txtCommentEdit.getText().toString(), new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            showComment(false);
                                            if (msg.what == 4001) {
                                                ToastUtil.showShort(getActivity(), "评论成功");
                                                txtCommentEdit.setText("");
                                                refreshView(LIST, 1);
                                            }
                                        }
                                    });
                                }
                            })
                            .setNegativeButton("取消", null)
                            .create().show();
                }
                break;
        }
    }

    //用于隐藏软键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch-down, if the helper decides the touch falls outside the focused input, the
        // keyboard is hidden and focus cleared; the event is always dispatched normally afterward.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (immUtil.isShouldHideKeyboard(view, ev)) {
                immUtil.hideKeyboard(view.getWindowToken());
                view.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 刷新试图/数据
     *
     * @param flag 标识位
     * @param type 刷新类型
     */
    private void refreshView(final int flag, int type) {
        //可用时显示刷新动画
        refreshableView.setRefreshing(refreshableView.isEnabled());
        // Must run before the marking below, since it resets all three flags to false and starts
        // the poll that waits on them.
        controlRefreshView();

        // The keys 1 to 3 are always present here, so only flag 0 skips this block and loads
        // everything. Flag STATUS marks INFO and LIST done, so only status loads. Flag LIST marks
        // only INFO, so both STATUS and LIST reload.
        if (mapRefresh.containsKey(flag)) {
            if (flag == LIST) {
                //加载更多，INFO模块不刷新
                mapRefresh.put(INFO, true);
            } else {
                //只刷新flag模块
                Object[] key = mapRefresh.keySet().toArray();
                for (int i = 0, len = key.length; i < len; i++) {
                    if (flag != (int) key[i]) {
                        mapRefresh.put((int) key[i], true);
                    }
                }
            }
        }
        //本人没有STATUS模块
        if (isMine) mapRefresh.put(STATUS, true);
        if (!mapRefresh.get(INFO)) refreshInfoView();
        if (!mapRefresh.get(STATUS)) refreshStatusView();
        if (!mapRefresh.get(LIST)) refreshListView(type);
    }


    /**
     * 重新加载数据
     */
    private void refreshInfoView() {
        // Sends only the note id; any reply, error or cancel ends with INFO marked done so the
        // poll can finish.
        Map<String, String> params = new HashMap<String, String>() {
            {
                put("id", argsModel.getId());
            }
        };
        VolleyRequest.StringRequestPost("http://api.example/sindar/smartourist/app/interfaces/travel/getNotesDetails", new VolleyListener<String>() {

            @Override
            public void onSuccess(String s) {
                refreshInfoData(s);
            }

            @Override
            public void onError(VolleyError volleyError) {
                //异常
                mapRefresh.put(INFO, true);
                ToastUtil.showShort(getActivity(), com.tools.R.string.net_exception);
                Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshInfoView()方法");
                volleyError.printStackTrace();
            }

            @Override
            public void onCancel() {
                //请求取消
                mapRefresh.put(INFO, true);
            }
        }, params);
    }

    /**
     * 解析接口数据
     */
    private void refreshInfoData(String result) {
        // Marking INFO done in finally means a parse error still lets the spinner stop.
        try {
            JSONObject json = new JSONObject(result);
            // The reply must carry success "T", compared case-insensitively; any other value shows
            // the server message and leaves the screen.
            if (json.getString("success").equalsIgnoreCase("T")) {
                JSONObject data = json.getJSONObject("data");
                TravelsModel model = new TravelsModel();
                model.setId(data.getString("id"));
                model.setImage(HelperMethod.dealImagePath(data.getString("cover")));
                model.setTitle(data.getString("title"));
                model.setContent(data.getString("content"));
                // Builds a fresh model from the reply rather than updating argsModel, then hands
                // it to resetView(1001), which replaces argsModel.
                model.setVideo(HelperMethod.dealVideoPath(data.getString("video")));
                model.setFlag(1);
                model.setTime(HelperMethod.removeNull(data, "releaseTime"));
                model.setAddress(data.getString("address"));
                model.setShare(data.getString("shareUrl"));
                model.setPersonId(data.getString("userId"));
                model.setPersonImage(HelperMethod.dealImagePath(data.getString("manPicture")));
                model.setPersonName(data.getString("nickname"));
                model.setNumBrowse(HelperMethod.dealInt(data, "pageView"));
                model.setNumLike(HelperMethod.dealInt(data, "likeNum"));
                model.setNumComment(HelperMethod.dealInt(data, "replyNum"));
                if (!data.isNull("imageList")) {
                    JSONArray array = data.getJSONArray("imageList");
                    List<ImageModel> images = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        ImageModel image = new ImageModel();
                        image.setId(o.getString("id"));
                        image.setUrl(HelperMethod.dealImagePath(o.getString("pictrue")));
                        images.add(image);
                    }
                    model.setImages(images);
                }
                if (!data.isNull("labelList")) {
                    JSONArray array = data.getJSONArray("labelList");
                    List<TypeModel> types = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        TypeModel type = new TypeModel(o.getString("id"), "", o.getString("name"));
                        types.add(type);
                    }
                    model.setTypes(types);
                }
                //从imgSize获取 宽度、高度
                if (data.has("imgSize") && !data.isNull("imgSize") && !TextUtils.isEmpty(data.getString("imgSize"))) {
                    List<ImageModel> imageSizes = new ArrayList<>();
                    try {
                        JSONArray array = new JSONArray(data.getString("imgSize"));
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o = array.getJSONObject(i);
                            ImageModel imageSize = new ImageModel();
                            imageSize.setWidth(HelperMethod.dealInt(o, "width"));
                            imageSize.setHeight(HelperMethod.dealInt(o, "height"));
                            imageSizes.add(imageSize);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The first size entry also sizes the header when no image index applies, for
                    // example when a video or only the cover is shown.
                    if (imageSizes.size() > 0) {
                        ImageModel imageSize = imageSizes.get(0);
                        model.setWidth(imageSize.getWidth());
                        model.setHeight(imageSize.getHeight());
                    }
                    // Size entries pair with images by position; extra entries on either side are
                    // ignored. For example, 3 sizes and 5 images set sizes on images 0 to 2 only.
                    for (int i = 0; i < imageSizes.size() && i < model.getImages().size(); i++) {
                        ImageModel imageSizeItem = imageSizes.get(i);
                        ImageModel imageItem = model.getImages().get(i);
                        imageItem.setWidth(imageSizeItem.getWidth());
                        imageItem.setHeight(imageSizeItem.getHeight());
                    }
                }
                resetView(1001, model);
            } else {
                ToastUtil.showShort(getActivity(), json.getString("message"));
                getActivity().onBackPressed();
            }
        } catch (Exception e) {
            //数据异常
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshInfoData()方法");
            e.printStackTrace();
        } finally {
            mapRefresh.put(INFO, true);
        }
    }

    /**
     * 重新加载数据
     */
    private void refreshStatusView() {
        // Logged-out users have no per-user state, so STATUS is marked done without a request.
        if (!HelperShared.isLogin()) {
            mapRefresh.put(STATUS, true);
            return;
        }
        // Sends the note id and the signed-in user's id to the same detail endpoint that
        // refreshInfoView uses.
        Map<String, String> params = new HashMap<String, String>() {
            {
                put("id", argsModel.getId());
                put("userId", HelperShared.getUserInfo().getId());
            }
        };
        VolleyRequest.StringRequestPost("http://api.example/sindar/smartourist/app/interfaces/travel/getNotesDetails", new VolleyListener<String>() {

            @Override
            public void onSuccess(String s) {
                refreshStatusData(s);
            }

            @Override
            public void onError(VolleyError volleyError) {
                //异常
                mapRefresh.put(STATUS, true);
                Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshStatusView()方法");
                volleyError.printStackTrace();
            }

            @Override
            public void onCancel() {
                //请求取消
                mapRefresh.put(STATUS, true);
            }
        }, params);
    }

    /**
     * 解析接口数据
     */
    private void refreshStatusData(String result) {
        // A reply without success "T" is ignored silently here, unlike refreshInfoData, which
        // leaves the screen.
        try {
            JSONObject json = new JSONObject(result);
            if (json.getString("success").equalsIgnoreCase("T")) {
                JSONObject data = json.getJSONObject("data");
                // Updates the counts on argsModel itself, not on a copy, then redraws with index
                // 1002, which touches only the like count and visibility.
                TravelsModel model = argsModel;
                model.setNumBrowse(HelperMethod.dealInt(data, "pageView"));
                model.setNumLike(HelperMethod.dealInt(data, "likeNum"));
                model.setNumComment(HelperMethod.dealInt(data, "replyNum"));
                resetView(1002, model);
                // An empty likeId or collectionId means the note is not liked or not favorited;
                // refreshStatus stores them as tags for the next toggle.
                refreshStatus(data.getString("likeId"), data.getString("collectionId"));
            }
        } catch (Exception e) {
            //数据异常
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshStatusData()方法");
            e.printStackTrace();
        } finally {
            mapRefresh.put(STATUS, true);
        }
    }

    /**
     * 重新加载数据
     */
    private void refreshListView(final int type) {
        // Load-more (type 2) advances one page, and any other type restarts at page 1; on error or
        // cancel a load-more steps back. For example, start 1 becomes 2 and returns to 1 if the
        // request fails.
        if (type == 2) {
            start++;
        } else {
            start = 1;
        }
        Map<String, String> params = new HashMap<String, String>() {
            {
                put("mainId", argsModel.getId());
                put("page", String.valueOf(start));
                put("limit", String.valueOf(limit));
            }
        };
        VolleyRequest.StringRequestPost("http://api.example/sindar/smartourist/app/interfaces/common/getCommentList", new VolleyListener<String>() {

            @Override
            public void onSuccess(String s) {
                refreshListData(s);
            }

            @Override
            public void onError(VolleyError volleyError) {
                //异常
                if (type == 2) start--;
                mapRefresh.put(LIST, true);
                Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshListView()方法");
                volleyError.printStackTrace();
            }

            @Override
            public void onCancel() {
                //请求取消
                if (type == 2) start--;
                mapRefresh.put(LIST, true);
            }
        }, params);
    }

    /**
     * 解析接口数据
     */
    private void refreshListData(String result) {
        try {
            // Page 1 empties the list before parsing, so a failed page-1 reload leaves the list
            // empty.
            if (start == 1) lstData.clear();
            JSONObject json = new JSONObject(result);
            if (json.getString("success").equalsIgnoreCase("T")) {
                // The server total is kept in the count view's tag so refreshComment can show it
                // in place of the loaded count.
                txtCommentNum.setTag(HelperMethod.dealInt(json, "total"));
                JSONArray array = json.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    CommentModel model = new CommentModel();
                    model.setId(o.getString("id"));
                    model.setPersonId(o.getString("commentId"));
                    model.setPersonName(o.getString("commentName"));
                    model.setPersonImage(HelperMethod.dealImagePath(o.getString("headPic")));
                    model.setContent(o.getString("content"));
                    model.setTime(HelperMethod.getDate(HelperMethod.removeNull(o, "time"), "yy-MM-dd HH:mm"));
                    model.setType(1);
                    model.setSplit(false);
                    lstData.add(model);
                }
            } else {
                //数据错误
                if (start > 1) {
                    start--;
                    ToastUtil.showShort(getActivity(), json.getString("message"));
                }
            }
        } catch (Exception e) {
            //数据异常
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshListData()方法");
            e.printStackTrace();
        } finally {
            mapRefresh.put(LIST, true);
        }
    }

    /**
     * 控制SwipeRefreshLayout关闭刷新状态
     */
    private void controlRefreshView() {
        // Clears all flags before polling; the caller then marks the modules it does not want
        // reloaded.
        mapRefresh.clear();
        mapRefresh.put(INFO, false);
        mapRefresh.put(STATUS, false);
        mapRefresh.put(LIST, false);
        // Polls on the main thread every 100 ms; the poll only stops once every flag is true,
        // which each request path guarantees through its error, cancel or finally handling.
        handler.post(new Runnable() {
            @Override
            public void run() {
                //判断是否刷新所有获取的数据
                boolean allTrue = true;
                for (Object key : mapRefresh.keySet().toArray()) {
                    if (!mapRefresh.get((int) key)) {
                        allTrue = false;
                        break;
                    }
                }
                if (allTrue) {
                    //只有SwipeRefreshLayout关闭刷新状态，才可重新开启刷新动画
                    refreshableView.setRefreshing(false);
                    refreshableView.setEnabled(false);
                    adapter.notifyDataSetChanged();
                    adapter.notifyItemRemoved(adapter.getItemCount());

                    refreshComment();
                    isLoad = true;
                } else {
                    //循环等待
                    handler.postDelayed(this, 100);
                }
            }
        });
    }

    /**
     * 刷新评论截面
     */
    private void refreshComment() {
        ((LinearLayout) mRecyclerView.getParent()).setVisibility(lstData.size() > 0 ? View.VISIBLE : View.GONE);
        // Uses the server total once one has been received, else the loaded count; for example, a
        // null tag with 7 comments loaded shows 7.
        txtCommentNum.setText("共 " + HelperMethod.getBigNum(txtCommentNum.getTag() == null ? lstData.size() : (int) txtCommentNum.getTag()) + " 条评论");
    }

    /**
     * 刷新标签栏
     */
    private void refreshList(TravelsModel model) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
        // The label row gets an 18dp bottom margin when the note has no title and 6dp otherwise.
        params.bottomMargin = SizeUtil.dip2px(getActivity(), TextUtils.isEmpty(model.getTitle()) ? 18 : 6);
        layout.setLayoutParams(params);

        int[] screenSize = SizeUtil.getWindowScreen(getActivity());
        // Labels are laid out within the screen width minus 30dp.
        int screenWidth = screenSize[0] - SizeUtil.dip2px(getActivity(), 30);

        HelperMethod.loadTravelLabelList(getActivity(), layout, model.getTypes(), screenWidth, -1, true);
    }

    /**
     * 加载数据
     */
    private void resetView(int index, TravelsModel model) {
        // Index 1000 renders the intent model and leaves argsModel as it is; 1001 is a full detail
        // reply; 1002 is a status update that skips the whole block below and only refreshes the
        // like count and visibility.
        if (index != 1000) argsModel = model;
        if (index != 1002) {
            switch (index) {
                case 1001:
                    // Falls back to the bundled avatar when the author image path is empty after
                    // the helper strips the resource prefix.
                    if (TextUtils.isEmpty(HelperMethod.replaceResourcePath(model.getPersonImage()))) {
                        HelperMethod.loadPersonalHeader(getActivity(), img, R.drawable.icon2);
                    } else {
                        HelperMethod.loadPersonalHeader(getActivity(), img, model.getPersonImage());
                    }
                    break;
            }
            // The video is only set up from a detail reply with a non-empty path. On wifi the
            // player shows and playback starts; otherwise the cover layout with its play button
            // shows, and playVideo does nothing.
            if (index == 1001 && !TextUtils.isEmpty(HelperMethod.replaceResourcePath(model.getVideo()))) {
                mVideoView.setUp(model.getVideo(), "", 0);
                showVideo(HelperMethod.isWifi(getActivity()));
                playVideo();
            } else {
                mVideoView.setVisibility(View.GONE);
                layoutVideo.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(model.getImage())) {
                // The cover image goes into both the player poster and the cover layout, and only
                // when one of them is visible.
                if (mVideoView.getVisibility() == View.VISIBLE || layoutVideo.getVisibility() == View.VISIBLE) {
                    HelperMethod.loadImage(getActivity(), mVideoView.posterImageView, model.getImage(), true);
                    HelperMethod.loadImage(getActivity(), (ImageView) layoutVideo.getChildAt(0), model.getImage(), true);
                }
            }
            txtName.setText(model.getTitle());
            txtPerson.setText(TextUtils.isEmpty(model.getPersonName()) ? getResources().getString(R.string.person_default_name) : model.getPersonName());
            txtTime.setText(HelperMethod.getDate(model.getTime(), "yy-MM-dd HH:mm"));
            txtPlace.setText(model.getAddress());
            txtContent.setText(Html.fromHtml(model.getContent()));
            // The slideshow is rebuilt only from a detail reply, and after the video visibility
            // has been decided, since refreshSlide hides itself whenever video is shown.
            if (index == 1001) refreshSlide(model);
            refreshList(model);

            // Index -1 sizes the header from the note's own width and height, when both are
            // positive.
            viewAdaptive(-1);
        }

        ((TextView) layoutLike.getChildAt(1)).setText(HelperMethod.getBigNum(model.getNumLike()));

        ((LinearLayout) img.getParent()).setVisibility(isMine ? View.GONE : View.VISIBLE);
        txtName.setVisibility(TextUtils.isEmpty(model.getTitle()) ? View.GONE : View.VISIBLE);
        txtTime.setVisibility(TextUtils.isEmpty(model.getTime()) ? View.GONE : View.VISIBLE);
        ((LinearLayout) txtPlace.getParent()).setVisibility(TextUtils.isEmpty(model.getAddress()) ? View.GONE : View.VISIBLE);
        txtContent.setVisibility(TextUtils.isEmpty(model.getContent()) ? View.GONE : View.VISIBLE);
        btnAction.setVisibility(TextUtils.isEmpty(model.getShare()) ? View.GONE : View.VISIBLE);
        // INVISIBLE rather than GONE keeps the comment button's space in the layout for own notes.
        btnComment.setVisibility(isMine ? View.INVISIBLE : View.VISIBLE);
        btnFavorite.setVisibility(isMine ? View.GONE : View.VISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnFavorite.getLayoutParams();
        // When a share URL exists, the favorite button moves 45dp left to make room for the share
        // button.
        params.rightMargin = TextUtils.isEmpty(model.getShare()) ? 0 : (int) SizeUtil.dip2px(getActivity(), 45);
        btnFavorite.setLayoutParams(params);
        ((LinearLayout) txtPlace.getParent()).setGravity((isMine ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL);
    }

    /**
     * Stores the like and favorite ids as button tags; actionButton passes them on, and
     * changeToolbar chooses the favorite icon by whether the tag is empty.
     */
    private void refreshStatus(String like, String favorite) {
        layoutLike.setTag(like);
        //当为收藏按钮的操作时才有“删除/添加收藏夹”吐丝
        if (!isInit && !favorite.equals(btnFavorite.getTag())) {
            ToastUtil.showLong(getActivity(), TextUtils.isEmpty(favorite) ? "已移出收藏" : "已加入收藏");
        }
        btnFavorite.setTag(favorite);

        // Re-applies the last toolbar style saved in the scroll view's tag, so the favorite icon
        // follows the new state; no saved style counts as transparent.
        changeToolbar(mScrollView.getTag() == null ? false : (boolean) mScrollView.getTag());
    }

    private void actionButton(final int position) {
        //判断是否登录
        if (!HelperMethod.checkLogin(getActivity())) return;
        // Ignores taps until the first complete load has filled both tags.
        if (!isLoad) return;
        // From now on, status changes may show the favorite toast.
        isInit = false;

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 4001 means success: the result code 3003 is set for the caller, and only the
                // status is reloaded.
                if (msg.what == 4001) {
                    getActivity().setResult(3003);
                    refreshView(STATUS, -1);
                }
            }
        };
        switch (position) {
            case LIKE:
                // Type "3" and the current like id, which is empty when not liked, go to the
                // helper along with the shared result handler.
                HelperData.actionLike(getActivity(), "3", argsModel.getId(), (String) layoutLike.getTag(), handler);
                break;
            case FAVORITE:
                HelperData.actionFavorite(getActivity(), "3", argsModel.getId(), (String) btnFavorite.getTag(), handler);
                break;
        }
    }

    /**
     * 刷新轮播图
     */
    private void refreshSlide(TravelsModel model) {
        // The slideshow shows only when neither the player nor the cover layout is visible.
        boolean isShowSlide = mVideoView.getVisibility() == View.VISIBLE || layoutVideo.getVisibility() == View.VISIBLE ? false : true;
        mSlideView.setVisibility(isShowSlide ? View.VISIBLE : View.GONE);
        if (isShowSlide) {
            // Caps the slideshow at 10 images; with none, the cover alone is shown.
            int length = model.getImages().size() > 10 ? 10 : model.getImages().size();
            if (length > 0) {
                imageUrls = new String[length];
                for (int i = 0; i < imageUrls.length; i++) {
                    imageUrls[i] = model.getImages().get(i).getUrl();
                }
            } else {
                imageUrls = new String[1];
                imageUrls[0] = model.getImage();
            }
            // Tapping a slide opens the image viewer with every slideshow URL; msg.what carries
            // the tapped index.
            mSlideView.handlerClick = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    ArrayList<ImageModel> list = new ArrayList<>();
                    for (String item : imageUrls) {
                        ImageModel unit = new ImageModel();
                        unit.setUrl(item);
                        list.add(unit);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("index", msg.what);
                    bundle.putParcelableArrayList("list", list);
                    HelperActivity.startActivity(getActivity(), bundle, ImageActivity.class);
                }
            };
            // Slides advance on an interval of 4, the unit being whatever SlidePageShowView uses.
            mSlideView.setInterval(4);
            mSlideView.initImageUrl(imageUrls, false);
        }
    }


    // <editor-fold defaultstate="expanded" desc="控件操作">

    /**
     * 适应屏幕
     *
     * @param index 图片位置
     */
    private void viewAdaptive(final int index) {
        // Index -1, a note without images, or an index beyond the list falls back to the note's
        // own size, and nothing changes unless both dimensions are positive.
        if (index == -1
                || argsModel.getImages().size() == 0
                || index >= argsModel.getImages().size()) {
            if (argsModel.getWidth() > 0 && argsModel.getHeight() > 0) {
                setImageSize(index, argsModel.getWidth(), argsModel.getHeight());
            }
        } else {
            // An index inside the image list uses the URL at the same position in imageUrls.
            String url = imageUrls != null && imageUrls.length != 0 ? imageUrls[index] : "";
            if (!TextUtils.isEmpty(url)) {
                ImageModel model = argsModel.getImages().get(index);
                // Uses the size from the detail reply when known; otherwise downloads the bitmap
                // and uses its pixel size once ready.
                if (model.getWidth() > 0 && model.getHeight() > 0) {
                    setImageSize(index, model.getWidth(), model.getHeight());
                } else {
                    Glide.with(getActivity())
                            .asBitmap()
                            .load(url)
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    setImageSize(index, resource.getWidth(), resource.getHeight());
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                            });
                }
            }
        }
    }

    /**
     * 设置图片尺寸
     */
    private void setImageSize(int index, int width, int height) {
        int[] screenSize = SizeUtil.getWindowScreen(getActivity());
        int screenWidth = screenSize[0];
        int defaultHeight = SizeUtil.dip2px(getActivity(), 200);
        // Scales the image to full screen width while keeping its ratio. For example, a 1600x900
        // image on a 1080 px screen gives 1080*900/1600 = 607 px.
        int height2 = screenWidth * height / width;
        RelativeLayout parent = (RelativeLayout) mSlideView.getParent();
        ViewGroup.LayoutParams params = parent.getLayoutParams();
        // Heights below 200dp are raised to 200dp. With 200dp at 600 px, a 2000x600 image (324 px)
        // becomes 600 px and is center-cropped, while the 607 px case keeps its height and uses
        // FIT_XY.
        if (height2 < defaultHeight) {
            params.height = defaultHeight;
        } else {
            params.height = height2;
        }
        parent.setLayoutParams(params);
        // A non-negative index applies the scale type to that slide; -1 applies it to the video
        // poster and the cover image.
        if (index >= 0) {
            ((ImageView) mSlideView.getLstViewImg().get(index)).setScaleType(params.height == height2 ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.CENTER_CROP);
        } else {
            mVideoView.posterImageView.setScaleType(params.height == height2 ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.CENTER_CROP);
            ((ImageView) layoutVideo.getChildAt(0)).setScaleType(params.height == height2 ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.CENTER_CROP);
        }
    }

    /**
     * 显示/隐藏评论窗口
     */
    private void showComment(boolean flag) {
        ((LinearLayout) txtCommentEdit.getParent().getParent()).setVisibility(flag ? View.VISIBLE : View.GONE);
        // Opening the box makes the input focusable, focuses it and raises the keyboard; closing
        // only hides the keyboard.
        if (flag) {
            txtCommentEdit.setFocusable(true);
            txtCommentEdit.setFocusableInTouchMode(true);
            txtCommentEdit.requestFocus();
            immUtil.showSoftInput(txtCommentEdit);
        } else {
            immUtil.hideSoftInput(txtCommentEdit);
        }
    }

    /**
     * 头布局渐变
     */
    private void changeToolbar(boolean flag) {
        // Saves the state so refreshStatus can re-apply the same style later. True means the
        // header has scrolled under the toolbar: white background, dark icons, visible title and
        // divider.
        mScrollView.setTag(flag);
        ((LinearLayout) btnBack.getParent()).setBackgroundColor(getResources().getColor(flag ? com.tools.R.color.white : android.R.color.transparent));

        HelperMethod.setBackgroundDrawable(getActivity(), btnBack.getChildAt(0), flag ? R.drawable.action_back1 : R.drawable.action_back2);
        HelperMethod.setBackgroundDrawable(getActivity(), btnAction.getChildAt(0), flag ? R.drawable.action_share2 : R.drawable.action_share);
        // The favorite icon comes from four drawables: toolbar style crossed with whether the
        // favorite tag is empty. The tag must not be null, which initData ensures through
        // refreshStatus.
        if (flag) {
            HelperMethod.setBackgroundDrawable(getActivity(), btnFavorite.getChildAt(0), TextUtils.isEmpty(btnFavorite.getTag().toString()) ? R.drawable.img_favorite12 : R.drawable.img_favorite22);
        } else {
            HelperMethod.setBackgroundDrawable(getActivity(), btnFavorite.getChildAt(0), TextUtils.isEmpty(btnFavorite.getTag().toString()) ? R.drawable.img_favorite1 : R.drawable.img_favorite2);
        }

        txtTitle.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.line).setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    /**
     * 显示视频/封面
     */
    private void showVideo(boolean isShow) {
        // The player and the cover layout are mutually exclusive: one is always VISIBLE and the
        // other GONE.
        mVideoView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        layoutVideo.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    private void playVideo() {
        // Only starts playback when the player is visible; marking the wifi tip as already shown
        // keeps the player from prompting before it starts.
        if (mVideoView.getVisibility() == View.VISIBLE) {
            JzvdStd.WIFI_TIP_DIALOG_SHOWED = true;
            mVideoView.startButton.performClick();
        }
    }
    // </editor-fold>


    private void createJsonTestInfo(int index) {
        // Builds a randomized reply with the keys refreshInfoData reads and feeds it to
        // refreshInfoData or refreshStatusData, chosen by index.
        try {
            Random random = new Random();
            Calendar calendar = Calendar.getInstance();
            String[] keys = new String[]{"亲子类", "团建类", "游学类", "训练类"};

            JSONObject data = new JSONObject();
            data.put("id", argsModel.getId());
            data.put("cover", "car.jpg");
            data.put("title", "旅途游记");
            data.put("content", "详情介绍");
            data.put("video", random.nextBoolean() ? "mp4_01.mp4" : "");
            data.put("releaseTime", TimeUtil.Time2String(calendar.getTime(), "yyyy-MM-dd HH:mm:ss"));
            data.put("address", "发布位置");
            data.put("userId", argsModel.getId());
            data.put("manPicture", "personal.jpg");
            data.put("nickname", "王大锤");
            data.put("pageView", random.nextInt(99999));
            data.put("likeNum", random.nextInt(99999));
            data.put("replyNum", random.nextInt(99999));
            data.put("detailsUrl", "");
            data.put("shareUrl", "分享连接 http://www.hao123.com/");
            data.put("likeId", random.nextBoolean() ? "1" : "");
            data.put("collectionId", random.nextBoolean() ? "1" : "");
            JSONArray array = new JSONArray();
            // Adds 20 images with an empty imgSize, so image sizes come from downloaded bitmaps.
            for (int i = 0; i < 20; i++) {
                JSONObject o = new JSONObject();
                o.put("id", i);
                o.put("pictrue", "camp.jpg");
                array.put(o);
            }
            data.put("imageList", array);
            data.put("imgSize", "");
            JSONArray keyArray = new JSONArray();
            // The label count is drawn again from random on every loop check, so it stays below 4
            // but varies.
            for (int i = 0; i < random.nextInt(keys.length); i++) {
                JSONObject o = new JSONObject();
                o.put("id", i);
                o.put("name", keys[i]);
                keyArray.put(o);
            }
            data.put("labelList", keyArray);

            JSONObject json = new JSONObject();
            json.put("success", "T");
            json.put("message", "");
            json.put("data", data);

            // Other index values build the reply but parse nothing.
            switch (index) {
                case INFO:
                    refreshInfoData(json.toString());
                    break;
                case STATUS:
                    refreshStatusData(json.toString());
                    break;
            }
        } catch (Exception e) {
            //数据异常
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> createJsonTestInfo()方法");
            e.printStackTrace();
        }
    }

    private void createJsonTestList() {
        // Builds one page of comments signed by the current user and feeds it to refreshListData,
        // which clears the list first when start is 1.
        try {
            Random random = new Random();
            UserModel userModel = HelperShared.getUserInfo();
            Calendar calendar = Calendar.getInstance();

            JSONArray array = new JSONArray();
            for (int i = 0; i < limit; i++) {
                // Each comment is dated one day earlier than the one before it.
                calendar.add(Calendar.DAY_OF_MONTH, -1);

                JSONObject o = new JSONObject();
                o.put("id", i);
                o.put("commentId", userModel.getId());
                o.put("commentName", userModel.getName());
                o.put("headPic", HelperMethod.replaceResourcePath(userModel.getImage()));
                o.put("content", "勇进取，行无阻，配备前碟刹后大鼓刹制动；直筒液压和液压可调后减震；铝轮轮毂和真空胎轮胎，结构稳定，骑行更安全。");
                o.put("time", TimeUtil.Time2String(calendar.getTime(), "yyyy-MM-dd HH:mm:ss"));
                array.put(o);
            }

            JSONObject json = new JSONObject();
            json.put("success", "T");
            json.put("message", "");
            json.put("data", array);
            // A random total, so the comment header shows that number rather than the loaded
            // count.
            json.put("total", random.nextInt(9999));
            refreshListData(json.toString());
        } catch (Exception e) {
            //数据异常
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> createJsonTestList()方法");
            e.printStackTrace();
        }
    }

    /**
     * Returns this activity; used wherever the helpers need a Context or an Activity.
     */
    private Activity getActivity() {
        return this;
    }
}
