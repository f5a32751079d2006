/*
 * Moves keyboard focus to the next or previous input inside a form panel when Enter or Tab is
 * pressed, acting as the keyboard listener on every non-button focus widget below the container it
 * is given. A key-down event passes through onKeyDown, which filters the source widget, and then
 * through processEnter, which gathers the focusable widgets and hands the form's DOM element order
 * to findNextElement. canFocus matches an element back to its widget, and shiftFocus selects any
 * enclosing tab and defers the actual focus call through a shared timer and the enterKeyWidget
 * field. Optional FocusChooser entries per widget can veto leaving or entering a widget.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.FormElement;
import com.google.gwt.dom.client.NodeCollection;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.FocusWidget;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.HasFocus;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.KeyboardListener;
import com.google.gwt.user.client.ui.SourcesKeyboardEvents;
import com.google.gwt.user.client.ui.TabPanel;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBoxBase;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class KeyHandler extends FormPanel implements  KeyboardListener {

   /**
    * Widget waiting to receive focus when the timer fires. shiftFocus sets it and the timer clears
    * it, so each scheduled run focuses at most once, and a second shiftFocus before the timer
    * fires replaces the target.
    */
   private Widget enterKeyWidget = null;
   private Timer enterKeyTimer = new Timer() {

    // The stored widget must implement HasFocus because it is cast here; shiftFocus only stores
    // FocusWidgets, which do.
    public void run() {
        if(enterKeyWidget != null) {
            ((HasFocus)enterKeyWidget).setFocus(true);
            enterKeyWidget = null;
        }
    }

};


    public KeyHandler() {
    }

    /**
     * The argument must also be a Widget, since it is cast to become this form's content; after
     * that, every non-button focus widget inside it reports its keys here.
     */
    public KeyHandler(HasWidgets w) {
        setWidget((Widget)w);
        addToKeyboardListenerL(w);
    }

    /**
     * Per-widget vetoes: canFocusOut is asked before leaving a widget and canFocusIn before
     * entering it, and widgets without an entry are never vetoed.
     */
    HashMap<Widget, FocusChooser> focusChoosers = new HashMap<Widget, FocusChooser>();
    
    public void onKeyDown(Widget w, char keyCode, int modifier) {

        // Tab is treated the same as Enter, and a modifier value of exactly 1 (shift alone)
        // reverses the direction. Text areas are skipped, so these keys never move focus from
        // them, and an LOV box moves on only when GWTUtil.hasValidString accepts it.
        if((keyCode == (char)KeyboardListener.KEY_ENTER)
           || (keyCode == (char)KeyboardListener.KEY_TAB) ) {
            if((!(w instanceof LOVBox)
                    || (w instanceof LOVBox && GWTUtil.hasValidString(w)) )
                    && !(w instanceof TextArea))
                processEnter(w, (1 == modifier));
        }


    }

     public void onKeyPress(Widget w, char keyCode, int modifier) {
    }

    public void onKeyUp(Widget w, char keyCode, int modifier) {
    }

    public void processEnter(Widget w, boolean shift) {
        // Buttons keep focus unless their direct parent is a DateField.
        if(w instanceof com.google.gwt.user.client.ui.Button
                && !(w.getParent() instanceof DateField)) {
            return;
        }

       // A widget marked with lov="1" keeps focus while its value is empty.
       if("1".equals(DOM.getElementAttribute(w.getElement(), "lov")) && !GWTUtil.isNonNullString(GWTUtil.getWidgetValue(w))) {
            return;
        }

        FocusChooser fc = focusChoosers.get(w);
        if (fc != null && !fc.canFocusOut(w)) return;
        // The list is rebuilt on every key so that it reflects the current enabled, visible,
        // attached and read-only states.
        ArrayList list = new ArrayList();
        addToList(this, list);
        com.google.gwt.user.client.Element el = this.getElement();
        com.google.gwt.user.client.Element exl = w.getElement();
        // For a CheckBox, the focusable input is the first child of the widget's element, and that
        // input is what the form's element collection holds.
        if (w instanceof com.google.gwt.user.client.ui.CheckBox) {
            exl = DOM.getFirstChild(exl);
        }
        findNextElement((FormElement) (Object) el, exl, list, shift);
    }

    // A widget is shown only if it and its two nearest ancestors are attached and visible.
    protected boolean canShow(Widget w) {
        if (w.isAttached() && w.isVisible() && w.getParent() != null) {
            Widget r = w.getParent();

            if (r.isAttached() && r.isVisible() && w.getParent() != null) {
                r = r.getParent();

                return r.isAttached() && r.isVisible();
            }
        }

        return false;
    }

    /**
     * Searches in form order with wraparound. If ex is not among the form's elements, index stays
     * 0 and the search starts as if the first element were current. Example with five elements and
     * the current one at index 3: forward tries 4, then 0, 1, 2; with shift it tries 2, 1, 0, then
     * 4. The current element is never retried, and the first candidate canFocus accepts ends the
     * search.
     */
    private void findNextElement(FormElement el, com.google.gwt.user.client.Element ex, ArrayList<FocusWidget> list, boolean shift) {
        int i;
        int index = 0;
        NodeCollection<Element> es = el.getElements();
        for (i = 0, index = 0; i < es.getLength(); i++) {
            if (es.getItem(i) == ex) {
                index = i;
                break;
            }
        }
        if (!shift) {
            for (i = index + 1; i < es.getLength(); i++) {
                if (canFocus(es.getItem(i), list))
                    return;
            }
            for (i = 0; i < index; i++) {
                if (canFocus(es.getItem(i), list))
                    return;
            }
        } else {
            for (i = index - 1; i >= 0; i--) {
                if (canFocus(es.getItem(i), list))
                    return;
            }
            for (i = es.getLength() - 1; i > index; i--) {
                if (canFocus(es.getItem(i), list))
                    return;
            }
        }
    }

    /**
     * Returns true, stopping the search, once the element belongs to a listed widget whose tab
     * index is not -1 and which canShow accepts, even when its FocusChooser refuses entry, in
     * which case focus stays put. A matched widget that is hidden or has tab index -1, or an
     * element with no listed widget, returns false so the search moves on.
     */
    private boolean canFocus(Element element, ArrayList<FocusWidget> list) {
        int i;
        int size = list.size();
        for (i = 0; i < size; i++) {
            FocusWidget w = list.get(i);
            Element el = w.getElement();
            if (w instanceof CheckBox) {
                el = el.getFirstChildElement();
            }
            if (el.equals(element)) {
                if (w.getTabIndex() != -1 && canShow(w)) {
                    FocusChooser fc = focusChoosers.get(w);
                    if (fc != null && !fc.canFocusIn(w)) {
                        return true;
                    }
                    shiftFocus(w);
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    public synchronized void shiftFocus(FocusWidget w) {
         try {
            Widget parent = w.getParent();
            ArrayList<Widget> hierarchy = new ArrayList<Widget>();
            // Collects every ancestor up to the nearest TabPanel; with no TabPanel above, the loop
            // ends with parent null and no tab is changed.
            while (!(parent instanceof TabPanel) && parent != null) {
                hierarchy.add(parent);
                parent = parent.getParent();
            }
            if (parent instanceof TabPanel) {
                TabPanel tp = (TabPanel)parent;
                int widgetCount = tp.getWidgetCount();
                int selectedTab = tp.getTabBar().getSelectedTab();
                // Selects the tab whose content is one of the collected ancestors, so the tab
                // holding the widget is shown before focus moves.
                for (int index = 0; index < widgetCount; index++) {
                  Widget tabWidget = tp.getWidget(index);
                  if (hierarchy.contains(tabWidget)) {
                       if(selectedTab != index) {
                           tp.selectTab(index);
                       }
                  }
                }
            }
         } catch(Exception ex) {
          }

         /*
         * The focus is set on the new widget by a timer after a short delay.
         */
         
            enterKeyWidget = w;
            // Focus is applied later by the timer's run method, not here; exceptions in the tab
            // lookup above are swallowed, so focus is scheduled either way.
            enterKeyTimer.schedule(100);

    }


    /**
     * Scrolls the browser window to the given coordinates through JSNI, and does nothing when the
     * window has no callable scrollTo.
     */
    public static native void scrollToTop(int x, int y)
    /*-{
		if($wnd.scrollTo && $wnd.scrollTo.call)
		  $wnd.scrollTo(x,y);
	}-*/;


    /**
     * Walks containers depth-first in iteration order, adding enabled, visible and attached
     * FocusWidgets but leaving out read-only text boxes. A widget that is itself a container is
     * descended into and never added.
     */
    public void addToList(HasWidgets p, ArrayList list) {
        Iterator i = p.iterator();
        while (i.hasNext()) {
            Object iw = i.next();
            if (iw instanceof HasWidgets) {
                addToList((HasWidgets) iw, list);
            } else if (iw instanceof FocusWidget) {
                FocusWidget fw = (FocusWidget) iw;
                if(fw.isEnabled() && fw.isVisible() && fw.isAttached()) {
                    if(fw instanceof TextBoxBase) {
                        TextBoxBase tb = (TextBoxBase)fw;
                        if(!tb.isReadOnly()) {
                            list.add(tb);
                        }
                    } else {
                        list.add(iw);
                    }
                }
            }
        }
    }


    public void addToKeyboardListener(HasWidgets p) {
        addToKeyboardListenerL(p);

    }

    /**
     * Registers this handler on each non-button FocusWidget at any depth; buttons are left out, so
     * their keys never reach onKeyDown through this registration.
     */
    private void addToKeyboardListenerL(HasWidgets p) {

        Iterator i = p.iterator();
        while (i.hasNext()) {
            Object iw = i.next();
            if (iw instanceof HasWidgets) {
                addToKeyboardListenerL((HasWidgets) iw);
            } else if (iw instanceof FocusWidget && !(iw instanceof Button)) {
                FocusWidget fw = (FocusWidget) iw;
                    fw.addKeyboardListener(this);
                
                }

        }
    }


    public void addToKeyboardListener(ArrayList<Widget> a) {
        addToKeyboardListenerL(a);

    }

    /**
     * Same registration as for a container, applied to each list entry, with containers in the
     * list expanded recursively.
     */
    private void addToKeyboardListenerL(ArrayList<Widget> a) {

        int i, size = a.size();
        for(i = 0; i < size; i++) {
            Object iw = a.get(i);
            if (iw instanceof HasWidgets) {
                addToKeyboardListenerL((HasWidgets) iw);
            } else if (iw instanceof FocusWidget && !(iw instanceof Button)) {
                FocusWidget fw = (FocusWidget) iw;
                    fw.addKeyboardListener(this);

        }
    }
    }



    /**
     * Removal covers every SourcesKeyboardEvents descendant, a wider set than registration, so
     * buttons are included too.
     */
    public void removeFromKeyboardListener(HasWidgets p) {

        Iterator i = p.iterator();
        while (i.hasNext()) {
            Object iw = i.next();
            if (iw instanceof HasWidgets) {
                removeFromKeyboardListener((HasWidgets) iw);
            } else if (iw instanceof SourcesKeyboardEvents) {
                SourcesKeyboardEvents fw = (SourcesKeyboardEvents) iw;
                    fw.removeKeyboardListener(this);
            }
    }
}

    public void removeFromKeyboardListener(ArrayList<Widget> a) {

        int i, size = a.size();
        for(i = 0; i < size; i++) {
            Object iw = a.get(i);
            if (iw instanceof HasWidgets) {
                removeFromKeyboardListener((HasWidgets) iw);
            } else if (iw instanceof SourcesKeyboardEvents) {
                SourcesKeyboardEvents fw = (SourcesKeyboardEvents) iw;
                    fw.removeKeyboardListener(this);
            }
    }
}

}
