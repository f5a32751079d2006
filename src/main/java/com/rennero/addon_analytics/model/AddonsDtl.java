/*
 * Describes one add-on, a customer id plus a product code, in the TrueAlerts lookup request.
 * doUpdate sets only samId and skewCode, so NON_NULL keeps domainUrl out of that request body.
 */
package com.rennero.addon_analytics.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AddonsDtl {
    private String samId;
    private String skewCode;
    private String domainUrl;

    public String getSamId() {
        return samId;
    }

    public String getSkewCode() {
        return skewCode;
    }

    public String getDomainUrl() {
        return domainUrl;
    }

    public void setSamId(String samId) {
        this.samId = samId;
    }

    public void setSkewCode(String skewCode) {
        this.skewCode = skewCode;
    }

    public void setDomainUrl(String domainUrl) {
        this.domainUrl = domainUrl;
    }
}
