/*
 * Turns each table element of a data-dictionary XML document into an XTable and adds it to the
 * caller's ordered map, filling its columns, primary key, composite auto-increment columns,
 * indexes and foreign keys. Indexes and foreign keys are stored under the string that key()
 * builds: their column names lower-cased and joined by commas, in map order. The public key
 * builders make the same form of string from a single column, a column array, a primary key or a
 * table's first column, so other code can look an entry up by its columns.
 */
package com.rennero.raymedi.common.schema;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a data dictionary (the &lt;data-dictionary&gt; XML that DBSchemaCrawler.generateXml writes)
 * into XTable objects, and builds the keys under which indexes and foreign keys are stored: the
 * lower-case, comma separated list of their columns, so that an index and a foreign key on the same
 * columns share a key.
 */
public class SchemaXmlParser {

    /**
     * Every member is static, so no instance is made.
     */
    private SchemaXmlParser() {
    }

    /**
     * Parses the data dictionary file into tables (table name -> XTable).
     * @param override when false, a table already in the map is kept
     */
    public static void parseDataDictionary(String fileName, LinkedHashMap tables, boolean override) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Document doc = factory.newDocumentBuilder().parse(new File(fileName));
        // getElementsByTagName finds table elements at any depth under the root, in document
        // order, not only direct children.
        NodeList nl = doc.getDocumentElement().getElementsByTagName("table");
        for (int i = 0; i < nl.getLength(); i++) {
            Element te = (Element) nl.item(i);
            XTable t = new XTable();
            t.name = te.getAttribute("name");
            // attr() keeps a missing attribute as null, where getAttribute would give "", so
            // XTable.getAsXml leaves it out when writing.
            t.enginetype = attr(te, "engine");
            t.charset = attr(te, "charset");
            t.pk_name = attr(te, "pk_name");
            t.composite_autoinc_column_name = attr(te, "composite_autoinc_column");
            // Only direct children of the table are read; text and comment nodes between elements
            // fail the instanceof check and are skipped.
            for (Node n = te.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (!(n instanceof Element)) {
                    continue;
                }
                Element e = (Element) n;
                String tag = e.getTagName();
                if ("column".equals(tag)) {
                    XColumn c = new XColumn();
                    c.name = e.getAttribute("name");
                    c.datatype = attr(e, "type");
                    c.default_value = attr(e, "default");
                    c.notnull = "true".equalsIgnoreCase(e.getAttribute("notnull"));
                    c.unsigned = "true".equalsIgnoreCase(e.getAttribute("unsigned"));
                    c.autoincrement = "true".equalsIgnoreCase(e.getAttribute("autoincrement"));
                    c.tsidautoincrement = "true".equalsIgnoreCase(e.getAttribute("tsidautoincrement"));
                    // sno is the column's 1-based position. A repeated column name replaces its
                    // map entry without growing the map. With columns a, b, a, c the numbers are
                    // 1, 2, 3, 3.
                    c.sno = t.ht_column.size() + 1;
                    t.ht_column.put(c.name, c);
                } else if ("primary-key".equals(tag)) {
                    // The primary-key entries are bare XColumn objects that carry only the name;
                    // type and flags stay in ht_column.
                    for (Iterator it = columns(e).iterator(); it.hasNext();) {
                        XColumn c = new XColumn();
                        c.name = ((Element) it.next()).getAttribute("name");
                        t.ht_pk.put(c.name, c);
                    }
                } else if ("composite-autoinc-key".equals(tag)) {
                    // Each column maps to itself, so a repeated composite-autoinc-key element
                    // leaves one entry.
                    String col = e.getAttribute("column");
                    t.ht_composite_auto_inc_column_list.put(col, col);
                } else if ("index".equals(tag)) {
                    XIndex x = new XIndex();
                    x.name = e.getAttribute("name");
                    x.unique = "true".equalsIgnoreCase(e.getAttribute("unique"));
                    x.nls_sort = "true".equalsIgnoreCase(e.getAttribute("nls_sort"));
                    // idx_column_list keeps the file's column order, so the key reflects that
                    // order.
                    for (Iterator it = columns(e).iterator(); it.hasNext();) {
                        String col = ((Element) it.next()).getAttribute("name");
                        x.idx_column_list.put(col, col);
                    }
                    // Columns Code and Outlet give the key "code,outlet". A later index on the
                    // same columns in the same order replaces the earlier one.
                    t.ht_idx.put(getXIndexKey(x), x);
                } else if ("foreign-key".equals(tag)) {
                    XFkTable f = new XFkTable();
                    f.fk_name = e.getAttribute("name");
                    f.fk_tablename = attr(e, "ref_table");
                    f.fk_constraint = attr(e, "constraint");
                    for (Iterator it = columns(e).iterator(); it.hasNext();) {
                        Element ce = (Element) it.next();
                        XFkColumn fc = new XFkColumn();
                        fc.local_column_name = ce.getAttribute("name");
                        fc.ref_column_name = ce.getAttribute("ref");
                        f.fk_column_list.put(fc.local_column_name, fc);
                    }
                    // The key is built from the local columns, in the same form as an index key,
                    // so a foreign key on CODE and an index on code share "code". A later foreign
                    // key on the same local columns replaces the earlier one.
                    t.ht_fk.put(getXFkTableKey(f), f);
                }
            }
            // With override true, a later table of the same name replaces the stored one but keeps
            // its place in the LinkedHashMap. With override false, the first one read stays.
            if (override || !tables.containsKey(t.name)) {
                tables.put(t.name, t);
            }
        }
    }

    public static String getXIndexKey(XIndex x) {
        return key(x.idx_column_list.keySet().iterator());
    }

    public static String getXFkTableKey(XFkTable f) {
        return key(f.fk_column_list.keySet().iterator());
    }

    /**
     * Joins the referenced column names in local-column order. Pairs a to X and b to Y give "x,y".
     */
    public static String getXFkTableRefColumnKey(XFkTable f) {
        StringBuilder sb = new StringBuilder();
        for (Iterator it = f.fk_column_list.values().iterator(); it.hasNext();) {
            sb.append(sb.length() > 0 ? "," : "").append(((XFkColumn) it.next()).ref_column_name.toLowerCase());
        }
        return sb.toString();
    }

    /**
     * A one-column index or foreign key is stored under exactly this string.
     */
    public static String getXFkTableKeyFromColumn(String column) {
        return column.toLowerCase();
    }

    public static String getXFkTableKeyFromColumn(String[] columns) {
        return key(java.util.Arrays.asList(columns).iterator());
    }

    /**
     * Gives the key an index or foreign key has when it covers exactly the primary-key columns, in
     * their order.
     */
    public static String getXFkTableKeyFromPk(XTable t) {
        return key(t.ht_pk.keySet().iterator());
    }

    /**
     * Uses only the first column in ht_column order. A table without columns gives "".
     */
    public static String getXFkTableKeyFromFirstColumn(XTable t) {
        Iterator it = t.ht_column.keySet().iterator();
        return it.hasNext() ? getXFkTableKeyFromColumn((String) it.next()) : "";
    }

    /**
     * Columns A and B give "a,b"; no columns give "".
     */
    private static String key(Iterator columns) {
        StringBuilder sb = new StringBuilder();
        while (columns.hasNext()) {
            sb.append(sb.length() > 0 ? "," : "").append(((String) columns.next()).toLowerCase());
        }
        return sb.toString();
    }

    /**
     * Collects only the direct column children of the element.
     */
    private static java.util.List columns(Element parent) {
        java.util.List list = new java.util.ArrayList();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "column".equals(((Element) n).getTagName())) {
                list.add(n);
            }
        }
        return list;
    }

    private static String attr(Element e, String name) {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }
}
