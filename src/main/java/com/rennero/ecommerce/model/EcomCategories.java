package com.rennero.ecommerce.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** The combinations of a matrix item with their stock, as an outlet answers them. */
@Getter
@Setter
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class EcomCategories {

	private List<EcomCategory> categories;

	public EcomCategories(List<EcomCategory> categories) {
		this.categories = categories;
	}
}
