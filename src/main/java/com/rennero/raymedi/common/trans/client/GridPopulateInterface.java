/*
 * Callbacks a grid owner implements to fill, remove and build paging rows from ArrayList data.
 */
package com.rennero.raymedi.common.trans.client;

import java.util.ArrayList;

public interface GridPopulateInterface {
	
	public void populateRow(int row,ArrayList data);
	
	public void removeGridRow(int row,ArrayList data);
	
	public void createPagingGridRow(GFTGrid detailGrid, ArrayList data);

}
