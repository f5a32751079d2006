/*
 * Contract for finding changed record keys and then reporting the sync outcome.
 */
package com.rennero.posdata.core.changedetection;

import java.util.Set;

public interface IChangeDetector {
    Set<IDataKey> changedKeys();
    void onSuccess();
    void onFailure();
    String configKeyName();
}
