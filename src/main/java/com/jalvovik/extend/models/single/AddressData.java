/*
 * Builds the province, city and district lists for a three-level address picker, either from a
 * network response or from a bundled XML asset that is first rewritten into the same JSON shape.
 * Both paths end in refreshData, which turns the JSON into flat ItemModel records in lstData;
 * refreshSubData then links children to parents by parentId and fills the three parallel picker
 * lists. Results reach the caller only through its Handler: 4001 after the lists are built, 4002
 * when the success flag is not "T", 4003 on a cancelled request and 4004 on any error. The picker
 * lists are refilled in place, so read them after 4001.
 */
package com.jalvovik.extend.models.single;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.contrarywind.interfaces.IPickerViewData;
import com.tools.Functions;
import com.tools.classes.province.XmlParserHandler;
import com.tools.classes.province.models.CityModel;
import com.tools.classes.province.models.DistrictModel;
import com.tools.classes.province.models.ProvinceModel;
import com.tools.utils.VolleyUtil.VolleyListener;
import com.tools.utils.VolleyUtil.VolleyRequest;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 封装数据源（省市区（县）数据）
 */
public class AddressData {

    private Context context;
    //数据源
    private List<ItemModel> lstData = new ArrayList<>();
    //子数据源
    private List<ItemModel> options1Items = new ArrayList<>();
    /**
     * Parallel by index: options2Items.get(i) holds the cities of options1Items.get(i), and
     * options3Items.get(i).get(j) holds the districts of that province's city j.
     */
    private List<List<ItemModel>> options2Items = new ArrayList<>();
    private List<List<List<ItemModel>>> options3Items = new ArrayList<>();
    /**
     * Top-level records, kept in the order they appear in lstData, which fixes the province order
     * in the picker.
     */
    private List<ItemModel> mapProvince = new ArrayList<>();
    /**
     * Maps a province id to its cities, and also tells provinces apart, since any parentId found
     * among its keys marks a city rather than a district.
     */
    private Map<String, List<ItemModel>> mapCity = new LinkedHashMap<>();
    /**
     * Maps a city id to its districts; an entry exists for every city that matched a province,
     * even a city with no districts.
     */
    private Map<String, List<ItemModel>> mapDistrict = new LinkedHashMap<>();

    public AddressData(Context context) {
        this.context = context;
    }

    public List<ItemModel> getLstData() {
        return lstData;
    }

    public void setLstData(List<ItemModel> lstData) {
        this.lstData = lstData;
    }

    public List<ItemModel> getOptions1Items() {
        return options1Items;
    }

    public void setOptions1Items(List<ItemModel> options1Items) {
        this.options1Items = options1Items;
    }

    public List<List<ItemModel>> getOptions2Items() {
        return options2Items;
    }

    public void setOptions2Items(List<List<ItemModel>> options2Items) {
        this.options2Items = options2Items;
    }

    public List<List<List<ItemModel>>> getOptions3Items() {
        return options3Items;
    }

    public void setOptions3Items(List<List<List<ItemModel>>> options3Items) {
        this.options3Items = options3Items;
    }

    public List<ItemModel> getMapProvince() {
        return mapProvince;
    }

    public void setMapProvince(List<ItemModel> mapProvince) {
        this.mapProvince = mapProvince;
    }

    public Map<String, List<ItemModel>> getMapCity() {
        return mapCity;
    }

    public void setMapCity(Map<String, List<ItemModel>> mapCity) {
        this.mapCity = mapCity;
    }

    public Map<String, List<ItemModel>> getMapDistrict() {
        return mapDistrict;
    }

    public void setMapDistrict(Map<String, List<ItemModel>> mapDistrict) {
        this.mapDistrict = mapDistrict;
    }

    /**
     * 初始化地区选择控件数据
     *
     * @param handler
     * @param isLocalData 是否本地获取地址数据，默认false
     */
    public void initData(final Handler handler, boolean... isLocalData) {
        // With no argument the network path is taken; only an explicit true reads the asset.
        if (isLocalData.length > 0 && isLocalData[0]) {
            queryDataFromXml(handler);
        } else {
            refreshView(handler);
        }
    }

    /**
     * 获取线上地址数据
     */
    private void refreshView(final Handler handler) {
        //优化请求次数
        if (lstData.size() > 0) {
            // A non-empty lstData from an earlier load is reused, so after the first successful
            // load no request is made; the tree is still rebuilt and 4001 sent.
            refreshSubData();
            handler.sendMessage(handler.obtainMessage(4001));
            return;
        }

        String url = "http://api.example/sindar/smartourist/app/interfaces/common/getPcdList";
        Map<String, String> map = new HashMap<>();
        VolleyRequest.StringRequestPost(url, new VolleyListener<String>() {
            @Override
            public void onSuccess(String s) {
                // The raw body goes straight to refreshData, which reports success or failure to
                // the handler itself.
                refreshData(s, handler);
            }

            @Override
            public void onError(VolleyError volleyError) {
                Functions.ShowExceptionLog("异常：" + getClass().getSimpleName() + " --> refreshView()方法");
                volleyError.printStackTrace();
                handler.sendMessage(handler.obtainMessage(4004));
            }

            @Override
            public void onCancel() {
                // Cancellation sends 4003 without touching any list.
                handler.sendMessage(handler.obtainMessage(4003));
            }
        }, map);
    }

    /**
     * 数据转换为对象
     *
     * @param str
     * @param handler
     */
    private void refreshData(String str, Handler handler) {
        try {
            // Cleared first, so a response whose success flag is not "T" leaves lstData empty and
            // the next refreshView requests again.
            lstData.clear();
            JSONObject jsonObject = new JSONObject(str);
            if (!jsonObject.getString("success").equalsIgnoreCase("T")) {
                handler.sendMessage(handler.obtainMessage(4002));
                return;
            }
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                //封装一个model
                ItemModel model = new ItemModel();
                // getString throws when a key is missing, which lands in the catch below and sends
                // 4004.
                model.setId(jsonObj.getString("id"));
                model.setName(jsonObj.getString("name"));
                model.setCode(jsonObj.getString("code"));
                String parentId = jsonObj.getString("parentId");
                // Removing the run of zeros leaves a parentId made only of it empty, and
                // refreshSubData treats an empty parentId as a province.
                model.setParentId(parentId.replace("00000000000000000000000000000000", ""));
                lstData.add(model);
            }
            refreshSubData();
            handler.sendMessage(handler.obtainMessage(4001));
        } catch (Exception e) {
            Functions.ShowExceptionLog("异常：" + getClass().getSimpleName() + " --> refreshData()方法");
            e.printStackTrace();
            handler.sendMessage(handler.obtainMessage(4004));
        }
    }

    /**
     * 建立父子关系
     */
    private void refreshSubData() {
        //转储为映射
        mapProvince.clear();
        mapCity.clear();
        mapDistrict.clear();
        for (ItemModel obj : lstData) {
            // Provinces are collected first so every record in the next pass can look up its
            // parent; a repeated province id resets its city list to empty.
            if (TextUtils.isEmpty(obj.getParentId())) {
                mapProvince.add(obj);
                mapCity.put(obj.getId(), new ArrayList<ItemModel>());
            }
        }

        //市归入所属省
        for (ItemModel obj : lstData) {
            if (!TextUtils.isEmpty(obj.getParentId()) && mapCity.containsKey(obj.getParentId())) {
                // A copy is extended and put back, so the list object stored for a province
                // changes with each added city.
                List<ItemModel> lst = new ArrayList<>(mapCity.get(obj.getParentId()));
                lst.add(obj);
                mapCity.put(obj.getParentId(), lst);

                // Registering the city here is what lets its districts attach in the next pass.
                mapDistrict.put(obj.getId(), new ArrayList<ItemModel>());
            }
        }

        //区（县）归入所属市
        for (ItemModel district : lstData) {
            // Records whose parent is neither a province nor a registered city, such as a district
            // whose city is absent, are dropped without any message.
            if (!TextUtils.isEmpty(district.getParentId()) && !mapCity.containsKey(district.getParentId())) {
                if (mapDistrict.containsKey(district.getParentId())) {
                    List<ItemModel> districts = new ArrayList<>(mapDistrict.get(district.getParentId()));
                    districts.add(district);
                    mapDistrict.put(district.getParentId(), districts);
                }
            }
        }

        //组装出控件所需数据
        options1Items.clear();
        options2Items.clear();
        options3Items.clear();
        for (ItemModel province : mapProvince) {
            List<List<ItemModel>> districts = new ArrayList<>();
            // mapDistrict.get cannot return null here, because every city in mapCity was given an
            // entry in the second pass.
            for (ItemModel city : mapCity.get(province.getId())) {
                districts.add(mapDistrict.get(city.getId()));
            }
            options1Items.add(province);
            // The stored list itself is added, not a copy, so options2Items and mapCity share it.
            options2Items.add(mapCity.get(province.getId()));
            options3Items.add(districts);
        }
    }

    /**
     * 从xml文件获取地址数据
     *
     * @param handler
     */
    private void queryDataFromXml(final Handler handler) {
        try {
            //加载xml
            InputStream is = context.getAssets().open("province_data.xml");
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            SAXParser saxParser = saxParserFactory.newSAXParser();
            XmlParserHandler handlerXml = new XmlParserHandler();
            saxParser.parse(is, handlerXml);
            is.close();
            List<ProvinceModel> provinceList = handlerXml.getDataList();

            //数组组装
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < provinceList.size(); i++) {//省
                JSONObject jsonObjPro = new JSONObject();
                // Province ids are list positions starting at 0, and each child id extends its
                // parent's id with its own position.
                jsonObjPro.put("id", i);
                jsonObjPro.put("name", provinceList.get(i).getName());
                jsonObjPro.put("code", "");
                jsonObjPro.put("parentId", "");
                jsonArray.put(jsonObjPro);

                List<CityModel> cityList = provinceList.get(i).getCityList();
                for (int j = 0; j < cityList.size(); j++) {//市
                    JSONObject jsonObjCity = new JSONObject();
                    // Example: province 2, city 3 gives city id "2_3" with parentId 2, and
                    // district 5 of that city gives "2_3_5" with parentId "2_3".
                    jsonObjCity.put("id", i + "_" + j);
                    jsonObjCity.put("name", cityList.get(j).getName());
                    jsonObjCity.put("code", "");
                    // The int parentId is read back by getString as text, so it matches the
                    // province id, which was written as the same int.
                    jsonObjCity.put("parentId", i);
                    jsonArray.put(jsonObjCity);

                    List<DistrictModel> dstrictList = cityList.get(j).getDistrictList();
                    for (int m = 0; m < dstrictList.size(); m++) {//县
                        JSONObject jsonObjDistrict = new JSONObject();
                        jsonObjDistrict.put("id", i + "_" + j + "_" + m);
                        jsonObjDistrict.put("name", dstrictList.get(m).getName());
                        // Only districts carry a code, taken from their zip code; provinces and
                        // cities get an empty one.
                        jsonObjDistrict.put("code", dstrictList.get(m).getZipCode());
                        jsonObjDistrict.put("parentId", i + "_" + j);
                        jsonArray.put(jsonObjDistrict);
                    }
                }
            }

            // Wrapping the array with success "T" lets the asset data reuse refreshData's parsing
            // and message sending.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("success", "T");
            jsonObject.put("message", "");
            jsonObject.put("data", jsonArray);
            //数据转为对象
            refreshData(jsonObject.toString(), handler);
        } catch (Exception e) {
            Functions.ShowExceptionLog("异常：" + getClass().getSimpleName() + " --> queryDataFromXml()方法");
            e.printStackTrace();
            handler.sendMessage(handler.obtainMessage(4004));
        }
    }

    /**
     * 数据对象
     */
    public class ItemModel extends TypeModel implements IPickerViewData {

        /**
         * The picker shows each item by its name.
         */
        @Override
        public String getPickerViewText() {
            return super.getName();
        }
    }

}
