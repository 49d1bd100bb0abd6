/*
 * Searches place names with AMap input tips and returns the chosen name to the caller. Typing in
 * the search field, or pressing the keyboard's search action, calls refreshView. refreshView
 * queries tips limited to the city of the "location" extra and rebuilds lstData from the reply.
 * lstData is the same list the adapter displays, so each change is followed by
 * notifyDataSetChanged. Tapping a row puts that place's name under "data", sets result code 3003
 * and closes the screen. A touch outside the focused field can hide the soft keyboard.
 */
package com.jalvovik.haiertravel.single.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.cosmoplat.rv.R;
import com.jalvovik.extend.adapters.single.MapInputViewAdapter;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.models.single.MapModel;
import com.tools.interfaces.OnItemClickListener;
import com.tools.utils.InputMethodManagerUtil;

import java.util.ArrayList;
import java.util.List;

public class MapInputActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * private variable
     */
    private RelativeLayout btnBack;
    private RecyclerView mRecyclerView;
    private EditText txtSearch;

    private InputMethodManagerUtil immUtil;

    private MapInputViewAdapter adapter;

    private Bundle args;
    /**
     * May be null; the search city is then an empty string.
     */
    private AMapLocation argsLocation;

    /**
     * Shared by reference with the adapter, so clearing and adding here change what the list shows
     * once the adapter is notified. Row positions index into this list.
     */
    private List<MapModel> lstData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HelperMethod.setFullScreen(this);

        setContentView(R.layout.activity_map_input);

        args = getIntent().getExtras();
        argsLocation = (AMapLocation) args.getParcelable("location");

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

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.content_view);
        btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        txtSearch = (EditText) findViewById(R.id.txt_search);

        initBackground();

        // Created before the adapter, which receives this same instance.
        lstData = new ArrayList<>();
        adapter = new MapInputViewAdapter(getActivity(), lstData);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(adapter);

        // Has to exist before the listeners below and dispatchTouchEvent use it.
        immUtil = new InputMethodManagerUtil(getActivity());

        // With an empty field this only clears the list; with preset text it runs a search.
        initData();

        btnBack.setOnClickListener(this);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position comes from the adapter, which displays lstData, so it indexes this
                // list directly.
                MapModel model = lstData.get(position);

                Intent intent = new Intent();
                // Only the name is returned; the address and coordinates stay here.
                intent.putExtra("data", model.getName());
                getActivity().setResult(3003, intent);
                getActivity().onBackPressed();
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });

        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit schedules its own refresh one second later, and earlier ones are not
                // cancelled. Typing "abc" quickly schedules three runs, each of which reads the
                // field's text at the moment it runs.
                txtSearch.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HelperMethod.clearFocus(immUtil, txtSearch);
                        refreshView();
                    }
                }, 1 * 1000);
            }
        });

        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search action is consumed; returning false leaves other actions to
                // their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    HelperMethod.clearFocus(immUtil, txtSearch);
                    refreshView();
                    return true;
                }
                return false;
            }
        });
    }

    private void initBackground(){
        HelperMethod.setBackgroundDrawable(getActivity(), btnBack.getChildAt(0), R.drawable.action_back1);
        HelperMethod.setBackgroundDrawable(getActivity(), findViewById(R.id.img_glass), R.drawable.action_search2);
    }

    private void gcBackground(){
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(findViewById(R.id.img_glass));
        HelperMethod.clearBitmapDrawable(getActivity());
    }

    private void initData() {
        refreshView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checked only on ACTION_DOWN, once per gesture; immUtil decides from the focused view and
        // the touch point whether the keyboard should be hidden.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (immUtil.isShouldHideKeyboard(v, ev)) {
                immUtil.hideKeyboard(v.getWindowToken());
                v.clearFocus();
            }
        }

        // The event is always passed on, so the touched view still receives it.
        return super.dispatchTouchEvent(ev);
    }

    private void refreshView() {
        String text = txtSearch.getText().toString().trim();
        // Blank or whitespace-only text sends no request and only empties the list.
        if (!TextUtils.isEmpty(text)) {
            // With the city limit on, tips are restricted to argsLocation's city, or to the city
            // "" when argsLocation is null.
            InputtipsQuery inputQuery = new InputtipsQuery(text, argsLocation == null ? "" : argsLocation.getCity());
            inputQuery.setCityLimit(true);
            Inputtips inputTips = new Inputtips(getActivity(), inputQuery);
            inputTips.setInputtipsListener(new Inputtips.InputtipsListener() {
                @Override
                public void onGetInputtips(List<Tip> tipList, int rCode) {
                    // Cleared before the code is checked, so each reply replaces the previous
                    // results.
                    lstData.clear();

                    // 1000 is the success code. On any other code the SDK passes no list, and the
                    // list is left empty.
                    if (rCode == 1000) {
                        for (Tip item : tipList){
                            String name = item.getName();
                            String address = item.getAddress();
                            String district = item.getDistrict();
                            LatLonPoint location = item.getPoint();

                            MapModel model = new MapModel();
                            model.setName(name);
                            // The district is placed in front of the address with no separator, so
                            // "Foo District" and "1 Main St" become "Foo District1 Main St".
                            model.setAddress(district + address);
                            // Some tips have no point; their models keep the default MapModel
                            // coordinates.
                            if (location != null) {
                                model.setLongitude(location.getLongitude());
                                model.setLatitude(location.getLatitude());
                            }

                            lstData.add(model);
                        }
                    }

                    adapter.notifyDataSetChanged();
                }
            });
            // Sends the request without blocking; lstData changes only when the listener above
            // runs.
            inputTips.requestInputtipsAsyn();
        } else {
            lstData.clear();
            adapter.notifyDataSetChanged();
        }
    }

    private Activity getActivity() {
        return this;
    }
}
