/*
 * Stand-in for the GWT Widget Library (org.gwtwidgets.client.util.SimpleDateFormat), which no
 * registry serves: java.text.SimpleDateFormat-style patterns on GWT's DateTimeFormat.
 */
package org.gwtwidgets.client.util;

import java.util.Date;

import com.google.gwt.i18n.client.DateTimeFormat;

public class SimpleDateFormat {

    private final String pattern;

    public SimpleDateFormat(String pattern) {
        this.pattern = pattern;
    }

    public String format(Date date) {
        return DateTimeFormat.getFormat(pattern).format(date);
    }

    public Date parse(String text) {
        return DateTimeFormat.getFormat(pattern).parse(text);
    }
}
