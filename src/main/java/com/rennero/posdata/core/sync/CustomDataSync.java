/*
 * Pushes changed records to a server path in rounds. The registered change detectors report keys,
 * the data builder turns those keys into records, and a fresh client posts the records. After each
 * round every detector gets onSuccess and is asked again, so the loop ends only when no detector
 * reports a key. Any exception stops the loop and sends onFailure to each detector instead.
 * Instances come from the nested Builder, which checks the data builder, detectors and path before
 * handing the object out.
 */
package com.rennero.posdata.core.sync;

import com.rennero.posdata.core.changedetection.IChangeDetector;
import com.rennero.posdata.core.changedetection.IDataKey;
import com.rennero.posdata.core.databuilder.IDataBuilder;
import com.rennero.stockmanagement.util.StockManagementConfig;
import com.rennero.stockmanagement.util.Utils;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class CustomDataSync<T> {
    private static final Logger logger = Logger.getLogger(CustomDataSync.class.getName());

    enum Status {
        SUCCESS, FAILURE
    }

    private List<IChangeDetector> mChangeDetectors;
    private IDataBuilder<T> mDataBuilder;

    private String mServerPath;

    public CustomDataSync() {
        mChangeDetectors = new ArrayList<>();
    }

    /**
     * Unions the keys from all detectors into one set, so a key reported by two detectors is
     * handled once.
     */
    private Set<IDataKey> getChangedKeys() {
        return mChangeDetectors.stream().map(d -> d.changedKeys()).flatMap(Collection::stream).collect(Collectors.toSet());
    }

    public List<IChangeDetector> changeDetectors() {
        return Collections.unmodifiableList(mChangeDetectors);
    }

    /**
     * Returns FAILURE instead of throwing when anything in a round fails, including a response
     * other than 200 or 201 from the client; the finally block logs completion on both paths.
     */
    public Status execute() {
        logger.log(Level.INFO, "Started custom data sync with builder: " + mDataBuilder.getClass());
        try {
            Set<IDataKey> keys = getChangedKeys();

            while (keys.size() > 0) {
                List<T> data = mDataBuilder.buildForKeys(keys);
                // An empty build skips the network call but still counts as a successful round, so
                // detectors are acknowledged either way.
                if (!data.isEmpty()) {
                    // Sync request to server
                    CustomDataSyncClient dataSyncClient = new CustomDataSyncClient(
                            StockManagementConfig.props().getProperty("instockserver.url"),
                            Utils.generateApiAuthToken(), mServerPath);
                    dataSyncClient.syncToServer(data);
                }
                // Detectors are acknowledged before their keys are read again, so the loop can end
                // only if every detector stops reporting keys after onSuccess.
                mChangeDetectors.forEach(IChangeDetector::onSuccess);
                keys = getChangedKeys();
            }

            return Status.SUCCESS;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error occurred during custom data sync", e);
            mChangeDetectors.forEach(IChangeDetector::onFailure);
            return Status.FAILURE;
        } finally {
            logger.log(Level.INFO, "Completed custom data sync with builder: " + mDataBuilder.getClass());
        }
    }

    public static class Builder<T> {
        /**
         * The builder fills one instance directly, so build returns that same object and any
         * with-call made after build still changes it.
         */
        private CustomDataSync<T> dataSync = new CustomDataSync<>();

        public Builder<T> withDataBuilder(IDataBuilder<T> dataBuilder) {
            dataSync.mDataBuilder = dataBuilder;
            return this;
        }

        public Builder<T> withChangeDetector(IChangeDetector changeDetector) {
            Objects.requireNonNull(changeDetector, "Change detector cannot be null");
            dataSync.mChangeDetectors.add(changeDetector);
            return this;
        }

        public Builder<T> withServerPath(String serverPath) {
            dataSync.mServerPath = serverPath;
            return this;
        }

        /**
         * Rejects a missing data builder, zero detectors, or a null or empty server path;
         * withChangeDetector already rejects null detectors.
         */
        public CustomDataSync<T> build() {
            Objects.requireNonNull(dataSync.mDataBuilder, "Data Builder cannot be null");
            Preconditions.checkArgument(!dataSync.mChangeDetectors.isEmpty(), "Change detectors cannot be empty");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(dataSync.mServerPath), "Server path cannot be null or empty");
            return dataSync;
        }
    }
}
