/*
 * Queues generated files for a branch and sends them. putOutbound copies a file into the outbound
 * directory that the contact defaults give for its process group, then records it in
 * comm_send_trans with status 'P' and its size. sendFiles later reads the branch's 'P' rows for a
 * company in CST_ID order and passes each file to FtpUtil.ftpFile. It sets 'S' and the send date
 * only when that call returns true. The table is the only state the two methods share, so a file
 * left pending is picked up again by the next sendFiles call.
 */
package com.rennero.common.fw.comm.communication;

import com.rennero.common.fw.comm.util.CmnlUtil;
import com.rennero.common.fw.comm.util.ContactDefaults;
import com.rennero.raymedi.common.nettrade.FtpUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The outbound file queue: putOutbound places a generated file into the outbound directory
 * the contact defaults name for its branch and process group and records it as pending
 * ('P') in comm_send_trans; sendFiles sends the pending files of a branch to its peer
 * (FtpUtil.ftpFile) and marks them sent ('S').
 */
public class FileTransactionUtil {

    private static Logger logger = Logger.getLogger("FileTransactionUtil.class");

    /**
     * @param params FILE_NAME, BRANCH_ID, PROCESS_GROUP_ID, COMPANY_CODE, TRANS_TYPE, TRANS_ID,
     *               TRANS_REF_NO, SEND_PENDING ("true": send the branch's pending files now)
     */
    public void putOutbound(HashMap params) throws Exception {
        String fileName = (String) params.get("FILE_NAME");
        String branchId = (String) params.get("BRANCH_ID");
        String processGroupId = (String) params.get("PROCESS_GROUP_ID");
        String companyCode = (String) params.get("COMPANY_CODE");
        // A missing company code becomes "1". The same value goes into the row and into the
        // sendFiles call, so the new row is found again by that call's CST_COMPANY_CODE filter.
        if (companyCode == null) {
            companyCode = "1";
        }
        File source = new File(fileName);
        if (!source.exists()) {
            throw new Exception("Outbound file " + fileName + " not found");
        }
        // When the branch has no comm_contact_defaults rows of its own, the directories come from
        // those of contact "0". So the lookup below can succeed for a branch that was never
        // configured.
        ContactDefaults data = CmnlUtil.getContactDefault(branchId, processGroupId);
        String dir = (String) data.getOutBoundDir().get(processGroupId);
        if (dir == null) {
            throw new Exception("Outbound directory of branch " + branchId + " (process group " + processGroupId + ") not defined");
        }
        File outDir = new File(dir);
        if (!outDir.exists()) {
            outDir.mkdirs();
        }
        File target = new File(outDir, source.getName());
        // Canonical paths are compared so that a file already inside the outbound directory, even
        // when reached through a relative path or link, is not copied onto itself.
        if (!target.getCanonicalFile().equals(source.getCanonicalFile())) {
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Connection connection = DatabaseUtil.getConnection();
        try {
            PreparedStatement ps = connection.prepareStatement("insert into comm_send_trans (CST_CONTACT_ID,CST_COMPANY_CODE,"
                    + "CPGM_PROCESS_GROUP_ID,CST_TRANS_TYPE,CTM_TRANS_ID,CST_TRANS_REF_NO,CST_FILENAME,CST_FILE_SIZE,CST_STATUS,CST_CDATE)"
                    + " values (?,?,?,?,?,?,?,?,'P',now())");
            try {
                ps.setString(1, branchId);
                ps.setString(2, companyCode);
                ps.setString(3, processGroupId);
                ps.setString(4, (String) params.get("TRANS_TYPE"));
                ps.setString(5, (String) params.get("TRANS_ID"));
                ps.setString(6, (String) params.get("TRANS_REF_NO"));
                // The stored path is that of the copy in the outbound directory, and this is what
                // sendFiles hands to ftpFile. The size is read from the copy, after the copy is
                // made.
                ps.setString(7, target.getPath());
                ps.setLong(8, target.length());
                ps.executeUpdate();
            } finally {
                ps.close();
            }
        } finally {
            DatabaseUtil.closeConnection(connection);
        }
        logger.log(Level.INFO, "Outbound file " + target.getPath() + " queued for branch " + branchId);
        // This sends every pending file of the branch and company, not just the one queued here.
        // The row must already be inserted so that the new file is among them.
        if ("true".equalsIgnoreCase((String) params.get("SEND_PENDING"))) {
            sendFiles(companyCode, branchId);
        }
    }

    /** Sends the pending outbound files of the branch to its peer. */
    public void sendFiles(String companyCode, String branchId) throws Exception {
        // The pending rows are collected and the statement is closed before any transfer starts.
        // Each update then runs on the same connection without a result set still open.
        ArrayList<String[]> pending = new ArrayList<String[]>();
        Connection connection = DatabaseUtil.getConnection();
        try {
            PreparedStatement ps = connection.prepareStatement("select CST_ID,CST_FILENAME from comm_send_trans"
                    + " where CST_STATUS='P' and CST_CONTACT_ID=? and CST_COMPANY_CODE=? order by CST_ID");
            try {
                ps.setString(1, branchId);
                ps.setString(2, companyCode);
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    pending.add(new String[] {rs.getString("CST_ID"), rs.getString("CST_FILENAME")});
                }
                rs.close();
            } finally {
                ps.close();
            }
            FtpUtil ftpUtil = new FtpUtil();
            for (String[] row : pending) {
                try {
                    // Only a true result marks the row sent. A false result leaves it 'P' without
                    // any log entry.
                    if (ftpUtil.ftpFile(row[1], branchId)) {
                        DatabaseUtil.executeQuery(connection, "update comm_send_trans set CST_STATUS='S',CST_SDATE=now() where CST_ID=" + row[0]);
                    }
                } catch (Exception e) {
                    // A failure for one file is logged and the loop goes on with the next, so one
                    // bad transfer does not stop the rest.
                    logger.log(Level.INFO, "Sending " + row[1] + " to branch " + branchId + " failed, stays pending: " + e.getMessage());
                }
            }
        } finally {
            DatabaseUtil.closeConnection(connection);
        }
    }
}
