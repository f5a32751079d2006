package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.user.client.ui.HasName;
import com.google.gwt.user.client.ui.Label;

/**
 * A label carrying the name of the column it shows.
 */
public class NamedLabel extends Label implements HasName {

	private String name;

	public NamedLabel(String name) {
		super();
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
