/*
 * Builds a GWT transaction screen out of grids and options that the caller passes in a map. The
 * constructor reads the caption, screen code, layout code and filter grid from the map. baseLayout
 * then sizes a FlexTable from the browser window and places the grids in it. Last, one
 * TransTextBox is created and attached to each grid that is present. Function keys are either
 * served by an inner FunctionKeyHandler, which forwards each key to the populator, or replaced by
 * a button panel taken from the map. onLoad later moves focus to that shared text box.
 */
package com.rennero.raymedi.common.trans.client;

import com.rennero.raymedi.common.gwt.client.FunctionKeyHandler;
import com.rennero.raymedi.common.gwt.client.GearsUtil;
import com.rennero.raymedi.common.gwt.client.RemoteServerWrite;
import com.google.gwt.core.client.GWT;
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
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.Hidden;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.KeyboardListener;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.HashMap;
import java.util.Map;

/**
 * Of the listener interfaces implemented here, the constructor registers this object only as the
 * keyboard listener of fp; the other callbacks do nothing.
 */
public class SpaTrans extends Composite  implements AsyncCallback,ClickListener,FocusListener,WindowCloseListener,ChangeListener,KeyboardListener{


    HorizontalPanel layoutScreen = new HorizontalPanel();
    FlexTable layoutGrid = new FlexTable();
    FlexTable layoutParty = new FlexTable();
    ScrollPanel spParty = new ScrollPanel();
    ScrollPanel spPO = new ScrollPanel();

    /**
     * TRANS_SCREEN is compared against these codes; only APPOINTMENT_LAYOUT places the grids into
     * layoutGrid, and it is also the default.
     */
    private int APPOINTMENT_LAYOUT = 1;
    private int MAST_WITHPO = 2;

    private int screenLayout = APPOINTMENT_LAYOUT;
    private String screenName = "";
    /**
     * Starts as "Net amount for " plus the caption; a TRANS_TOTAL entry replaces it because that
     * key is read second.
     */
    private String screentotName = "";
    private int screenCode = 0;
    private int partyCol = 0;

    public Image custImage = new Image();

    private boolean invGridVisible = false;

    TransactionDataInterface gridPopulator=null;
    GridValidatorInterface gridValidator=null;
    HashMap controlMap=null;
    GFTGrid gridPartyInfo=null;
    GFTGrid gridTransInfo=null;
    GFTGrid gridTransSupport=null;
    GFTGrid gridItems=null;
    GFTGrid filterRow=null;
    FlexTable flxToolTip=null;
    GFTScrollGrid itemGrid=null    ;
    GFTScrollGrid itemListGrid=null;
    HorizontalPanel btnPanel=null;
    HorizontalPanel remarksContainer = new HorizontalPanel();
    SessionKeyHandler skh = null;
    FlexTable flxTotalAmt = new FlexTable();
    FocusPanel fp = new FocusPanel();
    FlexTable categoryContainer=null;
    ScrollPanel upperButtonContainer=null;
    FlexTable customerText=null;
    public int categoryHeight = 0;
    String contextPath=null;
    private Label dumpLabelHor = new Label();
	private Label dumpLabelHor1 = new Label();
    TransTextBox textBox = null;
    boolean isLoadFunctionKey = true;
    boolean useTransLov = false;

    /**
     * textBox is only created when the map has INITIAL_FOCUS, so this must not be called before
     * that has happened.
     */
    public void setUseTransLov(boolean useTransLov) {
        this.useTransLov = useTransLov;
        textBox.setUseTransLOV(useTransLov);
    }


    /**
     * Created inside the constructor after SCREEN_CODE is parsed, so the key handler is registered
     * under that code as text, or under "0" when the code is absent.
     */
    public class SessionKeyHandler extends FunctionKeyHandler
    {

        public SessionKeyHandler()
        {
            super(""+screenCode,GearsUtil.getDBReaderInstance(),new  RemoteServerWrite());

        }

        /**
         * Each function key is passed on, with this handler, to the populator together with the
         * screen code; the populator decides what the key does.
         */
        public void handleFunctionKey(int prgValue)
        {
            gridPopulator.transactionKeyHandler(screenCode, prgValue,this);
        }

    }

        /**
         * Defaults to loading function keys and to zero party columns.
         */
        public SpaTrans(HashMap controlMap,GridValidatorInterface gridValidator,TransactionDataInterface gridPopulator) {
               this(controlMap,gridValidator,gridPopulator,true,0);
        }

        public  SpaTrans(HashMap controlMap,GridValidatorInterface gridValidator,TransactionDataInterface gridPopulator,int partyCols)
        {
            this(controlMap,gridValidator,gridPopulator,true,partyCols);
        }

        /**
         * The map must hold GRID_FILTER and GRID_3, because filterRow and gridItems are used below
         * without a null check.
         */
        public SpaTrans(HashMap controlMap,GridValidatorInterface gridValidator,TransactionDataInterface gridPopulator,boolean isLoadFunctionKey,int partyCols) {

            this.isLoadFunctionKey = isLoadFunctionKey;
            this.controlMap = controlMap;
            this.gridValidator = gridValidator;
            this.gridPopulator = gridPopulator;
            // Example: TRANS_CAPTION "Sales" gives screentotName "Net amount for Sales".
            if( (String)controlMap.get("TRANS_CAPTION") != null)
            {
                screenName = (String) controlMap.get("TRANS_CAPTION");
                screentotName="Net amount for "+screenName;
            }
            if( (String)controlMap.get("TRANS_TOTAL") != null)
            {
                screentotName = (String)controlMap.get("TRANS_TOTAL");
            }
            if( (String)controlMap.get("SCREEN_CODE") != null)
            {
                // Integer.parseInt throws NumberFormatException if the entry is not a whole
                // number.
                screenCode = Integer.parseInt((String)controlMap.get("SCREEN_CODE"));
            }
            if( (String)controlMap.get("TRANS_SCREEN") != null)
            {
                screenLayout = Integer.parseInt((String)controlMap.get("TRANS_SCREEN"));
            }

            if( (GFTGrid) controlMap.get("GRID_FILTER") != null)
            {
                filterRow = (GFTGrid) controlMap.get("GRID_FILTER");
            }

            if( controlMap.get("INVGRID_VISIBLE") != null)
            {
                // The value is unboxed as a Boolean, so an entry of any other type throws
                // ClassCastException.
                invGridVisible =  (Boolean)controlMap.get("INVGRID_VISIBLE");
            }

            // Without function keys, the KEY_PANEL from the map takes the place of the key handler
            // inside fp; if it is absent, fp stays empty.
            if(!isLoadFunctionKey)
                btnPanel =  (HorizontalPanel)controlMap.get("KEY_PANEL");

            // fp receives the key events; onKeyPress is the method that receives them here.
            if(isLoadFunctionKey){
                fp.addKeyboardListener(this);
                skh = new SessionKeyHandler();
                skh.displayName(0);
                fp.add(skh);
            }else
                if(btnPanel != null)
                    fp.add(btnPanel);


           this.partyCol = partyCols;
          // Must run before the text box is wired up, because it assigns gridPartyInfo,
          // gridTransInfo, gridItems, gridTransSupport and flxToolTip, and those are used below.
          baseLayout();

          // Keeps the base URL up to the module name. Example: ".../app/shop/" with module "shop"
          // becomes ".../app/", which is then used as the root for the default customer image.
          contextPath = GWT.getModuleBaseURL().substring(0, GWT.getModuleBaseURL().indexOf(GWT.getModuleName()));

           custImage.setUrl(contextPath+"images/sam_customer.png");

           filterRow.setHTML(0, 0, WPClientUtil.getResourceItem(screenName));
           FlexTable.FlexCellFormatter frFormatter = filterRow.getFlexCellFormatter();
           frFormatter.setStyleName(0,0,"trans-heading");

           if( (GFTGrid)controlMap.get("INITIAL_FOCUS") != null)
           {
             // A single text box is shared by every grid; tooltip column 1 is the wide 98% middle
             // cell of flxToolTip.
             textBox  = new TransTextBox((GFTGrid)controlMap.get("INITIAL_FOCUS"),gridValidator,flxToolTip);
             textBox.setToolTipColumn(1);
             textBox.setStyleName("tran-TextBox");
             textBox.setToolTipColumn(1);
             if( gridTransInfo!=null)
                 gridTransInfo.setTextBox(textBox,false);
             gridItems.setTextBox(textBox,false);
             if(gridPartyInfo!=null)
               gridPartyInfo.setTextBox(textBox,false);

             filterRow.setTextBox(textBox,false);
             if(gridTransSupport!=null)
               gridTransSupport.setTextBox(textBox,false);
           }
           else
           {
            // In this case textBox stays null, so onLoad and setUseTransLov would fail later.
            Window.alert("Set the Initial Focus");
           }
           // layoutScreen is the panel that baseLayout created, not the one made by the field
           // initializer.
           layoutScreen.add(layoutGrid);
          initWidget(layoutScreen);
        }


        /**
         * Reads the grids from the map by their fixed keys and wraps GRID_3 in a scroll grid. For
         * the appointment layout it lays out five rows: heading, category column beside party
         * info, item list, item grid, and key panel. Sizes are derived from the window size at
         * call time.
         */
        private void baseLayout()
        {
           int captionHeight = 35;
           int toolHeight = 0;
           int partyHeight = 100;
           int buttonHeight = 38;
           int itemGridHeight = 0;
           int itemContinerHeight = 140;

           int categoryColumnWidth = 400;

           int lHeight = 0;
           int lWidth  = 0;

           lHeight = Window.getClientHeight();
           // The 6 pixels taken off the client width keep every row width below the window width.
           lWidth   =  Window.getClientWidth()-6;

           flxToolTip  = new FlexTable();
           custImage.setStyleName("conf-customerImage");
           FlexTable.FlexCellFormatter ttFormat = flxToolTip.getFlexCellFormatter();
           flxToolTip.setWidth("100%");
           flxToolTip.setText(0, 0, "");
           flxToolTip.setText(0, 1, "");
           flxToolTip.setText(0, 2, "");
           flxToolTip.setCellSpacing(0);
           flxToolTip.setCellPadding(0);
           ttFormat.setWidth(0, 0, "1%");
           ttFormat.setWidth(0, 1, "98%");
           ttFormat.setWidth(0, 2, "1%");
           ttFormat.setStyleName(0,0,"tran-tooltip-center");
           ttFormat.setStyleName(0,1,"tran-tooltip-center");
           ttFormat.setStyleName(0,2,"tran-tooltip-center");

           gridPartyInfo=(GFTGrid)controlMap.get("GRID_1");
           gridTransInfo=(GFTGrid)controlMap.get("GRID_2");
           gridItems = (GFTGrid)controlMap.get("GRID_3");
           gridTransSupport=(GFTGrid)controlMap.get("GRID_4");

           itemGrid=new GFTScrollGrid(gridItems);
           itemGrid.setGridBackGroundColor("#cccccc");

           // Replaces the instance made by the field initializer, so any setup on the earlier
           // panel is lost.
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

          // the item grid takes whatever height the fixed rows leave over
          itemGridHeight = lHeight-(captionHeight+itemContinerHeight+partyHeight+toolHeight+buttonHeight);

          layoutParty = new FlexTable();
          // Example: a client width of 1206 gives lWidth 1200, so the party table is 1200-400-20 =
          // 780px wide, which is the space left beside the category column.
          layoutParty.setWidth(lWidth-categoryColumnWidth-20+"px");

           if(screenLayout == APPOINTMENT_LAYOUT)
           {
        	   
              // These map entries are cast without checks, so they must be of the types shown
              // whenever the appointment layout is used.
              categoryContainer = (FlexTable)controlMap.get("GRID_5");
              itemListGrid=(GFTScrollGrid)controlMap.get("GRID_6");
              customerText = (FlexTable)controlMap.get("GRID_7");
             
              // The item list keeps a fixed height: 140 - 10 = 130px.
              itemListGrid.setHeight((itemContinerHeight-10)+"px");
                 itemListGrid.getMainPanel().setHeight((itemContinerHeight-10)+"px");

              lgCellFormat.setColSpan(0, 0, 2);
              lgCellFormat.setWidth(0, 0, lWidth+"px");

              // Cell (1,0) spans rows 1 and 2, so in row 2 the logical cell (2,0) appears in the
              // right-hand column; that is why its width is the party width and not the category
              // width.
              lgCellFormat.setRowSpan(1, 0, 2);
              lgCellFormat.setWidth(1, 0, categoryColumnWidth+20+"px");
              lgCellFormat.getElement(1, 0).setAttribute("style", "vertical-align:top;background-color:#eaeaea;padding-left:20px;");
              lgCellFormat.setStyleName(1, 1, "gwt-Labelholder");
              lgCellFormat.setWidth(1, 1, lWidth-categoryColumnWidth-20+"px");
              lgCellFormat.setHeight(1, 1, partyHeight+"px");
              lgCellFormat.setStyleName(2, 0, "gwt-Labelholder");
              lgCellFormat.setWidth(2, 0, lWidth-categoryColumnWidth-20+"px");
              lgCellFormat.setHeight(2,0,itemContinerHeight+"px");
              lgCellFormat.setWidth(3, 0, lWidth+"px");
              lgCellFormat.setColSpan(3, 0, 2);
              lgCellFormat.setHeight(3,0,itemGridHeight+"px");
              lgCellFormat.setColSpan(4,0,2);
              lgCellFormat.setWidth(4, 0, lWidth+"px");

              layoutGrid.setWidget(0, 0, filterRow);
              layoutGrid.setWidget(1, 0, categoryContainer);
              layoutGrid.setWidget(1, 1, layoutParty);
              layoutGrid.setWidget(2, 0, itemListGrid);
              layoutGrid.setWidget(3, 0, itemGrid);
              layoutGrid.setWidget(4, 0, fp);
              // With the fixed sizes this is 100 + 140 = 240, the height covered by the category
              // column.
              categoryHeight = partyHeight+itemContinerHeight ;

           }

           FlexTable.FlexCellFormatter lgPartyCellFormat = layoutParty.getFlexCellFormatter();
           // The customer image spans two rows on the left. The party grid is put into spParty but
           // kept hidden until something else shows it.
           if(screenLayout == APPOINTMENT_LAYOUT && gridPartyInfo!=null)
           {
        	   spParty.add(gridPartyInfo);
               spParty.setVisible(false);
               spParty.setStyleName("tran-party-holder");
               layoutParty.getFlexCellFormatter().setRowSpan(0, 0, 2);
               layoutParty.setWidget(0, 0, custImage);
               layoutParty.setWidget(0, 1, customerText);
               layoutParty.setWidget(1, 1, upperButtonContainer);
               layoutParty.setWidget(0, 2, spParty);
           }


           // These formatter calls run whatever the layout is, so they create the party cells even
           // when the block above was skipped.
           lgPartyCellFormat.setHeight(0, 0, partyHeight+"px");
           lgPartyCellFormat.setWidth(0, 0,"100px");
           lgPartyCellFormat.setStyleName(0, 1, "spa-heading");
           lgPartyCellFormat.setStyleName(1, 0, "spa-Buttonheading");

           if(screenLayout == APPOINTMENT_LAYOUT)
               spParty.setHeight(partyHeight + "px");
          // The total row is split 40/60 between the "Total :" label and the amount, which starts
          // at 0.00.
          flxTotalAmt.setStyleName("trans-theamHolder");
          flxTotalAmt.setText(0,0,"Total :");
          flxTotalAmt.setText(0,1,"0.00");
          flxTotalAmt.setWidth("99%");
          flxTotalAmt.getFlexCellFormatter().setStyleName(0, 0, "trans-total");
          flxTotalAmt.getFlexCellFormatter().setStyleName(0, 1, "trans-totalAmt");
          flxTotalAmt.getFlexCellFormatter().setWidth(0, 0, "40%");
          flxTotalAmt.getFlexCellFormatter().setWidth(0, 1,"60%");

           lgCellFormat.setStyleName(4, 0, "trans-footer");

           // Example: with a client height of 800, itemGridHeight is 800-(35+140+100+0+38) = 487,
           // so both the grid and its main panel get 467px.
           itemGrid.setHeight(itemGridHeight-20 + "px");
           itemGrid.getMainPanel().setHeight(itemGridHeight-20 + "px");

           itemGrid.setWidth(lWidth+"px");
           itemGrid.getMainPanel().setWidth(lWidth + "px");

        }


    private void configureKeys()
    {
    }

    public HashMap getControlMap()
    {
        return controlMap;
    }

    public TransactionDataInterface getGridPopulator()
    {
        return gridPopulator;
    }

    public FlexTable getToolTipGrid()
    {
        return flxToolTip;
    }

    public GridValidatorInterface getGridValidator()
    {
        return gridValidator;
    }

    public GFTScrollGrid getItemGrid()
    {
       return itemGrid;
    }

    public boolean getLoadFunctionKey()
    {
        return isLoadFunctionKey;
    }

   public int getScreenCode()
   {
       return screenCode;
   }

   public int getScreenLayout()
   {
       return screenLayout;
   }

    public String getScreentotName()
    {
        return screentotName;
    }

    public TransTextBox getTextBox()
    {
        return textBox;
    }

    public String getScreenName()
    {
        return screenName;
    }

    public void onChange(Widget w)
    {
    }

    public void onClick(Widget w)
    {
    }

    public void onFailure(Throwable caught)
    {
    }

    public void onFocus(Widget sender)
    {
    }

    public void onKeyDown(Widget w, char keyCode, int modifiers)
    {
    }

    /**
     * Every key branch just breaks, so key presses on fp have no effect here.
     */
    public void onKeyPress(Widget w, char keyCode, int modifiers)
    {
        switch(keyCode)
        {
            case  KeyboardListener.KEY_UP:
            case  KeyboardListener.KEY_DOWN:
                break;
            case  KeyboardListener.KEY_ESCAPE:
                break;
            case  KeyboardListener.KEY_PAGEUP:
                break;
            case  KeyboardListener.KEY_PAGEDOWN:
                break;
            case  KeyboardListener.KEY_END:
                break;
            case  KeyboardListener.KEY_HOME:
                break;
            case  KeyboardListener.KEY_SHIFT:
            case  KeyboardListener.KEY_CTRL:
            case  KeyboardListener.KEY_ALT:
            case  KeyboardListener.KEY_DELETE:
            case  KeyboardListener.KEY_BACKSPACE:
                break;
            default:
                break;
        }        
    }

    public void onKeyUp(Widget w, char keyCode, int modifiers)
    {
    }

    /**
     * Focus can only be set once the widget is attached, which is why it happens here and not in
     * the constructor; textBox must exist.
     */
    @Override
    protected void onLoad() {
        super.onLoad();
        textBox.setFocus(true);

    }

    public void onLostFocus(Widget sender)
    {
    }

     public void onSuccess(Object result)
    {
    
    }

    public void onWindowClosed()
    {
    }

    public String onWindowClosing()
    {
        return "";
    }

    /**
     * Only replaces the field; the layout built by the constructor from the earlier map is not
     * rebuilt.
     */
    public void setControlMap(HashMap controlMap)
    {
        this.controlMap = controlMap;
    }

    public void setGridPopulator(TransactionDataInterface gridPopulator)
    {
        this.gridPopulator = gridPopulator;
    }

    public void setGridValidator(GridValidatorInterface gridValidator)
    {
        this.gridValidator = gridValidator;
    }

    public void SetLoadFunctionKey(boolean isLoadFunctionKey)
    {
        this.isLoadFunctionKey = isLoadFunctionKey;
    }

    public void setScreenCode(int screenCode)
    {
        this.screenCode = screenCode;
    }

    /**
     * Changes only the stored code; the rows placed by baseLayout stay as they are.
     */
    public void setScreenLayout(int screenLayout)
    {
     this.screenLayout = screenLayout;
    }

    public void setScreentotName(String screentotName)
    {
        this.screentotName = screentotName;
    }

    public void setTextBox(TransTextBox textBox)
    {
        this.textBox = textBox;
    }

    public void setTransactionData() {
    }

  public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

  /**
   * Copies the value only when isNonNullString accepts it, so a blank, "null" or "undefined" entry
   * leaves the widget's current text untouched.
   */
  protected void setWidgetText(Map hp,String key,HasText b)
   {
     String val = (String)hp.get(key);
     if(val != null && isNonNullString(val))
     {
      b.setText(val);
     }
   }

   /**
    * Works the same way as setWidgetText, but writes the value of a Hidden field.
    */
   protected void setWidgetValue(Map hp,String key,Hidden b)
   {
     String val = (String)hp.get(key);
     if(val != null && isNonNullString(val))
     {
      b.setValue(val);
     }
   }

  /**
   * Column 1 is the wide middle cell; columns 0 and 2 are the narrow side cells. Nothing happens
   * before baseLayout has built the table.
   */
  public void showToolTip(String toolTip,int col)
 {
    if( flxToolTip != null)
     flxToolTip.setText(0,col,toolTip);
 }

  /**
   * Treats text that is empty after trimming, or that equals "null" or "undefined" in any case, as
   * absent. Example: " NULL " gives false, " x " gives true.
   */
  public static boolean isNonNullString(String s)
  {
      if (s == null || s.trim().length() <= 0 || s.trim().equalsIgnoreCase("null") || s.trim().equalsIgnoreCase("undefined"))
          return false;
      return true;
  }

  public void showToolHtmlTip(String toolTip,int col)
 {
    if( flxToolTip != null)
     flxToolTip.setHTML(0,col,toolTip);
 }

  /**
   * Example: mode "Edit" shows the resource text for the caption followed by two spaces and
   * "[Edit]". A blank mode shows the plain caption, and a null mode throws.
   */
  public void setScreenTitle(String mode)
 {
  if(mode.trim().length() > 0)
  {
   filterRow.setHTML(0, 0, WPClientUtil.getResourceItem(screenName)+"  "+"["+mode+"]");
  }
  else
  {
   filterRow.setHTML(0, 0, WPClientUtil.getResourceItem(screenName));
  }
 }

 /**
  * A null URL falls back to the default customer image under contextPath.
  */
 public void setCustImageUrl(String url) {
    if(url != null){
        custImage.setUrl(url);
    }else{
        custImage.setUrl(contextPath+"images/sam_customer.png");
    }
 }

 public String getCustImageUrl(){
     return custImage.getUrl();
 }

 /**
  * 240 after the appointment layout is built, otherwise 0.
  */
 public  int getCategoryHeight() {
      return categoryHeight;
 }
}
