/*
 * Renders an HTML form for choosing one of four option values per column, sent by POST to
 * commonDecoratorChooser.do. The columns come from CommonReportUtil.setNumericColumnsListForView,
 * and each one's current value preselects its option. The request attributes "hq_ajaxtags.js" and
 * "hq_style.css" keep the shared scripts and theme stylesheet from being written twice in one
 * request. The session attribute "theme" picks that stylesheet. Pooled Struts tag handlers write
 * the CP/EP stylesheet link and, when "closeWindow" is present, a script that closes the parent
 * dialog. Request parameters are echoed back as hidden fields so the posted form carries the same
 * report context.
 */
package org.apache.jsp.common.pages;

import com.rennero.raymedi.common.util.CommonReportUtil;
import com.rennero.raymedi.common.util.Lang;
import com.rennero.raymedi.commonweb.util.SQLUtil;

import java.util.ArrayList;

import javax.servlet.DispatcherType;
import javax.servlet.ServletException;

public final class commonDecoratorChooser_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * One factory shared by every instance; it hands out and takes back the PageContext for each
   * request in _jspService.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps the included fragment path to its modification stamp so the container can detect changes
   * to that fragment.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    _jspx_dependants = new java.util.HashMap<java.lang.String,java.lang.Long>(1);
    // The number is a stored stamp compared by the container, not a value used by this page's
    // output.
    _jspx_dependants.put("/common/pages/jspf/common_include.jspf", Long.valueOf(1492669732000L));
    // Both import sets are filled once here and returned as-is by getPackageImports and
    // getClassImports.
    _jspx_imports_packages = new java.util.HashSet<java.lang.String>();
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_classes = new java.util.HashSet<java.lang.String>();
    _jspx_imports_classes.add("java.util.Iterator");
    _jspx_imports_classes.add("com.rennero.raymedi.common.util.Lang");
    _jspx_imports_classes.add("com.rennero.raymedi.common.util.WebUtil");
    _jspx_imports_classes.add("com.rennero.raymedi.commonweb.util.SQLUtil");
    _jspx_imports_classes.add("java.util.ArrayList");
    _jspx_imports_classes.add("com.rennero.raymedi.common.util.CommonReportUtil");
  }

  /**
   * Created in _jspInit and released in _jspDestroy, so the tag helpers below depend on _jspInit
   * having run first.
   */
  private org.apache.jasper.runtime.TagHandlerPool rewriteTagPool;
  private org.apache.jasper.runtime.TagHandlerPool presentTagPool;

  /**
   * Volatile so the double-checked lazy initialisation below publishes a fully built object to
   * other request threads.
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

  /**
   * Checks twice around the lock: the first check skips locking once the factory is set, and the
   * second keeps two racing threads from both creating it.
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
   * Each pool hands out reusable tag handlers; both must exist before any request reaches the
   * helper methods.
   */
  public void _jspInit() {
    rewriteTagPool = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    presentTagPool = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  public void _jspDestroy() {
    rewriteTagPool.release();
    presentTagPool.release();
  }

  /**
   * Writes the whole page in one pass; any tag helper that reports SKIP_PAGE makes it return at
   * once, leaving the rest of the markup unwritten.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    final java.lang.String method = request.getMethod();
    // Any other HTTP method gets a 405, except when the container dispatches here for error
    // handling.
    if (!"GET".equals(method) && !"POST".equals(method) && !"HEAD".equals(method)
        && !DispatcherType.ERROR.equals(request.getDispatcherType())) {
      response.sendError(405, "JSPs only permit GET POST or HEAD");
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
      // Routes uncaught errors to errorpage.jsp, joins a session, and buffers 8192 chars with
      // autoflush.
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
      out.write("\n\n\n\n\n\n\n\n\n\n");
      out.write("<link type=\"text/css\" rel=\"stylesheet\" href=\"css/ajax.css\" />\n");
      // The attribute is set to "1" after the first write, so a second inclusion in the same
      // request skips these script tags.
      if(request.getAttribute("hq_ajaxtags.js")==null){
      out.write("\n");
      out.write("<script type=\"text/javascript\" src=\"js/popup.js\"></script>\n");
      out.write("<script type=\"text/javascript\" src=\"common_web/js/prototype.js\"></script>\n");
      out.write("<script type=\"text/javascript\" src=\"common_web/js/ajaxtags.js\"></script>\n");
      request.setAttribute("hq_ajaxtags.js", "1");
      out.write('\n');
      }
      // Same once-per-request guard for the theme stylesheet; the attribute is set only after one
      // branch has written its link.
      if(request.getAttribute("hq_style.css")==null){
          // Matching ignores case, so "w" and "W" both select portalStyle.css; a missing theme
          // makes every check false and falls to css/aqua/style.css.
          if("W".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))) {
      out.write("\n");
      out.write("                <link href=\"css/aqua/portalStyle.css\" rel=\"stylesheet\" type=\"text/css\">\n");
      }else if("CP".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))) {
      out.write("\n");
      out.write("                <link href=\"");
      // The helper writes the context-relative URL between the already-written href quote and the
      // closing quote written next.
      if (rewriteCpPortalStyle(_jspx_page_context))
        return;
      out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
      }else if("EP".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))) {
      out.write("\n");
      out.write("                <link href=\"");
      if (rewriteEpPortalStyle(_jspx_page_context))
        return;
      out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
      }else {
      out.write("\n");
      out.write("<link href=\"css/aqua/style.css\" rel=\"stylesheet\" type=\"text/css\">\n    ");
      }
      request.setAttribute("hq_style.css", "1");
      }
      out.write("\n");
      out.write("<link href=\"common_web/css/report-config.css\" rel=\"stylesheet\" type=\"text/css\">\n");

request.getParameter("PRINTER_FRIENDLY");

      out.write('\n');
      out.write("\n\n\n\n\n\n\n");
      out.write("<link rel=\"stylesheet\" href=\"css/jquery-ui.css\" type=\"text/css\" media=\"all\" />\n<script type=\"text/javascript\" src=\"common_web/js/jquery.min.js\"></script>\n    <script type=\"text/javascript\" src=\"common_web/js/jquery-ui.min.js\"></script>\n");
      // Writes the save-confirmation script only when a "closeWindow" attribute is present, as
      // after a successful save.
      if (writeCloseWindowScript(_jspx_page_context))
        return;
      // GettingValues walks _viewObjects, reads each "<name>_option" select and builds
      // "name###value;" pairs; rows A=2 and B=0 give "A###2;B###0;", which replaces the hidden
      // field's value before the form submits.
      out.write("\n\n\n<style type=\"text/css\">\n    .formatterView {\n\tpadding: 2px;\n\tbackground-color: #FFCC66;\n\tcursor: default;\n\twhite-space: nowrap;\n}\n.formatterHead {\n\theight: 22px;\n\tbackground-color: #006666;\n\tborder-right: 1px solid #333333;\n\tborder-bottom: 1px solid #333333;\n\tfont-weight: bold;\n\tfont-family: Verdana, Arial, Helvetica, Sans-serif;\n\tfont-size: 11px;\n\tcolor: #FFFFFF;\n\ttext-align: center;\n}\n.formatterTabInline {\n\twidth: 100%;\n\theight: 100%;\n\tvertical-align: top;\n}\n\n.formatterListTable {\n\n\tpadding: 0px;\n\tborder-spacing: 0px;\n\tborder-collapse: collpase;\n\tborder: 1px solid #CCCC99;\n\tbackground-color: #FBFBF4;\n        font-family: Verdana, Arial, Helvetica, Sans-serif;\n\tfont-size: 9px;\n        background: url(\"../images/rpt-bg.gif\");\n}\n\n</style>\n<script>\n    var _viewObjects = null;\nvar _isInline;\n    function initDecoratorChooser(viewObjs, doc, isInline){\nthis._viewObjects = viewObjs;\nthis._isInline = isInline;\ncurrentId = null;\n}\n    function GettingValues(viewObj){\n         var count=_viewObjects.length;\n         var str=\"\";\n");
      out.write("         var i=0;\n         \n         while(i<count){\n             var obj=_viewObjects[i];\n             str= str.concat(obj[0]);\n\t     str= str.concat(\"###\");\n             var colname=obj[0]+'_option';\n             var val=document.getElementById(colname).value;\n             str= str.concat(val);\n             str= str.concat(\";\");\n             i++;\n\n         }\n         document.getElementById(viewObj).value=str;\n         document.tableview.submit();\n         \n    }\n\n</script>\n");

	String reportId = request.getParameter("reportid");
       	String actionName = request.getParameter("actionName");
       	String tableId = request.getParameter("tableid"); 
       	String dsName = request.getParameter("dsname");
       	String productId = request.getParameter("productId");
       	// Restores ampersands encoded as "@@@", so "a.do?x=1@@@y=2" becomes "a.do?x=1&y=2" before
       	// it is echoed into the hidden field.
       	if(actionName != null)
       		actionName = actionName.replaceAll("@@@","&");
       	  
       	// The only four choices offered in every select, in this order; the first is what the
       	// browser shows when none is marked selected.
       	String[] options={"0","2","3","4"};  
        ArrayList numericFieldsList = new ArrayList();  
    	// Each element is cast to String[] below and indexes 0, 1 and 3 are read, so every row
    	// needs at least four entries.
    	ArrayList list = CommonReportUtil.setNumericColumnsListForView(reportId,request,productId,actionName);

      out.write("\n\n<div id=\"chooserTable\">\n");
      out.write("<form name=\"tableview\" action=\"commonDecoratorChooser.do\" method=\"post\">\n");
      out.write("\n<table>\n\n");
      out.write("<tr><td>\n");
      out.write(" <table cellspacing=\"1\" cellpadding=\"3\" class='formatterListTable'>\n");
      out.write("<script>\n    var list = new Array();\n</script>\n");

	int rows= list.size();
	for ( int row=0; row<rows; row++){
		String[] arr = (String[]) list.get(row);
		// Strips carriage returns and line feeds from the first entry, changing the shared array
		// in place.
		arr[0] = arr[0].replaceAll("\r","");
		arr[0] = arr[0].replaceAll("\n","");
		String value = arr[3];
	
      out.write("\n\n          <tr><td>");
      // Index 1 serves as both the displayed title source and the base of the select's name and
      // id, which GettingValues rebuilds as name + "_option".
      out.print(escapeHtml(SQLUtil.getTitleForDisplay(arr[1])));
      out.write("</td><td>&nbsp;&nbsp;</td><td>  <select name=\"");
      out.print(escapeHtml(arr[1]));
      out.write("_option\" id=\"");
      out.print(escapeHtml(arr[1]));
      out.write("_option\" style=\"height:100;width:100;\">\n                  ");
 for (int j=0;j< 4;j++) 
                 { 
                       // Index 3 holds the stored choice; a null or unmatched value marks nothing
                       // selected, so "0" shows by default.
                       if(options[j].equalsIgnoreCase(value)){ 
      out.write("\n                          <option selected=\"selected\" value=\"");
      out.print(options[j]);
      out.write('"');
      out.write('>');
      out.print(options[j]);
      out.write("</option>\n                      ");

                       } else{ 
      out.write("\n                        <option value=\"");
      out.print(options[j]);
      out.write('"');
      out.write('>');
      out.print(options[j]);
      out.write("</option>\n                      ");
} 
      // Written inside the option loop, so it appears four times per row; each repeat assigns the
      // same one-element array, leaving one list entry per row for GettingValues.
      out.write("\n                        <script>\n                            list[");
      out.print(row);
      out.write("]=new Array('");
      out.print(escapeJs(arr[1]));
      out.write("');\n                        </script>\n                        ");
}
      out.write("\n                  </select>\n            </td></tr>\n");
}
      // Must come after all rows are written so _viewObjects receives the filled list before the
      // Save button can be clicked.
      out.write("</table>\n<script>\n      initDecoratorChooser(list, document,false);\n</script>\n");
      out.write("            </td></tr>\n\n    ");
// ctitlelist is written without its own check; if only cnamelist is set, String.valueOf turns the
// missing title list into the text "null".
if(request.getAttribute("cnamelist")!=null){
      out.write("\n<input type = \"hidden\" name = \"cnamelist\" value = '");
      out.print(escapeHtml(java.lang.String.valueOf(request.getAttribute("cnamelist"))));
      out.write("'>\n<input type = \"hidden\" name = \"ctitlelist\" value = '");
      out.print(escapeHtml(java.lang.String.valueOf(request.getAttribute("ctitlelist"))));
      out.write("'>\n");
}
      out.write('\n');
      out.write('\n');

         // Button labels come from the message bundle rather than being fixed in the markup.
         String save = Lang.get("reports.button.save");
         String cancel = Lang.get("reports.button.cancel");

      out.write("\n\n<input type = \"hidden\" name = \"reportid\" value = '");
      // A missing request parameter is printed by the JspWriter as the text "null", so the posted
      // hidden field then carries "null".
      out.print(escapeHtml(reportId));
      out.write("'>\n<input type = \"hidden\" name = \"actionName\" value = '");
      out.print(escapeHtml(actionName));
      out.write("'>\n<input type = \"hidden\" name = \"tableid\" value = '");
      out.print(escapeHtml(tableId));
      out.write("'>\n<input type = \"hidden\" name = \"dsname\" value = '");
      out.print(escapeHtml(dsName));
      out.write("'>\n<input type = \"hidden\" name = \"productId\" value = '");
      out.print(escapeHtml(productId));
      // UPDATE_LIST starts as "update" but GettingValues overwrites it with the encoded selections
      // just before submitting.
      out.write("'>\n<input type=\"hidden\" id=\"UPDATE_LIST\" name=\"UPDATE_LIST\" value=\"update\">\n<tr><td colspan=\"2\" class=\"ccBtnPanel\"> <input name=\"button\" type=\"button\" class=\"formStylebuttonAct\" value='");
      out.print(save);
      out.write("' onClick=\"return GettingValues('UPDATE_LIST');\">\n<input name=\"Submit2\" type=\"button\" class=\"formStylebuttonAct\" value='");
      out.print(cancel);
      // Cancel only closes the parent window's jQuery UI dialog; nothing is submitted.
      out.write("' onClick=\"window.parent.jQuery('#settingsDiv').dialog('close');\">");
      out.write(" </td></tr></table></form></div>");
    } catch (java.lang.Throwable t) {
      // SkipPageException means a tag already ended the page on purpose, so it is swallowed
      // without error handling.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            // Once headers are sent the buffer can only be flushed; otherwise it is cleared so the
            // error page starts with empty output.
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        // Hands the error to the page context, which forwards to the configured error page;
        // without a context the error is wrapped and rethrown.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every exit, including the early returns after a tag helper, so the page context
      // always goes back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  // Escapes values written into single-quoted JavaScript strings; null stays null.
  private static java.lang.String escapeJs(java.lang.String value) {
    if (value == null) {
      return null;
    }
    StringBuilder escaped = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char ch = value.charAt(i);
      if (ch == '\\' || ch == '\'' || ch == '"' || ch == '<' || ch == '>' || ch == '&'
          || ch < 0x20 || ch == '\u2028' || ch == '\u2029') {
        escaped.append(java.lang.String.format("\\u%04x", (int) ch));
      } else {
        escaped.append(ch);
      }
    }
    return escaped.toString();
  }

  // Escapes values written into quoted HTML attributes; null stays null.
  private static java.lang.String escapeHtml(java.lang.String value) {
    if (value == null) {
      return null;
    }
    StringBuilder escaped = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char ch = value.charAt(i);
      switch (ch) {
        // Ampersand must map to an entity so existing text such as "&lt;" is shown literally;
        // "a<b" becomes "a&lt;b".
        case '&': escaped.append("&amp;"); break;
        case '<': escaped.append("&lt;"); break;
        case '>': escaped.append("&gt;"); break;
        case '"': escaped.append("&quot;"); break;
        case '\'': escaped.append("&#39;"); break;
        default: escaped.append(ch);
      }
    }
    return escaped.toString();
  }

  /**
   * Writes the rewritten stylesheet URL through a pooled Struts html:rewrite handler and returns
   * true only when the page must stop.
   */
  private boolean rewriteCpPortalStyle(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  html:rewrite
    org.apache.struts.taglib.html.RewriteTag rewriteTag = (org.apache.struts.taglib.html.RewriteTag) rewriteTagPool.get(org.apache.struts.taglib.html.RewriteTag.class);
	try{
    rewriteTag.setPageContext(_jspx_page_context);
    rewriteTag.setParent(null);
    rewriteTag.setPage("/css/aqua/portalStyle.css");
    int startTagResult = rewriteTag.doStartTag();
    // The start-tag result is not needed because the tag has no body; only the end-tag result
    // decides whether to skip the page.
    if (rewriteTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
      return true;
	}
	finally{
    // Returning the handler in finally keeps the pool intact even when a tag method throws.
    rewriteTagPool.reuse(rewriteTag);
	}
    return false;
  }

  /**
   * Same steps as the CP helper, with its own pooled handler for the EP theme's stylesheet link.
   */
  private boolean rewriteEpPortalStyle(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  html:rewrite
    org.apache.struts.taglib.html.RewriteTag rewriteTag = (org.apache.struts.taglib.html.RewriteTag) rewriteTagPool.get(org.apache.struts.taglib.html.RewriteTag.class);
	try{
    rewriteTag.setPageContext(_jspx_page_context);
    rewriteTag.setParent(null);
    rewriteTag.setPage("/css/aqua/portalStyle.css");
    int startTagResult = rewriteTag.doStartTag();
    if (rewriteTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
      return true;
	}
	finally{
    rewriteTagPool.reuse(rewriteTag);
	}
    return false;
  }

  /**
   * Uses a pooled Struts logic:present handler to write the alert-and-close script only while the
   * "closeWindow" attribute exists.
   */
  private boolean writeCloseWindowScript(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  logic:present
    org.apache.struts.taglib.logic.PresentTag presentTag = (org.apache.struts.taglib.logic.PresentTag) presentTagPool.get(org.apache.struts.taglib.logic.PresentTag.class);
    try{
    presentTag.setPageContext(_jspx_page_context);
    presentTag.setParent(null);
    presentTag.setName("closeWindow");
    int startTagResult = presentTag.doStartTag();
    // SKIP_BODY means the attribute is absent, so nothing is written.
    if (startTagResult != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      do {
        out.write("\n    <script>\n\t\t\talert('Saved Successfully');\n\t\t    parent.pageButton(-1);\n            window.parent.jQuery(\"#settingsDiv\").dialog(\"close\");\n    </script>\n");
        int evalDoAfterBody = presentTag.doAfterBody();
        // The body is written once more only if the tag asks for another pass; any other result
        // ends the loop.
        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    // A SKIP_PAGE end result makes _jspService return right after this helper, leaving the rest of
    // the page unwritten.
    if (presentTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
      return true;
	}
	finally{
    	presentTagPool.reuse(presentTag);
	}
    return false;
  }
}
