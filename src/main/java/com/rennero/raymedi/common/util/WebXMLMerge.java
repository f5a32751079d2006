/*
 * Builds a product's merged web.xml, struts-config.xml and database patch files from the per-layer
 * and per-module fragments listed in layers.xml and in each layer's modules.xml. doProcess reads
 * the arguments and loads layers.xml. Each regular layer then has its modules scanned for web,
 * struts, tiles and sqlscript files, while an externalapp layer contributes only its patch
 * properties. Output is written in a fixed order (web.xml, struts-config.xml, then the struts and
 * tiles checks, then the patch files for each config suffix), with results gathered in instance
 * fields shared by all methods. Problems found on the way are recorded in webXmlError, strutsError
 * and hasErrors, and these are turned into one exception only after every output has been written.
 */
package com.rennero.raymedi.common.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Merges the web.xml, struts and tiles configuration of all layers and modules
 * below prod_dir and generates the combined patch files.
 */
public class WebXMLMerge {

	/**
	 * Every message this class logs, errors and warnings included, is logged at INFO level, so the
	 * text prefixes ERROR and WARNING are the only way to tell them apart.
	 */
	private static Logger logger = Logger.getLogger("WebXMLMerge.class");

	/**
	 * Root product directory taken from -prod_dir. Every input and output path is built by string
	 * concatenation onto it, so it must be set before anything past argument parsing runs.
	 */
	private String prodDir = null;
	/**
	 * Absolute form of prodDir, set in doProcess. relativePath strips it so that log lines show
	 * paths relative to the product root.
	 */
	private String basePath = null;

	/**
	 * doProcess replaces this with the full path prodDir/web/WEB-INF/layers.xml before parsing it.
	 */
	private String layersFile    = "layers.xml";
	
	/**
	 * doProcess reassigns this from prodDir before generateWebXml opens it for writing.
	 */
	private String webXmlPath = prodDir+"/web/WEB-INF/web.xml";
	/**
	 * Holds a suffix that doProcess prefixes with prodDir, so it becomes a full path only after
	 * that one assignment.
	 */
	private String webXmlTemplatePath = "/./web/WEB-INF/web.xml.template";
	/**
	 * DTD that checkTilesFiles feeds to the parser when it validates module-tiles-defs.xml files.
	 */
	private String tilesDtdPath = null;
	
	/**
	 * The template is both the input for writeStrutsConfig and the root file that checkStrutsFiles
	 * checks. The generated struts-config.xml itself is never checked.
	 */
	private String strutsConfigTemplatePath = null;
	private String strutsConfigPath = null;

	// properties configured in layers.xml
	private Properties layerProperties = new Properties();

	/**
	 * Runs one merge from the command line. Any exception is logged and the JVM exits with status
	 * 1, so a calling build step sees the failure.
	 */
	public static void main(String[] args) {
		try {
			WebXMLMerge w;
			w = new WebXMLMerge();
			w.doProcess(args);
		} catch(Exception ex) {
			logger.log(Level.INFO, "Exception", ex);
			System.exit(1);
		}
	} // end of main

	/**
	 * Shared parser created in doProcess and reused by processLayer and findTables, so those must
	 * run after it is created. The fragment, struts and tiles checks build their own parsers with
	 * custom entity resolvers.
	 */
	private DocumentBuilderFactory documentBuilderFactory   = null;
	private DocumentBuilder        documentBuilder          = null;
	/**
	 * Holds module-web.xml and generated_web.xml files in layer and module order. generateWebXml
	 * appends them to web.xml in exactly this order.
	 */
	private ArrayList<File>                webModuleFiles           = new ArrayList<File>();
	/**
	 * Comma-separated context paths of all struts configs, with the root config first. It is
	 * written as the param-value inside the web.xml template, so it must be complete before
	 * generateWebXml runs.
	 */
	private String                 strutsConfigEntries      = "";
	/**
	 * Comma-separated tiles definition paths, with the root file first. writeStrutsConfig puts
	 * this in place of #TILES_LIST#.
	 */
	private String                 tilesDefsEntries         = "";

	// used for struts processing
	private HashMap servletMappingNames = new HashMap();
	/**
	 * Maps each servlet-name to the relative path of the last fragment that defined it. It is
	 * shared by all web fragments, so a name defined in two files is reported no matter which
	 * files they are.
	 */
	private HashMap servletNames = new HashMap();
	/**
	 * Each struts and tiles name map keeps the relative path of the first file that declared a
	 * name. A later declaration is reported as a duplicate and does not replace the entry.
	 */
	private HashMap actionPaths = new HashMap();
	private HashMap globalForwardNames = new HashMap();
	private HashMap formBeanNames = new HashMap();
	private HashMap tilesDefinitionNames = new HashMap();
	/**
	 * Keys have the form "file :: parent" and the value is the parent name. A parent referenced
	 * twice in one file therefore collapses to one entry, while the same parent used in different
	 * files gives separate entries.
	 */
	private HashMap tilesExtendsMap = new HashMap();
	private HashMap messageResourceKeys = new HashMap();

	/**
	 * Both lists start with the root template or root tiles file added in doProcess, followed by
	 * module files in discovery order.
	 */
	private ArrayList<File> strutsFiles = new ArrayList<File>();
	private ArrayList<File> tilesFiles = new ArrayList<File>();

	/**
	 * Set to 1 on a failed check. A nonzero value makes doProcess throw only after all outputs
	 * have been written.
	 */
	private int webXmlError = 0;
	private int strutsError = 0;

	/**** start of db processing related variable ****/
	private static String defaultSchemaProperties =
		"schema.sim.list=../../sqlscript/sim/create_schema_sim.xml,../../sqlscript/sim/quartz_schema_sim.xml\n"
			+ "schema.duplicate.table.list=hq_service_master,hq_servicetype_master\n";

	/**
	 * One database configuration per suffix. Index i picks the suffix used in every per-config
	 * file name and in every per-config array. For example, index 1 reads
	 * sqlscript/patch_cs.properties and writes dev_help/PATCHES/patch_all_cs.properties.
	 */
	private String     configSuffixes[]    = { 
			"", "_cs", "_aud"};
	/**
	 * Substituted for #prodname# in schema file names when schemas are checked for any config
	 * other than index 0.
	 */
	private String productNames[] = {
			"DE", "RPOS6", "RPOS7"};
	/**
	 * Computed from configSuffixes when the fields are initialised (3 entries), and used as the
	 * length of every per-config array.
	 */
	private int        configCount         = configSuffixes.length;
	private String     schemaLists[]       = new String[configCount];
	/**
	 * Pre and post lists start empty in doProcess, and each entry is appended with a leading
	 * comma. generatePatchProperties removes that first comma with substring(1).
	 */
	private String     prePatchLists[]     = new String[configCount];
	private String     postPatchLists[]    = new String[configCount];
	/**
	 * One file list per config, added in index order by doProcess. get(i) relies on list i having
	 * been added i-th.
	 */
	private ArrayList<ArrayList<File>> schemaFileLists     = new ArrayList<ArrayList<File>>(configCount);
	private String    patchConfigXml [] = new String[configCount];
	private String    defaultConfigXml [] = new String[configCount];
	/**
	 * Set from -excludeCommon. When true, each schema list starts with the placeholder DUMMY
	 * instead of the common create-schema file.
	 */
	private boolean excludeCommon = false;
	

	/**** end of db processing related variable ****/
	public WebXMLMerge() {
		schemaLists = new String[configCount];
		prePatchLists = new String[configCount];
		postPatchLists = new String[configCount];
		// The capacity argument only reserves space. The list is empty until doProcess adds one
		// list per config, so schemaFileLists.get(i) fails before that point.
		schemaFileLists = new ArrayList<ArrayList<File>>(configCount);
		patchConfigXml = new String[configCount];
		defaultConfigXml = new String[configCount];
	} // end of constructor

	//excludedFiles will be excluded from web.xml.
	private HashMap<String,String> excludedFiles = new HashMap<String,String>();

	
	/**
	 * Set by the schema-duplicate, struts and tiles checks. doProcess throws at the end if it is
	 * set.
	 */
	private boolean hasErrors = false;
	
	public void doProcess(String[] args) throws Exception {
		try {
			int len = args.length;

			for (int i = 0; i < len; i++) {
				// Flags that take a value read args[i + 1] and then skip it by incrementing i.
				if (args[i].equals("-prod_dir")) {
					// this assumes that -prod_dir and its value are always defined together
					prodDir = args[i + 1];
					i++;
				} else if (args[i].equals("-debug")) {
					debugMode = true;
				} else if (args[i].equals("-excludefile")) {
					// Keyed by the path exactly as given. appendFileToWriter compares it with
					// File.getPath() of paths built from prodDir, so the argument must be spelled
					// the same way, including the prodDir prefix.
					excludedFiles.put(args[i+1], "true");
					i++;
				} else if (args[i].equals("-excludeCommon")){
					// Boolean.parseBoolean yields true only for "true" in any letter case. Any
					// other value leaves excludeCommon false.
					excludeCommon = Boolean.parseBoolean(args[i + 1].toLowerCase());
				}
			} // end of FOR

			// -prod_dir is the only required argument.
			if (prodDir == null) {
				throw new Exception(usageMessage);
			}

			layersFile = prodDir+"/web/WEB-INF/layers.xml";
			webXmlTemplatePath = prodDir+webXmlTemplatePath;
			webXmlPath = prodDir + "/web/WEB-INF/web.xml";
			tilesDtdPath =  prodDir + "/web/common_web/WEB-INF/module-tiles.dtd";
			
			// Initialises the per-config state for each suffix. Every schema list starts with the
			// common create-schema path, which is relative to dev_help/PATCHES (hence ../..), or
			// with DUMMY when excludeCommon is set.
			for (int i=0; i< configCount; i++)
			{
				String commonCreateSchema = "../../web/common_web/sqlscript/create_common_schema.xml";
				
				if(excludeCommon){
					schemaLists[i] = "schema.list=DUMMY";
				}else{
					schemaLists[i] = "schema.list=" +commonCreateSchema;
				}
				
				// Resolves
				// prodDir/dev_help/PATCHES/../../web/common_web/sqlscript/create_common_schema.xml,
				// which is prodDir/web/common_web/sqlscript/create_common_schema.xml. It must
				// exist even when excludeCommon is set, and it is not added to the duplicate-table
				// check.
				File f = new File(prodDir + "/dev_help/PATCHES/" + commonCreateSchema);
				ArrayList<File> fileList = new ArrayList<File> (100);
				// Must be added on every pass, before any layer is processed, so that
				// schemaFileLists.get(i) matches configSuffixes[i].
				schemaFileLists.add (fileList);
				prePatchLists[i] = "";
				postPatchLists[i] = "";
				patchConfigXml[i] = "";
				defaultConfigXml[i] = "";

				if(!f.exists()){
					throw new Exception("ERROR: common create_schema does not exists ["+f.getAbsolutePath()+"] , prod_dir="+prodDir);
				}
			}
			
			// Must be set before the first relativePath call, which happens in the layer loop
			// below.
			basePath = (new File(prodDir)).getAbsolutePath();
			//list of all tiles definition files, replaces #TILES_LIST# in the merged struts-config.xml
			tilesDefsEntries = "/WEB-INF/tiles-defs.xml";
			File tfile = new File(prodDir + "/web/WEB-INF/tiles-defs.xml");
			
			// The root tiles file goes first, so its definitions win duplicate-name checks against
			// module tiles files.
			tilesFiles.add(tfile);
			//in merged web.xml list of all struts config(s) are specified as comma separated string.
			strutsConfigEntries = "/WEB-INF/struts-config.xml";
			strutsConfigTemplatePath = prodDir + "/web/WEB-INF/struts-config.xml.template";
			strutsConfigPath = prodDir + "/web/WEB-INF/struts-config.xml";
			
			File sfile = new File(strutsConfigTemplatePath);
			// The template, not the generated output, is the root struts file that gets checked.
			strutsFiles.add(sfile);
			
			
			try {
				documentBuilderFactory = DocumentBuilderFactory.newInstance();
				documentBuilder = documentBuilderFactory.newDocumentBuilder();
				// Uses the String overload of parse, which treats layersFile as a URI or file
				// path.
				Document document = documentBuilder.parse(layersFile);
				Element scrElement;
				NodeList nodeList = document.getElementsByTagName("property");
				for (int i = 0; i < nodeList.getLength(); i++) {
					scrElement = (Element) nodeList.item(i);
					String name = scrElement.getAttribute("name");
					String value = scrElement.getAttribute("value");
					layerProperties.put(name, value);
				}
				
				// Layers are handled in document order, and that order fixes the order of
				// fragments in web.xml, of struts and tiles entries, and of the patch lists.
				nodeList = document.getElementsByTagName("layer");
				int layerLength = nodeList.getLength();
				for (int i = 0; i < layerLength; i++) {
					scrElement = (Element) nodeList.item(i);
					String layerId = scrElement.getAttribute("id");
					String layerType = scrElement.getAttribute("type");
					String layerOptional = scrElement.getAttribute("optional");
					// verify that directory exist for level and process for db changes
					File file = new File(prodDir + "/web/WEB-INF/" +layerId);
					String levelPath = relativePath(file);
					// A missing layer directory is allowed only when optional is exactly "true".
					// Any other value, including an absent attribute, stops the run.
					if (!file.exists()) {
						// check if this level optional attribute true and proceed further if true. else throw exception 
						if (!"true".equals(layerOptional)) {
							throw new Exception("Layer with id "+layerId+" does not have any such directory [" + levelPath+"] f="+file.getAbsolutePath());
						}
					} else {
						
						// DOM getAttribute returns "" for an absent attribute, so a layer with no
						// type is a regular layer. A type other than externalapp contributes
						// nothing but is still logged as processed.
						if ("".equals(layerType) || layerType == null ) {
							processLayer(layerId);
						} else if ("externalapp".equals(layerType)) {
							// s_patchprop_relative, 
							// s_patchconfig_relative and 
							// s_defaultconfig_relative are relative to $prod_dir/web/WEB-INF/ directory of a layer.
			    			String s_patchprop_relative = scrElement.getAttribute("patchprop");
							// Each attribute is a path relative to this layer's directory. An
							// absent attribute comes through as "".
							String s_patchconfig_relative = scrElement.getAttribute("patchconfig");
							String s_defaultconfig_relative = scrElement.getAttribute("defaultconfig");
							processExternalAppLayer(layerId, s_patchprop_relative, s_patchconfig_relative,s_defaultconfig_relative);
			    		}

						logger.log(Level.INFO,"Layer with id "+layerId+" successfully processed");
					}
				}

				generateWebXml();
				writeStrutsConfig();
				checkStrutsFiles();
				checkTilesFiles();

				// common db function call
				processDB();
				
				// These checks run only after web.xml, struts-config.xml and all patch files have
				// been written, so the files exist even when the build fails.
				if (webXmlError != 0 || strutsError != 0) {
					throw new Exception("WebXML check -or Struts XML check  failed");
				}

				if(hasErrors){
					throw new Exception("Check the above errors and do proceed the build");
				}
							
			} finally {
			}
		} catch (Exception ex) {
			// Rethrown unchanged so that main logs it and exits with status 1.
			throw ex;
		} finally {
		}
	} // end of doProcess

	/**
	 * Config 0 is checked once, with no product substitution. Every other config is checked once
	 * per product name. Each config then gets its properties, patch-config and default-config
	 * files written.
	 */
	public void processDB() throws Exception {
		for (int i=0; i<configCount; i++)
		{
			if (i==0) {
				checkSchemaDuplicate (i, false);
			} else {
				checkSchemaDuplicate (i, true);
			}
			generatePatchProperties(i);
			generatePatchConfig(i);
			generateDefaultConfig(i);
		}
	}

	// processes every module listed in the modules.xml of the layerId directory
	public void processLayer(String layerId) 	throws Exception {
		// Modules come from this layer's modules.xml and are processed in document order.
		Document document = documentBuilder.parse(new File(prodDir + "/web/WEB-INF/" + layerId + '/'+ "modules.xml"));
		Element scrElement;
		NodeList nodeList = document.getElementsByTagName("module");

		for (int j = 0; j < nodeList.getLength(); j++) {
			scrElement = (Element) nodeList.item(j);
			String moduleId = scrElement.getAttribute("id");
			// verify that directory exist for module and process for db changes
			File file = new File(prodDir + "/web/WEB-INF/" + layerId + '/' + moduleId);
			// Unlike an optional layer, a listed module whose directory is missing always stops
			// the run.
			if (!file.exists()) {
				String modulePath = relativePath(file);
				throw new Exception("Module with id "+moduleId+" does not have any such directory [" + modulePath+"]");
			} 

			File webxmlfile = new File(prodDir + "/web/WEB-INF/" + layerId + '/' + moduleId + '/' +  "/web/WEB-INF/module-web.xml");
			if (webxmlfile.exists()) {
				webModuleFiles.add(webxmlfile);
			}

			// Goes into the same list as module-web.xml. generateWebXml tells the two apart only
			// by the word "generated" in the file name.
			File generatedfile = new File(prodDir + "/web/WEB-INF/" + layerId + '/' + moduleId + '/' +  "/web/WEB-INF/jsp_src/generated_web.xml");
			if (generatedfile.exists()) {
				webModuleFiles.add(generatedfile);
			} else {
				if (debugMode) {
					logger.log(Level.INFO, "DEBUG: " + generatedfile + " not found");
				}
			}
			
			File strutsFile = new File(prodDir + "/web/WEB-INF/" + layerId + '/' + moduleId + '/' +  "/web/WEB-INF/module-struts-config.xml");
			if (strutsFile.exists()) {
				// The entry is a context path. For layer "a" and module "b" the appended text is
				// ",/WEB-INF/a/b//web/WEB-INF/module-struts-config.xml".
				strutsConfigEntries = strutsConfigEntries + ",/WEB-INF/" + layerId + '/' +  moduleId + '/' +  "/web/WEB-INF/module-struts-config.xml";
				strutsFiles.add(strutsFile);
			}

			File tilesFile = new File(prodDir + "/web/WEB-INF/" + layerId + '/' + moduleId + '/' +  "/web/WEB-INF/module-tiles-defs.xml");
			if (tilesFile.exists()) {
				tilesDefsEntries = tilesDefsEntries + ",/WEB-INF/" + layerId + '/' +  moduleId + '/' +  "/web/WEB-INF/module-tiles-defs.xml";
				tilesFiles.add(tilesFile);
			}
			
			// Called for every module, whether or not any of its web, struts or tiles files exist.
			processDBModule (layerId, moduleId);
			
		} // end of module FOR
	} // end of processLayer


	// s_patchprop_relative, s_patchconfig_relative and s_defaultconfig_relative are 
	// relative to $prod_dir/web/WEB-INF/ directory of a layer.
	public void processExternalAppLayer(String layerId, String s_patchprop_relative, 
			String s_patchconfig_relative,String s_defaultconfig_relative) 
		throws Exception {

		// The patch properties file is required, and its location is the base for resolving every
		// entry it lists.
		File file = new File(prodDir + '/' + "/web/WEB-INF/" + layerId + '/' + s_patchprop_relative);
		if (!file.exists()) {
			throw new Exception("File "+file.getAbsolutePath()+" not found");
		}

		String parentDir = file.getParent();
		String s_patchprop_parent_relative = ".";
		// Finds the directory part of the relative properties path. "conf/db/patch.properties"
		// gives "conf/db", while "patch.properties" or "/patch.properties" (first slash at index
		// 0) stays ".".
		int lastslashPos = s_patchprop_relative.indexOf('/');
		if (lastslashPos > 0) {
			s_patchprop_parent_relative = s_patchprop_relative.substring(0,s_patchprop_relative.lastIndexOf('/'));
		}
		logger.log(Level.INFO,"s_patchprop_parent_relative="+s_patchprop_parent_relative);
		Properties properties = new Properties();
		FileReader fr = new FileReader(file);
		properties.load(fr);
		fr.close();
		// The same directory expressed relative to dev_help/PATCHES, where the generated patch
		// files are written.
		String parentDirRelative = "../..//web/WEB-INF/" + layerId + '/' + s_patchprop_parent_relative ;

		// Unlike module schemas, a listed file missing here stops the run. External app layers
		// feed only config index 0.
		String prop_value = properties.getProperty("schema.list");
		if (prop_value != null && prop_value.trim().length() > 0) {
			String allSchema[] = prop_value.split(",");
			for (String schema : allSchema) {
				File f1 = new File (parentDir + '/' + schema);
				if (!f1.exists()) {
					throw new Exception("File "+f1.getAbsolutePath()+" not found");
				}
				schemaLists [ 0 ] = schemaLists [0] + "," + parentDirRelative + "/" + schema;
				schemaFileLists.get(0).add(f1);
			}
		}

		prop_value = properties.getProperty("patch.pre.list");
		if (prop_value != null && prop_value.trim().length() > 0) {
			String allPreSchema[] = prop_value.split(",");
			for (String schema : allPreSchema) {
				File f1 = new File (parentDir + '/' + schema);
				if (!f1.exists()) {
					throw new Exception("File "+f1.getAbsolutePath()+" not found");
				}
				prePatchLists [ 0 ] = prePatchLists [0] + "," + parentDirRelative + "/" + schema;
			}
		}

		prop_value = properties.getProperty("patch.post.list");
		if (prop_value != null && prop_value.trim().length() > 0) {
			String allPostSchema[] = prop_value.split(",");
			for (String schema : allPostSchema) {
				File f1 = new File (parentDir + '/' + schema);
				if (!f1.exists()) {
					throw new Exception("File "+f1.getAbsolutePath()+" not found");
				}
				postPatchLists [ 0 ] = postPatchLists [0] + "," + parentDirRelative + "/" + schema;
			}
		}
		
		// The conf name is the layer id followed by "_" and nothing else, because an external app
		// has no module. Neither config path is checked for existence.
		patchConfigXml[0]  = patchConfigXml[0] 
		                                    + "<conf name=\"" + layerId + '_' 
		                                    + "\" class=\"com.rennero.raymedi.common.util.DefaultValueUpdate\" xmlfile=\"../..//web/WEB-INF/" 
		                                    + layerId + '/'+ s_patchconfig_relative +"\"/>\n";
		defaultConfigXml[0]  = defaultConfigXml[0] 
		                                    + "<conf name=\"" + layerId + '_' 
		                                    + "\" class=\"com.rennero.raymedi.common.util.DefaultValueUpdate\" xmlfile=\"../..//web/WEB-INF/" 
		                                    + layerId + '/'+ s_defaultconfig_relative  +"\"/>\n";
	} // end of processExternalAppLayer

	// collects the sqlscript patch files of a module for every config suffix
	public void processDBModule(String layerId, String moduleId ) 	throws Exception {
		
		// For each config suffix, reads the module's sqlscript/patch{suffix}.properties and
		// appends its entries to that config's lists, with paths relative to dev_help/PATCHES.
		for (int i=0; i<configCount; i++) {
			File file = new File(prodDir + "/web/WEB-INF/" + layerId + '/' + moduleId + '/' +  "sqlscript/patch" + configSuffixes[i] + ".properties");
			if (file.exists()) {
				Properties properties = new Properties();
				FileReader fr = new FileReader(file);
				properties.load(fr);
				fr.close();

				String prop_value = properties.getProperty("schema.list");
				if (prop_value != null && prop_value.trim().length() > 0) {
					String allSchema[] = prop_value.split(",");
					for (String schema : allSchema) {
						// Schema names are resolved against the module's sqlscript directory.
						File f1 = new File (prodDir + "/web/WEB-INF/" + layerId + '/' + moduleId + '/' + "sqlscript/"  + schema);
						if (f1.exists()) { 
							schemaLists [ i ] = schemaLists [i ] + ",../..//web/WEB-INF/" + layerId + '/' + moduleId + '/' + "sqlscript/"  + schema;
							schemaFileLists.get(i).add(f1);
						} else {
							// For config 0 a missing schema is only a warning and is left out of
							// the list. For other configs a missing file is kept only if its name
							// holds #prodname#. Names without the placeholder are dropped
							// silently.
							if (i == 0) {
								logger.log(Level.INFO,"WARNING: File "+f1.getAbsolutePath()+" not found");
							} else {
								if (schema.contains ("#prodname#")) {
									// The path keeps the literal #prodname# placeholder in both
									// the properties list and the file list. checkSchemaDuplicate
									// substitutes each product name later.
									schemaLists [ i ] = schemaLists [i ] + ",../..//web/WEB-INF/" + layerId + '/' + moduleId + '/' + "sqlscript/"  + schema;
									File f3 = new File (prodDir + "/web/WEB-INF/" + layerId + '/' + moduleId + '/' + "sqlscript/"  + schema);
									schemaFileLists.get(i).add(f3);
									for (String prod: productNames) {
										// Every product variant is checked here, but a missing
										// variant produces only a warning. The duplicate check
										// later parses these same substituted paths.
										File f2 = new File (prodDir + "/web/WEB-INF/" + layerId + '/' + moduleId + '/' + "sqlscript/"  + schema.replaceAll("#prodname#", prod));
										if (!f2.exists()) {
											logger.log(Level.INFO,"WARNING:  File "+f2.getAbsolutePath()+" not found");
										}
									}
								}
							}
						}
					}
				}

				// A patch.pre.list property wins. Without one, a file named
				// sqlscript/patch_pre{suffix}.xml is used if it exists. Listed files that are
				// missing are dropped unless their names hold #prodname#.
				prop_value = properties.getProperty("patch.pre.list");
				if (prop_value != null && prop_value.trim().length() > 0) {
					String allPreSchema[] = prop_value.split(",");
					for (String schema : allPreSchema) {
						File f1 = new File (prodDir + "/web/WEB-INF/" + layerId + '/' + moduleId + '/' + "sqlscript/"  + schema);
						if (f1.exists()) { 
							prePatchLists [ i ] = prePatchLists [i ] + ",../..//web/WEB-INF/" + layerId + '/' + moduleId + '/' + "sqlscript/"  + schema;
						} else {
							if (schema.contains ("#prodname#")) {
								prePatchLists [ i ] = prePatchLists [i ] + ",../..//web/WEB-INF/" + layerId + '/' + moduleId + '/' + "sqlscript/"  + schema;
							}
						}
					}
				} else {
					File f2 = new File(prodDir + "/web/WEB-INF/" + layerId + '/' + moduleId + '/' + "sqlscript/patch_pre" + configSuffixes[i] +".xml");
					if (f2.exists()) {
						prePatchLists [ i ] = prePatchLists [i ] + ",../..//web/WEB-INF/" + layerId + '/' + moduleId + '/' + "sqlscript/patch_pre" + configSuffixes[i] +".xml";
					}
				}


				// Same selection as for the pre list, with patch.post.list falling back to
				// sqlscript/patch_post{suffix}.xml.
				prop_value = properties.getProperty("patch.post.list");
				if (prop_value != null && prop_value.trim().length() > 0) {
					String allPostSchema[] = prop_value.split(",");
					for (String schema : allPostSchema) {
						File f1 = new File (prodDir + "/web/WEB-INF/" + layerId + '/' + moduleId + '/' + "sqlscript/"  + schema);
						if (f1.exists()) { 
							postPatchLists [ i ] = postPatchLists [i ] + ",../..//web/WEB-INF/" + layerId + '/' + moduleId + '/' + "sqlscript/"  + schema;
						} else {
							if (schema.contains ("#prodname#")) {
								postPatchLists [ i ] = postPatchLists [i ] + ",../..//web/WEB-INF/" + layerId + '/' + moduleId + '/' + "sqlscript/"  + schema;
							}
						}
					}
				} else {
					File f2 = new File(prodDir + "/web/WEB-INF/" + layerId + '/' + moduleId + '/' + "sqlscript/patch_post" + configSuffixes[i] +".xml");
					if (f2.exists()) {
						postPatchLists [ i ] = postPatchLists [i ] + ",../..//web/WEB-INF/" + layerId + '/' + moduleId + '/' + "sqlscript/patch_post" + configSuffixes[i] +".xml";
					}
				}
			} else {
				// A missing properties file is reported only for config 0. The patch_config and
				// default_config files below are still picked up without it.
				if (i == 0) {
					logger.log(Level.INFO,"WARNING: "+file.getAbsolutePath()+ " not found");
				}
			}
			
			// generate all_patchconfig and all_defaultconfig				
			File f3 = new File(prodDir + "/web/WEB-INF/" + layerId + '/' + moduleId + '/' + "sqlscript/patch_config" + configSuffixes[i] +".xml");
			if (f3.exists()) {
				// The conf name is layer_module. For layer "a", module "b" and config 1, xmlfile
				// is "../../web/WEB-INF/a/b/sqlscript/patch_config_cs.xml".
				patchConfigXml[i]  = patchConfigXml[i] 
				                        + "<conf name=\"" + layerId + '_' + moduleId 
				                        + "\" class=\"com.rennero.raymedi.common.util.DefaultValueUpdate\" xmlfile=\"../../web/WEB-INF/" 
				                        + layerId + '/' + moduleId + '/'+ "sqlscript/patch_config" + configSuffixes[i] +".xml\"/>\n";
			}
			File f4 = new File(prodDir + "/web/WEB-INF/" + layerId + '/' + moduleId + '/' + "sqlscript/default_config" + configSuffixes[i] +".xml");
			if (f4.exists()) {
				defaultConfigXml[i]  = defaultConfigXml[i] 
				                         + "<conf name=\"" + layerId + '_' + moduleId 
				                         + "\" class=\"com.rennero.raymedi.common.util.DefaultValueUpdate\" xmlfile=\"../" 
				                         + "../web/WEB-INF/" 
				                         + layerId + '/' + moduleId + '/'+ "sqlscript/default_config" + configSuffixes[i] +".xml\"/>\n";
			}
		}
	} // end of processDBModule

	/**
	 * Wraps the collected conf elements for config i in a patchconfig element. Exceptions are
	 * logged rather than thrown, so a failed write does not stop the run.
	 */
	public void generatePatchConfig(int i) throws Exception {
		FileWriter fw = null;
		try {
			File file = new File(prodDir + "/dev_help/PATCHES/patch_all_config" + configSuffixes[i] +".xml");
			fw = new FileWriter(file);
			fw.write("<patchconfig>\n");
			fw.write(patchConfigXml[i]);
			fw.write("</patchconfig>\n");
		} catch(Exception ex) {
			logger.log(Level.INFO, "Exception", ex);
		} finally {
			try {
				if (fw != null) {
					fw.close();
				}
			} catch(Exception ex) {
				logger.log(Level.INFO, "Exception", ex);
			}
		}
		
	}

	
	
	/**
	 * Does the same for the default-config entries, using a defaultconfig wrapper, and also logs
	 * rather than throws on failure.
	 */
	public void generateDefaultConfig(int i) throws Exception {
		BufferedWriter fw = null;
		try {
			File file = new File(prodDir + "/dev_help/PATCHES/default_all_config" + configSuffixes[i] +".xml");
			fw = new BufferedWriter(new FileWriter(file));
			fw.write("<defaultconfig>\n");
			fw.write(defaultConfigXml[i]);
			fw.write("</defaultconfig>\n");
		} catch(Exception ex) {
			logger.log(Level.INFO, "Exception", ex);
		} finally {
			try {
				if (fw != null) {
					fw.close();
				}
			} catch(Exception ex) {
				logger.log(Level.INFO, "Exception", ex);
			}
		}
	}

	/**
	 * Writes the schema line, then the fixed defaultSchemaProperties, then the optional pre and
	 * post lines. Any failure is only logged.
	 */
	public void generatePatchProperties(int i) throws Exception {
		BufferedWriter fw = null;
		try {
			File file = new File(prodDir + "/dev_help/PATCHES/patch_all" + configSuffixes[i] +".properties");
			fw = new BufferedWriter(new FileWriter(file));
			String var = schemaLists [ i ];
			// Drops the placeholder together with its comma.
			// "schema.list=DUMMY,../..//web/WEB-INF/a/b/sqlscript/x.xml" becomes
			// "schema.list=../..//web/WEB-INF/a/b/sqlscript/x.xml". If nothing was appended, the
			// line stays "schema.list=DUMMY".
			var = var.replaceAll("DUMMY,", "");
			fw.write(var+"\n");
			fw.write(defaultSchemaProperties);
			// Every entry carries a leading comma, so a length above 1 means at least one entry.
			// substring(1) removes that first comma, and an empty list writes no line at all.
			if (prePatchLists [ i ].length() > 1) {
				fw.write("patch.pre.list=" + prePatchLists [ i ].substring(1) +"\n");
			}
			if (postPatchLists [ i ].length() > 1) {
				fw.write("patch.post.list=" + postPatchLists [ i ].substring(1) +"\n");
			}
		} catch(Exception ex) {
			logger.log(Level.INFO, "Exception", ex);
		} finally {
			try {
				if (fw != null) {
					fw.close();
				}
			} catch(Exception ex) {
				logger.log(Level.INFO, "Exception", ex);
			}
		}
	} // generatePatchProperties

	/**
	 * A fresh table map is built for each product name, so duplicates are only searched among the
	 * files resolved for that one product. A table found in more than one file sets hasErrors and
	 * lists every file containing it.
	 */
	public void checkSchemaDuplicate( int index, boolean processProducts ) throws Exception {
		ArrayList fileList = schemaFileLists.get(index);

		String[] prodArray = { "" };
		if (processProducts) {
			prodArray = productNames;
		}

		for (int prodIndex = 0; prodIndex < prodArray.length; prodIndex++) {
			String prodname = prodArray [prodIndex];  
			int len = fileList.size();
			HashMap tableMap = new HashMap(1000);
			for (int i = 0; i < len; i++) {
				File file = (File) fileList.get(i);
				// Replaces the placeholder with the current product name. For config 0 the name is
				// "", which simply removes any placeholder.
				file = new File ( file.getPath().replaceAll("#prodname#", prodname)  ); 
				findTables(file, tableMap);
			}
			Set keySet = tableMap.keySet();
			Iterator keyIterator = keySet.iterator();
			while (keyIterator.hasNext()) {
				String tableName = (String) keyIterator.next();
				ArrayList temp = (ArrayList) tableMap.get(tableName);
				int temp_len = temp.size();
				if (temp_len > 1) {
					logger.log(Level.INFO," Table "+tableName + " exists in following files :");
					for (File fn: (ArrayList<File>) temp) {
						logger.log(Level.INFO,"\t "+ fn.getAbsolutePath());
					}
					hasErrors = true;
				}
			}
		}
	} // end of checksSchemaDuplicate()

	/**
	 * Adds the file to the list of every table element it declares, so the map ends up relating
	 * each table name to the files that define it.
	 */
	public void findTables(File file, HashMap<String, ArrayList<File>> tableMap) throws Exception {
		Document document;
		Element scrElement;
		NodeList nodeList;

		document = documentBuilder.parse(file);
		nodeList = document.getElementsByTagName("table");

		int nodeLen = nodeList.getLength();
		for (int i = 0; i < nodeLen; i++) {
			scrElement = (Element) nodeList.item(i);
			// Upper-casing makes "Foo" in one file and "FOO" in another count as the same table.
			String tabname = scrElement.getAttribute("name").toUpperCase();
			ArrayList al = (ArrayList) tableMap.get(tabname);
			if (al == null) {
				al = new ArrayList(10);
				tableMap.put(tabname, al);
			}
			// The file is added once per occurrence, so a table declared twice in one file also
			// counts as a duplicate.
			al.add(file);
		}
	} // end of findTables

	/**
	 * Writes a fixed header and the DOCTYPE, then the template body (type 1), then each module
	 * fragment as type 2, or as type 3 when the name contains "generated". Unlike the patch
	 * writers, any failure propagates.
	 */
	public void generateWebXml() throws Exception {
		Iterator<File> it = webModuleFiles.iterator();
		FileWriter fw = null;
		try {
			fw = new FileWriter(webXmlPath);
			fw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				    		 + "<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.2//EN\" "
						     + "\"http://java.sun.com/j2ee/dtds/web-app_2_2.dtd\">\n"
					   		 + "<!-- WARINIG: DONT EDIT THIS FILE. IF REQUIRED DO MODIFY web.xml.template -or- module-web.xml -->  \n"
							 + "<web-app>\n");
			
			appendFileToWriter(new File(webXmlTemplatePath), fw, 1);
			while (it.hasNext()) {
				File wfile = it.next();
				String wfname = wfile.getName();
				if (wfname.indexOf("generated") < 0) {
					appendFileToWriter(wfile,fw,2);
				} else {
					appendFileToWriter(wfile,fw,3);
				}
			}
			fw.write("</web-app>\n");
		} catch(Exception ex) {
			throw ex;
		} finally {
			try {
				if (fw != null) {
					fw.close();
				}
			} catch(Exception ex) {
				logger.log(Level.INFO, "Exception", ex);
			}
		}
	}

	/**
	 * Trims every line, checks the result as XML, and copies the part that belongs inside web-app
	 * into the writer. An excluded file gets only start, skip and end comments, but it is still
	 * opened first, so it must exist.
	 */
	private void appendFileToWriter(File f, FileWriter fw, int type) throws Exception {
		logger.log(Level.INFO,"Processing file " + relativePath(f));

		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(f));
			fw.write("<!-- start of file " + f.getPath() + " -->\n");
			if ( excludedFiles.get(f.getPath()) != null){
				fw.write("<!-- skipping due to excludeFileMap is defined ... -->\n");
				fw.write("<!-- end of file " + f.getPath() + " -->\n");
			}
			else{
	 	    	// copy the file with each line trimmed
				StringBuilder fileData = new StringBuilder();
				
	    		String line;
	    		while (( line = br.readLine()) != null){
	    			// Trimming removes indentation, which the marker offsets below rely on when
	    			// they count a newline straight after a marker.
	    			fileData.append(line.trim()).append('\n');
	    		}
				
	    		// Runs before any copying, so servlet names from this file are registered even
	    		// when a marker check below throws.
	    		checkXmlFragment(f, fileData, type);
				
				int start_pos = 0;
				int end_pos = 0;
				if (type == 1) { 
					int param_start_pos = fileData.indexOf("<!--struts-config-param-value-start-->");
					if (param_start_pos < 0) {
						throw new Exception("Invalid struts config param value start tag in file "+ f.getPath());
					}
					// The +1 skips the newline that ends the start-marker line. The text up to the
					// end marker is then replaced with one param-value line, so the marker lines
					// stay and the old value between them is dropped.
					param_start_pos = param_start_pos + TAG_PARAM_VALUE_START.length() + 1;
					int param_end_pos = fileData.indexOf("<!--struts-config-param-value-end-->");
					if (param_end_pos < 0 || param_end_pos < param_start_pos) {
						throw new Exception("Invalid struts config param value end tag in file "+ f.getPath());
					}
					fileData.delete(param_start_pos, param_end_pos);
					fileData.insert(param_start_pos, "<param-value>" + strutsConfigEntries + "</param-value>\n");

					// indexOf returns -1 when the tag is missing, which makes start_pos -1 + 9 =
					// 8. That is below the tag length of 9, and the check below catches it.
					start_pos = fileData.indexOf("<web-app>") + "<web-app>".length();
					end_pos = fileData.indexOf("</web-app>");
					if (start_pos < "<web-app>".length()) {
						throw new Exception("ERROR: could not able to identify <web-app> in file "+ relativePath(f));
					}
					if (end_pos < 0) {
						throw new Exception("ERROR: could not able to identify </web-app> in file "+ relativePath(f));
					}
				} else if (type==2){
					start_pos = fileData.indexOf("<web-app>") + "<web-app>".length();
					end_pos = fileData.indexOf("</web-app>");
					if (start_pos < "<web-app>".length()) {
						throw new Exception("ERROR: could not able to identify <web-app> in file "+ relativePath(f));
					}
					if (end_pos < 0) {
						throw new Exception("ERROR: could not able to identify </web-app> in file "+ relativePath(f));
					}
				} else if (type == 3) {
					// generated fragments have no <web-app> element, copy them without the last newline
					end_pos = fileData.length() - 1;
				} else {
					// Only types 1 to 3 are valid.
					throw new Exception("ERROR: Invalid type: "+ type);
				}
				
				// For types 1 and 2 the web-app tags themselves are left out. Type 3 copies from
				// the start up to the final newline.
				fw.write(fileData.substring(start_pos, end_pos));
				fw.write("<!-- end of file " + f.getPath() + " -->\n");
      		}// else , included in the final web.xml
		} catch(Exception ex) {
			throw ex;
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch(Exception ex) {
				logger.log(Level.INFO, "Exception", ex);
			}
		}
	} // end of appendFileToWriter()

	/**
	 * Parses the trimmed text and checks servlet and servlet-mapping names across all fragments
	 * seen so far, setting webXmlError on a conflict. Parse errors and a url-pattern appearing
	 * before its servlet-name are thrown.
	 */
	private void checkXmlFragment(File file, StringBuilder sb, int typ) throws Exception {
		Document document;
		NodeList nodeList;
		
		String filePath = file.getAbsolutePath();
		String fname = relativePath(file);
		// Holds the servlets defined in this file only. A mapping must name a servlet defined in
		// the same file, not just one defined somewhere.
		HashMap serNames = new HashMap ();
		
		try{
			int u_len = 1024; 
			
			StringBuilder sb1 = new StringBuilder(u_len);
			// A generated fragment has no web-app root and may hold several top-level elements, so
			// it is wrapped to make it parse as one document.
			if (typ == 3) { // for generated
				sb1.append("<web-app>");
				sb1.append(sb);
				sb1.append("</web-app>");
			} else {
				sb1.append(sb);
			}

			// getBytes uses the platform default charset.
			ByteArrayInputStream bais = new ByteArrayInputStream(sb1.toString().getBytes());

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setIgnoringElementContentWhitespace(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// do not validate DTD
			builder.setEntityResolver(new EntityResolver(){
				// Returns an empty stream for every external entity, so a DOCTYPE pointing at a
				// remote DTD is neither fetched nor validated.
				public InputSource resolveEntity(String publicId, String systemId) {
					ByteArrayInputStream baos = new ByteArrayInputStream(new byte[0]);
					return (new InputSource(baos));
				}
			});

			try {
				document = builder.parse(bais);
			} catch(Exception ex) {
				logger.log(Level.INFO, "Problem in parsing the file -" + fname);
				throw ex;
			}
			
			nodeList = document.getElementsByTagName("servlet");
			
			if ( nodeList != null) {
				for (int i1 = 0; i1 < nodeList.getLength(); i1++) {
					Element scrElement = (Element) nodeList.item(i1);
					NodeList nodeList1 = scrElement.getChildNodes();
					for (int i2 = 0; i2 < nodeList1.getLength(); i2++) {
						Node node = nodeList1.item(i2);
						String var = node.getNodeName();
						if ("servlet-name".equals(var)) {
							String servlet_name = node.getTextContent().trim();
							String fname_val = (String) servletNames.get(servlet_name); 
							if (fname_val != null) {
								webXmlError = 1;
								logger.log(Level.INFO,"ERROR: Duplicate <servlet> servlet-name :: " + servlet_name + " exists in " + fname_val + " and " + fname);
							}
							// Overwrites any earlier entry, so the map points at the latest
							// defining file. serNames records the same name for this file.
							servletNames.put(servlet_name, fname);
							serNames.put(servlet_name, fname);
						}
					}
				}
			}

			
			nodeList = document.getElementsByTagName("servlet-mapping");
			
			if ( nodeList != null) {
				for (int i1 = 0; i1 < nodeList.getLength(); i1++) {
					Element scrElement = (Element) nodeList.item(i1);
					NodeList nodeList1 = scrElement.getChildNodes();
					String servlet_name = "";
					for (int i2 = 0; i2 < nodeList1.getLength(); i2++) {
						Node node = nodeList1.item(i2);
						String var = node.getNodeName();
						if ("servlet-name".equals(var)) {
							servlet_name = node.getTextContent().trim();
							String fname_val = (String) servletMappingNames.get(servlet_name); 
							if (fname_val != null) {
								webXmlError = 1;
								logger.log(Level.INFO,"ERROR: Duplicate <servlet-mapping> servlet-name :: " + servlet_name + " exists in " + fname_val + " and " + fname);
							}
							servletMappingNames.put(servlet_name, fname);
							// Servlets from the same file are already in servletNames by now,
							// because every servlet element is read before any mapping.
							if (servletNames.get(servlet_name) == null) {
								webXmlError = 1;
								logger.log(Level.INFO,"ERROR: <servlet-mapping> servlet-name :: " + servlet_name + "  definition not found in " + fname);
							}else{
								if((String) serNames.get(servlet_name) == null){
									webXmlError = 1;
									logger.log(Level.INFO,"ERROR: <servlet-mapping> servlet-name :: " + servlet_name + "  definition not found in " + fname);
								}
							}
						} else if ("url-pattern".equals(var)) {
							// A url-pattern that comes before its servlet-name inside a mapping is
							// fatal and stops the whole run.
							if (servlet_name == null || "".equals(servlet_name)) {
								throw new Exception("servlet-name value is null");
							}
						}
					}
				}
			}
		}catch(Exception ex){
			logger.log(Level.INFO,"ERROR: Problem in parsing file: "+ filePath);
			throw ex;
		}
			
			
	}

	/**
	 * Parses each struts file without DTD lookup and checks for duplicates across all of them:
	 * form-bean names, action paths, global forward names and non-empty message-resources keys.
	 * Duplicates set hasErrors, and duplicate keys also set strutsError.
	 */
	private void checkStrutsFiles() throws Exception {
		Iterator<File> it = strutsFiles.iterator();
		try {
			while (it.hasNext()) {
				File sfile = it.next();
				String fname = relativePath(sfile);
				logger.log(Level.INFO,"Struts: Parsing file" + fname);
				FileInputStream xfis = new FileInputStream(sfile);
				Document document;
				NodeList nodeList;

				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setIgnoringElementContentWhitespace(true);
				DocumentBuilder builder = factory.newDocumentBuilder();
				// do not validate DTD
				builder.setEntityResolver(new EntityResolver(){
					public InputSource resolveEntity(String publicId, String systemId) {
						ByteArrayInputStream baos = new ByteArrayInputStream(new byte[0]);
						return (new InputSource(baos));
					}
				});

				try {
					document = builder.parse(xfis);
				} catch(Exception ex) {
					logger.log(Level.INFO, "Problem in parsing the file -" + fname);
					throw ex;
				}

				// check for duplicate form-bean, action, forward and message-resources entries
				Element scrElement;
				// A bean with no name attribute is stored under "", so a second unnamed bean is
				// reported as a duplicate.
				nodeList = document.getElementsByTagName("form-bean");
				if ( nodeList != null) {
					for (int i1 = 0; i1 < nodeList.getLength(); i1++) {
						scrElement = (Element) nodeList.item(i1);
						String formbean_name = scrElement.getAttribute("name");
						String fname_val = (String) formBeanNames.get(formbean_name); 
						if ( fname_val != null) {
							logger.log(Level.INFO,"ERROR: Duplicate struts form-bean name :: " + formbean_name + " exists in " + fname_val + " and " + fname);
							hasErrors = true;
						} else {
							formBeanNames.put(formbean_name, fname);
						}
					}
				}

				nodeList = document.getElementsByTagName("action");
				if ( nodeList != null) {
					for (int i1 = 0; i1 < nodeList.getLength(); i1++) {
						scrElement = (Element) nodeList.item(i1);
						String action_path = scrElement.getAttribute("path");
						String fname_val = (String) actionPaths.get(action_path); 
						if ( fname_val != null) {
							logger.log(Level.INFO,"ERROR: Duplicate struts action name :: " + action_path + " exists in " + fname_val + " and " + fname);
							hasErrors = true;
						} else {
							actionPaths.put(action_path, fname);
						}
					}
				}

				// Only forward elements directly under global-forwards are checked. Forwards
				// nested inside actions are not.
				nodeList = document.getElementsByTagName("global-forwards");
				if ( nodeList != null) {
					for (int i1 = 0; i1 < nodeList.getLength(); i1++) {
						scrElement = (Element) nodeList.item(i1);
						NodeList itemList = scrElement.getChildNodes();
						for (int i2 = 0; i2 < itemList.getLength(); i2++) {
							Node item = itemList.item(i2);
							if (!(item instanceof Element)) {
								continue;
							}
							Element tagValue = (Element) item;
							String tagname_attr = item.getNodeName();
							if ("forward".equals(tagname_attr)) {
								String forward_name = tagValue.getAttribute("name");
								String forward_path = tagValue.getAttribute("path");
								String fname_val = (String) globalForwardNames.get(forward_name); 
								if ( fname_val != null) {
									logger.log(Level.INFO,"ERROR: Duplicate struts global-forwards  forward name :: " + forward_name + " exists in " + fname_val + " and " + fname);
									hasErrors = true;
								} else {
									globalForwardNames.put(forward_name, fname);
								}
							}
						}
					}
				}

				nodeList = document.getElementsByTagName("message-resources");
				if ( nodeList != null) {
					for (int i1 = 0; i1 < nodeList.getLength(); i1++) {
						scrElement = (Element) nodeList.item(i1);
						String key_attr = scrElement.getAttribute("key");
						if ( key_attr != null && key_attr.length() > 0) {
							String fname_val = (String) messageResourceKeys.get(key_attr); 
							if ( fname_val != null) {
								strutsError = 1;;
								logger.log(Level.INFO,"ERROR: Duplicate message-resources  key attribute :: " + key_attr + " exists in " + fname_val + " and " + fname);
								hasErrors = true;
							} else {
								messageResourceKeys.put(key_attr, fname);
							}
						}
					}
				}
				
				
				// process all <plug-in ...>
				nodeList = document.getElementsByTagName("plug-in");
				// For each plug-in, any set-property definitions-config value is split on commas,
				// and every listed tiles path must exist under prodDir/web.
				if ( nodeList != null) {
					for (int i1 = 0; i1 < nodeList.getLength(); i1++) {
						scrElement = (Element) nodeList.item(i1);
						String classname_attr = scrElement.getAttribute("className");
						if ( classname_attr == null) {
							logger.log(Level.INFO,"ERROR: classname_attr is null while parsing: "+fname);
							strutsError = 1;
						} else {
							NodeList itemList = scrElement.getChildNodes();
							for (int i2 = 0; i2 < itemList.getLength(); i2++) {
								Node item = itemList.item(i2);
								if (!(item instanceof Element)) {
									continue;
								}
								Element tagValue = (Element) item;
								String tagname_attr = item.getNodeName();

								if ("set-property".equals(tagname_attr)) {
									String property = tagValue.getAttribute("property");
									String value = tagValue.getAttribute("value");
									if (property.equals("definitions-config")) {
										logger.log(Level.INFO,"STRUTS: defintions-config="+ value + " in " + fname);
										String filenames[] = value.split(",");
										for (int fcount=0; fcount < filenames.length; fcount++) {
											// The template holds this placeholder until
											// writeStrutsConfig fills it in, so it is skipped
											// rather than treated as a file.
											if(filenames [fcount].equals("#TILES_LIST#")){
												continue;
											}
											// Paths are context paths. "/WEB-INF/tiles-defs.xml"
											// is checked as prodDir +
											// "/web/WEB-INF/tiles-defs.xml".
											File ftemp = new File (prodDir + '/'+"web"+filenames [fcount]);
											if (!ftemp.exists()) {
												logger.log(Level.INFO,"ERROR: " +"In Struts file: " +fname +" Tiles defition " + filenames [fcount] + " file not found");
												hasErrors = true;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception es) {
			// Any failure while parsing or checking marks the run as failed and also stops it at
			// once.
			hasErrors = true;
			throw es;
		}
	}

	/**
	 * Parses every tiles file, collects definition names, and records each extends reference. Once
	 * all files are read, every referenced parent must be defined in some tiles file, so the order
	 * of the files does not matter.
	 */
	private void checkTilesFiles() throws Exception {
		final Iterator<File> it = tilesFiles.iterator();
		try {
			while (it.hasNext()) {
				File sfile = it.next();
				String fname = relativePath(sfile);
				logger.log(Level.INFO,"Tiles: Parsing file" + fname);
				FileInputStream xfis = new FileInputStream(sfile);
				String fileName = sfile.getName();
				Document document;
				NodeList nodeList;

				DocumentBuilderFactory factory;
				factory = DocumentBuilderFactory.newInstance();
				factory.setIgnoringElementContentWhitespace(true);

				final InputStream t_fis;
				// Only module tiles files are validated, using the DTD at tilesDtdPath. The root
				// file is parsed without validation, with an empty DTD.
				if (fileName.indexOf("module-tiles-defs.xml") >= 0) {
					final File tfile = new File(tilesDtdPath);
					t_fis = new FileInputStream(tfile);
					factory.setValidating(true);
				} else {
					t_fis = new ByteArrayInputStream(new byte[0]);
					factory.setValidating(false);
				}

				logger.log(Level.INFO,"fname="+fileName + " t_fis="+t_fis);
				DocumentBuilder builder  = factory.newDocumentBuilder();
				builder.setErrorHandler(new SimpleErrorHandler());
				// module tiles files are validated against module-tiles.dtd, others get an empty DTD
				builder.setEntityResolver(new EntityResolver(){
					// Returns the chosen stream for any entity request, so the DOCTYPE resolves to
					// the local module DTD or to empty input.
					public InputSource resolveEntity(String publicId, String systemId) {
						return (new InputSource(t_fis));
					}
				});

				try {
					document = builder.parse(xfis);
				} catch(Exception ex) {
					logger.log(Level.INFO, "Problem in parsing the file -" + fname);
					throw ex;
				}

				// process all <definition ...>
				Element scrElement;
				nodeList = document.getElementsByTagName("definition");
				if ( nodeList != null) {
					for (int i1 = 0; i1 < nodeList.getLength(); i1++) {
						scrElement = (Element) nodeList.item(i1);
						String name_attr = scrElement.getAttribute("name");
						String fname_val = (String) tilesDefinitionNames.get(name_attr); 
						if ( fname_val != null) {
							// duplicate XXXSubMenu/YYYSubTab definitions are only reported as warnings
							if(name_attr.endsWith("SubMenu") || name_attr.endsWith("SubTab")) {
								logger.log(Level.INFO,"WARNING: Duplicate tiles action name :: " + name_attr + " exists in " + fname_val + " and " + fname);	
							}else{
								logger.log(Level.INFO,"ERROR: Duplicate tiles action name :: " + name_attr + " exists in " + fname_val + " and " + fname);
								strutsError = 1;
							}
						} else {
							tilesDefinitionNames.put(name_attr, fname);
						}
						
						String extendsName_attr = scrElement.getAttribute("extends");
						if (extendsName_attr != null && extendsName_attr.length() > 0) {
							// Including the file name keeps references to the same parent from
							// different files as separate entries, so the error can name each
							// file.
							String key = fname + " :: " + extendsName_attr;
							tilesExtendsMap.put(key,extendsName_attr);
						}
					}
				}
			}
		} catch (Exception es) {
			hasErrors = true;
			throw es;
		}

		Set<String> extendSet = tilesExtendsMap.keySet();
		Iterator<String> extendIt = extendSet.iterator();
		
		while (extendIt.hasNext()) {
			String extendsKey = extendIt.next();
			String extendsParent = (String) tilesExtendsMap.get(extendsKey);
			// A parent counts as found if any tiles file defines it, before or after the file that
			// extends it.
			String extendsDefinitonFile = (String) tilesDefinitionNames.get(extendsParent);
			if (extendsDefinitonFile != null) {
				continue;
			}
			logger.log(Level.INFO,"ERROR: Tiles extends definition :: '" + extendsParent + "' not found in : " + extendsKey);
			strutsError = 1;
		}
	}


	/**
	 * Printed through the exception when -prod_dir is missing.
	 */
	private static String usageMessage = "Usage : WebXMLMerge -prod_dir arg2 [-debug]";
	/**
	 * Static, so -debug affects every instance in the JVM. It only enables the extra log line
	 * about missing generated_web.xml files.
	 */
	private static boolean debugMode = false;

	/**
	 * Reads the whole template, fills in the tiles list, adds a do-not-edit comment, and writes
	 * struts-config.xml. The template must contain "<struts-config>", because substring(0, -1)
	 * throws when indexOf finds nothing.
	 */
	private void writeStrutsConfig() throws Exception {
		File strutsConfTmpl = new File(strutsConfigTemplatePath);
		File strutsConf = new File(strutsConfigPath);
		StringBuilder strBuf = new StringBuilder();;
		BufferedReader reader;
		BufferedWriter writer;
		
		try {
			reader = new BufferedReader(new FileReader(strutsConfTmpl));
			for (String line; (line = reader.readLine()) != null;) {
				// Line endings in the output follow the platform separator, whatever the template
				// used.
				strBuf.append(line)
				.append(System.getProperty("line.separator"));
			}
			// replaceAll treats #TILES_LIST# as a regex, and tilesDefsEntries as a replacement
			// string, in which "$" and backslashes have special meaning.
			String strutsConfXml =  strBuf.toString();
			//populate tiles lists in <plug-in ...>
			strutsConfXml = strutsConfXml.replaceAll("#TILES_LIST#",tilesDefsEntries);

			int idx = strutsConfXml.indexOf("<struts-config>");
			strutsConfXml = strutsConfXml.substring(0, idx) 
							+ "\n<!-- WARINIG: DONT EDIT THIS FILE. IF REQUIRED DO MODIFY struts-config.xml.template -or- module-struts-config.xml -->  \n"
							+ strutsConfXml.substring(idx);

			// The writer is opened only after the content has been fully built, so a failure while
			// reading leaves the earlier struts-config.xml in place.
			writer = new BufferedWriter(new FileWriter(strutsConf)); 
			
			reader.close();

			writer.write(strutsConfXml);
			writer.close();
		} catch(Exception ex) {
			throw ex;
		} 
	}

	// strip of 'basePath' portion of File
	private String relativePath(File f) {
		// Strips basePath only when the absolute path starts with it. With basePath "/work/prod",
		// "/work/prod/web/WEB-INF/a" becomes "/web/WEB-INF/a", and any other path is returned
		// whole. Needs basePath, which doProcess sets before the first call.
		String filePath = f.getAbsolutePath();
		if (filePath.indexOf(basePath) == 0) {
			filePath = filePath.substring(basePath.length());
		}
		return filePath;
	}
	
	/**
	 * Its length is used to step past the start marker, so it must stay identical to the literal
	 * that appendFileToWriter searches for.
	 */
	private static final String TAG_PARAM_VALUE_START = "<!--struts-config-param-value-start-->";
	
}
