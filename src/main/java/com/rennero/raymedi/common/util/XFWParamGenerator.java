package com.rennero.raymedi.common.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.webmacro.Context;
import org.webmacro.WM;
import org.webmacro.WebMacro;
import org.webmacro.engine.StringTemplate;

/**
 * Fills the parameters of an outbound or inbound run from a parameter master: the rows of
 * erp_param_info with that PARAM_MASTER_ID, in PARAM_ORDER, each a PARAM_NAME and a
 * PARAM_QUERY (a WebMacro template over the parameters so far) whose first value becomes the
 * parameter. A parameter the caller already gave is kept.
 */
public final class XFWParamGenerator {

    private static Logger logger = Logger.getLogger("XFWParamGenerator.class");

    private XFWParamGenerator() {
    }

    public static void paramGeneration(String paramMasterId, HashMap paramvalues, Connection connection) throws Exception {
        if (paramMasterId == null || paramMasterId.trim().length() == 0 || "0".equals(paramMasterId.trim())) {
            return;
        }
        ArrayList<String[]> params = new ArrayList<String[]>();
        ResultSet rs = DatabaseUtil.getResultSet(connection, "select PARAM_NAME,PARAM_QUERY from erp_param_info where PARAM_MASTER_ID="
                + Integer.parseInt(paramMasterId.trim()) + " order by PARAM_ORDER");
        try {
            while (rs.next()) {
                params.add(new String[] {rs.getString("PARAM_NAME"), rs.getString("PARAM_QUERY")});
            }
        } finally {
            DatabaseUtil.closeStatement(rs);
        }
        for (String[] param : params) {
            if (paramvalues.get(param[0]) != null) {
                continue;
            }
            WebMacro wm = new WM();
            Context context = wm.getContext();
            for (Iterator it = paramvalues.keySet().iterator(); it.hasNext();) {
                Object key = it.next();
                context.put((String) key, paramvalues.get(key));
            }
            StringTemplate st = new StringTemplate(wm.getBroker(), param[1]);
            st.parse();
            String query = st.evaluateAsString(context);
            String value = DatabaseUtil.getString(connection, query);
            paramvalues.put(param[0], value == null ? "" : value);
            logger.log(Level.FINE, "param " + param[0] + "=" + value);
        }
    }
}
