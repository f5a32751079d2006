/*
 * Lays out a group's attribute widgets as caption/widget pairs in a grid, with columnCount pairs
 * per grid row. createUI builds one widget per attribute and copies each COL_VALUE row's first
 * cell into widget_disp_val. It then wires the equation processor, runs the group load script and
 * shows row 0. showUI places the attributes that may be shown in the current operation and loads
 * their values for one data row. setCellSize then sizes every SimpleTableInput sibling in the
 * parent VerticalPanel. addPopupWidgets reads widget_list, so it needs createUI to have run first.
 */
package com.rennero.raymedi.common.mfw.client;

import com.rennero.raymedi.common.gwt.client.ColumnData;
import com.rennero.raymedi.common.gwt.client.FormComponents;
import com.rennero.raymedi.common.gwt.client.GWTUtil;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SimpleTableInput extends InputAttribute {

    /**
     * Holds one widget per attribute in attribute order; addPopupWidgets matches entries to
     * attributes by index.
     */
    private ArrayList<Widget> widget_list;
    /**
     * Number of caption/widget pairs per grid row; each pair takes two grid columns.
     */
    protected int columnCount = 1;

    /**
     * Next grid column to fill; it steps by 2 and wraps to 0 after columnCount pairs.
     */
    protected int col = 0;

    public SimpleTableInput(MasterFrameWorkUI mfwui, HashMap commonWidgets, ColumnData mcd) {
        super(mfwui, commonWidgets, mcd);

        // When the group has a parameter, params is parsed as the column count, and non-numeric
        // text keeps the default of 1.
        if (GWTUtil.isNonNullString(mcd.GROUP_PARAM)) //column Count
        {
            try {
                columnCount = Integer.parseInt(params);
            } catch (NumberFormatException e) {
            }

        }
        columnCount = columnCount;
    }

    @Override
    public void createUI() {
        int az = attributes.size();
        widget_list = new ArrayList<Widget>(az);
        col = 0;
        HashMap sum_widgets = new HashMap();
        widget_list.clear();
        Map widget_map = null;
        // A top-level group uses the common widgets directly. A child group works on a new map
        // copied from its parent's referenced widgets, so entries added here stay out of the
        // parent's map.
        if (parent == null)
            widget_map = getCommonWidgets();
        else {
            widget_map = new HashMap();
            widget_map.putAll(mfwui.wc_map.get(parent).ref_widgets.get(parent));
        }

        for (int i = 0; i < az; i++) {
            ColumnData mcd = attributes.get(i);
            Widget w = getComponent(mcd, widget_map, sum_widgets, parent, disp_rows - 1);
            widget_list.add(w);

            findFirstFocusWidget(w);

            // Each COL_VALUE row adds its first cell, so widget_disp_val index r lines up with
            // data row r for showUI. A row that fails alerts and is skipped, which shifts the
            // later indices.
            if (mcd.COL_VALUE != null) {
                int r = mcd.COL_VALUE.size();
                for (int j = 0; j < r; j++) {
                    try {
                        mcd.widget_disp_val.add(mcd.COL_VALUE.get(j).get(0));
                    } catch (Exception e) {
                        GWTUtil.alert("Data load error for group " + mcd.GROUP_NAME, e);
                    }
                }
            }
        }

        mfwui.lis.createEquationProcessor(sum_widgets, widget_map);
        // The group load script runs only when there is at least one attribute, since it reads the
        // first attribute's first widget.
        if (az > 0) {
            ColumnData c0 = attributes.get(0);
            mfwui.lis.processScript(firstFocusWidget, c0.ref_widgets.get(c0.widget.get(0)), this, c0.G_LOAD_SCRIPT, "G_LOAD_SCRIPT");
        }
        showUI(0);

    }

    /**
     * row is the row in col_value not row in ui.
     */
    public void showUI(int r) {
        showUI(r, true);
    }

    public void showUI(int r, boolean init) {
        firstFocusWidget = null;
        int az = attributes.size();
        col = 0;
        int row = -1;
        clear();
        for (int i = 0; i < az; i++) {
            ColumnData mcd = attributes.get(i);
            Widget w = mcd.widget.get(0);
            boolean sh = FormComponents.canShow(MFW.op, mcd);
            if (sh) {
                row++; //start a new row only when placing in the first column
                // With columnCount 2 and visible A, B and C: A lands at row 0, columns 0–1. B
                // raises row to 1, is pulled back to 0 because col is 2, and lands at columns 2–3,
                // which wraps col to 0. C then lands at row 1.
                if (col > 0)
                    row--;

                Widget dispwidget = mfwui.lis.setSpecialAttributes(mcd, w);

                setWidget(row, col, mcd.caption);
                setWidget(row, col + 1, dispwidget);

                findFirstFocusWidget(w);

                col += 2;

                if (col >= columnCount * 2)
                    col = 0;

                processBeforeShow(w);

            }
            // Values are loaded for every attribute, hidden ones included. r must be below each
            // widget_disp_val size. In mode "C", attributes flagged COL_CTRLSPACE_CLEAR are reset
            // instead and their stored value for r is cleared.
            if (init) {
                if ("C".equalsIgnoreCase(MFW.mode) && mcd.COL_CTRLSPACE_CLEAR) {
                    GWTUtil.resetWidget(w);
                    mcd.widget_disp_val.set(r, null);
                } else {
                    GWTUtil.setWidgetValue(w, mcd.widget_disp_val.get(r));
                }
            }
        }

        // Rows past the last one filled are removed, so the grid shrinks when fewer attributes
        // show; if none show, row is -1 and every row goes.
        int rc = getRowCount();
        for (int i = rc - 1; i > row; i--)
            removeRow(i);
        setCellSize(mfwui.mainWidth - 20, mfwui.mainHeight);
    }

    @Override
    public void setData(ArrayList<ArrayList<String>> s) {
    }

    /**
     * Only the first data row is used, and cell i goes to attribute i's first widget, so the row
     * needs at least as many cells as there are attributes. A null or empty list changes nothing.
     */
    public void reloadData(ArrayList<ArrayList<String>> s) {
        if (s != null) {
            int z = s.size();
            if (z > 0) {
                ArrayList<String> d = s.get(0);
                int atts = attributes.size();
                for (int i = 0; i < atts; i++) {
                    ArrayList<Widget> aw = attributes.get(i).widget;
                    if (aw != null && aw.size() > 0) {
                        Widget w = aw.get(0);
                        if (w != null) {
                            GWTUtil.setWidgetValue(w, d.get(i));
                        }
                    }
                }
            }
        }
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    /**
     * Rows are counted at 25px each across visible sibling tables; when they exceed height, 30px
     * is taken off the width instead of 5 and the panel height is set. For width 820, 10 rows,
     * height 400 and columnCount 2: wi = 815 / 2 = 407, r1 = 407 / 2 − 4 = 199, label = 119,
     * widget = 199 + 80 = 279.
     */
    public void setCellSize(int width, int height) {
        int fieldheight = 25;
        int wi = width;
        // The parent must be a VerticalPanel or this cast throws.
        VerticalPanel vp = (VerticalPanel) (super.getParent());
        int rc = 0;
        for (Iterator i = vp.iterator(); i.hasNext(); ) {
            Object ia = i.next();
            if (ia instanceof SimpleTableInput && ((Widget) ia).isVisible()) {

                SimpleTableInput sti = (SimpleTableInput) ia;
                int t = sti.getRowCount();
                rc += t;
                sti.setWidth(width - 5 + "px");
                sti.setHeight(t * fieldheight + "px");
            }
        }

        boolean b = false;
        if (rc * 25 > height) {
            wi -= 30;
            b = true;
            vp.setHeight(rc * 25 + "px");
        } else
            wi -= 5;

        wi = wi / 2;

        int fh = rc * 25;

        for (Iterator i = vp.iterator(); i.hasNext(); ) {
            Object ia = i.next();
            // Unlike the counting pass, this sizing pass also covers hidden tables.
            if (ia instanceof SimpleTableInput) {
                SimpleTableInput sti = (SimpleTableInput) ia;
                int r1 = wi / sti.columnCount - sti.columnCount * 2;
                int r2 = r1 * 6 / 10;
                int labelwidth = r2;
                int widgetwidth = r1 + (r1 - r2);
                for (java.util.Iterator in = sti.iterator(); in.hasNext(); ) {
                    Widget w = (Widget) in.next();

                    if (w instanceof Label)
                        w.setWidth(labelwidth + "px");
                    else {
                        if (w instanceof HorizontalPanel) {
                            HorizontalPanel widCont = (HorizontalPanel) w;
                            // With three children, the first gets the widget width minus the 16px
                            // and 20px given to the other two; the container itself is then set to
                            // the full widget width.
                            if (widCont.getWidgetCount() == 3) {
                                widCont.getWidget(0).setWidth((widgetwidth - 36) + "px");
                                widCont.getWidget(1).setWidth("16px");
                                widCont.getWidget(2).setWidth("20px");
                                widCont.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
                            } else if (widCont.getWidgetCount() == 2) {
                                widCont.getWidget(0).setWidth((widgetwidth - 16) + "px");
                                widCont.getWidget(1).setWidth("16px");
                                widCont.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
                            }
                        }

                        w.setWidth(widgetwidth + "px");
                    }
                }

                if (b)
                    sti.setWidth((width - 30) + "px");
            }
        }
        if (b) {
            vp.setWidth((width - 25) + "px");
            vp.getParent().setWidth(width + "px");
        }
    }

    /**
     * Appends widget_list entries to the matching attributes by index, so the attribute list must
     * be the same one createUI built from.
     */
    @Override
    protected void addPopupWidgets() {
        int az = attributes.size();
        for (int i = 0; i < az; i++) {
            ColumnData mcd = attributes.get(i);
            mcd.widget.add(widget_list.get(i));
        }
    }
}
