/*
 * Carries one entry of the TrueAlerts query reply: the customer and product it belongs to, the
 * analytics id, the last day already synced and the SQL to run. doUpdate parses lastSyncDate with
 * LocalDate.parse, so it must be an ISO date, and binds the query's three placeholders to samId
 * and then to the day twice. Unknown reply fields are ignored, and the mapper that reads this type
 * does not unwrap a root name.
 */
package com.rennero.addon_analytics.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

@JsonRootName("AnalyticsQuery")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AnalyticsQuery {
    @JsonProperty("samId")
    private String samId;
    @JsonProperty("productCode")
    private String productCode;
    @JsonProperty("productGroup")
    private String productGroup;
    @JsonProperty("analyticsId")
    private String analyticsId;
    /**
     * Moves forward only through the update sent to TrueAlerts, where each successful day sends
     * its own date back.
     */
    @JsonProperty("lastSyncDate")
    private String lastSyncDate;
    /**
     * Run as given against the customer's connection, and its column names become the subcategory
     * keys sent to SAM.
     */
    @JsonProperty("query")
    private String query;

    public AnalyticsQuery() {
    }

    public String getSamId() {
        return this.samId;
    }

    public String getProductCode() {
        return this.productCode;
    }

    public String getProductGroup() {
        return this.productGroup;
    }

    public String getAnalyticsId() {
        return this.analyticsId;
    }

    public String getLastSyncDate() {
        return this.lastSyncDate;
    }

    public String getQuery() {
        return this.query;
    }

    public void setSamId(String samId) {
        this.samId = samId;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setProductGroup(String productGroup) {
        this.productGroup = productGroup;
    }

    public void setAnalyticsId(String analyticsId) {
        this.analyticsId = analyticsId;
    }

    public void setLastSyncDate(String lastSyncDate) {
        this.lastSyncDate = lastSyncDate;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    public String toString() {
        return "AnalyticsQuery(samId=" + this.getSamId() + ", productCode=" + this.getProductCode() + ", productGroup=" + this.getProductGroup() + ", analyticsId=" + this.getAnalyticsId() + ", lastSyncDate=" + this.getLastSyncDate() + ", query=" + this.getQuery() + ")";
    }
}
