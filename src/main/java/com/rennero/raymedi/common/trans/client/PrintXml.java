/*
 * Looks up the query for an ajax definition through LocalRead. processRequest renders the query's
 * results as XML inside a print_data element, and getQuery returns only the query text.
 */
package com.rennero.raymedi.common.trans.client;

import com.rennero.raymedi.common.gwt.client.GearsUtil;
import com.rennero.raymedi.common.gwt.client.LocalRead;
import com.google.gwt.gears.client.database.Database;

import java.util.HashMap;

public class PrintXml {
	
	public static StringBuilder processRequest(String ajaxId, HashMap m) {
		// The ajax id doubles as the tag name for the fragment.
		return processRequest(ajaxId,m,ajaxId);
	}
	
	public static StringBuilder processRequest(String ajaxId, HashMap m, String tagName) {
		String query = "";
		XMLCreator xw = null;
		StringBuilder xml = new StringBuilder();
		// Errors are only printed, so the caller gets whatever XML was written before the failure,
		// possibly empty.
		try {
			GearsUtil.logger.log("before getting the ajax defn : "+ajaxId+"\n");
			query = new LocalRead().getQry(ajaxId, m);
			GearsUtil.logger.log("after getting the ajax defn : "+ajaxId+"\n");
			xw = new XMLCreator(xml);
			xw.writeEntity("print_data");
			CommonXmlUtil.createXMLFragment(xw, tagName, query);
			xw.endEntity();
			GearsUtil.logger.log("Xml " + xml.toString());
		} catch (Exception er) {
			er.printStackTrace();
		}
		finally {
			if (xw!=null) {
				try {
					xw.close();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return xml;
	}
	
	/**
	 * Returns null when LocalRead fails; an Exception is logged and printed, any other Throwable
	 * only logged.
	 */
	public static String getQuery(Database db,String ajax_id,HashMap m){
		String query = null;
		try {
			query = new LocalRead().getQry(ajax_id, m);
		} catch (Exception e) {
			GearsUtil.logger.log("error executing the ajax defn : "+ajax_id);
			e.printStackTrace();
		}catch (Throwable e) {
			GearsUtil.logger.log("error executing the ajax defn : "+ajax_id);
		}
		return query;
	}
	
}
