/*
 * Reads addon licenses from med_addon_lic_mast, and each instance keeps only the decrypted
 * licensed quantity. forProductCode returns the addon for one product code only when ADDON_STATUS
 * is 'YES', and null otherwise. getAllAddons returns one addon per row with no status filter.
 * Decryption or number format failures come back as an SQLException that names the addon's product
 * code.
 */
package com.rennero.common.license.business;

import com.rennero.common.license.model.Addon;
import com.rennero.common.license.util.LicenseEncryptionUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Addon read from med_addon_lic_mast, where LicenseUtil.updateAddons stores what SAM reports. The licensed quantity
 * is stored encrypted and is decrypted here.
 */
public final class DefaultAddon implements Addon {

    private static final Logger LOGGER = Logger.getLogger("DefaultAddon.class");

    private static final String SELECT_SQL = "SELECT ADDON_PROD_CODE, ADDON_LICENSED_QUANTITY FROM med_addon_lic_mast";

    private final int licensedQuantity;

    private DefaultAddon(ResultSet resultSet) throws SQLException {
        try {
            String quantity = decryptIfPresent(resultSet.getString("ADDON_LICENSED_QUANTITY"));
            // A null or empty stored value counts as 0. Decrypted text is trimmed before parsing,
            // and text that is not a number ends in the exception below.
            licensedQuantity = quantity == null ? 0 : Integer.parseInt(quantity.trim());
        } catch (Exception e) {
            // The original failure is kept as the cause.
            throw new SQLException("Unable to read the license of addon " + resultSet.getString("ADDON_PROD_CODE"), e);
        }
    }

    private static String decryptIfPresent(String value) throws Exception {
        if (value == null || value.isEmpty()) {
            return null;
        }
        return LicenseEncryptionUtil.decryptString(value, null);
    }

    /**
     * @param productCode addon product code
     * @return the addon of the product when it is active, null otherwise
     * @throws SQLException if the addon cannot be read
     */
    public static Addon forProductCode(String productCode) throws SQLException {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            connection = ConnectionUtil.getConnection();
            // When several active rows share the code, only the first row returned is used.
            statement = connection.prepareStatement(SELECT_SQL + " WHERE ADDON_PROD_CODE = ? AND ADDON_STATUS = 'YES'");
            statement.setString(1, productCode);
            resultSet = statement.executeQuery();
            // The quantity is read from the current row here, before the finally block closes the
            // result set.
            return resultSet.next() ? new DefaultAddon(resultSet) : null;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new SQLException(e);
        } finally {
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
                if (statement != null) {
                    statement.close();
                }
            } catch (SQLException e) {
                LOGGER.log(Level.SEVERE, "Exception while closing resources ", e);
            }
            DatabaseUtil.closeConnection(connection);
        }
    }

    /**
     * @return all the addons of this product
     * @throws Exception if the addons cannot be read
     */
    public static List<Addon> getAllAddons() throws Exception {
        List<Addon> addons = new ArrayList<Addon>();
        Connection connection = null;
        ResultSet resultSet = null;
        try {
            connection = ConnectionUtil.getConnection();
            // No ADDON_STATUS filter is applied, so inactive addons are returned as well. One
            // unreadable row makes the whole call fail.
            resultSet = DatabaseUtil.getResultSet(connection, SELECT_SQL);
            while (resultSet.next()) {
                addons.add(new DefaultAddon(resultSet));
            }
        } finally {
            DatabaseUtil.closeResultSet(resultSet);
            DatabaseUtil.closeConnection(connection);
        }
        return addons;
    }

    @Override
    public int getLicensedQuantity() {
        return licensedQuantity;
    }
}
