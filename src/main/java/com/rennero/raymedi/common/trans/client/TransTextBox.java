/*
 * Turns a GWT TextBox into an inline editor that is moved from cell to cell of a GFTGrid, keeping
 * the hosted cell in currentRow/currentCol. Key handlers filter typed characters by the input type
 * code and turn Enter, Tab, arrows and Delete into moves, row deletes, scrolling, paging or a jump
 * to the grid's next focus target. Every move follows the same order: validate through the
 * optional GridValidatorInterface, write the text back with removeFrom, update the current cell,
 * then place the box with moveTextBox. List-of-values dialogs fill the shared resMap, and
 * notifyClose copies the first result row into the box or into other grid cells.
 */
package com.rennero.raymedi.common.trans.client;

import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FocusListener;
import com.google.gwt.user.client.ui.HasFocus;
import com.google.gwt.user.client.ui.KeyboardListener;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * The class <code>TransTextBox</code> process 
 * InlineEdit Functionality
 *
 */

public class TransTextBox extends TextBox
	implements FocusListener,KeyboardListener, NotifyDialogClose,KeyPressHandler,KeyDownHandler {

	/**
	 * Grid being edited; it is replaced when focus passes to the grid in nextFocus or through
	 * moveToAnotherGrid.
	 */
	GFTGrid flexTable = null;
	/**
	 * Row of the cell that holds the box; it is written before moveTextBox, which reports these
	 * fields rather than its arguments to the validator.
	 */
	int currentRow = 0;
	/**
	 * Starts at -1, meaning the box sits in no cell, so the first Next move lands on column 0 and
	 * removeFrom is skipped.
	 */
	int currentCol = -1;
	/**
	 * Input type codes are compared with equals in the key press handlers to pick a character
	 * filter; an unknown code applies no filter.
	 */
	public static String ALPHANUMERIC="0";
	public static String NUMERIC="1";
	public static String DECIMAL="2";
	public static String NUMERICWITHNEGATIVE="3";
	public static String DECIMALWITHNEGATIVE="4";
	public static String DATEINPUT="5";
	public static String PHONENO="6";
	public static String LOVBOX="7";
	public static String CARD="8";
	/**
	 * Message types passed to the page's setTextToolTip; showToolTip uses only the info type.
	 */
	public static int MSG_TOOLTIP_INFO = 0;
	public static int MSG_TOOLTIP_ERROR = 1;
	public static int MSG_TOOLTIP_ALERT = 2;
	private String inputDataType=TransTextBox.ALPHANUMERIC;
	/**
	 * Upper bound checked by ChkNumericValue; the value 0 turns the check off.
	 */
	private double maxValue = 0;
	/**
	 * Digits allowed after the decimal point; -1 makes the decimal types reject '.' entirely.
	 */
	private int decimalLength = 0;
	/**
	 * Maximum text length; 0 means unlimited for both setMaxLength and checkTextWidth.
	 */
	private int textWidth = 0;
	/**
	 * "0" centres, "2" left-aligns and "3" right-aligns in moveTextBox; any other value leaves the
	 * alignment unchanged.
	 */
	private String align = "2";
	/**
	 * Properties handed to the dialogs; with autoAssignResult it must hold "AUTO_LOV_RESULTS"
	 * (column index string to result index string) and the Boolean "LOV_ROW_RESULTS".
	 */
	private HashMap lovMap = null;
	/**
	 * Rows returned by the dialog; it is created on first use, cleared before each show, and only
	 * its first row is copied into cells.
	 */
	private ArrayList<ArrayList<String>> resMap = null;
	/**
	 * Index in the first result row copied into the box when results are not auto-assigned; -1
	 * copies nothing.
	 */
	private int lovResultColumn = 0;
	private GridValidatorInterface validator = null;
	private TransLov transLov = null;
	private WPLov lov = null;
	/**
	 * When true, both key press handlers cancel every key.
	 */
	private boolean isLocked = false;
	private String toolTip = "";
	private FlexTable toolTipGrid = null;
	private int toolTipColumn = 1;
	private boolean moveNextAfterLovSelection = true;
	/**
	 * Set after Delete or a move so a following Delete key press with Meta is swallowed; cleared
	 * when that happens or when focus is lost.
	 */
	private boolean closeEvent = false;
	private boolean useTransLOV = false;
	private boolean autoAssignResult = false;
	/**
	 * When true, every typed key except Backspace is cancelled.
	 */
	private boolean disableTyping = false;
	/**
	 * One-shot flag: the next move to a cell skips setWidgetFocus and resets it to false.
	 */
	private boolean disableFocusInEnterCell = false;
	private String textStyleName = "tran-TextBox";
	/**
	 * When false, closing the dialog with Escape still moves to the next cell, skipping
	 * validation.
	 */
	private boolean lovSelectionMandatory = true;

	public void setAlign(String align) {
		this.align = align;
	}

	public String getAlign() {
		return align;
	}

	public void setLovResultColumn(int lovResultColumn) {
		this.lovResultColumn = lovResultColumn;
	}

	public int getLovResultColumn() {
		return lovResultColumn;
	}

	public void setLovMap(HashMap lovMap) {
		this.lovMap = lovMap;
	}

	public HashMap getLovMap() {
		return lovMap;
	}

	public void setInputDataType(String inputDataType) {
		this.inputDataType = inputDataType;
	}

	public String getInputDataType() {
		return inputDataType;
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}

	public double getMaxValue() {
		return maxValue;
	}

	public void setDecimalLength(int decimalLength) {
		this.decimalLength = decimalLength;
	}

	public int getDecimalLength() {
		return decimalLength;
	}

	public void setCurrentRow(int currentRow) {
		this.currentRow = currentRow;
	}

	public int getCurrentRow() {
		return currentRow;
	}

	public void setCurrentCol(int currentCol) {
		this.currentCol = currentCol;
	}

	public int getCurrentCol() {
		return currentCol;
	}

	public void setFlexTable(GFTGrid flexTable) {
		this.flexTable = flexTable;
	}

	public GFTGrid getFlexTable() {
		return flexTable;
	}

	public GridValidatorInterface getValidator() {
		return validator;
	}

	public void setValidator(GridValidatorInterface rowValidator) {
		this.validator = rowValidator;
	}

	public void setTransLov(TransLov transLov) {
		this.transLov = transLov;
	}

	public TransLov getTransLov() {
		return transLov;
	}

	public void setWPLov(WPLov lov) {
		this.lov = lov;
	}

	public WPLov getWPLov() {
		return lov;
	}

	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}

	public boolean getLocked() {
		return isLocked;
	}

	public String getToolTip() {
		return toolTip;
	}

	public void setToolTip(String toolTip) {
		this.toolTip = toolTip;
	}

	public void setToolTipGrid(FlexTable toolTipGrid) {
		this.toolTipGrid = toolTipGrid;
	}

	public FlexTable getToolTipGrid() {
		return toolTipGrid;
	}

	public void setToolTipColumn(int toolTipColumn) {
		this.toolTipColumn = toolTipColumn;
	}

	public int getToolTipColumn() {
		return toolTipColumn;
	}

	public void setCloseEvent(boolean closeEvent) {
		this.closeEvent = closeEvent;
	}

	public boolean getCloseEvent() {
		return closeEvent;
	}

	public void setMoveNextAfterLovSelection(boolean moveNextAfterLovSelection) {
		this.moveNextAfterLovSelection = moveNextAfterLovSelection;
	}

	public boolean getMoveNextAfterLovSelection() {
		return moveNextAfterLovSelection;
	}

	public void setLovSelectionMandatory(boolean lovSelectionMandatory) {
		this.lovSelectionMandatory = lovSelectionMandatory;
	}

	public boolean getLovSelectionMandatory() {
		return lovSelectionMandatory;
	}

	public void setUseTransLOV(boolean useTransLOV) {
		this.useTransLOV = useTransLOV;
	}

	public boolean getUseTransLOV() {
		return useTransLOV;
	}

	public boolean getAutoAssignResult() {
		return autoAssignResult;
	}

	public void setAutoAssignResult(boolean autoAssignResult) {
		this.autoAssignResult = autoAssignResult;
	}

	public boolean getDisableTyping() {
		return disableTyping;
	}

	public void setDisableTyping(boolean disableTyping) {
		this.disableTyping = disableTyping;
	}

	public boolean getDisableFocusInEnterCell() {
		return disableFocusInEnterCell;
	}

	public void setDisableFocusInEnterCell(boolean disableFocusInEnterCell) {
		this.disableFocusInEnterCell = disableFocusInEnterCell;
	}

	/**
	 * Registers itself for focus and key events and hands itself to the grid; currentCol -1 makes
	 * the first Next move land on the first editable column.
	 */
	public TransTextBox(GFTGrid flexTable) {
		super();
		addFocusListener(this);
		addKeyPressHandler(this);
		addKeyDownHandler(this);
		setStyleName(textStyleName);
		setHeight("20px");
		this.flexTable =flexTable; 
		this.currentCol = -1;
		(this.flexTable).setTextBox(this,true,false);
		
	}
	public TransTextBox(GFTGrid flexTable,GridValidatorInterface validator,FlexTable toolTipGrid) {
		// Uses an empty style name and tooltip column 1.
		this(flexTable, validator, toolTipGrid, "");
	}
	public TransTextBox(GFTGrid flexTable,GridValidatorInterface validator,FlexTable toolTipGrid,String textStyleName) {
		this(flexTable, validator, toolTipGrid, textStyleName, 1);
	}
	public TransTextBox(GFTGrid flexTable,GridValidatorInterface validator,FlexTable toolTipGrid,String textStyleName, int toolTipColumn) {
		super();
		addFocusListener(this);
		addKeyPressHandler(this);
		addKeyDownHandler(this);
		// An empty style keeps the default field value, yet setStyleName below receives the
		// parameter as given.
		if(!("".equals(textStyleName))) {
			this.textStyleName = textStyleName;
		}
		setStyleName(textStyleName);
		setHeight("20px");
		this.flexTable =flexTable; 
		this.toolTipColumn = toolTipColumn;
		this.toolTipGrid = toolTipGrid;
		this.currentCol = -1;
		(this.flexTable).setTextBox(this,true,false);
		// The validator is stored only after the grid registration above.
		this.validator = validator;
	}
	public TransTextBox(GFTGrid flexTable,int row,int col) {
		super();
		this.flexTable =flexTable; 
		this.currentRow = row;
		// Stored one column to the left because a Next move increments before it checks: for col 3
		// the field holds 2 and the search starts at 3.
		this.currentCol = col-1; 
		addFocusListener(this);
		addKeyPressHandler(this);
		addKeyDownHandler(this);
		setStyleName(textStyleName);
		setHeight("20px");
		(this.flexTable).setTextBox(this,true,false);
		
	}

	/**
	 * Loads the cell text, then either focuses a widget already in the cell or inserts this box
	 * into the cell, aligns it and selects its whole text so the first keystroke replaces it.
	 */
	public void moveTextBox(int row,int col){
		this.setText(flexTable.getText(row,col));
		(this.flexTable).setColumnAttributes(row, col);
		if(flexTable.isColumnWidget(col) || flexTable.isRowWidget(row, col)) {
			flexTable.setWidgetFocus(row,col);
		} else {
			(this.flexTable).setWidget(row,col,this);
			if(align.equals("0"))
				setTextAlignment(TextBox.ALIGN_CENTER);
			else if(align.equals("2"))
				setTextAlignment(TextBox.ALIGN_LEFT);
			else if(align.equals("3"))
				setTextAlignment(TextBox.ALIGN_RIGHT);
			this.setWidth("100%");
			setFocus(true);
			this.setCursorPos(0);
			// Moving the caret to 0 before selecting everything leaves the selection anchored at
			// the start.
			this.setSelectionRange(0, this.getText().length());
		}
		
		// The grid can switch the enter-cell callback off; the reported position comes from the
		// fields, not from row and col.
		if(validator != null && !flexTable.getDisableEnterCell()) {
			validator.enterCell(flexTable.getGridName(),currentRow, currentCol);
		}
		showToolTip();
	}

	/**
	 * Writes the box text back into the cell, checks the row height and detaches the box; cells
	 * that hold their own widget are left untouched.
	 */
	public void removeFrom(int row,int col){
		if(this.flexTable!=null){
			if(flexTable.isColumnWidget(col) || flexTable.isRowWidget(row, col)) {
				
			} else {
				// A negative column means the box was never placed, so there is nothing to write
				// back.
				if(col < 0) return;
				if(!inputDataType.equals(DECIMAL) && inputDataType.equals(DECIMALWITHNEGATIVE)) {
				}
				(this.flexTable).setText(row,col,this.getText(),true);
				(this.flexTable).checkRowHeight(row);
				//removes the widget from the FlexTable
				flexTable.remove(this);
			}
			
		}
	}
	
	/**
	 * Up arrow. The cell value must validate first; then the scan goes upward for the first
	 * visible row whose row and current cell are not read-only.
	 */
	public void movePrevRow(){
		if(currentRow > 0) {
			if(validate()) {
				int row = currentRow - 1;
				while(row >= 0) {
					if(this.flexTable.getRowVisible(row) && this.flexTable.getRowReadOnly(row).equals("FALSE") && this.flexTable.getColumnReadOnly(row, currentCol).equals("FALSE")) {
						this.removeFrom(currentRow, currentCol);
						// Under dynamic scrolling a target past the last loaded row is clamped to
						// the row before the last one.
						if(flexTable.getDynamicScroll() && row > flexTable.getRowCount()-1) {
							if(this.flexTable.getDynamicScroll()) {
								currentRow = flexTable.getRowCount()-1;
								currentRow--;
							}
						} else  {
							currentRow = row;
						}
						this.moveTextBox(currentRow, currentCol);
						break;
					} else if(row == 0 && flexTable.getDynamicScroll()) {
						flexTable.processDynamicScroll("PrevRow");
						break;
					} else if(row == 0 && flexTable.getPagingEnable()){
						flexTable.prevPage();
						break;
					}
					row--;
				}
			} else if(flexTable.getDynamicScroll()) {
				flexTable.processDynamicScroll("PrevRow");
			} 
			else if(flexTable.getPagingEnable()){
				flexTable.prevPage();
			}
		}else if(flexTable.getDynamicScroll()) {
			flexTable.processDynamicScroll("PrevRow");
		} 
		else if(flexTable.getPagingEnable()){
			flexTable.prevPage();
		}
	}
	
	/**
	 * Down arrow: mirror of movePrevRow, scanning downward for the first editable row in the
	 * current column.
	 */
	public void moveNextRow(){
		if(currentRow < flexTable.getRowCount()-1){
			if(validate()) {
				int row = currentRow + 1;
				while(row <= flexTable.getRowCount()-1) {
					if(this.flexTable.getRowVisible(row) && this.flexTable.getRowReadOnly(row).equals("FALSE") && this.flexTable.getColumnReadOnly(row, currentCol).equals("FALSE")) {
						this.removeFrom(currentRow, currentCol);
						currentRow = row;
						this.moveTextBox(currentRow,currentCol);
						break;
					} else if(row == flexTable.getMaxRows()-1 && flexTable.getDynamicScroll()) {
						flexTable.processDynamicScroll("NextRow");
					}
					else if(row == flexTable.getMaxRows()-1 && flexTable.getPagingEnable()) {
						flexTable.nextPage();
					}
					row++;
				}
			} else if(flexTable.getDynamicScroll()) {
				flexTable.processDynamicScroll("NextRow");
			} 
			else if(flexTable.getPagingEnable()){
				flexTable.nextPage();
			}
		}else if(flexTable.getDynamicScroll()) {
			flexTable.processDynamicScroll("NextRow");
		} 
		else if(flexTable.getPagingEnable()){
			flexTable.nextPage();
		}
	}
	
	/**
	 * Delete key. It removes the current row when the grid allows deletes and the row is
	 * deletable, asking for confirmation only when the row is not empty and the grid requests it.
	 * isEmptyRow returns true without a validator, so no prompt appears then.
	 */
	public void deleteAndMove() {
		boolean deleteRow = true;
		if(this.flexTable.getRowCount() > 1 && 
				this.flexTable.getRowDeleteEnabled().equals("TRUE") && 
				this.flexTable.isRowDeletable(currentRow)) {
			
			if(!isEmptyRow() && flexTable.getConfirmOnRowDelete()) {
				deleteRow = Window.confirm("Do you want to delete this row? ");
			}
			if(deleteRow) {
				// The original position is saved because the box moves before the row is deleted,
				// and the delete callbacks need the deleted row.
				int tmpCurrentRow = currentRow;
				int tmpCurrentCol = currentCol;
				this.removeFrom(currentRow,currentCol);
				if(currentRow >= 1) {
					currentRow--;
					currentCol=0;
					this.moveTextBox(currentRow,currentCol);
				} else {
					currentRow=0;
					currentCol=0;
					// Deleting row 0 parks the box on row 1 while currentRow stays 0.
					this.moveTextBox(1,currentCol);
				}
				this.flexTable.deleteGridRow(tmpCurrentRow);
				if(flexTable.getPagingEnable()) {
					this.flexTable.deletePagingRow(tmpCurrentRow);
				}
				// After returning to column 0 the box steps forward with validation.
				this.checkAndMove("Next");
				if(this.validator != null) {
					this.validator.validateDelete(flexTable.getGridName(),tmpCurrentRow, tmpCurrentCol);
				}
			}
		} else if(this.flexTable.getRowCount() == 1 && 
				this.flexTable.getRowDeleteEnabled().equals("TRUE")  && 
				this.flexTable.isRowDeletable(currentRow)) {
		
			// With a single row left, the row is cleared rather than deleted and the box returns
			// to cell (0,0).
			if(!isEmptyRow() && flexTable.getConfirmOnRowDelete()) {
				deleteRow = Window.confirm("Do you want to delete this row? ");
			}
			if(deleteRow) {
				this.removeFrom(currentRow,currentCol);
		
				this.flexTable.clearRow(currentRow);
					currentRow=0;
					currentCol=0;
					this.moveTextBox(currentRow,currentCol);
					this.checkAndMove("Next");
					if(flexTable.getPagingEnable()) {
						this.flexTable.deletePagingRow(currentRow);
					}
					if(this.validator != null) {
						this.validator.validateDelete(flexTable.getGridName(),currentRow, currentCol);
					}
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.google.gwt.user.client.ui.KeyboardListener#onKeyDown(com.google.gwt.user.client.ui.Widget, char, int)
	 */
	public void onKeyDown(Widget sender, char keyCode, int modifiers) {	
		// Older listener form of the key handling. Backspace clears auto-assigned results and
		// returns; Delete deletes the row; Enter moves Next; Up and Down change rows. Left leaves
		// the cell only when the caret is at the start or text is selected, and Right only at the
		// end or with a selection, so arrows move within the text otherwise.
		switch (keyCode) {
			case KEY_BACKSPACE:
				this.clearLovResults();
				if(flexTable.getWidgetControl() != null) {
					flexTable.getWidgetControl().onKeyPress(sender,keyCode, modifiers, flexTable.getGridName(),currentRow,currentCol);
				}
			return;	
			case KEY_DELETE:
				this.cancelKey();
				deleteAndMove();
				// Marks the event so a Delete key press with Meta that follows is cancelled by
				// onKeyPress.
				closeEvent = true;
			break;	
			case KEY_ENTER:
				this.cancelKey();
				this.checkAndMove("Next");
				
			break;
			case KEY_UP :
				movePrevRow();
				break;
				
			case KEY_DOWN :
				moveNextRow();
				break;
				
			case KEY_LEFT :
				if(this.getCursorPos() == 0 || this.getSelectionLength() > 0) {
					this.checkAndMove("Prev");
					
				}
			break;
			case KEY_RIGHT :
				if(this.getCursorPos() >= this.getText().length() || this.getSelectionLength() > 0) {
					this.checkAndMove("Forward");
					
				}
			break;
		}
		
	}
	protected void onLoad() {
		super.onLoad();
		
	}
	/**
	 * Older listener form: Meta with a navigation key is cancelled, then a locked box or read-only
	 * grid cancels everything, then the length limit, then the input type filter. Keys that pass
	 * are forwarded to the grid's widget control.
	 */
	public void onKeyPress(Widget sender, char keyCode, int modifiers) {
		switch (keyCode) {
			case KEY_DELETE:
				if(closeEvent && modifiers == MODIFIER_META) {
					this.cancelKey();
					closeEvent = false;
					return;
				}
			
			break;
			case KEY_ENTER:
			case KEY_LEFT :
			case KEY_UP :
			case KEY_RIGHT :
			case KEY_DOWN :
				if(modifiers == MODIFIER_META) {
					this.cancelKey();
					return;
				}
			break;
		}
		if(isLocked || this.flexTable.getGridReadOnly()) {
			this.cancelKey();
			return;
		}
		// With textWidth 5 and text "abcde", checkTextWidth is true and any key but Backspace is
		// cancelled, even when text is selected.
		if(keyCode != KEY_BACKSPACE && (checkTextWidth(this.getText()) || disableTyping)) {
			this.cancelKey();
			return;
		}
		
		if(inputDataType.equals(TransTextBox.ALPHANUMERIC)) {
			ChkAlphaNumeric(this,keyCode);
		} else if(inputDataType.equals(TransTextBox.NUMERIC)) {
			ChkNumericValue(this,keyCode,this.getText(),decimalLength,false,false, maxValue);
		}else if(inputDataType.equals(TransTextBox.PHONENO)) {
			ChkPhoneNo(this,keyCode);
		} else if(inputDataType.equals(TransTextBox.LOVBOX)) {
			LovBox(this,keyCode);
		} else if(inputDataType.equals(TransTextBox.NUMERICWITHNEGATIVE)) {
			ChkNumericValue(this,keyCode,this.getText(),decimalLength,false,true, maxValue);
		} else if(inputDataType.equals(TransTextBox.DECIMAL)) {
			if(decimalLength == -1) {
				ChkNumericValue(this,keyCode,this.getText(),decimalLength,false,false, maxValue);
			} else {
				ChkNumericValue(this,keyCode,this.getText(),decimalLength,true,false, maxValue);
			} 
		} else if(inputDataType.equals(TransTextBox.DECIMALWITHNEGATIVE)) {
			if(decimalLength == -1) {
				ChkNumericValue(this,keyCode,this.getText(),decimalLength,false,true, maxValue);
			} else {
				ChkNumericValue(this,keyCode,this.getText(),decimalLength,true,true, maxValue);
			}
		} else if(inputDataType.equals(TransTextBox.DATEINPUT)) {
			ChkDate(this,keyCode);
		}else if(inputDataType.equals(TransTextBox.CARD)) {
			ChkCardCharecters(this,keyCode);
		}
		
		if(keyCode != KEY_BACKSPACE && flexTable.getWidgetControl() != null) {
			flexTable.getWidgetControl().onKeyPress(sender,keyCode, modifiers, flexTable.getGridName(), currentRow, currentCol);
		}
		
	}
	

	
	public void onFocus(Widget sender){
	}
	
	public void onLostFocus(Widget sender) {
		// Resetting here keeps the Meta-Delete suppression from outliving the editing session.
		this.closeEvent = false;
	}

	/**
	 *  performs the movement  [next:MoveThroughTheColumn previous:MoveThroughTheColumn] if the condition  is true 
	 * else remain in same position.
	 * 
	 * @param direction A String value
	 */
	public void checkAndMove(String direction) {
		checkAndMove(direction, true);
	}
	
	/**
	 * Validates the current value unless validateInput is false; on failure the box stays. Any
	 * direction other than "Next", "Prev" or "Forward" only sets closeEvent.
	 */
	public void checkAndMove(String direction, boolean validateInput) {
		if(validateInput && !validate()) {
			return;
		}
		int tmpCurrentCol = currentCol;
		int tmpCurrentRow = currentRow;
		this.closeEvent = true;
		if(direction.equals("Next")) {
			checkFixedColAndMoveNext(tmpCurrentRow, tmpCurrentCol);
		} else if(direction.equals("Prev")) {
			checkFixedColAndMovePrevious(tmpCurrentRow, tmpCurrentCol);
		}else if(direction.equals("Forward")) {
			checkFixedColAndMoveForward(tmpCurrentRow, tmpCurrentCol);
		}
	}
	/**
	 * Finds the next editable cell in reading order, moving to following rows, pages, scroll
	 * windows, the grid's next focus target or a new row. tmpCurrentCol is the candidate column
	 * and advances every pass; col trails it by one, so col+1 is the column tested for read-only.
	 * From column -1 the first candidate is 0. Moving to a new row requires validateCurrentRow and
	 * restarts the search recursively at column -1.
	 */
	public void checkFixedColAndMoveNext(int tmpCurrentRow, int tmpCurrentCol) {
		int col =tmpCurrentCol;
		while(col < flexTable.getCellCount(tmpCurrentRow)) {
			tmpCurrentCol++;
			// A read-only, hidden or skipped row or column on any row but the last sends the
			// search to the next row.
			if((tmpCurrentRow < flexTable.getRowCount()-1) && 
					(flexTable.getRowReadOnly(tmpCurrentRow).equals("TRUE") || !flexTable.getRowVisible(tmpCurrentRow) ||
					flexTable.skipOtherCols(tmpCurrentCol) ||
					flexTable.skipOtherCols(tmpCurrentRow, tmpCurrentCol))) {
				if(validateCurrentRow()) {
					tmpCurrentRow++;
					tmpCurrentCol = -1;
					checkFixedColAndMoveNext(tmpCurrentRow, tmpCurrentCol);
					
				}
				break;
			}
			// Example: 4 cells and candidate 4 on a row that is not the last, so the search
			// continues on the next row.
			if(tmpCurrentCol == flexTable.getCellCount(tmpCurrentRow) && (tmpCurrentRow < flexTable.getRowCount()-1)){
				if(validateCurrentRow()) {
					tmpCurrentRow++;
					tmpCurrentCol = -1;
					checkFixedColAndMoveNext(tmpCurrentRow, tmpCurrentCol);
				}
				break;
			}else if((tmpCurrentCol != flexTable.getCellCount(tmpCurrentRow) 
						&& !flexTable.getRowReadOnly(tmpCurrentRow).equals("TRUE") && 
						(flexTable.getRowVisible(tmpCurrentRow) 
						&& !flexTable.skipOtherCols(tmpCurrentCol)
						&& !flexTable.skipOtherCols(tmpCurrentRow, tmpCurrentCol))) 
						||(tmpCurrentRow != flexTable.getRowCount()-1)){
				// A read-only column advances col, and the loop tries the next column.
				if(!flexTable.getColumnReadOnly(tmpCurrentRow, col+1).equals("TRUE")){
					// With column -1 the box holds no cell, so nothing is written back.
					if(currentCol >= 0) {
						this.removeFrom(currentRow,currentCol);
					}
					currentCol = tmpCurrentCol;
					currentRow = tmpCurrentRow;
					this.moveTextBox(currentRow,currentCol);
					if(!disableFocusInEnterCell) {
						flexTable.setWidgetFocus(currentRow, currentCol);
					} else {
						disableFocusInEnterCell = false;
					}
					break;
				} else {
					col++;
				}
			}else {
				// last row reached: scroll, page, jump to the next focus target or append a row
				if(validateCurrentRow()) {
					// Under dynamic scrolling, scrolls while data exists past the last displayed
					// row; otherwise row adding decides between paging, the next focus target and
					// appending a row.
					if(flexTable.getDynamicScroll() && (flexTable.getDataSize()-1) > flexTable.getEndingRow() ) {
						flexTable.processDynamicScroll("NextRow");
					} else {
						if(!flexTable.getRowAddEnabled().equals("TRUE")) {
							// Rows cannot be added: the grid pages forward while pages remain,
							// else focus leaves the grid.
							if(flexTable.getRowAddEnabled().equals("FALSE") && flexTable.getPagingEnable() && 
					 				flexTable.getNoOfPages() > flexTable.getCurrentPage()) {
								flexTable.nextPage();
							} else {
								if(flexTable.nextFocus != null) {
									// The text is written back here because removeFrom is not
									// called before focus leaves.
									if(!flexTable.isColumnWidget(currentCol) && !flexTable.isRowWidget(currentRow, currentCol) && currentCol != -1) {
										(this.flexTable).setText(currentRow,currentCol,this.getText(),true);
									}
									if(flexTable.nextFocus instanceof GFTGrid) {
										currentRow = 0;
										currentCol = -1;
										// The box now serves the next grid, starting at row 0 with
										// column -1 so its first editable column is chosen.
										flexTable = (GFTGrid)flexTable.nextFocus;
										flexTable.setTextBox(this, false, false);
										checkFixedColAndMoveNext(0, -1);
									} else if(flexTable.nextFocus instanceof HasFocus){
										((HasFocus)flexTable.nextFocus).setFocus(true);
									}
								}
							}
						} else {
							// Without paging a row is appended after the current one and the
							// search restarts at its first column.
							if(!flexTable.getPagingEnable()) {
								tmpCurrentRow++;
								flexTable.addGridRow(tmpCurrentRow);
								tmpCurrentCol = -1;
								checkFixedColAndMoveNext(tmpCurrentRow, tmpCurrentCol);
							} else if(flexTable.getPagingEnable() && 
									flexTable.getNoOfPages() > flexTable.getCurrentPage()) {
								flexTable.nextPage();
							} else {
								if(flexTable.getPagingEnable() && 
										flexTable.getNoOfPages() == flexTable.getCurrentPage() && 
										flexTable.getRowCount() == flexTable.getMaxRows()) {
									// The last page is full, so a new page starts at row 0;
									// currentCol -1 prevents writing the old text into the new
									// page.
									flexTable.createNewPage();
									tmpCurrentRow=0;
									currentRow=0;
									currentCol=-1;
								} else {
									tmpCurrentRow++;
								}
								flexTable.addGridRow(tmpCurrentRow);
								flexTable.createNewPagingRow();
								tmpCurrentCol =-1;
								checkFixedColAndMoveNext(tmpCurrentRow, tmpCurrentCol);
							}
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * Moves left within the row only, skipping read-only columns; it never wraps to the previous
	 * row. Example: at column 0 the candidate becomes -1, col drops below 0 and the box stays.
	 */
	public void checkFixedColAndMovePrevious(int tmpCurrentRow, int tmpCurrentCol) {
		int col = tmpCurrentCol;
		while(col >= 0) {
			tmpCurrentCol--;
			if(flexTable.getColumnReadOnly(tmpCurrentRow, col-1).equals("TRUE") || tmpCurrentCol < 0){
				col--;
			} else {
				this.removeFrom(currentRow,currentCol);
				currentCol = tmpCurrentCol;
				currentRow = tmpCurrentRow;
				this.moveTextBox(currentRow, currentCol);
				break;
			}
		}
	}
	/**
	 * Moves right within the row only, skipping read-only columns and stopping at the last cell
	 * without wrapping to the next row, unlike the Next search.
	 */
	public void checkFixedColAndMoveForward(int tmpCurrentRow, int tmpCurrentCol) {
		int col = tmpCurrentCol;
		while(col < flexTable.getCellCount(tmpCurrentRow)) {
			tmpCurrentCol++;
			if(flexTable.getColumnReadOnly(tmpCurrentRow, col+1).equals("TRUE") || tmpCurrentCol >= flexTable.getCellCount(tmpCurrentRow)){
				col++;
			} else {
				this.removeFrom(currentRow,currentCol);
				currentCol = tmpCurrentCol;
				currentRow = tmpCurrentRow;
				this.moveTextBox(currentRow, currentCol);
				break;
				
			}
		}
	}

	public void onKeyUp(Widget sender, char keyCode, int modifiers) {
		
	}
	
	
	/**
	 * Filters a key for numeric types, testing it as if appended to checkString. '0' on an empty
	 * or "0" text passes before any other test. '-' is rejected when negatives are off or a '-' is
	 * already present. '.' passes only when decimals are allowed and none is present. The value
	 * must stay within maxValue when that is not 0. Example: maxValue 100, text "10", key '1'
	 * gives 101, so the key is cancelled.
	 */
	public void ChkNumericValue(TextBox txtBox, char key,String checkString, int decimalPoint, boolean decimalAllowed,boolean negativeAllowed, double maxValue) {

		if(key == KEY_BACKSPACE)
			return;
		if(key == '0' && (checkString.equals("") || checkString.equals("0"))) {
			return;
		}
		else if(key == '-' && (!negativeAllowed || checkString.indexOf('-') != -1)){
			if(key == '-') {
				txtBox.cancelKey();
			}
		} else if((checkString.indexOf('.') == -1 && decimalAllowed) || key != '.'){

			if (!(Character.isDigit(key) || (key == '.') || key == '-'))
				txtBox.cancelKey();
			else if(isNumeric(checkString + key) && Double.parseDouble((checkString + key))>maxValue && maxValue != 0) {
				txtBox.cancelKey();
			} else if(checkString.indexOf('.') != -1) {
				// Example: decimalPoint 2, text "12.34", caret after the point and no selection:
				// the fraction "34" is full, so the key is cancelled; typing before the point
				// still works.
				String[] check =  checkString.split("\\.");
				if(check.length > 1){
					if(check[1].length() ==decimalPoint && this.getSelectionLength()==0){
						if(txtBox.getCursorPos() > checkString.indexOf(".")) 
							txtBox.cancelKey();
					}
				}
			}
		
		}
		else
			txtBox.cancelKey();
	}
	

	/**
	 * Accepts letters and digits, including non-Latin ones as Character.isLetterOrDigit defines
	 * them, plus space and the listed punctuation; anything else is cancelled.
	 */
	public void ChkAlphaNumeric(TextBox txtBox, char Key) {
		if (!(Character.isLetterOrDigit(Key) || (Key == ' ') || (Key == '.')
				|| (Key == '+') || (Key == '-') || (Key == '_') || (Key == '*')
				|| (Key == '/') || (Key == '%') || (Key == '@') || (Key == ',')
				|| (Key == ':') || (Key == '&') || Key == '\b'))
			txtBox.cancelKey();
	}

	/**
	 * Same set as the alphanumeric filter, plus '^', '?', ';' and '='.
	 */
	public void ChkCardCharecters(TextBox txtBox, char Key) {
		if (!(Character.isLetterOrDigit(Key) || (Key == ' ') || (Key == '.')
				|| (Key == '+') || (Key == '-') || (Key == '_') || (Key == '*')
				|| (Key == '/') || (Key == '%') || (Key == '@') || (Key == ',')
				|| (Key == ':') || (Key == '&') || (Key == '^') || (Key == '?')
				|| (Key == ';') || (Key == '=')	|| Key == '\b'))
			txtBox.cancelKey();
	}

	

	/**
	 * Accepts only digits, '-', '+', ',' and backspace.
	 */
	public void ChkPhoneNo(TextBox txtBox, char Key) {
		if (!(Key == '0' || Key == '1' || Key == '2' || Key == '3' || Key == '4'
				|| Key == '5' || Key == '6' || Key == '7' || Key == '8'
				|| Key == '9' || Key == '-' || Key == '+' || Key == ',' || Key == '\b'
				))
			txtBox.cancelKey();
	}

	/**
	 * Typing is blocked except backspace; the value is meant to come from the dialog result.
	 */
	public void LovBox(TextBox txtBox, char Key) {
		if (Key !='\b')
			txtBox.cancelKey();
	}
	
	/**
	 * Accepts digits, '-' and '/' only; the date format itself is not checked.
	 */
	public void ChkDate(TextBox txtBox, char key) {
		if (key !='\b' && !(Character.isDigit(key) || key=='-' || key== '/'))
			txtBox.cancelKey();
	}
	
	/**
	 * Without a validator every value is accepted.
	 */
	public boolean validate() {
		if(validator == null) return true;
		return validator.validate(flexTable.getGridName(),currentRow, currentCol, this.getText());
	}
	
	public boolean validateCurrentRow() {
		if(validator == null) return true;
		return validator.validateCurrentRow(flexTable.getGridName(),currentRow, currentCol);
	}
	
	/**
	 * Returns true without a validator, which skips the delete confirmation.
	 */
	public boolean isEmptyRow() {
		if(validator == null) return true;
		return validator.isEmptyRow(flexTable.getGridName(), currentRow);
	}
	
	/**
	 * Copies the first result row into the grid. With autoAssignResult each AUTO_LOV_RESULTS entry
	 * maps a grid column to a result index. Example: {"3":"1"} on currentRow 5 writes result item
	 * 1 into cell (5,3); with LOV_ROW_RESULTS true the key is used as a row and the value goes to
	 * column 1. The full result list is then stored with the grid data for this cell.
	 */
	public void setResultValues() {
		
		if(this.flexTable == null || this.resMap == null || this.resMap.size() <= 0) return;
		
		ArrayList row = resMap.get(0);
		
		if(row != null){
			if(this.autoAssignResult) {
				HashMap rMap = (HashMap)lovMap.get("AUTO_LOV_RESULTS");
				// Unboxing means a missing LOV_ROW_RESULTS entry throws NullPointerException.
				boolean rWise = (Boolean)lovMap.get("LOV_ROW_RESULTS");
				Set s = rMap.keySet();
				Iterator i = s.iterator();
				while(i.hasNext()) {
					int columnIndex = Integer.parseInt(((String)i.next()));
					int resultIndex = Integer.parseInt(((String)rMap.get(String.valueOf(columnIndex))));
					if(rWise) {
						this.flexTable.setText(columnIndex, 1, (String)row.get(resultIndex));
					} else {
						this.flexTable.setText(currentRow, columnIndex, (String)row.get(resultIndex));
					}
				}
			} else if(this.lovResultColumn != -1) {
				this.setText((String)row.get(this.lovResultColumn));
			}
		}
		this.flexTable.getGridData().setLovResultData(this.flexTable,currentRow, currentCol, resMap);
	}
	
	/**
	 * Called when the dialog closes. Results are copied first, even on Escape; Escape then blanks
	 * only the auto-assigned cells, so text taken from lovResultColumn remains. A selection moves
	 * Next with validation, while Escape moves only when selection is not mandatory, and then
	 * without validation.
	 */
	public void notifyClose(boolean isEscape){
		setResultValues();
		if(isEscape) {
			clearLovResults();
		}
		if(moveNextAfterLovSelection && !isEscape) {
			checkAndMove("Next");
		} else if(moveNextAfterLovSelection && !this.lovSelectionMandatory && isEscape) {
			checkAndMove("Next", false);
		}
		
		
	}

	/**
	 * Blanks the same cells setResultValues fills when auto-assigning; Backspace calls it so
	 * edited text no longer carries stale results.
	 */
	public void clearLovResults() {
		if(this.autoAssignResult) {
			HashMap rMap = (HashMap)lovMap.get("AUTO_LOV_RESULTS");
			boolean rWise = (Boolean)lovMap.get("LOV_ROW_RESULTS");
			Set s = rMap.keySet();
			Iterator i = s.iterator();
			while(i.hasNext()) {
				int columnIndex = Integer.parseInt(((String)i.next()));
				if(rWise) {
					this.flexTable.setText(columnIndex, 1, "");
				} else {
					this.flexTable.setText(currentRow, columnIndex, "");
				}
			}
		}
	}
	
	/**
	 * Creates the chosen dialog kind once, sharing resMap, and reuses it afterwards. The list is
	 * cleared and the current lovMap reapplied before every show.
	 */
	public void callTransLov(){
		if(!useTransLOV && lov == null){
			if(resMap == null)
				resMap = new ArrayList<ArrayList<String>>();
			lov = new WPLov(lovMap,resMap,this,this);
		} else if(useTransLOV && transLov == null){
			if(resMap == null)
				resMap = new ArrayList<ArrayList<String>>();
			transLov = new TransLov(lovMap,resMap,this,this);
		}
		if(!useTransLOV){
			resMap.clear();
			lov.setProperties(lovMap);
			lov.show();
		} else {
			resMap.clear();
			transLov.setProperties(lovMap);
			transLov.show();
		}
	}
	

	/**
	 * Puts the tooltip HTML in row 0 of the tooltip grid, then asks the page to hide the inline
	 * tooltip unless row captions are enabled or the box is on the grid's tooltip row.
	 */
	public void showToolTip(){
		if(this.toolTipGrid != null) {
			toolTipGrid.setHTML(0, toolTipColumn, toolTip);
		}
		if(!flexTable.isRowCaptionEnabled() && this.currentRow != this.flexTable.getToolTipRow()) {
			hideTextToolTip(this.getElement().getId(), "");
		} else {
			setTextToolTip(this.getElement().getId(), toolTip,
					TransTextBox.MSG_TOOLTIP_INFO);
		}
	}
	
	private String formatNumber(double value,int precission) {
		double result = 0;
		double d = Math.pow(10, precission);
		result = ((double)Math.round(value * d)) / d;
		org.gwtwidgets.client.util.NumberFormat nf = org.gwtwidgets.client.util.NumberFormat.getInstance();
		nf.setFixedPrecision(precission);
		return nf.format((result + "")).replaceAll(",","");
	}

	/**
	 * Any parse failure returns false; Double.parseDouble also accepts forms such as "1e3" or a
	 * trailing "d".
	 */
	private boolean isNumeric(String text){
		boolean isNumeric = false;
		try{
			Double.parseDouble(text);
			isNumeric = true;
		}catch(Exception e){
			isNumeric = false;
		}
		return isNumeric;
	}

	private boolean isNotNull(String text){
		boolean isNotNull = false;
		if(text != null && text.trim().length() > 0 && !text.trim().equalsIgnoreCase("null") && !text.trim().equalsIgnoreCase("unndefined")) 
			isNotNull = true;
		
		return isNotNull;

	}
	private double val(String text) {
		double result = 0;
		if(isNotNull(text) && text.trim().length() > 0 ) {
			if(isNumeric(text)) {
				result = Double.parseDouble(text);
			}
		}
		return result;
	}
	
	/**
	 * Starts editing another grid at row 0.
	 */
	public void moveToAnotherGrid(GFTGrid toGrid, boolean remove) {
		moveToAnotherGrid(toGrid, remove, 0);
	}
	
	/**
	 * Optionally writes back and detaches from the current cell, then searches the given row of
	 * the new grid from its first column, with validation.
	 */
	public void moveToAnotherGrid(GFTGrid toGrid, boolean remove, int row) {
		if(remove){
			this.removeFrom(currentRow, currentCol);
		}
		this.currentCol = -1;
		this.currentRow = row;
		flexTable = toGrid;
		this.checkAndMove("Next");
	}
	public void setTextWidth(int textWidth) {
		this.textWidth = textWidth;
		// Zero or negative widths set a practically unlimited browser limit.
		if(textWidth > 0) {
			setMaxLength(textWidth);
		} else {
			setMaxLength(100000);
		}
	}
	
	public int getTextWidth() {
		return textWidth;
	}
	
	/**
	 * True only when the text length equals the width exactly; with width 0 it is always false.
	 */
	private boolean checkTextWidth(String value){
		if(textWidth != 0) {
			if(value.length() == textWidth) {
				return true;
			}
		}
		return false;
	}
	
	public void setTextStyleName(String textStyleName) {
		this.textStyleName = textStyleName;
		// Also stored so it is known as the current style.
		setStyleName(textStyleName);
	}
	
	/**
	 * JSNI calls functions that the host page must define on its window object.
	 */
	public static native void setTextToolTip(String elementId, String toolTipText, int messageType) /*-{
		$wnd.setTextToolTip(elementId, toolTipText, messageType);
	}-*/;
	
	public static native void hideTextToolTip(String elementId, String toolTipText) /*-{
		$wnd.hideTextToolTip(elementId, toolTipText);
	}-*/;
	/**
	 * Builds a single modifier with precedence Meta, Shift, Ctrl, Alt, so Ctrl+Shift+V counts as
	 * Shift and paste is not blocked. Tab is cancelled and treated like Enter, keeping focus
	 * inside the grid; Escape is only forwarded to the grid's widget control.
	 */
	public void onKeyDown(KeyDownEvent event) {
		int keyCode = event.getNativeEvent().getKeyCode();
		int modifiers = 0;
		if(event.isMetaKeyDown()) {
			modifiers = MODIFIER_META;
		} else if(event.isShiftKeyDown()) {
			modifiers = MODIFIER_SHIFT;
		} else if(event.isControlKeyDown()) {
			modifiers = MODIFIER_CTRL;
		} else if(event.isAltKeyDown()) {
			modifiers = MODIFIER_ALT;
		} else {
			modifiers = 0;
		}
		if(modifiers == MODIFIER_CTRL) {
			// Blocks keyboard paste so pasted text cannot bypass the key filters; other paste
			// routes are not handled here.
			if(keyCode == KeyCodes.KEY_V) {  //Disable Ctrl+ V 
				this.cancelKey();
				return;
			} 
		} 
		switch (keyCode) {
			case KEY_BACKSPACE:
				this.clearLovResults();
				if(flexTable.getWidgetControl() != null) {
					flexTable.getWidgetControl().onKeyPress((Widget)event.getSource(),(char)keyCode, modifiers, flexTable.getGridName(),currentRow,currentCol);
				}
			return;	
			case KEY_DELETE:
				this.cancelKey();
				deleteAndMove();
				closeEvent = true;
			break;	
			case KEY_TAB:
			case KEY_ENTER:
				this.cancelKey();
				this.checkAndMove("Next");
				
			break;
			case KEY_ESCAPE:
				if(flexTable.getWidgetControl() != null) {
					flexTable.getWidgetControl().onKeyPress((Widget)event.getSource(),(char)keyCode, modifiers, flexTable.getGridName(), currentRow, currentCol);
				}
			break;
			case KEY_UP :
				movePrevRow();
				break;
				
			case KEY_DOWN :
				moveNextRow();
				break;
				
			case KEY_LEFT :
				if(this.getCursorPos() == 0 || this.getSelectionLength() > 0) {
					// Cancelling stops the caret from moving inside the text after the cell
					// change.
					this.cancelKey();
					
					this.checkAndMove("Prev");
					
				}
			break;
			case KEY_RIGHT :
				if(this.getCursorPos() >= this.getText().length() || this.getSelectionLength() > 0) {
					this.cancelKey();
					this.checkAndMove("Forward");
					
				}
			break;
		}
		
	}
	
	/**
	 * Reads the character from charCode and the navigation key from the native keyCode. Meta with
	 * Tab, Enter or an arrow is cancelled, and the same checks and filters as the older handler
	 * follow.
	 */
	public void onKeyPress(KeyPressEvent event){
		char charCode = event.getCharCode();
		int keyCode = event.getNativeEvent().getKeyCode();
		int modifiers = 0;
		if(event.isMetaKeyDown()) {
			modifiers = MODIFIER_META;
		} else if(event.isShiftKeyDown()) {
			modifiers = MODIFIER_SHIFT;
		} else if(event.isControlKeyDown()) {
			modifiers = MODIFIER_CTRL;
		} else if(event.isAltKeyDown()) {
			modifiers = MODIFIER_ALT;
		} else {
			modifiers = 0;
		}
		
		switch (keyCode) {
			case KEY_DELETE:
				// Unlike the older handler, this Meta-Delete branch does not require closeEvent to
				// be set.
				if(event.isMetaKeyDown()) {
					this.cancelKey();
					closeEvent = false;
					return;
				}
			
			break;
			case KEY_TAB:
			case KEY_ENTER:
			case KEY_UP :
			case KEY_DOWN :
				if(event.isMetaKeyDown()) {
					this.cancelKey();
					return;
				}
			break;
			case KEY_LEFT :
			case KEY_RIGHT :
				if(event.isMetaKeyDown()) {
					this.cancelKey();
					return;
				}
				// A charCode of 0 marks a non-printing arrow key, which onKeyDown already handled;
				// printable characters that share the arrow code go on to the filters.
				if(charCode == 0) {
					return;
				}
			break;
		}
		if(isLocked || this.flexTable.getGridReadOnly()) {
			this.cancelKey();
			return;
		}
		if(keyCode != KEY_BACKSPACE && (checkTextWidth(this.getText()) || disableTyping)) {
			this.cancelKey();
			return;
		}
		
		// Backspace clears auto-assigned results and is forwarded here, returning before the
		// filters.
		if(keyCode == KEY_BACKSPACE) {
			this.clearLovResults();
			if(flexTable.getWidgetControl() != null) {
				flexTable.getWidgetControl().onKeyPress(this,(char)keyCode, modifiers, flexTable.getGridName(),currentRow,currentCol);
			}
			return;
		} else if(inputDataType.equals(TransTextBox.ALPHANUMERIC)) {
			ChkAlphaNumeric(this,charCode);
		} else if(inputDataType.equals(TransTextBox.NUMERIC)) {
			ChkNumericValue(this,charCode,this.getText(),decimalLength,false,false, maxValue);
		}else if(inputDataType.equals(TransTextBox.PHONENO)) {
			ChkPhoneNo(this,charCode);
		} else if(inputDataType.equals(TransTextBox.LOVBOX)) {
			LovBox(this,charCode);
		} else if(inputDataType.equals(TransTextBox.NUMERICWITHNEGATIVE)) {
			ChkNumericValue(this,charCode,this.getText(),decimalLength,false,true, maxValue);
		} else if(inputDataType.equals(TransTextBox.DECIMAL)) {
			if(decimalLength == -1){
				ChkNumericValue(this,charCode,this.getText(),decimalLength,false,false, maxValue);
			}else {
				ChkNumericValue(this,charCode,this.getText(),decimalLength,true,false, maxValue);
			} 
		} else if(inputDataType.equals(TransTextBox.DECIMALWITHNEGATIVE)) {
			if(decimalLength == -1){
				ChkNumericValue(this,charCode,this.getText(),decimalLength,false,true, maxValue);
			}else{
				ChkNumericValue(this,charCode,this.getText(),decimalLength,true,true, maxValue);
			}
		} else if(inputDataType.equals(TransTextBox.DATEINPUT)) {
			ChkDate(this,charCode);
		}else if(inputDataType.equals(TransTextBox.CARD)) {
			ChkCardCharecters(this,charCode);
		}
		if(charCode != KEY_BACKSPACE && flexTable.getWidgetControl() != null) {
			flexTable.getWidgetControl().onKeyPress(this,charCode, modifiers, flexTable.getGridName(), currentRow, currentCol);
		}
		
	}

}
