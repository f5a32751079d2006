/*
 * Popup with a caption bar, made of a label and a close image, above one replaceable content
 * widget, dragged by its caption. A static flag shared by all instances records whether one was
 * last shown or hidden; FunctionKeyHandler reads it to ignore keys. Hiding any dialog clears the
 * flag, even if another is still open.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.FocusListener;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.HasFocus;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.MouseListener;
import com.google.gwt.user.client.ui.PopupListener;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

public class GFTDialog extends PopupPanel implements ClickListener,
		MouseListener, FocusListener,PopupListener {
	
	
	/**
	 * One value for all instances, set by show and cleared by hide.
	 */
	private static boolean isPopUpShown = false;
	
	String caption = "";
	private VerticalPanel vp = new VerticalPanel();
	private FocusPanel gftFp = new FocusPanel(); 
	private Label l = new Label("", false);
	private Widget mainWidget;

	private final Image i = new Image("../images/close.gif");

	public GFTDialog(String s) {
		this(false,true,s);
	}

	public GFTDialog() {
		this(false);
	}
	public GFTDialog(boolean b) {
		this(b,true);
	}
	public GFTDialog(boolean b ,boolean b2) {
		this(b ,b2,"");
	}
	
	/**
	 * b and b2 go to PopupPanel as auto-hide and modal. The caption cell takes full width, pushing
	 * the close image right. The outer widget is set through super because setWidget is
	 * overridden.
	 */
	public GFTDialog(boolean b ,boolean b2 ,String s) {
		super(b ,b2);			
		setAnimationEnabled(true);
		l.setText(s);
		HorizontalPanel hp=new HorizontalPanel();
		hp.setWidth("100%");
		hp.add(l);
		hp.setCellWidth(l, "100%");
		hp.add(i);		
		l.addMouseListener(this);
		i.addClickListener(this);
		vp.add(hp);
		gftFp.add(vp);
		l.setStyleName("gft-dialog-header");
		setStyleName("gft-dialog-main");
		super.setWidget(gftFp);
	}

	public String getCaption() {
		return l.getText();
	}

	public void setCaption(String caption) {
		l.setText(caption);
	}

	public void onClick(Widget w) {
		if (w.equals(i)) {
			hide();
		} 
	}
	/**
	 * Returns the content widget, not the focus panel wrapper.
	 */
	public Widget getWidget() {
		return mainWidget;
	}
	public boolean remove(Widget w) {
		return vp.remove(w);
	}
	/**
	 * Content always sits at index 1 under the caption row; any earlier content is removed first.
	 */
	public void setWidget(Widget w) {
		if(mainWidget!=null)
			vp.remove(mainWidget);
		mainWidget = w;
		vp.insert(mainWidget,1);
		vp.setCellHeight(mainWidget, "100%");
		vp.setCellWidth(mainWidget, "100%");
	}

	private boolean dragging;

	private int dragStartX;

	private int dragStartY;
	/**
	 * Capturing the label keeps move events arriving while the pointer leaves it.
	 */
	public void onMouseDown(Widget sender, int x, int y) {
		dragging = true;
		DOM.setCapture(l.getElement());
		dragStartX = x;
		dragStartY = y;
	}

	public void onMouseEnter(Widget sender) {
	}

	public void onMouseLeave(Widget sender) {
	}

	/**
	 * Example: grab at (20,5), move to x 50 with the dialog left at 100; the new left is 100 + 50
	 * − 20 = 130.
	 */
	public void onMouseMove(Widget sender, int x, int y) {
		if (dragging) {
			int absX = x + getAbsoluteLeft();
			int absY = y + getAbsoluteTop();
			setPopupPosition(absX - dragStartX, absY - dragStartY);
		}
	}

	public void onMouseUp(Widget sender, int x, int y) {
		dragging = false;
		DOM.releaseCapture(l.getElement());
	}
	
	/**
	 * Each call appends another button row below the content.
	 */
	public void setConfirmButtons(Button popupOK,Button popupCancel) {
		HorizontalPanel hp=new HorizontalPanel();
		hp.add(popupOK);
		hp.add(popupCancel);
		popupOK.setVisible(true);
		popupCancel.setVisible(true);
		vp.add(hp);
		vp.setCellWidth(hp,"100%");
		vp.setCellHorizontalAlignment(hp,HasHorizontalAlignment.ALIGN_CENTER);
	}


	public void onLostFocus(Widget w) {
	}

	public void onFocus(Widget w) {
	}
	
	public HasFocus getDialogFocus() {
		return gftFp;
	}
	public void show() {
		super.show();
		setPopUpShown(true);
	}
	/**
	 * Exceptions from the superclass hide are swallowed, so the shared flag is still cleared.
	 */
	public void hide() {
		try{
			super.hide();
		}catch (Throwable e) {
		}
		setPopUpShown(false);
	}
	/**
	 * @param mPopUpShown The isPopUpShown to set.
	 */
	private static void setPopUpShown(boolean mPopUpShown) {
		isPopUpShown = mPopUpShown;
	}
	/**
	 * @return Returns the isPopUpShown.
	 */
	public static boolean getPopUpShown() {
		return isPopUpShown;
	}

	public synchronized void onPopupClosed(PopupPanel sender,
			boolean autoClosed) {
	}
}
