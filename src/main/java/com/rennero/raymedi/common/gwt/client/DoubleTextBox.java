/*
 * A numeric text box for decimal values: keys are filtered as they are typed, and when the box
 * loses focus the text is checked and cut to a set number of decimal places. The allowed-character
 * string given to the superclass leaves out the minus sign when only positive values are wanted.
 * Comparison helpers parse the current text, which can shorten it as a side effect.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.user.client.ui.FocusListener;
import com.google.gwt.user.client.ui.KeyboardListener;
import com.google.gwt.user.client.ui.Widget;

public class DoubleTextBox extends ConstrainedTextBox implements
		FocusListener, KeyPressHandler {

	/**
	 * Number of digits check keeps after the dot; 2 unless a constructor sets it.
	 */
	private int decimalPosition = 2;

	private double doubleTextBoxValue;

	/** Whether the "-" sign is not allowed. */
	private boolean onlyPositive;

	public DoubleTextBox() {
		this(false);
	}

	public DoubleTextBox(boolean positive) {
		super(positive ? "1234567890+." : "1234567890-+.");
		GWTUtil.setDisableContextMenu(this.getElement());
		onlyPositive = positive;
		addFocusListener(this);
		addKeyPressHandler(this);
		// Key filtering goes through the KeyPressHandler added above; onKeyPress forwards digits
		// to the superclass's keyboard method by hand.
		removeKeyboardListener(this);
	}

	public DoubleTextBox(int decimalPosition,boolean positive){
		this(positive);
		this.decimalPosition = decimalPosition;
	}

	public DoubleTextBox(int decimalPosition) {

		this();
		this.decimalPosition = decimalPosition;
	}

	/**
	 * The finally block cuts extra decimals even when parsing fails and the method returns early.
	 * With decimalPosition 2 and text 12.3456, the last dot is at index 2, 7 - 2 = 5 exceeds 3, so
	 * the text becomes 12.34.
	 */
	public void check() {
		super.check();
		if (GWTUtil.isNonNullString(this.getText())) {
			int posi = decimalPosition+1;
			try {
				doubleTextBoxValue = getDoubleTextBoxValue();
			} catch (Exception e) {
				return;
			} finally {
				if (this.getText().lastIndexOf(".") > -1 && (this.getText().length() - this.getText().lastIndexOf(".")) > posi) {
					this.setText(this.getText().substring(0, this.getText().lastIndexOf(".") + posi));
				}
			}
		}
	}

	public boolean isLesserThan(double val) {
		if (getDoubleTextBoxValue() < val) {
			return true;
		}
		return false;
	}

	public boolean isGreaterThan(double val) {
		if (getDoubleTextBoxValue() > val) {
			return true;
		}
		return false;
	}

	public boolean isEqualTo(double val) {
		if (getDoubleTextBoxValue() == val) {
			return true;
		}
		return false;
	}

	public int getDecimalPosition() {
		return decimalPosition;
	}

	public void setDecimalPosition(int decimalPosition) {
		this.decimalPosition = decimalPosition;
	}

	/**
	 * Blank text gives 0. Text that will not parse but has a dot is cut before its last dot and
	 * tried again, so 1.2.3 becomes 1.2 and the box text changes too. Without a dot the result is
	 * 0 and the text stays.
	 */
	public double getDoubleTextBoxValue() {
		if (GWTUtil.isNonNullString(this.getText())) {
			try {
				doubleTextBoxValue = Double.parseDouble(this.getText());
			} catch (Exception exc) {
				if (this.getText().lastIndexOf(".") < 0) {
					return 0;
				}
				this.setText(this.getText().substring(0,
						this.getText().lastIndexOf(".")));
				doubleTextBoxValue = getDoubleTextBoxValue();
			}
			return doubleTextBoxValue;
		}
		return 0;
	}

	/**
	 * Null or whitespace-only text reads as empty; any other text is returned untrimmed.
	 */
	public String getText() {
		return (super.getText() != null && super.getText().trim().length()>0 )?super.getText():"";
	}

	public void onFocus(Widget sender) {
	}

	public void onLostFocus(Widget sender) {
		this.check();
	}

	public void onKeyPress(KeyPressEvent event) {
		char charCode = event.getCharCode();
		int keyCode = event.getNativeEvent().getKeyCode();
		// Only one modifier is recorded, checked in the order meta, shift, ctrl, alt.
		int modifiers = 0;
		if (event.isMetaKeyDown()) {
			modifiers = KeyboardListener.MODIFIER_META;
		} else if (event.isShiftKeyDown()) {
			modifiers = KeyboardListener.MODIFIER_SHIFT;
		} else if (event.isControlKeyDown()) {
			modifiers = KeyboardListener.MODIFIER_CTRL;
		} else if (event.isAltKeyDown()) {
			modifiers = KeyboardListener.MODIFIER_ALT;
		} else{
			modifiers = 0;
		}

		// A repeated minus, plus or dot is refused, and so is a minus when only positives are
		// allowed. A plus or minus is also refused once any of minus, plus or percent is present.
		// An accepted dot falls through with no further action.
		if ("-+.".indexOf(charCode) > -1) {
			if (this.getText().indexOf(charCode) > -1
					|| (onlyPositive && '-' == charCode)) {
				cancelKey();
				return;
			} else if ("-+%".indexOf(charCode) > -1) {
				char[] option = "-+%".toCharArray();
				boolean isOptionExist = false;
				for (int i = 0; i < option.length; i++) {
					if (this.getText().indexOf(option[i]) > -1) {
						isOptionExist = true;
						break;
					}
				}
				if (isOptionExist) {
					cancelKey();
				}
				return;
			}

		} else if ("1234567890".indexOf(charCode) > -1) {
			super.onKeyPress((Widget) event.getSource(), charCode, modifiers);
		} else {
			char Key = charCode;
			if ((Key == '%' || Key == '#' || Key == '@' || Key == '$'
					|| Key == '&' || Key == '*' || Key == '/' || Key == '('
					|| Key == '@' || Key == ',' || Key == ':' || Key == '\'')) {
				cancelKey();
				return;
			}
			// Navigation and editing keys pass; any other key not handled above is cancelled.
			switch (keyCode) {

			case 8: // BACKSPACE
			case KeyboardListener.KEY_TAB: // 9
			case 27: // Esc
			case 35: // End
			case 36: // Home
			case 37: // Left
			case 38: // Up
			case 39: // Right
			case 40: // Down
			case 46: // Delete
				return;
			default:
				cancelKey();
			}
		}
	}
}
