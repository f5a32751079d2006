/*
 * Forms the JSON body posted to SAM for one customer, product and day. doUpdate fills customerId
 * from the query's samId, sets purpose to product_analytics and puts exactly one AnalyticsCategory
 * in analytics per post, so a backlog of several days becomes one post per day. Null fields are
 * left out of the body.
 */
package com.rennero.addon_analytics.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SamAnalytics {
    private String purpose;
    private String productCode;
    private String productGroup;
    private String customerId;
    /**
     * doUpdate puts a single category in this list for each post.
     */
    private ArrayList<AnalyticsCategory> analytics;

    public String getPurpose() {
        return purpose;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductGroup() {
        return productGroup;
    }

    public String getCustomerId() {
        return customerId;
    }

    public ArrayList<AnalyticsCategory> getAnalytics() {
        return analytics;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setProductGroup(String productGroup) {
        this.productGroup = productGroup;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setAnalytics(ArrayList<AnalyticsCategory> analytics) {
        this.analytics = analytics;
    }
}
