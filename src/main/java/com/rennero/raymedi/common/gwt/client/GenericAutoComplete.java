/*
 * Autocomplete whose target is a TextBox: each constructor hands the superclass a new TextBox, and
 * getTargetText reads that box's value.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

public class GenericAutoComplete extends SimpleAutoComplete {
	
	public GenericAutoComplete(String serviceString) {
		super(serviceString, new TextBox());
	}
	
	public GenericAutoComplete(String serviceString, String name, boolean localQuery) {
		super(serviceString, name, localQuery, new TextBox());
	}

	public GenericAutoComplete(String serviceString, String name) {
		super(serviceString, name, false, new TextBox());
	}


	@Override
	public TextBox getTarget() {
		return (TextBox) super.getTarget();
	}

	/**
	 * Ignores its argument, so the target stays the TextBox that getTarget casts to.
	 */
	@Override
	public void setTarget(Widget w) {
		return;
	}


	public String getTargetText() {
		return GWTUtil.getWidgetValue(getTarget());
	}

}
