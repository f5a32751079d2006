/*
 * Brings a database in line with table definitions parsed from XML data-dictionary files, and runs
 * SQL scripts and configured data updaters around that. mainProxy reads arguments and a properties
 * file into static fields and parses the dictionary and script files. It then calls runPatch once,
 * once per data source listed in dsname_info, or once per tenant. runPatch runs the pre scripts
 * and crawls the live schema, and compareTables turns each difference into DDL held in
 * PatchDBInfo.command_vec. process executes those statements and the post scripts, and
 * doPatchConfigProcess runs the updaters; since all state is static, mainProxy resets it before
 * each run.
 */
package com.rennero.raymedi.common.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.rennero.raymedi.common.schema.DBSchemaCrawler;
import com.rennero.raymedi.common.schema.SchemaUtil;
import com.rennero.raymedi.common.schema.SchemaXmlParser;
import com.rennero.raymedi.common.schema.XColumn;
import com.rennero.raymedi.common.schema.XFkColumn;
import com.rennero.raymedi.common.schema.XFkTable;
import com.rennero.raymedi.common.schema.XIndex;
import com.rennero.raymedi.common.schema.XTable;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PatchDB {

	private static Logger logger = Logger.getLogger("PatchDB.class");

	/**
	 * Run-mode switches set from command-line words in mainProxy. SIM compares against the
	 * schema.sim.list files instead of the database and executes none of the generated DDL. DBSIM
	 * stops after writing the comparison script. TRIAL skips the pre scripts, the DDL, the post
	 * scripts and the config updates. noschema clears schemaPatch.
	 */
	private static boolean simMode = false;
	private static boolean dbSimMode = false;
	private static boolean trialMode = false;
	private static boolean schemaPatch = true;
	/**
	 * onlyPatchPre and onlyPatchPost make runPatch run just that script list and return.
	 * runPatchPre is cleared by -nopatchpre and DBSIM, and runPatchPost by -nopatchpost.
	 * incremental is set by -incremental, which also clears schemaPatch so that runPatch takes the
	 * versioned-script path.
	 */
	private static boolean onlyPatchPre = false;
	private static boolean onlyPatchPost = false;
	private static boolean runPatchPre = true;
	private static boolean runPatchPost = true;
	private static boolean incremental = false;
	/**
	 * nickname goes into the names of the debug file, the command log, the schema debug file and
	 * the manual script under log. The value hq, in any case, also makes dbinstallProcess generate
	 * INI properties.
	 */
	private static String nickname = null;
	private static String configFile = null;
	private static String confName = null;
	private static String confType = null;
	private static String debugFileName = null;
	/**
	 * market and vertical come from the properties file, defaulting to "0", and per tenant from
	 * project_properties. runIncrementalPatch skips scripts tagged with a different value and then
	 * stores these values back.
	 */
	private static String market = null;
	private static String vertical = null;
	/**
	 * Highest version already applied, read from the PRODUCT_VERSION project property at each
	 * incremental run; it stays 0 when that property is absent or cannot be parsed.
	 */
	private static Long productVersion = 0L;

	/**
	 * Count of updatePatchFullErrorLog calls since mainProxy last reset it; while it is zero, the
	 * next error block starts with a header naming the database user.
	 */
	public static int ErrorCount = 0;
	private static BufferedOutputStream debugStream = null;
	/**
	 * Set by -writelog; it turns on the per-query error log in process and the time log at the end
	 * of mainProxy.
	 */
	public static boolean PatchDBCheck = false;

	/**
	 * Both are cleared by BASIC, which makes compareTables skip foreign-key and index comparison
	 * and compare only tables, columns and primary keys.
	 */
	private static boolean processFk = true;
	private static boolean processIndex = true;

	/**
	 * Folder of the properties file; relative names in schema.list, patch.pre.list and
	 * patch.post.list are resolved against it.
	 */
	private static String baseDir = ".";
	private static String lineSeparator = System.getProperty("line.separator");
	private static byte[] lineSeparatorBytes = System.getProperty(
			"line.separator").getBytes();
	/**
	 * Tables parsed from the data dictionary, keyed by table name in parse order. compareTables
	 * treats these as the wanted state, and addTempTableMigration looks column definitions up
	 * here.
	 */
	private static LinkedHashMap xmlTables = null;

	private static ArrayList<String> schemaList = null;
	private static ArrayList<String> schemaSimList = null;
	private static ArrayList<String> patchPreList = null;
	private static ArrayList<String> patchPostList = null;
	/**
	 * Filled from schema.duplicate.table.list and schema.skip.table.list by loadProperties;
	 * mainProxy replaces both with empty lists first.
	 */
	public static ArrayList<String> patch_duplicate_table_list = new ArrayList<String>(
			5);
	public static ArrayList<String> patch_skip_table_list = null;

	/**
	 * Parsed script files. The pre and post lists run around the schema patch, and the incremental
	 * list holds one PatchSQL per file of the incremental folder, in file-name order.
	 */
	private static ArrayList<PatchSQL> preSqlList = null;
	private static ArrayList<PatchSQL> postSqlList = null;
	private static ArrayList<PatchSQL> incrementalSqlList = null;
	/**
	 * Plugin names from plugins.list in ../plugins.properties. Each one can add its
	 * create_schema.xml to the schema list and its patch_config.xml as a plugin_<name> config
	 * entry.
	 */
	private static String[] pluginNames = new String[0];

	private static boolean debugEnabled = false;
	private static final String fileSeparator = System
			.getProperty("file.separator");
	/**
	 * Resolves to ../../plugins with the platform separator. loadProperties checks plugin schema
	 * files relative to the working directory, while loadConfigFile prefixes the config file's
	 * folder.
	 */
	private static final String pluginsDir = ".." + fileSeparator + ".."
			+ fileSeparator + "plugins";
	/**
	 * Config entries keyed by their name attribute, each a Hashtable with name, xfile (the data
	 * File), class (the updater instance) and, for elements, type. confMap holds conf elements and
	 * plugin entries. pluginPostMap holds plugin_post elements, which doPatchConfigProcess runs
	 * after them and only when no -name is given.
	 */
	private static LinkedHashMap confMap = null;
	private static LinkedHashMap pluginPostMap = null;
	/**
	 * Name of the command log that compareTables writes under log: patchdb.sql, or
	 * patchdb_<nickname>.sql.
	 */
	private static String patchSqlFileName = null;

	private static byte[] colonBytes = ":".getBytes();
	private static byte[] equalsBytes = "=".getBytes();
	/**
	 * Timestamp of the current mainProxy call; process stores it as PATCH_DB_VERINFO.
	 */
	private static String patchVersionInfo = null;
	/**
	 * Comparison results reused across runPatch calls within one mainProxy call. The key default
	 * holds the SIM result, and the other keys are PATCH_DB_VERINFO timestamps. runPatch skips the
	 * crawl when the database's stored timestamp has an entry.
	 */
	private static HashMap<String, PatchDBInfo> infoCache = null;
	@SuppressWarnings("unused")
	private static boolean unusedFlag = false;
  /**
   * Optional monitor; every progress call is guarded by a null check, and parseConfElements hands
   * it to DefaultValueUpdate instances.
   */
  private static ProgressMonitor progressMonitor=null;

  /**
   * Shared Jackson mapper that serialises the notification body.
   */
  private static final ObjectMapper jsonMapper = new ObjectMapper();
  /**
   * Data source that process uses for its statement connection when multiple_database is true;
   * mainProxy sets it to each conn_name from dsname_info before calling runPatch.
   */
  private static String dataSourceName = "jdbc/mydb";
  private static boolean multipleDatabase = false;

	/**
	 * Executes the statements that compareTables put in command_vec on a fresh connection, then
	 * runs the post scripts and the PATCH_DB_VERINFO update on connection1. Each statement runs on
	 * its own, and a failing one is logged while the loop goes on, so only failure to get the
	 * connection or statement aborts. In SIM or TRIAL mode nothing runs, but PATCH_DB_VERINFO is
	 * still written.
	 */
	public void process(Connection connection1, PatchDBInfo xmlectionInfo)
			throws Exception {
		// This only logs; the schemaPatch check at the start of the branch below is what actually
		// skips the work.
		if(!schemaPatch) {
			logger.log(Level.INFO,"schema_patch value is false. Skipping compareTables execution .. ");
		}
		try {
			if (simMode) {
		    logger.log(Level.INFO, "sim value is true. Skipping doProcessQuery execution .. ");
			}
			else if (trialMode) {
		    logger.log(Level.INFO, "trial value is true. Skipping doProcessQuery execution .. ");

			}
			else {
			  if(schemaPatch){
	        Vector command_vec = xmlectionInfo.command_vec;
	        Connection connection2 = null;
	        Statement statement0 = null;

	        logger.log(Level.INFO,"Number of patch query to be processed="	+ command_vec.size());
	        Vector manaual_command_vec = new Vector();
	        // patch sql logic - no rollback possibility.
	        long start = System.currentTimeMillis();
	        try {
	          // With multiple_database set, the statements go to the data source named in
	          // dataSourceName instead of the default connection.
	          if(multipleDatabase){
                  connection2 = ConnectionUtil.getConnection(dataSourceName);
              }
              else{
                  connection2 = ConnectionUtil.getConnection();
              }
	          statement0 = connection2.createStatement();
	          int progress = 0;
		        int elementProgress = 0;
		        // Each statement gets an integer share of 100. With 30 statements each gets 3, 90
		        // in total, and the closing call adds the remaining 10. With more than 100
		        // statements the share is 0 and all 100 units come at the end.
		        if(command_vec.size() !=0) {
		         elementProgress = 100 / command_vec.size();
		        }
	          if(progressMonitor != null){
	            progressMonitor.addProgress(0, "Processing queries....");
	          }
	          for (int i = 0; i < command_vec.size(); i++) {
	            if(progressMonitor != null) {
	              progress = progress + elementProgress;
                progressMonitor.addProgress(elementProgress, "");
              }
	            String query = command_vec.elementAt(i).toString();
	            // Entries starting with -- are markers, such as the one compareTables adds before
	            // dropping an index, and are not sent to the database.
	            if (query.indexOf("--") == 0) {
	              continue;
	            }
	            try {
	              SQLWarning warning = null;
	              logger.log(Level.INFO,"Patch Query number: " + i);
	              long startTime = System.currentTimeMillis();
                  try{
                      statement0.executeUpdate(query);
                  }
                  catch(SQLException exl){
                      // On DB2 every failure goes to reorgAndRetry. It reorganises the table and
                      // retries only for SQL state 57016 when it can find the table name, and
                      // rethrows other states. On other databases only the MySQL key-length
                      // message is turned into a log line.
                      if(ConnectionUtil.databaseType == ConnectionUtil.DB2_TYPE){
                        reorgAndRetry(connection2,statement0,query,exl);
                      }
                      else {
                          String errorMessage = exl.getMessage();
                          if(errorMessage.indexOf("Specified key was too long; max key length is 767 bytes") >= 0){
                              logger.log(Level.INFO,"WARNING: MySQL will redefined the index automatically. "+ errorMessage);
                          }
                          else{
                              throw exl;
                          }
                      }
                  }
	              long endTime = System.currentTimeMillis();

	              // Warnings are read after each statement and then cleared, so the next
	              // statement's warnings start empty. The implicit primary-key index notice is
	              // neither printed nor analysed.
	              warning = statement0.getWarnings();
	              if (warning != null) {
	                boolean showMessageflag = true;
	                String warnMessage = warning.getMessage();
	                if (warnMessage == null) {
	                  warnMessage = "";
	                }
	                if (warnMessage.indexOf("CREATE TABLE / PRIMARY KEY will create implicit index ") > 0) {
	                  showMessageflag = false;
	                }
	                if (showMessageflag) {
	                  DatabaseUtil.printSQLWarning(warning);
	                }
	                statement0.clearWarnings();

	                if (showMessageflag) {
	                  logger.log(Level.INFO,"Query=" + query);
	                  DBUtil.analyzeSQLWarning(connection2, query, warning);
	                }
	              }
	              logger.log(Level.INFO,"SQL: Query :" + i + "\t Time taken:"	+ (endTime - startTime) + "ms\n");
	            } catch (Exception ex) {
	              String errmsg = ex.getMessage();
	              // An "already indexed" error is logged as harmless. Any other error is logged
	              // and analysed and, with -writelog, appended to the full error log together with
	              // the statement's position in command_vec.
	              if (errmsg.indexOf("ORA-01408: such column list already indexed") >= 0) {
	                logger.log(Level.INFO,"-----------------------------------------------");
	                logger.log(Level.INFO,query);
	                logger.log(Level.INFO,"-- " + ex.getMessage());
	                logger.log(Level.INFO,"******* WARNING: No need to worry about this ...");
	              } else {
	                boolean manual_handle = false;
	                // When a column cannot be narrowed because it holds data,
	                // addTempTableMigration queues a manual copy-out and copy-back script for it,
	                // and the error is reported as a manual step instead.
	                if(ex.getMessage().indexOf("column to be modified must be empty to decrease precision")>0){
	                  manual_handle = addTempTableMigration(manaual_command_vec,query);
	                }
	                logger.log(Level.INFO,"-----------------------------------------------");
	                logger.log(Level.INFO,query);
	                if(manual_handle){
	                  logger.log(Level.INFO,"-- " + ex.getMessage());
	                  logger.log(Level.INFO,"******* Execute the query manually from the patchdb_man.txt file");
	                }
	                else{
	                  logger.log(Level.INFO,"-----------------------------------------------");
	                  logger.log(Level.SEVERE,"Exception",ex);
	                  DBUtil.analyzeSQLException(connection2, ex, query);
	                  if(PatchDBCheck){
	                    updatePatchFullErrorLog(connection2,ex,null,i+"",query,"Schema Updation");
	                  }
	                }
	              }
	            }
	          }
	          // Tops the monitor up to exactly 100 for this phase, whatever the integer shares
	          // above left out.
	          if(progressMonitor != null) {
               progressMonitor.addProgress(100-progress, "Processing queries completed");
            }
	        } catch (Exception ex) {
	          throw ex;
	        } finally {
	          if (statement0 != null) {
	            try {
	              statement0.close();
	            } catch (Exception ex) {
	              logger.log(Level.SEVERE,"Exception", ex);
	            }
	          }
	          if (connection2 != null) {
	            try {
	              connection2.close();
	            } catch (Exception ex) {
	              logger.log(Level.SEVERE,"Exception", ex);
	            }
	          }
	        }
	        long end = System.currentTimeMillis();
	        logger.log(Level.INFO,"");
	        logger.log(Level.INFO,"Total number of patch query executed: "	+ command_vec.size());
	        logger.log(Level.INFO,"Net Time taken : " + (end - start) + "ms");
	        // Manual statements go to log/patchdb_man_<nickname>.txt, each followed by a semicolon
	        // and a line break; the file is rewritten, not appended.
	        if (manaual_command_vec.size() > 0) {
	          String p_man_name = "patchdb_man_" + nickname + ".txt";
	          BufferedOutputStream manual_out = new BufferedOutputStream(new FileOutputStream("log" + File.separator + p_man_name));
	          byte[] semibytes = ";".getBytes();
	          for (int i = 0; i < manaual_command_vec.size(); i++) {
	            manual_out.write(manaual_command_vec.elementAt(i).toString().getBytes());
	            manual_out.write(semibytes);
	            manual_out.write(lineSeparatorBytes);
	          }
	          manual_out.close();
	          debug("**********************");
	          debug("************* Execute the query manually from patchdb_man.txt file");
	          debug("**********************");
	        }
        }
			   else {
			     logger.log(Level.INFO,"schema_patch value is false. Skipping doProcessQuery execution .. ");
			   }
			// Post scripts run even when schemaPatch is off, and they use connection1. A script
			// whose file name ends in _always.xml is executed with false as the second argument;
			// every other script gets true.
			if(runPatchPost) {
                for (int i = 0; i < postSqlList.size(); i++) {
                    PatchSQL patchSQL = postSqlList.get(i);
                    String fileName = patchSQL.getFileName();
                    logger.log(Level.INFO,"Processing post operation.... " + fileName);
                    if(fileName.endsWith("_always.xml")){
                        patchSQL.executeSQL(connection1, false);
                    }
                    else{
                        patchSQL.executeSQL(connection1, true);
                    }
                }
			}
			}
			// runPatch reads this value back as the key for its infoCache lookup.
			DatabaseUtil.setProjectProperty(connection1, "PATCH_DB_VERINFO",patchVersionInfo);
		} catch (Exception ex) {
			logger.log(Level.SEVERE,"Exception", ex);
			throw ex;
		}
	}

	/**
	 * Uses the current database type and always writes the command log. The dictionary map goes
	 * first and the live or simulated schema second, which is how runPatch calls it.
	 */
	private static void compareTablesDefault(LinkedHashMap schema,	LinkedHashMap xml, PatchDBInfo xmlectionInfo) throws Exception {
		compareTables(schema,xml,xmlectionInfo,ConnectionUtil.databaseType,true);
	}

	/**
	 * Appends to command_vec the DDL that turns the tables of xml_ht into those of schema_ht. As
	 * compareTablesDefault passes them, schema_ht holds the wanted tables and xml_ht the existing
	 * ones, and tables found only in xml_ht are left alone. Within a table the order is column
	 * changes, then the primary-key rebuild, then foreign keys, then indexes, because each later
	 * step drops and recreates objects that the earlier ones touch.
	 */
	public static void compareTables(LinkedHashMap schema_ht, LinkedHashMap xml_ht, PatchDBInfo xmlectionInfo,
			int mode, boolean dont_delete_table_flag) throws Exception {

		// Maps lower-cased existing table names to their real keys, so a wanted table ORDERS still
		// matches an existing orders.
		HashMap ignore_case_map = new HashMap();
		for (Iterator iter = xml_ht.keySet().iterator(); iter.hasNext();) {
			String key2 = (String) iter.next();
			ignore_case_map.put(key2.toLowerCase(), key2);
		}
		for (Iterator iter = schema_ht.keySet().iterator(); iter.hasNext();) {
			String key1 = (String) iter.next();
			XTable sxtable = (XTable) schema_ht.get(key1);

			String base_table_name = sxtable.name;
			XTable xtable = null;

			xtable = (XTable) xml_ht.get(base_table_name);

			if (xtable == null) {
				String pattern_key = (String) ignore_case_map.get(base_table_name.toLowerCase());
				if (pattern_key != null) {
					xtable = (XTable) xml_ht.get(pattern_key);
				}
			}

			int clean_del_flag = 0;

			// A missing table gets its CREATE statement, a composite auto-increment trigger if one
			// is defined, and a trigger for the first auto-increment column. Empty trigger strings
			// are skipped, and nothing else is compared for that table.
			if (xtable == null) {
				StringBuilder out = new StringBuilder();

				SchemaUtil.generateCreateTable(out, sxtable);
				splitStatements(xmlectionInfo.command_vec, out);
				if (sxtable.composite_autoinc_column_name != null) {
					String ss[] = SchemaUtil.createAutoCompositeTrigger(sxtable);
					for (int patch_i = 0; patch_i < ss.length; patch_i++) {
						if (ss[patch_i] != null && ss[patch_i].length() > 0) {
							xmlectionInfo.command_vec.addElement(new StringBuilder(ss[patch_i]));
						}
					}
				}

				String autoincrement_column_name = null;
				boolean autoincrement_flag = false;
				LinkedHashMap scol_ht = sxtable.ht_column;
				for (Iterator iter1 = scol_ht.keySet().iterator(); iter1.hasNext();) {
					String key6 = (String) iter1.next();
					XColumn scol = (XColumn) scol_ht.get(key6);
					if (scol.autoincrement) {
						autoincrement_column_name = key6;
						autoincrement_flag = scol.autoincrement;
						break;
					}
				}
				if (autoincrement_flag) {
					String ss[] = SchemaUtil.createAutoIncrTrigger(sxtable,autoincrement_column_name);
					for (int patch_i = 0; patch_i < ss.length; patch_i++) {
						if (ss[patch_i] != null && ss[patch_i].length() > 0) {
							xmlectionInfo.command_vec.addElement(new StringBuilder(ss[patch_i]));
						}
					}
				}
				continue;
			} // xtble == null

			// MySQL only. A null wanted engine type is just logged, an empty one is taken to match
			// an existing MyISAM table, and any other difference emits an ALTER to the wanted
			// engine.
			if (mode == ConnectionUtil.MYSQL_TYPE) {
				// Applicable only for mysql database and when the default engine
				// type is not provided in datadictionary.
				if (sxtable.enginetype == null) {
					logger.log(Level.INFO,"xtable.enginetype is null for table: "+sxtable.name );
				}
				else if (sxtable.enginetype.equals("") && "MyISAM".equals(xtable.enginetype)) {
					logger.log(Level.INFO,"xtable.enginetype default to MyISAM for table: "+sxtable.name );
				}
				else if (sxtable.enginetype.equals(xtable.enginetype) == false) {
					logger.log(Level.INFO,"tablename=" + sxtable.name + " xtable.enginetype=" + sxtable.enginetype + " schema_xtable.eng = " + xtable.enginetype);
					StringBuilder out = new StringBuilder();
					SchemaUtil.generateAlterTableType(out, sxtable);
					splitStatements(xmlectionInfo.command_vec, out);
				}
			}

			LinkedHashMap scol_ht = sxtable.ht_column;
			LinkedHashMap spk_ht = sxtable.ht_pk;
			// Existing foreign keys and indexes; below they serve only to find what to drop and to
			// decide whether a wanted one already exists.
			Hashtable schema_ht_fk = xtable.ht_fk; // only for identify
													// pk_status=true/false
			Hashtable sht_fk = sxtable.ht_fk;
			Hashtable sht_idx = sxtable.ht_idx;
			Hashtable schema_ht_idx = xtable.ht_idx;

			// Foreign keys in other tables that are dropped before a signedness change and
			// recreated after all columns are done. reform_fk_map keys them as table.fkname, so
			// each is dropped once even if several columns hit it.
			Vector fk_reformed_vec = new Vector();
			HashMap reform_fk_map = new HashMap();

			// Keyed by wanted column name, with values {ADD or MODIFY, "", notnull flag, default
			// flag}; diffColumns builds them.
			LinkedHashMap diff_column_map = diffColumns(sxtable,xtable);

			for (Iterator iter4 = diff_column_map.keySet().iterator(); iter4.hasNext();) {
				String key = (String) iter4.next();
				XColumn scol = (XColumn) scol_ht.get(key);

				String diff_arr[] = (String[]) diff_column_map.get(key);

				// When a column that is auto-increment in the wanted table is modified and is
				// missing from the existing primary key, an ADD of the wanted primary key is
				// emitted before the MODIFY.
				if (scol.autoincrement && "MODIFY".equals(diff_arr[0])) {
					XColumn add_spk_xcol = (XColumn) xtable.ht_pk.get(scol.name);
					if (add_spk_xcol == null) {
						StringBuilder out = new StringBuilder();
						SchemaUtil.generateAlterAddPkStatement(out, base_table_name,
								spk_ht);
						splitStatements(xmlectionInfo.command_vec, out);
					}
				}

				// Adding an auto-increment column to a table whose wanted definition has a primary
				// key drops the existing key first. clean_del_flag then keeps the primary-key
				// rebuild below from running for this table.
				if ("ADD".equals(diff_arr[0])) {
					// Drop pk incase if auto_increment column is introduced newly.
					if(scol.autoincrement && spk_ht.size() > 0){
						StringBuilder out = new StringBuilder();
						SchemaUtil.generateAlterDropPkStatement(out, sxtable.name,	xtable.pk_name);
						splitStatements(xmlectionInfo.command_vec, out);
						clean_del_flag = 1;
					}
					StringBuilder out = new StringBuilder();
					SchemaUtil.generateAlterColumn(out, sxtable.name,	scol, "ADD", diff_arr[1], diff_arr[2]);
					splitStatements(xmlectionInfo.command_vec, out);
					continue;
				}

				XColumn xcol = (XColumn) getIgnoreCase(xtable.ht_column, scol.name);
				Vector sdrop_index_vec = null;
				if (mode == ConnectionUtil.ORACLE_TYPE) {
					// MOdify command will not works .. when there exist index on the same column. We need to drop the index first ..
					// and will recreate it again after alter command.
					sdrop_index_vec = SchemaUtil.getXIndexArrayByColumn(sxtable, scol);
					// A null result means no index covers the column and is treated as an empty
					// list, so the recreate loop after the MODIFY also does nothing.
					if (sdrop_index_vec == null) {
						sdrop_index_vec = new Vector();
					}

					for (int vi = 0; vi < sdrop_index_vec.size(); vi++) {
						XIndex index = (XIndex) sdrop_index_vec.elementAt(vi);
						StringBuilder out = new StringBuilder();
						SchemaUtil.generateDropIndexStatement(out,sxtable.name, index.name);
						splitStatements(xmlectionInfo.command_vec,out);
					}
				} else {
				    // Only on MySQL and only when the signedness differs: foreign keys in the
				    // existing tables that reference this column are dropped once each and
				    // recorded in fk_reformed_vec.
				    if (mode == ConnectionUtil.MYSQL_TYPE && scol.unsigned != xcol.unsigned) {
                        // drop referencing primary / foreign keys
                        Vector referencingKeys = SchemaUtil.getRefKeysList(xml_ht, sxtable.name, key);
                        for (int ri = 0; ri < referencingKeys.size(); ri++) {
                          StringBuilder entry = new StringBuilder();
                          Object[] oArray = (Object[])referencingKeys.elementAt(ri);
                          String refTableName = (String)oArray[0];
                          XFkTable refXFkTable = (XFkTable)oArray[1];

                          String dropRefFkKey = refTableName + "." + refXFkTable.fk_name;
                          if (reform_fk_map.get(dropRefFkKey) == null) {
                            SchemaUtil.generateDropFkStatement(entry, refTableName, refXFkTable);
                            splitStatements(xmlectionInfo.command_vec,entry);
                            fk_reformed_vec.addElement(oArray);
                            reform_fk_map.put(dropRefFkKey, "1");
                          }
                        }
                    }
				}

				StringBuilder out = new StringBuilder();
				String default_constraint_name = null;
				String schema_dft_value = null;
				// Every entry reaching this point is a MODIFY, whose fourth element is "true" when
				// defaults differ and null otherwise. An existing column without a named default
				// constraint passes "new" as the constraint name.
				if(diff_arr.length >= 4){
					schema_dft_value = diff_arr[3];
				}
				if(xcol != null){
					default_constraint_name = xcol.default_value_constraint_name;
					if(default_constraint_name == null ){
						default_constraint_name="new";
					}
				}
				SchemaUtil.generateAlterColumn(out, sxtable.name, scol,"MODIFY", diff_arr[1], diff_arr[2],schema_dft_value,default_constraint_name);
				splitStatements(xmlectionInfo.command_vec, out);

				if (mode == ConnectionUtil.ORACLE_TYPE && sdrop_index_vec != null) {
					for (int vi = 0; vi < sdrop_index_vec.size(); vi++) {
						XIndex index = (XIndex) sdrop_index_vec.elementAt(vi);
						out = new StringBuilder();
						SchemaUtil.generateAlterIndexStatement(out,sxtable.name, sxtable, index);
						splitStatements(xmlectionInfo.command_vec, out);
					}
				}
			}

			// Recreates the foreign keys dropped for signedness changes, only after every column
			// of the table has been altered.
			for (int fki = 0; fki < fk_reformed_vec.size(); fki++) {
				Object[] oArray = (Object[])fk_reformed_vec.elementAt(fki);
				String refTableName = (String)oArray[0];
				XFkTable refXFkTable = (XFkTable)oArray[1];
				StringBuilder out = new StringBuilder();
				SchemaUtil.generateAlterFkStatement(out, refTableName, refXFkTable);
				splitStatements(xmlectionInfo.command_vec, out);
			}

			// pk_status stays 1 only when the wanted and existing primary keys have the same size
			// and every wanted column is found case-insensitively in the existing key. Wanted (id,
			// code) against existing (id) gives 0 on size alone.
			int pk_status = 1;

			if (spk_ht.size() == xtable.ht_pk.size()) {
				for (Iterator iter2 = spk_ht.keySet().iterator(); iter2.hasNext();) {
					String key3 = (String) iter2.next();
					XColumn spk_xcol = (XColumn) getIgnoreCase(xtable.ht_pk, key3);
					if (spk_xcol == null) {
						pk_status = 0;
					}
				}
			} else {
				pk_status = 0;
			}
			String change_pk_autoincr_column_name = null;
			// The rebuild drops every foreign key that depends on the existing key, drops that
			// key, adds the wanted one and then recreates those foreign keys, in that order.
			if (pk_status == 0 && clean_del_flag == 0) {
				XFkTable first_col_fk_table = null;
				XFkTable xml_fk_table = null;
				XFkTable two_col_fk_table = null;
				XFkTable first_third_col_fk_table = null;
				Vector schema_ref_fktable_vec = null;
				debug("schema_xtable.ht_pk=" + xtable.ht_pk);
				// fk pk key needs to be restored later when you drop the pk or dropping the fk...
				if (xtable.ht_pk.size() > 0) {
					// The foreign key stored under the key string built from the existing primary
					// key. The existing one is dropped now, and the wanted one under the same key
					// is recreated near the end.
					String fk_key = SchemaXmlParser.getXFkTableKeyFromPk(xtable);
					debug("fk_key in pk_status=false is "+ fk_key);
					xml_fk_table = (XFkTable) sxtable.ht_fk.get(fk_key);
					//Dropping foreign kyes,refereces to PK of the table.
					XFkTable schema_xtable_fktable = (XFkTable) xtable.ht_fk.get(fk_key);
					if (schema_xtable_fktable != null) {
						addDropFkStatement(xmlectionInfo.command_vec,base_table_name, schema_xtable_fktable);
					}
					first_col_fk_table = SchemaUtil.getXFkTableIfFirstColumnInTable(xtable);
					two_col_fk_table = SchemaUtil.getXFkTableIfFirstTwoColumnInTable(xtable);
					first_third_col_fk_table = SchemaUtil.getXFkTableIfFirstAndThirdColumnInTable(xtable);

					// Clearing a lookup that is the same object as the primary-key foreign key
					// keeps that key from being dropped and recreated twice.
					if (schema_xtable_fktable != null && first_col_fk_table != null	&& schema_xtable_fktable == first_col_fk_table) {
						first_col_fk_table = null;
					}
					if (schema_xtable_fktable != null && two_col_fk_table != null && schema_xtable_fktable == two_col_fk_table) {
						two_col_fk_table = null;
					}
					if (schema_xtable_fktable != null && first_third_col_fk_table != null && schema_xtable_fktable == first_third_col_fk_table) {
						first_third_col_fk_table = null;
					}
					//Dropping foreign keys,refereces to the first three column references of the table
					if (first_col_fk_table != null) {
						addDropFkStatement(xmlectionInfo.command_vec,base_table_name, first_col_fk_table);
					}
					if (two_col_fk_table != null) {
						addDropFkStatement(xmlectionInfo.command_vec,base_table_name, two_col_fk_table);
					}
					if (first_third_col_fk_table != null) {
						addDropFkStatement(xmlectionInfo.command_vec,base_table_name, first_third_col_fk_table);
					}

					// Foreign keys in other existing tables that reference this table's primary
					// key or first column; they are dropped now and recreated from the same
					// objects later.
					schema_ref_fktable_vec = SchemaUtil.getFkRefVector(xml_ht,base_table_name,
								fk_key,
								SchemaXmlParser.getXFkTableKeyFromFirstColumn(xtable));
					if (schema_ref_fktable_vec != null) {
						for (int it = 0; it < schema_ref_fktable_vec.size(); it++) {
							Object[] oArray = (Object[]) schema_ref_fktable_vec.elementAt(it);
							String temp_base_tablename = (String) oArray[0];
							XFkTable temp_xml_fktable = (XFkTable) oArray[1];
							addDropFkStatement(xmlectionInfo.command_vec,temp_base_tablename,temp_xml_fktable);
						}
					}
					// Remove auto_increment from the first auto_increment pk column before the pk is dropped.
					if (mode == ConnectionUtil.MYSQL_TYPE) {
						// Only the first auto-increment primary-key column found is changed.
						// Deleting the word from the generated MODIFY text keeps the rest of the
						// column definition. The saved name lets the original definition be
						// restored once the new key exists.
						Iterator pk_iter = xtable.ht_pk.keySet().iterator();
						for (; pk_iter.hasNext();) {
							String pk_col_name = (String) pk_iter.next();
							XColumn pk_col = (XColumn) xtable.ht_column.get(pk_col_name);
							if (pk_col.autoincrement) {
								StringBuilder out = new StringBuilder();
								SchemaUtil.generateAlterModifyColumn(out, base_table_name, pk_col);
								String out_str = out.toString().replaceAll("auto_increment","");
								out = new StringBuilder();
								out.append(out_str);
								splitStatements(xmlectionInfo.command_vec, out);
								change_pk_autoincr_column_name = pk_col.name;
								break;
							}
						}
					}// mysql pk autoincr check
					StringBuilder out = new StringBuilder();
					SchemaUtil.generateAlterDropPkStatement(out, base_table_name,xtable.pk_name);
					splitStatements(xmlectionInfo.command_vec, out);

				}
				// The wanted key is added only if it has columns, so a table whose wanted
				// definition has no primary key ends up with none.
				if (spk_ht.size() > 0) {

					StringBuilder out = new StringBuilder();
					SchemaUtil.generateAlterAddPkStatement(out, base_table_name,spk_ht);
					splitStatements(xmlectionInfo.command_vec,	out);
					// Auto_increment on other column needs to be restored incase if that is pk.
					if (change_pk_autoincr_column_name != null) {
						// Re-issues the existing column definition, which still carries
						// auto_increment, only if the column is still found.
						XColumn xColumn = (XColumn) xtable.ht_column.get(change_pk_autoincr_column_name);
						if (xColumn != null) {
							out = new StringBuilder();
							SchemaUtil.generateAlterModifyColumn(out, base_table_name, xColumn);
							splitStatements(xmlectionInfo.command_vec, out);
						}
					}

				}
				// Adding the fkdrping operation to restore at last
				if (first_col_fk_table != null) {
					StringBuilder tout = new StringBuilder();
					SchemaUtil.generateAlterFkStatement(tout,base_table_name, first_col_fk_table);
					splitStatements(xmlectionInfo.command_vec, tout);
				}
				if (two_col_fk_table != null) {
					StringBuilder tout = new StringBuilder();
					SchemaUtil.generateAlterFkStatement(tout,base_table_name, two_col_fk_table);
					splitStatements(xmlectionInfo.command_vec, tout);
				}
				if (first_third_col_fk_table != null) {
					StringBuilder tout = new StringBuilder();
					SchemaUtil.generateAlterFkStatement(tout,base_table_name, first_third_col_fk_table);
					splitStatements(xmlectionInfo.command_vec, tout);
				}

				if (xml_fk_table != null) {
					StringBuilder tout = new StringBuilder();
					SchemaUtil.generateAlterFkStatement(tout, base_table_name,xml_fk_table);
					splitStatements(xmlectionInfo.command_vec, tout);
				}

				if (schema_ref_fktable_vec != null) {
					for (int it = 0; it < schema_ref_fktable_vec.size(); it++) {
						Object[] oArray = (Object[]) schema_ref_fktable_vec.elementAt(it);
						String temp_base_tablename = (String) oArray[0];
						XFkTable temp_xml_fktable = (XFkTable) oArray[1];
						StringBuilder tout = new StringBuilder();
						SchemaUtil.generateAlterFkStatement(tout,temp_base_tablename, temp_xml_fktable);
						splitStatements(xmlectionInfo.command_vec, tout);
					}
				}
			}

			// For each wanted foreign key, the existing one is found by key or, failing that, by
			// name. An existing index under the same key and an index named like the foreign key
			// are also looked up, so they can be dropped before the key is created.
			if (processFk) {
				for (java.util.Enumeration keys1 = sht_fk.keys(); keys1.hasMoreElements();) {
					String key8 = (String) keys1.nextElement();
					XFkTable xml_fktable = (XFkTable) sht_fk.get(key8);
					XFkTable schema_fktable = (XFkTable) schema_ht_fk.get(key8);
					XIndex schema_xindex = (XIndex) schema_ht_idx.get(key8);
					XIndex same_xindex = SchemaUtil.getXIndexByName(xtable,xml_fktable.fk_name);
					// Same index could present with same fk name.
					// but that fk index will not be present on the correct pk
					// columns
					XFkTable dup_fk_name_table = null;
					if (schema_fktable == null) {
						schema_fktable = SchemaUtil.getXFkTableByName(xtable,xml_fktable.fk_name);
						if (schema_fktable == null) {
							debug("-- schema_fktable is null returned from SchemaUtil.getXFkTableByName - " + xml_fktable.fk_name);
						}
					}
					// An index named like the wanted foreign key may back a different existing
					// foreign key. That key is found through the index's key so it can be dropped
					// and put back around the index drop.
					if (same_xindex != null) {
						String fk_index_key = SchemaXmlParser.getXIndexKey(same_xindex);
						dup_fk_name_table = (XFkTable) schema_ht_fk.get(fk_index_key);
					}
					// Matches already covered by the main lookup are cleared, so the same object
					// is not dropped twice.
					if (schema_xindex != null && same_xindex != null && schema_xindex == same_xindex) {
						same_xindex = null;
					}
					if (schema_fktable != null && dup_fk_name_table != null	&& schema_fktable == dup_fk_name_table) {
						dup_fk_name_table = null;
					}

					boolean diff_status = false;
					boolean diff_status2 = false;

					// diff_status means the wanted key is created; diff_status2 means the existing
					// one is also dropped first. A missing key sets only the first flag. Any
					// difference in name, referenced table, column count, column names or
					// constraint sets both.
					if (schema_fktable == null) {
						debug("--FK - 1 - not found");
						diff_status = true;
					} else if (xml_fktable.fk_name.equalsIgnoreCase(schema_fktable.fk_name) == false) {
						debug("--FK - 2 - name differs. '"+ xml_fktable.fk_name + "' Vs. '"+ schema_fktable.fk_name+ "' ");
						diff_status = true;
						diff_status2 = true;
					} else if (xml_fktable.fk_tablename	.equalsIgnoreCase(schema_fktable.fk_tablename) == false) {
						debug("--FK - 2.1 - fk_tablename differs. '"+ xml_fktable.fk_tablename + "' Vs. '"+ schema_fktable.fk_tablename+ "' ");
						diff_status = true;
						diff_status2 = true;
					} else if (xml_fktable.fk_column_list.size() != schema_fktable.fk_column_list.size()) {
						debug("--FK - 3 - size differs. '"+ xml_fktable.fk_name + "' "+ xml_fktable.fk_column_list.size() + " Vs. "+ schema_fktable.fk_column_list.size() + " ");
						diff_status = true;
						diff_status2 = true;
					} else {
						// Columns are matched by key case-insensitively and compared on both local
						// and referenced names; checkFkConstraint runs after the loop, whatever
						// the column result.
						for (Iterator iter3 = xml_fktable.fk_column_list
								.keySet().iterator(); iter3.hasNext();) {
							String key7 = (String) iter3.next();
							XFkColumn xml_fkcol = (XFkColumn) xml_fktable.fk_column_list.get(key7);
							XFkColumn schema_fkcol = (XFkColumn) getIgnoreCase(schema_fktable.fk_column_list,key7);
							if (schema_fkcol == null) {
								debug("--FK - 5 -  schema_fkcol is null. xml is '"+ xml_fktable.fk_name + "'  : '"+ xml_fkcol.local_column_name + "' ");
								diff_status = true;
								diff_status2 = true;
							} else {
								if (xml_fkcol.local_column_name.equalsIgnoreCase(schema_fkcol.local_column_name) == false
										|| xml_fkcol.ref_column_name.equalsIgnoreCase(schema_fkcol.ref_column_name) == false) {
									debug("--FK - 4 -  column name differs. '"+ xml_fktable.fk_name + "'  : '"+ xml_fkcol.local_column_name + "' Vs. '"+ schema_fkcol.local_column_name + "' ");
									diff_status = true;
									diff_status2 = true;
								}
							}
						}
						if (CheckSchema.checkFkConstraint(xml_fktable,schema_fktable) == false) {
							debug("--FK - 6 -  CheckFkConstraint differs. '"+ xml_fktable.fk_name + "'  :  '"+ xml_fktable.fk_constraint + "' Vs. '"+ schema_fktable.fk_constraint + "' ");
							diff_status = true;
							diff_status2 = true;
						}
					}

					if (diff_status2) {
						// Add drop fk statement into the vector.
						addDropFkStatement(xmlectionInfo.command_vec, base_table_name, schema_fktable);
					}
					// Statement order: drop the existing key, drop the index under the same key,
					// drop the foreign key tied to a same-named index, drop that index, restore
					// that foreign key, then add the wanted one. These are added whole rather than
					// through splitStatements.
					if (diff_status) {
						debug("-----Add FK: schema_xindex="+ schema_xindex);
						debug("-----Add FK: xml_fktable="+ xml_fktable);
						if (schema_xindex != null) {
							xmlectionInfo.command_vec.addElement(new StringBuilder("-- fk - schema_xindex is not null"));
							StringBuilder out = new StringBuilder();
							SchemaUtil.generateDropIndexStatement(out,base_table_name, schema_xindex.name);
							xmlectionInfo.command_vec.addElement(out);
						}

						if (dup_fk_name_table != null) {
							addDropFkStatement(xmlectionInfo.command_vec,base_table_name, dup_fk_name_table);
						}
						if (same_xindex != null) {
							StringBuilder out = new StringBuilder();
							SchemaUtil.generateDropIndexStatement(out,base_table_name, same_xindex.name);
							xmlectionInfo.command_vec.addElement(out);
						}
						if (dup_fk_name_table != null) {
							StringBuilder out = new StringBuilder();
							SchemaUtil.generateAlterFkStatement(out,base_table_name, dup_fk_name_table);
							xmlectionInfo.command_vec.addElement(out);
						}
						{
							StringBuilder out = new StringBuilder();
							SchemaUtil.generateAlterFkStatement(out,base_table_name, xml_fktable);
							xmlectionInfo.command_vec.addElement(out);
						}
					}
				}
			} else {
				logger.log(Level.INFO," ... skipping fk");
			}

			// Each wanted index is matched by name, case-insensitively, across the existing
			// indexes. A missing index, a different column count, a wanted column not present, or
			// a different unique flag leads to a drop and a create.
			if (processIndex) {
				for (java.util.Enumeration keys1 = sht_idx.keys(); keys1.hasMoreElements();) {

					String sindex_key = (String) keys1.nextElement();
					XIndex xml_xindex = (XIndex) sht_idx.get(sindex_key);
					XIndex schema_xindex = findIndexByName(schema_ht_idx,xml_xindex.name);

					boolean diff_status = false;
					XFkTable schema_same_name_index_app_fk_table = null;
					XIndex same_xindex = null;
					String drop_next_name = null;
					// When getXIndexByName still finds an index of this name on the existing
					// table, that index is dropped under the wanted name before the new one is
					// created.
					if (schema_xindex == null) {
						logger.log(Level.INFO,"schema_index is null for index:"+ xml_xindex.name);
						diff_status = true;
						same_xindex = SchemaUtil.getXIndexByName(xtable,xml_xindex.name);
						if (same_xindex != null) {
							// first drop the index then only recreate it again...
							drop_next_name = xml_xindex.name;
						}

					} else if (xml_xindex.name.equalsIgnoreCase(schema_xindex.name) == false) {
						if (ConnectionUtil.databaseType == ConnectionUtil.MSSQL_TYPE) {
							logger.log(Level.FINE,"... donothing...");
						} else {
							logger.log(Level.INFO,"schema_index name differs. "+ xml_xindex.name + " vs. "+ schema_xindex.name + " ");
							drop_next_name = schema_xindex.name;
							diff_status = true;
						}
					} else if (xml_xindex.idx_column_list.size() != schema_xindex.idx_column_list.size()) {
						logger.log(Level.INFO,"column list differs. "+ xml_xindex.name + " ");
						drop_next_name = xml_xindex.name;
						diff_status = true;
					} else {
						for (Iterator iter6 = xml_xindex.idx_column_list
								.keySet().iterator(); iter6.hasNext();) {
							String inner_key_fk = (String) iter6.next();
							String index_col_name = (String) getIgnoreCase(schema_xindex.idx_column_list,inner_key_fk);
							if (index_col_name == null) {
								logger.log(Level.INFO,"schema_col_name is null for xml_col_name="+ inner_key_fk);
								drop_next_name = xml_xindex.name;
								diff_status = true;
							}
						} // for loop

						if (xml_xindex.unique != schema_xindex.unique) {
							logger.log(Level.INFO,"schema unique condition differs for "+ xml_xindex);
							drop_next_name = xml_xindex.name;
							diff_status = true;
						}
					} // else of column_list comparison

					// Before an index is dropped, an existing foreign key that uses it is dropped
					// too, found by the same-named index's key or by the index name. It is
					// re-added after the new index.
					if (drop_next_name != null) {
						// Need to drop the schema_index and its
						// referencing table's fk's
						if (same_xindex != null) { // xml_index directly exist
													// in the schema_table with
													// diff_status.
							String new_key = SchemaXmlParser.getXIndexKey(same_xindex);
							schema_same_name_index_app_fk_table = (XFkTable) schema_ht_fk.get(new_key);
						}
						if (schema_same_name_index_app_fk_table == null) {
							schema_same_name_index_app_fk_table = SchemaUtil.getXFkTableByName(xtable,drop_next_name);
						}
						if (schema_same_name_index_app_fk_table != null) {
							addDropFkStatement(xmlectionInfo.command_vec,base_table_name,schema_same_name_index_app_fk_table);
						}

						StringBuilder out = new StringBuilder();
						SchemaUtil.generateDropIndexStatement(out,base_table_name, drop_next_name);
						xmlectionInfo.command_vec.addElement(out);
					}

					if (diff_status) {
						if (debugEnabled) {
							logger.log(Level.INFO,"idx_key=" + sindex_key + " schema_ht_idx="+ schema_ht_idx);
						}
						StringBuilder out = new StringBuilder();
						SchemaUtil.generateAlterIndexStatement(out,base_table_name, sxtable, xml_xindex);
						xmlectionInfo.command_vec.addElement(out);
					}
					if (schema_same_name_index_app_fk_table != null) {
						StringBuilder out1 = new StringBuilder();
						SchemaUtil.generateAlterFkStatement(out1,base_table_name,schema_same_name_index_app_fk_table);
						xmlectionInfo.command_vec.addElement(out1);
					}
				}
			} else {
				logger.log(Level.INFO,"  .... skipping index ");
			}// precess_index_flag
		}

		// With the flag set, the whole command list is written to log/<patchSqlFileName>, each
		// entry numbered and ended with " ; ". With no commands the file is still created, empty,
		// and a write failure is only logged.
		if (dont_delete_table_flag == true) {
			StringBuilder out = new StringBuilder();
			if (xmlectionInfo.command_vec.size() > 0) {
				out.append("Command list ... ").append(lineSeparator);
				Date new_Date = new Date();
				out.append("Date=").append(new_Date).append(lineSeparator);
				for (int i = 0; i < xmlectionInfo.command_vec.size(); i++) {
					out.append("-- ").append(i).append(" ").append(lineSeparator);
					out.append(xmlectionInfo.command_vec.elementAt(i) + " ; " + lineSeparator);
					out.append(lineSeparator);
				} // for loop
				out.append(lineSeparator);
			}
			try 
			{
			BufferedOutputStream out_patchdb_sql = new BufferedOutputStream(
					new FileOutputStream("log" + File.separator + patchSqlFileName));
			out_patchdb_sql.write(out.toString().getBytes());
			out_patchdb_sql.close();
			}
			catch (Exception ex) 
			{ 
				logger.log(Level.SEVERE,"Exception",ex);
			}
		}
	}

	/**
	 * For an ALTER TABLE ... MODIFY that failed because the column must be
	 * empty, adds the statements of a manual migration through a temp_&lt;tablename&gt;
	 * table and returns true.
	 */
	private static boolean addTempTableMigration(Vector manualVec, String query) {

		boolean added = false;
		// Splitting on single spaces and dropping the empty pieces turns "ALTER TABLE orders
		// MODIFY amount NUMBER(5)" into six tokens: command, TABLE, table name, MODIFY, column and
		// the rest. Five or fewer tokens returns false.
		String s[] = query.trim().split(" ");
		Vector newVec = new Vector();
		for (int i = 0; i < s.length; i++) {
			String str = s[i];
			if (!"".equals(str)) {
				newVec.addElement(str);
			}
		}
		if (newVec.size() > 4) {
			String command = newVec.elementAt(0).toString();
			String objectType = newVec.elementAt(1).toString();
			String action = newVec.elementAt(3).toString();

			if (!("ALTER".equalsIgnoreCase(command) && "TABLE".equalsIgnoreCase(objectType) && "MODIFY".equalsIgnoreCase(action))) {
				return false;
			}
			String tablename = newVec.elementAt(2).toString();
			String colname = newVec.elementAt(4).toString();
			String temp_table = "temp_" + tablename;
			// The table and the column are looked up in the data dictionary with the exact
			// spelling from the statement; if either is missing, no manual script is queued.
			XTable xtable = (XTable) xmlTables.get(tablename);
			if (xtable == null) {
				logger.log(Level.INFO,"Could not able to get the table defn. for "+ tablename + " ");
				return false;
			}
			XColumn xcol = (XColumn) xtable.ht_column.get(colname);
			if (xcol == null) {
				logger.log(Level.INFO,"Could not able to get the column defn. for "+ tablename + "." + colname);
				return false;
			}

			String temp_table_key_idx = temp_table + "_IDX";

			// Statement sequence: save ROWID and the column into temp_<table>, disable the primary
			// key, drop the column's indexes, and empty the column, making it nullable first when
			// it is NOT NULL. Then rerun the failed MODIFY, copy the values back by ROWID, restore
			// NOT NULL, the key and the indexes, and drop the temp table.
			manualVec.addElement("DROP TABLE " + temp_table + " ");
			manualVec.addElement("CREATE TABLE " + temp_table + " AS SELECT Rowid Row_Id, " + colname	+ " FROM " + tablename + " ");
			manualVec.addElement("CREATE INDEX " + temp_table_key_idx + " ON "	+ temp_table + " (ROW_ID) ");
			manualVec.addElement("ALTER TABLE " + tablename + " DISABLE PRIMARY KEY ");
			Vector drop_index_vec = null;
			drop_index_vec = SchemaUtil.getXIndexArrayByColumn(xtable, xcol);
			if (drop_index_vec == null) {
				drop_index_vec = new Vector();
			}

			for (int vi = 0; vi < drop_index_vec.size(); vi++) {
				XIndex index = (XIndex) drop_index_vec.elementAt(vi);
				StringBuilder out = new StringBuilder();
				SchemaUtil.generateDropIndexStatement(out, xtable.name,	index.name);
				manualVec.addElement(out.toString());
			}
			if (xcol.notnull) {
				manualVec.addElement("ALTER TABLE " + tablename	+ " MODIFY " + colname + " NULL ");
			}
			manualVec.addElement("UPDATE " + tablename + " SET " + colname	+ " = NULL ");
			manualVec.addElement(query);
			manualVec.addElement("UPDATE " + tablename + " U SET " + colname + " = ( SELECT " + colname + " FROM " + temp_table + " T  WHERE U.ROWID=T.ROW_ID) ");
			if (xcol.notnull) {
				manualVec.addElement("ALTER TABLE " + tablename	+ " MODIFY " + colname + " NOT NULL ");
			}
			manualVec.addElement("ALTER TABLE " + tablename	+ " ENABLE PRIMARY KEY ");

			if (drop_index_vec != null) {
				for (int vi = 0; vi < drop_index_vec.size(); vi++) {
					XIndex index = (XIndex) drop_index_vec.elementAt(vi);
					StringBuilder out = new StringBuilder();
					SchemaUtil.generateAlterIndexStatement(out, xtable.name, xtable, index);
					manualVec.addElement(out.toString());
				}
			}

			// The -- entries are written into the manual file as separators around the final
			// temp-table drop.
			manualVec.addElement("--");
			manualVec.addElement("-- drop the temp table");
			manualVec.addElement("--");
			manualVec.addElement("DROP TABLE " + temp_table + " ");
			manualVec.addElement("--");
			added = true;
		}
		return added;

	}

	/**
	 * Writes one name:key=value line per entry to the debug stream, so openDebugStream must have
	 * run first, as mainProxy and runPatch ensure. An entry whose write fails is logged, and the
	 * remaining entries are still written.
	 */
	private static void dumpMap(String name, HashMap map) {
		Iterator iter_tmp = null;
		byte[] s = name.getBytes();
		for (iter_tmp = map.keySet().iterator(); iter_tmp.hasNext();) {
			try {
				String key = (String) iter_tmp.next();
				String val = map.get(key).toString();
				debugStream.write(s);
				debugStream.write(colonBytes);
				debugStream.write(key.getBytes());
				debugStream.write(equalsBytes);
				debugStream.write(val.getBytes());
				debugStream.write(lineSeparatorBytes);
			} catch (Exception ex) {
				logger.log(Level.SEVERE,"Exception",ex);
			}
		} // iter
	}

	/**
	 * Silently drops the message when the debug stream is closed, which runPatch does in its
	 * finally block.
	 */
	public static void debug(Object m) {
		try {
			if (debugStream != null) {
				debugStream.write(m.toString().getBytes());
				debugStream.write(lineSeparatorBytes);
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE,"Exception", ex);
		}
	}

	/**
	 * Decides whether an existing column (origXCol, as diffColumns passes it) already satisfies
	 * the wanted one (needChangeXCol) on datatype, MySQL signedness, nullability and default. Each
	 * failing check is logged, and the result is false if any check fails.
	 */
	public static boolean isSimilarColumn(String tablename, XColumn origXCol, XColumn needChangeXCol) {
		boolean withCheck = true;
		String offenderName = tablename == null ? origXCol.name : tablename + "." + origXCol.name;

		// Datatype differences that are tolerated: an existing BIT for a wanted tinyint(1), any
		// existing ntext or wanted gfttimestamp, and types that are equal after compatibleDatatype
		// mapping.
		if (!origXCol.datatype.equalsIgnoreCase(needChangeXCol.datatype)) {
			if ("tinyint(1)".equals(needChangeXCol.datatype)
					&& "BIT".equalsIgnoreCase(origXCol.datatype)) {
				// This is valid
				logger.log(Level.FINE,"... donothing...");
			} else if ("ntext".equalsIgnoreCase(origXCol.datatype)
					|| "gfttimestamp".equalsIgnoreCase(needChangeXCol.datatype)) {
				logger.log(Level.FINE,"... donothing...");
			} else if (!SchemaUtil.compatibleDatatype(origXCol.datatype)
					.equalsIgnoreCase(SchemaUtil.compatibleDatatype(needChangeXCol.datatype))) {
				boolean ignoreFlag = true;

				String schmDbDataType = SchemaUtil.compatibleDatatype(origXCol.datatype);
				String xtDbDataType = SchemaUtil.compatibleDatatype(needChangeXCol.datatype);
				// Ignore datatype differs if schema's varchat length is > xt'e
				// varchat length
				if (schmDbDataType.startsWith("varchar(") && xtDbDataType.startsWith("varchar(")) {
					int schmLength = Integer.parseInt(schmDbDataType.substring(8, schmDbDataType.indexOf(')')));
					int xtLength = Integer.parseInt(xtDbDataType.substring(8, xtDbDataType.indexOf(')')));
					if (schmLength > xtLength) {
						ignoreFlag = false;
						logger.log(Level.INFO, "Skipping column update. Column: " + offenderName	+ " datatype differs. Schema: '"+ origXCol.datatype + "' XT : '"+ needChangeXCol.datatype + "' comp_schema='"+ SchemaUtil.compatibleDatatype(origXCol.datatype) + "' comp_xt='"+ SchemaUtil.compatibleDatatype(needChangeXCol.datatype) + "'");
					}
				}

				if (ignoreFlag) {
					logger.log(Level.INFO,"Column: " + offenderName	+ " datatype differs. Schema: '"+ origXCol.datatype + "' XT : '"+ needChangeXCol.datatype + "' comp_schema='"+ SchemaUtil.compatibleDatatype(origXCol.datatype) + "' comp_xt='"+ SchemaUtil.compatibleDatatype(needChangeXCol.datatype) + "'");
					withCheck = false;
				}
			}// datatype check
		}

		// On MySQL, signedness is not compared for wanted auto-increment or bigint columns.
		if (ConnectionUtil.databaseType == ConnectionUtil.MYSQL_TYPE) {
			if (needChangeXCol.autoincrement) {
				// do nothing
				logger.log(Level.FINE,"... donothing...");
			} else if (needChangeXCol.datatype.startsWith("bigint")) {
				// unsigned differences are not checked for bigint columns
				logger.log(Level.FINE,"... donothing...");
			} else if (origXCol.unsigned != needChangeXCol.unsigned) {
				logger.log(Level.INFO,"Column: " + offenderName	+ " unsigned differs. Schema: '"+ origXCol.unsigned + "' XT : '"+ needChangeXCol.unsigned + "' (datatype:"+ needChangeXCol.datatype + ")");
				withCheck = false;
			}
		}

		// Nullability is not compared for wanted gfttimestamp columns or for columns marked
		// tsidautoincrement.
		if (origXCol.notnull != needChangeXCol.notnull && !"gfttimestamp".equalsIgnoreCase(needChangeXCol.datatype) && needChangeXCol.tsidautoincrement == false) {
			logger.log(Level.INFO,"Column: " + offenderName	+ " notnull differs. Schema: '"
					+ origXCol.notnull + "' XT : '"
					+ needChangeXCol.notnull + "' ");
			withCheck = false;
		}
		if (!CheckSchema.checkDefaultValue(needChangeXCol, origXCol)) {
			logger.log(Level.INFO,"Column: " + offenderName
					+ " default_value differs. Schema: '"
					+ origXCol.default_value + "' XT : '"
					+ needChangeXCol.default_value + "' ");
			withCheck = false;
		}
		return withCheck;
	}

	/**
	 * Runs the configured default-value updaters after dbinstallProcess. With a name, only that
	 * conf entry runs, and an unknown name throws. Otherwise every conf entry and then every
	 * plugin_post entry runs. When a type is given, an entry runs only if its type matches
	 * case-insensitively.
	 */
	public void doPatchConfigProcess(String name, String type) throws Exception {
		if (trialMode) {
			logger.log(Level.INFO,"trail value is true. Skipping doPatchConfigProcess execution ...");
			return;
		}

		dbinstallProcess(nickname);

		if (name != null) {
			Hashtable current = (Hashtable) confMap.get(name);
			if (current == null) {
				throw new Exception(" Name " + name	+ " not found in the conf file.");
			}
			runDefaultValueUpdate(current);
		} else {
			for (Iterator iter = confMap.keySet().iterator(); iter.hasNext();) {
				String key = (String) iter.next();
				Hashtable current = (Hashtable) confMap.get(key);
				String value_type = (String) current.get("type");
				if (type != null && !type.equalsIgnoreCase(value_type)) {
					continue;
				}
				runDefaultValueUpdate(current);
			}

			for (Iterator iter = pluginPostMap.keySet().iterator(); iter.hasNext();) {
				String key = (String) iter.next();
				Hashtable current = (Hashtable) pluginPostMap.get(key);

				String value = (String) current.get("type");
				if (type != null && !type.equalsIgnoreCase(value)) {
					continue;
				}
				runDefaultValueUpdate(current);
			}
		}
	}

	/**
	 * Runs one updater on its own connection with auto-commit off, committing on success and
	 * rolling back on failure. The failure is logged and not rethrown, so doPatchConfigProcess
	 * goes on with the next entry.
	 */
	private static void runDefaultValueUpdate(Hashtable current) throws Exception {
		File xfile = (File) current.get("xfile");
		String name = (String) current.get("name");
		if(progressMonitor != null) {
		    progressMonitor.addProgress(0,"Processing default value: " + xfile);
		}
		logger.log(Level.INFO,"Processing file name - " + xfile + " (name=" + name + ").");
		long start = System.currentTimeMillis();
		DefaultValueUpdateInterface dvui = (DefaultValueUpdateInterface) current.get("class");
		Connection connection = null;
		try {
			connection = DatabaseUtil.getConnection();
			connection.setAutoCommit(false);
			// The updater gets the data file's absolute path. Auto-commit is checked again before
			// the commit, so an updater that turned it back on gets no explicit commit.
			dvui.updateDefaultValue(connection, xfile.getAbsolutePath());
			if (connection.getAutoCommit() == false) {
				connection.commit();
			}
			connection.setAutoCommit(true);
		} catch (Exception ex) {
			logger.log(Level.SEVERE,"Exception", ex);
			if (connection != null && connection.getAutoCommit() == false) {
				connection.rollback();
			}
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception ex) {
					logger.log(Level.INFO,"Exception",ex);
				}
			}
		}
		long end = System.currentTimeMillis();
		logger.log(Level.INFO,"  ..... took " + (end - start) + " millisecond");
	}

	/**
	 * Registers conf and plugin_post elements of the config XML, found at any depth. It then adds
	 * a plugin_<name> entry for each plugin whose sqlscript/patch_config.xml exists under the
	 * config file's folder. A missing plugin file only produces a warning; a name already in
	 * confMap throws.
	 */
	private static void loadConfigFile(String filename) throws Exception {
		File xml_file = new File(filename);
		String baseDir = xml_file.getParent();
		if (baseDir == null) {
			baseDir = ".";
		}
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(xml_file);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setIgnoringElementContentWhitespace(true);
			// External entities are turned off and entity references are not expanded, so parsing
			// does not pull in other files or URLs named in the document.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(inputStream);
			// Find all elements ignoring the document hirearchy
			NodeList conf_nl = document.getElementsByTagName("conf");
			if (conf_nl != null) {
				parseConfElements(conf_nl, baseDir, xml_file, confMap);
			}

			// start plugin table processing
			NodeList plugin_post_nl = document.getElementsByTagName("plugin_post");
			if (plugin_post_nl != null) {
				parseConfElements(plugin_post_nl, baseDir, xml_file,	pluginPostMap);
			}
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception ex) {
				logger.log(Level.SEVERE,"Exception",ex);
			}
		}

		for (int i = 0; i < pluginNames.length; i++) {
			String name = "plugin_" + pluginNames[i];
			// Plugin entries always use DefaultValueUpdate; unlike the entries from
			// parseConfElements, they carry no type and are not given the progress monitor or
			// loaded here.
			String clname = "com.rennero.raymedi.common.util.DefaultValueUpdate";
			String new_file = pluginsDir + fileSeparator + pluginNames[i]
					+ fileSeparator + "sqlscript" + fileSeparator
					+ "patch_config.xml";
			new_file = DefaultValueUpdate.getRealFilename(new_file);
			xml_file = new File(baseDir + fileSeparator + new_file);
			if (xml_file.exists() == false) {
				logger.log(Level.INFO,"WARNING: plugin " + pluginNames[i] + " patch config not found");
				continue;
			}
			Hashtable addHash = new Hashtable();
			DefaultValueUpdateInterface tmp = null;
			try {
				Class class_obj = Class.forName(clname);
				if (!DefaultValueUpdateInterface.class.isAssignableFrom(class_obj)) {
					throw new Exception("Class "+ clname+ " is not an interface of com.rennero.raymedi.common.util.DefaultValueInterface");
				} else {
					tmp = (DefaultValueUpdateInterface) class_obj.newInstance();
				}
			} catch (Exception ex) {
				logger.log(Level.SEVERE,"Exception",ex);
			}
			if (tmp == null) {
				throw new Exception("Unexcepected class definition");
			}
			addHash.put("name", name);
			addHash.put("xfile", xml_file);
			addHash.put("class", tmp);
			// Duplicate definition should not exist in the conf file.
			if (confMap.get(name) != null) {
				throw new Exception(
						"Duplicate name attribute '"
								+ name
								+ "' exists in file: "
								+ filename);
			} else {
				confMap.put(name, addHash);
			}
		}

	}

	/**
	 * Turns each element into a Hashtable entry keyed by its name attribute. The xmlfile path is
	 * resolved against baseDir and must exist, and the class is loaded by name and must implement
	 * DefaultValueUpdateInterface. DefaultValueUpdate instances also get the progress monitor and
	 * load their data file at once. Errors inside that try are logged, and only a missing instance
	 * throws, so an entry whose loadConfigFile fails is still registered.
	 */
	private static void parseConfElements(NodeList conf_nl, String baseDir,	File xml_file, HashMap xmlMap) throws Exception {
		for (int i = 0; i < conf_nl.getLength(); i++) {
			Element element = (Element) conf_nl.item(i);
			Hashtable addHash = new Hashtable();
			String name = element.getAttribute("name");
			String clname = element.getAttribute("class");
			String new_file = element.getAttribute("xmlfile");
			String type = element.getAttribute("type");
			if (name == null) {
				throw new Exception("name property should not be null");
			}
			if (clname == null) {
				throw new Exception("class property should not be null");
			}
			if (new_file == null) {
				throw new Exception("xmlfile property should not be null");
			}
			new_file = DefaultValueUpdate.getRealFileNamePath(baseDir, new_file);
			File data_file = new File(new_file);
			if (data_file.exists() == false) {
				throw new Exception("Xml file " + data_file	+ " not found from the definition in "	+ xml_file.getAbsolutePath() + " for name=" + name	+ " class=" + clname + " ");
			}
			DefaultValueUpdateInterface tmp = null;
			try {
				Class class_obj = Class.forName(clname);
				if (!DefaultValueUpdateInterface.class.isAssignableFrom(class_obj)) {
					throw new Exception("Class "+ clname+ " is not an interface of com.rennero.raymedi.common.util.DefaultValueInterface");
				} else {
					tmp = (DefaultValueUpdateInterface) class_obj.newInstance();
					if(tmp instanceof DefaultValueUpdate) {
	                    DefaultValueUpdate dvu = (DefaultValueUpdate) tmp;
	                    dvu.setProgressMonitor(progressMonitor);
	                    dvu.loadConfigFile(new_file);
					    }
				}
			} catch (Exception ex) {
				logger.log(Level.SEVERE,"Exception",ex);
			}
			if (tmp == null) {
				throw new Exception("Unexcepected class definition");
			}
			addHash.put("name", name);
			if(type != null) {
				addHash.put("type",type);
			}

			addHash.put("xfile", data_file);
			addHash.put("class", tmp);
			// Duplicate definition should not exist in the conf file.
			if (xmlMap.get(name) != null) {
				throw new Exception(
						"Duplicate name attribute '"
								+ name
								+ "' exists in config file: ");
			} else {
				xmlMap.put(name, addHash);
			}
		} // for
	}

	/**
	 * Runs one patch cycle against the database that the static connection settings currently
	 * point to. It returns 1 only in DBSIM mode, after the comparison, to tell callers to stop;
	 * otherwise it returns 0, also after an exception, which is only logged. The connection and
	 * debug stream are closed on every exit, including the early returns.
	 */
	private static int runPatch() {
		Connection connection = null;
		long start=0;
		try {
          if(progressMonitor != null) {
            progressMonitor.addProgress(0, "Patch Pre started...");
          }
			// mainProxy opens the stream for the first run. Later runs reopen it, and
			// openDebugStream renames the previous file to a .0 copy first.
			if (debugStream == null) {
				openDebugStream();
			}

			connection = DatabaseUtil.getConnection();

			// patch sql logic - no rollback possibility.
			if (simMode) {
				logger.log(Level.FINE,"... donothing...");
			} else if (trialMode) {
				logger.log(Level.FINE,"... donothing...");
			} else {
				// Reached only outside SIM and TRIAL, which skip every pre script. onlyPatchPre
				// and onlyPatchPost run their one list and return before any comparison.
				if (onlyPatchPre) {
					logger.log(Level.INFO,"patch_sql_pre.size() - "	+ preSqlList.size());
					for (int i = 0; i < preSqlList.size(); i++) {
						PatchSQL ptSQLComp = preSqlList.get(i);
						logger.log(Level.INFO,"Patch PRE - " + ptSQLComp.getFileName());
						ptSQLComp.executeSQL(connection, true);
					}
					return 0;
				} else if (onlyPatchPost) {
					for (int i = 0; i < postSqlList.size(); i++) {
						logger.log(Level.INFO,"Processing post operation....");
						PatchSQL patchSQL = postSqlList.get(i);
						patchSQL.executeSQL(connection, true);
					}
					return 0;
				} else {
					if (runPatchPre) {
						for (int i = 0; i < preSqlList.size(); i++) {
							PatchSQL ptSQLComp = preSqlList.get(i);
							logger.log(Level.INFO,"Patch PRE - "+ ptSQLComp.getFileName());
							ptSQLComp.executeSQL(connection, true);
						}
					} else {
						logger.log(Level.FINE,"... donothing...");
					}
				}
			}
            if(progressMonitor != null) {
              progressMonitor.addProgress(5, "Patch Pre completed");
            }
			PatchDBInfo xmlectionInfo = null;


			// patch sql.xml logic ends here ...

			if (schemaPatch) {
				// In SIM mode the existing side is built from the schema.sim.list files, not the
				// database, and the result is cached under default so that later runs in this call
				// reuse it.
				if (simMode) {
					xmlectionInfo = infoCache.get("default");
					if (xmlectionInfo == null) {
						xmlectionInfo = new PatchDBInfo();
						LinkedHashMap schema = new LinkedHashMap(500);
						for (int i = 0; i < schemaSimList.size(); i++) {
							String filename = schemaSimList.get(i);
							SchemaXmlParser.parseDataDictionary(filename,schema, true);
						}
						compareTablesDefault(xmlTables, schema, xmlectionInfo);
						infoCache.put("default", xmlectionInfo);
					}
				} else {
					// A stored PATCH_DB_VERINFO is a key into infoCache, and an empty value means
					// a crawl; a failed read is logged and the empty default is kept.
					String existingVersionInfo = "";
					try {
						existingVersionInfo=DatabaseUtil.getProjectProperty("PATCH_DB_VERINFO");
					}catch(Exception ex){
						logger.log(Level.SEVERE,"Exception",ex);
					}
					if(existingVersionInfo.length() > 0) {
						xmlectionInfo = infoCache.get(existingVersionInfo);
					}
					if (xmlectionInfo == null) {
						if (progressMonitor != null) {
							progressMonitor.addProgress(0, "Reading Schema started...");
						}
						LinkedHashMap schema = new LinkedHashMap(500);
						DBSchemaCrawler.startDebugOut(
								"log" + File.separator + "schemadebug_" + nickname	+ ".sql");
						DBSchemaCrawler.getInfo(schema);
						DBSchemaCrawler.stopDebugOut();
						if (progressMonitor != null) {
							progressMonitor.addProgress(15, "Reading Schema Completed");
						}

						debug("schema_ht=");
						dumpMap("schema_ht", schema);
						xmlectionInfo = new PatchDBInfo();
						xmlectionInfo.id = ConnectionUtil.db_name;
						if (progressMonitor != null) {
							progressMonitor.addProgress(0, "Comparing Tables started...");
						}
						compareTablesDefault(xmlTables, schema, xmlectionInfo);

						if (progressMonitor != null) {
							progressMonitor.addProgress(5, "Compared Tables Completed");
						}

						if(existingVersionInfo.length() > 0){
							infoCache.put(patchVersionInfo, xmlectionInfo);
						}
					} else {
						logger.log(Level.INFO,"Skiping crawl:  - using id: "	+ xmlectionInfo.id);
					}
				}
			}
			else if (incremental) {
				runIncrementalPatch(connection);
			}

			// DBSIM stops here, after compareTables has already written the commands to the log
			// file, without executing anything.
			if(dbSimMode) {
				return 1;
			} else {
				PatchDB patchDB = new PatchDB();
				// A run limited by -name or -type executes only the config updaters, not the
				// schema statements or the post scripts; incremental runs already executed their
				// scripts above.
				if (confName == null && confType == null) {
				    // Here it should be patch schema first and later dml...
				    if(!incremental) {
				        patchDB.process(connection, xmlectionInfo);
				    }

				}
				if (progressMonitor != null) {
				    progressMonitor.addProgress(0, "patch config process starting ....");
				}
				if (configFile != null) {
				   start=System.currentTimeMillis();
				   // dml operation will be taking place here ..
				   patchDB.doPatchConfigProcess(confName, confType);
				   long end = System.currentTimeMillis();
				   logger.log(Level.INFO,"Default config process took: "+(end-start)+" millisecond");
				}
				if(progressMonitor != null) {
               progressMonitor.addProgress(0, "patch config process completed ....");
             }
                //Update successful created build date in properties table.
                DatabaseUtil.setProjectProperty(connection, "PATCH_DB_BUILDDATE",CommonUtil.build_common_datetime);
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE,"Exception",ex);
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception ex) {
					logger.log(Level.SEVERE,"Exception",ex);
				}
			}
			try {
				closeDebugStream();
			} catch (Exception ex) {
				logger.log(Level.SEVERE,"Exception",ex);
			}
		} // finally
        return 0;
	}

	/**
	 * Usage text printed for help, for no arguments, and for an unresolved tenant or missing
	 * tenant options.
	 */
	private static String usageText =
				   "java PatchDB patch.properties -config configfilename [-nickname nickname] "
		      +"      [-name confname] [-type typename] [-debugfilename debugfile] "
		      +"       [-nopatchpre]       [-nopatchpost]       [-onlypatchpre] [-onlypatchpost] [SIM] [noschema] [TRIAL] [help] "
		      +"\njava PatchDB help";




	private static String multiTenantUsage = " -mt usage:: [ -mt-alldomain ] [-mt-domain <domainname> ] [ -mt-tenant <tenantid> ] "
					+"[-mt-range <start_tenantid> <end_tenantid> ] [-mt-tenant-list-file <listfile>] "
					;

	/**
	 * Logic behind main that returns an exit code: 1 only when no arguments are given, 0
	 * otherwise, with exceptions rethrown after the time log. The first argument is the properties
	 * file, and the rest are flags or option/value pairs read in any order.
	 */
	public static int mainProxy(String input_args[]) throws Exception {

		long mainStart = System.currentTimeMillis();
		// Fresh collections on every call, since the fields are static and a later call in the
		// same JVM would otherwise see the previous run's tables, scripts and cache.
		xmlTables = new LinkedHashMap(550);
		confMap = new LinkedHashMap();
		pluginPostMap = new LinkedHashMap();
		infoCache = new HashMap();

		// It is important for running the DB objects in multiple tenant ... using same tool ...
		schemaList = new ArrayList(5);
		schemaSimList = new ArrayList(5);
		patchPreList = new ArrayList(5);
		patchPostList = new ArrayList(5);
		patch_duplicate_table_list = new ArrayList(5);
		patch_skip_table_list = new ArrayList(5);
		preSqlList = new ArrayList();
		postSqlList = new ArrayList();
		incrementalSqlList = new ArrayList();
		// An English locale keeps the stored PATCH_DB_VERINFO text independent of the machine's
		// locale.
		String freshDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH).format(new Date());
		patchVersionInfo = freshDate;

		boolean multi_tenant_flag = false;
		boolean multi_tenant_all_domain_flag = false;
		boolean multi_tenant_orderby_priority_flag = false;
		String multi_tenant_domainname = null;
		String multi_tenant_tenantid = null;
		String multi_tenant_list_file = null;
		int multi_tenant_range_start = -1;
		int multi_tenant_range_end = -1;
		ErrorCount = 0;
		// Clears the updaters' duplicate-check maps left over from an earlier call in the same
		// JVM.
		CommonDefaultValueUpdater.clearDuplicateCheckHashMap();
		CreateGenReportGenerator.clearDuplicateCheckHashMap();
		
		try {

			String tmp_debug = System.getProperty("patchdb.debug");
			if ("true".equalsIgnoreCase(tmp_debug)) {
				debugEnabled = true;
			}

			if (input_args.length == 0) {
				logger.log(Level.INFO,usageText);
				return 1;
			}
			if ("help".equalsIgnoreCase(input_args[0])	|| "--help".equalsIgnoreCase(input_args[0])) {
				logger.log(Level.INFO,usageText);
				return 0;
			}

			String prop_filename = input_args[0];
			String stdout_file = null;
			// Options that take a value consume the next argument by advancing i, and -mt-range
			// consumes two.
			for (int i = 1; i < input_args.length; i++) {
				if ("SIM".equalsIgnoreCase(input_args[i])) {
					logger.log(Level.INFO,"Note: sim set to true");
					simMode = true;
				} else if ("DBSIM".equalsIgnoreCase(input_args[i])) {
					logger.log(Level.INFO,"Note: DBSIM to true, see patchdb.sql ");
					dbSimMode = true;
					runPatchPre = false;
				} else if ("TRIAL".equalsIgnoreCase(input_args[i])) {
					logger.log(Level.INFO,"Note: trial set to true");
					trialMode = true;
				} else if ("noschema".equalsIgnoreCase(input_args[i])) {
					logger.log(Level.INFO,"Note: noschema set to false");
					schemaPatch = false;
				} else if ("BASIC".equalsIgnoreCase(input_args[i])) {
					logger.log(Level.INFO,"Note: BASIC set to true");
					processIndex = false;
					processFk = false;
				} else if ("help".equalsIgnoreCase(input_args[i]) || "--help".equalsIgnoreCase(input_args[i])) {
					logger.log(Level.INFO,usageText);
					return 0;
				} else if ("-config".equalsIgnoreCase(input_args[i])) {
					configFile = input_args[i + 1];
					i++;
				} else if ("-nickname".equalsIgnoreCase(input_args[i])) {
					nickname = input_args[i + 1];
					i++;
				} else if ("-name".equalsIgnoreCase(input_args[i])) {
					confName = input_args[i + 1];
					i++;
				} else if ("-type".equalsIgnoreCase(input_args[i])) {
					confType = input_args[i + 1];
					i++;
				} else if ("-debugfilename".equalsIgnoreCase(input_args[i])) {
					debugFileName = input_args[i + 1];
					i++;
				} else if ("-onlypatchpre".equalsIgnoreCase(input_args[i])) {
					onlyPatchPre = true;
				} else if ("-onlypatchpost".equalsIgnoreCase(input_args[i])) {
					onlyPatchPost = true;
				} else if ("-nopatchpre".equalsIgnoreCase(input_args[i])) {
					runPatchPre = false;
				} else if ("-nopatchpost".equalsIgnoreCase(input_args[i])) {
					runPatchPost = false;
				} else if ("-incremental".equalsIgnoreCase(input_args[i])) {
					incremental = true;
					schemaPatch = false;
				} else if ("-out".equalsIgnoreCase(input_args[i])) {
					stdout_file = input_args[i + 1];
					i++;
				} else if ("-opt".equalsIgnoreCase(input_args[i])) {
					logger.log(Level.FINE,"... donothing...");
				} else if ("-mt-alldomain".equalsIgnoreCase(input_args[i])) {
					multi_tenant_flag = true;
					multi_tenant_all_domain_flag = true;
				} else if ("-mt-orderbypriority".equalsIgnoreCase(input_args[i])) {
					multi_tenant_flag = true;
					multi_tenant_orderby_priority_flag = true;
				} else if ("-mt-domain".equalsIgnoreCase(input_args[i])) {
					multi_tenant_flag = true;
					multi_tenant_domainname = input_args[i + 1];
					i++;
				} else if ("-mt-tenant".equalsIgnoreCase(input_args[i])) {
					multi_tenant_flag = true;
					multi_tenant_tenantid = input_args[i + 1];
					i++;
				} else if ("-mt-range".equalsIgnoreCase(input_args[i])) {
					multi_tenant_flag = true;
					try {
						multi_tenant_range_start = Integer.parseInt(input_args[i + 1]);
						multi_tenant_range_end = Integer.parseInt(input_args[i + 2]);
						i++;
						i++;
					} catch (Exception ex) {
						throw ex;
					}
				} else if ("-mt-tenant-list-file".equalsIgnoreCase(input_args[i])) {
					multi_tenant_flag = true;
					multi_tenant_list_file = input_args[i + 1];
				} else if ("-writelog".equalsIgnoreCase(input_args[i])) {
					PatchDBCheck = true;
				} else if ("-dummy".equalsIgnoreCase(input_args[i])) {
					logger.log(Level.FINE,"... donothing...");
				} else if(input_args[i].startsWith("-mt-")) {
					logger.log(Level.INFO,"Invalid -mt- argument ..... "+input_args[i] );
					logger.log(Level.INFO,multiTenantUsage );
					logger.log(Level.INFO,"Exiting without processing....");
					return 0;
				} else {
					logger.log(Level.INFO,"Invalid argument  at " + i
							+ " value is '" + input_args[i] + "'");
				}
			}

			// -out sends System.out to the named file for the rest of the process.
			if (stdout_file != null) {
				try {
					PrintStream out_redir = new PrintStream(new BufferedOutputStream(new FileOutputStream(stdout_file)));
					System.setOut(out_redir);
				} catch (Exception ex) {
					logger.log(Level.SEVERE,"Exception",ex);
					throw ex;
				}
			}
			// Default debug file name, such as patchdb_hq_debug.txt for nickname hq.
			if (debugFileName == null) {
				if (nickname == null) {
					debugFileName = "patchdb_debug.txt";
				} else {
					debugFileName = "patchdb_" + nickname + "_debug.txt";
				}
			}

			StringBuilder dd = new StringBuilder(4096);
			dd.append(lineSeparator).append("config_filename=" + configFile + " name=" + confName + " type=" + confType);
			dd.append(lineSeparator).append("multi_tenant=" + multi_tenant_flag ); 
			dd.append(lineSeparator).append("multi_tenant_opt_all=" + multi_tenant_all_domain_flag+" orderby="+multi_tenant_orderby_priority_flag ); 
			dd.append(lineSeparator).append("tenant_list_file=" +multi_tenant_list_file );
			dd.append(lineSeparator).append("tid=" + multi_tenant_tenantid + " dname=" + multi_tenant_domainname );
			dd.append(lineSeparator).append("range_start=" + multi_tenant_range_start + " range_end="+ multi_tenant_range_end ); 
			dd.append(lineSeparator)
					.append("onlypatchpre = " + onlyPatchPre	+ " onlypatchpost = " + onlyPatchPost);
			dd.append(lineSeparator).append("ConnectionUtil props = "	+ ConnectionUtil.debugInfo());
			logger.log(Level.INFO,dd.toString());

			// The log folder under the working directory holds the debug file, the command log and
			// the manual script, so it is created before any of them is opened.
			File log = new File("log");
			log.mkdirs();

			openDebugStream();

			Properties props = new Properties();
			InputStream inputStream = null;
			try {
				File propertyFile = new File(prop_filename);
				inputStream = new FileInputStream(propertyFile);
				props.load(inputStream);
				// Relative script paths resolve against the properties file's folder, or against .
				// when the name has no folder part.
				baseDir = propertyFile.getParent();
				if (baseDir == null) {
					baseDir = ".";
				}
			} catch (Exception ex) {
				throw ex;
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (Exception ex) {
						logger.log(Level.SEVERE,"Exception",ex);
						throw ex;
					}
				}
			}

			loadProperties(props);
			
            if(progressMonitor != null) {
               progressMonitor.addProgress(0, "Parse Data dictionary started...");
            }
			// Script and dictionary files are parsed only for full runs; with -name or -type only
			// the config file is loaded. Dictionary parsing is also skipped for -onlypatchpre and
			// -onlypatchpost. Incremental runs load the version folder instead and return 0 at
			// once when its property is missing.
			if (confName == null && confType == null) {
				for (int i = 0; i < patchPreList.size(); i++) {
					PatchSQL ptSQLComp = new PatchSQL();
					ptSQLComp.parseXml(baseDir + fileSeparator	+ patchPreList.get(i));
					preSqlList.add(ptSQLComp);
				}

				for (int i = 0; i < patchPostList.size(); i++) {
					PatchSQL ptSQLComp = new PatchSQL();
					ptSQLComp.parseXml(baseDir + fileSeparator	+ patchPostList.get(i));
					postSqlList.add(ptSQLComp);
				}

				if (onlyPatchPre || onlyPatchPost) {
					logger.log(Level.FINE,"... donothing...");
				} else {
					if(!incremental){
						long start = System.currentTimeMillis();
						logger.log(Level.INFO,"..... Schema list length ..... "	+ schemaList.size());
						for (int i = 0; i < schemaList.size(); i++) {
							String filename = schemaList.get(i);
							logger.log(Level.INFO,"..... Parsing ..... " + filename);
							SchemaXmlParser.parseDataDictionary(baseDir + fileSeparator	+ filename, xmlTables, true);
						}
						long end = System.currentTimeMillis();
						logger.log(Level.INFO,"Time took to parse the data dictionary: "+(end-start)+" ms");
						debug("xml_ht=");
						dumpMap("xml_ht", xmlTables);
					}
					else{
						// This will load and sort the file which need to be processed in xml for incremental scripts.
						int result = loadIncrementalSql(props);
						if(result == 0) {
							return 0;
						}
					}
				}
			}
            if(progressMonitor != null) {
              progressMonitor.addProgress(5, "completed parse data dictionary XML...");
            }
			if (nickname == null) {
				patchSqlFileName = "patchdb.sql";
			} else {
				patchSqlFileName = "patchdb_" + nickname + ".sql";
			}
			logger.log(Level.INFO,"Config file Name : " + configFile);
			if (configFile != null) {
				loadConfigFile(configFile);
			}
            // Three ways to run: one runPatch without tenants or multiple_database, one per row of
            // dsname_info with dataSourceName set first, or one per selected tenant. A runPatch
            // result of 1 (DBSIM) ends the first two at once.
            multipleDatabase = Boolean.parseBoolean(ConnectionUtil.getDBConfigProperty("multiple_database"));
            if(!(multi_tenant_flag) && !(multipleDatabase)){
    			int result = runPatch();
    			if(result == 1) {
    				logger.log(Level.INFO," schema comparison done, exit now");
    				return 0;
    			}
			}
            else if(!(multi_tenant_flag) && multipleDatabase){
                String query = "select conn_name  from dsname_info";
                
                ResultSet resultSet = DatabaseUtil.getResultSet(query);
                while(resultSet.next()){
                    long dbStart = System.currentTimeMillis();
                    dataSourceName=resultSet.getString(1);
                    logger.log(Level.INFO,"Patch starts for : "+dataSourceName);
                    int result = runPatch();
                    long dbEnd = System.currentTimeMillis();
                    long timeTotal = (dbEnd-dbStart)/1000;
                    logger.log(Level.INFO,"Time taken to apply patch for "+ dataSourceName +" :"+timeTotal+" sec");
                    if(result == 1) {
                        logger.log(Level.INFO," schema comparison done, exit now");
                        return 0;
                    }
                }

            }
			else { 

				// Duplicate checks in both updaters are turned off for tenant runs.
				CommonDefaultValueUpdater.setComDefValueDuplicateChk(false);
				CreateGenReportGenerator.setGenReportDuplicateChk(false);

				ArrayList tenantlist = null;

				// Tenant selection, where the first match wins: -mt-tenant, -mt-domain,
				// -mt-alldomain, -mt-range, -mt-tenant-list-file. An unknown tenant or domain, or
				// none of these options, prints the usage and returns 0.
				if(multi_tenant_tenantid != null ) {
					TenantInfo tenantinfo = MultiTenantUtil.getTenantInfo(multi_tenant_tenantid,null);
					if(tenantinfo == null) {
						logger.log(Level.INFO,"Could not able to get the tenantid "+multi_tenant_tenantid )	;
						logger.log(Level.INFO,usageText);
						return 0;
					}
					tenantlist = new ArrayList(1);
					tenantlist.add(tenantinfo);
				}
				else if(multi_tenant_domainname != null) {
					TenantInfo tenantinfo = MultiTenantUtil.getTenantInfo(null,multi_tenant_domainname);
					if(tenantinfo == null) {
						logger.log(Level.INFO,"Could not able to get the domain  "+multi_tenant_domainname )	;
						logger.log(Level.INFO,usageText);
						return 0;
					}
					tenantlist = new ArrayList(1);
					tenantlist.add(tenantinfo);
				}
				else if(multi_tenant_all_domain_flag ) {

					// With priority ordering, tenants with status 1 come first and those with
					// status 0 after, each group ordered by tenant id and appended to one list
					// over a single connection.
					if(multi_tenant_orderby_priority_flag) {

						// Need to get this tenantlist with priority merchants first ...
						tenantlist = new ArrayList(500);						
						
						// Priority customers first
						// Followed by all other customers.
						String query = " SELECT TENANT_ID,TENANT_DOMAIN_NAME,TENANT_DB_URL,TENANT_STATUS from tenant_info ";
						String query_p = query + " where TENANT_STATUS=1 order by TENANT_ID";
						String query_np = query + " where TENANT_STATUS=0 order by TENANT_ID";
						
						Connection mt_con=null;
						
						try {
							mt_con = DatabaseUtil.getConnection();
							CommonUtil.getTenantList(tenantlist,mt_con,query_p);
							
							CommonUtil.getTenantList(tenantlist,mt_con,query_np);
							
						}
						catch(Exception ex) {
							throw ex;
						}
						finally
						{
							if(mt_con != null) {
								try { mt_con.close(); } catch(Exception ex) { throw ex; }
							}
						}
					}
					else {
						tenantlist = CommonUtil.getAllDomainsList(-1,-1,multi_tenant_orderby_priority_flag);
					}
				}
				else if(multi_tenant_range_start != -1 && multi_tenant_range_end != -1) {
					tenantlist = CommonUtil.getAllDomainsList(multi_tenant_range_start,multi_tenant_range_end,multi_tenant_orderby_priority_flag);
				}
				else if(multi_tenant_list_file != null) {
					tenantlist = CommonUtil.getAllDomainsList(multi_tenant_list_file);
				}
				else {
					logger.log(Level.INFO,"Invalid usage .... options ....");
					logger.log(Level.INFO,usageText);
					return 0;
				}
				
				SetupConfig.IS_MULTI_TENANT_ENABLED = true;

				int tenantlist_size = tenantlist.size();
				// Notification settings are read from the base database.
				String dbPatchMessage = null;
				String longPollURL = null;
				// The long-poll URL and patch message are read once from the base database, and
				// only when there is at least one tenant.
				if(tenantlist_size >0) {
					Connection connection1 = null;
					
					try {
					connection1 = ConnectionUtil.getBaseDBConnection();
					longPollURL = DatabaseUtil.getProjectProperty(connection1,"LONG_POLL_SERVER_URL");
					dbPatchMessage = DatabaseUtil.getProjectProperty(connection1,"DB_PATCH_MESSAGE");
					}
					catch(Exception ex) {
						throw ex;
					}
					finally
					{
						if(connection1 != null) {
							try { connection1.close(); } catch(Exception ex) { throw ex; }
						}	
					}
				}
				for(int listi = 0; listi < tenantlist_size; listi++) {
					TenantInfo tinfo = (TenantInfo) tenantlist.get(listi);
					logger.log(Level.INFO,"=================================================================");
					logger.log(Level.INFO," =========== Processing id: "+tinfo.tenant_id+" domain: "+tinfo.tenant_domain_name );
					try {
						// Sets the static tenant host and ConnectionUtil.db_name for this tenant
						// before any of its connections are opened.
						SetupConfig.standalone_tenant_host = tinfo.tenant_id+"";
						ConnectionUtil.db_name = tinfo.getDBName();
						long start = System.currentTimeMillis();

						int tenantid = tinfo.tenant_id;

						ResultSet resultSet = null;
						Connection connectionMI = null;
	                    try{
	                        connectionMI = ConnectionUtil.getConnection();
	                        // The cross join returns a row only when both properties exist, so if
	                        // either is missing, both fall back to "0"; a null value also becomes
	                        // "0". These values override the properties file and steer
	                        // runIncrementalPatch.
	                        String query = "select ifnull(a.prop_value,'0')  market , ifnull(b.prop_value,'0') vertical from project_properties a , project_properties b where a.prop_name='MARKET' and b.prop_name='VERTICAL'";
	                        resultSet = DatabaseUtil.getResultSet(connectionMI,query);
	                        if(resultSet.next()){
	                            market = resultSet.getString("market");
	                            vertical = resultSet.getString("vertical");
	                        }
	                        else {
	                            logger.log(Level.INFO,"ERROR : Unable to set market/vertical for tenant - "+tenantid );
	                            logger.log(Level.INFO,"Using default market/vertical value");
	                            market = "0";
	                            vertical = "0";
	                        }
	                    }
	                    finally{
	                        try {
	                            if(resultSet != null) {
	                                resultSet.close();
	                            }
	                            if(connectionMI != null) {
	                                connectionMI.close();
	                            }
	                        }
	                        catch(Exception ex) {
	                            logger.log(Level.SEVERE, "Exception while closing resultset, connection");
	                        }
	                    }
					
						
						// A notification goes out only when both the URL and the message are
						// non-empty.
						if(longPollURL != null && !longPollURL.isEmpty()) {
							if(dbPatchMessage != null && !dbPatchMessage.isEmpty()) {
								postNotification(tinfo.tenant_domain_name, dbPatchMessage,longPollURL);
							}
							else {
								logger.log(Level.INFO,"database patch message is either null or empty");
							}
						} else {
							logger.log(Level.INFO,"longPollURL is missing");
						}
						// The runPatch result is not checked here. An exception for one tenant,
						// for example while reading market and vertical, is logged so the next
						// tenant still runs.
						runPatch();
						long end = System.currentTimeMillis();
						double doubleMinutes = ((double)(end-start)/(double)(60 * 1000));

						logger.log(Level.INFO,"Total processing of Tenant database patch ("+(listi+1)+" of "+tenantlist_size+")  id: "+tinfo.tenant_id+" is "+(end-start)+" millisecond. ("+doubleMinutes+" minutes)");

					}
					catch(Exception ex) {
						logger.log(Level.SEVERE,"Exception while Applying Database Patch ("+(listi+1)+" of "+tenantlist_size+"). Tenant ID: "+tinfo.tenant_id 
				                   	+ ". Tenant DB: " + tinfo.getDBName(),ex);
					}
				} // for each tenant
			}
			// doPatchConfigProcess already calls dbinstallProcess on each run; this call adds one
			// more after all runs.
			dbinstallProcess(nickname);
			long mainEnd = System.currentTimeMillis();
			long timeTaken = (mainEnd-mainStart);
			double doubleMinutes = ((double)timeTaken/(double)(60 * 1000));
			double doubleHours = (doubleMinutes/60);

			logger.log(Level.INFO,"Time taken to process=" + (mainEnd - mainStart)+ " millisecond.     (" + doubleMinutes + " minutes) [" + doubleHours + " hours]");
			Connection connection = null;
			// With -writelog, the process name in the time log shows whether table creation and
			// config DDL were in scope.
			if (PatchDBCheck) {
				try {
					connection = DatabaseUtil.getConnection();
					String processName = "";
					if(schemaPatch){
                        processName = " For Table Creation";
                        if(configFile != null) {
                          processName = processName + " & For DDL (views,Functions,etc.,) ";

                        }
                    }
                    else{
                        processName = " For DDL (views,Functions,etc.,)";
                    }
                  updatePatchTimeLog(connection,processName,(mainEnd - mainStart),"Success",null);
				} catch (Exception ex) {
					logger.log(Level.SEVERE,"Exception",ex);
				} finally {
					if (connection != null) {
						try {
							connection.close();
						} catch (Exception ex) {
							logger.log(Level.SEVERE,"Exception",ex);
						}
					}
				}
			}

		} catch (Exception ex) {
			logger.log(Level.SEVERE,"Exception",ex);
					logger.log(Level.INFO,"Exception:::::::::::" + ex.getMessage() + "\n\n\n");
			// On failure the time log gets a Failure entry with the message before the exception
			// is rethrown to main, which then exits with 1.
			if (PatchDBCheck) {
				long mainEnd = System.currentTimeMillis();
				long timeTaken = mainEnd-mainStart;
				Connection connection = null;
				try {
					connection = DatabaseUtil.getConnection();
                    String processName = "";
                    if(schemaPatch){
                        processName = " For Table Creation";
                        if(configFile != null) {
                            processName = processName + " & For DDL (views,Functions,etc.,) ";
                        }
                    }
                    else{
                        processName = " For DDL (views,Functions,etc.,)";
                    }
                    updatePatchTimeLog(connection,processName,timeTaken,"Failure",ex);
				} catch (Exception exc) {
					logger.log(Level.SEVERE,"Exception",exc);
				} finally {
					if (connection != null) {
						try {
							connection.close();
						} catch (Exception exc) {
							logger.log(Level.SEVERE,"Exception",exc);
						}
					}
				}
			}
			throw ex;
		}

		return 0;
	}

    /**
     * POSTs the JSON to <longPollURL>/notification; the returned response is ignored.
     */
    public static void postNotification(String domainName, String dbPatchMessage, String longPollURL) throws IOException {
        String notificationData = generatePatchNotificationMessage(domainName, dbPatchMessage);
        logger.log(Level.INFO, "notificationData    :  "+ notificationData);
        HttpUtils.getHttpResponse(longPollURL + "/notification", "POST", null,notificationData);
    }

    /**
     * Builds a JSON object whose one member, notification, holds domainName as a one-element list
     * and message. A null domain becomes "all".
     */
    public static String generatePatchNotificationMessage(
            String domainName, String dbPatchMessage) throws IOException {

        Map notificationBody = new HashMap();
        Map notification = new HashMap();
        List domainNameList = new ArrayList(1);
        if (domainName == null) {
            domainName = "all";
        }
        domainNameList.add(domainName);
        notification.put("domainName", domainNameList);
        notification.put("message", dbPatchMessage);
        notificationBody.put("notification",notification);
        return jsonMapper.writeValueAsString(notificationBody);
    }

    /**
     * Marks connection setup as standalone, then exits with mainProxy's code, or with 1 if it
     * throws.
     */
    public static void main(String[] args) {
		SetupConfig.connection_standalone = true;
		int res=0;
		try
		{
			res = mainProxy(args);
		} catch (Exception ex) {
			logger.log(Level.SEVERE,"Exception",ex);
			System.exit(1);
		}
		System.exit(res);
	}
    
    /**
     * Inserts the properties of db_config.ini from SetupConfig.devHelpDir into the database. For
     * nickname hq, in any case, it also generates INI properties from db_config.ini and, when it
     * exists, from install.ini; it returns quietly when install.ini is missing.
     */
    public static void dbinstallProcess(String nickname) throws Exception {
        DatabaseConfigGen dbgen = new DatabaseConfigGen();
        dbgen.insertINIPropertiesToDB(SetupConfig.devHelpDir + File.separator+"db_config.ini");
        if(nickname != null && nickname.equalsIgnoreCase("hq")) {
            dbgen.generateINIProperties(SetupConfig.devHelpDir + File.separator+"db_config.ini",nickname);
            String name = "install.ini";
            File f = new File(SetupConfig.devHelpDir + File.separator+name);
            if(!f.exists()){
                logger.log(Level.INFO,"**********************************************"+f.getName()+" - not exists *******************************");
                return;
            }
            dbgen.generateINIProperties(SetupConfig.devHelpDir + File.separator+name,nickname);
        }
    }

	/**
	 * Fills the file lists from the properties, then adds the create_schema.xml of each plugin
	 * listed in ../plugins.properties that exists; list order is parse order. market and vertical
	 * default to "0" and may be replaced later per tenant.
	 */
	private static void loadProperties(Properties props) throws Exception {
		loadListProperty(schemaList, props, "schema.list");
		loadListProperty(schemaSimList, props, "schema.sim.list");
		loadListProperty(patchPreList, props, "patch.pre.list");
		loadListProperty(patchPostList, props, "patch.post.list");
		loadListProperty(patch_duplicate_table_list, props,	"schema.duplicate.table.list");
		loadListProperty(patch_skip_table_list, props,"schema.skip.table.list");

		// Only an explicit property changes SchemaUtil's setting, and the value true, in any case,
		// enables it.
		String autoIncrementOriginal = props.getProperty("patch.database.autoincrement.original");
		if (autoIncrementOriginal != null) {
			SchemaUtil.setAutoIncrementOriginal("true".equalsIgnoreCase(autoIncrementOriginal));
		}

		// plugins.list adds the create_schema.xml of each listed plugin to the schema list.
		Properties plugin_props = new Properties();
		File plugin_file = new File("../plugins.properties");
		if(plugin_file.exists()) {
			InputStream inputStream = null;
			try {
				inputStream = new FileInputStream(plugin_file);
				plugin_props.load(inputStream);
			}
			catch(Exception ex) {
				throw ex;
			}
			finally
			{
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (Exception ex) {
						logger.log(Level.SEVERE,"Exception",ex);
					}
				}
			}

		}
		String plugin_list = plugin_props.getProperty("plugins.list");
		if(plugin_list != null && plugin_list.length() > 0 ) {
			pluginNames = plugin_list.split(",");
			for(int i=0; i < pluginNames.length; i++) {
				String create_schema_xml = pluginsDir+fileSeparator+pluginNames[i]+fileSeparator+"sqlscript"+fileSeparator+"create_schema.xml";
				File tmp_file = new File(create_schema_xml);
				if ( tmp_file.exists() ) {
					schemaList.add(create_schema_xml);
				}
			}
		}

		market = props.getProperty("market","0");
		vertical = props.getProperty("vertical","0");
	}

	/**
	 * Unlike with splitStatements, the drop statement is added as a single entry.
	 */
	private static void addDropFkStatement(Vector vec, String basename, XFkTable xml_fktable) {
		StringBuilder out = new StringBuilder();
		SchemaUtil.generateDropFkStatement(out, basename, xml_fktable);
		vec.addElement(out);
	}

	/**
	 * Returns, in wanted-column order, the columns that must be added or modified. A column
	 * missing from the existing table gives {"ADD", "", "true"}. A column that isSimilarColumn
	 * rejects gives {"MODIFY", "", notnull, default}, where notnull is "true" only when
	 * nullability differs and default is "true" when defaults differ, else null. Extra existing
	 * columns are never reported.
	 */
	private static LinkedHashMap diffColumns(XTable xtable, XTable schema_xtable) throws Exception {
		LinkedHashMap diff_map = new LinkedHashMap();
		LinkedHashMap t_col_ht = xtable.ht_column;

		int db_type = ConnectionUtil.databaseType;
		for (Iterator iter = t_col_ht.keySet().iterator(); iter.hasNext();) {
			String key2 = (String) iter.next();
			XColumn t_col_xcol = (XColumn) t_col_ht.get(key2);
			XColumn schema_t_col = (XColumn) getIgnoreCase(schema_xtable.ht_column,key2);
			if (diff_map.get(key2) != null) {
				logger.log(Level.FINE,"... donothing...");
				continue;
			}
			if (schema_t_col == null) {
				if (debugEnabled) {
					logger.log(Level.INFO,"Column '" + key2	+ "' not found in schema. schema_xtable.ht_column="	+ schema_xtable.ht_column);
				}

				// Each of the five known database types gets the same ADD entry, and any other
				// type throws.
				if (ConnectionUtil.databaseType == ConnectionUtil.MYSQL_TYPE) {
					diff_map.put(key2, new String[] { "ADD", "", "true" });
				} else if (ConnectionUtil.databaseType == ConnectionUtil.ORACLE_TYPE) {
					diff_map.put(key2, new String[] { "ADD", "", "true" });
				} else if (ConnectionUtil.databaseType == ConnectionUtil.MSSQL_TYPE) {
					diff_map.put(key2, new String[] { "ADD", "", "true" });
				} else if (ConnectionUtil.databaseType == ConnectionUtil.DB2_TYPE) {
					diff_map.put(key2, new String[] { "ADD", "", "true" });
				} else if (ConnectionUtil.databaseType == ConnectionUtil.POSTGRES_TYPE) {
					diff_map.put(key2, new String[] { "ADD", "", "true" });
				} else {
					logger.log(Level.INFO,"Column '" + key2	+ "' not found in schema. schema_xtable.ht_column="	+ schema_xtable.ht_column);
					throw new Exception("This case never happens.....");
				}

				continue;
			}

			if (isSimilarColumn(xtable.name, schema_t_col, t_col_xcol) == false) {

				String notnull_string = "true";
				if (schema_t_col.notnull == t_col_xcol.notnull) {
					notnull_string = "false";
				}

				String default_value_string = null;
				if (CheckSchema.checkDefaultValue(t_col_xcol, schema_t_col) == false) {
					default_value_string = "true";
				}
				String patch[] = new String[] { "MODIFY", "", notnull_string, default_value_string };
				diff_map.put(key2,patch);
			}
		}// column iterator
		return diff_map;
	}

	/**
	 * Splits a comma-separated property into the list, skipping empty pieces without trimming
	 * spaces, so "a.xml, b.xml" yields "a.xml" and " b.xml". #prodname# is first replaced by
	 * ConnectionUtil.baseProduct. A missing property leaves the list unchanged.
	 */
	private static void loadListProperty(ArrayList list, Properties props,
			String name) {
		String raw_property = props.getProperty(name);
		// Added for replacing the #prodname# with the environment variable ...
		if (raw_property != null && raw_property.indexOf("#prodname#") >= 0) {
			raw_property = raw_property.replaceAll("#prodname#", ConnectionUtil.baseProduct);
		}
		if (raw_property != null) {
			StringTokenizer std = new StringTokenizer(raw_property, ",");
			while (std.hasMoreElements()) {
				list.add((String) std.nextElement());
			}
		}
	}

	/**
	 * Returns 0 only when incremental.schema.dir is missing. Otherwise it parses every plain file
	 * in <dir>/<database type name in lower case> and returns 1, even when that folder is missing
	 * or empty.
	 */
	private static int loadIncrementalSql(Properties props) throws Exception {
		String incrementalSqlFolder =  props.getProperty("incremental.schema.dir");
		if ( incrementalSqlFolder == null ) {
			logger.log(Level.SEVERE,"Incremental schema directory path not available. Patch execution failed.");
			return 0;
		}

		incrementalSqlFolder += fileSeparator + ConnectionUtil.getDatabaseTypeName().toLowerCase();

		File folder = new File(incrementalSqlFolder);
		File[] listOfFiles = folder.listFiles();

		if(listOfFiles != null &&  listOfFiles.length > 0 ) {		

			// File order decides execution order. Names sort as text, so 10.xml comes before 2.xml
			// unless the names are zero-padded.
			Arrays.sort(listOfFiles);//To sort in ascending(default) order

			for (File file : listOfFiles) {
				if (!file.isFile()) {
					continue;
				}
				PatchSQL patchSqlSQLComp = new PatchSQL();
				patchSqlSQLComp.parseXml(file.getAbsolutePath());
				incrementalSqlList.add(patchSqlSQLComp);
			}
		}
		return 1;
	}
	/**
	 * Runs each incremental script newer than PRODUCT_VERSION whose vertical and market, when set,
	 * match the current ones, then stores vertical, market and the highest version run. With
	 * PRODUCT_VERSION 5 and scripts 3, 6 and 8, where 8 names another market, only 6 runs and 6 is
	 * stored. A script that throws ends the loop and leaves the properties unwritten.
	 */
	private static void runIncrementalPatch(Connection connection) throws Exception {
        if(progressMonitor != null) {
          progressMonitor.addProgress(0, "Processing incremental patch....");
        }
        logger.log(Level.INFO,"Processing incremental patch....");

		Connection connection1 = connection;
		productVersion = 0L;
		try {
		  // An unreadable or non-numeric PRODUCT_VERSION is logged and treated as 0, so every
		  // matching script runs.
		  String productVersionValue = DatabaseUtil.getProjectProperty(connection1,"PRODUCT_VERSION");
		  if(CommonUtil.isNotNull(productVersionValue)) {
		    productVersion = Long.parseLong(productVersionValue);
		  }
		}
		catch(Exception ex) {
		  logger.log(Level.SEVERE,"Exception while getting product version",ex);
		}
		long lastVersionApplied = productVersion;
		for (int i = 0; i < incrementalSqlList.size(); i++) {
			PatchSQL patchSQL = incrementalSqlList.get(i);
			if(patchSQL.getVersion() <= productVersion) {
				continue;
			}

			// check vertical and market.
			String patchVertical = patchSQL.getVerticalId();
			if(CommonUtil.isNotNull(patchVertical) && ! patchVertical.equals(vertical))
			{
				continue;
			}

			String patchMarket = patchSQL.getMarketId();
			if(CommonUtil.isNotNull(patchMarket) && ! patchMarket.equals(market)) {
				continue;
			}
            if(progressMonitor != null) {
               progressMonitor.addProgress(0, " for version : "+patchSQL.getVersion());
            }
			logger.log(Level.INFO,"Executing patch for version : "+patchSQL.getVersion());
			lastVersionApplied = ( lastVersionApplied > patchSQL.getVersion() ? lastVersionApplied : patchSQL.getVersion());
			patchSQL.executeSQL(connection,false);
		}

		DatabaseUtil.setProjectProperty(connection,"VERTICAL",vertical);
		DatabaseUtil.setProjectProperty(connection,"MARKET",market);
		DatabaseUtil.setProjectProperty(connection,"PRODUCT_VERSION",""+lastVersionApplied);

	}

	// Splits a generated script at the ";==============================" separators into separate statements.
	private static void splitStatements(Vector vec, StringBuilder out) {
		String remaining = out.toString();
		while (true) {
			int idx = remaining.indexOf(";==============================");
			if (idx < 0) {
				if (remaining.length() < 5) {
					throw new RuntimeException("Invalid query .... identified ... " + out);
				}
				vec.addElement(new StringBuilder(remaining));
				return;
			}
			String statement = remaining.substring(0, idx);
			if (statement.length() < 5) {
				throw new RuntimeException("Invalid query .... identified ... " + out);
			}
			vec.addElement(new StringBuilder(statement));
			remaining = remaining.substring(idx + 31);
		}
	}

	/**
	 * Only SQL state 57016 is handled, and any other state is rethrown. The table name is taken
	 * from the message after SQLERRMC, between the next ';' and the next ','; for
	 * "SQLERRMC=7;SCH.ORDERS, ..." it is SCH.ORDERS. Without those marks the method returns
	 * without retrying. A failed REORG is logged and the statement is retried anyway, and a failed
	 * retry propagates to process.
	 */
	private static void reorgAndRetry(Connection connection1, Statement stmt,	String query, SQLException exl) throws Exception {
		if ("57016".equals(exl.getSQLState()) == false) {
			throw exl;
		}

		// Give an reorg command and redo the query ...

		String sqlmesg = exl.getMessage();
		logger.log(Level.INFO,"*** sqlmesg = " + sqlmesg);
		int idx = sqlmesg.indexOf("SQLERRMC");

		if (idx < 0) {
			logger.log(Level.INFO,"** not like reorg exception message (3) ...");
			return;
		}

		int idx1 = sqlmesg.indexOf(';', idx);

		if (idx1 <= 0) {
			logger.log(Level.INFO,"** not like reorg exception message (2)...");
			return;
		}

		int idx2 = sqlmesg.indexOf(',', idx);

		if (idx2 <= 0) {
			logger.log(Level.INFO,"** not like reorg exception message (1)...");
			return;
		}

		String table_name = sqlmesg.substring(idx1 + 1, idx2);
		Statement stmt1 = null;
		try {
			String reorg_query = "call sysproc.admin_cmd('reorg table " + table_name + "')";
			logger.log(Level.INFO,"**** reorg_query=" + reorg_query);
			stmt1 = connection1.createStatement();
			stmt1.executeUpdate(reorg_query);
		} catch (Exception ex) {
			logger.log(Level.SEVERE,"Exception",ex);
		} finally {
			if (stmt1 != null) {
				try {
					stmt1.close();
				} catch (Exception ex) {
					logger.log(Level.SEVERE,"Exception",ex);
				}
			}
		}

		// And finally retry the query again ...
		stmt.executeUpdate(query);

	}

	/**
	 * Case-insensitive scan over all existing indexes where the first match wins and null entries
	 * are skipped; it returns null when no index has the name.
	 */
	private static XIndex findIndexByName(Hashtable schema_ht_idx, String name) {
		for (java.util.Enumeration keys1 = schema_ht_idx.keys(); keys1
				.hasMoreElements();) {
			String inner_key = (String) keys1.nextElement();
			XIndex sxindex = (XIndex) schema_ht_idx.get(inner_key);
			if (sxindex == null) {
				continue;
			}
			if (sxindex.name.equalsIgnoreCase(name)) {
				return sxindex;
			}
		}
		return null;
	}

	/**
	 * Tries the key as given, then in upper case, then in lower case, then with a case-insensitive
	 * scan of all keys, returning the first hit or null.
	 */
	private static Object getIgnoreCase(Map map, String key) {
		Object obj;
		obj = map.get(key);
		if (obj != null) {
			return obj;
		}
		obj = map.get(key.toUpperCase());
		if (obj != null) {
			return obj;
		}
		obj = map.get(key.toLowerCase());
		if (obj != null) {
			return obj;
		}
		for (Iterator iter = map.keySet().iterator(); iter.hasNext();) {
			String key1 = (String) iter.next();
			if (key.equalsIgnoreCase(key1)) {
				obj = map.get(key1);
				return obj;
			}
		}
		return null;
	}

	/**
	 * Opens log/<debugFileName>, first renaming an existing file to a .0 copy. An already open
	 * stream is kept, and the call only logs an error.
	 */
	private static void openDebugStream() throws Exception {
		if (debugStream == null) {
			String debugFilename = "log" + File.separator + debugFileName;

			File debugFile = new File(debugFilename);
			if (debugFile.exists()) {
				String debugFilenameNew = debugFilename + ".0";
				boolean renameResult = debugFile.renameTo(new File(debugFilenameNew));
				logger.log(Level.INFO,"openDebug File renamed ... to "	+ debugFilenameNew + " status: " + renameResult);
			}
			debugStream = new BufferedOutputStream(new FileOutputStream(debugFilename));
		} else {
			logger.log(Level.INFO,"ERROR: debug_out is not null.....");
		}
	}

	private static void closeDebugStream() throws Exception {
		if (debugStream != null) {
			debugStream.close();
			debugStream = null;
		}
	}
	
    public static void setProgressMonitor(ProgressMonitor progMonitor) {
        progressMonitor = progMonitor;
    }
    public static void updatePendingProgress() {
        if(progressMonitor != null) {
          progressMonitor.addToPendingProgress(130);
        }
    }

    /**
     * Appends one block to PatchFullErrorLog.txt at SetupConfig.devHelpDir followed by ../../. A
     * header with the database user is written only on the first call of the run, followed by the
     * query position, the statement and the message. ErrorCount rises on every call, but messages
     * containing ORA-00955, ORA-02275 or ORA-01408 add no block. Any failure here is logged and
     * never thrown.
     */
    public static void updatePatchFullErrorLog(Connection con,Exception ex,String file,String log,String data,String erromessage){
        try{
            StringBuilder strBuilder = new StringBuilder();
            String logFile = SetupConfig.devHelpDir+".."+File.separator+".."+File.separator+"PatchFullErrorLog.txt";
            if(ErrorCount == 0) {
                strBuilder.append("============  Patch Process For User "+con.getMetaData().getUserName()+" ============");
            }
            ErrorCount = ErrorCount+1;
            String msg = ex.getMessage();
            if(msg == null) msg = "";
            if(msg.contains("ORA-00955") || msg.contains("ORA-02275") || msg.contains("ORA-01408")){
                //This is to avoid some non important sql errors
            }
            else{
                strBuilder.append("\n\nProcess Name                 :   Patch Process ( "+(new java.util.Date())+" )"
                        +"\n\nDatabase User Name           :   "+con.getMetaData().getUserName());
                if(file != null){
                    strBuilder.append("\n\nError occuring in Filename   :   "+new File(file).getCanonicalPath());
                }
                if(erromessage != null){
                    strBuilder.append("\n\nAdditional Information       :   "+erromessage);
                }
                strBuilder.append("\n\nError in Query Order         :   "+log)
                .append("\n\nError in Query               :   \n\n\n")
                .append(data+"\n")
                .append("\n\nError Message                :   "+ex.getMessage())
                .append("\n\n"+"________________________________________________________________________"+"\n\n");
            }
            FileWriter fstream = new FileWriter(logFile,true);
            BufferedWriter out = new BufferedWriter(fstream);
            out.write(strBuilder.toString());
            out.close();
        }
        catch(Exception e){
            logger.log(Level.SEVERE,"Exception",e);
        }
    }
    
    /**
     * Appends a timing block to PatchFullTimeLog.txt next to the error log; for example, 90000 ms
     * is shown as 1.5 minutes and 0.025 hours. A status containing Success ends with a dashed
     * line. Any other status gets a plus-sign line and, when an exception is passed, its message.
     */
    public static void updatePatchTimeLog(Connection con,String orginPoint,long timeTaken,String status,Exception ex){
        double doubleMinutes = ((double)timeTaken/(double)(60 * 1000));
        double doubleHours = (doubleMinutes/60);
        try{
            StringBuilder strBuilder = new StringBuilder();
            String logFile = SetupConfig.devHelpDir+".."+File.separator+".."+File.separator+"PatchFullTimeLog.txt";
            strBuilder.append("\n\nProcess Name       :   Patch Process "+orginPoint+" ( "+(new java.util.Date())+" )");
            if(con != null){
                strBuilder.append("\n\nDatabase User Name :   "+con.getMetaData().getUserName());
            }
            strBuilder.append("\n\nTime taken         :   "+timeTaken+" millisecond.                       ("+doubleMinutes+" minutes)                        ["+doubleHours+" hours]");
            strBuilder.append("\n\nStatus             :   "+status);
            if(status.indexOf("Success") >= 0){
                strBuilder.append("\n\n------------------------------------------------------------");
            }
            else{
                strBuilder.append("\n+++++++++++++++++++++++++++++++++++"+"\n");
                if(ex != null){
                    strBuilder.append("\n\nError Message      :   "+ex.getMessage());
                    strBuilder.append("\n\n------------------------------------------------------------");
                }
            }
            FileWriter fstream = new FileWriter(logFile,true);
            BufferedWriter out = new BufferedWriter(fstream);
            out.write(strBuilder.toString());
            out.close();
        }
        catch(Exception e){
            logger.log(Level.SEVERE,"Exception",e);
        }
    }
}
