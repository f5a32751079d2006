package com.rennero.common.license.model;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Outcome of a call to SAM: the status (SUCCESS, FAIL or EXCEPTION), the decoded licence XML on success, the error
 * messages otherwise, and the addons list of a product addons request (read with Jackson 1).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LicenseResponse {

    private String status;

    private String xmlString;

    private String errorMessage;

    private String detailErrorMessage;

    private List<AddonModel> addons;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getXmlString() {
        return xmlString;
    }

    public void setXmlString(String xmlString) {
        this.xmlString = xmlString;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getDetailErrorMessage() {
        return detailErrorMessage;
    }

    public void setDetailErrorMessage(String detailErrorMessage) {
        this.detailErrorMessage = detailErrorMessage;
    }

    public List<AddonModel> getAddons() {
        return addons;
    }

    public void setAddons(List<AddonModel> addons) {
        this.addons = addons;
    }

    @Override
    public String toString() {
        return "LicenseResponse [status=" + status + ", errorMessage=" + errorMessage + ", detailErrorMessage="
                + detailErrorMessage + "]";
    }
}
