/*
 * Static client-side helpers for a GWT screen layer. They format and check dates and numbers, read
 * and write widget values by testing the widget's runtime type in a fixed order, and lay out
 * label/widget rows in a FlexTable. They convert JSON to and from nested HashMap/ArrayList trees
 * and make blocking XMLHttpRequest calls whose text replies are parsed by parseJsonStringAsMap. A
 * shared static mainProps map holds string properties from the page query string
 * (loadParamPropsToHQ), from server fetches (loadServer*Props) or from setters; getDBString,
 * write, isMysql/isOracle/isSqlite and getHomePageUrl read it, so it must be loaded first. The
 * text-print helpers fill an ArrayList with hex character codes that printPreview turns back into
 * text.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.http.client.URL;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONBoolean;
import com.google.gwt.json.client.JSONNull;
import com.google.gwt.json.client.JSONNumber;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.json.client.JSONValue;
import com.google.gwt.safehtml.shared.SimpleHtmlSanitizer;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.DeferredCommand;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.FileUpload;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FocusListener;
import com.google.gwt.user.client.ui.FocusWidget;
import com.google.gwt.user.client.ui.HasFocus;
import com.google.gwt.user.client.ui.HasHTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasName;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.Hidden;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.TextBoxBase;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.xhr.client.XMLHttpRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.gwtwidgets.client.util.Location;
import org.gwtwidgets.client.util.NumberFormat;
import org.gwtwidgets.client.util.WindowUtils;

/**
 * Every member is static except getGridFromResultSet, which needs an instance to be called.
 */
public class GWTUtil {

    /**
     * Allowed-character sets: a character passes a set when indexOf on the set is zero or more.
     * isValidPhoneString uses PHONE_VALID_CHARECTERS this way.
     */
    public static final String VALID_CHARECTERS = "`1234567890-=\\~!@#$%^&*()_+|abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ [];,./{}:<>?";
    public static final String VALID_USUAL_CHARS = "`1234567890-~@&*()_abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ []/,.";
    public static final String VALID_CAPS = "`1234567890-=\\~!@#$%^&*()_+|ABCDEFGHIJKLMNOPQRSTUVWXYZ [];,./{}:<>?";
    public static final String VALID_PHONE_NO = "1234567890,+ ";
    public static final String VALID_URL_CHARECTERS = "1234567890-+abcdefghijklmnopqrstuvwxyzABCDEF.?%&=";
    public static final String VALID_URLSPACE_CHARECTERS = "1234567890-+abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ .?%&=\\~!@#$%^&*()[];,/{}:<>";
    public static final String ALPHABETS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    public static final String ALPHABETS_UNDERSCORE = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_";
    /**
     * A regex character class: the leading '-' is a literal hyphen, and the escaped slash is a
     * literal '/'.
     */
    public static final String OPERATOR_REGEX="[-%^\\/*()+}=?:|&]";
    public static final String PHONE_VALID_CHARECTERS = "1234567890.-+";
    public static final String VALID_INTEGER_CHARECTERS = "1234567890-+";
    public static final String VALID_WHOLE_NUMBER = "1234567890+";
    public static final String VALID_POSITIVE_DECIMAL_CHARECTERS = "1234567890+.";
    public static final String VALID_DECIMAL_CHARECTERS = "1234567890-+.";
    public static final String VALID_EXP_DATE = "1234567890/-";
    public static final String VALID_POSITIVE_INTEGER_CHARECTERS = "1234567890";
    public static final String VALID_SIGN_SYMBOL = "-+";
    public static final String VALID_SINGLE_ENTRY_CHARECTERS = "-+.";
    public static final String VALID_OPTION_CHARECTERS = "-+%";
    public static final String VALID_ALPHABETS_NUMBERS_HYPHEN ="abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890-";
    /**
     * Mutable per-page values. MAC_ADDRESS is sent as the "mac" parameter by the loadServer*Props
     * methods, so it should be assigned before they run; otherwise null goes into the request map.
     */
    public static String MAC_ADDRESS;
    public static String ALL_MAC_ADDRESS;
    public static String RETAIL_OUTLET_ID;
    public static String CNTR_ID;
    public static String CNTR_AUTHORIZED;
    public static String EMP_ID;
    public static String CNTR_OS_USER;
    public static String JRE_VERSION;

    /**
     * The same marker text that readFromFile starts its result with.
     */
    public static final String XML_HTTP_FETCH_ERROR = "<<error>>";
    /**
     * Shared property store. setUserName, setHQProperty, setHQProperties, loadParamPropsToHQ and
     * the loadServer*Props methods write to it; a later put on the same key replaces the earlier
     * value.
     */
    private static HashMap<String, String> mainProps = new HashMap<String, String>();
    /**
     * A raw list filled once by the static block below. The reference is final, but the contents
     * can still be changed by callers.
     */
    public static final ArrayList num_types = new ArrayList();
    public static boolean USE_SERVER_DB = true;
    /**
     * Attached to the RootPanel by addLogger only when the page has debug=true.
     */
    public static Logger logger = new Logger();
    
    /**
     * IsSessionExpiried looks for this text in a response. It is not final; setting it to null
     * turns that detection off.
     */
    public static String SESSION_EXPIRE_TAB = "j_security_check";

    static {
        num_types.add("INTEGER");
        num_types.add("WHOLENUMBER");
        num_types.add("DOUBLE");
        num_types.add("FLOAT");
        num_types.add("INT");
    }
    
	/**
	 * Codes compared against the DATA_STORAGE property by isMysql, isOracle and isSqlite.
	 */
	public static final String MYSQL = "0";
	public static final String ORACLE = "1";
	public static final String SQLLITE = "100";
	/**
	 * When true, the "unknown widget type" alerts are suppressed, but only when the widget has a
	 * name. Unnamed widgets still get the stack-trace alert.
	 */
	public static boolean skipObjNotFoundErr = false;
	/**
	 * Entries are merged with putAll and never removed here. A lookup of an unknown key returns
	 * null.
	 */
	private static HashMap<String, String> cacheAjaxTsid = new HashMap<String, String>();
	public static String getCacheAjaxTsid(String val) {
			return cacheAjaxTsid.get(val);
	}
	public static void setCacheAjaxTsidInfo(HashMap<String, String> temp) {
			cacheAjaxTsid.putAll(temp);
	}
	
    public static void setSkipObjNotFoundErr(boolean val){
    	skipObjNotFoundErr = val;
    }

    /**
     * time is milliseconds since the epoch, as taken by the Date constructor.
     */
    public static String getDateString(long time){
    	Date today = new Date(time);
    	return getDateString(today);
    }

    public static String getDateString() {
        return getDateString(new Date());
    }

    /**
     * Builds "dd/MM/yyyy hh:mm am|pm" on a 12-hour clock from the deprecated Date field getters,
     * zero-padding each field by hand.
     */
    public static String getDateString(Date today) {

        String s = "";

        // getDate is the day of the month. getMonth is zero-based, hence the +1 below. getYear
        // counts from 1900, hence the +1900.
        int dt = today.getDate();
        if (dt < 10) {
            s = "0" + dt;
        } else {
            s = dt + "";
        }

        int month = today.getMonth() + 1;

        if (month < 10) {
            s += "/0" + month;
        } else {
            s += "/" + month;
        }

        int year = today.getYear() + 1900;
        s += "/" + year;

        int hour = today.getHours();

        String apm = "am";
        // Maps the 24-hour hour to 12-hour form: 0 becomes 12 am, 12 stays 12 pm, and 13 becomes 1
        // pm (printed "01 pm"); hours 1 to 11 keep "am".
        if (hour == 0) {
            hour = 12;
        } else if (hour == 12) {
            apm = "pm";
        } else if (hour > 12) {
            hour -= 12;
            apm = "pm";
        }

        if (hour < 10) {
            s += " 0" + hour;
        } else {
            s += " " + hour;
        }

        int mins = today.getMinutes();

        if (mins < 10) {
            s += ":0" + mins;
        } else {
            s += ":" + mins;
        }

        s += " " + apm;

        return s;
    }

    /**
     * Produces "yyyy-MM-dd HH:mm:ss" on a 24-hour clock. Month, day and time fields are padded to
     * two digits by appendDateTimeFieldToSB; the year is appended as a plain number.
     */
    public static String getISODateString(Date today) {

        StringBuffer s = new StringBuffer();

        int year = today.getYear() + 1900;
        s.append(year);
        s.append('-');

        int month = today.getMonth() + 1;
        appendDateTimeFieldToSB(s, month);
        s.append('-');

        int dt = today.getDate();
        appendDateTimeFieldToSB(s, dt);

        //the no need of 'T' char in js so added blank space between date & time
        s.append(' ');

        int hour = today.getHours();
        appendDateTimeFieldToSB(s, hour);

        s.append(":");

        int mins = today.getMinutes();
        appendDateTimeFieldToSB(s, mins);

        s.append(':');

        int sec = today.getSeconds();
        appendDateTimeFieldToSB(s, sec);


        return s.toString();
    }

    /**
     * Date-only form "yyyy-MM-dd", built the same way as getISODateString.
     */
    public static String getISOShortDateString(Date today) {

        StringBuffer s = new StringBuffer();

        int year = today.getYear() + 1900;
        s.append(year);
        s.append('-');

        int month = today.getMonth() + 1;
        appendDateTimeFieldToSB(s, month);
        s.append('-');

        int dt = today.getDate();
        appendDateTimeFieldToSB(s, dt);


        return s.toString();
    }

    /**
     * Pads a field below 10 with a single '0', so 7 becomes "07" and 12 stays "12".
     */
    private static void appendDateTimeFieldToSB(StringBuffer s, int val) {
        if (val < 10) {
            s.append('0').append(val);
        } else {
            s.append(val);
        }
    }

    /**
     * Reads through getWidgetValue, so a ListBox with no selection raises that method's alert and
     * yields false here.
     */
    public static boolean hasValidString(Widget w) {
        String s = getWidgetValue(w);
        return isNonNullString(s);
    }

    /**
     * True only for text that is non-blank after trimming and is not the words null or undefined
     * in any letter case. For example "  NULL " gives false.
     */
    public static boolean isNonNullString(String s) {
        if (s != null && s.trim().length() > 0 && !s.trim().equalsIgnoreCase("null") && !s.trim().equalsIgnoreCase("undefined")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Null and the empty string both pass. Otherwise every character must be in
     * PHONE_VALID_CHARECTERS, and then separators are rewritten to 'R' so that two separators in a
     * row can be rejected. For example "1.-2" becomes "1RR2", which fails.
     */
    public static boolean isValidPhoneString(String s) {
        boolean b = true;
        if (s == null) {
            return b;
        }
        for (int i = 0; i < s.length(); i++) {
            if (PHONE_VALID_CHARECTERS.indexOf(s.charAt(i)) < 0) {
                return false;
            }
        }
        String v = s.replaceAll("[. -+]", "R").replaceAll("-", "R");
        if (v.indexOf("RR") >= 0) {
            return false;
        }
        return b;
    }


    /* --- Generic GWT methods --- */
    public static native void closeWindow() /*-{
        $wnd.window.close();
    }-*/;

    /**
     * The window-control methods below are JSNI wrappers acting on the host page's window ($wnd),
     * its parent frame or its opener.
     */
    public static native void reloadOpenerWindow() /*-{
        $wnd.opener.location.reload();
    }-*/;

    public static native String getLocation() /*-{
        return $wnd.window.location;
    }-*/;

    public static native void closeParentWindow() /*-{
        $wnd.parent.close();
    }-*/;

    public static native void reloadParentsWindow() /*-{
        $wnd.parent.window.location.reload();
    }-*/;

    public static native void reloadParentsOpenerWindow() /*-{
        $wnd.parent.opener.window.location.reload();
    }-*/;

    /**
     * Unlike the no-argument reload, location.replace loads url in place of the current history
     * entry.
     */
    public static native void reloadParentsWindow(String url) /*-{
        $wnd.parent.window.location.replace(url);
    }-*/;

    public static native void reloadParentsOpenerWindow(String url) /*-{
        $wnd.parent.opener.window.location.replace(url);
    }-*/;

    public static native void setWindowHref(String href) /*-{
        $wnd.window.location.href = href;
    }-*/;

    public static native void setParentWindowHref(String href) /*-{
        $wnd.parent.window.location.href = href;
    }-*/;

    /**
     * True when the page is inside a frame, because the parent window is then a different object
     * from its own window.
     */
    public static native boolean windowHasParent() /*-{
        return $wnd.parent.window == $wnd.window ? false : true ;
    }-*/;

    public static native boolean windowHasOpenerParent() /*-{
        return $wnd.parent.opener.window ? true : false;
    }-*/;

    /**
     * The handler returns false, which cancels the browser's context menu on that element.
     */
    public static native void setDisableContextMenu(Element y)/*-{
        y.oncontextmenu = function() {return false;}
    }-*/;

    /**
     * Turns a result map of "columnNames" plus "data" (a list of row lists) into one whose "data"
     * is a list of maps keyed by column name. All other entries are copied into the new map as-is.
     * The input's own "data" entry is left alone because it is removed only from the copy. For
     * example, columns [id, name] with data [[1, x]] become [{id=1, name=x}]. A row shorter than
     * columnNames throws IndexOutOfBoundsException.
     */
    public Map getGridFromResultSet(Map map) {
        HashMap m = new HashMap();
        m.putAll(map);
        ArrayList columnNames = (ArrayList) map.get("columnNames");
        ArrayList data = (ArrayList) m.remove("data");
        ArrayList sendData = new ArrayList();
        for (int i = 0; i < data.size(); i++) {
            ArrayList rowData = (ArrayList) data.get(i);
            HashMap rowMap = new HashMap();
            for (int j = 0; j < columnNames.size(); j++) {
                rowMap.put(columnNames.get(j), rowData.get(j));
            }
            sendData.add(rowMap);
        }
        m.put("data", sendData);

        return m;
    }

    /**
     * Query-string parameters of the current page, read through the gwtwidgets Location helper.
     */
    public static Map getParamMap() {
        Location l = WindowUtils.getLocation();
        return l.getParameterMap();
    }

    /**
     * Returns null when the key is absent. The value is cast to String.
     */
    public static String getParameter(String key) {
        Map m = getParamMap();
        return (String) m.get(key);
    }

    /**
     * Runs the text through JavaScript eval and hands the result back as a double. evalStr below
     * does the same but returns a String.
     */
    public static native double eval(String expression) /*-{
        return eval(expression);
    }-*/;

    public static native String evalStr(String expression) /*-{
        return eval(expression);
    }-*/;

    /**
     * Gregorian rule: a year divisible by 100 is leap only if divisible by 400, otherwise
     * divisible by 4 is enough. So 1900 is not leap, 2000 is, and 2004 is.
     */
    private static boolean checkLeapYear(int YYYY) {

        boolean result = false;

        if (YYYY % 100 == 0) {
            if (YYYY % 400 == 0) {
                result = true;
            }
        } else if (YYYY % 4 == 0) {
            result = true;
        }

        return result;
    }

    /**
     * Accepts dd-MM-yyyy, or six or eight digits that are first expanded into that form. The year
     * must be 1910 to 2100 and the day must fit the month. Only hyphens count as separators, and
     * the input must not be null.
     */
    public static boolean checkDate(String dt) {

        boolean result = true;

        String strDate = dt;

        // Anything shorter than six characters after trimming is rejected before any parsing.
        if (strDate.trim().length() < 6) {
            return false;
        }

        int ctr = dt.replaceAll("[^-]", "").length();

        if (ctr != 2) {
            if (dt.trim().length() == 6) {
                // A six-character value without two hyphens is read as ddMMyy, and the century is
                // fixed to 20, so yy becomes 20yy. Eight characters are read as ddMMyyyy.
                strDate = dt.substring(0, 2) + "-" + dt.substring(2, 4) + "-20" + dt.substring(4);
            } else if (dt.trim().length() == 8) {
                strDate = dt.substring(0, 2) + "-" + dt.substring(2, 4) + "-" + dt.substring(4);
            }
        }

        // Any other shape, such as a seven-character value, still lacks exactly two hyphens and
        // fails here.
        if (strDate.replaceAll("[^-]", "").length() != 2) {
            return false;
        }

        // Fixed offsets assume a two-digit day and month. A part that is not a number throws
        // NumberFormatException instead of returning false.
        int iDD = Integer.parseInt(strDate.substring(0, 2));
        int iMM = Integer.parseInt(strDate.substring(3, 5));
        int iYYYY = Integer.parseInt(strDate.substring(6));

        if (iYYYY < 1910 || iYYYY > 2100) {
            return false;
        }

        if (iMM < 1 || iMM > 12) {
            return false;
        }

        // Months 1, 3, 5, 7, 8, 10 and 12 allow 31 days, and months 4, 6, 9 and 11 allow 30. The
        // remaining month, 2, allows 28 days or 29 in a leap year.
        if (iMM == 1 || iMM == 3 || iMM == 5 || iMM == 7 || iMM == 8 || iMM == 10 || iMM == 12) {
            if (iDD < 1 || iDD > 31) {
                return false;
            }
        } else if (iMM == 4 || iMM == 6 || iMM == 9 || iMM == 11) {
            if (iDD < 1 || iDD > 30) {
                return false;
            }
        } else if (!checkLeapYear(iYYYY)) {
            if (iDD < 1 || iDD > 28) {
                return false;
            }
        } else if (iDD < 1 || iDD > 29) {
            return false;
        }

        return result;
    }

    /**
     * Selects the first option whose visible text equals s. Blank s, or no match, leaves the
     * current selection unchanged.
     */
    public static void setSelectedItem(ListBox l, String s) {
        if (isNonNullString(s)) {
            for (int i = 0; i < l.getItemCount(); i++) {
                if (s.equals(l.getItemText(i))) {
                    l.setSelectedIndex(i);
                    return;
                }
            }
        }
    }

    /**
     * Normalises to dd-MM-yyyy. Six characters are ddMMyy, and eight characters are ddMMyyyy or,
     * if a hyphen is present, dd-MM-yy. A two-digit year from 1 to 89 gets "20", so 05 becomes
     * 2005; anything else gets "19", so 95 becomes 1995 and 00 becomes 1900. Ten characters are
     * returned untouched. Any other length yields day and month with an empty year. Fewer than
     * four characters throw from substring.
     */
    public static String pharseDate(String dt) {
        String resultDt = "";
        String sDD = "";
        String sMM = "";
        String sYYYY = "";
        sDD = dt.substring(0, 2);
        sMM = dt.substring(2, 4);
        if (dt.trim().length() == 6) {
            if (val(dt.substring(4)) >= 1 && val(dt.substring(4)) < 90) {
                sYYYY = "20" + dt.substring(4);
            } else {
                sYYYY = "19" + dt.substring(4);
            }
        } else if (dt.trim().length() == 8) {
            if (dt.indexOf('-') == -1) {
                sYYYY = dt.substring(4);
            } else {
                sDD = dt.substring(0, 2);
                sMM = dt.substring(3, 5);
                if (val(dt.substring(6)) >= 1 && val(dt.substring(6)) < 90) {
                    sYYYY = "20" + dt.substring(6);
                } else {
                    sYYYY = "19" + dt.substring(6);
                }
            }

        } else if (dt.trim().length() == 10) {
            return dt;
        }

        resultDt = sDD + "-" + sMM + "-" + sYYYY;

        return resultDt;
    }

    /**
     * Same as setSelectedItem but matches the option value instead of its text.
     */
    public static void setSelectedValue(ListBox l, String s) {
        if (isNonNullString(s)) {
            for (int i = 0; i < l.getItemCount(); i++) {
                if (s.equals(l.getValue(i))) {
                    l.setSelectedIndex(i);
                    return;
                }
            }
        }
    }

    /**
     * Fills one form row: the label goes in column 0, a ":" label in column 1 and the widget in
     * column 2. The listener is added only when the widget implements HasFocus.
     */
    public static void addWidgetToFlextable(FlexTable f, Widget w, String label, int row, FocusListener fl) {
        f.setWidget(row, 0, new Label(label));
        f.setWidget(row, 1, new Label(":"));
        f.setWidget(row, 2, w);
        if (w instanceof HasFocus) {
            ((HasFocus) w).addFocusListener(fl);
        }
    }

    /**
     * A two-column row without the colon cell. With changeBG, even rows get the style on the whole
     * row, while odd rows have it removed from their first two cells.
     */
    public static void addWidgetToFlextable(FlexTable f, Widget w, String label, int row, FocusListener fl, boolean changeBG) {
        f.setWidget(row, 0, new Label(label));
        f.setWidget(row, 1, w);

        if (w instanceof HasFocus) {
            ((HasFocus) w).addFocusListener(fl);
        }
        if (changeBG) {
            if (row % 2 == 0) {
                f.getRowFormatter().addStyleName(row, "gwt-Tree-focus");
            } else {
                f.getCellFormatter().removeStyleName(row, 0, "gwt-Tree-focus");
                f.getCellFormatter().removeStyleName(row, 1, "gwt-Tree-focus");
            }
        }
    }

    /**
     * Each logical column uses three cells, starting at col*3, so col 2 fills cells 6, 7 and 8. fl
     * is cast to both FocusHandler and BlurHandler, so it must implement both or a
     * ClassCastException follows.
     */
    public static void addWidgetToFlextable(FlexTable f, Widget w, String label, int row, int col, EventHandler fl) {
        f.setWidget(row, col * 3, new Label(label));
        f.setWidget(row, (col * 3) + 1, new Label(":"));
        f.setWidget(row, (col * 3) + 2, w);
        if (w instanceof FocusWidget) {
            ((FocusWidget) w).addFocusHandler((FocusHandler) fl);
            ((FocusWidget) w).addBlurHandler((BlurHandler) fl);
        }
    }

    /**
     * NeedCaption false puts an empty label in the middle cell, so the three-cell spacing stays
     * the same as the captioned rows.
     */
    public static void addWidgetToFlextable(FlexTable f, Widget w, String label, int row, int col, EventHandler fl, boolean NeedCaption) {
        f.setWidget(row, col * 3, new Label(label));
        if (NeedCaption) {
            f.setWidget(row, (col * 3) + 1, new Label(":"));
        } else {
            f.setWidget(row, (col * 3) + 1, new Label(""));
        }
        f.setWidget(row, (col * 3) + 2, w);
        if (w instanceof FocusWidget) {
            ((FocusWidget) w).addFocusHandler((FocusHandler) fl);
            ((FocusWidget) w).addBlurHandler((BlurHandler) fl);
        }
    }

    /**
     * Same three-cell column layout, using the older FocusListener interface.
     */
    public static void addWidgetToFlextable(FlexTable f, Widget w, String label, int row, int col, FocusListener fl) {
        f.setWidget(row, col * 3, new Label(label));
        f.setWidget(row, (col * 3) + 1, new Label(":"));
        f.setWidget(row, (col * 3) + 2, w);
        if (w instanceof HasFocus) {
            ((HasFocus) w).addFocusListener(fl);
        }
    }

    /**
     * The widget takes one cell spanning three columns, matching the width of the
     * label/colon/widget rows.
     */
    public static void addWidgetToFlextable(FlexTable f, Widget w, int row, FocusListener fl) {
        f.setWidget(row, 0, w);
        f.getFlexCellFormatter().setColSpan(row, 0, 3);
        if (w instanceof HasFocus) {
            ((HasFocus) w).addFocusListener(fl);
        }
    }

    /**
     * labelStyle is added to the label cell (column 0) and widgetStyle to the widget cell (column
     * 2). The colon cell is left unstyled.
     */
    public static void addWidgetToFlextable(FlexTable f, Widget w, String label, int row, FocusListener fl, String widgetStyle, String labelStyle) {
        f.setWidget(row, 0, new Label(label));
        f.setWidget(row, 1, new Label(":"));
        f.setWidget(row, 2, w);
        if (w instanceof HasFocus) {
            ((HasFocus) w).addFocusListener(fl);
        }
        f.getCellFormatter().addStyleName(row, 0, labelStyle);
        f.getCellFormatter().addStyleName(row, 2, widgetStyle);
    }

    /**
     * Only the row's visibility changes. The widget argument is not read.
     */
    public static void hideWidgetFromFlextable(FlexTable f, Widget w, int row, boolean visible) {
        f.getRowFormatter().setVisible(row, visible);
    }

    /**
     * Wraps the widget in a LegendWidget titled text and aligns it to the top of its cell.
     */
    public static void addLegendWidgetToTable(FlexTable ift, Widget s, String text, int row, int col) {
        LegendWidget l = new LegendWidget(text, s);
        DOM.setAttribute(l.getElement(), "valign", "top");
        ift.setWidget(row, col, l);
    }

    public static void addLegendWidgetToTable(FlexTable ift, Widget s, String text, int row, int col, String style) {
        LegendWidget l = new LegendWidget(text, s, style);
        DOM.setAttribute(l.getElement(), "valign", "top");
        ift.setWidget(row, col, l);
    }

    /**
     * For GenericAutoComplete, element 0 goes to its target and element 1 to its visible text. A
     * FileUploader gets element 0 as its image URL and then goes through the string setter. Every
     * other widget gets element 0. An empty list throws.
     */
    public static void setWidgetValue(Widget w, ArrayList a) {
        if (w instanceof GenericAutoComplete) {
            ((GenericAutoComplete) w).getTarget().setText((String) a.get(0));
            ((GenericAutoComplete) w).setText(((String) a.get(1)));

        } else if (w instanceof FileUploader) {
            FileUploader fup = (FileUploader)w;
            fup.setImageUrl((String) a.get(0));
            setWidgetValue(w, (String) a.get(0));
        } else {
            setWidgetValue(w, (String) a.get(0));
        }
    }

    /**
     * Selects every option whose value is in a. Options already selected are not cleared.
     */
    public static void setWidgetValueList(ListBox lb, ArrayList a) {
        int itemcount = lb.getItemCount();
        for (int i = itemcount - 1; i >= 0; i--) {
            String lv = lb.getValue(i);
            if (a.contains(lv)) {
                lb.setItemSelected(i, true);
            }
        }
    }

    /**
     * On blank or "null"/"undefined" text it alerts err, focuses the box and returns false.
     */
    public static boolean validateString(TextBox w, String err) {
        String s = w.getText();
        if (!isNonNullString(s)) {
            Window.alert(err);
            w.setFocus(true);
            return false;
        } else {
            return true;
        }
    }

    /**
     * The value stored can be null, for example for a ListBox with nothing selected.
     */
    public static void setMapFromWidget(Map map, Widget uo, String key) {
        String val = getWidgetValue(uo);
        map.put(key, val);
    }

    /**
     * Blank map values are skipped, so the widget keeps its content. Passing the same blank value
     * to setWidgetValue directly would reset the widget instead.
     */
    public static void setWidgetValueFromMap(Map map, Widget uo, String key) {
        String val = (String) map.get(key);
        if (isNonNullString(val)) {
            setWidgetValue(uo, val);
        }
    }

    /**
     * The name from HasName is used only in the error message for unknown widget types.
     */
    public static void setWidgetValue(Widget uo, String val) {
        setWidgetValue(uo, val, (uo instanceof HasName) ? ((HasName) uo).getName() : null);
    }

    /**
     * A blank value resets the widget and clears its tooltip. Otherwise the value is applied
     * according to the first matching type. CheckBox is tested before HasHTML and HasText, which
     * GWT's CheckBox also implements, so a checkbox gets its checked state set rather than its
     * caption.
     */
    public static void setWidgetValue(Widget uo, String val, String name) {
        if (!isNonNullString(val)) {
            resetWidget(uo);
            uo.setTitle("");
            return;
        }
        if (uo instanceof Hidden) {
            ((Hidden) uo).setValue(val);
        } else if (uo instanceof ListBox) {
            ListBox lb = (ListBox) uo;
            int lbcount;
            // The loop does not stop at a match, so the last option whose value or text equals val
            // ends up selected.
            for (lbcount = 0; lbcount < lb.getItemCount(); lbcount++) {
                if (lb.getValue(lbcount).equals(val)) {
                    lb.setSelectedIndex(lbcount);
                } else if (lb.getItemText(lbcount).equals(val)) {
                    lb.setSelectedIndex(lbcount);
                }
            }
        } else if (uo instanceof CheckBox) {
            CheckBox cb = (CheckBox) uo;
            // "true", "1", "y" and "yes" check the box, and "false", "0", "n" and "no" uncheck it,
            // ignoring case. Any other text leaves the box as it was.
            String z=val.toLowerCase();
            if ("true".equals(z) || "1".equals(z) || "y".equals(z) || "yes".equalsIgnoreCase(z)) {
                cb.setChecked(true);
            } else if ("false".equals(z) || "0".equals(z) || "n".equals(z) || "no".equalsIgnoreCase(z)) {
                cb.setChecked(false);
            }
        } else if (uo instanceof PopupLink) {
            // With a URL already present, val is appended after "&", so "a.jsp?x=1" plus "y=2"
            // gives "a.jsp?x=1&y=2". Repeated calls keep adding parameters.
            if (((PopupLink) uo).getUrl() != null && ((PopupLink) uo).getUrl().length() > 0) {
                ((PopupLink) uo).setUrl(((PopupLink) uo).getUrl() + "&" + val);
            } else {
                ((PopupLink) uo).setUrl(val);
            }
        } else if (uo instanceof HasHTML) {
            ((HasHTML) uo).setHTML(SimpleHtmlSanitizer.sanitizeHtml(val).asString());
        } else if (uo instanceof HasText) {
            ((HasText) uo).setText(val);
        } else if (uo instanceof FileUploader) {
            ((FileUploader) uo).setName(val);
        } else {
            // An unnamed widget always alerts here, while a named one alerts only when
            // skipObjNotFoundErr is false.
            if (name == null) {
                Window.alert("UIObject is not of known type. Hence its value cannot be set.");
            } else {
            	if(!skipObjNotFoundErr)
            		Window.alert("UIObject with name " + name + " is not of known type. Hence its value cannot be found.");
            }
        }
        // The value also becomes the widget's tooltip, including for the unknown-type case above.
        uo.setTitle(val);
    }

    /**
     * Clears a widget according to its first matching type. A ListBox goes back to its first
     * option when it has any, and a DateField gets setDate() with no argument. For an LOVBox its
     * text is cleared, and its lov, when present, is emptied of both entries and data.
     */
    public static void resetWidget(Widget uo) {
        if (uo instanceof Hidden) {
            ((Hidden) uo).setValue("");
        } else if (uo instanceof ListBox) {
            ListBox lb = (ListBox) uo;
            if (lb.getItemCount() > 0) {
                lb.setSelectedIndex(0);
            }
        } else if (uo instanceof CheckBox) {
            CheckBox rb = (CheckBox) uo;
            rb.setChecked(false);
        } else if (uo instanceof PopupLink) {
            ((PopupLink) uo).setUrl("");
        } else if (uo instanceof HasHTML) {
            ((HasHTML) uo).setHTML("");
        } else if (uo instanceof DateField) {
           ((DateField)uo).setDate();
        } else if (uo instanceof GenericAutoComplete) {
            ((GenericAutoComplete) uo).reset();
        } else if (uo instanceof LOVBox) {
            LOVBox lbx = (LOVBox) uo;
            lbx.setText("");
            if (lbx.lov != null) {
                lbx.lov.clearAll();
                lbx.lov.clearLovData();
            }
        } else if (uo instanceof LOV) {
            ((LOV) uo).clearAll();
            ((LOV) uo).clearLovData();
        } else if (uo instanceof HasText) {
            ((HasText) uo).setText("");
        }
    }

    /**
     * Uses the HasName name when there is one, so failure messages can name the widget.
     */
    public static String getWidgetValue(Widget uo) {
        return getWidgetValue(uo, (uo instanceof HasName) ? ((HasName) uo).getName() : null);
    }

    /**
     * Each widget type is read its own way. A ListBox gives its selected value, but with nothing
     * selected it alerts, focuses the box and returns null. A CheckBox gives "true" or "false". A
     * DateField is read through getDBText, and an InputTable is turned into a string. An unknown
     * type returns null after an alert.
     */
    public static String getWidgetValue(Widget uo, String name) {
        if (uo instanceof Hidden) {
            return ((Hidden) uo).getValue();
        }
        if (uo instanceof ListBox) {
            ListBox lb = (ListBox) uo;
            int lbcount = lb.getSelectedIndex();
            if (lbcount < 0) {
                Window.alert("Please select an item in this ListBox");
                lb.setFocus(true);
                return null;
            }
            return lb.getValue(lbcount);
        }
        if (uo instanceof CheckBox) {
            CheckBox rb = (CheckBox) uo;
            if (rb.isChecked()) {
                return "true";
            }
            return "false";
        }
        if (uo instanceof PopupLink) {
            return ((PopupLink) uo).getUrl();
        }
        if (uo instanceof HasHTML) {
            return ((HasHTML) uo).getHTML();
        }
        // The autocomplete's target text is preferred, and its visible text is used only when the
        // target is blank.
        if (uo instanceof GenericAutoComplete) {
            GenericAutoComplete gac = (GenericAutoComplete) uo;
            String val = gac.getTargetText();
            if (!isNonNullString(val)) {
                val = gac.getText();
            }
            return val;
        }
        if (uo instanceof DateField) {
           return ((DateField)uo).getDBText();
        }
        if (uo instanceof HasText) {
            return ((HasText) uo).getText();
        }
        if (uo instanceof InputTable) {
            return  "" + ((InputTable) uo).getData();
        }
        if (uo instanceof FileUpload) {
            return ((FileUpload) uo).getFilename();
        }
        // Reads the file name from the FileUpload expected as the first child of the uploader's
        // HorizontalPanel.
        if (uo instanceof FileUploader) {
            FileUpload f = (FileUpload) ((HorizontalPanel) uo).getWidget(0);
            return f.getFilename();
        } 
     
        
        if (name == null) {
            GWTUtil.alert("UIObject is not of known type. Hence its value cannot be found.", new Exception());
        } else {
            if(!skipObjNotFoundErr)
            	Window.alert("UIObject with name " + name + " is not of known type. Hence its value cannot be found.");
        }
        return null;
    }

    /**
     * Only ListBox is read, giving the values of all selected options in list order. Any other
     * widget yields an empty list.
     */
    public static ArrayList getWidgetValueList(Widget uo) {
        ArrayList mslist = new ArrayList();
        if (uo instanceof ListBox) {
            ListBox lb = (ListBox) uo;
            int itemcount = lb.getItemCount();
            for (int i = 0; i < itemcount; i++) {
                if (lb.isItemSelected(i)) {
                    mslist.add(lb.getValue(i));
                }
            }
        }
        return mslist;
    }

    public static String getWidgetDispValue(Widget uo) {
        return getWidgetDispValue(uo, null);
    }

    /**
     * Returns what the user sees rather than the stored value: option text for a ListBox and the
     * caption for a checked CheckBox. An unchecked CheckBox falls through to null without any
     * alert.
     */
    public static String getWidgetDispValue(Widget uo, String name) {
        if (uo instanceof Hidden) {
            return ((Hidden) uo).getValue();
        }
        if (uo instanceof ListBox) {
            ListBox lb = (ListBox) uo;
            int lbcount = lb.getSelectedIndex();
            if (lbcount < 0) {
                Window.alert("Please select an item in this ListBox");
                lb.setFocus(true);
                return null;
            }
            return lb.getItemText(lbcount);
        }
        if (uo instanceof CheckBox) {
            CheckBox rb = (CheckBox) uo;
            if (rb.isChecked()) {
                return rb.getText();
            }
        } else if (uo instanceof PopupLink) {
            return ((PopupLink) uo).getUrl();
        } else if (uo instanceof HasHTML) {
            return ((HasHTML) uo).getHTML();
        } else if (uo instanceof GenericAutoComplete) {
            return ((GenericAutoComplete) uo).getText();
        } else if (uo instanceof HasText) {
            return ((HasText) uo).getText();
        }else if(uo instanceof FileUploader){
			FileUpload f = (FileUpload) ((HorizontalPanel)uo).getWidget(0);
		    return f.getFilename();	
		}
        else {
            if (name == null) {
                GWTUtil.alert("UIObject is not of known type. Hence its value cannot be found.", new Exception());
            } else {
            	if(!skipObjNotFoundErr)
            		Window.alert("UIObject with name " + name + " is not of known type. Hence its value cannot be found.");
            }
        }
        return null;
    }

    /**
     * Formats to the given number of decimals, strips any grouping commas and parses the result
     * back. If parsing fails, 0.0 is returned.
     */
    public static double getDecimalPrecision(int precission, double value) {
        String val = getDecimalPrecission(precission, value);
        double dval = 0.0d;
        try {
            dval = Double.parseDouble(val);
        } catch (Exception e) {
        }
        return dval;
    }

    public static String getDecimalPrecission(int precission, double value) {
        String val = getDecimalPrecisionWithComma(precission, value);
        val = removeComma(val);
        return val;
    }

    /**
     * Uses the gwtwidgets NumberFormat with fixed precision. If formatting throws, the plain value
     * + "" is returned without rounding.
     */
    public static String getDecimalPrecisionWithComma(int precission, double value) {
        try {
            NumberFormat nf = NumberFormat.getInstance();
            nf.setFixedPrecision(precission);
            return nf.format(value + "");
        } catch (Exception e) {
            return (value + "");
        }
    }

    public static String removeComma(String param) {
        return param.replaceAll(",", "");
    }

    public static String doubleFormat(String param) {
        // Parsing is done by the gwtwidgets NumberFormat, and the double is converted back with +
        // "".
        return NumberFormat.parseDouble(param) + "";
    }

    /**
     * Scales, rounds with Math.round and scales back: round(1.2345, 2) gives 123.45, then 123,
     * then 1.23. Math.round returns a long, so a scaled value beyond the long range is clamped.
     */
    public static double round(final double value, final int precission) {
        final double d = Math.pow(10, precission);
        return (double) Math.round(value * d) / d;
    }

    /**
     * Tries HasHorizontalAlignment first and falls back to text alignment for TextBoxBase. Other
     * widgets are left unchanged. setCenterAlign follows the same order.
     */
    public static void setRightAlign(Widget widgetName) {
        if (widgetName instanceof HasHorizontalAlignment) {
            ((HasHorizontalAlignment) widgetName).setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
        } else if (widgetName instanceof TextBoxBase) {
            ((TextBoxBase) widgetName).setTextAlignment(TextBoxBase.ALIGN_RIGHT);
        }
    }

    public static void setCenterAlign(Widget widgetName) {
        if (widgetName instanceof HasHorizontalAlignment) {
            ((HasHorizontalAlignment) widgetName).setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
        } else if (widgetName instanceof TextBoxBase) {
            ((TextBoxBase) widgetName).setTextAlignment(TextBoxBase.ALIGN_CENTER);
        }
    }

    /**
     * The print helpers below append to sb one hex code per character through appendNextChar.
     * printLine writes len dashes followed by CR and LF.
     */
    public static void printLine(int len, ArrayList sb) {
        printChar('-', len, sb);
        appendNextChar(sb, '\r');
        appendNextChar(sb, '\n');
    }

    public static void printChar(char b, int len, ArrayList sb) {
        for (int i = 0; i < len; i++) {
            appendNextChar(sb, b);
        }
    }

    /**
     * Centres s: each side gets (totalWidth - length) / 2 spaces using integer division, plus one
     * extra trailing space when totalWidth is even. Width 10 with "abc" gives 3 + 3 + 3 + 1 = 10.
     * A string longer than the width gets no padding and is not cut.
     */
    public static void padPrintString(int totalWidth, String s, ArrayList sb) {
        printChar(' ', (totalWidth - s.length()) / 2, sb);
        appendString(sb, s);
        printChar(' ', (totalWidth - s.length()) / 2, sb);
        if (totalWidth % 2 == 0) {
            appendNextChar(sb, ' ');
        }
    }

    /**
     * Right-aligns s by padding spaces in front up to totalWidth. rPadPrintString below has the
     * same body.
     */
    public static void lPadPrintString(int totalWidth, String s, ArrayList sb) {
        printChar(' ', totalWidth - s.length(), sb);
        appendString(sb, s);
    }

    /**
     * Writes beforeSpace spaces, then s, then enough spaces to reach totalWidth. For example 2, 10
     * and "abc" gives 2 + 3 + 5.
     */
    public static void rlPadPrintString(int beforeSpace, int totalWidth, String s, ArrayList sb) {
        printChar(' ', beforeSpace, sb);
        appendString(sb, s);
        printChar(' ', (totalWidth - (s.length() + beforeSpace)), sb);
    }

    public static void rPadPrintString(int totalWidth, String s, ArrayList sb) {
        printChar(' ', totalWidth - s.length(), sb);
        appendString(sb, s);
    }

    // each character is stored as its hex code
    public static void appendNextChar(ArrayList sb, char c) {
        // The code is lower-case hex without padding, so a space becomes "20" and a newline
        // becomes "a". printPreview parses these back.
        sb.add(Integer.toHexString(c));
    }

    public static void appendString(ArrayList sb, String c) {
        for (int i = 0; i < c.length(); i++) {
            appendNextChar(sb, c.charAt(i));
        }
    }

    /**
     * The user name is kept in mainProps under HQ_DEFA_USER, so setHQProperties can overwrite it.
     */
    public static void setUserName(String userName) {
        mainProps.put("HQ_DEFA_USER", userName);
    }

    public static String getUserName() {
        return mainProps.get("HQ_DEFA_USER");
    }

    public static void setHQProperties(HashMap prop) {
        mainProps.putAll(prop);
    }

    public static native void reloadWindowURL(String url) /*-{
        $wnd.window.location.href = url;
    }-*/;

    /**
     * Cancels the current browser event in two ways: the GWT call and the older
     * window.event.returnValue flag.
     */
    public static void dropEvent() {
        DOM.eventPreventDefault(DOM.eventGetCurrentEvent());
        dropIEEvent();
    }

    private static native void dropIEEvent()/*-{
      $wnd.event.returnValue=false;
    }-*/;

    /**
     * True only when the page's global workoffline variable equals 1.
     */
    public static native boolean isWorkOfflineEnable() /*-{
        return ($wnd.workoffline==1)? true : false;
    }-*/;

    public static void setHQProperty(String k, String v) {
        mainProps.put(k, v);
    }

    public static String getHQProperty(String k) {
        return mainProps.get(k);
    }
    
    /**
     * Returns a fresh map, so callers can change it without affecting mainProps.
     */
    public static HashMap getHQProperties() {
        HashMap h = new HashMap();
        h.putAll(mainProps);
        return h;
    }

    public static native void reload()/*-{
      $wnd.window.location.reload()
    }-*/;

    /**
     * Puts the text into a detached textarea and checks whether it reads back unchanged.
     * Characters the browser alters or drops make it return false.
     */
    public static native boolean isPrintable(String text) /*-{
        var txtArea=$doc.createElement("textArea");
        txtArea.value=text;
        return txtArea.value == text?true:false;
        }-*/;

    /**
     * Only the visible width is changed. The StringBuffer built first is not used.
     */
    public static void setTextBoxSize(ConstrainedTextBox t, int size) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < size; i++) {
            sb.append(" ");
        }
        t.setVisibleLength(size);
    }

    /**
     * All-or-nothing: any element that is not a String, null included, makes the whole result
     * null. An empty list gives an empty array. getWidgetArray applies the same rule for Widget.
     */
    public static String[] getStringArray(ArrayList a){
        String[] s = new String[a.size()];
        for(int i = 0;i < a.size() ;i++){
            Object o = a.get(i);
            if(o instanceof String){
                s[i]=(String)o;
            }else{
                return null;
            }
        }
        return s;
    }

    public static Widget[] getWidgetArray(ArrayList a){
        Widget[] s = new Widget[a.size()];
        for(int i = 0;i < a.size() ;i++){
            Object o = a.get(i);
            if(o instanceof Widget){
                s[i]=(Widget)o;
            }else{
                return null;
            }
        }
        return s;
    }

    /**
     * The top-level JSON must be an object; an array or malformed text throws, and the catch
     * handles it. If the text holds the session-expiry marker, the browser is sent to the site
     * root and null is returned with no alert. Otherwise the error is alerted with its stack
     * trace.
     */
    public static HashMap parseJsonStringAsMap(String s) {
        try {
            JSONValue jv = JSONParser.parse(s);
            JSONObject main = (JSONObject) jv;
            return getHashMap(main);
        } catch (Throwable e) {
        	if(IsSessionExpiried(s))
        		return null;
            GWTUtil.alert("Error while parsing string ::: ", e); 
        }
        return null;
    }

    /**
     * Both getJsonString overloads make blocking POST calls through the JSNI methods below, so the
     * browser waits until the reply arrives.
     */
    public static String getJsonString(String url, String str) {
        return getJsonStringNative(url, str);
    }
   
    public static String getJsonString(String url, String str, String contentType) {
        return getJsonStringNative(url, str, contentType);
    }
    /**
     * str is appended after "?" unchanged, so it must already be URL-encoded.
     */
    public static String getJsonGETMethod(String url, String str) {
        return getJsonStringNativeGet(url, str);
    }

    /**
     * Synchronous POST. If the reply contains the login page marker, it alerts, calls the page's
     * LOGOUTHQ and returns nothing, which reaches Java as null. Otherwise it hides the element
     * with id "animating", which the page must contain, and returns the reply text.
     */
    public static native String getJsonStringNative(String url, String str) /*-{
        var raw = new $wnd.XMLHttpRequest();
        raw.open("POST", url, false);
        raw.send(str);
        var s=raw.responseText;

        var animating=$wnd.document.getElementById("animating");

        if(s.indexOf("login.jsp.loginPage") >= 0) {
           alert("Your session is expired! You will be redirect to login page.");
           $wnd.LOGOUTHQ();
        } else{

            animating.style.display="none";
            return s;
        }
    }-*/;

    /**
     * Same as the two-argument version, but first sets the request's Content-type header to
     * contentType.
     */
    public static native String getJsonStringNative(String url, String str, String contentType) /*-{
        var raw = new $wnd.XMLHttpRequest();
        raw.open("POST", url, false);
        raw.setRequestHeader("Content-type",contentType);
        raw.send(str);
        var s=raw.responseText;
        var animating=$wnd.document.getElementById("animating");
        if(s.indexOf("login.jsp.loginPage") >= 0) {
            alert("Your session is expired! You will be redirect to login page.");
            $wnd.LOGOUTHQ();
        } else{

            animating.style.display="none";
            return s;
        }
    }-*/;

    public static String getJsonStringNativeGet(String url, String str) {
        return getJsonStringNativeGet(url+"?"+str);
    }

    /**
     * GET variant of the same flow: no body is sent, with the same login-marker and "animating"
     * handling.
     */
    public static native String getJsonStringNativeGet(String url) /*-{
        var raw = new $wnd.XMLHttpRequest();
        raw.open("GET", url, false);
        raw.send(null);
        var s=raw.responseText;

        var animating=$wnd.document.getElementById("animating");

        if(s.indexOf("login.jsp.loginPage") >= 0) {
           alert("Your session is expired! You will be redirect to login page.");
           $wnd.LOGOUTHQ();
        } else{
            animating.style.display="none";
            return s;
         }
    }-*/;

    /**
     * Recursive conversion to JSON. Null becomes JSONNull, nested HashMap and ArrayList recurse,
     * and everything else goes through toString as a JSONString. A Double 5.0 is therefore sent as
     * the string "5.0", and it comes back as a String, not a number, through getHashMap. Keys must
     * be Strings or the cast fails.
     */
    public static JSONObject getJSONObject(HashMap h) {
        Iterator iter = h.entrySet().iterator();
        JSONObject obj = new JSONObject();
        while (iter.hasNext()) {
            Map.Entry entry1 = (Map.Entry) iter.next();
            String s = (String) entry1.getKey();
            Object o = entry1.getValue();
            if (o == null) {
                obj.put(s, JSONNull.getInstance());
            } else if (o instanceof HashMap) {
                obj.put(s, getJSONObject((HashMap) o));
            } else if (o instanceof ArrayList) {
                obj.put(s, getJSONArray((ArrayList) o));
            } else {
                obj.put(s, new JSONString(o.toString()));
            }
        }
        return obj;
    }

    /**
     * Array counterpart of getJSONObject, with the same rules, keeping each element at the same
     * index.
     */
    public static JSONArray getJSONArray(ArrayList h) {
        JSONArray a = new JSONArray();
        for (int i = 0; i < h.size(); i++) {
            Object o = h.get(i);
            if (o == null) {
                a.set(i, JSONNull.getInstance());
            } else {
                if (o instanceof HashMap) {
                    a.set(i, getJSONObject((HashMap) o));
                } else if (o instanceof ArrayList) {
                    a.set(i, getJSONArray((ArrayList) o));
                } else {
                    a.set(i, new JSONString(o.toString()));
                }
            }
        }
        return a;
    }

    /**
     * The reverse of getJSONObject: JSON numbers become Double, booleans become Boolean and nested
     * values recurse. A JSON null is stored as a null value, so containsKey is still true for that
     * key. Any remaining value is cast to JSONString.
     */
    public static HashMap getHashMap(JSONObject obj) {
        HashMap h = new HashMap();
        Iterator iter = obj.keySet().iterator();
        while (iter.hasNext()) {
            String s = (String) iter.next();
            JSONValue o = obj.get(s);
            if (o instanceof JSONArray) {
                ArrayList sub = getArrayList((JSONArray) o);
                h.put(s, sub);
            } else if (o instanceof JSONObject) {
                HashMap hh = getHashMap((JSONObject) o);
                h.put(s, hh);
            } else if (o instanceof JSONNull) {
                h.put(s, null);
            } else if (o instanceof JSONNumber) {
                h.put(s, ((JSONNumber) o).doubleValue());
            } else if (o instanceof JSONBoolean) {
                h.put(s, ((JSONBoolean) o).booleanValue());
            } else {
                String ss = ((JSONString) o).stringValue();
                h.put(s, ss);
            }
        }
        return h;
    }

    /**
     * Array counterpart of getHashMap. The list is presized and keeps element order, with null for
     * both JSON null and a missing element.
     */
    public static ArrayList getArrayList(JSONArray list) {
    	
        ArrayList a = new ArrayList(list.size());
       
        for (int i = 0; i < list.size(); i++) {
            JSONValue o = list.get(i);
            if (o instanceof JSONArray) {
                ArrayList sub = getArrayList((JSONArray) o);
                a.add(sub);
            } else if (o instanceof JSONObject) {
                HashMap h = getHashMap((JSONObject) o);
                a.add(h);
            } else if (o instanceof JSONNull) {
                a.add(null);
            } else if (o instanceof JSONNumber) {
                a.add(((JSONNumber) o).doubleValue());
            } else if (o instanceof JSONBoolean) {
                a.add(((JSONBoolean) o).booleanValue());
            } else if (o == null) {
                a.add(null);
            } else {
                String s = ((JSONString) o).stringValue();
               
                a.add(s);
            }
                      
        }
       
        return a;
    }
    /**
     * When the response contains the marker, it starts navigation to the site root with both the
     * JSNI helper and Window.Location.replace. Failures of each are swallowed, and it returns true
     * so the caller can stop processing. Null input or a null marker returns false.
     */
    public static boolean IsSessionExpiried(String s){
    	if(s != null && SESSION_EXPIRE_TAB != null && s.indexOf(SESSION_EXPIRE_TAB) != -1){
    		try{
    			reloadWindowURL("/");
    		}catch(Throwable e){}
    		try{
    			Window.Location.replace("/");
    		}catch(Throwable e){}
    		return true;
    	}
    	return false;
    }

    /**
     * Expects the toString form of a hex-code list built by appendNextChar, such as "[41, 42]".
     * The brackets are blanked, the text is split on ", ", and each token parsed as base-16
     * becomes one character. A character is kept only when isPrintable passes, and tokens that
     * fail to parse are skipped.
     */
    public static String printPreview(String str) {
        str = str.replace('[', ' ');
        str = str.replace(']', ' ');
        String[] st = str.split(", ");
        StringBuffer print = new StringBuffer();

        for (int i = 0; i < st.length; i++) {
            try {
                if (isPrintable(String.valueOf((char) Integer.parseInt(st[i], 16)))) {
                    print.append((char) Integer.parseInt(st[i], 16));
                }
            } catch (Exception e) {
            }
        }
        return print.toString();
    }

    /**
     * Returns the path before the module name. For path "/app/mod/index.html" and module "mod" the
     * result is "/app/". The module name must appear in the path, or substring throws.
     */
    public static String getContextName() {
        String url = Window.Location.getPath();
        String mod = GWT.getModuleName();
        int ind2 = url.indexOf(mod);
        String send = url.substring(0, ind2);
        return send;
    }

    /**
     * Values of all selected options, in list order. getSelectedItems below collects their visible
     * text instead.
     */
    public static ArrayList getSelectedValues(ListBox b) {
        ArrayList a = new ArrayList();
        for (int i = 0; i < b.getItemCount(); i++) {
            if (b.isItemSelected(i)) {
                a.add(b.getValue(i));
            }
        }
        return a;
    }

    public static ArrayList getSelectedItems(ListBox b) {
        ArrayList a = new ArrayList();
        for (int i = 0; i < b.getItemCount(); i++) {
            if (b.isItemSelected(i)) {
                a.add(b.getItemText(i));
            }
        }
        return a;
    }
    /**
     * Looks up document[appletName][methodName] on the host page and calls it with the single
     * string argument, returning its result.
     */
    public static native String invokeApplet(String appletName, String methodName, String arguments) /*-{
    return $wnd.document[appletName][methodName](arguments);
    }-*/;

    /**
     * Rewrites strftime-style % codes into DateTimeFormat pattern letters, one replaceAll per
     * code. For example "%d/%m/%Y %H:%M" becomes "dd/MM/yyyy HH:mm". The regex is case-sensitive,
     * so %m and %M map apart. Codes not listed are left unchanged.
     */
    public static String getJavaDateFormat(String format) {

        String sendFormat = new String(format);
        sendFormat = sendFormat.replaceAll("%a", "EEE"); //Abbreviated weekday name
        sendFormat = sendFormat.replaceAll("%A", "EEEEEEEEE"); //Full weekday name
        sendFormat = sendFormat.replaceAll("%b", "MMM"); //Abbreviated month name
        sendFormat = sendFormat.replaceAll("%B", "MMMMMMMMM"); //Full Month name
        sendFormat = sendFormat.replaceAll("%d", "dd"); //Day Of Month
        sendFormat = sendFormat.replaceAll("%e", "dd"); //Day Of Month (without padding)
        sendFormat = sendFormat.replaceAll("%H", "HH"); //hour in 24 hour clock
        sendFormat = sendFormat.replaceAll("%I", "hh"); //hour in 12 hour clock
        sendFormat = sendFormat.replaceAll("%j", "DDD"); //Day of year 
        sendFormat = sendFormat.replaceAll("%k", "HH"); //hour in 24 hour clock (without padding)
        sendFormat = sendFormat.replaceAll("%l", "hh"); //hour in 12 hour clock (without padding)
        sendFormat = sendFormat.replaceAll("%m", "MM"); //month as number (1-12)
        sendFormat = sendFormat.replaceAll("%M", "mm"); //minute
        sendFormat = sendFormat.replaceAll("%n", "\n"); //newline
        sendFormat = sendFormat.replaceAll("%p", "a"); // AM/PM indicator
        sendFormat = sendFormat.replaceAll("%P", "a"); // am/pm indicator
        sendFormat = sendFormat.replaceAll("%s", "ss"); //2 digit second
        sendFormat = sendFormat.replaceAll("%S", "ss"); //2 digit second
        sendFormat = sendFormat.replaceAll("%t", "\t"); //tab
        sendFormat = sendFormat.replaceAll("%y", "yy"); //2-digit year
        sendFormat = sendFormat.replaceAll("%Y", "yyyy"); //4-digit year
        return sendFormat;

    }

    /**
     * clear() removes the widgets, then row 0 is removed once per original row until the table is
     * empty. A null table does nothing.
     */
    public static void clearFlexTable(FlexTable ft) {
        if (ft != null) {
            ft.clear();
            int rc = ft.getRowCount();
            for (int i = 0; i < rc; i++) {
                ft.removeRow(0);
            }
        }
    }

    /**
     * Removes every row from index stval onward, always at index stval because later rows shift
     * up. With 5 rows and stval 2 that is three removals at index 2. Widgets are cleared in bulk
     * only when stval is 0.
     */
    public static void clearFlex(FlexTable ft, int stval) {
        if (ft != null) {
            if (stval == 0) {
                ft.clear();
            }
            int rc = ft.getRowCount();
            for (int i = stval; i < rc; i++) {
                ft.removeRow(stval);
            }
        }
    }

    /**
     * Compares by identity and returns {row, column} of the first cell holding w, or null if no
     * cell does.
     */
    public static int[] getWidgetPosition(FlexTable ft, Widget w) {
        int rc = ft.getRowCount();
        for (int i = 0; i < rc; i++) {
            int cc = ft.getCellCount(i);
            for (int j = 0; j < cc; j++) {
                if (w == ft.getWidget(i, j)) {
                    return new int[]{i, j};
                }
            }
        }
        return null;
    }

    /**
     * Sends the query list and the TX_SAVE_DB property through the DBWriter. A non-blank "error"
     * in the reply is alerted and gives false. The reply map itself must not be null.
     */
    public static boolean write(DBWriter w, ArrayList<String> q) {
        HashMap h = new HashMap();
        h.put("queries", q);
        h.put("db", getHQProperty("TX_SAVE_DB"));
        HashMap r = w.write(h);
        String s = (String) r.get("error");
        if (isNonNullString(s)) {
            Window.alert(s);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Takes TX_SAVE_DB after its first '/', so "jdbc/sales" gives "&dbstr=sales". With no slash
     * the whole value is used, and with no property it returns "". This undoes the "jdbc/" prefix
     * added by loadParamPropsToHQ.
     */
    public static String getDBString() {
        String dbs = "";
        if (isNonNullString(getHQProperty("TX_SAVE_DB"))) {
            String d = getHQProperty("TX_SAVE_DB");
            dbs = "&dbstr=" + d.substring(d.indexOf('/') + 1);
        }
        return dbs;
    }

    /**
     * True when Double.parseDouble accepts the text. Any exception it throws counts as not
     * numeric.
     */
    public static boolean isNumeric(String data) {
        try {
            Double.parseDouble(data);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Copies every query-string parameter into mainProps, replacing any existing key. A non-blank
     * dbstr then also sets both TX_SAVE_DB and db to "jdbc/" + dbstr. Run it before getDBString or
     * write need the database name.
     */
    public static void loadParamPropsToHQ() {
    	
        Map m = getParamMap();
    	Iterator iter = m.keySet().iterator();
    	while (iter.hasNext()) {
    		String o = (String)iter.next();
    		setHQProperty(o, (String)m.get(o));
			
        }
    	String dbs = getHQProperty("dbstr");
		if (isNonNullString(dbs)) {
			setHQProperty("TX_SAVE_DB", "jdbc/" + dbs);
			setHQProperty("db", "jdbc/" + dbs);
		}
    }
    
    /**
     * Asks the DBReader from GearsUtil for the rows of ajax_id fetch_hqproperties for this MAC
     * address. Each row's first two columns become a property key and value. A null result leaves
     * mainProps as it was. The mobile and till variants below differ only in the ajax_id.
     */
    public static void loadServerHQProps(){
    	DBReader rsr = GearsUtil.getDBReaderInstance();   	
    	HashMap h = new HashMap();
    	h.put("ajax_id", "fetch_hqproperties");
    	h.put("mac" , MAC_ADDRESS);
    	Result s = rsr.getResult(h);
    	if(s != null){
    		ArrayList<ArrayList<String>> data = s.getData();
			for (int i = 0; i < data.size(); i++) {
				ArrayList<String> a = data.get(i);
				setHQProperty(a.get(0), a.get(1));
			}
    	}
    }
    
    public static void loadServerMobileProps(){
    	DBReader rsr = GearsUtil.getDBReaderInstance();   	
    	HashMap h = new HashMap();
    	h.put("ajax_id", "fetch_mobileproperties");
    	h.put("mac" , MAC_ADDRESS);
    	Result s = rsr.getResult(h);
    	if(s != null){
    		ArrayList<ArrayList<String>> data = s.getData();
			for (int i = 0; i < data.size(); i++) {
				ArrayList<String> a = data.get(i);
				setHQProperty(a.get(0), a.get(1));
			}
    	}
    }
    
    public static void loadServerHQTillProps(){
    	DBReader rsr = GearsUtil.getDBReaderInstance();   	
    	HashMap h = new HashMap();
    	h.put("ajax_id", "fetch_tillproperties");
    	h.put("mac" , MAC_ADDRESS);
    	Result s = rsr.getResult(h);
    	if(s != null){
    		ArrayList<ArrayList<String>> data = s.getData();
			for (int i = 0; i < data.size(); i++) {
				ArrayList<String> a = data.get(i);
				setHQProperty(a.get(0), a.get(1));
			}
    	}
    }

    /**
     * Appends the throwable's stack trace, when there is one, to the message before alerting.
     */
    public static void alert(String msg, Throwable e) {
        String m = msg;
        if (e != null) {
            m += "\n" + DebugUtils.getStacktraceAsString(e);
        }
        Window.alert(m);
    }
	
	/**
	 * A Button is focused by a Timer 500 ms later. Any other FocusWidget is focused straight away.
	 */
	public static void setFocus(final FocusWidget w){
		if(w instanceof Button){
			Timer focusTimer = new Timer(){
	        public void run(){
	        	w.setFocus(true);
	        }
			};
			focusTimer.schedule(500);
		}
		else{
			w.setFocus(true);
		}
		
	}
    
    /**
     * Returns 0 for blank, "null"/"undefined" or non-numeric text, and the parsed double
     * otherwise.
     */
    public static double val(String Text) {
        double val = 0;
        if (isNonNullString(Text) && Text.trim().length() > 0) {
            if (isNumeric(Text)) {
                val = Double.parseDouble(Text);
            } else {
                val = 0;
            }
        } else {
            val = 0;
        }
        return val;
    }

    /**
     * Same result as getDecimalPrecission: fixed-precision text with commas removed.
     */
    public static String Format(int digit, double value) {
        String retval = null;
        retval = getDecimalPrecisionWithComma(digit, value);
        retval = removeComma(retval);
        return retval;
    }

    /**
     * For each name, reads the widget with that name used in any error message. Null results, such
     * as an empty ListBox or an unknown type, are skipped, so dest keeps any older value for that
     * key. A null source map does nothing.
     */
    public static void findWidgetMapValues(HashMap<String,Widget> srcWidgets, HashMap<String,String> dest) {
        if(srcWidgets != null){
	        Iterator i = srcWidgets.keySet().iterator();
	        while (i.hasNext()) {
	            String name = (String) i.next();
	            Widget uo = srcWidgets.get(name);
	            String val = getWidgetValue(uo, name);
	            if (val != null) {
	                dest.put(name, val);
	            }
	        }
        }
    }

    /**
     * Both delimiters are regular expressions passed to String.split, so characters such as "|" or
     * "." must be escaped. "a=1&b=&c" with "&" and "=" gives {a=1, b="", c=""}, and a repeated key
     * keeps its last value.
     */
    public static HashMap<String,String> separateParams(String spl_params, String parameter_delim, String value_delim) {
        HashMap h = new HashMap();
        if (isNonNullString(spl_params)) {
            String[] s = spl_params.split(parameter_delim);
            int iz = s.length;
            for (int i = 0; i < iz; i++) {
                String[] param = s[i].split(value_delim);
                h.put(param[0], param.length > 1 ? param[1] : "");
            }
        }
        return h;
    }

    /**
     * Parses dt with fromFormat and prints it with toFormat. Blank dt returns "" silently, and any
     * parse or pattern failure alerts and also returns "".
     */
    public static String DateFormat(String dt,String fromFormat,String toFormat){

        String resultString = "";

        try{
        DateTimeFormat fmtFrom = DateTimeFormat.getFormat(fromFormat);
        DateTimeFormat fmtTo = DateTimeFormat.getFormat(toFormat);

        if(isNonNullString(dt))
        	resultString = fmtTo.format(fmtFrom.parse(dt));
        }catch(Exception e){
            Window.alert("Please Check the Date");
        }

        return resultString;
    }

    /**
     * The platform checks test the start of navigator.platform. The browser checks below search
     * the user agent string, or the app name and version for Internet Explorer and Opera.
     */
    public static native boolean isWindowsPlatform() /*-{
    	return $wnd.navigator.platform.indexOf("Win") == 0 ?1:0;
    }-*/;
    public static native boolean isLinuxPlatform() /*-{
    	var platform=$wnd.navigator.platform
    	return platform.indexOf("Linux")==0|| platform.indexOf("X11")==0||platform.indexOf("Hp")==0 ?1:0;
    }-*/;
    public static native boolean isMACPlatform() /*-{
    	var platform=$wnd.navigator.platform
    	return platform.indexOf("Mac")==0||platform.indexOf("iPhone")==0||platform.indexOf("iPad")==0 ?1:0;
    }-*/;
    public static native boolean isGoogleChrome() /*-{
    	var agent=$wnd.navigator.userAgent;
    	if(agent.indexOf("Chrome") != -1 ){
			return 1;
		}
		return 0;
    }-*/;
    /**
     * Chrome's user agent also contains "Safari", so Safari is recognised only when "Chrome" is
     * absent.
     */
    public static native boolean isSafari() /*-{
    	var agent=$wnd.navigator.userAgent;
		if(agent.indexOf("AppleWebKit") != -1 && agent.indexOf("Version") != -1 && agent.indexOf("Safari") != -1 && agent.indexOf("Chrome")== -1){
			return 1;
		}
		return 0;
    }-*/;
    public static native boolean isInternetExplorer() /*-{
    	var ie=$wnd.navigator.appName;	
	    return ie.indexOf("Internet")!=-1?1:0;
    }-*/;
    public static native boolean isFirefox() /*-{
    	var agent=$wnd.navigator.userAgent;
		if(agent.indexOf("Firefox") != -1 ) {
			return 1;
		}
		return 0;
    }-*/;
    /**
     * Returns the whole user agent string, not just a version number.
     */
    public static native String getFirefoxVersion() /*-{
    	var agent=$wnd.navigator.userAgent;
    	return agent;
    }-*/;
    public static native boolean isOpera() /*-{
    	var opera=$wnd.navigator.appVersion;
    	return opera.indexOf("Opera")!=-1?1:0;
    }-*/;
    public static native String getUserAgent() /*-{
    	return $wnd.navigator.userAgent;
    }-*/;
    /**
     * Maps the browser to GWT user.agent permutation names. Firefox is tested first, Chrome and
     * Safari both give "safari", and IE 8 and 9 are detected from the "msie" token. Anything
     * unmatched falls back to "gecko1_8".
     */
    public static String getUserAgentType(){
    	String useragent=getUserAgent();
    	if(isFirefox()){
    		return "gecko1_8";
    	}else if(isGoogleChrome()){
    		return "safari";
    	}else if(isSafari()){
    		return "safari";
    	}else if(isOpera()){
    		return "opera";
    	}else if(useragent.toLowerCase().indexOf("msie 8.0")!=-1){
    		return "ie8";
    	}else if(useragent.toLowerCase().indexOf("msie 9.0")!=-1){
    		return "ie9";
    	}else
    		return "gecko1_8";
    	
    }
    /**
     * Returns a short browser name, or "" when no check matches.
     */
    public static String getUserAgentName(){
    	String str="";
    		  if(isFirefox()){
          		str="firefox";
          	}else if(isGoogleChrome()){
          		str="chrome";
          	}else if(isInternetExplorer()){
          		str="msie";
          	}else if(isOpera()){
          		str="opera";
          	}else if(isSafari()){
          		str="safari";
          	}
    	return str;
    }
    public static void addLogger() {
        if ("true".equals(GWTUtil.getParameter("debug"))) {
            RootPanel.get().add(logger);
        }
    }

   /**
    * Builds an SQL fragment that formats a date column as dd-MM-yyyy. Online uses FORMATDATETIME.
    * Offline uses strftime inside a CASE so that a null column yields null. The column text is
    * inserted as given.
    */
   public static String dbQueryToChar(String column) {
		if (GearsUtil.isOnline()) {
			return " FORMATDATETIME(" + column + ",'dd-MM-yyyy') ";
		} else {
			return " case when " + column
					+ " is not null then strftime('%d-%m-%Y'," + column
					+ ") end ";
		}
	}
	
		/**
		 * Online, D and Y are lower-cased for FORMATDATETIME, so "DD-MM-YYYY" becomes
		 * "dd-MM-yyyy". Offline, the whole format is lower-cased and runs of d, m and y become %d,
		 * %m and %Y, so the same input becomes "%d-%m-%Y".
		 */
		public static String dbQueryToCharFormat(String column, String format) {
		if (GearsUtil.isOnline()) {
		 format=format.replaceAll("D","d").replaceAll("Y","y");
		 return " FORMATDATETIME(" + column + ",'" + format + "') ";
		} else {
			
			format=format.toLowerCase();
			format=format.replaceAll("d+","%d");
			format=format.replaceAll("m+","%m");
	        format=format.replaceAll("y+","%Y");

			return " case when " + column
					+ " is not null then strftime('"+format+"'," + column
					+ ") end ";
		}
	}
	
	/**
	 * Turns a date into an eight-digit yyyymmdd integer for numeric comparison. Offline does this
	 * with a strftime cast, online with DATETONUMBER. The WithSec variant below also adds hours,
	 * minutes and seconds.
	 */
	public static String dbQueryDateToNumber(String column) {
		if (GearsUtil.isOnline()) {
			return " DATETONUMBER(" + column + ") ";
		} else {
			return " case when " + column
					+ " is not null then cast(strftime('%Y%m%d'," + column
					+ ") as integer) end ";
		}
	}

	public static String dbQueryDateToNumberWithSec(String column) {
		if (GearsUtil.isOnline()) {
			return " DATETONUMBERWITHSEC(" + column + ") ";
		} else {
			return " case when " + column
					+ " is not null then cast(strftime('%Y%m%d%H%M%S'," + column
					+ ") as integer) end ";
		}
	}
	
	/**
	 * Writes one "index=value" line per element. A null or empty array gives "".
	 */
	public static String getString(String[] a){
		String sb = "";
		if(a != null && a.length > 0){
			for (int i = 0; i < a.length; i++) {
				sb += (i + "=" + a[i] + "\n");
			}
		}
		return sb;
	}
	
	public static String getString(double[] a){
		String sb = "";
		if(a != null && a.length > 0){
			for (int i = 0; i < a.length; i++) {
				sb += (i + "=" + a[i] + "\n");
			}
		}
		return sb;
	}
	
	/**
	 * Current time in milliseconds since the epoch.
	 */
	public static long getTime(){
		return new Date().getTime();
		
	}
    public native static void closeBigPopUp(String text)/*-{
     $wnd.closeBigPopup(text);
    }-*/;
    
    /**
     * Fills the filepath and readtype fields of the page's readfile form and submits it.
     */
    public native static String readFromFile(String fileName) /*-{
    var res="<<error>>";
    $wnd.document.readfile.filepath.value=fileName
    $wnd.document.readfile.readtype.value="js"
    $wnd.document.readfile.submit();
    
    if(s.indexOf("login.jsp.loginPage") >= 0){
       alert("Your session is expired! You will be redirect to login page."); 
       $wnd.LOGOUTHQ();
        res= " The Current Session Has Expired <a href='../index.html?dashboard=1'>Log Again Here.</a>";
    }else{
        res= s;
     }
    return res;
    }-*/;
    
    /**
     * Package-visible map of named string flags. The getter returns null for a name that was never
     * set.
     */
    static HashMap<String,String> lockEventMap = new HashMap<String,String>();
    public static void setLockEventMap(String name,String value) {
        lockEventMap.put(name,value);
    }
    
    public static String getLockEventMap(String name){
		return lockEventMap.get(name);
		
	}
    /**
     * DeferredCommand runs the focus call after the current event handling has finished, not
     * immediately.
     */
    public static void waitedFocus(final HasFocus h){
        Command command = new Command() {
            public void execute() {
                h.setFocus(true);
            }
        };
        DeferredCommand.addCommand(command);
    }
    
    /**
     * Rounds to two decimals with Math.round, so 3.14159 becomes 314.159, then 314, then 3.14.
     */
    public static double getTwoDecimalPlaces(double param){
    	return Math.round(param * 100.0) /100.0;
    }

	/**
	 * Compares the DATA_STORAGE property with the database code. A missing property gives false
	 * here and in isOracle and isSqlite.
	 */
	public static boolean isMysql() {
		String db = getHQProperty("DATA_STORAGE");
		if (GWTUtil.MYSQL.equals(db))
			return true;
		else
			return false;
	}

	public static boolean isOracle() {
		String db = getHQProperty("DATA_STORAGE");
		if (GWTUtil.ORACLE.equals(db))
			return true;
		else
			return false;
	}

	public static boolean isSqlite() {
		String db = getHQProperty("DATA_STORAGE");
		if (GWTUtil.SQLLITE.equals(db))
			return true;
		else
			return false;
	}
	
	 /**
	  * toFormat must print only digits, for example "yyyyMMdd", so that Long.parseLong can read
	  * the result. Blank input gives 0, but parse errors are not caught.
	  */
	 public static long longFormatDate(String date1,String fromFormat,String toFormat) {
         
	         long result = 0;
	         DateTimeFormat fmtFrom = DateTimeFormat.getFormat(fromFormat);
	         DateTimeFormat fmtTo = DateTimeFormat.getFormat(toFormat);
	         if (GWTUtil.isNonNullString(date1)) {
	             result = Long.parseLong(fmtTo.format(fmtFrom.parse(date1)));
	         }
	         return result;
     }
	
	 /**
	  * Unlike DateFormat, there is no blank check and no catch, so a parse failure reaches the
	  * caller.
	  */
	 public static String formatDate(String date1,String fromFormat,String toFormat) {
        
        DateTimeFormat fmtFrom = DateTimeFormat.getFormat(fromFormat);
        DateTimeFormat fmtTo = DateTimeFormat.getFormat(toFormat);
        
        return fmtTo.format(fmtFrom.parse(date1));
        
    }
	 public static String getCurren24HourTime(){
		 // Pattern letter k counts hours from 1 to 24, so midnight prints as 24:mm.
		 DateTimeFormat fmt = DateTimeFormat.getFormat("k:mm");//24 hours minutes format
		 return fmt.format(new Date());
	 }
	 public static boolean isNotNull(String text){
         if(text != null && text.trim().length() >0 && !text.trim().equalsIgnoreCase("null") && !text.trim().equalsIgnoreCase("undefined")){
           return true;
         }
         return false;
     }
	 
	  /**
	   * Blank or non-numeric text gives 0. Otherwise the text is parsed with Long.parseLong.
	   */
	  public static long toNumber(String text){
          long result = 0;
         
            if (isNotNull(text) &&  text.trim().length() > 0 && isNumeric(text)) {
                result = Long.parseLong(text);
            }
       
            return result;
    }
	  
	  public static String getCurrentDate(){
		  DateTimeFormat fmt = DateTimeFormat.getFormat("yyyy-MM-dd");
		  return fmt.format(new Date());
	  }
	  
	  /**
	   * Joins the elements with commas and no spaces, so [a, b, c] gives "a,b,c" and an empty list
	   * gives "". Every element must be a String.
	   */
	  public static String convertToCommaSeparated(ArrayList list){
		   String comma = "";
		   String result = "";
		   int s = list.size();
		   for( int i = 0; i < s ; i++ ){
			     result = result + comma + (String)list.get(i);
			     comma = ",";
		   }
		   return result;
	  }
	  
	  /**
	   * Rounds half up before formatting and removes commas, so 2.5 at precision 0 becomes 3.0 and
	   * then "3".
	   */
	  public static String formatNumber(double value,int precission){
			double result = 0;
			final double d = Math.pow(10, precission);
			result = (double) Math.round(value * d) / d;
			NumberFormat nf = NumberFormat.getInstance();
            nf.setFixedPrecision(precission);
            return nf.format(result + "").replaceAll(",", "");
		}
	  
	    /**
	     * A non-empty DEFAULT_MENU takes priority and gives "../" + its value. Otherwise the
	     * result is "../home/index.html?d=1", plus "&offline=0" when online and "&dashboard=1"
	     * when DASH_BOARD is "1".
	     */
	    public static String getHomePageUrl() {
        String url = "?d=1";
        if (GearsUtil.isOnline()) {
            url += "&offline=0";
            String dashboard = GWTUtil.getHQProperty("DASH_BOARD");
            if("1".equals(dashboard))
                url += "&dashboard=1";
        }
        String defmenuurl = GWTUtil.getHQProperty("DEFAULT_MENU");
        if(defmenuurl != null && defmenuurl.length() > 0)
            return "../" + defmenuurl;
        return "../home/index.html" + url;
    }
	    /**
	     * Keeps only the integer part and drops sign characters. ".75" becomes "0.75" and then
	     * "0", "-12.9" becomes "12", and null or empty input becomes "0".
	     */
	    public static String fmtRateForTamperVal(String rate) {
        if(rate == null)
        	rate="0";
        else{
	        if (rate.indexOf('.') == 0) {
	            rate = "0" + rate;
	        }
	        String[] splt = rate.split("\\.");
	        if (splt.length > 0) {
	            rate = splt[0];
	        }
	        rate = rate.replaceAll("\\+", "");
	        rate = rate.replaceAll("-", "");
	        if(rate.trim().length()==0)
	        	rate="0";
	        	
        }

        return rate;
    }
	  
	  
	  /**
	   * The "Z" pattern yields an offset such as "+0530". A colon is inserted after the sign and
	   * hours, giving "+05:30".
	   */
	  public static String getUTC() {
	        String utc = DateTimeFormat.getFormat("Z").format(new Date());
	        utc = utc.substring(0, 3) + ":" + utc.substring(3);
	        return utc;
	    }
	  /**
	   * Writes each UTF-16 code unit as four upper-case hex digits, so "A" becomes "0041".
	   */
	  public native static String convertStrToUnicode(String str)/*-{
	 		var strRet='';
	 		for(var i=0;i<str.length;i++){
	 			var letter=str.charCodeAt(i).toString(16);
	 			var paddings= 4 - letter.length;
	 			for(var j=0; j< paddings;j++){
	 				letter="0" + letter;
	 			}
	 			strRet = strRet + letter.toUpperCase();
	 		}
	 		return strRet;
	 	}-*/;
	 /**
	  * Uses the "printurl" entry of h when it is non-blank, otherwise a fixed local print address,
	  * and POSTs the XML there. notifyPrinterAndGetResponse below simply delegates here.
	  */
	 public static String notifyPrinter(String strxml, HashMap h){
		String localUrl =(String) h.get("printurl");
		if(!isNonNullString(localUrl))
			localUrl ="http://127.0.0.1:6969";
		return sendtoPrintServer(localUrl,strxml,"POST");
	 }
	 public static String notifyPrinterAndGetResponse(String strxml, HashMap h){
		return notifyPrinter(strxml,h);
	 }
	 /**
	  * Returns true without contacting anything.
	  */
	 public static boolean isPrintServiceRunning(HashMap h){
		return true;
	 }
	 /**
	  * Blocking POST of the query to the print XML endpoint next to the current page.
	  */
	 public static String fetchPrintXml(String strQuery){
		return getJsonString("../fetchPrintXML.view", strQuery);
	 }
	 public static Map concatHashMap( Map m1, Map m2) {
		return concatHashMap(m1,m2,new HashMap());
	 }
     /**
      * Entries from m2 replace entries from m1 under the same key. The keys seen are collected
      * into str for GWT.log. A null map triggers the first alert, then the catch alerts again, and
      * the returned map holds whatever was copied before the failure.
      */
     public static Map concatHashMap( Map m1, Map m2, Map merge) {
        if(m1 == null || m2 == null || merge == null)
            Window.alert(" m1 | m2 | merge is null ");
    	HashMap concat = new HashMap();
    	Iterator it = null;
        String str = "";
    	try{
            str = " first :: size :: "+m1.size() + " ::: ";
    	    it = m1.entrySet().iterator();
    	    while (it.hasNext()) {
    	        Map.Entry t = (Map.Entry) it.next();
                str = str +" "+t.getKey() + ", ";
    	        concat.put(t.getKey(), t.getValue());
    	    }
            str = str +" \n second ::size :: "+m2.size() + " ::: ";
    	    it = m2.entrySet().iterator();
    	    while (it.hasNext()) {
    	        Map.Entry t = (Map.Entry) it.next();
                str = str +" "+t.getKey() + ", ";
    	        concat.put(t.getKey(), t.getValue());
    	    }
            GWT.log(" str = "+str);
    	}catch(Throwable e){
             Window.alert(" error concat hasmap :: "+str);
        }
    	return concat;
    }
	public static String getHostUrl(){
		String host = Window.Location.getHost();
		String protocol = Window.Location.getProtocol();
		return protocol + "//" + host + "" ; 
	}
	
	 /**
	  * Returns -1 unless the app name is Microsoft Internet Explorer, and otherwise the number
	  * after "MSIE" in the user agent.
	  */
	 public static native int internetExplorerVersion()/*-{
     var rv = -1;
     if ($wnd.navigator.appName == 'Microsoft Internet Explorer') {
        var ua = $wnd.navigator.userAgent;
        var re = new RegExp("MSIE ([0-9]{1,}[\.0-9]{0,})");
        if (re.exec(ua) != null)
            rv = parseFloat( RegExp.$1 );
        }
    return rv;
    }-*/;
	
	    /**
	     * Does nothing unless LOG_PAGE_PERFORMANCE is "true". A null url falls back to the current
	     * page address. The start and end times are formatted and URL-encoded and sent with an
	     * asynchronous GET. The rm value is the current time in milliseconds, which makes each
	     * request URL unique.
	     */
	    public static void callLogPagePerformance(String url,String method,String module,Date psdate,Date pedate){
	    	HashMap hm=getHQProperties();
	    	if (hm==null){
	    	  return;
	        }
	    	if("true".equalsIgnoreCase((String)hm.get("LOG_PAGE_PERFORMANCE"))){
	  		 if(url==null)
	  			url=Window.Location.getHref();
	         DateTimeFormat dformat= DateTimeFormat.getFormat("yyyy-MM-dd HH:mm:ss.S");
	         final String sdate=dformat.format(psdate);
	         final String edate=dformat.format(pedate);
	         url="url="+URL.encodeComponent(url)+"&method="+method+"&module="+module+"&start="+
	                  URL.encodeComponent(sdate)+"&end="+URL.encodeComponent(edate)+"&rm="+new Date().getTime();
	         XMLHttpRequest req=XMLHttpRequest.create();
	         req.open("GET", "../logPagePerformance?"+url);
	         req.send();
	
	      }
	    }

	public static native String getPageBeginTimeFromParent()/*-{
	}-*/;
	
	 /**
	  * Synchronous request to the print server with the given method and a Content-Type header. If
	  * sending throws, "" is returned. Otherwise the reply text is returned with three fixed code
	  * tokens removed.
	  */
	 public static native String sendtoPrintServer(String url,String xml,String method)/*-{
    	   if(url==null)
        	url="http://127.0.0.1:6969";
        	var printReq=new $wnd.XMLHttpRequest();
        	printReq.open(method, url,false);
        	printReq.setRequestHeader("Content-Type", "txt/xml");
        	printReq.onreadystatechange = function() {
            	printReq.responseText.replace(/0x40A0F|0x40C43|0x40012/g,"");
        	}
        	try {
        		printReq.send(xml);
        	} catch(e) {
        		return "";
        	}
        	return printReq.responseText.replace(/0x40A0F|0x40C43|0x40012/g,"");
    }-*/;

}
