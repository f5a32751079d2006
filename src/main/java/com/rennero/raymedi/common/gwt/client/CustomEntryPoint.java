/*
 * On module load, loads properties through GWTUtil and registers for window close events, then
 * hands control to the subclass.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.WindowCloseListener;

public abstract class CustomEntryPoint implements EntryPoint,WindowCloseListener{

    public void onModuleLoad() {

        GWTUtil.loadParamPropsToHQ();
        GWTUtil.loadServerHQProps();
        Window.addWindowCloseListener(this);
        // Runs last, so subclasses start with properties loaded and the listener in place.
        customModuleLoad();
    }

    public void onWindowClosed() {
    }

    public String onWindowClosing() {
        return "";
    }

    public abstract void customModuleLoad();
}
