/*
 * Shows the cities in HelperData.lstCity3 as a two-pane picker grouped by getParent(): groups are
 * listed on the left, and the checked group's cities fill a two-column grid on the right.
 * onCreateView inflates the layout, then onActivityCreated runs initView, whose initData groups
 * the cities and calls refreshView. Group taps re-run refreshView, and city taps go to
 * CustomActivity.refreshItemListener. Three static hooks reach the instance recorded in mOwner.
 * refreshAddListener and refreshCutListener check or uncheck a city by name. refreshClickListener
 * hands a sub-item relayed by adapterData to CustomActivity.refreshItemSubListener.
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
import com.jalvovik.extend.models.travel.line.CityItemModel;
import com.jalvovik.extend.models.travel.line.CityModel;
import com.jalvovik.haiertravel.custom.CustomActivity;
import com.tools.interfaces.OnItemClickListener;
import com.tools.interfaces.OnRefreshListener;
import com.tools.utils.SizeUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CityForeignFragment extends Fragment {

    private View view;
    private Bundle args;

    private RecyclerView mRecyclerLeft;
    private RecyclerView mRecyclerRight;

    private List<SimpleModel> lstType;
    /**
     * Cities of the checked group; adapterData holds this same list object, so it is refilled in
     * place.
     */
    private List<CityModel> lstData;
    /**
     * Parent name to its cities; insertion order matches lstType.
     */
    private Map<String, List<CityModel>> mapData;
    private CityMenuViewAdapter adapterMenu;
    private CityItemViewAdapter adapterData;

    /**
     * Static, so callers reach them without a reference to the fragment. initView sets them
     * together with mOwner, and onDestroyView clears them together.
     */
    private static OnRefreshListener mAddListener;
    private static OnRefreshListener mCutListener;
    private static OnRefreshListener mClickListener;
    /**
     * The instance whose hooks are installed. onDestroyView compares against it so that tearing
     * down an older view leaves a newer instance's hooks alone.
     */
    private static CityForeignFragment mOwner;

    public static void refreshAddListener(Context mContext, Object obj) {
        if (mAddListener != null) mAddListener.onRefresh(mContext, obj);
    }

    public static void refreshCutListener(Context mContext, Object obj) {
        if (mCutListener != null) mCutListener.onRefresh(mContext, obj);
    }

    /**
     * adapterData's refresh callback also comes through here, so sub-item taps are dropped once
     * the slot has been cleared.
     */
    public static void refreshClickListener(Context mContext, Object obj) {
        if (mClickListener != null) mClickListener.onRefresh(mContext, obj);
    }

    private void setOnRefreshAddListener(OnRefreshListener mListener) {
        mAddListener = mListener;
    }

    private void setOnRefreshCutListener(OnRefreshListener mListener) {
        mCutListener = mListener;
    }

    private void setOnRefreshClickListener(OnRefreshListener mListener) {
        mClickListener = mListener;
    }

    public CityForeignFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_city_foreign, container, false);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        gcBackground();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // All three hooks are cleared only when this instance still owns them.
        if (mOwner == this) {
            mOwner = null;
            mAddListener = null;
            mCutListener = null;
            mClickListener = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        args = getArguments();
        initView();
    }

    /**
     * Must run after onCreateView, because it reads both RecyclerViews from view. The adapters
     * wrap lstType and lstData before initData fills them, and every later change is shown through
     * notifyDataSetChanged on those same lists. The hooks are installed last, after the first
     * render.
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
        // Two cities per row in the right pane.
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
                // position indexes lstData, which holds only the checked group's cities.
                CityModel sModel = lstData.get(position);
                CustomActivity.refreshItemListener(getActivity(), sModel);
            }

            @Override
            public void onItemLongClick(View v, int position) {
            }
        });
        // A tap on a sub-item of a picked city goes on through refreshClickListener.
        adapterData.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(Context mContext, Object obj) {
                refreshClickListener(mContext, obj);
            }

            @Override
            public void onRefresh(Context mContext) {
            }
        });

        // Set just before the three hooks, so ownership and hooks are installed as one step.
        mOwner = this;
        setOnRefreshAddListener(new OnRefreshListener() {
            @Override
            public void onRefresh(Context mContext, Object obj) {
                // obj must be a String holding a city name, or the cast throws ClassCastException.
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

        setOnRefreshClickListener(new OnRefreshListener() {
            @Override
            public void onRefresh(Context mContext, Object obj) {
                // obj must be a CityItemModel. The adapter callback passes its payload through
                // refreshClickListener unchanged.
                CityItemModel model = (CityItemModel) obj;
                CustomActivity.refreshItemSubListener(getActivity(), model);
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
        // Cell size is a third of the screen width less 10.5dp. E.g. with a width of 1080 and
        // dip2px returning 32, w is 1048 and setSize_W_H gets 349.
        int w = SizeUtil.getWindowScreen(getActivity())[0] - SizeUtil.dip2px(getActivity(), 10.5f);
        adapterData.setSize_W_H(w / 3);
        lstType.clear();
        // Each city's group list is rebuilt as its old contents plus this city and stored back
        // under the parent name. lstType gains an entry only the first time a parent is seen. E.g.
        // A(P), B(Q), C(P) give lstType [P, Q] and mapData {P: [A, C], Q: [B]}.
        for (CityModel childItem : HelperData.lstCity3) {
            List<CityModel> lstChild = new ArrayList<CityModel>();
            if (mapData.containsKey(childItem.getParent())) {
                lstChild.addAll(mapData.get(childItem.getParent()));
            } else {
                lstType.add(new SimpleModel(childItem.getParent()));
            }
            lstChild.add(childItem);
            mapData.put(childItem.getParent(), lstChild);
        }
        // With no cities, null is passed and both panes stay empty.
        refreshView(lstType.size() > 0 ? lstType.get(0) : null);
    }

    /**
     * Updates every group's count and checks only the group whose name matches sModel's, then
     * fills the grid with that group's cities. Both adapters are notified because both lists
     * change. Every name in lstType was put into mapData by initData, so the lookup in the loop
     * finds a list.
     */
    private void refreshView(SimpleModel sModel) {
        lstData.clear();
        if (sModel != null) {
            for (int i = 0; i < lstType.size(); i++) {
                SimpleModel child = lstType.get(i);
                child.setCount(mapData.get(child.getName()).size());
                child.setChecked(sModel.getName().equals(child.getName()));
            }
            if (mapData.containsKey(sModel.getName())) {
                lstData.addAll(mapData.get(sModel.getName()));
            }
        }
        adapterMenu.notifyDataSetChanged();
        adapterData.notifyDataSetChanged();
    }

    /**
     * Flags every city named id, first in the shown list and then in every group list. These are
     * the same CityModel objects, so cities in hidden groups are reached by the second pass. Only
     * the grid is notified, since group counts do not change.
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
            List<CityModel> lstModel = mapData.get(sModel.getName());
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
