/*
 * Serves outlet, item, stock and matrix-category lookups as maps holding a numeric "code" and a
 * JSON string under "response". Outlet-wide lookups loop over the shared outlet map, build a URL
 * per outlet, call it through EcommerceUtil, and fold each reply into an item list plus a list of
 * per-outlet errors. Local lookups open a connection from ConnectionUtil, run SQL, and close the
 * result set and connection in nested finally blocks. Category slots Cat1 to Cat10 are read and
 * written through reflection on EcomCategory, and several methods reconfigure the one static
 * ObjectMapper that every call shares.
 */
package com.rennero.ecommerce.webservice.dao;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.rennero.ecommerce.model.EcomBatch;
import com.rennero.ecommerce.model.EcomCat;
import com.rennero.ecommerce.model.EcomCategories;
import com.rennero.ecommerce.model.EcomCategory;
import com.rennero.ecommerce.model.EcomCats;
import com.rennero.ecommerce.model.EcomItem;
import com.rennero.ecommerce.model.EcomItemBatch;
import com.rennero.ecommerce.model.EcomItems;
import com.rennero.ecommerce.model.EcomItemsResponse;
import com.rennero.ecommerce.model.EcomOutlet;
import com.rennero.ecommerce.model.EcomOutlets;
import com.rennero.ecommerce.model.EcomStock;
import com.rennero.ecommerce.model.MetaResponse;
import com.rennero.ecommerce.util.EcommerceUtil;
import com.rennero.ecommerce.util.HttpResponse;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.webreporter.servlet.InitWebReporterServlet;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EcommerceDao {

	private final static Logger LOG = Logger.getLogger("InitEcommerceServlet.class");

	/**
	 * One mapper shared by all methods; the configure calls below change it for every later
	 * caller, while getCategoryHeader uses a per-call writer instead.
	 */
	private static ObjectMapper mapper = EcommerceUtil.getObjectMapper();

	/**
	 * Appended to an outlet's domain URL; it already carries a query string, so
	 * getStandardProductUrl can add a filter with an ampersand.
	 */
	private final static String STANDARD_EP = "/api/v1/items?fields=itemId,stock,itemName,itemReferenceCode,salePrice,mrp&selectAll=true";
	private final static String MATRIX_EP = "/ecom/stockLookUp/getMatrixCategories";
	private final static String BATCHEXP_EP = "/api/v1/itemStockLookUp";

	/**
	 * Pieces glued into SQL text by the matrix query builders.
	 */
	private static final String AND = " and ";
	private static final String SINGLE_QUOTES = "'";
	private static final String EQUALS = " = ";
	private static final String LIKE = " LIKE ";
	private static final String PERC = "%";
	private static final String CAT = "cat";

	/**
	 * Outlet map keyed by outlet id, read once at class load; the URL builders look up domain URLs
	 * here with keys taken from iterating this same map.
	 */
	private final static Map<String, EcomOutlet> outletDetails = InitWebReporterServlet.slaOutlets;
	
	/**
	 * Maps a category column name from MED_CATEGORY_HDR to an EcomCategory setter suffix, e.g.
	 * MIH_CATEGORY_3 gives Cat3, so getCategoryHeader calls setCat3.
	 */
	private static Map<String, String> matrixCombinations = new LinkedHashMap<String, String>();
	
	static {

		matrixCombinations.put("MIH_CATEGORY_1", "Cat1");
		matrixCombinations.put("MIH_CATEGORY_2", "Cat2");
		matrixCombinations.put("MIH_CATEGORY_3", "Cat3");
		matrixCombinations.put("MIH_CATEGORY_4", "Cat4");
		matrixCombinations.put("MIH_CATEGORY_5", "Cat5");
		matrixCombinations.put("MIH_CATEGORY_6", "Cat6");
		matrixCombinations.put("MIH_CATEGORY_7", "Cat7");
		matrixCombinations.put("MIH_CATEGORY_8", "Cat8");
		matrixCombinations.put("MIH_CATEGORY_9", "Cat9");
		matrixCombinations.put("MIH_CATEGORY_10", "Cat10");
		
	}
	
	/**
	 * Lists every outlet in the shared map, in its iteration order, as one EcomOutlets JSON string
	 * with code 200.
	 */
	public static Map<String, Object> getOutlets() throws Exception {

		Map<String, Object> response = new LinkedHashMap<String, Object>();

		// Reads InitWebReporterServlet.slaOutlets at call time, so it sees whatever map that field
		// holds now rather than the reference captured at class load.
		Map<String, EcomOutlet> outletDetails = InitWebReporterServlet.slaOutlets;
		EcomOutlets outlets = new EcomOutlets();

		ArrayList<EcomOutlet> ecomOutletList = new ArrayList<EcomOutlet>();

		for (Entry<String, EcomOutlet> outletInfo : outletDetails.entrySet()) {

			ecomOutletList.add(outletInfo.getValue());
		}

		outlets.setOutlets(ecomOutletList);
		response.put("code", 200);
		response.put("response", mapper.writeValueAsString(outlets));

		return response;
	}

	/**
	 * Lists items from the local database; any failure while querying yields code 400 and an error
	 * JSON carrying the exception message instead of throwing, while a failure serialising the
	 * result still throws IOException.
	 */
	public static Map<String, Object> getItems() throws IOException {

		Map<String, Object> response = new LinkedHashMap<String, Object>();
		EcomItemsResponse itemsResponse = new EcomItemsResponse();

		// Turns root wrapping off on the shared mapper, which also affects every later call that
		// uses it.
		mapper.configure(SerializationFeature.WRAP_ROOT_VALUE, false);

		try {
			// Default source; every item gets vertical 0 unless the RPOS7 branch below replaces
			// the query.
			String query = "SELECT itemId,itemName,itemProductType,0 as verticalCode FROM vuOrderItemList group by itemId,itemName,itemProductType";
			Connection con = ConnectionUtil.getConnection();

			try {
				ResultSet rs = null;

				try {

					// Concatenating with an empty string turns a null property into the text
					// "null", so the comparison below cannot fail on null.
					String baseProduct = ConnectionUtil.getDBConfigProperty("BaseProduct") + "";
					LOG.log(Level.INFO, "Produt INFO:: " + baseProduct);

					if ("RPOS7".equalsIgnoreCase(baseProduct)) {

						query = "select MIH_ITEM_CODE as itemId,MIH_ITEM_NAME as itemName,MIH_ProdType as itemProductType,"
								+ "MIH_MITEM_TYPE as verticalCode from med_item_hdr";
					}

					rs = DatabaseUtil.getResultSet(con, query);

					ArrayList<EcomOutlet> tempData = new ArrayList<EcomOutlet>();

					while (rs.next()) {

						EcomOutlet itemResponse = new EcomOutlet();
						itemResponse.setItemId(rs.getString("itemId"));
						itemResponse.setItemName(rs.getString("itemName"));
						// Local rows carry a fixed outlet name because they come from this
						// database rather than from a remote outlet.
						itemResponse.setOutletName("Local outlet");
						itemResponse.setProductType(rs.getInt("itemProductType"));
						itemResponse.setVerticalId(rs.getInt("verticalCode"));

						tempData.add(itemResponse);
					}

					itemsResponse.setItems(tempData);
				} finally {
					// singletonList(x).get(0) returns x, so this is a plain null check; rs stays
					// null when the query call throws.
					if (Collections.singletonList(rs).get(0) != null) {
						rs.close();
					}
				}

			} finally {
				if (Collections.singletonList(con).get(0) != null) {
					con.close();
				}
			}

		} catch (Exception e) {
			LOG.log(Level.SEVERE, "Response Error:::" + e.getMessage());
			response.put("code", 400);
			response.put("response", "{\"error\":\"Invalid response from Outlet  - " + e.getMessage() + " \"}");
			return response;

		}

		response.put("code", 200);
		response.put("response", mapper.writeValueAsString(itemsResponse));

		return response;
	}

	/**
	 * Asks each selected outlet for stock of one item and merges the answers. Matrix items POST
	 * the category JSON to the matrix endpoint; others GET the standard item endpoint and, on
	 * RPOS7, also the batch endpoint. The overall code is always 200, and per-outlet failures go
	 * into the errors list instead.
	 */
	public static Map<String, Object> getOutletStockDetails(int itemId, List<String> searchOutlets, String productType, EcomCategory category)
			throws IOException {

		Map<String, Object> response = new LinkedHashMap<String, Object>();
		EcomOutlets outlets = new EcomOutlets();
		mapper.configure(SerializationFeature.WRAP_ROOT_VALUE, false);
		ArrayList<EcomOutlet> tempData = new ArrayList<EcomOutlet>();
		ArrayList<MetaResponse> tempDataError = new ArrayList<MetaResponse>();

		for (Entry<String, EcomOutlet> outletInfo : outletDetails.entrySet()) {
			// Outlets are matched by name, not by map key; any outlet whose name is missing from
			// searchOutlets is skipped.
			if(!searchOutlets.contains(outletInfo.getValue().getOutletName()))
				continue;
			
			HttpResponse responseData = null;

			if (productType != null && productType.equalsIgnoreCase("matrix")) {

				responseData = EcommerceUtil.getMatrixItems(getMatrixProductUrl(outletInfo.getKey(), itemId),
						mapper.writeValueAsString(category));

			} else {
				responseData = EcommerceUtil.getItems(getStandardProductUrl(outletInfo.getKey(), itemId));

			}

			LOG.log(Level.INFO, "Response :: " + responseData.getResponse());
			LOG.log(Level.INFO, "Response Code :: " + responseData.getResponseCode());
			// Checked in this order: 403, then any other non-200 code, then a 200 whose body
			// contains the no-records text; only the remaining replies are parsed.
			if (responseData.getResponseCode() == 403) {

				tempDataError = addErrorOutlet(outletInfo.getValue().getOutletName(),"Access Denied - Kindly update outlet latest patch to proceed", tempDataError);

			} else if (responseData.getResponseCode() != 200) {
				tempDataError = addErrorOutlet(outletInfo.getValue().getOutletName(),"Invalid Request data - Contact RenneRo Support", tempDataError);
			} else if (responseData.getResponse().contains("No records available")) {
				tempDataError = addErrorOutlet(outletInfo.getValue().getOutletName(),"No Items matched with name : " + itemId, tempDataError);
			} else {

				if (productType != null && productType.equalsIgnoreCase("matrix")) {

					EcomCategories ecomCategories = mapper.readValue(responseData.getResponse(), EcomCategories.class);
					tempData = addOutletItems(ecomCategories, tempData, outletInfo.getValue().getOutletName());

				} else {
					EcomItems items = mapper.readValue(responseData.getResponse(), EcomItems.class);

					EcomItemBatch ecomItemBatch = null;
					// Batch details are fetched only when the local base product is RPOS7; if that
					// call fails, an error is recorded but the items are still added, just without
					// batch rows.
					if ((ConnectionUtil.getDBConfigProperty("BaseProduct") + "").equalsIgnoreCase("RPOS7")) {
						HttpResponse res = EcommerceUtil.getItems(getBatchExpiryUrl(outletInfo.getKey(), itemId));
						if (res.getResponseCode() == 403) {

							tempDataError = addErrorOutlet(outletInfo.getValue().getOutletName(),
									"Access Denied - Kindly update outlet latest patch to proceed", tempDataError);

						} else if (res.getResponseCode() != 200) {
							tempDataError = addErrorOutlet(outletInfo.getValue().getOutletName(),
									"Invalid Request data - Contact RenneRo Support", tempDataError);
						} else if (res.getResponse().contains("No records available")) {
							tempDataError = addErrorOutlet(outletInfo.getValue().getOutletName(),
									"No Items matched with name : " + itemId, tempDataError);
						} else {
							ecomItemBatch = mapper.readValue(res.getResponse(), EcomItemBatch.class);
						}

					}

					tempData = addOutletItems(items, tempData, outletInfo.getValue().getOutletName(), ecomItemBatch);
				}

			}

		}
		outlets.setOutlets(tempData);
		outlets.setErrors(tempDataError);

		response.put("code", 200);
		response.put("response", mapper.writeValueAsString(outlets));

		return response;
	}

	/**
	 * Appends a name/message pair to the given list and returns that same list, so the
	 * reassignments at the call sites keep working on one object.
	 */
	private static ArrayList<MetaResponse> addErrorOutlet(String outletName, String message,ArrayList<MetaResponse> tempDataError) {

		MetaResponse errorRes = new MetaResponse();
		errorRes.setMessage(message);
		errorRes.setName(outletName);

		tempDataError.add(errorRes);

		return tempDataError;
	}

	/**
	 * With itemId 42 the URL ends in STANDARD_EP followed by &q=itemId==42; itemId 0 adds no
	 * filter and so asks for all items.
	 */
	private static String getStandardProductUrl(String outletId, int itemId) {
		String url = "";

		url += outletDetails.get(outletId).getDomainUrl() + STANDARD_EP
				+ (itemId != 0 ? ("&q=itemId==" + itemId) : "");

		return url;
	}

	/**
	 * Unlike the standard URL, itemId is always sent here, even when it is 0.
	 */
	private static String getMatrixProductUrl(String outletId, int itemId) {
		String url = "";

		url += outletDetails.get(outletId).getDomainUrl() + MATRIX_EP + "?itemId=" + itemId
				+ "&isOutletStockDetails=true";

		return url;
	}

	/**
	 * The item id goes in as a path segment, e.g. itemId 42 gives /api/v1/itemStockLookUp/42.
	 */
	private static String getBatchExpiryUrl(String outletId, int itemId) {
		String url = "";

		url += outletDetails.get(outletId).getDomainUrl() + BATCHEXP_EP + "/" + itemId;

		return url;
	}

	/**
	 * Emits one EcomOutlet per stock entry, so an item with three stock entries adds three rows,
	 * each keyed by that stock's reference code. The same batch table, built from ecomItemBatch,
	 * is attached to every row for the outlet.
	 */
	private static ArrayList<EcomOutlet> addOutletItems(EcomItems items, ArrayList<EcomOutlet> tempData,
			String outletName, EcomItemBatch ecomItemBatch) {

		for (EcomItem item : items.getItems()) {

			for (EcomStock stock : item.getStock()) {
				EcomOutlet itemResponse = new EcomOutlet();
				itemResponse.setItemId(stock.getItemReferenceCode());
				itemResponse.setItemName(item.getItemName());
				itemResponse.setPrice(stock.getSalePrice());
				itemResponse.setMrp(stock.getMrp());
				itemResponse.setStock(stock.getStock());
				itemResponse.setOutletName(outletName);
				
				// The header row is always present; with no batch data the table holds only
				// headers.
				StringBuilder batchExpiry = new StringBuilder("<table>");
				batchExpiry.append("<tr><th>Batch Name</th><th>Expiry Date</th><th>Stock</th><th>MRP</th><th>Selling Price</th></tr>");

				// batch details are only fetched for RPOS7 outlets
				if (ecomItemBatch != null) {
					for(EcomBatch ecomBatch : ecomItemBatch.getItemStockLookUp().getBatches()) { 
						
						batchExpiry.append("<tr>")
						   .append("<td>").append(escapeHtml(ecomBatch.getBatchName())).append("</td>")
						   .append("<td>").append(escapeHtml(ecomBatch.getExpiryDate())).append("</td>")
						   .append("<td>").append(escapeHtml(ecomBatch.getQty())).append("</td>")
						   .append("<td>").append(escapeHtml(ecomBatch.getMrp())).append("</td>")
						   .append("<td>").append(escapeHtml(ecomBatch.getPts())).append("</td>")
						   .append("</tr>");
					}
				}
				
				batchExpiry.append("<table>");
				
				itemResponse.setBatchExpiry(batchExpiry.toString());

				tempData.add(itemResponse);
			}

		}
		return tempData;

	}

	/**
	 * Replaces the five HTML-special characters with entities and passes every other character
	 * through, so "a<b" gives "a&lt;b"; a null value becomes the text "null" through
	 * String.valueOf.
	 */
	private static String escapeHtml(Object value) {
		String text = String.valueOf(value);
		StringBuilder escaped = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '<': escaped.append("&lt;"); break;
			case '>': escaped.append("&gt;"); break;
			case '&': escaped.append("&amp;"); break;
			case '"': escaped.append("&quot;"); break;
			case '\'': escaped.append("&#39;"); break;
			default: escaped.append(c);
			}
		}
		return escaped.toString();
	}

	/**
	 * Matrix variant: one row per category entry, with batchExpiry passed through exactly as the
	 * outlet formatted it.
	 */
	private static ArrayList<EcomOutlet> addOutletItems(EcomCategories categories, ArrayList<EcomOutlet> tempData,
			String outletName) {


		for (EcomCategory category : categories.getCategories()) {
			EcomOutlet itemResponse = new EcomOutlet();
			itemResponse.setItemId(category.getItemReferenceCode());
			itemResponse.setItemName(category.getName());
			itemResponse.setPrice(category.getSalePrice());
			itemResponse.setMrp(category.getMrp());
			itemResponse.setStock(category.getStock());
			itemResponse.setBatchExpiry(category.getBatchExpiry());
			itemResponse.setOutletName(outletName);

			tempData.add(itemResponse);

		}
		return tempData;

	}

	/**
	 * Fills the Cat1 to Cat10 display names for one item's matrix categories within one vertical.
	 * Each row's MCH_CAT_ANAME picks the setter through matrixCombinations; a name outside that
	 * map makes getMethod look for setnull and throw NoSuchMethodException.
	 */
	public static Map<String, Object> getCategoryHeader(int itemId, int verticalId) throws Exception {

		Map<String, Object> response = new LinkedHashMap<String, Object>();
		EcomCategory category = new EcomCategory();

		Connection con = ConnectionUtil.getConnection();
		try {
			ResultSet rs = null;

			try {

				String query = "select MCH_CAT_DISPLAY_NAME,MCH_CAT_ANAME from MED_CATEGORY_HDR where MCH_CAT_ANAME in (select MCDM_CAT_ANAME from MED_CATEGORY_DTL_MATRIX where "
						+ "MCDM_Item_code = ? group by MCDM_CAT_ANAME) and MCH_TYPE_CODE = ?";

				// The item and vertical ids are bound as parameters rather than spliced into the
				// SQL text.
				LOG.log(Level.INFO, query + Arrays.toString(new Integer[] { itemId, verticalId }));
				rs = DatabaseUtil.getResultSet(con, query, new Integer[] { itemId, verticalId });

				while (rs.next()) {

					category.getClass()
							.getMethod("set" + matrixCombinations.get(rs.getString("MCH_CAT_ANAME")), String.class)
							.invoke(category, rs.getString("MCH_CAT_DISPLAY_NAME"));

				}
				response.put("code", 200);

				// Wraps only this output in a root name through a writer, leaving the shared
				// mapper's setting unchanged.
				response.put("response", mapper.writer().with(SerializationFeature.WRAP_ROOT_VALUE).writeValueAsString(category));
			} finally {
				if (Collections.singletonList(rs).get(0) != null) {
					rs.close();
				}
			}

		} finally {
			if ((con != null) && Collections.singletonList(con).get(0) != null) {
				con.close();
			}
		}

		return response;

	}

	/**
	 * Lists the category values of an item that match the filled slots of category. For a category
	 * with only cat2 set to "Red", the query gains: and MCDM_CAT_ANAME = 'MIH_CATEGORY_2' and
	 * MCD_CAT_NAME LIKE '%Red%'. With no slots filled, every category row of the item is returned.
	 */
	public static Map<String, Object> getMatrixCategories(EcomCategory category, int itemId) throws Exception {

		Map<String, Object> response = new LinkedHashMap<String, Object>();

		Connection con = ConnectionUtil.getConnection();
		try {
			ResultSet rs = null;

			try {

				ArrayList<EcomCat> categoriesList = new ArrayList<EcomCat>();

				StringBuilder query = new StringBuilder();

				query.append("select MCD_CAT_NAME,MCD_CAT_CODE from MED_CATEGORY_DTL_MATRIX inner join "
						+ "MED_CATEGORY_DTL on MCDM_Cat_Code = MCD_CAT_CODE ");
				query.append("where MCDM_Item_code = ").append(itemId);

				for (int i = 1; i <= 10; i++) {
					// Requires EcomCategory to expose getCat1 through getCat10 returning String; a
					// missing getter throws NoSuchMethodException and a non-String return throws
					// ClassCastException.
					String cat = (String) category.getClass().getMethod("getCat" + i).invoke(category);

					// Single quotes in the value are doubled so it stays inside the SQL string
					// literal; null slots add no filter.
					if (cat != null)
						query.append(AND).append("MCDM_CAT_ANAME").append(EQUALS).append(SINGLE_QUOTES)
								.append("MIH_CATEGORY_").append(i).append(SINGLE_QUOTES).append(AND)
								.append("MCD_CAT_NAME").append(LIKE).append(SINGLE_QUOTES).append(PERC)
								.append(cat.replace("'", "''")).append(PERC).append(SINGLE_QUOTES);
				}

				LOG.log(Level.INFO, "Matrix Sub Query::  " + query);

				rs = DatabaseUtil.getResultSet(con, query.toString());

				while (rs.next()) {
					EcomCat cat = new EcomCat();
					cat.setCatName(rs.getString("MCD_CAT_NAME"));
					cat.setCatCode(rs.getInt("MCD_CAT_CODE"));
					categoriesList.add(cat);

				}

				// An empty result is still code 200, carrying the no-records text that
				// getOutletStockDetails looks for in outlet replies.
				if (categoriesList.size() == 0)
					response.put("response", "{\"error\":\"No records available\"}");
				else {

					EcomCats ecomCategories = new EcomCats(categoriesList);

					mapper.configure(SerializationFeature.WRAP_ROOT_VALUE, false);
					response.put("response", mapper.writeValueAsString(ecomCategories));
				}
				response.put("code", 200);

			} finally {
				if (Collections.singletonList(rs).get(0) != null) {
					rs.close();
				}
			}

		} finally {
			if ((con != null) && Collections.singletonList(con).get(0) != null) {
				con.close();
			}
		}

		return response;
	}

	/**
	 * Returns stock rows of vu_sla_matrixItems for the item, filtered by exact equality on each
	 * filled catN, each row with its own HTML batch table. For every matching row a second query
	 * on vuItemBatchDetails runs on the same connection, filtered by that row's own cat1 to cat10
	 * values.
	 */
	public static Map<String, Object> getMatrixCategoriesWithStock(EcomCategory category, int itemId)
			throws Exception {

		Map<String, Object> response = new LinkedHashMap<String, Object>();

		Connection con = ConnectionUtil.getConnection();
		try {
			
			ResultSet rs = null;

			try {
				ResultSet rsBE = null;

				try {

					ArrayList<EcomCategory> categoriesList = new ArrayList<EcomCategory>();

					StringBuilder query = new StringBuilder();
					StringBuilder queryBatchExpiry = new StringBuilder();

					// The item id is written as a quoted string literal, and the filters below use
					// exact equality, unlike the LIKE matching in getMatrixCategories.
					query.append("select * from vu_sla_matrixItems where id = '").append(itemId).append("'");

					String baseProduct = ConnectionUtil.getDBConfigProperty("BaseProduct") + "";

					for (int i = 1; i <= 10; i++) {
						String cat = (String) category.getClass().getMethod("getCat" + i).invoke(category);

						if (cat != null)
							query.append(AND).append(CAT).append(i).append(EQUALS).append(SINGLE_QUOTES)
									.append(cat.replace("'", "''")).append(SINGLE_QUOTES);
								
					}
					
					LOG.log(Level.INFO, "Matrix Sub Query::  " + query);

					rs = DatabaseUtil.getResultSet(con, query.toString());

					while (rs.next()) {
						EcomCategory ecomCategory = new EcomCategory();
						ecomCategory.setName(rs.getString("name"));
						ecomCategory.setItemReferenceCode(rs.getString("id"));
						ecomCategory.setSalePrice(rs.getFloat("sellingPrice"));
						ecomCategory.setStock(rs.getInt("stock"));
						ecomCategory.setMrp(rs.getFloat("mrp"));
						
						StringBuilder batchExpiry = null;
						
						try {
							queryBatchExpiry = new StringBuilder("select * from vuItemBatchDetails where itemId = '").append(rs.getString("id")).append("'");

							for (int i = 1; i <= 10; i++) {
								
									// Uses the current row's column values rather than the
									// request, so each batch table matches that row's exact
									// category combination.
									if (rs.getString(CAT +  i) != null)
									queryBatchExpiry.append(AND).append(CAT).append(i).append(EQUALS).append(SINGLE_QUOTES)
											.append(rs.getString(CAT+i).replace("'", "''")).append(SINGLE_QUOTES);
										
							}

							LOG.log(Level.INFO, "Matrix Sub Query Batch & Expiry::  " + queryBatchExpiry);
							
							rsBE = DatabaseUtil.getResultSet(con, queryBatchExpiry.toString());
							
							batchExpiry = new StringBuilder("<table>");
							batchExpiry.append("<tr><th>Batch Name</th><th>Expiry Date</th><th>Stock</th><th>MRP</th><th>Selling Price</th></tr>");

							while(rsBE.next()) { 
															
								batchExpiry.append("<tr>")
								   .append("<td>").append(escapeHtml(rsBE.getString("batchName"))).append("</td>")
								   .append("<td>").append(escapeHtml(rsBE.getString("expiryDate"))).append("</td>")
								   .append("<td>").append(escapeHtml(rsBE.getString("qty"))).append("</td>")
								   .append("<td>").append(escapeHtml(rsBE.getString("MRP"))).append("</td>")
								   .append("<td>").append(escapeHtml(rsBE.getString("PTS"))).append("</td>")
								   .append("</tr>");
							}
					
							batchExpiry.append("<table>");
						}
						catch(Exception e) {

							// When the batch lookup throws, the exception message stands in for
							// the table and the row is still added to the list.
							batchExpiry = new StringBuilder(e.getMessage());
							LOG.log(Level.WARNING, "Exception while Batch Expiry Update", e);

						}

						ecomCategory.setBatchExpiry(batchExpiry.toString());
						categoriesList.add(ecomCategory);

					}

					if (categoriesList.size() == 0)
						response.put("response", "{\"error\":\"No records available\"}");
					else {

						EcomCategories ecomCategories = new EcomCategories(categoriesList);
						
						mapper.configure(SerializationFeature.WRAP_ROOT_VALUE, false);
						response.put("response", mapper.writeValueAsString(ecomCategories));
					}
					response.put("code", 200);

				} finally {
					// Resources close from the inside out: the batch result set first, then the
					// main result set, then the connection.
					if (Collections.singletonList(rsBE).get(0) != null) {
						rsBE.close();
					}
				}

			} finally {
				if (Collections.singletonList(rs).get(0) != null) {
					rs.close();
				}
			}

		} finally {
			if ((con != null) && Collections.singletonList(con).get(0) != null) {
				con.close();
			}
		}

		return response;
	}

}
