/*
 * Mutable holder for one purchase-order line. It holds an item code, a quantity in a unit type, a
 * conversion factor, cost, selling and MRP prices, and a purchase discount percentage, all set and
 * read through plain getters and setters.
 */
package com.rennero.stockmanagement.model;

public class POItemDetails {

    /**
     * Boxed and null until set; itemCode and uomType are the only fields with no default.
     */
    private Long itemCode;

    /**
     * Starts at 0.0 rather than null, as do the three prices and the discount. A fresh instance
     * can therefore be unboxed without a NullPointerException until a setter passes null.
     */
    private Double uomQty = 0.0;

    private String uomType;

    /**
     * Defaults to 1.0, the multiplicative identity, unlike the 0.0 defaults of the amounts.
     */
    private Double convFactor = 1.0;

    private Double costPrice = 0.0;

    private Double sellingPrice = 0.0;

    private Double mrp = 0.0;

    private Double purchaseDiscPerc = 0.0;

    public Long getItemCode() {
        return itemCode;
    }

    public void setItemCode(Long itemCode) {
        this.itemCode = itemCode;
    }

    public Double getUomQty() {
        return uomQty;
    }

    public void setUomQty(Double uomQty) {
        this.uomQty = uomQty;
    }

    public String getUomType() {
        return uomType;
    }

    public void setUomType(String uomType) {
        this.uomType = uomType;
    }

    public Double getConvFactor() {
        return convFactor;
    }

    public void setConvFactor(Double convFactor) {
        this.convFactor = convFactor;
    }

    public Double getCostPrice() {
        return costPrice;
    }

    public void setCostPrice(Double costPrice) {
        this.costPrice = costPrice;
    }

    public Double getSellingPrice() {
        return sellingPrice;
    }

    public void setSellingPrice(Double sellingPrice) {
        this.sellingPrice = sellingPrice;
    }

    public Double getMrp() {
        return mrp;
    }

    public void setMrp(Double mrp) {
        this.mrp = mrp;
    }

    public Double getPurchaseDiscPerc() {
        return purchaseDiscPerc;
    }

    public void setPurchaseDiscPerc(Double purchaseDiscPerc) {
        this.purchaseDiscPerc = purchaseDiscPerc;
    }
}
