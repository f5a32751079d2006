/*
 * Dialog for editing one screen's function-key mapping: a table with F1 to F12 down the side and
 * eight modifier columns, each cell a list of the programs returned by the keymap query. The lists
 * are preselected from keymap_values, and Save replaces this screen's stored rows with one row per
 * cell through the handler's writer. Column order matches the handler's modifier encoding (Shift
 * 1, Ctrl 2, Alt 4), so table column z+1 stores shift value z.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FocusListener;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.KeyboardListener;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.PopupListener;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.HashMap;

public class FunctionKeyMap extends DialogBox implements PopupListener,ClickListener, FocusListener,KeyboardListener {
	Button save=new Button("Save",this);
	Button cancel=new Button("Cancel",this);
	FunctionKeyHandler fkh=null;
	ScrollPanel sp=new ScrollPanel();
	FocusPanel fp = new FocusPanel();
	
	/**
	 * Indexed [modifier value][F-key number minus 1], mirroring the handler's button grid;
	 * createUI replaces each row array.
	 */
	ListBox[][] normalBox=new ListBox[8][12];

	FlexTable mainFT=new FlexTable();
	
	/**
	 * Both queries reuse one map, so the second keeps scode and changes only ajax_id. The lists
	 * must exist before loadValues selects in them. Table row 0 holds the headers, rows 1 to 12
	 * the keys and row 13 the buttons.
	 */
	public FunctionKeyMap(FunctionKeyHandler fkhUI) {
		setText("Function Key Map");
		this.fkh=fkhUI;
		for(int i=0;i<12;i++)
			mainFT.setText(i+1, 0, "F"+(i+1));
		HashMap h=new HashMap();
		h.put("ajax_id","keymap");
		h.put("scode",fkh.screenName);
		Result r=fkh.dbread.getResult(h);
		createUI(r);
		h.put("ajax_id","keymap_values");
		Result val=fkh.dbread.getResult(h);
		loadValues(val);

		mainFT.setWidget(13, 0, save);
		mainFT.setWidget(13, 1, cancel);
		sp.setWidth("835");
		sp.add(mainFT);
		fp.add(sp);
		setWidget(fp);
		fp.addKeyboardListener(this);
		setPopupPosition(75,50);
	}
	public void show() {
		super.show();
		fp.setFocus(true);
	}
	public void onClick(Widget w) {
		if(w.equals(save)) {
			saveKeyValues();
		} else if(w.equals(cancel))
			hide();
	}

	/**
	 * All 96 lists get the same options, with the label from column 0 and the value from column 1
	 * of each result row.
	 */
	private void createUI(Result r) {
		ListBox[][] glb = normalBox;
		
		String[] name = {"Normal","Shift","Ctrl","Shift+Ctrl","Alt","Shift+Alt", "Ctrl+Alt", "Shift+Ctrl+Alt"};
		ArrayList<ArrayList<String>> data = r.getData();
		int ds = data.size(); 
		for(int z=0;z<8;z++) {
			glb[z]=new ListBox[12];
			mainFT.setText(0, z+1,name[z]);
			for(int i=0;i<12;i++) {
				glb[z][i]=new ListBox();
				for (int j = 0; j < ds; j++) {
					ArrayList<String> row = data.get(j);
					glb[z][i].addItem(row.get(0), row.get(1));
				}
				glb[z][i].addFocusListener(this);
				mainFT.setWidget(i + 1, z+1, glb[z][i]);
			}
		}
	}
	/**
	 * Adds one insert per list in modifier row j, using the selected option's value and key i+1;
	 * for example normalBox[2][4] stores shift value 2 and key value 5. The option value goes into
	 * the SQL unquoted, while the screen name and user have quotes doubled.
	 */
	private void save(ListBox [] glb, ArrayList<String> l, int j) {
		String v;
		for(int i=0;i<glb.length;i++) {
			v=glb[i].getValue(glb[i].getSelectedIndex());
			String insertQuery = " Insert into function_key_user(FK_PRG_VALUE, FK_DSM_SCREEN, FK_SHIFT_KEY_VALUE, FK_KEY_VALUE,LOGIN_ID) "
				+ " values(" + v + ",'" + String.valueOf(fkh.screenName).replace("'", "''") + "'," + j + "," + (i+1) + ",'" + String.valueOf(GWTUtil.getHQProperty("HQ_DEFA_USER")).replace("'", "''") + "')";
			l.add(insertQuery);
		}
	}
	/**
	 * The delete goes first in the same batch, so the 96 inserts replace the screen's rows instead
	 * of adding to them. Only a successful write shows the alert, returns the bar to row 0 and
	 * closes the dialog; otherwise it stays open.
	 */
	private void saveKeyValues(){
		boolean b;
		ArrayList a=new ArrayList();
		a.add("Delete from function_key_user where FK_DSM_SCREEN='"+String.valueOf(fkh.screenName).replace("'", "''")+"'");
		save(normalBox[0],a,0);
		save(normalBox[1],a,1);
		save(normalBox[2],a,2);
		save(normalBox[3],a,3);
		save(normalBox[4],a,4);
		save(normalBox[5],a,5);
		save(normalBox[6],a,6);
		save(normalBox[7],a,7);
	
		b=GWTUtil.write(fkh.dbwrite, a);
		if(b) {
			Window.alert("Keys are mapped successfully!");
			fkh.displayName(0);
			this.hide();
		}	
	}
	/**
	 * Each row is [program value, F-key number from 1, modifier value]; rows that fail to parse or
	 * point outside the grid are skipped.
	 */
	private void loadValues(Result val) {
		ArrayList<ArrayList<String>> data = val.getData();
		int ds = data.size();
		for(int j = 0;j < ds; j++) {
			ArrayList<String> row = data.get(j);
			try {
				int kv=Integer.parseInt(row.get(1));
				int skv=Integer.parseInt(row.get(2));
				GWTUtil.setSelectedValue(normalBox[skv][kv-1], row.get(0));
			} catch(Exception e) {} 
		}
	}
	
	public void onPopupClosed(PopupPanel sender, boolean autoClosed) {
		
	}

	public void onFocus(Widget sender) {
	}
	public void onLostFocus(Widget sender) {
	}
	public void onKeyDown(Widget sender, char keyCode, int modifiers) {
		// 	to close without save
		if(sender.equals(fp)) {
			if(keyCode == KeyCodes.KEY_ESCAPE) {
				this.hide();
			}
		}
	}
	public void onKeyPress(Widget sender, char keyCode, int modifiers) {
	}
	public void onKeyUp(Widget sender, char keyCode, int modifiers) {
	}
		
}
