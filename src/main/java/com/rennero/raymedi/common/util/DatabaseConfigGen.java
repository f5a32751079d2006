/*
 * Reads a database configuration properties file, validates it, and turns each configured database
 * id into derived connection settings. Those settings feed Tomcat configuration templates, a
 * Quartz properties file, shell and batch environment scripts, and setup tables in a database.
 * loadConfigFile must run first: it records the generation time, loads configProperties and calls
 * getConfigDataValue, which fills generatedProperties and creates the WebMacro engine and context
 * that processTemplate needs later. dbConfigConversion then turns generatedProperties into regex
 * replacement pairs, applies them to a template file and evaluates the result as a WebMacro
 * template. The two INI methods use none of the loaded state: they read their own file and write
 * rows through DatabaseUtil.
 */
package com.rennero.raymedi.common.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.sql.Connection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

import org.webmacro.Context;
import org.webmacro.Template;
import org.webmacro.WM;
import org.webmacro.WebMacro;
import org.webmacro.engine.StringTemplate;

/**
 * Each instance carries the state of one generation run. Ids handled by getConfigDataValue are
 * remembered in usedConfigIds, so one instance cannot generate the same id twice.
 */
public class DatabaseConfigGen  {
	private static Logger logger = Logger.getLogger("DatabaseConfigGen.class");
	/**
	 * Platform line separator, used to end every line of the generated .bat and .sh files.
	 */
	private static final String lineSeparator = System.getProperty("line.separator");
	/**
	 * Path given to loadConfigFile; it is only used in error messages.
	 */
	private String configFile = null;
	/**
	 * Raw keys from the config file. Each database id uses the same key names with an "<id>."
	 * prefix and falls back to the unprefixed key when its own is absent.
	 */
	private Properties configProperties = new Properties();
	/**
	 * Derived settings keyed by prefix plus a fixed name, e.g. "db_url" for the default database
	 * and "cs.db_url" for id cs.
	 */
	private Properties generatedProperties = new Properties();
	/**
	 * Prefixes already processed by getConfigDataValue, stored as both key and value. The map is a
	 * field, so it persists across calls.
	 */
	private HashMap usedConfigIds = new HashMap();
	/**
	 * Date text captured by loadConfigFile and substituted for ##tstamp## in converted templates.
	 */
	private String generationTime = null;
	private String  unusedString = null;
	
	/**
	 * Created on the first getConfigDataValue call. processTemplate needs its broker, so
	 * converting before loading fails.
	 */
	private WebMacro webMacro = null;
	/**
	 * Template variables filled by getConfigDataValue: literal path references plus the db_list
	 * and additional_db_list rows.
	 */
	private Context context = null; 

	/**
	 * Loads the file, rejects values with surrounding whitespace, then builds the id list and
	 * generates settings. With additional_db_list "cs,aud" the ids are default, cs and aud, with
	 * prefixes "", "cs." and "aud.". With no list, a single null id stands for the default
	 * database.
	 */
	public void  loadConfigFile(String configFile) throws Exception {
		// Recorded on every call, so loading again also updates the ##tstamp## text.
		generationTime = new Date().toString();
		this.configFile = configFile;
		
		try {
			this.configProperties.load(new FileInputStream(configFile));
		} catch(Exception e) {
		    // On failure the absolute path is logged to show where a relative path resolved, then
		    // the original exception is rethrown.
		    File f = new File(configFile);
		    String abspath = null;
		    try {
		    	abspath = f.getAbsolutePath();
		    } catch(Exception e1) {
				logger.log(Level.INFO, "Exception", e1);
		    }
			logger.log(Level.INFO, "abspath="+abspath);
		    throw e;
		}
		String warnStr =  "";
		
		// Properties.load already drops leading whitespace from a value, so in practice this check
		// catches trailing spaces; e.g. "PortNo=5432 " is reported. All offending keys are
		// gathered into one exception rather than failing at the first.
		for (Iterator it=configProperties.keySet().iterator() ; it.hasNext();) {
			String key = (String)it.next();
			String value = (String)this.configProperties.get(key);
			String trimmedValue = value.trim();
			if(!value.equals(trimmedValue)) {
				warnStr += "The value for the key : '" + key + "' contains extra spaces." + "\n";
			}
		}
		if(warnStr.length() > 0) {
		    throw new Exception(warnStr);
		}
		
		String allList = null;
		String[] configIds = null;
		String addnList = (String)configProperties.get("additional_db_list");
		// A blank list counts as absent. Otherwise "default," is put in front so the default
		// database comes first, followed by the extra ids.
		if(addnList != null && addnList.trim().length() > 0) {
			 allList = "default," + addnList; 
			 configIds = allList.split(",");
		} else {
			// A null id is treated like "default" everywhere downstream and gets the empty prefix.
			configIds = new String[1];
			configIds[0] = null;
		}
		getConfigDataValue(configIds);
	}
	
	public String getProperty(String key)
	{		
		return this.configProperties.getProperty(key);
	}
	
	public void setProperty(String key, String value)
	{		
		configProperties.setProperty(key, value);		
	}
	
	/**
	 * Makes three passes over the ids. The first validates PostgreSQL entries and collects every
	 * error before throwing. The second derives the driver class, JDBC URL and pool settings into
	 * generatedProperties. The third builds template rows in the WebMacro context. A failure in
	 * the second pass throws after earlier ids have already been stored and marked as used.
	 */
	public void getConfigDataValue(String[] configIds) throws Exception {
		// Default TNS name. An Oracle id replaces it with its Tns_Name. Because the variable is
		// declared outside the loop, every later id also stores the replaced value as its
		// db_tnsName.
		String tnsName = "XE";
		
		if(configProperties == null) {
			throw new Exception("First load loadConfigFile....");
		}
		if(webMacro == null) {
			webMacro = new WM();
			context=webMacro.getContext();
		}
		
		StringBuilder errorMsg = new StringBuilder(1024);
		String dbSchemas   = null;
		String dbName   = null;
		String dbUserName   = null;
		String dbPassword   = null;

		String prefix   = null;
		String value    = null;
		// Schema names seen so far in this call, used to detect two PostgreSQL ids that share a
		// schema.
		HashMap duplicateDbSchemas = new HashMap(); 
		
		for(int i=0; i < configIds.length; i++) {
			String configId = configIds[i];
			// Ids other than null or "default" get "<id>." as prefix, e.g. "cs" becomes "cs.".
			if(configId != null && !"default".equals(configId))
				prefix = configId + ".";
			else 
				prefix = "";
			
			String db_driver   = getPrefixedProperty(prefix, "Database_Driver");
			// The comparison is exact and case-sensitive, so only ids whose driver resolves to
			// lowercase "postgresql" get these checks. The driver may come from the unprefixed key
			// through the fallback.
			if("postgresql".equals(db_driver) == false) {
				continue;
			}
			
			/* ---checking for postgresql---for 'currentSchema'--------------*/
			String schemaName   = prefix+"currentSchema";
			// Read without the fallback, so each PostgreSQL id must set its own prefixed
			// currentSchema; the default id uses plain currentSchema. E.g. cs.currentSchema=app
			// and aud.currentSchema=app reports aud's key as a duplicate.
			value = configProperties.getProperty(schemaName);
			if(value != null){ 
				dbSchemas = value;
				if(duplicateDbSchemas.get(dbSchemas) != null){ 
					errorMsg.append("Property: " + schemaName + " is having duplicate value (" + dbSchemas + ")" + "\n");
				} else {
					duplicateDbSchemas.put(dbSchemas, dbSchemas);
				}
			} else { 
				errorMsg.append("Property: " + schemaName + " not found in " + configFile + "\n");
			}
			
			/* ---checking for postgresql---for 'Database_Name'--------------*/
			value = getPrefixedProperty(prefix, "Database_Name");
			if(value == null)
			{
				errorMsg.append("Property Database_Name not found in " + configFile + "\n");
			} else
			{				
				// The first id's value becomes the reference, and later ids must match it. E.g.
				// Database_Name=main with cs.Database_Name=other reports "cs.Database_Name". An id
				// without its own key inherits the default through the fallback and passes.
				if(dbName == null)
				{
					dbName = value;
				} else 
				{
					if(dbName.equals(value) == false)
					{
						errorMsg.append("Property: " + prefix + "Database_Name value (" + value  + " vs. " + dbName + ") should be same for all the schemas." +  "\n");
					}						
				}
			}

			/* ---checking for postgresql---for 'User_Name'--------------*/
			value = getPrefixedProperty(prefix, "User_Name");
			if(value == null)
			{
				errorMsg.append("Property User_Name not found in " + configFile + "\n");
			} else
			{				
				// Same rule as Database_Name: all PostgreSQL ids must resolve to one user name.
				if(dbUserName == null)
				{
					dbUserName = value;
				} else 
				{
					if(dbUserName.equals(value) == false)
					{
						errorMsg.append("Property: " + prefix + "User_Name value (" + value  + " vs. " + dbUserName + ") should be same for all the schemas."  +  "\n");
					}						
				}
			}

			/* ---checking for postgresql---for 'Password'--------------*/
			value = getPrefixedProperty(prefix, "Password");
			if(value == null)
		    {
				errorMsg.append("Property Password not found in " + configFile + "\n");
			} else
			{				
				// Same rule again: all PostgreSQL ids must resolve to one password.
				if(dbPassword == null)
				{
					dbPassword = value;
				} else 
				{
					if(dbPassword.equals(value) == false)
					{
						errorMsg.append("Property: " + prefix + "Password value (" + value  + " vs. " + dbPassword + ") should be same for all the schemas."  +  "\n");
					}						
				}				
			}			
		} // end postgresql checking		
		
		// Throwing here, before the generation pass, means no id gets generated settings when any
		// PostgreSQL check fails.
		if(errorMsg.length() > 0) {
			throw new Exception(errorMsg.toString());
		}
		
		for(int i=0; i < configIds.length; i++) 
		{
			String configId = configIds[i];
			if(configId != null && !"default".equals(configId))
				prefix = configId + ".";
			else 
				prefix = "";
			
			
			// "cs,cs" fails on the second cs. A "default" inside additional_db_list collides with
			// the leading default. Calling getConfigDataValue again with an id already done on
			// this instance also throws.
			if(usedConfigIds.get(prefix) != null)
			{
				throw new Exception("Duplicate allow of configid =" + configId + ".");
			}
			usedConfigIds.put(prefix, prefix);
			
			String db_driver   = getPrefixedProperty(prefix, "Database_Driver");
			String portNo      = getPrefixedProperty(prefix, "PortNo");
			// When ds_enabled is true, the user and password come from secured_user_name and
			// secured_password instead of User_Name and Password. No other key changes.
			String user_pwd_tag      = "true".equalsIgnoreCase(getPrefixedProperty(prefix, "ds_enabled")) ? "secured_password" :  "Password";
			String user_name_tag      =  "true".equalsIgnoreCase(getPrefixedProperty(prefix, "ds_enabled")) ? "secured_user_name" :  "User_Name";
			String user_name   = getPrefixedProperty(prefix, user_name_tag);
			String user_name1  = getPrefixedProperty(prefix, "User_Name1");
			String user_name2  = getPrefixedProperty(prefix, "User_Name2");
			String user_pwd  = getPrefixedProperty(prefix, user_pwd_tag);
			String db_name	   = getPrefixedProperty(prefix, "Database_Name");
			// Database_Name, the two pool sizes, IPAddress and PortNo must each resolve, either
			// directly or through the unprefixed fallback, or generation stops at this id.
			if(db_name == null)
			{
				throw new Exception(" " + prefix + "Database_Name property is not defined in " + configFile);
			}
			String max_active	   = getPrefixedProperty(prefix, "resource.maxactive");
			if(max_active == null)
			{
				throw new Exception(" " + prefix + "resource.maxactive property is not defined in " + configFile);
			}
			String max_idle	   = getPrefixedProperty(prefix, "resource.maxidle");
			if(max_idle == null)
			{
				throw new Exception(" " + prefix + "resource.maxidle property is not defined in " + configFile);
			}
			
			String currentSchema = getPrefixedProperty(prefix, "currentSchema");

			db_driver = db_driver.trim();
			
			String ipAddress   = getPrefixedProperty(prefix, "IPAddress");
			if(ipAddress == null)
			{
				throw new Exception("  IPAddress property not defined in " + configFile);
			}
			
			if(portNo == null)
			{
			    throw new Exception(" PortNo property is not defined in " + configFile);	    
			}
			
			String tomcat_conf_cluster = getPrefixedProperty(prefix, "tomcat_conf_cluster");
			String tomcat_conf_singlesignon = getPrefixedProperty(prefix, "tomcat_conf_singlesignon");
			String tomcat_conf_auth = getPrefixedProperty(prefix, "tomcat_conf_auth");
			String instanceName = getPrefixedProperty(prefix, "InstanceName");
			// A missing InstanceName becomes empty; only the mssql URL uses it.
			if(instanceName == null) 
			{ 
				instanceName = ""; 
			} else {
				instanceName = instanceName.trim();
			}
			String db_driver_class = null;
			String db_url = null;
			if("oracle".equalsIgnoreCase(db_driver))
			{
				db_driver_class = "oracle.jdbc.driver.OracleDriver";
				tnsName = getPrefixedProperty(prefix, "Tns_Name");
				db_url = "jdbc:oracle:thin:@" + ipAddress + ":" + portNo + ":" + tnsName;				
			} else
				if("mysql".equalsIgnoreCase(db_driver))
				{
					db_driver_class = "com.mysql.jdbc.Driver";

					db_url = "jdbc:mysql://" + ipAddress + ":" + portNo + "/" + db_name + "?autoReconnect=true";
				} else
					if("mssql".equalsIgnoreCase(db_driver))
					{
						db_driver_class = "net.sourceforge.jtds.jdbc.Driver";
						// An instance name is appended as a URL option: InstanceName SQL1 gives
						// ".../dbname;instance=SQL1". With no instance name the URL ends at the
						// database name.
						if("".equals(instanceName)) 
						{
							instanceName = "";
						} else {
							instanceName = ";instance=" + instanceName;
						}
						db_url = "jdbc:jtds:sqlserver://" + ipAddress + ":" + portNo + "/" + db_name + instanceName;
						
					} else
						if("db2".equalsIgnoreCase(db_driver))
						{
							
							// DB2 requires upper-case user names. The primary user name must
							// resolve here; User_Name1 and User_Name2 are checked only when
							// present.
							if(!user_name.equals(user_name.toUpperCase()))
							{
								throw new Exception("User_Name attribute value (" + user_name  + ") should be defined in all CAPS for db2");
							}
							
							if(user_name1 != null)
							{
								if(!user_name1.equals(user_name1.toUpperCase()))
								{
									throw new Exception("User_Name1 attribute value (" + user_name1 + ") should be defined in all CAPS for db2");
								}
							}

							if(user_name2 != null)
							{
								if(!user_name2.equals(user_name2.toUpperCase()))
								{
									throw new Exception("User_Name2 attribute value (" + user_name2  + ") should be defined in all CAPS for db2");
								}
							}
							
							db_driver_class = "com.ibm.db2.jcc.DB2Driver";
							db_url = "jdbc:db2://" + ipAddress + ":" + portNo + "/" + db_name;
							// With currentSchema APP, the URL gets
							// ":currentSchema=APP;currentFunctionPath=APP,SYSFUN;" appended.
							if(currentSchema != null) {
								db_url = db_url + ":currentSchema=" + currentSchema + ";currentFunctionPath=" + currentSchema + ",SYSFUN;";
							}
							
						} else
							if("postgresql".equalsIgnoreCase(db_driver))
							{
								db_driver_class = "org.postgresql.Driver";
								db_url = "jdbc:postgresql://" + ipAddress + ":" + portNo + "/" + db_name + "?currentSchema=" + currentSchema;
							} else {			
				// Any other driver name aborts the whole call.
				throw new Exception("Unsupported database '" + db_driver + "'");
			}
			
			generatedProperties.put(prefix + "db_portNo", portNo);
			generatedProperties.put(prefix + "db_user", user_name);
			generatedProperties.put(prefix + "db_pwd", user_pwd);
			generatedProperties.put(prefix + "ipAddress", ipAddress);
			generatedProperties.put(prefix + "db_name", db_name);
			generatedProperties.put(prefix + "resource_maxactive", max_active);
			generatedProperties.put(prefix + "resource_maxidle", max_idle);
			// Enabling the cluster also forces single sign-on to "true", overriding any
			// tomcat_conf_singlesignon value.
			if(tomcat_conf_cluster != null) {
				generatedProperties.put(prefix + "tomcat_conf_cluster", tomcat_conf_cluster);
				tomcat_conf_singlesignon = "true";
			}
			if(tomcat_conf_singlesignon != null) {
				generatedProperties.put(prefix + "tomcat_conf_singlesignon", tomcat_conf_singlesignon);
			}
			if(tomcat_conf_auth != null) {
				generatedProperties.put(prefix + "tomcat_conf_auth", tomcat_conf_auth);
			}
			generatedProperties.put(prefix + "db_driver", db_driver_class);
			generatedProperties.put(prefix + "db_url", db_url);
			// Stored for every id, though only the Oracle URL uses a TNS name.
			generatedProperties.put(prefix + "db_tnsName", tnsName);
			
			if(currentSchema != null) 
			{
				generatedProperties.put(prefix + "currentSchema", currentSchema);	
			}
		}

		// Each name maps to its literal reference text, which is what the evaluated template
		// receives for that name.
		context.put("catalina.home",  "${catalina.home}");
		context.put("JAVA_HOME",  "$JAVA_HOME");
		context.put("CATALINA_HOME",  "$CATALINA_HOME");

		// Per-row fields copied from generatedProperties; each row also gets "db", the row name.
		String[] keys_ = {"db_user","db_pwd", "resource_maxactive", "resource_maxidle", "db_driver", "db_url"} ;
		Vector additional_db_list = new Vector();
		Vector db_list = new Vector();
		for(int i=0; i < configIds.length; i++) 
		{
			HashMap nextRow = new HashMap();
			String dbConfigId = null;
			String rowDbName = null;
			// The default database's row is named "mydb". Other rows use the id itself, e.g. row
			// "cs" reads "cs.db_url".
			if(configIds[i] == null || "default".equals(configIds[i]))
			{
				dbConfigId = "";
				rowDbName = "mydb";
			} else {
				rowDbName = configIds[i];
				dbConfigId = configIds[i] + ".";
			}
			nextRow.put("db", rowDbName);
			for(int kk=0; kk < keys_.length; kk++) {
				nextRow.put(keys_[kk], generatedProperties.getProperty(dbConfigId + keys_[kk]));
			}
			
			db_list.addElement(nextRow);
			// db_list holds every row in id order, while additional_db_list holds only the
			// non-default rows, so templates can loop over either.
			if(configIds[i] != null && !"default".equals(configIds[i])) {
				additional_db_list.addElement(nextRow);	
			}
			
		}
		context.put("db_list", db_list);
		context.put("additional_db_list", additional_db_list);
	}
	
	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. it's
	 * becomes it''s. A null value stays null.
	 */
	private static String sqlQuote(String s)
	{
		return s == null ? null : s.replace("'", "''");
	}

	/**
	 * Looks up the prefixed key, falls back to the unprefixed one, and trims. E.g. prefix "aud."
	 * with "PortNo" returns aud.PortNo if set, else PortNo. An empty prefix gets no second lookup.
	 * Trimming turns a whitespace-only value into an empty string, not null.
	 */
	private String getPrefixedProperty(String prefix, String realName)
	{
		String value = configProperties.getProperty(prefix + realName);
		if(value == null && prefix.length() > 0)
		{
			value = configProperties.getProperty(realName);
		}
		
		if(value != null)
		{
			value = value.trim();
		}
		
		return value;
	}	
	
	public void dbConfigProperties(String prefix, String targetPropertiesFile) throws Exception 
	{
	}
	
	/**
	 * When no job store class is configured, selects the in-memory RAMJobStore and marks the four
	 * other job store keys "null"; dbConfigQuartzProperties reads that as "remove from output". An
	 * explicit class leaves every key untouched.
	 */
	public void setDefaultQuartzProperty() throws Exception
	{
		if(configProperties.getProperty("org.quartz.jobStore.class") == null)
		{
			configProperties.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
			
			configProperties.setProperty("org.quartz.jobStore.tablePrefix", "null");
			configProperties.setProperty("org.quartz.jobStore.driverDelegateClass", "null");
			configProperties.setProperty("org.quartz.jobStore.isClustered", "null");
			configProperties.setProperty("org.quartz.jobStore.dataSource", "null");
		}
	}

	/**
	 * Copies a source Quartz file to the target, overriding job store keys from the config. It
	 * points data source myDS at the default database's generated driver, URL, user and password.
	 * loadConfigFile must run first, because those values come from the unprefixed
	 * generatedProperties.
	 */
	public void dbConfigQuartzProperties(String sourcePropertiesFile, String targetPropertiesFile) throws Exception 
	{
	    File fl1 = new File(targetPropertiesFile);
	    File fl1Parent = fl1.getParentFile();
	    // mkdir creates only the last directory level, so the grandparent directory must already
	    // exist.
	    if(fl1Parent.exists() == false) {
	    	String pPath = fl1Parent.getAbsolutePath();
    		String DEBUG = "Parent directory: " + pPath + " not found.";
    		logger.log(Level.INFO, DEBUG);
	    	File newFl1 = new File(pPath);
	    	newFl1.mkdir();
	    }	    			

	    Properties props = new Properties();
		
		// Must run before the loop, so a config without a job store class produces the RAM store
		// and the removal of the other keys.
		setDefaultQuartzProperty();
		props.load(new FileInputStream(sourcePropertiesFile));
		
		// For each key: "null" in any case removes it from the output, and "default" keeps the
		// source file's value. Any other non-empty value replaces it, and a missing or empty value
		// leaves the source untouched.
		String[] keys = {"class", "tablePrefix", "driverDelegateClass", "isClustered", "dataSource"};
		for(int i=0; i < keys.length; i++) {
			String key = "org.quartz.jobStore." + keys[i];
			String value = configProperties.getProperty(key);
			if(value != null) 
			{
				value = value.trim();
			}

			if("null".equalsIgnoreCase(value)) {
				props.remove(key);
			} else if("default".equalsIgnoreCase(value)) {
				String DEBUG = "... donothing...";
	    		logger.log(Level.FINE,DEBUG);
			} else if(value != null && value.length() > 0) {
				props.setProperty(key, value);
			}				
		}
		
		// Properties rejects null values, so the default id must have generated all four of these
		// settings.
		props.setProperty("org.quartz.dataSource.myDS.driver", generatedProperties.getProperty("db_driver"));
		props.setProperty("org.quartz.dataSource.myDS.URL", generatedProperties.getProperty("db_url"));
		props.setProperty("org.quartz.dataSource.myDS.user", generatedProperties.getProperty("db_user"));
		props.setProperty("org.quartz.dataSource.myDS.password", generatedProperties.getProperty("db_pwd"));
		
		props.store(new FileOutputStream(targetPropertiesFile), "--hq--");
	}
		
	/**
	 * The overloads default to an empty pair list and no extra ids, which converts only the
	 * default database's tags.
	 */
	public void dbConfigConversion(String srcFile,String tgtFile) throws Exception {
		dbConfigConversion( srcFile, tgtFile, new Vector());
	}
	
	public void dbConfigConversion(String srcFile,String tgtFile, String[] configIds) throws Exception {
		dbConfigConversion( srcFile, tgtFile, new Vector(), configIds);
	}

	
	public void dbConfigConversion(String srcFile,String tgtFile,Vector Vec) throws Exception {
		dbConfigConversion( srcFile, tgtFile, Vec, new String[0]);
	}
	
	
	/**
	 * Builds the replacement list, then processTemplate applies it. Pairs the caller already put
	 * in Vec come first and so are applied first. configIds are bare ids without the dot, and
	 * index -1 stands for the default database, so ["cs"] produces both ##driver## and
	 * ##cs.driver## tags.
	 */
	public void dbConfigConversion(String srcFile,String tgtFile,Vector Vec, String[] configIds) throws Exception
        {
		addVecProperty(Vec,"##tstamp##", generationTime);
		
        for(int i=-1; i < configIds.length; i++) 
        {
        	String dbConfigId = null;
			if(i == -1) {
				dbConfigId = "";
			} else {
				dbConfigId = configIds[i] + ".";
			}
	
            // Each tag ##<prefix>name## gets a generated value; e.g. ##cs.url## receives
            // cs.db_url. Tags are used as regular expressions, where the dot in "cs." matches any
            // character. A missing value is null, and processTemplate skips that pair, leaving the
            // tag in the output.
            addVecProperty(Vec,"##" + dbConfigId + "driver##",generatedProperties.getProperty(dbConfigId + "db_driver"));           
            addVecProperty(Vec,"##" + dbConfigId + "url##",generatedProperties.getProperty(dbConfigId + "db_url"));	  	        	
	        addVecProperty(Vec,"##" + dbConfigId + "user_name##",generatedProperties.getProperty(dbConfigId + "db_user"));	
	        addVecProperty(Vec,"##" + dbConfigId + "user_pwd##",generatedProperties.getProperty(dbConfigId + "db_pwd"));	
	        addVecProperty(Vec,"##" + dbConfigId + "database_name##",generatedProperties.getProperty(dbConfigId + "db_name"));
	        addVecProperty(Vec,"##" + dbConfigId + "resource.maxactive##",generatedProperties.getProperty(dbConfigId + "resource_maxactive"));
	        addVecProperty(Vec,"##" + dbConfigId + "resource.maxidle##",generatedProperties.getProperty(dbConfigId + "resource_maxidle"));
	        addVecProperty(Vec,"##" + dbConfigId + "databaseServerName##",generatedProperties.getProperty(dbConfigId + "ipAddress"));

	        String tomcat_conf_cluster = generatedProperties.getProperty(dbConfigId + "tomcat_conf_cluster");
	        String tomcat_conf_singlesignon = generatedProperties.getProperty(dbConfigId + "tomcat_conf_singlesignon");
	        String tomcat_conf_auth = generatedProperties.getProperty(dbConfigId + "tomcat_conf_auth");
	        // Replacing both comment markers with a space uncomments the block between them, which
	        // switches that block on in the output.
	        if("true".equalsIgnoreCase(tomcat_conf_cluster)) 
	        {
	            addVecProperty(Vec,"<!--cluster_tag_dont_delete"," ");
	            addVecProperty(Vec,"cluster_tag_dont_delete-->"," ");
	        }
	        if("true".equalsIgnoreCase(tomcat_conf_singlesignon)) 
	        {
	            addVecProperty(Vec,"<!--singlesignon_tag_dont_delete"," ");
	            addVecProperty(Vec,"singlesignon_tag_dont_delete-->"," ");
	        }
	        // Any non-null auth value replaces the realm class name everywhere in the template and
	        // uncomments the multitenant block.
	        if(tomcat_conf_auth != null) 
	        {
	        	addVecProperty(Vec,"org.apache.catalina.realm.JDBCRealm",tomcat_conf_auth);
	            addVecProperty(Vec,"<!--multitenant_tag_dont_delete"," ");
	            addVecProperty(Vec,"multitenant_tag_dont_delete-->"," ");
	        }
	        
	        // Read from the raw config without the fallback, so only the key "<prefix>enable"
	        // counts for each id.
	        String isEnable = configProperties.getProperty(dbConfigId + "enable");
	        if("true".equalsIgnoreCase(isEnable)) 
	        {
	            addVecProperty(Vec,"<!--" + dbConfigId + "enable_tag_dont_delete"," ");
	            addVecProperty(Vec,dbConfigId + "enable_tag_dont_delete-->"," ");
	        }
	                
	        // These two checks read unprefixed keys, so every pass of the loop adds the same pairs
	        // again. The repeats find nothing left to replace.
	        String server_scheme = configProperties.getProperty("server_scheme");
	        if(server_scheme != null && server_scheme.trim().length() > 0
	        		&& "http".equalsIgnoreCase(server_scheme)) 
	        {
	            addVecProperty(Vec,"scheme=\"https\" secure=\"true\" clientAuth=\"false\" sslProtocol=\"TLS\" "," ");
	        }
	        
	        String server_port = configProperties.getProperty("server_port" );
	        if(server_port != null && server_port.trim().length() > 0)
	        {
	            // The pattern is a regex, hence the escaped $ and braces. It matches
	            // port="${tomcat.server.baseport}1" and substitutes the configured port.
	            addVecProperty(Vec,"port=\"\\$\\{tomcat.server.baseport\\}1\" ","port=\"" + server_port + "\" ");
	        }
        }

        processTemplate(srcFile, tgtFile ,Vec);
    }
	
	/**
	 * Reads the source text and applies each pair in order with String.replaceAll. It then parses
	 * and evaluates the result as a WebMacro template with the shared context and writes it to the
	 * target. Lines are rejoined with the platform separator, so the output uses that separator
	 * whatever the source used.
	 */
	private void processTemplate(String srcFile,String tgtFile,Vector Vec) throws Exception {
        try {
            File src = new File(srcFile);
            File tgt = new File(tgtFile);
            StringBuilder fileDataInString = new StringBuilder();
            BufferedReader input = new BufferedReader( new FileReader(src) );
            String line = null; //not declared within while loop
            /*
             * readLine is a bit quirky :
             * it returns the content of a line MINUS the newline.
             * it returns null only for the END of the stream.
             * it returns an empty String if two newlines appear in a row.
             */
            while (( line = input.readLine()) != null){
                fileDataInString.append(line);
                fileDataInString.append(System.getProperty("line.separator"));
            }
            String fileDataString =   fileDataInString.toString();

            // Keys are regular expressions, while quoteReplacement makes values literal, so a
            // password containing $ or \ is inserted as written. Pairs with a null key or value
            // are skipped. Text produced by an earlier replacement can be matched by a later
            // pattern.
            for (int i = 0; i < Vec.size(); i++) {
                String[] templist =(String[])Vec.elementAt(i);
                if(templist[0] != null && templist[1] != null)
                    fileDataString = fileDataString.replaceAll(templist[0], Matcher.quoteReplacement(templist[1]) );
            }
            try {
            	// Needs webMacro's broker, so getConfigDataValue must already have run on this
            	// instance.
            	Template template = new StringTemplate(this.webMacro.getBroker(), fileDataString);
                template.parse();
                
                fileDataString = template.evaluateAsString(context);
            } catch (Exception e) {
        		String DEBUG = "Problem in processing macro ....";
        		logger.log(Level.INFO,DEBUG);
        		logger.log(Level.INFO,fileDataString);

                throw e;
            }
            
            // The target is opened only after evaluation succeeds, so a parse failure leaves any
            // existing target file unchanged.
            BufferedWriter out = new BufferedWriter( new FileWriter(tgt) );
            input.close();
            out.write(fileDataString);
            out.close();
        }
        catch (Exception ex){
            throw ex;
        }
    }

	/**
	 * Appends one {pattern, replacement} pair. Its position in Vec is the order in which
	 * processTemplate applies it.
	 */
	public void addVecProperty(Vector Vec,String key, String value) 
    {  
        String[] templist =new String[2];
        templist[0] =key;
        templist[1] =value;               
        Vec.addElement(templist);
    }

    /**
     * Copies every key of an INI properties file into project_setup_prop for the group named by
     * process_group_id. Any row with the same name and group is deleted before each insert, and
     * process_group_id itself is among the copied keys. The group id goes into the SQL unquoted,
     * as a number. Without process_group_id nothing is written: the keys are logged and the loaded
     * properties are still returned.
     */
    public Properties insertINIPropertiesToDB(String iniFile ) throws Exception
	{
		Connection dbConn = null;
		Properties prop = null;
		try
		{
			prop = new Properties();
			File f1 = new File(iniFile);
			// A missing file raises FileNotFoundException before any connection is opened.
			if(f1.exists()==false){
				logger.log(Level.INFO,"**********************************************" + iniFile + " - not exists *******************************");
				throw new FileNotFoundException("ini file not found in the path : " + iniFile);
			}
			
			prop.load( new FileInputStream(iniFile));
			Set set = prop.keySet();		
			
			String process_group_id = prop.getProperty("process_group_id");
			logger.log(Level.INFO,"\nprocessGroupId===================" + process_group_id  + "===================\n");
			
			if (process_group_id!=null){				
				Iterator it = set.iterator();
				dbConn = DatabaseUtil.getConnection();
				
				while (it.hasNext()) {
					String name = (String) it.next();
					logger.log(Level.INFO,"Process Group ID: " + process_group_id + " >>>>> property name " + name + "."); 
					DatabaseUtil.executeQuery(dbConn, "delete from project_setup_prop where prop_name='" + sqlQuote(name) + "' and cpgm_process_group_id=" + process_group_id);
					DatabaseUtil.executeQuery(dbConn, "insert into project_setup_prop(CPGM_PROCESS_GROUP_ID,PROP_NAME,PROP_VALUE) values (" + process_group_id + ",'" + sqlQuote(name) + "','" + sqlQuote(prop.getProperty(name)) + "')");
				}
			}else{
				logger.log(Level.INFO,"ERROR: : process_group_id  is null");
				logger.log(Level.INFO,"prop=" + prop.keySet());
			}	
		} catch(Exception e){
			logger.log(Level.INFO,"Exception" ,e);
			throw e;
		} finally {
			DatabaseUtil.closeConnection(dbConn);
		}
		return prop;
	}
	
	/**
	 * Mirrors every INI key into the <toolType>_setup_prop table with a delete followed by an
	 * insert. For toolType "hq" it then refreshes two service URL rows and the archival flags in
	 * hq_properties. For a file ending in db_config.ini it writes one dsname_info row per database
	 * id. dbConn is closed in finally.
	 */
	public void generateINIProperties(String iniFile, String toolType) throws Exception{
		Connection dbConn = null;
		try
		{
			dbConn = DatabaseUtil.getConnection();
			Properties prop = new Properties();
			File f1 = new File(iniFile);
			if(f1.exists()==false){
				logger.log(Level.INFO,"**********************************************" + iniFile + " - not exists *******************************");
				throw new FileNotFoundException("ini file not found in the path : " + iniFile);
			}
			
			prop.load( new FileInputStream(iniFile));
			Set set = prop.keySet();		
			
			Iterator it = set.iterator();
			dbConn = DatabaseUtil.getConnection();
			
			while (it.hasNext()) {
				String name = (String) it.next();
				logger.log(Level.INFO,"property name " + name + "."); 
				// toolType forms the table name, e.g. "hq" gives hq_setup_prop.
				DatabaseUtil.executeQuery(dbConn, "delete from " + toolType + "_setup_prop where prop_name='" + sqlQuote(name) + "' ");
				DatabaseUtil.executeQuery(dbConn, "insert into " + toolType + "_setup_prop(prop_name,prop_value) values ('" + sqlQuote(name) + "','" + sqlQuote(prop.getProperty(name)) + "')");
			}
			
			String propertyName = null;
			String serviceName = null;
			String query = null;
			String serverScheme = prop.getProperty("server_scheme");
			String archivalEnable = prop.getProperty("archival.enable");		
		
			
			String dbDriver =  prop.getProperty("Database_Driver");
			// URL rows are written only when server_scheme is set. For tool types other than hq,
			// propertyName and trueBookUrl stay null, so both URL blocks are skipped.
			if (serverScheme!=null && serverScheme.trim().length() > 0){
				String erpService = null;
				String trueBookUrl = null;
				String trueBookService = null;
				String trueBookHead = null;
				if("hq".equalsIgnoreCase(toolType)){
					propertyName = "ERP_WEBSERVICE_URL";
					serviceName = "RenneRoCSDS";
					erpService = "ERPWebService";
					trueBookUrl = "TRUEBOOKURL";
					trueBookService = "TrueBooks";
					trueBookHead = "rest";
				} 
				if(propertyName != null && propertyName.trim().length() > 0){
					query = "delete from " + toolType + "_properties where prop_name='" + propertyName  + "'"; 
					DatabaseUtil.executeQuery(dbConn, query);
					// The delete just before leaves the count at zero, so this insert adds exactly
					// one row. Its value has the form
					// <scheme>://localhost:8181/<service>/services/<erpService>.
					query = "insert into " + toolType + "_properties (prop_name,prop_value) select '" + propertyName + "' prop_name,'" + serverScheme + "://localhost:8181/" + serviceName + "/services/" + erpService + "' prop_value from dual where 0=(select count(*) from " + toolType + "_properties where prop_name='" + propertyName  + "')";
					DatabaseUtil.executeQuery(dbConn, query);
				} 	
				
				if(trueBookUrl != null && trueBookUrl.trim().length() > 0){
					query = "delete from " + toolType + "_properties where prop_name='" + trueBookUrl  + "'"; 
					DatabaseUtil.executeQuery(dbConn, query);
					query = "insert into " + toolType + "_properties (prop_name,prop_value) select '" + trueBookUrl + "' prop_name,'" + serverScheme + "://localhost:8181/" + trueBookService +  "/" + trueBookHead + "' prop_value from dual where 0=(select count(*) from " + toolType + "_properties where prop_name='" + trueBookUrl  + "')";
					DatabaseUtil.executeQuery(dbConn, query);
				} 
				
				if("hq".equalsIgnoreCase(toolType)){
					// archival.enable=true sets ENABLE_ARCHIVAL and DIRECT_MIGRATION to TRUE.
					// These updates only change rows that already exist.
					if("true".equalsIgnoreCase(archivalEnable)){
						query = "update " + toolType + "_properties set PROP_VALUE='TRUE' where PROP_NAME='ENABLE_ARCHIVAL'";
						DatabaseUtil.executeQuery(dbConn, query);
						query = "update " + toolType + "_properties set PROP_VALUE='TRUE' where PROP_NAME='DIRECT_MIGRATION'";
						DatabaseUtil.executeQuery(dbConn, query);
					}
				} 
			}	

			/* Insert dbconfig properties into DS store */
			if("hq".equalsIgnoreCase(toolType) && iniFile.endsWith("db_config.ini"))
			{
				String configIds = null;
				String addnList = prop.getProperty("additional_db_list");
				if(addnList == null) {
					configIds = "my";
				} else {
					configIds = "my," + addnList;
				}			 
				String[] idList = configIds.split(",");
				for(int i=0; i < idList.length; i++)
				{
					String configid = idList[i];
					String prefix = "";
					if("my".equalsIgnoreCase(configid)) {					
					} else {
						prefix = configid + ".";
					}
					
					// User_Name is required for every id unless the unprefixed Database_Driver is
					// exactly "postgresql"; a prefixed driver key is not consulted here.
					if ("postgresql".equals(dbDriver) == false && 
							prop.getProperty(prefix + "User_Name") == null) {
						throw new Exception("User_Name config defination not found for " + configid + " in dbconfig ini");
					}
					
					// Deleting the existing row first leaves at most one row per connection name.
					query = "delete from dsname_info where CONN_NAME='jdbc/" + configid + "db'";
					DatabaseUtil.executeQuery(query); 
					// Values come through getProp, so an id without its own key inherits the
					// default's value. Allow_Pooling defaults to "1", IS_PATCH and STATUS are
					// fixed at "1", and CONN_TYPE stores the id.
					query = "insert into  dsname_info( "
							+ "CONN_NAME,"
							+ "CONN_REMARK, "
							+ "CONN_TYPE, "
							+ " IS_PATCH, "
							+ " STATUS, "
							+ " PORTNO, "
							+ "IPADDRESS, "
							+ " PASSWORD, "
							+ " DATABASE_DRIVER, "
							+ " USER_NAME, "
							+ " DUMPNAME, "
							+ " DATABASE_NAME, "
							+ " CURRENTSCHEMA, "
							+ " TNS_NAME, "
							+ " RESOURCE_MAXACTIVE, "
							+ " RESOURCE_MAXIDLE, "
							+ "INSTANCENAME, "
							+ "ALLOW_POOLING "
							+ ") "
							+ " values ( "

							+ " 'jdbc/" + configid + "db',"
							+ "'auto_gen from ini', "
							+ "'" + configid + "', "
							+ " '1', "
							+ " '1', "
							+ " '" + sqlQuote(getProp(prop, "PortNo", prefix)) + "', "
							+ "'" + sqlQuote(getProp(prop, "IPAddress", prefix)) + "', "
							+ " '" + sqlQuote(getProp(prop, "Password", prefix)) + "', "
							+ " '" + sqlQuote(getProp(prop, "Database_Driver", prefix)) + "', "
							+ " '" + sqlQuote(getProp(prop, "User_Name", prefix)) + "', "
							+ " '" + sqlQuote(getProp(prop, "User_Name1", prefix)) + "', "
							+ " '" + sqlQuote(getProp(prop, "Database_Name", prefix)) + "', "
							+ " '" + sqlQuote(getProp(prop, "currentSchema", prefix)) + "', "
							+ " '" + sqlQuote(getProp(prop, "Tns_Name", prefix)) + "', "
							+ " '" + sqlQuote(getProp(prop, "resource.maxactive", prefix)) + "', "
							+ " '" + sqlQuote(getProp(prop, "resource.maxidle", prefix)) + "', "
							+ " '" + sqlQuote(getProp(prop, "InstanceName", prefix)) + "', "
							+ " '" + (getProp(prop, "Allow_Pooling", prefix) == null ? "1" : sqlQuote(getProp(prop, "Allow_Pooling", prefix))) + "' "
							+ ")";
					
					DatabaseUtil.executeQuery(dbConn, query);
				} 
			}
			
		} catch(Exception e){
			logger.log(Level.INFO,"Exception" ,e);
			throw e;
		} finally {
			if(dbConn != null) {
				dbConn.close();
			}
		}
	}	
	
	/**
	 * Returns the prefixed key if set, else the unprefixed one. Unlike getPrefixedProperty, it
	 * does not trim.
	 */
	public String getProp(Properties prop, String key, String prefix)
	{
		if(prop.getProperty(prefix + key) == null) {
			return prop.getProperty(key);
		}
		return prop.getProperty(prefix + key);
	}
	
	/**
	 * Writes dbConfig.bat and dbConfig.sh into targetDir with the same variables, all taken from
	 * unprefixed config keys. Database_Driver must be present and is lowercased. The three enable
	 * flags are uppercased and default to FALSE.
	 */
	public void generateDBConfigBatchFile(String targetDir) throws Exception {
		String header =  "WARNING: Auto generated. Dont edit this file" + lineSeparator;
		String dbDriver = configProperties.getProperty("Database_Driver").toLowerCase();
		String csEnable = "FALSE";
		String archivalEnable = "FALSE";
		String webposEnable = "FALSE";
		
		if(configProperties.getProperty("cs.enable") != null) {
			csEnable = configProperties.getProperty("cs.enable").toUpperCase();
		}
		if(configProperties.getProperty("archival.enable") != null) {
			archivalEnable = configProperties.getProperty("archival.enable").toUpperCase();
		}
		
		if(configProperties.getProperty("cs.webpos_enable") != null) {
			webposEnable = configProperties.getProperty("cs.webpos_enable").toUpperCase();
		}		
	
		
		// A fixed default applies when BaseProduct is absent; otherwise BaseProduct is uppercased.
		String csProduct = "RPOS7";
		if(configProperties.getProperty("BaseProduct") != null) {
			csProduct = getProperty("BaseProduct").toUpperCase();
		}		

		// These values are read without the fallback or trimming.
		String portNo = configProperties.getProperty("PortNo");
		String ipAddress = configProperties.getProperty("IPAddress");
		String tnsName = configProperties.getProperty("Tns_Name");
		
		Date dt = new Date();
		String tstamp = "Generated on " + dt;
		String additional_db_list = configProperties.getProperty("additional_db_list");
		
		FileWriter output = null;
		FileWriter output_sh = null;
		
		// Each file has its own try and finally. A close failure is logged, not thrown, and a
		// failure while writing the .bat file throws before the .sh file is started.
		try {
			output = new FileWriter(targetDir + File.separator + "dbConfig.bat");	
			output.write("@rem ");
			output.write(lineSeparator);
			output.write("@rem " + header);
			output.write(lineSeparator);
			output.write("@rem " + tstamp);
			output.write(lineSeparator);
			output.write(lineSeparator);

			output.write("SET DATABASE_DRIVER=" + dbDriver);
			output.write(lineSeparator);

			output.write("SET DATABASE_PORT=" + portNo);
			output.write(lineSeparator);

			output.write("SET CS_ENABLE=" + csEnable);
			output.write(lineSeparator);

			output.write("SET ARCHIVAL_ENABLE=" + archivalEnable);
			output.write(lineSeparator);

			output.write("SET WEBPOS_ENABLE=" + webposEnable);
			output.write(lineSeparator);
	
			output.write("SET CS_CONN_NAME=-Ddb.standalone.connection.name=cs");
			output.write(lineSeparator);
	
			output.write("SET AUD_CONN_NAME=-Ddb.standalone.connection.name=aud");
			output.write(lineSeparator);
	
			output.write("SET CS_PRODUCT=" + csProduct);
			output.write(lineSeparator);

			output.write("SET IP_ADDRESS=" + ipAddress);
			output.write(lineSeparator);
			
			output.write("SET TNS_NAME=" + tnsName);
			output.write(lineSeparator);
			// The list line is written only when additional_db_list is set, in both scripts.
			if(additional_db_list != null) {
				output.write("SET ADDITIONAL_DB_LIST=" + additional_db_list );
				output.write(lineSeparator);
			}
		} catch(Exception e) {
			throw e;
		} finally {
			if(output != null) try { output.close(); } catch(Exception e) { logger.log(Level.INFO, "Exception",e); }
		}
		
		try {
			output_sh = new FileWriter(targetDir + File.separator + "dbConfig.sh");	
			output_sh.write("# ");
			output_sh.write(lineSeparator);

			output_sh.write("# " + header);
			output_sh.write(lineSeparator);
			output_sh.write("# " + tstamp);
			output_sh.write(lineSeparator);
	
			output_sh.write("DATABASE_DRIVER=" + dbDriver);
			output_sh.write(lineSeparator);

			output_sh.write("export DATABASE_DRIVER");
			output_sh.write(lineSeparator);

			output_sh.write("DATABASE_PORT=" + portNo);
			output_sh.write(lineSeparator);

			output_sh.write("export DATABASE_PORT");
			output_sh.write(lineSeparator);

			output_sh.write("CS_ENABLE=" + csEnable);
			output_sh.write(lineSeparator);

			output_sh.write("export CS_ENABLE");
			output_sh.write(lineSeparator);

			output_sh.write("ARCHIVAL_ENABLE=" + archivalEnable);
			output_sh.write(lineSeparator);

			output_sh.write("export ARCHIVAL_ENABLE");
			output_sh.write(lineSeparator);

			output_sh.write("WEBPOS_ENABLE=" + webposEnable);
			output_sh.write(lineSeparator);

			output_sh.write("export WEBPOS_ENABLE");
			output_sh.write(lineSeparator);
	
			output_sh.write( "CS_CONN_NAME=-Ddb.standalone.connection.name=cs");
			output_sh.write(lineSeparator);

			output_sh.write("AUD_CONN_NAME=-Ddb.standalone.connection.name=aud");
			output_sh.write(lineSeparator);

			output_sh.write( "export CS_CONN_NAME");
			output_sh.write(lineSeparator);

			output_sh.write("export AUD_CONN_NAME");
			output_sh.write(lineSeparator);

			output_sh.write("CS_PRODUCT=" + csProduct);
			output_sh.write(lineSeparator);

			output_sh.write("export CS_PRODUCT");
			output_sh.write(lineSeparator);

			output_sh.write("IP_ADDRESS=" + ipAddress);
			output_sh.write(lineSeparator);

			output_sh.write("export IP_ADDRESS");
			output_sh.write(lineSeparator);

			output_sh.write("TNS_NAME=" + tnsName);
			output_sh.write(lineSeparator);
			
			output_sh.write("export TNS_NAME");
			output_sh.write(lineSeparator);

			if(additional_db_list != null) {
				// The value is double-quoted so the shell takes the whole list as one value.
				output_sh.write("ADDITIONAL_DB_LIST=\"" + additional_db_list + "\"");
				output_sh.write(lineSeparator);
				output_sh.write("export ADDITIONAL_DB_LIST");
				output_sh.write(lineSeparator);
			}
			
		} catch(Exception e) {
			throw e;
		} finally {
			if(output_sh != null) try { 
				output_sh.close(); 
			} catch(Exception e) { 
				logger.log(Level.INFO, "Exception",e); 
			}
		}
		
	}

	/**
	 * Expects the config file, the word "tomcat", a template path and an output path. It loads the
	 * config and converts the template. The exit status is 1 when arguments are missing, when the
	 * mode is not "tomcat", or on any exception, including too few arguments.
	 */
	public static void main(String[] args) {
		String cmdLineStrng = "java DatabaseConfigGen <config_file> tomcat  <template_file> <output_file>";
		if(args.length == 0) {
			logger.log(Level.INFO, cmdLineStrng);
			System.exit(1);
		}

		String configFile = args[0];
		SetupConfig.connection_standalone = true;
		
		DatabaseConfigGen dbc = new DatabaseConfigGen();
		try {
			dbc.loadConfigFile(configFile);
			
			if("tomcat".equals(args[1])) {
				// Uses the two-argument overload, with no extra ids and no caller pairs, so only
				// the default database's tags are replaced.
				dbc.dbConfigConversion(args[2] ,  args[3]);
			} else {
				logger.log(Level.INFO, cmdLineStrng);
				System.exit(1);
			}
		} catch(Exception e) {
			logger.log(Level.INFO, "Exception",e);
			System.exit(1);
		}
	}
}
