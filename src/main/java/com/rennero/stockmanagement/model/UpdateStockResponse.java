/*
 * Jackson-bound reply holding DiscrepancyRecord entries read from the discrepancy_records key;
 * other keys are ignored.
 */
package com.rennero.stockmanagement.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateStockResponse {

    @JsonProperty("discrepancy_records")
    private List<DiscrepancyRecord> discrepancyRecords;

    /**
     * Null when the key is absent, since the field has no default.
     */
    public List<DiscrepancyRecord> getDiscrepancyRecords() {
        return discrepancyRecords;
    }

    public void setDiscrepancyRecords(List<DiscrepancyRecord> discrepancyRecords) {
        this.discrepancyRecords = discrepancyRecords;
    }
}
