package com.rennero.smart.api.db;

import com.rennero.smart.api.core.APIRequest;

import java.sql.Connection;

/**
 * Gives the time zone dates are shown in when the api keeps dates in UTC (utcEnabled in config.yml).
 */
public interface TimeZoneProvider {

    String getTimeZoneId(Connection connection, APIRequest request);
}
