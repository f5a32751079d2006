package com.rennero.ecommerce.model;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/** The items of the local outlet. */
@Getter
@Setter
public class EcomItemsResponse {

	private List<EcomOutlet> items;
}
