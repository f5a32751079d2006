/*
 * Lets entities with no special sync rules take part in the predicate and post-sync steps:
 * shouldSync always answers true and onPostSync does nothing. The stored config is read by neither
 * method.
 */
package com.rennero.posdata.core.fetcher;

import com.rennero.posdata.core.IPostSyncProcess;
import com.rennero.posdata.core.ISyncPredicate;
import com.rennero.posdata.model.DataPushConfig;
import com.rennero.posdata.model.POSData;

public class NoOpPredicatePostProcessor implements ISyncPredicate, IPostSyncProcess {

    private final DataPushConfig dataPushConfig;

    public NoOpPredicatePostProcessor(DataPushConfig dataPushConfig) {
        this.dataPushConfig = dataPushConfig;
    }

    @Override
    public Boolean shouldSync() {
        return true;
    }

    @Override
    public void onPostSync(POSData posData) {
        //Nothing to do here
    }
}
