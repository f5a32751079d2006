/*
 * Builds SQL text for creating and changing tables, indexes, primary and foreign keys and columns
 * across MySQL, Oracle, MSSQL, DB2 and PostgreSQL, plus insert and delete triggers that keep
 * per-table sequence rows, all from the XTable/XColumn/XIndex/XFkTable schema model. Most
 * generators append to a caller-supplied StringBuilder and choose their dialect from the global
 * ConnectionUtil.databaseType, while the trigger builders take a database name string and return
 * one statement per array element. When one result holds several statements they are joined with
 * query_delimiter, and the trigger builders split on that same marker. The static flags
 * autoIncrementOriginal and allowZeroForInc are read on every later call, so they must be set
 * before generating. Type names are translated by ordered chains of regex replaceFirst calls per
 * dialect, and compatibleDatatype folds dialect types back into a smaller set of names.
 */
package com.rennero.raymedi.common.schema;

import com.rennero.raymedi.common.util.ConnectionUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds only static members and shared static state, so every caller in the JVM sees the same
 * flags and keyword cache.
 */
public final class SchemaUtil {
	/**
	 * Messages go to the logger named by this literal string, not to one derived from the class
	 * object.
	 */
	private static Logger logger = Logger.getLogger("SchemaUtil.class");
	/**
	 * When true, MySQL columns get native auto_increment instead of a DEFAULT 0 placeholder and
	 * PostgreSQL auto-increment columns become SERIAL. The single-column PostgreSQL triggers are
	 * then skipped, the MySQL auto-increment trigger is left empty, and the MySQL and DB2
	 * composite triggers throw.
	 */
	private static boolean autoIncrementOriginal = false;
	/**
	 * When true, the Oracle and PostgreSQL triggers from createAutoIncrTrigger treat an inserted
	 * zero as an explicit value and draw a new sequence number only for null.
	 */
	private static boolean allowZeroForInc = false;

	/**
	 * Private so the class cannot be instantiated; all entry points are static.
	 */
	private SchemaUtil() {
	}

	/**
	 * Process-wide switch that takes effect for every later generation call, including calls made
	 * from other threads.
	 */
	public static void setAutoIncrementOriginal(boolean autoIncrementOriginal) {
		SchemaUtil.autoIncrementOriginal = autoIncrementOriginal;
	}

	/**
	 * Process-wide switch consulted only when createAutoIncrTrigger builds Oracle and PostgreSQL
	 * triggers.
	 */
	public static void setAllowZeroForinc(boolean allowZeroForInc) {
		SchemaUtil.allowZeroForInc = allowZeroForInc;
	}


	/**
	 * Expands the single macro "$DATETIME_IN_TIMESTAMP$" into a dialect expression and returns any
	 * other name unchanged, so ordinary defaults such as 0 or 'abc' pass straight through and null
	 * comes back as null. MySQL gets the fixed literal "20100000000000" rather than an expression.
	 * Oracle and DB2 get the current time as a yyyymmddhh24miss number, and PostgreSQL gets the
	 * same pattern as a string.
	 */
	public static String getDefaultValueMacroProcess(String name,int curDataBaseType) {
		// The comparison is exact and case-sensitive. For any dialect outside the four listed,
		// MSSQL included, the macro throws a RuntimeException instead of returning text.
		if("$DATETIME_IN_TIMESTAMP$".equals(name))
			if(curDataBaseType == ConnectionUtil.MYSQL_TYPE)
				return "20100000000000";
			else if(curDataBaseType == ConnectionUtil.ORACLE_TYPE)
				return "to_number(to_char(sysdate,'yyyymmddhh24miss'))";
			else if(curDataBaseType == ConnectionUtil.DB2_TYPE)
				return "to_number(to_char(sysdate,'yyyymmddhh24miss'))";
			else if(curDataBaseType == ConnectionUtil.POSTGRES_TYPE)
				return "to_char(current_timestamp,'yyyymmddhh24miss')";
			else				
				throw new RuntimeException("databaseType has to be defined in generateDropIndexStatement");
		else
			return name;
		
	}
	
	/**
	 * MySQL-style ALTER that switches the storage engine and ignores the dialect setting. Unlike
	 * the other generators it ends the statement with ";". Example: enginetype "innodb" and
	 * charset "utf8" give "ALTER TABLE t Engine=InnoDB, ROW_FORMAT=COMPACT CHARSET=utf8 ;".
	 */
	public static void generateAlterTableType(StringBuilder result, XTable table) {
		result.append("ALTER TABLE " + table.name);
		// InnoDB is matched ignoring case. Every other value, null included, falls through to
		// MyISAM.
		if ("InnoDB".equalsIgnoreCase(table.enginetype)) {
			result.append(" Engine=InnoDB, ROW_FORMAT=COMPACT");
		} else {
			result.append(" Engine=MyISAM ");
		}

		// An empty or null charset adds no clause, so the table keeps its current character set.
		if (table.charset != null && table.charset.length() > 0) {
			result.append(" CHARSET=" + table.charset + " ");
		}
		result.append(";");
	}

	/**
	 * Drop-index syntax per dialect. MySQL drops the key through ALTER TABLE, MSSQL qualifies the
	 * index with the table name as tbl.idx, PostgreSQL adds IF EXISTS, and Oracle and DB2 use the
	 * bare index name.
	 */
	public static void generateDropIndexStatement(StringBuilder result,
			String tblname, String thisIdxName) {
		if (ConnectionUtil.databaseType == ConnectionUtil.MYSQL_TYPE) {
			result.append("ALTER TABLE " + tblname + "  DROP KEY "
					+ thisIdxName);
		} else if (ConnectionUtil.databaseType == ConnectionUtil.ORACLE_TYPE) {
			result.append("DROP INDEX " + thisIdxName);
		} else if (ConnectionUtil.databaseType == ConnectionUtil.MSSQL_TYPE) {
			result.append("DROP INDEX " + tblname + "." + thisIdxName);
		} else if (ConnectionUtil.databaseType == ConnectionUtil.DB2_TYPE) {
			result.append("DROP INDEX " + thisIdxName);
		} else if (ConnectionUtil.databaseType == ConnectionUtil.POSTGRES_TYPE) {
			result.append("DROP INDEX if exists " + thisIdxName);
		} else{
			// For an unknown dialect nothing is appended and the exception is only logged at INFO,
			// so the caller's buffer is left as it was.
			Exception e = new Exception(
					"databaseType has to be defined in generateDropIndexStatement");
			logger.log(Level.INFO, "Exception", e);
		}
	}

	/**
	 * Emits the statement that adds one index to an existing table. MySQL uses ALTER TABLE ...
	 * ADD, and every other dialect uses CREATE ... ON. xtable is consulted only on the Oracle
	 * path, to find column datatypes.
	 */
	public static void generateAlterIndexStatement(StringBuilder result, String tblName,
			XTable xtable, XIndex xindex) {
		
		String columns = "";
		// The index columns are the keys of idx_column_list in iteration order, comma-joined with
		// no spaces, for example "a,b".
		for (Iterator it = xindex.idx_column_list.keySet().iterator(); it
				.hasNext();) {
			String colname = (String) it.next();
			columns = columns + colname;
			if (it.hasNext()) {
				columns = columns + ",";
			}
		}
		
		// Non-unique indexes use the keyword INDEX everywhere. Unique ones become "UNIQUE INDEX "
		// for the four non-MySQL dialects and a bare "UNIQUE" otherwise, which fits MySQL's ADD
		// UNIQUE form.
		String uniqueStr = "INDEX";
		if (xindex.unique) {
			if (ConnectionUtil.databaseType == ConnectionUtil.ORACLE_TYPE) {
				uniqueStr = "UNIQUE INDEX ";
			} else if (ConnectionUtil.databaseType == ConnectionUtil.MSSQL_TYPE) {
				uniqueStr = "UNIQUE INDEX ";
			} else if (ConnectionUtil.databaseType == ConnectionUtil.DB2_TYPE) {
				uniqueStr = "UNIQUE INDEX ";
			} else if (ConnectionUtil.databaseType == ConnectionUtil.POSTGRES_TYPE) {
				uniqueStr = "UNIQUE INDEX ";
			}			
			else {
				uniqueStr = "UNIQUE";
			}
		}
		
		// MySQL example for a unique index ix on a,b: "ALTER TABLE t   ADD UNIQUE ix (a,b)  ".
		if (ConnectionUtil.databaseType == ConnectionUtil.MYSQL_TYPE) {
			result.append("ALTER TABLE " + tblName + "   ADD " + uniqueStr
					+ " " + xindex.name + " (" + columns + ")  ");
		} else if (ConnectionUtil.databaseType == ConnectionUtil.ORACLE_TYPE) {
			// The joined list is split again so each column can be looked up in xtable.ht_column
			// by the same key. A name missing there throws a RuntimeException, so every index
			// column must exist in the table model.
			String[] col_array = columns.split(",");
			String columnsStr = "";

			for (int i = 0; i < col_array.length; i++) {
				if (i != 0) {
					columnsStr = columnsStr + ",";
				}

				XColumn xcol = null;

				xcol = (XColumn) xtable.ht_column.get(col_array[i]);
				if (xcol == null) {
					throw new RuntimeException(
							"could not able to get the  xcolumn for the column - '"
									+ col_array[i] + " in table " + tblName);
				}
				// With nls_sort set, columns whose datatype contains "char" or "text"
				// (case-sensitive contains) are wrapped in nlssort with BINARY_CI, while other
				// types stay bare. Example: name varchar(50) and id int give "nlssort(name,
				// 'NLS_SORT=BINARY_CI'),id".
				if (xindex.nls_sort
						&& (xcol.datatype.contains("char") || xcol.datatype
								.contains("text"))) {
					columnsStr = columnsStr + "nlssort(" + col_array[i]
							+ ", 'NLS_SORT=BINARY_CI')";
				} else {
					columnsStr = columnsStr + col_array[i];
				}
			}

			result.append("CREATE " + uniqueStr + " " + xindex.name + " ON "
					+ tblName + " (" + columnsStr + ") ");
		} else if (ConnectionUtil.databaseType == ConnectionUtil.MSSQL_TYPE) {
			// MSSQL, PostgreSQL, DB2 and any other dialect value all produce the same CREATE ...
			// ON form with the plain column list.
			result.append("CREATE " + uniqueStr + " " + xindex.name + " ON "
					+ tblName + " (" + columns + ") ");
		}else if (ConnectionUtil.databaseType == ConnectionUtil.POSTGRES_TYPE) {
			result.append("CREATE " + uniqueStr + " " + xindex.name + " ON "
					+ tblName + " (" + columns + ") ");
		}else if (ConnectionUtil.databaseType == ConnectionUtil.DB2_TYPE) {
			result.append("CREATE " + uniqueStr + " " + xindex.name + " ON "
					+ tblName + " (" + columns + ") ");
		} else {
			result.append("CREATE " + uniqueStr + " " + xindex.name + " ON "
					+ tblName + " (" + columns + ") ");
		}
	}

	/**
	 * Drops a foreign key by its fk_name. MySQL needs DROP FOREIGN KEY, and the other four
	 * dialects use DROP CONSTRAINT.
	 */
	public static void generateDropFkStatement(StringBuilder result, String tblName,
			XFkTable xFkTable) {
		String fkString = null;
		if (ConnectionUtil.databaseType == ConnectionUtil.ORACLE_TYPE) {
			fkString = "CONSTRAINT";
		} else if (ConnectionUtil.databaseType == ConnectionUtil.MYSQL_TYPE) {
			fkString = "FOREIGN KEY";
		} else if (ConnectionUtil.databaseType == ConnectionUtil.MSSQL_TYPE) {
			fkString = "CONSTRAINT";
		} else if (ConnectionUtil.databaseType == ConnectionUtil.DB2_TYPE) {
			fkString = "CONSTRAINT";
		} else if (ConnectionUtil.databaseType == ConnectionUtil.POSTGRES_TYPE) {
				fkString = "CONSTRAINT";
		} else {
			Exception e = new Exception(
					"databaseType has to be defined in generateDropFkStatement");
			logger.log(Level.INFO, "Exception", e);
		}
		// This append runs for every dialect, including the unknown-dialect path that only logged
		// above.
		result.append("ALTER TABLE " + tblName + "  DROP " + fkString + " "
				+ xFkTable.fk_name + " ");		
	}

	/**
	 * Adds a named foreign key through ALTER TABLE. fk_constraint is appended verbatim, or nothing
	 * when it is null. Example: one column pid referencing p.id under the name fk1 gives "ALTER
	 * TABLE c ADD CONSTRAINT fk1  FOREIGN KEY(pid)  REFERENCES p (id)  ".
	 */
	public static void generateAlterFkStatement(StringBuilder result, String tblName,
			XFkTable xFkTable) {
		String fk_tblname = xFkTable.fk_tablename;
		String local_columns = "";
		String ref_columns = "";

		// Both lists are built in lockstep from the same XFkColumn values, so position i in the
		// local list pairs with position i in the referenced list.
		for (Iterator it = xFkTable.fk_column_list.keySet().iterator(); it
				.hasNext();) {
			String _col = (String) it.next();
			XFkColumn xCol = (XFkColumn) xFkTable.fk_column_list.get(_col);
			local_columns = local_columns + xCol.local_column_name;
			ref_columns = ref_columns + xCol.ref_column_name;
			if (it.hasNext()) {
				local_columns = local_columns + ",";
				ref_columns = ref_columns + ",";
			}
		}

		String fk_constraint = null;
		// A null constraint suffix becomes an empty string so that "null" never reaches the SQL.
		if (xFkTable.fk_constraint == null) {
			fk_constraint = "";
		} else {
			fk_constraint = xFkTable.fk_constraint;
		}
		String fk_name = xFkTable.fk_name;
		
		result.append("ALTER TABLE " + tblName + " ADD CONSTRAINT "
				+ fk_name + "  FOREIGN KEY(" + local_columns + ")  REFERENCES "
				+ fk_tblname + " (" + ref_columns + ") " + fk_constraint + " ");
	}

	/**
	 * Adds a primary key from the keys of htPk (the values are never read), joined in insertion
	 * order. The output is the same for every dialect.
	 */
	public static void generateAlterAddPkStatement(StringBuilder result, String tblName,
			LinkedHashMap htPk) {
		String pkListStr = "";
		// An empty map yields "ADD PRIMARY KEY ()", because the loop simply adds nothing.
		for (Iterator it = htPk.keySet().iterator(); it.hasNext();) {
			String primaryName = (String) it.next();
			pkListStr = pkListStr + primaryName;
			if (it.hasNext()) {
				pkListStr = pkListStr + ",";
			}
		}		
		result.append("ALTER TABLE " + tblName + "   ADD PRIMARY KEY ("
				+ pkListStr + ")  ");
	}

	/**
	 * Convenience form with no constraint name. For MSSQL and PostgreSQL this emits DROP
	 * CONSTRAINT DUMMY.
	 */
	public static void generateAlterDropPkStatement(StringBuilder result, String tblname) {
		generateAlterDropPkStatement(result, tblname, null);
	}
	
	/**
	 * MSSQL and PostgreSQL drop a primary key by constraint name, using the given name or the
	 * literal DUMMY when it is null. All other dialects use DROP PRIMARY KEY.
	 */
	public static void generateAlterDropPkStatement(StringBuilder result, String tblname,String primaryKeyConstraintName) {
		if (ConnectionUtil.databaseType == ConnectionUtil.MSSQL_TYPE) {
			if(primaryKeyConstraintName == null) {
				result.append("ALTER TABLE " + tblname + " DROP CONSTRAINT DUMMY");
			}else {
				result.append("ALTER TABLE " + tblname + " DROP CONSTRAINT "+ primaryKeyConstraintName);
			}			
		}else if (ConnectionUtil.databaseType == ConnectionUtil.POSTGRES_TYPE) {
			if(primaryKeyConstraintName == null) {
				result.append("ALTER TABLE " + tblname + " DROP CONSTRAINT DUMMY");
			}else {
				result.append("ALTER TABLE " + tblname + " DROP CONSTRAINT "+ primaryKeyConstraintName);
			}			
		}
		else {
			result.append("ALTER TABLE " + tblname + "  DROP PRIMARY KEY  ");
		}
	}

	/**
	 * Uses the global dialect as curDatabaseType.
	 */
	public static void generateCreateTable(StringBuilder result, XTable xtable) {
		generateCreateTable(result,xtable,ConnectionUtil.databaseType);
	}
	/**
	 * Line break used inside the generated DDL and trigger bodies.
	 */
	private static String newline = "\n";
	/**
	 * Separator placed between statements packed into one string. The trigger builders split on
	 * it, so it must never appear inside a single statement.
	 */
	public static final String query_delimiter = ";==============================";
	/**
	 * Emits CREATE TABLE with column lines, an inline primary key, MySQL inline KEY clauses and
	 * inline FK constraints, then appends separate index statements for Oracle, MSSQL and
	 * PostgreSQL. curDatabaseType decides the sign keyword, auto-increment, SERIAL and rejection
	 * of unknown types. Datatype mapping, default macros, index handling and engine/charset read
	 * ConnectionUtil.databaseType instead. Every clause line ends with " ," and a newline so the
	 * trim near the end can remove the last one.
	 */
	public static void generateCreateTable(StringBuilder result, XTable xtable,int curDatabaseType) {
		StringBuilder idxresult = null;
		// Appended before any validation, so an unknown curDatabaseType later leaves this partial
		// header in result when the exception is thrown.
		result.append("CREATE TABLE " + xtable.name + " ( " + newline);
		Iterator iterator = xtable.ht_column.keySet().iterator();

		while (iterator.hasNext()) {
			String colname = (String) iterator.next();
			XColumn xcolumns = (XColumn) xtable.ht_column.get(colname);
			String col_name = xcolumns.name;

			String SIGN_STRING = "";
			// Only MySQL gets the "unsigned" keyword. Any dialect value outside the five throws
			// here, on the first column.
			if (curDatabaseType == ConnectionUtil.ORACLE_TYPE) {
				logger.log(Level.FINE, "... donothing...");
			} else if (curDatabaseType == ConnectionUtil.MSSQL_TYPE) {
				logger.log(Level.FINE, "... donothing...");
			} else if (curDatabaseType == ConnectionUtil.DB2_TYPE) {
				logger.log(Level.FINE, "... donothing...");
			} else if (curDatabaseType == ConnectionUtil.POSTGRES_TYPE) {
				logger.log(Level.FINE, "... donothing...");
			} else if (curDatabaseType == ConnectionUtil.MYSQL_TYPE) {
				// Any value other than the known dialects has already thrown above, so only MySQL
				// can reach this sign check.
				if (xcolumns.unsigned == true) {
					SIGN_STRING = "unsigned";
				}
			} else {
				throw new RuntimeException(
						"Unexpected databaseType in generateCreateTable");
			}
			String NULL_STRING;
			// A nullable column gets no keyword at all, so it relies on the database's default
			// nullability.
			if (xcolumns.notnull) { // notnull
				NULL_STRING = "NOT NULL";
			} else { // null
				NULL_STRING = "";
			}
			String DEFAULT_VALUE_STRING = "";
			// Any non-null default_value is emitted after macro expansion, for example "default 0"
			// or, for Oracle, a current-time expression.
			if (xcolumns.default_value != null) { // default value
				DEFAULT_VALUE_STRING = "default "
						+ getDefaultValueMacroProcess(xcolumns.default_value,ConnectionUtil.databaseType);
			}
			String AUTO_INC_STRING = "";
			// MySQL auto-increment columns: with autoIncrementOriginal false and no explicit
			// default, DEFAULT 0 is added, which matches the MySQL trigger from
			// createAutoIncrTrigger treating 0 as a request for the next sequence value. With the
			// flag true, any default is discarded in favour of auto_increment.
			if (curDatabaseType == ConnectionUtil.MYSQL_TYPE) {
				if (xcolumns.autoincrement) { // autoincrement str
					if("".equals(DEFAULT_VALUE_STRING)){
						if(autoIncrementOriginal){
							logger.log(Level.FINE, "... donothing...");
						}else{
							DEFAULT_VALUE_STRING = " DEFAULT 0";	
						}
					}
					// Clearing the default here also removes an explicit default_value, because
					// native auto_increment is emitted without one.
					if(autoIncrementOriginal){
						DEFAULT_VALUE_STRING = "";
						AUTO_INC_STRING = "auto_increment";
					}
				}
			} else if (curDatabaseType == ConnectionUtil.MSSQL_TYPE) {
				// MSSQL uses IDENTITY(1,1) when either autoincrement or tsidautoincrement is set.
				// Both flags produce the same text.
				if (xcolumns.autoincrement) {
					AUTO_INC_STRING = "identity(1,1)";
				}
				if (xcolumns.tsidautoincrement) {
					AUTO_INC_STRING = "identity(1,1)";
				}
				// for Microsoft SQL Server reserved keyword(ex:transaction)
				if (col_name.equalsIgnoreCase("TRANSACTION")) {
					col_name = "\""+col_name+"\"";
				}
			}
			
			// The type comes from the global dialect, not curDatabaseType, so both must agree for
			// the type names to fit the rest of the line.
			String m_datatype = getColumnDatatype(xcolumns.datatype);
			// PostgreSQL with native auto-increment replaces the mapped type with SERIAL, which
			// carries its own sequence default.
			if (curDatabaseType == ConnectionUtil.POSTGRES_TYPE && xcolumns.autoincrement && autoIncrementOriginal){
				m_datatype = "SERIAL";
			}
			// Every part is separated by a single space even when empty. Example: a MySQL
			// unsigned, not-null auto-increment column id int(11) gives "id int(11) unsigned
			// DEFAULT 0 NOT NULL  ,".
			result.append(col_name + " " + m_datatype + " " + SIGN_STRING + " "
					+ DEFAULT_VALUE_STRING + " " + NULL_STRING + " "
					+ AUTO_INC_STRING + " ," + newline);
		}
		String primkey_str = "";
		// Primary key names are taken from the keys of ht_pk in iteration order.
		for (Iterator it = xtable.ht_pk.keySet().iterator(); it.hasNext();) {
			String primaryName = (String) it.next();
			primkey_str = primkey_str + primaryName;
			if (it.hasNext()) {
				primkey_str = primkey_str + ",";
			}
		}

		// The clause is written only when the joined names are longer than one character, so a
		// table with no primary key gets no PRIMARY KEY line.
		if (primkey_str.length() > 1) {
			result.append(" PRIMARY KEY ( " + primkey_str + ") , " + newline);
		}

		// -- create reference columns for index
		for (Enumeration xindexlist_enum = xtable.ht_idx.keys(); xindexlist_enum
				.hasMoreElements();) {
			// Indexes are visited in ht_idx enumeration order, so the order of the index
			// statements follows that order, not the order of declaration.
			String xindexlist_key = (String) xindexlist_enum.nextElement();
			XIndex xindex = ((XIndex) xtable.ht_idx.get(xindexlist_key));
			
			// For Oracle, MSSQL and PostgreSQL, indexes are not written inside the table body.
			// Each becomes a standalone statement from generateAlterIndexStatement, collected in
			// idxresult.
			if (ConnectionUtil.databaseType == ConnectionUtil.ORACLE_TYPE || 
					ConnectionUtil.databaseType == ConnectionUtil.MSSQL_TYPE ||
					ConnectionUtil.databaseType == ConnectionUtil.POSTGRES_TYPE) {
				// The buffer is created lazily for the first index. Every later index is preceded
				// by newline, delimiter and newline, so statements stay separable.
				if (idxresult == null) {
					idxresult = new StringBuilder(1024);
				}else{
					idxresult.append(newline);
					idxresult.append(query_delimiter);
					idxresult.append(newline);
				}
				// On Oracle this looks up each column in xtable.ht_column and throws for an
				// unknown one, aborting the whole CREATE TABLE.
				generateAlterIndexStatement(idxresult,xtable.name, xtable,xindex);
				continue;
			}
			
			// Reached only for MySQL, DB2 or another dialect value. Only MySQL writes anything
			// below, so DB2 tables get no index statements from this method.
			String idx_name = xindex.name;
			String idx_str = "";

			for (Iterator it = xindex.idx_column_list.keySet().iterator(); it
					.hasNext();) {
				String _col = (String) it.next();
				idx_str = idx_str + _col;
				if (it.hasNext()) {
					idx_str = idx_str + ",";
				}
			}
			String uniSTR = "";
			if (xindex.unique) {
				uniSTR = "UNIQUE";
			} else {
				uniSTR = "";
			}
			
			// MySQL writes the index inline, for example "UNIQUE KEY ix ( a,b) , ". A non-unique
			// index starts with just " KEY".
			if (ConnectionUtil.databaseType == ConnectionUtil.MYSQL_TYPE) {
				result.append(uniSTR
						+ " KEY " + idx_name + " ( " + idx_str + ") , "
						+ newline);
			} else{
				logger.log(Level.FINE, "... donothing...");				
			}
		}

		// -- create reference columns for fk table
		for (Enumeration xfktable_enum = xtable.ht_fk.keys(); xfktable_enum.hasMoreElements();) {
			// Foreign keys are written inline as CONSTRAINT clauses for every dialect, in ht_fk
			// enumeration order.
			String xfktable_key = (String) xfktable_enum.nextElement();
			XFkTable xfk = ((XFkTable) xtable.ht_fk.get(xfktable_key));
			String fk_name = xfk.fk_name;
			String local_columns = "";
			String ref_columns = "";
			// Local and referenced columns are paired position by position, as in
			// generateAlterFkStatement.
			for (Iterator it = xfk.fk_column_list.keySet().iterator(); it
					.hasNext();) {
				String _col = (String) it.next();
				XFkColumn xCol = (XFkColumn) xfk.fk_column_list.get(_col);
				local_columns = local_columns + xCol.local_column_name;
				ref_columns = ref_columns + xCol.ref_column_name;
				if (it.hasNext()) {
					local_columns = local_columns + ",";
					ref_columns = ref_columns + ",";
				}
			}

			String fk_constraint = null;
			if (xfk.fk_constraint == null) {
				fk_constraint = "";
			} else {
				fk_constraint = xfk.fk_constraint;
			}

			// Example: fk1 from pid to p.id with no extra constraint gives " CONSTRAINT fk1
			// FOREIGN KEY ( pid)  REFERENCES p ( id)   ," and a newline.
			result.append(" CONSTRAINT " + fk_name + " FOREIGN KEY ( "
					+ local_columns + ")  REFERENCES " + xfk.fk_tablename
					+ " ( " + ref_columns + ") " + fk_constraint + " ," + newline);
		}
		// Cuts the buffer one character before the last comma, dropping the space before it, the
		// comma and the trailing newline of the final clause, so the body can be closed with " )
		// ". For example "qty int  ,\n" becomes "qty int " before " ) " is appended.
		result.setLength((result.lastIndexOf(",") - 1));
		result.append(" ) ");
		// For MySQL, ENGINE is added whenever enginetype is non-null and is used as given, with no
		// InnoDB/MyISAM normalisation unlike generateAlterTableType. CHARSET is added only when it
		// is non-empty.
		if(ConnectionUtil.databaseType == ConnectionUtil.MYSQL_TYPE){
			if( xtable.enginetype != null ) {
				result.append(" ENGINE= "+xtable.enginetype);
			}
			if (xtable.charset != null && xtable.charset.length() > 0) {
				result.append(" CHARSET=" + xtable.charset + " ");
			}
		}
		// Separate index statements follow the table after one delimiter, so in this case result
		// holds several statements that must be split before execution.
		if(idxresult != null){
			result.append(newline);
			result.append(query_delimiter);
			result.append(newline);
			result.append(idxresult);
		}
	}

	/**
	 * Adds a column with no extra properties, notnull_changed "true", no default reset and no
	 * constraint name.
	 */
	public static void generateAlterAddColumn(StringBuilder result, String tblName,XColumn xcolumns) {
		generateAlterColumn(result, tblName, xcolumns, "ADD", null);
	}

	public static void generateAlterModifyColumn(StringBuilder result, String tblName,XColumn xcolumns) {
		generateAlterColumn(result, tblName, xcolumns, "MODIFY", null);
	}
	
	/**
	 * Defaults notnull_changed to "true", so the NOT NULL clause, or NULL on Oracle, is always
	 * considered.
	 */
	public static void generateAlterColumn(StringBuilder result, String tblName,XColumn xcolumns, String add_modify, String prop_str) {		
		generateAlterColumn(result, tblName, xcolumns, add_modify, prop_str, "true");
	}

	public static void generateAlterColumn(StringBuilder result, String tblName,
			XColumn xcolumns, String add_modify, String prop_str,
			String notnull_changed) {		
		generateAlterColumn(result, tblName, xcolumns, add_modify, prop_str, notnull_changed, null);
	}
	public static void generateAlterColumn(StringBuilder result, String tblName,
			XColumn xcolumns, String add_modify, String prop_str,
			String notnull_changed, String defaultVchangedAsNull) {	
		generateAlterColumn(result, tblName, xcolumns, add_modify, prop_str, notnull_changed, defaultVchangedAsNull, null);
	}
	
	/**
	 * Main column alteration. String flags count only when they equal "true", ignoring case. The
	 * result may hold several statements separated by query_delimiter. Preparatory ones come
	 * first: an MSSQL drop of the old default, a PostgreSQL drop default on MODIFY, the first half
	 * of a two-step NOT NULL add, a back-fill UPDATE and a DB2 SET NOT NULL. Then comes the main
	 * ALTER, then follow-ups: an Oracle primary key, the MSSQL back-fill, a deferred NOT NULL and
	 * a separate default statement.
	 */
	public static void generateAlterColumn(StringBuilder result, String tblName,
			XColumn xcolumns, String add_modify, String prop_str,
			String notnull_changed, String defaultVchangedAsNull,String dfConstraint) {	
		// MSSQL resetting a default to null without the constraint name only logs at INFO, and
		// generation continues.
		if(ConnectionUtil.databaseType == ConnectionUtil.MSSQL_TYPE  &&
				"true".equalsIgnoreCase(defaultVchangedAsNull) && dfConstraint == null){
			Exception e = new Exception(
					"For MSSQL - default_cons_name is mandatory ");
			logger.log(Level.INFO, "Exception", e);
		}
		// The prefix is rebuilt below for each dialect and may later be rewritten for two-step NOT
		// NULL adds.
		String alter_table = "";
		if (prop_str == null)
			prop_str = "";

		// Oracle drops prop_str entirely, whatever the caller passed.
		if (ConnectionUtil.databaseType == ConnectionUtil.ORACLE_TYPE) {
			prop_str = "";
		}
		// Base prefix, for example "ALTER TABLE t MODIFY ". MySQL appends COLUMN. For MSSQL, DB2
		// and PostgreSQL a MODIFY is replaced by their ALTER COLUMN form, while ADD keeps the base
		// prefix.
		alter_table = "ALTER TABLE " + tblName + " " + add_modify + " ";

		if (ConnectionUtil.databaseType == ConnectionUtil.MYSQL_TYPE) {
			alter_table = alter_table + " COLUMN ";
		} else if (ConnectionUtil.databaseType == ConnectionUtil.ORACLE_TYPE) {
			logger.log(Level.FINE, "... donothing...");
		} else if (ConnectionUtil.databaseType == ConnectionUtil.MSSQL_TYPE
				&& "MODIFY".equalsIgnoreCase(add_modify)) {
			alter_table = "ALTER TABLE " + tblName + " ALTER COLUMN ";
		} else if (ConnectionUtil.databaseType == ConnectionUtil.DB2_TYPE
				&& "MODIFY".equalsIgnoreCase(add_modify)) {
			alter_table = "ALTER TABLE " + tblName + " ALTER COLUMN ";
		} else if (ConnectionUtil.databaseType == ConnectionUtil.POSTGRES_TYPE
				&& "MODIFY".equalsIgnoreCase(add_modify)) {
			alter_table = "ALTER TABLE " + tblName + " ALTER COLUMN ";
		}

		String SIGN_STRING = "";
		// Only MySQL gets a sign keyword. An unknown dialect throws here, before anything has been
		// appended to result.
		if (ConnectionUtil.databaseType == ConnectionUtil.ORACLE_TYPE) {
			logger.log(Level.FINE, "... donothing...");
		} else if (ConnectionUtil.databaseType == ConnectionUtil.MSSQL_TYPE) {
			logger.log(Level.FINE, "... donothing...");
		} else if (ConnectionUtil.databaseType == ConnectionUtil.MYSQL_TYPE) {
			if (xcolumns.unsigned == true) {
				SIGN_STRING = "unsigned";
			}
		} else if (ConnectionUtil.databaseType == ConnectionUtil.DB2_TYPE) {
			logger.log(Level.FINE, "... donothing...");
		} else if (ConnectionUtil.databaseType == ConnectionUtil.POSTGRES_TYPE) {
			logger.log(Level.FINE, "... donothing...");
		} else {
			throw new RuntimeException(
					"Unexpected databaseType in generateAlterColumn");
		}

		String NULL_STRING = "";

		// With notnull_changed other than "true", no nullability clause is produced at all. Oracle
		// alone writes an explicit NULL for a nullable column.
		if ("true".equalsIgnoreCase(notnull_changed)) {
			if (xcolumns.notnull) { // notnull
				NULL_STRING = "NOT NULL";
			} else if (ConnectionUtil.databaseType == ConnectionUtil.ORACLE_TYPE) { 
				// null
				NULL_STRING = "NULL";
			}
		}
		
		String MSSQL_ALTER_DEFAULT_STATEMENT = null;
		String DB2_ALTER_DEFAULT_STATEMEN = null;
		String POSTGRES_ALTER_DEFAULT_STATEMEN = null;
		String DEFAULT_VALUE_STRING = "";
		boolean callUpdateStmt = false;
		// Where the default goes depends on the dialect. MSSQL adds a named default constraint in
		// a follow-up statement. DB2 and PostgreSQL use a follow-up ALTER COLUMN SET DEFAULT.
		// MySQL and Oracle put "default ..." inline in the main statement.
		if (xcolumns.default_value != null ) { // default value
			if (ConnectionUtil.databaseType == ConnectionUtil.MSSQL_TYPE ) {  
				String localDefaultConstr = null;
				// A null dfConstraint or "new" means there is no existing constraint, so the name
				// is generated, for example df_orders_qty. Any other value names an existing
				// constraint, which is dropped at once, ahead of the main statement, and reused as
				// the new name.
				if("new".equalsIgnoreCase(dfConstraint)  || dfConstraint == null){
					localDefaultConstr = "df_"+tblName+"_"+xcolumns.name;
				}else{
					localDefaultConstr = dfConstraint;
					result.append("ALTER table "+tblName+" drop constraint "+dfConstraint+" ");
					result.append(SchemaUtil.query_delimiter);
				}
				// Makes the back-fill UPDATE run after the MSSQL alter, before the default
				// constraint is added.
				callUpdateStmt = true;
				MSSQL_ALTER_DEFAULT_STATEMENT = "ALTER table "+tblName+" add constraint "+localDefaultConstr+ " default "+getDefaultValueMacroProcess(xcolumns.default_value,ConnectionUtil.databaseType)+" for "+xcolumns.name+" ";
			}else if (ConnectionUtil.databaseType == ConnectionUtil.DB2_TYPE ) {  
				DB2_ALTER_DEFAULT_STATEMEN = "ALTER table "+tblName+" alter column "+xcolumns.name+"  set  DEFAULT "+getDefaultValueMacroProcess(xcolumns.default_value,ConnectionUtil.databaseType)+" ";
			}else if (ConnectionUtil.databaseType == ConnectionUtil.POSTGRES_TYPE ) {  
				POSTGRES_ALTER_DEFAULT_STATEMEN = "ALTER table "+tblName+" alter column "+xcolumns.name+"  set  DEFAULT "+getDefaultValueMacroProcess(xcolumns.default_value,ConnectionUtil.databaseType)+" ";
			} else { 
				DEFAULT_VALUE_STRING = "default "+ getDefaultValueMacroProcess(xcolumns.default_value,ConnectionUtil.databaseType);
			}
		}else  if (ConnectionUtil.databaseType == ConnectionUtil.ORACLE_TYPE && "true".equalsIgnoreCase(defaultVchangedAsNull)){
			// Oracle reset of a default to null: the default clause becomes "default  NULL", and a
			// separate NULL keyword is removed so it does not appear twice.
			DEFAULT_VALUE_STRING = "default  NULL";
			if(NULL_STRING.equals("NULL"))
				NULL_STRING = "";
		}

		String AUTO_INC_STRING = "";
		// Same end result as in generateCreateTable for MySQL auto-increment columns. DEFAULT 0 is
		// set first whenever no default exists, then cleared and replaced by auto_increment when
		// autoIncrementOriginal is true.
		if (ConnectionUtil.databaseType == ConnectionUtil.MYSQL_TYPE) { // mysql database
			if (xcolumns.autoincrement) { // autoincrement str
				if("".equals(DEFAULT_VALUE_STRING)){
					DEFAULT_VALUE_STRING = " DEFAULT 0";
				}
				if(autoIncrementOriginal){
					DEFAULT_VALUE_STRING = "";
					AUTO_INC_STRING = "auto_increment";
				}
			}
		}
		
		String AUTO_INC_PRIMARY_STRING = "";
		String AUTO_INC_PRIMARY_STRING_beforeTableName = "";
		String TSID_AUTO_INC_STRING = "";
		// An auto-increment column being added also becomes the primary key. MySQL chains ", ADD
		// PRIMARY KEY(col)" onto the same ALTER, while Oracle gets a separate ALTER TABLE appended
		// after the main statement.
		if (xcolumns.autoincrement && "ADD".equalsIgnoreCase(add_modify)) { // autoincrement
			if (ConnectionUtil.databaseType == ConnectionUtil.MYSQL_TYPE) {// don't change
				AUTO_INC_PRIMARY_STRING = " , ADD PRIMARY KEY(" + xcolumns.name + ") ";
			} else if (ConnectionUtil.databaseType == ConnectionUtil.ORACLE_TYPE) {// don't change
				AUTO_INC_PRIMARY_STRING_beforeTableName = "ALTER TABLE " + tblName + " ADD PRIMARY KEY(" + xcolumns.name + ") ";
			}
		}
		// MSSQL tsid columns get IDENTITY(1,1) only when they are added, never on MODIFY.
		if (xcolumns.tsidautoincrement && "ADD".equalsIgnoreCase(add_modify)) { // autoincrement 
			if (ConnectionUtil.databaseType == ConnectionUtil.MSSQL_TYPE) {// don't change
				TSID_AUTO_INC_STRING = "IDENTITY(1,1) ";
			}
		}
		String m_datatype = getColumnDatatype(xcolumns.datatype);		

		// Oracle, MSSQL and DB2 add a NOT NULL column that has no inline default in two steps.
		// First an ADD without nullability is appended, then the prefix is switched so the main
		// statement below applies NOT NULL to the existing column. Because MSSQL and DB2 never
		// fill DEFAULT_VALUE_STRING, this path covers every NOT NULL add for them.
		if (ConnectionUtil.databaseType == ConnectionUtil.ORACLE_TYPE || 
				ConnectionUtil.databaseType == ConnectionUtil.MSSQL_TYPE || 
				ConnectionUtil.databaseType == ConnectionUtil.DB2_TYPE) {
			logger.log(
					Level.INFO,
					"tablename=" + tblName + " column=" + xcolumns.name
							+ " add_modify=" + add_modify
							+ " notnull_changed=" + notnull_changed
							+ " default_value_prop=" + DEFAULT_VALUE_STRING
							+ " autoinc_prop=" + AUTO_INC_STRING + " prop_str="
							+ prop_str + " autoinc_prop2="
							+ AUTO_INC_PRIMARY_STRING);
			// this option must be done at the beginning.cause its modification must be done after adding the column.
			if("ADD".equalsIgnoreCase(add_modify) && xcolumns.notnull && DEFAULT_VALUE_STRING.length() == 0){
				result.append(alter_table);
				result.append(xcolumns.name + " " + m_datatype + " "
						+ SIGN_STRING + " "
						+ DEFAULT_VALUE_STRING + " "
						+ AUTO_INC_STRING + " "
						+ prop_str
						+ AUTO_INC_PRIMARY_STRING
						+ " ");
				result.append(SchemaUtil.query_delimiter);
				// Oracle example: adding c number NOT NULL gives "ALTER TABLE t ADD c number ..."
				// then the delimiter, and the main statement becomes "ALTER TABLE t MODIFY c
				// number ... NOT NULL".
				if(ConnectionUtil.databaseType == ConnectionUtil.ORACLE_TYPE){
					alter_table = alter_table.replaceFirst("ADD", "MODIFY");
				} else if(ConnectionUtil.databaseType == ConnectionUtil.MSSQL_TYPE){
					alter_table = alter_table.replaceFirst("ADD", "ALTER COLUMN");
				}else if (ConnectionUtil.databaseType == ConnectionUtil.DB2_TYPE) {
					alter_table = alter_table.replaceFirst("ADD", "ALTER COLUMN");
				}else{
					throw new RuntimeException("databaseType not defined in generateAlterColumn - default notnull condition ....");
				}				
			}
		}else if (ConnectionUtil.databaseType == ConnectionUtil.POSTGRES_TYPE && "MODIFY".equalsIgnoreCase(add_modify)) {
			// PostgreSQL MODIFY always drops the current default first. When default_value is
			// non-null it is set again by the last follow-up statement.
			result.append("ALTER table "+tblName+" alter column "+xcolumns.name+"  drop DEFAULT");
			result.append(";==============================");
		}
	
		final String U = "UPDATE  ";
		final String SE = " SET ";
		final String EI = " = ";
		String updateStr = null;
		// Back-fill for existing null rows, built for any non-null default other than the text
		// NULL (ignoring case). Example: default 0 on qty gives "UPDATE  t SET qty = 0 WHERE qty
		// is null ".
		if (xcolumns.default_value != null && !"NULL".equalsIgnoreCase(xcolumns.default_value)) {
			updateStr = U + tblName + SE + xcolumns.name + EI
					+ getDefaultValueMacroProcess(xcolumns.default_value,ConnectionUtil.databaseType) 
					+ " WHERE " + xcolumns.name + " is null ";
		}
		// Runs before the main statement only on MODIFY with a nullability change and an inline
		// default, which means MySQL or Oracle. Null rows therefore take the default before the
		// column is redefined.
		if("MODIFY".equalsIgnoreCase(add_modify) && "true".equalsIgnoreCase(notnull_changed) && DEFAULT_VALUE_STRING.length() > 0
				&& updateStr != null){				
			result.append(updateStr);
			result.append(SchemaUtil.query_delimiter);
		}
		String db2NOTNULL_STRING = null;
		// Nullability is moved out of the main statement. DB2 sets it in a statement placed before
		// the main ALTER, while PostgreSQL and an MSSQL ADD keep a statement in db2NOTNULL_STRING
		// for after it. Clearing NULL_STRING keeps the clause out of the main statement.
		if (ConnectionUtil.databaseType == ConnectionUtil.DB2_TYPE) {
			if(NULL_STRING.length() > 0){
				result.append("ALTER TABLE " + tblName + " ALTER COLUMN " 
						+ xcolumns.name + "  SET " + NULL_STRING + " ");
				result.append(SchemaUtil.query_delimiter);
				NULL_STRING = "";
			}
		}else if (ConnectionUtil.databaseType == ConnectionUtil.POSTGRES_TYPE) {
			if(NULL_STRING.length() > 0){
				db2NOTNULL_STRING = "ALTER TABLE " + tblName + " ALTER COLUMN " 
						+ xcolumns.name + "  SET " + NULL_STRING + " ";
				NULL_STRING = "";
			}
		}else if (ConnectionUtil.databaseType == ConnectionUtil.MSSQL_TYPE &&
				"ADD".equalsIgnoreCase(add_modify)){
			// MSSQL repeats the datatype because its ALTER COLUMN redefines the whole column, for
			// example "ALTER TABLE t ALTER COLUMN c int NOT NULL".
			if(NULL_STRING.indexOf("NOT NULL") >= 0) {
				db2NOTNULL_STRING = "ALTER TABLE " + tblName + " ALTER COLUMN " 
				+ xcolumns.name + " " + m_datatype + " NOT NULL";
				NULL_STRING = "";
			}
		}
		
		logger.log(Level.INFO, "alter_table=" + alter_table
				+ " columnname=" + xcolumns.name + " add_modify="
				+ add_modify + " m_dtype=" + m_datatype + " signed_prop="
				+ SIGN_STRING + " default_value_prop=" + DEFAULT_VALUE_STRING
				+ " null_prop=" + NULL_STRING + " autoinc_prop="
				+ AUTO_INC_STRING + " prop_str=" + prop_str + " autoinc_prop2="
				+ AUTO_INC_PRIMARY_STRING + " tsid_autoinc_prop = "+TSID_AUTO_INC_STRING);

		// The main statement starts with the prefix and column name. DB2 and PostgreSQL MODIFY
		// need SET DATA TYPE or TYPE before the type name.
		result.append(alter_table);
		result.append(xcolumns.name);

		if (ConnectionUtil.databaseType == ConnectionUtil.DB2_TYPE) {
			if ("ADD".equalsIgnoreCase(add_modify)) {
				logger.log(Level.FINE, "... donothing...");
			} else {
				result.append(" SET DATA TYPE ");
			}
		} else if (ConnectionUtil.databaseType == ConnectionUtil.POSTGRES_TYPE) {
			if ("ADD".equalsIgnoreCase(add_modify)) {
				logger.log(Level.FINE, "... donothing...");
			} else {
				result.append(" TYPE ");
			}
		}

		String using_prop = "";
		// A PostgreSQL type change to a mapped type containing "int" adds an explicit cast of
		// existing values. This also matches bigint and smallint. Example: MODIFY qty int(11)
		// gives "ALTER TABLE t ALTER COLUMN qty TYPE  int  using qty::integer ...".
		if (ConnectionUtil.databaseType == ConnectionUtil.POSTGRES_TYPE){
			if ("MODIFY".equalsIgnoreCase(add_modify)){
				if(m_datatype.indexOf("int") >= 0) {
					using_prop = " using " + xcolumns.name+"::integer";
				}
			}	
		}
		// All remaining parts are joined even when empty, so the statement can carry runs of
		// spaces.
		result.append(" " + m_datatype + " " + SIGN_STRING + using_prop + " " + DEFAULT_VALUE_STRING + " "
				+ NULL_STRING + " " + AUTO_INC_STRING + " " +prop_str + AUTO_INC_PRIMARY_STRING + " "
				+ TSID_AUTO_INC_STRING + " ");
		// Follow-ups are appended in a fixed order, each after a delimiter: the Oracle primary
		// key, the MSSQL back-fill, the deferred NOT NULL, then at most one separate default
		// statement.
		if(AUTO_INC_PRIMARY_STRING_beforeTableName.length() > 1 ){
			result.append(";==============================");
			result.append(AUTO_INC_PRIMARY_STRING_beforeTableName);
		}
		// Only MSSQL sets callUpdateStmt, so this back-fill appears after the main statement only
		// there.
		if(callUpdateStmt == true && updateStr != null){
			result.append(";==============================");
			result.append(updateStr);
		}
		// Holds the deferred nullability statement for PostgreSQL, or the MSSQL ADD NOT NULL
		// statement.
		if(db2NOTNULL_STRING !=null){ 
			result.append(";==============================");
			result.append(db2NOTNULL_STRING);
		}
		// Only one dialect fills one of these three statements, so at most one of the branches
		// applies.
		if(MSSQL_ALTER_DEFAULT_STATEMENT !=null){
			result.append(";==============================");
			result.append(MSSQL_ALTER_DEFAULT_STATEMENT);
		}else if (DB2_ALTER_DEFAULT_STATEMEN !=null){
			result.append(";==============================");
			result.append(DB2_ALTER_DEFAULT_STATEMEN);			
		}else if (POSTGRES_ALTER_DEFAULT_STATEMEN !=null){
			result.append(";==============================");
			result.append(POSTGRES_ALTER_DEFAULT_STATEMEN);			
		}
				
	}

	/**
	 * Maps a model type to the current global dialect. An unknown dialect throws a
	 * RuntimeException.
	 */
	public static String getColumnDatatype(String datatype) {
		String result;
		if (ConnectionUtil.databaseType == ConnectionUtil.ORACLE_TYPE) {
			result = getOracleDataType(datatype);
		} else if (ConnectionUtil.databaseType == ConnectionUtil.MSSQL_TYPE) {
			result = getMSSQLDataType(datatype);
		} else if (ConnectionUtil.databaseType == ConnectionUtil.MYSQL_TYPE) {
			result = getMySQLDataType(datatype);
		} else if (ConnectionUtil.databaseType == ConnectionUtil.DB2_TYPE) {
			result = getDb2DataType(datatype);
		} else if (ConnectionUtil.databaseType == ConnectionUtil.POSTGRES_TYPE) {
			result = getPostgresqlDataType(datatype);
		} else {
			throw new RuntimeException("Unsupported database type - "+ConnectionUtil.databaseType );
		}
		return result;
	}
	
	/**
	 * Each replaceFirst acts on the previous result and replaces only the first match, so the
	 * order matters. "bigint(20)" becomes "bigint" because int\(.*\) matches the tail. "char(10)"
	 * becomes "varchar(10)", while "varchar(20)" first becomes "varvarchar(20)" and is folded
	 * back. "datetime" becomes "datedatetime" at the time step and is folded back. Anything
	 * starting with money collapses to "money".
	 */
	public static String getMSSQLDataType(String datatype) {
		datatype = datatype.toLowerCase();
		datatype = datatype.replaceFirst("int\\(.*\\)", "int");
		datatype = datatype.replaceFirst("boolean", "bit");
		datatype = datatype.replaceFirst("integer", "int");
		datatype = datatype.replaceFirst("gfttimestamp", "stamp");
		datatype = datatype.replaceFirst("double", "decimal");
		datatype = datatype.replaceFirst("varchar2", "varchar");
		datatype = datatype.replaceFirst("char", "varchar");
		datatype = datatype.replaceFirst("varvarchar", "varchar");
		datatype = datatype.replaceFirst("mediumtext", "varchar(4000)");
		datatype = datatype.replaceFirst("time", "datetime");
		datatype = datatype.replaceFirst("stamp", "timestamp");
		datatype = datatype.replaceFirst("datedatetime", "datetime");
		datatype = datatype.replaceFirst("clob", "nvarchar(max)");
		datatype = datatype.replaceFirst("blob", "image");
		if (datatype.startsWith("money")) {
			datatype = "money";
		}

		return datatype;
	}

	/**
	 * The integer family becomes number and keeps any size: "int(11)" gives "number(11)" and
	 * "bigint(20)" gives "number(20)". An existing varchar2 is first reduced to varchar so the
	 * next step does not double it. mediumtext is handled before text, because the text step would
	 * otherwise match inside it. datetime becomes date, time becomes varchar2(10), and boolean
	 * goes through bit to number(1).
	 */
	public static String getOracleDataType(String datatype) {
		datatype = datatype.toLowerCase();
		datatype = datatype.replaceFirst("boolean", "bit");
		datatype = datatype.replaceFirst("integer", "number");
		datatype = datatype.replaceFirst("tinyint", "number");
		datatype = datatype.replaceFirst("bigint", "number");
		datatype = datatype.replaceFirst("smallint", "number");
		datatype = datatype.replaceFirst("int", "number");
		datatype = datatype.replaceFirst("float", "float");
		datatype = datatype.replaceFirst("double", "number");
		datatype = datatype.replaceFirst("varchar2", "varchar");
		datatype = datatype.replaceFirst("varchar", "varchar2");
		datatype = datatype.replaceFirst("mediumtext", "varchar2(4000)");
		datatype = datatype.replaceFirst("text", "varchar2(4000)");
		datatype = datatype
				.replaceFirst("gfttimestamp",
						"number(25) default to_number(to_char(sysdate,'yyyymmddhh24miss'))");
		datatype = datatype.replaceFirst("datetime", "date");
		datatype = datatype.replaceFirst("time", "varchar2(10)");
		datatype = datatype.replaceFirst("bit", "number(1)");
		datatype = datatype.replaceFirst("clob", "clob");
		datatype = datatype.replaceFirst("mediumblob", "blob");
		return datatype;
	}
	
	/**
	 * "int(11)" becomes "int", and "tinyint(4)" becomes "tinyint" and then "smallint". mediumblob
	 * is handled before blob so it does not survive as "mediumtext". Any type starting with double
	 * or float becomes "double precision" and loses its precision, so "double(20,0)" also becomes
	 * "double precision". gfttimestamp becomes bigint.
	 */
	public static String getPostgresqlDataType(String datatype) {
		datatype = datatype.toLowerCase();
		
		datatype = datatype.replaceFirst("int\\(.*\\)", "int");
		datatype = datatype.replaceFirst("datetime", "timestamp");
		datatype = datatype.replaceFirst("bpchar", "char");
		datatype = datatype.replaceFirst("mediumblob", "text");
		datatype = datatype.replaceFirst("mediumtext", "text");
		datatype = datatype.replaceFirst("blob", "text");
		datatype = datatype.replaceFirst("clob", "text");
		datatype = datatype.replaceFirst("tinyint", "smallint");
		datatype = datatype.replaceFirst("bit", "smallint");
		datatype = datatype.replaceFirst("varchar2", "varchar");
		datatype = datatype.replaceFirst("number", "int");
		if (datatype.startsWith("double")) {
			datatype = "double precision";
		}else if (datatype.startsWith("float")) {
			datatype = "double precision";
		}
		datatype = datatype.replaceFirst("gfttimestamp","bigint");
		return datatype;
	}

	/**
	 * MySQL is close to the model vocabulary, so only bit, clob and gfttimestamp are renamed.
	 * Sizes are kept, for example "bit" becomes "tinyint(1)".
	 */
	public static String getMySQLDataType(String datatype) {
		datatype = datatype.toLowerCase();
		datatype = datatype.replaceFirst("bit", "tinyint(1)");
		datatype = datatype.replaceFirst("clob", "text");
		datatype = datatype.replaceFirst("gfttimestamp", "bigint");		
		return datatype;
	}
	
	/**
	 * boolean goes through bit to integer, tinyint becomes integer, float becomes decimal and
	 * keeps its precision, text becomes varchar(4000), and mediumtext becomes clob(16777215). The
	 * int step runs on earlier results too: "bigint(20)" becomes "biginteger(20)" and is folded
	 * back to "bigint" by the final step.
	 */
	public static String getDb2DataType(String datatype) {
		datatype = datatype.toLowerCase();
		datatype = datatype.replaceFirst("boolean", "bit");
		datatype = datatype.replaceFirst("integer", "integer");
		datatype = datatype.replaceFirst("tinyint", "integer");
		datatype = datatype.replaceFirst("bigint", "bigint");
		datatype = datatype.replaceFirst("smallint", "smallint");
		datatype = datatype.replaceFirst("int", "integer");
		datatype = datatype.replaceFirst("float", "decimal");
		datatype = datatype.replaceFirst("double", "double");
		datatype = datatype.replaceFirst("varchar2", "varchar");
		datatype = datatype.replaceFirst("gfttimestamp", "integer default to_number(to_char(sysdate,'yyyymmddhh24miss'))");
		datatype = datatype.replaceFirst("varchar", "varchar");
		datatype = datatype.replaceFirst("mediumtext", "clob(16777215)");
		datatype = datatype.replaceFirst("text", "varchar(4000)");
		// time becomes varchar(10) only when neither datetime nor timestamp is present, so a
		// timestamp column keeps its word.
		if( (datatype.indexOf("datetime") >=0 || datatype.indexOf("timestamp") >=0 )){
			datatype = datatype.replaceFirst("datetime", "timestamp");
		}else{
			datatype = datatype.replaceFirst("time", "varchar(10)");		
		}
		datatype = datatype.replaceFirst("bit", "integer");
		datatype = datatype.replaceFirst("clob", "clob");
		
		// Keeps only the leading word for numeric types: "int(11)" goes through "integer(11)" to
		// "integer", and anything starting with long becomes bigint. gfttimestamp, already
		// expanded to "integer default ...", ends as plain "integer".
		if(datatype.startsWith("integer")) {
			datatype = "integer";
		}else if(datatype.startsWith("double")) {
			datatype = "double";
		}else if(datatype.startsWith("bigint")) {
			datatype = "bigint";
		}else if(datatype.startsWith("smallint")) {
			datatype = "smallint";			
		}else if(datatype.startsWith("long")) {
			datatype = "bigint";			
		}
		return datatype;
	}
	
	/**
	 * Folds a type name into a normalised name. A null type gives the string "null". Otherwise the
	 * name is trimmed, translated by the current dialect (MySQL values pass unchanged and keep
	 * their case) and matched against a fixed table; unmatched values come back as they are.
	 * Examples: Oracle "NUMBER(22)" gives "int(10)", MySQL "int(11)" gives "int(10)", "bigint(20)"
	 * gives "bigint", "money(19,4)" gives "double(19,4)", and "VARCHAR(4000)" gives "text".
	 */
	public static String compatibleDatatype(String datatype) {
		if (datatype == null) {
			return "null";
		}
		datatype = datatype.trim();
		if (ConnectionUtil.databaseType == ConnectionUtil.ORACLE_TYPE) {
			datatype = getOracleDataType(datatype);
		} else if (ConnectionUtil.databaseType == ConnectionUtil.MSSQL_TYPE) {
			datatype = getMSSQLDataType(datatype);
		} else if (ConnectionUtil.databaseType == ConnectionUtil.DB2_TYPE) {
			datatype =  getDb2DataType(datatype);
		} else if (ConnectionUtil.databaseType == ConnectionUtil.POSTGRES_TYPE) {
			datatype =  getPostgresqlDataType(datatype);
		}	
		// DB2 gets extra folds for double, clob, decimal and long types before the shared table,
		// so sized DB2 types compare by their base word only.
		if (ConnectionUtil.databaseType == ConnectionUtil.DB2_TYPE) {
			//DOUBLE(253890) ==> double
			if (datatype.startsWith("DOUBLE") || datatype.startsWith("double") ) {
				return "double"; 
			}
			if (datatype.startsWith("CLOB") || datatype.startsWith("clob") ) {
				return "text"; 
			}
			if (datatype.startsWith("DECIMAL") || datatype.startsWith("decimal") ) {
				return "decimal"; 
			}
			if (datatype.equalsIgnoreCase("long") ) {
				return "text"; 
			}
		}
		// lowerType serves only the int( and float( checks. The other startsWith checks are
		// case-sensitive on datatype, which matters for MySQL input because it is not lowercased.
		// "int(" applies only to short values, for example "int(11)" with length 7.
		String lowerType = datatype.toLowerCase();
		if (datatype.equalsIgnoreCase("number(22)")) {
			return "int(10)";
		} else if (datatype.startsWith("number(")) {
			return datatype;
		} else if (datatype.equalsIgnoreCase("INTEGER")) {
			return "int(10)";
		} else if (datatype.equalsIgnoreCase("integer(10)")) {
			return "int(10)";
		} else if (lowerType.startsWith("int(")
				&& (lowerType.length() < 8)) {
			return  "int(10)";
		} else if (datatype.equalsIgnoreCase("int4(10)")) {
			return  "int(10)";
		} else if (datatype.startsWith("int2(")){
			return  "smallint";
		} else if (datatype.equalsIgnoreCase("serial(10)")) {
			return  "int(10)";
		} else if (datatype.equalsIgnoreCase("float8(17,17)")) {
			return  "double precision";
		} else if (datatype.equalsIgnoreCase("int8(19)")) {
			return  "bigint";
		} else if (datatype.equalsIgnoreCase("int")) {
			return  "int(10)";
		} else if (datatype.equalsIgnoreCase("number")) {
			// oracle data types for primary key- used number(22)
			return  "int(10)";
		} else if (datatype.equalsIgnoreCase("bigint(7)")) {
			return  "bigint";
		} else if (datatype.equalsIgnoreCase("bigint(11)")) {
			return  "bigint";
		} else if (datatype.equalsIgnoreCase("bigint(12)")) {
			return  "bigint";
		} else if (datatype.equalsIgnoreCase("bigint(13)")) {
			return  "bigint";
		} else if (datatype.equalsIgnoreCase("bigint(19)")) {
			return  "bigint";
		} else if (datatype.equalsIgnoreCase("bigint unsigned(19)")) {
			return  "bigint";
		} else if (datatype.equalsIgnoreCase("bigint(20)")) {
			return  "bigint";
		} else if (datatype.equalsIgnoreCase("smallint(5)")) {
			return  "smallint";
		} else if (datatype.equalsIgnoreCase("smallint(6)")) {
			return  "smallint";
		} else if (datatype.equalsIgnoreCase("smallint(2)")) {		
			return  "smallint";
		} else if (datatype.equalsIgnoreCase("tinyint(1)")) {
			return  "tinyint";
		} else if (datatype.equalsIgnoreCase("tinyint(3)")) {
			return  "tinyint";
		} else if (datatype.equalsIgnoreCase("tinyint(4)")) {
			return  "tinyint";
		} else if (lowerType.startsWith("float(")) {
			return  "float";
		} else if (datatype.equalsIgnoreCase("double(20)")) {
			return  "double";
		} else if (datatype.equalsIgnoreCase("double(22)")) {
			return  "double";
		} else if (datatype.equalsIgnoreCase("double(20,0)")) {
			return  "double";
		} else if (datatype.equalsIgnoreCase("double(22,0)")) {
			return  "double";
		} else if (datatype.startsWith("money")) {
			return  datatype.replaceAll("money", "double");
		} else if (datatype.equalsIgnoreCase("long")) {
			return  "mediumtext";
		} else if (datatype.equalsIgnoreCase("mediumtext(16777215)")) {
			return  "mediumtext";
		} else if (datatype.equalsIgnoreCase("mediumtext(16277215)")) {
			return  "mediumtext";
		} else if (datatype.equalsIgnoreCase("clob")) {
			return  "text";
		} else if (datatype.equalsIgnoreCase("ntext")) {
			return  "text";
		} else if (datatype.equalsIgnoreCase("text(65535)")) {
			return  "text";
		} else if (datatype.equalsIgnoreCase("VARCHAR2(4000)")) {
			return  "text";
		} else if (datatype.equalsIgnoreCase("VARCHAR(4000)")) {
			return  "text";
		} else if (datatype.startsWith("nvarchar(max)")) {
			// Checked before the general nvarchar rule, which would otherwise turn "nvarchar(max)"
			// into "varchar(max)".
			return  "varchar";
		} else if (datatype.startsWith("nvarchar")) {
			if (ConnectionUtil.databaseType == ConnectionUtil.ORACLE_TYPE) {
				return datatype;
			} else {
				return datatype.replaceAll("nvarchar", "varchar");
			}
		} else if (datatype.startsWith("varchar2")) {
			return datatype.replaceAll("varchar2", "varchar");
		} else if (datatype.startsWith("VARCHAR2")) {
			return datatype.replaceAll("VARCHAR2", "varchar");
		} else if (ConnectionUtil.databaseType == ConnectionUtil.ORACLE_TYPE
				&& datatype.equalsIgnoreCase("DATE")) {
			// DATE maps to datetime only under Oracle, and char maps to varchar only under MSSQL.
			// Other dialects keep these names.
			return  "datetime";
		} else if (ConnectionUtil.databaseType == ConnectionUtil.MSSQL_TYPE
				&& datatype.startsWith("char")) {
			return  datatype.replaceAll("char", "varchar");
		} else if (datatype.equalsIgnoreCase("bit(1)")) {
			return  "bit";
		} else if (datatype.equalsIgnoreCase("image")) {
			return  "blob";
		} else if (datatype.equalsIgnoreCase("TIMESTAMP")) {
			return  "datetime";
		}
		return datatype;
	}
	/**
	 * Returns the MySQL sign keyword for an unsigned flag, or an empty string otherwise.
	 */
	public static String getSignString(boolean unsigned) {
		if (unsigned)
			return "unsigned";
		return "";
	}

	/**
	 * Returns the first index whose name equals pk exactly (case-sensitive), in ht_idx enumeration
	 * order, or null when there is none.
	 */
	public static XIndex getXIndexByName(XTable xTable,String pk) {
		for (Enumeration xindexlist_enum = xTable.ht_idx.keys(); xindexlist_enum
				.hasMoreElements();) {
			String xindexlist_key = (String) xindexlist_enum.nextElement();
			XIndex xIndex = (XIndex) xTable.ht_idx.get(xindexlist_key);
			if (xIndex.name.equals(pk) == true) {
				return xIndex;
			}
		}
		return null;
	}
	/**
	 * Collects every index that has the column's name as a key in idx_column_list. The Vector is
	 * empty, never null, when nothing matches.
	 */
	public static Vector getXIndexArrayByColumn(XTable xTable,XColumn xColumn) {		
		String name = xColumn.name;
		Vector v = new Vector();
		for (Enumeration xindexlist_enum = xTable.ht_idx.keys(); xindexlist_enum
				.hasMoreElements();) {
			String xindexlist_key = (String) xindexlist_enum.nextElement();
			XIndex xIndex = (XIndex) xTable.ht_idx.get(xindexlist_key);
			if (xIndex.idx_column_list.get(name) != null) {
				v.addElement(xIndex);
			}
		}
		return v;
	}
	/**
	 * Returns the first foreign key whose fk_name matches pk ignoring case, or null otherwise.
	 */
	public static XFkTable getXFkTableByName(XTable xTable,String pk) {
		for (Enumeration xindexlist_enum = xTable.ht_fk.keys(); xindexlist_enum
				.hasMoreElements();) {
			String xindexlist_key = (String) xindexlist_enum.nextElement();
			XFkTable xTmpTable = (XFkTable) xTable.ht_fk.get(xindexlist_key);
			if (xTmpTable.fk_name.equalsIgnoreCase(pk) == true) {
				return xTmpTable;
			}
		}
		return null;
	}

	/**
	 * Uses the first column in ht_column iteration order, turns it into a key with SchemaXmlParser
	 * and looks that key up in ht_fk. Returns null for a table without columns or without a
	 * matching foreign key.
	 */
	public static XFkTable getXFkTableIfFirstColumnInTable(XTable xTable) {
		Iterator itr = xTable.ht_column.keySet().iterator();
		if (itr.hasNext() == false)
			return null;
		String col_name = (String) itr.next();
		String fk_key = SchemaXmlParser.getXFkTableKeyFromColumn(col_name);
		return (XFkTable) xTable.ht_fk.get(fk_key);
	}

	/**
	 * Same lookup as for the first column, with the first two columns as a pair. Returns null when
	 * the table has fewer than two columns.
	 */
	public static XFkTable getXFkTableIfFirstTwoColumnInTable(XTable xTable) {
		Iterator itr = xTable.ht_column.keySet().iterator();
		if (itr.hasNext() == false)
			return null;
		String col_name1 = (String) itr.next();
		if (itr.hasNext() == false)
			return null;
		String col_name2 = (String) itr.next();
		String col_array[] = { col_name1, col_name2 };
		String fk_key = SchemaXmlParser.getXFkTableKeyFromColumn(col_array);
		return (XFkTable) xTable.ht_fk.get(fk_key);
	}

	/**
	 * Pairs the first and third columns and skips the second. Returns null with fewer than three
	 * columns, and logs the pair at INFO before the lookup.
	 */
	public static XFkTable getXFkTableIfFirstAndThirdColumnInTable(XTable xTable) {
		Iterator itr = xTable.ht_column.keySet().iterator();
		if (itr.hasNext() == false)
			return null;
		String col_name1 = (String) itr.next();
		if (itr.hasNext() == false)
			return null;
		itr.next();
		if (itr.hasNext() == false)
			return null;
		String col_name3 = (String) itr.next();
		String col_array[] = { col_name1, col_name3 };
		logger.log(Level.INFO, "col_array=" + col_name1 + "," + col_name3);
		String fk_key = SchemaXmlParser.getXFkTableKeyFromColumn(col_array);
		return (XFkTable) xTable.ht_fk.get(fk_key);
	}

	/**
	 * returns Object array elements are FkTableStr and XFkTable object
	 * 
	 * @param existingTableAndFkReference
	 * @param table
	 * @param column1
	 * @param column2
	 * @return vector of {table name, XFkTable} arrays
	 */
	public static Vector getFkRefVector(LinkedHashMap existingTableAndFkReference, String table, String column1,
			String column2) {
		// Scans every table's foreign keys that point at the given table (name compared ignoring
		// case). It keeps those whose referenced-column key from SchemaXmlParser equals column1 or
		// column2, ignoring case.
		Vector result = new Vector();
		for (Iterator it1 = existingTableAndFkReference.keySet().iterator(); it1
				.hasNext();) {
			String table_xml = (String) it1.next();
			XTable xTable = (XTable) existingTableAndFkReference.get(table_xml);
			String xml_table_str = xTable.name;

			for (Iterator it2 = xTable.ht_fk.keySet().iterator(); it2
					.hasNext();) {
				String fk_xml = (String) it2.next();
				XFkTable xFkTable = (XFkTable) xTable.ht_fk.get(fk_xml);
				if (xFkTable.fk_tablename.equalsIgnoreCase(table) == false)
					continue;
				String ref_str = SchemaXmlParser.getXFkTableRefColumnKey(xFkTable);
				if (ref_str.equalsIgnoreCase(column1)
						|| ref_str.equalsIgnoreCase(column2)) {
					Object o[] = new Object[2];
					o[0] = xml_table_str;
					o[1] = xFkTable;
					result.addElement(o);
				}
			}
		}
		return result;
	}
	
	/**
	 * Like getFkRefVector, but matches single referenced columns. It adds one {table name,
	 * XFkTable} entry per FK column whose ref_column_name equals column ignoring case, so a
	 * foreign key appears as many times as it has matching columns.
	 */
	public static Vector getRefKeysList(LinkedHashMap tables,String table, String column) {
		Vector result = new Vector();
		for (Iterator itr = tables.keySet().iterator(); itr.hasNext();) {
			String fkTable = (String) itr.next();
			XTable xTable = (XTable) tables.get(fkTable);			
			for (Enumeration xfktable_enum = xTable.ht_fk.keys(); xfktable_enum
					.hasMoreElements();) {
				String xfktable_key = (String) xfktable_enum.nextElement();
				XFkTable xfk = ((XFkTable) xTable.ht_fk.get(xfktable_key));
				if(xfk.fk_tablename.equalsIgnoreCase(table) == false){
					continue;
				}
				for (Iterator it = xfk.fk_column_list.keySet().iterator(); it
						.hasNext();) {
					String _col = (String) it.next();
					XFkColumn xCol = (XFkColumn) xfk.fk_column_list.get(_col);
					if(xCol.ref_column_name.equalsIgnoreCase(column)){
						Object o[] = new Object[2];
						o[0] = xTable.name;
						o[1] =	xfk;
						result.addElement(o);							
					}					
				}
			}
		}
		return result;
	}
	
	/**
	 * Upper-cased keywords filled once by isKeyword. Only the presence of a key matters; the
	 * values are placeholders.
	 */
	private static HashMap keywords = new HashMap();
	/**
	 * Set only after a complete read, so a failed load is attempted again on the next call.
	 */
	private static boolean keywordsLoaded = false;
	/**
	 * Answers whether a word is in the keyword list on the classpath, loading the list into the
	 * static map on the first call. A null argument throws at trim.
	 */
	public static boolean isKeyword(String tmpkeyword){
		
		if(keywordsLoaded == false){
			if(keywordsLoaded == false){
				InputStream is = null;
				BufferedReader br = null;
				try {
					is = SchemaUtil.class.getResourceAsStream("/com/rennero/raymedi/common/schema/keyword.txt");
					br = new BufferedReader(new InputStreamReader(is));					 
					String line = null;
					while ((line = br.readLine()) != null) {
						// Tabs become spaces so that tab- and space-separated entries both split
						// into single tokens.
						line = line.replaceAll("\t", " ");
						String[] key = line.split(" ");						
						for (int i = 0; i < key.length; i++) {
							key[i] = key[i].trim();
							// Only a token that itself starts with # is skipped. Later tokens on
							// the same line are still stored.
							if(key[i].startsWith("#")){
								logger.log(Level.FINE, "... donothing...");
								continue;
							}								
							keywords.put(key[i].toUpperCase(),"1");
						}
					}
				} catch (Exception e) {
					// Any read failure is rethrown unchecked. This includes a missing resource,
					// because the reader cannot be built on a null stream. keywordsLoaded stays
					// false, so the next call reads the file again and adds to what is already
					// stored.
					throw new RuntimeException(e);
				} finally{
					try{
						if(br != null){
							br.close();
						}
					}catch(Exception e){
						logger.log(Level.INFO, "Exception", e);
					}
					try{
						if(is != null){
							is.close();
						}
					}catch(Exception e){
						logger.log(Level.INFO, "Exception", e);
					}
				}
				// Marks the map complete so later calls skip loading.
				keywordsLoaded = true;
			}
		}
		// The lookup trims and upper-cases its input, so case and surrounding spaces in the
		// argument do not matter.
		tmpkeyword = tmpkeyword.trim();
		tmpkeyword = tmpkeyword.toUpperCase();
		if(keywords.get(tmpkeyword) != null){
			return true;
		}

		return false;
	}

	/**
	 * Uses the name of the global dialect together with the table's composite auto-increment
	 * column and key-column map.
	 */
	public static String[] createAutoCompositeTrigger(XTable tbl) throws Exception {
		String database = ConnectionUtil.getDatabaseEnumName(ConnectionUtil.databaseType);	
		return createAutoCompositeTrigger(database, tbl.name,tbl.composite_autoinc_column_name , tbl.ht_composite_auto_inc_column_list);
	}
	/**
	 * Builds insert triggers that number autoincColumnName separately within each combination of
	 * the key columns in htnew, using rows of composite_seq_mast keyed by tab_name plus C_KEY_COL
	 * columns. A missing or zero value takes seq_val+1, a larger explicit value raises seq_val,
	 * and a smaller one only updates last_seq_val. mssql yields a single empty string, and names
	 * other than oracle, mysql, db2 and mssql throw.
	 */
	public static String[] createAutoCompositeTrigger(String database,String tableName,String autoincColumnName,HashMap htnew) throws Exception {
		StringBuilder trgStr = new StringBuilder(1024);

	String conddestr = "";
	String cstdstr = "";
	String vldstr = "";
	int k = 1;
	// Each map value is a column name. The k-th becomes C_KEY_COLk compared with :new.col (Oracle)
	// or new.col. cstdstr and vldstr collect the insert columns and values with a leading comma
	// that replaceFirst removes later.
	for (Iterator it = htnew.keySet().iterator(); it.hasNext();) {
		String key = (String) it.next();
		String xcolname = (String) htnew.get(key);
		if ("oracle".equalsIgnoreCase(database)) {
			conddestr += " and C_KEY_COL" + k + "=:new." + xcolname;
			vldstr += ",:new." + xcolname;
		} else {
			conddestr += " and C_KEY_COL" + k + "=new." + xcolname;
			vldstr += ",new." + xcolname;
		}
		cstdstr += ", C_KEY_COL" + k;
		k++;
	}
	// Fills unused key slots with literal 0. With two columns a and b, k is 3 after the loop, so
	// the pad loop runs for j=2..4 and adds C_KEY_COL3..5 compared with 0. With four columns k is
	// already 5 and nothing is added.
	if (k < 5) {
		for (int j = k - 1; j < 5; j++) {
			conddestr += " and C_KEY_COL" + k + "=0";
			vldstr += ",0";
			cstdstr += ", C_KEY_COL" + k;
			k++;
		}
	}
	// Name of the shared sequence table used by every composite trigger below.
	String composite_seq_mast = "composite_seq_mast";

	// Oracle builds one trigger with a no_data_found handler that inserts the first row for a new
	// key combination. The row starts at 1 when no value was supplied, or stores the supplied
	// value.
	if ("oracle".equalsIgnoreCase(database)) {
		trgStr.append("create or replace trigger " + tableName
				+ "_trg " + newline + "before insert on  " + tableName
				+ " " + newline + "for each row" + newline
				+ " declare " + newline
				+ " a number(10); " + newline + " begin "
				+ newline + " a:=0; " + newline + " if :new."
				+ autoincColumnName + " is null or :new."
				+ autoincColumnName + " = 0 then " + newline
				+ " begin " + newline + " select seq_val+1 into :new."
				+ autoincColumnName + " from  "
				+ composite_seq_mast + " where tab_name='"
				+ tableName + "'" + conddestr + " for update ; "
				+ newline + " update " + composite_seq_mast
				+ " set seq_val=seq_val+1,last_seq_val=seq_val+1 where tab_name='"
				+ tableName + "'" + conddestr + "; " + newline
				+ " end; " + newline + " else  " + newline
				+ " begin " + newline + " select seq_val into a from "
				+ composite_seq_mast + " where tab_name='"
				+ tableName + "'" + conddestr + " for update; "
				+ newline + " if(:new." + autoincColumnName + ">a) then "
				+ newline + " update "
				+ composite_seq_mast + " set seq_val=:new."
				+ autoincColumnName + ",last_seq_val=:new."
				+ autoincColumnName + " where tab_name='"
				+ tableName + "'" + conddestr  + ";   " + newline + " else  "
				+ newline + " update " + composite_seq_mast
				+ " set last_seq_val=:new."
				+ autoincColumnName + " where tab_name='"
				+ tableName + "'" + conddestr + ";   " + newline
				+ " end if; " + newline + " end; " + newline
				+ " END IF;  " + newline + " exception  "
				+ newline + " when no_data_found then " + newline
				+ " begin " + newline + "  if :new."
				+ autoincColumnName + " is null  or :new."
				+ autoincColumnName + " = 0  then " + newline
				+ "  begin  " + newline + "  insert into "
				+ composite_seq_mast + " (" + cstdstr.replaceFirst(",", "")
				+ ",TAB_NAME,SEQ_VAL,LAST_SEQ_VAL) values("
				+ vldstr.replaceFirst(",", "") + ",'" + tableName
				+ "',1,1);  " + newline + "   :new."
				+ autoincColumnName + ":=1;" + newline
				+ "  end;" + newline + "  else " + newline
				+ "  begin  " + newline + "  insert into "
				+ composite_seq_mast + " (TAB_NAME,"+ cstdstr.replaceFirst(",", "")
				+ ",SEQ_VAL,LAST_SEQ_VAL) values('" + tableName
				+ "'," + vldstr.replaceFirst(",", "") + ",:new."
				+ autoincColumnName + ",:new."
				+ autoincColumnName + ");  " + newline
				+ "  end; " + newline + "  end if;" + newline
				+ " end; " + newline + " end; ");
	} else if ("mysql".equalsIgnoreCase(database)) {
		// MySQL first drops any existing trigger, then creates one that counts the rows for the
		// combination instead of catching an exception. With native auto_increment this method
		// throws.
		if(autoIncrementOriginal == true){
			throw new Exception("Not supported as of now.");
		}
		// The drop and the create end up as separate array elements after the final split.
		trgStr.append("DROP TRIGGER if exists " + tableName + "_trg ; " + newline);
		trgStr.append(query_delimiter);
		trgStr.append(" create trigger "
				+ tableName
				+ "_trg "
				+ newline
				+ " before insert on  "
				+ tableName
				+ " "
				+ newline
				+ " for each row "
				+ newline
				+ " begin "
				+ newline
				+ " declare lcl_var int(10); "
				+ newline
				+ " declare lcl_value int(10); "
				+ newline
				+ " declare hq_seq_mast_add int(10); "
				+ newline
				+ " set hq_seq_mast_add = 0; "
				+ newline
				+ " set lcl_var=0; "
				+ newline
				+ " select count('x') into hq_seq_mast_add from "
				+ composite_seq_mast
				+ " where tab_name = '"
				+ tableName
				+ "'"
				+ conddestr
				+ " ; "
				+ newline
				+ " if(hq_seq_mast_add  = 0 ) then "
				+ newline
				+ " begin "
				+ newline
				+ " if new."
				+ autoincColumnName
				+ " is not null and new."
				+ autoincColumnName
				+ " != 0 then "
				+ newline
				+ " begin "
				+ newline
				+ " insert into "
				+ composite_seq_mast
				+ " ("+ cstdstr.replaceFirst(",", "")+ ",TAB_NAME,SEQ_VAL,LAST_SEQ_VAL) "
				+ "values("+ vldstr.replaceFirst(",", "")+ ",'"
				+ tableName
				+ "',new."
				+ autoincColumnName
				+ ",new."
				+ autoincColumnName
				+ "); "
				+ newline
				+ " end ; "
				+ newline
				+ " else "
				+ newline
				+ " begin "
				+ newline
				+ " insert into "
				+ composite_seq_mast
				+ " (TAB_NAME,"+ cstdstr.replaceFirst(",", "")+ ",SEQ_VAL,LAST_SEQ_VAL) "
				+ "values('" + tableName
				+ "',"+ vldstr.replaceFirst(",", "") +",1,1); "
				+ newline
				+ " set  new."
				+ autoincColumnName
				+ "=1;"
				+ newline
				+ " end ; "
				+ newline
				+ " end if ;"
				+ newline
				+ " end ; "
				+ newline
				+ " else "
				+ newline
				+ " if new."
				+ autoincColumnName
				+ " is null OR new."
				+ autoincColumnName
				+ " = 0 then "
				+ newline
				+ " begin "
				+ newline
				+ " select seq_val+1 into lcl_value from  "
				+ composite_seq_mast
				+ " where tab_name='"
				+ tableName
				+ "'"
				+ conddestr
				+ " for update ; "
				+ newline
				+ " set new."
				+ autoincColumnName
				+ " = lcl_value ; "
				+ newline
				+ " update "
				+ composite_seq_mast
				+ " set seq_val=new."
				+ autoincColumnName
				+ ",last_seq_val=new."
				+ autoincColumnName
				+ " where tab_name='"
				+ tableName
				+ "' "
				+ conddestr
				+ "  ; "
				+ newline
				+ " end; "
				+ newline
				+ " else  "
				+ newline
				+ " begin "
				+ newline
				+ " select seq_val into lcl_var  from "
				+ composite_seq_mast
				+ " where tab_name='"
				+ tableName
				+ "'"
				+ conddestr
				+ " for update ; "
				+ newline
				+ " if(new."
				+ autoincColumnName
				+ ">lcl_var) then "
				+ newline
				+ " update "
				+ composite_seq_mast
				+ " set seq_val=new."
				+ autoincColumnName
				+ ",last_seq_val=new."
				+ autoincColumnName
				+ " where tab_name='"
				+ tableName
				+ "'"
				+ conddestr
				+ ";\t"
				+ newline
				+ " else  "
				+ newline
				+ " update "
				+ composite_seq_mast
				+ " set last_seq_val=new."
				+ autoincColumnName
				+ " where tab_name='"
				+ tableName
				+ "'"
				+ conddestr
				+ ";   "
				+ newline
				+ " end if; "
				+ newline
				+ " end; "
				+ newline
				+ " end if;  "
				+ newline
				+ " end if;"
				+ newline
				+ " end ; ");
	} else if ("db2".equalsIgnoreCase(database)) {
		// DB2 builds two triggers. The before-insert trigger only assigns a value when it is null
		// (1 for a new combination, otherwise seq_val+1). The after-insert trigger inserts or
		// advances the sequence row.
		if(autoIncrementOriginal == true){
			throw new Exception("Not supported as of now.");
		}
		trgStr.append(" create or replace trigger "+tableName+"_before_trg "+newline+
				" before insert on  "+tableName+" "+newline+
				" REFERENCING NEW AS new "+newline+
				" for each row "+newline+
				" begin atomic "+newline+
				" declare lcl_var int; "+newline+
				" declare lcl_value int; "+newline+
				" declare hq_seq_mast_add int; "+newline+
				" set hq_seq_mast_add = 0; "+newline+
				" set lcl_var=0; "+newline+
				" set hq_seq_mast_add=(select count('x') from "+composite_seq_mast+" where tab_name = '"+tableName+"'" +conddestr+" ); "+newline+
				" if(hq_seq_mast_add  = 0 ) then "+newline+
				" if(new."+autoincColumnName+" is null) then "+newline+
				"   set  new."+autoincColumnName+"=1;"+newline+
				" end if;"+newline+
				" else "+newline+
				"   set lcl_value=(select seq_val+1 from  "+composite_seq_mast+" where tab_name='"+tableName+"'" +conddestr+" ); "+newline+
				" if(new."+autoincColumnName+" is null) then "+newline+
				"   set new."+autoincColumnName+" = lcl_value ; "+newline+
				" end if;  "+newline+
				" end if;  "+newline+
				" end  "+newline+
				"  "+newline);
		// The delimiter separates the before and after triggers into two statements.
		trgStr.append(query_delimiter);
		trgStr.append(" create or replace trigger "+tableName+"_after_trg "+newline+
				" after insert on  "+tableName+" "+newline+
				" REFERENCING NEW AS new "+newline+
				" for each row "+newline+
				" begin atomic "+newline+
				" declare lcl_var int; "+newline+
				" declare hq_seq_mast_add int; "+newline+
				" set hq_seq_mast_add=(select count('x') from "+composite_seq_mast+" where tab_name = '"+tableName+"'" +conddestr+" ); "+newline+
				" if(hq_seq_mast_add  = 0 ) then "+newline+
				"    insert into "+composite_seq_mast+" ("+ cstdstr.replaceFirst(",", "")+ ",TAB_NAME,SEQ_VAL,LAST_SEQ_VAL) values("+ vldstr.replaceFirst(",", "")+
				",'"+tableName+"',new."+autoincColumnName+",new."+autoincColumnName+"); "+newline+
				" else "+newline+
				"    set lcl_var=(select seq_val from "+composite_seq_mast+" where tab_name='"+tableName+"'" +conddestr+" ); "+newline+
				"    if(new."+autoincColumnName+">lcl_var) then "+newline+
				"      update "+composite_seq_mast+" set seq_val=new."+autoincColumnName+",last_seq_val=new."+autoincColumnName+" where tab_name='"+tableName+"'" +conddestr+";\t"+newline+
				"    else  "+newline+
				"      update "+composite_seq_mast+" set last_seq_val=new."+autoincColumnName+" where tab_name='"+tableName+"'" +conddestr+";   "+newline+
				"    end if; "+newline+
				" end if;  "+newline+
				" end  "+newline+
				"  "+newline);
	} else if ("mssql".equalsIgnoreCase(database)) {
		// mssql generates nothing, so the split below returns a single empty string.
		logger.log(Level.FINE, "... donothing...");
	} else {
		throw new Exception("createAutoCompositeTrigger - Unsupported database type " + database);
	}
	// String.split drops trailing empty strings, and an empty builder still yields one empty
	// element.
	String trgStr_str = trgStr.toString();
	String[] result = trgStr_str.split(query_delimiter);
	return result;
	}
	
	/**
	 * Uses the name of the global dialect and the table's name.
	 */
	public static String[] createAutoIncrTrigger(XTable tbl,String columnName)throws Exception {
		String database = ConnectionUtil.getDatabaseEnumName(ConnectionUtil.databaseType);	
		return createAutoIncrTrigger(database, tbl.name, columnName);
	}
	
	/**
	 * Same sequence scheme as the composite trigger, but with one hq_seq_mast row per table keyed
	 * only by tab_name. The PostgreSQL output under native auto-increment is a zero-length array,
	 * while mysql and mssql return one empty string when they build nothing. Names other than
	 * oracle, mysql, db2, mssql and postgresql throw.
	 */
	public static String[] createAutoIncrTrigger(String database, String tableStr,String columnName)throws Exception {

		StringBuilder trgStr = new StringBuilder(1024);

		if ("oracle".equalsIgnoreCase(database)) {
			// Condition for drawing the next number: null or zero by default, only null when
			// allowZeroForInc is set. The no_data_found handler always checks only for null.
			String ccond = " if :new." + columnName + " is null or :new." + columnName + " = 0  then "+newline;
			if(allowZeroForInc == true){
				ccond = " if :new." + columnName + " is null then "+newline;
			}
			trgStr.append("create or replace trigger "+tableStr+"_trg "+newline+
					" before insert on  "+tableStr+" "+newline+
					" for each row "+newline+
					" declare "+newline+
					" a number(10); "+newline+
					" begin "+newline+
					" a:=0; "+newline+
					ccond+
					" begin "+newline+
					" select seq_val+1 into :new."+columnName+" from  hq_seq_mast where tab_name='"+tableStr+"' for update ; "+newline+
					" update hq_seq_mast set seq_val=seq_val+1,last_seq_val=seq_val+1 where tab_name='"+tableStr+"'; "+newline+
					" end; "+newline+
					" else  "+newline+
					" begin "+newline+
					" select seq_val into a from hq_seq_mast where tab_name='"+tableStr+"' for update; "+newline+
					" if(:new."+ columnName+">a) then "+newline+
					" update hq_seq_mast set seq_val=:new."+columnName+",last_seq_val=:new."+columnName+" where tab_name='"+tableStr+"';   "+
							newline+
					" else  "+newline+
					" update hq_seq_mast set last_seq_val=:new."+columnName+" where tab_name='"+tableStr+"';   "+newline+
					" end if; "+newline+
					" end; "+newline+
					" END IF;  "+newline+
					" exception  "+newline+
					" when no_data_found then "+newline+
					" begin "+newline+
					"  if :new."+columnName+" is null then "+newline+
					"  begin  "+newline+
					"  insert into hq_seq_mast (TAB_NAME,SEQ_VAL,LAST_SEQ_VAL) values('"+tableStr+"',1,1);  "+newline+
					"   :new."+ columnName+":=1;"+newline+
					"  end;"+newline+
					"  else "+newline+
					"  begin  "+newline+
					"  insert into hq_seq_mast (TAB_NAME,SEQ_VAL,LAST_SEQ_VAL) values('"+tableStr+"',:new."+
					columnName+",:new."+columnName+");  "+newline+
					"  end; "+newline+
					"  end if; "+newline+
					" end; "+newline+
					" end;");
		} else if ("mysql".equalsIgnoreCase(database)) {
			// With native auto_increment MySQL needs no trigger, so the builder stays empty.
			if(autoIncrementOriginal == true){
				logger.log(Level.FINE, "... donothing...");
			}else{
			trgStr.append(" create trigger "+tableStr+"_trg "+newline+
					" before insert on  "+tableStr+" "+newline+
					" for each row "+newline+
					" begin "+newline+
					" declare lcl_var int(10); "+newline+
					" declare lcl_value int(10); "+newline+
					" declare hq_seq_mast_add int(10); "+newline+
					" set hq_seq_mast_add = 0; "+newline+
					" set lcl_var=0; "+newline+
					" select count('x') into hq_seq_mast_add from hq_seq_mast where tab_name = '"+tableStr +"' " +
							"; "+newline+
					" if(hq_seq_mast_add  = 0 ) then "+newline+
					" begin "+newline+
					" if new."+columnName+" is not null and new."+
					columnName+" != 0 then "+newline+
					" begin "+newline+
					" insert into hq_seq_mast (TAB_NAME,SEQ_VAL,LAST_SEQ_VAL) values('"+tableStr+"',"+
					"new."+columnName+",new."+columnName+"); "+newline+
					" end ; "+newline+
					" else "+newline+
					" begin "+newline+
					" insert into hq_seq_mast (TAB_NAME,SEQ_VAL,LAST_SEQ_VAL) values('"+tableStr+"',1,1); "+
					newline+
					" set  new."+columnName+"=1;"+newline+
					" end ; "+newline+
					" end if ;"+newline+
					" end ; "+newline+
					" else "+newline+
					" if new."+columnName+ " is null OR new."+ columnName+" = 0 then "+newline+
					" begin "+newline+
					" select seq_val+1 into lcl_value from  hq_seq_mast where tab_name='"+
					tableStr+"' for update ; "+newline+
					" set new."+ columnName+" = lcl_value ; "+newline+
					" update hq_seq_mast set seq_val=new."+columnName+",last_seq_val=new."+columnName+
					" where tab_name='"+tableStr+"'   ; "+newline+
					" end; "+newline+
					" else  "+newline+
					" begin "+newline+
					" select seq_val into lcl_var  from hq_seq_mast where tab_name='"+tableStr+"'  for update ; "+
					newline+
					" if(new."+columnName+">lcl_var) then "+newline+
					" update hq_seq_mast set seq_val=new."+columnName+",last_seq_val=new."+columnName+" where tab_name='"+
					tableStr+"';\t"+newline+
					" else  "+newline+
					" update hq_seq_mast set last_seq_val=new."+columnName+" where tab_name='"+tableStr+"';   "+
					newline+
					" end if; "+newline+
					" end; "+newline+
					" end if;  "+newline+
					" end if;"+newline+
					" end ; "+newline);
			}
		} else if ("db2".equalsIgnoreCase(database)) {

			// DB2 before trigger: assigns a value only when it is null or zero, using 1 when the
			// table has no sequence row yet. The after trigger creates or advances that row with
			// the inserted value.
			trgStr.append("create or replace trigger " + tableStr + "_before_trg " + newline +
					"before insert on  " + tableStr + "  " + newline +
					"REFERENCING NEW AS new " + newline +
					" for each row  " + newline +
					" begin atomic  " + newline +
					" declare lcl_var int;  " + newline +
					" declare lcl_value int;  " + newline +
					" declare hq_seq_mast_add int;  " + newline +
					" set hq_seq_mast_add = 0; " + newline +
					" set lcl_var=0;  " + newline +
					" if (new." + columnName + "  is null or new." + columnName + " = 0 ) then"+newline+
					" set hq_seq_mast_add=(select count('x') from hq_seq_mast where tab_name = '" + tableStr + "' ); " + newline +
					" if(hq_seq_mast_add  = 0 ) then  " + newline +
					"   set  new." + columnName + "=1; " + newline +
					" else  " + newline +
					"   set lcl_value=(select seq_val+1 from  hq_seq_mast where tab_name='" + tableStr + "' );  " + newline +
					"   set new." + columnName + "= lcl_value ;  " + newline +
					" end if; "+newline+
					" end if; "+newline+
					"end " + newline +
					"  " + newline);
			// The delimiter splits the before and after triggers into two statements.
			trgStr.append(query_delimiter);
			trgStr.append("create or replace trigger " + tableStr + "_after_trg " + newline +
					" after insert on  " + tableStr + " " + newline +
					"            REFERENCING New AS new" + newline +
					" for each row " + newline +
					"begin atomic " + newline +
					"declare lcl_var int;" + newline +
					"declare hq_seq_mast_add int;" + newline +
					"    set hq_seq_mast_add=(select count('x') from hq_seq_mast where tab_name = '" + tableStr + "' ); " + newline +
					"    if (hq_seq_mast_add = 0) then" + newline +
					"\tinsert into hq_seq_mast (TAB_NAME,SEQ_VAL,LAST_SEQ_VAL)  values('" + tableStr + "',new." + columnName + ",new." + columnName + ");" + newline +
					"    else" + newline +
					"         set lcl_var=(select seq_val from hq_seq_mast where tab_name='" + tableStr + "');" + newline +
					"         if(new." + columnName + ">lcl_var) then" + newline +
					"               update hq_seq_mast set seq_val=new." + columnName + ",last_seq_val=new." + columnName + " where  tab_name='" + tableStr + "';" + newline +
					"        else" + newline +
					"                update hq_seq_mast set last_seq_val=new." + columnName + " where tab_name='" + tableStr + "';" + newline +
					"        end if;" + newline +
					"    end if;" + newline +
					"end " + newline +
					"  " + newline);
		}else if ("mssql".equalsIgnoreCase(database)) {
			logger.log(Level.FINE, "... donothing...");
		}else if("postgresql".equalsIgnoreCase(database)){
			// PostgreSQL builds a plpgsql trigger function and a BEFORE INSERT trigger that calls
			// it, split into two statements. Under native auto-increment nothing is built and a
			// zero-length array is returned.
			if(autoIncrementOriginal == true){
				String[] result = new String[0];
				return result;
			}
			// Function and trigger names are derived from the table name, so building again for
			// the same table replaces the function through CREATE OR REPLACE.
			String functionName = tableStr+"_autoinc";
			String columnRef = "New."+columnName;
			String triggerName = tableStr+"_trg";
			String ccond = "    if "+columnRef+"  is null or "+columnRef +"  = 0 then";
			if(allowZeroForInc == true){
				ccond = "    if "+columnRef+"  is null then";
			}
		trgStr.append("CREATE OR REPLACE FUNCTION "+functionName+"()").append(newline);
		trgStr.append("RETURNS \"trigger\" AS $BODY$ ").append(newline);
		trgStr.append("DECLARE ").append(newline);
		trgStr.append("   lcl_var int;").append(newline);
		trgStr.append("   lcl_value int;").append(newline);
		trgStr.append("   hq_seq_mast_add int;").append(newline);
		trgStr.append("BEGIN").append(newline);
		trgStr.append("  hq_seq_mast_add :=0;").append(newline);
		trgStr.append("  lcl_var :=0;").append(newline);
		trgStr.append(newline);
		trgStr.append("   select count('x') into hq_seq_mast_add from hq_seq_mast where tab_name = '" + tableStr + "' ; ").append(newline);
		// When no row exists yet, the value becomes 1 if ccond holds, and the row is then inserted
		// with whatever value the column ends up with.
		trgStr.append("   if(hq_seq_mast_add  = 0 ) then ").append(newline);
		trgStr.append("     "+ccond).append(newline);
		trgStr.append("       "+columnRef+" =1;").append(newline);
		trgStr.append("     end if;").append(newline);
		trgStr.append(" ").append(newline);
		trgStr.append("     insert into hq_seq_mast (TAB_NAME,SEQ_VAL,LAST_SEQ_VAL) values('" + tableStr + "',"+columnRef+" ,"+columnRef+" ); ").append(newline);
		trgStr.append("    else").append(newline);					
		// When a row exists, the next number is read under FOR UPDATE before the sequence row is
		// changed. An explicit value raises seq_val only when it is larger than the current
		// seq_val.
		trgStr.append("   "+ccond).append(newline);
		trgStr.append("       select seq_val+1 into lcl_value from  hq_seq_mast where tab_name='" + tableStr + "' for update ; ").append(newline);
		trgStr.append("       "+columnRef+" =lcl_value;").append(newline);
		trgStr.append("       update hq_seq_mast set seq_val="+columnRef+" ,last_seq_val="+columnRef+"  where tab_name='" + tableStr + "';\t").append(newline);
		trgStr.append("    else").append(newline);
		trgStr.append("       select seq_val into lcl_var  from hq_seq_mast where tab_name='" + tableStr + "'  for update ; ").append(newline);
		trgStr.append("       if("+columnRef+" >lcl_var) then ").append(newline);
		trgStr.append("          update hq_seq_mast set seq_val="+columnRef+" ,last_seq_val="+columnRef+"  where tab_name='" + tableStr + "';\t").append(newline);
		trgStr.append("       else  ").append(newline);
		trgStr.append("          update hq_seq_mast set last_seq_val="+columnRef+"  where tab_name='" + tableStr + "';   ").append(newline);
		trgStr.append("       end if; ").append(newline);
		trgStr.append("    end if;").append(newline);
		trgStr.append("   end if;").append(newline);		
		trgStr.append(" Return NEW;").append(newline);
		trgStr.append(" END;").append(newline);
		trgStr.append(" $BODY$").append(newline);
		trgStr.append(" LANGUAGE 'plpgsql' VOLATILE;").append(newline);
		trgStr.append(" ").append(newline);
		trgStr.append(query_delimiter);
		trgStr.append(" CREATE TRIGGER "+triggerName).append(newline);
		trgStr.append(" BEFORE INSERT").append(newline);
		trgStr.append(" ON "+tableStr).append(newline);
		trgStr.append(" FOR EACH ROW").append(newline);
		trgStr.append(" EXECUTE PROCEDURE "+functionName+"();").append(newline);
		}else {
			throw new Exception("Unsupported database type "+database);
		}

		// Splitting yields one statement per element, for example two for db2 and postgresql.
		String trgStr_str = trgStr.toString();
		String[] result = trgStr_str.split(query_delimiter);
		return result;
	}

	/**
	 * Variant for tsid columns with its own trigger names (_idTr,
	 * _tsid_before_trg/_tsid_after_trg, _tsid_trg) but the same per-table hq_seq_mast row.
	 * allowZeroForInc is never consulted, and mysql builds its trigger whatever
	 * autoIncrementOriginal is.
	 */
	public static String[] createTsidAutoIncrTrigger(String database, String tableStr,String tsid_column)throws Exception {

		StringBuilder trgStr = new StringBuilder(1024);

		if ("oracle".equalsIgnoreCase(database)) {
			trgStr.append("create or replace trigger "+tableStr+"_idTr "+newline+
					" before insert on  "+tableStr+" "+newline+
					" for each row "+newline+
					" declare "+newline+
					" a number(10); "+newline+
					" begin "+newline+
					" a:=0; "+newline+
					" if :new."+ tsid_column+" is null or :new."+tsid_column+" = 0  then "+newline+
					" begin "+newline+
					" select seq_val+1 into :new."+tsid_column+" from  hq_seq_mast where tab_name='"+tableStr+"' for update ; "+newline+
					" update hq_seq_mast set seq_val=seq_val+1,last_seq_val=seq_val+1 where tab_name='"+tableStr+"'; "+newline+
					" end; "+newline+
					" else  "+newline+
					" begin "+newline+
					" select seq_val into a from hq_seq_mast where tab_name='"+tableStr+"' for update; "+newline+
					" if(:new."+ tsid_column+">a) then "+newline+
					" update hq_seq_mast set seq_val=:new."+tsid_column+",last_seq_val=:new."+tsid_column+" where tab_name='"+tableStr+"';   "+
							newline+
					" else  "+newline+
					" update hq_seq_mast set last_seq_val=:new."+tsid_column+" where tab_name='"+tableStr+"';   "+newline+
					" end if; "+newline+
					" end; "+newline+
					" END IF;  "+newline+
					" exception  "+newline+
					" when no_data_found then "+newline+
					" begin "+newline+
					"  if :new."+tsid_column+" is null then "+newline+
					"  begin  "+newline+
					"  insert into hq_seq_mast (TAB_NAME,SEQ_VAL,LAST_SEQ_VAL) values('"+tableStr+"',1,1);  "+newline+
					"   :new."+ tsid_column+":=1;"+newline+
					"  end;"+newline+
					"  else "+newline+
					"  begin  "+newline+
					"  insert into hq_seq_mast (TAB_NAME,SEQ_VAL,LAST_SEQ_VAL) values('"+tableStr+"',:new."+
							tsid_column+",:new."+tsid_column+");  "+newline+
					"  end; "+newline+
					"  end if; "+newline+
					" end; "+newline+
					" end;");
		} else if ("mysql".equalsIgnoreCase(database)) {

			trgStr.append(" create trigger "+tableStr+"_idTr "+newline+
					" before insert on  "+tableStr+" "+newline+
					" for each row "+newline+
					" begin "+newline+
					" declare lcl_var int(10); "+newline+
					" declare lcl_value int(10); "+newline+
					" declare hq_seq_mast_add int(10); "+newline+
					" set hq_seq_mast_add = 0; "+newline+
					" set lcl_var=0; "+newline+
					" select count('x') into hq_seq_mast_add from hq_seq_mast where tab_name = '"+tableStr +"' " +
							"; "+newline+
					" if(hq_seq_mast_add  = 0 ) then "+newline+
					" begin "+newline+
					" if new."+tsid_column+" is not null and new."+
					tsid_column+" != 0 then "+newline+
					" begin "+newline+
					" insert into hq_seq_mast (TAB_NAME,SEQ_VAL,LAST_SEQ_VAL) values('"+tableStr+"',"+
					"new."+tsid_column+",new."+tsid_column+"); "+newline+
					" end ; "+newline+
					" else "+newline+
					" begin "+newline+
					" insert into hq_seq_mast (TAB_NAME,SEQ_VAL,LAST_SEQ_VAL) values('"+tableStr+"',1,1); "+
					newline+
					" set  new."+tsid_column+"=1;"+newline+
					" end ; "+newline+
					" end if ;"+newline+
					" end ; "+newline+
					" else "+newline+
					" if new."+tsid_column+ " is null OR new."+ tsid_column+" = 0 then "+newline+
					" begin "+newline+
					" select seq_val+1 into lcl_value from  hq_seq_mast where tab_name='"+
					tableStr+"' for update ; "+newline+
					" set new."+ tsid_column+" = lcl_value ; "+newline+
					" update hq_seq_mast set seq_val=new."+tsid_column+",last_seq_val=new."+tsid_column+
					" where tab_name='"+tableStr+"'   ; "+newline+
					" end; "+newline+
					" else  "+newline+
					" begin "+newline+
					" select seq_val into lcl_var  from hq_seq_mast where tab_name='"+tableStr+"'  for update ; "+
					newline+
					" if(new."+tsid_column+">lcl_var) then "+newline+
					" update hq_seq_mast set seq_val=new."+tsid_column+",last_seq_val=new."+tsid_column+" where tab_name='"+
					tableStr+"';\t"+newline+
					" else  "+newline+
					" update hq_seq_mast set last_seq_val=new."+tsid_column+" where tab_name='"+tableStr+"';   "+
					newline+
					" end if; "+newline+
					" end; "+newline+
					" end if;  "+newline+
					" end if;"+newline+
					" end ; "+newline);

		} else if ("db2".equalsIgnoreCase(database)) {

			trgStr.append("create or replace trigger " + tableStr + "_tsid_before_trg " + newline +
					"before insert on  " + tableStr + "  " + newline +
					"REFERENCING NEW AS new " + newline +
					" for each row  " + newline +
					" begin atomic  " + newline +
					" declare lcl_var int;  " + newline +
					" declare lcl_value int;  " + newline +
					" declare hq_seq_mast_add int;  " + newline +
					" set hq_seq_mast_add = 0; " + newline +
					" set lcl_var=0;  " + newline +
					" if (new." + tsid_column + "  is null or new." + tsid_column + " = 0 ) then"+newline+
					" set hq_seq_mast_add=(select count('x') from hq_seq_mast where tab_name = '" + tableStr + "' ); " + newline +
					" if(hq_seq_mast_add  = 0 ) then  " + newline +
					"   set  new." + tsid_column + "=1; " + newline +
					" else  " + newline +
					"   set lcl_value=(select seq_val+1 from  hq_seq_mast where tab_name='" + tableStr + "' );  " + newline +
					"   set new." + tsid_column + "= lcl_value ;  " + newline +
					" end if; "+newline+
					" end if; "+newline+
					"end " + newline +
					"  " + newline);
			trgStr.append(query_delimiter);
			trgStr.append("create or replace trigger " + tableStr + "_tsid_after_trg " + newline +
					" after insert on  " + tableStr + " " + newline +
					"            REFERENCING New AS new" + newline +
					" for each row " + newline +
					"begin atomic " + newline +
					"declare lcl_var int;" + newline +
					"declare hq_seq_mast_add int;" + newline +
					"    set hq_seq_mast_add=(select count('x') from hq_seq_mast where tab_name = '" + tableStr + "' ); " + newline +
					"    if (hq_seq_mast_add = 0) then" + newline +
					"\tinsert into hq_seq_mast (TAB_NAME,SEQ_VAL,LAST_SEQ_VAL)  values('" + tableStr + "',new." + tsid_column + ",new." + tsid_column + ");" + newline +
					"    else" + newline +
					"         set lcl_var=(select seq_val from hq_seq_mast where tab_name='" + tableStr + "');" + newline +
					"         if(new." + tsid_column + ">lcl_var) then" + newline +
					"               update hq_seq_mast set seq_val=new." + tsid_column + ",last_seq_val=new." + tsid_column + " where  tab_name='" + tableStr + "';" + newline +
					"        else" + newline +
					"                update hq_seq_mast set last_seq_val=new." + tsid_column + " where tab_name='" + tableStr + "';" + newline +
					"        end if;" + newline +
					"    end if;" + newline +
					"end " + newline +
					"  " + newline);
		}else if ("mssql".equalsIgnoreCase(database)) {
			logger.log(Level.FINE, "... donothing...");
		} else if("postgresql".equalsIgnoreCase(database)){
			// PostgreSQL still returns a zero-length array under native auto-increment, as the
			// plain auto-increment builder does.
			if(autoIncrementOriginal == true){
				String[] result = new String[0];
				return result;
			}
			String functionName = tableStr+"_tsid_autoinc";
			String columnRef = "New."+tsid_column;
			String triggerName = tableStr+"_tsid_trg";
			// Null or zero always draws a new number here, unlike createAutoIncrTrigger.
			String ccond = "    if "+columnRef+"  is null or "+columnRef +"  = 0 then";
		trgStr.append("CREATE OR REPLACE FUNCTION "+functionName+"()").append(newline);
		trgStr.append("RETURNS \"trigger\" AS $BODY$ ").append(newline);
		trgStr.append("DECLARE ").append(newline);
		trgStr.append("   lcl_var int;").append(newline);
		trgStr.append("   lcl_value int;").append(newline);
		trgStr.append("   hq_seq_mast_add int;").append(newline);
		trgStr.append("BEGIN").append(newline);
		trgStr.append("  hq_seq_mast_add :=0;").append(newline);
		trgStr.append("  lcl_var :=0;").append(newline);
		trgStr.append(newline);
		trgStr.append("   select count('x') into hq_seq_mast_add from hq_seq_mast where tab_name = '" + tableStr + "' ; ").append(newline);
		trgStr.append("   if(hq_seq_mast_add  = 0 ) then ").append(newline);
		trgStr.append("     "+ccond).append(newline);
		trgStr.append("       "+columnRef+" =1;").append(newline);
		trgStr.append("     end if;").append(newline);
		trgStr.append(" ").append(newline);
		trgStr.append("     insert into hq_seq_mast (TAB_NAME,SEQ_VAL,LAST_SEQ_VAL) values('" + tableStr + "',"+columnRef+" ,"+columnRef+" ); ").append(newline);
		trgStr.append("    else").append(newline);					
		trgStr.append("   "+ccond).append(newline);
		trgStr.append("       select seq_val+1 into lcl_value from  hq_seq_mast where tab_name='" + tableStr + "' for update ; ").append(newline);
		trgStr.append("       "+columnRef+" =lcl_value;").append(newline);
		trgStr.append("       update hq_seq_mast set seq_val="+columnRef+" ,last_seq_val="+columnRef+"  where tab_name='" + tableStr + "';\t").append(newline);
		trgStr.append("    else").append(newline);
		trgStr.append("       select seq_val into lcl_var  from hq_seq_mast where tab_name='" + tableStr + "'  for update ; ").append(newline);
		trgStr.append("       if("+columnRef+" >lcl_var) then ").append(newline);
		trgStr.append("          update hq_seq_mast set seq_val="+columnRef+" ,last_seq_val="+columnRef+"  where tab_name='" + tableStr + "';\t").append(newline);
		trgStr.append("       else  ").append(newline);
		trgStr.append("          update hq_seq_mast set last_seq_val="+columnRef+"  where tab_name='" + tableStr + "';   ").append(newline);
		trgStr.append("       end if; ").append(newline);
		trgStr.append("    end if;").append(newline);
		trgStr.append("   end if;").append(newline);		
		trgStr.append(" Return NEW;").append(newline);
		trgStr.append(" END;").append(newline);
		trgStr.append(" $BODY$").append(newline);
		trgStr.append(" LANGUAGE 'plpgsql' VOLATILE;").append(newline);
		trgStr.append(" ").append(newline);
		trgStr.append(query_delimiter);
		trgStr.append(" CREATE TRIGGER "+triggerName).append(newline);
		trgStr.append(" BEFORE INSERT").append(newline);
		trgStr.append(" ON "+tableStr).append(newline);
		trgStr.append(" FOR EACH ROW").append(newline);
		trgStr.append(" EXECUTE PROCEDURE "+functionName+"();").append(newline);
		}else {
			throw new Exception("Unsupported database type "+database);
		}

		String trgStr_str = trgStr.toString();
		String[] result = trgStr_str.split(query_delimiter);
		return result;
	}


	/**
	 * Builds before-delete triggers that insert the table name, the tsid column value,
	 * retail_outlet_id and a timestamp into deletedrecords for each deleted row. mssql yields one
	 * empty string, and unknown names throw.
	 */
	public static String[] createAutoDeletedTrigger(String database, String tableStr,String tsid_column) throws Exception {
		StringBuilder trgStr = new StringBuilder(1024);

		if ("oracle".equalsIgnoreCase(database)) {

			trgStr.append("create or replace trigger "+tableStr+"_dlTr "+newline+
					" before delete on "+tableStr+newline+
					" for each row "+newline+
					" begin "+newline+
					" insert into deletedrecords ( tblname,tbltsid,retail_outlet_id,ts ) "+newline+
					" values ( '"+tableStr+"',:old."+
					tsid_column+",:old.retail_outlet_id,sysdate); "+newline+
					" end;");
		} else if ("mysql".equalsIgnoreCase(database)) {
			trgStr.append(" create trigger "+tableStr+"_dlTr "+newline+			
					" before delete on "+tableStr+newline+
					" for each row "+newline+
					" begin "+newline+
					" insert into deletedrecords ( tblname,tbltsid,retail_outlet_id,ts ) "+newline+
					" values ( '"+tableStr+"',:old."+
					tsid_column+",:old.retail_outlet_id,sysdate); "+newline+
					" end;");
		} else if ("db2".equalsIgnoreCase(database)) {
			// DB2 builds a single trigger that reads the deleted row through old.
			trgStr.append("create or replace trigger " + tableStr + "_del_trg " + newline +
					"before delete on  " + tableStr + "  " + newline +
					"REFERENCING NEW AS new " + newline +
					" for each row  " + newline +
					" begin atomic  " + newline +
					" insert into deletedrecords (tblname,tbltsid,retail_outlet_id,ts)  " +
					"values('" + tableStr + "',old." + tsid_column + ",old.retail_outlet_id,sysdate);" + newline +
					"end " + newline +
					"  " + newline);
			// The trailing delimiter leaves an empty tail, which String.split discards, so DB2
			// returns one statement.
			trgStr.append(query_delimiter);
		}else if ("mssql".equalsIgnoreCase(database)) {
			logger.log(Level.FINE, "... donothing...");
		} else if("postgresql".equalsIgnoreCase(database)){
			// PostgreSQL builds a plpgsql function and a BEFORE DELETE trigger calling it, split
			// into two statements.
			String functionName = tableStr+"_deletedRecords";
			String triggerName = tableStr+"_del_trg";
		trgStr.append("CREATE OR REPLACE FUNCTION "+functionName+"()").append(newline);
		trgStr.append("RETURNS \"trigger\" AS $BODY$ ").append(newline);
		trgStr.append("BEGIN").append(newline);
		trgStr.append("insert into deletedrecords ( tblname,tbltsid,retail_outlet_id,ts ) ").append(newline);		
		trgStr.append("values ( '" + tableStr + "', OLD.").append(tsid_column+", OLD.retail_outlet_id,sysdate);").append(" Return NEW;").append(newline);
		trgStr.append(" END;").append(newline);
		trgStr.append(" $BODY$").append(newline);
		trgStr.append(" LANGUAGE 'plpgsql' VOLATILE;").append(newline);
		trgStr.append(" ").append(newline);
		trgStr.append(query_delimiter);
		trgStr.append(" CREATE TRIGGER "+triggerName).append(newline);
		trgStr.append(" BEFORE DELETE").append(newline);
		trgStr.append(" ON "+tableStr).append(newline);
		trgStr.append(" FOR EACH ROW").append(newline);
		trgStr.append(" EXECUTE PROCEDURE "+functionName+"();").append(newline);		
		} else {
			throw new Exception("Unsupported database type "+database);
		}

		// The final split turns the builder into one statement per element, in the order the
		// statements were appended.
		String trgStr_str = trgStr.toString();
		String[] result = trgStr_str.split(query_delimiter);
		return result;
		
	}
	
}
