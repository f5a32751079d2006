package com.rennero.addon_analytics.util;

import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.HttpResponse;
import com.rennero.raymedi.common.util.HttpUtils;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HTTP calls of the addon analytics: the analytics queries and the last sync dates are kept by TrueAlerts
 * (project property TRUEALERTS_URL), the figures are posted to SAM (project property SAM_URL).
 */
public final class AlertsUtil {

    private AlertsUtil() {
    }

    /**
     * @param addons the active addons (JSON of {@link com.rennero.addon_analytics.model.Addons})
     * @param product base product name
     * @return TrueAlerts reply, the analytics queries of the addons
     */
    public static HttpResponse getQuery(String addons, String product) throws Exception {
        return HttpUtils.doPostRequest(DatabaseUtil.getProjectProperty("TRUEALERTS_URL") + "/analytics/get_query?product="
                + URLEncoder.encode(product, "UTF-8"), jsonHeaders(), addons);
    }

    /**
     * @param samAnalytics the day's figures (JSON of {@link com.rennero.addon_analytics.model.SamAnalytics})
     * @return SAM reply
     */
    public static HttpResponse postToSam(String samAnalytics) throws Exception {
        return HttpUtils.doPostRequest(DatabaseUtil.getProjectProperty("SAM_URL") + "/service/handle_json_request.php",
                jsonHeaders(), samAnalytics);
    }

    /**
     * @param updateDetails the days posted, per customer and analytics id
     * @return TrueAlerts reply
     */
    public static HttpResponse updateLastSyncDate(String updateDetails) throws Exception {
        return HttpUtils.doPostRequest(DatabaseUtil.getProjectProperty("TRUEALERTS_URL") + "/analytics/update_last_sync_date",
                jsonHeaders(), updateDetails);
    }

    private static Map<String, String> jsonHeaders() {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        return headers;
    }
}
