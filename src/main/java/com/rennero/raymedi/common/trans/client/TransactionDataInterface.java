/*
 * Declares the callbacks a transaction screen implements: loading its data, receiving
 * list-of-values results into a grid cell, setting row defaults, saving, and handling function
 * keys per row.
 */
package com.rennero.raymedi.common.trans.client;

import com.rennero.raymedi.common.gwt.client.FunctionKeyHandler;

import java.util.ArrayList;

public interface TransactionDataInterface {
	public void setTransactionData();
	public void setLovResultData(GFTGrid grid,int row,int col,ArrayList<ArrayList<String>> result);
	public void setRowDefaults(GFTGrid grid,String gridName,int row);
	public void saveData();
	public void transactionKeyHandler(int keyCode,int row,FunctionKeyHandler fnHandler);
}
