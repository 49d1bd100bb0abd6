/*
 * Builds the app's home screen: a banner slideshow and three content sections, each filled from
 * its own POST request whose JSON reply is parsed into a list field and then rendered into
 * inflated rows. Every load goes through refreshView, which first resets the four completion flags
 * in mapRefresh and starts a 100 ms polling loop; each request callback sets its flag to true, and
 * the loop stops the pull-to-refresh spinner only once all four are set. The three section
 * callbacks also record a status on their container's tag, and showErrorOrEmpty combines those
 * tags with the list sizes to choose between content, an error view and an empty view. initView
 * must run after onCreateView has inflated the root, because every view lookup and every render
 * goes through that root and the list fields it creates.
 */
package com.jalvovik.haiertravel.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cosmoplat.rv.R;
import com.jalvovik.extend.helpers.HelperData;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.helpers.HelperShared;
import com.jalvovik.extend.models.home.HomeModel;
import com.jalvovik.extend.models.home.SlideModel;
import com.jalvovik.extend.models.single.TypeModel;
import com.jalvovik.extend.models.travel.camp.CampModel;
import com.jalvovik.extend.models.travel.line.LineModel;
import com.jalvovik.extend.models.travel.travel.TravelsModel;
import com.jalvovik.extend.view.SlideHomeShowView;
import com.jalvovik.haiertravel.MainActivity;
import com.jalvovik.haiertravel.camp.CampActivity;
import com.jalvovik.haiertravel.camp.CampDetailActivity;
import com.jalvovik.haiertravel.custom.CustomActivity;
import com.jalvovik.haiertravel.line.LineActivity;
import com.jalvovik.haiertravel.line.LineDetailActivity;
import com.jalvovik.haiertravel.search.SearchActivity;
import com.jalvovik.haiertravel.single.web.WebActivity;
import com.jalvovik.haiertravel.travels.StrategyDetailActivity;
import com.jalvovik.haiertravel.travels.TravelsDetailActivity;
import com.tools.Functions;
import com.tools.helpers.HelperActivity;
import com.tools.utils.SizeUtil;
import com.tools.utils.ToastUtil;
import com.tools.utils.VolleyUtil.VolleyListener;
import com.tools.utils.VolleyUtil.VolleyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomeFragment extends Fragment implements OnClickListener {

    /**
     * Root inflated in onCreateView; every findViewById here goes through it, so initView and
     * gcBackground need it to be set first.
     */
    private View view;

    /**
     * Keys into mapRefresh, one per request tracked by the spinner; the three list keys also
     * select which section's tag showErrorOrEmpty updates.
     */
    private static final int SLIDE = 1;
    private static final int LIST1 = 2;
    private static final int LIST2 = 3;
    private static final int LIST3 = 4;

    /**
     * Besides the spinner, its enabled state decides whether refreshView shows the spinner at all,
     * and controlRefreshView disables it after a full load.
     */
    private SwipeRefreshLayout refreshableView;
    /**
     * Rebuilt by refreshSlide each time slides arrive, and destroyed in onDetach and before each
     * rebuild.
     */
    private SlideHomeShowView mSlideView;
    /**
     * Shown only when there are no slides, as the fallback in the banner area.
     */
    private View btnAction;
    private LinearLayout btnSearch;
    /**
     * The three section containers; their tags hold the section's load status (null pending, 1
     * network error, 2 finished), which showErrorOrEmpty reads.
     */
    private LinearLayout layoutTravel;
    private LinearLayout layoutCamp;
    private LinearLayout layoutLine;
    private TextView btnTravel;
    private TextView btnCamp;
    private TextView btnLine;
    private TextView btnReload;

    /**
     * Each list is cleared at the start of its parse method and read by the matching render
     * method, so a render always reflects the latest parse.
     */
    private List<SlideModel> lstSlide;
    /**
     * Holds bigPic, then at most two smallPic entries, then every otherList entry, in that order;
     * refreshTravel splits them by view type.
     */
    private List<HomeModel> lstTravel;
    /**
     * Three fixed card slots at the top of the travel section; each slot's tag is set to the
     * HomeModel it shows, and its click handler reads that tag.
     */
    private List<View> lstLayoutTravels;
    private List<CampModel> lstCamp;
    private List<LineModel> lstLine;

    /**
     * Completion flag per request key; controlRefreshView sets all four to false and each callback
     * or parse method sets its own to true.
     */
    private Map<Integer, Boolean> mapRefresh;
    /**
     * Created with the fragment and used by the polling runnable in controlRefreshView, which
     * reposts itself on it.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment framework adds the returned view to the
        // container.
        view = inflater.inflate(R.layout.fragment_home, container, false);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Stops the slideshow and releases the background drawables; gcBackground reads view and
        // btnSearch, so it relies on initView having run.
        super.onDetach();
        if (mSlideView != null) {
            mSlideView.destroy();
        }
        gcBackground();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here rather than in onCreateView because initView and the render methods call
        // getActivity for sizes and inflation.
        initView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads every section each time the fragment is shown again after being hidden.
        if (!hidden) {
            refreshView();
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        refreshableView = (SwipeRefreshLayout) view.findViewById(R.id.refreshable_view);
        mSlideView = (SlideHomeShowView) view.findViewById(R.id.slideshowView);
        btnAction = view.findViewById(R.id.btn_action);
        btnSearch = (LinearLayout) view.findViewById(R.id.btn_search);
        layoutTravel = (LinearLayout) view.findViewById(R.id.layout_travel);
        layoutCamp = (LinearLayout) view.findViewById(R.id.layout_camp);
        layoutLine = (LinearLayout) view.findViewById(R.id.layout_line);
        btnTravel = (TextView) view.findViewById(R.id.btn_travel);
        btnCamp = (TextView) view.findViewById(R.id.btn_camp);
        btnLine = (TextView) view.findViewById(R.id.btn_line);
        btnReload = (TextView) view.findViewById(R.id.btn_reload);
        // The order of the three slots is the order refreshTravel fills them in.
        lstLayoutTravels = new ArrayList<>();
        lstLayoutTravels.add(view.findViewById(R.id.layout_travel1));
        lstLayoutTravels.add(view.findViewById(R.id.layout_travel2));
        lstLayoutTravels.add(view.findViewById(R.id.layout_travel3));
        // Needs btnSearch, so it must follow the lookups above.
        initBackground();

        // The lists and map must exist before initData, whose render calls read the list sizes.
        lstSlide = new ArrayList<>();
        lstTravel = new ArrayList<>();
        lstCamp = new ArrayList<>();
        lstLine = new ArrayList<>();
        mapRefresh = new HashMap<>();
        refreshableView.setColorSchemeResources(R.color.color_50b100);
        // Fixes where the spinner stops, 150 pixels down, without scaling it.
        refreshableView.setProgressViewEndTarget(false, 150);

        // Renders every section with empty lists, so all sections start hidden and the slide area
        // shows its fallback image.
        initData();

        btnAction.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        btnTravel.setOnClickListener(this);
        btnCamp.setOnClickListener(this);
        btnLine.setOnClickListener(this);
        btnReload.setOnClickListener(this);

        // Posted so the layout exists before the spinner is turned on; the first real load starts
        // two seconds later through refreshView.
        refreshableView.post(new Runnable() {
            public void run() {
                refreshableView.setRefreshing(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshView();
                    }
                }, 2000);
            }
        });

        // A pull triggers the same full reload as the first load.
        refreshableView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshView();
            }
        });

        //给顶部旅游模块的条目添加点击事件
        for (int i = 0; i < lstLayoutTravels.size(); i++) {
            lstLayoutTravels.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    goPageFromTravel((HomeModel) v.getTag());
                }
            });
        }
    }

    /**
     * Sets the search icon and the three section title images; gcBackground clears the same views.
     */
    private void initBackground() {
        HelperMethod.setBackgroundDrawable(getActivity(), btnSearch.getChildAt(0), R.drawable.action_search1);
        HelperMethod.setBackgroundDrawable(getActivity(), view.findViewById(R.id.img_title1), R.drawable.img_main_title_1);
        HelperMethod.setBackgroundDrawable(getActivity(), view.findViewById(R.id.img_title2), R.drawable.img_main_title_2);
        HelperMethod.setBackgroundDrawable(getActivity(), view.findViewById(R.id.img_title3), R.drawable.img_main_title_3);
    }

    /**
     * Clears the fallback banner image, the empty-view image and the four views set in
     * initBackground, then releases the bitmap drawables held for this activity.
     */
    private void gcBackground() {
        HelperMethod.clearBackgroundDrawable(view.findViewById(R.id.img));
        HelperMethod.clearBackgroundDrawable(btnSearch.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(view.findViewById(R.id.img_empty));
        HelperMethod.clearBackgroundDrawable(view.findViewById(R.id.img_title1));
        HelperMethod.clearBackgroundDrawable(view.findViewById(R.id.img_title2));
        HelperMethod.clearBackgroundDrawable(view.findViewById(R.id.img_title3));
        HelperMethod.clearBitmapDrawable(getActivity());
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The slide area is the RelativeLayout holding the search button; its height is the first
        // screen dimension from SizeUtil.getWindowScreen scaled by 300/375, so 1080 gives 864.
        RelativeLayout layoutRootSlide = (RelativeLayout) btnSearch.getParent();
        LayoutParams lpRootSlide = layoutRootSlide.getLayoutParams();
        lpRootSlide.height = SizeUtil.getWindowScreen(getActivity())[0] * 300 / 375;
        layoutRootSlide.setLayoutParams(lpRootSlide);

        // First render with empty lists; calling showErrorOrEmpty with no status sets all three
        // tags to null, so the sections' shared parent stays hidden until every section has
        // reported.
        refreshSlide();
        refreshTravel();
        refreshCamp();
        refreshLine();
        showErrorOrEmpty(LIST1);
        showErrorOrEmpty(LIST2);
        showErrorOrEmpty(LIST3);
    }

    @Override
    public void onClick(View v) {
        // Stays null for buttons that do not open an activity: the travel button asks MainActivity
        // to switch to tab 1, and the reload button reloads here and asks MainActivity to refresh
        // its data.
        Class<?> clazz = null;
        switch (v.getId()) {
            case R.id.btn_action:
                clazz = CustomActivity.class;
                break;
            case R.id.btn_search:
                clazz = SearchActivity.class;
                break;
            case R.id.btn_travel:
                MainActivity.refreshFragmentListener(getActivity(), 1);
                break;
            case R.id.btn_camp:
                clazz = CampActivity.class;
                break;
            case R.id.btn_line:
                clazz = LineActivity.class;
                break;
            case R.id.btn_reload:
                refreshView();
                MainActivity.refreshDataListener(getActivity());
                break;
            default:
                break;
        }
        if (clazz != null) {
            HelperActivity.startActivity(getActivity(), clazz);
        }
    }

    /**
     * Starts every load; the spinner is shown only while the refresh view is still enabled, and
     * the flags are reset before any request is sent so no callback can mark itself done before
     * the reset.
     */
    private void refreshView() {
        refreshableView.setRefreshing(refreshableView.isEnabled());
        controlRefreshView();
        // Slides are requested only while none are loaded; otherwise their flag is set at once so
        // the polling loop does not wait for a request that was never sent.
        if (lstSlide.size() > 0) {
            mapRefresh.put(SLIDE, true);
        } else {
            refreshSlideView();
        }
        refreshList1View();
        refreshList2View();
        refreshList3View();
        // These two queries are not tracked in mapRefresh; the hot-search reply is ignored here,
        // and the user-info reply only tells MainActivity to refresh its message state.
        HelperData.queryHotSearch(getActivity(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
            }
        });
        HelperData.queryUserInfo(getActivity(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                MainActivity.refreshMessageListener(getActivity());
            }
        });
    }

    /**
     * 刷新顶部幻灯片数据
     */
    private void refreshSlideView() {
        // The request carries no fields; the same empty map is used by every section request.
        HashMap<String, String> params = new HashMap<>();
        VolleyRequest.StringRequestPost("http://api.example/sindar/smartourist/app/interfaces/banner/getAppBannerList", new VolleyListener<String>() {
            @Override
            public void onSuccess(String result) {
                refreshSlideData(result);
            }

            // On error or cancel only the flag is set, so the slide area keeps whatever it last
            // showed.
            @Override
            public void onError(VolleyError error) {
                mapRefresh.put(SLIDE, true);
                Functions.ShowExceptionLog("异常：" + getFragment().getClass().getSimpleName() + " --> refreshSlideView()方法");
                error.printStackTrace();
            }

            @Override
            public void onCancel() {
                mapRefresh.put(SLIDE, true);
            }
        }, params);
    }

    /**
     * 刷新顶部幻灯片真实数据
     */
    private void refreshSlideData(String result) {
        // Clears first and appends item by item, so a parse failure partway leaves the items read
        // before it; a success value other than "T" (any case) leaves the list empty and the
        // fallback image is shown.
        try {
            lstSlide.clear();

            // 解析result
            JSONObject jsonObject = new JSONObject(result);
            String success = jsonObject.getString("success");

            if (success.equalsIgnoreCase("T")) {
                JSONArray dataJsonArray = jsonObject.getJSONArray("data");
                JSONObject itemJsonObject;
                for (int i = 0; i < dataJsonArray.length(); i++) {
                    itemJsonObject = dataJsonArray.getJSONObject(i);
                    SlideModel slideModel = new SlideModel();
                    slideModel.setId(itemJsonObject.getString("id"));
                    // The picture path goes through dealImagePath and the jump type through
                    // dealInt; the jump type later picks the click target in refreshSlide.
                    slideModel.setImage(HelperMethod.dealImagePath(itemJsonObject.getString("picture")));
                    slideModel.setType(HelperMethod.dealInt(itemJsonObject, "jumpType"));
                    slideModel.setModelId(itemJsonObject.getString("objectId"));
                    slideModel.setUrl(itemJsonObject.getString("url"));
                    //为页面数据List赋值
                    lstSlide.add(slideModel);
                }
            }

        } catch (Exception e) {
            Functions.ShowExceptionLog("异常：" + getFragment().getClass().getSimpleName() + " --> refreshSlideData()方法");
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, so the flag is always set and the banner is
            // always re-rendered from whatever the list holds.
            mapRefresh.put(SLIDE, true);
            refreshSlide();
        }
    }

    /**
     * 刷新第一部分数据
     */
    private void refreshList1View() {
        // Loads the first section; the error callback records status 1 and the cancel callback
        // status 2 before refreshing the combined error view.
        HashMap<String, String> params = new HashMap<>();
        VolleyRequest.StringRequestPost("http://api.example/sindar/smartourist/app/interfaces/travel/getYsyqData", new VolleyListener<String>() {
            @Override
            public void onSuccess(String result) {
                refreshList1Data(result);
            }

            @Override
            public void onError(VolleyError error) {
                mapRefresh.put(LIST1, true);
                showErrorOrEmpty(LIST1, 1);
                Functions.ShowExceptionLog("异常：" + getFragment().getClass().getSimpleName() + " --> refreshList1View()方法");
                error.printStackTrace();
            }

            @Override
            public void onCancel() {
                mapRefresh.put(LIST1, true);
                showErrorOrEmpty(LIST1, 2);
            }
        }, params);
    }

    /**
     * 刷新第一部分数据真实数据
     */
    private void refreshList1Data(String result) {
        // Builds lstTravel in a fixed order: the single bigPic, up to two smallPic entries, then
        // all otherList entries; for example a reply with one bigPic, three smallPic and four
        // otherList entries yields 1 + 2 + 4 = 7 models.
        try {
            lstTravel.clear();
            // 解析result
            JSONObject jsonObject = new JSONObject(result);
            String success = jsonObject.getString("success");
            if (success.equalsIgnoreCase("T")) {
                JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                // isNull is true both for a missing key and for an explicit JSON null, so either
                // skips the block.
                if (!dataJsonObject.isNull("bigPic")) {
                    JSONObject itemJsonObject = dataJsonObject.getJSONObject("bigPic");
                    HomeModel homeModel = new HomeModel();
                    homeModel.setId(itemJsonObject.getString("id"));
                    homeModel.setView(HelperMethod.dealInt(itemJsonObject, "viewType"));
                    homeModel.setType(HelperMethod.dealInt(itemJsonObject, "type"));
                    homeModel.setModelId(itemJsonObject.getString("objectId"));
                    homeModel.setTitle(itemJsonObject.getString("title"));
                    homeModel.setDesc(itemJsonObject.getString("titleSec"));
                    homeModel.setImage(HelperMethod.dealImagePath(itemJsonObject.getString("picture")));
                    homeModel.setNumBrowse(HelperMethod.dealInt(itemJsonObject, "viewNum"));
                    //为页面数据List赋值
                    lstTravel.add(homeModel);
                }
                if (!dataJsonObject.isNull("smallPic")) {
                    JSONArray smallPicArray = dataJsonObject.getJSONArray("smallPic");
                    JSONObject itemJsonObject;
                    // Stops after two entries even if the array is longer.
                    for (int i = 0; i < smallPicArray.length() && i < 2; i++) {
                        itemJsonObject = smallPicArray.getJSONObject(i);
                        HomeModel homeModel = new HomeModel();
                        homeModel.setId(itemJsonObject.getString("id"));
                        homeModel.setView(HelperMethod.dealInt(itemJsonObject, "viewType"));
                        homeModel.setType(HelperMethod.dealInt(itemJsonObject, "type"));
                        homeModel.setModelId(itemJsonObject.getString("objectId"));
                        homeModel.setTitle(itemJsonObject.getString("title"));
                        homeModel.setDesc(itemJsonObject.getString("titleSec"));
                        homeModel.setImage(HelperMethod.dealImagePath(itemJsonObject.getString("picture")));
                        homeModel.setNumBrowse(HelperMethod.dealInt(itemJsonObject, "viewNum"));
                        //为页面数据List赋值
                        lstTravel.add(homeModel);
                    }
                }
                if (!dataJsonObject.isNull("otherList")) {
                    JSONArray otherListArray = dataJsonObject.getJSONArray("otherList");
                    JSONObject itemJsonObject;
                    for (int i = 0; i < otherListArray.length(); i++) {
                        itemJsonObject = otherListArray.getJSONObject(i);
                        HomeModel homeModel = new HomeModel();
                        homeModel.setId(itemJsonObject.getString("id"));
                        homeModel.setView(HelperMethod.dealInt(itemJsonObject, "viewType"));
                        homeModel.setType(HelperMethod.dealInt(itemJsonObject, "type"));
                        homeModel.setModelId(itemJsonObject.getString("objectId"));
                        homeModel.setTitle(itemJsonObject.getString("title"));
                        homeModel.setDesc(itemJsonObject.getString("titleSec"));
                        homeModel.setImage(HelperMethod.dealImagePath(itemJsonObject.getString("picture")));
                        homeModel.setNumBrowse(HelperMethod.dealInt(itemJsonObject, "viewNum"));
                        //为页面数据List赋值
                        lstTravel.add(homeModel);
                    }
                }
            }

        } catch (Exception e) {
            Functions.ShowExceptionLog("异常：" + getFragment().getClass().getSimpleName() + " --> refreshList1Data()方法");
            e.printStackTrace();
        } finally {
            // Status 2 is recorded even after a parse failure, so the section counts as finished
            // with whatever entries were parsed before the failure.
            mapRefresh.put(LIST1, true);
            refreshTravel();
            showErrorOrEmpty(LIST1, 2);
        }
    }

    /**
     * 刷新第二部分数据
     */
    private void refreshList2View() {
        HashMap<String, String> params = new HashMap<>();
        // Loads the second section, the camp list, with the same status handling as the first.
        VolleyRequest.StringRequestPost("http://api.example/sindar/smartourist/app/interfaces/camp/getSelectionCamp", new VolleyListener<String>() {
            @Override
            public void onSuccess(String result) {
                refreshList2Data(result);
            }

            @Override
            public void onError(VolleyError error) {
                mapRefresh.put(LIST2, true);
                showErrorOrEmpty(LIST2, 1);
                Functions.ShowExceptionLog("异常：" + getFragment().getClass().getSimpleName() + " --> refreshList2View()方法");
                error.printStackTrace();
            }

            @Override
            public void onCancel() {
                mapRefresh.put(LIST2, true);
                showErrorOrEmpty(LIST2, 2);
            }
        }, params);
    }

    /**
     * 刷新第二部分数据真实数据
     */
    private void refreshList2Data(String result) {
        // Keeps at most four camps; type becomes 1 when newType is "1", otherwise 2 when
        // selectionType is "1", otherwise it is left unset; getString turns a numeric 1 into "1",
        // so both forms match.
        try {
            lstCamp.clear();
            // 解析result
            JSONObject jsonObject = new JSONObject(result);
            String success = jsonObject.getString("success");
            if (success.equalsIgnoreCase("T")) {
                JSONArray dataJsonArray = jsonObject.getJSONArray("data");
                JSONObject itemJsonObject;
                for (int i = 0; i < dataJsonArray.length() && i < 4; i++) {
                    itemJsonObject = dataJsonArray.getJSONObject(i);
                    CampModel campModel = new CampModel();
                    campModel.setId(itemJsonObject.getString("campId"));
                    campModel.setName(itemJsonObject.getString("title"));
                    campModel.setDesc(itemJsonObject.getString("titleSec"));
                    campModel.setImage(HelperMethod.dealImagePath(itemJsonObject.getString("picture")));
                    if (itemJsonObject.getString("newType").equals("1")) {
                        campModel.setType(1);//新建
                    } else if (itemJsonObject.getString("selectionType").equals("1")) {
                        campModel.setType(2);//精选
                    }
                    if (!itemJsonObject.isNull("stuffs")) {
                        // The stuffs string is split on commas, empty pieces are skipped and at
                        // most two labels are kept; for example "a,,b,c" yields the labels a and
                        // b.
                        String[] arr = itemJsonObject.getString("stuffs").split(",");
                        List<TypeModel> lstType = new ArrayList<>();
                        for (String type : arr) {
                            if (lstType.size() >= 2) {
                                break;
                            }
                            if (!TextUtils.isEmpty(type)) {
                                // Only the third constructor argument carries the label text; the
                                // other two are empty strings.
                                lstType.add(new TypeModel("", "", type));
                            }
                        }
                        campModel.setTypes(lstType);
                    }
                    //为页面数据List赋值
                    lstCamp.add(campModel);
                }
            }

        } catch (Exception e) {
            Functions.ShowExceptionLog("异常：" + getFragment().getClass().getSimpleName() + " --> refreshList2Data()方法");
            e.printStackTrace();
        } finally {
            // As in the first section, the camp flag and status 2 are recorded whether or not
            // parsing succeeded.
            mapRefresh.put(LIST2, true);
            refreshCamp();
            showErrorOrEmpty(LIST2, 2);
        }
    }

    /**
     * 刷新第三部分数据
     */
    private void refreshList3View() {
        HashMap<String, String> params = new HashMap<>();
        // Loads the third section, the route list, with the same status handling as the other two.
        VolleyRequest.StringRequestPost("http://api.example/sindar/smartourist/app/interfaces/travel/getGftyData", new VolleyListener<String>() {
            @Override
            public void onSuccess(String result) {
                refreshList3Data(result);
            }

            @Override
            public void onError(VolleyError error) {
                mapRefresh.put(LIST3, true);
                showErrorOrEmpty(LIST3, 1);
                Functions.ShowExceptionLog("异常：" + getFragment().getClass().getSimpleName() + " --> refreshList3View()方法");
                error.printStackTrace();
            }

            @Override
            public void onCancel() {
                mapRefresh.put(LIST3, true);
                showErrorOrEmpty(LIST3, 2);
            }
        }, params);
    }

    /**
     * 刷新第三部分数据真实数据
     */
    private void refreshList3Data(String result) {
        // Keeps at most five routes; the destination is read from the key spelled "distination"
        // and the price through dealDouble.
        try {
            lstLine.clear();
            // 解析result
            JSONObject jsonObject = new JSONObject(result);
            String success = jsonObject.getString("success");
            if (success.equalsIgnoreCase("T")) {
                JSONArray infoJsonArray = jsonObject.getJSONArray("data");
                JSONObject itemJsonObject;
                for (int i = 0; i < infoJsonArray.length() && i < 5; i++) {
                    itemJsonObject = infoJsonArray.getJSONObject(i);
                    LineModel lineModel = new LineModel();
                    lineModel.setId(itemJsonObject.getString("travelId"));
                    lineModel.setTitle(itemJsonObject.getString("title"));
                    lineModel.setDesc(itemJsonObject.getString("titleSec"));
                    lineModel.setImage(HelperMethod.dealImagePath(itemJsonObject.getString("picture")));
                    lineModel.setPlaceTo(itemJsonObject.getString("distination"));
                    lineModel.setDays(HelperMethod.dealInt(itemJsonObject, "days"));
                    lineModel.setPrice(HelperMethod.dealDouble(itemJsonObject, "checkPrice"));
                    //为页面数据List赋值
                    lstLine.add(lineModel);
                }
            }

        } catch (Exception e) {
            Functions.ShowExceptionLog("异常：" + getFragment().getClass().getSimpleName() + " --> refreshList3Data()方法");
            e.printStackTrace();
        } finally {
            // Marks the route section finished and re-renders it from whatever lstLine holds.
            mapRefresh.put(LIST3, true);
            refreshLine();
            showErrorOrEmpty(LIST3, 2);
        }
    }

    /**
     * 控制刷新
     */
    private void controlRefreshView() {
        // Resets all four flags, then polls them every 100 ms; for example, with three sections
        // done but the banner pending, the runnable reposts itself until the banner callback sets
        // its flag.
        mapRefresh.clear();
        mapRefresh.put(SLIDE, false);
        mapRefresh.put(LIST1, false);
        mapRefresh.put(LIST2, false);
        mapRefresh.put(LIST3, false);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The keys are copied into an array before iterating; each value is a Boolean that
                // was put above, so the unboxing below has a value for every key.
                Object[] arrKey = mapRefresh.keySet().toArray();
                boolean isRefreshed = true;
                for (Object key : arrKey) {
                    if (!mapRefresh.get(key)) {
                        isRefreshed = false;
                        break;
                    }
                }
                if (isRefreshed) {
                    // After a complete load the swipe gesture is disabled as well, so later
                    // reloads come from onHiddenChanged or the reload button, and refreshView then
                    // keeps the spinner off.
                    refreshableView.setRefreshing(false);
                    refreshableView.setEnabled(false);
                } else {
                    handler.postDelayed(this, 100);
                }
            }
        });
    }

    /**
     * 刷新顶部幻灯片
     */
    private void refreshSlide() {
        if (getActivity() == null) return; // 已离开界面（应答晚到）时不再重建
        // With slides, the slideshow is shown and the action button and fallback image are hidden;
        // with none, the reverse, and the fallback image gets its background.
        mSlideView.setVisibility(lstSlide.size() > 0 ? View.VISIBLE : View.GONE);
        btnAction.setVisibility(lstSlide.size() > 0 ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.img).setVisibility(lstSlide.size() > 0 ? View.GONE : View.VISIBLE);
        if (lstSlide.size() == 0) {
            HelperMethod.setBackgroundDrawable(getActivity(), view.findViewById(R.id.img), R.drawable.img_bg_main);
        } else {
            if (mSlideView != null) {
                // The previous slideshow is destroyed before being fed the new image URLs.
                mSlideView.destroy();
            }
            String[] picUrl = new String[lstSlide.size()];
            for (int i = 0; i < lstSlide.size(); i++) {
                picUrl[i] = lstSlide.get(i).getImage();
            }
            // msg.what is the tapped slide's index into lstSlide, so the list must still match the
            // images passed to initImageUrl when a tap arrives.
            mSlideView.handlerClick = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    SlideModel slideModel = lstSlide.get(msg.what);
                    Bundle bundle = new Bundle();
                    Class<?> clazz = null;
                    // Types 2 and 3 open the slide's URL in WebActivity, type 3 adding "?userId="
                    // and the user id when logged in; types 4 to 7 open the line, camp,
                    // travel-note or strategy detail built from objectId; 8 opens CustomActivity
                    // without extras; anything else does nothing.
                    switch (slideModel.getType()) {
                        case 2:
                            bundle.putString("url", slideModel.getUrl());
                            clazz = WebActivity.class;
                            break;
                        case 3:
                            String userParam = HelperShared.isLogin() ? "?userId=" + HelperShared.getUserInfo().getId() : "";
                            bundle.putString("url", slideModel.getUrl() + userParam);
                            clazz = WebActivity.class;
                            break;
                        case 4:
                            bundle.putParcelable("model", new LineModel(slideModel.getModelId()));
                            clazz = LineDetailActivity.class;
                            break;
                        case 5:
                            bundle.putParcelable("model", new CampModel(slideModel.getModelId()));
                            clazz = CampDetailActivity.class;
                            break;
                        case 6:
                            bundle.putParcelable("model", new TravelsModel(slideModel.getModelId()));
                            clazz = TravelsDetailActivity.class;
                            break;
                        case 7:
                            bundle.putParcelable("model", new TravelsModel(slideModel.getModelId()));
                            clazz = StrategyDetailActivity.class;
                            break;
                        case 8:
                            clazz = CustomActivity.class;
                            break;
                        default:
                            break;
                    }
                    if (clazz != null) {
                        HelperActivity.startActivity(getActivity(), bundle, clazz);
                    }
                }
            };
            // Sets the slideshow interval and crop mode before the image URLs are handed over.
            mSlideView.setInterval(4);
            mSlideView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mSlideView.initImageUrl(picUrl);
        }
    }

    /**
     * 刷新第一部分
     */
    private void refreshTravel() {
        if (getActivity() == null) return; // 已离开界面（应答晚到）时不再重建
        // The section is hidden when the list is empty, which also happens after a parse failure
        // before any item was added.
        layoutTravel.setVisibility(lstTravel.size() > 0 ? View.VISIBLE : View.GONE);
        int indexName = 0;
        //填充顶部旅游模块
        for (final HomeModel model : lstTravel) {
            // Entries of view type 1 or 2 fill the card slots in list order, at most three; with
            // one bigPic and two smallPic entries the slots 0, 1 and 2 are filled, and any
            // unfilled slot keeps its previous tag and image.
            if ((model.getView() == 1 || model.getView() == 2) && indexName < lstLayoutTravels.size()) {
                View layout = lstLayoutTravels.get(indexName);
                layout.setTag(model);
                // Each slot is a CardView whose first child is the ImageView that shows the
                // picture.
                HelperMethod.loadImage(getActivity(), (ImageView) ((CardView) layout).getChildAt(0), model.getImage(), true);
                indexName += 1;
            }
        }
        //填充列表
        LinearLayout layoutTravel = (LinearLayout) view.findViewById(R.id.content_travel);
        layoutTravel.removeAllViews();
        for (int i = 0; i < lstTravel.size(); i++) {
            final HomeModel model = lstTravel.get(i);
            // Only view type 3 entries become list rows; types 1 and 2 were placed in the card
            // slots above.
            if (model.getView() == 3) {
                @SuppressLint("InflateParams")
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_item_home_1, null);
                ImageView img = (ImageView) view.findViewById(R.id.img);
                TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
                TextView txtBrowse = (TextView) view.findViewById(R.id.txt_browse);
                HelperMethod.loadImage(getActivity(), img, model.getImage(), true);
                txtTitle.setText(model.getTitle());
                // The browse count is followed by a fixed read-count suffix.
                txtBrowse.setText(model.getNumBrowse() + "·阅读");
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goPageFromTravel(model);
                    }
                });
                layoutTravel.addView(view);
            }
        }
    }

    /**
     * 刷新第二部分
     */
    private void refreshCamp() {
        if (getActivity() == null) return; // 已离开界面（应答晚到）时不再重建
        layoutCamp.setVisibility(lstCamp.size() > 0 ? View.VISIBLE : View.GONE);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.content_camp);
        layout.removeAllViews();
        // Card width is half of the first screen dimension minus 25 dp, less 10 dp more; at 1080
        // px and a density of 3 this is (1080 - 75) / 2 - 30 = 472, and the label width is 472 -
        // 30 = 442.
        final int width = (SizeUtil.getWindowScreen(getActivity())[0] - SizeUtil.dip2px(getActivity(), 25)) / 2 - SizeUtil.dip2px(getActivity(), 10);
        final int widthTypeView = width - SizeUtil.dip2px(getActivity(), 10);
        final int widthFlag = SizeUtil.dip2px(getActivity(), 58);
        final int heightFlag = SizeUtil.dip2px(getActivity(), 18);
        final int topFlag = SizeUtil.dip2px(getActivity(), 10);
        // Two camps per row, rounded up: three camps give two rows, four give two.
        int page = (lstCamp.size() / 2 + (lstCamp.size() % 2 == 0 ? 0 : 1));
        for (int i = 0; i < page; i++) {
            @SuppressLint("InflateParams")
            View viewRoot = LayoutInflater.from(getActivity()).inflate(R.layout.include_layout_camp, null);
            List<RelativeLayout> lstRoot = new ArrayList<>();
            lstRoot.add((RelativeLayout) viewRoot.findViewById(R.id.layout_1));
            lstRoot.add((RelativeLayout) viewRoot.findViewById(R.id.layout_2));

            for (int indexList = 0; indexList < lstRoot.size(); indexList++) {
                RelativeLayout layoutRoot = lstRoot.get(indexList);
                layoutRoot.removeAllViews();
                // Rows are added at the end of each pass, so the child count equals the current
                // row number; row 1 column 0 gives index 1 * 2 + 0 = 2, and a column past the last
                // camp stays empty.
                int index = layout.getChildCount() * lstRoot.size() + indexList;
                if (index < lstCamp.size()) {
                    final CampModel model = lstCamp.get(index);
                    @SuppressLint("InflateParams")
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_item_home_2, null);
                    CardView cardView = (CardView) view.findViewById(R.id.cardView);
                    ImageView img = (ImageView) view.findViewById(R.id.img);
                    TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
                    TextView txtDesc = (TextView) view.findViewById(R.id.txt_desc);
                    LinearLayout layoutType = (LinearLayout) view.findViewById(R.id.layout);
                    LayoutParams lpCard = cardView.getLayoutParams();
                    // Cards are square, with the computed width used for both sides.
                    lpCard.height = lpCard.width = width;
                    cardView.setLayoutParams(lpCard);
                    HelperMethod.loadImage(getActivity(), img, model.getImage(), true);
                    txtTitle.setText(model.getName());
                    txtDesc.setText(model.getDesc());
                    // Type 1 camps get one description color; every other type, including unset,
                    // gets the other.
                    txtDesc.setTextColor(getResources().getColor((model.getType() == 1 ? R.color.color_ed7b7b : R.color.color_c19b00)));
                    HelperMethod.loadLabelList(getActivity(), layoutType, model.getTypes(), widthTypeView);
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("model", new CampModel(model.getId()));
                            HelperActivity.startActivity(getActivity(), bundle, CampDetailActivity.class);
                        }
                    });
                    layoutRoot.addView(view);

                    // Camps of type 1 or 2 get a 58 by 18 dp flag image 10 dp from the top, drawn
                    // over the card in the same RelativeLayout.
                    if (model.getType() != 0) {
                        ImageView imgFlag = new ImageView(getActivity());
                        android.widget.RelativeLayout.LayoutParams lpFlag = new android.widget.RelativeLayout.LayoutParams(widthFlag, heightFlag);
                        lpFlag.topMargin = topFlag;
                        imgFlag.setLayoutParams(lpFlag);
                        HelperMethod.setAdapterBitmapDrawable(getActivity(), imgFlag,
                                model.getType() == 1 ? R.drawable.img_flag1 : R.drawable.img_flag2);
                        layoutRoot.addView(imgFlag);
                    }
                }
            }
            layout.addView(viewRoot);
        }
    }

    /**
     * 刷新第三部分
     */
    private void refreshLine() {
        if (getActivity() == null) return; // 已离开界面（应答晚到）时不再重建
        // The section is hidden when no routes were parsed; otherwise each route becomes one
        // inflated row.
        layoutLine.setVisibility(lstLine.size() > 0 ? View.VISIBLE : View.GONE);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.content_line);
        layout.removeAllViews();
        for (int i = 0; i < lstLine.size(); i++) {
            final LineModel model = lstLine.get(i);
            @SuppressLint("InflateParams")
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_item_home_3, null);
            ImageView img = (ImageView) view.findViewById(R.id.img);
            TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
            TextView txtDesc = (TextView) view.findViewById(R.id.txt_desc);
            TextView txtPrice = (TextView) view.findViewById(R.id.txt_price);
            View line = view.findViewById(R.id.line);
            HelperMethod.loadImage(getActivity(), img, model.getImage(), true);
            txtTitle.setText(model.getTitle());
            txtDesc.setText(model.getDesc());
            // The price text comes from getMoney and is hidden when the price is not above zero;
            // the description is hidden when empty.
            txtPrice.setText(HelperMethod.getMoney(model.getPrice()));
            txtDesc.setVisibility(TextUtils.isEmpty(model.getDesc()) ? View.GONE : View.VISIBLE);
            txtPrice.setVisibility(model.getPrice() > 0 ? View.VISIBLE : View.GONE);
            // The divider is shown under every row except the last.
            line.setVisibility((i < lstLine.size() - 1 ? View.VISIBLE : View.GONE));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", new LineModel(model.getId()));
                    HelperActivity.startActivity(getActivity(), bundle, LineDetailActivity.class);
                }
            });
            layout.addView(view);
        }
    }

    /**
     * 旅游模块跳转页面
     */
    private void goPageFromTravel(HomeModel model) {
        // A null model comes from a card slot that no entry has been assigned to.
        if (model == null) {
            return;
        }
        Bundle bundle = new Bundle();
        Class<?> clazz = null;
        // Only types 1 to 4 open a page; any other type, including unset, does nothing.
        switch (model.getType()) {
            case 1: //线路详情
                bundle.putParcelable("model", new LineModel(model.getModelId()));
                clazz = LineDetailActivity.class;
                break;
            case 2: //露营地
                bundle.putParcelable("model", new CampModel(model.getModelId()));
                clazz = CampDetailActivity.class;
                break;
            case 3: //游记详情
                bundle.putParcelable("model", new TravelsModel(model.getModelId()));
                clazz = TravelsDetailActivity.class;
                break;
            case 4: //攻略详情
                bundle.putParcelable("model", new TravelsModel(model.getModelId()));
                clazz = StrategyDetailActivity.class;
                break;
            default:
                break;
        }
        if (clazz != null) {
            HelperActivity.startActivity(getActivity(), bundle, clazz);
        }
    }

    /**
     * 控制各模块显示或者加载失败信息
     * param[0]：1 网络错误，2 加载完成
     */
    private void showErrorOrEmpty(int type, int... param) {
        if (type == LIST1) {
            layoutTravel.setTag(param.length > 0 ? param[0] : null);
        }
        if (type == LIST2) {
            layoutCamp.setTag(param.length > 0 ? param[0] : null);
        }
        if (type == LIST3) {
            layoutLine.setTag(param.length > 0 ? param[0] : null);
        }
        Object error1 = layoutTravel.getTag();
        Object error2 = layoutCamp.getTag();
        Object error3 = layoutLine.getTag();
        boolean isNetError = (error1 != null && ((int) error1 == 1 || lstTravel.size() == 0)
                && error2 != null && ((int) error2 == 1 || lstCamp.size() == 0)
                && error3 != null && ((int) error3 == 1 || lstLine.size() == 0));
        boolean isShowErrror = error1 != null && error2 != null && error3 != null;
        ((LinearLayout) layoutTravel.getParent()).setVisibility((isNetError || !isShowErrror ? View.GONE : View.VISIBLE));
        HelperMethod.showErrorOrEmpty(view, isNetError,
                isShowErrror && (int) error1 == 1
                        && (int) error2 == 1
                        && (int) error3 == 1 ?
                        -1 : 10);
    }

    /**
     * 生成Json数据测试
     */
    private void createJsonTestSlide() {
        // Builds five sample banner items with a random jump type from 1 to 8 and feeds them
        // through refreshSlideData, the same parse path as a real reply.
        try {
            Random random = new Random();
            //填充 info jsonArray
            JSONArray infoJsonArray = new JSONArray();

            JSONObject itemJsonObject;
            for (int i = 0; i < 5; i++) {
                itemJsonObject = new JSONObject();
                itemJsonObject.put("id", i);
                itemJsonObject.put("picture", "car.jpg");
                itemJsonObject.put("jumpType", random.nextInt(8) + 1);
                itemJsonObject.put("objectId", i);
                itemJsonObject.put("url", "http://web.example/activity001");
                infoJsonArray.put(itemJsonObject);
            }

            //填充根JSONObject
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("success", "T");
            jsonObject.put("message", "");
            jsonObject.put("data", infoJsonArray);

            refreshSlideData(jsonObject.toString());
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getFragment().getClass().getSimpleName() + " --> createJsonTestSlide()方法");
            e.printStackTrace();
        }
    }

    /**
     * 生成Json数据测试
     */
    private void createJsonTestList1() {
        // Builds a sample first-section reply with one view type 1 entry, two view type 2 entries
        // and a random number of view type 3 entries, then parses it through refreshList1Data.
        try {
            Random random = new Random();
            //填充大图片
            JSONObject bigPic = new JSONObject();
            bigPic.put("id", random.nextInt(999999999));
            bigPic.put("viewType", 1);
            bigPic.put("type", random.nextInt(4) + 1);
            bigPic.put("objectId", random.nextInt(999999999));
            bigPic.put("title", "大图标题");
            bigPic.put("titleSec", "大图项描述");
            bigPic.put("picture", "car.jpg");
            bigPic.put("viewNum", random.nextInt(9999));

            //填充小图片
            JSONArray smallPic = new JSONArray();

            for (int i = 0; i < 2; i++) {
                JSONObject sm = new JSONObject();
                sm.put("id", random.nextInt(999999999));
                sm.put("viewType", 2);
                sm.put("type", random.nextInt(4) + 1);
                sm.put("objectId", random.nextInt(999999999));
                sm.put("title", "小图标题");
                sm.put("titleSec", "小图项描述");
                sm.put("picture", "car.jpg");
                sm.put("viewNum", random.nextInt(9999));

                smallPic.put(sm);
            }
            //填充列表
            JSONArray otherList = new JSONArray();

            // The bound is drawn again on each pass, so the number of list entries changes from
            // run to run.
            for (int i = 0; i < random.nextInt(5); i++) {
                JSONObject ot = new JSONObject();
                ot.put("id", random.nextInt(999999999));
                ot.put("viewType", 3);
                ot.put("type", random.nextInt(4) + 1);
                ot.put("objectId", random.nextInt(999999999));
                ot.put("title", "列表标题");
                ot.put("titleSec", "列表项描述");
                ot.put("picture", "car.jpg");
                ot.put("viewNum", random.nextInt(9999));

                otherList.put(ot);
            }

            //填充根JSONObject
            JSONObject jsonData = new JSONObject();
            jsonData.put("bigPic", bigPic);
            jsonData.put("smallPic", smallPic);
            jsonData.put("otherList", otherList);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("success", "T");
            jsonObject.put("message", "");
            jsonObject.put("data", jsonData);

            refreshList1Data(jsonObject.toString());
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getFragment().getClass().getSimpleName() + " --> createJsonTestList1()方法");
            e.printStackTrace();
        }
    }

    /**
     * 生成Json数据测试
     */
    private void createJsonTestList2() {
        // Builds four sample camps whose stuffs string joins a leading run of the label names,
        // then parses them through refreshList2Data.
        try {
            Random random = new Random();
            //填充 info jsonArray
            JSONArray infoJsonArray = new JSONArray();

            JSONObject itemJsonObject;
            String[] arrName = new String[]{"飞行家国际跳伞基地", "云舍房车露营共享院子", "龙湾国际露营公园", "凤凰山麦田房车露营地"};
            String[] arrType = new String[]{"海岛型", "森林型", "山地型", "平原型", "亲子类", "团建类", "游学类", "训练类"};
            StringBuffer sbTypes;
            for (int i = 0; i < arrName.length; i++) {
                sbTypes = new StringBuffer();
                for (int index = 0; index < random.nextInt(arrType.length); index++) {
                    if (sbTypes.length() > 0) {
                        sbTypes.append(",");
                    }
                    sbTypes.append(arrType[index]);
                }
                itemJsonObject = new JSONObject();
                itemJsonObject.put("id", i);
                itemJsonObject.put("campId", i);
                itemJsonObject.put("title", arrName[i]);
                itemJsonObject.put("titleSec", "原生态露营地");
                itemJsonObject.put("picture", "camp.jpg");
                // The values are 1 or 2 at random, so each camp may come out as new, selected or
                // neither after parsing.
                itemJsonObject.put("newType", random.nextInt(2) + 1);
                itemJsonObject.put("selectionType", random.nextInt(2) + 1);
                itemJsonObject.put("stuffs", sbTypes.toString());
                infoJsonArray.put(itemJsonObject);
            }

            //填充根JSONObject
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("success", "T");
            jsonObject.put("message", "");
            jsonObject.put("data", infoJsonArray);

            refreshList2Data(jsonObject.toString());
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getFragment().getClass().getSimpleName() + " --> createJsonTestList2()方法");
            e.printStackTrace();
        }
    }

    /**
     * 生成Json数据测试
     */
    private void createJsonTestList3() {
        // Builds ten sample routes with random days and prices; refreshList3Data keeps only the
        // first five.
        try {
            Random random = new Random();
            //填充 info jsonArray
            JSONArray infoJsonArray = new JSONArray();
            JSONObject itemJsonObject;
            String[] arrTitle = new String[]{"湖北恩施利川古河床经典穿越", "苏州灵岩山-天平山穿越", "重庆金佛山东坡-北坡穿越"
                    , "广州从化天堂顶穿越", "四川彭州葛仙山－白鹿镇山野穿越", "北京西灵山穿越"
                    , "广东梅州明山嶂-铜鼓嶂穿越", "南宁大明山龙头峰穿越", "四川龙眼穿越", "河北小五台山五台连穿"};
            for (int i = 0; i < arrTitle.length; i++) {
                itemJsonObject = new JSONObject();
                itemJsonObject.put("id", i);
                itemJsonObject.put("travelId", i);
                itemJsonObject.put("title", arrTitle[i]);
                itemJsonObject.put("titleSec", "推荐理由");
                itemJsonObject.put("picture", "camp.jpg");
                itemJsonObject.put("distination", "山东省青岛市");
                itemJsonObject.put("days", random.nextInt(10) + 1);
                itemJsonObject.put("checkPrice", random.nextInt(9999));
                infoJsonArray.put(itemJsonObject);
            }

            //填充根JSONObject
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("success", "T");
            jsonObject.put("message", "");
            jsonObject.put("data", infoJsonArray);

            refreshList3Data(jsonObject.toString());
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getFragment().getClass().getSimpleName() + " --> createJsonTestList3()方法");
            e.printStackTrace();
        }
    }

    /**
     * Returns this fragment; used only for its class name in the exception log messages.
     */
    private Fragment getFragment() {
        return this;
    }
}
