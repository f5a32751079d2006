/*
 * Holds a users list of AddonUser entries; the list stays null until setUsers is called, and
 * toString prints it as is.
 */
package com.rennero.common.license.sync.model;

import java.util.List;

public class AddonUserDtl {

    private List<AddonUser> users = null;

    public List<AddonUser> getUsers() {
        return users;
    }

    public void setUsers(List<AddonUser> users) {
        this.users = users;
    }

    @Override
    public String toString() {
        return "AddonUserDtl{users=" + users + '}';
    }
}
