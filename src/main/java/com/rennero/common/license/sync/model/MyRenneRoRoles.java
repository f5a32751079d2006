/*
 * Reads SAM's role list through getMygofrugal_role and setMygofrugal_role, so the JSON key is
 * mygofrugal_role. The list starts empty, so a reply without that key yields no roles instead of
 * null.
 */
package com.rennero.common.license.sync.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Roles list returned by SAM for purpose=mygofrugal_role.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MyRenneRoRoles {

    private List<MyRenneRoRole> mygofrugalRole = new ArrayList<MyRenneRoRole>();

    public List<MyRenneRoRole> getMygofrugal_role() {
        return mygofrugalRole;
    }

    public void setMygofrugal_role(List<MyRenneRoRole> mygofrugalRole) {
        this.mygofrugalRole = mygofrugalRole;
    }
}
