/*
 * Anchor that sits in a transaction grid and passes its keystrokes to the shared TransTextBox. On
 * each key down it sets the box's close flag and forwards the key to the box's onKeyDown. When the
 * browser's key press follows, onBrowserEvent cancels its default action and clears the flag, so
 * one keystroke is acted on once.
 */
package com.rennero.raymedi.common.trans.client;

import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.KeyboardListener;
import com.google.gwt.user.client.ui.Widget;

public class TransAnchor extends Anchor  implements 
KeyboardListener, KeyDownHandler, KeyPressHandler{
    GFTGrid flexTable = null;
    /**
     * Must be set through setControlTextBox before the first key event, because every key path
     * calls it directly.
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


    /**
     * Registers itself for both key-down and key-press events. The grid is stored for callers of
     * getFlexTable and is not read by these handlers.
     */
    public TransAnchor(GFTGrid flexTable) {
        this.addKeyPressHandler(this);
        this.addKeyDownHandler(this);
        this.flexTable = flexTable;
    }


    /**
     * Listener-style entry point with the same effect as the KeyDownEvent handler below.
     */
    public void onKeyDown(Widget sender, char keyCode, int modifiers) {

        controlTextBox.setCloseEvent(true);
        controlTextBox.onKeyDown(sender, keyCode, modifiers);
    }


    @Override
    protected void onLoad() {
        super.onLoad();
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
    
    
    public void onBrowserEvent(Event event) { 
        
        // Registered handlers get the event through super before the press is checked and possibly
        // cancelled.
        super.onBrowserEvent(event);
        if (Event.ONKEYPRESS == event.getTypeInt()) {
            // Suppress the key press that follows a key down already passed to the text box
            if (controlTextBox.getCloseEvent()) {
              DOM.eventPreventDefault(event);
              controlTextBox.setCloseEvent(false);
            }
        }
        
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
        // Only one modifier is reported, checked in the order meta, shift, ctrl, alt; for example,
        // Ctrl+Shift gives MODIFIER_SHIFT.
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
        controlTextBox.setCloseEvent(true);
        // The native key code is narrowed to char to match the listener-style signature of
        // TransTextBox.onKeyDown.
        controlTextBox.onKeyDown((Widget)event.getSource(), (char) event.getNativeEvent().getKeyCode(), modifiers);
    }   
}
