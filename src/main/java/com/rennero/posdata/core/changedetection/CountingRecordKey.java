/*
 * Builds a key for a counting record by joining an id and a serial number with a colon, and
 * compares keys by that joined text alone.
 */
package com.rennero.posdata.core.changedetection;

import java.util.Objects;

public class CountingRecordKey implements IDataKey {
    private String idSerialNumber;

    public static CountingRecordKey from(Long id, Integer serialNumber) {
        Objects.requireNonNull(id, "Id cannot be null");
        Objects.requireNonNull(serialNumber, "Serial number cannot be null");
        CountingRecordKey key = new CountingRecordKey();
        // Example: id 42 and serial 3 give "42:3", so two keys built from the same pair are equal
        // and share a hash code.
        key.idSerialNumber = id + ":" + serialNumber;
        return key;
    }

    public String getIdSerialNumber() {
        return idSerialNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CountingRecordKey)) return false;
        CountingRecordKey key = (CountingRecordKey) o;
        return idSerialNumber.equals(key.idSerialNumber);
    }

    @Override
    public int hashCode() {
        return idSerialNumber.hashCode();
    }
}
