package com.rennero.ecommerce.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/** An outlet's answer to the item API. */
@Getter
@Setter
@JsonIgnoreProperties(ignoreUnknown = true)
public class EcomItems {

	private List<EcomItem> items = new ArrayList<EcomItem>();
}
