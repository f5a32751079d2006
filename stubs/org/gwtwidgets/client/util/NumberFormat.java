/*
 * Stand-in for the GWT Widget Library (org.gwtwidgets.client.util.NumberFormat), which no
 * registry serves: fixed-precision number formatting with grouping, on GWT's i18n NumberFormat.
 */
package org.gwtwidgets.client.util;

public class NumberFormat {

    private int fixedPrecision = 2;

    public static NumberFormat getInstance() {
        return new NumberFormat();
    }

    public void setFixedPrecision(int digits) {
        this.fixedPrecision = digits;
    }

    /** Formats a number given as text, e.g. "1234.5" with precision 2 gives "1,234.50". */
    public String format(String number) {
        StringBuilder pattern = new StringBuilder("#,##0");
        if (fixedPrecision > 0) {
            pattern.append('.');
            for (int i = 0; i < fixedPrecision; i++) {
                pattern.append('0');
            }
        }
        return com.google.gwt.i18n.client.NumberFormat.getFormat(pattern.toString()).format(parseDouble(number));
    }

    /** Reads a number that may carry grouping commas. */
    public static double parseDouble(String number) {
        return Double.parseDouble(number.replaceAll(",", "").trim());
    }
}
