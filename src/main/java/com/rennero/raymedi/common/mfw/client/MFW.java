package com.rennero.raymedi.common.mfw.client;

import com.rennero.raymedi.common.gwt.client.ColumnData;
import com.rennero.raymedi.common.gwt.client.DBRead;
import com.rennero.raymedi.common.gwt.client.DBWriter;
import com.rennero.raymedi.common.gwt.client.GWTUtil;
import com.rennero.raymedi.common.gwt.client.RSRead;
import com.rennero.raymedi.common.gwt.client.RemoteServerWrite;
import com.rennero.raymedi.common.gwt.client.Result;
import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.WindowCloseListener;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.RootPanel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The master screen (MFW.html?master=&lt;id&gt;): reads the master's metadata
 * (named query tfw_metadata, one row per field) into MFWData and shows it in
 * MasterFrameWorkUI; holds the state its UI and listeners share.
 */
public class MFW implements EntryPoint, WindowCloseListener {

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

	public void onModuleLoad() {
		parammap.putAll(GWTUtil.getParamMap());
		GWTUtil.loadParamPropsToHQ();
		dbread = new RSRead();
		dbwrite = new RemoteServerWrite();
		Window.addWindowCloseListener(this);
		HashMap h = new HashMap();
		h.put("ajax_id", "applResource");
		Result r = dbread.getResult(h);
		if (r != null) {
			ArrayList<ArrayList<String>> rows = r.getData();
			for (int i = 0; i < rows.size(); i++) {
				setJSApplResource(rows.get(i).get(0), rows.get(i).get(1));
			}
		}
		rebuild();
	}

	/**
	 * takes the mode and operation of the screen again from parammap and
	 * builds the screen from the master's metadata
	 */
	protected void rebuild() {
		op = parammap.get("op");
		mode = parammap.get("mode");
		HashMap h = new HashMap();
		h.putAll(parammap);
		h.put("ajax_id", "tfw_metadata");
		MFWData md = MFWData.getInstance(dbread, h);
		if (md == null) {
			return;
		}
		if (GWTUtil.isNonNullString(md.FUNC_KEY_AJAX_ID)) {
			HashMap f = new HashMap();
			f.put("ajax_id_list", "load_function_key");
			f.put("SCREEN_CODE", md.FUNC_KEY_AJAX_ID);
			s = dbread.getResult(f);
		}
		if ("E".equalsIgnoreCase(op) || "V".equalsIgnoreCase(op)) {
			fetchValues(md, parammap);
		}
		RootPanel.get().clear();
		RootPanel.get().add(new MasterFrameWorkUI(md, this));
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
