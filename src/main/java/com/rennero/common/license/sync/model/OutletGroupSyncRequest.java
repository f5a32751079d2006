/*
 * Bundles a customer id, an identity, a store URL and lists of Outlet and Group records into one
 * request object. All of these are given at construction and can be replaced through setters.
 */
package com.rennero.common.license.sync.model;

import java.util.List;

public class OutletGroupSyncRequest {

    private String customerId = null;
    private String identity = null;
    private String storeUrl = null;
    private List<Outlet> outletMaster = null;
    private List<Group> groupMaster = null;

    /**
     * The lists are kept by reference, not copied. Changes the caller later makes to them show up
     * in this request, and the getters hand back those same lists. Any argument may be null.
     */
    public OutletGroupSyncRequest(String customerId, String identity, String storeUrl,
                                     List<Outlet> outletMaster, List<Group> groupMaster) {
        this.customerId = customerId;
        this.identity = identity;
        this.storeUrl = storeUrl;
        this.outletMaster = outletMaster;
        this.groupMaster = groupMaster;
    }

    /**
     * The underscore accessor names give the bean properties customer_id, store_url, outlet_master
     * and group_master.
     */
    public String getCustomer_id() {
        return customerId;
    }

    public void setCustomer_id(String customerId) {
        this.customerId = customerId;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getStore_url() {
        return storeUrl;
    }

    public void setStore_url(String storeUrl) {
        this.storeUrl = storeUrl;
    }

    public List<Outlet> getOutlet_master() {
        return outletMaster;
    }

    public void setOutlet_master(List<Outlet> outletMaster) {
        this.outletMaster = outletMaster;
    }

    public List<Group> getGroup_master() {
        return groupMaster;
    }

    public void setGroup_master(List<Group> groupMaster) {
        this.groupMaster = groupMaster;
    }

}
