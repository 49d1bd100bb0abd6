package com.jalvovik.haiertravel.personal.message;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cosmoplat.rv.R;
import com.jalvovik.extend.adapters.personal.MessageViewAdapter;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.helpers.HelperShared;
import com.jalvovik.extend.models.UserModel;
import com.jalvovik.extend.models.personal.MessageModel;
import com.jalvovik.haiertravel.MainActivity;
import com.tools.Functions;
import com.tools.interfaces.OnRefreshListener;
import com.tools.utils.JPushUtil.JPushToolUtil;
import com.tools.utils.TimeUtil;
import com.tools.utils.ToastUtil;
import com.tools.utils.VolleyUtil.VolleyListener;
import com.tools.utils.VolleyUtil.VolleyRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageActivity extends AppCompatActivity implements View.OnClickListener {

    private SwipeRefreshLayout refreshableView;
    private RecyclerView mRecyclerView;
    private RelativeLayout btnBack;
    private TextView txtTitle;
    private TextView btnReload;

    private MessageViewAdapter adapter;
    private List<MessageModel> lstData;
    private boolean isLoading = false;

    private int start = 0;
    private int limit = 100;

    /**
     * Static so other screens can trigger a reload through refreshListener. Each new instance
     * replaces the previous listener in setOnRefreshListener.
     */
    private static OnRefreshListener mListener = null;
    private OnRefreshListener mOwnListener = null;

    public static void refreshListener(Context context) {
        if (mListener != null) {
            mListener.onRefresh(context);
        }
    }

    private void setOnRefreshListener(OnRefreshListener l) {
        mListener = mOwnListener = l;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * 设置全屏
         */
        HelperMethod.setFullScreen(this);
        /**
         * 绑定Activity
         */
        setContentView(R.layout.activity_message);
        /**
         * 初始化控件及数据
         */
        initView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        HelperMethod.onBackPressed(getActivity());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        /**
         * 回收背景集合
         */
        gcBackground();
        if (mListener == mOwnListener) {
            mListener = null;
        }
    }

    private void initView() {
        /**
         * 初始化控件
         */
        refreshableView = (SwipeRefreshLayout) findViewById(R.id.refreshable_view);
        mRecyclerView = (RecyclerView) findViewById(R.id.content_view);
        btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        btnReload = (TextView) findViewById(R.id.btn_reload);
        initBackground();
        /**
         * 初始化Adapter
         */
        lstData = new ArrayList<>();
        adapter = new MessageViewAdapter(getActivity(), lstData);
        /**
         * 设置SwipeRefreshLayout
         */
        refreshableView.setColorSchemeResources(R.color.color_50b100);
        // The spinner comes to rest 150 px down, without scaling.
        refreshableView.setProgressViewEndTarget(false, 150);
        /**
         * 设置RecyclerView
         */
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
        /**
         * 初始化数据
         */
        initData();
        /**
         * 自定义事件
         */
        btnBack.setOnClickListener(this);
        btnReload.setOnClickListener(this);
        /**
         * 下拉刷新事件
         */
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
        /**
         * 上拉加载事件
         */
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A page shorter than limit means no more pages: start 2 with limit 100 gives 200,
                // so 150 loaded rows hide the footer, while exactly 200 rows still allow another
                // load.
                if (refreshableView.isRefreshing() || start * limit > lstData.size()) {
                    adapter.setFooterVisibility(false);
                    adapter.notifyItemRemoved(adapter.getItemCount());
                } else {
                    // The footer shows only when the last row is on screen. The next page is
                    // fetched only after scrolling settles to idle.
                    if (layoutManager.findLastVisibleItemPosition() + 1 == adapter.getItemCount()) {
                        adapter.setFooterVisibility(true);
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            if (!isLoading) {
                                isLoading = true;
                                // Load-more waits one second before requesting. isLoading blocks
                                // further triggers during that delay and is cleared once the
                                // request has been sent.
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
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any movement hides the footer again, so it shows only after onScrollStateChanged
                // finds the list end.
                adapter.setFooterVisibility(false);
            }
        });
        /**
         * 设置OnRefreshListener
         */
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(Context context) {
                refreshView(1);
            }

            @Override
            public void onRefresh(Context context, Object obj) {

            }
        });
    }

    private void initBackground() {
        /**
         * 设置back按钮背景
         */
        HelperMethod.setBackgroundDrawable(getActivity(), btnBack.getChildAt(0), R.drawable.action_back1);
    }

    /**
     * Frees the drawables set in initBackground and on the empty image when the screen is
     * destroyed.
     */
    private void gcBackground() {
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(findViewById(R.id.img_empty));
        HelperMethod.clearBitmapDrawable(getActivity());
    }

    private void initData() {
        /**
         * 设置标题
         */
        txtTitle.setText("消息通知");
        /**
         * 异常或空数据显示
         */
        showErrorOrEmpty();
        /**
         * 清除推送通知
         */
        JPushToolUtil.clearNotification();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            /**
             * 返回
             */
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            /**
             * 重新加载
             */
            case R.id.btn_reload:
                refreshView(1);
                break;
        }
    }

    /**
     * Mode 2 fetches the next page. Any other mode (0 at startup, 1 on pull, reload or the
     * external hook) restarts at page 1 with the spinner shown. Pages are 1-based.
     */
    private void refreshView(final int mode) {
        if (mode == 2) {
            start++;
        } else {
            start = 1;
            refreshableView.setRefreshing(true);
        }
        final int page = start;
        VolleyRequest.StringRequestPost("http://app.example/sindar/smartourist/app/interfaces/user/getMessageList"
                , new VolleyListener<String>() {
                    @Override
                    public void onSuccess(String result) {
                        refreshData(result, page);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (start > 1) {
                            start--;
                        }
                        // A network error passes mode 1, so the error view replaces the list
                        // whatever it holds.
                        refreshableView.setRefreshing(false);
                        showErrorOrEmpty(1);
                        Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshView()方法");
                        error.printStackTrace();
                    }

                    @Override
                    public void onCancel() {
                        if (start > 1) {
                            start--;
                        }
                        refreshableView.setRefreshing(false);
                        showErrorOrEmpty(2);
                    }
                }, new HashMap<String, String>() {{
                    put("userId", HelperShared.getUserInfo().getId());
                    put("page", String.valueOf(start));
                    put("limit", String.valueOf(limit));
                }});
    }

    private void refreshData(String result) {
        refreshData(result, start);
    }

    private void refreshData(String result, int page) {
        try {
            // The list is cleared only when the first page is parsed, so later pages append to it.
            if (page == 1) {
                lstData.clear();
            }
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getString("success").equalsIgnoreCase("T")) {
                JSONArray array = jsonObject.getJSONArray("data");
                StringBuffer readIdList = new StringBuffer();
                /**
                 * 设置数据
                 */
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    MessageModel data = new MessageModel();
                    data.setId(item.getString("id"));
                    data.setUserId(item.getString("userId"));
                    data.setTime(HelperMethod.removeNull(item, "createDate"));
                    data.setContent(item.getString("content"));
                    data.setStatus(HelperMethod.dealInt(item, "status"));
                    lstData.add(data);
                    /**
                     * 需要标记为已读
                     */
                    if (data.getStatus() == 2) {
                        if (readIdList.length() > 0) {
                            readIdList.append(",");
                        }
                        readIdList.append(data.getId());
                    }
                }
                /**
                 * 发送请求标记为已读
                 */
                if (readIdList.length() > 0) {
                    submitData(readIdList.toString());
                }
            } else {
                // On the first page a failed result shows only through the empty state. Only later
                // pages show the server message as a toast.
                if (page > 1) {
                    if (start > 1) start--;
                    ToastUtil.showShort(getActivity(), jsonObject.getString("message"));
                }
            }
        } catch (Exception ex) {
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshData()方法");
            ex.printStackTrace();
        } finally {
            refreshableView.setRefreshing(false);
            adapter.notifyDataSetChanged();
            adapter.notifyItemRemoved(adapter.getItemCount());
            showErrorOrEmpty(2);
        }
    }

    private void submitData(final String idList) {
        VolleyRequest.StringRequestPost("http://app.example/sindar/smartourist/app/interfaces/user/updateOneMessage"
                , new VolleyListener<String>() {
                    @Override
                    public void onSuccess(String result) {
                        submitDataResult();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> submitData()方法");
                        error.printStackTrace();
                    }

                    @Override
                    public void onCancel() {
                    }
                }, new HashMap<String, String>() {{
                    put("idList", idList);
                }});
    }

    /**
     * Called only after the server accepts the read marks, so MainActivity is told after the
     * statuses have changed.
     */
    private void submitDataResult() {
        MainActivity.refreshMessageListener(getActivity());
    }

    /**
     * With no argument the list is hidden and no error is shown. Mode 1 shows the error view even
     * if rows exist. Mode 2 shows the empty view only when lstData has no rows.
     */
    private void showErrorOrEmpty(int... mode) {
        /**
         * 显示 Error
         */
        boolean isShowErrorOrEmpty = false;
        if (mode.length > 0 && (mode[0] == 1 || lstData.size() == 0)) {
            isShowErrorOrEmpty = true;
        }
        /**
         * 设置content
         */
        mRecyclerView.setVisibility(isShowErrorOrEmpty || mode.length == 0 ? View.GONE : View.VISIBLE);
        /**
         * 设置 Error or Empty
         */
        HelperMethod.showErrorOrEmpty(getWindow().getDecorView(), isShowErrorOrEmpty, mode.length > 0 && mode[0] == 1 ? -1 : 7);
    }

    /**
     * Builds limit fake messages, each dated one day earlier than the last, with status 1 or 2 at
     * random. It feeds them through refreshData as a successful response.
     */
    private void createJsonTest() {
        try {
            Random random = new Random();
            UserModel userInfo = HelperShared.getUserInfo();
            Calendar calendar = Calendar.getInstance();
            JSONArray array = new JSONArray();
            for (int i = 0; i < limit; i++) {
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                JSONObject item = new JSONObject();
                item.put("id", i);
                item.put("userId", userInfo.getId());
                item.put("title", "消息通知");
                item.put("createDate", TimeUtil.Time2String(calendar.getTime(), "yyyy-MM-dd HH:mm:ss"));
                item.put("content", "系统发送的消息通知");
                item.put("status", random.nextInt(2) + 1);
                array.put(item);
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("success", "T");
            jsonObject.put("message", "");
            jsonObject.put("data", array);
            refreshData(jsonObject.toString());
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> createJsonTest()方法");
            e.printStackTrace();
        }
    }

    private Activity getActivity() {
        return MessageActivity.this;
    }
}
