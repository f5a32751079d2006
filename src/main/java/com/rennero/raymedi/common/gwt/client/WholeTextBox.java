/*
 * Text box that accepts only digits and holds a non-negative whole number. onKeyPress screens each
 * typed key: digits go to the parent's character check, while signs, dots and other printable keys
 * are cancelled. When focus leaves, check() rewrites the text as the parsed number.
 * getWholeTextBoxValue parses the text on every call and caches the result in wholeTextBoxValue,
 * and the comparison methods use it.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.user.client.ui.FocusListener;
import com.google.gwt.user.client.ui.Widget;

/**
 * It is almost similar to ConstrainedTextBox with '1234567890' charset and
 * number formatter.
 *
 */
public class WholeTextBox extends ConstrainedTextBox implements FocusListener, KeyPressHandler {

	private long wholeTextBoxValue;

	public WholeTextBox() {
		super("1234567890");
			/** 
		 * To on/off native action of disableContextMenu 
		 */
		GWTUtil.setDisableContextMenu(this.getElement());
		
		//KeyboardListener is replaced with KeyPressHandler
		this.addKeyPressHandler(this);
		this.removeKeyboardListener(this);

	}

	public void check() {
		super.check();

		if(GWTUtil.isNonNullString(getText())) {
			try {
				// Rewriting drops leading zeros, so "0042" becomes "42". Text too long for a long
				// fails to parse and becomes "0".
				wholeTextBoxValue = getWholeTextBoxValue();
			} catch (Exception exc) {
				wholeTextBoxValue = 0;
			} finally {
				setText(wholeTextBoxValue+"");
			}
		}
	}

	/**
	 * An empty box reads as 0, so isLesserThan(1) and isEqualTo(0) are true for it.
	 */
	public boolean isLesserThan(int val) {
		boolean result = false;

		if(getWholeTextBoxValue() < val)
			result = true;

		return result;
	}

	public boolean isGreaterThan(int val) {
		boolean result = false;

		if(getWholeTextBoxValue() > val)
			result = true;

		return result;
	}

	public boolean isEqualTo(int val) {
		boolean result = false;

		if(getWholeTextBoxValue() == val)
			result = true;

		return result;
	}
	
	/**
	 * Parses the text as a whole number; negative or invalid values give 0.
	 * @return
	 */
	public long getWholeTextBoxValue() {
		// Empty text returns 0 without touching the cached field.
		if(GWTUtil.isNonNullString(getText())) {
			try {
				wholeTextBoxValue = Long.parseLong(getText());
				if(Long.signum(wholeTextBoxValue) == -1)
					wholeTextBoxValue = 0;
			} catch (Exception exc) {
				wholeTextBoxValue = 0;
			}

			return wholeTextBoxValue;
		}
		return 0;
	}

	@Override
	public String getText() {
		String wholeTextBoxContent = null;

		// Text made only of spaces reads as empty, but other text keeps its spaces, so " 12" fails
		// parseLong and counts as 0.
		if(super.getText() != null && super.getText().trim().length() > 0)
			wholeTextBoxContent = super.getText();
		else
			wholeTextBoxContent = "";

		return wholeTextBoxContent;
	}

	@Override
	public void onKeyPress(Widget sender, char keyCode, int modifiers) {
	// Older listener form of the same screen. Any key that is not a digit or one of the listed
	// editing keys is cancelled.
	if ("-+.".indexOf(keyCode) > -1) {
		cancelKey();
	} else if ("1234567890".indexOf(keyCode) > -1) {
		super.onKeyPress(sender, keyCode, modifiers);
	} else {
		/**
		 * Backspace, Tab, Escape, End, Home, arrow keys and Delete pass through
		 */
		switch (keyCode) {
			case KEY_BACKSPACE:
			case KEY_TAB:
			case KEY_ESCAPE:
			case KEY_END:
			case KEY_HOME:
			case KEY_LEFT:
			case KEY_UP:
			case KEY_RIGHT:
			case KEY_DOWN:
			case KEY_DELETE:
				break;
			default:
				cancelKey();
		}
	}
}

	@Override
	public void onFocus(Widget sender) {
	}
	@Override
	public void onLostFocus(Widget sender) {
		// Normalizing on blur makes the text show the value the getters will return.
		check();
	}

	@Override
	public void onKeyPress(KeyPressEvent event) {
		char charCode=event.getCharCode();
		int keyCode = event.getNativeEvent().getKeyCode();
		int modifiers = 0;  

		// Only one modifier is kept, in the order meta, shift, control, alt, using the legacy flag
		// values 8, 1, 2 and 4. For example, Shift+Ctrl gives 1.
		if(event.isMetaKeyDown()){
			modifiers = 8;
		}else if(event.isShiftKeyDown()){
			modifiers = 1;
		}else if(event.isControlKeyDown()){
			modifiers = 2;
		}else if(event.isAltKeyDown()){
			modifiers = 4;
		}else{
			modifiers = 0;
		}
		
		if("-+.".indexOf(charCode) > -1) {
			cancelKey();
		} else if ("1234567890".indexOf(charCode) > -1) {
			super.onKeyPress((Widget)event.getSource(), charCode, modifiers);
		} else if (charCode >= ' ') {
			cancelKey();
		} else {
			/**
			 * Backspace, Tab, Escape, End, Home, arrow keys and Delete pass through
			 */
			switch (keyCode) {
				case KEY_BACKSPACE:
				case KEY_TAB:
				case KEY_ESCAPE:
				case KEY_END:
				case KEY_HOME:
				case KEY_LEFT:
				case KEY_UP:
				case KEY_RIGHT:
				case KEY_DOWN:
				case KEY_DELETE:
					break;
				default:
					cancelKey();
			}
		}
	}
	
}
