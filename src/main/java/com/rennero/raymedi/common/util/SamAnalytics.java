/*
 * Lombok generates a builder, getters and setters for this analytics request: purpose, product and
 * customer identifiers, and a category list.
 */
package com.rennero.raymedi.common.util;

import java.util.ArrayList;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Builder
@Setter
@Getter
public class SamAnalytics {
	
	private String purpose;
	private String productCode;
	private String productGroup;
	private String customerId;
	private ArrayList<AnalyticsCategory> analytics;
	
}
