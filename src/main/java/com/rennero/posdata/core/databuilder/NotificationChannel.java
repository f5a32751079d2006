/*
 * A plain bean pairing an employee id and name with a product code; its getters and setters do no
 * checks, and every field starts out null.
 */
package com.rennero.posdata.core.databuilder;

public class NotificationChannel {

    private Long empId;

    private String empName;

    private Long productCode;

    public Long getEmpId() {
        return empId;
    }

    public void setEmpId(Long empId) {
        this.empId = empId;
    }

    public String getEmpName() {
        return empName;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public Long getProductCode() {
        return productCode;
    }

    public void setProductCode(Long productCode) {
        this.productCode = productCode;
    }
}
