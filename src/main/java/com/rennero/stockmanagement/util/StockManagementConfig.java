/*
 * Holds module settings loaded once from a properties file in the web app, and exposes them
 * through a static accessor used across the module.
 */
package com.rennero.stockmanagement.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.ServletContext;

public class StockManagementConfig {

    private static Properties _properties = new Properties();

    /**
     * Replaces the shared Properties object. Until this runs, props() returns an empty set, so any
     * lookup yields null or its default.
     */
    public static void init(ServletContext context) {
        try {
            InputStream input = context.getResourceAsStream("/WEB-INF/lib/stockmanagement.properties");
            _properties = new Properties();
            _properties.load(input);
        } catch (IOException e) {
            // A read failure is rethrown as an error, so startup fails instead of continuing
            // without config.
            throw new ExceptionInInitializerError(e);
        }
    }

    public static Properties props() {
        return _properties;
    }
}
