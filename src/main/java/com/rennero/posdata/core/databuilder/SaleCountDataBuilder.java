/*
 * Returns the given keys as the data list, with no database read and no changes, because each
 * SaleCountRecord is both key and data.
 */
package com.rennero.posdata.core.databuilder;

import com.rennero.posdata.core.changedetection.IDataKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class SaleCountDataBuilder implements IDataBuilder<SaleCountRecord> {
    /**
     * Element order follows the set's iteration order, and keys of other types are not rejected
     * here.
     */
    @Override
    public List<SaleCountRecord> buildForKeys(Set<? extends IDataKey> keys) {
        // Pass through no manipulation
        return (List<SaleCountRecord>) new ArrayList<SaleCountRecord>((Collection<? extends SaleCountRecord>) keys);
    }
}
