/*
 * Jackson-bound record of the sale count for one date and hour; unknown JSON properties are
 * dropped when reading.
 */
package com.rennero.stockmanagement.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SaleCountAnalyticsRecord {

    @JsonProperty("date")
    private String date;

    @JsonProperty("hour")
    private Integer hour;

    /**
     * Bound to the snake_case key sale_count, while date and hour keep their own names.
     */
    @JsonProperty("sale_count")
    private Long saleCount;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Integer getHour() {
        return hour;
    }

    public void setHour(Integer hour) {
        this.hour = hour;
    }

    public Long getSaleCount() {
        return saleCount;
    }

    public void setSaleCount(Long saleCount) {
        this.saleCount = saleCount;
    }
}
