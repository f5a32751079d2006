package com.rennero.ecommerce.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/** An item as an outlet's item API answers it, with its stock rows. */
@Getter
@Setter
@JsonIgnoreProperties(ignoreUnknown = true)
public class EcomItem {

	private String itemId;
	private String itemName;
	private List<EcomStock> stock = new ArrayList<EcomStock>();
}
