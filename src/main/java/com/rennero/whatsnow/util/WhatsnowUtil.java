package com.rennero.whatsnow.util;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class WhatsnowUtil {

    private static final Logger LOGGER = Logger.getLogger("WhatsnowUtil.class");
    /**
     * Values are stored as Object and cast back to WhatsnowFilterCodeInterface on lookup.
     */
    private static Map<String, Object> filterCodeHt = new HashMap<String, Object>();

    /**
     * <p>Function used to register global (default) filter codes.
     * A second registration of the same name with a different class
     * is logged and ignored.
     * </p>
     *
     * @param filtername Code of the filter
     * @param fi A filter interface
     */
    public static void registerFilterCodeInterface(String filtername, WhatsnowFilterCodeInterface fi) {
        Object fie = filterCodeHt.get(filtername);
        // Re-registering a name with the same class silently keeps the first instance.
        if (fie == null) {
            filterCodeHt.put(filtername, fi);
        } else if (!fie.getClass().equals(fi.getClass())) {
            Exception ex = new Exception("Duplicate filtename='" + filtername + "' exists.");
            LOGGER.log(Level.SEVERE, "exception", ex);
        }
    }

    /**
     * <p>Builds a search condition by joining with AND the conditions
     * produced by the registered filter of each entry.
     * </p>
     *
     * @param customFilterList Filter definitions, each of the form
     * name or name#arguments.
     * @param request Stores all custom filter related information.
     *
     * @return The combined search condition, or null if no filter
     * produced a condition.
     *
     * @throws Exception
     */
    public static String generateSearchQueryFilter(String[] customFilterList, HttpServletRequest request) throws Exception {
        StringBuilder sb = new StringBuilder();
        boolean b = false;
        String filtername;
        String filterArgStr;
        for (String customFilter : customFilterList) {
            // Requires m > 0, so an entry starting with '#' is taken whole as the name.
            // "dept#10_DYNCATLOVx" gives name "dept" and arguments "10".
            int m = customFilter.indexOf('#');
            if (m > 0) {
                filtername = customFilter.substring(0, m);
                filterArgStr = customFilter.substring(m + 1);
                // The suffix is cut only when found past index 0; arguments that start with
                // "_DYNCATLOV" are kept whole.
                if (filterArgStr.indexOf("_DYNCATLOV") > 0) {
                    filterArgStr = filterArgStr.substring(0, filterArgStr.indexOf("_DYNCATLOV"));
                }
            } else {
                filtername = customFilter;
                filterArgStr = null;
            }
            // Blank names are skipped, but other names are looked up untrimmed.
            if ("".equals(filtername.trim())) {
                continue;
            }
            WhatsnowFilterCodeInterface fi = (WhatsnowFilterCodeInterface) filterCodeHt.get(filtername);
            if (fi == null) {
                fi = new DefaultWhatsnowFilterCodeGenerator();
            }
            String s = null;
            try {
                s = fi.getSearchQueryFilter(request, filtername, filterArgStr);
            } catch (Exception ex) {
                // Logs the failing entry and the whole list, then rethrows the same exception.
                LOGGER.log(Level.INFO, "Debug Information:");
                LOGGER.log(Level.INFO, "  filtername=" + filtername);
                LOGGER.log(Level.INFO, "  filterArgStr=" + filterArgStr);
                LOGGER.log(Level.INFO, " customer filter list:::");
                for (int k = 0; k < customFilterList.length; k++) {
                    LOGGER.log(Level.INFO, "      custom_filter_list[" + k + "] = " + customFilterList[k]);
                }
                throw ex;
            }
            if (s != null) {
                // b marks that a condition was already added. Results "x=1" and "y=2" give "x=1
                // AND y=2", with no parentheses added.
                if (b) {
                    sb.append(" AND ");
                } else {
                    b = true;
                }
                sb.append(s);
            }
        }
        // An empty list, or one where every filter returned null, yields null rather than an empty
        // string.
        if (!b) {
            return null;
        } else {
            return sb.toString();
        }
    }
}
