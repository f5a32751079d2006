package com.rennero.common.license.model;

/**
 * Implemented by the modules that act on licence events; registered through LicenseImpl.registerListener.
 */
public interface LicenseListener {

    void onLicenseEvent(LicenseEvent licenseEvent);
}
