/*
 * Exposes v1 endpoints for main categories, sub-categories and raising purchase orders, passing
 * each call straight to a CommonDataService that the constructor creates. Query parameters that
 * are absent arrive as null boxed values and are handed to the service unchanged. Three of the
 * four endpoints convert the service result into a Jersey Response with toJerseyResponse, while
 * the sub-category POST returns the ApiResponse itself for the JSON provider to serialize.
 */
package com.rennero.stockmanagement.controller;

import com.rennero.stockmanagement.model.ApiResponse;
import com.rennero.stockmanagement.model.Category;
import com.rennero.stockmanagement.model.PODetails;
import com.rennero.stockmanagement.schedule.CommonDataService;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("v1")
public class CommonDataController extends BaseController {
    private CommonDataService commonDataService;

    /**
     * Each controller instance builds its own service rather than receiving one.
     */
    public CommonDataController() {
        commonDataService = new CommonDataService();
    }

    @GET
    @Path("maincategories")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public Response getMainCategories(@QueryParam("department_code") Long departmentCode) {
        return commonDataService.getMainCategories(departmentCode).toJerseyResponse();
    }

    @GET
    @Path("subcategories")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public Response getSubCategories(@QueryParam("main_category_code") String mainCategoryCode, @QueryParam("assignee_id") Long assigneeId) {
        return commonDataService.getSubCategories(mainCategoryCode, assigneeId).toJerseyResponse();
    }

    /**
     * Shares the subcategories path with the GET above; JAX-RS chooses between them by HTTP
     * method.
     */
    @POST
    @Path("subcategories")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public ApiResponse setSubCategories(List<Category> subCategories) {
        return commonDataService.setSubCategories(subCategories);
    }

    @POST
    @Path("purchase/raisePO")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public Response raisePO(PODetails poDetails) {
        return commonDataService.raisePO(poDetails).toJerseyResponse();
    }
}
