/*
 * Input table built from ColumnData. Captions become titles, COL_ADD_HIDE "1" hides a column, and
 * when a footer is asked for it uses the same visibility. Each row is a GenericInputRow whose
 * widgets are generated per column and registered by COL_NAME. setWidgetProperties does nothing,
 * and validateRow accepts every row.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.user.client.ui.SourcesChangeEvents;
import com.google.gwt.user.client.ui.Widget;

public class GenericInputTable extends InputTable {
	
	boolean shown;
	boolean autoGrow;
	ColumnData[] columnData;

		
	private static String[] getTitles(ColumnData[] colData)
	{
		String[] t = new String[colData.length];
		for (int i = 0; i < colData.length; i++) {
			t[i] = colData[i].COL_CAPTION;
		}
		return t;
	}
	
	private static int[] getDisplay(ColumnData[] colData)
	{
		int[] d = new int[colData.length];
		for (int i = 0; i < colData.length; i++) {
			d[i] = ("1".equals(colData[i].COL_ADD_HIDE))?0:1;
		}
		return d;
	}
	
	public GenericInputTable(ColumnData[] colData,Widget w, boolean footer) {
		super(getTitles(colData), getDisplay(colData), w, null, null, (footer)?getDisplay(colData):null, null,null);
		
		// A column gets an empty check unless COL_ALLOWNULL is "0". A numeric column takes
		// COL_DEFA parsed as a double when it allows null and has a default, otherwise NaN; other
		// columns stay 0.0.
		numeric_check_loc = new double[colData.length];
		empty_check_loc = new int[colData.length];
		
		for (int i = 0; i < colData.length; i++) {
			empty_check_loc[i] = ("0".equals(colData[i].COL_ALLOWNULL))?0:1;
			if (GWTUtil.num_types.contains(colData[i].COL_DATATYPE)) {
				numeric_check_loc[i] = (!"0".equals(colData[i].COL_ALLOWNULL)) && GWTUtil.isNonNullString(colData[i].COL_DEFA)?Double.parseDouble(colData[i].COL_DEFA):Double.NaN;
			}
		}
		
		
		this.columnData = colData;
		
		// columnData is assigned before this call, because newRow(int, InputRow) returns null
		// while it is null.
		newRow();
	
	}
	
	public GenericInputTable(ColumnData[] colData,Widget w) {
		this(colData,w,false);
	}
	
	
	public InputRow newRow(int i, InputRow ir) {
		if (columnData != null) {

			InputRow r = new GenericInputRow(this, i, ir);
			r.createRow();

			return r;
		}
		
		return null;
	}
	
	
	protected void setRowDataWidgets(GenericInputRow r,Widget w)
	{
		if (columnData != null) {
			for (int i = 0; i < columnData.length; i++) {
				// Each widget is kept both in column order and under its column name. The row
				// listens for changes on it, so edits trigger calcTotal.
				Widget o = FormComponents.generateFormComponent(columnData[i],r.widget_map);		
				r.widgets.add(o);
				r.widget_map.put(columnData[i].COL_NAME,o);
				if (o instanceof SourcesChangeEvents) {
					((SourcesChangeEvents) o).addChangeListener(r);
				}
			}
		}
		setWidgetProperties(r);
	}
	
	public void setWidgetProperties(GenericInputRow r)
	{
	}


	
	protected boolean validateRow(GenericInputRow r,boolean showMessage) {
		
		
		return true;
	}

	
	
	
	public boolean isAutoGrow() {
		return autoGrow;
	}

	
	public void setAutoGrow(boolean autoGrow) {
		this.autoGrow = autoGrow;
	}
	
	

	
	
}
