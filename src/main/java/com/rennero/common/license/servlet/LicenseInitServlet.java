/*
 * Runs once when the servlet initialises. It loads the product code, group and version into
 * LicenseConstants and copies the SAM_URL project property into both SAM address constants. Only
 * then does it call LicenseImpl.initLicense, which therefore sees those values, and finally it
 * schedules the three SAM syncs and the analytics job. Failures while reading settings or
 * scheduling analytics are logged, not thrown, so start-up carries on.
 */
package com.rennero.common.license.servlet;

import com.rennero.common.license.business.LicenseImpl;
import com.rennero.common.license.model.LicenseConstants;
import com.rennero.common.license.sync.util.SAMSyncUtil;
import com.rennero.raymedi.common.servlet.SamAnalyticsServlet;
import com.rennero.raymedi.common.util.CommonSchedulerUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;

import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/**
 * Start-up of the licence module: reads the product identity from WEB-INF/lic.properties and the SAM address from
 * project_properties.SAM_URL, initialises the licence from license_properties and schedules the SAM syncs and the
 * SAM analytics post (cron expressions from the init parameters).
 */
public class LicenseInitServlet extends HttpServlet {

    private static final Logger LOGGER = Logger.getLogger("LicenseInitServlet.class");

    @Override
    public void init() throws ServletException {
        try (InputStream in = getServletContext().getResourceAsStream("/WEB-INF/lic.properties")) {
            Properties licProperties = new Properties();
            // A missing lic.properties leaves the Properties empty, so the three product constants
            // become null rather than the read failing.
            if (in != null) {
                licProperties.load(in);
            }
            LicenseConstants.PRODUCT_FCODE = licProperties.getProperty("PRODUCT_FCODE");
            LicenseConstants.PRODUCT_GROUP = licProperties.getProperty("PRODUCT_GROUP");
            LicenseConstants.PRODUCT_VERSION = licProperties.getProperty("PRODUCT_VERSION");

            String samUrl = DatabaseUtil.getProjectProperty("SAM_URL");
            LicenseConstants.SAM_URL = samUrl;
            // One address serves both the licence request and the addons request.
            LicenseConstants.SAM_ADDON_ACTIVATION_URL = samUrl;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while reading license settings", e);
        }

        // Runs after the settings block even when that block failed, so the licence starts with
        // whatever constants were set by then.
        LicenseImpl.initLicense();

        // Each cron expression comes from the servlet's init parameters; a parameter that is not
        // configured is passed as null.
        SAMSyncUtil.scheduleDifferentialEmployeeSync(getInitParameter("employeeSyncCron"));
        SAMSyncUtil.scheduleOutletGroupSync(getInitParameter("outletGroupSyncCron"));
        SAMSyncUtil.scheduleRoleSync(getInitParameter("roleSyncCron"));
        try {
            CommonSchedulerUtil.scheduleJob(
                    CommonSchedulerUtil.createJobDetail("SAM_ANALYTICS_JOB", CommonSchedulerUtil.DEFAULT_GROUP, SamAnalyticsServlet.class),
                    CommonSchedulerUtil.createCronTrigger("SAM_ANALYTICS_TRIGGER", CommonSchedulerUtil.DEFAULT_GROUP,
                            getInitParameter("analyticsCron")));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while scheduling SAM analytics", e);
        }
    }
}
