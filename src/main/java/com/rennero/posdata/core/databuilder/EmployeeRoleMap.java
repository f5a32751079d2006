/*
 * Holds one employee-to-role mapping row read from the RESM_* columns by EmployeeDataBuilder,
 * which groups these objects by employeeId and attaches them to the matching EmployeeMaster. The
 * builder fills the numeric fields with getLong, so they hold 0 rather than null for NULL columns.
 */
package com.rennero.posdata.core.databuilder;

public class EmployeeRoleMap {
    private Long employeeId;
    private Long userRoleId;
    private String securityType;
    private Long active;
    private Long timestamp;

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Long getUserRoleId() {
        return userRoleId;
    }

    public void setUserRoleId(Long userRoleId) {
        this.userRoleId = userRoleId;
    }

    public String getSecurityType() {
        return securityType;
    }

    public void setSecurityType(String securityType) {
        this.securityType = securityType;
    }

    public Long getActive() {
        return active;
    }

    public void setActive(Long active) {
        this.active = active;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
