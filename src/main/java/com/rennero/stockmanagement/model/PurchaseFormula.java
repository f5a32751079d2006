/*
 * Describes one purchase formula by name, id and description plus a default flag, each bound to a
 * snake_case JSON key through @JsonProperty.
 */
package com.rennero.stockmanagement.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PurchaseFormula {

    @JsonProperty("formula_name")
    private String formulaName;

    @JsonProperty("formula_id")
    private Long formulaId;

    @JsonProperty("formula_description")
    private String formulaDescription;

    /**
     * Boxed Boolean read from the key default; it is null when that key is absent, so unboxing
     * getDefault() without a check throws NullPointerException.
     */
    @JsonProperty("default")
    private Boolean isDefault;

    public String getFormulaName() {
        return formulaName;
    }

    public void setFormulaName(String formulaName) {
        this.formulaName = formulaName;
    }

    public Long getFormulaId() {
        return formulaId;
    }

    public void setFormulaId(Long formulaId) {
        this.formulaId = formulaId;
    }

    public String getFormulaDescription() {
        return formulaDescription;
    }

    public void setFormulaDescription(String formulaDescription) {
        this.formulaDescription = formulaDescription;
    }

    public Boolean getDefault() {
        return isDefault;
    }

    public void setDefault(Boolean aDefault) {
        isDefault = aDefault;
    }
}
