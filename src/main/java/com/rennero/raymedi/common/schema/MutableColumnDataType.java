package com.rennero.raymedi.common.schema;

import java.lang.reflect.Field;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * A data type the database reports in its type info.
 */
public class MutableColumnDataType {

    private final String name;

    public MutableColumnDataType(String name) {
        this.name = name;
    }

    /**
     * @return java.sql.Types value -> its constant name
     */
    public static Map getSqlTypeNames() {
        Map names = new HashMap();
        for (Field f : Types.class.getFields()) {
            try {
                names.put(Integer.valueOf(f.getInt(null)), f.getName());
            } catch (IllegalAccessException e) {
                // not a type constant
            }
        }
        return names;
    }

    public String toString() {
        return name;
    }
}
