package com.rennero.raymedi.common.schema;

import java.util.LinkedHashMap;

/**
 * An index of a data-dictionary table: its name, uniqueness and columns (column name -> column name).
 */
public class XIndex {
    public String name;
    public boolean unique;
    public boolean nls_sort;
    public LinkedHashMap idx_column_list = new LinkedHashMap();
}
