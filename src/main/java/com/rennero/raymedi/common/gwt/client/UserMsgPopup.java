/*
 * Popup holding a horizontal row of widgets, such as an image beside a label.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.Widget;

public class UserMsgPopup extends PopupPanel
{
	private HorizontalPanel hp = new HorizontalPanel();

	public UserMsgPopup()
	{
		this(false);
	}

	/**
	 * The flag goes to PopupPanel's one-boolean constructor, which reads it as auto-hide.
	 */
	public UserMsgPopup(boolean noModel)
	{
		super(noModel);
		setWidget(hp);
	}

	/**
	 * The image and label go into the row before the row becomes the popup's content.
	 */
	public UserMsgPopup(Image img, Label lb)
	{
		super(false);
		appendWidget(img);
		appendWidget(lb);
		setWidget(hp);
	}

	private void appendWidget(Widget w)
	{
		hp.add(w);
	}

	public void clearWidgets(Widget w)
	{
		hp.clear();
	}
}
