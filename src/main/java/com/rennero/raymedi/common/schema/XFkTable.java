package com.rennero.raymedi.common.schema;

import java.util.LinkedHashMap;

/**
 * A foreign key of a data-dictionary table: its name, the referenced table, its ON UPDATE/ON DELETE
 * clause and its columns (local column name -> XFkColumn).
 */
public class XFkTable {
    public String fk_name;
    public String fk_tablename;
    public String fk_constraint;
    public LinkedHashMap fk_column_list = new LinkedHashMap();
}
