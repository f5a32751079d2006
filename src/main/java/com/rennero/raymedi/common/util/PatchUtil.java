/*
 * Runs schema changes for patch scripts on one JDBC connection and picks the SQL for MySQL, Oracle
 * or Postgres from the global ConnectionUtil.databaseType. SQL Server is handled only for views.
 * The drop methods treat a missing object as a logged skip by matching the database's error text,
 * and they log other execution errors instead of rethrowing them. changeDataType changes an Oracle
 * column's type by moving its values through a temporary column named T_TEMPCOL. Run on its own,
 * main with 'pre' clears the log files before patching, and main with 'post' merges four of them
 * into full_error_log.txt with an overall status.
 */
package com.rennero.raymedi.common.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility used by patches to drop tables, views, indexes and constraints,
 * to change column data types and to prepare and collect the patch log files.
 */
public final class PatchUtil {
	
	private static Logger logger = Logger.getLogger("PatchUtil.class");
	/**
	 * Connection that every instance method runs its statements on; it is set once by the public
	 * constructor.
	 */
	private Connection connection = null;
	
	
	/**
	 * Private, so no instance can exist without a connection.
	 */
	private PatchUtil() {
	}
	
	public PatchUtil(Connection connection) {
		this.connection = connection;
	}
	
	/**
	 * MySQL and Postgres use DROP TABLE IF EXISTS. Oracle uses a plain DROP TABLE, and the catch
	 * block turns its 'table or view does not exist' error into a skip message. Any other error,
	 * including an unsupported database type thrown inside the try, is logged at INFO and not
	 * rethrown.
	 */
	public final void dropTableIfExists(String tableName) {
		Statement smt = null;
		try {
			if (ConnectionUtil.databaseType == ConnectionUtil.MYSQL_TYPE) { //MySQL
				DatabaseUtil.executeUpdate(this.connection, "drop table if exists "
						+ tableName);
			} else if (ConnectionUtil.databaseType == ConnectionUtil.ORACLE_TYPE) { //Oracle
				smt = this.connection.createStatement();
				smt.executeUpdate("drop table " + tableName);
				this.logger.log(Level.INFO, "drop table " + tableName + " success");

			} else if (ConnectionUtil.databaseType == ConnectionUtil.POSTGRES_TYPE) { //Postgres
				DatabaseUtil.executeUpdate(connection, "drop table if exists "
						+ tableName);
			} else {
				throw new Exception("unsupported datatype");
			}
			
		} catch (Exception e) {
			String message;
			// The message is assigned inside the condition for the substring test; a null message
			// falls through to the generic log.
			if (((message = e.getMessage()) != null)
					&& (message.indexOf("table or view does not exist") >= 0)) {
				this.logger.log(Level.INFO, "drop table " + tableName
						+ " skips because table not exists.");
			} else {
				this.logger.log(Level.INFO, "Exception", e);
			}
		} finally {
			if (smt != null) {
				try {
					smt.close();
				} catch (Exception ex) {
					this.logger.log(Level.INFO, "Exception", ex);
				}
			}
		}
	}

	/**
	 * MySQL needs the table name (DROP INDEX ... ON table), while Oracle and Postgres take only
	 * the index name. Only Postgres uses IF EXISTS; elsewhere a missing index shows up as an
	 * exception, which is logged as a skip only if its text contains 'specified index does not
	 * exist'.
	 */
	public final void dropIndexIfExists(String tableName, String indexName) {
		Statement smt = null;
		try {
			if (ConnectionUtil.databaseType == ConnectionUtil.MYSQL_TYPE) { //MySQL
				DatabaseUtil.executeUpdate(this.connection, "drop index " + indexName
						+ " on " + tableName);
			} else if (ConnectionUtil.databaseType == ConnectionUtil.ORACLE_TYPE) { //Oracle
				smt = this.connection.createStatement();
				smt.executeUpdate("drop index " + indexName);
				this.logger.log(Level.INFO, "drop index " + indexName + " success");
			} else if (ConnectionUtil.databaseType == ConnectionUtil.POSTGRES_TYPE) { //Postgres
				DatabaseUtil.executeUpdate(this.connection, "drop index if exists " + indexName);
			} else {
				throw new Exception("unsupported datatype");
			}
		} catch (Exception ex) {
			String message;
			if (((message = ex.getMessage()) != null)
					&& (message.indexOf("specified index does not exist") >= 0)) {
				this.logger.log(Level.INFO, "drop index " + indexName
						+ " skips because index not exists.");
			} else {
				this.logger.log(Level.INFO, "Exception", ex);
			}
		} finally {
			if (smt != null) {
				try {
					smt.close();
				} catch (Exception ex) {
					this.logger.log(Level.INFO, "Exception", ex);
				}
			}
		}
	}
	
	/**
	 * The query is built per database and then run through one Statement. On MySQL it is a DROP
	 * FOREIGN KEY. Example: tableName ORDERS and constraintName FK_CUST on Oracle give ALTER TABLE
	 * ORDERS DROP CONSTRAINT FK_CUST.
	 */
	public final void dropConstraintIfExists(String tableName, String constraintName) {
		Statement smt = null;
		// Declared outside the try so the catch block can log the failing query text; it stays
		// null when the database type is unsupported.
		String query = null;
		try {
			if (ConnectionUtil.databaseType == ConnectionUtil.MYSQL_TYPE) { //MySQL
				query = "ALTER TABLE " + tableName + " drop foreign key "
						+ constraintName;
			} else if (ConnectionUtil.databaseType == ConnectionUtil.ORACLE_TYPE) { //Oracle
				query = "ALTER TABLE " + tableName + " DROP CONSTRAINT "
						+ constraintName;
			} else if (ConnectionUtil.databaseType == ConnectionUtil.POSTGRES_TYPE) { //Postgres
				query = "ALTER TABLE " + tableName + " DROP CONSTRAINT if exists " + constraintName;
			} else {
				throw new Exception("Unsupported databaseType");
			}
			
			smt = this.connection.createStatement();
			smt.executeUpdate(query);
			this.logger.log(Level.INFO, "drop constraint " + constraintName
					+ " success");
		} catch (Exception ex) {
			String message;
			// Three message patterns count as an object that is already absent: 'nonexistent
			// constraint', a message holding both 'Error on rename of' and '152', and a missing
			// table or view. Anything else is logged together with the query.
			if (((message = ex.getMessage()) != null)
					&& (message.indexOf("nonexistent constraint") >= 0)) {
				this.logger.log(Level.INFO, "drop constraint " + constraintName
						+ " skips because constraint not exists.");
			} else if (((message = ex.getMessage()) != null)
					&& (message.indexOf("Error on rename of") >= 0)
					&& (message.indexOf("152") >= 0)) {
				this.logger.log(Level.INFO, "drop constraint " + constraintName
						+ " skips because constraint not exists.");
			} else if (((message = ex.getMessage()) != null)
					&& (message.indexOf("table or view does not exist") >= 0)) {
				this.logger.log(Level.INFO, "drop constraint " + constraintName
						+ " skips because table " + tableName
						+ " not exists.");
			} else {
				this.logger.log(Level.INFO, "Exception in query: " + query, ex);
			}
		} finally {
			if (smt != null) {
				try {
					smt.close();
				} catch (Exception ex) {
					this.logger.log(Level.INFO, "Exception", ex);
				}
			}
		}
	}
	
	
	/**
	 * Delegates to the static overload with this object's connection.
	 */
	public final void dropViewIfExists(String viewName) throws Exception {
		PatchUtil.dropViewIfExists(this.connection, viewName);
	}
	
	/**
	 * Unlike the other drops, this one also supports SQL Server, where it guards with OBJECT_ID
	 * under the dbo schema. An unsupported type is thrown to the caller, because that check comes
	 * before the try. Execution errors are caught, and Oracle's missing-view error is logged as a
	 * skip.
	 */
	public static void dropViewIfExists(Connection connection, String viewName) throws Exception {
		String qry = null;
		if (ConnectionUtil.databaseType == ConnectionUtil.MYSQL_TYPE) { //MySQL
			qry = "drop view if exists " + viewName;
		}else if (ConnectionUtil.databaseType == ConnectionUtil.ORACLE_TYPE) { //Oracle
			qry = "drop view " + viewName;
		} else if (ConnectionUtil.databaseType == ConnectionUtil.MSSQL_TYPE) { //SQL Server
			qry = "IF ( OBJECT_ID('dbo." + viewName + "') IS NOT NULL ) DROP VIEW dbo." + viewName;
		} else if (ConnectionUtil.databaseType == ConnectionUtil.POSTGRES_TYPE) { //Postgres
			qry = "drop view if exists " + viewName;
		} else {
			throw new Exception("unsupported datatype");
		}
		
		try {
			DatabaseUtil.executeUpdate(connection, qry);
		}  catch(Exception e) {
			String message;
			if (((message = e.getMessage()) != null)
					&& (message.indexOf("specified view does not exist") >= 0)) {
				logger.log(Level.INFO, "drop view "	+ viewName + " skips because view not exists.");
			} else {
				logger.log(Level.INFO, "Exception", e);
			}
		}		
	}
	
	/**
	 * Oracle only; on other databases it just logs an error. Table, column and old type are
	 * uppercased to match how Oracle stores unquoted names and types in USER_TAB_COLS, but
	 * newDataType is used exactly as given.
	 */
	public final void changeDataType(String tableName, String columnName, String oldDataType, String newDataType) {
		// Kept in its original case only for the error message.
		String originalOldDataType = oldDataType;
		tableName=tableName.toUpperCase();
		columnName=columnName.toUpperCase();
		oldDataType=oldDataType.toUpperCase();
		
		if (ConnectionUtil.databaseType == ConnectionUtil.ORACLE_TYPE) { //Oracle
			String dataTypeToCheck;
			// Maps oldDataType to the DATA_TYPE value stored in USER_TAB_COLS. Example:
			// 'nvarchar2(100)' becomes 'NVARCHAR2(100)'; since it starts with NVARCHAR2, the
			// lookup uses 'NVARCHAR2', while the temporary column is later added as
			// NVARCHAR2(100). 'int' becomes 'INT' and is looked up as NUMBER.
			if ("INT".equals(oldDataType) || "NUMBER".equalsIgnoreCase(oldDataType)) {
				dataTypeToCheck = "NUMBER";
			} else if (oldDataType.startsWith("NVARCHAR2")) {
				dataTypeToCheck = "NVARCHAR2"; //ignore length
			} else {
				// Any other old type ends the method here without touching the table.
				Exception e = new Exception("Unsupported oldDataType: " + originalOldDataType);
				this.logger.log(Level.INFO, "Check this oldDataType", e);
				return;
			}
			
			ResultSet rs = null;
			try {
				//Check whether data type of column is same as oldDataType
				int rowCount = 0;
				Statement st = this.connection.createStatement();
				// Counts the columns that match this table, column and type. A count of 0 means
				// the column is absent or already has another type, and then nothing is changed.
				rs = st.executeQuery("SELECT COUNT(*) as CNT from USER_TAB_COLS WHERE TABLE_NAME='"+tableName+"' AND COLUMN_NAME='"+columnName+"' and DATA_TYPE='"+dataTypeToCheck+"'");
				if (rs.next()) {
					rowCount = rs.getInt("CNT");
				}
								
				rs.close();
				rs=null;
				if (rowCount > 0) { //Only if oldDataType matches existing dataType, the below method should be run.
					
					rowCount=0;
					// A T_TEMPCOL still on the table holds values from an earlier conversion.
					// Those values are written back into rows where the column is NULL, and the
					// column is dropped so the ADD below does not clash with an existing name.
					rs = st.executeQuery("SELECT COUNT(*) as CNT from USER_TAB_COLS WHERE TABLE_NAME='"+tableName+"' AND COLUMN_NAME='T_TEMPCOL'");
					if (rs.next()) {
						rowCount = rs.getInt("CNT");
					}
					if (rowCount > 0) {
						DatabaseUtil.executeQuery(this.connection,"UPDATE "+tableName+" SET "+columnName+"=T_TEMPCOL WHERE "+columnName+" IS NULL");
						DatabaseUtil.executeQuery(this.connection,"ALTER TABLE " +tableName+" DROP COLUMN T_TEMPCOL");
					}
					// The temporary column takes the old type, so the copied values keep their
					// form.
					DatabaseUtil.executeQuery(this.connection,"ALTER TABLE " +tableName+" ADD T_TEMPCOL "+oldDataType+" ");
					DatabaseUtil.executeQuery(this.connection,"UPDATE "+tableName+" SET T_TEMPCOL = "+columnName+" ");
					// The column is emptied before MODIFY because Oracle only allows a column's
					// data type to be changed while the column holds no values.
					DatabaseUtil.executeQuery(this.connection,"UPDATE "+tableName+" SET "+columnName+"=NULL");
					DatabaseUtil.executeQuery(this.connection,"ALTER TABLE " +tableName+" MODIFY "+columnName+" "+newDataType+" ");
					// Copying back converts each value to the new type. If a value cannot be
					// converted, this statement fails and the exception is logged, with the values
					// still in T_TEMPCOL.
					DatabaseUtil.executeQuery(this.connection,"UPDATE "+tableName+" SET "+columnName+"=T_TEMPCOL");
					DatabaseUtil.executeQuery(this.connection,"ALTER TABLE " +tableName+" DROP COLUMN T_TEMPCOL");
				}
			} catch (Exception e) {
				// Any SQL error in the sequence is logged at INFO and not rethrown.
				this.logger.log(Level.INFO, "Exception", e);
			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (Exception ex) {
						this.logger.log(Level.INFO, "Exception", ex);
					}
				}
			}
		} else {
			Exception e = new Exception("Unsupported datatype convertion for the database: " + ConnectionUtil.databaseType);
			this.logger.log(Level.INFO, "Check this error", e);
		}
	}
	
	/**
	 * Marks the configuration as standalone, then expects exactly one argument. 'pre' or 'post',
	 * in any case, selects the step; any other single value does nothing.
	 */
	public static void main(String[] args) {
		String usage = "java PatchUtil {pre|post}";
		SetupConfig.connection_standalone = true;
		if (args.length != 1) {
			logger.log(Level.INFO, "Invalid arguments.  Usage:" + usage);
		} else {
			String operation = args[0];
			
			if ("pre".equalsIgnoreCase(operation)) {
				PatchUtil.preMethod();
			} else if ("post".equalsIgnoreCase(operation)) {
				PatchUtil.postMethod();
			} 
		}
	}
	
	/**
	 * Recreates the patch log files as empty files.
	 */
	public static void preMethod() {
		// Each file sits two directories above SetupConfig.devHelpDir. Because '..' is appended
		// directly, devHelpDir has to end with a separator. An exception stops the remaining files
		// and is only logged.
		try {
			//Patch Error File
			String externalFilePath = SetupConfig.devHelpDir + ".." + File.separator + ".." + File.separator + "PatchFullErrorLog.txt";
	
			File externalFile = new File(externalFilePath);
			externalFile.delete();
			// createNewFile runs only when the delete took effect, so a file that could not be
			// deleted keeps its content.
			if (!externalFile.exists()) {
				externalFile.createNewFile();
			}
			
			//Default Error File
			externalFilePath = SetupConfig.devHelpDir + ".." + File.separator + ".." + File.separator + "DefaultFullErrorLog.txt";
	
			externalFile = new File(externalFilePath);
			externalFile.delete();
			if (!externalFile.exists()) {
				externalFile.createNewFile();
			}
			
			//Full Error Log File
			externalFilePath = SetupConfig.devHelpDir + ".." + File.separator + ".." + File.separator + "full_error_log.txt";
			
			// full_error_log.txt is the file postMethod appends to, so clearing it here starts
			// each run with an empty summary.
			externalFile = new File(externalFilePath);
			externalFile.delete();
			if (!externalFile.exists()) {
				externalFile.createNewFile();
			}
			
			//Patch Full Time Log File
			externalFilePath = SetupConfig.devHelpDir + ".." + File.separator + ".." + File.separator + "PatchFullTimeLog.txt";
			
			externalFile = new File(externalFilePath);
			externalFile.delete();
			if (!externalFile.exists()) {
				externalFile.createNewFile();
			}
			
			//Default Full Time Log File
			externalFilePath = SetupConfig.devHelpDir + ".." + File.separator + ".." + File.separator + "DefaultFullTimeLog.txt";
			
			externalFile = new File(externalFilePath);
			externalFile.delete();
			if (!externalFile.exists()) {
				externalFile.createNewFile();
			}				
			
		} catch(Exception e) {
			logger.log(Level.INFO, "Exception", e);
		}
	}

	/**
	 * Collects the patch log files into full_error_log.txt with an overall status
	 * and resets the collected files.
	 */
	public static void postMethod() {
		// Reads the four logs in a fixed order, placing each non-empty one under its own banner
		// stamped with the same date. It then appends the combined text, a status line and the
		// summary file's path to full_error_log.txt.
		try {
			
			// Collects every section and stays empty when no file has content.
			String data = "";
			
			// Putting current Date-Time.
			java.util.Date date = new java.util.Date();
			logger.log(Level.INFO,"Post method called");
			
			//Writing the PatchFullErrorLog if it's not empty and resetting the file.
			String externalFilePath = SetupConfig.devHelpDir + ".." + File.separator + ".." + File.separator + "PatchFullErrorLog.txt";
			File file = new File(externalFilePath);
			
			if (file.exists()) {
				logger.log(Level.INFO,"PatchFullErrorLog exists");
				// An empty file adds neither a banner nor any text.
				if (file.length() > 0) {
					logger.log(Level.INFO,"PatchFullErrorLog content exists");
					try (FileInputStream text = new FileInputStream(file) ) {
						logger.log(Level.INFO,"PatchFullErrorLog reading");
						data += "\n\n!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!   Patch Details  (Date : "+date+" ) !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!\n\n";
						FileChannel inChannel = text.getChannel();
						// The whole file is memory-mapped and decoded with the platform default
						// charset, so text written in another charset may come back garbled.
						MappedByteBuffer buffer = inChannel.map(FileChannel.MapMode.READ_ONLY, 0, inChannel.size());
						data += Charset.defaultCharset().decode(buffer).toString();
					}
					catch(Exception e) {
						// A read failure is logged and the next file is still processed; the
						// banner has already been added to data by then.
						logger.log(Level.SEVERE,"Exception while reading PatchFullErrorLog ",e);
					}
				}
				file.deleteOnExit();
				file.createNewFile();
			}
			
			//Writing the DefaultFullErrorLog if it's not empty and resetting the file.
			externalFilePath = SetupConfig.devHelpDir + ".." + File.separator + ".." + File.separator + "DefaultFullErrorLog.txt";
			file = new File(externalFilePath);
			
			if (file.exists()) {
				logger.log(Level.INFO,"DefaultFullErrorLog exists");
				if (file.length() > 0) {
					logger.log(Level.INFO,"DefaultFullErrorLog content exists");
					try (FileInputStream text = new FileInputStream(file) ) {
						logger.log(Level.INFO,"DefaultFullErrorLog reading");
						data += "\n\n!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!   Default Value Details (Date : "+date+" )  !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!\n\n";
						FileChannel inChannel = text.getChannel();
						MappedByteBuffer buffer = inChannel.map(FileChannel.MapMode.READ_ONLY, 0, inChannel.size());
						data += Charset.defaultCharset().decode(buffer).toString();
					}
					catch(Exception e) {
						logger.log(Level.SEVERE,"Exception while reading DefaultFullErrorLog",e);
					}
				}
				file.deleteOnExit();
				file.createNewFile();
			}
			
			//Writing the PatchFullTimeLog if it's not empty and resetting the file.
			externalFilePath = SetupConfig.devHelpDir + ".." + File.separator + ".." + File.separator + "PatchFullTimeLog.txt";
			file = new File(externalFilePath);
			
			if (file.exists()) {
				logger.log(Level.INFO,"PatchFullTimeLog exists");
				if (file.length() > 0) {
					logger.log(Level.INFO,"PatchFullTimeLog content exists");
					try (FileInputStream text = new FileInputStream(file) ) {
						logger.log(Level.INFO,"PatchFullTimeLog reading");
						data += "\n\nXXXXXXXXXXXXXXXXXXXXXXXXXXXXX   Patch Time Taken  (Date : "+date+" )  XXXXXXXXXXXXXXXXXXXXXXXXXXXXX\n\n";
						FileChannel inChannel = text.getChannel();
						MappedByteBuffer buffer = inChannel.map(FileChannel.MapMode.READ_ONLY, 0, inChannel.size());
						data += Charset.defaultCharset().decode(buffer).toString();
					}
					catch(Exception e) {
						logger.log(Level.SEVERE,"Exception while reading PatchFullTimeLog",e);
					}
				}
				file.deleteOnExit();
				file.createNewFile();
			}
			
			//Writing the DefaultFullTimeLog if it's not empty and resetting the file.
			externalFilePath = SetupConfig.devHelpDir + ".." + File.separator + ".." + File.separator + "DefaultFullTimeLog.txt";
			file = new File(externalFilePath);
			
			if (file.exists()) {
				logger.log(Level.INFO,"DefaultFullTimeLog exists");
				if (file.length() > 0) {
					logger.log(Level.INFO,"DefaultFullTimeLog content exists");
					try (FileInputStream text = new FileInputStream(file) ) {
						logger.log(Level.INFO,"DefaultFullTimeLog reading");
						data += "\n\nXXXXXXXXXXXXXXXXXXXXXXXXXXXXX   Default Value Time Taken   (Date : "+date+" )  XXXXXXXXXXXXXXXXXXXXXXXXXXXXX\n\n";
						FileChannel inChannel = text.getChannel();
						MappedByteBuffer buffer = inChannel.map(FileChannel.MapMode.READ_ONLY, 0, inChannel.size());
						data += Charset.defaultCharset().decode(buffer).toString();
					}
					catch(Exception e) {
						logger.log(Level.SEVERE,"Exception while reading DefaultFullTimeLog",e);
					}
				}
				file.deleteOnExit();
				file.createNewFile();
			}	
			
			//Adding Patch status to the data
			if (data.indexOf("+++++++") > 0) {
				data += "\n\n++++++++++++++++++++++++++++++++++++\nOverall Status : Patch Not Applied Successfully \n++++++++++++++++++++++++++++++++++++\n";	
			} else if (data.indexOf("------------") > 0) {
				data += "\n====================================\nOverall Status : Patch Applied Successfully !!\n====================================\n";
			}
				
			//Writing the data to the full_error_log file.
			logger.log(Level.INFO,"Started writing full_error_log");
			externalFilePath = SetupConfig.devHelpDir + ".." + File.separator + ".." + File.separator + "full_error_log.txt";
			File externalFile = new File(externalFilePath);
			// Opened in append mode, so earlier summaries in the file are kept; preMethod is what
			// empties it.
			FileWriter fstream = new FileWriter(externalFile,true);
			BufferedWriter out = new BufferedWriter(fstream);
			
			// getCanonicalPath resolves the '..' parts, so the printed location is absolute.
			String finalResult = data + "\n\n\n Full Error Log available in >>>>>>>>>>>>>> "+externalFile.getCanonicalPath()+"\n\n\n";
			out.write(finalResult);
			out.close();
			logger.log(Level.INFO,"Completed writing full_error_log");

		} catch (Exception e){
			// Failures while reading the logs or writing the summary are logged at SEVERE and not
			// rethrown.
			logger.log(Level.SEVERE,"Exception while executing post patch method",e);
		}		
	}	


}
