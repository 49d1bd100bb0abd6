/*
 * Hosts a two-column staggered feed of travel posts with a category popup, a sort toggle,
 * pull-to-refresh and paged loading. Each reload goes through refreshView, which resets the shared
 * mapRefresh flags, sends a POST for the list, the categories or both, and starts a main-thread
 * poll. When both flags are true, the poll stops the spinner and redraws the adapter. The parsers
 * fill lstData and lstFilter, which the two adapters display. The page counter start, the keyword,
 * the sort code and the filters map together make up the list request. Results from the search and
 * create screens replace filters and keyword before reloading.
 */
package com.jalvovik.haiertravel.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cosmoplat.rv.R;
import com.jalvovik.extend.adapters.SimpleCheckViewAdapter;
import com.jalvovik.extend.adapters.personal.TravelsViewAdapter;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.models.single.ImageModel;
import com.jalvovik.extend.models.single.TypeModel;
import com.jalvovik.extend.models.travel.travel.TravelsModel;
import com.jalvovik.haiertravel.personal.travels.TravelsNewActivity;
import com.jalvovik.haiertravel.travels.StrategyDetailActivity;
import com.jalvovik.haiertravel.travels.TravelsDetailActivity;
import com.tools.Functions;
import com.tools.helpers.HelperActivity;
import com.tools.interfaces.OnItemClickListener;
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

/************************************
 * 名称: TravelsFragment
 * 描述: 摄影和游记首页
 ************************************/
public class TravelsFragment extends Fragment implements View.OnClickListener {
    private View view;
    private SwipeRefreshLayout refreshableView;//下拉刷新布局
    private RecyclerView mRecyclerView;//内容显示布局
    private RecyclerView mRecyclerPop;//弹框布局
    private RelativeLayout btnNew;//新建按钮
    private TextView txtTitle;//标题
    private RelativeLayout btnType;//分类按钮
    private RelativeLayout btnOrder;//排序按钮
    private TextView btnReload;//网络异常或者无内容时加载按钮

    /**
     * Runs the completion poll in controlRefreshView; it is created with the fragment on the main
     * thread, so posted checks run on the UI thread.
     */
    private Handler handler = new Handler();
    private TravelsViewAdapter adapter;
    private SimpleCheckViewAdapter adapterPop;
    /**
     * Set while a delayed load-more is queued, so repeated idle scroll events at the bottom do not
     * queue several page requests.
     */
    private boolean isLoading = false;//加载更多标识
    private List<TravelsModel> lstData;
    private List<TypeModel> lstFilter;
    /**
     * Maps a request parameter name to its values; refreshListView joins each list with commas, so
     * {"stuffs": ["3","5"]} is sent as stuffs=3,5.
     */
    private Map<String, List<String>> filters;//筛选条件
    /**
     * Number of the last requested page; it starts at 0, becomes 1 on any non-paging refresh and
     * is decremented when a later page fails.
     */
    private int start = 0;//请求开始页
    /**
     * Page size; the scroll listener also uses it to detect a short final page.
     */
    private int limit = 20;//请求每页显示几条

    /**
     * Holds one done-flag per content kind (LIST, TYPE); false means a request is still in flight,
     * and the poll waits until every value is true.
     */
    private Map<Integer, Boolean> mapRefresh;//内容刷新标识
    /**
     * Keys of mapRefresh and flag values for refreshView; any other flag, such as 0, reloads both
     * kinds.
     */
    private static final int LIST = 1;
    private static final int TYPE = 2;

    private String keyword = "";//查询关键字
    /**
     * Sort code sent as orderCode; changeOrderBy keeps it equal to btnOrder's tag.
     */
    private String orderCode = "";//排序条件
    /**
     * Labels shown on the sort button for each sort code.
     */
    private Map<String, String> mapOrder = new HashMap<String, String>() {
        {
            put("1", "最新");
            put("2", "最热");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_travels, container, false);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the button and empty-view background drawables loaded in initBackground once the
        // fragment leaves its activity.
        gcBackground();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here, after onCreateView has set view.
        initView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes from screens that return search criteria; the whole filter map and the
        // keyword are replaced, not merged. Without data, only the list reloads.
        if (resultCode == 3003 || resultCode == 3001) {
            if (data != null) {
                filters.clear();
                Bundle bundle = data.getBundleExtra("data");
                filters.putAll((Map<? extends String, ? extends List<String>>) bundle.getSerializable("map"));
                keyword = data.getStringExtra("key");
            }
            // Only the list reloads; the categories stay as they are.
            refreshView(LIST, 1);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // A fragment shown again after being hidden reloads both the list and the categories,
            // with the spinner visible.
            refreshView(0, 1);
        }
    }

    private void initView() {
        refreshableView = (SwipeRefreshLayout) view.findViewById(R.id.refreshable_view);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.content_view);
        mRecyclerPop = (RecyclerView) view.findViewById(R.id.content_pop);
        txtTitle = (TextView) view.findViewById(R.id.txt_title);
        btnNew = (RelativeLayout) view.findViewById(R.id.btn_new);
        btnType = (RelativeLayout) view.findViewById(R.id.btn_type);
        btnOrder = (RelativeLayout) view.findViewById(R.id.btn_order);
        btnReload = (TextView) view.findViewById(R.id.btn_reload);

        // Must run after the three buttons are found, because it reaches into their child views.
        initBackground();

        lstData = new ArrayList<>();
        lstFilter = new ArrayList<>();
        filters = new HashMap<>();
        mapRefresh = new HashMap<>();
        // Both adapters share the list instances, so the parsers fill these lists in place and
        // then notify the adapters.
        adapter = new TravelsViewAdapter(getActivity(), lstData);
        adapterPop = new SimpleCheckViewAdapter(getActivity(), lstFilter);

        /****************************** LIST ******************************/
        //刷新View颜色
        refreshableView.setColorSchemeResources(R.color.color_50b100);
        // Pull-to-refresh setup; the end target 150 is in pixels.
        refreshableView.setProgressViewEndTarget(false, 150);
        //recyclerView设置
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);//布局管理器
        // GAP_HANDLING_NONE stops the manager from moving items between columns when the span
        // heights differ.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        mRecyclerView.setLayoutManager(layoutManager);//设置布局管理器
        mRecyclerPop.setLayoutManager(new LinearLayoutManager(getActivity()));//设置布局管理器

        /****************************** BIND DATA ******************************/
        mRecyclerView.setAdapter(adapter);
        mRecyclerPop.setAdapter(adapterPop);

        //加载显示数据
        initData();

        /****************************** BIND EVENT ******************************/
        //各种按钮点击
        btnNew.setOnClickListener(this);
        btnType.setOnClickListener(this);
        btnOrder.setOnClickListener(this);
        btnReload.setOnClickListener(this);

        //下拉刷新
        refreshableView.post(new Runnable() {
            @Override
            public void run() {
                refreshView(0, 0);
            }
        });
        refreshableView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshView(0, 1);
            }
        });

        //滑动加载更多
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Stops paging while a refresh runs or once the last page came back short. For
                // example, with start=2 and limit=20, a list of 35 items gives 40 > 35, so no
                // further page is requested.
                if (refreshableView.isRefreshing() || start * limit > lstData.size()) {
                    adapter.setFooterVisibility(false);
                    adapter.notifyItemRemoved(adapter.getItemCount());
                    return;
                }

                /*由于StaggeredGridLayoutManager是错位排列的，所以这里要获取所有最下面的item的位置
            （因为有的是高的item有的是低的item，最后一个position是错的）*/
                int[] view = new int[layoutManager.getSpanCount()];
                int[] last = layoutManager.findLastVisibleItemPositions(view);
                // Takes the largest last-visible position over both columns, since either column
                // can end lower.
                int lastVisibleItem = last[0];
                for (int temp : last) {
                    lastVisibleItem = temp > lastVisibleItem ? temp : lastVisibleItem;
                }

                //判断是否滑动到最下面
                if ((lastVisibleItem + 1) == adapter.getItemCount()) {
                    //显示加载布局
                    adapter.setFooterVisibility(true);
                    // The request is sent only once the fling has settled to idle, and after a
                    // 1-second delay. isLoading is cleared as soon as the request is sent, not
                    // when its reply comes back.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && !isLoading) {
                        //标记为加载状态
                        isLoading = true;
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                //加载最新数据
                                refreshView(LIST, 2);
                                //标记为空闲状态
                                isLoading = false;
                            }
                        }.sendEmptyMessageDelayed(0, 1000);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any scroll movement hides the footer; it reappears only when the bottom is
                // reached again.
                adapter.setFooterVisibility(false);
            }
        });

        //绑定适配器点击监听事件
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                TravelsModel model = lstData.get(position);
                Bundle bundle = new Bundle();
                bundle.putParcelable("model", model);
                Class<?> clazz = null;
                // Flag 1 opens the travel-note detail and flag 2 opens the guide detail. Any other
                // flag opens nothing.
                switch (model.getFlag()) {
                    case 1://摄影游记
                        clazz = TravelsDetailActivity.class;
                        break;
                    case 2://旅游攻略
                        clazz = StrategyDetailActivity.class;
                        break;
                }
                // Request code 1000 is used for every launch from this fragment.
                if (clazz != null)
                    HelperActivity.startActivityForResult(getActivity(), getFragment(), bundle, clazz, 1000);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });

        //绑定适配器点击监听事件
        adapterPop.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                TypeModel model = lstFilter.get(position);
                // Marks the tapped category and clears all others by id, so only one stays
                // checked.
                model.setChecked(true);

                for (int i = 0; i < lstFilter.size(); i++) {
                    TypeModel obj = lstFilter.get(i);
                    if (!obj.getId().equals(model.getId())) {
                        obj.setChecked(false);
                    }
                }
                adapterPop.notifyDataSetChanged();

                List<String> lst = new ArrayList<>();
                // Always true after setChecked(true) above, so the tapped id, even the empty id of
                // the "全部" entry, replaces the "stuffs" filter.
                if (model.isChecked()) {
                    lst.add(model.getId());
                }
                filters.put("stuffs", lst);
                // Updates the button label and its tag, which refreshTypeData uses to keep this
                // choice checked after the categories reload.
                changeType(model);
                showPopWindow(false);
                refreshView(LIST, 1);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });

        //点击pop布局隐藏自身
        mRecyclerPop.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch-down on the popup closes it. Returning false leaves the event
                // unconsumed, so the list's own touch handling still receives it.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showPopWindow(false);
                }
                return false;
            }
        });

        //点击标题布局隐藏pop布局
        view.findViewById(R.id.toolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopWindow(false);
            }
        });
    }

    /**
     * 内存吃紧动态加载背景图片
     */
    private void initBackground() {
        // Each call assumes a fixed view tree: btnNew's first child holds the icon, and btnType
        // and btnOrder each wrap a LinearLayout whose child 0 is the icon and child 1 the label.
        HelperMethod.setBackgroundDrawable(getActivity(), btnNew.getChildAt(0), R.drawable.action_new);
        HelperMethod.setBackgroundDrawable(getActivity(), ((LinearLayout) btnType.getChildAt(0)).getChildAt(0), R.drawable.action_tab1);
        HelperMethod.setBackgroundDrawable(getActivity(), ((LinearLayout) btnOrder.getChildAt(0)).getChildAt(0), R.drawable.action_tab2);
    }

    /**
     * 内存吃紧动态回收背景图片
     */
    private void gcBackground() {
        HelperMethod.clearBackgroundDrawable(btnNew.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(((LinearLayout) btnType.getChildAt(0)).getChildAt(0));
        HelperMethod.clearBackgroundDrawable(((LinearLayout) btnOrder.getChildAt(0)).getChildAt(0));
        // Also clears the empty-state image, which is a view not set up in initBackground.
        HelperMethod.clearBackgroundDrawable(view.findViewById(R.id.img_empty));
        HelperMethod.clearBitmapDrawable(getActivity());
    }

    private void initData() {
        // The title string comes from the com.tools resource package rather than this app's R.
        txtTitle.setText(com.tools.R.string.app_name);
        txtTitle.setTextColor(getResources().getColor(R.color.font_content));
        txtTitle.setTypeface(Typeface.DEFAULT_BOLD);
        txtTitle.setGravity(Gravity.CENTER_VERTICAL);
        txtTitle.setTextSize(18f);

        //RecyclerView的item宽高为RecyclerView宽度减去其左右margin值，再除以2
        int width = SizeUtil.getWindowScreen(getActivity())[0] - SizeUtil.dip2px(getActivity(), 5);
        adapter.setSize_W_H(width / 2);

        //初始化数据视图内容
        changeType(null);
        changeOrderBy();
        showPopWindow(false);
        // Called with no argument, which hides the list before any data has arrived.
        showErrorOrEmpty();
    }

    @Override
    public void onClick(View view) {
        Class<?> clazz = null;
        Bundle bundle = new Bundle();
        // The current category list is passed to every screen launched from here. The cast works
        // because lstFilter is created as an ArrayList.
        bundle.putParcelableArrayList("list", (ArrayList<TypeModel>) lstFilter);

        switch (view.getId()) {
            case R.id.btn_type:
                // The tag is the Boolean that showPopWindow stored, so this toggles the popup; the
                // tag is set in initData before any click can happen.
                boolean state = !(Boolean) mRecyclerPop.getTag();
                showPopWindow(state);
                break;
            case R.id.btn_order:
                // Flips between the two sort codes and reloads only the list.
                changeOrderBy();
                refreshView(LIST, 1);
                break;
            case R.id.btn_reload:
                refreshView(0, 1);
                break;
            case R.id.btn_new:
                // Returns early when checkLogin reports no logged-in user, so the create screen
                // opens only after login.
                if (!HelperMethod.checkLogin(getActivity(), new boolean[]{false})) {
                    return;
                }
                clazz = TravelsNewActivity.class;
                break;
        }
        if (clazz != null)
            HelperActivity.startActivityForResult(getActivity(), getFragment(), bundle, clazz, 1000);
    }

    /**
     * flag chooses what reloads: LIST, TYPE, or any other value for both. state is 0 (first load)
     * or 1 (refresh), both of which show the spinner, or 2 (next page), which does not.
     */
    private void refreshView(int flag, int state) {
        refreshableView.setRefreshing(state < 2);

        // Resets both done-flags to false and starts the poll before any request is sent, so a
        // fast reply cannot be missed.
        controlRefreshView();

        // For a known flag, the other kind is marked done at once. For example, flag LIST sets
        // TYPE to true, so only the list request is sent and the poll waits on it alone.
        if (mapRefresh.containsKey(flag)) {
            Object[] obj = mapRefresh.keySet().toArray();
            for (Object objTag : obj) {
                int key = (int) objTag;
                if (flag != key) {
                    mapRefresh.put(key, true);
                }
            }
        }

        if (!mapRefresh.get(LIST)) {
            refreshListView(state);
        }
        if (!mapRefresh.get(TYPE)) {
            refreshTypeView();
        }
    }

    /**
     * 获取类型
     */
    private void refreshTypeView() {
        String url = "http://api.example/sindar/smartourist/app/interfaces/common/getTypesList";
        // Category type 13 is requested as a form field in the POST body.
        Map<String, String> params = new HashMap<String, String>() {
            {
                put("type", "13");
            }
        };
        VolleyRequest.StringRequestPost(url, new VolleyListener<String>() {
            @Override
            public void onSuccess(String response) {
                refreshTypeData(response);
            }

            @Override
            public void onError(VolleyError error) {
                // Failure and cancel still mark the categories done, so the poll ends and the
                // spinner stops.
                mapRefresh.put(TYPE, true);
                Functions.ShowExceptionLog("异常：" + getFragment().getClass().getSimpleName() + " --> refreshTypeView()方法");
                error.printStackTrace();
            }

            @Override
            public void onCancel() {
                mapRefresh.put(TYPE, true);
            }
        }, params);
    }

    private void refreshTypeData(String data) {
        try {
            // Rebuilds the list from scratch with "全部" first. Each entry's checked state is taken
            // from btnType's tag, so the current selection stays checked after a reload.
            lstFilter.clear();
            TypeModel tag = new TypeModel("", "", "全部");
            tag.setChecked(btnType.getTag().equals(tag.getId()));
            lstFilter.add(tag);

            JSONObject obj = new JSONObject(data);
            String success = obj.getString("success");
            // When success is not "T", only the "全部" entry remains, and showPopWindow then refuses
            // to open the popup.
            if (success.equalsIgnoreCase("T")) {
                JSONArray arr = obj.getJSONArray("data");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject object = arr.getJSONObject(i);
                    TypeModel model = new TypeModel();
                    model.setId(object.getString("id"));
                    model.setName(object.getString("name"));
                    model.setChecked(btnType.getTag().equals(model.getId()));
                    lstFilter.add(model);
                }
            }
        } catch (Exception e) {
            Functions.ShowExceptionLog("异常：" + getFragment().getClass().getSimpleName() + " --> refreshTypeData()方法");
            e.printStackTrace();
        } finally {
            // Runs on success, parse failure or a non-"T" reply alike, so the poll always sees the
            // categories finish.
            mapRefresh.put(TYPE, true);
        }
    }

    /**
     * 获取列表
     *
     * @param state 第一次刷新：0，刷新数据：1，加载数据：2
     */
    private void refreshListView(int state) {
        // Paging moves to the next page; any other state goes back to page 1, which the parser
        // treats as replacing the list.
        if (state == 2) {
            start++;
        } else {
            start = 1;
        }
        String url = "http://api.example/sindar/smartourist/app/interfaces/travel/getTravelList";
        Map<String, String> params = new HashMap<String, String>() {
            {
                put("title", keyword);
                put("orderCode", orderCode);
                put("page", String.valueOf(start));
                put("limit", String.valueOf(limit));
            }
        };
        // Each filter key becomes one parameter whose value is the comma-joined list. A key with
        // the same name as a fixed parameter overwrites it.
        Object[] obj = filters.keySet().toArray();
        StringBuffer sb = new StringBuffer();
        for (Object objTag : obj) {
            sb.setLength(0);
            List<String> lst = filters.get(objTag);
            for (int i = 0; i < lst.size(); i++) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(lst.get(i));
            }
            params.put(String.valueOf(objTag), sb.toString());
        }
        VolleyRequest.StringRequestPost(url, new VolleyListener<String>() {
            @Override
            public void onSuccess(String response) {
                refreshListData(response);
            }

            @Override
            public void onError(VolleyError error) {
                // Steps the page back so the next scroll retries the same page; page 1 is never
                // taken below 1.
                if (start > 1)
                    start--;
                mapRefresh.put(LIST, true);
                // The LIST value (1) selects the error view, which hides the list whatever it
                // already holds.
                showErrorOrEmpty(LIST);
                Functions.ShowExceptionLog("异常：" + getFragment().getClass().getSimpleName() + " --> refreshListView()方法");
                error.printStackTrace();
            }

            @Override
            public void onCancel() {
                if (start > 1)
                    start--;
                mapRefresh.put(LIST, true);
                // Cancel uses the plain mode instead, which shows the list unless it is empty.
                showErrorOrEmpty(2);
            }
        }, params);
    }

    private void refreshListData(String data) {
        boolean pageFailed = false;
        try {
            // A first-page reply replaces the list; later pages append to it.
            if (start == 1)
                lstData.clear();
            JSONObject obj = new JSONObject(data);
            String success = obj.getString("success");
            if (success.equalsIgnoreCase("T")) {
                JSONArray arr = obj.getJSONArray("data");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject object = arr.getJSONObject(i);
                    TravelsModel model = new TravelsModel();
                    model.setId(object.getString("id"));
                    model.setImage(HelperMethod.dealImagePath(object.getString("cover")));
                    model.setTitle(object.getString("title"));
                    model.setContent(object.getString("content"));
                    model.setVideo(HelperMethod.dealVideoPath(object.getString("video")));
                    // The "types" value becomes the flag that the item-click handler uses to
                    // choose a detail screen.
                    model.setFlag(HelperMethod.dealInt(object, "types"));
                    model.setTime(HelperMethod.removeNull(object, "releaseTime"));
                    model.setPersonId(object.getString("userId"));
                    model.setPersonImage(HelperMethod.dealImagePath(object.getString("manPicture")));
                    model.setPersonName(object.getString("userName"));
                    model.setNumBrowse(HelperMethod.dealInt(object, "viewNum"));
                    model.setNumLike(HelperMethod.dealInt(object, "likeNum"));

                    // imgSize arrives as a JSON array encoded inside a string, so it is parsed a
                    // second time. A missing, null or empty value skips the size handling.
                    if (object.has("imgSize") && !object.isNull("imgSize") && !TextUtils.isEmpty(object.getString("imgSize"))) {
                        List<ImageModel> lstSize = new ArrayList<>();
                        try {
                            JSONArray arrImgSize = new JSONArray(object.getString("imgSize"));
                            for (int j = 0; j < arrImgSize.length(); j++) {
                                JSONObject objImgSize = arrImgSize.getJSONObject(j);
                                ImageModel size = new ImageModel();
                                size.setWidth(HelperMethod.dealInt(objImgSize, "width"));
                                size.setHeight(HelperMethod.dealInt(objImgSize, "height"));
                                lstSize.add(size);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //判断第一张图片尺寸
                        if (lstSize.size() > 0) {
                            ImageModel size = lstSize.get(0);
                            model.setWidth(size.getWidth());
                            model.setHeight(size.getHeight());
                        }
                        //判断所有图片尺寸
                        for (int j = 0; j < lstSize.size() && j < model.getImages().size(); j++) {
                            ImageModel size = lstSize.get(j);
                            ImageModel img = model.getImages().get(j);
                            img.setWidth(size.getWidth());
                            img.setHeight(size.getHeight());
                        }
                    }
                    lstData.add(model);
                }
            } else if (start > 1) {
                pageFailed = true;
                String message = obj.getString("message");
                ToastUtil.showShort(getActivity(), message);
            }
        } catch (Exception e) {
            Functions.ShowExceptionLog("异常：" + getFragment().getClass().getSimpleName() + " --> refreshListData()方法");
            e.printStackTrace();
        } finally {
            // Always marks the list done, whether the reply parsed or threw, so the spinner cannot
            // stay on.
            mapRefresh.put(LIST, true);
            // Jumps back to the top after a fresh first page, so a new filter or sort is not shown
            // from an old scroll position.
            if (start == 1 && lstData.size() > 0) {
                mRecyclerView.scrollToPosition(0);
            }
            showErrorOrEmpty(2);
            if (pageFailed)
                start--;
        }
    }

    /**
     * 说明：控制内容刷新
     */
    private void controlRefreshView() {
        // Clearing first drops any flags from an earlier round, so each call waits only on the two
        // requests it starts.
        mapRefresh.clear();
        mapRefresh.put(LIST, false);
        mapRefresh.put(TYPE, false);
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean isFlag = true;
                Object[] obj = mapRefresh.keySet().toArray();
                for (Object objTag : obj) {
                    // Every 100ms the poll checks whether each kind has finished and reposts
                    // itself until all have. The final notify redraws the grid and removes the
                    // load-more footer row.
                    if (!mapRefresh.get(objTag)) {
                        isFlag = false;
                        break;
                    }
                }
                if (isFlag) {
                    refreshableView.setRefreshing(false);
                    adapter.notifyDataSetChanged();
                    adapter.notifyItemRemoved(adapter.getItemCount());
                } else {
                    handler.postDelayed(this, 100);
                }
            }
        });
    }

    private void showPopWindow(boolean isShow) {
        // The popup opens only when at least one real category exists besides "全部". The stored
        // Boolean tag lets onClick toggle it.
        isShow = isShow && lstFilter.size() > 1;
        mRecyclerPop.setTag(isShow);
        mRecyclerPop.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (isShow) {
            adapterPop.notifyDataSetChanged();
        }
    }

    private void changeType(TypeModel model) {
        if (model == null) {
            // A null model stands for the "全部" placeholder, whose empty id is written to the tag.
            model = new TypeModel("", "", "全部");
        }
        btnType.setTag(model.getId());
        ((TextView) ((LinearLayout) btnType.getChildAt(0)).getChildAt(1)).setText(model.getName());
    }

    private void changeOrderBy() {
        // Toggles the sort code: no tag or "1" gives "2", anything else gives "1". The first call,
        // from initData, therefore starts at "2" ("最热"), and the first click on the sort button
        // moves to "1".
        String code = "2";
        Object obj = btnOrder.getTag();
        if (obj == null) {
            code = "2";
        } else if (obj.equals("1")) {
            code = "2";
        } else {
            code = "1";
        }
        btnOrder.setTag(code);
        ((TextView) ((LinearLayout) btnOrder.getChildAt(0)).getChildAt(1)).setText(mapOrder.get(code));
        orderCode = code;
    }

    private void showErrorOrEmpty(int... flag) {
        // Three modes. No argument hides the list and shows nothing (code 3). Flag 1 means error:
        // list hidden, code -1. Any other flag hides the list only when it is empty, again with
        // code 3.
        boolean bol = flag.length > 0 && (flag[0] == 1 || lstData.size() == 0);
        mRecyclerView.setVisibility(bol || flag.length == 0 ? View.GONE : View.VISIBLE);
        HelperMethod.showErrorOrEmpty(view, bol, flag.length > 0 && flag[0] == 1 ? -1 : 3);
    }

    /**
     * 说明：生成静态测试数据
     */
    private void createJsonTestType() {
        try {
            // Builds a reply in the same shape as the category service and sends it through the
            // real parser.
            String[] arrType = new String[]{"亲子类", "团建类", "游学类", "训练类"};
            JSONArray arr = new JSONArray();
            for (int i = 0; i < arrType.length; i++) {
                JSONObject item = new JSONObject();
                item.put("id", i);
                item.put("name", arrType[i]);
                arr.put(item);
            }
            JSONObject obj = new JSONObject();
            obj.put("success", "T");
            obj.put("message", "");
            obj.put("data", arr);
            refreshTypeData(obj.toString());
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getFragment().getClass().getSimpleName() + " --> createJsonTestType()方法");
            e.printStackTrace();
        }
    }

    /**
     * 说明：生成静态测试数据
     */
    private void createJsonTestList() {
        try {
            Random rd = new Random();
            Calendar cal = Calendar.getInstance();
            String[] arrName = new String[]{"亲子类", "团建类", "游学类", "训练类"};
            // If the "flag" filter holds a number, every generated item uses that type. Otherwise
            // each item gets a random type, 1 or 2.
            List<String> lst = filters.get("flag");
            String flag = HelperMethod.isNullOrEmpty(lst) ? "" : lst.get(0);
            JSONArray arr = new JSONArray();
            for (int i = 0; i < limit; i++) {
                // Each generated item is dated one day earlier than the one before it, counting
                // back from now.
                cal.add(Calendar.DAY_OF_MONTH, -1);
                // Items of type 1 may get a video; the others always get an empty video path.
                int types = RegexUtil.isNum(flag) ? Integer.valueOf(flag) : (rd.nextInt(2) + 1);
                JSONObject item = new JSONObject();
                item.put("id", i);
                item.put("cover", "car.jpg");
                item.put("title", types == 1 ? "旅途游记" : "旅游攻略");
                item.put("content", "详情介绍");
                item.put("video", types == 1 && rd.nextBoolean() ? "mp4_01.mp4" : "");
                item.put("types", types);
                item.put("releaseTime", TimeUtil.Time2String(cal.getTime(), "yyyy-MM-dd HH:mm:ss"));
                item.put("userId", i);
                item.put("manPicture", "personal.jpg");
                item.put("userName", "王大锤");
                item.put("viewNum", rd.nextInt(99999));
                item.put("likeNum", rd.nextInt(99999));
                JSONArray arrImg = new JSONArray();
                for (int j = 0; j < rd.nextInt(5); j++) {
                    JSONObject item2 = new JSONObject();
                    item2.put("id", j);
                    item2.put("pictrue", "camp.jpg");
                    arrImg.put(item2);
                }
                item.put("imageList", arrImg);
                item.put("imgSize", "");

                JSONArray arrLabel = new JSONArray();
                for (int j = 0; j < rd.nextInt(arrName.length); j++) {
                    JSONObject item2 = new JSONObject();
                    item2.put("strategyLabel", j);
                    item2.put("name", arrName[j]);
                    arrLabel.put(item2);
                }
                item.put("labelList", arrLabel);
                arr.put(item);
            }
            JSONObject obj = new JSONObject();
            obj.put("success", "T");
            obj.put("message", "");
            obj.put("data", arr);
            // Page handling and the page-1 clear follow the current value of start, just as for a
            // real reply.
            refreshListData(obj.toString());
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getFragment().getClass().getSimpleName() + " --> createJsonTestList()方法");
            e.printStackTrace();
        }
    }

    /**
     * 返回当前Fragment
     */
    private Fragment getFragment() {
        // Gives anonymous listeners a reference to the fragment, since this inside them refers to
        // the listener object.
        return this;
    }
}
