/*
 * Holds application text resources in a map keyed by lower-cased names, which updateApplResource
 * fills from DBReader query rows. Every lookup lower-cases its key too, so case does not matter.
 * Placeholders {0}, {1} and so on are replaced in order, either by given strings or by the text of
 * other resource keys. Each result is then passed through GWTUtil.convertStrToUnicode.
 */
package com.rennero.raymedi.common.gwt.client;

import java.util.ArrayList;
import java.util.HashMap;

public class ApplicationResourceInfo {

    private HashMap<String,String> applResource = new HashMap<String, String>();

    public void addResourceItem(String key,String value) {
        applResource.put(key.toLowerCase(), value);
    }

    public String getResourceItem(String key) {
        // A missing key returns null without conversion.
        String val =  applResource.get(key.toLowerCase());

        if( val != null ) {
            val = GWTUtil.convertStrToUnicode(val);
        }
        return val;
    }

    /**
     * Example: stored text "Saved {0} of {1}" with param ["3", "5"] gives "Saved 3 of 5"; the
     * replacement uses regex replaceAll, so a $ or a backslash in a value is read as a group
     * reference or escape.
     */
    public String getResourceItem(String key,ArrayList<String> param) {
        String paramVal = applResource.get(key.toLowerCase());
        if(paramVal != null) {
            int count = param.size();
            for(int lp=0;lp<count;lp++) {
                String val = param.get(lp);
                paramVal = paramVal.replaceAll("\\{" + lp + "\\}", val);
            }
        }
        return GWTUtil.convertStrToUnicode(paramVal);
    }

    /**
     * Each paramKey entry is itself a resource key whose stored text fills the placeholder; e.g.
     * paramKey ["ward"] puts the text stored under "ward" into {0}.
     */
    public String getSearchResourceItem(String key,ArrayList<String> paramKey) {
        String paramVal = applResource.get(key.toLowerCase());
        if(paramVal != null) {
            int count = paramKey.size();
            for(int lp=0;lp<count;lp++) {
                String val = paramKey.get(lp);
                val= applResource.get(val.toLowerCase());
                paramVal = paramVal.replaceAll("\\{" + lp + "\\}", val);
            }
        }
        return GWTUtil.convertStrToUnicode(paramVal);
    }

    /**
     * This static form works on a map the caller supplies; only the looked-up key is lower-cased,
     * so the caller's map must already use lower-case keys.
     */
    public static String  getResourceItem(HashMap applResource,String key,ArrayList<String> param) {
        String paramVal = (String)applResource.get(key.toLowerCase());
        if(paramVal != null) {
            int count = param.size();
            for(int lp=0;lp<count;lp++) {
                String val = param.get(lp);
                paramVal = paramVal.replaceAll("\\{" + lp + "\\}", val);
            }
        }
        return GWTUtil.convertStrToUnicode(paramVal);
    }

    public void updateApplResource(String tranno) {

        HashMap<String, String> resource = new HashMap<String, String>();

        // The ajax_id picks one of four queries, offline or online and with or without a
        // transaction number; null, empty or "0" count as none, e.g. online "0" gives
        // applResource, while "42" gives applResourceTranID with tranid 42.
        if (GearsUtil.isOffline()){
            if (tranno == null || tranno.length() == 0 || "0".equalsIgnoreCase(tranno)) {
                resource.put("ajax_id", "applResourceOffline");
            } else {
                resource.put("ajax_id", "applResourceOfflineTranID");
                resource.put("tranid", tranno);
            }
        } else{
            if (tranno == null || tranno.length() == 0 || "0".equalsIgnoreCase(tranno)) {
                resource.put("ajax_id", "applResource");
            } else {
                resource.put("ajax_id", "applResourceTranID");
                resource.put("tranid", tranno);
            }
        }
        resource.put("limit", "-1");
        DBReader db = GearsUtil.getDBReaderInstance();
        ArrayList<ArrayList<String>> applresource = db.getResult(resource).getData();
        int count = applresource.size();
        // Each row supplies the key in column 0 and the text in column 1; rows are merged into the
        // existing map, so entries not returned stay and a repeated key keeps the last row's text.
        for (int i = 0; i < count; i++) {
            ArrayList<String> row = applresource.get(i);
            applResource.put(row.get(0).toLowerCase(), row.get(1));
        }
    }


}
