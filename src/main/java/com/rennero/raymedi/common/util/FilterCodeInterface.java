package com.rennero.raymedi.common.util;

import javax.servlet.http.HttpServletRequest;

/**
 * A report search filter registered with WebUtil.registerFilterCodeInterface:
 * its HTML, the request parameters it exports and the SQL condition it adds.
 */
public interface FilterCodeInterface {

    String[] getExportedParamList(String filtername);

    String getWebFilterHtml(HttpServletRequest request, String filtername, String filterArgStr) throws Exception;

    String getSearchQueryFilter(HttpServletRequest request, String filtername, String filterArgStr, String columnName) throws Exception;
}
