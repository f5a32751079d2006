/*
 * Declares an addon's licensed quantity and the two Y/N flag encodings used for its trial and free
 * licence columns. Each enum turns a boolean into the stored letter through a static helper.
 */
package com.rennero.common.license.model;

/**
 * An addon product purchased with this product (row of med_addon_lic_mast).
 */
public interface Addon {

    /**
     * Value stored in ADDON_TRIAL_AVAILABLE.
     */
    public static enum TRIAL_AVAILABILITY {
        AVAILABLE("Y"), NOT_AVAILABLE("N");

        private final String value;

        private TRIAL_AVAILABILITY(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }

        /**
         * true gives "Y" and false gives "N", the letter to write to ADDON_TRIAL_AVAILABLE.
         */
        public static String getTrialAvailability(boolean trialAvailable) {
            return trialAvailable ? AVAILABLE.getValue() : NOT_AVAILABLE.getValue();
        }
    }

    /**
     * Value stored in ADDON_FREE_LICENSE_STATUS.
     */
    public static enum FREE_LICENSE_STATUS {
        FREE("Y"), NOT_FREE("N");

        private final String value;

        private FREE_LICENSE_STATUS(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }

        /**
         * true gives "Y" and false gives "N", the letter to write to ADDON_FREE_LICENSE_STATUS.
         */
        public static String getFreeLicenseStatus(boolean free) {
            return free ? FREE.getValue() : NOT_FREE.getValue();
        }
    }

    int getLicensedQuantity();
}
