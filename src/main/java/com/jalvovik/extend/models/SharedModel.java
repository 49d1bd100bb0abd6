/*
 * Holds one search-history string that starts empty and is replaced whole by its setter.
 */
package com.jalvovik.extend.models;

public class SharedModel {

    private String searchHistory = "";

    public String getSearchHistory() {
        return searchHistory;
    }

    public void setSearchHistory(String searchHistory) {
        this.searchHistory = searchHistory;
    }

}
