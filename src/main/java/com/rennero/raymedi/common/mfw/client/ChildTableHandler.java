/*
 * When a parent row is deleted, drops the child-table rows linked to it. The links are
 * parent=child field-name pairs from REF_FIELD_NAME, turned once into index lists kept on the
 * child table.
 */
package com.rennero.raymedi.common.mfw.client;

import com.rennero.raymedi.common.gwt.client.ColumnData;
import com.rennero.raymedi.common.gwt.client.GWTUtil;
import com.google.gwt.user.client.Window;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Removes the child table rows that refer to a deleted parent row.
 */
public class ChildTableHandler implements TableListener{
	MasterFrameWorkUI mfwui;
	ColumnData mcd;
	
	public ChildTableHandler(MasterFrameWorkUI mfwui,ColumnData cd) {
		this.mfwui = mfwui;
		mcd = cd;
	}
	
	@Override
	public void onRowDeleted(InputRow ir) {
		
		DynamicTableInput pia = (DynamicTableInput)mfwui.panel_map.get(mcd.TAB_ID).get(mcd.GROUP_NAME);
		DynamicTableInput cia = (DynamicTableInput)mfwui.panel_map.get(mcd.CHILD_TAB_ID)
					.get(mcd.CHILD_GROUP_NAME);
		
		ArrayList<ArrayList<String>> cdata = cia.getData();
		int cial = cdata.size(); 
		
		// The index lists are built on the first deletion and then reused. keySet and values of
		// one unchanged HashMap iterate in matching order, which keeps each parent index paired
		// with its child index.
		if(cia.pind == null) {
			HashMap<String, String> pa = GWTUtil.separateParams(mcd.REF_FIELD_NAME,",","=");
			Collection<String> pfs = pa.keySet();
			Collection<String> cfs = pa.values();
			cia.pind = cia.findIndex(pfs, pia.attributes);
			cia.cind = cia.findIndex(cfs, cia.attributes);
		}
		
		
		// If the two lists differ in length, the user is warned and no child rows are removed.
		if(cia.pind.size() != cia.cind.size()) {
			Window.alert("Mapping is not provided properly to refer parent from child for "+mcd.getCaption());
			return;
		}
		
		ArrayList<ArrayList<String>> cddata = new ArrayList<ArrayList<String>>(cial); 
		
		for (ArrayList<String> cd : cdata) {
			
			String cs = cia.indexCSV(cia.cind, cd);
			// A row is kept unless its linked values, joined by indexCSV, equal pfieldvals. With
			// link ORDER_NO=ORD_REF and pfieldvals "A", rows with ORD_REF "A", "B" and "A" shrink
			// to the "B" row.
			if(!cs.equals(cia.pfieldvals))
				cddata.add(cd);
		}
		
		cia.setData(cddata);
		
	}

	@Override
	public void onRowInserted(InputRow ir) {
		
	}
	
}
