/*
 * Stand-in for the GWT Widget Library (org.gwtwidgets.client.util.Location), which no
 * registry serves: the page URL and its query parameters, read through GWT's Window.Location.
 */
package org.gwtwidgets.client.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gwt.user.client.Window;

public class Location {

    public String getHref() {
        return Window.Location.getHref();
    }

    public String getParameter(String name) {
        return Window.Location.getParameter(name);
    }

    /** Parameter name to its (first) value. */
    public Map<String, String> getParameterMap() {
        Map<String, String> map = new HashMap<String, String>();
        for (Map.Entry<String, List<String>> e : Window.Location.getParameterMap().entrySet()) {
            map.put(e.getKey(), e.getValue().isEmpty() ? null : e.getValue().get(0));
        }
        return map;
    }
}
