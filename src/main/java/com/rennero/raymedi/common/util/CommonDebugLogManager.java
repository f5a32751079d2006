package com.rennero.raymedi.common.util;

/**
 * The debug switches of the common code. Each is on when the system property
 * raymedi.debug.&lt;name&gt; is "true" (e.g. -Draymedi.debug.mfw_debug=true).
 */
public class CommonDebugLogManager implements CommonDebugInterface {

    public static boolean mfw_debug = isOn("mfw_debug");
    public static boolean license_debug = isOn("license_debug");
    public static boolean request_response_debug = isOn("request_response_debug");

    private static boolean isOn(String name) {
        return "true".equalsIgnoreCase(System.getProperty("raymedi.debug." + name));
    }

    public String getDebugManagerName() {
        return "common";
    }
}
