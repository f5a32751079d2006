/*
 * One SAM role as id and name strings, both null until set. Extra JSON keys in a role entry are
 * ignored rather than failing the read.
 */
package com.rennero.common.license.sync.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A role defined in SAM (get_master_data.php?purpose=mygofrugal_role).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MyRenneRoRole {

    private String id = null;
    private String name = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
