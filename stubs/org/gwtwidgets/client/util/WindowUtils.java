/*
 * Stand-in for the GWT Widget Library (org.gwtwidgets.client.util.WindowUtils), which no
 * registry serves: access to the browser window's location.
 */
package org.gwtwidgets.client.util;

public class WindowUtils {

    public static Location getLocation() {
        return new Location();
    }
}
