package com.rennero.raymedi.common.util;

import java.io.File;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A patch file of SQL statements that PatchDB runs before (patch.pre.list) or after
 * (patch.post.list) the schema changes, or as an incremental patch of a product version:
 * <pre>
 * &lt;patch-sql version="20240101" vertical="" market=""&gt;
 *   &lt;sql&gt;CREATE OR REPLACE VIEW ...&lt;/sql&gt;
 *   ...
 * &lt;/patch-sql&gt;
 * </pre>
 * With the change check on, the file only runs when its checksum differs from the one kept
 * in dbpatch_check_info (XmlUtil.createCheckFile); a failed statement marks it to run again.
 */
public class PatchSQL {

    private static Logger logger = Logger.getLogger("PatchSQL.class");

    private String fileName = null;
    private long version = 0;
    private String verticalId = null;
    private String marketId = null;
    private ArrayList<String> sqlList = new ArrayList<String>();

    public void parseXml(String xmlFileName) throws Exception {
        File file = new File(xmlFileName);
        // A missing file throws before any state changes.
        if (!file.exists()) {
            throw new Exception("Patch sql file " + file.getAbsolutePath() + " not found");
        }
        this.fileName = xmlFileName;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.parse(file);
        Element root = document.getDocumentElement();
        String ver = root.getAttribute("version");
        if (ver != null && ver.trim().length() > 0) {
            // An absent or blank version leaves 0; a non-numeric one throws NumberFormatException.
            version = Long.parseLong(ver.trim());
        }
        // Absent attributes come back as empty strings, not null.
        verticalId = root.getAttribute("vertical");
        marketId = root.getAttribute("market");
        // sql elements are found at any depth, in file order; blank ones are dropped.
        NodeList nl = root.getElementsByTagName("sql");
        for (int i = 0; i < nl.getLength(); i++) {
            String sql = nl.item(i).getTextContent().trim();
            if (sql.length() > 0) {
                // Statements are appended, so parsing a second file on the same object adds its
                // statements to those of the first.
                sqlList.add(sql);
            }
        }
    }

    /**
     * Runs the statements of the file on the connection.
     * @param checkChange when true, an unchanged file (same checksum as the last run) is skipped
     */
    public void executeSQL(Connection connection, boolean checkChange) throws Exception {
        // False from createCheckFile means the checksum is unchanged.
        if (checkChange && !XmlUtil.createCheckFile(connection, fileName)) {
            logger.log(Level.INFO, "No change in " + fileName + " - skipped");
            return;
        }
        boolean failed = false;
        Statement statement = connection.createStatement();
        try {
            for (int i = 0; i < sqlList.size(); i++) {
                String query = sqlList.get(i);
                // Each statement has its own catch: a failure is logged and the rest still run,
                // and nothing is rethrown to the caller.
                try {
                    statement.execute(query);
                } catch (Exception ex) {
                    failed = true;
                    // Queries are numbered from 1, in the order of the sql elements.
                    logger.log(Level.INFO, "Error in " + fileName + " query " + (i + 1) + ": " + query);
                    DBUtil.analyzeSQLException(connection, ex, query);
                    if (PatchDB.PatchDBCheck) {
                        PatchDB.updatePatchFullErrorLog(connection, ex, fileName, String.valueOf(i + 1), query, null);
                    }
                }
            }
        } finally {
            statement.close();
        }
        // Reverting the checksum makes the whole file run again next time, including the
        // statements that succeeded, so each statement must bear being run twice.
        if (failed && checkChange) {
            XmlUtil.revertCheckFile(connection, fileName);
        }
        logger.log(Level.INFO, "Processed " + sqlList.size() + " queries of " + fileName + (failed ? " with errors" : ""));
    }

    public String getFileName() {
        return fileName;
    }

    public long getVersion() {
        return version;
    }

    public String getVerticalId() {
        return verticalId;
    }

    public String getMarketId() {
        return marketId;
    }
}
