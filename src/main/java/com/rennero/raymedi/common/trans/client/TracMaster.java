/*
 * Builds a transaction screen from a control map. The constructor reads the caption, totals label,
 * screen code, layout number, filter grid, tab grids and function-key flag, then baseLayout stacks
 * four full-width rows in one FlexTable: a header, a tab panel of scrolling grids, a spacer strip
 * and a footer. One TransTextBox, built for the INITIAL_FOCUS grid, is handed to every tab grid
 * and to the filter row, so they all share a single editor, and onLoad focuses it. The footer
 * holds either a SessionKeyHandler, which passes each function key to the gridPopulator with the
 * screen code, or a button panel the caller supplies.
 */
package com.rennero.raymedi.common.trans.client;

import com.rennero.raymedi.common.gwt.client.FunctionKeyHandler;
import com.rennero.raymedi.common.gwt.client.GWTUtil;
import com.rennero.raymedi.common.gwt.client.GearsUtil;
import com.rennero.raymedi.common.gwt.client.RemoteServerWrite;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.WindowCloseListener;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.ChangeListener;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DecoratedTabPanel;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FocusListener;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Hidden;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.KeyboardListener;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TracMaster extends Composite implements
        AsyncCallback, ClickListener, FocusListener,
        WindowCloseListener, ChangeListener, KeyboardListener {

    /**
     * Function-key bar keyed by the screen code as a string, built with a Gears database reader
     * and a RemoteServerWrite.
     */
    public class SessionKeyHandler extends FunctionKeyHandler {

        public SessionKeyHandler() {
            // Created only after SCREEN_CODE is parsed in the TracMaster constructor, so the key
            // set is looked up under the real code rather than the default 0.
            super("" + screenCode, GearsUtil.getDBReaderInstance(),
                    new RemoteServerWrite());
        }

        public void handleFunctionKey(int prgValue) {
            // prgValue is passed on unchanged, together with the bar itself; the
            // TransactionDataInterface implementation decides what each key does.
            gridPopulator.transactionKeyHandler(screenCode, prgValue, this);
        }
    }

    FlexTable layoutGrid = new FlexTable();
    
    /**
     * Created in baseLayout with one ScrollPanel tab per grid and exposed through getMasterTabs.
     */
    DecoratedTabPanel masterTabs = null; 
    
    /**
     * Grid taken from GRID_FILTER; it is placed in layout row 0 and carries the caption.
     */
    GFTGrid filterRow = null;
    

    /**
     * Stays 1 unless TRANS_SCREEN is given.
     */
    private int screenLayout = 1;
    private String screenName = "";
    /**
     * Totals label: "Net amount for " plus the caption, unless TRANS_TOTAL overrides it.
     */
    private String screentotName = "";
    private int screenCode = 0;
    TransactionDataInterface gridPopulator = null;
    GridValidatorInterface gridValidator = null;
    HashMap controlMap = null;
    /**
     * Three-cell status strip built in baseLayout and passed to the shared text box; showToolTip
     * writes into one of its cells.
     */
    FlexTable flxToolTip = null;
    HorizontalPanel btnPanel = null;

    SessionKeyHandler skh = null;
    /**
     * Footer container holding either the function-key bar or the KEY_PANEL buttons.
     */
    FocusPanel fp = new FocusPanel();
    TransTextBox textBox = null;
    boolean isLoadFunctionKey = true;
    boolean useTransLov = false;
    /**
     * The flag is also pushed to the shared text box, which exists only after the constructor has
     * found INITIAL_FOCUS.
     */
    public void setUseTransLov(boolean useTransLov) {
        this.useTransLov = useTransLov;
        textBox.setUseTransLOV(useTransLov);
    }

	public void setTransactionData(){};
	public DecoratedTabPanel getMasterTabs(){
		return masterTabs;
	}
	

    
    /**
     * Pixel sizes: lHeight and lWidth come from the browser window at construction, and the grid
     * and tab heights are derived from them.
     */
    int lHeight = 0;
    int lWidth = 0;
    int lArea = 0;
    int rArea = 0;
    int bArea = 0;
    int pArea = 0;
    int captionHeight = 30;
    int toolHeight = 15;
    int buttonHeight = 35;
    int itemGridHeight = 0;
    int invGridHeight = 0;
    int tabHeight = 0;
    int tabWidth = 0;
    public TracMaster(HashMap controlMap, GridValidatorInterface gridValidator,
            TransactionDataInterface gridPopulator) {

        this.controlMap = controlMap;
        this.gridValidator = gridValidator;
        this.gridPopulator = gridPopulator;
        // The caption also seeds the totals label; for example, caption "Sales" gives "Net amount
        // for Sales".
        if ((String) controlMap.get("TRANS_CAPTION") != null) {
            screenName = (String) controlMap.get("TRANS_CAPTION");
            screentotName = "Net amount for " + screenName;
        }

        // Read after the caption, so an explicit TRANS_TOTAL wins over the derived label.
        if ((String) controlMap.get("TRANS_TOTAL") != null) {
            screentotName = (String) controlMap.get("TRANS_TOTAL");
        }

        // Integer.parseInt throws NumberFormatException unless the value is a plain integer
        // string.
        if ((String) controlMap.get("SCREEN_CODE") != null) {
            screenCode = Integer.parseInt((String) controlMap.get("SCREEN_CODE"));
        }
        if ((String) controlMap.get("TRANS_SCREEN") != null) {
            screenLayout = Integer.parseInt((String) controlMap.get("TRANS_SCREEN"));
        }

        if ((GFTGrid) controlMap.get("GRID_FILTER") != null) {
        	filterRow = (GFTGrid) controlMap.get("GRID_FILTER");
        }

        // The value is unboxed from a Boolean, so the map must hold a Boolean under this key.
        if (controlMap.get("ISLOADFUNCTIONKEY") != null) {
            isLoadFunctionKey = (Boolean) controlMap.get("ISLOADFUNCTIONKEY");
        }

        if (!isLoadFunctionKey) {
            btnPanel = (HorizontalPanel) controlMap.get("KEY_PANEL");
        }

        // With function keys off, the KEY_PANEL buttons take the footer; if no panel is given, the
        // footer stays empty.
        if (isLoadFunctionKey) {
            fp.addKeyboardListener(this);
            skh = new SessionKeyHandler();
            skh.displayName(0);
            fp.add(skh);

        } else if (btnPanel != null) {
            fp.add(btnPanel);
        }
        //float:right
        if (btnPanel != null) {
            btnPanel.getElement().setAttribute("style", "float:right");
        }

        // The window size is read once; a 768 px client height gives lHeight 758 and tabHeight
        // 608.
        lHeight = Window.getClientHeight() - 10;
        lWidth = Window.getClientWidth();

        tabHeight = lHeight -150;
        // Must run before the text box is built below, because baseLayout creates flxToolTip,
        // which the text box receives.
        baseLayout(controlMap);
        filterRow.setText(0, 0, screenName);
        
        FlexTable.FlexCellFormatter frFormatter = filterRow.getFlexCellFormatter();
        frFormatter.setStyleName(0, 0, "trans-Header");
        frFormatter.setWidth(0, 0, "100%");

        HTMLTable.RowFormatter frRowFormat = filterRow.getRowFormatter();
        frRowFormat.setStyleName(0, "trans-Header");

        // One text box is shared: each tab grid and the filter row get the same instance, wired to
        // the validator and the status strip.
        if ((GFTGrid) controlMap.get("INITIAL_FOCUS") != null) {

            textBox = new TransTextBox((GFTGrid) controlMap.get("INITIAL_FOCUS"), gridValidator, flxToolTip);
            textBox.setStyleName("tran-TextBox");
            // GRIDS must hold at least TABS entries, because grids.get(i) is called for every
            // index below TABS.
            int noOfTabs = (Integer)controlMap.get("TABS");
            ArrayList<GFTGrid> grids = (ArrayList)controlMap.get("GRIDS");
            
            for(int i=0;i<noOfTabs;i++){
        
                grids.get(i).setWidth(lWidth + "px");
                grids.get(i).setTextBox(textBox, false);
            
            }
            filterRow.setTextBox(textBox, false);

        } else {
            // Without INITIAL_FOCUS the user is alerted and no shared text box is created.
            Window.alert("Set the Initial Focus");

        }

        initWidget(layoutGrid);

    }

    /**
     * Row heights are 30 px caption, itemGridHeight tabs, 15 px strip and 35 px footer; the first
     * cell of each row spans four columns.
     */
    private void baseLayout(HashMap ctrlMap) {

        // itemGridHeight is lHeight minus 80; for example, lHeight 758 leaves 678 px for the tab
        // panel.
        itemGridHeight = lHeight - (captionHeight + toolHeight + buttonHeight);
        int noOfTabs = (Integer)ctrlMap.get("TABS");
        layoutGrid.setWidth(lWidth + "px");
        layoutGrid.setHeight(tabHeight + "px");
        layoutGrid.setCellPadding(0);
        layoutGrid.setCellSpacing(0);
        layoutGrid.setStyleName("tran-tableBorder");

        // Status strip cells are 20%, 60% and 20% wide; columns 0 and 1 start with fixed labels.
        flxToolTip = new FlexTable();
        FlexTable.FlexCellFormatter ttFormat = flxToolTip.getFlexCellFormatter();
        flxToolTip.setWidth("100%");
        flxToolTip.setText(0, 0, "User Name");
        flxToolTip.setText(0, 1, "TruePOS");
        flxToolTip.setCellSpacing(0);
        flxToolTip.setCellPadding(0);

        ttFormat.setWidth(0, 0, "20%");
        ttFormat.setWidth(0, 1, "60%");
        ttFormat.setWidth(0, 2, "20%");

        ttFormat.setStyleName(0, 0, "tran-tooltip-left");
        ttFormat.setStyleName(0, 1, "tran-tooltip-center");
        ttFormat.setStyleName(0, 2, "tran-tooltip-right");

       
        FlexTable.FlexCellFormatter lgCellFormat = layoutGrid.getFlexCellFormatter();
        HTMLTable.RowFormatter lgRowFormat = layoutGrid.getRowFormatter();

        lgRowFormat.setStyleName(0, "trans-Header");
        
        

        // Rows 0 to 3 each span four columns at full window width, so the single widget in each
        // row stretches across the screen.
        lgCellFormat.setColSpan(0, 0, 4);
        lgCellFormat.setWidth(0, 0, lWidth + "px");

        lgCellFormat.setColSpan(1, 0, 4);
        lgCellFormat.setWidth(1, 0, lWidth + "px");

        lgCellFormat.setColSpan(2, 0, 4);
        lgCellFormat.setWidth(2, 0, lWidth + "px");

        lgCellFormat.setColSpan(3, 0, 4);
        lgCellFormat.setWidth(3, 0, lWidth + "px");


        lgCellFormat.setHeight(0, 0, captionHeight + "px");
        lgCellFormat.setHeight(1, 0, itemGridHeight + "px");        
        lgCellFormat.setHeight(2, 0, toolHeight + "px");
        lgCellFormat.setHeight(3, 0, buttonHeight + "px");
        

        masterTabs = new DecoratedTabPanel();
        masterTabs.setSize(lWidth + "px", itemGridHeight + "px");
        ArrayList<GFTGrid> grids = (ArrayList)ctrlMap.get("GRIDS");
        ArrayList<String> gridNames = (ArrayList)ctrlMap.get("GRIDNAMES");
        
        // One scrollable tab per grid, titled by the matching GRIDNAMES entry, which must also
        // hold at least TABS names.
        for(int i=0;i<noOfTabs;i++){
            
            ScrollPanel pnl = new ScrollPanel();
            pnl.add(grids.get(i));
            pnl.getElement().setAttribute("style", "background-color:#cccccc");
            pnl.setWidth(lWidth+"px");
            pnl.setStyleName("gwt-place-holder");
            masterTabs.add(pnl, gridNames.get(i));
        }
        
        // Needs TABS of at least 1, otherwise there is no tab 0 to select.
        masterTabs.selectTab(0);
        
        layoutGrid.setWidget(0, 0, filterRow);
        layoutGrid.setWidget(1, 0, masterTabs);
        
        // Row 2 gets no widget; it only keeps the toolHeight gap between the tabs and the footer.
        layoutGrid.setWidget(3, 0, fp);

        FlexTable.FlexCellFormatter fc = layoutGrid.getFlexCellFormatter();
        fc.setAlignment(2, 0, HasHorizontalAlignment.ALIGN_CENTER, HasVerticalAlignment.ALIGN_TOP);
        
        fc.setStyleName(3, 0, "trans-Footer");

    }

    private void configureKeys() {
    }

    public void onChange(Widget writer) {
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

    public void onClick(Widget sender) {
    }

    public void onFailure(Throwable caught) {
    }

    public void onFocus(Widget sender) {
    }

    public void onKeyDown(Widget sender, char keyCode, int modifiers) {
    }

    /**
     * Every key either breaks or falls to an empty default, so a key press on the footer panel has
     * no effect here.
     */
    public void onKeyPress(Widget sender, char keyCode, int modifiers) {
        switch (keyCode) {
            case KEY_BACKSPACE:
                break;
            case KEY_SHIFT:
            case KEY_CTRL:
            case KEY_ALT:
            case KEY_ESCAPE:
            case KEY_UP:
            case KEY_DOWN:
            case KEY_DELETE:
            case KEY_PAGEUP:
            case KEY_PAGEDOWN:
            case KEY_HOME:
            case KEY_END:
            default:
        }
    }

    public void onKeyUp(Widget sender, char keyCode, int modifiers) {
    }

    /**
     * Focus is set only once the widget is attached, since a detached element cannot take focus;
     * it relies on the constructor having created textBox.
     */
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

    public void setControlMap(HashMap controlMap) {


        this.controlMap = controlMap;
    }

    public void setGridPopulator(TransactionDataInterface gridPopulator) {


        this.gridPopulator = gridPopulator;

    }

    public void setGridValidator(GridValidatorInterface gridValidator) {


        this.gridValidator = gridValidator;
    }

    /**
     * Changes only the flag; the footer built in the constructor is not rebuilt.
     */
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

    /**
     * Replaces only this reference; the grids keep the instance they were given in the
     * constructor.
     */
    public void setTextBox(TransTextBox textBox) {


        this.textBox = textBox;
    }

    public void setScreenName(String screenName) {

        this.screenName = screenName;
    }

    //Util functions
     protected void setWidgetText(Map hp,String key,HasText b){
    // The widget text is set only when the map value passes GWTUtil.isNonNullString; otherwise the
    // widget keeps its current text.
    String val = ((String)hp.get(key));
          if(val != null && GWTUtil.isNonNullString(val)){
              b.setText(val);
        
          }
     }

     protected void setWidgetValue(Map hp,String key,Hidden b){
    // Same rule as setWidgetText, but writes the value of a Hidden field.
    String val = ((String)hp.get(key));
          if(val != null && GWTUtil.isNonNullString(val))
              b.setValue(val);
     }

     
     /**
      * col selects the strip cell: 0 left, 1 centre, 2 right. The call does nothing until
      * baseLayout has created the strip.
      */
     public void showToolTip(String toolTip,int col){
        
         if(flxToolTip != null)
            flxToolTip.setText(0, col, toolTip);
         
    }
     
     public void showTotal(String total, int col){
     }
}
