/*
 * Shows the signed-in user's draft travel notes in a two-column staggered grid, loaded page by
 * page from a server, with pull-to-refresh, load-more on scroll, tap to open the editor and
 * long-press to delete. refreshView sends the paged POST request and refreshData parses the reply
 * into lstData, which is the same list the adapter draws from. showErrorOrEmpty then switches
 * between the grid, the error page and the empty page. The field start is the page counter: flags
 * 0 and 1 reset it to page 1, flag 2 advances it, and a failed load-more steps it back. A delete
 * goes from submitData to submitDataResult, and on success reloads page 1.
 */
package com.jalvovik.haiertravel.personal.travels;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 游记草稿列表
 */
public class TravelsOldActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds the Intent extras. They are reused as the Bundle handed to the editor on item tap,
     * with the tapped draft put into it under "model".
     */
    private Bundle args;//获取Intent传递过来的参数

    private SwipeRefreshLayout refreshableView;
    private RecyclerView mRecyclerView;
    private StaggeredGridLayoutManager layoutManager;

    private RelativeLayout btnBack;
    private TextView txtTitle, btnReload;

    /**
     * The same list instance is given to the adapter, so it must only be cleared and appended,
     * never replaced. refreshData clears it for page 1 and then notifies the adapter.
     */
    private List<TravelsModel> lstData;//数据结果存储
    private TravelsViewAdapter adapter;//适配器
    /**
     * Stops a second delayed load-more from being scheduled while one is pending. It is reset
     * right after refreshView(2) sends its request, not when the reply arrives.
     */
    private boolean isLoading = false;//是否加载中

    /**
     * start is sent as "page" and stays 0 until the first load. limit is the page size, and the
     * scroll listener compares start*limit with the list size. For example, with start 2, limit 20
     * and 35 items, 40 > 35 means the last page came back short, so no further page is requested.
     */
    private int start = 0, limit = 20;//开始页（从1开始），每页条数限制

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelperMethod.setFullScreen(getActivity());
        setContentView(R.layout.activity_travels_old);
        args = this.getIntent().getExtras();
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes 3003 or 3001 from the editor (started with request code 1000) are passed on
        // as this screen's result, and the list reloads from page 1.
        if (resultCode == 3003 || resultCode == 3001) {
            getActivity().setResult(resultCode);
            refreshView(1);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        HelperMethod.onBackPressed(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the drawables set by initBackground as well as the empty-page image.
        gcBackground();
    }

    private void initView() {
        refreshableView = (SwipeRefreshLayout) findViewById(R.id.refreshable_view);
        mRecyclerView = (RecyclerView) findViewById(R.id.content_view);
        btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        btnReload = (TextView) findViewById(R.id.btn_reload);

        // Must run after btnBack is looked up, since it draws into btnBack's first child.
        initBackground();

        lstData = new ArrayList<>();
        adapter = new TravelsViewAdapter(getActivity(), lstData);

        refreshableView.setColorSchemeResources(R.color.color_50b100);//设置进度条颜色改变
        refreshableView.setProgressViewEndTarget(false, 150);//设置进度条显示的位置

        // Two columns, each sized by initData to half the usable screen width.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);//2列，垂直方向
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);//防止跳动
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);

        // initData calls showErrorOrEmpty() with no flag, which hides the grid until the first
        // reply or failure decides what to show.
        initData();

        btnBack.setOnClickListener(this);
        btnReload.setOnClickListener(this);
        //页面刷新和设置监听
        refreshableView.post(new Runnable() {
            @Override
            public void run() {
                refreshView(0);
            }
        });
        refreshableView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshView(1);
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //判断何时可以加载更多
                if (refreshableView.isRefreshing() || start * limit > lstData.size()) {
                    adapter.setFooterVisibility(false);//footer布局,不显示进度
                    adapter.notifyItemRemoved(adapter.getItemCount());
                } else {
                    //判断是否最后一个item
                    int[] into = new int[layoutManager.getSpanCount()];
                    int[] positions = layoutManager.findLastVisibleItemPositions(into);
                    int lastPos = positions[0];
                    for (int value : positions) {
                        if (value > lastPos)
                            lastPos = value;
                    }
                    // The footer shows only when the last visible position is the adapter's last
                    // item. A load is scheduled only once scrolling has settled to idle and no
                    // load is pending.
                    if (lastPos + 1 == adapter.getItemCount()) {
                        adapter.setFooterVisibility(true);//footer布局,正在加载显示进度
                        if (newState == RecyclerView.SCROLL_STATE_IDLE && !isLoading) {//加载
                            isLoading = true;
                            // Waits one second before requesting the next page.
                            new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    refreshView(2);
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
                // Any movement hides the footer. onScrollStateChanged shows it again when the
                // bottom is reached.
                adapter.setFooterVisibility(false);//footer布局,不显示进度
            }
        });
        //适配器item点击监听
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Adapter positions index lstData directly.
                TravelsModel value = lstData.get(position);
                Bundle b = args;
                // The shared args Bundle gains the draft and goes to the editor with request code
                // 1000. Its result is handled in onActivityResult.
                b.putParcelable("model", value);
                HelperActivity.startActivityForResult(getActivity(), b, TravelsNewActivity.class, 1000);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // Asks for confirmation first. Only the "删除" button calls submitData with this
                // draft.
                TravelsModel value = lstData.get(position);
                new UIAlertView.Builder(getActivity()).setTitle("提示").setMessage("确认删除游记？")
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                submitData(value);
                            }
                        }).setNegativeButton("取消", null).create().show();
            }
        });
    }

    /**
     * 初始化背景图片
     */
    private void initBackground() {
        HelperMethod.setBackgroundDrawable(getActivity(), btnBack.getChildAt(0), R.drawable.action_back1);
    }

    /**
     * 清除背景图片
     */
    private void gcBackground() {
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(findViewById(R.id.img_empty));
        HelperMethod.clearBitmapDrawable(getActivity());
    }

    /**
     * 加载数据
     */
    private void initData() {
        txtTitle.setText("草稿");
        // Screen width minus 5dp, halved per column. For example, 1080px at density 3 gives 1080 -
        // 15 = 1065, and 1065 / 2 = 532.
        int width = SizeUtil.getWindowScreen(getActivity())[0] - SizeUtil.dip2px(getActivity(), 5.0F);
        adapter.setSize_W_H(width / 2);
        showErrorOrEmpty();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            case R.id.btn_reload://点击"重新载入"
                refreshView(1);
                break;
        }
    }

    /**
     * 界面刷新
     */
    private void refreshView(final int loadFlag) {
        // Flag 2 fetches the next page without the pull spinner. Any other flag restarts at page 1
        // and shows the spinner.
        if (loadFlag == 2)
            start++;
        else {
            start = 1;
            refreshableView.setRefreshing(true);//进度条开始
        }
        String url = "http://travel-api.example/sindar/smartourist/app/interfaces/travel/getNotesList";
        VolleyRequest.StringRequestPost(url, new VolleyListener<String>() {
            @Override
            public void onSuccess(String json) {
                refreshData(json);
            }

            @Override
            public void onError(VolleyError error) {
                refreshableView.setRefreshing(false);
                // A failed load-more steps start back so the same page is asked for again. A
                // failed page-1 load shows the error page through flag 1 instead.
                if (loadFlag == 2) {
                    start--;
                    ToastUtil.showShort(getActivity(), com.tools.R.string.net_exception);
                } else
                    showErrorOrEmpty(1);
                Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> " + "refreshView()方法");
                error.printStackTrace();
            }

            @Override
            public void onCancel() {
                refreshableView.setRefreshing(false);
                // A cancelled request uses flag 2, which shows the empty page only if the list is
                // empty.
                showErrorOrEmpty(2);
            }
        }, new HashMap<String, String>() {
            {
                put("code", "1");
                put("userId", HelperShared.getUserInfo().getId());
                put("page", String.valueOf(start));
                put("limit", String.valueOf(limit));
            }
        });
    }

    /**
     * 获取到的数据进行解析，并显示
     *
     * @param json 解析到的数据
     */
    private void refreshData(String json) {
        try {
            // The list is cleared before parsing for page 1. If parsing later throws, the list
            // stays partly filled and the finally block still notifies the adapter.
            if (start == 1)
                lstData.clear();
            JSONObject object = new JSONObject(json);
            String success = object.getString("success");
            // The "success" field is compared with "T" ignoring case. On failure the server
            // message is toasted only for later pages; a failed page 1 ends on the empty page
            // through the finally block.
            if (success.equalsIgnoreCase("T")) {
                JSONArray array = object.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject temp = array.getJSONObject(i);
                    TravelsModel mod = new TravelsModel();
                    // getString throws when a key is missing, which ends the whole parse, keeping
                    // the items already added. removeNull and dealInt are used for fields that may
                    // be absent.
                    mod.setId(temp.getString("id"));
                    mod.setImage(HelperMethod.dealImagePath(temp.getString("cover")));
                    mod.setTitle(temp.getString("title"));
                    mod.setContent(temp.getString("content"));
                    mod.setVideo(HelperMethod.dealVideoPath(temp.getString("video")));
                    // Every draft here gets flag 1 and state 2, whatever the server sends.
                    mod.setFlag(1);
                    mod.setTime(HelperMethod.removeNull(temp, "releaseTime"));

                    mod.setPersonId(temp.getString("userId"));
                    mod.setPersonImage(HelperMethod.dealImagePath(temp.getString("manPicture")));
                    mod.setPersonName(temp.getString("userName"));
                    mod.setNumBrowse(HelperMethod.dealInt(temp, "pageView"));
                    mod.setNumLike(HelperMethod.dealInt(temp, "likeNum"));
                    mod.setNumComment(HelperMethod.dealInt(temp, "replyNum"));
                    mod.setState(2);

                    //循环图片集合
                    if (!temp.isNull("imageList")) {
                        JSONArray tempArray = temp.getJSONArray("imageList");
                        List<ImageModel> tempList = new ArrayList<>();
                        for (int j = 0; j < tempArray.length(); j++) {
                            JSONObject tempObject = tempArray.getJSONObject(j);
                            ImageModel tempModel = new ImageModel();
                            tempModel.setId(tempObject.getString("id"));
                            tempModel.setUrl(HelperMethod.dealImagePath(tempObject.getString("pictrue")));
                            tempList.add(tempModel);
                        }
                        mod.setImages(tempList);
                    }
                    //循环字段集合
                    if (!temp.isNull("labelList")) {
                        JSONArray tempArray = temp.getJSONArray("labelList");
                        List<TypeModel> tempList = new ArrayList<>();
                        for (int j = 0; j < tempArray.length(); j++) {
                            JSONObject tempObject = tempArray.getJSONObject(j);
                            TypeModel tempModel = new TypeModel();
                            tempModel.setId(tempObject.getString("strategyLabel"));
                            tempModel.setName(tempObject.getString("name"));
                            // Labels whose name is empty are dropped.
                            if (!TextUtils.isEmpty(tempModel.getName()))
                                tempList.add(tempModel);
                        }
                        mod.setTypes(tempList);
                    }
                    //循环图片尺寸
                    if (temp.has("imgSize") && !temp.isNull("imgSize") && !TextUtils.isEmpty(temp.getString("imgSize"))) {
                        List<ImageModel> temps = new ArrayList<>();
                        try {
                            JSONArray tempArray = new JSONArray(temp.getString("imgSize"));
                            for (int j = 0; j < tempArray.length(); j++) {
                                JSONObject tempObject = tempArray.getJSONObject(j);
                                ImageModel tempModel = new ImageModel();
                                tempModel.setWidth(HelperMethod.dealInt(tempObject, "width"));
                                tempModel.setHeight(HelperMethod.dealInt(tempObject, "height"));
                                temps.add(tempModel);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The first size becomes the card's own width and height.
                        if (temps.size() > 0) {
                            ImageModel itemModel = temps.get(0);
                            mod.setWidth(itemModel.getWidth());
                            mod.setHeight(itemModel.getHeight());
                        }
                        // Sizes are copied onto images by index. If there are more sizes than
                        // images, the extra sizes are skipped.
                        for (int j = 0; j < temps.size(); j++) {
                            if (j < mod.getImages().size()) {
                                ImageModel itemModel = temps.get(j);
                                ImageModel itemModel2 = mod.getImages().get(j);
                                itemModel2.setWidth(itemModel.getWidth());
                                itemModel2.setHeight(itemModel.getHeight());
                            }
                        }
                    }
                    //下一个循环体
                    lstData.add(mod);
                }
            } else {
                if (start > 1)
                    ToastUtil.showShort(getActivity(), object.getString("message"));
            }
        } catch (Exception e) {
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> " + "refreshData()方法");
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike: it stops the spinner, redraws the list and
            // re-checks the empty state with flag 2.
            refreshableView.setRefreshing(false);
            adapter.notifyDataSetChanged();
            adapter.notifyItemRemoved(adapter.getItemCount());
            showErrorOrEmpty(2);
        }
    }

    /**
     * 提交数据到服务器做删除处理
     */
    private void submitData(final TravelsModel model) {
        // The loading dialog is dismissed in every callback: success, error and cancel.
        final LoadingDialogView dialog = LoadingDialogView.LoadingDialog(getActivity(), new boolean[]{false});
        String url = "http://travel-api.example/sindar/smartourist/app/interfaces/travel/deleteNotes";
        VolleyRequest.StringRequestPost(url, new VolleyListener<String>() {
            @Override
            public void onSuccess(String json) {
                dialog.dismiss();
                submitDataResult(json);
            }

            @Override
            public void onError(VolleyError error) {
                dialog.dismiss();
                ToastUtil.showShort(getActivity(), com.tools.R.string.net_exception);
                Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> " + "submitData()方法");
                error.printStackTrace();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        }, new HashMap<String, String>() {
            {
                // Only the draft id is sent.
                put("id", model.getId());
            }
        });
    }

    /**
     * 请求服务器返回的结果
     */
    private void submitDataResult(String json) {
        try {
            JSONObject object = new JSONObject(json);
            String status = object.getString("success");
            if (status.equalsIgnoreCase("T")) {
                ToastUtil.showShort(getActivity(), "删除成功");
                // A successful delete reloads page 1 rather than removing the row locally.
                refreshView(1);
            } else
                ToastUtil.showShort(getActivity(), object.getString("message"));
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> " + "submitDataResult()方法");
            e.printStackTrace();
        }
    }

    /**
     * 控制显示错误页面、空页面、正常页面
     */
    private void showErrorOrEmpty(int... flag) {
        // With no flag, the grid is hidden and the error/empty flag is false. Flag 1 hides the
        // grid and passes -1 for the error page. Any other flag with an empty list hides the grid
        // and passes 5 for the empty page. Otherwise the grid is shown. For example, flag 2 with
        // 20 items shows the grid, and flag 2 with 0 items shows the empty page.
        boolean tempResult = false;
        if (flag.length > 0) {
            if (flag[0] == 1 || lstData.size() == 0)
                tempResult = true;
        }
        mRecyclerView.setVisibility(tempResult || flag.length <= 0 ? View.GONE : View.VISIBLE);
        HelperMethod.showErrorOrEmpty(getWindow().getDecorView(), tempResult,
                flag.length > 0 && flag[0] == 1 ? -1 : 5);
    }

    /**
     * 模拟游记列表List数据
     */
    private void createJsonTest() {
        // Builds a reply with limit items in the same shape the server uses and feeds it through
        // refreshData, so it follows the same parsing and display path.
        try {
            Random r = new Random();
            Calendar c = Calendar.getInstance();
            String[] payStatusEntity = {"亲子类", "团建类", "游学类", "训练类"};
            JSONArray list_data = new JSONArray();
            for (int i = 0; i < limit; i++) {
                c.add(Calendar.DATE, -1);
                JSONObject tempObject = new JSONObject();
                tempObject.put("id", i);
                tempObject.put("cover", "car.jpg");
                tempObject.put("title", "旅途游记（草稿）");
                tempObject.put("content", "详情介绍");
                tempObject.put("video", r.nextBoolean() ? "mp4_01.mp4" : "");
                tempObject.put("flag", 1);
                tempObject.put("releaseTime", TimeUtil.Time2String(c.getTime(), "yyyy-MM-dd HH:mm:ss"));

                tempObject.put("userId", i);
                tempObject.put("manPicture", "personal.jpg");
                tempObject.put("userName", "王大锤");
                tempObject.put("pageView", r.nextInt(99999));
                tempObject.put("likeNum", r.nextInt(99999));
                tempObject.put("replyNum", r.nextInt(99999));
                tempObject.put("likeId", r.nextBoolean() ? "1" : "");
                tempObject.put("collectionId", r.nextBoolean() ? "1" : "");

                //循环图片集合
                JSONArray tempArray = new JSONArray();
                // The loop bound is redrawn from nextInt on each pass, so the number of images
                // differs from one item to the next.
                for (int j = 0; j < r.nextInt(5); j++) {
                    JSONObject tempObject2 = new JSONObject();
                    tempObject2.put("id", j);
                    tempObject2.put("pictrue", "camp.jpg");
                    tempArray.put(tempObject2);
                }
                tempObject.put("imageList", tempArray);
                // An empty imgSize makes refreshData skip the size branch.
                tempObject.put("imgSize", "");
                //循环字段集合
                JSONArray tempArray3 = new JSONArray();
                // The label loop bound is also redrawn each pass, and it stays below the array
                // length, so the index into payStatusEntity stays in range.
                for (int j = 0; j < r.nextInt(payStatusEntity.length); j++) {
                    JSONObject tempObject3 = new JSONObject();
                    tempObject3.put("strategyLabel", j);
                    tempObject3.put("name", payStatusEntity[j]);
                    tempArray3.put(tempObject3);
                }
                tempObject.put("labelList", tempArray3);

                //下一个循环体
                list_data.put(tempObject);
            }
            JSONObject object = new JSONObject();
            object.put("success", "T");
            object.put("message", "");
            object.put("data", list_data);
            refreshData(object.toString());
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> " + "createJsonTest()方法");
            e.printStackTrace();
        }
    }

    /**
     * 模拟删除游记接口返回结果
     */
    private void createJsonTestSubmit() {
        // A fixed success reply passed to submitDataResult, which then toasts and reloads page 1.
        try {
            JSONObject object = new JSONObject();
            object.put("success", "T");
            object.put("message", "");
            submitDataResult(object.toString());
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> " + "createJsonTestSubmit()方法");
            e.printStackTrace();
        }
    }

    /**
     * 获取当前 Activity 对象
     *
     * @return 当前 Activity 对象
     */
    private Activity getActivity() {
        // Gives the anonymous listeners and dialogs this activity as their Context without
        // qualifying "this".
        return TravelsOldActivity.this;
    }
}
