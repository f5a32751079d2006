/*
 * Names, tags and sends outlet exchange files. getFileName builds an export path of the form
 * Export/<outlet>/<type>_<n+1>.xml from a per-outlet counter in hq_properties_2, under the base
 * path set by initNettradeDBPath. sendFile logs a file in erp_outbound_logs, embeds a metadata
 * block into new XML files and queues the file with FileTransactionUtil; ftpFile instead pushes it
 * over FTP and then advances the counter. The static base path and export path cache are shared by
 * all instances, while isAsync, isXmlFrameWork and xmlObTranId are per instance and must be set
 * before sendFile is called.
 */
package com.rennero.raymedi.common.nettrade;

import com.rennero.common.fw.comm.communication.FileTransactionUtil;
import com.rennero.raymedi.common.util.CommonUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.SystemUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.net.ftp.FTPClient;

public class FtpUtil {

    static private Logger logger = Logger.getLogger("FtpUtil.class");
    /**
     * Holds the number used in the last name built by getFileName, e.g. 5 for SALES_5.xml; only
     * getFileName and the setter change it.
     */
    private int last_value_global = 0;
    // Cache of export paths per outlet
    private static HashMap exportPathCache = new HashMap();

    public int getLast_value_global() {
        return last_value_global;
    }

    public void setLast_value_global(int i_last_value_global) {
        last_value_global = i_last_value_global;
    }

    /**
     * Returns the next file name for the outlet and type without advancing the stored counter, so
     * repeated calls before ftpFile return the same name. Example: stored value 4 and type SALES
     * give <exportPath>/SALES_5.xml. A null outletId throws NullPointerException at the first
     * check.
     */
    public String getFileName(String outletId, String fileType) throws Exception {
        if (outletId.equals("ALL")) {
            logger.log(Level.SEVERE, "Cannot ftp to ALL outlets");
            throw new Exception("Please select an Outlet.Cannot ftp to ALL outlets");
        }
        // Called before the counter lookup so that the outlet's export folders exist, and the path
        // is cached, before any name is handed out.
        String transPath = getExportFilePath(outletId);
        StringBuilder sql = new StringBuilder(1000);
        sql.append("SELECT PROP_VALUE FROM hq_properties_2 ");
        sql.append(" WHERE RETAIL_OUTLET_ID = ");
        sql.append(outletId);
        sql.append(" AND PROP_NAME ='");
        sql.append(fileType);
        sql.append("'");
        ResultSet resultset = null;
        int propValue = 0;
        try {
            int count = 0;
            resultset = DatabaseUtil.getResultSet(sql);
            if (resultset.next()) {
                count = count + 1;
                propValue = Integer.parseInt(resultset.getString("PROP_VALUE"));
            }
            DatabaseUtil.closeResultSet(resultset);
            resultset = null;
            // When no counter row exists, one is created with '0' so that incrementFileCounter
            // later has a row to update; the first name is then <type>_1.xml.
            if (count == 0) {

                sql.setLength(0);
                sql.append("INSERT INTO hq_properties_2 (RETAIL_OUTLET_ID,PROP_NAME,PROP_VALUE) VALUES  ");
                sql.append(" ( " + outletId + ",'" + fileType + "','0' )");
                DatabaseUtil.executeQuery(sql);
                propValue = 0;
            }

            propValue = propValue + 1;
            last_value_global = propValue;
            return (new StringBuilder(transPath)).append(File.separator).append(fileType).append("_").append(propValue).append(".xml").toString();
        } catch (Exception exception) {
            throw exception;
        } finally {
            try {
                if (resultset != null) {
                    DatabaseUtil.closeResultSet(resultset);
                }
            } catch (Exception e) {
                logger.log(Level.INFO, "Exception", e);
            }
        }

    }

    /**
     * Opens its own connection to the database at NETTRADE_DB_PATH, delegates to the Connection
     * overload and closes the connection even when the lookup throws.
     */
    public static String getNtTransType(String transType, boolean isHO) throws Exception {
        Connection conn = null;
        try {
            conn = DatabaseUtil.getMDBConnection(NETTRADE_DB_PATH);
            return getNtTransType(conn, transType, isHO);
        } catch (Exception sqlex) {
            throw sqlex;
        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e) {
                    logger.log(Level.INFO, "Exception", e);
                }
            }
        }
    }

    /**
     * Reads TRANS_TYPE from the first FTP_SETTINGS row whose CODE matches transType and returns ""
     * when there is no match or the column is null. The caller owns conn, which is left open.
     */
    public static String getNtTransType(Connection conn, String transType, boolean isHO) throws Exception {
        String sql = "SELECT TRANS_TYPE FROM FTP_SETTINGS WHERE CODE=? ";
        String ntTransType = null;
        ResultSet rs = null;
        try {
            PreparedStatement stmt = conn.prepareStatement(sql);
            stmt.setString(1, transType);
            rs = stmt.executeQuery();
            if (rs.next()) {
                ntTransType = rs.getString("TRANS_TYPE");
            }
            if (ntTransType == null) {
                ntTransType = "";
            }
        } catch (Exception sqlex) {
            throw sqlex;
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                    logger.log(Level.INFO, "Exception", e);
                }
            }
        }
        return ntTransType;
    }

    /**
     * Delegates with sendLaterOption true and sendNow false.
     */
    public String sendFile(String fileName, String transRefNo, String transType) throws SQLException, Exception {
        return sendFile(fileName, transRefNo, transType, true, false);
    }

    /**
     * Delegates with sendLaterOption true and the given sendNow.
     */
    public String sendFile(String fileName, String transRefNo, String transType, boolean sendNow) throws SQLException, Exception {
        return sendFile(fileName, transRefNo, transType, true, sendNow);
    }

    public String sendFile(String fileName, String transRefNo, String transType, boolean sendLaterOption, boolean sendNow) throws SQLException, Exception {
        return sendFile(fileName, transRefNo, transType, sendLaterOption, sendNow, null);
    }

    /**
     * Opens a connection to the database at NETTRADE_DB_PATH for the call and closes it
     * afterwards; a failure on close is only logged.
     */
    public String sendFile(String fileName, String transRefNo, String transType, boolean sendLaterOption, boolean sendNow, String backupFlag) throws SQLException, Exception {
        Connection conn = null;
        try {
            conn = DatabaseUtil.getMDBConnection(NETTRADE_DB_PATH);
            return sendFile(conn, fileName, transRefNo, transType, sendLaterOption, sendNow, backupFlag);

        } catch (Exception sqlex) {
            throw sqlex;
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                logger.log(Level.INFO, "Exception", e);
            }
        }
    }

    /**
     * Opens a second connection from DatabaseUtil.getConnection for the erp_outbound_logs work
     * done in buildMetaData, and closes it when the call returns or throws.
     */
    public String sendFile(Connection conn, String fileName, String transRefNo, String transType, boolean sendLaterOption, boolean sendNow, String backupFlag) throws SQLException, Exception {
        Connection metaDataConn = null;
        try {
            metaDataConn = DatabaseUtil.getConnection();
            return sendFile(conn, fileName, transRefNo, transType, sendLaterOption, sendNow, backupFlag, metaDataConn);

        } catch (Exception sqlex) {
            throw sqlex;
        } finally {
            if (metaDataConn != null) {
                metaDataConn.close();
            }
        }
    }

    /**
     * transRefNo is the outlet id: it goes into the BRANCH_ID entry, and the value "ALL", in any
     * case, returns a message instead of throwing. transType, trimmed, becomes the TRANS_TYPE
     * entry, and backupFlag, defaulting to "0", becomes TRANS_ID. The returned text is the same
     * whether or not putOutbound succeeds.
     */
    public String sendFile(Connection conn, String fileName, String transRefNo, String transType, boolean sendLaterOption, boolean sendNow, String backupFlag, Connection metaDataConn) throws SQLException, Exception {
        if (transType == null) {
            transType = "";
        }
        if (backupFlag == null) {
            backupFlag = "0";
        }
        final String finalTransRefNo = transType.trim();
        logger.log(Level.INFO, "Transaction Type : " + finalTransRefNo);
        logger.log(Level.INFO, "Transaction ID : " + backupFlag);
        if (transRefNo != null && "ALL".equalsIgnoreCase(transRefNo)) {
            String outletMsg = "Select an outlet";
            logger.log(Level.SEVERE, "" + outletMsg);
            return outletMsg;
        }
        File f = new File(fileName);
        // File.length() is 0 both for an empty file and for a missing one, so either case deletes
        // the path and returns a message without logging anything in the database.
        long fsize = f.length();
        if (fsize <= 0) {
            logger.log(Level.INFO, "Zero Length File : " + fileName);
            f.delete();
            return "The file " + fileName + " is detected empty !!";
        }
        if (ConnectionUtil.databaseType == ConnectionUtil.MYSQL_TYPE) {
            // Doubles each backslash, e.g. C:\x\a.xml becomes C:\\x\\a.xml. The name is then
            // spliced into SQL string literals in buildMetaData, where MySQL reads a backslash as
            // an escape character.
            fileName = fileName.replaceAll("\\\\", "\\\\\\\\");
        }
        String trnMetaData = "0";
        // Only names ending in .XML, in any case, that do not contain SOA_ get a metadata entry;
        // for any other file TRANS_REF_NO stays "0".
        if (fileName.toUpperCase().endsWith(".XML") &&
            !fileName.toUpperCase().contains("SOA_")) {
            trnMetaData = writeFileMetaData(fileName, finalTransRefNo, transRefNo, metaDataConn);
        }
        // A process group of "4" is sent as "0"; any other value is passed through unchanged.
        final String processGroupId = "4".equalsIgnoreCase(ConnectionUtil.proccesGroupID) ? "0" : ConnectionUtil.proccesGroupID;
        final String finalBackupFlag = backupFlag;
        final String finalFileName = fileName;
        final String finalTrnMetaData = trnMetaData;
        // Builds the outbound entry map for FileTransactionUtil; the final copies exist because
        // the anonymous class can only capture effectively final locals.
        Runnable callable = new Runnable() {
            @Override
            public void run() {
                FileTransactionUtil fileTrns = new FileTransactionUtil();
                HashMap outboundDetails = new HashMap();
                outboundDetails.put("TRANS_TYPE", finalTransRefNo);
                outboundDetails.put("TRANS_ID", finalBackupFlag);
                outboundDetails.put("COMPANY_CODE", ConnectionUtil.companyCode);
                outboundDetails.put("BRANCH_ID", transRefNo);
                outboundDetails.put("FILE_NAME", finalFileName);
                outboundDetails.put("SEND_PENDING", sendLaterOption + "");
                outboundDetails.put("PROCESS_GROUP_ID", processGroupId);
                outboundDetails.put("TRANS_REF_NO", finalTrnMetaData);
                try {
                    fileTrns.putOutbound(outboundDetails);
                } catch (Exception e) {
                    logger.log(Level.SEVERE, e.getMessage(), e);
                }

            }
        };
        // With isAsync set, putOutbound runs on a new thread and this method returns before it
        // finishes. In either mode a putOutbound failure is only logged, never thrown to the
        // caller.
        if (isAsync) {
            Thread thread_cls = new Thread(callable);
            thread_cls.start();
        } else {
            callable.run();
        }
        return "Advice sent to Outlet " + transRefNo;
    }

    /**
     * Gets the "metadata#OB_TRAN_ID#flag" string from buildMetaData and returns the OB_TRAN_ID
     * part. The file is rewritten only when the flag is N, which means a new log row was just
     * inserted, so a file that already has a log row is not tagged twice.
     */
    public String writeFileMetaData(String finalFileName, String finalFileType, String xmlOutletId, Connection metaDataConn) throws Exception {
        String metaData = buildMetaData(finalFileName, finalFileType, xmlOutletId, metaDataConn);
        String trnMetaData = "";
        // buildMetaData always returns at least the two # separators, even after a failure, so
        // this test is true whenever it returns normally. In the failure case element 0 is empty
        // and nothing is inserted into the file text.
        if (metaData != null && metaData.trim().length() > 0) {
            try {
                String metDataArr[] = metaData.split("#");
                trnMetaData = metDataArr[1];
                if (metDataArr[2] != null && "N".equalsIgnoreCase(metDataArr[2])) {
                    File inputFile = new File(finalFileName);
                    BufferedReader br = new BufferedReader(new FileReader(inputFile));
                    StringWriter sw = new StringWriter();
                    String line = null;
                    int rowCount = 0;
                    boolean isXmlTagAvailable = false;
                    // set once the first line holds the XML declaration; the metadata then goes into the second line
                    boolean xmlDeclarationFound = false;
                    while ((line = br.readLine()) != null) {
                        if (rowCount == 0 && line.indexOf("?>") != -1) {
                            isXmlTagAvailable = true;
                        } else {
                            isXmlTagAvailable = false;
                        }
                        if (rowCount == 0) {
                            if (isXmlTagAvailable) {
                                sw.write(line);
                                sw.write("\r\n");
                                xmlDeclarationFound = true;
                            } else {
                                line = line.replaceFirst(">", ">" + metDataArr[0]);
                                sw.write(line);
                            }
                        } else if (rowCount == 1 && xmlDeclarationFound) {
                            line = line.replaceFirst(">", ">" + metDataArr[0]);
                            sw.write(line);
                        } else {
                            sw.write(line);
                            sw.write("\r\n");
                        }
                        rowCount = rowCount + 1;
                    }
                    br.close();
                    // The whole file was buffered in sw and br was closed first, so the same path
                    // can be overwritten in place.
                    FileWriter fw = new FileWriter(finalFileName);
                    fw.write(sw.toString());
                    fw.close();
                    File outputFile = new File(finalFileName);
                    if (outputFile.exists()) {
                        // Stores the size of the rewritten file, which includes the metadata, in
                        // the log row identified by trnMetaData.
                        long xmlSize = outputFile.length();
                        StringBuilder trn_sql = new StringBuilder("UPDATE erp_outbound_logs SET FILE_SIZE='" + xmlSize + "' WHERE OB_TRAN_ID=" + trnMetaData);
                        DatabaseUtil.executeQuery(trn_sql.toString());
                    }
                }
            } catch (Exception e) {
                logger.log(Level.INFO, "Exception", e);
                throw e;
            }
        }
        return trnMetaData;
    }
    /**
     * Chosen by sendFile: true runs putOutbound on a new thread, false runs it on the caller's
     * thread.
     */
    public boolean isAsync = false;
    /**
     * When true, buildMetaData uses xmlObTranId as the log row id instead of looking up or
     * inserting an erp_outbound_logs row.
     */
    public boolean isXmlFrameWork = false;
    public String xmlObTranId = null;

    /**
     * Builds the <metadata> block and the log row id. TRANSACTION_ID comes from hq_nt_trans_info
     * for the type and is "0" if none is found. The row id comes from xmlObTranId, from an
     * existing row with the same FILE_NAME, or from a newly inserted row; only the insert leaves
     * the flag at N. Any exception clears the block but still returns "#id#flag".
     */
    private String buildMetaData(String finalFileName, String finalFileType, String xmlOutletId, Connection metaDataConn) throws Exception {
        StringBuilder xmlData = new StringBuilder(250);
        ResultSet resultset = null;
        String transactionId = "0";
        String ob_tran_id = "";
        String crt_dt_time = "";
        String insertFlag = "N";
        boolean isInsert = true;
        try {
            xmlData.setLength(0);
            xmlData.append("SELECT TRANSACTION_ID,TRANSACTION_TYPE FROM hq_nt_trans_info WHERE TRANSACTION_TYPE='" + finalFileType + "'");
            resultset = DatabaseUtil.getResultSet(metaDataConn, xmlData.toString());
            if (resultset.next()) {
                transactionId = resultset.getString("TRANSACTION_ID");
            }
            resultset.close();
            resultset = null;
            // The flag is set to Y as for an existing row, so writeFileMetaData leaves the file
            // unchanged in this mode.
            if (isXmlFrameWork) {
                ob_tran_id = xmlObTranId;
                insertFlag = "Y";
                isInsert = false;
            } else {
                xmlData.setLength(0);
                xmlData.append("SELECT OB_TRAN_ID,FILE_NAME FROM erp_outbound_logs WHERE FILE_NAME='" + finalFileName + "'");
                resultset = DatabaseUtil.getResultSet(metaDataConn, xmlData.toString());
                if (resultset.next()) {
                    ob_tran_id = resultset.getString("OB_TRAN_ID");
                    insertFlag = "Y";
                    isInsert = false;
                }
                resultset.close();
                resultset = null;
            }
            if (isInsert) {
                xmlData.setLength(0);
                xmlData.append("INSERT INTO erp_outbound_logs (FILE_NAME,FILE_OUT_TYPE,CRT_DT_TIME,STATUS,TRANSACTION_ID)");
                xmlData.append(" values ('" + finalFileName + "','xml',now(),'Complete'," + transactionId + ")");
                // The value returned by executeQueryAuto is used as the new row's OB_TRAN_ID, and
                // the follow-up SELECT reads that row back.
                int tranId = DatabaseUtil.executeQueryAuto(metaDataConn, xmlData.toString());
                ob_tran_id = tranId + "";
            }
            xmlData.setLength(0);
            xmlData.append("SELECT OB_TRAN_ID,FILE_NAME,CRT_DT_TIME FROM erp_outbound_logs WHERE OB_TRAN_ID=" + ob_tran_id);
            resultset = DatabaseUtil.getResultSet(metaDataConn, xmlData.toString());
            if (resultset.next()) {
                crt_dt_time = resultset.getString("CRT_DT_TIME");
            }
            resultset.close();
            resultset = null;
            xmlData.setLength(0);
            xmlData.append("<metadata>\n");
            xmlData.append("<Retail_outlet_id>" + xmlOutletId + "</Retail_outlet_id>\n");
            xmlData.append("<TransactionID>" + transactionId + "</TransactionID>\n");
            xmlData.append("<TransactionType>" + finalFileType + "</TransactionType>\n");
            xmlData.append("<FileID>" + ob_tran_id + "</FileID>\n");
            // Removes every ".0" in the timestamp text, e.g. 10:15:30.0 becomes 10:15:30.
            xmlData.append("<XMLCRDate>" + crt_dt_time.replace(".0", "") + "</XMLCRDate>\n");
            xmlData.append("</metadata>\n");
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception", e);
            xmlData.setLength(0);
        } finally {
            if (resultset != null) {
                resultset.close();
            }
        }
        return xmlData.toString() + "#" + ob_tran_id + "#" + insertFlag;
    }

    /**
     * Returns false for the outlet "ALL" and true after a transfer. Connection, login and stream
     * errors propagate after the stream is closed and the client disconnected, and in that case
     * the counter is not advanced.
     */
    public boolean ftpFile(String strFileName, String outletId) throws Exception {

        if (outletId.equals("ALL")) {
            logger.log(Level.SEVERE, "Cannot ftp to ALL outlets at present..");
            return false;
        }
        // first,need to get the ip&portnumber of the outlet to which u r gng to ftp
        PeerClient pclt = new PeerClient();
        // Element 0 is used as the host and element 1 as the port number.
        String peerIp[] = pclt.getPeerIp(outletId);

        // create new FTP client
        FTPClient ftp = new FTPClient();
        FileInputStream in = null;
        try {
        ftp.connect(peerIp[0], Integer.parseInt(peerIp[1]));

        // log in to the FTP server
        ftp.login("ftpuser", "<FTP_PASSWORD>");

        // now on a valid ftp connection, send the challenge to the remote side
        String response = encrypt("SAMPLE CORP, NETRADE", "<CHALLENGE_KEY>");
        // Sends the encrypt output as the argument of a CHALLENGE command; the reply is only
        // logged and does not stop the transfer.
        ftp.sendCommand("CHALLENGE " + response);
        String s = ftp.getReplyString();
        logger.log(Level.INFO, "Challenger reply ::" + s);

        logger.log(Level.INFO, "Connected.");

        // now the client is connected..lets send the files
        in = new FileInputStream(strFileName);
        // The local path string is also used as the remote file name.
        ftp.storeFile(strFileName, in);
        } finally {
            if (in != null) {
                in.close();
            }
            if (ftp.isConnected()) {
                ftp.disconnect();
            }
        }

        logger.log(Level.INFO, "file sent");

        // Recovers the type from a name built by getFileName: SALES_5.xml gives SALES, and a name
        // with no underscore after its first character is used whole.
        String baseName = new File(strFileName).getName();
        int typeEnd = baseName.lastIndexOf('_');
        incrementFileCounter(typeEnd > 0 ? baseName.substring(0, typeEnd) : baseName, outletId);

        return true;
    }

    /**
     * Reads the counter row for the type and outlet, adds one and writes it back. A non-numeric
     * value counts as 0, so it is stored as 1. If no row exists, the UPDATE changes nothing. All
     * errors are only logged.
     */
    public void incrementFileCounter(String fileType, String outletId) {
        logger.log(Level.INFO, "Incrementing fileType ::" + fileType + "  OutletId ::" + outletId);
        Connection conn = null;
        ResultSet rs = null;
        try {
            conn = DatabaseUtil.getConnection();
            rs = DatabaseUtil.getResultSet(conn, "SELECT PROP_VALUE from hq_properties_2  where PROP_NAME= '" + fileType + "' AND RETAIL_OUTLET_ID =" + outletId);
            int count = 0;
            if (rs.next()) {

                try {
                    count = Integer.parseInt(rs.getString("PROP_VALUE"));
                } catch (Exception e) {
                    logger.log(Level.INFO, "Exception", e);
                    count = 0;
                }
            }
            count = count + 1;
            StringBuilder sql = new StringBuilder("");
            sql.append(" UPDATE hq_properties_2 SET PROP_VALUE='" + count + "' ");
            sql.append(" WHERE PROP_NAME='" + fileType + "'");
            sql.append(" AND RETAIL_OUTLET_ID =" + outletId);
            DatabaseUtil.executeQuery(conn, sql.toString());
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception", e);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                    logger.log(Level.INFO, "Exception", e);
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                    conn = null;
                } catch (Exception e) {
                    logger.log(Level.INFO, "Exception", e);
                }
            }
        }
    }

    /*
     * Encrypts a string by adding the key's characters to it, modulo 256.
     */
    public static String encrypt(String data, String key) {
        String output = "";
        for (int i = 0; i < data.length(); i++) {
            int c = data.charAt(i) + key.charAt(i % key.length());
            c &= 0xFF;
            int[] b = new int[1];
            b[0] = c;
            output = output + new String(b, 0, 1);
        }
        return output;
    }

    /**
     * The loop keeps overwriting custCode, so the last matching FTP_SETTINGS row wins; "" is
     * returned when none is found.
     */
    public static String getMyCustCode(String transType, boolean isHO) throws Exception {
        String NetTradeMDB = getNetTradeMdb();

        String sql = "SELECT MYCUSTCODE as CUSTCODE FROM FTP_SETTINGS WHERE CODE='" + transType + "' ";
        String custCode = null;
        ResultSet rs = null;
        try {
            rs = DatabaseUtil.getResultsetMDB(NetTradeMDB, sql);
            while (rs.next()) {
                custCode = rs.getString("CUSTCODE");
            }
        } catch (Exception sqlex) {
            throw sqlex;
        } finally {
            DatabaseUtil.closeResultSetMDB(rs);
        }
        if (custCode == null) {
            custCode = "";
        }
        return custCode;
    }

    /**
     * Results are cached by outlet id, so the folders are created only on the first call after
     * startup or after initNettradeDBPath. Example: with base /nt/, outlet 12 gives
     * /nt/Transactions/Export/12 and also creates Export/Archive/12, Import/12, Import/Archive/12
     * and Download/12.
     */
    public static String getExportFilePath(String outLetId) throws Exception {

        //Added to enable caching
        String exportPath = (String) exportPathCache.get(outLetId);
        if (exportPath != null) {
            return exportPath;
        }

        String NTOutletId = getNtOutletCode(outLetId);

        String NetTradeMDB = getNetTradeMdb();

        /* Remove Nettrade.Mdb name froming the path name */
        if (!DatabaseUtil.IS_HQ_INTEGRATED) {
            // When not integrated, the base path is cut just before the database file name. If the
            // name is absent, indexOf returns -1 and substring throws.
            NetTradeMDB = NetTradeMDB.substring(0, NetTradeMDB.indexOf("NetTrade.mdb"));
        }
        //exportpath
        NetTradeMDB = NetTradeMDB + "Transactions";
        String Export = NetTradeMDB + File.separator + "Export";
        String Export1 = Export + File.separator + NTOutletId;
        File exportFile = new File(Export1);
        exportFile.mkdirs();
        exportPath = Export1;

        String Archive = NetTradeMDB + File.separator + "Export";
        Archive = Archive + File.separator + "Archive" + File.separator + NTOutletId;

        File ArchieveFiles = new File(Archive);
        ArchieveFiles.mkdirs();

        Archive = NetTradeMDB + File.separator + "Import";
        Archive = Archive + File.separator + NTOutletId;
        ArchieveFiles = new File(Archive);
        ArchieveFiles.mkdirs();

        Archive = NetTradeMDB + File.separator + "Import";
        Archive = Archive + File.separator + "Archive" + File.separator + NTOutletId;
        ArchieveFiles = new File(Archive);
        ArchieveFiles.mkdirs();

        Archive = NetTradeMDB + File.separator + "Download";
        Archive = Archive + File.separator + NTOutletId;
        ArchieveFiles = new File(Archive);
        ArchieveFiles.mkdirs();

        exportPathCache.put(outLetId, exportPath);
        return exportPath;

    }

    /**
     * The outlet code is the retail outlet id as text.
     */
    public static String getNtOutletCode(String retailOutletId) {
        return retailOutletId + "";
    }
    // added for HQ Integrated ver

    public static String getNtOutletCode(int retailOutletId) {
        return getNtOutletCode(retailOutletId + "");
    }

    // added for HQ Non Integrated Ver
    public static String NETTRADE_DB_PATH = ".";

    /**
     * Ignores "." and "", which keeps the current path and the cache as they are. A path that does
     * not contain the database file name after its first character is treated as a directory and
     * gets a trailing separator. Any accepted path clears the export path cache, because cached
     * paths were built from the old base. A null path throws NullPointerException.
     */
    public static void initNettradeDBPath(String path) {
        if (path.equals(".") || path.equals("")) {
            return;
        } else {
            NETTRADE_DB_PATH = path;
        }
        if (path.indexOf("NetTrade.mdb") <= 0) {
            if (!NETTRADE_DB_PATH.endsWith(File.separator)) {
                NETTRADE_DB_PATH = NETTRADE_DB_PATH + File.separator;
            }
        }
        exportPathCache.clear();
    }

    public static String getNetTradeMdb() throws Exception {
        return NETTRADE_DB_PATH;
    }

    /**
     * Always returns true; the FTP command's own outcome is only logged. If exactly one argument
     * is null it is sent as the text "null", e.g. 12,null,HQ.
     */
    public static boolean sendPending(String party_code, String transactionType) throws Exception {

        String command1 = "";

        if (!DatabaseUtil.IS_HQ_INTEGRATED) {

            final String nettradeMdb = getNetTradeMdb();
            // The default "." has no separator, so sendPending does nothing until
            // initNettradeDBPath has set a real path.
            if (nettradeMdb.lastIndexOf(File.separator) < 0) {
                logger.log(Level.INFO, "Nettrade MDB Path is not defined. Skipping NtXmlUtil.sendPending() for party=" + party_code);
                return true;
            }
            String homedirPath = nettradeMdb.substring(0, nettradeMdb.lastIndexOf(File.separator));

            if (null == party_code && null == transactionType) {
                command1 = "ALL,C1,HQ";
            } else {
                command1 = party_code + "," + transactionType + "," + "HQ";
            }
            final String finalCmdStr = command1;
            final File homedirFile = new File(homedirPath);
            logger.log(Level.INFO, "finalCmdStr to be sent for SystemUtil.execute = " + finalCmdStr + " homedir to be sent for SystemUtil.execute = " + homedirFile.getAbsolutePath() + " trying to create thread for SystemUtil.execute");
            Thread thread = new Thread(new Runnable() {

                public final void run() {

                    try {

                        // Runs .\FTP with the comma-joined arguments through the shell command
                        // given by CommonUtil.getWindowsCommand, in the folder above the database
                        // path. The caller does not wait for it.
                        String[] op = SystemUtil.executeCommand(new String[]{CommonUtil.getWindowsCommand(), "/c", ".\\FTP", finalCmdStr}, homedirFile);
                        logger.log(Level.INFO, "FTP output:" + op[0] + "\n" + op[1]);

                    } catch (Exception e) {
                        logger.log(Level.INFO, "Exception", e);
                        logger.log(Level.SEVERE, "Exception occured while trying to execute the ftp client");
                    }

                }

            });
            logger.log(Level.INFO, "thread created for SystemUtil.execute. Trying to started.");
            thread.start();
            logger.log(Level.INFO, "thread started for SystemUtil.execute");
        } else {
            FileTransactionUtil fileTrns = new FileTransactionUtil();
            // The literal string "null" is treated like a null party code, so pending files are
            // sent for every outlet in view_hq_outlet_info.
            if (party_code == null || "null".equals(party_code)) {
                String outLets[] = getOutletIds();
                for (int i = 0; i < outLets.length; i++) {
                    logger.log(Level.INFO, "Send Pending Transactions for outlet " + outLets[i]);
                    fileTrns.sendFiles("1", outLets[i]);
                }
            } else {
                logger.log(Level.INFO, "Send Pending Transactions for outlet " + party_code);
                fileTrns.sendFiles("1", party_code);
            }
        }

        return true;
    }

    /**
     * Returns the MSM_SHOP_NAME of the first matching row, or "Unknown OutletName" when there is
     * no row or the query fails.
     */
    public static String getOutletName(String retailOutletId) {
        String NTOutletName = "Unknown OutletName";
        ResultSet res = null;
        try {

            String sqlStr = "SELECT RETAIL_OUTLET_ID,MSM_SHOP_NAME,STATUS FROM view_hq_outlet_info  WHERE RETAIL_OUTLET_ID=" + retailOutletId + " ";
            res = DatabaseUtil.getResultSet(sqlStr);
            if (res.next()) {
                NTOutletName = (res.getString("MSM_SHOP_NAME"));
            }
        } catch (Exception xx) {
            logger.log(Level.SEVERE, "Exception reason :", xx);
        } finally {
            try {
                if (res != null) {
                    DatabaseUtil.closeResultSet(res);
                }
            } catch (Exception xx) {
                logger.log(Level.SEVERE, "Exception reason :", xx);
            }
        }
        return NTOutletName;
    }

    /**
     * Joins the ids with commas and then splits them again. An empty array is returned when the
     * view has no rows or the query fails.
     */
    private static String[] getOutletIds() {

        ResultSet res = null;
        try {

            String sqlStr = "SELECT RETAIL_OUTLET_ID,MSM_SHOP_NAME,STATUS FROM view_hq_outlet_info ";
            res = DatabaseUtil.getResultSet(sqlStr);
            boolean isOutletsAvailable = false;
            String retailOutletId = "";
            while (res.next()) {
                if (isOutletsAvailable) {
                    retailOutletId = retailOutletId + "," + res.getString("RETAIL_OUTLET_ID");
                } else {
                    retailOutletId = res.getString("RETAIL_OUTLET_ID");
                    isOutletsAvailable = true;
                }
            }
            if (isOutletsAvailable) {
                return retailOutletId.split(",");
            }
        } catch (Exception xx) {
            logger.log(Level.SEVERE, "Exception reason :", xx);
        } finally {
            if (res != null) {
                DatabaseUtil.closeResultSet(res);
            }
        }
        return new String[]{};
    }

    /**
     * Marks this party's pending (P) BRNDTL scheduler jobs as D. Errors are only logged.
     */
    public static void doUpdateBRXML(String partyCode) {
        logger.log(Level.INFO, "Inside removal of duplicate Branch xml generation......");
        StringBuilder sql = new StringBuilder(200);
        sql.append("UPDATE job_scheduler SET STATUS='D' where PARTY_CODE='" + partyCode + "' AND TRANSACTION_TYPE='BRNDTL'");
        sql.append(" AND STATUS='P'");
        try {
            // The pattern needs a space on each side of the table name and matches it in any case.
            if (DatabaseUtil.IS_HQ_INTEGRATED) {
                // the integrated database keeps the scheduler in nt_job_scheduler
                DatabaseUtil.executeQuery(sql.toString().replaceAll(" [jJ][oO][bB]_[sS][cC][hH][eE][dD][uU][lL][eE][rR] ", " nt_job_scheduler "));
                return;
            }
            // When not integrated, the update runs against the database at NETTRADE_DB_PATH.
            DatabaseUtil.executeQueryMDB(NETTRADE_DB_PATH, sql.toString());
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception", e);
        }
    }

    /**
     * Runs encrypt once on fixed input and ignores the result.
     */
    public static void main(String args[]) {

        String s1 = "SAMPLE CORP, NETRADE";
        String s2 = "<CHALLENGE_KEY>";
        encrypt(s1, s2);
    }
}
