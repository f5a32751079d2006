/*
 * Maps the TrueAlerts reply to a list of analytics queries plus a failure status. The fields are
 * public and also have accessors, and the JsonProperty names match the reply keys. A no-query
 * reply is caught as text before this type is parsed.
 */
package com.rennero.addon_analytics.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.List;

@JsonRootName("QueryDetail")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class QueryDetail {
    /**
     * doUpdate handles each entry on its own, in list order, with its own day range.
     */
    @JsonProperty("analyticsQuery")
    public List<AnalyticsQuery> analyticsQuery = null;
    @JsonProperty("failureStatus")
    public String failureStatus = null;

    public QueryDetail() {
    }

    public List<AnalyticsQuery> getAnalyticsQuery() {
        return this.analyticsQuery;
    }

    public String getFailureStatus() {
        return this.failureStatus;
    }

    public void setAnalyticsQuery(List<AnalyticsQuery> analyticsQuery) {
        this.analyticsQuery = analyticsQuery;
    }

    public void setFailureStatus(String failureStatus) {
        this.failureStatus = failureStatus;
    }

    @Override
    public String toString() {
        return "QueryDetail(analyticsQuery=" + this.getAnalyticsQuery() + ", failureStatus=" + this.getFailureStatus() + ")";
    }
}
