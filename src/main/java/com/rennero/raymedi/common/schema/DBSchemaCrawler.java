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

public final class DBSchemaCrawler {

    private static Logger logger = Logger.getLogger("DBSchemaCrawler.class");

    public static final String DEFAULT_VIEW_EXCLUDE_OPT = "|view_.*|VIEW_.*";
    public static final String DEFAULT_INCLUDEPATTERN = ".*";
    public static final String DEFAULT_EXCLUDEPATTERN = "CTX.*|DR\\$.*|SYS_.*|BIN\\$.*|view_.*|VIEW_.*";
    public static final String[] DEFAULT_TYPES = new String[]{"TABLE", "VIEW"};
    private static BufferedOutputStream debugStream = null;
    private static byte[] newLineBytes = null;
    private static boolean debugEnabled = false;
    private static String lineSeparator;
    private static final Map sqlTypeNames = MutableColumnDataType.getSqlTypeNames();
    private static HashMap dataTypeMap = new HashMap();

    static {
        debugEnabled = "true".equalsIgnoreCase(System.getProperty("dbschemacrawler.debug"));
        newLineBytes = "\n".getBytes();
        lineSeparator = System.getProperty("line.separator");

    }

    private DBSchemaCrawler() {
    }

    public static void setDebug(boolean paramBoolean) {
        debugEnabled = paramBoolean;
    }

    public static String getDefaultDb2SchemaPattern() {
        String s = "DB2INST1";
        return s;
    }

    public static void getInfo(LinkedHashMap paramHashMap1) throws Exception {
        String s1 = DEFAULT_INCLUDEPATTERN;
        String s2 = DEFAULT_EXCLUDEPATTERN;
        String s3 = ConnectionUtil.db_name.toUpperCase();
        String[] arrayOfString = new String[]{"TABLE", "VIEW"};
        String s5 = s3;
        if (ConnectionUtil.databaseType == ConnectionUtil.MSSQL_TYPE) {
            s5 = "%";

        } else if (ConnectionUtil.databaseType == ConnectionUtil.DB2_TYPE) {
            if (ConnectionUtil.currentSchema != null && ConnectionUtil.currentSchema.length() > 0) {
                s5 = ConnectionUtil.currentSchema;
            } else {
                s5 = "DB2INST1";
                systemOut("WARNING: using the default schemapattern: " + s5);
            }
        } else if (ConnectionUtil.databaseType == ConnectionUtil.POSTGRES_TYPE) {
            s5 = "%";
        }

        // multi patch: the schema pattern comes from a system property
        if ("true".equals(System.getProperty("is_multi_patch"))) {
            if (System.getProperty("schema_pattern_for_patch") != null) {
                s5 = System.getProperty("schema_pattern_for_patch");
            } else {
                throw new Exception("schema pattern was empty");
            }
        }

        getInfo(paramHashMap1, s5, arrayOfString, s1, s2);
    }

    public static void getInfo(LinkedHashMap paramHashMap1, String paramString1, String[] paramArrayOfString, String paramString2, String paramString3) throws Exception {
        Connection localConnection = null;
        try {
            localConnection = DatabaseUtil.getConnection();
            int i = ConnectionUtil.databaseType;
            String s = null;
            s = "Connection details= driverName=" + ConnectionUtil.driverName + " db_tnsName=" + ConnectionUtil.db_tnsName + " db_name=" + ConnectionUtil.db_name + " databaseType=" + ConnectionUtil.databaseType + " baseUrl=" + ConnectionUtil.baseurl;
            debugWrite(s);
            getInfo(localConnection, i, paramHashMap1, paramString1, paramArrayOfString, paramString2, paramString3);
        } catch (Exception localException1) {
            throw localException1;
        } finally {
            if (localConnection != null) {
                try {
                    localConnection.close();
                } catch (Exception localException2) {
                    logger.log(Level.INFO, "Exception", localException2);
                }
            }
        }

    }

    public static void getInfo(Connection paramConnection, int paramInt, LinkedHashMap paramHashMap1, String paramString1, String[] paramArrayOfString, String paramString2, String paramString3) throws Exception {
        long l1 = System.currentTimeMillis();

        if (paramInt == ConnectionUtil.ORACLE_TYPE) {
            ResultSet localResultSet = null;
            boolean flag = false;
            try {
                String s = "SELECT USERNAME from dba_users";
                localResultSet = DatabaseUtil.getResultSet(paramConnection, s);
                while (localResultSet.next()) {
                    String str1 = localResultSet.getString("USERNAME");
                    if (str1.equals(paramString1)) {
                        flag = true;
                        break;
                    } else if (str1.equalsIgnoreCase(paramString1)) {
                        String str2;
                        systemOut(str2 = "ERROR: schemapattern is case sensitive.   (" + str1 + " Vs. " + paramString1 + " )   Please provide proper value");
                        flag = false;
                        break;
                    }
                }
            } catch (Exception localException3) {
                logger.log(Level.INFO, "Exception", localException3);
            } finally {
                if (localResultSet != null) {
                    try {
                        localResultSet.close();
                    } catch (Exception localException5) {
                        logger.log(Level.INFO, "Exception", localException5);
                    }
                }
            }
            if (flag == false) {
                String str1;
                systemOut(str1 = "Schema Pattern '" + paramString1 + "' not found in the database.  Please check the required parameters.");
            }
        }
        HashMap localHashMap1 = new HashMap(1000);
        HashMap localHashMap2 = new HashMap(1000);
        Pattern localPattern1 = Pattern.compile(paramString2);
        Pattern localPattern2 = Pattern.compile(paramString3);

        boolean isOracle = false;
        if (paramInt == ConnectionUtil.ORACLE_TYPE) {
            isOracle = true;
        }

        ResultSet localResultSet = null;
        try {
            retrieveColumnDataTypes(paramConnection);
            DatabaseMetaData localDatabaseMetaData = paramConnection.getMetaData();
            String str1 = paramConnection.getCatalog();
            debugWrite("mdata class name=" + localDatabaseMetaData.getClass());
            debugWrite("databaseType=" + paramInt);
            debugWrite("catalog=" + str1 + " schemapattern=" + paramString1);
            long l2 = System.currentTimeMillis();

            int i2 = 0;

            localResultSet = localDatabaseMetaData.getTables(str1, paramString1, "%", paramArrayOfString);
            long l3 = System.currentTimeMillis();
            debugWrite(" ............. Total time taken for getTables() = " + (l3 - l2) + " ms");

            while (localResultSet.next()) {
                String str2 = localResultSet.getString("TABLE_NAME");
                String s1 = localResultSet.getString("TABLE_SCHEM");
                String str3 = localResultSet.getString("TABLE_TYPE");
                boolean flag = checkIncludePattern(str2, localPattern1, localPattern2);

                debugWrite("table_name=" + str2 + " - " + str3 + " : " + flag + " schema=" + s1);
                if (paramInt == ConnectionUtil.DB2_TYPE) {
                    if ("VIEW".equalsIgnoreCase(str3)) {
                        flag = false;
                    }
                } else if (paramInt == ConnectionUtil.POSTGRES_TYPE && "VIEW".equalsIgnoreCase(str3)) {
                    flag = false;
                }

                if (flag) {
                    XTable localXTable;
                    localXTable = new XTable();
                    localXTable.name = str2;
                    paramHashMap1.put(localXTable.name, localXTable);

                    long l4 = System.currentTimeMillis();

                    long l5 = -1;
                    long l6 = -1;
                    long l7 = -1;
                    getColumnInfo(paramHashMap1, paramConnection, paramInt, str1, s1, str2);

                    // for Oracle, foreign keys and indexes are loaded in bulk below
                    if (!isOracle) {
                        l5 = System.currentTimeMillis();
                        getForeignKey(localHashMap1, paramConnection, paramInt, str1, s1, str2);
                        l6 = System.currentTimeMillis();
                        getIndexes(localHashMap2, paramConnection, paramInt, str1, s1, str2);
                        l7 = System.currentTimeMillis();
                    }

                    long l8 = System.currentTimeMillis();
                    debugWrite("Table parsing took for table " + str2 + " is " + (l8 - l4) + " ms");
                    if (l5 > 0) {
                        debugWrite("               FK parsing: " + (l6 - l5) + " ms and Inxex parsing: " + (l7 - l6) + " ms");
                    }

                }
                i2++;
            }
            long l9 = System.currentTimeMillis();
            debugWrite("Total tables processed = " + i2 + " in " + (l9 - l2) + " ms.");

            long l10 = System.currentTimeMillis();
            if (isOracle) {
                long l11 = System.currentTimeMillis();
                getAllFk(localHashMap1, paramConnection, paramInt, paramString1);
                long l12 = System.currentTimeMillis();
                debugWrite(" .... Total time taken for getAllFk  = " + (l12 - l11) + " ms.");

                long l13 = System.currentTimeMillis();
                if (paramInt == ConnectionUtil.ORACLE_TYPE) {
                    loadOracleIndexes(paramConnection, paramHashMap1);
                } else {
                    getAllIndex(localHashMap2, paramConnection, paramInt, paramString1);
                }

                long l14 = System.currentTimeMillis();
                debugWrite(" .... Total time taken for index defn  = " + (l14 - l13) + " ms.");
            }
            getMySQLEngineDefn(paramHashMap1, paramConnection, paramInt, paramString1);
            getMySQLAutoIncrementDefn(paramHashMap1, paramConnection, paramInt, paramString1);

            long l15 = System.currentTimeMillis();
            debugWrite("Total time taken for index/fk processed = " + (l15 - l10) + " ms.");
        } catch (Exception localException6) {
            throw localException6;
        } finally {
            if (localResultSet != null) {
                try {
                    localResultSet.close();
                } catch (Exception localException7) {
                    logger.log(Level.INFO, "Exception", localException7);
                }
            }
        }

        long l1a = System.currentTimeMillis();
        Iterator localIterator = localHashMap2.keySet().iterator();
        String str4;
        while (localIterator.hasNext()) {
            XIndex localXIndex = (XIndex) localHashMap2.get(str4 = (String) localIterator.next());
            String str1 = str4.substring(0, str4.indexOf('.'));
            XTable localXTable;
            if ((localXTable = (XTable) paramHashMap1.get(str1)) == null) {
                systemOut("Warning: Table '" + str1 + "' not found while processing XIndex");
            } else {
                String s2 = SchemaXmlParser.getXIndexKey(localXIndex);
                localXTable.ht_idx.put(s2, localXIndex);
            }
        }
        long l2a = System.currentTimeMillis();
        debugWrite("");
        debugWrite("");
        debugWrite("Total time taken for IDX: " + (l2a - l1a) + " ms.");

        //iterate all FK
        l1a = System.currentTimeMillis();

        localIterator = localHashMap1.keySet().iterator();
        while (localIterator.hasNext()) {
            XFkTable localXFkTable = (XFkTable) localHashMap1.get(str4 = (String) localIterator.next());
            String str1 = str4.substring(0, str4.indexOf('.'));
            XTable localXTable;
            if ((localXTable = (XTable) paramHashMap1.get(str1)) == null) {
                systemOut("Warning: Table '" + str1 + "' not found while processing XFkTable");
            } else {
                String s2 = SchemaXmlParser.getXFkTableKey(localXFkTable);
                localXTable.ht_fk.put(s2, localXFkTable);
            }
        }
        l2a = System.currentTimeMillis();
        debugWrite("");
        debugWrite("");
        debugWrite("Total time taken for FK: " + (l2a - l1a) + " ms.");

        long l16 = System.currentTimeMillis();
        double d = (l16 - l1) / 60000.0D;
        systemOut("DB Schema crawl: Time took= " + (l16 - l1) + " ms. (" + d + " minutes)");
    }

    public static void getColumnInfo(LinkedHashMap paramHashMap, Connection paramConnection, int paramInt, String str1, String str2, String str3) throws Exception {
        ResultSet localResultSet = null;
        XTable localXTable;
        if ((localXTable = (XTable) paramHashMap.get(str3)) == null) {
            throw new Exception("Could not able to get the xtable for the tablename='" + str3 + "' ");
        }
        try {
            try {
                DatabaseMetaData localDatabaseMetaData = paramConnection.getMetaData();

                localResultSet = localDatabaseMetaData.getColumns(str1, str2, str3, null);
                while (localResultSet.next()) {
                    String str4 = localResultSet.getString("COLUMN_DEF");
                    String str5 = localResultSet.getString("COLUMN_NAME");
                    String str6 = str5.trim();
                    int i = localResultSet.getInt("ORDINAL_POSITION");
                    int j = localResultSet.getInt("DATA_TYPE");
                    String str7 = localResultSet.getString("TYPE_NAME");
                    int k = localResultSet.getInt("COLUMN_SIZE");
                    int m = localResultSet.getInt("DECIMAL_DIGITS");
                    int n = localResultSet.getInt("NULLABLE");
                    boolean flag = n == DatabaseMetaData.columnNullable;
                    String str8 = localResultSet.getString("REMARKS");

                    XColumn localXColumn;
                    localXColumn = new XColumn();
                    localXColumn.name = str6;

                    String str7b = str7;
                    String str9;
                    str9 = getColumnWidth(j, str7, k, m);
                    String str9b = str9.replaceAll(" ", "");

                    debugWrite("columnName=" + str6);
                    debugWrite("    - SQLT=" + sqlTypeNames.get(Integer.valueOf(j)));
                    debugWrite("    - typeName=" + str7);
                    debugWrite("    - width =" + str9b + "   [size=" + k + ", decimalDigits=" + m + "]");
                    debugWrite("    - stype=" + dataTypeMap.get(str7));
                    debugWrite("    - remarks=" + str8);
                    debugWrite("    - isNullable=" + flag + " [ val: " + n + "]");
                    debugWrite("    - defaultvalue=" + str4);
                    if (str7b.equalsIgnoreCase("varchar")) {
                        localXColumn.datatype = str7b + str9b;
                    } else if (str7b.equalsIgnoreCase("int")) {
                        localXColumn.datatype = "int";
                        localXColumn.unsigned = false;
                    } else if (str7b.equalsIgnoreCase("int unsigned")) {
                        localXColumn.datatype = "int";
                        localXColumn.unsigned = true;
                    } else if (str7b.equalsIgnoreCase("double unsigned")) {
                        localXColumn.datatype = "double" + str9b;
                        localXColumn.unsigned = true;
                    } else if (str7b.equalsIgnoreCase("enum")) {
                        //ENUM
                        localXColumn.datatype = getEnumDataType(paramConnection, paramInt, str1, str3, str6);
                    } else {
                        localXColumn.datatype = str7b + str9b;
                    }

                    if (str4 != null) {
                        String s5 = str4.trim();
                        if (s5.startsWith("(") && s5.endsWith(")")) {
                            s5 = s5.substring(1, s5.length() - 1);
                        }
                        //Default value formatting...
                        if (s5.indexOf("nextval(") >= 0) {
                            s5 = s5.substring(0, s5.indexOf("nextval("));
                        } else if (s5.indexOf("::") > 0) {
                            s5 = s5.substring(0, s5.indexOf("::"));
                        }
                        localXColumn.default_value = s5;

                        long l1 = System.currentTimeMillis();
                        String localStr4 = getDefaultValueConstraintName(paramConnection, paramInt, str3, str6);
                        localXColumn.default_value_constraint_name = localStr4;
                        long l2 = System.currentTimeMillis();
                        debugWrite("           default value getting took: " + (l2 - l1) + " ms.");

                    }
                    localXColumn.sno = i;
                    localXColumn.notnull = !flag;
                    if (str8 != null) {
                        if (str8.indexOf("auto_increment") >= 0) {
                            //AUTO INCREMENT...
                            localXColumn.autoincrement = true;
                        }
                    }

                    if (paramInt == ConnectionUtil.MSSQL_TYPE) {
                        if (localXColumn.datatype.indexOf(" identity") > 0) {
                            //AUTO INCREMENT for MSSQL...
                            localXColumn.autoincrement = true;
                            localXColumn.datatype = localXColumn.datatype.replaceAll(" identity", "");
                        }
                    }
                    localXTable.ht_column.put(localXColumn.name, localXColumn);
                }
                localResultSet.close();
                long l3 = System.currentTimeMillis();
                localResultSet = paramConnection.getMetaData().getPrimaryKeys(str1, str2, str3);
                long l4 = System.currentTimeMillis();
                while (localResultSet.next()) {
                    String s6 = localResultSet.getString("COLUMN_NAME");
                    String str5 = s6.trim();
                    String s7 = localResultSet.getString("PK_NAME");
                    XColumn localXColumn;
                    debugWrite("  PK_NAME=" + s7);
                    localXColumn = new XColumn();
                    localXColumn.name = str5;
                    localXTable.ht_pk.put(localXColumn.name, localXColumn);
                    localXTable.pk_name = s7;
                }
                long l5 = System.currentTimeMillis();
                debugWrite("           primary key parsing took: " + (l5 - l3) + " ms. [Query took:" + (l4 - l3) + " ms] ");
            } catch (Exception localException1) {
                logger.log(Level.INFO, "Error while processing getColumnInfo() for tablename - " + str3);
                throw localException1;
            }
        } catch (Exception localException6) {
            throw localException6;
        } finally {
            if (localResultSet != null) {
                try {
                    localResultSet.close();
                } catch (Exception localException3) {
                    logger.log(Level.INFO, "Exception", localException3);
                }
            }
        }
    }

    public static String getDefaultValueConstraintName(Connection paramConnection, int paramInt, String paramString1, String paramString2) {
        String str = null;
        if (paramInt == ConnectionUtil.MSSQL_TYPE) {
            ResultSet localResultSet = null;
            PreparedStatement localStatement = null;
            try {
                String s;
                s = "select object_name(constid) as cons_name "
                        + "from sysconstraints sc "
                        + "\tjoin syscolumns sm on sc.id = sm.id "
                        + "\tand sc.colid = sm.colid"
                        + "\twhere sc.id = object_id(?)"
                        + "\tand sm.name = ?"
                        + "\tand sc.status | 5 = sc.status";
                localStatement = paramConnection.prepareStatement(s);
                localStatement.setString(1, paramString1);
                localStatement.setString(2, paramString2);

                localResultSet = localStatement.executeQuery();
                while (localResultSet.next()) {
                    str = localResultSet.getString("cons_name");
                }
            } catch (Exception localException1) {
                logger.log(Level.INFO, "Exception", localException1);
            } finally {
                if (localStatement != null) {
                    try {
                        localStatement.close();
                    } catch (Exception localException3) {
                        logger.log(Level.INFO, "Exception", localException3);
                    }
                }
                if (localResultSet != null) {
                    try {
                        localResultSet.close();
                    } catch (Exception localException5) {
                        logger.log(Level.INFO, "Exception", localException5);
                    }
                }
            }
        }
        return str;
    }

    public static void getForeignKey(HashMap paramHashMap, Connection paramConnection, int paramInt, String str1, String str2, String str3) throws Exception {
        try {
            loadForeignKeys(paramHashMap, paramConnection, paramInt, str1, str2, str3, true);

            loadForeignKeys(paramHashMap, paramConnection, paramInt, str1, str2, str3, false);
        } catch (Exception localException1) {
            throw localException1;
        }
    }

    private static void loadForeignKeys(HashMap paramHashMap, Connection paramConnection, int paramInt, String str1, String str2, String str3, boolean paramBoolean) throws Exception {
        DatabaseMetaData localDatabaseMetaData = paramConnection.getMetaData();
        ResultSet localResultSet = null;
        if (paramBoolean) {
            localResultSet = localDatabaseMetaData.getImportedKeys(str1, str2, str3);
        } else {
            if (paramInt == ConnectionUtil.MYSQL_TYPE) {
                return;
            }
            localResultSet = localDatabaseMetaData.getExportedKeys(str1, str2, str3);
        }
        try {
            while (localResultSet.next()) {
                addForeignKeyRow(paramInt, paramHashMap, localResultSet);
            }
        } catch (Exception localException1) {
            throw localException1;
        } finally {
            if (localResultSet != null) {
                try {
                    localResultSet.close();
                } catch (Exception localException3) {
                    logger.log(Level.INFO, "Exception", localException3);
                }
            }
        }
    }

    public static void getIndexes(HashMap paramHashMap, Connection paramConnection, int paramInt, String str1, String str2, String str3) throws Exception {
        loadIndexes(paramHashMap, paramConnection, paramInt, str1, str2, str3, true, false);

        loadIndexes(paramHashMap, paramConnection, paramInt, str1, str2, str3, false, false);
    }

    private static void loadIndexes(HashMap paramHashMap, Connection paramConnection, int paramInt, String str1, String str2, String str3, boolean paramBoolean1, boolean paramBoolean2) throws Exception {
        logger.log(Level.FINE, "getIndexInfo for databaseType: " + paramInt);
        ResultSet localResultSet = null;
        try {
            DatabaseMetaData localDatabaseMetaData = paramConnection.getMetaData();
            localResultSet = localDatabaseMetaData.getIndexInfo(str1, str2, str3, paramBoolean1, false);
            while (localResultSet.next()) {
                String str4 = localResultSet.getString("TABLE_NAME");
                String str5 = localResultSet.getString("INDEX_NAME");
                if (str5 == null || str5.length() == 0) {
                    str5 = "UNKNOWN";
                }
                if (!str5.startsWith("SYS_")
                        && !str5.equals("PRIMARY")
                        && !str5.endsWith("_pkey")) {
                    String str6 = localResultSet.getString("COLUMN_NAME");
                    if (str6 != null && str6.trim().length() != 0) {
                        str6 = str6.trim();
                        boolean bool = !localResultSet.getBoolean("NON_UNIQUE");
                        XIndex localXIndex;
                        if ((localXIndex = (XIndex) paramHashMap.get(str4 + "." + str5)) == null) {
                            localXIndex = new XIndex();
                            localXIndex.name = str5;
                            localXIndex.unique = bool;
                            paramHashMap.put(str4 + "." + str5, localXIndex);
                        }
                        localXIndex.idx_column_list.put(str6, str6);
                        debugWrite("IndexName: " + str5 + " column=" + str6);
                    }
                }
            }
        } catch (Exception localException1) {
            throw localException1;
        } finally {
            if (localResultSet != null) {
                try {
                    localResultSet.close();
                } catch (Exception localException3) {
                    logger.log(Level.INFO, "Exception", localException3);
                }
            }
        }
    }

    /* Add this row to the fks hashtable */
    private static void addForeignKeyRow(int paramInt, HashMap paramHashMap, ResultSet paramResultSet) throws Exception {
        String str1 = paramResultSet.getString("FK_NAME");
        if (str1 == null || str1.length() == 0) {
            str1 = "UNKNOWN";
        }
        String str2 = paramResultSet.getString("PKTABLE_NAME");
        String str3 = paramResultSet.getString("PKCOLUMN_NAME");
        String str4 = str3.trim();
        String str5 = paramResultSet.getString("FKTABLE_NAME");
        String str6 = paramResultSet.getString("FKCOLUMN_NAME");
        String str7 = str6.trim();
        int i = paramResultSet.getInt("UPDATE_RULE");
        int j = paramResultSet.getInt("DELETE_RULE");

        debugWrite("foreignKeyName=" + str1);
        debugWrite("  - fkTableName=" + str5);
        debugWrite("  - pkTableName=" + str2);

        XFkTable localXFkTable;
        if ((localXFkTable = (XFkTable) paramHashMap.get(str5 + "." + str1)) == null) {
            localXFkTable = new XFkTable();
            localXFkTable.fk_tablename = str2;
            localXFkTable.fk_name = str1;
            localXFkTable.fk_constraint = getFkConstraintString(paramInt, i, j);
            paramHashMap.put(str5 + "." + str1, localXFkTable);
        }
        XFkColumn localXFkColumn;
        localXFkColumn = new XFkColumn();
        localXFkColumn.local_column_name = str7;
        localXFkColumn.ref_column_name = str4;
        localXFkTable.fk_column_list.put(localXFkColumn.local_column_name, localXFkColumn);
    }

    public static void getAllFk(HashMap paramHashMap, Connection paramConnection, int paramInt, String paramString) throws Exception {
        if (paramInt == ConnectionUtil.ORACLE_TYPE) {
            String str1 = "SELECT "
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

            ResultSet localResultSet = null;
            PreparedStatement localStatement = null;
            try {
                localStatement = paramConnection.prepareStatement(str1);
                localStatement.setString(1, paramString);
                localStatement.setString(2, paramString);
                localResultSet = localStatement.executeQuery();
                while (localResultSet.next()) {
                    addForeignKeyRow(paramInt, paramHashMap, localResultSet);
                }
            } catch (Exception localException1) {
                throw localException1;
            } finally {
                if (localStatement != null) {
                    try {
                        localStatement.close();
                    } catch (Exception localException3) {
                        logger.log(Level.INFO, "Exception", localException3);
                    }
                }
                if (localResultSet != null) {
                    try {
                        localResultSet.close();
                    } catch (Exception localException4) {
                        logger.log(Level.INFO, "Exception", localException4);
                    }
                }
            }
        } else {
            throw new Exception("Unsupported database type. Need to implement....");
        }
    }

    public static void getAllIndex(HashMap paramHashMap, Connection paramConnection, int paramInt, String paramString) throws Exception {
        if (paramInt == ConnectionUtil.ORACLE_TYPE) {
            throw new Exception("Oracle not supported for this method....");
        } else {
            throw new Exception("Unsupported database type. Need to implement....");
        }
    }

    public static boolean checkIncludePattern(String paramString, Pattern paramPattern1, Pattern paramPattern2) {
        boolean bool = false;
        if (paramString.length() == 0) {
            return false;
        }
        if (!paramPattern1.matcher(paramString).matches()) {
            debugWrite("Excluding " + paramString + " since it does not match the include pattern");
        } else
        if (paramPattern2.matcher(paramString).matches()) {
            debugWrite("Excluding " + paramString + " since it matches the exclude pattern");
        } else {
            debugWrite("Including " + paramString);
            bool = true;
        }
        return bool;
    }

    public static void getMySQLEngineDefn(LinkedHashMap paramHashMap, Connection paramConnection, int paramInt, String paramString) throws Exception {
        if (paramInt == ConnectionUtil.MYSQL_TYPE) {
            PreparedStatement localStatement = null;
            ResultSet localResultSet = null;

            try {
                String str2 = "SELECT TABLE_NAME"
                        + ", ENGINE from information_schema.TABLES "
                        + " where TABLE_SCHEMA=? and TABLE_COMMENT != 'VIEW'";

                localStatement = paramConnection.prepareStatement(str2);
                localStatement.setString(1, paramString);
                localResultSet = localStatement.executeQuery();
                while (localResultSet.next()) {
                    String str3;
                    String str4;

                    str3 = localResultSet.getString("TABLE_NAME");
                    str4 = localResultSet.getString("ENGINE");

                    XTable localXTable;
                    if ((localXTable = (XTable) paramHashMap.get(str3)) == null) {
                        logger.log(Level.INFO, "WARNING: unexpected value - xtable is null for table: " + str3);
                    } else if (str4 == null) {
                        logger.log(Level.INFO, "WARNING: unexpected value engine is null for table: " + str3);
                    }

                    if (str4 != null) {
                        if (localXTable != null) {
                            localXTable.enginetype = str4;
                        }
                    }
                }
            } catch (Exception localException1) {
                throw localException1;
            } finally {
                if (localStatement != null) {
                    try {
                        localStatement.close();
                    } catch (Exception localException3) {
                        logger.log(Level.INFO, "Exception", localException3);
                    }
                }
                if (localResultSet != null) {
                    try {
                        localResultSet.close();
                    } catch (Exception localException4) {
                        logger.log(Level.INFO, "Exception", localException4);
                    }
                }
            }
        }
    }

    public static void getMySQLAutoIncrementDefn(LinkedHashMap paramHashMap1, Connection paramConnection, int paramInt, String paramString) throws Exception {
        if (paramInt == ConnectionUtil.MYSQL_TYPE) {
            PreparedStatement localStatement = null;
            ResultSet localResultSet = null;
            try {
                String str1 = "SELECT TABLE_NAME"
                        + ",COLUMN_NAME,EXTRA"
                        + " from information_schema.COLUMNS "
                        + " where TABLE_SCHEMA=?"
                        + " and EXTRA like '%auto_increment%'";

                localStatement = paramConnection.prepareStatement(str1);
                localStatement.setString(1, paramString);
                localResultSet = localStatement.executeQuery();
                while (localResultSet.next()) {
                    String str2 = localResultSet.getString("TABLE_NAME");
                    String str3 = localResultSet.getString("COLUMN_NAME");
                    String str4 = localResultSet.getString("EXTRA");
                    XTable localXTable;
                    if ((localXTable = (XTable) paramHashMap1.get(str2)) == null) {
                        systemOut("WARNING: Could not able to get the table defn.  for the column " + str3 + " in table " + str2 + "  from xtable during auto_increment ");
                    } else {
                        XColumn localXColumn;
                        if ((localXColumn = (XColumn) localXTable.ht_column.get(str3)) == null) {
                            systemOut("WARNING: Could not able to get the column defn.  for the column " + str3 + " in table " + str2 + "  from xtable during auto_increment ");
                        } else if ((str4 != null) && (str4.indexOf("auto_increment") >= 0)) {
                            localXColumn.autoincrement = true;
                        }
                    }
                }
            } catch (Exception localException1) {
                throw localException1;
            } finally {
                if (localStatement != null) {
                    try {
                        localStatement.close();
                    } catch (Exception localException3) {
                        logger.log(Level.INFO, "Exception", localException3);
                    }
                }
                if (localResultSet != null) {
                    try {
                        localResultSet.close();
                    } catch (Exception localException4) {
                        logger.log(Level.INFO, "Exception", localException4);
                    }
                }
            }
        }
    }

    public static final String getColumnWidth(int paramInt1, String paramString, int paramInt2, int paramInt3) {
        if ((paramInt2 == 0) || (paramInt2 == -2147483648) || (paramInt2 == 2147483647)) {
            return "";
        }
        boolean bool = true;
        if ((isDateType(paramInt1)) || (isBinaryType(paramInt1)) || (isIntegralType(paramInt1))) {
            bool = false;
        }
        if ("NVARCHAR2".equalsIgnoreCase(paramString)) {
            bool = true;
        }

        StringBuilder localStringBuilder;
        localStringBuilder = new StringBuilder();
        if (bool) {
            localStringBuilder.append("(");
            localStringBuilder.append(paramInt2);
            if ((isRealType(paramInt1)) && (paramInt3 != 0)) {
                localStringBuilder.append(", ").append(paramInt3);
            }
            localStringBuilder.append(")");
        }
        if ((!bool) && (isIntegralType(paramInt1))) {
            localStringBuilder.append("(");
            localStringBuilder.append(paramInt2);
            if (paramInt3 != 0) {
                localStringBuilder.append(", ").append(paramInt3);
            }
            localStringBuilder.append(")");
        }
        return localStringBuilder.toString();
    }

    public static void generateXml(String paramString1, String paramString2, LinkedHashMap paramHashMap) throws Exception {
        FileWriter localFileWriter = null;
        try {
            localFileWriter = new FileWriter(paramString1);
            localFileWriter.write("<data-dictionary name=\"" + paramString2 + "\">");
            localFileWriter.write(lineSeparator);
            StringBuilder localStringBuilder;
            localStringBuilder = new StringBuilder();
            Iterator localIterator = paramHashMap.keySet().iterator();
            while (localIterator.hasNext()) {
                XTable localXTable = (XTable) paramHashMap.get(localIterator.next());
                localStringBuilder.setLength(0);
                XTable.getAsXml(localStringBuilder, localXTable);
                localFileWriter.write(localStringBuilder.toString());
            }
            localFileWriter.write("</data-dictionary>");
            localFileWriter.write(lineSeparator);
        } catch (Exception localException1) {
            throw localException1;
        } finally {
            if (localFileWriter != null) {
                try {
                    localFileWriter.close();
                } catch (Exception localException2) {
                    logger.log(Level.INFO, "Exception", localException2);
                }
            }
        }
    }

    // Reads the enum definition, e.g. ('a','b','c'), of a MySQL column
    private static String getEnumDataType(Connection paramConnection, int paramInt, String paramString1, String paramString2, String paramString3) throws Exception {
        String str1;
        if (paramInt == ConnectionUtil.MYSQL_TYPE) {
            String str2 = "SELECT SUBSTRING(COLUMN_TYPE,5) enum_defn "
                    + "FROM information_schema.COLUMNS "
                    + "WHERE TABLE_SCHEMA=? "
                    + "AND TABLE_NAME=? "
                    + "AND COLUMN_NAME=?";
            PreparedStatement localStatement = null;
            ResultSet localResultSet = null;
            try {
                localStatement = paramConnection.prepareStatement(str2);
                localStatement.setString(1, paramString1);
                localStatement.setString(2, paramString2);
                localStatement.setString(3, paramString3);
                localResultSet = localStatement.executeQuery();
                if (localResultSet.next()) {
                    String s = localResultSet.getString("enum_defn");
                    str1 = "enum " + s;
                    return str1;
                }
            } finally {
                if (localResultSet != null) {
                    try {
                        localResultSet.close();
                    } catch (Exception localException2) {
                        logger.log(Level.INFO, "Exception", localException2);
                    }
                }
                if (localStatement != null) {
                    try {
                        localStatement.close();
                    } catch (Exception localException3) {
                        logger.log(Level.INFO, "Exception", localException3);
                    }
                }
            }
        }

        // other databases only get the plain type name
        str1 = "enum";
        return str1;
    }

    public static void main(String[] paramArrayOfString) {
        SetupConfig.connection_standalone = true;
        String s1 = null;
        String s2 = null;

        String s3 = null;
        String s4 = null;
        String s5 = null;
        String str1 = null;
        String str2 = null;
        String s6 = null;
        String str4 = "java DBSchemaCrawler -dbserver mysql -dbport 6033 -dbname dbname [-tnsname tnsname] [ -dbhost hostname ] [ -dbuser username ] [ -dbpass password ] [ -debug true ] -out outfile";
        Connection localConnection = null;
        try {
            if (paramArrayOfString.length == 0) {
                logger.log(Level.INFO, str4);
                System.exit(1);
            }
            int i = 0;
            for (i = 0; i < paramArrayOfString.length; i++) {
                if (paramArrayOfString[i].equals("-dbserver")) {
                    s3 = paramArrayOfString[(i + 1)];
                    i++;
                } else if (paramArrayOfString[i].equals("-dbname")) {
                    s1 = paramArrayOfString[(i + 1)];
                    i++;
                } else if (paramArrayOfString[i].equals("-dbport")) {
                    s4 = paramArrayOfString[(i + 1)];
                    i++;
                } else if (paramArrayOfString[i].equals("-dbhost")) {
                    s5 = paramArrayOfString[(i + 1)];
                    i++;
                } else if (paramArrayOfString[i].equals("-dbuser")) {
                    str1 = paramArrayOfString[(i + 1)];
                    i++;
                } else if (paramArrayOfString[i].equals("-dbpass")) {
                    str2 = paramArrayOfString[(i + 1)];
                    i++;
                } else if (paramArrayOfString[i].equals("-tnsname")) {
                    s2 = paramArrayOfString[(i + 1)];
                    i++;
                } else if (paramArrayOfString[i].equals("-debug")) {
                    debugEnabled = "true".equalsIgnoreCase(paramArrayOfString[(i + 1)]);
                    i++;
                } else if (paramArrayOfString[i].equals("-out")) {
                    s6 = paramArrayOfString[(i + 1)];
                    i++;
                } else {
                    logger.log(Level.INFO, "Invalid argument: " + paramArrayOfString[i]);
                    logger.log(Level.INFO, str4);
                    System.exit(1);
                }
            }
            if ((s1 == null) || (s4 == null)) {
                logger.log(Level.INFO, str4);
                System.exit(1);
            }
            if (s5 == null) {
                s5 = "localhost";
            }

            String s8;
            int j = -1;
            if (s3 == null) {
                logger.log(Level.INFO, str4);
                System.exit(1);
            } else if ("mysql".equals(s3)) {
                Object localObject1 = null;
                localObject1 = "com.mysql.jdbc.Driver";
                Class.forName((String) localObject1);
                s8 = "jdbc:mysql://" + s5 + ":" + s4 + "/" + s1;
                if (str1 == null) {
                    str1 = "root";
                }
                if (str2 == null) {
                    str2 = "";
                }
                localConnection = DriverManager.getConnection(s8, str1, str2);
                j = 0;
            } else if ("oracle".equals(s3)) {
                if (s2 == null) {
                    logger.log(Level.INFO, "ERROR: tnsname should not be null for oracle database");
                    logger.log(Level.INFO, str4);
                    System.exit(1);
                }
                String s7 = "oracle.jdbc.driver.OracleDriver";
                Class.forName(s7);
                s8 = "jdbc:oracle:thin:@" + s5 + ":" + s4 + ":" + s2;
                logger.log(Level.INFO, "url=" + s8);
                if (str1 == null) {
                    logger.log(Level.INFO, str4);
                    System.exit(1);
                }
                if (str2 == null) {
                    str2 = "";
                }
                localConnection = DriverManager.getConnection(s8, str1, str2);
                j = 1;
            } else if ("db2".equals(s3)) {
                String s7 = "com.ibm.db2.jcc.DB2Driver";
                Class.forName(s7);
                s8 = "jdbc:db2://" + s5 + ":" + s4 + "/" + s1;
                if (str1 == null) {
                    str1 = "db2inst1";
                }
                if (str2 == null) {
                    str2 = "db2inst1";
                }
                localConnection = DriverManager.getConnection(s8, str1, str2);
                j = 4;
            } else {
                logger.log(Level.INFO, "Other than dbserver - mysql/db2 is not supported as of now");
                System.exit(1);
            }
            startDebugOut("schemacrawler_debug.txt");

            String s6a = DEFAULT_INCLUDEPATTERN;
            String s6b = DEFAULT_EXCLUDEPATTERN;
            String[] arrayOfString = DEFAULT_TYPES;

            LinkedHashMap localLinkedHashMap = new LinkedHashMap();
            String s12 = s1;
            if (j == 4) {
                s12 = getDefaultDb2SchemaPattern();
            } else if (j == 1) {
                s12 = s12.toUpperCase();
            } else if (j == 5) {
                s12 = "%";
            }
            getInfo(localConnection, j, localLinkedHashMap, s12, arrayOfString, s6a, s6b);

            if (s6 == null) {
                logger.log(Level.INFO, "ht_schema_tables=" + localLinkedHashMap);
            } else {
                generateXml(s6, s1, localLinkedHashMap);
            }
        } catch (Exception localException1) {
            logger.log(Level.INFO, "Exception", localException1);
            System.exit(1);
        } finally {
            if (localConnection != null) {
                try {
                    localConnection.close();
                } catch (Exception localException2) {
                    logger.log(Level.INFO, "Exception", localException2);
                }
            }
        }
        stopDebugOut();
        System.exit(0);
    }

    public static boolean isCharacterType(int paramInt) {
        switch (paramInt) {
            case -1:
            case 1:
            case 12:
            case 2005:
                return true;
        }
        return false;
    }

    public static boolean isRealType(int paramInt) {
        switch (paramInt) {
            case 6:
            case 7:
            case 8:
            case 3:
            case 2:
                return true;
        }
        return false;
    }

    public static boolean isBinaryType(int paramInt) {
        switch (paramInt) {
            case -4:
            case 1111:
            case 2004:
            case 2005:
                return true;
        }
        return false;
    }

    public static boolean isIntegralType(int paramInt) {
        switch (paramInt) {
            case -6:
            case -5:
            case 4:
            case 5:
                return true;
        }
        return false;
    }

    public static boolean isDateType(int paramInt) {
        switch (paramInt) {
            case 91:
            case 92:
            case 93:
                return true;
        }
        return false;
    }

    public static void retrieveColumnDataTypes(Connection paramConnection) throws Exception {
        long l1 = System.currentTimeMillis();

        DatabaseMetaData localDatabaseMetaData;
        ResultSet localResultSet = null;
        localDatabaseMetaData = paramConnection.getMetaData();
        localResultSet = localDatabaseMetaData.getTypeInfo();
        try {
            while (localResultSet.next()) {
                String str1 = localResultSet.getString("TYPE_NAME");
                int i = localResultSet.getInt("DATA_TYPE");
                long l2 = localResultSet.getLong("PRECISION");
                String str2 = localResultSet.getString("LITERAL_PREFIX");
                String str3 = localResultSet.getString("LITERAL_SUFFIX");
                String str4 = localResultSet.getString("CREATE_PARAMS");
                int j = localResultSet.getInt("NULLABLE");
                boolean flag1 = j == DatabaseMetaData.columnNullable;
                boolean flag2 = localResultSet.getBoolean("CASE_SENSITIVE");
                boolean flag3 = localResultSet.getBoolean("UNSIGNED_ATTRIBUTE");
                boolean flag4 = localResultSet.getBoolean("FIXED_PREC_SCALE");
                boolean flag5 = localResultSet.getBoolean("AUTO_INCREMENT");
                String str5 = localResultSet.getString("LOCAL_TYPE_NAME");
                int k = localResultSet.getInt("MINIMUM_SCALE");
                int m = localResultSet.getInt("MAXIMUM_SCALE");
                int n = localResultSet.getInt("NUM_PREC_RADIX");
                MutableColumnDataType localMutableColumnDataType;
                localMutableColumnDataType = new MutableColumnDataType(str1);
                dataTypeMap.put(str1, localMutableColumnDataType);
            }
        } catch (Exception localException1) {
            throw localException1;
        } finally {
            if (localResultSet != null) {
                try {
                    localResultSet.close();
                } catch (Exception localException2) {
                    logger.log(Level.INFO, "Exception", localException2);
                }
            }
        }
        long l3 = System.currentTimeMillis();
        debugWrite("datatype_map.size =" + dataTypeMap.size());
        debugWrite("Time taken: (retrieveColumnDataTypes) " + (l3 - l1) + " .ms");
    }

    public static String getFkConstraintString(int paramInt1, int paramInt2, int paramInt3) {
        String str1 = null;
        if (paramInt2 == DatabaseMetaData.importedKeyCascade) {
            str1 = "ON UPDATE CASCADE";
        } else if (paramInt2 == DatabaseMetaData.importedKeyRestrict) {
            str1 = "restrict";
        }

        String str2 = null;
        if (paramInt3 == DatabaseMetaData.importedKeyCascade) {
            str2 = "ON DELETE CASCADE";
        } else if (paramInt3 == DatabaseMetaData.importedKeyRestrict) {
            str2 = "restrict";
        }

        String str3 = null;
        if ((str1 != null) && (str2 != null)) {
            if (paramInt1 == ConnectionUtil.MSSQL_TYPE) // MS SQL
            {
                str3 = str2;
            } else if ((paramInt1 == ConnectionUtil.ORACLE_TYPE) && (paramInt2 == DatabaseMetaData.importedKeyCascade)) // Oracle
            {
                str3 = str2;
            } else {
                str3 = str2 + "," + str1;
            }
        } else if (str1 != null) {
            str3 = str1;
        } else if (str2 != null) {
            str3 = str2;
        } else {
            str3 = null;
        }

        return str3;
    }

    public static void systemOut(String paramString) {
        logger.log(Level.INFO, paramString);
        debugWrite(paramString, false);
    }

    public static void debugWrite(String paramString) {
        debugWrite(paramString, debugEnabled);
    }

    public static void debugWrite(String paramString, boolean paramBoolean) {
        if (debugStream != null) {
            try {
                debugStream.write(paramString.getBytes());
                debugStream.write(newLineBytes);
            } catch (Exception localException) {
                logger.log(Level.INFO, "Exception", localException);
            }
        }
        if (paramBoolean) {
            logger.log(Level.INFO, paramString);
        }
    }

    private static void loadOracleIndexes(Connection paramConnection, LinkedHashMap paramHashMap1) throws Exception {
        Statement localStatement = null;
        ResultSet localResultSet = null;
        Statement localStatement2 = null;
        try {
            localStatement2 = paramConnection.createStatement();
            String str = "begin   dbms_metadata.set_transform_param(dbms_metadata.session_transform,'STORAGE',false);  end;";
            localStatement2.executeUpdate(str);

            str = "SELECT DBMS_METADATA.GET_XML('INDEX',u.index_name) idx "
                    + " FROM USER_INDEXES u "
                    + " where u.index_name not like 'SYS_%'";
            localStatement = paramConnection.createStatement();
            localResultSet = localStatement.executeQuery(str);
            String s2;
            while (localResultSet.next()) {
                s2 = localResultSet.getString("idx");
                XIndex localXIndex = new XIndex();
                String indexName = null;
                String indexFlags = null;
                String tableName = null;
                Vector columnInfo = new Vector();

                StringBufferInputStream localStream = new StringBufferInputStream(s2);
                DocumentBuilderFactory localFactory = DocumentBuilderFactory.newInstance();
                localFactory.setIgnoringElementContentWhitespace(true);
                localFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                DocumentBuilder localBuilder = localFactory.newDocumentBuilder();
                Document localDocument = localBuilder.parse(localStream);

                // index name and flags
                NodeList schemaObjects = localDocument.getElementsByTagName("SCHEMA_OBJ");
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
                if ("4".equals(indexFlags)) {
                    continue;
                }

                // table the index belongs to
                NodeList baseObjects = localDocument.getElementsByTagName("BASE_OBJ");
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
                if (indexName.indexOf("_UIDX_") > 0) {
                    localXIndex.unique = true;
                } else {
                    localXIndex.unique = false;
                }
                XTable localXTable;
                if ((localXTable = (XTable) paramHashMap1.get(tableName)) != null) {
                    String s3 = SchemaXmlParser.getXIndexKey(localXIndex);
                    if (localXTable.ht_idx.get(s3) == null) {
                        localXTable.ht_idx.put(s3, localXIndex);
                    }
                }
                if (debugEnabled) {
                    logger.log(Level.INFO, "Table Name" + tableName + " IndexName=" + indexName);
                    logger.log(Level.INFO, "     vec=" + columnInfo);
                }
            }
        } catch (Exception localException1) {
            logger.log(Level.INFO, "Exception", localException1);
            throw localException1;
        } finally {
            if (localStatement != null) {
                try {
                    localStatement.close();
                } catch (Exception localException3) {
                    logger.log(Level.INFO, "Exception", localException3);
                }
            }
            if (localStatement2 != null) {
                try {
                    localStatement2.close();
                } catch (Exception localException4) {
                    logger.log(Level.INFO, "Exception", localException4);
                }
            }
            if (localResultSet != null) {
                try {
                    localResultSet.close();
                } catch (Exception localException5) {
                    logger.log(Level.INFO, "Exception", localException5);
                }
            }
        }
    }

    public static void startDebugOut(String paramString) {
        try {
            debugStream = new BufferedOutputStream(new FileOutputStream(paramString));
        } catch (Exception localException) {
            logger.log(Level.INFO, "Exception", localException);
        }
    }

    public static void stopDebugOut() {
        if (debugStream != null) {
            try {
                debugStream.close();
            } catch (Exception localException) {
                logger.log(Level.INFO, "Exception", localException);
            }
        }
        debugStream = null;
    }

}
