/*
 * Mutable description of one item. It holds a code, name, alias and description, three boolean
 * flags, a timestamp, a list of variants and a list of EAN codes.
 */
package com.rennero.stockmanagement.model;

import java.util.ArrayList;
import java.util.List;

public class Product {

    private Long itemCode;

    private String itemName;

    private String itemAlias;

    private String itemDescription;

    /**
     * The capital L is part of the name, so bean tools see the property as expiryDateFLag;
     * renaming the field or its accessors changes that property name.
     */
    private boolean expiryDateFLag;

    private boolean mfrBatchFlag;

    private boolean packedDateFlag;

    /**
     * Boxed and null until set, while the three flags default to false.
     */
    private Long timestamp;

    /**
     * Starts as an empty list, so getVariants returns null only after setVariants(null). The
     * getter hands out this list itself, so callers' changes land here.
     */
    private List<Variant> variants = new ArrayList<>();

    /**
     * Same rules as variants: empty at first, returned without a copy.
     */
    private List<String> eanCodes = new ArrayList<>();

    public Long getItemCode() {
        return itemCode;
    }

    public void setItemCode(Long itemCode) {
        this.itemCode = itemCode;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemAlias() {
        return itemAlias;
    }

    public void setItemAlias(String itemAlias) {
        this.itemAlias = itemAlias;
    }

    public String getItemDescription() {
        return itemDescription;
    }

    public void setItemDescription(String itemDescription) {
        this.itemDescription = itemDescription;
    }

    public boolean isExpiryDateFLag() {
        return expiryDateFLag;
    }

    public void setExpiryDateFLag(boolean expiryDateFLag) {
        this.expiryDateFLag = expiryDateFLag;
    }

    public boolean isMfrBatchFlag() {
        return mfrBatchFlag;
    }

    public void setMfrBatchFlag(boolean mfrBatchFlag) {
        this.mfrBatchFlag = mfrBatchFlag;
    }

    public boolean isPackedDateFlag() {
        return packedDateFlag;
    }

    public void setPackedDateFlag(boolean packedDateFlag) {
        this.packedDateFlag = packedDateFlag;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public List<Variant> getVariants() {
        return variants;
    }

    /**
     * Keeps the caller's list as given, so later changes to it show through this product.
     */
    public void setVariants(List<Variant> variants) {
        this.variants = variants;
    }

    public List<String> getEanCodes() {
        return eanCodes;
    }

    public void setEanCodes(List<String> eanCodes) {
        this.eanCodes = eanCodes;
    }
}
