/*
 * Holds a purchase order's target outlet, supplier, remarks, correlation id, item lines, store
 * allocations and expiry date as plain fields whose getters and setters store and return values
 * unchecked.
 */
package com.rennero.stockmanagement.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PODetails {

    /**
     * Primitive long, 0 by default, while supplierId below is a Long and starts null.
     */
    private long targetOutletId;

    private Long supplierId;

    private String poRemarks;

    private String poCorrelationId;

    private List<POItemDetails> itemDetails;

    /**
     * Starts as an empty ArrayList, so a new object returns an empty list here, though
     * setStoreAllocation(null) can still make it null; itemDetails has no such start and is null
     * until set.
     */
    private List<String> storeAllocation = new ArrayList<>();

    private Date expiryDate;

    public long getTargetOutletId() {
        return targetOutletId;
    }

    public void setTargetOutletId(long targetOutletId) {
        this.targetOutletId = targetOutletId;
    }

    public Long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(Long supplierId) {
        this.supplierId = supplierId;
    }

    public String getPoRemarks() {
        return poRemarks;
    }

    public void setPoRemarks(String poRemarks) {
        this.poRemarks = poRemarks;
    }

    public String getPoCorrelationId() {
        return poCorrelationId;
    }

    public void setPoCorrelationId(String poCorrelationId) {
        this.poCorrelationId = poCorrelationId;
    }

    public List<POItemDetails> getItemDetails() {
        return itemDetails;
    }

    public void setItemDetails(List<POItemDetails> itemDetails) {
        this.itemDetails = itemDetails;
    }

    public List<String> getStoreAllocation() {
        return storeAllocation;
    }

    public void setStoreAllocation(List<String> storeAllocation) {
        this.storeAllocation = storeAllocation;
    }

    /**
     * Returns the stored Date itself, so mutating it changes this object.
     */
    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }
}
