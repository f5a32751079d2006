/*
 * Holds process-wide settings as static fields and resolves the application's directories and
 * hosting server. When the raymedi.app.path system property is set, class loading calls doInit
 * itself with that path plus "web". doInit picks a product base: base_product/<productName> under
 * the web directory if it holds dev_help, else the web directory's parent if that does, otherwise
 * it throws. From that base it fills the directory fields, then checks server system properties in
 * a fixed order, where the first match wins: it sets one server flag and, in three branches,
 * catalina.home. The remaining methods read the server flags or set the timezone and init
 * interface.
 */
package com.rennero.raymedi.common.util;

import com.rennero.raymedi.common.base.InitUserActionInterface;

import java.io.File;
import java.io.PrintStream;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class SetupConfig {

    /**
     * Public and mutable, like most fields here; any caller can change these values at run time.
     */
    public static boolean is_enable_dbcpstatus = true;
    private static String lineSeparator = System.getProperty("line.separator");
    public static InitUserActionInterface initUserActionInterface = null;

    /**
     * Each doInit call sets one of these four flags to true and never clears the others, so
     * repeated calls with different system properties can leave more than one set.
     */
    private static boolean sunWebAppServer = false;
    private static boolean ibmWebSphere = false;
    private static boolean weblogic = false;
    private static boolean tomcatWebServer = false;

    /**
     * Captured when the class is initialized, not when doInit runs.
     */
    public static Date app_uptime = new Date();
    public static String app_short_name = null;
    public static String app_home = null;
    public static String PRODUCT_NAME = null;
    public static String APPLICATION_CONTEXT_NAME = null;
    public static boolean httpsEnabled = false;
    public static String AUTH_TYPE = "default";
    private static Logger logger = Logger.getLogger("SetupConfig.class");

    public static String appDir = null;
    public static String webDir = null;
    public static String devHelpDir = null;
    public static String sqlScriptDir = null;

    public static String[] debugAllowedIPAddressList = null;
    public static String[] debugAllowedDomainList = null;
    public static boolean IS_MULTI_TENANT_ENABLED = false;
    public static int MULTI_TENANT_TYPE = 0;
    public static String ETCD_DISCOVERY_URL = null;
    public static String standalone_tenant_host = "my.host.com";
    /**
     * Stored with a "GMT" prefix by setStandaloneTimezone; null means none is set.
     */
    private static String standaloneTimezone = null;

    public static boolean tenant_host_strict = true;
    public static boolean tenant_allow_localhost = false;
    public static boolean common_build_xml_exists = false;
    public static String http_proxy_host = "";
    public static int http_proxy_port = 0;
    public static SendMailConfig defaultSendMailConfig = new SendMailConfig();

    public static boolean initStatus = true;
    public static boolean callSmartReport = false;

    public static boolean isUTCEnabled = false;

    public static boolean isDataSecurityEnabled = false;
    public static String deviceUUID = "";
    public static boolean connection_standalone = false;
    public static PrintStream console = System.out;
    public static PrintStream console_err = System.err;
    public static String res_main_title = "default";
    public static String res_full_title = "default";
    public static int default_report_numRows = 25;

    static {
        String servletPath = null;
        // The product name passed is the literal text "null", so the first candidate path is
        // <path>/web/base_product/null/dev_help. If doInit throws here, class initialization fails
        // with an ExceptionInInitializerError.
        servletPath = System.getProperty("raymedi.app.path");
        if (servletPath != null) {
           doInit("null", servletPath + File.separator + "web");
        }
        // The relative path is resolved against the JVM's working directory.
        File f = new File("../../RayMedi_common/build.xml");
        if (f.exists()) {
            common_build_xml_exists = true;
        }
    }

    /**
     * Private constructor to hide it.
     */
    private SetupConfig() {
        // do nothing
    }

    /**
     * Resolves the application, web, dev_help and sqlscript directories and
     * detects the web server in use.
     * @param productName name of the product. If the productName is not
     * available then use "null" value.
     * @param webDir path of the web directory
     */
    static public void doInit(String productName, String webDir) {
        // Collects a summary of the resolved paths, which is logged at FINE once resolution ends.
        StringBuilder sb = new StringBuilder(1024);

        sb.append(lineSeparator);
        String callerProductDirPath = null;

        // With webDir "/app/web" and productName "lab", this checks
        // /app/web/base_product/lab/dev_help.
        File f1 = new File(webDir + File.separator + "base_product" + File.separator + productName
                + File.separator + "dev_help");
        if (f1.exists()) {
            callerProductDirPath = webDir + File.separator + "base_product"
                    + File.separator + productName;
        } else {

            // for dev_help directory
            File f2 = new File(webDir + File.separator + ".." + File.separator
                    + "dev_help");
            if (f2.exists()) {
                callerProductDirPath = webDir + File.separator + "..";
            } else {
                logger.log(Level.INFO, "SetupConfig  servletPath=" + webDir);
                try {
                    logger.log(Level.INFO, "f1 =" + f1.getAbsolutePath());
                } catch(Exception e) {
                    logger.log(Level.INFO, "Exception", e);
                }

                try {
                    logger.log(Level.INFO, "f2 =" + f2.getAbsolutePath());
                } catch(Exception e) {
                    logger.log(Level.INFO, "Exception", e);
                }
                // Thrown before any directory field is assigned, so values from an earlier
                // successful call remain.
                throw new RuntimeException("Could not able to get the base_dir");
            }
        }

        SetupConfig.webDir = webDir;
        // Kept as a joined path ending in "..", not normalized.
        appDir = webDir + File.separator + "..";
        // Both derived directories end with a separator, so callers can append file names
        // directly.
        devHelpDir = callerProductDirPath + File.separator + "dev_help"
                + File.separator;
        sqlScriptDir = callerProductDirPath + File.separator + "sqlscript"
                + File.separator;
        
        // Changes a JVM-wide system property, which every component in the process sees.
        System.getProperties().setProperty("org.webmacro.LogLevel", "ERROR");

        // Checked before was.repository.root and weblogic.home, so when several properties are
        // present this branch wins.
        if (System.getProperty("com.sun.aas.instanceRoot") != null) {
            // With instance root "/srv/inst", catalina.home becomes /srv/inst/../RayMediHQ/tomcat.
            String catalinaHome = System.getProperty("com.sun.aas.instanceRoot")
                    + File.separator + ".." + File.separator + "RayMediHQ"
                    + File.separator + "tomcat";

            logger.log(Level.INFO, "SetupConfig - com.sun.aas.instanceRoot="
                    +System.getProperty("com.sun.aas.instanceRoot"));
            logger.log(Level.INFO, "SetupConfig - setting is_sunwebappserver=true");
            logger.log(Level.INFO, "SetupConfig - setting catalina.home=" + catalinaHome);
            sunWebAppServer = true;
            System.setProperty("catalina.home", catalinaHome);
 
        } else if (System.getProperty("was.repository.root") != null) {

            // This path is relative, so it is resolved against the working directory; thisDirPath
            // is used only in the log line.
            String catalinaHome = "."+File.separator+"base_product"
                        +File.separator+"tomcat";
            File thisDir = new File(".");
            String thisDirPath = null;
            try {
                  thisDirPath = thisDir.getAbsolutePath();
            }catch(Exception e) {
                  logger.log(Level.INFO, "Exception", e);
            }

            logger.log(Level.INFO, "SetupConfig - was.repository.root="
                    +System.getProperty("was.repository.root"));
            logger.log(Level.INFO, "SetupConfig - this.dir ="+thisDirPath);
            logger.log(Level.INFO, "SetupConfig - setting is_ibmwebsphere=true");
            logger.log(Level.INFO, "SetupConfig - setting catalina.home=" + catalinaHome);

            ibmWebSphere=true;
            System.setProperty("catalina.home", catalinaHome);
        } else if (System.getProperty("weblogic.home") != null) {
            weblogic=true;
            File thisDir = new File(".");
            // Falls back to "." if getAbsolutePath throws; base_product/tomcat is then appended
            // either way.
            String catalinaHome = ".";
            try {
                catalinaHome = thisDir.getAbsolutePath();
            }catch(Exception e) {
                  logger.log(Level.INFO, "Exception", e);
            }
             System.setProperty("catalina.home", catalinaHome + File.separator
                             + "base_product" + File.separator + "tomcat");

        } else {
             //means, the application has deployed in tomcat
            sb.append("SetupConfig - assumed the web server is tomcat").append(lineSeparator);
            // This branch leaves catalina.home untouched and only records its current value, which
            // may be null.
            sb.append("SetupConfig - catalina.home value is ").append(System.getProperty("catalina.home"))
                            .append(lineSeparator);
            tomcatWebServer = true;
        }

        sb.append("** appDir=").append(appDir).append(lineSeparator);
        sb.append("** webDir=").append(webDir).append(lineSeparator);

        sb.append("** devHelpDir=").append(devHelpDir).append(lineSeparator);
        sb.append("** sqlScriptDir=").append(sqlScriptDir).append(lineSeparator);
        sb.append("** catalina.home=").append(System.getProperty("catalina.home"))
                .append(lineSeparator);
        // At the default INFO logging level this summary is not printed.
        logger.log(Level.FINE, sb.toString());
    }

    public static boolean isSunWebAppServer() {
        return sunWebAppServer;
    }

    public static boolean isIBMWebSphere() {
        return ibmWebSphere;
    }

    public static boolean isTomcatWebServer() {
        return tomcatWebServer;
    }

    /**
     * Returns the public field as it stands, 25 unless some caller changed it.
     */
    public static int getDefaultRowCount() {
        return default_report_numRows;
    }

    public static boolean isWeblogic() {
        return weblogic;
    }

    public static void setInitUserActionInterface(InitUserActionInterface initUserActionInterface) {
        SetupConfig.initUserActionInterface = initUserActionInterface;
    }

    /**
     * "+05:30" is stored as "GMT+05:30"; null or an empty string clears the stored value.
     */
    public static void setStandaloneTimezone(String timezone) {
        if (timezone != null && timezone.length()>0) {
            standaloneTimezone = "GMT" + timezone;
        }
        else {
            standaloneTimezone = null;
        }
    }

    public static String getStandaloneTimezone() {
        return standaloneTimezone;
    }

}
