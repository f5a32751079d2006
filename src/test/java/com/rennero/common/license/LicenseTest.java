/*
 * Starts the SamStandIn server, points the SAM_URL project property and the licence constants at
 * it, then checks that an app with no licence rows stays unlicensed and that activating or
 * updating a licence fails, with the matching request and listener event. Static flags the test
 * sets are reset in a finally block, since other test classes share them.
 */
package com.rennero.common.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.rennero.common.license.business.LicenseImpl;
import com.rennero.common.license.model.LicenseConstants;
import com.rennero.common.license.model.LicenseEvent;
import com.rennero.common.license.model.LicenseListener;
import com.rennero.raymedi.AppServer;
import com.rennero.raymedi.Commands;
import com.rennero.raymedi.common.util.SetupConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sam.SamStandIn;

/** Licence start-up and activation against the SAM stand-in, which refuses every licence request. */
public class LicenseTest {

    private static SamStandIn sam;

    @BeforeClass
    public static void startSam() throws Exception {
        // The URLs below take the port from getPort after start, not from the 0 passed here.
        sam = new SamStandIn(0, "stubs/sam/roles.txt");
        sam.start();
        String samUrl = "http://localhost:" + sam.getPort();
        try (Connection c = Commands.connect();
             Statement s = c.createStatement()) {
            // Licence rows are cleared so no earlier licence survives into the test, and the
            // SAM_URL row is deleted before the insert so repeated runs leave exactly one.
            s.executeUpdate("delete from license_properties");
            s.executeUpdate("delete from project_properties where PROP_NAME = 'SAM_URL'");
            s.executeUpdate("insert into project_properties (PROP_NAME, PROP_VALUE) values ('SAM_URL', '" + samUrl + "')");
        }
        AppServer.start();
        // the app may have been started by an earlier test class, before SAM_URL pointed at this stand-in
        LicenseConstants.SAM_URL = samUrl;
        LicenseConstants.SAM_ADDON_ACTIVATION_URL = samUrl;
    }

    @AfterClass
    public static void stopSam() {
        sam.stop();
    }

    @Test
    public void startsUnlicensedAndActivationIsRefused() throws Exception {
        SetupConfig.connection_standalone = true;
        assertEquals("RAYMEDI_HQ", LicenseConstants.PRODUCT_FCODE);
        assertNull(LicenseImpl.getInstance());

        // A CopyOnWriteArrayList accepts adds from whatever thread the listener is called on.
        List<Integer> events = new CopyOnWriteArrayList<Integer>();
        LicenseListener listener = event -> events.add(event.getEventType());
        LicenseImpl.registerListener(listener);
        try {
            Map<String, String> activation = LicenseImpl.activateLicense("1234567890123456789");
            assertEquals(LicenseConstants.FAIL, activation.get("status"));
            assertTrue(sam.requests().toString(), sam.requests().stream().anyMatch(r -> r.contains("REQ_ACTIVATION_KEY")));
            // Only the last event is checked; if no event was fired, get(-1) throws and the test
            // errors rather than failing this assert.
            assertEquals(Integer.valueOf(LicenseEvent.LICENSE_ACTIVATION_FAILED), events.get(events.size() - 1));

            assertEquals(LicenseConstants.FAIL, LicenseImpl.updateLicense().get("status"));
            assertNull(LicenseImpl.getInstance());
        } finally {
            LicenseImpl.unregisterListener(listener);
            SetupConfig.connection_standalone = false;
        }
    }
}
