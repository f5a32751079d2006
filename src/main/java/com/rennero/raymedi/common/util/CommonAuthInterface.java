package com.rennero.raymedi.common.util;

import javax.servlet.http.HttpServletRequest;

/**
 * The product's authorisation check for menus and pages (class named by
 * WebUtil.CommonAuthInterfaceClassName).
 */
public interface CommonAuthInterface {

    /**
     * True lets the request through; the check itself belongs to the implementing product.
     */
    boolean isAuthorizedRequest(HttpServletRequest request);
}
