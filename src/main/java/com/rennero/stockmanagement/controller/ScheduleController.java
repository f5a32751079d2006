/*
 * Exposes the main v1 endpoints for stock work: a status check, a POS data push, single and bulk
 * stock updates, saving configs, sale count analytics, paged product data, item details, bulk
 * update status, device registration and system stock lookup. Each endpoint delegates to a
 * ScheduleService built over a new ScheduleDAO in the constructor. Most convert the service result
 * into a Jersey Response, while a few return an ApiResponse directly.
 */
package com.rennero.stockmanagement.controller;

import com.fasterxml.jackson.annotation.JsonView;
import com.rennero.posdata.core.sync.CustomDataSyncRunner;
import com.rennero.stockmanagement.model.ApiResponse;
import com.rennero.stockmanagement.model.CountingData;
import com.rennero.stockmanagement.model.DeviceInfo;
import com.rennero.stockmanagement.model.DiscrepancyRecord;
import com.rennero.stockmanagement.model.UpdateStockRequest;
import com.rennero.stockmanagement.model.Views;
import com.rennero.stockmanagement.schedule.ScheduleDAO;
import com.rennero.stockmanagement.schedule.ScheduleService;
import com.rennero.stockmanagement.util.Utils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("v1")
public class ScheduleController extends BaseController {
    private ScheduleService scheduleService;

    public ScheduleController() {
        this.scheduleService = new ScheduleService(new ScheduleDAO());
    }

    @GET
    @Path("status")
    @Produces(MediaType.APPLICATION_JSON)
    public ApiResponse status() {
        // Returns a fixed message without calling the service, so it only shows that the
        // application is serving requests.
        return ApiResponse.success("Application up and running successfully");
    }

    @GET
    @Path("pushposdata")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public ApiResponse pushPOSData() {
        // The custom data sync runner is invoked first, through a direct call to run rather than
        // on a new thread, and only then does the service push run.
        new CustomDataSyncRunner().run();
        return scheduleService.executePOSDataPush();
    }

    @POST
    @Path("stockupdate")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public ApiResponse stockUpdate(DiscrepancyRecord record) {
        // Wraps the single record in a one-item UpdateStockRequest with both the discard-all and
        // update-all flags off, then sends it through the same updateSystemStock call that
        // stock/update uses.
        UpdateStockRequest request = new UpdateStockRequest();
        request.setDiscrepancyRecords(Arrays.asList(record));
        request.setDiscardAllPendingRecords(false);
        request.setUpdateAllPendingRecords(false);
        return Utils.logTime(() -> scheduleService.updateSystemStock(request), "stockUpdate whole method");
    }

    @POST
    @Path("stock/update")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public Response stockUpdateV2(UpdateStockRequest record, @DefaultValue("false") @QueryParam("async") Boolean async) {
        // async is false when the query parameter is absent; with async=true the asynchronous
        // service call is used instead, and logTime times the chosen call including its conversion
        // to a Response.
        return Utils.logTime(() -> async ? scheduleService.updateSystemStockAsync(record).toJerseyResponse()
                : scheduleService.updateSystemStock(record).toJerseyResponse(), "stockUpdateV2 whole method");
    }

    @PUT
    @Path("configs")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public ApiResponse saveConfigs(Map<String,Object> configs) {
        return scheduleService.saveConfigs(configs);
    }

    @GET
    @Path("analytics/salecount")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public Response fetchSaleCountData(@QueryParam("fromDate") String fromDate,
                                       @QueryParam("toDate") String toDate,
                                       @QueryParam("fromHour") Integer fromHour,
                                       @QueryParam("toHour") Integer toHour) {
        // Dates arrive as raw strings and hours as nullable Integers, and all are passed on as
        // given.
        return scheduleService.fetchSaleCountAnalyticsData(fromDate, toDate, fromHour, toHour).toJerseyResponse();
    }

    @GET
    @Path("productdata")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public Response fetchProductData(@QueryParam("next_page_key") Long pageKey,
                                     @QueryParam("page_size") int pageSize,
                                     @QueryParam("sale_period_months") Integer salePeriodMonths
    ) {
        // An absent sale_period_months becomes 3; page_size binds to a primitive int, so an absent
        // value arrives as 0, while an absent next_page_key is null.
        return scheduleService
                .fetchProductData(pageKey, pageSize, salePeriodMonths == null ? 3 : salePeriodMonths)
                .toJerseyResponse();
    }

    /**
     * JsonView limits the serialized output to the fields marked for Views.ItemDetail.
     */
    @POST
    @Path("itemdetails")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @JsonView(Views.ItemDetail.class)
    public Response fetchItemDetails(List<CountingData> dataList) {
        return scheduleService.fetchItemDetails(dataList).toJerseyResponse();
    }

    @GET
    @Path("stock/update/status")
    @Produces(MediaType.APPLICATION_JSON)
    public Response bulkUpateStatus() {
        return scheduleService.fetchBulkUpdateStatus().toJerseyResponse();
    }

    @POST
    @Path("device/register")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public Response registerDevice(@Context HttpServletRequest request, DeviceInfo deviceInfo) {
        // The servlet request is injected through @Context and passed along with the body, so the
        // service receives request details next to the device info.
        return scheduleService.registerDevice(request, deviceInfo).toJerseyResponse();
    }

    @POST
    @Path("systemstock")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @JsonView(Views.ItemDetail.class)
    public Response fetchSystemStock(Set<Long> itemCodes) {
        return scheduleService.fetchSystemStockForItems(itemCodes).toJerseyResponse();
    }
}
