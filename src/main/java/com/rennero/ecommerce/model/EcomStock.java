/*
 * Describes an item's stock level, prices, reference code, name and batch expiry as a Jackson
 * bean.
 */
package com.rennero.ecommerce.model;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * NON_DEFAULT omits values equal to their defaults, so a zero stock, a zero mrp or salePrice, and
 * any null string are absent from the JSON; readers must treat a missing key as zero or null.
 */
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class EcomStock {
	private int stock;
	private float mrp;
	private float salePrice;

	private String itemReferenceCode;
	private String name;
	private String batchExpiry;

	public int getStock() {
		return this.stock;
	}

	public float getMrp() {
		return this.mrp;
	}
	
	public float getSalePrice(){
		return this.salePrice;
	}

	public String getItemReferenceCode() {
		return this.itemReferenceCode;
	}

	public String getName() {
		return this.name;
	}

	public String getBatchExpiry() {
		return this.batchExpiry;
	}

	public void setStock(int stock) {
		this.stock = stock;
	}

	public void setMrp(float mrp) {
		this.mrp = mrp;
	}

	public void setSalePrice(float salePrice){
		this.salePrice = salePrice;
	}

	public void setItemReferenceCode(String itemReferenceCode) {
		this.itemReferenceCode = itemReferenceCode;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setBatchExpiry(String batchExpiry) {
		this.batchExpiry = batchExpiry;
	}
}
