/*
 * Editable table row that hands widget setup, validation and totals to its owning
 * GenericInputTable. Once data widgets are set, leaving the last focusable widget with a value on
 * the table's final row adds a new row when autoGrow is on.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.user.client.ui.ChangeListener;
import com.google.gwt.user.client.ui.FocusListener;
import com.google.gwt.user.client.ui.HasFocus;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.HashMap;

public class GenericInputRow extends InputRow implements FocusListener,ChangeListener{

	GenericInputTable itable;
	HasFocus lastWidget;
	HashMap widget_map=new HashMap();
	
	public GenericInputRow(InputTable s, int r, InputRow p) {
		super(s, r, p);
		// Throws ClassCastException unless the table is a GenericInputTable.
		itable=(GenericInputTable)s;
	}

	public void setDataWidgets(Widget w) {
		itable.setRowDataWidgets(this, w);
		
		updateWidgets();
		// Scanning backwards and breaking on the first match means only the rightmost focusable
		// widget gets the listener.
		for(int i=widgets.size()-1;i>=0;i--){
			if(widgets.get(i) instanceof HasFocus){
				lastWidget=(HasFocus)widgets.get(i);
				((HasFocus)widgets.get(i)).addFocusListener(this);
				break;
			}
		}
		
	}

	public boolean validate(boolean showMessage) {
		return itable.validateRow(this,showMessage);
	}

	public void setButtons() {
		int attributecount = itable.getCellCount(row);
		// The delete button goes two columns past the current cell count.
		itable.setWidget(row, attributecount + 2, del);
		itable.removeEmptyCells(row);
	}


	public void onFocus(Widget sender) {
		
	}
	
	public void setData(ArrayList a) {
		super.setData(a);
		for (int i = 0; i < widgets.size(); i++) {
			Widget w = (Widget) widgets.get(i);
			if (w instanceof GenericAutoComplete) {
				GenericAutoComplete g = (GenericAutoComplete) w;
				// Quotes are doubled so the typed text can be appended as a quoted literal to the
				// column's display query.
				String q = itable.columnData[i].COL_DISP_QUERY + "'"
						+ g.getText().replaceAll("'", "''") + "'";
				
				DBRead DBRead = null;
				if(!itable.columnData[i].LOCAL_DB_ACCESS)
				{
					DBRead = new RSRead(); 
				}
				else
				{
					DBRead = new LocalRead();
				}
				
				Result r = DBRead.getResult(q);
				ArrayList<ArrayList<String>> d = r.getData();
				// On a match, the typed text moves to the target and the first column of the first
				// result row is shown.
				if (d.size() > 0) {
					ArrayList<String> row = d.get(0);
					g.getTarget().setText(g.getText());
					g.setText(row.get(0));
				} else {
					g.reset();
				}
			}
		}
	}


	public void onLostFocus(Widget sender) {
		// Only the final row grows the table: with three rows of data, only row 2 does.
		if(GWTUtil.isNonNullString(GWTUtil.getWidgetValue(sender)) && this.row==itable.getRowData().size()-1 && itable.autoGrow)
		{
			itable.newRow();
		}
	}


	public void onChange(Widget s) {
		itable.calcTotal();
	}

	
}
