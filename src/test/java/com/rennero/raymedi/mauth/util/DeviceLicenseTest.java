/*
 * Checks, over a standalone connection, that LicenseUtil.isAuthorizedDevice refuses a device for
 * app 701 when the add-on row grants no device count, and that the refusal stores no device row.
 */
package com.rennero.raymedi.mauth.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import com.rennero.raymedi.Commands;
import com.rennero.raymedi.common.util.SetupConfig;

import org.junit.Test;

/** isAuthorizedDevice refuses a device past the app's licensed device count (none is licensed here). */
public class DeviceLicenseTest {

    @Test
    public void refusesPastTheLicensedCount() throws Exception {
        SetupConfig.connection_standalone = true;
        try (Connection c = Commands.connect();
             Statement s = c.createStatement()) {
            // Both deletes run first, so every run starts with no devices and exactly one add-on
            // row for 701.
            s.executeUpdate("delete from mauth_devices where APP_ID = '701'");
            s.executeUpdate("delete from med_addon_lic_mast where ADDON_PROD_CODE = '701'");
            s.executeUpdate("insert into med_addon_lic_mast (ADDON_PROD_CODE, ADDON_PRODUCT_NAME, ADDON_STATUS) values ('701', 'InStock', 'YES')");
            assertFalse(LicenseUtil.isAuthorizedDevice(null, c, "device-1", "701", "Pixel 7", "asha"));
            try (ResultSet rs = s.executeQuery("select count(*) from mauth_devices where APP_ID = '701'")) {
                rs.next();
                // A count of zero shows the refused device was not registered.
                assertEquals(0, rs.getInt(1));
            }
        } finally {
            SetupConfig.connection_standalone = false;
        }
    }
}
