/*
 * A lazily created singleton that runs AMap weather queries by city name and forwards the results
 * to a public Handler. The required call order is init, then initWeatherSearch, then any number of
 * live or forecast searches. Both kinds of search reuse one WeatherSearch and one listener. A
 * result arrives as what 1 with the live or forecast result object; a failure arrives as what 2
 * with null.
 */
package com.tools.maps;

import android.content.Context;
import android.os.Handler;

import com.amap.api.services.weather.LocalWeatherForecastResult;
import com.amap.api.services.weather.LocalWeatherLiveResult;
import com.amap.api.services.weather.WeatherSearch;
import com.amap.api.services.weather.WeatherSearchQuery;

public class WeatherUtil {

    /**
     * Null until init runs, and getInstance returns it as it is.
     */
    private static WeatherUtil instance;
    private WeatherSearch mWeatherSearch;
    /**
     * Kept from the first init call and used later to build the WeatherSearch.
     */
    private Context context;
    /**
     * Receives both live and forecast messages, which can only be told apart by the type of the
     * message object.
     */
    public Handler handler;

    private WeatherUtil(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new WeatherUtil(context);
        }
    }

    public static WeatherUtil getInstance() {
        return instance;
    }

    /**
     * 初始化天气搜索
     */
    public void initWeatherSearch() {
        // Calling this again replaces the search object and its listener. Both old and new
        // listeners still send through the same handler field.
        mWeatherSearch = new WeatherSearch(context);
        mWeatherSearch.setOnWeatherSearchListener(new WeatherSearch.OnWeatherSearchListener() {
            @Override
            public void onWeatherLiveSearched(LocalWeatherLiveResult localWeatherLiveResult, int i) {
                // Code 1000 with a non-null result counts as success. A null inner live result
                // still becomes a failure through sendHandler.
                if (i == 1000 && localWeatherLiveResult != null)
                    sendHandler(localWeatherLiveResult.getLiveResult());
                else
                    sendHandler(null);
            }

            @Override
            public void onWeatherForecastSearched(LocalWeatherForecastResult localWeatherForecastResult, int i) {
                if (i == 1000 && localWeatherForecastResult != null)
                    sendHandler(localWeatherForecastResult.getForecastResult());
                else
                    sendHandler(null);
            }
        });
    }

    /**
     * 查询实时天气
     *
     * @param cityName
     */
    public void searchWeatherLive(String cityName) {
        // Before initWeatherSearch has run, this does nothing and sends no message.
        if (mWeatherSearch != null) {
            WeatherSearchQuery query = new WeatherSearchQuery(cityName, WeatherSearchQuery.WEATHER_TYPE_LIVE);
            mWeatherSearch.setQuery(query);
            mWeatherSearch.searchWeatherAsyn();
        }
    }

    /**
     * 查询预报天气
     *
     * @param cityName
     */
    public void searchWeatherForecast(String cityName) {
        if (mWeatherSearch != null) {
            WeatherSearchQuery query = new WeatherSearchQuery(cityName, WeatherSearchQuery.WEATHER_TYPE_FORECAST);
            mWeatherSearch.setQuery(query);
            mWeatherSearch.searchWeatherAsyn();
        }
    }

    /**
     * 发送Handler信息
     *
     * @param obj：处理后信息载体
     */
    private void sendHandler(Object obj) {
        // Uses the literals 1 and 2, the same values as AMapUtil.HANDLER_SUCCESS and
        // HANDLER_FAILED.
        if (null != handler)
            handler.sendMessage(handler.obtainMessage((null != obj) ? 1 : 2, obj));
    }
}
