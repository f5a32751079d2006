package com.rennero.raymedi.common.util;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The default-value loader of the patch process (PatchDB): the &lt;conf&gt; entries of a patch
 * config name it with a module's patch_config.xml / default_config.xml, which lists, in order,
 * patch sql files to run (when changed) and default rows of tables:
 * <pre>
 * &lt;defaultconfig&gt;
 *   &lt;sqlfile name="views.xml"/&gt;
 *   &lt;defaultvalue table="project_properties" key="PROP_NAME"&gt;
 *     &lt;row PROP_NAME="MARKET" PROP_VALUE="0"/&gt;
 *   &lt;/defaultvalue&gt;
 * &lt;/defaultconfig&gt;
 * </pre>
 * debug turns on the detailed log of the patch checks (XmlUtil) when the system property
 * raymedi.debug.defaultvalue is "true".
 */
public class DefaultValueUpdate implements DefaultValueUpdateInterface {

    /**
     * Read once when the class loads; setting the property later has no effect.
     */
    public static boolean debug = "true".equalsIgnoreCase(System.getProperty("raymedi.debug.defaultvalue"));

    private static Logger logger = Logger.getLogger("DefaultValueUpdate.class");

    private ProgressMonitor progressMonitor = null;
    private String configFile = null;
    private List<Element> entries = null;

    /** The file name with the separators of this platform. */
    public static String getRealFilename(String fileName) {
        // Both separators become this platform's: sql/a\b.xml becomes sql/a/b.xml on Unix.
        return fileName.replace('/', File.separatorChar).replace('\\', File.separatorChar);
    }

    /** The file name, when relative taken from baseDir, with the separators of this platform. */
    public static String getRealFileNamePath(String baseDir, String fileName) {
        String real = getRealFilename(fileName);
        // An absolute name or a null baseDir leaves the name as it is. Otherwise base /opt/m and
        // sql/v.xml give /opt/m/sql/v.xml.
        if (new File(real).isAbsolute() || baseDir == null) {
            return real;
        }
        return getRealFilename(baseDir) + File.separator + real;
    }

    public void setProgressMonitor(ProgressMonitor progressMonitor) {
        this.progressMonitor = progressMonitor;
    }

    public void loadConfigFile(String fileName) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document document = factory.newDocumentBuilder().parse(new File(fileName));
        List<Element> list = new ArrayList<Element>();
        // Only direct children of the root count, in file order; text and comments between them
        // are skipped.
        for (Node n = document.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        // Set only after a successful parse, so a failed load keeps the previous file and entries.
        configFile = fileName;
        entries = list;
    }

    public void updateDefaultValue(Connection connection, String writerId) throws Exception {
        // writerId is the config file's path. The cached entries are reused only for the same
        // file, even if it has changed on disk since.
        if (entries == null || !new File(writerId).getAbsolutePath().equals(new File(configFile).getAbsolutePath())) {
            loadConfigFile(writerId);
        }
        // Relative sqlfile names resolve against the config file's folder.
        String baseDir = new File(writerId).getParent();
        for (Element e : entries) {
            String tag = e.getTagName();
            if ("sqlfile".equals(tag)) {
                String name = getRealFileNamePath(baseDir, e.getAttribute("name"));
                if (progressMonitor != null) {
                    progressMonitor.addProgress(0, "Processing " + name);
                }
                PatchSQL patchSQL = new PatchSQL();
                patchSQL.parseXml(name);
                // The change check is on, so an unchanged patch file is skipped.
                patchSQL.executeSQL(connection, true);
            } else if ("defaultvalue".equals(tag)) {
                String table = e.getAttribute("table");
                // Key names are not trimmed: "A, B" gives "A" and " B".
                String[] keyColumns = e.getAttribute("key").split(",");
                List<LinkedHashMap<String, String>> rows = new ArrayList<LinkedHashMap<String, String>>();
                NodeList nl = e.getElementsByTagName("row");
                for (int i = 0; i < nl.getLength(); i++) {
                    NamedNodeMap attrs = nl.item(i).getAttributes();
                    LinkedHashMap<String, String> row = new LinkedHashMap<String, String>();
                    for (int a = 0; a < attrs.getLength(); a++) {
                        // The LinkedHashMap keeps the order in which the DOM lists the attributes,
                        // which need not be their order in the file.
                        row.put(attrs.item(a).getNodeName(), attrs.item(a).getNodeValue());
                    }
                    rows.add(row);
                }
                CommonDefaultValueUpdater.updateDefaultValues(connection, table, keyColumns, rows, writerId);
            } else {
                // An unknown entry is logged and the rest still run.
                logger.log(Level.INFO, "Unknown entry <" + tag + "> in " + writerId + " - skipped");
            }
        }
    }
}
