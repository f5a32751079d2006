/*
 * Renders a dialog form where a user sets a display width for each column of a report view, and
 * posts the values to commonColumnWidth.do. _jspService writes the style and script includes once
 * per request and shows save or warning alerts through two Struts present tags. It then asks
 * CommonReportUtil for the column list and emits one labelled text box per column, plus a matching
 * entry in a script array. In the browser, GettingValues joins the boxes into the hidden
 * UPDATE_LIST field before submitting, and the incoming request parameters are posted back as
 * hidden fields. Tag handlers come from two pools that are created in _jspInit and released in
 * _jspDestroy.
 */
package org.apache.jsp.common.pages;

import com.rennero.raymedi.common.util.CommonReportUtil;
import com.rennero.raymedi.common.util.Lang;
import com.rennero.raymedi.commonweb.util.SQLUtil;

import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * Runs as a servlet through HttpJspBase, which routes each request to _jspService. It reports its
 * included fragment and its imports through the two Jasper interfaces.
 */
public final class commonColumnWidth_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * Shared factory that supplies and reclaims the PageContext for every request, and gives access
   * to the application's JSP context.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Registers the included common_include.jspf fragment as a dependant of this page. The container
   * reads it through getDependants.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    _jspx_dependants = new java.util.HashMap<java.lang.String,java.lang.Long>(1);
    _jspx_dependants.put("/common/pages/jspf/common_include.jspf", Long.valueOf(1492669732000L));
    _jspx_imports_packages = new java.util.HashSet<>();
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_classes = new java.util.HashSet<>();
    _jspx_imports_classes.add("java.util.Iterator");
    _jspx_imports_classes.add("com.rennero.raymedi.common.util.Lang");
    _jspx_imports_classes.add("com.rennero.raymedi.common.util.WebUtil");
    _jspx_imports_classes.add("com.rennero.raymedi.commonweb.util.SQLUtil");
    _jspx_imports_classes.add("java.util.ArrayList");
    _jspx_imports_classes.add("com.rennero.raymedi.common.util.CommonReportUtil");
  }

  /**
   * Pool of reusable Struts RewriteTag handlers, shared by both stylesheet-rewrite helpers. It is
   * null until _jspInit runs.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_html_rewrite_page;
  /**
   * Pool of reusable Struts PresentTag handlers, shared by the closeWindow and Warning checks.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_logic_present_name_nobody;

  /**
   * Both lazy fields are volatile so that the double-checked locking below publishes a fully built
   * object to other threads.
   */
  private volatile javax.el.ExpressionFactory _el_expressionfactory;
  private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

  public java.util.Map<java.lang.String,java.lang.Long> getDependants() {
    return _jspx_dependants;
  }

  public java.util.Set<java.lang.String> getPackageImports() {
    return _jspx_imports_packages;
  }

  public java.util.Set<java.lang.String> getClassImports() {
    return _jspx_imports_classes;
  }

  public javax.el.ExpressionFactory _jsp_getExpressionFactory() {
    // The first check skips the lock once the value exists; the second check inside the lock stops
    // two racing threads from both building it.
    if (_el_expressionfactory == null) {
      synchronized (this) {
        if (_el_expressionfactory == null) {
          _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
        }
      }
    }
    return _el_expressionfactory;
  }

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

  public void _jspInit() {
    // The pools must exist before any request reaches the helper methods, because those methods
    // call get on them without a null check.
    _jspx_tagPool_html_rewrite_page = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_logic_present_name_nobody = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  public void _jspDestroy() {
    // Releasing the pools here frees any tag handlers they still hold. No request may use the
    // pools after this point.
    _jspx_tagPool_html_rewrite_page.release();
    _jspx_tagPool_logic_present_name_nobody.release();
  }

  // Escapes a value for output inside an HTML attribute; null stays null.
  private static String escapeHtml(String value) {
    if (value == null) {
      return null;
    }
    // The ampersand is replaced first so the ampersands in the entities added later are not
    // escaped again. For example, a<b becomes a&lt;b rather than a&amp;lt;b.
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
  }

  // Escapes a value for output inside a quoted script string; null stays null.
  private static String escapeJs(String value) {
    if (value == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(value.length());
    for (char c : value.toCharArray()) {
      if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c < 0x20 || c == 0x2028 || c == 0x2029) {
        sb.append(String.format("\\u%04x", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // Error dispatches skip the method check, so an error page can still render for a request that
    // arrived with any method.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // Any other method, such as PUT or DELETE, gets a 405 response and no output.
      if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method)) {
        response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET POST or HEAD");
        return;
      }
    }

    final javax.servlet.jsp.PageContext pageContext;
    javax.servlet.http.HttpSession session = null;
    final javax.servlet.ServletContext application;
    final javax.servlet.ServletConfig config;
    javax.servlet.jsp.JspWriter out = null;
    final java.lang.Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html");
      // The page context routes uncaught errors to errorpage.jsp. It also joins or creates a
      // session and uses an 8192-character buffer that flushes automatically when full.
      pageContext = _jspxFactory.getPageContext(this, request, response, "/common/pages/errorpage.jsp", true, 8192, true);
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
      // The request attribute acts as a once-per-request guard. If several fragments render in the
      // same request, the popup, prototype and ajaxtags scripts are written only once.
      if (request.getAttribute("hq_ajaxtags.js") == null) {
        out.write("\n<script type=\"text/javascript\" src=\"js/popup.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/prototype.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/ajaxtags.js\"></script>\n");
        request.setAttribute("hq_ajaxtags.js","1");
        out.write('\n');
      }
      if (request.getAttribute("hq_style.css") == null) {
        // The theme is read from the session as a String. A session attribute of another type
        // would throw ClassCastException here. Any value other than W, CP or EP falls back to the
        // default style.css.
        if ("W".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))) {
          out.write("\n                <link href=\"css/aqua/portalStyle.css\" rel=\"stylesheet\" type=\"text/css\">\n");
        } else if ("CP".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))) {
          out.write("\n                <link href=\"");
          // A true result means the tag asked to skip the rest of the page, so rendering stops at
          // once.
          if (_jspx_meth_html_rewrite_0(_jspx_page_context))
            return;
          out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
        } else if ("EP".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))) {
          out.write("\n                <link href=\"");
          if (_jspx_meth_html_rewrite_1(_jspx_page_context))
            return;
          out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
        } else  {
          out.write("\n<link href=\"css/aqua/style.css\" rel=\"stylesheet\" type=\"text/css\">\n    ");
        }
        request.setAttribute("hq_style.css", "1");
      }
      out.write("\n<link href=\"common_web/css/report-config.css\" rel=\"stylesheet\" type=\"text/css\">\n");

boolean isPrinterFriendly = (request.getParameter("PRINTER_FRIENDLY") != null);

      out.write('\n');
      out.write("\n\n\n\n\n\n\n<link rel=\"stylesheet\" href=\"css/jquery-ui.css\" type=\"text/css\" media=\"all\" />\n<script type=\"text/javascript\" src=\"common_web/js/jquery.min.js\"></script>\n    <script type=\"text/javascript\" src=\"common_web/js/jquery-ui.min.js\"></script>\n");
      // If a closeWindow attribute is present, the output alerts that the save succeeded, calls
      // the parent's pageButton(-1) and closes the settings dialog.
      if (_jspx_meth_logic_present_0(_jspx_page_context))
        return;
      out.write('\n');
      out.write('\n');
      // If a Warning attribute is present, the output alerts the user to fill in every column.
      if (_jspx_meth_logic_present_1(_jspx_page_context))
        return;
      out.write("\n<style type=\"text/css\">\n    .formatterView {\n\tpadding: 2px;\n\tbackground-color: #FFCC66;\n\tcursor: default;\n\twhite-space: nowrap;\n}\n.formatterHead {\n\theight: 22px;\n\tbackground-color: #418bd4;\n\tborder-right: 1px solid #333333;\n\tborder-bottom: 1px solid #333333;\n\tfont-weight: bold;\n\tfont-family: Verdana, Arial, Helvetica, Sans-serif;\n\tfont-size: 11px;\n\tcolor: #FFFFFF;\n\ttext-align: center;\n}\n.formatterTabInline {\n\twidth: 100%;\n\theight: 100%;\n\tvertical-align: top;\n}\n.formatterListTable {\n\n\tpadding: 0px;\n\tborder-spacing: 0px;\n\tborder-collapse: collpase;\n\tborder: 1px solid #CCCC99;\n        font-family: Verdana, Arial, Helvetica, Sans-serif;\n\tfont-size: 9px;\n\tbackground: url(\"../images/rpt-bg.gif\");\n}\n</style>\n<script>\n    var _viewObjects = null;\nvar _isInline;\n    function initColumnWidth(viewObjs, doc, isInline){\nthis._viewObjects = viewObjs;\nthis._isInline = isInline;\ncurrentId = null;\n}\n    function GettingValues(viewObj){\n         var count=_viewObjects.length;\n         var str=\"\";\n         var i=0;\n         \n         while(i<count){\n");
      // GettingValues builds name###width; for every column in order. For example, columns A=10
      // and B=20 give A###10;B###20;. It also records the last blank column's name in the warning
      // field, then submits the tableview form.
      out.write("             var obj=_viewObjects[i];\n             str= str.concat(obj[0]);\n\t     str= str.concat(\"###\");\n             var colname=obj[0]+'_text';\n             var val=document.getElementById(colname).value;\n             if(val.trim().length==0){\n                 document.getElementById(\"warning\").value=obj[0];\n             }\n             str= str.concat(val);\n             str= str.concat(\";\");\n             i++;\n         }\n         document.getElementById(viewObj).value=str;\n         document.tableview.submit();\n         \n    }\n\n</script>\n");

String reportId = request.getParameter("reportid");
String actionName = request.getParameter("actionName");
String tableId = request.getParameter("tableid");
String dsName = request.getParameter("dsname");
String productId = request.getParameter("productId");
	// The null check is needed because replaceAll on a missing parameter would throw. An action
	// passed as x.do?a=1@@@b=2 becomes x.do?a=1&b=2.
	if(actionName!=null){
		actionName= actionName.replaceAll("@@@", "&");
	}
ArrayList colNameList = new ArrayList();
// Each list element is cast to String[] and read at indexes 0, 1 and 2, so every row needs at
// least three entries and a non-null first entry.
colNameList = CommonReportUtil.setColumnWidthListForView(reportId, request, productId, actionName); 


      out.write("\n\n<div id=\"chooserTable\">\n<form name=\"tableview\" action=\"commonColumnWidth.do\" method=\"post\">\n\n    <table><tr><td>\n                <table cellspacing=\"1\" cellpadding=\"3\" class='formatterListTable'>\n<script>\n    var list = new Array();\n</script>\n");

for(int i=0;i<colNameList.size();i++){
String[] columnAttr =  (String[])colNameList.get(i);
// Carriage returns and line feeds are removed from the first entry of each row.
columnAttr[0] = columnAttr[0].replaceAll("\r","");
columnAttr[0] = columnAttr[0].replaceAll("\n","");

      out.write("\n\n         <tr><td>");
      // The label comes from the column name through SQLUtil and is HTML-escaped before output.
      out.print(escapeHtml(SQLUtil.getTitleForDisplay(columnAttr[1])));
      out.write("</td><td>&nbsp;&nbsp;</td><td>\n\n                 <input type=\"text\" style=\"width: 40px; text-align: right;\" name =\"");
      out.print(escapeHtml(columnAttr[1]));
      out.write("_text\" id=\"");
      out.print(escapeHtml(columnAttr[1]));
      out.write("_text\" value=\"");
      out.print(escapeHtml(columnAttr[2]));
      out.write("\" />\n\n                        <script>\n                            list[");
      out.print(i);
      out.write("]=new Array('");
      // The list index matches the loop index, so _viewObjects keeps the same column order as the
      // rows.
      out.print(escapeJs(columnAttr[1]));
      out.write("');\n                        </script>\n            </td></tr>\n");

}

      // initColumnWidth runs only after every list entry has been written, so _viewObjects holds
      // all the columns.
      out.write("</table>\n<script>\n      initColumnWidth(list, document,false);\n</script>\n            </td></tr><tr><td>\n\n    ");
 // The two hidden name and title lists appear only when a cnamelist attribute is set. Each value
 // is written as the attribute's string form inside single quotes.
 if(request.getAttribute("cnamelist") != null) { 
      out.write("\n<input type = \"hidden\" name = \"cnamelist\" value = '");
      out.print( request.getAttribute("cnamelist"));
      out.write("'>\n<input type = \"hidden\" name = \"ctitlelist\" value = '");
      out.print( request.getAttribute("ctitlelist"));
      out.write("'>\n");
 } 
      out.write('\n');
      out.write('\n');

// The button captions come from the language bundle keys for save and cancel.
String button1 = Lang.get("reports.button.save");
String button2 = Lang.get("reports.button.cancel"); 

      // These hidden fields carry the incoming parameters back to commonColumnWidth.do. A missing
      // parameter is printed by JspWriter as the text null.
      out.write("\n\n<input type = \"hidden\" name = \"reportid\" value = '");
      out.print(escapeHtml(reportId));
      out.write("'>\n<input type = \"hidden\" name = \"actionName\" value = '");
      out.print(escapeHtml(actionName));
      out.write("'>\n<input type = \"hidden\" name = \"tableid\" value = '");
      out.print(escapeHtml(tableId));
      out.write("'>\n<input type = \"hidden\" name = \"dsname\" value = '");
      out.print(escapeHtml(dsName));
      out.write("'>\n<input type = \"hidden\" name = \"productId\" value = '");
      out.print(escapeHtml(productId));
      // UPDATE_LIST and warning start empty, and GettingValues fills them in the browser just
      // before the submit.
      out.write("'>\n<input type=\"hidden\" id=\"UPDATE_LIST\" name=\"UPDATE_LIST\" value=\"\">\n<input type=\"hidden\" id=\"warning\" name=\"warning\" value=\"\">\n<tr><td colspan=\"2\" class=\"ccBtnPanel\"> <input name=\"button\" type=\"button\" class=\"formStylebuttonAct\" value=\"");
      out.print( button1);
      // Cancel does not submit. It closes the parent window's settingsDiv jQuery dialog.
      out.write("\" onClick=\"return GettingValues('UPDATE_LIST');\">\n<input name=\"Submit2\" type=\"button\" class=\"formStylebuttonAct\" value=\"");
      out.print( button2);
      out.write("\" onClick=\"window.parent.jQuery('#settingsDiv').dialog('close');\"> </td></tr></table></form></div>");
    } catch (java.lang.Throwable t) {
      // SkipPageException only ends rendering, so it is ignored. For any other error, buffered
      // output is cleared if nothing has been sent yet, or flushed if the response is already
      // committed.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        // handlePageException forwards to the configured error page. Without a page context, the
        // error is wrapped in a ServletException instead.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path, including the early returns after a tag, so each acquired page context
      // is returned to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Borrows a RewriteTag, points it at the portal stylesheet and lets it write that URL into the
   * current output. It returns true only when the tag asks to skip the rest of the page.
   */
  private boolean _jspx_meth_html_rewrite_0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  html:rewrite
    org.apache.struts.taglib.html.RewriteTag _jspx_th_html_rewrite_0 = (org.apache.struts.taglib.html.RewriteTag) _jspx_tagPool_html_rewrite_page.get(org.apache.struts.taglib.html.RewriteTag.class);
    try {
      _jspx_th_html_rewrite_0.setPageContext(_jspx_page_context);
      _jspx_th_html_rewrite_0.setParent(null);
      _jspx_th_html_rewrite_0.setPage("/css/aqua/portalStyle.css");
      _jspx_th_html_rewrite_0.doStartTag();
      if (_jspx_th_html_rewrite_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } finally {
      // The handler goes back to the pool even if a tag call throws, so the pool does not leak
      // handlers.
      _jspx_tagPool_html_rewrite_page.reuse(_jspx_th_html_rewrite_0);
    }
    return false;
  }

  /**
   * Same steps as the first rewrite helper, for the EP theme branch, with its own handler borrowed
   * from the same pool.
   */
  private boolean _jspx_meth_html_rewrite_1(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  html:rewrite
    org.apache.struts.taglib.html.RewriteTag _jspx_th_html_rewrite_1 = (org.apache.struts.taglib.html.RewriteTag) _jspx_tagPool_html_rewrite_page.get(org.apache.struts.taglib.html.RewriteTag.class);
    try {
      _jspx_th_html_rewrite_1.setPageContext(_jspx_page_context);
      _jspx_th_html_rewrite_1.setParent(null);
      _jspx_th_html_rewrite_1.setPage("/css/aqua/portalStyle.css");
      _jspx_th_html_rewrite_1.doStartTag();
      if (_jspx_th_html_rewrite_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } finally {
      _jspx_tagPool_html_rewrite_page.reuse(_jspx_th_html_rewrite_1);
    }
    return false;
  }

  /**
   * Borrows a PresentTag that checks for an attribute named closeWindow. It writes the
   * save-success script as the tag's body only when that check passes.
   */
  private boolean _jspx_meth_logic_present_0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  logic:present
    org.apache.struts.taglib.logic.PresentTag _jspx_th_logic_present_0 = (org.apache.struts.taglib.logic.PresentTag) _jspx_tagPool_logic_present_name_nobody.get(org.apache.struts.taglib.logic.PresentTag.class);
    try {
      _jspx_th_logic_present_0.setPageContext(_jspx_page_context);
      _jspx_th_logic_present_0.setParent(null);
      _jspx_th_logic_present_0.setName("closeWindow");
      int _jspx_eval_logic_present_0 = _jspx_th_logic_present_0.doStartTag();
      if (_jspx_eval_logic_present_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        // The body is written again only while doAfterBody returns EVAL_BODY_AGAIN. Any other
        // value ends the loop after one pass.
        do {
          out.write("\n    <script>\n\t\t\talert('Saved Successfully');\n\t\t    parent.pageButton(-1);\n            window.parent.jQuery(\"#settingsDiv\").dialog(\"close\");\n    </script>\n");
          int evalDoAfterBody = _jspx_th_logic_present_0.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_logic_present_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } finally {
      _jspx_tagPool_logic_present_name_nobody.reuse(_jspx_th_logic_present_0);
    }
    return false;
  }

  /**
   * Same pattern as the closeWindow check, but it tests for an attribute named Warning and writes
   * the fill-all-columns alert.
   */
  private boolean _jspx_meth_logic_present_1(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  logic:present
    org.apache.struts.taglib.logic.PresentTag _jspx_th_logic_present_1 = (org.apache.struts.taglib.logic.PresentTag) _jspx_tagPool_logic_present_name_nobody.get(org.apache.struts.taglib.logic.PresentTag.class);
    try {
      _jspx_th_logic_present_1.setPageContext(_jspx_page_context);
      _jspx_th_logic_present_1.setParent(null);
      _jspx_th_logic_present_1.setName("Warning");
      int _jspx_eval_logic_present_1 = _jspx_th_logic_present_1.doStartTag();
      if (_jspx_eval_logic_present_1 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          out.write("\n\t<script>\n       alert(\"Please Fill Values for all the Columns\");\n    </script>\n");
          int evalDoAfterBody = _jspx_th_logic_present_1.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_logic_present_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } finally {
      // The handler is returned to the shared present-tag pool on every path, as in the first
      // check.
      _jspx_tagPool_logic_present_name_nobody.reuse(_jspx_th_logic_present_1);
    }
    return false;
  }
}
