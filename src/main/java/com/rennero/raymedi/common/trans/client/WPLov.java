package com.rennero.raymedi.common.trans.client;

import com.rennero.raymedi.common.gwt.client.GWTUtil;
import com.rennero.raymedi.common.gwt.client.GearsUtil;
import com.rennero.raymedi.common.gwt.client.Result;
import com.google.gwt.user.client.ui.TextBox;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The list of values of the web POS screens (WPClientUtil.WebPosLov builds its
 * properties). Same use as TransLov; besides AJAX_ID and QUERY it reads the
 * rows of a query id (QRYID) and rounds the number columns (COL_ROUND_n).
 */
public class WPLov extends TransLov {

	private String qryId = null;

	public WPLov(HashMap properties, ArrayList<ArrayList<String>> result,
			TextBox srcWidget, NotifyDialogClose notifyClose) {
		super(properties, result, srcWidget, notifyClose);
	}

	public void assignProperties() {
		super.assignProperties();
		qryId = (String) properties.get("QRYID");
	}

	public void sendRequest(String lastText) {
		if (qryId == null || qryId.length() == 0) {
			super.sendRequest(lastText);
			return;
		}
		HashMap m = new HashMap();
		m.put("qryid", qryId);
		m.put("limit", rows + "");
		if (paramMap != null) {
			m.putAll(paramMap);
		}
		m.put("seed", lastText == null ? "" : lastText);
		if (!db.equals("")) {
			m.put("db", db);
		}
		Result r = GearsUtil.getDBReaderInstance().getResult(m);
		if (r != null) {
			populateGrid(r);
		}
	}

	public void populateGrid(Result r) {
		ArrayList d = r.getData();
		for (int i = 0; i < d.size(); i++) {
			ArrayList row = (ArrayList) d.get(i);
			for (int j = 0; j < row.size(); j++) {
				String round = (String) properties.get("COL_ROUND_" + (j + 1));
				Object v = row.get(j);
				if (round != null && v != null) {
					try {
						double dv = Double.parseDouble(v.toString());
						row.set(j, GWTUtil.getDecimalPrecission(Integer.parseInt(round), dv));
					} catch (NumberFormatException e) {
						// not a number: shown as it is
					}
				}
			}
		}
		super.populateGrid(r);
	}
}
