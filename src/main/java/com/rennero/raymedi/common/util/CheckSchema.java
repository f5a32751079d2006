package com.rennero.raymedi.common.util;

import com.rennero.raymedi.common.schema.XColumn;
import com.rennero.raymedi.common.schema.XFkTable;

/**
 * Comparisons of a data-dictionary definition with the live schema.
 */
public class CheckSchema {

    private CheckSchema() {
    }

    /**
     * @return true when both columns have the same default value; an autoincrement column without one in the
     *         dictionary matches DEFAULT 0, which PatchDB gives it (the insert trigger replaces 0 by the next value)
     */
    public static boolean checkDefaultValue(XColumn xml, XColumn schema) {
        String x = normalise(xml.default_value);
        String s = normalise(schema.default_value);
        return x.equalsIgnoreCase(s) || (xml.autoincrement && x.isEmpty() && "0".equals(s));
    }

    /**
     * @return true when both foreign keys have the same ON UPDATE/ON DELETE clause
     */
    public static boolean checkFkConstraint(XFkTable xml, XFkTable schema) {
        return normalise(xml.fk_constraint).equalsIgnoreCase(normalise(schema.fk_constraint));
    }

    private static String normalise(String s) {
        if (s == null || "NULL".equalsIgnoreCase(s.trim())) {
            return "";
        }
        s = s.trim();
        if (s.length() > 1 && s.startsWith("'") && s.endsWith("'")) {
            s = s.substring(1, s.length() - 1);
        }
        return s.replaceAll("\\s+", " ");
    }
}
