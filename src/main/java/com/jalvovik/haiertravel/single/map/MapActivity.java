/*
 * Shows one place from a MapModel on an AMap map, with a marker at its coordinates, the camera
 * centered on it, and a detail panel toggled by the action button. The map is set up only once
 * permission is granted, either right away in initData or later in onRequestPermissionsResult. The
 * null check in initMap keeps that setup from running twice. The activity forwards its own
 * lifecycle calls to MapView. Back closes the detail panel first and leaves the screen only when
 * the panel is already hidden.
 */
package com.jalvovik.haiertravel.single.map;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.cosmoplat.rv.R;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.models.single.MapModel;
import com.tools.utils.PermissionUtil;

public class MapActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * private variable
     */
    private RelativeLayout btnBack;
    private RelativeLayout btnAction;
    private TextView txtTitle;

    private MapView mMapView;
    private LinearLayout layoutDetail;

    private AMap aMap;
    /**
     * Taken from aMap in initMap; like aMap, it stays null until permission is granted.
     */
    private UiSettings mUiSettings;

    private Bundle args;
    /**
     * Parcelable from the "model" extra; it supplies the title, the coordinates and the data for
     * the detail panel.
     */
    private MapModel argsModel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HelperMethod.setFullScreen(this);

        setContentView(R.layout.activity_map);

        args = getIntent().getExtras();
        argsModel = args.getParcelable("model");

        initView(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Runs when the permission prompt started by checkPermission returns; only a passing
        // result builds the map, otherwise the map stays unset.
        if (PermissionUtil.checkRequestPermissionsResult(getActivity(), permissions, grantResults)) {
            initMap();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open detail panel and stays on the map; a second back then leaves the
        // screen.
        if (layoutDetail.getVisibility() == View.VISIBLE) {
            showDetail(false);
            return;
        }

        super.onBackPressed();
        HelperMethod.onBackPressed(getActivity());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forwards destruction to MapView, as onResume, onPause and onSaveInstanceState do for
        // their own events below.
        mMapView.onDestroy();
        gcBackground();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    private void initView(Bundle savedInstanceState) {
        btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        btnAction = (RelativeLayout) findViewById(R.id.btn_action);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        mMapView = (MapView) findViewById(R.id.mapView);
        layoutDetail = (LinearLayout) findViewById(R.id.layout_detail);

        initBackground();

        // MapView.onCreate gets the saved state before initData, which may reach getMap through
        // initMap.
        mMapView.onCreate(savedInstanceState);

        initData();

        btnBack.setOnClickListener(this);
        btnAction.setOnClickListener(this);
        layoutDetail.setOnClickListener(this);
    }

    private void initBackground(){
        HelperMethod.setBackgroundDrawable(getActivity(), btnBack.getChildAt(0), R.drawable.action_back1);
        HelperMethod.setBackgroundDrawable(getActivity(), btnAction.getChildAt(0), R.drawable.action_gps);
    }

    private void gcBackground(){
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(btnAction.getChildAt(0));
        HelperMethod.clearBitmapDrawable(getActivity());
    }

    private void initData() {
        txtTitle.setText(argsModel.getName());
        txtTitle.setGravity(Gravity.CENTER_VERTICAL);

        // The panel starts hidden and opens only from the action button.
        showDetail(false);

        // When permission is already granted the map is built now; otherwise the permission result
        // handler builds it.
        if (PermissionUtil.checkPermission(getActivity(), 1)) {
            initMap();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            case R.id.btn_action:
            case R.id.layout_detail:
                // One branch serves both views: the action button opens the panel (true), and a
                // tap on the panel itself closes it (false).
                showDetail(v.getId() == R.id.btn_action);
                break;
        }
    }

    private void initMap() {
        // Both permission paths can reach this method; the null check stops the marker and
        // location source from being added twice.
        if (aMap == null) {
            aMap = mMapView.getMap();
            mUiSettings = aMap.getUiSettings();

            setUpMap();
        }
    }

    private void setUpMap() {
        final LatLng latLng = new LatLng(argsModel.getLatitude(), argsModel.getLongitude());

        // 添加一个marker
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(com.amap.R.drawable.img_location_marker));
        aMap.addMarker(markerOptions);

        // This location source ignores the device. When activated, it only moves the camera to the
        // place's coordinates at zoom 14 with no tilt or bearing. It never calls the listener, so
        // no position is reported.
        aMap.setLocationSource(new LocationSource() {
            @Override
            public void activate(OnLocationChangedListener onLocationChangedListener) {
                aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 14.0F, 0, 0)));
            }

            @Override
            public void deactivate() {
            }
        });

        // Turns on the my-location layer that uses the source set above.
        aMap.setMyLocationEnabled(true);
        mUiSettings.setMyLocationButtonEnabled(true); // 设置默认定位按钮是否显示
        mUiSettings.setZoomControlsEnabled(false); // 设置是否显示缩放按钮
        mUiSettings.setScaleControlsEnabled(true); // 设置是否显示比例尺控件
        mUiSettings.setCompassEnabled(true); //指南针
    }

    private void showDetail(boolean show){
        // openMap fills the panel from the model only when it is shown; hiding the panel just sets
        // it to GONE.
        layoutDetail.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            HelperMethod.openMap(getActivity(), layoutDetail, argsModel);
        }
    }

    private Activity getActivity() {
        return this;
    }
}
