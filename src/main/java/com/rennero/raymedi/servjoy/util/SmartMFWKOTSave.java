/*
 * Saves a kitchen order ticket in three staged passes and then hands it to a stored procedure. It
 * looks up the order date and order reference for the given session in MED_KOT_GROUP, then writes
 * one MED_MOBILEKOT_TEMP row per item, per modifier and per combo component through one reusable
 * insert statement. After a commit it calls MobileKOTSave, which returns a ticket number or a
 * status text. A nonzero ticket number is stored in savedata under key "2". On any failure the
 * catch deletes this order's temp rows whose status is not 'C', then reports the error in main and
 * rethrows.
 */
package com.rennero.raymedi.servjoy.util;

import com.rennero.raymedi.common.gwt.server.SaveTx;
import com.rennero.raymedi.common.util.DatabaseUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SmartMFWKOTSave implements SaveTx {

	private static Logger logger = Logger.getLogger("SmartMFWKOTSave.class");

	@Override
	public Map process(Connection c, Map data, Map main) throws Exception {

		logger.log(Level.INFO, "KOT Save starts DATA :" + data.toString() + "  \n MAIN : " + main.toString());

		HashMap savedata = null;
		String errorMsg = "Internal server error while processing KOT save";

		String orderDate = null;
		int orderNum = 0;
		int kotNum = -1;
		String kotStatus = null;
		ResultSet rs = null;

		try {

			if (data.get("savedata") == null) {
				errorMsg = "No data available for save operation";
				throw new Exception("No data available for save operation");
			}

			savedata = (HashMap) data.get("savedata");

			// Style 23 of SQL Server's convert formats mkg_date as yyyy-mm-dd text, which is how
			// orderDate is bound below and quoted in the cleanup delete.
			PreparedStatement sessionStmt = c.prepareStatement(
					"Select convert(varchar,mkg_date,23) as mkg_date ,mkg_orderref_no from MED_KOT_GROUP where tsid=?");
			sessionStmt.setObject(1, savedata.get("SESSION_ID"));
			rs = sessionStmt.executeQuery();

			// Only the first matching row is used; with no row the save stops before anything is
			// staged.
			if (rs.next()) {
				orderDate = rs.getString("mkg_date");
				orderNum = rs.getInt("mkg_orderref_no");

				rs.close();
			} else {
				errorMsg = "No order available for the given session id";
				throw new Exception("No order available for the given session id");
			}

			// Mobile KOT Order details

			String insertQry = "Insert into MED_MOBILEKOT_TEMP(mmkt_orderref_no,mmkt_date,mmkt_table_no,mmkt_emp_id,mmkt_covers,mmkt_waiter_no,mmkt_order_type,mmkt_kitchen_note,mmkt_locaid,mmkt_item_code,mmkt_qty,mmkt_rate,mmkt_item_remarks,mmkt_item_type,mmkt_parent_code,mmkt_item_index,mmkt_share,mmkt_order_serve)"
					+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			PreparedStatement pstmt = null;
			pstmt = c.prepareStatement(insertQry);
			// Parameters 1 to 9 describe the order header and stay bound for every row written by
			// the three loops below, each of which overwrites only 10 to 18; the location id is
			// fixed at 1.
			pstmt.setObject(1, orderNum);
			pstmt.setObject(2, orderDate);
			pstmt.setObject(3, savedata.get("TABLEID"));
			pstmt.setObject(4, savedata.get("EMPLOYEEID"));
			pstmt.setObject(5, savedata.get("MKH_GUEST"));
			pstmt.setObject(6, savedata.get("WAITERID"));
			pstmt.setObject(7, savedata.get("MKH_ORDER_TYPE"));
			pstmt.setObject(8, savedata.get("MKH_KITCHEN_NOTE"));
			pstmt.setObject(9, 1);

			ArrayList<Integer> itemSnos = null;
			ArrayList<Integer> itemIds = null;
			ArrayList<Double> itemQtys = null;
			ArrayList<Double> itemRates = null;
			ArrayList<String> itemRemarks = null;
			ArrayList<String> itemIsCombo = null;
			ArrayList<Integer> itemShare = null;
			ArrayList<Integer> itemPriority = null;

			// The check is on the printed form: an empty list prints as "[]" (length 2) and still
			// passes this test.
			if (savedata.get("SNO").toString().length() > 1) {

				itemSnos = (ArrayList<Integer>) savedata.get("SNO");
				itemIds = (ArrayList<Integer>) savedata.get("ITEM_ID");
				itemQtys = (ArrayList<Double>) savedata.get("ITEM_QTY");
				itemRates = (ArrayList<Double>) savedata.get("ITEM_RATE");
				itemRemarks = (ArrayList<String>) savedata.get("ITEM_REMARKS");
				itemIsCombo = (ArrayList<String>) savedata.get("ISCOMBO");
				itemShare = (ArrayList<Integer>) savedata.get("ITEM_SHARE");
				itemPriority = (ArrayList<Integer>) savedata.get("ITEMPRIORITY");
			}

			// Item rows get type C when ISCOMBO is any case of "Yes" and N otherwise, parent code
			// 0, and their own SNO as item index; the eight lists are read in parallel by index.
			for (int i = 0; i < itemSnos.size(); i++) {

				pstmt.setObject(10, itemIds.get(i));
				pstmt.setObject(11, itemQtys.get(i));
				pstmt.setObject(12, itemRates.get(i));
				pstmt.setObject(13, itemRemarks.get(i));
				pstmt.setObject(14, itemIsCombo.get(i).equalsIgnoreCase("Yes") ? "C" : "N");
				pstmt.setObject(15, 0);
				pstmt.setObject(16, itemSnos.get(i));
				pstmt.setObject(17, itemShare.get(i));
				pstmt.setObject(18, itemPriority.get(i));
				pstmt.executeUpdate();

			}

			logger.log(Level.INFO, "***********Items save completed ");

			// Modifiers
			itemIds.clear();
			itemRates.clear();
			itemSnos.clear();
			ArrayList<Integer> modifierParentCode = null;
			// Unlike the item check, a missing key is tolerated here; a printed length above 1
			// holds for any list, including an empty one.
			if (savedata.get("MKD_MODIFIER_DTL_ID") != null && savedata.get("MKD_MODIFIER_DTL_ID").toString().length() > 1) {
				itemIds = (ArrayList<Integer>) savedata.get("MKD_MODIFIER_DTL_ID");
				itemRates = (ArrayList<Double>) savedata.get("MKD_RATE");
				itemSnos = (ArrayList<Integer>) savedata.get("MKD_PARENT_SNO");
				modifierParentCode = (ArrayList<Integer>) savedata.get("MKD_MODIFIER_PARENT_CODE");
			}

			// Modifier rows use quantity 1, type M, a parent code from MKD_MODIFIER_PARENT_CODE
			// and the parent item's SNO as the index, so a modifier on item 2 is written with
			// index 2; remarks, share and serve are empty strings.
			for (int i = 0; i < itemIds.size(); i++) {

				pstmt.setObject(10, itemIds.get(i));
				pstmt.setObject(11, 1);
				pstmt.setObject(12, itemRates.get(i));
				pstmt.setObject(13, "");
				pstmt.setObject(14, "M");
				pstmt.setObject(15, modifierParentCode.get(i));
				pstmt.setObject(16, itemSnos.get(i));
				pstmt.setObject(17, "");
				pstmt.setObject(18, "");
				pstmt.executeUpdate();

			}

			// Combo items

			itemIds.clear();
			itemQtys.clear();
			itemRates.clear();
			itemSnos.clear();
			if (savedata.get("COMBO_ITEM_CODE") != null && savedata.get("COMBO_ITEM_CODE").toString().length() > 1) {
				itemIds = (ArrayList<Integer>) savedata.get("COMBO_ITEM_CODE");
				itemQtys = (ArrayList<Double>) savedata.get("COMBO_QUANTITY");
				itemRates = (ArrayList<Double>) savedata.get("COMBO_PRICE");
				itemSnos = (ArrayList<Integer>) savedata.get("COMBO_FOR_SNO");
			}

			// Combo component rows use type C, put the parent item's SNO into the parent-code
			// column (15) and set the index to 0, the reverse of the modifier layout.
			for (int i = 0; i < itemSnos.size(); i++) {

				pstmt.setObject(10, itemIds.get(i));
				pstmt.setObject(11, itemQtys.get(i));
				pstmt.setObject(12, itemRates.get(i));
				pstmt.setObject(13, "");
				pstmt.setObject(14, "C");
				pstmt.setObject(15, itemSnos.get(i));
				pstmt.setObject(16, 0);
				pstmt.setObject(17, "");
				pstmt.setObject(18, "");
				pstmt.executeUpdate();

			}

			// Commits all staged rows before calling the stored procedure; from here on a failure
			// leaves them in the table until the catch deletes them.
			c.commit();

			Long start = System.currentTimeMillis();
			logger.log(Level.INFO, "***********Time before stored procedure : " + start);

			CallableStatement callableStatement = null;

			callableStatement = c.prepareCall("{call MobileKOTSave(?,?,?,?,?)}");
			callableStatement.setObject(1, orderDate);
			callableStatement.setObject(2, orderNum);
			callableStatement.setObject(3, savedata.get("EMPLOYEEID"));
			callableStatement.registerOutParameter(4, java.sql.Types.INTEGER);
			callableStatement.registerOutParameter(5, java.sql.Types.VARCHAR);
			callableStatement.executeUpdate();

			kotNum = callableStatement.getInt(4);

			// Zero signals failure: the status text from parameter 5 becomes both the exception
			// message and the message placed in main.
			if (kotNum == 0) {
				kotStatus = callableStatement.getString(5);
				errorMsg = kotStatus;
				throw new Exception(kotStatus);
			} else {
				// Stored as text, so ticket 57 becomes "57".
				savedata.put("2", kotNum + "");
			}

			logger.log(Level.INFO, "Return value from stored procedure : " + kotNum);

			Long end = System.currentTimeMillis();
			logger.log(Level.INFO, "***********End before stored procedure : " + end);
			logger.log(Level.INFO, "***********Time difference  : " + (end - start));

			return data;

		} catch (Exception ex) {
			// Cleanup runs before the message is put in main. If the lookup failed, orderNum is 0
			// and orderDate is null, so the delete compares the date with the text 'null'. Rows
			// with status 'C' are kept, and an exception during cleanup is thrown instead of the
			// original one.
			try {
				if (null != rs) {
					rs.close();
					rs = null;
				}
				DatabaseUtil.executeUpdate(c, "Delete from MED_MOBILEKOT_TEMP where mmkt_orderref_no=" + orderNum + " and mmkt_date='" + orderDate
						+ "' and mmkt_status<>'C'");
				c.commit();
			} catch (Exception e) {
				errorMsg = "Error while reverting from the KOT temp table";
				throw e;
			}
			main.put("errormsg-class", errorMsg);
			logger.log(Level.SEVERE, "Error :: ", ex);
			throw ex;
		}

	}

}
