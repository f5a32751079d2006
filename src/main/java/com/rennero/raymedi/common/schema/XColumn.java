/*
 * Holds one column as SchemaXmlParser reads it and XTable.getAsXml writes it; sno is its 1-based
 * position.
 */
package com.rennero.raymedi.common.schema;

/**
 * A column of a data-dictionary table.
 */
public class XColumn {
    public String name;
    public String datatype;
    public String default_value;
    public String default_value_constraint_name;
    public int sno;
    public boolean notnull;
    public boolean unsigned;
    public boolean autoincrement;
    public boolean tsidautoincrement;
}
