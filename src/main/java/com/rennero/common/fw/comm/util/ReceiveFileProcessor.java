/*
 * Imports received files that are listed as pending in comm_recv_zipfiles for the current process
 * group. Each pending row is claimed, and its file is either unpacked as an archive or taken as a
 * single data file. One comm_recv_trans row with status 'P' is then inserted for each usable file.
 * processFileReceiveInfo drives the pass while holding the shared static lock and sends each file
 * to importZipFile or importSingleFile on its own connection. importZipFile extracts entries next
 * to the archive, collects file-info rows through parseFileInfoRows and maps contact ids through
 * findContactId, while importSingleFile takes its contact id from lookupFtpSettings. Failures come
 * back as exceptions, which the driver writes onto the row as status 2 with the message.
 */
package com.rennero.common.fw.comm.util;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.SetupConfig;
import com.rennero.raymedi.common.util.XmlReaderUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReceiveFileProcessor {
    /**
     * Separator used to build every extraction path and to end the base folder in isInsideDir, so
     * both sides of the prefix test use the same form.
     */
    private static final String fileSeparator = System.getProperty("file.separator");
    private static Logger logger = Logger.getLogger("ReceiveFileProcessor.class");
    /**
     * Static, so it is shared by every instance and by main; isImportInProgress reads it to skip a
     * pass while another one holds it.
     */
    public static ReentrantLock importSyncLock = new ReentrantLock();

    /**
     * Runs one pass over the pending rows, in ascending CRZ_ID order, for this process group. A
     * row that is processed without error is deleted, a failing row stays with status 2 and a
     * remark, and a row whose file is missing on disk is logged and still deleted. Errors outside
     * the per-row handling, such as a failing select, are only printed, and the lock is released
     * in finally.
     */
    public void processFileReceiveInfo() throws Exception {
        ResultSet resultSet = null;
        StringBuilder sb = new StringBuilder(300);
        Connection connection = null;

        // Returns without work if any thread holds the lock, and that includes the calling thread
        // itself, because isLocked does not check which thread is the owner.
        if (isImportInProgress()) {
            return;

        }
        try {
            // The lock is taken inside the try, so the finally block that unlocks it always runs
            // once it is held.
            ReceiveFileProcessor.importSyncLock.lock();
            connection = DatabaseUtil.getConnection();
            sb.append("SELECT CRZ_ID,CRZ_FILENAME FROM comm_recv_zipfiles ");
            sb.append("WHERE CRZ_STATUS=0 ");
            // Limits the pass to status 0 rows of this process group, and the same group condition
            // is repeated on every update and delete below.
            sb.append("and CPGM_PROCESS_GROUP_ID=" + ConnectionUtil.proccesGroupID);
            sb.append(" order by CRZ_ID");

            resultSet = DatabaseUtil.getResultSet(connection, sb.toString());
            while (resultSet.next()) {
                String fileName = resultSet.getString("CRZ_FILENAME");
                String crzid = resultSet.getString("CRZ_ID");

                // Marks the row as status 1 before the file is touched, so the next select, which
                // only takes status 0, does not pick it up again while it is being handled.
                sb.setLength(0);
                sb.append("UPDATE comm_recv_zipfiles SET CRZ_STATUS=1 ");
                sb.append("WHERE CPGM_PROCESS_GROUP_ID=" + ConnectionUtil.proccesGroupID + " and CRZ_ID=" + crzid);
                DatabaseUtil.executeQuery(connection, sb.toString());

                if (fileName != null && fileName.trim().length() > 0 && crzid != null
                        && crzid.trim().length() > 0) {
                    try {
                        File file = new File(fileName);
                        if (file.exists()) {

                            try {
                                // The ".gft" test is a substring check made before the suffix
                                // checks, so a name such as "in.gft.csd" takes the archive path
                                // and not the single-file path.
                                if (fileName.contains(".gft")) {
                                    importZipFile(connection, fileName);

                                    // Only runs after importZipFile returned without throwing, so
                                    // a failed archive produces no notification.
                                    if (DatabaseUtil.pos_nt)

                                    {
                                        CmnlUtil cu = new CmnlUtil();
                                        cu.notifyNetTrade("IMPORT");
                                    }
                                } else if (fileName.endsWith("CSD") || fileName.endsWith("csd")
                                        || fileName.endsWith("PRF") || fileName.endsWith("prf")) {
                                    importSingleFile(connection, fileName);
                                } else {
                                    throw new Exception("Unsupported file : " + fileName);
                                }
                            } catch (Exception e) {
                                // Rethrows to the row-level catch below, which turns the failure
                                // into status 2 and skips the delete.
                                throw e;
                            }

                        } else {
                            logger.log(Level.SEVERE, "Received zip file does not exists : " + fileName);
                        }
                        // Runs both after a successful import and when the file no longer exists,
                        // so in either case the row leaves the table.
                        sb.setLength(0);
                        sb.append("delete from comm_recv_zipfiles ");
                        sb.append("WHERE CPGM_PROCESS_GROUP_ID=" + ConnectionUtil.proccesGroupID + " and CRZ_ID="
                                + crzid);
                        DatabaseUtil.executeQuery(connection, sb.toString());
                    } catch (Exception e) {
                        // A row whose id is "0" gets no status-2 update and keeps the status 1 set
                        // above.
                        if (!"0".equalsIgnoreCase(crzid)) {
                            sb.setLength(0);
                            sb.append("UPDATE comm_recv_zipfiles SET CRZ_STATUS=2,");
                            // Stores the exception message, escaped, as the remark; the update
                            // uses the overload of executeQuery that takes no connection.
                            sb.append("CRZ_REMARKS='" + ConnectionUtil.getEscapeString(e.getMessage()) + "' ");
                            sb.append("WHERE CPGM_PROCESS_GROUP_ID=" + ConnectionUtil.proccesGroupID
                                    + " and CRZ_ID=" + crzid);
                            DatabaseUtil.executeQuery(sb.toString());
                        }
                    }
                } else {
                    // A blank file name or id never reaches the import code and is marked as
                    // failed straight away.
                    sb.setLength(0);
                    sb.append("UPDATE comm_recv_zipfiles SET CRZ_STATUS=2,");
                    sb.append("CRZ_REMARKS='File name is empty' ");
                    sb.append("WHERE CPGM_PROCESS_GROUP_ID=" + ConnectionUtil.proccesGroupID + " and CRZ_ID="
                            + crzid);
                    DatabaseUtil.executeQuery(connection, sb.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeStatement(resultSet);
            DatabaseUtil.closeConnection(connection);
            ReceiveFileProcessor.importSyncLock.unlock();
        }
    }

    /**
     * Extracts the archive into the folder that holds it and records one inbound row for each
     * listed file that exists. The archive is deleted only if every step finished; any failure is
     * rethrown as a RuntimeException, so the archive stays and the caller marks the row as status
     * 2.
     */
    private void importZipFile(Connection connection, String fileName) {
        java.util.zip.ZipInputStream zipInputStream = null;
        ZipEntry zipEntry = null;
        File bfile = new File(fileName);
        boolean imported = false;
        try {
            // Everything is written relative to this folder, and each listed FILENAME is looked up
            // there afterwards.
            String DIR = bfile.getParent();
            zipInputStream = new java.util.zip.ZipInputStream(new FileInputStream(fileName));
            String fileInfo = null;
            ArrayList<HashMap<String, String>> fileInfoAL = new ArrayList<HashMap<String, String>>();
            InputStream fis = null;
            CmnlUtil cu = new CmnlUtil();
            boolean foundFileInfoTag = false;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String filename = zipEntry.getName();

                if (zipEntry.isDirectory()) {

                    // Directory entries are created under the extraction folder before any of
                    // their files are written.
                    File filecr = new File(DIR + fileSeparator + filename);
                    if (filecr.exists() != true) {
                        filecr.mkdirs();
                    }
                } else {
                    // This entry is read fully into memory and parsed, and it is never written to
                    // disk; setting the flag also makes it win over any "~FILE_INFO_" file in the
                    // same archive.
                    if (filename.contains("cmnl_file_info")) {
                        // Data read from the entry will be stored here
                        ByteArrayOutputStream fileInfoBAOS = new ByteArrayOutputStream();
                        InputStream bais = null;
                        foundFileInfoTag = true;
                        try {
                            byte[] buff = new byte[1024];
                            int read = -1;
                            // Fill the outputStream with the entry data
                            while ((read = zipInputStream.read(buff)) >= 0) {
                                fileInfoBAOS.write(buff, 0, read);
                            }
                            fileInfoBAOS.flush();

                            // Parse the file info rows from the buffered data
                            bais = new ByteArrayInputStream(fileInfoBAOS.toByteArray());
                            parseFileInfoRows(bais, fileInfoAL);
                        } catch (Exception e) {
                            logger.log(Level.SEVERE, e.getMessage(), e);
                            throw e;
                        } finally {
                            // Close up all the streams
                            fileInfoBAOS.close();
                            if (bais != null) {
                                bais.close();
                            }

                        }
                    } else {
                        // Entries whose resolved path falls outside the extraction folder, such as
                        // "../x.csd", are logged and not written.
                        if (!isInsideDir(DIR, DIR + fileSeparator + filename)) {
                            logger.log(Level.SEVERE, "Skipping entry outside the extraction folder : " + filename);
                            continue;
                        }
                        // When several entries match, the last one extracted is the one that is
                        // kept.
                        if (filename.contains("~FILE_INFO_")) {
                            fileInfo = DIR + fileSeparator + filename;
                        }
                        String fullPathName = DIR + fileSeparator + filename;
                        OutputStream out = new BufferedOutputStream(new FileOutputStream(fullPathName));
                        try {
                            byte buff[] = new byte[2 * 1024];
                            int read;
                            while ((read = zipInputStream.read(buff, 0, buff.length)) >= 0) {
                                out.write(buff, 0, read);
                            }
                            out.flush();
                        } finally {
                            out.close();
                        }
                    }
                }

            }
            // The extracted "~FILE_INFO_" file is parsed only when the archive held no in-memory
            // info entry.
            if (foundFileInfoTag == false && fileInfo != null) {
                try {
                    File finfo = new File(fileInfo);
                    if (finfo.exists()) {

                        fis = new BufferedInputStream(new FileInputStream(finfo));
                        parseFileInfoRows(fis, fileInfoAL);
                    }
                } finally {
                    if (fis != null) {
                        fis.close();
                    }
                }
            }
            // Each info row names a file relative to the extraction folder, and a row whose file
            // was not extracted is skipped without a log entry.
            for (int k = 0; k < fileInfoAL.size(); k++) {
                HashMap hm = (HashMap) fileInfoAL.get(k);
                String fName = DIR + fileSeparator + (String) hm.get("FILENAME");
                String targetContactId = "0";
                File f = new File(fName);
                if (f.exists()) {
                    // The contact id is taken from CONTACT_ID first, then OLD_OUTLET_ID, then
                    // OUTLETID, and falls back to "0" when all three are absent.
                    targetContactId = (String) hm.get("CONTACT_ID");
                    if (targetContactId == null) {
                        targetContactId = (String) hm.get("OLD_OUTLET_ID");
                    }
                    if (targetContactId == null) {
                        targetContactId = (String) hm.get("OUTLETID");
                    }
                    if (targetContactId == null) {
                        targetContactId = "0";
                    }
                    // maps the contact id to the one known in comm_branch_master
                    targetContactId = findContactId(connection, targetContactId);
                    if ((targetContactId == null) || ("".equalsIgnoreCase(targetContactId))) {
                        targetContactId = "0";
                    }
                    logger.log(Level.INFO, "Receive File Processor - Contact Id : " + targetContactId);
                    String targetCompanyCode = (String) hm.get("COMPANY_CODE");
                    // Rows without COMPANY_CODE are stored with company code "1".
                    if (targetCompanyCode == null) {
                        targetCompanyCode = "1";
                    }
                    HashMap fileDetails = new HashMap();
                    cu.getInboundTransactionMap(connection, (String) hm.get("FILENAME"), fileDetails);
                    String baseTransId = (String) fileDetails.get("TRANS_ID");
                    String posPgid = ConnectionUtil.proccesGroupID;
                    // In this mode the process group comes from the inbound transaction details of
                    // the file name, not from the running group.
                    if (DatabaseUtil.pos_nt) {
                        posPgid = (String) fileDetails.get("PROCESS_GROUP_ID");
                    }
                    String jobId = (String) hm.get("JOBID");
                    if (jobId == null) {
                        jobId = "0";
                    }

                    // Inserts the received file's details into comm_recv_trans
                    StringBuilder query = new StringBuilder();
                    query.setLength(0);
                    query.append("insert into comm_recv_trans(");
                    query.append("crt_contact_id,crt_company_code,cpgm_process_group_id,");
                    query.append("CPM_PRODUCT_CODE,CTM_TRANS_ID,");
                    query.append(" CRT_RDATE,CRT_FILENAME,CRT_F_NAME,");
                    query.append("CRT_FILE_SIZE,CRT_STATUS,CRT_OUTBOUND_JOB_ID");
                    query.append(") values(");
                    query.append("'" + ConnectionUtil.getEscapeString(targetContactId) + "','");
                    query.append(ConnectionUtil.getEscapeString(targetCompanyCode) + "',");
                    query.append(posPgid + ",");
                    // Product code is fixed at 1, and status 'P' is written further down.
                    query.append("1,");
                    query.append(baseTransId + ",");
                    query.append("now(),'");
                    query.append(ConnectionUtil.getEscapeString(fName) + "','");
                    query.append(ConnectionUtil.getEscapeString((String) hm.get("FILENAME")) + "',");
                    // The size is read from the extracted file on disk at insert time.
                    query.append(f.length() + ",'");
                    query.append("P',");
                    query.append("'" + ConnectionUtil.getEscapeString(jobId) + "')");


                    DatabaseUtil.executeQuery(connection, query.toString());
                }
            }
            // Only set once every listed file has been inserted, which is what allows the archive
            // to be deleted below.
            imported = true;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            try {
                if (zipInputStream != null)
                    zipInputStream.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Only the archive is removed; the extracted files stay in the folder that
            // comm_recv_trans now points to.
            if (imported && bfile.exists()) {
                bfile.delete();
            }
        }
    }

    /**
     * Appends to the caller's list, so two calls build up one combined list. Every "row" element
     * at any depth becomes a map of its attributes, and only maps that contain FILENAME are kept.
     * Any parse error is logged and rethrown as a RuntimeException. The stream is closed by the
     * caller.
     */
    private static void parseFileInfoRows(InputStream fileInfoStream,
            ArrayList<HashMap<String, String>> fileInfoAL) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setIgnoringElementContentWhitespace(true);
            // Do not resolve external entities or DTDs from received files
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder dbImporter = dbf.newDocumentBuilder();
            Document docImporter = dbImporter.parse(fileInfoStream);
            NodeList nlRows = docImporter.getElementsByTagName("row");
            // look up each row in the file
            for (int i = 0; i < nlRows.getLength(); i++) {
                Node nRow = nlRows.item(i);
                HashMap attrMap = XmlReaderUtil.getAttributes(nRow);
                logger.log(Level.INFO, "File Info : " + attrMap);
                if (attrMap.get("FILENAME") != null) {
                    fileInfoAL.add(attrMap);
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Records one inbound row for a single data file found at fileName. The contact id comes from
     * the ftp_settings row that matches the file's name prefix, or is "0" when nothing matches.
     * Company code is always '1' and the outbound job id is always 0.
     */
    private void importSingleFile(Connection connection, String fileName) {
        File bfile = new File(fileName);
        CmnlUtil cu = new CmnlUtil();
        String[] contactIdCompanyCodeArray = null;
        String posPgid = "0";
        if (bfile.exists()) {
            contactIdCompanyCodeArray = lookupFtpSettings(connection,
                    bfile.getName());

        }
        if (contactIdCompanyCodeArray == null) {

            // Unknown source, then assigning default values
            contactIdCompanyCodeArray = new String[] { "0", "Branch", "P" };
        }

        try {
            StringBuilder query = new StringBuilder();

            HashMap fileDetails = new HashMap();
            // Supplies TRANS_ID, and PROCESS_GROUP_ID for the mode below, keyed by the full path
            // given in fileName.
            cu.getInboundTransactionMap(connection, fileName, fileDetails);
            String transId = (String) fileDetails.get("TRANS_ID");
            
            if (DatabaseUtil.pos_nt)

            {
                posPgid = (String) fileDetails.get("PROCESS_GROUP_ID");
            } else {
                posPgid = ConnectionUtil.proccesGroupID;
            }

            // Inserts the received single file into comm_recv_trans
            query.setLength(0);
            query.append("insert into comm_recv_trans(");
            query.append("crt_contact_id,crt_company_code,cpgm_process_group_id,");
            query.append("CPM_PRODUCT_CODE,CTM_TRANS_ID,");
            query.append(" CRT_RDATE,CRT_FILENAME,CRT_F_NAME,");
            query.append("CRT_FILE_SIZE,CRT_STATUS,CRT_OUTBOUND_JOB_ID");
            query.append(") values(");
            query.append("'" + contactIdCompanyCodeArray[0] + "',");
            query.append("'1',");
            query.append(posPgid + ",");
            query.append("1,");
            query.append(transId + ",");
            query.append("now(),'");
            query.append(ConnectionUtil.getEscapeString(fileName) + "','");
            query.append(ConnectionUtil.getEscapeString(bfile.getName()) + "',");
            // For a file that no longer exists, File.length returns 0, so the size is stored as 0.
            query.append(bfile.length() + ",");
            query.append("'P',0)");

            DatabaseUtil.executeQuery(connection, query.toString());
        } catch (Exception e)

        {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Takes the part of the file name before the first "~" as the ftp_settings CODE. For example,
     * "B12~0501~data.CSD" looks up "B12", and a name with no "~" is looked up whole. Returns CODE,
     * NAME and REG_STATUS from the first matching row, or null when nothing matches, the prefix is
     * empty or the lookup throws.
     */
    private static String[] lookupFtpSettings(Connection connection,
            String FileName) {

        ResultSet resultSet = null;
        String[] FileInfo = null;
        try {

            String[] arrayFileName = FileName.split("~");
            // A name made only of tildes splits into an empty array, so this index access throws
            // and the catch returns null.
            logger.log(Level.INFO, "Outlet Id : " + arrayFileName[0]);
            if (arrayFileName != null && arrayFileName.length > 0
                    && arrayFileName[0] != null
                    && !("".equals(arrayFileName[0]))) {
                resultSet = DatabaseUtil.getResultSet(
                        connection,
                        "Select CODE,NAME,REG_STATUS"
                                + " from ftp_settings where CODE" + "= '"
                                + ConnectionUtil.getEscapeString(arrayFileName[0]) + "'");

                if (resultSet.next()) {

                    FileInfo = new String[] { resultSet.getString("CODE"),
                            resultSet.getString("NAME"),
                            resultSet.getString("REG_STATUS") };

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (resultSet != null) {
                DatabaseUtil.closeStatement(resultSet);
            }
        }
        return FileInfo;
        
    }

    /**
     * Maps an id to the branch's cbm_contact_id. It first looks for a direct match on
     * cbm_contact_id and then looks through cbm_ref_contact_id. Returns "0" when neither query
     * finds a row or when a query throws, and a null stored contact id also comes back as '0'
     * through ifnull.
     */
    private static String findContactId(Connection connection, String contactId) {
        ResultSet resultSet = null;
        try {
            String query = "select ifnull(cbm_contact_id,'0') contact_id from comm_branch_master where cbm_contact_id ='"
                    + ConnectionUtil.getEscapeString(contactId) + "'";

            resultSet = DatabaseUtil.getResultSet(connection, query);

            if (resultSet.next()) {
                return resultSet.getString("contact_id");
            } else {
                // The first result is closed before the second query reuses the variable, so
                // finally only has to close the one that is still open.
                resultSet.close();
                resultSet = null;
                query = "select ifnull(cbm_contact_id,'0') contact_id from comm_branch_master where cbm_ref_contact_id='"
                        + ConnectionUtil.getEscapeString(contactId) + "'";

                resultSet = DatabaseUtil.getResultSet(connection, query);

                if (resultSet.next()) {
                    return resultSet.getString("contact_id");
                }
            }
            return "0";

        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage());
            return "0";
        } finally {
            if (resultSet != null) {
                DatabaseUtil.closeStatement(resultSet);
            }
        }
    }

    /**
     * Tells whether any thread holds the shared lock at the moment of the call.
     */
    public static boolean isImportInProgress() {
        if (ReceiveFileProcessor.importSyncLock.isLocked()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved before the test. Adding a
     * trailing separator to the base keeps a sibling folder like "/in2" from matching a base
     * "/in". A failure to canonicalize throws, which makes importZipFile fail.
     */
    private static boolean isInsideDir(String dir, String path) throws Exception {
        String base = new File(dir + fileSeparator).getCanonicalPath();
        if (!base.endsWith(fileSeparator)) {
            base = base + fileSeparator;
        }
        return new File(path).getCanonicalPath().startsWith(base);
    }

    /**
     * Standalone entry point that sets the standalone connection flag and the mode flag, then runs
     * one pass.
     */
    public static void main(String[] args) {
        try {
            SetupConfig.connection_standalone = true;
            DatabaseUtil.setPosNt();

            new ReceiveFileProcessor().processFileReceiveInfo();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
