/*
 * Serves a paged product feed under pricechecker/v1/items. The service's Try of products is mapped
 * into a ProductSyncResponse carrying the page, a next-page cursor and a total count, then folded
 * into a success or failure ApiResponse and converted to a Jersey Response.
 */
package com.rennero.stockmanagement.controller;

import com.rennero.stockmanagement.model.ApiResponse;
import com.rennero.stockmanagement.model.Product;
import com.rennero.stockmanagement.model.ProductSyncResponse;
import com.rennero.stockmanagement.schedule.PriceCheckerService;

import java.util.OptionalLong;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("pricechecker/v1")
public class PriceCheckerController extends BaseController {
    private PriceCheckerService priceCheckerService;

    public PriceCheckerController() {
        priceCheckerService = new PriceCheckerService();
    }

    @GET
    @Path("items")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public Response fetchProductData(@QueryParam("timestamp") Long timestamp, @QueryParam("page_size") Integer pageSize) {
        return priceCheckerService
                .getProducts(timestamp, pageSize)
                .map(products -> {
                    ProductSyncResponse response = new ProductSyncResponse();
                    // The next cursor is the largest product timestamp in this page; an empty page
                    // leaves nextPageTs unset.
                    OptionalLong maxTs = products.stream().mapToLong(Product::getTimestamp).max();
                    maxTs.ifPresent(response::setNextPageTs);
                    response.setProductData(products);
                    response.setTotalRecordsCount(priceCheckerService.getTotalRecords());
                    // A full page signals more data, e.g. page_size 50 with 50 products gives
                    // true, while 37 products gives false.
                    response.setNextPage(products.size() >= pageSize);
                    return response;
                })
                .fold(ApiResponse::failure, ApiResponse::success)
                .toJerseyResponse();
    }
}
