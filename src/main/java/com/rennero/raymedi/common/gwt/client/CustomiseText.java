/*
 * Combines the text, focus, naming and keyboard-listener contracts into one type for the generic
 * wrapper panel.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.user.client.ui.HasFocus;
import com.google.gwt.user.client.ui.HasName;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.KeyboardListener;

public interface CustomiseText<T> extends HasText,HasFocus,HasName,KeyboardListener {    
}
