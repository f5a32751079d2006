/*
 * Holds two fixed syncs, one for sale counts and one for employee records, each with its own data
 * builder, detector and server path. run executes the sale-count sync first and then the employee
 * sync. Because execute reports failure as a status rather than throwing, a failed first sync does
 * not stop the second.
 */
package com.rennero.posdata.core.sync;

import com.rennero.posdata.core.changedetection.EmployeeMasterChangeDetector;
import com.rennero.posdata.core.changedetection.InterimSaleCountChangeDetector;
import com.rennero.posdata.core.databuilder.EmployeeDataBuilder;
import com.rennero.posdata.core.databuilder.EmployeeMaster;
import com.rennero.posdata.core.databuilder.SaleCountDataBuilder;
import com.rennero.posdata.core.databuilder.SaleCountRecord;

import java.util.Arrays;
import java.util.List;

public class CustomDataSyncRunner {

    /**
     * Built when the runner is constructed, so an invalid setup makes the constructor throw.
     */
    private final CustomDataSync<SaleCountRecord> saleCountDataSync = new CustomDataSync.Builder<SaleCountRecord>()
            .withDataBuilder(new SaleCountDataBuilder())
            .withChangeDetector(new InterimSaleCountChangeDetector())
            .withServerPath(String.format("posdata/salecount"))
            .build();

    private final CustomDataSync<EmployeeMaster> employeeSync = new CustomDataSync.Builder<EmployeeMaster>()
            .withDataBuilder(new EmployeeDataBuilder())
            .withChangeDetector(new EmployeeMasterChangeDetector())
            .withServerPath(String.format("posdata/employees"))
            .build();

    public void run() {
        saleCountDataSync.execute();
        employeeSync.execute();
    }

    /**
     * Returns a fixed-size list over the same two instances, in the order run uses.
     */
    public List<CustomDataSync<?>> getSyncList() {
        return Arrays.asList(saleCountDataSync, employeeSync);
    }
}
