/*
 * Renders an HTML form that submits SQL text to the runSQL action and shows the results the action
 * left in request attributes. _jspService writes stylesheet and script links once per request,
 * using request attributes as flags. It then opens a Struts form tag whose body holds hidden
 * fields, the query textarea, the database select, optional tenant radio buttons, credential
 * fields and the result sections. Every custom tag is borrowed from a per-class pool that is built
 * in _jspInit and released in _jspDestroy. Each write* helper configures one tag, runs it, and
 * returns true when the tag asks to skip the rest of the page; the caller then returns at once.
 */
package org.apache.jsp.common.pages;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * Runs as a JSP page servlet under the Jasper runtime: the container calls _jspInit once,
 * _jspService for each request, and _jspDestroy on unload, so the tag pools exist only between the
 * first and the last of these.
 */
public final class runSQL_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * Shared factory that hands out and takes back the PageContext for each request, and supplies
   * the application context used to reach the EL expression factory.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps the included fragment's path to a modification timestamp; the runtime reads it through
   * getDependants to tell whether the page must be reloaded after the fragment changes.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  /**
   * Package imports reported through getPackageImports, so EL expressions on the page can resolve
   * simple class names from these packages.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  /**
   * Fully qualified class imports reported through getClassImports for the same EL name
   * resolution.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // Capacity 1 because exactly one dependency is recorded below.
    _jspx_dependants = new java.util.HashMap<java.lang.String,java.lang.Long>(1);
    _jspx_dependants.put("/common/pages/jspf/common_include.jspf", Long.valueOf(1492669732000L));
    _jspx_imports_packages = new java.util.HashSet<java.lang.String>();
    _jspx_imports_packages.add("java.sql");
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("java.util");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_classes = new java.util.HashSet<java.lang.String>();
    _jspx_imports_classes.add("org.apache.struts.util.LabelValueBean");
    _jspx_imports_classes.add("com.rennero.raymedi.common.util.ConnectionUtil");
    _jspx_imports_classes.add("com.rennero.raymedi.common.util.DatabaseUtil");
    _jspx_imports_classes.add("com.rennero.raymedi.common.util.WebUtil");
    _jspx_imports_classes.add("java.io.File");
  }

  /**
   * One pool per tag class. Any tag taken with get must go back through reuse exactly once; each
   * helper below guarantees this with a reused flag checked in its finally block.
   */
  private org.apache.jasper.runtime.TagHandlerPool rewriteTagPool;
  private org.apache.jasper.runtime.TagHandlerPool messageTagPool;
  private org.apache.jasper.runtime.TagHandlerPool formTagPool;
  private org.apache.jasper.runtime.TagHandlerPool hiddenTagPool;
  private org.apache.jasper.runtime.TagHandlerPool selectTagPool;
  private org.apache.jasper.runtime.TagHandlerPool optionsCollectionTagPool;
  private org.apache.jasper.runtime.TagHandlerPool submitTagPool;
  private org.apache.jasper.runtime.TagHandlerPool navigationTagPool;
  private org.apache.jasper.runtime.TagHandlerPool tableTagPool;
  private org.apache.jasper.runtime.TagHandlerPool columnTagPool;

  /**
   * Volatile so that the double-checked locking in the getters below hands other threads a fully
   * built object rather than a partly constructed one.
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
    // The unlocked check avoids synchronizing on every call once the factory exists; the second
    // check inside the lock stops two racing threads from both building it.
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
    // Same double-checked pattern as the expression factory, keyed on the servlet config.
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
    // Every pool is built from the same servlet config; the helpers fail with NullPointerException
    // if they run before this method has run.
    rewriteTagPool = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    messageTagPool = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    formTagPool = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    hiddenTagPool = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    selectTagPool = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    optionsCollectionTagPool = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    submitTagPool = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    navigationTagPool = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    tableTagPool = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    columnTagPool = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  public void _jspDestroy() {
    // Releases every pool; this relies on _jspInit having run, since an unset pool here would
    // throw NullPointerException.
    rewriteTagPool.release();
    messageTagPool.release();
    formTagPool.release();
    hiddenTagPool.release();
    selectTagPool.release();
    optionsCollectionTagPool.release();
    submitTagPool.release();
    navigationTagPool.release();
    tableTagPool.release();
    columnTagPool.release();
  }

  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    final java.lang.String _jspx_method = request.getMethod();
    // Rejects every method except GET, POST and HEAD with a 405 status, but lets error dispatches
    // through whatever their method, so the page can still render while the container is handling
    // an error.
    if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method) && !javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET POST or HEAD");
      return;
    }

    final javax.servlet.jsp.PageContext pageContext;
    javax.servlet.jsp.JspWriter out = null;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html");
      // The arguments name the error page that receives uncaught throwables, require a session,
      // and set an 8192-byte output buffer with auto-flush.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/common/pages/errorpage.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write('\n');
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n<link type=\"text/css\" rel=\"stylesheet\" href=\"css/ajax.css\" />\n");

	// Used as a per-request flag: if this fragment's output appears more than once in the same
	// request, the scripts are written only the first time. The value "1" is only ever tested for
	// non-null.
	if(request.getAttribute("hq_ajaxtags.js") == null){

      out.write("\n<script type=\"text/javascript\" src=\"js/popup.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/prototype.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/ajaxtags.js\"></script>\n");

		request.setAttribute("hq_ajaxtags.js", "1");

      out.write('\n');
	}

	if(request.getAttribute("hq_style.css") == null){
		// The session attribute "theme" picks the stylesheet, ignoring case. "W" writes a fixed
		// portal link, "CP" and "EP" build the URL through html:rewrite helpers, and anything else
		// gets the default style.css. That includes a missing attribute, because
		// equalsIgnoreCase(null) is false.
		if("W".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))){

      out.write("\n                <link href=\"css/aqua/portalStyle.css\" rel=\"stylesheet\" type=\"text/css\">\n");

		} else if("CP".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))){

      out.write("\n                <link href=\"");

				// The helper writes only the URL between the quotes written around it. A true
				// result means the tag asked to skip the page, so the request stops here; the
				// outer finally still releases the page context.
				if (writeCpStyleLink(_jspx_page_context))
					return;

      out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");

		} else if("EP".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))){

      out.write("\n                <link href=\"");

				if (writeEpStyleLink(_jspx_page_context))
					return;

      out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");

		} else {

      out.write("\n<link href=\"css/aqua/style.css\" rel=\"stylesheet\" type=\"text/css\">\n    ");

		}
		// Set only after a link has been written, so a second pass through this fragment in the
		// same request writes no stylesheet link.
		request.setAttribute("hq_style.css", "1");
	}

      out.write("\n<link href=\"common_web/css/report-config.css\" rel=\"stylesheet\" type=\"text/css\">\n");

// Printer-friendly mode turns on whenever the PRINTER_FRIENDLY parameter is present, with any
// value including empty. Its only effect below is hiding the navigation tag.
boolean printer_friendly = false;
String param=null;
param = request.getParameter("PRINTER_FRIENDLY");
if(param!=null){
   printer_friendly = true;
}

      out.write('\n');
      out.write("\n\n<link rel=\"stylesheet\" type=\"text/css\" media=\"all\"\n\thref=\"css/aqua/calendar-blue.css\">\n\n\n\n\n\n<style type=\"text/css\">\n    #slider {\n    background-repeat:no-repeat;\n    background-position: bottom;\n    width:  196px;\n    height: 95px;\n    border: 1px solid  lightgrey;\n    position: absolute;\n    top: 132px;\n    left:675px;\n}\n.getlogs_down{\n    color: white;\n    width: 200px;\n    height: 20px;\n    font-size: 12px;\n    font-weight: bold;\n    text-align: left;\n    cursor: pointer;\n    background-image: url(images/panel-down.gif) ; \n     background-repeat:no-repeat;\n     position: absolute;\n    top: 115px;\n    left:675px;\n}\n.getlogs_up{\n    color: white;\n    width: 200px;\n    height: 20px;\n    font-size: 12px;\n    font-weight: bold;\n    text-align: left;\n    cursor: pointer;\n    background-image: url(images/panel-up.gif) ; \n    background-repeat:no-repeat;\n    position: absolute;\n    top: 115px;\n    left:675px;\n}\n\n\n</style>\n<script type=\"text/javascript\">\n   function setSelected(){\n       var plan = document.getElementById(\"plan\").value;\n       if(plan == \"true\"){\n           document.getElementById(\"plan_table\").checked = true;\n       }\n   }  \n   \n   \n</script>\n");

	// Writes the message tag's output above the form; a true result abandons the page, like the
	// other helpers.
	if (writeMessage(_jspx_page_context))
		return;

      out.write('\n');

  // the page form is forms[1] (NavigationTag), as on reportConfig.jsp
  out.write("<form name=\"dummy\"></form>\n");
  // The form tag must go back to its pool exactly once: either in the SKIP_PAGE branch, which sets
  // formTagReused, or in the finally block.
  org.apache.struts.taglib.html.FormTag formTag = (org.apache.struts.taglib.html.FormTag) formTagPool.get(org.apache.struts.taglib.html.FormTag.class);
  boolean formTagReused = false;
  try {
    formTag.setPageContext(_jspx_page_context);
    formTag.setParent(null);
    formTag.setAction("runSQL");
    int formEval = formTag.doStartTag();
    // The body is written straight to out, with no pushBody, and repeats while doAfterBody returns
    // EVAL_BODY_AGAIN.
    if (formEval != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
      do {
        out.write("\n\t\n\t<input type=\"hidden\" id=\"selected\" value=\"");
        // String.valueOf turns a missing attribute into the text "null". The setSelected script
        // checks the Get Plan box only when the plan field holds exactly "true".
        out.print(escapeHtml(request.getAttribute("csdb")));
        out.write("\">\n\t<input type=\"hidden\" id=\"plan\" value=\"");
        out.print(escapeHtml(request.getAttribute("plan")));
        out.write("\">\n\t<input type=\"hidden\" id=\"auddb\" value=\"");
        out.print(escapeHtml(request.getAttribute("auddb")));
        out.write("\">\n");

		// These attributes are set by the action. A null columnNames means no result table is
		// drawn, and a null query becomes empty so the textarea does not show "null".
		String[] columnNames =(String[]) request.getAttribute("columnNames");
		String query=(String )request.getAttribute("query");
		if(query == null){
			query="";
		}
		String totalCount=(String)request.getAttribute("totalcount");
		if(totalCount == "0"){
			totalCount="0";
		}
		// Stays 0 when the attribute is absent. When it is present it must be a Long, or the cast
		// throws ClassCastException and the request goes to the error page.
		long timeTaken=0;
		if(request.getAttribute("timeTaken")!=null){
			timeTaken=(Long)request.getAttribute("timeTaken");
		}

      out.write('\n');
      // Passes formTag as parent so the Struts hidden tag can find the enclosing form's bean for
      // its submitButton property.
      if (writeHiddenSubmitButton(formTag, _jspx_page_context))
        return;
      out.write('\n');
 // The process-list popup button is shown only when ConnectionUtil.moduleName equals "hq",
 // ignoring case; otherwise nothing is written in its place.
 if("hq".equalsIgnoreCase(ConnectionUtil.moduleName)){ 
      out.write("\n<input type=\"button\" property=\"ProcessList\" value=\"Queries Running in DB\" accesskey='X' styleClass=\"formStylebuttonAct\" onclick=\"javascript:popUp_parm('reports/index.html?reportId=110000&amp;popup=true','800','400','256','70')\"/>\n");
 } 
      out.write('\n');
      out.write("\n<table  border=\"0\" cellpadding=\"0\" cellspacing=\"7\" width=\"100%\" align=\"center\"><tr><td>&nbsp;</td></tr>\n <tr><td  class=\"fontBlackBold\">Query : \n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\n<!--<input type=\"text\" name=\"filePath\" id=\"filePath\" size=\"40\"/>\n<input type=\"submit\" name=\"fileUpload\" id=\"fileUpload\" Value=\"Browse\" disabled=\"disabled\"/> -->\n</td>\n</tr>\n<tr  class=\"fontBlackBold\" align=\"left\">\n<td class=\"fontBlackBold\">\n<span class=\"fontBlack\">       \n<textarea name=\"queryField\" id=\"queryField\" class=\"formStyleTextarea1\" width=\"50\">");
      // Escaping makes characters such as < and & in the SQL display as typed inside the textarea
      // instead of being read as markup.
      out.print(escapeHtml(query));
      out.write("</textarea>\n</span>\n</td>\n</tr>\n<tr>\n<td class=\"fontBlackBold\">\nDatabase: \n\t\t\t\t\t");
      // Writes a select bound to the form bean's dbname property, with its options drawn from
      // dbList.
      if (writeDbSelect(formTag, _jspx_page_context))
        return;
      out.write("\n\n<input name=\"plan_table\" id=\"plan_table\" type=\"checkbox\" value=\"1\" >Get Plan\n<input name=\"multiple_query\" id=\"multiple_query\" type=\"checkbox\" value=\"1\">multi query(insert/update)\n</tr>\n<tr>\n<td class=\"fontBlackBold\">\n");

// isMultiTentantEnabled becomes 1 only when the property IS_MULTI_TENANT_ENABLED is "true" in any
// case. tenantCount stays -1 if the count query returns no row. Any exception is printed and
// leaves the flags as far as they got: if the property is true but the query fails, enabled is 1
// and tenantExists stays false, so no radio buttons appear.
int isMultiTentantEnabled = 0;
boolean tenantExists = false;
int tenantCount = -1;
Connection c = null;
try{
	String flagString = DatabaseUtil.getHqProperty("IS_MULTI_TENANT_ENABLED");
	if("true".equalsIgnoreCase(flagString)){
		isMultiTentantEnabled = 1;

		c = DatabaseUtil.getConnection();
		Statement st = c.createStatement();
		ResultSet rs = st.executeQuery("select count(*) as cnt from tenant_info ");
		if(rs.next()){
			tenantCount = rs.getInt("cnt");
		}
		if(tenantCount > 0){
			tenantExists = true;
		}
	}
} catch(Exception e){
	e.printStackTrace();
}finally{
	// Closes the connection whether the query succeeded or threw; a failure while closing is
	// printed and does not interrupt the page.
	if(c != null){
		try{
			c.close();
		}catch(Exception fe){
			fe.printStackTrace();
		}
	}
}

// Both conditions are needed: with multi-tenancy enabled but zero tenant rows, no tenant options
// are shown and the base database is the only target.
if(isMultiTentantEnabled == 1 && tenantExists){
      out.write("\nTenant Config\n<br>\n&nbsp; &nbsp; &nbsp; &nbsp; &nbsp;\n<input name=\"which_tenant\" id=\"which_tenant\" type=\"radio\" value=\"base\" selected >Base DB\n&nbsp; &nbsp; &nbsp;\n<input name=\"which_tenant\" id=\"which_tenant\" type=\"radio\" value=\"all\" >Run In all tenant\n&nbsp; &nbsp; &nbsp;\n<input name=\"which_tenant\" id=\"which_tenant\" type=\"radio\" value=\"active_and_unused\" >Run In active and unused tenant\n&nbsp; &nbsp; &nbsp;\n<input name=\"which_tenant\" id=\"which_tenant\" type=\"radio\" value=\"active\" >Run In active tenant\n&nbsp; &nbsp; &nbsp;\n<input name=\"which_tenant\" id=\"which_tenant\" type=\"radio\" value=\"unused\" >Run In unused tenant\n");

} 

      // User name, password and remarks are plain inputs with no value attribute, so they come
      // back empty after every submission.
      out.write("\n\n</td>\n</tr>\n</table>\n<table  border=\"0\" cellpadding=\"0\" cellspacing=\"7\" width=\"100%\">\n<tr>\n<td class=\"fontBlackBold\">\nUser Name : &nbsp;&nbsp;&nbsp;\n<input type=\"text\" name=\"userName\" id=\"userName\"/>\n&nbsp;&nbsp;&nbsp;\nPassword :  &nbsp;&nbsp;&nbsp;\n<input type=\"password\" name=\"password\" id=\"password\"/>\n&nbsp;&nbsp;&nbsp;\nRemarks :  &nbsp;&nbsp;&nbsp;\n<textarea name=\"remarks\" id=\"remarks\" class=\"formStyleTextareaCOM\" width=\"50\"></textarea>\n&nbsp;&nbsp;&nbsp;\n");
      // Writes the Execute submit button, bound to submitButton with access key X, as the same
      // property as the hidden field written earlier.
      if (writeExecuteButton(formTag, _jspx_page_context))
        return;
      out.write("\n<span class=\"rptCngLegentTitle\"> (Shortcut key for submit: ALT+SHIFT+X )</span>\n</td>\n</tr>\n</table>\n\n");
 // Shown whenever the totalcount attribute exists, including "0", so "0 rows updated." still
 // appears.
 if(totalCount!=null){ 
      out.write("\n\t<table class=\"errorMessage\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">   <tbody>     <tr>       <td>\n\t &nbsp;&nbsp;&nbsp;");
      out.print(escapeHtml(totalCount));
      out.write(" rows updated. </font>\n</td>     </tr>   </tbody> </table> \n\t\n\t ");
 } 
      out.write('\n');
      out.write('\n');

// Any text the action put in query_output is escaped and shown in the same message-styled table as
// the update count.
String queryOutput=(String )request.getAttribute("query_output");

      out.write('\n');
 if(queryOutput!=null){ 
      out.write("\n\n\t<table class=\"errorMessage\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">   <tbody>     <tr>       <td>\n\t &nbsp;&nbsp;&nbsp;");
      out.print(escapeHtml(queryOutput));
      out.write(" </font>\n</td>     </tr>   </tbody> </table> \n\t\n");
 }
      out.write("\n\t \n");
 // The result section appears only when the action supplied column names. Navigation is left out
 // in printer-friendly mode; the table and execution time are always written.
 if(columnNames!=null){ 
      out.write("\n\t \n       ");
 if(!printer_friendly) { 
      out.write("\n    \t");
      if (writeNavigation(formTag, _jspx_page_context))
        return;
      out.write("\n    ");
 } 
      out.write('\n');
      out.write('\t');
      // Passing columnNames lets the helper emit one column tag per name inside the table tag's
      // body.
      if (writeResultsTable(formTag, _jspx_page_context, columnNames))
        return;
      out.write("\n \t<table style=\"width:100%\">\n \t\t<tr><td align=\"left\" class=\"fontBlackBold\">Query Execution Time: ");
      out.print(timeTaken);
      out.write(" ms</td></tr>\n \t</table>\n");
 }
      out.write('\n');
      // Ends one pass of the form body; only EVAL_BODY_AGAIN writes the body again.
      int evalDoAfterBody = formTag.doAfterBody();
      if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
        break;
    } while (true);
  }
  // On SKIP_PAGE the tag is returned here and flagged so the finally block does not return it a
  // second time. The request then ends without writing the closing script.
  if (formTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
    formTagPool.reuse(formTag);
    formTagReused = true;
    return;
  }
} finally {
  if (!formTagReused)
    formTagPool.reuse(formTag);
}
      // Runs after the form markup exists, because setSelected reads the hidden plan input and the
      // plan_table checkbox from the document.
      out.write("\n<script>\n    setSelected();\n</script>\n    \n");
    } catch (java.lang.Throwable t) {
      // SkipPageException is a normal stop and is ignored. For anything else, buffered output is
      // flushed if the response is already committed, or discarded if not so the error page starts
      // clean. The throwable then goes to handlePageException, or is wrapped in ServletException
      // if no page context was ever created.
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
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every exit, including the early returns from helpers, so the page context always
      // goes back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Replaces &, <, >, double quote and single quote with entities and copies every other character
   * unchanged; for example a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. A null value becomes the
   * text "null". The builder starts at the input length and grows as entities lengthen the text.
   */
  private static String escapeHtml(Object value) {
    String text = String.valueOf(value);
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char ch = text.charAt(i);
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

  /**
   * Runs html:rewrite on the page path, which writes a context-relative URL into the href that
   * _jspService has already opened. Returns true only when the end tag returns SKIP_PAGE, and the
   * caller then ends the request.
   */
  private boolean writeCpStyleLink(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  html:rewrite
    org.apache.struts.taglib.html.RewriteTag rewriteTag = (org.apache.struts.taglib.html.RewriteTag) rewriteTagPool.get(org.apache.struts.taglib.html.RewriteTag.class);
    boolean rewriteTagReused = false;
    try {
      rewriteTag.setPageContext(_jspx_page_context);
      rewriteTag.setParent(null);
      rewriteTag.setPage("/css/aqua/portalStyle.css");
      rewriteTag.doStartTag();
      if (rewriteTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        rewriteTagPool.reuse(rewriteTag);
        rewriteTagReused = true;
        return true;
      }
    } finally {
      if (!rewriteTagReused)
        rewriteTagPool.reuse(rewriteTag);
    }
    return false;
  }

  /**
   * Same steps and the same page path as writeCpStyleLink, so both themes get the same stylesheet
   * URL.
   */
  private boolean writeEpStyleLink(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  html:rewrite
    org.apache.struts.taglib.html.RewriteTag rewriteTag = (org.apache.struts.taglib.html.RewriteTag) rewriteTagPool.get(org.apache.struts.taglib.html.RewriteTag.class);
    boolean rewriteTagReused = false;
    try {
      rewriteTag.setPageContext(_jspx_page_context);
      rewriteTag.setParent(null);
      rewriteTag.setPage("/css/aqua/portalStyle.css");
      rewriteTag.doStartTag();
      if (rewriteTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        rewriteTagPool.reuse(rewriteTag);
        rewriteTagReused = true;
        return true;
      }
    } finally {
      if (!rewriteTagReused)
        rewriteTagPool.reuse(rewriteTag);
    }
    return false;
  }

  /**
   * Runs the message tag with no attributes set; its output is whatever that tag writes for the
   * current page context.
   */
  private boolean writeMessage(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  message tag
    com.rennero.raymedi.common.tags.MessageTag messageTag = (com.rennero.raymedi.common.tags.MessageTag) messageTagPool.get(com.rennero.raymedi.common.tags.MessageTag.class);
    boolean messageTagReused = false;
    try {
      messageTag.setPageContext(_jspx_page_context);
      messageTag.setParent(null);
      messageTag.doStartTag();
      if (messageTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        messageTagPool.reuse(messageTag);
        messageTagReused = true;
        return true;
      }
    } finally {
      if (!messageTagReused)
        messageTagPool.reuse(messageTag);
    }
    return false;
  }

  /**
   * Writes a hidden input for the submitButton property, with the form tag as parent so the value
   * comes from the form's bean.
   */
  private boolean writeHiddenSubmitButton(javax.servlet.jsp.tagext.JspTag parentTag, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  html:hidden
    org.apache.struts.taglib.html.HiddenTag hiddenTag = (org.apache.struts.taglib.html.HiddenTag) hiddenTagPool.get(org.apache.struts.taglib.html.HiddenTag.class);
    boolean hiddenTagReused = false;
    try {
      hiddenTag.setPageContext(_jspx_page_context);
      hiddenTag.setParent((javax.servlet.jsp.tagext.Tag) parentTag);
      hiddenTag.setProperty("submitButton");
      hiddenTag.doStartTag();
      if (hiddenTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        hiddenTagPool.reuse(hiddenTag);
        hiddenTagReused = true;
        return true;
      }
    } finally {
      if (!hiddenTagReused)
        hiddenTagPool.reuse(hiddenTag);
    }
    return false;
  }

  /**
   * If doStartTag asks for buffering, that is anything other than SKIP_BODY or EVAL_BODY_INCLUDE,
   * body output is redirected into a BodyContent pushed on the page context. The select tag can
   * then process the options it contains. popBody after the loop restores the outer writer, so the
   * push and pop must stay paired around the loop.
   */
  private boolean writeDbSelect(javax.servlet.jsp.tagext.JspTag parentTag, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  html:select
    org.apache.struts.taglib.html.SelectTag selectTag = (org.apache.struts.taglib.html.SelectTag) selectTagPool.get(org.apache.struts.taglib.html.SelectTag.class);
    boolean selectTagReused = false;
    try {
      selectTag.setPageContext(_jspx_page_context);
      selectTag.setParent((javax.servlet.jsp.tagext.Tag) parentTag);
      selectTag.setProperty("dbname");
      int selectEval = selectTag.doStartTag();
      if (selectEval != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (selectEval != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          selectTag.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
          selectTag.doInitBody();
        }
        do {
          out.write("\n\t\t\t\t\t");
          // Writes the options inside the select body; a true result ends the request at once.
          if (writeDbListOptions(selectTag, _jspx_page_context))
            return true;
          out.write("\n\t\t\t\t\t");
          int evalDoAfterBody = selectTag.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (selectEval != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.popBody();
        }
      }
      if (selectTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        selectTagPool.reuse(selectTag);
        selectTagReused = true;
        return true;
      }
    } finally {
      if (!selectTagReused)
        selectTagPool.reuse(selectTag);
    }
    return false;
  }

  /**
   * The optionsCollection tag takes its items from the enclosing form bean's dbList property. Its
   * parent is the select tag, so the options belong to that select.
   */
  private boolean writeDbListOptions(javax.servlet.jsp.tagext.JspTag parentTag, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  html:optionsCollection
    org.apache.struts.taglib.html.OptionsCollectionTag optionsCollectionTag = (org.apache.struts.taglib.html.OptionsCollectionTag) optionsCollectionTagPool.get(org.apache.struts.taglib.html.OptionsCollectionTag.class);
    boolean optionsCollectionTagReused = false;
    try {
      optionsCollectionTag.setPageContext(_jspx_page_context);
      optionsCollectionTag.setParent((javax.servlet.jsp.tagext.Tag) parentTag);
      optionsCollectionTag.setProperty("dbList");
      optionsCollectionTag.doStartTag();
      if (optionsCollectionTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        optionsCollectionTagPool.reuse(optionsCollectionTag);
        optionsCollectionTagReused = true;
        return true;
      }
    } finally {
      if (!optionsCollectionTagReused)
        optionsCollectionTagPool.reuse(optionsCollectionTag);
    }
    return false;
  }

  /**
   * Writes the Execute button with property submitButton, access key X and style class
   * formStylebuttonAct.
   */
  private boolean writeExecuteButton(javax.servlet.jsp.tagext.JspTag parentTag, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  html:submit
    org.apache.struts.taglib.html.SubmitTag submitTag = (org.apache.struts.taglib.html.SubmitTag) submitTagPool.get(org.apache.struts.taglib.html.SubmitTag.class);
    boolean submitTagReused = false;
    try {
      submitTag.setPageContext(_jspx_page_context);
      submitTag.setParent((javax.servlet.jsp.tagext.Tag) parentTag);
      submitTag.setProperty("submitButton");
      submitTag.setValue("Execute");
      submitTag.setAccesskey("X");
      submitTag.setStyleClass("formStylebuttonAct");
      submitTag.doStartTag();
      if (submitTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        submitTagPool.reuse(submitTag);
        submitTagReused = true;
        return true;
      }
    } finally {
      if (!submitTagReused)
        submitTagPool.reuse(submitTag);
    }
    return false;
  }

  /**
   * The form index is 1 because the empty dummy form is written before the page form and so takes
   * index 0 in the document.
   */
  private boolean writeNavigation(javax.servlet.jsp.tagext.JspTag parentTag, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  navigation tag
    com.rennero.raymedi.common.tags.NavigationTag navigationTag = (com.rennero.raymedi.common.tags.NavigationTag) navigationTagPool.get(com.rennero.raymedi.common.tags.NavigationTag.class);
    boolean navigationTagReused = false;
    try {
      navigationTag.setPageContext(_jspx_page_context);
      navigationTag.setParent((javax.servlet.jsp.tagext.Tag) parentTag);
      navigationTag.setFormName("forms[1]");
      navigationTag.doStartTag();
      if (navigationTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        navigationTagPool.reuse(navigationTag);
        navigationTagReused = true;
        return true;
      }
    } finally {
      if (!navigationTagReused)
        navigationTagPool.reuse(navigationTag);
    }
    return false;
  }

  /**
   * Points the table tag at requestScope.results.rows with uid "rows" and class "mars". Its body
   * writes one column tag per entry of columnNames, using the name as both property and title. For
   * example, {"ID","NAME"} gives two columns titled ID and NAME. Body buffering works as in
   * writeDbSelect.
   */
  private boolean writeResultsTable(javax.servlet.jsp.tagext.JspTag parentTag, javax.servlet.jsp.PageContext _jspx_page_context, String[] columnNames)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  mars:table
    com.rennero.raymedi.dtag.TableTag tableTag = (com.rennero.raymedi.dtag.TableTag) tableTagPool.get(com.rennero.raymedi.dtag.TableTag.class);
    boolean tableTagReused = false;
    try {
      tableTag.setPageContext(_jspx_page_context);
      tableTag.setParent((javax.servlet.jsp.tagext.Tag) parentTag);
      tableTag.setName("requestScope.results.rows");
      tableTag.setClass("mars");
      tableTag.setUid("rows");
      int tableEval = tableTag.doStartTag();
      if (tableEval != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (tableEval != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          tableTag.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
          tableTag.doInitBody();
        }
        // The results of these lookups are discarded; they have no effect on the output.
        _jspx_page_context.findAttribute("rows");
        _jspx_page_context.findAttribute("rows_rowNum");
        do {
          out.write("\n\n  \t\t ");

		// The caller only gets here when columnNames is non-null; an empty array writes a table
		// body with no column tags.
		for(int i=0;i<columnNames.length;i++){
				String columnName=columnNames[i];

          out.write("\n        ");
          //  mars:column
          com.rennero.raymedi.dtag.ColumnTag columnTag = (com.rennero.raymedi.dtag.ColumnTag) columnTagPool.get(com.rennero.raymedi.dtag.ColumnTag.class);
          boolean columnTagReused = false;
          try {
            columnTag.setPageContext(_jspx_page_context);
            // The parent is the table tag, not the form, so each column attaches to this table.
            columnTag.setParent((javax.servlet.jsp.tagext.Tag) tableTag);
            columnTag.setProperty(columnName);
            columnTag.setTitle(columnName);
            columnTag.doStartTag();
            if (columnTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
              columnTagPool.reuse(columnTag);
              columnTagReused = true;
              return true;
            }
          } finally {
            if (!columnTagReused)
              columnTagPool.reuse(columnTag);
          }
          out.write("\n   \t\t");
 } 
          out.write('\n');
          out.write(' ');
          out.write('\t');
          // Ends one pass of the table body; the column loop repeats only while the table tag
          // returns EVAL_BODY_AGAIN.
          int evalDoAfterBody = tableTag.doAfterBody();
          _jspx_page_context.findAttribute("rows");
          _jspx_page_context.findAttribute("rows_rowNum");
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (tableEval != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.popBody();
        }
      }
      // Returns true only when the table's end tag asks to skip the page, which makes _jspService
      // return without writing the execution time.
      if (tableTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        tableTagPool.reuse(tableTag);
        tableTagReused = true;
        return true;
      }
    } finally {
      if (!tableTagReused)
        tableTagPool.reuse(tableTag);
    }
    return false;
  }
}
