package com.rennero.common.license.webservice.model;

/**
 * Provisioning of a user to an addon; USER_STATUS is the status stored (encrypted) in med_addon_lic_user_dtl.
 */
public class AddonUserProvisioning {

    public static enum USER_STATUS {
        ACTIVE("A"), INACTIVE("I");

        private final String userStatus;

        private USER_STATUS(String userStatus) {
            this.userStatus = userStatus;
        }

        public final String getUserStatus() {
            return userStatus;
        }
    }
}
