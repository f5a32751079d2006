/*
 * Opens a guest session by calling the usp_GetKotOrderRef stored procedure with today's date and
 * the table, steward, waiter and guest values from the "savedata" map. It then stores the
 * procedure's eighth (integer output) parameter in that map under key "1" and returns the same
 * data map. Failures put a message in main and are rethrown.
 */
package com.rennero.raymedi.servjoy.util;

import com.rennero.raymedi.common.gwt.server.SaveTx;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Start guest session save.
 */
public class SmartMFWGuestSession implements SaveTx {

	private static Logger logger = Logger.getLogger("SmartMFWGuestSession.class");

	@Override
	public Map process(Connection c, Map data, Map main) throws Exception {

		logger.log(Level.INFO, "Guest session Save starts DATA :" + data.toString() + "  \n MAIN : " + main.toString());

		HashMap savedata = null;
		// Stays at this generic text unless savedata is missing, so it is what main receives under
		// "errormsg-class" for any other failure, such as a database error.
		String errorMsg = "Internal server error while processing guest session save";

		try {

			if (data.get("savedata") == null) {
				errorMsg = "No data available for save operation";
				throw new Exception("No data available for save operation");
			}

			savedata = (HashMap) data.get("savedata");

			Long start = System.currentTimeMillis();
			logger.log(Level.INFO, "***********Time before stored procedure : " + start);

			CallableStatement callableStatement = null;

			callableStatement = c.prepareCall("{call usp_GetKotOrderRef(?,?,?,?,?,?,?,?)}");
			callableStatement.setDate(1, getCurrentDate());
			callableStatement.setObject(2, savedata.get("MKG_TABLE_ID"));// table id
			callableStatement.setObject(3, savedata.get("MKG_STEW_ID"));
			callableStatement.setObject(4, savedata.get("MKG_WAITER_ID"));
			callableStatement.setObject(5, savedata.get("MKG_GUEST"));
			callableStatement.setString(6, "M");
			// Both trailing parameters are integer outputs; only parameter 8 is read afterward.
			callableStatement.registerOutParameter(7, java.sql.Types.INTEGER);
			callableStatement.registerOutParameter(8, java.sql.Types.INTEGER);
			callableStatement.executeUpdate();
			// Stored as text, so a returned 15 becomes "15"; the caller reads it from the savedata
			// map that is still held inside data.
			savedata.put("1", callableStatement.getInt(8) + "");

			logger.log(Level.INFO, "Return value from stored procedure : " + callableStatement.getInt(8));

			Long end = System.currentTimeMillis();
			logger.log(Level.INFO, "***********End before stored procedure : " + end);
			logger.log(Level.INFO, "***********Time difference  : " + (end - start));

			return data;

		} catch (Exception ex) {
			// main carries the user-facing message, while rethrowing the original exception lets
			// the caller still see the failure itself.
			main.put("errormsg-class", errorMsg);
			logger.log(Level.SEVERE, "Error :: ", ex);
			throw ex;
		}
	}

	/**
	 * Wraps the current millisecond time in java.sql.Date, the type that setDate takes.
	 */
	private static Date getCurrentDate() {
		java.util.Date today = new java.util.Date();
		return new Date(today.getTime());
	}
}
