package com.rennero.common.fw.comm.util;

import java.util.HashMap;

/**
 * The communication settings of a contact (an outlet or branch) from comm_contact_defaults:
 * its outbound and inbound directories, one per process group (process group id -> directory).
 */
public class ContactDefaults {

    private String contactId = null;
    private String processGroupId = null;
    private HashMap<String, String> outBoundDir = new HashMap<String, String>();
    private HashMap<String, String> inBoundDir = new HashMap<String, String>();

    public ContactDefaults(String contactId, String processGroupId) {
        this.contactId = contactId;
        this.processGroupId = processGroupId;
    }

    public String getContactId() {
        return contactId;
    }

    public String getProcessGroupId() {
        return processGroupId;
    }

    /** @return process group id -> outbound directory */
    public HashMap getOutBoundDir() {
        return outBoundDir;
    }

    /** @return process group id -> inbound directory */
    public HashMap getInBoundDir() {
        return inBoundDir;
    }
}
