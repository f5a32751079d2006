package com.rennero.posdata.core.databuilder;

import com.rennero.posdata.core.changedetection.IDataKey;

import java.util.List;
import java.util.Set;

/**
 * Builds data objects for the given keys
 */
public interface IDataBuilder<T> {
    /**
     * Callers must pass the key type each implementation casts to.
     */
    List<T> buildForKeys(Set<? extends IDataKey> keys);
}
