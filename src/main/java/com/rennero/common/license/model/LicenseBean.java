/*
 * Holds the attributes of one license as a mutable bean: customer contact and address details,
 * order and machine identifiers, product identifiers and keys, numeric type and edition codes with
 * their display names, two "N"-defaulted text flags, and lists of custom, kit and third-party
 * entries. Every member is a plain getter or setter with no validation, so whatever a caller sets
 * is what later callers read back. toString renders all of these except the third-party list.
 */
package com.rennero.common.license.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Bean containing license attribute values
 * 
 *
 */
public class LicenseBean {

    private String contactName;

    private String contactId;

    private String shopName;

    private String address;

    private String city;

    private String country;

    private String state;

    private String pinCode;

    private String email;

    private String mobileNo;

    private String businessPhone;

    private String orderNo;

    private String machineId;

    private String vertical;

    private String productGroup;

    private String productId;

    private String licenseNote;

    private String activationKey;

    private String productKey;

    private String productVersion;

    /**
     * Boxed and null until set. getLicenseType unboxes it into an int, so calling that getter
     * before setLicenseType throws NullPointerException.
     */
    private Integer licenseType;

    /**
     * Same unboxing rule as licenseType: getLicenseEdition throws NullPointerException until
     * setLicenseEdition has been called.
     */
    private Integer licenseEdition;

    /**
     * Stored apart from licenseEdition. Nothing in this bean derives one from the other or keeps
     * them in step, so a caller setting one must set the other too.
     */
    private String licenseEditionName;

    private String licenseTypeName;

    /**
     * A text flag rather than a boolean. It starts as "N", and the setter accepts any string,
     * including null.
     */
    private String demo = "N";

    /**
     * Starts as an empty list, so callers can iterate it without a null check unless a setter
     * later stores null.
     */
    private List<CustomLicense> customLicenseList = new ArrayList<CustomLicense>(0);

    /**
     * Text flag defaulting to "N", like demo. It is independent of kitLicenseList, so a non-empty
     * kit list does not change it.
     */
    private String kitBasedLicense = "N";

    private List<KitLicense> kitLicenseList = new ArrayList<KitLicense>();
    
    /**
     * The setter keeps the caller's list reference without copying it, so changes made through
     * either reference are seen by both. The same holds for the custom and kit lists.
     */
    private List<ThirdpartyIntegrationModel> thirdPartyList=new ArrayList<ThirdpartyIntegrationModel>(0);
    
    public List<ThirdpartyIntegrationModel> getThirdPartyList() {
		return thirdPartyList;
	}

	public void setThirdPartyList(List<ThirdpartyIntegrationModel> thirdPartyList) {
		this.thirdPartyList = thirdPartyList;
	}

	/**
	 * Defaults to 0. Because it is boxed, setPosClientCount(null) is accepted and
	 * getPosClientCount then returns null.
	 */
	private Integer posClientCount = 0;
    
    public String getLicenseTypeName() {
        return licenseTypeName;
    }

    public void setLicenseTypeName(String licenseTypeName) {
        this.licenseTypeName = licenseTypeName;
    }

    public String getLicenseEditionName() {
        return licenseEditionName;
    }

    public void setLicenseEditionName(String licenseEditionName) {
        this.licenseEditionName = licenseEditionName;
    }

    public String getActivationKey() {
        return activationKey;
    }

    public void setActivationKey(String activationKey) {
        this.activationKey = activationKey;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    public int getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(int licenseType) {
        this.licenseType = licenseType;
    }

    public int getLicenseEdition() {
        return licenseEdition;
    }

    public void setLicenseEdition(int licenseEdition) {
        this.licenseEdition = licenseEdition;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    /**
     * The uppercase "ID" means bean introspection sees a property named contactID, not contactId.
     * The same applies to getMachineID and getProductID.
     */
    public String getContactID() {
        return contactId;
    }

    public void setContactID(String contactId) {
        this.contactId = contactId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getBusinessPhone() {
        return businessPhone;
    }

    public void setBusinessPhone(String businessPhone) {
        this.businessPhone = businessPhone;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getMachineID() {
        return machineId;
    }

    public void setMachineID(String machineID) {
        this.machineId = machineID;
    }

    public String getVertical() {
        return vertical;
    }

    public void setVertical(String vertical) {
        this.vertical = vertical;
    }

    public String getProductGroup() {
        return productGroup;
    }

    public void setProductGroup(String productGroup) {
        this.productGroup = productGroup;
    }

    public String getProductID() {
        return productId;
    }

    public void setProductID(String productID) {
        this.productId = productID;
    }

    public String getLicenseNote() {
        return licenseNote;
    }

    public void setLicenseNote(String licenseNote) {
        this.licenseNote = licenseNote;
    }

    public String getDemo() {
        return demo;
    }

    public void setDemo(String demo) {
        this.demo = demo;
    }

    /**
     * Returns the live list, not a copy, so adding to the result changes this bean's contents.
     */
    public List<CustomLicense> getCustomLicenseList() {
        return customLicenseList;
    }

    public void setCustomLicenseList(List<CustomLicense> customLicenseList) {
        this.customLicenseList = customLicenseList;
    }

    public String getKitBasedLicense() {
        return kitBasedLicense;
    }

    public void setKitBasedLicense(String kitBasedLicense) {
        this.kitBasedLicense = kitBasedLicense;
    }

    public List<KitLicense> getKitLicenseList() {
        return kitLicenseList;
    }

    public void setKitLicenseList(List<KitLicense> kitLicenseList) {
        this.kitLicenseList = kitLicenseList;
    }

    public Integer getPosClientCount() {
        return posClientCount;
    }

    public void setPosClientCount(Integer posClientCount) {
        this.posClientCount = posClientCount;
    }

    @Override
    public String toString() {
        // Each list is printed through its own toString. An unset licenseType or licenseEdition
        // prints as "null" here instead of throwing, because the boxed field is concatenated
        // directly. The third-party list is not included.
        return "LicenseBean [contactName=" + contactName + ", contactID=" + contactId + ", shopName=" + shopName + ", address=" + address + ", city=" + city
                + ", country=" + country + ", state=" + state + ", pinCode=" + pinCode + ", email=" + email + ", mobileNo=" + mobileNo + ", businessPhone="
                + businessPhone + ", orderNo=" + orderNo + ", Machine ID=" + machineId + ", vertical=" + vertical + ", productGroup=" + productGroup + ", productID="
                + productId + ", licenseNote=" + licenseNote + ", activationKey=" + activationKey + ", productKey=" + productKey + ", productVersion=" + productVersion
                + ", licenseType=" + licenseType + ", licenseEdition=" + licenseEdition + ", licenseEditionName=" + licenseEditionName + ", licenseTypeName=" + licenseTypeName
                + ", demo=" + demo + ", customLicenseList= " + customLicenseList + ", kitBasedLicense=" + kitBasedLicense
                + ", kitLicenseList=" + kitLicenseList + ", posClientCount=" + posClientCount + "]";
    }

}
