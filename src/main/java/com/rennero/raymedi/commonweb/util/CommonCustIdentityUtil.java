package com.rennero.raymedi.commonweb.util;

import java.sql.Connection;
import java.sql.ResultSet;

import com.rennero.raymedi.common.util.BlowFishUtil;
import com.rennero.raymedi.common.util.CommonReportUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;

/**
 * The customer's identity and the cipher of the customer data (Blowfish,
 * ECB, PKCS5 padding, hex key, as BlowFishUtil does it). A null key means
 * the product's data key.
 */
public final class CommonCustIdentityUtil {

    private static final String DATA_KEY = "YOUR_DATA_KEY_HEX";

    private CommonCustIdentityUtil() {
    }

    public static String blowfishDecryption(byte[] cipherText, String hexKey) throws Exception {
        return BlowFishUtil.blowfishDecryptionPKCS5(cipherText, hexKey == null ? DATA_KEY : hexKey);
    }

    public static String decryptString(String cipherText, String hexKey) throws Exception {
        return BlowFishUtil.decryptString(cipherText, hexKey == null ? DATA_KEY : hexKey);
    }

    public static boolean isValidData(Object data) {
        return data != null && data.toString().trim().length() > 0;
    }

    public static boolean isWebReporter() {
        return CommonReportUtil.isWebReporter;
    }

    /** Table name prefix for the POS database a web reporter reads (SQL Server). */
    public static String getDbPrefix() {
        if (isWebReporter() && ConnectionUtil.db_name != null && ConnectionUtil.db_name.length() > 0) {
            return ConnectionUtil.db_name + ".dbo.";
        }
        return "";
    }

    /** The customer id of this installation (licence property CONTACT_ID, encrypted with the data key). */
    public static String getCustomerIdentity() throws Exception {
        Connection con = DatabaseUtil.getConnection();
        try {
            String enc = DatabaseUtil.getString(con, "SELECT PROP_VALUE FROM license_properties WHERE PROP_NAME = 'CONTACT_ID'");
            if (enc == null) {
                throw new Exception("Customer identity is not available");
            }
            return decryptString(enc, null);
        } finally {
            DatabaseUtil.closeConnection(con);
        }
    }
}
