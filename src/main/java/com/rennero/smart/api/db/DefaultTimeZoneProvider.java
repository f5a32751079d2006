package com.rennero.smart.api.db;

import com.rennero.smart.api.core.APIRequest;

import java.sql.Connection;

/**
 * The tenant's time zone, else the server's.
 */
public class DefaultTimeZoneProvider implements TimeZoneProvider {

    @Override
    public String getTimeZoneId(Connection connection, APIRequest request) {
        return request.getTenantTimeZoneId();
    }
}
