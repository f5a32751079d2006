/*
 * Builds and runs a data-entry screen from an MFWData description: tabs, field groups, a footer of
 * action buttons or a function-key bar, notes and a tooltip bar, all sized from the window or from
 * a configured height and width. The constructor runs genFunctionKey and then init, which either
 * asks for a password or calls initAll. initAll rebuilds every map and widget through
 * initializeVars and createDisplayWidget, so clearing the form is a full rebuild. Saving runs
 * validate, the grid duplicate check, per-group save scripts and an optional password. saveAll
 * then writes through mfw.dbwrite, and saveDataResponse decides whether to submit uploads, close,
 * reload or clear. The maps panel_map, wc_map and ia_list link widgets to their ColumnData and
 * groups; key handling, validation and value collection all look fields up through them.
 */
package com.rennero.raymedi.common.mfw.client;

import com.rennero.raymedi.common.gwt.client.ColumnData;
import com.rennero.raymedi.common.gwt.client.FileUploader;
import com.rennero.raymedi.common.gwt.client.FunctionKeyHandler;
import com.rennero.raymedi.common.gwt.client.GFTDialog;
import com.rennero.raymedi.common.gwt.client.GWTUtil;
import com.rennero.raymedi.common.gwt.client.KeyHandler;
import com.rennero.raymedi.common.gwt.client.LOV;
import com.rennero.raymedi.common.gwt.client.LOVBox;
import com.rennero.raymedi.common.gwt.client.LOVListener;
import com.rennero.raymedi.common.gwt.client.RSRead;
import com.rennero.raymedi.common.gwt.client.RemoteServerWrite;
import com.rennero.raymedi.common.gwt.client.Result;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DecoratedTabPanel;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.DockPanel;
import com.google.gwt.user.client.ui.FileUpload;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.FocusWidget;
import com.google.gwt.user.client.ui.FormHandler;
import com.google.gwt.user.client.ui.FormSubmitCompleteEvent;
import com.google.gwt.user.client.ui.FormSubmitEvent;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasFocus;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.KeyboardListener;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.SourcesTabEvents;
import com.google.gwt.user.client.ui.TabBar;
import com.google.gwt.user.client.ui.TabListener;
import com.google.gwt.user.client.ui.TextBoxBase;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Acts as click listener for its own buttons, form handler for the upload form, LOV listener for
 * the edit, view and sample pickers, and tab listener for the tab panel.
 */
public class MasterFrameWorkUI extends Composite implements ClickListener,FormHandler,LOVListener,TabListener
{
	public Timer cacheHtmlElementTimer;
	//common functionality 
	public Button saveButton = null;
	public Button cancelButton = null;
	Button clearButton=null;
	Button deleteButton=null;
	Button editButton=null;
	Button viewButton=null;
	public Button shortcutButton=null;	
	Label helpButton = new Label();
	
	Button[] funckey = null;
	int[] kc = null;
	/**
	 * Maps tab id to group name to group; createDisplayWidget fills it, and other methods use it
	 * to find the group that owns a ColumnData from its TAB_ID and GROUP_NAME.
	 */
	public HashMap<Integer, HashMap<String,InputAttribute>> panel_map = null;

	//tab_cap, vp
	HashMap<String,VerticalPanel> panel_list = null;
	//tab_id, vp
	HashMap<Integer,VerticalPanel> panel_ids = null;
	/**
	 * Static, so one map is shared by every instance and initializeVars replaces it for all of
	 * them; it maps an input widget to the ColumnData of its column and is the lookup used by key
	 * handling, validation and user defaults.
	 */
	public static HashMap<Widget,ColumnData> wc_map = null;
	/**
	 * Descriptions that createDisplayWidget registers under their TABLE_ID as text, child
	 * descriptions included.
	 */
	HashMap<String,MFWData> md_map = null;
	JsArray<Element> g_el = null;
	//after creating the input, this list is traversed
	ArrayList<InputAttribute> ia_list = null;
	ArrayList pkList = null;
	MFWData md;
	VerticalPanel vParentform = new VerticalPanel();
	/**
	 * Key handler that is also the multipart upload form; it is the composite's only direct
	 * content and holds the DockPanel that initAll builds.
	 */
	public KeyHandler form = new MFWKeyHandler();
	/**
	 * Stays null unless genFunctionKey builds it; initAll picks the plain button footer while it
	 * is null.
	 */
	FunctionKeyHandler fkh=null;
	public DecoratedTabPanel tab = null;
	HTML tooltip = null;
	public Label title = null;

	/**
	 * Widget that setDefa, setSkip, quickadd and sampleSelect act on; initializeVars resets it to
	 * a bare Widget with no wc_map entry, so those actions do nothing until it is replaced.
	 */
	public Widget currentfocus = null;
	/**
	 * Password typed in the password dialog; it is sent with processInit and, when PASSWORD_CHECK
	 * is set, with saveAll.
	 */
	String pwd = "";
	String helpLink = null;
	
	MFW mfw;
	public MFWListener lis;
	
	/**
	 * Uploads waiting to be submitted; processFileUploadWidget fills it during the duplicate
	 * check, and namechange and saveDataResponse read it after the save.
	 */
	ArrayList<FileUpload> fileuploadlist = null;
	/**
	 * Working sizes in pixels; initAll resets them and then shrinks them step by step as it places
	 * each part.
	 */
	int mainHeight = Window.getClientHeight();
	int mainWidth = Window.getClientWidth();
	/**
	 * Footer for the function-key bar; it is created once in the constructor, so each rebuild adds
	 * fkh to the same panel again.
	 */
	FlowPanel buttonContainerPanel = null;
	FlowPanel heading = new FlowPanel();
	/**
	 * Height taken by the tooltip bar; initializeVars and initAll reset it to zero.
	 */
	int delHeight;
	
    /**
     * Order matters here: genFunctionKey must set fkh before init reaches initAll, which chooses
     * the footer from it. init may only show the password dialog, and then the form stays empty
     * until the password is accepted.
     */
    public MasterFrameWorkUI(MFWData md, MFW m) {
		this.mfw = m;
		this.md = md;
		
		//for widget which is enclosed in tabs
		vParentform.clear();
		// The form is the only child of vParentform, which becomes the composite's widget, so
		// everything initAll builds sits inside the form.
		vParentform.add(form);
		buttonContainerPanel = new FlowPanel();
		initWidget(vParentform);
		form.addFormHandler(this);
		// Uploads go as a multipart POST to the context's fileupload.view; saveDataResponse
		// triggers the submit after a successful save.
		form.setAction(GWTUtil.getContextName() + "fileupload.view");
		form.setEncoding("multipart/form-data");
		form.setMethod("post");
		genFunctionKey();
		init();
		// Registers this screen's form as the key handler that LOV pickers use.
		LOV.khObj = form;		
		// The help label stays hidden when the page parameters carry no help value; otherwise a
		// click opens that value over plain HTTP in a new window.
		helpLink = mfw.parammap.get("help");
		if(!GWTUtil.isNonNullString(helpLink)){
			helpButton.setVisible(false);	
		}
		// A tabindex of -1 keeps the help label out of the keyboard tab order.
		helpButton.getElement().setAttribute("tabindex", "-1");
		helpButton.addClickListener(new ClickListener(){
			public void onClick(Widget sender){
				Window.open("http://"+helpLink, "_blank", "");
			}
		});		
	}
    
	/**
	 * Recreates the listener, the buttons and every lookup map, so each initAll starts from empty
	 * state. Save and cancel captions come from the resource bundle and the others from md; a null
	 * caption there makes initAll hide that button later.
	 */
	private void initializeVars(){
		lis = new MFWListener(this);
		// The listener reaches initScript before any field widget is created.
		initScript(lis);
		saveButton = new Button(ColumnData.getResourceItem("master.button.save"), this);
		cancelButton = new Button(ColumnData.getResourceItem("master.button.cancel"), this);
		clearButton=new Button(md.CLEAR_BTN_CAPTION, this);
		deleteButton=new Button(md.DELETE_BTN_CAPTION, this);
		editButton=new Button(md.EDIT_BTN_CAPTION, this);	
		viewButton=new Button(md.VIW_BTN_CAPTION, this);
		shortcutButton=new Button(md.SHORTCUT_BTN_CAPTION, this);
		setStyle(saveButton,md.SAVE_BTN_STYLE);
		setStyle(cancelButton,md.CANCEL_BTN_STYLE);
		setStyle(clearButton,md.CLEAR_BTN_STYLE);
		setStyle(deleteButton,md.DELETE_BTN_STYLE);
		setStyle(editButton,md.EDIT_BTN_STYLE);
		setStyle(viewButton,md.VIW_BTN_STYLE);
		setStyle(shortcutButton,md.SHORTCUT_BTN_STYLE);
		
		panel_map = new HashMap<Integer, HashMap<String,InputAttribute>>();
		panel_list = new HashMap<String,VerticalPanel>();
		panel_ids = new HashMap<Integer,VerticalPanel>();
		ia_list = new ArrayList<InputAttribute>();
		fileuploadlist = new ArrayList<FileUpload>();
		pkList = new ArrayList();
		wc_map = new HashMap<Widget,ColumnData>();
		md_map = new HashMap<String,MFWData>(5); 
		g_el = (JsArray)JavaScriptObject.createArray();
		// The old tab panel is unhooked before it is replaced, so only the current one reports tab
		// selections to onTabSelected.
		if(tab != null){
			tab.removeTabListener(this);
		}
		delHeight=0;
		tab = new DecoratedTabPanel();
		tab.addTabListener(this);
		tooltip = new HTML("");
		// The title label survives rebuilds; createDisplayWidget only resets its text.
		if(this.title==null){
			this.title = new Label();
		}
		currentfocus = new Widget();
	}
	/**
	 * Applies a style only when the configured name is non-empty; otherwise the widget keeps its
	 * default style.
	 */
	private void setStyle(Widget w,String s)
	{
		if(GWTUtil.isNonNullString(s))
		{
			w.setStyleName(s);
		}
	}
	
	/**
	 * Builds the whole screen from md. In mode Q the window size is used; otherwise a positive
	 * md.HEIGHT and md.WIDTH replace it. Example with width 1000 and height 700: the tab panel
	 * gets 995, the form 1000 by 700, vParentform and mainPanel 998 wide and 670 high, and title,
	 * notes and groups use 993. mainHeight then drops 36 for a shown title, 45 for the
	 * function-key bar, and 20 plus the status bar's height for the tooltip bar.
	 */
	public void initAll() {
		GWTUtil.setSkipObjNotFoundErr(true);
		mainHeight = Window.getClientHeight();
		mainWidth = Window.getClientWidth();
		delHeight=0;
		if(!("Q").equalsIgnoreCase(mfw.mode))
		{
			if (md.HEIGHT>0) {
				try {
					mainHeight = md.HEIGHT;
				} catch (Exception e1) {
				}
			}
			if (md.WIDTH>0) {
				try{
					mainWidth = md.WIDTH;
				} catch (Exception e1) {
				}
			}
		}
		else
		{
			mainHeight = Window.getClientHeight();
			mainWidth = Window.getClientWidth();
		}
		// Any failure during building is caught and shown as one alert, and whatever was built so
		// far stays on screen.
		if (md != null) {
			try {
				initializeVars();
				DockPanel mainPanel = new DockPanel();
				// A fresh DockPanel replaces the form's previous content on every rebuild.
				form.setWidget(mainPanel);

				tab.setWidth((mainWidth-5) + "px");				
				form.setWidth(mainWidth +"px");
				form.setHeight(mainHeight +"px");				
				tab.getElement().setId("tab_fw");
				form.getElement().setId("form_fw");				
				mainPanel.setBorderWidth(0);
				mainPanel.setSpacing(0);

				mainWidth = mainWidth -2;
				mainHeight = mainHeight - 30;
				vParentform.setWidth(mainWidth+"px");
				mainPanel.setWidth(mainWidth + "px");				
				vParentform.getElement().setId("vParentform_fw");				
				mainPanel.getElement().setId("mainPanel_fw");
				mainPanel.setHeight(mainHeight + "px");
				mainWidth = mainWidth - 5;

				HorizontalPanel buttonPanel = new HorizontalPanel();
				buttonPanel.setWidth("300px");
				buttonPanel.getElement().setId("buttonPanel_fw");
				buttonPanel.add(saveButton);
				buttonPanel.add(cancelButton);
				buttonPanel.add(deleteButton);
				buttonPanel.add(editButton);
				buttonPanel.add(viewButton);
				buttonPanel.add(clearButton);
				buttonPanel.add(shortcutButton);
									
				// Optional buttons are still added but are hidden when md gives them no caption;
				// save and cancel have no such check.
				if(md.CLEAR_BTN_CAPTION==null)	
				{
					clearButton.setVisible(false);
				}
				
				if(md.DELETE_BTN_CAPTION==null)
				{
					deleteButton.setVisible(false);
				}
				if(md.EDIT_BTN_CAPTION==null)
				{
					editButton.setVisible(false);
				}
				if(md.VIW_BTN_CAPTION==null)
				{
					viewButton.setVisible(false);	
				}
				if(md.SHORTCUT_BTN_CAPTION==null)
				{
					shortcutButton.setVisible(false);	
				}
				
				
				buttonPanel.setBorderWidth(0);
				
				buttonPanel.setSpacing(0);

				//Label and HelpImg
				title.setStyleName("trans-Header");
				heading.setStyleName("trans-Header");
				heading.add(title);				
				heading.add(helpButton);
				helpButton.setStyleName("helpBtnRight");
								
				// The title is docked north unless HIDE_TITLE is Y, in any case.
				if (!("Y").equalsIgnoreCase(md.HIDE_TITLE)) {		
					mainPanel.add(title, DockPanel.NORTH);									
					title.setWidth(mainWidth + "px");
					title.getElement().setId("title_fw");
					mainHeight -= 36;
				}
				mainPanel.add(	tab, DockPanel.CENTER);
								
				// Without a function-key handler the plain button row becomes the footer; with
				// one, the handler's bar is the footer and the button row is never placed.
				if(fkh==null){
					buttonPanel.setStyleName("trans-Footer");
					mainPanel.add(buttonPanel, DockPanel.SOUTH);			
				 }else{
					buttonContainerPanel.add(fkh);
					buttonContainerPanel.setStyleName("trans-Footer");
					mainPanel.add(buttonContainerPanel, DockPanel.SOUTH);
					fkh.displayName(0);
					mainHeight -= 45;
				 }
				// based on Mst_note. Display the note alone separate component
				if (md.MST_NOTE != null && md.MST_NOTE.trim().length() > 0) {					
					// Notes are separated by semicolons and laid out three per table row, so seven
					// notes give rows of 3, 3 and 1. The loop ends once every note is placed;
					// MST_NOTE is non-blank here, so split yields at least one entry.
					String[] s = md.MST_NOTE.split(";");				
					HTML nhtml = null;
					VerticalPanel note = new VerticalPanel();
					note.setStyleName("gwt-tooltipbar");
					note.setWidth(mainWidth + "px");
					note.getElement().setId("note_fw");
					note.add(new Label("Note :-"));
					int ccount=0,xcount=0,flc=0,tx;
					FlexTable flx = new FlexTable();
					do
					{
						tx=0;
						for(int x=ccount;x<ccount+3 && x<s.length;x++)
						{
							 nhtml = new HTML();
						     nhtml.setHTML(s[x]); 
							 flx.setWidget(flc,tx, nhtml);
							 tx++;
							 xcount++;
						}
						note.add(flx);
					   ccount=ccount+3;
					   flc++;
					}while(s.length!=xcount); 
					
					mainPanel.add(note, DockPanel.SOUTH);
				}				
				// The tooltip bar is built unless HIDE_TOOLTIP_MANAGETAB_BAR is Y; showMessageBox
				// writes into its HTML.
				if (!("Y").equalsIgnoreCase(md.HIDE_TOOLTIP_MANAGETAB_BAR)) {
					HorizontalPanel status = new HorizontalPanel();					
					status.setStyleName("gwt-tooltipbar");
					status.setWidth(mainWidth + "px");					
					status.setHeight("20px");
					tooltip.setHTML("&nbsp;");
					tooltip.setStyleName("gwt-userbar");
					status.add(tooltip);					
					status.setCellHorizontalAlignment(tooltip,
							HasHorizontalAlignment.ALIGN_CENTER);
					mainPanel.add(status, DockPanel.SOUTH);					
					mainHeight -= status.getOffsetHeight();
					delHeight +=20;
					mainHeight -= 20;
				}
				
				// Builds tabs, groups and fields for md and all its children, with one widget map
				// shared across them.
				createDisplayWidget(md, new HashMap<String, Widget>());
				
				// Groups create their widgets only now, after every field has been added. A group
				// that is not a popup and shows no widget is removed, which can leave a tab empty.
				int ias = ia_list.size();
				for(int i=0;i<ias;i++){
					InputAttribute ia = ia_list.get(i);
					ia.createUI();
					if(!ia.isPopup && !ia.hasVisibleWidgets()){
						ia.removeFromParent();
					}
				}
				
				// Removes the tabs whose panel lost every group in the step above.
				clearEmptyTabs();
				
				tab.selectTab(0);				
				tab.getDeckPanel().setHeight(mainHeight + "px");
				// A single tab needs no tab bar, so the bar is hidden.
				if (tab.getWidgetCount() <= 1) {					
					tab.getTabBar().setVisible(false);
					tab.getDeckPanel().setHeight((mainHeight+43) + "px");
				}
				tab.getDeckPanel().setHeight(mainHeight + "px");
				tab.getDeckPanel().setWidth(mainWidth + "px");				
				Window.removeWindowCloseListener(mfw);				
				form.setWidth(mainWidth +"px");
				form.setHeight(mainHeight +"px");
				// Initial focus goes to the first group's first focus widget after 200 ms, once
				// the widgets are attached; this relies on ia_list holding at least one group.
				Timer focusTimer = new Timer(){
					public void run(){
						FocusWidget fw = ia_list.get(0).firstFocusWidget;
						if(fw != null){
							form.shiftFocus(fw);
						}
					}					
				};

				focusTimer.schedule(200);

				
			} catch (Throwable e1) {
				GWTUtil.alert("init all error", e1);
			}
		}
	}
    
	/**
	 * Panels are found by caption. An empty panel's parent is the ScrollPanel that was added as
	 * its tab, so removing that parent removes the tab; popup tab panels have no parent and are
	 * left in place.
	 */
	private void clearEmptyTabs(){
		Iterator iter = panel_list.keySet().iterator();
        while(iter.hasNext()){
        	String k = (String)iter.next();
        	VerticalPanel vp = panel_list.get(k);
        	if(vp.getWidgetCount() == 0){        		
        		Widget w =  vp.getParent();
        		if(w != null){
        			tab.remove(w);
        		}
        	}
        }
	}
	
	/**
	 * Handles the server reply to a delete. When result is success it reports the master name, or
	 * a plain message if there is none, then reloads RELOAD_URL under the context name or, with no
	 * URL, clears the form through clearAll.
	 */
	private void deleteDataResponse(HashMap map) {
		if ("success".equals((String) map.get("result"))) {			
			String s = (String) map.get("MASTER_NAME");
			if(!GWTUtil.isNonNullString(s)){
				Window.alert("Data deleted successfully");
			}else{
				Window.alert(s+" Data deleted successfully");
			}
			String RELOAD_URL = (String) map.get("RELOAD_URL");
			if (GWTUtil.isNonNullString(RELOAD_URL)) {
				Window.removeWindowCloseListener(mfw);
				GWTUtil.reloadWindowURL(GWTUtil.getContextName() + RELOAD_URL);
			} else {
				clearAll();
			}
		} else {
			Window.alert("Data save Failed.Refer server logs");
		}
	}
	/**
	 * Re-enables the save button first, whatever the outcome. On success the message comes from
	 * SUCCESS_MESSAGE in MST_PARAM, else from the add or edit resource keys there, else a built
	 * text such as 'Item Data saved successfully with code 17'; only that last path can offer
	 * printing. After that, uploads are submitted and the window is closed, reloaded or cleared.
	 */
	private void saveDataResponse(HashMap map) {
		saveButton.setEnabled(true);
		if ("success".equals((String) map.get("result"))) {
			String s = (String) map.get("MASTER_NAME");
			String par =  (String) map.get("MST_PARAM");
			String message = (String) map.get("message");
			StringBuffer disp = new StringBuffer();
			s = getAppResourceValue(s);			
			// MST_PARAM is read as key=value pairs separated by semicolons, for example
			// SUCCESS_MESSAGE=Saved;skip_clear_after_saved=true.
			HashMap<String, String> hm = GWTUtil.separateParams(par, ";", "=");
			String msg = hm.get("SUCCESS_MESSAGE");
			
			if(GWTUtil.isNonNullString(msg)){
				Window.alert(msg);
			}else if (GWTUtil.isNotNull(par)) {
				// Outside edit mode the add message takes the server's message as its argument; in
				// edit mode the edit message is used when a master name is present.
				if(!"E".equalsIgnoreCase(MFW.op)){						
					if (GWTUtil.isNonNullString(message)) {
						ArrayList<String> appl = new ArrayList<String>();
						appl.add(message);		
						disp.append(ColumnData.getResourceItem(hm.get("add"),appl));
					}					
				}
				else if(GWTUtil.isNonNullString(s))
				{
					disp.append(ColumnData.getResourceItem(hm.get("edit")));
				}
				if(disp==null)
				{
					disp.append(ColumnData.getResourceItem(hm.get("edit")));
				}
				if(disp == null){
					disp.append("Saved successfully");
				}
				Window.alert(disp.toString());
			} else {
				if (GWTUtil.isNonNullString(s)) {
					disp.append(s);
				}
				disp.append(" Data saved successfully");
				boolean print_check = false;
				if (GWTUtil.isNonNullString(message)) {					
					disp.append(" with code ").append(message);
					print_check = true;
				}
				Window.alert(disp.toString());
				// Printing is offered only when the server returned a code and md.PRINT_AJAX_ID is
				// set; that code is passed as seed to fetch the print XML.
				if(print_check){
					if(GWTUtil.isNonNullString(md.PRINT_AJAX_ID)){
						boolean proceed = Window.confirm("Proceed with print?");
						if(proceed){
							try{
								String rrs = GWTUtil.fetchPrintXml("ajax_id=" + md.PRINT_AJAX_ID + "&seed=" + message);						
								GWTUtil.notifyPrinter(rrs, new HashMap<String, String>());								
							}catch (Throwable e) {
								GWTUtil.alert("Print Error",e);
							}
						}
					}
				}
			}
					
			// Uploads go only after the record is saved. Outside edit mode their field names first
			// get values from the reply through namechange; then the multipart form is submitted.
			if (fileuploadlist.size() > 0) {
				if (!"E".equalsIgnoreCase(MFW.op)) {
					namechange(map);
				}
				form.submit();
			}
			// Mode Q and popup windows remove the close listener, call GWTUtil.closeWindow and
			// return, so no reload or clear follows.
			if("Q".equals(mfw.mode)||GWTUtil.getParameter("popup")!=null){				
				Window.removeWindowCloseListener(mfw);
				GWTUtil.closeWindow();	
				return;
			}
			else if("X".equals(mfw.mode))
			{
				if(GWTUtil.windowHasParent()){
					GWTUtil.closeWindow();
				}
				else if(GWTUtil.windowHasOpenerParent()){
					GWTUtil.closeParentWindow();
				}
				return;
			}
			// A parent reload URL wins over RELOAD_URL and leads to closeParentWindow and
			// reloadParentsOpenerWindow. With neither URL, the form is cleared unless
			// skip_clear_after_saved is true, in which case only the wait message is hidden.
			String RELOAD_URL = (String) map.get("RELOAD_URL");
			String PARENT_WINRELOAD_URL = (String) map.get("PARENT_WINRELOAD_URL");
			boolean bx=false;
			    if(GWTUtil.isNonNullString(PARENT_WINRELOAD_URL)){
			    		 bx=true;
			   }
			if (GWTUtil.isNonNullString(RELOAD_URL)&& !bx) {
				Window.removeWindowCloseListener(mfw);
					GWTUtil.reloadWindowURL(GWTUtil.getContextName()+ RELOAD_URL);
			}
			else if (GWTUtil.isNonNullString(PARENT_WINRELOAD_URL)&& bx)
			{
				GWTUtil.closeParentWindow();
					GWTUtil.reloadParentsOpenerWindow(GWTUtil.getContextName() + PARENT_WINRELOAD_URL);
			} else {
				 String skipClear = hm.get("skip_clear_after_saved");
				if (!"true".equalsIgnoreCase(skipClear))
					clearAll();
				else
					MFW.hideMsg();
			}
		} else{
			// On failure the server's errormsg is shown when it is non-blank, else a generic
			// message.
			if(map.get("errormsg") != null && GWTUtil.isNonNullString(map.get("errormsg").toString()))
			   {
				MFW.hideMsg();
				Window.alert(map.get("errormsg").toString());
			    }
			else
			 {
			   MFW.hideMsg();
			   Window.alert("Data save Failed.Refer server logs");
			 }
		}
	}
	/**
	 * Rewrites each queued upload's field name using values from the save reply. The column's edit
	 * params are used in view and edit mode and its add params otherwise. Each comma-separated
	 * entry's right side, stripped of $( and ), names a reply key. Example: params x=$(ID), name
	 * doc_$(ID), ID 42 and file scan.pdf give doc_42_gft.pdf. A file with no extension gets only
	 * the _gft suffix.
	 */
	public void namechange(HashMap<String, String> hm) {
		int fz = fileuploadlist.size();
		for (int i = 0; i < fz; i++) {
			FileUpload fu = fileuploadlist.get(i);
			String filetype = fu.getFilename();
			// The ColumnData is looked up by the upload's parent widget, so that parent must be
			// registered in wc_map.
			ColumnData mcd = wc_map.get(fu.getParent());
			String col_param = "";
			if ("V".equalsIgnoreCase(MFW.op) || "E".equalsIgnoreCase(MFW.op)) {
				col_param = mcd.COL_EDIT_PARAM;
			} else {
				col_param = mcd.COL_ADD_PARAM;
			}
			String name = fu.getName();
			String[] colParams = col_param.split(",");
			int colParamCount = colParams.length;
				for (int j = 0; j < colParamCount; j++) {
					String[] pair = colParams[j].split("=");
					// Each entry must contain '='; its right side is the placeholder name.
					String paramName = pair[1].trim();
					paramName = paramName.replaceAll("\\$\\(", "").replaceAll("\\)","");
					String val = hm.get(paramName);
					
					if (GWTUtil.isNonNullString(val)) {
						name = name.replace("$(" + paramName + ")",val);
					}
				}
				int dot = filetype.lastIndexOf('.');
				filetype = dot >= 0 ? filetype.substring(dot,filetype.length()) : "";
				fu.setName(name+"_gft"+filetype);
		}
	}
	/**
	 * Asks for confirmation, then writes op D with the page parameters as the save data. The
	 * parameter map itself gets op set to D and keeps it afterwards. A null reply means the write
	 * failed.
	 */
	public void delete(){
		boolean b = Window.confirm("Do you really want to delete this record ?");
		if(!b) return;
		HashMap map = new HashMap();		
		map.put("sender", "tfw");
		HashMap data = mfw.parammap;
		data.put("op", "D");
		map.put("savedata", data);
		map.put("db", GWTUtil.getHQProperty("TX_SAVE_DB"));
		HashMap h = mfw.dbwrite.write(map);
		if (h == null) {
			Window.alert("Error in writing info to database");
		} else {
			h.put("MASTER_NAME", md.MASTER_NAME);
			h.put("RELOAD_URL", md.RELOAD_URL);
			deleteDataResponse(h);
		}

	}
	
	/**
	 * Shows a password dialog. A non-empty entry is stored in pwd, and the flow continues with
	 * saveAll for oper save or processInit for oper init. Enter clicks Ok and Escape clicks
	 * cancel. An empty entry keeps the dialog open with an error line. Cancel reloads
	 * md.RELOAD_URL when it is set; otherwise the dialog just closes.
	 */
	private void checkPassword(HashMap options){
		
		final String oper = options.get("oper").toString();
		final DialogBox dbpswd = new DialogBox();
		final PasswordTextBox pswdtb = new PasswordTextBox();
		VerticalPanel vppswd = new VerticalPanel();
		HorizontalPanel hpoc = new HorizontalPanel();
	    HorizontalPanel passwordPanel = new HorizontalPanel();
		final Label tiplb = new Label(" ");
		Label titlelb = new Label("Access requires Password");
		Label passwordlb = new Label("Password : ");
		Label blanklabel = new Label(" ");
		Label blanklabelx = new Label(" ");
		final Button okpswd = new Button("Ok",new ClickListener(){
			public void onClick(Widget sender){
				String s = pswdtb.getText();
				if(GWTUtil.isNonNullString(s)){					
					pwd = s;
					dbpswd.hide();
					
					if("save".equalsIgnoreCase(oper))
					{	
						saveAll();
					}
					else if("init".equalsIgnoreCase(oper)){
						processInit();
					}
				}else{
					tiplb.setText("Invalid Password");
					((HasFocus)pswdtb).setFocus(true);
				}				
			}
		});
		final Button cancelpswd = new Button("cancel",new ClickListener(){
			public void onClick(Widget sender){
				dbpswd.hide();
				String RELOAD_URL = md.RELOAD_URL;
				if (GWTUtil.isNonNullString(RELOAD_URL)){
					Window.removeWindowCloseListener(mfw);
					GWTUtil.reloadWindowURL(RELOAD_URL);
				}
				
			}
		});	
		pswdtb.addKeyboardListener(new KeyboardListener(){
			public void onKeyDown(Widget sender, char keyCode, int modifiers){
				if(keyCode == KeyboardListener.KEY_ENTER)
				{
					okpswd.click();
				}
				else if (keyCode == KeyboardListener.KEY_ESCAPE)
				{
					cancelpswd.click();
				}				
			}
			
			public void onKeyPress(Widget sender, char keyCode, int modifiers){}
			public void onKeyUp(Widget sender, char keyCode, int modifiers){}
			
		});
		pswdtb.setWidth("100%");
		passwordlb.setWidth("100%");
		titlelb.setStyleName("gwt-Label-tab-small");
		tiplb.setStyleName("gwt-label-red");
		blanklabelx.setWidth("100%");
		blanklabel.setWidth("100%");
		okpswd.setStyleName(" ");
		cancelpswd.setStyleName(" ");	
		passwordPanel.add(passwordlb);
		passwordPanel.add(pswdtb);
		passwordPanel.setWidth("100%");		
		hpoc.add(blanklabel);
		hpoc.add(okpswd);
		hpoc.add(cancelpswd);
		hpoc.setCellWidth(blanklabel, "150");
		hpoc.setCellWidth(okpswd, "45");
		hpoc.setWidth("100%");
		vppswd.add(titlelb);
		vppswd.add(passwordPanel);
		vppswd.add(hpoc);
		vppswd.add(tiplb);
		vppswd.setWidth("100%");		
		dbpswd.add(vppswd);		
		dbpswd.setWidth("250");	
		dbpswd.setStyleName("gwt-DialogBox11");
		dbpswd.setPopupPosition(300,200);
		dbpswd.show();
		((HasFocus)pswdtb).setFocus(true);
	}
	/**
	 * Entry point for building the screen. With PASSWORD_CHECK, initAll runs only from the
	 * password dialog; otherwise it runs at once. clearAll and onSelected call this too, so every
	 * rebuild asks for the password again.
	 */
	private void init(){
		if(md.PASSWORD_CHECK){
			HashMap m = new HashMap();
			m.put("oper", "init");
			checkPassword(m);
		}else{
			initAll();
		}
	}
	/**
	 * Sends an empty save together with the password so the server can check it; a non-blank
	 * errormsg in the reply is shown and the screen is not built.
	 */
	private void processInit(){
		HashMap map = new HashMap();		
		map.put("sender", "tfw");
		map.put("password", pwd);
		map.put("savedata", new HashMap());
		map.put("db", GWTUtil.getHQProperty("TX_SAVE_DB"));
		HashMap h = mfw.dbwrite.write(map); 
		String emsg = "";
		if(h.get("errormsg")!=null){
			emsg = h.get("errormsg").toString();
		}
		if(GWTUtil.isNonNullString(emsg)){
			Window.alert(emsg);
		}else{
			initAll();
		}
	}		
	/**
	 * When TENDER_PARAMS is set, save waits for the Tender listener's success callback; otherwise
	 * save runs at once.
	 */
	private void showTender()
	{		
		if(GWTUtil.isNonNullString(md.TENDER_PARAMS))
		{
			Tender t = new Tender("0",0.0,true,MFW.op.equalsIgnoreCase("E")?"EDIT":"ADD",25000.0);			
			t.addTenderListener(new TenderListener(){
				public void onSuccess(Object result) {
					save();
				}
			});
			t.billTotal = 25000.0;
		}
		else
		{
			save();
		}
	}
	
	/**
	 * Save pipeline that stops at the first failed step: refuse in view mode, validate fields,
	 * check grid duplicates, run save scripts, then ask for the password or call saveAll. The
	 * upload queue is cleared first because the duplicate check fills it again.
	 */
	public void save(){		
		fileuploadlist.clear();
		if("V".equalsIgnoreCase(MFW.op))
		{
			Window.alert(ColumnData.getResourceItem("master.msg.viewmode-notsaved"));
			return;
		}
		if(!validate()){
			return;
		}
		if(isMasterHavingAnyDuplicates())
		{
			return;
		}
		
		//call save script
		boolean b = performSaveScript();
		if(!b){
			return;
		}
		
		if(md.PASSWORD_CHECK)
		{
			HashMap m = new HashMap();
			m.put("oper", "save");
			checkPassword(m);	
		}
		else
		{
			saveAll();
		}
	}
	
	/**
	 * Its native body returns true for any input, so performSaveScript goes on past this call.
	 */
	private native boolean evalStr(String script)/*-{		
		//$Replacer$
		return true;		
	}-*/;	
	
	/**
	 * Runs each group's G_SAVE_SCRIPT, taken from the group's first column, once per row. For row
	 * i each column's value replaces $(COL_NAME) in the script, and an empty value turns the
	 * quoted "$(COL)" into null. Example: f("$(QTY)") becomes f("5") for QTY 5 and f(null) for an
	 * empty QTY. A false result stops the save; an exception is alerted and the next row runs.
	 */
	private boolean performSaveScript(){
		for(InputAttribute ia : ia_list){
			int cc = ia.attributes.size();
			if(cc>0){
				// display2DS must run before widget_disp_val is read; it is called for every group
				// that has columns.
				ia.display2DS();
				ColumnData c0 = ia.attributes.get(0);
				if(!GWTUtil.isNonNullString(c0.G_SAVE_SCRIPT)){
					continue;
				}
				int rcc = c0.widget_disp_val.size();
				HashMap<String,String> h = new HashMap<String,String>();
				if(rcc > 0){
					// Values of the widgets related to the first column's first widget are loaded
					// first; this group's own columns then overwrite them for each row.
					GWTUtil.findWidgetMapValues(c0.ref_widgets.get(c0.widget.get(0)), h);
					for(int i=0;i<rcc;i++){
						for(int j=0;j<cc;j++){
							ColumnData cd = ia.attributes.get(j);
							h.put(cd.COL_NAME, cd.widget_disp_val.get(i));
						}
					
						Iterator<String> it = h.keySet().iterator();
						String rs = c0.G_SAVE_SCRIPT;
						while(it.hasNext()){
							String k = it.next();
							String v = h.get(k);
							try{
								if(GWTUtil.isNonNullString(k)){
									if(GWTUtil.isNonNullString(v)){
										rs = rs.replace("$("+k+")", v);
									}else{
										rs = rs.replaceAll("\"\\$\\("+k+"\\)\"", "null");
									}
								}
							}catch(Throwable e){
								GWTUtil.alert("save script replace error", e);
							}
						}			
						try{
							boolean b =  evalStr(rs);							
							if(!b){
								if(ia instanceof DynamicTableInput){
									Window.alert("Save validation failed at row "+(i+1)+". Hence not saving.");
								}
								return b;
							}
						}catch(Exception e){
							String ss = e.getMessage();
							if(ia instanceof DynamicTableInput){
								ss += "\n at row "+(i+1);
							}
							Window.alert(ss);
						}
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Collects all field values into savedata, merges the page parameters over them, and adds the
	 * user and outlet properties to both the data and the request. The save button stays disabled
	 * until saveDataResponse enables it again, and a null reply re-enables it here. A non-empty
	 * md.DB replaces the default TX_SAVE_DB target.
	 */
	public void saveAll(){
		HashMap map = new HashMap();
		map.put("sender", "tfw");
		HashMap data = new HashMap();
		assignValues(data);
		map.put("savedata", data);
		mfw.parammap.remove(null);
		// Page parameters go in after the field values, so a parameter with the same key
		// overwrites a field value.
		data.putAll(mfw.parammap);		
		data.put("HQ_SERV_USER_ID",GWTUtil.getHQProperty("HQ_SERV_USER_ID"));
		data.put("HQ_DEFA_USER",GWTUtil.getHQProperty("HQ_DEFA_USER"));
		data.put("HQ_DEFA_HQ_OUTLET_ID",GWTUtil.getHQProperty("HQ_DEFA_HQ_OUTLET_ID"));
		map.put("HQ_SERV_USER_ID",GWTUtil.getHQProperty("HQ_SERV_USER_ID"));
		map.put("HQ_DEFA_USER",GWTUtil.getHQProperty("HQ_DEFA_USER"));
		map.put("HQ_DEFA_HQ_OUTLET_ID",GWTUtil.getHQProperty("HQ_DEFA_HQ_OUTLET_ID"));
		saveButton.setEnabled(false);
		
		if(md.PASSWORD_CHECK && GWTUtil.isNonNullString(pwd)){
			map.put("password", pwd);
		}				
		map.put("db", GWTUtil.getHQProperty("TX_SAVE_DB"));
		if(GWTUtil.isNonNullString(md.DB)){
			map.put("db", md.DB);
		}
		MFW.showMsg("Please Wait ...");
		HashMap h = mfw.dbwrite.write(map);
		if (h == null) {
			MFW.hideMsg();
			saveButton.setEnabled(true);
			Window.alert("Error in writing info to database");
		} else {
			// Descriptor values that saveDataResponse needs are added to the reply map.
			h.put("MASTER_NAME", md.MASTER_NAME);
			h.put("RELOAD_URL", md.RELOAD_URL);
			h.put("PARENT_WINRELOAD_URL", md.PARENT_WINRELOAD_URL);
			h.put("MST_ID", md.MST_ID);
			h.put("MST_PARAM", md.MST_PARAM);
			h.put("OP","B");
			saveDataResponse(h);
		}
	}
	private boolean callValidation() {
		int ias = ia_list.size();
		for (int i = 0; i < ias; i++) {
			InputAttribute ia = ia_list.get(i);
			Map<String,Widget> widget_map = null;
			if(ia.parent == null){
				widget_map = ia.getCommonWidgets();				
			}else{
				widget_map =  new HashMap<String,Widget>();
				widget_map.putAll(wc_map.get(ia.parent).ref_widgets.get(ia.parent));
			}
			
			int az = ia.attributes.size();
			if(az  > 0){
				try {
					lis.processScript(null,widget_map,ia,
									ia.attributes.get(0).G_SAVE_SCRIPT,
									"G_SAVE_SCRIPT");
				} catch (Throwable e) {
					return false;
				}
			}
		}
		return true;
	}
	/**
	 * Queues an upload for submission after the save. Only when MFW.op is empty and COL_ADD_PARAM
	 * is set does it also rename the field. The new name joins MST_ID, TABLE_ID, ATTRIB_ID and the
	 * database property, with each / turned into $. One part is appended per param entry: the
	 * related widget's value when present, else the raw placeholder text.
	 */
	void processFileUploadWidget(FileUpload fw, ColumnData mcd) {
		String name = mcd.MST_ID + '_' + mcd.TABLE_ID+'_'+mcd.ATTRIB_ID+"_"+GWTUtil.getHQProperty("TX_SAVE_DB").replaceAll("/", "\\$");
		HashMap<String, String> hm = new HashMap<String, String>();
		GWTUtil.findWidgetMapValues(mcd.ref_widgets.get(fw.getParent()), hm);
		if (!GWTUtil.isNonNullString(MFW.op)&& mcd.COL_ADD_PARAM != null) {
			String[] colParams = mcd.COL_ADD_PARAM.split(",");
			int colParamCount = colParams.length;
			for (int j = 0; j < colParamCount; j++) {
				String[] pair = colParams[j].split("=");							
				String paramName = pair[1].trim();
				paramName = paramName.replaceAll("\\$\\(","").replaceAll("\\)", "");				
				String val = hm.get(paramName);
				if(GWTUtil.isNonNullString(val)){
					name = name +'_'+ val;
				}else{
					name = name +'_'+ pair[1].trim();
				}
			}
			fw.setName(name);
		}
		fileuploadlist.add(fw);
	}	

	/**
	 * Finds repeated rows in dynamic grids over the columns listed in MST_CHECKUNIQ_FILEDS. Values
	 * are gathered per column under TAB_ID.GROUP_ID, then turned into one tuple per row. Example:
	 * columns A=[x,y,x] and B=[1,2,1] give rows (x,1), (y,2), (x,1). Row 0 matches row 2, both are
	 * highlighted, focus goes to row 0 and true is returned.
	 */
	private boolean isMasterHavingAnyDuplicates() {
		HashMap<String, ArrayList<ArrayList<String>>>  dynamicDataCheck = new HashMap<String, ArrayList<ArrayList<String>>>();
		HashMap<String, DynamicTableInput> grpObjectInfo = new HashMap<String, DynamicTableInput>();
		HashMap<String, ArrayList<Widget>>  focusObjectInfo = new HashMap<String, ArrayList<Widget>>();
		int iz = ia_list.size();
		for (int i = 0; i < iz; i++) {
			InputAttribute ia = ia_list.get(i);
			if(ia instanceof DynamicTableInput){
				int az = ia.attributes.size();
				for (int r = 0; r < az; r++) {
					ColumnData mcd = ia.attributes.get(r);
					String condString = null;
					String colString = null;
					if(GWTUtil.isNonNullString(mcd.MST_CHECKUNIQ_FILEDS)){
						condString = "," + mcd.MST_CHECKUNIQ_FILEDS + ",";
						colString = "," + mcd.COL_NAME + ",";
					}
					else{
						// A column without MST_CHECKUNIQ_FILEDS ends the scan of that group, so
						// later columns in the group are not looked at.
						break;
					}
					if (mcd.widget != null) {
						ArrayList rowVals = new ArrayList();
						int size = mcd.widget.size();
						// Only non-attribute columns named in the comma-wrapped list take part;
						// the wrapping stops partial matches such as CODE inside ZIPCODE.
						if (!mcd.COL_IS_ATT && condString.indexOf(colString) != -1) {
							for (int j = 0; j < size; j++) {
								Widget w = mcd.widget.get(j);
								// Upload widgets met here are queued for submission as a side
								// effect of the check.
								if (w instanceof FileUploader) {
									FileUpload f = (FileUpload) ((HorizontalPanel) w).getWidget(0);
									processFileUploadWidget(f, mcd);
								}
								if (w instanceof ListBox&& mcd.COL_ISMULTISELECT) {
									rowVals.add(GWTUtil.getWidgetValueList(w));
								}else{
									rowVals.add(GWTUtil.getWidgetValue(w));
								}
							}			
							mcd.value = rowVals;
							
							String key = mcd.TAB_ID+"."+mcd.GROUP_ID;
							
							ArrayList<ArrayList<String>> temp = dynamicDataCheck.get(key);
							
							Object t = focusObjectInfo.get(key);
							// The first column in a group whose widgets can take focus supplies
							// the row widget that gets focus.
							if(t==null && mcd.widget.get(0) instanceof FocusWidget){
								focusObjectInfo.put(key,mcd.widget);
							}						
							
							if(temp == null){
								temp =  new ArrayList<ArrayList<String>>();
								dynamicDataCheck.put(key, temp);
								grpObjectInfo.put(key, (DynamicTableInput)ia);
							}
							
							temp.add(rowVals);
						}
					}
				}
			}
		}
		
		Iterator<String> dyDataChk = dynamicDataCheck.keySet().iterator();
		while(dyDataChk.hasNext())
		{
			String key =  dyDataChk.next();
			ArrayList<ArrayList<String>> tempd = dynamicDataCheck.get(key);
			// Because tempd holds one value list per column, cols is the number of grid rows and
			// rows the number of checked columns.
			int cols = tempd.get(0).size();
			int resRows = cols;
			int rows = tempd.size();
			if(rows>0)
			{
				ArrayList<ArrayList<String>> tempres =  new ArrayList<ArrayList<String>>(cols);
				String val1;
				for(int n=0; n<cols;n++)
				{
					ArrayList<String> tempList =  new ArrayList<String>(rows);
					boolean hasEmpty = false;
					for(int m=0; m<rows;m++)
					{
						val1 = tempd.get(m).get(n);
						if(val1 == null || val1.trim().length()==0){
							tempres.add(n, null);
							hasEmpty = true;
							break;
						}
						tempList.add(m, val1 );
					}
					// a row with an empty value takes no part in the duplicate check
					if(!hasEmpty){
						tempres.add(tempList);
					}
				}
				
				//clear variables
				tempd.clear();
				tempd=null;				
				// Each tuple is blanked before indexOf so it cannot match itself; a match at any
				// other index is a duplicate.
				for(int k = 0; k < resRows; k++){
					ArrayList<String> row = tempres.get(k);
					if(row!=null)
					{
						tempres.set(k, null);
						int foundIndx =tempres.indexOf(row); 
							
						if(foundIndx>=0)
						{
							ArrayList<Widget> colWidgets = focusObjectInfo.get(key);
							DynamicTableInput tmp = grpObjectInfo.get(key);
							tmp.mit.clearHighlight();
							tmp.mit.highlight(k, "gwt-tbl-Err-FocusStyle");
							tmp.mit.highlight(foundIndx, "gwt-tbl-Err-FocusStyle");					
							Widget tofocus=null;
							if(colWidgets!=null)
							{
								tofocus=colWidgets.get(k);
							}
							Window.alert(ColumnData.getResourceItem("master.msg.gridduplicate"));
							if(tofocus!=null){
								form.shiftFocus((FocusWidget)tofocus);
							}
							return true;
						}
					}
				}
			}
		}
		return false;
	}	
	
	/**
	 * Writes a column's value under TAB_ID.GROUP_ID.COL_NAME. Simple groups write only the first
	 * value, as a string. Multi-select LOVs and dynamic grids also get _CSV and _COUNT keys and a
	 * list value. Example: values O'Neil, empty and x give _CSV 'O''Neil',null,'x' and _COUNT 3.
	 */
	private void assignNormalAttributeValues(Map h,ColumnData mcd,InputAttribute ia){
		boolean lovMultiSelValue=false;
		int valueCount = mcd.widget_disp_val.size();
		ArrayList<ArrayList<String>> selectedData = null;
		// Multi-select list and genericlist columns with more than one value reload them from the
		// first widget's list; a multi-select LOV takes column 1 of each selected row.
		if (("list".equalsIgnoreCase(mcd.COL_DISPLAYTYPE) || "genericlist".equalsIgnoreCase(mcd.COL_DISPLAYTYPE) || "lov".equalsIgnoreCase(mcd.COL_DISPLAYTYPE))&& mcd.COL_ISMULTISELECT){
			if("lov".equalsIgnoreCase(mcd.COL_DISPLAYTYPE) ){
		    	LOVBox lovBox = (LOVBox)mcd.widget.get(0);
				selectedData = lovBox.getLov().selectedData;
		    	ArrayList<String> lovSelValue=new ArrayList<String>();			
				if(selectedData!=null){
					int size = selectedData.size();
					for (int i = 0; i < size; i++) {
						lovSelValue.add(selectedData.get(i).get(1));
					}
				}
				mcd.widget_disp_val=lovSelValue;
				lovMultiSelValue=true;
		    }
			else if(valueCount>1){
				mcd.widget_disp_val =
		    		GWTUtil.getWidgetValueList(mcd.widget.get(0));
			}
		}
		String s = mcd.TAB_ID+"."+mcd.GROUP_ID+"."+mcd.COL_NAME;
		
		// LOV multi select values
		if(lovMultiSelValue){
			ArrayList<String> fvals = mcd.widget_disp_val;
			valueCount = fvals.size();
			if(valueCount>0)
			{
				String fvj="";
				String csvv="";
				for (int j = 0; j < valueCount; j++) {
					fvj=fvals.get(j);
					if(GWTUtil.isNonNullString(fvj))
					{
						csvv=csvv+","+"'"+fvals.get(j).replaceAll("'", "''")+"'";
					}
					else{
						csvv=csvv+","+"null";
					}
				}
				// substring(1) drops the leading comma; valueCount is above zero in this branch.
				h.put(s+"_CSV", csvv.substring(1));
				h.put(s+"_COUNT", valueCount+"");
				h.put(s, fvals);
			}
		}
		// For DynamicTableInput get only selected values
		else if (!(ia instanceof DynamicTableInput)){
			h.put(s,mcd.widget_disp_val.get(0));
		}else{
			ArrayList<String> fvals = mcd.widget_disp_val;
			// Dynamic grids send only the values that getSelectedData keeps.
			fvals = ((DynamicTableInput)ia).getSelectedData(mcd.widget_disp_val);
			valueCount = fvals.size();
			String fvj="";
			String csvv="";
			for (int j = 0; j < valueCount; j++) {
				fvj=fvals.get(j);
				if(GWTUtil.isNonNullString(fvj))
				{
					csvv=csvv+","+"'"+fvals.get(j).replaceAll("'", "''")+"'";
				}
				else{
					csvv=csvv+","+"null";
				}
			}
			h.put(s+"_CSV", csvv.substring(1));
			h.put(s+"_COUNT", valueCount+"");
			h.put(s, fvals);
		}		
	}
	
	/**
	 * Adds attribute-style columns as parallel lists. ATT_IDS and ATT_VALS each gain one entry per
	 * non-empty value of a visible widget. When COL_PARAM is set, each of its keys k gets that
	 * key's value added to ATT_PARAMS_k for the same value. Hidden widgets and empty values add
	 * nothing.
	 */
	protected void assignAttributeValues(Map h,ColumnData mcd,InputAttribute ia){
		ArrayList<String> att_ids = (ArrayList<String>)h.get("ATT_IDS");
		ArrayList<String> att_vals = (ArrayList<String>)h.get("ATT_VALS");
		if(att_ids == null){
			att_ids = new ArrayList<String>();
			h.put("ATT_IDS", att_ids);
		}
		if(att_vals == null){
			att_vals = new ArrayList<String>();
			h.put("ATT_VALS", att_vals);
		}
		int size = mcd.widget.size();
		for(int avr=0;avr<size;avr++){
			ArrayList row_val = new ArrayList();
			Widget w = mcd.widget.get(avr);
			if(w.isVisible()){
				if (w instanceof ListBox && mcd.COL_ISMULTISELECT) {
					row_val.addAll(GWTUtil.getWidgetValueList(w));
				} else if(w instanceof LOVBox && mcd.COL_ISMULTISELECT){
					LOVBox lb = (LOVBox)w;
					LOV l = lb.lov;
					// For a multi-select LOV the current selection is used, or selectedData when
					// that is empty, reading the target column of each row.
					ArrayList<ArrayList<String>> lovvals = l.getSelectedRowValues();
					int ls = 0;
					if(lovvals != null){
						ls = lovvals.size();
					}
					if(ls == 0){
						lovvals = l.selectedData;
						if(lovvals != null){
							ls = lovvals.size();
						}						
					}
					if(ls > 0){
						int ci = l.getTargetColumnIndex();						
						for(int z=0;z<ls;z++){
							row_val.add(lovvals.get(z).get(ci));
						}
					}
				}else{
					row_val.add(GWTUtil.getWidgetValue(w));
				}
				
				int vs = row_val.size();
				for(int z=0;z<vs;z++){
					String ss = (String)row_val.get(z);
					if(GWTUtil.isNonNullString(ss)){
						att_vals.add(ss);
						att_ids.add(mcd.ATTRIB_ID+"");
						String cp = mcd.COL_PARAM;
						if(GWTUtil.isNonNullString(cp)){
							HashMap<String,String> params = GWTUtil.separateParams(cp, ",", "=");
							Iterator<String> pak = params.keySet().iterator(); 
							while(pak.hasNext()){
								String k = pak.next();
								String val = params.get(k);
								ArrayList<String> att_params = (ArrayList<String>)h.get("ATT_PARAMS_"+k);
								if(att_params == null){
									att_params = new ArrayList<String>();
									h.put("ATT_PARAMS_"+k,att_params);
								}
								att_params.add(val);
							}
						}
					}
				}
							
			}
		}		
	}
	
	/**
	 * Walks groups in creation order and skips empty ones. Dynamic grids drop orphan rows first,
	 * and every group refreshes its values through display2DS before its columns are read.
	 */
	protected void assignValues(Map h) {
		int iz = ia_list.size();
		for (int i = 0; i < iz; i++) {
			InputAttribute ia = ia_list.get(i);
			if(!ia.isEmpty()){
				if(ia instanceof DynamicTableInput){
					((DynamicTableInput)ia).removeOrphanRows();
				}
				
				int az = ia.attributes.size();
				ia.display2DS();
				for(int r=0;r<az;r++){
					ColumnData mcd = ia.attributes.get(r);
					if(!mcd.COL_IS_ATT){
						assignNormalAttributeValues(h,mcd,ia);
					}else{
						assignAttributeValues(h,mcd,ia);
					}
				}				
			}
		}
	}		

	/**
	 * Resets every group's attributes before init rebuilds the screen or values are fetched again.
	 */
	private void reset() {
		int iz = ia_list.size();
		for (int i = 0; i < iz; i++) {
			InputAttribute ia = ia_list.get(i);
			ia.resetAttributes();
		}
	}

	private void previoustab(){
		seltab(-1);
	}
	
	public void nexttab(){
		seltab(1);
	}
	public void quickadd()
	{
		lis.quickAdd(currentfocus);
	}
	
	/**
	 * Saves the focused field's current value as its user default through setUserValue; a blank
	 * value removes it. Fields whose COL_NODUPLICATES is not N are refused. Setting a value needs
	 * every visible field in COL_AJAX_REF to have a default. Removing one is refused while a
	 * visible field that refers to this one keeps a default. Hidden columns named in
	 * COL_DEPENDENTCOLS then get their own widget values, or null.
	 */
	public void setDefa()
	{
		ColumnData mcd = wc_map.get(currentfocus);
		if(mcd != null)
		{
			String val = GWTUtil.getWidgetValue(currentfocus);
			HasFocus hf = (HasFocus)currentfocus;
			if(  mcd.COL_NODUPLICATES.equalsIgnoreCase("N"))
			{
				try
				{
					if(GWTUtil.isNonNullString(val)&& mcd.COL_AJAX_REF!=null && mcd.COL_AJAX_REF.length()>0)
					{
						HashMap<String, Widget> iw=mcd.ref_widgets.get(currentfocus);
						String[] ref=mcd.COL_AJAX_REF.split(",");	
						for (int k = 0; k <ref.length ; k++)
						{
							String tmpcolName=ref[k];
							ColumnData mcdSrc=null;
							Widget srcWid = iw.get(tmpcolName);
							mcdSrc=wc_map.get(srcWid);
							if (mcdSrc.COL_NAME.equalsIgnoreCase(tmpcolName)) 
							{
								if(!mcdSrc.COL_DISPLAYTYPE.equalsIgnoreCase("hidden") 
										&&
											(mcdSrc.COL_DEFA==null || mcdSrc.COL_DEFA.trim().length()<1))
								{
									showError(currentfocus,"As '"+mcd.getCaption()+"' is depending on '"+mcdSrc.getCaption()+"' please set any default value to "+mcdSrc.getCaption());
									return;
								}							
							}
						}
					}
					// removing a default value that other fields depend on
					else if(!GWTUtil.isNonNullString(val))
					{
						ColumnData mcdDest=null;
						Iterator<Map.Entry<Widget, ColumnData>> iw=wc_map.entrySet().iterator();
						while(iw.hasNext()) 
						{
							Map.Entry<Widget, ColumnData> entryWid =iw.next();
							mcdDest=entryWid.getValue();
							if (!mcdDest.COL_DISPLAYTYPE.equalsIgnoreCase("hidden")
									&&
									mcdDest.COL_AJAX_REF!= null 
									&& 
									("," + mcdDest.COL_AJAX_REF.toLowerCase()+",").indexOf(("," + mcd.COL_NAME.toLowerCase()+",")) != -1
									&&
									mcdDest.COL_DEFA!=null
									&&
									mcdDest.COL_DEFA.length()>0)
							{
								showError(currentfocus,"Before removing default value of "+mcd.getCaption()+","+" Please remove default value of "+mcdDest.getCaption());
								return;
							}
						}
					}
					String fName="COL_USR_DEFA";
					String dispMsg=" Default Value ";
					String mcdField="COL_DEFA";
					setUserValue(fName,dispMsg,val,mcdField,mcd);
					HashMap<String, Widget> wid=mcd.ref_widgets.get(currentfocus);
					String dependCol=mcd.COL_DEPENDENTCOLS;
					if(wid!= null && GWTUtil.isNonNullString(dependCol))
					{
						String[] depArray=dependCol.split(",");
						for (int k = 0; k < depArray.length; k++) {
							Widget w = wid.get(depArray[k]);
							ColumnData dependColData=wc_map.get(w);
							if(dependColData.COL_DISPLAYTYPE.equalsIgnoreCase("hidden"))
							{
								if(val==null)
								{
									setUserValue(fName,dispMsg,val,mcdField,dependColData);
								}
								else
								{	
									setUserValue(fName,dispMsg,GWTUtil.getWidgetValue(w),mcdField,dependColData);
								}
							}
						}
					}
				}catch (Exception e) {
					GWTUtil.alert(" error  while trying to set default value  ", e);
				}
			}
			else
				Window.alert("Default value cannot be set for "+mcd.getCaption()+" as this field cannot take duplicate values.");
			// Focus returns to the field in every case where a ColumnData was found.
			hf.setFocus(true);
		}
	}
	
	/**
	 * Flips whether the focused field is skipped, which only nullable fields allow. It passes Y to
	 * setUserValue when the field is not skipped now and N when it is. COL_SKIP is read again
	 * afterwards: a skipped field gets tab index -1 and Enter moves on; an unskipped one gets tab
	 * index 2 and keeps focus.
	 */
	public void setSkip()
	{
		ColumnData mcd = wc_map.get(currentfocus);
		if(mcd != null)
		{
			HasFocus hf = (HasFocus)currentfocus;
			if(mcd.COL_ALLOWNULL)
			{			
			String val = "Y";  //value to set in DB
				if(mcd.COL_SKIP)
				{
					val = "N";
				}
				else
				{
					val = "Y";
				}
				setUserValue("COL_USR_SKIP"," SKip Value ",val,"COL_SKIP",mcd);
				
				if(mcd.COL_SKIP)
				{
					
					hf.setTabIndex(-1);
					form.processEnter((Widget)hf,false);
				}
				else
				{
					hf.setTabIndex(2);
					hf.setFocus(true);
				}
			}
			else
				Window.alert(mcd.getCaption()+ " field cannot be skipped as this is a mandatory field");
		}
	}
	/**
	 * Setting ColumnData based user configuration to DB(tfw_col_s_user_map)
	 *  The method is used For skip,default value and etc.
	 * @param fName represents field name in DB
	 * @param dispMessage Purpose of value Set for message preparation
	 * @param val - value which is going to set.
	 * @param cdFieldName the same coulmn is being updated.
	 * @param mcd ColumnData of field whose value is being set 
	 */
	public void setUserValue(String fName,String dispMessage,String val,String cdFieldName,ColumnData mcd)
	{	
		// Blank values count as null, which for COL_USR_DEFA also makes the message say removed.
		val = (val==null || val.trim().length()<1)?null:val;	
		if("COL_USR_DEFA".equalsIgnoreCase(fName))
		{
			if(val==null)
				dispMessage=dispMessage+" removed ";
			else
				dispMessage=dispMessage+" set ";
		}
		if(mcd!=null)
		{
			String sq = "SELECT "+fName+" from tfw_col_s_user_map where MST_ID='"+mcd.MST_ID+"' AND TABLE_ID='"+mcd.TABLE_ID+"' AND ATTRIB_ID='"+mcd.ATTRIB_ID+"' AND SERVICE_USER_ID='"+GWTUtil.getHQProperty("HQ_SERV_USER_ID")+"'";
			Result rs = mfw.dbread.getResult(sq);
			String sval = val;
			if(rs!=null )
			{
				String q=null;
				// When a row exists the stored column is toggled: an empty column is set to val, a
				// filled one is set to null, and sval follows so ColumnData matches the stored
				// value. With no row, one is inserted only for a non-empty val.
				if(rs.getData()!= null && rs.getData().size() >=1)
				{
					String aval=null;
					if(rs.getValue(0, fName)==null)
						aval="'"+escapeQuotes(val)+"'";
					else
						sval=null;
					q="UPDATE tfw_col_s_user_map set "+fName+"="+aval+" where MST_ID='"+mcd.MST_ID+"' AND TABLE_ID='"+mcd.TABLE_ID+"' AND ATTRIB_ID='"+mcd.ATTRIB_ID+"' AND SERVICE_USER_ID='"+GWTUtil.getHQProperty("HQ_SERV_USER_ID")+"'";
				}
				else
				{
					if(GWTUtil.isNonNullString(val))
						q = "INSERT INTO  tfw_col_s_user_map("+fName+",MST_ID,TABLE_ID,ATTRIB_ID,SERVICE_USER_ID,COL_USR_CAPTION) values('"+escapeQuotes(val)+"','"+mcd.MST_ID+"','"+mcd.TABLE_ID+"','"+mcd.ATTRIB_ID+"' ,'"+GWTUtil.getHQProperty("HQ_SERV_USER_ID")+"','"+escapeQuotes(mcd.getCaption())+"')";
				}
				if(q!=null)
				{
					ArrayList queryArgs = new ArrayList();
					queryArgs.add(q);
					boolean written =GWTUtil.write(new RemoteServerWrite(),queryArgs);
					if(written)
					{
						// ColumnData changes only after the write succeeds.
						mcd.setValues(cdFieldName, sval);
					}
					else
						Window.alert(" error while setting default value ");
				}
			}
		}
		
	}
	// doubles single quotes so a value can be placed inside an SQL string literal
	private static String escapeQuotes(String s)
	{
		// Example: O'Neil becomes O''Neil; null stays null.
		return s == null ? null : s.replaceAll("'", "''");
	}
	/**
	 * 
	 * @param fName which value to be checked (COL_USR_SKIP,COL_USR_DEFA)
	 * @param mcd ColumnData for which value is given
	 * @param rsr any request has been forwarded
	 * @return result if exists
	 */
	public Result isUserDefaultValue(String fName,ColumnData mcd,RSRead rsr)
	{
		// Same lookup as in setUserValue, keyed by MST_ID, TABLE_ID, ATTRIB_ID and the service
		// user id, run through the caller's reader.
		String sq = "SELECT "+fName+" from tfw_col_s_user_map where MST_ID='"+mcd.MST_ID+"' AND TABLE_ID='"+mcd.TABLE_ID+"' AND ATTRIB_ID='"+mcd.ATTRIB_ID+"' AND SERVICE_USER_ID='"+GWTUtil.getHQProperty("HQ_SERV_USER_ID")+"'";
		return rsr.getResult(sq);
	}
	/**
	 * Opens url in a window three quarters of mainWidth wide and mainHeight high, offset by an
	 * eighth of the browser client size; an 800 by 600 client gives left 100 and top 75.
	 */
	void callmaster(String url){
		int t = Window.getClientHeight() / 8;
		int l = Window.getClientWidth() / 8;
		callmaster(url,mainWidth*3/4, mainHeight, l,t);
	}
	/**
	 * The new window gets focus right after it opens.
	 */
	private native void callmaster(String s, int w, int h, int l,int r)/*-{
		var x = $wnd.open(s, "",
				"width=" + w + ",height=" + h + ",left=" + l + ",top=" + r);
		x.focus();	
	}-*/;
	/**
	 * Moves inc tabs with wrap-around and focuses the first widget of the new tab; nothing happens
	 * while a dialog popup is shown. Example: with 3 tabs and tab 0 selected, inc -1 gives
	 * (0-1+3)%3 = 2, the last tab.
	 */
	private void seltab(int inc) {
		if(GFTDialog.getPopUpShown()){
			return;
		}
		((HasFocus) currentfocus).setFocus(false);
		TabBar tb = tab.getTabBar();
		int tabcount = tb.getTabCount();
		int selectedtab = tb.getSelectedTab();
		int newsel = (selectedtab + inc + tabcount) % tabcount;
		tb.selectTab(newsel);
		KeyHandler.scrollToTop(0,0);
		focusFirstWidgetInTab(newsel);	
	}
	/**
	 * Follows the shape createDisplayWidget builds, a ScrollPanel around a VerticalPanel of
	 * groups, and focuses the first group's first focus widget; any other shape is ignored.
	 */
	private void focusFirstWidgetInTab(int sel){
		Widget w = tab.getWidget(sel);
		if(w instanceof ScrollPanel){
			ScrollPanel sp = (ScrollPanel)w;
			Widget sw = sp.getWidget();
			if(sw instanceof VerticalPanel){
				VerticalPanel vp = (VerticalPanel)sw;
				Widget ftw = vp.getWidget(0);				
				if(ftw instanceof InputAttribute){
					InputAttribute ft = (InputAttribute)ftw;
					if(ft.firstFocusWidget != null){
						ft.firstFocusWidget.setFocus(true);
					}					
				}
			}
		}
	}

	/**
	 * Switches to add mode: the page parameters shrink to master, dbstr and help, and
	 * mfw.rebuildMFW rebuilds the screen after 100 ms.
	 */
	public void getAddUrl() {		
		HashMap<String, String> hm  = new HashMap<String, String>();
		hm.put("master",mfw.parammap.get("master"));
		hm.put("dbstr",mfw.parammap.get("dbstr"));
		hm.put("help",mfw.parammap.get("help"));
		mfw.parammap.clear();
		mfw.parammap = hm;
		mfw.rebuildMFW.schedule(100);				
	}

	/**
	 * Calls closeWindow when the window has a parent, or closeParentWindow for a .do page with an
	 * opener parent. Otherwise it sets the parent's location to md.RELOAD_URL, or calls
	 * closeParentWindow, or calls closeBigPopUp with the home page URL.
	 */
	public void close() {
		if (GWTUtil.windowHasParent()) {
			GWTUtil.closeWindow();
		} else if(GWTUtil.windowHasOpenerParent() && Window.Location.getHref().indexOf(".do")!=-1) {
			GWTUtil.closeParentWindow();
		} else {
			String reload_url = " ";		
			Window.removeWindowCloseListener(mfw);
			if (GWTUtil.isNonNullString(md.RELOAD_URL)) {
				reload_url = md.RELOAD_URL;				
				GWTUtil.setParentWindowHref(GWTUtil.getContextName() + reload_url);
			} else {
				if(GWTUtil.windowHasOpenerParent()){
					GWTUtil.closeParentWindow();
				}else{
					GWTUtil.closeBigPopUp(GWTUtil.getHomePageUrl());
				}
			}
		}
	}
    
	/**
	 * Asks only when mfw.confirmClear is set; declining leaves the form as it is.
	 */
	public void confirmClear(){
		boolean b = true;
		if(mfw.confirmClear){
			b = Window.confirm(ColumnData.getResourceItem("master.msg.confirmclear")+"?");
			if(!b){
				return;
			}
		}
		clearAll();
	}
	
	/**
	 * Asks only when mfw.confirmExit is set; declining keeps the screen open.
	 */
	public void confirmClose(){
		boolean b = true;
		if(mfw.confirmExit){
			b = Window.confirm(ColumnData.getResourceItem("master.msg.confirmclose")+"?");
			if(!b){
				return;
			}
		}
		close();
	}
	
	/**
	 * In edit or view mode a clear means starting a new record, so the screen is rebuilt in add
	 * mode. In add mode the groups are reset and init rebuilds the screen, asking again for a
	 * password when one is required.
	 */
	public void clearAll() {
		MFW.showMsg("Please Wait ...");
		if("E".equalsIgnoreCase(MFW.op) || "V".equalsIgnoreCase(MFW.op)){			
			getAddUrl();
		}else{
			reset();
			init();
		}
		MFW.hideMsg();
	}

	/**
	 * Save goes through showTender so that a tender step can come before save.
	 */
	public void onClick(Widget s) {
		if (s.equals(saveButton)) {			
			showTender();
		} else if (s.equals(cancelButton)) {
			confirmClose();
		} else if (s.equals(clearButton)) {			
			confirmClear();
		} else if (s.equals(deleteButton)) {			
			delete();
		} else if (s.equals(editButton)) {
			editSelect();
		} else if (s.equals(viewButton)) {
			viewSelect();
		} else if (s.equals(shortcutButton)) {
			getShorcutKeys();
		}			
	}
	/**
	 * Adds md's fields, then its children_list, recursively, to tabs and groups. Tabs are keyed by
	 * translated caption, so two TAB_IDs with the same caption share one panel, while panel_map
	 * keys groups by TAB_ID and GROUP_NAME. A new group is a DynamicTableInput when GROUP_TYPE is
	 * dynamic, else a SimpleTableInput, sized from G_WIDTH and G_HEIGHT or 20 px under the working
	 * size.
	 */
	private void createDisplayWidget(MFWData md,HashMap<String,Widget> widget_map) {
		try {			
			String masterName = ColumnData.getResourceItem(md.MASTER_NAME);
	        if(masterName==null){
	        	masterName = md.MASTER_NAME;	            
	        }
			md_map.put(md.TABLE_ID+"", md);			
			Window.setTitle(masterName);
	        
			String mode = mfw.parammap.get("op");
			
			// param Check Purpose : to remove the op info mode labels
			
			HashMap<String,String> hm= GWTUtil.separateParams(md.MST_PARAM, ";", "=");
			boolean showOpr = true;
			// show_operation_info=false in MST_PARAM drops the mode suffix from the title.
			if("false".equalsIgnoreCase(hm.get("show_operation_info"))){
				showOpr = false;
			}
			if(showOpr){				
				// The mode comes from the op parameter: E shows edit, V shows read only, and any
				// other value shows new.
				if ("E".equals(mode)) {
					masterName += " ["
							+ ColumnData.getResourceItem("master.label.edit")
							+ "]";
				} else if ("V".equals(mode)) {
					masterName += " ["
							+ ColumnData.getResourceItem("master.label.readonly")							
							+ "]";
				} else {
					masterName += " ["
							+ ColumnData.getResourceItem("master.label.new")							
							+ "]";
				}
			}			
			title.setText(masterName);
						
			int fz = md.fields.size();			
			for(int i=0;i<fz;i++){
				ColumnData mcd = (ColumnData)md.fields.get(i);				
				String tabcap1 = ColumnData.getResourceItem(mcd.TAB_CAPTION);
                
                if(tabcap1==null){
                	tabcap1 = mcd.TAB_CAPTION;
                }              
				HashMap<String,InputAttribute> ih = panel_map.get(mcd.TAB_ID);
				VerticalPanel vp = panel_list.get(tabcap1);
				if(ih == null){
					ih = new HashMap<String,InputAttribute>();
					panel_map.put(mcd.TAB_ID,ih);
				}
				if(vp == null){
					vp = new VerticalPanel();
					Element el = vp.getElement();
					DOM.setElementAttribute(el, "tabid", mcd.TAB_ID+"");
					DOM.setElementAttribute(el, "tabcaption", tabcap1);
					vp.setSpacing(0);					
					vp.getElement().setId(mcd.TAB_ID+"");
					// Popup tabs get a panel and map entries but no tab of their own.
					if(!mcd.IS_TAB_POPUP){
						ScrollPanel sp = new ScrollPanel(vp);
						if(GWTUtil.isNonNullString(mcd.TAB_LINK)){
							tab.add(sp, new HTML(tabcap1 + " " + mcd.TAB_LINK));							
						}else{
							tab.add(sp, tabcap1);							
						}
					}
					panel_list.put(tabcap1,vp);
					panel_ids.put(mcd.TAB_ID,vp);
				}				
				InputAttribute ft = ih.get(mcd.GROUP_NAME);				
				if(ft == null){
					if("dynamic".equals(mcd.GROUP_TYPE)){
						ft = new DynamicTableInput(this,widget_map,mcd);
					}else{
						ft = new SimpleTableInput(this,widget_map,mcd);
					}
					ft.getElement().setId(mcd.GROUP_NAME+"_g_fw");
					if(GWTUtil.isNonNullString(mcd.G_WIDTH)){
						ft.setWidth(mcd.G_WIDTH);
					}else{
						ft.setWidth((mainWidth-20) + "px");
					}
					if(GWTUtil.isNonNullString(mcd.G_HEIGHT)){
						ft.setHeight(mcd.G_HEIGHT);
					}else{
						ft.setHeight((mainHeight-20) + "px");
					}
					ih.put(mcd.GROUP_NAME,ft);					
					vp.add(ft);					
					ia_list.add(ft);
				}				
				// Every field joins its group here; widgets are created later by createUI in
				// initAll.
				ft.addAttribute(mcd);
			}
			int sk = md.children_list.size();
			for(int i=0;i<sk;i++){
				MFWData mdc = (MFWData)md.children_list.get(i);
				createDisplayWidget(mdc,widget_map);
			}
		} catch (Throwable e) {
			GWTUtil.alert("error in display widget creation ", e);
		}
	}

	/**
	 * Collects the non-nullable fields that are not hidden, from md and, recursively, from every
	 * child in md.children.
	 */
	private void getMandatoryFields(MFWData md, ArrayList mandatory) {
		int fz = md.fields.size();
		for (int i = 0; i < fz; i++) {
			ColumnData mcd = (ColumnData) md.fields.get(i);
			if (!mcd.COL_ALLOWNULL&&!"hidden".equalsIgnoreCase(mcd.COL_DISPLAYTYPE))
				mandatory.add(mcd);
		}
		Iterator i = md.children.values().iterator();
		while (i.hasNext()) {
			MFWData mdc = (MFWData) i.next();
			getMandatoryFields(mdc, mandatory);
		}
	}

	/**
	 * Checks each mandatory field value by value after refreshing all groups. A checkbox field
	 * needs at least one true. An empty value takes the field's COL_DEFA default when there is
	 * one, written back into its widget. Otherwise the first empty value ends the whole check with
	 * one message, and focus goes to its widget. For a dynamic group the grid page moves there
	 * too: with 10 display rows, empty value 23 uses widget 3 and page 2.
	 */
	private boolean CheckMandatory(ArrayList mand) {
		int msize = mand.size();
		StringBuffer sb = new StringBuffer();
		FocusWidget fw = null;		
		int iz = ia_list.size();
		for (int i = 0; i < iz; i++) {
			InputAttribute ia = ia_list.get(i);
			ia.display2DS();
		}
		
		DynamicTableInput dit = null;
		Integer r = null;
		mandatoryLoop:
		for(int i=0;i<msize;i++){
			ColumnData mcd = (ColumnData)mand.get(i);
			int mcdsize = mcd.widget_disp_val.size();
			// The owning group supplies disp_rows, which maps a value index to its on-screen
			// widget.
			InputAttribute ia = panel_map.get(mcd.TAB_ID).get(mcd.GROUP_NAME);
			if(mcd.COL_DISPLAYTYPE.equalsIgnoreCase("Checkbox") && !mcd.widget_disp_val.contains("true"))
			{
				sb = new StringBuffer("Please select atleast one item from '"+mcd.getCaption()+"'");
				break;
			}
			for(int j=0;j<mcdsize;j++){					
				Widget w =mcd.widget.get(j%ia.disp_rows);
				String val = mcd.widget_disp_val.get(j);
				if(!GWTUtil.isNonNullString(val)){
					if(!GWTUtil.isNonNullString(mcd.COL_DEFA)) //not set user default value
					{
						// Popup and dynamic groups name the row; simple groups report only their
						// first value.
						if(mcd.IS_TAB_POPUP || "dynamic".equalsIgnoreCase(mcd.GROUP_TYPE))//dynamic table
						{
							sb.append("'"+mcd.getCaption()).append("' at row "+(j+1)+" should not be empty");
						}
						else if (j<1 && !"dynamic".equalsIgnoreCase(mcd.GROUP_TYPE)) {//Non Dynamic table
							sb.append("'"+mcd.getCaption()+"' should not be empty");
						}
						if(fw == null && w instanceof FocusWidget)
						{
							fw = (FocusWidget)w;
							if(dit == null && ia instanceof DynamicTableInput){
								dit = (DynamicTableInput)ia;
								r = j;
							}
						}
						break mandatoryLoop;
					}
					else{
						mcd.widget_disp_val.set(j, mcd.COL_DEFA);
						if(w != null){
							GWTUtil.setWidgetValue(w, mcd.COL_DEFA);
						}
					}
				}
			}			
		}				
		if(sb.length() > 0){
			Window.alert(sb.toString());
			if(fw != null){
				if(dit != null){
					dit.mit.po.curpage = r / dit.disp_rows;
					dit.mit.refreshPage();
				}
				form.shiftFocus(fw);
			}
			return false;
		}
		
		return true;
	}

	/**
	 * Per-widget check run on Enter or Tab. A non-nullable field that is not a list, genericlist
	 * or LOV must have a value, else an alert is shown and focus stays on it. Widgets with no
	 * ColumnData pass.
	 */
	private boolean checkMandatoryField(Widget w)
	{
	  ColumnData coldata =wc_map.get(w);
	  FocusWidget fw = null;
	  if(coldata!=null && coldata.COL_ALLOWNULL==false )
	  {
		if("list".equalsIgnoreCase(coldata.COL_DISPLAYTYPE)
				||"genericlist".equalsIgnoreCase(coldata.COL_DISPLAYTYPE)
				|| "lov".equalsIgnoreCase(coldata.COL_DISPLAYTYPE))
		  return true;
		
		if(fw == null && w instanceof FocusWidget)
			fw = (FocusWidget)w;
			String val = GWTUtil.getWidgetValue(w);
			if(!GWTUtil.isNonNullString(val))
			{
			   Window.alert(coldata.getCaption()+" Should not be Empty");
				if(fw != null)
				  {
				    form.shiftFocus(fw);
				  }
			   return false;
			}
	  }
	   return true;
	}
	
	/**
	 * Full check before saving: mandatory fields first, then each value through
	 * validate(val,w,mcd). Dynamic columns with COL_NODUPLICATES Y or A are then checked for
	 * repeats inside the grid and for values already in the table. Y refuses and A asks the user.
	 */
	private boolean validate() {
		ArrayList mandatory = new ArrayList();
		getMandatoryFields(md, mandatory);

		boolean bcm = CheckMandatory(mandatory);
		if (!bcm) {
			return false;
		}
		int iz = ia_list.size();
		for (int i = 0; i < iz; i++) {
			InputAttribute ia = ia_list.get(i);
			int az = ia.attributes.size();
			ia.display2DS();
			for(int r=0;r<az;r++){
				ColumnData mcd = ia.attributes.get(r);
				
				int valueCount = mcd.widget_disp_val.size();
				String csv = "";							
				for (int c = 0; c < valueCount; c++) {
					Widget w = null;
					
					// Values past the displayed rows have no widget of their own, so w stays null
					// and validate skips its database duplicate check for them.
					if (c < ia.disp_rows) {
						w = mcd.widget.get(c);
					}

					boolean valid = validate(mcd.widget_disp_val.get(c), w, mcd);
					if (!valid) {
						return false;
					}
					String vv = mcd.widget_disp_val.get(c);
					if(GWTUtil.isNonNullString(vv)){
						// csv gains one ,'value' piece per non-empty value, with quotes doubled; a
						// and b give ,'a','b'.
						csv += ",'"+vv.replaceAll("'", "''")+"'";
					}					
				}
				
				if (mcd.COL_NODUPLICATES != null
						&& (mcd.COL_NODUPLICATES.equalsIgnoreCase("Y") || 
								mcd.COL_NODUPLICATES.equalsIgnoreCase("A"))
						&& "dynamic".equalsIgnoreCase(mcd.GROUP_TYPE)) {
					String dups = "";
					boolean err = false;
					// substring(2, length-1) strips the leading ,' and the trailing ' so that
					// getavaillist can split on ','. Example: ,'a','b','a' becomes a','b','a and
					// yields ,a, which is shown as a.
					dups = getavaillist(csv.length() > 0 ? 
							csv.substring(2, csv.length() - 1)
							: csv,dups,err);					
					if(dups != null && dups.trim().length() > 0){
						err = true;
					}
					if(err){
						if(mcd.COL_NODUPLICATES.equalsIgnoreCase("Y")){
							Window.alert(" Duplicates exists for "
									+ mcd.getCaption() + "\n" + dups.substring(1));
							return false;
						}else if(mcd.COL_NODUPLICATES.equalsIgnoreCase("A")) {
							boolean dupExists = Window.confirm(" Duplicates exists for "
									+ mcd.getCaption() + "\n" + dups.substring(1) + " Are you sure wants to proceed?");
							if(!dupExists){
								return false;
							}							
						}					
					}
					if(GWTUtil.isNonNullString(csv)){
						// The table check runs as one IN query unless master is 1000 with op B,
						// which uses the batched join below.
						if(!"1000".equals(mfw.parammap.get("master")) || !"B".equalsIgnoreCase(mfw.parammap.get("op"))){
							String valq = " SELECT " + mcd.COL_NAME + " from "
									+ mcd.MST_TABLENAME + " where " + mcd.COL_NAME + " IN ("+csv.substring(1)+")";
							String econd = "";
							// In edit mode the record being edited is excluded: ' AND ID='5' '
							// becomes ' AND NOT ( ID='5'  ) ', so only other records count. Each
							// MST_MAINCOL column takes its value from the parameter named by
							// MAIN_PARENT_KEY_FIELD when set, else from the parameter of its own
							// name.
							if ("E".equalsIgnoreCase(mfw.parammap.get("op"))) {
								Map map = mfw.parammap;
								String mainCols = mcd.MST_MAINCOL;
								String pkF = mcd.MAIN_PARENT_KEY_FIELD;
								String mainCol[] = mainCols.split(",");
								int zz = mainCol.length;
								for (int z = 0; z < zz; z++) {
									String colval = null;
									if (!GWTUtil.isNonNullString(pkF)) {
										colval = (String) map.get(mainCol[z]);
									} else {
										colval = (String) map.get(pkF);
									}
									if (GWTUtil.isNonNullString(colval)) {
										econd += " AND " + mainCol[z] + "='" + escapeQuotes(colval)
												+ "' ";
									}
								}
								if (econd.length() > 0) {
									econd = econd.replaceFirst("AND", "AND NOT (");
									econd += " ) ";
								}
								valq += econd;
							}
							Result valr =  mfw.dbread.getResult(valq);
							if(Result.isValidResult(valr)){						
								Window.alert(valr.getData().toString().replaceAll("\\]", "'").replaceAll("\\[", "'") +" already exists for "+mcd.getCaption());
								return false;
							}							
						}
						else if("1000".equals(mfw.parammap.get("master")) && "B".equalsIgnoreCase(mfw.parammap.get("op"))){
							HashMap<String,String> reqInfo = new HashMap<String,String>();
							String valq = " SELECT A." + mcd.COL_NAME + " from "
								+ mcd.MST_TABLENAME + " A INNER JOIN ";
							reqInfo.put("limit", "-1");
							reqInfo.putAll(mfw.parammap);				
							StringBuffer sb = new StringBuffer();
							
							int validrssize = mcd.widget_disp_val.size();
							int startvalue = 0;
							int countsize = 1000;
							// Values are sent in batches of up to 1000 as a UNION ALL of one-row
							// selects from DUAL, joined on trimmed upper-case text. With 2500
							// values the batches cover 0-999, 1000-1999 and 2000-2499, and matches
							// from all batches are joined into one message.
							while(startvalue < validrssize){
								StringBuffer availlist = new StringBuffer();
									if(validrssize <=1000)
										countsize = validrssize;
									else if(startvalue > 0)
										countsize = (startvalue+1000 < validrssize)?startvalue+1000 : validrssize;
									while(startvalue <countsize){
										availlist.append("SELECT '"+escapeQuotes(mcd.widget_disp_val.get(startvalue))+"' AS " + mcd.COL_NAME +" FROM DUAL UNION ALL \n");
										startvalue++;
									}				
									// The last UNION ALL is cut off before the derived table is
									// closed.
									String selectcolumns = valq + "("+ availlist.toString().substring(0,availlist.toString().lastIndexOf("UNION ALL")) +") B ON (UPPER(TRIM(A."+ mcd.COL_NAME +"))=UPPER(TRIM(B."+ mcd.COL_NAME +")))";				
									reqInfo.put("query", selectcolumns);
									reqInfo.put("http-method", "POST");
									
									Result valr =  mfw.dbread.getResult(reqInfo);
									if(Result.isValidResult(valr)){						
										sb.append(valr.getData().toString().replaceAll("\\]", "").replaceAll("\\[", ""));
									}							
							}
							
							if(sb.toString().trim().length() > 0){
								Window.alert("\" "+sb.toString()+" \" already exists for "+mcd.getCaption());
								return false;
							}
						}
					}												
				}				
			}
		}
		return true;
	}
	/**
	 * Checks one value. Checkboxes pass, and hidden fields pass unless COL_DATATYPE equals
	 * COL_DISPLAYTYPE exactly. Next comes a minimum length from COL_PARAM. For non-empty values it
	 * then checks maximum length, maximum value, allowed characters and duplicates in the
	 * database. Each failure shows an alert and moves focus to w when w can take focus.
	 */
	boolean validate(String val, Widget w, ColumnData mcd) {
		if ("checkbox".equalsIgnoreCase(mcd.COL_DISPLAYTYPE)) {
			return true;
		}
		if("date".equalsIgnoreCase(mcd.COL_DISPLAYTYPE)){
		}
		if("hidden".equalsIgnoreCase(mcd.COL_DISPLAYTYPE) && !mcd.COL_DISPLAYTYPE.equals(mcd.COL_DATATYPE)){
			return true;
		}
		
		if(GWTUtil.isNonNullString(mcd.COL_PARAM)){
			
			HashMap<String,String> sp = GWTUtil.separateParams(mcd.COL_PARAM, ",", "=");
			String minSize = sp.get("OPT_NULL_R_MIN_SIZE");
			if(GWTUtil.isNonNullString(minSize)){
				try {
					int intMinSize = Integer.valueOf(minSize);
					// The minimum applies only to non-empty values: OPT_NULL_R_MIN_SIZE=3 rejects
					// ab but accepts an empty value. A non-numeric size is ignored.
					if(intMinSize > 0 && val.length() > 0){
						if(intMinSize > val.length()){
							ArrayList<String> params = new ArrayList<String>();
							params.add(mcd.getCaption());
							params.add(intMinSize+"");
							String msg=ColumnData.getResourceItem("master.msg.emptyorminimum",params);
							return showError(w,msg);
						}
					}						
				} catch (Throwable e) {
				}
			}							
		}
		if (GWTUtil.isNonNullString(val)) {
			if (mcd.COL_LENGTH > 0 && mcd.COL_LENGTH < val.length()) {
				return showError(w,(new StringBuilder()).append(mcd.getCaption())
								.append("  length is too long ")
								.append(" maximum length =").append(mcd.COL_LENGTH)
								.append(" val ").append(val).toString());
			}
			if(GWTUtil.isNonNullString(mcd.COL_MAXVAL)){
				// Numeric display types compare as doubles, so 100 exceeds a maximum of 99; other
				// types compare as text, where 9 exceeds 10.
				if(mcd.COL_DISPLAYTYPE.equalsIgnoreCase("Integer")||mcd.COL_DISPLAYTYPE.equalsIgnoreCase("double") ||
						mcd.COL_DISPLAYTYPE.equalsIgnoreCase("positivedouble")||mcd.COL_DISPLAYTYPE.equalsIgnoreCase("wholenumber")){
					try{
						double orgval =Double.parseDouble(val);
						double maxval =Double.valueOf(mcd.COL_MAXVAL);
						if(maxval <orgval){
							return showError(w,(new StringBuilder()).append(mcd.getCaption())
								.append("  value exceeds maximum allowed value. ")
								.append(" maximum value=").append(maxval).toString());
						}
					}catch(Exception e)
					{
						Window.alert("Problem while analysing values for "+mcd.getCaption()+". This value is not a valid"+mcd.COL_DISPLAYTYPE+". Hence not saving ");
						if (w instanceof FocusWidget) {
							form.shiftFocus((FocusWidget) w);
						}
						return false;
					}
				}else{
					boolean b = (mcd.COL_MAXVAL).compareTo(val) < 0;
					if (b) {
						return showError(w,(new StringBuilder()).append(mcd.getCaption())
								.append("  value exceeds maximum allowed value. ")
								.append(" maximum value=").append(mcd.COL_MAXVAL).toString());
					}
				}
			}
			
			
			// COL_INVALUE_PARAM lists the allowed characters; with 0123456789 any other character
			// is rejected.
			if(GWTUtil.isNonNullString(mcd.COL_INVALUE_PARAM)){
				int l = val.length();
				for(int z=0;z<l;z++){
					if(mcd.COL_INVALUE_PARAM.indexOf(val.charAt(z)) < 0){
						return showError(w," Invalid data given in "+mcd.getCaption());						 						
					}
				}
			}
			
			// Single-value duplicate check against the database. It runs only when a widget is
			// given, so values beyond the displayed grid rows are not checked here.
			if (mcd != null && mcd.COL_NODUPLICATES != null
					&& (mcd.COL_NODUPLICATES.equalsIgnoreCase("Y") || mcd.COL_NODUPLICATES.equalsIgnoreCase("A"))) {
				Map map = mfw.parammap;
				String mainCols = mcd.MST_MAINCOL;
				String pkF = mcd.MAIN_PARENT_KEY_FIELD;
				HashMap h = new HashMap();
				StringBuffer cond = new StringBuffer();
				String mainCol[] = mainCols.split(",");	
				// Main column values from the parameters build the exclusion used in edit mode,
				// and each column also goes into the request map, as a space when it has no value.
				for (int i = 0; i < mainCol.length; i++) {
					if(mainCol[i].equalsIgnoreCase(mcd.COL_NAME))
					{
						GWTUtil.logger.log("SEVER: colname '"+mcd.COL_NAME+"' is exist in "+mainCols);
					}
					String colval = null;
					if (!GWTUtil.isNonNullString(pkF)) {
						colval = (String) map.get(mainCol[i]);
					} else {
						colval = (String) map.get(pkF);
					}
					if (GWTUtil.isNonNullString(colval)) {
						cond.append(" AND " + mainCol[i] + "='"
								+ escapeQuotes(colval.trim()) + "' ");
						h.put(mainCol[i], colval);
					}else{
						h.put(mainCol[i], " ");
					}
				}
				if (w != null) {
					 
					// With DUP_CHECK_QUERY the request carries that query id, the related widget
					// values, the page parameters, op (A when MFW.op is empty) and the value as
					// seed. Without it, a direct SELECT by value is built.
					if(GWTUtil.isNonNullString(mcd.DUP_CHECK_QUERY)){
						GWTUtil.findWidgetMapValues(mcd.ref_widgets.get(w), h);
						h.putAll(map);
						h.put("op",!GWTUtil.isNonNullString(MFW.op)?"A":MFW.op);
						h.put("ajax_id", mcd.DUP_CHECK_QUERY);
						h.put("seed",getWebMacroEscapedChar(val));
					}else{
						if(GWTUtil.isNonNullString(val)){
							val=val.trim();
						}
						String q = "SELECT " + mcd.COL_NAME + " FROM " + mcd.MST_TABLENAME + " where "+mcd.COL_NAME+"='" + 
									escapeQuotes(getWebMacroEscapedChar(val)) + "'";
	
						if ("E".equalsIgnoreCase(MFW.op)) {
							String cnd = cond.toString();
							q +=cnd.replaceFirst("AND", "AND NOT (") + ")";
						}
						h.put("query", q);
					}
					h.put("limit","-1");
					h.put("http-method","get");
					h.put("cache","disable");
					if(GWTUtil.isNonNullString(mcd.AJAX_CONST_SRC)){
						h.putAll(GWTUtil.separateParams(mcd.AJAX_CONST_SRC, ",", "="));
					}					
					Result r = mfw.dbread.getResult(h);

					// A result means the value exists already: Y refuses it, while A lets the user
					// keep it by confirming. A refused value is cleared from the widget and focus
					// returns there.
					if (Result.isValidResult(r)) {
						ArrayList<String> params = new ArrayList<String>();
						params.add(val);
						params.add(mcd.getCaption());					
						String msg = "";
						if (mcd.COL_NODUPLICATES.equalsIgnoreCase("Y"))
						{
							msg = ColumnData.getResourceItem("master.msg.alreadyexist", params);
							Window.alert(msg);
						}else if (mcd.COL_NODUPLICATES.equalsIgnoreCase("A"))
						{
							msg = ColumnData.getResourceItem("master.msg.alreadyexistallow", params); 
							boolean dupExists = Window.confirm(msg);
							if(dupExists){
								return true;
							}
						}
						
						GWTUtil.resetWidget(w);
						if (w instanceof FocusWidget) {
							form.shiftFocus((FocusWidget) w);
						}
						return false;
					}
				}
			}

		}
		return true;
	}
		
	/**
	 * Puts a backslash before each $ in a non-empty string, so a$b becomes a\$b; empty and null
	 * come back unchanged.
	 */
	public String getWebMacroEscapedChar(String st)
	{
		if(GWTUtil.isNonNullString(st))
		st = st.replaceAll("\\$", "\\\\\\$");
	
		return st;
	}
		
	/**
	 * Ctrl-space on a field with COL_CTRLSPACE_CLEAR opens a picker over its column, through
	 * COL_CTRLSPACE_Q_ID or a direct query, starting from the field's current text. The caption
	 * ends with 'for Creating', which onSelected reads to open the chosen record in create mode.
	 */
	private void sampleSelect() {
		ColumnData mcd = wc_map.get(currentfocus);
		if (mcd.COL_CTRLSPACE_CLEAR) {
			// Do auto LOV for col
			HashMap h = new HashMap();
			if (GWTUtil.isNonNullString(mcd.COL_CTRLSPACE_Q_ID)) {
				h.putAll(mfw.parammap);
				h.put("ajax_id", mcd.COL_CTRLSPACE_Q_ID);
			} else {
				String q = "SELECT " + mcd.COL_NAME + "," + mcd.MST_MAINCOL
						+ " from " + mcd.MST_TABLENAME;
				h.put("query", q);
			}
			LOV lg = new LOV(null);
			lg.setAutoSelection(false);
			lg.setSampleValue(GWTUtil.getWidgetValue(this.currentfocus));
			lg.setConstantSource(h);
			lg.addLOVListener(this);

			lg.setDisplayColumns(mcd.COL_NAME);
			lg.setDisplayColumnNames(mcd.getCaption());
			String cs = "Select sample " + mcd.getCaption() + " of " + 
					mcd.MST_TABLENAME + " for Creating";
			DOM.setElementAttribute(lg.getElement(),"caption",cs);
			lg.showDialog(cs);
		}
		
	}
	
	/**
	 * Opens the edit picker. onSelected treats any caption that ends neither with the view-mode
	 * label nor with 'for Creating' as edit.
	 */
	private void editSelect(){		
		String mname = ColumnData.getResourceItem(md.MASTER_NAME);
		if(mname==null){
			mname = md.MASTER_NAME;
		}
		showSelectDialog(md.MST_EDITSQL,md.EDITSQL_DISP_COL,md.EDITSQL_DISP_COL_CAPT,
				mname + " [" + ColumnData.getResourceItem("master.label.edit-mode") + "]",
				"Edit select query id not provided",md.LOV_PARAM);
	}

	/**
	 * The caption ends with the view-mode label in brackets, which onSelected turns into op V.
	 */
	private void viewSelect(){
		String mname = ColumnData.getResourceItem(md.MASTER_NAME);
		if(mname==null){
			mname = md.MASTER_NAME;
		}
		showSelectDialog(md.MST_VIEWSQL,md.VIEWSQL_DISP_COL,md.VIEWSQL_DISP_COL_CAPT,
				mname + " [" + ColumnData.getResourceItem("master.label.view-mode") + "]",
				"View select query id not provided",md.LOV_PARAM);
	}

	/**
	 * Opens a LOV for query id f with the page parameters, or alerts e when f is empty. A
	 * non-empty lovParam makes the LOV fetch its data each time instead of once.
	 */
	private void showSelectDialog(String f, String dispcols,
			String colnames,String s,String e,String lovParam) {
		if (GWTUtil.isNonNullString(f)) {				
			HashMap h = new HashMap();
			h.putAll(mfw.parammap);
			LOV lg = new LOV(f); 
			if(GWTUtil.isNonNullString(lovParam)){
				lovParam.split("=");
				try {
					lg.setFetchDataOnce(false);
				} catch (Exception e1) {
				}
			}
			if(GWTUtil.isNonNullString(dispcols)){
				lg.setDisplayColumns(dispcols);
			}
			if(GWTUtil.isNonNullString(colnames)){
				lg.setDisplayColumnNames(colnames);
			}
			lg.setTitle(s);
			lg.addLOVListener(this);
			DOM.setElementAttribute(lg.getElement(), "caption", s);
			lg.showDialog(s);
		} else {
			Window.alert(e);
		}
	}

	public void onExited(LOV lov) {		
	}

	/**
	 * Copies the chosen row into the page parameters by the LOV's column names, using only the
	 * first selected row, then picks op from the caption: view, create (op A with mode C) or edit.
	 * If op stays the same and this is not create mode, values are reloaded into the existing
	 * screen after 150 ms; otherwise mfw.rebuildMFW rebuilds it after 200 ms.
	 */
	public void onSelected(LOV lov) {	
		ArrayList<String> cname = lov.lovDataCols;
		int cz = cname.size();
		ArrayList<String> row = lov.getSelectedRowValues().get(0);
		for (int i = 0; i < cz; i++) {			
			mfw.parammap.put(cname.get(i), row.get(i));
		}
		Window.removeWindowCloseListener(mfw);
		String op_param = "&op=E";		
		mfw.parammap.put("op", "E");
		mfw.parammap.remove("mode");
		String cap  = DOM.getElementAttribute(lov.getElement(),"caption");
		if(cap != null){
			if(cap.endsWith("["+ColumnData.getResourceItem("master.label.view-mode")+"]")){
				op_param = "&op=V";				
				mfw.parammap.put("op", "V");
			}else if(cap.endsWith("for Creating")){
				op_param = "&mode=C&op=A";				
				mfw.parammap.put("op", "A");
				mfw.parammap.put("mode", "C");
			}
			MFW.showMsg("Please Wait ...");
			
			if(mfw.parammap.get("op").equals(MFW.op)&& !"C".equalsIgnoreCase(mfw.parammap.get("mode")))
			{
				new Timer(){
					public void run()
					{
						reset();				
						mfw.fetchValues(md,mfw.parammap);
						init();
						mfw.stopProgess();
					}
				}.schedule(150);
			}
			else
				mfw.rebuildMFW.schedule(200);
		}
	}
	
	/**
	 * Always returns false, so validators can return its result directly as a failed check.
	 */
	private boolean showError(Widget w,String msg){
		Window.alert(msg);			
		if(w instanceof FocusWidget){
			form.shiftFocus((FocusWidget)w);
		}
		return false;
	}
	
	/**
	 * Key handling for the form: it builds the focus order, guards Enter and Tab with the field
	 * checks, and maps ctrl arrows, ctrl-space and page keys to row, field and tab moves.
	 */
	private class MFWKeyHandler extends KeyHandler
	{
		/**
		 * Builds the focus order depth first over containers. A focus widget is left out when it
		 * is disabled, when canShow rejects it, when its group is hidden or its column skipped, or
		 * when it is a read-only text box. Buttons are also left out when their text matches a
		 * function-key button or is + or -.
		 */
		public void addToList(HasWidgets p, ArrayList list) 
		{
			Iterator<Widget> i = p.iterator();
			while(i.hasNext())
			{
				Widget iw = i.next();
				// Containers are checked before the focus test, so a widget that is both is
				// searched, not listed.
				if(iw instanceof HasWidgets){					
					addToList((HasWidgets)iw,list);
				}else if(iw instanceof FocusWidget){
					FocusWidget fw = (FocusWidget)iw;
					
					//skipping widget which are not supposed to be in focus
					if(!fw.isEnabled() || !canShow(fw)){
						continue;
					}					
					
					boolean b = true;
					
					//Skipping widgets which are not supposed to be in focus
					ColumnData mcd = wc_map.get(fw);
					if(mcd != null){
						InputAttribute ia = panel_map.get(mcd.TAB_ID).get(mcd.GROUP_NAME);
						if(ia != null){
							b = ia.isVisible() && !mcd.COL_SKIP;
						}
					}
					if(b){ 	//this is for hidden filed acceptance in to the tab index										
						if(fw instanceof TextBoxBase){
							TextBoxBase tb = (TextBoxBase)fw;
							if(!tb.isReadOnly()){
								list.add(tb);
							}
						// buttons of the function key bar are left out
						}else if(fw instanceof Button){							
							Button bt = (Button)fw;
							String s =bt.getText();
							boolean funcKey=false;
							if(fkh!=null)
							{
								FocusWidget temp[][]=fkh.getKeyFocusWidgets();
								if(temp!=null)
								{
									int rowsize=temp.length;							 
									outer:
									for (int m = 0; m < rowsize; m++) {
										int colsize=temp[m].length;
										for (int n = 0; n < colsize; n++) 
										{
											funcKey=false;
											FocusWidget t=temp[m][n];
											if(t instanceof Button)
											{
												Button t1=(Button)t;
												if (s.equals(t1.getText()))
												{
													funcKey=true;
													break outer;
												}
											}				
										}
									}
								}
							}
							if(!funcKey && !s.equals("+") && !s.equals("-"))
							list.add(iw);
						}else{
							list.add(iw);
						}
					}
				}			
			}
		}
		
		public void processEnter(Widget w,boolean shift){
			// The MFW-ENTER lock swallows exactly one Enter: the lock is cleared and that move is
			// skipped.
			if("true".equalsIgnoreCase(GWTUtil.getLockEventMap("MFW-ENTER"))){
				GWTUtil.setLockEventMap("MFW-ENTER", null);
				return;
			}
			super.processEnter(w, shift);
		}
		
		public void onKeyDown(Widget w, char keyCode, int modifier)
		{
			// Keys are ignored while a dialog popup is shown. Modifier 2 is GWT's control flag, so
			// ctrl-Enter and ctrl-Tab do nothing. Plain Enter or Tab moves only after the
			// mandatory and value checks pass on the current widget.
			if(GFTDialog.getPopUpShown()){			
				return;			
			}
			if(keyCode ==  KeyboardListener.KEY_ENTER || keyCode == KeyboardListener.KEY_TAB){						
				if(modifier == 2){						
					return;
				}				
				
				boolean chk = MasterFrameWorkUI.this.checkMandatoryField(w);
				if(!chk) {
					return;
				}
						
				chk = MasterFrameWorkUI.this.validate(w);
				if(!chk) {
					return;
				}
				
				move(w,keyCode,modifier);
								
			} else if (keyCode == KeyCodes.KEY_SPACE && modifier == 2) {
				// ctrl-space
				sampleSelect();				
			} else if (keyCode == KeyCodes.KEY_UP && modifier == 2) {
				// ctrl-up
				upDown(w,-1,1);				
			} else if (keyCode == KeyCodes.KEY_LEFT && modifier == 2) {
				// ctrl-left
				processEnter(w, true);				
			} else if (keyCode == KeyCodes.KEY_RIGHT && modifier == 2) {
				// ctrl-right
				processEnter(w, false);				
			} else if (keyCode == KeyCodes.KEY_DOWN && modifier == 2) {
				// ctrl-down
				upDown(w, 1, 0);				
			} else if (keyCode == KeyboardListener.KEY_PAGEUP) {
				// page up
				previoustab();				
			} else if (keyCode == KeyboardListener.KEY_PAGEDOWN){
				// page down
				nexttab();				
			} 
		}
		
		/**
		 * The move runs 50 ms later and only if no dialog popup has opened by then; any error is
		 * alerted.
		 */
		public void move(Widget w, char keyCode, int modifier)
		{
			new Timer(){
				public void run(){
					try{
						if(GFTDialog.getPopUpShown()){			
							return;			
						}
						moveNext(w,keyCode,modifier);
					}catch(Throwable e){
						GWTUtil.alert("move func error:::",e);
					}
				}
			}.schedule(50);
		
		}
		
		/**
		 * The listener's lost-focus timer starts for w before the base handler moves focus.
		 */
		public void moveNext(Widget w, char keyCode, int modifier)
		{
			lis.lostFocusTimer(w);
			super.onKeyDown(w, keyCode, modifier);
		}	
		
		/**
		 * Inside a dynamic grid, moves to the same column's widget inc rows away with wrap-around:
		 * with 5 widgets, index 4 and inc 1 give (4+5+1)%5 = 0. Outside a grid it acts as Enter,
		 * backwards when shift_val is 1.
		 */
		private void upDown(Widget w, int inc,int shift_val) {
			Widget p = w.getParent();
			Widget ancestor = p;
			while(ancestor != null){
				// The ancestor walk stops at a grid or at the root panel.
				if(ancestor instanceof DynamicTableInput || (ancestor instanceof RootPanel)){
					break;
				}
				ancestor = ancestor.getParent();
			}
			if ((p instanceof DynamicTableInput)||(ancestor instanceof DynamicTableInput)) {
				ColumnData mcd = wc_map.get(w);
				if(mcd != null){				 
					int ind = mcd.widget.indexOf(w);
					if(ind >= 0){
						int si = mcd.widget.size();
						ind = (ind + si + inc)%si;
						w = mcd.widget.get(ind);
						if(w instanceof HasFocus){
							((HasFocus)w).setFocus(true);
						}
					}
				}
			}else{
				processEnter(w, shift_val == 1);
			}
		}
		public void onKeyUp(Widget w, char keyCode, int modifier)
		{
		}	
	}
	
	/**
	 * Single-field check for key moves; in view mode it returns false, so Enter and Tab do not
	 * move focus there.
	 */
	public synchronized boolean validate(Widget sender)
	{
		if("V".equalsIgnoreCase(MFW.op)) {
			return false;
		}
		ColumnData mcd = wc_map.get(sender);
		boolean b = validate(GWTUtil.getWidgetValue(sender),sender,mcd);
		if(!b){ 
			return b;
		}
		return true;
	}	
	
	public boolean onBeforeTabSelected(SourcesTabEvents sender, int tabIndex) {
		return true;
	}

	/**
	 * Reads the tabid attribute set in createDisplayWidget. It focuses the first group of that tab
	 * that is visible and whose first widget has a tab index other than -1. A missing or
	 * non-numeric tabid does nothing.
	 */
	public void onTabSelected(SourcesTabEvents sender, int tabIndex) {
		Widget w = tab.getWidget(tabIndex);
		if(w instanceof ScrollPanel){
			w = ((ScrollPanel)w).getWidget();
		}
		if(w instanceof VerticalPanel){
			VerticalPanel vp = (VerticalPanel)w;
			String tabid = DOM.getElementAttribute(vp.getElement(), "tabid");
			int tid = 0;
			try{
				tid = Integer.parseInt(tabid);
			}catch(Exception e){}
			if(tid > 0){
				int iz = ia_list.size();
				for(int i=0;i<iz;i++){
					InputAttribute ia = ia_list.get(i);
					if(tid == ia.tab_id && ia.isVisible() && ia.firstFocusWidget != null && ia.firstFocusWidget.getTabIndex()!=-1){
						ia.firstFocusWidget.setFocus(true);
						return;
					}
				}
			}
		}		
	}
	
	private native void initScript(MFWListener listener)/*-{		
		//$Replacer$		
	}-*/;
		
	/**
	 * Function-key bar tied to this screen, so its codes call the screen's own actions.
	 */
	class MFWFunctionKeyHandler extends FunctionKeyHandler{
		MFWData md = null;
		public MFWFunctionKeyHandler(MFWData md,ArrayList<ArrayList<String>> fdata){
			super(md.MST_ID+"",fdata);
			this.md=md;
		}
		
			/**
			 * Maps each listed code to one action: edit picker, save through showTender, clear,
			 * view picker, skip, default, close, key map, previous tab or next tab. Codes that are
			 * not listed do nothing.
			 */
			public void handleFunctionKey(int charCode)
			{
				switch(charCode)
				{
				case 892:
				case 1214:
				case 1954:
				case 2064:
				case 2512:
				case 9001:
				case 9324:
				case 9334:
				case 10254:
				case 90001:
				case 90007:
				case 1020901:
				case 1021901:
				case 1022901:
				case 1023901:
				case 1024901:
					editSelect();
					break;
				case 896:
				case 904:
				case 1216:
				case 1956:
				case 2066:
				case 2515:
				case 9003:
				case 9326:
				case 9336:
				case 10256:
				case 90003:
				case 90009:
				case 181001:
				case 191001:
				case 201001:
				case 211001:
				case 221001:
				case 231001:
				case 241001:
				case 1001002:
				case 1001102:
				case 1001202:
				case 1001302:
				case 1001402:
				case 1001602:
				case 1001702:
				case 1020903:
				case 1021903:
				case 1022903:
				case 1023903:
				case 1024903:
					showTender();
					break;
				case 897:
				case 1217:
				case 1953:
				case 1957:
				case 2063:
				case 2067:
				case 2513:
				case 9000:
				case 9002:
				case 9323:
				case 9327:
				case 9333:
				case 9337:
				case 10253:
				case 10257:
				case 90000:
				case 90002:
				case 90006:
				case 90008:
				case 181003:
				case 191003:
				case 201003:
				case 211003:
				case 221003:
				case 231003:
				case 241003:
				case 1001009:
				case 1001109:
				case 1001209:
				case 1001309:
				case 1001409:
				case 1001609:
				case 1001709:
				case 1020900:
				case 1020902:
				case 1021900:
				case 1021902:
				case 1022900:
				case 1022902:
				case 1023900:
				case 1023902:
				case 1024900:
				case 1024902:
					confirmClear();
					break;
				case 1215:
				case 1955:
				case 2065:
				case 9009:
				case 9325:
				case 9335:
				case 10255:
					viewSelect();
					break;
				case 1958:
				case 2068:
					setSkip();
					break;
				case 2069:
					setDefa();
					break;
				case 2514:
				case 8912:
				case 9004:
				case 9012:
				case 12112:
				case 19512:
				case 20612:
				case 90004:
				case 90010:
				case 93212:
				case 93312:
				case 102512:
				case 181002:
				case 191002:
				case 201002:
				case 211002:
				case 221002:
				case 231002:
				case 241002:
				case 1001003:
				case 1001103:
				case 1001203:
				case 1001303:
				case 1001403:
				case 1001603:
				case 1001703:
				case 1020904:
				case 1021904:
				case 1022904:
				case 1023904:
				case 1024904:
					confirmClose();
					break;
				case 2516:
				case 19510:
					keyMap();
					break;
				case 181005:
				case 191005:
				case 201005:
				case 211005:
				case 221005:
				case 231005:
				case 241005:
				case 1000611:
				case 1000711:
				case 1000811:
				case 1001011:
				case 1001111:
				case 1001211:
				case 1001311:
				case 1001411:
				case 1001611:
				case 1001711:
					previoustab();
					break;
				case 181006:
				case 191006:
				case 201006:
				case 211006:
				case 221006:
				case 231006:
				case 241006:
				case 1000612:
				case 1000712:
				case 1000812:
				case 1001012:
				case 1001112:
				case 1001212:
				case 1001312:
				case 1001412:
				case 1001612:
				case 1001712:
					nexttab();
					break;
				default:
					break;									
				}
			}
						
			/**
			 * Shift-Enter goes to the form as Enter with modifier 1, page up and page down switch
			 * tabs, and every other key goes to the base handler.
			 */
			public synchronized void handleFunctionKey(int charCode, boolean altKey, boolean ctrlKey, boolean shiftKey, String keyEvent)
			{
				if(shiftKey && charCode == KeyboardListener.KEY_ENTER)
				{
					form.onKeyDown(currentfocus, (char)KeyboardListener.KEY_ENTER, 1);
				}
				else if(charCode == KeyboardListener.KEY_PAGEUP)
				{
					previoustab();
				}
				else if(charCode == KeyboardListener.KEY_PAGEDOWN)
				{
					nexttab();
				}
				else
					super.handleFunctionKey(charCode, altKey, ctrlKey, shiftKey, keyEvent);
			}
			
			/**
			 * Installs a document keydown handler that stores the handler in $wnd.fkh and passes
			 * each key to handleFunctionKey once $wnd.jsonLoaded is set; before that, each keydown
			 * returns false. When $wnd.detectIE reports IE, propagation and the default action are
			 * cancelled. Elsewhere a keypress handler reroutes Enter (13 or 10) to keydown.
			 */
			protected native void processFunctionKey(FunctionKeyHandler _fkh) /*-{
				$doc.onkeydown =function(e)
				{		
					var old = $wnd.jsonLoaded; 
					$wnd.fkh=_fkh;				
					if(old){
							var charCode = e?e.keyCode:event.keyCode;
							var ctrlKey = (e?e.ctrlKey:event.ctrlKey);
							var altKey = (e?e.altKey:event.altKey);
							var shiftKey = (e?e.shiftKey:event.shiftKey);								
							var ie = $wnd.detectIE();
							if(ie){
								if(e != undefined && e != null){
									if (e.stopImmediatePropagation) {e.stopImmediatePropagation()};
									if (e.stopPropagation) {e.stopPropagation()};
									if(e.cancelBubble) {e.cancelBubble=true}
									if(e.returnValue) {e.returnValue=false}
								}else if(e == undefined){
									var b = event.cancelable;
									if(b == undefined || b == true){
										event.cancelBubble = true;
										event.returnValue = false;
									}
								}
							}else{
								$doc.onkeypress =function(e) {
									var charCode = (e?e.keyCode:event.keyCode);
									if(charCode == 13 || charCode == 10){
										if (e.stopImmediatePropagation) {e.stopImmediatePropagation()};
										if (e.stopPropagation) {e.stopPropagation()};
										$doc.onkeydown(e); 
										return false						
									}
								}
							}
							if(e){
								var keyEvent = e.keyIdentifier;
								$wnd.fkh.handleFunctionKey(charCode, altKey ,ctrlKey, shiftKey ,keyEvent);
							}else{								
								$wnd.fkh.handleFunctionKey(charCode, altKey ,ctrlKey, shiftKey ,null);						
							}
							
							if(ie){
								return false;
							}else{
								return true;
							}
					}else{
						return false;
					}
				}
			}-*/;
	}
	
	
	/**
	 * Builds fkh from the load_function_key rows of mfw.s.getMultiData. It is skipped without
	 * FUNC_KEY_AJAX_ID, in mode Q or with a popup parameter. Any error leaves fkh null, so the
	 * plain buttons are used.
	 */
	private void genFunctionKey(){
		try{
			
			if(!GWTUtil.isNonNullString(md.FUNC_KEY_AJAX_ID)){
				return;
			}
			if("Q".equalsIgnoreCase(mfw.mode) || GWTUtil.getParameter("popup") != null)
			{
				return;
			}
			
			//function key handler Name and bind with ajax function
			HashMap hm = mfw.s.getMultiData();
			
			ArrayList<ArrayList<String>> fkDtl = (ArrayList<ArrayList<String>>)hm.get("load_function_key");		
			fkh = new MFWFunctionKeyHandler(md,fkDtl);				
		}catch(Exception e){
		}		
	}
	
	public void onSubmit(FormSubmitEvent fse) {
	}

	public void onSubmitComplete(FormSubmitCompleteEvent fsce) {
	}
	
	/**
	 * Loads key and description pairs with ajax id getshortcutkey and shows them in a modal dialog
	 * 100 px above the shortcut button. Nothing shows when no rows come back, and errors are
	 * swallowed.
	 */
	public void getShorcutKeys(){
		try{
			HashMap map = new HashMap();
			map.putAll(mfw.parammap);
			map.put("ajax_id", "getshortcutkey");
			Result r = mfw.dbread.getResult(map);
			FlexTable ifx = new FlexTable();
			ArrayList data = r.getData();
			int datasize = data.size();
			if(datasize > 0){
				ifx.setWidget(0, 0, new Label("Keys"));
				ifx.setWidget(0, 1, new Label("Descriptions"));
				ifx.getRowFormatter().setStyleName(0, "gwt-Label-tab-small");
				for(int x=0;x<datasize;x++){
					ArrayList row = (ArrayList)data.get(x);
					Label skey = new Label(row.get(0).toString());
					skey.setStyleName("gwt-identity-label");
					Label skeydesc = new Label(row.get(1).toString());
					skeydesc.setStyleName("gwt-Label-small-normal");
					ifx.setWidget(x+1, 0, skey);
					ifx.setWidget(x+1, 1, skeydesc);
				}
			}
			if(ifx.getRowCount() > 1){
				GFTDialog d = new GFTDialog("Short cuts");
				d.setModal(true);
				d.setWidget(ifx);
				d.setPopupPosition(shortcutButton.getAbsoluteLeft(), shortcutButton.getAbsoluteTop()-100);
				d.show();
			}
		}catch(Exception e){
		}
	}
	
	public void onOpened(LOV l) {
	}
	
	public void onOpening(LOV l) {
	}
	
	/**
	 * Example: a','b','a returns s1 plus ,a; a value seen three times is still added only once.
	 */
	private static native String getavaillist(String csv,String s1,boolean b)/*-{
	// collects the values that occur more than once in the quoted value list
	var vals = csv.split("','");
	var counts = {};
	for (var i = 0; i < vals.length; i++) {
		var v = vals[i];
		if (v == "") {
			continue;
		}
		var c = Object.prototype.hasOwnProperty.call(counts, v) ? counts[v] : 0;
		if (c == 1) {
			s1 += "," + v;
		}
		counts[v] = c + 1;
	}
	return s1;
}-*/;
	
	/**
	 * Falls back to the key itself when the resource bundle has no entry.
	 */
	public String getAppResourceValue(String cap){
		return getAppResourceValue(cap,cap);
	}
	
	public String getAppResourceValue(String cap,String def){
		String val = ColumnData.getResourceItem(cap);
		if(val == null){
			val = def;
		}
		return val;
	}
		
	/**
	 * Field hint for the tooltip bar, skipped in view mode.
	 */
	void showColMessage(ColumnData mcd)
	{
		if(!"V".equalsIgnoreCase(MFW.op)) //Not show in View Mode
		{
			showMessageBox(getAttributeComment(mcd));
		}	
	}
	
	/**
	 * Writes to the tooltip bar only when HIDE_TOOLTIP_MANAGETAB_BAR is exactly N.
	 */
	void showMessageBox(String txt)
	{
		if(!md.HIDE_TOOLTIP_MANAGETAB_BAR.equals("N"))
		{
			return;
		}
		tooltip.setHTML(txt);
	}
	
	/**
	 * Hint text by display type, using the caption up to its first <, so Name<b>*</b> gives Name.
	 */
	public static String getAttributeComment(ColumnData mcd) {		
		String cap = mcd.COL_CAPTION;
		int indx = cap.indexOf('<');
		if(indx!=-1)
			cap = cap.substring(0,indx);
		String info = "";
		if ("lov".equalsIgnoreCase(mcd.COL_DISPLAYTYPE)) {
			info = "Click on Down button in right side or Press Enter key to select a value for "+cap;
		} else if ("genericlist".equalsIgnoreCase(mcd.COL_DISPLAYTYPE)||"list".equalsIgnoreCase(mcd.COL_DISPLAYTYPE)) {
			info = "Click or Press Down/Up key to select a value ";
		} else {
			if (!mcd.COL_ALLOWNULL)
				info = "'" + cap + "' must be given a value and press Enter key to move next";
			else
				info = "Enter some values if required and press Enter key to move next";
		}
		return info;
	}
	
	public static void hideUserMsgBox(){
		hideBox();
	}

	/**
	 * Hides the element with id fixed-msg by setting its display style to none.
	 */
	public static void hideBox() {
		Element el = DOM.getElementById("fixed-msg");
		DOM.setStyleAttribute(el, "display", "none");	
	}
}
