/*
 * Lists nearby places for the user to pick one, and returns the picked name to the caller with
 * result code 3003. Each refresh or page load runs an asynchronous AMap POI search around the
 * "location" extra. The search callback merges the results into mapData, a name-keyed
 * LinkedHashMap, then copies its values into lstData, the list the adapter draws. The counters
 * start, limit and loadedCount are shared by refreshView, its callback and the scroll listener,
 * which use them to pick the page to ask for and to judge whether another page may exist. The
 * search button opens MapInputActivity, whose picked result is passed straight back.
 */
package com.jalvovik.haiertravel.single.map;

import android.app.Activity;
import android.content.Intent;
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

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.cosmoplat.rv.R;
import com.jalvovik.extend.adapters.single.MapPOIViewAdapter;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.models.single.MapModel;
import com.tools.helpers.HelperActivity;
import com.tools.interfaces.OnItemClickListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MapPOIActivity extends AppCompatActivity implements View.OnClickListener {

    private Bundle args;
    private RelativeLayout btnBack;
    private RelativeLayout btnAction;
    private TextView txtTitle;

    private AMapLocation argsLocation;

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout refreshableView;
    private MapPOIViewAdapter adapter;
    private List<MapModel> lstData;

    /**
     * Keyed by place name, so a name seen on several pages, or as both a city and a POI title,
     * appears once; insertion order keeps rows in the order they were first found.
     */
    private Map<String, MapModel> mapData;
    private boolean isLoading = false;
    /**
     * Current 1-based page number sent to the search; 0 until the first search, reset to 1 on
     * refresh and raised by one for each next-page load.
     */
    private int start = 0;
    private int limit = 25;
    /**
     * Raw POIs received since the last page-1 search, counted before de-duplication, so it can
     * exceed the number of rows shown.
     */
    private int loadedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelperMethod.setFullScreen(getActivity());
        setContentView(R.layout.activity_map_poi);
        args = getIntent().getExtras();
        // Extras must be present, since args is used without a null check; a missing "location"
        // leaves argsLocation null, and the search then runs with an empty city code and no bound.
        argsLocation = args.getParcelable("location");
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pass a picked location from the input screen straight back to the caller
        if (resultCode == 3003) {
            getActivity().setResult(resultCode, data);
            getActivity().onBackPressed();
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
        gcBackground();
    }

    private void initView() {
        refreshableView = (SwipeRefreshLayout) findViewById(R.id.refreshable_view);
        mRecyclerView = (RecyclerView) findViewById(R.id.content_view);
        btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        btnAction = (RelativeLayout) findViewById(R.id.btn_action);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        initBackground();
        lstData = new ArrayList<>();
        mapData = new LinkedHashMap<>();
        adapter = new MapPOIViewAdapter(getActivity(), lstData);
        refreshableView.setColorSchemeResources(R.color.color_50b100);
        refreshableView.setProgressViewEndTarget(false, 150);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
        initData();

        btnBack.setOnClickListener(this);
        btnAction.setOnClickListener(this);
        // Posted so the first search and its spinner start after the view has been laid out.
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
            public void onScrollStateChanged(RecyclerView recyclerView, final int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load the next page once the list is scrolled to its end and the last page was full
                if (refreshableView.isRefreshing() || start * limit > loadedCount) {
                    adapter.setFooterVisibility(false);
                    adapter.notifyItemRemoved(adapter.getItemCount());
                } else if (layoutManager.findLastVisibleItemPosition() + 1 == adapter.getItemCount()) {
                    adapter.setFooterVisibility(true);
                    // isLoading blocks further loads until the delayed handler runs, so repeated
                    // idle events at the end queue only one page request, made one second later.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && !isLoading) {
                        isLoading = true;
                        new Handler() {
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
                // Any scroll hides the footer again; it is shown only when the scroll state
                // changes while the last row is visible.
                adapter.setFooterVisibility(false);
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only the row's name is returned under "data"; its address is not sent back.
                MapModel data = lstData.get(position);
                Intent intent = new Intent();
                intent.putExtra("data", data.getName());
                getActivity().setResult(3003, intent);
                getActivity().onBackPressed();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    private void initBackground() {
        HelperMethod.setBackgroundDrawable(getActivity(), btnBack.getChildAt(0), R.drawable.action_back1);
        HelperMethod.setBackgroundDrawable(getActivity(), btnAction.getChildAt(0), R.drawable.action_search2);
    }

    private void gcBackground() {
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(btnAction.getChildAt(0));
        HelperMethod.clearBitmapDrawable(getActivity());
    }

    private void initData() {
        txtTitle.setText("\u6240\u5728\u4f4d\u7f6e");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            case R.id.btn_action:
                // Forwards this screen's own extras and waits on request code 1000; a 3003 result
                // from there is handled in onActivityResult.
                HelperActivity.startActivityForResult(getActivity(), args, MapInputActivity.class, 1000);
                break;
        }
    }

    /**
     * load 0 is the first load and 1 a pull-to-refresh, and both restart at page 1 with the
     * spinner shown; 2 asks for the next page without showing the spinner.
     */
    private void refreshView(final int load) {
        if (load == 2) {
            start++;
        } else {
            start = 1;
            refreshableView.setRefreshing(true);
        }
        // Searches by type with an empty keyword, restricted to the location's city code when a
        // location exists.
        PoiSearch.Query query = new PoiSearch.Query("", "服务", argsLocation == null ? "" : argsLocation.getCityCode());
        query.setPageSize(limit);
        query.setPageNum(start);
        PoiSearch poiSearch = new PoiSearch(getActivity(), query);
        if (argsLocation != null) {
            // With a location, results are further limited to a circle of radius 50000 around it.
            poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(argsLocation.getLatitude(), argsLocation.getLongitude()), 50000));
        }
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int rCode) {
                // The reset happens before the result code is checked, so a failed page-1 search
                // leaves the list empty.
                if (start == 1) {
                    mapData.clear();
                    loadedCount = 0;
                }
                if (rCode == 1000) {
                    List<PoiItem> list = poiResult.getPois();
                    if (!HelperMethod.isNullOrEmpty(list)) {
                        loadedCount += list.size();
                        for (PoiItem poi : list) {
                            String cityName = poi.getCityName();
                            String title = poi.getTitle();
                            String snippet = poi.getSnippet();
                            // Each POI's city name becomes its own row the first time it is seen,
                            // ahead of the POI's title; for example, POIs A and B in city C give
                            // rows C, A, B.
                            if (!mapData.containsKey(cityName) && !TextUtils.isEmpty(cityName)) {
                                MapModel obj = new MapModel();
                                obj.setName(cityName);
                                mapData.put(obj.getName(), obj);
                            }
                            if (!mapData.containsKey(title) && !TextUtils.isEmpty(title)) {
                                MapModel obj = new MapModel();
                                obj.setName(title);
                                obj.setAddress(snippet);
                                mapData.put(obj.getName(), obj);
                            }
                        }
                    } else {
                        // With no POIs returned, suggested city names are listed instead, still
                        // de-duplicated by name.
                        List<SuggestionCity> suggestionCities = poiResult.getSearchSuggestionCitys();
                        for (SuggestionCity item : suggestionCities) {
                            String cityName = item.getCityName();
                            if (!mapData.containsKey(cityName) && !TextUtils.isEmpty(cityName)) {
                                MapModel obj = new MapModel();
                                obj.setName(cityName);
                                mapData.put(obj.getName(), obj);
                            }
                        }
                    }
                } else if (start > 1) {
                    // A failed next-page search steps the page number back, so the next scroll to
                    // the end retries the same page.
                    start--;
                }
                // The whole list is rebuilt from mapData each time, so a new page adds rows after
                // those already found, in first-seen order.
                lstData.clear();
                lstData.addAll(mapData.values());
                for (int i = 0; i < lstData.size(); i++) {
                    MapModel item = lstData.get(i);
                    // Marks the row whose name equals the "address" extra; with that extra absent,
                    // no row is checked.
                    item.setChecked(item.getName().equals(args.getString("address")));
                }
                refreshableView.setRefreshing(false);
                adapter.notifyDataSetChanged();
                adapter.notifyItemRemoved(adapter.getItemCount());
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int rCode) {
            }
        });
        poiSearch.searchPOIAsyn();
    }

    private Activity getActivity() {
        return this;
    }
}
