package com.rennero.ecommerce.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/** Outlets, or the stock rows collected from outlets with the outlets that failed. */
@Getter
@Setter
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EcomOutlets {

	private List<EcomOutlet> outlets;
	private List<MetaResponse> errors;
}
