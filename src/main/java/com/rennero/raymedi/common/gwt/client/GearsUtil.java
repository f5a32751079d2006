/*
 * Keeps a browser-side copy of server data in local SQLite databases opened through the Gears API,
 * and syncs that copy with the server. A single shared instance, created by getInstance, owns the
 * main database (raymedi_hq), a temporary mirror (raymedi_hq_tmp) and a managed resource store.
 * Setup runs downloadDB: fetchLocalDBInfo applies server-supplied XML (DDL, added columns, views,
 * indexes, upload groups, per-table transfer settings), then fetchDB and sendDataRequest download
 * each listed table and upsert it through processReceivedData. Sequence tables follow
 * proessSyncSeqMaster, fectchServeData and processFetchedServData, which also writes the temporary
 * mirror and queues server-side sequence updates. Most steps close and reopen the main database
 * between phases, so a caller must not hold a result set across these calls.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.JavaScriptException;
import com.google.gwt.gears.client.Factory;
import com.google.gwt.gears.client.database.Database;
import com.google.gwt.gears.client.database.DatabaseException;
import com.google.gwt.gears.client.database.ResultSet;
import com.google.gwt.gears.client.localserver.LocalServer;
import com.google.gwt.gears.client.localserver.ManagedResourceStore;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.xml.client.CharacterData;
import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.NamedNodeMap;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.NodeList;
import com.google.gwt.xml.client.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.gwtwidgets.client.ui.ProgressBar;
import org.gwtwidgets.client.util.Location;
import org.gwtwidgets.client.util.WindowUtils;

/**
 * Listens for clicks on its own three debug-panel buttons; onClick dispatches on which widget was
 * pressed. Most static helpers (online detection, MAC checks, Gears detection) work without an
 * instance, while the database methods need the instance returned by getInstance.
 */
public class GearsUtil implements ClickListener {

    /**
     * Static switch for the debug panel: showDebugPanel adds the panel when this is true or when
     * the page URL carries debug=true.
     */
    public static boolean debug = false;

    /**
     *  TAB_ID, TBL_NAME, KEY_FIELDS, DWL_TS_FIELD, DWL_LAST_TS, AJAX_ID, FETCH_ONCE, FETCH_DB, DWL_DATA_FILTER
     * UPL_TS_FIELD,UPL_GRP_NAME,UPL_LAST_TS,,  BGDWL, BGUPL, PATCH_DWL, IS_SEQ_TABLE,UPD_EXCEPTION_COLS (comma seperated),UPL_TRANNO_COL,UPL_IS_PRIMARY,DELETE_INSERT,OFFLINE_FLAG_COL
     */
    private static final String TRANS_INS = "insert into gears_tran_inf(TAB_ID, TBL_NAME, " +
            "KEY_FIELDS, DWL_TS_FIELD, AJAX_ID, FETCH_ONCE, FETCH_DB, DWL_DATA_FILTER, " +
            "UPL_TS_FIELD, UPL_GRP_NAME,UPL_LAST_TS, " +
            " BGDWL, BGUPL, PATCH_DWL, IS_SEQ_TABLE, UPD_EXCEPTION_COLS, UPL_TRANNO_COL," +
            "UPL_IS_PRIMARY,DELETE_INSERT,OFFLINE_FLAG_COL,DELETE_KEY_COLS) " +
            " values(?,?,?,?,?, ?,?,?,?,?,strftime('%Y%m%d%H%M%S','now','localtime'),  ?,?,?,?,?, ?,?,?,?,?) ";
    /**
     * Binds the same 19 settings as TRANS_INS, followed by TAB_ID for the where clause, for 20
     * values in all. DWL_LAST_TS and UPL_LAST_TS are not in the SET list, so re-running setup on
     * an existing row keeps its download and upload timestamps.
     */
    private static final String TRANS_UPDATE = "update gears_tran_inf set TBL_NAME=?, KEY_FIELDS=?, " +
            "DWL_TS_FIELD=?, AJAX_ID=?,FETCH_ONCE=?,  " +
            "FETCH_DB=?, DWL_DATA_FILTER=?, UPL_TS_FIELD=?, UPL_GRP_NAME=?, BGDWL=?, BGUPL=?, " +
            "PATCH_DWL=?, IS_SEQ_TABLE=?, UPD_EXCEPTION_COLS=?, UPL_TRANNO_COL=?,UPL_IS_PRIMARY=?,DELETE_INSERT=?,OFFLINE_FLAG_COL=?, DELETE_KEY_COLS=? " +
            " where TAB_ID=?";
    /**
     * Marks a table as downloaded by writing the current local time as a year-to-second digit
     * string. fectchServeData later sends this stored value back to the server as TBL_TIME.
     */
    private static final String TRAN_UPD_TS = " UPDATE gears_tran_inf " +
            "SET DWL_LAST_TS=strftime('%Y%m%d%H%M%S','now','localtime') where TBL_NAME=? ";
    /**
     * Only the group name and the upload order are bound; a new group starts with null transaction
     * numbers and both sequence counters at 0.
     */
    private static final String UPL_GRP_INS = "insert into gears_upl_grp_list(GUGL_GRP_NAME," +
            "GUGL_CUR_TRANNO,GUGL_LAST_TRANNO, " +
            "GUGL_UPL_INCR_SEQNO,GUGL_LAST_INCR_SEQNO,GUGL_UPL_ORDER) " +
            "values(?,null,null,0,0,?) ";
    /**
     * The group name is bound twice, once as the new value and once in the where clause, so a
     * re-run only changes GUGL_UPL_ORDER.
     */
    private static final String UPL_GRP_UPD = "update gears_upl_grp_list set " +
            "GUGL_GRP_NAME=?,GUGL_UPL_ORDER=? where GUGL_GRP_NAME=? ";
    /**
     * Counterpart of TRAN_UPD_TS for the HQ download list. processReceivedData runs it, and
     * sendDataRequest reads TBL_TIME back for the next request.
     */
    private static final String HQ_TRAN_UPD = " UPDATE gears_dwl_tran_inf " +
            "SET TBL_TIME=strftime('%Y%m%d%H%M%S','now','localtime') where TBL_NAME=? ";
    /**
     * coalesce turns "no successful upload yet" into 0, so the query yields one row even for a
     * table with no history. addToHashMap only checks that this row is valid before it builds the
     * upload query.
     */
    private static final String MAX_TS_ID = "select coalesce(MAX(CAST(MAX_TS_ID as int)),0) " +
            "MAX_TS_ID from gears_upl_table_dtl  where RETAIL_OUTLET_ID=? and CNTR_ID=? " +
            "AND TRAN_TABLE=?  AND STATUS='SUCCESS'";
    /**
     * Records, per upload message, the timestamp up to which a table's rows were collected; STATUS
     * is not set by this insert.
     */
    private static final String TRN_DTL_UPD = "INSERT INTO gears_upl_table_dtl (MESSAGE_ID,RETAIL_OUTLET_ID," +
            "CNTR_ID,MAX_TS_ID,TRAN_TABLE) values(?,?,?,?,?)";

    /**
     * Main local database, opened as raymedi_hq in the constructor and reopened under the same
     * name throughout the class.
     */
    public Database db = null;
    /**
     * Mirror database raymedi_hq_tmp. It receives DDL marked addtotmpdb="1" and every row written
     * for sequence tables, and syncLocalSeqMaster reads it back.
     */
    public Database tmpdb = null;
    public Database dbLock = null;
    /**
     * Static, assigned when the first instance is built; getOfflineStore dereferences it, so it
     * needs an instance to exist first.
     */
    public static LocalServer localServer;
    public ManagedResourceStore store = null;
    /**
     * One reader reused for every table fetch in fectchServeData and sendDataRequest.
     */
    private RemoteServerRead rsRead = new RemoteServerRead();
    private static final int PB_UNITS = 20;

    /**
     * The progress bars and dialogs are static and shared by every caller. The constructor sets
     * their captions, contents and position, and downloadDB hides the fetch dialog when it
     * finishes.
     */
    private static ProgressBar upb = new ProgressBar(PB_UNITS);
    private static ProgressBar dpb = new ProgressBar(PB_UNITS);
    private static DialogBox udb = new DialogBox(false);
    private static DialogBox ddb = new DialogBox(false, false);
    /**
     * Static log widget that is also placed in debugPanel, so messages written here show on that
     * panel.
     */
    public static Logger logger = new Logger();
    /**
     * Applets are created lazily, by loadWebPOSApplet and getJavaVersion, and are kept so each one
     * is added to the page only once.
     */
    static Applet macAddressApplet = null;
    static Applet versionApplet = null;


    /**
     * Debug console widgets: ta holds SQL typed by the user, dbFT shows the result grid, and the
     * buttons route to onClick because this instance is their listener.
     */
    TextArea ta = new TextArea();
    FlexTable dbFT = new FlexTable();
    Button b = new Button("DB Execute", this);
    Button dbClear = new Button("Clear - DB", this);
    Button cb = new Button("Clear Log", this);

    public VerticalPanel debugPanel = new VerticalPanel();


    /**
     * Singleton created lazily by getInstance. Several methods (CheckDbBusy, processDBExecute,
     * processFetchedServData) reach the database through this field rather than through this.
     */
    static public GearsUtil gu = null;
    public Location loct = WindowUtils.getLocation();

    /**
     * Started and cancelled by showSavePopup and hideSavePopup only when it is non-null.
     */
    private Timer pbUpdatTimer;

    /**
     * Evaluated once, when the class is initialised, by the native gearCheck; later changes in the
     * browser are not seen by this flag.
     */
    public static boolean gearEnabled = gearCheck();
    public static final String offlineCaption = "Go Offline";
    public static final String onlineCaption = "Go Online";
    public static final String offlineProp = "offline";
    /**
     * Public static map that other code can fill; nothing in this class reads it.
     */
    public static HashMap<String, String> default_constant_map = new HashMap<String, String>();

    /**
     * Has three outcomes. Without Gears it offers installation and returns null. Without database
     * permission it returns null. Otherwise it sets the outlet id to "1" on every call and builds
     * the instance on the first call, using the GWT module name as the managed-store name. Callers
     * must handle null.
     */
    public synchronized static GearsUtil getInstance() {

        if (!gearEnabled) {
            installGears();
            return null;
        } else if (gearHavingPermission() || askUserGearsPermission()) {
            GWTUtil.RETAIL_OUTLET_ID = "1";

            if (gu == null) {
                logger.log(" GWT.getModuleName() >>> " + GWT.getModuleName());
                gu = new GearsUtil(GWT.getModuleName());
            }
        } else {
            return null;
        }

        return gu;
    }

    public static boolean isGearsInstalled() {
        return gearEnabled;
    }

    /**
     * Picks the implementation per call from isOnline: the remote reader while online, the local
     * reader when the URL marks offline mode. Each call returns a fresh object.
     */
    public static DBReader getDBReaderInstance() {

        DBReader db = null;

        if (isOnline()) {
            db = new RemoteServerRead();
        } else {
            db = new LocalRead();
        }

        return db;
    }

    /**
     * Same online/offline choice as getDBReaderInstance, for writers.
     */
    public static DBWriter getDBWriterInstance() {

        DBWriter db = null;

        if (isOnline()) {
            db = new RemoteServerWrite();
        } else {
            db = new LocalWrite();
        }

        return db;
    }

    /**
     * Private so that instances come only from getInstance. The dialogs are configured even when
     * Gears is absent; the databases and the store are opened only when gearEnabled is true,
     * otherwise db and tmpdb stay null.
     */
    private GearsUtil(final String moduleName) {
        udb.setText("Save Data status");
        udb.setWidget(upb);
        udb.setPopupPosition(320, 185);

        ddb.setText("Fetch Data status");
        ddb.setWidget(dpb);
        ddb.setPopupPosition(320, 185);

        ta.setVisibleLines(10);
        ta.setCharacterWidth(100);
        dbFT.setBorderWidth(1);

        debugPanel.add(cb);
        debugPanel.add(logger);

        if (gearEnabled) {

            Factory f = Factory.getInstance();
            db = f.createDatabase();
            db.open("raymedi_hq");
            tmpdb = f.createDatabase();
            tmpdb.open("raymedi_hq_tmp");

            localServer = f.createLocalServer();
            try {
                // Any failure while opening the managed store is swallowed, so the instance still
                // works for database use with store left null; a null result is only logged.
                store = localServer.openManagedStore(moduleName);
                if (store == null) {
                    GWTUtil.logger.log(" gearEnabled store obj is null ");
                }
            } catch (Exception sce) {
            }
            logger.log(" local server is on >>>> " + moduleName);
        }
    }

    /**
     * Returns a new, unopened Database; the caller must open it by name before executing anything.
     */
    static public Database getDataBaseInstance() {
        Factory f = Factory.getInstance();
        return f.createDatabase();
    }

    /**
     * Probes whether the main database can be written. It reopens the connection, then runs an
     * update that assigns PROP_NAME to itself: no values change, but the statement still needs
     * write access to gears_offline_props. Any exception from execute propagates to the caller;
     * when getInstance yields no instance, nothing runs.
     */
    static public void CheckDbBusy() throws Throwable {
        getInstance();

        if (gu != null) {
            gu.db.close();
            gu.db.open("raymedi_hq");
            gu.db.execute("update gears_offline_props set PROP_NAME=PROP_NAME ", new String[]{});
            gu.db.close();
            gu.db.open("raymedi_hq");
        }
    }

    public void closeDB() {
        try {
            db.close();
        } catch (Exception e) {
            Window.alert("error while closing DB");
        }
    }

    /**
     * Reopens the connection first so the catalog query runs on a fresh handle, then reports
     * whether sqlite_master lists a table with that exact name. Errors raise a browser alert and
     * give false. The result set is closed again in finally, and closeResultSet ignores close
     * errors.
     */
    public boolean doesTableExist(String tblname) {
        ResultSet rs = null;
        boolean tblexist = false;

        try {
            db.close();
            db.open("raymedi_hq");

            rs = db.execute("select * from sqlite_master where type='table' and tbl_name=?",
                    new String[]{tblname});

            if (rs.isValidRow()) {
                tblexist = true;
            }

            closeResultSet(rs);
        } catch (Exception e) {
            Window.alert("Error occured while finding whether a table exist in raymedi_hq database :: " + e.getMessage());
        } finally {
            closeResultSet(rs);
        }

        return tblexist;
    }

    /**
     * The presence of gears_version_inf is the marker that the offline schema has been created.
     */
    public boolean isOfflineDBSetupDone() {
        return doesTableExist("gears_version_inf");
    }

    /**
     * Opens the managed store under a fixed module name and requires the given cookie, instead of
     * using the module name passed to the constructor. isOfflineSetupDone treats a null return as
     * "store not set up".
     */
    public ManagedResourceStore getOfflineStore() {
        String requiredCookie = "gft=raymedi";
        String moduleName = "RayMediWebPOS";
        return localServer
                .openManagedStore(moduleName, requiredCookie);
    }

    /**
     * The fragment begins with the table name because doesTableHaveRows prefixes "select * from ".
     * It matches when the newest version row has a version and a finished file download but no
     * finished database download.
     */
    public boolean isAnyAutoPatchPending() {
        String sql = "gears_version_inf WHERE  GDVI_SEQ_NO=(select max(GDVI_SEQ_NO) from gears_version_inf) " +
                " AND GDVI_VERSION IS NOT NULL AND GDVI_FILE_DWL_END IS NOT NULL " +
                " AND GDVI_DB_DWL_END IS NULL";
        if (doesTableHaveRows(sql)) {
            return true;
        }
        return false;
    }

    public boolean isOfflineSetupDone() {
        return isOfflineDBSetupDone() && getOfflineStore() != null;
    }

    /**
     * Shorthand for the two-argument form with no condition.
     */
    public boolean doesTableHaveRows(String tblname) {
        return doesTableHaveRows(tblname, null);
    }

    /**
     * Appends tsCondn verbatim after "select * from " plus the table name, so the condition must
     * start with a space or a keyword. For example ("t", " where TS >= 5") runs "select * from t
     * where TS >= 5". It stops at the first row; an error raises an alert and yields false.
     */
    public boolean doesTableHaveRows(String tblname, String tsCondn) {
        ResultSet rs = null;

        try {

            String qry = "select * from " + tblname;
            if (GWTUtil.isNonNullString(tsCondn)) {
                qry += tsCondn;
            }

            rs = db.execute(qry, new String[]{});

            if (rs.isValidRow()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Window.alert("Error occured while fetching data in raymedi_hq database" + e.getMessage());
        } finally {
            closeResultSet(rs);
        }

        return false;
    }

    /**
     * Reopens the database, then returns the value column (index 1) of the matching property row.
     * It returns null when the property is absent or the query fails.
     */
    public String getOfflineProps(String propName) {
        ResultSet rs = null;

        try {
            db.close();
            db.open("raymedi_hq");

            rs = db.execute("select  PROP_NAME, PROP_VALUE from gears_offline_props where " +
                    " PROP_NAME = ?", new String[]{propName});

            if (rs.isValidRow()) {
                return rs.getFieldAsString(1);
            }

            db.close();
            db.open("raymedi_hq");
        } catch (Exception e) {
            Window.alert(" error while updating offline property [" + propName + "] ::" + e.getMessage());
        } finally {
            closeResultSet(rs);
        }

        return null;
    }

    /**
     * Upsert keyed by property name: a select decides between update and insert, and the database
     * is reopened after the write. Errors raise an alert that names both the property and the
     * value.
     */
    public String setOfflineProps(String propName, String val) {
        ResultSet rs = null;

        try {
            db.close();
            db.open("raymedi_hq");

            rs = db.execute("select PROP_VALUE from gears_offline_props where " +
                    "PROP_NAME=?", new String[]{propName});

            if (rs.isValidRow()) {
                db.execute("update gears_offline_props set PROP_VALUE=? where PROP_NAME = ?",
                        new String[]{val, propName});
            } else {
                db.execute("insert into gears_offline_props(PROP_NAME,PROP_VALUE) values (?,?)",
                        new String[]{propName, val});
            }

            db.close();
            db.open("raymedi_hq");
        } catch (Exception e) {
            Window.alert(" error while updating offline property [ NAME :: " + propName + " VALUE :: " + val + "] :: " + e.getMessage());
        } finally {
            closeResultSet(rs);
        }

        return null;
    }

    /**
     * Drops every table listed in sqlite_master. Names are copied into a list, and the catalog
     * result set is closed and the database reopened, before any drop runs. A failed drop is
     * logged and marks the result false, but the loop goes on, so true means every drop succeeded.
     */
    private boolean clearDB() {
        updateBeforeClear();

        boolean status = true;
        ResultSet rs = null;
        ArrayList tableNames = new ArrayList();

        try {
            rs = db.execute("select tbl_name from sqlite_master where type='table' and " +
                    " tbl_name!='sqlite_master' ", new String[]{});

            while (rs.isValidRow()) {
                tableNames.add(rs.getFieldAsString(0));
                rs.next();
            }

            rs.close();
            rs = null;

            db.close();
            db.open("raymedi_hq");

            // Each table name goes straight into the drop statement; "if exists" keeps a table
            // that is already gone from counting as a failure.
            for (int i = 0; i < tableNames.size(); i++) {
                String s = (String) tableNames.get(i);
                String dropQuery = "drop table if exists " + s;
                try {
                    db.execute(dropQuery, new String[]{});
                } catch (DatabaseException ge) {
                    logger.log("Error occured while droping table " + s + " from raymedi_hq database" + ge.getMessage());
                    status = false;
                }
            }

            db.close();
            db.open("raymedi_hq");
        } catch (DatabaseException ge) {
            logger.log("Error occured while clearing raymedi_hq database" + ge.getMessage());
            status = false;
        } finally {
            if (rs != null) {
                closeResultSet(rs);
            }
        }

        return status;
    }

    private void updateBeforeClear() {
    }

    /**
     * Drops prod_info before downloading, so that table is rebuilt by the schema XML and refilled
     * with data. A failed drop only raises an alert and the download still runs.
     */
    public void reloadDB(String gears_schema_file) {
        try {
            db.execute("DROP TABLE IF EXISTS prod_info", new String[]{});
        } catch (Exception ge) {
            Window.alert("Error while communicating with database");
        }

        downloadDB(gears_schema_file);
    }

    /**
     * Built once at class load from the context name; every schema request in fetchLocalDBInfo
     * posts to this URL.
     */
    private static final String ddlurl = GWTUtil.getContextName() + "fetchPrintXML.view";

    /**
     * Applies the schema named by the file parameter first. It then applies an optional second
     * schema whose request string comes from the GEAR_DB_XML property, and only then downloads
     * data. Any exception aborts the rest with an alert, and the fetch dialog is hidden in every
     * case.
     */
    public void downloadDB(String gears_schema_file) {

        try {

            fetchLocalDBInfo("file=" + gears_schema_file);

            String ddlString = GWTUtil.getHQProperty("GEAR_DB_XML");
            if (ddlString != null) {
                fetchLocalDBInfo(ddlString);
            }

            fetchDB();
        } catch (Exception ge) {
            logger.log("Message: " + ge.getMessage());
            GWTUtil.alert("Error while communicating with server to download schema", ge);
            return;
        } finally {
            ddb.hide();
        }
    }

    /**
     * Reads one schema XML and applies it in fixed phases: DDL statements, added columns, views,
     * indexes, upload groups. It then fetches a second XML from gearsXmlGenerator.view and upserts
     * per-table transfer settings. Each phase ends by reopening the connections so the next phase
     * sees the new schema. A failed DDL, view or index statement returns early and skips every
     * later phase; a failed column patch or row upsert is only reported.
     */
    private void fetchLocalDBInfo(String url) {

        String xmlStr = GWTUtil.getJsonString(ddlurl, url);
        Document d = XMLParser.parse(xmlStr);
        NodeList nl = d.getElementsByTagName("ddl_query");
        logger.log("ddl_query size >>>>> " + nl.getLength());
        // Each ddl_query element may hold its SQL split over several text or CDATA children, so
        // all character-data children are joined into one statement before it is executed.
        for (int i = 0; i < nl.getLength(); i++) {
            Node n = nl.item(i);
            NamedNodeMap attris = n.getAttributes();
            String addtotmpdb = null;
            Node nodeadd1 = attris.getNamedItem("addtotmpdb");
            if (nodeadd1 != null) {
                addtotmpdb = nodeadd1.getNodeValue();
            }
            if (n instanceof Element) {
                NodeList l = n.getChildNodes();
                String ddl_query_str = "";
                for (int j = 0; j < l.getLength(); j++) {
                    Node ni = l.item(j);
                    if (ni instanceof CharacterData) {
                        ddl_query_str += ((CharacterData) ni).getData();
                    }
                }

                try {

                    db.execute(ddl_query_str, new String[]{});
                    // Only the exact value "1" sends the statement to the mirror database as well;
                    // a missing attribute leaves addtotmpdb null and the statement goes to the
                    // main database only.
                    if ("1".equals(addtotmpdb)) {
                        tmpdb.execute(ddl_query_str, new String[]{});
                    }
                } catch (Exception dbe) {
                    logger.log(" Error in ddl : " + ddl_query_str);
                    GWTUtil.alert("Error while processing ddl:" + ddl_query_str, dbe);
                    return;
                }

            }
        }

        try {
            db.close();
            db.open("raymedi_hq");
            tmpdb.close();
            tmpdb.open("raymedi_hq_tmp");
        } catch (Exception exp) {
            logger.log(" Error in reopening raymedi_hq ");
        }

        // Column patch phase: for each table already in the database, each listed column missing
        // from it is added with "alter table <table> add <alterquery>". For table_name "x" with a
        // column whose alterquery is "C1 TEXT", the statement becomes " alter table x add C1
        // TEXT".
        NodeList nColumns = d.getElementsByTagName("columns");
        logger.log("columns size " + nColumns.getLength());
        for (int i = 0; i < nColumns.getLength(); i++) {
            Node n = nColumns.item(i);
            NamedNodeMap colsAtt = n.getAttributes();
            String tableName = colsAtt.getNamedItem("table_name").getNodeValue();

            String addtotmpdb = null;
            Node nodeadd1 = colsAtt.getNamedItem("addtotmpdb");
            if (nodeadd1 != null) {
                addtotmpdb = nodeadd1.getNodeValue();
            }

            ArrayList<String> al = sqliteTableInfo(tableName); //get existing column info
            // sqliteTableInfo returns null when the table cannot be queried, so patches for tables
            // that do not exist yet are skipped.
            if (al != null) {
                NodeList colList = n.getChildNodes();
                for (int k = 0; k < colList.getLength(); k++) {
                    Node colDtl = colList.item(k);
                    if (colDtl != null && colDtl.getNodeType() == Node.ELEMENT_NODE) {
                        NamedNodeMap inner = colDtl.getAttributes();
                        String colName = inner.getNamedItem("name").getNodeValue();
                        String alterQuery = inner.getNamedItem("alterquery").getNodeValue();

                        // Skipped when the column name is already among the table's columns, or
                        // when no alter text is given; matching uses contains, so the case must
                        // match the stored column names.
                        if (al.contains(colName) || !GWTUtil.isNonNullString(alterQuery)) {
                            continue; //column already exist or no query available
                        } else {
                            logger.log(" colName " + colName + " alter qry " + alterQuery);
                            // The mirror is patched before the main database. A failure in either
                            // is only logged, and the loop continues with the next column.
                            try {
                                alterQuery = " alter table " + tableName + " add " + alterQuery;
                                if (addtotmpdb != null && addtotmpdb.equals("1")) {
                                    tmpdb.execute(alterQuery, new String[]{});
                                }
                                db.execute(alterQuery, new String[]{});
                            } catch (Exception ex) {
                                logger.log(" Error while applying patch for " + colName + " query :" + alterQuery);
                            }
                        }
                    }
                }
            }
        }

        try {
            db.close();
            db.open("raymedi_hq");
            tmpdb.close();
            tmpdb.open("raymedi_hq_tmp");
        } catch (Exception exp) {
            logger.log(" Error in reopening raymedi_hq ");
        }
        // View phase: each view is dropped and then re-created from the joined text of its
        // element, so a changed definition replaces the old one.
        nl = d.getElementsByTagName("view_query");

        logger.log("view_query size " + nl.getLength());
        for (int i = 0; i < nl.getLength(); i++) {
            Node n = nl.item(i);
            if (n instanceof Element) {
                String viewName = n.getAttributes().getNamedItem("name").getNodeValue();

                NodeList l = n.getChildNodes();
                String ddl_query_str = "";
                for (int j = 0; j < l.getLength(); j++) {
                    Node ni = l.item(j);
                    if (ni instanceof CharacterData) {
                        ddl_query_str += ((CharacterData) ni).getData();
                    }
                }

                try {
                    logger.log(" creating " + viewName);
                    db.execute(" drop view if  exists " + viewName, new String[]{});
                    db.execute(ddl_query_str, new String[]{});
                } catch (Exception dbe) {
                    logger.log(" Error in ddl : " + ddl_query_str);
                    GWTUtil.alert("Error while processing ddl:" + ddl_query_str, dbe);
                    return;
                }

            } else {
                Window.alert("invalid view name ");
                logger.log(" Error : invalid view name ");
                return;
            }
        }

        try {
            db.close();
            db.open("raymedi_hq");
        } catch (Exception exp) {
            logger.log(" Error in reopening raymedi_hq ");
        }
        // Index phase: "if not exists" makes re-running setup harmless for indexes already
        // present. Name, table and field list are read from attributes and placed into the
        // statement as given.
        nl = d.getElementsByTagName("gears_index");

        for (int i = 0; i < nl.getLength(); i++) {
            Node n = nl.item(i);
            if (n instanceof Element) {
                String idxName = n.getAttributes().getNamedItem("name").getNodeValue();
                String table_name = n.getAttributes().getNamedItem("table_name").getNodeValue();
                String fields = n.getAttributes().getNamedItem("fields").getNodeValue();

                String createIdxQry = "";
                try {

                    createIdxQry = "create index if not exists " + idxName + " on " + table_name + " ( " + fields + " ) ";

                    db.execute(createIdxQry, new String[]{});

                } catch (Exception dbe) {
                    logger.log(" Error in ddl : ");
                    GWTUtil.alert("Error while processing index :", dbe);
                    return;
                }

            } else {
                Window.alert("invalid view name ");
                logger.log(" Error : invalid view name ");
                return;
            }
        }

        try {
            db.close();
            db.open("raymedi_hq");
        } catch (Exception exp) {
            logger.log(" Error in reopening raymedi_hq ");
        }

        // Upload group phase: the group name is quoted into the existence check. It picks
        // UPL_GRP_INS for a new group or UPL_GRP_UPD for an existing one, so repeated setup
        // updates the order without duplicating rows.
        NodeList nlt = null;
        nlt = d.getElementsByTagName("gears_upl");
        logger.log(" gears_upl list size ===== " + nlt.getLength());

        //Insert upl group table
        for (int uplIdx = 0; uplIdx < nlt.getLength(); uplIdx++) {
            Node n = nlt.item(uplIdx);
            if (n instanceof Element) {
                Element e = (Element) n;
                String grpname = e.getAttribute("grp_name");

                try {
                    boolean newTable = true;
                    ResultSet rs = db.execute("select GUGL_GRP_NAME,GUGL_UPL_ORDER from gears_upl_grp_list where GUGL_GRP_NAME='" + grpname + "'", new String[]{});
                    if (rs.isValidRow()) {
                        newTable = false;
                    }
                    rs.close();
                    rs = null;
                    if (newTable) {
                        db.execute(UPL_GRP_INS, new String[]{
                                e.getAttribute("grp_name"),
                                e.getAttribute("grp_order")
                        });
                    } else {
                        db.execute(UPL_GRP_UPD, new String[]{
                                e.getAttribute("grp_name"),
                                e.getAttribute("grp_order"),
                                e.getAttribute("grp_name")
                        });
                    }
                } catch (DatabaseException dbe) {
                    String se = DebugUtils.getStacktraceAsString(dbe);
                    String s = "Error while insert into upload groupe table :" + se;
                    logger.log(s);
                    Window.alert(s);
                }
            }
        }

        try {
            db.close();
            db.open("raymedi_hq");
        } catch (Exception exp) {
            logger.log(" Error in reopening raymedi_hq ");
        }
        // The second document is fetched with an empty request string and replaces d; only its
        // dml_table elements are read.
        xmlStr = null;
        String confurl = GWTUtil.getContextName() + "gearsXmlGenerator.view";
        xmlStr = GWTUtil.getJsonString(confurl, "");
        d = XMLParser.parse(xmlStr);
        nlt = d.getElementsByTagName("dml_table");
        logger.log(" insertTranTable list size ===== " + nlt.getLength());
        // Each dml_table element is keyed by its ID attribute. An unknown ID inserts a full
        // settings row with the upload timestamp set to now; a known ID is updated so its stored
        // timestamps survive.
        for (int tranIdx = 0; tranIdx < nlt.getLength(); tranIdx++) {
            Node n = nlt.item(tranIdx);
            if (n instanceof Element) {
                Element e = (Element) n;
                String table_name = e.getAttribute("NAME");
                String table_id = e.getAttribute("ID");
                try {
                    boolean newTable = true;
                    ResultSet rs = db.execute("SELECT DWL_LAST_TS from gears_tran_inf WHERE TAB_ID='" + table_id + "'", new String[]{});
                    if (rs.isValidRow()) {
                        newTable = false;
                    }

                    rs.close();
                    rs = null;
                    // IS_SEQ_TABLE is what fectchServeData(true, ...) and syncLocalSeqMaster
                    // select on, so this attribute decides which tables go through the sequence
                    // path.
                    String seqTable = e.getAttribute("SEQ_TABLE");
                    if (newTable) {
                        /*All new tables*/
                        db.execute(TRANS_INS, new String[]{
                                e.getAttribute("ID"),//TAB_ID
                                e.getAttribute("NAME"),//TBL_NAME
                                e.getAttribute("KEY_FIELDS"),
                                e.getAttribute("TIME_FIELD"),//DWL_TS_FIELD
                                e.getAttribute("SRC_QRY_NAME"),//AJAX_ID
                                e.getAttribute("FETCH_ONCE"),
                                e.getAttribute("FETCH_DB"),
                                e.getAttribute("DATA_FILTER"),
                                e.getAttribute("TIME_FIELD"),//UPL_TS_FIELD
                                e.getAttribute("UPL_GRP_NAME"),
                                e.getAttribute("BGDWL"),
                                e.getAttribute("BGUPL"),
                                e.getAttribute("PATCH_DWL"),
                                /*IS_SEQ_TABLE :*/
                                seqTable,
                                e.getAttribute("EXCEPTION_COLS"),
                                e.getAttribute("UPL_TNO_COL"),
                                e.getAttribute("UPL_IS_PRIMARY"),
                                e.getAttribute("DELETE_INSERT"),
                                e.getAttribute("OFFLINE_FLAG_COL"),
                                e.getAttribute("DELETE_KEY_COLS")
                        });
                    } else {
                        /*UPDATE for existing tables*/
                        db.execute(TRANS_UPDATE, new String[]{
                                e.getAttribute("NAME"),//TBL_NAME
                                e.getAttribute("KEY_FIELDS"),
                                e.getAttribute("TIME_FIELD"),//DWL_TS_FIELD
                                e.getAttribute("SRC_QRY_NAME"),//AJAX_ID
                                e.getAttribute("FETCH_ONCE"),
                                e.getAttribute("FETCH_DB"),
                                e.getAttribute("DATA_FILTER"),
                                e.getAttribute("TIME_FIELD"),//UPL_TS_FIELD
                                e.getAttribute("UPL_GRP_NAME"),
                                e.getAttribute("BGDWL"),
                                e.getAttribute("BGUPL"),
                                e.getAttribute("PATCH_DWL"),
                                seqTable,
                                e.getAttribute("EXCEPTION_COLS"),
                                e.getAttribute("UPL_TNO_COL"),
                                e.getAttribute("UPL_IS_PRIMARY"),
                                e.getAttribute("DELETE_INSERT"),
                                e.getAttribute("OFFLINE_FLAG_COL"),
                                e.getAttribute("DELETE_KEY_COLS"),
                                e.getAttribute("ID")//TAB_ID
                        });

                    }
                } catch (DatabaseException dbe) {
                    String se = DebugUtils.getStacktraceAsString(dbe);
                    String s = "Error while insert into trans table table (" + table_name + "):" + se;
                    logger.log(s);
                    Window.alert(s);
                }
            }
        }

        try {
            db.close();
            db.open("raymedi_hq");
        } catch (Exception exp) {
            logger.log(" Error in reopening raymedi_hq ");
        }
    }

    /**
     * Downloads every table in gears_tran_inf that is flagged as a sequence table (seq true) or as
     * a patch table (seq false), and hands each result to processFetchedServData. All setting rows
     * are copied into memory and the result set is closed before any network call, so no result
     * set is held open while processing reopens the database. isAnyPendingGOD is passed through
     * unchanged.
     */
    public void fectchServeData(boolean seq, boolean isAnyPendingGOD) {// isAnyPendingGOD=true means server havingpendint go

        ResultSet rs = null;

        try {

            String query = null;

            if (seq) {
                query = "SELECT TAB_ID,TBL_NAME,KEY_FIELDS,DWL_TS_FIELD,DWL_LAST_TS,AJAX_ID,FETCH_ONCE,FETCH_DB,DWL_DATA_FILTER  FROM gears_tran_inf where IS_SEQ_TABLE='1'";
            } else {
                query = "SELECT TAB_ID,TBL_NAME,KEY_FIELDS,DWL_TS_FIELD,DWL_LAST_TS,AJAX_ID,FETCH_ONCE,FETCH_DB,DWL_DATA_FILTER  FROM gears_tran_inf where PATCH_DWL='1'";
            }

            rs = db.execute(query, new String[]{});
            ArrayList<ArrayList<String>> dataQuries = new ArrayList<ArrayList<String>>();

            int colsCount = rs.getFieldCount();

            while (rs.isValidRow()) {
                ArrayList<String> row = new ArrayList<String>(colsCount);
                for (int i = 0; i < colsCount; i++) {
                    row.add(rs.getFieldAsString(i));
                }

                dataQuries.add(row);
                rs.next();
            }

            closeResultSet(rs);
            rs = null;

            int dataQuries_size = dataQuries.size();
            Long startMillis = System.currentTimeMillis();
            // Row positions follow the select list: 1 table name, 2 key fields, 3 timestamp field,
            // 4 last download time, 5 ajax id, 6 fetch-once flag, 8 data filter.
            for (int k = 0; k < dataQuries_size; k++) {
                HashMap h = new HashMap();
                ArrayList<String> row = dataQuries.get(k);
                // Every request asks for at most 50000 rows.
                h.put("limit", "50000");

                String ts_field = row.get(3);
                String ajax_id = row.get(5);
                String fetch_once = row.get(6);

                // Picks the server query: an explicit AJAX_ID wins; otherwise a timestamp column
                // selects the incremental fetch; otherwise the full-table fetch is used.
                if (GWTUtil.isNonNullString(ajax_id)) {
                    h.put("ajax_id", ajax_id);
                } else if (GWTUtil.isNonNullString(ts_field)) {
                    h.put("ajax_id", "gears_ts_table_fetch");
                } else {
                    h.put("ajax_id", "gears_table_fetch");
                }

                String tablename = row.get(1);
                logger.log(" ajax_id sendDataRequest ********* " + h.get("ajax_id") + " tablename=" + tablename);
                h.put("TBL_NAME", tablename);
                h.put("KEY_FIELDS", row.get(2));
                h.put("TIME_FIELD", ts_field);
                h.put("MODULE_NAME", "");
                h.put("RETAIL_OUTLET_ID", GWTUtil.RETAIL_OUTLET_ID);
                // The counter id sent here is the COUNTER_CODE HQ property, while sendDataRequest
                // sends GWTUtil.CNTR_ID.
                h.put("CNTR_ID", GWTUtil.getHQProperty("COUNTER_CODE"));
                h.put("DATA_FILTER", row.get(8));
                h.put("no_str_repl", "true");
                String ts = row.get(4);
                // A table that has never been downloaded sends TBL_TIME "1" instead of an empty
                // value.
                if (!GWTUtil.isNonNullString(ts)) {
                    ts = "1";
                }
                h.put("db", "jdbc/csdb");
                h.put("TBL_TIME", ts);
                h.put("sender", "dataFetch");
                h.put("tableSeqId", k + ""); //index of the table being fetched

                // Fetch-once tables that already hold rows are skipped. Exceptions are caught per
                // table, so one failing table is logged and the loop moves on to the next.
                if (!isFetchOnceTable(tablename, fetch_once)) {
                    try {
                        long t1 = System.currentTimeMillis();
                        Result r = rsRead.getResult(h);

                        long t2 = System.currentTimeMillis();
                        if (r != null) {
                            Map resultMap = r.getMap();
                            processFetchedServData(resultMap, seq, isAnyPendingGOD);
                        } else {
                            logger.log("Error :: result is null for table - " + tablename);
                        }
                        long t3 = System.currentTimeMillis();
                        logger.log(" - download took " + (t2 - t1) + " milliseconds and processing took: " + (t3 - t2) + " milliseconds. [Total: " + (t3 - t1) + " ms]");
                    } catch (Exception e) {
                        logger.log("Unexpected excetion: " + e.getMessage());
                    }
                }
            }

            Long endMillis = System.currentTimeMillis();
            logger.log("****** Total time took to download = (" + (endMillis - startMillis) + ") milli seconds " + " ( " + ((endMillis - startMillis) / 1000) + " seconds.");
        } catch (Exception de) {
            Window.alert("Error while sending request to fetch database information from server error :: " + de.getMessage());
        } finally {
            if (rs != null) {
                closeResultSet(rs);
            }
        }
    }

    /**
     * Writes one downloaded table into the local copy. It reads data, columnNames, TBL_NAME and
     * KEY_FIELDS from the map and does nothing when data is missing or empty. Statements are built
     * from the local table's columns and matched to server columns by name; each row is updated
     * when its key exists locally and inserted otherwise. For sequence tables every write is
     * repeated on the mirror, and server-side sequence corrections are collected and sent once at
     * the end when online.
     */
    private void processFetchedServData(Map fetched, boolean seq, boolean isAnyPendingGOD) {
        ArrayList data = (ArrayList) fetched.get("data"); //get Data  --actual data
        String COMMA = ",";
        logger.log(" processReceivedData data *********** " + (data != null ? data.size() : 0));
        if (data != null && data.size() > 0) {
            String tableName = null;
            try {
                ArrayList columnNames = (ArrayList) fetched.get("columnNames");
                tableName = (String) fetched.get("TBL_NAME");
                String keyFields = (String) fetched.get("KEY_FIELDS");

                int tableNoofTSID = 0;
                String timeField = null; //Timestamp field name
                if (GWTUtil.isNonNullString(timeField)) {
                    tableNoofTSID = 1;
                }

                String seq_field = null;
                String seq_value = null;

                ArrayList<String> seqUpdateQry = new ArrayList<String>();
                int seq_ind = -1;
                int lastAffectedRows = -1;
                if (seq) {
                    // Sequence handling relies on the server result containing MISM_SEQNO; when it
                    // is absent, seq_ind is -1 and the conditional update and server corrections
                    // are skipped, while mirror writes still happen.
                    seq_field = "MISM_SEQNO";
                    seq_ind = columnNames.indexOf(seq_field);
                }

                StringBuffer sb = new StringBuffer(200);
                sb.append("INSERT INTO ");
                sb.append(tableName).append("(");

                StringBuffer insert_fb = new StringBuffer(200);
                StringBuffer insert_qb = new StringBuffer(200);

                StringBuffer update_set = new StringBuffer(200);

                String paramfortimestamp = "strftime('%Y%m%d%H%M%S','now','localtime')";

                int tIndex = -1;
                // Key names are split on commas without trimming, so they must match local column
                // names exactly apart from case; "A, B" would yield " B", which matches no column.
                String[] arrKeyFields = keyFields == null ? new String[]{} : keyFields.split(",");

                int[] arrKeyFieldInd = new int[arrKeyFields.length];
                int countArrKF = arrKeyFields.length;
                // A "limit 0" select returns no rows but still exposes the local column names and
                // their order, which drive everything below.
                ResultSet rs = db.execute("SELECT * from " + tableName + " limit 0", new String[]{}); //To get fieild count
                int rsCount = rs.getFieldCount();
                int[] ind = new int[rsCount];//Stores the index and order of fields

                if (rsCount != columnNames.size()) {
                    logger.log(" Warning:: col mismatch rsCount " + rsCount + " columnNames.size() " + columnNames.size());
                }

                // Builds three parallel lists. For local columns A,B,C with key A, this gives
                // INSERT INTO t(A,B,C) values (?,?,?) and UPDATE t SET A=?,B=?,C=? where A =?. ind
                // maps each local position to a server position: for server columns [C,A,B], ind
                // becomes [1,2,0]. A column whose name equals timeField gets the strftime
                // expression instead of a placeholder.
                for (int i = 0; i < rsCount; i++) {//Columen count of particular table in local DB
                    String cn = rs.getFieldName(i);
                    ind[i] = columnNames.indexOf(cn);//Finds the index of particular column
                    if (ind[i] == -1) {
                        logger.log(" missing column name " + cn);//Nt avail in columNames
                    }
                    if (i > 0) {
                        insert_fb.append(COMMA);
                        insert_qb.append(COMMA);
                        update_set.append(COMMA);
                    }
                    insert_fb.append(cn);
                    update_set.append(cn);

                    if (cn.equalsIgnoreCase(timeField)) {//compare the name Vs timeField
                        tIndex = i;
                        insert_qb.append(paramfortimestamp);
                        update_set.append("=");
                        update_set.append(paramfortimestamp);
                    } else {
                        insert_qb.append("?");
                        update_set.append("=?");
                    }
                    // Stores, for each key name, the server position of that key column. A key not
                    // found among the local columns keeps the default 0 and so reads the first
                    // server value.
                    for (int k = 0; k < countArrKF; k++) {//get index of keyfileds
                        if (arrKeyFields[k].equalsIgnoreCase(cn)) {
                            arrKeyFieldInd[k] = ind[i];
                        }
                    }
                }
                rs.close();

                String selection = "";

                // For sequence tables the existence check reads back the local sequence value;
                // otherwise it selects a constant and only the presence of a row matters.
                if (seq_field != null) {
                    selection = seq_field;
                } else {
                    selection = " 'x' as COUNT ";
                }

                String qchkExistance = "SELECT " + selection + " FROM " + tableName; //Check exist query for each records
                String qchkwherecond = "";

                if (countArrKF > 0) {
                    qchkwherecond += " where ";
                    for (int p = 0; p < arrKeyFields.length; p++) {
                        if (p > 0) {
                            qchkwherecond += " AND ";
                        }
                        qchkwherecond += arrKeyFields[p];
                        qchkwherecond += " =? ";

                    }
                }

                StringBuffer updateqry = new StringBuffer(200);
                updateqry.append(" UPDATE ");
                updateqry.append(tableName);
                updateqry.append(" SET ");
                updateqry.append(update_set);
                updateqry.append(qchkwherecond);

                sb.append(insert_fb).append(") values (").append(insert_qb).append(')');

                int data_size = data.size();
                int indCount = ind.length;

                // Per server row: vs gets values in local column order, skipping the timestamp
                // column and using null for local columns the server did not send; whr gets the
                // key values in key order.
                for (int i = 0; i < data_size; i++) {//for one record of a particular table.
                    seq_value = null;
                    lastAffectedRows = -1;

                    ArrayList row = (ArrayList) data.get(i);
                    String[] vs = new String[rsCount - tableNoofTSID];
                    String[] whr = new String[countArrKF];//keyfield values

                    int vsSeq = 0;

                    for (int j = 0; j < indCount; j++) {
                        if (j != tIndex) {//tIndex- timestamp field. ignoring it becoz current time update implicitly
                            if (ind[j] == -1) {
                                logger.log("*******Warning >>>>>> ind is -1");
                                vs[vsSeq] = null;
                            } else {
                                vs[vsSeq] = (String) row.get(ind[j]);
                            }
                            vsSeq++;
                        }//if ending
                    }

                    for (int k = 0; k < countArrKF; k++) {
                        whr[k] = (String) row.get(arrKeyFieldInd[k]);
                    }

                    ResultSet srs = null;
                    boolean keyalreadyexisting = false;

                    // Without key fields no existence check runs, so every row is inserted.
                    if (countArrKF > 0) {//Checking the record already exist in LOcal DB or not
                        srs = db.execute(qchkExistance + qchkwherecond, whr);
                        if (srs.isValidRow()) {//Check for existence of record
                            keyalreadyexisting = true;
                            seq_value = srs.getFieldAsString(0);//either seq_field value or 'x'
                        }

                        srs.close();
                        srs = null;
                    }
                    // Parameters are the SET values followed by the key values, matching
                    // placeholder order. With 3 columns and 1 key this gives 4 values: the 3 new
                    // column values, then the key.
                    if (keyalreadyexisting) {//For exists record update
                        int vscount = vs.length;
                        int whrcount = whr.length;
                        String[] updateVal = new String[vscount + whrcount];
                        for (int k = 0; k < vscount; k++) {
                            updateVal[k] = vs[k];
                        }
                        for (int k = vscount, k2 = 0; k < vscount + whrcount; k++, k2++) {
                            updateVal[k] = whr[k2];
                        }

                        String str_seq_update = "";

                        // Adds "and MISM_SEQNO <= n" so a local row whose sequence is already
                        // ahead of the server is left alone. If the local value is 12 and the
                        // server sends 10, the update matches 0 rows; an empty server value counts
                        // as 0.
                        if (seq && seq_field != null && seq_ind != -1) {
                            String vals1 = (String) row.get(seq_ind);
                            if (!GWTUtil.isNonNullString(vals1)) {
                                vals1 = "0";
                            }
                            str_seq_update = " and " + seq_field + " <= " + vals1;
                        }

                        db.execute(updateqry.toString() + str_seq_update, updateVal);
                        if (seq) {
                            tmpdb.execute(updateqry.toString() + str_seq_update, updateVal);

                            if (seq_field != null && seq_ind != -1) {
                                // The affected-row count is taken from the main database, whose
                                // last statement was the conditional update. A result of 0 tells
                                // the code below that the local sequence is ahead.
                                lastAffectedRows = db.getRowsAffected();
                            }
                        }
                    } else {//For new records insert.
                        db.execute(sb.toString(), vs);
                        if (seq) {
                            tmpdb.execute(sb.toString(), vs);
                        }
                    }

                    // Queues a server update keyed by the row's key values, quoted into the text.
                    // A newly inserted row, when the server has no pending uploads, sets
                    // MISM_LAST_SYNC_SEQNO to MISM_SEQNO. An existing row left unchanged because
                    // the local value is higher pushes that local value to the server.
                    if (seq && seq_field != null && seq_ind != -1) {
                        String serverWhr = " where ";
                        String servUpdateqry = null;

                        for (int t = 0; t < countArrKF; t++) {
                            if (t > 0) {
                                serverWhr += " and ";
                            }
                            serverWhr += arrKeyFields[t] + " = '" + row.get(arrKeyFieldInd[t]) + "'";
                        }

                        if (!keyalreadyexisting && !isAnyPendingGOD) {
                            servUpdateqry = " update med_inv_seq_mast set MISM_LAST_SYNC_SEQNO=" + seq_field + serverWhr;
                        } else if (keyalreadyexisting && seq_value != null && lastAffectedRows == 0) {
                            servUpdateqry = " update med_inv_seq_mast set " + seq_field + " = " + seq_value + serverWhr;

                        }

                        if (servUpdateqry != null) {
                            seqUpdateQry.add(servUpdateqry);
                        }

                        logger.log(" servUpdateqry >> " + servUpdateqry + " lastAffectedRows " + lastAffectedRows
                                + " isAnyPendingGOD " + isAnyPendingGOD + " keyalreadyexisting " + keyalreadyexisting
                                + " currentValue " + seq_value + " whr ::" + serverWhr);
                    }

                    if (data_size % 5 == 0) {
                        db.close();
                        db.open("raymedi_hq");
                        tmpdb.close();
                        tmpdb.open("raymedi_hq_tmp");

                    }
                }/*for loop ending -- multiple record (row level) data processing.*/

                // Server corrections are sent in one write under the "queries" key, and only while
                // online. If med_save_data exists locally, its msd_value is reset to 0 through the
                // shared instance after a sequence sync.
                if (isOnline()) {
                    if (seq && seqUpdateQry.size() > 0) {
                        RemoteServerWrite rsw = new RemoteServerWrite();
                        HashMap servupdate = new HashMap();
                        servupdate.put("queries", seqUpdateQry);
                        Map res = rsw.write(servupdate);
                        logger.log(" **** seq  updated info **** error :::  " + res.get("error"));
                    } else {
                        logger.log(" **** no seq table update **** ");
                    }
                    if (seq && gearsTableDefinition(db, "med_save_data") != null) {
                        try {
                            gu.db.execute("Update med_save_data set msd_value=0", new String[]{});
                        } catch (Exception e) {
                            Window.alert("" + e.getMessage());
                        }
                    }
                }

                // The download timestamp is stamped only after every row succeeded; an exception
                // skips it, while rows already written stay because no transaction wraps this
                // loop.
                String[] val = new String[]{tableName};//Each table update by 1 call
                db.execute(TRAN_UPD_TS, val);

                db.close();
                db.open("raymedi_hq");

                logger.log(" **** end of table **** " + tableName);

            } catch (Exception dbe) {
                String serr = DebugUtils.getStacktraceAsString(dbe);
                logger.log("Error while saving data from server for table " + tableName + " msg=" + dbe.getMessage() + "\n" + serr);
                Window.alert("Error while saving data from server for table " + tableName + " msg=" + dbe.getMessage() + "\n" + serr);
            }
        }
    }

    /**
     * Asks the server whether this outlet, location and counter has upload rows whose status is
     * not 'C'. A count above 0 sets the pending flag; no data, an unparsable count or a null
     * result leave it false. It then runs the sequence-table download with that flag.
     */
    public void proessSyncSeqMaster() {

        ResultSet rs = null;

        try {

            db.close();
            db.open("raymedi_hq");
            tmpdb.close();
            tmpdb.open("raymedi_hq_tmp");
            String counter_code = GWTUtil.getHQProperty("COUNTER_CODE");
            String outlet_id = GWTUtil.RETAIL_OUTLET_ID;
            String location_code = GWTUtil.getHQProperty("DEFAULT_LOCATIONID");

            // Outlet, location and counter values are quoted directly into the SQL text sent to
            // the server.
            String isanypendGod = "select count('x') from  gears_offline_upload  where RETAIL_OUTLET_ID='" +
                    outlet_id + "' and LOCATION_CODE='" + location_code + "' " +
                    " and CNTR_ID='" + counter_code + "' and status<>'C'";

            HashMap pendQry = new HashMap();

            pendQry.put("query", isanypendGod);
            pendQry.put("db", "");

            boolean isServHavPendingGOD = false;

            RemoteServerRead rsr = new RemoteServerRead();
            Result result1 = rsr.getResult(pendQry);

            if (result1 != null) {
                ArrayList<ArrayList<String>> data = result1.getData();
                if (data.size() > 0) {
                    try {
                        int val = Integer.parseInt(data.get(0).get(0));
                        if (val > 0) {
                            isServHavPendingGOD = true; //server havingpending go
                        }
                    } catch (Exception ex) {
                        isServHavPendingGOD = false;
                    }
                }
            }
            logger.log(" processsynmaster isServHavPendingGOD " + isServHavPendingGOD);
            fectchServeData(true, isServHavPendingGOD);
        } catch (Exception de) {
            Window.alert("Error while sending request to fetch database information from server ,processseqmaster " + de.getMessage());
        } finally {
            if (rs != null) {
                closeResultSet(rs);
            }
        }
    }

    /**
     * Replays the mirror copy of the first sequence table into the main database through
     * processFetchedServData, with the pending flag forced to true so new rows queue no server
     * update. It then raises med_seq_mast serial numbers to the mirror's local sequence values.
     * Errors while reading the settings are swallowed, which leaves tableName null and skips
     * everything.
     */
    public void syncLocalSeqMaster() {

        String query = "SELECT TAB_ID,TBL_NAME,KEY_FIELDS,DWL_TS_FIELD,DWL_LAST_TS,AJAX_ID,FETCH_ONCE,FETCH_DB,DWL_DATA_FILTER  FROM gears_tran_inf where IS_SEQ_TABLE='1'";
        String tableName = null;
        String keyFields = null;
        ResultSet rs = null;
        try {

            db.close();
            db.open("raymedi_hq");
            tmpdb.close();
            tmpdb.open("raymedi_hq_tmp");
            rs = db.execute(query, new String[]{});

            if (rs.isValidRow()) {
                tableName = rs.getFieldAsString(1);
                keyFields = rs.getFieldAsString(2);
            }
        } catch (Exception e) {
        } finally {
            closeResultSet(rs);
        }
        if (tableName != null) {

            HashMap m = new HashMap();

            LocalRead synSeq = new LocalRead();

            String query1 = "select * from " + tableName;

            // processFetchedServData reads data and columnNames from this map, and does nothing if
            // data is missing or empty.
            synSeq.getQueryData(tmpdb, query1, m); //read from the temp DB

            m.put("KEY_FIELDS", keyFields);
            m.put("TBL_NAME", tableName);

            processFetchedServData(m, true, true);

            try {

                String sql = "select MISM_LOCAL_SEQNO,MISM_VOUCHERCODE from med_inv_seq_mast ";
                rs = tmpdb.execute(sql, new String[]{});
                while (rs.isValidRow()) {
                    String seqno = rs.getFieldAsString(0);

                    if (seqno != null) {
                        // Only raises the serial: with MISM_LOCAL_SEQNO 40, a row at 35 becomes 40
                        // and a row at 50 is left as it is. Rows with a null local sequence are
                        // skipped.
                        String update = "update med_seq_mast set MSQM_TRAN_SLNO=?  where MSQM_VOCNO=? and MSQM_TRAN_SLNO< ? ";
                        db.execute(update, new String[]{seqno, rs.getFieldAsString(1), seqno});

                    }
                    rs.next();
                }

                rs.close();
                rs = null;

            } catch (Exception exp) {
                Window.alert(" test " + exp.getMessage());
            }
        }
    }

    public static void offlineLog(String logId, String logText) {
    }

    /**
     * No filter: every table listed in gears_dwl_tran_inf is downloaded.
     */
    private void fetchDB() {
        fetchDB(null);
    }

    /**
     * Optionally limits the download to a comma-separated list of names. "a, b" becomes " where
     * TBL_NAME in ( 'a' , 'b' )", each name trimmed and quoted into the query.
     */
    public void fetchDB(String spTable) {

        try {
            db.close();
            db.open("raymedi_hq");
        } catch (Exception e) {
        }

        String query = "SELECT SL_NO,TBL_NAME,KEY_FIELDS,TIME_FIELD,TBL_TIME,SRC_QRY_NAME,FETCH_ONCE,FETCH_DB,DATA_FILTER  from gears_dwl_tran_inf";

        if (GWTUtil.isNonNullString(spTable)) { //comma separated table names
            query += " where TBL_NAME in (";
            String[] listoftabs = spTable.split(",");
            for (int i = 0; listoftabs.length > i; i++) {
                if (i > 0) {
                    query += ",";
                }
                query += " '" + listoftabs[i].trim() + "' ";
            }
            query += ")";
            logger.log(" selected table query : " + query);
        }

        HashMap h = new HashMap();

        // The passed map is replaced inside sendDataRequest for every table, so this empty map
        // carries nothing.
        sendDataRequest(query, h);
    }

    private void processHQTranTable(Map fetched) {
        processReceivedData(fetched);
    }

    /**
     * Same upsert as processFetchedServData, without sequence handling or mirror writes. Rows
     * whose key already exists locally are updated, the rest are inserted, and the table's
     * TBL_TIME in gears_dwl_tran_inf is then stamped. Missing or empty data does nothing; any
     * exception abandons the table with a log entry and an alert.
     */
    private void processReceivedData(Map fetched) {
        ArrayList data = (ArrayList) fetched.get("data");
        String COMMA = ",";
        logger.log(" processReceivedData data *********** " + (data != null ? data.size() : 0));
        if (data != null && data.size() > 0) {
            String tableName = null;
            try {
                ArrayList columnNames = (ArrayList) fetched.get("columnNames");
                tableName = (String) fetched.get("TBL_NAME");
                String keyFields = (String) fetched.get("KEY_FIELDS");
                int tableNoofTSID = 0;
                String timeField = null; //Timestamp field name
                if (GWTUtil.isNonNullString(timeField)) {
                    tableNoofTSID = 1;
                }

                StringBuffer sb = new StringBuffer(200);
                sb.append("INSERT INTO ");
                sb.append(tableName).append("(");

                StringBuffer insert_fb = new StringBuffer(200);
                StringBuffer insert_qb = new StringBuffer(200);

                StringBuffer update_set = new StringBuffer(200);

                String paramfortimestamp = "strftime('%Y%m%d%H%M%S','now','localtime')";

                int tIndex = -1;
                String[] arrKeyFields = keyFields == null ? new String[]{} : keyFields.split(",");

                int[] arrKeyFieldInd = new int[arrKeyFields.length];
                int countArrKF = arrKeyFields.length;
                // The local column layout, not the server's, decides statement order; server
                // values are looked up by name through ind.
                ResultSet rs = db.execute("SELECT * from " + tableName + " limit 0", new String[]{}); //To get fieild count
                int rsCount = rs.getFieldCount();
                int[] ind = new int[rsCount];//Stores the index and order of fields

                if (rsCount != columnNames.size()) {
                    logger.log(" Warning:: col mismatch rsCount " + rsCount + " columnNames.size() " + columnNames.size());
                }

                for (int i = 0; i < rsCount; i++) {//colum count of particular table in local DB
                    String cn = rs.getFieldName(i);
                    ind[i] = columnNames.indexOf(cn);//Finds the index of particular column
                    if (ind[i] == -1) {
                        logger.log(" missing column name " + cn);//Nt avail in columNames
                    }
                    if (i > 0) {
                        insert_fb.append(COMMA);
                        insert_qb.append(COMMA);
                        update_set.append(COMMA);
                    }
                    insert_fb.append(cn);
                    update_set.append(cn);

                    if (cn.equalsIgnoreCase(timeField)) {//compare the name Vs timeField
                        tIndex = i;
                        insert_qb.append(paramfortimestamp);
                        update_set.append("=");
                        update_set.append(paramfortimestamp);
                    } else {
                        insert_qb.append("?");
                        update_set.append("=?");
                    }
                    for (int k = 0; k < countArrKF; k++) {//get index of keyfileds
                        if (arrKeyFields[k].equalsIgnoreCase(cn)) {
                            arrKeyFieldInd[k] = ind[i];
                        }
                    }
                }//coulmn loop ending

                rs.close();

                String qchkExistance = "SELECT 'X' as COUNT FROM " + tableName; //Check exist query for each records
                String qchkwherecond = "";

                if (countArrKF > 0) {
                    qchkwherecond += " where ";
                    for (int p = 0; p < arrKeyFields.length; p++) {
                        if (p > 0) {
                            qchkwherecond += " AND ";
                        }
                        qchkwherecond += arrKeyFields[p];
                        qchkwherecond += " =? ";

                    }
                }

                StringBuffer updateqry = new StringBuffer(200);
                updateqry.append(" UPDATE ");
                updateqry.append(tableName);
                updateqry.append(" SET ");
                updateqry.append(update_set);
                updateqry.append(qchkwherecond);

                sb.append(insert_fb).append(") values (").append(insert_qb).append(')');

                int data_size = data.size();
                int indCount = ind.length;

                for (int i = 0; i < data_size; i++) {//for one record of a particular table.
                    ArrayList row = (ArrayList) data.get(i);
                    String[] vs = new String[rsCount - tableNoofTSID];
                    String[] whr = new String[countArrKF];//keyfield values

                    int vsSeq = 0;
                    for (int j = 0; j < indCount; j++) {
                        if (j != tIndex) {//tIndex- timestamp field. ignoring it becoz current time update implicitly
                            if (ind[j] == -1) {
                                logger.log("*******Warning >>>>>> ind is -1");
                                vs[vsSeq] = null;
                            } else {
                                vs[vsSeq] = (String) row.get(ind[j]);
                            }
                            vsSeq++;
                        }//if ending
                    }

                    for (int k = 0; k < countArrKF; k++) {
                        whr[k] = (String) row.get(arrKeyFieldInd[k]);
                    }

                    ResultSet srs = null;
                    boolean keyalreadyexisting = false;

                    // Existence is decided only by the key columns; with no keys every incoming
                    // row is inserted, so repeated downloads can duplicate rows.
                    if (countArrKF > 0) {//Checking the record already exist in LOcal DB or not
                        srs = db.execute(qchkExistance + qchkwherecond, whr);
                        if (srs.isValidRow()) {//Check for existence of record
                            keyalreadyexisting = true;
                        }
                        srs.close();
                        srs = null;
                    }
                    if (keyalreadyexisting) {//For exists record update
                        int vscount = vs.length;
                        int whrcount = whr.length;
                        String[] updateVal = new String[vscount + whrcount];
                        for (int k = 0; k < vscount; k++) {
                            updateVal[k] = vs[k];
                        }
                        for (int k = vscount, k2 = 0; k < vscount + whrcount; k++, k2++) {
                            updateVal[k] = whr[k2];
                        }
                        db.execute(updateqry.toString(), updateVal);
                    } else {//For new records insert.
                        db.execute(sb.toString(), vs);
                    }
                }/*for loop ending -- multiple record (row level) data processing.*/

                String[] val = new String[]{tableName};//Each table update by 1 call
                db.execute(HQ_TRAN_UPD, val);

                db.close();
                db.open("raymedi_hq");

                logger.log(" **** end of table **** " + tableName);

            } catch (Exception dbe) {
                String serr = DebugUtils.getStacktraceAsString(dbe);
                logger.log("Error while saving data from server for table " + tableName + " msg=" + dbe.getMessage() + "\n" + serr);
                Window.alert("Error while saving data from server for table " + tableName + " msg=" + dbe.getMessage() + "\n" + serr);
            }
        }
    }

    /**
     * Skips the download only when the flag is "1" (any case) and the local table already has a
     * row. An empty table is fetched even when flagged, and a failing row check, which returns
     * false, lets the fetch proceed.
     */
    private boolean isFetchOnceTable(String table_name, String fetch_once) {
        if ("1".equalsIgnoreCase(fetch_once) && doesTableHaveRows(table_name)) {
            return true;
        }
        return false;
    }

    /**
     * Runs the given query against gears_dwl_tran_inf, copies all rows into memory, closes the
     * result set, then fetches and stores each table through processHQTranTable. Positions match
     * the select in fetchDB: 1 table, 2 keys, 3 time field, 4 last time, 5 query name, 6
     * fetch-once, 8 data filter.
     */
    private void sendDataRequest(String query, Map h) {
        ResultSet rs = null;

        try {
            rs = db.execute(query, new String[]{});

            if (rs == null) {
                return;
            }

            ArrayList<ArrayList<String>> dataQuries = new ArrayList<ArrayList<String>>();

            int colsCount = rs.getFieldCount();

            while (rs.isValidRow()) {
                ArrayList<String> row = new ArrayList<String>(colsCount);
                for (int i = 0; i < colsCount; i++) {
                    row.add(rs.getFieldAsString(i));
                }

                dataQuries.add(row);
                rs.next();
            }

            closeResultSet(rs);
            rs = null;

            int dataQuries_size = dataQuries.size();
            Long startMillis = System.currentTimeMillis();
            for (int k = 0; k < dataQuries_size; k++) {
                // A new map per table keeps parameters from one table's request out of the next.
                h = new HashMap();
                ArrayList<String> row = dataQuries.get(k);
                h.put("limit", "50000");

                String ajax_id = row.get(5);
                String ts_field = row.get(3);
                String fetch_once = row.get(6);

                if (GWTUtil.isNonNullString(ajax_id)) {
                    h.put("ajax_id", ajax_id);
                } else if (GWTUtil.isNonNullString(ts_field)) {
                    h.put("ajax_id", "gears_ts_table_fetch");
                } else {
                    h.put("ajax_id", "gears_table_fetch");
                }

                String tablename = row.get(1);
                logger.log(" ajax_id sendDataRequest ********* " + h.get("ajax_id") + " tablename=" + tablename);
                h.put("TBL_NAME", tablename);
                h.put("KEY_FIELDS", row.get(2));
                h.put("TIME_FIELD", ts_field);
                h.put("MODULE_NAME", "");
                h.put("RETAIL_OUTLET_ID", GWTUtil.RETAIL_OUTLET_ID);
                h.put("CNTR_ID", GWTUtil.CNTR_ID);
                h.put("DATA_FILTER", row.get(8));
                h.put("no_str_repl", "true");
                String ts = row.get(4);
                if (!GWTUtil.isNonNullString(ts)) {
                    ts = "1";
                }
                h.put("db", "jdbc/csdb");
                h.put("TBL_TIME", ts);
                h.put("sender", "dataFetch");
                h.put("tableSeqId", k + ""); //index of the table being fetched

                if (!isFetchOnceTable(tablename, fetch_once)) {
                    try {
                        long t1 = System.currentTimeMillis();
                        Result r = rsRead.getResult(h);
                        long t2 = System.currentTimeMillis();
                        if (r != null) {
                            Map resultMap = r.getMap();
                            processHQTranTable(resultMap);

                        } else {
                            logger.log("Error :: result is null for table - " + tablename);
                        }
                        long t3 = System.currentTimeMillis();
                        logger.log(" - download took " + (t2 - t1) + " milliseconds and processing took: " + (t3 - t2) + " milliseconds. [Total: " + (t3 - t1) + " ms]");
                    } catch (Exception e) {
                        logger.log("Unexpected excetion: " + e.getMessage());
                    }
                }
            }

            Long endMillis = System.currentTimeMillis();
            logger.log("****** Total time took to download = (" + (endMillis - startMillis) + ") milli seconds " + " ( " + ((endMillis - startMillis) / 1000) + " seconds.");
        } catch (Exception de) {
            Window.alert("Error while sending request to fetch database information from server");
        } finally {
            if (rs != null) {
                closeResultSet(rs);
            }
        }
    }

    public static native boolean isJAVAEnabled() /*-{
        if (!$wnd.navigator.javaEnabled()) {
            return false;
        } else {
            return true;
        }
    }-*/;


    /**
     * Pages not loaded over http (the href lacks "http") are treated as Gears-capable. Otherwise
     * any one of the Gears global object, its MIME type, its ActiveX factory or openDatabase makes
     * the check true.
     */
    public static native boolean gearCheck() /*-{
        var locationRef = $wnd.location.href;
        if (locationRef.indexOf("http") != -1) {
            if (($wnd.google && $wnd.google['gears'])
                    || ($wnd.navigator && $wnd.navigator.mimeTypes &&
                    $wnd.navigator.mimeTypes['application/x-googlegears'])
                    || ($wnd.ActiveXObject && (new $wnd.ActiveXObject("Gears.Factory")))
                    || $wnd.openDatabase) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }-*/;

    /**
     * Returns true after opening the raymedi database through the Gears factory and creating a
     * placeholder table there, and false when the factory is not on the page.
     */
    public static native boolean gearHavingPermission() /*-{

        var db;

        if ($wnd.google && $wnd.google.gears && $wnd.google.gears.factory) {
            db = $wnd.google.gears.factory.create('beta.database');
            db.open("raymedi");
            db.execute("create table if not exists dummyinfo(col)");
            db.close();
            return true;
        } else {
            return false;
        }
    }-*/;

    public static native boolean askUserGearsPermission() /*-{
        var db;
        if ($wnd.google && $wnd.google.gears && $wnd.google.gears.factory) {
            db = $wnd.google.gears.factory.create('beta.database');
            db.open("raymedi");
            db.execute("create table if not exists dummyinfo(col)");
            db.close();
            return true;
        } else {
            return false;
        }
    }-*/;

    /**
     * Only acts when the user confirms. It starts with the general download page and switches to a
     * platform-specific package for Firefox on Windows or Linux, then replaces the current page
     * with that URL.
     */
    public static void installGears() {
        if (confirmAlert("Google Gears is not installed. Install now?")) {
            String url = "http://gears.google.com/download.html";

            if (GWTUtil.isFirefox()) {
                if (GWTUtil.isWindowsPlatform()) {
                    url = "http://downloads.example/pos/Gears_setup/windows/google_gears-0.5.36.0-fx-win.xpi";
                } else if (GWTUtil.isLinuxPlatform()) {
                    url = "http://downloads.example/pos/Gears_setup/linux/gears-linux-opt.xpi";
                }
            }
            Window.Location.replace(url);
        }
    }

    public static native boolean confirmAlert(String msg) /*-{
        var out = $wnd.confirm(msg);
        return out;
    }-*/;

    /**
     * Builds a Gears desktop shortcut whose start resource and icons are paths under locationRef.
     * It alerts and returns when the Gears factory is not on the page.
     */
    public static native void desktopShortCut(String locationRef, String moduleName) /*-{
        var desktopFactory = null;

        if ($wnd.google && $wnd.google.gears && $wnd.google.gears.factory) {
            desktopFactory = $wnd.google.gears.factory.create('beta.desktop');
        } else {
            alert('Google Gears must be installed in order to create'
                    + ' desktop shortcut.');
            return;
        }

        var myresource = {"name": "localhost",
            "url": locationRef + "/" + moduleName + ".nocache.js",
            "script": true};

        var myfavicons = {"48x48": locationRef + "/images/raymedi_logo.gif", "16x16": locationRef + "/images/raymedi_logo.gif"};

        var iconimages = {"48x48": locationRef + "/images/RayMediHQ_48.png", "32x32": locationRef + "/images/RayMediHQ_32.png", "16x16": locationRef + "/images/RayMediHQ_16.png"};

        desktopFactory.createDesktopShortcut("Raymedi Offline", "startpage", "RAYMEDI_APP", iconimages, "Raymedi Desktop Short Cut", "RayMediHQ", myfavicons, myresource, "");
    }-*/;

    /**
     * Accepts null; a DatabaseException thrown by close is ignored, so callers can use it in
     * finally blocks after a result set was already closed.
     */
    public static void closeResultSet(ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
                rs = null;
            } catch (DatabaseException e1) {
            }
        }
    }

    /**
     * Returns a map with columnNames, data (a list of string rows) and max_ts_id, the local time
     * at the moment of reading. Column names come from the first row only. It returns null when
     * the query yields no rows; an error is logged and leaves the map empty, not null.
     */
    public HashMap getQueryResult(String query) {
        HashMap billHdrMap = new HashMap();
        ArrayList billHdrColumns = new ArrayList();
        ArrayList billHdrRows = new ArrayList();
        ArrayList billHdrValues;
        String max_ts_id = "0";
        ResultSet rs = null;
        ResultSet rs1 = null;

        try {
            logger.log("getQueryResult query -----> " + query + " ==== ");
            rs = db.execute(query, new String[]{});
            int fieldCount = rs.getFieldCount();

            for (int i = 0; rs.isValidRow(); i++) {
                billHdrValues = new ArrayList();

                for (int j = 0; j < fieldCount; j++) {
                    if (i == 0) {
                        String fn = rs.getFieldName(j);
                        billHdrColumns.add(fn);
                    }
                    billHdrValues.add(rs.getFieldAsString(j));
                }

                billHdrRows.add(billHdrValues);
                rs.next();
            }

            closeResultSet(rs);

            rs1 = db.execute("select strftime('%Y%m%d%H%M%S','now','localtime') currenttime", new String[]{});

            if (rs1 != null) {
                max_ts_id = rs1.getFieldAsString(0);
            }


            logger.log(" lasttsid " + max_ts_id + "Size= " + billHdrRows.size() + " query=" + query);

            if (billHdrRows.size() < 1) {
                logger.log("--------> return null");
                return null;
            }

            logger.log("--------> return values");

            billHdrMap.put("columnNames", billHdrColumns);
            billHdrMap.put("data", billHdrRows);
            billHdrMap.put("max_ts_id", max_ts_id);
            logger.log("--------> return map " + billHdrMap.toString());
        } catch (Exception dbe) {
            logger.log("Error while retrieving query" + query + " data \n" + dbe.getMessage());
        } finally {
            closeResultSet(rs);
        }

        return billHdrMap;
    }

    /**
     * Hides the save dialog and stops the progress timer if one is set.
     */
    void hideSavePopup() {
        udb.hide();
        if (pbUpdatTimer != null) {
            pbUpdatTimer.cancel();
        }
    }

    /**
     * Resets the save progress bar to 0 before showing the dialog; a set timer repeats every 10
     * seconds.
     */
    void showSavePopup() {
        upb.setProgress(0);
        udb.show();
        if (pbUpdatTimer != null) {
            pbUpdatTimer.scheduleRepeating(10000);
        }
    }

    /**
     * The transaction helpers run plain SQL on the main database; the named forms append the name
     * to the statement, and begin and commit let a DatabaseException reach the caller.
     */
    public void beginTransaction() throws DatabaseException {
        db.execute("begin transaction", new String[]{});
        logger.log("transaction begun");
    }

    public void beginTransaction(String name) throws DatabaseException {
        db.execute("begin transaction " + name, new String[]{});
        logger.log("transaction " + name + " begun");
    }

    public void commitTransaction() throws DatabaseException {
        db.execute("commit transaction", new String[]{});
        logger.log("transaction committed");
    }

    public void commitTransaction(String name) throws DatabaseException {
        db.execute("commit transaction " + name, new String[]{});
        logger.log("transaction " + name + " committed");
    }

    /**
     * Rollback never throws: a failure is only logged, so callers cannot tell whether it took
     * effect.
     */
    public void rollbackTransaction() {
        try {
            db.execute("rollback transaction", new String[]{});
            logger.log("transaction rolledback");
        } catch (DatabaseException dbe) {
            logger.log("rollback exceeption " + dbe.getMessage());
        }
    }

    public void rollbackTransaction(String name) {
        try {
            db.execute("rollback transaction " + name, new String[]{});
            logger.log("transaction " + name + " rolledback");
        } catch (DatabaseException dbe) {
            logger.log(name + " rollback exceeption " + dbe.getMessage());
        }
    }

    /**
     * Collects rows to upload. v[0] is the outlet id and v[1] the counter id. For each TYPE 'S'
     * entry in gears_upl_tran_inf it reads rows newer than UP_LAST_TIME (defaulting to 1) and
     * stores them in objMap under the table name. Afterwards it records a gears_upl_table_dtl row
     * with messageId for every map value in objMap, including maps the caller put there
     * beforehand.
     */
    public void addToHashMap(HashMap objMap, String[] v, String messageId) {
        ResultSet rs = null;
        ResultSet rs1 = null;
        try {
            String tranQuery = "SELECT QUERY,TBL_NAME,UP_TIME_FIELD,UP_LAST_TIME FROM gears_upl_tran_inf WHERE TYPE='S'";
            rs = db.execute(tranQuery, new String[]{});
            while (rs.isValidRow()) {
                String tblName = rs.getFieldAsString(1);
                String tsCol = rs.getFieldAsString(2);
                String tsTimeVal = rs.getFieldAsString(3);
                String tscountWhere = "";

                // With a timestamp column "UPD_TS" and UP_LAST_TIME 5, the condition is " where
                // UPD_TS >= 5". Without a timestamp column the whole table is taken.
                if (GWTUtil.isNonNullString(tsCol)) {
                    if (!GWTUtil.isNonNullString(tsTimeVal)) {
                        tsTimeVal = "1";
                    }
                    tscountWhere = " where " + tsCol + " >= " + tsTimeVal;
                }

                if (!doesTableHaveRows(tblName, tscountWhere)) {
                    logger.log(" skipping " + tblName); // nothing to insert
                } else {
                    rs1 = db.execute(MAX_TS_ID, new String[]{v[0], v[1], tblName});

                    if (rs1.isValidRow()) {
                        // Uses the stored QUERY text when present, otherwise selects the whole
                        // table; the timestamp condition is appended in both cases, so a stored
                        // query must accept a trailing where clause.
                        String query = rs.getFieldAsString(0);

                        if (!GWTUtil.isNonNullString(query)) {
                            //pre query null then add * for where clause append
                            query = "select * from " + tblName;
                        }

                        query += tscountWhere;

                        HashMap k = getQueryResult(query);

                        if (k != null && k.size() > 0) {
                            objMap.put(tblName, k);
                        }

                        closeResultSet(rs1);
                    } else {
                        logger.log("no max ts id for table " + tblName);
                    }
                }
                rs.next();
            }/*while ending*/

        } catch (Exception dbe) {
            logger.log(" exception " + dbe.getMessage());
        } finally {
            closeResultSet(rs1);
            closeResultSet(rs);
        }

        // A separate pass, so the detail rows are written only after all reads are done. Each
        // insert failure is logged on its own and does not stop the other tables.
        try {
            Iterator<String> i = objMap.keySet().iterator();
            while (i.hasNext()) {
                String s = i.next();
                Object o = objMap.get(s);
                if (o instanceof HashMap) {
                    HashMap k = (HashMap) o;
                    String max = (String) k.get("max_ts_id");
                    if (GWTUtil.isNonNullString(max)) {
                        try {
                            String[] up = new String[]{messageId, v[0], v[1], max, s};
                            db.execute(TRN_DTL_UPD, up);
                        } catch (Exception e) {
                            logger.log(" Error while inserting gears_upl_table_dtl max >>> " + e.getMessage());
                        }
                    }
                }
            }
        } catch (Exception dbe) {
            logger.log(" exception " + dbe.getMessage());
        }

    }

    /**
     * Dispatches by widget identity. Clearing the database needs a browser confirmation first, and
     * the success alert appears only when every table was dropped.
     */
    public void onClick(Widget sender) {
        if (sender.equals(cb)) {
            logger.reset();
        } else if (sender.equals(b)) {
            processDBExecute();
        } else if (sender.equals(dbClear)) {
            boolean result = com.google.gwt.user.client.Window.confirm("Warning: Do you really want to clear local Database?");
            if (result && clearDB()) {
                Window.alert("DataBase cleared successfully!");
            }
        }
    }

    /**
     * Runs the console text as SQL on the shared instance's database. The grid is emptied by
     * removing row 0 once per existing row; then row 0 gets the column names from the first result
     * row and rows 1 onward get the data. A query with no rows leaves the grid empty.
     */
    private void processDBExecute() {
        ResultSet rs = null;
        try {
            String s = ta.getText();
            if (GWTUtil.isNonNullString(s)) {
                rs = GearsUtil.gu.db.execute(s, new String[]{});
                int rowc = dbFT.getRowCount();
                for (int i = 0; i < rowc; i++) {
                    dbFT.removeRow(0);
                }
                dbFT.clear();
                int i = 0;
                while (rs.isValidRow()) {
                    for (int j = 0; j < rs.getFieldCount(); j++) {
                        if (i == 0) {
                            dbFT.setText(0, j, rs.getFieldName(j));
                        }
                        dbFT.setText(i + 1, j, rs.getFieldAsString(j));
                    }
                    i++;
                    rs.next();
                }

            } else {
                Window.alert("Please enter a valid query");
            }
        } catch (DatabaseException dbe) {
            Window.alert("Error while processing db execution");
            logger.log("Error while processing db execution " + dbe.getMessage());
        } finally {
            closeResultSet(rs);
        }
    }

    /**
     * Online unless the URL has offline=true (any case) or the href contains "/_offline.html". For
     * example ".../app.html?offline=TRUE" is offline, while ".../app.html?offline=no" is online.
     */
    public static boolean isOnline() {
        // Check for parameter
        // Current url doesn't contain /_offline.html

        String href = Window.Location.getHref();
        int exist = (href == null) ? -1 : href
                .indexOf("/_offline.html");

        return (
                !"true".equalsIgnoreCase(Window.Location.getParameter(offlineProp))
                        && exist < 0);
    }

    public static boolean isOffline() {
        return !isOnline();
    }

    /**
     * Formats values as "index=value" lines: {"a","b"} gives "0=a\n1=b\n"; null or empty input
     * gives "".
     */
    public String getString(String[] values) {
        StringBuffer sb = new StringBuffer();
        if (values != null && values.length > 0) {
            for (int i = 0; i < values.length; i++) {
                sb.append(i + "=" + values[i] + "\n");
            }
        }
        return sb.toString();
    }

    /**
     * Adds the panel to the page root on each call when enabled.
     */
    public void showDebugPanel() {
        if ("true".equalsIgnoreCase(Window.Location.getParameter("debug"))
                || debug) {
            RootPanel.get().add(debugPanel);
        }
    }

    public boolean isOfflineAuthorizedPC() {
        return true;
    }

    public boolean isAuthorizedPC() {
        boolean authorized = true;

        if (!authorized) {
            boolean addAsNew = Window.confirm("Do you want to add this as a new counter?");
            if (!addAsNew) {
                throw new JavaScriptException("Unauthorised machine", "Unauthorised machine");
            } else {
                String u = GWTUtil.getContextName() + "counterMasterAdd.do?master=12&c_id=" + GWTUtil.MAC_ADDRESS + GWTUtil.getDBString();
                GWTUtil.reloadWindowURL(u);
            }
        }
        return authorized;
    }

    /**
     * Adds the helper applet once, under the id generalapp that getMACId invokes. The debug URL
     * parameter is passed on as an applet parameter.
     */
    static public void loadWebPOSApplet() {
        if (macAddressApplet == null) {
            HashMap h = new HashMap();
            if ("true".equalsIgnoreCase(Window.Location.getParameter("debug"))) {
                h.put("debug", "true");
            }
            macAddressApplet = new Applet("generalapp", "com.rennero.raymedi.common.print.GeneralApplet", "../print.jar", 0, 0, h);
            RootPanel.get().add(macAddressApplet);
        }
    }

    /**
     * Asks the generalapp applet for the MAC addresses, OS user and Java version and stores them
     * in GWTUtil fields. Only the address list is filtered, through getValidMAC, before being
     * stored and returned; loadWebPOSApplet must have added the applet first.
     */
    public static String getMACId() {
        GWTUtil.ALL_MAC_ADDRESS = GWTUtil.invokeApplet("generalapp", "getMacAddress", "");
        GWTUtil.CNTR_OS_USER = GWTUtil.invokeApplet("generalapp", "getOSUserName", "");
        GWTUtil.JRE_VERSION = GWTUtil.invokeApplet("generalapp", "javaversion", "");

        GWTUtil.ALL_MAC_ADDRESS += "";
        GWTUtil.ALL_MAC_ADDRESS = getValidMAC(GWTUtil.ALL_MAC_ADDRESS);

        GWTUtil.CNTR_OS_USER += "";
        GWTUtil.JRE_VERSION += "";

        return GWTUtil.ALL_MAC_ADDRESS;
    }

    /**
     * Keeps the order of accepted entries and joins them with commas: for "a,,b" where only a
     * passes isValidMAC, the result is "a". Empty input gives an empty result.
     */
    public static String getValidMAC(String listofmac) {
        String finalstr = "";
        if (GWTUtil.isNonNullString(listofmac)) {
            String[] addrs = listofmac.split(",");
            int inta = addrs.length;

            int m = 0;

            for (int k = 0; k < inta; k++) {
                if (GWTUtil.isNonNullString(addrs[k]) && isValidMAC(addrs[k])) {
                    if (m > 0) {
                        finalstr += ",";
                    }
                    m++;
                    finalstr += addrs[k];   //addrs[k] is valid
                }
            }
        }
        return finalstr;
    }

    /**
     * An address is rejected when its lowercase form appears anywhere inside the exclusion string.
     * The debugmac URL parameter, when set, replaces the built-in exclusion string; null or empty
     * input is also rejected.
     */
    public static boolean isValidMAC(String mac) {
        if (GWTUtil.isNonNullString(mac)) {

            String debugmac = Window.Location.getParameter("debugmac");

            String invalidaddr = ",00:00:00:00:00:00:00:e0,";
            if (GWTUtil.isNonNullString(debugmac)) {
                invalidaddr = debugmac;
            }

            mac = mac.toLowerCase();

            if (invalidaddr.indexOf(mac) != -1) {
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * Uses its own applet id, javaapp, so the version can be read without the MAC applet being on
     * the page.
     */
    public static String getJavaVersion() {
        if (GearsUtil.versionApplet == null) {
            versionApplet = new Applet("javaapp", "com.rennero.raymedi.common.print.GeneralApplet", "../print.jar", 0, 0, new HashMap());
            RootPanel.get().add(versionApplet);
        }

        return GWTUtil.invokeApplet("javaapp", "javaversion", "");
    }

    /**
     * Any failure from the applet calls is ignored; only an empty address list in the end produces
     * the exception.
     */
    public static String getMACAddrDetails() throws Exception {
        try {
            getMACId();
        } catch (Throwable e) {
        }

        if (!GWTUtil.isNonNullString(GWTUtil.ALL_MAC_ADDRESS)) {
            throw new Exception("MAC address not found");
        }
        return GWTUtil.ALL_MAC_ADDRESS;
    }

    /**
     * Builds a quoted list for an SQL IN clause from the valid addresses: "AA,BB" with both valid
     * gives "'AA','BB'". It returns null for empty input or when no address passes.
     */
    public static String getSqlMACaddrs(String allAddr) {
        if (!GWTUtil.isNonNullString(allAddr)) {
            return null;
        }

        String[] commaAddr = allAddr.split(",");
        StringBuffer condn = new StringBuffer(100);

        int count = commaAddr.length;
        int m = 0;
        for (int k = 0; k < count; k++) {
            if (isValidMAC(commaAddr[k])) {
                if (m > 0) {
                    condn.append(",");
                }
                condn.append("'");
                condn.append(commaAddr[k]);
                condn.append("'");

                m++;
            }
        }
        if (condn.toString().trim().length() == 0) {
            return null;
        }
        return condn.toString();
    }

    /**
     * Expects one server row holding outlet id, counter id, MAC address and authorised flag at
     * positions 0 to 3. No rows raises an alert and returns false; more than one row throws with
     * the count; a single row stores the values in GWTUtil fields and alerts when outlet or
     * counter is empty.
     */
    public static boolean checkAuthorization(ArrayList<ArrayList<String>> ctrData) throws Exception {
        ArrayList<ArrayList<String>> data = null;

        if (ctrData != null) {
            data = ctrData;
        }

        int dataSize = data == null ? 0 : data.size();

        if (data == null || dataSize < 1) {
            Window.alert("please register this system with Server");
            return false;
        } else if (dataSize > 1) {
            throw new Exception("This counter having " + dataSize + " registrations on server");
        }

        ArrayList<String> r = data.get(0);

        if (r != null && r.size() >= 2) {
            GWTUtil.RETAIL_OUTLET_ID = r.get(0);
            GWTUtil.CNTR_ID = r.get(1);
            GWTUtil.MAC_ADDRESS = r.get(2);
            GWTUtil.CNTR_AUTHORIZED = r.get(3);

            if (!GWTUtil.isNonNullString(GWTUtil.CNTR_ID) || !GWTUtil.isNonNullString(GWTUtil.RETAIL_OUTLET_ID)) {
                Window.alert("This is not an authorized PC to use this software " + GWTUtil.MAC_ADDRESS);
                return false;
            }
        } else {
            Window.alert("Invalid authorization information for this PC ");
            return false;
        }

        return false;
    }

    /**
     * For module "M" the result is the context name followed by "/M/M.nocache.manifest".
     */
    public static String getManifestUrl(String module) {
        String murl = GWTUtil.getContextName() + "/" + (module) + "/" + (module) + ".nocache.manifest";
        return murl;
    }

    /**
     * Lists the table's column names through a "limit 0" select. A missing table makes execute
     * throw, which is logged and returns null; fetchLocalDBInfo uses that null to skip column
     * patches.
     */
    public ArrayList<String> sqliteTableInfo(String tableName) {
        try {
            ResultSet rs = db.execute("select * from " + tableName + " limit 0", new String[]{});
            if (rs == null) {
                return null;
            }

            ArrayList<String> colList = new ArrayList<String>(rs.getFieldCount());

            for (int i = 0; i < rs.getFieldCount(); i++) {
                colList.add(rs.getFieldName(i));
            }

            return colList;
        } catch (Exception e) {
            logger.log(" tableName info " + tableName);
        }

        return null;
    }

    /**
     * Returns the CREATE statement stored in sqlite_master for the table in the given database, or
     * null when there is none; processFetchedServData uses non-null as an existence test. Errors
     * raise an alert.
     */
    public String gearsTableDefinition(Database cDB, String tblname) {
        ResultSet rs = null;
        String sqlInfo = null;
        try {
            rs = cDB.execute("SELECT sql FROM sqlite_master where type='table' and tbl_name =?", new String[]{tblname});
            if(rs.isValidRow()) {
                sqlInfo = rs.getFieldAsString(0);
            }
        } catch (Exception exp) {
            Window.alert("error " + exp.getMessage());
        } finally {
            closeResultSet(rs);
        }
        return sqlInfo;
    }
}
