/*
 * Holds one entry of the grn_item_details list that GrnInvoice carries, as a flat record whose
 * every field maps to a snake_case JSON key through @JsonProperty. Amounts and percentages are
 * Double wrappers, some preset to 0.0 and others left null, while counters and ids such as slNo or
 * companyId are primitive ints that read 0 when absent. No method computes or checks anything:
 * each getter returns the stored value and each setter overwrites it, so totals like netAmount are
 * only as consistent as whoever set them made them.
 */
package com.rennero.stockmanagement.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;

/**
 * JSON keys with no matching field are skipped rather than failing the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GrnItemDetails {
    /**
     * Boxed Long, so a missing invoice_id leaves null rather than 0.
     */
    @JsonProperty("invoice_id")
    private Long invoiceId;

    /**
     * Primitive int: a missing sl_no leaves 0, which looks the same as an explicit 0.
     */
    @JsonProperty("sl_no")
    private int slNo;

    @JsonProperty("item_code")
    private Long itemCode;

    /**
     * Preset to 0.0, so a missing quantity key reads as zero; an explicit JSON null still replaces
     * the preset with null.
     */
    @JsonProperty("quantity")
    private Double quantity = 0.0;

    @JsonProperty("free_quantity")
    private Double freeQuantity = 0.0;

    /**
     * Free text; no values are checked here.
     */
    @JsonProperty("free_tag")
    private String freeTag;

    /**
     * Like slNo, 0 when po_sl_no is absent.
     */
    @JsonProperty("po_sl_no")
    private int poSlNo;

    @JsonProperty("conversion_type")
    private String conversionType;

    /**
     * No preset, so it stays null when conversion_factor is absent; unboxing it without a check
     * throws NullPointerException.
     */
    @JsonProperty("conversion_factor")
    private Double conversionFactor;

    /**
     * cost, taxPerc and taxAmount all start at 0.0, so an item sent without tax keys reads as zero
     * tax.
     */
    @JsonProperty("cost")
    private Double cost = 0.0;

    @JsonProperty("tax_perc")
    private Double taxPerc = 0.0;

    @JsonProperty("tax_amount")
    private Double taxAmount = 0.0;

    /**
     * Unlike taxPerc, the sale tax pair has no preset and stays null when absent.
     */
    @JsonProperty("sale_tax_perc")
    private Double saleTaxPerc;

    @JsonProperty("sale_tax_amount")
    private Double saleTaxAmount;

    /**
     * The discount pair starts at 0.0, as do roiPerc and profitPerc below.
     */
    @JsonProperty("disc_percentage")
    private Double discPercentage = 0.0;

    @JsonProperty("disc_amount")
    private Double discAmount = 0.0;

    @JsonProperty("roi_perc")
    private Double roiPerc = 0.0;

    @JsonProperty("profit_perc")
    private Double profitPerc = 0.0;

    @JsonProperty("mrp")
    private Double mrp = 0.0;

    /**
     * No preset, unlike mrp above: with both keys absent, getMrp() gives 0.0 while
     * getSellingPrice() gives null.
     */
    @JsonProperty("selling_price")
    private Double sellingPrice;

    /**
     * Primitive int, 0 when formula_id is absent; PurchaseFormula holds its formula_id as a Long.
     */
    @JsonProperty("formula_id")
    private int formulaId;

    @JsonProperty("batch_no")
    private String batchNo;

    @JsonProperty("ean_code")
    private String eanCode;

    /**
     * Preset to an empty string, so a missing hsn_code reads as empty instead of null.
     */
    @JsonProperty("hsn_code")
    private String hsnCode = "";

    /**
     * Starts at 0.0 like the charge and tax fields above, unlike otherCharge further down.
     */
    @JsonProperty("freight_charges")
    private Double freightCharges = 0.0;

    /**
     * The cgst, sgst, igst and cess percentage and amount pairs have no presets and stay null when
     * their keys are absent.
     */
    @JsonProperty("cgst_perc")
    private Double cgstPerc;

    @JsonProperty("cgst_amount")
    private Double cgstAmount;

    @JsonProperty("sgst_perc")
    private Double sgstPerc;

    @JsonProperty("sgst_amount")
    private Double sgstAmount;

    @JsonProperty("igst_perc")
    private Double igstPerc;

    @JsonProperty("igst_amount")
    private Double igstAmount;

    @JsonProperty("cess_perc")
    private Double cessPerc;

    @JsonProperty("cess_amount")
    private Double cessAmount;

    /**
     * The JSON form accepted for this field and pkgDate follows the mapper's date settings, not
     * anything in this class.
     */
    @JsonProperty("expiry_date")
    private Date expiryDate;

    @JsonProperty("pkg_date")
    private Date pkgDate;

    /**
     * No preset, so null when other_charge is absent.
     */
    @JsonProperty("other_charge")
    private Double otherCharge;

    @JsonProperty("gst_code")
    private Double gstCode;

    /**
     * Stored as sent; nothing here recomputes it from quantity, cost, tax or discount.
     */
    @JsonProperty("net_amount")
    private Double netAmount;

    /**
     * companyId, divisionId, locationId and inventoryType are primitive ints and read 0 when their
     * keys are absent.
     */
    @JsonProperty("company_id")
    private int companyId;

    @JsonProperty("division_id")
    private int divisionId;

    @JsonProperty("location_id")
    private int locationId;

    @JsonProperty("inventory_type")
    private int inventoryType;

    @JsonProperty("item_name")
    private String itemName;

    /**
     * Boxed Long, null when po_no is absent.
     */
    @JsonProperty("po_no")
    private Long poNo;

    /**
     * poQuantity and grnQuantity have no preset, unlike quantity, so they read null when absent.
     */
    @JsonProperty("po_quantity")
    private Double poQuantity;

    @JsonProperty("grn_quantity")
    private Double grnQuantity;

    /**
     * cashDiscount and netCost start at 0.0.
     */
    @JsonProperty("cash_discount")
    private Double cashDiscount = 0.0;

    @JsonProperty("net_cost")
    private Double netCost = 0.0;

    /**
     * 0 when decimal_point is absent; no field in this class is rounded by it.
     */
    @JsonProperty("decimal_point")
    private int decimalPoint;

    /**
     * Null when uom_list is absent; otherwise the list built during the read is kept as is.
     */
    @JsonProperty("uom_list")
    private List<GrnUOM> uomList;

    /**
     * Kept as a String with no check on its value.
     */
    @JsonProperty("inclusive_tax")
    private String inclusiveTax;

    /**
     * The surcharge pair has no preset and stays null when absent.
     */
    @JsonProperty("surcharge_amount")
    private Double surchargeAmount;

    @JsonProperty("surcharge_perc")
    private Double surchargePerc;

    public Double getSurchargeAmount() {
        return surchargeAmount;
    }

    public void setSurchargeAmount(Double surchargeAmount) {
        this.surchargeAmount = surchargeAmount;
    }

    public Double getSurchargePerc() {
        return surchargePerc;
    }

    public void setSurchargePerc(Double surchargePerc) {
        this.surchargePerc = surchargePerc;
    }

    public Long getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(Long invoiceId) {
        this.invoiceId = invoiceId;
    }

    public int getSlNo() {
        return slNo;
    }

    public void setSlNo(int slNo) {
        this.slNo = slNo;
    }

    public Long getItemCode() {
        return itemCode;
    }

    public void setItemCode(Long itemCode) {
        this.itemCode = itemCode;
    }

    /**
     * Can return null despite the 0.0 preset if setQuantity(null) ran or the JSON carried null.
     */
    public Double getQuantity() {
        return quantity;
    }

    /**
     * Accepts null; nothing here restores the 0.0 preset.
     */
    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public Double getFreeQuantity() {
        return freeQuantity;
    }

    public void setFreeQuantity(Double freeQuantity) {
        this.freeQuantity = freeQuantity;
    }

    public String getFreeTag() {
        return freeTag;
    }

    public void setFreeTag(String freeTag) {
        this.freeTag = freeTag;
    }

    public int getPoSlNo() {
        return poSlNo;
    }

    public void setPoSlNo(int poSlNo) {
        this.poSlNo = poSlNo;
    }

    public String getConversionType() {
        return conversionType;
    }

    /**
     * Only stores the type; conversionFactor and quantity are not changed by it.
     */
    public void setConversionType(String conversionType) {
        this.conversionType = conversionType;
    }

    public Double getConversionFactor() {
        return conversionFactor;
    }

    public void setConversionFactor(Double conversionFactor) {
        this.conversionFactor = conversionFactor;
    }

    public Double getCost() {
        return cost;
    }

    public void setCost(Double cost) {
        this.cost = cost;
    }

    public Double getTaxPerc() {
        return taxPerc;
    }

    public void setTaxPerc(Double taxPerc) {
        this.taxPerc = taxPerc;
    }

    public Double getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(Double taxAmount) {
        this.taxAmount = taxAmount;
    }

    public Double getSaleTaxPerc() {
        return saleTaxPerc;
    }

    public void setSaleTaxPerc(Double saleTaxPerc) {
        this.saleTaxPerc = saleTaxPerc;
    }

    public Double getSaleTaxAmount() {
        return saleTaxAmount;
    }

    public void setSaleTaxAmount(Double saleTaxAmount) {
        this.saleTaxAmount = saleTaxAmount;
    }

    public Double getDiscPercentage() {
        return discPercentage;
    }

    public void setDiscPercentage(Double discPercentage) {
        this.discPercentage = discPercentage;
    }

    public Double getDiscAmount() {
        return discAmount;
    }

    public void setDiscAmount(Double discAmount) {
        this.discAmount = discAmount;
    }

    public Double getRoiPerc() {
        return roiPerc;
    }

    public void setRoiPerc(Double roiPerc) {
        this.roiPerc = roiPerc;
    }

    public Double getProfitPerc() {
        return profitPerc;
    }

    public void setProfitPerc(Double profitPerc) {
        this.profitPerc = profitPerc;
    }

    public Double getMrp() {
        return mrp;
    }

    public void setMrp(Double mrp) {
        this.mrp = mrp;
    }

    public Double getSellingPrice() {
        return sellingPrice;
    }

    public void setSellingPrice(Double sellingPrice) {
        this.sellingPrice = sellingPrice;
    }

    public int getFormulaId() {
        return formulaId;
    }

    public void setFormulaId(int formulaId) {
        this.formulaId = formulaId;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public String getEanCode() {
        return eanCode;
    }

    public void setEanCode(String eanCode) {
        this.eanCode = eanCode;
    }

    public String getHsnCode() {
        return hsnCode;
    }

    public void setHsnCode(String hsnCode) {
        this.hsnCode = hsnCode;
    }

    public Double getFreightCharges() {
        return freightCharges;
    }

    public void setFreightCharges(Double freightCharges) {
        this.freightCharges = freightCharges;
    }

    public Double getCgstPerc() {
        return cgstPerc;
    }

    public void setCgstPerc(Double cgstPerc) {
        this.cgstPerc = cgstPerc;
    }

    public Double getCgstAmount() {
        return cgstAmount;
    }

    public void setCgstAmount(Double cgstAmount) {
        this.cgstAmount = cgstAmount;
    }

    public Double getSgstPerc() {
        return sgstPerc;
    }

    public void setSgstPerc(Double sgstPerc) {
        this.sgstPerc = sgstPerc;
    }

    public Double getSgstAmount() {
        return sgstAmount;
    }

    public void setSgstAmount(Double sgstAmount) {
        this.sgstAmount = sgstAmount;
    }

    public Double getIgstPerc() {
        return igstPerc;
    }

    public void setIgstPerc(Double igstPerc) {
        this.igstPerc = igstPerc;
    }

    public Double getIgstAmount() {
        return igstAmount;
    }

    public void setIgstAmount(Double igstAmount) {
        this.igstAmount = igstAmount;
    }

    public Double getCessPerc() {
        return cessPerc;
    }

    public void setCessPerc(Double cessPerc) {
        this.cessPerc = cessPerc;
    }

    public Double getCessAmount() {
        return cessAmount;
    }

    public void setCessAmount(Double cessAmount) {
        this.cessAmount = cessAmount;
    }

    /**
     * Returns the stored Date itself, so a caller that mutates it changes this record too.
     */
    public Date getExpiryDate() {
        return expiryDate;
    }

    /**
     * Keeps the caller's Date reference; later changes to it show here.
     */
    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public Date getPkgDate() {
        return pkgDate;
    }

    public void setPkgDate(Date pkgDate) {
        this.pkgDate = pkgDate;
    }

    public Double getOtherCharge() {
        return otherCharge;
    }

    public void setOtherCharge(Double otherCharge) {
        this.otherCharge = otherCharge;
    }

    public Double getGstCode() {
        return gstCode;
    }

    public void setGstCode(Double gstCode) {
        this.gstCode = gstCode;
    }

    public Double getNetAmount() {
        return netAmount;
    }

    public void setNetAmount(Double netAmount) {
        this.netAmount = netAmount;
    }

    /**
     * Primitive return, so unlike the Double getters this never yields null.
     */
    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getDivisionId() {
        return divisionId;
    }

    public void setDivisionId(int divisionId) {
        this.divisionId = divisionId;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public int getInventoryType() {
        return inventoryType;
    }

    public void setInventoryType(int inventoryType) {
        this.inventoryType = inventoryType;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public Long getPoNo() {
        return poNo;
    }

    public void setPoNo(Long poNo) {
        this.poNo = poNo;
    }

    public Double getPoQuantity() {
        return poQuantity;
    }

    public void setPoQuantity(Double poQuantity) {
        this.poQuantity = poQuantity;
    }

    public Double getGrnQuantity() {
        return grnQuantity;
    }

    public void setGrnQuantity(Double grnQuantity) {
        this.grnQuantity = grnQuantity;
    }

    public Double getCashDiscount() {
        return cashDiscount;
    }

    public void setCashDiscount(Double cashDiscount) {
        this.cashDiscount = cashDiscount;
    }

    public Double getNetCost() {
        return netCost;
    }

    /**
     * Overwrites only netCost; cost, cashDiscount and the tax fields are left as they were.
     */
    public void setNetCost(Double netCost) {
        this.netCost = netCost;
    }

    public int getDecimalPoint() {
        return decimalPoint;
    }

    public void setDecimalPoint(int decimalPoint) {
        this.decimalPoint = decimalPoint;
    }

    /**
     * Returns the held list itself, or null when none was set.
     */
    public List<GrnUOM> getUomList() {
        return uomList;
    }

    /**
     * Keeps the caller's list reference; later changes to that list show here.
     */
    public void setUomList(List<GrnUOM> uomList) {
        this.uomList = uomList;
    }

    public String getInclusiveTax() {
        return inclusiveTax;
    }

    /**
     * Takes any string, including null; the tax fields are not adjusted by it.
     */
    public void setInclusiveTax(String inclusiveTax) {
        this.inclusiveTax = inclusiveTax;
    }
}
