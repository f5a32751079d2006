/*
 * Brings a local Web SQL database up to the schema and sync settings described by server-side XML,
 * as a chain of asynchronous transactions where each step's onSuccess starts the next. execute
 * fetches and parses the schema document into doc. The chain then runs the DDL statements, records
 * the columns of every existing table into fieldInfo, adds missing columns with ALTER TABLE,
 * recreates views and creates indexes. It goes on to insert or update upload groups, reads
 * gears_tran_inf ids into configId, and upserts per-table settings from a second XML document
 * before telling the listener. A transaction that fails stops the chain there, so the listener
 * hears of completion only after every step has committed.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArrayString;
import com.google.gwt.user.client.Window;
import com.google.gwt.xml.client.CharacterData;
import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.NamedNodeMap;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.NodeList;
import com.google.gwt.xml.client.XMLParser;
import com.wolfbit.websql.client.Database;
import com.wolfbit.websql.client.SQLError;
import com.wolfbit.websql.client.SQLResultSet;
import com.wolfbit.websql.client.SQLResultSetRowList;
import com.wolfbit.websql.client.SQLRow;
import com.wolfbit.websql.client.SQLStatementCallback;
import com.wolfbit.websql.client.SQLTransaction;
import com.wolfbit.websql.client.SQLTransactionCallback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An instance holds the state of one run; the steps are public, but most read doc, which only
 * execute sets, and later steps rely on maps that earlier steps fill.
 */
public class PatchProcessor {
    Database db = null;
    /**
     * Schema document parsed in execute; the DDL, column, view, index and upload-group steps all
     * read their tags from it, so calling them before execute fails on a null doc.
     */
    Document doc = null;
    PatchCallback listener = null;
    /**
     * Maps each existing table name to an ArrayList of its column names; sqliteTableInfo fills it
     * during getTableInfo and alterQryProcessing reads it to find missing columns.
     */
    HashMap fieldInfo = new HashMap();
    public static Logger logger = new Logger();
    /**
     * Statement callback shared by the DDL, alter, view and index steps; it is static, so each
     * constructor replaces it and every instance uses the one built last.
     */
    private static SQLStatementCallback sqlStmt = null;
    /**
     * New upload group: name and order are bound, both transaction numbers start null and both
     * increment sequence numbers start at 0.
     */
    private static final String  UPL_GRP_INS="insert into gears_upl_grp_list(GUGL_GRP_NAME,GUGL_CUR_TRANNO,GUGL_LAST_TRANNO, GUGL_UPL_INCR_SEQNO,GUGL_LAST_INCR_SEQNO,GUGL_UPL_ORDER) values(?,null,null,0,0,?) ";
    /**
     * The group name is bound both as the new value and as the key; saveUploadConfig passes the
     * same name to both, so in effect only the upload order changes.
     */
    private static final String  UPL_GRP_UPD="update gears_upl_grp_list set GUGL_GRP_NAME=?,GUGL_UPL_ORDER=? where GUGL_GRP_NAME=? ";
    /**
     * Lists 21 columns but binds 20 values: UPL_LAST_TS is filled by SQLite with the local time as
     * 14 digits (year to second), so the bound array must follow the other columns in exactly this
     * order.
     */
    private static final String  TRANS_INS="insert into gears_tran_inf(TAB_ID, TBL_NAME, KEY_FIELDS, DWL_TS_FIELD, AJAX_ID, FETCH_ONCE, FETCH_DB, DWL_DATA_FILTER,"+
                                            " UPL_TS_FIELD, UPL_GRP_NAME,UPL_LAST_TS,  BGDWL, BGUPL, PATCH_DWL, IS_SEQ_TABLE, UPD_EXCEPTION_COLS, UPL_TRANNO_COL,"+
                                            "UPL_IS_PRIMARY,DELETE_INSERT,OFFLINE_FLAG_COL,DELETE_KEY_COLS)  values(?,?,?,?,?, ?,?,?,?,?,strftime('%Y%m%d%H%M%S','now','localtime'),  ?,?,?,?,?, ?,?,?,?,?) ";

    /**
     * Sets 19 columns, and TAB_ID is the key bound last; UPL_LAST_TS is not part of this
     * statement, so an update keeps the value written at insert.
     */
    private static final String  TRANS_UPDATE="update gears_tran_inf set TBL_NAME=?, KEY_FIELDS=?, DWL_TS_FIELD=?, AJAX_ID=?,FETCH_ONCE=?,  "+
                                              "FETCH_DB=?, DWL_DATA_FILTER=?, UPL_TS_FIELD=?, UPL_GRP_NAME=?, BGDWL=?, BGUPL=?, PATCH_DWL=?, IS_SEQ_TABLE=?, "+
                                              "UPD_EXCEPTION_COLS=?, UPL_TRANNO_COL=?,UPL_IS_PRIMARY=?,DELETE_INSERT=?,OFFLINE_FLAG_COL=?, DELETE_KEY_COLS=?  where TAB_ID=?";
    /**
     * Table settings document, parsed in updatePatchConfig and read only there.
     */
    Document configXml = null;
    /**
     * TAB_ID values already in gears_tran_inf, filled by gearsTransInf and used by
     * updatePatchConfig to choose insert or update; it is never cleared, so a later run on the
     * same instance appends the ids again, and contains still answers the same.
     */
    ArrayList<String> configId = new ArrayList<String>();
    
    /**
     * Endpoint for the schema XML, built once from the context name when the class loads.
     */
    private static final String ddlurl = GWTUtil.getContextName()+ "fetchPrintXML.view";
    
    /**
     * Only stores the database and rebuilds the shared statement callback; no work starts until
     * execute.
     */
    public PatchProcessor(Database database) {
        db = database;
        sqlStmt = new SQLStatementCallback() 
        {
            public void onSuccess(SQLTransaction tx, SQLResultSet result)
            {

            }

            // Returning true marks the statement error as fatal, which under Web SQL rules rolls
            // back the whole transaction, so that transaction's onError runs and the next step of
            // the chain never starts.
            public boolean onError(SQLTransaction tx, SQLError error) 
            {
                  log("error:: create   = " + error.getMessage()+ " \n");
                return true;
            }
        };
    }

    /**
     * Must be set before the chain reaches end; end reads it only once, at the very end.
     */
    public void setCallback(PatchCallback callback) {
        listener = callback;
    }

    /**
     * Entry point of the chain. The returned text is parsed at once, so getJsonString has to hand
     * back the whole XML body; the parameter names the schema file the server should return.
     */
    public void execute()
    {
        log(" execute = patchprocessor ");
        String url = "file=sqlscript/output/cs/gears_db.xml";
        String xmlStr  =GWTUtil.getJsonString(ddlurl,url);
        Document d= XMLParser.parse(xmlStr); 
        doc = d;
        // This only starts the first transaction; the rest runs later from transaction callbacks,
        // so execute returns before the database has changed.
        ddlQryTagProcessing();
    }

    /**
     * Collects the text of each ddl_query element and runs it in one transaction, in document
     * order. Only the first character-data child is taken, because the inner loop breaks after it;
     * an element without one adds nothing. With no ddl_query tags the transaction is empty, still
     * succeeds, and the chain moves on.
     */
    public void ddlQryTagProcessing() 
    {
        NodeList nl = doc.getElementsByTagName("ddl_query");
        int len = nl.getLength();
        
        final ArrayList<String> tableSchema = new ArrayList<String>(len);
        for (int i = 0; i < len; i++) 
        {
            Node n = nl.item(i);
            if (n instanceof Element) 
            {
                NodeList l = n.getChildNodes();
                String ddl_query_str = "";

                for (int j = 0; j < l.getLength(); j++) 
                {
                    Node ni = l.item(j);
                    if (ni instanceof CharacterData) {
                        ddl_query_str += ((CharacterData) ni).getData();
                        tableSchema.add(ddl_query_str);
                        break;
                    }
                } 
            }
        }
        // One failing DDL statement rolls back the whole batch, and getTableInfo is reached only
        // from onSuccess.
        db.transaction(new SQLTransactionCallback() {
            public void transaction(final SQLTransaction tx) 
            {
                int count1 = tableSchema.size();
                for (int m = 0; m < count1; m++) 
                {
                       String tmp =  tableSchema.get(m);
                       tx.executeSql(tmp, new String[]{},sqlStmt);
                }
 
            }
            
            public void onError(SQLError error) 
            {
                log("error:: ddl query  = " + error.getMessage()+ "\n");
            }

            public void onSuccess() 
            {
                log("info:: DDL query run successfully \n");
                log("info:: reading table info started \n");
                // Columns are read only after the DDL commits, so tables created just now are
                // included in fieldInfo.
                getTableInfo();
            }
        });
    }
    
    /**
     * Lists the user tables in sqlite_master, leaving out the engine's own tables, and queues one
     * sqliteTableInfo query per table inside the same read transaction. The transaction's
     * onSuccess fires only after those nested queries have finished, which is why
     * alterQryProcessing can treat fieldInfo as complete.
     */
    public void getTableInfo()
    {
        db.readTransaction(new SQLTransactionCallback() 
        {                    
            public void transaction(final SQLTransaction tx) 
            {
              tx.executeSql("select tbl_name from sqlite_master where type='table' and "+
                                " tbl_name not in ('sqlite_master','__WebKitDatabaseInfoTable__')  ", new String[] {}, new SQLStatementCallback() {
                     public void onSuccess(SQLTransaction tx, SQLResultSet result) {
                         try
                         {
                                 SQLResultSetRowList rows = result.getRows();
                              
                                 int count = rows.length();
                                 String tbl_name="";
                                 for (int z = 0; z < count; z++) 
                                 {
                                     SQLRow row = rows.item(z);
                                   
                                    tbl_name =(row.getString("tbl_name"));
                                     // Passes this callback's tx so the column query joins the
                                     // running transaction instead of opening a new one.
                                     sqliteTableInfo(tx,tbl_name);
                                 }
                             }
                         catch(Throwable e1)
                         {
                             log(" error :: "+e1.getMessage());
                         }
                     }

                     // Returning true makes a failed table listing roll back, so the chain ends in
                     // this transaction's onError.
                     public boolean onError(SQLTransaction tx, SQLError error) {
                        
                         return true;
                     }
                 });
            }

            public void onError(SQLError error) {
                log("error:: getTableInfo  = " + error.getMessage()+ "\n");
            }

            public void onSuccess() {
                // The size is the number of tables whose columns were recorded.
                log("info:: getTableInfo success , sizing " +fieldInfo.size());
                log("info:: alterQryProcessing started \n");
                alterQryProcessing();
            }
        });
    }
    
    /**
     * For each columns element whose table_name is a key in fieldInfo, turns every element child
     * whose name is not among that table's current columns and whose alterquery passes
     * GWTUtil.isNonNullString into an ALTER TABLE ADD statement. A table with no entry in
     * fieldInfo is skipped. Example: fieldInfo holds orders with [id, qty], and the children are
     * qty and price with alterquery 'price real'; qty exists, so only ' alter table orders add
     * price real' is queued.
     */
    public void alterQryProcessing()
    {
        NodeList nColumns = doc.getElementsByTagName("columns");
        final ArrayList<String> alterQry = new ArrayList<String>();
          
        try
        {
            int len = nColumns.getLength();
            for(int i=0;i<len;i++)
            {
                Node n  = nColumns.item(i);
                NamedNodeMap colsAtt = n.getAttributes();
                String tableName = colsAtt.getNamedItem("table_name").getNodeValue();
                // Null when the table was not found in sqlite_master; the cast is needed because
                // fieldInfo is an untyped map.
                ArrayList<String> al  = (ArrayList)fieldInfo.get(tableName);
                if(al!=null)
                {
                    NodeList colList = n.getChildNodes();
                    int listSize = colList.getLength();
                    Node colDtl =null;
                    for(int k=0;k<listSize;k++)
                    {
                        colDtl = colList.item(k);
                        try
                        {
                            // Node type 1 is an element, so text and whitespace between the column
                            // tags are skipped.
                            if(colDtl!=null && colDtl.getNodeType()==1)
                            {
                            
                                NamedNodeMap inner = colDtl.getAttributes();
                                // A child missing name or alterquery throws here; the catch below
                                // logs it and only that column is skipped.
                                String colName= inner.getNamedItem("name").getNodeValue();
                                String talterQuery= inner.getNamedItem("alterquery").getNodeValue();
                                // contains uses exact, case-sensitive equality against the names
                                // sqliteTableInfo recorded.
                                if( (! al.contains(colName)) && GWTUtil.isNonNullString(talterQuery))
                                {
                                    talterQuery =" alter table " + tableName +" add "+talterQuery;
                                    alterQry.add(talterQuery);
                                    continue;
                                }
                            }
                        }
                        catch (Throwable e)
                        {
                            log("=alert qry=>>"+e.getMessage() + " , "+colDtl); 
                        }
                    }
                    
                }
            }
            
        }
        catch(Throwable ex)
        {
              // Any other failure in the scan shows an alert, yet the statements queued so far
              // still run and the chain continues.
              Window.alert("=>>"+ex.getMessage());
        }
        log(" total alter queries :: "+alterQry.size());
        // Runs every ALTER in one transaction; with none queued it succeeds at once and views come
        // next.
        db.transaction(new SQLTransactionCallback() 
        {

            public void transaction(final SQLTransaction tx) 
            {

                int count3 = alterQry.size();
                String tmp="";
                for (int m = 0; m < count3; m++) 
                {
                    tmp =  alterQry.get(m);
                    tx.executeSql(tmp, new String[]{},sqlStmt);
                }
                    
            }
 
            public void onError(SQLError error) {
                log("error:: alter query  = " + error.getMessage()+ "\n");
            }

            public void onSuccess() {
                log("info:: all alter table query run successfully \n");
                viewTagProcessing();
            }
        });
        
        
    }
    
    /**
     * Pairs each view_query element's name attribute with its first character-data child, then in
     * one transaction drops and recreates each view in document order. SQLite has no CREATE OR
     * REPLACE VIEW, so the drop lets a changed definition replace the old one, and IF EXISTS keeps
     * a first run from failing. An element without character data leaves its query string empty.
     */
    public void viewTagProcessing()
    {
     
        // Parallel lists: index m of each belongs to the same view.
        final ArrayList<String> viewNameList = new ArrayList<String>();
        final ArrayList<String> viewQryList = new ArrayList<String>();
        NodeList nl = doc.getElementsByTagName("view_query");
        log("view_query size "+nl.getLength());
        int len = nl.getLength();
        for (int i = 0; i < len; i++) 
        {
            Node n = nl.item(i);
            if (n instanceof Element) 
            {
                String viewName = n.getAttributes().getNamedItem("name").getNodeValue();
                NodeList l = n.getChildNodes();
                String ddl_query_str = "";

                for (int j = 0; j < l.getLength(); j++) {
                    Node ni = l.item(j);

                    if (ni instanceof CharacterData) {
                        ddl_query_str += ((CharacterData) ni).getData();
                        break;
                    }
                }

                viewQryList.add(ddl_query_str);
                viewNameList.add(viewName);
            } else
            {
                log(" Error : invalid view name ");
            }
        }
        
        
        db.transaction(new SQLTransactionCallback() {
            public void transaction(final SQLTransaction tx)

            {
                int count3 = viewQryList.size();
                String tviewname="", tviewqry="";
                for (int m = 0; m < count3; m++) 
                {
                     tviewname=  viewNameList.get(m);
                     tviewqry = viewQryList.get(m);
                    // Drop and create are queued in the same transaction, so a failed create also
                    // rolls back its drop and every other view change.
                    tx.executeSql(" drop view if  exists "+tviewname, new String[0],sqlStmt); 
                    tx.executeSql(tviewqry, new String[0],sqlStmt);
                }

            }

            public void onError(SQLError error) {
                log("error:: tran  = " + error.getMessage()+ "\n");
            }

            public void onSuccess() {
                log("info::  view created successfully \n");
                log("info:: create Index processing \n");
                createIndexProcessing();
            }
        });      
        
    }

    /**
     * Builds one index statement per gears_index element from its name, table_name and fields
     * attributes and runs them all in one transaction. Example: name idx_o, table_name orders,
     * fields 'id, qty' give 'create index if not exists idx_o on orders ( id, qty ) '. IF NOT
     * EXISTS makes reruns harmless, and also means an index that already exists under that name
     * keeps its old fields.
     */
    public void createIndexProcessing()  
    {
        NodeList nl = doc.getElementsByTagName("gears_index");
        int len = nl.getLength();
        final ArrayList<String> idxQryList = new ArrayList<String>();
        for (int i = 0; i < len; i++) 
        {
            Node n = nl.item(i);
            if (n instanceof Element) 
            {
                String idxName = n.getAttributes().getNamedItem("name").getNodeValue();
                String table_name = n.getAttributes().getNamedItem("table_name").getNodeValue();
                String fields = n.getAttributes().getNamedItem("fields").getNodeValue();
                String tcreateIdxQry=  "create index if not exists "+idxName+" on "+table_name+" ( "+fields+" ) ";
                idxQryList.add(tcreateIdxQry);
            } else
            {
                log(" Error : invalid view name ");
            }
        }
        
        
        db.transaction(new SQLTransactionCallback() {
            public void transaction(final SQLTransaction tx)

            {
                String idxQry ="";
                int count3 = idxQryList.size();
                for (int m = 0; m < count3; m++) 
                {
                     idxQry=  idxQryList.get(m);
                    tx.executeSql(idxQry, new String[0],sqlStmt); 
                }

            }

            public void onError(SQLError error) {
                log("error:: tran  = " + error.getMessage()+ "\n");
            }

            public void onSuccess() {
                log("info:: index created successfully \n");                
                uploadConfigProcessing();
            }
        });  
    }

    /**
     * Reads gears_upl_grp_list into dataTable, keyed by group name with a [name, order] list as
     * value, then in the same transaction lets saveUploadConfig insert or update one row per
     * gears_upl element. Only whether a key is present is used later.
     */
    public void uploadConfigProcessing()
    {
        final HashMap dataTable = new HashMap();
        final  SQLStatementCallback callback1 = new SQLStatementCallback() 
        {
            public void onSuccess(SQLTransaction tx, SQLResultSet result)
            {
                try
                {
                    SQLResultSetRowList res=result.getRows();
                    int count5 = res.length();
                    SQLRow row = null;
                    for(int k=0;k<count5;k++)
                    {
                        row = res.item(k);
                        log(" 2) data = "+row.getInt("GUGL_UPL_ORDER")+" = "+row.getString("GUGL_GRP_NAME"));
                        ArrayList<String> dataRow = new ArrayList<String>();
                        dataRow.add(row.getString("GUGL_GRP_NAME")+"");
                        dataRow.add(row.getString("GUGL_UPL_ORDER")+"");
                        
                        dataTable.put(row.getString("GUGL_GRP_NAME")+"", dataRow);
                    }
                    // Called from the statement callback with its tx, so the writes join the
                    // transaction that did the read and commit with it.
                    saveUploadConfig(tx, dataTable);
                }
                catch(Throwable e)
                {
                    log(" error = "+e.getMessage());
                }
            }

            public boolean onError(SQLTransaction tx, SQLError error) 
            {
                // Returning true rolls back the read and every group write queued after it.
                return true;
            }
        };
        
        db.transaction(new SQLTransactionCallback() 
        {                    
            public void transaction(final SQLTransaction tx) 
            {
                String qry = " select GUGL_GRP_NAME,GUGL_UPL_ORDER from gears_upl_grp_list ";
                tx.executeSql(qry, new String[] {}, callback1);
            }

            // Empty handler: if this transaction fails, nothing is logged and neither
            // gearsTransInf nor end is reached.
            public void onError(SQLError error) 
            {

            }

            public void onSuccess() 
            {
                log(" uploadConfigProcessing success ");
                log(" gearsTransInf start ");
                gearsTransInf();
            }
        });
            
    }

    /**
     * For each gears_upl element, inserts a group row when grp_name is not a key of dataTable, or
     * else updates its order. Example: a stored group A and XML groups A and B give one update for
     * A and one insert for B. Groups in the table but absent from the XML are left as they are.
     * dataTable is not changed after an insert, so a new grp_name that appears twice is inserted
     * twice.
     */
    public void saveUploadConfig(SQLTransaction tx,final HashMap dataTable)
    {
        final SQLStatementCallback callback2 = new SQLStatementCallback() 
        {
            public void onSuccess(SQLTransaction tx, SQLResultSet result)
            {

            }

            public boolean onError(SQLTransaction tx, SQLError error) 
            {
                // Returning true makes any failed insert or update roll back the whole
                // upload-group transaction.
                return true;
            }
        };      
        
        NodeList nlt = doc.getElementsByTagName("gears_upl");
        int count5 = nlt.getLength();
        for (int i = 0; i < count5; i++) 
        {
            Node n = nlt.item(i);
            if (n instanceof Element) 
            {
                Element e = (Element) n;
                String grpname = e.getAttribute("grp_name");
                boolean newTable = true;
                if (dataTable.get(grpname) != null)
                    newTable = false;
                
                try
                {
                    if (newTable) {
                        tx.executeSql(UPL_GRP_INS,
                                      new String[] { e.getAttribute("grp_name"), e.getAttribute("grp_order") }, callback2);
                    } else {
                        tx.executeSql(UPL_GRP_UPD,
                                      new String[] { e.getAttribute("grp_name"), e.getAttribute("grp_order"),
                                      e.getAttribute("grp_name") }, callback2);
                    }
                }
                catch(Throwable ex)
                {
                    log("error  upload config ::" + ex.getMessage());
                }
            }

        }

        
    }
    

    /**
     * Reads every TAB_ID already in gears_tran_inf into configId, then from the statement callback
     * hands the same transaction to updatePatchConfig, so the read and all setting writes commit
     * together. Only this transaction's onSuccess calls end, so completion is reported after the
     * settings are saved.
     */
    public void gearsTransInf()
    {
        SQLStatementCallback stmt = new SQLStatementCallback()
        {
            public void onSuccess(SQLTransaction tx, SQLResultSet result)
            {
                try
                {
                            SQLResultSetRowList rows = result.getRows();
                            
                            int count = rows.length();
                            for (int z = 0; z < count; z++) {
                                SQLRow row = rows.item(z);
                                
                                String tabId = (row.getString("TAB_ID"));
                                configId.add(tabId);
                                
                            }
                        // Called once, after every id is collected, so each insert-or-update
                        // choice sees all existing TAB_IDs.
                        updatePatchConfig(tx);     

                    }
                catch(Throwable e1)
                {
                    log(" error :: "+e1.getMessage());
                }
            }

            public boolean onError(SQLTransaction tx, SQLError error)
            {
                return true;
            }
        };
            
        db.transaction(new SQLTransactionCallback() 
        {  
            public void transaction(final SQLTransaction tx) 
            {
                tx.executeSql("SELECT TAB_ID from gears_tran_inf", new String[] {}, stmt);
            }

            public void onError(SQLError error) 
            {
                log("error:: gearsTransInf  = " + error.getMessage()+ "\n");
            }

            public void onSuccess() 
            {
                log("info:: gearsTransInf &  updatePatchConfig   \n");
                end();
            }
        });
    }

    /**
     * Fetches the table settings document from gearsXmlGenerator.view and, for each dml_table
     * element, inserts a gears_tran_inf row when its ID is not in configId, or else updates the
     * row with that TAB_ID. The fetch runs inside a statement callback, so its text must be
     * complete when getJsonString returns for the statements to be queued on the still-open
     * transaction.
     */
    public void updatePatchConfig(final SQLTransaction tx)
    {
    
        final SQLStatementCallback stmt = new SQLStatementCallback() {

            public void onSuccess(SQLTransaction tx, SQLResultSet result) {

            }

            // Logs the error and returns true, so one failing row rolls back every insert and
            // update of this pass and end is never called.
            public boolean onError(SQLTransaction tx, SQLError error) {
                log("error:: updatePatchConfig  = " + error.getMessage()+ "\n");
                return true;
            }
        };
        
        String confurl = GWTUtil.getContextName()+ "gearsXmlGenerator.view";
        String xmlStr  =GWTUtil.getJsonString(confurl,"");
        configXml= XMLParser.parse(xmlStr);
        NodeList nlt = configXml.getElementsByTagName("dml_table");
        int count = nlt.getLength();
        for (int i = 0; i < count; i++) 
        {
            Node n = nlt.item(i);
            if (n instanceof Element) 
            {
                Element e = (Element) n;
                String table_id =  e.getAttribute("ID");
                boolean newTable = true;
                if(configId.contains(table_id))
                           newTable = false;   
                String seqTable =e.getAttribute("SEQ_TABLE");
                if(newTable)
                {
               try {
                              // The array follows the TRANS_INS column order; TIME_FIELD fills
                              // both the download and the upload timestamp columns.
                              tx.executeSql(TRANS_INS,
                                            new String[] {
                e.getAttribute("ID")                          //"TAB_ID" 1
              , e.getAttribute("NAME")                        //"TBL_NAME", 2
              , e.getAttribute("KEY_FIELDS")                  //"KEY_FIELDS", 3
              , e.getAttribute("TIME_FIELD")                   //"DWL_TS_FIELD",4
              , e.getAttribute("SRC_QRY_NAME")                //"AJAX_ID", 5
              , e.getAttribute("FETCH_ONCE")                //"FETCH_ONCE", 6
              , e.getAttribute("FETCH_DB")                    //"FETCH_DB", 7
              , e.getAttribute("DATA_FILTER")                 //"DWL_DATA_FILTER" 8
              , e.getAttribute("TIME_FIELD")                  //"UPL_TS_FIELD", 9
              , e.getAttribute("UPL_GRP_NAME")                //"UPL_GRP_NAME", 10
              , e.getAttribute("BGDWL")                       //"BGDWL", 11
              , e.getAttribute("BGUPL")                       //"BGUPL", 12
              , e.getAttribute("PATCH_DWL")                   //"PATCH_DWL", 13
              , seqTable                                      //"IS_SEQ_TABLE" ,14
              , e.getAttribute("EXCEPTION_COLS")              //"UPD_EXCEPTION_COLS", 15
              , e.getAttribute("UPL_TNO_COL")                 //"UPL_TRANNO_COL", 16
              , e.getAttribute("UPL_IS_PRIMARY")              //"UPL_IS_PRIMARY", 17
              , e.getAttribute("DELETE_INSERT")               //"DELETE_INSERT" 18
              , e.getAttribute("OFFLINE_FLAG_COL")            //"OFFLINE_FLAG_COL",19 
              , e.getAttribute("DELETE_KEY_COLS")             //DELETE_KEY_COLS 20
                    
                }, stmt);
              }
                catch (Throwable e1)
                {
                    log(" eror insert tran_inf :: "+e1.getMessage());
                }
                }
                else
                {
              try
              {
                  // Same values as the insert, with ID moved last to fill the WHERE TAB_ID
                  // placeholder.
                  tx.executeSql(TRANS_UPDATE,
                                new String[] {
                   e.getAttribute("NAME")                        //"TBL_NAME", 1
                 , e.getAttribute("KEY_FIELDS")                  //"KEY_FIELDS", 2
                 , e.getAttribute("TIME_FIELD")                   //"DWL_TS_FIELD",3
                 , e.getAttribute("SRC_QRY_NAME")                //"AJAX_ID", 4
                 , e.getAttribute("FETCH_ONCE")                //"FETCH_ONCE", 5
                 , e.getAttribute("FETCH_DB")                    //"FETCH_DB", 6
                 , e.getAttribute("DATA_FILTER")                 //"DWL_DATA_FILTER"7
                 , e.getAttribute("TIME_FIELD")                  //"UPL_TS_FIELD", 8
                 , e.getAttribute("UPL_GRP_NAME")                //"UPL_GRP_NAME", 9
                 , e.getAttribute("BGDWL")                       //"BGDWL", 10
                 , e.getAttribute("BGUPL")                       //"BGUPL", 11
                 , e.getAttribute("PATCH_DWL")                   //"PATCH_DWL", 12
                 , seqTable                                      //"IS_SEQ_TABLE" ,13
                 , e.getAttribute("EXCEPTION_COLS")              //"UPD_EXCEPTION_COLS", 14
                 , e.getAttribute("UPL_TNO_COL")                 //"UPL_TRANNO_COL", 15
                 , e.getAttribute("UPL_IS_PRIMARY")              //"UPL_IS_PRIMARY", 16
                 , e.getAttribute("DELETE_INSERT")               //"DELETE_INSERT" 17
                 , e.getAttribute("OFFLINE_FLAG_COL")            //"OFFLINE_FLAG_COL",18 
                 , e.getAttribute("DELETE_KEY_COLS")             //DELETE_KEY_COLS 19
                 , e.getAttribute("ID")                          //"TAB_ID" 20
                             
                                 
                  }, stmt);
                }
                  catch (Throwable e2)
                  {
                      log(" eror update tran_inf :: "+e2.getMessage());
                  }
                   
                }
            }
        }
    }

    /**
     * Queues a query that yields the table's column names without reading its rows and stores them
     * in fieldInfo under tableName. tab1.* leaves out the dummy001 column, so the row holds only
     * the table's own columns. The table name comes from sqlite_master through getTableInfo and
     * goes into the SQL as it is.
     */
    public void sqliteTableInfo(final SQLTransaction tx,final String tableName)
    {
        try
        {
            // the left join yields one all-null row, so the column names show up even for an empty table
            String query=" SELECT tab1.*  FROM  ( select 1 dummy001 ) left join  ( select * from " +tableName+ " limit 0) tab1 on (0=1)";
                tx.executeSql(query, new String[]{}, new SQLStatementCallback() 
                {
                    public void onSuccess(SQLTransaction tx, SQLResultSet result)
                    {
                        Object jsObj = result;
                        // Column names are read as the property names of the row objects, which
                        // showData collects.
                        JsArrayString arr = showData((JavaScriptObject)jsObj);
                        int count = arr.length();
                        ArrayList<String> list = new ArrayList<String>();
                        for(int lp=0;lp<count;lp++)
                            list.add(arr.get(lp));
                        // Keyed per table; a second call for the same table replaces the earlier
                        // list.
                        fieldInfo.put(tableName,list);
                    }

                  public boolean onError(SQLTransaction tx, SQLError error)
                  {
                      log("error:: fetch field   = " + error.getMessage()+ " \n");
                      return true;
                  }
                });
        }
        catch(Exception e)
        {
            // Only the table name is logged here, not the exception message.
            logger.log(" tableName info "+tableName);
        }
    }
    
    void log(String message) {
        logger.log(message);
    }

    /**
     * Reports completion with a fixed string argument; with no listener set, the run ends without
     * notice.
     */
    void end() {
        if (listener != null)
            listener.onComplete("dummy");
    }
    
    /**
     * Walks every row of a Web SQL result and keeps each property name once, in first-seen order,
     * using indexOf to skip repeats. With the one-row result from sqliteTableInfo this is the
     * column list, so a table with columns id and qty gives [id, qty]; a result with zero rows
     * gives an empty array.
     */
    private native  JsArrayString showData(JavaScriptObject obj)/*-{
        
        var arr =  [];
                      var rowLen = obj.rows.length ;
                      for(var i = 0; i < rowLen; i++) 
                      {
                          for(field in obj.rows.item(i)) 
                          {
                              if(arr.indexOf(field)==-1)
                                  arr.push(field);
                               
                          }
                      }
                      return arr;

              
    }-*/;
  
}
