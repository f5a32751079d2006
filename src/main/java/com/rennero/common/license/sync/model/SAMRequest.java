/*
 * Bundles a customer id with the employees to send; under Jackson's getter naming the keys are
 * customer_id and items.
 */
package com.rennero.common.license.sync.model;

import java.util.List;

/**
 * Employee sync request posted to SAM (post_pos_users_with_encryption.php).
 */
public class SAMRequest {

    private String customerId = null;
    /**
     * Held as passed to the constructor, not copied, so later changes to the caller's list show
     * here.
     */
    private List<EmployeeInfo> items = null;

    public SAMRequest(String customerId, List<EmployeeInfo> items) {
        this.customerId = customerId;
        this.items = items;
    }

    public String getCustomer_id() {
        return customerId;
    }

    public void setCustomer_id(String customerId) {
        this.customerId = customerId;
    }

    public List<EmployeeInfo> getItems() {
        return items;
    }

    public void setItems(List<EmployeeInfo> items) {
        this.items = items;
    }
}
