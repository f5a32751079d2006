/*
 * Plain record of one sale-count transaction: batch, item, quantity, transaction type and
 * description, and a timestamp. It implements IDataKey, so the same object acts as the
 * change-detection key and, through SaleCountDataBuilder, as the built data. All fields are boxed,
 * so any field not set stays null.
 */
package com.rennero.posdata.core.databuilder;

import com.rennero.posdata.core.changedetection.IDataKey;

public class SaleCountRecord implements IDataKey {
    private String batchUid;
    private Long itemCode;
    /**
     * Stored as Double so fractional quantities pass through unchanged.
     */
    private Double transactionQuantity;
    private String transactionType;
    private String transactionDescription;
    private Long timestamp;

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getTransactionDescription() {
        return transactionDescription;
    }

    public void setTransactionDescription(String transactionDescription) {
        this.transactionDescription = transactionDescription;
    }

    public String getBatchUid() {
        return batchUid;
    }

    public void setBatchUid(String batchUid) {
        this.batchUid = batchUid;
    }

    public Long getItemCode() {
        return itemCode;
    }

    public void setItemCode(Long itemCode) {
        this.itemCode = itemCode;
    }

    public Double getTransactionQuantity() {
        return transactionQuantity;
    }

    public void setTransactionQuantity(Double transactionQuantity) {
        this.transactionQuantity = transactionQuantity;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
