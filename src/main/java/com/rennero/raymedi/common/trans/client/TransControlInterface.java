/*
 * Callbacks a transaction control reports to, for clicks, changes and key presses, each tagged
 * with a type string and grid row and column.
 */
package com.rennero.raymedi.common.trans.client;

import com.google.gwt.user.client.ui.Widget;

public interface TransControlInterface {
    public void onClick(Widget sender, String type, 
        				int row, int col);
    public void onChange(Widget sender, String type, 
        				int row, int col);
    public void onKeyPress(Widget sender, char keyCode,
        int modifiers, String type, int row, int col);
}
