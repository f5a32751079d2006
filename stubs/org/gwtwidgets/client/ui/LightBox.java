/*
 * Stand-in for the GWT Widget Library (org.gwtwidgets.client.ui.LightBox), which no
 * registry serves: puts a popup in a light box, i.e. the page behind it is dimmed while it shows.
 */
package org.gwtwidgets.client.ui;

import com.google.gwt.user.client.ui.PopupPanel;

public class LightBox {

    public LightBox(PopupPanel popup) {
        popup.setGlassEnabled(true);
    }
}
