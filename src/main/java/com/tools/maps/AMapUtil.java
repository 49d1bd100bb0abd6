/*
 * Wraps the AMap location and geocoding SDK in a lazily created singleton and turns its
 * asynchronous callbacks into Android Handler messages. init must run once before getInstance
 * returns anything. init builds one location client with a continuous high-accuracy option and the
 * listener declared below. Location fixes reach the public handler field as what 1 with the
 * AMapLocation, or as what 2 with null. The two geocoding methods instead report to a handler
 * passed in on each call, using the same two codes.
 */
package com.tools.maps;

import android.content.Context;
import android.os.Handler;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.tools.AMapLog;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 高德地图SDK使用二次工具类
 */
public class AMapUtil {

    /**
     * Message what values: 1 carries a result object and 2 marks a failure. WeatherUtil sends the
     * same literal values.
     */
    public static final int HANDLER_SUCCESS = 1;
    public static final int HANDLER_FAILED = 2;
    /**
     * Set only by init, so getInstance called before init returns null.
     */
    private static AMapUtil instance;
    /**
     * Receives location messages. While it is null, sendHandler drops them silently, so assign it
     * before fixes start arriving.
     */
    public Handler handler;
    public AMapLocationClient locationClient;

    private AMapUtil(Context context) {
        // The listener field is already set at this point, because instance field initializers run
        // before the constructor body even though the field is declared lower down. Nothing here
        // starts locating; that is left to callers through the public locationClient.
        locationClient = new AMapLocationClient(context);
        locationClient.setLocationOption(getDefaultOption());
        locationClient.setLocationListener(locationListener);
    }

    /**
     *
     * context：上下文
     */
    public static void init(Context context) {
        // Only the first call creates the instance. Later calls keep the first context and client
        // and ignore their own context.
        if (instance == null) {
            instance = new AMapUtil(context);
        }
    }

    /**
     * 获取该类实例
     * return AMapUtil
     */
    public static AMapUtil getInstance() {
        return instance;
    }

    /**
     * 获取默认定位参数配置
     * 参数说明：
     * locationMode：定位模式
     * GpsFirst：优先使用GPS定位
     * HttpTimeOut：网络数据获取超时时间（30秒）
     * Interval：定位间隔（2秒）
     * OnceLocation：单次定位
     * NeedAddress：需要地址信息
     * OnceLocationLatest：最近定位一次
     * LocationProtocol：定位协议
     * SensorEnable：传感器功能
     * WifiScan：Wifi扫描
     * return AMapLocationClientOption
     * see AMapLocationClientOption
     */
    public AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//高精度模式
        option.setGpsFirst(true);
        option.setHttpTimeOut(30 * 1000);//单位是毫秒
        option.setInterval(2000);
        option.setNeedAddress(true);
        // With OnceLocation false, the client keeps locating at the 2000 ms interval set above
        // until it is stopped.
        option.setOnceLocation(false);
        option.setOnceLocationLatest(false);
        // setLocationProtocol is static, so this choice applies to every location client in the
        // process, not just to this option object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        option.setSensorEnable(false);
        option.setWifiScan(true);
        return option;
    }

    /**
     * 定位回调
     */
    public AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            // An error code of 0 is the only success case. A null location or any nonzero code is
            // reported as a failure with no payload.
            if (location != null && location.getErrorCode() == 0) {
                StringBuffer sb = new StringBuffer();
                sb.append("\n定位时间: " + formatUTC(location.getTime()));
                sb.append("\n定位类型: " + location.getLocationType());
                sb.append("\n经度: " + location.getLongitude());
                sb.append("\n纬度: " + location.getLatitude());
                sb.append("\n精度: " + location.getAccuracy() + "米");
                sb.append("\n提供者: " + location.getProvider());
                // GPS fixes log satellite and motion data, while other providers log the separate
                // address parts. Both branches log the full address.
                if (location.getProvider().equalsIgnoreCase(
                        android.location.LocationManager.GPS_PROVIDER)) {
                    sb.append("\n卫星个数: " + location.getSatellites());
                    sb.append("\n速度: " + location.getSpeed() + "米/秒");
                    sb.append("\n角度: " + location.getBearing());
                    sb.append("\n海拔: " + location.getAltitude() + "米");
                    sb.append("\n地址: " + location.getAddress());
                } else {
                    sb.append("\n国家: " + location.getCountry());
                    sb.append("\n省: " + location.getProvince());
                    sb.append("\n市: " + location.getCity());
                    sb.append("\n城市编码: " + location.getCityCode());
                    sb.append("\n区: " + location.getDistrict());
                    sb.append("\n区域码: " + location.getAdCode());
                    sb.append("\n街道: " + location.getStreet());
                    sb.append("\n门牌号: " + location.getStreetNum());
                    sb.append("\n地址: " + location.getAddress());
                    sb.append("\n兴趣点: " + location.getPoiName());
                }
                // The summary string is only logged; the handler receives the AMapLocation object
                // itself.
                AMapLog.e("AMapLocationApi = " + sb.toString());
                sendHandler(location);
            } else
                sendHandler(null);
        }
    };

    /**
     * 发送Handler信息
     * obj：处理后信息载体
     */
    private void sendHandler(Object obj) {
        // what is chosen from obj: a non-null obj becomes HANDLER_SUCCESS and null becomes
        // HANDLER_FAILED, so failure messages never carry an object.
        if (null != handler)
            handler.sendMessage(handler.obtainMessage(
                    (null != obj) ? HANDLER_SUCCESS : HANDLER_FAILED, obj));
    }

    /**
     * UTC时间转手机本地时间
     * utcTime 定位得到的时间
     * formatParams 格式化格式
     * return 手机本地时间
     */
    private String formatUTC(long utcTime, String... formatParams) {
        try {
            // Without a pattern argument it uses yyyy-MM-dd HH:mm:ss in the device's default time
            // zone. Any exception returns null instead, so the logged time can read null.
            String formatString = (formatParams.length > 0 ? formatParams[0]
                    : "yyyy-MM-dd HH:mm:ss");
            return new SimpleDateFormat(formatString, Locale.CHINA)
                    .format(utcTime);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 地理编码查询
     *
     * @param context
     * @param locationName 地址名称
     * @param handler      用于处理返回信息载体
     */
    public void GeocodeSearch(final Context context, String locationName,
                              final Handler handler) {
        // Each call builds a new GeocodeSearch with its own listener, so parallel queries share no
        // state. The handler parameter is used without a null check and must be non-null.
        GeocodeSearch geocoderSearch = new GeocodeSearch(context);
        geocoderSearch
                .setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                    @Override
                    public void onRegeocodeSearched(RegeocodeResult result,
                                                    int rCode) {
                    }

                    @Override
                    public void onGeocodeSearched(GeocodeResult result, int rCode) {
                        // Success needs code 1000 and a non-empty address list. Only the first
                        // address is sent, and failures go out as what 2 with no object.
                        if (rCode == 1000 && result != null
                                && result.getGeocodeAddressList() != null
                                && result.getGeocodeAddressList().size() > 0) {
                            GeocodeAddress address = result.getGeocodeAddressList().get(0);
                            handler.sendMessage(handler.obtainMessage(HANDLER_SUCCESS, address));
                        } else
                            handler.sendMessage(handler.obtainMessage(HANDLER_FAILED));
                    }
                });
        // The same string is passed as both constructor arguments: the location name and the city.
        GeocodeQuery query = new GeocodeQuery(locationName, locationName);
        geocoderSearch.getFromLocationNameAsyn(query);
    }

    /**
     * 逆地理编码查询
     *
     * @param context
     * @param latitude  纬度
     * @param longitude 经度
     * @param handler   用于处理返回信息载体
     */
    public void RegeocodeSearch(final Context context, double latitude,
                                double longitude, final Handler handler) {
        GeocodeSearch geocoderSearch = new GeocodeSearch(context);
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // Code 1000 with a non-null RegeocodeAddress counts as success, and that address
                // becomes the message object.
                if (rCode == 1000 && result != null
                        && result.getRegeocodeAddress() != null) {
                    RegeocodeAddress address = result.getRegeocodeAddress();
                    handler.sendMessage(handler.obtainMessage(HANDLER_SUCCESS, address));
                } else
                    handler.sendMessage(handler.obtainMessage(HANDLER_FAILED));
            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {
            }
        });
        LatLonPoint point = new LatLonPoint(latitude, longitude);
        // Searches within a 1000-meter radius of the point, reading the coordinates as AMap's own
        // coordinate type.
        RegeocodeQuery query = new RegeocodeQuery(point, 1000, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }
}
