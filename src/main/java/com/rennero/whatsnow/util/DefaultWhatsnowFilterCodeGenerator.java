package com.rennero.whatsnow.util;

import javax.servlet.http.HttpServletRequest;

/**
 * Fallback for filter names with no registered implementation; it contributes no condition.
 */
public class DefaultWhatsnowFilterCodeGenerator implements WhatsnowFilterCodeInterface {

    public void initialize() {
        // Registers this instance under "default" only when initialize is called.
        WhatsnowUtil.registerFilterCodeInterface("default", this);
    }

    /**
     * <p>Default filter; produces no search condition.
     * </p>
     *
     * @param request Where filter information is received
     * @param filtername Filter to use to get search query
     * @param filterArgStr Information needed to generate the search query
     *
     * @return Always null
     *
     * @throws Exception
     */
    @Override
    public String getSearchQueryFilter(HttpServletRequest request, String filtername, String filterArgStr) throws Exception {
        // Null makes generateSearchQueryFilter skip this entry without adding an AND.
        return null;
    }
}
