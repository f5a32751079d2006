/*
 * Static helpers for a login flow. They check one-time keys against the openid_authinfo table,
 * check a name and credential pair against a configurable user table, and turn strings into
 * uppercase hex digests. When a key check fails, setErrorMessageForUser stores a message for that
 * user in a shared map. A later call to setExtendedStatus removes that message and copies it onto
 * the request and session, so the message must be recorded before that call. Only these two
 * synchronized methods touch the map.
 */
package com.rennero.raymedi.tomcat.auth;

import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuthUtil {

    /**
     * Maps a user key to a pending failure message. It is raw-typed but only ever holds String
     * keys and values.
     */
    private static HashMap hmap = new HashMap();
    /**
     * Maximum age of a logintime row, in milliseconds. 180000 ms is three minutes.
     */
    private static long OPENID_TIMEDIFF_THRESHOLD = 180000L;

    /**
     * Returns the emailid of the openid_authinfo row whose ukey comes from the username, or null
     * when parsing, lookup, the age check or any database call fails.
     */
    public static String validateOpenId(Connection baseCon, String username) {
        String emailid = null;

        // With no colon, indexOf gives -1 and the whole username is parsed.
        int colonPos = username.indexOf(":");
        String uid = username.substring(colonPos + 1);

        try {
            String openid_identifier = null;
            String ukey = null;
            // Example: "oid:ns:ukey=abc~openid_identifier=x" becomes
            // "ns:ukey=abc~openid_identifier=x" and splits into two pairs. "ns:ukey" is then
            // trimmed to "ukey" with the value "abc".
            String[] pname_pval = uid.split("~");
            for (int pairIndex = 0; pairIndex < pname_pval.length; pairIndex++) {
                int eqIndex = pname_pval[pairIndex].indexOf("=");
                // Pairs with no '=' or an empty name are skipped. If a name repeats, the later
                // value overwrites the earlier one.
                if (eqIndex > 0) {
                    String pname = pname_pval[pairIndex].substring(0, eqIndex);
                    String pval = pname_pval[pairIndex].substring(eqIndex + 1);
                    int prefixColon = pname.indexOf(":");
                    if (prefixColon >= 0) {
                        pname = pname.substring(prefixColon + 1);
                    }
                    logMessage("pname=" + pname + " pval=" + pval);
                    if (pname.equals("openid_identifier")) {
                        openid_identifier = pval;
                    } else if (pname.equals("ukey")) {
                        ukey = pval;
                    }
                }
            }
            // Both values must be present before the database is queried.
            if (openid_identifier == null || ukey == null) {
                logMessage("Invalid values for openid authorization ....");
                logMessage(" openid_identifier=" + openid_identifier + " ukey=" + ukey);
                return null;
            }
            String query1 = "select * from openid_authinfo where ukey=? ";

            PreparedStatement baseStmt = baseCon.prepareStatement(query1);
            baseStmt.setString(1, ukey);
            ResultSet baseRs = baseStmt.executeQuery();

            if (baseRs.next()) {
                emailid = baseRs.getString("emailid");
                Timestamp openid_logintime = baseRs.getTimestamp("logintime");
                logMessage("openid_logintime = " + openid_logintime);


                long this_time_millis = System.currentTimeMillis();
                long openid_logintime_millis = openid_logintime.getTime();
                // A row stamped 100000 ms ago passes. A row stamped 200000 ms ago exceeds the
                // threshold and is rejected. A null logintime throws here and ends in the catch,
                // which returns null.
                long time_diff = this_time_millis - openid_logintime_millis;
                logMessage(" this_time_millis=" + this_time_millis + " openid_logintime_millis=" + openid_logintime_millis + " time_diff=" + time_diff);

                if (time_diff < 0) {
                    logMessage("Unexpected error: Time diff < 0");
                    // The message is stored under the full username string, prefix included.
                    setErrorMessageForUser(username, "OpenID authentication failure - unexpected time difference < 0");
                    return null;
                }
                if (time_diff > OPENID_TIMEDIFF_THRESHOLD) {
                    logMessage("Unexpected error: Time diff > OPENID_TIMEDIFF_THRESHOLD");
                    setErrorMessageForUser(username, "OpenID authentication failure - unexpected time difference > Threshold");
                    return null;
                }

            } else {
                logMessage("Unexpected error: could not able to get the ukey value - '" +ukey + "'");
                return null;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return emailid;
    }

    /**
     * Runs the same lookup and age check as validateOpenId, but the ukey is passed in directly.
     * Any failure message is stored under the emailid read from the row.
     */
    public static String validateHmacId(Connection baseCon, String ukey) {
        String loginId = null;
        logMessage("validateHmacId" + ukey);
        String query1 = "select * from openid_authinfo where ukey " + "=? ";
        try {
            PreparedStatement baseStmt = baseCon.prepareStatement(query1);
            baseStmt.setString(1, ukey);
            ResultSet baseRs = baseStmt.executeQuery();
            if (baseRs.next()) {
                loginId = baseRs.getString("emailid");
                Timestamp hmac_logintime = baseRs.getTimestamp("logintime");
                logMessage("hmac_logintime = " + hmac_logintime);
                long this_time_millis = System.currentTimeMillis();
                long openid_logintime_millis = hmac_logintime.getTime();
                long time_diff = this_time_millis - openid_logintime_millis;
                logMessage(" this_time_millis=" + this_time_millis + " openid_logintime_millis=" + openid_logintime_millis + " time_diff=" + time_diff);
                if (time_diff < 0) {
                    logMessage("Unexpected error: Time diff < 0");
                    setErrorMessageForUser(loginId, "Hmac authentication failure - unexpected time difference < 0");
                    return null;
                }
                if (time_diff > OPENID_TIMEDIFF_THRESHOLD) {
                    logMessage("Unexpected error: Time diff > HMAC_TIMEDIFF_THRESHOLD");
                    setErrorMessageForUser(loginId, "HMAC authentication failure - unexpected time difference > Threshold");
                    return null;
                }

            } else {
                logMessage("Unexpected error: could not able to get the ukey value - '" + ukey + "'");
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return loginId;
    }

    /**
     * Returns true when at least one row matches both uid and pwd. Table and column names are
     * spliced into the SQL text, and only the two values are bound as parameters.
     */
    public static boolean doTableAuth(Connection con, String userTable, String userNameCol, String uid, String userCredCol, String pwd) {
        boolean out = false;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = con.prepareStatement("select * from " + userTable + " where " + userNameCol + "=? and " + userCredCol + "=?");
            stmt.setString(1, uid);
            stmt.setString(2, pwd);
            rs = stmt.executeQuery();
            if (rs.next()) {
                out = true;
            } else {
                logMessage("Authentication failed for uid='" + uid + "'");
            }

        } catch (Exception ex) {
            // Any exception leaves out at false, so a database error counts as a failed login.
            ex.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return out;
    }

    public static synchronized void setErrorMessageForUser(String username, String message) {
        // Once the map holds more than 50 entries it is emptied wholesale, so it never holds more
        // than 51.
        if (hmap.size() > 50) {
            hmap.clear();
        }
        // Single quotes become double quotes before the message is stored.
        message = message.replaceAll("'", "\"");
        hmap.put(username, message);
        logMessage("MultiTenantAuth: put it in hmap : username=" + username + " message=" + message);
    }

    /**
     * Each message is handed out once: it is removed even when the caller does nothing else with
     * it.
     */
    public static synchronized void setExtendedStatus(String username, HttpServletRequest request, HttpServletResponse response) {

        String message = (String) hmap.get(username);
        hmap.remove(username);
        if (message != null) {
            logMessage("AuthUtil: setting error message::" + message);
            request.setAttribute(ExtendedStatusSetter.LOGIN_FAILURE_MESSAGE_ATTR, message);
            // The same text is also placed under a second, fixed attribute name.
            request.setAttribute("javax.servlet.forward.login-failure-message", message);

            // getSession() creates a session if none exists, so this line always has a session to
            // store the message in.
            request.getSession().setAttribute(ExtendedStatusSetter.LOGIN_FAILURE_MESSAGE_ATTR, message);
        }

    }

    /**
     * Hashes the bytes of input in the platform default charset and returns 32 uppercase hex
     * characters.
     */
    public final static String getMD5(String input) {
        try {
            MessageDigest md = (MessageDigest) MessageDigest.getInstance("MD5").clone();
            md.update(input.getBytes());
            String str = convertToString(md.digest()).toUpperCase();
            return str;
        } catch (Exception ex) {
            System.err.println(ex);
            ex.printStackTrace();
        }
        // If hashing throws, the input comes back unchanged.
        return input;
    }

    /**
     * Two characters per byte. For the byte 0xA7, bytes[i] >> 4 sign-extends to -6, which
     * convertDigit masks to 10 and writes as 'a'. The low nibble 7 gives '7'.
     */
    public static String convertToString(byte[] bytes) {
        final StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            sb.append(convertDigit(bytes[i] >> 4));
            sb.append(convertDigit(bytes[i] & 0x0f));
        }
        return sb.toString();
    }

    private static char convertDigit(final int value) {
        // Masking keeps only the low four bits, which undoes the sign extension from the shift.
        final int digit = value & 0x0f;
        if (digit >= 10) {
            return (char) (digit - 10 + 'a');
        } else {
            return (char) (digit + '0');
        }
    }

    private static void logMessage(String s) {
        System.out.println("AuthUtil:: " + s);
    }
}
