/*
 * Builds one GWT input widget from a column description and fills in its initial state.
 * generateFormComponent picks a private factory by the column's display type. Most factories set
 * the enabled state from the operation code through findBoolean: "E" or "V" select the edit flags,
 * and any other code selects the add flags. The caller then applies shared settings in a fixed
 * order: width, name, default or equation, first queued value, tab skip, tooltip, tab id, style
 * and element id. LOV, autocomplete and generic list widgets are linked to other fields through
 * the caller's widget_map, using comma-separated names.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.FocusWidget;
import com.google.gwt.user.client.ui.HasName;
import com.google.gwt.user.client.ui.Hidden;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Has no fields. State lives in the ColumnData passed in, including the LOV cached in mcd.lov, and
 * in the widgets returned.
 */
public class FormComponents {

    /**
     * Uses op "A", which findBoolean treats as add mode, as it does any code other than E or V.
     */
    public static Widget generateFormComponent(ColumnData mcd, Map widget_map) {
        return generateFormComponent(mcd, widget_map, "A");
    }

    /**
     * Returns the configured widget, or null after an alert when the display type is unknown.
     * Setup after creation runs in this order, so a later step overrides an earlier one. For
     * example, COL_VALUE replaces COL_DEFA, and COL_STYLE replaces the enabled or disabled style
     * class chosen by the factory.
     */
    public static Widget generateFormComponent(ColumnData mcd, Map widget_map, String op) {
        String compName = mcd.COL_DISPLAYTYPE;
        Widget w = null;
        // Display types match case-insensitively, and the first matching branch wins.
        if ("hidden".equalsIgnoreCase(compName)) {
            w = fetchHidden();
        } else if ("Text".equalsIgnoreCase(compName)) {
            // Each string is the character set passed to ConstrainedTextBox for that type.
            // QUERYTEXT below keeps fewer symbols, PHONETEXT keeps only digits, comma, plus and
            // space, and ALPHANUMERIC keeps letters, digits and hyphen.
            w = createConstrainedTextBox(mcd, "`1234567890-=\\~!@#$%^&*()_+|" + "abcdefghijklmnopqrstuvwxyz" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
                    + " [];,./{}:<>?", "left", op);
        } else if ("QUERYTEXT".equalsIgnoreCase(compName)) {
            w = createConstrainedTextBox(mcd, "`1234567890-~@&*()_" + "abcdefghijklmnopqrstuvwxyz" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
                    + " []/,.", "left", op);
        } else if ("PHONETEXT".equalsIgnoreCase(compName)) {
            w = createConstrainedTextBox(mcd, "1234567890,+ ", "left", op);
        } else if ("ALPHANUMERIC".equalsIgnoreCase(compName)) {
            w = createConstrainedTextBox(mcd, "abcdefghijklmnopqrstuvwxyz" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "1234567890-", "left", op);
        } else if ("CAPS".equalsIgnoreCase(compName)) {
            // CAPS leaves out lowercase letters. createConstrainedTextBox also adds a keyup
            // handler that upper-cases the text.
            w = createConstrainedTextBox(mcd, "`1234567890-=\\~!@#$%^&*()_+|" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + " [];,./{}:<>?", "left", op);
        } else if ("wholenumber".equalsIgnoreCase(compName)) {
            w = fetchWholeTextBox(mcd, op);
        } else if ("integer".equalsIgnoreCase(compName)) {
            w = fetchIntegerTextBox(mcd, op);
        } else if ("double".equalsIgnoreCase(compName)) {
            // The double and positivedouble types differ only in the flag passed to DoubleTextBox.
            w = fetchDoubleTextBox(mcd, op, false);
        } else if ("positivedouble".equalsIgnoreCase(compName)) {
            w = fetchDoubleTextBox(mcd, op, true);
        } else if ("password".equalsIgnoreCase(compName)) {
            w = createPasswordTextBox(mcd, op);
        } else if ("date".equalsIgnoreCase(compName)) {
            w = fetchDateField(mcd, op);
        } else if ("sac".equalsIgnoreCase(compName)) {
            w = fetchSimpleAutoComplete(mcd, widget_map, op);
        } else if ("ajax".equalsIgnoreCase(compName)) {
            w = fetchGenericAutoComplete(mcd, widget_map, op);
        } else if ("list".equalsIgnoreCase(compName)) {
            w = fetchListBox(mcd, op);
        } else if ("genericlist".equalsIgnoreCase(compName)) {
            w = fetchGenericListBox(mcd, widget_map, op);
        } else if ("label".equalsIgnoreCase(compName)) {
            w = fetchLabel(mcd);
        } else if ("checkbox".equalsIgnoreCase(compName)) {
            w = createCheckBox(mcd, op);
        } else if ("child_table".equalsIgnoreCase(compName)) {
            w = fetchImageButton(mcd, op);
        } else if ("image".equalsIgnoreCase(compName)) {
            w = fetchUploaderWidget(mcd, op);
        } else if ("textarea".equalsIgnoreCase(compName)) {
            w = createTextArea(mcd, op);
        } else if ("lov".equalsIgnoreCase(compName)) {
            w = fetchLOV(mcd, widget_map, op);
        } else if ("currencytextbox".equalsIgnoreCase(compName)) {
            w = fetchCurrencyTextBox();
        } else {
            // w stays null here, and the steps below still run.
            Window.alert(" " + "unknown display type '" + mcd.COL_DISPLAYTYPE + "' for column " + mcd.COL_NAME);
        }
        if (w != null) {
            w.setWidth("100%");

            // DateField gets the column name in its constructor and is left out of this cast.
            // Every other widget type returned above is cast to HasName, so a new type added to
            // the dispatch must implement it.
            if (!"date".equalsIgnoreCase(compName))
                ((HasName) w).setName(mcd.COL_NAME);
        }

        if (GWTUtil.isNonNullString(mcd.COL_DEFA)) {
            // The prefix "HQ_DEFA_EQN" is 11 characters long, so substring(12) also drops one
            // separator. For example, "HQ_DEFA_EQN:a+b" yields "a+b". The EquationProcessor
            // created here is not stored.
            if (mcd.COL_DEFA.startsWith("HQ_DEFA_EQN")) {
                String eqn = mcd.COL_DEFA.substring(12);
                new EquationProcessor(w, eqn, widget_map, mcd);
            } else {
                GWTUtil.setWidgetValue(w, mcd.COL_DEFA);
            }
        }

        // COL_VALUE works as a queue, and each call takes its head. For a multi-select ListBox the
        // head is itself a list of selections, and the rest of the queue is then cleared.
        if (mcd.COL_VALUE != null && mcd.COL_VALUE.size() > 0) {
            if (w instanceof ListBox && mcd.COL_ISMULTISELECT) {
                GWTUtil.setWidgetValueList((ListBox) w, (ArrayList) mcd.COL_VALUE.remove(0));
                mcd.COL_VALUE.clear();
            } else
                // returns an arraylist with one data
                GWTUtil.setWidgetValue(w, mcd.COL_VALUE.remove(0));
        }
        // A tab index of -1 takes the widget out of keyboard tab order.
        if (mcd.COL_SKIP && w instanceof FocusWidget) {
            ((FocusWidget) w).setTabIndex(-1);
        }
        if (GWTUtil.isNonNullString(mcd.COL_TOOLTIP)) {
            w.setTitle(mcd.COL_TOOLTIP);
        }
        // The "tabid" attribute is written only for positive child tab ids.
        if (mcd.CHILD_TAB_ID > 0)
            com.google.gwt.user.client.DOM.setElementAttribute(w.getElement(), "tabid", mcd.CHILD_TAB_ID + "");

        // setStyleName replaces all existing style names, including gwt-FocusLostStyle or
        // gwt-DisableStyle.
        if (GWTUtil.isNonNullString(mcd.COL_STYLE))
            w.setStyleName(mcd.COL_STYLE);

        // Date fields keep whatever id DateField gives them.
        if (w != null && !mcd.COL_DISPLAYTYPE.equalsIgnoreCase("date")) {
            // A GWT CheckBox is a span that wraps an input. The span takes the input's old id, and
            // the input gets the column name, so a lookup by column name finds the input.
            if (mcd.COL_DISPLAYTYPE != null && "checkbox".equalsIgnoreCase(mcd.COL_DISPLAYTYPE)) {
                // the check box's input element carries the column name as its id
                w.getElement().setId(w.getElement().getFirstChildElement().getId());
                w.getElement().getFirstChildElement().setId(mcd.COL_NAME);
            }
            else {
                // For every other type, the root element's id is the column name.
                w.getElement().setId(mcd.COL_NAME);
            }
        }
        return w;
    }

    /**
     * In edit mode this needs COL_VALUE to be non-empty, with a list as its first entry; the first
     * item of that list becomes the uploader's name. The entry is read but not removed, so
     * generateFormComponent still consumes it afterwards as the initial value.
     */
    private static HorizontalPanel fetchUploaderWidget(ColumnData mcd, String op) {
        FileUploader fupl = new FileUploader(null);
        if ("E".equalsIgnoreCase(op)) {
            ArrayList values = (ArrayList) mcd.COL_VALUE.get(0);
            fupl.setName(values.get(0).toString());
        }

        return fupl;
    }

    private static NamedLabel fetchLabel(ColumnData mcd) {
        return new NamedLabel(mcd.COL_NAME);
    }

    /**
     * Builds a 16px button labelled "^", enabled according to the add or edit editable flag.
     */
    private static Widget fetchImageButton(ColumnData mcd, String op) {
        final NamedButton b = new NamedButton();
        b.setText("^");
        b.setSize("16px", "16px");

        boolean fb = findBoolean(op, mcd.COL_ADD_EDITABLE, mcd.COL_EDIT_EDITABLE);
        b.setEnabled(fb);

        return b;
    }

    private static Hidden fetchHidden() {
        return new Hidden();
    }

    /**
     * Uses the ENABLE flags rather than the EDITABLE flags. A COL_PARAM such as "DEFAULT=EMPTY"
     * marks the field default-empty and clears its date.
     */
    private static DateField fetchDateField(ColumnData mcd, String op) {
        boolean emptyDefault = false;
        if (GWTUtil.isNonNullString(mcd.COL_PARAM)) {
            HashMap<String, String> z = GWTUtil.separateParams(mcd.COL_PARAM, ",", "=");
            if ("EMPTY".equalsIgnoreCase(z.get("DEFAULT"))) {
                emptyDefault = true;
            }
        }
        DateField df = new DateField(mcd.COL_NAME, mcd.COL_DISPLAYFORMAT);
        boolean b = findBoolean(op, mcd.COL_ADD_ENABLE, mcd.COL_EDIT_ENABLE);
        df.setEnable(b);
        if (emptyDefault) {
            df.setDefaultEmpty(true);
            df.clearDate();
        }
        return df;
    }

    /**
     * The style class follows the enabled state, as in the other text factories.
     */
    private static PasswordTextBox createPasswordTextBox(ColumnData mcd, String op) {
        PasswordTextBox df = new PasswordTextBox();
        boolean b = findBoolean(op, mcd.COL_ADD_EDITABLE, mcd.COL_EDIT_EDITABLE);
        df.setEnabled(b);
        if (b) {
            df.setStyleName("gwt-FocusLostStyle");
        } else {
            df.setStyleName("gwt-DisableStyle");
        }

        return df;
    }

    private static CheckBox createCheckBox(ColumnData mcd, String op) {
        CheckBox df = new CheckBox();
        boolean b = findBoolean(op, mcd.COL_ADD_EDITABLE, mcd.COL_EDIT_EDITABLE);
        df.setEnabled(b);
        return df;
    }

    /**
     * Reads the visible line count from COL_PARAM. For example, "LINE_COUNT=4" gives 4 lines. A
     * missing or non-numeric value leaves 1.
     */
    private static TextArea createTextArea(ColumnData mcd, String op) {
        TextArea ta = new TextArea();
        boolean b = findBoolean(op, mcd.COL_ADD_EDITABLE, mcd.COL_EDIT_EDITABLE);
        int vislines = 1;
        if (GWTUtil.isNonNullString(mcd.COL_PARAM)) {
            try {
                HashMap<String, String> map = GWTUtil.separateParams(mcd.COL_PARAM, ",", "=");
                String lc = map.get("LINE_COUNT");
                if (GWTUtil.isNonNullString(lc))
                    vislines = Integer.parseInt(lc);
            } catch (NumberFormatException e) {
            }
        }
        ta.setVisibleLines(vislines);
        ta.setEnabled(b);
        if (b) {
            ta.setStyleName("gwt-FocusLostStyle");
        } else {
            ta.setStyleName("gwt-DisableStyle");
        }

        return ta;
    }

    /**
     * Applies enable, style, align and length here. setConstrainedTextBoxAttributes then repeats
     * these, always with "left" alignment, and also applies COL_INVALUE_PARAM.
     */
    private static ConstrainedTextBox createConstrainedTextBox(ColumnData mcd, String chars, String align, String op) {
        ConstrainedTextBox c = new ConstrainedTextBox(chars);
        boolean b = findBoolean(op, mcd.COL_ADD_EDITABLE, mcd.COL_EDIT_EDITABLE);
        c.setEnabled(b);
        if (b) {
            c.setStyleName("gwt-FocusLostStyle");
        } else {
            c.setStyleName("gwt-DisableStyle");
        }
        DOM.setAttribute(c.getElement(), "align", align);
        // The inline keyup handler rewrites the value in upper case on every keystroke.
        if (GWTUtil.isNonNullString(mcd.COL_DISPLAYTYPE) && "CAPS".equalsIgnoreCase(mcd.COL_DISPLAYTYPE))
            DOM.setElementAttribute(c.getElement(), "onkeyup", "this.value=this.value.toUpperCase();");
        // A COL_LENGTH of 0 or less sets no limit, and exceptions from setMaxLength are ignored.
        if (mcd.COL_LENGTH > 0) {
            try {
                c.setMaxLength(mcd.COL_LENGTH);
            } catch (Exception e) {
            }
        }
        setConstrainedTextBoxAttributes(c, mcd, "left", op);
        return c;
    }

    private static GenericAutoComplete fetchGenericAutoComplete(ColumnData mcd, Map widget_map, String op) {
        GenericAutoComplete g = new GenericAutoComplete(mcd.COL_AJAX_ID, mcd.COL_NAME);
        setSimpleAutoCompleteAttributes(g, mcd, widget_map, op);
        return g;
    }

    private static CurrencyTextBox fetchCurrencyTextBox() {
        return new CurrencyTextBox();
    }

    /**
     * Runs the shared text-box setup first, so a length taken from COL_DISPLAYFORMAT overrides
     * COL_LENGTH. For example, "10.2" gives max length 10 and 2 decimals, and "8" sets only max
     * length 8. Both parts must be integers, and the literal "NULL" skips the step.
     */
    private static DoubleTextBox fetchDoubleTextBox(ColumnData mcd, String op, boolean positive) {
        DoubleTextBox d = new DoubleTextBox(positive);
        setConstrainedTextBoxAttributes(d, mcd, "right", op);
        if (mcd.COL_DISPLAYFORMAT != null && !mcd.COL_DISPLAYFORMAT.equalsIgnoreCase("NULL")) {

            // display format is "<max length>.<decimal places>"
            String[] decim = mcd.COL_DISPLAYFORMAT.split("\\.");
            if (decim.length > 1)
                d.setDecimalPosition(Integer.parseInt(decim[1]));
            if (decim.length > 0)
                d.setMaxLength(Integer.parseInt(decim[0]));
        }
        return d;
    }

    private static IntegerTextBox fetchIntegerTextBox(ColumnData mcd, String op) {
        IntegerTextBox d = new IntegerTextBox();
        setConstrainedTextBoxAttributes(d, mcd, "right", op);
        return d;
    }

    private static WholeTextBox fetchWholeTextBox(ColumnData mcd, String op) {
        WholeTextBox d = new WholeTextBox();
        setConstrainedTextBoxAttributes(d, mcd, "right", op);
        return d;

    }

    private static SimpleAutoComplete fetchSimpleAutoComplete(ColumnData mcd, Map widget_map, String op) {
        SimpleAutoComplete g = new SimpleAutoComplete(mcd.COL_AJAX_ID, mcd.COL_NAME);
        setSimpleAutoCompleteAttributes(g, mcd, widget_map, op);
        return g;
    }

    /**
     * Chooses the LOV in one of three ways. When lovAlwaysNewObject is false, a "dynamic" group
     * with no COL_AJAX_REF reuses mcd.lov, creating it on first use. Any other group gets a fresh
     * LOV, which overwrites that cache. When lovAlwaysNewObject is true, a fresh LOV is made and
     * the cache is left untouched.
     */
    private static TextBox fetchLOV(ColumnData mcd, Map widget_map, String op) {
        LOV lov = null;
        if (!mcd.lovAlwaysNewObject) {
            if ("dynamic".equals(mcd.GROUP_TYPE) && !GWTUtil.isNonNullString(mcd.COL_AJAX_REF))
                if (mcd.lov == null) {
                    lov = new LOV(mcd.COL_AJAX_ID, mcd.LOCAL_DB_ACCESS);
                    mcd.lov = lov;
                } else {
                    lov = mcd.lov;
                }
            else {
                lov = new LOV(mcd.COL_AJAX_ID, mcd.LOCAL_DB_ACCESS);
                mcd.lov = lov;
            }
        } else {
            lov = new LOV(mcd.COL_AJAX_ID, mcd.LOCAL_DB_ACCESS);
        }
        if (GWTUtil.isNonNullString(mcd.COL_PARAM)) {
            HashMap<String, String> map = GWTUtil.separateParams(mcd.COL_PARAM, ",", "=");
            // Only an explicit "lovFetchOnceEnable=false" in COL_PARAM changes the fetch-once
            // setting.
            if ("false".equalsIgnoreCase(map.get("lovFetchOnceEnable"))) {
                lov.setFetchDataOnce(false);
            }
        }
        LOVBox lb = new LOVBox(lov);

        setConstrainedTextBoxAttributes(lb, mcd, op, op);
        setLOVAttributes(lov, mcd, widget_map, op);
        DOM.setElementAttribute(lb.getElement(), "placeholder", "<< Press Enter Key to select a value >>");

        return lb;

    }

    /**
     * Shared setup for constrained boxes: enabled state and style from the editable flags,
     * alignment (any error is ignored) and max length. A non-empty COL_INVALUE_PARAM replaces the
     * allowed characters and turns on the error message.
     */
    private static void setConstrainedTextBoxAttributes(ConstrainedTextBox c, ColumnData mcd, String align, String op) {
        boolean b = findBoolean(op, mcd.COL_ADD_EDITABLE, mcd.COL_EDIT_EDITABLE);
        c.setEnabled(b);
        if (b) {
            c.setStyleName("gwt-FocusLostStyle");
        } else {
            c.setStyleName("gwt-DisableStyle");
        }
        try {
            DOM.setAttribute(c.getElement(), "align", align);
        } catch (Throwable e) {
        }
        if (mcd.COL_LENGTH > 0) {
            try {
                c.setMaxLength(mcd.COL_LENGTH);
            } catch (Exception e) {
            }
        }

        if (GWTUtil.isNonNullString(mcd.COL_INVALUE_PARAM)) {

            c.setAllowedCharacters(mcd.COL_INVALUE_PARAM);
            c.setShowErrMessage(true);
        }
    }

    /**
     * Without COL_AJAX_REF or COL_DEPENDENTCOLS, the source or destination maps are set to empty
     * maps on ajaxData rather than left as they were. Named fields are resolved from widget_map.
     */
    private static void setLOVAttributes(LOV lov, ColumnData mcd, Map widget_map, String op) {
        if (GWTUtil.isNonNullString(mcd.COL_AJAX_REF)) {
            lov.setSrcWidgetNameCSV(mcd.COL_AJAX_REF);
            lov.setSrcWidgets((HashMap) widget_map);
        } else {
            lov.ajaxData.setSrcWidgets(new HashMap());
        }
        if (GWTUtil.isNonNullString(mcd.COL_DEPENDENTCOLS)) {
            lov.setDestWidgetNameCSV(mcd.COL_DEPENDENTCOLS);
            lov.setDestWidgets((HashMap) widget_map);
        } else {
            lov.ajaxData.setDestWidgets(new HashMap());
        }

        if (GWTUtil.isNonNullString(mcd.COL_AJAX_ALIAS_LIST)) {
            lov.setDestAliasNames(mcd.COL_AJAX_ALIAS_LIST);
        }
        if (mcd.COL_ISMULTISELECT) {
            lov.setMultiSelect(true);
        }

        if (GWTUtil.isNonNullString(mcd.COL_AJAX_FIELDS)) {
            lov.setDisplayColumns(mcd.COL_AJAX_FIELDS);
        }

        if (GWTUtil.isNonNullString(mcd.COL_LOOKUPSQL)) {
            lov.setDisplayColumnNames(mcd.COL_LOOKUPSQL);
        }

        String footerFiels = mcd.COL_AJAX_FOOTER_FIELDS;
        if (GWTUtil.isNonNullString(footerFiels)) {
            lov.setDisplayFooterColumns(footerFiels);
        }
        String footerCaption = mcd.COL_LFOOTER_CAPTION;
        if (GWTUtil.isNonNullString(footerCaption)) {
            lov.setDisplayFooterColumnNames(footerCaption);
        }
        String multifilter = mcd.COL_ISSINGLEFILTER;
        if (GWTUtil.isNonNullString(multifilter)) {
            lov.setSingleFilterMode("Y".equalsIgnoreCase(multifilter));
        }

        if (GWTUtil.isNonNullString(mcd.COL_LISTID)) {
            lov.setTargetCoulmn(mcd.COL_LISTID);
        }

        // Edit and view modes read COL_EDIT_PARAM, and every other mode reads COL_ADD_PARAM,
        // matching findBoolean.
        String spl_params = mcd.COL_ADD_PARAM;
        if ("E".equalsIgnoreCase(op) || "V".equalsIgnoreCase(op))
            spl_params = mcd.COL_EDIT_PARAM;

        // Target text is allowed only for single-select LOVs that fetch column data.
        if (mcd.COL_FETCHDATA && !lov.isMultiSelect())
            lov.setAllowTargetText(true);

        ArrayList<String> iparam = new ArrayList<String>();
        // The caption comes from the "master.label.lov.select" resource, filled with the column
        // caption. A null or blank resource falls back to "Select <caption>".
        iparam.add(GWTUtil.convertStrToUnicode(mcd.getCaption()));
        String strsel = ColumnData.getResourceItem("master.label.lov.select", iparam);
        if (strsel == null || strsel.trim().length() == 0)
            strsel = "Select " + GWTUtil.convertStrToUnicode(mcd.getCaption());
        lov.setCaption(strsel);

        if (GWTUtil.isNonNullString(spl_params)) {
            // Params have the form "KEY=VALUE;KEY=VALUE", and each entry needs an "=". For
            // example, "AUTO_ASSIGN=true;X=1" turns on auto-assign, since both key and value
            // compare case-insensitively.
            String[] s = spl_params.split(";");
            for (int i = 0, iz = s.length; i < iz; i++) {
                String[] param = s[i].split("=");
                if ("AUTO_ASSIGN".equalsIgnoreCase(param[0]) && "TRUE".equalsIgnoreCase(param[1])) {
                    lov.setAutoAssign(true);
                }
            }
        }
        // Sets a constant source of column and table name first. Entries from AJAX_CONST_SRC are
        // then merged on top, so the same keys there win.
        if (mcd.COL_FETCHDATA) {
            java.util.HashMap<String, String> h = new java.util.HashMap<String, String>();
            h.put("col_name", mcd.COL_NAME);
            h.put("tbl_name", mcd.MST_TABLENAME);
            lov.setConstantSource(h);
        }
        if (GWTUtil.isNonNullString(mcd.AJAX_CONST_SRC)) {
            HashMap<String, String> z = GWTUtil.separateParams(mcd.AJAX_CONST_SRC, ",", "=");
            lov.getConstantSource().putAll(z);
        }

    }

    /**
     * Configures an autocomplete much as setLOVAttributes does a LOV. Here, though, the
     * COL_FETCHDATA constant source and the "col_fetch_data" ajax id are set after the
     * AJAX_CONST_SRC merge, which is the reverse of the LOV order.
     */
    private static void setSimpleAutoCompleteAttributes(SimpleAutoComplete g, ColumnData mcd, Map widget_map, String op) {
        boolean b = findBoolean(op, mcd.COL_ADD_EDITABLE, mcd.COL_EDIT_EDITABLE);
        g.setEnabled(b);
        if (b) {
            g.setStyleName("gwt-FocusLostStyle");
        } else {
            g.setStyleName("gwt-DisableStyle");
        }

        if (GWTUtil.isNonNullString(mcd.COL_AJAX_REF)) {
            g.setSrcWidgetNameCSV(mcd.COL_AJAX_REF);
            g.setSrcWidgets((HashMap) widget_map);
        } else {
            g.setSrcWidgets(new HashMap());
        }
        if (GWTUtil.isNonNullString(mcd.COL_DEPENDENTCOLS)) {
            g.setDestWidgetNameCSV(mcd.COL_DEPENDENTCOLS);
            g.setDestWidgets((HashMap) widget_map);
        } else {
            g.setDestWidgets(new HashMap());
        }
        if (GWTUtil.isNonNullString(mcd.AJAX_CONST_SRC)) {
            HashMap<String, String> z = GWTUtil.separateParams(mcd.AJAX_CONST_SRC, ",", "=");
            // A "db" entry also sets the DB string, and the whole parsed map is still merged into
            // the constant source.
            String dbs = z.get("db");
            if (GWTUtil.isNonNullString(dbs))
                g.setDbString(dbs);
            g.getConstantSource().putAll(z);
        }
        if (GWTUtil.isNonNullString(mcd.COL_AJAX_ALIAS_LIST)) {
            g.setDestAliasNames(mcd.COL_AJAX_ALIAS_LIST);
        }

        // Display columns are set only when both the field list and the names are present.
        if (GWTUtil.isNonNullString(mcd.COL_AJAX_FIELDS) && GWTUtil.isNonNullString(mcd.COL_LOOKUPSQL)) {
            g.setDisplayColumns(mcd.COL_AJAX_FIELDS, mcd.COL_LOOKUPSQL);
        }

        if (GWTUtil.isNonNullString(mcd.COL_LISTCOL)) {
            g.setMainColumn(mcd.COL_LISTCOL);
        }
        if (GWTUtil.isNonNullString(mcd.COL_LISTID)) {
            g.setTargetCoulmn(mcd.COL_LISTID);
        }

        // Sets the default text here as well, before generateFormComponent applies COL_DEFA.
        if (GWTUtil.isNonNullString(mcd.COL_DEFA))
            g.setText(mcd.COL_DEFA);

        if (mcd.LOCAL_DB_ACCESS)
            g.setLocalQuery(true);

        String spl_params = mcd.COL_ADD_PARAM;
        if ("E".equalsIgnoreCase(op) || "V".equalsIgnoreCase(op))
            spl_params = mcd.COL_EDIT_PARAM;

        if (GWTUtil.isNonNullString(spl_params)) {
            String[] s = spl_params.split(";");
            for (int i = 0, iz = s.length; i < iz; i++) {
                String[] param = s[i].split("=");
                if ("AUTO_ASSIGN".equalsIgnoreCase(param[0]) && "TRUE".equalsIgnoreCase(param[1])) {
                    g.setAutoAssign(true);
                }
            }
        }

        if (mcd.COL_FETCHDATA) {
            java.util.HashMap<String, String> h = new java.util.HashMap<String, String>();
            h.put("col_name", mcd.COL_NAME);
            h.put("tbl_name", mcd.MST_TABLENAME);
            g.setAjax_id("col_fetch_data");
            g.setConstantSource(h);
        }
    }

    /**
     * Uses the ENABLE flags. A multi-select list shows 2 rows. updateList is called only after
     * sources, destinations, the local-query flag and constants are set.
     */
    private static ListBox fetchGenericListBox(ColumnData mcd, Map widget_map, String op) {

        GenericListBox l = new GenericListBox(mcd.COL_AJAX_ID, mcd.COL_NAME);
        l.setHttpMethod("get");
        boolean b = findBoolean(op, mcd.COL_ADD_ENABLE, mcd.COL_EDIT_ENABLE);
        l.setEnabled(b);
        if (mcd.COL_ISMULTISELECT) {
            l.setMultipleSelect(true);
            l.setVisibleItemCount(2);
        }
        if (GWTUtil.isNonNullString(mcd.COL_AJAX_REF)) {
            // Sources and destinations are passed as ordered lists resolved by name, not as the
            // map.
            l.setSrcWidgets(getWidgetsByName(mcd.COL_AJAX_REF, widget_map));
        }
        if (GWTUtil.isNonNullString(mcd.COL_DEPENDENTCOLS)) {
            l.setDestWidgets(getWidgetsByName(mcd.COL_DEPENDENTCOLS, widget_map));
        }
        if (mcd.LOCAL_DB_ACCESS) {
            l.setLocalQuery(true);
        }
        if (GWTUtil.isNonNullString(mcd.AJAX_CONST_SRC)) {
            HashMap<String, String> z = GWTUtil.separateParams(mcd.AJAX_CONST_SRC, ",", "=");
            l.getConstantSource().putAll(z);
        }
        l.updateList();
        return l;

    }

    /**
     * Items are read from "value~text" pairs. For example, "M~Male,F~Female" adds "Male" with
     * value M and "Female" with value F, then selects the first. Each pair must contain "~".
     */
    private static ListBox fetchListBox(ColumnData mcd, String op) {
        ListBox l = new ListBox();
        if (mcd.COL_ISMULTISELECT)
            l.setMultipleSelect(true);
        String s = mcd.COL_LISTITEMS;

        // items are given as "value~text" pairs separated by commas
        if (GWTUtil.isNonNullString(s)) {
            String[] options = s.split(",");
            for (int i = 0; i < options.length; i++) {
                String[] opt = options[i].split("~");
                l.addItem(opt[1], opt[0]);
            }
            if (l.getItemCount() > 0)
                l.setSelectedIndex(0);
        }

        boolean b = findBoolean(op, mcd.COL_ADD_ENABLE, mcd.COL_EDIT_ENABLE);
        l.setEnabled(b);

        return l;
    }

    /**
     * "E" or "V", in any case, returns editField. Any other op, including null, returns addField.
     */
    public static boolean findBoolean(String op, boolean addField, boolean editField) {
        if ("E".equalsIgnoreCase(op) || "V".equalsIgnoreCase(op))
            return editField;
        else
            return addField;
    }

    /**
     * Entries follow name order and are not trimmed, so "a, b" looks up " b". Names missing from
     * the map add null.
     */
    private static ArrayList getWidgetsByName(String names, Map widget_map) {
        String[] name = names.split(",");
        ArrayList widgets = new ArrayList();
        for (int i = 0; i < name.length; i++) {
            widgets.add(widget_map.get(name[i]));
        }

        return widgets;
    }

    /**
     * A hidden display type is never shown. Otherwise the result is the inverse of the add or edit
     * hide flag for the mode.
     */
    public static boolean canShow(String op, ColumnData mcd) {
        if ("hidden".equalsIgnoreCase(mcd.COL_DISPLAYTYPE))
            return false;
        return findBoolean(op, !mcd.COL_ADD_HIDE, !mcd.COL_EDIT_HIDE);
    }

}
