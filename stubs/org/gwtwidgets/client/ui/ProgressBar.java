/*
 * Stand-in for the GWT Widget Library (org.gwtwidgets.client.ui.ProgressBar), which no
 * registry serves: a bar of a fixed number of blocks that fill up with the progress percent.
 */
package org.gwtwidgets.client.ui;

import com.google.gwt.dom.client.Style.Display;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;

public class ProgressBar extends Composite {

    private final SimplePanel[] blocks;
    private final Label text = new Label();

    public ProgressBar(int elements) {
        FlowPanel panel = new FlowPanel();
        blocks = new SimplePanel[elements];
        for (int i = 0; i < elements; i++) {
            blocks[i] = new SimplePanel();
            blocks[i].getElement().getStyle().setDisplay(Display.INLINE_BLOCK);
            blocks[i].getElement().getStyle().setWidth(10, Unit.PX);
            blocks[i].getElement().getStyle().setHeight(12, Unit.PX);
            blocks[i].getElement().getStyle().setMarginRight(1, Unit.PX);
            panel.add(blocks[i]);
        }
        panel.add(text);
        initWidget(panel);
        setStyleName("gwt-ProgressBar");
        setProgress(0);
    }

    /** Shows percent (0 to 100) as filled blocks and as text. */
    public void setProgress(int percent) {
        int full = blocks.length * Math.max(0, Math.min(100, percent)) / 100;
        for (int i = 0; i < blocks.length; i++) {
            blocks[i].getElement().getStyle().setBackgroundColor(i < full ? "#3366cc" : "#dddddd");
        }
        text.setText(percent + "%");
    }
}
