/*
 * Callbacks around building and removing a column's widget, passing the column metadata, the
 * owning input attribute and an index.
 */
package com.rennero.raymedi.common.mfw.client;

import com.rennero.raymedi.common.gwt.client.ColumnData;
import com.google.gwt.user.client.ui.Widget;

public interface UIListener
{
	public void onComponentCreationStarted(ColumnData cd, InputAttribute ia, int idx);
	public void onComponentCreated(Widget w, ColumnData cd, InputAttribute ia, int idx);
	public void onComponentRemoved(Widget w, ColumnData cd, InputAttribute ia, int idx);
}
