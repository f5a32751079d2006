/*
 * Builds a form dialog from parallel arrays of labels and widgets, which GWTUtil places into a
 * FlexTable one row per index. OK and Cancel sit below the table, and the whole panel is wrapped
 * in a KeyHandler. The dialog is the click listener of both buttons, so either one hides it, and
 * OK also notifies the caller's listener. show clears the widgets unless resetFlag was turned off,
 * and then focuses the first focusable widget. The focus callbacks swap style names on text boxes,
 * list boxes and buttons.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FocusListener;
import com.google.gwt.user.client.ui.HasFocus;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.HashMap;

public class PropDialog extends DialogBox implements FocusListener, ClickListener {

  /**
   * Passing this makes onClick, and so hide, run for both buttons.
   */
  public Button ok = new Button("OK", this);
  public Button cancel = new Button("Cancel", this);

  private HasFocus focus = null;
  private boolean resetFlag = true;
  /**
   * The loop runs up to dispNames.length, so dispWidgets needs at least that many entries or an
   * ArrayIndexOutOfBoundsException is thrown.
   */
  private String[] dispNames;
  private Widget[] dispWidgets;
  /**
   * Only stored and handed back through the getter and setter; the layout never reads it.
   */
  private HashMap processWidgets;
  
  
  KeyHandler form = new KeyHandler();

  public PropDialog(String[] dn, Widget[] dw, HashMap p,
    ClickListener cl) {
    // Defaults: the dialog does not auto-hide and is modal.
    this(dn, dw, p, cl, false, true);
  }

  public PropDialog(String[] dn, Widget[] dw, HashMap p,
    ClickListener cl, boolean autoHide, boolean modal) {
    super(autoHide, modal);
    this.dispNames = dn;
    this.dispWidgets = dw;
    this.processWidgets = p;
    VerticalPanel vp = new VerticalPanel();
    FlexTable ft = new FlexTable();

    for (int i = 0; i < this.dispNames.length; i++) {
      
      GWTUtil.addWidgetToFlextable(ft, this.dispWidgets[i], this.dispNames[i], i, this);
      // Only the first widget that implements HasFocus is kept; later focusable widgets never get
      // the initial focus.
      if ((this.focus == null) && (dispWidgets[i] instanceof HasFocus)) {
        this.focus = (HasFocus) this.dispWidgets[i];
      }
    }

    // This is added on top of the dialog's own listener, so OK both hides the dialog and calls cl.
    ok.addClickListener(cl);
    HorizontalPanel hp = new HorizontalPanel();
    hp.add(ok);
    hp.add(cancel);

    vp.add(ft);
    vp.add(hp);
    form.setWidget(vp);
    setWidget(form);
    
    form.addToKeyboardListener(vp);

  }

  public void reset() {
    for (int i = 0; i < this.dispWidgets.length; i++) {
      GWTUtil.resetWidget(this.dispWidgets[i]);
    }
  }

  public void show() {
    // resetFlag starts true, so by default each show clears the values entered last time.
    if (resetFlag) reset();
    showDialog();
  }

  /**
   * Calling this directly skips reset, so the values entered earlier stay in place.
   */
  public void showDialog() {
    super.show();
    if (this.focus != null) {
      this.focus.setFocus(true);
    }
  }

  public void onFocus(Widget sender) {
    // setStyleName replaces every existing style name on the widget rather than adding one.
    if (sender instanceof TextBox) {
      ((TextBox) sender).setStyleName("gwt-FocusStyle");
    } else if (sender instanceof ListBox) {
      ((ListBox) sender).setStyleName("gwt-FocusStyle");
    } else if (sender instanceof Button) {
      ((Button) sender).setStyleName("gwt-FocusStyleButton");
    }
  }

  public void onLostFocus(Widget sender) {
    if (sender instanceof TextBox) {
      ((TextBox) sender).setStyleName("gwt-FocusLostStyle");
    } else if (sender instanceof ListBox) {
      ((ListBox) sender).setStyleName("gwt-FocusLostStyle");
    } else if (sender instanceof Button) {
      ((Button) sender).setStyleName("gwt-FocusLostStyleButton");
    }
  }

  /**
   * The source is not checked, so any widget that has this dialog as its listener closes it.
   */
  public void onClick(Widget w) {
    hide();
  }

  
  public HashMap getProcessWidgets() {
    return processWidgets;
  }

  
  public void setProcessWidgets(HashMap processWidgets) {
    this.processWidgets = processWidgets;
  }

  public void setResetFlag(boolean resetflag){
    this.resetFlag = resetflag;
  }
  
}
