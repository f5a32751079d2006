/*
 * Check box that sits in a transaction grid and passes its keystrokes to the shared TransTextBox.
 * If no text box was assigned, it takes the grid's text box on first focus. Each key down sets the
 * box's close flag and forwards the key. onBrowserEvent then swallows the next key press or blur
 * while that flag is set, and after a blur it puts focus back on the text box's current cell when
 * both belong to the same grid. All other events go to the normal CheckBox handling.
 */
package com.rennero.raymedi.common.trans.client;

import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.FocusListener;
import com.google.gwt.user.client.ui.KeyboardListener;
import com.google.gwt.user.client.ui.Widget;

public class TransCheckBox extends CheckBox implements 
    FocusListener, KeyboardListener, KeyPressHandler, KeyDownHandler{
    /**
     * Grid the check box belongs to; onFocus reads the shared text box from it, and the blur path
     * compares it with the text box's grid.
     */
    GFTGrid flexTable = null;
    /**
     * Filled by setControlTextBox or lazily by onFocus; it must be set before a key press or blur
     * reaches onBrowserEvent.
     */
    TransTextBox controlTextBox = null;

    public void setFlexTable(GFTGrid flexTable) {
        this.flexTable = flexTable;
    }

    public GFTGrid getFlexTable() {
        return flexTable;
    }

    public void setControlTextBox(TransTextBox controlTextBox) {
        this.controlTextBox = controlTextBox;
    }

    public TransTextBox getControlTextBox() {
        return controlTextBox;
    }

    private String checkStyleName = "tran-CheckBox";
    /**
     * Registers itself for key-press, key-down and focus events, with default style class
     * "tran-CheckBox".
     */
    public TransCheckBox(GFTGrid flexTable) {
        super();
        this.addKeyPressHandler(this);
        this.addKeyDownHandler(this);
        this.addFocusListener(this);
        this.setStyleName(checkStyleName);
        this.flexTable = flexTable;
    }

    public TransCheckBox(GFTGrid flexTable,String checkStyleName) {
        super();
        this.addKeyPressHandler(this);
        this.addKeyDownHandler(this);
        this.addFocusListener(this);
        this.checkStyleName = checkStyleName;
        this.setStyleName(checkStyleName);        
        this.flexTable = flexTable;
    }

    

    /**
     * Listener-style form of the key-down path: set the flag, then forward.
     */
    public void onKeyDown(Widget sender, char keyCode, int modifiers) {

        controlTextBox.setCloseEvent(true);
        controlTextBox.onKeyDown(sender, keyCode, modifiers);
    }


    @Override
    protected void onLoad() {
        super.onLoad();
    }

    /**
     * An explicitly set text box is kept; the grid's text box is used only when none was assigned.
     */
    public void onFocus(Widget sender) {
        if(this.controlTextBox == null){
            this.controlTextBox = this.flexTable.getTextBox();
        }
    }

    public void onLostFocus(Widget sender) {
    }
    
    public void onKeyPress(Widget sender, char keyCode, int modifiers) {
        switch (keyCode) {                      
            case KEY_UP:
            case KEY_RIGHT:
            case KEY_DOWN:
            case KEY_LEFT:
            case KEY_ENTER:
                //ignore enter case, the key down event has already handled
                return;
            default:
        }
    }


    public void onKeyUp(Widget sender, char keyCode, int modifiers) {
    }
    
    
    /**
     * The event type is tested before controlTextBox is read, so other events never touch it.
     * Suppressed events are not passed to super, so the check box's own handlers never see them.
     */
    public void onBrowserEvent(Event event) { 
        // Suppress the key press that follows a key down already passed to the text box
        if (Event.ONKEYPRESS == event.getTypeInt() && 
                controlTextBox.getCloseEvent()) {
              DOM.eventPreventDefault(event);
              controlTextBox.setCloseEvent(false);
        }else if(Event.ONBLUR == event.getTypeInt() && 
                controlTextBox.getCloseEvent()){
            // The blur is swallowed and the flag cleared, so the forwarded key is not followed by
            // normal blur handling.
            DOM.eventPreventDefault(event);
              controlTextBox.setCloseEvent(false);
              // Focus goes back to the text box's current row and column only when the check box
              // and the text box share the same grid.
              if(this.flexTable ==  this.controlTextBox.getFlexTable())
                this.flexTable.setWidgetFocus(this.controlTextBox.getCurrentRow(), 
                        this.controlTextBox.getCurrentCol());
        }else{
            // Reached for every event type other than a flagged key press or blur, including the
            // key-down that sets the flag.
            super.onBrowserEvent(event);
        }
        
    }

    /**
     * Replaces every style class on the check box with the given one.
     */
    public void setCheckStyleName(String checkStyleName) {
        this.checkStyleName = checkStyleName;
        this.setStyleName(checkStyleName);
    }
    
    public void onKeyPress(KeyPressEvent event) {
        int keyCode = event.getNativeEvent().getKeyCode();

        switch (keyCode) {           
            case KEY_UP:
            case KEY_RIGHT:
            case KEY_DOWN:
            case KEY_LEFT:
            case KEY_ENTER:
                //ignore enter case, the key down event has already handled
                return;
            default:
        }
    }
    
    public void onKeyDown(KeyDownEvent event) {
        int modifiers = 0;
        // Modifiers collapse to one value, checked in the order meta, shift, ctrl, alt; for
        // example, Shift+Alt yields MODIFIER_SHIFT.
        if(event.isMetaKeyDown()){
            modifiers = MODIFIER_META;
        }else if(event.isShiftKeyDown()){
            modifiers = MODIFIER_SHIFT;
        }else if(event.isControlKeyDown()){
            modifiers = MODIFIER_CTRL;
        }else if(event.isAltKeyDown()){
            modifiers = MODIFIER_ALT;
        }else{
            modifiers = 0;
            }
        // Setting the flag here makes onBrowserEvent swallow the key press or blur that this same
        // keystroke causes next.
        controlTextBox.setCloseEvent(true);
        controlTextBox.onKeyDown((Widget)event.getSource(), (char) event.getNativeEvent().getKeyCode(), modifiers);
    }

    
    
}
