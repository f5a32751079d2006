/*
 * Wraps the add-on list that doUpdate serializes as the TrueAlerts query lookup body,
 * {"addonList": [...]}; a null list is left out.
 */
package com.rennero.addon_analytics.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Addons {
    private ArrayList<AddonsDtl> addonList;

    public ArrayList<AddonsDtl> getAddonList() {
        return addonList;
    }

    public void setAddonList(ArrayList<AddonsDtl> addonList) {
        this.addonList = addonList;
    }
}
