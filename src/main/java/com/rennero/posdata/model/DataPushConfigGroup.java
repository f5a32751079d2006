/*
 * Wraps a list of DataPushConfig entries, stored and returned as given without a copy.
 */
package com.rennero.posdata.model;

import java.util.List;

public class DataPushConfigGroup {
    private List<DataPushConfig> configs;

    public List<DataPushConfig> getConfigs() {
        return configs;
    }

    public void setConfigs(List<DataPushConfig> configs) {
        this.configs = configs;
    }
}
