/*
 * Runs the SQL strings under the "queries" key of the given map, in list order, inside one
 * transaction on GearsUtil's database.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.gears.client.database.DatabaseException;

import java.util.ArrayList;
import java.util.HashMap;

public class LocalWrite implements DBWriter{
protected GearsUtil gu;
/**
 * Returns an empty map on success; on DatabaseException it rolls back and stores the message and
 * stack trace under "error".
 */
public HashMap write(HashMap h) {
	gu=GearsUtil.gu;
	ArrayList<String> queries = (ArrayList<String>) h.get("queries");
	HashMap r= new HashMap();
	try{
		gu.beginTransaction();
		int z = queries.size();
		for (int i = 0; i < z; i++) {
			gu.db.execute(queries.get(i), new String[] {});
		}
		gu.commitTransaction();
	}
	catch(DatabaseException dbe){
		gu.rollbackTransaction();
		String s="Error while saving queries "+dbe.getMessage()+"\n";
		s+=DebugUtils.getStacktraceAsString(dbe);
		r.put("error",s);
	}
		return r;
}

public HashMap write(HashMap h, String contentType) {
	return null;
}


}
