/*
 * Holds one counted stock line as it moves between JSON and the rest of the program: Jackson fills
 * the annotated private fields from snake_case keys, skipping unknown ones, and writes them back
 * the same way. Besides the counted quantities it carries system and POS stock for normal, damaged
 * and expired goods, bag counts in matching pairs, per-barcode breakdowns, and price and batch
 * data. getVariant projects the price and batch fields onto a new Variant, cloneObject makes a
 * shallow field-by-field copy, and two fields live only in memory.
 */
package com.rennero.stockmanagement.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonView;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.rennero.stockmanagement.util.JsonStdDateDeserializer;
import com.rennero.stockmanagement.util.JsonStdDateSerializer;

import java.util.Date;
import java.util.List;

/**
 * Unknown keys are skipped, so a payload with extra fields still deserializes; absent keys leave
 * fields at their initial values.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class CountingData {

  @JsonProperty("id")
  private String id;
  @JsonProperty("row_id")
  private Long rowId;
  @JsonProperty("session_id")
  private Long sessionId;
  @JsonView(Views.ItemDetail.class)
  @JsonProperty("item_code")
  private Long itemCode;
  @JsonProperty("item_name")
  private String itemName;
  @JsonProperty("cost_price")
  private Double costPrice;
  @JsonProperty("mrp")
  private Double mrp;
  @JsonProperty("selling_price")
  private Double sellingPrice;
  @JsonProperty("ean_code")
  private String eanCode;
  @JsonProperty("status")
  private String status;
  @JsonProperty("uom")
  private String uom;

  /**
   * Jackson calls the no-argument constructor first, so these initializers act as defaults: a
   * payload without company_id keeps 1, while an explicit JSON null overwrites it with null by
   * default. For example, a payload setting only company_id to 5 yields companyId 5, with
   * divisionId, stockClassId and inventoryType still 1.
   */
  @JsonProperty("company_id")
  private Long companyId = 1L;
  @JsonProperty("division_id")
  private Long divisionId = 1L;
  @JsonProperty("location_id")
  private Long locationId;
  /**
   * Both quantity and scanned_quantity are carried as given; nothing in this class derives one
   * from the other.
   */
  @JsonProperty("quantity")
  private Double quantity;
  @JsonProperty("scanned_quantity")
  private Double scannedQuantity;
  @JsonProperty("custom_offers")
  private String customOffers;
  @JsonProperty("mfr_batch_number")
  private String mfrBatchNumber;
  @JsonProperty("stock_class_id")
  private Integer stockClassId = 1;
  @JsonProperty("bag_count")
  private Long bagCount;
  @JsonProperty("inventory_type")
  private Integer inventoryType = 1;
  /**
   * Dates go through the custom JsonStdDateSerializer and JsonStdDateDeserializer rather than the
   * mapper's default date handling, so their text form is whatever those classes define; the same
   * pair is used on all four date fields.
   */
  @JsonSerialize(using = JsonStdDateSerializer.class)
  @JsonDeserialize(using = JsonStdDateDeserializer.class)
  @JsonProperty("expiry_date")
  private Date expiryDate;
  @JsonSerialize(using = JsonStdDateSerializer.class)
  @JsonDeserialize(using = JsonStdDateDeserializer.class)
  @JsonProperty("packed_date")
  private Date packedDate;
  @JsonSerialize(using = JsonStdDateSerializer.class)
  @JsonDeserialize(using = JsonStdDateDeserializer.class)
  @JsonProperty("end_time")
  private Date endTime;
  @JsonSerialize(using = JsonStdDateSerializer.class)
  @JsonDeserialize(using = JsonStdDateDeserializer.class)
  @JsonProperty("start_time")
  private Date startTime;
  /**
   * Boxed Double like the other stock figures, so an absent key reads as null rather than 0.0, and
   * arithmetic on it must handle that.
   */
  @JsonProperty("system_stock")
  private Double systemStock;
  @JsonProperty("expired_quantity")
  private Double expiredQuantity;
  @JsonProperty("damaged_quantity")
  private Double damagedQuantity;
  @JsonProperty("update_remarks")
  private String updateRemarks;
  /**
   * These three POS figures use the same normal, damaged and expired split as the bag count pairs
   * further down.
   */
  @JsonProperty("pos_normal_stock")
  private Double posNormalStock;
  @JsonProperty("pos_damaged_stock")
  private Double posDamagedStock;
  @JsonProperty("pos_expired_stock")
  private Double posExpiredStock;
  @JsonProperty("product_type_code")
  private Integer productTypeCode;
  @JsonProperty("vertical_id")
  private Integer verticalId;
  /**
   * Each element is a BarcodeStats read from the nested array; its statsId, batchUID and itemCode
   * are not part of JSON, so they arrive null, and any link back to this line's batch or item has
   * to be set in code.
   */
  @JsonProperty("barcode_stats")
  private List<BarcodeStats> barcodeStats;
  @JsonProperty("barcode_value")
  private String barcodeValue;
  /**
   * A list of plain strings, kept apart from barcodeValue, which holds a single value.
   */
  @JsonProperty("piecewise_barcodes")
  private List<String> piecewiseBarcodes;
  @JsonView(Views.ItemDetail.class)
  @JsonProperty("batch_uid")
  private String batchUID;

  /**
   * Ignored by Jackson in both directions, so these two never appear in requests or responses and
   * are set only through their setters; cloneObject still copies them.
   */
  @JsonIgnore
  private Long stockUpdateRequestId;

  @JsonIgnore
  private String clientUID;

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

  /**
   * Seven bag counts: a system total, then physical and system pairs for normal, damaged and
   * expired, separate from the single bag_count above.
   */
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

  public List<String> getPiecewiseBarcodes() {
    return piecewiseBarcodes;
  }

  public void setPiecewiseBarcodes(List<String> piecewiseBarcodes) {
    this.piecewiseBarcodes = piecewiseBarcodes;
  }

  public List<BarcodeStats> getBarcodeStats() {
    return barcodeStats;
  }

  public void setBarcodeStats(List<BarcodeStats> barcodeStats) {
    this.barcodeStats = barcodeStats;
  }

  public String getBarcodeValue() {
    return barcodeValue;
  }

  public void setBarcodeValue(String barcodeValue) {
    this.barcodeValue = barcodeValue;
  }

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

  public String getUpdateRemarks() {
    return updateRemarks;
  }

  public void setUpdateRemarks(String updateRemarks) {
    this.updateRemarks = updateRemarks;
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

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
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

  public String getItemName() {
    return itemName;
  }

  public void setItemName(String itemName) {
    this.itemName = itemName;
  }

  public Double getCostPrice() {
    return costPrice;
  }

  public void setCostPrice(Double costPrice) {
    this.costPrice = costPrice;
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

  public String getEanCode() {
    return eanCode;
  }

  public void setEanCode(String eanCode) {
    this.eanCode = eanCode;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getUom() {
    return uom;
  }

  public void setUom(String uom) {
    this.uom = uom;
  }

  public Double getQuantity() {
    return quantity;
  }

  public void setQuantity(Double quantity) {
    this.quantity = quantity;
  }

  public Date getEndTime() {
    return endTime;
  }

  public void setEndTime(Date endTime) {
    this.endTime = endTime;
  }

  public Date getStartTime() {
    return startTime;
  }

  public void setStartTime(Date startTime) {
    this.startTime = startTime;
  }

  public Double getScannedQuantity() {
    return scannedQuantity;
  }

  public void setScannedQuantity(Double scannedQuantity) {
    this.scannedQuantity = scannedQuantity;
  }

  public String getCustomOffers() {
    return customOffers;
  }

  public void setCustomOffers(String customOffers) {
    this.customOffers = customOffers;
  }

  public Integer getStockClassId() {
    return stockClassId;
  }

  public void setStockClassId(Integer stockClassId) {
    this.stockClassId = stockClassId;
  }

  public Long getBagCount() {
    return bagCount;
  }

  public void setBagCount(Long bagCount) {
    this.bagCount = bagCount;
  }

  public Integer getInventoryType() {
    return inventoryType;
  }

  public void setInventoryType(Integer inventoryType) {
    this.inventoryType = inventoryType;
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

  public String getMfrBatchNumber() {
    return mfrBatchNumber;
  }

  public void setMfrBatchNumber(String mfrBatchNumber) {
    this.mfrBatchNumber = mfrBatchNumber;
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

  public String getBatchUID() {
    return batchUID;
  }

  public void setBatchUID(String batchUID) {
    this.batchUID = batchUID;
  }

  public Long getStockUpdateRequestId() {
    return stockUpdateRequestId;
  }

  public void setStockUpdateRequestId(Long stockUpdateRequestId) {
    this.stockUpdateRequestId = stockUpdateRequestId;
  }

  public String getClientUID() {
    return clientUID;
  }

  public void setClientUID(String clientUID) {
    this.clientUID = clientUID;
  }

  @JsonIgnore
  public Variant getVariant() {
    Variant v = new Variant();
    v.setSelling(sellingPrice);
    v.setMrp(mrp);
    v.setExpiryDate(expiryDate);
    v.setPackedDate(packedDate);
    v.setMfrBatchNumber(mfrBatchNumber);
    // A null EAN code or custom offer becomes an empty string; prices, dates and batch number are
    // handed to Variant as they are, nulls included.
    v.setEanCode(eanCode == null ? "" : eanCode);
    v.setCustomOffer(customOffers == null ? "" : customOffers);
    // With the default inventoryType of 1, the Variant receives 1L.
    v.setInventoryType(inventoryType.longValue());
    return v;
  }

  /**
   * Covers a subset of the fields: row id, damaged and expired quantities, remarks, POS stocks,
   * product type, vertical, barcode data, the seven bag counts and the two in-memory ids are left
   * out. batchUID is appended without the quotes used for the other strings.
   */
  @Override
  public String toString() {
    final StringBuffer sb = new StringBuffer("CountingData{");
    sb.append("id='").append(id).append('\'');
    sb.append(", sessionId=").append(sessionId);
    sb.append(", itemCode=").append(itemCode);
    sb.append(", itemName='").append(itemName).append('\'');
    sb.append(", costPrice=").append(costPrice);
    sb.append(", mrp=").append(mrp);
    sb.append(", sellingPrice=").append(sellingPrice);
    sb.append(", eanCode='").append(eanCode).append('\'');
    sb.append(", status='").append(status).append('\'');
    sb.append(", uom='").append(uom).append('\'');
    sb.append(", companyId=").append(companyId);
    sb.append(", divisionId=").append(divisionId);
    sb.append(", locationId=").append(locationId);
    sb.append(", quantity=").append(quantity);
    sb.append(", scannedQuantity=").append(scannedQuantity);
    sb.append(", customOffers='").append(customOffers).append('\'');
    sb.append(", mfrBatchNumber='").append(mfrBatchNumber).append('\'');
    sb.append(", stockClassId=").append(stockClassId);
    sb.append(", bagCount=").append(bagCount);
    sb.append(", inventoryType=").append(inventoryType);
    sb.append(", expiryDate=").append(expiryDate);
    sb.append(", packedDate=").append(packedDate);
    sb.append(", endTime=").append(endTime);
    sb.append(", startTime=").append(startTime);
    sb.append(", systemStock=").append(systemStock);
    sb.append(", batchUID=").append(batchUID);
    sb.append('}');
    return sb.toString();
  }

  /**
   * Copies every field, so a clone matches its source, including the JSON-ignored
   * stockUpdateRequestId and clientUID. A field added later needs its own line here; otherwise the
   * clone keeps that field's initializer default or null, so a new field defaulting to 1 would
   * read 1 in the clone whatever the source held.
   */
  public CountingData cloneObject() {
    // new CountingData() runs the field initializers, but each is overwritten below, so a null
    // companyId in the source stays null in the clone rather than turning into 1.
    final CountingData cloned = new CountingData();
    cloned.bagCount = this.bagCount;
    cloned.batchUID = this.batchUID;
    cloned.clientUID = this.clientUID;
    cloned.companyId = this.companyId;
    cloned.costPrice = this.costPrice;
    cloned.customOffers = this.customOffers;
    cloned.damagedQuantity = this.damagedQuantity;
    cloned.divisionId = this.divisionId;
    cloned.eanCode = this.eanCode;
    // References are copied, not objects: replacing a date through a setter on one copy leaves the
    // other alone, but mutating the shared Date instance changes both.
    cloned.endTime = this.endTime;
    cloned.expiredQuantity = this.expiredQuantity;
    cloned.expiryDate = this.expiryDate;
    cloned.id = this.id;
    cloned.inventoryType = this.inventoryType;
    cloned.itemCode = this.itemCode;
    cloned.itemName = this.itemName;
    cloned.locationId = this.locationId;
    cloned.mfrBatchNumber = this.mfrBatchNumber;
    cloned.mrp = this.mrp;
    cloned.packedDate = this.packedDate;
    cloned.quantity = this.quantity;
    cloned.rowId = this.rowId;
    cloned.scannedQuantity = this.scannedQuantity;
    cloned.sellingPrice = this.sellingPrice;
    cloned.sessionId = this.sessionId;
    cloned.startTime = this.startTime;
    cloned.status = this.status;
    cloned.stockClassId = this.stockClassId;
    cloned.stockUpdateRequestId = this.stockUpdateRequestId;
    cloned.systemStock = this.systemStock;
    cloned.uom = this.uom;
    cloned.updateRemarks = this.updateRemarks;
    cloned.posDamagedStock = this.posDamagedStock;
    cloned.posExpiredStock = this.posExpiredStock;
    cloned.posNormalStock = this.posNormalStock;
    cloned.productTypeCode = this.productTypeCode;
    cloned.verticalId = this.verticalId;
    cloned.barcodeValue = this.barcodeValue;
    // Both lists are shared with the source, so adding, removing or editing an entry through
    // either object shows in the other; give the clone its own list when the two must be
    // independent.
    cloned.barcodeStats = this.barcodeStats;
    cloned.piecewiseBarcodes = this.piecewiseBarcodes;
    cloned.systemBagCount = this.systemBagCount;
    cloned.normalBagCount = this.normalBagCount;
    cloned.systemNormalBagCount = this.systemNormalBagCount;
    cloned.expiredBagCount = this.expiredBagCount;
    cloned.systemExpiredBagCount = this.systemExpiredBagCount;
    cloned.damagedBagCount = this.damagedBagCount;
    cloned.systemDamagedBagCount = this.systemDamagedBagCount;
    return cloned;
  }
}
