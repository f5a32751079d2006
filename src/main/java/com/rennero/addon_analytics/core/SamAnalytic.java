/*
 * Collects the enabled add-ons for a product from the local database, asks TrueAlerts for the
 * analytics queries set up for them, runs each query once per missing day and posts each day's
 * result to SAM. doUpdate drives the run on one shared connection: getAddonDetails supplies the
 * add-on rows, and getSubCategoryById turns one query result row into a column-to-value map.
 * getObjectMapper builds the one mapper used for every request and response. Days that SAM accepts
 * are gathered and sent back to TrueAlerts in a single last-sync update at the end, and other
 * exceptions end the run at the outer catch, where they are logged.
 */
package com.rennero.addon_analytics.core;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.rennero.addon_analytics.model.Addons;
import com.rennero.addon_analytics.model.AddonsDtl;
import com.rennero.addon_analytics.model.AnalyticsCategory;
import com.rennero.addon_analytics.model.AnalyticsQuery;
import com.rennero.addon_analytics.model.QueryDetail;
import com.rennero.addon_analytics.model.SamAnalytics;
import com.rennero.addon_analytics.model.SamResponse;
import com.rennero.addon_analytics.util.AlertsUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.HttpResponse;
import com.rennero.raymedi.common.util.SetupConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SamAnalytic {
    private static final Logger LOG = Logger.getLogger("SamAnalytic.class");

     /**
      * Runs one sync pass for the named product. The early returns on a non-200 or no-query
      * TrueAlerts reply still pass through the finally blocks, so the result set and connection
      * are closed, and no last-sync update is sent in those cases.
      */
     public static void doUpdate(String product) {
        ObjectMapper mapper = getObjectMapper();
        try {
            Map<Object, Object> updateDate = new LinkedHashMap<>();
            // Holds one entry per day that SAM accepted; the list is sent as the value of "update"
            // once all queries have run.
            ArrayList<Object> updateDetails = new ArrayList<>();
            Connection con = null;
            try {
                con = ConnectionUtil.getConnection();
                ResultSet activeAddonsRs = null;
                try {
                    activeAddonsRs = getAddonDetails(product, con);
                    ArrayList<AddonsDtl> addonDtlList = new ArrayList<>();
                    Addons addons = new Addons();
                    String samId = null;
                    // Maps each customer id to its domain URL, which is used to open a tenant
                    // connection in multi-tenant mode; a repeated samId keeps the later row's
                    // value.
                    Map<String, String> domainConfig = new HashMap<>();
                    // Every row adds one add-on entry, and samId ends up holding the final row's
                    // value, which the 803 entry below reuses.
                    while (activeAddonsRs.next()) {
                        AddonsDtl addondtls = new AddonsDtl();
                        samId = activeAddonsRs.getString("samId");
                        String skewCode = activeAddonsRs.getString("skewCode");

                        addondtls.setSamId(samId);
                        addondtls.setSkewCode(skewCode);
                        addonDtlList.add(addondtls);

                        domainConfig.put(samId, activeAddonsRs.getString("domainUrl"));
                    }
                    // Always add the 803 addon for the last read customer id
                    AddonsDtl addondtls = new AddonsDtl();
                    addondtls.setSamId(samId);
                    addondtls.setSkewCode("803");
                    addonDtlList.add(addondtls);

                    // The 803 entry's customer id gets an empty domain URL, replacing the value
                    // its rows stored.
                    domainConfig.put(samId, "");

                    addons.setAddonList(addonDtlList);
                    LOG.log(Level.INFO, "[analytics] Request Body to get Query details from TrueAlerts" + mapper.writeValueAsString(addons));

                    HttpResponse response = AlertsUtil.getQuery(mapper.writeValueAsString(addons), product);
                    LOG.log(Level.INFO, "[analytics] Response from Truealerts:::  " + response.getResponse());
                    if (response.getResponseCode() != 200) {
                        LOG.log(Level.SEVERE, "[analytics] Couldn't get query details from TrueAlerts, Error response is : " + response.getResponse());
                        return;
                    }
                    // The reply is matched as text before parsing, so a no-query reply ends the
                    // pass without reaching readValue.
                    if (response.getResponse().contains("No Query Found for these User")) {
                        LOG.log(Level.INFO, "[analytics] Couldn't get query details from TrueAlerts, Kindly check your configuration in Alert");
                        return;
                    }
                    QueryDetail query = mapper.readValue(response.getResponse(), QueryDetail.class);

                    for (AnalyticsQuery analyticsquery : query.getAnalyticsQuery()) {
                        // Each day from the day after lastSyncDate up to yesterday is posted
                        // separately, and LocalDate.parse needs lastSyncDate in ISO form. For
                        // example, a lastSyncDate three days before today gives two passes, for
                        // two days ago and for yesterday, while a lastSyncDate of yesterday or
                        // later gives none.
                        LocalDate date = LocalDate.parse(analyticsquery.getLastSyncDate()).plusDays(1);
                        while (date.isBefore(LocalDate.now())) {
                            String lastSyncDate = String.valueOf(date);
                            ArrayList<AnalyticsCategory> analyticsList = new ArrayList<>();
                            SamAnalytics samAnalytic = new SamAnalytics();
                            samAnalytic.setCustomerId(analyticsquery.getSamId());
                            samAnalytic.setProductCode(analyticsquery.getProductCode());
                            samAnalytic.setProductGroup(analyticsquery.getProductGroup());
                            samAnalytic.setPurpose("product_analytics");

                            AnalyticsCategory category = new AnalyticsCategory();
                            category.setCategory(analyticsquery.getAnalyticsId());
                            category.setDate(lastSyncDate);
                            // Uses the shared connection by default. In multi-tenant mode a
                            // connection is opened per day from the customer's domain URL and
                            // closed right after the query, while the shared connection stays open
                            // for later days.
                            Connection queryCon = con;
                            if (SetupConfig.IS_MULTI_TENANT_ENABLED) {
                                queryCon = ConnectionUtil.getMultiTenantConnection(domainConfig.get(analyticsquery.getSamId()));
                            }
                            try {
                                // An exception here is rethrown and ends the whole pass, so the
                                // last-sync update below is not sent.
                                category.setSubcategory(getSubCategoryById(analyticsquery.getQuery(), analyticsquery.getSamId(), lastSyncDate, queryCon));
                            } finally {
                                if (queryCon != null && queryCon != con) {
                                    queryCon.close();
                                }
                            }
                            analyticsList.add(category);

                            samAnalytic.setAnalytics(analyticsList);
                            String requestData = mapper.writeValueAsString(samAnalytic);
                            LOG.log(Level.INFO, "[analytics] Sam request data :::  " + requestData);
                            HttpResponse resp = AlertsUtil.postToSam(requestData);
                            LOG.log(Level.INFO, "[analytics] Sam response :::  " + resp.getResponse());
                            SamResponse samResponse = null;
                            // A body that cannot be parsed is logged and leaves samResponse null,
                            // which the check below counts as a failure for this day only.
                            try {
                                samResponse = mapper.readValue(resp.getResponse(), SamResponse.class);
                            } catch (Exception e) {
                                LOG.log(Level.SEVERE, "[analytics] Couldn't read Sam response ", e);
                            }

                            // A day counts as posted only when the status is 200 and the parsed
                            // status reads success in any letter case; a failed day adds no entry
                            // to updateDetails.
                            if (resp.getResponseCode() == 200 && samResponse != null && "success".equalsIgnoreCase(samResponse.getStatus())) {
                                Map<Object, Object> details = new LinkedHashMap<>();

                                details.put("samId", analyticsquery.getSamId());
                                details.put("skewCode", analyticsquery.getProductCode());
                                details.put("analyticsId", analyticsquery.getAnalyticsId());
                                details.put("lastSyncDate", lastSyncDate);

                                // Several days of one query add several entries, each with its own
                                // lastSyncDate, in ascending order.
                                updateDetails.add(details);
                                LOG.log(Level.INFO, "[Analytics] Successfully posted Aanalytics data of customer Id"
                                        + analyticsquery.getSamId() + " to SAM ");

                            } else {
                                LOG.log(Level.SEVERE, "[analytics] Failed to post analytics of Customer Id"
                                        + analyticsquery.getSamId() + " - Product Code "
                                        + analyticsquery.getProductCode() + " due to "
                                        + resp.getResponse());
                            }
                            date = date.plusDays(1);
                        }
                    }
                    // Sent as {"update": [...]} even when no day succeeded, in which case the list
                    // is empty.
                    updateDate.put("update", updateDetails);
                    String updatebody = mapper.writeValueAsString(updateDate);
                    HttpResponse updateResponse = AlertsUtil.updateLastSyncDate(updatebody);
                    LOG.log(Level.INFO, "request data to update date ::::" + updatebody);
                    // Success is judged from the status code and a text match on the body, not
                    // from parsed JSON.
                    if (updateResponse.getResponseCode() == 200
                            && updateResponse.getResponse().contains("successfully updated")) {
                        LOG.log(Level.INFO, "[analytics] Last sync Date Updated in TrueAlerts Successfully..!!");
                    } else {
                        LOG.log(Level.SEVERE, "[analytics] Couldn't Update the LastSync date in TrueAlerts, Getting Error Response : " + updateResponse.getResponse());
                    }

                } finally {
                    // singletonList(x).get(0) returns x itself, so this is only a null check
                    // before closing.
                    if (Collections.singletonList(activeAddonsRs).get(0) != null) {
                        activeAddonsRs.close();
                    }
                }
            } finally {
                if (Collections.singletonList(con).get(0) != null) {
                    con.close();
                }
            }
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "[analytics]Exception while posting analytics to sam  ", e);
        }
    }

    /**
     * Selects one row per add-on whose status is YES, with the product name matched in any letter
     * case. In both queries samId comes from a scalar subquery, so every row carries the same
     * customer id, and domainUrl is an empty string.
     */
    private static ResultSet getAddonDetails(String product, Connection con) throws Exception {
        String query = "";
        if (product.equalsIgnoreCase("WebReporter")) {
            query = "SELECT (select Distinct MSM_CUSTOMERID FROM med_shop_mast where MSM_CUSTOMERID IS NOT NULL) AS samId, addon_prod_code AS skewCode,'' as domainUrl FROM med_addon_lic_mast WHERE addon_status = 'YES'";
        } else if (product.equalsIgnoreCase("TruePOS") || product.equalsIgnoreCase("servquick")) {
            query = "";
        }  else if (product.equalsIgnoreCase("HQ")) {
            query = "SELECT (select MSM_OUTLET_SAMID from hq_retail_outlet_info where RETAIL_OUTLET_ID=1) AS samId, addon_prod_code AS skewCode,'' as domainUrl FROM med_addon_lic_mast WHERE addon_status = 'YES'";
        }
        return DatabaseUtil.getResultSet(con, query);
    }

    /**
     * Runs the SQL text from a TrueAlerts query entry, binding its three placeholders to the
     * customer id and then to the date twice, and maps only the first row. Each column name
     * becomes a key in select order, and SQL NULL becomes "0". For example, a row with sales=120
     * and returns=NULL gives {sales=120, returns=0}. If there is no row, the map is empty.
     * Failures are logged and rethrown wrapped in a new Exception.
     */
    private static Map<String, String> getSubCategoryById(String query, String userId, String date, Connection con) throws Exception {
        Map<String, String> subcategory = new LinkedHashMap<>();
        try {
            PreparedStatement pStatAnalytics = null;
            try {
                ResultSet rs = null;
                try {
                    pStatAnalytics = con.prepareStatement(query);
                    pStatAnalytics.setString(1, userId);
                    pStatAnalytics.setString(2, date);
                    pStatAnalytics.setString(3, date);
                    rs = pStatAnalytics.executeQuery();
                    if (rs.next()) {
                        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                            subcategory.put(rs.getMetaData().getColumnName(i), (rs.getString(rs.getMetaData().getColumnName(i)) != null ? rs.getString(rs.getMetaData().getColumnName(i)) : "0"));
                        }
                    }
                } finally {
                    if (Collections.singletonList(rs).get(0) != null) {
                        rs.close();
                    }
                }
            } finally {
                if (Collections.singletonList(pStatAnalytics).get(0) != null) {
                    pStatAnalytics.close();
                }
            }
        } catch (Exception e) {
            LOG.log(Level.INFO, "[analytics]Exception while getting sub category " + e);
            throw new Exception(e);
        }
        return subcategory;
    }

    /**
     * Builds the mapper for every request and response here: null map entries are dropped, output
     * is single-line JSON with no root wrapper, and unknown properties are ignored when replies
     * are read.
     */
    private static ObjectMapper getObjectMapper() {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(SerializationFeature.WRITE_NULL_MAP_VALUES, false);
        mapper.configure(SerializationFeature.INDENT_OUTPUT, false);
        mapper.configure(SerializationFeature.FLUSH_AFTER_WRITE_VALUE, true);
        mapper.configure(SerializationFeature.WRAP_ROOT_VALUE, false);
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        return mapper;
    }
}
