package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.user.client.DOM;

/**
 * The text box of a list of values: it is the LOV's target, shows the picked
 * value and opens the LOV on Enter.
 */
public class LOVBox extends ConstrainedTextBox {

	public LOV lov;

	public LOVBox(LOV lov) {
		super();
		this.lov = lov;
		lov.setTarget(this);
		addKeyboardListener(lov);
		// tells the form's key handler not to leave an empty LOV box on Enter
		DOM.setElementAttribute(getElement(), "lov", "1");
	}

	public LOV getLov() {
		return lov;
	}
}
