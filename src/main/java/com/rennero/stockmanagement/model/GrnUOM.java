/*
 * Empty type that Jackson can read; it ignores every incoming JSON property.
 */
package com.rennero.stockmanagement.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GrnUOM {
}
