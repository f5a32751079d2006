/*
 * Carries one counted stock line between JSON and Java. Jackson maps snake_case keys onto the
 * fields through @JsonProperty, and the public getters and setters let other code fill or read
 * them. Date fields go through a project serializer and deserializer pair, unknown JSON keys are
 * skipped on read, and each number is a boxed type, so a value missing from the input stays null.
 * The class holds no logic and checks nothing; it is a plain mutable holder.
 */
package com.rennero.posdata.core.databuilder;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.rennero.stockmanagement.model.BarcodeStats;
import com.rennero.stockmanagement.util.JsonStdDateDeserializer;
import com.rennero.stockmanagement.util.JsonStdDateSerializer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Unknown keys in incoming JSON are skipped instead of failing deserialization, so a sender can
 * add fields without breaking this reader.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CountingDataDetail {
    /**
     * Boxed like the other ids, so a row read from JSON without row_id keeps null rather than 0,
     * and unboxing it then throws NullPointerException.
     */
    @JsonProperty("row_id")
    private Long rowId;
    @JsonProperty("session_id")
    private Long sessionId;
    @JsonProperty("item_code")
    private Long itemCode;
    private Double quantity;
    @JsonProperty("selling_price")
    private Double sellingPrice;
    /**
     * mrp likewise maps to the JSON key mrp under its own name.
     */
    private Double mrp;
    @JsonProperty("company_id")
    private Long companyId;
    @JsonProperty("division_id")
    private Long divisionId;
    @JsonProperty("location_id")
    private Long locationId;
    @JsonProperty("custom_offers")
    private String customOffers;
    @JsonProperty("mfr_batch_number")
    private String mfrBatchNumber;
    /**
     * expiry_date, packed_date, start_time and end_time all use JsonStdDateSerializer and
     * JsonStdDateDeserializer, so those two classes fix the text format in both directions.
     * Changing one without the other breaks round trips.
     */
    @JsonSerialize(using = JsonStdDateSerializer.class)
    @JsonDeserialize(using = JsonStdDateDeserializer.class)
    @JsonProperty("expiry_date")
    private Date expiryDate;
    @JsonSerialize(using = JsonStdDateSerializer.class)
    @JsonDeserialize(using = JsonStdDateDeserializer.class)
    @JsonProperty("packed_date")
    private Date packedDate;
    @JsonProperty("product_class")
    private Integer productClass;
    @JsonProperty("ean_code")
    private String eanCode;
    @JsonProperty("start_time")
    @JsonSerialize(using = JsonStdDateSerializer.class)
    @JsonDeserialize(using = JsonStdDateDeserializer.class)
    private Date startTime;
    @JsonProperty("end_time")
    @JsonSerialize(using = JsonStdDateSerializer.class)
    @JsonDeserialize(using = JsonStdDateDeserializer.class)
    private Date endTime;
    /**
     * Scanned, system and manual quantities, sales quantity and the two values below are stored
     * exactly as supplied; nothing here derives one field from another.
     */
    @JsonProperty("scanned_quantity")
    private Double scannedQuantity;
    @JsonProperty("system_stock")
    private Double systemStock;
    @JsonProperty("manual_quantity")
    private Double manualQuantity;
    @JsonProperty("item_sales_qty")
    private Double itemSalesQty;
    @JsonProperty("time_taken_seconds")
    private Long timeTakenSeconds;
    @JsonProperty("system_value")
    private Double systemValue;
    @JsonProperty("physical_value")
    private Double physicalValue;
    private Long timeStamp;
    /**
     * Free text with no check on its value; it maps to the JSON key status.
     */
    private String status;
    @JsonProperty("header_id")
    private Long headerId;
    @JsonProperty("serial_number")
    private Integer serialNumber;
    @JsonProperty("discrepancy_level")
    private Integer discrepancyLevel;
    @JsonProperty("inventory_type")
    private Long inventoryType;
    @JsonProperty("stats_id")
    private Long statsId;
    /**
     * Its accessors, getTimestamp and setTimestamp, differ from getTimeStamp and setTimeStamp only
     * in letter case, so calling the wrong pair reads or writes the other field.
     */
    @JsonProperty("time_stamp")
    private Long timestamp;
    @JsonProperty("batch_uid")
    private String batchUID;
    /**
     * Starts null, unlike barcodes, so readers must handle null when the JSON left out
     * piecewise_barcodes.
     */
    @JsonProperty("piecewise_barcodes")
    private List<String> piecewiseBarcodes;
    /**
     * Starts as an empty list, so getBarcodes returns a non-null list unless setBarcodes is later
     * given null.
     */
    @JsonProperty("barcodes")
    private List<BarcodeStats> barcodes = new ArrayList<>();
    @JsonProperty("expired_quantity")
    private Double expiredQuantity;
    @JsonProperty("damaged_quantity")
    private Double damagedQuantity;
    @JsonProperty("pos_normal_stock")
    private Double posNormalStock;
    @JsonProperty("pos_damaged_stock")
    private Double posDamagedStock;
    @JsonProperty("pos_expired_stock")
    private Double posExpiredStock;


    /**
     * Bag counts come in four pairs, each plain count beside a system_ counterpart: total, normal,
     * damaged and expired. Nothing here keeps the parts adding up to the total.
     */
    @JsonProperty("bag_count")
    private Long bagCount;


    @JsonProperty("system_bag_count")
    private Long systemBagCount;
    @JsonProperty("normal_bag_count")
    private Long normalBagCount;
    @JsonProperty("system_normal_bag_count")
    private Long systemNormalBagCount;
    @JsonProperty("damaged_bag_count")
    private Long damagedBagCount;
    @JsonProperty("system_damaged_bag_count")
    private Long systemDamagedBagCount;
    @JsonProperty("expired_bag_count")
    private Long expiredBagCount;
    @JsonProperty("system_expired_bag_count")
    private Long systemExpiredBagCount;

    private Long stockUpdateRequestId;

    /**
     * Accessors store and return values unchanged, with no null or range checks, so passing null
     * to a setter clears that field.
     */
    public Long getSystemBagCount() {
        return systemBagCount;
    }

    public void setSystemBagCount(Long systemBagCount) {
        this.systemBagCount = systemBagCount;
    }

    public Long getNormalBagCount() {
        return normalBagCount;
    }

    public void setNormalBagCount(Long normalBagCount) {
        this.normalBagCount = normalBagCount;
    }

    public Long getSystemNormalBagCount() {
        return systemNormalBagCount;
    }

    public void setSystemNormalBagCount(Long systemNormalBagCount) {
        this.systemNormalBagCount = systemNormalBagCount;
    }

    public Long getDamagedBagCount() {
        return damagedBagCount;
    }

    public void setDamagedBagCount(Long damagedBagCount) {
        this.damagedBagCount = damagedBagCount;
    }

    public Long getSystemDamagedBagCount() {
        return systemDamagedBagCount;
    }

    public void setSystemDamagedBagCount(Long systemDamagedBagCount) {
        this.systemDamagedBagCount = systemDamagedBagCount;
    }

    public Long getExpiredBagCount() {
        return expiredBagCount;
    }

    public void setExpiredBagCount(Long expiredBagCount) {
        this.expiredBagCount = expiredBagCount;
    }

    public Long getSystemExpiredBagCount() {
        return systemExpiredBagCount;
    }

    public void setSystemExpiredBagCount(Long systemExpiredBagCount) {
        this.systemExpiredBagCount = systemExpiredBagCount;
    }

    public Long getBagCount() {
        return bagCount;
    }

    public void setBagCount(Long bagCount) {
        this.bagCount = bagCount;
    }

    public Double getPosNormalStock() {
        return posNormalStock;
    }

    public void setPosNormalStock(Double posNormalStock) {
        this.posNormalStock = posNormalStock;
    }

    public Double getPosDamagedStock() {
        return posDamagedStock;
    }

    public void setPosDamagedStock(Double posDamagedStock) {
        this.posDamagedStock = posDamagedStock;
    }

    public Double getPosExpiredStock() {
        return posExpiredStock;
    }

    public void setPosExpiredStock(Double posExpiredStock) {
        this.posExpiredStock = posExpiredStock;
    }

    public Double getExpiredQuantity() {
        return expiredQuantity;
    }

    public void setExpiredQuantity(Double expiredQuantity) {
        this.expiredQuantity = expiredQuantity;
    }

    public Double getDamagedQuantity() {
        return damagedQuantity;
    }

    public void setDamagedQuantity(Double damagedQuantity) {
        this.damagedQuantity = damagedQuantity;
    }

    /**
     * Returns the held list itself, not a copy, so changes made through it alter this object.
     */
    public List<String> getPiecewiseBarcodes() {
        return piecewiseBarcodes;
    }

    public void setPiecewiseBarcodes(List<String> piecewiseBarcodes) {
        this.piecewiseBarcodes = piecewiseBarcodes;
    }

    public Long getInventoryType() {
        return inventoryType;
    }

    public void setInventoryType(Long inventoryType) {
        this.inventoryType = inventoryType;
    }

    public Long getRowId() {
        return rowId;
    }

    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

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

    public Double getQuantity() {
        return quantity;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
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

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public Long getDivisionId() {
        return divisionId;
    }

    public void setDivisionId(Long divisionId) {
        this.divisionId = divisionId;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public String getCustomOffers() {
        return customOffers;
    }

    public void setCustomOffers(String customOffers) {
        this.customOffers = customOffers;
    }

    public String getMfrBatchNumber() {
        return mfrBatchNumber;
    }

    public void setMfrBatchNumber(String mfrBatchNumber) {
        this.mfrBatchNumber = mfrBatchNumber;
    }

    /**
     * Returns the stored Date instance; Date is mutable, so changing it changes this record too,
     * and setExpiryDate keeps the caller's instance in the same way.
     */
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

    public Integer getProductClass() {
        return productClass;
    }

    public void setProductClass(Integer productClass) {
        this.productClass = productClass;
    }

    public String getEanCode() {
        return eanCode;
    }

    public void setEanCode(String eanCode) {
        this.eanCode = eanCode;
    }

    /**
     * start_time and end_time hold whatever is set; time_taken_seconds is not computed from them
     * here.
     */
    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Double getScannedQuantity() {
        return scannedQuantity;
    }

    public void setScannedQuantity(Double scannedQuantity) {
        this.scannedQuantity = scannedQuantity;
    }

    public Double getSystemStock() {
        return systemStock;
    }

    public void setSystemStock(Double systemStock) {
        this.systemStock = systemStock;
    }

    public Double getManualQuantity() {
        return manualQuantity;
    }

    public void setManualQuantity(Double manualQuantity) {
        this.manualQuantity = manualQuantity;
    }

    public Double getItemSalesQty() {
        return itemSalesQty;
    }

    public void setItemSalesQty(Double itemSalesQty) {
        this.itemSalesQty = itemSalesQty;
    }

    public Long getTimeTakenSeconds() {
        return timeTakenSeconds;
    }

    public void setTimeTakenSeconds(Long timeTakenSeconds) {
        this.timeTakenSeconds = timeTakenSeconds;
    }

    public Double getSystemValue() {
        return systemValue;
    }

    public void setSystemValue(Double systemValue) {
        this.systemValue = systemValue;
    }

    public Double getPhysicalValue() {
        return physicalValue;
    }

    public void setPhysicalValue(Double physicalValue) {
        this.physicalValue = physicalValue;
    }

    /**
     * Accessor pair for timeStamp, the field with no JSON rename; compare getTimestamp further
     * down.
     */
    public Long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Long getHeaderId() {
        return headerId;
    }

    public void setHeaderId(Long headerId) {
        this.headerId = headerId;
    }

    public Integer getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(Integer serialNumber) {
        this.serialNumber = serialNumber;
    }

    public Integer getDiscrepancyLevel() {
        return discrepancyLevel;
    }

    public void setDiscrepancyLevel(Integer discrepancyLevel) {
        this.discrepancyLevel = discrepancyLevel;
    }

    public Long getStatsId() {
        return statsId;
    }

    public void setStatsId(Long statsId) {
        this.statsId = statsId;
    }

    /**
     * Accessor pair for timestamp, the field that JSON carries as time_stamp.
     */
    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getBatchUID() {
        return batchUID;
    }

    public void setBatchUID(String batchUID) {
        this.batchUID = batchUID;
    }

    /**
     * Plain accessor pair; the value travels in JSON under stockUpdateRequestId.
     */
    public Long getStockUpdateRequestId() {
        return stockUpdateRequestId;
    }

    public void setStockUpdateRequestId(Long stockUpdateRequestId) {
        this.stockUpdateRequestId = stockUpdateRequestId;
    }

    /**
     * Returns the held list, empty by default, so callers may add to it directly. After
     * setBarcodes, the field is whatever list was passed, null included.
     */
    public List<BarcodeStats> getBarcodes() {
        return barcodes;
    }

    public void setBarcodes(List<BarcodeStats> barcodes) {
        this.barcodes = barcodes;
    }
}
