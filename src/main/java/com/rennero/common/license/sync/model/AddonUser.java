/*
 * Wraps a UserProvisioning under the JSON key attributes. The value starts as null, and toString
 * prints it as it is.
 */
package com.rennero.common.license.sync.model;

public class AddonUser {

    private UserProvisioning attributes = null;

    public UserProvisioning getAttributes() {
        return attributes;
    }

    public void setAttributes(UserProvisioning attributes) {
        this.attributes = attributes;
    }

    @Override
    public String toString() {
        return "AddonUser{attributes=" + attributes + '}';
    }
}
