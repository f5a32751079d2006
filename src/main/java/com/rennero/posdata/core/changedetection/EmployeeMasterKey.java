/*
 * Identifies a changed employee master record by its employee id alone; equal ids give equal keys
 * and equal hash codes.
 */
package com.rennero.posdata.core.changedetection;

import java.util.Objects;

/**
 * Key of a changed employee master record.
 */
public class EmployeeMasterKey implements IDataKey {
    public final Long employeeId;

    public EmployeeMasterKey(Long employeeId) {
        // Null is refused here, so equals and hashCode can dereference employeeId without a check.
        Objects.requireNonNull(employeeId, "Employee id cannot be null");
        this.employeeId = employeeId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EmployeeMasterKey)) return false;
        return employeeId.equals(((EmployeeMasterKey) o).employeeId);
    }

    @Override
    public int hashCode() {
        return employeeId.hashCode();
    }
}
