/*
 * Pairs one header object with a list of item lines read from the JSON keys grn_invoice_header and
 * grn_item_details, ignoring unknown keys.
 */
package com.rennero.stockmanagement.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GrnInvoice {
    @JsonProperty("grn_invoice_header")
    private GrnInvoiceHeader grnInvoiceHeader;

    @JsonProperty("grn_item_details")
    private List<GrnItemDetails> grnItemDetails;

    public GrnInvoiceHeader getGrnInvoiceHeader() {
        return grnInvoiceHeader;
    }

    public void setGrnInvoiceHeader(GrnInvoiceHeader grnInvoiceHeader) {
        this.grnInvoiceHeader = grnInvoiceHeader;
    }

    /**
     * Returns the held list itself, or null when grn_item_details was absent, so check for null
     * before iterating.
     */
    public List<GrnItemDetails> getGrnItemDetails() {
        return grnItemDetails;
    }

    public void setGrnItemDetails(List<GrnItemDetails> grnItemDetails) {
        this.grnItemDetails = grnItemDetails;
    }
}
