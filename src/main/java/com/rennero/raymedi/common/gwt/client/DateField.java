/*
 * A date input built as a one-row table holding a read-only text box, a picker button and an icon.
 * The display format uses C-style codes and is turned into a Java pattern and a DateTimeFormat.
 * Every value written through setText or setDate is normalised by checkFormat into that format,
 * and its milliseconds are kept in time. Clicking the button runs the native calendar setup once
 * and then shows the calendar beside the icon, which is found by an element id made unique by a
 * per-instance serial number. getDate and getDBText read the value back, using the stored
 * milliseconds when the format shows a time.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.ChangeListener;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FocusListener;
import com.google.gwt.user.client.ui.HasName;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.SourcesChangeEvents;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Date;

public class DateField extends FlexTable implements HasText, HasName, SourcesChangeEvents, ClickListener, FocusListener{
	/**
	 * Last normalised text written into the box by setText or setDateL.
	 */
	private String timeVal = "";
	private String fieldName = "";
	private String bName = "hidden"; // fieldname is set later
	private String inputfieldId = "";
	private String buttonId = "";
	private String iName = "icon"; // fieldname is set later
	private String iconId = "";
	private String dispFormat="%d/%m/%Y"; /* for GWT, this is the localised format (i.e. what the screen 
	format should be, java formatter format is got by converting this to equivalent ANSI C style with getJavaFormat() )*/
	private String javaFormat = "dd/MM/yyyy"; /*  java format is set when set format is invoked */
	private boolean showsTime = false;
	private boolean defEmpty = false;
	/**
	 * Taken from the shared static counter by the field initialiser, which runs before the
	 * constructor body, so setNameL can already embed it in the element ids.
	 */
	private long objectserialId = objSerialNumber();
	/**
	 * Formatter for javaFormat, rebuilt in setDispFormatL; it renders every date and parses the
	 * text back for date-only formats.
	 */
	private DateTimeFormat sdf;
	

	TextBox b = new TextBox();
	Image im = new Image("../images/date_time.gif");
	public Button pb = new Button();
	JavaScriptObject cal = null;

	public DateField(String fieldName) {
	    this(fieldName, "%d/%m/%Y");
	    
	}

    public DateField(String fieldName, String format, boolean st) {
         this(fieldName, format);
    }

    /**
     * Order matters here: setNameL needs the serial id, and setDispFormatL must build sdf before
     * setDateL formats a date. defEmpty is still false at this point, so a new field always starts
     * out showing the current date. The box is read-only, so its value changes only through the
     * calendar or the setters.
     */
    public DateField(String fieldName, String format) {

        setStyleName("dateField");
		setCellSpacing(0);
		setCellPadding(0);
		setNameL(fieldName);
		setDispFormatL(format);
		b.setReadOnly(true);
		b.setVisibleLength(19);
        b.setStyleName("dateFieldtext");
		im.setHeight("1");

		pb.setStyleName("date-pick");
		pb.setWidth("22px");
		pb.setHeight("16px");
		pb.addClickListener(this);
		pb.addFocusListener(this);
		setWidget(0, 0, b);
		setWidget(0, 1, pb);
		setWidget(0, 2, im);
		setDateL();
	}

	/**
	 * Runs the native setup at most once, and only while the widget is visible; a call on a hidden
	 * field does nothing, and the setup runs on a later call.
	 */
	public void initCalendar() {
        if (isVisible() && (!init)) {
            initWrapper(this, inputfieldId, dispFormat, iconId, showsTime);
            init = true; 
        }
    }

	private native void initWrapper(DateField calendarField, String inputId, String format, String iconId, boolean showTime )/*-{
        com.rennero.raymedi.common.gwt.client.gofrnformWrapper.initWrapper(calendarField, inputId, format, iconId, showTime);
    }-*/;
	
	public String getName() {
		return fieldName;
	}

	public void setName(String name) {
	    setNameL(name);
		
	}
	
	
	
	/**
	 * With name dob and serial 3 the ids become hiddendob:3, icondob:3 and bdob:3. The serial
	 * keeps them distinct when two fields share a name, and showCal looks the icon up by this id.
	 */
	private void setNameL(String name) {
		fieldName = name;
		bName = "hidden" + fieldName;
        iName = "icon" + fieldName;
        b.setName(bName);
		inputfieldId = bName + ":" + objectserialId;
		iconId = iName + ":" + objectserialId;
		buttonId = "b" + name + ":" + objectserialId;
		b.getElement().setAttribute("id", inputfieldId);
       
        im.getElement().setPropertyString("id", iconId);
        im.getElement().setPropertyString("name", iName);
        
        
       
        pb.getElement().setPropertyString("id", buttonId);
        pb.getElement().setPropertyString("name", "b" + name);
		
	}

	public String toString() {
		return b.getText();
	}

	public String getText() {
		return b.getText();
	}

	public void setText(String text) {
		timeVal = checkFormat(text);
		b.setText(timeVal);
	}

	public void clearDate() {
		b.setText("");
	}

	public String getDispFormat() {
		return dispFormat;
	}

	public void setDispFormat(String dispFormat) {
		setDispFormatL(dispFormat);
	}

    /**
     * Does nothing unless the wrapper's shared calendar object exists. It clears the classes
     * level1 to level8 from the calendar DOM, then walks the list returned by
     * $wnd.minigofrnform.flatten for the icon element from its end. The first element node found
     * gets a new absolutely positioned div appended to the body, holding a one-cell table with the
     * calendar DOM, and the loop stops there.
     */
    private native void showCal(String iconId) /*-{
        var cal = com.rennero.raymedi.common.gwt.client.gofrnformWrapper.fs;
        if(cal){
            var number = 1;
            var zindex = 5;
            for (number = 1; number <=8; number++){
                cal.calDom.removeClassName("level"+number);
            }
            var dates= [$wnd.document.getElementById(iconId)];
            if(dates != null && dates[0]){
                var parents=$wnd.minigofrnform.flatten(dates[0]);
                if(parents != null && parents != ""){
                    for (var i = parents.length-1; i >= 0; i--){
                        if(parents[i].nodeType == 1){
                            var div=$wnd.document.createElement("div");
                            var tableBorder = "2";
                            if($wnd.minigofrnform.is_ie){
                                tableBorder = "1"
                            }
                            var table=$wnd.document.createElement("table");
                            var tr=$wnd.document.createElement("tr");
                            var td=$wnd.document.createElement("td");
                            
                            tr.appendChild(td);
                            table.appendChild(tr);
                            
                            div.className="toolTip level"+number+"";
                            cal.calDom.addClassName("level"+number);
                            table.className="calTable";
                            table.setAttribute("cellspacing","0");
                            table.setAttribute("cellpadding","0");
                            table.setAttribute("border",tableBorder);
                            table.setAttribute("bgcolor","#ffffff");
                            
                            div.appendChild(table);
                            
                            $wnd.document.body.appendChild(div);
                            div.style.position="absolute";
                            div.style.zIndex="1002";
                            $wnd.minigofrnform.setzIndex(parents[i], div);
                            div.style.zIndex="800";
                            cal.showAtElement(parents[i], true);
                            td.appendChild(cal.calDom);
                            div = null;
                            parents[i] = null;
                            break;
                        }
                    }
                }
            }
        }
    }-*/;

	/**
	 * Null or empty formats fall back to %d/%m/%Y. The derived Java pattern decides both showsTime
	 * and the shared formatter, so all three are refreshed together whenever the format changes.
	 */
	private void setDispFormatL(String dispFormat) {
		this.dispFormat = dispFormat;
		if (GWTUtil.isNonNullString(dispFormat)) {
			this.dispFormat = dispFormat;
		} else {
			this.dispFormat = "%d/%m/%Y";
		}
        javaFormat = getJavaFormat (this.dispFormat);
        showsTime = canShowTime(javaFormat);
        sdf = DateTimeFormat.getFormat(javaFormat);
	}

    public String getJavaFormat() {
        return javaFormat;
    }

    protected void setJavaFormat(String javaFormat) {
        this.javaFormat = javaFormat;
    }

    /**
     * Blank text gives null. When the format has time fields, the value comes from the stored
     * milliseconds rather than from re-parsing the text. For date-only formats the text is parsed
     * with sdf, and a failure shows an alert and returns null.
     */
    public Date getDate() {
		String s = getText();
        if (s.trim().length() == 0) return null;
        if (showsTime) {
            return new Date(time);
        } else {
    		try {
    			return sdf.parse(s);
    		} catch (Exception e) {
    		    Window.alert("date parse error for date string = '" + s + "' with datefield format ='" + dispFormat + "' and java parser format  = " + javaFormat + " with " + fieldName + " name ");
    			return null;
    		}
        }
	}

    public void setDefaultEmpty(boolean d) {
        this.defEmpty = d;
    }

    public void setDate(long time) {
        setDate(new Date(time));
    }

    public void setDate() {
        setDateL();
	}

    /**
     * Fills in the current date unless setDefaultEmpty(true) was called first; with that flag set,
     * the box is left as it is.
     */
    private void setDateL() {
        if (!defEmpty) setDateL(new Date());
    }

    public void setDate(Date d) {
        setDateL(d);
    }
    /**
     * Stores the exact milliseconds in time, then passes the formatted text through checkFormat,
     * which parses it again in the display format.
     */
    private void setDateL(Date d) {
        String s = sdf.format(d);
        time = d.getTime();
		timeVal = checkFormat(s);
		b.setText(timeVal);
    }

    public static String getJavaFormat(String format) {
        return GWTUtil.getJavaDateFormat(format);
    }

    /**
     * True when the Java pattern has an hour, minute, second or am/pm letter; lower-case m is
     * minutes and upper-case M is months. For the default dd/MM/yyyy none match, so the result is
     * false.
     */
    private boolean canShowTime(String format) {
        if (format.indexOf('H') >= 0) return true;
        if (format.indexOf('h') >= 0) return true;
        if (format.indexOf('m') >= 0) return true;
        if (format.indexOf('s') >= 0) return true;
        if (format.indexOf('a') >= 0) return true;

        return false;
    }
	/**
	 * Tries in turn the display pattern, yyyy-MM-dd HH:mm:ss, the same pattern after dropping
	 * everything from the last dot, and yyyy-MM-dd, stopping at the first that parses. A match is
	 * reformatted with sdf and its milliseconds are stored in time. If nothing parses, the text is
	 * returned unchanged and time keeps its earlier value.
	 */
	private String checkFormat(String text) {
        String t = text;
        Date d = null;
        d = getDate(text, javaFormat);
        if(d == null){
            d = getDate(text, "yyyy-MM-dd HH:mm:ss");

        }
        if(d == null){
            // date time with a fractional seconds part, parsed without that part
            int index = text.lastIndexOf('.');
            // Only a dot after index 1 is treated as the start of a fractional seconds part.
            if (index > 1) {
                String s = text.substring(0, index);
                d = getDate(s, "yyyy-MM-dd HH:mm:ss");
            }

        }
        if(d == null){
            d = getDate(text, "yyyy-MM-dd");
        }
        if (d != null) {
            t = sdf.format(d);
            time = d.getTime();
        }
		return t;
	}

    /**
     * Returns null instead of throwing when the text does not match, which lets checkFormat chain
     * its attempts.
     */
    private Date getDate(String text, String format) {
        Date d = null;
        try {
            DateTimeFormat f= DateTimeFormat.getFormat(format);
            d = f.parse(text);
        } catch (Exception ex) {
            d = null;
        }
        
        return d ;

    }

	private boolean enable = true;
	
	public boolean isEnable() {
		return enable;
	}

	/**
	 * Only the picker button's visibility changes; the text box stays read-only either way.
	 */
	public void setEnable(boolean enable) {
		this.enable = enable;
		if (enable) {
			pb.setVisible(true);
		} else {
			pb.setVisible(false);
		}
	}
	

    /**
     * Milliseconds of the last date set or parsed; starts at 0.
     */
    private long time;

    /**
     * Empty text gives an empty string. Formats with time use GWTUtil's full ISO string, while
     * date-only values get the ISO short date with 00:00:00 appended, so both shapes carry a time
     * part.
     */
    public String getDBText() {
        Date d = getDate();
        if ( d == null) return "";
        if (showsTime) {
            return GWTUtil.getISODateString(d);
        } else {
            return GWTUtil.getISOShortDateString(d)+" 00:00:00";
        }
    }

    /**
     * Setup comes first, because showCal does nothing when the wrapper's calendar object is
     * absent.
     */
    private void initAndShow() {
        initCalendar();
        showCal(iconId);

    }
  private boolean init;
	
	private ArrayList<ChangeListener> changeListeners = new ArrayList<ChangeListener>();
	
	public void addChangeListener(ChangeListener listener) {
		changeListeners.add(listener);
	}
	public void removeChangeListener(ChangeListener listener) {
		changeListeners.remove(listener);
	}

	private ArrayList<DateCloseListener> closeListeners= new ArrayList<DateCloseListener>();
	public void addCloseListener(DateCloseListener listener) {
		closeListeners.add(listener);
	}
	public void removeCloseListener(DateCloseListener listener) {
		closeListeners.remove(listener);
	}
	
	/**
	 * Listeners are called in the order they were added, and an exception from one is swallowed so
	 * the rest still run.
	 */
	private void fireChange() {
		int s = changeListeners.size();
		for (int i = 0; i < s; i++) {
			try {
				changeListeners.get(i).onChange(this);
			} catch (Exception e) {
				// suppress exception
			}
		}
	}
	/**
	 * Calls each close listener with this field and the picker button, swallowing exceptions in
	 * the same way.
	 */
	private void closeDate () {
		int s = closeListeners.size();
		for (int i = 0; i < s; i++) {
			try {
				closeListeners.get(i).onDateClose(this, this.pb);
			} catch (Exception e) {
				// suppress exception
			}
		}
	}

	public TextBox getField() {
		return b;
	}

	public void setField(TextBox b) {
		this.b = b;
	}

    public void onClick(Widget sender) {
        initAndShow();
    }

    /**
     * setStyleName replaces every style on the table, including the dateField name set in the
     * constructor. The box gains the focus style and the button switches to its focused style.
     */
    public void onFocus(Widget sender) {
        this.setStyleName("gwt-FocusStyle");
        b.addStyleName("gwt-FocusStyle");
        pb.setStyleName("date-pick-focus");
    }

    /**
     * Reverses onFocus, again replacing the table's whole style.
     */
    public void onLostFocus(Widget sender) {
        this.setStyleName("gwt-FocusLostStyle");
        b.removeStyleName("gwt-FocusStyle");
        pb.setStyleName("date-pick");
    }

    /**
     * Shared by all instances and incremented once for each new DateField, so no two instances get
     * the same serial.
     */
    static long SERIALNUM = 0;
    public static long objSerialNumber() {
        SERIALNUM++;
        return SERIALNUM;

    }
    private void setTime (String s) {
        try {
            time = Long.parseLong(s);
        } catch (Throwable e) {
            GWTUtil.alert("Time setting error in datefield for " + this.fieldName, e);
            
        }
        
        
    }
}
