/*
 * Holds process-wide API settings in static fields that initAPI fills and the static getters read
 * back. initAPI loads resources and routes from an app directory, reads an optional doc.yml for
 * the documentation title and description, then calls configureSmartAPI. configureSmartAPI reads
 * config.yml to choose the security handler, data source provider, time zone provider, key
 * generators and inflector irregulars, and sets several flags. Pluggable classes are named in
 * config and built by reflection through a no-arg constructor. When a class is missing, of the
 * wrong type or fails to build, the current instance stays in place and the problem is logged.
 * initAPI catches exceptions and logs them instead of throwing.
 */
package com.rennero.smart.api.util;

import com.rennero.raymedi.common.util.SetupConfig;
import com.rennero.smart.api.core.APIResource;
import com.rennero.smart.api.core.APIRoutes;
import com.rennero.smart.api.db.ConnectionFactory;
import com.rennero.smart.api.db.DataSourceProvider;
import com.rennero.smart.api.db.DefaultTimeZoneProvider;
import com.rennero.smart.api.db.KeyGenerator;
import com.rennero.smart.api.db.KeyGeneratorFactory;
import com.rennero.smart.api.db.TimeZoneProvider;
import com.rennero.smart.api.security.APISecurity;
import com.rennero.smart.api.security.SmartAPISecurity;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.javalite.common.Inflector;
import org.yaml.snakeyaml.Yaml;

public final class APIDefaults {

    /**
     * The logger name is the literal string "APIDefaults.class", so logging configuration must
     * target that exact name.
     */
    private static final Logger logger = Logger.getLogger("APIDefaults.class");

    /**
     * Starts as SmartAPISecurity and is replaced only when config.yml names a class that
     * implements APISecurity.
     */
    private static APISecurity security = new SmartAPISecurity();

    /**
     * Starts as DefaultTimeZoneProvider and is replaced only when config.yml names a valid
     * timeZoneProvider class.
     */
    private static TimeZoneProvider timeZoneProvider = new DefaultTimeZoneProvider();

    private static boolean utcEnabled;

    private static boolean updateResourceSyncTS;

    private static String domainNotFoundPage;

    private static String syncTsFormat;

    private static boolean enableUTF8Encoding;

    /**
     * Placeholder returned while doc.yml is absent or unreadable; if doc.yml loads but has no
     * title key, this becomes null.
     */
    private static String docTitle = "#doc.yml :: title attribute";

    private static String docDescription = "#doc.yml :: description attribute";

    public static APISecurity getAPISecurity() {
        return security;
    }

    private APIDefaults() {

    }

    public static void initAPI() {
        // The default location is the "api" subdirectory of SetupConfig.appDir, e.g. appDir "home"
        // gives "home/api".
        String appDir = SetupConfig.appDir + File.separator + "api";
        initAPI(appDir);
    }

    @SuppressWarnings("unchecked")
    public static void initAPI(String appDir) {
        try {
            logger.log(Level.INFO, "Initializing SmartAPI Defaults");
            // All steps share one try, so an exception while loading resources or routes skips
            // doc.yml and config.yml entirely.
            APIResource.initializeAllAPIResources(appDir);
            APIRoutes.initializeAPIRoutes(appDir);
            String docFileName = "doc.yml";
            File docFile = new File(appDir, docFileName);
            if (docFile.exists()) {
                try {
                    FileInputStream in = new FileInputStream(docFile);
                    Yaml docYaml = new Yaml();
                    // The top-level YAML must be a map; a list or scalar throws
                    // ClassCastException, which the catch below logs, leaving the placeholders. A
                    // non-string title or description also throws there.
                    Map<String, Object> docInfo = (Map<String, Object>) docYaml.load(in);
                    docTitle = (String) docInfo.get("title");
                    docDescription = (String) docInfo.get("description");
                } catch (Exception ex) {
                    // A doc.yml problem is logged only at INFO and does not stop configuration
                    // from running next.
                    logger.log(Level.INFO, "Exception", ex);
                }
            }
            configureSmartAPI(appDir);
            logger.log(Level.INFO, "SmartAPI Defaults initialization completed");
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception during SmartAPI initialization", e);
        }
    }

    @SuppressWarnings("unchecked")
    public static void configureSmartAPI(String appDir) {
        // config.yml is read from the same directory as doc.yml.
        Map<String, Object> configData = APIUtils.getConfigData(appDir + File.separator + "config.yml");
        // Returning here leaves every setting at its previous value, which on the first call means
        // the field initialisers and unset flags.
        if (configData == null || configData.isEmpty()) {
            logger.log(Level.WARNING, "config.yml is not present at " 
            + appDir + " , Smart API will not work properly");
            return;
        }
        /**
         * Setup APISecurity
         */
        boolean securityConfigured = false;
        try {
            String securityHandlerName = (String) configData.get("securityHandler");
            if (!StringUtils.isEmpty(securityHandlerName)) {
                // The class must be on the classpath and have an accessible no-arg constructor;
                // otherwise the exception is logged below.
                Class<?> secClass = Class.forName(securityHandlerName);
                Object secObj = secClass.newInstance();
                if (secObj instanceof APISecurity) {
                    security = (APISecurity) secObj;
                    securityConfigured = true;
                } else {
                    logger.log(Level.WARNING, "Class " + securityHandlerName
                            + " does not implement APISecurity");
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while setting API Security ", e);
        }
        // Nothing is assigned here: the field keeps its previous value, which is the initial
        // SmartAPISecurity unless an earlier call replaced it.
        if (!securityConfigured) { //If user has given wrong implementation, we will place default implementation
            logger.log(Level.INFO, "Setting default APISecurity implementation");
        }
        /**
         * Set Inflector.irregulars
         */
        addIrregulars(configData);
        /** Setup Key generators */
        addKeyGenerators(configData);
        /**
         * Setup DataSourceProvider
         */
        boolean dataSourceConfigured = false;
        try {
            String dataSourceProviderClass = (String) configData.get("dataSourceProvider");
            if (!StringUtils.isEmpty(dataSourceProviderClass)) {
                Class<?> secClass = Class.forName(dataSourceProviderClass);
                Object secObj = secClass.newInstance();
                if (secObj instanceof DataSourceProvider) {
                    DataSourceProvider datasourceProvider =  (DataSourceProvider) secObj;
                    // The provider is handed to ConnectionFactory rather than kept in this class,
                    // so any later database access depends on this step.
                    ConnectionFactory.setDataSource(datasourceProvider);
                    dataSourceConfigured = true;
                } else {
                    logger.log(Level.WARNING, "Class " + dataSourceProviderClass
                            + " does not implement DataSourceProvider");
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while setting API Security ", e);
        }
        if (!dataSourceConfigured) { //If user has given wrong implementation, we will place default implementation
            logger.log(Level.INFO, "Setting default DataSourceProvider implementation");
        }
        
        // The value must be a YAML boolean. A quoted "true" throws ClassCastException outside any
        // try here, so initAPI's catch logs it and the remaining settings are skipped.
        Boolean utcEnabledObj = (Boolean) configData.get("utcEnabled");
        utcEnabled = utcEnabledObj==null?false:utcEnabledObj.booleanValue();

        /**
         * Setup TimeZoneProvider
         */
        boolean timeZoneProviderConfigured = false;
        try {
            String timeZoneProviderClass = (String) configData.get("timeZoneProvider");
            if (!StringUtils.isEmpty(timeZoneProviderClass)) {
                Class<?> secClass = Class.forName(timeZoneProviderClass);
                Object secObj = secClass.newInstance();
                if (secObj instanceof TimeZoneProvider) {
                    timeZoneProvider =  (TimeZoneProvider) secObj;
                    timeZoneProviderConfigured = true;
                } else {
                    logger.log(Level.WARNING, "Class " + timeZoneProviderClass
                            + " does not implement TimeZoneProvider");
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while setting API Security ", e);
        }
        if (!timeZoneProviderConfigured) { //If user has given wrong implementation, we will place default implementation
            logger.log(Level.INFO, "Setting default TimeZoneProvider implementation");
        }
        
        // Same YAML boolean rule as utcEnabled; a missing key becomes false before the value is
        // passed to APIUtils.
        Boolean schemaClassification = (Boolean) configData.get("schemaClassification");
        schemaClassification = schemaClassification==null?false:schemaClassification.booleanValue();
        APIUtils.setSchemaClassification(schemaClassification);

        // Set only when the key is present, so without it the page stays null, or keeps the value
        // from an earlier call.
        if(configData != null && configData.get("domainNotFound") != null){
            domainNotFoundPage = configData.get("domainNotFound").toString();
        }

        if(configData != null && configData.get("syncTSFormat") != null){
            syncTsFormat = configData.get("syncTSFormat").toString();
        }

        {
            Object updateResourceSyncTSValue = configData.get("updateResourceSyncTS");
            // This accepts any value whose text is "true" in any case, so both a YAML boolean and
            // the string "TRUE" enable it.
            updateResourceSyncTS = (updateResourceSyncTSValue != null) && 
                    "true".equalsIgnoreCase(updateResourceSyncTSValue.toString());
        }

        {
            // A missing key becomes the string "null", which Boolean.valueOf turns into false;
            // "True" in any case gives true.
            enableUTF8Encoding = Boolean.valueOf(String.valueOf(configData.get("enableUTF8Encoding")));
        }
    }

    /**
     * Set Inflector irregulars as per configuration.
     *
     * @param configData configuration read from config.yml
     */
    private static void addIrregulars(Map<String, Object> configData) {
        // Each irregulars key and value is passed to Inflector.addSingular in map order; an
        // exception stops the remaining entries but keeps those already added.
        try {
            if (null != configData) {
                @SuppressWarnings("unchecked")
                Map<String, String> irregulars = (Map<String, String>) configData.get("irregulars");
                if (null != irregulars) {
                    for (Map.Entry<String, String> entry : irregulars.entrySet()) {
                        Inflector.addSingular(entry.getKey(), entry.getValue());
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while adding additional inflectors ", e);
        }
    }
    
    /**
     * Add key generators to {@link KeyGeneratorFactory}
     *
     * @param configData configuration read from config.yml
     */
    @SuppressWarnings("unchecked")
    private static void addKeyGenerators(Map<String, Object> configData) {
        // Map keys are the names registered with KeyGeneratorFactory and values are class names.
        // The first class that fails to load or build ends the loop, while generators registered
        // before it stay registered.
        try {
            if (null != configData) {
                Map<String, String> keyGeneratorMap = (Map<String, String>) configData.get("keyGenerators");
                if (null != keyGeneratorMap && !keyGeneratorMap.isEmpty()) {
                    for (Map.Entry<String, String> entry : keyGeneratorMap.entrySet()) {
                        Class<?> keyClass = Class.forName(entry.getValue());
                        Object keyObj = keyClass.newInstance();
                        // A class of the wrong type is skipped with a warning, and the loop moves
                        // on to the next entry.
                        if (keyObj instanceof KeyGenerator) {
                            KeyGenerator keyGenerator =  (KeyGenerator) keyObj;
                            KeyGeneratorFactory.addKeyGenerator(entry.getKey(), keyGenerator);
                        } else {
                            logger.log(Level.WARNING, "Key Generator " + entry.getValue()
                                    + " does not implement KeyGenerator interface, could not instantiate.");
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while adding adding key generators ", e);
        }
    }

    /**
     * False until configureSmartAPI finds utcEnabled set to true.
     */
    public static boolean isUtcEnabled(){
        return utcEnabled;
    }

    public static boolean isUpdateResourceSyncTS() {
        return updateResourceSyncTS;
    }

    public static TimeZoneProvider getTimeZoneProvider() {
        return timeZoneProvider;
    }

    /**
     * Null unless config.yml supplied domainNotFound.
     */
    public static String getDomainNotFoundPage(){
        return domainNotFoundPage;
    }

    /**
     * Null unless config.yml supplied syncTSFormat.
     */
    public static String getSyncTsFormat(){
        return syncTsFormat;
    }

    public static boolean getEnableUTF8Encoding() {
        return enableUTF8Encoding;
    }

    /**
     * Returns the doc.yml title, the placeholder, or null as described on the field.
     */
    public static String getDocTitle() {
        return docTitle;
    }

    public static String getDocDescription() {
        return docDescription;
    }
}
