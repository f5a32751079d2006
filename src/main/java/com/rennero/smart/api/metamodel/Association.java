/*
 * Holds the name, alias and foreign keys that link a segment to a child segment. getAssociation
 * makes a copy with its own list, but the ForeignKey objects in that list are shared with the
 * original, so changing a key through the copy also changes it in the original.
 */
package com.rennero.smart.api.metamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * Link of a segment to a child segment (named like it) through foreign keys.
 */
public class Association {

    private String name;
    private String alias;
    private List<ForeignKey> foreignKeys;

    public static Association getAssociation(Association association) {
        Association copy = new Association();
        copy.name = association.name;
        copy.alias = association.alias;
        // A null foreign key list stays null in the copy.
        if (association.foreignKeys != null) {
            copy.foreignKeys = new ArrayList<>(association.foreignKeys);
        }
        return copy;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public List<ForeignKey> getForeignKeys() {
        return foreignKeys;
    }

    public void setForeignKeys(List<ForeignKey> foreignKeys) {
        this.foreignKeys = foreignKeys;
    }
}
