/*
 * Carries one tenant's id, domain, database url, status and database credentials; the constructor
 * with arguments fills all of these but the credentials. getDBName takes the database name from
 * the url by cutting off any query string and keeping what follows the last slash.
 */
package com.rennero.raymedi.common.util;

/**
 * One row of tenant_info: a tenant (domain) of a multi-tenant installation
 * and the database it lives in.
 */
public class TenantInfo {

    public int tenant_id;
    public String tenant_domain_name;
    public String tenant_db_url;
    public int tenant_status;
    public String dbUserName;
    public String dbPassword;

    public TenantInfo() {
    }

    public TenantInfo(int tenant_id, String tenant_domain_name, String tenant_db_url, int tenant_status) {
        this.tenant_id = tenant_id;
        this.tenant_domain_name = tenant_domain_name;
        this.tenant_db_url = tenant_db_url;
        this.tenant_status = tenant_status;
    }

    public String getDbURL() {
        return tenant_db_url;
    }

    public int getTenantStatus() {
        return tenant_status;
    }

    /** The database name of the tenant url (jdbc:mysql://host:port/NAME?...). */
    public String getDBName() {
        if (tenant_db_url == null) {
            return null;
        }
        String s = tenant_db_url;
        int q = s.indexOf('?');
        if (q >= 0) {
            s = s.substring(0, q);
        }
        int slash = s.lastIndexOf('/');
        // A url without any slash is returned whole.
        return slash >= 0 ? s.substring(slash + 1) : s;
    }

    public String toString() {
        return "TenantInfo [id=" + tenant_id + ", domain=" + tenant_domain_name + ", status=" + tenant_status + "]";
    }
}
