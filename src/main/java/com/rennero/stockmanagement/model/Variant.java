/*
 * Holds one stock batch of an item (prices, packed and expiry dates, batch and EAN strings, offer
 * text, stock level and row key) behind plain getters and setters. PriceCheckerDAO builds these
 * from rows and groups them by itemCode to attach them to products. Equality and hashing use only
 * seven of the eleven fields, so two batches that differ only in EAN code, item code, stock or row
 * id count as equal.
 */
package com.rennero.stockmanagement.model;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.rennero.stockmanagement.util.JsonStdDateDeserializer;
import com.rennero.stockmanagement.util.JsonStdDateSerializer;

import java.util.Date;

public class Variant{

    private Double selling;
    private Double mrp;

    /**
     * Both date fields use the project's own serializer and deserializer pair, so their JSON text
     * form is set in those utility classes, not by Jackson's defaults.
     */
    @JsonSerialize(using = JsonStdDateSerializer.class)
    @JsonDeserialize(using = JsonStdDateDeserializer.class)
    private Date expiryDate;

    @JsonSerialize(using = JsonStdDateSerializer.class)
    @JsonDeserialize(using = JsonStdDateDeserializer.class)
    private Date packedDate;

    private String mfrBatchNumber;
    private String eanCode;
    private String customOffer;
    private Long inventoryType;
    /**
     * PriceCheckerDAO groups variants by this value, and Collectors.groupingBy throws if this key
     * is null.
     */
    private Long itemCode;
    private Double systemStock;
    private Long rowId;

    public Long getInventoryType() {
        return inventoryType;
    }

    public Long getItemCode() {
        return itemCode;
    }

    public void setItemCode(Long itemCode) {
        this.itemCode = itemCode;
    }

    public void setInventoryType(Long inventoryType) {
        this.inventoryType = inventoryType;
    }

    public Double getSelling() {
        return selling;
    }

    public void setSelling(Double selling) {
        this.selling = selling;
    }

    public Double getMrp() {
        return mrp;
    }

    public void setMrp(Double mrp) {
        this.mrp = mrp;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public Date getPackedDate() {
        return packedDate;
    }

    public void setPackedDate(Date packedDate) {
        this.packedDate = packedDate;
    }

    public String getMfrBatchNumber() {
        return mfrBatchNumber;
    }

    public void setMfrBatchNumber(String mfrBatchNumber) {
        this.mfrBatchNumber = mfrBatchNumber;
    }

    public String getEanCode() {
        return eanCode;
    }

    public void setEanCode(String eanCode) {
        this.eanCode = eanCode;
    }

    public String getCustomOffer() {
        return customOffer;
    }

    public void setCustomOffer(String customOffer) {
        this.customOffer = customOffer;
    }

    public Double getSystemStock() {
        return systemStock;
    }

    public void setSystemStock(Double systemStock) {
        this.systemStock = systemStock;
    }


    public Long getRowId() {
        return rowId;
    }

    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

    /**
     * Compares selling, mrp, both dates, batch number, inventory type and offer text, each
     * null-safely, so two nulls match. Double.equals is used, so 0.0 and -0.0 differ while NaN
     * equals NaN.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof Variant)) return false;

        final Variant variant = (Variant) o;

        if (selling != null ? !selling.equals(variant.selling) : variant.selling != null) return false;
        if (mrp != null ? !mrp.equals(variant.mrp) : variant.mrp != null) return false;
        if (expiryDate != null ? !expiryDate.equals(variant.expiryDate) : variant.expiryDate != null) return false;
        if (packedDate != null ? !packedDate.equals(variant.packedDate) : variant.packedDate != null) return false;
        if (mfrBatchNumber != null ? !mfrBatchNumber.equals(variant.mfrBatchNumber) : variant.mfrBatchNumber != null) return false;
        if (inventoryType != null ? !inventoryType.equals(variant.inventoryType) : variant.inventoryType != null) return false;
        return customOffer != null ? customOffer.equals(variant.customOffer) : variant.customOffer == null;
    }

    /**
     * Folds the same seven fields as equals with multiplier 31, counting null as 0, so equal
     * objects always hash alike. The field order differs from equals, which changes only the
     * numbers.
     */
    @Override
    public int hashCode() {
        int result = selling != null ? selling.hashCode() : 0;
        result = 31 * result + (mrp != null ? mrp.hashCode() : 0);
        result = 31 * result + (expiryDate != null ? expiryDate.hashCode() : 0);
        result = 31 * result + (packedDate != null ? packedDate.hashCode() : 0);
        result = 31 * result + (mfrBatchNumber != null ? mfrBatchNumber.hashCode() : 0);
        result = 31 * result + (customOffer != null ? customOffer.hashCode() : 0);
        result = 31 * result + (inventoryType != null ? inventoryType.hashCode() : 0);
        return result;
    }
}
