/*
 * Holds a main category's name and code with its department's name and code, bound to snake_case
 * JSON keys, and prints all four through toString.
 */
package com.rennero.stockmanagement.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unknown JSON keys are skipped instead of failing the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MainCategory {

    @JsonProperty("main_category_name")
    private String mainCategoryName;

    @JsonProperty("main_category_code")
    private String mainCategoryCode;

    @JsonProperty("department_name")
    private String departmentName;

    /**
     * Boxed Long, so null when department_code is absent, while mainCategoryCode is a String.
     */
    @JsonProperty("department_code")
    private Long departmentCode;

    public String getMainCategoryName() {
        return mainCategoryName;
    }

    public void setMainCategoryName(String mainCategoryName) {
        this.mainCategoryName = mainCategoryName;
    }

    public String getMainCategoryCode() {
        return mainCategoryCode;
    }

    public void setMainCategoryCode(String mainCategoryCode) {
        this.mainCategoryCode = mainCategoryCode;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public Long getDepartmentCode() {
        return departmentCode;
    }

    public void setDepartmentCode(Long departmentCode) {
        this.departmentCode = departmentCode;
    }

    @Override
    public String toString() {
        // Quotes the two names but not the codes, so name Fruit, code MC1, department Fresh and
        // code 7 print as MainCategory{mainCategoryName='Fruit', mainCategoryCode=MC1,
        // departmentName='Fresh', departmentCode=7}; a null name shows as 'null'.
        return "MainCategory{" +
                "mainCategoryName='" + mainCategoryName + '\'' +
                ", mainCategoryCode=" + mainCategoryCode +
                ", departmentName='" + departmentName + '\'' +
                ", departmentCode=" + departmentCode +
                '}';
    }
}
