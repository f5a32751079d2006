/*
 * Wraps a single widget in an HTML fieldset whose legend shows the given text, and attaches the
 * child inside the fieldset element through ComplexPanel. The legend text is written as markup
 * into a font element, so any tags it contains are rendered.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.ui.ComplexPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Widget;

public class LegendWidget extends ComplexPanel {

    private Widget widget = null;

    public Widget getWidget() {
        return widget;
    }

    /**
     * Only replaces the stored reference; the widget already inside the fieldset is neither
     * removed nor swapped.
     */
    public void setWidget(Widget widget) {
        this.widget = widget;
    }

    public LegendWidget(String legend, Widget w) {

        // Create the panel element.
       widget = w;
        setElement(DOM.createFieldSet());
        Element e = DOM.createLegend();

        DOM.appendChild(getElement(), e);
        // This constructor styles the fieldset through the CSS class and gives the legend the
        // fixed gwt-legend class.
        getElement().setAttribute("class", "fieldset");

        HTML legendH = new HTML();
        legendH.setHTML(legend);

        legendH.setStyleName("gwt-legend");
        DOM.setInnerHTML(e, "<font class='gwt-legend'>" + legend + "</font>");

        // The legend element is appended first, so the child widget's element follows it inside
        // the fieldset.
        super.add(w, getElement());




    }
     public LegendWidget(String legend, Widget w, String style) {

        // Create the panel element.
       widget = w;
        setElement(DOM.createFieldSet());

        Element e = DOM.createLegend();

        DOM.appendChild(getElement(), e);
       // This variant draws the border inline instead of through a class, and the legend takes the
       // caller-supplied class.
       DOM.setStyleAttribute(getElement(), "border", "2px outset");

        HTML legendH = new HTML();
        legendH.setHTML(legend);

        legendH.setStyleName(style);
        DOM.setInnerHTML(e, "<font class='" + style + "'>" + legend + "</font>");

        super.add(w, getElement());




    }

}
