package com.rennero.posdata.core;

import com.rennero.posdata.model.POSData;

/**
 * <h1>IPostSyncProcess</h1>
 * This Interface has a callback executed after the data of a config has been fetched for the push.
 */
public interface IPostSyncProcess {
    /**
     * Called only after fetch has run for the config, with that fetch's data.
     */
    void onPostSync(POSData posData);
}
