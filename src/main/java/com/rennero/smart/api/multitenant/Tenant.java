package com.rennero.smart.api.multitenant;

/**
 * The tenant (customer) a request is served for; set as request attribute TENANT.
 */
public class Tenant {

    private final String timeZoneId;
    private final int verticalId;
    private final int marketId;

    public Tenant(String timeZoneId, int verticalId, int marketId) {
        this.timeZoneId = timeZoneId;
        this.verticalId = verticalId;
        this.marketId = marketId;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    public int getVerticalId() {
        return verticalId;
    }

    public int getMarketId() {
        return marketId;
    }
}
