package com.rennero.common.license.model;

/**
 * Information carried by a licence activation key: the fulfilment number, the number of outlets licensed and the
 * date the licence is valid up to (yymmdd or yymm).
 */
public class ActivationKeyInfo {

    private String fullFilmentNumber;

    private int outlets;

    private String validUpto;

    public String getFullFilmentNumber() {
        return fullFilmentNumber;
    }

    public void setFullFilmentNumber(String fullFilmentNumber) {
        this.fullFilmentNumber = fullFilmentNumber;
    }

    public int getOutlets() {
        return outlets;
    }

    public void setOutlets(int outlets) {
        this.outlets = outlets;
    }

    public String getValidUpto() {
        return validUpto;
    }

    public void setValidUpto(String validUpto) {
        this.validUpto = validUpto;
    }

    @Override
    public String toString() {
        return "ActivationKeyInfo [fullFilmentNumber=" + fullFilmentNumber + ", outlets=" + outlets + ", validUpto="
                + validUpto + "]";
    }
}
