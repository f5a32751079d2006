/*
 * Validates and adjusts master-form widgets when script events fire, choosing a handler from the
 * master ID in the sending widget's column metadata. The date handlers stop From dates earlier
 * than the time given by the no-argument setDate, and To dates earlier than the same row's From
 * date. Slab rows are checked for overlap after each slab event. Category settings reload
 * dependent input attributes, and item-master handling switches LOV multi-select or attribute
 * visibility. State is shared through static maps and MFW.op, and errors in script end in a
 * GWTUtil alert.
 */
package com.rennero.raymedi.common.mfw.client;

import com.rennero.raymedi.common.gwt.client.ColumnData;
import com.rennero.raymedi.common.gwt.client.DateField;
import com.rennero.raymedi.common.gwt.client.FocusTimer;
import com.rennero.raymedi.common.gwt.client.GWTUtil;
import com.rennero.raymedi.common.gwt.client.LOVBox;
import com.rennero.raymedi.common.gwt.client.Result;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Hidden;
import com.google.gwt.user.client.ui.Widget;

import java.util.Date;
import java.util.HashMap;

public class TFWScript
{
	/**
	 * Master IDs compared with ColumnData.MST_ID in script to pick a handler; a widget whose
	 * master matches none of them is left alone.
	 */
	private static final int ITEM_MASTER_MST_ID = 30;
	private static final int SUPP_PRICE_MST_ID = 37;
	private static final int SLAB_DISCOUNT_MST_ID = 91;
	private static final int SALES_TARGET_MST_ID = 38;
	private static final int DEFAULT_CATEGORY_SETTINGS_MST_ID = 50;

	public void script(Widget sender, InputAttribute ia, String event)
	{
		try
		{
			if(sender != null)
			{
				// wc_map maps each rendered widget to its column metadata; if the sender is not
				// registered, mcd is null and the dereference below lands in the catch and an
				// alert.
				ColumnData mcd = MasterFrameWorkUI.wc_map.get(sender);
				if(SUPP_PRICE_MST_ID == mcd.MST_ID)
				{
					processSuppPriceMast(mcd,sender,event);
				}
				else
				if(SALES_TARGET_MST_ID == mcd.MST_ID)
				{
					processSalesTargetMast(mcd,sender,event);
				}
				else
				if(SLAB_DISCOUNT_MST_ID == mcd.MST_ID)
				{
					processSlabDiscount(mcd,sender,event);
					// Overlap validation runs after every slab-discount event, whichever column
					// fired it.
					processSlabValidation();
				}
				else
				if(ITEM_MASTER_MST_ID == mcd.MST_ID
						&&("MAIN_CAT_NAME".equals(mcd.COL_NAME) || "HIVM_VARIANT_NAME".equals(mcd.COL_NAME) || "PRODUCT_TYPE".equals(mcd.COL_NAME) || "G_LOAD_SCRIPT".equals(event)))
				{
					// Item-master handling runs only for these three columns, or for a load event
					// coming from any column.
					processItemMaster(ia, mcd.COL_NAME, sender);
				}
				else
				if (DEFAULT_CATEGORY_SETTINGS_MST_ID == mcd.MST_ID)
				{
					processDefaultCategory(ia);
				}
			}
			else if("G_LOAD_SCRIPT".equals(event)
					)
			{
				// With no sender, the column name is null, so processItemMaster matches neither of
				// its column branches.
				processItemMaster(ia, null, null);
			}

		}
		catch(Throwable e)
		{
			GWTUtil.alert("Script Process error", e);
		}
	}

	private void processSuppPriceMast(ColumnData mcd, Widget w, String event)
	{
			if("VALID_FROM".equals(mcd.COL_NAME))
			{
				DateField df = (DateField)w;
				// The no-argument setDate is used only to read a comparison time, and the entered
				// date is then restored so the check leaves the field unchanged.
				long dft = df.getDate().getTime();
				df.setDate();
				long nowt = df.getDate().getTime();
				df.setDate(new Date(dft));
				// Example: entered 1000 ms and comparison 5000 ms means the date is in the past;
				// on creation the field is locked, on change it is reset and refocused.
				if(nowt > dft)
				{
					if("WIDGET_CREATE_SCRIPT".equals(event))
					{
						df.setEnable(false);
					}
					else if("COL_CHANGE_SCRIPT".equals(event))
					{
						Window.alert("From date cannot be set less than current date");
						df.setDate();
						new FocusTimer(df.getField(), 100);
					}
				}
			}
			else if("VALID_TO".equals(mcd.COL_NAME))
			{
				// ref_widgets maps this row's widget to its sibling widgets by column name, so the
				// To date is compared with the From date of the same row.
				DateField df = (DateField) mcd.ref_widgets.get(w).get("VALID_FROM"), dt = (DateField)w;
				long dft = df.getDate().getTime();
				long dtt = dt.getDate().getTime();
				// Strict less-than lets equal dates pass, and the check only runs on column
				// change, not on creation.
				if(dtt < dft && "COL_CHANGE_SCRIPT".equals(event))
				{
					Window.alert("To date cannot be set less than From date");
					dt.setDate(df.getDate());
					new FocusTimer(dt.getField(), 100);
				}
			}
	}

	/**
	 * Applies the same From/To date rules as processSuppPriceMast to slab discount rows.
	 */
	private void processSlabDiscount(ColumnData mcd, Widget w, String event)
	{
			if("VALID_FROM".equals(mcd.COL_NAME))
			{
				DateField df = (DateField)w;
				long dft = df.getDate().getTime();
				df.setDate();
				long nowt = df.getDate().getTime();
				df.setDate(new Date(dft));
				if(nowt > dft)
				{				
					if("WIDGET_CREATE_SCRIPT".equals(event))
					{
						df.setEnable(false);
					}
					else if("COL_CHANGE_SCRIPT".equals(event))
					{
						Window.alert("From date cannot be set less than current date");
						df.setDate();
						new FocusTimer(df.getField(), 100);
					}
				}
			}
			else if("VALID_TO".equals(mcd.COL_NAME))
			{
				DateField df = (DateField) mcd.ref_widgets.get(w).get("VALID_FROM"), dt = (DateField)w;
				long dft = df.getDate().getTime();
				long dtt = dt.getDate().getTime();
				if(dtt < dft && "COL_CHANGE_SCRIPT".equals(event))
				{
					Window.alert("To date cannot be set less than From date");
					dt.setDate(df.getDate());
					new FocusTimer(dt.getField(), 100);
				}
			}
	}

	// Clears the last slab row when it overlaps any earlier slab row.
	private void processSlabValidation() {
		try
		{
		// widget_disp_val holds one display string per row, and the last index is the row just
		// entered.
		ColumnData idd = InputAttribute.attribute_map.get("1.2.HQ_START_SLAB");
		ColumnData isdd = InputAttribute.attribute_map.get("1.2.HQ_END_SLAB");
		ColumnData isddd = InputAttribute.attribute_map.get("1.2.HQ_DISC_PERC");
		int zi = idd.widget_disp_val.size();
		zi--;
		int dup1 = 0;
	    int dup2 = 0;
	    int temp = 0;
		for( int  j=0;j<zi;j++)
		{
			temp++;
		}
		// With a single row, temp stays 0 and nothing is checked.
		if(temp>0)
		{
			String ts = idd.widget_disp_val.get(temp);
			String tend =isdd.widget_disp_val.get(temp);
			// A blank or non-numeric slab throws here, and the empty catch leaves the rows
			// untouched.
			int start_value = Integer.parseInt(ts);
			int end_value = Integer.parseInt(tend);
			for(int i=0;i<zi;i++)
			{
			 String ts1=idd.widget_disp_val.get(i);
			 String tend1=isdd.widget_disp_val.get(i);
			 int check_all1 = Integer.parseInt(ts1);
			 int check_all2 = Integer.parseInt(tend1);
			 // An end of 0 is treated as open-ended, so the row is cleared when its start lies
			 // below an earlier row's end; for example, an earlier row 10–20 and a new row 15–0
			 // give 15<20, so it is cleared.
			 if(end_value==0)
			 {
				 if(start_value<check_all2)
				 {
					 String chec="";
					idd.widget_disp_val.set(temp,chec);
					isdd.widget_disp_val.set(temp,chec);
					isddd.widget_disp_val.set(temp,chec);
				 }
			 }
				
			// Comparisons are strict, so shared boundaries pass: earlier 10–20 with new 20–30 is
			// kept, but new 5–15 is cleared because 15 lies inside (10,20).
			if((start_value>check_all1 && start_value<check_all2) || (end_value>check_all1 && end_value<check_all2))
			{
				String check="";
				idd.widget_disp_val.set(temp,check);
				isdd.widget_disp_val.set(temp,check);
				isddd.widget_disp_val.set(temp,check);
			}
		}
		}
		StringBuilder error = new StringBuilder(250);
		error.setLength(0);
		if(dup1>0)
		{
			error.append("value mismatch");
		}
		if(dup2>0)
		{
			error.append("check end  found");
		}
		if(error.length()<= 0)
		{
		}
		else
		{
			Window.alert(error.toString());
		}
		
		}
		catch(Throwable e)
		{
			
		}
	}
	/**
	 * Same From/To date rules, keyed on FROM_DATE and TO_DATE.
	 */
	private void processSalesTargetMast(ColumnData mcd, Widget w, String event)
	{
			if("FROM_DATE".equals(mcd.COL_NAME))
			{
				DateField df = (DateField)w;
				long dft = df.getDate().getTime();
				df.setDate();
				long nowt = df.getDate().getTime();
				df.setDate(new Date(dft));
				if(nowt > dft)
				{			
					if("WIDGET_CREATE_SCRIPT".equals(event))
					{
						df.setEnable(false);
					}
					else if("COL_CHANGE_SCRIPT".equals(event))
					{
						Window.alert("From date cannot be set less than current date");
						df.setDate();
						new FocusTimer(df.getField(), 100);
					}	
				}
			}
			else if("TO_DATE".equals(mcd.COL_NAME))
			{
				DateField df = (DateField) mcd.ref_widgets.get(w).get("FROM_DATE"), dt = (DateField)w;
				long dft = df.getDate().getTime();
				long dtt = dt.getDate().getTime();
				if(dtt < dft && "COL_CHANGE_SCRIPT".equals(event))
				{
					Window.alert("To date cannot be set less than From date");
					dt.setDate(df.getDate());
					new FocusTimer(dt.getField(), 100);
				}
			}
	}
	private void processDefaultCategory(InputAttribute ia)
	{
		try{
			String verticalId =GWTUtil.getWidgetValue(InputAttribute.attribute_map.get("1.1.VERTICAL_ID").widget.get(0));
			// Without a vertical, neither the dependent lists nor OFORMAT_COUNT change.
			if(GWTUtil.isNonNullString(verticalId)){
				InputAttribute oCategory = InputAttribute.mfwui.lis.getInputAttribute("1", "main1");
				oCategory.reloadData("verticalselcat");
				InputAttribute oFormat = InputAttribute.mfwui.lis.getInputAttribute("1", "main2");
				oFormat.reloadData("verticalmappedFormats");
				boolean count = oFormat.isEmpty();
				InputAttribute md = InputAttribute.mfwui.lis.getInputAttribute("1", "main");
				Hidden ccount = (Hidden)InputAttribute.attribute_map.get("1.1.OFORMAT_COUNT").widget.get(0);
				// OFORMAT_COUNT becomes "0" when main2 holds no data after reload, else "1".
				if(count)
				{
					ccount.setValue("0");
				}
				else
				{
					ccount.setValue("1");
				}			
			}
		}
		catch(Throwable e){
			GWTUtil.alert("processDefaultCategory error", e);
		}
	}


private void processItemMaster(InputAttribute ia, String COL_NAME, Widget sender) {
	InputAttribute nia = InputAttribute.mfwui.panel_map.get(100).get("Attribute");
	int nns = nia.attributes.size();
	// Only a change from a named column whose sender holds a value redisplays the attribute panel.
	if (GWTUtil.isNonNullString(COL_NAME) && GWTUtil.hasValidString(sender)) {
		nia.display2DS();
	}
	ColumnData vacd = null;
	Widget va_id_w = null;
	String vav = null;
	boolean c = false;
	if ("PRODUCT_TYPE".equalsIgnoreCase(COL_NAME)) {
		vacd = InputAttribute.attribute_map.get("100.2.PRODUCT_ID");
		va_id_w = vacd.widget.get(0);
		boolean va_id_b = GWTUtil.hasValidString(va_id_w);
		// A blank PRODUCT_ID is written as "0" so vav is never blank below.
		if(!va_id_b)
			GWTUtil.setWidgetValue(va_id_w, "0");
		else if("0".equals(GWTUtil.getWidgetValue(va_id_w)))
			va_id_b = false;
		vav = GWTUtil.getWidgetValue(va_id_w);
		// Only for product id "4", attributes whose COL_PARAM has IS_CAT=C become multi-select
		// LOVs.
		if("4".equalsIgnoreCase(vav))
		{
			for (int i = 0; i < nns; i++) {
				ColumnData cd = nia.attributes.get(i);
				if(cd.COL_PARAM != null)
				{
					// COL_PARAM is split on "," and "=" into a key/value map.
					HashMap cp = GWTUtil.separateParams(cd.COL_PARAM, ",", "=");
					try {
						c = "C".equalsIgnoreCase((String) cp.get("IS_CAT"));
						if (c) {
							LOVBox lb = (LOVBox) cd.widget.get(0);
							cd.COL_ISMULTISELECT = true;
							lb.getLov().setMultiSelect(true);
						}
						if ("E".equalsIgnoreCase(MFW.op)
								|| "V".equalsIgnoreCase(MFW.op)) {
							c = "C".equalsIgnoreCase((String) cp.get("IS_CAT"));
							if (c) {
								LOVBox lb = (LOVBox) cd.widget.get(0);
								cd.COL_ISMULTISELECT = true;
								lb.getLov().setMultiSelect(true);
								// Later putAll calls override earlier keys, so COL_PARAM beats
								// AJAX_CONST_SRC, which beats parammap and ajax_id.
								HashMap h = new HashMap();
								h.putAll(MFW.parammap);
								h.put("ajax_id", cd.MULTI_SEL_EDIT_AJAXID);
								if (GWTUtil.isNonNullString(cd.AJAX_CONST_SRC)) {
									h.putAll(GWTUtil.separateParams(
											cd.AJAX_CONST_SRC, ",", "="));
								}
								if (GWTUtil.isNonNullString(cd.COL_PARAM)) {
									h.putAll(GWTUtil.separateParams(
											cd.COL_PARAM, ",", "="));
								}
								Result rr = MFW.dbread.getResult(h);
								// A null result leaves the LOV's earlier selection in place.
								if (rr != null)
									lb.lov.selectedData = rr.getData();
								}
							}
						}

				catch (Throwable e) {
					// Each failing attribute is alerted separately and the loop goes on.
					GWTUtil.alert("error while processing COL_PARAM  = "
							+ cd.COL_PARAM + " for " + cd.COL_NAME, e);
				}
				}
			}
		}
	}
	else if ("HIVM_VARIANT_NAME".equalsIgnoreCase(COL_NAME)) {
		vacd = InputAttribute.attribute_map.get("100.2.HIVM_ID");
		va_id_w = vacd.widget.get(0);
		boolean va_id_b = GWTUtil.hasValidString(va_id_w);
		if (!va_id_b )
			GWTUtil.setWidgetValue(va_id_w, "0");
		else if ("0".equals(GWTUtil.getWidgetValue(va_id_w)))
			va_id_b = false;
		vav = GWTUtil.getWidgetValue(va_id_w);
		// An attribute stays visible when it is a category one (IS_CAT=C) or its VA_ID equals the
		// chosen variant id.
		for (int i = 0; i < nns; i++) {
			ColumnData cd = nia.attributes.get(i);
			boolean b = false;
			if(cd.COL_PARAM != null)
			{
			HashMap cp = GWTUtil.separateParams(cd.COL_PARAM, ",", "=");
			try {
				c = "C".equalsIgnoreCase((String) cp.get("IS_CAT"));
					if (c)
						b = true;
					else if (vav.equals((String) cp.get("VA_ID")))
						b = true;
			} catch (Throwable e) {
				GWTUtil.alert("error while processing COL_PARAM  = "
						+ cd.COL_PARAM + " for " + cd.COL_NAME, e);
			}
			}
			if (b) {
				// COL_DATATYPE keeps the real display type while hidden; for example, text/text
				// becomes display "hidden" and shows as "text" again later, and the equality guard
				// stops a second hide from overwriting it.
				cd.COL_DISPLAYTYPE = cd.COL_DATATYPE;
			} else if (cd.COL_DISPLAYTYPE.equals(cd.COL_DATATYPE)) {
				cd.COL_DATATYPE = cd.COL_DISPLAYTYPE;
				cd.COL_DISPLAYTYPE = "hidden";
			}
			cd.setVisible(b);
			// Edit and view operations set the edit-hide flag, and other operations set the
			// add-hide flag.
			if ("E".equalsIgnoreCase(MFW.op)
					|| "V".equalsIgnoreCase(MFW.op))
				cd.COL_EDIT_HIDE = !b;
			else
				cd.COL_ADD_HIDE = !b;
		}
		((SimpleTableInput)nia).showUI(0);
		// Focus moves only when the user picked a variant, not on load.
		if ("HIVM_VARIANT_NAME".equals(COL_NAME)
				&& GWTUtil.hasValidString(sender))
			InputAttribute.mfwui.form.shiftFocus(nia.firstFocusWidget);
	}
}



           
}
