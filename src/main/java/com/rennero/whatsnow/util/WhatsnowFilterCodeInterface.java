/*
 * Contract for named filters that turn request data and an argument string into a search
 * condition.
 */
package com.rennero.whatsnow.util;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>Custom filter code implementation
 * </p>
 */
public interface WhatsnowFilterCodeInterface {

    public String getSearchQueryFilter(HttpServletRequest request, String filtername, String filterArgStr) throws Exception;
}
