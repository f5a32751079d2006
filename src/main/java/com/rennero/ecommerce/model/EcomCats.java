package com.rennero.ecommerce.model;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** The category values of a matrix item. */
@Getter
@Setter
@NoArgsConstructor
public class EcomCats {

	private List<EcomCat> categories;

	public EcomCats(List<EcomCat> categories) {
		this.categories = categories;
	}
}
