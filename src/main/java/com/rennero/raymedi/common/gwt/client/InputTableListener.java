/*
 * Callback that InputTable invokes when a footer total's text changes, passing the old value, the
 * new value and the column.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.Widget;

import java.util.EventListener;

public interface InputTableListener extends EventListener {
	
	public void onFooterValueChange(HTMLTable table,Widget widget,String oldValue,String newValue,int column);
}
