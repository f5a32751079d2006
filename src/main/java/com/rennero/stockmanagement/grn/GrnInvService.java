/*
 * Wraps GrnInvoiceDAO calls in a javaslang Try and folds each outcome into an ApiResponse, with
 * the failure on the left and the result on the right. Only invoice saving logs the error and
 * replaces it with a generic message; the other two methods return the raw exception.
 */
package com.rennero.stockmanagement.grn;

import com.rennero.stockmanagement.model.ApiResponse;
import com.rennero.stockmanagement.model.GrnInvoice;
import com.rennero.stockmanagement.model.TaxConfiguration;

import java.util.logging.Level;
import java.util.logging.Logger;

import javaslang.control.Try;

public class GrnInvService {

    private GrnInvoiceDAO grnInvoiceDAO;

    private static final Logger logger = Logger.getLogger(GrnInvService.class.getName());

    public GrnInvService(GrnInvoiceDAO grnInvoiceDAO) {
        this.grnInvoiceDAO = grnInvoiceDAO;
    }

    public ApiResponse updateInvoiceDetails(GrnInvoice grnInvoice) {

        // Order matters here. A fresh id is fetched first, the header and item rows are written
        // under it, and then the procedure is called with that id. Any exception stops the later
        // steps and becomes the failure.
        return Try.success(grnInvoice)
                .map(rec -> {
                    int id = grnInvoiceDAO.getInvoiceId();
                    logger.log(Level.INFO, "Updating invoice in temp table with id " + id);
                    grnInvoiceDAO.updateInvoiceHeader(rec.getGrnInvoiceHeader(), id);
                    grnInvoiceDAO.updateInvoiceItemdetails(rec.getGrnItemDetails(), id);
                    logger.log(Level.INFO, "Updated temp table invoking SP");
                    return grnInvoiceDAO.invokeGrnInvoiceSP(id, grnInvoice.getGrnInvoiceHeader());
                }).toEither()
                .fold(e -> {
                    logger.log(Level.SEVERE, "Error occurred while updating Invoice", e);
                    return ApiResponse.failure(new RuntimeException("Update Invoice Failed...Try Later"));
                }, ApiResponse::success);
    }

    /**
     * On success the response carries the same TaxConfiguration object that was passed in.
     */
    public ApiResponse updateTaxConfiguration(TaxConfiguration taxConfiguration) {
        return Try.success(taxConfiguration)
                .map(grnInvoiceDAO::updateTaxConfiguration)
                .toEither().fold(ApiResponse::failure, ApiResponse::success);
    }

    public ApiResponse getPurchaseFormula() {
        return Try.of(() -> grnInvoiceDAO.getPurchaseFormula())
                .toEither().fold(ApiResponse::failure, ApiResponse::success);
    }
}
