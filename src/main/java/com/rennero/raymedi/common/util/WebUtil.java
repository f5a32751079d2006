/*
 * Renders report-page search and filter widgets as HTML plus inline JavaScript written to a
 * JspWriter. It also supplies helpers for SQL type codes, action paths, area and company lookups,
 * and URL encoding. The generators share state through request attributes: searchOp_available and
 * getSelectedValueType let the first generator on a page define shared script objects so later
 * ones skip them. areaSearchFilterUI sets areaFilterAvailable and areaFilterCode so later search
 * scripts call getAreaFilter(), and multipleSearchFilter sets AdvancedSearch_available so a
 * generateSearch called after it draws the advanced-search toggle. Filters registered by name in
 * filterCodeMap supply both the HTML in generateFilter and the WHERE fragments in
 * generateSearchQueryFilter.
 */
package com.rennero.raymedi.common.util;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionMapping;

/**
 * Holds only static members, so every field below is shared by all requests and threads in the
 * JVM; the string-valued fields are read and replaced without any locking in this class.
 */
public class WebUtil {
    private static Logger logger = Logger.getLogger("WebUtil.class");
    /**
     * Platform line separator, written after each option by both generateSelectTag overloads so
     * the emitted select markup has one option per line.
     */
    public static final String nl = System.getProperty("line.separator");
    /**
     * Resolved against the JVM working directory, not the web application root, so the online-demo
     * check depends on where the server process was started.
     */
    public static File demo_dir = new File("../../online_demo");
    /**
     * Maps a process name to the writer id registered for it; putProcessInfo fills it once per
     * name and getWriterId reads it, falling back to a fixed id for unknown names.
     */
    public static HashMap<String, String> ProcessInfo = new HashMap<String, String>();
    /**
     * Consulted by isSubMenuAllowed; while it stays null every request is treated as allowed. It
     * is installed either by the static block below or by setAuthInterface.
     */
    private static CommonAuthInterface authInterface = null;
    /**
     * The static block reads this at class initialisation, right after this initializer has set it
     * to null, so the block always takes its logging branch; assigning a name later does not
     * re-run the block, which leaves setAuthInterface as the way to install an implementation.
     */
    public static String CommonAuthInterfaceClassName = null;
    /**
     * Written by areaSearchFilterUI through setAreaTypeValues as a sequence of "id_name#" entries;
     * being static, the value seen by a reader is whatever the most recent page build stored.
     */
    private static String areaTypeValues = null;
    /**
     * Written by areaSearchFilterUI with the per-type level names, comma separated within a type
     * and '#' between types; shared across requests like the field above.
     */
    private static String areaNameValues = null;
    /**
     * Maps a full action path ending in ".do" to the array of request parameter names that
     * getSpecialActionPath copies onto that path as a query string.
     */
    public static HashMap actionParamConfig = new HashMap();
    /**
     * Filled by setDefaultCompanyNameFromCompanyCode only when the company lookup yields a
     * non-null value, so it keeps the previous name otherwise.
     */
    public static String DEFAULT_COMPANY_NAME = null;
    /**
     * Reset to empty at the start of every generateFilter call; together with lov_cols_names it is
     * shared by all requests.
     */
    public static String lov_cols = "";
    public static String lov_cols_names = "";
    static {
        // Runs once when the class is initialised; the reflective branch needs a class name with a
        // public no-argument constructor that implements CommonAuthInterface, and any failure is
        // only logged.
        if (CommonAuthInterfaceClassName != null) {
            try {
                Class authClass = Class.forName(CommonAuthInterfaceClassName);
                Object authObj = authClass.newInstance();
                // An instantiated class that does not implement the interface is dropped silently,
                // leaving authInterface null.
                if (authObj instanceof CommonAuthInterface) {
                    authInterface = (CommonAuthInterface)authObj;
                }
            } catch (Exception e) {
                logger.log(Level.INFO, "Cannot able to get HQAuthUtil class....");
            }
        } else {
            logger.log(Level.INFO, " HQAuthUtil class name is not intinalised....");
        }
    }
    /**
     * Replaces the shared authorisation hook used by isSubMenuAllowed; passing null brings back
     * the allow-everything behaviour.
     */
    public static void setAuthInterface(CommonAuthInterface arg) {
        authInterface = arg;
    }
    /**
     * Registers a writer id for a process name; the first registration wins and any second call
     * for the same name throws, even when it passes the same writer id.
     */
    static public void putProcessInfo(String processName,
                                      String writerId) throws Exception {
        // The lookup and the put are separate steps on a plain HashMap, so the duplicate check
        // relies on registration not running concurrently.
        String tWriterId = ProcessInfo.get(processName);
        if (tWriterId == null) {
            ProcessInfo.put(processName, writerId);
        } else {
            throw new Exception("Process defined for db writer  --(" +
                                processName + ")-- is duplicated ");
        }
    }

    /**
     * Returns the registered writer id for a process, or "remoteWrite" for a name never
     * registered, including a null name; it never actually throws despite its signature.
     */
    static public String getWriterId(String processName) throws Exception {
        String writerId = null;
        String ret = ProcessInfo.get(processName);
        if (ret == null) {
            writerId = "remoteWrite";
        } else {
            writerId = ProcessInfo.get(processName);
        }
        return writerId;
    }

    /**
     * Maps a java.sql.Types code to the search type letter used by the generated scripts: "I"
     * integer, "D" decimal, "A" text, or "Date"/"DateTime". These strings become the type column
     * of the client arrays and pick both the operator list and the validation regex.
     */
    public static String getSearchDataTypeFromSQLType(int sqlDataType,
                                                      String formatterClass,
                                                      boolean showTime) {
        if (sqlDataType == Types.BIGINT || sqlDataType == Types.BIT ||
            sqlDataType == Types.DOUBLE ||
            sqlDataType == Types.FLOAT || sqlDataType == Types.INTEGER ||
            sqlDataType == Types.NUMERIC || sqlDataType == Types.SMALLINT ||
            sqlDataType == Types.TINYINT) {
            // For integer-like SQL types the formatter decides: a non-blank formatter named
            // ZeroNumberFormatter (any case) keeps "I", any other non-blank formatter yields "D",
            // and a null or blank formatter yields "I". For example NUMERIC with a currency
            // formatter becomes "D".
            if (formatterClass != null &&
                formatterClass.trim().length() > 0) {
                if ("ZeroNumberFormatter".equalsIgnoreCase(formatterClass)) {
                    return "I";
                } else {
                    return "D";
                }
            } else {
                return "I";
            }
        } else if (sqlDataType == Types.DECIMAL) {
            // DECIMAL is always "D" regardless of formatter, unlike NUMERIC, which is handled by
            // the branch above.
            return "D";
        } else if (sqlDataType == Types.DATE ||
                   sqlDataType == Types.TIME ||
                   sqlDataType == Types.TIMESTAMP) {
            // DATE, TIME and TIMESTAMP share one mapping; the caller's showTime flag decides
            // whether the date-time picker or the plain date picker is shown for the column.
            if (showTime)
                return "DateTime";
            else
                return "Date";
        } else {
            // Every other type, including CHAR, VARCHAR and REAL, falls back to text search.
            return "A";
        }
    }
    /**
     * Returns the sort type (int, float, date or text) for a SQL data type.
     * @param sqlDataType
     * @return
     */
    public static String getSortType(int sqlDataType) {

        // Starts as "text" so that types not listed in the switch, such as VARCHAR or REAL, sort
        // as text.
        String sortType = "text";
        switch (sqlDataType) {
        case Types.DECIMAL:
            sortType = "float";
            break;
        case Types.FLOAT:
            sortType = "float";
            break;
        case Types.DOUBLE:
            sortType = "float";
            break;
        case Types.INTEGER:
            sortType = "int";
            break;
        case Types.TINYINT:
            sortType = "int";
            break;
        case Types.SMALLINT:
            sortType = "int";
            break;
        case Types.BIGINT:
            sortType = "int";
            break;
        case Types.BIT:
            sortType = "int";
            break;
        case Types.DATE:
            sortType = "date";
            break;
        case Types.TIME:
            sortType = "date";
            break;
        case Types.TIMESTAMP:
            sortType = "date";
            break;
        // NUMERIC sorts as "int" here even though DECIMAL sorts as "float" above.
        case Types.NUMERIC:
            sortType = "int";
            break;
        default:
            sortType = "text";

        }
        return sortType;

    }

    /**
     * 
     * Generates Criteria Selection
     */

    public static void generateSearch(JspWriter out, HttpServletRequest request,
                                      String[][] arrValue) {
        // Delegates with no extra submit script, so the generated doSubmitSearch only validates,
        // stores the simple search value and submits.
        generateSearch(out, request, arrValue, null);
    }

    /**
     * Writes the single-column search bar: client arrays and functions, hidden sort fields, the
     * column and operator dropdowns, text and date inputs, the Go button and, when an advanced
     * search was rendered earlier on the request, its toggle. Each arrValue row is expected to
     * hold column value, label and type letter. Any exception is logged and swallowed, so the
     * output may stop part-way.
     */
    public static void generateSearch(JspWriter out,
                                      HttpServletRequest request,
                                      String[][] arrValue,
                                      String onSubmitScript) {
        try {
            // A missing reportid is normalised to "-1", the marker for an unconstrained report; it
            // decides whether jQuery dialogs or plain show/hide toggles are used for advanced
            // search.
            String constrained_report =
                request.getParameter("reportid");
            if (constrained_report == null) {
                constrained_report = "-1";
            }
            out.write("<script type=\"text/javascript\" src=\"js/general.js\"></script>");
            // Only constrained reports set up the jQuery dialog for the advanced-search div;
            // noConflict releases jQuery's $ alias, which the category filter script on the same
            // page uses as its own element lookup.
            if (!constrained_report.equalsIgnoreCase("-1")) {
                out.write("<script type=\"text/javascript\"> \n");
                out.write("\njQuery.noConflict();");
                out.write("\njQuery(document).ready(function() {\n");
                out.write("\njQuery.fx.speeds._default = 1000;");
                out.write("\njQuery(\"#advanced\").dialog({");
                out.write("\nautoOpen: false,");
                out.write("\nheight: 'auto',");
                out.write("\nwidth: '606px'");
                out.write("\n});");
                out.write("\njQuery(\"#advanced\").dialog('option', 'position', [300,130]);");
                out.write("\n});");
                out.write("</script> \n");
            }
            out.write("<script type=\"text/javascript\">");
            // searchOp is defined only once per request; multipleSearchFilter checks and sets the
            // same attribute, so whichever generator runs first emits the operator table.
            if (request.getAttribute("searchOp_available") == null) {
                out.write("var searchOp  =  Array();");
                // Operator lists keyed by type letter: text columns get pattern operators, numeric
                // ones get comparisons, and decimal reuses the integer list. addRelatedOptions
                // copies the chosen list into the operator dropdown.
                out.write("searchOp['A'] =  [ ['is', 'is'], ['contains', 'contains' ], ['isnt', 'isnt'], ['bw', 'begins with'], ['ew','ends with'] ];\n");
                out.write("searchOp['I'] =  [ ['=','is'], ['!=','is not'], ['>','is greater than'], ['<' , 'is less than'] ]; \n");
                out.write("searchOp['D'] =   searchOp['I'] ; \n");
                request.setAttribute("searchOp_available",
                                     "searchOp_available");
            }

            // isSubmitSearch resets the pager to page 0 on a valid search, so a new filter always
            // starts at the first page; it relies on searchValidation, which is emitted further
            // down.
            out.write("function isSubmitSearch() {   var retval=false; \n   retval = searchValidation() \n   if (retval) { \n     document.forms[1].currentPage.value=\"0\"; \n   } \n  return retval; \n} \n");
            // keyPress makes Enter in the text box behave like the Go button, first marking
            // submitType as "Search" when that field exists on the page.
            out.write("function keyPress(event) { \n");
            out.write(" var issubmit = true; \n");
            out.write(" var keyCode = event.keyCode; \n");
            out.write(" if(keyCode == \"13\") { \n");
            out.write("   issubmit = isSubmitSearch();\n");
            out.write("   var submittype_obj=MM_findObj('submitType'); \n   if(submittype_obj != null) { \n     document.forms[1].submitType.value= \"Search\";\n   }\n   if (issubmit){      doSubmitSearch();   } }\n");
            out.write(" return issubmit;\n");
            out.write("} \n");

            // search column values and their types for the client side script
            out.write("var myarray=new Array(" + arrValue.length + ");");
            // Builds myarray on the client with one [column value, type letter] pair per search
            // column; the generated functions look up a column's type by scanning it.
            out.write("for (i=0; i<" + arrValue.length + "; i++)");
            out.write(" myarray[i]=new Array(2);");
            String arrStmt = "";
            // Carriage returns and newlines are removed from the column value, and written back
            // into the caller's array, because the value is emitted inside a double-quoted script
            // string literal.
            for (int i = 0; i < arrValue.length; i++) {
                arrValue[i][0] = arrValue[i][0].replaceAll("\r", "");
                arrValue[i][0] = arrValue[i][0].replaceAll("\n", "");
                arrStmt =
                        arrStmt + "myarray[" + i + "][0] = \"" + arrValue[i][0] +
                        "\";\n myarray[" + i + "][1] = \"" + arrValue[i][2] +
                        "\";\n";
            }
            out.write(arrStmt);
            out.write("             </script>");


            // sortColumn always starts at "0"; sortType and sortindex below carry the real sort
            // state between submits.
            out.write("<input type=\"hidden\" value=\"0\" name=\"sortColumn\">");

            // The previous search type letter, if a request attribute holds one, is echoed back;
            // otherwise the field defaults to "1".
            if (request.getAttribute("searchhidden") != null) {
                String searchhidden =
                    request.getAttribute("searchhidden").toString();
                out.write("<input type=\"hidden\" value=\"" + searchhidden +
                          "\" name=\"searchHidden\"/>");
            } else {
                out.write("<input type=\"hidden\" value=\"1\" name=\"searchHidden\">");
            }

            String sortAttr = "1";
            // Only an explicit "0" sort attribute keeps the sort type at 0; anything else,
            // including a missing attribute, yields "1".
            if ("0".equals(request.getAttribute("sort"))) {
                sortAttr = "0";
            }
            // Boolean.valueOf treats a missing attribute as false, so comments count as disabled
            // unless the attribute is the string "true".
            boolean comment_enabled =
                Boolean.valueOf((String)request.getAttribute("comment_enabled")).booleanValue();
            String sortindexAttr =
                (String)request.getAttribute("sortindex");
            // The sort index goes through getNullCheckedValue with "-1" as its extra argument;
            // when that returns null the default becomes "0" if comments are enabled and "-1"
            // otherwise.
            sortindexAttr =
                    CommonReportUtil.getNullCheckedValue(sortindexAttr, new String[]{"-1"});
            if (sortindexAttr == null) {
                if (comment_enabled) {
                    sortindexAttr = "0";
                } else {
                    sortindexAttr = "-1";
                }
            }

            out.write("<input type=\"hidden\" value=\"" + sortAttr + "\" name=\"sortType\">");
            out.write("<input type=\"hidden\" value=\"" + sortindexAttr + "\" name=\"sortindex\">");
            out.write(newLineChars);
            // The same sort index is also published as the global script variable sortIndex for
            // the page's sorting code.
            out.write("<script type=\"text/javascript\">sortIndex=" +
                      sortindexAttr + ";</script>");
            out.write(newLineChars);

            out.write("<script type=\"text/javascript\">");
            out.write(newLineChars);
            // showElement sets the hidden searchOption to "Like" for text columns and "=" for
            // others, then shows the date, date-time or plain text area according to the selected
            // column's type.
            out.write("function showElement() {  var searcho = document.forms[1].search.value;\n for (i=0; i<" +
                      arrValue.length +
                      "; i++) {  \n   if(searcho==myarray[i][0]) {" +
                      "\n     if(myarray[i][1]==\"A\") {\n        document.forms[1].searchOption.value = \"Like\";  " +
                      "\n     }else { \n        document.forms[1].searchOption.value = \"=\"; " +
                      "\n     } \n   }  ");

            out.write("\n  var date_div = document.getElementById(\"dateFilter\"); ");
            out.write("\n  var datetime_div = document.getElementById(\"dateTimeFilter\"); ");
            out.write("\n  var search_div = document.getElementById(\"searchFilterDiv\"); ");
            out.write("\n if(searcho==myarray[i][0]) {");
            out.write("\n if(myarray[i][1]==\"Date\") {");
            out.write("\n  date_div.style.display = 'block'; ");
            out.write("\n  datetime_div.style.display = 'none'; ");
            out.write("\n  search_div.style.display = 'none'; ");
            out.write("\n } if(myarray[i][1]==\"DateTime\") {");
            out.write("\n  datetime_div.style.display = 'block'; ");
            out.write("\n  date_div.style.display = 'none'; ");
            out.write("\n  search_div.style.display = 'none'; ");
            out.write("\n   }else{");
            out.write("\n  date_div.style.display = 'none'; ");
            out.write("\n  datetime_div.style.display = 'none'; ");
            out.write("\n  search_div.style.display = 'block'; ");
            out.write("\n } ");
            out.write("\n } ");
            out.write("\n } ");
            out.write("\n}");
            out.write(newLineChars);
            // getAreaFilter() is defined only by areaSearchFilterUI, so the call is written just
            // when that generator has stored a non-empty areaFilterCode and marked
            // areaFilterAvailable on this request.
            out.write("function doSubmitSearch() { ");
            if (StringUtils.isNotEmpty((String)request.getAttribute("areaFilterCode")) &&
                (request.getAttribute("areaFilterAvailable") != null)) {
                out.write(" \t getAreaFilter(); ");
            }
            // The caller's onSubmitScript is inserted verbatim between storing the simple search
            // value and submitting the second form of the page.
            out.write(" if (isSubmitSearch()){ \n   setSelectedSearchValue(); \n" +
                      ((onSubmitScript != null) ? (onSubmitScript + "\n") :
                       "") + "   document.forms[1].submit(); }" + "}");

            out.write(newLineChars);
            // validateSearch checks the chosen column and value against the type letter from
            // myarray: text must match the alpha pattern with a like or equals option, integers
            // the digits pattern, decimals the number pattern, and date types need both ends of
            // the range.
            out.write("function validateSearch() {");
            out.write("\n var search = document.forms[1].search.value; ");
            out.write("\n if(document.forms[1].search.value == \"\") { ");
            out.write("\n   alert('Select column to search'); ");
            out.write("\n   return false;  ");
            out.write("\n }  ");
            out.write("\n if(document.forms[1].searchText.value == \"\" && document.forms[1].fromdate_s1.value == \"\" && document.forms[1].todate_s1.value == \"\") {");
            out.write("\n   alert('Enter value to search');  ");
            out.write("\n   return false; ");
            out.write("\n }");
            // These patterns are emitted with doubled backslashes because they pass through a Java
            // string literal first; on the client they read as ordinary regular expressions.
            out.write("\n var alpha = /^[*-.\\s#0-9a-zA-Z0-9_&\\/]*$/; ");
            out.write("\n var dou =  /^((\\d+(\\.\\d*)?)|((\\d*\\.)?\\d+))$/ ; ");
            out.write("\n var inte = /^\\d+$/; ");
            out.write("\n for (i=0; i<" + arrValue.length + "; i++) {  ");
            out.write("\n if(search==myarray[i][0]) {");
            out.write("\n   if(myarray[i][1]==\"A\") {");
            out.write("\n     if(document.forms[1].searchText.value.match(alpha) && (document.forms[1].searchOption.value == \"Like\" ||" +
                      " document.forms[1].searchOption.value == \"=\" || document.forms[1].searchOption.value == \"Not Like\") )   {");
            out.write("\n        document.forms[1].searchHidden.value=\"A\";");
            out.write("\n        return true;");
            out.write("\n     } else { alert('search value or condition is not proper'); return false; }");
            out.write("\n   } else if(myarray[i][1]==\"I\") {");
            out.write("\n       if(document.forms[1].searchText.value.match(inte) && (document.forms[1].searchOption.value != \"Like\" && " +
                      " document.forms[1].searchOption.value != \"Not Like\"))   {");
            out.write("\n         document.forms[1].searchHidden.value=\"I\";");
            out.write("\n         return true;");
            out.write("\n       }else if (document.forms[1].searchText.value.match(alpha) && (document.forms[1].searchOption.value == \"Like\"))   {");
            out.write("\n         document.forms[1].searchHidden.value=\"I\";");
            out.write("\n        return true;");
            out.write("\n      } else { alert('search value or condition is not proper'); return false; }");
            out.write("\n  } else if(myarray[i][1]==\"D\") {");
            out.write("\n        if(document.forms[1].searchText.value.match(dou) && " +
                      "(document.forms[1].searchOption.value != \"Like\")&& (document.forms[1].searchOption.value != \"Not Like\"))   {");
            out.write("\n        document.forms[1].searchHidden.value=\"D\"; ");
            out.write("\n       return true;");
            out.write("\n       } else { alert('search value or condition is not proper'); return false; }");
            out.write("\n   } else if(myarray[i][1]==\"Date\") { ");
            out.write("\n        if(document.forms[1].fromdate_s1.value != \"\" && " +
                      "(document.forms[1].todate_s1.value != \"\"))   {");
            out.write("\n        document.forms[1].searchHidden.value=\"Date\"; ");
            out.write("\n       return true;");
            out.write("\n       } else { alert('search value or condition is not proper'); return false; }");
            out.write("\n   } else if(myarray[i][1]==\"DateTime\") { ");
            out.write("\n        if(document.forms[1].fromdatetime_s1.value != \"\" && " +
                      "(document.forms[1].todatetime_s1.value != \"\"))   {");
            out.write("\n        document.forms[1].searchHidden.value=\"DateTime\"; ");
            out.write("\n       return true;");
            out.write("\n       } else { alert('search value or condition is not proper'); return false; }");
            out.write("\n   } ");
            out.write("\n   }");
            out.write("\n   }");
            out.write("\n }");
            out.write(newLineChars);
            out.write("</script>");

            // Constructs Search Filters
            String simpleSearchValue = "";
            // simpleSearchValue carries "column##option##text" from the previous submit, as built
            // by setSelectedSearchValue, so loadSimpleSearchValues can restore the bar after the
            // page reloads.
            if (request.getParameter("simpleSearchValue") == null) {
                simpleSearchValue = "";
            } else {
                simpleSearchValue =
                        request.getParameter("simpleSearchValue");
            }
            // Double quotes become &quot; because the value is written inside a double-quoted
            // value attribute below.
            if (simpleSearchValue.indexOf('\"') >=
                0) {
                simpleSearchValue =
                        simpleSearchValue.replaceAll("\"", "&quot;");
            }
            out.write("<div id=\"divsearchfilter\">");

            out.write("<table  border=\"0\" cellpadding=\"0\" cellspacing=\"0\">");
            out.write("<tr>");
            out.write("<td>");
            out.write("<b><span class=\"fontBlackBold\" >" +
                      Lang.get("reports.common.search") + "</span>");
            out.write("&nbsp;");
            out.write("<input type=\"hidden\" name=\"simpleSearchValue\" id=\"simpleSearchValue\" value=\"" +
                      simpleSearchValue + "\" />");
            out.write("<select name=\"search\" id=\"search\" class=\"selectStyleBorder\" onchange = \"javascript:addRelatedOptions(this);\">");

            out.write("<option value=\"\">" +
                      Lang.get("reports.common.search_select") +
                      "...</option>");
            for (int k = 0; k < arrValue.length; k++) {
                // A column is preselected only when a searchtext attribute exists and the search
                // attribute equals that row's value, which restores the last search after submit.
                if (request.getAttribute("searchtext") != null &&
                    request.getAttribute("search").equals(arrValue[k][0])) {
                    out.write("<option class=\"formStyleTextNB1\" value=\"" +
                              arrValue[k][0] + "\" selected>" +
                              arrValue[k][1] + "</option>");
                } else {
                    out.write("<option class=\"formStyleTextNB1\" value=\"" +
                              arrValue[k][0] + "\">" + arrValue[k][1] +
                              "</option>");
                }

            }

            out.write("</select>");
            out.write("&nbsp;");
            out.write("</td>");
            out.write("<td id=\"searchFilterDiv\" style=\"display:block\">\n");
            out.write("<select name=\"searchOption\" id=\"searchOption\" class=\"selectStyleBorder\">");
            // The operator dropdown starts with just a placeholder; addRelatedOptions fills it
            // when a column is chosen or the previous values are reloaded.
            out.write("<option class=\"formStyleTextNB1\" value=\"\">Select&nbsp;&nbsp;&nbsp;&nbsp;</option>");
            out.write("</select>");
            out.write("&nbsp;");
            String codetext_search = "";
            // The previous search text is restored from the request attribute with quotes turned
            // into &quot; so it fits inside the value attribute.
            if (request.getAttribute("searchtext") != null) {
                codetext_search = request.getAttribute("searchtext").toString().replaceAll("\"", "&quot;");
            }

            // Missing date parameters become empty strings so the replaceAll calls when writing
            // the inputs never see null.
            String fromdate_s1 = request.getParameter("fromdate_s1");
            String todate_s1 = request.getParameter("todate_s1");
            if (fromdate_s1 == null)
                fromdate_s1 = "";
            if (todate_s1 == null)
                todate_s1 = "";

            String fromdatetime_s1 = request.getParameter("fromdatetime_s1");
            String todatetime_s1 = request.getParameter("todatetime_s1");
            if (fromdatetime_s1 == null)
                fromdatetime_s1 = "";
            if (todatetime_s1 == null)
                todatetime_s1 = "";

            // The text box is capped at 100 characters, trimmed on blur, and routes Enter through
            // keyPress so submission goes through validation.
            out.write("<input type=\"text\" value=\"" + codetext_search +
                      "\" name=\"searchText\" id=\"searchText\" class=\"formStyleTextarea\"  onkeydown=\"return keyPress(event);\" onblur=\"this.value=trim(this.value)\" maxlength=\"100\"/>");
            out.write("</td>");

            // The date range cell starts hidden; addRelatedOptions or showElement shows it when
            // the selected column's type is "Date".
            out.write("<td id=\"dateFilter\" style=\"display:none\">\n");
            out.write("<input class=\"formStyleTextarea\" style=\"width:67px; height:15px;\" name=\"fromdate_s1\" type=\"text\" id=\"fromdate_s1\" readonly value=\"" +
                      fromdate_s1.replaceAll("\"", "&quot;") + "\"> \n");
            out.write("<img src=\"images/date_time.gif\" title=\"From Date\" class=\"imagecur\" id=\"onceDateIcon_s1\" width=16 height=16 border=0 align=\"absmiddle\">\n");
            out.write("<script type=\"text/javascript\">\n");
            out.write("Calendar.setup({\n");
            out.write("inputField     :    \"fromdate_s1\",\n");
            // Dates are picked as day/month/year; checkDateIsValid in the filter script reverses
            // this order before parsing.
            out.write("ifFormat       :    \"%d/%m/%Y\",\n");
            out.write("button         :    \"onceDateIcon_s1\",\n");
            out.write("align          :    \"Bl\",\n");
            out.write("singleClick    :    true \n");
            out.write("});\n");
            out.write("</script>\n");

            out.write("<input class=\"formStyleTextarea\" style=\"width:67px; height:15px;\" name=\"todate_s1\" type=\"text\" id=\"todate_s1\" readonly value=\"" +
                      todate_s1.replaceAll("\"", "&quot;") + "\">  \n");
            out.write("<img src=\"images/date_time.gif\" title=\"To Date\" id=\"twiceDateIcon_s1\" class=\"imagecur\" width=16 height=16 border=0 align=\"absmiddle\">&nbsp;\n");
            out.write("<script type=\"text/javascript\">\n");
            out.write("Calendar.setup({\n");
            out.write("inputField     :    \"todate_s1\",\n");
            out.write("ifFormat       :    \"%d/%m/%Y\",\n");
            out.write("button         :    \"twiceDateIcon_s1\",\n");
            out.write("align          :    \"Bl\",\n");
            out.write("singleClick    :    true \n");
            out.write("});\n");
            out.write("</script>\n");
            out.write("</td>\n");

            // Date Time filter
            out.write("<td id=\"dateTimeFilter\" style=\"display:none\">\n");
            // The date-time pair mirrors the date pair but binds to its own input ids and icons,
            // so both pickers can exist on the page at once.
            out.write("<input class=\"formStyleTextarea\" style=\"width:67px; height:15px;\" name=\"fromdatetime_s1\" type=\"text\" id=\"fromdatetime_s1\" readonly value=\"" +
                      fromdatetime_s1.replaceAll("\"", "&quot;") + "\"> \n");
            out.write("<img src=\"images/date_time.gif\" title=\"From Date\" class=\"imagecur\" id=\"onceDateIcon_t1\" width=16 height=16 border=0 align=\"absmiddle\">\n");
            out.write("<script type=\"text/javascript\">\n");
            out.write("Calendar.setup({\n");
            out.write("inputField     :    \"fromdatetime_s1\",\n");
            // The time variant adds hours, minutes and seconds in 24-hour format to the same
            // day/month/year order.
            out.write("ifFormat       :    \"%d/%m/%Y %H:%M:%S\",\n");
            out.write("button         :    \"onceDateIcon_t1\",\n");
            out.write("align          :    \"Bl\",\n");
            out.write("singleClick    :    true, \n");
            out.write("showsTime      :    true,\n");
            out.write("timeFormat    : 24\n");
            out.write("});\n");
            out.write("</script>\n");

            out.write("<input class=\"formStyleTextarea\" style=\"width:67px; height:15px;\" name=\"todatetime_s1\" type=\"text\" id=\"todatetime_s1\" readonly value=\"" +
                      todatetime_s1.replaceAll("\"", "&quot;") + "\">  \n");
            out.write("<img src=\"images/date_time.gif\" title=\"To Date\" id=\"twiceDateIcon_t1\" class=\"imagecur\" width=16 height=16 border=0 align=\"absmiddle\">&nbsp;\n");
            out.write("<script type=\"text/javascript\">\n");
            out.write("Calendar.setup({\n");
            out.write("inputField     :    \"todatetime_s1\",\n");
            out.write("ifFormat       :    \"%d/%m/%Y %H:%M:%S\",\n");
            out.write("button         :    \"twiceDateIcon_t1\",\n");
            out.write("align          :    \"Bl\",\n");
            out.write("singleClick    :    true, \n");
            out.write("showsTime      :    true,\n");
            out.write("timeFormat    : 24\n");
            out.write("});\n");
            out.write("</script>\n");
            out.write("</td>\n");

            out.write("<td>\n");
            // The Go button returns the result of doSubmitSearch, which submits only when
            // validation passes.
            out.write("<input type=\"button\" name=\"searchgo\"  class=\"formStylebuttonAct\" value=" +
                      Lang.get("reports.button.go") +
                      " onClick=\"return doSubmitSearch();\">");
            out.write("</td>");
            // The toggle is drawn only when a multipleSearchFilter call earlier on the same
            // request set AdvancedSearch_available to "yes", so that generator must run before
            // this one.
            if ("yes".equalsIgnoreCase((String)request.getAttribute("AdvancedSearch_available"))) {
                StringBuilder tempbuf = new StringBuilder(250);
                tempbuf.append("<td>&nbsp;&nbsp;</td>");
                tempbuf.append("<td>");
                // Constrained reports open the #advanced div as a jQuery dialog titled from the
                // language bundle, while unconstrained ones show and hide it through
                // advancedSearch().
                if (!constrained_report.equalsIgnoreCase("-1")) {
                    tempbuf.append("<div id=\"searchOpen\" style=\"display:block\">\n" +
                                   "<img src=\"images/down.gif\" id=\"a1\"  border=\"0\" onclick=\"advancedSearch('open');jQuery('#advanced').dialog('option','title','" +
                                   Lang.get("reports.common.advancedsearch.heading") +
                                   "');jQuery('#advanced').dialog('open');jQuery('#advanced' ).dialog({ minHeight: '100' });" +
                                   "return false;\">\n" +
                                   "<a class=\"hyperlinkblack\" id=\"a2\" href=\"#\" onclick=\"jQuery('#advanced').dialog('open');jQuery('#advanced').dialog('option','title','Advanced Search');jQuery( '#advanced' ).dialog({ minHeight: '100' });return false;\"><b><font color=\"#153B61\">" +
                                   Lang.get("reports.common.advancedsearch.heading") +
                                   "&nbsp;</b><font></a>&nbsp;\n" +
                                   "</div>\n");


                    tempbuf.append("<div id=\"searchClose\" style=\"display:none\"> \n" +
                                   "<a href=\"#\"><img src=\"images/up.gif\" border=\"0\" onclick=\"advancedSearch('close');jQuery('#advanced').dialog('close');return false;\"></a>\n" +
                                   "<a class=\"hyperlinkblack\" href=\"#\" onclick=\"jQuery('#advanced').dialog('close');return false;\"><b><font color=\"#153B61\">" +
                                   Lang.get("reports.common.advanced_search") +
                                   "&nbsp;</b><font></a>&nbsp;\n" +
                                   "</div>\n");

                    tempbuf.append("</td>");

                } else {
                    tempbuf.append("<div id=\"searchOpen\" style=\"display:block\">\n" +
                                   "<a href=\"javascript:advancedSearch('open')\"><img src=\"images/down.gif\" border=\"0\"></a>\n" +
                                   "<a class=\"hyperlinkblack\" href=\"javascript:advancedSearch('open')\"><b><font color=\"#153B61\">Advanced Search&nbsp;</b><font></a>&nbsp;\n" +
                                   "</div>\n");
                    tempbuf.append("<div id=\"searchClose\" style=\"display:none\"> \n" +
                                   "<a href=\"javascript:advancedSearch('close')\"><img src=\"images/up.gif\" border=\"0\"></a>\n" +
                                   "<a class=\"hyperlinkblack\" href=\"javascript:advancedSearch('close')\"><b><font color=\"#153B61\">Close Advanced Search&nbsp;</b><font></a>&nbsp;\n" +
                                   "</div>\n");

                    tempbuf.append("</td>");

                }
                out.write(tempbuf.toString());
            }

            out.write("</tr></table>\n");

            out.write("</div>");

            out.write("<script type=\"text/javascript\"> \n");
            // Defined once per request because multipleSearchFilter emits a variant of the same
            // function under the same attribute guard; whichever generator runs first supplies the
            // definition.
            if (request.getAttribute("getSelectedValueType") == null) {
                out.write("function getSelectedValueType(arrValue, selectedValue){\n   var type = ''; \n   for(k=0;k<arrValue.length;k++) {\n     if( arrValue[k][0] ==  selectedValue ) { \n        type =  arrValue[k][1] ;\n        break;\n     } \n   }\n  return type; \n } \n\n");
                request.setAttribute("getSelectedValueType", "1");
            }

            // searchValidation requires both ends of a date or date-time range, numeric text for
            // "I" and "D" columns, and otherwise a column, operator and value, then copies the
            // column's type letter into searchHidden for the server.
            out.write("function searchValidation(){ \n  var searchVal = document.getElementById('search').value; \n  var optionVal = document.getElementById('searchOption').value; \n  var srhTxtVal = document.getElementById('searchText').value; \n  var fromdtVal = document.getElementById('fromdate_s1').value; \n  var todateVal = document.getElementById('todate_s1').value; \n  var fromdttimeVal = document.getElementById('fromdatetime_s1').value; \n  var todatetimeVal = document.getElementById('todatetime_s1').value; \n  var dateFilterEnabled = false; \n  var dateTimeFilterEnabled = false; \n  var type = getSelectedValueType(myarray, searchVal); \n  if(type == 'Date'){ \n     dateFilterEnabled = true; \n  } \n  if(type == 'DateTime'){ \n     dateTimeFilterEnabled = true; \n  } \n  if(dateFilterEnabled && (fromdtVal == '' || todateVal == '')){ \n    alert('Required date field should not be empty'); \n    return false; \n  } \n  if(dateTimeFilterEnabled && (fromdttimeVal == '' || todatetimeVal == '')){ \n    alert('Required date field should not be empty'); \n    return false; \n  } \n srhTxtVal = trim(srhTxtVal); \n if(type=='I' || type=='D'){\n  if(isNaN(srhTxtVal)){\n     alert('Invalid Value . Please Give Numbers Only.');\n     document.getElementById('searchText').value='';\n     return false; \n srhTxtVal=''; }\n  }\n  if(searchVal == ''){ \n    alert('Select column to search'); \n    return false; \n  }else if(optionVal == '' && dateFilterEnabled == false && dateTimeFilterEnabled==false){ \n    alert('Select search option to filter'); \n    return false; \n  }else if(srhTxtVal == '' && dateFilterEnabled == false && dateTimeFilterEnabled==false){ \n    alert('Value field should not be empty'); \n    return false; \n  } \n  if(type == 'A'){ \n    document.forms[1].searchHidden.value = 'A' \n;  }else if(type == 'D'){ \n    document.forms[1].searchHidden.value = 'D' \n;  }else if(type == 'I'){ \n    document.forms[1].searchHidden.value = 'I' \n;  }else if(type == 'Date'){ \n    document.forms[1].searchHidden.value = 'Date' \n;  }else if(type == 'DateTime'){ \n    document.forms[1].searchHidden.value = 'DateTime' \n;  } \n  return true; \n}");

            out.write("\n  var date_div = document.getElementById(\"dateFilter\"); ");
            out.write("\n  var datetime_div = document.getElementById(\"dateTimeFilter\"); ");
            out.write("\n  var search_div = document.getElementById(\"searchFilterDiv\"); ");

            // addRelatedOptions shows the input area for the chosen type, clears the text,
            // restricts keys to numbers for numeric types, and rebuilds the operator list after
            // keeping only the placeholder option; an empty type is treated as text.
            out.write("function addRelatedOptions(searchObj){ \n   var selected_value = searchObj.value; \n   var optionObj = document.getElementById('searchOption'); \n   var type = getSelectedValueType(myarray, selected_value); \n   if(type == 'Date'){ \n     document.getElementById('dateFilter').style.display = 'block'; \n     document.getElementById('dateTimeFilter').style.display = 'none'; \n     document.getElementById('searchFilterDiv').style.display = 'none'; \n   document.getElementById('searchText').value = ''; \n   }else if(type == 'DateTime'){ \n     document.getElementById('dateFilter').style.display = 'none'; \n     document.getElementById('dateTimeFilter').style.display = 'block'; \n     document.getElementById('searchFilterDiv').style.display = 'none'; \n   document.getElementById('searchText').value = ''; \n   }else{ \n     document.getElementById('dateFilter').style.display = 'none'; \n     document.getElementById('dateTimeFilter').style.display = 'none'; \n     document.getElementById('searchFilterDiv').style.display = 'block'; \n   document.getElementById('searchText').value = ''; \n   } \n   if(type == '') type = 'A';\n   if(type =='I' || type =='D') { \n      document.forms[1].searchText.onkeypress=function(event){return blockNonNumbers(this, event, true, true);}; \n   }else{ \n      document.forms[1].searchText.onkeypress=function(){}; \n   } \n   optionObj.options.length = 1;\n   for(m=0; m<searchOp[type].length; m++) {\n      var opts = document.createElement('option');\n      opts.className=\"formStyleTextNB1\";\n      opts.value = searchOp[type][m][0];\n      opts.text = searchOp[type][m][1];\n      optionObj.options.add(opts);\n   }\n if(selected_value == ''){\n   document.getElementById('searchText').value = ''; \n   document.getElementById('fromdate_s1').value = ''; \n   document.getElementById('todate_s1').value = ''; \n   document.getElementById('fromdatetime_s1').value = ''; \n   document.getElementById('todatetime_s1').value = ''; \n   document.getElementById('simpleSearchValue').value = ''; \n }\n }");

            // setSelectedSearchValue joins column, operator and text with "##" into the hidden
            // simpleSearchValue, escaping quotes in the column value, so the next page can restore
            // them.
            out.write("function setSelectedSearchValue(){ \n  var searchObj = document.getElementById('search'); \n  var optionObj = document.getElementById('searchOption'); \n  var srhTxtObj = document.getElementById('searchText'); \n  var srValue = searchObj.value; \n  var soValue = optionObj.value; \n  var stValue = srhTxtObj.value; \n  if(srValue.indexOf('\"') > -1) { srValue = srValue.split('\"').join('&quot;'); } \n  var result = srValue + '##' + soValue + '##' + stValue; \n  document.getElementById('simpleSearchValue').value = result; \n} \n");

            // restores the simple search values after submit
            out.write("function loadSimpleSearchValues(){ \n  var searchObj = document.getElementById('search'); \n  var optionObj = document.getElementById('searchOption'); \n  var srhTxtObj = document.getElementById('searchText'); \n  var simpleSearchValue = document.getElementById('simpleSearchValue').value; \n  var srValue = ''; \n  var soValue = ''; \n  var stValue = ''; \n  if(simpleSearchValue != ''){ \n   var srValue = simpleSearchValue.split('##')[0]; \n  var soValue = simpleSearchValue.split('##')[1]; \n  var stValue = simpleSearchValue.split('##')[2]; \n  } \n  for(var l=0;l<searchObj.length;l++) {     if(searchObj.options[l].value == srValue) {       searchObj.options[l].selected = true; break;     } \n  } \n  addRelatedOptions(searchObj);\n  for(var l=0;l<optionObj.length;l++) {     if(optionObj.options[l].value == soValue) {       optionObj.options[l].selected = true; break;    } \n  } \n  srhTxtObj.value = stValue; \n} \n");
            // Runs as soon as this script is parsed, so the dropdowns and hidden inputs written
            // above must already be in the page for the previous search to be restored.
            out.write("loadSimpleSearchValues();");

            out.write("</script>");
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "exception", ex);
        }
    } // end of generateSearch
    public static void generateFilterGoButton(JspWriter out,
                                              HttpServletRequest request) {
        // Every generateFilterGoButton overload funnels into the five-argument form; missing
        // arguments default to an empty buffer, no submit script and no LOV customiser.
        generateFilterGoButton(out, request, null);
    }

    public static void generateFilterGoButton(JspWriter out,
                                              HttpServletRequest request,
                                              String onSubmitScript) {
        // An empty buffer means the button markup is written straight to out rather than collected
        // by the caller.
        generateFilterGoButton(new StringBuilder(""), out, request,
                               onSubmitScript);
    }

    public static void generateFilterGoButton(StringBuilder buf,
                                              JspWriter out,
                                              HttpServletRequest request) {
        generateFilterGoButton(buf, out, request, null);
    }

    public static void generateFilterGoButton(StringBuilder buf,
                                              JspWriter out,
                                              HttpServletRequest request,
                                              boolean lov) {
        generateFilterGoButton(buf, out, request, null, lov);
    }

    public static void generateFilterGoButton(StringBuilder buf,
                                              JspWriter out,
                                              HttpServletRequest request,
                                              String onSubmitScript) {
        generateFilterGoButton(buf, out, request, onSubmitScript, false);
    }

    /**
     * Writes the Go button and the filterSearch script used by the filter boxes; when lov is true
     * it also writes the LOV customiser script and closes the floating lovFilterDiv that
     * generateFilter opened.
     */
    public static void generateFilterGoButton(StringBuilder buf,
                                              JspWriter out,
                                              HttpServletRequest request,
                                              String onSubmitScript,
                                              boolean lov) {
        try {
            StringBuilder tempOut = new StringBuilder(50);
            // The LOV branch emits markup that closes the table, div and cell begun by
            // generateFilter's ajaxFilterDiv, so it only fits output built by that method with an
            // ajax filter present.
            if (lov) {
                tempOut.append("<script>");
                tempOut.append("function showFilter(){\n");
                tempOut.append("var divfilter=document.getElementById('lovFilterDiv');\n");
                tempOut.append("if(divfilter.style.display=='none'){\n");
                tempOut.append("divfilter.style.display='block';\n");
                tempOut.append("}else{\n");
                tempOut.append("divfilter.style.display='none';\n");
                tempOut.append("}\n");
                tempOut.append("}\n");
                tempOut.append("function closeLovWindow(){\n");
                tempOut.append("var divfilter=document.getElementById('lovFilterDiv');\n");
                tempOut.append("if(divfilter!=null){\n");
                tempOut.append("divfilter.style.display='none';\n");
                tempOut.append("}\n");
                tempOut.append("resetLovFilter();\n");
                tempOut.append("}\n");
                tempOut.append("function resetLovFilter(){\n");
                tempOut.append("var lovlist=document.getElementById('lovlist');\n");
                tempOut.append("var lovlistarr=lovlist.value.split(',');");
                // lovlist holds comma-separated field ids; index 0 is skipped, and each id ending
                // in _NAME is paired with its _CODE twin so both the visible text and the stored
                // code are cleared.
                tempOut.append("for(var i=1;i<lovlistarr.length;i++){         var s=lovlistarr[i];         var v=s.replace(\"_NAME\", \"_CODE\");");
                tempOut.append("  document.getElementById(s).value='';\n");
                tempOut.append("  document.getElementById(v).value='';\n");
                tempOut.append("}\n");
                tempOut.append("}\n");
                tempOut.append("</script>\n");
                tempOut.append("\n");
                tempOut.append("<tr align=\"center\"><td><table><tr><td><input type=\"button\" name=\"subButton\" id=\"subButton\" value=\"Search\" ");
                tempOut.append("onclick=\"return filterSearch();\" class=\"formStylebuttonAct\"> ");
                tempOut.append("</td><td><input type=\"button\" name=\"resetButton\" id=\"resetButton\" value=\"Clear\" ");
                tempOut.append("onclick=\"resetLovFilter();\" class=\"formStylebuttonAct\"> ");
                tempOut.append("</td><td><input type=\"button\" name=\"cancelButton\" id=\"cancelButton\" value=\"Close\" ");
                tempOut.append("onclick=\"document.getElementById('lovFilterDiv').style.display='none'\" class=\"formStylebuttonAct\"> ");
                tempOut.append("</td></tr></table></td></tr></table></div></td><td>");
                tempOut.append("<img src=\"images/down.gif\"  border=\"0\" onclick=\"showFilter();\"><a href=\"#\" class=\"hyperlinkblack\" onclick=\"showFilter();\"><b><font color=\"#153B61\">Lov Customizer</font></b></a>&nbsp;&nbsp;");
            }

            tempOut.append("<input type=\"button\" name=\"submitButton\" id=\"submitButton\" value=" +
                           Lang.get("reports.button.go") + " ");
            tempOut.append("onclick=\"return filterSearch();\" class=\"formStylebuttonAct\"> ");
            // These closing tags end the row and table that the caller opened around the filter
            // boxes.
            tempOut.append("</td></tr></table>");
            // The button markup goes to the caller's buffer when it already holds content, while
            // the script below is always written straight to out. In generateFilter this means the
            // script reaches the page before the buffered filter HTML.
            if (buf.length() == 0) {
                out.write(tempOut.toString());
            } else {
                buf.append(tempOut);
            }
            String onSubmitStmt = onSubmitScript;
            HttpServletRequest req = request;
            JspWriter _jspx_out = out;
            // A "javascript:" prefix, eleven characters, is dropped because the script is pasted
            // into a function body rather than used as a URL.
            if (onSubmitStmt != null && onSubmitStmt.startsWith("javascript:"))
                onSubmitStmt = onSubmitStmt.substring(11);

            _jspx_out.write("<script type=\"text/javascript\">");
            // checks for Date compatibility
            _jspx_out.write("function checkDateIsValid(fromdate_value, todate_value){");
            _jspx_out.write("var from_date;\n");
            _jspx_out.write("var to_date;\n");
            // checkDateIsValid rebuilds both dates as year/month/day: slash dates are taken as
            // day/month/year and reversed, dash dates are kept in order. The day difference plus
            // one must be positive, so equal dates give 0+1=1 and pass, while a to-date one day
            // earlier gives -1+1=0 and fails.
            _jspx_out.write("if(fromdate_value.indexOf('/') > -1 || todate_value.indexOf('/') > -1) {\n");
            _jspx_out.write("from_date = fromdate_value.split('/')[2] + '/' + fromdate_value.split('/')[1] + '/' + fromdate_value.split('/')[0];\n");
            _jspx_out.write("to_date = todate_value.split('/')[2] + '/' + todate_value.split('/')[1] + '/' + todate_value.split('/')[0];\n");
            _jspx_out.write("}else if(fromdate_value.indexOf('-') > -1 || todate_value.indexOf('-') > -1){\n");
            _jspx_out.write("from_date = fromdate_value.split('-')[0] + '/' + fromdate_value.split('-')[1] + '/' + fromdate_value.split('-')[2];\n");
            _jspx_out.write("to_date = todate_value.split('-')[0] + '/' + todate_value.split('-')[1] + '/' + todate_value.split('-')[2];\n");
            _jspx_out.write("}else{\n");
            // An unrecognised format only warns and returns true, so the submit goes ahead
            // unchecked.
            _jspx_out.write("alert('WARNING: Unhanled date format');\n");
            _jspx_out.write("return true;\n");
            _jspx_out.write("}\n");
            _jspx_out.write("from = Date.parse(from_date);\n");
            _jspx_out.write("to = Date.parse(to_date);\n");
            _jspx_out.write("msPerDay = 24 * 60 * 60 * 1000;\n");
            _jspx_out.write("difference = Math.round((to.valueOf()-from.valueOf())/ msPerDay) + 1;\n");
            _jspx_out.write("if(difference > 0) return true; \n");
            _jspx_out.write("return false;\n");
            _jspx_out.write("}\n");
            // filterSearch resets the page to 0 and the sort index to -1 when a pager exists, so a
            // refiltered report starts unsorted on its first page.
            _jspx_out.write("function filterSearch(){ if (document.forms[1].currentPage){    document.forms[1].currentPage.value=\"0\"; \n    document.forms[1].sortindex.value=\"-1\";  \n  } \n");
            if (onSubmitStmt != null)
                _jspx_out.write(onSubmitStmt);
            // The range check runs only when elements with ids fromdate and todate exist on the
            // page.
            _jspx_out.write("if(document.getElementById('fromdate') && document.getElementById('todate')){ \n");
            if (StringUtils.isNotEmpty((String)req.getAttribute("areaFilterCode")) &&
                (req.getAttribute("areaFilterAvailable") != null)) {
                _jspx_out.write(" \t getAreaFilter(); ");
            }
            _jspx_out.write("var is_date_correct = checkDateIsValid(document.getElementById('fromdate').value, document.getElementById('todate').value); \n");
            _jspx_out.write("if(is_date_correct == false) { \n alert('To date should be greater or equal to from date!!!'); return;\n } \n } \n");
            _jspx_out.write("   document.forms[1].submit();");
            _jspx_out.write("} \n");
            // resetAjaxFilters clears every field listed in lovlist after index 0, skipping ids
            // that have no element or already hold an empty value.
            _jspx_out.write(" function resetAjaxFilters(){\n    var temp=document.getElementById('lovlist').value;     if(temp!=null && temp!=''){\n      var lovarray=temp.split(',');\n      for(var k=1;k<=lovarray.length;k++){\n       //alert(' lovarray : '+lovarray.length + ' K : '+k);\n        if(document.getElementById(lovarray[k])!=null && document.getElementById(lovarray[k]).value!=''){         document.getElementById(lovarray[k]).value='';\n        }      }\n    }\n}\n");
            _jspx_out.write("</script>");
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "exception", ex);
        }
    } // end of generateFilterGoButton

    /**
     * Single newline as a char array, written between generated script blocks for readability of
     * the page source.
     */
    private static char[] newLineChars = "\n".toCharArray();
    /**
     * Raw map from filter name to its FilterCodeInterface implementation, shared by generateFilter
     * and generateSearchQueryFilter.
     */
    private static HashMap filterCodeMap = new HashMap();
    /**
     * The first registration for a name is kept. Registering again with an object of the same
     * class is silently ignored, and one of a different class only logs an error, so the original
     * implementation still stays in place.
     */
    public static void registerFilterCodeInterface(String filtername,
                                                   FilterCodeInterface obj) {
        Object tempobj = filterCodeMap.get(filtername);
        if (tempobj == null) {
            filterCodeMap.put(filtername, obj);
        } else if (!tempobj.getClass().equals(obj.getClass())) {
            Exception ex =
                new Exception("Duplicate filtename='" + filtername + "' exists.");
            logger.log(Level.SEVERE, "exception", ex);
        }
    } // end of registerFilterCodeInterface

    /**
     * Returns the live shared map, so callers can change registrations directly.
     */
    public static HashMap getFilterCodeMap() {
        return filterCodeMap;
    }

    /**
     * Builds the filter panel: each "name#args" entry is resolved through filterCodeMap, its
     * exported parameters are copied into a request map, and its HTML is laid out in rows of cells
     * with the Go button appended when any filter accepts free input. An unknown filter name
     * throws before anything is written.
     */
    public static void generateFilter(JspWriter out,
                                      HttpServletRequest request,
                                      String[] customFilterCodeList) throws Exception {
        // A null list writes nothing, not even the Go button.
        if (customFilterCodeList == null) {
            return;
        }
        // Empty entries leave their row in arr holding two nulls, which the layout loop later
        // skips.
        String[][] arr = new String[customFilterCodeList.length][2];
        WebUtil.lov_cols = "";
        WebUtil.lov_cols_names = "";
        for (int i = 0; i < customFilterCodeList.length; i++) {
            if (!"".equals(customFilterCodeList[i])) {
                String filtername = null;
                String filterArgStr = null;
                // The name ends at the first '#'; a '#' at position 0 is not treated as a
                // separator, so the whole entry becomes the name and no arguments are passed.
                int p = customFilterCodeList[i].indexOf('#');
                if (p > 0) {
                    filtername = customFilterCodeList[i].substring(0, p);
                    filterArgStr = customFilterCodeList[i].substring(p + 1);
                } else {
                    filtername = customFilterCodeList[i];
                    filterArgStr = null;
                }
                FilterCodeInterface obj =
                    (FilterCodeInterface)filterCodeMap.get(filtername);
                if (obj != null) {
                    // Exported parameters are collected into one map per request under a fixed
                    // attribute name, shared by all filters on the page; a missing parameter is
                    // stored as an empty string.
                    String exported_param_list[] =
                        obj.getExportedParamList(filtername);
                    if (exported_param_list != null) {
                        HashMap exported_param_map = null;
                        exported_param_map =
                                (HashMap)request.getAttribute("FilterCodeInterface.exported_param_map");
                        if (exported_param_map == null) {
                            exported_param_map = new HashMap();
                            request.setAttribute("FilterCodeInterface.exported_param_map",
                                                 exported_param_map);
                        }
                        for (int k = 0; k < exported_param_list.length;
                             k++) {
                            String tmpValue =
                                request.getParameter(exported_param_list[k]);
                            if (tmpValue == null) {
                                tmpValue = "";
                            }
                            exported_param_map.put(exported_param_list[k],
                                                   tmpValue);
                        }
                    }
                    String html =
                        obj.getWebFilterHtml(request, filtername, filterArgStr);
                    String tmp[] = new String[2];
                    tmp[0] = filtername;
                    tmp[1] = html;
                    arr[i] = tmp;
                } else {
                    throw new Exception("Filter '" + filtername +
                                        "' not found");
                }
            }
        }
        // table containing all div boxes html
        StringBuilder htmlBoxes = new StringBuilder(250);
        // Set once any filter's HTML has no select or option tag, meaning the user can type a
        // value, or once a daterangefilter is seen; only then is the Go button added.
        boolean hasWriteable = false;
        //  ajaxFilter
        boolean ajaxFilterAvailable = false;
        boolean ajaxFilterStart = false;
        // Opening markup of the floating LOV customiser panel; the tags it leaves open are closed
        // by the lov branch of generateFilterGoButton.
        String ajaxFilterDiv =
            "<div id=\"lovFilterDiv\" style=\"display:none;background-color:#eef6ff;border-color: #b0d2f1;border-style\t:solid;position: absolute;left: 200px;top:130px;z-index: 1005;width:400px; visibility: none;border-width:  thin;\" class=\"cat-filter\">\n" +
            "<table width=\"100%\" background=\"images/bg.gif\"><tr><td valign=\"middle\" ><td>Lov Customizer</td> \n" +
            "<td align=\"right\">\n" +
            "<img src=\"images/delet.gif\" border=\"0\" width=\"14\" height=\"14\" style=\"cursor: pointer\" onclick=\"document.getElementById('lovFilterDiv').style.display='none';\">\n" +
            "  </td></tr></table>" + "<table><tr><td>\n" + "<table><tr> \n";

        htmlBoxes.append("<table width=\"\" border=\"0\"> \n");
        htmlBoxes.append("<tr><td>\n");
        // number of filters other than the area filter
        int count = 0;
        // count excludes the area filter but still includes skipped empty entries; it serves as
        // the bound for the next-filter lookahead below.
        for (int i = 0; i < arr.length; i++) {
            String filter = arr[i][0];
            if (!"Areafilter".equalsIgnoreCase(filter)) {
                count = count + 1;
            }
        }

        //Iterate the codes or filters of report
        int colcount = 1;
        // Each filter's HTML goes into its own cell of a nested table; the branches below decide
        // whether the next cell continues the row, starts a new row or opens the LOV panel.
        for (int i = 0; i < arr.length; i++) {
            String filter = arr[i][0];
            String codes = arr[i][1];
            if (filter == null || codes == null ||
                "".equals(codes.trim())) {
                continue;
            }
            //Starts a new div box
            if ("common_report_fw_ajax_filter".equalsIgnoreCase(filter)) {
                // Only the first ajax filter opens the LOV panel; later ones find "lovFilterDiv"
                // already in the buffer and keep ajaxFilterStart false.
                ajaxFilterAvailable = true;
                if (htmlBoxes.indexOf("lovFilterDiv") >=
                    0) {
                    ajaxFilterStart = false;
                } else {
                    ajaxFilterStart = true;
                }
            }
            // The first filter opens either the LOV panel or a plain inner table; later filters
            // rely on the table opened after the previous one.
            if (i == 0) {
                if (ajaxFilterStart) {
                    ajaxFilterStart = false;
                    htmlBoxes.append(ajaxFilterDiv);
                } else {
                    htmlBoxes.append("<table><tr>\n");
                }
            }
            htmlBoxes.append(codes);
            // Example: a filter whose HTML is a plain text input has no select or option tag and
            // turns hasWriteable on, while a pure dropdown filter leaves it off unless it is the
            // daterangefilter.
            if (!hasWriteable &&
                codes.toUpperCase().indexOf("<SELECT ") < 0 &&
                codes.toUpperCase().indexOf("<OPTION ") < 0) {
                hasWriteable = true;
            } else if (!hasWriteable &&
                       "daterangefilter".equalsIgnoreCase(filter)) {
                hasWriteable = true;
            }
            //If next div should be in second row
            if (ajaxFilterAvailable && !ajaxFilterStart) {
                // After an ajax filter, every following filter starts a fresh row.
                htmlBoxes.append("</tr></table> \n");
                htmlBoxes.append("</td></tr><tr><td> \n");
                htmlBoxes.append("<table><tr> \n");
            } else if (ajaxFilterStart && ajaxFilterAvailable) {
                htmlBoxes.append("</tr></table> \n");
                htmlBoxes.append("</td><td>\n");
                htmlBoxes.append(ajaxFilterDiv);
                ajaxFilterStart = false;
            } //If three columns filled
            else if (colcount == 3 && (i + 1) < count) {
                // When three columns have been used and another filter follows, the row is closed;
                // if that next filter is the ajax one, the LOV panel is opened in the next cell
                // instead of a new row.
                if ("common_report_fw_ajax_filter".equalsIgnoreCase(arr[i +
                                                                        1][0])) {
                    htmlBoxes.append("</tr></table> \n");
                    htmlBoxes.append("</td><td>\n");
                    htmlBoxes.append(ajaxFilterDiv);
                    ajaxFilterStart = false;
                } else {
                    htmlBoxes.append("</tr></table> \n");
                    htmlBoxes.append("</td></tr> \n");
                    htmlBoxes.append("<tr><td> \n");
                    htmlBoxes.append("<table><tr> \n");
                }
            } else {
                // Looks one filter ahead, or at the current one for the last filter, so an
                // upcoming ajax filter gets the LOV panel opened in the next cell. For example,
                // filters A and B with no ajax filter give colcount 2 after A and 3 after B.
                int nextIndex = 0;
                if ((i + 1) < count) {
                    nextIndex = i + 1;
                } else {
                    nextIndex = i;
                }
                if ("common_report_fw_ajax_filter".equalsIgnoreCase(arr[nextIndex][0])) {
                    htmlBoxes.append("</tr></table> \n");
                    htmlBoxes.append("</td><td>\n");
                    htmlBoxes.append(ajaxFilterDiv);
                    ajaxFilterStart = false;
                } else {
                    htmlBoxes.append("</tr></table> \n");
                    htmlBoxes.append("</td><td> \n");
                    htmlBoxes.append("<table><tr> \n");
                }
                colcount++;
                if (colcount > 3) {
                    colcount = 1;
                }
            }
        }

        // Closes the inner table and row; with an ajax filter present, one more cell and row are
        // closed to end the LOV panel's enclosing layout.
        htmlBoxes.append("</tr> \n");
        htmlBoxes.append("</table> \n");
        if (ajaxFilterAvailable) {
            htmlBoxes.append("</td> \n");
            htmlBoxes.append("</tr> \n");

        }

        // The Go button, and the LOV closing markup when ajax filters exist, are appended to
        // htmlBoxes; without a writable filter the outer table is closed here instead.
        if (hasWriteable) {
            generateFilterGoButton(htmlBoxes, out, request,
                                   ajaxFilterAvailable);
        } else {
            htmlBoxes.append("</td> \n");
            htmlBoxes.append("</tr> \n");
            htmlBoxes.append("</table> \n");
        }
        out.write(htmlBoxes.toString());
    } // end of generateFilter

    private static StringBuilder filterFields = new StringBuilder(150);
    /**
     * Returns the current content of the shared filterFields buffer as a new string.
     */
    public static String getFilterFields() {
        return filterFields.toString();
    }

    /**
     * Asks each registered filter for its WHERE fragment on columnName and joins the non-null
     * fragments with " AND ". For example, fragments "a=1", null and "b=2" give "a=1 AND b=2".
     * Returns null when no filter contributes, and throws for an unknown filter name.
     */
    public static String generateSearchQueryFilter(String columnName,
                                                   String[] customFilterCodeList,
                                                   HttpServletRequest request) throws Exception {
        StringBuilder filterStr = new StringBuilder();
        boolean aleadyVisit = false;
        for (int i = 0; i < customFilterCodeList.length; i++) {
            String filtername = null;
            String filterArgStr = null;
            int p = customFilterCodeList[i].indexOf('#');
            if (p > 0) {
                filtername = customFilterCodeList[i].substring(0, p);
                filterArgStr = customFilterCodeList[i].substring(p + 1);
                // Any "_DYNCATLOV" marker and everything after it is cut off the argument string
                // before it is passed on; a marker at position 0 is left in place.
                if (filterArgStr.indexOf("_DYNCATLOV") > 0) {
                    filterArgStr =
                            filterArgStr.substring(0, filterArgStr.indexOf("_DYNCATLOV"));
                }
            } else {
                filtername = customFilterCodeList[i];
                filterArgStr = null;
            }
            // Blank names are skipped, so an empty entry in the list contributes nothing and does
            // not raise the not-found error.
            if (!"".equals(filtername.trim())) {
                FilterCodeInterface obj =
                    (FilterCodeInterface)filterCodeMap.get(filtername);
                if (obj != null) {
                    String temp;
                    // A failing filter has its inputs and the whole filter list logged before the
                    // exception is rethrown, so the caller still sees the original error.
                    try {
                        temp =
                                obj.getSearchQueryFilter(request, filtername, filterArgStr,
                                                         columnName);
                    } catch (Exception e) {
                        logger.log(Level.INFO, "Debug Information:");
                        logger.log(Level.INFO, "  columnName=" + columnName);
                        logger.log(Level.INFO, "  filtername=" + filtername);
                        logger.log(Level.INFO, "  filterArgStr=" +
                                   filterArgStr);
                        logger.log(Level.INFO, " customer filter list:::");
                        for (int j = 0;
                             j < customFilterCodeList.length; j++) {
                            logger.log(Level.INFO, "      custom_filter_list[" +
                                       j + "] = " + customFilterCodeList[j]);
                        }
                        throw e;
                    }
                    // aleadyVisit marks that at least one fragment was added; it decides both the
                    // separator and whether null or the joined string is returned.
                    if (temp != null) {
                        if (aleadyVisit) {
                            filterStr.append(" AND ");
                        } else {
                            aleadyVisit = true;
                        }
                        filterStr.append(temp);
                    }
                } else {
                    throw new Exception("Filter '" + filtername +
                                        "' not found");
                }
            }
        }
        if (!aleadyVisit) {
            return null;
        } else {
            return filterStr.toString();
        }
    } // end of generateSearchQueryFilter

    /**
     * Returns a script defining error_message() with the full stack trace for exceptions, or
     * toString() for other objects, followed by text and a "Details" link that calls it. Two such
     * snippets on one page both define error_message, and the later definition wins.
     */
    public static String getErrorStackTrace(Object error, String text) {
        StringBuilder out = new StringBuilder("");
        String errorMessage;
        if (error instanceof Exception) {
            Exception e = (Exception)error;
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            errorMessage = sw.toString();
        } else {
            errorMessage = error.toString();
        }
        out.append("<script type=\"text/javascript\">");
        out.append("\n function error_message(){alert(\"");
        // line breaks become \n, quotes and </ are escaped
        out.append(StringEscapeUtils.escapeJavaScript(errorMessage));
        // The escaped message sits inside the double-quoted alert argument, so the escaping keeps
        // the emitted script valid for multi-line stack traces.
        out.append("\");}");
        out.append("\n</script>");
        out.append(text + "<a href=javascript:error_message();>Details</a>");
        return out.toString();
    } // end of getErrorStackTrace

    /**
     * True when the demo directory exists relative to the JVM working directory; the check is made
     * on every call.
     */
    public static boolean isOnlineDemo() {
        return demo_dir.isDirectory();
    }

    public static String isOnlineDemoString() {
        if (isOnlineDemo()) {
            return "true";
        } else {
            return "false";
        }
    } // end of isOnlineDemoString

    /**
     * Prefers the forwarded servlet path, dropping a leading slash and everything from the first
     * dot, so "/report/sales.do" becomes "report/sales". Otherwise it falls back to the Struts
     * mapping path with only the leading slash removed. Returns null when neither is available.
     */
    public static String getActionName(HttpServletRequest request) {

        String actionName = null;
        String temp =
            (String)request.getAttribute("javax.servlet.forward.servlet_path");
        if (temp != null) {
            if (temp.startsWith("/"))
                actionName = temp.substring(1);
            else
                actionName = temp;
            // A dot at position 0 is not treated as an extension separator, so a name such as
            // ".hidden" is kept whole.
            if (actionName.indexOf('.') > 0) { // strips the page extension
                actionName = actionName.substring(0, actionName.indexOf('.'));
            }

        } else {
            Object o =
                request.getAttribute("org.apache.struts.action.mapping.instance");
            if (o instanceof ActionMapping) {
                ActionMapping mapping = (ActionMapping)o;
                temp = mapping.getPath();
                if (temp.startsWith("/")) {
                    actionName = temp.substring(1);
                } else {
                    actionName = temp;
                }
            }
        }
        return actionName;
    }

    /**
     * Looks at the Struts mapping before the forwarded servlet path, the reverse of getActionName,
     * and keeps the leading slash while making sure the name ends in ".do": "/sales" becomes
     * "/sales.do". Returns null when neither source exists.
     */
    public static String getFullActionName(HttpServletRequest request) {
        String actionName = null;
        Object o =
            request.getAttribute("org.apache.struts.action.mapping.instance");
        if (o instanceof ActionMapping) {
            ActionMapping mapping = (ActionMapping)o;
            actionName = mapping.getPath();
            if (!actionName.endsWith(".do")) {
                actionName = actionName + ".do";
            }
        } else {
            String temp =
                (String)request.getAttribute("javax.servlet.forward.servlet_path");
            if (temp != null) {
                actionName = temp;
                if (!actionName.endsWith(".do")) {
                    actionName = actionName + ".do";
                }

            }
        }
        return actionName;
    }

    /**
     * Appends the parameters listed for this action in actionParamConfig, taking their values from
     * the request. For example, with "/sales.do" mapped to {"reportid","type"} and only reportid=7
     * present, the result is "/sales.do?reportid=7". Values are appended exactly as getParameter
     * returns them.
     */
    public static String getSpecialActionPath(HttpServletRequest request) {

        HttpServletRequest req = request;
        HashMap actionParamConfig = WebUtil.actionParamConfig;
        String actionPath = getFullActionName(request);
        String actionParamList[] =
            (String[])actionParamConfig.get(actionPath);
        // A request parameter debug=true logs the lookup key, the whole configuration map and the
        // parameter list, which helps when a path comes back without its parameters.
        if ("true".equalsIgnoreCase(req.getParameter("debug"))) {
            logger.log(Level.INFO, "actionPath= " + actionPath);
            logger.log(Level.INFO, "actionParamConfig = " +
                       actionParamConfig);
            if (actionParamList == null) {
                logger.log(Level.INFO, "actionParamList is null");
            } else {
                for (int i = 0; i < actionParamList.length; i++) {
                    logger.log(Level.INFO, "actionParamList [" + i + "]= " +
                               actionParamList[i]);
                }
            }
        }
        int tempCount = 0;
        if (actionParamList != null) {
            for (int i = 0; i < actionParamList.length; i++) {
                String paramName = actionParamList[i];
                String paramValue = req.getParameter(paramName);
                // Both a missing parameter and the literal string "null" (any case) are left out.
                if (paramValue != null &&
                    (!"null".equalsIgnoreCase(paramValue))) {
                    // The first appended parameter starts the query with "?" and later ones use
                    // "&"; the base path here never carries its own query string.
                    String tempStr = (tempCount == 0) ? "?" : "&";
                    actionPath +=
                            tempStr + paramName + "=" + paramValue;
                    tempCount++;
                }
            }
        }
        return actionPath;
    }

    /**
     * Rebuilds a path keeping only the query parameters configured for it.
     * "sales.do?reportid=7&x=1" with "/sales.do" configured as {"reportid"} becomes
     * "/sales.do?reportid=7". A null input returns the string "null", and a path without '?' is
     * looked up and returned without adding a leading slash.
     */
    public static String getSpecialActionPath(String actionPath) {
        HashMap actionParamConfig = WebUtil.actionParamConfig;
        String tempPath = actionPath;
        HashMap map = new HashMap();
        if (tempPath == null) {
            return "null";
        } else if (tempPath.indexOf('?') > 0) {
            tempPath = tempPath.substring(0, tempPath.indexOf('?'));
            if (!tempPath.startsWith("/")) {
                tempPath = "/" + tempPath;
            }
            String urlParam =
                actionPath.substring(actionPath.indexOf('?') + 1);
            String tempStrAry[] = urlParam.split("&");
            for (int i = 0; i < tempStrAry.length; i++) {

                String tempStr = tempStrAry[i];
                // Pairs without '=' or with '=' first are dropped, and a repeated key keeps its
                // last value.
                if (tempStr.indexOf('=') > 0) {
                    String key =
                        tempStr.substring(0, tempStr.indexOf('='));
                    String value =
                        tempStr.substring(tempStr.indexOf('=') + 1);
                    map.put(key, value);
                }
            }
        } else {
            tempPath = actionPath;
        }

        String actionParamList[] =
            (String[])actionParamConfig.get(tempPath);

        int tempCount = 0;
        if (actionParamList != null) {
            for (int i = 0; i < actionParamList.length; i++) {
                String paramName = actionParamList[i];
                String paramValue = (String)map.get(paramName);
                if (paramValue != null &&
                    (!"null".equalsIgnoreCase(paramValue))) {
                    String tempStr = (tempCount == 0) ? "?" : "&";
                    tempPath +=
                            tempStr + paramName + "=" + paramValue;
                    tempCount++;
                }
            }
        }
        return tempPath;
    }

    /**
     * Shared by all requests: set from the role's mapped area type while one page is built and
     * reset to empty in the finally block afterwards.
     */
    private static String selectedAreaName = "";

    /**
     * Writes the area hierarchy picker: client functions, a type dropdown, and one div per area
     * type with a text field and autocomplete for each level, plus the level range in hidden
     * inputs. advancedsearch "true" uses the user's own role and outlet and a toggled panel;
     * "false" uses the request's role with type-driven divs. Errors are logged, and the connection
     * is closed in finally.
     */
    public static void areaSearchFilterUI(JspWriter out,
                                          HttpServletRequest request,
                                          String areaFilterQCol,
                                          String issubmitAreafilter,
                                          String advancedsearch) {

        ResultSet typerset = null;
        ResultSet listrset = null;
        ResultSet namersset = null;
        ResultSet rset = null;
        String primary_rep = request.getParameter("reportid");
        String retailOutletid =
            request.getParameter("retailId");
        String roleid = request.getParameter("roleid");
        // comRoleId is used when the request has no roleid.
        if (roleid == null)   roleid = request.getParameter("comRoleId");
        
        HttpSession session = request.getSession();
        String loginId = (String)session.getAttribute("LOGIN_ID");
        String rrmRole="";
        String retailId="";
        
        Connection conn = null;
        try {
            conn = ConnectionUtil.getConnection();
            conn.setAutoCommit(false);
            String rosql="";
            // The session's login id selects the user's outlet and role rows, limited to outlets
            // whose product type is HQ.
            rosql = " SELECT vur.RETAIL_OUTLET_ID,ROLE_ID   FROM view_user_role vur  inner join view_hq_all_info vhai on(vur.RETAIL_OUTLET_ID=vhai.RETAIL_OUTLET_ID  AND vhai.MSM_PRODUCT_TYPE='HQ') WHERE LOGIN_ID='"+ loginId+ "'";
            rset = DatabaseUtil.getResultSet(conn,rosql); 
            // When several rows match, the values from the last row read are kept.
            while(rset.next()){
                retailId=rset.getString("RETAIL_OUTLET_ID");
                rrmRole=rset.getString("ROLE_ID");
            }
            rset.close();
            rset = null;
            // In advanced mode the outlet and role found above replace the request values, and
            // areaFilterAvailable is set so search scripts generated later on this request call
            // getAreaFilter() before submitting.
            if("true".equalsIgnoreCase(advancedsearch)) {
                roleid=rrmRole;
                retailOutletid=retailId;
                request.setAttribute("areaFilterAvailable", "1");
            } 

            String temp = request.getParameter("areaIds");
            //getting skiptrim value for common.js
            String skipTrim =
                (String)request.getAttribute("skiptrim");

            // areaIds falls back to an empty string so the replaceAll when writing the hidden
            // input never sees null.
            if (temp == null)
                temp = "";

            out.write("<script type=\"text/javascript\">");


            // A non-blank skiptrim attribute means a trim function is already on the page, so it
            // is not written again; multipleSearchFilter follows the same rule.
            if (skipTrim == null || skipTrim.trim().length() <= 0) {
                out.write("function trim(str){  s = str.replace(/^(\\s)*/, '');  s = s.replace(/(\\s)*$/, '');  return s; }");
            }
            // areaSearch opens or closes the advanced area panel, clearing areaSearchValue on
            // close, and then refreshes the visible level div for the selected type.
            if ("true".equalsIgnoreCase(advancedsearch)) {
                out.write("function areaSearch(type){  var id = '" +
                          StringEscapeUtils.escapeJavaScript(primary_rep) +
                          "';\n  var adv_div = document.getElementById('advancedArea');\n" +
                          "  var ope_div = document.getElementById('searchAreaOpen');\n  var cls_div = document.getElementById('searchAreaClose');\n" +
                          "  var type_obj = document.getElementById('type');\n  if(type == 'open'){\n" +
                          "    adv_div.style.display = 'block';\n    ope_div.style.display = 'none';\n" +
                          "    cls_div.style.display = 'block';\n  }else if(type == 'close'){\n" +
                          "    adv_div.style.display = 'none';\n    ope_div.style.display = 'block';\n" +
                          "    cls_div.style.display = 'none';\n document.getElementById('areaSearchValue').value='';" +
                          "   }\n listvalues(type_obj);   }\n");
            }
            // listvalues shows only the div of the selected type among all hiddenareacode entries;
            // the non-advanced variant prefixes ids with "div_" and also reveals the area_type_
            // element. An advancedsearch value that is neither "true" nor "false" leaves the
            // function body empty.
            out.write("function listvalues(obj){\n");
            if ("false".equalsIgnoreCase(advancedsearch)) {
                out.write("  var lst_div = obj.value;\n");
                out.write(" lst_div=\"div_\"+lst_div;\n");
                out.write("  var adv_div = document.getElementById(lst_div);\n");
                out.write("  var t=document.getElementsByName(\"hiddenareacode\");\n");
                out.write("  for (k=0;k<t.length;k++){ try{  ");
                out.write("     if(t[k].value==lst_div){");
                out.write("document.getElementById(t[k].value).style.display = \"block\";\n");
                out.write(" var areaTypeValue=document.getElementById('type').value;\n");
                out.write("document.getElementById('area_type_'+areaTypeValue).style.display='';\n");
                out.write("}else{\n");
                out.write(" document.getElementById(t[k].value).style.display = \"none\";\n");
                out.write("} }catch(e){ alert('Error Occured:' + e); } \n");
                out.write("}\n");

            } else if ("true".equalsIgnoreCase(advancedsearch)) {
                out.write("  var lst_div = obj.value;\n");
                out.write("  var adv_div = document.getElementById(lst_div);\n");
                out.write("  var t=document.getElementsByName(\"hiddenareacode\");\n");
                out.write("  for (k=0;k<t.length;k++){");
                out.write("     if(t[k].value==lst_div){");
                out.write("     document.getElementById(t[k].value).style.display = \"block\";\n");
                out.write("}else{\n");
                out.write(" document.getElementById(t[k].value).style.display = \"none\";\n");
                out.write("}\n");
                out.write("}\n");
            }
            out.write("}\n");
            out.write("</script>");

            out.write("<input type=\"hidden\" name=\"areaIds\" id=\"areaIds\" value=\"" +
                      temp.replaceAll("\"", "&quot;") + "\" />");
            // areaColName carries the caller's query column name back with the next submit.
            out.write("<input type=\"hidden\" name=\"areaColName\" id=\"areaColName\" value=\"" +
                      areaFilterQCol + "\" />");
            out.write("<input type=\"hidden\" name=\"areaFilterCode\" id=\"areaFilterCode\" value=\"\"> \n");

            out.write("<script type=\"text/javascript\">");

            // ClearValues runs after an autocomplete pick at level lId and empties the code and
            // name fields of every deeper level up to maxLId, so a changed parent cannot keep
            // stale children.
            out.write("function ClearValues(lId){ try{");
            out.write("var max_lid= document.getElementById('maxLId').value;\n");
            out.write("for(var i=lId+1;i<=max_lid;i++)\n");
            out.write("{\n");
            out.write("document.getElementById('areaCode_'+i).value='';\n");
            out.write("document.getElementById('areaName_'+i).value='';\n");
            out.write("}\n");
            out.write("var areaCode= obj.value;\n");
            out.write("var max_lid = parseInt(document.getElementById('maxLId').value);\n");
            out.write("var min_lid = parseInt(document.getElementById('minLId').value);\n");
            out.write(" for(var i= max_lid; i>=min_lid; i--){ \n");
            out.write("document.getElementById('areaCode_'+i).value='';\n");
            out.write("}\n }catch(e){} ");
            out.write("}\n");

            // ClearAreaValues empties one level's name and code when its autocomplete returns
            // nothing.
            out.write("function ClearAreaValues(lId){\n");
            out.write("document.getElementById('areaCode_'+lId).value='';\n");
            out.write("document.getElementById('areaName_'+lId).value='';\n");
            out.write("}\n");


            // getSelectedAreaIds walks levels from minLId to maxLId and joins the non-empty codes
            // with commas into areaIds; a level whose name was blanked has its code cleared and is
            // left out.
            out.write("function getSelectedAreaIds(){ \n" +
                      "  var max_lid = parseInt(document.getElementById('maxLId').value); \n" +
                      "   var min_lid = parseInt(document.getElementById('minLId').value); \n" +
                      "   var selected_area_ids = ''; \n" +
                      "  for(var i= min_lid; i<=max_lid; i++){ \n" +
                      "    if(document.getElementById('areaCode_'+i) != null){ \n" +
                      " var areaName = trim(document.getElementById('areaName_'+i).value); \n" +
                      "        if(selected_area_ids == ''){ \n" +
                      " if(areaName.length <= 0) { \n" +
                      " document.getElementById('areaCode_'+i).value = '';\n" +
                      " }else if (document.getElementById('areaCode_'+i).value != ''){ \n" +
                      "           selected_area_ids = document.getElementById('areaCode_'+i).value; } \n" +
                      "       }else{ \n" +
                      "          if(document.getElementById('areaCode_'+i).value != '') if(areaName.length <= 0) { \n" +
                      " document.getElementById('areaCode_'+i).value = ''; \n" +
                      "  alert(document.getElementById('areaName_'+i).value+' ; '+document.getElementById('areaCode_'+i).value); }else if (document.getElementById('areaCode_'+i).value != ''){ \n" +
                      "  selected_area_ids = selected_area_ids + ',' + document.getElementById('areaCode_'+i).value; } \n" +
                      "       } \n" +
                      "    }else{ \n" +
                      "       continue; \n" +
                      "    } \n" +
                      "  } \n" +
                      "    document.getElementById('areaIds').value = selected_area_ids; \n}\n");


            // getAreaFilter scans from the deepest level upward and takes the first non-empty code
            // as areaFilterCode, so the most specific choice wins. For example, codes "10", "25"
            // and "" on levels 1 to 3 give "25". With no choice it returns false after an alert in
            // non-advanced mode, and returns nothing in advanced mode.
            out.write("function getAreaFilter(){ \n var result = 0; \n var is_non_empty = false;\n var max_lid = parseInt(document.getElementById('maxLId').value); \n var min_lid = parseInt(document.getElementById('minLId').value); \n for(var i= max_lid; i>=min_lid; i--){ \n   if(document.getElementById('areaCode_'+i) != null){ \n" +
                      "result = document.getElementById('areaCode_'+i).value; \n" +
                      "if(result == null || result == \"\"){ \n continue; \n }else{ \n document.getElementById('areaFilterCode').value = result;  is_non_empty = true; \n return true; \n } \n" +
                      "}else{ \n continue; \n} \n" +
                      "} \n");
            if ("false".equalsIgnoreCase(advancedsearch)) {
                out.write(" alert('Please choose any one area!!!!, Otherwise select Access type as ALL'); \n return false;\n");
            }
            out.write("}\n");


            out.write("function checkPreviousLid(lid){ \n");

            out.write("var maxLid = document.getElementById('maxLId').value; \n");
            out.write("if(document.getElementById('areaName_'+lid).value == ''){ \n");
            out.write("document.getElementById('areaCode_'+lid).value = ''; \n");
            out.write("for(i=lid; i<=maxLid; i++){ \n");
            out.write("document.getElementByIddocument.getElementById('areaCode_'+i).value = ''; \n");
            out.write("document.getElementById('areaName_'+i).value\t= ''; \n");
            out.write("} \n");
            out.write("} \n");
            out.write("} \n");

            // areaSubmitAction sets the element with id retail to ALL and submits the second form
            // only when getAreaFilter found a code.
            out.write("function areaSubmitAction(){ \n   var is_validated = getAreaFilter(); \n document.getElementById('retail').value = 'ALL'; \n   if(is_validated ){ \n      document.forms[1].submit(); \n   }else{ \n      alert('Please choose any one area!!!'); \n   }}");
            out.write("</script>");

            // constructs Area hierarchy
            if ("true".equalsIgnoreCase(issubmitAreafilter)) {
                // The area block is built only when issubmitAreafilter is "true"; the submitted
                // code, or an empty string, is stored as a request attribute for the search
                // generators' getAreaFilter guard.
                String areaFilterCode = request.getParameter("areaFilterCode");
                if (areaFilterCode == null ||
                    areaFilterCode.length() <= 0) {
                    areaFilterCode = "";
                }
                request.setAttribute("areaFilterCode", areaFilterCode);
                // These track the smallest first and the largest list id across all area types and
                // end up in the maxLId and minLId hidden inputs that bound every client-side level
                // loop.
                int maxLId = 0;
                int minLId = 0;
                try {

                    // constructs Area Type
                    String areaTypeSql =
                        "SELECT distinct M.A_NAME,M.A_ID FROM HQ_AREA_ATT_MAST M inner join HQ_AREA_ATT_LIST L on(M.A_ID=L.A_ID) WHERE MAIN_CAT_CODE=1 AND A_NAME!='Report To' and upper(m.status)='ACTIVE'"; // display only hierarchy which have some value...
                    // The area type query keeps only active types that have list entries and
                    // excludes the reporting-line type.
                    boolean advance_search = false;
                    if ("true".equalsIgnoreCase(advancedsearch)) {
                        advance_search = true;
                        out.write("<div id=\"searchAreaOpen\" style=\"display:block\">\n" +
                                  "<a href=\"javascript:areaSearch('open')\"><img src=\"images/down.gif\" border=\"0\"></a>\n" +
                                  "<a class=\"hyperlinkblack\" href=\"javascript:areaSearch('open')\"><b>Area Search&nbsp;</b></a>&nbsp;\n" +
                                  "</div>\n");
                        out.write("<div id=\"searchAreaClose\" style=\"display:none\"> \n" +
                                  "<a href=\"javascript:areaSearch('close')\"><img src=\"images/up.gif\" border=\"0\"></a>\n" +
                                  "<a class=\"hyperlinkblack\" href=\"javascript:areaSearch('close')\"><b>Close Area Search&nbsp;</b></a>&nbsp;\n" +
                                  "</div>\n");
                    }
                    // Outside advanced mode a known role makes the area type mapped to that role
                    // and outlet the default selection.
                    if (roleid != null && roleid.trim().length() > 0 &&
                        (!"true".equalsIgnoreCase(advancedsearch))) {
                        // area type mapped to the role, selected by default
                        String rretailId = retailOutletid;
                        String rroleId = roleid;
                        Connection result_retail_conn = conn;
                        ResultSet nummaxrs = null;
                        StringBuilder upretailSql =
                            new StringBuilder(250);
                        try {
                            upretailSql.setLength(0);
                            upretailSql.append(" SELECT A_NAME from rsm_role_area_map rram ");
                            upretailSql.append(" left join hq_area_mast ham on(ham.hq_area_code=rram.area_code) ");
                            upretailSql.append(" left join hq_area_att_mast haam on(haam.A_ID=rram.A_ID) ");
                            if (rretailId != null &&
                                rretailId.trim().length() > 0) {
                                // role and outlet ids are numeric; anything else is kept out of the query
                                if (!rroleId.trim().matches("-?\\d+") ||
                                    !rretailId.trim().matches("-?\\d+")) {
                                    // Only numeric role and outlet ids are placed into the query;
                                    // anything else aborts this lookup, the exception is logged,
                                    // and no default type is chosen.
                                    throw new Exception("Invalid role or retail outlet id");
                                }
                                upretailSql.append(" where rram.rrm_role_id=" +
                                                   rroleId +
                                                   " and rram.retail_outlet_id=" +
                                                   rretailId +
                                                   " ");
                            }
                            nummaxrs =
                                    DatabaseUtil.getResultSet(result_retail_conn,
                                                              upretailSql.toString());
                            // Only the first matching mapping is used; with no outlet id there is
                            // no where clause, so the first row of the whole map is taken.
                            if (nummaxrs.next()) {
                                selectedAreaName =
                                        nummaxrs.getString("A_NAME");
                            }
                        } catch (Exception ec) {
                            logger.log(Level.SEVERE, "exception",
                                       ec);
                        } finally {
                            if (nummaxrs != null) {
                                nummaxrs.close();
                            }

                        }
                    }

                    // areanameValues collects "id_name#" entries for the type dropdown,
                    // tempAreaNameValues the level names and tempAreaListValues the level ids per
                    // type; both level strings use ',' within a type and '#' between types.
                    StringBuilder areanameValues = new StringBuilder(100);
                    areanameValues.setLength(0);
                    StringBuilder tempAreaNameValues =
                        new StringBuilder(100);
                    tempAreaNameValues.setLength(0);
                    StringBuilder tempAreaListValues =
                        new StringBuilder(100);
                    tempAreaListValues.setLength(0);

                    out.write("<input type=\"hidden\" name=\"areaSearchValue\" id=\"areaSearchValue\" value=\"" +
                              areaFilterCode.replaceAll("\"", "&quot;") + "\" />");
                    out.write("<div id=\"advancedArea\" style=\"display: none;\"> \n");
                    out.write("<table> <tr> <td class=\"fontBlackBold\"> Choose Type </td>");
                    if ("false".equalsIgnoreCase(advancedsearch)) {
                        // In non-advanced mode the dropdown switches divs on change; in advanced
                        // mode the same switch is quoted as an attribute value.
                        out.write("<td><select  class=\"selectStyleBorder\" name=\"type\" id=\"type\" onchange=javascript:listvalues(this); onload=javascript:listvalues(this); >");
                    } else {
                        out.write("<td><select  class=\"selectStyleBorder\" name=\"type\" id=\"type\" onchange=\"javascript:listvalues(this);\">");
                    }
                    // A type posted with the request is marked selected, and so is the role-mapped
                    // default found above.
                    String selectedType =
                        request.getParameter("type");
                    typerset =
                            DatabaseUtil.getResultSet(conn, areaTypeSql);
                    // Constructs area drop down list values
                    while (typerset.next()) {
                        String selected = "";
                        String area_name = typerset.getString("A_NAME");
                        String area_id = typerset.getString("A_ID");
                        logger.log(Level.INFO,"=========================>"+advancedsearch);
                        // Only non-advanced mode records the type list, for example
                        // "3_Zone#4_Region#" for two types; both branches append the same entry.
                        if ("false".equalsIgnoreCase(advancedsearch)) {
                            if (areanameValues.length() == 0) {
                                areanameValues.append(area_id).append("_").append(area_name).append("#");
                            } else {
                                areanameValues.append(area_id).append("_").append(area_name).append("#");
                            }
                            logger.log(Level.INFO,"Final string ====>"+areanameValues);
                        }
                        if ((area_id != null) && area_id.equalsIgnoreCase(selectedType)) {
                            selected = "selected";
                        } else if ((area_id != null) && area_id.equalsIgnoreCase(selectedAreaName)) {
                            selected = "selected";
                        }
                        out.write("<option  " + selected + "  value=\"" +
                                  area_id + "\" >" + area_name +
                                  "</option>");
                    }
                    typerset.close();
                    typerset = null;
                    out.write("</select></tr></table>");

                    //construct Hierarchical levels dropdown
                    namersset =
                            DatabaseUtil.getResultSet(conn, areaTypeSql);
                    String curId="";
                    // sameList suppresses the comma before the first value of each new type. Types
                    // with values [a,b], [] and [c] give names "a,b#,#c#"; an empty type adds
                    // ",#".
                    boolean sameList = true;
                    while (namersset.next()) {
                        boolean isvalue = false;
                        String area_name = namersset.getString("A_NAME");
                        String area_id = namersset.getString("A_ID");
                        if ("false".equalsIgnoreCase(advancedsearch)) {
                            out.write("<input type=\"hidden\" id=\"hiddenareacode\" name=\"hiddenareacode\" value=\"div_" +
                                      area_id + "\"> \n");
                            out.write("<div id=\"div_" + area_id +
                                      "\" style=\"display: none;\"> \n");
                        } else if ("true".equalsIgnoreCase(advancedsearch)) {
                            out.write("<input type=\"hidden\" id=\"hiddenareacode\" name=\"hiddenareacode\" value=\"" +
                                      area_id + "\"> \n");
                            out.write("<div id=\"" + area_id +
                                      "\" style=\"display: block;\"> \n");
                        }
                        // Levels of one type come in list id order, excluding the HQ value, so
                        // consecutive list ids give each level a parent at the previous id.
                        String localAreaSql="SELECT LIST_VALUE,LIST_ID FROM HQ_AREA_ATT_LIST WHERE A_ID="+area_id+" AND LIST_VALUE!='HQ' ORDER BY LIST_ID";
                        listrset =
                                DatabaseUtil.getResultSet(conn, localAreaSql);
                        // srno counts levels within the current type; the first level uses a fixed
                        // hrefId while later ones pass the previous level's code field as parent.
                        int srno=0;                                                                                     
                        out.write("<table>");
                        while (listrset.next()) {     
                            isvalue = true;                                              
                            String list_value = listrset.getString("LIST_VALUE");
                            String list_id = listrset.getString("LIST_ID");
                            if (tempAreaNameValues.length() != 0 && sameList) {
                                tempAreaNameValues.append(",");
                            }
                            tempAreaNameValues.append(list_value);
                            if (tempAreaListValues.length() != 0 && sameList) {
                                tempAreaListValues.append(",");
                            } else {
                                sameList = true;
                            }
                            tempAreaListValues.append(list_id);

                            String acessTypeAll = curId;
                            String readOnly_state ="";
                            boolean readOnly_state1 = false;
                            // A level field becomes read-only only in advanced mode while curId
                            // holds a non-blank value.
                            if (advance_search &&
                                acessTypeAll.trim().length() > 0) {
                                readOnly_state = "readonly";
                                readOnly_state1 = true;
                            } else {
                                readOnly_state = "";
                            }

                            // Example: types with list ids 1 to 3 and 4 to 5 leave minLId at 1,
                            // the first id seen, and maxLId at 5.
                            int a_id_minus = Integer.parseInt(list_id) - 1;
                            if (maxLId < Integer.parseInt(list_id)) {
                                maxLId = Integer.parseInt(list_id);
                            }
                            if (minLId <= 0)
                                minLId = Integer.parseInt(list_id);

                            String area_name_inpval = "";
                            String area_code_inpval = "";
                            // Previously posted names and codes are restored only for the type
                            // that was selected on the submitted page; other types start empty.
                            if (selectedType != null &&
                                selectedType.equals(area_id)) {
                                area_name_inpval =
                                        request.getParameter("areaName_" +
                                                list_id);
                                area_code_inpval =
                                        request.getParameter("areaCode_" +
                                                list_id);
                            }
                            out.write("<tr> <td class=\"fontBlackBold\"> " +
                                      list_value + " </td>");
                            out.write("<td>");
                            out.write("<input type=\"hidden\" name=\"aId" +
                                      list_id + "\" id=\"aId" + list_id +
                                      "\" value=\"" + area_id + "\"> \n");
                            out.write("<input type=\"hidden\" name=\"lstId" +
                                      list_id + "\" id=\"lstId" + list_id +
                                      "\" value=\"" + list_id + "\"> \n");
                            // The role and login id are written beside every level because the
                            // advanced autocomplete sends them as roleID and loginId parameters.
                            out.write("<input type=\"hidden\" name=\"roleID\" id=\"roleID\" value=\"" +
                                      roleid + "\"> \n");
                            out.write("<input type=\"hidden\" name=\"loginId\" id=\"loginId\" value=\"" +
                                      loginId + "\"> \n");
                            out.write("<input id=\"areaName_" + list_id +
                                      "\" name=\"areaName_" + list_id +
                                      "\" " + readOnly_state +
                                      " onblur=checkPreviousLid(" + list_id +
                                      ") value=\"" + area_name_inpval +
                                      "\" width=\"40\" class=\"form-autocomplete\" />");
                            out.write("<input type=\"hidden\" id=\"areaCode_" +
                                      list_id + "\" name=\"areaCode_" +
                                      list_id + "\" value=\"" +
                                      area_code_inpval + "\"> ");

                            out.write("<script type=\"text/javascript\">");
                            String accessType =
                                (String)session.getAttribute("ACCESS_TYPE");
                            // Advanced mode for users whose session access type is not ALL uses
                            // the report endpoint, which also receives role and login; everyone
                            // else uses the role endpoint with only the seed text and level ids.
                            if ("true".equalsIgnoreCase(advancedsearch) &&
                                !("ALL".equalsIgnoreCase(accessType))) {
                                out.write("new AjaxJspTag.Autocomplete(\"/RayMedi_HQ/commonAjaxServlet.view?ajaxid=AreaNamesForReport\", {");
                            } else {
                                out.write("new AjaxJspTag.Autocomplete(\"/RayMedi_HQ/commonAjaxServlet.view?ajaxid=AreaNamesForRole\", {");
                            }
                            out.write("minimumCharacters: \"1\",");
                            if ("true".equalsIgnoreCase(advancedsearch) &&
                                !("ALL".equalsIgnoreCase(accessType))) {
                                out.write("parameters: \"seed={areaName_" +
                                          list_id +
                                          "},roleID={roleID},loginId={loginId},aId={aId" +
                                          list_id + "},lstId={lstId" +
                                          list_id + "}");
                            } else {
                                out.write("parameters: \"seed={areaName_" +
                                          list_id + "},aId={aId" +
                                          list_id + "},lstId={lstId" +
                                          list_id + "}");
                            }
                            // The first level of a type sends a constant 1 as its parent
                            // reference, while deeper levels send the code field of list id minus
                            // one.
                            if (srno == 0) {
                                out.write(",hrefId=1");
                            } else {
                                out.write(",hrefId={areaCode_" +
                                          a_id_minus + "}");
                            }

                            if (!readOnly_state1) {
                                out.write("\",progressStyle: \"throbbing\" ");
                            }

                            out.write(",target: \"areaCode_" + list_id +
                                      "\",");
                            out.write("className: \"autocomplete\",");
                            // An empty lookup clears this level, and a completed pick clears all
                            // deeper levels through ClearValues.
                            out.write("emptyFunction : function(){ClearAreaValues(" +
                                      list_id + ");},");
                            out.write("postFunction : function(){ClearValues(" +
                                      list_id + ");},");
                            out.write("source: \"areaName_" + list_id +
                                      "\",");
                            out.write("})");
                            out.write("</script>");
                            out.write("</td></tr>");
                            srno++;
                        }
                        // Each type ends with '#', and an empty type with ",#", so position-based
                        // splitting on '#' still lines up with the type order.
                        if(isvalue){
                            tempAreaNameValues.append("#");
                            tempAreaListValues.append("#");
                            sameList = false;
                        }else{
                            tempAreaNameValues.append(",#");
                            tempAreaListValues.append(",#");
                        }
                        out.write("</table>");
                        out.write("</div>");
                        listrset.close();
                        listrset = null;
                    } //While loop ends
                    logger.log(Level.INFO,"=======final area list names ========>"+tempAreaNameValues);
                    // The collected strings go into shared static fields, so another page reading
                    // them sees the values from the most recent build.
                    setAreaTypeValues(areanameValues.toString());
                    setAreaNameValues(tempAreaNameValues.toString());
                    // The level ids per type are published for the client in the same '#' and ','
                    // layout as the names.
                    out.write("<input type=\"hidden\" name=\"area_lname_lid_list\" id=\"area_lname_lid_list\" value=\"" +
                              tempAreaListValues.toString() + "\" />");
                    namersset.close();
                    namersset = null;

                    
                    // Auto-commit was switched off at the start, so the read-only queries are
                    // closed off with a commit here and rolled back on failure.
                    conn.commit();
                } catch (Exception e) {
                    if (conn != null)
                        try {
                            conn.rollback();
                        } catch (Exception e1) {
                            logger.log(Level.SEVERE, "exception", e1);
                        }
                    logger.log(Level.SEVERE, "exception", e);
                }finally {
                    // selectedAreaName is cleared even when the build fails, so the next request
                    // cannot inherit this role's default type.
                    selectedAreaName = "";
                    if (typerset != null)
                        try {
                            typerset.close();
                        } catch (Exception e) {
                            logger.log(Level.SEVERE, "exception", e);
                        }
                    if (listrset != null)
                        try {
                            listrset.close();
                        } catch (Exception e) {
                            logger.log(Level.SEVERE, "exception", e);
                        }
                    if (namersset != null)
                        try {
                            namersset.close();
                        } catch (Exception e) {
                            logger.log(Level.SEVERE, "exception", e);
                        }
                }

                // remembers the range of area levels available
                out.write("<input type=\"hidden\" name=\"maxLId\" id=\"maxLId\" value=\"" +
                          maxLId + "\"> \n");
                // Both hidden bounds are written even after a failure, in which case they stay 0
                // and the client-side level loops then look only at level 0.
                out.write("<input type=\"hidden\" name=\"minLId\" id=\"minLId\" value=\"" +
                          minLId + "\"> \n");
                // Advanced mode adds Submit, which runs areaSubmitAction, and Close, which
                // collapses the panel.
                if ("true".equalsIgnoreCase(advancedsearch)) {
                    out.write("<table width=\"70%\">\n" +
                              "<tbody><tr id=\"areaFilterButtonTr\">\n" +
                              "<td>\n" +
                              "<input name=\"areaFilter\" onclick=\"areaSubmitAction()\" class=\"formStylebuttonAct\" type=\"button\" value=\"Submit\"/>&nbsp;\n" +
                              "<input name=\"Close\" onclick=\"areaSearch('close')\" class=\"formStylebuttonAct\" type=\"button\"  value=\"Close\"/>&nbsp;\n" +
                              "</td></tr> </tbody>\n");
                    out.write("</table>\n");
                }

                out.write("</div>\n");
                // After an advanced area search was submitted, the panel is reopened and the
                // selected type's div shown so the chosen levels stay visible.
                if (areaFilterCode != null &&
                    areaFilterCode.length() > 0 &&
                    "true".equalsIgnoreCase(advancedsearch)) {
                    out.write("<script type=\"text/javascript\"> \n");
                    out.write(" document.getElementById('searchAreaOpen').style.display='none';\n  ");
                    out.write("document.getElementById('searchAreaClose').style.display='block';  ");
                    out.write("document.getElementById('advancedArea').style.display='block'; \n ");
                    out.write("var type_obj = document.getElementById('type');\n listvalues(type_obj);\n");
                    out.write("</script>");
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "exception", ex);
        } finally {
            if (rset != null) {
                try {
                    rset.close();
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "exception", e);
                }
            }
            // The connection opened for this method is always closed here, whether or not the area
            // block was built.
            DatabaseUtil.closeConnection(conn);
        }
    } // end of areaSearchFilterUI

    public static void multipleSearchFilter(JspWriter out,
                                            HttpServletRequest request,
                                            String[][] arrValue,
                                            String isAdvancedSearch) {
        // Delegates with no extra submit script.
        multipleSearchFilter(out, request, arrValue, isAdvancedSearch, null);
    }

    /**
     * Builds the multi-row advanced search: shared scripts, the row template in addNewRow,
     * condition building in addMultipleFilterSearch, hidden fields carrying the previous
     * conditions, and the panel with Search, Clear and Close. Everything goes into buf, which
     * reaches out only when isAdvancedSearch is "true".
     */
    public static void multipleSearchFilter(JspWriter out,
                                            HttpServletRequest request,
                                            String[][] arrValue,
                                            String isAdvancedSearch,
                                            String onSubmitScript) {
        String reportId = request.getParameter("reportid");
        StringBuilder buf = new StringBuilder(1500);
        try {
            if (reportId == null) {
                reportId = "-1";
            }
            buf.append("<script type=\"text/javascript\">");
            // Shares the once-per-request guard with generateSearch for the operator table.
            if (request.getAttribute("searchOp_available") == null) {
                buf.append("var searchOp  =  Array();");
                buf.append("searchOp['A'] =  [ ['is', 'is'], ['contains', 'contains' ], ['isnt', 'isnt'], ['bw', 'begins with'], ['ew','ends with'] ];\n");
                buf.append("searchOp['I'] =  [ ['=','is'], ['!=','is not'], ['>','is greater than'], ['<' , 'is less than'] ]; \n");
                buf.append("searchOp['D'] =   searchOp['I'] ; \n");
                request.setAttribute("searchOp_available",
                                     "searchOp_available");
            }
            // loadValToSearch refills one row from a stored condition, adding a row for every
            // order above 1. When the stored option is not in the operator list it is taken as a
            // range start, with the value as its end; a stored "yyyy-mm-dd" is shown reversed as
            // "dd/mm/yyyy".
            buf.append("function loadValToSearch( search, searchOption, valuefield, cnk, order  ) { \n  if(order>1) {addNewRow('searchTable');}     var soObj = document.getElementById('searchOption_'+order);     var sObj  = document.getElementById('search_'+order);     var valObj = document.getElementById('valuefield_'+order);    var from_date_obj = document.getElementById('search_date_value_from_'+order);\n    var to_date_obj = document.getElementById('search_date_value_to_'+order);\n    var from_datetime_obj = document.getElementById('search_datetime_value_from_'+order);\n    var to_datetime_obj = document.getElementById('search_datetime_value_to_'+order);\n  for(var l=0;l<sObj.length;l++) {    if(sObj.options[l].value==search) {      sObj.options[l].selected = true; break;    }   } \n showRelatedElement(sObj);\n  var is_date_filter_exist = true; \n  var is_datetime_filter_exist = true; \n     for(var l=0;l<soObj.length;l++) {      if(soObj.options[l].value==searchOption) {       soObj.options[l].selected = true; is_date_filter_exist = false; is_datetime_filter_exist = false; break;   }      } \n if(is_date_filter_exist){\n   from_date_obj.value = searchOption; \n   to_date_obj.value = valuefield; \n   document.getElementById('search_date_from_display_'+order).innerHTML = searchOption.split(\"-\").reverse().join(\"/\"); \n   document.getElementById('search_date_to_display_'+order).innerHTML = valuefield.split(\"-\").reverse().join(\"/\"); \n }else{\n   valObj.value = valuefield; \n }\n if(is_datetime_filter_exist){\n   from_datetime_obj.value = searchOption; \n   to_datetime_obj.value = valuefield; \n   document.getElementById('search_datetime_from_display_'+order).innerHTML = searchOption.split(\"-\").join(\"/\"); \n   document.getElementById('search_datetime_to_display_'+order).innerHTML = valuefield.split(\"-\").join(\"/\"); \n }else{\n   valObj.value = valuefield; \n }\n if(cnk=='and') { document.getElementById('concat_'+order+'_'+0 ).checked =true; }   else  {document.getElementById('concat_'+order+'_'+1 ).checked =true;}  } </script> \n\n");
            // Each date picker stores year-month-day in the hidden input sent with the form and
            // shows day/month/year to the user.
            buf.append("<script type=\"text/javascript\">\nfunction showCalendarPopup(inpfld, dispfld, butid){ \n   Calendar.setup({\n      inputField  : inpfld,\n      displayArea : dispfld,\n      ifFormat    : \"%Y-%m-%d\",\n      daFormat    : \"%d/%m/%Y\",\n      button      : butid,\n      align       : \"Bl\",\n      singleClick : true });\n    }\n</script>\n\n");
            buf.append("<script type=\"text/javascript\">\nfunction showCalendarPopupWithTime(inpfld, dispfld, butid){ \n   Calendar.setup({\n      inputField  : inpfld,\n      displayArea : dispfld,\n      ifFormat    : \"%Y-%m-%d %H:%M:%S\",\n      daFormat    : \"%d-%m-%Y %H:%M:%S\",\n      button      : butid,\n      align       : \"Bl\",\n      singleClick : true,\n      showsTime   :    true,\n       timeFormat  : 24  });\n    }\n</script>\n\n");
            // Returns true, meaning empty, unless both the from and to inputs of the row exist and
            // hold non-blank values.
            buf.append("<script type=\"text/javascript\">\nfunction checkDateFilterValidation(rowId){\n    var from_date_obj = document.getElementById('search_date_value_from_'+rowId);\n    var to_date_obj = document.getElementById('search_date_value_to_'+rowId);\n    var is_date_empty = true;\n    if(from_date_obj != null && to_date_obj != null){       var from_date_value = trim(from_date_obj.value);\n       var to_date_value = trim(to_date_obj.value);\n       if(from_date_value.length > 0 && to_date_value.length > 0){\n           is_date_empty = false;\n       }\n    } \n    return is_date_empty;\n}\n</script>\n\n");
            buf.append("<script type=\"text/javascript\">\nfunction checkDateTimeFilterValidation(rowId){\n    var from_datetime_obj = document.getElementById('search_datetime_value_from_'+rowId);\n    var to_datetime_obj = document.getElementById('search_datetime_value_to_'+rowId);\n    var is_datetime_empty = true;\n    if(from_datetime_obj != null && to_datetime_obj != null){       var from_datetime_value = trim(from_datetime_obj.value);\n       var to_datetime_value = trim(to_datetime_obj.value);\n       if(from_datetime_value.length > 0 && to_datetime_value.length > 0){\n           is_datetime_empty = false;\n       }\n    return is_datetime_empty;\n}\n    } \n</script>\n\n");
            buf.append("<script type=\"text/javascript\"> \n");
            if (request.getAttribute("getSelectedValueType") == null) {
                // This variant turns &quot; back into '"' before comparing, matching column values
                // that were escaped in the row markup.
                buf.append("function getSelectedValueType(arrValue, selectedValue){\n   var type = ''; \n   for(k=0;k<arrValue.length;k++) {\n     var tempValue = arrValue[k][0]; \n     if(tempValue.indexOf('&quot;') > -1) { tempValue = tempValue.split('&quot;').join('\"'); } \n     if( tempValue ==  selectedValue ) { \n        type =  arrValue[k][1] ;\n        break;\n     } \n   }\n  return type; \n } \n\n");
                request.setAttribute("getSelectedValueType", "1");
            }
            // showRelatedElement takes the row id from the select's id suffix, so "search_3" gives
            // "3", then shows the operator and value inputs or the date or date-time pickers for
            // that column's type, clearing the row's other inputs.
            buf.append("function showRelatedElement(searchObj) {\n   var search = '';\n   for(p=0;searchObj.length>p;p++) {\n       if(searchObj.options[p].selected ) {\n          search=searchObj.options[p].value;\n          break;\n       }\n   }\n   var rid = searchObj.id.split('_')[1];\n   var type  = '';   type = getSelectedValueType(mylov, search); \n   if(type == '') type = 'A';\n   try {\n        if('Date' != type && 'DateTime' != type){\n            document.getElementById('searchOption_'+rid).options.length=1;\n            document.getElementById('searchOption_'+rid).style.display = 'block'; \n            document.getElementById('value_field_div_'+rid).style.display = 'block';\n            document.getElementById('search_date_picker_from_'+rid).style.display = 'none';\n            document.getElementById('search_date_picker_to_'+rid).style.display = 'none';\n           document.getElementById('search_datetime_picker_from_'+rid).style.display = 'none'; \n           document.getElementById('search_datetime_picker_to_'+rid).style.display = 'none';\n            document.getElementById('search_date_from_display_'+rid).innerHTML = '';\n            document.getElementById('search_date_to_display_'+rid).innerHTML = '';\n            document.getElementById('search_date_value_from_' + rid).value = '';\n            document.getElementById('search_date_value_to_' + rid).value = '';\n            document.getElementById('search_datetime_from_display_'+rid).innerHTML = '';\n            document.getElementById('search_datetime_to_display_'+rid).innerHTML = '';\n            document.getElementById('search_datetime_value_from_' + rid).value = '';\n            document.getElementById('search_datetime_value_to_' + rid).value = '';\n            document.getElementById('valuefield_'+rid).value='';\n            for(m=0;m<searchOp[type].length;m++) {\n                var opts = document.createElement('option');\n                opts.className=\"formStyleTextNB1\";\n                opts.value = searchOp[type][m][0];\n                opts.text = searchOp[type][m][1];\n                document.getElementById('searchOption_'+rid).options.add(opts);\n            }\n            if(type =='I' || type =='D') {\n                document.getElementById('valuefield_'+rid).onkeypress=function(event){return blockNonNumbers(this, event, true, true);};\n            }else{\n                document.getElementById('valuefield_'+rid).onkeypress=function(){};\n            }\n       }else if (type == 'Date'){\n           document.getElementById('searchOption_'+rid).style.display = 'none';\n           document.getElementById('value_field_div_'+rid).style.display = 'none';\n           document.getElementById('search_datetime_picker_from_'+rid).style.display = 'none'; \n           document.getElementById('search_datetime_picker_to_'+rid).style.display = 'none';\n           document.getElementById('search_date_picker_from_'+rid).style.display = 'block'; \n           document.getElementById('search_date_picker_to_'+rid).style.display = 'block';\n           document.getElementById('searchOption_' + rid).options[0].selected = true;\n            document.getElementById('search_date_value_from_' + rid).value = '';\n            document.getElementById('search_date_value_to_' + rid).value = '';\n            document.getElementById('search_datetime_value_from_' + rid).value = '';\n            document.getElementById('search_datetime_value_to_' + rid).value = '';\n            document.getElementById('search_datetime_from_display_'+rid).innerHTML = '';\n            document.getElementById('search_datetime_to_display_'+rid).innerHTML = '';\n            document.getElementById('search_date_from_display_'+rid).innerHTML = '';\n            document.getElementById('search_date_to_display_'+rid).innerHTML = '';\n           document.getElementById('valuefield_' + rid).value = '';\n       }else if (type == 'DateTime'){\n           document.getElementById('searchOption_'+rid).style.display = 'none';\n           document.getElementById('value_field_div_'+rid).style.display = 'none';\n           document.getElementById('search_date_picker_from_'+rid).style.display = 'none'; \n           document.getElementById('search_date_picker_to_'+rid).style.display = 'none';\n           document.getElementById('search_datetime_picker_from_'+rid).style.display = 'block'; \n           document.getElementById('search_datetime_picker_to_'+rid).style.display = 'block';\n           document.getElementById('searchOption_' + rid).options[0].selected = true;\n          document.getElementById('search_date_value_from_' + rid).value = '';\n           document.getElementById('search_date_value_to_' + rid).value = '';\n           document.getElementById('search_datetime_value_from_' + rid).value = '';\n           document.getElementById('search_datetime_value_to_' + rid).value = '';\n           document.getElementById('valuefield_' + rid).value = '';\n            document.getElementById('search_datetime_from_display_'+rid).innerHTML = '';\n            document.getElementById('search_datetime_to_display_'+rid).innerHTML = '';\n            document.getElementById('search_date_from_display_'+rid).innerHTML = '';\n            document.getElementById('search_date_to_display_'+rid).innerHTML = '';\n      }\n  }catch(e) {\n      alert(\"Error :  \" + e);\n  }\n}\n</script>\n\n");
            // blockNonNumbers lets digits, backspace, Ctrl combinations and navigation keys
            // through; a minus or decimal key is accepted only while the current value contains
            // none.
            buf.append("<script type=\"text/javascript\">\nfunction blockNonNumbers(obj, e, allowDecimal, allowNegative){\n   var key;\n   var isCtrl = false;\n   var keychar;\n   var reg;\n   if(window.event) {\n      // key = e.keyCode;\n      key = window.event.keyCode;\n      isCtrl = window.event.ctrlKey \n   }else if(e.which) {\n      key = e.which;\n      isCtrl = e.ctrlKey;\n   }\n   if (isNaN(key)) return true;\n   keychar = String.fromCharCode(key);\n   // check for backspace or delete, or if Ctrl was pressed\n   if (key == 8 || isCtrl || (key>=96 && key<=105) || (key>=33 && key<=40) ){\n       return true;\n   }\n   reg = /\\d/;\n   var isFirstN = allowNegative ? keychar == 'm' && obj.value.indexOf('-') == -1 : false;\n   var isFirstD = allowDecimal ? (keychar == 'n' || key == 190) && obj.value.indexOf('.') == -1 : false;\n   return isFirstN || isFirstD || reg.test(keychar);\n}\n</script>\n\n");
            // advancedSearch opens or closes the #advanced div and swaps the open and close links;
            // the direction comes from the div's current display state, which overrides the
            // argument.
            buf.append("<script type=\"text/javascript\"> \nfunction advancedSearch(typ){  var id = '" +
                       StringEscapeUtils.escapeJavaScript(reportId) + "';\n  var adv_div = document.getElementById(\"advanced\");\n" +
                       "  var ope_div = document.getElementById(\"searchOpen\");\n  var cls_div = document.getElementById(\"searchClose\");\n" +
                       "  var adv_div_display = adv_div.style.display;\n  var type = ''; \n" +
                       "if(id!='-1'){  type=typ;" +
                       "}  if(adv_div_display == 'block'){ type = 'close'; }\n" +
                       "  else if(adv_div_display == 'none'){ type = 'open'; }\n  if(type == ''){ alert('Warning:Advanced search display value is not proper'); return false; }\n" +
                       "  if(type == 'open'){\n    adv_div.style.display = 'block';\n" +
                       "    ope_div.style.display = 'none';\n    cls_div.style.display = 'block';\n" +
                       "  }else if(type == 'close'){\n    adv_div.style.display = 'none';\n" +
                       "    ope_div.style.display = 'block';\n    cls_div.style.display = 'none';\n" +
                       "   }\n  }\n" + "</script>");
            buf.append("<script type=\"text/javascript\">function filterOperation(){  var ajx_div = document.getElementById(\"ajaxfilters\");\n  var ajx_div_display = ajx_div.style.display;\n  var type = ''; \n  if(ajx_div_display == 'block'){ type = 'close'; }\n  else if(ajx_div_display == 'none'){ type = 'open'; }\n  if(type == ''){ alert('Warning: Filter display value is not proper'); return false; }\n  if(type == 'open'){\n    ajx_div.style.display = 'block';\n  }else if(type == 'close'){\n    ajx_div.style.display = 'none';\n   }\n  }\n</script>");
            buf.append("<script type=\"text/javascript\">");
            // mylov mirrors generateSearch's myarray with one [column value, type letter] pair per
            // column; the row scripts look up a column's type in it.
            buf.append("var mylov =new Array(" + arrValue.length + ");");
            buf.append("for (i=0; i<" + arrValue.length + "; i++)");
            buf.append(" mylov[i]=new Array(2);\n");
            String arrStmt = "";
            // Line breaks are removed from a copy of the column value, leaving the caller's array
            // unchanged.
            for (int i = 0; i < arrValue.length; i++) {
                String columnValue =
                    arrValue[i][0].replaceAll("\r", "").replaceAll("\n", "");
                arrStmt =
                        arrStmt + " mylov[" + i + "][0] = \"" + columnValue +
                        "\";\n mylov[" + i + "][1] = \"" + arrValue[i][2] +
                        "\";\n";
            }
            buf.append(arrStmt);
            // addNewRow increments adv_search_rowc, uses it as the new row's order, records it in
            // the hidden count field, and builds the column, operator, value and conjunction cells
            // with ids suffixed by that order.
            buf.append("function addNewRow(tableRef) {\n   orderValue = adv_search_rowc;\n var order = orderValue + 1;\n adv_search_rowc++;\n   document.getElementById('count').value = order;\n   var myTable = document.getElementById(tableRef);\n   var tBody = myTable.getElementsByTagName('tbody')[0];\n   var newTR = document.createElement('tr');\n   var newTD;\n   newTD = document.createElement('td');\n   newTD.width='18%'; \n   newTD.innerHTML = '   <table id=\"search_option_table_'+order+'\" width=\"100%\">   <tr><td><select name=\"search_'+order+'\" id =\"search_'+order+'\" class=\"selectStyleBorder\" onchange=\"showRelatedElement(this)\" style=\"width:100%\">   <option class=\"formStyleTextNB1\" value=\"\">select...</option>");
            for (int i = 0; i < arrValue.length; i++) {
                // Single quotes are backslash-escaped because the options end up inside a
                // single-quoted script string assigned to innerHTML.
                buf.append("<option class=\"formStyleTextNB1\" value=\"" +
                           arrValue[i][0].replaceAll("'", "\\\\'") + "\">" +
                           arrValue[i][1].replaceAll("'", "\\\\'") +
                           "</option>");
            }
            buf.append("</select></td></tr></table>'\n");
            buf.append("newTR.appendChild (newTD);\n");
            buf.append("newTD = document.createElement('td');\n");
            buf.append("newTD.setAttribute=(\"valign\", \"top\"); \n");
            buf.append("newTD.width='18%'; \n");
            buf.append("newTD.innerHTML = '<select name=\"searchOption_'+order+'\" id=\"searchOption_'+order+'\" class=\"selectStyleBorder\" style=\"width:100%\"> <option class=\"formStyleTextNB1\" value=\"\">Select&nbsp;&nbsp;&nbsp;&nbsp;</option></select><table id=\"search_date_picker_from_'+order+'\" style=\"display:none\" class=\"fontBlackBold\"><tr><td><input name=\"search_date_value_from_'+order+'\" class=\"formStyleTextarea\"type=\"hidden\" readonly=\"readonly\" id=\"search_date_value_from_'+order+'\" > <div id=\"search_date_from_display_'+order+'\" class=\"formStyleTextarea\" style=\"width:60px; height:10px;\" name=\"search_date_from_display_'+order+'\"></div> </td><td><img src=\"images/date_time.gif\" title=\"From Date\" class=\"imagecur\" id=\"onceDateIcon_0_'+order+'\" width=\"16\" height=\"16\" border=\"0\" align=\"absmiddle\"></td></tr></table><table id=\"search_datetime_picker_from_'+order+'\" style=\"display:none\" class=\"fontBlackBold\"><tr><td><input name=\"search_datetime_value_from_'+order+'\" class=\"formStyleTextarea\"type=\"hidden\" readonly=\"readonly\" id=\"search_datetime_value_from_'+order+'\" > <div id=\"search_datetime_from_display_'+order+'\" class=\"formStyleTextarea\" style=\"width:90px; height:10px;\" name=\"search_datetime_from_display_'+order+'\"></div> </td><td><img src=\"images/date_time.gif\" title=\"From Date\" class=\"imagecur\" id=\"onceDateIcon_2_'+order+'\" width=\"16\" height=\"16\" border=\"0\" align=\"absmiddle\"></td></tr></table></div>'; ");
            buf.append("newTR.appendChild (newTD);\n");
            buf.append("newTD = document.createElement('td');\n ");
            buf.append("newTD.width='18%'; \n");
            buf.append("newTD.innerHTML = '<table id=\"value_field_div_'+order+'\"><tr><td><input name=\"valuefield\" class=\"formStyleTextarea\" type=\"text\" size=\"30\" id=\"valuefield_'+order+'\"  onblur=\"this.value=trim(this.value)\" maxlength=\"100\"> </td></tr></table><table id=\"search_date_picker_to_'+order+'\" style=\"display:none\" class=\"fontBlackBold\"><tr><td><input name=\"search_date_value_to_'+order+'\" class=\"formStyleTextarea\"type=\"hidden\" readonly=\"readonly\" id=\"search_date_value_to_'+order+'\" ><div id=\"search_date_to_display_'+order+'\" class=\"formStyleTextarea\" style=\"width:60px; height:10px;\" name=\"search_date_to_display_'+order+'\"></div> </td><td><img src=\"images/date_time.gif\" title=\"To Date\" class=\"imagecur\" id=\"onceDateIcon_1_'+order+'\" width=\"16\" height=\"16\" border=\"0\" align=\"absmiddle\"> </td></tr></table><table id=\"search_datetime_picker_to_'+order+'\" style=\"display:none\" class=\"fontBlackBold\"><tr><td><input name=\"search_datetime_value_to_'+order+'\" class=\"formStyleTextarea\"type=\"hidden\" readonly=\"readonly\" id=\"search_datetime_value_to_'+order+'\" ><div id=\"search_datetime_to_display_'+order+'\" class=\"formStyleTextarea\" style=\"width:90px; height:10px;\" name=\"search_datetime_to_display_'+order+'\"></div> </td><td><img src=\"images/date_time.gif\" title=\"To Date\" class=\"imagecur\" id=\"onceDateIcon_3_'+order+'\" width=\"16\" height=\"16\" border=\"0\" align=\"absmiddle\"> </td></tr></table>';\n");
            buf.append("newTR.appendChild (newTD);\n");
            buf.append("newTD = document.createElement('td');\n");
            buf.append("newTD.width='25%'; \n");
            buf.append("newTD.innerHTML = '<input type=\"radio\" name=\"concat_'+order+'\" id=\"concat_'+order+'_0\" value=\"and\" checked=\"true\" class=\"body-txt\"> <span class=\"fontBlackBold\" >" +
                       Lang.get("reports.common.advancedsearch.and") +
                       "</span> <input type=\"radio\" name=\"concat_'+order+'\" id=\"concat_'+order+'_1\" value=\"or\" class=\"body-txt\"> <span class=\"fontBlackBold\" >" +
                       Lang.get("reports.common.advancedsearch.or") +
                       "</span> <a href=\"javascript:;\" onClick=\"removeRow(\\'searchTable\\',this)\"><img src=\"images/movecol_del.gif\" title=\"Remove current row\" height=20 border=0 valign=\"bottom\"></a>" +
                       "<a href=\"javascript:;\" onClick=\"addNewRow(\\'searchTable\\')\"><img src=\"images/movecol_add.gif\" title=\"Add Filter\" border=0 height=20 valign=\"bottom\" ></a>';\n");
            buf.append("newTR.appendChild (newTD);\ntBody.appendChild(newTR);\n ");
            // The calendars are bound only after the row is appended to the table, because the
            // widget looks up its input and button ids in the document.
            buf.append("showCalendarPopup('search_date_value_from_'+order, 'search_date_from_display_'+order,'onceDateIcon_0_'+order); \nshowCalendarPopup('search_date_value_to_'+order, 'search_date_to_display_'+order,'onceDateIcon_1_'+order);");
            buf.append("showCalendarPopupWithTime('search_datetime_value_from_'+order, 'search_datetime_from_display_'+order,'onceDateIcon_2_'+order); \nshowCalendarPopupWithTime('search_datetime_value_to_'+order, 'search_datetime_to_display_'+order,'onceDateIcon_3_'+order);");
            buf.append("}");
            buf.append(" function removeRow(tblName,link){\n");
            // For constrained reports the counted rows are increased by one, which changes the row
            // count at which removeRow resets a row instead of deleting it.
            if (!reportId.equalsIgnoreCase("-1")) {
                buf.append("     var rowCount =  document.getElementById('searchTable').getElementsByTagName('tr').length+1;\n");
            } else {
                buf.append("     var rowCount =  document.getElementById('searchTable').getElementsByTagName('tr').length;\n");
            }
            // At that count the first remaining row is reset, including all stored search values,
            // instead of deleted; otherwise the row containing the clicked link is deleted.
            buf.append("     var count = parseInt(document.getElementById('count').value);     var found_row = 1;    if(rowCount == (7+1)){     for(i=1 ; i<=count ; i++){ if(document.getElementById('search_'+i)){ found_row = i; break; } }       document.getElementById('valuefield_'+found_row).value = '';\n  document.getElementById('mulSearchValue').value = ''; document.getElementById('mulSearchPopValue').value = '';       document.getElementById('search_'+found_row).options[0].selected = true; document.getElementById('searchOption_'+found_row).options[0].selected = true;       document.getElementById('search_date_value_from_' + found_row).value = '';       document.getElementById('search_date_value_to_' + found_row).value = '';       document.getElementById('search_date_from_display_'+found_row).innerHTML = ''; \n       document.getElementById('search_date_to_display_'+found_row).innerHTML = ''; \n       document.getElementById('search_datetime_value_from_' + found_row).value = '';       document.getElementById('search_datetime_value_to_' + found_row).value = '';       document.getElementById('search_datetime_from_display_'+found_row).innerHTML = ''; \n       document.getElementById('search_datetime_to_display_'+found_row).innerHTML = ''; \n       document.getElementById('concat_' + found_row + '_0').checked = true; document.getElementById('concat_' + found_row + '_1').checked = false;    return false;\n    }\n    var tbl = document.getElementById(tblName);\n    var tableRow = link.parentNode.parentNode; //gets TR object\n    if(tableRow != null) {\n       tbl.deleteRow(tableRow.rowIndex);\n    }else{\n         alert(\"Unable to delete the row!!!\");\n     }  \n  }\n");
            // clearFields runs removeRow for every row order up to count whose table still exists.
            buf.append(" function clearFields(){\n     var count = parseInt(document.getElementById('count').value);     for(rno=1 ; rno<=count ; rno++){        if(document.getElementById('search_option_table_'+rno) == null){ continue; }\n        removeRow('searchTable',document.getElementById('search_option_table_'+rno)); \n     }\n  }\n");
            buf.append("</script>\n");
            // validateEmpty adds a row only when the given row has both a column and a non-blank
            // value.
            buf.append("<script type=\"text/javascript\">function validateEmpty(tableRef,orderValue){var valuefield = document.getElementById('valuefield_'+orderValue).value;var selectvalue = document.getElementById('search_'+orderValue).value;var select_length = selectvalue.length;var value_length = trim(valuefield).length;if(select_length == 0 || value_length == 0){   alert('Please fill required field before add new row');\n}else{   addNewRow(tableRef); }}");
            String skipTrim = (String)request.getAttribute("skiptrim");
            if (skipTrim == null || skipTrim.length() <= 0) {
                buf.append("function trim(str){  s = str.replace(/^(\\s)*/, '');  s = s.replace(/(\\s)*$/, '');  return s; }");
            }
            buf.append("</script>");
            // getCheckedValue returns the value of the checked radio in a group, or of a single
            // radio, and an empty string when none is checked.
            buf.append("<script type=\"text/javascript\">function getCheckedValue(radioObj) {\n    if(!radioObj){\n       return \"\";\n    }\n    var radioLength = radioObj.length;\n    if(radioLength == undefined){\n       if(radioObj.checked){\n          return radioObj.value;\n       }\n       else{\n          return \"\";\n       }\n   }\n  for(var i = 0; i < radioLength; i++) {\n     if(radioObj[i].checked) {\n        return radioObj[i].value;\n     }\n  }\n return \"\";\n}\n</script>\n");
            // addMultipleFilterSearch turns each row into a condition ending with its conjunction
            // and '@'; column NAME, option contains, text ab and "and" give " UPPER(NAME) Like
            // '%AB%' and @". It also appends "NAME$contains$ab$and##" to mulSearchPopValue for
            // reloading, and validates every row before submitting.
            buf.append("<script type=\"text/javascript\">   function addMultipleFilterSearch(){\n       var row_count=document.getElementById('count').value;\n       if(row_count == \"\"){\n          row_count = 1;\n       }\n       var search_value= '';  \n       var mulSearchPopValue= '';  \n       var mulSearchPopName = '';\n       for(i=1;i<=row_count;i++){\n           var select_search_obj = document.getElementById('search_'+i) ;\n           var select_option_obj = document.getElementById('searchOption_'+i);\n           if(select_option_obj != null && select_search_obj != null)\n           {\n              var select_search = select_search_obj.value;\n              var select_option = select_option_obj.value;\n              var select_index = select_search_obj.selectedIndex;\n              var select_optionindex = select_option_obj.selectedIndex;\n \t\t\t\tvar select_search_name = select_search_obj.options[select_index].text;\n \t\t\t\tvar select_option_name = select_option_obj.options[select_optionindex].text;\n           }else{\n              continue;\n           }\n           var input_value = document.getElementById('valuefield_'+i).value;\n           var concat_value = getCheckedValue(document.getElementsByName('concat_'+i));\n           if(select_option == \"is\"){               search_value = search_value + ' UPPER(' + select_search + ') Like \\'' + input_value.toUpperCase() + '\\' ' + concat_value + ' @';\n           }else if((select_option == \"contains\")){\n             search_value = search_value + ' UPPER(' + select_search +  ') Like \\'%' + input_value.toUpperCase() + '%\\' ' + concat_value + ' @';\n           }else if((select_option == \"isnt\")){\n             search_value = search_value + ' UPPER(' + select_search +  ') Not Like  \\'' + input_value.toUpperCase() + '\\' ' + concat_value + ' @';\n           }else if((select_option == \"bw\")){\n             search_value = search_value + ' UPPER(' + select_search + ') Like  \\'' + input_value.toUpperCase() + '%\\' ' + concat_value + ' @';\n           }else if((select_option == \"ew\")){\n             search_value = search_value + ' UPPER(' + select_search + ') Like  \\'%' + input_value.toUpperCase() + '\\' ' + concat_value + ' @';\n           }else if((select_option == \"=\")){\n             search_value = search_value + ' ' + select_search + ' = ' + input_value + ' ' + concat_value + ' @';\n           }else if((select_option == \">\")){\n             search_value = search_value + ' ' + select_search + ' > ' + input_value + ' ' + concat_value + ' @';\n           }else if((select_option == \"<\")){\n             search_value = search_value + ' ' + select_search + ' < ' + input_value + ' ' + concat_value + ' @';\n           }else if((select_option == \"!=\")){\n             search_value = search_value + ' ' + select_search + ' <> ' + input_value + ' ' + concat_value + ' @';\n           } \n           var from_date_obj = document.getElementById('search_date_value_from_'+i);\n           var to_date_obj = document.getElementById('search_date_value_to_'+i);\n           var is_date_filter_exist = false; \n           var from_datetime_obj = document.getElementById('search_datetime_value_from_'+i);\n           var to_datetime_obj = document.getElementById('search_datetime_value_to_'+i);\n           var is_datetime_filter_exist = false; \n           if(select_option_obj != null && select_search_obj != null)\n           {\n              var from_date_value = trim(from_date_obj.value);\n              var to_date_value = trim(to_date_obj.value);\n              var from_datetime_value = trim(from_datetime_obj.value);\n              var to_datetime_value = trim(to_datetime_obj.value);\n              if(from_date_value.length != 0 && to_date_value.length !=0){ \n                 search_value = search_value + ' \\'' + from_date_value + '\\' <= ' + select_search + ' AND \\'' + to_date_value + '\\' >= ' + select_search + ' ' + concat_value + ' @';\n                 is_date_filter_exist = true; \n                 mulSearchPopValue += select_search + '$' + from_date_value + '$' + to_date_value +  '$'  + concat_value + '##';\n                 mulSearchPopName += select_search_name + ' ' + from_date_value + ' ' + to_date_value +  ' '  + concat_value + ' ';\n              }else if(from_datetime_value.length != 0 && to_datetime_value.length !=0){ \n                 search_value = search_value + ' \\'' + from_datetime_value + '\\' <= ' + select_search + ' AND \\'' + to_datetime_value + '\\' >= ' + select_search + ' ' + concat_value + ' @';\n                 is_datetime_filter_exist = true; \n                 mulSearchPopValue += select_search + '$' + from_datetime_value + '$' + to_datetime_value +  '$'  + concat_value + '##';\n                 mulSearchPopName += select_search_name + ' ' + from_datetime_value + ' ' + to_datetime_value +  ' '  + concat_value + ' ';\n              } \n           }\n         if(!is_date_filter_exist && !is_datetime_filter_exist){ \n            mulSearchPopValue += select_search + '$' + select_option + '$' + input_value +  '$'  + concat_value + '##';\n\t\t\t  mulSearchPopName += select_search_name + ' ' + select_option_name + ' ' + input_value +  ' '  + concat_value + ' ';\n         }\n      }\n   var result = 'true';\n   for(j=1;j<=row_count;j++){\n      var select_search_obj1 = document.getElementById('search_'+j);\n      var select_option_obj1 = document.getElementById('searchOption_'+j);\n      var input_value_obj1 = document.getElementById('valuefield_'+j);\n      if(select_search_obj1 == null || input_value_obj1 == null || select_option_obj1 == null){\n         continue;\n      }else{\n         var select_search1 = select_search_obj1.value;\n         var select_option1 = select_option_obj1.value;\n         var input_value1 = input_value_obj1.value;\n      }\n var type1=getSelectedValueType(mylov, select_search_obj1.value);\n if(type1=='D' || type1=='I'){\n   if(isNaN(input_value_obj1.value)){\n     alert('Invalid Value. Please Give Numbers.');\n     document.getElementById('valuefield_'+j).value='';\n     result='false';\n     break;\n} else {\n    // do Nothing \n}\n } \n      var select_length = select_search1.length;\n      var option_length = select_option1.length;\n         var is_date_empty = checkDateFilterValidation(j); \n         var is_datetime_empty = checkDateTimeFilterValidation(j); \n      var value_length = trim(input_value1).length;\n      if(select_length != 0 && value_length != 0 && option_length != 0){\n         continue;\n      }else if(value_length==0 && option_length>0){\n           alert('Required Field should not be empty!!!');\n           result = 'false';\n           break;\n      }else {         if(is_date_empty){\n           if(is_date_empty){               alert('Required Field should not be empty!!!');\n              result = 'false';\n              break;\n           }          }else if(is_datetime_filter_exist){\n           if(is_datetime_empty){             alert('Required Field should not be empty!!!');\n             result = 'false';\n             break;\n           }         }         }       }\n  \n");
            // Same guard as in generateSearch: getAreaFilter() is called only when
            // areaSearchFilterUI prepared an area filter on this request.
            if (StringUtils.isNotEmpty((String)request.getAttribute("areaFilterCode")) &&
                (request.getAttribute("areaFilterAvailable") != null)) {
                buf.append(" \t getAreaFilter(); ");
            }
            // Quotes are turned into &quot; before the strings are stored in hidden inputs; the
            // caller's onSubmitScript then runs just before the form is submitted.
            buf.append("   if(result == 'true'){\n   search_value = search_value.split('\"').join('&quot;'); \n   mulSearchPopValue = mulSearchPopValue.split('\"').join('&quot;'); \n   document.getElementById('mulSearchValue').value = search_value;\n   document.getElementById('mulSearchPopValue').value = mulSearchPopValue;\n   document.getElementById('mulSearchPopName').value = mulSearchPopName;\n" +
                       ((onSubmitScript != null) ? (onSubmitScript + "\n") :
                        "") + "   document.forms[1].submit();    }" +
                       "  }\n</script>\n");
            buf.append("<script type=\"text/javascript\">   function validateFields(){      var row_count=document.getElementById('searchTable').rows.length;\n      for(i=1;i<=row_count;i++){\n          var select_search = document.getElementById('search_'+i).value ;\n          var input_value = document.getElementById('valuefield_'+i).value;\n      }\n     return true;\n   }\n</script>");
            // Only this branch writes buf to out; for any other isAdvancedSearch value the scripts
            // built above are discarded.
            if ("true".equalsIgnoreCase(isAdvancedSearch)) {
                String mulSearchValue = request.getParameter("mulSearchValue");
                String mulSearchPopValue =
                    request.getParameter("mulSearchPopValue") == null ? "" :
                    request.getParameter("mulSearchPopValue");
                String mulSearchPopName =
                    request.getParameter("mulSearchPopName") == null ? "" :
                    request.getParameter("mulSearchPopName");
                // With no previous condition string, the restore strings are cleared too, so no
                // stale rows are rebuilt from a partial submit.
                if (mulSearchValue != null && mulSearchValue.length() > 0) {
                    if (mulSearchValue.indexOf('\"') >= 0) {
                        mulSearchValue =
                                mulSearchValue.replaceAll("\"", "&quot;");
                    }
                } else {
                    mulSearchPopValue = "";
                    mulSearchValue = "";
                    mulSearchPopName = "";
                }
                if (mulSearchPopValue != null &&
                    mulSearchPopValue.indexOf('\"') >= 0) {
                    mulSearchPopValue =
                            mulSearchPopValue.replaceAll("\"", "&quot;");
                }
                buf.append("<input type=\"hidden\" name=\"mulSearchValue\" id=\"mulSearchValue\" value=\"" +
                           mulSearchValue + "\" />");
                buf.append("<input type=\"hidden\" name=\"mulSearchPopValue\" id=\"mulSearchPopValue\" value=\"" +
                           mulSearchPopValue + "\" />");
                buf.append("<input type=\"hidden\" name=\"mulSearchPopName\" id=\"mulSearchPopName\" value=\"" +
                           mulSearchPopName.replaceAll("\"", "&quot;") + "\" />");
                // count starts empty and is filled by addNewRow with the highest row order
                // created.
                buf.append("<input type=\"hidden\" name=\"count\" id=\"count\" value=\"\" />");
                // Constrained reports get a jQuery dialog body with a localised title, while
                // unconstrained ones get an absolutely positioned panel with its own heading row.
                if (!reportId.equalsIgnoreCase("-1")) {
                    String advancedSearchTitle =
                        Lang.get("reports.common.advanced_search");
                    buf.append("<div id=\"advanced\" style=\"z-index:1;min-height: 108px;display:none;\" title=\"" +
                               advancedSearchTitle +
                               "\"> \n<table id=\"searchTable\" style=\"border:#3170aa solid 1px\" width=\"580\"><tbody> \n");
                } else {
                    buf.append("<div id=\"advanced\" style=\"display:none;position:absolute;left:300px;top:160px;z-index:1;\" class=\"cat-filter\"> \n<table id=\"searchTable\" style=\"border:#3170aa solid 1px\" width=\"580\" class=\"cat-filter\"><tbody> \n");
                    buf.append(" <tr> <td height=\"20\" class=\"adv-search\" colspan=\"6\">Advanced Search</td></tr>");
                }
                String searchLabel = Lang.get("reports.common.search");
                String clearLabel = Lang.get("reports.common.advancedsearch.clear");
                String closeLabel = Lang.get("reports.common.advancedsearch.close");
                buf.append("</tbody></table>\n");
                buf.append("<table width=\"580\" style=\"border:#3170aa solid 1px\">\n<tbody><tr>\n<td align=\"center\">\n<input name=\"Filter\" onclick=\"addMultipleFilterSearch()\" class=\"formStylebuttonAct\" type=\"button\" value=\"" +
                           searchLabel +
                           "\"/>&nbsp;\n<input name=\"Clear\" onclick=\"clearFields()\" class=\"formStylebuttonAct\" type=\"button\" value=\"" +
                           clearLabel + "\"/>&nbsp;\n");
                if (!reportId.equalsIgnoreCase("-1")) {
                    buf.append("<input name=\"Close\" onclick=\"jQuery( '#advanced' ).dialog( 'close' );advancedSearch('close');\" class=\"formStylebuttonAct\" type=\"button\"  value=\"" +
                               closeLabel + "\"/>&nbsp;\n");
                } else {
                    buf.append("<input name=\"Close\" onclick=\"advancedSearch('close');\" class=\"formStylebuttonAct\" type=\"button\"  value=\"Close\"/>&nbsp;\n");
                }
                buf.append("</td></tr> </tbody>\n");
                buf.append("</table>\n </div>\n");
                // Marks the request so that a generateSearch called later renders the
                // advanced-search toggle.
                request.setAttribute("AdvancedSearch_available", "yes");
                buf.append("<script type=\"text/javascript\"> \n");
                // One empty row is always created first; loadValToSearch then fills it and adds
                // further rows for each stored condition.
                buf.append(" var adv_search_rowc =0;  addNewRow('searchTable');\n   function loadmulSearchPopValue() { ");
                buf.append("var data = document.getElementById('mulSearchPopValue').value ; \n");
                buf.append("var splData = data.split('##');\n");
                // The loop stops at the first empty segment, so the trailing "##" of the stored
                // string does not create an extra row.
                buf.append("for( var p=0; (data!='' && splData[p]!='' && p<splData.length) ; p++) { \n");
                buf.append(" var valsp = splData[p];\n ");
                buf.append(" var tmp = valsp.split('$'); var kval = p+1; \n");
                buf.append(" loadValToSearch( tmp[0], tmp[1], tmp[2], tmp[3], kval );\n");
                buf.append("  } } loadmulSearchPopValue() ; ");
                buf.append("</script>");
                out.write(buf.toString());
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "exception", ex);
        }
    } // end of multipleSearchFilter

    // Writes the vertical and category search filter
    public static void categoryFilter(JspWriter out, HttpServletRequest req) {
        // Writes a collapsible category picker: a vertical dropdown when more than one active
        // vertical exists, then one autocomplete input per category of the chosen vertical. Errors
        // are logged and the first result set is closed in finally.
        ResultSet typerset = null;
        String verticalId = "";
        try {
            // for vertical
            out.write(" <div id=\"categoryopen\" style=\"display:block\">");
            out.write(" <a href=\"javascript:DoSomething('open');\"  class=\"hyperlinkblack\" ><img src=\"images/down.gif\" border=\"0\"><b>&nbsp;Category Search</b></a> ");
            out.write("</div>");
            out.write(" <div id=\"categoryclose\" style=\"display:none\">");
            out.write(" <a href=\"javascript:DoSomething('close');\"  class=\"hyperlinkblack\" ><img src=\"images/up.gif\" border=\"0\"><b>&nbsp;Close Category Search</b></a> ");
            out.write("</div>");
            out.write(" <script> ");
            out.write(" function DoSomething(type){ ");
            out.write(" if (type == 'open') { ");
            out.write("document.getElementById('CategoryList').style.display='block';\n");
            out.write("document.getElementById('categoryclose').style.display='block';\n");
            out.write("document.getElementById('categoryopen').style.display='none';\n");
            out.write("} else { ");
            out.write("document.getElementById('CategoryList').style.display='none';\n");
            out.write("document.getElementById('categoryclose').style.display='none';\n");
            out.write("document.getElementById('categoryopen').style.display='block';\n");
            out.write("}");
            out.write("} </script> ");
            String typeQry =
                " SELECT VERTICAL_ID,VERTICAL_DESC FROM HQ_VERTICAL_MAST WHERE STATUS='ACTIVE' ";
            // The count and the rows come from two separate queries; the count alone decides
            // whether the dropdown is drawn.
            int catResCount = DatabaseUtil.getResultCount(typeQry);
            typerset = DatabaseUtil.getResultSet(typeQry);
            String selectedType =
                req.getParameter("verticallist");
            out.write("<div id=\"CategoryList\" style=\"display:none\">");
            out.write("<table> ");
            if (catResCount > 1) {
                out.write(" <tr><td class=\"fontBlackBold\"> Choose Vertical : </td>\n ");
                out.write("<td> <select class=\"selectStyleBorder\" name=\"verticallist\" id=\"verticallist\" onchange=\"javascript:catListValues();\">\n ");
                out.write("<option value=\"0\" > Select.. </option>");
            }
            while (typerset.next()) {
                String selected = "";
                // After the loop verticalId holds the last vertical read; with a single vertical
                // that is its only id, which later selects the categories.
                verticalId = typerset.getString("VERTICAL_ID");
                String area_name = typerset.getString("VERTICAL_DESC");
                if ((verticalId != null) &&
                    verticalId.equalsIgnoreCase(selectedType)) {
                    selected = "selected";
                }
                if (catResCount > 1)
                    out.write("<option " + selected + " value=\"" +
                              verticalId + "\" >" + area_name +
                              "</option>");
            }
            DatabaseUtil.closeResultSet(typerset);
            typerset = null;

            if (catResCount > 1) {
                out.write("</select></td></tr>");
                out.write("</table>");
            }
            // vId carries the chosen vertical between submits; catListValues copies the dropdown
            // value into it and submits the second form.
            String vId = req.getParameter("verticallist") == null ? "" :
                         req.getParameter("verticallist");
            out.write(" <input type=\"hidden\" id=\"verticalId\" name=\"verticalId\" value=\"" +
                      verticalId + "\"> ");
            out.write(" <input type=\"hidden\" id=\"vId\" name=\"vId\" value=\"" +
                      vId.replaceAll("\"", "&quot;") + "\"> ");
            out.write(" <script> ");
            out.write(" function catListValues(){\n ");
            out.write(" var vertId = $('verticallist').value; ");
            out.write(" $('vId').value = vertId; ");
            out.write(" document.forms[1].submit();");
            out.write(" }\n");
            out.write("if($('vId') != null || $('vId').value != '' ){");
            out.write(" DoSomething('open'); } ");
            out.write(" if($('vId') == null || $('vId').value == '' ){");
            out.write(" DoSomething('close'); } ");
            out.write("</script>");
            // category
            String catFilter = "";
            // The vertical id from the request goes into the category query only when it is an
            // integer; otherwise code 0 is used.
            String vertical = req.getParameter("vId");
            // only a numeric vertical id goes into the query
            if (vertical != null && vertical.trim().matches("-?\\d+")) {
                catFilter = " AND MAIN_CAT_CODE=" + vertical;
            } else {
                catFilter = " AND MAIN_CAT_CODE=0";
            }

            // With exactly one active vertical its id overrides any request value.
            if (catResCount == 1) {
                catFilter = " AND MAIN_CAT_CODE=" + verticalId;
            }
            String catSql =
                " SELECT A_ID,A_DESC FROM HQ_ITEM_ATT_MAST WHERE IS_CAT='C' " +
                catFilter + " ORDER BY LIST_ORDER ASC ";
            ResultSet catrset = DatabaseUtil.getResultSet(catSql);
            out.write("<div id=\"catList\" style=\"display:block\"");
            out.write("<table>");
            out.write("<tr>");
            // Each category gets a hidden listId field that receives the chosen code, and a
            // visible listName field that drives the autocomplete; both are refilled from the
            // request.
            while (catrset.next()) {
                String catId = catrset.getString("A_ID");
                String catDesc = catrset.getString("A_DESC");
                String catNameValue =
                    req.getParameter("listId" + catId);
                if (catNameValue == null)
                    catNameValue = "";
                String cateNameIdVal =
                    req.getParameter("listName" + catId);
                if (cateNameIdVal == null)
                    cateNameIdVal = "";
                out.write("<td class=\"fontBlackBold\">" + catDesc +
                          " : </td>");
                out.write(" <td class=\"fontBlackBold\">");
                out.write("<input type=\"hidden\" name=\"aId" + catId +
                          "\" id=\"aId" + catId + "\" value=\"" + catId +
                          "\"> \n");
                out.write("<input type=\"hidden\" name=\"listId" + catId +
                          "\" id=\"listId" + catId + "\" value=\"" +
                          catNameValue.replaceAll("\"", "&quot;") + "\"> \n");

                out.write("<input class=\"form-autocomplete\" name=\"listName" +
                          catId + "\" id=\"listName" + catId +
                          "\" value=\"" + cateNameIdVal.replaceAll("\"", "&quot;") + "\"> \n");

                out.write(" <script type=\"text/javascript\">");
                out.write(" new AjaxJspTag.Autocomplete(\"/RayMedi_HQ/commonAjaxServlet.view?ajaxid=category_list\", {");
                out.write(" minimumCharacters: \"1\",");
                out.write(" parameters: \"seed={listName" + catId +
                          "},aId={aId" + catId + "}");
                out.write(" \",progressStyle: \"throbbing\" ");
                out.write(" ,target: \"listId" + catId + "\",");
                out.write(" className: \"autocomplete\",");
                out.write(" source: \"listName" + catId + "\" ");
                out.write(" })");
                out.write(" </script>");
                out.write("</td>");
            }
            DatabaseUtil.closeResultSet(catrset);
            out.write("</tr>");
            out.write("</table>");
            out.write("</div>");
            out.write("</div>");
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "exception", ex);
        } finally {
            if (typerset != null) {
                DatabaseUtil.closeResultSet(typerset);
            }
        }
    } // end of categoryFilter

    /**
     * The area setters and getters below read and write shared static fields, so values cross
     * request boundaries.
     */
    public static void setAreaTypeValues(String area_type_values) {
        areaTypeValues = area_type_values;
    }

    public static String getAreaTypeValues() {
        return areaTypeValues;
    }

    public static void setAreaNameValues(String area_name_values) {
        areaNameValues = area_name_values;
    }

    public static String getAreaNameValues() {
        return areaNameValues;
    }

    /**
     * The overload chain defaults to escaping quotes and no custom name.
     */
    public static String getCustomizedColumnName(String column_name) {
        return getCustomizedColumnName(column_name, false);
    }

    public static String getCustomizedColumnName(String column_name,
                                                 String custom_column_name) {
        return getCustomizedColumnName(column_name, false,
                                       custom_column_name);
    }

    public static String getCustomizedColumnName(String column_name,
                                                 boolean requireActualValue) {
        return getCustomizedColumnName(column_name, requireActualValue, null);
    }

    // requireActualValue keeps double quotes instead of escaping them
    public static String getCustomizedColumnName(String column_name,
                                                 boolean requireActualValue,
                                                 String custom_column_name) {
        // A custom name is used when getNullCheckedValue returns non-null for it; otherwise the
        // column name is kept.
        String customColumnName = null;
        if (CommonReportUtil.getNullCheckedValue(custom_column_name) !=
            null) {
            customColumnName = custom_column_name;
        } else {
            customColumnName = column_name;
        }
        // Without requireActualValue, quotes become &quot;, so 'Sales "Net"' turns into 'Sales
        // &quot;Net&quot;'. In every other case, including a quote-free name with
        // requireActualValue false, existing &quot; entities are turned back into quotes.
        if (!requireActualValue &&
            customColumnName != null && customColumnName.indexOf('\"') >=
            0) {
            customColumnName =
                    customColumnName.replaceAll("\"", "&quot;");
        } else if (customColumnName != null &&
                   customColumnName.indexOf("&quot;") >= 0) {
            customColumnName =
                    customColumnName.replaceAll("&quot;", "\"");
        }
        return customColumnName;
    }

    /**
     * Only for the DE base product, and only when the session has no dsname yet, reads the default
     * company code from project properties. A code other than C1 stores a data source name in the
     * session, so C2 gives "jdbc/c2db", while C1 stores null. The company name is then refreshed.
     */
    public static void defaultCompanyProcess(HttpServletRequest req) {
        if (!"DE".equalsIgnoreCase(ConnectionUtil.baseProduct))
            return;

        HttpSession session = null;
        String currentDsName = null;

        // A null request skips the session steps, while the default company name is still looked
        // up.
        if (req != null) {
            session = req.getSession();
            currentDsName = (String)session.getAttribute("dsname");
        }

        if (CommonReportUtil.getNullCheckedValue(currentDsName) !=
            null) {
            // data source already set
            return;
        }

        ResultSet rset = null;
        try {
            String currentCmpCode = null;
            String settingName = "DEFAULT_COMPANY_CODE";
            String sql =
                "select PROP_VALUE from PROJECT_PROPERTIES where PROP_NAME = '" +
                settingName + "'";
            rset = DatabaseUtil.getResultSet(sql);
            if (rset.next()) {
                currentCmpCode = rset.getString("PROP_VALUE");
            }
            DatabaseUtil.closeResultSet(rset);
            rset = null;

            if ((currentCmpCode =
                 CommonReportUtil.getNullCheckedValue(currentCmpCode)) ==
                null) {
                // A missing or empty property falls back to company code C1.
                currentCmpCode = "C1";
            }

            if (session != null) {
                String requestCompCode = currentCmpCode;
                HttpSession mysession = session;
                String requestDsName = null;
                String companyCode = null;
                if (!"C1".equalsIgnoreCase(requestCompCode)) {
                    companyCode = requestCompCode;
                }
                if (companyCode != null) {
                    String tempName = "jdbc/" + companyCode.toLowerCase();
                    requestDsName = tempName + "db";
                }
                mysession.setAttribute("dsname", requestDsName);
            }

            setDefaultCompanyNameFromCompanyCode(currentCmpCode);

        } catch (Exception e) {
            logger.log(Level.SEVERE, "exception", e);
        } finally {
            if (rset != null) {
                DatabaseUtil.closeResultSet(rset);
            }
        }
    }


    /**
     * Looks up the company name for a code and stores it in DEFAULT_COMPANY_NAME; an empty result
     * keeps the previous name, and errors are only logged.
     */
    public static void setDefaultCompanyNameFromCompanyCode(
                                                            String default_comp_code) {
        try {
            String sql =
                "select CNAME, CMPCODE from raymedi..WR_COMPANYMAST where CMPCODE = '" +
                default_comp_code + "'";
            String temp = DatabaseUtil.getString(sql);
            if ((temp =
                 CommonReportUtil.getNullCheckedValue(temp)) != null) {
                WebUtil.DEFAULT_COMPANY_NAME = temp;
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "exception", e);
        }
    } // end of setDefaultCompanyNameFromCompanyCode


    /**
     * Adds a fixed-width viewport meta tag when the session attribute IS_MOBILE is "true" in any
     * case.
     */
    public static void checkAndAddMobileTag(HttpServletRequest req,
                                            PrintWriter out) throws IOException {
        boolean is_mobile =
            "true".equalsIgnoreCase((String)req.getSession().getAttribute("IS_MOBILE"));
        if (is_mobile) {
            out.write("<meta name=\"viewport\" content=\"width=320,initial-scale=1.0,maximum-scale=1.0,user-scalable=no\">");
        }
    } // end of checkAndAddMobileTag

    /**
     * Keeps only the first value of each parameter name, because getParameter returns the first of
     * several values.
     */
    public static HashMap<String, String> getParamMap(HttpServletRequest request) {
        HashMap<String, String> map = new HashMap();
        Enumeration names = request.getParameterNames();
        while (names.hasMoreElements()) {
            String name = (String)names.nextElement();
            map.put(name, request.getParameter(name));
        }
        return map;
    }

    /**
     * Keeps ASCII letters, digits and the characters . - * _ : as they are, and writes every other
     * character as %XX per byte of the platform default encoding, so a space becomes "%20". A null
     * input throws.
     */
    public static String encodeURL(String input) {
        StringBuilder encoded = new StringBuilder(500);
        int length = input.length();
        for (int i = 0; i < length; i++) {
            char ch = input.charAt(i);
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') ||
                (ch >= '0' && ch <= '9') || ch == '.' || ch == '-' ||
                ch == '*' || ch == '_' || ch == ':') {
                encoded.append(ch);
            } else {
                // percent-encode each byte of the character
                byte[] bytes = new String(new char[] { ch }).getBytes();
                for (int j = 0; j < bytes.length; j++) {
                    encoded.append('%');
                    // The high four bits and then the low four bits each pick one uppercase hex
                    // digit, so byte 0x2F is written as "2F".
                    encoded.append("0123456789ABCDEF".charAt((bytes[j] & 0xf0) >> 4));
                    encoded.append("0123456789ABCDEF".charAt(bytes[j] & 0xf));
                }
            }
        }
        return encoded.toString();
    }

    /**
     * Runs the query and writes one option per row, with the first column as the value and the
     * second as the label; the option whose value equals default_value in any case is marked
     * selected. Errors are rethrown after the result set and connection are closed.
     */
    public static void generateSelectTag(JspWriter out, String name, String sql,
                                         String default_value) throws Exception {
        Connection conn = null;
        ResultSet rset = null;
        try {
            conn = DatabaseUtil.getConnection();
            rset = DatabaseUtil.getResultSet(conn, sql);
            out.write("<select name=" + name + ">");
            while (rset.next()) {
                String str1 = rset.getString(1);
                String str2 = rset.getString(2);
                out.write("<option value=\"" + str1 + "\"");
                if (str1.equalsIgnoreCase(default_value)) {
                    out.write(" selected=\"selected\" ");
                }
                out.write(">");
                out.write(str2);
                out.write("</option>");
                out.write(nl);
            }
            out.write("</select>");
        } catch (Exception e) {
            throw e;
        } finally {
            if (rset != null)
                try {
                    rset.close();
                } catch (Exception e1) {
                    logger.log(Level.SEVERE, "exception", e1);
                }
            if (conn != null)
                try {
                    conn.close();
                } catch (Exception e1) {
                    logger.log(Level.SEVERE, "exception", e1);
                }
        }
    }


    /**
     * Array form of the same tag, where each row holds value and label and default matching
     * ignores case.
     */
    public static void generateSelectTag(JspWriter out, String name,
                                         String[][] values,
                                         String default_value) throws Exception {
        out.write("<select name=" + name + ">");
        for (int i = 0; i < values.length; i++) {
            out.write("<option value=\"" + values[i][0] + "\"");
            if (values[i][0].equalsIgnoreCase(default_value)) {
                out.write(" selected=\"selected\" ");
            }
            out.write(">");
            out.write(values[i][1]);
            out.write("</option>");
            out.write(nl);
        }
        out.write("</select>");
    }

    /**
     * Command-line entry: "encodeurl <text>" logs the encoded text; any other first argument logs
     * a message and exits with status 1.
     */
    public static void main(String[] args) {
        if ("encodeurl".equalsIgnoreCase(args[0])) {
            String output = WebUtil.encodeURL(args[1]);
            logger.log(Level.INFO, "output=" + output);
        } else {
            logger.log(Level.INFO, "Invalid command ....");
            System.exit(1);
        }
    }

    /**
     * Asks the installed authorisation hook whether the request may see the sub menu; with no hook
     * installed, every request is allowed.
     */
    public static boolean isSubMenuAllowed(HttpServletRequest req) {
        if (authInterface != null) {
            return authInterface.isAuthorizedRequest(req);
        } else {
            logger.log(Level.INFO, "authutil is null");
            return true;
        }
    }

    //get loginId for showing in excel <SUMMARYINFO>
    public static String getLoginId(HttpServletRequest req) {
        // getSession creates a session when none exists, so the result is null for a new session
        // or one without LOGIN_ID.
        HttpSession session = req.getSession();
        String LoginId =
            (String)session.getAttribute("LOGIN_ID");
        return LoginId;
    }
}
