/*
 * Builds a GWT data-entry transaction screen: grids, caption and key panel come from a
 * caller-supplied control map, and a numeric layout code decides how they are arranged in a
 * six-row table. The constructor reads the map, then calls baseLayout to take the grids out of it
 * and size the rows from the browser window. It then hands one shared TransTextBox to each grid so
 * all cells edit through the same box. Function keys go either to an inner handler that forwards
 * them to the data interface or to a panel supplied by the caller. The layout is built only during
 * construction, so later setters change fields but do not rebuild the screen.
 */
package com.rennero.raymedi.common.trans.client;

import com.rennero.raymedi.common.gwt.client.FunctionKeyHandler;
import com.rennero.raymedi.common.gwt.client.GWTUtil;
import com.rennero.raymedi.common.gwt.client.GearsUtil;
import com.rennero.raymedi.common.gwt.client.RemoteServerWrite;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.WindowCloseListener;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.ChangeListener;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FocusListener;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.Hidden;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.KeyboardListener;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own listener for clicks, focus, keys, window closing and RPC results; only the
 * click, focus and load handlers do any work. The layout table layoutGrid always uses rows 0 to 5:
 * caption/filter, party area, items, totals, tooltip and buttons, with rows hidden or given zero
 * height as the layout needs.
 */
public class Transaction extends Composite implements AsyncCallback, ClickListener, FocusListener, WindowCloseListener, ChangeListener, KeyboardListener {

	HorizontalPanel layoutScreen = new HorizontalPanel();
	FlexTable layoutGrid = new FlexTable();
	FlexTable layoutParty = new FlexTable();
	ScrollPanel spParty = new ScrollPanel();
	ScrollPanel spPo = new ScrollPanel();
	ScrollPanel spInv = new ScrollPanel();

	/**
	 * Layout codes compared against screenLayout; the TRANS_SCREEN entry of the control map must
	 * carry one of these values as a string.
	 */
	private int	SALES_LAYOUT				= 1;
	private int	PURCHASE_LAYOUT				= 2;
	private int	STOCK_LAYOUT				= 3;
	private int	MAST_LAYOUT					= 4;
	private int	EXCEPTION_LAYOUT			= 5;
	private int	PURCHASE_LAYOUT2			= 6;
	private int	MAP_LAYOUT					= 7;
	private int	BOM_LAYOUT					= 8;
	private int	PRODUCTION_LAYOUT			= 9;

	/**
	 * Defaults to 1, the SALES_LAYOUT value, when the control map has no TRANS_SCREEN entry.
	 */
	private int	screenLayout				= 1;

	private String	screenName				= "";
	private String	screentotName			= "";
	private int	screenCode					= 0;

	private boolean invGridVisible			= false;
	private boolean bomGridVisible			= false;

	/**
	 * The populator receives function-key presses through SessionKeyHandler, and the validator is
	 * passed to the shared TransTextBox.
	 */
	TransactionDataInterface gridPopulator	= null;
	GridValidatorInterface	gridValidator	= null;
	/**
	 * Supplies every grid and setting by string key; the constructor and baseLayout read it, but
	 * later replacing it through setControlMap does not rebuild anything.
	 */
	HashMap controlMap						= null;

	/**
	 * Filled from GRID_1 to GRID_4 of the control map in baseLayout; stock, BOM and production
	 * layouts leave gridPartyInfo and gridTransInfo null.
	 */
	GFTGrid gridPartyInfo					= null;
	GFTGrid gridTransInfo					= null;
	GFTGrid gridTransSupport				= null;
	GFTGrid gridItems						= null;
	
	/**
	 * gridBom comes from GRID_5 in BOM and production layouts, and gridLedger from GRID_6 only in
	 * production; the other layouts leave them null.
	 */
	GFTGrid gridShipping					= null;
	GFTGrid gridBom                         = null;
	GFTGrid gridLedger                      = null;
	GFTGrid filterRow						= null;
	FlexTable flxToolTip					= null;
	FlexTable flxTotal						= null;
	FlexTable flxNarration					= new FlexTable();
	TextBox txtNarration					= new TextBox();
	TextArea txtNarrationArea               = new TextArea();
	Label	remLable						= new Label("Remarks");
	/**
	 * Scrolling wrappers built in baseLayout around gridItems, gridBom and gridLedger; these
	 * wrappers, not the raw grids, are placed in the layout table.
	 */
	GFTScrollGrid itemGrid					= null;
	GFTScrollGrid bomGrid					= null;
	GFTScrollGrid ledgerGrid				= null;
	
	HorizontalPanel btnPanel				= null;
	HorizontalPanel remarksContainer        = new HorizontalPanel();
	SessionKeyHandler skh					= null;
	FocusPanel fp							= new FocusPanel();

	/**
	 * A modal dialog that does not auto-hide, so the remarks editor stays open until Ok is
	 * clicked.
	 */
	DialogBox dlgNarration					= new DialogBox(false, true);
	Button nok								= new Button("Ok");
	TransTextBox textBox					= null;

	/**
	 * When true, the screen builds its own SessionKeyHandler; when false, it expects a
	 * caller-built button panel under KEY_PANEL.
	 */
	boolean isLoadFunctionKey				= true;
	boolean useTransLov						= false;

	/**
	 * textBox is created in the constructor only when INITIAL_FOCUS is present, so this must be
	 * called after construction and only in that case.
	 */
	public void setUseTransLov(boolean useTransLov) {
	    this.useTransLov = useTransLov;
	    textBox.setUseTransLOV(useTransLov);
	}
	public Transaction(HashMap controlMap, GridValidatorInterface gridValidator, TransactionDataInterface gridPopulator) {
		this(controlMap, gridValidator, gridPopulator, true);
	}
	/**
	 * Order matters: screenCode must be parsed before SessionKeyHandler is built, because the
	 * handler's constructor reads it, and baseLayout must run before the text box is made, because
	 * it creates flxToolTip and assigns the grids.
	 */
	public Transaction(HashMap controlMap, GridValidatorInterface gridValidator, TransactionDataInterface gridPopulator, boolean isLoadFunctionKey) {

		this.isLoadFunctionKey = isLoadFunctionKey;

		this.controlMap = controlMap;
		this.gridValidator = gridValidator;
		this.gridPopulator = gridPopulator;

		// A caption also sets a default total label, for example "Net amount for Sales" from
		// caption "Sales"; a TRANS_TOTAL entry below replaces it.
		if ((String) controlMap.get("TRANS_CAPTION") != null) {
			screenName = (String) controlMap.get("TRANS_CAPTION");
			screentotName = "Net amount for " + screenName;
		}

		if ((String) controlMap.get("TRANS_TOTAL") != null) {
			screentotName = (String) controlMap.get("TRANS_TOTAL");
		}

		// SCREEN_CODE and TRANS_SCREEN are numeric strings, and a non-numeric value makes parseInt
		// throw NumberFormatException.
		if ((String) controlMap.get("SCREEN_CODE") != null) {
			screenCode = Integer.parseInt((String) controlMap.get("SCREEN_CODE"));
		}

		if ((String) controlMap.get("TRANS_SCREEN") != null) {
			screenLayout = Integer.parseInt((String) controlMap.get("TRANS_SCREEN"));
		}

		// filterRow is used unconditionally below and in baseLayout, so GRID_FILTER must be
		// present in the map.
		if ((GFTGrid) controlMap.get("GRID_FILTER") != null) {
			filterRow = (GFTGrid) controlMap.get("GRID_FILTER");
		}

		// The entry is cast to Boolean and unboxed, so it must be a Boolean, not a string.
		if (controlMap.get("INVGRID_VISIBLE") != null) {
			invGridVisible = (Boolean) controlMap.get("INVGRID_VISIBLE");
		}

		// If KEY_PANEL is missing here, fp stays empty and the button row shows nothing.
		if (!isLoadFunctionKey)
			btnPanel = (HorizontalPanel) controlMap.get("KEY_PANEL");

		// With built-in keys, fp listens to the keyboard and hosts a SessionKeyHandler whose name
		// is shown through displayName(0).
		if (isLoadFunctionKey) {
			fp.addKeyboardListener(this);
			skh = new SessionKeyHandler();
			skh.displayName(0);
			fp.add(skh);
		} else // adding function keys from calling class
		{
			if (btnPanel != null)
				fp.add(btnPanel);
		}

		baseLayout();

		// Puts the screen name in the top-left cell of the filter grid, which baseLayout placed in
		// row 0 of the layout table.
		filterRow.setText(0, 0, screenName);

		FlexTable.FlexCellFormatter frFormatter = filterRow.getFlexCellFormatter();
		frFormatter.setStyleName(0, 0, "trans-heading");

		// One TransTextBox is shared by every grid of the current layout, and the tooltip table is
		// passed in so the box can write to it. Each branch attaches the box only to the grids
		// that layout filled; gridItems and filterRow are always attached.
		if ((GFTGrid) controlMap.get("INITIAL_FOCUS") != null) {
			textBox = new TransTextBox((GFTGrid) controlMap.get("INITIAL_FOCUS"), gridValidator, flxToolTip);
			textBox.setStyleName("tran-TextBox");

			// Sales calls gridPartyInfo and gridItems without null checks, so GRID_1 and GRID_3
			// are required for this layout.
			if (screenLayout == SALES_LAYOUT) {
				gridPartyInfo.setTextBox(textBox, false);
				gridItems.setTextBox(textBox, false);
				if (gridTransSupport != null)
				{
                    gridTransSupport.setTextBox(textBox, false);
				}

				if (gridTransInfo != null) {
					gridTransInfo.setTextBox(textBox, false);
				}
				filterRow.setTextBox(textBox, false);
				
			} else if (screenLayout == BOM_LAYOUT ) {
                // BOM leaves gridTransInfo and gridPartyInfo unset in baseLayout, so the null
                // checks skip them and the box reaches gridItems, filterRow, gridTransSupport and
                // gridBom.
                if (gridTransInfo != null)
                    gridTransInfo.setTextBox(textBox, false);
                gridItems.setTextBox(textBox, false);
                if (gridPartyInfo != null) {
                    gridPartyInfo.setTextBox(textBox, false);
                }
                filterRow.setTextBox(textBox, false);
                if (gridTransSupport != null)
                {
                    gridTransSupport.setTextBox(textBox, false);
                }
                
                if(gridBom != null)
                {
                	gridBom.setTextBox(textBox, false);
                }
			} 
			else if(screenLayout == PRODUCTION_LAYOUT)
			{
			    // Production attaches the box to the BOM and ledger grids as well, since both are
			    // shown side by side in row 2.
			    if(gridTransInfo != null)
                    gridTransInfo.setTextBox(textBox, false);
                gridItems.setTextBox(textBox, false);
                if(gridPartyInfo != null)
                {
                	gridPartyInfo.setTextBox(textBox, false);
                }
                filterRow.setTextBox(textBox, false);
                if(gridTransSupport != null)
                {
                	gridTransSupport.setTextBox(textBox, false);
                }
                if(gridBom != null)
                {
                    gridBom.setTextBox(textBox,false);
                }
                if(gridLedger != null)
                {
                	gridLedger.setTextBox(textBox, false);
                }
			}
			
			else if (screenLayout == PURCHASE_LAYOUT || screenLayout == PURCHASE_LAYOUT2 || screenLayout == MAP_LAYOUT) {
				// Purchase, second purchase and map layouts call gridPartyInfo without a check, so
				// GRID_1 is required for them.
				if (gridTransInfo != null)
					gridTransInfo.setTextBox(textBox, false);
				gridItems.setTextBox(textBox, false);
				gridPartyInfo.setTextBox(textBox, false);
				if (gridTransSupport != null)
					gridTransSupport.setTextBox(textBox, false);
				filterRow.setTextBox(textBox, false);
			} else if (screenLayout == STOCK_LAYOUT) {
				if (gridTransInfo != null)
					gridTransInfo.setTextBox(textBox, false);
				gridItems.setTextBox(textBox, false);
				if (gridPartyInfo != null) {
					gridPartyInfo.setTextBox(textBox, false);
				}
				filterRow.setTextBox(textBox, false);
				if (gridTransSupport != null) {
					gridTransSupport.setTextBox(textBox, false);
				}
			} else if (screenLayout == MAST_LAYOUT) {
				if (gridTransInfo != null)
					gridTransInfo.setTextBox(textBox, false);
				gridItems.setTextBox(textBox, false);
				if (gridPartyInfo != null) {
					gridPartyInfo.setTextBox(textBox, false);
				}
				filterRow.setTextBox(textBox, false);
				if (gridTransSupport != null) {
					gridTransSupport.setTextBox(textBox, false);
				}
			}
		} else {
			// With no INITIAL_FOCUS the text box stays null, so onLoad and setUseTransLov will
			// fail on it.
			Window.alert("Set the Initial Focus");
		}

		// layoutScreen here is the new panel created inside baseLayout, not the one from the field
		// initializer.
		layoutScreen.add(layoutGrid);

		initWidget(layoutScreen);
	}

	/**
	 * Copies the single-line remarks text into the multi-line area before showing the dialog, so
	 * the user edits what is already entered.
	 */
	private void showDetNarration()
	{
       
       txtNarrationArea.setText(txtNarration.getText());
       dlgNarration.show();
       txtNarrationArea.setFocus(true);
		
	}
	/**
	 * Sizes everything from the browser client area, less a 12 px and 16 px margin. For a 1024 x
	 * 768 window, lHeight is 756 and lWidth is 1008. That gives lArea 403, rArea 201, bArea 302
	 * and pArea (1008 - 302) / 2 = 353, with integer division truncating each one.
	 */
	private void baseLayout() {
		int captionHeight 			= 	30;
		int partyHeight				=	100;
		int totHeight 				= 	30;
		int toolHeight 				= 	15;
		int buttonHeight 			= 	35;
		int itemGridHeight 			= 	0;
		int invGridHeight 			= 	0;
		int lHeight 				= 	0;
		int lWidth 					= 	0;
		int lArea 					= 	0;
		int rArea 					= 	0;
		int bArea					= 	0;
		int pArea					=	0;

		lHeight 					= 	Window.getClientHeight() - 12;
		lWidth 						= 	Window.getClientWidth() - 16;

		lArea 						= 	lWidth * 40 / 100;
		rArea 						= 	lWidth * 20 / 100;
		bArea 						= 	lWidth * 30 / 100;
		pArea 						= 	(lWidth - bArea) / 2; 

		flxToolTip                  =	new FlexTable();
		flxTotal                 	= 	new FlexTable();
		
		// Height left for the side grid in the sales layout after caption, totals, tooltip and
		// buttons; for a 756 px height, 756 - 110 = 646.
		invGridHeight 				= 	lHeight - (captionHeight + totHeight + toolHeight + buttonHeight);
		FlexTable.FlexCellFormatter ttFormat = flxToolTip.getFlexCellFormatter();
		
		flxToolTip.setWidth("100%");

		// The tooltip row has three cells, 0 to 2, that showToolTip later overwrites by column
		// index.
		flxToolTip.setText(0, 0, "User Name");
		flxToolTip.setText(0, 1, "TruePOS");
		flxToolTip.setText(0, 2, "Counter Name");
		flxToolTip.setCellSpacing(0);
		flxToolTip.setCellPadding(0);
		
		ttFormat.setWidth(0, 0, "20%");
		ttFormat.setWidth(0, 1, "60%");
		ttFormat.setWidth(0, 2, "20%");
		
		ttFormat.setStyleName(0, 0, "tran-tooltip-left");
		ttFormat.setStyleName(0, 1, "tran-tooltip-center");
        ttFormat.setStyleName(0, 2, "tran-tooltip-right");
		
		// The totals row has four cells, 0 to 3; showTotal writes to them by index, and column 3
		// holds the net amount.
		FlexTable.FlexCellFormatter totFormat = flxTotal.getFlexCellFormatter();
		
		totFormat.setWidth(0, 0, "20%");
		totFormat.setWidth(0, 1, "40%");
		totFormat.setWidth(0, 2, "15%");
		totFormat.setWidth(0, 3, "25%");
		
		
        totFormat.setStyleName(0, 0, "tran-total-left");		
        totFormat.setStyleName(0, 1, "tran-total-left");				
        totFormat.setStyleName(0, 2, "tran-total-left");		
        totFormat.setStyleName(0, 3, "tran-total-right");
        
        
        // Focusing the narration box opens the dialog through onFocus, and key events on the
        // dialog's area are routed to this class.
        txtNarration.addFocusListener(this);
        txtNarrationArea.addKeyboardListener(this);
        setNarrationDialog();
        
		// Stock, BOM and production read GRID_3 and GRID_4 (plus GRID_5 and GRID_6 where used) and
		// never read GRID_1 or GRID_2. Every other layout code takes GRID_1 to GRID_4.
		if (screenLayout == STOCK_LAYOUT) {
			gridItems = (GFTGrid) controlMap.get("GRID_3");
			gridTransSupport = (GFTGrid) controlMap.get("GRID_4");
		}
		else if (screenLayout == BOM_LAYOUT) {
			gridItems = (GFTGrid) controlMap.get("GRID_3");
			gridTransSupport = (GFTGrid) controlMap.get("GRID_4");
			gridBom					 = (GFTGrid) controlMap.get("GRID_5");
			bomGrid					 = new GFTScrollGrid(gridBom);
		} 
		else if (screenLayout == PRODUCTION_LAYOUT) {
			gridItems = (GFTGrid) controlMap.get("GRID_3");
			gridTransSupport = (GFTGrid) controlMap.get("GRID_4");
			gridBom		 = (GFTGrid) controlMap.get("GRID_5");
			bomGrid = new GFTScrollGrid(gridBom);
			
			gridLedger	 = (GFTGrid) controlMap.get("GRID_6");
			ledgerGrid =  new GFTScrollGrid(gridLedger);
		}
		else
		{
			gridPartyInfo = (GFTGrid) controlMap.get("GRID_1");
			gridTransInfo = (GFTGrid) controlMap.get("GRID_2");
			gridItems = (GFTGrid) controlMap.get("GRID_3");
			gridTransSupport = (GFTGrid) controlMap.get("GRID_4");
		}
	

		// gridItems must be non-null in every layout, because the scroll grid wraps it and its
		// methods are called below.
		itemGrid 			= 	new GFTScrollGrid(gridItems);

		itemGrid.setGridBackGroundColor("#cccccc");
		layoutScreen 		= 	new HorizontalPanel();
		layoutScreen.setWidth("100%");
		layoutScreen.setHeight("100%");
		layoutScreen.setHorizontalAlignment(HorizontalPanel.ALIGN_CENTER);
		layoutGrid.setWidth("100%");
		layoutGrid.setHeight("100%");
		layoutGrid.setCellPadding(0);
		layoutGrid.setCellSpacing(0);
		layoutGrid.setStyleName("tran-Border");
		
		layoutScreen.getElement().setAttribute("style", "z-index:5");

		filterRow.setCellPadding(0);
		filterRow.setCellSpacing(0);

		FlexTable.FlexCellFormatter lgCellFormat = layoutGrid.getFlexCellFormatter();

		lgCellFormat.setStyleName(5, 0, "trans-Footer");

		HTMLTable.RowFormatter lgRowFormat = layoutGrid.getRowFormatter();
		lgRowFormat.setStyleName(0, "trans-Header");

		
		flxNarration.setWidget(0, 0, remLable);
		flxNarration.setWidget(0, 1, txtNarration);
		
		flxNarration.setWidth("100%");
		remLable.setWidth("100%");
		txtNarration.setWidth("100%");
		
		txtNarration.setStyleName("tran-TextBox");
		remarksContainer.add(flxNarration);
        nok.addClickListener(this);
		
		

		// Compares against 3, the STOCK_LAYOUT value; the stock, BOM and production branches make
		// every row one cell spanning four columns, with a zero-height tooltip row.
		if (screenLayout == 3) {
			lgCellFormat.setColSpan(0, 0, 4);
			lgCellFormat.setColSpan(1, 0, 4);
			lgCellFormat.setWidth(1, 0, lWidth + "px");
			lgCellFormat.setColSpan(2, 0, 4);
			lgCellFormat.setWidth(2, 0, lWidth + "px");
			lgCellFormat.setColSpan(3, 0, 4);
			lgCellFormat.setWidth(3, 0, lWidth + "px");

			lgCellFormat.setColSpan(4, 0, 4);
			lgCellFormat.setWidth(4, 0, lWidth + "px");
			lgCellFormat.setHeight(4, 0, "0");

			lgCellFormat.setColSpan(5, 0, 4);
			lgCellFormat.setWidth(5, 0, lWidth + "px");
		}
		else if(screenLayout == BOM_LAYOUT){
			lgCellFormat.setColSpan(0, 0, 4);
			lgCellFormat.setColSpan(1, 0, 4);
			lgCellFormat.setWidth(1, 0, lWidth + "px");
			lgCellFormat.setColSpan(2, 0, 4);
			lgCellFormat.setWidth(2, 0, lWidth + "px");
			lgCellFormat.setColSpan(3, 0, 4);
			lgCellFormat.setWidth(3, 0, lWidth + "px");

			lgCellFormat.setColSpan(4, 0, 4);
			lgCellFormat.setWidth(4, 0, lWidth + "px");
			lgCellFormat.setHeight(4, 0, "0");

			lgCellFormat.setColSpan(5, 0, 4);
			lgCellFormat.setWidth(5, 0, lWidth + "px");
		}
		else if(screenLayout == PRODUCTION_LAYOUT){
			lgCellFormat.setColSpan(0, 0, 4);
			lgCellFormat.setColSpan(1, 0, 4);
			lgCellFormat.setWidth(1, 0, lWidth + "px");
			lgCellFormat.setColSpan(2, 0, 4);
			lgCellFormat.setWidth(2, 0, lWidth + "px");
			lgCellFormat.setColSpan(3, 0, 4);
			lgCellFormat.setWidth(3, 0, lWidth + "px");

			lgCellFormat.setColSpan(4, 0, 4);
			lgCellFormat.setWidth(4, 0, lWidth + "px");
			lgCellFormat.setHeight(4, 0, "0");

			lgCellFormat.setColSpan(5, 0, 4);
			lgCellFormat.setWidth(5, 0, lWidth + "px");
		}
		
		else if (screenLayout == PURCHASE_LAYOUT || screenLayout == PURCHASE_LAYOUT2 || screenLayout == MAP_LAYOUT) {
			// Purchase, second purchase, map and master layouts use one full-width cell per row;
			// master does not set a width on row 5.
			lgCellFormat.setColSpan(0, 0, 4);
			lgCellFormat.setWidth(0, 0, lWidth + "px");

			lgCellFormat.setColSpan(1, 0, 4);
			lgCellFormat.setWidth(1, 0, lWidth + "px");

			lgCellFormat.setColSpan(2, 0, 4);
			lgCellFormat.setWidth(2, 0, lWidth + "px");

			lgCellFormat.setColSpan(3, 0, 4);
			lgCellFormat.setWidth(3, 0, lWidth + "px");

			lgCellFormat.setColSpan(4, 0, 4);
			lgCellFormat.setWidth(4, 0, lWidth + "px");

			lgCellFormat.setColSpan(5, 0, 4);
			lgCellFormat.setWidth(5, 0, lWidth + "px");
		} else if (screenLayout == SALES_LAYOUT) {
			// Sales uses three columns: row 1 holds the party area over two columns and a side
			// cell that spans rows 1 and 2. The width of cell (1,0) is set twice, and the second
			// value, lArea * 2 (806 px for a 1008 px width), is the one that stays.
			lgCellFormat.setColSpan(0, 0, 3);
			lgCellFormat.setWidth(0, 0, lWidth + "px");

			lgCellFormat.setWidth(1, 0, lArea + "px");
			lgCellFormat.setWidth(1, 1, lArea + "px");
			lgCellFormat.setWidth(1, 2, rArea + "px");

			lgCellFormat.setRowSpan(1, 1, 2);
			
			lgCellFormat.setColSpan(1, 0, 2);
			lgCellFormat.setWidth(1, 0, (lArea * 2) + "px");

			lgCellFormat.setColSpan(2, 0, 2);
			lgCellFormat.setWidth(2, 0, lWidth + "px");

			lgCellFormat.setColSpan(3, 0, 3);
			lgCellFormat.setWidth(3, 0, lWidth + "px");

			lgCellFormat.setColSpan(4, 0, 3);
			lgCellFormat.setWidth(4, 0, lWidth + "px");

			lgCellFormat.setColSpan(5, 0, 3);
			lgCellFormat.setWidth(5, 0, lWidth + "px");
		} else if (screenLayout == MAST_LAYOUT) {
			lgCellFormat.setColSpan(0, 0, 4);
			lgCellFormat.setWidth(0, 0, lWidth + "px");

			lgCellFormat.setColSpan(1, 0, 4);
			lgCellFormat.setWidth(1, 0, lWidth + "px");

			lgCellFormat.setColSpan(2, 0, 4);
			lgCellFormat.setWidth(2, 0, lWidth + "px");

			lgCellFormat.setColSpan(3, 0, 4);
			lgCellFormat.setWidth(3, 0, lWidth + "px");

			lgCellFormat.setColSpan(4, 0, 4);
			lgCellFormat.setWidth(4, 0, lWidth + "px");

			lgCellFormat.setColSpan(5, 0, 4);
		} else if (screenLayout == EXCEPTION_LAYOUT) {
			// The exception layout uses two columns in row 1: the party grid at bArea and the
			// items at pArea, with the other rows spanning both.
			lgCellFormat.setColSpan(0, 0, 2);
			lgCellFormat.setWidth(0, 0, lWidth + "px");
			
			lgCellFormat.setWidth(1, 0, bArea + "px");
			lgCellFormat.setWidth(1, 1, pArea + "px");

			lgCellFormat.setColSpan(2, 0, 2);
			lgCellFormat.setWidth(2, 0, lWidth + "px");

			lgCellFormat.setColSpan(3, 0, 2);
			lgCellFormat.setWidth(3, 0, lWidth + "px");

			lgCellFormat.setColSpan(4, 0, 2);
			lgCellFormat.setWidth(4, 0, lWidth + "px");

			lgCellFormat.setColSpan(5, 0, 2);
		} 

		layoutParty = new FlexTable();

		FlexTable.FlexCellFormatter lgPartyCellFormat = layoutParty.getFlexCellFormatter();
		
		// Hidden by default; only the sales and purchase branches make the remarks box visible
		// again.
		txtNarration.setVisible(false);
		
		if (screenLayout == STOCK_LAYOUT) {
			// Stock gives the items all height except caption, tooltip and buttons: 756 - 80 = 676
			// px. The 706 px set just below is replaced by the common height at the end of this
			// method.
			itemGridHeight = lHeight - (captionHeight + toolHeight + buttonHeight);

			
			lgCellFormat.setHeight(0, 0, captionHeight + "px");
			lgCellFormat.setHeight(1, 0, itemGridHeight + "px");
			lgCellFormat.setHeight(2, 0, "0");
			lgCellFormat.setHeight(3, 0, "0");
			lgCellFormat.setHeight(4, 0, toolHeight + "px");
			lgCellFormat.setHeight(5, 0, buttonHeight + "px");

			
			itemGrid.setHeight((itemGridHeight + 30) + "px");
			itemGrid.setWidth(lWidth + "px");
			itemGrid.getMainPanel().setWidth(lWidth + "px");
			
			lgRowFormat.setVisible(2, false);
			lgRowFormat.setVisible(3, false);
			layoutGrid.setWidget(0, 0, filterRow);
			layoutGrid.setWidget(1, 0, itemGrid);
			layoutGrid.setWidget(4, 0, flxToolTip);
			layoutGrid.setWidget(5, 0, fp);
			lgCellFormat.setStyleName(5, 0, "trans-Footer");
			
			spParty.setWidth(pArea + "px");
			spPo.setWidth(pArea + "px");
			spInv.setWidth(bArea + "px");
			
			spParty.setHeight(partyHeight + "px");
			spPo.setHeight(partyHeight + "px");
			spInv.setHeight(partyHeight + "px");

			spParty.setVisible(false);
			spPo.setVisible(false);
			spInv.setVisible(false);
		}
		else if (screenLayout == BOM_LAYOUT) {
			// BOM keeps 200 px for the BOM grid in row 2, so the items get 756 - 280 = 476 px.
			int bomHeight = 200;
			itemGridHeight = lHeight - (captionHeight + toolHeight + buttonHeight + bomHeight);
	
			lgCellFormat.setHeight(0, 0, captionHeight + "px");
			lgCellFormat.setHeight(1, 0, itemGridHeight + "px");
			lgCellFormat.setHeight(2, 0, bomHeight + "px");
			lgCellFormat.setHeight(3, 0, "0");
			lgCellFormat.setHeight(4, 0, toolHeight + "px");
			lgCellFormat.setHeight(5, 0, buttonHeight + "px");

			
			itemGrid.setHeight((itemGridHeight + 30) + "px");
			itemGrid.setWidth(lWidth + "px");
			itemGrid.getMainPanel().setWidth(lWidth + "px");

			lgRowFormat.setVisible(3, false);
			layoutGrid.setWidget(0, 0, filterRow);
			layoutGrid.setWidget(1, 0, itemGrid);
		    layoutGrid.setWidget(2, 0, bomGrid);
			layoutGrid.setWidget(4, 0, flxToolTip);
			layoutGrid.setWidget(5, 0, fp);
			
			spParty.setWidth(pArea + "px");
			spPo.setWidth(pArea + "px");
			spInv.setWidth(bArea + "px");
			
			spParty.setHeight(partyHeight + "px");
			spPo.setHeight(partyHeight + "px");
			spInv.setHeight(partyHeight + "px");

			spParty.setVisible(false);
			spPo.setVisible(false);
		}
		else if (screenLayout == PRODUCTION_LAYOUT) {
			int bomHeight = 220;
			// Production splits the width in half for the BOM and ledger grids, so a 1008 px width
			// gives 504 px each; bomHeight 220 leaves 756 - 300 = 456 px for the items.
			lArea 						= 	lWidth * 50 / 100;
			
			spParty.setWidth(lArea + "px");
			spPo.setWidth(lWidth - lArea + "px");
	    	spInv.setWidth(bArea + "px");

			spParty.setHeight("220px");
			spPo.setHeight("220px");
			spParty.setVisible(true);
			spPo.setVisible(true);
			
			spParty.add(bomGrid);
			spParty.setVisible(true);
			
			spPo.add(ledgerGrid);
			spParty.setVisible(true);
			
			layoutParty.setWidget(0, 0, spParty);
			layoutParty.setWidget(0, 1, spPo);
			
			itemGridHeight = lHeight - (captionHeight + toolHeight + buttonHeight + bomHeight);
	
			lgCellFormat.setHeight(0, 0, captionHeight + "px");
			lgCellFormat.setHeight(1, 0, itemGridHeight + "px");
			lgCellFormat.setHeight(2, 0, bomHeight + "px");
			lgCellFormat.setHeight(3, 0, "0");
			lgCellFormat.setHeight(4, 0, toolHeight + "px");
			lgCellFormat.setHeight(5, 0, buttonHeight + "px");

			
			itemGrid.setHeight((itemGridHeight + 30) + "px");
			itemGrid.setWidth(lWidth + "px");
			itemGrid.getMainPanel().setWidth(lWidth + "px");

			lgRowFormat.setVisible(3, false);
			layoutGrid.setWidget(0, 0, filterRow);
			layoutGrid.setWidget(1, 0, itemGrid);
			layoutGrid.setWidget(2, 0, layoutParty);
			layoutGrid.setWidget(4, 0, flxToolTip);
			layoutGrid.setWidget(5, 0, fp);	
		}
		
		else if (screenLayout == PURCHASE_LAYOUT || screenLayout == PURCHASE_LAYOUT2) {
			// Purchase layouts show a totals row whose second cell holds the remarks box and whose
			// last cell starts at "0.00".
			txtNarration.setVisible(true);
			
			flxTotal.setWidth("100%");
			flxTotal.setText(0, 0, "Items:");
			
			flxTotal.setWidget(0, 1, remarksContainer);


			flxTotal.setText(0, 2, "Net Amount");
			flxTotal.setText(0, 3, "0.00");

			totFormat.setWidth(0, 0, "20%");
			totFormat.setWidth(0, 1, "40%");
			totFormat.setWidth(0, 2, "15%");
			totFormat.setWidth(0, 3, "25%");

			totFormat.setStyleName(0, 0, "tran-total-left");
			totFormat.setStyleName(0, 1, "tran-total-left");
			totFormat.setStyleName(0, 2, "tran-total-right");
			totFormat.setStyleName(0, 3, "tran-total-right");

			if (gridPartyInfo != null) {
				spParty.add(gridPartyInfo);
				spParty.setVisible(true);
				spParty.setStyleName("tran-party-holder");
				layoutParty.setWidget(0, 0, spParty);
			}

			if (gridTransInfo != null) {
				spPo.add(gridTransInfo);
				spPo.setVisible(true);
				
				layoutParty.setWidget(0, 1, spPo);
			}

			if (gridTransSupport != null) {
				spInv.add(gridTransSupport);
				spInv.setVisible(true);
				layoutParty.setWidget(0, 2, spInv);	
				// The second purchase layout still places the support grid in the party row but
				// hides it.
				if(screenLayout == PURCHASE_LAYOUT2)
					spInv.setVisible(false);
			}

			// Items take what is left after caption, party, totals, tooltip and buttons: 756 - 210
			// = 546 px for a 756 px height.
			itemGridHeight = lHeight - (captionHeight + partyHeight + totHeight + toolHeight + buttonHeight);

			lgPartyCellFormat.setWidth(0, 0, pArea+ "px");
			lgPartyCellFormat.setWidth(0, 1, pArea+ "px");
			lgPartyCellFormat.setWidth(0, 2, bArea + "px");
			lgPartyCellFormat.setHeight(0, 0, partyHeight + "px");

			spParty.setWidth(pArea + "px");
			spPo.setWidth(pArea + "px");
			spInv.setWidth(bArea + "px");
			
			spParty.setHeight(partyHeight + "px");
			spPo.setHeight(partyHeight + "px");
			spInv.setHeight(partyHeight + "px");

			itemGrid.setHeight(itemGridHeight + "px");
			itemGrid.setWidth(lWidth + "px");
			itemGrid.getMainPanel().setWidth(lWidth + "px");

			lgCellFormat.setHeight(0, 0, captionHeight + "px");
			lgCellFormat.setHeight(1, 0, partyHeight + "px");
			lgCellFormat.setHeight(2, 0, itemGridHeight + "px");
			lgCellFormat.setHeight(3, 0, totHeight + "px");
			lgCellFormat.setHeight(4, 0, toolHeight + "px");
			lgCellFormat.setHeight(5, 0, buttonHeight + "px");

			layoutGrid.setWidget(0, 0, filterRow);
			layoutGrid.setWidget(1, 0, layoutParty);
			layoutGrid.setWidget(2, 0, itemGrid);

			layoutGrid.setWidget(3, 0, flxTotal);
			layoutGrid.setWidget(4, 0, flxToolTip);
			layoutGrid.setWidget(5, 0, fp);	
		} 

		else if (screenLayout == SALES_LAYOUT) {
			itemGridHeight = lHeight - (captionHeight + partyHeight + totHeight + toolHeight + buttonHeight);
			
			txtNarration.setVisible(true);
			
			flxTotal.setWidth("100%");
			flxTotal.setText(0, 0, "Items:");
			flxTotal.setWidget(0, 1, remarksContainer);


			flxTotal.setText(0, 2, "Net Amount");
			flxTotal.setText(0, 3, "0.00");

			totFormat.setWidth(0, 0, "20%");
			totFormat.setWidth(0, 1, "40%");
			totFormat.setWidth(0, 2, "15%");
			totFormat.setWidth(0, 3, "25%");
			
			totFormat.setStyleName(0, 0, "tran-total-left");
			totFormat.setStyleName(0, 1, "tran-total-left");
			totFormat.setStyleName(0, 2, "tran-total-right");
			totFormat.setStyleName(0, 3, "tran-total-right");

			// Sales widths: party and transaction panes get lArea each, and the support pane gets
			// rArea.
			spParty.setWidth(lArea + "px");
			spPo.setWidth(lArea + "px");
			spInv.setWidth(rArea + "px");

			
			if (gridPartyInfo != null) {
				spParty.add(gridPartyInfo);
				spParty.setVisible(true);
				spParty.setStyleName("tran-party-holder");
				
				
				layoutParty.setWidget(0, 0, spParty);
			}

			if (gridTransInfo != null) {
				spPo.add(gridTransInfo);
				spPo.setVisible(true);

				layoutParty.setWidget(0, 1, spPo);
			}

			
			// In sales the support grid goes into the side cell (1,1) set up to span rows 1 and 2,
			// not into the party row.
			if (gridTransSupport != null) {
				spInv.add(gridTransSupport);
			}

			spParty.setHeight("100px");
			spPo.setHeight("100px");

			itemGrid.setWidth((lArea * 2) + "px");
			itemGrid.getMainPanel().setWidth((lArea * 2) + "px");
			itemGrid.setHeight(itemGridHeight + "px");

			// The side pane is sized to the full height below the caption (646 px in the 756 px
			// example), since it spans the party and item rows.
			spInv.setHeight(invGridHeight + "px");

			lgCellFormat.setHeight(0, 0, captionHeight + "px");
			lgCellFormat.setHeight(1, 0, partyHeight + "px");
			lgCellFormat.setHeight(2, 0, itemGridHeight + "px");
			lgCellFormat.setHeight(3, 0, totHeight + "px");
			lgCellFormat.setHeight(4, 0, toolHeight + "px");
			lgCellFormat.setHeight(5, 0, buttonHeight + "px");

			layoutGrid.setWidget(0, 0, filterRow);
			layoutGrid.setWidget(1, 0, layoutParty);
			layoutGrid.setWidget(1, 1, spInv);
			layoutGrid.setWidget(2, 0, itemGrid);
			layoutGrid.setWidget(3, 0, flxTotal);
			layoutGrid.setWidget(4, 0, flxToolTip);
			layoutGrid.setWidget(5, 0, fp);
		} else if (screenLayout == MAST_LAYOUT) {
			if (gridPartyInfo != null) {
				spParty.add(gridPartyInfo);
				spParty.setVisible(true);
				spParty.setStyleName("tran-party-holder");
				layoutParty.setWidget(0, 0, spParty);
			}

			if (gridTransInfo != null) {
				spPo.add(gridTransInfo);
				spPo.setVisible(true);
			}

			if (gridTransSupport != null) {
				spInv.add(gridTransSupport);
				spInv.setVisible(false);
			}
			itemGridHeight = lHeight - (captionHeight + partyHeight + toolHeight + buttonHeight);

			lgPartyCellFormat.setWidth(0, 0, lWidth + "px");
			lgPartyCellFormat.setHeight(0, 0, partyHeight + "px");

			spParty.setWidth(lWidth + "px");
			spParty.setHeight(partyHeight + itemGridHeight + "px");

			lgCellFormat.setHeight(0, 0, captionHeight + "px");
			lgCellFormat.setHeight(1, 0, partyHeight + itemGridHeight + "px");
			lgRowFormat.setVisible(2, false);
			lgRowFormat.setVisible(3, false);
			lgCellFormat.setHeight(4, 0, toolHeight + "px");
			lgCellFormat.setHeight(5, 0, buttonHeight + "px");

			layoutGrid.setWidget(0, 0, filterRow);
			layoutGrid.setWidget(1, 0, layoutParty);
			layoutGrid.setWidget(2, 0, itemGrid);

			layoutGrid.setWidget(4, 0, flxToolTip);
			layoutGrid.setWidget(5, 0, fp);
		} else if (screenLayout == 7) {
			if (gridPartyInfo != null) {
				spParty.add(gridPartyInfo);
				spParty.setVisible(true);
				spParty.setStyleName("tran-party-holder");
				layoutParty.setWidget(0, 0, spParty);
			}

			if (gridTransInfo != null) {
				spPo.add(gridTransInfo);
				spPo.setVisible(true);

				layoutParty.setWidget(0, 1, spPo);
			}

			if (gridTransSupport != null) {
				spInv.add(gridTransSupport);
				spInv.setVisible(true);

				layoutParty.setWidget(0, 2, spInv);
				if(screenLayout == PURCHASE_LAYOUT2)
					spInv.setVisible(false);
			}
			itemGridHeight = lHeight - (captionHeight + partyHeight + toolHeight + buttonHeight);

			lgPartyCellFormat.setWidth(0, 0, lWidth + "px");
			lgPartyCellFormat.setHeight(0, 0, partyHeight + "px");

			spParty.setWidth(lWidth + "px");
			spParty.setHeight(partyHeight + "px");

			itemGrid.setHeight(itemGridHeight + "px");
			itemGrid.setWidth(lWidth + "px");
			itemGrid.getMainPanel().setWidth(lWidth + "px");

			lgCellFormat.setHeight(0, 0, captionHeight + "px");
			lgCellFormat.setHeight(1, 0, partyHeight + "px");
			lgCellFormat.setHeight(2, 0, itemGridHeight + "px");
			lgCellFormat.setHeight(3, 0, totHeight + "px");
			lgCellFormat.setHeight(4, 0, toolHeight + "px");
			lgCellFormat.setHeight(5, 0, buttonHeight + "px");

			layoutGrid.setWidget(0, 0, filterRow);
			layoutGrid.setWidget(1, 0, layoutParty);
			layoutGrid.setWidget(2, 0, itemGrid);
			lgCellFormat.setVisible(3, 0, false);
			lgCellFormat.setVisible(4, 0, false);
			layoutGrid.setWidget(3, 0, flxTotal);
			layoutGrid.setWidget(5, 0, fp);
		}

		else if (screenLayout == EXCEPTION_LAYOUT) {
			if (gridPartyInfo != null) {
				spParty.add(gridPartyInfo);
				spParty.setVisible(true);
				spParty.setStyleName("tran-party-holder");
			}

			if (gridTransInfo != null) {
				spPo.add(gridTransInfo);
				spPo.setVisible(false);
			}

			if (gridTransSupport != null) {
				spInv.add(gridTransSupport);
				spInv.setVisible(false);
			}
			// The exception layout puts the party grid and the items side by side at the full
			// height between caption and tooltip: 676 px in the 756 px example.
			itemGridHeight = lHeight - (captionHeight + toolHeight + buttonHeight);

			spParty.setWidth(bArea + "px");
			spParty.setHeight(itemGridHeight + "px");
			itemGrid.setHeight(itemGridHeight + "px");
			itemGrid.setWidth(pArea * 2 + "px");
			itemGrid.getMainPanel().setWidth(pArea * 2 + "px");

			lgCellFormat.setHeight(0, 0, captionHeight + "px");
			lgCellFormat.setHeight(1, 0, itemGridHeight + "px");
			lgCellFormat.setHeight(1, 1, itemGridHeight + "px");
			lgRowFormat.setVisible(2, false);
			lgRowFormat.setVisible(3, false);
			lgCellFormat.setHeight(4, 0, toolHeight + "px");
			lgCellFormat.setHeight(5, 0, buttonHeight + "px");

			layoutGrid.setWidget(0, 0, filterRow);
			layoutGrid.setWidget(1, 0, spParty);
			layoutGrid.setWidget(1, 1, itemGrid);

			layoutGrid.setWidget(4, 0, flxToolTip);
			layoutGrid.setWidget(5, 0, fp);
		} 

		// Applied after every branch, so the item grid always ends 20 px shorter than its row; for
		// the sales example, that is 546 - 20 = 526 px.
		itemGrid.setHeight(itemGridHeight - 20 + "px");
		itemGrid.getMainPanel().setHeight(itemGridHeight - 20 + "px");
	}

	private void configureKeys() {
	}

	/**
	 * Inner class so it can read screenCode and gridPopulator from the enclosing screen; the
	 * screen code string names the key set passed to the base handler.
	 */
	public class SessionKeyHandler extends FunctionKeyHandler {

		public SessionKeyHandler() {
			super("" + screenCode, GearsUtil.getDBReaderInstance(), new RemoteServerWrite());
		}

		/**
		 * Passes the pressed key value to the data interface with this screen's code and the
		 * handler itself.
		 */
		public void handleFunctionKey(int prgValue) {
			gridPopulator.transactionKeyHandler(screenCode, prgValue, this);
		}
	}

	public void onChange(Widget w) {
	}

	/**
	 * Ok in the remarks dialog copies the multi-line text back into the single-line box and closes
	 * the dialog; other senders are ignored.
	 */
	public void onClick(Widget w) {
		if (w == nok)
		{
			txtNarration.setText(txtNarrationArea.getText());
			dlgNarration.hide();
		}
	}

	public void onFailure(Throwable caught) {
	}

	public void onFocus(Widget sender) {
		if(sender == txtNarration)
			showDetNarration();
	}

	public void onKeyDown(Widget w, char keyCode, int modifiers) {

	}

	// Key presses are not acted upon here
	public void onKeyPress(Widget w, char keyCode, int modifiers) {
		// Every case returns, including default.
		switch (keyCode) {
		case KEY_BACKSPACE:
		case 16:// shift
		case 17:// control
		case 18:// alt
		case 27:// escape
		case 33:// Page Up,
		case 34:// Page Down
		case 35:// End,
		case 36:// Home,
		case KEY_UP:
		case KEY_DOWN:
		case 46:// delete
			return;
		default:
			return;
		}
	}

	/**
	 * Gives the shared text box focus once the screen is attached, so the first keystrokes go to
	 * the initial grid.
	 */
	protected void onLoad() {
		super.onLoad();
		textBox.setFocus(true);
	}

	public void onKeyUp(Widget w, char keyCode, int modifiers) {
		
	}

	public void onLostFocus(Widget sender) {
		
	}

	public void onSuccess(Object result) {
		
	}

	public void onWindowClosed() {
		
	}

	public String onWindowClosing() {
		return "";
	}

	/**
	 * These setters only replace fields; the layout and grids built in the constructor stay as
	 * they are.
	 */
	public void setControlMap(HashMap controlMap) {
		this.controlMap = controlMap;
	}

	public void setGridPopulator(TransactionDataInterface gridPopulator) {
		this.gridPopulator = gridPopulator;
	}

	public void setGridValidator(GridValidatorInterface gridValidator) {
		this.gridValidator = gridValidator;
	}

	public void SetLoadFunctionKey(boolean isLoadFunctionKey) {
		this.isLoadFunctionKey = isLoadFunctionKey;
	}

	public void setScreenCode(int screenCode) {
		this.screenCode = screenCode;
	}

	public void setScreenLayout(int screenLayout) {
		this.screenLayout = screenLayout;
	}

	public void setScreentotName(String screentotName) {
		this.screentotName = screentotName;
	}

	public void setTextBox(TransTextBox textBox) {
		this.textBox = textBox;
	}

	public void setTransactionData() {
		
	}
	
	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}
	
	/**
	 * Sets the text of the widget to the map value for the key, if that value is non-empty.
	 */
	protected void setWidgetText(Map hp, String key, HasText b) {
		// Leaves the widget unchanged when the key is absent or the value is empty; the
		// hidden-field variant below follows the same rule.
		String val = (String) hp.get(key);
		if (val != null && GWTUtil.isNonNullString(val)) {
			b.setText(val);
		}
	}

	/**
	 * Sets the value of the hidden field to the map value for the key, if that value is non-empty.
	 */
	protected void setWidgetValue(Map hp, String key, Hidden b) {
		String val = (String) hp.get(key);
		if (val != null && GWTUtil.isNonNullString(val)) {
			b.setValue(val);
		}
	}

	/**
	 * The column selects one of the three tooltip cells created in baseLayout; the null check
	 * covers calls made before baseLayout has run.
	 */
	public void showToolTip(String toolTip,int col)
	{
		if(flxToolTip != null)
			flxToolTip.setText(0, col, toolTip);
	}
	
	/**
	 * The column selects one of the four totals cells; in layouts that do not place flxTotal in
	 * the table, the text is set but never shown.
	 */
	public void showTotal(String total,int col)
	{
		if(flxTotal != null)
			flxTotal.setText(0, col, total);
	}
	
	public HashMap getControlMap() {
		return controlMap;
	}

	public TransactionDataInterface getGridPopulator() {
		return gridPopulator;
	}

	public FlexTable getToolTipGrid() {
		return flxToolTip;
	}
	
	public GridValidatorInterface getGridValidator() {
		return gridValidator;
	}

	public GFTScrollGrid getItemGrid() {
		return itemGrid;
	}

	public boolean getLoadFunctionKey() {
		return isLoadFunctionKey;
	}

	public int getScreenCode() {
		return screenCode;
	}

	public int getScreenLayout() {
		return screenLayout;
	}

	public String getScreentotName() {
		return screentotName;
	}

	public TransTextBox getTextBox() {
		return textBox;
	}

	public String getScreenName() {
		return screenName;
	}
	
	public String getNarration()
	{
	   return txtNarration.getText();	
	}
	public void setNarration(String txt)
	{
	  txtNarration.setText(txt);
	}
	public boolean isInvGridVisible() {
        return invGridVisible;
    }
    public void setInvGridVisible(boolean invGridVisible) {
        this.invGridVisible = invGridVisible;
    }
    /**
     * @return the bomGridVisible
     */
    public boolean isBomGridVisible() {
        return bomGridVisible;
    }
    /**
     * @param bomGridVisible the bomGridVisible to set
     */
    public void setBomGridVisible(boolean bomGridVisible) {
        this.bomGridVisible = bomGridVisible;
    }
    
    /**
     * Builds the remarks dialog: a 500 px text area above a right-aligned Ok button, at a fixed
     * 200, 200 position.
     */
    private void setNarrationDialog()
    {
    	int dLeft = 200;
    	int dTop = 200;
    	
    	HorizontalPanel hp = new HorizontalPanel();
    	hp.setSize("500px", "70px");
    	
    	FlexTable narration = new FlexTable();
	    FlexTable.FlexCellFormatter  nFormat = narration.getFlexCellFormatter();
		
    	  narration.setCellSpacing(0);
			narration.setCellPadding(0);
			nFormat.setWidth(0, 0, "500px");
			nFormat.setWidth(1, 0, "500px");
			nFormat.setHeight(0, 0, "50px");
			nFormat.setHeight(1, 0, "20px");
			nFormat.setStyleName(1, 0, "tran-total-right");
			
			txtNarrationArea.setStyleName("tran-Narration");
			narration.setWidget(0, 0, txtNarrationArea);
			narration.setWidget(1, 0, nok);
			
			txtNarrationArea.setWidth("500px");
			txtNarrationArea.setHeight("70px");
			narration.setWidget(0, 0, txtNarrationArea);
			narration.setWidget(1, 0, nok);
			
			
		  hp.add(narration);
    	  dlgNarration.setWidget(hp);
    	  dlgNarration.setText("Remarks");
    	  dlgNarration.setSize("500px", "70px");
    	  dlgNarration.setPopupPosition(dLeft, dTop);
    	
    	
    }
	
    /**
     * Appends the mode in brackets after the name, for example "Sales    [Edit]"; a blank mode
     * shows only the name, and mode must not be null, because it is trimmed.
     */
    public void setScreenTitle(String mode)
    {
    	
    	if(mode.trim().length() > 0)
    		filterRow.setText(0, 0, screenName + "    [" + mode + "]");
    	else
    		filterRow.setText(0, 0, screenName);
    }
    
}
