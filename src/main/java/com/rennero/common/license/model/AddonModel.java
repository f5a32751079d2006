/*
 * Holds one addon from SAM's addons reply as a plain bean that Jackson 1 fills through its
 * setters, so each JSON key must match a setter name such as addonProductCode. Keys with no
 * matching setter are dropped by the ignoreUnknown setting instead of failing the read. Missing
 * keys leave the strings null, addonLicensedQuantity at 0 and both flags false. isActive is the
 * only derived value, and toString prints a subset of the fields for logs.
 */
package com.rennero.common.license.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Addon details as sent by SAM in the product addons response (see {@link LicenseResponse#getAddons()}).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddonModel {

    private String addonProductCode;
    private String addonSkewCode;
    private String addonName;
    private String addonActivationStatus;
    /**
     * Kept as text, so leading zeros in an order number are preserved.
     */
    private String addonOrderNo;
    /**
     * Expiry date as the text SAM sends; nothing here parses it, so its format is whatever the
     * reply carries.
     */
    private String addonExpiryDate;
    /**
     * Primitive int, so an addon whose reply has no quantity key reads as 0 licensed.
     */
    private int addonLicensedQuantity;
    private String addonExpiryType;
    private String addonLicenseType;
    private String addonEdition;
    private String addonValidationType;
    private String addonValidationMethod;
    /**
     * Both flags are primitives that default to false, so an omitted key reads as no trial and not
     * free.
     */
    private boolean addonTrialAvailable;
    private String addonConnectPlusToken;
    private String addonCategory;
    private String addonUrl;
    private String addonProductAlias;
    private boolean addonIsFree;

    /**
     * @return true when SAM reports the addon as activated ("YES", the value kept in ADDON_STATUS)
     */
    public boolean isActive() {
        // Calling equalsIgnoreCase on the literal makes a null status give false. "yes" and "Yes"
        // also count as active, while any other text, such as "NO", is inactive.
        return "YES".equalsIgnoreCase(addonActivationStatus);
    }

    public String getAddonProductCode() {
        return addonProductCode;
    }

    public void setAddonProductCode(String addonProductCode) {
        this.addonProductCode = addonProductCode;
    }

    public String getAddonSkewCode() {
        return addonSkewCode;
    }

    public void setAddonSkewCode(String addonSkewCode) {
        this.addonSkewCode = addonSkewCode;
    }

    public String getAddonName() {
        return addonName;
    }

    public void setAddonName(String addonName) {
        this.addonName = addonName;
    }

    public String getAddonActivationStatus() {
        return addonActivationStatus;
    }

    public void setAddonActivationStatus(String addonActivationStatus) {
        this.addonActivationStatus = addonActivationStatus;
    }

    public String getAddonOrderNo() {
        return addonOrderNo;
    }

    public void setAddonOrderNo(String addonOrderNo) {
        this.addonOrderNo = addonOrderNo;
    }

    public String getAddonExpiryDate() {
        return addonExpiryDate;
    }

    public void setAddonExpiryDate(String addonExpiryDate) {
        this.addonExpiryDate = addonExpiryDate;
    }

    public int getAddonLicensedQuantity() {
        return addonLicensedQuantity;
    }

    public void setAddonLicensedQuantity(int addonLicensedQuantity) {
        this.addonLicensedQuantity = addonLicensedQuantity;
    }

    public String getAddonExpiryType() {
        return addonExpiryType;
    }

    public void setAddonExpiryType(String addonExpiryType) {
        this.addonExpiryType = addonExpiryType;
    }

    public String getAddonLicenseType() {
        return addonLicenseType;
    }

    public void setAddonLicenseType(String addonLicenseType) {
        this.addonLicenseType = addonLicenseType;
    }

    public String getAddonEdition() {
        return addonEdition;
    }

    public void setAddonEdition(String addonEdition) {
        this.addonEdition = addonEdition;
    }

    public String getAddonValidationType() {
        return addonValidationType;
    }

    public void setAddonValidationType(String addonValidationType) {
        this.addonValidationType = addonValidationType;
    }

    public String getAddonValidationMethod() {
        return addonValidationMethod;
    }

    public void setAddonValidationMethod(String addonValidationMethod) {
        this.addonValidationMethod = addonValidationMethod;
    }

    public boolean isAddonTrialAvailable() {
        return addonTrialAvailable;
    }

    public void setAddonTrialAvailable(boolean addonTrialAvailable) {
        this.addonTrialAvailable = addonTrialAvailable;
    }

    public String getAddonConnectPlusToken() {
        return addonConnectPlusToken;
    }

    public void setAddonConnectPlusToken(String addonConnectPlusToken) {
        this.addonConnectPlusToken = addonConnectPlusToken;
    }

    public String getAddonCategory() {
        return addonCategory;
    }

    public void setAddonCategory(String addonCategory) {
        this.addonCategory = addonCategory;
    }

    public String getAddonUrl() {
        return addonUrl;
    }

    public void setAddonUrl(String addonUrl) {
        this.addonUrl = addonUrl;
    }

    public String getAddonProductAlias() {
        return addonProductAlias;
    }

    public void setAddonProductAlias(String addonProductAlias) {
        this.addonProductAlias = addonProductAlias;
    }

    /**
     * Jackson derives the property name addonIsFree from this is-getter and from setAddonIsFree,
     * so renaming either changes the JSON key that is read.
     */
    public boolean isAddonIsFree() {
        return addonIsFree;
    }

    public void setAddonIsFree(boolean addonIsFree) {
        this.addonIsFree = addonIsFree;
    }

    @Override
    public String toString() {
        // Only the code, name, status, quantity and free flag are printed, so log lines leave out
        // the order number, URL and token.
        return "AddonModel [addonProductCode=" + addonProductCode + ", addonName=" + addonName
                + ", addonActivationStatus=" + addonActivationStatus + ", addonLicensedQuantity="
                + addonLicensedQuantity + ", addonIsFree=" + addonIsFree + "]";
    }
}
