/*
 * Lets the user pick one city from a single list and returns the tapped city's name to the caller.
 * onCreate reads the intent extras and initView binds the views, attaches the adapter to an empty
 * lstData and calls initData. initData picks HelperData.lstCampCity or lstCarCity by the "flag"
 * extra and refills lstData in place before notifying the adapter. A row tap sets result code 3003
 * with the name under "data" and goes back; onDestroy releases the back-button drawable that
 * initBackground set.
 */
package com.jalvovik.haiertravel.single.city;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cosmoplat.rv.R;
import com.jalvovik.extend.adapters.search.CityChoiceViewAdapter;
import com.jalvovik.extend.helpers.HelperData;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.models.travel.line.CityModel;
import com.tools.interfaces.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class CityChoiceActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private CityChoiceViewAdapter adapter;
    private List<CityModel> lstData;
    private Bundle args;

    private RelativeLayout btnBack;
    private TextView txtTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelperMethod.setFullScreen(this);
        setContentView(R.layout.activity_city_choice);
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

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.content_view);
        btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        txtTitle = (TextView) findViewById(R.id.txt_title);

        initBackground();

        // lstData is created before the adapter and is only ever cleared and refilled, so the
        // adapter keeps seeing the same list object; initData must run after setAdapter for its
        // notifyDataSetChanged to reach the view.
        lstData = new ArrayList<>();
        adapter = new CityChoiceViewAdapter(getActivity(), lstData);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(adapter);
        initData();

        btnBack.setOnClickListener(this);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                CityModel cityModel = lstData.get(position);
                Intent intent = new Intent();
                // Any occurrence of "全部" is removed from the name before it is returned, so the
                // caller receives the rest of the name.
                intent.putExtra("data", cityModel.getName().replace("全部", ""));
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
    }

    private void gcBackground() {
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));
        HelperMethod.clearBitmapDrawable(getActivity());
    }

    private void initData() {
        txtTitle.setText("城市选择");

        List<CityModel> data = new ArrayList<>();
        int flag = args.getInt("flag", 0);
        // Any value other than 20004, including the default 0 when the extra is missing, selects
        // the camp list.
        if (flag != 20004) {
            data.addAll(HelperData.lstCampCity);
        } else {
            data.addAll(HelperData.lstCarCity);
        }

        lstData.clear();
        // flag1 latches: it turns true at the first city whose getFlag() is 1 and later rows
        // cannot reset it, so for flags 0, 1, 0 the adapter receives true, while an empty list
        // leaves it false.
        boolean flag1 = false;
        for (int i = 0; i < data.size(); i++) {
            CityModel cityModel = data.get(i);
            if (!flag1) {
                flag1 = cityModel.getFlag() == 1 ? true : false;
            }
            lstData.add(cityModel);
        }

        adapter.setFlag(flag1);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            getActivity().onBackPressed();
        }
    }

    private Activity getActivity() {
        return this;
    }
}
