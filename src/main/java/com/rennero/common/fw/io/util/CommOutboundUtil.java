/*
 * Builds export files in XML, CSV or HTML from database configuration: one master row in
 * erp_outbound_master, a tree of segments in erp_outbound_segment, and per-segment fields in
 * erp_outbound_seg_field. The seven-argument sendOutbound does the run. It picks the output
 * directory and the data connection, runs the master's check, logs the run in erp_outbound_logs
 * and runs the pre-migration steps. It then hands each top-level segment to the segment-level
 * sendOutbound, which builds the data query with getOutboundQuery, renders rows with
 * generateRecord and recurses into child segments. Afterwards it runs the post-migration steps,
 * finishes the log row, records the last trigger and may queue the file for transfer. Query, check
 * and file-name text is expanded as WebMacro templates, and type 2 checks are evaluated with
 * BeanShell. Run state lives in instance fields shared by the recursive calls, and only the
 * top-level call sets requestParams, so it has to run before any segment-level call.
 */
package com.rennero.common.fw.io.util;

import bsh.Interpreter;

import com.rennero.common.fw.comm.communication.FileTransactionUtil;
import com.rennero.common.fw.comm.util.CmnlUtil;
import com.rennero.common.fw.comm.util.ContactDefaults;
import com.rennero.raymedi.common.util.Base64Util;
import com.rennero.raymedi.common.util.CommonUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.ERPUtil;
import com.rennero.raymedi.common.util.FileLogUtil;
import com.rennero.raymedi.common.util.SetupConfig;
import com.rennero.raymedi.common.util.SystemUtil;
import com.rennero.raymedi.common.util.XFWParamGenerator;
import com.rennero.raymedi.common.util.XmlUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.webmacro.Context;
import org.webmacro.WM;
import org.webmacro.WebMacro;
import org.webmacro.engine.StringTemplate;

/**
 * Instances hold state that the top-level and segment-level sendOutbound calls both read and
 * write, so each nested master of a type 2 segment runs on its own new instance to keep that state
 * apart.
 */
public class CommOutboundUtil {

    public static final String fs = System.getProperty("file.separator");
    /**
     * Line separator of the host platform; generateRecord ends rows and elements with it, so
     * output line endings follow the machine that runs the export.
     */
    public static final String nl = System.getProperty("line.separator");
    /**
     * Static logger used by the segment-level and static helpers; the top-level sendOutbound logs
     * to the FileLogUtil it receives or creates.
     */
    private static Logger logger = Logger.getLogger("CommOutboundUtil.class");
    /**
     * Incremented once per generateRecord call, so it counts rendered rows across all segments of
     * this instance. Type 5 rows and rows of nested masters, which run on other instances, are not
     * counted. The finally block of the top-level sendOutbound stores the count in RECORD_COUNT.
     */
    public Integer zdebug_count = new Integer(0);
    /**
     * Reset at the start of each top-level run. It is set when a segment with IS_MANDATORY 1
     * returns no rows, or when required segments were declared but none delivered data. While it
     * is true, post-migration, last-trigger bookkeeping and file queuing are skipped, and a
     * written file is deleted.
     */
    private boolean incomplete = false;
    /**
     * Set by any segment with IS_MANDATORY 2 and checked against requiredSegmentFound after all
     * segments are written. At least one such segment must produce rows, or a type 3 segment must
     * find a file, or the run counts as incomplete.
     */
    private boolean hasRequiredSegment = false;
    private boolean requiredSegmentFound = false;
    /**
     * Timestamp pattern for generated file names, giving for example SALES_yyyyMMddHHmmss_42.xml
     * with the default suffix layout.
     */
    private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Wrapped around each column or field expression in the select lists that getParamList builds.
     * The default is parentheses, so QTY becomes (QTY); assignKeyWord switches to brackets for an
     * MSSQL-type connection.
     */
    private String identifierOpen = "(", identifierClose = ")";
    /**
     * Request map of the current top-level run. Segment-level calls read is_return_string from it,
     * and type 2 segments change it briefly while a nested master runs.
     */
    private HashMap<String, String> requestParams = null;
    private HashMap<String, HashMap<String, String>> transposeMaps = null;
    private String pendingKey = null;
    /**
     * Lookup filled by type 5 segments, keyed by segment id, a dot and the row's first column,
     * holding the second column. Example: segment 7 returning the row (A1, Red) stores 7.A1 = Red.
     * A later field whose OUT_DATA_FORMAT is PARENT_HASH_MAP=7 and whose value is A1 then renders
     * as Red. The type 5 segment must therefore be processed before the segments that read it.
     */
    private HashMap<String, String> transposedValues = null;
    /**
     * Set once getOutboundQuery has inserted rows into xml_audit_data_info. After a complete,
     * logged file run, the rows stored under this run's log id are deleted again.
     */
    private boolean hasAuditData = false;
    /**
     * Field-to-value map for the current top-level segment. When auditEnable is on it is replaced
     * before each top-level segment and filled by generateRecord for rows carrying the audit flag,
     * which only top-level segment rows have. It is then stored in the run's audit_info map under
     * the segment name. A field that appears in several rows keeps only its last value.
     */
    public HashMap<String, String> audit = null;
    /**
     * Set by the caller before sendOutbound. When false, no audit maps are built and audit_info is
     * not added to paramObject.
     */
    public boolean auditEnable = false;

    /**
     * Six-argument entry point; it passes a null log, so the full version creates its default HTML
     * log file.
     */
    public String sendOutbound(Connection connection, Connection connection1, String master_id, HashMap<String, String> paramvalues, HashMap<String, Object> paramObject, HashMap<String, String> requestParams) throws Exception {
        return sendOutbound(connection, connection1, master_id, paramvalues, paramObject, requestParams, null);
    }

    /**
     * Top-level run for one outbound master. connection serves the configuration and log tables,
     * and connection1 runs the data queries and is opened here when null. paramvalues holds
     * template values and gains computed ones such as out_master_id, outboundlogid and
     * xml_file_name. paramObject carries the shared writer, output type and audit data to the
     * segment calls, and requestParams holds the control flags. Returns the built file path, or an
     * empty string when the master's check fails; any failure is recorded and rethrown.
     */
    public String sendOutbound(Connection connection, Connection connection1, String master_id, HashMap<String, String> paramvalues, HashMap<String, Object> paramObject, HashMap<String, String> requestParams, FileLogUtil log) throws Exception {
        incomplete = false;//will be true if mandatory data is not found
        String xmlFileDir = null;
        this.requestParams = requestParams;
        String xmlFileName = "";
        int obTranId = 0;

        String statusFlag = "FAILURE";
        String remarks = "";
        String callingType = requestParams.get("CALLING_TYPE");

        String destOutletId = requestParams.get("DEST_OUTLET_ID");

        long fileSize = 0;
        int isLogTrue = 1;

        long startTime = 0;
        // Only is_return_string = yes, in any case, switches to in-memory output. In that mode no
        // directory is checked, no log row is inserted, and the text is handed back in
        // requestParams under output_in_string.
        boolean isWriteToFile = !("yes".equalsIgnoreCase(requestParams.get("is_return_string")));
        boolean queueFileTransfer = false;
        boolean sendFtp = true;

        String isGlobalCon = requestParams.get("IS_GLOBAL_CONNECTION");
        String PROCESS_GROUP_ID;
        // A missing PROCESS_GROUP_ID falls back to ConnectionUtil.proccesGroupID. The value
        // selects the outlet's outbound directory and is passed on to the file transfer.
        if ((PROCESS_GROUP_ID = requestParams.get("PROCESS_GROUP_ID")) == null) {
            PROCESS_GROUP_ID = ConnectionUtil.proccesGroupID;
        }
        // Only SEND_FTP = 0 turns sending off. The flag reaches FileTransactionUtil as the text
        // true or false in SEND_PENDING.
        sendFtp = !"0".equalsIgnoreCase(requestParams.get("SEND_FTP"));
        if (log == null) {
            log = new FileLogUtil("OutboundUtil.class", SetupConfig.webDir, "OutboundXmlLog.html", false);
        }
        String OUT_TYPE;
        String processInboundType, transaction_type, transaction_id;
        try {
            try {

                paramvalues.put("out_master_id", master_id);
                if (isWriteToFile) {//xml file output
                    // FILE_OUT_DIRECTORY wins when present. Otherwise the outlet is nt_party_code
                    // if set, else DEST_OUTLET_ID, and its contact defaults give a directory per
                    // process group. destOutletId is replaced in this branch, and that value later
                    // scopes the last-trigger rows.
                    if (requestParams.get("FILE_OUT_DIRECTORY") == null) {
                        String pos_nt;
                        ContactDefaults data;
                        destOutletId = ((pos_nt = requestParams.get("nt_party_code")) == null) ? requestParams.get("DEST_OUTLET_ID") : pos_nt;
                        data = CmnlUtil.getContactDefault(destOutletId, "1");
                        xmlFileDir = (String) data.getOutBoundDir().get(PROCESS_GROUP_ID);
                    } else {
                        xmlFileDir = requestParams.get("FILE_OUT_DIRECTORY");
                    }
                    File tmpFile = new File(xmlFileDir);
                    // This check runs before any database work, so a bad directory fails the run
                    // before this run's log row is inserted.
                    if (!tmpFile.isDirectory()) {
                        throw new Exception(new StringBuilder(" '").append(xmlFileDir).append("' is not a directory.").toString());
                    }
                }

                // TRANSACTION_TYPE falls back to the master id when no hq_nt_trans_info row joins.
                // PARAM_MASTER_ID falls back to 0, which later means no parameter generation.
                // master_id is placed in the SQL unquoted, so it must be a numeric string.
                String qryOutboundMaster = new StringBuilder("SELECT a.OUT_FILENAME_PATTERN,a.OUT_TYPE,a.OUT_DESC,a.CONNECTION_INFO_FILENAME,a.BASE_TAG,a.CSV_GEN_TYPE,a.SEND_XML,a.PROCESS_INBOUND_TYPE, ifnull(b.TRANSACTION_TYPE,a.OUT_MASTER_ID) TRANSACTION_TYPE,ifnull(PARAM_MASTER_ID,0) PARAM_MASTER_ID ,a.CHK_QRY,a.CHK_TYPE,a.TRANSACTION_ID  from erp_outbound_master a left join hq_nt_trans_info b on(a.TRANSACTION_ID=b.TRANSACTION_ID) where a.OUT_MASTER_ID=").append(master_id).append(" ").toString();
                ResultSet rs = DatabaseUtil.getResultSet(connection, qryOutboundMaster);
                String xml_filename_pattern;
                String SEND_XML;
                String PARAM_MASTER_ID;
                String base_tag;

                String connection_info_filename;
                // PROCESS_TIME in the final log update is measured from this point.
                startTime = System.currentTimeMillis();
                // Identifier quoting is settled from the configuration connection before any
                // segment builds its select list.
                assignKeyWord(connection);
                if (rs.next()) {
                    xml_filename_pattern = rs.getString("OUT_FILENAME_PATTERN");
                    OUT_TYPE = rs.getString("OUT_TYPE");
                    String description = rs.getString("OUT_DESC");
                    connection_info_filename = rs.getString("CONNECTION_INFO_FILENAME");
                    base_tag = rs.getString("BASE_TAG");
                    paramvalues.put("xmlBaseTag", base_tag);

                    String CSV_GEN_TYPE = rs.getString("CSV_GEN_TYPE");
                    processInboundType = rs.getString("PROCESS_INBOUND_TYPE");
                    transaction_type = rs.getString("TRANSACTION_TYPE");
                    transaction_id = rs.getString("TRANSACTION_ID");

                    SEND_XML = rs.getString("SEND_XML");
                    PARAM_MASTER_ID = rs.getString("PARAM_MASTER_ID");
                    String chkQry = rs.getString("CHK_QRY");
                    int chkType = rs.getInt("CHK_TYPE");

                    DatabaseUtil.closeStatement(rs);
                    requestParams.put("ob_process_name", new StringBuilder().append(description).toString());

                    // A master SEND_XML of 2 defers to the request's SEND_XML; any other master
                    // value overrides it. A file is queued for transfer only when the effective
                    // value is 1 and the run is not archival. Example: master 2 with request 1
                    // queues; master 0 never queues.
                    if (!"2".equalsIgnoreCase(SEND_XML)) {
                        requestParams.put("SEND_XML", SEND_XML);
                    }
                    SEND_XML = requestParams.get("SEND_XML");
                    queueFileTransfer = ("1".equals(SEND_XML) && !"YES".equals(requestParams.get("IS_ARCHIVAL")));
                    // Unless SKIP_ERP_LAST_TRG = 1, the previous successful run for this master
                    // and outlet is read. The join finds a row only when the master has PERIOD or
                    // TSPERIOD fields. The found values become last_trg_time and last_trg_tsint,
                    // which getOutboundQuery turns into incremental filters.
                    if (!"1".equals(requestParams.get("SKIP_ERP_LAST_TRG"))) {
                        rs = DatabaseUtil.getResultSet(connection, new StringBuilder("     select elt.ERP_ID,elt.ERP_PROCESS_TYPE,elt.UPDATED_DATE_TIME,elt.UPDATED_ID,elt.TSINT from erp_last_trg_info elt inner join erp_outbound_seg_field eos on(eos.out_master_id=elt.ERP_ID and OUT_GEN_TYPE in('PERIOD','TSPERIOD'))  where ERP_PROCESS_TYPE=2 and ERP_ID=").append(master_id).append("  and OUTLET_ID=").append(destOutletId).toString());
                        if (rs.next()) {
                            paramvalues.put("last_trg_time", rs.getString("UPDATED_DATE_TIME"));
                            paramvalues.put("last_trg_tsint", rs.getString("TSINT"));
                        }
                        if (rs != null) {
                            DatabaseUtil.closeStatement(rs);
                        }
                    }
                    // Without a supplied data connection, CONNECTION_INFO_FILENAME decides which
                    // one is opened. default, in any case, takes the standard connection; a name
                    // ending in .ini is read from SetupConfig.devHelpDir; dynamic takes CONN_INFO
                    // from the request; any other value is passed to ConnectionUtil.getConnection
                    // as a name. A supplied connection is marked global, so the finally block
                    // leaves it open.
                    if (connection1 == null) {
                        if (!"default".equals(connection_info_filename.toLowerCase())) {
                            if (connection_info_filename.endsWith(".ini")) {
                                String path = SetupConfig.devHelpDir + File.separator + connection_info_filename;
                                connection1 = ConnectionUtil.getOutboundConnection(path);
                            } else if ("dynamic".equals(connection_info_filename.toLowerCase())) {//connection info comes from the request
                                connection1 = ConnectionUtil.getConnection(requestParams.get("CONN_INFO"), true, true);

                            } else {
                                connection1 = ConnectionUtil.getConnection(connection_info_filename, true, true);
                            }
                        } else {
                            connection1 = ConnectionUtil.getConnection();
                        }
                    } else {
                        isGlobalCon = "1";
                    }
                    // PARAM_MASTER_ID 0 is the SQL default for masters without parameter
                    // generation. Otherwise XFWParamGenerator adds values to paramvalues before
                    // any template is expanded.
                    if (!"0".equalsIgnoreCase(PARAM_MASTER_ID)) {
                        XFWParamGenerator.paramGeneration(PARAM_MASTER_ID, paramvalues, connection);
                    }
                    // The master's check is expanded as a template first. Type 1 needs the query
                    // to return a row, type 2 needs the script to yield true, and other types run
                    // no check. A failed check returns an empty string before any log row, file or
                    // pre-migration exists. The finally block still runs; the steps after it do
                    // not.
                    if (chkQry != null && !"null".equalsIgnoreCase(chkQry) && !"".equalsIgnoreCase(chkQry)) {
                        String qrySchedulerCommon = getStringUsingMacro(chkQry, paramvalues);
                        if (chkType == 1) {
                            if (!DatabaseUtil.isRecordExists(connection, qrySchedulerCommon)) {
                                log.log(Level.INFO, "Data Is not Available for this Query ==============================" + qrySchedulerCommon);
                                return "";
                            }
                        }

                        if (chkType == 2) {//check is a script statement
                            if (!getStringUsingEval(qrySchedulerCommon)) {
                                log.log(Level.INFO, "Data Is not Available for this Statement ==============================" + qrySchedulerCommon);
                                return "";
                            }
                        }
                    }
                    Date outTime = new Date();
                    String AHD_TRAN_ID = requestParams.get("AHD_TRAN_ID");
                    // Logging is on unless IS_LOG is FALSE, in any case. A missing AHD_TRAN_ID is
                    // stored as 0.
                    isLogTrue = (!"FALSE".equalsIgnoreCase(requestParams.get("IS_LOG")) ? 1 : 0);
                    if (AHD_TRAN_ID == null) {
                        AHD_TRAN_ID = "0";
                    }
                    // The log row starts as In Progress with an empty FILE_NAME, because the
                    // default name contains the row id and is only known afterwards. The id
                    // returned by executeQueryAuto becomes obTranId and outboundlogid. A failed
                    // insert is only logged, which leaves obTranId at 0.
                    if (isLogTrue != 0 && isWriteToFile) {
                        try {
                            String query = new StringBuilder("insert into erp_outbound_logs (CALLING_TYPE,FILE_NAME,FILE_OUT_TYPE,FILE_SIZE,AHD_TRAN_ID,OB_MASTER_ID,CRT_BY,CRT_DT_TIME,STATUS,TSINT)  values ('").append(ConnectionUtil.getEscapeString(callingType)).append("','").append(xmlFileName).append("','").append(OUT_TYPE).append("', 0,  '").append(ConnectionUtil.getEscapeString(AHD_TRAN_ID)).append("',").append(master_id).append(",'").append(ConnectionUtil.getEscapeString(requestParams.get("USER_LOGIN"))).append("',now(),'In Progress' ,").append(DatabaseUtil.getTsInt(connection1)).append(")").toString();
                            obTranId = DatabaseUtil.executeQueryAuto(connection, query);
                            paramvalues.put("outboundlogid", new StringBuilder().append(obTranId).toString());
                        } catch (Exception e1) {
                            log.log(Level.SEVERE, e1.getMessage(), e1);

                        }
                    }
                    paramvalues.put("CSV_GEN_TYPE", CSV_GEN_TYPE);
                    // A request xml_file_pattern replaces the master's OUT_FILENAME_PATTERN.
                    if (requestParams.get("xml_file_pattern") != null) {
                        xml_filename_pattern = requestParams.get("xml_file_pattern");
                    }
                    String qrySchedulerCommon;
                    // The pattern is expanded as a template, trimmed and then decorated. Archival
                    // runs and TS_APPEND_PATTERN = NO_PREFIX_SUFFIX only add the lower-cased
                    // OUT_TYPE. PREFIX puts the timestamp and log id in front, and any other value
                    // appends them. Example: pattern SALES, OUT_TYPE XML and log id 42 give
                    // SALES_yyyyMMddHHmmss_42.xml by default and yyyyMMddHHmmss_42_SALES.xml with
                    // PREFIX.
                    String xml_filename = (qrySchedulerCommon = getStringUsingMacro(xml_filename_pattern, paramvalues)).trim();
                    log.log(Level.INFO, new StringBuilder(" outbound file name:::: ").append(xml_filename).toString());
                    if (!"YES".equalsIgnoreCase(requestParams.get("IS_ARCHIVAL")) && !"NO_PREFIX_SUFFIX".equalsIgnoreCase(requestParams.get("TS_APPEND_PATTERN"))) {
                        if ("PREFIX".equalsIgnoreCase(requestParams.get("TS_APPEND_PATTERN"))) {
                            xml_filename = timestampFormat.format(outTime) + "_" + obTranId + "_" + xml_filename + "." + OUT_TYPE.toLowerCase();
                        } else {
                            xml_filename = xml_filename + "_" + timestampFormat.format(outTime) + "_" + obTranId + "." + OUT_TYPE.toLowerCase();
                        }
                    } else {
                        xml_filename = xml_filename + "." + OUT_TYPE.toLowerCase();
                    }
                    String fileName;

                    fileName = xmlFileName = xmlFileDir + File.separator + xml_filename;
                    paramvalues.put("xml_file_name", fileName);
                    // Stores the final name on this run's log row now that it is known.
                    DatabaseUtil.executeQuery(connection, new StringBuilder(" update erp_outbound_logs set FILE_NAME='").append(fileName).append("' where OB_TRAN_ID=").append(obTranId).toString());
                    Writer resultWriter;
                    // FileWriter replaces any existing file of that name. The writer goes into
                    // paramObject as FILE_WRITER, so every segment call at any depth appends to
                    // the same stream.
                    if (isWriteToFile) {
                        resultWriter = new BufferedWriter(new FileWriter(fileName));
                    } else {
                        resultWriter = new StringWriter();
                    }
                    // Pre-migration runs before any segment is written, with paramvalues serving
                    // as both the lookup map and the template map. A failing step aborts the run
                    // as Failed.
                    executeMigration(connection, connection1, paramvalues, master_id, null, paramvalues, "pre");
                    // Top-level segments are those whose parent is null or 0, taken in id order.
                    // Their ids and names are flattened into one array that is read in pairs.
                    // Example: rows (0, ORDERS) and (5, LINES) give ,0,ORDERS,5,LINES, which
                    // becomes 0,ORDERS,5,LINES once the leading comma is removed, so the loop
                    // visits ids 0 and 5. Segment 0's name becomes the root tag unless the request
                    // sets xml_base_tag.
                    String mainSegmentQuery = new StringBuilder("SELECT OUT_SEGMENT_ID,SEGMENT_NAME  from erp_outbound_segment  where OUT_MASTER_ID=").append(master_id).append(" AND (PARENT_SEGMENT_ID is null or PARENT_SEGMENT_ID=0) order by OUT_SEGMENT_ID ").toString();
                    paramObject.put("FILE_OUTPUT_TYPE", OUT_TYPE);
                    paramObject.put("FILE_WRITER", resultWriter);
                    paramvalues.put("out_master_id", master_id);
                    ResultSet segRs = DatabaseUtil.getResultSet(connection, mainSegmentQuery);
                    String segs = "";
                    while (segRs.next()) {
                        String segmentName = segRs.getString("SEGMENT_NAME");
                        segs = (segs + "," + segRs.getString("OUT_SEGMENT_ID") + "," + segmentName);
                        if ("0".equals(segRs.getString("OUT_SEGMENT_ID"))) {
                            base_tag = segmentName;
                        }
                    }
                    if (requestParams.get("xml_base_tag") != null) {
                        base_tag = requestParams.get("xml_base_tag");
                    }
                    DatabaseUtil.closeStatement(segRs);
                    String qrySchedulerCommon1 = segs.replaceFirst(",", "");
                    String[] segArray = qrySchedulerCommon1.split(",");
                    HashMap<String, HashMap<String, String>> auditInfo = null;

                    if (auditEnable) {
                        auditInfo = new HashMap<String, HashMap<String, String>>();
                    }
                    String verifyXml = "0";
                    try {
                        verifyXml = DatabaseUtil.getString(connection, new StringBuilder("select WRITE_METADATA FROM ERP_OUTBOUND_MASTER WHERE OUT_MASTER_ID=").append(master_id).toString());//write_metadata = write the metadata block into the file
                        // With WRITE_METADATA = 1 the output opens with an <xml> wrapper and the
                        // metadata block. The wrapper is closed after the root tag at the end.
                        if ("1".equalsIgnoreCase(verifyXml)) {
                            resultWriter.write("<xml>\n");
                            generateMetaData(resultWriter, master_id, connection, paramvalues);
                        }
                    } catch (Exception ex) {//verifyXml stays 0 when the lookup fails
                        log.log(Level.SEVERE, ex.getMessage(), ex);

                    }
                    // Steps through the id/name pairs two at a time: segArray[segCount] is the id,
                    // and segArray[segCount + 1] is the name used as the audit key.
                    for (int segCount = 0; segCount < segArray.length; segCount += 2) {
                        if (auditEnable) {
                            audit = new HashMap<String, String>();
                        }
                        // When the first top-level segment is id 0 and the output is XML, nothing
                        // is written here, because that segment's single row opens the root
                        // element itself and leaves it open. Otherwise the first XML pass opens
                        // the root tag with MASTER_ID and dumps the text of both maps into a CDATA
                        // block, and HTML output opens <html>. The matching close tags are written
                        // after the loop.
                        if (segCount == 0 && ("0".equals(segArray[segCount]) && "xml".equalsIgnoreCase(OUT_TYPE) && segCount == 0)) {
                        } else if ("xml".equalsIgnoreCase(OUT_TYPE) && segCount == 0) {
                            if (base_tag != null) {
                                resultWriter.write(new StringBuilder("<").append(base_tag).append(" MASTER_ID=\"").append(master_id).append("\">\n").toString());
                                resultWriter.write("<![CDATA[");
                                resultWriter.write("\n");
                                resultWriter.write(new StringBuilder("paramvalues=").append(paramvalues).toString());
                                resultWriter.write("\n");
                                resultWriter.write(new StringBuilder("paramObject=").append(paramObject).toString());
                                resultWriter.write("\n");
                                resultWriter.write("]]>");
                                resultWriter.write("\n");
                            }
                        } else if ("html".equalsIgnoreCase(OUT_TYPE) && segCount == 0) {
                            if (base_tag != null) {
                                resultWriter.write(new StringBuilder("<html>\n").toString());
                            }
                        }
                        // isParent1 is true only for top-level segments, and this is what lets
                        // generateRecord record audit values for their rows; child segments are
                        // called with false.
                        sendOutbound(connection, connection1, master_id, segArray[segCount], paramObject, paramvalues, true);
                        if (auditEnable) {
                            auditInfo.put(segArray[segCount + 1], audit);
                        }
                    }
                    if (auditEnable) {
                        paramObject.put("audit_info", auditInfo);
                    }
                    // Closing tags are written in the reverse order of the opening ones: the html
                    // or root tag first, then the metadata wrapper.
                    if ("html".equalsIgnoreCase(OUT_TYPE) && base_tag != null) {
                        resultWriter.write("</html>");
                    }
                    if ("xml".equalsIgnoreCase(OUT_TYPE) && base_tag != null) {
                        resultWriter.write(new StringBuilder("</").append(base_tag).append(">").toString());
                    }
                    if ("1".equalsIgnoreCase(verifyXml)) {
                        resultWriter.write("</xml>\n");
                    }
                    // Closing flushes the buffered file before its length is read; a
                    // StringWriter's buffer stays readable after close.
                    resultWriter.close();
                    // A declared required segment that never delivered data makes the whole run
                    // incomplete.
                    if (hasRequiredSegment && !requiredSegmentFound) {
                        incomplete = true;
                    }
                    File fileWritten = null;
                    if (isWriteToFile) {
                        fileWritten = new File(fileName);
                        fileSize = fileWritten.length();
                    }
                    paramvalues.put("xml_file_name", fileName);

                    // Complete is overwritten with In-Complete below when a file run turns out
                    // incomplete, and with Failed by the catch block.
                    statusFlag = "Complete";

                    // Post-migration, the audit cleanup and POST_PROCESS_TIME happen only for a
                    // complete run. Audit rows are removed only for logged file runs that created
                    // some.
                    if (!incomplete) {
                        long postProcessTime = System.currentTimeMillis();

                        executeMigration(connection, connection1, paramvalues, master_id, null, paramvalues, "post");
                        if (isLogTrue != 0 && isWriteToFile && hasAuditData) {
                            DatabaseUtil.executeQuery(connection, new StringBuilder("delete from xml_audit_data_info where XML_TRANS_ID='").append(paramvalues.get("outboundlogid")).append("'").toString());
                        }
                        if (isLogTrue != 0 && isWriteToFile) {
                            DatabaseUtil.executeQuery(connection, new StringBuilder("update erp_outbound_logs set POST_PROCESS_TIME=").append(System.currentTimeMillis() - postProcessTime).append(" where OB_TRAN_ID=").append(obTranId).toString());

                        }
                    }
                    StringBuffer buffer = new StringBuffer();
                    // In string mode the whole output goes back to the caller through
                    // output_in_string, which is how a type 2 parent segment collects a nested
                    // master's text. Nothing is queued for transfer in this mode.
                    if (!isWriteToFile) {
                        requestParams.put("output_in_string", ((StringWriter) resultWriter).getBuffer().toString());
                        queueFileTransfer = false;
                    } else {
                        // In file mode, an incomplete run deletes the written file and records the
                        // reason on the log row.
                        if (!incomplete || !isWriteToFile) {
                        } else {
                            fileWritten.delete();
                            statusFlag = "In-Complete";
                            remarks = "mandatory data is not fetched so xml deleted";
                            log.log(Level.INFO, "==mandatory data is not fetched - xml deleted====");
                        }
                    }
                } else {
                    // An unknown master raises an exception, which the catch below handles like
                    // any other failure.
                    throw new Exception(new StringBuilder("Master_id not found in erp_outbound_master:").append(master_id).append(":").toString());
                }
            } catch (Exception e) {
                // The failure is recorded as Failed, with the exception class and message placed
                // before any earlier remarks and escaped for the SQL text. It is then rethrown, so
                // the code after the finally block is skipped.
                log.log(Level.SEVERE, e.getMessage(), e);

                statusFlag = "Failed";
                remarks = ConnectionUtil.getEscapeString(e.getClass().getName() + ":" + e.getMessage() + " ; " + remarks);
                throw e;
            }
        } finally {
            // For logged file runs this update happens on success, early return and failure alike.
            // It writes the elapsed time, final status, file size, remarks and row count.
            if (isLogTrue != 0 && isWriteToFile) {
                DatabaseUtil.executeQuery(connection, new StringBuilder("update erp_outbound_logs set PROCESS_TIME=").append(System.currentTimeMillis() - startTime).append(",STATUS='").append(statusFlag).append("',FILE_SIZE=").append(fileSize).append(",REMARKS='").append(remarks).append("',RECORD_COUNT='").append(zdebug_count).append("' where OB_TRAN_ID=").append(obTranId).toString());
            }
            // The data connection is closed here unless the caller supplied it or the request set
            // IS_GLOBAL_CONNECTION = 1.
            if (!"1".equalsIgnoreCase(isGlobalCon) && connection1 != null) {

                try {
                    connection1.close();
                } catch (Exception e) {
                    log.log(Level.SEVERE, e.getMessage(), e);

                }
            }
        }
        // PROCESS_INBOUND_TYPE = 1 feeds the produced file straight back into inbound processing,
        // with the lower-cased OUT_TYPE as its type.
        if (processInboundType.equals("1")) {
            CommInboundUtil.doProcessInboundFile(xmlFileName, xmlFileDir, OUT_TYPE.toLowerCase());
        }
        // After a complete, logged, non-archival run, the last-trigger row for this master,
        // process type 2 and outlet is replaced. The new row is copied from this run's log row,
        // and the next run reads its creation time and TSINT as last_trg_time and last_trg_tsint.
        // Errors here are only logged.
        if (!incomplete && isLogTrue != 0 && !"YES".equalsIgnoreCase(requestParams.get("IS_ARCHIVAL"))) {
            try {
                //keep the last trigger info in a separate table
                DatabaseUtil.executeQuery(connection, new StringBuilder("DELETE FROM  erp_last_trg_info  where ERP_PROCESS_TYPE=2 and ERP_ID=").append(master_id).append(" and OUTLET_ID=").append(destOutletId).toString());
                String insertLastTrgQry = "INSERT INTO erp_last_trg_info (ERP_ID,ERP_PROCESS_TYPE,UPDATED_DATE_TIME,OB_IB_ID,OUTLET_ID,TSINT) select ob_master_id,2,crt_dt_time,ob_tran_id," + destOutletId + ",TSINT from erp_outbound_logs where OB_TRAN_ID=" + obTranId;
                DatabaseUtil.executeQuery(connection, insertLastTrgQry);
            } catch (Exception e) {
                log.log(Level.SEVERE, e.getMessage(), e);

            }
        }

        // Queuing builds the transfer parameters from the master's transaction type and id, the
        // company code, outlet, file path, send flag, process group and log id. In pos_nt mode the
        // outlet is taken again from nt_party_code or DEST_OUTLET_ID. A failure is logged and does
        // not fail the run.
        if (queueFileTransfer && !incomplete) {
            Connection conf = null;
            FileTransactionUtil fileTransactionUtil;
            try {
                conf = ConnectionUtil.getConnection();
                DatabaseUtil.setPosNt();
                log.log(Level.INFO, new StringBuilder("Gen Info in Out Bound : ").append(requestParams).toString());
                fileTransactionUtil = new FileTransactionUtil();
                HashMap<String, String> params = new HashMap<String, String>();
                if (DatabaseUtil.pos_nt) {
                    destOutletId = requestParams.get("nt_party_code") == null ? requestParams.get("DEST_OUTLET_ID") : requestParams.get("nt_party_code");
                }
                params.put("TRANS_TYPE", transaction_type);
                params.put("TRANS_ID", transaction_id);
                params.put("COMPANY_CODE", ConnectionUtil.companyCode);
                params.put("BRANCH_ID", destOutletId);
                params.put("FILE_NAME", xmlFileName);
                params.put("SEND_PENDING", new StringBuilder().append(sendFtp).toString());
                params.put("PROCESS_GROUP_ID", PROCESS_GROUP_ID);
                params.put("TRANS_REF_NO", new StringBuilder().append(obTranId).toString());
                log.log(Level.INFO, new StringBuilder("FileTransaction Params : ").append(params).toString());
                fileTransactionUtil.putOutbound(params);
            } catch (Exception e) {
                log.log(Level.SEVERE, e.getMessage(), e);

            } finally {
                if (conf != null) {
                    conf.close();
                }
            }
        }
        // Removes the entry held under this run's log id in the shared CommInboundMacroUtil.param
        // map; executeMigration creates its macro helper with that same id.
        CommInboundMacroUtil.param.remove(Integer.valueOf(obTranId));


        return xmlFileName;
    }

    /**
     * Renders one segment of the current run into the shared writer. It reads FILE_OUTPUT_TYPE and
     * FILE_WRITER, set by the top-level call, and PARENT_PARAM, which holds columns exported by
     * ancestor rows. It handles the segment by SEGMENT_TYPE and, for XML and HTML rows, recurses
     * into the child segments once per row. Returns SUCCESS unless an exception is thrown.
     */
    public String sendOutbound(Connection connection, Connection connection1, String master_id, String parent_id, HashMap<String, Object> paramObject, HashMap<String, String> paramvalues, boolean isParent1) throws Exception {
        String filewriterType = (String) paramObject.get("FILE_OUTPUT_TYPE");
        String resultMsg = "";
        Writer resultWriter;
        String csv_base_tag = "";
        String isMandatory = "";
        String exportColsList = "";
        HashMap<String, String> parentParams;
        if (("yes".equalsIgnoreCase(requestParams.get("is_return_string")))) {//result is returned as string
            resultWriter = (Writer) paramObject.get("FILE_WRITER");
        } else {//result is in file
            resultWriter = (BufferedWriter) paramObject.get("FILE_WRITER");
        }
        // The PARENT_PARAM map is shared by the whole recursion and overwritten row by row, so a
        // child query sees the exported columns of the parent row currently being written.
        parentParams = (HashMap<String, String>) paramObject.get("PARENT_PARAM");
        if (parentParams == null) {
            parentParams = new HashMap<String, String>();
        }
        try {
            // The self-join returns one row per child segment, with child id 0 for a leaf, so the
            // loop collects child ids while the other columns repeat. Example: segment 3 with
            // children 4 and 6 yields ,4,6, and a leaf yields ,0. With no row at all, segmentType
            // stays 1 and the SQL query stays empty.
            String qryOutboundMaster = new StringBuilder("SELECT a.SEG_MAP_KEY_COL,a.SQL_QUERY,a.SEGMENT_NAME,a.PARENT_SEGMENT_ID,a.EXPORT_COLS_LIST ,nvl(b.OUT_SEGMENT_ID,0) child_id,a.IS_MANDATORY,a.SEGMENT_TYPE  from erp_outbound_segment a left join  erp_outbound_segment b on(a.OUT_MASTER_ID=b.OUT_MASTER_ID and b.PARENT_SEGMENT_ID=a.OUT_SEGMENT_ID) where a.OUT_MASTER_ID=").append(master_id).append(" AND a.OUT_SEGMENT_ID =").append(parent_id).toString();
            ResultSet rs = DatabaseUtil.getResultSet(connection, qryOutboundMaster);
            String qrySchedulerCommon = "";
            String childs = "";
            String segmentType = "1";
            String SEG_MAP_KEY_COL = "";
            while (rs.next()) {
                qrySchedulerCommon = rs.getString("SQL_QUERY");
                csv_base_tag = rs.getString("SEGMENT_NAME");
                childs += ("," + rs.getString("child_id"));
                isMandatory = rs.getString("IS_MANDATORY");
                exportColsList = rs.getString("EXPORT_COLS_LIST");
                segmentType = rs.getString("SEGMENT_TYPE");
                SEG_MAP_KEY_COL = rs.getString("SEG_MAP_KEY_COL");
            }
            DatabaseUtil.closeStatement(rs);
            // Here SQL_QUERY holds another master id. A new instance renders that master in string
            // mode from shallow copies of both maps, without xml_base_tag. Because connection1 is
            // passed in, the nested run treats it as global and leaves it open. The nested run
            // puts its own StringWriter into the shared paramObject, so FILE_WRITER is put back
            // before the nested text is written between line breaks.
            if ("2".equalsIgnoreCase(segmentType)) {//segment generated from another outbound master
                CommOutboundUtil newGen = new CommOutboundUtil();
                String SEND_XML = requestParams.get("is_return_string");
                requestParams.put("is_return_string", "yes");
                paramvalues.put("parent_out_master_id", master_id);
                HashMap<String, String> newParamValues = (HashMap<String, String>) paramvalues.clone();
                HashMap<String, String> newRequestParams = (HashMap<String, String>) requestParams.clone();

                newRequestParams.remove("xml_base_tag");
                newGen.sendOutbound(connection, connection1, qrySchedulerCommon, newParamValues, paramObject, newRequestParams);
                String resultString = newRequestParams.get("output_in_string");
                requestParams.put("is_return_string", SEND_XML);//revert back
                paramObject.put("FILE_WRITER", resultWriter);
                if (resultString != null) {
                    resultWriter.write("\n");
                    resultWriter.write(resultString);
                    resultWriter.write("\n");
                }
                resultMsg = "SUCCESS";
            } else if ("3".equalsIgnoreCase(segmentType)) {//copies the content of the listed files
                // For each FILE_PATH field, OUT_COLUMN_NAME is the paramvalues key of a file path.
                // Files that exist are copied into the output in 1024-character chunks, in the
                // map's iteration order, and any copied file counts as a required segment being
                // found. Field checks are not template-expanded here, because no paramvalues are
                // passed.
                HashMap<String, HashMap<String, String>> fileList = new HashMap<String, HashMap<String, String>>();
                getParamList(connection, master_id, parent_id, "FILE_PATH", fileList);
                Set fileSet = fileList.keySet();
                Iterator it = fileSet.iterator();
                while (it.hasNext()) {
                    String fieldName = (String) it.next();
                    File f1 = new File(paramvalues.get(fileList.get(fieldName).get("CSV_COLUMN_NAME")));
                    if (f1.exists()) {
                        requiredSegmentFound = true;
                        FileReader reader = new FileReader(paramvalues.get(fileList.get(fieldName).get("CSV_COLUMN_NAME")));
                        char[] chars = new char[1024];
                        int charCount = 0;
                        while ((charCount = reader.read(chars)) != -1) {
                            resultWriter.write(chars, 0, charCount);
                        }
                    }
                }
                resultMsg = "SUCCESS";
            } else {//normal segment
                if ("4".equalsIgnoreCase(segmentType)) {
                    // A type 4 segment also stores its transpose lookup and SEG_MAP_KEY_COL in
                    // paramObject, under keys suffixed with the segment id, and then continues as
                    // a normal segment.
                    HashMap<String, HashMap<String, String>> hmap = new HashMap<String, HashMap<String, String>>();
                    loadTransposeMap(connection, master_id, parent_id, hmap, paramvalues);
                    paramObject.put("transpose_map_" + parent_id, hmap);
                    paramObject.put("transpose_key_map_" + parent_id, SEG_MAP_KEY_COL);
                }
                // A missing segment name becomes a blank, which every later check treats as no
                // wrapping tag.
                if (csv_base_tag == null) {
                    csv_base_tag = " ";
                }
                String dirpath = "";
                // A name with a slash after its first character is split into wrapper tags and the
                // row tag. Example: EXPORT/ORDERS/ORDER gives dirpath EXPORT/ORDERS and row tag
                // ORDER. XML output then opens <EXPORT> and <ORDERS> on separate lines before the
                // rows and closes them in reverse order after the rows.
                if (csv_base_tag.indexOf("/") > 0) {
                    dirpath = csv_base_tag.substring(0, csv_base_tag.lastIndexOf("/"));
                    csv_base_tag = csv_base_tag.substring(csv_base_tag.lastIndexOf("/") + 1);
                }

                // Child ids without the leading comma, split again for each row when recursing.
                String qrySchedulerCommon1 = childs.replaceFirst(",", "");
                HashMap<String, HashMap<String, String>> fieldList = new HashMap<String, HashMap<String, String>>();
                // Builds the final data query for this segment and fills fieldList with the fields
                // whose checks pass. The parent's exported values are used only for parameters
                // that this segment declares as PARENT_PARAM.
                String csvFileNamePattern = getOutboundQuery(connection, qrySchedulerCommon, new StringBuilder().append(master_id).toString(), parent_id, paramvalues, parentParams, fieldList);

                try {
                    HashMap<String, String> tmpParam = new HashMap<String, String>();
                    // With CSV_GEN_TYPE 2, a CSV header line is written from the display names of
                    // the FIELD entries in COLUMN_NO order.
                    if ("2".equalsIgnoreCase(paramvalues.get("CSV_GEN_TYPE")) && "csv".equalsIgnoreCase(filewriterType)) {
                        getParamInfo(connection, master_id, parent_id, tmpParam, "DISP_COLUMN_NAME");
                        resultWriter.write(tmpParam.get("FIELD"));
                        resultWriter.write("\n");
                    }
                    tmpParam.clear();
                    // fields is the FIELD column list in COLUMN_NO order and fixes the column
                    // order of each rendered row. A field missing from fieldList because its check
                    // failed is left out of the row.
                    getParamInfo(connection, master_id, parent_id, tmpParam, "OUT_COLUMN_NAME");
                    String fields = tmpParam.get("FIELD");
                    boolean hasData = false;

                    if (!"".equalsIgnoreCase(dirpath) && ("xml".equalsIgnoreCase(filewriterType))) {
                        resultWriter.write(new StringBuilder("<").append(dirpath.replace("/", ">\n<")).append(">").toString());
                    }
                    logger.log(Level.INFO, new StringBuilder("final_csv_query=").append(csvFileNamePattern).toString());
                    // The data query runs on connection1, unlike the configuration lookups.
                    ResultSet rsnew = DatabaseUtil.getResultSet(connection1, csvFileNamePattern);

                    String innerMostSegment = "";
                    // For XML, a name of the form OUTER|INNER renders each row as <OUTER> holding
                    // <INNER ...> with the attributes and elements, and OUTER is closed after the
                    // row's children. Example: ORDER|HEAD gives <ORDER>, then <HEAD no ="1"> with
                    // its elements and </HEAD>, then the child output and </ORDER>.
                    if ("xml".equalsIgnoreCase(filewriterType)) {
                        String csv_base_table[] = null;
                        if (!"".equalsIgnoreCase(csv_base_tag.trim())) {
                            csv_base_table = csv_base_tag.split("\\|");
                            if (csv_base_table.length > 1) {
                                csv_base_tag = csv_base_table[0];
                                innerMostSegment = csv_base_table[1];
                            }
                        }
                    } else if ("html".equalsIgnoreCase(filewriterType)) {
                        resultWriter.write("<table>");
                        resultWriter.write("\n");
                    }
                    while (rsnew.next()) {
                        // Type 5 rows are only collected into transposedValues for later segments;
                        // they write nothing.
                        if ("5".equalsIgnoreCase(segmentType)) {
                            if (transposedValues == null) {
                                transposedValues = new HashMap<String, String>();
                            }
                            transposedValues.put(parent_id + "." + rsnew.getString(1), rsnew.getString(2));
                        } else if ("csv".equalsIgnoreCase(filewriterType)) {
                            StringBuilder record = generateRecord(rsnew, fields, csv_base_tag, fieldList, "csv", isParent1, innerMostSegment);
                            resultWriter.write(record.toString());

                        } else if ("xml".equalsIgnoreCase(filewriterType)) {

                            // Example: EXPORT_COLS_LIST ORDER_NO with a row value of 17 puts
                            // ORDER_NO = 17 into PARENT_PARAM before the children run. A child
                            // that declares ORDER_NO as a PARENT_PARAM field can then use it in
                            // its query template.
                            if (exportColsList != null && exportColsList.length() > 0) {
                                String[] exportList = exportColsList.split(",");//columns passed on to the child segments
                                for (int i = 0; i < exportList.length; i++) {
                                    parentParams.put(exportList[i], rsnew.getString(exportList[i]));
                                }
                                paramObject.put("PARENT_PARAM", parentParams);
                            }
                            StringBuilder record = generateRecord(rsnew, fields, csv_base_tag, fieldList, "xml", isParent1, innerMostSegment);
                            resultWriter.write(record.toString());
                            // Segment 0 is the root: only its first row is written, its tag is
                            // left open for the top-level call to close, and no children are
                            // visited from it.
                            if ("0".equals(parent_id)) {
                                hasData = true;
                                break;
                            }
                            // Child id 0 is the placeholder for no child and is skipped; each real
                            // child runs its own query for this row.
                            String[] childsArray = qrySchedulerCommon1.split(",");
                            for (int temp = 0; temp < childsArray.length; temp++) {
                                if (!"0".equalsIgnoreCase(childsArray[temp])) {
                                    resultMsg = sendOutbound(connection, connection1, master_id, childsArray[temp], paramObject, paramvalues, false);
                                }
                            }

                            // Closes the per-row element after the children, so child output nests
                            // inside it.
                            if (!"".equalsIgnoreCase(csv_base_tag.trim())) {
                                resultWriter.write(new StringBuilder("</").append(csv_base_tag).append(">\n").toString());
                            }
                        } else if ("html".equalsIgnoreCase(filewriterType)) {
                            if (exportColsList != null && exportColsList.length() > 0) {
                                String[] exportList = exportColsList.split(",");//columns passed on to the child segments
                                for (int i = 0; i < exportList.length; i++) {
                                    parentParams.put(exportList[i], rsnew.getString(exportList[i]));
                                }
                                paramObject.put("PARENT_PARAM", parentParams);
                            }
                            StringBuilder record = generateRecord(rsnew, fields, csv_base_tag, fieldList, "html", isParent1, innerMostSegment);
                            resultWriter.write(record.toString());
                            if ("0".equals(parent_id)) {
                                hasData = true;
                                break;
                            }
                            String[] childsArray = qrySchedulerCommon1.split(",");
                            for (int temp = 0; temp < childsArray.length; temp++) {
                                if (!"0".equalsIgnoreCase(childsArray[temp])) {
                                    resultMsg = sendOutbound(connection, connection1, master_id, childsArray[temp], paramObject, paramvalues, false);
                                }
                            }
                        }
                        hasData = true;
                    }
                    if ("html".equalsIgnoreCase(filewriterType)) {
                        resultWriter.write("</table>");
                        resultWriter.write("\n");
                    }
                    // IS_MANDATORY 2 only requires that some segment of that kind in the run has
                    // data. Both mandatory rules are checked on every call, so a child reached
                    // under several parent rows is checked once per parent row, and any empty pass
                    // of a type 1 child marks the run incomplete.
                    if ("2".equalsIgnoreCase(isMandatory)) {
                        hasRequiredSegment = true;
                    }
                    if (!hasData) {
                        if ("1".equalsIgnoreCase(isMandatory)) {//mandatory segment without data, whole file is discarded
                            incomplete = true;
                        }
                    } else if ("2".equalsIgnoreCase(isMandatory)) {//required segment & has data
                        requiredSegmentFound = true;
                    }

                    if (!"".equalsIgnoreCase(dirpath)) {
                        String[] dirTags = dirpath.split("/");
                        for (int i = dirTags.length - 1; i >= 0; i--) {
                            resultWriter.write(new StringBuilder("</").append(dirTags[i]).append(">\n").toString());
                        }
                    }
                    DatabaseUtil.closeStatement(rsnew);
                    resultMsg = "SUCCESS";
                } catch (Exception e) {
                    throw e;
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            throw ex;
        }
        return resultMsg;
    }

    /**
     * Builds a lookup query from the segment's TRANS_* columns, expands it as a template and
     * groups its rows by key. The key is the values of the TRANS_MAP_KEY_COL columns joined with
     * commas. Each key maps a row's column 1 to its column 2, and rows sharing a key add to the
     * same inner map. Example: key columns A,B with values 1 and 2 give the key 1,2. Without a
     * segment row the map stays empty.
     */
    private static void loadTransposeMap(Connection connection, String out_id, String segment_id, HashMap<String, HashMap<String, String>> hparam, HashMap<String, String> paramvalues) throws Exception {
        ResultSet rs = DatabaseUtil.getResultSet(connection, new StringBuilder("SELECT TRANS_TABLE_NAME,TRANS_PROP_ID,TRANS_PROP_NAME,TRANS_COL_ORDER,TRANS_PROP_VALUE,TRANS_TABLE_MAP,TRANS_MAP_KEY_COL,SEG_MAP_KEY_COL,TRANS_WHERE_CONDITION from erp_outbound_segment  where OUT_MASTER_ID=").append(out_id).append(" AND OUT_SEGMENT_ID =").append(segment_id).toString());
        String qrytransposetable = null, qryKeyCol = null;
        if (rs.next()) {
            String whereCond = rs.getString("TRANS_WHERE_CONDITION");
            qryKeyCol = rs.getString("TRANS_MAP_KEY_COL");
            qrytransposetable = new StringBuilder(" select ").append(rs.getString("TRANS_PROP_NAME")).append(" ,").append(rs.getString("TRANS_PROP_NAME")).append(" ,").append(rs.getString("TRANS_PROP_ID")).append(" ,").append(rs.getString("TRANS_MAP_KEY_COL")).append("   from ").append(rs.getString("TRANS_TABLE_MAP")).append(" where 1=1 ").append(whereCond != null ? whereCond : "").toString();
        }
        DatabaseUtil.closeStatement(rs);
        rs.close();
        if (qrytransposetable != null) {
            ResultSet rsParent = DatabaseUtil.getResultSet(connection, getStringUsingMacro(qrytransposetable, paramvalues));
            while (rsParent.next()) {
                String keys[] = qryKeyCol.split(",");
                String keySet = "";
                for (int i = 0; i < keys.length; i++) {
                    keySet += "," + rsParent.getString(keys[i]);
                }
                String key = keySet.replaceFirst(",", "");
                HashMap<String, String> map = hparam.get(key);
                if ((map) == null) {
                    map = new HashMap<String, String>();
                }
                map.put(rsParent.getString(1), rsParent.getString(2));
                hparam.put(key, map);
            }
            DatabaseUtil.closeStatement(rsParent);
            rsParent.close();
        }

    }

    /**
     * Convenience form that opens a standard connection, delegates and closes the connection. On
     * error it logs and returns an empty string instead of throwing.
     */
    public static String getMasterId(String xmlPathName) throws Exception {
        Connection connection = null;
        try {
            connection = ConnectionUtil.getConnection();
            return getMasterId(connection, xmlPathName);
        } catch (Exception e) {
            if (connection != null) {
                DatabaseUtil.closeConnection(connection);
            }
            logger.log(Level.SEVERE, e.getMessage(), e);

        } finally {
            if (connection != null) {
                DatabaseUtil.closeConnection(connection);
            }
        }
        return "";
    }

    /**
     * Finds the master whose OUT_FILENAME_PATTERN matches a file name. The type filter is
     * everything after the first dot of the name. Each pattern is tried as a regular expression,
     * with (.*) appended when it has no dot after its first character, so any suffix matches.
     * Example: SALES_X_42.xml filters on xml, and the pattern SALES becomes SALES(.*) and matches.
     * Failing that, the name may contain the raw pattern followed by .xml. The first match wins,
     * and no match returns an empty string.
     */
    public static String getMasterId(Connection connection, String xmlPathName) throws Exception {
        String fileOutType;
        String TempMasterId = "";
        File file = new File(xmlPathName);
        String fileName = file.getName();
        fileOutType = fileName.substring(fileName.indexOf('.') + 1);
        ResultSet rsParentSegID = DatabaseUtil.getResultSet(connection, new StringBuilder("select OUT_MASTER_ID,OUT_FILENAME_PATTERN from erp_outbound_master WHERE OUT_TYPE='").append(fileOutType).append("'").toString());
        while (rsParentSegID.next()) {
            String csvFilenamePattern = rsParentSegID.getString("OUT_FILENAME_PATTERN");
            String csvFilenamePatternO = csvFilenamePattern;
            if (csvFilenamePattern.indexOf(".") <= 0) {
                csvFilenamePattern = csvFilenamePattern + "(.*)";
            }
            boolean flag12 = fileName.matches(csvFilenamePattern);
            if (flag12) {
                logger.log(Level.INFO, new StringBuilder("csv_filename_pattern inside  ======").append(csvFilenamePattern).append(":csv_filename_pattern: ").append(fileName).toString());
                TempMasterId = rsParentSegID.getString("OUT_MASTER_ID");
                break;
            } else {
                if (fileName.contains(csvFilenamePatternO + ".xml")) {
                    TempMasterId = rsParentSegID.getString("OUT_MASTER_ID");
                    break;
                }
            }
        }
        rsParentSegID.close();
        return TempMasterId;
    }

    /**
     * Runs the pre or post steps configured for a master in QRY_ORDER order. A step may be skipped
     * by its check; otherwise it is expanded as a template when paramvaluesneww is given and
     * dispatched by POSTING_TYPE. Every step that is not skipped writes a Completed row to
     * erp_outbound_log_info under the run's log id. The first failure writes a Failed row and is
     * rethrown, wrapped with the migration type.
     */
    public void executeMigration(Connection connection, Connection connection1, HashMap<String, String> paramvalues, String master_id, String userDefined, HashMap<String, String> paramvaluesneww, String migType) throws Exception {
        String qryOrder = "";
        String callingType = "";
        int rowsAffected = 0;
        String obTranId;
        if ((obTranId = paramvalues.get("outboundlogid")) == null) {
            obTranId = "0";
        }
        try {
            String qry;
            if ("post".equalsIgnoreCase(migType)) {
                qry = new StringBuilder("SELECT SQL_QUERY,DB_TYPE,POSTING_TYPE,CHK_QRY,CHK_TYPE   from erp_ob_post_migration   where OUT_MASTER_ID=").append(master_id).append(" ORDER BY QRY_ORDER").toString();
                callingType = "2";
            } else {
                qry = new StringBuilder("SELECT SQL_QUERY,DB_TYPE,POSTING_TYPE,CHK_QRY,CHK_TYPE   from erp_ob_pre_migration   where OUT_MASTER_ID=").append(master_id).append(" ORDER BY QRY_ORDER").toString();
                callingType = "1";
            }
            String processType = paramvalues.get("processType");
            String POSTING_DB = paramvalues.get("PostingDB");
            // ##DatabaseName## becomes userDefined plus a dot only when processType and PostingDB
            // are both 2; otherwise the marker is removed.
            boolean scenario2 = "2".equalsIgnoreCase(processType) && "2".equalsIgnoreCase(POSTING_DB);
            String dumpDB = "";
            if (scenario2) {
                dumpDB = userDefined + ".";
            }
            ResultSet rs = DatabaseUtil.getResultSet(connection, qry);

            // All steps are read into parallel lists, and the result set is closed before any step
            // runs.
            ArrayList qryList = new ArrayList();
            ArrayList qryType = new ArrayList();
            ArrayList chkQueryList = new ArrayList();
            ArrayList chkTypeList = new ArrayList();
            while (rs.next()) {
                qryList.add(rs.getString("SQL_QUERY"));
                qryType.add(rs.getString("POSTING_TYPE"));
                chkQueryList.add(rs.getString("CHK_QRY"));
                chkTypeList.add(rs.getString("CHK_TYPE"));
            }
            DatabaseUtil.closeStatement(rs);
            for (int qryCount = 0; qryCount < qryList.size(); qryCount++) {

                String qrySchedulerCommon = (String) qryList.get(qryCount);
                String postingType = (String) qryType.get(qryCount);
                String primaryKeyQry = (String) chkQueryList.get(qryCount);
                String chkQueryType = (String) chkTypeList.get(qryCount);

                qrySchedulerCommon = qrySchedulerCommon.replaceAll("##DatabaseName##", dumpDB);
                // posting type 5 runs the query without macro evaluation
                String unparsedQry = qrySchedulerCommon;
                // A failed check skips only this step, with no log row for it, and the remaining
                // steps continue.
                if (primaryKeyQry != null && !"null".equalsIgnoreCase(primaryKeyQry) && !"".equalsIgnoreCase(primaryKeyQry)) {
                    if (paramvaluesneww != null) {
                        primaryKeyQry = getStringUsingMacro(primaryKeyQry, paramvaluesneww);
                    }
                    if ("1".equalsIgnoreCase(chkQueryType)) {
                        if (!DatabaseUtil.isRecordExists(connection, primaryKeyQry)) {
                            logger.log(Level.INFO, new StringBuilder("Data Is not Available for this Query ==============================").append(primaryKeyQry).append("\n  \n  \n").toString());
                            continue;
                        }
                    } else if ("2".equalsIgnoreCase(chkQueryType)) {
                        if (!getStringUsingEval(primaryKeyQry)) {
                            logger.log(Level.INFO, new StringBuilder("Data Is not Available for this Statement ==============================").append(primaryKeyQry).append("\n  \n  \n").toString());
                            continue;
                        }
                    }
                }

                if (paramvaluesneww != null) {
                    WebMacro wm = new WM();
                    Context context = wm.getContext();

                    // The context receives the map's entries as they are at this moment. dump_db
                    // and temp_dump_db, put into the map below, are therefore visible to the
                    // checks and templates of later steps, but not to this step's template.
                    for (String key : paramvaluesneww.keySet()) {
                        context.put(key, paramvaluesneww.get(key));
                    }
                    CommInboundMacroUtil macroUtil = null;
                    // A macro helper bound to the configuration connection and this run's log id
                    // is exposed to the template under two names.
                    macroUtil = new CommInboundMacroUtil(connection, 1000, obTranId);
                    context.put("SAPMacroUtil", macroUtil);
                    context.put("IBMacro", macroUtil);
                    paramvaluesneww.put("dump_db", dumpDB);
                    paramvaluesneww.put("temp_dump_db", userDefined);
                    StringTemplate st = new StringTemplate(wm.getBroker(), qrySchedulerCommon);
                    st.parse();
                    qrySchedulerCommon = st.evaluateAsString(context);

                }
                if (qrySchedulerCommon != null) {
                    qrySchedulerCommon = qrySchedulerCommon.trim();
                }
                // POSTING_TYPE 1 executes the expanded SQL on the data connection and keeps its
                // row count. Types 4, 5, 7 and 8 also need a template map. Any other value does
                // nothing, but the step is still logged.
                if ("1".equalsIgnoreCase(postingType)) {
                    rowsAffected = DatabaseUtil.executeQuery(connection1, qrySchedulerCommon);
                } else if ("4".equalsIgnoreCase(postingType) && paramvaluesneww != null) {

                    // Type 4 text is class,method followed by optional arguments, all passed as
                    // strings together with connection1. Example: pkg.Job,run,5,A calls run on
                    // pkg.Job with the String parameters 5 and A. With only two parts, no
                    // arguments are passed.
                    String calMethod[] = qrySchedulerCommon.split(",");
                    String calClass = calMethod[0];
                    String mthd = calMethod[1];
                    if (calMethod.length > 2) {
                        Class paramtype[] = new Class[calMethod.length - 2];
                        Object paramvalue[] = new Object[calMethod.length - 2];
                        for (int k = 2; k < calMethod.length; k++) {
                            paramtype[k - 2] = String.class;
                            paramvalue[k - 2] = new String(calMethod[k]);
                        }
                        ERPUtil.CalldynamicMethod(calClass, mthd, paramtype, paramvalue, connection1);
                    } else {
                        ERPUtil.CalldynamicMethod(calClass, mthd, new Class[]{}, new Object[]{}, connection1);
                    }
                } else if ("5".equalsIgnoreCase(postingType) && paramvaluesneww != null) {

                    // Type 5 executes the step text without template expansion, though
                    // ##DatabaseName## has already been replaced.
                    rowsAffected = DatabaseUtil.executeQuery(connection1, unparsedQry);
                } else if ("7".equalsIgnoreCase(postingType) && paramvaluesneww != null) {
                    String calMethod = qrySchedulerCommon;
                    String calMethod1[] = calMethod.split(",");
                    // Type 7 runs a fixed executable through cmd.exe /c, in the current directory,
                    // with the comma-separated step text as its arguments. Example: a,b gives
                    // cmd.exe, /c, the executable, a, b. The command's output and error text are
                    // only logged.
                    String[] commands = new String[calMethod1.length + 3];
                    commands[0] = "cmd.exe";
                    commands[1] = "/c";
                    commands[2] = "CallDLLfromERP.exe";


                    for (int c = 0; c < calMethod1.length; c++) {
                        commands[c + 3] = calMethod1[c];
                    }
                    String[] output = SystemUtil.executeCommand(commands, new File("."));
                    logger.log(Level.INFO, new StringBuilder("output=").append(output[0]).toString());
                    logger.log(Level.INFO, new StringBuilder("error=").append(output[1]).toString());

                } else if ("8".equalsIgnoreCase(postingType) && paramvaluesneww != null) {
                    String calMethod = qrySchedulerCommon;
                    String calMethod1[] = calMethod.split(",");
                    // Type 8 runs the comma-separated step text itself as the command through
                    // cmd.exe /c.
                    String[] commands = new String[calMethod1.length + 2];
                    commands[0] = "cmd.exe";
                    commands[1] = "/c";

                    for (int c = 0; c < calMethod1.length; c++) {
                        commands[c + 2] = calMethod1[c];
                    }
                    String[] output = SystemUtil.executeCommand(commands, new File("."));
                    logger.log(Level.INFO, new StringBuilder("output=").append(output[0]).toString());
                    logger.log(Level.INFO, new StringBuilder("error=").append(output[1]).toString());

                }

                DatabaseUtil.executeQueryAuto(connection, new StringBuilder("insert into erp_outbound_log_info (OB_TRAN_ID,NO_ROWS_AFFECTED,CALLING_TYPE,OB_MASTER_ID,QRY_ORDER,PROCESS_TIME,STATUS)  values ('").append(obTranId).append("','").append(rowsAffected).append("','").append(callingType).append("','").append(master_id).append("','").append(qryOrder).append("',now(),'Completed' )").toString());

            }
        } catch (Exception e) {
            // The error message is escaped before it goes into the REMARKS literal of the Failed
            // row; no later step runs.
            String remarks = ConnectionUtil.getEscapeString(e.getMessage());
            logger.log(Level.INFO, new StringBuilder("problem in ").append(migType).append(" migration qry order: ").append(qryOrder).toString());
            DatabaseUtil.executeQueryAuto(connection, new StringBuilder("insert into erp_outbound_log_info (OB_TRAN_ID,NO_ROWS_AFFECTED,CALLING_TYPE,OB_MASTER_ID,QRY_ORDER,PROCESS_TIME,STATUS,REMARKS)  values ('").append(obTranId).append("','").append(rowsAffected).append("','").append(callingType).append("','").append(master_id).append("','").append(qryOrder).append("',now(),'Failed','").append(remarks).append("' )").toString());
            throw new Exception(new StringBuilder("problem in ").append(migType).append(" migration qry order: ").append(qryOrder).append("\n Exception:").append(e.getMessage()).toString());
        }

    }

    /**
     * Copies every map entry into a new WebMacro context, parses the text as a template and
     * returns the evaluated result. Example: select * from t where id=$id with id = 5 yields
     * select * from t where id=5. Used for file names, check queries and lookup queries.
     */
    public static String getStringUsingMacro(String query, HashMap paramvalues) throws Exception {
        WebMacro wm = new WM();
        Context context = wm.getContext();

        Set key = paramvalues.keySet();
        for (Iterator it = key.iterator(); it.hasNext();) {
            String param = (String) it.next();
            context.put(param, paramvalues.get(param));
        }
        StringTemplate st = new StringTemplate(wm.getBroker(), query);
        st.parse();
        return st.evaluateAsString(context);
    }

    /**
     * Wraps a segment's SQL as select fields from (SQL) a where 1=1, appends incremental and
     * archival filters, and expands the result as a template. The template context holds only the
     * parameters the segment declares, grouped by OUT_GEN_TYPE. PARAM names are read from
     * paramvalues and PARENT_PARAM names from parentParam, and a missing one raises. When
     * AUD_FIELD is configured, it also copies audit rows before returning the final query.
     */
    public String getOutboundQuery(Connection connection, String qrySchedulerCommon, String master_id, String parent_id, HashMap paramvalues, HashMap parentParam, HashMap<String, HashMap<String, String>> fieldList) throws Exception {

        HashMap tmpParam = new HashMap();
        getParamInfo(connection, master_id, parent_id, tmpParam);
        String param = (String) tmpParam.get("PARAM");
        String parentParams = (String) tmpParam.get("PARENT_PARAM");
        String fields = getParamList(connection, new StringBuilder().append(master_id).toString(), new StringBuilder().append(parent_id).toString(), "FIELD", fieldList, paramvalues);
        String qryPeriod = null;
        String qryTsPeriod = null;
        String qryAud = null;
        String qryPeriod1 = null;
        String condition = null;
        String datetimecol = null;
        String selectQry = "";
        String qry = "";
        String qryCondition = "";

        qryPeriod = (String) tmpParam.get("PERIOD");
        qryTsPeriod = (String) tmpParam.get("TSPERIOD"); //compared with last_trg_tsint
        qryAud = (String) tmpParam.get("AUD_FIELD"); //insert audit info
        qryPeriod1 = (String) tmpParam.get("PERIOD1");//date col
        datetimecol = (String) tmpParam.get("DATETIME");//includes date & time col
        condition = (String) tmpParam.get("CONDITION");//used for archival
        String lastTrgDate = (String) paramvalues.get("last_trg_time");
        String lastTrgTsint = (String) paramvalues.get("last_trg_tsint");
        String condition1 = (String) paramvalues.get("arch_condition_");
        String lastTrgDate1 = (String) paramvalues.get("last_date_time");
        // PERIOD columns are ORed against the last trigger time, and a trailing .0 before the
        // closing quote is dropped. Example: columns C1,C2 and time T give AND ( C1 >= 'T'  OR C2
        // >= 'T' ), where replaceFirst has removed the leading OR.
        if (qryPeriod != null) {
            if (paramvalues.get("last_trg_time") != null) {
                lastTrgDate = "'" + lastTrgDate + "'";
                lastTrgDate = lastTrgDate.replace(".0'", "'");
                if (!"".equalsIgnoreCase(lastTrgDate)) {
                    String quePeriod[] = qryPeriod.split(",");
                    for (int periodCount = 0; periodCount < quePeriod.length; periodCount++) {
                        qry = qry + " OR " + quePeriod[periodCount] + " >= " + lastTrgDate + " ";
                    }
                    qry = qry.replaceFirst("OR", "");
                    qry = " AND (" + qry + ")";
                }
            }
        }
        // TSPERIOD columns are compared with the last TSINT, each column getting +0 before the
        // comparison. These filters are ANDed after the PERIOD ones.
        if (qryTsPeriod != null) {
            if (paramvalues.get("last_trg_tsint") != null) {
                lastTrgTsint = "'" + lastTrgTsint + "'";
                lastTrgTsint = lastTrgTsint.replace(".0'", "'");
                if (!"".equalsIgnoreCase(lastTrgTsint)) {
                    String quePeriod[] = qryTsPeriod.split(",");
                    String periodQry = "";
                    for (int periodCount = 0; periodCount < quePeriod.length; periodCount++) {
                        periodQry = periodQry + " OR " + quePeriod[periodCount] + "+0 >= " + lastTrgTsint + " ";
                    }
                    periodQry = periodQry.replaceFirst("OR", "");
                    qry = qry + " AND (" + periodQry + ")";
                }
            }
        }
        // PERIOD1 columns use only the date part of the last trigger time, meaning the text before
        // its first space.
        if (qryPeriod1 != null) {
            if (paramvalues.get("last_trg_time") != null) {
                lastTrgDate = "'" + ((String) paramvalues.get("last_trg_time")).split(" ")[0] + "'";
                lastTrgDate = lastTrgDate.replace(".0'", "'");
                if (!"".equalsIgnoreCase(lastTrgDate)) {
                    String quePeriod[] = qryPeriod1.split(",");
                    String periodQry = "";
                    for (int periodCount = 0; periodCount < quePeriod.length; periodCount++) {
                        periodQry = periodQry + " OR " + quePeriod[periodCount] + " >= " + lastTrgDate + " ";
                    }
                    periodQry = periodQry.replaceFirst("OR", "");
                    qry = qry + " AND (" + periodQry + ")";
                }
            }
        }
        // When arch_condition_ is present, the values of the parameters named in CONDITION are
        // joined, the first AND is dropped and the result is wrapped. Example: CONDITION c1,c2
        // with c1 = ' AND x=1' and c2 = ' AND y=2' gives AND (  x=1 AND y=2).
        if (condition != null) {
            if (paramvalues.get("arch_condition_") != null) {
                String conditionArray[] = condition.split(",");
                for (int conditionCount = 0; conditionCount < conditionArray.length; conditionCount++) {

                    qryCondition = qryCondition + paramvalues.get(conditionArray[conditionCount]);
                }
                qryCondition = qryCondition.replaceFirst("AND", "");
                qryCondition = " AND (" + qryCondition + ")";

            }
        }
        // DATETIME columns are compared with the caller's last_date_time parameter rather than
        // with the last trigger row.
        if (datetimecol != null) {
            if (paramvalues.get("last_date_time") != null) {
                lastTrgDate1 = "'" + lastTrgDate1 + "'";

                lastTrgDate1 = lastTrgDate1.replace(".0'", "'");
                if (!"".equalsIgnoreCase(lastTrgDate1)) {
                    String quePeriod1[] = datetimecol.split(",");
                    String periodQry = "";
                    for (int periodCount1 = 0; periodCount1 < quePeriod1.length; periodCount1++) {
                        periodQry = periodQry + " OR " + quePeriod1[periodCount1] + " >= " + lastTrgDate1 + " ";
                    }
                    periodQry = periodQry.replaceFirst("OR", "");
                    qry = qry + " AND (" + periodQry + ")";
                }
            }
        }

        if ("complete".equalsIgnoreCase((String) paramvalues.get("B_TYPE"))) {//for complete backup
            // Only the period filters are dropped for a complete backup; the archival condition
            // still applies.
            qry = "";
        }
        // With no FIELD columns configured, the select text stays empty.
        if (fields != null) {
            selectQry = new StringBuilder("select ").append(fields).append(" from (").append(qrySchedulerCommon).append(") a where 1=1").append(qry).append(qryCondition).toString();
        }

        //----------------macro implementation---------------------------
        String key1[] = new String[0];
        // A missing PARAM list and an empty one both mean no template parameters.
        if (param == null) {
            key1 = new String[0];
        } else if (param.length() == 0) {
            key1 = new String[0];
        } else {
            key1 = param.split(",");
        }
        WebMacro wm = new WM();
        Context context = wm.getContext();

        String str = "Param List=";

        if (key1.length > 0) {
            for (int retry = 0; retry < key1.length; retry++) {
                String value = (String) paramvalues.get(key1[retry]);
                // A declared PARAM missing from paramvalues stops the segment with an exception
                // that lists all parameters.
                if (value == null) {
                    throw new Exception(new StringBuilder("Required parameter - ").append(key1[retry]).append(" not found ").append(paramvalues).toString());
                }
                context.put(key1[retry], value);
                str += "," + key1[retry] + "=" + value + " ";
            }
        }
        String key11[] = new String[0];
        if (parentParams == null) {
            key11 = new String[0];
        } else if (parentParams.length() == 0) {
            key11 = new String[0];
        } else {
            key11 = parentParams.split(",");
        }
        // PARENT_PARAM names are read from the map of exported ancestor columns; a name that no
        // ancestor row exported raises an exception.
        if (key11.length > 0) {
            for (int retry = 0; retry < key11.length; retry++) {
                String value = (String) parentParam.get(key11[retry]);
                if (value == null) {
                    throw new Exception(new StringBuilder("Required parameter from parent segment - ").append(key11[retry]).append(" not found ").append(paramvalues).toString());
                }
                context.put(key11[retry], value);
                str += "," + key11[retry] + "=" + value + " ";
            }
        }
        str += ";";
        // User name markers are replaced, before expansion, with values held by ConnectionUtil.
        if (selectQry.contains("##HqUserName##")) {
            selectQry = selectQry.replace("##HqUserName##", ConnectionUtil.hqUserName);
        }
        if (selectQry.contains("##csUserName##")) {
            selectQry = selectQry.replace("##csUserName##", ConnectionUtil.csUserName);
        }
        if (selectQry.contains("##AudUserName##")) {
            selectQry = selectQry.replace("##AudUserName##", ConnectionUtil.AudUserName);
        }

        StringTemplate st = new StringTemplate(wm.getBroker(), selectQry);
        st.parse();
        qry = st.evaluateAsString(context);
        // ##DOLLAR## becomes $ only after expansion, so a literal dollar sign can reach the SQL
        // without being read as a template variable.
        String qrySchedulerCommon1 = qry.replace("##DOLLAR##", "$");
        //----------------end of macro implementation---------------------

        if (qryAud != null) {
            // Audit columns are joined with ||','|| so that each data row becomes one
            // comma-separated COL_VALUE, inserted with the run's log id, master and segment.
            // Example: AUD_FIELD A,B becomes A||','||B. The insert runs on the configuration
            // connection.
            hasAuditData = true;
            qryAud = qryAud.replace(",", "||','||");
            String qryAud1 = new StringBuilder("insert into xml_audit_data_info (XML_TRANS_ID,MASTER_ID,SEGMENT_ID,COL_VALUE) select '").append(paramvalues.get("outboundlogid")).append("','").append(master_id).append("','").append(parent_id).append("',").append(qryAud).append(" from (").append(qrySchedulerCommon1).append(") a where 1=1").toString();
            DatabaseUtil.executeQuery(connection, qryAud1);
        }

        return qrySchedulerCommon1;
    }

    /**
     * Switches to bracket quoting for an MSSQL-type connection. Nothing resets it, so the instance
     * keeps brackets from then on.
     */
    public void assignKeyWord(Connection connection) throws Exception {
        int dbType = DatabaseUtil.getDatabaseType(connection);
        if (dbType == ConnectionUtil.MSSQL_TYPE) {//bracket quoted identifiers
            identifierOpen = "[";
            identifierClose = "]";
        }
    }

    /**
     * Returns only the select list, without collecting field details.
     */
    public String getParamList(Connection connection, String master_id, String parent_id, String param_type) throws Exception {
        return getParamList(connection, master_id, parent_id, param_type, null);
    }

    /**
     * Passes a null connection and, unlike the other forms, takes param_type before parent_id.
     */
    public String getParamList(String master_id, String param_type, String parent_id, HashMap<String, HashMap<String, String>> fieldList) throws Exception {
        return getParamList(null, master_id, parent_id, param_type, fieldList);
    }

    /**
     * Collects field details but, with no paramvalues, runs the field checks unexpanded.
     */
    public String getParamList(Connection connection, String master_id, String parent_id, String param_type, HashMap<String, HashMap<String, String>> fieldList) throws Exception {
        return getParamList(connection, master_id, parent_id, param_type, fieldList, null);
    }

    /**
     * Builds a comma-separated select list of one segment's fields of the given OUT_GEN_TYPE, each
     * wrapped in identifierOpen and identifierClose, and returns null when there are none.
     * FIELD_QUERY defaults to OUT_COLUMN_NAME in SQL, so an unchanged one lists the column alone,
     * while an expression gets an alias. Example: QTY with sum(q) gives (sum(q)) as QTY. When
     * fieldList is given, fields that pass their check are stored under OUT_COLUMN_NAME with
     * CSV_-prefixed keys.
     */
    public String getParamList(Connection connection, String master_id, String parent_id, String param_type, HashMap<String, HashMap<String, String>> fieldList, HashMap<String, String> paramvalues) throws Exception {
        String fields = "";
        HashMap fieldVal;
        boolean checkEnabled = false;
        if (fieldList != null) {
            checkEnabled = true;
        }
        try {
            String qry = new StringBuilder("SELECT OUT_GEN_TYPE,  DISP_COLUMN_NAME,OUT_COLUMN_NAME,IFNULL(FIELD_QUERY,OUT_COLUMN_NAME) FIELD_QUERY,OUT_DEFAULT_VALUE,XML_GEN_TYPE,OUT_DATA_TYPE,OUT_DATA_FORMAT,CHK_QRY,CHK_TYPE from erp_outbound_seg_field  where OUT_MASTER_ID=").append(master_id).append(" and OUT_GEN_TYPE='").append(param_type).append("' and OUT_SEGMENT_ID='").append(parent_id).append("'").toString();
            ResultSet rs = DatabaseUtil.getResultSet(connection, qry);
            while (rs.next()) {
                String FIELD_QUERY = rs.getString("FIELD_QUERY");
                if (rs.getString("OUT_COLUMN_NAME").equalsIgnoreCase(rs.getString("FIELD_QUERY")) || FIELD_QUERY == null || "null".equalsIgnoreCase(FIELD_QUERY) || FIELD_QUERY.trim().length() <= 0) {
                    fields += "," + identifierOpen + rs.getString("OUT_COLUMN_NAME") + identifierClose;
                } else {
                    fields += "," + identifierOpen + rs.getString("FIELD_QUERY") + identifierClose + " as " + rs.getString("OUT_COLUMN_NAME");
                }
                // A field whose check fails still appears in the select list; only its fieldList
                // entry is left out, and generateRecord then skips it.
                if (checkEnabled) {
                    boolean flag = getchkQry(connection, rs.getString("CHK_QRY"), rs.getInt("CHK_TYPE"), paramvalues);
                    if (flag) {
                        fieldVal = new HashMap<String, String>();

                        fieldVal.put("CSV_COLUMN_NAME", rs.getString("OUT_COLUMN_NAME"));
                        fieldVal.put("DISP_COLUMN_NAME", rs.getString("DISP_COLUMN_NAME"));
                        fieldVal.put("CSV_OUT_GEN_TYPE", rs.getString("OUT_GEN_TYPE"));
                        fieldVal.put("XML_GEN_TYPE", rs.getString("XML_GEN_TYPE"));
                        fieldVal.put("CSV_DEFAULT_VALUE", rs.getString("OUT_DEFAULT_VALUE"));
                        fieldVal.put("CSV_DATA_TYPE", rs.getString("OUT_DATA_TYPE"));
                        fieldVal.put("CSV_DATA_FORMAT", rs.getString("OUT_DATA_FORMAT"));
                        fieldList.put(rs.getString("OUT_COLUMN_NAME"), fieldVal);
                    }
                }
            }
            DatabaseUtil.closeStatement(rs);
            fields = fields.replaceFirst(",", "");
        } catch (Exception ex) {
            throw ex;
        }
        if ("".equalsIgnoreCase(fields)) {
            return null;
        }
        return fields;
    }

    /**
     * Returns true when no check is configured. Type 1 needs the query to return a row, type 2
     * needs a true script result, and other types keep true. The check is expanded as a template
     * only when paramvalues is given.
     */
    public static boolean getchkQry(Connection connection, String chkQry, int chkType, HashMap<String, String> paramvalues) throws Exception {
        boolean flag = true;
        String qrySchedulerCommon1;
        if (chkQry != null && !"".equalsIgnoreCase(chkQry) && !"null".equalsIgnoreCase(chkQry)) {
            if (paramvalues != null) {
                qrySchedulerCommon1 = getStringUsingMacro(chkQry, paramvalues);
            } else {
                qrySchedulerCommon1 = chkQry;
            }
            if (chkType == 1) {
                flag = DatabaseUtil.isRecordExists(connection, qrySchedulerCommon1);
            }
            if (chkType == 2) {
                flag = getStringUsingEval(qrySchedulerCommon1);
            }
        }
        return flag;
    }

    /**
     * Evaluates the statement with a new BeanShell interpreter. A null result raises an explicit
     * error, and a result that is not a Boolean fails the cast. Otherwise the statement is
     * evaluated a second time on the same interpreter and that result is returned. Any error is
     * logged and rethrown.
     */
    public static boolean getStringUsingEval(String query) throws Exception {
        boolean flag = true;
        try {
            Interpreter i = new Interpreter();

            Boolean result = (Boolean) i.eval(query);
            if (result == null) {
                throw new Exception(new StringBuilder("\n\n\n  ERROR:  MUST RETURN TRUE/FALSE VALUE IN THE CHECK QUERY  STATEMENT  --------------- ").append(query).append("\n\n\n").toString());
            }
            flag = ((Boolean) i.eval(query));

        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw e;
        }
        return flag;
    }

    /**
     * Clears tmpParam, then groups a segment's fields by OUT_GEN_TYPE in COLUMN_NO order, mapping
     * each type to the chosen column's values joined by commas. Example: rows (FIELD, A), (PARAM,
     * p1), (FIELD, B) give FIELD = A,B and PARAM = p1. Callers in this class read the map, not the
     * return value.
     */
    public String getParamInfo(Connection connection, String master_id, String parent_id, HashMap<String, String> tmpParam, String param_type) throws Exception {
        String param_values = "";
        try {
            tmpParam.clear();
            String qry = new StringBuilder("SELECT OUT_GEN_TYPE, DISP_COLUMN_NAME,OUT_COLUMN_NAME,OUT_DEFAULT_VALUE,OUT_DATA_TYPE,OUT_DATA_FORMAT from erp_outbound_seg_field  where OUT_MASTER_ID=").append(master_id).append(" and OUT_SEGMENT_ID=").append(parent_id).append(" order by COLUMN_NO").toString();
            ResultSet rs11 = DatabaseUtil.getResultSet(connection, qry);
            while (rs11.next()) {
                String key = rs11.getString("OUT_GEN_TYPE");
                if ((param_values = tmpParam.get(key)) == null) {
                    tmpParam.put(key, rs11.getString(param_type));
                } else {
                    param_values += "," + rs11.getString(param_type);
                    tmpParam.put(key, param_values);
                }
            }
            DatabaseUtil.closeStatement(rs11);
        } catch (Exception ex) {
            throw ex;
        }
        if ("".equalsIgnoreCase(param_values)) {
            param_values = null;
        }
        return param_values;
    }

    /**
     * Defaults to OUT_COLUMN_NAME, the form in which getOutboundQuery reads the PARAM, PERIOD and
     * other lists.
     */
    public String getParamInfo(Connection connection, String master_id, String parent_id, HashMap<String, String> tmpParam) throws Exception {
        return getParamInfo(connection, master_id, parent_id, tmpParam, "OUT_COLUMN_NAME");
    }

    /**
     * Renders one result row as text for csv, xml or html output. Fields come in the order given
     * by fields, and only those present in fieldList are used. Each value is read by column name,
     * resolved through transposedValues when OUT_DATA_FORMAT holds PARENT_HASH_MAP=, escaped or
     * formatted by data type, and placed as an attribute, element, CSV cell or table cell. The XML
     * row tag is opened but not closed here; the segment-level caller closes it after any child
     * output.
     */
    public StringBuilder generateRecord(ResultSet rsnew, String fields, String csvBaseTag, HashMap<String, HashMap<String, String>> fieldList, String fileWriterType, boolean isAuditEnabled, String innerMostSegment) throws Exception {
        StringBuilder record = new StringBuilder(1024);
        StringBuilder attributeRecord = new StringBuilder(1024);
        record.setLength(0);
        String fieldArray[] = fields.split(",");
        String dispName, genType, dataType, DATA_FORMAT, value = "", tmpDataType;
        zdebug_count++;

        if ("xml".equalsIgnoreCase(fileWriterType)) {
            if (!"".equalsIgnoreCase(csvBaseTag.trim())) {
                if (!"".equalsIgnoreCase(innerMostSegment.trim())) {
                    record.append(new StringBuilder("<").append(csvBaseTag).append(">").toString());
                    record.append(nl);
                    record.append(new StringBuilder("<").append(innerMostSegment).toString());
                } else {
                    record.append(new StringBuilder("<").append(csvBaseTag).toString());
                }
            }
        } else if ("html".equalsIgnoreCase(fileWriterType)) {
            record.append("<tr>");
            record.append(nl);
        }

        String recordSeparator = "";
        for (int fieldCount = 0; fieldCount < fieldArray.length; fieldCount++) {
            String fieldName = fieldArray[fieldCount];
            if (fieldList.get(fieldName) != null) {
                dispName = (fieldList.get(fieldName)).get("DISP_COLUMN_NAME");
                genType = (fieldList.get(fieldName)).get("XML_GEN_TYPE");

                dataType = (fieldList.get(fieldName)).get("CSV_DATA_TYPE");
                DATA_FORMAT = (fieldList.get(fieldName)).get("CSV_DATA_FORMAT");
                value = rsnew.getString(fieldName);
                // resolve the value through the transposed values of a parent segment
                if (DATA_FORMAT != null && DATA_FORMAT.contains("PARENT_HASH_MAP=")) {
                    // Example: format PARENT_HASH_MAP=7 with value A1 looks up 7.A1. A missing
                    // entry yields null, which renders as an empty value.
                    value = transposedValues.get(DATA_FORMAT.replace("PARENT_HASH_MAP=", "") + "." + value);
                }
                if (recordSeparator.contains("," + fieldName + ",")) {
                    recordSeparator = recordSeparator + "," + value;
                }
                if (auditEnable && isAuditEnabled) {
                    audit.put(fieldName, value);
                }
                List list = Arrays.asList("varchar", "char", "string", "binary", "varchar2", "nvarchar", "nchar", "text", "ntext");
                tmpDataType = "";
                if (dataType != null) {
                    dataType = dataType.toLowerCase();
                }
                // Text-like data types, and a missing or null type, are escaped with
                // replaceSplChr; CDATA fields and other types pass through unchanged. Escaping
                // applies to every output type, so CSV text cells also carry entities such as
                // &amp;.
                if ("4".equals(genType) == false) {
                    if (dataType == null || list.contains(dataType)
                            || "".equalsIgnoreCase(dataType)
                            || "null".equalsIgnoreCase(dataType)) {
                        if (value != null && !"".equalsIgnoreCase(value)) {
                            tmpDataType = replaceSplChr(value);
                        }
                    } else {

                        tmpDataType = value;
                    }
                } else {
                    tmpDataType = value;
                }
                // Both null and the text null render as empty.
                if ("null".equalsIgnoreCase(tmpDataType) || tmpDataType == null) {
                    tmpDataType = "";

                }
                // A date loses everything after its first dot and is then reformatted when
                // OUT_DATA_FORMAT is set. in~~out names both patterns, while a single pattern is
                // the output, with yyyy-MM-dd HH:mm:ss as the input. Example: a value in
                // yyyy-MM-dd HH:mm:ss.S form with format dd/MM/yyyy loses .S and prints as
                // day/month/year. A value that does not match the input pattern raises a
                // ParseException.
                if ("date".equalsIgnoreCase(dataType)) {
                    if (tmpDataType.contains(".")) {
                        String value1[] = tmpDataType.split("\\.");
                        if (value1.length > 0) {
                            tmpDataType = value1[0];
                        }
                    }
                    if (DATA_FORMAT != null && !"".equalsIgnoreCase(DATA_FORMAT) && !"".equalsIgnoreCase(tmpDataType)) {
                        java.text.SimpleDateFormat sdfDate = null;
                        SimpleDateFormat to = null;
                        String date[] = DATA_FORMAT.split("~~");
                        if (date.length > 1) {
                            sdfDate = new java.text.SimpleDateFormat(date[0], Locale.ENGLISH);
                            to = new java.text.SimpleDateFormat(date[1], Locale.ENGLISH);
                        } else {
                            sdfDate = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                            to = new java.text.SimpleDateFormat(date[0], Locale.ENGLISH);
                        }
                        Date tmpDate = sdfDate.parse(tmpDataType);
                        tmpDataType = to.format(tmpDate);
                    }
                }
                // An empty or missing display name falls back to the column name.
                if (dispName == null || "null".equalsIgnoreCase(dispName) || dispName.trim().length() <= 0) {
                    dispName = fieldName;
                }
                // Fields with any other XML_GEN_TYPE value are not written in XML output.
                if ("xml".equalsIgnoreCase(fileWriterType)) {
                    if ("1".equals(genType)) {//attribute
                        record.append(new StringBuilder(" ").append(dispName).append(" =\"").append(tmpDataType).append("\"").toString());
                    } else if ("2".equals(genType)) {//element
                        attributeRecord.append(new StringBuilder(" <").append(dispName).append(">").append(tmpDataType).append("</").append(dispName).append(">").toString());
                        attributeRecord.append(nl);
                    } else if ("4".equals(genType)) {//CDATA element
                        attributeRecord.append(new StringBuilder(" <").append(dispName).append(">").append("<![CDATA[").append(tmpDataType).append("]]>").append("</").append(dispName).append(">").toString());
                        attributeRecord.append(nl);
                    }
                } else if ("csv".equalsIgnoreCase(fileWriterType)) {
                    // From the second configured field on, CSV cells are separated by commas. A
                    // value containing a quote has its quotes doubled and is wrapped in quotes,
                    // and a value containing a comma is wrapped in quotes. Text types were already
                    // escaped above, so this mainly affects other data types; for example a
                    // decimal 1,000 becomes "1,000".
                    if (fieldCount != 0) {
                        record.append(",");
                    }
                    if (tmpDataType == null) {
                        tmpDataType = "";
                    }
                    if (tmpDataType.contains("\"")) {
                        String val1 = tmpDataType.replaceAll("\"", "\"\"");

                        record.append("\"");
                        record.append(val1);
                        record.append("\"");
                    } else if (tmpDataType.contains(",")) {
                        record.append("\"");
                        record.append(tmpDataType);
                        record.append("\"");
                    } else {
                        record.append(tmpDataType);
                    }

                } else if ("html".equalsIgnoreCase(fileWriterType)) {
                    // HTML cells carry the display name as both id and name.
                    attributeRecord.append(new StringBuilder(" <td ").append("id=\"").append(dispName).append("\" name=\"").append(dispName).append("\">").append(tmpDataType).append("</td>").toString());
                    attributeRecord.append(nl);
                }

            }

        }
        recordSeparator.replaceFirst(",", "");
        // The attribute part is closed with > only when there is a row tag. Elements follow on the
        // next line, and an inner tag from an OUTER|INNER name is closed here while OUTER stays
        // open.
        if ("xml".equalsIgnoreCase(fileWriterType)) {
            if (!"".equalsIgnoreCase(csvBaseTag.trim())) {
                record.append(">");
            }
            record.append(nl);
            record.append(attributeRecord.toString());
            if (!"".equalsIgnoreCase(innerMostSegment.trim())) {
                record.append(new StringBuilder("</").append(innerMostSegment).append(">").toString());
                record.append(nl);
            }

        } else if ("csv".equalsIgnoreCase(fileWriterType)) {
            record.append(nl);
        } else if ("html".equalsIgnoreCase(fileWriterType)) {
            record.append(nl);
            record.append(attributeRecord.toString());
            record.append("</tr>");
            record.append(nl);
        }
        return record;
    }

    /**
     * Looks up the contact defaults for the outlet and processGroupId, but picks the directory
     * entry for ConnectionUtil.proccesGroupID. A missing entry is logged as a warning and null is
     * returned.
     */
    public static String getOutboundFolder(String outletId, String processGroupId) throws Exception {
        ContactDefaults data = CmnlUtil.getContactDefault(outletId, processGroupId);
        String path = (String) data.getOutBoundDir().get(ConnectionUtil.proccesGroupID);
        if (path == null) {
            logger.log(Level.WARNING, new StringBuilder("Outbound directory for ").append(outletId).append(" not defined").toString());
        }
        return path;
    }

    /**
     * Prepares paramvalues and requestParams for a run: gen_info entries are merged into
     * paramvalues, and the directory comes from CmnlUtil.directoryInfo OUTBOUND_DIR. In pos_nt
     * mode COMPANYCODE loses every C (C12 becomes 12, missing becomes 1), and LCODE becomes
     * nt_party_code. The outlet's folder is used when no directory is configured and is created if
     * missing, and CONN_INFO is set to jdbc/C<code>_<DBYEAR> for dynamic connections. Both
     * directory keys are always set; a null FILE_OUT_DIRECTORY makes sendOutbound fall back to
     * contact defaults.
     */
    public void setParamForOutbound(Connection connection, HashMap<String, String> paramvalues, HashMap<String, String> gen_info, HashMap<String, String> requestParams) throws Exception {
        String outbound_dir = CmnlUtil.directoryInfo.get("OUTBOUND_DIR");
        if (gen_info != null) {
            paramvalues.putAll(gen_info);
        }
        String LCODE, COMPANYCODE, OutletId, DBYEAR;
        DatabaseUtil.setPosNt();
        logger.log(Level.INFO, new StringBuilder(",,,,,,,,,,,,Outbound,,,,,,,,,,,,,,").append(DatabaseUtil.pos_nt).toString());
        if (DatabaseUtil.pos_nt) {
            LCODE = paramvalues.get("LCODE");
            COMPANYCODE = paramvalues.get("COMPANYCODE");
            COMPANYCODE = (COMPANYCODE != null) ? COMPANYCODE.replace("C", "") : "1";
            paramvalues.put("COMPANYCODE", COMPANYCODE);
            requestParams.put("nt_party_code", LCODE);
            OutletId = paramvalues.get("OutletId");
            if (outbound_dir == null) {
                outbound_dir = getOutboundFolder(OutletId, COMPANYCODE);
            }
            File dir = new File(outbound_dir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            paramvalues.put("COMPANYCODE", COMPANYCODE);
            DBYEAR = paramvalues.get("DBYEAR");
            paramvalues.put("DBYEAR", DBYEAR);
            paramvalues.put("DEST_OUTLET_ID", OutletId);
            requestParams.put("DEST_OUTLET_ID", OutletId);
            requestParams.put("CONN_INFO", new StringBuilder("jdbc/C").append(COMPANYCODE).append("_").append(DBYEAR).toString());
        }
        requestParams.put("OUTBOUND_DIRECTORY", outbound_dir);
        requestParams.put("FILE_OUT_DIRECTORY", outbound_dir);

    }

    /**
     * Passes the text through XmlUtil.AsciiUtils, then replaces &, >, <, ' and " with XML
     * entities. & is replaced first, so the entities added afterwards are not escaped again.
     * Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. A null input is returned unchanged.
     */
    public String replaceSplChr(String tmpDataType) throws Exception {
        if (tmpDataType != null) {
            tmpDataType = XmlUtil.AsciiUtils(tmpDataType);
            if (tmpDataType.contains("&")) {
                tmpDataType = tmpDataType.replaceAll("&", "&amp;");
            }
            if (tmpDataType.contains(">")) {
                tmpDataType = tmpDataType.replaceAll(">", "&gt;");
            }
            if (tmpDataType.contains("<")) {
                tmpDataType = tmpDataType.replaceAll("<", "&lt;");
            }
            if (tmpDataType.contains("'")) {
                tmpDataType = tmpDataType.replaceAll("'", "&apos;");
            }
            if (tmpDataType.contains("\"")) {
                tmpDataType = tmpDataType.replaceAll("\"", "&quot;");
            }
        }
        return tmpDataType;
    }

    /**
     * Writes a MetaData block describing the master. It holds one erp_master_info element, with an
     * erp_segment_info element for each segment, and inside each of those an erp_seg_field_info
     * element for every field with COLUMN_NO above 0 whose check passes. Each non-null value goes
     * through CommonUtil.blowfishEncryption and then Base64Util.byteArrayToBase64, and null values
     * give empty attributes. Errors are logged and swallowed, so the block may be cut short while
     * the export goes on.
     */
    public static void generateMetaData(Writer resultWriter, String masterId, Connection connection, HashMap<String, String> paramvalues) {
        ResultSet rsmaster = null, rsseg = null, rscol = null;
        try {
            String get_Master_Qry = new StringBuilder("select OUT_MASTER_ID,OUT_FILENAME_PATTERN,OUT_DESC,BASE_TAG,CONNECTION_INFO_FILENAME,OUT_TYPE,INBOUND_TYPE from ERP_OUTBOUND_MASTER where OUT_MASTER_ID='").append(masterId).append("'").toString();
            resultWriter.write("<MetaData> \n");
            rsmaster = DatabaseUtil.getResultSet(connection, get_Master_Qry);
            if (rsmaster.next()) {
                String outMasterId = "", base64outMasterId = "";
                String base64OutFileNamePattern = "";
                String base64OutDesc = "";
                String base64BaseTag = "";
                String base64ConnectionInfoFilename = "";
                String base64objType = "";
                String base64InboundType = "";

                if (rsmaster.getString("OUT_MASTER_ID") != null) {
                    outMasterId = rsmaster.getString("OUT_MASTER_ID");
                    byte[] out_master_id = CommonUtil.blowfishEncryption(rsmaster.getString("OUT_MASTER_ID"), "<metadata-key>");
                    base64outMasterId = Base64Util.byteArrayToBase64(out_master_id);
                }
                if (rsmaster.getString("OUT_FILENAME_PATTERN") != null) {
                    byte[] out_file_name_pattern = CommonUtil.blowfishEncryption(rsmaster.getString("OUT_FILENAME_PATTERN"), "<metadata-key>");
                    base64OutFileNamePattern = Base64Util.byteArrayToBase64(out_file_name_pattern);
                }
                if (rsmaster.getString("OUT_DESC") != null) {
                    byte[] out_desc = CommonUtil.blowfishEncryption(rsmaster.getString("OUT_DESC"), "<metadata-key>");
                    base64OutDesc = Base64Util.byteArrayToBase64(out_desc);
                }
                if (rsmaster.getString("BASE_TAG") != null) {
                    byte[] base_tag = CommonUtil.blowfishEncryption(rsmaster.getString("BASE_TAG"), "<metadata-key>");
                    base64BaseTag = Base64Util.byteArrayToBase64(base_tag);
                }
                if (rsmaster.getString("CONNECTION_INFO_FILENAME") != null) {
                    byte[] connection_info_filename = CommonUtil.blowfishEncryption(rsmaster.getString("CONNECTION_INFO_FILENAME"), "<metadata-key>");
                    base64ConnectionInfoFilename = Base64Util.byteArrayToBase64(connection_info_filename);
                }
                if (rsmaster.getString("OUT_TYPE") != null) {
                    byte[] obj_type = CommonUtil.blowfishEncryption(rsmaster.getString("OUT_TYPE"), "<metadata-key>");
                    base64objType = Base64Util.byteArrayToBase64(obj_type);
                }
                if (rsmaster.getString("INBOUND_TYPE") != null) {
                    byte[] inbound_Type = CommonUtil.blowfishEncryption(rsmaster.getString("INBOUND_TYPE"), "<metadata-key>");
                    base64InboundType = Base64Util.byteArrayToBase64(inbound_Type);
                }
                String OpCode = paramvalues.get("OP_CODE");
                String valOpCode = "";
                String towrite = "<erp_master_info ";
                resultWriter.write(towrite);
                resultWriter.write(new StringBuilder(" MASTER_ID=\"").append(base64outMasterId).append("\"").toString());
                resultWriter.write(new StringBuilder(" FILENAME_PATTERN=\"").append(base64OutFileNamePattern).append("\"").toString());
                resultWriter.write(new StringBuilder(" FILE_DESC=\"").append(base64OutDesc).append("\"").toString());
                resultWriter.write(new StringBuilder(" BASE_TAG=\"").append(base64BaseTag).append("\"").toString());
                resultWriter.write(new StringBuilder(" CONNECTION_INFO_FILENAME=\"").append(base64ConnectionInfoFilename).append("\"").toString());
                resultWriter.write(new StringBuilder(" TYPE=\"").append(base64objType).append("\"").toString());
                // OP_CODE comes from the run's parameters rather than the master row, and is
                // written empty when absent.
                if (OpCode != null) {
                    byte[] Op_Code = CommonUtil.blowfishEncryption(OpCode, "<metadata-key>");
                    valOpCode = Base64Util.byteArrayToBase64(Op_Code);
                    resultWriter.write(new StringBuilder(" OP_CODE=\"").append(valOpCode).append("\"").toString());
                } else {
                    resultWriter.write(" OP_CODE=\"\"");
                }
                resultWriter.write(new StringBuilder(" INBOUND_TYPE=\"").append(base64InboundType).append("\" >\n").toString());
                String get_Segment_Qry = new StringBuilder("select SEGMENT_TYPE,OUT_SEGMENT_ID,SEGMENT_NAME,SEGMENT_DESC,PARENT_SEGMENT_ID,EXPORT_COLS_LIST,IB_POSTING_TYPE,IB_TARGET_TABLE,IB_MIG_TYPE from erp_outbound_segment where out_master_id=").append(outMasterId).toString();
                rsseg = DatabaseUtil.getResultSet(connection, get_Segment_Qry);
                while (rsseg.next()) {
                    resultWriter.write("<erp_segment_info ");
                    String base64OutSegmentId = "";
                    String base64SegmentName = "";
                    String base64SegmentDesc = "";
                    String base64ParentSegmentId = "";
                    String base64ExportColsList = "";
                    String base64IbPostingType = "";
                    String base64IbTargetTable = "";
                    String base64IbMigType = "";
                    String base64SegmentType = "";

                    if (rsseg.getString("OUT_SEGMENT_ID") != null) {
                        byte[] out_Segment_Id = CommonUtil.blowfishEncryption(rsseg.getString("OUT_SEGMENT_ID"), "<metadata-key>");
                        base64OutSegmentId = Base64Util.byteArrayToBase64(out_Segment_Id);
                    }
                    if (rsseg.getString("SEGMENT_NAME") != null) {
                        byte[] segment_Name = CommonUtil.blowfishEncryption(rsseg.getString("SEGMENT_NAME"), "<metadata-key>");
                        base64SegmentName = Base64Util.byteArrayToBase64(segment_Name);
                    }
                    if (rsseg.getString("SEGMENT_DESC") != null) {
                        byte[] segment_Desc = CommonUtil.blowfishEncryption(rsseg.getString("SEGMENT_DESC"), "<metadata-key>");
                        base64SegmentDesc = Base64Util.byteArrayToBase64(segment_Desc);
                    }
                    if (rsseg.getString("PARENT_SEGMENT_ID") != null) {
                        byte[] parent_Segment_Id = CommonUtil.blowfishEncryption(rsseg.getString("PARENT_SEGMENT_ID"), "<metadata-key>");
                        base64ParentSegmentId = Base64Util.byteArrayToBase64(parent_Segment_Id);
                    }
                    if (rsseg.getString("EXPORT_COLS_LIST") != null) {
                        byte[] export_Cols_List = CommonUtil.blowfishEncryption(rsseg.getString("EXPORT_COLS_LIST"), "<metadata-key>");
                        base64ExportColsList = Base64Util.byteArrayToBase64(export_Cols_List);
                    }
                    if (rsseg.getString("IB_POSTING_TYPE") != null) {
                        byte[] ib_Posting_Type = CommonUtil.blowfishEncryption(rsseg.getString("IB_POSTING_TYPE"), "<metadata-key>");
                        base64IbPostingType = Base64Util.byteArrayToBase64(ib_Posting_Type);
                    }
                    if (rsseg.getString("IB_TARGET_TABLE") != null) {
                        byte[] ib_Target_Table = CommonUtil.blowfishEncryption(rsseg.getString("IB_TARGET_TABLE"), "<metadata-key>");
                        base64IbTargetTable = Base64Util.byteArrayToBase64(ib_Target_Table);
                    }
                    if (rsseg.getString("IB_MIG_TYPE") != null) {
                        byte[] ib_Mig_Type = CommonUtil.blowfishEncryption(rsseg.getString("IB_MIG_TYPE"), "<metadata-key>");
                        base64IbMigType = Base64Util.byteArrayToBase64(ib_Mig_Type);
                    }
                    if (rsseg.getString("SEGMENT_TYPE") != null) {
                        byte[] segment_Type = CommonUtil.blowfishEncryption(rsseg.getString("SEGMENT_TYPE"), "<metadata-key>");
                        base64SegmentType = Base64Util.byteArrayToBase64(segment_Type);
                    }
                    resultWriter.write(new StringBuilder(" SEGMENT_ID=\"").append(base64OutSegmentId).append("\"").toString());
                    resultWriter.write(new StringBuilder(" SEGMENT_NAME=\"").append(base64SegmentName).append("\"").toString());
                    resultWriter.write(new StringBuilder(" SEGMENT_DESC=\"").append(base64SegmentDesc).append("\"").toString());
                    resultWriter.write(new StringBuilder(" PARENT_SEGMENT_ID=\"").append(base64ParentSegmentId).append("\"").toString());
                    resultWriter.write(new StringBuilder(" EXPORT_COLS_LIST=\"").append(base64ExportColsList).append("\"").toString());
                    resultWriter.write(new StringBuilder(" POSTING_TYPE=\"").append(base64IbPostingType).append("\"").toString());
                    resultWriter.write(new StringBuilder(" TARGET_TABLE=\"").append(base64IbTargetTable).append("\"").toString());
                    resultWriter.write(new StringBuilder(" SEGMENT_TYPE=\"").append(base64SegmentType).append("\"").toString());
                    resultWriter.write(new StringBuilder(" MIG_TYPE=\"").append(base64IbMigType).append("\" >\n").toString());

                    String get_Segment_Info_Qry = new StringBuilder("select COLUMN_NO,OUT_GEN_TYPE,OUT_COLUMN_NAME,DISP_COLUMN_NAME,OUT_DEFAULT_VALUE,IB_IN_TYPE,OUT_DATA_TYPE,OUT_DATA_SIZE,IS_KEY,CHK_QRY,CHK_TYPE,COLUMN_INPUT_TYPE,OUT_TITLE,OUT_OPT_VALUE,OUT_MAXLENGTH,IS_MANDATORY,MANDATORY_TYPE,MANDATORY_QRY,OUT_CLASSNAME,OUT_ID,AJAX_ID,TEXT_TYPE,HREF_LINK from erp_outbound_seg_field where out_master_id=").append(outMasterId).append(" and COLUMN_NO>0 and  out_SEGMENT_ID=").append(rsseg.getString("out_SEGMENT_ID")).toString();
                    rscol = DatabaseUtil.getResultSet(connection, get_Segment_Info_Qry);
                    while (rscol.next()) {
                        String chkQry = rscol.getString("CHK_QRY");
                        boolean flag = true;
                        int chkType = rscol.getInt("CHK_TYPE");
                        String qrySchedulerCommon1;
                        // Field checks follow the same rules as getchkQry: template expansion when
                        // parameters exist, a returned row for type 1, and a true script result
                        // for type 2.
                        if (chkQry != null && !"".equalsIgnoreCase(chkQry) && !"null".equalsIgnoreCase(chkQry)) {
                            if (paramvalues != null) {
                                qrySchedulerCommon1 = getStringUsingMacro(chkQry, paramvalues);
                            } else {
                                qrySchedulerCommon1 = chkQry;
                            }
                            if (chkType == 1) {
                                flag = DatabaseUtil.isRecordExists(connection, qrySchedulerCommon1);
                            }
                            if (chkType == 2) {
                                if (chkType == 1) {
                                    flag = DatabaseUtil.isRecordExists(connection, qrySchedulerCommon1);
                                }
                                if (chkType == 2) {
                                    flag = getStringUsingEval(qrySchedulerCommon1);
                                }
                            }
                        }
                        if (flag) {
                            String base64ColumnNo = "";
                            String base64GenType = "";
                            String base64OutColumnName = "";
                            String base64TargetColumnName = "";
                            String base64DefaultValue = "";
                            String base64IbInType = "";
                            String base64OutDataType = "";
                            String base64OutDataSize = "";
                            String base64IsKey = "";
                            String base64ColumnInputType = "";
                            String base64OutTitle = "";
                            String base64OutOptValue = "";
                            String base64OutMaxLength = "";
                            String base64IsMandatory = "";
                            String base64MandatoryType = "";
                            String base64MandatoryQry = "";
                            String base64OutClassname = "";
                            String base64OutId = "";
                            String base64AjaxId = "";
                            String base64TextType = "";
                            String base64HrefLink = "";

                            resultWriter.write("<erp_seg_field_info ");
                            if (rscol.getString("COLUMN_NO") != null) {
                                byte[] column_No = CommonUtil.blowfishEncryption(rscol.getString("COLUMN_NO"), "<metadata-key>");
                                base64ColumnNo = Base64Util.byteArrayToBase64(column_No);
                            }
                            if (rscol.getString("OUT_GEN_TYPE") != null) {
                                byte[] gen_Type = CommonUtil.blowfishEncryption(rscol.getString("OUT_GEN_TYPE"), "<metadata-key>");
                                base64GenType = Base64Util.byteArrayToBase64(gen_Type);
                            }
                            if (rscol.getString("DISP_COLUMN_NAME") != null) {
                                byte[] out_Column_Name = CommonUtil.blowfishEncryption(rscol.getString("DISP_COLUMN_NAME"), "<metadata-key>");
                                base64OutColumnName = Base64Util.byteArrayToBase64(out_Column_Name);
                            }
                            if (rscol.getString("DISP_COLUMN_NAME") != null) {
                                byte[] target_Column_Name = CommonUtil.blowfishEncryption(rscol.getString("DISP_COLUMN_NAME"), "<metadata-key>");
                                base64TargetColumnName = Base64Util.byteArrayToBase64(target_Column_Name);
                            }
                            if (rscol.getString("OUT_DEFAULT_VALUE") != null) {
                                byte[] default_Value = CommonUtil.blowfishEncryption(rscol.getString("OUT_DEFAULT_VALUE"), "<metadata-key>");
                                base64DefaultValue = Base64Util.byteArrayToBase64(default_Value);
                            }
                            if (rscol.getString("IB_IN_TYPE") != null) {
                                byte[] in_Type = CommonUtil.blowfishEncryption(rscol.getString("IB_IN_TYPE"), "<metadata-key>");
                                base64IbInType = Base64Util.byteArrayToBase64(in_Type);
                            }
                            if (rscol.getString("OUT_DATA_TYPE") != null) {
                                byte[] data_Type = CommonUtil.blowfishEncryption(rscol.getString("OUT_DATA_TYPE"), "<metadata-key>");
                                base64OutDataType = Base64Util.byteArrayToBase64(data_Type);
                            }
                            if (rscol.getString("OUT_DATA_SIZE") != null) {
                                byte[] data_Size = CommonUtil.blowfishEncryption(rscol.getString("OUT_DATA_SIZE"), "<metadata-key>");
                                base64OutDataSize = Base64Util.byteArrayToBase64(data_Size);
                            }
                            if (rscol.getString("IS_KEY") != null) {
                                byte[] is_Key = CommonUtil.blowfishEncryption(rscol.getString("IS_KEY"), "<metadata-key>");
                                base64IsKey = Base64Util.byteArrayToBase64(is_Key);
                            }

                            if (rscol.getString("COLUMN_INPUT_TYPE") != null) {
                                byte[] column_Input_Type = CommonUtil.blowfishEncryption(rscol.getString("COLUMN_INPUT_TYPE"), "<metadata-key>");
                                base64ColumnInputType = Base64Util.byteArrayToBase64(column_Input_Type);
                            }
                            if (rscol.getString("OUT_TITLE") != null) {
                                byte[] out_Title = CommonUtil.blowfishEncryption(rscol.getString("OUT_TITLE"), "<metadata-key>");
                                base64OutTitle = Base64Util.byteArrayToBase64(out_Title);
                            }
                            if (rscol.getString("OUT_OPT_VALUE") != null) {
                                byte[] out_Opt_Value = CommonUtil.blowfishEncryption(rscol.getString("OUT_OPT_VALUE"), "<metadata-key>");
                                base64OutOptValue = Base64Util.byteArrayToBase64(out_Opt_Value);
                            }
                            if (rscol.getString("OUT_MAXLENGTH") != null) {
                                byte[] out_MaxLength = CommonUtil.blowfishEncryption(rscol.getString("OUT_MAXLENGTH"), "<metadata-key>");
                                base64OutMaxLength = Base64Util.byteArrayToBase64(out_MaxLength);
                            }
                            if (rscol.getString("IS_MANDATORY") != null) {
                                byte[] is_Mandatory = CommonUtil.blowfishEncryption(rscol.getString("IS_MANDATORY"), "<metadata-key>");
                                base64IsMandatory = Base64Util.byteArrayToBase64(is_Mandatory);
                            }
                            if (rscol.getString("MANDATORY_TYPE") != null) {
                                byte[] mandatory_Type = CommonUtil.blowfishEncryption(rscol.getString("MANDATORY_TYPE"), "<metadata-key>");
                                base64MandatoryType = Base64Util.byteArrayToBase64(mandatory_Type);
                            }
                            if (rscol.getString("MANDATORY_QRY") != null) {
                                byte[] mandatory_Qry = CommonUtil.blowfishEncryption(rscol.getString("MANDATORY_QRY"), "<metadata-key>");
                                base64MandatoryQry = Base64Util.byteArrayToBase64(mandatory_Qry);
                            }
                            if (rscol.getString("OUT_CLASSNAME") != null) {
                                byte[] out_Classname = CommonUtil.blowfishEncryption(rscol.getString("OUT_CLASSNAME"), "<metadata-key>");
                                base64OutClassname = Base64Util.byteArrayToBase64(out_Classname);
                            }
                            if (rscol.getString("OUT_ID") != null) {
                                byte[] out_Id = CommonUtil.blowfishEncryption(rscol.getString("OUT_ID"), "<metadata-key>");
                                base64OutId = Base64Util.byteArrayToBase64(out_Id);
                            }
                            if (rscol.getString("AJAX_ID") != null) {
                                byte[] ajax_Id = CommonUtil.blowfishEncryption(rscol.getString("AJAX_ID"), "<metadata-key>");
                                base64AjaxId = Base64Util.byteArrayToBase64(ajax_Id);
                            }
                            if (rscol.getString("TEXT_TYPE") != null) {
                                byte[] text_Type = CommonUtil.blowfishEncryption(rscol.getString("TEXT_TYPE"), "<metadata-key>");
                                base64TextType = Base64Util.byteArrayToBase64(text_Type);
                            }
                            if (rscol.getString("HREF_LINK") != null) {
                                byte[] href_Link = CommonUtil.blowfishEncryption(rscol.getString("HREF_LINK"), "<metadata-key>");
                                base64HrefLink = Base64Util.byteArrayToBase64(href_Link);
                            }
                            resultWriter.write(new StringBuilder(" COLUMN_NO=\"").append(base64ColumnNo).append("\"").toString());
                            resultWriter.write(new StringBuilder(" GEN_TYPE=\"").append(base64GenType).append("\"").toString());
                            resultWriter.write(new StringBuilder(" COLUMN_NAME=\"").append(base64OutColumnName).append("\"").toString());
                            resultWriter.write(new StringBuilder(" TARGET_COLUMN_NAME=\"").append(base64TargetColumnName).append("\"").toString());
                            resultWriter.write(new StringBuilder(" DEFAULT_VALUE=\"").append(base64DefaultValue).append("\"").toString());
                            resultWriter.write(new StringBuilder(" IN_TYPE=\"").append(base64IbInType).append("\"").toString());
                            resultWriter.write(new StringBuilder(" DATA_SIZE=\"").append(base64OutDataSize).append("\"").toString());
                            resultWriter.write(new StringBuilder(" DATA_TYPE=\"").append(base64OutDataType).append("\"").toString());
                            resultWriter.write(new StringBuilder(" IS_KEY=\"").append(base64IsKey).append("\" ").toString());
                            resultWriter.write(new StringBuilder(" OUT_TITLE=\"").append(base64OutTitle).append("\"").toString());
                            resultWriter.write(new StringBuilder(" OUT_OPT_VALUE=\"").append(base64OutOptValue).append("\"").toString());
                            resultWriter.write(new StringBuilder(" OUT_MAXLENGTH=\"").append(base64OutMaxLength).append("\"").toString());
                            resultWriter.write(new StringBuilder(" IS_MANDATORY=\"").append(base64IsMandatory).append("\"").toString());
                            resultWriter.write(new StringBuilder(" MANDATORY_TYPE=\"").append(base64MandatoryType).append("\"").toString());
                            resultWriter.write(new StringBuilder(" MANDATORY_QRY=\"").append(base64MandatoryQry).append("\"").toString());
                            resultWriter.write(new StringBuilder(" OUT_CLASSNAME=\"").append(base64OutClassname).append("\" ").toString());
                            resultWriter.write(new StringBuilder(" OUT_ID=\"").append(base64OutId).append("\" ").toString());
                            resultWriter.write(new StringBuilder(" AJAX_ID=\"").append(base64AjaxId).append("\" ").toString());
                            resultWriter.write(new StringBuilder(" TEXT_TYPE=\"").append(base64TextType).append("\" ").toString());
                            resultWriter.write(new StringBuilder(" HREF_LINK=\"").append(base64HrefLink).append("\" ").toString());
                            resultWriter.write(new StringBuilder(" COLUMN_INPUT_TYPE=\"").append(base64ColumnInputType).append("\" />\n").toString());
                        }
                    }
                    resultWriter.write("</erp_segment_info> \n");
                }
                resultWriter.write("</erp_master_info> \n");
            }
            resultWriter.write("</MetaData> \n");
            if (rsmaster != null) {
                rsmaster.close();
            }
            if (rsseg != null) {
                rsseg.close();
            }
            if (rscol != null) {
                rscol.close();
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Command-line entry: the first argument is the master id, and the rest are key=value pairs.
     * Keys containing geninfo. go, with that text removed, into the map later used as
     * requestParams; the others go into paramvalues, and a pair without = gets an empty value.
     * Only the text between the first and second = is kept, so a=b=c stores b.
     */
    public static void main(String[] args) {
        Connection connection = null;
        try {
            String masterId = "";
            if (args.length > 0) {
                masterId = args[0];
            }
            SetupConfig.connection_standalone = true;
            String keyValuePair[];
            HashMap<String, String> paramvalues = new HashMap<String, String>();
            HashMap<String, Object> paramObject = new HashMap<String, Object>();
            HashMap<String, String> gen_info = new HashMap<String, String>();
            for (int i = 1; i < args.length; i++) {
                keyValuePair = args[i].split("=");
                if (keyValuePair[0].contains("geninfo.")) {
                    if (keyValuePair.length < 2) {
                        gen_info.put(keyValuePair[0].replaceAll("geninfo.", ""), "");
                    } else {
                        gen_info.put(keyValuePair[0].replaceAll("geninfo.", ""), keyValuePair[1]);
                    }
                } else if (keyValuePair.length < 2) {
                    paramvalues.put(keyValuePair[0], "");
                } else {
                    paramvalues.put(keyValuePair[0], keyValuePair[1]);
                }
            }
            // paramvalues serves here as both the parameter map and gen_info, and gen_info serves
            // as requestParams. No data connection is passed, so sendOutbound opens one from the
            // master's configuration.
            connection = ConnectionUtil.getConnection();
            CommOutboundUtil commOutboundUtil = new CommOutboundUtil();
            String PARAM_MASTER_ID = paramvalues.get("PARAM_MASTER_ID");
            XFWParamGenerator.paramGeneration(PARAM_MASTER_ID, paramvalues, connection);
            commOutboundUtil.setParamForOutbound(connection, paramvalues, paramvalues, gen_info);
            commOutboundUtil.sendOutbound(connection, null, masterId, paramvalues, paramObject, gen_info);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);

            // System.exit does not return, so a failure ends with status 1, and the exit 0 in the
            // finally block is reached only on success.
            System.exit(1);
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);

            }
            System.exit(0);
        }
    }
}
