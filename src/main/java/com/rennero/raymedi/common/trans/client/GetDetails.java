/*
 * Runs database reads for client screens through one lazily created DBReader and reads values back
 * out of GFTGrid widgets. The query methods build either a query string or a request map and pass
 * it to getDBReader(), which creates the shared reader on first use. They then unwrap the returned
 * Result into lists or maps. getListFromGrid walks the grid cells instead, turning text, text
 * boxes, check boxes and list boxes into strings. Empty cells get defaults and some types get
 * per-type clean-up taken from gridProperties.
 */
package com.rennero.raymedi.common.trans.client;

import com.rennero.raymedi.common.gwt.client.DBReader;
import com.rennero.raymedi.common.gwt.client.GWTUtil;
import com.rennero.raymedi.common.gwt.client.GearsUtil;
import com.rennero.raymedi.common.gwt.client.Result;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.TextBox;

import java.util.ArrayList;
import java.util.HashMap;

public class GetDetails {
	
	/**
	 * Set only by getDBReader on first use and then reused by every request from this instance;
	 * reach it through that method so the external class is always set.
	 */
	private DBReader dbread = null;
	
	public ArrayList<ArrayList<String>> getDetails(String query,String condition){
		
		// The condition is joined after one space, so it must carry its own keyword: "select a
		// from t" and "where b=1" give "select a from t where b=1".
		query = query+" "+condition;
		
		// A null map makes sendRequest use this string with the jdbc/csdb source.
		ArrayList<ArrayList<String>> result = sendRequest(query,null);
		
		return result;
	
	}
	
	public ArrayList<ArrayList<String>> getDetails(HashMap m)
	{
		// Because the map is passed, sendRequest ignores the empty query whenever m is not null.
		ArrayList<ArrayList<String>> result = sendRequest("",m);
		return result;
	}
	
	public HashMap getMultipleDetails(HashMap m) {
		
		HashMap result = sendMultipleRequest(m);
		
		return result;
	
	}
	
	/**
	 * Writes three request flags into the caller's map before sending, so the map passed in keeps
	 * those entries afterwards.
	 */
	public ArrayList<ArrayList<String>> getWPDetails(HashMap m)
	{
		m.put("ASMAP","external");
		m.put("EXTERNAL_CLASS","withcolumns");
		m.put("WITHCOLUMNS","TRUE");
		ArrayList<ArrayList<String>> result = sendRequest("",m);
		return result;
	}
	
	/**
	 * Never returns null: with no Result, or a Result whose data is null, the empty list made here
	 * is returned, so callers can iterate without checks.
	 */
	public ArrayList<ArrayList<String>> sendRequest(String query,HashMap m)
	{
		ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();
		Result r = null;
		if (m != null) 
			r = getDBReader().getResult(m);
		else
			r = getDBReader().getResult(query,"jdbc/csdb");
		
		if (r != null) {
			if (r.getData() != null) {
				data = r.getData();
			}
		}
		return data;
	}
	
	/**
	 * Unlike sendRequest, this gives null when the reader returns no Result, so callers must
	 * check.
	 */
	public HashMap sendMultipleRequest(HashMap m) {
		
		HashMap map = null;
		Result r = getDBReader().getResult(m);
		if(r != null)
			map = r.getMultiData();
		
		return map;
	
	}
	
	/**
	 * Picks the source like sendRequest; the result comes from getDataList(), but only when
	 * getData() is not null, otherwise the empty list is kept.
	 */
	public ArrayList<ArrayList> sendListRequest(String query,HashMap m)
	{
		ArrayList<ArrayList> data = new ArrayList<ArrayList>();
		Result r = null;
		if (m != null) 
			r = getDBReader().getResult(m);
		else
			r = getDBReader().getResult(query,"jdbc/csdb");
		
		if (r != null) {
			if (r.getData() != null) {
				data = r.getDataList();
			}
		}
		return data;
	}
	
	/**
	 * Chains through the overloads, filling in jdbc/csdb as db and "-1" as limit.
	 */
	public ArrayList getResultList(String query,String condition){
		return getResultList(query, condition,"jdbc/csdb");
	}
	
	public ArrayList getResultList(String query,String condition,String db){
		return getResultList(query, condition, db, "-1");
	}
	
	/**
	 * An empty db string leaves the db key out of the request. The result is null when no Result
	 * comes back, otherwise whatever getData() holds, which may itself be null.
	 */
	public ArrayList getResultList(String query,String condition,String db, String limit) {
		query = query+" "+condition;
		ArrayList result = null;
		Result r = null;
		HashMap h = new HashMap();
		h.put("query",query);
		h.put("limit",limit);
		if(!db.equals(""))
			h.put("db", db);
		r = getDBReader().getResult(h);
		if (r != null) {
			result = r.getData();
		}
		return result;
	}
	
	public HashMap getHashMap(String query,String db){
		HashMap result = null;
		result = getDBReader().getMap(query,db);
		return result;
	}
	
	public HashMap getHashMap(HashMap req){
		HashMap result = null;
		result = getDBReader().getMap(req,null,null);
		return result;
	}
	
	public HashMap getHashMap(String query,String db,String dataTypes,String keyColumn,String keyConstants){
		HashMap result = null;
		result = getDBReader().getMap(query,db,dataTypes,keyColumn,keyConstants);
		return result;
	}

	/**
	 * Creates the reader once and sets its external class before the first request, so every later
	 * call shares that setting.
	 */
	private DBReader getDBReader() {
		if (dbread == null) {
			dbread = GearsUtil.getDBReaderInstance();
			dbread.setExternalClass(TransUtil.getExternalClass());
		}
		return dbread;
	}
	
	/**
	 * Delegates with no excluded value, so validation drops only rows whose validation cell is
	 * null or empty.
	 */
	public ArrayList getListFromGrid(GFTGrid grid,HashMap gridProperties,boolean rowWise,boolean validate,int validationColumn) {
		return getListFromGrid(grid, gridProperties, rowWise, validate, validationColumn, null);
	}
	
	/**
	 * In rowWise mode only column 1 of each row is read and the result is a flat list of strings;
	 * otherwise each row becomes its own list of all column values. Empty cells fall back to
	 * ROW_DEFAULT_i or COL_DEFAULT_j, a check box gives "1" or "0", and a list box gives its
	 * selected value.
	 */
	public ArrayList getListFromGrid(GFTGrid grid,HashMap gridProperties,boolean rowWise,boolean validate,int validationColumn,String valueNotEquals) {
		ArrayList gridList = new ArrayList();
		if(rowWise) {
			for(int i=0;i<grid.getRowCount();i++) {
				String value = "";
				if(grid.getWidget(i, 1)==null) {
					if(grid.getText(i, 1)!=null && !grid.getText(i, 1).equals(""))
						value=grid.getText(i,1);
					else
						value=(String)gridProperties.get("ROW_DEFAULT_"+i);
				}
				else if(grid.getWidget(i, 1) instanceof TextBox) {
					TextBox txtBox=(TextBox)grid.getWidget(i, 1);		
					if(txtBox.getText()!=null && !txtBox.getText().equals(""))
						value=txtBox.getText();
					else
						value=(String)gridProperties.get("ROW_DEFAULT_"+i);
				}
				else if(grid.getWidget(i, 1) instanceof CheckBox) {
					CheckBox checkBox=(CheckBox)grid.getWidget(i, 1);
					if(checkBox.isChecked())
						value="1";
					else
						value="0";
				}
				else if(grid.getWidget(i, 1) instanceof ListBox) {
					ListBox listBox=(ListBox)grid.getWidget(i, 1);
					if(listBox.getValue(listBox.getSelectedIndex()).length()>0)
						value=listBox.getValue(listBox.getSelectedIndex());
					else
						value=(String)gridProperties.get("ROW_DEFAULT_"+i);	
				}

				// Type "5" values are reformatted from dd-MM-yyyy to yyyy-MM-dd. For a visible
				// type "2" row, a trailing dot is cut, so "12." becomes "12". An empty value also
				// passes the test, since indexOf gives -1 and length-1 is -1, and it gets the row
				// default, as does a lone ".".
				if(gridProperties.get("ROW_DATATYPE_"+i)!=null&&"5".equals((String)gridProperties.get("ROW_DATATYPE_"+i)))
					value=GWTUtil.DateFormat(value, "dd-MM-yyyy", "yyyy-MM-dd");
				else if(grid.getRowVisible(i)&&"2".equals((String)gridProperties.get("ROW_DATATYPE_"+i))&&value!=null&&value.indexOf('.')==value.length()-1) {
					if(value.length()!=0)
						value=value.substring(0, value.indexOf('.'));
					if("".equals(value))
						value=(String)gridProperties.get("ROW_DEFAULT_"+i);

				}
				
				gridList.add(value);
			}
		}
		else {
			// Set when the validation cell is null, empty or equal to valueNotEquals; such a row
			// is not added to the result.
			boolean isEmpty=false;
			for(int i=0;i<grid.getRowCount();i++) {
				ArrayList<String> row=new ArrayList<String>();
				isEmpty=false;
				for(int j=0;j<grid.getNoOfColumns();j++) {
					String value="";
					if(grid.getWidget(i, j)==null) {
						if(grid.getText(i, j)!=null && !grid.getText(i, j).equals(""))
							value=grid.getText(i,j);
						else
							value=(String)gridProperties.get("COL_DEFAULT_"+j);	
					}
					else if(grid.getWidget(i, j) instanceof TextBox) {
						TextBox txtBox=(TextBox)grid.getWidget(i, j);	
						if(txtBox.getText()!=null && !txtBox.getText().equals(""))
							value=txtBox.getText();
						else
							value=(String)gridProperties.get("COL_DEFAULT_"+j);
					}
					else if(grid.getWidget(i, j) instanceof CheckBox) {
						CheckBox checkBox=(CheckBox)grid.getWidget(i, j);
						if(checkBox.isChecked())
							value="1";
						else
							value="0";
					}
					else if(grid.getWidget(i, j) instanceof ListBox) {
						ListBox listBox=(ListBox)grid.getWidget(i, j);
						if(listBox.getValue(listBox.getSelectedIndex()).length()>0)
							value=listBox.getValue(listBox.getSelectedIndex());
						else
							value=(String)gridProperties.get("COL_DEFAULT_"+j);
					}

					if(gridProperties.get("COL_DATATYPE_"+j)!=null&&((String)gridProperties.get("COL_DATATYPE_"+j)).equals("5")){
						value=GWTUtil.DateFormat(value, "dd-MM-yyyy", "yyyy-MM-dd");
					}
					else if(!"TRUE".equals(grid.getColumnReadOnly(i, j))&&"2".equals((String)gridProperties.get("COL_DATATYPE_"+j))&&value!=null&&value.indexOf('.')==value.length()-1){
						if(value.length()!=0)
							value=value.substring(0, value.indexOf('.'));
						if("".equals(value))
							value=(String)gridProperties.get("COL_DEFAULT_"+j);
					}

					row.add(value);
					// Breaking here stops reading the row at the validation column, so a rejected
					// row is dropped without its later columns.
					if(validate&&validationColumn==j)
					{
						if(value==null||value.equals("")||(valueNotEquals!=null&&value.equals(valueNotEquals))){
							isEmpty=true;
							break;
						}
					}
				}
				if(!isEmpty)
					gridList.add(row);
			}
		}
		return gridList;
	}

}
