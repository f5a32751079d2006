/*
 * Callback given the previous and new value, a widget and column data.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.user.client.ui.Widget;

public interface EquationListener {
		
	public void  valueChanged(String prev, String now, Widget w, ColumnData cd); 
}
