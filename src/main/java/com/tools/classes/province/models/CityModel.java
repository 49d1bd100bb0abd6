/*
 * Holds one city's name and its districts; getDistrictList returns the field itself, so callers
 * add to it directly.
 */
package com.tools.classes.province.models;

import java.util.ArrayList;
import java.util.List;

public class CityModel {
    private String name;
    private List<DistrictModel> districtList = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<DistrictModel> getDistrictList() {
        return districtList;
    }
}
