package com.rennero.raymedi.common.trans.client;

import com.google.gwt.gears.client.database.Database;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The <code>TransSaveClientInterface</code> interface.
 */
public interface TransSaveClientInterface {
	
	/**
	 * Used to save the client data in client like old format in dailog save fuctions.
	 * @param dataBase
	 * @param query
	 * @param documentBy
	 * @param dataMap
	 * @param detailList
	 * @param tableName
	 * @param params
	 * @param mode
	 * @return boolean 
	 */ 
	@SuppressWarnings("unchecked")
	public boolean saveDetail(Database dataBase, String query,HashMap documentBy,
			HashMap dataMap, ArrayList detailList, String tableName, HashMap params,int mode);
}
