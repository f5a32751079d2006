/*
 * Per-barcode stock figures exchanged as JSON: Jackson maps each snake_case key to a boxed field,
 * so a missing key leaves the field null rather than zero. Physical and system counts come in
 * pairs, once for the total and once each for the damage, expired and normal buckets, alongside a
 * location. Three further fields are kept only in memory and must be filled through setters.
 */
package com.rennero.stockmanagement.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Keys in the payload that match no property are skipped instead of failing the whole read.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class BarcodeStats {

  @JsonProperty("value")
  private String value;

  @JsonProperty("physical_stock")
  private Double physicalStock;

  /**
   * Held beside physical_stock so both counts travel in one record; either can be null on its own
   * when its key is absent.
   */
  @JsonProperty("system_stock")
  private Double systemStock;

  @JsonProperty("damage_system_stock")
  private Double damageSystemStock;

  @JsonProperty("damage_stock")
  private Double damageStock;

  @JsonProperty("expired_stock")
  private Double expiredStock;

  @JsonProperty("expired_system_stock")
  private Double expiredSystemStock;

  @JsonProperty("normal_stock")
  private Double normalStock;

  @JsonProperty("normal_system_stock")
  private Double normalSystemStock;
  
  /**
   * Unlike itemCode, the location is part of the JSON, under location_id, and is read and written
   * like the stock figures.
   */
  @JsonProperty("location_id")
  private Long locationId;
  
  public Long getLocationId() {
    return locationId;
  }

  public void setLocationId(Long locationId) {
    this.locationId = locationId;
  }

  @JsonIgnore
  private Long statsId;

  @JsonIgnore
  private String batchUID;

  @JsonIgnore
  private Long itemCode;

  public Long getItemCode() {
    return itemCode;
  }

  public void setItemCode(Long itemCode) {
    this.itemCode = itemCode;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public Double getPhysicalStock() {
    return physicalStock;
  }

  public void setPhysicalStock(Double physicalStock) {
    this.physicalStock = physicalStock;
  }

  public Double getSystemStock() {
    return systemStock;
  }

  public void setSystemStock(Double systemStock) {
    this.systemStock = systemStock;
  }

  public Long getStatsId() {
    return statsId;
  }

  public void setStatsId(Long statsId) {
    this.statsId = statsId;
  }

  public String getBatchUID() {
    return batchUID;
  }

  public void setBatchUID(String batchUID) {
    this.batchUID = batchUID;
  }

  public Double getDamageSystemStock() {
    return damageSystemStock;
  }

  public void setDamageSystemStock(Double damageSystemStock) {
    this.damageSystemStock = damageSystemStock;
  }

  public Double getDamageStock() {
    return damageStock;
  }

  public void setDamageStock(Double damageStock) {
    this.damageStock = damageStock;
  }

  public Double getExpiredStock() {
    return expiredStock;
  }

  public void setExpiredStock(Double expiredStock) {
    this.expiredStock = expiredStock;
  }

  public Double getExpiredSystemStock() {
    return expiredSystemStock;
  }

  public void setExpiredSystemStock(Double expiredSystemStock) {
    this.expiredSystemStock = expiredSystemStock;
  }

  public Double getNormalStock() {
    return normalStock;
  }

  public void setNormalStock(Double normalStock) {
    this.normalStock = normalStock;
  }

  public Double getNormalSystemStock() {
    return normalSystemStock;
  }

  public void setNormalSystemStock(Double normalSystemStock) {
    this.normalSystemStock = normalSystemStock;
  }
}
