/*
 * Shows camp sites as markers on an AMap map, with a detail panel for a tapped camp and an alarm
 * panel that names the nearest camp and draws a driving route to it. Once PermissionUtil's check
 * passes, either at start or in onRequestPermissionsResult, initMap sets up the map and runs
 * refreshView. refreshView's POST response is parsed by refreshData into lstData, and
 * refreshMarker then rebuilds lstMarker one marker per camp in the same order, which showDetail
 * relies on by index. Alarm text sent through the static refreshAlarmListener reaches this
 * instance's listener, which gets a fresh location fix, sorts the camps by distance and hands the
 * closest to showDetailAlarm, which starts the route search.
 */
package com.jalvovik.haiertravel.camp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.android.volley.VolleyError;
import com.cosmoplat.rv.R;
import com.jalvovik.app.SysApplication;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.models.single.TypeModel;
import com.jalvovik.extend.models.travel.camp.CampModel;
import com.tools.Common;
import com.tools.Functions;
import com.tools.helpers.HelperActivity;
import com.tools.interfaces.OnRefreshListener;
import com.tools.maps.AMapUtil;
import com.tools.route.DrivingRouteOverLay;
import com.tools.utils.DecimalUtil;
import com.tools.utils.PermissionUtil;
import com.tools.utils.SizeUtil;
import com.tools.utils.ToastUtil;
import com.tools.utils.VolleyUtil.VolleyListener;
import com.tools.utils.VolleyUtil.VolleyRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class CampMapActivity extends AppCompatActivity implements View.OnClickListener, LocationSource {
    private RelativeLayout btnBack;
    private TextView txtTitle;
    private MapView mMapView;
    private AMap aMap;
    private UiSettings mUiSettings;
    private LinearLayout layout;
    private LinearLayout btnDetail;
    private LinearLayout layoutAlarm;
    private LinearLayout btnDetailNearly;
    private SwipeRefreshLayout refreshableView;

    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClient mLocationClient;
    /**
     * Last successful location fix, set by the map location callback or by resetLocation;
     * searchRouteResult and the alarm distance sort read it.
     */
    private AMapLocation location;
    /**
     * True from activate until the first error-free fix arrives, so only that first fix zooms the
     * camera and rebuilds markers.
     */
    private boolean isReset = false;

    private List<CampModel> lstData;
    /**
     * Kept parallel to lstData: refreshMarker adds marker i for camp i, and showDetail reads
     * lstMarker.get(i) for lstData.get(i).
     */
    private List<Marker> lstMarker;
    /**
     * Time of the last first back press in the isSindarMap mode, compared against the 2000 ms
     * window in onBackPressed.
     */
    private long exitTime = 0;
    private RouteSearch mRouteSearch;
    private DrivingRouteOverLay drivingRouteOverlay;

    /**
     * Static so refreshAlarmListener can be called without an instance reference; it holds
     * whichever activity registered last.
     */
    private static OnRefreshListener mAlarmListener;
    /**
     * This instance's own registration, kept so onDestroy can tell whether the static slot still
     * points at it.
     */
    private OnRefreshListener alarmListener;
    /**
     * The handler this activity last put on the AMapUtil singleton, so stopLocation only clears it
     * if no one has replaced it since.
     */
    private Handler locationHandler;

    /**
     * Entry point for alarm text from outside; obj must be a String because the registered
     * listener casts it, and the call does nothing when no activity is registered.
     */
    public static void refreshAlarmListener(Context context, Object obj) {
        if (mAlarmListener != null) {
            mAlarmListener.onRefresh(context, obj);
        }
    }

    private void setOnRefreshAlarmListener(OnRefreshListener listener) {
        mAlarmListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen mode depends on Common.isSindarMap and is applied before setContentView
        // inflates the layout.
        HelperMethod.setFullScreen(getActivity(), Common.isSindarMap);
        setContentView(R.layout.activity_camp_map);

        initView(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The map is only set up once the requested permissions come back granted; otherwise it
        // stays uninitialized and no camps are loaded.
        if (PermissionUtil.checkRequestPermissionsResult(getActivity(), permissions, grantResults)) {
            initMap();
        }
    }

    @Override
    public void onBackPressed() {
        // In isSindarMap mode a second back press within 2000 ms exits the whole application
        // through SysApplication; a press after a longer gap only shows the hint and restarts the
        // window.
        if (Common.isSindarMap) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastUtil.showShort(getActivity(), "再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                SysApplication.getInstance().exit();
            }
        } else {
            super.onBackPressed();
            HelperMethod.onBackPressed(getActivity());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only clears the static listener if it is still this instance's, so a newer activity's
        // registration is not wiped when an older one is destroyed.
        if (mAlarmListener == alarmListener) {
            setOnRefreshAlarmListener(null);
        }

        mMapView.onDestroy();
        // Stops the shared AMapUtil client and detaches this activity's handler so later fixes are
        // not delivered to a destroyed activity.
        stopLocation();

        // Releases the same four drawables that initBackground set.
        gcBackground();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // MapView has to receive the activity's lifecycle calls (create, resume, pause, save,
        // destroy) to manage its own rendering and state.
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

    /**
     * 初始化Activity
     */
    private void initView(Bundle savedInstanceState) {
        refreshableView = (SwipeRefreshLayout) findViewById(R.id.refreshable_view);
        btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        mMapView = (MapView) findViewById(R.id.mapView);
        layout = (LinearLayout) findViewById(R.id.layout);
        btnDetail = (LinearLayout) findViewById(R.id.btn_detail);

        layoutAlarm = (LinearLayout) findViewById(R.id.layout_alarm);
        btnDetailNearly = (LinearLayout) findViewById(R.id.btn_detail_nearly);

        // Needs the btnBack, btnDetail and btnDetailNearly views found above, because it sets
        // backgrounds on their children.
        initBackground();

        lstData = new ArrayList<CampModel>();
        lstMarker = new ArrayList<>();

        refreshableView.setColorSchemeResources(R.color.color_50b100);
        refreshableView.setProgressViewEndTarget(false, 150);

        // The MapView must get onCreate before initData, since initData may call initMap, which
        // reads mMapView.getMap().
        mMapView.onCreate(savedInstanceState);
        initData();

        btnBack.setOnClickListener(this);
        btnDetail.setOnClickListener(this);
        btnDetailNearly.setOnClickListener(this);
        layoutAlarm.setOnClickListener(this);
        // The listener is stored in alarmListener and in the static slot at once, which lets
        // onDestroy compare the two.
        setOnRefreshAlarmListener(alarmListener = new OnRefreshListener() {
            @Override
            public void onRefresh(Context context) {
            }

            @Override
            public void onRefresh(Context context, Object obj) {
                final String alarmText = (String) obj;

                // Alarms are ignored unless isSindarMap is set.
                if (Common.isSindarMap) {
                    // The camps are sorted only after resetLocation delivers a fresh fix, so the
                    // distances use the current position and not a stale one.
                    resetLocation(new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            List<CampModel> list = new ArrayList<>();
                            for (int i = 0; i < lstData.size(); i++) {
                                CampModel item = lstData.get(i);
                                // Writes each camp's distance from the new fix into its km field;
                                // the sort below and the alarm text both read that value.
                                item.setKm(HelperMethod.getDistance(location.getLatitude(),
                                        location.getLongitude(),
                                        item.getLatitude(),
                                        item.getLongitude()));
                                list.add(item);
                            }

                            // Ascending by distance, so index 0 is the closest camp; e.g. km
                            // values 5200, 800 and 3000 sort to 800, 3000, 5200.
                            Collections.sort(list, new Comparator<CampModel>() {
                                @Override
                                public int compare(CampModel lhs, CampModel rhs) {
                                    double lhsRet = lhs.getKm();
                                    double rhsRet = rhs.getKm();

                                    return Double.compare(lhsRet, rhsRet);
                                }
                            });

                            // With no camps loaded the alarm is passed a null model, which hides
                            // the alarm panel and draws no route.
                            CampModel nearly = list.size() > 0 ? list.get(0) : null;
                            showDetailAlarm(nearly, alarmText);
                            // Hides any open camp detail so only the alarm panel is shown.
                            showDetail(null);
                        }
                    });
                }
            }
        });
    }

    /**
     * 初始化背景
     */
    private void initBackground() {
        HelperMethod.setBackgroundDrawable(getActivity(), btnBack.getChildAt(0), R.drawable.action_back1);
        HelperMethod.setBackgroundDrawable(getActivity(), btnDetail.getChildAt(1), R.drawable.action_arrow);
        HelperMethod.setBackgroundDrawable(getActivity(), btnDetailNearly.getChildAt(1), R.drawable.action_arrow);
        HelperMethod.setBackgroundDrawable(getActivity(), findViewById(R.id.img_alarm), R.drawable.img_alarm);
    }

    /**
     * 清理背景
     */
    private void gcBackground() {
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(btnDetail.getChildAt(1));
        HelperMethod.clearBackgroundDrawable(btnDetailNearly.getChildAt(1));
        HelperMethod.clearBackgroundDrawable(findViewById(R.id.img_alarm));

        HelperMethod.clearBitmapDrawable(getActivity());
    }

    /**
     * 初始化基础数据
     */
    private void initData() {
        txtTitle.setText("营地地图");
        ((LinearLayout) txtTitle.getParent().getParent()).setVisibility(Common.isSindarMap ? View.GONE : View.VISIBLE);

        // Both panels start hidden with no tagged camp, so the detail buttons do nothing until a
        // camp is chosen.
        showDetail(null);
        showDetailAlarm(null, null);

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
            case R.id.btn_detail:
                // The panel's tag holds the camp last passed to showDetail; goPageToDetail ignores
                // a null tag.
                goPageToDetail((CampModel) layout.getTag());
                break;
            case R.id.btn_detail_nearly:
                goPageToDetail((CampModel) layoutAlarm.getTag());
                break;
            case R.id.layout_alarm:
                // Tapping the alarm panel itself opens the nearest camp in a map through
                // HelperMethod, while the inner button opens the detail page.
                HelperMethod.openMap(getActivity(), (CampModel) layoutAlarm.getTag());
                break;
            default:
                break;
        }
    }

    /**
     * 刷新页面事件
     */
    private void refreshView() {
        // Shows the spinner for the request; onError, onCancel or refreshData's finally block turn
        // it off again.
        refreshableView.setRefreshing(true);

        VolleyRequest.StringRequestPost("http://api.example/sindar/smartourist/app/interfaces/camp/findCampList", new VolleyListener<String>() {
            @Override
            public void onSuccess(String result) {
                CampMapActivity.this.refreshData(result);
            }

            @Override
            public void onError(VolleyError error) {
                refreshableView.setRefreshing(false);
                ToastUtil.showShort(getActivity(), com.tools.R.string.net_exception);
                Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshView()方法");
                error.printStackTrace();
            }

            @Override
            public void onCancel() {
                refreshableView.setRefreshing(false);
            }
        }, new HashMap<String, String>());
    }

    /**
     * 刷新页面数据
     */
    private void refreshData(String result) {
        try {
            // The list is emptied before parsing, so a failed or unsuccessful response leaves no
            // camps and refreshMarker then removes every marker.
            lstData.clear();

            JSONObject json = new JSONObject(result);
            // Only a success value of "T", in any case, is parsed; anything else shows the
            // server's message as a toast.
            if (json.getString("success").equalsIgnoreCase("T")) {
                JSONArray array = json.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    CampModel model = new CampModel();
                    model.setId(item.getString("id"));
                    model.setName(item.getString("name"));
                    model.setPhone(item.getString("phone"));
                    model.setDesc(item.getString("description"));
                    // The address is the four location fields joined with no separator.
                    model.setAddress(item.getString("province") +
                            item.getString("city") +
                            item.getString("district") +
                            item.getString("location"));
                    model.setLongitude(HelperMethod.dealDouble(item, "longitude"));
                    model.setLatitude(HelperMethod.dealDouble(item, "latitude"));
                    model.setImage(HelperMethod.dealImagePath(item.getString("picture")));

                    // Types are parsed only when both typesId and typesName are present and not
                    // JSON null; otherwise the model's types are left unset.
                    if (!item.isNull("typesId") && !item.isNull("typesName")) {
                        String[] arrayIds = item.getString("typesId").split(",");
                        String[] arrayNames = item.getString("typesName").split(",");
                        List<TypeModel> types = new ArrayList<>();
                        // Ids and names are paired by position up to the shorter list; e.g.
                        // typesId "1,2,3" with typesName "A,B" yields two types, and an empty
                        // typesName splits to one empty name, which is dropped below.
                        for (int j = 0; j < arrayIds.length && j < arrayNames.length; j++) {
                            TypeModel type = new TypeModel();
                            type.setId(arrayIds[j]);
                            type.setName(arrayNames[j]);

                            if (!TextUtils.isEmpty(type.getName())) {
                                types.add(type);
                            }
                        }
                        model.setTypes(types);
                    }

                    lstData.add(model);
                }
            } else {
                ToastUtil.showShort(getActivity(), json.getString("message"));
            }
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshData()方法");
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, so the spinner always stops and the markers
            // always match lstData.
            refreshableView.setRefreshing(false);
            // Pull-to-refresh is disabled after the first load finishes, so later swipes do not
            // reload.
            refreshableView.setEnabled(false);
            refreshMarker();

            // When isSindarMapTest is set, every load is followed by an alarm with a fixed
            // message, which exercises the nearest-camp flow.
            if (Common.isSindarMapTest) {
                refreshAlarmListener(getApplicationContext(), "您的房车水箱水量不足");
            }
        }
    }

    /**
     * 初始化地图事件
     */
    private void initMap() {
        // The map and its listeners are set up only once, but the zoom, load and swipe listener
        // below run again on each call.
        if (aMap == null) {
            aMap = mMapView.getMap();
            mUiSettings = aMap.getUiSettings();

            setUpMap();
        }

        // Zoom level 4 shows a wide area until the first location fix zooms in to 10.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(4));

        //下拉刷新
        refreshableView.post(new Runnable() {
            @Override
            public void run() {
                refreshView(); //刷新页面
            }
        });

        //刷新页面事件
        refreshableView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshView();
            }
        });
    }

    private void setUpMap() {
        MyLocationStyle locationStyle = new MyLocationStyle();
        locationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(com.amap.R.drawable.img_location_marker));
        locationStyle.strokeColor(Color.BLACK);
        locationStyle.radiusFillColor(Color.argb(10, 0, 0, 180));
        locationStyle.strokeWidth(1);
        aMap.setMyLocationStyle(locationStyle);

        // Setting this activity as the location source makes the map call activate and deactivate,
        // which own mLocationClient.
        aMap.setLocationSource(this);
        // The my-location layer, and so the location client started in activate, is enabled only
        // in isSindarMap mode.
        aMap.setMyLocationEnabled(Common.isSindarMap);

        //加点击事件
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Every marker carries its CampModel as its object, set in refreshMarker.
                CampModel model = (CampModel) marker.getObject();
                CampModel item = (CampModel) layout.getTag();
                // Acts as a toggle: tapping the camp already shown in the detail panel hides it,
                // and tapping any other camp shows that one.
                showDetail(item != null && item.getId().equals(model.getId()) ? null : model);
                showDetailAlarm(null, null);

                // Returning true consumes the tap, so the map's default marker behavior does not
                // run.
                return true;
            }
        });

        //地图点击事件
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Any tap on the map itself hides the alarm panel and removes the drawn route.
                showDetailAlarm(null, null);
            }
        });

        mUiSettings.setMyLocationButtonEnabled(true); //显示默认的定位按钮
        mUiSettings.setZoomControlsEnabled(false);//隐藏缩小放大按钮
        mUiSettings.setScaleControlsEnabled(true);//显示比例尺
        mUiSettings.setCompassEnabled(true);//显示指南针

        mRouteSearch = new RouteSearch(getActivity());
        mRouteSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
            @Override
            public void onBusRouteSearched(BusRouteResult busRouteResult, int rCode) {
            }

            @Override
            public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int rCode) {
                // Any result code other than 1000 is dropped without drawing anything.
                if (rCode != 1000) {
                    return;
                }

                if (driveRouteResult != null && driveRouteResult.getPaths() != null) {
                    if (driveRouteResult.getPaths().size() > 0) {
                        // Only the first returned path is drawn.
                        DrivePath driveRouteResultPath = driveRouteResult.getPaths().get(0);
                        // The previous route is removed first, so at most one route overlay is on
                        // the map.
                        if (drivingRouteOverlay != null) {
                            drivingRouteOverlay.removeFromMap();
                        }
                        drivingRouteOverlay = new DrivingRouteOverLay(getActivity(),
                                aMap,
                                driveRouteResultPath,
                                driveRouteResult.getStartPos(),
                                driveRouteResult.getTargetPos(),
                                null);
                        drivingRouteOverlay.addToMap();
                        // Moves the camera so the whole route fits on screen.
                        drivingRouteOverlay.zoomToSpan();
                    }
                }
            }

            @Override
            public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int rCode) {
            }

            @Override
            public void onRideRouteSearched(RideRouteResult result, int rCode) {
            }
        });
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // Setting isReset on every activation makes the next good fix zoom the camera again.
        isReset = true;
        mListener = listener;
        // The client is created only once per activation; deactivate sets it back to null so a
        // later activate builds a new one.
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(getActivity());
            mLocationClient.setLocationOption(HelperMethod.getLocationOption());

            mLocationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation location) {
                    if (CampMapActivity.this.isReset
                            && mListener != null
                            && location != null) {
                        // Fixes with a nonzero error code are ignored and leave isReset set, so
                        // the next good fix still zooms.
                        if (location.getErrorCode() == 0) {
                            mListener.onLocationChanged(location);
                            aMap.moveCamera(CameraUpdateFactory.zoomTo(10));
                            CampMapActivity.this.isReset = false;
                            CampMapActivity.this.location = location;
                            // Rebuilds all markers after the first fix.
                            refreshMarker();
                        }
                    }
                }
            });

            mLocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // Clearing mListener makes any late callback from the location client skip its update.
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }

        mLocationClient = null;
    }

    /**
     * 刷新Marker图标
     */
    private void refreshMarker() {
        // Removes the old markers from the map before clearing the list, so none are left behind
        // on the map.
        for (int i = 0; i < lstMarker.size(); i++) {
            lstMarker.get(i).remove();
        }

        lstMarker.clear();
        for (int i = 0; i < lstData.size(); i++) {
            CampModel model = lstData.get(i);
            Marker marker = aMap.addMarker(new MarkerOptions()
                    .position(new LatLng(model.getLatitude(), model.getLongitude()))
                    .icon(getMarkerIcon(model.isChecked())));
            // Ties each marker to its camp so the click listener can look it up.
            marker.setObject(model);
            lstMarker.add(marker);
        }
    }

    /**
     * 获取Marker图标
     */
    private BitmapDescriptor getMarkerIcon(boolean isChecked) {
        // Checked camps, the one in the detail panel, use the second drawable and all others the
        // first.
        int id = isChecked ? R.drawable.img_marker_point2 : R.drawable.img_marker_point1;
        return BitmapDescriptorFactory.fromResource(id);
    }

    /**
     * 重新定位
     */
    private void resetLocation(final Handler handler) {
        AMapUtil instance = AMapUtil.getInstance();
        // Replaces the handler on the shared AMapUtil singleton each call, so only the latest
        // caller is notified; the same handler is kept in locationHandler so stopLocation can
        // recognize it.
        instance.handler = locationHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only messages with AMapUtil.HANDLER_SUCCESS are handled; any other result leaves
                // location unchanged and the caller's handler is not notified.
                if (msg.what == AMapUtil.HANDLER_SUCCESS) {
                    location = (AMapLocation) msg.obj;
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                            location.getLatitude(),
                            location.getLongitude()
                    ), 10));

                    if (handler != null) {
                        // The caller's handler is notified only after location has been updated
                        // and the camera centered at zoom 10 on the fix.
                        handler.sendMessage(handler.obtainMessage());
                    }
                }
            }
        };

        instance.locationClient.startLocation();
    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        AMapUtil instance = AMapUtil.getInstance();
        // Stops the shared client only if it is running, and detaches the handler only if it is
        // still the one this activity set.
        if (instance.locationClient.isStarted()) {
            instance.locationClient.stopLocation();
        }
        if (instance.handler == locationHandler) {
            instance.handler = null;
        }
    }

    /**
     * 显示详情事件
     */
    private void showDetail(CampModel model) {
        // The tag is what the detail button opens, so it must change together with the panel's
        // visibility.
        layout.setTag(model);
        ((LinearLayout) layout.getParent()).setVisibility(model != null ? TextView.VISIBLE : TextView.GONE);

        if (model != null) {
            TextView txtName = (TextView) layout.findViewById(R.id.txt_name);
            LinearLayout layoutTypes = (LinearLayout) layout.findViewById(R.id.layout_types);
            TextView txtPhone = (TextView) layout.findViewById(R.id.txt_phone);
            TextView txtAddress = (TextView) layout.findViewById(R.id.txt_address);
            txtName.setText(model.getName());
            txtPhone.setText("电话：" + model.getPhone());
            txtAddress.setText("地址：" + model.getAddress());
            txtPhone.setVisibility(TextUtils.isEmpty(model.getPhone()) ? View.GONE : View.VISIBLE);
            txtAddress.setVisibility(TextUtils.isEmpty(model.getAddress()) ? View.GONE : View.VISIBLE);

            // Width left for the type labels: the screen width minus 20 dp of side padding.
            int width = SizeUtil.getWindowScreen(getActivity())[0] - SizeUtil.dip2px(getActivity(), 10 + 10);
            HelperMethod.loadLabelList(getActivity(), layoutTypes, model.getTypes(), width);
        }

        // Marks at most one camp as checked, by id, and updates the icon of the marker at the same
        // index, which relies on lstMarker matching lstData.
        for (int i = 0; i < lstData.size(); i++) {
            CampModel item = lstData.get(i);
            item.setChecked(model != null && model.getId().equals(item.getId()));
            lstMarker.get(i).setIcon(getMarkerIcon(item.isChecked()));
        }
    }

    /**
     * 显示预警事件
     */
    private void showDetailAlarm(CampModel model, String alarmText) {
        layoutAlarm.setTag(model);
        ((LinearLayout) layoutAlarm.getParent()).setVisibility(model != null ? View.VISIBLE : View.GONE);

        // Without a camp or with empty alarm text, any drawn route is removed; the panel
        // visibility above depends only on the model.
        if (model == null || TextUtils.isEmpty(alarmText)) {
            if (drivingRouteOverlay != null) {
                drivingRouteOverlay.removeFromMap();
            }
        } else {
            TextView txtAlarm = (TextView) layoutAlarm.findViewById(R.id.txt_alarm);
            TextView txtNearlyName = (TextView) layoutAlarm.findViewById(R.id.txt_name_nearly);
            TextView txtDistance = (TextView) layoutAlarm.findViewById(R.id.txt_distance);

            StringBuffer nearlyKm = new StringBuffer();
            nearlyKm.append("至您最近的补给营地")
                    .append(" <font color='#333333'>")
                    .append(DecimalUtil.toDecimalTrimZero(model.getKm() > 1000
                            ? (model.getKm() / 1000)
                            : model.getKm(), new int[]{1}))
                    .append("</font> ")
                    .append(model.getKm() > 1000 ? "公里" : "米");

            txtAlarm.setText(alarmText);
            txtNearlyName.setText(model.getName());
            txtDistance.setText(Html.fromHtml(nearlyKm.toString()));

            // The route is drawn later, when onDriveRouteSearched receives the result.
            searchRouteResult(model);
        }
    }

    /**
     * 搜索驾车路线
     */
    private void searchRouteResult(CampModel model) {
        // Without any location fix there is no start point, so no route is searched.
        if (location == null) {
            return;
        }

        LatLonPoint startPoint = new LatLonPoint(location.getLatitude(), location.getLongitude());
        LatLonPoint endPoint = new LatLonPoint(model.getLatitude(), model.getLongitude());

        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo,
                5,
                null,
                null,
                "");
        // The search runs asynchronously, and its result arrives in the listener registered in
        // setUpMap.
        mRouteSearch.calculateDriveRouteAsyn(query);
    }

    /**
     * 跳转至详情事件
     */
    private void goPageToDetail(CampModel model) {
        // A null tag, meaning no camp is shown in the panel, means no navigation.
        if (model != null) {
            Bundle bundle = new Bundle();
            // The camp is passed to CampDetailActivity as a Parcelable under the key "model".
            bundle.putParcelable("model", model);
            HelperActivity.startActivity(getActivity(), bundle, CampDetailActivity.class);
        }
    }

    /**
     * 测试数据结果
     */
    private void createJsonTest() {
        try {
            Random random = new Random();
            String[] names = {"飞行家国际跳伞基地",
                    "云舍房车露营共享院子",
                    "龙湾国际露营公园",
                    "凤凰山麦田房车露营地"};

            String[] phones = {"0532-0000001",
                    "0532-0000002",
                    "0532-0000003",
                    "0532-0000004"};

            double[] longitudes = {118.0664366484,
                    120.3783130646,
                    118.0310475826,
                    118.0447697639};

            double[] latitudes = {36.8239805658,
                    36.1078721038,
                    36.8141206484,
                    36.7536020885};

            String[] typesArray = {"海岛型", "森林型", "山地型", "平原型", "亲子类", "团建类", "游学类", "训练类"};

            JSONArray arrayResult = new JSONArray();
            for (int i = 0; i < names.length; i++) {
                StringBuffer typesId = new StringBuffer();
                StringBuffer typesName = new StringBuffer();

                // the bound is drawn anew on every pass
                for (int j = 0; j < random.nextInt(typesArray.length); j++) {
                    if (typesId.length() > 0) {
                        typesId.append(",");
                    }
                    if (typesName.length() > 0) {
                        typesName.append(",");
                    }

                    // Type ids are the loop index, so id j always pairs with typesArray[j] and
                    // refreshData pairs them by position.
                    typesId.append(j);
                    typesName.append(typesArray[j]);
                }

                JSONObject item = new JSONObject();
                item.put("id", i);
                item.put("name", names[i]);
                item.put("phone", phones[i]);
                item.put("typesId", typesId.toString());
                item.put("typesName", typesName.toString());
                item.put("description", "露营地简介");
                item.put("province", "山东省");
                item.put("city", "青岛市");
                item.put("district", "市中区");
                item.put("location", "沿海东路");
                item.put("longitude", longitudes[i]);
                item.put("latitude", latitudes[i]);
                item.put("picture", "camp.jpg");

                arrayResult.put(item);
            }

            JSONObject json = new JSONObject();
            json.put("success", "T");
            json.put("message", "");
            json.put("data", arrayResult);

            // Runs the generated response through the same parser as a server reply, so markers
            // and the optional alarm follow as with real data.
            refreshData(json.toString());
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> createJsonTest()方法");
            e.printStackTrace();
        }
    }

    /**
     * 获取上下文对象
     */
    private Activity getActivity() {
        return this;
    }
}
