/*
 * Static helpers of the api: reading YAML config files, finding the request's tenant and its
 * vertical and market ids, computing paging offsets, formatting date times in DATE_TIME_FORMAT in
 * the JVM zone or in UTC, and quoting text as JSON strings. Each SimpleDateFormat is created per
 * call, as shared instances are not thread-safe.
 */
package com.rennero.smart.api.util;

import com.rennero.smart.api.multitenant.Tenant;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.yaml.snakeyaml.Yaml;

import com.fasterxml.jackson.core.io.JsonStringEncoder;

public final class APIUtils {

    private static final Logger logger = Logger.getLogger("APIUtils.class");

    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static boolean schemaClassification;

    private APIUtils() {
    }

    /** Reads a YAML file into a map; null when it is missing or unreadable. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getConfigData(String fileName) {
        File file = new File(fileName);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // An empty file loads as null. A YAML file whose top level is not a map fails the
            // cast; the exception is caught and logged, and null is returned.
            return (Map<String, Object>) new Yaml().load(in);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while reading " + fileName, e);
            return null;
        }
    }

    public static void setSchemaClassification(boolean classification) {
        schemaClassification = classification;
    }

    public static Tenant getTenant(HttpServletRequest request) {
        // Reads the attribute set by SmartAPIServlet; any value that is not a Tenant, including a
        // missing attribute, gives null.
        Object tenant = request == null ? null : request.getAttribute("TENANT");
        return tenant instanceof Tenant ? (Tenant) tenant : null;
    }

    /** 0 stands for every vertical. */
    public static int getVerticalIdForTenant(Tenant tenant) {
        return tenant == null ? 0 : tenant.getVerticalId();
    }

    /** 0 stands for every market. */
    public static int getMarketIdForTenant(Tenant tenant) {
        return tenant == null ? 0 : tenant.getMarketId();
    }

    /** Zero-based position of the first record of a page (pages count from 1). */
    public static int getStartPosition(int page, int limit) {
        // Page 3 with limit 20 starts at 40; page 1, 0 or a negative page starts at 0.
        return (page < 2) ? 0 : ((page - 1) * limit);
    }

    public static String getCurrentDateTime() {
        return new SimpleDateFormat(DATE_TIME_FORMAT).format(new Date());
    }

    public static String getCurrentDateTimeAsUTC() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_FORMAT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /** Converts a local date time text (yyyy-MM-dd[ HH:mm:ss]) to UTC; the text itself when it does not parse. */
    public static String getDateValueInUTC(String value) {
        if (StringUtils.isEmpty(value)) {
            return value;
        }
        try {
            // Texts longer than 10 characters are read as a date and time, shorter ones as a date
            // at midnight, both in the JVM default zone; the result always includes a time. With a
            // +05:30 default zone, local midnight becomes 18:30:00 of the previous day.
            String pattern = value.length() > 10 ? DATE_TIME_FORMAT : "yyyy-MM-dd";
            Date date = new SimpleDateFormat(pattern).parse(value);
            SimpleDateFormat utc = new SimpleDateFormat(DATE_TIME_FORMAT);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            return utc.format(date);
        } catch (Exception e) {
            return value;
        }
    }

    /** The text as a JSON string literal. */
    public static String quote(String text) {
        if (text == null) {
            return "null";
        }
        // A null text becomes the unquoted JSON literal null; otherwise Jackson's encoder escapes
        // quotes, backslashes and control characters.
        return "\"" + new String(JsonStringEncoder.getInstance().quoteAsString(text)) + "\"";
    }
}
