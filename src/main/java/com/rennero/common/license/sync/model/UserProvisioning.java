/*
 * A plain holder of one user's id, name, mobile, email and addon code; all fields start null and
 * are filled only through the setters.
 */
package com.rennero.common.license.sync.model;

/**
 * Attributes of a user provisioned to an addon.
 */
public class UserProvisioning {

    private String id = null;
    private String username = null;
    private String mobile = null;
    private String email = null;
    private String addonPcode = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The underscore in the accessor names gives the bean property addon_pcode, unlike the
     * camel-case field.
     */
    public String getAddon_pcode() {
        return addonPcode;
    }

    public void setAddon_pcode(String addonPcode) {
        this.addonPcode = addonPcode;
    }

    /**
     * Leaves out mobile and email, printing only id, username and addon_pcode.
     */
    @Override
    public String toString() {
        return "UserProvisioning{id='" + id + "', username='" + username + "', addon_pcode='" + addonPcode + "'}";
    }
}
