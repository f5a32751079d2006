/*
 * Runs a modal tender dialog that splits a bill across payment types and returns the split as a
 * flat list of strings. The payment types are cash, credit, card, cheque, outstanding adjustment,
 * compliment, due bill, on-approval, round-off and a foreign currency. Three GFTGrid instances
 * work together: the cashier types into the detail grid, the tender grid mirrors one amount per
 * payment type, and the total grid shows bill total, tender sum and balance, which addTenderAmount
 * recomputes through getBalanceAmount or nextTender. As each detail cell is confirmed the grid
 * calls validate, which auto-fills the remaining balance, checks limits and moves the one shared
 * TransTextBox to the next offered tender through enableTender. saveBill, reached from Ok or the k
 * key, runs the final checks and fills tenderList, then either posts card data through a hidden
 * Plutus form or notifies the registered TenderListener objects and closes.
 */
package com.rennero.raymedi.common.mfw.client;

import com.rennero.raymedi.common.gwt.client.FunctionKeyHandler;
import com.rennero.raymedi.common.gwt.client.GWTUtil;
import com.rennero.raymedi.common.gwt.client.GearsUtil;
import com.rennero.raymedi.common.trans.client.GFTGrid;
import com.rennero.raymedi.common.trans.client.GridValidatorInterface;
import com.rennero.raymedi.common.trans.client.TransControlInterface;
import com.rennero.raymedi.common.trans.client.TransTextBox;
import com.rennero.raymedi.common.trans.client.TransactionDataInterface;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.ChangeListener;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FlexTable.FlexCellFormatter;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.KeyboardListener;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The grid interfaces let the three GFTGrid instances call back into validate, setLovResultData
 * and the grid-aware onKeyPress. Of the plain widget listener methods, only onClick has a body.
 * Which tenders are offered is held in static eShow flags, so it is shared by every Tender
 * instance.
 */
public class Tender  extends DialogBox implements ClickListener,ChangeListener,KeyboardListener,TransactionDataInterface,GridValidatorInterface,TransControlInterface{

	/**
	 * Holds the whole layout and becomes the dialog's single child widget at the end of the
	 * constructor.
	 */
	FocusPanel fp=new FocusPanel();

	/**
	 * Outer table with three rows: the inner table in row 0, the totals grid in row 1 and the
	 * button panel in row 2.
	 */
	FlexTable layout=new FlexTable();
	/**
	 * Puts the tender grid in column 0 and the detail grid in column 1, side by side.
	 */
	FlexTable innerTbl=new FlexTable();
	/**
	 * Cell formatters used only for top-left alignment of the layout cells in the constructor.
	 */
	FlexCellFormatter ft=layout.getFlexCellFormatter();
	FlexCellFormatter it=innerTbl.getFlexCellFormatter();
	
	HorizontalPanel btnPnl=new HorizontalPanel();
	/**
	 * Both buttons are created with this class as ClickListener, so clicks reach onClick; the
	 * underlined letters match the k and n hot keys handled in onKeyPress.
	 */
	Button ok=new Button("O<u>k</u>",this);
	Button cancel=new Button("Ca<u>n</u>cel",this);
    /**
     * Hidden on every enableTender call; its text is read only in onClick when
     * branchAuthentication is 2, where its digits must equal the digits of cardNo.
     */
    PasswordTextBox swipeBox =new PasswordTextBox();
	/**
	 * KEYS and VALUES lists for the card name list box, filled in createGrids; display text and
	 * stored value are the same strings.
	 */
	HashMap cboMap=new HashMap();
	ArrayList<String> cbokeys=new ArrayList<String>();
	ArrayList<String> cboValues=new ArrayList<String>();
	
	/**
	 * KEYS and VALUES lists for the card authentication list box: value "0" for manual entry and
	 * "1" for the Plutus path in saveBill.
	 */
	ArrayList<String> cdSerKeys=new ArrayList<String>();
	ArrayList<String> cdSerValues=new ArrayList<String>();
	HashMap serMap=new HashMap();
	
	/**
	 * KEYS and VALUES lists for the currency return mode list box; saveBill writes "1" into the
	 * return mode slot only when value "1" is selected.
	 */
	HashMap cboRMap=new HashMap();
	ArrayList<String> cboRkeys=new ArrayList<String>();
	ArrayList<String> cboRValues=new ArrayList<String>();
	
	/**
	 * Lookup settings for the currency name cell, filled by setCurrencyLov in the constructor;
	 * validate adds a PARAM_MAP to it just before the lookup opens.
	 */
	HashMap currencyLov=new HashMap();
	

	    /**
	     * All three grids stay null until createGrids runs, so every method that reads them
	     * depends on the constructor having called createGrids first.
	     */
	    GFTGrid tenderGrid=null;
	    GFTGrid detailGrid=null;
	    public GFTGrid totalGrid=null;
	   	    
		/**
		 * The one editor shared by all grids; enableTender detaches it from its current cell and
		 * places it on the chosen tender's first row.
		 */
		public TransTextBox textBox =null;
		
		
		HashMap currencyMap = new HashMap();
		
		
		/**
		 * Fields of the hidden form posted for Plutus card payments; plutusIntgration lays them
		 * out and names them, and saveBill fills the card fields and submits.
		 */
		FormPanel plutusForm=new FormPanel();
		FlexTable plutusContainer = new FlexTable();
		TextBox plutusCardNo= new TextBox();
		TextBox plutusLocID= new TextBox();
		TextBox plutusCustNo= new TextBox();
		TextBox plutusAmt=new TextBox();
		TextBox track1=new TextBox();
		TextBox frmType=new TextBox();
		TextBox track2 =new TextBox();
		Button plutusCancel=new Button("Cancel");
		DialogBox plutusDialog=new DialogBox();
		/**
		 * Screen position, in pixels, at which the constructor places the tender dialog.
		 */
		int popupLeft = 210;
		int popupTop = 50;
		public Label msg = new Label();
		/**
		 * Compared with SalesBill and SalesOrder; the extra amount and credit checks in
		 * validateTenderAmount and saveBill apply only for those two values.
		 */
		public int m_TransType = 0;
		/**
		 * Index of the tender currently shown, one of the Show constants; it starts at ShowCash
		 * (0), so the constructor opens the dialog on the cash row.
		 */
		public int showTender = 0;
	    /**
	     * Mode strings for mmode; in this class only ADDMODE (constructor) and EDITMODE (currency
	     * name handling in validate) are compared.
	     */
	    public static final String ADDMODE="ADD";
	    public static final String EDITMODE="EDIT";
	    public static final String VIEWMODE="VIEW";
	    public static final String DELMODE="DELETE";
	    public static final String LOADMODE="LOADMODE";
	    public static final String CANMODE="CANCEL";
	    
	    
	    
		/**
		 * Selectors passed to enableTender and named by the hot keys in onKeyPress; their order
		 * matches the letter labels written in createGrids.
		 */
		public static final int ShowCash=0;
		public static final int ShowCredit=1;
		public static final int ShowCard=2;
		public static final int ShowCheque=3;
		public static final int ShowOutstanding=4;
		public static final int ShowCompliment=5;
		public static final int ShowDueBill=6;
		public static final int ShowOnApproval = 7;
	    public static final int ShowOnRoundOff = 8;
	    public static final int ShowOnMultiCurrency = 9;
	    public static final int ShowAll = 10;
	    
	    /**
	     * Slot indexes in tenderList; saveBill fills slots 0 to 30 in exactly this order, and
	     * setEditTender reads them back by the same numbers.
	     */
	    public static final int gg_row_Tender_CashAmt=0;
	    public static final int gg_row_Tender_CreditAmt  =1;
	    public static final int gg_row_Tender_ChequeAmt  =2;
	    public static final int gg_row_Tender_CouponAmt  =3;
	    public static final int gg_row_Tender_CreditCardAmt=4;
	    public static final int gg_row_Tender_ChequeNo  =5;
	    public static final int gg_row_Tender_ChequeDate  =6;
	    public static final int gg_row_Tender_BankName  =7;
	    public static final int gg_row_Tender_TenderAmount =8;
	    public static final int gg_row_Tender_TenderBalance=9;
	    public static final int gg_row_Tender_ServicePercent=10;
	    public static final int gg_row_Tender_ServiceAmount=11;
	    public static final int gg_row_Tender_AdvanceAmount=12;	    
	    public static final int gg_row_Tender_Compliment=13;
	    public static final int gg_row_Tender_ApprovalCode=14;
	    public static final int gg_row_Tender_CardName   =15;
	    public static final int gg_row_Tender_CardNo     =16;
	    public static final int gg_row_Tender_DueAmount     =17;
	    public static final int gg_row_Tender_OnApprovalAmount  =18;
	    public static final int gg_row_Tender_RoundOff  =19;
	    public static final int gg_row_Tender_CardMode =20;
		public static final int gg_row_Tender_CurrencyMode=21;
		public static final int gg_row_Tender_CurrencyCode=22;
		public static final int gg_row_Tender_ExchangeRate=23;
		public static final int gg_row_Tender_CurrencyAmt=24;
		public static final int gg_row_Tender_CurrencyTender=25;
		public static final int gg_row_Tender_CurReturnMode=26;
		public static final int gg_row_Tender_CurReturnAmt=27;
		public static final int gg_row_Tender_CurrencyEqual=28;
		public static final int gg_row_Tender_CurrencyName=29;
		public static final int gg_row_Tender_CConversion=30;
		/**
		 * Number of slots in tenderList, one past the last index.
		 */
		public static final int gg_row_Tender_Rows=31;
		
		
		/**
		 * Set from the constructor's mode argument; anything other than ADD reloads values from
		 * tenderList when the list is not empty.
		 */
		public String mmode = ADDMODE;
		/**
		 * Transaction type codes checked against m_TransType; a sales bill gets the full set of
		 * amount checks in saveBill, and a sales order also puts any unpaid balance into the
		 * credit slot.
		 */
		public static final int SalesBill = 7;
		public static final int SalesOrder = 11;
		
		/**
		 * Output of the dialog: saveBill fills 31 string slots indexed by the gg_row constants;
		 * setEditTender reads the same slots to reload an earlier tender.
		 */
		public ArrayList tenderList = new ArrayList();
		
		
		/**
		 * These flags are static, so every Tender instance shares them and they keep their values
		 * between dialogs. createGrids rewrites the credit, card and cheque flags, and the cash
		 * flag in one branch. They decide which tender validate jumps to next and which hot keys
		 * onKeyPress honours.
		 */
		public static boolean eShowCash=true;
		public static boolean eShowCredit=false;
		public static boolean eShowCard=false;
		public static boolean eShowCheque=false;
		public static boolean eShowOutstanding=false;
		public static boolean eShowCompliment=false;
		public static boolean eShowDuebill=false;
		public static boolean eShowOnApproval = false;
	    public static boolean eShowOnRoundOff = false;
	    public static boolean eShowOnMultiCurrency = false;
	    
	    public static boolean eShowAll=false;

		/**
		 * One-time auto-fill markers: the first time a tender's amount cell is confirmed blank,
		 * validate fills in the remaining balance and sets the flag, so a later blank entry stays
		 * blank.
		 */
		private boolean enterCash = false;
		private boolean enterCard = false;
		private boolean enterCheque = false;
		private boolean enterCompliment = false;
		private boolean enterDueBill = false;
		private boolean enterOnApproval = false;
		private boolean enterOnRoundOff = false;
		private boolean enterMultiCurrency = false;
		
		
		/**
		 * Configuration maps handed to the three GFTGrid constructors; detailMap also receives the
		 * currency lookup keys later, in validate.
		 */
		HashMap tenderMap=new HashMap();
		HashMap detailMap=new HashMap();
		HashMap totalMap=new HashMap();
		/**
		 * Lookup query parameters for the currency lookup, set in validate just before the lookup
		 * opens.
		 */
		HashMap currencyParamMap=new HashMap();
		/**
		 * Row numbers in the tender grid, one per payment type; t_row_total (10) is the row count
		 * passed as ROWS.
		 */
		public int t_row_cash=0;
		public int t_row_credit=1;
		public int t_row_card=2;
		public int t_row_cheque=3;
		public int t_row_outstanding=4;
		public int t_row_compliment=5;
		public int t_row_dueamount=6;
		public int t_row_onApproval = 7;
		public int t_row_onRoundOff = 8;
		public int t_row_MultiCurrency = 9;
		public int t_row_total=10;
		
		
		/**
		 * Card detail passed to the constructor; onClick compares its digits with the swipe box,
		 * and saveBill uses a local variable of the same name for the card number it stores.
		 */
		public String cardNo="";
		/**
		 * Credit limit from the constructor; validateTenderAmount and saveBill reject credit above
		 * it, and assignValues adds service charge only while the credit entered is within it.
		 */
		public double creditAvail = 0;
    	
		
	    /**
	     * Row numbers in the total grid; tg_row_total (5) is the row count. The advance row is
	     * hidden, but addTenderAmount still adds its value into the tender total.
	     */
	    public int tg_row_totalAmt = 0;	    
	    public int tg_row_outstandingAmt = 1;
	    public int tg_row_advanceAmt = 2;
	    public int tg_row_tenderAmt = 3;
	    public int tg_row_balance = 4;
	    public int tg_row_total = 5;
	    
		/**
		 * Row numbers in the detail grid; d_row_total (28) is passed as ROWS, so rows 0 to 27
		 * exist. Card rows are 2 to 6, cheque rows 7 to 10, and the currency rows 18 to 26.
		 */
		private int d_row_cashAmt = 0;
		private int d_row_creditAmt = 1;
		private int d_row_cardAmt = 2;
		private int d_row_cardMode = 3;
		private int d_row_cardNo = 4;
	    private int d_row_cardBank = 5;
	    private int d_row_approvalCode = 6;
		private int d_row_chequeAmt = 7;
		private int d_row_chequeNo = 8;
		private int d_row_chequeDate = 9;
	    private int d_row_chequeBank = 10;
	    private int d_row_creditServPerc = 11;
	    private int d_row_creditServAmt = 12;
	    public int d_row_OutstandingAdj = 13;
	    public int d_row_Compliment = 14;
	    public int d_row_DueBill = 15;
	    public int d_row_OnApproval = 16;
		public int d_row_RoundOff = 17;

		public int d_row_CurrencyMode = 18;
		public int d_row_CurrencyCode = 19;
		public int d_row_CurrencyName = 20;
		public int d_row_ExchangeRate = 21;
		public int d_row_CurrencyAmt = 22;
		
		public int d_row_CurrencyTender = 23;
		public int d_row_CurReturnMode = 24;
		public int d_row_CurReturnAmt = 25;
		public int d_row_CurrencyEqual = 26;
		
		public int d_row_plutusXMl = 27;
		
		private int d_row_total = 28;
		
		/**
		 * Bill total including service charge, recomputed in getBalanceAmount and nextTender;
		 * billAmountInit is the base amount from the constructor, and saveBill later overwrites it
		 * with the total grid's figure.
		 */
		private  double billAmount = 0;
		private  double billAmountInit = 0;

		
		/**
		 * Whether the credit tender row is offered; used only when m_TransType is not SalesOrder,
		 * which always offers credit.
		 */
		private boolean showCrTender = false;
		
		/**
		 * Totals refreshed by addTenderAmount. validateTenderAmount reads tenderTotal, cashAmount
		 * and billAmount, so they must be recomputed first, which validate does by calling
		 * getBalanceAmount.
		 */
		private double tenderTotal = 0;
		private double cashAmount = 0;
		private double creditAmount = 0;
		private double cardAmount = 0;
		private double chequeAmount = 0;
		private double complimentAmount = 0;
		private double outstandAmount = 0;
		private double advanceAmount = 0;
		private double duebillAmount = 0;
		private double onApprovalAmount = 0;
		private double roundOffAmount = 0;
		private double currencyAmount = 0;
		/**
		 * Signed balance: bill minus tenders, which is negative when the customer has overpaid.
		 */
		private double bal = 0;
		/**
		 * Bill type code set by saveBill: the last tender with a positive amount sets it, more
		 * than one counted tender gives SP, and no tender gives CA.
		 */
		public String billType = "";
		public double billTotal = 0;
		/**
		 * Set to true elsewhere to send focus to the swipe box instead of Ok once the balance
		 * reaches zero.
		 */
		String custType = null;
		boolean focusSwipeBox = false;
		public String custCode = "";
		public int locId = 0;
		public String billNo ="";
		
		/**
		 * When equal to 2, the Ok button first requires the swiped card digits to match the digits
		 * of cardNo.
		 */
		int branchAuthentication = 0;

		
		/**
		 * Steps run in a fixed order: createGrids builds the grids and the shared textBox, which
		 * everything after it uses; then come an optional edit reload, the layout, the Plutus form
		 * and the first tender. The dialog is shown before focus is set.
		 */
		public Tender(String cardDetail, double creditAmount, boolean showCredit, String mode, double billAmountSent){
			// GWT DialogBox(autoHide, modal): the dialog does not close on outside clicks and
			// blocks the rest of the page.
			super(false,true);
			m_TransType = m_TransType;
			
			billAmountInit = billAmountSent;
			showCrTender = showCredit;
			cardNo = cardDetail;
			creditAvail = creditAmount;
			mmode = mode;
			setHTML("Tender");
			swipeBox.setVisibleLength(40);
			
			
			createGrids();
			
			setCurrencyLov(currencyLov);
			
            // Reloads earlier values only outside ADD mode and only when tenderList already holds
            // entries; setEditTender reads fixed slot indexes, so the list must hold all 31 slots.
            if(!mmode.equalsIgnoreCase(ADDMODE) && !tenderList.isEmpty()){
            	setEditTender();
    		}

			
			ok.setStyleName("gwt-Button");
			
			cancel.setStyleName("gwt-Button");
			
			btnPnl.add(ok);
			btnPnl.add(cancel);
			btnPnl.add(msg);
			
			
			
			// Tender grid on the left, detail grid on the right, totals below and buttons at the
			// bottom, all aligned to the top-left.
			innerTbl.setWidget(0, 0, tenderGrid);
			innerTbl.setWidget(0, 1, detailGrid);
			layout.setWidget(0, 0, innerTbl);
			layout.setWidget(1, 0, totalGrid);
			layout.setWidget(2, 0, btnPnl);
			it.setAlignment(0, 0, HasHorizontalAlignment.ALIGN_LEFT, HasVerticalAlignment.ALIGN_TOP);
			it.setAlignment(0, 1, HasHorizontalAlignment.ALIGN_LEFT, HasVerticalAlignment.ALIGN_TOP);
			ft.setAlignment(1, 0, HasHorizontalAlignment.ALIGN_LEFT, HasVerticalAlignment.ALIGN_TOP);

			layout.setStyleName("tran-tableBorder");
			layout.setCellPadding(0);
			layout.setCellSpacing(0);
			
			innerTbl.setCellPadding(0);
			innerTbl.setCellSpacing(0);
			layout.setBorderWidth(1);
			fp.add(layout);
			
			setWidget(fp);	
			
			setStyleName("wp-gwt-DialogBox");
			setPopupPosition(popupLeft,popupTop);
			// locId and custCode are copied into the hidden form fields here, during construction,
			// so assigning those public fields later does not reach the form.
			plutusIntgration();
			// showTender is still ShowCash at this point, so only the cash amount row is visible
			// and it receives the editor.
			enableTender(showTender);
			// Before any tender is entered, the balance equals the bill amount.
			totalGrid.setText(tg_row_totalAmt, 1,GWTUtil.formatNumber(billAmountInit,2));
			totalGrid.setText(tg_row_balance, 1,GWTUtil.formatNumber(billAmountInit,2));
			show();
			textBox.setFocus(true);
			
		}
		

		/**
		 * Shows only the detail rows of the chosen tender, hiding all other rows, then moves the
		 * shared editor there and focuses it. Called by the constructor, validate's tender jumps,
		 * the hot keys and saveBill's error paths. showTender records the choice.
		 */
		private void enableTender(int showType){
			swipeBox.setVisible(false);
			showTender = showType;
			if(showTender == ShowCash){
				for(int i=0; i< detailGrid.getRowCount(); i++){
					if(i==d_row_cashAmt){
						detailGrid.setRowVisible(i,true);
					}else{
						detailGrid.setRowVisible(i,false);				
					}
				}
				// Detaches the editor from the cell it was in, so only one cell hosts it at a
				// time.
				textBox.removeFrom(textBox.getCurrentRow(), textBox.getCurrentCol());
				String txt = detailGrid.getText(d_row_cashAmt, 1);
				textBox.setCurrentRow(d_row_cashAmt);
				// The editor is placed at column -1 of the target row and asked to advance once;
				// the cell's existing text is then copied into it, so returning to a tender keeps
				// its value.
				textBox.setCurrentCol(-1);
				textBox.checkAndMove("Next", false);
				textBox.setText(txt);
			}else if(showTender == ShowCredit){
				for(int i=0; i<detailGrid.getRowCount(); i++){
						// The net effect is that only the credit amount row is shown: the service
						// charge percent and amount rows are hidden again on every pass of the
						// loop.
						if(i!=d_row_creditAmt && i!=d_row_creditServPerc && i!=d_row_creditServAmt){
							detailGrid.setRowVisible(i,false);
						}else{
							detailGrid.setRowVisible(i,true);
						}
						detailGrid.setRowVisible(d_row_creditServPerc,false);
						detailGrid.setRowVisible(d_row_creditServAmt,false);								
				}
				textBox.removeFrom(textBox.getCurrentRow(), textBox.getCurrentCol());
				String txt = detailGrid.getText(d_row_creditAmt, 1);
				textBox.setCurrentRow(d_row_creditAmt);
				textBox.setCurrentCol(-1);
				textBox.checkAndMove("Next", false);
				textBox.setText(txt);
			}else if(showTender == ShowCard){
				for(int i=0; i<detailGrid.getRowCount(); i++){
						// Shows card amount, number, name and approval code; the card
						// authentication row is shown only when GearsUtil.isOnline() returns true.
						if((i!=d_row_cardAmt && i!=d_row_cardNo) && (i!=d_row_cardBank && i!=d_row_approvalCode) && !(i==d_row_cardMode && GearsUtil.isOnline())){
							detailGrid.setRowVisible(i,false);
						}else{
							detailGrid.setRowVisible(i,true);
						}						
				}
				textBox.removeFrom(textBox.getCurrentRow(), textBox.getCurrentCol());
				String txt = detailGrid.getText(d_row_cardAmt, 1);
				textBox.setCurrentRow(d_row_cardAmt);
				textBox.setCurrentCol(-1);
				textBox.checkAndMove("Next", false);
				textBox.setText(txt);
			}else if(showTender == ShowCheque){
				for(int i=0; i<detailGrid.getRowCount(); i++){
						if(i!=d_row_chequeAmt && i!=d_row_chequeNo&&i!=d_row_chequeBank&&i!=d_row_chequeDate){
							detailGrid.setRowVisible(i,false);
						}else{
							detailGrid.setRowVisible(i,true);
						}						
				}
				textBox.removeFrom(textBox.getCurrentRow(), textBox.getCurrentCol());
				String txt = detailGrid.getText(d_row_chequeAmt, 1);
				textBox.setCurrentRow(d_row_chequeAmt);
				textBox.setCurrentCol(-1);
				textBox.checkAndMove("Next", false);
				textBox.setText(txt);
			}else if(showTender == ShowOutstanding){
				for(int i=0; i<detailGrid.getRowCount(); i++){
					if(i==d_row_OutstandingAdj){
						detailGrid.setRowVisible(i,true);
					}else{
						detailGrid.setRowVisible(i,false);				
					}
				}	
				textBox.removeFrom(textBox.getCurrentRow(), textBox.getCurrentCol());
				String txt = detailGrid.getText(d_row_OutstandingAdj, 1);
				textBox.setCurrentRow(d_row_OutstandingAdj);
				textBox.setCurrentCol(-1);
				textBox.checkAndMove("Next", false);
				textBox.setText(txt);
			}else if(showTender == ShowCompliment){
				for(int i=0; i<detailGrid.getRowCount(); i++){
					if(i==d_row_Compliment){
						detailGrid.setRowVisible(i,true);
					}else{
						detailGrid.setRowVisible(i,false);				
					}
				}
				textBox.removeFrom(textBox.getCurrentRow(), textBox.getCurrentCol());
				String txt = detailGrid.getText(d_row_Compliment, 1);
				textBox.setCurrentRow(d_row_Compliment);
				textBox.setCurrentCol(-1);
				textBox.checkAndMove("Next", false);
				textBox.setText(txt);
			}else if(showTender == ShowDueBill){
				for(int i=0; i<detailGrid.getRowCount(); i++){
					if(i==d_row_DueBill){
						detailGrid.setRowVisible(i,true);
					}else{
						detailGrid.setRowVisible(i,false);				
					}
				}	
				textBox.removeFrom(textBox.getCurrentRow(), textBox.getCurrentCol());
				textBox.setCurrentRow(d_row_DueBill);
				textBox.setCurrentCol(-1);
				textBox.checkAndMove("Next", false);
			}else if(showTender == ShowOnApproval){
				for(int i=0; i<detailGrid.getRowCount(); i++){
					if(i==d_row_OnApproval){
						detailGrid.setRowVisible(i,true);
					}else{
						detailGrid.setRowVisible(i,false);				
					}
				}
				textBox.removeFrom(textBox.getCurrentRow(), textBox.getCurrentCol());
				String txt = detailGrid.getText(d_row_OnApproval, 1);
				textBox.setCurrentRow(d_row_OnApproval);
				textBox.setCurrentCol(-1);
				textBox.checkAndMove("Next", false);
				textBox.setText(txt);
			} else if(showTender == ShowOnRoundOff){
				for(int i=0; i<detailGrid.getRowCount(); i++){
					if(i==d_row_RoundOff){
						detailGrid.setRowVisible(i,true);
					}else{
						detailGrid.setRowVisible(i,false);				
					}
				}
				textBox.removeFrom(textBox.getCurrentRow(), textBox.getCurrentCol());
				String txt = detailGrid.getText(d_row_RoundOff, 1);
				textBox.setCurrentRow(d_row_RoundOff);
				textBox.setCurrentCol(-1);
				textBox.checkAndMove("Next", false);
				textBox.setText(txt);
			} else if(showTender == ShowOnMultiCurrency){
				for(int i=0; i<detailGrid.getRowCount(); i++){
					// Shows currency name, exchange rate, amount to be received, tender, return
					// mode and balance tender. The currency code and equivalent rows stay hidden
					// but still hold values that saveBill and setBalanceAmount read.
					if(i==d_row_CurrencyName||i==d_row_ExchangeRate||i==d_row_CurrencyTender||i==d_row_CurReturnMode||i==d_row_CurReturnAmt||i==d_row_CurrencyAmt){
						detailGrid.setRowVisible(i,true);
					}else{
						detailGrid.setRowVisible(i,false);				
					}
				}
				textBox.removeFrom(textBox.getCurrentRow(), textBox.getCurrentCol());
				String txt = detailGrid.getText(d_row_CurrencyName, 1);
				textBox.setCurrentRow(d_row_CurrencyName);
				textBox.setCurrentCol(-1);
				textBox.checkAndMove("Next", false);
				textBox.setText(txt);
			}
			textBox.setFocus(true);
		}
		
		/**
		 * Fills the configuration maps and builds the three grids, then labels their rows. The
		 * keys present when each GFTGrid is constructed are what it is built from; the currency
		 * lookup keys are added later in validate and applied through setLovDataProperties.
		 */
		private  void createGrids(){
			
			tenderMap.put("COL_WIDTH_0", "40%");
			tenderMap.put("COL_WIDTH_1", "60%");
			tenderMap.put("COLS", "2");
			tenderMap.put("ROW_HEIGHT", "20px");
			tenderMap.put("GRID_WIDTH", "300px");
			tenderMap.put("ROW_STYLE", "FALSE");
			tenderMap.put("GEN_SLNO", false);
			tenderMap.put("ODD_ROW_STYLE", "gwt-table-tr-even");
			tenderMap.put("EVEN_ROW_STYLE", "gwt-table-tr-odd");
			tenderMap.put("ADD_ROW_ENABLED", "FALSE");
			tenderMap.put("DEL_ROW_ENABLED", "FALSE");
			
			tenderMap.put("COL_READONLY_0", "TRUE");
			tenderMap.put("COL_READONLY_1", "FALSE");
			// Ten rows, one per payment type, in the order A, B, C, D, E, F, G, H, R, M used as
			// hot keys.
			tenderMap.put("ROWS",""+t_row_total);
			tenderMap.put("ROW_VISIBLE_"+t_row_cash,true);
			tenderMap.put("ROW_VISIBLE_"+t_row_credit,false);
			tenderMap.put("ROW_VISIBLE_"+t_row_card,false);
			tenderMap.put("ROW_VISIBLE_"+t_row_cheque,false);
			tenderMap.put("ROW_VISIBLE_"+t_row_compliment,false);
			tenderMap.put("ROW_VISIBLE_"+t_row_dueamount,false);
			tenderMap.put("ROW_VISIBLE_"+t_row_outstanding,false);
			tenderMap.put("ROW_VISIBLE_"+t_row_onApproval,false);
			tenderMap.put("ROW_VISIBLE_"+t_row_onRoundOff,false);
			tenderMap.put("ROW_VISIBLE_"+t_row_MultiCurrency,false);

			
			// A sales order always offers credit; any other type offers it only when the
			// showCredit constructor argument was true.
			if(m_TransType == SalesOrder){
				tenderMap.put("ROW_VISIBLE_"+t_row_credit,true);
				eShowCredit=true;
			}else{
			
				if(showTender == ShowCash){
					tenderMap.put("ROW_VISIBLE_"+t_row_cash,true);
					tenderMap.put("ROW_VISIBLE_"+t_row_credit,false);
					tenderMap.put("ROW_VISIBLE_"+t_row_outstanding,false);
					eShowCash=true;
				}

				// Credit Tender
				if(showCrTender == false){
					tenderMap.put("ROW_VISIBLE_"+t_row_credit,false);
					eShowCredit=false;
				}else{
					tenderMap.put("ROW_VISIBLE_"+t_row_credit,true);
					eShowCredit=true;
				}
			}

			
			// Card and cheque are always offered, and because the flags are static this also holds
			// for any other open Tender instance.
			tenderMap.put("ROW_VISIBLE_"+t_row_card,true);
			eShowCard=true;
			
			tenderMap.put("ROW_VISIBLE_"+t_row_cheque,true);
			eShowCheque=true;
			
			tenderMap.put("ROW_DATATYPE_"+t_row_cash,TransTextBox.DECIMAL);
			tenderMap.put("ROW_DATATYPE_"+t_row_credit,TransTextBox.DECIMAL);
			tenderMap.put("ROW_DATATYPE_"+t_row_card,TransTextBox.DECIMAL);
			tenderMap.put("ROW_DATATYPE_"+t_row_cheque,TransTextBox.DECIMAL);
			tenderMap.put("ROW_DATATYPE_"+t_row_outstanding,TransTextBox.DECIMAL);
			tenderMap.put("ROW_DATATYPE_"+t_row_compliment,TransTextBox.DECIMAL);
			tenderMap.put("ROW_DATATYPE_"+t_row_dueamount,TransTextBox.DECIMAL);
			tenderMap.put("ROW_DATATYPE_"+t_row_onApproval,TransTextBox.DECIMAL);
			tenderMap.put("ROW_DATATYPE_"+t_row_onRoundOff,TransTextBox.DECIMAL);
			tenderMap.put("ROW_DATATYPE_"+t_row_MultiCurrency,TransTextBox.DECIMAL);
			


			// The whole tender grid is read-only: it only mirrors amounts entered in the detail
			// grid.
			tenderMap.put("ROW_READONLY_"+t_row_cash,"TRUE");
			tenderMap.put("ROW_READONLY_"+t_row_credit,"TRUE");
			tenderMap.put("ROW_READONLY_"+t_row_card,"TRUE");
			tenderMap.put("ROW_READONLY_"+t_row_cheque,"TRUE");
			tenderMap.put("ROW_READONLY_"+t_row_outstanding,"TRUE");
			tenderMap.put("ROW_READONLY_"+t_row_compliment,"TRUE");
			tenderMap.put("ROW_READONLY_"+t_row_dueamount,"TRUE");
			tenderMap.put("ROW_READONLY_"+t_row_onApproval,"TRUE");
			tenderMap.put("ROW_READONLY_"+t_row_onRoundOff,"TRUE");
			tenderMap.put("ROW_READONLY_"+t_row_MultiCurrency,"TRUE");
			
		


			// "Tender" becomes the grid name passed to callbacks; validate acts only on the
			// "Detail" grid.
			tenderGrid = new GFTGrid("Tender",tenderMap,this,this);
			tenderGrid.setTextBox(textBox,false);
			tenderGrid.setText(t_row_cash,0,"A). Cash");
			tenderGrid.setText(t_row_credit,0,"B). Credit");
			tenderGrid.setText(t_row_card,0,"C). Credit Card");
			tenderGrid.setText(t_row_cheque,0,"D). Cheque");
			tenderGrid.setText(t_row_outstanding,0,"E). Outstanding ");
			tenderGrid.setText(t_row_compliment,0,"F). Compliment ");
			tenderGrid.setText(t_row_dueamount,0,"G). Due Bill ");
			tenderGrid.setText(t_row_onApproval,0,"H). OnApproval ");	
			tenderGrid.setText(t_row_onRoundOff,0,"R). Round off ");	
			tenderGrid.setText(t_row_MultiCurrency,0,"M). Other Currency ");
			formatGrid(tenderGrid,0);
			//************************************************************************************
			//DETAIL
			detailMap.put("COL_WIDTH_0", "40%");
			detailMap.put("COL_WIDTH_1", "60%");
			detailMap.put("COLS", "2");
			detailMap.put("ROW_HEIGHT", "20px");
			detailMap.put("GRID_WIDTH", "300px");
			detailMap.put("ROW_STYLE", "FALSE");
			detailMap.put("GEN_SLNO", false);		
			detailMap.put("ODD_ROW_STYLE", "gwt-table-tr-even");
			detailMap.put("EVEN_ROW_STYLE", "gwt-table-tr-odd");
			detailMap.put("ADD_ROW_ENABLED", "FALSE");
			detailMap.put("DEL_ROW_ENABLED", "FALSE");
			
			detailMap.put("COL_READONLY_0", "TRUE");
			detailMap.put("COL_READONLY_1", "FALSE");
			// 28 rows, index 0 to 27, one per detail field.
			detailMap.put("ROWS",""+d_row_total);
		
			detailMap.put("ROW_VISIBLE_"+d_row_cashAmt,true);
	    	detailMap.put("ROW_VISIBLE_"+d_row_creditAmt,true);
	    	detailMap.put("ROW_VISIBLE_"+d_row_cardMode,true);
	    	detailMap.put("ROW_VISIBLE_"+d_row_cardAmt,true);
	    	detailMap.put("ROW_VISIBLE_"+d_row_cardNo,true);
	    	detailMap.put("ROW_VISIBLE_"+d_row_cardBank,true);
	    	detailMap.put("ROW_VISIBLE_"+d_row_approvalCode,true);
	    	detailMap.put("ROW_VISIBLE_"+d_row_chequeAmt,true);
	    	detailMap.put("ROW_VISIBLE_"+d_row_chequeNo,true);
	    	detailMap.put("ROW_VISIBLE_"+d_row_chequeBank,true);
	    	
	    	detailMap.put("ROW_VISIBLE_"+d_row_chequeDate,true);
	    	detailMap.put("ROW_VISIBLE_"+d_row_OutstandingAdj,false);
	    	detailMap.put("ROW_VISIBLE_"+d_row_Compliment,true);
	    	detailMap.put("ROW_VISIBLE_"+d_row_DueBill,true);
	    	detailMap.put("ROW_VISIBLE_"+d_row_OnApproval,true);	
			detailMap.put("ROW_VISIBLE_"+d_row_RoundOff,true);
			
			detailMap.put("ROW_VISIBLE_"+d_row_CurrencyName,true);
			detailMap.put("ROW_VISIBLE_"+d_row_ExchangeRate,true);
			detailMap.put("ROW_VISIBLE_"+d_row_CurrencyTender,true);
			detailMap.put("ROW_VISIBLE_"+d_row_CurReturnMode,true);
			detailMap.put("ROW_VISIBLE_"+d_row_CurReturnAmt,true);
			
			
			// Row 27 is always hidden.
			detailMap.put("ROW_VISIBLE_"+d_row_plutusXMl,false);
			
			// Typing is locked on the currency name cell because its value comes from the lookup;
			// the balance tender cell is locked because setBalanceAmount computes it.
			detailMap.put("COL_LOCKTYPING_"+d_row_CurrencyName+"_1",true);
			

	    	detailMap.put("ROW_VISIBLE_"+d_row_creditServPerc,true);
	    	detailMap.put("ROW_VISIBLE_"+d_row_creditServAmt,true);
	    	
			detailMap.put("ROW_DATATYPE_"+d_row_cashAmt,TransTextBox.DECIMAL);
			detailMap.put("ROW_DATATYPE_"+d_row_creditAmt,TransTextBox.DECIMAL);
			detailMap.put("ROW_DATATYPE_"+d_row_cardAmt,TransTextBox.DECIMAL);
			detailMap.put("ROW_DATATYPE_"+d_row_cardNo,TransTextBox.CARD);
			detailMap.put("ROW_DATATYPE_"+d_row_cardBank,TransTextBox.ALPHANUMERIC);
			detailMap.put("ROW_DATATYPE_"+d_row_chequeAmt,TransTextBox.DECIMAL);
			detailMap.put("ROW_DATATYPE_"+d_row_chequeNo,TransTextBox.NUMERIC);
			detailMap.put("ROW_DATATYPE_"+d_row_chequeBank,TransTextBox.ALPHANUMERIC);
			detailMap.put("ROW_DATATYPE_"+d_row_chequeDate,TransTextBox.DATEINPUT);
			detailMap.put("ROW_DATATYPE_"+d_row_OutstandingAdj,TransTextBox.DECIMAL);		
			detailMap.put("ROW_DATATYPE_"+d_row_Compliment,TransTextBox.DECIMAL);		
			detailMap.put("ROW_DATATYPE_"+d_row_approvalCode,TransTextBox.ALPHANUMERIC);		
			
			detailMap.put("ROW_DATATYPE_"+d_row_DueBill,TransTextBox.DECIMAL);		
			detailMap.put("ROW_DATATYPE_"+d_row_OnApproval,TransTextBox.DECIMAL);
			detailMap.put("ROW_DATATYPE_"+d_row_RoundOff,TransTextBox.DECIMAL);
			

			detailMap.put("ROW_DATATYPE_"+d_row_CurrencyName,TransTextBox.ALPHANUMERIC);
			detailMap.put("ROW_DATATYPE_"+d_row_ExchangeRate,TransTextBox.DECIMAL);
			detailMap.put("ROW_DATATYPE_"+d_row_CurrencyTender,TransTextBox.DECIMAL);
			detailMap.put("ROW_DATATYPE_"+d_row_CurReturnMode,TransTextBox.ALPHANUMERIC);
			detailMap.put("ROW_DATATYPE_"+d_row_CurReturnAmt,TransTextBox.DECIMAL);
			
			detailMap.put("ROW_DATATYPE_"+d_row_plutusXMl,TransTextBox.ALPHANUMERIC);
			
			// Amounts keep 2 decimals; exchange rate, foreign tender and foreign balance keep 4,
			// matching the 4-decimal values saveBill stores for currency.
			detailMap.put("COL_DECIMAL_LEN_"+d_row_cashAmt+"_1",2);
			detailMap.put("COL_DECIMAL_LEN_"+d_row_creditAmt+"_1",2);
			detailMap.put("COL_DECIMAL_LEN_"+d_row_cardAmt+"_1",2);
			detailMap.put("COL_DECIMAL_LEN_"+d_row_chequeAmt+"_1",2);
			detailMap.put("COL_DECIMAL_LEN_"+d_row_DueBill+"_1",2);
			detailMap.put("COL_DECIMAL_LEN_"+d_row_OnApproval+"_1",2);
			
			detailMap.put("COL_DECIMAL_LEN_"+d_row_RoundOff+"_1",2);	
			detailMap.put("COL_DECIMAL_LEN_"+d_row_ExchangeRate+"_1",4);	
			detailMap.put("COL_DECIMAL_LEN_"+d_row_CurrencyTender+"_1",4);
			detailMap.put("COL_DECIMAL_LEN_"+d_row_CurReturnAmt+"_1",4);
			
	
			// Upper limits: 999999999.99 for ordinary amounts, 9999.99 for round-off, 9999.9999
			// for the exchange rate.
			detailMap.put("COL_MAXVAL_"+d_row_cashAmt+"_1",999999999.99);
			detailMap.put("COL_MAXVAL_"+d_row_creditAmt+"_1",999999999.99);
			detailMap.put("COL_MAXVAL_"+d_row_cardAmt+"_1",999999999.99);
			detailMap.put("COL_MAXVAL_"+d_row_chequeAmt+"_1",999999999.99);
			detailMap.put("COL_MAXVAL_"+d_row_DueBill+"_1",999999999.99);
			detailMap.put("COL_MAXVAL_"+d_row_OnApproval+"_1",999999999.99);
			
			detailMap.put("COL_MAXVAL_"+d_row_RoundOff+"_1",9999.99);
			detailMap.put("COL_MAXVAL_"+d_row_ExchangeRate+"_1",9999.9999);
			detailMap.put("COL_MAXVAL_"+d_row_CurrencyTender+"_1",999999999.9999);
			detailMap.put("COL_MAXVAL_"+d_row_CurReturnAmt+"_1",999999999.9999);


			// Input widths, in characters, for the amount cells and the text fields.
			detailMap.put("COL_TEXT_WIDTH_"+d_row_cashAmt+"_1",12);
			detailMap.put("COL_TEXT_WIDTH_"+d_row_creditAmt+"_1",12);
			detailMap.put("COL_TEXT_WIDTH_"+d_row_cardAmt+"_1",12);
			detailMap.put("COL_TEXT_WIDTH_"+d_row_chequeAmt+"_1",12);
			detailMap.put("COL_TEXT_WIDTH_"+d_row_DueBill+"_1",12);
			detailMap.put("COL_TEXT_WIDTH_"+d_row_OnApproval+"_1",12);	
			
			detailMap.put("COL_TEXT_WIDTH_"+d_row_RoundOff+"_1",7);	
			detailMap.put("COL_TEXT_WIDTH_"+d_row_ExchangeRate+"_1",10);	
			detailMap.put("COL_TEXT_WIDTH_"+d_row_CurrencyTender+"_1",12);
			detailMap.put("COL_TEXT_WIDTH_"+d_row_CurReturnAmt+"_1",12);
			
			
			detailMap.put("COL_TEXT_WIDTH_"+d_row_chequeNo+"_1",7);
			detailMap.put("COL_TEXT_WIDTH_"+d_row_cardBank+"_1",20);
			detailMap.put("COL_TEXT_WIDTH_"+d_row_cardNo+"_1",250);
			detailMap.put("COL_TEXT_WIDTH_"+d_row_chequeBank+"_1",20);
			detailMap.put("COL_TEXT_WIDTH_"+d_row_approvalCode+"_1",15);
			detailMap.put("COL_TEXT_WIDTH_"+d_row_plutusXMl+"_1",1000);
			
			
			detailMap.put("ROW_READONLY_"+d_row_cashAmt,"FALSE");
			detailMap.put("ROW_READONLY_"+d_row_creditAmt,"FALSE");
			detailMap.put("ROW_READONLY_"+d_row_cardAmt,"FALSE");
			detailMap.put("ROW_READONLY_"+d_row_cardNo,"FALSE");
			detailMap.put("ROW_READONLY_"+d_row_cardBank,"FALSE");
			detailMap.put("ROW_READONLY_"+d_row_chequeAmt,"FALSE");
			detailMap.put("ROW_READONLY_"+d_row_chequeNo,"FALSE");
			detailMap.put("ROW_READONLY_"+d_row_chequeBank,"FALSE");
			detailMap.put("ROW_READONLY_"+d_row_chequeDate,"FALSE");
			detailMap.put("ROW_READONLY_"+d_row_OutstandingAdj,"FALSE");
			detailMap.put("ROW_READONLY_"+d_row_Compliment,"FALSE");
			detailMap.put("ROW_READONLY_"+d_row_approvalCode,"FALSE");
			
			detailMap.put("ROW_READONLY_"+d_row_DueBill,"FALSE");
			detailMap.put("ROW_READONLY_"+d_row_OnApproval,"FALSE");
			detailMap.put("ROW_READONLY_"+d_row_RoundOff,"FALSE");
			
			detailMap.put("ROW_READONLY_"+d_row_CurrencyName,"FALSE");
			detailMap.put("ROW_READONLY_"+d_row_ExchangeRate,"FALSE");
			detailMap.put("ROW_READONLY_"+d_row_CurrencyTender,"FALSE");
			// The amount to be received is read-only because validate computes it when the
			// exchange rate is confirmed.
			detailMap.put("ROW_READONLY_"+d_row_CurrencyAmt,"TRUE");
			detailMap.put("ROW_READONLY_"+d_row_CurReturnMode,"FALSE");
			
			detailMap.put("COL_LOCKTYPING_"+d_row_CurReturnAmt+"_1",true);
			
			
			
			// Card names offered in the card name list box; the stored value is the same text as
			// the label.
			cbokeys.add("Visa");
	       	cbokeys.add("Master");
		
			cboValues.add("Visa");	
			cboValues.add("Master");
			
			cboMap.put("KEYS",cbokeys);
			cboMap.put("VALUES",cboValues);
			
			
			// Return mode choices: value "0" returns the balance in base currency, value "1"
			// returns none; only "1" changes what saveBill stores.
			cboRkeys.add("Base Currency");
	       	cboRkeys.add("Return None");
		
			cboRValues.add("0");	
			cboRValues.add("1");
			
			
			cboRMap.put("KEYS",cboRkeys);
			cboRMap.put("VALUES",cboRValues);
			
			
			// card authentication mode
			cdSerKeys.add("Manual");
			cdSerKeys.add("Via Plutus");
			
			cdSerValues.add("0");
			cdSerValues.add("1");
			
			serMap.put("KEYS",cdSerKeys);
			serMap.put("VALUES",cdSerValues);
			
			// Turns these three cells into list boxes. The constructor and saveBill cast getWidget
			// on these rows to ListBox, so the rows must stay LISTBOX widgets.
			detailMap.put("COL_ISWIDGET_"+d_row_CurReturnMode+"_1",true);
	     	detailMap.put("COL_WIDGET_"+d_row_CurReturnMode+"_1","LISTBOX");
	     	detailMap.put("COL_WVAL_"+d_row_CurReturnMode+"_1",cboRMap);
	     
	    	detailMap.put("COL_ISWIDGET_"+d_row_cardBank+"_1",true);
	     	detailMap.put("COL_WIDGET_"+d_row_cardBank+"_1","LISTBOX");
	     	detailMap.put("COL_WVAL_"+d_row_cardBank+"_1",cboMap);
	     	
	     	
	    	detailMap.put("COL_ISWIDGET_"+d_row_cardMode+"_1",true);
	     	detailMap.put("COL_WIDGET_"+d_row_cardMode+"_1","LISTBOX");
	     	detailMap.put("COL_WVAL_"+d_row_cardMode+"_1",serMap);
	    	
			detailMap.put("ROW_READONLY_"+d_row_creditServPerc,"TRUE");
			detailMap.put("ROW_READONLY_"+d_row_creditServAmt,"TRUE");
			
			// The detail grid is built before the editor because the TransTextBox constructor
			// takes the grid.
			detailGrid = new GFTGrid("Detail",detailMap,this,this);
			textBox = new TransTextBox(detailGrid,this,null);
			// The same editor is later set on the total grid, so all three grids share it.
			detailGrid.setTextBox(textBox,false);
			textBox.setFocus(true);
			detailGrid.setText(d_row_cashAmt,0,"Cash Amount");
			detailGrid.setText(d_row_creditAmt,0,"Credit Amount");
			detailGrid.setText(d_row_cardAmt,0,"Card Amount");
			detailGrid.setText(d_row_cardMode,0,"Swipe Mode");
			detailGrid.setText(d_row_cardNo,0,"Card No");
			detailGrid.setText(d_row_cardBank,0,"Card Name");
			detailGrid.setText(d_row_chequeAmt,0,"Cheque Amount");	
			detailGrid.setText(d_row_chequeNo,0,"Cheque No");
			detailGrid.setText(d_row_chequeBank,0,"Bank");
			detailGrid.setText(d_row_chequeDate,0,"Date[dd-mm-yyyy]");
			detailGrid.setText(d_row_creditServPerc,0,"Service Charge % ");
			detailGrid.setText(d_row_creditServAmt,0,"Service Charge Amt");
			detailGrid.setText(d_row_OutstandingAdj,0,"Outstanding ");
			
			detailGrid.setText(d_row_Compliment,0,"Compliment");
			detailGrid.setText(d_row_approvalCode,0,"Approval Code");
			
			detailGrid.setText(d_row_DueBill,0,"Due Bill Amt");
			detailGrid.setText(d_row_OnApproval,0,"OnApproval Amount");
			
			detailGrid.setText(d_row_RoundOff,0,"Round Off");
			
			detailGrid.setText(d_row_CurrencyName,0,"Currency");
			detailGrid.setText(d_row_ExchangeRate,0,"Exchange Rate");
			detailGrid.setText(d_row_CurrencyAmt,0,"To be received");
			detailGrid.setText(d_row_CurrencyTender,0,"Tender");
			detailGrid.setText(d_row_CurReturnMode,0,"Return Mode");
			detailGrid.setText(d_row_CurReturnAmt,0,"Balance Tender");	
			
			// Replaces the earlier "Swipe Mode" label on the same row.
			detailGrid.setText(d_row_cardMode,0,"Card Authentication");
	    	// Selecting index 1 picks value "1" (Via Plutus), so by default a card payment takes
	    	// the Plutus path in saveBill.
	    	ListBox lst=(ListBox)detailGrid.getWidget(d_row_cardMode,1);
	    	lst.setSelectedIndex(1);
			formatGrid(detailGrid,0);
			//************************************************************************************
			// TOTAL
			totalMap.put("COL_WIDTH_0", "50%");
			totalMap.put("COL_WIDTH_1", "50%");
			totalMap.put("COLS", "2");
			totalMap.put("ROW_HEIGHT", "20px");
			totalMap.put("GRID_WIDTH", "600px");
			totalMap.put("ROW_STYLE", "FALSE");
			totalMap.put("GEN_SLNO", false);		
			totalMap.put("ODD_ROW_STYLE", "gwt-table-tr-even");
			totalMap.put("EVEN_ROW_STYLE", "gwt-table-tr-odd");
			totalMap.put("ADD_ROW_ENABLED", "FALSE");
			totalMap.put("DEL_ROW_ENABLED", "FALSE");
			
			totalMap.put("COL_READONLY_0", "TRUE");
			totalMap.put("COL_READONLY_1", "FALSE");
			totalMap.put("ROWS",""+tg_row_total);
		
			totalMap.put("ROW_VISIBLE_"+tg_row_totalAmt,true);

			totalMap.put("ROW_VISIBLE_"+tg_row_outstandingAmt,true);
	    	totalMap.put("ROW_VISIBLE_"+tg_row_advanceAmt,false);
	    	totalMap.put("ROW_VISIBLE_"+tg_row_tenderAmt,true);
	    	totalMap.put("ROW_VISIBLE_"+tg_row_balance,true);
			totalMap.put("ROW_DATATYPE_"+tg_row_totalAmt,TransTextBox.DECIMAL);		
			totalMap.put("ROW_DATATYPE_"+tg_row_outstandingAmt,TransTextBox.DECIMAL);		
			totalMap.put("ROW_DATATYPE_"+tg_row_tenderAmt,TransTextBox.DECIMAL);		
			totalMap.put("ROW_DATATYPE_"+tg_row_balance,TransTextBox.DECIMAL);		
			totalMap.put("ROW_READONLY_"+tg_row_totalAmt,"TRUE");
			totalMap.put("ROW_READONLY_"+tg_row_outstandingAmt,"TRUE");
			totalMap.put("ROW_READONLY_"+tg_row_advanceAmt,"TRUE");
			totalMap.put("ROW_READONLY_"+tg_row_tenderAmt,"TRUE");
			totalMap.put("ROW_READONLY_"+tg_row_balance,"TRUE");
			
			// Unlike the other two grids, the total grid is built with three arguments.
			totalGrid = new GFTGrid("Total",totalMap,this);
			totalGrid.setTextBox(textBox,false);
			totalGrid.setText(tg_row_totalAmt,0,"Total ");
			totalGrid.setText(tg_row_outstandingAmt,0,"Outstanding");
			totalGrid.setText(tg_row_advanceAmt,0,"Advance");
			totalGrid.setText(tg_row_tenderAmt,0,"Tender Amount");
			totalGrid.setText(tg_row_balance,0,"Balance");
			formatGrid(totalGrid,0);
			FlexCellFormatter tgFmtr = totalGrid.getFlexCellFormatter();
			// Rows 0 and 4 are the total and balance rows, which get the emphasised label style.
			tgFmtr.setStyleName(0, 1, "gwt-Label-Tender");
			tgFmtr.setStyleName(4, 1, "gwt-Label-Tender");
			
			
		}
		/**
		 * Styles column 0 of every row as a label and column 1 as a value cell; both branches of
		 * the invStyle test apply the same style.
		 */
		private static void formatGrid(GFTGrid grid,int invStyle){
			

			FlexCellFormatter ftr = grid.getFlexCellFormatter();
	    	for(int iRow=0;iRow<grid.getRowCount();iRow++){
	       		if(invStyle==0){
	       			ftr.setStyleName(iRow,0,"gwt-Label-tab-master");
	       			
	       		}else{
	       			ftr.setStyleName(iRow,0,"gwt-Label-tab-master");
	       		}
	       		ftr.setStyleName(iRow,1,"tranPlaceHolder");
	       	}	           		
	        	
		}
		
		String styles = "";
		/**
		 * Walks the widget tree depth first, adding each widget's style name plus a newline to the
		 * styles field and descending into any widget that has children.
		 */
		private void showStyles(HasWidgets w){

			for(Iterator ir = w.iterator();ir.hasNext();){
			
				Object o = ir.next();
				if(o instanceof Widget){
					styles += ((Widget)o).getStyleName()+"\n";
				}
				if(o instanceof HasWidgets){
					showStyles((HasWidgets)o);
				}
			}
		}		

		/**
		 * Ok checks the swipe card when branchAuthentication is 2 and then saves; Cancel closes
		 * the dialog; the Plutus Cancel button closes the Plutus dialog.
		 */
		public void onClick(Widget w){

			if(w.equals(ok)){
				
				// Clears the collected names so each Ok press rebuilds styles from scratch.
				styles = "";
				showStyles(this);
				if(branchAuthentication == 2){
					// Compares digits only, so "1234-5678" and "12345678" match; on a mismatch the
					// swipe box is cleared and refocused for another swipe.
					if(getExactData(swipeBox.getText()).trim().equals(getExactData(cardNo))){
						saveBill(ok);
					}else{
						Window.alert("Invalid Card Info");
						swipeBox.setText("");
						swipeBox.setFocus(true);
					}
				}
				
				else{
					saveBill(ok);
					
				}
			}else if(w.equals(cancel)){
				hide();
			}else if(w.equals(plutusCancel)){
				
				// Closing the Plutus dialog also clears the card number, so the card has to be
				// swiped again before the next save.
				plutusDialog.hide();
				
					detailGrid.setText(d_row_cardNo,1,"");
			}
			
		}		
		
		/**
		 * Recomputes the totals and writes them to the total grid, returning the unpaid balance
		 * clamped at zero. Example: bill 1000, service charge 20, tenders 600 gives total 1020 and
		 * a balance of 420. With tenders 1100 the grid shows -80, but 0 is returned.
		 */
		public double getBalanceAmount(){
			double servAmt = GWTUtil.val(detailGrid.getText(d_row_creditServAmt, 1));
			if(servAmt > 0){
				billAmount = billAmountInit+servAmt;
			}else{
				billAmount = billAmountInit;
			}
			
			tenderTotal = addTenderAmount();
			bal = billAmount - tenderTotal;
			
			totalGrid.setText(tg_row_totalAmt, 1,GWTUtil.formatNumber(billAmount,2));
			totalGrid.setText(tg_row_tenderAmt, 1,GWTUtil.formatNumber(tenderTotal,2));
			totalGrid.setText(tg_row_balance, 1,GWTUtil.formatNumber(bal,2));
				
			double balanceAmt = 0;
			
			if(tenderTotal <= billAmount){
				balanceAmt = (billAmount - tenderTotal);
			}else if(tenderTotal > billAmount){
				balanceAmt = 0;
			}
			return balanceAmt;
		}

		/**
		 * Copies each detail amount into its tender grid row, parses the rows back into the amount
		 * fields, and returns their sum. Round-off is read from the tender grid row, which
		 * validate and assignValues fill. The advance amount comes from the hidden total grid row.
		 */
		private double addTenderAmount(){
			tenderTotal = 0;
			cashAmount = 0;
			
			creditAmount = 0;
			cardAmount = 0;
			chequeAmount = 0;
			complimentAmount = 0;
			outstandAmount = 0;
			duebillAmount = 0;
			onApprovalAmount = 0;
			roundOffAmount = 0;
			currencyAmount = 0;
			
			tenderGrid.setText(t_row_cash,1,detailGrid.getText(d_row_cashAmt,1));
			tenderGrid.setText(t_row_credit,1,detailGrid.getText(d_row_creditAmt,1));
			tenderGrid.setText(t_row_card,1,detailGrid.getText(d_row_cardAmt,1));
			tenderGrid.setText(t_row_cheque,1,detailGrid.getText(d_row_chequeAmt,1));
			tenderGrid.setText(t_row_compliment,1,detailGrid.getText(d_row_Compliment,1));
			tenderGrid.setText(t_row_onApproval,1,detailGrid.getText(d_row_OnApproval,1));
			tenderGrid.setText(t_row_dueamount,1,detailGrid.getText(d_row_DueBill,1));
			tenderGrid.setText(t_row_outstanding,1,detailGrid.getText(d_row_OutstandingAdj,1));

			cashAmount = GWTUtil.val(tenderGrid.getText(t_row_cash,1));
			creditAmount = GWTUtil.val(tenderGrid.getText(t_row_credit,1));
			cardAmount = GWTUtil.val(tenderGrid.getText(t_row_card,1));
			chequeAmount = GWTUtil.val(tenderGrid.getText(t_row_cheque,1));
			complimentAmount = GWTUtil.val(tenderGrid.getText(t_row_compliment,1));
			onApprovalAmount = GWTUtil.val(tenderGrid.getText(t_row_onApproval,1));
			duebillAmount = GWTUtil.val(tenderGrid.getText(t_row_dueamount,1));
			outstandAmount = GWTUtil.val(tenderGrid.getText(t_row_outstanding,1));
			advanceAmount = GWTUtil.val(totalGrid.getText(tg_row_advanceAmt,1));
			roundOffAmount = GWTUtil.val(tenderGrid.getText(t_row_onRoundOff,1));
			
			// Foreign tender converted at the exchange rate: a rate of 80 and a tender of 12.5
			// give 1000.00 in the M row.
			currencyAmount = (GWTUtil.val(detailGrid.getText(d_row_ExchangeRate,1))* GWTUtil.val(detailGrid.getText(d_row_CurrencyTender,1)));
			tenderGrid.setText(t_row_MultiCurrency,1,GWTUtil.formatNumber(currencyAmount,2));
			tenderTotal  = cashAmount + cardAmount+ chequeAmount+ complimentAmount
			+onApprovalAmount + creditAmount+ advanceAmount + duebillAmount
			+outstandAmount+ roundOffAmount+ currencyAmount;

			return tenderTotal ;
		}
		
		@Override
		public void onChange(Widget sender) {
			
		}
		@Override
		public void onKeyDown(Widget sender, char keyCode, int modifiers) {
			
		}
		@Override
		public void onKeyPress(Widget sender, char keyCode, int modifiers) {
			
		}
		@Override
		public void onKeyUp(Widget sender, char keyCode, int modifiers) {
			
		}
		@Override
		public void saveData() {
			
		}
		/**
		 * Receives the chosen lookup row. For the currency name cell, the second value of the
		 * first result row becomes the currency code, and the equivalent amount is set to the
		 * current balance and mirrored into the tender grid.
		 */
		@Override
		public void setLovResultData(GFTGrid grid, int row, int col,
				ArrayList<ArrayList<String>> result) {
			
			if (result!=null&&result.size()>0){
				ArrayList list = result.get(0);
				if(row == d_row_CurrencyName){
					detailGrid.setText(d_row_CurrencyCode, 1, (String) list.get(1));
					
					double amt = getBalanceAmount();
					
					detailGrid.setText(d_row_CurrencyEqual,1,GWTUtil.formatNumber(amt,2));
					tenderGrid.setText(t_row_MultiCurrency,1,detailGrid.getText(d_row_CurrencyEqual,1));
				}
				
			}
			
		}
		@Override
		public void setRowDefaults(GFTGrid grid, String gridName, int row) {
			
		}
		@Override
		public void setTransactionData() {
			
		}
		@Override
		public void transactionKeyHandler(int screenCode, int procValue,
				FunctionKeyHandler keyHandler) {
			
		}
		@Override
		public void enterCell(String gridName, int row, int col) {
			
		}



	/**
	 * Returns false, after an alert, when an amount breaks a limit. (tenderTotal - cash) >
	 * (billAmount - cash) reduces to tenderTotal > billAmount: with bill 1000, cash 400 and card
	 * 700, 700 > 600 fails. Credit on a sales bill must also stay within creditAvail. Other rows
	 * always pass.
	 */
	private boolean validateTenderAmount(int row, String validateString){
		if((row == d_row_cardAmt || row == d_row_chequeAmt || row == d_row_Compliment || row == d_row_DueBill || row == d_row_OnApproval || row == d_row_RoundOff)){
			
			if((m_TransType == SalesBill || m_TransType == SalesOrder) && (tenderTotal-cashAmount) > (billAmount - cashAmount)){
				Window.alert("Amount Exceed.. ");
				return false;
			}
		} else if(row == d_row_creditAmt){
			
			if((m_TransType == SalesBill || m_TransType == SalesOrder) && (tenderTotal-cashAmount) > (billAmount - cashAmount)){
				Window.alert("Amount Exceed.. ");
				return false;
			}
			
			if(m_TransType == SalesBill && row == d_row_creditAmt){
				if (GWTUtil.val(validateString) > creditAvail) {
					Window.alert("Credit Limit Exceed...");
					return false;
				}
			}
			
			
		}
		return true;
	}
		/**
		 * Called by the grid when a cell is confirmed. Only the "Detail" grid is checked. For
		 * amount rows it auto-fills the balance once, mirrors the value into the tender grid and,
		 * while a balance remains, switches to the next offered tender and returns false. When the
		 * balance reaches zero, focus goes to Ok or the swipe box.
		 */
		@Override
		public boolean validate(String gridName, int row, int col,String validateString) {
			
			if(gridName.equals("Detail")){
				
				// Balance Amount
				double amt = 0;
				// Refreshes tenderTotal, cashAmount and billAmount from the grid's current
				// amounts, which validateTenderAmount and the auto-fill both depend on.
				amt = getBalanceAmount();
				if(!validateTenderAmount(row, validateString))
					return false;
				
				if(row==d_row_cashAmt){
					// The mirror row is zeroed first; a blank cash cell is filled with the
					// remaining balance only the first time, because enterCash then stays true.
					tenderGrid.setText(t_row_cash, 1, "0.00");
					if(!GWTUtil.isNonNullString(validateString) && !enterCash){
						detailGrid.setText(row,1,GWTUtil.formatNumber(amt,2));
						enterCash = true;
					}
					tenderGrid.setText(t_row_cash, 1, detailGrid.getText(row,1));
					
					// nextTender returns true while the balance is above zero; the jump order
					// after cash is credit, card, cheque, compliment, due bill, on-approval,
					// round-off, then currency.
					if(nextTender()){
						if(eShowCredit){
							enableTender(ShowCredit);
							return false;
						}else if(eShowCard){
							enableTender(ShowCard);
							return false;
						}else if(eShowCheque){
							enableTender(ShowCheque);
							return false;
						}else if(eShowCompliment){
							enableTender(ShowCompliment);
							return false;
						}else if(eShowDuebill){
							enableTender(ShowDueBill);
							return false;
						}else if(eShowOnApproval) {
							enableTender(ShowOnApproval);
							return false;
						}else if(eShowOnRoundOff) {
							enableTender(ShowOnRoundOff);
							return false;
						}else if(eShowOnMultiCurrency) {
							enableTender(ShowOnMultiCurrency);
							return false;
						}
					}else{
						if(focusSwipeBox){
							swipeBox.setFocus(true);
						}else{
							ok.setFocus(true);
						}
					}
				}else if(row==d_row_creditAmt){
					tenderGrid.setText(t_row_credit, 1, detailGrid.getText(row,1));
					if(nextTender()){
						if(eShowCard){
							enableTender(ShowCard);
							return false;
						}else if(eShowCheque){
							enableTender(ShowCheque);
							return false;
						}else if(eShowCompliment){
							enableTender(ShowCompliment);
							return false;
						}else if(eShowDuebill){
							enableTender(ShowDueBill);
							return false;
						}else if(eShowCash){
							enableTender(ShowCash);
							return false;
						}else if(eShowOnApproval){
							enableTender(ShowOnApproval);
							return false;
						}else if(eShowOnRoundOff){
							enableTender(ShowOnRoundOff);
							return false;
						}else if(eShowOnMultiCurrency){
							enableTender(ShowOnMultiCurrency);
							return false;
						}
					}else{
						if(focusSwipeBox){
							swipeBox.setFocus(true);
						}else{
							ok.setFocus(true);
						}
					}
				}else if(row==d_row_cardAmt){
					tenderGrid.setText(t_row_card, 1, "0.00");
					if(!GWTUtil.isNonNullString(validateString)&& !enterCard){
						detailGrid.setText(row,1,GWTUtil.formatNumber(amt,2));
						enterCard = true;
					}
					tenderGrid.setText(t_row_card, 1, detailGrid.getText(row,1));
				}else if(row==d_row_approvalCode){
					if(nextTender()){
						if(eShowCheque){
							enableTender(ShowCheque);
							return false;
						}else if(eShowCompliment){
							enableTender(ShowCompliment);
							return false;
						}else if(eShowDuebill){
							enableTender(ShowDueBill);
							return false;
						}else if(eShowCash){
							enableTender(ShowCash);
							return false;
						}else if(eShowCredit){
							enableTender(ShowCredit);
							return false;
						} else if(eShowOnApproval) {
							enableTender(ShowOnApproval);
							return false;
						}else if(eShowOnRoundOff) {
							enableTender(ShowOnRoundOff);
							return false;
						}else if(eShowOnMultiCurrency) {
							enableTender(ShowOnMultiCurrency);
							return false;
						}
						
					}else{
						if(focusSwipeBox){
							swipeBox.setFocus(true);
						}else{
							ok.setFocus(true);
						}
					}
				}else if(row==d_row_chequeAmt){
					
					tenderGrid.setText(t_row_cheque, 1, "0.00");
					if(!GWTUtil.isNonNullString(validateString)&& !enterCheque){
						detailGrid.setText(row,1,GWTUtil.formatNumber(amt,2));
						enterCheque = true;
					}		
					tenderGrid.setText(t_row_cheque, 1, detailGrid.getText(row,1));
					
				}else if(row==d_row_chequeBank){
					if(nextTender()){
						if(eShowCompliment){
							enableTender(ShowCompliment);
							return false;
						}else if(eShowDuebill){
							enableTender(ShowDueBill);
							return false;
						}else if(eShowCash){
							enableTender(ShowCash);
							return false;
						}else if(eShowCredit){
							enableTender(ShowCredit);
							return false;
						}else if(eShowCard){
							enableTender(ShowCard);
							return false;
						} else if(eShowOnApproval) {
							enableTender(ShowOnApproval);
							return false;
						} else if(eShowOnRoundOff) {
							enableTender(ShowOnRoundOff);
							return false;
						} else if(eShowOnMultiCurrency) {
							enableTender(ShowOnMultiCurrency);
							return false;
						}
						
					}else{
						if(focusSwipeBox){
							swipeBox.setFocus(true);
						}else{
							ok.setFocus(true);
						}
					}
				}else if(row==d_row_Compliment){
					
					tenderGrid.setText(t_row_compliment, 1, "0.00");
					if(!GWTUtil.isNonNullString(validateString) && !enterCompliment){
						detailGrid.setText(row,1,GWTUtil.formatNumber(amt,2));
						enterCompliment = true;
					}
					tenderGrid.setText(t_row_compliment, 1, detailGrid.getText(row,1));
					if(nextTender()){
						if(eShowDuebill){
							enableTender(ShowDueBill);
							return false;
						}else if(eShowCash){
							enableTender(ShowCash);
							return false;
						}else if(eShowCredit){
							enableTender(ShowCredit);
							return false;
						}else if(eShowCard){
							enableTender(ShowCard);
							return false;
						}else if(eShowCheque){
							enableTender(ShowCheque);
							return false;
						}else if(eShowOnApproval) {
							enableTender(ShowOnApproval);
							return false;
						} else if(eShowOnRoundOff) {
							enableTender(ShowOnRoundOff);
							return false;
						} else if(eShowOnMultiCurrency) {
							enableTender(ShowOnMultiCurrency);
							return false;
						}
					}else{
						if(focusSwipeBox){
							swipeBox.setFocus(true);
						}else{
							ok.setFocus(true);
						}
					}
				}else if(row==d_row_DueBill){
					
					tenderGrid.setText(t_row_dueamount, 1, "0.00");
					if(!GWTUtil.isNonNullString(validateString) && !enterDueBill){
						detailGrid.setText(row,1,GWTUtil.formatNumber(amt,2));
						enterDueBill = true;
					}
					tenderGrid.setText(t_row_dueamount, 1, detailGrid.getText(row,1));
					if(nextTender()){
						if(eShowOnApproval) {
							enableTender(ShowOnApproval);
							return false;
						}else if(eShowOnRoundOff) {
							enableTender(ShowOnRoundOff);
							return false;
						}else if(eShowCash){
							enableTender(ShowCash);
							return false;
						}else if(eShowCredit){
							enableTender(ShowCredit);
							return false;
						}else if(eShowCard){
							enableTender(ShowCard);
							return false;
						}else if(eShowCheque){
							enableTender(ShowCheque);
							return false;
						}else if(eShowCompliment){
							enableTender(ShowCompliment);
							return false;						
						}else if(eShowOnMultiCurrency) {
							enableTender(ShowOnMultiCurrency);
							return false;
						}
					}else{
						if(focusSwipeBox){
							swipeBox.setFocus(true);
						}else{
							ok.setFocus(true);
						}
					}
				}else if(row==d_row_approvalCode){
					if(nextTender()){
						if(eShowCheque){
							enableTender(ShowCheque);
							return false;
						}else if(eShowCompliment){
							enableTender(ShowCompliment);
							return false;
						}else if(eShowDuebill){
							enableTender(ShowDueBill);
							return false;
						}else if(eShowCash){
							enableTender(ShowCash);
							return false;
						}else if(eShowCredit){
							enableTender(ShowCredit);
							return false;
						} else if(eShowOnApproval) {
							enableTender(ShowOnApproval);
							return false;
						}else if(eShowOnRoundOff) {
							enableTender(ShowOnRoundOff);
							return false;
						}else if(eShowOnMultiCurrency) {
							enableTender(ShowOnMultiCurrency);
							return false;
						}
						
					}else{
						if(focusSwipeBox){
							swipeBox.setFocus(true);
						}else{
							ok.setFocus(true);
						}
					}
				}else if(row==d_row_chequeBank){
					if(nextTender()){
						if(eShowCompliment){
							enableTender(ShowCompliment);
							return false;
						}else if(eShowDuebill){
							enableTender(ShowDueBill);
							return false;
						}else if(eShowCash){
							enableTender(ShowCash);
							return false;
						}else if(eShowCredit){
							enableTender(ShowCredit);
							return false;
						}else if(eShowCard){
							enableTender(ShowCard);
							return false;
						} else if(eShowOnApproval) {
							enableTender(ShowOnApproval);
							return false;
						}else if(eShowOnRoundOff) {
							enableTender(ShowOnRoundOff);
							return false;
						}else if(eShowOnMultiCurrency) {
							enableTender(ShowOnMultiCurrency);
							return false;
						}
						
					}else{
						if(focusSwipeBox){
							swipeBox.setFocus(true);
						}else{
							ok.setFocus(true);
						}
					}
				} else if(row==d_row_OnApproval){
					
					tenderGrid.setText(t_row_onApproval, 1, "0.00");
					if(!GWTUtil.isNonNullString(validateString) && !enterOnApproval){
						detailGrid.setText(row,1,GWTUtil.formatNumber(amt,2));
						enterOnApproval = true;
					}
					tenderGrid.setText(t_row_onApproval, 1, detailGrid.getText(row,1));
					
					if(nextTender()){
						if(eShowOnRoundOff) {
							enableTender(ShowOnRoundOff);
							return false;
						}else if(eShowCash){
							enableTender(ShowCash);
							return false;
						}else if(eShowCredit){
							enableTender(ShowCredit);
							return false;
						}else if(eShowCard){
							enableTender(ShowCard);
							return false;
						}else if(eShowCheque){
							enableTender(ShowCheque);
							return false;
						}else if(eShowCompliment){
							enableTender(ShowCompliment);
							return false;						
						}else if(eShowDuebill){
							enableTender(ShowDueBill);
							return false;						
						}else if(eShowOnMultiCurrency) {
							enableTender(ShowOnMultiCurrency);
							return false;
						}
					}else{
						if(focusSwipeBox){
							swipeBox.setFocus(true);
						}else{
							ok.setFocus(true);
						}
					}
				}else if(row==d_row_RoundOff){
					tenderGrid.setText(t_row_onRoundOff, 1, "0.00");
					if(!GWTUtil.isNonNullString(validateString)&& !enterOnRoundOff){
						detailGrid.setText(row,1,GWTUtil.formatNumber(amt,2));
						enterOnRoundOff = true;
					}
					tenderGrid.setText(t_row_onRoundOff, 1, detailGrid.getText(row,1));
					
					if(nextTender()){
						if(eShowCash){
							enableTender(ShowCash);
							return false;
						}else if(eShowCredit){
							enableTender(ShowCredit);
							return false;
						}else if(eShowCard){
							enableTender(ShowCard);
							return false;
						}else if(eShowCheque){
							enableTender(ShowCheque);
							return false;
						}else if(eShowCompliment){
							enableTender(ShowCompliment);
							return false;						
						}else if(eShowDuebill){
							enableTender(ShowDueBill);
							return false;						
						}else if(eShowOnApproval) {
							enableTender(ShowOnApproval);
							return false;
						}else if(eShowOnMultiCurrency) {
							enableTender(ShowOnMultiCurrency);
							return false;
						}
					}else{
						if(focusSwipeBox){
							swipeBox.setFocus(true);
						}else{
							ok.setFocus(true);
						}
					}
				}else if(row==d_row_CurrencyName){
					
					// The equivalent amount is filled with the remaining balance the first time
					// only; the tender grid's M row mirrors it.
					tenderGrid.setText(t_row_MultiCurrency, 1, "0.00");
					if(!GWTUtil.isNonNullString(validateString)&& !enterMultiCurrency){
						
						detailGrid.setText(d_row_CurrencyEqual,1,GWTUtil.formatNumber(amt,2));
						enterMultiCurrency = true;
					}		
					tenderGrid.setText(t_row_MultiCurrency, 1, detailGrid.getText(d_row_CurrencyEqual,1));
					
					// A blank currency name opens the currency lookup. In edit mode the old code,
					// tender and balance are cleared first and the equivalent is reset to the
					// current balance. The result arrives in setLovResultData.
					if(row==d_row_CurrencyName && !GWTUtil.isNonNullString(detailGrid.getText(d_row_CurrencyName, 1))){
						if(mmode.equals(EDITMODE)){
							
							amt = getBalanceAmount();
							
							detailGrid.setText(d_row_CurrencyEqual,1,GWTUtil.formatNumber(amt,2));
							tenderGrid.setText(t_row_MultiCurrency,1,detailGrid.getText(d_row_CurrencyEqual,1));
							detailGrid.setText(d_row_CurrencyCode, 1, "");
							detailGrid.setText(d_row_CurrencyTender,1,"0.00");
							detailGrid.setText(d_row_CurReturnAmt,1,"0.00");
						}
						// Fixed lookup parameters: location "0" and company "1".
						currencyParamMap.put("LOCATIONCODE","0");
						currencyParamMap.put("COMPANYCODE","1");
						currencyLov.put("PARAM_MAP", currencyParamMap);
						detailMap.put("COL_LOV_"+d_row_CurrencyName+"_1", currencyLov);
						detailMap.put("COL_LOV_RES_"+d_row_CurrencyName+"_1",0);
						detailGrid.setLovDataProperties(row,col);
						textBox.callTransLov();
						return false;
					}	
					
				}else if(row==d_row_ExchangeRate){
					if(GWTUtil.val(validateString) > 0){
						// Amount to be received in foreign currency is the equivalent divided by
						// the rate: 1000 at a rate of 80 gives 12.5000. A rate of zero or less is
						// rejected, which also prevents a division by zero.
						double curAmt = (GWTUtil.val(detailGrid.getText(d_row_CurrencyEqual, 1))/GWTUtil.val(validateString));
						detailGrid.setText(d_row_CurrencyAmt, 1, GWTUtil.formatNumber(curAmt,4));
					}else{
						return false;
					}
				} else if(row==d_row_CurrencyTender){
					// A positive foreign tender recomputes the equivalent and the balance to
					// return; zero or less is rejected.
					if(GWTUtil.val(validateString)>0){
						setBalanceAmount();
					}else{
						return false;
					}
				}else if(row==d_row_CurReturnMode || row==d_row_CurReturnAmt){
					if(nextTender()){
						if(eShowCash){
							enableTender(ShowCash);
							return false;
						}else if(eShowCredit){
							enableTender(ShowCredit);
							return false;
						}else if(eShowCard){
							enableTender(ShowCard);
							return false;
						}else if(eShowCheque){
							enableTender(ShowCheque);
							return false;
						}else if(eShowCompliment){
							enableTender(ShowCompliment);
							return false;						
						}else if(eShowDuebill){
							enableTender(ShowDueBill);
							return false;
						}else if(eShowOnApproval) {
							enableTender(ShowOnApproval);
							return false;
						}
					}else{
						if(focusSwipeBox){
							swipeBox.setFocus(true);
						}else{
							ok.setFocus(true);
						}
					}
				} else if(row==d_row_chequeDate){
					// An invalid date clears the editor and is rejected; a valid one is replaced
					// with the form GWTUtil.pharseDate returns.
					if(!GWTUtil.checkDate(validateString)){
						textBox.setText("");
						return false;
					}
					textBox.setText(GWTUtil.pharseDate(validateString));
				} else if(row == d_row_cardNo){
					// Checks swiped track text by the positions of '?': "AB?CD?" (2 and 5) passes,
					// text with no '?' passes, and text with a single '?' fails because the second
					// search returns -1. Any exception lets the value through.
					try{
						int first_ind = validateString.indexOf('?');
						int second_ind = validateString.indexOf("?", first_ind+1);
						
						if(second_ind >= first_ind){
							return true;
						}else{
							return false;
						}
					}catch (Exception e) {
						return true;
					}
				}			
			}
			return true;
		}

	@Override
	public boolean validateCurrentRow(String gridName, int row, int col) {
		return true;
	}

	@Override
	public void validateDelete(String gridName, int row, int col) {
		
	}

	@Override
	public void onChange(Widget w, String gridName, int row, int col) {
		
	}

	@Override
	public void onClick(Widget w, String gridName, int row, int col) {
		
	}
	
	/**
	 * Fills the currency lookup settings: three columns (name, code, symbol), ten rows, where the
	 * popup appears, the server lookup id, and single selection using the text typed in the cell.
	 */
	private static void setCurrencyLov(HashMap currencyLov){
		currencyLov.put("COL_WIDTH_1","200px");
		currencyLov.put("COL_WIDTH_2","100px");
		currencyLov.put("COL_WIDTH_3","0");
		currencyLov.put("COL_ALIGN_1","2");
		currencyLov.put("COL_ALIGN_2","2");
		currencyLov.put("COL_ALIGN_3","2");
		currencyLov.put("ROWS",10);
		currencyLov.put("COLS",3);
		currencyLov.put("LEFT",300);
		currencyLov.put("TOP",100);
		currencyLov.put("ROW_HEIGHT","20px");
		currencyLov.put("GRID_WIDTH","300px");
		currencyLov.put("COL_TITLE_1","Name");
		currencyLov.put("COL_TITLE_2","Code");
		currencyLov.put("COL_TITLE_3","Symbol");
		currencyLov.put("COL_NAME_1","CUM_CUR_NAME");
		currencyLov.put("COL_NAME_2","CUM_CUR_ID");
		currencyLov.put("COL_NAME_3","CUM_SYMBOL");
		currencyLov.put("AJAX_ID","accCurrencyName");
		currencyLov.put("TITLE","Currency");
		currencyLov.put("MULTI_SELECT",false);
		currencyLov.put("MULTI_SELECT_COLUMN",0);
		currencyLov.put("PASS_TEXT_FROM_WIDGET",true);
		currencyLov.put("MULTISEARCH",false);
		currencyLov.put("LOVPOSITION",2);
	}
	
	/**
	 * Hot keys, active outside the text rows (cheque bank, card name, approval code, card number):
	 * A to H, R and M switch tenders when offered, K saves, and N or Escape closes.
	 */
	@Override
	public void onKeyPress(Widget w, char keyCode, int modifiers, String gridName, int row, int col) {
			
		if(row!=d_row_chequeBank && row!=d_row_cardBank && row!=d_row_approvalCode && row!=d_row_cardNo){
		String s = Character.toString(keyCode);
		// Before switching away from a non-cash row that holds a nonzero amount, the totals are
		// recomputed and the amount revalidated; a failure stops the switch. From the cash row the
		// totals are only recomputed. M is not in either letter set.
		if(row != d_row_cashAmt && "abcdefghr".contains(s.toLowerCase()) && GWTUtil.val(detailGrid.getText(row, col)) != 0){
			getBalanceAmount();
			if(!validateTenderAmount(row, detailGrid.getText(row, col))){
				return;
			}
			}else if(row == d_row_cashAmt && "bcdefghr".contains(s.toLowerCase())){
			getBalanceAmount();
		}
			
		if((keyCode=='a' || keyCode=='A') && eShowCash){
			enableTender(ShowCash);
		}
		if((keyCode=='b' || keyCode=='B') && eShowCredit){
			enableTender(ShowCredit);
		}
		if((keyCode=='c' || keyCode=='C') && eShowCard){
			enableTender(ShowCard);
		}
		if((keyCode=='d' || keyCode=='D') && eShowCheque){
			enableTender(ShowCheque);
		}
		if((keyCode=='e' || keyCode=='E') && eShowOutstanding){
			enableTender(ShowOutstanding);
		}
		if((keyCode=='f' || keyCode=='F') && eShowCompliment){
			enableTender(ShowCompliment);
		}
		if((keyCode=='g' || keyCode=='G') && eShowDuebill){
			enableTender(ShowDueBill);
		}
		if((keyCode=='h' || keyCode=='H') && eShowOnApproval) {
			enableTender(ShowOnApproval);
		}
		if((keyCode=='r' || keyCode=='R') && eShowOnRoundOff) {
			enableTender(ShowOnRoundOff);
		}
		if((keyCode=='m' || keyCode=='M') && eShowOnMultiCurrency) {
			enableTender(ShowOnMultiCurrency);
		}
		
		// K saves exactly like the Ok button, passing the Ok button so it is disabled while
		// saving.
		if(keyCode=='k' || keyCode=='K'){
			saveBill(ok);
		}
		// Closing here does not notify listeners.
		if(keyCode==KEY_ESCAPE || keyCode=='n' ||keyCode=='N'){
			hide();
		}}else if(row == d_row_CurrencyName && keyCode == KEY_BACKSPACE){
			detailGrid.setText(d_row_CurrencyCode, 1, "0");
		}
			
	}
	/**
	 * Runs the final checks, builds tenderList and completes the payment. The passed button is
	 * disabled during the save and re-enabled on each early return. Listeners are notified only on
	 * the non-Plutus branch at the end.
	 */
	public void saveBill(Widget w){
		
		assignValues();
		
		// assignValues computes the service charge, then nextTender refreshes the total grid that
		// the checks below read.
		nextTender();
		
		((Button)w).setEnabled(false);
		
		
		// Sales bills must have credit within the limit, a balance of exactly zero, no single
		// tender above the bill, and, when there is no cash, non-cash tenders (on-approval
		// excluded) that sum to no more than the bill.
		if(m_TransType == SalesBill){
			
			if(GWTUtil.val(tenderGrid.getText(t_row_credit, 1)) > 0 && GWTUtil.val(tenderGrid.getText(t_row_credit, 1)) > creditAvail){
				
				Window.alert("Balance is not available. \nAvailable Balance is : "+creditAvail);
				tenderGrid.setText(t_row_credit, 1, "0.00");
				enableTender(ShowCredit);
				detailGrid.moveToCell(d_row_creditAmt, 1);
				((Button)w).setEnabled(true);
				return;
				
			}else if(GWTUtil.val(totalGrid.getText(tg_row_balance, 1)) < 0){
				Window.alert("Excess amount. Please verify");
				((Button)w).setEnabled(true);
				return;
				
			}else if(GWTUtil.val(totalGrid.getText(tg_row_balance, 1)) > 0){
				enableTender(ShowCash);
				detailGrid.moveToCell(d_row_cashAmt, 1);
				tenderGrid.setText(t_row_cash, 1, "0.00");
				Window.alert("Fill the Tender Details Correctly");
				((Button)w).setEnabled(true);
				return;
			}
			// Credit includes its service charge: 900 credit plus 30 service against a bill of 920
			// fails.
			double CreditAmountCheck = GWTUtil.val(detailGrid.getText(d_row_creditAmt,1))+GWTUtil.val(detailGrid.getText(d_row_creditServAmt,1));
			if(CreditAmountCheck > 0){
				if(CreditAmountCheck > billAmount){
					Window.alert("Fill the Credit Tender Correctly");
					enableTender(ShowCredit);
					tenderGrid.setText(t_row_credit, 1, "0.00");
					nextTender();
					detailGrid.moveToCell(d_row_creditAmt, 1);
					((Button)w).setEnabled(true);
					return;
				}
			}
			
			double ChqAmountCheck = GWTUtil.val(detailGrid.getText(d_row_chequeAmt,1));
			if(ChqAmountCheck > 0){
				if(ChqAmountCheck > billAmount){
					Window.alert("Fill the Cheque Tender Correctly");
					enableTender(ShowCheque);
					tenderGrid.setText(t_row_cheque, 1, "0.00");
					nextTender();
					detailGrid.moveToCell(d_row_chequeAmt, 1);
					((Button)w).setEnabled(true);
					return;
				}
			}
			
			double CardAmountCheck = GWTUtil.val(detailGrid.getText(d_row_cardAmt,1));
			if(CardAmountCheck > 0){
				if(CardAmountCheck > billAmount){
					Window.alert("Fill the Card Tender Correctly");
					enableTender(ShowCard);
					tenderGrid.setText(t_row_card, 1, "0.00");
					nextTender();
					detailGrid.moveToCell(d_row_cardAmt, 1);
					((Button)w).setEnabled(true);
					return;
				}
			}
			
			double CompliAmountCheck = GWTUtil.val(detailGrid.getText(d_row_Compliment,1));
			if(CompliAmountCheck > 0){
				if(CompliAmountCheck > billAmount){
					Window.alert("Fill the Compliment Tender Correctly");
					enableTender(ShowCompliment);
					tenderGrid.setText(t_row_compliment, 1, "0.00");
					nextTender();
					detailGrid.moveToCell(d_row_Compliment, 1);
					((Button)w).setEnabled(true);
					return;
				}
			}
			double DueAmountCheck = GWTUtil.val(detailGrid.getText(d_row_DueBill,1));
			if(DueAmountCheck > 0){
				if(DueAmountCheck > billAmount){
					Window.alert("Fill the Due Bill Tender Correctly");
					enableTender(ShowDueBill);
					tenderGrid.setText(t_row_dueamount, 1, "0.00");
					nextTender();
					detailGrid.moveToCell(d_row_DueBill, 1);
					((Button)w).setEnabled(true);
					return;
				}
			}
			double ApprovalAmountCheck = GWTUtil.val(detailGrid.getText(d_row_OnApproval,1));
			if(ApprovalAmountCheck > 0){
				if(ApprovalAmountCheck > billAmount){
					Window.alert("Fill the Approval Tender Correctly");
					enableTender(ShowOnApproval);
					tenderGrid.setText(t_row_onApproval, 1, "0.00");
					nextTender();
					detailGrid.moveToCell(d_row_OnApproval, 1);
					((Button)w).setEnabled(true);
					return;
				}
			}
			
			double roundOffAmountCheck = GWTUtil.val(detailGrid.getText(d_row_RoundOff,1));
			if(roundOffAmountCheck > 0){
				if(roundOffAmountCheck > billAmount){
					Window.alert("Fill the RoundOff Correctly");
					enableTender(ShowOnRoundOff);
					tenderGrid.setText(t_row_onRoundOff, 1, "0.00");
					nextTender();
					detailGrid.moveToCell(d_row_RoundOff, 1);
					((Button)w).setEnabled(true);
					return;
				}
			}
			double CashAmountCheck = GWTUtil.val(detailGrid.getText(d_row_cashAmt,1));
			if(CashAmountCheck <= 0){
				if((CreditAmountCheck+ChqAmountCheck+CardAmountCheck+CompliAmountCheck+DueAmountCheck+roundOffAmountCheck) > billAmount){
					Window.alert("Check the Tender");
					((Button)w).setEnabled(true);
					return;
				}
				
			}
		}
		
		
		// Any card amount needs a card number and an approval code before saving.
		if(GWTUtil.val(detailGrid.getText(d_row_cardAmt,1))>0){
			if(!GWTUtil.isNonNullString(detailGrid.getText(d_row_cardNo,1))){
				Window.alert("Card No Required");
				enableTender(ShowCard);
				detailGrid.moveToCell(d_row_cardNo, 1);
				((Button)w).setEnabled(true);
				return;
			}else if(!GWTUtil.isNonNullString(detailGrid.getText(d_row_approvalCode,1))){
				Window.alert("Approval Code Required");
				enableTender(ShowCard);
				detailGrid.moveToCell(d_row_approvalCode, 1);
				((Button)w).setEnabled(true);
				return;
			}
		}
		// Any cheque amount needs a bank, a number and a valid date; a valid date is first
		// rewritten through pharseDate, and an invalid one clears the editor before the date check
		// below rejects it.
		if(GWTUtil.val(detailGrid.getText(d_row_chequeAmt,1))>0){
			if(!GWTUtil.isNonNullString(detailGrid.getText(d_row_chequeBank,1))){
				Window.alert("Cheque Bank Required");
				enableTender(ShowCheque);
				detailGrid.moveToCell(d_row_chequeBank, 1);
				((Button)w).setEnabled(true);
				return;
			}else if(!GWTUtil.isNonNullString(detailGrid.getText(d_row_chequeNo,1))){
				Window.alert("Cheque No Required");
				enableTender(ShowCheque);
				detailGrid.moveToCell(d_row_chequeNo, 1);
				((Button)w).setEnabled(true);
				return;
			}else if(GWTUtil.isNonNullString(detailGrid.getText(d_row_chequeDate,1))){
				if(GWTUtil.checkDate(detailGrid.getText(d_row_chequeDate,1))){
					detailGrid.setText(d_row_chequeDate, 1, GWTUtil.pharseDate(detailGrid.getText(d_row_chequeDate, 1)));
				}else{
					textBox.setText("");
				}
			}
			if(!GWTUtil.checkDate(detailGrid.getText(d_row_chequeDate,1))){
				Window.alert("Cheque Date Required");
				enableTender(ShowCheque);
				detailGrid.moveToCell(d_row_chequeDate, 1);
				((Button)w).setEnabled(true);
				return;
			}
		}
		
		
		
		// Counts how many tenders carry an amount; more than one makes the bill type SP.
		int count = 0;

		// Each slot gets a default in gg_row order, so list index and constant must stay equal;
		// exchange rate defaults to "1" and text slots default to "".
		tenderList.add(gg_row_Tender_CashAmt,"0");  //Bill_cash 0
		tenderList.add(gg_row_Tender_CreditAmt,"0");  //Bill_credit 1
		tenderList.add(gg_row_Tender_ChequeAmt,"0");  //Bill_cheque 2
		tenderList.add(gg_row_Tender_CouponAmt,"0");  //Bill_coupon 3
		tenderList.add(gg_row_Tender_CreditCardAmt,"0");	//Bill_Creditcard 4
		tenderList.add(gg_row_Tender_ChequeNo,"0");  //Bill_ChequeNo 5
		tenderList.add(gg_row_Tender_ChequeDate,"");  //Bill_ChequeDate 6
		tenderList.add(gg_row_Tender_BankName,"");	//Bill_ChequeBank 7
		tenderList.add(gg_row_Tender_TenderAmount,"0");  //Bill_TenderAmount 8
		tenderList.add(gg_row_Tender_TenderBalance,"0");  //Bill_TenderBalance 9
		tenderList.add(gg_row_Tender_ServicePercent,"0"); //Bill_ServicePercent 10
		tenderList.add(gg_row_Tender_ServiceAmount,"0");	//Bill_ServiceAmount 11
		tenderList.add(gg_row_Tender_AdvanceAmount,"0");  //Bill_AdvanceAmount 12
		tenderList.add(gg_row_Tender_Compliment,"0");  //Bill_Compliment 13
		tenderList.add(gg_row_Tender_ApprovalCode,"0");  //Bill_ApprovalCode 14
		tenderList.add(gg_row_Tender_CardName,"");  //Bill_CardName 15
		tenderList.add(gg_row_Tender_CardNo,"0");  //Bill_CardNo 16
		tenderList.add(gg_row_Tender_DueAmount,"0");  //Bill_DueAmout 17
		tenderList.add(gg_row_Tender_OnApprovalAmount,"0");	//Bill_OnApprovalAmt 18
		tenderList.add(gg_row_Tender_RoundOff,"0");	//Bill_RoundOff 19
		tenderList.add(gg_row_Tender_CardMode,"0");	//Bill_CardMode 20
		tenderList.add(gg_row_Tender_CurrencyMode,"0");	//Currency Mode 21
		tenderList.add(gg_row_Tender_CurrencyCode,"0");	//Currency Code 22
		tenderList.add(gg_row_Tender_ExchangeRate,"1");	//Exchange Rate 23
		tenderList.add(gg_row_Tender_CurrencyAmt,"0");	//Currency Amount 24
		tenderList.add(gg_row_Tender_CurrencyTender,"0");	//Currency Tender 25
		tenderList.add(gg_row_Tender_CurReturnMode,"0");	//Currency ReturnMode 26
		tenderList.add(gg_row_Tender_CurReturnAmt,"0");	//Currency ReturnAmt 27
		tenderList.add(gg_row_Tender_CurrencyEqual,"0");	//Currency Equival Amt 28
		tenderList.add(gg_row_Tender_CurrencyName,"");	//Currency Name 29
		tenderList.add(gg_row_Tender_CConversion,"0");
		
		
		// Overpayment is taken off the cash figure: cash 1000 with a balance of -50 stores 950.00.
		// On sales bills a negative balance was already rejected above.
		if(GWTUtil.val(detailGrid.getText(d_row_cashAmt,1))>0){
			double cashPost = 0;
			cashPost = GWTUtil.val(detailGrid.getText(d_row_cashAmt,1));
			if(GWTUtil.val(totalGrid.getText(tg_row_balance, 1)) < 0){
				cashPost += GWTUtil.val(totalGrid.getText(tg_row_balance, 1));
			}
			String cash = GWTUtil.formatNumber(cashPost,2);
			tenderList.set(gg_row_Tender_CashAmt,cash);
			billType = "CA";
			count++;
		}
		
		if(GWTUtil.val(detailGrid.getText(d_row_creditAmt,1))>0){
			
			double creditPost = 0;

			// Stored credit includes the service charge: 500 credit and 10 service give "510.0",
			// unformatted, via String.valueOf.
			creditPost = (GWTUtil.val(detailGrid.getText(d_row_creditAmt,1))+GWTUtil.val(detailGrid.getText(d_row_creditServAmt,1)));
			
			tenderList.set(gg_row_Tender_CreditAmt,String.valueOf(creditPost));
			tenderList.set(gg_row_Tender_ServicePercent,detailGrid.getText(d_row_creditServPerc,1));
			tenderList.set(gg_row_Tender_ServiceAmount,detailGrid.getText(d_row_creditServAmt,1));
			billType = "CR";
			count++;
		}
		
		if(GWTUtil.val(detailGrid.getText(d_row_cardAmt,1))>0){
			double cardPost = 0;
			cardPost = GWTUtil.val(detailGrid.getText(d_row_cardAmt,1));
			
			tenderList.set(gg_row_Tender_CreditCardAmt,String.valueOf(cardPost));
			ListBox l = (ListBox)detailGrid.getWidget(d_row_cardBank,1);
        	String cardName = l.getValue(l.getSelectedIndex());
			tenderList.set(gg_row_Tender_CardName,cardName);
        	// Only the last four characters are kept: "4111222233334444" stores "4444"; a trimmed
        	// length of four or less stores "0".
        	String cardNo = "0";
        	if(GWTUtil.isNotNull(detailGrid.getText(d_row_cardNo, 1))){
				String storecard = detailGrid.getText(d_row_cardNo, 1);
				if(storecard.trim().length() > 4)
					cardNo = storecard.substring(storecard.trim().length()-4, storecard.trim().length());
			}
			tenderList.set(gg_row_Tender_CardNo,cardNo);
			tenderList.set(gg_row_Tender_ApprovalCode,detailGrid.getText(d_row_approvalCode,1));
			billType = "CC";
			count++;
		}
		
		if(GWTUtil.val(detailGrid.getText(d_row_chequeAmt,1))>0){
			String cheque = GWTUtil.formatNumber(GWTUtil.val(detailGrid.getText(d_row_chequeAmt,1)), 2);
			tenderList.set(gg_row_Tender_ChequeAmt,cheque);
			tenderList.set(gg_row_Tender_ChequeNo,detailGrid.getText(d_row_chequeNo,1));
			// The cheque date is converted from dd-MM-yyyy to yyyy-MM-dd for storage.
			tenderList.set(gg_row_Tender_ChequeDate,GWTUtil.formatDate(detailGrid.getText(d_row_chequeDate,1),"dd-MM-yyyy","yyyy-MM-dd"));
			tenderList.set(gg_row_Tender_BankName,detailGrid.getText(d_row_chequeBank,1));
			billType = "CH";
			count++;
		}
		
		
		// Outstanding adjustment is added to the credit slot and also stored as advance: credit
		// 200 with outstanding 50 gives credit "250.00" and advance "50.00". It counts as a
		// separate tender only when credit did not already set CR.
		if(GWTUtil.val(detailGrid.getText(d_row_OutstandingAdj,1))>0){
			String credit = GWTUtil.formatNumber(GWTUtil.val((String)tenderList.get(gg_row_Tender_CreditAmt))+GWTUtil.val(detailGrid.getText(d_row_OutstandingAdj,1)),2);
			String advance = GWTUtil.formatNumber(GWTUtil.val(detailGrid.getText(d_row_OutstandingAdj,1)), 2);
			tenderList.set(gg_row_Tender_CreditAmt,credit);
			tenderList.set(gg_row_Tender_AdvanceAmount,advance);
			if(GWTUtil.isNonNullString(billType) && billType.equalsIgnoreCase("CR")){
				billType = "CR";
			}else{
				billType = "CR";
				count++;
			}
		}
		
		if(GWTUtil.val(detailGrid.getText(d_row_Compliment,1))>0){
			String compliment = GWTUtil.formatNumber(GWTUtil.val(detailGrid.getText(d_row_Compliment,1)),2);
			tenderList.set(gg_row_Tender_Compliment,compliment);
			billType = "CM";
			count++;
		}
		if(GWTUtil.val(detailGrid.getText(d_row_DueBill,1))>0){
			String dueamount = GWTUtil.formatNumber(GWTUtil.val(detailGrid.getText(d_row_DueBill,1)), 2);
			tenderList.set(gg_row_Tender_DueAmount,dueamount);
			billType = "DU";
			count++;
		}
		if(GWTUtil.val(detailGrid.getText(d_row_OnApproval,1))>0){
			String onApproval = GWTUtil.formatNumber(GWTUtil.val(detailGrid.getText(d_row_OnApproval,1)), 2);
			tenderList.set(gg_row_Tender_OnApprovalAmount,onApproval);
			billType = "OA";
			count++;
		}
		
		// Foreign currency is stored at 4 decimals; the converted amount is tender times rate, so
		// 15 at 80 stores 1200.0000.
		if(GWTUtil.val(detailGrid.getText(d_row_CurrencyTender,1))>0){
			
			String payMode = "0";
			ListBox pMode = (ListBox)detailGrid.getWidget(d_row_CurReturnMode,1);
			payMode = pMode.getValue(pMode.getSelectedIndex());
			
			double amt = (GWTUtil.val(detailGrid.getText(d_row_CurrencyTender,1))*GWTUtil.val(detailGrid.getText(d_row_ExchangeRate,1)));
			
			tenderList.set(gg_row_Tender_CurrencyAmt,GWTUtil.formatNumber(amt,4));	      
			tenderList.set(gg_row_Tender_CurrencyMode,GWTUtil.toNumber(detailGrid.getText(d_row_CurrencyMode,1))+"");
			tenderList.set(gg_row_Tender_CurrencyCode,GWTUtil.toNumber(detailGrid.getText(d_row_CurrencyCode,1))+"");
			tenderList.set(gg_row_Tender_ExchangeRate,GWTUtil.formatNumber(GWTUtil.val(detailGrid.getText(d_row_ExchangeRate,1)),4));
			tenderList.set(gg_row_Tender_CurrencyTender,GWTUtil.formatNumber(GWTUtil.val(detailGrid.getText(d_row_CurrencyTender,1)),4));
			tenderList.set(gg_row_Tender_CurReturnMode,"0");
			tenderList.set(gg_row_Tender_CurReturnAmt,GWTUtil.formatNumber(GWTUtil.val(detailGrid.getText(d_row_CurReturnAmt,1)),4));
			tenderList.set(gg_row_Tender_CConversion,GWTUtil.formatNumber(GWTUtil.val(detailGrid.getText(d_row_CurrencyAmt, 1)), 4));

			
			if(payMode.equals("1")){
				tenderList.set(gg_row_Tender_CurReturnMode,"1");
			}
			
			billType = "MC";
			count++;
		}
		
		// Round-off is stored but neither counted nor used to set the bill type.
		if(GWTUtil.val(detailGrid.getText(d_row_RoundOff,1))>0){
			String onRounndoff = GWTUtil.formatNumber(GWTUtil.val(detailGrid.getText(d_row_RoundOff,1)), 4);
			tenderList.set(gg_row_Tender_RoundOff,onRounndoff);
		}
		
		
		// Tender total and balance are copied as the formatted text shown in the total grid.
		tenderList.set(gg_row_Tender_TenderAmount,totalGrid.getText(tg_row_tenderAmt,1));
		tenderList.set(gg_row_Tender_TenderBalance,totalGrid.getText(tg_row_balance,1));
		// The base amount becomes the total including service charge.
		billAmountInit = GWTUtil.val(totalGrid.getText(tg_row_totalAmt, 1));
		if(!GWTUtil.isNonNullString(billType) || billType.equalsIgnoreCase("")){
			billType = "CA";
		}
		if(count>1){
			billType = "SP";
		}

		// For a sales order, any unpaid balance goes to the credit slot, replacing the credit
		// computed above.
		if(m_TransType == SalesOrder && GWTUtil.val(totalGrid.getText(tg_row_balance, 1)) > 0){
			tenderList.set(gg_row_Tender_CreditAmt,totalGrid.getText(tg_row_balance, 1));
		}
		
		
		int check = 0;
		ListBox ls = (ListBox)detailGrid.getWidget(d_row_cardMode,1);
		// Reads the card authentication list: 1 selects the Plutus path.
		check = (int)GWTUtil.val(ls.getValue(ls.getSelectedIndex()));
		
		if(GWTUtil.val(detailGrid.getText(d_row_cardAmt,1))>0 && check == 1){
			
			// The Plutus path also requires GWTUtil.isPrintServiceRunning to succeed; otherwise
			// the cashier is told and the button is re-enabled.
			if(GWTUtil.isPrintServiceRunning(new HashMap())){
				
				if(GWTUtil.isNonNullString(detailGrid.getText(d_row_cardNo,1))){
					
					try{
						String cardDtl = detailGrid.getText(d_row_cardNo,1);
						int first_ind = cardDtl.indexOf('?');
						int second_ind = cardDtl.indexOf("?", first_ind+1);
						
						// Both '?' positions must be above zero. The text is split after the first
						// '?': "AB?CD?" gives track1 "AB?" and track2 "CD?".
						if(first_ind>0 && second_ind>0){
							String trackstr1 = cardDtl.substring(0, cardDtl.indexOf('?')+1);
							String trackstr2 = cardDtl.substring(cardDtl.indexOf('?')+1);
							track1.setText(trackstr1);
							track2.setText(trackstr2);
							plutusCardNo.setText(detailGrid.getText(d_row_cardNo,1));
							plutusAmt.setText(detailGrid.getText(d_row_cardAmt,1));
							plutusDialog.show();
							plutusDialog.center();
							// Posts the hidden form to the Plutus servlet while its dialog is
							// shown; this branch neither hides the tender dialog nor notifies
							// listeners.
							plutusForm.submit();
						}else{
							Window.alert("Error in reading the card\nPlease swip it again");
							detailGrid.setText(d_row_cardNo,1,"");
							((Button)w).setEnabled(true);
						}
					}catch (Exception e) {
						Window.alert("Error in reading card details\n"+e.getMessage());
					}
				}else{
					Window.alert("Credit card number is Manditory");
					((Button)w).setEnabled(true);
				}
				
			}else{
				Window.alert("Print service is not running\nIt is mandatory for plutus print");
				((Button)w).setEnabled(true);
			}
		}else{
			// Listeners receive null; the result is read from tenderList and the public fields of
			// this dialog.
			for(TenderListener t : lis){
				t.onSuccess(null);
			}
			hide();
			((Button)w).setEnabled(true);
		}
	}
	
	
	/**
	 * Recomputes the totals as getBalanceAmount does and returns true only while the displayed
	 * balance, as rounded to 2 decimals, stays above zero. A true balance of 0.004 shows "0.00"
	 * and returns false.
	 */
	public boolean nextTender(){
		
		boolean result = true;
		tenderTotal = addTenderAmount();
		
		double servAmt = GWTUtil.val(detailGrid.getText(d_row_creditServAmt, 1));
		
		
		if(servAmt > 0){
			 billAmount = billAmountInit+servAmt;
		}else{
			billAmount = billAmountInit;
		}
		bal = billAmount - tenderTotal;
		
		totalGrid.setText(tg_row_totalAmt, 1,GWTUtil.formatNumber(billAmount,2));
		totalGrid.setText(tg_row_tenderAmt, 1,GWTUtil.formatNumber(tenderTotal,2));
		totalGrid.setText(tg_row_balance, 1,GWTUtil.formatNumber(bal,2));

		if(GWTUtil.val(totalGrid.getText(tg_row_balance, 1)) <= 0){
			result = false;
		}
		return result;
	}
		
		
	
	/**
	 * Mirrors detail amounts into the tender grid and works out the credit service charge. With
	 * credit 500 at 2%, service is 10 and 510 is shown if within creditAvail, otherwise 500.
	 * Credit above the limit skips the calculation and leaves the earlier credit mirror.
	 */
	public void assignValues(){
		
		double stax = 0;
		tenderGrid.setText(t_row_cash, 1, detailGrid.getText(d_row_cashAmt,1));
		if(GWTUtil.val(detailGrid.getText(d_row_creditAmt,1))<=creditAvail){
			stax = GWTUtil.val(detailGrid.getText(d_row_creditServPerc,1));
			double creditAmt = GWTUtil.val(detailGrid.getText(d_row_creditAmt,1));
			double servAmt = (creditAmt*stax)/100;
			double totalCredit = creditAmt+servAmt;

			detailGrid.setText(d_row_creditServAmt,1,GWTUtil.formatNumber(servAmt,2));
			if(totalCredit <= creditAvail){
				tenderGrid.setText(t_row_credit, 1, GWTUtil.formatNumber(totalCredit,2));
			}else{
				tenderGrid.setText(t_row_credit, 1, GWTUtil.formatNumber(creditAmt,2));
			}
		}
		tenderGrid.setText(t_row_card, 1, detailGrid.getText(d_row_cardAmt,1));
		tenderGrid.setText(t_row_cheque, 1, detailGrid.getText(d_row_chequeAmt,1));
		tenderGrid.setText(t_row_compliment, 1, detailGrid.getText(d_row_Compliment,1));
		tenderGrid.setText(t_row_dueamount, 1, detailGrid.getText(d_row_DueBill,1));
		tenderGrid.setText(t_row_onApproval, 1, detailGrid.getText(d_row_OnApproval,1));
		tenderGrid.setText(t_row_outstanding, 1, detailGrid.getText(d_row_OutstandingAdj,1));
		tenderGrid.setText(t_row_onRoundOff, 1, detailGrid.getText(d_row_RoundOff,1));

		
	
}
	/**
	 * Computes the currency equivalent and the base-currency amount to return. Rate 80, to be
	 * received 12.5, tender 15: equivalent 1200.00, foreign excess 2.5, return 200.00. No excess
	 * shows 0.00.
	 */
	private void setBalanceAmount(){
		double currAmount = (GWTUtil.val(detailGrid.getText(d_row_ExchangeRate,1))*GWTUtil.val(detailGrid.getText(d_row_CurrencyTender,1)));
		double balance = GWTUtil.val(detailGrid.getText(d_row_CurrencyTender,1))-GWTUtil.val(detailGrid.getText(d_row_CurrencyAmt, 1));
		
		detailGrid.setText(d_row_CurrencyEqual,1,GWTUtil.formatNumber(currAmount,2));

		if(balance > 0){
			detailGrid.setText(d_row_CurReturnAmt,1,GWTUtil.formatNumber(balance * GWTUtil.val(detailGrid.getText(d_row_ExchangeRate,1)),2));
		}else{
			detailGrid.setText(d_row_CurReturnAmt,1,"0.00");	
		}
	}
	
	/**
	 * No row of any grid is ever treated as empty.
	 */
	@Override
	public boolean isEmptyRow(String gridName, int row) {
		return false;
	}

	/**
	 * Builds the hidden Plutus form inside its own dialog. The names set here become the POST
	 * parameter names: cardNo, amount, custNo, loc, track1, track2 and reqType. Card number and
	 * amount are shown read-only; the rest are hidden.
	 */
	private void plutusIntgration(){
	
		// Posts URL-encoded to the Plutus servlet under the application's context path.
		plutusForm.setAction(GWTUtil.getContextName()+"webposPlutusIntegrationServlet.view");
		plutusForm.setMethod(FormPanel.METHOD_POST);
		plutusForm.setEncoding(FormPanel.ENCODING_URLENCODED);
		plutusForm.add(plutusContainer);
		
		plutusContainer.setText(1, 0, "Enter Your Card Number:");
		plutusContainer.setText(2, 0, "Amount to Paid:");
		plutusContainer.setWidget(4,0,plutusCustNo);
		plutusContainer.setWidget(4,1,plutusLocID);

		plutusContainer.setWidget(1, 1, plutusCardNo);
	
		plutusContainer.setWidget(2, 1, plutusAmt);
		plutusContainer.setWidget(5,1,track1);
		plutusContainer.setWidget(6,1,track2);
		plutusContainer.setWidget(7,1,frmType);
	
		plutusCardNo.getElement().setId("cardNo");
		plutusCardNo.setName("cardNo");
		
	
		plutusAmt.getElement().setId("amount");
		plutusAmt.setName("amount");
		
		plutusDialog.add(plutusForm);
		plutusDialog.setStyleName("wp-gwt-DialogBox");
		plutusCustNo.getElement().setId("custNo");
		plutusCustNo.setName("custNo");
		plutusCustNo.setVisible(false);

		plutusLocID.getElement().setId("loc");
		plutusLocID.setName("loc");

		plutusLocID.setVisible(false);
		plutusLocID.setText(locId+"");
		plutusCustNo.setText(custCode);
		
		plutusDialog.setText("Plutus Integration");
		plutusCardNo.setReadOnly(true);
		plutusAmt.setReadOnly(true);
		track1.setVisible(false);
		track2.setVisible(false);
		frmType.setVisible(false);
		// Request type sent with every Plutus post is the fixed value "2".
		frmType.setText("2");
		frmType.setName("reqType");
		track1.getElement().setId("track1");
		track1.setName("track1");
		track2.setName("track2");
		track2.getElement().setId("track2");
		// The Plutus Cancel click reaches onClick, which hides this dialog and clears the card
		// number.
		plutusCancel.addClickListener(this);
		plutusContainer.setWidget(3, 0, plutusCancel);


	}

/**
 * Copies the stored slots back into the detail cells using the same index mapping saveBill writes,
 * then refreshes the tender grid through addTenderAmount.
 */
private void setEditTender(){
		detailGrid.setText(d_row_cashAmt,1,(String)tenderList.get(gg_row_Tender_CashAmt));
		detailGrid.setText(d_row_creditAmt,1,(String)tenderList.get(gg_row_Tender_CreditAmt));
		detailGrid.setText(d_row_cardAmt,1,(String)tenderList.get(gg_row_Tender_CreditCardAmt));
		// Writes "0" as text into the card authentication cell, which holds a list box.
		detailGrid.setText(d_row_cardMode,1,"0");
		detailGrid.setText(d_row_cardNo,1,(String)tenderList.get(gg_row_Tender_CardNo));
		detailGrid.setText(d_row_cardBank,1,(String)tenderList.get(gg_row_Tender_CardName));
		detailGrid.setText(d_row_chequeAmt,1,(String)tenderList.get(gg_row_Tender_ChequeAmt));
		detailGrid.setText(d_row_chequeNo,1,(String)tenderList.get(gg_row_Tender_ChequeNo));
		detailGrid.setText(d_row_chequeBank,1,(String)tenderList.get(gg_row_Tender_BankName));
		detailGrid.setText(d_row_chequeDate,1,(String)tenderList.get(gg_row_Tender_ChequeDate));
		detailGrid.setText(d_row_creditServPerc,1,(String)tenderList.get(gg_row_Tender_ServicePercent));
		detailGrid.setText(d_row_creditServAmt,1,(String)tenderList.get(gg_row_Tender_ServiceAmount));
		detailGrid.setText(d_row_Compliment,1,(String)tenderList.get(gg_row_Tender_Compliment));
		detailGrid.setText(d_row_approvalCode,1,(String)tenderList.get(gg_row_Tender_ApprovalCode));		
		detailGrid.setText(d_row_DueBill,1,(String)tenderList.get(gg_row_Tender_DueAmount));		
		detailGrid.setText(d_row_OnApproval,1,(String)tenderList.get(gg_row_Tender_OnApprovalAmount));
		detailGrid.setText(d_row_RoundOff,1,(String)tenderList.get(gg_row_Tender_RoundOff));
		detailGrid.setText(d_row_CurrencyName,1,(String)tenderList.get(gg_row_Tender_CurrencyName));
		detailGrid.setText(d_row_ExchangeRate,1,(String)tenderList.get(gg_row_Tender_ExchangeRate));
		detailGrid.setText(d_row_CurrencyAmt,1,(String)tenderList.get(gg_row_Tender_CConversion));
		detailGrid.setText(d_row_CurrencyTender,1,(String)tenderList.get(gg_row_Tender_CurrencyTender));
		detailGrid.setText(d_row_CurReturnAmt,1,(String)tenderList.get(gg_row_Tender_CurReturnAmt));
		
		addTenderAmount();
	}
	/**
	 * Keeps only the digits: "12-34 x5" becomes "12345".
	 */
	public static String getExactData(String data){
		String result="";
		result=data.replaceAll("[^0-9]", "");
		
		return result;
	}
	
	/**
	 * Registered listeners, called in registration order when a non-Plutus save completes.
	 */
	ArrayList<TenderListener> lis = new ArrayList<TenderListener>();
	
	/**
	 * Adds a listener; adding the same one twice means it is notified twice.
	 */
	public void addTenderListener(TenderListener t){
		lis.add(t);
	}
	/**
	 * Removes one registration of the listener, if present.
	 */
	public void removeTenderListener(TenderListener t){
		lis.remove(t);
	}
	
}
