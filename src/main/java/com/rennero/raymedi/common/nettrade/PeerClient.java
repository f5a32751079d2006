package com.rennero.raymedi.common.nettrade;

import com.rennero.raymedi.common.util.DatabaseUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Finds the NetTrade peer (the file server of an outlet) in ftp_settings: CODE is the outlet
 * code, IP_ADDRESS and PORT_NO where its FTP server listens.
 */
public class PeerClient {

    /** @return {ip address, port} of the outlet's peer */
    public String[] getPeerIp(String outletId) throws Exception {
        Connection connection = DatabaseUtil.getConnection();
        try {
            PreparedStatement ps = connection.prepareStatement("select IP_ADDRESS,PORT_NO from ftp_settings where CODE=?");
            try {
                ps.setString(1, outletId);
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    return new String[] {rs.getString("IP_ADDRESS"), rs.getString("PORT_NO")};
                }
            } finally {
                ps.close();
            }
        } finally {
            DatabaseUtil.closeConnection(connection);
        }
        throw new Exception("No peer registered in ftp_settings for outlet " + outletId);
    }
}
