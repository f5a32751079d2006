/*
 * Renders an editable data-entry grid on a GWT FlexTable, configured by a HashMap of string keys
 * such as ROWS, COLS, COL_WIDTH_n and COL_READONLY_r_c, where a cell-level key usually overrides a
 * column-level one. constructGrid copies the keys into fields, builds each row from plain text
 * cells or per-column widgets, and sizes the table from the visible column widths. One shared
 * TransTextBox is moved from cell to cell on click, and setColumnAttributes sets it up from the
 * property map before editing. Rows are shown in one of three ways: all at once, as a sliding
 * window over rowList (dynamic scroll), or as pages of maxRows entries filled through
 * GridPopulateInterface. colLockedList holds one list of lock flags per table row and is kept
 * aligned with row indices as rows are added, deleted and shifted.
 */
package com.rennero.raymedi.common.trans.client;

import com.rennero.raymedi.common.gwt.client.GWTUtil;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasFocus;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.SourcesTableEvents;
import com.google.gwt.user.client.ui.TableListener;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.HashMap;

public class GFTGrid extends FlexTable implements TableListener
{
 	/**
 	 * Shared editor placed over the active cell; null until setTextBox is called. The paging,
 	 * dynamic-scroll and setGridData methods call it without a null check, so they need it set
 	 * first.
 	 */
 	TransTextBox textBox 					= null;
	/**
	 * Row and column counts default to 1 and are replaced by the ROWS and COLS keys in
	 * assignGridProperties.
	 */
	int noOfRows							= 1;
	int noOfColumns 						= 1;
	/**
	 * In paging mode this is the page size. In dynamic scroll it is the number of rows currently
	 * rendered. The non-paging branch of clearGrid sets it to 0.
	 */
	int maxRows								= 10;
	/**
	 * In paging mode these are the 1-based first and last (inclusive) rowList positions on the
	 * current page. In dynamic scroll they are the 0-based rowList indices of the first and last
	 * rendered rows.
	 */
	int beginingRow							= 0;
	int endingRow							= 0;
	/**
	 * Number of data entries in rowList that paging and scrolling treat as existing.
	 */
	int dataSize							= 0;
	int currentPage							= 0;
	int noOfPages							= 0;
	
	/**
	 * When true, checkRowHeight and checkDeletedRowHeight act, and clearGrid resets the scroll
	 * parent.
	 */
	private boolean dynamicScroll			= false;
	String rowHeight						= "20px";
	String rowDataType						= "0";
    String rowDecimalLength					= "0";
	String gridWidth						= "";
	/**
	 * Compared with equals("TRUE"), so only that exact upper-case string enables alternating row
	 * styles.
	 */
	String rowStyleEnabled					= "FALSE";
	String oddRowStyle						= "tran-table-tr-odd";
	String evenRowStyle						= "tran-table-tr-even";
	/**
	 * Row add/delete flags are kept as "TRUE"/"FALSE" strings, matching the form stored in the
	 * property map.
	 */
	private String rowDeleteEnabled			= "FALSE";
	private String rowAddEnabled			= "FALSE";
	private boolean generateSlno			= true;
	private boolean rowCaption				= false;
	private boolean disableEnterCell		= false;
	/**
	 * Column that receives the serial number text when generateSlno is on.
	 */
	private int slnoColumn					= 0;
	String tableHeight						= null;
	/**
	 * Full list of data rows for paging and dynamic scroll; each element is an ArrayList handed to
	 * the populator.
	 */
	private ArrayList rowList				= null;
	
	Widget nextFocus						= null;
	HashMap gridProperties 					= null;
	TransactionDataInterface gridData		= null;
	TransControlInterface widgetControl		= null;
	GridPopulateInterface populator			= null;
	
	GFTScrollGrid scrollParent				= null;
	/**
	 * Running sum in px of the visible column widths. addGridRow resets it, so after a row is
	 * built it holds that one row's width.
	 */
	double tmpGridWidth						= 0;
	/**
	 * Taken from AVAIL_WIDTH; a nonzero value makes assignGridProperties scale the column widths
	 * up to it.
	 */
	double availableGridWidth				= 0;
	
	/**
	 * Codes matched against COL_ALIGN_n values. setColumnProperties maps only center, left and
	 * right to a style.
	 */
	public final static String ALIGN_CENTER 	= "0";
	public final static String ALIGN_JUSTIFY 	= "1";
	public final static String ALIGN_LEFT 		= "2";
	public final static String ALIGN_RIGHT 		= "3";
	public final static String ALIGN_TOP		= "4";
	public final static String ALIGN_BOTTOM 	= "5";
	
	private String gridName					= "";
	/**
	 * Index i holds the lock flags of table row i; addGridRow fills it with one false per column.
	 */
	ArrayList<ArrayList> colLockedList		= new ArrayList<ArrayList>();
	private boolean isPagingEnable			= false;
	private boolean gridReadOnly			= false;
	private boolean disableValidateOnCellClick = false;
	/**
	 * True only while onCellClicked is running, so code it calls can tell a click-driven move
	 * apart.
	 */
	private boolean cellClicked				= false;
	private boolean confirmOnRowDelete		= true;
	private int toolTipRow					= 0;
	private boolean disableHorzScroll		= false;
	private boolean showSearch				= true; 

	/**
	 * Registers itself for cell clicks. gridProperties stays null, so any method that reads
	 * properties needs constructGrid to run first.
	 */
	public GFTGrid()
	{
		super();
		addTableListener(this);
	}
	
	public void setTextBox(TransTextBox textBox)
	{
		setTextBox(textBox, true);
	}
	
	public void setTextBox(TransTextBox textBox, boolean move)
	{
		setTextBox(textBox, move, true);
	}
	
	/**
	 * When move is true the text box immediately runs checkAndMove("Next", validateInput). The
	 * shorter overloads pass true for both flags.
	 */
	public void setTextBox(TransTextBox textBox, boolean move, boolean validateInput)
	{
		this.textBox	= textBox;
		if(move)
			textBox.checkAndMove("Next", validateInput);
	}
	
	public TransTextBox getTextBox()
	{
		return textBox;
	}
	
	public TransactionDataInterface getGridData()
	{
		return gridData;
	}
	
	public void setGridData(TransactionDataInterface gridData)
	{
		this.gridData	= gridData;
	}
	
	public TransControlInterface getWidgetControl()
	{
		return widgetControl;
	}
	
	public void setWidgetControl(TransControlInterface widgetControl)
	{
		this.widgetControl	= widgetControl;
	}
	
	public GridPopulateInterface getPopulator()
	{
		return populator;
	}
	
	public void setPopulator(GridPopulateInterface populator)
	{
		this.populator	= populator;
	}
	
	public int getNoOfRows()
	{
		return noOfRows;
	}
	
	public int getNoOfColumns()
	{
		return noOfColumns;
	}
	
	public String getRowHeight()
	{
		return rowHeight;
	}
	
	public String getGridWidth()
	{
		return gridWidth;
	}
	
	public String getTableHeight()
	{
		return tableHeight;
	}
	
	public ArrayList<ArrayList> getColLockedList()
	{
		return colLockedList;
	}
	
	public void setColLockedList(ArrayList<ArrayList> colLockedList)
	{
		this.colLockedList	= colLockedList;
	}
	
	public void setRowStyleEnabled(String rowStyleEnabled)
	{
		this.rowStyleEnabled	= rowStyleEnabled;
	}
	
	public String getRowStyleEnabled()
	{
		return rowStyleEnabled;
	}
	
	public int getSlnoColumn()
	{
		return slnoColumn;
	}
	
	public int getMaxRows()
	{
		return maxRows;
	}
	
	public void setMaxRows(int maxRows)
	{
		this.maxRows	= maxRows;
	}
	
	public int getBeginingRow()
	{
		return beginingRow;
	}
	
	public int getEndingRow()
	{
		return endingRow;
	}
	
	public void setBeginingRow(int beginingRow)
	{
		this.beginingRow	= beginingRow;
	}
	
	public void setEndingRow(int endingRow)
	{
		this.endingRow	= endingRow;
	}
	
	public int getDataSize()
	{
		return dataSize;
	}
	
	public void setDataSize(int dataSize)
	{
		this.dataSize	= dataSize;
	}
	
	public boolean getDynamicScroll()
	{
		return dynamicScroll;
	}
	
	public void setDynamicScroll(boolean dynamicScroll)
	{
		this.dynamicScroll	= dynamicScroll;
	}
	
	public ArrayList getRowList()
	{
		return rowList;
	}
	
	public void setRowList(ArrayList rowList)
	{
		this.rowList	= rowList;
	}
	
	public GFTScrollGrid getScrollParent()
	{
		return scrollParent;
	}
	
	public void setScrollParent(GFTScrollGrid scrollParent)
	{
		this.scrollParent	= scrollParent;
	}
	
	public int getNoOfPages()
	{
		return noOfPages;
	}
	
	public int getCurrentPage()
	{
		return currentPage;
	}
	
	public boolean getGridReadOnly()
	{
		return gridReadOnly;
	}
	
	public void setGridReadOnly(boolean gridReadOnly)
	{
		this.gridReadOnly	= gridReadOnly;
	}
	
	public GFTGrid(String gridName, HashMap gridProperties, TransactionDataInterface gridData)
	{
		this(gridName, gridProperties, gridData, null, null);
	}
	
	public GFTGrid(String gridName, HashMap gridProperties, TransactionDataInterface gridData, TransControlInterface widgetControl)
	{
		this(gridName, gridProperties, gridData, widgetControl, null);
	}
	
	public void setDisableEnterCell(boolean disableEnterCell)
	{
		this.disableEnterCell	= disableEnterCell;
	}
	
	public boolean getDisableEnterCell()
	{
		return disableEnterCell;
	}
	
	public void setCellClicked(boolean cellClicked)
	{
		this.cellClicked	= cellClicked;
	}
	
	public boolean getCellClicked()
	{
		return cellClicked;
	}
	
	public boolean getConfirmOnRowDelete()
	{
		return confirmOnRowDelete;
	}

	public void setConfirmOnRowDelete(boolean confirmOnRowDelete)
	{
		this.confirmOnRowDelete	= confirmOnRowDelete;
	}
	
	public boolean isRowCaptionEnabled()
	{
		return rowCaption;
	}
	
	public void setToolTipRow(int row)
	{
		this.toolTipRow	= row;
	}
	
	public int getToolTipRow()
	{
		return toolTipRow;
	}
	
	public void setDisableHorzScroll(boolean disableHorzScroll)
	{
		this.disableHorzScroll	= disableHorzScroll;
	}
	
	public boolean isDisableHorzScroll()
	{
		return disableHorzScroll;
	}
	
	public void setGridSearchEnable(boolean flag)
	{
		this.showSearch	= flag;
	}
	
	public boolean isGridSearchEnabled()
	{
		return showSearch;
	}
	
	/**
	 * The collaborators are stored before constructGrid because building rows calls
	 * gridData.setRowDefaults, and paging setup calls the populator.
	 */
	public GFTGrid(String gridName, HashMap gridProperties, TransactionDataInterface gridData, TransControlInterface widgetControl, GridPopulateInterface populator)
	{
		super();

		this.widgetControl	= widgetControl;
		this.gridData		= gridData;
		this.populator		= populator;
		
		constructGrid(gridName, gridProperties);
	}
	
	/**
	 * Rebuilds the grid from scratch. Deleting from the last row down keeps the remaining indices
	 * valid while rows are removed.
	 */
	public void constructGrid(String gridName, HashMap gridProperties) 
	{
		for(int i=getRowCount()-1;i>=0;i--)
			removeRow(i);
		
		this.gridProperties	= gridProperties;
		this.gridName		= gridName;
		
		setCellPadding(0);
		setCellSpacing(1);
		
		addTableListener(this);
		
		// Properties must be read before rows are added, because row count, column count, styles
		// and serial settings come from the fields set here.
		assignGridProperties();
		addGridRows(noOfRows, noOfColumns);
		
		// With no GRID_WIDTH, the width is the visible-column sum from the last built row. For
		// example, COL_WIDTH_0="50px", COL_WIDTH_1="0" and COL_WIDTH_2="120px" give "170.0px".
		if (gridWidth == null || gridWidth.equals("")) 
		{
			gridWidth = tmpGridWidth  + "px";
		}
		setWidth(gridWidth);
	}
	
	/**
	 * Clearing gridWidth first lets the width be recomputed from the new column widths unless
	 * GRID_WIDTH sets it again.
	 */
	public void reConstruct(String gridName, HashMap gridProperties)
	{
		gridWidth	= "";
		
		// Blanks the editor only when it is currently attached to a grid with this name, so an
		// editor sitting in another grid keeps its text.
		if(textBox!=null && textBox.getFlexTable().getGridName().equals(gridName))
			textBox.setText("");
		
		constructGrid(gridName, gridProperties);
		// After the rebuild the scroll wrapper is pointed at this grid again so its detail area
		// and title match the new layout.
		if(scrollParent!=null)
		{
			scrollParent.setDetailGrid(this);
			scrollParent.setGridTitle(this);
		}
	}
	
	public void onCellClicked(SourcesTableEvents sender, int row, int cell) 
	{
		// On IE 8 and older the clicked index is mapped back to the absolute column, counting
		// hidden columns.
		if(GWTUtil.isInternetExplorer() && GWTUtil.internetExplorerVersion()<=8)
			cell	= getActualColumn(row, cell);
		
		cellClicked		= true;
		
		// The editor moves only if the clicked cell differs from its current cell (or is an empty
		// non-widget cell), validation passes or is skipped, and the target is editable and
		// visible. Because of short-circuit order, validate() runs before the read-only checks, so
		// it also runs when the target turns out to be read-only. getColumnReadOnly defaults to
		// "TRUE", so a column needs COL_READONLY_n="FALSE" to be entered.
		if(textBox!=null && (textBox.flexTable!=this || textBox.currentRow!=row || textBox.currentCol!=cell || (getWidget(row, cell)==null && !isColumnWidget(cell) && !isRowWidget(row, cell))) && (disableValidateOnCellClick || textBox.isEmptyRow() || textBox.validate()) && this.getColumnReadOnly(row, cell).equals("FALSE") && this.getRowReadOnly(row).equals("FALSE") && this.getRowVisible(row))
		{
			// currentCol -1 marks an editor that is not inside any cell, so there is nothing to
			// remove.
			if(textBox.currentCol>=0)
				textBox.removeFrom(textBox.currentRow, textBox.currentCol);
			
			textBox.currentRow	= row;
			textBox.currentCol	= cell;
			textBox.setFlexTable(this);
			textBox.moveTextBox(row, cell);
		}
		
		// The widget-control callback fires on every click, whether or not the editor moved.
		if(widgetControl!=null)
			widgetControl.onClick(getColumnWidget(row, cell), gridName, row, cell);
		
		cellClicked		= false;
	}
	
	public void setGridProperties(HashMap gridProperties)
	{
		this.gridProperties	= gridProperties;
	}
	
	public HashMap getGridProperties()
	{
		return gridProperties;
	}
	
	protected void addGridRows(int rows, int cols)
	{	
		for(int i=0; i<rows; i++)
			addGridRow(i, cols);
	}
	
	protected void addGridRows()
	{
		for(int i=0; i<noOfRows; i++)
			addGridRow(i);
	}
	
	/**
	 * Builds or overwrites row 'row' at that index; it does not insert. Callers that need a new
	 * row in the middle call insertRow first, as processDynamicScroll does.
	 */
	protected void addGridRow(int row, int cols)
	{	
		tmpGridWidth				= 0;
		ArrayList<Boolean> list 	= new ArrayList<Boolean>();
		RowFormatter rowFormat		= getRowFormatter();
		
		// With ROW_STYLE "TRUE", row 0 gets the even style and row 1 the odd style. Otherwise
		// every row uses the odd style.
		if(rowStyleEnabled.equals("TRUE"))
		{
			if(row%2 > 0)
				rowFormat.setStyleName(row, oddRowStyle);
			else
				rowFormat.setStyleName(row, evenRowStyle);
		}
		else
		{
			rowFormat.setStyleName(row, oddRowStyle);
		}
		
		if(!getRowVisible(row))
			rowFormat.setVisible(row, false);

		// Each cell gets its configured widget or blank text before formatting, so
		// setColumnProperties can apply width, height and style to an existing cell.
		for(int i=0; i<cols; i++)
		{	
			list.add(false);
			
			Widget w = createColumnWidget(row, i);
			if(w!=null)
				setWidget(row, i, w);
			else
				super.setText(row, i, "");
			
			setColumnProperties(row, i);
		}
		
		// The serial number overwrites the slno column after the cells exist. With paging on and
		// beginingRow 11 (page 2 of 10), row 0 shows "11"; otherwise row 0 shows "1".
		if(generateSlno)
		{
			if(isPagingEnable && beginingRow!=0)
				super.setText(row, slnoColumn, Integer.toString(beginingRow+row));
			else
				super.setText(row, slnoColumn, Integer.toString(row+1));
		}

		// Replaces this row's lock entry if one exists, otherwise appends it. add(row, list) needs
		// row to be no larger than the list size.
		if(colLockedList.size() > row)
			colLockedList.set(row, list);
		else
			colLockedList.add(row, list);
		
		if(rowCaption)
		{
			setRowCaption(row);
			setRowTip(row);
		}
		
		// Defaults come last so they are written into cells and widgets that already exist.
		if(gridData!=null)
			gridData.setRowDefaults(this, gridName, row);
	}
	
	/**
	 * Same row build as the protected overload but always uses noOfColumns; paging, scrolling and
	 * clear methods call this one.
	 */
	public void addGridRow(int row)
	{	
		tmpGridWidth				= 0;
		ArrayList<Boolean> list 	= new ArrayList<Boolean>();
		RowFormatter rowFormat		= getRowFormatter();
		
		if(rowStyleEnabled.equals("TRUE"))
		{
			if(row%2 > 0)
				rowFormat.setStyleName(row, oddRowStyle);
			else
				rowFormat.setStyleName(row, evenRowStyle);
		}
		else
		{
			rowFormat.setStyleName(row, oddRowStyle);
		}
				
		if(!getRowVisible(row))
			rowFormat.setVisible(row, false);

		for(int i=0; i<noOfColumns; i++)
		{	
			list.add(false);
			
			Widget w = createColumnWidget(row, i);
			if(w!=null)
				setWidget(row, i, w);
			else
				super.setText(row, i, "");
			
			setColumnProperties(row, i);
		}
		
		if(generateSlno)
		{
			if(isPagingEnable && beginingRow!=0)
				super.setText(row, slnoColumn, Integer.toString(beginingRow+row));
			else
				super.setText(row, slnoColumn, Integer.toString(row+1));
		}

		if(colLockedList.size() > row)
			colLockedList.set(row, list);
		else
			colLockedList.add(row, list);
		
		if(rowCaption)
		{
			setRowCaption(row);
			setRowTip(row);
		}
		
		if(gridData!=null)
			gridData.setRowDefaults(this, gridName, row);
	}
		
	/**
	 * After removal every remaining row is renumbered and restyled, and the row's lock entry is
	 * dropped so colLockedList stays index-aligned.
	 */
	public void deleteGridRow(int row)
	{		
		removeRow(row);
		
		if(generateSlno)
			generateSerialNo();
		
		removeLockedStatus(row);
	}

	protected void setColumnProperties(int row, int col)
	{
		FlexCellFormatter bpCellFormat	= getFlexCellFormatter();
		
		// Widths are parsed after removing "px", so they must be plain numbers or px values; a
		// value such as "30%" would make Double.parseDouble throw.
		String width					= (String)gridProperties.get("COL_WIDTH_" + col);
		String colStyle					= (String)gridProperties.get("COL_STYLE_" + col);
		String align					= ALIGN_LEFT;
		
		if(gridProperties.get("COL_ALIGN_" + col)!=null)
			align				= (String)gridProperties.get("COL_ALIGN_" + col);
		
		// A missing or "0" width hides the cell. Hidden columns add nothing to tmpGridWidth and
		// are treated as read-only by getColumnReadOnly.
		if(width != null && !width.equals("0"))
		{
			bpCellFormat.setWidth(row, col, width);
			
			if(gridWidth == null || gridWidth.equals(""))
				tmpGridWidth = tmpGridWidth + Double.parseDouble(width.replaceAll("px", ""));
		}
		else
		{
			bpCellFormat.setVisible(row, col, false);
		}
		
		// A ROW_HEIGHT_r key, set for example by setRowHeight, takes priority over the grid-wide
		// rowHeight.
		if(gridProperties.get("ROW_HEIGHT_" + row)!=null)
			bpCellFormat.setHeight(row, col, (String)gridProperties.get("ROW_HEIGHT_" + row));
		else
			bpCellFormat.setHeight(row, col, rowHeight);
		
		bpCellFormat.setWordWrap(row, col, true);
		
		// ALIGN_JUSTIFY, ALIGN_TOP and ALIGN_BOTTOM fall through and set no alignment style.
		if(align.equals(ALIGN_CENTER))
			bpCellFormat.setStyleName(row, col, "tran-col-fixed-width-center");
		else if(align.equals(ALIGN_LEFT))
			bpCellFormat.setStyleName(row, col, "tran-col-fixed-width-left");
		else if(align.equals(ALIGN_RIGHT))
			bpCellFormat.setStyleName(row, col, "tran-col-fixed-width-right");
		
		if(rowCaption)
		{
		}
		
		// setStyleName replaces the alignment style, so a COL_STYLE_n class has to carry its own
		// alignment.
		if(gridProperties.get("COL_STYLE_" + col)!=null)
			bpCellFormat.setStyleName(row, col, colStyle);
	}
	
	/**
	 * ROWS and COLS are parsed from strings, while the other keys are cast directly (Boolean,
	 * Integer, Double, Widget), so a value of the wrong type throws ClassCastException. Most
	 * fields keep their earlier value when a key is absent. TABLE_HEIGHT and CONFIRM_DELETE_ROW
	 * are reset instead, so reConstruct with a new map does not carry them over.
	 */
	protected void assignGridProperties()
	{
		if(gridProperties.get("ROWS") != null)
			noOfRows = Integer.parseInt((String) gridProperties.get("ROWS"));
		
		if(gridProperties.get("COLS") != null)
			noOfColumns = Integer.parseInt((String) gridProperties.get("COLS"));
		
		if(gridProperties.get("ROW_HEIGHT") != null)
			rowHeight = (String) gridProperties.get("ROW_HEIGHT");
		
		if(gridProperties.get("GRID_WIDTH") != null)
			gridWidth = (String) gridProperties.get("GRID_WIDTH");

		if(gridProperties.get("ROW_STYLE") != null)
		{
			rowStyleEnabled = (String) gridProperties.get("ROW_STYLE");
			
			if(rowStyleEnabled.equals("TRUE"))
			{
				if(gridProperties.get("ODD_ROW_STYLE") != null)
					oddRowStyle	= (String) gridProperties.get("ODD_ROW_STYLE");
				
				if(gridProperties.get("EVEN_ROW_STYLE") != null)
					evenRowStyle = (String) gridProperties.get("EVEN_ROW_STYLE");
			}
		}
		
		if(gridProperties.get("ADD_ROW_ENABLED")!=null)
			rowAddEnabled	= (String) gridProperties.get("ADD_ROW_ENABLED");
		
		if(gridProperties.get("DEL_ROW_ENABLED")!=null)
			rowDeleteEnabled	= (String) gridProperties.get("DEL_ROW_ENABLED");
		
		if(gridProperties.get("NEXT_FOCUS")!=null)
			nextFocus		= (Widget) gridProperties.get("NEXT_FOCUS");
		
		if(gridProperties.get("GEN_SLNO")!=null)
			generateSlno	= (Boolean) gridProperties.get("GEN_SLNO");
		
		if(gridProperties.get("SLNO_COLUMN")!=null)
			slnoColumn	= (Integer) gridProperties.get("SLNO_COLUMN");
		
		if(gridProperties.get("MAX_ROWS")!=null)
			maxRows	= (Integer) gridProperties.get("MAX_ROWS");
		
		if(gridProperties.get("TABLE_HEIGHT")!=null)
			tableHeight	= (String) gridProperties.get("TABLE_HEIGHT");
		else
			tableHeight	= null;
		
		if(gridProperties.get("CONFIRM_DELETE_ROW")!=null)
			confirmOnRowDelete	= (Boolean) gridProperties.get("CONFIRM_DELETE_ROW");
		else
			confirmOnRowDelete	= true;
		
		if(gridProperties.get("SHOW_CAPTION")!=null)
			rowCaption	= (Boolean) gridProperties.get("SHOW_CAPTION");
		
		if(gridProperties.get("TT_ROW")!=null)
			toolTipRow	= (Integer) gridProperties.get("TT_ROW");
		
		if(gridProperties.get("AVAIL_WIDTH")!=null)
		{
			availableGridWidth	= (Double) gridProperties.get("AVAIL_WIDTH"); 
		}
		
		// Runs before constructGrid builds rows, so the rows are laid out with the scaled
		// COL_WIDTH_n values it writes back. availableGridWidth is never reset here, so a later
		// reConstruct without AVAIL_WIDTH still scales.
		if(availableGridWidth!=0)
		{
			realignGridWidth();
		}
				
		// Starts paging with one empty data entry: beginingRow 1 and endingRow 0, which
		// createNewPagingRow raises to endingRow 1 and dataSize 1 when a populator is set.
		if(gridProperties.get("ISPAGINGENABLE")!=null)
		{
			isPagingEnable = (Boolean) gridProperties.get("ISPAGINGENABLE");
			currentPage = 1;
			noOfPages = 1;
			beginingRow = 1;
			endingRow = 0;
			dataSize = 0;
			rowList = new ArrayList();
			createNewPagingRow();
		}
	}
	
	/**
	 * Also written to the map so a rebuild from the same map keeps the setting.
	 */
	public void setRowAddEnabled(String rowAddEnabled)
	{
		this.rowAddEnabled	= rowAddEnabled;
		gridProperties.put("ADD_ROW_ENABLED", rowAddEnabled);
	}
	
	public String getRowAddEnabled()
	{
		return rowAddEnabled;
	}
	
	public void setRowDeleteEnabled(String rowDeleteEnabled)
	{
		this.rowDeleteEnabled	= rowDeleteEnabled;
		gridProperties.put("DEL_ROW_ENABLED", rowDeleteEnabled);
	}
	
	public String getRowDeleteEnabled()
	{
		return rowDeleteEnabled;
	}
	
	/**
	 * Passes row -1, so the cell-level key checked is "COL_READONLY_-1_" + col.
	 */
	public String getColumnReadOnly(int col)
	{
		return getColumnReadOnly(-1, col);
	}
	
	/**
	 * Returns "TRUE" for hidden columns and by default. COL_READONLY_c can change that, and
	 * COL_READONLY_r_c overrides the column key; for example, a column set to "FALSE" with
	 * COL_READONLY_2_3="TRUE" locks only row 2 of column 3.
	 */
	public String getColumnReadOnly(int row, int col)
	{
		String readOnly = "TRUE";
		
		String width	= (String)gridProperties.get("COL_WIDTH_" + col);
		
		if(width == null || width.equals("0"))
			return "TRUE";
		
		if(gridProperties.get("COL_READONLY_" + col)!=null)
			readOnly = (String)gridProperties.get("COL_READONLY_" + col);
		
		if(gridProperties.get("COL_READONLY_" + row + "_" + col)!=null)
			readOnly = (String)gridProperties.get("COL_READONLY_" + row + "_" + col);
		
		return readOnly;
	}
	
	/**
	 * Rows are editable unless ROW_READONLY_r says "TRUE". changeRowProperties moves these keys
	 * when rows shift.
	 */
	public String getRowReadOnly(int row)
	{
		String readOnly = "FALSE";
		
		if(gridProperties.get("ROW_READONLY_" + row)!=null)
			readOnly = (String)gridProperties.get("ROW_READONLY_" + row);
		
		return readOnly;
	}
	
	/**
	 * ROW_VISIBLE_r must hold a Boolean; setRowVisible stores one so rebuilt rows stay hidden.
	 */
	public boolean getRowVisible(int row)
	{
		boolean visible = true;
		
		if(gridProperties.get("ROW_VISIBLE_" + row) != null)
			visible = (Boolean)gridProperties.get("ROW_VISIBLE_" + row);

		return visible;
	}
	
	public String getRowDataType(int row)
	{
		String dataType = "0";
		
		if(gridProperties.get("ROW_DATATYPE_" + row) != null)
			dataType = (String)gridProperties.get("ROW_DATATYPE_" + row);

		return dataType;
	}
	
	public String getRowDecimalLength(int row)
	{
		String decimalLength = "0";
		
		if(gridProperties.get("ROW_DECIMAL_LEN_" + row) != null)
			decimalLength = (String)gridProperties.get("ROW_DECIMAL_LEN_" + row);

		return decimalLength;
	}
	
	/**
	 * Rows can be deleted unless ROW_DELETE_r holds Boolean false.
	 */
	public boolean isRowDeletable(int row)
	{
		boolean deletable = true;
		
		if(gridProperties.get("ROW_DELETE_" + row) != null)
			deletable = (Boolean)gridProperties.get("ROW_DELETE_" + row);

		return deletable;
	}
	
	/**
	 * Sets up the shared editor for cell (row, col), so textBox must be set. The data type is
	 * taken from the cell key, then the column key, then ALPHANUMERIC, and ROW_DATATYPE_r
	 * overrides all of these. Max value and the LOV settings read the column key first and then
	 * let the cell key override.
	 */
	public void setColumnAttributes(int row, int col)
	{
		if(gridProperties.get("COL_DATATYPE_" + row + "_" + col)!=null)
		{
			textBox.setInputDataType((String)gridProperties.get("COL_DATATYPE_" + row + "_" + col));
		}
		else if(gridProperties.get("COL_DATATYPE_" + col)!=null)
		{
			textBox.setInputDataType((String)gridProperties.get("COL_DATATYPE_" + col));
		}
		else
			textBox.setInputDataType(TransTextBox.ALPHANUMERIC);
		
		if(gridProperties.get("ROW_DATATYPE_" + row)!=null)
			textBox.setInputDataType((String)gridProperties.get("ROW_DATATYPE_" + row));
		
		if(gridProperties.get("COL_MAXVAL_" + col)!=null)
			textBox.setMaxValue((Double)gridProperties.get("COL_MAXVAL_" + col));
		else
			textBox.setMaxValue(0.0);

		if(gridProperties.get("COL_MAXVAL_" + row + "_" + col)!=null)
			textBox.setMaxValue((Double)gridProperties.get("COL_MAXVAL_" + row + "_" + col));
		
		if(gridProperties.get("COL_DECIMAL_LEN_" + row + "_" + col)!=null)
			textBox.setDecimalLength((Integer)gridProperties.get("COL_DECIMAL_LEN_" + row + "_" + col));	
		else if(gridProperties.get("COL_DECIMAL_LEN_" + col)!=null)
			textBox.setDecimalLength((Integer)gridProperties.get("COL_DECIMAL_LEN_" + col));
		else
			textBox.setDecimalLength(0);
		
		if(gridProperties.get("COL_ALIGN_" + col)!=null)
			textBox.setAlign((String)gridProperties.get("COL_ALIGN_" + col));
		else
			textBox.setAlign(ALIGN_LEFT);
		
		setLovDataProperties(row, col);
		
		// Lock flags are read at the editor's current row, not at the row argument, so the
		// editor's currentRow must already point at the target row.
		if(colLockedList.size()>0)
		{
			if(colLockedList.get(textBox.getCurrentRow())!=null && colLockedList.get(textBox.getCurrentRow()).get(col)!=null)
			{
				textBox.setLocked((Boolean) colLockedList.get(textBox.getCurrentRow()).get(col));
			}
			else
				textBox.setLocked(false);
		}
		else
			textBox.setLocked(false);
		
		// In caption mode the tooltip comes only from ROW_TOOLTIP_r. Otherwise the cell key wins
		// over the column key, and "" is used when neither is set. A resource lookup that returns
		// null falls back to the raw property text.
		String toolTip	= "";
		if(rowCaption)
		{
			toolTip	= WPClientUtil.getResourceItem((String)gridProperties.get("ROW_TOOLTIP_" + row));
			if(toolTip!=null)
				textBox.setToolTip(toolTip);
			else
				textBox.setToolTip((String)gridProperties.get("ROW_TOOLTIP_" + row));
		}
		else if(gridProperties.get("COL_TOOLTIP_" + row + "_" + col)!=null)
		{
			toolTip	= WPClientUtil.getResourceItem((String)gridProperties.get("COL_TOOLTIP_" + row + "_" + col));
			if(toolTip!=null)
				textBox.setToolTip(toolTip);
			else
				textBox.setToolTip((String)gridProperties.get("COL_TOOLTIP_" + row + "_" + col));
		}
		else if(gridProperties.get("COL_TOOLTIP_" + col)!=null)
		{
			toolTip	= WPClientUtil.getResourceItem((String)gridProperties.get("COL_TOOLTIP_" + col));
			if(toolTip!=null)
				textBox.setToolTip(toolTip);
			else
				textBox.setToolTip((String)gridProperties.get("COL_TOOLTIP_" + col));
		}
		else
			textBox.setToolTip("");
		
		// There is no else branch, so when neither key exists the editor keeps whatever tooltip
		// column it had from an earlier cell.
		if(gridProperties.get("COL_TTCOL_" + row + "_" + col)!=null)
			textBox.setToolTipColumn((Integer)gridProperties.get("COL_TTCOL_" + row + "_" + col));
		else if(gridProperties.get("COL_TTCOL_" + col)!=null)
			textBox.setToolTipColumn((Integer)gridProperties.get("COL_TTCOL_" + col));
		
		if(gridProperties.get("COL_TEXT_WIDTH_" + row + "_" + col)!=null)
			textBox.setTextWidth((Integer)gridProperties.get("COL_TEXT_WIDTH_" + row + "_" + col));
		else if(gridProperties.get("COL_TEXT_WIDTH_" + col)!=null)
			textBox.setTextWidth((Integer)gridProperties.get("COL_TEXT_WIDTH_" + col));
		else
			textBox.setTextWidth(0);
		
		if(gridProperties.get("COL_LOCKTYPING_" + row + "_" + col)!=null)
			textBox.setDisableTyping((Boolean)gridProperties.get("COL_LOCKTYPING_" + row + "_" + col));
		else if(gridProperties.get("COL_LOCKTYPING_" + col)!=null)
			textBox.setDisableTyping((Boolean)gridProperties.get("COL_LOCKTYPING_" + col));
		else
			textBox.setDisableTyping(false);
	}
		
	/**
	 * Renumbers every row from the top: row i-1 gets beginingRow+(i-1) with paging, or i without.
	 * It also reapplies alternating styles whether or not rowStyleEnabled is "TRUE". It goes
	 * through the overridden setText, so a text widget in the slno column gets its text updated.
	 */
	public void generateSerialNo()
	{
		for(int i=1; i<=getRowCount(); i++)
		{
			if(isPagingEnable)
				setText(i-1, slnoColumn, Integer.toString(beginingRow + (i-1)));
			else
				setText(i-1, slnoColumn, Integer.toString(i));
			
			RowFormatter rowFormat	= getRowFormatter();
		
			if((i-1)%2 > 0)
				rowFormat.setStyleName(i-1, oddRowStyle);
			else
				rowFormat.setStyleName(i-1, evenRowStyle);
		}
	}
	
	public void clearGrid()
	{
		clearGrid(null);
	}
	
	public void clearGrid(GFTGrid focusGrid)
	{
		clearGrid(focusGrid, false);
	}
	
	public void clearGrid(GFTGrid focusGrid, boolean validate)
	{
		clearGrid(focusGrid, validate, true);
	}
	
	/**
	 * Removes all rows and rebuilds an empty grid. With removeTextBox the editor is detached and
	 * parked at row 0, column -1, the state onCellClicked treats as not in a cell.
	 */
	public void clearGrid(GFTGrid focusGrid, boolean validate, boolean removeTextBox)
	{
		if(removeTextBox && textBox!=null)
		{
			textBox.removeFrom(textBox.getCurrentRow(), textBox.getCurrentCol());
			textBox.setCurrentRow(0);
			textBox.setCurrentCol(-1);
		}
		
		if(dynamicScroll && scrollParent!=null)
			scrollParent.reset();	
		
		// Paged grids go back to page 1 first, which needs textBox to be set; the editor is then
		// detached again because moveToPage re-enters it.
		if(isPagingEnable)
		{
			if(noOfPages>1)
				moveToPage(1);
			
			if(textBox!=null)
			{
				textBox.removeFrom(textBox.getCurrentRow(), textBox.getCurrentCol());
				textBox.setCurrentCol(0);
				textBox.setCurrentCol(-1);
			}
		}
		
		int count = getRowCount()-1;
		for(int i=count; i>=0; i--)
		{
			deleteGridRow(i);
		}

		// A paged grid that allows adding rows restarts with one blank row and one new data entry.
		// Other grids get noOfRows blank rows and zeroed counters, including maxRows.
		if(rowAddEnabled.equals("TRUE") && isPagingEnable)
		{
			rowList.clear();
			dataSize = 0;
			beginingRow = 1;
			endingRow = 0;
			currentPage = 1;
			addGridRow(0);
			createNewPagingRow();
			noOfPages = 1;
		}
		else
		{
			for(int j=0; j<noOfRows; j++)
				addGridRow(j);
			
			dataSize = 0;
			maxRows = 0;
			beginingRow = 0;
			endingRow = 0;
			if(isPagingEnable)
			{
				if(rowList != null)
					rowList.clear();
			}
		}
		
		// The editor is moved into focusGrid when one is given, otherwise back into this grid only
		// if it was attached here.
		if(focusGrid!=null && textBox!=null)
		{
			textBox.setFlexTable(focusGrid);
			textBox.checkAndMove("Next", validate);
		}
		else if(textBox!=null && textBox.getFlexTable().getGridName().equals(this.gridName))
			textBox.checkAndMove("Next", validate);
	}
	
	public void clearGridColumnContent(int col)
	{
		clearGridColumnContent(col, null);
	}
	
	public void clearGridColumnContent(int col, GFTGrid focusGrid)
	{
		clearGridColumnContent(col, focusGrid, true);
	}
	
	/**
	 * Clears one column in every row: plain cells are blanked and widget cells are reset. What
	 * counts as a widget cell is decided by the COL_ISWIDGET keys, not by COL_WIDGET.
	 */
	public void clearGridColumnContent(int col, GFTGrid focusGrid, boolean validate)
	{
		if(textBox!=null)
		{
			textBox.removeFrom(textBox.getCurrentRow(), textBox.getCurrentCol());
			textBox.setCurrentRow(0);
			textBox.setCurrentCol(-1);
		}
		
		int count = getRowCount();
		
		for(int i=0; i<count; i++)
		{	
			if(!isColumnWidget(col) && !isRowWidget(i, col))
				super.setText(i, col, "");
			else
				resetWidgetValues(i, col);
		}
		
		if(focusGrid!=null && textBox!=null)
		{
			textBox.setFlexTable(focusGrid);
			textBox.checkAndMove("Next", validate);
		}
		else if(textBox!=null && textBox.getFlexTable().getGridName().equals(this.gridName))
			textBox.checkAndMove("Next", validate);
	}
	
	public void clearGridRowContent(int row)
	{
		clearGridRowContent(row, null);
	}
	
	public void clearGridRowContent(int row, GFTGrid focusGrid)
	{
		clearGridRowContent(row, focusGrid, true);
	}
	
	/**
	 * Clears every cell of one row using the same widget test, then re-enters the editor as
	 * clearGridColumnContent does.
	 */
	public void clearGridRowContent(int row, GFTGrid focusGrid, boolean validate)
	{
		if(textBox!=null)
		{
			textBox.removeFrom(textBox.getCurrentRow(), textBox.getCurrentCol());
			textBox.setCurrentRow(0);
			textBox.setCurrentCol(-1);
		}
		
		for(int i=0; i<this.getCellCount(row); i++)
		{
			if(!isColumnWidget(i) && !isRowWidget(row, i))
				super.setText(row, i, "");
			else
				resetWidgetValues(row, i);
		}

		if(focusGrid!=null && textBox!=null)
		{
			textBox.setFlexTable(focusGrid);
			textBox.checkAndMove("Next", validate);
		}
		else if(textBox!=null && textBox.getFlexTable().getGridName().equals(this.gridName))
			textBox.checkAndMove("Next", validate);
	}
	
	public void setGridName(String gridName)
	{
		this.gridName	= gridName;
	}
	
	public String getGridName()
	{
		return this.gridName;
	}
	
	/**
	 * Loads rows of strings, so textBox must be set. With addRows false the grid is cleared and
	 * filling starts at row 0. Otherwise a positive fromRow is 1-based, so fromRow 3 starts at row
	 * 2. Without fromRow, new rows are appended, except that a grid with exactly one row has that
	 * row overwritten.
	 */
	public void setGridData(ArrayList data, boolean addRows, int fromRow)
	{
		int k = 0;
		
		if(textBox.getFlexTable().getGridName().equals(this.gridName))
		{
			textBox.removeFrom(textBox.getCurrentRow(), textBox.getCurrentCol());
			textBox.setCurrentRow(0);
			textBox.setCurrentCol(-1);
		}
		
		if(!addRows)
			clearGrid();
		else
		{
			if(fromRow>0)
				k	= fromRow - 1;
			else if(getRowCount()!=1)
				k	= getRowCount();
		}
		
		for(int i=0; i<data.size(); i++)
		{	
			// A table row is added only when k is exactly at the end, so appends grow the grid one
			// row at a time.
			if(getRowCount()==k)
				addGridRow(k);
			
			ArrayList rowData = (ArrayList) data.get(i);
			int l = 0;
			// Each rowData value fills the next column that is neither the slno column nor flagged
			// COL_ISWIDGET. For example, with 5 columns, slno 0 and column 4 a widget,
			// rowData.get(0..2) go to columns 1, 2 and 3.
			for(int j=0; j<noOfColumns; j++)
			{
				if(j==slnoColumn || isColumnWidget(j))
					continue;
				
				super.setText(k, j, (String)rowData.get(l));
				l++;
			}
			k++;
		}
		
		if(textBox.getFlexTable().getGridName().equals(this.gridName))
		{
			textBox.checkAndMove("Next", true);
		}
	}
	
	/**
	 * Removes the lock entry at that index, shifting later rows' entries up with the table rows.
	 */
	public void removeLockedStatus(int row)
	{
		colLockedList.remove(row);
	}
	
	/**
	 * This has to be used only for widgets
	 * To get HTML or text from FlexTable use flexTable.getText(row, col) method
	 * @param row
	 * @param col
	 * @return Widget
	 */
	public Widget getColumnWidget(int row, int col)
	{
		return getWidget(row, col);
	}
	
	/*
	 * For creating any widgets in the column, define the keys in the grid properties HashMap 
	 * 
	 * Keys to Use:
	 * "COL_ISWIDGET_" + row + "_" + col 		- either true or false
	 * "COL_ISWIDGET_" + col 
	 * "COL_WIDGET_" + row + "_" + col
	 * "COL_WIDGET_" + col						- "LISTBOX", "CHECKBOX", "BUTTON", "ANCHOR" or "PASSWORD"
	 * 
	 * o	If COL_WIDGET_ is defined and value is BUTTON, then value of COL_WCAP_ is used for the button caption. 
	 * o	If COL_WIDGET_ is defined and value is ANCHOR, then the link can be passed in the COL_WLINK_
	 */
	public Widget createColumnWidget(int row, int col)
	{
		// Column-level keys win. The four cell-level keys (type, caption, link, style) are read
		// together only when COL_WIDGET_c is absent, so column and cell settings are never mixed.
		// An unknown or missing type returns null and the cell becomes plain text.
		String widgetType	= (String)gridProperties.get("COL_WIDGET_" + col);
		String widgetCaption = (String)gridProperties.get("COL_WCAP_" + col);
		String widgetLink	= (String)gridProperties.get("COL_WLINK_" + col);
		String widgetStyle	= (String)gridProperties.get("COL_WSTYLE_" + col);
		
		if(widgetType==null)
		{
			widgetType		= (String)gridProperties.get("COL_WIDGET_" + row + "_" + col);
			widgetCaption 	= (String)gridProperties.get("COL_WCAP_" + row + "_" + col);
			widgetLink		= (String)gridProperties.get("COL_WLINK_" + row + "_" + col);
			widgetStyle		= (String)gridProperties.get("COL_WSTYLE_" + row + "_" + col);	
		}
		
		if(widgetType!=null && widgetType.equals("LISTBOX"))
		{
			TransListBox lb		= new TransListBox(this);
			lb.setWidth("100%");
			// Each widget stores the editor reference it has at creation time; setWidgetFocus
			// binds it again before focusing.
			lb.setControlTextBox(textBox);
		
			if(widgetStyle!=null)
				lb.setListStyleName(widgetStyle);
			else
				lb.setHeight("100%");
			
			// Only list boxes get preset values, from COL_WVAL through setWidgetValues.
			setWidgetValues(lb, row, col);
			return lb;
		}
		else if(widgetType!=null && widgetType.equals("CHECKBOX"))
		{
			TransCheckBox cb = new TransCheckBox(this);
			cb.setWidth("100%");
			cb.setControlTextBox(textBox);
			
			if(widgetStyle!=null)
				cb.setCheckStyleName(widgetStyle);
			else
				cb.setHeight("100%");
			
			return cb;	
		}
		else if(widgetType!=null && widgetType.equals("BUTTON"))
		{
			TransButton b	= new TransButton(this);
			b.setWidth("100%");
			b.setControlTextBox(textBox);
			b.setText(widgetCaption);
			
			if(widgetStyle!=null)
				b.setButtonStyleName(widgetStyle);
			else
				b.setHeight("100%");
			
			return b;		
		}
		else if(widgetType!=null && widgetType.equals("ANCHOR"))
		{
			TransAnchor b	= new TransAnchor(this);
			b.setHeight("100%");
			b.setWidth("100%");
			b.setControlTextBox(textBox);
			b.setText(widgetCaption);
			b.setHref(widgetLink);
			return b;		
		}
		else if(widgetType!=null && widgetType.equals("PASSWORD"))
		{
			TransPasswordTextBox b	= new TransPasswordTextBox(this);
			b.setWidth("100%");
			b.setControlTextBox(textBox);
			b.setText(widgetCaption);
			
			if(widgetStyle!=null)
				b.setTextStyleName(widgetStyle);
			else
				b.setHeight("100%");
			return b;		
		}
		
		return null;
	}
	
	/**
	 * This flag is separate from COL_WIDGET_c. It decides whether clear and data-load methods
	 * treat the column as a widget instead of text.
	 */
	public boolean isColumnWidget(int col)
	{
		boolean isWidget = false;
		
		if(gridProperties.get("COL_ISWIDGET_" + col)!=null)
			isWidget = (Boolean)gridProperties.get("COL_ISWIDGET_" + col);
			
		return isWidget;
	}

	public boolean isRowWidget(int row, int col)
	{
		boolean isWidget = false;
		
		if(gridProperties.get("COL_ISWIDGET_" + row + "_" + col)!=null)
			isWidget = (Boolean)gridProperties.get("COL_ISWIDGET_" + row + "_" + col);
			
		return isWidget;
	}
	
	/**
	 * Call <i>setFocus(true)</i> for the column widget. If the widget implements HasFocus interface and if the widget at that row and column is of type HasFocus, then that widget will get focus 
	 * @param row
	 * @param col
	 */
	public void setWidgetFocus(int row, int col)
	{
		// The casts assume the widget in the cell matches its COL_WIDGET type. Binding the editor
		// again covers widgets built before setTextBox was called.
		Widget w = null;
		
		String widgetType	= (String)gridProperties.get("COL_WIDGET_" + col);
		if(widgetType==null)
			widgetType		= (String)gridProperties.get("COL_WIDGET_" + row + "_" + col);
		
		if(widgetType!=null && widgetType.equals("LISTBOX"))
		{
			w		= getColumnWidget(row, col);
			((TransListBox)w).setControlTextBox(textBox);
			((TransListBox)w).setFocus(true);
		}
		else if(widgetType!=null && widgetType.equals("CHECKBOX"))
		{
			w		= getColumnWidget(row, col);
			((TransCheckBox)w).setControlTextBox(textBox);
			((TransCheckBox)w).setFocus(true);
		}
		else if(widgetType!=null && widgetType.equals("BUTTON"))
		{
			w		= getColumnWidget(row, col);
			((TransButton)w).setControlTextBox(textBox);
			((TransButton)w).setFocus(true);
		}
		else if(widgetType!=null && widgetType.equals("ANCHOR"))
		{
			w		= getColumnWidget(row, col);
			((TransAnchor)w).setControlTextBox(textBox);
			((TransAnchor)w).setFocus(true);
		}
		else if(widgetType!=null && widgetType.equals("PASSWORD"))
		{
			w		= getColumnWidget(row, col);
			((TransPasswordTextBox)w).setControlTextBox(textBox);
			
			// The password field's read-only state follows the editor's typing lock, which
			// setColumnAttributes takes from COL_LOCKTYPING.
			if(textBox.getDisableTyping())
				((TransPasswordTextBox)w).setReadOnly(true);
			else
				((TransPasswordTextBox)w).setReadOnly(false);
			
			((TransPasswordTextBox)w).setFocus(true);
		}
		else if(getWidget(row, col) instanceof HasFocus)
		{
			((HasFocus)getWidget(row, col)).setFocus(true);	
		}
	}
	
	/**
	 * COL_WVAL (column, else cell) is a map whose KEYS list supplies item text and whose VALUES
	 * list supplies item values; both must be the same length. The item whose value equals
	 * DEFAULT_VAL is selected, and if several match, the last one wins.
	 */
	public void setWidgetValues(Widget w, int row, int col)
	{
		if(w instanceof ListBox)
		{
			HashMap valMap	= (HashMap)gridProperties.get("COL_WVAL_" + col);
			if(valMap==null)
				valMap		= (HashMap)gridProperties.get("COL_WVAL_" + row + "_" + col);
			
			if(valMap!=null)
			{
				String defaultVal = (String)valMap.get("DEFAULT_VAL");
				ListBox lstBox	= (ListBox) w;
				
				ArrayList keyList	= (ArrayList) valMap.get("KEYS");
				ArrayList valueList	= (ArrayList) valMap.get("VALUES");
				
				int s	= keyList.size();
				for(int i=0; i<s; i++)
				{
					lstBox.addItem((String)keyList.get(i), (String)valueList.get(i));
					
					if(defaultVal!=null && ((String)valueList.get(i)).equals(defaultVal))
						lstBox.setSelectedIndex(i);
				}
			}
		}
	}
	
	/**
	 * Sets whether the row is visible or not
	 * @param row
	 * @param rowVisible
	 */
	public void setRowVisible(int row, boolean rowVisible)
	{
		// The flag is stored in the map as well as applied, so addGridRow hides the row again
		// after a rebuild.
		gridProperties.remove("ROW_VISIBLE_" + row);
		gridProperties.put("ROW_VISIBLE_" + row, rowVisible);
		
		RowFormatter rowFormat	= getRowFormatter();
		
		rowFormat.setVisible(row, rowVisible);
	}
	
	public void setRowDataType(int row, String rowDatatype)
	{
		gridProperties.remove("ROW_DATATYPE_" + row);
		
		gridProperties.put("ROW_DATATYPE_" + row, rowDatatype);
	}
	
	public void setRowDecimalLength(int row, String rowDecimalLength)
	{
		gridProperties.remove("ROW_DECIMAL_LEN_" + row);
		
		gridProperties.put("ROW_DECIMAL_LEN_" + row, rowDecimalLength);
	}
	
	/**
	 * Changes the row height of the text and sets the specified to value to the row
	 * @param row
	 * @param height
	 */
	public void setRowHeight(int row, String height)
	{
		// A null height is stored as a null map entry, which setColumnProperties reads as absent,
		// so the cells fall back to rowHeight both now and on rebuild.
		gridProperties.remove("ROW_HEIGHT_" + row);
		gridProperties.put("ROW_HEIGHT_" + row, height);
		
		FlexCellFormatter bpCellFormat	= getFlexCellFormatter();
		for(int i=0; i< noOfColumns; i++)
		{
			if(height != null)
				bpCellFormat.setHeight(row, i, height);
			else
				bpCellFormat.setHeight(row, i, rowHeight);
		}
	}
	
	public void setRowCaption(int row)
	{
		// The caption is written as HTML into column 0 and replaces whatever addGridRow put there.
		// ROW_MANDATORY_r set to Boolean.TRUE wraps it in a bold caption span.
		if(gridProperties.get("ROW_CAPTION_" + row)!=null)
		{
			String title	= WPClientUtil.getResourceItem((String)gridProperties.get("ROW_CAPTION_" + row));
			title			= Boolean.TRUE.equals((Boolean)gridProperties.get("ROW_MANDATORY_" + row)) ? "<span class=\"gwt-Caption-Bold\">"+title+"</span>" : title;
			super.setHTML(row, 0, title);
		}
	}
	
	public void setRowTip(int row)
	{
	}
	
	/**
	 * The LOV map and result column read the column key and then let the cell key override.
	 * Auto-assign works the other way: the column key wins over the cell key, and false is used if
	 * neither exists.
	 */
	public void setLovDataProperties(int row, int col)
	{
		if(gridProperties.get("COL_LOV_" + col)!=null)
		{
			textBox.setLovMap((HashMap)gridProperties.get("COL_LOV_" + col));
		}
		else
		{
			textBox.setLovMap(null);
		}
		
		if(gridProperties.get("COL_LOV_" + row + "_" + col)!=null)
		{
			textBox.setLovMap((HashMap)gridProperties.get("COL_LOV_" + row + "_" + col));
		}
		
		if(gridProperties.get("COL_LOV_RES_" + col)!=null)
		{
			textBox.setLovResultColumn((Integer)gridProperties.get("COL_LOV_RES_" + col));
		}
		else
			textBox.setLovResultColumn(0);
		
		if(gridProperties.get("COL_LOV_RES_" + row + "_" + col)!=null)
		{
			textBox.setLovResultColumn((Integer)gridProperties.get("COL_LOV_RES_" + row + "_" + col));
		}
		
		if(gridProperties.get("COL_AUTO_ASSIGN_" + col)!=null)
		{
			textBox.setAutoAssignResult((Boolean)gridProperties.get("COL_AUTO_ASSIGN_" + col));
		}
		else if(gridProperties.get("COL_AUTO_ASSIGN_" + row + "_" + col)!=null)
		{
			textBox.setAutoAssignResult((Boolean)gridProperties.get("COL_AUTO_ASSIGN_" + row + "_" + col));
		}
		else
			textBox.setAutoAssignResult(false);
	}
	
	/**
	 * Updates COL_WIDTH_c in the map so read-only checks and rebuilds see the new width. The grid
	 * width is adjusted in place: starting from "300px", hiding a "50px" column gives "250.0px".
	 * Hiding needs an existing numeric previous width to subtract.
	 */
	public void setColumnVisible(int col, String colWidth)
	{
		FlexCellFormatter bpCellFormat	= getFlexCellFormatter();
		
		String prevWidth = (String)gridProperties.get("COL_WIDTH_" + col);
		gridProperties.put("COL_WIDTH_" + col, colWidth);

		// A zero running width means no column sum is held, so the current gridWidth string seeds
		// it.
		if(tmpGridWidth==0)
			tmpGridWidth	= Double.parseDouble(gridWidth.replaceAll("px", ""));
		
		for(int r=0; r<getRowCount(); r++)
		{
			if(colWidth != null && !colWidth.equals("0"))
			{
				bpCellFormat.setWidth(r, col, colWidth);
				bpCellFormat.setVisible(r, col, true);
			}
			else
				bpCellFormat.setVisible(r, col, false);
		}
		
		if(colWidth != null && !colWidth.equals("0"))
		{
			tmpGridWidth	= tmpGridWidth + Double.parseDouble(colWidth.replaceAll("px", ""));
		}
		else
		{
			tmpGridWidth 	= tmpGridWidth - Double.parseDouble(prevWidth.replaceAll("px", ""));
		}
		
		gridWidth = tmpGridWidth + "px";
		
		setWidth(gridWidth);
		
		// The scroll wrapper is kept in step so its header columns match.
		if(scrollParent!=null)
			scrollParent.setColumnVisible(col, colWidth);
		
	}
	
	public void setWidgetHref(int row, int col, String href)
	{
		// Assumes the cell holds a TransAnchor; any other widget throws ClassCastException.
		TransAnchor a	= (TransAnchor)getWidget(row, col);
		a.setHref(href);
	}
	
	public void setWidgetText(int row, int col, String text)
	{
		Widget w	= getWidget(row, col);
		if(w instanceof HasText)
			((HasText)w).setText(text);	
	}
	
	/**
	 * Reads COL_SKIPOTHERS_c as a Boolean, false when absent; the two-argument form reads the cell
	 * key only.
	 */
	public boolean skipOtherCols(int col)
	{
		boolean skipCols = false;
		
		if(gridProperties.get("COL_SKIPOTHERS_" + col) != null)
			skipCols = (Boolean)gridProperties.get("COL_SKIPOTHERS_" + col);
		
		return skipCols;
	}
	
	public boolean skipOtherCols(int row, int col)
	{
		boolean skipCols = false;
		
		if(gridProperties.get("COL_SKIPOTHERS_" + row + "_" + col) != null)
			skipCols = (Boolean)gridProperties.get("COL_SKIPOTHERS_" + row + "_" + col);
		
		return skipCols;
	}
	
	/**
	 * Resets a list box to index 0 rather than DEFAULT_VAL, unchecks a check box and blanks a
	 * password field. Buttons and anchors are left as they are.
	 */
	public void resetWidgetValues(int row, int col)
	{
		String widgetType	= (String)gridProperties.get("COL_WIDGET_" + col);
		
		if(widgetType==null)
			widgetType	= (String)gridProperties.get("COL_WIDGET_" + row + "_" + col);
		
		if(widgetType!=null && widgetType.equals("LISTBOX"))
		{
			((TransListBox)getColumnWidget(row, col)).setSelectedIndex(0);
		}
		else if(widgetType!=null && widgetType.equals("CHECKBOX"))
		{
			((TransCheckBox)getColumnWidget(row, col)).setChecked(false);
		}
		else if(widgetType!=null && widgetType.equals("PASSWORD"))
		{
			((TransPasswordTextBox)getColumnWidget(row, col)).setText("");
		}
	}
	
	/**
	 * Populates the grid with initial entries
	 */
	public void populateInitialGrid()
	{
		int r = 0;
		RowFormatter formatter	= getRowFormatter();
		int rowHeight			= formatter.getElement(0).getOffsetHeight();
		
		r	= dataSize;
		int i = 0;
		for(i=0; i<r; i++)
		{
			if(getRowCount()==i)
				addGridRow(i);
			
			populator.populateRow(i, (ArrayList) rowList.get(i));
			
			if(scrollParent.getScrollDetailHeight() > (scrollParent.getOffsetHeight()-scrollParent.getScrollHeaderHeight()))
			{
				deleteGridRow(i);
				break;
			}
			
		}
		
		scrollParent.setInitialDetailHeight(scrollParent.getScrollDetailHeight());
		
		// The detail area is sized for every data row so the scrollbar covers the full list: 100
		// entries of 20px rows give 100*22+2 = 2202px.
		scrollParent.setDetailHeight((rowList.size()*(rowHeight+2) + 2) +"px");
		scrollParent.setInitialRowHeight(rowHeight);
		// The rendered window becomes rowList indices 0..maxRows-1.
		maxRows = i;
		beginingRow = 0;
		endingRow = maxRows-1;
	}
	
	/**
	 * Processes the Dynamic Scrolling Work
	 * @param direction	(Type "NextRow" or "PrevRow")
	 */
	public void processDynamicScroll(String direction) 
	{
		processDynamicScroll(direction, false);
	}
	
	/**
	 * Clears the given row and moves the textbox to it
	 * @param row
	 */
	public void clearRow(int row)
	{
		for(int i=0; i< noOfColumns; i++)
		{
			Widget w = createColumnWidget(row, i);
			if(w!=null)
				setWidget(row, i, w);
			else
				super.setText(row, i, "");
			
			setColumnProperties(row, i);
		}
		
		if(generateSlno)
			super.setText(row, slnoColumn, Integer.toString(row+1));
		
		if(row==0 && gridData!=null)
			gridData.setRowDefaults(this, gridName, row);
		
		if(textBox!=null && textBox.getFlexTable().getGridName().equals(this.gridName))
		{
			textBox.setCurrentCol(-1);
			textBox.setCurrentRow(row);
			textBox.checkAndMove("Next", false);
		}
	}
	/**
	 * Processes the Dynamic Scrolling Work
	 * @param direction (Type "NextRow" or "PrevRow")
	 * @param fromScroll - says whether the request is initiated by moving the textbox or by scrolling the grid. If the parameter value is true,
	 * 					   then the scroll position of the page is not reset to the position of the textbox row, this is done inorder to prevent
	 * 					   permanent flickering of the scroll bar when the user scrolls the scroll bar.  
	 */
	public void processDynamicScroll(String direction, boolean fromScroll) 
	{
		if(dataSize>maxRows)
		{
			if("NextRow".equals(direction))
			{
				if((dataSize-1) > endingRow)
				{	
					textBox.removeFrom(textBox.getCurrentRow(), textBox.getCurrentCol());
					// Runs before the top row is deleted: if that row is taller than a standard
					// row, it fills the freed height with extra rows at the bottom.
					checkDeletedRowHeight(0, direction);
					// Moves row-indexed read-only flags, styles and lock lists up one position to
					// follow the data, since deleting row 0 shifts every row up.
					changeRowProperties(0, maxRows-1, direction);
					populator.removeGridRow(0, (ArrayList) rowList.get(beginingRow));
					deleteGridRow(0);
					beginingRow++;
	
					if(endingRow < (dataSize-1))
					{
						endingRow++;
						// Keeps colLockedList long enough for addGridRow to set the entry of the
						// new last row.
						colLockedList.add(new ArrayList());
						addGridRow(maxRows-1);
						
						if(generateSlno)
							super.setText(maxRows-1, slnoColumn, Integer.toString(endingRow+1));
						
						populator.populateRow(maxRows-1, (ArrayList) rowList.get(endingRow));
						checkRowHeight(maxRows-1);
					}
					
					// Near the end of the data no row may be appended, so maxRows shrinks to the
					// window size.
					if(maxRows > (endingRow-beginingRow+1))
			    		maxRows = maxRows - 1;
					
	
					// The editor goes back to the same table position, which now shows the data
					// row that was below it.
					textBox.moveTextBox(textBox.getCurrentRow(), textBox.getCurrentCol());
				}
			}
			else if("PrevRow".equals(direction))
			{
				if(beginingRow>0)
				{
					textBox.removeFrom(textBox.getCurrentRow(), textBox.getCurrentCol());

					// Mirror of NextRow: the bottom row is dropped, the range shifts down, and
					// insertRow(0) makes room because addGridRow overwrites rather than inserts.
					checkDeletedRowHeight(maxRows-1, direction);
					populator.removeGridRow(maxRows-1, (ArrayList)rowList.get(endingRow));
					deleteGridRow(maxRows-1);
					endingRow--;
					
					if(beginingRow > 0)
					{	
						beginingRow--;
						colLockedList.add(new ArrayList());
						changeRowProperties(0, maxRows-1, direction);
						insertRow(0);
						addGridRow(0);
						
						if(generateSlno)
							super.setText(0, slnoColumn, Integer.toString(beginingRow+1));
						
						populator.populateRow(0,(ArrayList)rowList.get(beginingRow));
						checkRowHeight(0);
					}
					
					if(maxRows > (endingRow-beginingRow+1))
						maxRows = maxRows - 1;
					
					
					// The editor is moved to the new top row, which shows the earlier data row.
					textBox.setCurrentRow(0);
					textBox.moveTextBox(textBox.getCurrentRow(), textBox.getCurrentCol());
				}
			}
			
			// Skipped when the scroll itself caused the call, so the scrollbar is not pushed back
			// while the user drags it.
			if(!fromScroll)
				scrollParent.getMainPanel().setScrollPosition(beginingRow*22-1);// changes the scroll position of the scroll bar to the row of the currently displayed textbox row
		}
	}
	
	/**
	 * Shifts the row read-only property, the row style and the locked status of the rows
	 * in the given direction
	 * @param beginRow
	 * @param endRow
	 * @param direction
	 */
	private void changeRowProperties(int beginRow, int endRow, String direction)
	{
		RowFormatter rowFormat	= getRowFormatter();
		
		if(direction.equals("NextRow"))
		{
			String styleName	= rowFormat.getStyleName(beginRow);	
			
			for(int i=beginRow; i<endRow; i++)
			{
				gridProperties.put("ROW_READONLY_" + i, gridProperties.get("ROW_READONLY_" + (i+1)));
				String tmpStyleName = rowFormat.getStyleName(i+1);
				
				rowFormat.setStyleName(i+1, styleName);
				styleName = tmpStyleName;
				
				colLockedList.set(i, colLockedList.get(i+1));
			}
		}
		else
		{
			String styleName	= "";
			
			if(endRow%2 > 0)
				styleName = oddRowStyle;
			else
				styleName = evenRowStyle;
			
			for(int i=endRow; i>beginRow; i--)
			{
				gridProperties.put("ROW_READONLY_" + i, gridProperties.get("ROW_READONLY_" + (i-1)));
				String tmpStyleName = rowFormat.getStyleName(i-1);
				
				rowFormat.setStyleName(i-1, styleName);
				styleName = tmpStyleName;
				
				colLockedList.set(i, colLockedList.get(i-1));
			}				
		}
	}
	
	/**
	 * Checks the row height and removes rows if necessary
	 * @param row
	 */
	public void checkRowHeight(int row)
	{
		if(dynamicScroll)
		{			
			RowFormatter rowFormat		= getRowFormatter();
			int currentRowHeight		= rowFormat.getElement(row).getOffsetHeight();

			if((currentRowHeight > scrollParent.getInitialRowHeight()) && ((scrollParent.getInitialDetailHeight()) < this.getOffsetHeight()))
			{
				int rows			= ((currentRowHeight + 2) / (scrollParent.getInitialRowHeight() + 2));
				int addRem			= 0;
				int currentRow		= 0;
				int k				= 0;
				
				// Rows above the tall row are removed from the top first, each shifting properties
				// up, advancing beginingRow and moving the tall row's index down. Once the tall
				// row reaches index 0 (or starts there), the remaining removals come from the
				// bottom by decrementing endingRow.
				for(int i=0; i<rows; i++)
				{
					if(k==row)
					{
						addRem			= -1;
						k				= maxRows - 1;
						currentRow		= endingRow;
						endingRow--;
					}
					else if(addRem!=-1)
					{
						row--;
						currentRow		= beginingRow;
						beginingRow++;
						changeRowProperties(0, maxRows-1, "NextRow");
					}
					else
					{
						currentRow		= endingRow;
						endingRow--;
					}
				
					populator.removeGridRow(k, (ArrayList)rowList.get(currentRow));
					deleteGridRow(k);
					
					k	= k + addRem;
					maxRows--;
				}
				// The detail area grows by the removed row count so the scrollbar still covers all
				// data: dataSize 50, rows 2 and a 20px standard row give 52*22+2 = 1146px.
				int hght = ((dataSize+rows) * (scrollParent.getInitialRowHeight()+2)) + 2;
				
				scrollParent.setDetailHeight(hght+"px");
			}	
		}
	}
	
	/**
	 * Checks for the deletion of the row and adds a row accordingly
	 * @param row
	 * @param direction
	 */
	public void checkDeletedRowHeight(int row, String direction)
	{
		if(dynamicScroll)
		{
			RowFormatter rowFormat = getRowFormatter();
			int currentRowHeight = rowFormat.getElement(row).getOffsetHeight();
					
			if(currentRowHeight > scrollParent.getInitialRowHeight()) 
			{
				int rows 			= ((currentRowHeight + 2) / (scrollParent.getInitialRowHeight() + 2));
				int k				= 0;	
				
				for(int i=0; i<rows; i++)
				{
					if((endingRow < (dataSize-1)) && direction.equals("NextRow"))
					{
						endingRow++;
						colLockedList.add(new ArrayList());
						maxRows++;
						addGridRow(maxRows-1);
						
		    			if(generateSlno)
		    				super.setText(maxRows-1, slnoColumn, Integer.toString(endingRow+1));
		    			
		    			k++;
						populator.populateRow(maxRows-1,(ArrayList)rowList.get(endingRow));
						checkRowHeight(maxRows-1);
					}
					else if(beginingRow>0 && direction.equals("PrevRow"))
					{
						beginingRow--;
						colLockedList.add(new ArrayList());
						changeRowProperties(0, maxRows-1, direction);
						maxRows++;
						insertRow(0);
						addGridRow(0);

						if(generateSlno)
		    				super.setText(0, slnoColumn, Integer.toString(beginingRow+1));

						k++;
						populator.populateRow(0, (ArrayList)rowList.get(beginingRow));
						checkRowHeight(0);
					}
				}
				// Removes the tall row's share and adds back one slot per added row plus one. With
				// detail 2000px, a 20px standard row, rows 2 and k 2, this gives 2000-44+66 =
				// 2022px.
				int hght = scrollParent.getScrollDetailHeight() - rows * (scrollParent.getInitialRowHeight() + 2) + (k+1)*(scrollParent.getInitialRowHeight() + 2);
				
				scrollParent.setDetailHeight(hght+"px");
			}
		}	
	}

	public void populateInitialPagingGrid()
	{
		// Page count is dataSize/maxRows rounded up (23 entries at 10 per page give 3), so maxRows
		// must be nonzero.
		if(dataSize%maxRows == 0)
			noOfPages = dataSize/maxRows;
		else
			noOfPages = dataSize/maxRows + 1;
		
		currentPage = 1;
		populatePage(currentPage);
		
		if(scrollParent!=null)	
			scrollParent.onClick(null);// initial call to change the scroll position of the scroll bar
		
	}
	
	/**
	 * Reads currentPage rather than pageNo, so callers set currentPage first. With maxRows 10,
	 * dataSize 23 and current page 3 (the last), rows 21..23 are shown in table rows 0..2 from
	 * rowList[20..22]. Rows are only added, never removed, so removePage must clear the table
	 * beforehand.
	 */
	public void populatePage(int pageNo)
	{
		if(noOfPages==currentPage)
			endingRow = dataSize;
		else
			endingRow = maxRows*currentPage; 
		beginingRow = (currentPage-1)*maxRows + 1;
		
		if(dataSize > 0)
		{
			int k = beginingRow-1;
			for(int i=0;i<maxRows&&k<endingRow;i++,k++)
			{
				if(getRowCount()==i)
					addGridRow(i);
				
				populator.populateRow(i, (ArrayList)rowList.get(k));
			}
		}
	}
	
	/**
	 * The populator is told about each data row still on the page (k < endingRow), but only when a
	 * populator and data exist. The table rows are deleted in every case.
	 */
	public void removePage(int pageNo)
	{
		if(populator!=null)
		if(rowList!=null)
		if(rowList.size()>0)
		{
			int k = beginingRow-1;
			for(int i=0;i<maxRows;i++,k++)
			{
				if(k<endingRow)
					populator.removeGridRow(i, (ArrayList)rowList.get(k));
			}
		}
		int i = getRowCount()-1;
		for(int j=i;j>=0;j--)
			deleteGridRow(j);
	}
	
	/**
	 * Clears the current page and advances the page counters without filling rows; addPagingRow
	 * adds the row afterwards.
	 */
	public void createNewPage()
	{
		if(currentPage>0)
			removePage(currentPage);
		currentPage = currentPage + 1;
		beginingRow = (currentPage-1)*maxRows + 1;
		noOfPages = noOfPages + 1;
	}
	
	/**
	 * Does nothing without a populator. Otherwise it hands rowList to createPagingGridRow and
	 * counts one more data row on the page.
	 */
	public void createNewPagingRow()
	{
		if(populator!=null)
		{
			populator.createPagingGridRow(this, rowList);
			dataSize++;
			endingRow++;
			
			if(scrollParent!=null)
				scrollParent.onClick(null);	
		}
	}
	
	/**
	 * row is page-relative: on page 2 with maxRows 10 (beginingRow 11), row 3 removes rowList[13].
	 */
	public void deletePagingRow(int row)
	{
		if(populator!=null)
		{
			int currentRow = beginingRow - 1 + row;
			rowList.remove(currentRow);
			dataSize--;
			endingRow--;
			
			// If the page's only row was deleted, the editor goes to the last row of the previous
			// page. On page 1 with no data left, a fresh entry is created so the grid is never
			// empty.
			if(row==0 && this.getRowCount()==1)
			{
				if(currentPage > 1)
				{
					prevPage();
					textBox.removeFrom(textBox.getCurrentRow(), textBox.getCurrentCol());
					textBox.setCurrentRow(maxRows-1);
					textBox.setCurrentCol(-1);
					textBox.checkAndMove("Next");
				}
				else if(currentPage == 1 && dataSize == 0)
					createNewPagingRow();
			}
			else
			{
				// If data follows this page, the next entry is pulled into a new bottom row so the
				// page stays full, and the rows are renumbered. The editor is moved there unless
				// the first row was deleted.
				if(dataSize > endingRow)
				{
					addGridRow(getRowCount());
					endingRow++;
					populator.populateRow(getRowCount()-1,(ArrayList)rowList.get(endingRow-1));
					if(row!=0)
					{
						textBox.removeFrom(textBox.getCurrentRow(), textBox.getCurrentCol());
						textBox.setCurrentRow(getRowCount()-1);
						textBox.setCurrentCol(-1);
						textBox.checkAndMove("Next");
					}
					generateSerialNo();
				}
			}
			
			if(dataSize%maxRows == 0)
				noOfPages = dataSize/maxRows;
			else
				noOfPages = dataSize/maxRows + 1;
			
			if(scrollParent!=null)
				scrollParent.onClick(null);
		}
	}
	
	/**
	 * Each page move follows the same order: detach the editor, clear the page, change
	 * currentPage, fill it, park the editor at row 0 column -1, re-enter it, then refresh the
	 * wrapper's page info.
	 */
	public void nextPage()
	{
		if(currentPage < noOfPages)
		{
			textBox.removeFrom(textBox.getCurrentRow(), textBox.getCurrentCol());
			removePage(currentPage);
			currentPage ++;
			populatePage(currentPage);
			textBox.setCurrentRow(0);
			textBox.setCurrentCol(-1);
			textBox.checkAndMove("Next");
			
			if(scrollParent!=null)
				scrollParent.setPageInfo();
		}
	}
	
	public void prevPage()
	{
		if(currentPage > 1)
		{
			textBox.removeFrom(textBox.getCurrentRow(), textBox.getCurrentCol());
			removePage(currentPage);
			currentPage --;
			populatePage(currentPage);
			textBox.setCurrentRow(0);
			textBox.setCurrentCol(-1);
			textBox.checkAndMove("Next");
			
			if(scrollParent!=null)
				scrollParent.setPageInfo();
		}
	}
	
	/**
	 * Acts whenever there is more than one page, rebuilding the page even if it is already the
	 * last one; firstPage does the same.
	 */
	public void lastPage()
	{
		if(noOfPages > 1)
		{
			textBox.removeFrom(textBox.getCurrentRow(), textBox.getCurrentCol());
			removePage(currentPage);
			currentPage = noOfPages;
			populatePage(currentPage);
			textBox.setCurrentRow(0);
			textBox.setCurrentCol(-1);
			textBox.checkAndMove("Next");
			
			if(scrollParent!=null)
				scrollParent.setPageInfo();
		}
	}
	
	public void firstPage()
	{
		if(noOfPages > 1)
		{
			textBox.removeFrom(textBox.getCurrentRow(), textBox.getCurrentCol());
			removePage(currentPage);
			currentPage = 1;
			populatePage(currentPage);
			textBox.setCurrentRow(0);
			textBox.setCurrentCol(-1);
			textBox.checkAndMove("Next");
			
			if(scrollParent!=null)
				scrollParent.setPageInfo();
		}
	}

	/**
	 * Accepts page numbers 1..noOfPages and ignores anything else.
	 */
	public void moveToPage(int pageNo)
	{
		if((pageNo>0) && (pageNo<= noOfPages))
		{
			textBox.removeFrom(textBox.getCurrentRow(), textBox.getCurrentCol());
			removePage(currentPage);
			currentPage = pageNo;
			populatePage(currentPage);
			textBox.setCurrentRow(0);
			textBox.setCurrentCol(-1);
			textBox.checkAndMove("Next");
			
			if(scrollParent!=null)
				scrollParent.setPageInfo();
		}
	}
	
	/**
	 * Stored in the map too so a rebuild keeps the focus target.
	 */
	public void setNextFocus(Widget nextFocus)
	{
		this.nextFocus	= nextFocus;
		gridProperties.put("NEXT_FOCUS", nextFocus);
	}

	public void setPagingEnable(boolean isPagingEnable)
	{
		this.isPagingEnable = isPagingEnable;
	}

	public boolean getPagingEnable()
	{
		return isPagingEnable;
	}
	
	/**
	 * Writes the raw key only. Keys read while building rows take effect on new rows or after
	 * reConstruct.
	 */
	public void setGridProperty(String propertyName, Object propertyValue)
	{
		gridProperties.put(propertyName, propertyValue);
	}

	/**
	 * Widget cells return their HasText text, or "" for widgets without text such as list boxes. A
	 * grid with no rows returns "".
	 */
	@Override
	public String getText(int row, int col)
	{
		String txt = "";
		if(getRowCount()>0)
		{
			if(getCellCount(row)>col && getWidget(row, col)!=null)
			{
				if(getWidget(row,col) instanceof HasText)
				{
					txt = ((HasText)getWidget(row,col)).getText();
				}	
			}	
			else
			{
				txt = super.getText(row, col);
			}
		}
		return txt;
	}
	
	@Override
	public void setText(int row, int col, String text)
	{
		setText(row, col, text, false);
	}
	
	/**
	 * setTextOnly, a missing cell or an empty cell writes plain text directly. Otherwise only a
	 * HasText widget's text changes. On a grid with no rows nothing happens, which is why row
	 * building calls super.setText.
	 */
	public void setText(int row, int col, String text, boolean setTextOnly)
	{
		if(getRowCount()>0)
		{	
			if(setTextOnly || getCellCount(row)<=col || getWidget(row, col)==null)
				super.setText(row, col, text);
			else
			{
				if(getWidget(row,col) instanceof HasText)
					((HasText)getWidget(row,col)).setText(text);	
			}
		}
	}
	
	/**
	 * Exchanges the contents of two rows over fromrow's cell count; negative indices or a torow
	 * past the end do nothing. Check box columns, recognised by the column key COL_WIDGET_c only,
	 * swap checked states. Other cells swap through the overridden getText and setText.
	 */
	public void swapRowData(int fromrow,int torow)
	{
		int rc=getRowCount();
		if (fromrow<0||torow<0)
			return;
		if (fromrow>rc||torow>=rc)
			return;
		
		int cellcount=getCellCount(fromrow);
		for (int col= 0; col < cellcount ; col++) 
		{
			String tocoldata=getText(torow, col);
			String widgetType	= (String)gridProperties.get("COL_WIDGET_" + col);
			if ("CHECKBOX".equalsIgnoreCase(widgetType)) 
			{
				boolean tocheck=((CheckBox)getWidget(torow, col)).isChecked();
				boolean b = ((CheckBox)getWidget(fromrow, col)).isChecked();
				((CheckBox)getWidget(torow, col)).setChecked(b);
				((CheckBox)getWidget(fromrow, col)).setChecked(tocheck);
			}else
			{
				setText(torow, col, getText(fromrow,col));
				setText(fromrow, col, tocoldata);
			}	
		}	
	}

	/**
	 * Maps a 0-based data row to a 1-based page: row 25 with maxRows 10 gives page 3, and maxRows
	 * 0 gives 1.
	 */
	public int getPageNo(int row)
	{
		int pageno;
		if (maxRows>0)
		pageno=((row/maxRows)+1);
		else
		pageno=1;	
		return pageno;	
	}
	
	/**
	 * row indexes the rowList entry to display. When the page is full a new page is started first,
	 * which clears the table. The entry is then shown in the newly added last row.
	 */
	public void addPagingRow(int row)
	{
		if((getRowCount()+1)<=maxRows)
		{
			addGridRow(getRowCount());
			createNewPagingRow();	
		}
		else
		{
			createNewPage();
			addGridRow(getRowCount());
			createNewPagingRow();		
		}
		populator.populateRow(getRowCount()-1,(ArrayList)rowList.get(row));
	}
	
	public void setDisableValidateOnCellClick(boolean disableValidateOnCellClick)
	{
		this.disableValidateOnCellClick	= disableValidateOnCellClick;
	}
	
	/**
	 * Moves the editor as if the cell were clicked, but skips validation of the cell being left.
	 */
	public void moveToCell(int row, int col)
	{
		disableValidateOnCellClick	= true;
		onCellClicked(null, row, col);
		disableValidateOnCellClick	= false;
	}
	
	/**
	 * Turns a 0-based data row into a page and a page-relative row: row 25 with maxRows 10 opens
	 * page 3 and clicks row 5.
	 */
	public void moveToPagingCell(int row, int col)
	{
		disableValidateOnCellClick	= true;
		int p = getPageNo(row);
		moveToPage(p);
		int r = row - (maxRows*(p-1));
		onCellClicked(null, r, col);
		disableValidateOnCellClick	= false;
	}
	
	public String getOddRowStyle()
	{
		return oddRowStyle; 
	}
	
	public String getEvenRowStyle()
	{
		return evenRowStyle;
	}
	
	public void setCellToolTip(int row, int col, String toolTip)
	{
	}
	
	public void setRowToolTip(int row, String toolTip)
	{
	}
	
	/**
	 * Both tooltip getters read the DOM title attribute of the cell or row element.
	 */
	public String getCellToolTip(int row, int col)
	{
		return getFlexCellFormatter().getElement(row, col).getTitle();
	}
	
	public String getRowToolTip(int row)
	{
		return getRowFormatter().getElement(row).getTitle();
	}
	
	
	
	/**
	 * IE8 GRID calculates getColumn based on hidden columns...so need to return actual column if any column is hidden
	 * @param row
	 * @param col
	 * @return
	 */
	public int getActualColumn(int row, int col)
	{
		int original	= 0;
		int ret			= 0;
		
		for(ret=0; ret<noOfColumns; ret++)
		{
			String width = (String)gridProperties.get("COL_WIDTH_" + ret);
			if(width != null && !width.equals("0"))
				original++;
			
			if((original-1)==col)
				break;
		}
		
		return ret;
	}
	
	/**
	 * method to search contents in a column
	 * @param fromRow - beginning row to search
	 * @param col - column to search into
	 * @param searchText - text to search
	 * @param exactText - searches for exact text
	 * @return
	 */
	public int searchColumnContent(int fromRow, int col, String searchText, boolean exactText)
	{
		int s	= this.getRowCount();
		int ret = -1;
		
		for(int i=(fromRow+1); i<s; i++)
		{
			String colText	= getText(i, col);
			
			if(!exactText && colText!=null && colText.toLowerCase().contains(searchText.toLowerCase()))
			{
				ret		= i;
				break;
			}
			else if(exactText && colText!=null && colText.toLowerCase().equals(searchText.toLowerCase()))
			{
				ret		= i;
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * Scales up the visible column widths proportionally to fill the available grid width
	 */
	public void realignGridWidth()
	{
		double totalColumnWidth = 0;
		
		for(int i=0; i<noOfColumns; i++)
		{			
			String width = (String)gridProperties.get("COL_WIDTH_" + i);
			
			double currentWidth = 0;
			if(width != null && !("0".equals(width)))
			{
				currentWidth = Double.parseDouble(width.replaceAll("px", ""));
				totalColumnWidth =  totalColumnWidth + currentWidth;
			}
		}
		
		
		if(availableGridWidth>totalColumnWidth)
		{
			double increaseBy 		= availableGridWidth / totalColumnWidth; 
			double colDiff			= 0;
			int lastCol				= 0;
			
			for(int i=0; i<noOfColumns; i++)
			{
				String width = (String)gridProperties.get("COL_WIDTH_" + i);
				double currentWidth = 0;
				if(width != null && !("0".equals(width)))
				{
					double z		= Double.parseDouble(width.replaceAll("px", ""));
					currentWidth	= GWTUtil.round(z * increaseBy, 2);
					colDiff			= colDiff + (z - Math.round(z * increaseBy));
					
					gridProperties.put("COL_WIDTH_" + i, currentWidth + "px");
					lastCol			= i;
				}
			}
			
			disableHorzScroll		= true;
		}
	}
}
