/*
 * Holds a district's name and zip code, both set only in the constructor.
 */
package com.tools.classes.province.models;

public class DistrictModel {
    private String name;
    private String zipCode;

    public DistrictModel(String name, String zipCode) {
        this.name = name;
        this.zipCode = zipCode;
    }

    public String getName() {
        return name;
    }

    public String getZipCode() {
        return zipCode;
    }
}
