/*
 * Data bean of an invoice header that Jackson binds to snake_case JSON keys, ignoring unknown
 * keys. Its three date fields are written and read through JsonStdDateSerializer and
 * JsonStdDateDeserializer. Most numeric fields start at 0 or 0.0, company, division and inventory
 * type start at 1, and printRequired starts at false, so a key missing from the JSON keeps that
 * default, while an explicit null overwrites it with null. Fields without a default, such as
 * invoiceNo, supplierCode and locationId, stay null when absent.
 */
package com.rennero.stockmanagement.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.rennero.stockmanagement.util.JsonStdDateDeserializer;
import com.rennero.stockmanagement.util.JsonStdDateSerializer;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GrnInvoiceHeader {

    /**
     * Both writing and reading of this date go through the custom classes, so its JSON form is
     * whatever they define, not Jackson's default timestamp.
     */
    @JsonSerialize(using = JsonStdDateSerializer.class)
    @JsonDeserialize(using = JsonStdDateDeserializer.class)
    @JsonProperty("grn_date")
    private Date grnDate;

    @JsonProperty("invoice_no")
    private String invoiceNo;

    @JsonSerialize(using = JsonStdDateSerializer.class)
    @JsonDeserialize(using = JsonStdDateDeserializer.class)
    @JsonProperty("invoice_date")
    private Date invoiceDate;

    /**
     * Held as a Double, so fractional counts such as 2.5 pass through unchanged.
     */
    @JsonProperty("no_of_items")
    private Double noOfItems = 0.0;

    @JsonProperty("supplier_code")
    private Integer supplierCode;

    /**
     * Amounts are Doubles, so sums of them carry binary floating-point rounding: 0.1 + 0.2 gives
     * 0.30000000000000004.
     */
    @JsonProperty("invoice_amount")
    private Double invoiceAmount = 0.0;

    /**
     * Stored next to the cgst, sgst, igst and cess amounts; this class does not compute any of
     * them from the others.
     */
    @JsonProperty("tax_amount")
    private Double taxAmount = 0.0;

    @JsonProperty("cgst_amount")
    private Double cgstAmount = 0.0;

    @JsonProperty("sgst_amount")
    private Double sgstAmount = 0.0;

    @JsonProperty("igst_amount")
    private Double igstAmount = 0.0;

    @JsonProperty("cess_amount")
    private Double cessAmount = 0.0;

    @JsonProperty("payment_type")
    private String paymentType;

    @JsonProperty("chq_no")
    private Long chqNo = 0L;

    @JsonProperty("chq_bank_id")
    private Long chqBankId = 0L;

    /**
     * Unlike the amounts, this date has no default and stays null when absent.
     */
    @JsonSerialize(using = JsonStdDateSerializer.class)
    @JsonDeserialize(using = JsonStdDateDeserializer.class)
    @JsonProperty("chq_date")
    private Date chqDate;

    @JsonProperty("cash_disc_amt")
    private Double cashDiscAmt = 0.0;

    @JsonProperty("freight_charges")
    private Double freightCharges = 0.0;

    @JsonProperty("cash_disc_perc")
    private Double cashDiscPerc = 0.0;

    @JsonProperty("round_off")
    private Double roundOff = 0.0;

    /**
     * Stored as sent, not derived from the invoice amount, discounts, charges or round off.
     */
    @JsonProperty("payable_amount")
    private Double payableAmount = 0.0;

    @JsonProperty("employee")
    private String employee;

    /**
     * Defaults to 0L, so a header read without po_no serializes back with 0, not null.
     */
    @JsonProperty("po_no")
    private Long poNo = 0L;

    @JsonProperty("other_charge")
    private Double otherCharge = 0.0;

    /**
     * Defaults to 0; this class gives no meaning to the values.
     */
    @JsonProperty("tax_calc_type")
    private Integer taxCalcType = 0;

    @JsonProperty("location")
    private String location;

    /**
     * companyId and divisionId default to 1 rather than null, so callers get a number unless the
     * JSON explicitly sends null.
     */
    @JsonProperty("company_id")
    private Integer companyId = 1;

    @JsonProperty("division_id")
    private Integer divisionId = 1;

    /**
     * Has no default, unlike the other ids; unboxing it without a null check throws
     * NullPointerException.
     */
    @JsonProperty("location_id")
    private Integer locationId;

    /**
     * Defaults to 1, like companyId.
     */
    @JsonProperty("inventory_type")
    private Integer inventoryType = 1;

    @JsonProperty("surcharge_amount")
    private Double surchargeAmount = 0.0;

    /**
     * Defaults to 0L, so serializing a new header always writes 0 for this key.
     */
    @JsonProperty("purchase_acknowledgement_id")
    private Long purchaseAcknowledgementId = 0L;

    /**
     * A boxed Boolean defaulting to false; a JSON null still makes it null, so test it with
     * Boolean.TRUE.equals.
     */
    @JsonProperty("print_required")
    private Boolean printRequired = false;

    /**
     * Getters return the boxed fields as stored; no value is computed or checked.
     */
    public Date getGrnDate() {
        return grnDate;
    }

    /**
     * Setters store values without checks, and an explicit null from the JSON also passes through
     * them.
     */
    public void setGrnDate(Date grnDate) {
        this.grnDate = grnDate;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public Date getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(Date invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public Double getNoOfItems() {
        return noOfItems;
    }

    public void setNoOfItems(Double noOfItems) {
        this.noOfItems = noOfItems;
    }

    public Integer getSupplierCode() {
        return supplierCode;
    }

    public void setSupplierCode(Integer supplierCode) {
        this.supplierCode = supplierCode;
    }

    public Double getInvoiceAmount() {
        return invoiceAmount;
    }

    public void setInvoiceAmount(Double invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    public Double getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(Double taxAmount) {
        this.taxAmount = taxAmount;
    }

    public Double getCgstAmount() {
        return cgstAmount;
    }

    public void setCgstAmount(Double cgstAmount) {
        this.cgstAmount = cgstAmount;
    }

    public Double getSgstAmount() {
        return sgstAmount;
    }

    public void setSgstAmount(Double sgstAmount) {
        this.sgstAmount = sgstAmount;
    }

    public Double getIgstAmount() {
        return igstAmount;
    }

    public void setIgstAmount(Double igstAmount) {
        this.igstAmount = igstAmount;
    }

    public Double getCessAmount() {
        return cessAmount;
    }

    public void setCessAmount(Double cessAmount) {
        this.cessAmount = cessAmount;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public Long getChqNo() {
        return chqNo;
    }

    public void setChqNo(Long chqNo) {
        this.chqNo = chqNo;
    }

    public Long getChqBankId() {
        return chqBankId;
    }

    public void setChqBankId(Long chqBankId) {
        this.chqBankId = chqBankId;
    }

    public Date getChqDate() {
        return chqDate;
    }

    public void setChqDate(Date chqDate) {
        this.chqDate = chqDate;
    }

    public Double getCashDiscAmt() {
        return cashDiscAmt;
    }

    public void setCashDiscAmt(Double cashDiscAmt) {
        this.cashDiscAmt = cashDiscAmt;
    }

    public Double getFreightCharges() {
        return freightCharges;
    }

    public void setFreightCharges(Double freightCharges) {
        this.freightCharges = freightCharges;
    }

    public Double getCashDiscPerc() {
        return cashDiscPerc;
    }

    public void setCashDiscPerc(Double cashDiscPerc) {
        this.cashDiscPerc = cashDiscPerc;
    }

    public Double getRoundOff() {
        return roundOff;
    }

    public void setRoundOff(Double roundOff) {
        this.roundOff = roundOff;
    }

    public Double getPayableAmount() {
        return payableAmount;
    }

    public void setPayableAmount(Double payableAmount) {
        this.payableAmount = payableAmount;
    }

    public String getEmployee() {
        return employee;
    }

    public void setEmployee(String employee) {
        this.employee = employee;
    }

    public Long getPoNo() {
        return poNo;
    }

    public void setPoNo(Long poNo) {
        this.poNo = poNo;
    }

    public Double getOtherCharge() {
        return otherCharge;
    }

    public void setOtherCharge(Double otherCharge) {
        this.otherCharge = otherCharge;
    }

    public Integer getTaxCalcType() {
        return taxCalcType;
    }

    public void setTaxCalcType(Integer taxCalcType) {
        this.taxCalcType = taxCalcType;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Integer getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Integer companyId) {
        this.companyId = companyId;
    }

    public Integer getDivisionId() {
        return divisionId;
    }

    public void setDivisionId(Integer divisionId) {
        this.divisionId = divisionId;
    }

    public Integer getLocationId() {
        return locationId;
    }

    public void setLocationId(Integer locationId) {
        this.locationId = locationId;
    }

    public Integer getInventoryType() {
        return inventoryType;
    }

    public void setInventoryType(Integer inventoryType) {
        this.inventoryType = inventoryType;
    }

    public Double getSurchargeAmount() {
        return surchargeAmount;
    }

    public void setSurchargeAmount(Double surchargeAmount) {
        this.surchargeAmount = surchargeAmount;
    }

    public Long getPurchaseAcknowledgementId() {
        return purchaseAcknowledgementId;
    }

    public void setPurchaseAcknowledgementId(Long purchaseAcknowledgementId) {
        this.purchaseAcknowledgementId = purchaseAcknowledgementId;
    }

    public Boolean getPrintRequired() {
        return printRequired;
    }

    public void setPrintRequired(Boolean printRequired) {
        this.printRequired = printRequired;
    }
}
