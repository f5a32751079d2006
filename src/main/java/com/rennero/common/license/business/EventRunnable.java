/*
 * Delivers one LicenseEvent to one LicenseListener when run, so the listener can be called off the
 * caller's thread. Any exception the listener throws is logged at SEVERE and swallowed, so run
 * returns normally and the exception never reaches whatever runs it.
 */
package com.rennero.common.license.business;

import com.rennero.common.license.model.LicenseEvent;
import com.rennero.common.license.model.LicenseListener;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hands one licence event to one listener on the licence executor.
 */
public class EventRunnable implements Runnable {

    /**
     * The logger is named by the literal text "EventRunnable.class", so logging configuration must
     * use that exact name.
     */
    private static final Logger LOGGER = Logger.getLogger("EventRunnable.class");

    private final LicenseListener listener;

    private final LicenseEvent licenseEvent;

    public EventRunnable(LicenseListener listener, LicenseEvent licenseEvent) {
        this.listener = listener;
        this.licenseEvent = licenseEvent;
    }

    @Override
    public void run() {
        try {
            listener.onLicenseEvent(licenseEvent);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in license listener " + listener, e);
        }
    }
}
