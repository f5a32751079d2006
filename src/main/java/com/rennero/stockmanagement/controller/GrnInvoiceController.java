/*
 * Exposes v1 endpoints for updating GRN invoice details, updating the tax configuration and
 * reading the purchase formula. All three delegate to a GrnInvService built over a new
 * GrnInvoiceDAO in the constructor, and two of them turn the result into a Jersey Response.
 */
package com.rennero.stockmanagement.controller;

import com.rennero.stockmanagement.grn.GrnInvService;
import com.rennero.stockmanagement.grn.GrnInvoiceDAO;
import com.rennero.stockmanagement.model.ApiResponse;
import com.rennero.stockmanagement.model.GrnInvoice;
import com.rennero.stockmanagement.model.TaxConfiguration;
import com.rennero.stockmanagement.util.Utils;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("v1")
public class GrnInvoiceController extends BaseController {
    private GrnInvService grnInvoiceService;

    public GrnInvoiceController() {
        grnInvoiceService = new GrnInvService(new GrnInvoiceDAO());
    }

    @POST
    @Path("invoice")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public ApiResponse invoiceUpdate(GrnInvoice record) {
        // Utils.logTime wraps the whole service call under the given label, and the service's
        // ApiResponse comes back through it as the reply.
        return Utils.logTime(() -> grnInvoiceService.updateInvoiceDetails(record), "invoiceUpdate whole method");
    }

    /**
     * The leading slash makes no difference under the class path, so this resolves as
     * v1/taxconfig.
     */
    @PUT
    @Path("/taxconfig")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public Response taxConfigurationUpdate( TaxConfiguration taxConfiguration) {
        return grnInvoiceService.updateTaxConfiguration(taxConfiguration).toJerseyResponse();
    }

    @GET
    @Path("/purchaseformula")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public Response getPurchaseForumla() {
        return grnInvoiceService.getPurchaseFormula().toJerseyResponse();
    }
}
