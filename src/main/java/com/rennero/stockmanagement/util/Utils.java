/*
 * Static helpers for null defaults, timing a block of work, building an encrypted API auth token
 * and checking the base product. The class has a private constructor and is never instantiated.
 */
package com.rennero.stockmanagement.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.rennero.raymedi.common.util.BlowFishUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.stockmanagement.BaseProductConfigs;
import com.rennero.stockmanagement.model.APIAuthentication;
import com.rennero.stockmanagement.schedule.ScheduleDAO;
import com.rennero.stockmanagement.schedule.ScheduleService;
import com.google.common.base.Stopwatch;

import java.sql.Timestamp;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Utils {

    private static final Logger logger = Logger.getLogger(ScheduleService.class.getName());

    //constructor
    private Utils() {

    }

    /**
     * Null in gives null out; otherwise a Timestamp with the same millisecond value.
     */
    public static Timestamp nullSafeTimestamp(Date date) {
        if (date != null)
            return new Timestamp(date.getTime());
        else
            return null;
    }

    /**
     * A null maps to 0, so a missing value and a real zero cannot be told apart afterwards.
     */
    public static double nullSafeDouble(Double value) {
        return value == null ? 0 : value;
    }

    public static int nullSafeInt(Integer value) {
        return value == null ? 0 : value;
    }

    public static long nullSafeLong(Long value) {
        return value == null ? 0 : value;
    }

    /**
     * Runs the supplier and returns its result; the finally block logs the elapsed time even if it
     * throws. A label "load" taking 12 ms logs "[TIME]|load|12 ms".
     */
    public static <T> T logTime(Supplier<T> block, String label) {
        Stopwatch stopwatch = Stopwatch.createStarted();
        try {
            return block.get();
        } finally {
            logger.log(Level.INFO, String.format("[TIME]|%s|%s ms", label, stopwatch.stop().elapsed(TimeUnit.MILLISECONDS)));
        }
    }

    /**
     * Fetches API credentials from the schedule DAO, serializes them to JSON with Jackson and
     * encrypts that JSON with the Blowfish utility using the key from module config. Any failure
     * along the way is wrapped in a RuntimeException.
     */
    public static String generateApiAuthToken() {
        try {
            ScheduleDAO scheduleDAO = new ScheduleDAO();
            APIAuthentication apiAuthentication = scheduleDAO.fetchAPIAuthenticationCredentials();
            ObjectMapper mapper = new ObjectMapper();
            String json = mapper.writeValueAsString(apiAuthentication);
            String key = StockManagementConfig.props().getProperty("auth.decryption.key", "");
            String token = BlowFishUtil.encryptString(json, key);
            return token;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the base product from the database config and passes it to the support check as read,
     * without changing its case.
     */
    public static boolean isBaseProductSupported() {
        String baseProduct = ConnectionUtil.getDBConfigProperty("BaseProduct");
        return BaseProductConfigs.isBaseProductSupported(baseProduct);
    }
}
