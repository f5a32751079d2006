/*
 * Renders the column chooser for a report's export or print view and posts the user's choice back
 * to commonExportPrintView.do. The request goes through _jspService: it writes stylesheets and
 * scripts, then runs two presence checks on the "closeWindow" and "Warning" attributes, and writes
 * client-side JavaScript that builds a checkbox table. It then asks CommonReportUtil for the
 * report's columns and turns each one into a JavaScript array entry. Last comes a form whose
 * hidden fields carry back the incoming parameters and the visible and hidden column lists. The
 * tag pools are created in _jspInit and released in _jspDestroy, and the helper methods borrow
 * handlers from them during each request.
 */
package org.apache.jsp.common.pages;

import com.rennero.raymedi.common.util.CommonReportUtil;
import com.rennero.raymedi.common.util.Lang;

import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceImports;

/**
 * Generated from /common/pages/commonExportPrintView.jsp by the Jasper Compiler.
 */
public final class commonExportPrintView_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  /**
   * One shared factory for the whole class; _jspService gets each request's page context from it
   * and hands it back in the finally block.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps the included fragment's path to its last-modified time in milliseconds, returned through
   * getDependants so the container can compare timestamps.
   */
  private static java.util.Map<String,Long> _jspx_dependants;

  /**
   * These two import sets are built once in the static block and returned unchanged by
   * getPackageImports and getClassImports.
   */
  private static final java.util.Set<String> _jspx_imports_packages;

  private static final java.util.Set<String> _jspx_imports_classes;

  static {
    _jspx_dependants = new java.util.HashMap<String,Long>(1);
    _jspx_dependants.put("/common/pages/jspf/common_include.jspf", Long.valueOf(1492669732000L));
    _jspx_imports_packages = new java.util.HashSet<String>();
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_classes = new java.util.HashSet<String>();
    _jspx_imports_classes.add("java.util.Iterator");
    _jspx_imports_classes.add("com.rennero.raymedi.common.util.Lang");
    _jspx_imports_classes.add("com.rennero.raymedi.common.util.WebUtil");
    _jspx_imports_classes.add("com.rennero.raymedi.commonweb.util.SQLUtil");
    _jspx_imports_classes.add("java.util.ArrayList");
    _jspx_imports_classes.add("com.rennero.raymedi.common.util.CommonReportUtil");
  }

  /**
   * Both lazily created fields are volatile so that the double-checked locking below publishes a
   * fully built object to other threads.
   */
  private volatile javax.el.ExpressionFactory _el_expressionfactory;
  private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

  public java.util.Map<String,Long> getDependants() {
    return _jspx_dependants;
  }

  public java.util.Set<String> getPackageImports() {
    return _jspx_imports_packages;
  }

  public java.util.Set<String> getClassImports() {
    return _jspx_imports_classes;
  }

  /**
   * The first null check avoids locking once the factory exists; the second check, made while
   * holding the lock, ensures that only the first thread to arrive assigns the field.
   */
  public javax.el.ExpressionFactory _jsp_getExpressionFactory() {
    if (_el_expressionfactory == null) {
      synchronized (this) {
        if (_el_expressionfactory == null) {
          _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
        }
      }
    }
    return _el_expressionfactory;
  }

  /**
   * Uses the same double-checked pattern as the expression factory, keyed on the servlet config.
   */
  public org.apache.tomcat.InstanceManager _jsp_getInstanceManager() {
    if (_jsp_instancemanager == null) {
      synchronized (this) {
        if (_jsp_instancemanager == null) {
          _jsp_instancemanager = org.apache.jasper.runtime.InstanceManagerFactory.getInstanceManager(getServletConfig());
        }
      }
    }
    return _jsp_instancemanager;
  }

  /**
   * The two rewrite helpers share the first pool and the two presence helpers share the second;
   * each helper returns its handler to the pool in a finally block.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_rewrite_page_nobody;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_logic_present_name;

  /**
   * Must run before any request, because the helper methods call get on these pools and would fail
   * on a null pool.
   */
  public void _jspInit() {
    _jspx_tagPool_rewrite_page_nobody = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_logic_present_name = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  public void _jspDestroy() {
    _jspx_tagPool_rewrite_page_nobody.release();
    _jspx_tagPool_logic_present_name.release();
  }

  // Escapes a value for output inside an HTML attribute; null stays null.
  private static String escapeHtml(String value) {
    if (value == null) {
      return null;
    }
    // Example: the input a"<b'c becomes a&quot;&lt;b&#39;c. The single quote must be escaped
    // because the hidden inputs below put their values in single-quoted attributes.
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char ch = value.charAt(i);
      switch (ch) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(ch);
      }
    }
    return sb.toString();
  }

  // Escapes a value for output inside a single-quoted JavaScript string literal; null stays null.
  private static String escapeJs(String value) {
    if (value == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char ch = value.charAt(i);
      switch (ch) {
        case '\\': sb.append("\\\\"); break;
        case '\'': sb.append("\\'"); break;
        case '"': sb.append("\\\""); break;
        case '<': sb.append("\\u003C"); break;
        case '>': sb.append("\\u003E"); break;
        case '&': sb.append("\\u0026"); break;
        case '\r': sb.append("\\r"); break;
        case '\n': sb.append("\\n"); break;
        case '\u2028': sb.append("\\u2028"); break;
        case '\u2029': sb.append("\\u2029"); break;
        default: sb.append(ch);
      }
    }
    return sb.toString();
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    // Any method other than GET, POST or HEAD gets a 405 response, unless the request arrives by
    // error dispatch.
    final java.lang.String _jspx_method = request.getMethod();
    if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method) && !javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET POST or HEAD");
      return;
    }

    final javax.servlet.jsp.PageContext pageContext;
    javax.servlet.http.HttpSession session = null;
    final javax.servlet.ServletContext application;
    final javax.servlet.ServletConfig config;
    javax.servlet.jsp.JspWriter out = null;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html");
      // Arguments: uncaught exceptions go to errorpage.jsp, a session is used, the buffer holds
      // 8192 characters, and it flushes automatically when full.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/common/pages/errorpage.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n<link type=\"text/css\" rel=\"stylesheet\" href=\"css/ajax.css\" />\n");
      // The request attribute is set after the tags are written, so a second inclusion within the
      // same request skips these scripts.
      if (request.getAttribute("hq_ajaxtags.js") == null) {
      out.write("\n<script type=\"text/javascript\" src=\"js/popup.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/prototype.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/ajaxtags.js\"></script>\n");
        request.setAttribute("hq_ajaxtags.js", "1");
      out.write('\n');
      }
      // The theme comes from the session. "W" links portalStyle.css directly, while "CP" and "EP"
      // build the link through the rewrite tag. Any other value, including a missing theme
      // (equalsIgnoreCase on null is false), falls through to style.css.
      if (request.getAttribute("hq_style.css") == null) {
        if("W".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))) {
      out.write("\n                <link href=\"css/aqua/portalStyle.css\" rel=\"stylesheet\" type=\"text/css\">\n");
  } else if("CP".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))) {
      out.write("\n                <link href=\"");
      // A true result means the tag asked for SKIP_PAGE, so the rest of the page is abandoned.
      if (_jspx_meth_rewrite_page_nobody_0(pageContext))
        return;
      out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
  } else if("EP".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))) { 
      out.write("\n                <link href=\"");
      if (_jspx_meth_rewrite_page_nobody_1(pageContext))
        return;
      out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
  } else { 
      out.write("\n<link href=\"css/aqua/style.css\" rel=\"stylesheet\" type=\"text/css\">\n    ");
 }
        request.setAttribute("hq_style.css", "1");
      }
      out.write("\n<link href=\"common_web/css/report-config.css\" rel=\"stylesheet\" type=\"text/css\">\n");
 String printerFriendlyImg = request.getParameter("PRINTER_FRIENDLY"); 
      out.write('\n');
      out.write("\n\n\n\n\n\n");
      out.write("\n<link rel=\"stylesheet\" type=\"text/css\" media=\"all\" href=\"common_web/css/columnchooser.css\">\n<link rel=\"stylesheet\" href=\"css/jquery-ui.css\" type=\"text/css\" media=\"all\" />\n<script type=\"text/javascript\" src=\"common_web/js/jquery.min.js\"></script>\n    <script type=\"text/javascript\" src=\"common_web/js/jquery-ui.min.js\"></script>\n");
 // If "closeWindow" is present in any scope, a script is written that shows a saved message, calls
 // parent.pageButton(-1) and closes the parent dialog.
 if(_jspx_meth_logic_present_0(pageContext)) return;
      out.write('\n');
      out.write('\n');
      out.write('\n');
 if(_jspx_meth_logic_present_2(pageContext)) return;
      // In the script that follows, each _viewObjects entry is an array of [column name, column
      // key, visible flag as 'true' or 'false', display title]. initColumnRemove stores the array
      // and the inline flag, clears the highlighted row and renders the table.
      out.write("\n<script>\n    var _viewObjects = null;\nvar _isInline;\nfunction initColumnRemove(viewObjs, doc, isInline){\nthis._viewObjects = viewObjs;\nthis._isInline = isInline;\ncurrentId = null;\ncreateAndShowColumns(doc);\n}\nvar currentId = null;\nfunction createAndShowColumns(doc){\nvar ccTable = \"\";\n");
String selectAll=Lang.get("reports.common.select_all") ;
      // Inline mode renders a plain table. Otherwise a header row is added with the select-all
      // checkbox and the localized label.
      out.write("\nif (this._isInline){\nccTable = ccTable.concat(\"<table cellspacing='0' cellpadding='2' width='100%'>\");\n}else{\nccTable = ccTable.concat(\"<table cellspacing='0' class='ccListTable'><tr>\");\nccTable = ccTable.concat(\"<td class='ccListHeader'><input type='checkbox' onClick='checkAll()' name='all' id='all' /></td>\");\nccTable = ccTable.concat(\"<td class='ccListHeader' colspan='2'>");
      out.print(selectAll);
      // Each row's checkbox gets the id name_INP, and the row whose name equals currentId gets the
      // ccSelected class. After rendering, allCheck ticks the header box only when every row is
      // checked.
      out.write("</td></tr>\");\n}\n// ccTable = ccTable.concat(\"<table cellspacing='0' class='ccListTable'><tr><td class='ccListHeader' colspan='2'>Columns</td></tr>\");\nvar count = _viewObjects.length;\nfor(var i=0; i<count;i++){\nvar obj = _viewObjects[i];\nvar isVisible = obj[2];\nvar cssName = \"ccNotSelected\";\n\nif(currentId != null && currentId == obj[0]){\ncssName = \"ccSelected\";\n}\nccTable = ccTable.concat(\"<TR><td class='\"+cssName+\"' width='20'><input type='checkbox' onClick='selectedColumn(this, true)' column='\" + obj[0] + \"' name='\" + obj[0] + \"' id='\" + obj[0] + \"_INP' value='\" + obj[1] + \"' index='\" + i + \"'\");\nif(isVisible == 'true'){\nccTable = ccTable.concat(\" checked\");\n}\nccTable = ccTable.concat(\"/></td><td onClick='selectedColumn(this)' class='\" + cssName + \"' column='\" + obj[0] + \"' id='\"+obj[0]+\"_COL' index='\"+i+\"'>\" + obj[3] + \"</td></tr>\");\n}\nccTable = ccTable.concat(\"</table>\");\nif(doc == null){\ndocument.getElementById('ccTable').innerHTML = ccTable;\n}\nelse {\ndoc.getElementById('ccTable').innerHTML = ccTable;\n}\nallCheck();\n");
      // selectedColumn copies a checkbox change into the flag of the matching entry, records the
      // highlighted column and redraws. getColumnValue splits the entries by flag. Example:
      // ["Name","NAME","true",…] and ["Age","AGE","false",…] give VIEW_LIST "Name###NAME;",
      // HIDE_LIST "Age###AGE;" and PRINT_VIEW_LIST "Name,".
      out.write("}\n\nfunction selectedColumn(obj, isCheckbox){\nvar reqId = obj.getAttribute('column');\nif(isCheckbox){\nif(obj.checked == true){\nvar count = _viewObjects.length;\nfor(var i=0; i<count;i++){\nvar curObj = _viewObjects[i];\nif(curObj[0] == reqId){\ncurObj[2] = 'true'\n}\n}\n}\nif(obj.checked == false){\nvar count = _viewObjects.length;\nfor(var i=0; i<count;i++){\nvar curObj = _viewObjects[i];\nif(curObj[0] == reqId){\ncurObj[2] = 'false';\n}\n}\n}\n}\ncurrentId = reqId;\ncreateAndShowColumns();\n}\n\nfunction getColumnValue(sel_name,hide_name,print_name) {\n\tvar sel_obj=document.getElementById(sel_name);\n\tvar hide_obj=document.getElementById(hide_name);\n    var print_obj=document.getElementById(print_name);\n\n\tvar sel_str=\"\";\n\tvar hide_str=\"\";\n    var print_str=\"\";\n\n\tvar count = _viewObjects.length;\n\n\tfor(var i = 0; i < count; i++){\n\t\tvar curObj = _viewObjects[i];\n                if(curObj[2]=='true'){\n                        sel_str= sel_str.concat(curObj[0]);\n\t\t\tsel_str= sel_str.concat(\"###\");\n\t\t\tsel_str= sel_str.concat(curObj[1]);\n\t\t\tsel_str= sel_str.concat(\";\");\n");
      // An empty selection shows an alert and returns false, so the form is not submitted;
      // otherwise the tableview form is posted.
      out.write("                        print_str=print_str.concat(curObj[0]);\n                        print_str= print_str.concat(\",\");\n                }else{\n                    hide_str= hide_str.concat(curObj[0]);\n\t\t\thide_str= hide_str.concat(\"###\");\n\t\t\thide_str= hide_str.concat(curObj[1]);\n\t\t\thide_str= hide_str.concat(\";\");\n                }\n\n\n\t}\n\tsel_obj.value=sel_str;\n        hide_obj.value=hide_str;\n        print_obj.value=print_str;\n        if(sel_obj.value==''){\n          alert('Please Select atleast One Column');\n          //window.parent.jQuery('#settingsDiv').dialog('close');\n          //window.parent.jQuery('#settingsDiv').open();\n          return false;\n        }\n        document.tableview.submit();\n         \n\n //alert('sel_str='+sel_str);\n //alert('hide_str='+hide_str);\n}\n\n// For check all option : Tq\nfunction checkAll(){\n  var count = _viewObjects.length;\n  var all = document.getElementById('all');\n  var isChecked = all.checked;\n  if(isChecked){\n    for(i=0 ; i<count ; i++){\n      var obj_true = _viewObjects[i];\n");
      // checkAll sets every row checkbox and every flag to match the header box. allCheck only
      // ever ticks the header box and never clears it.
      out.write("      document.getElementById(obj_true[0] + '_INP').checked = true;\n      obj_true[2] = 'true';\n    }\n  }else{\n    for(i=0 ; i<count ; i++){\n      var obj_false = _viewObjects[i];\n      document.getElementById(obj_false[0] + '_INP').checked = false;\n      obj_false[2] = 'false';\n    }\n  }\n}\n\nfunction allCheck(){\n  var count = _viewObjects.length;\n  for(i=0 ; i<count ; i++){\n      var obj_true = _viewObjects[i];\n      var toCheck = 'Yes';\n      var isChecked = document.getElementById(obj_true[0] + '_INP').checked;\n      if(isChecked == false){\n        toCheck = 'No';\n        break;\n      }\n    }\n  if(toCheck == 'Yes'){\n    document.getElementById('all').checked = true;\n  }\n}\n\n</script>\n");
     // Any of these parameters may be null. JspWriter.print writes a null string as the text null,
     // so a missing parameter comes back in its hidden field as null.
     String reportid = request.getParameter("reportid");
    String actionName= request.getParameter("actionName");
    String tableid= request.getParameter("tableid");
    String dsname= request.getParameter("dsname");
    String productId= request.getParameter("productId");

    // Restores the ampersands that callers encode as "@@@"; for example, a.do?x=1@@@y=2 becomes
    // a.do?x=1&y=2.
    if(actionName!=null){
    actionName=actionName.replaceAll("@@@","&");

    }
    ArrayList obj = new ArrayList();
    // The loop below requires a non-null list whose elements are String arrays of at least three
    // entries; index 0 is the name, 1 the key and 2 the visibility.
    obj =  CommonReportUtil.setColumnPrintForView(reportid,request,productId,actionName);
      out.write("\n\n<div id=\"chooserTable\">\n<form name=\"tableview\" action=\"commonExportPrintView.do\" method=\"post\">\n<table border=\"0\" align=\"center\" cellpadding=\"0\" cellspacing=\"0\" class=\"ccListTableInline\"><tr><td width=\"80%\"> <div id='ccTable'></div></td>\n</tr></table>\n<script>\nvar list = new Array();\n");
 for(int i=0; i<obj.size(); i++) {
    String[] temp = (String[])obj.get(i);
	
	// Carriage returns and line feeds are removed from the name before it is written into a
	// JavaScript string literal.
	temp[0] = temp[0].replaceAll("\r","");
	temp[0] = temp[0].replaceAll("\n","");

    String isVisible="false";
    // Any case of "true" counts as visible, and anything else, including null, becomes "false", so
    // the client only ever sees the two exact strings the script compares.
    if("true".equalsIgnoreCase(temp[2])) {
     isVisible="true";
    }
    String temp4 = "";

	// Both outlet key spellings get the fixed title "OUTLET ID" instead of the title computed from
	// the key.
	if(temp[1].equalsIgnoreCase("RETAILOUTLETID") || temp[1].equalsIgnoreCase("RETAIL_OUTLET_ID")) {
         temp4 = "OUTLET ID";
	} else {
	     temp4 = CommonReportUtil.getTitleForDisplay(temp[1]);	
	}
     
      // Writes one list[i] = new Array(...) statement per column. Apostrophes in the name are
      // first turned into "@#%" and then the value is JavaScript-escaped, as are the key and the
      // title.
      out.write("\n  // list[");
      out.write("','true');\n  list[");
      out.print(i);
      out.write("] = new Array('");
      out.print(escapeJs(temp[0].replaceAll("'","@#%")) );
      out.write("','");
      out.print(escapeJs(temp[1]) );
      out.write("','");
      out.print(isVisible );
      out.write("','");
      out.print(escapeJs(temp4) );
      out.write("');\n");
  }

      // false selects non-inline mode, so the table gets the select-all header row.
      out.write("\n      initColumnRemove(list, document,false);\n</script>\n\n    ");
// Both hidden fields are written only when cnamelist is set. ctitlelist goes through
// String.valueOf, so a missing value is written as null.
if(request.getAttribute("cnamelist") != null) {
      out.write("\n<input type = \"hidden\" name = \"cnamelist\" value = '");
      out.print(escapeHtml(String.valueOf(request.getAttribute("cnamelist"))));
      out.write("'>\n<input type = \"hidden\" name = \"ctitlelist\" value = '");
      out.print(escapeHtml(String.valueOf(request.getAttribute("ctitlelist"))));
      out.write("'>\n");
 }
      out.write("\n\n");
 // Localized labels for the Save and Cancel buttons.
 String viewBtnLabel=Lang.get("reports.button.save");
String chBtnLabel=Lang.get("reports.button.cancel");
      out.write("\n\n<input type = \"hidden\" name = \"reportid\" value = '");
      out.print(escapeHtml(reportid));
      out.write("'>\n<input type = \"hidden\" name = \"actionName\" value = '");
      out.print(escapeHtml(actionName));
      out.write("'>\n<input type = \"hidden\" name = \"tableid\" value = '");
      out.print(escapeHtml(tableid));
      out.write("'>\n<input type = \"hidden\" name = \"dsname\" value = '");
      out.print(escapeHtml(dsname));
      out.write("'>\n<input type = \"hidden\" name = \"productId\" value = '");
      out.print(escapeHtml(productId));
      // The three list fields are written empty and only filled by getColumnValue when Save is
      // clicked.
      out.write("'>\n<input type=\"hidden\" id=\"VIEW_LIST\" name=\"VIEW_LIST\" value=\"\">\n<input type=\"hidden\" id=\"HIDE_LIST\" name=\"HIDE_LIST\" value=\"\">\n<input type=\"hidden\" id=\"PRINT_VIEW_LIST\" name=\"PRINT_VIEW_LIST\" value=\"\">\n<table><tr><td colspan=\"2\" class=\"ccBtnPanel\"> <input name=\"button\" type=\"button\" class=\"formStylebuttonAct\" value=\"");
      out.print(viewBtnLabel);
      out.write("\" onClick=\"return getColumnValue('VIEW_LIST','HIDE_LIST','PRINT_VIEW_LIST');\">\n<input name=\"Submit2\" type=\"button\" class=\"formStylebuttonAct\" value=\"");
      out.print(chBtnLabel);
      // Cancel only closes the dialog in the parent window and posts nothing.
      out.write("\" onClick=\"window.parent.jQuery('#settingsDiv').dialog('close');\"> </td></tr></table></form></div>\n");
    } catch (java.lang.Throwable t) {
      // A SkipPageException just ends the page. Any other error clears the unsent buffer, or
      // flushes it if the response is already committed, and is then handed to the error page.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0) {
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        }
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path, including the early returns, so the page context is always given back
      // to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Builds a context-relative URL for the stylesheet and writes it at the current output position.
   * It returns true only when the tag's end asks to skip the rest of the page.
   */
  private boolean _jspx_meth_rewrite_page_nobody_0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  rewrite:page
    org.apache.struts.taglib.html.RewriteTag _jspx_th_rewrite_page_0 = (org.apache.struts.taglib.html.RewriteTag) _jspx_tagPool_rewrite_page_nobody.get(org.apache.struts.taglib.html.RewriteTag.class);
    try {
      _jspx_th_rewrite_page_0.setPageContext(_jspx_page_context);
      _jspx_th_rewrite_page_0.setParent(null);
      _jspx_th_rewrite_page_0.setPage("/css/aqua/portalStyle.css");
      int _jspx_eval_rewrite_page_0 = _jspx_th_rewrite_page_0.doStartTag();
      if (_jspx_th_rewrite_page_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
      return false;
    } finally {
      _jspx_tagPool_rewrite_page_nobody.reuse(_jspx_th_rewrite_page_0);
    }
  }

  /**
   * Same as the previous helper, with its own pooled handler and the same stylesheet path.
   */
  private boolean _jspx_meth_rewrite_page_nobody_1(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  rewrite:page
    org.apache.struts.taglib.html.RewriteTag _jspx_th_rewrite_page_1 = (org.apache.struts.taglib.html.RewriteTag) _jspx_tagPool_rewrite_page_nobody.get(org.apache.struts.taglib.html.RewriteTag.class);
    try {
      _jspx_th_rewrite_page_1.setPageContext(_jspx_page_context);
      _jspx_th_rewrite_page_1.setParent(null);
      _jspx_th_rewrite_page_1.setPage("/css/aqua/portalStyle.css");
      int _jspx_eval_rewrite_page_1 = _jspx_th_rewrite_page_1.doStartTag();
      if (_jspx_th_rewrite_page_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
      return false;
    } finally {
      _jspx_tagPool_rewrite_page_nobody.reuse(_jspx_th_rewrite_page_1);
    }
  }

  /**
   * Writes its script body only when an attribute named "closeWindow" is found. It repeats the
   * body while doAfterBody returns EVAL_BODY_AGAIN, and returns true when the end tag asks to skip
   * the page.
   */
  private boolean _jspx_meth_logic_present_0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  logic:present
    org.apache.struts.taglib.logic.PresentTag _jspx_th_logic_present_0 = (org.apache.struts.taglib.logic.PresentTag) _jspx_tagPool_logic_present_name.get(org.apache.struts.taglib.logic.PresentTag.class);
    try {
      _jspx_th_logic_present_0.setPageContext(_jspx_page_context);
      _jspx_th_logic_present_0.setParent(null);
      _jspx_th_logic_present_0.setName("closeWindow");
      int _jspx_eval_logic_present_0 = _jspx_th_logic_present_0.doStartTag();
      if (_jspx_eval_logic_present_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          out.write("\n    <script>\n\t\t\talert('Saved Successfully');\n\t\t    parent.pageButton(-1);\n            window.parent.jQuery(\"#settingsDiv\").dialog(\"close\");\n    </script>\n");
          int evalDoAfterBody = _jspx_th_logic_present_0.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_logic_present_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
      return false;
    } finally {
      _jspx_tagPool_logic_present_name.reuse(_jspx_th_logic_present_0);
    }
  }

  /**
   * Same presence check as the helper above, keyed on the attribute "Warning"; when it is found,
   * the script block below is written.
   */
  private boolean _jspx_meth_logic_present_2(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  logic:present
    org.apache.struts.taglib.logic.PresentTag _jspx_th_logic_present_2 = (org.apache.struts.taglib.logic.PresentTag) _jspx_tagPool_logic_present_name.get(org.apache.struts.taglib.logic.PresentTag.class);
    try {
      _jspx_th_logic_present_2.setPageContext(_jspx_page_context);
      _jspx_th_logic_present_2.setParent(null);
      _jspx_th_logic_present_2.setName("Warning");
      int _jspx_eval_logic_present_2 = _jspx_th_logic_present_2.doStartTag();
      if (_jspx_eval_logic_present_2 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          out.write("\n\t<script>\n       //alert(\"Please Select atleast One Column\");\n       //window.parent.jQuery('#settingsDiv').dialog('close');\n    </script>\n");
          int evalDoAfterBody = _jspx_th_logic_present_2.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_logic_present_2.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
      return false;
    } finally {
      _jspx_tagPool_logic_present_name.reuse(_jspx_th_logic_present_2);
    }
  }
}
