package com.rennero.ecommerce.model;

import lombok.Getter;
import lombok.Setter;

/** One value of a matrix category (MED_CATEGORY_DTL). */
@Getter
@Setter
public class EcomCat {

	private String catName;
	private int catCode;
}
