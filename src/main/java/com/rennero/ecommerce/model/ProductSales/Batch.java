/*
 * Holds quantity, free quantity, selling rate and batch number for one batch of a referenced item
 * as a Jackson bean whose nulls are omitted from JSON.
 */
package com.rennero.ecommerce.model.ProductSales;

import com.fasterxml.jackson.annotation.JsonInclude;

//Ref Item Batch
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Batch {

    /**
     * Quantities and rate are Double wrappers, so fractional amounts are kept and an unset value
     * stays null instead of zero.
     */
    public Double quantity;
    public Double freeQty;
    public Double sellingRate;
    public Integer batchNo;

    public Double getQuantity() {
        return this.quantity;
    }

    public Double getFreeQty() {
        return this.freeQty;
    }

    public Double getSellingRate() {
        return this.sellingRate;
    }

    public Integer getBatchNo() {
        return this.batchNo;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public void setFreeQty(Double freeQty) {
        this.freeQty = freeQty;
    }
    public void setSellingRate(Double sellingRate) {
        this.sellingRate = sellingRate;
    }

    public void setBatchNo(Integer batchNo) {
        this.batchNo = batchNo;
    }
}
