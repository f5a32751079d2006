package com.rennero.common.fw.comm.util;

import com.rennero.raymedi.common.nettrade.PeerClient;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helpers of the file communication (outbound files to and inbound files from the outlets):
 * the contact defaults (comm_contact_defaults), the transaction of a received file
 * (comm_trans_master), the NetTrade notification and the communication directories of
 * this installation (directoryInfo: OUTBOUND_DIR, INBOUND_DIR from db_config.ini, when set).
 */
public class CmnlUtil {

    private static Logger logger = Logger.getLogger("CmnlUtil.class");

    public static HashMap<String, String> directoryInfo = new HashMap<String, String>();

    static {
        String[] names = {"OUTBOUND_DIR", "INBOUND_DIR"};
        for (int i = 0; i < names.length; i++) {
            try {
                String value = ConnectionUtil.getDBConfigProperty(names[i]);
                if (value != null && value.trim().length() > 0) {
                    directoryInfo.put(names[i], value.trim());
                }
            } catch (Exception e) {
                logger.log(Level.INFO, "Exception", e);
            }
        }
    }

    /**
     * The outbound and inbound directories of the contact for all process groups; a contact
     * without rows of its own gets those of contact 0 (the defaults).
     */
    public static ContactDefaults getContactDefault(String contactId, String processGroupId) throws Exception {
        ContactDefaults data = new ContactDefaults(contactId, processGroupId);
        Connection connection = DatabaseUtil.getConnection();
        try {
            if (!loadContactDefault(connection, contactId, data)) {
                loadContactDefault(connection, "0", data);
            }
        } finally {
            DatabaseUtil.closeConnection(connection);
        }
        return data;
    }

    private static boolean loadContactDefault(Connection connection, String contactId, ContactDefaults data) throws Exception {
        PreparedStatement ps = connection.prepareStatement("select CPGM_PROCESS_GROUP_ID,CCD_OUTBOUND_DIR,CCD_INBOUND_DIR"
                + " from comm_contact_defaults where CCD_CONTACT_ID=?");
        boolean found = false;
        try {
            ps.setString(1, contactId == null ? "0" : contactId);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                found = true;
                String pgid = rs.getString("CPGM_PROCESS_GROUP_ID");
                if (rs.getString("CCD_OUTBOUND_DIR") != null) {
                    data.getOutBoundDir().put(pgid, rs.getString("CCD_OUTBOUND_DIR"));
                }
                if (rs.getString("CCD_INBOUND_DIR") != null) {
                    data.getInBoundDir().put(pgid, rs.getString("CCD_INBOUND_DIR"));
                }
            }
            rs.close();
        } finally {
            ps.close();
        }
        return found;
    }

    /**
     * Finds the transaction a received file belongs to: the comm_trans_master row whose file
     * name pattern (a regular expression) matches the file name. Puts TRANS_ID, TRANS_NAME and
     * PROCESS_GROUP_ID into fileDetails (nothing when no pattern matches).
     */
    public void getInboundTransactionMap(Connection connection, String fileName, HashMap fileDetails) throws Exception {
        String name = new java.io.File(fileName).getName();
        ResultSet rs = DatabaseUtil.getResultSet(connection,
                "select CTM_TRANS_ID,CTM_TRANS_NAME,CTM_FILE_PATTERN,CPGM_PROCESS_GROUP_ID from comm_trans_master order by CTM_TRANS_ID");
        try {
            while (rs.next()) {
                String pattern = rs.getString("CTM_FILE_PATTERN");
                if (pattern != null && name.matches(pattern)) {
                    fileDetails.put("TRANS_ID", rs.getString("CTM_TRANS_ID"));
                    fileDetails.put("TRANS_NAME", rs.getString("CTM_TRANS_NAME"));
                    fileDetails.put("PROCESS_GROUP_ID", rs.getString("CPGM_PROCESS_GROUP_ID"));
                    break;
                }
            }
        } finally {
            DatabaseUtil.closeStatement(rs);
        }
        if (fileDetails.get("TRANS_ID") == null) {
            logger.log(Level.INFO, "No transaction defined for the file " + name);
        }
    }

    /**
     * Tells the NetTrade application of this installation (the peer registered as "LOCAL")
     * that an event (e.g. IMPORT) happened: GET http://&lt;ip&gt;:&lt;port&gt;/notify?event=...
     */
    public void notifyNetTrade(String event) {
        try {
            String[] peer = new PeerClient().getPeerIp("LOCAL");
            URL url = new URL("http://" + peer[0] + ":" + peer[1] + "/notify?event=" + URLEncoder.encode(event, "UTF-8"));
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            logger.log(Level.INFO, "NetTrade notified of " + event + ": HTTP " + con.getResponseCode());
            con.disconnect();
        } catch (Exception e) {
            logger.log(Level.INFO, "NetTrade notification of " + event + " failed: " + e.getMessage());
        }
    }
}
