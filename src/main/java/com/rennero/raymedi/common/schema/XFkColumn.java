package com.rennero.raymedi.common.schema;

/**
 * A column pair of a foreign key: the local column and the column it references.
 */
public class XFkColumn {
    public String local_column_name;
    public String ref_column_name;
}
