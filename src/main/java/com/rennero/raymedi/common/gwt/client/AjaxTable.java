/*
 * Shows a Result as a table: row 0 holds the column names, and each data row i sits in table row
 * i+1. The user selects a row with the up and down keys or a click, and currentRow holds the
 * selected table row. Key events and focus go through the FocusPanel fp, which wraps the first
 * header label; the HasFocus and listener methods pass straight to it. getSelectedRowValues maps
 * currentRow back to the data, and Enter hides the nearest enclosing PopupPanel.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FocusListener;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.HasFocus;
import com.google.gwt.user.client.ui.KeyboardListener;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.SourcesTableEvents;
import com.google.gwt.user.client.ui.TableListener;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("nls")
public class AjaxTable extends FlexTable implements KeyboardListener, HasFocus, TableListener{
	public Result res=null;
	String rowstyle;
	String selstyle;
	String headerstyle;
	/**
	 * Each shorter constructor fills in default style names and chains to the four-argument one,
	 * reading the Result first where given a DBRead.
	 */
	public AjaxTable(DBRead r, String q){
		this(r.getResult(q),"gwt-Label-tab-small", "suggestion-selectedRow","gwt-flex-table_color");
	}
	public AjaxTable(DBRead r, HashMap h){
		this(r.getResult(h),"gwt-Label-tab-small", "suggestion-selectedRow","gwt-flex-table_color");
	}
	public AjaxTable(Result r){
		this(r,"gwt-Label-tab-small", "suggestion-selectedRow","gwt-flex-table_color");
	}
	public AjaxTable(DBRead r, String q, String rStyle, String sStyle){
		this(r.getResult(q), rStyle,sStyle,"gwt-flex-table_color");
	}
	public AjaxTable(DBRead r, HashMap h, String rStyle, String sStyle){
		this(r.getResult(h), rStyle,sStyle,"gwt-flex-table_color");
	}
	public AjaxTable(Result r, String rStyle, String sStyle)
	{
		this(r,rStyle,sStyle,"gwt-flex-table_color"); //$NON-NLS-1$
	}
	public AjaxTable(DBRead r, String q, String rStyle, String sStyle, String hStyle){
		this(r.getResult(q), rStyle,sStyle,hStyle);
	}
	public AjaxTable(DBRead r, HashMap h, String rStyle, String sStyle, String hStyle){
		this(r.getResult(h), rStyle,sStyle,hStyle);
	}
	public AjaxTable(Result r, String rStyle, String sStyle, String hStyle)
	{
		// res and tableData start as the same Result; setTableData changes only tableData, while
		// getSelectedRowValues reads res.
		res=r;
		rowstyle=rStyle;
		selstyle=sStyle;
		headerstyle=hStyle;
		process(r);
	}
	
	FocusPanel fp=new FocusPanel();
	private void process(Result r)
	{
		this.tableData = r;
		fp.addKeyboardListener(this);
		this.setBorderWidth(1);
		setCellPadding(0);
		setCellSpacing(0);
		setStyleName(headerstyle);
		setWidth("100%"); //$NON-NLS-1$
		int is=r.getData().size();
		int js=r.getColumnNames().size();
		for (int i=0; i<is; i++)
		{
			for(int j=0; j<js; j++){
				// Header cells are made only while i is 0, so a Result with no data rows gets no
				// header row either.
				if(i==0)
				{
					Label l = new Label((String)r.getColumnNames().get(j));
					l.setStyleName(rowstyle);
					setWidget(0,j, l);
					if(j==0){
						// The first header label moves into fp, which replaces the plain label in
						// cell (0,0), so fp has a place in the table to take focus.
						fp.setWidget(l);
						setWidget(0,j, fp);
						
					}
				}
				setWidget(i+1,j,new Label(r.getValue(i, j)));
			}
		}
		
		addTableListener(this);
		// Selects the first data row once the table is built.
		move(1);
	}
	
    /**
     * A 0 at a[i] hides column i in every row, header included; any other value shows it, and
     * columns past a.length are left alone.
     */
    public void setColumnVisibility(int[] a){
    	if(a == null) return;
        int size=a.length;
        int c=getRowCount();
        for(int i=size-1; i>=0; i--){
            for(int j=0; j<c; j++){
                Widget w=getWidget(j, i);
                w.setVisible(a[i]==0?false:true);
            }
        }
    }
    public void onKeyDown(Widget sender, char keyCode, int modifiers) {
	}


	public void onKeyPress(Widget sender, char keyCode, int modifiers) {

	}


	public void onKeyUp(Widget sender, char keyCode, int modifiers) {
		
		// Only key-up events act; the other two key callbacks do nothing.
		if(keyCode==KeyboardListener.KEY_UP)
			up();
		else if(keyCode==KeyboardListener.KEY_DOWN)
			down();
		else if(keyCode==KeyboardListener.KEY_ENTER)
		{
			Widget w=this;
			// Walks up the widget parents to the nearest PopupPanel, if there is one.
			while(w!=null){
				if(w instanceof PopupPanel)
					break;
				w=w.getParent();
			}
			if(w instanceof PopupPanel){
				PopupPanel gd=(PopupPanel)w;
				gd.hide();
			}else
				Window.alert("Please close the selection dialog manually to load the edit screen");
		}
	}
	Result tableData;
	public Result getTableData() {
		return tableData;
	}
	public void setTableData(Result tableData) {
		this.tableData = tableData;
	}
	/**
	 * The table has no tab index of its own; the matching setters ignore their input.
	 */
	public int getTabIndex() {
		return -1;
	}
	public void setAccessKey(char key) {
	}
	public void setFocus(boolean focused) {
		fp.setFocus(focused);
	}
	public void setTabIndex(int index) {
	}
	public void addFocusListener(FocusListener listener) {
		fp.addFocusListener(listener);
	}
	public void removeFocusListener(FocusListener listener) {
		fp.removeFocusListener(listener);	
	}

	public void addKeyboardListener(KeyboardListener listener) {
		fp.addKeyboardListener(listener);
	}

	public void removeKeyboardListener(KeyboardListener listener){
		fp.removeKeyboardListener(listener);
	}



	//Index of the currently selected table row
	public int currentRow;

	private void up()
	{
		move(currentRow-1);
	}

	private void down()
	{
		move(currentRow+1);
	}
	
	/**
	 * Clears the old highlight, then wraps: with 3 data rows getRowCount is 4, so going up from 1
	 * gives 0 and wraps to 3, and going down from 3 gives 4 and wraps to 1.
	 */
	private void move(int i)
	{
		getRowFormatter().removeStyleName(currentRow, selstyle);
		int z=getRowCount();
		currentRow=i;
		if(currentRow<1)
			currentRow=z-1;
		if(currentRow>=z)
			currentRow=1;
		getRowFormatter().setStyleName(currentRow,selstyle);
		DOM.scrollIntoView(getRowFormatter().getElement(currentRow));
	}

	/**
	 * A click on the header row gives move(0), which wraps to the last row; focus then returns to
	 * fp so the arrow keys keep working.
	 */
	public void onCellClicked(SourcesTableEvents sender, int row, int cell) {
		move(row);
		fp.setFocus(true);
	}
	
	@SuppressWarnings({ "unchecked", "nls" })
	public ArrayList<String> getSelectedRowValues()
	{
		// Subtracts 1 because table row 1 holds data row 0.
		ArrayList<String> al=(ArrayList<String>) res.getData().get(currentRow-1);
		return al;
	}
	
	public GFTDialog showDialog(String caption)
	{
		// The table becomes the dialog's content, and fp takes focus after show so the keys act at
		// once.
		GFTDialog dialog = new GFTDialog(caption);
		dialog.setWidget(this);
		dialog.show();
		fp.setFocus(true);
		return dialog;
	}

}
