/*
 * Keeps one widget's value computed from an equation over other widgets. The constructor splits
 * the equation on operator characters, maps each fragment to a widget from the given map (null for
 * literals), and listens for changes on those widgets. Each change substitutes the current values
 * into the equation, evaluates it through GWTUtil, writes the result into the target widget and
 * notifies the registered equation listeners.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.user.client.ui.ChangeListener;
import com.google.gwt.user.client.ui.SourcesChangeEvents;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EquationProcessor implements ChangeListener {
	
	
/* This class helps to find the values from different widgets according to the equation provided */
	
	
	private HashMap<String,Widget> widget = new HashMap<String,Widget>();
	
	String eqn;
	Widget src;
	ColumnData cd;

	
	public EquationProcessor(Widget h, String s, Map local_widgets, ColumnData columnData) {
		src = h;
		eqn = s;
		cd = columnData;

		// This operator set matches the one in substitute; if the two differ, the fragments stored
		// here will not line up with the fragments replaced there.
		String[] operand = eqn.split("[-%^\\/*()+}=?:|&]");
		if (operand != null) {
			for (int k = 0; k < operand.length; k ++) {
				String op = operand[k];
				if (GWTUtil.isNonNullString(op)) {
					Widget ww = (Widget)local_widgets.get(op);
					widget.put(op, ww);
					if (ww instanceof SourcesChangeEvents) {
						SourcesChangeEvents sc = (SourcesChangeEvents) ww;
						sc.addChangeListener(this);
					}
				}
			}		
		}
	}
	/**
	 * Any bound widget with an empty value stops the update and leaves the target unchanged. A
	 * fragment without a widget is checked by evaluating it as a variable initialiser; if that
	 * throws, an alert is shown and the update stops.
	 */
	public void onChange(Widget s) {
		Iterator i = widget.keySet().iterator();
		String v_eqn = eqn;
		HashMap<String,String> vals = new HashMap<String,String>();
		
		
		while (i.hasNext()) {			
			String name = (String) i.next();
			Widget w = widget.get(name);
			if (w != null){
				String val = GWTUtil.getWidgetValue(w);
				if (GWTUtil.isNonNullString(val)) {
						vals.put(name, val);
				} else {
					return;
				}
			} else {
				// probably a literal
				try {
					GWTUtil.evalStr("var isthisliteral=" + name + ";");
				} catch (Throwable e) {
					GWTUtil.alert("No widget available for the equation fragment " + name + ".", e);
					return;
				}
			}
		}
		
		v_eqn = substitute(eqn, vals);
		
		if (GWTUtil.isNonNullString(v_eqn)) {
			try {
				String iv = GWTUtil.getWidgetValue(src);
				double d =GWTUtil.getTwoDecimalPlaces(GWTUtil.eval(v_eqn));
				GWTUtil.setWidgetValue(src,d+"");
				for (EquationListener eql : equationListeners) {
					eql.valueChanged(iv,d+"",s, cd);
				}
					
			} catch (Exception e) {
				GWTUtil.alert("error occured while finding the value of " + eqn + "\n eqn for eval = " + v_eqn, e);
			}
		}
	}           
	
	private static String substitute(String eqn, Map<String,String> vals) {
		StringBuilder sb = new StringBuilder();
		int start = 0;
		for (int k = 0; k <= eqn.length(); k++) {
			// Example: with vals qty=3 and price=2.5, qty*price becomes 3*2.5, and a fragment with
			// no value, such as a literal 100, is copied unchanged.
			if (k == eqn.length() || "-%^/*()+}=?:|&".indexOf(eqn.charAt(k)) >= 0) {
				String op = eqn.substring(start, k);
				String val = vals.get(op);
				// A quoted fragment such as 'code' is replaced by the value of code as an escaped
				// string literal; the length check leaves '' itself untouched.
				String inner = op.length() > 2 && op.startsWith("'") && op.endsWith("'") ? op.substring(1, op.length() - 1) : null;
				if (val != null) {
					sb.append(toOperand(val));
				} else if (inner != null && vals.containsKey(inner)) {
					sb.append("'").append(escapeJs(vals.get(inner))).append("'");
				} else {
					sb.append(op);
				}
				if (k < eqn.length()) {
					sb.append(eqn.charAt(k));
				}
				start = k + 1;
			}
		}
		return sb.toString();
	}

	private static String toOperand(String val) {
		String v = val.trim();
		// Numbers and true or false go in bare, so 12.5 stays 12.5, while any other value such as
		// abc becomes the literal 'abc'.
		if (v.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?") || "true".equals(v) || "false".equals(v)) {
			return v;
		}
		return "'" + escapeJs(val) + "'";
	}

	private static String escapeJs(String val) {
		// Backslashes are doubled first, so the escapes added after them are not doubled again.
		return val.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
				.replace("\n", "\\n").replace("\r", "\\r")
				.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
	}

	private static String quoteReplacement(String s) {
		return s.replace("\\", "\\\\").replace("$", "\\$");
	}

	ArrayList<EquationListener> equationListeners = new ArrayList<EquationListener>();
	
	public void addEquationListener(EquationListener e) {
		equationListeners.add(e);
	}
	
	public void removeEquationListener(EquationListener e) {
		equationListeners.remove(e);
	}

}
