/*
 * Shows recommended travel products as a swipeable card pager with a pull-to-refresh spinner. When
 * the activity is created, initView binds the views, sizes the header image and registers click
 * handlers and two static listeners. Two seconds later it starts refreshView. refreshView marks
 * the LIST and SEARCH requests as pending in mapRefresh, starts a 100 ms polling loop, and fires
 * the recommendation request and the hot-search query. Each callback sets its flag to true, and
 * once every flag is true the poller stops the spinner and fills the pager through showHot.
 * onDetach releases background drawables and clears the static listeners only if this instance
 * still owns them.
 */
package com.jalvovik.haiertravel.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cosmoplat.rv.R;
import com.jalvovik.extend.adapters.hot.HotPagerAdapter;
import com.jalvovik.extend.adapters.hot.ShadowTransformer;
import com.jalvovik.extend.helpers.HelperData;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.models.home.HotItemModel;
import com.jalvovik.extend.models.home.HotModel;
import com.jalvovik.extend.models.travel.camp.CampModel;
import com.jalvovik.extend.models.travel.line.LineModel;
import com.jalvovik.extend.models.travel.travel.TravelsModel;
import com.jalvovik.haiertravel.MainActivity;
import com.jalvovik.haiertravel.camp.CampActivity;
import com.jalvovik.haiertravel.camp.CampDetailActivity;
import com.jalvovik.haiertravel.custom.CustomActivity;
import com.jalvovik.haiertravel.line.LineActivity;
import com.jalvovik.haiertravel.line.LineDetailActivity;
import com.jalvovik.haiertravel.search.SearchActivity;
import com.jalvovik.haiertravel.travels.StrategyDetailActivity;
import com.jalvovik.haiertravel.travels.TravelsDetailActivity;
import com.tools.Functions;
import com.tools.helpers.HelperActivity;
import com.tools.interfaces.OnRefreshListener;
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

public class ProductFragment extends Fragment implements View.OnClickListener {
    /**
     * Keys into mapRefresh, one for each asynchronous request that refreshView starts; LIST also
     * selects the error mode of showErrorOrEmpty.
     */
    private static final int LIST=1, SEARCH=2;

    private View view;
    private SwipeRefreshLayout refreshableView;
    private ViewPager mViewPager;
    private ShadowTransformer mCardShadowTransformer;
    private HotPagerAdapter adapter;

    private RelativeLayout btnAction;
    private TextView btnCustom, btnReload;

    /**
     * Runs the polling runnable of controlRefreshView; it is bound to the looper of the thread
     * that constructs the fragment.
     */
    private Handler handler = new Handler();
    /**
     * Completion flag for each request key: controlRefreshView resets them to false, and each
     * request callback sets its own to true, so the poller can tell when every request has ended.
     */
    private Map<Integer, Boolean> mapRefresh;

    /**
     * Cards parsed from the latest recommendation response; refreshListData clears it before each
     * parse, and showHot and showErrorOrEmpty read it.
     */
    private List<HotModel> lstData;

    /**
     * These are static so that refreshDetailListener and refreshListListener work without a
     * fragment reference. The fragment that ran initView last owns them, and it clears them when
     * it detaches.
     */
    private static OnRefreshListener mListListener = null;
    private static OnRefreshListener mDetailListener = null;
    /**
     * Records what this instance installed, so onDetach can tell whether another fragment has
     * since replaced the static listener.
     */
    private OnRefreshListener ownListListener = null;
    private OnRefreshListener ownDetailListener = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept because initView, initBackground and gcBackground look up child views from it after
        // this method returns.
        view = inflater.inflate(R.layout.fragment_product, container, false);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // gcBackground reads btnAction, which is assigned only in initView, so it relies on
        // onActivityCreated having run first.
        gcBackground();
        // The static is cleared only while it still points to this fragment's own listener;
        // otherwise a newer fragment's registration would be wiped out.
        if(mDetailListener!=null && mDetailListener==ownDetailListener)
            setOnRefreshDetailListener(null);
        if(mListListener!=null && mListListener==ownListListener)
            setOnRefreshListListener(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initView needs both the inflated view and getActivity(), and both are available by this
        // callback.
        initView();
    }

    private void initView(){
        refreshableView = (SwipeRefreshLayout) view.findViewById(R.id.refreshable_view);
        mViewPager=(ViewPager) view.findViewById(R.id.content_view);
        btnAction = (RelativeLayout) view.findViewById(R.id.btn_action);
        btnCustom = (TextView) view.findViewById(R.id.btn_custom);
        btnReload = (TextView) view.findViewById(R.id.btn_reload);

        // initBackground uses btnAction, so it has to follow the findViewById calls above.
        initBackground();

        // Both collections are created before initData, because showHot and showErrorOrEmpty read
        // them.
        lstData = new ArrayList<>();
        mapRefresh = new HashMap<>();

        adapter = new HotPagerAdapter(getActivity());

        refreshableView.setColorSchemeResources(R.color.color_50b100);
        // The spinner comes to rest 150 pixels down without scaling.
        refreshableView.setProgressViewEndTarget(false, 150);
        mCardShadowTransformer = new ShadowTransformer(mViewPager, adapter);
        mCardShadowTransformer.enableScaling(true);

        // At this point lstData is empty, so showHot changes nothing and showErrorOrEmpty with no
        // argument hides the pager container until data arrives.
        initData();

        btnAction.setOnClickListener(this);
        btnCustom.setOnClickListener(this);
        btnReload.setOnClickListener(this);

        // Posting to the layout runs this after the layout is attached. The spinner appears at
        // once, but the first load only starts 2000 ms later.
        refreshableView.post(new Runnable() {
            @Override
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

        refreshableView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshView();
            }
        });

        // Opens the detail screen for one item. Flag 1 opens a line detail and flag 2 a camp
        // detail. Flag 3 opens a strategy detail for type 1 or a travel-notes detail for type 2.
        // Any other combination leaves clz null, so nothing starts. Example: flag 3 with type 2
        // puts a TravelsModel built from the item's id under "model" and opens
        // TravelsDetailActivity.
        ProductFragment.this.setOnRefreshDetailListener(new OnRefreshListener() {
            @Override
            public void onRefresh(Context context) {

            }

            @Override
            public void onRefresh(Context context, Object tag) {
                // The tag has to be a HotItemModel, otherwise this cast throws ClassCastException.
                HotItemModel hotItem = (HotItemModel) tag;
                Class clz = null;
                Bundle bundle = new Bundle();
                switch (hotItem.getFlag()){
                    case 1:
                        bundle.putParcelable("model", new LineModel(hotItem.getModelId()));
                        clz = LineDetailActivity.class;
                        break;
                    case 2:
                        bundle.putParcelable("model", new CampModel(hotItem.getModelId()));
                        clz = CampDetailActivity.class;
                        break;
                    case 3:
                        switch (hotItem.getType()){
                            case 1: //攻略
                                bundle.putParcelable("model", new TravelsModel(hotItem.getModelId()));
                                clz = StrategyDetailActivity.class;
                                break;
                            case 2: //游记
                                bundle.putParcelable("model", new TravelsModel(hotItem.getModelId()));
                                clz = TravelsDetailActivity.class;
                                break;
                        }
                        break;
                }
                if(clz!=null){
                    HelperActivity.startActivity(getActivity(), bundle, clz);
                }
            }
        });

        // Handles a whole card. Flag 1 opens LineActivity and flag 2 opens CampActivity. Flags 3
        // and 4 start no activity here; they ask MainActivity to refresh with argument 1 instead.
        ProductFragment.this.setOnRefreshListListener(new OnRefreshListener() {
            @Override
            public void onRefresh(Context context) {

            }

            @Override
            public void onRefresh(Context context, Object tag) {
                // The tag has to be a HotModel, otherwise this cast throws ClassCastException.
                HotModel hotModel = (HotModel) tag;
                Class clz = null;
                switch (hotModel.getFlag()){
                    case 1:
                        clz = LineActivity.class;
                        break;
                    case 2:
                        clz = CampActivity.class;
                        break;
                    case 3:
                    case 4:
                        MainActivity.refreshFragmentListener(getActivity(), 1);
                        break;
                }
                if(clz!=null)
                    HelperActivity.startActivity(getActivity(), clz);
            }
        });
    }

    private void initBackground() {
        // gcBackground later clears these same two views, plus img_empty, through HelperMethod.
        HelperMethod.setBackgroundDrawable(getActivity(), view.findViewById(R.id.img), R.drawable.img_bg_main);

        HelperMethod.setBackgroundDrawable(getActivity(), btnAction.getChildAt(0), R.drawable.action_search1);
    }

    private void gcBackground(){
        HelperMethod.clearBackgroundDrawable(view.findViewById(R.id.img));
        HelperMethod.clearBackgroundDrawable(btnAction.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(view.findViewById(R.id.img_empty));

        HelperMethod.clearBitmapDrawable(getActivity());
    }

    private void initData(){
        // The header keeps a 1125:1200 ratio against the first value from getWindowScreen. For
        // example, 1080 gives 1080 * 1200 / 1125 = 1152 in integer arithmetic.
        RelativeLayout layImg = (RelativeLayout) view.findViewById(R.id.img).getParent();
        ViewGroup.LayoutParams params = layImg.getLayoutParams();
        params.height = SizeUtil.getWindowScreen(getActivity())[0] * 1200 / 1125;
        layImg.setLayoutParams(params);

        showHot();

        showErrorOrEmpty();
    }

    /**
     * Static entry point: it does nothing when no listener is registered, and otherwise passes the
     * context and tag straight to the registered listener.
     */
    public static void refreshDetailListener(Context context, Object tag){
        if(mDetailListener!=null)
            mDetailListener.onRefresh(context, tag);
    }

    public static void refreshListListener(Context context, Object tag){
        if(mListListener!=null)
            mListListener.onRefresh(context, tag);
    }

    /**
     * A single chained assignment keeps the static field and this instance's own field pointing to
     * the same listener.
     */
    private void setOnRefreshDetailListener(OnRefreshListener mListener){
        ProductFragment.mDetailListener = ownDetailListener = mListener;
    }

    private void setOnRefreshListListener(OnRefreshListener mListener){
        ProductFragment.mListListener = ownListListener = mListener;
    }

    @Override
    public void onClick(View v) {
        // btn_reload refreshes in place and leaves clz null, so only the custom and search buttons
        // start an activity.
        int id = v.getId();
        Class clz = null;
        switch (id){
            case R.id.btn_custom:
                clz = CustomActivity.class;
                break;
            case R.id.btn_action:
                clz = SearchActivity.class;
                break;
            case R.id.btn_reload:
                refreshView();
                break;
        }
        if(clz!=null)
            HelperActivity.startActivity(getActivity(), clz);
    }

    private void refreshView(){
        // The spinner is shown only while the layout is still enabled. A finished refresh disables
        // it in controlRefreshView, so later reloads run without the spinner.
        refreshableView.setRefreshing(refreshableView.isEnabled());
        // This must run before the requests start, so that both flags already exist as false
        // before any callback sets one to true.
        controlRefreshView();

        refreshListView();

        // The SEARCH flag is set as soon as the hot-search query posts any message back to this
        // handler, whatever the result.
        HelperData.queryHotSearch(getActivity(), new Handler(){
            @Override
            public void handleMessage(Message msg) {
                mapRefresh.put(SEARCH, true);
            }
        });
    }

    private void refreshListView(){
        // The request is posted with an empty parameter map. Success, error and cancel each end
        // with LIST marked done, so the poller can always finish.
        VolleyRequest.StringRequestPost("http://rv.example/sindar/smartourist/app/interfaces/travel/getAllTravelProductRecommend", new VolleyListener<String>() {
            @Override
            public void onSuccess(String response) {
                refreshListData(response);
            }

            @Override
            public void onError(VolleyError error) {
                // Passing LIST puts showErrorOrEmpty into error mode, which hides the pager
                // container.
                mapRefresh.put(LIST, true);
                showErrorOrEmpty(LIST);

                Functions.ShowExceptionLog("异常："+getFragment().getClass().getSimpleName()+" --> "+"refreshListView()方法");
                error.printStackTrace();
            }

            @Override
            public void onCancel() {
                mapRefresh.put(LIST, true);
                // A cancelled request marks LIST done and shows the pager or the empty view,
                // depending on whether any cards are left.
                showErrorOrEmpty(SEARCH);
            }
        }, new HashMap<String, String>());
    }

    private Fragment getFragment(){
        return this;
    }

    private void refreshListData(String result){
        try{
            lstData.clear();
            // Items are read only when "success" equals T, ignoring case. viewType 1 makes a
            // single card and needs a non-empty productId. viewType 2 makes a group card that is
            // dropped if no child survives. Entries with any other viewType are skipped.
            JSONObject object = new JSONObject(result);
            if(object.getString("success").equalsIgnoreCase("T")){
                JSONArray items = object.getJSONArray("data");
                for(int i=0; i<items.length(); i++){
                    JSONObject json = items.getJSONObject(i);
                    HotModel model = new HotModel();
                    model.setId(json.getString("id"));
                    model.setView(HelperMethod.dealInt(json, "viewType"));
                    model.setFlag(HelperMethod.dealInt(json, "types"));
                    model.setType(HelperMethod.dealInt(json, "travelType"));
                    model.setImage(HelperMethod.dealImagePath(json.getString("picture")));
                    switch (model.getView()){
                        case 1:
                            model.setModelId(json.getString("productId"));
                            model.setTitle(json.getString("title"));
                            model.setDesc(json.getString("titleSec"));

                            if(TextUtils.isEmpty(model.getModelId())) break;
                            lstData.add(model);
                            break;
                        case 2:
                            JSONArray citems = json.getJSONArray("productList");
                            List<HotItemModel> lstCitems = new ArrayList<>();
                            // at most three items per card
                            for(int j=0; j<citems.length() && lstCitems.size()<3; j++){
                                JSONObject cjson = citems.getJSONObject(j);
                                HotItemModel cmodel = new HotItemModel();
                                // Children inherit the parent's flag, which the detail listener
                                // switches on; their type comes from recommendType instead.
                                cmodel.setFlag(model.getFlag());
                                cmodel.setType(HelperMethod.dealInt(cjson, "recommendType"));
                                cmodel.setModelId(cjson.getString("productId"));
                                cmodel.setTitle(cjson.getString("title"));
                                cmodel.setDesc(cjson.getString("titleSec"));
                                cmodel.setImage(HelperMethod.dealImagePath(cjson.getString("picture")));

                                if(TextUtils.isEmpty(cmodel.getModelId())) continue;
                                lstCitems.add(cmodel);
                            }

                            if(lstCitems.size()==0) break;
                            model.setList(lstCitems);
                            lstData.add(model);
                            break;
                    }
                }
            }
        }catch (Exception e){
            Functions.ShowExceptionLog("异常："+getFragment().getClass().getSimpleName()+" --> "+"refreshListData()方法");
            e.printStackTrace();
        }finally{
            mapRefresh.put(LIST, true);
            showErrorOrEmpty(SEARCH);
        }
    }

    private void controlRefreshView(){
        // Clearing removes flags left by an earlier refresh, and both keys then start as false.
        mapRefresh.clear();
        mapRefresh.put(LIST, false);
        mapRefresh.put(SEARCH, false);
        // poll until every request has finished
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean isFinish = true;
                // The loop stops at the first false flag, so isFinish ends true only when both
                // LIST and SEARCH are true.
                for(int key : mapRefresh.keySet().toArray(new Integer[mapRefresh.size()])){
                    isFinish = mapRefresh.get(key);
                    if(!isFinish) break;
                }
                if(isFinish){
                    refreshableView.setRefreshing(false);
                    // Disabling the layout turns off swipe-to-refresh. After this, only the reload
                    // button can start another refresh, and it runs without the spinner.
                    refreshableView.setEnabled(false);

                    showHot();
                }else{
                    // While a request is pending, the runnable re-posts itself every 100 ms. A
                    // request that takes 1.5 s is checked about 15 times.
                    handler.postDelayed(this, 100);
                }
            }
        });
    }

    private void showHot(){
        LinearLayout parent = (LinearLayout) mViewPager.getParent();
        // With an empty list, the adapter and pager are left as they were.
        if (lstData.size()>0) {
            adapter.clear();
            adapter.addCardList(lstData);
            mViewPager.setAdapter(adapter);

            // Child 0 of the pager's parent is the header text. With more than one card it gets 19
            // side margins and no bottom margin. With one card it gets no side margins and a
            // bottom margin of 27, which is also applied as the container's bottom padding.
            TextView txtHistory = (TextView) parent.getChildAt(0);
            LinearLayout.LayoutParams vlp = (LinearLayout.LayoutParams) txtHistory.getLayoutParams();
            vlp.leftMargin = lstData.size()>1?19:0;
            vlp.rightMargin = vlp.leftMargin;
            vlp.bottomMargin = lstData.size()>1?0:27;
            txtHistory.setLayoutParams(vlp);
            parent.setPadding(0, 0, 0, vlp.bottomMargin);
        }
    }

    private void showErrorOrEmpty(int...flag){
        // With no argument, nothing is shown as empty and the container is hidden. LIST shows the
        // error view (mode -1) and hides the container. SEARCH shows the empty view (mode 10) only
        // when lstData is empty. Example: SEARCH with four cards keeps the container visible.
        boolean isShowEmpty = flag.length>0 && (flag[0]==LIST || lstData.size()==0);
        ((LinearLayout)mViewPager.getParent()).setVisibility(!isShowEmpty && flag.length>0 ? View.VISIBLE : View.GONE);
        HelperMethod.showErrorOrEmpty(view, isShowEmpty, flag.length>0 && flag[0]==LIST?-1:10);
    }

    /**
     * Builds a five-entry response locally and passes it through refreshListData. types cycles 1,
     * 2, 3, 1, 2 via i % 3 + 1, viewType is randomly 1 or 2, and travelType is random only when
     * types is 3. Group entries carry three children with productId i * 3 + j. Any failure shows a
     * short data-exception toast.
     */
    private void createJsonTestList(){
        try{
            Random random = new Random();
            JSONArray array = new JSONArray();
            for(int i=0; i<5; i++){
                int noView = random.nextInt(2) + 1;
                int types = i % 3 + 1;
                String lName = "";
                int type = 0;
                switch (types){
                    case 1:
                        lName = "旅行";
                        break;
                    case 2:
                        lName = "营地";
                        break;
                    case 3:
                        type = random.nextInt(2) + 1;
                        switch (type){
                            case 1:
                                lName = "攻略";
                                break;
                            case 2:
                                lName = "游记";
                                break;
                        }
                        break;
                }

                JSONObject json = new JSONObject();
                json.put("id", i);
                json.put("viewType", noView);
                json.put("types", types);
                json.put("travelType", type);
                switch (noView){
                    case 1:
                        json.put("productId", i);
                        json.put("title", "小编精选推荐"+lName);
                        json.put("titleSec", "APP改变生活");
                        json.put("picture", "car.jpg");
                        break;
                    case 2:
                        json.put("picture", "camp.jpg");
                        JSONArray items = new JSONArray();
                        for(int j=0; j<3; j++){
                            JSONObject item = new JSONObject();
                            item.put("productId", i*3+j);
                            item.put("recommendType", type);
                            item.put("title", "小编精选推荐"+lName);
                            item.put("titleSec", "APP改变生活");
                            item.put("picture", "camp.jpg");
                            items.put(item);
                        }
                        json.put("productList", items);
                        break;
                }

                array.put(json);
            }

            JSONObject object = new JSONObject();
            object.put("success", "T");
            object.put("message", "");
            object.put("data", array);

            refreshListData(object.toString());
        }catch (Exception e){
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常："+getFragment().getClass().getSimpleName()+" --> "+"createJsonTestList()方法");
            e.printStackTrace();
        }
    }
}
