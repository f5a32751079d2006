/*
 * Drop-down list used as an editor inside a GFTGrid, paired with a TransTextBox that tracks the
 * grid's current row and column. Each constructor registers the list as its own focus, change,
 * key-press and key-down handler, so these events come back into this class. Keys other than up
 * and down are forwarded to the text box. Selection changes are reported to the grid's widget
 * control along with the grid name and the text box's current cell. A blur that the text box has
 * flagged as a close event sends focus back to that cell. The text box is either set directly or
 * taken from the grid on first focus.
 */
package com.rennero.raymedi.common.trans.client;

import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.ChangeListener;
import com.google.gwt.user.client.ui.FocusListener;
import com.google.gwt.user.client.ui.KeyboardListener;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.Widget;

public class TransListBox extends ListBox implements FocusListener, KeyboardListener, ChangeListener, KeyDownHandler,
                KeyPressHandler {

        /**
         * Grid that owns this list; it receives change notifications through its widget control
         * and restores cell focus after a flagged blur.
         */
        GFTGrid flexTable = null;

        /**
         * Supplies the current row and column and receives forwarded keys; the key, change and
         * blur handlers use it without a null check, so it must be set through the setter or by
         * onFocus before those events arrive.
         */
        TransTextBox controlTextBox = null;

        private String listStyleName = "tran-ListBox";

        /**
         * @param flexTable
         *                The flexTable to set.
         */
        public void setFlexTable(GFTGrid flexTable) {
                this.flexTable = flexTable;
        }

        /**
         * @return Returns the flexTable.
         */
        public GFTGrid getFlexTable() {
                return flexTable;
        }

        public void setControlTextBox(TransTextBox controlTextBox) {
                this.controlTextBox = controlTextBox;
        }

        public TransTextBox getControlTextBox() {
                return controlTextBox;
        }

        public TransListBox(GFTGrid flexTable) {
                addFocusListener(this);
                addChangeListener(this);
                addKeyPressHandler(this);
                addKeyDownHandler(this);
                setStyleName(listStyleName);
                this.flexTable = flexTable;
        }

        public TransListBox(GFTGrid flexTable, String listStyleName) {
                addFocusListener(this);
                addChangeListener(this);
                addKeyPressHandler(this);
                addKeyDownHandler(this);
                this.listStyleName = listStyleName;
                setStyleName(listStyleName);
                this.flexTable = flexTable;
        }

        /*
         * Up and down keys stay with the list box for moving the selection;
         * every other key goes to the controlling text box.
         */
        public void onKeyDown(Widget sender, char keyCode, int modifiers) {
                if (!(keyCode == KeyboardListener.KEY_DOWN || keyCode == KeyboardListener.KEY_UP)) {
                        controlTextBox.onKeyDown(sender, keyCode, modifiers);
                }
        }

        protected void onLoad() {
                super.onLoad();
        }

        public void onKeyPress(Widget sender, char keyCode, int modifiers) {

                switch (keyCode) {
                case KeyboardListener.KEY_ENTER:
                case KEY_DOWN:
                case KEY_UP:
                case KEY_RIGHT:
                case KEY_LEFT:
                        break;
                }
        }

        public void onFocus(Widget sender) {

                // The grid's text box is used only when none was set, so an earlier
                // setControlTextBox call takes precedence.
                if (controlTextBox == null) {
                        controlTextBox = flexTable.getTextBox();
                }
        }

        public void onLostFocus(Widget sender) {
        }

        public void onKeyUp(Widget sender, char keyCode, int modifiers) {
        }

        public void onChange(Widget sender) {

                // Without a widget control the change is not reported anywhere.
                if (flexTable.getWidgetControl() != null) {
                        flexTable.getWidgetControl().onChange(sender, flexTable.getGridName(),
                                controlTextBox.getCurrentRow(), controlTextBox.getCurrentCol());
                }
        }

        public void setValue(String value) {
                // Selects the first item whose value matches and leaves the current selection
                // unchanged when none does; value must be non-null because equals is called on it.
                for (int i = 0; i < this.getItemCount(); i++)
                        if (value.equals(this.getValue(i))) {
                                setSelectedIndex(i);
                                break;
                        }
        }

        public int getIndex(String value) {
                // Starting at 0 means a value that is not found and a match on the first item both
                // return 0.
                int ind = 0;

                for (int i = 0; i < this.getItemCount(); i++)
                        if (value.equals(this.getValue(i))) {
                                ind = i;
                                break;
                        }

                return ind;
        }

        public void onBrowserEvent(Event event) {

                int type = event.getTypeInt();
                // Only a blur while the text box's close flag is set is intercepted; every other
                // event, including an unflagged blur, goes to ListBox so the registered handlers
                // still fire.
                if ((com.google.gwt.user.client.Event.ONBLUR == type) && (controlTextBox.getCloseEvent())) {
                        DOM.eventPreventDefault(event);
                        // Clearing the flag lets the next blur be handled normally.
                        controlTextBox.setCloseEvent(false);

                        // Focus is restored only when the text box belongs to this same grid,
                        // since its row and column refer to that grid's cells.
                        if (flexTable == controlTextBox.getFlexTable())
                                flexTable.setWidgetFocus(controlTextBox.getCurrentRow(), controlTextBox.getCurrentCol());
                } else
                        super.onBrowserEvent(event);
        }

        public void setListStyleName(String listStyleName) {
                this.listStyleName = listStyleName;
                // setStyleName replaces the widget's existing style names rather than adding to
                // them.
                setStyleName(listStyleName);
        }

        public void onKeyPress(KeyPressEvent event) {

                int keyCode = event.getNativeEvent().getKeyCode();
                switch (keyCode) {
                case KeyboardListener.KEY_ENTER:
                case KEY_DOWN:
                case KEY_UP:
                case KEY_RIGHT:
                case KEY_LEFT:
                        break;
                }

        }

        public void onKeyDown(KeyDownEvent event) {

                int keyCode = event.getNativeEvent().getKeyCode();

                int modifiers = 0;

                // Only one modifier is passed on, chosen in this priority order, so Shift plus
                // Ctrl yields 1. The values match KeyboardListener's MODIFIER_META,
                // MODIFIER_SHIFT, MODIFIER_CTRL and MODIFIER_ALT constants.
                if (event.isMetaKeyDown()) {
                        modifiers = 8;
                } else if (event.isShiftKeyDown()) {
                        modifiers = 1;
                } else if (event.isControlKeyDown()) {
                        modifiers = 2;
                } else if (event.isAltKeyDown()) {
                        modifiers = 4;
                } else {
                        modifiers = 0;
                }

                // The native key code is narrowed to char to fit the older listener-style
                // onKeyDown signature that the text box exposes.
                if (!((char) keyCode == KeyboardListener.KEY_DOWN || (char) keyCode == KeyboardListener.KEY_UP)) {
                        controlTextBox.onKeyDown((Widget) event.getSource(), (char) keyCode, modifiers);
                }
        }

}
