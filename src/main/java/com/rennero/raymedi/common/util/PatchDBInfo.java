package com.rennero.raymedi.common.util;

import java.util.Vector;

/**
 * The outcome of comparing the data dictionaries with one database: the id of the
 * database (its name) and the statements (StringBuilder each) that bring it in line.
 */
public class PatchDBInfo {

    public String id = null;
    public Vector command_vec = new Vector();
}
