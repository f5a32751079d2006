package com.rennero.raymedi.common.util;

import java.sql.Connection;
import java.util.ArrayList;

/**
 * Looks up the tenants of a multi-tenant installation in tenant_info of the base database.
 */
public final class MultiTenantUtil {

    private static final String TENANT_QUERY =
            "SELECT TENANT_ID,TENANT_DOMAIN_NAME,TENANT_DB_URL,TENANT_STATUS from tenant_info";

    private MultiTenantUtil() {
    }

    /**
     * @return the tenant with the given id, or (when tenantId is null) with the given domain
     *         name; null when there is none
     */
    public static TenantInfo getTenantInfo(String tenantId, String domainName) throws Exception {
        String query;
        if (tenantId != null) {
            query = TENANT_QUERY + " where TENANT_ID = " + Integer.parseInt(tenantId.trim());
        } else if (domainName != null) {
            query = TENANT_QUERY + " where TENANT_DOMAIN_NAME = '" + ConnectionUtil.getEscapeString(domainName) + "'";
        } else {
            return null;
        }
        ArrayList list = new ArrayList(1);
        Connection con = ConnectionUtil.getBaseDBConnection();
        try {
            CommonUtil.getTenantList(list, con, query);
        } finally {
            DatabaseUtil.closeConnection(con);
        }
        return list.isEmpty() ? null : (TenantInfo) list.get(0);
    }
}
