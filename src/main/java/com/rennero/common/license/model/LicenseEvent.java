package com.rennero.common.license.model;

/**
 * Event passed to the {@link LicenseListener}s when the licence is initialised, activated, updated or checked.
 */
public class LicenseEvent {

    public static final int LICENSE_INITIALIZED = 1;

    public static final int LICENSE_ACTIVATED = 2;

    public static final int LICENSE_ACTIVATION_FAILED = 3;

    public static final int LICENSE_UPDATED = 4;

    public static final int LICENSE_UPDATE_FAILED = 5;

    public static final int PERIODIC_CHECK_SUCCESS = 6;

    public static final int LICENSE_CHECK_SUCCESS = 7;

    private final License license;

    private final int eventType;

    public LicenseEvent(License license, int eventType) {
        this.license = license;
        this.eventType = eventType;
    }

    /**
     * @return the licence at the time of the event; null when no valid licence is present
     */
    public License getLicense() {
        return license;
    }

    public int getEventType() {
        return eventType;
    }

    @Override
    public String toString() {
        return "LicenseEvent [eventType=" + eventType + ", license=" + license + "]";
    }
}
