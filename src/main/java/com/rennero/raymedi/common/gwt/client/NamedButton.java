package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.HasName;

/**
 * A standard push-button widget with name.
 */
public class NamedButton extends Button implements HasName{
/**
 * The name is kept only in this field; setName does not change the DOM element.
 */
private String name;

/**
   * Creates a button with no label.
   */
public NamedButton() {
}

/**
   * Create a button with a pre-existing DOM element.
   * 
   * @param element the element to be used for this button
   */
public NamedButton(Element element) {
	super(element);
}

public NamedButton(SafeHtml html, ClickHandler handler) {
	super(html, handler);
}

/**
   * Creates a button with the specified SafeHTML contents.
   * 
   * @param html this widget's HTML contents
   */
public NamedButton(SafeHtml html) {
	super(html);
}

public NamedButton(String html, ClickHandler handler) {
	super(html, handler);
}

/**
   * Creates a button with the specified HTML contents.
   * 
   * @param html this widget's contents
   */
public NamedButton(String html) {
	super(html);
}

@Override
public String getName() {
	return this.name;
}

@Override
public void setName(String name) {
	this.name = name;
}

}
