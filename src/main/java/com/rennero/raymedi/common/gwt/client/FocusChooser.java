package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.user.client.ui.Widget;

/** An interface implemented by subclasses of FocusWidget that want to
 * control the escape from a widget that is supposed to contain it */
public interface FocusChooser {
	/**
	 * Each returns whether focus may leave or enter the widget.
	 */
	boolean canFocusOut(Widget sender);
	boolean canFocusIn(Widget sender);
}
