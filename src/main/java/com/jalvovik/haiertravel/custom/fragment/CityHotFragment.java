/*
 * Shows the cities in HelperData.lstCity1 as a two-pane picker grouped by the id of each city's
 * type. The left pane is a list of types, and the right pane is a two-column grid of the checked
 * type's cities. onCreateView inflates the layout, then onActivityCreated runs initView, which
 * builds the adapters. initData then groups the cities, and refreshView fills the grid. Group taps
 * re-run refreshView, and city taps go to CustomActivity.refreshItemListener. The static refresh
 * hooks check or uncheck a city by name through changeListState.
 */
package com.jalvovik.haiertravel.custom.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cosmoplat.rv.R;
import com.jalvovik.extend.adapters.custom.CityItemViewAdapter;
import com.jalvovik.extend.adapters.custom.CityMenuViewAdapter;
import com.jalvovik.extend.helpers.HelperData;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.models.SimpleModel;
import com.jalvovik.extend.models.travel.line.CityModel;
import com.jalvovik.haiertravel.custom.CustomActivity;
import com.tools.interfaces.OnItemClickListener;
import com.tools.interfaces.OnRefreshListener;
import com.tools.utils.SizeUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CityHotFragment extends Fragment {

    private View view;
    private Bundle args;

    private RecyclerView mRecyclerLeft;
    private RecyclerView mRecyclerRight;

    /**
     * One entry per type, holding both its id and name, in first-appearance order; adapterMenu
     * holds this same list.
     */
    private List<SimpleModel> lstType;
    /**
     * Cities of the checked type; adapterData holds this same list object, so it is refilled in
     * place.
     */
    private List<CityModel> lstData;
    /**
     * Keyed by type id rather than display name.
     */
    private Map<String, List<CityModel>> mapData;
    private CityMenuViewAdapter adapterMenu;
    private CityItemViewAdapter adapterData;

    /**
     * These are static, so refreshAddListener and refreshCutListener reach whichever instance of
     * this class last ran initView. Before any instance has, or once that instance is detached,
     * the calls do nothing.
     */
    private static OnRefreshListener mAddListener;
    private static OnRefreshListener mCutListener;
    /**
     * These record what this instance installed, so onDetach can tell whether a newer instance has
     * since replaced the static listeners.
     */
    private OnRefreshListener mOwnAddListener;
    private OnRefreshListener mOwnCutListener;

    public static void refreshAddListener(Context mContext, Object obj) {
        if (mAddListener != null) mAddListener.onRefresh(mContext, obj);
    }

    public static void refreshCutListener(Context mContext, Object obj) {
        if (mCutListener != null) mCutListener.onRefresh(mContext, obj);
    }

    private void setOnRefreshAddListener(OnRefreshListener mListener) {
        mAddListener = mListener;
        mOwnAddListener = mListener;
    }

    private void setOnRefreshCutListener(OnRefreshListener mListener) {
        mCutListener = mListener;
        mOwnCutListener = mListener;
    }

    public CityHotFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_city_hot, container, false);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared only if still this instance's own, by reference comparison. Unlike a per-view
        // teardown, this happens on detach.
        if (mAddListener == mOwnAddListener) mAddListener = null;
        if (mCutListener == mOwnCutListener) mCutListener = null;
        gcBackground();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        args = getArguments();
        initView();
    }

    /**
     * Must run after onCreateView, since it reads both RecyclerViews from view. initData fills the
     * lists the adapters already wrap, and the click listeners and hooks are set only after that
     * first render.
     */
    private void initView() {
        mRecyclerLeft = (RecyclerView) view.findViewById(R.id.content_view_left);
        mRecyclerRight = (RecyclerView) view.findViewById(R.id.content_view_right);
        initBackground();
        lstType = new ArrayList<>();
        lstData = new ArrayList<>();
        mapData = new LinkedHashMap<>();
        adapterMenu = new CityMenuViewAdapter(getActivity(), lstType);
        adapterData = new CityItemViewAdapter(getActivity(), lstData);
        mRecyclerLeft.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerRight.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mRecyclerLeft.setAdapter(adapterMenu);
        mRecyclerRight.setAdapter(adapterData);
        initData();

        adapterMenu.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // position indexes lstType, the list the menu adapter draws from.
                SimpleModel sModel = lstType.get(position);
                refreshView(sModel);
            }

            @Override
            public void onItemLongClick(View v, int position) {

            }
        });
        adapterData.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                CityModel sModel = lstData.get(position);
                CustomActivity.refreshItemListener(getActivity(), sModel);
            }

            @Override
            public void onItemLongClick(View v, int position) {
            }
        });

        // This replaces any hook from an earlier instance. obj must be a String city name, or the
        // cast throws ClassCastException.
        setOnRefreshAddListener(new OnRefreshListener() {
            @Override
            public void onRefresh(Context mContext, Object obj) {
                String id = (String) obj;
                changeListState(id, true);
            }

            @Override
            public void onRefresh(Context mContext) {
            }
        });
        setOnRefreshCutListener(new OnRefreshListener() {
            @Override
            public void onRefresh(Context mContext, Object obj) {
                String id = (String) obj;
                changeListState(id, false);
            }

            @Override
            public void onRefresh(Context mContext) {
            }
        });

    }

    private void initBackground() {
    }

    private void gcBackground() {
        HelperMethod.clearBitmapDrawable(getActivity());
    }

    private void initData() {
        // Cell size is a third of the screen width less 10.5dp. E.g. a width of 1080 and dip2px
        // returning 32 give w = 1048 and a size of 349.
        int w = SizeUtil.getWindowScreen(getActivity())[0] - SizeUtil.dip2px(getActivity(), 10.5f);
        adapterData.setSize_W_H(w / 3);
        lstType.clear();
        // Cities are grouped by type id. A type entry, carrying id and name, is added to lstType
        // the first time its id appears. E.g. A(t1), B(t2), C(t1) give lstType [t1, t2] and
        // mapData {t1: [A, C], t2: [B]}.
        for (CityModel childItem : HelperData.lstCity1) {
            List<CityModel> lstChild = new ArrayList<CityModel>();
            if (mapData.containsKey(childItem.getType().getId())) {
                lstChild.addAll(mapData.get(childItem.getType().getId()));
            } else {
                lstType.add(new SimpleModel(childItem.getType().getId(), childItem.getType().getName()));
            }
            lstChild.add(childItem);
            mapData.put(childItem.getType().getId(), lstChild);
        }
        // With no cities, null is passed and both panes stay empty.
        refreshView(lstType.size() > 0 ? lstType.get(0) : null);
    }

    /**
     * Counts and the checked flag are set by comparing ids, not the shown names, so two types
     * sharing a name stay distinct. Every id in lstType was stored in mapData by initData, so the
     * count lookup finds a list.
     */
    private void refreshView(SimpleModel sModel) {
        lstData.clear();
        if (sModel != null) {
            for (int i = 0; i < lstType.size(); i++) {
                SimpleModel child = lstType.get(i);
                child.setCount(mapData.get(child.getId()).size());
                child.setChecked(sModel.getId().equals(child.getId()));
            }
            if (mapData.containsKey(sModel.getId())) {
                lstData.addAll(mapData.get(sModel.getId()));
            }
        }
        adapterMenu.notifyDataSetChanged();
        adapterData.notifyDataSetChanged();
    }

    /**
     * id is compared with each city's getName(), not with a type id. Both passes flag the same
     * CityModel objects, so cities of types not on screen are updated too. Only the grid is
     * notified.
     */
    private void changeListState(String id, boolean isCheck) {
        for (int i = 0; i < lstData.size(); i++) {
            CityModel item = (CityModel) lstData.get(i);
            if (item.getName().equals(id)) {
                item.setChecked(isCheck);
            }
        }

        for (int j = 0; j < lstType.size(); j++) {
            SimpleModel sModel = lstType.get(j);
            List<CityModel> lstModel = mapData.get(sModel.getId());
            for (int i = 0; i < lstModel.size(); i++) {
                CityModel item = lstModel.get(i);
                if (item.getName().equals(id)) {
                    item.setChecked(isCheck);
                }
            }
        }
        adapterData.notifyDataSetChanged();
    }

    private Fragment getFragment() {
        return this;
    }

}
