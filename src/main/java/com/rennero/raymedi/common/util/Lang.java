/*
 * Looks up UI texts by key in a resource bundle that is loaded once, on first use, and then shared
 * by all callers. get falls back to the key itself and logs it when the text is missing.
 * getWithArgs fills MessageFormat placeholders such as {0} in the text found, or in the key when
 * none was found.
 */
package com.rennero.raymedi.common.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * UI text lookup. The texts ship in the resource bundle
 * com/rennero/raymedi/common/util/LangResources.properties; a missing key
 * is shown as the key itself.
 */
public final class Lang {

    private static Logger logger = Logger.getLogger("Lang.class");

    public static final String BUNDLE_NAME = "com.rennero.raymedi.common.util.LangResources";

    private static ResourceBundle bundle = null;

    private Lang() {
    }

    /**
     * Synchronized so that concurrent first calls load the bundle only once;
     * ResourceBundle.getBundle picks the default locale.
     */
    private static synchronized ResourceBundle getBundle() {
        if (bundle == null) {
            bundle = ResourceBundle.getBundle(BUNDLE_NAME);
        }
        return bundle;
    }

    public static String get(String key) {
        try {
            return getBundle().getString(key);
        } catch (MissingResourceException ex) {
            logger.log(Level.INFO, "Missing UI text: " + key);
            return key;
        }
    }

    public static String getWithArgs(String key, String... args) {
        // The cast spreads the strings as separate arguments, so getWithArgs(k, "a", "b") fills
        // {0} with a and {1} with b.
        return MessageFormat.format(get(key), (Object[]) args);
    }
}
