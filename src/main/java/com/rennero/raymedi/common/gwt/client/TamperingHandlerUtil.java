/*
 * Builds an MD5 fingerprint of a list of strings, and loads one tampering-rule row from
 * med_tampering_master into a keyed map. getEncString joins the values before hashing, and
 * getTamperInfo runs its query through the shared DBReader.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.user.client.Window;

import java.util.ArrayList;
import java.util.HashMap;

public class TamperingHandlerUtil {
	
	public static String getEncString(ArrayList<String> value) {
		if(value != null) {
			String txt = "";
			int intval = value.size();
	    	for (int k = 0; k < intval; k++) {
					// Values are joined with commas and nulls count as empty text, so ["a", null,
					// "b"] hashes "a,,b".
					if (k > 0) txt = txt + ",";
					String tmp = value.get(k);
					if(tmp == null) tmp = "";
					txt = txt+tmp;
			}
	    	// An empty list, or one holding only an empty or null entry, gives empty text and
	    	// returns "" without hashing.
	    	if(txt.length() > 0)
				return EncryptionUtil.md5(txt);
		} else {
			Window.alert(" invalid encrypt text");
		}
		return "";
	}
	
	static HashMap<String, String> getTamperInfo(String id)
	{
		HashMap<String, String> tmp = new HashMap<String, String>();
		String sql = "select HTM_FORMULA_NO,HTM_TAMPERING_TABLE, HTM_TAMPERING_COLS, "+
			"HTM_TAMP_VALUE_COL, HTM_MODULE from med_tampering_master where HTM_FORMULA_NO="+id;
		
		DBReader dbr = GearsUtil.getDBReaderInstance();
		Result rs = null;
		try {
			rs = dbr.getResult(sql);
			
			ArrayList<ArrayList<String>> data = rs.getData();
			// Only the first row is read. With no match, or after an error alert, the map comes
			// back empty.
			if(data.size() > 0) {
				tmp.put("ID", data.get(0).get(0));
				tmp.put("TABLE", data.get(0).get(1));
				tmp.put("COLS", data.get(0).get(2));
				tmp.put("VALUE_COLS", data.get(0).get(3));
				tmp.put("MODULE", data.get(0).get(4));
			}
		} catch (Throwable e) {
			GWTUtil.alert("Error::", e);
		}
		
		return tmp;
	}
	
}
