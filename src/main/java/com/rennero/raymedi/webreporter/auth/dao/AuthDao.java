package com.rennero.raymedi.webreporter.auth.dao;

import com.rennero.common.license.util.LicenseEncryptionUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads licence details of the add-on products from the add-on licence master (values stored encrypted by
 * LicenseUtil.updateAddons).
 */
public class AuthDao {

    private static final Logger logger = Logger.getLogger(AuthDao.class.getName());

    private static final String EXPIRY_DATE_QUERY = "SELECT ADDON_EXP_DATE FROM med_addon_lic_mast WHERE ADDON_PROD_CODE = ?";

    private AuthDao() {
    }

    /**
     * Returns the expiry date of the licence of the given add-on product, or null when the
     * product has no licence (or its expiry date cannot be read).
     */
    public static Date getLicenseExpiryDate(String productCode) {
        try (Connection conn = ConnectionUtil.getConnection();
             PreparedStatement ps = conn.prepareStatement(EXPIRY_DATE_QUERY)) {
            ps.setString(1, productCode);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next() && rs.getString(1) != null) {
                    return parseDate(LicenseEncryptionUtil.decryptString(rs.getString(1), null));
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Could not read the license expiry date of product " + productCode, e);
        }
        return null;
    }

    private static Date parseDate(String value) {
        if (value == null || value.trim().length() < 10) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(value.trim().substring(0, 10));
        } catch (ParseException e) {
            return null;
        }
    }
}
