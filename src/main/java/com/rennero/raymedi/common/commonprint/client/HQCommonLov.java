/*
 * Turns a text box into a list-of-values picker. At construction it reads a query id's result and
 * hands the query text to an ItemSuggestOracle. Typing or pressing a key in the empty box opens a
 * dialog with a filter box and a 16-row grid, which getlovlist fills from a suggestion list. Arrow
 * keys, Ctrl (which opens a sort-column popup), Enter, Escape and double clicks all work on shared
 * counters and flags. Enter or a double click copies the chosen row into this box and into mapped
 * labels, then moves focus to the next focusable sibling.
 */
package com.rennero.raymedi.common.commonprint.client;

import com.rennero.raymedi.common.gwt.client.RSRead;
import com.rennero.raymedi.common.gwt.client.Result;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FocusListener;
import com.google.gwt.user.client.ui.FocusWidget;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.KeyboardListener;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupListener;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.SourcesTableEvents;
import com.google.gwt.user.client.ui.SuggestBox;
import com.google.gwt.user.client.ui.SuggestOracle;
import com.google.gwt.user.client.ui.SuggestOracle.Callback;
import com.google.gwt.user.client.ui.SuggestOracle.Request;
import com.google.gwt.user.client.ui.SuggestOracle.Response;
import com.google.gwt.user.client.ui.SuggestOracle.Suggestion;
import com.google.gwt.user.client.ui.TableListener;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HQCommonLov extends TextBox implements AsyncCallback, KeyboardListener, Callback, TableListener, PopupListener{
	
	public VerticalPanel main = new VerticalPanel();
	VerticalPanel lovbase = new VerticalPanel();
	public DialogBox lov = new DialogBox();
	private RSRead dbread = new RSRead();
	public ItemSuggestOracle oracle  = new ItemSuggestOracle();
	public SuggestBox lovbox = new SuggestBox(oracle);
	public Grid lovlist = new Grid(1,1);
	public DialogBox sort = new DialogBox();
	public VerticalPanel sortcolumns = new VerticalPanel();
	/**
	 * Grid row of the highlighted suggestion; row 0 is the header, so 0 means no data row is
	 * highlighted.
	 */
	public int selectedrow = 0;
	/**
	 * Number of columns in each suggestion, taken from the first suggestion in getlovlist.
	 */
	public int tempsize = 0;
	/**
	 * Rows drawn by getlovlist, including the header, capped at 16.
	 */
	public int alsize = 0;
	/**
	 * Key handlers act only while this is even, then increment it, so only every other matching
	 * key event takes effect.
	 */
	public int checking = 0;
	public HashMap columntitlemap = new HashMap();
	public HashMap distmap = new HashMap();
	public String sortcolname;
	public int sortchecking = 0;
	public Label message = new Label();
	public ArrayList<Suggestion> lovarrlistnew = null;
	/**
	 * Indexes, stored as strings, of rows that down-arrow scrolling has inserted past the first
	 * 16, so each row is inserted only once.
	 */
	public ArrayList availrow = new ArrayList();
	public int keyupdown = 0;
	/**
	 * Width strings per column: a column gets 7 px per character, so it has room for at most 20
	 * columns.
	 */
	public String[] maximumsizeavail = new String[20];
	/**
	 * 1 until the first getlovlist run, then 2; widths and dialog size are set only while it is 1.
	 */
	public int lovlistchecking = 1;
	public TextBox inputbox = new TextBox();
	/**
	 * First value of every suggestion, header included, so index n matches grid row n.
	 */
	ArrayList selectedcolvalue = new ArrayList();
	/**
	 * keyentered, keyescaped and cellclick record how the dialog was closed; onPopupClosed clears
	 * everything only when all three are 0.
	 */
	int keyentered = 0;
	int keyescaped = 0;
	int cellclick = 0;
	int lovpopuptimes = 0;
	int lovbackspcchecking = 0;
	int lovkeyup = 0;
	/**
	 * Row index string mapped to the time of its last click, used for double-click detection;
	 * show() clears it.
	 */
	HashMap cellclicked = new HashMap();
	/**
	 * Created empty with each instance, so the constructor always adds this and hqlov.get(0) is
	 * this box.
	 */
	ArrayList hqlov = new ArrayList();
	/**
	 * Set when Enter is pressed on a blank box, so lovbox's Enter key-up skips committing and only
	 * clears the flag.
	 */
	int enterkey = 0;
	/**
	 * Text length when this box gained focus, compared on key-up to detect typing.
	 */
	int currentvalue = 0;

	/**
	 * Builds the dialog, then reads the result for ajaxquery at once and stores its query in the
	 * oracle before wiring the listeners.
	 */
	public HQCommonLov(String ajaxquery, String columnName, String titlename) {

		lov.setHeight("365px");
		lov.setWidth("292px");
		lovlist.setStyleName("tranGridRegular");
		lovbase.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
		lovbase.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		lovbox.setAnimationEnabled(true);
		lovbox.setWidth("290px");
		
		lov.setAnimationEnabled(true);
		lov.setAutoHideEnabled(true);
		lov.addPopupListener(this);
		HashMap m;
			// Always true here, since hqlov starts empty for each instance.
			if(hqlov.size()==0){
				hqlov.add(this);
			}
		m = new HashMap();
		m.put("ajax_id" , "ajaxquery");
		m.put("ajaxid", ajaxquery);	
		Result r = dbread.getResult(m);
		Map hh = r.getMap();
		this.processResult(hh);
		
		this.addFocusListener(new FocusListener(){

			public void onFocus(Widget sender) {
				TextBox lovlabelsender = (TextBox)sender;
				currentvalue = lovlabelsender.getText().length();
			}

			public void onLostFocus(Widget sender) {
				
			}
			
		});
		this.addKeyboardListener(new KeyboardListener() {
			
			public void onKeyPress(Widget sender, char keyCode, int modifiers) {
				
			}
			
			// Any key except Escape, Backspace, Delete, space and Tab: Enter on non-blank text
			// moves focus on; any such key on an empty box opens the list unfiltered. Enter on
			// whitespace-only text only sets enterkey.
			public void onKeyDown(Widget sender, char keyCode, int modifiers) {
				
				if(keyCode != KEY_ESCAPE && keyCode != KEY_BACKSPACE && keyCode != KEY_DELETE && 
				   keyCode != ' ' && keyCode != KEY_TAB){
					TextBox lovlabelsender = (TextBox)sender;
					
					if(keyCode == KEY_ENTER && lovlabelsender.getText().trim().length() == 0){
						enterkey = 1;
					}
					if(keyCode == KEY_ENTER && lovlabelsender.getText().trim().length() > 0){
						setwidgetfocus();
					}else if(lovlabelsender.getText().length() == 0){
						HQCommonLov hqlovbox =  (HQCommonLov) hqlov.get(0);
						hqlovbox.show(lovlabelsender.getText());
					}
				}
				
			}
			
			// Typed text is discarded and the list reopened when the text grew past its focus-time
			// length, was emptied after being non-empty, was edited with Backspace or Delete, or
			// got a space into a blank box.
			public void onKeyUp(Widget sender, char keyCode, int modifiers) {
				TextBox lovlabelsender = (TextBox)sender;
				if(((keyCode == KEY_BACKSPACE || keyCode == KEY_DELETE) && lovlabelsender.getText().length() > 0) || 
				   (lovlabelsender.getText().length() > currentvalue) || (currentvalue > 0 && lovlabelsender.getText().length() == 0) || 
				   (keyCode == ' ' && lovlabelsender.getText().trim().length() == 0)){
					HQCommonLov hqlovbox =  (HQCommonLov) hqlov.get(0);
					lovlabelsender.setText("");
					hqlovbox.show("");
				}
			}
			
		});
		message.setText("Press Ctrl Button to Sort");
		message.setWidth("290px");
		message.setHeight("18px");
		sortcolumns.setSpacing(0);
		sort.addPopupListener(this);
		oracle.columnname = columnName;
		sort.setAnimationEnabled(true);
		sort.setAutoHideEnabled(true);
		message.setStyleName("gwt-panelbgcolorlov");
		lovbox.addKeyboardListener(this);
		lovlist.addTableListener(this);
		lov.setStyleName("gwt-panelbgcolorlov");
		lov.setHTML("&nbsp;<B><font size=\"2\" color=\"white\" family=\"Arial,sans-serif\">"+titlename+":"+"</font></B>");
		lovlist.setCellPadding(1);
		lovlist.setCellSpacing(0);
		lovbase.add(lovbox);
		lovbase.add(lovlist);
		lovbase.add(message);
		lov.setWidget(lovbase);
	}

	public void setsrcwidget(HashMap hmap) {
		oracle.hmap = hmap;
	}

	public  HashMap getsrcwidget() {
		return oracle.hmap;
	}

	public void getdistwidgets(HashMap distmap2) {
		distmap = distmap2;
	}
	public void setconnection(String connection) {
		oracle.connection = connection;
	}

	
	/**
	 * Gives the oracle a reference to this box, then asks for suggestions with an empty request.
	 */
	public void setdefaultvalue() {
		oracle.hqc = this;
		Request req = new SuggestOracle.Request();
		oracle.requestSuggestions(req, this);		
	}
	
	/**
	 * Resets the per-popup flags before requesting suggestions so getlovlist rebuilds the grid.
	 * The dialog is pinned near the bottom-right: in a 1280x800 window it opens at (958, 422).
	 */
	public void show(String lovparent) {
		selectedrow = 0;
		lovpopuptimes = 0;
		lovbackspcchecking = 0;
		lovkeyup = 0;
          cellclicked.clear();
          // Overwrites lovbox only if either text is non-blank, so a blank call clears old filter
          // text.
          if(lovbox.getText().trim().length() > 0 || lovparent.trim().length() > 0) {
        	  lovbox.setText(lovparent);
          }
     	  Request req = new SuggestOracle.Request();
     	  oracle.requestSuggestions(req, this);
          lov.setPopupPosition(Window.getClientWidth() - 322, Window.getClientHeight() - 378);
          lov.show();
          lovbox.setFocus(true);
          // After 200 ms, whitespace-only filter text is reset to empty.
          new Timer(){
              public void run(){
              	if(lovbox.getText().trim().length() == 0){
					lovbox.setText("");
				}
              }
          }.schedule(200);
	}

	public void hide() {
		lov.hide();
	}
	
	public void setdisplaycolumns(HashMap columntitlemap) {
		this.columntitlemap = columntitlemap;
	}
	
	/**
	 * A click on the header row or past the list does nothing. A click on another row moves the
	 * highlight; a double click on the highlighted row commits it. For example, clicks on row 3 at
	 * 0 ms and 150 ms give a 150 ms gap, so row 3 is committed.
	 */
	public void onCellClicked(SourcesTableEvents sender, int row, int cell) {
		// two clicks on the same row within 200 ms count as a double click
		int celldoubleclicked = 0;
		if(!cellclicked.containsKey(Integer.toString(row))){
			Date firstclick = new Date();
			cellclicked.put(Integer.toString(row), firstclick.getTime());
		}else{
			Date secondclick = new Date();
			Long secondclickvalue = (Long)cellclicked.get(Integer.toString(row));
			long diffdate = secondclick.getTime() - secondclickvalue;
			if(diffdate < 200){
				celldoubleclicked = 1;
			}else{
				celldoubleclicked = 0;
				// A slow second click becomes the new first click, so the next gap is measured
				// from it.
				cellclicked.put(Integer.toString(row), secondclick.getTime());
			}
		}
        if(row != 0 && row < lovarrlistnew.size() && row != selectedrow) {
        	for(int t=0;t<tempsize;t++){ 
				Label colselected=(Label)lovlist.getWidget(selectedrow, t);
				colselected.setStyleName("gwt-panelbgcolordtl");
			}
			for(int t=0;t<tempsize;t++){ 
				Label colselected=(Label)lovlist.getWidget(row, t);
				colselected.setStyleName("gwt-lovRow");
			}
			lovbox.setFocus(true);
			selectedrow = row;
		}else if(row != 0 && row < lovarrlistnew.size() && row == selectedrow && celldoubleclicked == 0){
			lovbox.setFocus(true);
		 }
		 else if(row != 0 && row < lovarrlistnew.size() && row == selectedrow && celldoubleclicked == 1){
			// Commits the row: this box gets the row's first value, and each distmap label whose
			// key matches a header title, ignoring case, gets that column's cell text, which may
			// be truncated.
			for(int i=0;i<tempsize;i++)
			{   			
        		if(i == 0)
        		{
        			setText((String)selectedcolvalue.get(selectedrow));
        		}
        			Label rowvalue=(Label)lovlist.getWidget(0, i);
        			Iterator it = distmap.keySet().iterator();
        			while(it.hasNext()) {
        					String key = (String)it.next();
        						if(key.equalsIgnoreCase(rowvalue.getText().toString())) {
        							 Label ll = (Label)distmap.get(key);
        							 Label l2=(Label)lovlist.getWidget(selectedrow, i);
        							 ll.setText(l2.getText());
        							 break;
        						}
        			}
              	}
			// Set before hiding so onPopupClosed, which checks it, keeps the chosen values.
			cellclick = 1;
			lov.hide();
			setwidgetfocus();
		}
    }
	
	public void onKeyPress(Widget sender, char keyCode, int modifiers) {
		// '(' is the down arrow key code
		if(keyCode == '(' && modifiers == 0 && sender.equals(lovbox)) {
			// Moves down only from a data row that is not the last suggestion. From row 15 onward
			// the grid scrolls: at row 15, row 1 is hidden, row 16 is inserted, and row 16 is
			// highlighted.
			if(checking%2 == 0 && selectedrow>0 && selectedrow < (lovarrlistnew.size()-1)) {
				if(selectedrow>=15) {
					lovlist.getRowFormatter().setVisible(selectedrow-14,false);
					if(availrow.contains(Integer.toString(selectedrow+1))==false){
						availrow.add(Integer.toString(selectedrow+1));
						lovlist.insertRow(selectedrow+1);
						for(int t=0;t<tempsize;t++){ 
	    					Label colselected=(Label)lovlist.getWidget(selectedrow, t);
	    					colselected.setStyleName("gwt-panelbgcolordtl");
	    				}
						Suggestion temppp=lovarrlistnew.get(selectedrow+1);
						String tempp=temppp.getReplacementString();   
						// Replacement strings look like "[a, ###&&&###b]": the outer brackets are
						// stripped and the rest is split on the separator, giving {"a", "b"};
						// limit -1 keeps trailing empty values.
						tempp=tempp.substring(1, tempp.lastIndexOf(']'));   
						String[] arr = tempp.split(", ###&&&###", -1);
						
					     for(int t=0;t<tempsize;t++) {
					    	    Label row1 = new Label();
					    	    row1.setWordWrap(false);
							    // Text longer than the column's width string plus 3 is cut to that
							    // length: for a 14-character width string the cell is 98 px and
							    // shows at most 17 characters.
							    if(arr[t].length() > (maximumsizeavail[t].length()+3)){
							    	row1.setText(arr[t].substring(0,(maximumsizeavail[t].length()+3)));
							    }else{
							    	row1.setText(arr[t]);
							    }
								row1.setWidth(7*(maximumsizeavail[t].length())+"px");
								row1.setHeight("18px");
								row1.setStyleName("gwt-lovRow");
								lovlist.getCellFormatter().setHorizontalAlignment(selectedrow+1,t, HasHorizontalAlignment.ALIGN_LEFT);
								lovlist.setWidget(selectedrow+1,t, row1);
						 	}
						selectedrow++; 
					}else{
						// The row below was inserted earlier; if scrolling hid it, it is shown
						// again and the top row of the 15-row window is hidden.
						if(lovlist.getRowFormatter().isVisible(selectedrow+1)==false)
						{
	    				lovlist.getRowFormatter().setVisible(selectedrow+1,true);
	    				lovlist.getRowFormatter().setVisible(selectedrow-14,false);
		    			}
	    				for(int t=0;t<tempsize;t++){ 
	    					Label colselected=(Label)lovlist.getWidget(selectedrow, t);
	    					colselected.setStyleName("gwt-panelbgcolordtl");
	    				}
		    			selectedrow++; 
		    			for(int t=0;t<tempsize;t++){ 
			    		      Label colselected=(Label)lovlist.getWidget(selectedrow, t);
			    		      colselected.setStyleName("gwt-lovRow");
			    		}
					}
				}else{
					for(int t=0;t<tempsize;t++){ 
						Label colselected=(Label)lovlist.getWidget(selectedrow, t);
						colselected.setStyleName("gwt-panelbgcolordtl");
					}
	    			selectedrow++;
	    			for(int t=0;t<tempsize;t++){ 
		    		    Label colselected=(Label)lovlist.getWidget(selectedrow, t);
		    		    colselected.setStyleName("gwt-lovRow");
		    		}
				}
			}
			checking++;
		}
		// '&' is the up arrow key code
		if(keyCode=='&' && modifiers == 0 && sender.equals(lovbox)) {
			// Row 1 is the top data row, so up-arrow stops there. If the row above was hidden by
			// scrolling, it is shown and the row 14 below the current row is hidden.
			if(checking%2 == 0 && selectedrow>0 && selectedrow <= (lovarrlistnew.size()-1) && selectedrow!=1) {
    			
    			if(lovlist.getRowFormatter().isVisible(selectedrow-1)==false) {
    					lovlist.getRowFormatter().setVisible(selectedrow-1,true);
    					lovlist.getRowFormatter().setVisible(selectedrow+14,false);
	    			}
    				for(int t=0;t<tempsize;t++){ 
    					Label colselected=(Label)lovlist.getWidget(selectedrow, t);
    					colselected.setStyleName("gwt-panelbgcolordtl");
    				}
	    			selectedrow--;
	    			for(int t=0;t<tempsize;t++){ 
		    		      Label colselected=(Label)lovlist.getWidget(selectedrow, t);
		    		      colselected.setStyleName("gwt-lovRow");
		    		}
			}
			checking++;
		}
	}
		
	public void onKeyUp(Widget sender, char keyCode, int modifiers) {

		if(sender.equals(lovbox)){
			if(lovbox.getText().trim().length() == 1){
				lovkeyup = 1;
			}
			// Ctrl opens the sort popup above the bottom edge: with 3 columns and an 800 px window
			// its top is 800 - 27 - 80 - 10 = 683.
			if(keyCode == KEY_CTRL && modifiers == 0 && sender.equals(lovbox) || keyCode==KEY_CTRL && modifiers == 2 && sender.equals(lovbox)) {
				if(checking%2==0){
    				sort.setPopupPosition(Window.getClientWidth() - 317, (Window.getClientHeight() - 27) - ((sortcolumns.getWidgetCount()+1)*20)-10);
	    			sort.show();
	    			for(int k=0;k<sortcolumns.getWidgetCount();k++) {
		    			CheckBox  click = (CheckBox)sortcolumns.getWidget(k); 
		    			if(click.isChecked()){
		    				click.setFocus(true);
		    			}
		    		}
				}		
				checking++;
			}
			// Enter commits only when at least one data row exists beyond the header, and not for
			// the Enter that opened the list on a blank box.
			if(keyCode==KEY_ENTER && modifiers == 0 && sender.equals(lovbox) && lovarrlistnew.size() > 1 && enterkey == 0) {
				if(checking%2 == 0){
					for(int i=0;i<tempsize;i++)
		        	{   			
	            		if(i == 0)
	            		{	
	            			setText((String)selectedcolvalue.get(selectedrow));
	            		}
	            		Label rowvalue=(Label)lovlist.getWidget(0, i);
	            		Iterator it = distmap.keySet().iterator();
	        			while(it.hasNext()) {
	        					String key = (String)it.next();
	        						if(key.equalsIgnoreCase(rowvalue.getText().toString())) {
	        							 Label ll = (Label)distmap.get(key);
	        							 Label l2=(Label)lovlist.getWidget(selectedrow, i);
	        							 ll.setText(l2.getText());
	        							 break;
	        						}
	        			}
	                }
					// Set before hiding so onPopupClosed keeps the copied values.
					keyentered = 1;
					lov.hide();
					setwidgetfocus();	
				}
				checking++;
			}
			if(keyCode == KEY_ESCAPE &&  modifiers == 0 && lovbox.equals(sender)) {
				if(checking%2 == 0){
					// sortchecking is 1 when the sort popup's Escape just closed it, so that
					// Escape leaves the list open; it is reset for the next one.
					if(sortchecking == 0){
						lovbox.setText("");
						Iterator it = distmap.keySet().iterator();
			 			while(it.hasNext()) {
	 					String key = (String)it.next();
		 					 Label ll = (Label)distmap.get(key);
							 ll.setText("");
						}
						keyescaped = 1;
						lov.hide();
						setText("");
						setFocus(true);
					}
					sortchecking = 0;
				}
				checking++;
			}
			// Emptying the filter with Backspace or Delete requests suggestions again.
			if(keyCode == KEY_BACKSPACE && modifiers == 0 && lovbox.getText().trim().length() == 0) {
				Request req = new SuggestOracle.Request();
		    	oracle.requestSuggestions(req, this);  	
			}
			if(keyCode == KEY_DELETE && modifiers == 0 && lovbox.getText().trim().length() == 0) {
				Request req = new SuggestOracle.Request();
		    	oracle.requestSuggestions(req, this);
			}
			// Delete or Backspace leaving one character sets a flag that lets getlovlist rebuild
			// the grid.
			if(keyCode == KEY_DELETE && modifiers == 0 && lovbox.getText().trim().length() == 1) {
				lovpopuptimes = 1;
			}
			if(keyCode == KEY_BACKSPACE && modifiers == 0 && lovbox.getText().trim().length() == 1) {
				lovbackspcchecking = 1;
			}
			if(keyCode == KEY_ENTER && enterkey == 1){
				enterkey = 0;
				checking++;
			}
		}
		
	}

	public void onKeyDown(Widget sender, char keyCode, int modifiers) {
		
	}

	public void onFailure(Throwable caught) {
		
	}

	
/**
 * Only HashMap results are processed; others are ignored.
 */
public void onSuccess(Object result) {
		
		if(result instanceof HashMap) {
	       	 processResult((HashMap) result);
	    }
	}
	
	 /**
	  * Takes the second value of the first row in the result's data list as the oracle's query.
	  */
	 private void processResult(Map result) {
			Map map = result;
	    	ArrayList data = (ArrayList) map.get("data");
	    	ArrayList tempdata = (ArrayList) data.get(0);
	    	oracle.query = (String) tempdata.get(1);
	 }
	
	/**
	 * Rebuilds the grid from a suggestion list whose first entry holds column keys and whose
	 * others hold row values.
	 */
	public void getlovlist(ArrayList<Suggestion> lovarrlist) {
		
		 // Skips the rebuild only when the filter has one character, this box is non-blank, a row
		 // past the first is selected, and none of the three flags is set.
		 if(!(lovbox.getText().trim().length()==1) || 
			(!(getText().trim().length()>0 && selectedrow>1) || 
			!(lovpopuptimes==0 && lovbackspcchecking==0 && lovkeyup==0))) {
			
			keyentered = 0;
			keyescaped = 0;
			cellclick = 0;
			selectedcolvalue.clear();
			Iterator it = distmap.keySet().iterator();
			while(it.hasNext()) {
					String key = (String)it.next();
					 Label ll = (Label)distmap.get(key);
					 ll.setText("");
			}
			Suggestion temp = lovarrlist.get(0);
			String temp1 = temp.getReplacementString();   
			temp1 = temp1.substring(1, temp1.lastIndexOf(']'));   
			String[] arr1 = temp1.split(", ###&&&###");
			// Column count comes from the key entry; later entries are expected to have at least
			// as many values.
			tempsize = arr1.length;
			if(this.availrow!=null){
		    	availrow.clear();
		    }
			lovarrlistnew = lovarrlist;
			lovlist.clear();
			alsize = lovarrlist.size();
			// Always 16 rows: header plus 15 data rows; shorter lists are padded with empty cells
			// below.
			lovlist.resize(16, tempsize);
			if(alsize>16) {
				alsize = 16;
			}
			String[] maximumsize = new String[tempsize];
			// maximumsize starts from the titles and keeps the longest value per column; here the
			// split drops trailing empty values.
			for(int j =0;j<lovarrlist.size();j++){
				
				Suggestion availsugt=lovarrlist.get(j);
				String temp2=availsugt.getReplacementString();   
				temp2=temp2.substring(1, temp2.lastIndexOf(']'));   
				String[] arr2 = temp2.split(", ###&&&###");
				for(int k=0;k<arr2.length;k++){
					if(j==0) {
						String row = arr2[k];
						String respectivename = (String) columntitlemap.get(row);
						maximumsize[k]=respectivename;
					}else{
						if((arr2[k].length()>maximumsize[k].length())){
							maximumsize[k]=arr2[k];
						}
					}
					
			    }
				selectedcolvalue.add(arr2[0]);
			}

			// On the first load the width strings are replaced with fixed placeholders, so column
			// widths stay the same across reloads.
			if(lovlistchecking == 1){
				for(int m =0;m<maximumsize.length;m++){
					maximumsizeavail[m] = maximumsize[m];
					if(m == 0){
			    	maximumsizeavail[m] = "1                            2";
			}else{
				maximumsizeavail[m] = "1            2";
			}
			}
			}
			for(int i=0;i<alsize;i++) {

				Suggestion temppp=lovarrlist.get(i);
				String tempp=temppp.getReplacementString();   
				tempp=tempp.substring(1, tempp.lastIndexOf(']'));   
				String[] arr = tempp.split(", ###&&&###", -1);
				for(int j=0;j<tempsize;j++){
				   if(i==0) {
						String row = arr[j];
						String respectivename = (String) columntitlemap.get(row);
			 		  	Label ht = new Label();
			 		  	ht.setHeight("18px");
			 		  	ht.setText(respectivename);
			 		  	ht.setStyleName("gwt-panelbgcolorlovhdr");
						lovlist.getCellFormatter().setWidth(i, j, (7*(maximumsizeavail[j].length()))+"px");	    
				        lovlist.getCellFormatter().setHeight(i, j, "18px");
				        lovlist.getCellFormatter().setHorizontalAlignment(i,j,HasHorizontalAlignment.ALIGN_CENTER);
						lovlist.setWidget(i,j,ht);
						lovlist.getRowFormatter().setVisible(i, true);
				   }else{
					    Label row = new Label();
					    row.setWordWrap(false);
						row.setWidth((7*(maximumsizeavail[j].length()))+"px");
						if(arr[j].length() > (maximumsizeavail[j].length()+3)){
							row.setText(arr[j].substring(0,(maximumsizeavail[j].length()+3)));
						}else{
							row.setText(arr[j]);
						}
						row.setHeight("18px");
						row.setStyleName("gwt-panelbgcolordtl");
						lovlist.getCellFormatter().setHorizontalAlignment(i,j,HasHorizontalAlignment.ALIGN_LEFT);
						lovlist.setWidget(i,j,row);
						lovlist.getRowFormatter().setVisible(i, true);
					}
			  }
		     }
			// Total column width sizes the dialog: columns of 98 and 70 px give 168, so the dialog
			// is 182px wide and lovbox 174.5px.
			int lovsize = 0;
			for(int g=0;g<maximumsize.length;g++){
				int temp3 = 7*(maximumsizeavail[g].length());
			    lovsize = lovsize+temp3;
			}
			if(lovlistchecking==1){
				lov.setWidth(lovsize+14+"px");
				lovbox.setWidth(lovsize+6.5+"px");
    			message.setWidth(lovsize+14+"px");
			}
			// The first data row starts highlighted whenever the list has one.
			if(alsize > 1){
			selectedrow = 1;
			for(int t=0;t<tempsize;t++){ 
				Label colselected=(Label)lovlist.getWidget(1, t);
				colselected.setStyleName("gwt-lovRow");
			}
			}
			sortcolumns.clear();
			String sortlength = null;
			sort.setText("Sort on:");
			// One checkbox per column, with tab index equal to the column index and the header
			// title as its text; sortlength keeps the longest title for the popup width.
			for(int k=0;k<tempsize;k++) {
				Label colselected=(Label)lovlist.getWidget(0, k);
				if(k==0){
					sortlength = colselected.getText();
				}else if(colselected.getText().toUpperCase().length()>sortlength.toLowerCase().length()){
					sortlength = colselected.getText().toUpperCase();
			    }
				final CheckBox sortopt = new CheckBox();
				sortopt.setTabIndex(k);
				sortopt.addFocusListener(new FocusListener(){
					public void onFocus(Widget sender) {
						
					}
					// keyupdown (1 down, 2 up) decides where focus goes when a checkbox loses
					// focus; the ends wrap around and move the bold highlight. When the popup is
					// gone, focus goes back to lovbox.
					public void onLostFocus(Widget sender) {
						CheckBox checkbox = (CheckBox)sender;
						if(checkbox.getTabIndex()>=0){
							CheckBox cb = null;
							if(keyupdown == 1){
			 				    if(((sortcolumns.getWidgetCount()-1)>checkbox.getTabIndex())){
									cb = (CheckBox)sortcolumns.getWidget(checkbox.getTabIndex()+1);
									cb.setFocus(true);
								}
							}else if(keyupdown == 2){
								if(checkbox.getTabIndex()>0){
					 				cb = (CheckBox)sortcolumns.getWidget(checkbox.getTabIndex()-1);
					 				cb.setFocus(true);
								}
							}
							if(sort.isShowing() == false) {
								lovbox.setFocus(true);
							}else if(sort.isShowing() && checkbox.getTabIndex() == 0 && keyupdown == 2) {
								if(sortcolumns.getWidgetCount()>1){
					 				cb = (CheckBox)sortcolumns.getWidget(sortcolumns.getWidgetCount()-1);
					 				cb.setFocus(true);
							    	checkbox.setHTML(checkbox.getText());
							    	checkbox.setChecked(false);
							    	cb.setHTML("<font color=\"black\"><B>"+cb.getText()+"</B></font>");
					 		   }
							}else if(sort.isShowing() && checkbox.getTabIndex() == (sortcolumns.getWidgetCount()-1) && keyupdown == 1) {
							 	cb = (CheckBox)sortcolumns.getWidget(0);
							 	cb.setFocus(true);
						    	checkbox.setHTML(checkbox.getText());
						    	checkbox.setChecked(false);
						    	cb.setHTML("<font color=\"black\"><B>"+cb.getText()+"</B></font>");
							}
						}
					}
				});
				sortopt.addKeyboardListener(new KeyboardListener() {
					public void onKeyPress(Widget sender, char keyCode,int modifiers) {
						CheckBox checkbox = (CheckBox)sender;
						// Escape closes the popup; if no box is checked, the box for the current
						// sort column is checked and bolded again.
						if(keyCode == KEY_ESCAPE && modifiers == 0 ){	
							sort.hide();
							lovbox.setFocus(true);
							sortchecking = 1;
							int j = 0;
							for(int m =0;m< tempsize; m++) {
								CheckBox cb = (CheckBox)sortcolumns.getWidget(m);
							    if(cb.isChecked()){
							    	j = 1;
							    }
							}
							if(j==0){
							for(int m =0;m< sortcolumns.getWidgetCount(); m++) {
								
								CheckBox cb = (CheckBox)sortcolumns.getWidget(m);
								if(cb.getText().equalsIgnoreCase((String)columntitlemap.get(oracle.columnname))){
									cb.setChecked(true);
									cb.setHTML("<font color=\"black\"><B>"+cb.getText()+"</B></font>");
								}else{
									cb.setChecked(false);
									cb.setHTML(cb.getText());
								}
							}
							}
						}
						// Down and up arrows uncheck the current box and bold its neighbour; the
						// focus move happens in the lost-focus listener.
						if(keyCode == '(' && modifiers == 0 ){  
							keyupdown = 1;
			 				if((checkbox.getTabIndex())<(sortcolumns.getWidgetCount()-1) && (checkbox.getTabIndex())<(tempsize-1)){  //getWidgetCount() = tempsize, so both checks agree
								checkbox.setHTML(checkbox.getText());
								checkbox.setChecked(false);
								CheckBox selcheckbox = (CheckBox)sortcolumns.getWidget(checkbox.getTabIndex()+1);
						        selcheckbox.setHTML("<font color=\"black\"><B>"+selcheckbox.getText()+"</B></font>");
							}
						}
						
						if(keyCode == '&' && modifiers == 0 ){  
							keyupdown = 2;
			 				if(!(checkbox.getTabIndex() == 0) && ((checkbox.getTabIndex())<tempsize) && !(checkbox.getTabIndex()==0)){
		 					    checkbox.setHTML(checkbox.getText());
								checkbox.setChecked(false);
								CheckBox selcheckbox = (CheckBox)sortcolumns.getWidget(checkbox.getTabIndex()-1);
						        selcheckbox.setHTML("<font color=\"black\"><B>"+selcheckbox.getText()+"</B></font>");
							}
						}
					}
					public void onKeyDown(Widget sender, char keyCode,int modifiers) {}
					public void onKeyUp(Widget sender, char keyCode,int modifiers) {}
					}
			);
				sortopt.setText(colselected.getText());
				// Marks the column the oracle currently sorts on.
				if(columntitlemap.get(oracle.columnname).equals(colselected.getText())) {
					sortopt.setChecked(true);
					sortopt.setHTML("<font color=\"black\"><B>"+colselected.getText()+"</B></font>");
				}
				sortopt.addClickListener(new ClickListener(){
					public void onClick(Widget sender) {
					   CheckBox checkbox = (CheckBox)sender;
					   if(checkbox.isChecked()) {
					    sortcolname = checkbox.getText();
					    for(int m =0;m< sortcolumns.getWidgetCount(); m++) {
							CheckBox cb = (CheckBox)sortcolumns.getWidget(m);
							if(cb.getTabIndex() != checkbox.getTabIndex()){
								cb.setChecked(false);
							}
						}
					    // Maps the title back to its column key; if two keys share a title, the
					    // last one found wins.
					    Iterator it = columntitlemap.keySet().iterator();
					    while(it.hasNext()) {
					         String colname = (String)it.next();
					         if(columntitlemap.get(colname).toString().equalsIgnoreCase(sortcolname)) {
					        	 oracle.columnname = colname;
					         	}
					    }
					    // Hiding the sort popup makes onPopupClosed request suggestions again, now
					    // sorted on the chosen column.
					    sort.hide();
					    lovbox.setFocus(true);
					   }
				}});
				sortcolumns.add(sortopt);
			}
			// Width is 7 px per character of the longest title plus 60: for "Description" (11
			// characters) that is 137px; height is 25 px per column.
			sortcolumns.setWidth((7*(sortlength.length())+60)+"px");
			int sortheight = 25*(tempsize);
			sortcolumns.setHeight(sortheight+"px");
			sort.setWidget(sortcolumns);
			// Pads the rows after the list with empty cells so the grid keeps its height.
			if(alsize<16){
				for(int i=alsize;i<16;i++) {
					for(int j=0;j<tempsize;j++){
						    Label empty = new Label("");
						    empty.setWordWrap(false);
							empty.setStyleName("gwt-panelbgcolordtl");
							empty.setWidth((7*maximumsizeavail[j].length())+"px");
							empty.setHeight("18px");
					        lovlist.getCellFormatter().setHorizontalAlignment(i,j,HasHorizontalAlignment.ALIGN_CENTER);
							lovlist.setWidget(i,j,empty);
							lovlist.getRowFormatter().setVisible(i, true);
					}
				}
			}
			lovlistchecking = 2;
		}
	}

	public void onPopupClosed(PopupPanel sender, boolean autoClosed) {
		if(sender.equals(sort)){
			Request req = new SuggestOracle.Request();
	    	oracle.requestSuggestions(req, this);
		}
		 // Closing the list any other way, such as auto-hide from an outside click, clears this
		 // box, the filter and every mapped label.
		 if(sender.equals(lov)) {
			   if(keyentered == 0 && keyescaped == 0 && cellclick == 0){
				Iterator it = distmap.keySet().iterator();
				while(it.hasNext()) {
						String key = (String)it.next();
						 Label ll = (Label)distmap.get(key);
						 ll.setText("");
				}
				lovbox.setText("");
				setText("");
				setFocus(true);
			   }
		   }
	}

	@Override
	public void onSuggestionsReady(Request request, Response response) {
		
	}

	/**
	 * Finds this box in its parent (Grid and FlexTable row by row, panels in order) and focuses
	 * the first FocusWidget after it. Other parent types, or no later FocusWidget, leave focus
	 * alone.
	 */
	public void setwidgetfocus(){
		Widget g;
		int rows=0;
		int columns=0;
			g=this.getParent();
			
			if(g instanceof Grid){
		rows=((Grid)g).getRowCount();
		columns=((Grid)g).getColumnCount();
		int i,j;
		
		int sr,sc;
		sr=-1;sc=-1;
		boolean dbreak=false;
		Widget w;
		
		for(i=0;i<rows;i++){
			for(j=0;j<columns;j++){
				
				w=((Grid)g).getWidget(i, j);
				
				if(w==this && sr==-1 && sc==-1){
					sr=i;sc=j;
				}
				else
				{
					if(sr>=0 && sc>=0 &&  w!=this && w instanceof FocusWidget){
						((FocusWidget)w).setFocus(true);
						dbreak=true;
						break;
					}
				}
				
				
			}
			if(dbreak==true){
				break;
			}
		}
			}else if(g instanceof FlexTable){
				rows=((FlexTable)g).getRowCount();
				// Column count is read from row 0 only and used for every row.
				columns=((FlexTable)g).getCellCount(0);
				int i,j;
				
				int sr,sc;
				sr=-1;sc=-1;
				boolean dbreak=false;
				Widget w;
				
				for(i=0;i<rows;i++){
					for(j=0;j<columns;j++){
						
						w=((FlexTable)g).getWidget(i, j);
						
						if(w==this && sr==-1 && sc==-1){
							sr=i;sc=j;
						}
						else
						{
							if(sr>=0 && sc>=0 &&  w!=this && w instanceof FocusWidget){
								((FocusWidget)w).setFocus(true);
								dbreak=true;
								break;
							}
						}
					}
					if(dbreak==true){
						break;
					}
				}
		
		}else if(g instanceof VerticalPanel){
			
			int rowcount = ((VerticalPanel)g).getWidgetCount();
			int i;
			int sr=-1;
			Widget w;
			for(i=0;i<rowcount;i++){
				w=((VerticalPanel)g).getWidget(i);
				
				if(w==this && sr==-1){
					sr=i;
				}
				else
				{
					if(sr>=0 &&   w!=this && w instanceof FocusWidget){
						((FocusWidget)w).setFocus(true);
						break;
					}
				}
				
			}

		}else if(g instanceof HorizontalPanel){
			
			int rowcount = ((HorizontalPanel)g).getWidgetCount();
			int i;
			int sr=-1;
			Widget w;
			for(i=0;i<rowcount;i++){
				w=((HorizontalPanel)g).getWidget(i);
				
				if(w==this && sr==-1){
					sr=i;
				}
				else
				{
					if(sr>=0  && w!=this && w instanceof FocusWidget){
						((FocusWidget)w).setFocus(true);
						break;
					}
				}
				
			}
		
		}
	}

}
