/*
 * Builds a GWT transaction-entry screen from a control map of settings and ready-made grids, then
 * lets callers update its heading, totals, tooltips, shipping text and remarks. The constructor
 * reads optional keys from the map and sets up the function-key area. It wraps the item grid in a
 * scroll grid and calls allLayout, which places the grids and the remarks, total and button areas
 * into rows of layoutGrid, chosen by screenLayoutCode and sized from the browser window. After
 * layout, one TransTextBox is made and attached to every supplied grid as their shared editor, and
 * it takes focus when the widget loads. Layout runs only from the constructor, so setters called
 * later store values without rearranging the screen.
 */
package com.rennero.raymedi.common.trans.client;

import com.rennero.raymedi.common.gwt.client.FunctionKeyHandler;
import com.rennero.raymedi.common.gwt.client.GearsUtil;
import com.rennero.raymedi.common.gwt.client.RemoteServerWrite;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.WindowCloseListener;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.ChangeListener;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FlowPanel;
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
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.HashMap;
import java.util.Map;

public class TrueLayout extends Composite implements
        AsyncCallback, ClickListener,
        FocusListener, 
        WindowCloseListener, ChangeListener,
        KeyboardListener {

    /**
     * Caption Area and button area and other captions and results etc
     */
    private SessionKeyHandler skh = null;
    /**
     * Holds the function-key area placed in the key row of each layout branch: either a
     * SessionKeyHandler with this class listening for keys, or the KEY_PANEL widget taken from the
     * control map.
     */
    private FocusPanel fp = new FocusPanel();

    /**
     * Called by SessionKeyHandler to act on each function key pressed; set in the constructor and
     * replaceable through its setter.
     */
    private TransactionDataInterface gridPopulator = null;
    private GridValidatorInterface gridValidator = null;
    /**
     * Settings and widgets keyed by names such as TRANS_CAPTION, SCREEN_CODE, GRID_1 to GRID_4,
     * GRID_FILTER and INITIAL_FOCUS, read once in the constructor.
     */
    private HashMap controlMap = null;

    /**
     * Display flags read from SHOW_TOTAL, SHOW_WEIGHT, HIDE_TOTAL_QTY and DISP_NARRATION; when the
     * first two are false, allLayout blanks the matching total cells at its end, and the last
     * decides whether the remarks row shows in the party-and-PO and stock layouts.
     */
    boolean totDisplay = true;
    boolean weightDisplay = true;
    boolean totqtyDisplay = true;
    boolean dispNarration = false;

    /**
     * Main Layout
     */
    HorizontalPanel layoutScreen = new HorizontalPanel();
    FlexTable layoutGrid = new FlexTable();
    FlexTable layoutParty = new FlexTable();
    ScrollPanel spParty = new ScrollPanel();
    ScrollPanel spPo = new ScrollPanel();
    ScrollPanel spInv = new ScrollPanel();

    /**
     * Read from SCREEN_CODE; passed as text to SessionKeyHandler and back to gridPopulator with
     * each function key.
     */
    private int screenCode = 0;
    private String reportMode = "";
    private String screenName = "";
    private String screenCurrency = "";
    private String totalBillAmount = "";
    private String totalWeight = "";
    private String totalQty = "";
    /**
     * Layout codes compared with screenLayoutCode in allLayout; only 100, 103, 104, 105 and 106
     * have a branch there, and any other code gets only the shared item-grid sizing and
     * total-hiding steps at the end.
     */
    private int DEFAULTSALESLAYOUT = 100;
    private int CASHREGISTERLAYOUTRIGHT = 101;
    private int CASHREGISTERLAYOUTLEFT = 102;
    private int PARTYONLYLAYOUT = 103;
    private int PARTYANDPOLAYOUT = 104;
    private int PURCHASELAYOUT = 105;
    private int STOCKLAYOUT = 106;
    private int TOUCHLAYOUT = 107;
    /**
     * Replaced by TRANS_SCREEN when that key is present.
     */
    private int screenLayoutCode = DEFAULTSALESLAYOUT;
    private int partyGridCols = 4;
    private String screentotName = "";
    private boolean invGridVisible = false;
    private boolean bomGridVisible = false;
    
    private FlowPanel canvas = new FlowPanel();    
    private TextArea txtNarration = new TextArea();
    private TextArea txtMessage = new TextArea();
    private Label lblNarration = new Label("Discount");
    private Label lblMessage = new Label("Tax Amount");
    private Label    lblTotalLabel = new Label("Total");
    private Label    lblTotalAmount = new Label("0.00");
    private Label lblDiscountAmt = new Label("0.00");
    private Label lblTaxAmt = new Label("0.00");
    private Label dumpLabelHor = new Label();
    private Label lsLable = new Label("Loading....");
    private FlexTable itemCust = new FlexTable();
    private FlowPanel itemTotal = new FlowPanel();
    private HorizontalPanel discountPanel = new HorizontalPanel();
    private HorizontalPanel taxPanel = new HorizontalPanel();
    private HorizontalPanel totalPanel = new HorizontalPanel();
    private HorizontalPanel custAddPanel = new HorizontalPanel();
    private ScrollPanel shippScroll = new ScrollPanel();
    
    /**
     * GRID_1 to GRID_4 fill gridPartyInfo, gridTransInfo, gridItems and gridTransSupport in that
     * order; filterRow comes from GRID_FILTER and carries the screen heading.
     */
    GFTGrid gridPartyInfo = null;
    GFTGrid gridTransInfo = null;
    GFTGrid gridTransSupport = null;
    GFTGrid gridItems = null;
    GFTGrid gridShipping = null;
    GFTGrid gridBom = null;
    GFTGrid filterRow = null;
    GFTGrid gridFooter = null;
    /**
     * Scroll wrapper around gridItems, built in the constructor before allLayout sizes and places
     * it.
     */
    GFTScrollGrid itemGrid = null;
    /**
     * Single editor shared by all grids; created in the constructor only when INITIAL_FOCUS is in
     * the control map.
     */
    TransTextBox textBox = null;
    /**
     * Null until allLayout creates it; row 0 holds the quantity caption and value in columns 0 and
     * 1, the weight caption and value in columns 2 and 3, and free text such as tooltips in column
     * 4.
     */
    FlexTable flxTotal = null;
    /**
     * Total-amount box beside flxTotal: caption in column 0, amount in column 1.
     */
    FlexTable flxTotalAmt = new FlexTable();
    GFTGrid gridLedger = null;
    FlexTable flxBill = new FlexTable();
    FlexTable flxShipping = new FlexTable();    
    FlexTable flxRemarks = new FlexTable();    
    
    GFTScrollGrid bomGrid = null;
    GFTScrollGrid ledgerGrid = null;

    HorizontalPanel btnPanel = null;
    
    public TextArea txtRemarks = new TextArea();
    VerticalPanel vPanel = new VerticalPanel();
    Label lblRemarks = new Label("Remarks");    
    Label lblAppMessage = new Label("Status");
    TextArea txtAppMessage = new TextArea();
    
    final int captionareaHeight = 35;
    final int buttonareaHeight = 35;
    final int tooltipAreaHeight = 40;
    final int remarksAreaHeight = 50;
    
    boolean isLoadFunctionKey = true;
    boolean useTransLov = false;
    
    /**
     * Forwards the flag to textBox, so it needs the text box the constructor makes only when
     * INITIAL_FOCUS was given.
     */
    public void setUseTransLov(boolean useTransLov) {
        this.useTransLov = useTransLov;
        textBox.setUseTransLOV(useTransLov);
    }
    
    public HashMap getControlMap() {
        return controlMap;
    }
    
    public void setControlMap(HashMap controlMap) {
        this.controlMap = controlMap;
    }
    
    public TransactionDataInterface getGridPopulator() {
        return gridPopulator;
    }
    
    public void setGridPopulator(TransactionDataInterface gridPopulator) {
        this.gridPopulator = gridPopulator;
    }
    
    public GridValidatorInterface getGridValidator() {
        return gridValidator;
    }
    
    public void setGridValidator(GridValidatorInterface gridValidator) {
        this.gridValidator = gridValidator;
    }
    
    public int getScreenCode() {
        return screenCode;
    }
    
    public void setScreenCode(int screenCode) {
        this.screenCode = screenCode;
    }
    
    public int getScreenLayoutCode() {
        return screenLayoutCode;
    }
    
    /**
     * Only stores the code; the layout was already built from the value present during
     * construction.
     */
    public void setScreenLayoutCode(int screenLayoutCode) {
        this.screenLayoutCode = screenLayoutCode;
    }
    
    public int getPartyGridCols() {
        return partyGridCols;
    }
    
    public void setPartyGridCols(int partyGridCols) {
        this.partyGridCols = partyGridCols;
    }
    
    public String getScreenName() {
        return screenName;
    }
    
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }
    
    public String getScreenCurrency() {
        return screenCurrency;
    }

    public void setScreenCurrency(String screenCurrency) {
        this.screenCurrency = screenCurrency;
    }
    
    public String getTotalBillAmount() {
        return totalBillAmount;
    }

    public void setTotalBillAmount(String totalBillAmount) {
        this.totalBillAmount = totalBillAmount;
    }
    
    public String getTotalWeight() {
        return totalWeight;
    }

    public void setTotalWeight(String totalWeight) {
        this.totalWeight = totalWeight;
    }
    
    public String getTotalQty() {
        return totalQty;
    }

    public void setTotalQty(String totalQty) {
        this.totalQty = totalQty;
    }
    
    public String getReportMode() {
        return reportMode;
    }

    public void setReportMode(String reportMode) {
        this.reportMode = reportMode;
    }
    
    public TransTextBox getTextBox() {
        return textBox;
    }

    public void setTextBox(TransTextBox textBox) {
        this.textBox = textBox;
    }

    /**
     * lsLable sits beside the heading in cell (0,1) of filterRow and starts hidden.
     */
    public void showLoadingStatus(boolean sh, String text) {
        lsLable.setText(text);
        lsLable.setVisible(sh);
    }
    
    /**
     * Same as the four-argument constructor with function keys loaded.
     */
    public TrueLayout(HashMap controlMap, GridValidatorInterface gridValidator, 
    		TransactionDataInterface gridPopulator) {
    	this(controlMap, gridValidator, gridPopulator, true);
    }
    
    public TrueLayout(HashMap controlMap, GridValidatorInterface gridValidator, 
            TransactionDataInterface gridPopulator, boolean isLoadFunctionKey) {
        /**Initializing The Control Names*/
    	this.isLoadFunctionKey = isLoadFunctionKey;
        this.controlMap = controlMap;
        this.gridValidator = gridValidator;
        this.gridPopulator = gridPopulator;    
        // TRANS_CAPTION gives a default total caption and TRANS_TOTAL, checked next, replaces it;
        // for example a caption "Sales" with no TRANS_TOTAL gives "Net amount for Sales".
        if((String) controlMap.get("TRANS_CAPTION") != null) {
            screenName = (String) controlMap.get("TRANS_CAPTION");        
            screentotName = "Net amount for " + screenName;
        }
        if((String) controlMap.get("TRANS_TOTAL") != null)
            screentotName = (String) controlMap.get("TRANS_TOTAL");
        if((String) controlMap.get("SCREEN_CODE") != null)
            screenCode = Integer.parseInt((String) controlMap.get("SCREEN_CODE"));
        if((String) controlMap.get("TRANS_SCREEN") != null)
            screenLayoutCode = Integer.parseInt((String) controlMap.get("TRANS_SCREEN"));
        // GRID_FILTER is needed: allLayout and the heading code below call filterRow without a
        // null check.
        if((GFTGrid) controlMap.get("GRID_FILTER") != null)
        	filterRow =  (GFTGrid) controlMap.get("GRID_FILTER");
        if((Boolean) controlMap.get("INVGRID_VISIBLE") != null)
            invGridVisible =  (Boolean) controlMap.get("INVGRID_VISIBLE");
        if((String) controlMap.get("TRANS_MODE") != null)
            reportMode = (String) controlMap.get("TRANS_MODE");
        if((String) controlMap.get("PARTY_COLS") != null)
        	partyGridCols = Integer.parseInt((String) controlMap.get("PARTY_COLS")); 
        if((String) controlMap.get("SHOW_TOTAL") != null)        
            totDisplay = Boolean.parseBoolean((String) controlMap.get("SHOW_TOTAL"));
        if((String) controlMap.get("SHOW_WEIGHT") != null)        
            weightDisplay = Boolean.parseBoolean((String) controlMap.get("SHOW_WEIGHT"));
        if((String) controlMap.get("HIDE_TOTAL_QTY") != null)        
        	totqtyDisplay = Boolean.parseBoolean((String) controlMap.get("HIDE_TOTAL_QTY"));
        if((String) controlMap.get("DISP_NARRATION") != null)        
        	dispNarration = Boolean.parseBoolean((String) controlMap.get("DISP_NARRATION"));
        // Without function keys the caller supplies its own button panel as KEY_PANEL; if that key
        // is absent, fp stays empty.
        if(!isLoadFunctionKey) {
            btnPanel = (HorizontalPanel) controlMap.get("KEY_PANEL");
        }
        if(isLoadFunctionKey) {
	        /**Function Keys*/
	        fp.addKeyboardListener(this);
	        // SessionKeyHandler reads screenCode and reportMode in its constructor, so both must
	        // already be parsed from the map, as done above.
	        skh = new SessionKeyHandler();
	        skh.displayName(0);
	        fp.add(skh);
        } else if(btnPanel != null) {
        	fp.add(btnPanel);
        }
        gridPartyInfo = (GFTGrid) controlMap.get("GRID_1");
        gridTransInfo = (GFTGrid) controlMap.get("GRID_2");
        gridItems = (GFTGrid) controlMap.get("GRID_3");
        gridTransSupport = (GFTGrid) controlMap.get("GRID_4");
        // itemGrid must exist before allLayout, which sizes and places it.
        itemGrid = new GFTScrollGrid(gridItems);
        itemGrid.getHeaderGrid().setCellSpacing(0);        
        // allLayout also creates flxTotal, which the TransTextBox below receives, so this call has
        // to come before the text box is made.
        allLayout();
        canvas.add(layoutGrid);
        lsLable.setStyleName("gwt-ajaxSaveErrorMessage");
        lsLable.setVisible(false);
        // Heading is the resource text for screenName in cell (0,0), with the loading label placed
        // next to it.
        filterRow.setHTML(0, 0, WPClientUtil.getResourceItem(screenName));
        filterRow.setWidget(0, 1, lsLable);
        FlexTable.FlexCellFormatter frFormatter =  filterRow.getFlexCellFormatter();
        frFormatter.setStyleName(0, 0, "trans-heading");
        
        if((GFTGrid) controlMap.get("INITIAL_FOCUS") != null) {
            // The text box gets the INITIAL_FOCUS grid, the validator, flxTotal and column 4, the
            // same column flxTotal keeps for free text.
            textBox = new TransTextBox((GFTGrid) controlMap.get("INITIAL_FOCUS"), gridValidator, flxTotal, "", 4);
            textBox.setStyleName("tran-TextBox");          
            textBox.getElement().setId("gfttttext");
            textBox.getElement().setAttribute("rel", "tooltip");
            textBox.setToolTipColumn(4);
            if(gridPartyInfo != null) {
                // Each grid that is present receives the same text box, so all grids share one
                // editor.
                gridPartyInfo.setTextBox(textBox, false);
            }
            if(gridItems != null) {
                gridItems.setTextBox(textBox, false);
            }
            if(gridTransSupport != null) {            	
                gridTransSupport.setTextBox(textBox, false);
            }
            if(gridTransInfo != null) {
                gridTransInfo.setTextBox(textBox, false);
            }
            filterRow.setTextBox(textBox, false);
            txtNarration.setHeight("10px");
        } else {
            // This branch only shows an alert and leaves textBox unset.
            Window.alert("Set the Initial Focus");
        }
        // canvas becomes the root element of this Composite; initWidget is called once, in the
        // constructor.
        initWidget(canvas);
        textBox.setToolTipColumn(4);
    }

    /**
     * Inner class so it can read screenCode, reportMode and gridPopulator; screenCode goes to the
     * base class as text, so 12 becomes "12", and each function key is forwarded to gridPopulator
     * with this handler.
     */
    public class SessionKeyHandler extends FunctionKeyHandler {
        public SessionKeyHandler() {
            super(screenCode+"", GearsUtil.getDBReaderInstance(), new RemoteServerWrite(), reportMode);
        }        
        @Override
        public void handleFunctionKey(int prgValue) {
            gridPopulator.transactionKeyHandler(screenCode, prgValue, this);
        }
    }

    /**
     * With resource text R for screenName and mode "Edit", the heading becomes R, four spaces and
     * "[Edit]"; a blank or whitespace mode shows R alone, and a null mode throws at trim.
     */
    public void setScreenTitle(String mode) {
        if (mode.trim().length() > 0) {
            filterRow.setHTML(0, 0, WPClientUtil.getResourceItem(screenName) + "    [" + mode + "]");
        } else {
            filterRow.setHTML(0, 0, WPClientUtil.getResourceItem(screenName));
        }
        filterRow.getFlexCellFormatter().setStyleName(0, 0, "trans-heading");
    }
    
    /**
     * Trims, then rejects empty text and the words "null" and "undefined" in any case; for example
     * "  Undefined " gives false and " 0 " gives true.
     */
    public boolean isNonNullString(String s) {
        if (s!=null && s.trim().length()>0
                && !s.trim().equalsIgnoreCase("null")
                    && !s.trim().equalsIgnoreCase("undefined")) {
            return true;
        }
        return false;
    }
    
    /**
     * HTML variant of showToolTip; both do nothing until allLayout has built flxTotal.
     */
    public void showToolHtmlTip(String toolTip, int col) {
    	if(flxTotal != null) {
    		flxTotal.setHTML(0, col, toolTip);
    	}
    }
    
    /**
     * Overwrites the Hidden only with a usable string, so a missing or "null" entry keeps its
     * earlier value; a non-String map value fails the cast.
     */
    protected void setWidgetValue(Map hp, String key, Hidden b) {
        String val = (String)hp.get(key);
        if (val!=null && isNonNullString(val)) {
            b.setValue(val);
        }
    }
    
    /**
     * Returns the remarks box, which is the text area shown under the remarks caption in
     * flxRemarks.
     */
    public String getNarration() {
        return txtRemarks.getText();
    }
    
    public String getMessage() {
        return txtMessage.getText();
    }
    
    /**
     * First argument goes to the remarks box, second to the message box.
     */
    public void setNarration(String txt, String msg) {
        txtRemarks.setText(txt);
        txtMessage.setText(msg);
    }
    
    private void configureKeys() {

    }

    /**
     * The same table handed to the TransTextBox for its tooltips.
     */
    public FlexTable getToolTipGrid() {
        return flxTotal;
    }
    
    public GFTScrollGrid getItemGrid() {
        return itemGrid;
    }
    
    public boolean getLoadFunctionKey() {
    	return isLoadFunctionKey;
    }
    
    public int getScreenLayout() {
        return screenLayoutCode;
    }
    
    public String getScreentotName() {
        return screentotName;
    }
    
    public void onChange(Widget w) {
    }
    
    public void onClick(Widget w) {
    }
    
    public void onFailure(Throwable caught) {
    }
    
    public void onFocus(Widget sender) {
    }
    
    public void onKeyDown(Widget w, char keyCode, int modifiers) {
    }
    
    /**
     * Navigation and modifier keys return early, and no other key has handling after the switch,
     * so no key changes anything here.
     */
    public void onKeyPress(Widget w, char keyCode, int modifiers) {
        switch (keyCode) {
            case KEY_UP            :
            case KEY_DOWN        :
            case KEY_BACKSPACE    :
            case KEY_PAGEUP        :
            case KEY_PAGEDOWN    :
            case KEY_END        :
            case KEY_HOME        :
            case KEY_DELETE        :
            case KEY_SHIFT        :
            case KEY_CTRL        :
            case KEY_ALT        :
            case KEY_ESCAPE        : {
                return;
            }
        }
    }
    
    public void onKeyUp(Widget w, char keyCode, int modifiers) {
    }
    /**
     * Focus is set on attach, once the text box element is part of the page and can take focus.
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
     * Only stores the flag; the key area was already built in the constructor.
     */
    public void SetLoadFunctionKey(boolean isLoadFunctionKey) {
      this.isLoadFunctionKey = isLoadFunctionKey;
    }
    
    public void setScreenLayout(int screenLayout) {
        screenLayoutCode = screenLayout;
    }
    
    public void setScreentotName(String screentotName) {
        this.screentotName = screentotName;
    }
    
    public void setTransactionData() {
    }
    
    /**
     * Same rule as setWidgetValue, for any widget that has text.
     */
    protected void setWidgetText(Map hp, String key, HasText b) {
        String val = (String)hp.get(key);
        if (val!=null && isNonNullString(val)) {
            b.setText(val);
        }
    }
    
    public void showToolTip(String toolTip, int col) {
    	if(flxTotal != null) {
    		flxTotal.setText(0, col, toolTip);
    	}
    }
    
    /**
     * The col argument is ignored; the amount always goes to column 1, and nothing is written once
     * totDisplay is false from SHOW_TOTAL or hideTotalColumns.
     */
    public void showTotal(String total, int col) {
    	if((flxTotalAmt != null) && (totDisplay)) {
    		flxTotalAmt.setText(0, 1, total);
    	}
    }
    
    public boolean isInvGridVisible() {
        return invGridVisible;
    }

    public void setInvGridVisible(boolean invGridVisible) {
        this.invGridVisible = invGridVisible;
    }
    
    public boolean isBomGridVisible() {
        return bomGridVisible;
    }

    public void setBomGridVisible(boolean bomGridVisible) {
        this.bomGridVisible = bomGridVisible;
    }
    
    /**
     * Shipping text goes to row 1 under the caption in row 0; blank or "null" text clears the cell
     * and hides the whole table, which sits on screen only in the default sales layout with
     * GRID_4.
     */
    public void showShipping(String shipping) {
        if(isNonNullString(shipping)) {
        	flxShipping.setVisible(true);
        	flxShipping.setText(1, 0, shipping);
        } else {
            flxShipping.setVisible(false);
            flxShipping.setText(1, 0, "");
        }
    }
    
    /**
     * HTML variant of showShipping with the same show and hide rule.
     */
    public void showToolHtmlShipping(String shipping) {
        if(isNonNullString(shipping)) {
            flxShipping.setVisible(true);
            flxShipping.setHTML(1, 0, shipping);
        } else {
            flxShipping.setVisible(false);
            flxShipping.setHTML(1, 0, "");
        }
    }
    
    /**
     * Computes sizes from the browser window, builds the total tables and remarks table, then
     * fills layoutGrid rows for the chosen layout code and applies the shared item-grid height at
     * the end.
     */
    private void allLayout() {
		int captionHeight = 35;
		int partyHeight = 80;
		int totHeight = 40;
		int buttonHeight = 35;
		int remarkHeight = 50;
		int itemGridHeight = 0;
		int lHeight = 0;
		int lWidth = 0;
		int lArea = 0;
		int rArea = 0;
		int bArea = 0;
		int pArea = 0;
		int supportGridHeight = 0;
		// Example: a 1045 by 807 window gives lWidth 1000, lHeight 800, lArea 400, rArea 200,
		// bArea 300 and pArea 350; integer division truncates, so width 1050 gives lWidth 1005 and
		// lArea 402.
		lHeight = Window.getClientHeight() - 7;
		lWidth = Window.getClientWidth() - 45;
		lArea = lWidth * 40 / 100;
		rArea = lWidth * 20 / 100;
		bArea = lWidth * 30 / 100;
		pArea = (lWidth - bArea) / 2;
		
		// flxTotal is created here; its width lWidth minus 300 leaves room for the 300px amount
		// box beside it, and the default layout later sets both to 100%.
		flxTotal = new FlexTable();
		flxTotal.setStyleName("trans-theamHolder");
		flxTotal.setWidth((lWidth-300) + "px");
		flxTotalAmt.setWidth("300px");
		FlexTable.FlexCellFormatter totFormat = flxTotal.getFlexCellFormatter();
		FlexTable.FlexCellFormatter narFormat = flxRemarks.getFlexCellFormatter();
		totFormat.setWidth(0, 0, "10%");
		totFormat.setWidth(0, 1, "10%");
		totFormat.setWidth(0, 2, "10%");
		totFormat.setWidth(0, 3, "10%");
		totFormat.setWidth(0, 4, "60%");
		flxTotalAmt.setHeight("40px");
		flxTotalAmt.setStyleName("trans-theamHolder");
		flxTotalAmt.setHTML(0, 0, WPClientUtil.getResourceItem("tran.in.cap.totalamt"));
		flxTotalAmt.setText(0, 1, "0.00");
		flxTotalAmt.getFlexCellFormatter().setStyleName(0, 0, "trans-total");
		flxTotalAmt.getFlexCellFormatter().setStyleName(0, 1, "trans-totalAmt");
		flxTotalAmt.getFlexCellFormatter().setWidth(0, 0, "40%");
		flxTotalAmt.getFlexCellFormatter().setWidth(0, 1, "60%");
		// A 1px wide, 70px tall label with a grey and a white border, used as a vertical divider
		// after the party grid.
		dumpLabelHor.getElement().setAttribute(
						"style",
						"height:70px;width:1px;border-left:1px solid #cccccc;border-right:1px solid #ffffff;margin-left:10px;margin-right:10px;");
		flxRemarks.setStyleName("tran-AddressLbl");
		totFormat.setStyleName(0, 1, "tran-TextBoxSmall");
		totFormat.setStyleName(0, 3, "tran-TextBoxSmall");
		// Value cells are centred and caption cells right-aligned; column 4 text is bold and
		// centred until hideQtyWtColumns restyles it.
		totFormat.getElement(0, 3).setAttribute("style", "text-align:center");
		totFormat.getElement(0, 1).setAttribute("style", "text-align:center");
		totFormat.getElement(0, 0).setAttribute("style", "text-align:right");
		totFormat.getElement(0, 2).setAttribute("style", "text-align:right");
		totFormat.getElement(0, 4).setAttribute("style","text-align:center;color:#000;font-weight:bold;font-size:15px;");
		flxTotal.setHTML(0, 0,WPClientUtil.getResourceItem("tran.in.cap.totalqty"));
		flxTotal.setText(0, 1, "0");
		flxTotal.setHTML(0, 2,WPClientUtil.getResourceItem("tran.in.cap.totalweight"));
		flxTotal.setText(0, 3, "0.0");
		flxTotal.setHTML(0, 4, "");
		
		narFormat.setWidth(0, 0, "10%");
		narFormat.getElement(0, 0).setAttribute("style", "font: 13px Arial,sans-serif;font-weight:bold;text-align:right;vertical-align:top;padding-right:5px;padding-top:5px;");
		narFormat.setWidth(0, 1, "40%");
		narFormat.setWidth(0, 2, "10%");
		narFormat.getElement(0, 2).setAttribute("style", "font: 13px Arial,sans-serif;font-weight:bold;text-align:right;vertical-align:top;padding-right:5px;padding-top:5px;");
		narFormat.setWidth(0, 3, "40%");
		
		txtRemarks.setHeight("45px");
		txtRemarks.setWidth("96%");
		txtMessage.setHeight("45px");
		txtMessage.setWidth("96%");
		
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
		itemGrid.setGridBackGroundColor("#cccccc");
		itemGrid.getElement().setAttribute("style", "vertical-align:top;padding-top:0px;");
		
		flxRemarks.setHTML(0, 0,WPClientUtil.getResourceItem("tran.in.cap.remarks"));
		flxRemarks.setWidget(0, 1, txtRemarks);
		flxRemarks.setHTML(0, 2,WPClientUtil.getResourceItem("tran.in.cap.message"));
		flxRemarks.setWidget(0, 3, txtMessage);
		// Both text areas report focus to this class, whose focus handlers do nothing.
		txtRemarks.addFocusListener(this);
		txtMessage.addFocusListener(this);
		layoutParty = new FlexTable();
		layoutParty.setStyleName("tran-AddressLbl");
		layoutParty.setCellPadding(0);
		layoutParty.setCellSpacing(0);
		FlexTable.FlexCellFormatter lgPartyCellFormat = layoutParty.getFlexCellFormatter();
		// Rows here: 0 heading spanning three columns, 1 party area with the support column at
		// (1,1) spanning three rows, 2 item grid, 3 remarks, 4 totals, 5 key area.
		if (screenLayoutCode == DEFAULTSALESLAYOUT) {
			/*
			 * Settings for Caption Area
			 */
			lgCellFormat.setColSpan(0, 0, 3);
			lgCellFormat.setWidth(0, 0, (lWidth) + "px");
			flxTotal.setWidth("100%");
			flxTotalAmt.setWidth("100%");
			/*
			 * Settings for Party Area
			 */
			lgCellFormat.setWidth(1, 0, lArea + "px");
			lgCellFormat.setWidth(1, 1, lArea + "px");
			lgCellFormat.setRowSpan(1, 1, 3);
			lgCellFormat.setColSpan(1, 0, 2);
			// Replaces the width set a few steps above for the same cell; in the example the party
			// cell becomes 800px.
			lgCellFormat.setWidth(1, 0, (lArea * 2) + "px");   
			/*
			 * Settings for Grid Area
			 */
			lgCellFormat.setColSpan(2, 0, 2);
			lgCellFormat.setWidth(2, 0, (lWidth) + "px");
			lgCellFormat.setColSpan(3, 0, 2);
			lgCellFormat.setColSpan(4, 0, 2);
			/*
			 * Settings for Button Area
			 */
			lgCellFormat.setColSpan(5, 0, 3);
			lgCellFormat.setWidth(5, 0, lWidth + "px");
			// Example: 800 minus 250 gives 550 for the item grid, and the support column gets 550
			// plus 50 plus 80, or 680, so it matches the party, item and remarks rows beside it.
			itemGridHeight = lHeight - (captionHeight + partyHeight + totHeight + buttonHeight + remarkHeight + 10);
			supportGridHeight = itemGridHeight +  remarkHeight + partyHeight;
			flxRemarks.setWidth("100%");
			flxRemarks.setHeight("50px");
			
			spParty.setWidth(lArea + "px");
			spPo.setWidth(lArea + "px");
			spInv.setWidth("99%");
			spParty.setHeight(partyHeight + "px");
			dumpLabelHor.removeStyleName("gwt-Label");
			if (gridPartyInfo != null) {
				spParty.add(gridPartyInfo);
				spParty.setVisible(true);
				spParty.setStyleName("tran-party-holder");
				layoutParty.setWidget(0, 0, spParty);
				layoutParty.setWidget(0, 1, dumpLabelHor);
				layoutParty.getFlexCellFormatter().getElement(0, 0).setAttribute("style","padding-top:10px;padding-left:10px;background-color:#f3f3f3;");
			}
			if (gridTransInfo != null) {
				spPo.add(gridTransInfo);
				spPo.setVisible(true);
				spPo.setStyleName("tran-party-holder");
				layoutParty.setWidget(0, 3, spPo);
			}

			// The support grid fills an 80px top row and the shipping scroller the row below,
			// hidden until showShipping gets text.
			if (gridTransSupport != null) {
				/*
				 * Bill details above the shipping panel
				 */
				flxBill.setWidth(rArea + "px");
				HTMLTable.RowFormatter billRowFormat = flxBill.getRowFormatter();
				FlexTable.FlexCellFormatter billCellFormat = flxBill.getFlexCellFormatter(); 
				HTMLTable.RowFormatter shipRowFormat = flxShipping.getRowFormatter();
				FlexTable.FlexCellFormatter shipCellFormat = flxShipping.getFlexCellFormatter();
				billRowFormat.setStyleName(0,"tran-party-holder");
				billRowFormat.setStyleName(1,"compbg");
				billCellFormat.setWidth(0, 0, "100%");
				shipCellFormat.setWidth(0, 0, rArea + "px");
				shipCellFormat.setWidth(1, 0, rArea + "px");
				billCellFormat.setHeight(0, 0, "80px");
				billCellFormat.setHeight(1, 0, "20px");
				shipRowFormat.setStyleName(0,"shippingHdr");
				shipRowFormat.setStyleName(1,"shippingDtl");
				flxShipping.setHTML(0, 0, WPClientUtil.getResourceItem("tran.in.cap.shipping"));
				flxShipping.setText(1, 0, "");
				flxShipping.setVisible(false);
				flxShipping.getElement().setAttribute("style","background-color:#FFFFFF;font-family:Arial,sans-serif;font-size:11px;");
				shippScroll.add(flxShipping);
				shippScroll.setHeight("130px");
				flxBill.setWidget(0, 0, gridTransSupport);
				flxBill.setWidget(1, 0, shippScroll);
				spInv.add(flxBill);
			}

			spParty.setHeight(partyHeight + "px");
			spPo.setHeight(partyHeight + "px");
			// lArea times 2 plus 30, or 830px in the example, the same value
			// getItemGridLayoutWidth gives for layout 1.
			itemGrid.setWidth((lArea * 2 + 30) + "px");
			itemGrid.getMainPanel().setWidth((lArea * 2 + 30) + "px");
			itemGrid.setHeight(itemGridHeight + "px");
			spInv.setHeight(supportGridHeight + "px");
			spInv.setStyleName("trans-Border");
			/*
			 * Settings for layouts
			 */
			lgCellFormat.setHeight(0, 0, captionHeight + "px");
			lgCellFormat.setHeight(1, 0, partyHeight + "px");
			lgCellFormat.setHeight(3, 0, remarkHeight + "px");
			lgCellFormat.setHeight(4, 0, totHeight + "px");
			lgCellFormat.setHeight(5, 0, buttonHeight + "px");
			lgCellFormat.setStyleName(2, 0, "conf-dump");

			layoutGrid.setWidget(0, 0, filterRow);
			layoutGrid.setWidget(1, 0, layoutParty);
			layoutGrid.setWidget(1, 1, spInv);
			layoutGrid.setWidget(2, 0, itemGrid);
			layoutGrid.setWidget(3, 0, flxRemarks);
			
			layoutGrid.setWidget(4, 0, flxTotal);
			layoutGrid.setWidget(4, 1, flxTotalAmt);
			layoutGrid.setWidget(5, 0, fp);
			
			lgCellFormat.setStyleName(4, 0, "trans-theamHolder");
			lgCellFormat.addStyleName(4, 0, "conf-topBorder");
			lgCellFormat.addStyleName(4, 1, "conf-topBorder");
			lgCellFormat.setStyleName(5, 0, "trans-Footer");
			
			
		} else if (screenLayoutCode == PARTYONLYLAYOUT) {
			lgCellFormat.setColSpan(0, 0, 2);
			lgCellFormat.setWidth(0, 0, (lWidth) + "px");
			lgCellFormat.setColSpan(1, 0, 2);
			lgCellFormat.setWidth(1, 0, (lWidth) + "px");
			/*
			 * Settings for Grid Area
			 */
			lgCellFormat.setColSpan(2, 0, 2);
			lgCellFormat.setWidth(2, 0, (lWidth) + "px");
			lgCellFormat.setWidth(3, 0, (lWidth) + "px");
			/*
			 * Settings for Button Area
			 */
			lgCellFormat.setColSpan(4, 0, 2);
			lgCellFormat.setWidth(4, 0, (lWidth) + "px");
			/*
			 * Partys Grid
			 */
			if (gridPartyInfo != null) {
				spParty.add(gridPartyInfo);
				spParty.setVisible(true);
				spParty.setStyleName("tran-party-holder");
			}
			itemGridHeight = lHeight - (captionHeight + partyHeight + totHeight + buttonHeight + 10);
			itemGrid.setWidth(lWidth + "px");
			itemGrid.getMainPanel().setWidth(lWidth + "px");
			lgPartyCellFormat.setHeight(0, 0, partyHeight + "px");

			/*
			 * Settings for layouts
			 */
			lgCellFormat.setHeight(0, 0, captionHeight + "px");
			lgCellFormat.setHeight(1, 0, partyHeight + "px");
			lgCellFormat.setHeight(3, 0, totHeight + "px");
			lgCellFormat.setHeight(4, 0, buttonHeight + "px");
			lgCellFormat.setStyleName(4, 0, "trans-footer");
			
			spParty.setWidth("100%");

			layoutGrid.setWidget(0, 0, filterRow);
			layoutGrid.setWidget(1, 0, spParty);
			layoutGrid.setWidget(2, 0, itemGrid);
			layoutGrid.setWidget(3, 0, flxTotal);
			layoutGrid.setWidget(3, 1, flxTotalAmt);
			layoutGrid.setWidget(4, 0, fp);

			lgCellFormat.setStyleName(1, 0, "tran-party-holder");
			lgCellFormat.setStyleName(3, 0, "trans-theamHolder");
		} else if (screenLayoutCode == PARTYANDPOLAYOUT) {
			lgCellFormat.setColSpan(0, 0, 2);
			lgCellFormat.setWidth(0, 0, "100%");
			lgCellFormat.setColSpan(1, 0, 2);
			lgCellFormat.setWidth(1, 0, (lWidth) + "px");
			/*
			 * Settings for Grid Area
			 */
			lgCellFormat.setColSpan(2, 0, 2);
			lgCellFormat.setWidth(2, 0, (lWidth) + "px");
			// Remarks only with DISP_NARRATION; otherwise the row is hidden and remarkHeight is 0,
			// so the example item grid gets 600 instead of 550.
			if(dispNarration) {
				lgCellFormat.setColSpan(3, 0, 2);
				flxRemarks.setWidth("100%");
				flxRemarks.setHeight("50px");
			} else {
				flxRemarks.setVisible(false);
				remarkHeight = 0;
			}
			lgCellFormat.setColSpan(4, 0, 0);
			lgCellFormat.setColSpan(5, 0, 2);
			if (gridPartyInfo != null) {
				spParty.add(gridPartyInfo);
				spParty.setVisible(true);
				spParty.setStyleName("tran-party-holder");
				layoutParty.setWidget(0, 0, spParty);
			}
			if (gridTransInfo != null) {
				spPo.add(gridTransInfo);
				spPo.setVisible(true);
				spPo.setStyleName("tran-party-holder");
				layoutParty.setWidget(0, 1, spPo);
			}
			// Support grid takes the third party cell but starts hidden in this layout.
			if (gridTransSupport != null) {
				spInv.add(gridTransSupport);
				spInv.setStyleName("tran-party-holder");
				layoutParty.setWidget(0, 2, spInv);
				spInv.setVisible(false);
			}
			itemGridHeight = lHeight - (captionHeight + partyHeight + remarkHeight + totHeight + buttonHeight + 10);
			// Party cells are pArea, pArea and bArea wide: 350, 350 and 300 in the example, which
			// add up to lWidth because pArea is half of what bArea leaves.
			lgPartyCellFormat.setWidth(0, 0, pArea + "px");
			lgPartyCellFormat.setWidth(0, 1, pArea + "px");
			lgPartyCellFormat.setWidth(0, 2, bArea + "px");
			/*
			 * Addresses
			 */
			lgPartyCellFormat.setHeight(0, 0, partyHeight + "px");

			spParty.setWidth(pArea + "px");
			spPo.setWidth(pArea + "px");
			spInv.setWidth(bArea + "px");
			spParty.setHeight(partyHeight + "px");
			spPo.setHeight(partyHeight + "px");
			spInv.setHeight(partyHeight + "px");
			itemGrid.setHeight(itemGridHeight + "px");
			itemGrid.setWidth((lWidth + 30) + "px");
			itemGrid.getMainPanel().setWidth((lWidth + 30) + "px");

			/*
			 * Settings for layouts
			 */
			lgCellFormat.setHeight(0, 0, captionHeight + "px");
			lgCellFormat.setHeight(1, 0, partyHeight + "px");
			lgCellFormat.setHeight(2, 0, itemGridHeight + "px");
			lgCellFormat.setHeight(3, 0, remarkHeight + "px");
			lgCellFormat.setHeight(4, 0, totHeight + "px");
			lgCellFormat.setHeight(5, 0, buttonHeight + "px");

			layoutGrid.setWidget(0, 0, filterRow);
			layoutGrid.setWidget(1, 0, layoutParty);
			layoutGrid.setWidget(2, 0, itemGrid);
			layoutGrid.setWidget(3, 0, flxRemarks);
			layoutGrid.setWidget(4, 0, flxTotal);
			layoutGrid.setWidget(4, 1, flxTotalAmt);
			layoutGrid.setWidget(5, 0, fp);

			lgCellFormat.setStyleName(4, 0, "trans-theamHolder");
			lgCellFormat.setStyleName(4, 1, "trans-theamHolder");
			lgCellFormat.setStyleName(1, 0, "tran-party-holder");
			lgCellFormat.setStyleName(5, 0, "trans-Footer");
		} else if (screenLayoutCode == PURCHASELAYOUT) {
			lgCellFormat.setColSpan(0, 0, 2);
			lgCellFormat.setWidth(0, 0, (lWidth) + "px");
			lgCellFormat.setColSpan(1, 0, 2);
			lgCellFormat.setWidth(1, 0, (lWidth) + "px");
			/*
			 * Settings for grid Area
			 */
			lgCellFormat.setColSpan(2, 0, 2);
			lgCellFormat.setWidth(2, 0, (lWidth + 30) + "px");
			lgCellFormat.setColSpan(3, 0, 2);
			/*
			 * Settings for Button Area
			 */
			lgCellFormat.setColSpan(5, 0, 2);
			lgCellFormat.setWidth(5, 0, lWidth + "px");
			// Remarks are always shown here, so the example item grid gets 550, with the support
			// grid visible at the end of the party row.
			itemGridHeight = lHeight - (captionHeight + partyHeight + totHeight + buttonHeight + remarkHeight + 10);
			/*
			 * Remarks area format is different
			 */
			flxRemarks.setWidth("100%");
			flxRemarks.setHeight("50px");
			/*
			 * addresses
			 */
			if (gridPartyInfo != null) {
				spParty.add(gridPartyInfo);
				spParty.setVisible(true);
				spParty.setStyleName("tran-party-holder");
				layoutParty.setWidget(0, 0, spParty);
			}
			if (gridTransInfo != null) {
				spPo.add(gridTransInfo);
				spPo.setVisible(true);
				spPo.setStyleName("tran-party-holder");
				layoutParty.setWidget(0, 2, spPo);
			}
			if (gridTransSupport != null) {
				spInv.add(gridTransSupport);
				spInv.setVisible(true);
				spInv.setStyleName("tran-party-holder");
				layoutParty.setWidget(0, 3, spInv);
				spInv.setVisible(true);
			}
			lgPartyCellFormat.setWidth(0, 0, pArea + "px");
			lgPartyCellFormat.setWidth(0, 1, pArea + "px");
			lgPartyCellFormat.setWidth(0, 2, bArea + "px");
			/*
			 * Addresses
			 */
			lgPartyCellFormat.setHeight(0, 0, partyHeight + "px");

			spParty.setWidth(pArea + "px");
			spPo.setWidth(pArea + "px");
			spInv.setWidth(bArea + "px");
			spParty.setHeight(partyHeight + "px");
			spPo.setHeight(partyHeight + "px");
			spInv.setHeight(partyHeight + "px");
			itemGrid.setHeight(itemGridHeight + "px");
			itemGrid.setWidth((lWidth + 30) + "px");
			itemGrid.getMainPanel().setWidth((lWidth + 30) + "px");
			
			lgCellFormat.setHeight(0, 0, captionHeight + "px");
			lgCellFormat.setHeight(1, 0, partyHeight + "px");
			lgCellFormat.setHeight(3, 0, remarkHeight + "px");
			lgCellFormat.setHeight(4, 0, totHeight + "px");
			lgCellFormat.setHeight(5, 0, buttonHeight + "px");

			layoutGrid.setWidget(0, 0, filterRow);
			layoutGrid.setWidget(1, 0, layoutParty);
			layoutGrid.setWidget(2, 0, itemGrid);
			layoutGrid.setWidget(3, 0, flxRemarks);
			layoutGrid.setWidget(4, 0, flxTotal);
			layoutGrid.setWidget(4, 1, flxTotalAmt);
			layoutGrid.setWidget(5, 0, fp);

			lgCellFormat.setStyleName(4, 0, "trans-theamHolder");
			lgCellFormat.setStyleName(4, 1, "trans-theamHolder");
			lgCellFormat.setStyleName(5, 0, "trans-Footer");
		} else if (screenLayoutCode == STOCKLAYOUT) {
			// No party row: 0 heading, 1 items, 2 remarks, 3 totals, 4 key area; with remarks the
			// example item height is 800 minus 170, or 630, and 680 without.
			lgCellFormat.setColSpan(0, 0, 2);
			lgCellFormat.setColSpan(1, 0, 2);
			if(dispNarration) {
				lgCellFormat.setColSpan(2, 0, 2);
				flxRemarks.setWidth("100%");
				flxRemarks.setHeight("50px");
			} else {
				flxRemarks.setVisible(false);
				remarkHeight = 0;
			}
			/*
			 * Settings for total Area
			 */
			lgCellFormat.setColSpan(3, 0, 0);
			/*
			 * Settings for Button Area
			 */
			lgCellFormat.setColSpan(4, 0, 2);
			itemGridHeight = lHeight - (captionHeight + buttonHeight + remarkHeight + totHeight + 10);
			itemGrid.setWidth((lWidth + 30) + "px");
			itemGrid.getMainPanel().setWidth((lWidth + 30) + "px");
			
			lgCellFormat.setHeight(0, 0, captionHeight + "px");
			lgCellFormat.setHeight(1, 0, itemGridHeight + "px");
			lgCellFormat.setHeight(2, 0, remarkHeight + "px");
			lgCellFormat.setHeight(3, 0, totHeight + "px");
			lgCellFormat.setHeight(4, 0, buttonHeight + "px");

			layoutGrid.setWidget(0, 0, filterRow);
			layoutGrid.setWidget(1, 0, itemGrid);
			layoutGrid.setWidget(2, 0, flxRemarks);
			layoutGrid.setWidget(3, 0, flxTotal);
			layoutGrid.setWidget(3, 1, flxTotalAmt);
			layoutGrid.setWidget(4, 0, fp);
			
			lgCellFormat.setStyleName(4, 0, "trans-Footer");
			
			// Party and support scrollers are never placed in this layout and are hidden.
			spParty.setVisible(false);
			spPo.setVisible(false);
			spInv.setVisible(false);
			
			layoutGrid.setWidth("100%");
			layoutGrid.setHeight("100%");
			lgCellFormat.setStyleName(3, 0, "trans-theamHolder");
			lgCellFormat.setStyleName(3, 1, "trans-theamHolder");
		}
		// Runs for every code and replaces the item heights set in the branches; in the default
		// example 550 becomes 530px.
		itemGrid.setHeight((itemGridHeight - 20) + "px");
		itemGrid.getMainPanel().setHeight((itemGridHeight - 20) + "px");
		
		// Hiding runs after the cells exist, so their captions and values can be blanked and
		// unstyled.
		if(!totDisplay) {
			hideTotalColumns();
		}
		if(!weightDisplay) {
			hideQtyWtColumns();
		}
	}
    
    /*
     * Hide Quantity and Weight
     */
    
    public void hideQtyWtColumns() {
    	// Always blanks the weight caption and value; blanks the quantity cells only while
    	// totqtyDisplay is true, then left-aligns column 4 in red, normal weight.
    	weightDisplay = false;
		if(totqtyDisplay) {
			totqtyDisplay = true;
			flxTotal.setText(0, 0, "");
			flxTotal.setText(0, 1, "");
			flxTotal.getFlexCellFormatter().removeStyleName(0, 1, "tran-TextBoxSmall");
		}
		flxTotal.setText(0, 2, "");
		flxTotal.setText(0, 3, "");
		flxTotal.getFlexCellFormatter().removeStyleName(0, 3, "tran-TextBoxSmall");
		flxTotal.getFlexCellFormatter().getElement(0, 4).setAttribute("style", "text-align:left;color:red;font-weight:normal;");
    }
    
    public void hideTotalColumns() {
    	// Clearing totDisplay makes later showTotal calls write nothing.
    	totDisplay = false;
    	flxTotalAmt.setText(0, 0, "");
    	flxTotalAmt.setText(0, 1, "");
    	flxTotalAmt.getFlexCellFormatter().removeStyleName(0, 0, "trans-total");
    	flxTotalAmt.getFlexCellFormatter().removeStyleName(0, 1, "trans-totalAmt");
    }

    /**
     * Layout 1 uses the default sales item width, lArea times 2 plus 30, and any other value uses
     * lWidth; a 1045px window gives 830 or 1000.
     */
    public static int getItemGridLayoutWidth(int layout) {
    	int lWidth = 0;
    	int lArea = 0;
    	if(layout == 1) {
			lWidth = Window.getClientWidth() - 45;
			lArea = lWidth * 40 / 100;
			lArea = (lArea * 2) + 30;
		} else {
			lWidth = Window.getClientWidth() - 45;
			lArea = lWidth;
		}
    	return lArea;
    }
    
    /**
     * Passing true makes that text area read-only; the remarks and message boxes are set
     * independently.
     */
    public void setNarrationStatus(boolean remarksStatus, boolean messageStatus) {
    	txtRemarks.setReadOnly(remarksStatus);
    	txtMessage.setReadOnly(messageStatus);
    }
}
