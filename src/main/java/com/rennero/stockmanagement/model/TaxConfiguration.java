/*
 * Links a supplier code to a tax code with a default flag, read from and written to the JSON keys
 * supplier_code, tax_code and default.
 */
package com.rennero.stockmanagement.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TaxConfiguration {

    @JsonProperty("supplier_code")
    private Long supplierCode;

    @JsonProperty("tax_code")
    private Long taxCode;

    /**
     * Null when default is absent; unboxing it then throws NullPointerException.
     */
    @JsonProperty("default")
    private Boolean isDefault;

    public Long getSupplierCode() {
        return supplierCode;
    }

    public void setSupplierCode(Long supplierCode) {
        this.supplierCode = supplierCode;
    }

    public Long getTaxCode() {
        return taxCode;
    }

    public void setTaxCode(Long taxCode) {
        this.taxCode = taxCode;
    }

    public Boolean getDefault() {
        return isDefault;
    }

    public void setDefault(Boolean aDefault) {
        isDefault = aDefault;
    }
}
