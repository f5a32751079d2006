package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.user.client.ui.Button;

/**
 * Listener to be implemented to listen the Date Picker closing events. 
 */

public interface DateCloseListener
{
    /**
     * Receives the DateField whose picker closed and the Button passed as selected.
     */
    public void onDateClose(DateField dateField,Button selectedBtn);
}
