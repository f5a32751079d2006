/*
 * Base class for one editable data row in an InputTable, where each row's widgets sit in the
 * `widgets` list and the row registers itself in the table's shared row list at the index equal to
 * its `row` field. Insert and delete shift the `row` field of every later entry, so row numbers
 * always match list positions, and child rows are placed after their parent and deleted with it.
 * Widgets are laid into table cells through the `display_loc` flags, with the add and delete
 * buttons after them. Arrow keys move focus between rows and columns, and text edits can refresh a
 * footer column total.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FocusListener;
import com.google.gwt.user.client.ui.HasFocus;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.Hidden;
import com.google.gwt.user.client.ui.KeyboardListener;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.SourcesKeyboardEvents;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;

public abstract class InputRow extends Composite implements FocusListener, ClickListener,KeyboardListener
{
	protected InputTable itable = null;
	/**
	 * Rows start at 1 for data; the data-row navigation and getFirstDelRef rely on this.
	 */
	protected int row = 0; // Note: 0 is a part of table header

	private InputRow parentRow = null;

	protected Button del = new Button("x", this);
	protected Button add = new Button("+", this);

	private HasFocus first_widget = null;
	private String tempContent = "";
	protected Label slno;

	private HasFocus firstFocusWidget;

	public InputRow(InputTable s, int r, InputRow p)
	{
		initialize(s,r,p);
	}

	public InputRow(InputTable s, int r, InputRow p, boolean displayButtons)
	{
		initialize(s,r,p);
	}

	private void initialize(InputTable s, int r, InputRow p)
	{
		itable = s;
		row = r;

		// The table row is inserted before registration, so both the table and the row list grow
		// at the same index.
		itable.insertRow(row);

		setParentRow(p);

		//Add slno
		if(itable.showSlno)
		{
			slno = new Label(row + "");
			slno.setStyleName("gwt-Label-small");
			slno.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		}

		// Inserting at `row` shifts any later entries; callers such as insertRow renumber those
		// rows first.
		itable.getRowData().add(row, this);

		if(first_widget!=null)
			first_widget.setFocus(true);

		del.addFocusListener(this);
		add.addFocusListener(this);
		DOM.setAttribute(del.getElement(), "align", "center");
		DOM.setAttribute(add.getElement(), "align", "center");
	}


	// Create and updates the buttons
	public void setButtons()
	{
		if (itable.getDisplayButtons())
		{
			// The buttons go into the two cells after the last filled one, so data widgets must be
			// placed before this is called.
			int attributecount = itable.getCellCount(row);
			itable.setWidget(row,attributecount,add);
			itable.setWidget(row,attributecount+1,del);
		}
	}

	protected ArrayList widgets = new ArrayList();

	public void updateWidgets()
	{
		Widget w;
		int rwz = widgets.size();
		// `c` counts only placed widgets, so it is the displayed column, while `i` remains the
		// widget index used by `display_loc`.
		int c=0;
		for(int i=0; i<rwz; i++)
		{
			if(itable.display_loc[i] != 0)
			{
				w = (Widget)widgets.get(i);
				if (w!=null && !(w instanceof Hidden) && w.isVisible()) {
					w.setWidth("100%");
					itable.setWidget(row, c, w);
					c++;

					if(w instanceof HasFocus) {
						((HasFocus)w).addFocusListener(this);
						if(firstFocusWidget==null) {
							firstFocusWidget=(HasFocus)w;
						}
					}

					// ListBox is left out, likely so its own arrow-key selection is not replaced
					// by row navigation.
					if(w instanceof SourcesKeyboardEvents && !(w instanceof ListBox)) {
						((SourcesKeyboardEvents)w).addKeyboardListener(this);
					}
				}
			}
		}
		setButtons();
	}

	protected ArrayList getData() {
		ArrayList a = new ArrayList();
		int rwz = widgets.size();
		for(int i=0; i<rwz; i++) {
			a.add(GWTUtil.getWidgetValue((Widget)widgets.get(i)));
		}
		return a;
	}

    public HasFocus getFirstFocusWidget() {
        return firstFocusWidget;
    }

    /**
     * Returns null both for a row that counts as empty and for one that fails validation, so
     * callers cannot tell these cases apart.
     */
    public ArrayList getData(boolean showMessage) {
            if(isEmpty())
                    return null;
            else {
                    if(validate(showMessage))
                            return getWidgetData();
                    else
                            return null;
            }
	}

	protected ArrayList getWidgetData() {
		ArrayList a = new ArrayList();
		int rwz = widgets.size();
		for(int i=0; i<rwz; i++) {
			a.add(GWTUtil.getWidgetValue((Widget)widgets.get(i)));
		}
		return a;
	}

	public void setData(ArrayList a) {
		// do not validate. set daata as is
		Widget w; String s;
		int size = widgets.size();
		for(int i=0; i<size; i++)
		{
			w = (Widget)widgets.get(i);
			// `a` must have at least as many entries as `widgets`; strings rejected by
			// isNonNullString leave the widget's current value unchanged.
			s = (String)a.get(i);
			if(GWTUtil.isNonNullString(s))
				GWTUtil.setWidgetValue(w, s);
		}

		if(itable.showSlno)
			slno.setText(row+"");
	}

	public abstract void setDataWidgets(Widget mainWidget);
	public abstract boolean validate(boolean showMessage);

	public void createRow()
	{
		itable.removeRowWidgets(row);
		// The subclass fills `widgets` here from the table's main widget after the old cell
		// widgets are removed.
		setDataWidgets(itable.mainWidget);
		itable.createFooter(); // for redrawing the static total row
	}

	public void updateRow() {
		updateWidgets();
		setButtons();
	}

	public void onClick(Widget w){
		if(w.equals(del))
		{
			// A count of 2 means the header plus this single data row, so the table is reset
			// rather than left with no data rows.
			if(itable.getRowCount()==2){
				itable.reset();
			} else{
				delInputRow();
				itable.updateRows(row);
			}
		}
		else if(w.equals(add))
		{
			insertRow(row, getParentRow());
			itable.updateRows(row+2);
		}
	}

	/**
	 * The row list is walked from its end down to this row so that each recursive removal only
	 * shifts entries already visited. Grandchildren are removed through the recursive call on
	 * their parent.
	 */
	public void delInputRow() {
		itable.removeRow(row);
		removeRow(row);
		if (itable.hasChild) {
			ArrayList rows = itable.getRowData();
			int l = rows.size()-1;
			InputRow child;
			for(int k=l; k >= row; k--) {
				child = (InputRow)rows.get(k);
				if(child.getParentRow()==this)
					child.delInputRow();
			}
		}
	}

	/**
	 * Decrementing every later row keeps each `row` field equal to its list index, e.g. removing
	 * index 2 from five entries turns rows 3 and 4 into 2 and 3.
	 */
	public void removeRow(int i) {
		ArrayList rows = itable.getRowData();
		rows.remove(i);
		int si = rows.size();
		InputRow r;
		for(; i < si; i++) {
			r = (InputRow)rows.get(i);
			r.row--;
		}
		itable.createFooter();
	}

	// inserting rows
	public InputRow insertRow(int i, InputRow parent) {
		ArrayList rows = itable.getRowData();
		InputRow ir;

		// Example without children: five entries and i=2 give k=3, so rows 4 and 3 become 5 and 4,
		// and the new row takes index 3.
		int r = rows.size()-1, k = i+1;

		if (itable.hasChild) {
			// With child rows, the new row goes after the last child of row i and not directly
			// after row i.
			k = getInsertRowNum(i) + 1;
		}

		for(; r>=k; r--) {
			ir = (InputRow)rows.get(r);
			ir.row++;
		}
		
		InputRow focus = itable.newRow(k, parent);
		
		try
		{
			int si = focus.widgets.size(); 
			Widget wid; 
			for(int l=0;l<si;l++) 
			{ 
				wid = (Widget) 
				focus.widgets.get(l); 
				if (wid instanceof HasFocus) 
				{ 
					// If there is no display map, or it is shorter than the widget list, the first
					// focusable widget gets focus; otherwise the first one whose flag is 1 gets
					// focus.
					if (itable.display_loc == null || itable.display_loc.length <= l)  
					{ 
						((HasFocus)wid).setFocus(true); 
						break; 
					} 
					else if (itable.display_loc[l] == 1) 
					{ 
						((HasFocus)wid).setFocus(true); 
						break; 
					}
				} 
			} 
			itable.createFooter(); 
		} 
		catch(Exception e) 
		{
			Window.alert("Error in focus :" + e.getLocalizedMessage()); 
		} 
		return focus; 
	} 
	
	// returns the row number after which child row need to be inserted
	private int getInsertRowNum(int r)
	{
		ArrayList rows = itable.getRowData();
		InputRow inrow, ir = (InputRow)rows.get(r);
		int send = r; // send upto row itself
		int si = rows.size() - 1;
		for(int i=si; i> send; i--)
		{
			inrow = (InputRow)rows.get(i);
			if(inrow.getParentRow()==ir)
			{
				send = inrow.row;
				break;
			}
		}
		return send;
	}

	/******* focus event listeners ******/
	public void onFocus(Widget sender) {
		if(sender instanceof TextBox)
			((TextBox)sender).setStyleName("gwt-FocusStyle");

		else if(sender instanceof Button)
			((Button)sender).setStyleName("gwt-FocusStyleButton");
		if(sender instanceof HasText)
			tempContent = ((HasText)sender).getText();
	}

	public void onLostFocus(Widget sender) {

		if(sender instanceof TextBox)
			((TextBox)sender).setStyleName("gwt-FocusLostStyle");

		else if(sender instanceof Button)
			((Button)sender).setStyleName("gwt-FocusLostStyleButton");
		// check for changed value only in case of text widgets
		if(sender instanceof HasText && tempContent != null &&
			!tempContent.equalsIgnoreCase(((HasText)sender).getText())) {
			if(itable.isEnableFooterTotal()) {
				// Converts the widget index into its displayed column. Example: index 3 with
				// display_loc [1,0,1,1] gives chCol 4, one hidden column makes it 3, and the final
				// decrement gives column 2.
				int chCol = widgets.indexOf((HasText)sender)+1;

				int tchCol = chCol, tchCol2=chCol;
				for(int i=0;i<tchCol;i++)
				{
					if(itable.display_loc != null && itable.display_loc[i] == 0)
						tchCol2 --;
				}
				tchCol2--;
				itable.updateColTotal(tchCol2);
			}
		}
	}

	public InputRow getParentRow() {
		return parentRow;
	}

	private void setParentRow(InputRow parentRow) {
		this.parentRow = parentRow;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	protected boolean validateTextBox(TextBox t, boolean showMessage, String error) {
		if(!GWTUtil.isNonNullString(t.getText())) {
			if(showMessage)
				Window.alert(error+row);
			t.setFocus(true);
			return false;
		}
		else
			return true;
	}

	public boolean isEmpty() {
		String s; Widget w;
		int si = widgets.size();
		double d;
		for(int i=0; i<si; i++) {
			if(itable.empty_check_loc!=null && itable.empty_check_loc[i]==1) {
				w = (Widget)widgets.get(i);
				s = GWTUtil.getWidgetValue(w);
				if(GWTUtil.isNonNullString(s))
				{
					// A value that parses to exactly the column's numeric value, such as "0.0"
					// against 0, still counts as empty; any other text, numeric or not, makes the
					// row non-empty.
					if(itable.numeric_check_loc[i]!=Double.NaN)
					{
						try
						{
							d = Double.parseDouble(s);
							if(!(d==itable.numeric_check_loc[i]))
							{
								return false;
							}
						}
						catch(Exception e)
						{

							// s is not numeric value
							return false;
						}
					}
					
					else
					{

						// no matter what value it is,
						// s is not equal to numeric_check_loc[i]
						return false;
					}
				}
			}
		}
		return true;
	}

	public void onKeyUp(Widget sender, char keyCode, int modifiers) {
	}

	public void onKeyDown(Widget sender, char keyCode, int modifiers) {
	}

	public void onKeyPress(Widget sender, char keyCode, int modifiers) {
		if(sender instanceof GenericAutoComplete) {
			GenericAutoComplete gac = (GenericAutoComplete)sender;
			// While the suggestion popup is open, arrow keys are left for the popup to use.
			if(gac.isACPopupVisible()) {
				// do nothing
				return;
			}
		}

		if(keyCode==KeyCodes.KEY_UP) // up arrow
			up(sender);
		else if(keyCode==KeyCodes.KEY_DOWN) // down arrow
			down(sender);
		else if(keyCode==KeyCodes.KEY_RIGHT) // right arrow
			right(sender);
		else if(keyCode==KeyCodes.KEY_LEFT) // left arrow
			left(sender);

	}

	protected void up(Widget s) {
		int i = widgets.indexOf(s);
		int row = getRow();
		// Row 0 is the header, so the first data row has no row above it to move to.
		if(row > 1) {
			Widget w;
			ArrayList rowData = itable.getRowData();
			InputRow gir = (InputRow)rowData.get(row-1);
			// Moves to the same widget index in the neighbouring row, which assumes every row has
			// the same widget layout.
			w = (Widget)gir.widgets.get(i);
			if(w instanceof HasFocus) {
				((HasFocus)w).setFocus(true);
				if(w instanceof TextBox)
					((TextBox)w).selectAll();
			}
		}
	}

	protected void down(Widget s) {
		int i = widgets.indexOf(s);
		int row = getRow();
		ArrayList rowData = itable.getRowData();
		int rwz = rowData.size();
		if(row < rwz-1) {
			Widget w;
			InputRow gir = (InputRow)rowData.get(row+1);
			w = (Widget)gir.widgets.get(i);
			if(w instanceof HasFocus) {
				((HasFocus)w).setFocus(true);
				if(w instanceof TextBox)
					((TextBox)w).selectAll();;
			}
		}
	}

	protected void right(Widget s) {
		int i = widgets.indexOf(s);
		int rwz = widgets.size();
		Widget w;

		// The loop stops at index rwz-2, so the last widget in the list is never a target of
		// right-arrow movement.
		while(i < rwz-2) {
			i++;
			w = (Widget)widgets.get(i);
			// Skipped widgets are those removed from tab order (tab index -1), list boxes, and
			// columns that `display_loc` hides.
			if(w instanceof HasFocus && ((HasFocus)w).getTabIndex() != -1
				&& !(w instanceof ListBox) && !(itable.display_loc != null && itable.display_loc[i] == 0)) {
				((HasFocus)w).setFocus(true);
				if(w instanceof TextBox)
					((TextBox)w).selectAll();
				break;
			}
		}
	}

	protected void left(Widget s) {
		int i = widgets.indexOf(s);
		Widget w;
		while(i > 0) {
			i--;
			w = (Widget)widgets.get(i);
			if(w instanceof HasFocus && ((HasFocus)w).getTabIndex() != -1
				&& !(w instanceof ListBox) && !(itable.display_loc != null && itable.display_loc[i] == 0)) {
				((HasFocus)w).setFocus(true);
				if(w instanceof TextBox)
					((TextBox)w).selectAll();;
				break;
			}
		}
	}

	public InputRow getPreviousRow() {
		InputRow ir = null;
		// Returns null for the first data row, since the header is not a data row.
		if(row > 1) {
			ir = (InputRow)itable.getRowData().get(row-1);
		}
		return ir;
	}


	public Button getFirstDelRef() {
		// Row 1 is the first data row, so at least one data row must exist.
		InputRow ir = (InputRow)itable.getRowData().get(1);
		return ir.del;
	}

	public void refreshRow() {
		itable.removeCells(row, 0, itable.getCellCount(row));

		int i=0, c=0;
		// Unlike updateWidgets, this places every widget the map flags as displayed, without
		// checking visibility or Hidden, and it adds no listeners.
		for(i=0;i<itable.display_loc.length;i++) {
			if(itable.display_loc[i] != 0)
				itable.setWidget(row, c++, (Widget)widgets.get(i));
		}

		itable.removeEmptyCells(row);
		setButtons(); // removeCells removes all widgets in that row.
	}
}
