/*
 * Fetches one tenant's record from an etcd v2 key store over HTTP and turns it into a TenantInfo.
 * The request URL is built from SetupConfig.ETCD_DISCOVERY_URL and the encoded domain. A 404 means
 * the tenant is unknown and yields null. Any other response body is parsed as the v2 key JSON,
 * whose node.value string is parsed again as the tenant object. Failures are logged and rethrown,
 * and the connection is disconnected in every case.
 */
package com.rennero.raymedi.common.util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

/**
 * Tenant look-up through etcd (SetupConfig.MULTI_TENANT_TYPE 1): the key
 * tenants/&lt;domain&gt; under SetupConfig.ETCD_DISCOVERY_URL holds a JSON
 * object with the tenant's id, status, db url, user and password.
 */
public final class TenantUtil {

    private static Logger logger = Logger.getLogger("TenantUtil.class");

    private TenantUtil() {
    }

    public static TenantInfo getTenantByDomainNameUsingEtcd(String domain) throws Exception {
        if (SetupConfig.ETCD_DISCOVERY_URL == null) {
            throw new Exception("ETCD_DISCOVERY_URL is not set");
        }
        // The domain is URL-encoded so that characters such as spaces or slashes stay inside one
        // key segment.
        String url = SetupConfig.ETCD_DISCOVERY_URL + "/v2/keys/tenants/" + URLEncoder.encode(domain, "UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // getResponseCode sends the request. Checking for 404 first keeps getInputStream from
            // throwing FileNotFoundException for an absent key; other error codes still throw
            // there and reach the catch.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                return null;
            }
            InputStream in = conn.getInputStream();
            String body;
            try {
                body = IOUtils.toString(in, "UTF-8");
            } finally {
                in.close();
            }
            JSONObject node = new JSONObject(body).getJSONObject("node");
            // The key's value is stored as a string that holds JSON, so it is parsed a second
            // time.
            JSONObject value = new JSONObject(node.getString("value"));
            TenantInfo t = new TenantInfo();
            // optInt gives 0 when tenant_id is absent. The status defaults to 1, the domain to the
            // requested one and the url to null.
            t.tenant_id = value.optInt("tenant_id");
            t.tenant_domain_name = value.optString("tenant_domain_name", domain);
            t.tenant_db_url = value.optString("tenant_db_url", null);
            t.tenant_status = value.optInt("tenant_status", 1);
            // A tenant without its own credentials gets the base connection's user name and
            // password.
            t.dbUserName = value.optString("db_user_name", ConnectionUtil.userName);
            t.dbPassword = value.optString("db_password", ConnectionUtil.password);
            return t;
        } catch (Exception ex) {
            logger.log(Level.INFO, "etcd tenant look-up failed for " + domain, ex);
            throw ex;
        } finally {
            conn.disconnect();
        }
    }
}
