/*
 * Saves a transaction into the local Gears database inside one database transaction when the
 * request asks for the client save path. TransSaveClientUtil does the save. Success commits,
 * failure or any thrown error rolls back. The outcome message is written under "result" into the
 * same map, which is returned.
 */
package com.rennero.raymedi.common.trans.client;

import com.rennero.raymedi.common.gwt.client.DBWriter;
import com.rennero.raymedi.common.gwt.client.DebugUtils;
import com.rennero.raymedi.common.gwt.client.GearsUtil;

import java.util.Date;
import java.util.HashMap;

public class LocalTransWrite implements DBWriter {

	protected GearsUtil gu;
	

	@Override
	public HashMap write(HashMap h) {
		HashMap r = null;
		gu = GearsUtil.gu;
		String transaction = (String) h.get("CALLCLIENTUTIL");
	
		// Any other value of CALLCLIENTUTIL skips all work and returns null.
		if ("TRUE".equals(transaction)) {
			try {
				String msg = "";
				gu.beginTransaction();
				GearsUtil.logger.log("Before creating instance the Trans save util... time ::: "+new Date());
				TransSaveClientUtil ts = new TransSaveClientUtil();
				GearsUtil.logger.log("After creating instance the Trans save util...");
				int tranNo = Integer.parseInt((String) h.get("tranno"));
				GearsUtil.logger.log("After getting tranno in the Trans save util...");
				String operation = (String) h.get("operation");
				GearsUtil.logger.log("After getting operation in the Trans save util...");
				
				// On a false save the message comes from the map's Error entry, or a generic text
				// when that is null or empty.
				if (ts.saveData(gu.db, tranNo, operation, h)) {
					GearsUtil.logger.log("inside commit trans...");
					gu.commitTransaction();
					msg = "Data saved successfully";
				} 
				else {
					GearsUtil.logger.log("inside rollback trans...");
					gu.rollbackTransaction();
					msg = (String) h.get("Error");
					if (msg == null || msg.equals("")) {
						msg = "Error in Transaction";
					}
				}
				h.put("result", msg);
				r = h;
			} 
			catch (Throwable dbe) {
				// A missing or non-numeric tranno also lands here, rolling back the already begun
				// transaction; the result holds the message plus stack trace.
				gu.rollbackTransaction();
				String s = "Error while saving queries "+ dbe.getMessage() + "\n";
				GearsUtil.logger.log("inside exception trans..."+s);
				s += DebugUtils.getStacktraceAsString(dbe);
				h.put("result", "Error " + s);
				r = h;
			}
		} 

		return r;
	}
	
	/**
	 * This overload does nothing and returns null.
	 */
	@Override
	public HashMap write(HashMap h,String contentType) {
		return null;
	}

}
