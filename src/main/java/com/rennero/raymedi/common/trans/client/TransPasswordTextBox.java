/*
 * A GWT password box used in a grid cell that forwards each key-down to a companion TransTextBox
 * after setting its close-event flag. While the box is read only, typed characters are buffered
 * and written into it when Enter is pressed. Both constructors register the box as its own
 * key-press and key-down handler, so setControlTextBox must be called before the first key-down
 * arrives.
 */
package com.rennero.raymedi.common.trans.client;

import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.user.client.ui.KeyboardListener;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.Widget;

/**
 * The <code>TransPasswordTextBox</code> class.
 */
public class TransPasswordTextBox extends PasswordTextBox implements KeyboardListener, KeyDownHandler, KeyPressHandler {

	/**
	 * holds the parent grid
	 */
	GFTGrid flexTable = null;//parent
	
	/**
	 * holds the controlTextBox
	 */
	TransTextBox controlTextBox = null;//control text box
	
	/**
	 * Default style name, replaced by the second constructor or by setTextStyleName.
	 */
	private String textStyleName = "tran-TextBox";
	
	/**
	 * @return the controlTextBox
	 */
	public TransTextBox getControlTextBox() {
		return controlTextBox;
	}
 
	/**
	 * @param controlTextBox the controlTextBox to set
	 */
	public void setControlTextBox(TransTextBox controlTextBox) {
		this.controlTextBox = controlTextBox;
	}
 
	/**
	 * @return the flexTable
	 */
	public GFTGrid getFlexTable() {
		return flexTable;
	}
 
	/**
	 * @param flexTable the flexTable to set
	 */
	public void setFlexTable(GFTGrid flexTable) {
		this.flexTable = flexTable;
	}

	/**
	 * Buffer for characters typed while read only; emptied once Enter copies it into the box.
	 */
	private String enteredText = "";
	
	/**
	 * @return the enteredText
	 */
	public String getEnteredText() {
		return enteredText;
	}
 
	/**
	 * @param enteredText the enteredText to set
	 */
	public void setEnteredText(String enteredText) {
		this.enteredText = enteredText;
	}

	public TransPasswordTextBox(GFTGrid flexTable_) {
		super();
		addKeyPressHandler(this);
		addKeyDownHandler(this);
        setStyleName(textStyleName);
		this.flexTable = flexTable_;		
	}
	
	public TransPasswordTextBox(GFTGrid flexTable_,String styleName) {
		super();
		addKeyPressHandler(this);
		addKeyDownHandler(this);
		this.textStyleName = styleName;				
		setStyleName(textStyleName);		
		this.flexTable = flexTable_;		
	}	

	/**
	 * OnkeyDown event.
	 */
	public void onKeyDown(Widget sender, char keyCode, int modifiers) {
		// Listener-style path that does the same forwarding as the event-based onKeyDown below,
		// with the raw sender and modifiers.
		controlTextBox.setCloseEvent(true);		 
		controlTextBox.onKeyDown(sender, keyCode, modifiers);  
	}

	/**
	 * Onload fuction.
	 */
	@Override
	protected void onLoad() {
		super.onLoad();
	}
	
	/**
	 * KeyPress fuction.
	 */
	public void onKeyPress(Widget sender, char keyCode, int modifiers) {
		
		// Navigation keys return early; any other key also falls through without effect.
		switch(keyCode) {
			case KeyboardListener.KEY_ENTER:
			case KeyboardListener.KEY_DOWN:
			case KeyboardListener.KEY_UP:
			case KeyboardListener.KEY_LEFT:
			case KeyboardListener.KEY_RIGHT:
				return;
			default:
				
		} //end switch
		
	}

	/**
	 * KeyUp function.
	 */
	public void onKeyUp(Widget sender, char keyCode, int modifiers) {
	}
	
	/**
	 * setStyleName replaces all current style names with this one, not adding to them.
	 */
	public void setTextStyleName(String styleName){
		textStyleName=styleName;
		setStyleName(textStyleName);
	}

	public void onKeyPress(KeyPressEvent event) {

		// The native key code is used for filtering, so arrow keys and Enter never reach the
		// read-only buffer.
		int keyCode = event.getNativeEvent().getKeyCode();
		
		switch(keyCode) {
			case KeyboardListener.KEY_ENTER:
			case KeyboardListener.KEY_DOWN:
			case KeyboardListener.KEY_UP:
			case KeyboardListener.KEY_LEFT:
			case KeyboardListener.KEY_RIGHT:
				return;
		 }
		
		// while read only, typed characters are collected and applied on Enter
		if(this.isReadOnly()){
			// Appends the character, not the key code; typing a then b gives "ab".
			enteredText=enteredText+event.getCharCode();
		}
	}
	  
	
	@SuppressWarnings("unchecked")
	public void onKeyDown(KeyDownEvent event) {


		// Only one modifier is reported, with priority meta, shift, control, alt; Shift+Ctrl gives
		// 1, and the values match KeyboardListener's MODIFIER constants.
		int modifiers = 0; 
		
		if (event.isMetaKeyDown()) {
			modifiers = 8;
		} else if (event.isShiftKeyDown()) {
			modifiers = 1;
		} else if (event.isControlKeyDown()) {
			modifiers = 2;
		} else if (event.isAltKeyDown())  {
			modifiers = 4;
		}else {
			modifiers = 0;
		}		
		
		if(this.isReadOnly() && event.getNativeEvent().getKeyCode()==KeyCodes.KEY_ENTER){
			// Read only is lifted just for the write and restored, so the box stays read only
			// after the buffered text is shown.
			this.setReadOnly(false);
			this.setText(enteredText);
			this.setReadOnly(true);
			enteredText="";
		}
	
		controlTextBox.setCloseEvent(true);
		// The native key code is cast to char to fit the listener-style signature of the
		// companion's onKeyDown.
		controlTextBox.onKeyDown((Widget) event.getSource(), (char) event.getNativeEvent().getKeyCode(), modifiers); 
	}

}
