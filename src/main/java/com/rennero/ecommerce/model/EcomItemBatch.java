package com.rennero.ecommerce.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/** An outlet's answer to the item stock look-up API: the batches of an item. */
@Getter
@Setter
@JsonIgnoreProperties(ignoreUnknown = true)
public class EcomItemBatch {

	private ItemStockLookUp itemStockLookUp = new ItemStockLookUp();

	@Getter
	@Setter
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class ItemStockLookUp {

		private List<EcomBatch> batches = new ArrayList<EcomBatch>();
	}
}
