/*
 * Carries one employee with snake_case accessors, so that Jackson, going by getter names, reads
 * and writes keys such as user_id, user_mobile and mapped_outlets. Two properties, the login id
 * and the already-synced flag, are marked @JsonIgnore on their getters and so stay out of the JSON
 * in both directions; they can only be set through their Java setters.
 */
package com.rennero.common.license.sync.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

/**
 * One employee posted to SAM by the employee sync (read from view_employee_samsync).
 */
public class EmployeeInfo {

    private String userId = null;
    private String userLoginId = null;
    private String userName = null;
    private String userMobile = null;
    private String userEmail = null;
    private String userGfRole = null;
    private String userPosRole = null;
    private String userStatus = null;
    /**
     * Outlet ids the employee is mapped to, as integers; stays null unless set.
     */
    private List<Integer> mappedOutlets = null;
    private boolean isAlreadySynced = false;
    private String userPassword = null;
    private String systemAccess = null;
    private String userRoleId = null;
    private String contactName = null;

    /**
     * The underscore in the getter name is what gives the JSON key user_id; renaming these
     * accessors to camel case would change the keys sent.
     */
    public String getUser_id() {
        return userId;
    }

    public void setUser_id(String userId) {
        this.userId = userId;
    }

    @JsonIgnore
    public String getUserLoginId() {
        return userLoginId;
    }

    public void setUserLoginId(String userLoginId) {
        this.userLoginId = userLoginId;
    }

    public String getUser_name() {
        return userName;
    }

    public void setUser_name(String userName) {
        this.userName = userName;
    }

    public String getUser_mobile() {
        return userMobile;
    }

    public void setUser_mobile(String userMobile) {
        this.userMobile = userMobile;
    }

    public String getUser_email() {
        return userEmail;
    }

    public void setUser_email(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUser_gf_role() {
        return userGfRole;
    }

    public void setUser_gf_role(String userGfRole) {
        this.userGfRole = userGfRole;
    }

    public String getUser_pos_role() {
        return userPosRole;
    }

    public void setUser_pos_role(String userPosRole) {
        this.userPosRole = userPosRole;
    }

    public String getUser_status() {
        return userStatus;
    }

    public void setUser_status(String userStatus) {
        this.userStatus = userStatus;
    }

    public List<Integer> getMapped_outlets() {
        return mappedOutlets;
    }

    public void setMapped_outlets(List<Integer> mappedOutlets) {
        this.mappedOutlets = mappedOutlets;
    }

    @JsonIgnore
    public boolean getIsAlreadySynced() {
        return isAlreadySynced;
    }

    public void setIsAlreadySynced(boolean isAlreadySynced) {
        this.isAlreadySynced = isAlreadySynced;
    }

    public String getUser_password() {
        return userPassword;
    }

    public void setUser_password(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getSystem_access() {
        return systemAccess;
    }

    public void setSystem_access(String systemAccess) {
        this.systemAccess = systemAccess;
    }

    public String getUser_role_id() {
        return userRoleId;
    }

    public void setUser_role_id(String userRoleId) {
        this.userRoleId = userRoleId;
    }

    public String getContact_name() {
        return contactName;
    }

    public void setContact_name(String contactName) {
        this.contactName = contactName;
    }
}
