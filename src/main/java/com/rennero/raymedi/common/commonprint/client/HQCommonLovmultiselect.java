/*
 * Shows a multi-select pick list in a dialog. A suggest box filters rows that arrive through
 * getlovlist, a grid shows up to fifteen of them at a time under a header row, and a second dialog
 * of check boxes picks the column the list is sorted on. show binds the dialog to a caller's text
 * box and asks the oracle for rows. Arrow keys move a highlighted row, Shift+Space marks or
 * unmarks it, and Enter or a double click writes the marked names into that box and the marked
 * codes into the labels held in distmap. Integer flags shared by the key, click, popup and list
 * handlers decide whether an incoming list redraws the grid, so their resets in show, getlovlist
 * and onPopupClosed must stay in step.
 */
package com.rennero.raymedi.common.commonprint.client;

import com.rennero.raymedi.common.gwt.client.RSRead;
import com.rennero.raymedi.common.gwt.client.Result;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.DecoratorPanel;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FocusListener;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.KeyboardListener;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupListener;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.SourcesTableEvents;
import com.google.gwt.user.client.ui.SuggestBox;
import com.google.gwt.user.client.ui.SuggestOracle;
import com.google.gwt.user.client.ui.TableListener;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Acts as its own listener for keys, grid clicks and popups, and as the callback for the oracle
 * and the query fetch.
 */
public class HQCommonLovmultiselect extends ItemSuggestOraclemultiselect implements AsyncCallback,KeyboardListener,SuggestOracle.Callback,TableListener,PopupListener 
{
	public VerticalPanel main = new VerticalPanel();
	VerticalPanel lovbase = new VerticalPanel();
	DecoratorPanel dp = new DecoratorPanel();
	public DialogBox lov = new DialogBox();
	/**
	 * Used once, in the constructor, to fetch the query text handed to the oracle.
	 */
	private RSRead dbread = new RSRead();
	/**
	 * A separate oracle that feeds lovbox. This class fills its query, columnname, connection,
	 * hmap and hqc fields and calls requestSuggestions on it with itself as callback.
	 */
	public ItemSuggestOraclemultiselect oracle = new ItemSuggestOraclemultiselect();
	public SuggestBox lovbox = new SuggestBox(oracle);
	/**
	 * getlovlist resizes it to sixteen rows. Row 0 holds the column titles and column 0 holds
	 * serial numbers, so rows 1 to 15 show data; scrolling further down inserts more rows.
	 */
	public Grid lovlist = new Grid(1,1);
	public DialogBox sort = new DialogBox();
	public VerticalPanel sortcolumns = new VerticalPanel();
	/**
	 * Grid row currently highlighted; 0 means none, since row 0 is the header. It indexes
	 * lovarrlistnew and selectedcolvalue directly, because both keep the header entry at index 0.
	 */
	public int selectedrow=0;
	/**
	 * Number of fields in each list entry; the grid has tempsize+1 columns because of the
	 * serial-number column.
	 */
	public int tempsize = 0;
	/**
	 * Entries drawn on a full draw, header included, capped at sixteen; filler rows start at this
	 * index.
	 */
	public int alsize = 0;
	/**
	 * Counter shared by the arrow, Shift+Space, Ctrl, Enter and Escape handlers. Each acts only
	 * while it is even and bumps it afterwards, so of two such key events in a row only the first
	 * has an effect.
	 */
	public int checking = 0;
	/**
	 * Column key, as found in the header entry, to the title shown in the grid header and on the
	 * sort check boxes; the sort listeners also search it in reverse.
	 */
	public HashMap columntitlemap = new HashMap();
	/**
	 * Header title, matched ignoring case, to a Label that receives the code list on commit and is
	 * blanked on Escape, on a full draw and on a close without commit.
	 */
	public HashMap distmap=new HashMap();
	public String sortcolname;
	/**
	 * Set to 1 when Escape closes the sort dialog, so the next counted Escape on lovbox only
	 * clears it instead of closing the list.
	 */
	public int sortchecking = 0;
	public Label message = new Label();
	/**
	 * List last drawn, header entry at index 0. show sets it to null so that the next incoming
	 * list is drawn; onPopupClosed empties it.
	 */
	public ArrayList<Suggestion> lovarrlistnew = null;
	/**
	 * Row numbers, as strings, of grid rows already inserted while scrolling down, so a later pass
	 * over the same row shows it again rather than inserting it twice.
	 */
	public ArrayList availrow = new ArrayList();
	/**
	 * Last arrow pressed in the sort dialog, 1 for down and 2 for up; the check boxes' focus
	 * listener reads it to decide where focus goes.
	 */
	public int keyupdown = 0;
	/**
	 * Width templates for the data columns, room for at most twenty. Only their lengths matter: a
	 * cell is 7 pixels wide per template character, and text longer than the length plus three is
	 * cut.
	 */
	public String[] maximumsizeavail = new String[20];
	/**
	 * 1 until the first full draw, which sets the templates and the dialog widths; then 2, so
	 * later draws keep both.
	 */
	public int lovlistchecking = 1;
	public TextBox inputbox = new TextBox();
	/**
	 * First field of each drawn entry, header included, so its indexes match grid rows; on commit
	 * it supplies the name for the highlighted row.
	 */
	ArrayList selectedcolvalue = new ArrayList();
	/**
	 * keyentered, keyescaped and cellclick are set just before lov is hidden by Enter, Escape or a
	 * double click, so onPopupClosed can tell those closes from any other; a full draw resets all
	 * three.
	 */
	int keyentered = 0;
	int keyescaped = 0;
	int cellclick = 0;
	/**
	 * Set by Delete, as lovbackspcchecking is by Backspace, when lovbox holds one character;
	 * lovkeyup is set when it holds one character on any key release. Any of them at 1 keeps
	 * getlovlist's first skip test from holding.
	 */
	int lovpopuptimes = 0;
	int lovbackspcchecking = 0;
	int lovkeyup = 0;
	/**
	 * 1 after Shift+Space toggles a mark. The next list that arrives with sortoption 0 is then not
	 * drawn; instead the last character of lovbox is removed and this flag cleared.
	 */
	int lovspcebar = 0;
	/**
	 * Codes of marked rows, read from grid column 2; checked whenever a row is drawn to decide
	 * whether its serial cell shows the tick.
	 */
	ArrayList selectedcode = new ArrayList();
	/**
	 * Marked code to its name from grid column 1. Its iteration order, which HashMap does not fix,
	 * sets the order of the committed names and codes.
	 */
	HashMap selectednamecode = new HashMap();
	ArrayList<Suggestion> lovtabcheck = null;
	/**
	 * 1 after the sort dialog closes. This makes the second and third skip tests in getlovlist
	 * fail, so the re-sorted list is drawn; that draw and the closing of lov reset it.
	 */
	int sortoption = 0;
	/**
	 * Row number as a string to the time, in milliseconds, of that row's last click not counted as
	 * a double click; show clears it.
	 */
	HashMap cellclicked = new HashMap();
	
	
	/**
	 * Builds both dialogs and registers this object on them, on lovbox and on the grid. The query
	 * text is fetched here: the request map names ajaxquery as the id and passes the argument, and
	 * processSuccess takes it from the returned map before the constructor goes on.
	 */
	public HQCommonLovmultiselect(String ajaxquery,String ColumnName,String titlename)
	{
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
		HashMap m = new HashMap();
		m.put("ajax_id", "ajaxquery");
		m.put("ajaxid", ajaxquery);
        Result r = dbread.getResult(m);
        Map hh= (Map)r.getMap();
        processSuccess(hh);
		message.setText("Press Ctrl Button to Sort") ;
		message.setWidth("290px");
		message.setHeight("18px");
		sortcolumns.setSpacing(0);
		sort.addPopupListener(this);
		// The starting sort column; its title decides which sort check box starts ticked.
		oracle.columnname=ColumnName;
		sort.setAnimationEnabled(true);
		sort.setAutoHideEnabled(true);
		message.setStyleName("gwt-panelbgcolorlov");
		lov.setPopupPosition(200, 150);
		sort.setPopupPosition(300,250);
		lovbox.addKeyboardListener(this);
		lovlist.addTableListener(this);
		lov.setStyleName("gwt-panelbgcolorlov");
		lov.setHTML("&nbsp;<B>" +"<font size=\"2\" color=\"white\" family=\"Arial,sans-serif\">" + titlename +":" + "</font></B>");
		lovlist.setCellPadding(1);
		lovlist.setCellSpacing(0);
		lovbase.add(lovbox);
		lovbase.add(lovlist);
		lovbase.add(message);
		lov.setWidget(lovbase);
		dp.add(lov);
	}
	
	public void setsrcwidget(HashMap hmap)
	{
		oracle.hmap=hmap;
	}
	
	public HashMap getsrcwidget()
	{
		return oracle.hmap;
	}
	
	public void getdistwidgets(HashMap distmap)
	{
		this.distmap=distmap;
	}
	
	 public void setmainpopupposition(int x , int y)
	 {
		 lov.setPopupPosition(x, y);
	 }	
	 
	 public void setsortpopupposition(int x , int y)
	 {
		 sort.setPopupPosition(x, y);
	 	
	 }	
	 
	 public void setconnection(String con)
	 {
		 oracle.connection=con;
	 }
	 
	 /**
	  * Hands the oracle a reference to a list object and asks for suggestions with this object as
	  * callback, without showing the dialog.
	  */
	 public void setvalue(HQCommonLovmultiselect hqc)
	 {
		 oracle.hqc=hqc;
		 Request req = new Request();
		 oracle.requestSuggestions(req, this);
	 }
	 
	 /**
	  * Resets the per-opening state and binds the dialog to the caller's box. A null lovarrlistnew
	  * makes the third skip test in getlovlist fail and a selectedrow of 0 the first, so the list
	  * answering this request is drawn unless lovspcebar is still 1; onPopupClosed clears that
	  * flag.
	  */
	 public void show(TextBox inputbox)
	 {
		 lovarrlistnew=null;
		 selectedrow = 0;
		 lovpopuptimes = 0;
		 lovbackspcchecking = 0;
		 lovkeyup = 0;
		 cellclicked.clear();
		 this.inputbox = inputbox;
		 // A comma-joined value, as a commit writes, is not used as a filter; lovbox then starts
		 // empty.
		 if(this.inputbox.getText().contains(","))
		 {
			 lovbox.setText("");
		 }
		 else
		 {
		 lovbox.setText(this.inputbox.getText().trim());
		 }
		 Request req = new Request();
		 oracle.requestSuggestions(req, this);
		 lov.show();
		 lovbox.setFocus(true);
	 }
	 
	 public void hide()
	 {
		lov.hide();
	 }
	 
	 public void setdisplaycolumns(HashMap columntitlemap)
	 {
		 this.columntitlemap=columntitlemap;
	 }
	 
	 /**
	  * A click on another data row moves the highlight there; a quick second click on the
	  * highlighted row commits, building the same texts as Enter. Clicks on the header row or on
	  * filler rows at or beyond the list size only update the click times.
	  */
	 public void onCellClicked(SourcesTableEvents sender, int row, int cell)
	 {
		int celldoubleclicked = 0;
		// Double clicks are found per row. The first click stores its time; a later one within 200
		// ms counts as double and leaves the stored time alone, a slower one replaces it. Example:
		// clicks at 1000, 1150 and 1500 ms are single, double, then single with 1500 stored.
		if(!cellclicked.containsKey(Integer.toString(row)))
		{
			Date firstclick = new Date(); 
			cellclicked.put(Integer.toString(row), firstclick.getTime());
		}
		else
		{
			Date secondclick = new Date(); 
			Long secondclickvalue = (Long)cellclicked.get(Integer.toString(row));
			long diffdate = (secondclick.getTime()-secondclickvalue);
			if(diffdate < 200)
			{
				celldoubleclicked = 1;
			}
			else
			{
				celldoubleclicked = 0;
				cellclicked.put(Integer.toString(row), secondclick.getTime());
			}
		}		
		
		if(row != 0 && row < lovarrlistnew.size() && row != selectedrow)
		{
			// Loops run to tempsize inclusive because column 0 holds the serial number. Every cell
			// holds a Label or an HTML, which extends Label, so the casts hold.
			for(int t=0;t<tempsize+1;t++)
			{
				Label colselected = (Label)lovlist.getWidget(selectedrow, t);
				colselected.setStyleName("gwt-panelbgcolordtl");
			}
			for(int t=0;t<tempsize+1;t++)
			{
				Label colselected = (Label)lovlist.getWidget(row, t);
				colselected.setStyleName("gwt-lovRow");
			}
			lovbox.setFocus(true);
			selectedrow = row;
		}
		else if(row != 0 && row < lovarrlistnew.size() && row == selectedrow && celldoubleclicked == 0)
		{
			lovbox.setFocus(true);
		}
		else if(row != 0 && row < lovarrlistnew.size() && row == selectedrow && celldoubleclicked == 1)
		{
			// Names of marked rows, joined by commas, go to inputbox; their codes go to each
			// distmap label whose key matches a header title. The highlighted row is added if it
			// is not already marked. Example: marked A with name Alpha and highlighted code B with
			// name Beta give Alpha,Beta and (A,B).
			StringBuffer sb = new StringBuffer();
			StringBuffer keyvalue = new StringBuffer();
			int m;
			sb.setLength(0);
			// Only the first pass builds the strings; every pass from column 1 up to tempsize
			// looks up that column's title in distmap, so each matching label gets the same code
			// list.
			for(int i=1;i<tempsize+1;i++)
			{
				if(i == 1)
				{
					
					Iterator itnames = selectednamecode.keySet().iterator();
					m = 0;
					while(itnames.hasNext())
					{
						if(m == 0)
						{
							String key=(String)itnames.next();						
							sb.append((String)selectednamecode.get(key));
							keyvalue.append('(').append(key);
						}
						else
						{
							String key=(String)itnames.next();						
							sb.append(',').append((String)selectednamecode.get(key));
							keyvalue.append(',').append(key);
						}
						m++;
					}
					// Grid column 2 holds the code; the name comes from selectedcolvalue at the
					// same row.
					Label presentselect = (Label)lovlist.getWidget(selectedrow,2);
					if(!(selectednamecode.containsKey(presentselect.getText())))
					{
						
						if(selectednamecode.size()>0)
						{
							sb.append(',').append(selectedcolvalue.get(selectedrow));
							keyvalue.append(',').append(presentselect.getText());
						}
						else
						{
							sb.append(selectedcolvalue.get(selectedrow));
							keyvalue.append(presentselect.getText());
						}
					}
					inputbox.setText(sb.toString());
					keyvalue.append(")");
				}
				Label rowvalue = (Label)lovlist.getWidget(0, i);
					Iterator it = distmap.keySet().iterator();
					while(it.hasNext())
					{
						String key=(String)it.next();
						if(key.equalsIgnoreCase(rowvalue.getText().toString()))
						{	
							Label l = (Label)distmap.get(key);
							l.setText(keyvalue.toString());
							break;
						}
					}
			}
			
			// Set before hiding so onPopupClosed keeps the texts just written instead of blanking
			// them.
			cellclick = 1;
			lov.hide();
			selectednamecode.clear();
			selectedcode.clear();
			inputbox.setFocus(true);
		}

	}
	
	/**
	 * Moves the highlight with the arrow keys in lovbox while showing at most fifteen data rows.
	 * Past the fifteenth row the grid scrolls: the top visible row is hidden, the next one is
	 * shown or first inserted, and the visible rows are renumbered 1 to 15.
	 */
	public void onKeyPress(Widget sender, char keyCode, int modifiers) 
	{
		// '(' is the down arrow key code
		if(keyCode=='(' && modifiers==0 && sender.equals(lovbox))
		{			
			if(checking%2 == 0)
			{
				// Data entries sit at indexes 1 to size-1, so down does nothing when no row is
				// highlighted or the last entry already is.
				if(selectedrow > 0 && selectedrow < lovarrlistnew.size()-1)
				{
					// From row 15 on, the next row lies outside the first sixteen grid rows.
					// Example: at row 15, row 1 is hidden and row 16 inserted, leaving rows 2 to
					// 16 visible.
					if(selectedrow >= 15)
					{
						HTML row1;
						Label row2;
						lovlist.getRowFormatter().setVisible(selectedrow-14,false);
						// The first time a row is reached it is inserted and filled from the list
						// entry with the same index; later visits reuse it.
						if(!availrow.contains(Integer.toString(selectedrow+1)))
						{
							availrow.add(Integer.toString(selectedrow+1));
							lovlist.insertRow(selectedrow+1);
							for(int t=0;t<tempsize+1;t++)
							{
								Label colselected = (Label)lovlist.getWidget(selectedrow, t);
								colselected.setStyleName("gwt-panelbgcolordtl");
							}
							Suggestion temppp = lovarrlistnew.get(selectedrow+1);
						    String tempp = temppp.getReplacementString();
						    // The replacement string is bracketed: the first character and
						    // everything from the last ']' are dropped, then the fields are split
						    // on the separator, with -1 keeping trailing empty fields.
						    tempp = tempp.substring(1,tempp.lastIndexOf(']'));
					        String[] arr = tempp.split(", ###&&&###", -1);
							for(int t=0;t<tempsize+1;t++)
							{
								if(t == 0)
								{									
									row1=new HTML();
									// arr[1] is what grid column 2 shows, the code compared
									// against the marks.
									if(selectedcode.contains(arr[1]))
									{
										// Padding shrinks as the number grows, five, three or two
										// spaces for one, two or three digits, so the tick lines
										// up. A marked serial cell has word-wrap on, which the
										// Shift+Space handler reads as the mark.
										if(Integer.toString(selectedrow+1).trim().length() == 1)
										{
											row1.setHTML(Integer.toString(selectedrow+1)+"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<img src=\"../images/enable.gif\" align=\"top\"/>");											
										}
										else if(Integer.toString(selectedrow+1).trim().length() == 2)
										{
											row1.setHTML(Integer.toString(selectedrow+1)+"&nbsp;&nbsp;&nbsp;<img src=\"../images/enable.gif\" align=\"top\"/>");
										}
										else if(Integer.toString(selectedrow+1).trim().length() == 3)
										{
											row1.setHTML(Integer.toString(selectedrow+1)+"&nbsp;&nbsp;<img src=\"../images/enable.gif\" align=\"top\"/>");
										}
										row1.setWordWrap(true);
									}
									else
									{
										row1.setWordWrap(false);
										row1.setText(Integer.toString(selectedrow+1));
									}
									row1.setWidth("40px");
									row1.setHeight("18px");
									row1.setStyleName("gwt-lovRow");
									lovlist.getCellFormatter().setHorizontalAlignment(selectedrow+1, t, HasHorizontalAlignment.ALIGN_LEFT);
									lovlist.setWidget(selectedrow+1, t, row1);
								}
								else
								{											
									row2=new Label();
									row2.setWordWrap(false);
									// Text longer than the column template plus three characters
									// is cut to that length.
									if(arr[t-1].length()> maximumsizeavail[t-1].length()+3)
									{
										row2.setText(arr[t-1].substring(0, maximumsizeavail[t-1].length()+3));
									}
									else
									{
										row2.setText(arr[t-1]);
									}
									row2.setWidth(7*maximumsizeavail[t-1].length() + "px");
									row2.setHeight("18px");
									row2.setStyleName("gwt-lovRow");																	
									lovlist.getCellFormatter().setHorizontalAlignment(selectedrow+1, t, HasHorizontalAlignment.ALIGN_LEFT);													
									lovlist.setWidget(selectedrow+1, t, row2);
									
								}
							}
							selectedrow = selectedrow+1;
						}
						else
						{
							if(!lovlist.getRowFormatter().isVisible(selectedrow+1))
							{
								lovlist.getRowFormatter().setVisible(selectedrow+1,true);
								lovlist.getRowFormatter().setVisible(selectedrow-14,false);							
							}							
							for(int t=0;t<tempsize+1;t++)
							{
								Label colselected = (Label)lovlist.getWidget(selectedrow, t);
								colselected.setStyleName("gwt-panelbgcolordtl");
							}
							selectedrow = selectedrow + 1;
							for(int t=0;t<tempsize+1;t++)
							{
								Label colselected = (Label)lovlist.getWidget(selectedrow, t);
								colselected.setStyleName("gwt-lovRow");
							}						
						}		
						// Renumbering runs when the highlight reaches the grid's last row or the
						// next row is hidden, and labels count from the top of the visible window.
						// Example: a highlight on row 20 relabels rows 6 to 20 as k-5, giving 1 to
						// 15.
						if(lovlist.getRowCount()-1 == selectedrow)
						{
							for(int k = selectedrow-14;k<=selectedrow;k++)
							{
								HTML colselected = (HTML)lovlist.getWidget(k, 0);
								Label colvalue = (Label)lovlist.getWidget(k, 2);
								if(selectedcode.contains(colvalue.getText()))
								{
									if(Integer.toString(k-(selectedrow-15)).trim().length() == 1)
									{
										colselected.setHTML(Integer.toString(k-(selectedrow-15))+"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<img src=\"../images/enable.gif\" align=\"top\"/>");
									}
									else if(Integer.toString(k-(selectedrow-15)).trim().length() == 2)
									{
										colselected.setHTML(Integer.toString(k-(selectedrow-15))+"&nbsp;&nbsp;&nbsp;<img src=\"../images/enable.gif\" align=\"top\"/>");
									}
									else if(Integer.toString(k-(selectedrow-15)).trim().length() == 3)
									{
										colselected.setHTML(Integer.toString(k-(selectedrow-15))+"&nbsp;&nbsp;<img src=\"../images/enable.gif\" align=\"top\"/>");
									}
									colselected.setWordWrap(true);
								}
								else
								{
									colselected.setText(Integer.toString(k-(selectedrow-15)));
									colselected.setWordWrap(false);
								}
							}
						}						
						else if(lovlist.getRowCount()-1 > selectedrow && !lovlist.getRowFormatter().isVisible(selectedrow+1))
						{
							for(int k = selectedrow-14;k<=selectedrow;k++)
							{
								HTML colselected = (HTML)lovlist.getWidget(k, 0);
								Label colvalue = (Label)lovlist.getWidget(k, 2);
								if(selectedcode.contains(colvalue.getText()))
								{
									if(Integer.toString(k-(selectedrow-15)).trim().length() == 1)
									{
										colselected.setHTML(Integer.toString(k-(selectedrow-15))+"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<img src=\"../images/enable.gif\" align=\"top\"/>");
									}
									else if(Integer.toString(k-(selectedrow-15)).trim().length() == 2)
									{
										colselected.setHTML(Integer.toString(k-(selectedrow-15))+"&nbsp;&nbsp;&nbsp;<img src=\"../images/enable.gif\" align=\"top\"/>");
									}
									else if(Integer.toString(k-(selectedrow-15)).trim().length() == 3)
									{
										colselected.setHTML(Integer.toString(k-(selectedrow-15))+"&nbsp;&nbsp;<img src=\"../images/enable.gif\" align=\"top\"/>");
									}
									colselected.setWordWrap(true);
								}
								else
								{
									colselected.setText(Integer.toString(k-(selectedrow-15)));
									colselected.setWordWrap(false);
								}
							}							
						}						
					}
					else
					{
						// Below row 15 every row is already visible, so only the highlight moves.
						for(int t=0;t<tempsize+1;t++)
						{
							Label colselected = (Label)lovlist.getWidget(selectedrow, t);
							colselected.setStyleName("gwt-panelbgcolordtl");
						}			
						selectedrow = selectedrow + 1;				
						for(int t=0;t<tempsize+1;t++)
						{
							Label colselected = (Label)lovlist.getWidget(selectedrow, t);
							colselected.setStyleName("gwt-lovRow");
						}					
					}					
				}				
			}
			// Counted whether or not the highlight moved.
			checking = checking + 1;
		}
		
		// '&' is the up arrow key code
		if(keyCode=='&' && modifiers==0 && sender.equals(lovbox))
		{			
			if(checking%2 == 0)
			{
				// Up stops at row 1, the first data row.
				if(selectedrow > 0 && selectedrow <= lovarrlistnew.size()-1 && selectedrow != 1)
				{
					// When the row above is hidden the window scrolls up one: that row is shown,
					// the row fifteen below it hidden, and the fifteen rows from it down
					// relabelled 1 to 15. Example: a highlight on row 7 shows row 6, hides row 21
					// and labels rows 6 to 20 as k-5.
					if(!lovlist.getRowFormatter().isVisible(selectedrow-1))
					{
						lovlist.getRowFormatter().setVisible(selectedrow-1,true);
						lovlist.getRowFormatter().setVisible(selectedrow+14,false);		
						for(int k = selectedrow-1;k<selectedrow-1+15;k++)
						{
							HTML colselected = (HTML)lovlist.getWidget(k, 0);
							Label colvalue = (Label)lovlist.getWidget(k, 2);
							if(selectedcode.contains(colvalue.getText()))
							{
								if(Integer.toString(k-selectedrow+2).trim().length() == 1)
								{
									colselected.setHTML(Integer.toString(k-selectedrow+2)+"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<img src=\"../images/enable.gif\" align=\"top\"/>");
								}
								else if(Integer.toString(k-selectedrow+2).trim().length() == 2)
								{
									colselected.setHTML(Integer.toString(k-selectedrow+2)+"&nbsp;&nbsp;&nbsp;<img src=\"../images/enable.gif\" align=\"top\"/>");
								}
								else if(Integer.toString(k-selectedrow+2).trim().length() == 3)
								{
									colselected.setHTML(Integer.toString(k-selectedrow+2)+"&nbsp;&nbsp;<img src=\"../images/enable.gif\" align=\"top\"/>");
								}
								colselected.setWordWrap(true);
							}
							else
							{
								colselected.setText(Integer.toString(k-selectedrow+2));
								colselected.setWordWrap(false);
							}
						}
					}					
					for(int t=0;t<tempsize+1;t++)
					{
						Label colselected = (Label)lovlist.getWidget(selectedrow, t);
						colselected.setStyleName("gwt-panelbgcolordtl");
					}					
					selectedrow = selectedrow - 1;
					for(int t=0;t<tempsize+1;t++)
					{
						Label colselected = (Label)lovlist.getWidget(selectedrow, t);
						colselected.setStyleName("gwt-lovRow");
					}					
				}				
			}
			checking = checking + 1;
		}	
		   
	}
	
	/**
	 * Acts on key release in lovbox. Shift+Space toggles the mark on the highlighted row, Ctrl
	 * opens the sort dialog, Enter commits, Escape clears and closes, and Backspace or Delete on
	 * an empty box asks the oracle again.
	 */
	public void onKeyUp(final Widget sender, final char keyCode, final int modifiers) 
	{		
		if(sender.equals(lovbox))
		{
			if(lovbox.getText().trim().length() ==1)
			{
				lovkeyup = 1;
			}
			// GWT passes 1 for Shift, and 32 is the space key. The serial cell's word-wrap flag
			// tells the state: off means unmarked.
			if(modifiers==1 && keyCode==32)
			{
				if(checking%2 == 0)
				{
					lovspcebar = 1;
					HTML colselected = (HTML)lovlist.getWidget(selectedrow, 0); 
					if(!colselected.getWordWrap())
					{
						colselected.setWordWrap(true);
						colselected.setHeight("18px");
						lovlist.getCellFormatter().setHorizontalAlignment(selectedrow,0,HasHorizontalAlignment.ALIGN_LEFT);
						lovlist.getCellFormatter().setVerticalAlignment(selectedrow,0,HasVerticalAlignment.ALIGN_MIDDLE);
						colselected.setStyleName("gwt-lovRow");
						// A cell that already carries padding only gets the tick appended;
						// otherwise the padding is chosen by the number's digit count, as when
						// rows are drawn.
						if(colselected.getHTML().contains("&nbsp;"))
						{
							if(colselected.getHTML().contains("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"))
							{
								colselected.setHTML(colselected.getHTML()+"<img src=\"../images/enable.gif\" align=\"top\"/>");
							}
							else if(colselected.getHTML().contains("&nbsp;&nbsp;&nbsp;"))
							{
								colselected.setHTML(colselected.getHTML()+"<img src=\"../images/enable.gif\" align=\"top\"/>");
							}
							else if(colselected.getHTML().contains("&nbsp;&nbsp;"))
							{
								colselected.setHTML(colselected.getHTML()+"<img src=\"../images/enable.gif\" align=\"top\"/>");
							}							
						}
						else if(!colselected.getHTML().contains("&nbsp;") && colselected.getText().trim().length() == 1)								
						{
							colselected.setHTML(colselected.getText()+"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<img src=\"../images/enable.gif\" align=\"top\"/>");
						}
						else if(!colselected.getHTML().contains("&nbsp;") && colselected.getText().trim().length() == 2)
						{
							colselected.setHTML(colselected.getText()+"&nbsp;&nbsp;&nbsp;<img src=\"../images/enable.gif\" align=\"top\"/>");
						}
						else if(!colselected.getHTML().contains("&nbsp;") && colselected.getText().trim().length() == 3)
						{
							colselected.setHTML(colselected.getText()+"&nbsp;&nbsp;<img src=\"../images/enable.gif\" align=\"top\"/>");
						}
						
						lovlist.setWidget(selectedrow, 0, colselected);
						Label codevalue = (Label)lovlist.getWidget(selectedrow, 2);
						Label namevalue = (Label)lovlist.getWidget(selectedrow, 1);
						selectednamecode.put(codevalue.getText(), namevalue.getText());
						selectedcode.add(codevalue.getText());					
					}
					else
					{
						// Unmarking sets the plain number back as text, which drops the tick,
						// removes the code from both stores and asks the oracle again.
						colselected.setWordWrap(false);
						colselected.setText(colselected.getText().toString().trim());
						Label codevalue = (Label)lovlist.getWidget(selectedrow, 2);
						selectednamecode.remove(codevalue.getText());
						selectedcode.remove(codevalue.getText());
						Request req = new Request();
						oracle.requestSuggestions(req, this);
					}
				}
				checking = checking + 1;
			}
			// Ctrl alone, or with GWT's Ctrl flag 2, opens the sort dialog and focuses the ticked
			// column.
			if(keyCode== KEY_CTRL && modifiers==0 && sender.equals(lovbox) || keyCode== KEY_CTRL && modifiers==2 && sender.equals(lovbox))
			{				
				if(checking%2 == 0)
				{
					sort.show();					
					for(int k=0;k<sortcolumns.getWidgetCount();k++)
					{
						CheckBox click = (CheckBox)sortcolumns.getWidget(k);					
						if(click.isChecked())
						{
							click.setFocus(true);
						}
					}
				}
				checking = checking + 1;
			}
			// Enter needs at least one data entry, since index 0 is the header, and builds the
			// same texts as a double click.
			if(keyCode== KEY_ENTER && modifiers==0 && sender.equals(lovbox) && lovarrlistnew.size()>1)
			{
				if(checking%2 == 0)
				{
					StringBuffer sb = new StringBuffer();
					StringBuffer keyvalue = new StringBuffer();
					int m;
					sb.setLength(0);
					for(int i=1;i<tempsize+1;i++)
					{
						if(i == 1)
						{
							
							Iterator itnames = selectednamecode.keySet().iterator();
							m = 0;
							while(itnames.hasNext())
							{
								if(m == 0)
								{
									String key=(String)itnames.next();						
									sb = sb.append((String)selectednamecode.get(key));
									keyvalue.append('(').append(key);
								}
								else
								{
									String key=(String)itnames.next();						
									sb = sb.append(',').append((String)selectednamecode.get(key));
									keyvalue.append(',').append(key);
								}
								m++;
							}
							Label presentselect = (Label)lovlist.getWidget(selectedrow,2);
							if(!(selectednamecode.containsKey(presentselect.getText())))
							{
								
								if(selectednamecode.size()>0)
								{
									sb = sb.append(',').append(selectedcolvalue.get(selectedrow));
									keyvalue.append(',').append(presentselect.getText());
								}
								else
								{
									sb = sb.append(selectedcolvalue.get(selectedrow));
									keyvalue.append(presentselect.getText());
								}
							}
							inputbox.setText(sb.toString());
							keyvalue.append(")");
						}
						Label rowvalue = (Label)lovlist.getWidget(0, i);
							Iterator it = distmap.keySet().iterator();
							while(it.hasNext())
							{
								String key=(String)it.next();
								if(key.equalsIgnoreCase(rowvalue.getText().toString()))
								{	
									Label l = (Label)distmap.get(key);
									l.setText(keyvalue.toString());
									break;
								}
							}
					}					
					// Set before hiding so onPopupClosed keeps the committed texts.
					keyentered = 1;
					lov.hide();
					selectednamecode.clear();
					selectedcode.clear();
					inputbox.setFocus(true);
				}
				checking = checking + 1;
			}
			if(keyCode== KEY_ESCAPE && modifiers==0 && lovbox.equals(sender))
			{				
				if(checking%2 == 0)
				{
					// sortchecking at 1 means Escape just closed the sort dialog; this event then
					// only clears the flag and the list stays open.
					if(sortchecking == 0)
					{
						lovbox.setText("");
						Iterator it = distmap.keySet().iterator();
						while(it.hasNext())
						{
							String key=(String)it.next();
							Label l = (Label)distmap.get(key);
							l.setText("");
						}
						keyescaped = 1;
						lov.hide();
						selectednamecode.clear();
						selectedcode.clear();
						inputbox.setText("");
						inputbox.setFocus(true);
					}
					sortchecking = 0;
				}
				checking = checking + 1;
			}	
			// With lovbox left empty by Backspace or Delete, the oracle is asked again with an
			// empty request.
			if(keyCode== KEY_BACKSPACE && modifiers==0 && lovbox.getText().trim().length() == 0)
			{
				Request req = new Request();
				oracle.requestSuggestions(req, this);
			}
			if(keyCode== KEY_DELETE && modifiers==0 && lovbox.getText().trim().length() == 0)
			{
				Request req = new Request();
				oracle.requestSuggestions(req, this);
			}
			// These flags let getlovlist draw the next list even though lovbox holds one
			// character.
			if(keyCode== KEY_DELETE && modifiers==0 && lovbox.getText().trim().length() == 1)
			{
				lovpopuptimes = 1;
			}
			if(keyCode== KEY_BACKSPACE && modifiers==0 && lovbox.getText().trim().length() == 1)
			{
				lovbackspcchecking = 1;
			}
		}
	}
	
	public void onKeyDown(final Widget sender, final char keyCode, final int modifiers) 
	{
	}
	
	/**
	 * Failures are ignored; the oracle keeps whatever query it had.
	 */
	public void onFailure(Throwable caught) 
	{
		
	}

	/**
	 * Only HashMap results are read; anything else is dropped.
	 */
	public void onSuccess(final Object result)
	{		
	    if (result instanceof HashMap)
	    {		       
	           processSuccess((Map)result);
	    }		   
	}	
	
	/**
	 * Expects data to be a list of rows whose first row holds the query text at index 1; a missing
	 * or empty list throws.
	 */
	private void processSuccess(final Map result)
	{			 
		   Map map = result;
	       ArrayList data = (ArrayList)map.get("data");
	       ArrayList tempdata = (ArrayList)data.get(0);
		   oracle.query=(String)tempdata.get(1);		   
	}
	
	/**
	 * Draws the given list unless one of three tests keeps the current drawing: one character in
	 * lovbox with a nonempty caller box, a highlight past row 1 and none of the one-character
	 * flags set; a pending Shift+Space toggle; or a list the same size as the one drawn. The last
	 * two hold only with no sort pending. Entry 0 is the header, whose fields are column keys.
	 */
	public void getlovlist(final ArrayList<Suggestion> lovarrlist)
	{
		// &&sortoption == 0 is used because when sorting in lov the data are fetched based on the sort columns selected
		if((lovbox.getText().trim().length() == 1 && inputbox.getText().trim().length() > 0 && selectedrow > 1 && lovpopuptimes == 0 && lovbackspcchecking == 0 && lovkeyup == 0) || (lovspcebar == 1 && sortoption == 0) || (lovspcebar == 0 && lovarrlistnew != null && lovarrlist.size()==lovarrlistnew.size() && sortoption == 0))
		{
			// A pending toggle is consumed here: the last character of lovbox is removed and the
			// flag cleared.
			if(lovspcebar == 1 && sortoption == 0)
			{
				if(lovbox.getText().length() > 0)
				{
					lovbox.setText(lovbox.getText().substring(0,(lovbox.getText().length()-1)));
				}
				lovspcebar = 0;
			}
		}
		else
		{
			// A full draw resets the sort and close flags, the per-row first fields and every
			// distmap label.
			sortoption = 0;
			keyentered = 0;
			keyescaped = 0;
			cellclick = 0;
			selectedcolvalue.clear();
			Iterator it = distmap.keySet().iterator();
			while(it.hasNext())
			{
				String key=(String)it.next();
				Label l = (Label)distmap.get(key);
				l.setText("");
			}
			
			// The header entry sets the column count: tempsize is the number of its fields after
			// stripping the brackets and splitting on the separator.
			Suggestion temp = lovarrlist.get(0);
		    String temp1 = temp.getReplacementString();
		    temp1 = temp1.substring(1,temp1.lastIndexOf(']'));
	        String[] arr1 = temp1.split(", ###&&&###");
			tempsize = arr1.length;
			if(availrow != null)
			{
				availrow.clear();
			}
			lovarrlistnew = lovarrlist;
			lovlist.clear();
			alsize = lovarrlist.size();		
			// Sixteen rows, the header plus fifteen data rows; later rows are reached by
			// scrolling, which inserts them.
			lovlist.resize(16, tempsize+1);
			if(alsize > 16)
			{
				alsize = 16;	
			}
			String[] maximumsize = new String[tempsize];
			// One value is added to selectedcolvalue per list entry, header included, so its
			// indexes match grid rows.
			for(int j=0;j<lovarrlist.size();j++)
			{
				Suggestion availsugt = lovarrlist.get(j);
				String temp2 = availsugt.getReplacementString();
				temp2 = temp2.substring(1,temp2.lastIndexOf(']'));
				String[] arr2 = temp2.split(", ###&&&###");
				for(int k=0;k<arr2.length;k++)
				{
					if(j==0)
					{
						String row =  arr2[k];
						String respectivename = (String)columntitlemap.get(row);
						maximumsize[k]=respectivename;
					}
					else
					{
						if(arr2[k].length()>maximumsize[k].length())
						{
							maximumsize[k]=arr2[k];
						}
					}					
				}
				selectedcolvalue.add(arr2[0]);
			}
			 // On the first draw only, each column gets a fixed width template, longer for the
			 // first column; later draws keep them, so widths stay put while filtering.
			 if(lovlistchecking == 1)			
			 {
				 for(int m=0;m<maximumsize.length;m++)
				 {
					 maximumsizeavail[m] = maximumsize[m];
					 if(m==0)
					 {
						 maximumsizeavail[m]= "1                            2";
					 }
					 else
					 {
						 maximumsizeavail[m]= "1            2"; 			 
					 }
				 }
			 }
			// Row 0 gets Sl.No and the titles found in columntitlemap. Data rows get a serial
			// number, ticked when the entry's code is marked, and fields cut to the template
			// length plus three.
			for(int i=0;i<alsize;i++)
			{
				Suggestion temppp = lovarrlist.get(i);
			    String tempp = temppp.getReplacementString();
			    tempp = tempp.substring(1,tempp.lastIndexOf(']'));
		        String[] arr = tempp.split(", ###&&&###", -1);
				for(int j=0;j<tempsize+1;j++)
				{
					if(i==0)
					{
						if(i==0 && j==0)
						{
							HTML slno = new HTML();
							slno.setHeight("18px");
							slno.setWordWrap(false);
							slno.setText("Sl.No");
							slno.setStyleName("gwt-panelbgcolorlovhdr");				
							lovlist.getCellFormatter().setWidth(0, 0, "40px");
							lovlist.getCellFormatter().setHorizontalAlignment(0,0,HasHorizontalAlignment.ALIGN_LEFT );
							lovlist.setWidget(0,0,slno);
						}
						else
						{
							String row =  arr[j-1];
							String respectivename = (String)columntitlemap.get(row);	
							Label ht = new Label();
							ht.setHeight("18px");
							ht.setText(respectivename);
							ht.setStyleName("gwt-panelbgcolorlovhdr");							
							lovlist.getCellFormatter().setWidth(i, j, 7*maximumsizeavail[j-1].length()+ "px");
							lovlist.getCellFormatter().setHeight(i, j, "18px");
							lovlist.getCellFormatter().setHorizontalAlignment(i,j,HasHorizontalAlignment.ALIGN_CENTER );
							lovlist.setWidget(i,j,ht);
							lovlist.getRowFormatter().setVisible(i,true);
						}
					}
					else
					{						
						if(j==0)
						{
							HTML slno = new HTML();
							slno.setHeight("18px");
							if(selectedcode.contains(arr[1]))
							{
								if(Integer.toString(i).trim().length() == 1)
								{
									slno.setHTML(Integer.toString(i) + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<img src=\"../images/enable.gif\" align=\"top\"/>");
								}
								else if(Integer.toString(i).trim().length() == 2)
								{
									slno.setHTML(Integer.toString(i) + "&nbsp;&nbsp;&nbsp;<img src=\"../images/enable.gif\" align=\"top\"/>");
								}
								else if(Integer.toString(i).trim().length() == 3)
								{
									slno.setHTML(Integer.toString(i) + "&nbsp;&nbsp;<img src=\"../images/enable.gif\" align=\"top\"/>");
								}
								slno.setWordWrap(true);
							}
							else
							{
								slno.setWordWrap(false);
								slno.setText(Integer.toString(i));
							}							
							slno.setStyleName("gwt-panelbgcolordtl");
							lovlist.getCellFormatter().setWidth(i,0,"40px");
							lovlist.getCellFormatter().setHorizontalAlignment(i,0, HasHorizontalAlignment.ALIGN_LEFT);
							lovlist.setWidget(i,0,slno);						
						}
						else
						{
							Label row1=new Label();
							row1.setWordWrap(false);
							row1.setWidth(7*maximumsizeavail[j-1].length() + "px");
							if(arr[j-1].length()>maximumsizeavail[j-1].length()+3)
							{
								row1.setText(arr[j-1].substring(0, maximumsizeavail[j-1].length()+3));
							}
							else
							{
								row1.setText(arr[j-1]);
							}
							row1.setHeight("18px");
							row1.setStyleName("gwt-panelbgcolordtl");
							lovlist.getCellFormatter().setHorizontalAlignment(i, j, HasHorizontalAlignment.ALIGN_LEFT);
							lovlist.setWidget(i,j,row1);						
							lovlist.getRowFormatter().setVisible(i,true);
						}
						
						
					}
				}
			}
			// Dialog width is the sum of the column widths plus fixed room for the serial column
			// and borders. Example: templates of lengths 10 and 20 give 210, so lov becomes 267 px
			// and lovbox 259.5 px wide.
			int lovsize = 0;
			for(int g=0; g<maximumsize.length;g++)
			{
				lovsize = lovsize + 7*maximumsizeavail[g].length();
			}
			if(lovlistchecking == 1)
			{
				lov.setWidth(lovsize+14+43+ "px");
				lovbox.setWidth(lovsize+6.5 +43+ "px");
				message.setWidth(lovsize+14+43 + "px");
			}
			// The first data row starts highlighted when there is one; otherwise selectedrow keeps
			// its value.
			if(alsize >1)
			{
				selectedrow = 1;
				for(int t=0;t<tempsize+1;t++)
				{
					Label colselected = (Label)lovlist.getWidget(1, t);
					colselected.setStyleName("gwt-lovRow");
				}
			}
			// The sort dialog is rebuilt on every full draw with one check box per header title.
			// Each box's tab index is its column minus one, which equals its position in
			// sortcolumns; the listeners rely on that.
			sortcolumns.clear();
			String sortlength=null;
			sort.setText("Sort on:");
			for(int k=1;k<tempsize+1;k++)
			{
				Label colselected = (Label)lovlist.getWidget(0, k);
				if(k==1)
				{
					sortlength = colselected.getText();
				}
				else
				{
					// sortlength ends as the longest title and sets the dialog width at 7 pixels a
					// character plus 60.
					if(colselected.getText().toUpperCase().length()>sortlength.toLowerCase().length())
					{
						sortlength = colselected.getText().toUpperCase();
					}
				}
				CheckBox sortopt = new CheckBox();
				sortopt.setTabIndex(k-1);
				// When a box loses focus, focus goes to the next or previous box according to
				// keyupdown. At either end, with the dialog open, it wraps to the other end,
				// moving the bold mark and unticking the box left; with the dialog closed it
				// returns to lovbox.
				sortopt.addFocusListener(new FocusListener()
				{
					public void onFocus(Widget sender) 
					{
					}
					 public void onLostFocus(Widget sender)
					 {
						 CheckBox checkbox=(CheckBox) sender;
						 if(checkbox.getTabIndex() >= 0)
						 {
						 CheckBox cb = null;
						 if(keyupdown == 1)
						 {
							 if(sortcolumns.getWidgetCount()-1 > checkbox.getTabIndex())
							 {
								 cb = (CheckBox)sortcolumns.getWidget(checkbox.getTabIndex()+1);
								 cb.setFocus(true);
							 }
						 }
						 else if(keyupdown == 2)
						 {
							 if(checkbox.getTabIndex() > 0)
							 {
								 cb = (CheckBox)sortcolumns.getWidget(checkbox.getTabIndex()-1);
								 cb.setFocus(true);
							 }
						 }
						 if(!sort.isShowing())
						 {
							lovbox.setFocus(true);
						 }
						 else
						 {
							 if(sort.isShowing() && checkbox.getTabIndex() == 0 && keyupdown == 2)
							 {
								 if(sortcolumns.getWidgetCount() > 1)
								 {
								 cb = (CheckBox)sortcolumns.getWidget(sortcolumns.getWidgetCount()-1);
								 cb.setFocus(true);
								 checkbox.setHTML(checkbox.getText());
								 checkbox.setChecked(false);
								 cb.setHTML("<font color=\"black\"><B>" + cb.getText() + "</B></font>");
								 }
							 }
							 else if(sort.isShowing() && checkbox.getTabIndex() == sortcolumns.getWidgetCount()-1 && keyupdown == 1)
							 {
								 cb = (CheckBox)sortcolumns.getWidget(0);
								 cb.setFocus(true);
								 checkbox.setHTML(checkbox.getText());
								 checkbox.setChecked(false);
								 cb.setHTML("<font color=\"black\"><B>" + cb.getText() + "</B></font>");
							 }
						 }
					}
					}
				});
				sortopt.addKeyboardListener(new KeyboardListener()
				{
					public void onKeyPress(Widget sender, char keyCode, int modifiers) 
					{
						CheckBox checkbox = (CheckBox)sender;
						// Escape closes the sort dialog. If no box is left ticked, the tick goes
						// back to the box whose title belongs to the current sort column.
						if(keyCode==KEY_ESCAPE  && modifiers==0)
						{
							sort.hide();
							lovbox.setFocus(true);
							sortchecking = 1;
							int j=0;
							for(int m=0;m<tempsize;m++)
							{
							CheckBox cb = (CheckBox)sortcolumns.getWidget(m);
							if(cb.isChecked())
							{
								j=1;
							}
							}
							if(j==0)
							{
								for(int m=0;m<sortcolumns.getWidgetCount();m++)
								{
								CheckBox cb = (CheckBox)sortcolumns.getWidget(m);
								if(cb.getText().equalsIgnoreCase((String)columntitlemap.get(oracle.columnname)))
								{
									cb.setChecked(true);
									cb.setHTML("<font color=\"black\"><B>" + cb.getText() + "</B></font>");
								}
								else
								{
									cb.setChecked(false);
									cb.setHTML(cb.getText());
								}
								}
							}
						}	
						// The arrows move only the bold mark and untick the box left; a box
						// becomes the sort column only when clicked.
						if(keyCode=='(' && modifiers==0)
						{
						    keyupdown = 1;						 
							if(checkbox.getTabIndex() < sortcolumns.getWidgetCount()-1 && checkbox.getTabIndex() < tempsize)							
							{
								checkbox.setHTML(checkbox.getText());
								checkbox.setChecked(false);
								CheckBox selcheckbox = (CheckBox)sortcolumns.getWidget(checkbox.getTabIndex()+1);
								selcheckbox.setHTML("<font color=\"black\"><B>" + selcheckbox.getText() + "</B></font>");
							}
						}	
						if(keyCode=='&'  && modifiers==0)
						{
						    keyupdown = 2;
							if(checkbox.getTabIndex() != 0 && checkbox.getTabIndex() < tempsize && checkbox.getTabIndex() != 0)
							{
								checkbox.setHTML(checkbox.getText());
								checkbox.setChecked(false);
								CheckBox selcheckbox = (CheckBox)sortcolumns.getWidget(checkbox.getTabIndex()-1);
								selcheckbox.setHTML("<font color=\"black\"><B>" + selcheckbox.getText() + "</B></font>");
							}
						}	
					}	
					public void onKeyUp(Widget sender, char keyCode, int modifiers) 
					{	
					}
					public void onKeyDown(Widget sender, char keyCode, int modifiers) 
					{	
					}
				});
		        sortopt.setText(colselected.getText());
		        // The box for the current sort column starts ticked and bold.
		        if((columntitlemap.get(oracle.columnname)).equals(colselected.getText()))
		        {
		        	sortopt.setChecked(true);
		        	sortopt.setHTML("<font color=\"black\"><B>" + colselected.getText() + "</B></font>");
		        }
		        // Ticking a box unticks the others and maps its title back to a column key through
		        // columntitlemap for the oracle. Hiding the dialog then runs onPopupClosed, which
		        // asks for the list again in the new order.
		        sortopt.addClickListener(new ClickListener() 
				{
    				public void onClick(Widget sender) 
    				{
    					CheckBox checkbox = (CheckBox)sender;
    					if(checkbox.isChecked())
    					{
    						sortcolname=checkbox.getText();
    						for(int m=0;m<sortcolumns.getWidgetCount();m++)
    						{
    							CheckBox cb = (CheckBox)sortcolumns.getWidget(m);
    							if(cb.getTabIndex() != checkbox.getTabIndex())
    							{
    							cb.setChecked(false);
    							}
    						}
    						Iterator it = columntitlemap.keySet().iterator();
    						while(it.hasNext())
    						{
    							String colname = (String)it.next();
    							if(columntitlemap.get(colname).toString().equalsIgnoreCase(sortcolname))
    									{
    										oracle.columnname = colname;
    									}
    								}
    					sort.hide();
    					lovbox.setFocus(true);
    				}
    			}			
    			});
		        sortcolumns.add(sortopt);
		 }
			sortcolumns.setWidth(7*sortlength.length()+60+ "px");
			// The dialog is 25 pixels high per column.
			int sortheight = 25*tempsize;		
			sortcolumns.setHeight(sortheight+ "px");
			sort.setWidget(sortcolumns);
			// Short lists are padded with empty cells up to sixteen rows; these rows lie at or
			// beyond the list size, so clicks on them are ignored.
			if(alsize < 16)
			{
				for(int i=alsize;i<16;i++)
				{
					for(int j=0;j<tempsize+1;j++)
					{		
						if(j==0)
						{
							HTML empty = new HTML("");
							empty.setWordWrap(false);
							empty.setStyleName("gwt-panelbgcolordtl");
							empty.setWidth("40px");
							empty.setHeight("18px");
							lovlist.getCellFormatter().setHorizontalAlignment(i, j, HasHorizontalAlignment.ALIGN_CENTER);
							lovlist.setWidget(i, j, empty);						
							lovlist.getRowFormatter().setVisible(i,true);
						}
						else
						{
							Label empty = new Label("");
							empty.setWordWrap(false);
							empty.setStyleName("gwt-panelbgcolordtl");
							empty.setWidth(7*maximumsizeavail[j-1].length() +"px");
							empty.setHeight("18px");
							lovlist.getCellFormatter().setHorizontalAlignment(i, j, HasHorizontalAlignment.ALIGN_CENTER);
							lovlist.setWidget(i, j, empty);	
							lovlist.getRowFormatter().setVisible(i,true);						
						}	
					}
				}
			}
		// From now on templates and dialog widths are kept.
		lovlistchecking=2;
		}
	}

	 /**
	  * Closing the sort dialog sets sortoption and asks for the list again, so it is drawn in the
	  * new order. Closing the list other than by Enter, Escape or a double click, for example by
	  * auto-hide, blanks the caller's box, lovbox and the distmap labels. Any close of the list
	  * drops the marks and empties the list last drawn.
	  */
	 public void onPopupClosed(PopupPanel sender, boolean autoClosed)
	 {			
		 if(sender.equals(sort))
		 {
			 sortoption = 1;
			 Request req = new Request();
			 oracle.requestSuggestions(req, this);
		 }
		if(sender.equals(lov))
		{			
			if(keyentered == 0 && keyescaped == 0 && cellclick == 0)
			{				
				Iterator it = distmap.keySet().iterator();
				while(it.hasNext())
				{
					String key=(String)it.next();
					Label l = (Label)distmap.get(key);
					l.setText("");
				}
				lovbox.setText("");
				inputbox.setText("");
				inputbox.setFocus(true);
			}
			if(lovarrlistnew != null)
			{
				lovarrlistnew.clear();
			}
			selectednamecode.clear();
			selectedcode.clear();
			lovspcebar = 0;
			sortoption = 0;
		}
	 }

	/**
	 * The response is not read here; rows reach the grid only through getlovlist.
	 */
	@Override
	public void onSuggestionsReady(Request request, Response response) 
	{
		
	}
}
