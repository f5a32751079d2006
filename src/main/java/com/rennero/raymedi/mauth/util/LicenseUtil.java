package com.rennero.raymedi.mauth.util;

import com.rennero.common.license.business.DefaultAddon;
import com.rennero.common.license.model.Addon;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Device licence check of the mobile apps: an app (requestedWith = its addon product code) may be used on as many
 * devices as the addon licence of the app allows (ADDON_LICENSED_QUANTITY of med_addon_lic_mast). The devices are
 * registered in mauth_devices.
 */
public final class LicenseUtil {
    private static final Logger LOGGER = Logger.getLogger("LicenseUtil.class");

    private LicenseUtil() {
    }

    /**
     * Registers the device for the app when the app's licensed device count allows it.
     *
     * @return true if the device is already registered or could be registered within the licensed count
     * @throws Exception if the licence or the devices cannot be read
     */
    public static boolean isAuthorizedDevice(HttpServletRequest request, Connection conn, String deviceUUID,
            String requestedWith, String deviceModelName, String userName) throws Exception {
        if (deviceUUID == null || deviceUUID.trim().isEmpty() || requestedWith == null) {
            LOGGER.log(Level.INFO, "Device id or app id missing");
            return false;
        }

        Addon addon = DefaultAddon.forProductCode(requestedWith);
        if (addon == null) {
            LOGGER.log(Level.INFO, "No active license for app " + requestedWith);
            return false;
        }

        int registeredDevices = 0;
        try (PreparedStatement statement = conn.prepareStatement("SELECT COUNT(*) FROM mauth_devices WHERE APP_ID = ?")) {
            statement.setString(1, requestedWith);
            try (ResultSet resultSet = statement.executeQuery()) {
                if (resultSet.next()) {
                    registeredDevices = resultSet.getInt(1);
                }
            }
        }

        try (PreparedStatement statement = conn.prepareStatement(
                "SELECT DEVICE_UUID FROM mauth_devices WHERE DEVICE_UUID = ? AND APP_ID = ?")) {
            statement.setString(1, deviceUUID);
            statement.setString(2, requestedWith);
            try (ResultSet resultSet = statement.executeQuery()) {
                if (resultSet.next()) {
                    return registeredDevices <= addon.getLicensedQuantity();
                }
            }
        }

        if (registeredDevices >= addon.getLicensedQuantity()) {
            LOGGER.log(Level.INFO, "Device license count exceeded for app " + requestedWith + ": licensed "
                    + addon.getLicensedQuantity() + ", registered " + registeredDevices);
            return false;
        }

        try (PreparedStatement statement = conn.prepareStatement("INSERT INTO mauth_devices (DEVICE_UUID, APP_ID, "
                + "DEVICE_MODEL_NAME, USER_NAME, REMOTE_ADDRESS) VALUES (?, ?, ?, ?, ?)")) {
            statement.setString(1, deviceUUID);
            statement.setString(2, requestedWith);
            statement.setString(3, deviceModelName);
            statement.setString(4, userName);
            statement.setString(5, request != null ? request.getRemoteAddr() : null);
            statement.executeUpdate();
        }
        LOGGER.log(Level.INFO, "Device " + deviceUUID + " registered for app " + requestedWith);
        return true;
    }
}
