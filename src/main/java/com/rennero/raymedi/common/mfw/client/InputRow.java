/*
 * One row of a DynamicTableInput grid. createRow builds a widget for each column through the
 * table, records the widgets by column name, wires footer and keyboard listeners, and sets up
 * buttons and equation processing. setData then fills those widgets by column position. onClick
 * adds or removes rows through the owning MFWInputTable, and onKeyDown maps shortcuts onto the
 * same actions. The static counters add up, over all rows, how many were created and the
 * milliseconds spent building them.
 */
package com.rennero.raymedi.common.mfw.client;

import com.rennero.raymedi.common.gwt.client.ColumnData;
import com.rennero.raymedi.common.gwt.client.FormComponents;
import com.rennero.raymedi.common.gwt.client.GWTUtil;
import com.rennero.raymedi.common.gwt.client.LOV;
import com.rennero.raymedi.common.gwt.client.LOVBox;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.FocusWidget;
import com.google.gwt.user.client.ui.HasFocus;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.KeyboardListener;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBoxBase;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.HashMap;

public class InputRow implements ClickListener,KeyboardListener{
	/**
	 * Position of this row in the table. It must be set before createRow, which passes it to
	 * getComponent, and it also places new rows and picks the row to refocus.
	 */
	protected int row;
	protected Button del = new Button("-",this);
	protected Button add = new Button("+",this);
	/**
	 * First and last visible focusable column widgets, found by updateWidgets. Enter or Tab on the
	 * last one adds a new row.
	 */
	protected HasFocus first_widget = null;
	protected HasFocus last_widget = null;
	protected Label slno; 
	static int count,t_time;
	/**
	 * Filled through getComponent and then handed to createEquationProcessor together with
	 * widget_map.
	 */
	private HashMap sum_widgets=new HashMap();
	protected HashMap<String, Widget> local_widgets=new HashMap<String, Widget>();
	/**
	 * Starts from the table's common widgets on each build, then goes to getComponent, the
	 * equation processor and the load script.
	 */
	private HashMap<String, Widget> widget_map = new HashMap<String, Widget>();
	private DynamicTableInput sui;
	private DynamicTableInput.MFWInputTable itable;
	/**
	 * Order matters here: the serial label comes first when shown, then the display widget of each
	 * showable column.
	 */
	ArrayList<Widget> dispwidgets = new ArrayList<Widget>();
	/**
	 * When this is true and the table forbids deleting existing rows, the '.' shortcut does
	 * nothing.
	 */
	boolean existingDataRow=false;
	
	/**
	 * To create a row with DT fields, sl.no and add, delete buttons.
	 * @param mw
	 * @param it
	 */
	public void createRow(Widget mw,DynamicTableInput.MFWInputTable it){
		long t1 = System.currentTimeMillis();
		sui = (DynamicTableInput)mw;
		itable = it;
		// Clearing both maps lets a row object be built again without keeping widgets from an
		// earlier build.
		local_widgets.clear();
		widget_map.clear();
		
		widget_map.putAll(sui.getCommonWidgets());
		int az = sui.attributes.size();
		del.setStyleName("delAddButton");
		add.setStyleName("delAddButton");
		
		for(int i=0;i<az;i++)
		{
			ColumnData mcd = sui.attributes.get(i);
			Widget wi = sui.getComponent(mcd, widget_map, sum_widgets,sui.parent,row);

			local_widgets.put(mcd.COL_NAME, wi);
			
			
			if(sui.footer) {
				if(wi instanceof com.rennero.raymedi.common.gwt.client.LOVBox)
					((LOVBox)wi).getLov().addLOVListener(itable);
				else if(wi instanceof HasFocus)
					((HasFocus)wi).addFocusListener(itable);
			} 
			
			// Only the first column whose REF_FIELD_NAME has '=' after its first character, such
			// as "A=B", installs a handler. The handler is kept on the table, so later rows skip
			// this step.
			if(sui.childTableHandler == null && mcd.REF_FIELD_NAME != null && mcd.REF_FIELD_NAME.indexOf('=') > 0) {
				sui.childTableHandler = new ChildTableHandler(sui.mfwui,mcd);
				sui.addTableListener(sui.childTableHandler);
			}
			
		}

		//Create the serial number label
		if(sui.showSLNO)
		{
			slno = new Label();
			slno.setStyleName("gwt-Label-small");
			slno.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		}
		// This call must follow the loop, because it reads local_widgets and slno.
		updateWidgets();
		
		setButtons();
		sui.mfwui.lis.createEquationProcessor(sum_widgets, widget_map);
		long t2 = System.currentTimeMillis();
		t_time+=t2-t1;
		count++;
	}
	
	
	public boolean validate(boolean b)
	{
		return true;
	}
	
	/**
	 * Collects the display widgets of the row and wires their keyboard listeners.
	 */
	private void updateWidgets() {
		
		int az = sui.attributes.size();
		
		if(sui.showSLNO) dispwidgets.add(slno);
		
		for(int i=0;i<az;i++)
		{
			ColumnData mcd = sui.attributes.get(i);
			if(FormComponents.canShow(MFW.op, mcd))
			{
				Widget w = local_widgets.get(mcd.COL_NAME);
				
				Widget dispwidget = sui.mfwui.lis.setSpecialAttributes(mcd,w);
				dispwidgets.add(dispwidget);
				if(dispwidget instanceof HorizontalPanel) {
					HorizontalPanel widCont = ((HorizontalPanel)dispwidget);
					// The first child takes the column width less 16 pixels and the second takes a
					// fixed 16, so a 120-pixel column splits into 104 and 16.
					if(widCont.getWidgetCount() >= 2) {
						widCont.getWidget(0).setWidth((mcd.COL_DISP_WIDTH-16)+"px");
						widCont.getWidget(1).setWidth("16px");
					}
				}
				// first_widget is fixed at the first match while last_widget keeps moving, so it
				// ends at the last visible focusable field.
				if(w instanceof HasFocus && w.isVisible()) {
					if(first_widget==null) first_widget = (HasFocus)w;
					last_widget = (HasFocus)w;
				}
				
				if(w instanceof FocusWidget) {
					FocusWidget fw = (FocusWidget)w;
					fw.addKeyboardListener(this);
					if(sui.newRowAddEnter) {
						// Removing before adding keeps each listener registered only once, even
						// when rows are built again.
						fw.removeKeyboardListener(sui.mfwui.form);
						fw.addKeyboardListener(sui.mfwui.form);
						if(fw instanceof com.rennero.raymedi.common.gwt.client.LOVBox) {
							LOV temp = ((LOVBox)fw).getLov();
							fw.removeKeyboardListener(temp);
							fw.addKeyboardListener(temp);
						}
					}
				}
			}
		}//end of for loop
	}
	
	
	public void setData(ArrayList a){
		int az = sui.attributes.size();
		
		for(int i=0;i<az;i++) {
			ColumnData mcd = sui.attributes.get(i);
			Widget w = local_widgets.get(mcd.COL_NAME);
			
			Object o;
			// Values are matched to columns by position, so the list must hold at least one entry
			// per column. Entries that are neither lists nor strings leave the widget unchanged.
			o=a.get(i);
			
			/**
			* In create mode, fields marked for CTRL+SPACE clear are reset.
			*/
			
			if("C".equalsIgnoreCase(MFW.mode) && mcd.COL_CTRLSPACE_CLEAR) {
				GWTUtil.resetWidget(w);
			} else {
				if(o instanceof ArrayList)
					GWTUtil.setWidgetValue(w,(ArrayList)o);
				else if(o instanceof String)
					GWTUtil.setWidgetValue(w,(String)o);
			}
		}
		/**
		 * Runs the G_LOAD_SCRIPT of the first field of the DT after the row data is loaded.
		**/
		if(az>0) {
			sui.mfwui.lis.processScript(sui.firstFocusWidget,widget_map,sui,sui.attributes.get(0).G_LOAD_SCRIPT,"G_LOAD_SCRIPT");
		}
	}

	public void setButtons(){
		itable.setButtons(this);
	}
	
	/**
	 * To handle add,delete button actions.
	 * To handle delAdd buttons based on "manualRowAdd" and  "manualRowDel" properties
	 */
	public void onClick(Widget sender) {
		if(add.equals(sender))
		{
			if(!sui.manualRowAdd) return;
			sui.display2DS();
			// The new row goes right after this one, and its first field gets focus.
			InputRow ir = itable.newRow(row+1);
			itable.updateRows(row);
			if(ir.first_widget != null) ir.first_widget.setFocus(true);
			
		}
		else if(del.equals(sender))
		{
			if(!sui.manualRowDel) return;
			sui.display2DS();
			itable.delInputRow(this);
			itable.updateRows(row);
			HasFocus fw=null;
			// Focus moves to the row above the deleted one, or to the new first row when row 0 was
			// deleted.
			if(row>0)
				fw=itable.rowData.get(row-1).first_widget;
			else
				fw=itable.rowData.get(0).first_widget;
			if(fw!=null)fw.setFocus(true);
		}
	}

	protected void addPopupWidgets()
	{
		int az = sui.attributes.size();
		
		for(int i=0;i<az;i++)
		{
			ColumnData mcd = sui.attributes.get(i);
			mcd.widget.add(local_widgets.get(mcd.COL_NAME));
		}
	}
	
	public void onKeyUp(Widget sender, char keyCode, int modifiers) {
		
	}

	public void onKeyPress(Widget sender, char keyCode, int modifiers) {
		
	}
	
	//Allocating SHORT CUT key
	public void onKeyDown(Widget s, char keyCode, int arg2) {
		
		// In multi-row tables '.' is a delete shortcut, so a text box does not receive the
		// character.
		if(keyCode == '.' && !sui.singleRow) {
			
			if(s instanceof  TextBoxBase) {
				((TextBoxBase)s).cancelKey();
			}
			
			if(!sui.manualRowDel) {
				return;
			} else {
				if(!sui.allowDelExistingRow && existingDataRow) return;
				boolean userAccept = Window.confirm(ColumnData.getResourceItem("master.msg.confirmdelete")+"?");
				if(userAccept) this.onClick(del);
			  }
		} 
		else if((keyCode == KeyCodes.KEY_ENTER) && (arg2 == 2)){
			this.onClick(add);
		} 
		else if(sui.newRowAddEnter && last_widget != null && 
					(keyCode== KEY_ENTER || keyCode== KEY_TAB) && 
					last_widget.equals(s)) {
			
			// Only the bottom row grows the table, and an LOV box does so only once it has a
			// value. The Enter lock is set even when no row is added.
			int rc=itable.d.getRowCount();
			if((rc-1) == row) {
				boolean newRowFlag = false;
				//to disable enter key here
				GWTUtil.setLockEventMap("MFW-ENTER","true");
				if(s instanceof LOVBox) {
					LOV temp = ((LOVBox)s).getLov();
					String value = GWTUtil.getWidgetValue(temp.getTarget());
					if(value != null && value.length() > 0)
						newRowFlag = true;
				} else {
					newRowFlag = true;
				}
				
				if(newRowFlag) {
					this.onClick(add);
				}
			}
		} else if((keyCode == 'M'||keyCode == 'm' )&& arg2 == 6){
			ColumnData mcd = sui.mfwui.wc_map.get(s);
			sui.mfwui.lis.applyToAll(s, mcd);
		}
		
	}
	
}
