/*
 * Text box that keeps only characters found in an allowed-character string. Each key press
 * schedules a short timer whose run calls check(), which rebuilds the text from allowed characters
 * and writes it back only when something was dropped, optionally alerting for each rejected
 * character. Focus events replace the whole style name with focusStyle or lostFocusStyle when
 * those are set.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.FocusListener;
import com.google.gwt.user.client.ui.KeyboardListener;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

public class ConstrainedTextBox extends TextBox implements KeyboardListener,FocusListener
{

    /**
     * Membership set tested with indexOf; a null value makes check() throw on any non-empty text.
     */
    private String allowedCharacters;

    protected boolean showErrMessage;
    protected Timer timer = null;
    String focusStyle, lostFocusStyle;

    public ConstrainedTextBox()
    {
        // Default set: digits, ASCII letters, space and most keyboard punctuation, but no single
        // or double quote.
        this("`1234567890-=\\~!@#$%^&*()_+|abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ [];,./{}:<>?",false);
    }

    public ConstrainedTextBox(String allowedCharacters,boolean showErrMessage)
    {
        this.allowedCharacters=allowedCharacters;
        this.showErrMessage = showErrMessage;
        addKeyboardListener(this);
        // The short delay lets the pressed key reach the text before check() reads it.
        timer = new Timer()
        {

            public void run()
            {
                check();
            }
        };
        addFocusListener(this);
        getElement().setAttribute("autocomplete", "off");
    }

    public ConstrainedTextBox(boolean showErrMessage)
    {
        this("`1234567890-=\\~!@#$%^&*()_+|abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ [];,./{}:<>?",showErrMessage);
    }

    public ConstrainedTextBox(String allowedCharacters)
    {
        this(allowedCharacters,false);
    }

    public boolean isShowErrMessage() {
        return showErrMessage;
    }

    public void setShowErrMessage(boolean showErrMessage) {
        this.showErrMessage = showErrMessage;
    }

    public String getAllowedCharacters() {
        return allowedCharacters;
    }

    public void setAllowedCharacters(String allowedCharacters) {
        this.allowedCharacters = allowedCharacters;
    }

    public void check()
    {
		char[] chars=getText().toCharArray();
		int length=chars.length;
		boolean changed=false;
		StringBuilder sb=new StringBuilder(chars.length);
		for(int i=0;i<length;i++)
		{
			// Example: allowed "0123456789" and text "12a3" keep "123", so the lengths 4 and 3
			// differ and the text is replaced.
			if(allowedCharacters.indexOf(chars[i])>-1)
			{
				sb.append(chars[i]);
			}
			else
			{
				if(showErrMessage)
				{
					// Fires once per rejected character, so text with two rejected characters
					// gives two alerts.
					Window.alert("Invalid Key Pressed");
					setFocus(true);
				}
			}
		}
		if(length!=sb.length())
		{
			changed=true;
		}
		if(changed)
		{
			setText(sb.toString());
		}
	}
	public void onKeyPress(Widget sender, char keyCode,int modifiers)
	{
        timer.schedule(2);
	}
	public void onKeyUp(Widget sender, char keyCode,int modifiers) {

    }
	public void onKeyDown(Widget sender, char keyCode,int modifiers) {

	}

    public void onFocus(Widget w)
    {
        if(GWTUtil.isNonNullString(focusStyle))
        {
            // setStyleName replaces every existing style name rather than adding one.
            setStyleName(focusStyle);
        }
    }

    public void onLostFocus(Widget w)
    {
        if(GWTUtil.isNonNullString(lostFocusStyle))
        {
            setStyleName(lostFocusStyle);
        }
    }

    public String getFocusStyle()
    {
        return focusStyle;
    }

    public void setFocusStyle(String focusStyle)
    {
        this.focusStyle = focusStyle;
    }

    public String getLostFocusStyle()
    {
        return lostFocusStyle;
    }

    public void setLostFocusStyle(String lostFocusStyle)
    {
        this.lostFocusStyle = lostFocusStyle;
    }
}
