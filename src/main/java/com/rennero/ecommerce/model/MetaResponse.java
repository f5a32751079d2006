package com.rennero.ecommerce.model;

import lombok.Getter;
import lombok.Setter;

/** An outlet that could not answer, and why. */
@Getter
@Setter
public class MetaResponse {

	private String name;
	private String message;
}
