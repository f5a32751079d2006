package com.rennero.common.license.model;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Interface to License module.</br>
 * All licenses have to implement this interface
 * 
 *
 */
public interface License {
    /**
     * Installation operation codes. CUSTOM_LICENSE_GRANTED and THIRDPARTY_GRANTED reuse the value
     * 1, so compare a value only against constants of its own group.
     */
    int NEW_INSTALLTION = 1;

    int RE_INSTALLATION = 2;

    /**
     * Grant flags for custom licenses, where 1 means granted and 0 means not granted.
     */
    int CUSTOM_LICENSE_GRANTED = 1;

    int CUSTOM_LICENSE_NOT_GRANTED = 0;

    /**
     * Grant flags for third party integrations, using the same 1/0 scheme as the custom license
     * flags.
     */
    int THIRDPARTY_GRANTED = 1;

    int THIRDPARTY_NOT_GRANTED = 0;
    
    /**
     * Each edition carries a numeric code, a two-letter skew code and a display name. Both lookups
     * below scan values() linearly, so codes and skew codes must stay unique or the first declared
     * match wins.
     */
    public static enum EDITION {
        ENTERPRISE_EDITION(1, "EE", "ENTERPRISE"), 
        PROFESSIONAL_EDITION(2, "PL", "PROFESSIONAL"), 
        STANDARD_EDITION(3, "SD", "STANDARD"), 
        STARTER_EDITION(4, "SR", "STARTER"),
        //RCM Editions
        RCM_INDEPENDENT_SELL_EDITION(5, "RC", "RCM Independent Sell"),
        RCM_INDEPENDENT_MANAGE_EDITION(6, "DS", "RCM Independent Manage"),
        RCM_HUBnSPOKE_SELL_EDITION(7, "HS", "RCM Hub & Spoke Sell"),
        RCM_HUBnSPOKE_MANAGE_EDITION(8, "HM", "RCM Hub & Spoke Manage"),

        /**
         * Both lookups fall back to this constant. Its code -1 cannot collide with the positive
         * edition codes.
         */
        UNKNOWN_EDITION(-1, "", "Invalid");

        private int editionCode;

        private String editionName;

        private String editionSkewCode;

        /**
         * The parameter order is (code, skewCode, name), unlike the field order. Both are Strings,
         * so swapping them in a new constant still compiles and silently breaks the skew code
         * lookup.
         */
        private EDITION(int code, String skewCode, String name) {
            this.editionCode = code;
            this.editionName = name;
            this.editionSkewCode = skewCode;
        }

        public final int getEditionCode() {
            return editionCode;
        }

        public final String getEditionName() {
            return editionName;
        }

        public final String getEditionSkewCode() {
            return editionSkewCode;
        }

        /**
         * Returns the display name, not the enum constant. For example, 2 gives "PROFESSIONAL",
         * and an unmatched code gives "Invalid".
         */
        public static String getEditionFromEditionCode(int editionCode) {
            for (EDITION edition : EDITION.values()) {
                if (editionCode == edition.getEditionCode()) {
                    return edition.getEditionName();
                }
            }
            return EDITION.UNKNOWN_EDITION.getEditionName();
        }

        /**
         * Returns the numeric edition code, for example "SD" gives 3 and an unmatched code gives
         * -1. Matching is case-sensitive, and a null argument throws NullPointerException because
         * equals is called on it.
         */
        public static int getEditionFromSkewCode(String skewCode) {
            for (EDITION edition : EDITION.values()) {
                if (skewCode.equals(edition.getEditionSkewCode())) {
                    return edition.getEditionCode();
                }
            }
            return EDITION.UNKNOWN_EDITION.getEditionCode();
        }

    }

    /**
     * Type codes run from 1 to 3. The constructor parameter named editionName actually holds the
     * type name.
     */
    public static enum TYPE {
        PERPETUAL_TYPE(1, "PERPETUAL"), SUBSCRIPTION_TYPE(2, "SUBSCRIPTION"), TRIAL_TYPE(3, "TRIAL");

        private int code;

        private String name;

        private TYPE(int code, String editionName) {
            this.code = code;
            this.name = editionName;
        }

        public final int getCode() {
            return code;
        }

        public final String getName() {
            return name;
        }
    }

    /**
     * Checks whether license is already expired or not
     * 
     * @return - true if license expired - false otherwise
     * @throws Exception
     */
    boolean isExpired() throws Exception;

    /**
     * Returns last update date/time
     * 
     * @return - DateTime object (with time . If time not required ignore that)
     * @throws Exception 
     */
    DateTime getLastUpdateTime() throws Exception;

    /**
     * Returns expiry date of this present license (subscription license has expiry date)
     * 
     * @return - DateTime format of expiry date
     * @throws Exception It throws if any errors
     */
    DateTime getExpiryDate() throws Exception;

    /**
     * Calculates and returns number of days to expire this license
     * 
     * @return - number of days to expiry the license
     * @throws Exception - If any error on license
     */
    int daysToExpiry() throws Exception;

    /**
     * Calculates number of outlets supported for the current installation
     * 
     * @return - number of outlets the product can contain outlets
     * @throws Exception - if any error on license
     */
    int calculateOutletsSupported() throws Exception;

    /**
     * Checks license is valid for current installation
     * 
     * @return - true if license valid for current installation - false otherwise
     * @throws Exception - if any errors on license.. license not valid or expired license for re-initiate installation
     */
    public boolean isValid() throws Exception;

    /**
     * Decodes and returns activation key information about product for which the current installed product registered..
     * 
     * @return - activation key info
     */
    ActivationKeyInfo decodeActivationKey() throws Exception;

    /**
     * Checks this license is customized license or not
     * 
     * @return - true if customized license - false otherwise
     */
    boolean isCustomLicense() throws Exception;

    /**
     * Returns update operation this license belongs (NEW_INSTALLATION/RE_INSTALLATION)
     * 
     * @return -String value of NEW_INSTALLATION/RE_INSTALLATION
     * @throws Exception - if any error
     */
    String getLicenseUpdateStatus() throws Exception;

    /**
     * Returns license object as map form
     * 
     * @return map object
     * @throws Exception - It throws if any errors
     */
    Map<String, String> getInfo() throws Exception;

    /**
     * Returns license bean.
     * 
     * @return - license bean object
     */
    LicenseBean getLicenseBean();

    /**
     * Fetches order no associated with this product license
     * 
     * @return - order no as string
     * @throws Exception - if any
     */
    String getOrderNo() throws Exception;

    /**
     * Returns product-F no/skew associated with this license
     * 
     * @return - product skew as string
     */
    String getProductFCode();

    /**
     * Returns true if license is UAT license else false
     * 
     * @return true if UAT license false otherwise
     * @throws Exception - If any error
     */
    boolean isUATLicense() throws Exception;

    /**
     * Returns product skew associated with this license.
     * 
     * @return - productSkew as string
     */
    String getProductSkew();
    
    boolean isKitBasedLicense();
    
    /**
     * IllegalStateException is unchecked, so declaring it here only documents it and callers are
     * not forced to handle it.
     */
    List<KitLicense> getKitLicenseList() throws IllegalStateException;
    
    /**
     * This method and the two activation methods below all identify a client by the pair of
     * machineId and clientId.
     */
    boolean validateClientLicense(String machineId, String clientId) throws IllegalStateException, Exception;
    
    void activateClient(String machineId, String clientId) throws IllegalStateException, Exception;
    
    boolean isThisClientActivated(String machineId, String clientId) throws Exception;
    
    List<CustomLicense> getCustomLicenseList();
    
    List<CustomLicense> getActiveCustomLicenseList();

    /**
     * Returns List of Add Ons
     * 
     * @return - List of Add Ons
     * @throws Exception
     */
    List<Addon> getAllAddons() throws Exception;

    /**
     * Returns Active Add On
     * 
     * @param addOnCode - String Add On Code
     * @return Addon
     * @throws SQLException 
     */
    Addon getActiveAddon(String addOnCode) throws SQLException;

}
