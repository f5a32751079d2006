/*
 * Carries a stock update request read from JSON: two flags for acting on all pending records, a
 * list of discrepancy records and a user id, plus a batch id that JSON never fills. The class only
 * stores these values.
 */
package com.rennero.stockmanagement.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateStockRequest {

    /**
     * Primitive boolean preset to false, so a missing key means false and there is no null state;
     * the discard flag below works the same way.
     */
    @JsonProperty("update_all_pending_records")
    private boolean updateAllPendingRecords = false;

    @JsonProperty("discard_all_pending_records")
    private boolean discardAllPendingRecords = false;

    @JsonProperty("discrepancy_records")
    private List<DiscrepancyRecord> discrepancyRecords;

    @JsonProperty("user_id")
    private String userId;

    @JsonIgnore
    private String updateBatchUID;

    public boolean isUpdateAllPendingRecords() {
        return updateAllPendingRecords;
    }

    public void setUpdateAllPendingRecords(boolean updateAllPendingRecords) {
        this.updateAllPendingRecords = updateAllPendingRecords;
    }

    public boolean isDiscardAllPendingRecords() {
        return discardAllPendingRecords;
    }

    public void setDiscardAllPendingRecords(boolean discardAllPendingRecords) {
        this.discardAllPendingRecords = discardAllPendingRecords;
    }

    public List<DiscrepancyRecord> getDiscrepancyRecords() {
        return discrepancyRecords;
    }

    public void setDiscrepancyRecords(List<DiscrepancyRecord> discrepancyRecords) {
        this.discrepancyRecords = discrepancyRecords;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUpdateBatchUID() {
        return updateBatchUID;
    }

    public void setUpdateBatchUID(String updateBatchUID) {
        this.updateBatchUID = updateBatchUID;
    }

}
