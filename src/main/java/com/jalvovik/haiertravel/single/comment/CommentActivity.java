/*
 * Shows one item's comments or ratings as a paged list in a RecyclerView inside a
 * SwipeRefreshLayout. The launching intent's "flag" extra picks one of two list endpoints (1 plain
 * comments, 2 rated reviews), and its "id" extra is posted as mainId. refreshView is called with 0
 * on first layout, 1 on pull-to-refresh and 2 when scrolling stops at the last row; it sets the
 * page counter start and posts the request. refreshData reads start to decide whether to clear or
 * append to lstData, which it shares with the adapter, and the response's total goes into the
 * title.
 */
package com.jalvovik.haiertravel.single.comment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cosmoplat.rv.R;
import com.jalvovik.extend.adapters.single.CommentViewAdapter;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.helpers.HelperShared;
import com.jalvovik.extend.models.UserModel;
import com.jalvovik.extend.models.single.CommentModel;
import com.tools.Functions;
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

/*
 说明：单个模块的评论
 */
public class CommentActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Launch extras: "flag" chooses the endpoint and how rows are parsed, and "id" is sent as
     * mainId; both are read again on every request and every parse.
     */
    private Bundle args;
    private RelativeLayout btnBack;
    private TextView txtTitle;
    private SwipeRefreshLayout refreshableView;
    private RecyclerView mRecyclerView;

    private CommentViewAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so it is only changed in place and each
     * change is followed by a notify call.
     */
    private List<CommentModel> lstData;

    /**
     * Stops a second delayed next-page load from being scheduled while one is pending; it is
     * cleared as soon as refreshView(2) has sent its request, not when the response arrives.
     */
    private boolean isLoading = false;
    /**
     * 1-based page number sent as "page"; it stays 0 until the first request. refreshView sets it
     * to 1 or increments it, and the failure paths step it back when it is above 1.
     */
    private int start = 0;
    /**
     * Page size, sent as "limit" and also used by the scroll check to tell whether another page
     * can exist.
     */
    private int limit = 25;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelperMethod.setFullScreen(this);
        setContentView(R.layout.activity_comment);
        // args is set before initView, whose posted first load and listeners read it.
        args = getIntent().getExtras();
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
        gcBackground();
    }

    /*    初始化    */
    private void initView() {
        refreshableView = (SwipeRefreshLayout) findViewById(R.id.refreshable_view);
        mRecyclerView = (RecyclerView) findViewById(R.id.content_view);
        btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        txtTitle = (TextView) findViewById(R.id.txt_title);

        // Must run after btnBack is looked up, because it draws into btnBack's first child;
        // gcBackground later clears the same view.
        initBackground();
        lstData = new ArrayList<>();
        adapter = new CommentViewAdapter(getActivity(), lstData);

        refreshableView.setColorSchemeResources(R.color.color_50b100);// 刷新进度条颜色
        refreshableView.setProgressViewEndTarget(false, 150);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);

        // Shows the bare title until a response reports a total.
        initData(); // 初始化数据

        btnBack.setOnClickListener(this);

        // Posting defers the first load until the layout is attached, so setRefreshing(true) in
        // refreshView shows the spinner; flag 0 resets to page 1 just like a pull refresh.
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
                // No paging while a refresh runs, or once the pages requested exceed the rows
                // held. With start 2 and limit 25, 50 > 40 rows stops paging, while exactly 50
                // rows lets the next page be tried.
                if (refreshableView.isRefreshing() || ((start * limit > lstData.size()))) {
                    adapter.setFooterVisibility(false);
                    adapter.notifyItemRemoved(adapter.getItemCount());
                    return;
                }

                // 判断是否滚动到底部
                int visibleItemCount = layoutManager.findLastVisibleItemPosition() + 1;
                // True when the last adapter position is on screen, e.g. last visible position 24
                // with 25 items.
                if (visibleItemCount == adapter.getItemCount()) {
                    adapter.setFooterVisibility(true);
                    // 加载更多功能的代码
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && !isLoading) {
                        // The next page is requested only after scrolling comes to rest at the
                        // bottom, and 1000 ms later via the Handler.
                        isLoading = true;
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

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any movement hides the footer; it comes back only when a scroll-state change
                // finds the list at its last row.
                adapter.setFooterVisibility(false);
            }
        });
    }

    /*    初始化背景    */
    private void initBackground() {
        HelperMethod.setBackgroundDrawable(getActivity(), btnBack.getChildAt(0), R.drawable.action_back1);
    }

    /*    GC释放背景    */
    private void gcBackground() {
        // Releases the drawable set in initBackground, once the activity is being destroyed.
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));
        HelperMethod.clearBitmapDrawable(getActivity());
    }

    private void initData() {
        refreshTitle(0);
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view registered with this listener.
        if (v.getId() == R.id.btn_back) {
            getActivity().onBackPressed();
        }
    }

    /*    请求刷新接口    */
    private void refreshView(int flag) {
        String url;
        // Only flag 2 advances the page; 0 and 1 restart at page 1 and show the spinner.
        if (flag == 2) {
            // 下一页
            start++;
        } else {
            // 首页跳转或下拉刷新
            start = 1;

            refreshableView.setRefreshing(true);
        }

        // Any flag other than 1 or 2 stops the spinner and leaves the screen without sending a
        // request.
        switch (args.getInt("flag")) {
            case 1:// 普通评论
                url = "http://api.example/sindar/smartourist/app/interfaces/common/getCommentList";
                break;
            case 2:// 用户评价（打分）
                url = "http://api.example/sindar/smartourist/app/interfaces/common/getEvaluateList";
                break;
            default:
                refreshableView.setRefreshing(false);
                getActivity().onBackPressed();
                return;
        }

        // refreshData stops the spinner on success, and onError or onCancel stop it otherwise.
        VolleyRequest.StringRequestPost(url, new VolleyListener<String>() {
            @Override
            public void onSuccess(String response) {
                refreshData(response);
            }

            @Override
            public void onError(VolleyError error) {
                refreshableView.setRefreshing(false);
                // Undoes the increment from a next-page request so the same page is asked for
                // again next time; page 1 is kept.
                if (start > 1)
                    start--;
                ToastUtil.showShort(getActivity(), com.tools.R.string.net_exception);
                Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshView()方法");
                error.printStackTrace();
            }

            @Override
            public void onCancel() {
                refreshableView.setRefreshing(false);
            }
        }, new HashMap<String, String>() {
            {
                // The map is built while refreshView runs, so "page" carries start after it was
                // reset or incremented above.
                put("mainId", args.getString("id"));
                put("page", String.valueOf(start));
                put("limit", String.valueOf(limit));
            }
        });
    }

    /*    处理接口返回数据    */
    private void refreshData(String data) {
        try {
            // Clearing at response time keeps the old rows visible until new data arrives; later
            // pages are appended.
            if (start == 1) {
                lstData.clear();
            }

            JSONObject obj = new JSONObject(data);
            // A missing "success" key throws and lands in the catch below. A non-"T" value shows
            // the server's message only for later pages, so a failed first load is silent.
            if (obj.getString("success").equalsIgnoreCase("T")) {
                refreshTitle(HelperMethod.dealInt(obj, "total"));

                JSONArray array = obj.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);

                    CommentModel model = new CommentModel();
                    // Each row records which list type it came from.
                    model.setType(args.getInt("flag"));
                    model.setSplit(true);
                    switch (args.getInt("flag")) {
                        case 1:// 普通评论
                            model.setId(o.getString("id"));
                            model.setPersonId(o.getString("commentId"));
                            model.setPersonName(o.getString("commentName"));
                            model.setPersonImage(HelperMethod.dealImagePath(o.getString("headPic")));
                            model.setContent(o.getString("content"));
                            // Plain comments keep the time of day; rated reviews further down show
                            // only the date.
                            model.setTime(HelperMethod.getDate(HelperMethod.removeNull(o, "time"), "yy-MM-dd HH:mm"));
                            break;
                        case 2:// 用户评价（打分）
                            model.setId(o.getString("id"));
                            model.setPersonName(o.getString("nickName"));
                            model.setPersonImage(HelperMethod.dealImagePath(o.getString("headPic")));
                            model.setModelId(o.getString("mainId"));

                            // 露营：7
                            if (HelperMethod.dealInt(o, "type") == 7) {
                                // Only type 7 entries carry a campName; other types leave the
                                // model name unset.
                                model.setModelName(o.getString("campName"));
                            }

                            model.setContent(o.getString("content"));
                            model.setTime(HelperMethod.getDate(HelperMethod.removeNull(o, "time"), "yyyy年MM月dd日"));

                            // pictureList is optional, and empty picture strings are skipped
                            // rather than passed to the path helper.
                            if (!o.isNull("pictureList")) {
                                JSONArray imageArray = o.getJSONArray("pictureList");
                                List<String> images = new ArrayList<>();
                                for (int ii = 0; ii < imageArray.length(); ii++) {
                                    JSONObject oo = imageArray.getJSONObject(ii);
                                    String image = oo.getString("picture");
                                    if (!TextUtils.isEmpty(image))
                                        images.add(HelperMethod.dealImagePath(image));
                                }
                                model.setImages(images);
                            }
                            break;
                        default:
                            continue;
                    }
                    lstData.add(model);
                }
            } else {
                if (start > 1)
                    ToastUtil.showShort(getActivity(), obj.getString("message"));
            }
        } catch (Exception e) {
            // Rows parsed before the failure stay in lstData, and the page counter steps back as
            // in onError.
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshData()方法");
            if (start > 1)
                start--;
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, so the spinner always stops and the list redraws
            // whatever lstData holds.
            refreshableView.setRefreshing(false);
            adapter.notifyDataSetChanged();
            adapter.notifyItemRemoved(adapter.getItemCount());
        }
    }

    /*    刷新头部的标题    */
    private void refreshTitle(int total) {
        // A total of 12 gives "用户评论（12条）"; zero or less gives just "用户评论".
        txtTitle.setText(new StringBuilder()
                .append("用户评论")
                .append(total > 0 ? "（" + total + "条）" : "")
                .toString());
    }

    /*    模拟json数据    */
    private void createJsonTest() {
        // Builds a response in the same shape refreshData parses and hands it straight to
        // refreshData, with no network call, producing limit rows for the current flag.
        try {
            Random ra = new Random();
            UserModel user = HelperShared.getUserInfo();

            Calendar calendar = Calendar.getInstance();
            Map<String, String[]> distances = new HashMap<>();
            distances.put("7", new String[]{"飞行家国际跳伞基地", "云舍房车露营共享院子", "龙湾国际露营公园", "凤凰山麦田房车露营地"});

            JSONArray array = new JSONArray();
            for (int i = 0; i < limit; i++) {
                // The date moves back one day before each row, so the first row is dated yesterday
                // and each later row a day earlier.
                calendar.add(Calendar.DATE, -1);
                JSONObject json = new JSONObject();

                json.put("id", i);
                switch (args.getInt("flag")) {
                    case 1:// 普通评论
                        json.put("commentId", user.getId());
                        json.put("commentName", user.getName());
                        json.put("headPic", HelperMethod.replaceResourcePath(user.getImage()));
                        json.put("content", "勇进取，行无阻，配备前碟刹后大鼓刹制动；直筒液压和液压可调后减震；铝轮轮毂和真空胎轮胎，结构稳定，骑行更安全。");
                        json.put("time", TimeUtil.Time2String(calendar.getTime(), "yyyy-MM-dd HH:mm:ss"));
                        break;
                    case 2:// 用户评价（打分）
                        Object[] key = distances.keySet().toArray();
                        int value = ra.nextInt(key.length);
                        // Picks a random key, then a random camp name from that key's array.
                        String campName = distances.get(key[value])[ra.nextInt(distances.get(key[value]).length)];

                        JSONArray imageArray = new JSONArray();
                        for (int ii = 0; ii < ra.nextInt(10); ii++) {
                            JSONObject oo = new JSONObject();
                            oo.put("picture", "camp.jpg");
                            imageArray.put(oo);
                        }

                        json.put("nickName", user.getName());
                        json.put("headPic", HelperMethod.replaceResourcePath(user.getImage()));
                        json.put("type", key[value]);
                        json.put("mainId", i);

                        // 露营：7
                        if (Integer.valueOf(key[value].toString()) == 7) {
                            json.put("campName", campName);
                        }

                        json.put("content", "勇进取，行无阻，配备前碟刹后大鼓刹制动；直筒液压和液压可调后减震；铝轮轮毂和真空胎轮胎，结构稳定，骑行更安全。");
                        json.put("time", TimeUtil.Time2String(calendar.getTime(), "yyyy-MM-dd HH:mm:ss"));
                        json.put("pictureList", imageArray);
                        break;
                    default:
                        continue;
                }
                array.put(json);
            }

            JSONObject obj = new JSONObject();
            obj.put("success", "T");
            obj.put("message", "");
            obj.put("data", array);
            // Random total from 0 to 9998, which feeds the title count.
            obj.put("total", ra.nextInt(9999));

            // refreshData uses the current start, so page 1 replaces the list and later pages
            // append.
            refreshData(obj.toString());
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> createJsonTest()方法");
            e.printStackTrace();
        }
    }

    /**
     * Lets code inside the anonymous listeners and request callbacks refer to this activity.
     */
    private Activity getActivity() {
        return this;
    }
}
