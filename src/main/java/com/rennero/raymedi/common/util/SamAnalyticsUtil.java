/*
 * For each row of connect_sam_analytics, posts one JSON payload per day to the SAM service,
 * starting the day after the row's last sync date and stopping before today. doUpdate drives the
 * loop on one shared connection and builds each payload with the shared ObjectMapper. For the
 * payload's figures, getSubCategoryData fetches SQL text stored per category and vendor through
 * getAnalyticsQuery, runs it for the customer and day, and turns the first result row into
 * name/value pairs. A successful reply moves the row's stored sync date forward, and a failed
 * reply ends that row's catch-up. Any thrown exception ends the whole run.
 */
package com.rennero.raymedi.common.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class SamAnalyticsUtil {
    private static final Logger logger = Logger.getLogger("SamAnalyticsServlet.class");
    /**
     * Built once when the class loads and reused for every request.
     */
    private static final ObjectMapper objectMapper = getObjectMapper();

    public static void doUpdate() {
        try {
            // The outer SELECT's result set stays open while later lookups and UPDATE statements
            // run on this same connection.
            try (Connection connection = ConnectionUtil.getConnection();
                 PreparedStatement pst = connection.prepareStatement("SELECT CSA_USER_ID, CSA_ANALYTICS_ID, CSA_LAST_SYNC_DATE, CSA_VENDOR, CLA_PRODUCT_CODE, CLA_PRODUCT_GROUP FROM connect_sam_analytics");
                 ResultSet rs = pst.executeQuery()) {
                while (rs.next()) {
                    String vendorCode = rs.getString("CSA_VENDOR");
                    String userId = rs.getString("CSA_USER_ID");
                    // Catch-up begins the day after the stored date and excludes today, because
                    // isBefore is strict; stored date 2nd, today 5th: the 3rd and 4th are posted,
                    // and the 5th is left for a later run.
                    LocalDate previousDate = rs.getDate("CSA_LAST_SYNC_DATE").toLocalDate().plusDays(1);
                    while (previousDate.isBefore(LocalDate.now())) {
                        String lastSyncDate = String.valueOf(previousDate);
                        String category = rs.getString("CSA_ANALYTICS_ID");
                        ArrayList<AnalyticsCategory> analyticsList = new ArrayList<>();
                        // Each request carries exactly one category entry for exactly one day.
                        analyticsList.add(AnalyticsCategory.builder().category(category).date(lastSyncDate)
                                .subcategory(getSubCategoryData(category, userId, vendorCode, lastSyncDate, connection)).build());
                        SamAnalytics samAnalytics = SamAnalytics.builder().customerId(userId).productCode(rs.getString("CLA_PRODUCT_CODE"))
                                .productGroup(rs.getString("CLA_PRODUCT_GROUP")).purpose("product_analytics").analytics(analyticsList).build();
                        String requestData = objectMapper.writeValueAsString(samAnalytics);
                        logger.log(Level.INFO, "[analytics] Request Data ::: " + requestData);
                        // The base URL is read from project properties on every day's iteration,
                        // not cached.
                        String url = DatabaseUtil.getProjectProperty("SAM_URL") + "/service/handle_json_request.php";
                        Map<String, String> headers = new LinkedHashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Accept", "application/json");
                        HttpResponse response = HttpUtils.doPostRequest(url, headers, requestData);
                        // The body is parsed as JSON before the HTTP code is checked; a day counts
                        // as synced only when the code is 200 and the status field equals success,
                        // ignoring case.
                        JSONObject jsonObject = new JSONObject(response.getResponse());
                        if (response.getResponseCode() == 200 && jsonObject.getString("status").equalsIgnoreCase("success")) {
                            try {
                                // Record the day just posted as the last synced date
                                try (PreparedStatement pstIfExist = connection.prepareStatement("update connect_sam_analytics set CSA_LAST_SYNC_DATE = ? where CSA_USER_ID = ? and CSA_VENDOR = ? and CSA_ANALYTICS_ID = ?")) {
                                    pstIfExist.setString(1, lastSyncDate);
                                    pstIfExist.setString(2, userId);
                                    pstIfExist.setString(3, vendorCode);
                                    pstIfExist.setString(4, category);
                                    pstIfExist.executeUpdate();
                                }
                            } catch (Exception e) {
                                // A failed update is only logged and the loop goes on to the next
                                // day, so the stored date can lag behind what was posted, and
                                // those days are sent again on a later run.
                                logger.log(Level.INFO, "[analytics]Exception while inserting analytics audit ", e);
                            }
                        } else {
                            logger.log(Level.SEVERE, "[analytics] Response error ::: " + response.getResponse());
                            // Leaves only this row's day loop; the stored date still names the
                            // last successful day, and the outer loop continues with the next row.
                            break;
                        }
                        previousDate = previousDate.plusDays(1);
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "[analytics]Exception while posting analytics to sam  ", e);
        }
    }

    /**
     * Returns an empty map when no query is stored or it yields no rows; otherwise only the first
     * row is read, with columns kept in result order and nulls replaced by "0". The stored query
     * must take exactly three parameters: customer id, then the day twice. Errors are logged and
     * rethrown wrapped, which aborts doUpdate's whole run.
     */
    private static Map<String, String> getSubCategoryData(String category, String customerId, String vendorCode, String lastSyncDate, Connection connection) throws Exception {
        Map<String, String> data = new LinkedHashMap<>();
        try {
            String query = getAnalyticsQuery(category, vendorCode, connection);
            if (query != null) {
                try (PreparedStatement pst = connection.prepareStatement(query)) {
                    pst.setString(1, customerId);
                    pst.setString(2, lastSyncDate);
                    pst.setString(3, lastSyncDate);
                    try (ResultSet rsAnalytics = pst.executeQuery()) {
                        if (rsAnalytics.next()) {
                            for (int i = 1; i <= rsAnalytics.getMetaData().getColumnCount(); i++) {
                                data.put(rsAnalytics.getMetaData().getColumnName(i), rsAnalytics.getString(rsAnalytics.getMetaData().getColumnName(i)) != null ? rsAnalytics.getString(rsAnalytics.getMetaData().getColumnName(i)) : "0");
                            }
                        }
                    }
                }
            }
            return (LinkedHashMap<String, String>) data;
        } catch (Exception e) {
            logger.log(Level.INFO, "[analytics]Exception while getting sub category " + e);
            throw new Exception(e);
        }
    }

    /**
     * Returns the SQL text of the first matching master row, or null when the category and vendor
     * pair has none.
     */
    private static String getAnalyticsQuery(String category, String vendorCode, Connection connection) throws SQLException {
        try (PreparedStatement pst = connection.prepareStatement("SELECT SAM_QUERY FROM SAM_ANALYTICS_MASTER WHERE SAM_ANALYTICS_ID = ? AND SAM_VENDOR = ?")) {
            pst.setString(1, category);
            pst.setString(2, vendorCode);
            try (ResultSet rs = pst.executeQuery()) {
                if (rs.next()) {
                    return rs.getString("SAM_QUERY");
                }
            }
        }
        return null;
    }

    /**
     * Null map values are left out, output is single-line and flushed after each write, there is
     * no root wrapper, and unknown properties are ignored when reading.
     */
    public static ObjectMapper getObjectMapper() {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(SerializationFeature.WRITE_NULL_MAP_VALUES, false);
        mapper.configure(SerializationFeature.INDENT_OUTPUT, false);
        mapper.configure(SerializationFeature.FLUSH_AFTER_WRITE_VALUE, true);
        mapper.configure(SerializationFeature.WRAP_ROOT_VALUE, false);
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        return mapper;
    }

}
