/*
 * Shows a toggle button and a caption above a collapsible area. The area holds either the display
 * widget or, in legend mode, a LegendWidget wrapping it. Clicks on the button or the caption
 * switch what is visible through conditionalShow and conditionalHide, which either run the effect
 * library's appear and fade or set visibility directly. Every setter stores its value and calls
 * show(), which lays out the table again from the current fields.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ToggleButton;
import com.google.gwt.user.client.ui.Widget;

import org.gwtwidgets.client.wrap.Effect;

/**
 * The focus pane with toggle button and caption. Can decorated with various effects.
 * All the visual components to be added should be passed as Widget.
 */
public class ToggleWidget extends FlexTable implements ClickListener {
	Image upImg=new Image("../images/up.gif");
	Image downImg=new Image("../images/down.gif");
	/**
	 * Passing this as listener routes the button's clicks to onClick, which reads isDown to learn
	 * the new state.
	 */
	ToggleButton updownToggleButton=new ToggleButton(upImg,downImg,this);
	/**
	 * Built only by showL when the legend flag is set, and replaced on each new layout.
	 */
	LegendWidget lw;
	Widget display;
	Label caption;//we can have clickable link or combo-box here

	//flags
	boolean effects=false;
	boolean legend=false;
	
	public ToggleWidget(Widget display) {
		this("",display);
	}
	
	public ToggleWidget(String caption, Widget display) {
		this(new Label(caption),display);
	}
	
	public ToggleWidget(Label caption, Widget display) {
		super();
		this.display=display;
		this.display.setVisible(false);//to avoid flashing
		this.caption=caption;
		this.caption.setStyleName("gwt-normal-cursor");//avoids hourglass cursor
		this.showL();
	}
	
	//ClickListener
	public void onClick(Widget sender) {
		if(sender.equals(updownToggleButton)) {
			// The button has already flipped by the time the click arrives, so down means the area
			// should open.
			if(updownToggleButton.isDown()){//show
				if(isLegend()) {
					conditionalShow(lw);
					conditionalHide(caption);
				} else {
					conditionalShow(display);
				}
			}
			else{//hide
				if(isLegend()) {
					conditionalHide(lw);
					conditionalShow(caption);
				} else {
					conditionalHide(display);
				}
			}
		}
		else if(sender.equals(caption)) {
			// A caption click flips the button itself through setDown, keeping the arrow in step
			// with the area.
			if(!updownToggleButton.isDown()) {//show
				if(isLegend()) {
					conditionalShow(lw);
					conditionalHide(caption);
				} else {
					conditionalShow(display);
				}
				updownToggleButton.setDown(true);
			}
			else {//hide
				if(isLegend()) {
					conditionalHide(lw);
					conditionalShow(caption);
				} else {
					conditionalHide(display);
				}
				updownToggleButton.setDown(false);
			}
		}
	}

	//toggling related shows
	protected void normalShow(Widget w) {
		w.setVisible(true);
	}
	
	protected void effectShow(Widget w) {
		Effect.appear(w);
	}
	
	protected void conditionalShow(Widget w) {
		if(isEffects())
			effectShow(w);
		else
			normalShow(w);
	}
	
	//toggling related hides
	protected void normalHide(Widget w) {
		w.setVisible(false);
	}
	protected void effectHide(Widget w) {
		Effect.fade(w);
	}
	protected void conditionalHide(Widget w) {
		if(isEffects())
			effectHide(w);
		else
			normalHide(w);
	}
	
	public void show() {
	showL();
	}
	
	//To avoid subclass error
	private void showL() {
		this.setWidget(0, 0, updownToggleButton);
		this.setWidget(0, 1, caption);
		// Row 1 spans both columns so the area sits under the button and the caption.
		this.getFlexCellFormatter().setColSpan(1, 0, 2);
		// In legend mode the legend starts hidden while the display inside it is made visible, so
		// opening the legend shows its contents at once.
		if(legend) {
			lw=new LegendWidget(caption.getText(),display);
			this.setWidget(1, 0, lw);
			lw.setVisible(false);
			display.setVisible(true);
		} else {
			this.setWidget(1, 0, display);
		}
	}
	
	//getters and setters
	public Widget getDisplay() {
		return display;
	}

	public void setDisplay(Widget display) {
		this.display = display;
		this.display.setVisible(false);//to avoid flashing
		show();
	}

	public Label getCaption() {
		return caption;
	}

	/**
	 * Registering this widget as listener lets caption clicks reach the caption branch of onClick.
	 */
	public void setCaption(Label caption) {
		this.caption = caption;
		this.caption.setStyleName("gwt-normal-cursor");//avoids hourglass cursor
		this.caption.addClickListener(this);
		show();
	}

	public boolean isEffects() {
		return effects;
	}
	public void setEffects(boolean effects) {
		this.effects = effects;
		show();
	}
	public boolean isLegend() {
		return legend;
	}
	public void setLegend(boolean legend) {
		this.legend = legend;
		show();
	}
	
}
