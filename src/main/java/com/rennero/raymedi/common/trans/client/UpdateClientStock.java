/*
 * Posts one sales bill, new sales bill or sales return detail row into the local Gears database
 * and moves stock to match. saveDetail reads the row from the grids in dataMap and asks
 * createExtra to split it into copies of the row, one per med_item_dtl batch that supplies or
 * receives the quantity. It passes those copies to updateStock, which adjusts batch, item and
 * replenishment balances and writes med_stock_sales, and to executeStatement, which inserts each
 * copy with the caller's parameterized statement. The instance fields hold the company, division,
 * location, outlet, bill numbers and counter that saveDetail sets first and the other methods read
 * later, so saveDetail must run before them for the same bill. resultMap is shared across rows:
 * LAST_SLNO carries the running serial number and Error carries the message behind a false result.
 */
package com.rennero.raymedi.common.trans.client;

import com.rennero.raymedi.common.gwt.client.DebugUtils;
import com.rennero.raymedi.common.gwt.client.EncryptionUtil;
import com.rennero.raymedi.common.gwt.client.GWTUtil;
import com.rennero.raymedi.common.gwt.client.GearsUtil;
import com.google.gwt.gears.client.database.Database;
import com.google.gwt.gears.client.database.ResultSet;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.gwtwidgets.client.util.SimpleDateFormat;

/**
 * Every save overwrites the instance fields below, and the helper methods read those fields
 * instead of taking the values as arguments, so one instance serves one save at a time.
 */
public class UpdateClientStock implements TransSaveClientInterface {

	/**
	 * Transaction type codes compared with m_TransType throughout: SalesReturn adds stock back,
	 * while SalesBill and newSalesBill take stock out; any other code makes saveDetail return
	 * false because the item code is never read.
	 */
	public static final int SalesBill = 7;
	public static final int SalesReturn = 12;
	public static final int newSalesBill = 181;
	public static final int UserCreation = 110;
	public static final int Unicodename =49;
	public static final int IT_FromNone = 0;
	public static final int IT_FromKot = 1;
	public static final int IT_FromSalesOrder = 2;
	public static final int IT_FromPicklist = 3;
	public static final int IT_FromHQ_Advice = 4;
	public static final int IT_FromIndent = 5;
	public static final int IT_FromMRC = 6;
	public static final int IT_FromTransferOut = 7;
	public static final int IT_FromShiftTable = 8;
	public static final int IT_FromStockAllocation = 9;
	public static final int IT_FromTransferOutDespatch = 10;
	public static final int IT_From_B2B_PurchaseReturn = 11;
	public static final int IT_FromQuotation = 12;

	/**
	 * Pattern for every date this class parses or writes: invoice dates handed to stockandSales,
	 * packing and issue dates copied from batches, and expiry and packing dates stored in
	 * med_stock_sales.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat formatNormal = new SimpleDateFormat("dd/MM/yyyy");
	SimpleDateFormat formatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Set by saveDetail from gridTransSupport on each call and read by updateStock and the
	 * serial-number helpers, or passed to validateQuantity; they stay zero until the first save.
	 */
	int companyId = 0;
	int divisionId = 0;
	int locationId = 0;
	int outletId = 0;
	/**
	 * Bill number from getBillNo; createExtra uses it to find the assembly components saved for
	 * this bill, and updateStock writes it as the bill number of every stock movement.
	 */
	String billNo = "";
	/**
	 * Value of RESULT.LOCSEQNO in resultMap, written with the counter code into the assembly kit,
	 * serial-number and serial-transaction records.
	 */
	String pBillNo = "";
	String counterCode = "";
	/**
	 * Stock class sent to validateQuantity; it starts at 1 and keeps its last value between calls.
	 */
	int mStockClass = 1;

	/**
	 * Handles one detail row per call (detailList is that row) and returns true when the row was
	 * processed, or when its quantity and free quantity are both zero. It returns false when the
	 * item code is zero or the type is neither a sale nor a return, when stock is short (Error
	 * then holds the message), when createExtra yields no rows on the plain sale path, or when
	 * anything throws; thrown errors are only logged, so Error is not set for them.
	 */
	@Override
	public boolean saveDetail(Database db, String stmt, HashMap constMap, HashMap dataMap, ArrayList detailList, String queryParam,
	        HashMap resultMap, int m_TransType) {

		// Sign passed to updateStock as dedAdd: the sale paths keep -1 so quantities are
		// subtracted from stock, and the return path sets 1 so they are added back.
		int stockDedAdd = -1;
		String billtype = "";
		String result = "";
		boolean success = false;
		GearsUtil.logger.log(" inside the updateClientStock");

		// gridTransSupport, gridTransInfo and gridPartyInfo are flat lists indexed by gg_row_
		// positions, while gridItems holds one list per item row indexed by gg_col_ positions;
		// constMap maps those names to indexes, and the serial lists are found under the key
		// "serailList" exactly as written.
		ArrayList gridTransSupport = (ArrayList) dataMap.get("gridTransSupport");
		ArrayList gridTransInfo = (ArrayList) dataMap.get("gridTransInfo");
		ArrayList gridPartyInfo = (ArrayList) dataMap.get("gridPartyInfo");
		ArrayList gridItems = (ArrayList) dataMap.get("gridItems");
		ArrayList serialList = (ArrayList) dataMap.get("serailList");
		ArrayList nList = null;

		try {
			int slno = 0;
			int itemCode = 0;

			ArrayList serialItemList = null;

			// A missing constMap key or a non-numeric cell throws here and ends in the catch at
			// the bottom with false.
			companyId = Integer.parseInt((String) gridTransSupport.get(((Integer) constMap.get("gridTransSupport.gg_row_Inv_Companyid")).intValue()));
			divisionId = Integer.parseInt((String) gridTransSupport.get(((Integer) constMap.get("gridTransSupport.gg_row_Inv_Divisionid")).intValue()));
			locationId = Integer.parseInt((String) gridTransSupport.get(((Integer) constMap.get("gridTransSupport.gg_row_Inv_Locationid")).intValue()));
			outletId = Integer.parseInt((String) gridTransSupport.get(((Integer) constMap.get("gridTransSupport.gg_row_Inv_Outletid")).intValue()));
			billtype = (String) dataMap.get("operation");
			billNo = getBillNo(m_TransType, resultMap);
			pBillNo = (String) resultMap.get("RESULT.LOCSEQNO");
			counterCode = (String) gridTransSupport.get((Integer) constMap.get("gridTransSupport.gg_row_Inv_CtrCode"));
			String preparedStatus = "";

			GearsUtil.logger.log("updateclientstock - 2 " );
			// Only these three types read the serial number and item code; for any other type
			// itemCode stays 0 and nothing is saved.
			if (m_TransType == UpdateClientStock.SalesBill || m_TransType == UpdateClientStock.newSalesBill || m_TransType == UpdateClientStock.SalesReturn) {
				preparedStatus = (String) detailList.get((Integer) constMap.get("gridItems.gg_col_Prepared"));

				
				slno = Integer.parseInt((String) detailList.get(((Integer) constMap.get("gridItems.gg_col_SNo")).intValue()));
				// The grid serial number is 1-based while gridItems and serialList are 0-based, so
				// SNo "3" becomes index 2.
				slno--;
				itemCode = Integer.parseInt((String) detailList.get(((Integer) constMap.get("gridItems.gg_col_Code")).intValue()));
			}

			String prodType = (String) detailList.get((Integer) constMap.get("gridItems.gg_col_ProdType"));

			HashMap serialMap = new HashMap();

			// Serial entries are used only for product type "2" and only when serialList has an
			// entry at this row's index.
			if (serialList != null && serialList.size() > slno && "2".equals(prodType)) {

				if (m_TransType == UpdateClientStock.SalesBill || m_TransType == UpdateClientStock.newSalesBill) {

					// Groups the row's serial entries by element 6, the value later written as
					// batch_rowid, so each batch is allocated on its own; entries with ids "15",
					// "15", "22" give 15 with two entries and 22 with one.
					serialItemList = (ArrayList) serialList.get(slno);

					ArrayList nSerialList = null;

					int x = serialItemList.size();
					ArrayList serial;
					String rowId;
					for (int m = 0; m < x; m++) {
						serial = (ArrayList) serialItemList.get(m);
						rowId = (String) serial.get(6);
						if (serialMap.get(rowId) == null) {
							nSerialList = new ArrayList();
							nSerialList.add(serialItemList.get(m));
							serialMap.put(((String) serial.get(6)), nSerialList);
						} else {
							nSerialList = (ArrayList) serialMap.get(rowId);
							nSerialList.add(serialItemList.get(m));
						}
					}

				} else {

					// Returns keep the row's serial list whole and ungrouped.
					serialItemList = (ArrayList) serialList.get(slno);

				}
			}
			
			GearsUtil.logger.log("updateclientstock - 3 " );
			// A zero item code skips all work and leaves success false.
			if (itemCode != 0) {
				// When quantity and free quantity both parse to zero nothing is written, yet the
				// row still counts as a success.
				if (Double.parseDouble((String) detailList.get(((Integer) constMap.get("gridItems.gg_col_Qty")).intValue())) != 0 || Double.parseDouble((String) detailList.get(((Integer) constMap.get("gridItems.gg_col_FreeQty")).intValue())) != 0) {
					if (m_TransType == UpdateClientStock.SalesReturn) {
						// A blank or "0" referenced bill is normalised to an empty string, which
						// selects the unreferenced return branches below.
						String sBillNo = (String) gridTransInfo.get((Integer) constMap.get("gridTransInfo.gg_row_Po_BillNo"));
						if (sBillNo == null || sBillNo.equals("0")) {
							sBillNo = "";
						}
						

						// For "A", "H" and "S" rows stock moves on the rows from createExtra, but
						// only the original grid row is inserted, and LAST_SLNO is then set one
						// above its value after createExtra.
						if ("A".equals(preparedStatus) || "H".equals(preparedStatus) || "S".equals(preparedStatus)) {
							nList = createExtra(db, constMap, dataMap, detailList, queryParam, resultMap, m_TransType, 0);
							stockDedAdd = 1;

							if (sBillNo.equals("")) {
								result = updateStock(db, nList, gridTransSupport, gridTransInfo, gridPartyInfo, constMap, 0, nList.size() - 1, stockDedAdd, m_TransType, true, false,
								        false, billtype, serialItemList, detailList);
							} else {
								result = updateStock(db, nList, gridTransSupport, gridTransInfo, gridPartyInfo, constMap, 0, nList.size() - 1, stockDedAdd, m_TransType, false, false,
								        false, billtype, serialItemList, detailList);
							}

							// Next serial number is one more than LAST_SLNO, or 1 on the first row
							// of the bill; the same pattern recurs in the branches below.
							int serialNo = 0;
							if (resultMap.get(("LAST_SLNO")) != null) {
								serialNo = ((Integer) resultMap.get("LAST_SLNO")).intValue();
								serialNo++;
							} else {
								serialNo = 1;
							}

							// Inserts the original grid row rather than the split rows.
							executeStatement(db, stmt, "gridItems", queryParam, gridItems, dataMap, resultMap, constMap, slno, slno);
							resultMap.put("LAST_SLNO", serialNo);
						} else {
							// Plain unreferenced returns split the quantity with createExtra and
							// restock and insert every resulting row; a null list falls back to
							// the original row for both the stock update and the insert.
							stockDedAdd = 1;
							if (sBillNo.equals("")) {
								nList = createExtra(db, constMap, dataMap, detailList, queryParam, resultMap, m_TransType, 0);
								if (nList != null) {

									result = updateStock(db, nList, gridTransSupport, gridTransInfo, gridPartyInfo, constMap, 0, nList.size() - 1, stockDedAdd, m_TransType, false, false,
									        false, billtype, serialItemList, detailList);
									// Inserts every split row, each already numbered by
									// createExtra.
									executeStatement(db, stmt, "gridItems", queryParam, nList, dataMap, resultMap, constMap, 0, nList.size() - 1);
								} else {
									result = updateStock(db, gridItems, gridTransSupport, gridTransInfo, gridPartyInfo, constMap, slno, slno, stockDedAdd, m_TransType, true, false, false,
									        billtype, serialItemList, detailList);
									executeStatement(db, stmt, "gridItems", queryParam, gridItems, dataMap, resultMap, constMap, slno, slno);
								}
							} else {
								if ("2".equals(prodType) && serialMap.size() > 0) {

									Set s = serialMap.keySet();
									Iterator i = s.iterator();
									ArrayList sList = null;
									String r;
									while (i.hasNext()) {
										r = (String) i.next();
										sList = (ArrayList) serialMap.get(r);
										GearsUtil.logger.log( " sList"	+ sList);

										nList = createExtra(db, constMap, dataMap, detailList, queryParam, resultMap, m_TransType, 0, Double.parseDouble(Integer.toString(sList.size())),
										        Integer.parseInt(r));
										GearsUtil.logger.log(" nList"	+ nList);
										if (nList != null) {
											result = updateStock(db, nList, gridTransSupport, gridTransInfo, gridPartyInfo, constMap, 0, nList.size() - 1, stockDedAdd, m_TransType, false, false,
											        false, billtype, sList, detailList);
											executeStatement(db, stmt, "gridItems", queryParam, nList, dataMap, resultMap, constMap, 0, nList.size() - 1);
										}
									}

								} else {
									// Referenced returns without serial groups spread the quantity
									// over the batches createExtra finds, and each resulting row
									// is both restocked and inserted.
									nList = createExtra(db, constMap, dataMap, detailList, queryParam, resultMap, m_TransType, 0);
									if (nList != null) {
										result = updateStock(db, nList, gridTransSupport, gridTransInfo, gridPartyInfo, constMap, 0, nList.size() - 1, stockDedAdd, m_TransType, false,
										        false, false, billtype, serialItemList, detailList);
										executeStatement(db, stmt, "gridItems", queryParam, nList, dataMap, resultMap, constMap, 0, nList.size() - 1);
									} else {
										result = updateStock(db, gridItems, gridTransSupport, gridTransInfo, gridPartyInfo, constMap, slno, slno, stockDedAdd, m_TransType, true, false, false,
										        billtype, serialItemList, detailList);
										executeStatement(db, stmt, "gridItems", queryParam, gridItems, dataMap, resultMap, constMap, slno, slno);
									}
								}
							}

						}
					} else if (m_TransType == UpdateClientStock.SalesBill || m_TransType == UpdateClientStock.newSalesBill) {
						
					
						// Sale path: check availability first, then split the row into batch rows,
						// move stock and insert.
						GearsUtil.logger.log(" updateClientStock : inside the sales bill - 6");
						int refNo = Integer.parseInt((String) detailList.get(((Integer) constMap.get("gridItems.gg_col_RefNos")).intValue()));
						int itemFrom = Integer.parseInt((String) detailList.get(((Integer) constMap.get("gridItems.gg_col_Itemfrom")).intValue()));
						String prepareStatus = (String) detailList.get((Integer) constMap.get("gridItems.gg_col_Prepared"));
						double oQty = Double.parseDouble((String) detailList.get((Integer) constMap.get("gridItems.gg_col_Qty")));
						double fQty = Double.parseDouble((String) detailList.get((Integer) constMap.get("gridItems.gg_col_FreeQty")));
						String allowNegative = (String) detailList.get((Integer) constMap.get("gridItems.gg_col_Allow_NegativeStock"));
						String prodCat = (String) detailList.get((Integer) constMap.get("gridItems.gg_col_ProdType"));
						// -1 means no shortage was found; validateQuantity returns the available
						// quantity instead when it is below the requested total, or 0 when its
						// query fails.
						double avail = -1;
						// Stock class comes from gridTransInfo and is kept in the field for
						// validateQuantity.
						mStockClass = Integer.parseInt((String) gridTransInfo.get(((Integer) constMap.get("gridTransInfo.gg_row_Po_StockClass"))
	                            .intValue()));

						// The availability check runs only when the row forbids negative stock and
						// carries no reference number.
						if ("N".equals(allowNegative) && (m_TransType == UpdateClientStock.SalesBill || m_TransType == UpdateClientStock.newSalesBill) && refNo == 0) {

							if ((m_TransType == UpdateClientStock.SalesBill || m_TransType == UpdateClientStock.newSalesBill)) {

								avail = validateQuantity(db, Integer.parseInt((String) detailList.get(((Integer) constMap.get("gridItems.gg_col_Code")).intValue())),
								        outletId, oQty + fQty, companyId, divisionId, locationId, mStockClass);
							}
						}

						// Example: quantity 4 plus free 1 against 3 in stock gives avail 3 and the
						// message below, unless the row is assembled ("A"), its product category
						// is "10" or its total is not positive.
						if (avail != -1 && !"A".equalsIgnoreCase(prepareStatus) && !"10".equalsIgnoreCase(prodCat) && (oQty + fQty) > 0) {
							
							result = " Entered stock is not available for [" + (String) detailList.get(((Integer) constMap.get("gridItems.gg_col_Desc")).intValue()) + "] .Available stock is ["
							        + avail + "]";
						} else {

							if (!"2".equals(prodType)) {
								

								// Stock is split and moved only for rows with no reference number,
								// or with Itemfrom 1, and not of category "10"; other rows are
								// inserted without a stock move here.
								if ((refNo == 0 || itemFrom == 1) && !"10".equalsIgnoreCase(prodCat)) {

									if ((m_TransType == UpdateClientStock.SalesBill || m_TransType == UpdateClientStock.newSalesBill)) {

										GearsUtil.logger.log(" before Create Extra: inside the sales bill");
										nList = createExtra(db, constMap, dataMap, detailList, queryParam, resultMap, m_TransType, 0);

										// createExtra gives null when a batch fails its tamper
										// check, when stock is short and negative stock is
										// forbidden, or when no batch matches; an Error it already
										// stored is kept, otherwise a generic stock message is
										// stored.
										if(nList == null)
										{
											GearsUtil.logger.log("Warning::: after Create Extra: list is null");
											if (resultMap.get("Error") == null) {
												resultMap.put("Error", " Entered stock is not available for [" + (String) detailList.get(((Integer) constMap.get("gridItems.gg_col_Desc")).intValue()) + "]");
											}
											return false;
										}
										GearsUtil.logger.log(" after Create Extra: inside the sales bill");

										// Subtracts each split row's quantity from its batch,
										// because stockDedAdd is still -1 on the sale path.
										result = updateStock(db, nList, gridTransSupport, gridTransInfo, gridPartyInfo, constMap, 0, nList.size() - 1, stockDedAdd, m_TransType, false,
										        false, false, billtype, serialItemList, detailList);
									
										
										GearsUtil.logger.log(" after updateStock: inside the sales bill");
									}
								}

								// Assembled, "H" and category "10" rows are inserted as the single
								// original row, renumbered after LAST_SLNO.
								if ("A".equals(preparedStatus) || "H".equals(preparedStatus) || "10".equalsIgnoreCase(prodCat)) {
									int serialNo = 0;
									if (resultMap.get(("LAST_SLNO")) != null) {
										serialNo = ((Integer) resultMap.get("LAST_SLNO")).intValue();
										serialNo++;
									} else {
										serialNo = 1;
									}

									// The row object inside gridItems is changed in place, so the
									// new SNo is what executeStatement binds.
									ArrayList newDetailRow = (ArrayList) gridItems.get(slno);
									newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_SNo")).intValue(), Integer.toString(serialNo));
									gridItems.set(slno, newDetailRow);

									executeStatement(db, stmt, "gridItems", queryParam, gridItems, dataMap, resultMap, constMap, slno, slno);
									resultMap.put("LAST_SLNO", serialNo);

								} else {
									// For unreferenced rows nList is always set here: this branch
									// excludes category "10", so the block above ran for them and
									// would have returned false on null.
									if (refNo == 0 && (m_TransType == UpdateClientStock.SalesBill || m_TransType == UpdateClientStock.newSalesBill)) {
										
									
										executeStatement(db, stmt, "gridItems", queryParam, nList, dataMap, resultMap, constMap, 0, nList.size() - 1);
									} else {
										// Referenced rows are inserted as the original grid row,
										// and LAST_SLNO advances by one.
										int serialNo = 0;
										if (resultMap.get(("LAST_SLNO")) != null) {
											serialNo = ((Integer) resultMap.get("LAST_SLNO")).intValue();
											serialNo++;
										} else {
											serialNo = 1;
										}

										executeStatement(db, stmt, "gridItems", queryParam, gridItems, dataMap, resultMap, constMap, slno, slno);
										resultMap.put("LAST_SLNO", serialNo);

									}
								}

							} else if ("2".equals(prodType) && serialMap.size() > 0) {

								// Serialized sale rows are handled one batch group at a time.
								Set s = serialMap.keySet();
								Iterator i = s.iterator();
								ArrayList sList = null;
								String r;
								while (i.hasNext()) {
									r = (String) i.next();
									sList = (ArrayList) serialMap.get(r);

									// Passes the group's size as the quantity and its id as the
									// preferred batch, so two serials from batch 15 allocate 2
									// units starting with row 15.
									if (refNo == 0 && !"10".equals(prodCat) && (m_TransType == UpdateClientStock.SalesBill || m_TransType == UpdateClientStock.newSalesBill)) {

										nList = createExtra(db, constMap, dataMap, detailList, queryParam, resultMap, m_TransType, 0, Double.parseDouble(Integer.toString(sList.size())),
										        Integer.parseInt(r));
										result = updateStock(db, nList, gridTransSupport, gridTransInfo, gridPartyInfo, constMap, 0, nList.size() - 1, stockDedAdd, m_TransType, false,
										        false, false, billtype, sList, detailList);
									}

									if ("A".equals(preparedStatus) || "H".equals(preparedStatus) || "10".equals(prodCat)) {
										executeStatement(db, stmt, "gridItems", queryParam, gridItems, dataMap, resultMap, constMap, slno, slno);
									} else {
										if (refNo == 0 && (m_TransType == UpdateClientStock.SalesBill || m_TransType == UpdateClientStock.newSalesBill)) {

											executeStatement(db, stmt, "gridItems", queryParam, nList, dataMap, resultMap, constMap, 0, nList.size() - 1);
										} else {
											int serialNo = 0;
											if (resultMap.get("LAST_SLNO") != null) {
												serialNo = ((Integer) resultMap.get("LAST_SLNO")).intValue();
												serialNo++;
											} else {
												serialNo = 1;
											}
											// The group's Qty, SNo, Rowid and PoSlno (taken from
											// element 7 of the group's first serial entry)
											// overwrite the grid row before it is inserted, so
											// each group becomes its own line.
											String dnSlno = (String) ((ArrayList) sList.get(0)).get(7);

											ArrayList newDetailRow = (ArrayList) gridItems.get(slno);
											newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_Qty")).intValue(), Integer.toString(sList.size()));
											newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_SNo")).intValue(), Integer.toString(serialNo));

											newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_Rowid")).intValue(), r);
											newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_PoSlno")).intValue(), dnSlno);

											gridItems.set(slno, newDetailRow);

											executeStatement(db, stmt, "gridItems", queryParam, gridItems, dataMap, resultMap, constMap, slno, slno);
											resultMap.put("LAST_SLNO", serialNo);
										}
									}
								}

							}

						}
					}

					// Only the availability message can make result non-empty, because updateStock
					// returns an empty string on every path that does not throw.
					if (!result.equals("")) {
						resultMap.put("Error", result);
						return false;
					}
				}
				success = true;
			}

		} catch (Throwable e) {
			GearsUtil.logger.log("4) updateclientstock error :: printStackTrace : "	+ e.getMessage());
		}
		return success;
	}

	/**
	 * Runs stmt once for each row from startRow to endRow inclusive, binding one value per
	 * queryParam entry; nothing runs when stmt is null.
	 */
	private void executeStatement(Database db, String stmt, String loopThroName, String queryParam, ArrayList detailList, HashMap dataMap, HashMap resultMap, HashMap constMap, int startRow,
	        int endRow) throws Exception {

		if (stmt != null) {

			int dr;
			int i;
			String dataName;
			String fieldName;
			String value;
			ArrayList detailRow;
			String[] queryFields;
			ArrayList list;

			GearsUtil.logger.log(" inside execute statement ");

			ArrayList valueList = new ArrayList();

			for (dr = startRow; dr <= endRow; dr++) {
				valueList.clear();
				detailRow = (ArrayList) detailList.get(dr);
				// Each comma-separated entry has the form source.field and must contain a dot.
				// RESULT entries read resultMap under the whole entry, CONST entries bind the
				// field text itself, a source equal to loopThroName reads the current row, and any
				// other source reads the dataMap list of that name. Example:
				// "RESULT.BILL_ID,CONST.SA,gridItems.gg_col_Qty" binds the bill id, the text "SA"
				// and the row's quantity cell.
				queryFields = queryParam.split(",");

				for (i = 0; i < queryFields.length; i++) {
					value = "";
					dataName = queryFields[i].split("\\.")[0];
					fieldName = queryFields[i].split("\\.")[1];
					if (dataName.equals("RESULT")) {
						value = ((String) resultMap.get(queryFields[i]));
					} else if (dataName.equals("CONST")) {
						value = fieldName;
					} else if (dataName.equals(loopThroName)) {
						value = ((String) detailRow.get(((Integer) constMap.get(queryFields[i])).intValue()));

					} else {
						list = (ArrayList) dataMap.get(dataName);
						if (list != null) {
							value = ((String) list.get(((Integer) constMap.get(queryFields[i])).intValue()));
						}
					}
					GearsUtil.logger.log( " inside execute statement "	+ queryFields[i] + " " + value);
					// Null or blank values are bound as SQL NULL rather than as empty strings.
					if (value == null || value.trim().equals("")) {
						valueList.add(null);
					} else {
						valueList.add((value));
					}

				}

				String[] valueStr = new String[valueList.size()];

				valueList.toArray(valueStr);
				GearsUtil.logger.log( " before s execute statement "	+ stmt + " " + valueStr.toString());

				db.execute(stmt, valueStr);

				GearsUtil.logger.log(" after s execute statement ");

			}
		}

	}

	/**
	 * Splits the row by its own quantity and batch row id; zero in the last two arguments of the
	 * full overload means take both from the row.
	 */
	public ArrayList createExtra(Database db, HashMap constMap, HashMap dataMap, ArrayList detailList, String queryParam, HashMap resultMap, int m_TransType, int m_ValidStock) throws Exception {
		return createExtra(db, constMap, dataMap, detailList, queryParam, resultMap, m_TransType, m_ValidStock, 0, 0);
	}

	/**
	 * Turns one grid row into copies of it, one per med_item_dtl batch that supplies (sales) or
	 * receives (returns) its quantity. A source query first lists (item code, quantity, bags)
	 * triples: the item itself, assembly components for "A" rows, or the bulk item for "H" rows.
	 * For each triple it builds a batch filter, allocates the quantity across matching batches and
	 * sets quantity, batch, dates, prices, row id and prorated amounts on each copy. It returns
	 * null after a tamper mismatch (Error set), on a sale shortage when negative stock is
	 * forbidden, or when a sale finds no batch, and throws when a return exceeds what its batches
	 * can take.
	 */
	public ArrayList createExtra(Database db, HashMap constMap, HashMap dataMap, ArrayList detailList, String queryParam, HashMap resultMap, int m_TransType, int m_ValidStock, double qty,
	        int stockRowId) throws Exception {
		int i;
		double oQty = 0;
		double oBags = 0;
		double stockQty = 0;
		double stockBags = 0;
		double convQty = 0;
		double costPrice = 0;
		double maxRate = 0;
		String showCostinSales = "0";
		String showMRPinSales = "0";
		String multiCompStr = "";
		int decLength = 0;

		String refSno = "0";
		ResultSet rs = null;
		ResultSet rsItem = null;
		String preparedStatus = "";
		ArrayList gridTransSupport = (ArrayList) dataMap.get("gridTransSupport");
		ArrayList gridItems = (ArrayList) dataMap.get("gridItems");
		int serialNo = 0;
		int stockAddLess = 1;
		int digitRoundOff = 2;
		String srWoSales = "0";

		GearsUtil.logger.log( " qty"+ qty);
		GearsUtil.logger.log("stockRowId"+stockRowId);
		// Decimal places that setAmountDetails uses when prorating amounts.
		digitRoundOff = Integer.parseInt((String) gridTransSupport.get(((Integer) constMap.get("gridTransSupport.gg_row_Inv_DigitRoundOff")).intValue()));
		ArrayList newDetailList = new ArrayList();
		int itemcode = Integer.parseInt((String) detailList.get(((Integer) constMap.get("gridItems.gg_col_Code")).intValue()));
		decLength = Integer.parseInt((String) detailList.get(((Integer) constMap.get("gridItems.gg_col_DecimalPoint")).intValue()));
		String prodType = (String) detailList.get((Integer) constMap.get("gridItems.gg_col_ProdType"));
		double bags = 0;

		// With no explicit quantity the row's total is Qty × ConvQty + FreeQty, e.g. 2 × 10 + 1 =
		// 21; bags are read only here, so serial-group calls allocate no bags.
		if (qty == 0) {
			convQty = getConvQty(detailList, constMap);
			qty = Double.parseDouble((String) detailList.get((Integer) constMap.get("gridItems.gg_col_Qty")));

			qty = qty * convQty;
			qty = qty + Double.parseDouble((String) detailList.get((Integer) constMap.get("gridItems.gg_col_FreeQty")));
			bags = Double.parseDouble((String) detailList.get((Integer) constMap.get("gridItems.gg_col_Bags")));
		}

		int sno = Integer.parseInt((String) detailList.get(((Integer) constMap.get("gridItems.gg_col_SNo")).intValue()));

		refSno = (String) detailList.get((Integer) constMap.get("gridItems.gg_col_PoSlno"));
		String refNo = (String) detailList.get((Integer) constMap.get("gridItems.gg_col_RefNos"));
		double sellingPrice = Double.parseDouble((String) detailList.get((Integer) constMap.get("gridItems.gg_col_Selling")));
		preparedStatus = (String) detailList.get((Integer) constMap.get("gridItems.gg_col_Prepared"));
		// With no explicit batch, the row's own Rowid becomes the preferred batch.
		if (stockRowId == 0) {
			stockRowId = Integer.parseInt((String) detailList.get(((Integer) constMap.get("gridItems.gg_col_Rowid")).intValue()));
		}

		String custOffer = (String) detailList.get((Integer) constMap.get("gridItems.gg_col_CustOfferName"));
		String batchno = (String) detailList.get((Integer) constMap.get("gridItems.gg_col_BatchNo"));
		String expdt = (String) detailList.get((Integer) constMap.get("gridItems.gg_col_Expdt"));
		String pkdDt = (String) detailList.get((Integer) constMap.get("gridItems.gg_col_PkdDt"));
		String allowNegative = (String) detailList.get((Integer) constMap.get("gridItems.gg_col_Allow_NegativeStock"));

		showCostinSales = (String) gridTransSupport.get(((Integer) constMap.get("gridTransSupport.gg_row_Inv_TONo")).intValue());
		// A "1" in gg_row_Inv_TONo makes the row's Loading_Amt a cost price to match against
		// mid_pur_rate; a "1" in gg_row_Inv_TINo likewise matches the row's Mrp against
		// mid_max_rate.
		if (showCostinSales.equalsIgnoreCase("1")) // CostPrice
		{
			costPrice = Double.parseDouble((String) detailList.get((Integer) constMap.get("gridItems.gg_col_Loading_Amt")));

		}

		showMRPinSales = (String) gridTransSupport.get(((Integer) constMap.get("gridTransSupport.gg_row_Inv_TINo")).intValue());
		if (showMRPinSales.equalsIgnoreCase("1")) // MRP
		{
			maxRate = Double.parseDouble((String) detailList.get((Integer) constMap.get("gridItems.gg_col_Mrp")));

		}

		StringBuffer sql = new StringBuffer();
		GearsUtil.logger.log(" inside Create Extra");
		// New rows are numbered on from LAST_SLNO, and the final number is stored back at the end.
		if (resultMap.get(("LAST_SLNO")) != null) {
			serialNo = ((Integer) resultMap.get("LAST_SLNO")).intValue();
		}

		GearsUtil.logger.log(" after getting serial number");
		// Negative quantities are allocated as positive amounts and the sign is restored on each
		// created row, so -3 allocates 3 and writes negative quantities.
		if (qty < 0) {

			stockAddLess = -1;
			qty = qty * stockAddLess;
			bags = bags * stockAddLess;
		}

		String billType = (String) dataMap.get("operation");
		// HOLD bills match assembly rows stored with bill type "HO", all other bills "SB".
		String billPrefix = "HOLD".equals(billType) ? "HO" : "SB";

		if (m_TransType == UpdateClientStock.SalesReturn || m_TransType == UpdateClientStock.SalesBill || m_TransType == UpdateClientStock.newSalesBill) {

			// Assembly components: a return multiplies the returned quantity by each component's
			// per-assembly quantity from the referenced bill and line, while a sale takes the
			// component quantities stored for this bill, line and bill type.
			if ("A".equalsIgnoreCase(preparedStatus)) {

				if (m_TransType == UpdateClientStock.SalesReturn) {
					sql.append("select mad_asmbly_icode mpim_item_code, (" + qty + "*mad_asmbly_aqty) RmPlanQty");
					sql.append(", 0 RmPlanBags");
					sql.append(" From med_assembly_dtl");
					sql.append(" Where mad_asmbly_code = " + itemcode +" and mad_bill_no ='"+refNo+"' and mad_asmbly_sno='"+refSno+"'");
				} else {
					sql.append("select mad_asmbly_icode mpim_item_code, mad_asmbly_iqty RmPlanQty");
					sql.append(", 0 RmPlanBags");
					sql.append(" From med_assembly_dtl");
					sql.append(" Where mad_asmbly_code = " + itemcode + " and mad_bill_no ='" + billNo + "' and mad_asmbly_sno='" + sno + "' and mad_bill_type='" + billPrefix + "'");
				}

			} else if ("H".equalsIgnoreCase(preparedStatus)) {
				// Packed items draw from their bulk item: quantity × own repack conversion / bulk
				// repack conversion, so 10 units with conversions 1 and 5 need 2 bulk units.
				sql.append("select a.mih_item_bulk_code mpim_item_code, (" + qty + " * a.mih_item_repack_convertion) / b.mih_item_repack_convertion  RmPlanQty");
				sql.append(", 0 RmPlanBags");
				sql.append(" from med_item_hdr a");
				sql.append(" inner join med_item_hdr b on b.mih_item_code = a.mih_item_bulk_code");
				sql.append(" Where a.mih_item_code = " + itemcode);
			} else {
				// Plain rows yield one triple of the item, its quantity and its bags.
				sql.append("select " + itemcode + " mpim_item_code, " + qty + " RmPlanQty, " + bags + " RmPlanBags from dual");
			}
		}

		// Restricts batches to the bill's company, division and location.
		String t_multiCompStr = " mid_compid=" + gridTransSupport.get(((Integer) constMap.get("gridTransSupport.gg_row_Inv_Companyid")).intValue()) + " and mid_diviid="
		        + gridTransSupport.get(((Integer) constMap.get("gridTransSupport.gg_row_Inv_Divisionid")).intValue()) + " and mid_locaid="
		        + gridTransSupport.get(((Integer) constMap.get("gridTransSupport.gg_row_Inv_Locationid")).intValue());

		GearsUtil.logger.log( " Create Extra before executing :"	+ sql.toString());
		rs = db.execute(sql.toString(), new String[0]);
		GearsUtil.logger.log(" Create Extra after executing ");
		// Columns of each source row are 0 item code, 1 quantity and 2 bags; every created row
		// takes its item code from column 0.
		while (rs.isValidRow()) {

			if (isNotNull(t_multiCompStr)) {
				multiCompStr = " and (" + t_multiCompStr + ")";
			}

			// The filter is rebuilt for each source item; the price, offer, batch and date
			// conditions below apply only to plain rows, never to "A" or "H" rows.
			String defaultFilterStr = "mid_item_code = " + rs.getFieldAsInt(0);

			// Sale rows with a selling price match it against the batch's mid_mrp column; the
			// maxRate condition applies only to SalesBill, not newSalesBill.
			if (sellingPrice != 0 && (m_TransType == UpdateClientStock.SalesBill || m_TransType == UpdateClientStock.newSalesBill) && !"A".equalsIgnoreCase(preparedStatus)
			        && !"H".equalsIgnoreCase(preparedStatus)) {
				defaultFilterStr += " and cast(mid_mrp as numeric) = " + sellingPrice;
			}

			if (maxRate != 0 && m_TransType == UpdateClientStock.SalesBill && !"A".equalsIgnoreCase(preparedStatus) && !"H".equalsIgnoreCase(preparedStatus) && !"S".equalsIgnoreCase(preparedStatus)
			        && !"10".equalsIgnoreCase(prodType)) {
				defaultFilterStr += (" and mid_max_rate = " + maxRate);
			}

			if (m_TransType == UpdateClientStock.SalesBill && showCostinSales.equalsIgnoreCase("1") && costPrice != 0 && !"A".equalsIgnoreCase(preparedStatus)
			        && !"H".equalsIgnoreCase(preparedStatus) && !"S".equalsIgnoreCase(preparedStatus) && !"10".equalsIgnoreCase(prodType)) {
				defaultFilterStr += (" and mid_pur_rate = " + costPrice);
			}

			// A named offer other than "NA" must match the batch offer, an empty offer requires a
			// batch with no offer or "NA", and a null offer adds no condition.
			if (isNotNull(custOffer) && !"NA".equalsIgnoreCase(custOffer)) {

				if ((m_TransType == UpdateClientStock.SalesReturn || m_TransType == UpdateClientStock.SalesBill || m_TransType == UpdateClientStock.newSalesBill)
				        && !"A".equalsIgnoreCase(preparedStatus) && !"H".equalsIgnoreCase(preparedStatus)) {
					defaultFilterStr += (" and ifnull(mid_cust_offer,'NA') = ifnull('" + sqlText(custOffer) + "','NA')");
				}
			} else {
				if ("".equalsIgnoreCase(custOffer)) {
					if ((m_TransType == UpdateClientStock.SalesReturn || m_TransType == UpdateClientStock.SalesBill || m_TransType == UpdateClientStock.newSalesBill)
					        && !"A".equalsIgnoreCase(preparedStatus) && !"H".equalsIgnoreCase(preparedStatus)) {
						defaultFilterStr += (" and ifnull(mid_cust_offer,'NA') = 'NA'");
					}

				}
			}

			// Batch number "0" or blank means any batch; sqlText doubles single quotes so the
			// value stays inside its literal.
			if (isNotNull(batchno) && !"0".equalsIgnoreCase(batchno)) {
				if ((m_TransType == UpdateClientStock.SalesReturn || m_TransType == UpdateClientStock.SalesBill || m_TransType == UpdateClientStock.newSalesBill)
				        && !"A".equalsIgnoreCase(preparedStatus) && !"H".equalsIgnoreCase(preparedStatus)) {
					defaultFilterStr += (" and ifnull(mid_batch_no,'0') = '" + sqlText(batchno) + "'");
				}
			}

			// Expiry and packing dates are compared in yyyy-mm-dd form, so the row's values must
			// use that pattern to match.
			if (isNotNull(expdt)) {
				if ((m_TransType == UpdateClientStock.SalesReturn || m_TransType == UpdateClientStock.SalesBill || m_TransType == UpdateClientStock.newSalesBill)
				        && !"A".equalsIgnoreCase(preparedStatus) && !"H".equalsIgnoreCase(preparedStatus)) {
					defaultFilterStr += (" and strftime('%Y-%m-%d',mid_expiry_dt) = '" + sqlText(expdt) + "'");
				}
			}

			if (isNotNull(pkdDt)) {
				if ((m_TransType == UpdateClientStock.SalesReturn || m_TransType == UpdateClientStock.SalesBill || m_TransType == UpdateClientStock.newSalesBill)
				        && !"A".equalsIgnoreCase(preparedStatus) && !"H".equalsIgnoreCase(preparedStatus)) {
					defaultFilterStr += (" and strftime('%Y-%m-%d',mid_pkd_dt) = '" + sqlText(pkdDt) + "'");
				}
			}

			defaultFilterStr += multiCompStr;

			// Check if the Item is there in Main Table

			if (m_TransType != UpdateClientStock.SalesReturn) {

				// Counts batches that still have available stock under the filter; a zero count
				// switches to the negative-stock fallback further down.
				sql.setLength(0);
				sql.append("select count(1) cnt ");
				sql.append(" from med_item_dtl");
				sql.append(" where mid_bal_stock+mid_temp_qty-ifnull(mid_damage_stock,0) > 0");
				sql.append(" and " + defaultFilterStr);

				GearsUtil.logger.log( " Create Extra before executing 1 :"	+ sql.toString());
				rsItem = db.execute(sql.toString(), new String[0]);
				GearsUtil.logger.log(" Create Extra after executing 1 ");

				int cnt = 0;

				if (rsItem.isValidRow()) {
					cnt = rsItem.getFieldAsInt(0);
				}

				rsItem.close();
				rsItem = null;

				// The preferred batch is tried first and kept only if its available stock covers
				// the whole source quantity; otherwise rsItem is cleared and all batches are used.
				if (stockRowId != 0 && !"A".equalsIgnoreCase(preparedStatus) && !"H".equalsIgnoreCase(preparedStatus) && cnt > 0) {

					sql.setLength(0);
					sql.append("select mid_bal_stock+mid_temp_qty-ifnull(mid_damage_stock,0) Stock, mid_bags Bags, mid_bal_stock, mid_row_id, mid_pur_price, mid_mrp, mid_max_rate, mid_batch_no, ifnull(mid_expiry_dt,'') mid_expiry_dt, ifnull(mid_pkd_dt,'') mid_pkd_dt,ifnull(MID_ISSUEDT_FORMAT,'') MID_ISSUEDT_FORMAT,mid_min_sale_rate ,mid_purc_net,mid_pur_rate,mid_item_code,mid_tamper_val ");
					sql.append(" from med_item_dtl "
							+ " where mid_bal_stock+mid_temp_qty-ifnull(mid_damage_stock,0) > 0");
					sql.append(" and " + defaultFilterStr + " and mid_row_id = " + stockRowId);
					sql.append(" Order by mid_row_id");

					GearsUtil.logger.log( " Create Extra before executing 2 :" + sql.toString());
					rsItem = db.execute(sql.toString(), new String[0]);
					GearsUtil.logger.log(" Create Extra after executing 2");

					if (!rsItem.isValidRow()) {
						rsItem.close();
						rsItem = null;
					} else {
						int stock = rsItem.getFieldAsInt(0);
						if (stock < rs.getFieldAsInt(1)) {
							rsItem.close();
							rsItem = null;
						} else {
							//Tampering amount validation starts
							String tamper_itemcode =rsItem.getFieldAsString(14);
							String tamper_purprice = fmtRateForTamperVal(rsItem.getFieldAsString(4));
							String tamper_selling = fmtRateForTamperVal(rsItem.getFieldAsString(5));
							String tamper_mrp = fmtRateForTamperVal(rsItem.getFieldAsString(6));
							String tamper_val = fmtRateForTamperVal(rsItem.getFieldAsString(15));
							
							// The digest is the item code, mid_pur_price, mid_mrp and
							// mid_max_rate, each formatted and joined by commas; its MD5 must
							// equal, ignoring case, the second colon-separated part of
							// mid_tamper_val, and a blank stored key skips the check.
							String tamperDigest = tamper_itemcode+","+tamper_purprice+","+tamper_selling+","+tamper_mrp;
							String tamperkey = EncryptionUtil.md5(tamperDigest);

							GearsUtil.logger.log( "1) itemcode="+tamper_itemcode +"= tamper_purprice="+tamper_purprice+"= tamper_selling="+tamper_selling+"= tamper_mrp="+tamper_mrp );
							GearsUtil.logger.log( "1) tamperDigest==>>" +tamperDigest+"tamperkey ===>"+tamperkey +"==tamperkey===>"+tamperKeyOf(tamper_val));

							String tmpTamperKey = tamperKeyOf(tamper_val);

							if(GWTUtil.isNonNullString(tmpTamperKey)) {
								if (!tamperkey.equalsIgnoreCase(tmpTamperKey)) {
									GearsUtil.logger.log( "1) tamperkey ===> value tampered");
									resultMap.put("Error", "Item code [" + tamper_itemcode+"] is tampered ");
									return null;
								}
							}
						}

					}

					// The check read the first row without advancing, but the query is run again
					// so allocation starts on a fresh result set for that batch.
					if (rsItem != null) // rsItem for Stock Details
					{
						rsItem.close();
						rsItem = db.execute(sql.toString(), new String[0]);
					}
				}

				// Without an accepted preferred batch, every batch with available stock is taken
				// in ascending row id order; only the first of them gets the tamper check.
				if (rsItem == null) {
					sql.setLength(0);
					sql.append("select mid_bal_stock+mid_temp_qty-ifnull(mid_damage_stock,0) Stock, mid_bags Bags, mid_bal_stock, mid_row_id, mid_pur_price, mid_mrp, mid_max_rate, mid_batch_no, ifnull(mid_expiry_dt,'') mid_expiry_dt, ifnull(mid_pkd_dt,'') mid_pkd_dt,ifnull(MID_ISSUEDT_FORMAT,'') MID_ISSUEDT_FORMAT ,mid_min_sale_rate ,mid_purc_net,mid_pur_rate,mid_item_code,mid_tamper_val ");
					sql.append(" from med_item_dtl");
					sql.append(" where mid_bal_stock+mid_temp_qty-ifnull(mid_damage_stock,0) > 0");
					sql.append(" and " + defaultFilterStr + " ");
					sql.append(" Order by mid_row_id");
					GearsUtil.logger.log( " Create Extra before executing 3 :" + sql.toString());
					rsItem = db.execute(sql.toString(), new String[0]);
					GearsUtil.logger.log( " Create Extra after executing 3 :");

					if (rsItem.isValidRow()) {
					String tamper_itemcode =rsItem.getFieldAsString(14);
					String tamper_purprice = fmtRateForTamperVal(rsItem.getFieldAsString(4));
					String tamper_selling = fmtRateForTamperVal(rsItem.getFieldAsString(5));
					String tamper_mrp = fmtRateForTamperVal(rsItem.getFieldAsString(6));
					String tamper_val = fmtRateForTamperVal(rsItem.getFieldAsString(15));
					
					String tamperDigest = tamper_itemcode+","+tamper_purprice+","+tamper_selling+","+tamper_mrp;
					
					String tamperkey = EncryptionUtil.md5(tamperDigest);

					GearsUtil.logger.log( "2)=itemcode="+tamper_itemcode +"=tamper_purprice="+tamper_purprice+"=tamper_selling="+tamper_selling+"=tamper_mrp="+tamper_mrp );
					GearsUtil.logger.log( "2)tamperkey ===>"+tamperkey +"==tamperkey===>"+tamperKeyOf(tamper_val));

					String tmpTamperKey = tamperKeyOf(tamper_val);

					if(GWTUtil.isNonNullString(tmpTamperKey)) {
						if (!tamperkey.equalsIgnoreCase(tmpTamperKey)) {
							GearsUtil.logger.log( "2)tamperkey ===> value tampered");
							resultMap.put("Error", "Item code [" + tamper_itemcode+"] is tampered ");
							return null;
						}
					}
					}
				}

				// When no batch has stock and check_StockValidation_Id returns 1, meaning negative
				// stock is allowed, all matching batches are listed newest row id first, whatever
				// their stock.
				if (cnt == 0 && check_StockValidation_Id(db, gridItems, constMap, m_TransType, m_ValidStock, 0, rs.getFieldAsInt(0)) == 1) {
					sql.setLength(0);
					sql.append("select mid_bal_stock+mid_temp_qty-ifnull(mid_damage_stock,0) Stock, mid_bags Bags, mid_bal_stock, mid_row_id, mid_pur_price, mid_mrp, mid_max_rate, mid_batch_no, ifnull(mid_expiry_dt,'') mid_expiry_dt, ifnull(mid_pkd_dt,'') mid_pkd_dt,ifnull(MID_ISSUEDT_FORMAT,'') MID_ISSUEDT_FORMAT,mid_min_sale_rate,mid_purc_net,mid_pur_rate,mid_item_code,mid_tamper_val  "
							+ " from med_item_dtl where " + defaultFilterStr + " Order by mid_row_id Desc");
					GearsUtil.logger.log( " Create Extra before executing 4 :" + sql.toString());
					rsItem = db.execute(sql.toString(), new String[0]);
					GearsUtil.logger.log( " Create Extra after executing 4 :");
					if (!rsItem.isValidRow()) {

					}

				}

				// oQty and oBags hold what is still to be placed; blank values leave them at zero.
				String stroQty = rs.getFieldAsString(1);
				if (isNotNull(stroQty)) {
					oQty = Double.parseDouble(stroQty);
				}
				String stroBags = rs.getFieldAsString(2);
				if (isNotNull(stroBags)) {
					oBags = Double.parseDouble(stroBags);
				}

				GearsUtil.logger.log( " before Creating Extra Rows:");

				// Greedy fill: batches of 5 and 4 against a need of 7 give rows of 5 and 2, and
				// once oQty reaches zero the next pass breaks.
				while (rsItem.isValidRow()) {

					GearsUtil.logger.log( " Inside Creating Extra Rows:" + oQty + " " + stockQty + " " + stockBags);
					if (oQty > 0) {
						stockQty = rsItem.getFieldAsDouble(0);
						stockBags = rsItem.getFieldAsDouble(1);
						// A batch with no stock takes the whole remainder when negative stock is
						// allowed for the item.
						if (stockQty <= 0 && check_StockValidation_Id(db, gridItems, constMap, m_TransType, m_ValidStock, 0, rs.getFieldAsInt(0)) == 1) {
							stockQty = oQty;
						}
						if (stockBags <= 0 && check_StockValidation_Id(db, gridItems, constMap, m_TransType, m_ValidStock, 0, rs.getFieldAsInt(0)) == 1) {
							stockBags = oBags;
						}

						if (stockQty >= oQty) {
							stockQty = oQty;
							oQty = 0;
						} else if (stockQty < oQty) {
							oQty = oQty - stockQty;
						}

						// Bags are allocated by the same rule but independently of quantity.
						if (stockBags >= oBags) {
							stockBags = oBags;
							oBags = 0;
						} else if (stockBags < oBags) {
							oBags = oBags - stockBags;
						}

						// Copy of the source row's cells, so the original row is left unchanged.
						ArrayList newDetailRow = new ArrayList(detailList.size());
						for (i = 0; i < detailList.size(); i++) {
							newDetailRow.add(detailList.get(i));
						}

						// Only sales renumber the copies here.
						serialNo++;
						if (m_TransType == UpdateClientStock.SalesBill || m_TransType == UpdateClientStock.newSalesBill) {
							newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_SNo")).intValue(), Integer.toString(serialNo));
						}
						// For "A" and "H" rows this is the component or bulk item, not the sold
						// item.
						newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_Code")).intValue(), rs.getFieldAsString(0));
						newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_Qty")).intValue(), GWTUtil.formatNumber((stockQty * stockAddLess), decLength));
						newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_Bags")).intValue(), GWTUtil.formatNumber(stockBags * stockAddLess, decLength));
						newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_BatchNo")).intValue(), rsItem.getFieldAsString(7));

						if (isNotNull(rsItem.getFieldAsString(8))) {
							// Keeps only the first ten characters, the date part.
							newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_Expdt")).intValue(), (rsItem.getFieldAsString(8)).substring(0, 10));
							GearsUtil.logger.log( " expiry after format:"	+ (rsItem.getFieldAsString(8)).substring(0, 10));
						}

						if (isNotNull(rsItem.getFieldAsString(9))) {
							// The packing date is written to both PkdDt and Issuedate through the
							// yyyy-MM-dd pattern.
							newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_PkdDt")).intValue(), format.format(rsItem.getFieldAsDate(9)));
							newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_Issuedate")).intValue(), format.format(rsItem.getFieldAsDate(9)));

						}

						
						newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_IssueDtFmt")).intValue(), rsItem.getFieldAsString(10));
						newDetailRow.set((Integer) constMap.get("gridItems.gg_col_NetCost"), rsItem.getFieldAsString(4));
						newDetailRow.set((Integer) constMap.get("gridItems.gg_col_Mrp"), rsItem.getFieldAsString(6));

						// Without a selling price the batch's mid_mrp becomes the rate.
						if (sellingPrice == 0) {
							newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_Rate")).intValue(), rsItem.getFieldAsString(5));
						}

						newDetailRow.set((Integer) constMap.get("gridItems.gg_col_Rowid"), Integer.toString(rsItem.getFieldAsInt(3)));

						newDetailRow.set((Integer) constMap.get("gridItems.gg_col_Tranprice"), rsItem.getFieldAsString(11));
						newDetailRow.set((Integer) constMap.get("gridItems.gg_col_Latest_transprice"), rsItem.getFieldAsString(12));

						newDetailRow.set((Integer) constMap.get("gridItems.gg_col_Loading_Amt"), rsItem.getFieldAsString(13));

						// Plain rows get every amount prorated to the batch share; "A" and "H"
						// rows keep the amounts of the original row.
						if ((m_TransType == UpdateClientStock.SalesReturn || m_TransType == UpdateClientStock.SalesBill || m_TransType == UpdateClientStock.newSalesBill)
						        && !"A".equals(preparedStatus) && !"H".equals(preparedStatus)) {
							// Serial-group calls pass a group size as the quantity, so product
							// type "2" prorates against the row's own Qty instead.
							if ("2".equals(prodType)) {

								double q = Double.parseDouble((String) detailList.get(((Integer) constMap.get("gridItems.gg_col_Qty")).intValue()));
								setAmountDetails(newDetailRow, detailList, constMap, q, stockQty, digitRoundOff, m_TransType);

							} else {
								setAmountDetails(newDetailRow, detailList, constMap, qty, stockQty, digitRoundOff, m_TransType);
							}
						}
						newDetailList.add(newDetailRow);
					} else {
						// The loop stops once oQty is used up, even if bags remain.
						break;
					}

					rsItem.next();

				}

				rsItem.close();

				GearsUtil.logger.log( " after Creating Extra Rows:" + oQty + " " + stockQty + " " + stockBags);

			} else {

				// Returns skip the sale allocation and carry the whole source quantity into the
				// returnable-batch lookup below.
				oQty = Double.parseDouble(rs.getFieldAsString(1));

				oBags = Double.parseDouble(rs.getFieldAsString(2));
			}

			// A sale still short after allocation returns null when the row forbids negative
			// stock; saveDetail then reports the shortage.
			if (oQty > 0 || oBags > 0) {

				if ("N".equals(allowNegative) && (m_TransType == UpdateClientStock.SalesBill || m_TransType == UpdateClientStock.newSalesBill)) {
					return null;
				}
			}

			// For Sales Return, Take Number of Batches used.
			if (oQty > 0 || oBags > 0) {

				// Returns are spread over batches, and each batch's Stock column is the most it
				// can take back.
				if (m_TransType == UpdateClientStock.SalesReturn) {

					sql.setLength(0);

					if ("N".equals(allowNegative)) {
						// With negative stock forbidden, a "1" in gg_row_Inv_Staus offers every
						// matching batch the full remainder, while other values limit each batch
						// to what left it (receipt quantity minus balance); "0" also drops batches
						// with nothing out.
						srWoSales = (String) gridTransSupport.get((Integer) constMap.get("gridTransSupport.gg_row_Inv_Staus"));

						if (srWoSales.equalsIgnoreCase(("1")) && m_TransType == UpdateClientStock.SalesReturn) // Sales Return before sales
						{
							sql
							        .append("select "	+ oQty
							                + " Stock, mid_bags Bags, mid_bal_stock, mid_row_id, mid_pur_price, mid_mrp, mid_max_rate, mid_batch_no, ifnull(mid_expiry_dt,'') mid_expiry_dt, ifnull(mid_pkd_dt,'') mid_pkd_dt,ifnull(MID_ISSUEDT_FORMAT,'') MID_ISSUEDT_FORMAT,mid_min_sale_rate,mid_purc_net,mid_pur_rate from med_item_dtl where "
							                        + defaultFilterStr);
							if (stockRowId != 0) {
								sql.append(" and mid_row_id=" + stockRowId);
							}
						} else {
							sql.append("select (mid_receipt_qty-mid_bal_stock) Stock, mid_bags Bags, mid_bal_stock, mid_row_id, mid_pur_price, mid_mrp, mid_max_rate, mid_batch_no, ifnull(mid_expiry_dt,'') mid_expiry_dt, ifnull(mid_pkd_dt,'') mid_pkd_dt,ifnull(MID_ISSUEDT_FORMAT,'') MID_ISSUEDT_FORMAT,mid_min_sale_rate,mid_purc_net,mid_pur_rate from med_item_dtl where "
							        + defaultFilterStr);

							if (stockRowId != 0) {
								sql.append(" and mid_row_id=" + stockRowId);
							}

						}

						if (srWoSales.equalsIgnoreCase(("0")) && m_TransType == UpdateClientStock.SalesReturn) // Sales Return after sales
						{
							sql.append(" and (mid_receipt_qty-mid_bal_stock)!=0 ");
						}
						sql.append(" Order by mid_row_id asc");
					} else {
						// When negative stock is allowed every matching batch offers the full
						// remainder, newest row id first, so the first batch takes it all.
						sql.append("select "	+ oQty
						        + " Stock, mid_bags Bags, mid_bal_stock, mid_row_id, mid_pur_price, mid_mrp, mid_max_rate, mid_batch_no, ifnull(mid_expiry_dt,'') mid_expiry_dt, ifnull(mid_pkd_dt,'') mid_pkd_dt,ifnull(MID_ISSUEDT_FORMAT,'') MID_ISSUEDT_FORMAT,mid_min_sale_rate,mid_purc_net,mid_pur_rate from med_item_dtl where "
						        + defaultFilterStr);
						if (stockRowId != 0) {
							sql.append(" and mid_row_id=" + stockRowId);
						}
						sql.append(" Order by mid_row_id desc");
					}

					if (rsItem != null) {
						rsItem.close();
					}

					rsItem = db.execute(sql.toString(), new String[0]);

					// Example: returning 6 against batches that sold 4 and 5 gives rows of 4 and
					// 2; batches offering 0 are skipped.
					while (rsItem.isValidRow()) {

						double stock = 0;
						if (rsItem.getFieldAsDouble(0) != 0) {

							if (rsItem.getFieldAsDouble(0) >= oQty) {
								stock = oQty;
								oQty = 0;
							} else {
								stock = rsItem.getFieldAsDouble(0);
								oQty = oQty - stock;
							}

							ArrayList newDetailRow = new ArrayList(detailList.size());
							for (i = 0; i < detailList.size(); i++) {
								newDetailRow.add(detailList.get(i));
							}

							serialNo++;
							// Here returns are renumbered as well.
							if (m_TransType == UpdateClientStock.SalesBill || m_TransType == UpdateClientStock.SalesReturn || m_TransType == UpdateClientStock.newSalesBill) {
								newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_SNo")).intValue(), Integer.toString(serialNo));
							}

							newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_Code")).intValue(), rs.getFieldAsString(0));
							newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_Qty")).intValue(), GWTUtil.formatNumber((stock * stockAddLess), decLength));
							newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_Bags")).intValue(), GWTUtil.formatNumber(oBags * stockAddLess, decLength));
							newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_BatchNo")).intValue(), rsItem.getFieldAsString(7));
							if (isNotNull(rsItem.getFieldAsString(8))) {
								newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_Expdt")).intValue(), (rsItem.getFieldAsString(8)).substring(0, 10));
							}
							if (isNotNull(rsItem.getFieldAsString(9))) {
								newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_PkdDt")).intValue(), format.format(rsItem.getFieldAsDate(9)));
								newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_Issuedate")).intValue(), format.format(rsItem.getFieldAsDate(9)));

							}
							newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_IssueDtFmt")).intValue(), rsItem.getFieldAsString(10));
							newDetailRow.set((Integer) constMap.get("gridItems.gg_col_NetCost"), rsItem.getFieldAsString(4));
							newDetailRow.set((Integer) constMap.get("gridItems.gg_col_Mrp"), rsItem.getFieldAsString(6));

							if (sellingPrice == 0) {
								newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_Rate")).intValue(), rsItem.getFieldAsString(5));
							}

							newDetailRow.set((Integer) constMap.get("gridItems.gg_col_Rowid"), rsItem.getFieldAsString(3));
							newDetailRow.set((Integer) constMap.get("gridItems.gg_col_Tranprice"), rsItem.getFieldAsString(11));
							newDetailRow.set((Integer) constMap.get("gridItems.gg_col_Latest_transprice"), rsItem.getFieldAsString(12));

							newDetailRow.set((Integer) constMap.get("gridItems.gg_col_Loading_Amt"), rsItem.getFieldAsString(13));

							if ((m_TransType == UpdateClientStock.SalesReturn || m_TransType == UpdateClientStock.SalesBill || m_TransType == UpdateClientStock.newSalesBill)
							        && !"A".equals(preparedStatus) && !"H".equals(preparedStatus)) {
								if ("2".equals(prodType)) {
									double q = Double.parseDouble((String) detailList.get(((Integer) constMap.get("gridItems.gg_col_Qty")).intValue()));
									setAmountDetails(newDetailRow, detailList, constMap, q, stock, digitRoundOff, m_TransType);
								} else {
									setAmountDetails(newDetailRow, detailList, constMap, qty, stock, digitRoundOff, m_TransType);
								}
							}
							newDetailList.add(newDetailRow);

						}

						if (oQty == 0) {
							break;
						}

						rsItem.next();
					}

					// A remainder means the batches cannot take the whole return; the exception
					// carries the leftover and saveDetail turns it into false.
					if (oQty != 0) {
						newDetailList = null;
						rs.close();
						rsItem.close();
						throw new Exception("Quantity returned is greater than the Stock Received Quantity " + oQty);
					}
				} else {

					// A sale remainder with negative stock allowed goes to the newest matching
					// batch in one row, whatever that batch holds.
					sql.setLength(0);
					sql.append("select mid_bal_stock+mid_temp_qty-ifnull(mid_damage_stock,0) Stock, mid_bags Bags, mid_bal_stock, mid_row_id, mid_pur_price, mid_mrp, mid_max_rate, mid_batch_no, ifnull(mid_expiry_dt,'') mid_expiry_dt, ifnull(mid_pkd_dt,'') mid_pkd_dt,ifnull(MID_ISSUEDT_FORMAT,'') MID_ISSUEDT_FORMAT,mid_min_sale_rate,mid_purc_net,mid_pur_rate from med_item_dtl where "
					        + defaultFilterStr + " Order by mid_row_id Desc");
					
					if (rsItem != null) {
						rsItem.close();
					}

					rsItem = db.execute(sql.toString(), new String[0]);

					// No matching batch at all ends with null.
					if (!rsItem.isValidRow()) {
						
						GearsUtil.logger.log("WARNING :: RETURN NULL ");
						rs.close();
						rsItem.close();
						return null;
					}

					ArrayList newDetailRow = new ArrayList(detailList.size());
					for (i = 0; i < detailList.size(); i++) {
						newDetailRow.add(detailList.get(i));
					}

					serialNo++;

					if (m_TransType == UpdateClientStock.SalesBill || m_TransType == UpdateClientStock.SalesReturn || m_TransType == UpdateClientStock.newSalesBill) {
						newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_SNo")).intValue(), Integer.toString(serialNo));
					}

					newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_Code")).intValue(), rs.getFieldAsString(0));

					newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_Qty")).intValue(), GWTUtil.formatNumber(oQty * stockAddLess, decLength));
					newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_Bags")).intValue(), GWTUtil.formatNumber(oBags * stockAddLess, decLength));
					newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_BatchNo")).intValue(), rsItem.getFieldAsString(7));

					if (isNotNull(rsItem.getFieldAsString(8))) {
						newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_Expdt")).intValue(), (rsItem.getFieldAsString(8)).substring(0, 10));
					}
					if (isNotNull(rsItem.getFieldAsString(9))) {
						newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_PkdDt")).intValue(), format.format(rsItem.getFieldAsDate(9)));
						newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_Issuedate")).intValue(), format.format(rsItem.getFieldAsDate(9)));

					}

					newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_IssueDtFmt")).intValue(), rsItem.getFieldAsString(10));
					newDetailRow.set((Integer) constMap.get("gridItems.gg_col_NetCost"), rsItem.getFieldAsString(4));
					newDetailRow.set((Integer) constMap.get("gridItems.gg_col_Mrp"), rsItem.getFieldAsString(6));

					if (sellingPrice == 0) {
						newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_Rate")).intValue(), rsItem.getFieldAsString(5));
					}

					newDetailRow.set((Integer) constMap.get("gridItems.gg_col_Rowid"), rsItem.getFieldAsString(3));
					newDetailRow.set((Integer) constMap.get("gridItems.gg_col_Tranprice"), rsItem.getFieldAsString(11));
					newDetailRow.set((Integer) constMap.get("gridItems.gg_col_Latest_transprice"), rsItem.getFieldAsString(12));

					newDetailRow.set((Integer) constMap.get("gridItems.gg_col_Loading_Amt"), rsItem.getFieldAsString(13));

					if ((m_TransType == UpdateClientStock.SalesReturn || m_TransType == UpdateClientStock.SalesBill || m_TransType == UpdateClientStock.newSalesBill)
					        && !"A".equals(preparedStatus) && !"H".equals(preparedStatus)) {
						if ("2".equals(prodType)) {
							double q = Double.parseDouble((String) detailList.get(((Integer) constMap.get("gridItems.gg_col_Qty")).intValue()));
							// The remainder is rounded to decLength places before being used as
							// the batch share.
							setAmountDetails(newDetailRow, detailList, constMap, q, val(GWTUtil.formatNumber(oQty, decLength)), digitRoundOff, m_TransType);
						} else {
							setAmountDetails(newDetailRow, detailList, constMap, qty, val(GWTUtil.formatNumber(oQty, decLength)), digitRoundOff, m_TransType);
						}
					}
					newDetailList.add(newDetailRow);
				}
			}
			rsItem.close();

			// Moves to the next source item, such as the next component of an assembly.
			rs.next();
		}
		rs.close();

		// Assembled, "H" and category "10" rows leave LAST_SLNO to saveDetail.
		if (!"A".equals(preparedStatus) && !"H".equals(preparedStatus) && !"10".equalsIgnoreCase(prodType)) {
			resultMap.put("LAST_SLNO", serialNo);
		}

		return newDetailList;
	}

	/**
	 * Each amount column of the new row becomes the original amount / totalQty × batchQty, rounded
	 * to digRoundOff places: an amount of 100 with totalQty 4 and batchQty 3 gives 75. totalQty
	 * must be non-zero, since zero yields Infinity or NaN before formatting.
	 */
	public void setAmountDetails(ArrayList newDetailRow, ArrayList detailList, HashMap constMap, double totalQty, double batchQty, int digRoundOff, int m_TransType) {

		newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_Amount")).intValue(), GWTUtil.formatNumber(
		        (Double.parseDouble((String) detailList.get(((Integer) constMap.get("gridItems.gg_col_Amount")).intValue())) / totalQty * batchQty), digRoundOff));

		newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_DisAmt")).intValue(), GWTUtil.formatNumber(
		        (Double.parseDouble((String) detailList.get(((Integer) constMap.get("gridItems.gg_col_DisAmt")).intValue())) / totalQty * batchQty), digRoundOff));

		newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_CashDisAmt")).intValue(), GWTUtil.formatNumber(
		        (Double.parseDouble((String) detailList.get(((Integer) constMap.get("gridItems.gg_col_CashDisAmt")).intValue())) / totalQty * batchQty), digRoundOff));

		newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_TaxAmt")).intValue(), GWTUtil.formatNumber(
		        (Double.parseDouble((String) detailList.get(((Integer) constMap.get("gridItems.gg_col_TaxAmt")).intValue())) / totalQty * batchQty), digRoundOff));

		newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_SurChargeAmt")).intValue(), GWTUtil.formatNumber(
		        (Double.parseDouble((String) detailList.get(((Integer) constMap.get("gridItems.gg_col_SurChargeAmt")).intValue())) / totalQty * batchQty), digRoundOff));

		newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_FreightAmt")).intValue(), GWTUtil.formatNumber(
		        (Double.parseDouble((String) detailList.get(((Integer) constMap.get("gridItems.gg_col_FreightAmt")).intValue())) / totalQty * batchQty), digRoundOff));

		newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_ShapeChargeAmt")).intValue(), GWTUtil.formatNumber(
		        (Double.parseDouble((String) detailList.get(((Integer) constMap.get("gridItems.gg_col_ShapeChargeAmt")).intValue())) / totalQty * batchQty), digRoundOff));

		newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_NetAmount")).intValue(), GWTUtil.formatNumber(
		        (Double.parseDouble((String) detailList.get(((Integer) constMap.get("gridItems.gg_col_NetAmount")).intValue())) / totalQty * batchQty), digRoundOff));

		// newSalesBill rows keep the rate deduction, tips, CST, abatement and assessable amounts
		// copied unprorated from the original row.
		if(m_TransType!=UpdateClientStock.newSalesBill){
		newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_RateDeducationAmt")).intValue(), GWTUtil.formatNumber((Double
		        .parseDouble((String) detailList.get(((Integer) constMap.get("gridItems.gg_col_RateDeducationAmt")).intValue())) / totalQty * batchQty), digRoundOff));

		newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_TipsAmt")).intValue(), GWTUtil.formatNumber(
		        (Double.parseDouble((String) detailList.get(((Integer) constMap.get("gridItems.gg_col_TipsAmt")).intValue())) / totalQty * batchQty), digRoundOff));

		newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_CSTAmt")).intValue(), GWTUtil.formatNumber(
		        (Double.parseDouble((String) detailList.get(((Integer) constMap.get("gridItems.gg_col_CSTAmt")).intValue())) / totalQty * batchQty), digRoundOff));

		newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_AbatementAmt")).intValue(), GWTUtil.formatNumber(
		        (Double.parseDouble((String) detailList.get(((Integer) constMap.get("gridItems.gg_col_AbatementAmt")).intValue())) / totalQty * batchQty), digRoundOff));

		newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_AssessableAmt")).intValue(), GWTUtil.formatNumber((Double
		        .parseDouble((String) detailList.get(((Integer) constMap.get("gridItems.gg_col_AssessableAmt")).intValue())) / totalQty * batchQty), digRoundOff));
		}
		newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_PackingChargeAmt")).intValue(), GWTUtil.formatNumber(
		        (Double.parseDouble((String) detailList.get(((Integer) constMap.get("gridItems.gg_col_PackingChargeAmt")).intValue())) / totalQty * batchQty), digRoundOff));

		newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_ServiceChargeAmt")).intValue(), GWTUtil.formatNumber(
		        (Double.parseDouble((String) detailList.get(((Integer) constMap.get("gridItems.gg_col_ServiceChargeAmt")).intValue())) / totalQty * batchQty), digRoundOff));

		newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_OtherChargeAmt")).intValue(), GWTUtil.formatNumber(
		        (Double.parseDouble((String) detailList.get(((Integer) constMap.get("gridItems.gg_col_OtherChargeAmt")).intValue())) / totalQty * batchQty), digRoundOff));

		newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_ExciseDutyAmt")).intValue(), GWTUtil.formatNumber(
		        (Double.parseDouble((String) detailList.get(((Integer) constMap.get("gridItems.gg_col_ExciseDutyAmt")).intValue())) / totalQty * batchQty), digRoundOff));

		newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_EduCationalCessAmt")).intValue(), GWTUtil.formatNumber(
		        (Double.parseDouble((String) detailList.get(((Integer) constMap.get("gridItems.gg_col_EduCationalCessAmt")).intValue())) / totalQty * batchQty), digRoundOff));

		newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_AddlEduCationalCessAmt")).intValue(), GWTUtil.formatNumber(
		        (Double.parseDouble((String) detailList.get(((Integer) constMap.get("gridItems.gg_col_AddlEduCationalCessAmt")).intValue())) / totalQty * batchQty), digRoundOff));

		newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_DVat_Amt")).intValue(), GWTUtil.formatNumber((Double
		        .parseDouble((String) detailList.get(((Integer) constMap.get("gridItems.gg_col_DVat_Amt")).intValue())) / totalQty * batchQty), digRoundOff));

		newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_Scheme_Other_disamt")).intValue(), GWTUtil.formatNumber(
		        (Double.parseDouble((String) detailList.get(((Integer) constMap.get("gridItems.gg_col_Scheme_Other_disamt")).intValue())) / totalQty * batchQty), digRoundOff));

		newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_Scheme_Item_disamt")).intValue(), GWTUtil.formatNumber(
		        (Double.parseDouble((String) detailList.get(((Integer) constMap.get("gridItems.gg_col_Scheme_Item_disamt")).intValue())) / totalQty * batchQty), digRoundOff));

		newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_Scheme_Cash_disamt")).intValue(), GWTUtil.formatNumber(
		        (Double.parseDouble((String) detailList.get(((Integer) constMap.get("gridItems.gg_col_Scheme_Cash_disamt")).intValue())) / totalQty * batchQty), digRoundOff));

		newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_DService_Amt")).intValue(), GWTUtil.formatNumber(
		        (Double.parseDouble((String) detailList.get(((Integer) constMap.get("gridItems.gg_col_DService_Amt")).intValue())) / totalQty * batchQty), digRoundOff));

		newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_Addition_Tax_Amt")).intValue(), GWTUtil.formatNumber(
		        (Double.parseDouble((String) detailList.get(((Integer) constMap.get("gridItems.gg_col_Addition_Tax_Amt")).intValue())) / totalQty * batchQty), digRoundOff));

		
		newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_SGst_TaxAmt")).intValue(), GWTUtil.formatNumber(
		        (Double.parseDouble((String) detailList.get(((Integer) constMap.get("gridItems.gg_col_SGst_TaxAmt")).intValue())) / totalQty * batchQty), digRoundOff));

		newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_CGst_TaxAmt")).intValue(), GWTUtil.formatNumber(
		        (Double.parseDouble((String) detailList.get(((Integer) constMap.get("gridItems.gg_col_CGst_TaxAmt")).intValue())) / totalQty * batchQty), digRoundOff));

		newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_IGst_TaxAmt")).intValue(), GWTUtil.formatNumber(
		        (Double.parseDouble((String) detailList.get(((Integer) constMap.get("gridItems.gg_col_IGst_TaxAmt")).intValue())) / totalQty * batchQty), digRoundOff));

		newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_Gst_Cess_Amt")).intValue(), GWTUtil.formatNumber(
		        (Double.parseDouble((String) detailList.get(((Integer) constMap.get("gridItems.gg_col_Gst_Cess_Amt")).intValue())) / totalQty * batchQty), digRoundOff));

		
		// Profit is DVat plus DService minus Latest_transprice, which createExtra sets from the
		// batch's mid_purc_net before calling here; blank or non-numeric cells count as zero.
		double dvatAmt = val((String) newDetailRow.get(((Integer) constMap.get("gridItems.gg_col_DVat_Amt")).intValue()));
        double dservAmt = val((String) newDetailRow.get(((Integer) constMap.get("gridItems.gg_col_DService_Amt")).intValue()));
        double purcNetAmt = val((String) newDetailRow.get(((Integer) constMap.get("gridItems.gg_col_Latest_transprice")).intValue()));
        double saleValue = dvatAmt + dservAmt;
        String profit = GWTUtil.formatNumber(saleValue - purcNetAmt ,4);
       
        newDetailRow.set(((Integer) constMap.get("gridItems.gg_col_Profit")).intValue(), profit);
        
        
		try {
			// The row check value is "2:" followed by the MD5 of item code, rate and amount joined
			// by commas, stored in Price_Fix_Details; any failure is only logged and leaves that
			// cell as it was.
			int FORMAULA_CODE_BILL_DTL = 2;// Tamper validation purpose

			String itemCode = (String) newDetailRow.get((Integer) constMap.get("gridItems.gg_col_Code"));
			String itemRate = fmtRateForTamperVal((String) newDetailRow.get((Integer) constMap.get("gridItems.gg_col_Rate")));
			String itemAmt = fmtRateForTamperVal((String) newDetailRow.get((Integer) constMap.get("gridItems.gg_col_Amount")));

			String tamperDigest = itemCode+","+fmtRateForTamperVal(itemRate)+","+fmtRateForTamperVal(itemAmt);
			String tamperkey = EncryptionUtil.md5(tamperDigest);
			GearsUtil.logger.log( " bill tamper val ==>> " + tamperkey);
			newDetailRow.set((Integer) constMap.get("gridItems.gg_col_Price_Fix_Details"), FORMAULA_CODE_BILL_DTL+":"+tamperkey);
		} catch (Throwable e) {
			GearsUtil.logger.log( " bill tamper Row ==>> " + DebugUtils.getStacktraceAsString(e));

		}
	}

	/**
	 * Returns 1 when negative stock is allowed, 2 when it is forbidden and m_ValidStock for flag
	 * "D"; callers here only compare with 1. SalesReturn always gets m_ValidStock, and with a
	 * non-zero item code the answer comes from mih_allownegstock, where a missing item counts as
	 * "N". Errors end in 0.
	 */
	public int check_StockValidation_Id(Database db, ArrayList gridItems, HashMap constMap, int m_TransType, int m_ValidStock, int rowcount, int itemcode) {
		int startRow = 0;
		int endRow = 0;
		int index = 0;
		ArrayList detailRow;
		int slno = 0;
		String query = "";
		String stockTag = "Y";
		ResultSet rs = null;
		try {

			if (m_TransType == UpdateClientStock.SalesReturn) {
				return m_ValidStock;
			}

			if (itemcode != 0) {
				
				query = "Select mih_allownegstock from med_item_hdr where mih_item_code = " + itemcode;
				rs = db.execute(query, new String[0]);
				if (rs.isValidRow()) {
					stockTag = rs.getFieldAsString(0);
				} else {
					stockTag = "N";
				}
				
				rs.close();
				
				if ("Y".equalsIgnoreCase(stockTag)) {
					return 1;
				} else if ("N".equalsIgnoreCase(stockTag)) {
					return 2;
				} else if ("D".equalsIgnoreCase(stockTag)) {
					return m_ValidStock;
				}
			}

			// Without an item code the grid rows decide; scanning all rows (rowcount 0) starts at
			// index 1, the first row with Allow_NegativeStock Y, N or D gives the answer, and a
			// row with serial number 0 gives 0.
			if (rowcount != 0) {
				startRow = rowcount;
				endRow = rowcount;
			} else {
				startRow = 1;
				endRow = gridItems.size();
			}

			for (index = startRow; index < endRow; index++) {
				detailRow = (ArrayList) gridItems.get(index);

				slno = Integer.parseInt((String) detailRow.get(((Integer) constMap.get("gridItems.gg_col_SNo")).intValue()));
				if (slno == 0) {
					return 0;
				}

				if ("Y".equalsIgnoreCase((String) detailRow.get((Integer) constMap.get("gridItems.gg_col_Allow_NegativeStock")))) {
					return 1;
				} else if ("N".equalsIgnoreCase((String) detailRow.get((Integer) constMap.get("gridItems.gg_col_Allow_NegativeStock")))) {
					return 2;
				} else if ("D".equalsIgnoreCase((String) detailRow.get((Integer) constMap.get("gridItems.gg_col_Allow_NegativeStock")))) {
					return m_ValidStock;
				}

			}

		} catch (Exception e) {
			GearsUtil.logger.log(" printStackTrace : " + e.getMessage());
		}
		return 0;
	}

	/**
	 * For each row from startRow to endRow inclusive it works out the signed quantity, makes a
	 * batch number if one is missing, then updates the batch balance, kit record, sold serials,
	 * item total, replenishment balance, returned serials and med_stock_sales record, in that
	 * order. dedAdd gives the sign, so Qty 3 with -1 subtracts 3 everywhere. The result is an
	 * empty string; failures surface as exceptions.
	 */
	public String updateStock(Database db, ArrayList gridItems, ArrayList gridTransSupport, ArrayList gridTransInfo, ArrayList gridPartyInfo, HashMap constMap, int startRow, int endRow,
	        int dedAdd, int m_TransType, boolean insert_Item_Dtl, boolean dontInsert_Stock_Sales, boolean dontAllowStockOut, String billtype, ArrayList serialItemList, ArrayList detailList)
	        throws Exception {

		int index = 0;
		ArrayList detailRow;
		int distcode = 0;
		double oQty = 0;
		double oBags = 0;
		double convQty = 1;

		String tranDate = "";
		String tranTypeCaption = "";
		String itd_BatchNo = "";
		String expdt = "";
		String pkdDt = "";
		String transPrefix = "";
		String sql = "";

		ResultSet rs = null;
		int decimalLen = 0;
		String bno = "0";
		bno = billNo;

		GearsUtil.logger.log(" Inside Update Stock:");
		// Updating using query
		for (index = startRow; index <= endRow; index++) {
			detailRow = (ArrayList) gridItems.get(index);

			// The reference written to med_stock_sales is "SR" plus the return number (VIEW uses
			// gg_row_Po_SrNo and today's date) or, for sales, the tender type plus the bill
			// number.
			if (m_TransType == UpdateClientStock.SalesReturn) {
				if (billtype.equals("VIEW")) {
					tranTypeCaption = "SR" + (String) gridTransInfo.get(((Integer) constMap.get("gridTransInfo.gg_row_Po_SrNo")).intValue());
					tranDate = format.format(new Date());
				} else {
					tranTypeCaption = "SR" + bno;
					tranDate = (String) gridTransSupport.get((Integer) constMap.get("gridTransSupport.gg_row_Inv_InvDate"));
				}
			} else if (m_TransType == UpdateClientStock.SalesBill || m_TransType == UpdateClientStock.newSalesBill) {
				tranTypeCaption = (String) gridTransSupport.get(((Integer) constMap.get("gridTransSupport.gg_row_Inv_Tendertype")).intValue()) + bno;
				tranDate = (String) gridTransSupport.get((Integer) constMap.get("gridTransSupport.gg_row_Inv_InvDate"));
			}

			String preparedStatus = (String) detailRow.get((Integer) constMap.get("gridItems.gg_col_Prepared"));

			// Plain return rows are converted to base units (Qty × ConvQty + FreeQty); other rows
			// use Qty as it stands.
			if (m_TransType == UpdateClientStock.SalesReturn && !preparedStatus.equals("A") && !preparedStatus.equals("H")) {

				convQty = getConvQty(detailRow, constMap);
				oQty = Double.parseDouble((String) detailRow.get((Integer) constMap.get("gridItems.gg_col_Qty")));

				oQty = oQty * convQty;

				oQty = oQty + Double.parseDouble((String) detailRow.get((Integer) constMap.get("gridItems.gg_col_FreeQty")));
				oQty = oQty * dedAdd;

				oBags = Double.parseDouble((String) detailRow.get((Integer) constMap.get("gridItems.gg_col_Bags")));
				oBags = oBags * dedAdd;
			} else {
				oQty = Double.parseDouble((String) detailRow.get((Integer) constMap.get("gridItems.gg_col_Qty")));
				oQty = oQty * dedAdd;

				oBags = Double.parseDouble((String) detailRow.get((Integer) constMap.get("gridItems.gg_col_Bags")));
				oBags = oBags * dedAdd;
			}
			GearsUtil.logger.log(" After conv and bag qty:");

			// Rows with no batch number whose BatchConf is not "M" get one from the OTBTH counter:
			// first letter of the description, item code, "-" and the next counter value.
			// Description "Soap", code 120 and counter 41 give "S120-42"; past 9999 the suffix
			// restarts at 1 and the counter is reset.
			if (((String) detailRow.get((Integer) constMap.get("gridItems.gg_col_BatchNo")) == null || ("").equals((String) detailRow.get((Integer) constMap.get("gridItems.gg_col_BatchNo"))))
			        && !("M").equals((String) detailRow.get((Integer) constMap.get("gridItems.gg_col_BatchConf")))) {

				GearsUtil.logger.log(" before batchno generation");

				String query = "select msqm_tran_slno+1 from med_seq_mast where msqm_tran_type='OTBTH'";
				rs = db.execute(query, new String[0]);

				if (rs.isValidRow()) {
					itd_BatchNo = ((rs.getFieldAsString(0)));
				} else {
					itd_BatchNo = "1";
				}
				GearsUtil.logger.log(" after batchno generation");

				if (Integer.parseInt(itd_BatchNo) > 9999) {
					itd_BatchNo = (((String) detailRow.get(((Integer) constMap.get("gridItems.gg_col_Desc")).intValue())).substring(0, 1))
					        + ((String) detailRow.get(((Integer) constMap.get("gridItems.gg_col_Code")).intValue())) + "-" + 1;
					sql = "update med_seq_mast set msqm_tran_slno=1 where msqm_tran_type='OTBTH'";
				} else {
					itd_BatchNo = (((String) detailRow.get(((Integer) constMap.get("gridItems.gg_col_Desc")).intValue())).substring(0, 1))
					        + ((String) detailRow.get(((Integer) constMap.get("gridItems.gg_col_Code")).intValue())) + "-" + itd_BatchNo;
					sql = "update med_seq_mast set msqm_tran_slno=msqm_tran_slno+1 where msqm_tran_type='OTBTH'";
				}

				GearsUtil.logger.log( " before batchno updation" + sql);
				db.execute(sql, new String[0]);
				GearsUtil.logger.log(" after batchno updation");
				// Written back into the row so every later write below uses the new batch number.
				detailRow.set(((Integer) constMap.get("gridItems.gg_col_BatchNo")).intValue(), itd_BatchNo);
				rs.close();
			}

			expdt = (String) detailRow.get((Integer) constMap.get("gridItems.gg_col_Expdt"));
			pkdDt = (String) detailRow.get((Integer) constMap.get("gridItems.gg_col_Issuedate"));
			decimalLen = Integer.parseInt(((String) detailRow.get(((Integer) constMap.get("gridItems.gg_col_DecimalPoint")).intValue())));

			if (pkdDt == null || pkdDt.equals("")) {

				pkdDt = (String) detailRow.get((Integer) constMap.get("gridItems.gg_col_PkdDt"));

			}

			if (!("M").equals((String) detailRow.get((Integer) constMap.get("gridItems.gg_col_BeConf")))
			        && ("D").equals((String) detailRow.get((Integer) constMap.get("gridItems.gg_col_BeConf")))) {

			}
			if (!("M").equals((String) detailRow.get((Integer) constMap.get("gridItems.gg_col_PkdConf")))
			        && ("D").equals((String) detailRow.get((Integer) constMap.get("gridItems.gg_col_PkdConf")))) {

			}
			if (!("01/01/1900").equals(expdt) && !isNotNull(expdt)) {

			}

			if (m_TransType == UpdateClientStock.SalesReturn) {

				// Only reference numbers starting with "PURRET" keep their purchase reference
				// number and date.
				if (((String) detailRow.get((Integer) constMap.get("gridItems.gg_col_RefNos"))).length() < 6
				        || (!"PURRET".equals(((String) detailRow.get((Integer) constMap.get("gridItems.gg_col_RefNos"))).substring(0, 6)))) {
					detailRow.set((Integer) constMap.get("gridItems.gg_col_PurRefDt"), "");
					detailRow.set((Integer) constMap.get("gridItems.gg_col_PurRefNo"), "");
				}

				// A return takes the distributor code from its batch, and a 0 becomes -1; sales
				// take the customer code from gridPartyInfo.
				if (!"0".equals((String) detailRow.get((Integer) constMap.get("gridItems.gg_col_Rowid")))) {
					String query = "select mid_dist_code, mid_pur_tax_perc from med_item_dtl  where mid_row_id = "
					        + ((String) detailRow.get(((Integer) constMap.get("gridItems.gg_col_Rowid")).intValue())).toString();
					GearsUtil.logger.log( " before rowid " + query);
					rs = db.execute(query, new String[0]);
					if(rs.isValidRow()){
					distcode = rs.getFieldAsInt(0);
					}
					GearsUtil.logger.log( " after rowid " + query);
					
					rs.close();
				}
				if (distcode == 0) {
					distcode = -1;
				}
			} else {
				distcode = Integer.parseInt((String) gridPartyInfo.get(((Integer) constMap.get("gridPartyInfo.gg_row_cust_Code")).intValue()));
			}

			// SR for returns, HO for held bills and SA for other sales; this prefix is the bill
			// type on kit and serial records.
			if (m_TransType == UpdateClientStock.SalesReturn) {
				transPrefix = "SR";
			} else if (m_TransType == UpdateClientStock.SalesBill || m_TransType == UpdateClientStock.newSalesBill) {
				if ("HOLD".equals(billtype)) {
					transPrefix = "HO";
				} else {
					transPrefix = "SA";
				}
			}

			// Updating Stock

			sql = "Update med_item_dtl set " + "mid_bal_stock = mid_bal_stock + " + GWTUtil.formatNumber(oQty, decimalLen) + ", " + "mid_bags = mid_bags + " + oBags + " where mid_row_id = "
			        + detailRow.get(((Integer) constMap.get("gridItems.gg_col_Rowid")).intValue());

			
			// Assembled rows also record each component against its main item, taken from the
			// original grid row in detailList, with the absolute quantity.
			if("A".equals(preparedStatus)) {
				String assSQL = " insert into med_bill_ass_kit_dtl(mbakd_bill_no,mbakd_tran_type,mbakd_sno,mbakd_main_item_code," +
				"mbakd_ass_item_code,mbakd_rowid,mbakd_qty,mbakd_compid,mbakd_diviid,mbakd_locaid," +
				"retail_outlet_id,mbakd_pbill_no,mbakd_counter_code,tsid) "+" values("+bno+",'"+transPrefix+"',"+detailRow.get((Integer) constMap.get("gridItems.gg_col_SNo"))+","+
				Integer.parseInt((String) detailList.get(((Integer) constMap.get("gridItems.gg_col_Code")).intValue()))+"," +
				detailRow.get((Integer) constMap.get("gridItems.gg_col_Code"))+","+
				detailRow.get((Integer) constMap.get("gridItems.gg_col_Rowid"))+","+
				Math.abs(oQty)+","+companyId+","+divisionId+","+locationId+","+outletId+","+pBillNo+",'"+counterCode+"'," +
				"'"+(String) gridTransSupport.get(((Integer) constMap.get("gridTransSupport.gg_row_Inv_TSID")).intValue())+"')";
			GearsUtil.logger.log(" before insert item dtl ss Query" + assSQL);
			db.execute(assSQL, new String[0]);
			}
			
			GearsUtil.logger.log( " before insert item dtl " + sql);
			// Applies the batch balance and bag change built above, using the signed quantity
			// rounded to the row's decimal places.
			db.execute(sql, new String[0]);
			GearsUtil.logger.log( " after insert item dtl ");
			// Sold serials are marked only for sales and only when a serial list was passed.
			if (m_TransType == SalesBill || m_TransType == newSalesBill) {

				if (serialItemList != null) {

					UpdateClientStock.this.updateSerializedItems(db, m_TransType, bno, transPrefix, (String) detailRow.get((Integer) constMap.get("gridItems.gg_col_Code")), outletId,
					        companyId, divisionId, locationId, serialItemList,pBillNo,counterCode,(String) gridTransSupport.get((Integer) constMap.get("gridTransSupport.gg_row_Inv_TSID")), (String) detailRow.get((Integer) constMap.get("gridItems.gg_col_SNo")));
				}
			}

			// The item's total stock moves by the same signed amount, with a missing total counted
			// as zero.
			sql = "Update med_item_hdr set " + "mih_item_tot_stock = ifnull(mih_item_tot_stock,0) + " + GWTUtil.formatNumber(oQty, decimalLen) + " where mih_item_code ="
			        + (String) detailRow.get(((Integer) constMap.get("gridItems.gg_col_Code")).intValue());
			GearsUtil.logger.log( " before updating the stock query gen");
			GearsUtil.logger.log( " before updating the stock query exe" + sql);
			db.execute(sql, new String[0]);
			GearsUtil.logger.log(" after updating the stock query exe");

			
			// The replenishment balance for this outlet and location moves likewise; an item with
			// no such record is left as it is.
			sql = "Update med_repln_mast set " + "mrm_bal_stock = ifnull(mrm_bal_stock,0) + " + GWTUtil.formatNumber(oQty, decimalLen) + " where retail_outlet_id=" + outletId + " and mrm_locaid="+locationId+" and mrm_item_code ="
			        + (String) detailRow.get(((Integer) constMap.get("gridItems.gg_col_Code")).intValue());
			GearsUtil.logger.log( " before updating the stock query exe" + sql);
			db.execute(sql, new String[0]);
			GearsUtil.logger.log(" after updating the stock query exe");

			int voucherTypeCode = Integer.parseInt((String) gridTransSupport.get(((Integer) constMap.get("gridTransSupport.gg_row_Inv_Vouchertype")).intValue()));
			String rowId = (String) detailRow.get((Integer) constMap.get("gridItems.gg_col_Rowid"));
			// A blank Rowid is recorded as batch 0.
			if (rowId == null || rowId.equals("")) {
				rowId = "0";
			}

			String prodType = (String) detailRow.get((Integer) constMap.get("gridItems.gg_col_ProdType"));
			// Returned serials are released only for product type "2" returns that carry a serial
			// list.
			if ("2".equals(prodType) && m_TransType == UpdateClientStock.SalesReturn && serialItemList != null) {
				String sBillNo = (String) gridTransInfo.get((Integer) constMap.get("gridTransInfo.gg_row_Po_BillNo"));
				if (sBillNo == null) {
					sBillNo = "0";
				}

				UpdateClientStock.this.updateReturnedSerializedItems(db, m_TransType, bno, transPrefix, (String) detailRow.get((Integer) constMap.get("gridItems.gg_col_Code")), outletId,
				        companyId, divisionId, locationId, serialItemList, rowId,pBillNo,counterCode,(String) gridTransSupport.get((Integer) constMap.get("gridTransSupport.gg_row_Inv_TSID")),sBillNo, (String) detailRow.get((Integer) constMap.get("gridItems.gg_col_SNo")));
			}

			// Every call in this file passes false, so the med_stock_sales record is always
			// written for sales and returns.
			if (dontInsert_Stock_Sales != true) {

				GearsUtil.logger.log( " before inserting the stock & sales");
				if (m_TransType == UpdateClientStock.SalesReturn) {

					// tranDate must match yyyy-MM-dd; Loading_Amt goes in as the purchase rate,
					// NetCost, Latest_transprice, Mrp and Tranprice fill the batch price columns,
					// and the category and free quantity arguments are zero.
					stockandSales(db, Integer.parseInt((String) detailRow.get(((Integer) constMap.get("gridItems.gg_col_Code")).intValue())), format.parse(tranDate), voucherTypeCode, tranTypeCaption,
					        oQty, 0, Double.parseDouble((String) detailRow.get((Integer) constMap.get("gridItems.gg_col_Loading_Amt"))), Double.parseDouble((String) detailRow
					                .get((Integer) constMap.get("gridItems.gg_col_Selling"))), "0", bno, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, locationId, companyId, divisionId, oBags, outletId, Integer
					                .parseInt(rowId),
					        Double.parseDouble((String) detailRow.get((Integer) constMap.get("gridItems.gg_col_NetCost"))),
					        Double.parseDouble((String) detailRow.get((Integer) constMap.get("gridItems.gg_col_Latest_transprice"))),
					        Double.parseDouble((String) detailRow.get((Integer) constMap.get("gridItems.gg_col_Mrp"))),
					        Double.parseDouble((String) detailRow.get((Integer) constMap.get("gridItems.gg_col_Tranprice"))), (String) detailRow.get((Integer) constMap.get("gridItems.gg_col_BatchNo")),
					        (String) detailRow.get((Integer) constMap.get("gridItems.gg_col_CustOfferName")), (String) detailRow.get((Integer) constMap.get("gridItems.gg_col_Expdt")),
					        (String) detailRow.get((Integer) constMap.get("gridItems.gg_col_PkdDt")),(String) detailRow.get((Integer) constMap.get("gridItems.gg_col_IssueDtFmt")));

				} else if (m_TransType == UpdateClientStock.SalesBill || m_TransType == UpdateClientStock.newSalesBill) {
					// Same record as for returns; only tranTypeCaption and tranDate differ by
					// type.
					stockandSales(db, Integer.parseInt((String) detailRow.get(((Integer) constMap.get("gridItems.gg_col_Code")).intValue())), format.parse(tranDate), voucherTypeCode, tranTypeCaption,
					        oQty, 0, Double.parseDouble((String) detailRow.get((Integer) constMap.get("gridItems.gg_col_Loading_Amt"))), Double.parseDouble((String) detailRow
					                .get((Integer) constMap.get("gridItems.gg_col_Selling"))), "0", bno, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, locationId, companyId, divisionId, oBags, outletId, Integer
					                .parseInt(rowId),
					        Double.parseDouble((String) detailRow.get((Integer) constMap.get("gridItems.gg_col_NetCost"))),
					        Double.parseDouble((String) detailRow.get((Integer) constMap.get("gridItems.gg_col_Latest_transprice"))),
					        Double.parseDouble((String) detailRow.get((Integer) constMap.get("gridItems.gg_col_Mrp"))),
					        Double.parseDouble((String) detailRow.get((Integer) constMap.get("gridItems.gg_col_Tranprice"))), (String) detailRow.get((Integer) constMap.get("gridItems.gg_col_BatchNo")),
					        (String) detailRow.get((Integer) constMap.get("gridItems.gg_col_CustOfferName")), (String) detailRow.get((Integer) constMap.get("gridItems.gg_col_Expdt")),
					        (String) detailRow.get((Integer) constMap.get("gridItems.gg_col_PkdDt")),(String) detailRow.get((Integer) constMap.get("gridItems.gg_col_IssueDtFmt")));

				}
				GearsUtil.logger.log(" after inserting the stock & sales");
			}

		}
		return "";
	}

	/**
	 * A zero conversion is treated as 1 so quantities are never multiplied away; a blank cell
	 * throws.
	 */
	public double getConvQty(ArrayList detailRow, HashMap constMap) throws Exception {
		double convQty = Double.parseDouble(((String) detailRow.get((Integer) constMap.get("gridItems.gg_col_ConvQty"))));
		if (convQty == 0) {
			convQty = 1;
		}
		return convQty;
	}

	/**
	 * Swaps the first two three-character groups, so "ab/cd/efgh" becomes "cd/ab/efgh", turning
	 * day-first into month-first text; inputs shorter than six characters throw.
	 */
	public String datePharseFalse(String ddmmyy_dateformat_String) {

		String s = (ddmmyy_dateformat_String).substring(3, 6) + (ddmmyy_dateformat_String).substring(0, 3) + (ddmmyy_dateformat_String).substring(6);

		return s;
	}

	public Date datePharseTrue(String ddmmyy_dateformat_String) {
		return null;
	}

	public Date getExpDt_from_PkdDtFormat(String pkdDt_DM, String pkdDate, int shelfLife) {
		Date expdt = null;
		return expdt;
	}

	public Date getExpDt_from_ExpDtFormat(String expDate) {
		Date expdt = null;
		return expdt;
	}

	/**
	 * Inserts one MED_STOCK_SALES record built from inline literals. The expiry and packing
	 * columns and their values are added only when non-blank, in the same order in both lists, and
	 * the stock class is always 1; both dates are re-parsed with yyyy-MM-dd, so other patterns
	 * throw.
	 */
	public void stockandSales(Database db, int itemcode, Date transDate, int transType, String refNo, double qty, double freeQty, double purRate, double sellingPrice, String tag, String bno,
	        int cat1, int cat2, int cat3, int cat4, int cat5, int cat6, int cat7, int cat8, int cat9, int cat10, int mLocationId, int mCompanyId, int mDivisionId, double bags, int outletId,
	        int rowId, double purPrice, double purNet, double mrp, double minsalerate, String batchno, String custOffer, String expDate, String pkdDate, String issueFmt) throws Exception {

		String query = "Insert into MED_STOCK_SALES(MSS_ITEMCODE,MSS_TRAN_DATE,MSS_TRAN_TYPE,MSS_REF_NO,MSS_TRANS_QTY,MSS_FREE_QTY,MSS_PUR_RATE,MSS_SELLING,MSS_TAG,MSS_BNO,MSS_CAT1,MSS_CAT2 ,MSS_CAT3,MSS_CAT4,MSS_CAT5,MSS_CAT6,MSS_CAT7,MSS_CAT8,MSS_CAT9,MSS_CAT10,mss_compid,mss_diviid,mss_locaid,mss_bags,retail_outlet_id,MSS_ITEM_ROWID,MSS_PUR_PRICE,MSS_PURC_NET,MSS_MAX_RATE,MSS_MIN_SALE_RATE,MSS_BATCH_NO,MSS_CUST_OFFER,MSS_ISSUEDT_FORMAT";

		if (isNotNull(expDate)) {
			query += (",MSS_EXP_DATE");
		}
		if (isNotNull(pkdDate)) {
			query += (",MSS_PKD_DATE");
		}
		
			query += (",MSS_STOCK_CLASS) ");
			
			query += (" values (" + itemcode + "," + "'" + format.format(transDate) + "'" + "," + transType + "," + "'" + refNo + "'" + "," + qty + "," + freeQty + "," + purRate + ","
				        + sellingPrice + "," + "'" + tag + "'" + "," + bno + "," + cat1 + "," + cat2 + "," + cat3 + "," + cat4 + "," + cat5 + "," + cat6 + "," + cat7 + "," + cat8 + "," + cat9
				        + "," + cat10 + "," + mCompanyId + "," + mDivisionId + "," + mLocationId + "," + bags + "," + outletId + "," + rowId + "," + purPrice + "," + purNet + "," + mrp + "," + minsalerate
				        + "," + "'" + batchno + "'" + "," + "'" + custOffer + "'" + "," + "'" + issueFmt + "'");
			

			if (isNotNull(expDate)) {
				query += (",'" + format.format(format.parse(expDate)) + "'");
			}
			if (isNotNull(pkdDate)) {
				query += (",'" + format.format(format.parse(pkdDate)) + "'");
			}
		query += (",1)");

		GearsUtil.logger.log( " bef inserting the stock & sales" + query);
		db.execute(query, new String[0]);
		GearsUtil.logger.log(" after inserting the stock & sales");

	}


	/**
	 * Returns the first row's second column (index 1) as text, so the query must select at least
	 * two columns; it gives "0" when there is no row and logs and returns "0" on error.
	 */
	public static String getValueFromTbl(Database db, String query) {
		String value = "0";
		try {
			ResultSet rs = db.execute(query, new String[0]);
			if (rs.isValidRow()) {
				value = (rs.getFieldAsString(1));
			}
			rs.close();
		} catch (Exception e) {
			GearsUtil.logger.log(" printStackTrace : " + e.getMessage());

		}
		return value;

	}

	/**
	 * Runs a statement without bound values; errors are logged and swallowed, so callers cannot
	 * see a failure.
	 */
	public void updateQuery(Database db, String query) {
		try {
			db.execute(query, new String[0]);
		} catch (Exception e) {
			GearsUtil.logger.log(" printStackTrace : " + e.getMessage());

		}
	}

	/**
	 * Sums mid_bal_stock for the item, stock class (missing treated as 1), outlet, company,
	 * division and location, and returns that sum only when it is below |qty|, otherwise -1.
	 * Needing 5 with 3 on hand returns 3; with 8 on hand it returns -1. A failed query returns 0,
	 * which saveDetail treats as a shortage.
	 */
	public double validateQuantity(Database db, int itemCode, int retailOutletId, double qty, int companyId, int divisionId, int locationId, int stockClass) {
		ResultSet rs = null;
		double result = -1;
		double availQuantity = 0;
		try {
			GearsUtil.logger.log(" inside the validate qty");
			
			StringBuffer query = new StringBuffer(100);
			query.append("select sum(ifnull(mid_bal_stock,0)) stock from med_item_dtl where mid_item_code=");
			query.append(itemCode);
			query.append(" and ifnull(mid_stock_class,1)=");
			query.append(stockClass);
			query.append(" and retail_outlet_id=");
			query.append(retailOutletId);
			query.append(" and mid_compid=");
			query.append(companyId);
			query.append(" and mid_diviid=");
			query.append(divisionId);
			query.append(" and mid_locaid=");
			query.append(locationId);
			GearsUtil.logger.log( " before executing the query :inside the validate qty");
			rs = db.execute(query.toString(), new String[0]);
			GearsUtil.logger.log( " after executing the query :inside the validate qty");
			if (rs.isValidRow()) {
				availQuantity = rs.getFieldAsDouble(0);
			}
			rs.close();
			GearsUtil.logger.log( " after taking the quantity :inside the validate qty");
			if (availQuantity < Math.abs(qty)) {
				result = availQuantity;
			}
		} catch (Exception e) {
			GearsUtil.logger.log(" printStackTrace : " + e.getMessage());
			result = 0;
		}
		return result;
	}

	/**
	 * SalesReturn reads RESULT.SEQNO and the sales types RESULT.BILL_ID; any other type gets an
	 * empty string.
	 */
	public String getBillNo(int m_TransType, HashMap resultMap) {
		String billNo = "";

		if (m_TransType == UpdateClientStock.SalesReturn) {
			billNo = (String) resultMap.get("RESULT.SEQNO");
		} else if (m_TransType == UpdateClientStock.SalesBill || m_TransType == UpdateClientStock.newSalesBill) {
			billNo = (String) resultMap.get("RESULT.BILL_ID");
		}
		return billNo;
	}

	/**
	 * False for null, blank, and the words "null" or "unndefined" in any case after trimming, so
	 * such placeholder text counts as missing.
	 */
	public static boolean isNotNull(String text) {
		if (text != null && text.trim().length() > 0 && !text.trim().equalsIgnoreCase("null") && !text.trim().equalsIgnoreCase("unndefined")) {
			return true;
		}
		return false;
	}

	/**
	 * Marks each serial of the row as sold on this bill. Only serials at this outlet and location
	 * that are not yet on a local bill (null or 0) and have stock class 1 change; element 1 is the
	 * serial number, element 6 the batch row id and element 2 the second serial value. Each serial
	 * also gets a med_serialno_trans record.
	 */
	public void updateSerializedItems(Database db, int m_TransType, String seqNo, String tranType, String itemCode, int retailOutletId, int compId, int diviId, int locaId,
	        ArrayList serialItemList, String pBillNo,String counterCode,String tsid, String itemsno) throws Exception {

		StringBuffer query = new StringBuffer(100);
		ArrayList serial;
		ArrayList valueList = new ArrayList();
		int s = serialItemList.size();

		query.append("UPDATE serialnoentry set status=1,sale_bill_type=?,sale_bill_no=?,batch_rowid=?,sale_pbill_no=?,sale_counter_code=?,tsid=? where "
		 + "RETAIL_OUTLET_ID=? AND ITEMID=? AND SERIAL1=? AND SN_LOCAID=? AND (SALE_PBILL_NO IS NULL OR SALE_PBILL_NO=0) AND ifnull(SN_STOCK_CLASS,1)=1");
		for (int i = 0; i < s; i++) {
			serial = (ArrayList) serialItemList.get(i);

			GearsUtil.logger.log( " after update serilized details" + serial);

			valueList.clear();
			// Bind order must follow the placeholders: six SET values, then outlet, item, serial
			// and location.
			valueList.add(tranType);
			valueList.add(seqNo);
			
			valueList.add(((String) serial.get(6)));
			valueList.add(pBillNo);
			valueList.add(counterCode);
			valueList.add(tsid);
			valueList.add(String.valueOf(retailOutletId));
			valueList.add(itemCode);
			valueList.add(((String) serial.get(1)));
			valueList.add(String.valueOf(locaId));

			String[] valuearr = new String[valueList.size()];
			valueList.toArray(valuearr);
			db.execute(query.toString(), valuearr);

			GearsUtil.logger.log( " after update serilized details");
			this.addSerializedTrans(db, m_TransType, 1, seqNo, tranType, ((String) serial.get(6)), itemCode, retailOutletId, itemsno,pBillNo,companyId,divisionId,locationId,(String)serial.get(1),"",(String)serial.get(2),tsid,counterCode);
			GearsUtil.logger.log(" after add serial transaction");
		}

	}

	/**
	 * Puts each returned serial back in stock (status 0) and clears its sale data, but only where
	 * it was sold with bill type SA; it records the return's local bill, counter, TSID and bill
	 * number, and adds a med_serialno_trans record for each serial.
	 */
	public void updateReturnedSerializedItems(Database db, int m_TransType, String seqNo, String tranType, String itemCode, int retailOutletId, int compId, int diviId, int locaId,
	        ArrayList serialItemList, String rowId,String pBillNo,String counterCode, String tsid, String counterSeq,String itemsno) throws Exception {

		StringBuffer query = new StringBuffer(100);
		ArrayList serial;

		int s = serialItemList.size();

		ArrayList valueList = new ArrayList();

		for (int i = 0; i < s; i++) {
			serial = (ArrayList) serialItemList.get(i);

			query.setLength(0);

			query
			        .append("UPDATE serialnoentry set status=0,sale_bill_type=null,sale_bill_no=0,sale_pbill_no=0,ret_pbill_no=?,ret_counter_code=?,ret_serial2=?,tsid=?,ret_bill_no=? where "
			                + "retail_outlet_id=? and itemid=? and serial1=? and sn_locaid=? and ifnull(sn_stock_class,1)=1 and sale_bill_type in ('SA') ");

			valueList.clear();
			// ret_serial2 receives element 1, the same value matched as serial1.
			valueList.add(pBillNo);
			valueList.add(counterCode);
			valueList.add(((String) serial.get(1)));
			valueList.add(tsid);
			valueList.add(seqNo);
			valueList.add(String.valueOf(retailOutletId));
			valueList.add(itemCode);
			valueList.add(((String) serial.get(1)));
			valueList.add(String.valueOf(locaId));
			
			String[] valuearr = new String[valueList.size()];
			valueList.toArray(valuearr);
			db.execute(query.toString(), valuearr);

			this.addSerializedTrans(db, m_TransType, 1, seqNo, tranType, ((String) serial.get(6)), itemCode, retailOutletId, itemsno,pBillNo,companyId,divisionId,locationId,(String)serial.get(1),"",(String)serial.get(2),tsid,counterCode);

		}
	}

	/**
	 * Inserts one serial movement with twelve bound values; status is always 0 and stock class 1.
	 */
	public void addSerializedTrans(Database db, int m_TransType, int qty, String seqNo, String tranType, String rowId, String itemCode, int retailOutletId, String sno,String pBillNo,int compId,int diviId,int locaId,String serialNo,String operation,String serialNo2, String tsid, String counterCode) throws Exception {
		StringBuffer query = new StringBuffer(100);
		
		query.setLength(0);
		query
				.append("insert into med_serialno_trans(MST_TRAN_TYPE,MST_TRAN_NO,MST_PBILL_NO,MST_TRAN_SLNO,MST_ITEM_CODE,MST_SERIAL_NO_1,MST_SERIAL_NO_2,MST_TRAN_ROWID,MST_LOCAID,RETAIL_OUTLET_ID,TSID,MST_COUNTERCODE,MST_STATUS,MST_STOCK_CLASS)");
		query.append(" values (?,?,?,?,?,?,?,?,?,?,?,?,0,1)");

		ArrayList valueList = new ArrayList();
		valueList.clear();
		
		// Values must stay in the column order of the insert list above.
		valueList.add(tranType);
		valueList.add(seqNo);
		valueList.add(pBillNo);
		valueList.add(sno);
		valueList.add(itemCode);
		valueList.add(serialNo);
		valueList.add(serialNo2);
		valueList.add(rowId);
		valueList.add(String.valueOf(locaId));
		valueList.add(String.valueOf(retailOutletId));
		valueList.add(tsid);
		valueList.add(counterCode);

		String[] valuearr = new String[valueList.size()];
		valueList.toArray(valuearr);

		db.execute(query.toString(), valuearr);

		GearsUtil.logger.log( " after update serilized trans");

	}

	

	/**
	 * Delegates to GWTUtil so every digest in this class formats prices through one routine, on
	 * both the building and the checking side.
	 */
	private static String fmtRateForTamperVal(String rate) {
		return GWTUtil.fmtRateForTamperVal(rate);
	}

	/**
	 * Doubles single quotes so a value such as a'b becomes a''b inside an SQL literal; null stays
	 * null.
	 */
	private static String sqlText(String text) {
		return text == null ? null : text.replace("'", "''");
	}

	/**
	 * Returns the second colon-separated part: "2:abc" gives "abc", "a:b:c" gives "b", and null or
	 * text without a colon gives "".
	 */
	private static String tamperKeyOf(String tamperVal) {
		String[] parts = tamperVal == null ? new String[0] : tamperVal.split(":");
		return parts.length > 1 ? parts[1] : "";
	}

	/**
	 * Parses text as a double, returning 0 for null, blank, placeholder or non-numeric text.
	 */
	private double val(String text) {
		double result = 0;
		if (isNotNull(text) && text.trim().length() > 0 && isNumeric(text)) {
			result = Double.parseDouble(text);
		}
		return result;
	}

	/**
	 * True when Double.parseDouble accepts the text.
	 */
	private boolean isNumeric(String text) {
		try {
			Double.parseDouble(text);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

}
