/*
 * Holds the three settings for one base product: its name and the file names of its query XML and
 * sync config. Each setter rejects a null or empty string with an IllegalArgumentException from
 * Guava's Preconditions, while each getter returns null until its setter has succeeded.
 */
package com.rennero.stockmanagement;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

public class BaseProductConfig {
    private String baseProductName;
    private String syncConfigFileName;
    private String queryXMLFileName;


    public String getBaseProductName() {
        return baseProductName;
    }

    public void setBaseProductName(String baseProductName) {
        // The check runs before the assignment, so a rejected value leaves any earlier name in
        // place.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(baseProductName), "Base product name cannot be null or empty");
        this.baseProductName = baseProductName;
    }

    public String getSyncConfigFileName() {
        return syncConfigFileName;
    }

    public void setSyncConfigFileName(String syncConfigFileName) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(syncConfigFileName), "Sync config file name cannot be null or empty");
        this.syncConfigFileName = syncConfigFileName;
    }

    public String getQueryXMLFileName() {
        return queryXMLFileName;
    }

    public void setQueryXMLFileName(String queryXMLFileName) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(queryXMLFileName), "Query XML file name cannot be null or empty");
        this.queryXMLFileName = queryXMLFileName;
    }
}
