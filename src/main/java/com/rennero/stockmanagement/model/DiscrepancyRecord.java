/*
 * Data bean that Jackson binds to snake_case JSON keys such as session_id and batch_wise_data,
 * with each field tied to its getter and setter. Unknown keys in incoming JSON are ignored instead
 * of failing the read. Every scalar field is boxed, so a key absent from the JSON leaves its field
 * null.
 */
package com.rennero.stockmanagement.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.rennero.posdata.core.databuilder.CountingDataDetail;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DiscrepancyRecord {

    @JsonProperty("session_id")
    private Long sessionId;

    @JsonProperty("item_code")
    private Long itemCode;

    /**
     * Starts as an empty list, so a record read from JSON without batch_wise_data still returns a
     * non-null list; an explicit null in the JSON, or setBatchWiseData(null), replaces it with
     * null.
     */
    @JsonProperty("batch_wise_data")
    private List<CountingDataDetail> batchWiseData = new ArrayList<>();

    @JsonProperty("stock_update_request_id")
    private Long stockUpdateRequestId;

    @JsonProperty("update_remarks")
    private String updateRemarks;

    @JsonProperty("product_type_code")
    private Integer productTypeCode;

    @JsonProperty("vertical_id")
    private Integer verticalId;

    @JsonProperty("transaction_id")
    private Integer transactionId;

    public Long getSessionId() {
        return sessionId;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    public Long getItemCode() {
        return itemCode;
    }

    public void setItemCode(Long itemCode) {
        this.itemCode = itemCode;
    }

    public List<CountingDataDetail> getBatchWiseData() {
        return batchWiseData;
    }

    public void setBatchWiseData(List<CountingDataDetail> batchWiseData) {
        // Stores the caller's list itself, so later changes to that list show through this record.
        this.batchWiseData = batchWiseData;
    }

    public Long getStockUpdateRequestId() {
        return stockUpdateRequestId;
    }

    public void setStockUpdateRequestId(Long stockUpdateRequestId) {
        this.stockUpdateRequestId = stockUpdateRequestId;
    }

    public String getUpdateRemarks() {
        return updateRemarks;
    }

    public void setUpdateRemarks(String updateRemarks) {
        this.updateRemarks = updateRemarks;
    }

    /**
     * Callers that unbox these getters into primitives must check for null first.
     */
    public Integer getProductTypeCode() {
        return productTypeCode;
    }

    public void setProductTypeCode(Integer productTypeCode) {
        this.productTypeCode = productTypeCode;
    }

    public Integer getVerticalId() {
        return verticalId;
    }

    public void setVerticalId(Integer verticalId) {
        this.verticalId = verticalId;
    }

    public Integer getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(Integer transactionId) {
        this.transactionId = transactionId;
    }
}
