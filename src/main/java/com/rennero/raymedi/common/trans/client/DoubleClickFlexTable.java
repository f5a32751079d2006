/*
 * Lets a FlexTable take double-click handlers by registering each one as a DOM handler for the
 * double-click event type on the table's element.
 */
package com.rennero.raymedi.common.trans.client;

import com.google.gwt.event.dom.client.DoubleClickEvent;
import com.google.gwt.event.dom.client.DoubleClickHandler;
import com.google.gwt.event.dom.client.HasDoubleClickHandlers;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FlexTable;

class DoubleClickFlexTable extends FlexTable
   implements   HasDoubleClickHandlers {
         /**
          * The returned registration removes just this handler.
          */
         public HandlerRegistration addDoubleClickHandler(DoubleClickHandler handler) {
                // DoubleClickEvent.getType() is a static method on the
		// DoubleClickEvent class and returns its DomEvent.Type
            return addDomHandler(handler, DoubleClickEvent.getType());
        }
    }
