/*
 * Builds an editable grid on a GWT FlexTable. Row 0 holds the visible column headers, rows 1..n
 * hold the InputRows that rowData lists, and up to two footer rows follow: a totals row and then a
 * heading row. rowData keeps a placeholder at index 0, so each InputRow's list index equals its
 * table row. The constructor picks the visible columns through display_loc, then reset clears the
 * grid and adds one blank row. Data goes in through setData or updateData and comes out through
 * validate and getData. calcTotal refreshes the totals row and notifies InputTableListeners when a
 * total changes.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasFocus;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;

import org.gwtwidgets.client.ui.LightBox;

public abstract class InputTable extends FlexTable{

	protected Widget mainWidget=null;
	/**
	 * Header widget for every column, hidden ones included; findHeaders filters it by display_loc
	 * into headers_w.
	 */
	protected Widget all_headers_w[];
	private Widget headers_w[];
	/**
	 * Per-column visibility: a value above 0 shows the column. When null or empty it defaults to
	 * all 1.
	 */
	protected int display_loc[]=null;
	protected int empty_check_loc[]=null;
	/**
	 * An entry of exactly 1.0 at a column index makes updateColTotal sum that column instead of
	 * counting its filled cells.
	 */
	protected double numeric_check_loc[]=null;
	/**
	 * Index 0 holds a placeholder string, so InputRows start at index 1 and each one sits at its
	 * own table row index.
	 */
	private ArrayList rowData=new ArrayList();
	protected boolean hasChild;
	public boolean showSlno;
	protected String footerHeading[];
	/**
	 * Current total text per column, indexed like footerTotalColumns; it starts as empty strings.
	 */
	private String footerTotal[];
	/**
	 * A non-zero entry marks a column for totalling; only entries above 0 get footer text shown.
	 */
	protected int footerTotalColumns[];
	String totalStyle="gwt-Label-bigbold";
	String footerStyle="gwt-Label-tab";
	boolean enableFooterHeading=false;
	boolean enableFooterTotal=false;
	String headerStyleName="gwt-Label-tab";
	private boolean displayButtons=true;
	/**
	 * Footer total widgets indexed by column, with null at hidden positions, so updateFooter can
	 * look a column up directly.
	 */
	ArrayList<Widget> footerWidgets=null;


	Label loadLabel=new Label("Loading . . . .");
	PopupPanel p=new PopupPanel(false,true);
	LightBox lbox=new LightBox(p);
	/**
	 * Five frames that setData cycles through on loadLabel, one per row, when there are more than
	 * 50 rows.
	 */
	String lstr[]={"Loading","Loading .","Loading . .","Loading . . .","Loading . . . ."};

	public InputTable(){
	}

	public InputTable(String[]s,int disp[],Widget w){
		this(s,disp,w,"gwt-Label-tab",null,null,null,null);
	}
	
	public InputTable(String[]s,int disp[],Widget w,String headerStyle){
		this(s,disp,w,headerStyle,null,null,null,null);
	}
	
	public InputTable(String[]s,int disp[],Widget w,String headerStyle,String fh[],int fd[]){
		this(s,disp,w,headerStyle,fh,fd,null,null);
	}
	
	public InputTable(String[]s,int disp[],Widget w,String headerStyle,String fh[],int fd[],String totalStyle){
		this(s,disp,w,headerStyle,fh,fd,totalStyle,null);
	}
	
	public InputTable(String[]s,int disp[],Widget w,String headerStyle,String fh[],int fd[],String totalStyle,String footerStyle){
		this(getCaptionWidgets(s, disp,headerStyle),disp,w,headerStyle,fh,fd,totalStyle,footerStyle);
	}
	
	public InputTable(Widget[] s,Widget w){
		this(s,null,w,null,null,null,null,null);
	}

	public InputTable(Widget[] s,int disp[],Widget w,String headerStyle,String fh[],int fd[],String totalStyle,String footerStyle){

		this.all_headers_w=s;
		this.mainWidget=w;
		this.display_loc=disp;
		int sz=s.length;

		if(display_loc==null || display_loc.length<1){

			display_loc=new int[sz];
			for(int i=0;i<sz;i++)
				display_loc[i]=1;
		}

		if(GWTUtil.isNonNullString(headerStyle))
			this.headerStyleName=headerStyle;

		this.footerTotalColumns=fd;
		footerWidgets=new ArrayList<Widget>(sz);
		if(footerTotalColumns!=null){
			this.enableFooterTotal=true;
			footerTotal=new String[footerTotalColumns.length];
			for(int i=0;i<footerTotal.length;i++)
				footerTotal[i]="";
		}

		this.footerHeading=fh;
		if(footerHeading!=null)
			this.enableFooterHeading=true;

		if(GWTUtil.isNonNullString(totalStyle))
			this.totalStyle=totalStyle;
		if(GWTUtil.isNonNullString(footerStyle))
			this.footerStyle=footerStyle;

		p.setWidget(loadLabel);

		// findHeaders must run before reset, because reset's refreshHeaders reads headers_w.
		findHeaders();
		reset();

	}

	protected static HTML[] getCaptionWidgets(String[] s, int[] disp,String headerStyle) {

		int sz=s.length;

		if(disp==null || disp.length<1){
			disp=new int[sz];
			for(int i=0;i<sz;i++)
				disp[i]=1;
		}

		HTML h[]=new HTML[sz];
		for(int i=0;i<sz;i++){
			HTML l1=new HTML();
			// Overwrites the caller's caption array entry with the padded text.
			s[i]=getHeaderString(s[i], disp[i]);

			// Spaces become non-breaking so the padding survives HTML whitespace collapsing.
			l1.setHTML(s[i].replaceAll(" ", "&nbsp;"));

			l1.setWordWrap(false);
			l1.setStyleName(headerStyle);

			h[i]=l1;
		}
		return h;
	}

	/** Pads the caption with spaces on both sides so that it is centred within the given width. */
	protected static String getHeaderString(String si, int dispi) {

		int diff=0;

		StringBuilder sb=new StringBuilder();
		if(dispi>1 && si.length()<dispi) {

			// The halving rounds down: "Qty" in width 9 gives diff 3 and "   Qty   ", while "Rate"
			// in width 9 gives diff 2 and 8 characters. Captions already as long as the width, or
			// widths up to 1, come back unchanged.
			diff=(dispi-si.length())/2;
			sb.setLength(0);
			for(int j=0;j<diff;j++)
				sb.append(' ');
			si=sb.toString()+si+sb.toString();
		}

		return si;
	}

	/**
	 * Keeps, in column order, the headers whose display_loc entry is above 0; display_loc must be
	 * at least as long as all_headers_w.
	 */
	protected void findHeaders() {

		int hz=all_headers_w.length;
		ArrayList<Widget> az=new ArrayList<Widget>(hz);
		for(int i=0;i<hz;i++){

			if(display_loc[i]>0)
				az.add(all_headers_w[i]);
		}

		int aaz=az.size();
		headers_w=new Widget[aaz];

		for(int i=0;i<aaz;i++)
			headers_w[i]=az.get(i);
	}

	protected void refreshHeaders(){

		int hz=headers_w.length;
		for(int i=0;i<hz;i++)
			setWidget(0,i,headers_w[i]);

		int cc=getCellCount(0);
		// Drops leftover cells past the last visible header. After the setWidget loop the cell
		// count is at least the header count, so the removal count is never negative.
		removeCells(0, headers_w.length, cc-headers_w.length);
		
		RowFormatter rowFormatter = getRowFormatter();
		rowFormatter.setStyleName(0,headerStyleName);
		removeEmptyCells(0);

	}

	/**
	 * Re-renders the headers, then each row, then the footer; the loop starts at 1 to skip the
	 * placeholder.
	 */
	protected void refreshTable(){

		refreshHeaders();
		int rwz=rowData.size();

		for(int i=1;i<rwz;i++){

			InputRow ir=(InputRow)rowData.get(i);
			ir.refreshRow();
		}

		createFooter();
	}
	
	

	public HasFocus getFirstFocusWidget(){
		return getFocusTableWidgetL(1);
	}
	
	public HasFocus getFocusTableWidget(int row){
		return getFocusTableWidgetL(row);
	}
	
	/**
	 * Returns null while rowData holds only the placeholder; otherwise row must be a valid index
	 * into rowData.
	 */
	private HasFocus getFocusTableWidgetL(int row){

		if(rowData.size()>1){

			InputRow ir=(InputRow)rowData.get(row);
			return ir.getFirstFocusWidget();

		}
		
		return null;
	}
	
	public void focusFirstWidget(){
		HasFocus f=getFirstFocusWidget();
		if(f!=null)
			f.setFocus(true);
	}

	/**
	 * True when every row reports empty, and also when there are no rows.
	 */
	public boolean isEmpty(){
		int rwz=rowData.size();
		for(int i=1;i<rwz;i++){
			InputRow ir=(InputRow)rowData.get(i);
			if(!ir.isEmpty())
				return false;
		}
		return true;
	}

	public boolean validate(boolean showMessage){

		int rwz=rowData.size();
		for(int i=1;i<rwz;i++){
			InputRow ir=(InputRow)rowData.get(i);
			// Empty rows are skipped, and the first non-empty row that fails stops the scan with
			// false.
			if(!ir.isEmpty() && !ir.validate(showMessage))
				return false;
		}
		return true;
	}

	public ArrayList getData(){
		ArrayList data=new ArrayList();
		
		int rwz=rowData.size();
		for(int i=1;i<rwz;i++){
			InputRow ir=(InputRow)rowData.get(i);

			ArrayList a=ir.getData();
			// Rows whose getData returns null are left out, so positions in the result need not
			// match row numbers.
			if(a!=null)
				data.add(a);
		}

		return data;
	}

	public ArrayList getData(boolean showMessage){
		ArrayList data=new ArrayList();
		
		int rwz=rowData.size();
		for(int i=1;i<rwz;i++){
			InputRow ir=(InputRow)rowData.get(i);
			
			ArrayList a=ir.getData(showMessage);
			if(a!=null)
				data.add(a);
		}
		
		return data;
	}

	/** Removes the empty rows and appends as many new rows at the end. */
	public void arrangeRows(){
		
		int x=rowData.size();
		int count=0;
		// Each deletion steps i back and shrinks the bound x-count, relying on delInputRow taking
		// the row out of rowData so later rows shift down. For example, with five rows where rows
		// 2 and 3 are empty, both are deleted and addMultipleRows(2) brings the count back to
		// five.
		for(int i=1;i<x-count;i++){
			InputRow ir=(InputRow)rowData.get(i);
			boolean b=ir.isEmpty();
			if(b){
				ir.delInputRow();
				i--;
				count++;
			}				
		}
		addMultipleRows(count);
	}

	/** Appends the given number of new rows. */
	public void addMultipleRows(int count){
		
		for(int i=0;i<count;i++){
			newRow();
		}
	}


	/** Clears the table, starts again with a single new row and focuses it. */
	public void reset(){

		init();
		newRow();
		createFooter();
		HasFocus f=getFirstFocusWidget();
		if(f!=null)
			f.setFocus(true);
	}

	protected void init(){

		GWTUtil.clearFlexTable(this);
		
		rowData.clear();
		// placeholder so that row indexes line up with the header row at index 0
		rowData.add("");
		
		refreshHeaders();

	}

	public void setData(ArrayList data){
		
		init();
		int size=data.size();
		
		// Empty data leaves a single blank row after clearing.
		if(size>0){

			// Above 50 rows the table is hidden while rows are built and shown again afterwards.
			if(size>50)
				setVisible(false);
			
			for(int i=0;i<size;i++){

				if(size>50)
					loadLabel.setText(lstr[i%5]);

				// Data item i goes to table row i+1, just below the header row.
				InputRow ir=newRow(i+1);
				ir.setData((ArrayList)data.get(i));
			}

			// With more than one row, the first row's delete control is enabled explicitly.
			if(size>1){
				InputRow ir=(InputRow)rowData.get(1);
				ir.del.setEnabled(true);
			}
			createFooter();
			if(isEnableFooterTotal()){
				calcTotal();
			}
			setVisible(true);
		}
		else
			newRow();

	}

	/**
	 * Overwrites existing rows in place without adding any. data must not be longer than the
	 * current row count, or rowData.get throws.
	 */
	public void updateData(ArrayList data){

		int size=data.size();

		for(int i=0;i<size;i++){
			InputRow ir=(InputRow)rowData.get(i+1);
			if(ir!=null)
				ir.setData((ArrayList)data.get(i));
		}

	}

	public void removeEmptyCells(int row ){
		int l=getCellCount(row);
		
		// Scans from the last cell backwards so that removing a cell does not shift the cells
		// still to be checked.
		for(int i=l-1;i>=0;i--)
			if(getWidget(row,i)==null)
				removeCell(row, i);
	}

	public ArrayList getRowData() {
		return rowData;
	}

	public void setRowData(ArrayList rowData) {
		this.rowData=rowData;
	}
	
	public InputRow newRow(){
		// The new index is rowData.size(), the row just after the last data row.
		return newRow(getRowData().size(),null);
	}
	
	public InputRow newRow(int i){
		return newRow(i,null);
	}

	public abstract InputRow newRow(int index,InputRow previous);
	

	public void deleteRow(int i){
		InputRow ir=(InputRow)rowData.get(i);
		ir.delInputRow();		
	}

	/**
	 * The totals row sits at rowData.size(), directly below the last data row, with the heading
	 * row below it. For example, three data rows make rowData size 4, so totals go in row 4 and
	 * the heading in row 5, or the heading goes in row 4 if totals are off.
	 */
	public void createFooter() {
	
		if(enableFooterTotal)
			setFooterWidgets(rowData.size(),footerTotal,totalStyle,true);
		if(enableFooterHeading){
			int lastRow=rowData.size()+1;
			if(!enableFooterTotal)
				lastRow--;
			setFooterWidgets(lastRow,footerHeading,footerStyle,false);
		}
	}

	private void setFooterWidgets(int lastRow,String footer[],String style,boolean saveWidgets){
		removeRowWidgets(lastRow);
		
		if(saveWidgets)
			footerWidgets.clear();
		
		// Widgets go in at their full column index i, hidden gaps included; removeEmptyCells at
		// the end drops the gap cells so the footer lines up with the compacted headers.
		for(int i=0;i<display_loc.length;i++)
			if(display_loc[i]>0){
				
				HTML l1=new HTML("&nbsp;");
				if(saveWidgets){
					// Pads with null so the widget for column i lands at list index i.
					while(footerWidgets.size()<i)
						footerWidgets.add(null);
					footerWidgets.add(i,l1);
				}
				setWidget(lastRow, i, l1);
				// Text is set only where no total columns are given or the column's flag is above
				// 0, and footer needs an entry at each such column index; other cells keep a
				// non-breaking space.
				if(footerTotalColumns==null || footerTotalColumns[i]>0){
					
					l1.setHTML(footer[i].replaceAll(" ", "&nbsp;"));
					l1.setWordWrap(false);
				}
				
			}
		
		RowFormatter rowFormatter = getRowFormatter();
		rowFormatter.setStyleName(lastRow, style);
		
		removeEmptyCells(lastRow);
	}

	public boolean isEnableFooterHeading() {
		return enableFooterHeading;
	}


	public void setEnableFooterHeading(boolean enableFooterHeading) {
		this.enableFooterHeading=enableFooterHeading;
	}


	public boolean isEnableFooterTotal() {
		return enableFooterTotal;
	}


	public void setEnableFooterTotal(boolean enableFooterTotal) {
		this.enableFooterTotal=enableFooterTotal;
	}
	
	public int[] getFooterTotalColumns() {
		return footerTotalColumns;
	}
	
	public void calcTotal(){
		
		if(footerTotalColumns!=null){
			
			for(int i=0;i<footerTotalColumns.length;i++){
				
				if(footerTotalColumns[i]!=0)
					updateColTotal(i);
			}
		}
	}
		
	/** Sums the column if it is marked numeric, otherwise counts its non-empty cells. */
	public void updateColTotal(int col) {
				
		if(footerTotalColumns!=null && footerTotalColumns[col]!=0){
			
			double colTotal=0.0d;
			int rwz=rowData.size();
			for(int i=1;i<rwz;i++){
							
				InputRow r=(InputRow)rowData.get(i);
				
				String val=GWTUtil.getWidgetDispValue((Widget)r.widgets.get(col));
				if(GWTUtil.isNonNullString(val)){
					
					// Only a numeric_check_loc entry of exactly 1.0 sums, and unparseable text is
					// skipped; otherwise each filled cell counts as 1. For example, "2", "3.5" and
					// "x" total 5.5 in a numeric column but 3.0 in any other.
					if(numeric_check_loc!=null && col<numeric_check_loc.length && numeric_check_loc[col]==1.0)
						try{
							double v=Double.parseDouble(val);
							colTotal+=v;
						}catch(Exception exc){
							//do nothing
						}
					else
						colTotal=colTotal+1;
				}
			}
	
			String iv=footerTotal[col];
			// Stored in the double's string form, so counts also read like "3.0".
			footerTotal[col]=""+colTotal;
			String fv=footerTotal[col];
			
			updateFooter(iv,fv,col);
		}
	}
	
	protected void updateFooter(String iv,String fv,int col){
		
		Widget w=footerWidgets.get(col);
		
		if(w!=null)
			GWTUtil.setWidgetValue(w,fv);
		
		// Listeners hear only of real changes, and the old value may be null; the widget passed to
		// them may be null too.
		if((iv==null && fv!=null) || (iv!=null && !iv.equals(fv))){
		int rwz=cl.size();
		for(int i=0;i<rwz;i++){
			if(cl.get(i) instanceof InputTableListener){
				
				InputTableListener c=cl.get(i);
				c.onFooterValueChange(this, w, iv, fv,col);
			}
		}
		}
	}


	public void deleteARow(int i) {
		InputRow ir=(InputRow)rowData.get(i);
		ir.delInputRow();
	}
	
	/**
	 * Acts only when a footer is on and the row exists. It clears the widgets and role styles the
	 * row held before, such as an earlier heading row that the totals row now takes over.
	 */
	public void removeRowWidgets(int row) {
		
		if((enableFooterTotal || enableFooterHeading) && row<getRowCount()){		
				
			for(int i=0;i<getCellCount(row);i++){
				if(getWidget(row, i)!=null)
					remove(getWidget(row, i));
			}
			removeStyle(row);
		
		}	
	}


	/**
	 * Listeners that updateFooter tells about changed totals.
	 */
	ArrayList<InputTableListener> cl=new ArrayList<InputTableListener>();

	public void addTableListener(InputTableListener listener){

		cl.add(listener);
	}

	public void removeTableListener(InputTableListener listener){
		cl.remove(listener);
	}

	/**
	 * Strips every role style this table may have given a row, plus the default total style, so a
	 * reused row keeps no old look.
	 */
	protected void removeStyle(int row) {
		RowFormatter rowFormatter=getRowFormatter();
		if(GWTUtil.isNonNullString(headerStyleName))
			rowFormatter.removeStyleName(row, headerStyleName);
		if(GWTUtil.isNonNullString(totalStyle))
			rowFormatter.removeStyleName(row, totalStyle);
		if(GWTUtil.isNonNullString(footerStyle))
			rowFormatter.removeStyleName(row, footerStyle);

		rowFormatter.removeStyleName(row, "gwt-Label-bigbold");
	}

	public ArrayList<Widget> getFooterWidgets() {
		return footerWidgets;
	}


	public void setFooterWidgets(ArrayList<Widget> footerWidgets) {
		this.footerWidgets=footerWidgets;
	}


	public int[] getEmpty_check_loc() {
		return empty_check_loc;
	}


	public void setEmpty_check_loc(int[] emptyChecks) {
		empty_check_loc=emptyChecks;
	}

	public double[] getNumeric_check_loc() {
		return numeric_check_loc;
	}


	public void setNumeric_check_loc(double[] numericChecks) {
		numeric_check_loc=numericChecks;
	}


	/**
	 * Stores the flag before asking each row to redo its buttons.
	 */
	public void setDisplayButtons(boolean displayButtons) {
		this.displayButtons=displayButtons;
		int rs=rowData.size();
		for(int i=1;i<rs;i++){
			InputRow ir=(InputRow)rowData.get(i);
			ir.setButtons();
		}
	}

	public boolean getDisplayButtons() {
		return displayButtons;
	}


	public int[] getDisplay_loc() {
		return display_loc;
	}

	public void setDisplay_loc(int[] display_loc) {
		this.display_loc = display_loc;
	}
	
	/**
	 * Rewrites the serial labels from row index rval to the end, using each row's own row field;
	 * does nothing unless showSlno is set.
	 */
	public void updateRows(int rval){
		
		if(showSlno){
			int rs=rowData.size();
			for(int i=rval;i<rs;i++){
				InputRow ir=(InputRow)rowData.get(i);
				ir.slno.setText(""+ir.row+"");
			}
		}			
	}
	
	

	}
