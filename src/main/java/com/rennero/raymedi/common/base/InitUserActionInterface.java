package com.rennero.raymedi.common.base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Product hook run once a user has logged in, to set up the user's session
 * (registered through SetupConfig.setInitUserActionInterface).
 */
public interface InitUserActionInterface {

    void initUserAction(HttpServletRequest request, HttpServletResponse response) throws Exception;
}
