package com.rennero.raymedi.common.mfw.client;

import com.rennero.raymedi.common.gwt.client.ColumnData;
import com.rennero.raymedi.common.gwt.client.DBRead;
import com.rennero.raymedi.common.gwt.client.DBWriter;
import com.rennero.raymedi.common.gwt.client.GWTUtil;
import com.rennero.raymedi.common.gwt.client.Result;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.WindowCloseListener;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The master screen: the state its UI (MasterFrameWorkUI) and listeners share.
 */
public class MFW implements WindowCloseListener {

	/** the page's parameters (master, op, mode, dbstr, help ...) */
	public static HashMap<String, String> parammap = new HashMap<String, String>();

	/** A = add, E = edit, V = view */
	public static String op;

	/** Q = quick add, C = clear, as given by the page */
	public static String mode;

	public static DBRead dbread;

	public static DBWriter dbwrite;

	private static PopupPanel msgPopup;

	private static Label msgLabel;

	/** the answer of the request loading the screen (multidata by query id) */
	public Result s;

	public ArrayList<UIListener> uils = new ArrayList<UIListener>();

	public boolean confirmClear = false;

	public boolean confirmExit = false;

	/** rebuilds the screen from parammap */
	public Timer rebuildMFW = new Timer() {
		public void run() {
			rebuild();
		}
	};

	/**
	 * takes the mode and operation of the screen again from parammap
	 */
	protected void rebuild() {
		op = parammap.get("op");
		mode = parammap.get("mode");
	}

	public static void showMsg(String msg) {
		if (msgPopup == null) {
			msgPopup = new PopupPanel(false, true);
			msgLabel = new Label();
			msgLabel.setStyleName("gwt-Label-msg");
			msgPopup.setWidget(msgLabel);
		}
		msgLabel.setText(msg);
		msgPopup.center();
	}

	public static void hideMsg() {
		if (msgPopup != null) {
			msgPopup.hide();
		}
	}

	public static void setJSApplResource(String name, String caption) {
		ColumnData.addResourceItem(name, caption);
	}

	public void reInitProgress() {
		showMsg("Please Wait ...");
	}

	public void stopProgess() {
		hideMsg();
	}

	/**
	 * reads the values of the record in params (the master's edit value
	 * query) into the fields of md
	 */
	public void fetchValues(MFWData md, HashMap<String, String> params) {
		if (!GWTUtil.isNonNullString(md.MST_EDIT_VAL_SQL)) {
			return;
		}
		HashMap h = new HashMap();
		h.putAll(params);
		h.put("ajax_id", md.MST_EDIT_VAL_SQL);
		Result r = dbread.getResult(h);
		if (r == null) {
			return;
		}
		ArrayList cn = r.getColumnNames();
		ArrayList data = r.getData();
		int fz = md.fields.size();
		for (int i = 0; i < fz; i++) {
			ColumnData mcd = (ColumnData) md.fields.get(i);
			int ci = cn.indexOf(mcd.COL_NAME);
			if (ci < 0) {
				continue;
			}
			mcd.clearColValue();
			for (int j = 0; j < data.size(); j++) {
				ArrayList<String> v = new ArrayList<String>();
				v.add((String) ((ArrayList) data.get(j)).get(ci));
				mcd.addColValue(v);
			}
		}
	}

	public void onWindowClosed() {
	}

	public String onWindowClosing() {
		if (confirmExit) {
			return "Changes made on this screen are not saved";
		}
		return null;
	}
}
