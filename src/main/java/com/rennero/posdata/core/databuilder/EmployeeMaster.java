/*
 * Holds one employee's identity, contact, role and timestamp values together with its role
 * mappings and notification channels. Every accessor is a plain get or set with no checks, and the
 * two lists are stored and returned as the same objects that were passed in, not copies.
 */
package com.rennero.posdata.core.databuilder;

import java.util.Date;
import java.util.List;

/**
 * An employee of the store with its role mappings and notification channels, as sent to the InStock server.
 */
public class EmployeeMaster {

    /**
     * Boxed like the other ids, so any of them can be null; unboxing a null into a long throws
     * NullPointerException.
     */
    private Long employeeId;

    private String userId;

    private String fullName;

    /**
     * Kept as text rather than a boolean; nothing here limits which values it may hold.
     */
    private String isActive;

    /**
     * A mutable Date shared with callers: the getter returns this instance, so changing it outside
     * changes this record.
     */
    private Date dateOfJoining;

    private Long roleId;

    private Long myGfRoleId;

    private Long designationId;

    /**
     * An Integer, not a boolean, so it can be null or any number.
     */
    private Integer isGlobal;

    private Long webOrderAccess;

    private String email;

    private String mobileNumber;

    private String securityType;

    /**
     * A boxed Long that stays null until it is set.
     */
    private Long timestamp;

    /**
     * Both lists are null until set, so callers that iterate mappingRoles or notificationChannels
     * must check for null first.
     */
    private List<EmployeeRoleMap> mappingRoles;

    private List<NotificationChannel> notificationChannels;

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getIsActive() {
        return isActive;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public Date getDateOfJoining() {
        return dateOfJoining;
    }

    public void setDateOfJoining(Date dateOfJoining) {
        this.dateOfJoining = dateOfJoining;
    }

    public Long getRoleId() {
        return roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }

    public Long getMyGfRoleId() {
        return myGfRoleId;
    }

    public void setMyGfRoleId(Long myGfRoleId) {
        this.myGfRoleId = myGfRoleId;
    }

    public Long getDesignationId() {
        return designationId;
    }

    public void setDesignationId(Long designationId) {
        this.designationId = designationId;
    }

    public Integer getIsGlobal() {
        return isGlobal;
    }

    public void setIsGlobal(Integer isGlobal) {
        this.isGlobal = isGlobal;
    }

    public Long getWebOrderAccess() {
        return webOrderAccess;
    }

    public void setWebOrderAccess(Long webOrderAccess) {
        this.webOrderAccess = webOrderAccess;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getSecurityType() {
        return securityType;
    }

    public void setSecurityType(String securityType) {
        this.securityType = securityType;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public List<EmployeeRoleMap> getMappingRoles() {
        return mappingRoles;
    }

    public void setMappingRoles(List<EmployeeRoleMap> mappingRoles) {
        this.mappingRoles = mappingRoles;
    }

    public List<NotificationChannel> getNotificationChannels() {
        return notificationChannels;
    }

    public void setNotificationChannels(List<NotificationChannel> notificationChannels) {
        this.notificationChannels = notificationChannels;
    }
}
