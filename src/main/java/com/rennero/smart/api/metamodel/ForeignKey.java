package com.rennero.smart.api.metamodel;

/**
 * A column of the child table (fk) that refers to a column of the parent table (refKey).
 */
public class ForeignKey {

    private String fk;
    private String refKey;

    public String getFk() {
        return fk;
    }

    public void setFk(String fk) {
        this.fk = fk;
    }

    public String getRefKey() {
        return refKey;
    }

    public void setRefKey(String refKey) {
        this.refKey = refKey;
    }
}
