package com.rennero.raymedi.common.gwt.client;

/**
 * Debugging helpers usable in client code.
 */
public class DebugUtils {

	/**
	 * @return the exception, its stack and its causes as text
	 */
	public static String getStacktraceAsString(Throwable e) {
		StringBuffer sb = new StringBuffer();
		Throwable t = e;
		while (t != null) {
			if (t != e) {
				sb.append("Caused by: ");
			}
			sb.append(t.toString()).append('\n');
			StackTraceElement[] st = t.getStackTrace();
			if (st != null) {
				for (int i = 0; i < st.length; i++) {
					sb.append("\tat ").append(st[i]).append('\n');
				}
			}
			t = t.getCause() == t ? null : t.getCause();
		}
		return sb.toString();
	}
}
