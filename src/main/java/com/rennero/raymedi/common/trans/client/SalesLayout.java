/*
 * Builds a sales transaction entry screen as a GWT composite from grids and settings handed over
 * in a control map. The constructor reads the caption, codes and grids from the map, then
 * allLayout sizes them against the browser window and places them in a six-row FlexTable. After
 * that, one TransTextBox is built from the INITIAL_FOCUS grid and attached to every grid that is
 * present. Once built, callers push totals, tooltips, shipping text, remarks and loading status
 * through the public methods, which write into the flex tables that allLayout set up. Function
 * keys are passed by the inner SessionKeyHandler to the grid populator together with the screen
 * code.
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

/**
 * The instance registers itself as keyboard listener on the function-key panel and as focus
 * listener on the remarks and message areas; the other listener and callback methods have empty
 * bodies.
 */
public class SalesLayout extends Composite implements AsyncCallback, ClickListener, FocusListener, WindowCloseListener, ChangeListener, KeyboardListener {

    /**
     * Created by the constructor only while isLoadFunctionKey is true, and then placed inside fp.
     */
    private SessionKeyHandler skh = null;
    /**
     * Holds either the function key handler or the KEY_PANEL widget, and sits in footer row 5 of
     * layoutGrid.
     */
    private FocusPanel fp = new FocusPanel();
    private TransactionDataInterface gridPopulator = null;
    private GridValidatorInterface gridValidator = null;
    /**
     * Keys read by the constructor: TRANS_CAPTION, TRANS_TOTAL, SCREEN_CODE, TRANS_SCREEN,
     * GRID_FILTER, INVGRID_VISIBLE, TRANS_MODE, PARTY_COLS, KEY_PANEL, GRID_1 to GRID_4 and
     * INITIAL_FOCUS.
     */
    private HashMap controlMap = null;
    /**
     * When false, showTotal leaves the total amount cell unchanged.
     */
    boolean totDisplay = true;
    boolean weightDisplay = true;
    HorizontalPanel layoutScreen = new HorizontalPanel();
    FlexTable layoutGrid = new FlexTable();
    FlexTable layoutParty = new FlexTable();
    ScrollPanel spParty = new ScrollPanel();
    ScrollPanel spPo = new ScrollPanel();
    ScrollPanel spInv = new ScrollPanel();
    /**
     * Read from SCREEN_CODE; SessionKeyHandler passes it to its superclass and to every function
     * key call.
     */
    private int screenCode = 0;      // screen code
    private String reportMode = ""; // report mode
    private String screenName = ""; // screen caption
    private String screenCurrency = ""; // screen currency
    private String totalBillAmount = ""; // total bill amount
    private String totalWeight = ""; // total weight
    private String totalQty = ""; // total quantity
    private int DEFAULTSALESLAYOUT = 100; //default screen layout
    private int screenLayoutCode = 100; // screen layout
    private int partyGridCols = 4; // party grid columns no
    private String screentotName = ""; // screen total name
    /**
     * Set from INVGRID_VISIBLE in the constructor and otherwise only read through the getter.
     */
    private boolean invGridVisible =false;
    private boolean bomGridVisible =false;
    private FlowPanel canvas = new FlowPanel();
    private TextArea txtNarration = new TextArea(); // remarks panel
    private TextArea txtMessage = new TextArea(); // message
    private Label lblTotalLabel = new Label("Total");  // amount label
    private Label lblTotalAmount = new Label("0.00"); // totalamount
    private Label lblDiscountAmt = new Label("0.00"); // totaldisamount
    private Label lblTaxAmt = new Label("0.00"); // taxamount
    private Label dumpLabelHor = new Label();
    private Label lsLable = new Label("Loading....");
    private FlexTable itemCust = new FlexTable();
    private FlowPanel itemTotal = new FlowPanel();
    private HorizontalPanel discountPanel = new HorizontalPanel();
    private HorizontalPanel taxPanel = new HorizontalPanel();
    private HorizontalPanel totalPanel = new HorizontalPanel();
    private HorizontalPanel custAddPanel = new HorizontalPanel();
    private ScrollPanel shippScroll = new ScrollPanel();
    GFTGrid gridPartyInfo = null;
    GFTGrid gridTransInfo = null;
    GFTGrid gridTransSupport = null;
    GFTGrid gridItems = null;
    GFTGrid gridShipping = null;
    GFTGrid gridBom = null;
    GFTGrid filterRow = null;
    GFTGrid gridFooter = null;
    GFTScrollGrid itemGrid = null;
    TransTextBox textBox = null;
    /**
     * Stays null until allLayout creates it, which is why the tooltip methods check for null; row
     * 0 holds two label and value pairs in cells 0 to 3 and a message in cell 4.
     */
    FlexTable flxTotal = null;
    /**
     * Cell (0,0) holds the label and cell (0,1) the amount that showTotal replaces.
     */
    FlexTable flxTotalAmt = new FlexTable();
    GFTGrid gridLedger = null;
    FlexTable flxBill = new FlexTable();
    /**
     * Row 0 is the header and row 1 the detail text; the table stays hidden while there is no
     * shipping text.
     */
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
    boolean useTransLov =false;
    
    /**
     * Needs textBox to be set, which holds after the constructor found an INITIAL_FOCUS grid or
     * after setTextBox was called.
     */
    public void setUseTransLov(boolean useTransLov){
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
     * lsLable sits in cell (0,1) of filterRow next to the heading and starts hidden.
     */
    public void showLoadingStatus(boolean sh, String text) {

        lsLable.setText(text);
        lsLable.setVisible(sh);
    }

    /**
     * Order matters: filterRow and the grids must be read before allLayout places them, and
     * allLayout must run before the TransTextBox is built, because that box receives flxTotal,
     * which allLayout creates.
     */
    public SalesLayout(HashMap controlMap, GridValidatorInterface gridValidator, TransactionDataInterface gridPopulator) {
        isLoadFunctionKey = true;
        this.controlMap = controlMap; // control map referance
        this.gridValidator = gridValidator; // gird validator
        this.gridPopulator = gridPopulator; // grid populator interface

        // Sets a default total caption, "Net amount for " plus the caption; TRANS_TOTAL is checked
        // afterwards, so it overrides that default when present.
        if ((String) controlMap.get("TRANS_CAPTION") != null) {
            screenName = (String) controlMap.get("TRANS_CAPTION"); // screen name
            screentotName = "Net amount for " + screenName;
        }
        if ((String) controlMap.get("TRANS_TOTAL") != null) {
            screentotName = (String) controlMap.get("TRANS_TOTAL"); // screen total name
        }
        if ((String) controlMap.get("SCREEN_CODE") != null) {
            // Integer.parseInt throws NumberFormatException if the stored string is not a whole
            // number; the same applies to TRANS_SCREEN and PARTY_COLS.
            screenCode = Integer.parseInt((String) controlMap.get("SCREEN_CODE")); // screen code
        }
        if ((String) controlMap.get("TRANS_SCREEN") != null) {
            screenLayoutCode = Integer.parseInt((String) controlMap.get("TRANS_SCREEN")); // screen layout
        }
        if ((GFTGrid) controlMap.get("GRID_FILTER") != null) {
            filterRow = (GFTGrid) controlMap.get("GRID_FILTER");
        }
         if (controlMap.get("INVGRID_VISIBLE") != null) {
            // The value must be a Boolean object, not a String, or the cast throws
            // ClassCastException; a null Boolean never reaches the unboxing because of the check
            // above.
            invGridVisible = (Boolean)controlMap.get("INVGRID_VISIBLE"); 
        }
        if ((String) controlMap.get("TRANS_MODE") != null) {
            reportMode = (String) controlMap.get("TRANS_MODE"); // report mode
        }
        if ((String) controlMap.get("PARTY_COLS") != null) {
            partyGridCols = Integer.parseInt((String) controlMap.get("PARTY_COLS")); // party grid columns count
        }

        if (isLoadFunctionKey == false) {
            btnPanel = (HorizontalPanel) controlMap.get("KEY_PANEL");
        }


        // With function keys on, fp gets the key handler and this instance as its keyboard
        // listener; otherwise fp shows the KEY_PANEL widget when one was supplied.
        if (isLoadFunctionKey) {
            fp.addKeyboardListener(this);
            skh = new SessionKeyHandler();
            skh.displayName(0);
            fp.add(skh);
        } else {
            if (btnPanel != null) {
                fp.add(btnPanel);
            }
        }

        // Any of these may be null; allLayout checks the party, order and support grids before
        // placing them, while GRID_3 is wrapped directly below.
        gridPartyInfo = (GFTGrid) controlMap.get("GRID_1"); // party grid
        gridTransInfo = (GFTGrid) controlMap.get("GRID_2"); // party order info
        gridItems = (GFTGrid) controlMap.get("GRID_3"); // item grid
        gridTransSupport = (GFTGrid) controlMap.get("GRID_4"); // support grid


        // Must exist before allLayout, which sizes itemGrid and places it in row 2.
        itemGrid = new GFTScrollGrid(gridItems);

        allLayout(); // all layout is done here

        // canvas becomes the root widget of the composite through initWidget below.
        canvas.add(layoutGrid);


        lsLable.setStyleName("gwt-ajaxSaveErrorMessage");
        lsLable.setVisible(false);
        // Cell 0 shows the resource text looked up for screenName, and setScreenTitle later
        // rewrites it.
        filterRow.setHTML(0, 0, WPClientUtil.getResourceItem(screenName));
        filterRow.setWidget(0, 1, lsLable);
        FlexTable.FlexCellFormatter frFormatter = filterRow.getFlexCellFormatter();
        frFormatter.setStyleName(0, 0, "trans-heading");


        if ((GFTGrid) controlMap.get("INITIAL_FOCUS") != null) {
            // Column 4 is the wide message cell of flxTotal, so the box's tooltips land in the
            // red, centred area that allLayout styled.
            textBox = new TransTextBox((GFTGrid) controlMap.get("INITIAL_FOCUS"), gridValidator, flxTotal, "", 4);
            textBox.setStyleName("tran-TextBox");
            textBox.setToolTipColumn(4);
            if (gridPartyInfo != null) {
                // The same box instance is shared by every grid present and by filterRow.
                gridPartyInfo.setTextBox(textBox, false);
            }
            if (gridItems != null) {
                gridItems.setTextBox(textBox, false);
            }
            if (gridTransSupport != null) {
                gridTransSupport.setTextBox(textBox, false);
            }
            if (gridTransInfo != null) {
                gridTransInfo.setTextBox(textBox, false);
            }

            filterRow.setTextBox(textBox, false);
            txtNarration.setHeight("10px");
        } else {
            // Without INITIAL_FOCUS only an alert is shown, and textBox stays null.
            Window.alert("Set the Initial Focus");
        }
        // Must be called once before the composite is attached, which makes canvas its element.
        initWidget(canvas);
        textBox.setToolTipColumn(4);
    }



    /**
     * function key handler
     */
    public class SessionKeyHandler extends FunctionKeyHandler {

        public SessionKeyHandler() {
            // Runs within the SalesLayout constructor after SCREEN_CODE and TRANS_MODE were read,
            // so it receives those values rather than the defaults 0 and "".
            super("" + screenCode, GearsUtil.getDBReaderInstance(), new RemoteServerWrite(), reportMode);
        }

        @Override
        public void handleFunctionKey(int prgValue) {
            // Passes the pressed program value, the screen code and this handler to gridPopulator,
            // which must be non-null by then.
            gridPopulator.transactionKeyHandler(screenCode, prgValue, this);
        }
    }

    public void setScreenTitle(String mode) {
        // mode must not be null; for example mode "Edit" gives the resource text for screenName
        // followed by four spaces and "[Edit]", while a blank mode shows the plain text.
        if (mode.trim().length() > 0) {
            filterRow.setHTML(0, 0, WPClientUtil.getResourceItem(screenName) + "    [" + mode + "]");
        } else {
            filterRow.setHTML(0, 0, WPClientUtil.getResourceItem(screenName));
        }
        filterRow.getFlexCellFormatter().setStyleName(0, 0, "trans-heading");
    }

    /**
     * return true if a String is not null, blank, "null" or "undefined"
     */
    public boolean isNonNullString(String s) {
        // Compares the trimmed text, so " NULL " and "Undefined" give false while " x " gives
        // true.
        if (s != null && s.trim().length() > 0 && !s.trim().equalsIgnoreCase("null") && !s.trim().equalsIgnoreCase("undefined")) {
            return true;
        }
        return false;
    }

    /**
     * display tooltip text
     */
    public void showToolHtmlTip(String toolTip, int col) {
        // Writes markup into row 0 at column col; columns 0 to 3 hold the quantity and weight
        // labels and values, and column 4 holds messages.
        if (flxTotal != null) {
            flxTotal.setHTML(0, col, toolTip);
        }
    }

    /**
     * set the hidden field value
     */
    protected void setWidgetValue(Map hp, String key, Hidden b) {
        // Leaves the Hidden field unchanged when the value is absent, blank, "null" or
        // "undefined"; a value that is not a String throws ClassCastException.
        String val = (String) hp.get(key);
        if (val != null && isNonNullString(val)) {
            b.setValue(val);
        }
    }

    public String getNarration() {
        return txtRemarks.getText();
    }

    public String getMessage() {
        return txtMessage.getText();
    }

    public void setNarration(String txt, String msg) {
        // Both areas are overwritten, so passing "" clears them.
        txtRemarks.setText(txt);
        txtMessage.setText(msg);
    }

    private void configureKeys() {
    }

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

    @Override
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

    public void onKeyPress(Widget w, char keyCode, int modifiers) {
        switch (keyCode) {
            case KeyboardListener.KEY_BACKSPACE:
            case KeyboardListener.KEY_SHIFT:
            case KeyboardListener.KEY_CTRL:
            case KeyboardListener.KEY_ALT:
            case KeyboardListener.KEY_ESCAPE:
            case '&':
            case '(':
            case '!':
            case '\"':
            case '#':
            case '$':
            case '.':
                break;
            default:
        }
    }

    public void onKeyUp(Widget w, char keyCode, int modifiers) {
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        // onLoad runs when the widget is attached, so focus lands in the shared text box; textBox
        // must be non-null.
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

    public void SetLoadFunctionKey(boolean isLoadFunctionKey) {
        this.isLoadFunctionKey = isLoadFunctionKey;
    }

    public void setScreenLayout(int screenLayout) {
        this.screenLayoutCode = screenLayout;
    }

    public void setScreentotName(String screentotName) {
        this.screentotName = screentotName;
    }

    public void setTransactionData() {
    }

    /**
     * set the widget text
     */
    protected void setWidgetText(Map hp, String key, HasText b) {
        // Same rule as setWidgetValue, applied to any widget with text.
        String val = (String) hp.get(key);
        if (val != null && isNonNullString(val)) {
            b.setText(val);
        }
    }

    /**
     * display tool tip text
     */
    public void showToolTip(String toolTip, int col) {
        // Plain text version of showToolHtmlTip; the text is not parsed as HTML.
        if (flxTotal != null) {
            flxTotal.setText(0, col, toolTip);
        }
    }

    /**
     * display total
     */
    public void showTotal(String total, int col) {
        // Writes only cell (0,1) of flxTotalAmt, and only while totDisplay is true.
        if (flxTotalAmt != null && totDisplay) {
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
    
    public void showShipping(String shipping) {
        // For example "Courier" shows the table with that text in row 1, while null or "null"
        // hides it and empties the row.
        if (isNonNullString(shipping)) {
            flxShipping.setVisible(true);
            flxShipping.setText(1, 0, shipping);
        } else {
            flxShipping.setVisible(false);
            flxShipping.setText(1, 0, "");
        }
    }

    public void showToolHtmlShipping(String shipping) {
        // HTML version of showShipping, using the same show or hide rule.
        if (isNonNullString(shipping)) {
            flxShipping.setVisible(true);
            flxShipping.setHTML(1, 0, shipping);
        } else {
            flxShipping.setVisible(false);
            flxShipping.setHTML(1, 0, "");
        }

    }

    /**
     * all layout
     */
    private void allLayout() {

        // screen layout height and width
        int captionHeight = 35;
        // Fixed heights in pixels for the caption, party, total, button and remarks rows; the item
        // grid gets whatever height the window leaves after these.
        int partyHeight = 80;
        int totHeight = 40;
        int buttonHeight = 35;
        int remarkHeight = 50;
        int itemGridHeight = 0;
        int lHeight = 0;
        int lWidth = 0;
        int lArea = 0;
        int rArea = 0;
        int supportGridHeight = 0;

        // Example with a 1000 by 800 client area: lHeight is 793 and lWidth is 955.
        lHeight = Window.getClientHeight() - 7;
        lWidth = Window.getClientWidth() - 45;
        // Integer division truncates, so 955 gives an lArea of 382 and an rArea of 191.
        lArea = lWidth * 40 / 100;  // item 
        rArea = lWidth * 20 / 100; // support grid


        //total            
        flxTotal = new FlexTable();
        flxTotal.setStyleName("trans-theamHolder");
        // This leaves 300 px beside it for flxTotalAmt; both widths are later replaced with 100%
        // further down.
        flxTotal.setWidth((lWidth - 300) + "px");
        flxTotalAmt.setWidth("300px");
        FlexTable.FlexCellFormatter totFormat = flxTotal.getFlexCellFormatter();
        FlexTable.FlexCellFormatter narFormat = flxRemarks.getFlexCellFormatter();
        // Quantity label, quantity, weight label and weight take 10% each, and the message cell
        // takes the remaining 60%.
        totFormat.setWidth(0, 0, "10%");
        totFormat.setWidth(0, 1, "10%");
        totFormat.setWidth(0, 2, "10%");
        totFormat.setWidth(0, 3, "10%");
        totFormat.setWidth(0, 4, "60%");

        flxTotalAmt.setHeight("40px");
        flxTotalAmt.setStyleName("trans-theamHolder");

        flxTotalAmt.setHTML(0, 0, WPClientUtil.getResourceItem("ta"));
        flxTotalAmt.setText(0, 1, "0.00");
        flxTotalAmt.getFlexCellFormatter().setStyleName(0, 0, "trans-total");
        flxTotalAmt.getFlexCellFormatter().setStyleName(0, 1, "trans-totalAmt");
        flxTotalAmt.getFlexCellFormatter().setWidth(0, 0, "40%");
        flxTotalAmt.getFlexCellFormatter().setWidth(0, 1, "60%");

        dumpLabelHor.getElement().setAttribute("style", "height:70px;" + "width:1px;"
                + "border-left:1px solid #cccccc;"
                + "border-right:1px solid #ffffff;"
                + "margin-left:15px;margin-right:15px;");


        flxRemarks.setStyleName("tran-AddressLbl");

        totFormat.setStyleName(0, 1, "tran-TextBoxSmall");
        totFormat.setStyleName(0, 3, "tran-TextBoxSmall");

        // Setting the style attribute replaces the whole inline style of the cell element, so each
        // cell keeps only the alignment given here.
        totFormat.getElement(0, 3).setAttribute("style", "text-align:center");
        totFormat.getElement(0, 1).setAttribute("style", "text-align:center");

        totFormat.getElement(0, 0).setAttribute("style", "text-align:right");
        totFormat.getElement(0, 2).setAttribute("style", "text-align:right");

        totFormat.getElement(0, 4).setAttribute("style", "text-align:center;color:red;font-weight:normal;");

        // Labels come from WPClientUtil.getResourceItem; the values start at "0" and "0.0" until
        // callers update them.
        flxTotal.setHTML(0, 0, WPClientUtil.getResourceItem("tq"));
        flxTotal.setText(0, 1, "0");
        flxTotal.setHTML(0, 2, WPClientUtil.getResourceItem("tw"));
        flxTotal.setText(0, 3, "0.0");
        flxTotal.setHTML(0, 4, "");

        //remarks
        narFormat.setWidth(0, 0, "10%");
        // Cells 0 and 2 hold the bold, right-aligned labels, and cells 1 and 3 hold the remarks
        // and message text areas.
        narFormat.getElement(0, 0).setAttribute("style", "font: 11px Arial,sans-serif;font-weight:bold;text-align:right;vertical-align:top;padding-right:5px;padding-top:5px;");

        narFormat.setWidth(0, 1, "40%");

        narFormat.setWidth(0, 2, "10%");
        narFormat.getElement(0, 2).setAttribute("style", "font: 11px Arial,sans-serif;font-weight:bold;text-align:right;vertical-align:top;padding-right:5px;padding-top:5px;");
        narFormat.setWidth(0, 3, "40%");
        txtRemarks.setHeight("45px");
        txtRemarks.setWidth("100%");
        txtMessage.setHeight("45px");
        txtMessage.setWidth("100%");

        // main layout
        layoutScreen = new HorizontalPanel();
        // Built and configured here, but only layoutGrid is added to canvas.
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
        // Row 0 of layoutGrid holds filterRow, the heading line.
        lgRowFormat.setStyleName(0, "trans-Header");

        itemGrid.setGridBackGroundColor("#cccccc");
        itemGrid.getElement().setAttribute("style", "vertical-align:top;padding-top:0px;");


        flxRemarks.setHTML(0, 0, WPClientUtil.getResourceItem("re"));
        flxRemarks.setWidget(0, 1, txtRemarks);
        flxRemarks.setHTML(0, 2, WPClientUtil.getResourceItem("me"));
        flxRemarks.setWidget(0, 3, txtMessage);
        // This instance receives focus events from both areas, through onFocus and onLostFocus.
        txtRemarks.addFocusListener(this);
        txtMessage.addFocusListener(this);
        layoutParty = new FlexTable();
        layoutParty.setStyleName("tran-AddressLbl");
        layoutParty.setCellPadding(0);
        layoutParty.setCellSpacing(0);



        // layoutGrid rows: 0 heading, 1 party area with the support column beside it, 2 item grid,
        // 3 remarks, 4 totals, 5 function key footer.
        lgCellFormat.setColSpan(0, 0, 3);
        lgCellFormat.setWidth(0, 0, (lWidth) + "px");  // filterRow width
        flxTotal.setWidth("100%");
        flxTotalAmt.setWidth("100%");


        lgCellFormat.setWidth(1, 0, (lArea) + "px");  // party info grid
        lgCellFormat.setWidth(1, 1, lArea + "px");  // party order info
        // The support column at (1,1) spans rows 1 to 3, beside the party, item and remarks rows,
        // which is why supportGridHeight adds those three heights.
        lgCellFormat.setRowSpan(1, 1, 3); // span party order
        lgCellFormat.setColSpan(1, 0, 2);   //party info grid
        // Replaces the width set two lines above with the combined party and order width, 764 px
        // in the example.
        lgCellFormat.setWidth(1, 0, (lArea * 2) + "px"); // party info & order info 
        lgCellFormat.setColSpan(2, 0, 2); // item grid
        lgCellFormat.setWidth(2, 0, (lWidth) + "px");
        lgCellFormat.setColSpan(3, 0, 2); // remarks
        lgCellFormat.setColSpan(4, 0, 2); // total
        lgCellFormat.setColSpan(5, 0, 3); // footer
        lgCellFormat.setWidth(5, 0, lWidth + "px");

        // Example: 793 - (35 + 80 + 40 + 35 + 50 + 10) = 543, giving a supportGridHeight of 543 +
        // 50 + 80 = 673.
        itemGridHeight = lHeight - (captionHeight + partyHeight + totHeight + buttonHeight + remarkHeight + 10); // item grid height
        supportGridHeight = itemGridHeight + remarkHeight + partyHeight;

        flxRemarks.setWidth("100%");
        flxRemarks.setHeight("50px");
        spParty.setWidth(lArea + "px");
        spPo.setWidth(lArea + "px");
        spInv.setWidth("99%");
        spParty.setHeight(partyHeight + "px");
        dumpLabelHor.removeStyleName("gwt-Label");

        // layoutParty row 0 holds the party scroll in cell 0, a thin vertical divider in cell 1
        // and the order info in cell 3.
        if (gridPartyInfo != null) {
            spParty.add(gridPartyInfo);
            spParty.setVisible(true);
            spParty.setStyleName("tran-party-holder");
            layoutParty.setWidget(0, 0, spParty);
            layoutParty.setWidget(0, 1, dumpLabelHor);
            layoutParty.getFlexCellFormatter().getElement(0, 0).setAttribute("style", "padding-top:10px;padding-left:10px;background-color:#eaeaea;");
        }
        if (gridTransInfo != null) {
            spPo.add(gridTransInfo);
            spPo.setVisible(true);
            spPo.setStyleName("tran-party-holder");
            layoutParty.setWidget(0, 3, spPo);
        }

        // The support column stacks the support grid in row 0 of flxBill and a 130 px scroll area
        // with the shipping table in row 1.
        if (gridTransSupport != null) {

            flxBill.setWidth(rArea + "px");
            HTMLTable.RowFormatter billRowFormat = flxBill.getRowFormatter();
            FlexTable.FlexCellFormatter billCellFormat = flxBill.getFlexCellFormatter();
            HTMLTable.RowFormatter shipRowFormat = flxShipping.getRowFormatter();
            FlexTable.FlexCellFormatter shipCellFormat = flxShipping.getFlexCellFormatter();
            billRowFormat.setStyleName(0, "tran-party-holder"); // bill info grid
            billRowFormat.setStyleName(1, "compbg"); // shipping info

            billCellFormat.setWidth(0, 0, "100%");
            shipCellFormat.setWidth(0, 0, rArea + "px");
            shipCellFormat.setWidth(1, 0, rArea + "px");
            billCellFormat.setHeight(0, 0, "80px");
            billCellFormat.setHeight(1, 0, "20px");

            shipRowFormat.setStyleName(0, "shippingHdr");
            shipRowFormat.setStyleName(1, "shippingDtl");
            flxShipping.setHTML(0, 0, WPClientUtil.getResourceItem("spng"));
            flxShipping.setText(1, 0, "");
            // Stays hidden until showShipping or showToolHtmlShipping receives text.
            flxShipping.setVisible(false);           
            flxShipping.getElement().setAttribute("style", "background-color:#FFFFFF;font-family:Arial,sans-serif;font-size:11px;");
            shippScroll.add(flxShipping);
            shippScroll.setHeight("130px");


            flxBill.setWidget(0, 0, gridTransSupport);
            flxBill.setWidget(1, 0, shippScroll);
            spInv.add(flxBill);
        }
        spParty.setHeight(partyHeight + "px");
        spPo.setHeight(partyHeight + "px");

        // The item grid spans both party columns, 2 * lArea, which is 80% of lWidth.
        itemGrid.setWidth((lArea * 2) + "px");
        itemGrid.getMainPanel().setWidth((lArea * 2) + "px");
        itemGrid.setHeight(itemGridHeight + "px");
        spInv.setHeight(supportGridHeight + "px");
        spInv.setStyleName("trans-Border");

        lgCellFormat.setHeight(0, 0, captionHeight + "px");
        lgCellFormat.setHeight(1, 0, partyHeight + "px");
        lgCellFormat.setHeight(2, 0, itemGridHeight + "px");
        lgCellFormat.setHeight(3, 0, remarkHeight + "px");
        lgCellFormat.setHeight(4, 0, totHeight + "px");
        lgCellFormat.setHeight(5, 0, buttonHeight + "px");


        lgCellFormat.setStyleName(2, 0, "conf-dump");

        // Placement relies on the spans and sizes set above; cell (1,1) with its row span takes
        // the support column.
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

        // Final heights are 20 px below the row height, 523 px in the example, replacing the
        // values set earlier.
        itemGrid.setHeight((itemGridHeight - 20) + "px");
        itemGrid.getMainPanel().setHeight((itemGridHeight - 20) + "px");


    }
}
