/*
 * Builds an on-screen bar of function-key buttons in an 8 by 12 grid, indexed by modifier
 * combination (Shift adds 1, Ctrl 2, Alt 4) and F-key number. A pressed key or clicked button is
 * passed to the subclass's handleFunctionKey(int) with that button's program code. The grid comes
 * from a data query, from given rows, or from caller-supplied buttons; init then wires listeners
 * and installs document key handlers. When the bar is attached, keydown shows the row for the held
 * modifiers and keyup returns to row 0. callAction debounces clicks and disables every key while
 * an action runs, and mappings can be reset to defaults or edited in FunctionKeyMap.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.FocusWidget;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.KeyboardListener;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/* Function Key enabling for both online and offline.
*  A screen using function keys creates the component, e.g.
* 	FunctionKeyHandler fkh = new FunctionKeyHandler("SCREENCODE",dbread,dbwrite)
*  and implements handleFunctionKey(int) to perform the action mapped to a key.
*/
public abstract class FunctionKeyHandler extends HorizontalPanel implements ClickListener, KeyboardListener {
	/**
	 * Disabled button showing the held modifier name; whether it is attached to the page decides
	 * if key events go through the button grid or straight to handleFunctionKey(int).
	 */
	private Button modKey = new Button("");
	private HorizontalPanel innercontainer=new HorizontalPanel();

	DBRead dbread;
	DBWriter dbwrite;
	
	/**
	 * Parallel arrays indexed [modifier row][F-key number minus 1]: ikeys holds the button and
	 * icode the program code passed to handleFunctionKey(int); empty cells stay null and 0.
	 */
	Button[][] ikeys = null;
	int[][] icode = null;

	String screenName;


	FunctionKeyMap km = null;
	public FunctionKeyHandler(String scrrenName) {
		this(scrrenName,new RemoteServerRead(),new RemoteServerWrite());
	}
	public FunctionKeyHandler(String scrrenName, DBRead r) {
		this(scrrenName,r,new RemoteServerWrite());
	}
	
	public FunctionKeyHandler(String scrrenName, DBRead r, DBWriter w) {
		this(scrrenName,r,w,"");
	}
	/**
	 * @param data : Data of Function Keys
	 * */
	public FunctionKeyHandler(String screenName, ArrayList<ArrayList<String>> data){
		setFuncProps(screenName, data);
		init();
	}
	/**
	 * Loads this user's key rows for the screen, using the offline ajax id when GearsUtil reports
	 * no connection. If no default user is set, it alerts and returns before building anything,
	 * leaving ikeys null and the panel empty.
	 */
	public FunctionKeyHandler(String screenName, DBRead r, DBWriter w, String opr) {
		this.dbread = r;
		this.dbwrite = w;
		String userName = GWTUtil.getHQProperty("HQ_DEFA_USER");
		String userID = GWTUtil.getHQProperty("LOGIN_EMP_ID");
		if (userName == null) {
			Window.alert(" userName is empty");
			return;
		}
		Result rr = null;
		HashMap m=new HashMap();
		if (GearsUtil.isOnline()) {
			m.put("ajax_id", "load_function_key");
		} else {
			m.put("ajax_id", "offline_load_function_key");
		}
		m.put("SCREEN_CODE", screenName);
		m.put("limit", "-1");
		m.put("OPR", opr);
		m.put("empid", userID);
		m.put("http-method","get");
		m.put("cache", "disable");

		// Only when a cache timestamp exists for the chosen ajax id does the request switch to
		// cache enable and carry that tsid.
		if(screenName!=null) {
			String tsid = GWTUtil.getCacheAjaxTsid((String)m.get("ajax_id"));
			if (tsid != null) {
				m.put("cache", "enable");
				m.put("cacheTsid", tsid);
			}
		}

		rr = dbread.getResult(m);
		setFuncProps(screenName,rr.getData());
		init();

	}
	/**
	 * Each row is [label, program code, F-key number from 1, modifier row, ..., optional style
	 * name at index 5]. For example ["Save","501","3","0",x,"save"] creates the hidden button "F3
	 * \n Save" at ikeys[0][2] with code 501 and the gwt-btsave style. Rows that are null, fail to
	 * parse or fall outside rows 0..7 and keys 1..12 are skipped by the empty catch, and a later
	 * row for the same cell replaces the earlier button.
	 */
	private void setFuncProps(String screenName, ArrayList<ArrayList<String>> list){
		int ll = list.size();

		this.setCellHorizontalAlignment(this,HasHorizontalAlignment.ALIGN_LEFT);
		this.setStyleName("gwt-funckey-outer");
		innercontainer.setStyleName("gwt-funckey-inner");

		this.screenName = screenName;
		modKey.setStyleName("gwt-sales-button");
		modKey.setEnabled(false);
		ikeys = new Button[8][12];
		icode = new int[8][12];

		for (int j = 0; j < ll; j++) {
			ArrayList<String> row = list.get(j);
			int rsize = 0; 
			try {
				if(row!=null)
					rsize = row.size();
				int v0 = Integer.parseInt(row.get(1));
				int v1 = Integer.parseInt(row.get(2)) - 1;
				int shiftval = Integer.parseInt(row.get(3));
				String bname = "F" + row.get(2) + " \n " + row.get(0);
				
				ikeys[shiftval][v1] = new Button(bname);
				
				ikeys[shiftval][v1].setVisible(false);
				// The element id uses the row's position in the data, not its grid cell.
				DOM.setAttribute(ikeys[shiftval][v1].getElement(),"id","fkeyid_"+j);
				icode[shiftval][v1] = v0;					
				if(rsize>=6) {
					String btName = row.get(5);
					if("save".equalsIgnoreCase(btName)) {
						ikeys[shiftval][v1].setStyleName("gwt-btsave");
					}
				}
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Builds a single row from the given buttons and codes, matched by index, so only row 0 exists
	 * and there are no modifier rows.
	 */
	public FunctionKeyHandler(Button[] b, int[] c) {
		ikeys=new Button[1][];
		ikeys[0]=b;
		icode=new int[1][];
		icode[0]=c;
		init();
	}

	/**
	 * Adds the modifier label first, then every non-null button in row-major order; buttons keep
	 * gwt-btsave if set and all others get gwt-sales-button.
	 */
	private void init() {
		innercontainer.add(modKey);
		for (int i = 0; i < ikeys.length; i++) {
			for (int j = 0; j < ikeys[i].length; j++) {
				if (ikeys[i][j] != null) {
					ikeys[i][j].addClickListener(this);
					ikeys[i][j].addKeyboardListener(this);
					String btName1 = ikeys[i][j].getStyleName();
					if(!"gwt-btsave".equalsIgnoreCase(btName1)) {
						ikeys[i][j].setStyleName("gwt-sales-button");
					}
					innercontainer.add(ikeys[i][j]);					
				}				
			}
		}
		this.add(innercontainer);

		// Installs document keypress, keydown and keyup handlers that forward each event and its
		// modifier flags to the five-argument handleFunctionKey; on keypress, Ctrl with key code
		// 114 and no Shift calls functionKeyReload instead. They replace any previous document
		// handlers, and a handler run while the window flag kComp is true clears its own slot and
		// returns.
		processFunctionKey(this);
	}

	public void onClick(Widget w1) {
		callAction(w1);
	}
	long t1=0, t2=0;
	/**
	 * Runs a button's code only if it is found in the grid and enabled. t2 is stamped again after
	 * the action returns, so the 800 ms gap counts from the end of the last action: an action
	 * ending at t2=10000 makes a click at t1=10500 do nothing. Keys are disabled during the call
	 * and re-enabled in the finally block even when it throws, and the error is alerted. Nothing
	 * happens while a GFTDialog popup is shown or when w is not in the grid.
	 */
	public void callAction(Widget w) {
		if (!GFTDialog.getPopUpShown()) {
			t1 = new Date().getTime();
			for (int i = 0; i < ikeys.length; i++) {
				for (int j = 0; j < ikeys[i].length; j++) {
					Timer tm = new Timer() {
						public void run() {
						}
					};
					tm.schedule(1000);
					// ignore repeated clicks within 800 ms of the last handled one
					if (ikeys[i][j] != null && ikeys[i][j] == w && ikeys[i][j].isEnabled()
							&& (t2 == 0 || ((t1 - t2)) > 800)) {
						t2 = new Date().getTime();
						setAllKeyVisibility(false);
						try {
							handleFunctionKey(icode[i][j]);
							t2 = new Date().getTime();
						} catch (Throwable exp) {
							Window.alert("error " + exp.getMessage());
							return;
						} finally {
							setAllKeyVisibility(true);
						}
						return;
					}
				}
			}
		}
	}
	/**
	 * Enables or disables every button rather than changing visibility; the column count comes
	 * from row 0, which matches every row of the 8 by 12 grid. Returns quietly on a null or empty
	 * grid, and errors are swallowed.
	 */
	public void setAllKeyVisibility(boolean enabled) {
		if(ikeys==null) {
			return;
		}
		int rowsc=ikeys.length;
		int colsc=-1;
		
		if(rowsc < 1) {
			return;
		}
		colsc=ikeys[0].length;
		if(colsc < 1){			
			return;
		}
		try {
			for (int lp=0; lp < rowsc ; lp++) {
				for(int col=0; col < colsc; col++) {
					Button b = ikeys[lp][col];
					if(b!=null) {
						b.setEnabled(enabled);
					}
				}
			}
		}catch (Exception e) {
		}
	}
	/**
	 * Later checks overwrite earlier ones, so the row equals Shift 1 + Ctrl 2 + Alt 4; for example
	 * Ctrl+Shift with charCode KEY_F1 + 2 gives row 3, column 2. Key codes outside the row's
	 * columns are ignored, and an empty cell passes null to onClick, which matches no button.
	 */
	public void handleFunctionKey(int charCode, boolean altKey, boolean ctrlKey, boolean shiftKey) {
		int keyValue = charCode - KeyCodes.KEY_F1;
		int modifierValue = 0;
		if (shiftKey)
			modifierValue = 1;
		if (ctrlKey)
			modifierValue = 2;
		if (ctrlKey && shiftKey)
			modifierValue = 3;
		if (altKey)
			modifierValue = 4;
		if (altKey && shiftKey)
			modifierValue = 5;
		if (altKey && ctrlKey)
			modifierValue = 6;
		if (altKey && ctrlKey && shiftKey)
			modifierValue = 7;
		if (keyValue < 0 || keyValue >= ikeys[modifierValue].length)
			return;
		onClick(ikeys[modifierValue][keyValue]);
	}
	/**
	 * Replaces this screen's rows in function_key_user with the defaults from function_key,
	 * stamped with the current default user as LOGIN_ID; single quotes are doubled for the SQL
	 * literals. The buttons already built are not rebuilt here; the bar only returns to row 0.
	 */
	public void functionKeyReload() {

		ArrayList a = new ArrayList();
		a.add("DELETE FROM function_key_user where FK_DSM_SCREEN='" + String.valueOf(screenName).replace("'", "''") + "'");
		a.add("INSERT INTO function_key_user (FK_PRG_VALUE,FK_DSM_SCREEN,FK_SHIFT_KEY_VALUE,FK_KEY_VALUE,LOGIN_ID) " + " SELECT FK_PRG_VALUE,FK_DSM_SCREEN,FK_SHIFT_KEY_VALUE,FK_KEY_VALUE, '" + String.valueOf(GWTUtil.getHQProperty("HQ_DEFA_USER")).replace("'", "''") + "' AS LOGIN_ID " + " from function_key where FK_DSM_SCREEN='" + String.valueOf(this.screenName).replace("'", "''") + "' ");
		GWTUtil.write(dbwrite, a);
		this.displayName(0);

	}

	/**
	 * The dialog is created on first use and reused afterwards, so its lists keep the values
	 * loaded at creation.
	 */
	public void keyMap() {
		if (km == null)
			km = new FunctionKeyMap(this);
		km.show();
	}

	/* keyEvent is "keydown", "keyup" or "keypress".
	 * Alt, Ctrl and Shift select which row of keys is shown.
	*/
	public synchronized void handleFunctionKey(int charCode, boolean altKey, boolean ctrlKey, boolean shiftKey,String keyEvent) {
		// When the modifier label is on the page, the held modifiers pick the displayed row and
		// the key goes through the grid and its debounce; otherwise the raw key code goes straight
		// to the subclass.
		if (modKey.isAttached()) {
			displayModifierName(altKey, ctrlKey, shiftKey,keyEvent);
			handleFunctionKey(charCode,altKey,ctrlKey,shiftKey);
		}else {
			handleFunctionKey(charCode);
		}
	}

	/**
	 * Receives a program code from icode, or a raw key code when the bar is not attached.
	 */
	public abstract void handleFunctionKey(int keyIDValue);

	/**
	 * Shows only the buttons of row modVal and hides the rest, then fixes the inner width to its
	 * measured width, starting from 150px. Skipped while a popup is shown; the width is fixed
	 * whenever any button exists, even if row modVal is empty.
	 */
	public void displayName(int modVal) {

	  innercontainer.setWidth("150px");
		if (!GFTDialog.getPopUpShown()) {
			boolean isanyvisibleItems=false;
			for (int i = 0; i < ikeys.length; i++) {
				for (int j = 0; j < ikeys[i].length; j++) {
					boolean b = false;
					if (modVal == i) {
						b = true;
					}
					if (ikeys[i][j] != null) {
						ikeys[i][j].setVisible(b);
						isanyvisibleItems = true;
					}
				}
			}
			if(isanyvisibleItems) {
				int innerWidth = innercontainer.getOffsetWidth();
				innercontainer.setWidth(innerWidth + "px");				
				this.setWidth("100%");
			}
		}
	}

	/**
	 * On keydown each matching check overwrites the label and row, so the last match wins:
	 * Alt+Ctrl shows rows 4, 2 and then 6. Keyup of any key clears the label and returns to row 0,
	 * even while a popup is shown.
	 */
	public void displayModifierName(boolean altKey, boolean ctrlKey, boolean shiftKey,String keyEvent) {
		if (!GFTDialog.getPopUpShown() && keyEvent.equalsIgnoreCase("keydown")) {
			if (altKey) {
				modKey.setText("Alt");
				displayName(4);
			}
			if (ctrlKey) {
				modKey.setText("Ctrl");
				displayName(2);
			}
			if (shiftKey) {
				modKey.setText("Shift");
				displayName(1);
			}
			if (ctrlKey && shiftKey) {
				modKey.setText("Ctrl+Shift");
				displayName(3);
			}
			if (altKey && shiftKey) {
				modKey.setText("Alt+Shift");
				displayName(5);
			}
			if (altKey && ctrlKey) {
				modKey.setText("Alt+Ctrl");
				displayName(6);
			}
			if (altKey && ctrlKey && shiftKey) {
				modKey.setText("Alt+Ctrl+Shift");
				displayName(7);
			}
		}		
		if(keyEvent.equalsIgnoreCase("keyup")) {
			modKey.setText("");
			displayName(0);
		}
	}

	@Override
	public void onKeyUp(Widget sender, char keyCode, int modifiers) {
	}
	@Override
	public void onKeyDown(Widget sender, char keyCode, int modifiers) {
	}
	/**
	 * '%' moves focus to the previous visible button in the sender's row and '\'' to the next one.
	 */
	@Override
	public void onKeyPress(Widget sender, char keyCode, int modifiers) {
		if (keyCode == '%') {
			move(sender, -1);
		} else if (keyCode == '\'') {
			move(sender, 1);
		}
	}
	/**
	 * Searches the sender's row circularly, starting beside it in direction m; adding z keeps the
	 * modulo non-negative. With z=12, j=0 and m=-1 it visits 11, 10 and so on down to 1. If no
	 * other button is visible, focus stays put.
	 */
	private void move(Widget sender, int m) {
		for (int i = 0; i < ikeys.length; i++) {
			for (int j = 0; j < ikeys[i].length; j++) {
				int z = ikeys[i].length;
				if (ikeys[i][j] == sender) {
					for (int k = (j + m + z) % z; k != j; k = (k + m + z) % z) {
						if (ikeys[i][k] != null && ikeys[i][k].isVisible()) {
							ikeys[i][k].setFocus(true);
							return;
						}
					}
				}
			}
		}
	}
	/**
	 * The cast relies on array covariance, so storing a FocusWidget that is not a Button into the
	 * result throws ArrayStoreException.
	 */
	public FocusWidget[][] getKeyFocusWidgets() {
		return (FocusWidget[][]) ikeys;
	}
	//Native Function Starts
	private native void processFunctionKey(FunctionKeyHandler fnKH)/*-{
		var callkeypress=function(evt) {
			if($wnd.kComp == true) {
				$doc.onkeypress = null;
				return;
			}
			if(evt == undefined) {
				if($wnd.event && $wnd.event.ctrlKey && ($wnd.event.keyCode == 114)  && !$wnd.event.shiftKey) {
					fnKH.@com.rennero.raymedi.common.gwt.client.FunctionKeyHandler::functionKeyReload()();
					$wnd.event.returnValue = false;
				}else{
					fnKH.@com.rennero.raymedi.common.gwt.client.FunctionKeyHandler::handleFunctionKey(IZZZLjava/lang/String;)($wnd.event.keyCode, $wnd.event.altKey, $wnd.event.ctrlKey, $wnd.event.shiftKey,"keypress");
					$wnd.event.returnValue = false;
				}

			}else{
				if(evt.ctrlKey && (evt.keyCode == 114) && !evt.shiftKey) {
					fnKH.@com.rennero.raymedi.common.gwt.client.FunctionKeyHandler::functionKeyReload()();
					evt.preventDefault();
					evt.stopPropagation();
				}
			}
		};
		var callkeydown=function(evt) {
			if($wnd.kComp == true) {
				$doc.onkeydown = null;
				return;
			}
			if(evt == undefined) {

				fnKH.@com.rennero.raymedi.common.gwt.client.FunctionKeyHandler::handleFunctionKey(IZZZLjava/lang/String;)($wnd.event.keyCode, $wnd.event.altKey, $wnd.event.ctrlKey, $wnd.event.shiftKey,"keydown");
			}
			else {
				fnKH.@com.rennero.raymedi.common.gwt.client.FunctionKeyHandler::handleFunctionKey(IZZZLjava/lang/String;)(evt.keyCode, evt.altKey, evt.ctrlKey, evt.shiftKey,"keydown");
			}
		}; 
		var callkeyup=function(evt) {
			if($wnd.kComp == true) {
				$doc.onkeyup = null;
				return;
			}
			if(evt == undefined) {
				fnKH.@com.rennero.raymedi.common.gwt.client.FunctionKeyHandler::handleFunctionKey(IZZZLjava/lang/String;)($wnd.event.keyCode, $wnd.event.altKey, $wnd.event.ctrlKey, $wnd.event.shiftKey,"keyup");
			}
			else {
				fnKH.@com.rennero.raymedi.common.gwt.client.FunctionKeyHandler::handleFunctionKey(IZZZLjava/lang/String;)(evt.keyCode, evt.altKey, evt.ctrlKey, evt.shiftKey,"keyup");
			}
		}; 
		$doc.onkeypress = callkeypress;
		$doc.onkeydown = callkeydown;
		$doc.onkeyup = callkeyup;			
		$wnd.kComp = true;
	}-*/;
}
