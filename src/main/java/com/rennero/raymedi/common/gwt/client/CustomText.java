package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FocusListener;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.FocusWidget;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasFocus;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasName;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.KeyboardListener;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.TextBoxBase;
import com.google.gwt.user.client.ui.UIObject;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import org.gwtwidgets.client.wrap.Effect;
import org.gwtwidgets.client.wrap.EffectOption;

/**
 * Class to create a Widget with label,Widget,MessageLabel&UI Info.The Widget can be String,Number,password,Text etc.
 * Use the specific implementation of this class in every widget you want to create.
 */
public class CustomText<T> extends FocusPanel implements CustomiseText<T> {

	/**
	 * The Label to be shown for this Widget
	 */
	protected HTML label=null;
	/**
	 * The widget Info to be shown for this Widget
	 */
    protected HTML widgetInfo=null;
	/**
	 * The widget to be shown for this Panel
	 */
	protected T widget;
	/**
	 * The error message to be shown for this Widget
	 */
    protected HTML message=null;
	/**
	 * The Horizontal Panel to align the label & widget
	 */
    private HorizontalPanel hp=new HorizontalPanel();
	/**
	 * The vertical Panel to align the label & message
	 */
	private VerticalPanel vp=new VerticalPanel();
    /**
     * One dialog is reused by every showMsgPopup call, and each call replaces its content.
     */
    protected DialogBox popUp;
    protected Timer chkTimer = null;
    protected boolean animate=false;
    protected boolean leftRightNavigation=false;
    protected Widget additionalMessage=null;
	/**
     * Constructor that takes widget itself and animation as arguments
     * @param widget Widget to be shown for this panel
     * @param animation
     */
    public CustomText(T widget,boolean animation)
	{
        this(widget,null,animation);
	}

    /**
     * Constructor that takes widget itself and animation as arguments
     * @param widget Widget to be shown for this panel
     * @param addMsg
     * @param animation
     */
    public CustomText(T widget,Widget addMsg,boolean animation)
    {
        // T must be a Widget that also implements HasFocus, HasText, HasName and TextBoxBase, or
        // the casts in this class throw ClassCastException.
        this.widget=widget;
        this.animate=animation;
        label=new HTML();
        widgetInfo=new HTML();
        message=new HTML();
        // Without auto-hide, the dialog closes only through the Ok button or a click on its
        // message.
        popUp=new DialogBox(false);
        additionalMessage=addMsg;
        hp.add(label);
        hp.add((Widget)widget);
        hp.add(widgetInfo);
        vp.add(hp);
        vp.add(message);
        if(addMsg != null)
        {
            vp.add(addMsg);
        }
        add(vp);
        ((HasFocus)this.widget).addKeyboardListener(this);
        addKeyboardListener(this);
        // This clears the message 7000 ms after showMsg. Calling showMsg again restarts the wait.
        chkTimer=new Timer()
		{
			public void run() 
			{
				message.setText("");
			}
		
		};
        vp.setWidth("100%");
        hp.setWidth("100%");
    }

	/**
	 *Constructor that takes widget itself as argument
	 * @param widget Widget to be shown for this panel
	 */
	public CustomText(T widget)
	{
		// A null label leaves the label HTML empty, and animation stays off.
		this(null,widget);
	}

	/**
	 * constructor that takes Label name and widget itself as argument
	 * @param label Label name to be shown for this panel
	 * @param widget Widget to be shown for this panel
	 */
	public CustomText(String label,T widget)
	{
        this(label,widget,false);
	}

    /**
	 * constructor that takes Label name and widget itself as argument
	 * @param label Label name to be shown for this panel
	 * @param widget Widget to be shown for this panel
     * @param animation
	 */
	public CustomText(String label,T widget,boolean animation)
	{
		this(widget,animation);
        setLabelLocal(label);
	}

	/**
	 * return the current set label for this widget
	 * @return
	 */
	public String getLabel() {
		return label.getText();
	}

	/**
	 * set the label for this widget, followed by a colon separator
	 * @param label
	 */
	public void setLabel(String label)
	{
        setLabelLocal(label);
	}

    private void setLabelLocal(String label)
    {
        // A null label keeps the previous one. "Name" is stored as "Name&nbsp;:&nbsp;" through
        // setHTML, so the label is not escaped.
        if(label != null)
        {
            label=label+"&nbsp;:&nbsp;";
            this.label.setHTML(label);
        }
    }

	public void onKeyDown(Widget sender, char keyCode, int modifiers) {

	}
    /**
     * Keeps the focus on the widget when an arrow key is pressed and left/right navigation is enabled
     * @param sender
     * @param keyCode
     * @param modifiers
     */
	public void onKeyPress(Widget sender, char keyCode, int modifiers)
	{
		// The characters '%', '&', '\'' and '(' have the codes 37 to 40, the values the arrow keys
		// report as key codes.
		if(leftRightNavigation && (keyCode=='&' || keyCode=='(' || keyCode=='%' || keyCode=='\''))
        {
           onFocus(sender);
        }
	}

	/**
	 * validates the value entered on every keyup on this widget
	 * @param sender
	 * @param keyCode
	 * @param modifiers
	 */
	public void onKeyUp(Widget sender, char keyCode, int modifiers)
	{
		if(sender.equals(widget))
        {
            validateOnKeyUp();
        }
	}

	/**
	 * Focus given to the panel is passed on to the inner widget.
	 */
	public void onFocus(Widget sender)
	{
		((HasFocus)widget).setFocus(true);
	}

	public void onLostFocus(Widget sender)
    {
		
	}

	public int getTabIndex()
	{
		return ((HasFocus)widget).getTabIndex();
	}

	public void setAccessKey(char key)
	{
		((HasFocus)widget).setAccessKey(key);
	}

	public void setFocus(boolean focus)
	{
		((HasFocus)widget).setFocus(focus);
	}

	public void setTabIndex(int index)
    {
		((HasFocus)widget).setTabIndex(index);
	}

	public void removeKeyboardListener(KeyboardListener listener)
    {
        ((HasFocus)widget).removeKeyboardListener(listener);
    }

    /**
     * Focus listeners attach to the inner widget, so callbacks get it as sender. Subclasses
     * compare the sender with widget.
     */
    public void addFocusListener(FocusListener fl) {
        ((HasFocus)widget).addFocusListener(fl);
    }

    public void removeFocusListener(FocusListener listener)
    {
        ((HasFocus)widget).removeFocusListener(listener);
    }

    public String getText()
    {
        return ((HasText)widget).getText();
    }

	public void setText(String text) {
		((HasText)widget).setText(text);
	}

    public void setName(String text) {
        ((HasName)widget).setName(text);
    }

    public String getName()
    {
        return ((HasName)widget).getName();
    }

    public void setEnabled(boolean enable)
    {
        ((FocusWidget)widget).setEnabled(enable);
    }

    public void cancelKey()
    {
        ((TextBoxBase)widget).cancelKey();
    }

    /**
     * Style, size, title and visibility apply to the inner widget only. The label, info and
     * message are not affected.
     */
    public void addStyleName(String style)
    {
        ((UIObject)widget).addStyleName(style);
    }

    public String getStyleName()
    {
        return  ((UIObject)widget).getStyleName();
    }

    public void setStyleName(String style)
    {
        ((UIObject)widget).setStyleName(style);
    }

    public int getOffsetHeight()
    {
        return ((UIObject)widget).getOffsetHeight();
    }

    public int getOffsetWidth()
    {
        return ((UIObject)widget).getOffsetWidth();
    }

    public String getTitle()
    {
        return ((UIObject)widget).getTitle();
    }

    public boolean isVisible()
    {
        return ((UIObject)widget).isVisible();
    }

    public void removeStyleName(String style)
    {
        ((UIObject)widget).removeStyleName(style);
    }

    public void setHeight(String height)
    {
        ((UIObject)widget).setHeight(height);
    }

    public void setSize(String width, String height)
    {
        ((UIObject)widget).setSize(width, height);
    }

    public void setTitle(String title)
    {
        ((UIObject)widget).setTitle(title);
    }

    public void setVisible(boolean visible)
    {
        ((UIObject)widget).setVisible(visible);
    }

    public void setWidth(String width)
    {
        ((UIObject)widget).setWidth(width);
    }

    public boolean validateOnKeyUp()
    {
        return true;
    }
    /**
     * show the UI Info message in this widget
     * @param msg
     */
    public void showWidgetInfo(String msg)
    {
        widgetInfo.setText(msg);
    }
    /**
     * show the message in a widget with animation off
     * @param msg
     */
    public void showMsg(String msg)
	{
        showMsg(msg,false);
	}
    /**
     * show the message in a widget
     * @param msg
     * @param animate animate the message
     */
    public void showMsg(String msg,boolean animate)
    {
        message.setText(msg);
        // This overwrites the animate field, so a later showMsg(msg) call also turns animation off
        // for isAnimate.
        this.animate = animate;

        if(animate)
        {
            // Errors from the effects are ignored, so the text is still set and the clear timer
            // still scheduled.
            try
            {
                Effect.pulsate(message);
                Effect.highlight(message, new EffectOption[]{new EffectOption("startcolor","#ff0000")});
            }
            catch(Exception e)
            {

            }
        }
        chkTimer.schedule(7000);
	}
    /**
     * show the message in a widget  in an popUP mode
     * @param msg
     */
	public void showMsgPopup(String msg)
	{
        HTML popUpMsg=new HTML(msg);
		HorizontalPanel v=new HorizontalPanel();
		Button b=new Button("Ok",new ClickListener()
		{
			public void onClick(Widget btn)
			{
                ((HasFocus)widget).setFocus(true);
                popUp.hide();
			}
		});
		v.add(popUpMsg);
        v.add(b);
        v.setCellHorizontalAlignment(b, HasHorizontalAlignment.ALIGN_RIGHT);
        v.setWidth("100%");

		popUpMsg.addClickListener(new ClickListener()
		{
			public void onClick(Widget btn)
			{
                ((HasFocus)widget).setFocus(true);
                popUp.hide();
			}
		});
        popUp.setStyleName("gwt-DialogBox1");
        popUp.setText("Warning!");
        popUp.setWidget(v);
        
        // The dialog is placed just right of widgetInfo, level with its top. The offsets passed in
        // are not used.
        popUp.setPopupPositionAndShow(new PopupPanel.PositionCallback()
		{
			public void setPosition(int offsetWidth, int offsetHeight)
            {
                int left=widgetInfo.getAbsoluteLeft()+widgetInfo.getOffsetWidth();
		        int top=widgetInfo.getAbsoluteTop();
		        popUp.setPopupPosition(left,top);
			}
		});
		// Both Ok and a click on the message hand focus back to the inner widget.
		b.setFocus(true);
	}
    /**
     * return the widget associated with this panel
     * @return
     */
    public Widget getTextWidget()
    {
        return (Widget)widget;
    }
    /**
     * return true if focus navigation with the arrow keys is enabled
     * @return
     */
    public boolean isLeftRightNavigation()
    {
        return leftRightNavigation;
    }

    /**
     * enable focus navigation for some special keys in the keyboard
     * @param leftRightNavigation
     */
    public void setLeftRightNavigation(boolean leftRightNavigation)
    {
        this.leftRightNavigation = leftRightNavigation;
    }

    public Widget getAdditionalMessage()
    {
        return additionalMessage;
    }

    /**
     * This only stores the widget. Only the constructor adds an additional message to the panel.
     */
    public void setAdditionalMessage(Widget additionalMessage)
    {
        this.additionalMessage = additionalMessage;
    }
}
