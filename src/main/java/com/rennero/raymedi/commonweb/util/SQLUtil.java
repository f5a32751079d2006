/*
 * Turns database column names into display titles.
 */
package com.rennero.raymedi.commonweb.util;

public class SQLUtil {

	/**
	 * Turns a column alias such as RETAIL_OUTLET_ID into the title shown on screen ("Retail Outlet Id").
	 */
	public static String getTitleForDisplay(String columnName) {
		if (columnName == null) {
			return "";
		}
		String name = columnName.trim();
		// Only the part after the last dot is kept, so t.RETAIL_OUTLET_ID becomes
		// RETAIL_OUTLET_ID; a trailing dot, as in a., is left in place.
		int dot = name.lastIndexOf('.');
		if (dot >= 0 && dot < name.length() - 1) {
			name = name.substring(dot + 1);
		}
		name = name.replace('"', ' ').replace('`', ' ').replace('_', ' ').trim();
		StringBuilder title = new StringBuilder(name.length());
		// A run of spaces counts as one gap, so A__B gives A B, and each word is capitalised with
		// the rest lower-cased.
		boolean wordStart = true;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c == ' ') {
				if (!wordStart) {
					title.append(c);
				}
				wordStart = true;
			} else {
				title.append(wordStart ? Character.toUpperCase(c) : Character.toLowerCase(c));
				wordStart = false;
			}
		}
		return title.toString();
	}
}
