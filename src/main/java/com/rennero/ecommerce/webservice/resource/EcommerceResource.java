/*
 * A JAX-RS resource under /stockLookUp whose handlers each pass request values to a static
 * EcommerceDao call and turn the returned map into an HTTP response. The map's "code" entry
 * becomes the status and its "response" entry becomes the body, and every reply gets the same CORS
 * headers. When the DAO call throws, the handler logs the exception and puts code 400 and a JSON
 * error string, built from the exception message, into its own map. No state is shared across
 * requests except the static logger.
 */
package com.rennero.ecommerce.webservice.resource;

import com.rennero.ecommerce.model.EcomCategory;
import com.rennero.ecommerce.webservice.dao.EcommerceDao;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/stockLookUp")
public class EcommerceResource {

	private static final Logger LOG = Logger.getLogger("EcommerceResource.class");
	
	@GET
	@Path("/getOutlets")
	@Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	@Produces({MediaType.APPLICATION_XML,  MediaType.APPLICATION_JSON })
	public Object getOutlets() {
		// The empty map is what the catch block writes into. When the DAO throws, the assignment
		// below never completes, so the error entries go into this map.
		Map<String, Object> responseMap = new LinkedHashMap<String, Object>();
		
		try {
			responseMap = EcommerceDao.getOutlets();
		} catch (Exception e) {
			LOG.log(Level.SEVERE, "Exception while getting outlets", e);
			responseMap.put("code", 400);
			responseMap.put("response", "{\"error\":\"" + e.getMessage() + "\"}");
		}
		
		// The DAO's map must hold a "code" entry. Parsing its toString accepts either an Integer
		// or a digit string, such as 200 or "200".
		return Response.status(Integer.parseInt(responseMap.get("code").toString())).header("Access-Control-Allow-Origin", "*")
						.header("Access-Control-Allow-Headers", "*").header("Access-Control-Allow-Methods", "GET")
						.entity(responseMap.get("response")).build();
	}
	
	@GET
	@Path("/getItems")
	@Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	@Produces({MediaType.APPLICATION_XML,  MediaType.APPLICATION_JSON })
	public Object getItems() {
		Map<String, Object> responseMap = new LinkedHashMap<String, Object>();
		
		try {
			responseMap = EcommerceDao.getItems();
		} catch (Exception e) {
			LOG.log(Level.SEVERE, "Exception while getting items", e);
			responseMap.put("code", 400);
			responseMap.put("response", "{\"error\":\"" + e.getMessage() + "\"}");
		}
		
		return Response.status(Integer.parseInt(responseMap.get("code").toString())).header("Access-Control-Allow-Origin", "*")
				.header("Access-Control-Allow-Headers", "*").header("Access-Control-Allow-Methods", "GET")
				.entity(responseMap.get("response")).build();
	}
	
	@POST
	@Path("/getOutletStock")
	@Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	@Produces({MediaType.APPLICATION_XML,  MediaType.APPLICATION_JSON })
	public Object getOutletStockDetails(@QueryParam("itemId") int itemId, @QueryParam("outletName") List<String> outletList, 
				@QueryParam("productType") String productType, EcomCategory ecomCategory){
		Map<String, Object> responseMap = new LinkedHashMap<String, Object>();
		
		// The request is rejected with 400 before the DAO is reached if no outlet is given or
		// itemId is 0. A missing int query parameter also arrives as 0, so ?outletName=A alone is
		// rejected.
		if (outletList.size() == 0 || itemId == 0) {
			responseMap.put("code", 400);
			responseMap.put("response", "{\"error\":\"Outlets & Item must be selected to proceed\"}");
		}
		else {
			try {
				responseMap = EcommerceDao.getOutletStockDetails(itemId, outletList, productType, ecomCategory);
			} catch (IOException e) {
				LOG.log(Level.SEVERE, "Exception while getting outletName stock", e);
				responseMap.put("code", 400);
				responseMap.put("response", "{\"error\":\"" + e.getMessage() + "\"}");
			}
		}
		
		return Response.status(Integer.parseInt(responseMap.get("code").toString())).header("Access-Control-Allow-Origin", "*")
				.header("Access-Control-Allow-Headers", "*").header("Access-Control-Allow-Methods", "GET")
				.entity(responseMap.get("response")).build();
	}
	
	@GET
	@Path("/categories")
	@Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	@Produces({MediaType.APPLICATION_XML,  MediaType.APPLICATION_JSON })
	public Object getCategoriesHead(@QueryParam("itemId") int itemId, @QueryParam("verticalId") int verticalId){
		Map<String, Object> responseMap = new LinkedHashMap<String, Object>();
		
		try {
			responseMap = EcommerceDao.getCategoryHeader(itemId, verticalId);
		} catch (Exception e) {
			LOG.log(Level.SEVERE, "Exception while getting categories header name", e);
			responseMap.put("code", 400);
			responseMap.put("response", "{\"error\":\"" + e.getMessage() + "\"}");
		}
		
		return Response.status(Integer.parseInt(responseMap.get("code").toString())).header("Access-Control-Allow-Origin", "*")
				.header("Access-Control-Allow-Headers", "*").header("Access-Control-Allow-Methods", "GET")
				.entity(responseMap.get("response")).build();
	}
	
	@POST
	@Path("/getMatrixCategories")
	@Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	@Produces({MediaType.APPLICATION_XML,  MediaType.APPLICATION_JSON })
	public Object getMatrixCategories(@QueryParam("itemId") int itemId, EcomCategory category, @QueryParam("isOutletStockDetails") @DefaultValue("false") Boolean isOutletStockDetails){
		Map<String, Object> responseMap = new LinkedHashMap<String, Object>();
		
		try {
			// The flag defaults to false when absent, so it is never null when unboxed. False
			// selects getMatrixCategories, and true selects the stock-including variant with the
			// same arguments.
			if(isOutletStockDetails) {
				responseMap = EcommerceDao.getMatrixCategoriesWithStock(category, itemId);
			}
			else {
				responseMap = EcommerceDao.getMatrixCategories(category, itemId);
			}
		} catch (Exception e) {
			LOG.log(Level.SEVERE, "Exception while getting categories header name", e);
			responseMap.put("code", 400);
			responseMap.put("response", "{\"error\":\"" + e.getMessage() + "\"}");
		}
		
		return Response.status(Integer.parseInt(responseMap.get("code").toString())).header("Access-Control-Allow-Origin", "*")
				.header("Access-Control-Allow-Headers", "*").header("Access-Control-Allow-Methods", "GET")
				.entity(responseMap.get("response")).build();
	}
}
