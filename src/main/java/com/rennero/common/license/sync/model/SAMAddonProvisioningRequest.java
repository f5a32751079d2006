/*
 * Carries the values for one addon provisioning request: two identity strings, an install status,
 * a server address and name, and an AddonUserDtl. All are set through the constructor and can be
 * changed through setters, and toString renders them on one line.
 */
package com.rennero.common.license.sync.model;

public class SAMAddonProvisioningRequest {
    private String idendity = null;
    private String eidendity = null;
    private String wrInstallStatus = null;
    private String serverIp = null;
    private String serverName = null;
    private AddonUserDtl userDtl = null;

    /**
     * Each string field prints between single quotes, and a null one shows as 'null'. userDtl
     * prints without quotes through its own toString, or as null when it is unset. The labels use
     * the underscore property names, such as wr_install_status, rather than the field names.
     */
    @Override
    public String toString() {
        return "SAMAddonProvisioningRequest{" +
                "idendity='" + idendity + '\'' +
                ", eidendity='" + eidendity + '\'' +
                ", wr_install_status='" + wrInstallStatus + '\'' +
                ", server_ip='" + serverIp + '\'' +
                ", server_name='" + serverName + '\'' +
                ", user_dtl=" + userDtl +
                '}';
    }

    /**
     * Takes all six values at once without checking them. userDtl is kept by reference, so later
     * changes to that object appear in this request and in its toString.
     */
    public SAMAddonProvisioningRequest(String idendity, String eidendity, String wrInstallStatus,
                                       String serverIp, String serverName, AddonUserDtl userDtl) {
        this.idendity = idendity;
        this.eidendity = eidendity;
        this.wrInstallStatus = wrInstallStatus;
        this.serverIp = serverIp;
        this.serverName = serverName;
        this.userDtl = userDtl;
    }

    public String getIdendity() {
        return idendity;
    }

    public void setIdendity(String idendity) {
        this.idendity = idendity;
    }

    public String getEidendity() {
        return eidendity;
    }

    public void setEidendity(String eidendity) {
        this.eidendity = eidendity;
    }

    public String getWr_install_status() {
        return wrInstallStatus;
    }

    public void setWr_install_status(String wrInstallStatus) {
        this.wrInstallStatus = wrInstallStatus;
    }

    public String getServer_ip() {
        return serverIp;
    }

    public void setServer_ip(String serverIp) {
        this.serverIp = serverIp;
    }

    public String getServer_name() {
        return serverName;
    }

    public void setServer_name(String serverName) {
        this.serverName = serverName;
    }

    public AddonUserDtl getUser_dtl() {
        return userDtl;
    }

    public void setUser_dtl(AddonUserDtl userDtl) {
        this.userDtl = userDtl;
    }
}
