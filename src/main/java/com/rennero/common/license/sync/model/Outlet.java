/*
 * Holds one outlet's record as plain strings: its identity, group mapping, address parts, contact
 * details, edition, tax numbers, status and an order number. Each instance starts from an id and a
 * name, given either to the constructor or to createOutlet, and every other field begins as null.
 * The remaining fields are filled through void setters or through with-methods that return the
 * same object, so calls can be chained. Both routes write the same fields, so whichever call runs
 * last wins. The accessors use underscore names, so under JavaBeans naming the properties read as
 * outlet_id, mapped_group and contact_no, while the fields stay camelCase.
 */
package com.rennero.common.license.sync.model;

public class Outlet{

    /**
     * No method in the class checks a value, so null, empty or repeated strings are stored exactly
     * as they are passed in.
     */
    private String outletId = null;
    private String outletName = null;
    private String mappedGroup = null;
    private String address = null;
    private String location = null;
    private String city = null;
    private String state = null;
    private String country = null;
    private String pincode = null;
    private String contactNo = null;
    private String email = null;
    private String edition = null;
    private String vattin = null;
    private String gstin = null;
    private String outletStatus = null;
    private String orderNo = null;

    /**
     * There is no no-argument constructor, so every instance needs an id and a name up front, and
     * either one may be null.
     */
    public Outlet(String outletId, String outletName) {
        this.outletId = outletId;
        this.outletName = outletName;
    }

    /**
     * Under JavaBeans naming this getter yields the property outlet_id, not outletId. Renaming the
     * accessor changes that property name.
     */
    public String getOutlet_id() {
        return outletId;
    }

    public void setOutlet_id(String outletId) {
        this.outletId = outletId;
    }

    public String getOutlet_name() {
        return outletName;
    }

    public void setOutlet_name(String outletName) {
        this.outletName = outletName;
    }

    public String getMapped_group() {
        return mappedGroup;
    }

    public void setMapped_group(String mappedGroup) {
        this.mappedGroup = mappedGroup;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getContact_no() {
        return contactNo;
    }

    public void setContact_no(String contactNo) {
        this.contactNo = contactNo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public String getVattin() {
        return vattin;
    }

    public void setVattin(String vattin) {
        this.vattin = vattin;
    }

    public String getGstin() {
        return gstin;
    }

    public void setGstin(String gstin) {
        this.gstin = gstin;
    }

    public String getOutlet_status() {
        return outletStatus;
    }

    public void setOutlet_status(String outletStatus) {
        this.outletStatus = outletStatus;
    }

    /**
     * Each with-method changes this instance and returns it rather than a copy. A chain such as
     * createOutlet("1", "A").withCity("X").withState("Y") therefore builds a single object, and
     * changing a shared instance this way changes it for every holder.
     */
    public Outlet withMappedGroup(String mappedGroup) {
        this.mappedGroup = mappedGroup;
        return this;
    }

    public Outlet withAddress(String address) {
        this.address = address;
        return this;
    }

    public Outlet withLocation(String location) {
        this.location = location;
        return this;
    }

    public Outlet withCity(String city) {
        this.city = city;
        return this;
    }

    public Outlet withState(String state) {
        this.state = state;
        return this;
    }

    public Outlet withCountry(String country) {
        this.country = country;
        return this;
    }

    public Outlet withPincode(String pincode) {
        this.pincode = pincode;
        return this;
    }

    /**
     * Sets contactNo, which is the same field setContact_no writes and getContact_no reads.
     */
    public Outlet withContantNo(String contactNo) {
        this.contactNo = contactNo;
        return this;
    }

    public Outlet withEmail(String email) {
        this.email = email;
        return this;
    }

    public Outlet withEdition(String edition) {
        this.edition = edition;
        return this;
    }

    public Outlet withVattin(String vattin) {
        this.vattin = vattin;
        return this;
    }

    public Outlet withGstin(String gstin) {
        this.gstin = gstin;
        return this;
    }

    public Outlet withOutletStatus(String outletStatus) {
        this.outletStatus = outletStatus;
        return this;
    }



    /**
     * orderNo changes only through setOrder_no or withOrderNo, and the constructor leaves it null.
     */
    public String getOrder_no() {
        return orderNo;
    }

    public void setOrder_no(String orderNo) {
        this.orderNo = orderNo;
    }

    public Outlet withOrderNo(String orderNo) {
        this.orderNo = orderNo;
        return this;
    }

    /**
     * Works the same as the constructor and returns a new instance on each call, ready to be
     * filled through the with-methods.
     */
    public static Outlet createOutlet(String outletId, String outletName) {
        return new Outlet(outletId,outletName);
    }
}
