/*
 * Loads every query element of an XML stream into a map from id to DBQuery and returns each
 * query's SQL by id. The new map replaces the old one only after the whole document has been read,
 * so a failed init keeps the previous queries. The failure is rethrown as
 * ExceptionInInitializerError, an Error that catch (Exception) blocks do not catch. Until an init
 * succeeds the map is empty, so forId throws for every id.
 */
package com.rennero.stockmanagement.db;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * <h1>DBQueries</h1>
 * Holds the queries of the query XML of the base product, read once at start:
 * <pre>
 * &lt;queries&gt;
 *   &lt;query id="..."&gt;&lt;comment&gt;...&lt;/comment&gt;&lt;sql&gt;...&lt;/sql&gt;&lt;/query&gt;
 * &lt;/queries&gt;
 * </pre>
 */
public class DBQueries {

    private static final Logger logger = Logger.getLogger(DBQueries.class.getName());

    private static Map<String, DBQuery> _queries = new HashMap<>();

    private DBQueries() {
    }

    public static void init(InputStream queriesXML) {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(queriesXML);
            NodeList queryNodes = document.getElementsByTagName("query");
            Map<String, DBQuery> queries = new HashMap<>();
            for (int i = 0; i < queryNodes.getLength(); i++) {
                Element element = (Element) queryNodes.item(i);
                DBQuery query = new DBQueryBuilder()
                        .setId(element.getAttribute("id"))
                        .setComment(text(element, "comment"))
                        .setSql(text(element, "sql"))
                        .create();
                // When an id repeats, the later query replaces the earlier one.
                queries.put(query.getId(), query);
            }
            _queries = queries;
            logger.log(Level.INFO, String.format("Loaded %s queries", queries.size()));
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static String text(Element element, String tagName) {
        // Searches all descendants, not only direct children, and takes the first match; a missing
        // tag gives null.
        NodeList nodes = element.getElementsByTagName(tagName);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }

    public static String forId(String id) {
        DBQuery query = _queries.get(id);
        if (query == null) {
            // An unknown id throws instead of returning null.
            throw new RuntimeException(String.format("No query found for id: %s", id));
        }
        return query.getSql();
    }
}
