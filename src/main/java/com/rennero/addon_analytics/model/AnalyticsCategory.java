/*
 * Holds one analytics id's result for one day in a SAM post. category is the analytics id, date is
 * the ISO day, and subcategory is the column-to-value map from the query's first row, where NULL
 * values arrive as "0". Null fields are left out of the JSON.
 */
package com.rennero.addon_analytics.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AnalyticsCategory {
    private String category;
    private String date;
    private Map<String, String> subcategory;

    public String getCategory() {
        return category;
    }

    public String getDate() {
        return date;
    }

    public Map<String, String> getSubcategory() {
        return subcategory;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSubcategory(Map<String, String> subcategory) {
        this.subcategory = subcategory;
    }
}
