/*
 * Holds one province's name and its cities; getCityList returns the field itself, so additions
 * land in the model.
 */
package com.tools.classes.province.models;

import java.util.ArrayList;
import java.util.List;

public class ProvinceModel {
    private String name;
    private List<CityModel> cityList = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CityModel> getCityList() {
        return cityList;
    }
}
