/*
 * Holds one data-dictionary table and writes it back as XML. getAsXml uses the element and
 * attribute names SchemaXmlParser reads, and it omits null attributes and false flags. Columns,
 * primary key and composite columns keep file order through LinkedHashMaps. Indexes and foreign
 * keys sit in Hashtables, so the order they are written in follows hashing, not the file.
 */
package com.rennero.raymedi.common.schema;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A table of a data dictionary: columns and primary key in their order, indexes and foreign keys
 * (both keyed by their column list, see SchemaXmlParser).
 */
public class XTable {
    public String name;
    public String enginetype;
    public String charset;
    public String pk_name;
    public String composite_autoinc_column_name;
    /**
     * Maps column name to XColumn, in file order, which getAsXml follows.
     */
    public LinkedHashMap ht_column = new LinkedHashMap();
    /**
     * Maps a primary-key column name to an XColumn that holds only that name.
     */
    public LinkedHashMap ht_pk = new LinkedHashMap();
    public LinkedHashMap ht_composite_auto_inc_column_list = new LinkedHashMap();
    /**
     * Keys are lower-cased, comma-joined column lists. A Hashtable rejects null keys and values.
     */
    public Hashtable ht_idx = new Hashtable();
    public Hashtable ht_fk = new Hashtable();

    /**
     * Appends the table as a data-dictionary &lt;table&gt; element, the form SchemaXmlParser reads.
     */
    public static void getAsXml(StringBuilder sb, XTable t) {
        // Uses the running platform's line separator, so line endings differ between systems.
        String nl = System.getProperty("line.separator");
        sb.append("  <table name=\"").append(esc(t.name)).append('"');
        attr(sb, "engine", t.enginetype);
        attr(sb, "charset", t.charset);
        attr(sb, "pk_name", t.pk_name);
        attr(sb, "composite_autoinc_column", t.composite_autoinc_column_name);
        sb.append('>').append(nl);
        for (Iterator it = t.ht_column.values().iterator(); it.hasNext();) {
            XColumn c = (XColumn) it.next();
            sb.append("    <column name=\"").append(esc(c.name)).append('"');
            attr(sb, "type", c.datatype);
            attr(sb, "default", c.default_value);
            flag(sb, "notnull", c.notnull);
            flag(sb, "unsigned", c.unsigned);
            flag(sb, "autoincrement", c.autoincrement);
            flag(sb, "tsidautoincrement", c.tsidautoincrement);
            sb.append("/>").append(nl);
        }
        // Writes the primary-key element only when the table has primary-key columns.
        if (!t.ht_pk.isEmpty()) {
            sb.append("    <primary-key>").append(nl);
            for (Iterator it = t.ht_pk.keySet().iterator(); it.hasNext();) {
                sb.append("      <column name=\"").append(esc((String) it.next())).append("\"/>").append(nl);
            }
            sb.append("    </primary-key>").append(nl);
        }
        for (Iterator it = t.ht_composite_auto_inc_column_list.values().iterator(); it.hasNext();) {
            sb.append("    <composite-autoinc-key column=\"").append(esc((String) it.next())).append("\"/>").append(nl);
        }
        // esc() turns a null index name into "", so it is written as name="".
        for (Iterator it = t.ht_idx.values().iterator(); it.hasNext();) {
            XIndex x = (XIndex) it.next();
            sb.append("    <index name=\"").append(esc(x.name)).append('"');
            flag(sb, "unique", x.unique);
            flag(sb, "nls_sort", x.nls_sort);
            sb.append('>').append(nl);
            for (Iterator c = x.idx_column_list.keySet().iterator(); c.hasNext();) {
                sb.append("      <column name=\"").append(esc((String) c.next())).append("\"/>").append(nl);
            }
            sb.append("    </index>").append(nl);
        }
        for (Iterator it = t.ht_fk.values().iterator(); it.hasNext();) {
            XFkTable f = (XFkTable) it.next();
            sb.append("    <foreign-key name=\"").append(esc(f.fk_name)).append('"');
            attr(sb, "ref_table", f.fk_tablename);
            attr(sb, "constraint", f.fk_constraint);
            sb.append('>').append(nl);
            // Each pair becomes one column element with name and ref, the two attributes the
            // parser reads into XFkColumn.
            for (Iterator c = f.fk_column_list.values().iterator(); c.hasNext();) {
                XFkColumn fc = (XFkColumn) c.next();
                sb.append("      <column name=\"").append(esc(fc.local_column_name)).append("\" ref=\"")
                        .append(esc(fc.ref_column_name)).append("\"/>").append(nl);
            }
            sb.append("    </foreign-key>").append(nl);
        }
        sb.append("  </table>").append(nl);
    }

    /**
     * A null value is left out, so the parser's attr() reads it back as null. An empty string is
     * written as ="" and reads back as "".
     */
    private static void attr(StringBuilder sb, String name, String value) {
        if (value != null) {
            sb.append(' ').append(name).append("=\"").append(esc(value)).append('"');
        }
    }

    /**
     * Only true is written; the parser takes a missing flag as false.
     */
    private static void flag(StringBuilder sb, String name, boolean value) {
        if (value) {
            sb.append(' ').append(name).append("=\"true\"");
        }
    }

    /**
     * & is replaced first so the entities added after it are not escaped again. "a<b&c" becomes
     * "a&lt;b&amp;c". Null gives "".
     */
    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
