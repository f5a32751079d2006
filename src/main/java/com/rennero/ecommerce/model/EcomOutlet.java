/*
 * Carries one item's stock and pricing at an outlet as a Jackson bean whose private fields are
 * reached only through getters and setters, so JSON keys come from the getter names (domainUrl,
 * stock, price and so on).
 */
package com.rennero.ecommerce.model;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * NON_EMPTY leaves null strings such as outletName or batchExpiry out of the serialised JSON.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class EcomOutlet {
	private String domainUrl;
	private String customerId;
	private String itemName;
	/**
	 * Primitive counters and prices start at zero, so an outlet never reports a null stock or
	 * price, even when no setter ran.
	 */
	private int stock = 0;
	private String itemId;

	private String outletName;
	private float price = 0.0f;
	private float mrp = 0.0f;

	private String batchExpiry;
	/**
	 * productType and verticalId are primitive ints with implicit zero defaults and no range
	 * checks; any int is accepted.
	 */
	private int productType;
	private int verticalId;
	
	
	
	public String getDomainUrl() {
		return this.domainUrl;
	}

	public String getCustomerId() {
		return this.customerId;
	}

	public String getItemName() {
		return this.itemName;
	}

	public int getStock() {
		return this.stock;
	}

	public String getItemId() {
		return this.itemId;
	}

	public String getOutletName(){
		return this.outletName;
	}

	public float getPrice(){
		return this.price;
	}

	public float getMrp(){
		return this.mrp;
	}

	public String getBatchExpiry(){
		return this.batchExpiry;
	}
	public int getProductType() {
		return productType;
	}
	public int getVerticalId() {
		return verticalId;
	}
	
	public void setDomainUrl(String domainUrl) {
		this.domainUrl = domainUrl;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public void setStock(int stock) {
		this.stock = stock;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setOutletName(String outletName){
		this.outletName = outletName;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public void setMrp(float mrp) {
		this.mrp = mrp;
	}

	public void setBatchExpiry(String batchExpiry){
		this.batchExpiry = batchExpiry;
	}
	public void setProductType(int productType) {
		this.productType = productType;
	}
	public void setVerticalId(int verticalId) {
		this.verticalId = verticalId;
	}
	
	/**
	 * Prints every field in declaration order via the getters; floats use Java's default float
	 * formatting, so 12.5f appears as 12.5.
	 */
	public String toString() {
		return "EcomOutlet(domainUrl=" + this.getDomainUrl() 
		+ ", customerId=" + this.getCustomerId() 
		+ ", itemName=" + this.getItemName() 
		+ ", stock=" + this.getStock() 
		+ ", itemId=" + this.getItemId() 
		+ ", outletName=" + this.getOutletName()
		+ ", price=" + this.getPrice()
		+ ", mrp=" + this.getMrp()
		+ ", batchExpiry=" + this.getBatchExpiry() 
		+ ", productType=" + this.getProductType() 
		+ ", verticalId=" + this.getVerticalId() 
		+ ")";
	}

}
