package com.rennero.ecommerce.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.Setter;

/**
 * A matrix item's categories: Cat1..Cat10 hold the category names (header) or the values to filter on;
 * with the stock of one combination when read from an outlet.
 */
@Getter
@Setter
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonIgnoreProperties(ignoreUnknown = true)
public class EcomCategory {

	@JsonProperty("Cat1")
	private String cat1;
	@JsonProperty("Cat2")
	private String cat2;
	@JsonProperty("Cat3")
	private String cat3;
	@JsonProperty("Cat4")
	private String cat4;
	@JsonProperty("Cat5")
	private String cat5;
	@JsonProperty("Cat6")
	private String cat6;
	@JsonProperty("Cat7")
	private String cat7;
	@JsonProperty("Cat8")
	private String cat8;
	@JsonProperty("Cat9")
	private String cat9;
	@JsonProperty("Cat10")
	private String cat10;

	private String name;
	private String itemReferenceCode;
	private float salePrice;
	private int stock;
	private float mrp;
	private String batchExpiry;
}
