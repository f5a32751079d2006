/*
 * Bills a kitchen order. It parses the order number, steward and date from the "savedata" map,
 * stages one row per ordered item in MED_MOBILEBILL_TEMP, commits, and calls Usp_Billsave, which
 * returns a bill number or a status text. A non-empty bill number is stored in savedata under key
 * "2" and the data map is returned; an empty one becomes the thrown error message. Whatever the
 * outcome, the finally block deletes the staged rows for this order and steward and commits again,
 * so the temp table is cleared after both success and failure.
 */
package com.rennero.raymedi.servjoy.util;

import com.rennero.raymedi.common.gwt.server.SaveTx;
import com.rennero.raymedi.common.util.DatabaseUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SmartMFWKOTBill implements SaveTx {

	private static Logger logger = Logger.getLogger("SmartMFWKOTBill.class");

	@Override
	public Map process(Connection c, Map data, Map main) throws Exception {

		logger.log(Level.INFO, "KOT Bill Save starts DATA :" + data.toString() + "  \n MAIN : " + main.toString());

		HashMap savedata = null;

		String orderDate = null;
		String billNumber = null;
		String billStatus = null;
		int orderNum = 0;
		int employeeId = 0;

		String errorMsg = "Internal server error while processing KOT Bill save";

		try {

			if (data.get("savedata") == null) {
				errorMsg = "No data available for save operation";
				throw new Exception("No data available for save operation");
			}

			savedata = (HashMap) data.get("savedata");

			// Both values must print as plain integers; a missing key or text such as "12a"
			// throws, and the catch reports it with the generic message.
			orderNum = Integer.parseInt(savedata.get("ORDERNUMBER").toString());
			employeeId = Integer.parseInt(savedata.get("EMPLOYEEID").toString());
			orderDate = savedata.get("DATE").toString();

			// Mobile item details

			String insertQry = "Insert into MED_MOBILEBILL_TEMP(mmbt_orderref_no, mmbt_date, mmbt_remark, mmbt_disc_id, mmbt_disc_perc, mmbt_disc_amt,mmbt_kot_no, mmbt_item_code, mmbt_kot_slno, mmbt_itemiscombo, mmbt_order_type, mmbt_billed_steward)"
					+ "values(?,?,?,?,?,?,?,?,?,?,?,?)";
			PreparedStatement pstmt = null;
			pstmt = c.prepareStatement(insertQry);
			// Parameters 1 to 6 and 12 are set once and stay bound across every executeUpdate
			// below, because a PreparedStatement keeps its values until they are replaced; only 7
			// to 11 change per item.
			pstmt.setObject(1, orderNum);
			pstmt.setObject(2, orderDate);
			pstmt.setObject(3, savedata.get("REMARKS"));
			pstmt.setObject(4, savedata.get("DISCOUNTID"));
			pstmt.setObject(5, savedata.get("DISCOUNTPERCENTAGE"));
			pstmt.setObject(6, savedata.get("DISCOUNTAMOUNT"));

			pstmt.setObject(12, employeeId);

			ArrayList<Integer> kotTicketId = null;
			ArrayList<Integer> itemCode = null;
			ArrayList<Integer> kotSno = null;
			ArrayList<String> itemIsCombo = null;
			ArrayList<String> orderType = null;

			// The check is on the printed form: an empty list prints as "[]" (length 2) and still
			// passes, so only a value printing as zero or one character skips these casts.
			if (savedata.get("ITEM_ID").toString().length() > 1) {
				kotTicketId = (ArrayList<Integer>) savedata.get("KITCHENTICKETID");
				itemCode = (ArrayList<Integer>) savedata.get("ITEM_ID");
				kotSno = (ArrayList<Integer>) savedata.get("KOTSNO");
				itemIsCombo = (ArrayList<String>) savedata.get("ISCOMBO");
				orderType = (ArrayList<String>) savedata.get("TYPE");
			}

			// The five lists are read in parallel by index, so each must hold at least as many
			// entries as ITEM_ID.
			for (int i = 0; i < itemCode.size(); i++) {

				pstmt.setObject(7, kotTicketId.get(i));
				pstmt.setObject(8, itemCode.get(i));
				pstmt.setObject(9, kotSno.get(i));
				// Any case of "Yes" maps to "C"; every other value, including "No" or "", maps to
				// "N".
				pstmt.setObject(10, itemIsCombo.get(i).equalsIgnoreCase("Yes") ? "C" : "N");
				pstmt.setObject(11, orderType.get(i));
				pstmt.executeUpdate();

			}

			logger.log(Level.INFO, "***********Items save completed ");

			// Commits the staged item rows before the stored procedure is called.
			c.commit();

			Long start = System.currentTimeMillis();
			logger.log(Level.INFO, "***********Time before stored procedure : " + start);

			CallableStatement callableStatement = null;

			callableStatement = c.prepareCall("{call Usp_Billsave(?,?,?,?,?)}");
			callableStatement.setObject(1, orderNum);
			callableStatement.setObject(2, orderDate);
			callableStatement.setObject(3, employeeId);
			callableStatement.registerOutParameter(4, java.sql.Types.VARCHAR);
			callableStatement.registerOutParameter(5, java.sql.Types.VARCHAR);
			callableStatement.executeUpdate();

			billNumber = callableStatement.getString(4);

			// A null or empty bill number marks failure; the procedure's status text from
			// parameter 5 then becomes both the exception message and the message in main.
			if (billNumber == null || billNumber.length() == 0) {
				billStatus = callableStatement.getString(5);
				errorMsg = billStatus;
				throw new Exception(billStatus);
			} else {
				savedata.put("2", billNumber);
			}

			logger.log(Level.INFO, "Return value from stored procedure : " + billNumber);

			Long end = System.currentTimeMillis();
			logger.log(Level.INFO, "***********End before stored procedure : " + end);
			logger.log(Level.INFO, "***********Time difference  : " + (end - start));

			return data;

		} catch (Exception ex) {
			main.put("errormsg-class", errorMsg);
			logger.log(Level.SEVERE, "Error :: ", ex);
			throw ex;
		} finally {
			try {
				// Runs after success and failure alike; if parsing never finished, orderNum and
				// employeeId are still 0, so the delete then targets order 0 and steward 0. An
				// exception here is thrown in place of any exception already propagating.
				DatabaseUtil.executeUpdate(c, "Delete from MED_MOBILEBILL_TEMP where mmbt_orderref_no=" + orderNum + " and mmbt_billed_steward="
						+ employeeId);
				c.commit();
			} catch (Exception ex) {
				errorMsg = "Error while reverting from the KOT BILL temp table";
				throw ex;
			}
		}
	}
}
