/*
 * Before validation, strips locationId, registerId and syncTS from each incoming record and
 * rejects the request unless that record's session is open. A session counts as open when
 * QSRCommonUtil.isActive finds a med_session_head row for the id with MSH_STATUS 0, using the
 * handler's connection.
 */
package com.rennero.qsr.handler;

import com.rennero.qsr.util.QSRCommonUtil;
import com.rennero.smart.api.core.APIRequestData;
import com.rennero.smart.api.handler.DefaultAPISave;
import com.rennero.smart.api.metamodel.InvalidRequestDataException;
import com.rennero.smart.api.metamodel.RequestData;
import com.rennero.smart.api.util.APIErrorCodes;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SessionCashTransactions extends DefaultAPISave {

	private static final Logger LOGGER = Logger.getLogger("SessionCashTransactions.class");
	/** Query to check the session status */
	private static final String OPEN_SESSION_QUERY = "select count(*) count from med_session_head where MSH_ID = :sessionId and MSH_STATUS = 0";
	private static final String SESSION_ID = "sessionId";
	private static final String REGISTERID = "registerId";
	private static final String LOCATIONID = "locationId";
	private static final String TIMESTAMP = "syncTS";

	@Override
	protected void beforeValidate() throws InvalidRequestDataException {
		APIRequestData apiRequestData = getRequestData();
		for (RequestData requestData : apiRequestData) {
			// The value is read with toString, so each record must carry a sessionId.
			String sessionId = requestData.get(SESSION_ID).toString();
			Map<String, Object> params = new HashMap<>();

			String[] removeSegments = { LOCATIONID, REGISTERID, TIMESTAMP };

			// Keys are removed before the session check, so a record stays stripped even when its
			// check then fails, as do earlier records in the loop.
			removeRootSegmentKey(requestData.getData(), removeSegments);

			params.put(SESSION_ID, sessionId);
			LOGGER.log(Level.INFO, "Sessiontransaction:::");
			try {
				// A count of zero raises VALIDATION_FAILED against sessionId, while a database
				// error becomes INTERNAL_PROCESSING_ERROR without the SQL details.
				if (!QSRCommonUtil.isActive(getConnection(), params, OPEN_SESSION_QUERY)) {
					throw new InvalidRequestDataException(APIErrorCodes.Errors.VALIDATION_FAILED, SESSION_ID,
							"The session is already closed, this transaction cannot be done");
				}
			} catch (SQLException se) {

				throw new InvalidRequestDataException(
						APIErrorCodes.Errors.INTERNAL_PROCESSING_ERROR);
			}
		}
	}

	/**
	 * Only top-level keys are removed, and keys that are absent are skipped.
	 */
	private void removeRootSegmentKey(Map<String, Object> rawDataMap, String[] keys) {
		for (String key : keys) {
			if (rawDataMap.containsKey(key)) {
				rawDataMap.remove(key);
			}
		}
	}

}
