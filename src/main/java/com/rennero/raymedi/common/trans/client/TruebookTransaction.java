/*
 * Builds a GWT transaction-entry screen from a map of prebuilt grids and settings. The constructor
 * reads the map, then calls baseLayout, which sizes a seven-row layout table from the browser
 * window using one of six layout codes. The constructor then creates one shared TransTextBox,
 * hands it to every grid that is present, and wraps everything as the composite's widget.
 * loadFunctionKeys is called afterwards to add either a SessionKeyHandler or a caller-supplied
 * button panel. That handler sends key actions to the TransactionDataInterface, and Enter in the
 * narration box can trigger a save the same way; key-press handlers cap text boxes at 500
 * characters and a fixed character set.
 */
package com.rennero.raymedi.common.trans.client;

import com.rennero.raymedi.common.gwt.client.FunctionKeyHandler;
import com.rennero.raymedi.common.gwt.client.GWTUtil;
import com.rennero.raymedi.common.gwt.client.GearsUtil;
import com.rennero.raymedi.common.gwt.client.LegendWidget;
import com.rennero.raymedi.common.gwt.client.RemoteServerWrite;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.WindowCloseListener;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.ChangeListener;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FocusListener;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.Hidden;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.KeyboardListener;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

import java.util.HashMap;
import java.util.Map;

/**
 * A composite widget whose state comes almost entirely from the control map given to the
 * constructor. It implements many listener interfaces, but only the key handlers and onLoad
 * contain code; the other listener methods are empty.
 */
public class TruebookTransaction extends Composite implements AsyncCallback, ClickListener, FocusListener,
		WindowCloseListener, ChangeListener, KeyboardListener, KeyPressHandler, KeyDownHandler {
	/**
	 * This initial panel is replaced by a new one inside baseLayout, and the constructor then adds
	 * layoutGrid to that replacement.
	 */
	HorizontalPanel layoutScreen = new HorizontalPanel();
	/**
	 * Outer table with seven rows: 0 caption/filter row, 1 top detail grids, 2 ledger, 3 bottom
	 * detail grids, 4 narration, 5 tooltip, 6 function keys.
	 */
	FlexTable layoutGrid = new FlexTable();
	FlexTable layoutTop = new FlexTable();
	FlexTable layoutBottom = new FlexTable();
	/**
	 * Each scroll panel holds one optional grid from the control map. baseLayout sizes it to a
	 * column width and the top or bottom row height.
	 */
	ScrollPanel spParty = new ScrollPanel();
	ScrollPanel spTrans = new ScrollPanel();
	ScrollPanel spOthers = new ScrollPanel();
	ScrollPanel spBank = new ScrollPanel();
	ScrollPanel spPending = new ScrollPanel();
	ScrollPanel spDisc = new ScrollPanel();

	/**
	 * Legend frames are created fresh in each layout branch of baseLayout, and their captions
	 * depend on the layout code.
	 */
	LegendWidget partyDet = null;
	LegendWidget tranDet = null;
	LegendWidget otherDet = null;
	LegendWidget bankDet = null;
	LegendWidget pendingDet = null;
	LegendWidget discDet = null;
	LegendWidget ledgerDet = null;

	/**
	 * Layout codes compared against screenLayout, which the TRANS_SCREEN entry can set; any other
	 * value matches no branch in baseLayout.
	 */
	private int TRAC_DOUBLEENTRY = 1;
	private int TRAC_SINGLEENTRY = 2;
	private int TRAC_BILLWISE = 3;
	private int TRAC_CHEQUETRANS = 4;
	private int TRAC_OPENINGENTRY = 5;
	private int TRAC_BANKTRANS = 6;

	/**
	 * Defaults to the double-entry layout when the control map has no TRANS_SCREEN entry.
	 */
	private int screenLayout = TRAC_DOUBLEENTRY;
	private String screenName = "";
	/**
	 * Starts as "Net amount for " plus the caption, unless TRANS_TOTAL gives it explicitly.
	 */
	private String screentotName = "";
	private int screenCode = 0;
	private String transactionMode = "";

	private boolean partyGridVisible = false;
	private boolean transGridVisible = false;
	private boolean othersGridVisible = false;
	private boolean bankGridVisible = false;
	private boolean pendingGridVisible = false;
	private boolean discGridVisible = false;

	/**
	 * Receives every function-key action through SessionKeyHandler, including the save triggered
	 * by Enter in the narration box.
	 */
	TransactionDataInterface gridPopulator = null;
	GridValidatorInterface gridValidator = null;

	/**
	 * Keys read here include TRANS_CAPTION, TRANS_TOTAL, SCREEN_CODE, TRANS_SCREEN, GRID_FILTER,
	 * INITIAL_FOCUS, KEY_PANEL, SAVEPROCVALUE, the *GRID_VISIBLE flags and the GRID_* widgets.
	 */
	HashMap controlMap = null;

	GFTGrid gridPartyInfo = null;
	GFTGrid gridTransInfo = null;
	GFTGrid gridOthersInfo = null;
	GFTGrid gridBankInfo = null;
	FlexTable gridPendingInfo = null;
	GFTGrid gridDiscInfo = null;
	GFTGrid gridLedger = null;
	/**
	 * Caption row taken from GRID_FILTER; baseLayout and the constructor use it without a null
	 * check, so the map must supply it.
	 */
	GFTGrid filterRow = null;
	/**
	 * Created in baseLayout before the TransTextBox, which receives it in the constructor;
	 * showToolTip writes into its single row.
	 */
	FlexTable flxToolTip = null;
	FlexTable flxNarration = null;
	TextBox txtNarration = new TextBox();
	GFTScrollGrid ledgerGrid = null;

	HorizontalPanel btnPanel = null;

	/**
	 * Stays null until loadFunctionKeys runs with function keys enabled; the Enter-to-save paths
	 * call it without a check.
	 */
	SessionKeyHandler skh = null;
	/**
	 * Placed in layout row 6 by every layout branch. It later receives either the
	 * SessionKeyHandler or the KEY_PANEL buttons.
	 */
	FocusPanel fp = new FocusPanel();
	/**
	 * One text box shared by all grids; it exists only when the control map has INITIAL_FOCUS.
	 */
	TransTextBox textBox = null;
	/**
	 * True unless ISLOADFUNCTIONKEY is false. When false, KEY_PANEL replaces the function-key
	 * handler and Enter in the narration box saves nothing.
	 */
	boolean isLoadFunctionKey = true;

	boolean useTransLov = false;
	/**
	 * Program value passed to handleFunctionKey when the user confirms a save from the narration
	 * box; 0 unless SAVEPROCVALUE is given.
	 */
	int saveProcValue = 0;

	/**
	 * Forwards the flag to the shared text box, so it may be called only after the constructor has
	 * created that box from INITIAL_FOCUS.
	 */
	public void setUseTransLov(boolean useTransLov) {
		this.useTransLov = useTransLov;
		textBox.setUseTransLOV(useTransLov);

	}

	/**
	 * These setters only store the flags; the constructor reads the same flags from the control
	 * map.
	 */
	public void setPartyGridVisible(boolean partyGridVisible) {
		this.partyGridVisible = partyGridVisible;
	}

	public void setTransGridVisible(boolean transGridVisible) {
		this.transGridVisible = transGridVisible;
	}

	public void setOthersGridVisible(boolean othersGridVisible) {
		this.othersGridVisible = othersGridVisible;
	}

	public void setBankGridVisible(boolean bankGridVisible) {
		this.bankGridVisible = bankGridVisible;
	}

	public void setPendingGridVisible(boolean pendingGridVisible) {
		this.pendingGridVisible = pendingGridVisible;
	}

	public void setDiscGridVisible(boolean discGridVisible) {
		this.discGridVisible = discGridVisible;
	}

	public TextBox getNarrationTextBox() {
		return txtNarration;
	}

	public String getTransactionMode() {
		return transactionMode;
	}

	public void setTransactionMode(String transactionMode) {
		this.transactionMode = transactionMode;
	}

	/**
	 * Inner handler, so it reads the enclosing screen's screenCode, transactionMode and
	 * gridPopulator.
	 */
	public class SessionKeyHandler extends FunctionKeyHandler {
		public SessionKeyHandler() {
			// The screen code, turned into a string, and transactionMode are passed as they are
			// when the handler is built. That is why loadFunctionKeys assigns the mode before
			// creating the handler.
			super(screenCode + "", GearsUtil.getDBReaderInstance(), new RemoteServerWrite(), transactionMode);

		}

		/**
		 * Every function key is delegated to the data interface, together with this screen's code
		 * and this handler.
		 */
		public void handleFunctionKey(int prgValue) {
			gridPopulator.transactionKeyHandler(screenCode, prgValue, this);

		}
	}

	/**
	 * Reads settings from the map, builds the layout, then wires the shared text box. baseLayout
	 * must run before the text box is built, because it creates flxToolTip and loads the grid
	 * fields used below.
	 */
	public TruebookTransaction(HashMap con, GridValidatorInterface gv, TransactionDataInterface tdi) {
		controlMap = con;
		gridValidator = gv;

		gridPopulator = tdi;
		// Registers this screen's KeyDownHandler and KeyPressHandler on the narration box, so
		// Enter-to-save and character filtering apply there.
		txtNarration.addKeyDownHandler(this);
		txtNarration.addKeyPressHandler(this);

		// The value must be a String, or the cast throws ClassCastException.
		if ((String) controlMap.get("TRANS_CAPTION") != null) {
			screenName = (String) controlMap.get("TRANS_CAPTION");

			this.screentotName = "Net amount for " + screenName;

		}

		// Checked after TRANS_CAPTION, so an explicit total caption overrides the derived "Net
		// amount for" text.
		if ((String) controlMap.get("TRANS_TOTAL") != null) {

			this.screentotName = (String) controlMap.get("TRANS_TOTAL");

		}

		if ((String) controlMap.get("SCREEN_CODE") != null) {
			// Integer.parseInt throws NumberFormatException if the value is not a whole number.
			screenCode = Integer.parseInt((String) controlMap.get("SCREEN_CODE"));
		}

		if ((String) controlMap.get("TRANS_SCREEN") != null) {
			screenLayout = Integer.parseInt((String) controlMap.get("TRANS_SCREEN"));
		}

		// Without this entry filterRow stays null, and baseLayout fails when it sets the filter
		// row's padding.
		if ((GFTGrid) controlMap.get("GRID_FILTER") != null) {
			filterRow = (GFTGrid) controlMap.get("GRID_FILTER");
		}

		if (controlMap.get("PARTYGRID_VISIBLE") != null) {
			// The value is cast to Boolean and unboxed; a value of another type throws
			// ClassCastException.
			partyGridVisible = (Boolean) controlMap.get("PARTYGRID_VISIBLE");
		}

		if (controlMap.get("TRANSGRID_VISIBLE") != null) {
			transGridVisible = (Boolean) controlMap.get("TRANSGRID_VISIBLE");
		}

		if (controlMap.get("OTHERSGRID_VISIBLE") != null) {
			othersGridVisible = (Boolean) controlMap.get("OTHERSGRID_VISIBLE");
		}

		if (controlMap.get("BANKGRID_VISIBLE") != null) {
			bankGridVisible = (Boolean) controlMap.get("BANKGRID_VISIBLE");
		}

		if (controlMap.get("PENDINGGRID_VISIBLE") != null) {
			pendingGridVisible = (Boolean) controlMap.get("PENDINGGRID_VISIBLE");
		}

		if (controlMap.get("DISCGRID_VISIBLE") != null) {
			discGridVisible = (Boolean) controlMap.get("DISCGRID_VISIBLE");
		}

		if (controlMap.get("ISLOADFUNCTIONKEY") != null) {
			isLoadFunctionKey = (Boolean) controlMap.get("ISLOADFUNCTIONKEY");
		}
		
		if (controlMap.get("SAVEPROCVALUE") != null) {
			// Must be an Integer object; an Integer stored as a string would fail this cast.
			saveProcValue = (Integer) controlMap.get("SAVEPROCVALUE");
		}

		// KEY_PANEL is read only when function keys are off; it may still be null, which
		// loadFunctionKeys checks.
		if (isLoadFunctionKey == false) {
			btnPanel = (HorizontalPanel) controlMap.get("KEY_PANEL");
		}

		baseLayout();

		// Puts the resource text for the screen name into the filter row's first cell and styles
		// that cell as the heading.
		filterRow.setHTML(0, 0, WPClientUtil.getResourceItem(this.screenName));

		FlexTable.FlexCellFormatter frFormatter = filterRow.getFlexCellFormatter();
		frFormatter.setStyleName(0, 0, "trans-heading");

		// set the initial focus here
		if ((GFTGrid) controlMap.get("INITIAL_FOCUS") != null) {
			// A single TransTextBox bound to the INITIAL_FOCUS grid, the validator and the tooltip
			// table is shared by every grid below.
			textBox = new TransTextBox((GFTGrid) controlMap.get("INITIAL_FOCUS"), gridValidator, flxToolTip);

			textBox.setStyleName("tran-TextBox");
			// The party and ledger grids get the box without a null check, so GRID_PARTY and
			// GRID_LEDGER must be present whenever INITIAL_FOCUS is set.
			gridPartyInfo.setTextBox(textBox, false);
			gridLedger.setTextBox(textBox, false);

			if (gridTransInfo != null) {
				gridTransInfo.setTextBox(textBox, false);
			}
			if (gridOthersInfo != null) {
				gridOthersInfo.setTextBox(textBox, false);
			}

			if (gridDiscInfo != null) {
				gridDiscInfo.setTextBox(textBox, false);
			}

			if (gridBankInfo != null) {
				gridBankInfo.setTextBox(textBox, false);
			}
			filterRow.setTextBox(textBox, false);

		} else {
			// Without INITIAL_FOCUS only this alert appears; textBox stays null, and onLoad and
			// setUseTransLov then dereference it.
			Window.alert("Set the Initial Focus");
		}

		// layoutScreen here is the panel created in baseLayout, not the field's first value.
		layoutScreen.add(layoutGrid);
		initWidget(layoutScreen);
	}

	/**
	 * Adds the bottom-row controls to fp. With function keys on, it records the mode, listens for
	 * keys on fp and builds the SessionKeyHandler; otherwise it adds KEY_PANEL if one was given.
	 */
	public void loadFunctionKeys(String mode) {

		if (true == isLoadFunctionKey) {
			// Set before creating SessionKeyHandler, whose constructor passes transactionMode to
			// its superclass.
			this.transactionMode = mode;
			fp.addKeyboardListener(this);

			skh = new SessionKeyHandler();
			skh.displayName(0);

			fp.add(skh);
		} else {
			if (btnPanel != null) {
				fp.add(btnPanel);
			}

		}
	}

	/**
	 * Sizes and fills layoutGrid for the current screenLayout. Fixed pixel heights are taken from
	 * the window height, and what remains goes to the ledger grid; widths are percentages of the
	 * window width.
	 */
	private void baseLayout() {
		int captionHeight = 25;
		int topHeight = 100;
		int bottomHeight = 110;
		int totHeight = 20;

		int toolHeight = 11;
		int buttonHeight = 25;

		int itemGridHeight = 0;

		int lHeight = 0;
		int gridHeight = 0;
		int lWidth = 0;

		int lArea = 0;
		int rArea = 0;
		int bArea = 0;
		int gridWidth = 0;

		// Worked numbers for a 1024x768 client area: lHeight 746, gridHeight 656, lWidth 1009 and
		// gridWidth 993.
		lHeight = Window.getClientHeight() - 22;
		gridHeight = lHeight - 90;

		lWidth = Window.getClientWidth() - 15;
		gridWidth = lWidth - 16;

		// With gridWidth 993: lArea = 36741/100 = 367 px, and rArea and bArea = 28797/100 = 287 px
		// each, using integer division.
		lArea = ((gridWidth * 37) / 100);
		rArea = ((gridWidth * 29) / 100);
		bArea = ((gridWidth * 29) / 100);

		flxToolTip = new FlexTable();
		flxNarration = new FlexTable();

		FlexTable.FlexCellFormatter ttFormat = flxToolTip.getFlexCellFormatter();
		FlexTable.FlexCellFormatter nFormat = flxNarration.getFlexCellFormatter();

		// Narration row: a label in cell 0 and the text box in cell 1, which spans two columns.
		nFormat.setColSpan(0, 1, 2);
		nFormat.setHeight(0, 0, "20px");
		nFormat.setHeight(0, 1, "20px");
		flxToolTip.setWidth("100%");
		flxNarration.setWidth("100%");
		flxNarration.setHTML(0, 0, WPClientUtil.getResourceItem("acc.row.caption.narration", "Narration"));
		flxNarration.setWidget(0, 1, txtNarration);

		// Tooltip row has three cells of 20%, 60% and 20%; showToolTip overwrites them by column
		// index.
		flxToolTip.setHTML(0, 0, "");
		flxToolTip.setHTML(0, 1, "TruePOS");

		flxToolTip.setCellSpacing(0);
		flxToolTip.setCellPadding(0);
		flxNarration.setCellSpacing(0);
		flxNarration.setCellPadding(0);

		ttFormat.setWidth(0, 0, "20%");
		ttFormat.setWidth(0, 1, "60%");
		ttFormat.setWidth(0, 2, "20%");

		nFormat.setWidth(0, 0, "10%");
		nFormat.setWidth(0, 1, "85%");

		txtNarration.setHeight("20px");

		nFormat.setStyleName(0, 0, "tranInvHead");

		ttFormat.setStyleName(0, 0, "tran-tooltip-center");
		ttFormat.setStyleName(0, 1, "tran-tooltip-center");
		ttFormat.setStyleName(0, 2, "tran-tooltip-right");

		// Any of these grids may be absent. The branches below skip absent ones, except
		// GRID_LEDGER, which is wrapped unconditionally.
		gridPartyInfo = (GFTGrid) controlMap.get("GRID_PARTY");
		gridTransInfo = (GFTGrid) controlMap.get("GRID_TRANS");
		gridOthersInfo = (GFTGrid) controlMap.get("GRID_OTHERS");
		gridPendingInfo = (FlexTable) controlMap.get("GRID_PENDING");
		gridDiscInfo = (GFTGrid) controlMap.get("GRID_DISC");
		gridBankInfo = (GFTGrid) controlMap.get("GRID_BANK");
		gridLedger = (GFTGrid) controlMap.get("GRID_LEDGER");

		ledgerGrid = new GFTScrollGrid(gridLedger);

		// Replaces the panel from the field initializer; the constructor adds layoutGrid to this
		// new panel.
		layoutScreen = new HorizontalPanel();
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
		HTMLTable.RowFormatter lgRowFormat = layoutGrid.getRowFormatter();

		lgRowFormat.setStyleName(0, "trans-Header");

		// Rows 0 to 5 span four columns.
		lgCellFormat.setColSpan(0, 0, 4);
		lgCellFormat.setColSpan(1, 0, 4);
		lgCellFormat.setColSpan(2, 0, 4);
		lgCellFormat.setColSpan(3, 0, 4);
		lgCellFormat.setColSpan(4, 0, 4);
		lgCellFormat.setColSpan(5, 0, 4);
		lgCellFormat.setColSpan(5, 0, 4);

		lgCellFormat.setStyleName(5, 0, "trans-Footer");
		lgCellFormat.setStyleName(6, 0, "trans-Footer");

		layoutTop = new FlexTable();
		FlexTable.FlexCellFormatter lgTopCellFormat = layoutTop.getFlexCellFormatter();

		layoutBottom = new FlexTable();
		layoutBottom.setWidth("100%");
		FlexTable.FlexCellFormatter lgBottomCellFormat = layoutBottom.getFlexCellFormatter();

		layoutGrid.setWidth("100%");
		// Hidden by default, so a screenLayout matching no branch leaves the narration box hidden;
		// each branch decides for itself.
		txtNarration.setVisible(false);

		// Bill-wise layout: narration label and box shown; top 60 px, bottom 70 px, totals row 20
		// px; the ledger is framed as bill details.
		if (this.screenLayout == TRAC_BILLWISE) {
			// btc is the next free column in the bottom row, so present grids are packed to the
			// left.
			int btc = 0;

			nFormat.setVisible(0, 0, true);
			nFormat.setVisible(0, 1, true);

			totHeight = 20;
			topHeight = 60;
			bottomHeight = 70;
			txtNarration.setVisible(true);

			ledgerDet = new LegendWidget("Bill Details", ledgerGrid);
			ledgerDet.setWidth(gridWidth + "px");

			partyDet = new LegendWidget("Party Details", spParty);
			tranDet = new LegendWidget("Transaction Details", spTrans);
			otherDet = new LegendWidget("Other Accounts", spOthers);

			bankDet = new LegendWidget("Bank Details", spBank);
			pendingDet = new LegendWidget("Summary", spPending);
			discDet = new LegendWidget("Discount Details", spDisc);

			partyDet.setWidth(lArea + "px");
			txtNarration.setWidth("100%");

			if (this.gridPartyInfo != null) {
				spParty.add(gridPartyInfo);
				spParty.setVisible(true);
				spParty.setStyleName("tran-party-holder");

				layoutTop.setWidget(0, 0, partyDet);
			}

			if (this.gridTransInfo != null) {
				spTrans.add(gridTransInfo);
				spTrans.setVisible(true);
				spTrans.setStyleName("tran-party-holder");

				layoutTop.setWidget(0, 1, tranDet);
			}

			if (this.gridOthersInfo != null) {
				spOthers.add(gridOthersInfo);
				spOthers.setVisible(true);
				spOthers.setStyleName("tran-party-holder");

				layoutTop.setWidget(0, 2, otherDet);
			}

			// Example of the packing: with no discount grid, bank goes to column 0 and summary to
			// column 1. Each scroll panel still keeps its own width (lArea, bArea, rArea) whatever
			// column it lands in.
			if (this.gridDiscInfo != null) {
				lgBottomCellFormat.setHorizontalAlignment(0, btc, HasHorizontalAlignment.ALIGN_LEFT);

				spDisc.add(gridDiscInfo);
				spDisc.setVisible(true);
				spDisc.setStyleName("tran-party-holder");

				layoutBottom.setWidget(0, btc, discDet);
				btc = btc + 1;
			}

			if (this.gridBankInfo != null) {
				lgBottomCellFormat.setHorizontalAlignment(0, btc, HasHorizontalAlignment.ALIGN_LEFT);

				spBank.add(gridBankInfo);
				spBank.setVisible(true);
				spBank.setStyleName("tran-party-holder");

				layoutBottom.setWidget(0, btc, bankDet);
				btc = btc + 1;
			}

			if (this.gridPendingInfo != null) {
				lgBottomCellFormat.setHorizontalAlignment(0, btc, HasHorizontalAlignment.ALIGN_LEFT);

				spPending.add(gridPendingInfo);
				spPending.setVisible(true);
				spPending.setStyleName("tran-party-holder");

				layoutBottom.setWidget(0, btc, pendingDet);
			}

			// For a 656 px gridHeight: 656 - (25+60+11+25+70+20) = 445 px for the ledger.
			itemGridHeight = gridHeight - (captionHeight + topHeight + toolHeight + buttonHeight + bottomHeight + totHeight);

			lgTopCellFormat.setWidth(0, 0, lArea + "px");
			lgTopCellFormat.setWidth(0, 1, bArea + "px");
			lgTopCellFormat.setWidth(0, 2, rArea + "px");

			lgTopCellFormat.setHeight(0, 0, topHeight + "px");

			spParty.setWidth(lArea + "px");
			spTrans.setWidth(bArea + "px");
			spOthers.setWidth(rArea + "px");

			spParty.setHeight(topHeight + "px");
			spTrans.setHeight(topHeight + "px");
			spOthers.setHeight(topHeight + "px");

			spDisc.setWidth(lArea + "px");
			spBank.setWidth(bArea + "px");
			spPending.setWidth(rArea + "px");

			spDisc.setHeight(bottomHeight + "px");
			spBank.setHeight(bottomHeight + "px");
			spPending.setHeight(bottomHeight + "px");

			ledgerGrid.setHeight(itemGridHeight + "px");
			ledgerGrid.setWidth(gridWidth + "px");

			lgCellFormat.setHeight(0, 0, captionHeight + "px");
			lgCellFormat.setHeight(1, 0, topHeight + "px");
			lgCellFormat.setHeight(2, 0, itemGridHeight + "px");
			lgCellFormat.setHeight(3, 0, bottomHeight + "px");
			lgCellFormat.setHeight(4, 0, totHeight + "px");

			lgCellFormat.setHeight(5, 0, toolHeight + "px");
			lgCellFormat.setHeight(6, 0, buttonHeight + "px");

			layoutGrid.setWidget(0, 0, filterRow);
			layoutGrid.setWidget(1, 0, layoutTop);
			layoutGrid.setWidget(2, 0, ledgerDet);
			layoutGrid.setWidget(3, 0, layoutBottom);
			lgRowFormat.setStyleName(1, "tran-party-holder");
			lgRowFormat.setStyleName(3, "tran-party-holder");

			layoutGrid.setWidget(4, 0, flxNarration);
			layoutGrid.setWidget(5, 0, flxToolTip);
			
			layoutGrid.setWidget(6, 0, fp);

		} else if (this.screenLayout == TRAC_CHEQUETRANS) {
			int btc = 0;

			nFormat.setVisible(0, 0, false);
			nFormat.setVisible(0, 1, false);

			totHeight = 20;
			topHeight = 60;
			bottomHeight = 70;
			txtNarration.setVisible(true);

			ledgerDet = new LegendWidget("Particulars", ledgerGrid);
			ledgerDet.setWidth(gridWidth + "px");

			partyDet = new LegendWidget("Bank Details", spParty);
			tranDet = new LegendWidget("Cheque Details", spTrans);
			otherDet = new LegendWidget("Other Accounts", spOthers);

			bankDet = new LegendWidget("Bank Details", spBank);
			pendingDet = new LegendWidget("Summary", spPending);
			discDet = new LegendWidget("Discount Details", spDisc);

			partyDet.setWidth(lArea + "px");
			txtNarration.setWidth("100%");

			if (this.gridPartyInfo != null) {
				spParty.add(gridPartyInfo);
				spParty.setVisible(true);
				spParty.setStyleName("tran-party-holder");

				layoutTop.setWidget(0, 0, partyDet);
			}

			if (this.gridTransInfo != null) {
				spTrans.add(gridTransInfo);
				spTrans.setVisible(true);
				spTrans.setStyleName("tran-party-holder");

				layoutTop.setWidget(0, 1, tranDet);
			}

			if (this.gridOthersInfo != null) {
				spOthers.add(gridOthersInfo);
				spOthers.setVisible(true);
				spOthers.setStyleName("tran-party-holder");

				layoutTop.setWidget(0, 2, otherDet);
			}

			if (this.gridDiscInfo != null) {
				lgBottomCellFormat.setHorizontalAlignment(0, btc, HasHorizontalAlignment.ALIGN_LEFT);

				spDisc.add(gridDiscInfo);
				spDisc.setVisible(true);
				spDisc.setStyleName("tran-party-holder");

				layoutBottom.setWidget(0, btc, discDet);
				btc = btc + 1;
			}

			if (this.gridBankInfo != null) {
				lgBottomCellFormat.setHorizontalAlignment(0, btc, HasHorizontalAlignment.ALIGN_LEFT);

				spBank.add(gridBankInfo);
				spBank.setVisible(true);
				spBank.setStyleName("tran-party-holder");

				layoutBottom.setWidget(0, btc, bankDet);
				btc = btc + 1;
			}

			if (this.gridPendingInfo != null) {
				lgBottomCellFormat.setHorizontalAlignment(0, btc, HasHorizontalAlignment.ALIGN_LEFT);

				spPending.add(gridPendingInfo);
				spPending.setVisible(true);
				spPending.setStyleName("tran-party-holder");

				layoutBottom.setWidget(0, btc, pendingDet);
			}

			// Same figure as bill-wise: 445 px for a 656 px gridHeight, even though row 4 is
			// hidden.
			itemGridHeight = gridHeight - (captionHeight + topHeight + toolHeight + buttonHeight + bottomHeight + totHeight);

			lgTopCellFormat.setWidth(0, 0, lArea + "px");
			lgTopCellFormat.setWidth(0, 1, bArea + "px");
			lgTopCellFormat.setWidth(0, 2, rArea + "px");

			lgTopCellFormat.setHeight(0, 0, topHeight + "px");

			spParty.setWidth(lArea + "px");
			spTrans.setWidth(bArea + "px");
			spOthers.setWidth(rArea + "px");

			spParty.setHeight(topHeight + "px");
			spTrans.setHeight(topHeight + "px");
			spOthers.setHeight(topHeight + "px");

			spDisc.setWidth(lArea + "px");
			spBank.setWidth(bArea + "px");
			spPending.setWidth(rArea + "px");

			spDisc.setHeight(bottomHeight + "px");
			spBank.setHeight(bottomHeight + "px");
			spPending.setHeight(bottomHeight + "px");

			ledgerGrid.setHeight(itemGridHeight + "px");
			ledgerGrid.setWidth(gridWidth + "px");

			lgCellFormat.setHeight(0, 0, captionHeight + "px");
			lgCellFormat.setHeight(1, 0, topHeight + "px");
			lgCellFormat.setHeight(2, 0, itemGridHeight + "px");
			lgCellFormat.setHeight(3, 0, bottomHeight + "px");
			lgCellFormat.setVisible(4, 0, false);

			lgCellFormat.setHeight(5, 0, toolHeight + "px");
			lgCellFormat.setHeight(6, 0, buttonHeight + "px");

			layoutGrid.setWidget(0, 0, filterRow);
			layoutGrid.setWidget(1, 0, layoutTop);
			layoutGrid.setWidget(2, 0, ledgerDet);
			layoutGrid.setWidget(3, 0, layoutBottom);
			lgRowFormat.setStyleName(1, "tran-party-holder");
			lgRowFormat.setStyleName(3, "tran-party-holder");

			layoutGrid.setWidget(4, 0, flxNarration);
			layoutGrid.setWidget(5, 0, flxToolTip);
			
			layoutGrid.setWidget(6, 0, fp);

		} else if (this.screenLayout == TRAC_DOUBLEENTRY) {
			int btc = 0;
			txtNarration.setVisible(true);
			txtNarration.setWidth("100%");

			bottomHeight = 70;
			topHeight = 60;

			ledgerDet = new LegendWidget("Particulars", ledgerGrid);
			ledgerDet.setWidth(gridWidth + "px");

			partyDet = new LegendWidget("Party Details", spParty);
			tranDet = new LegendWidget("Transaction Details", spTrans);
			otherDet = new LegendWidget("Other Accounts", spOthers);

			bankDet = new LegendWidget("Bank Details", spBank);
			pendingDet = new LegendWidget("Summary", spPending);
			discDet = new LegendWidget("Discount Details", spDisc);

			partyDet.setWidth(lArea + "px");
			if (this.gridPartyInfo != null) {
				spParty.add(gridPartyInfo);
				spParty.setVisible(true);
				spParty.setStyleName("tran-party-holder");

				layoutTop.setWidget(0, 0, partyDet);
			}

			if (this.gridTransInfo != null) {
				spTrans.add(gridTransInfo);
				spTrans.setVisible(true);
				spTrans.setStyleName("tran-party-holder");

				layoutTop.setWidget(0, 1, tranDet);
			}

			if (this.gridOthersInfo != null) {
				spOthers.add(gridOthersInfo);
				spOthers.setVisible(true);
				spOthers.setStyleName("tran-party-holder");

				layoutTop.setWidget(0, 2, otherDet);
			}

			if (this.gridDiscInfo != null) {
				lgBottomCellFormat.setHorizontalAlignment(0, btc, HasHorizontalAlignment.ALIGN_LEFT);

				spDisc.add(gridDiscInfo);
				spDisc.setVisible(true);
				spDisc.setStyleName("tran-party-holder");

				layoutBottom.setWidget(0, btc, discDet);
				btc = btc + 1;
			}

			if (this.gridBankInfo != null) {
				lgBottomCellFormat.setHorizontalAlignment(0, btc, HasHorizontalAlignment.ALIGN_LEFT);

				spBank.add(gridBankInfo);
				spBank.setVisible(true);
				spBank.setStyleName("tran-party-holder");

				layoutBottom.setWidget(0, btc, bankDet);
				btc = btc + 1;
			}

			if (this.gridPendingInfo != null) {
				lgBottomCellFormat.setHorizontalAlignment(0, btc, HasHorizontalAlignment.ALIGN_LEFT);

				spPending.add(gridPendingInfo);
				spPending.setVisible(true);
				spPending.setStyleName("tran-party-holder");

				layoutBottom.setWidget(0, btc, pendingDet);
			}

			// For a 656 px gridHeight this also gives 445 px.
			itemGridHeight = gridHeight - (captionHeight + topHeight + toolHeight + buttonHeight + bottomHeight + totHeight);

			lgTopCellFormat.setWidth(0, 0, lArea + "px");
			lgTopCellFormat.setWidth(0, 1, bArea + "px");
			lgTopCellFormat.setWidth(0, 2, rArea + "px");

			lgTopCellFormat.setHeight(0, 0, topHeight + "px");

			spParty.setWidth(lArea + "px");
			spTrans.setWidth(bArea + "px");
			spOthers.setWidth(rArea + "px");

			spParty.setHeight(topHeight + "px");
			spTrans.setHeight(topHeight + "px");
			spOthers.setHeight(topHeight + "px");

			spDisc.setWidth(lArea + "px");
			spBank.setWidth(bArea + "px");
			spPending.setWidth(rArea + "px");

			spDisc.setHeight(bottomHeight + "px");
			spBank.setHeight(bottomHeight + "px");
			spPending.setHeight(bottomHeight + "px");

			ledgerGrid.setHeight(itemGridHeight + "px");
			ledgerGrid.setWidth(gridWidth + "px");

			lgCellFormat.setHeight(0, 0, captionHeight + "px");
			lgCellFormat.setHeight(1, 0, topHeight + "px");
			lgCellFormat.setHeight(2, 0, itemGridHeight + "px");
			lgCellFormat.setHeight(3, 0, bottomHeight + "px");
			lgCellFormat.setHeight(4, 0, totHeight + "px");

			lgCellFormat.setHeight(5, 0, toolHeight + "px");
			lgCellFormat.setHeight(6, 0, buttonHeight + "px");

			layoutGrid.setWidget(0, 0, filterRow);
			layoutGrid.setWidget(1, 0, layoutTop);
			layoutGrid.setWidget(2, 0, ledgerDet);
			layoutGrid.setWidget(3, 0, layoutBottom);
			lgRowFormat.setStyleName(1, "tran-party-holder");
			lgRowFormat.setStyleName(3, "tran-party-holder");

			layoutGrid.setWidget(4, 0, flxNarration);
			layoutGrid.setWidget(5, 0, flxToolTip);
			
			layoutGrid.setWidget(6, 0, fp);

		} else if (this.screenLayout == TRAC_SINGLEENTRY) {
			int btc = 0;

			totHeight = 0;

			nFormat.setVisible(0, 0, false);
			nFormat.setVisible(0, 1, false);

			txtNarration.setVisible(true);

			ledgerDet = new LegendWidget("Particulars", ledgerGrid);
			ledgerDet.setWidth(gridWidth + "px");

			partyDet = new LegendWidget("Party Details", spParty);
			tranDet = new LegendWidget("Transaction Details", spTrans);
			otherDet = new LegendWidget("Other Accounts", spOthers);

			bankDet = new LegendWidget("Bank Details", spBank);
			pendingDet = new LegendWidget("Summary", spPending);
			discDet = new LegendWidget("Discount Details", spDisc);

			partyDet.setWidth(lArea + "px");

			txtNarration.setWidth("100%");

			if (this.gridPartyInfo != null) {
				spParty.add(gridPartyInfo);
				spParty.setVisible(true);
				spParty.setStyleName("tran-party-holder");

				layoutTop.setWidget(0, 0, partyDet);
			}

			if (this.gridTransInfo != null) {
				spTrans.add(gridTransInfo);
				spTrans.setVisible(true);
				spTrans.setStyleName("tran-party-holder");

				layoutTop.setWidget(0, 1, tranDet);
			}

			if (this.gridOthersInfo != null) {
				spOthers.add(gridOthersInfo);
				spOthers.setVisible(true);
				spOthers.setStyleName("tran-party-holder");

				layoutTop.setWidget(0, 2, otherDet);
			}

			if (this.gridDiscInfo != null) {
				lgBottomCellFormat.setHorizontalAlignment(0, btc, HasHorizontalAlignment.ALIGN_LEFT);

				spDisc.add(gridDiscInfo);
				spDisc.setVisible(true);
				spDisc.setStyleName("tran-party-holder");

				layoutBottom.setWidget(0, btc, discDet);
				btc = btc + 1;
			}

			if (this.gridBankInfo != null) {
				lgBottomCellFormat.setHorizontalAlignment(0, btc, HasHorizontalAlignment.ALIGN_LEFT);

				spBank.add(gridBankInfo);
				spBank.setVisible(true);
				spBank.setStyleName("tran-party-holder");

				layoutBottom.setWidget(0, btc, bankDet);
				btc = btc + 1;
			}

			if (this.gridPendingInfo != null) {
				lgBottomCellFormat.setHorizontalAlignment(0, btc, HasHorizontalAlignment.ALIGN_LEFT);

				spPending.add(gridPendingInfo);
				spPending.setVisible(true);
				spPending.setStyleName("tran-party-holder");

				layoutBottom.setWidget(0, btc, pendingDet);
			}

			// bottomHeight is left out of the sum and topHeight keeps its default of 100: 656 -
			// (25+100+11+25+0) = 495 px.
			itemGridHeight = gridHeight - (captionHeight + topHeight + toolHeight + buttonHeight + totHeight);

			lgTopCellFormat.setWidth(0, 0, lArea + "px");
			lgTopCellFormat.setWidth(0, 1, bArea + "px");
			lgTopCellFormat.setWidth(0, 2, rArea + "px");

			lgTopCellFormat.setHeight(0, 0, topHeight + "px");

			spParty.setWidth(lArea + "px");
			spTrans.setWidth(bArea + "px");
			spOthers.setWidth(rArea + "px");

			spParty.setHeight(topHeight + "px");
			spTrans.setHeight(topHeight + "px");
			spOthers.setHeight(topHeight + "px");

			spDisc.setWidth(lArea + "px");
			spBank.setWidth(bArea + "px");
			spPending.setWidth(rArea + "px");

			spDisc.setHeight(bottomHeight + "px");
			spBank.setHeight(bottomHeight + "px");
			spPending.setHeight(bottomHeight + "px");

			ledgerGrid.setHeight(itemGridHeight + "px");
			ledgerGrid.setWidth(gridWidth + "px");

			lgCellFormat.setHeight(0, 0, captionHeight + "px");
			lgCellFormat.setHeight(1, 0, topHeight + "px");
			lgCellFormat.setHeight(2, 0, itemGridHeight + "px");
			lgCellFormat.setVisible(3, 0, false);
			lgCellFormat.setVisible(4, 0, false);

			lgCellFormat.setHeight(5, 0, toolHeight + "px");
			lgCellFormat.setHeight(6, 0, buttonHeight + "px");

			layoutGrid.setWidget(0, 0, filterRow);
			layoutGrid.setWidget(1, 0, layoutTop);
			layoutGrid.setWidget(2, 0, ledgerDet);

			lgRowFormat.setStyleName(1, "tran-party-holder");
			lgRowFormat.setStyleName(3, "tran-party-holder");

			layoutGrid.setWidget(4, 0, flxNarration);
			layoutGrid.setWidget(5, 0, flxToolTip);
			
			layoutGrid.setWidget(6, 0, fp);

		} else if (this.screenLayout == TRAC_OPENINGENTRY) {
			int btc = 0;
			totHeight = 60;
			topHeight = 70;
			bottomHeight = 50;

			nFormat.setVisible(0, 0, false);
			nFormat.setVisible(0, 1, false);

			txtNarration.setVisible(false);

			ledgerDet = new LegendWidget("Particulars", ledgerGrid);
			ledgerDet.setWidth(gridWidth + "px");

			partyDet = new LegendWidget("Party Details", spParty);
			tranDet = new LegendWidget("Transaction Details", spTrans);
			otherDet = new LegendWidget("Other Accounts", spOthers);

			bankDet = new LegendWidget("Bank Details", spBank);
			pendingDet = new LegendWidget("Summary", spPending);
			discDet = new LegendWidget("Discount Details", spDisc);

			partyDet.setWidth(lArea + "px");
			txtNarration.setWidth("100%");

			if (this.gridPartyInfo != null) {
				spParty.add(gridPartyInfo);
				spParty.setVisible(true);
				spParty.setStyleName("tran-party-holder");

				layoutTop.setWidget(0, 0, partyDet);
			}

			if (this.gridTransInfo != null) {
				spTrans.add(gridTransInfo);
				spTrans.setVisible(true);
				spTrans.setStyleName("tran-party-holder");

				layoutTop.setWidget(0, 1, tranDet);
			}

			if (this.gridOthersInfo != null) {
				spOthers.add(gridOthersInfo);
				spOthers.setVisible(true);
				spOthers.setStyleName("tran-party-holder");

				layoutTop.setWidget(0, 2, otherDet);
			}

			if (this.gridDiscInfo != null) {
				lgBottomCellFormat.setHorizontalAlignment(0, btc, HasHorizontalAlignment.ALIGN_LEFT);

				spDisc.add(gridDiscInfo);
				spDisc.setVisible(true);
				spDisc.setStyleName("tran-party-holder");

				layoutBottom.setWidget(0, btc, discDet);
				btc = btc + 1;
			}

			if (this.gridBankInfo != null) {
				lgBottomCellFormat.setHorizontalAlignment(0, btc, HasHorizontalAlignment.ALIGN_LEFT);

				spBank.add(gridBankInfo);
				spBank.setVisible(true);
				spBank.setStyleName("tran-party-holder");

				layoutBottom.setWidget(0, btc, bankDet);
				btc = btc + 1;
			}

			if (this.gridPendingInfo != null) {
				lgBottomCellFormat.setHorizontalAlignment(0, btc, HasHorizontalAlignment.ALIGN_LEFT);

				spPending.add(gridPendingInfo);
				spPending.setVisible(true);
				spPending.setStyleName("tran-party-holder");

				layoutBottom.setWidget(0, btc, pendingDet);
			}

			// 30 extra pixels are subtracted here; with totHeight 60: 656 - (25+70+11+25+60+30) =
			// 435 px.
			itemGridHeight = gridHeight - (captionHeight + topHeight + toolHeight + buttonHeight + totHeight + 30);

			lgTopCellFormat.setWidth(0, 0, lArea + "px");
			lgTopCellFormat.setWidth(0, 1, bArea + "px");
			lgTopCellFormat.setWidth(0, 2, rArea + "px");

			lgTopCellFormat.setHeight(0, 0, topHeight + "px");

			spParty.setWidth(lArea + "px");
			spTrans.setWidth(bArea + "px");
			spOthers.setWidth(rArea + "px");

			spParty.setHeight(topHeight + "px");
			spTrans.setHeight(topHeight + "px");
			spOthers.setHeight(topHeight + "px");

			spDisc.setWidth(lArea + "px");
			spBank.setWidth(bArea + "px");
			spPending.setWidth(rArea + "px");

			spDisc.setHeight(bottomHeight + "px");
			spBank.setHeight(bottomHeight + "px");
			spPending.setHeight(bottomHeight + "px");

			ledgerGrid.setHeight(itemGridHeight + "px");
			ledgerGrid.setWidth(gridWidth + "px");

			lgCellFormat.setHeight(0, 0, captionHeight + "px");
			lgCellFormat.setHeight(1, 0, topHeight + "px");
			lgCellFormat.setHeight(2, 0, itemGridHeight + "px");
			lgCellFormat.setHeight(3, 0, bottomHeight + "px");
			lgCellFormat.setVisible(4, 0, false);

			lgCellFormat.setHeight(5, 0, toolHeight + "px");
			lgCellFormat.setHeight(6, 0, buttonHeight + "px");

			layoutGrid.setWidget(0, 0, filterRow);
			layoutGrid.setWidget(1, 0, layoutTop);
			layoutGrid.setWidget(2, 0, ledgerDet);
			layoutGrid.setWidget(3, 0, layoutBottom);
			lgRowFormat.setStyleName(1, "tran-party-holder");
			lgRowFormat.setStyleName(3, "tran-party-holder");

			layoutGrid.setWidget(4, 0, flxNarration);
			layoutGrid.setWidget(5, 0, flxToolTip);
			
			layoutGrid.setWidget(6, 0, fp);

		} else if (this.screenLayout == TRAC_BANKTRANS) {
			int btc = 0;
			totHeight = 20;

			nFormat.setVisible(0, 0, false);
			nFormat.setVisible(0, 1, false);
			txtNarration.setVisible(true);
			txtNarration.setWidth("100%");

			ledgerDet = new LegendWidget("Particulars", ledgerGrid);
			ledgerDet.setWidth(gridWidth + "px");

			partyDet = new LegendWidget("Party Details", spParty);
			tranDet = new LegendWidget("Transaction Details", spTrans);
			otherDet = new LegendWidget("Other Accounts", spOthers);

			bankDet = new LegendWidget("Bank Details", spBank);
			pendingDet = new LegendWidget("Summary", spPending);
			discDet = new LegendWidget("Discount Details", spDisc);

			partyDet.setWidth(lArea + "px");
			if (this.gridPartyInfo != null) {
				spParty.add(gridPartyInfo);
				spParty.setVisible(true);
				spParty.setStyleName("tran-party-holder");

				layoutTop.setWidget(0, 0, partyDet);
			}

			if (this.gridTransInfo != null) {
				spTrans.add(gridTransInfo);
				spTrans.setVisible(true);
				spTrans.setStyleName("tran-party-holder");

				layoutTop.setWidget(0, 1, tranDet);
			}

			if (this.gridOthersInfo != null) {
				spOthers.add(gridOthersInfo);
				spOthers.setVisible(true);
				spOthers.setStyleName("tran-party-holder");

				layoutTop.setWidget(0, 2, otherDet);
			}

			if (this.gridDiscInfo != null) {
				lgBottomCellFormat.setHorizontalAlignment(0, btc, HasHorizontalAlignment.ALIGN_LEFT);

				spDisc.add(gridDiscInfo);
				spDisc.setVisible(true);
				spDisc.setStyleName("tran-party-holder");

				layoutBottom.setWidget(0, btc, discDet);
				btc = btc + 1;
			}

			if (this.gridBankInfo != null) {
				lgBottomCellFormat.setHorizontalAlignment(0, btc, HasHorizontalAlignment.ALIGN_LEFT);

				spBank.add(gridBankInfo);
				spBank.setVisible(true);
				spBank.setStyleName("tran-party-holder");

				layoutBottom.setWidget(0, btc, bankDet);
				btc = btc + 1;
			}

			if (this.gridPendingInfo != null) {
				lgBottomCellFormat.setHorizontalAlignment(0, btc, HasHorizontalAlignment.ALIGN_LEFT);

				spPending.add(gridPendingInfo);
				spPending.setVisible(true);
				spPending.setStyleName("tran-party-holder");

				layoutBottom.setWidget(0, btc, pendingDet);
			}

			// bottomHeight is excluded: 656 - (25+100+11+25+20) = 475 px.
			itemGridHeight = gridHeight - (captionHeight + topHeight + toolHeight + buttonHeight + totHeight);

			lgTopCellFormat.setWidth(0, 0, lArea + "px");
			lgTopCellFormat.setWidth(0, 1, bArea + "px");
			lgTopCellFormat.setWidth(0, 2, rArea + "px");

			lgTopCellFormat.setHeight(0, 0, topHeight + "px");

			spParty.setWidth(lArea + "px");
			spTrans.setWidth(bArea + "px");
			spOthers.setWidth(rArea + "px");

			spParty.setHeight(topHeight + "px");
			spTrans.setHeight(topHeight + "px");
			spOthers.setHeight(topHeight + "px");

			spDisc.setWidth(lArea + "px");
			spBank.setWidth(bArea + "px");
			spPending.setWidth(rArea + "px");

			spDisc.setHeight(bottomHeight + "px");
			spBank.setHeight(bottomHeight + "px");
			spPending.setHeight(bottomHeight + "px");

			ledgerGrid.setHeight(itemGridHeight + "px");
			ledgerGrid.setWidth(gridWidth + "px");

			lgCellFormat.setHeight(0, 0, captionHeight + "px");
			lgCellFormat.setHeight(1, 0, topHeight + "px");
			lgCellFormat.setHeight(2, 0, itemGridHeight + "px");

			lgCellFormat.setVisible(3, 0, false);
			lgCellFormat.setVisible(4, 0, false);

			lgCellFormat.setHeight(5, 0, toolHeight + "px");
			lgCellFormat.setHeight(6, 0, buttonHeight + "px");

			layoutGrid.setWidget(0, 0, filterRow);
			layoutGrid.setWidget(1, 0, layoutTop);
			layoutGrid.setWidget(2, 0, ledgerDet);

			lgRowFormat.setStyleName(1, "tran-party-holder");
			lgRowFormat.setStyleName(3, "tran-party-holder");

			layoutGrid.setWidget(4, 0, flxNarration);
			layoutGrid.setWidget(5, 0, flxToolTip);
			
			layoutGrid.setWidget(6, 0, fp);
		}

		// Applied again after the branches, also to the ledger's main panel. If no branch matched,
		// itemGridHeight is still 0, so the ledger gets zero height.
		ledgerGrid.setHeight(itemGridHeight + "px");
		ledgerGrid.setWidth(gridWidth + "px");

		ledgerGrid.getMainPanel().setWidth(gridWidth + "px");
		ledgerGrid.getMainPanel().setHeight(itemGridHeight + "px");
	}

	private void configureKeys() {

	}

	/**
	 * @return the controlMap
	 */
	public HashMap getControlMap() {
		return controlMap;
	}

	/**
	 * @return the gridPopulator
	 */
	public TransactionDataInterface getGridPopulator() {
		return gridPopulator;
	}

	/**
	 * @return the tooltip grid
	 */
	public FlexTable getToolTipGrid() {
		return flxToolTip;
	}

	/**
	 * @return the gridValidator
	 */
	public GridValidatorInterface getGridValidator() {
		return gridValidator;
	}

	/**
	 * @return the ledgerGrid
	 */
	public GFTScrollGrid getLedgerGrid() {
		return ledgerGrid;
	}

	/**
	 * @return the loadFunctionKey
	 */
	public boolean getLoadFunctionKey() {
		return isLoadFunctionKey;
	}

	/**
	 * @return the screenCode
	 */
	public int getScreenCode() {
		return screenCode;
	}

	/**
	 * @return the screenLayout
	 */
	public int getScreenLayout() {
		return screenLayout;
	}

	/**
	 * @return the screentotName
	 */
	public String getScreentotName() {
		// Either the TRANS_TOTAL text, or "Net amount for " plus the caption, or empty if neither
		// key was given.
		return screentotName;
	}

	/**
	 * @return the textBox
	 */
	public TransTextBox getTextBox() {
		return textBox;
	}

	public String getScreenName() {
		return screenName;
	}

	public void onChange(Widget w) {

	}

	public void onClick(Widget w) {

	}

	public void onFailure(Throwable caught) {

	}

	public void onFocus(Widget sender) {
	}

	/**
	 * Older KeyboardListener version of the Enter-to-save logic, registered on fp by
	 * loadFunctionKeys. It acts only when the sender is the narration box and the key is Enter.
	 */
	public void onKeyDown(Widget w, char keyCode, int modifiers) {
		// Enter in the narration box asks to save the transaction
		if (keyCode == (char) KEY_ENTER && w == txtNarration) {

			// With function keys off there is no handler to save through, so Enter is simply
			// consumed.
			if (isLoadFunctionKey == true) {
				boolean s = Window.confirm(WPClientUtil.getResourceItem("acc.tran.msg.doyouwanttosavetransaction", null,
						""));

				if (s == true) {
					// skh exists only after loadFunctionKeys ran with function keys on; the
					// confirm dialog comes first, so declining sends nothing.
					skh.handleFunctionKey(saveProcValue);
				}
			}
			return;
		}
	}

	public void onKeyPress(Widget w, char keyCode, int modifiers) {

		// Modifier, navigation, backspace and delete keys return at once, so editing and movement
		// are never cancelled.
		switch (keyCode) {
		case KEY_BACKSPACE:
		case KEY_SHIFT:
		case KEY_CTRL:
		case KEY_ALT:
		case KEY_ESCAPE:
		case KEY_PAGEUP:
		case KEY_PAGEDOWN:
		case KEY_END:
		case KEY_HOME:
		case KEY_UP:
		case KEY_DOWN:
		case KEY_DELETE:
			return;

		default:

			if (w instanceof TextBox) {
				// When the box holds exactly 500 characters, the printable key is cancelled; for
				// example, a 501st letter is blocked.
				if (((TextBox) w).getText().length() == 500)
					((TextBox) w).cancelKey();

				// Runs even after the length cancel; it can only cancel the key again.
				ChkAlphaNumeric((TextBox) w, keyCode);
			}

		}

	}

	/**
	 * Cancels any key that is not a letter, a digit, or one of space . + - * / % @ , or backspace.
	 * For example '#' is cancelled and '@' is allowed.
	 */
	public void ChkAlphaNumeric(TextBox txtBox, char Key) {
		if (!Character.isLetterOrDigit(Key)) {

			if (Key != ' ' && Key != '.' && Key != '+' && Key != '-' && Key != '*' && Key != '/' && Key != '%'
					&& Key != '@' && Key != ',' && Key != KEY_BACKSPACE) {
				txtBox.cancelKey();
			}
		}
	}

	public void onKeyUp(Widget w, char keyCode, int modifiers) {

	}

	/**
	 * Puts focus in the shared text box whenever the screen is attached, so the constructor must
	 * have created it from INITIAL_FOCUS.
	 */
	@Override
	protected void onLoad() {
		super.onLoad();

		textBox.setFocus(true);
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
	 * @param con
	 *            the controlMap to set
	 */
	public void setControlMap(HashMap con) {
		this.controlMap = con;
	}

	/**
	 * @param gridPopulator
	 *            the gridPopulator to set
	 */
	public void setGridPopulator(TransactionDataInterface gridPopulator) {
		this.gridPopulator = gridPopulator;
	}

	/**
	 * @param gridValidator
	 *            the gridValidator to set
	 */
	public void setGridValidator(GridValidatorInterface gridValidator) {
		this.gridValidator = gridValidator;
	}

	/**
	 * @param loadFunctionKey
	 *            the loadFunctionKey to set
	 */
	public void SetLoadFunctionKey(boolean loadFunctionKey) {
		this.isLoadFunctionKey = loadFunctionKey;
	}

	/**
	 * @param sCode
	 *            the screenCode to set
	 */
	public void setScreenCode(int sCode) {
		this.screenCode = sCode;
	}

	/**
	 * @param screenLayout
	 *            the screenLayout to set
	 */
	public void setScreenLayout(int screenLayout) {
		this.screenLayout = screenLayout;
	}

	/**
	 * @param screentotName
	 *            the screentotName to set
	 */
	public void setScreentotName(String screentotName) {
		this.screentotName = screentotName;
	}

	/**
	 * @param textBox
	 *            the textBox to set
	 */
	public void setTextBox(TransTextBox textBox) {
		this.textBox = textBox;
	}

	public void setTransactionData() {

	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	/**
	 * Copies a map value into a text widget only when it is non-null and passes
	 * GWTUtil.isNonNullString; otherwise the widget keeps its text. The value must be a String, or
	 * the cast throws.
	 */
	protected void setWidgetText(Map hp, String key, HasText b) {
		String val = (String) hp.get(key);
		if (val != null && GWTUtil.isNonNullString(val)) {
			b.setText(val);
		}
	}

	/**
	 * Same rule as setWidgetText, but for a Hidden field's value.
	 */
	protected void setWidgetValue(Map hp, String key, Hidden b) {
		String val = (String) hp.get(key);
		if (val != null && GWTUtil.isNonNullString(val)) {
			b.setValue(val);
		}
	}

	/**
	 * Writes into row 0 of the tooltip table at the given column; columns 0 to 2 carry the widths
	 * and styles set in baseLayout.
	 */
	public void showToolTip(String toolTip, int col) {
		if (flxToolTip != null) {

			flxToolTip.setText(0, col, toolTip);
		}
	}

	public void showTotal(String total, int col) {
	}

	
	/**
	 * Event-based version registered on txtNarration in the constructor, so it runs for Enter
	 * typed in the narration box. It compares the native key code with Enter, then confirms before
	 * saving through skh.
	 */
	public void onKeyDown(KeyDownEvent event) {
		int keyCode = event.getNativeEvent().getKeyCode();
		if (keyCode == KEY_ENTER && event.getSource() == txtNarration) {

			if (isLoadFunctionKey == true) {
				boolean s = Window.confirm(WPClientUtil.getResourceItem("acc.tran.msg.doyouwanttosavetransaction", null,
						""));

				if (s == true) {
					skh.handleFunctionKey(saveProcValue);
				}
			}
			return;
		}

	}

	
	/**
	 * The switch tests the native key code to skip control keys, while the character filter checks
	 * the event's char code.
	 */
	public void onKeyPress(KeyPressEvent event) {
		char charCode = event.getCharCode();
		int keyCode = event.getNativeEvent().getKeyCode();
		switch (keyCode) {
		case KEY_BACKSPACE:
		case KEY_SHIFT:
		case KEY_CTRL:
		case KEY_ALT:
		case KEY_ESCAPE:
		case KEY_PAGEUP:
		case KEY_PAGEDOWN:
		case KEY_END:
		case KEY_HOME:
		case KEY_UP:
		case KEY_DOWN:
		case KEY_DELETE:
			return;

		default:

			if (event.getSource() instanceof TextBox) {
				// Same 500-character cap as the listener version, applied to whichever TextBox
				// raised the event.
				if (((TextBox) event.getSource()).getText().length() == 500)
					((TextBox) event.getSource()).cancelKey();

				ChkAlphaNumeric((TextBox) event.getSource(), charCode);
			}

		}
		
	}

	
}
