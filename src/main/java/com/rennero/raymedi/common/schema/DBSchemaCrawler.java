/*
 * Crawls a database schema through JDBC metadata and vendor catalog queries and fills a
 * caller-supplied LinkedHashMap of XTable objects, keyed by table name, with columns, primary
 * keys, indexes, foreign keys and, for MySQL, engine and auto-increment flags. The getInfo
 * overloads narrow from ConnectionUtil's static settings down to an explicit connection. Tables
 * are listed first, and each kept table gets its columns and, except on Oracle, its keys and
 * indexes. Oracle keys and indexes are then loaded in bulk, and the indexes and foreign keys held
 * in side maps keyed "table.name" are attached to their XTable. generateXml turns a filled map
 * into a data-dictionary XML file, and main joins both into a command-line tool. All calls share
 * the static debug stream, the debug flag and a type map that grows on each crawl.
 */
package com.rennero.raymedi.common.schema;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.SetupConfig;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.StringBufferInputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds only static members, so every crawl in one JVM shares the debug stream, the debug flag and
 * dataTypeMap.
 */
public final class DBSchemaCrawler {

    private static Logger logger = Logger.getLogger("DBSchemaCrawler.class");

    public static final String DEFAULT_VIEW_EXCLUDE_OPT = "|view_.*|VIEW_.*";
    public static final String DEFAULT_INCLUDEPATTERN = ".*";
    /**
     * Names are matched whole with matches(), so with this default SYS_LOG and BIN$X1 are dropped
     * while ORDERS is kept; each '$' is escaped because it is a regex anchor.
     */
    public static final String DEFAULT_EXCLUDEPATTERN = "CTX.*|DR\\$.*|SYS_.*|BIN\\$.*|view_.*|VIEW_.*";
    /**
     * Table types passed to getTables; the crawl loop drops views again for DB2 and PostgreSQL.
     */
    public static final String[] DEFAULT_TYPES = new String[]{"TABLE", "VIEW"};
    /**
     * Stays null until startDebugOut opens the debug file; debugWrite skips the file while it is
     * null.
     */
    private static BufferedOutputStream debugStream = null;
    private static byte[] newLineBytes = null;
    private static boolean debugEnabled = false;
    private static String lineSeparator;
    /**
     * Maps JDBC type codes to names and is used only for the SQLT debug line in getColumnInfo.
     */
    private static final Map sqlTypeNames = MutableColumnDataType.getSqlTypeNames();
    /**
     * Filled by retrieveColumnDataTypes and never cleared, so entries from earlier crawls remain;
     * it is keyed by TYPE_NAME and read only for debug output.
     */
    private static HashMap dataTypeMap = new HashMap();

    static {
        // Starts from the dbschemacrawler.debug system property; setDebug and main's -debug option
        // can overwrite it later.
        debugEnabled = "true".equalsIgnoreCase(System.getProperty("dbschemacrawler.debug"));
        // Debug-file lines always end with a bare newline, while generateXml uses the platform
        // lineSeparator read below.
        newLineBytes = "\n".getBytes();
        lineSeparator = System.getProperty("line.separator");

    }

    private DBSchemaCrawler() {
    }

    /**
     * Controls only whether debug lines are also logged at INFO; lines still go to the debug file
     * whenever it is open.
     */
    public static void setDebug(boolean paramBoolean) {
        debugEnabled = paramBoolean;
    }

    /**
     * Fixed DB2 schema that main uses when crawling DB2.
     */
    public static String getDefaultDb2SchemaPattern() {
        return "DB2INST1";
    }

    /**
     * Derives the schema pattern from ConnectionUtil's static settings and crawls with the default
     * types and patterns. Every type starts from the upper-cased db_name. MSSQL and PostgreSQL
     * widen it to '%'. DB2 uses currentSchema when it is non-empty and otherwise falls back to the
     * fixed default with a warning.
     */
    public static void getInfo(LinkedHashMap tables) throws Exception {
        // ConnectionUtil.db_name must be non-null here, or toUpperCase throws before any crawl
        // starts.
        String schemaPattern = ConnectionUtil.db_name.toUpperCase();
        if (ConnectionUtil.databaseType == ConnectionUtil.MSSQL_TYPE) {
            schemaPattern = "%";

        } else if (ConnectionUtil.databaseType == ConnectionUtil.DB2_TYPE) {
            if (ConnectionUtil.currentSchema != null && ConnectionUtil.currentSchema.length() > 0) {
                schemaPattern = ConnectionUtil.currentSchema;
            } else {
                schemaPattern = "DB2INST1";
                systemOut("WARNING: using the default schemapattern: " + schemaPattern);
            }
        } else if (ConnectionUtil.databaseType == ConnectionUtil.POSTGRES_TYPE) {
            schemaPattern = "%";
        }

        // multi patch: the schema pattern comes from a system property
        if ("true".equals(System.getProperty("is_multi_patch"))) {
            if (System.getProperty("schema_pattern_for_patch") != null) {
                schemaPattern = System.getProperty("schema_pattern_for_patch");
            } else {
                throw new Exception("schema pattern was empty");
            }
        }

        getInfo(tables, schemaPattern, DEFAULT_TYPES, DEFAULT_INCLUDEPATTERN, DEFAULT_EXCLUDEPATTERN);
    }

    /**
     * Opens a connection from DatabaseUtil, crawls through the connection-based overload and
     * always closes the connection. A failure while closing is only logged, so the crawl's own
     * exception, if any, is what reaches the caller.
     */
    public static void getInfo(LinkedHashMap tables, String schemaPattern, String[] tableTypes, String includePattern, String excludePattern) throws Exception {
        Connection connection = null;
        try {
            connection = DatabaseUtil.getConnection();
            // The type comes from ConnectionUtil, not from the connection, so it must describe the
            // database DatabaseUtil connected to.
            int databaseType = ConnectionUtil.databaseType;
            String s = null;
            // Connection settings go to debug output only; no password is part of the line.
            s = "Connection details= driverName=" + ConnectionUtil.driverName + " db_tnsName=" + ConnectionUtil.db_tnsName + " db_name=" + ConnectionUtil.db_name + " databaseType=" + ConnectionUtil.databaseType + " baseUrl=" + ConnectionUtil.baseurl;
            debugWrite(s);
            getInfo(connection, databaseType, tables, schemaPattern, tableTypes, includePattern, excludePattern);
        } catch (Exception e) {
            throw e;
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                    logger.log(Level.INFO, "Exception", e);
                }
            }
        }

    }

    /**
     * Core crawl on a caller-owned connection, which is left open. Tables are keyed by bare name,
     * so a later row with a name already present replaces the earlier XTable. Foreign keys and
     * indexes are first gathered in two local maps keyed "table.name" and are attached to XTables
     * only after the table loop. This is because rows for one table can arrive while another table
     * is read (exported keys) or after the loop (Oracle bulk load).
     */
    public static void getInfo(Connection paramConnection, int databaseType, LinkedHashMap tables, String schemaPattern, String[] tableTypes, String includePattern, String excludePattern) throws Exception {
        long startTime = System.currentTimeMillis();

        // Oracle only: checks the schema pattern against dba_users. An exact match sets flag. A
        // name that differs only in case logs a case error and ends the scan with flag false. The
        // result is only reported, and the crawl goes on either way.
        if (databaseType == ConnectionUtil.ORACLE_TYPE) {
            ResultSet resultSet = null;
            boolean flag = false;
            try {
                String s = "SELECT USERNAME from dba_users";
                resultSet = DatabaseUtil.getResultSet(paramConnection, s);
                while (resultSet.next()) {
                    String userName = resultSet.getString("USERNAME");
                    if (userName.equals(schemaPattern)) {
                        flag = true;
                        break;
                    } else if (userName.equalsIgnoreCase(schemaPattern)) {
                        String message;
                        systemOut(message = "ERROR: schemapattern is case sensitive.   (" + userName + " Vs. " + schemaPattern + " )   Please provide proper value");
                        flag = false;
                        break;
                    }
                }
            } catch (Exception e) {
                logger.log(Level.INFO, "Exception", e);
            } finally {
                if (resultSet != null) {
                    try {
                        resultSet.close();
                    } catch (Exception e) {
                        logger.log(Level.INFO, "Exception", e);
                    }
                }
            }
            if (flag == false) {
                String message;
                systemOut(message = "Schema Pattern '" + schemaPattern + "' not found in the database.  Please check the required parameters.");
            }
        }
        HashMap foreignKeys = new HashMap(1000);
        HashMap indexes = new HashMap(1000);
        // Compiled once per crawl; an invalid regex throws PatternSyntaxException here, before any
        // metadata query runs.
        Pattern includeRegex = Pattern.compile(includePattern);
        Pattern excludeRegex = Pattern.compile(excludePattern);

        boolean isOracle = false;
        if (databaseType == ConnectionUtil.ORACLE_TYPE) {
            isOracle = true;
        }

        ResultSet resultSet = null;
        try {
            // Refreshes the static type map before tables are read; getColumnInfo uses it only for
            // debug output.
            retrieveColumnDataTypes(paramConnection);
            DatabaseMetaData localDatabaseMetaData = paramConnection.getMetaData();
            // This catalog narrows getTables, getColumns and the key queries; under JDBC rules a
            // null catalog means the search is not narrowed by catalog.
            String catalog = paramConnection.getCatalog();
            debugWrite("mdata class name=" + localDatabaseMetaData.getClass());
            debugWrite("databaseType=" + databaseType);
            debugWrite("catalog=" + catalog + " schemapattern=" + schemaPattern);
            long tablesStart = System.currentTimeMillis();

            int tableCount = 0;

            // Table name pattern '%' lists every table of the requested types in the schema
            // pattern; include and exclude filtering happens afterwards on the client.
            resultSet = localDatabaseMetaData.getTables(catalog, schemaPattern, "%", tableTypes);
            long tablesQueried = System.currentTimeMillis();
            debugWrite(" ............. Total time taken for getTables() = " + (tablesQueried - tablesStart) + " ms");

            while (resultSet.next()) {
                String tableName = resultSet.getString("TABLE_NAME");
                String tableSchema = resultSet.getString("TABLE_SCHEM");
                String tableType = resultSet.getString("TABLE_TYPE");
                // Include and exclude are decided by name first; the type rule for DB2 and
                // PostgreSQL views below can still turn a true result to false.
                boolean flag = checkIncludePattern(tableName, includeRegex, excludeRegex);

                debugWrite("table_name=" + tableName + " - " + tableType + " : " + flag + " schema=" + tableSchema);
                // DB2 and PostgreSQL views are dropped here even though VIEW is among the
                // requested types.
                if (databaseType == ConnectionUtil.DB2_TYPE) {
                    if ("VIEW".equalsIgnoreCase(tableType)) {
                        flag = false;
                    }
                } else if (databaseType == ConnectionUtil.POSTGRES_TYPE && "VIEW".equalsIgnoreCase(tableType)) {
                    flag = false;
                }

                if (flag) {
                    XTable localXTable;
                    localXTable = new XTable();
                    localXTable.name = tableName;
                    // The XTable must be in the map before getColumnInfo runs, because that method
                    // looks it up by name and throws if it is missing.
                    tables.put(localXTable.name, localXTable);

                    long tableStart = System.currentTimeMillis();

                    // -1 marks that no per-table key timing happened; the fkStart > 0 test below
                    // relies on that value.
                    long fkStart = -1;
                    long indexStart = -1;
                    long indexEnd = -1;
                    getColumnInfo(tables, paramConnection, databaseType, catalog, tableSchema, tableName);

                    // for Oracle, foreign keys and indexes are loaded in bulk below
                    if (!isOracle) {
                        fkStart = System.currentTimeMillis();
                        // Imported and exported keys and both index passes land in the local maps,
                        // not yet on the XTable.
                        getForeignKey(foreignKeys, paramConnection, databaseType, catalog, tableSchema, tableName);
                        indexStart = System.currentTimeMillis();
                        getIndexes(indexes, paramConnection, databaseType, catalog, tableSchema, tableName);
                        indexEnd = System.currentTimeMillis();
                    }

                    long tableEnd = System.currentTimeMillis();
                    debugWrite("Table parsing took for table " + tableName + " is " + (tableEnd - tableStart) + " ms");
                    if (fkStart > 0) {
                        debugWrite("               FK parsing: " + (indexStart - fkStart) + " ms and Inxex parsing: " + (indexEnd - indexStart) + " ms");
                    }

                }
                // Counts every listed row, including excluded names and dropped views, so the
                // logged total counts rows seen, not tables kept.
                tableCount++;
            }
            long tablesEnd = System.currentTimeMillis();
            debugWrite("Total tables processed = " + tableCount + " in " + (tablesEnd - tablesStart) + " ms.");

            long keysStart = System.currentTimeMillis();
            // Oracle: one query fetches the foreign keys of the whole schema, then index
            // definitions are written straight onto the XTables.
            if (isOracle) {
                long allFkStart = System.currentTimeMillis();
                getAllFk(foreignKeys, paramConnection, databaseType, schemaPattern);
                long allFkEnd = System.currentTimeMillis();
                debugWrite(" .... Total time taken for getAllFk  = " + (allFkEnd - allFkStart) + " ms.");

                long allIndexStart = System.currentTimeMillis();
                if (databaseType == ConnectionUtil.ORACLE_TYPE) {
                    // Oracle indexes bypass the indexes map and go directly into each XTable's
                    // ht_idx, so the merge loop below never sees them.
                    loadOracleIndexes(paramConnection, tables);
                } else {
                    getAllIndex(indexes, paramConnection, databaseType, schemaPattern);
                }

                long allIndexEnd = System.currentTimeMillis();
                debugWrite(" .... Total time taken for index defn  = " + (allIndexEnd - allIndexStart) + " ms.");
            }
            // Both methods are called for every database type but query only for MySQL. They need
            // the columns already loaded, because auto-increment flags are set on existing XColumn
            // entries.
            getMySQLEngineDefn(tables, paramConnection, databaseType, schemaPattern);
            getMySQLAutoIncrementDefn(tables, paramConnection, databaseType, schemaPattern);

            long keysEnd = System.currentTimeMillis();
            debugWrite("Total time taken for index/fk processed = " + (keysEnd - keysStart) + " ms.");
        } catch (Exception e) {
            throw e;
        } finally {
            if (resultSet != null) {
                try {
                    resultSet.close();
                } catch (Exception e) {
                    logger.log(Level.INFO, "Exception", e);
                }
            }
        }

        long phaseStart = System.currentTimeMillis();
        // The key is "table.index", so the table is the text before the first '.'; for example,
        // the key ORDERS.IDX_DATE gives table ORDERS. An entry whose table the crawl did not keep
        // produces only a warning.
        Iterator localIterator = indexes.keySet().iterator();
        String key;
        while (localIterator.hasNext()) {
            XIndex localXIndex = (XIndex) indexes.get(key = (String) localIterator.next());
            String tableName = key.substring(0, key.indexOf('.'));
            XTable localXTable;
            if ((localXTable = (XTable) tables.get(tableName)) == null) {
                systemOut("Warning: Table '" + tableName + "' not found while processing XIndex");
            } else {
                // ht_idx is keyed by SchemaXmlParser's key, not by the bare index name; two
                // indexes producing the same key keep only the last one put.
                String indexKey = SchemaXmlParser.getXIndexKey(localXIndex);
                localXTable.ht_idx.put(indexKey, localXIndex);
            }
        }
        long phaseEnd = System.currentTimeMillis();
        debugWrite("");
        debugWrite("");
        debugWrite("Total time taken for IDX: " + (phaseEnd - phaseStart) + " ms.");

        //iterate all FK
        phaseStart = System.currentTimeMillis();

        localIterator = foreignKeys.keySet().iterator();
        while (localIterator.hasNext()) {
            // Same split for foreign keys keyed "fkTable.fkName"; exported-key rows for tables
            // outside the crawl end here as warnings.
            XFkTable localXFkTable = (XFkTable) foreignKeys.get(key = (String) localIterator.next());
            String tableName = key.substring(0, key.indexOf('.'));
            XTable localXTable;
            if ((localXTable = (XTable) tables.get(tableName)) == null) {
                systemOut("Warning: Table '" + tableName + "' not found while processing XFkTable");
            } else {
                String fkKey = SchemaXmlParser.getXFkTableKey(localXFkTable);
                localXTable.ht_fk.put(fkKey, localXFkTable);
            }
        }
        phaseEnd = System.currentTimeMillis();
        debugWrite("");
        debugWrite("");
        debugWrite("Total time taken for FK: " + (phaseEnd - phaseStart) + " ms.");

        long endTime = System.currentTimeMillis();
        // Converts elapsed milliseconds to minutes; for example, 90000 ms gives 1.5.
        double d = (endTime - startTime) / 60000.0D;
        systemOut("DB Schema crawl: Time took= " + (endTime - startTime) + " ms. (" + d + " minutes)");
    }

    /**
     * Reads the columns and primary key of one table into its XTable, which must already be in
     * tables under tableName or an exception is thrown. For each column it builds a datatype
     * string from TYPE_NAME plus the width from getColumnWidth, normalizes the default value, and
     * derives auto-increment from the remarks or an MSSQL identity suffix.
     */
    public static void getColumnInfo(LinkedHashMap tables, Connection paramConnection, int databaseType, String catalog, String schema, String tableName) throws Exception {
        ResultSet resultSet = null;
        XTable localXTable;
        if ((localXTable = (XTable) tables.get(tableName)) == null) {
            throw new Exception("Could not able to get the xtable for the tablename='" + tableName + "' ");
        }
        try {
            try {
                DatabaseMetaData localDatabaseMetaData = paramConnection.getMetaData();

                // A null column pattern returns every column of the table.
                resultSet = localDatabaseMetaData.getColumns(catalog, schema, tableName, null);
                while (resultSet.next()) {
                    String defaultValue = resultSet.getString("COLUMN_DEF");
                    String rawColumnName = resultSet.getString("COLUMN_NAME");
                    // The trimmed name becomes the key in ht_column, and primary-key names below
                    // are trimmed the same way.
                    String columnName = rawColumnName.trim();
                    int ordinalPosition = resultSet.getInt("ORDINAL_POSITION");
                    int dataType = resultSet.getInt("DATA_TYPE");
                    String typeName = resultSet.getString("TYPE_NAME");
                    int columnSize = resultSet.getInt("COLUMN_SIZE");
                    int decimalDigits = resultSet.getInt("DECIMAL_DIGITS");
                    int nullable = resultSet.getInt("NULLABLE");
                    // Only columnNullable counts as nullable; columnNoNulls and
                    // columnNullableUnknown both end up as notnull = true below.
                    boolean flag = nullable == DatabaseMetaData.columnNullable;
                    String remarks = resultSet.getString("REMARKS");

                    XColumn localXColumn;
                    localXColumn = new XColumn();
                    localXColumn.name = columnName;

                    String width;
                    width = getColumnWidth(dataType, typeName, columnSize, decimalDigits);
                    // Spaces are removed, so a width of (10, 2) is stored as (10,2).
                    String compactWidth = width.replaceAll(" ", "");

                    debugWrite("columnName=" + columnName);
                    debugWrite("    - SQLT=" + sqlTypeNames.get(Integer.valueOf(dataType)));
                    debugWrite("    - typeName=" + typeName);
                    debugWrite("    - width =" + compactWidth + "   [size=" + columnSize + ", decimalDigits=" + decimalDigits + "]");
                    debugWrite("    - stype=" + dataTypeMap.get(typeName));
                    debugWrite("    - remarks=" + remarks);
                    debugWrite("    - isNullable=" + flag + " [ val: " + nullable + "]");
                    debugWrite("    - defaultvalue=" + defaultValue);
                    // Traced: varchar with width (50) gives varchar(50); int drops its width
                    // entirely; int unsigned becomes int with unsigned set; any other type keeps
                    // its name with the compact width appended, e.g. name(10,2).
                    if (typeName.equalsIgnoreCase("varchar")) {
                        localXColumn.datatype = typeName + compactWidth;
                    } else if (typeName.equalsIgnoreCase("int")) {
                        localXColumn.datatype = "int";
                        localXColumn.unsigned = false;
                    } else if (typeName.equalsIgnoreCase("int unsigned")) {
                        localXColumn.datatype = "int";
                        localXColumn.unsigned = true;
                    } else if (typeName.equalsIgnoreCase("double unsigned")) {
                        localXColumn.datatype = "double" + compactWidth;
                        localXColumn.unsigned = true;
                    } else if (typeName.equalsIgnoreCase("enum")) {
                        //ENUM
                        localXColumn.datatype = getEnumDataType(paramConnection, databaseType, catalog, tableName, columnName);
                    } else {
                        localXColumn.datatype = typeName + compactWidth;
                    }

                    // Traced: ('abc') loses one pair of outer parentheses and becomes 'abc';
                    // 'x'::character varying is cut before the :: to 'x'; a value containing
                    // nextval( keeps only the text before it.
                    if (defaultValue != null) {
                        String trimmedDefault = defaultValue.trim();
                        if (trimmedDefault.startsWith("(") && trimmedDefault.endsWith(")")) {
                            trimmedDefault = trimmedDefault.substring(1, trimmedDefault.length() - 1);
                        }
                        //Default value formatting...
                        if (trimmedDefault.indexOf("nextval(") >= 0) {
                            trimmedDefault = trimmedDefault.substring(0, trimmedDefault.indexOf("nextval("));
                        } else if (trimmedDefault.indexOf("::") > 0) {
                            trimmedDefault = trimmedDefault.substring(0, trimmedDefault.indexOf("::"));
                        }
                        localXColumn.default_value = trimmedDefault;

                        long defaultStart = System.currentTimeMillis();
                        // Only MSSQL gets a name here; for other types the method returns null
                        // without querying. It runs one query per column that has a default, which
                        // the timing line measures.
                        String constraintName = getDefaultValueConstraintName(paramConnection, databaseType, tableName, columnName);
                        localXColumn.default_value_constraint_name = constraintName;
                        long defaultEnd = System.currentTimeMillis();
                        debugWrite("           default value getting took: " + (defaultEnd - defaultStart) + " ms.");

                    }
                    localXColumn.sno = ordinalPosition;
                    localXColumn.notnull = !flag;
                    if (remarks != null) {
                        // Auto-increment is read from the REMARKS text here; MySQL columns also
                        // get it from information_schema later in getMySQLAutoIncrementDefn.
                        if (remarks.indexOf("auto_increment") >= 0) {
                            //AUTO INCREMENT...
                            localXColumn.autoincrement = true;
                        }
                    }

                    if (databaseType == ConnectionUtil.MSSQL_TYPE) {
                        // MSSQL reports identity through the type name. For example, TYPE_NAME int
                        // identity with size 10 falls to the generic branch and gives int
                        // identity(10), which becomes int(10) with autoincrement set. The suffix
                        // must appear after position 0.
                        if (localXColumn.datatype.indexOf(" identity") > 0) {
                            //AUTO INCREMENT for MSSQL...
                            localXColumn.autoincrement = true;
                            localXColumn.datatype = localXColumn.datatype.replaceAll(" identity", "");
                        }
                    }
                    // A column name repeated in the metadata replaces the earlier XColumn.
                    localXTable.ht_column.put(localXColumn.name, localXColumn);
                }
                // Closed before the variable is reused for the primary-key query; the finally
                // block closes whichever result set is current.
                resultSet.close();
                long pkStart = System.currentTimeMillis();
                // Each primary-key row adds a name-only XColumn to ht_pk, and pk_name takes the
                // value from the last row read.
                resultSet = paramConnection.getMetaData().getPrimaryKeys(catalog, schema, tableName);
                long pkQueried = System.currentTimeMillis();
                while (resultSet.next()) {
                    String rawPkColumnName = resultSet.getString("COLUMN_NAME");
                    String pkColumnName = rawPkColumnName.trim();
                    String pkName = resultSet.getString("PK_NAME");
                    XColumn localXColumn;
                    debugWrite("  PK_NAME=" + pkName);
                    localXColumn = new XColumn();
                    localXColumn.name = pkColumnName;
                    localXTable.ht_pk.put(localXColumn.name, localXColumn);
                    localXTable.pk_name = pkName;
                }
                long pkEnd = System.currentTimeMillis();
                debugWrite("           primary key parsing took: " + (pkEnd - pkStart) + " ms. [Query took:" + (pkQueried - pkStart) + " ms] ");
            } catch (Exception e) {
                // Only the table name is logged here; the exception rises to getInfo, which aborts
                // the whole crawl.
                logger.log(Level.INFO, "Error while processing getColumnInfo() for tablename - " + tableName);
                throw e;
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (resultSet != null) {
                try {
                    resultSet.close();
                } catch (Exception e) {
                    logger.log(Level.INFO, "Exception", e);
                }
            }
        }
    }

    /**
     * MSSQL only: looks up the name of the constraint behind a column's default through
     * sysconstraints and syscolumns. Returns null for other database types, when no row matches,
     * or when the query fails, because errors are logged and swallowed. If several rows match, the
     * last one read wins.
     */
    public static String getDefaultValueConstraintName(Connection paramConnection, int databaseType, String tableName, String columnName) {
        String str = null;
        if (databaseType == ConnectionUtil.MSSQL_TYPE) {
            ResultSet resultSet = null;
            PreparedStatement localStatement = null;
            try {
                String s;
                // object_id(?) resolves the bound table name. The status test keeps rows whose
                // status already has every bit of 5 set, since OR-ing those bits in leaves such a
                // value unchanged.
                s = "select object_name(constid) as cons_name "
                        + "from sysconstraints sc "
                        + "\tjoin syscolumns sm on sc.id = sm.id "
                        + "\tand sc.colid = sm.colid"
                        + "\twhere sc.id = object_id(?)"
                        + "\tand sm.name = ?"
                        + "\tand sc.status | 5 = sc.status";
                localStatement = paramConnection.prepareStatement(s);
                localStatement.setString(1, tableName);
                localStatement.setString(2, columnName);

                resultSet = localStatement.executeQuery();
                while (resultSet.next()) {
                    str = resultSet.getString("cons_name");
                }
            } catch (Exception e) {
                logger.log(Level.INFO, "Exception", e);
            } finally {
                if (localStatement != null) {
                    try {
                        localStatement.close();
                    } catch (Exception e) {
                        logger.log(Level.INFO, "Exception", e);
                    }
                }
                if (resultSet != null) {
                    try {
                        resultSet.close();
                    } catch (Exception e) {
                        logger.log(Level.INFO, "Exception", e);
                    }
                }
            }
        }
        return str;
    }

    /**
     * Loads both sides of a table's foreign keys into foreignKeys: first the keys this table
     * imports, then the keys other tables export against it. Both pass through addForeignKeyRow
     * keyed by "fkTable.fkName", so a constraint seen from both ends merges into one entry and
     * repeated column rows overwrite instead of duplicating.
     */
    public static void getForeignKey(HashMap foreignKeys, Connection paramConnection, int databaseType, String catalog, String schema, String tableName) throws Exception {
        try {
            loadForeignKeys(foreignKeys, paramConnection, databaseType, catalog, schema, tableName, true);

            loadForeignKeys(foreignKeys, paramConnection, databaseType, catalog, schema, tableName, false);
        } catch (Exception e) {
            throw e;
        }
    }

    private static void loadForeignKeys(HashMap foreignKeys, Connection paramConnection, int databaseType, String catalog, String schema, String tableName, boolean paramBoolean) throws Exception {
        DatabaseMetaData localDatabaseMetaData = paramConnection.getMetaData();
        ResultSet resultSet = null;
        if (paramBoolean) {
            resultSet = localDatabaseMetaData.getImportedKeys(catalog, schema, tableName);
        } else {
            // MySQL skips exported keys, so there only constraints declared on the crawled tables
            // themselves are gathered.
            if (databaseType == ConnectionUtil.MYSQL_TYPE) {
                return;
            }
            resultSet = localDatabaseMetaData.getExportedKeys(catalog, schema, tableName);
        }
        try {
            while (resultSet.next()) {
                addForeignKeyRow(databaseType, foreignKeys, resultSet);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (resultSet != null) {
                try {
                    resultSet.close();
                } catch (Exception e) {
                    logger.log(Level.INFO, "Exception", e);
                }
            }
        }
    }

    /**
     * Two passes: unique indexes only, then all indexes. The second pass meets the unique indexes
     * again but finds them in the map, so they keep the unique flag set by the first pass and
     * their columns are re-put under the same keys.
     */
    public static void getIndexes(HashMap indexes, Connection paramConnection, int databaseType, String catalog, String schema, String tableName) throws Exception {
        loadIndexes(indexes, paramConnection, databaseType, catalog, schema, tableName, true, false);

        loadIndexes(indexes, paramConnection, databaseType, catalog, schema, tableName, false, false);
    }

    private static void loadIndexes(HashMap indexes, Connection paramConnection, int databaseType, String catalog, String schema, String tableName, boolean paramBoolean1, boolean paramBoolean2) throws Exception {
        logger.log(Level.FINE, "getIndexInfo for databaseType: " + databaseType);
        ResultSet resultSet = null;
        try {
            DatabaseMetaData localDatabaseMetaData = paramConnection.getMetaData();
            // The final false is the approximate argument, asking the driver for accurate rather
            // than approximate results.
            resultSet = localDatabaseMetaData.getIndexInfo(catalog, schema, tableName, paramBoolean1, false);
            while (resultSet.next()) {
                String indexTableName = resultSet.getString("TABLE_NAME");
                String indexName = resultSet.getString("INDEX_NAME");
                // Null or empty index names fall back to UNKNOWN, so all unnamed rows of one table
                // share the entry TABLE.UNKNOWN.
                if (indexName == null || indexName.length() == 0) {
                    indexName = "UNKNOWN";
                }
                // Skips names with a SYS_ prefix, the exact name PRIMARY and names ending in
                // _pkey; getColumnInfo records primary keys separately in ht_pk.
                if (!indexName.startsWith("SYS_")
                        && !indexName.equals("PRIMARY")
                        && !indexName.endsWith("_pkey")) {
                    String columnName = resultSet.getString("COLUMN_NAME");
                    // Rows without a column name, such as the statistic rows getIndexInfo can
                    // return, are ignored.
                    if (columnName != null && columnName.trim().length() != 0) {
                        columnName = columnName.trim();
                        // NON_UNIQUE false means unique; the flag is taken only from the row that
                        // creates the entry.
                        boolean bool = !resultSet.getBoolean("NON_UNIQUE");
                        XIndex localXIndex;
                        if ((localXIndex = (XIndex) indexes.get(indexTableName + "." + indexName)) == null) {
                            localXIndex = new XIndex();
                            localXIndex.name = indexName;
                            localXIndex.unique = bool;
                            indexes.put(indexTableName + "." + indexName, localXIndex);
                        }
                        localXIndex.idx_column_list.put(columnName, columnName);
                        debugWrite("IndexName: " + indexName + " column=" + columnName);
                    }
                }
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (resultSet != null) {
                try {
                    resultSet.close();
                } catch (Exception e) {
                    logger.log(Level.INFO, "Exception", e);
                }
            }
        }
    }

    /* Add this row to the fks hashtable */
    private static void addForeignKeyRow(int databaseType, HashMap foreignKeys, ResultSet paramResultSet) throws Exception {
        // Reads the standard JDBC key columns by name; getAllFk's Oracle query aliases its columns
        // to the same names, so both sources share this method. Null or empty FK names become
        // UNKNOWN, which merges all unnamed keys of one FK table.
        String fkName = paramResultSet.getString("FK_NAME");
        if (fkName == null || fkName.length() == 0) {
            fkName = "UNKNOWN";
        }
        String pkTableName = paramResultSet.getString("PKTABLE_NAME");
        String rawPkColumnName = paramResultSet.getString("PKCOLUMN_NAME");
        // PKCOLUMN_NAME and FKCOLUMN_NAME must be non-null, because trim is called on them
        // directly.
        String pkColumnName = rawPkColumnName.trim();
        String fkTableName = paramResultSet.getString("FKTABLE_NAME");
        String rawFkColumnName = paramResultSet.getString("FKCOLUMN_NAME");
        String fkColumnName = rawFkColumnName.trim();
        int updateRule = paramResultSet.getInt("UPDATE_RULE");
        int deleteRule = paramResultSet.getInt("DELETE_RULE");

        debugWrite("foreignKeyName=" + fkName);
        debugWrite("  - fkTableName=" + fkTableName);
        debugWrite("  - pkTableName=" + pkTableName);

        XFkTable localXFkTable;
        // One XFkTable per "fkTable.fkName". fk_tablename stores the referenced table, and the
        // constraint text comes only from the first row seen for that key.
        if ((localXFkTable = (XFkTable) foreignKeys.get(fkTableName + "." + fkName)) == null) {
            localXFkTable = new XFkTable();
            localXFkTable.fk_tablename = pkTableName;
            localXFkTable.fk_name = fkName;
            localXFkTable.fk_constraint = getFkConstraintString(databaseType, updateRule, deleteRule);
            foreignKeys.put(fkTableName + "." + fkName, localXFkTable);
        }
        XFkColumn localXFkColumn;
        localXFkColumn = new XFkColumn();
        localXFkColumn.local_column_name = fkColumnName;
        localXFkColumn.ref_column_name = pkColumnName;
        // Keyed by local column name, so each local column maps to exactly one referenced column.
        localXFkTable.fk_column_list.put(localXFkColumn.local_column_name, localXFkColumn);
    }

    /**
     * Oracle only: fetches every foreign-key column pair in schemaPattern in one query and feeds
     * each row to addForeignKeyRow; any other database type throws. Both owners are bound to the
     * same pattern, so keys that reference tables in another schema are not returned.
     */
    public static void getAllFk(HashMap foreignKeys, Connection paramConnection, int databaseType, String schemaPattern) throws Exception {
        if (databaseType == ConnectionUtil.ORACLE_TYPE) {
            // Result columns are aliased to getImportedKeys names. The decode calls turn Oracle's
            // delete-rule and deferrability texts into the integer codes that addForeignKeyRow and
            // getFkConstraintString compare against, while update_rule is a fixed value. Key and
            // referenced columns are paired by matching position.
            String sql = "SELECT "
                    + "NULL AS pktable_cat,"
                    + "p.owner as pktable_schem,"
                    + "p.table_name as pktable_name,"
                    + "pc.column_name as pkcolumn_name,"
                    + "NULL as fktable_cat,"
                    + "f.owner as fktable_schem,"
                    + "f.table_name as fktable_name,"
                    + "fc.column_name as fkcolumn_name,"
                    + "fc.position as key_seq,"
                    + "3 as update_rule,"
                    + "decode (f.delete_rule, 'CASCADE', 0, 'SET NULL', 2, 1) as delete_rule,"
                    + "f.constraint_name as fk_name,"
                    + "p.constraint_name as pk_name,"
                    + "pc.table_name as pc_table_name, "
                    + "decode("
                    + "f.deferrable,"
                    + "       'DEFERRABLE',"
                    + "5"
                    + "      ,'NOT DEFERRABLE',"
                    + "7"
                    + "      , 'DEFERRED',"
                    + " 6"
                    + "      ) deferrability "
                    + "FROM all_cons_columns pc,"
                    + " all_constraints p,"
                    + "all_cons_columns fc,"
                    + " all_constraints f "
                    + "WHERE 1 = 1 "
                    + " AND p.owner = ?"
                    + "  AND f.owner = ?"
                    + "  AND f.constraint_type = 'R'"
                    + "  AND p.owner = f.r_owner "
                    + " AND p.constraint_name = f.r_constraint_name"
                    + "  AND p.constraint_type = 'P'"
                    + "  AND pc.owner = p.owner "
                    + " AND pc.constraint_name = p.constraint_name "
                    + " AND pc.table_name = p.table_name"
                    + "  AND fc.owner = f.owner "
                    + " AND fc.constraint_name = f.constraint_name"
                    + "  AND fc.table_name = f.table_name "
                    + " AND fc.position = pc.position "
                    + "ORDER BY pktable_schem, pktable_name, key_seq";

            ResultSet resultSet = null;
            PreparedStatement localStatement = null;
            try {
                localStatement = paramConnection.prepareStatement(sql);
                localStatement.setString(1, schemaPattern);
                localStatement.setString(2, schemaPattern);
                resultSet = localStatement.executeQuery();
                while (resultSet.next()) {
                    addForeignKeyRow(databaseType, foreignKeys, resultSet);
                }
            } catch (Exception e) {
                throw e;
            } finally {
                if (localStatement != null) {
                    try {
                        localStatement.close();
                    } catch (Exception e) {
                        logger.log(Level.INFO, "Exception", e);
                    }
                }
                if (resultSet != null) {
                    try {
                        resultSet.close();
                    } catch (Exception e) {
                        logger.log(Level.INFO, "Exception", e);
                    }
                }
            }
        } else {
            throw new Exception("Unsupported database type. Need to implement....");
        }
    }

    public static void getAllIndex(HashMap indexes, Connection paramConnection, int databaseType, String schemaPattern) throws Exception {
        if (databaseType == ConnectionUtil.ORACLE_TYPE) {
            throw new Exception("Oracle not supported for this method....");
        } else {
            throw new Exception("Unsupported database type. Need to implement....");
        }
    }

    /**
     * Returns true only for a non-empty name that fully matches the include pattern and does not
     * fully match the exclude pattern. Traced with the defaults: ORDERS matches .* and no exclude
     * alternative, so true; SYS_AUDIT matches SYS_.*, so false; an empty name is false before any
     * regex runs. A null name throws.
     */
    public static boolean checkIncludePattern(String paramString, Pattern includeRegex, Pattern excludeRegex) {
        boolean bool = false;
        if (paramString.length() == 0) {
            return false;
        }
        if (!includeRegex.matcher(paramString).matches()) {
            debugWrite("Excluding " + paramString + " since it does not match the include pattern");
        } else
        if (excludeRegex.matcher(paramString).matches()) {
            debugWrite("Excluding " + paramString + " since it matches the exclude pattern");
        } else {
            debugWrite("Including " + paramString);
            bool = true;
        }
        return bool;
    }

    /**
     * MySQL only: sets each crawled table's storage engine from information_schema.TABLES.
     * TABLE_SCHEMA is compared with = against the pattern, so the pattern must be a literal schema
     * name here, not a LIKE pattern. Tables outside the crawl and rows with a null engine are only
     * logged.
     */
    public static void getMySQLEngineDefn(LinkedHashMap tables, Connection paramConnection, int databaseType, String schemaPattern) throws Exception {
        if (databaseType == ConnectionUtil.MYSQL_TYPE) {
            PreparedStatement localStatement = null;
            ResultSet resultSet = null;

            try {
                String sql = "SELECT TABLE_NAME"
                        + ", ENGINE from information_schema.TABLES "
                        + " where TABLE_SCHEMA=? and TABLE_COMMENT != 'VIEW'";

                localStatement = paramConnection.prepareStatement(sql);
                localStatement.setString(1, schemaPattern);
                resultSet = localStatement.executeQuery();
                while (resultSet.next()) {
                    String tableName;
                    String engine;

                    tableName = resultSet.getString("TABLE_NAME");
                    engine = resultSet.getString("ENGINE");

                    XTable localXTable;
                    if ((localXTable = (XTable) tables.get(tableName)) == null) {
                        logger.log(Level.INFO, "WARNING: unexpected value - xtable is null for table: " + tableName);
                    } else if (engine == null) {
                        logger.log(Level.INFO, "WARNING: unexpected value engine is null for table: " + tableName);
                    }

                    if (engine != null) {
                        if (localXTable != null) {
                            localXTable.enginetype = engine;
                        }
                    }
                }
            } catch (Exception e) {
                throw e;
            } finally {
                if (localStatement != null) {
                    try {
                        localStatement.close();
                    } catch (Exception e) {
                        logger.log(Level.INFO, "Exception", e);
                    }
                }
                if (resultSet != null) {
                    try {
                        resultSet.close();
                    } catch (Exception e) {
                        logger.log(Level.INFO, "Exception", e);
                    }
                }
            }
        }
    }

    /**
     * MySQL only: marks columns whose EXTRA contains auto_increment. getColumnInfo must have
     * filled ht_column first, because this method only updates existing XColumn entries and warns
     * when the table or column is missing.
     */
    public static void getMySQLAutoIncrementDefn(LinkedHashMap tables, Connection paramConnection, int databaseType, String schemaPattern) throws Exception {
        if (databaseType == ConnectionUtil.MYSQL_TYPE) {
            PreparedStatement localStatement = null;
            ResultSet resultSet = null;
            try {
                String sql = "SELECT TABLE_NAME"
                        + ",COLUMN_NAME,EXTRA"
                        + " from information_schema.COLUMNS "
                        + " where TABLE_SCHEMA=?"
                        + " and EXTRA like '%auto_increment%'";

                localStatement = paramConnection.prepareStatement(sql);
                localStatement.setString(1, schemaPattern);
                resultSet = localStatement.executeQuery();
                while (resultSet.next()) {
                    String tableName = resultSet.getString("TABLE_NAME");
                    String columnName = resultSet.getString("COLUMN_NAME");
                    String extra = resultSet.getString("EXTRA");
                    XTable localXTable;
                    if ((localXTable = (XTable) tables.get(tableName)) == null) {
                        systemOut("WARNING: Could not able to get the table defn.  for the column " + columnName + " in table " + tableName + "  from xtable during auto_increment ");
                    } else {
                        XColumn localXColumn;
                        if ((localXColumn = (XColumn) localXTable.ht_column.get(columnName)) == null) {
                            systemOut("WARNING: Could not able to get the column defn.  for the column " + columnName + " in table " + tableName + "  from xtable during auto_increment ");
                        } else if ((extra != null) && (extra.indexOf("auto_increment") >= 0)) {
                            localXColumn.autoincrement = true;
                        }
                    }
                }
            } catch (Exception e) {
                throw e;
            } finally {
                if (localStatement != null) {
                    try {
                        localStatement.close();
                    } catch (Exception e) {
                        logger.log(Level.INFO, "Exception", e);
                    }
                }
                if (resultSet != null) {
                    try {
                        resultSet.close();
                    } catch (Exception e) {
                        logger.log(Level.INFO, "Exception", e);
                    }
                }
            }
        }
    }

    /**
     * Builds the parenthesised width for a datatype string. A size of 0, Integer.MIN_VALUE or
     * Integer.MAX_VALUE gives an empty width. Traced: code 12 with size 50 is in none of the lists
     * and gives (50); code 3 with size 10 and 2 digits is a real type and gives (10, 2); code 4
     * with size 11 is integral and gives (11); code 93 is a date type and gives an empty string.
     */
    public static final String getColumnWidth(int sqlType, String typeName, int size, int decimalDigits) {
        if ((size == 0) || (size == -2147483648) || (size == 2147483647)) {
            return "";
        }
        boolean bool = true;
        if ((isDateType(sqlType)) || (isBinaryType(sqlType)) || (isIntegralType(sqlType))) {
            bool = false;
        }
        // NVARCHAR2 always gets a size, whatever its type code.
        if ("NVARCHAR2".equalsIgnoreCase(typeName)) {
            bool = true;
        }

        StringBuilder localStringBuilder;
        localStringBuilder = new StringBuilder();
        if (bool) {
            localStringBuilder.append("(");
            localStringBuilder.append(size);
            // Digits appear only for the codes in isRealType and only when non-zero, so size 10
            // with 0 digits stays (10).
            if ((isRealType(sqlType)) && (decimalDigits != 0)) {
                localStringBuilder.append(", ").append(decimalDigits);
            }
            localStringBuilder.append(")");
        }
        // Integral types get their size back here, so in effect only the date and binary lists
        // suppress the width; any non-zero digits are appended as well.
        if ((!bool) && (isIntegralType(sqlType))) {
            localStringBuilder.append("(");
            localStringBuilder.append(size);
            if (decimalDigits != 0) {
                localStringBuilder.append(", ").append(decimalDigits);
            }
            localStringBuilder.append(")");
        }
        return localStringBuilder.toString();
    }

    /**
     * Writes a data-dictionary XML file: one root element named after dictionaryName, then each
     * table's XML from XTable.getAsXml in the map's insertion order, which follows the order
     * getTables returned. FileWriter overwrites an existing file, uses the platform default
     * encoding, and is closed even when writing fails.
     */
    public static void generateXml(String fileName, String dictionaryName, LinkedHashMap tables) throws Exception {
        FileWriter localFileWriter = null;
        try {
            localFileWriter = new FileWriter(fileName);
            localFileWriter.write("<data-dictionary name=\"" + dictionaryName + "\">");
            localFileWriter.write(lineSeparator);
            StringBuilder localStringBuilder;
            localStringBuilder = new StringBuilder();
            Iterator localIterator = tables.keySet().iterator();
            while (localIterator.hasNext()) {
                XTable localXTable = (XTable) tables.get(localIterator.next());
                // One builder is reused; clearing it before each table makes each write hold
                // exactly one table's XML.
                localStringBuilder.setLength(0);
                XTable.getAsXml(localStringBuilder, localXTable);
                localFileWriter.write(localStringBuilder.toString());
            }
            localFileWriter.write("</data-dictionary>");
            localFileWriter.write(lineSeparator);
        } catch (Exception e) {
            throw e;
        } finally {
            if (localFileWriter != null) {
                try {
                    localFileWriter.close();
                } catch (Exception e) {
                    logger.log(Level.INFO, "Exception", e);
                }
            }
        }
    }

    // Reads the enum definition, e.g. ('a','b','c'), of a MySQL column
    private static String getEnumDataType(Connection paramConnection, int databaseType, String schemaName, String tableName, String columnName) throws Exception {
        String enumType;
        // MySQL only: SUBSTRING from position 5 drops the first four characters of COLUMN_TYPE, so
        // enum('a','b') gives ('a','b') and the result enum ('a','b'). With no matching row, or
        // for other types, the plain name enum is returned; query errors propagate to the caller.
        if (databaseType == ConnectionUtil.MYSQL_TYPE) {
            String sql = "SELECT SUBSTRING(COLUMN_TYPE,5) enum_defn "
                    + "FROM information_schema.COLUMNS "
                    + "WHERE TABLE_SCHEMA=? "
                    + "AND TABLE_NAME=? "
                    + "AND COLUMN_NAME=?";
            PreparedStatement localStatement = null;
            ResultSet resultSet = null;
            try {
                localStatement = paramConnection.prepareStatement(sql);
                localStatement.setString(1, schemaName);
                localStatement.setString(2, tableName);
                localStatement.setString(3, columnName);
                resultSet = localStatement.executeQuery();
                if (resultSet.next()) {
                    String s = resultSet.getString("enum_defn");
                    enumType = "enum " + s;
                    return enumType;
                }
            } finally {
                if (resultSet != null) {
                    try {
                        resultSet.close();
                    } catch (Exception e) {
                        logger.log(Level.INFO, "Exception", e);
                    }
                }
                if (localStatement != null) {
                    try {
                        localStatement.close();
                    } catch (Exception e) {
                        logger.log(Level.INFO, "Exception", e);
                    }
                }
            }
        }

        // other databases only get the plain type name
        enumType = "enum";
        return enumType;
    }

    /**
     * Command-line entry: parses flag/value pairs, connects to MySQL, Oracle or DB2 through
     * DriverManager, crawls with the default types and patterns, and writes XML to -out or logs
     * the map when -out is absent. A flag given as the last argument has no value; the resulting
     * index exception is caught below, logged, and ends the run with status 1. The debug file
     * schemacrawler_debug.txt is always opened in the working directory.
     */
    public static void main(String[] args) {
        SetupConfig.connection_standalone = true;
        String dbName = null;
        String tnsName = null;

        String dbServer = null;
        String dbPort = null;
        String dbHost = null;
        String dbUser = null;
        String dbPassword = null;
        String outFile = null;
        String usage = "java DBSchemaCrawler -dbserver mysql -dbport 6033 -dbname dbname [-tnsname tnsname] [ -dbhost hostname ] [ -dbuser username ] [ -dbpass password ] [ -debug true ] -out outfile";
        Connection connection = null;
        try {
            if (args.length == 0) {
                logger.log(Level.INFO, usage);
                System.exit(1);
            }
            int i = 0;
            // Each recognized flag consumes the next argument as its value by advancing i once
            // more; any other token ends the program with the usage text.
            for (i = 0; i < args.length; i++) {
                if (args[i].equals("-dbserver")) {
                    dbServer = args[(i + 1)];
                    i++;
                } else if (args[i].equals("-dbname")) {
                    dbName = args[(i + 1)];
                    i++;
                } else if (args[i].equals("-dbport")) {
                    dbPort = args[(i + 1)];
                    i++;
                } else if (args[i].equals("-dbhost")) {
                    dbHost = args[(i + 1)];
                    i++;
                } else if (args[i].equals("-dbuser")) {
                    dbUser = args[(i + 1)];
                    i++;
                } else if (args[i].equals("-dbpass")) {
                    dbPassword = args[(i + 1)];
                    i++;
                } else if (args[i].equals("-tnsname")) {
                    tnsName = args[(i + 1)];
                    i++;
                } else if (args[i].equals("-debug")) {
                    debugEnabled = "true".equalsIgnoreCase(args[(i + 1)]);
                    i++;
                } else if (args[i].equals("-out")) {
                    outFile = args[(i + 1)];
                    i++;
                } else {
                    logger.log(Level.INFO, "Invalid argument: " + args[i]);
                    logger.log(Level.INFO, usage);
                    System.exit(1);
                }
            }
            // Database name and port are required for every server type, and the host defaults to
            // localhost below.
            if ((dbName == null) || (dbPort == null)) {
                logger.log(Level.INFO, usage);
                System.exit(1);
            }
            if (dbHost == null) {
                dbHost = "localhost";
            }

            String url;
            int databaseType = -1;
            if (dbServer == null) {
                logger.log(Level.INFO, usage);
                System.exit(1);
            } else if ("mysql".equals(dbServer)) {
                Object driverClass = null;
                driverClass = "com.mysql.jdbc.Driver";
                Class.forName((String) driverClass);
                url = "jdbc:mysql://" + dbHost + ":" + dbPort + "/" + dbName;
                // MySQL: user and password fall back to built-in defaults when not given.
                if (dbUser == null) {
                    dbUser = "root";
                }
                if (dbPassword == null) {
                    dbPassword = "";
                }
                connection = DriverManager.getConnection(url, dbUser, dbPassword);
                databaseType = ConnectionUtil.MYSQL_TYPE;
            } else if ("oracle".equals(dbServer)) {
                // Oracle requires -tnsname and -dbuser, and the URL takes the form
                // host:port:tnsname.
                if (tnsName == null) {
                    logger.log(Level.INFO, "ERROR: tnsname should not be null for oracle database");
                    logger.log(Level.INFO, usage);
                    System.exit(1);
                }
                String driverClass = "oracle.jdbc.driver.OracleDriver";
                Class.forName(driverClass);
                url = "jdbc:oracle:thin:@" + dbHost + ":" + dbPort + ":" + tnsName;
                logger.log(Level.INFO, "url=" + url);
                if (dbUser == null) {
                    logger.log(Level.INFO, usage);
                    System.exit(1);
                }
                if (dbPassword == null) {
                    dbPassword = "";
                }
                connection = DriverManager.getConnection(url, dbUser, dbPassword);
                databaseType = ConnectionUtil.ORACLE_TYPE;
            } else if ("db2".equals(dbServer)) {
                String driverClass = "com.ibm.db2.jcc.DB2Driver";
                Class.forName(driverClass);
                url = "jdbc:db2://" + dbHost + ":" + dbPort + "/" + dbName;
                // DB2 also falls back to built-in credentials when none are given.
                if (dbUser == null) {
                    dbUser = "db2inst1";
                }
                if (dbPassword == null) {
                    dbPassword = "db2inst1";
                }
                connection = DriverManager.getConnection(url, dbUser, dbPassword);
                databaseType = ConnectionUtil.DB2_TYPE;
            } else {
                logger.log(Level.INFO, "Other than dbserver - mysql/db2 is not supported as of now");
                System.exit(1);
            }
            startDebugOut("schemacrawler_debug.txt");

            LinkedHashMap localLinkedHashMap = new LinkedHashMap();
            // The schema pattern is the database name for MySQL, the fixed DB2 default for DB2,
            // and the upper-cased name for Oracle, to match getInfo's exact-case dba_users check.
            String schemaPattern = dbName;
            if (databaseType == ConnectionUtil.DB2_TYPE) {
                schemaPattern = getDefaultDb2SchemaPattern();
            } else if (databaseType == ConnectionUtil.ORACLE_TYPE) {
                schemaPattern = schemaPattern.toUpperCase();
            } else if (databaseType == ConnectionUtil.POSTGRES_TYPE) {
                schemaPattern = "%";
            }
            // Calls the connection overload directly, bypassing DatabaseUtil and ConnectionUtil's
            // settings; the finally block closes this connection.
            getInfo(connection, databaseType, localLinkedHashMap, schemaPattern, DEFAULT_TYPES, DEFAULT_INCLUDEPATTERN, DEFAULT_EXCLUDEPATTERN);

            if (outFile == null) {
                logger.log(Level.INFO, "ht_schema_tables=" + localLinkedHashMap);
            } else {
                // dbName becomes the name attribute of the root element.
                generateXml(outFile, dbName, localLinkedHashMap);
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception", e);
            System.exit(1);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                    logger.log(Level.INFO, "Exception", e);
                }
            }
        }
        // Closing the buffered debug stream writes its remaining lines to the file.
        stopDebugOut();
        System.exit(0);
    }

    /**
     * Membership tests on the integer codes that getColumns and getTypeInfo report in DATA_TYPE;
     * getColumnWidth uses the real, binary, integral and date tests. Code 2005 appears in both the
     * character and the binary lists.
     */
    public static boolean isCharacterType(int sqlType) {
        switch (sqlType) {
            case -1:
            case 1:
            case 12:
            case 2005:
                return true;
        }
        return false;
    }

    public static boolean isRealType(int sqlType) {
        switch (sqlType) {
            case 6:
            case 7:
            case 8:
            case 3:
            case 2:
                return true;
        }
        return false;
    }

    public static boolean isBinaryType(int sqlType) {
        switch (sqlType) {
            case -4:
            case 1111:
            case 2004:
            case 2005:
                return true;
        }
        return false;
    }

    public static boolean isIntegralType(int sqlType) {
        switch (sqlType) {
            case -6:
            case -5:
            case 4:
            case 5:
                return true;
        }
        return false;
    }

    public static boolean isDateType(int sqlType) {
        switch (sqlType) {
            case 91:
            case 92:
            case 93:
                return true;
        }
        return false;
    }

    /**
     * Reads the driver's type catalog and stores a MutableColumnDataType built from TYPE_NAME in
     * the static dataTypeMap; a name reported twice keeps the entry from the last row.
     */
    public static void retrieveColumnDataTypes(Connection paramConnection) throws Exception {
        long startTime = System.currentTimeMillis();

        DatabaseMetaData localDatabaseMetaData;
        ResultSet resultSet = null;
        localDatabaseMetaData = paramConnection.getMetaData();
        // getTypeInfo runs before the try, so if it throws there is no result set to close.
        resultSet = localDatabaseMetaData.getTypeInfo();
        try {
            while (resultSet.next()) {
                String typeName = resultSet.getString("TYPE_NAME");
                int dataType = resultSet.getInt("DATA_TYPE");
                long precision = resultSet.getLong("PRECISION");
                String literalPrefix = resultSet.getString("LITERAL_PREFIX");
                String literalSuffix = resultSet.getString("LITERAL_SUFFIX");
                String createParams = resultSet.getString("CREATE_PARAMS");
                int nullable = resultSet.getInt("NULLABLE");
                boolean flag1 = nullable == DatabaseMetaData.columnNullable;
                boolean flag2 = resultSet.getBoolean("CASE_SENSITIVE");
                boolean flag3 = resultSet.getBoolean("UNSIGNED_ATTRIBUTE");
                boolean flag4 = resultSet.getBoolean("FIXED_PREC_SCALE");
                boolean flag5 = resultSet.getBoolean("AUTO_INCREMENT");
                String localTypeName = resultSet.getString("LOCAL_TYPE_NAME");
                int minimumScale = resultSet.getInt("MINIMUM_SCALE");
                int maximumScale = resultSet.getInt("MAXIMUM_SCALE");
                int numPrecRadix = resultSet.getInt("NUM_PREC_RADIX");
                MutableColumnDataType localMutableColumnDataType;
                localMutableColumnDataType = new MutableColumnDataType(typeName);
                dataTypeMap.put(typeName, localMutableColumnDataType);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (resultSet != null) {
                try {
                    resultSet.close();
                } catch (Exception e) {
                    logger.log(Level.INFO, "Exception", e);
                }
            }
        }
        long endTime = System.currentTimeMillis();
        debugWrite("datatype_map.size =" + dataTypeMap.size());
        debugWrite("Time taken: (retrieveColumnDataTypes) " + (endTime - startTime) + " .ms");
    }

    /**
     * Builds the ON UPDATE / ON DELETE text for a foreign key; only the cascade and restrict codes
     * produce text, and any other code adds nothing. Traced: with both rules cascade, MySQL gets
     * ON DELETE CASCADE,ON UPDATE CASCADE, while MSSQL and Oracle get only ON DELETE CASCADE. On
     * Oracle, update restrict with delete cascade gives ON DELETE CASCADE,restrict. With neither
     * rule recognized the result is null.
     */
    public static String getFkConstraintString(int databaseType, int updateRule, int deleteRule) {
        String updateAction = null;
        if (updateRule == DatabaseMetaData.importedKeyCascade) {
            updateAction = "ON UPDATE CASCADE";
        } else if (updateRule == DatabaseMetaData.importedKeyRestrict) {
            updateAction = "restrict";
        }

        String deleteAction = null;
        if (deleteRule == DatabaseMetaData.importedKeyCascade) {
            deleteAction = "ON DELETE CASCADE";
        } else if (deleteRule == DatabaseMetaData.importedKeyRestrict) {
            deleteAction = "restrict";
        }

        String constraint = null;
        if ((updateAction != null) && (deleteAction != null)) {
            if (databaseType == ConnectionUtil.MSSQL_TYPE) // MS SQL
            {
                constraint = deleteAction;
            } else if ((databaseType == ConnectionUtil.ORACLE_TYPE) && (updateRule == DatabaseMetaData.importedKeyCascade)) // Oracle
            {
                constraint = deleteAction;
            } else {
                constraint = deleteAction + "," + updateAction;
            }
        } else if (updateAction != null) {
            constraint = updateAction;
        } else if (deleteAction != null) {
            constraint = deleteAction;
        } else {
            constraint = null;
        }

        return constraint;
    }

    /**
     * Always logs at INFO and also copies the message to the debug file; passing false avoids
     * logging it a second time.
     */
    public static void systemOut(String paramString) {
        logger.log(Level.INFO, paramString);
        debugWrite(paramString, false);
    }

    /**
     * Logs only when debugEnabled is set, but writes to the debug file whenever it is open.
     */
    public static void debugWrite(String paramString) {
        debugWrite(paramString, debugEnabled);
    }

    /**
     * Debug-file write errors are logged and ignored, so a failing debug file does not stop the
     * crawl; bytes use the platform default charset.
     */
    public static void debugWrite(String paramString, boolean paramBoolean) {
        if (debugStream != null) {
            try {
                debugStream.write(paramString.getBytes());
                debugStream.write(newLineBytes);
            } catch (Exception e) {
                logger.log(Level.INFO, "Exception", e);
            }
        }
        if (paramBoolean) {
            logger.log(Level.INFO, paramString);
        }
    }

    /**
     * Oracle: asks DBMS_METADATA for the XML definition of every index in USER_INDEXES not named
     * SYS_%, parses it with DOM, and adds an XIndex to the matching XTable's ht_idx. The index
     * name and flags come from SCHEMA_OBJ, the table from BASE_OBJ and the columns from COL
     * elements. Indexes on tables not in the map are dropped, and an entry already present under
     * the same key is kept.
     */
    private static void loadOracleIndexes(Connection paramConnection, LinkedHashMap tables) throws Exception {
        Statement localStatement = null;
        ResultSet resultSet = null;
        Statement localStatement2 = null;
        try {
            localStatement2 = paramConnection.createStatement();
            // Turns off storage clauses for the rest of the session; it must run before the
            // GET_XML calls to affect them.
            String str = "begin   dbms_metadata.set_transform_param(dbms_metadata.session_transform,'STORAGE',false);  end;";
            localStatement2.executeUpdate(str);

            str = "SELECT DBMS_METADATA.GET_XML('INDEX',u.index_name) idx "
                    + " FROM USER_INDEXES u "
                    + " where u.index_name not like 'SYS_%'";
            localStatement = paramConnection.createStatement();
            resultSet = localStatement.executeQuery(str);
            String indexXml;
            while (resultSet.next()) {
                indexXml = resultSet.getString("idx");
                XIndex localXIndex = new XIndex();
                String indexName = null;
                String indexFlags = null;
                String tableName = null;
                Vector columnInfo = new Vector();

                StringBufferInputStream localStream = new StringBufferInputStream(indexXml);
                DocumentBuilderFactory localFactory = DocumentBuilderFactory.newInstance();
                localFactory.setIgnoringElementContentWhitespace(true);
                // Parsing throws for any document that contains a DOCTYPE declaration, and
                // setFeature itself throws if the parser does not recognize this feature.
                localFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                DocumentBuilder localBuilder = localFactory.newDocumentBuilder();
                Document localDocument = localBuilder.parse(localStream);

                // index name and flags
                NodeList schemaObjects = localDocument.getElementsByTagName("SCHEMA_OBJ");
                // When several SCHEMA_OBJ elements exist, the last NAME and FLAGS read win.
                if (schemaObjects != null) {
                    for (int i = 0; i < schemaObjects.getLength(); i++) {
                        Element localElement = (Element) schemaObjects.item(i);
                        NodeList childNodes = localElement.getChildNodes();
                        for (int k = 0; k < childNodes.getLength(); k++) {
                            Node localNode = childNodes.item(k);
                            String nodeName = localNode.getNodeName();
                            if ("NAME".equalsIgnoreCase(nodeName)) {
                                indexName = localNode.getTextContent();
                            } else if ("FLAGS".equalsIgnoreCase(nodeName)) {
                                indexFlags = localNode.getTextContent();
                            }
                        }
                    }
                }
                // Indexes whose FLAGS text is exactly 4 are skipped before any columns are read.
                if ("4".equals(indexFlags)) {
                    continue;
                }

                // table the index belongs to
                NodeList baseObjects = localDocument.getElementsByTagName("BASE_OBJ");
                // The last NAME child of a BASE_OBJ gives the table; when there is none, tableName
                // stays null and the tables lookup below finds nothing.
                if (baseObjects != null) {
                    for (int i = 0; i < baseObjects.getLength(); i++) {
                        Element localElement = (Element) baseObjects.item(i);
                        NodeList childNodes = localElement.getChildNodes();
                        for (int k = 0; k < childNodes.getLength(); k++) {
                            Node localNode = childNodes.item(k);
                            if ("NAME".equalsIgnoreCase(localNode.getNodeName())) {
                                tableName = localNode.getTextContent();
                            }
                        }
                    }
                }
                debugWrite("Index: " + indexName + " for table :" + tableName);

                // indexed columns; a quoted name in the default value replaces the column name
                NodeList columns = localDocument.getElementsByTagName("COL");
                if (columns != null) {
                    for (int i = 0; i < columns.getLength(); i++) {
                        Element localElement = (Element) columns.item(i);
                        String columnName = null;
                        String defaultValue = null;
                        NodeList childNodes = localElement.getChildNodes();
                        for (int k = 0; k < childNodes.getLength(); k++) {
                            Node localNode = childNodes.item(k);
                            String nodeName = localNode.getNodeName();
                            if ("DEFAULT_VAL".equalsIgnoreCase(nodeName)) {
                                defaultValue = localNode.getTextContent();
                            } else if ("NAME".equalsIgnoreCase(nodeName)) {
                                columnName = localNode.getTextContent();
                            }
                        }
                        int quoteStart;
                        int quoteEnd;
                        // Traced: a DEFAULT_VAL of UPPER("EMAIL") has its first quote at 6 and the
                        // next at 12, so the column becomes EMAIL. The first quote must be after
                        // position 0, so a value that starts with a quote keeps the NAME.
                        if (defaultValue != null && (quoteStart = defaultValue.indexOf('"')) > 0
                                && (quoteEnd = defaultValue.indexOf('"', quoteStart + 1)) > 0) {
                            columnName = defaultValue.substring(quoteStart + 1, quoteEnd);
                        }
                        localXIndex.idx_column_list.put(columnName, columnName);
                        if (debugEnabled) {
                            columnInfo.addElement(" col_name=" + columnName + " default_value=" + defaultValue);
                        }
                    }
                }

                localXIndex.name = indexName;
                // Uniqueness is read from the name alone: _UIDX_ after position 0 marks an index
                // unique, so ORD_UIDX_1 is unique and ORD_IDX_1 is not. A null name from the XML
                // throws here.
                if (indexName.indexOf("_UIDX_") > 0) {
                    localXIndex.unique = true;
                } else {
                    localXIndex.unique = false;
                }
                XTable localXTable;
                if ((localXTable = (XTable) tables.get(tableName)) != null) {
                    String indexKey = SchemaXmlParser.getXIndexKey(localXIndex);
                    // Does not overwrite an index already stored under the same key.
                    if (localXTable.ht_idx.get(indexKey) == null) {
                        localXTable.ht_idx.put(indexKey, localXIndex);
                    }
                }
                if (debugEnabled) {
                    logger.log(Level.INFO, "Table Name" + tableName + " IndexName=" + indexName);
                    logger.log(Level.INFO, "     vec=" + columnInfo);
                }
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception", e);
            throw e;
        } finally {
            if (localStatement != null) {
                try {
                    localStatement.close();
                } catch (Exception e) {
                    logger.log(Level.INFO, "Exception", e);
                }
            }
            if (localStatement2 != null) {
                try {
                    localStatement2.close();
                } catch (Exception e) {
                    logger.log(Level.INFO, "Exception", e);
                }
            }
            if (resultSet != null) {
                try {
                    resultSet.close();
                } catch (Exception e) {
                    logger.log(Level.INFO, "Exception", e);
                }
            }
        }
    }

    /**
     * Opens or truncates the file. On failure the error is logged and debugStream keeps its
     * previous value, so file output stays off if it was off.
     */
    public static void startDebugOut(String paramString) {
        try {
            debugStream = new BufferedOutputStream(new FileOutputStream(paramString));
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception", e);
        }
    }

    /**
     * Closing flushes the buffered lines; resetting to null makes later debugWrite calls skip the
     * file.
     */
    public static void stopDebugOut() {
        if (debugStream != null) {
            try {
                debugStream.close();
            } catch (Exception e) {
                logger.log(Level.INFO, "Exception", e);
            }
        }
        debugStream = null;
    }

}
