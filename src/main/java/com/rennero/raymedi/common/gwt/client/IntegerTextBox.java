/*
 * Text box for whole numbers. Typing accepts only digits and a single sign, and on losing focus
 * check rewrites the text as a parsed integer. Two key paths, the legacy
 * onKeyPress(Widget,char,int) and the KeyPressEvent handler, apply the same sign rule and hand
 * digits on to ConstrainedTextBox.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.user.client.ui.FocusListener;
import com.google.gwt.user.client.ui.KeyboardListener;
import com.google.gwt.user.client.ui.Widget;

public class IntegerTextBox extends ConstrainedTextBox implements FocusListener,KeyPressHandler{

	/**
	 * Last parsed value; getIntegerTextBoxValue also updates it, and it becomes 0 after a parse
	 * failure.
	 */
	private int intTextBoxValue;

	public IntegerTextBox(){

		super("1234567890-+");
		GWTUtil.setDisableContextMenu(getElement());
		addKeyPressHandler(this);
		removeKeyboardListener(this);
	}
	
	public void check() {
		
		super.check();
		// Blank text is left alone; anything else becomes its integer, so "12-3" or an
		// out-of-range "99999999999" turns into "0".
		if(GWTUtil.isNonNullString(getText()))
		{
			try
			{
				intTextBoxValue=getIntegerTextBoxValue();
			}
			catch(Exception exc)
			{
				intTextBoxValue=0;
			}
			finally{
				setText(intTextBoxValue + "");
			}
		}
	}
	
	
	public boolean isLesserThan(int val)
	{
		if(getIntegerTextBoxValue()<val)
			return true;
		return false;
	}
	
	public boolean isGreaterThan(int val)
	{
		if(getIntegerTextBoxValue()>val)
			return true;
		return false;
	}
	
	public boolean isEqualTo(int val)
	{
		if(getIntegerTextBoxValue()==val)
			return true;
		return false;
	}
	
	/**
	 * Returns 0 for blank or unparseable text, so the comparison methods treat such input as 0.
	 */
	public int getIntegerTextBoxValue()
	{
		if(GWTUtil.isNonNullString(getText()))
		{
			try
			{
				intTextBoxValue=Integer.parseInt(getText());
			}
			catch(Exception exc)
			{
				intTextBoxValue=0;
			}
			return intTextBoxValue;
		}

		return 0;
	}

	/**
	 * Null or whitespace-only text becomes ""; anything else is returned untrimmed.
	 */
	public String getText() {
		if(super.getText()!=null && super.getText().trim().length()>0)
		return super.getText();
		return "";
	}
	
	@Override
	public void onKeyPress(Widget sender, char keyCode,int modifiers) {
		// A '.', or a sign already in the text, is cancelled, and so is any sign when the text
		// already holds '-', '+' or '%'. So at most one sign gets in: typing '+' into "-5" is
		// cancelled.
		if("-+.".indexOf(keyCode)>-1){
			if("-+".indexOf(keyCode)>-1 && getText().indexOf(keyCode)>-1 || ".".indexOf(keyCode)>-1)
				cancelKey();
			else{
				char[] option={'-','+','%'};
				boolean isOptionExist=false;
				for(int i=0;i<option.length;i++){
					if(getText().indexOf(option[i])>-1)
						{
						isOptionExist=true;
						break;
						}
				}
				if(isOptionExist)
					cancelKey();
			}
			
		}
		else if("1234567890".indexOf(keyCode)>-1){
			// Digits go on to ConstrainedTextBox for its own filtering.
			super.onKeyPress(sender, keyCode, modifiers);			
		}
		else
			switch (keyCode) {
			case KeyboardListener.KEY_TAB:
			case KeyboardListener.KEY_BACKSPACE:
			case KeyboardListener.KEY_UP:
			case KeyboardListener.KEY_DOWN:
			case KeyboardListener.KEY_RIGHT:
			case KeyboardListener.KEY_LEFT:
			case KeyboardListener.KEY_END:
			case KeyboardListener.KEY_HOME:
			case KeyboardListener.KEY_DELETE:
			case KeyboardListener.KEY_ESCAPE:
				break;
			default:
				cancelKey();
				break;
			}
	}

	@Override
	public void onFocus(Widget sender) {
		
	}

	@Override
	public void onLostFocus(Widget sender) {
		// Normalises the text each time focus leaves.
		check();		
	}
	
	public void onKeyPress(KeyPressEvent event) {
		char charCode = event.getCharCode();
		int keyCode = event.getNativeEvent().getKeyCode();
		// Only one modifier is passed on, picked in the order meta, shift, control, alt.
		int modifiers=0;
		if (event.isMetaKeyDown())
			modifiers = KeyboardListener.MODIFIER_META;
		else if (event.isShiftKeyDown())
			modifiers = KeyboardListener.MODIFIER_SHIFT;
		else if (event.isControlKeyDown())
			modifiers = KeyboardListener.MODIFIER_CTRL;
		else if (event.isAltKeyDown())
			modifiers = KeyboardListener.MODIFIER_ALT;
		else 
			modifiers = 0;

		if("-+.".indexOf(charCode)>-1){
			if("-+".indexOf(charCode)>-1 && getText().indexOf(charCode)>-1 || ".".indexOf(charCode)>-1)
				cancelKey();
			else{
				char[] option={'-','+','%'};
				boolean isOptionExist=false;
				for(int i=0;i<option.length;i++){
					if(getText().indexOf(option[i])>-1)
						{
						isOptionExist=true;
						break;
						}
				}
				if(isOptionExist)
					cancelKey();
			}
			
		}
		else if("1234567890".indexOf(charCode)>-1){
			super.onKeyPress((Widget)event.getSource(), charCode, modifiers);			
		}
		else if(charCode>=' ')
			cancelKey();
		else
			switch (keyCode) {
			case KeyCodes.KEY_TAB:
			case KeyCodes.KEY_BACKSPACE:
			case KeyCodes.KEY_UP:
			case KeyCodes.KEY_DOWN:
			case KeyCodes.KEY_RIGHT:
			case KeyCodes.KEY_LEFT:
			case KeyCodes.KEY_END:
			case KeyCodes.KEY_HOME:
			case KeyCodes.KEY_DELETE:
			case KeyCodes.KEY_ESCAPE:
				break;
			default:
				cancelKey();
				break;
			}

	}

}
