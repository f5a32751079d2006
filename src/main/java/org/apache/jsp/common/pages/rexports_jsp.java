/*
 * Renders an HTML page that edits footer settings and lists reports, with one row per report
 * linking to its settings. The page writes shared script and stylesheet links once per request,
 * then opens a Struts form posting to "rexport". Inside the form it places a footer text field, a
 * pagination checkbox and a Save button, then search controls and, unless printer-friendly mode is
 * on, navigation. After that comes a table built from requestScope.results.rows. Each tag handler
 * is taken from its own pool, given the page context and parent, and run through its
 * start/body/end calls. Every handler goes back to its pool in a finally block, and the page stops
 * as soon as any handler returns SKIP_PAGE.
 */
package org.apache.jsp.common.pages;

import com.rennero.raymedi.common.tags.NavigationTag;
import com.rennero.raymedi.common.util.WebUtil;
import com.rennero.raymedi.dtag.ColumnTag;
import com.rennero.raymedi.dtag.TableTag;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

/**
 * Runs as a servlet on the Jasper runtime: HttpJspBase drives the lifecycle through _jspInit,
 * _jspService and _jspDestroy, and the two interfaces expose the dependency and import sets below.
 */
public final class rexports_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  private static final javax.servlet.jsp.JspFactory jspFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps each included fragment path to a timestamp, so the runtime can tell when a dependency has
   * changed; getDependants returns this shared map itself, not a copy.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> dependants;

  static {
    dependants = new java.util.HashMap<java.lang.String,java.lang.Long>(1);
    dependants.put("/common/pages/jspf/common_include.jspf", Long.valueOf(1492669732000L));
  }

  /**
   * Package and class imports reported to the runtime through getPackageImports and
   * getClassImports; both sets are filled once in static blocks and never changed afterwards.
   */
  private static final java.util.Set<java.lang.String> packageImports;
  static {
    packageImports = new java.util.HashSet<java.lang.String>();
    packageImports.add("javax.servlet");
    packageImports.add("javax.servlet.http");
    packageImports.add("javax.servlet.jsp");
  }

  private static final java.util.Set<java.lang.String> classImports;
  static {
    classImports = new java.util.HashSet<java.lang.String>();
    classImports.add("com.rennero.raymedi.common.util.WebUtil");
  }

  /**
   * One handler pool per tag use site. The two column pools are kept apart, so each hands back
   * ColumnTag instances set up for its own column. All pools are created in _jspInit and must
   * exist before any request is served.
   */
  private org.apache.jasper.runtime.TagHandlerPool rewriteTagPool;
  private org.apache.jasper.runtime.TagHandlerPool formTagPool;
  private org.apache.jasper.runtime.TagHandlerPool textTagPool;
  private org.apache.jasper.runtime.TagHandlerPool checkboxTagPool;
  private org.apache.jasper.runtime.TagHandlerPool submitTagPool;
  private org.apache.jasper.runtime.TagHandlerPool navigationTagPool;
  private org.apache.jasper.runtime.TagHandlerPool tableTagPool;
  private org.apache.jasper.runtime.TagHandlerPool reportIdColumnPool;
  private org.apache.jasper.runtime.TagHandlerPool reportNameColumnPool;
  private org.apache.jasper.runtime.TagHandlerPool outTagPool;

  /**
   * Volatile so the double-checked lazy setup in the two getters below publishes a fully built
   * object to other threads.
   */
  private volatile javax.el.ExpressionFactory expressionFactory;
  private volatile org.apache.tomcat.InstanceManager instanceManager;

  public final java.util.Map<java.lang.String,java.lang.Long> getDependants() {
    return dependants;
  }

  public final java.util.Set<java.lang.String> getPackageImports() {
    return packageImports;
  }

  public final java.util.Set<java.lang.String> getClassImports() {
    return classImports;
  }

  /**
   * Creates the expression factory from the servlet context on first call; the second null check
   * under the lock stops two racing threads from each creating one.
   */
  public final javax.el.ExpressionFactory _jsp_getExpressionFactory() {
    if (expressionFactory == null) {
      synchronized (this) {
        if (expressionFactory == null) {
          expressionFactory = jspFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
        }
      }
    }
    return expressionFactory;
  }

  public final org.apache.tomcat.InstanceManager _jsp_getInstanceManager() {
    if (instanceManager == null) {
      synchronized (this) {
        if (instanceManager == null) {
          instanceManager = org.apache.jasper.runtime.InstanceManagerFactory.getInstanceManager(getServletConfig());
        }
      }
    }
    return instanceManager;
  }

  /**
   * Gets one pool per tag use site from the servlet config; this must run before _jspService,
   * which dereferences every pool field without a null check.
   */
  public final void _jspInit() {
    rewriteTagPool = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    formTagPool = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    textTagPool = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    checkboxTagPool = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    submitTagPool = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    navigationTagPool = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    tableTagPool = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    reportIdColumnPool = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    reportNameColumnPool = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    outTagPool = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  /**
   * Releases every pool created in _jspInit; each field is dereferenced directly, so this relies
   * on _jspInit having run first.
   */
  public final void _jspDestroy() {
    rewriteTagPool.release();
    formTagPool.release();
    textTagPool.release();
    checkboxTagPool.release();
    submitTagPool.release();
    navigationTagPool.release();
    tableTagPool.release();
    reportIdColumnPool.release();
    reportNameColumnPool.release();
    outTagPool.release();
  }

  /**
   * Writes the whole page in one pass: head links, then the form with its fields, search and
   * navigation, then the report table. Any handler reporting SKIP_PAGE ends the method early, and
   * the page context is always released at the end.
   */
  public final void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    // The method filter only applies to ordinary dispatches; a request forwarded for error
    // handling is served whatever its HTTP method, so for example a PUT that failed elsewhere can
    // still render here.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String method = request.getMethod();
      if (!"GET".equals(method) && !"POST".equals(method) && !"HEAD".equals(method)) {
        response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET POST or HEAD");
        return;
      }
    }

    final javax.servlet.jsp.PageContext pageContext;
    javax.servlet.jsp.JspWriter out = null;
    javax.servlet.jsp.JspWriter pageOut = null;
    javax.servlet.jsp.PageContext currentContext = null;


    try {
      response.setContentType("text/html");
      // The arguments name the error page, ask for a session, set an 8192-character output buffer
      // and turn on autoflush. Because a session is requested, the getSession calls below for the
      // theme attribute have one to read.
      pageContext = jspFactory.getPageContext(this, request, response,
      			"/common/pages/errorpage.jsp", true, 8192, true);
      currentContext = pageContext;
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();
      pageOut = out;

      out.write('\n');
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n<link type=\"text/css\" rel=\"stylesheet\" href=\"css/ajax.css\" />\n");
      // The request attribute is set after the script tags are written, so any later code in the
      // same request that checks "hq_ajaxtags.js" skips writing them a second time.
      if (request.getAttribute("hq_ajaxtags.js") == null) {

      out.write("\n<script type=\"text/javascript\" src=\"js/popup.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/prototype.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/ajaxtags.js\"></script>\n");

      request.setAttribute("hq_ajaxtags.js", "1");

      out.write('\n');
      }
      if (request.getAttribute("hq_style.css") == null) {

        // The theme is read from the session and compared case-insensitively, so "cp" matches
        // "CP". If the attribute is missing, none of the comparisons match and the default aqua
        // style.css link is written.
        if("W".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))){
            
      out.write("\n                <link href=\"css/aqua/portalStyle.css\" rel=\"stylesheet\" type=\"text/css\">\n");

        }else if("CP".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))){
            
      out.write("\n                <link href=\"");
      // A true result means the rewrite tag returned SKIP_PAGE, so the rest of the page is
      // abandoned; the finally block below still releases the page context.
      if (writeCpStylesheetUrl(currentContext))
        return;
      out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");

        }else if("EP".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))){
            
      out.write("\n                <link href=\"");
      if (writeEpStylesheetUrl(currentContext))
        return;
      out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");

        }else{
        
      out.write("\n<link href=\"css/aqua/style.css\" rel=\"stylesheet\" type=\"text/css\">\n    ");
       
         } 
          
      request.setAttribute("hq_style.css", "1"); 
      }
      out.write("\n<link href=\"common_web/css/report-config.css\" rel=\"stylesheet\" type=\"text/css\">\n");

// Page navigation is left out in printer-friendly mode
int printerFriendly = 0;
// Only the presence of the parameter is tested, not its value: a query string of
// ?PRINTER_FRIENDLY=no still sets printerFriendly to 1 and hides navigation.
String printerCheck = request.getParameter("PRINTER_FRIENDLY");
if(printerCheck != null) {
       printerFriendly = 1;
    }

      out.write('\n');
      out.write('\n');
      out.write('\n');
      // the page form is forms[1] (NavigationTag), as on reportConfig.jsp
      out.write("<form name=\"dummy\"></form>\n");
      // The form tag is the parent of every field, the navigation and the table inside it; it is
      // returned to formTagPool in the finally block even if writing its body throws.
      org.apache.struts.taglib.html.FormTag formTag = (org.apache.struts.taglib.html.FormTag) formTagPool.get(org.apache.struts.taglib.html.FormTag.class);
      try {
        formTag.setPageContext(currentContext);
        formTag.setParent(null);
        formTag.setAction("rexport");
        int evalForm = formTag.doStartTag();
        // The body is written directly to the current writer. It is written again only while
        // doAfterBody returns EVAL_BODY_AGAIN, and each pass repeats the fields, search,
        // navigation and table.
        if (evalForm != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
          do {
            out.write("\n\n<table align=\"center\" cellpadding=\"0\" cellspacing=\"0\" class=\"mar\" width=\"50%\">\n\t<tr>\n\t\t<td colspan=\"3\"class=\"tableHead\">Footer Settings</td>\n\t</tr>\n\t\n\t<tr>\n\t<td  class=\"fontBlackBold\"> Footer Text</td>\n\t<td>");
            out.write('\n');
            out.write('\t');
            if (writeFooterTextField(formTag, currentContext))
              return;
            out.write("</td>\n    </tr>\n    <tr>\n    <td>");
            if (writePaginationCheckbox(formTag, currentContext))
              return;
            out.write("</td>\n    <td class=\"fontBlackBold\">Enable Pagination</td>\n\t<td align=\"left\">");
            if (writeSaveButton(formTag, currentContext))
              return;
            out.write("</td></tr>\n\n</table>\n<br> \n\n\n    <table  border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"100%\"><tr><td>&nbsp;</td></tr>\n                <td align=\"right\">\n                    ");
            // Each inner array is a triple of field key, display label and a one-letter code,
            // handed to WebUtil together with the page writer and the request.
            WebUtil.generateSearch(out, request, new String[][] {{"REPORT_ID", "Report Id", "I"},{"REPORT_NAME", "Report Name", "A"}});
            out.write("\n                        </td>\n                    </tr>\n                </table>\n                \n");
            if(printerFriendly == 0){ 
            out.write("\n        ");
            if (writeNavigation(formTag, currentContext))
              return;
            out.write('\n');
            out.write(' ');
           } 
            out.write("\n \n<!--html:form action=\"mi_stock\"-->\n    ");
            // The table reads its rows from requestScope.results.rows and uses the uid "rows". The
            // column bodies below read ${rows.REPORT_ID} and ${rows.REPORT_NAME}, so they rely on
            // that name being found through the page context on each pass.
            TableTag tableTag = (TableTag) tableTagPool.get(TableTag.class);
            try {
              tableTag.setPageContext(currentContext);
              tableTag.setParent(formTag);
              tableTag.setName("requestScope.results.rows");
              tableTag.setClass("mars");
              tableTag.setUid("rows");
              int evalTable = tableTag.doStartTag();
              if (evalTable != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
                // For any start result other than SKIP_BODY or EVAL_BODY_INCLUDE, output is
                // redirected into a BodyContent handed to the table. It must be popped after the
                // loop so that out points back at the page writer.
                if (evalTable != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
                  out = currentContext.pushBody();
                  tableTag.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
                  tableTag.doInitBody();
                }
                currentContext.findAttribute("rows");
                currentContext.findAttribute("rows_rowNum");
                do {
                  out.write("\n         ");
                  if (writeReportIdColumn((javax.servlet.jsp.tagext.JspTag) tableTag, currentContext))
                    return;
                  out.write("\n         ");
                  if (writeReportNameColumn((javax.servlet.jsp.tagext.JspTag) tableTag, currentContext))
                    return;
                  out.write("         \n    ");
                  int evalDoAfterBody = tableTag.doAfterBody();
                  currentContext.findAttribute("rows");
                  currentContext.findAttribute("rows_rowNum");
                  // The table decides how many times the row body runs. For example, a doAfterBody
                  // that returns EVAL_BODY_AGAIN twice and then SKIP_BODY yields three passes, and
                  // each pass writes both columns once more.
                  if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
                    break;
                } while (true);
                if (evalTable != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
                  out = currentContext.popBody();
                }
              }
              // doEndTag runs even when the body was skipped, and a SKIP_PAGE result ends the
              // service method without writing the rest of the form.
              if (tableTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
                return;
              }
            } finally {
              // The table handler is returned to its pool whether the body ends normally, returns
              // early or throws.
              tableTagPool.reuse(tableTag);
            }
            out.write("\n<!--/html:form-->\n");
            int evalDoAfterBody = formTag.doAfterBody();
            if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
              break;
          } while (true);
        }
        if (formTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
          return;
        }
      } finally {
        formTagPool.reuse(formTag);
      }
      out.write('\n');
    } catch (java.lang.Throwable t) {
      // SkipPageException is a normal way to stop and is swallowed. For any other error, buffered
      // output is flushed if the response is already committed, or discarded if not, before
      // handlePageException passes control to the configured error page.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = pageOut;
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        if (currentContext != null) currentContext.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path, including early returns, so the page context and its writer are always
      // given back to the factory.
      jspFactory.releasePageContext(currentContext);
    }
  }

  /**
   * Writes the stylesheet URL through a Struts rewrite tag for the "/css/aqua/portalStyle.css"
   * page. It returns true only when the tag's end call asks to skip the rest of the page.
   */
  private boolean writeCpStylesheetUrl(javax.servlet.jsp.PageContext pageContext)
          throws java.lang.Throwable {
    pageContext.getOut();
    org.apache.struts.taglib.html.RewriteTag rewriteTag = (org.apache.struts.taglib.html.RewriteTag) rewriteTagPool.get(org.apache.struts.taglib.html.RewriteTag.class);
    try {
      rewriteTag.setPageContext(pageContext);
      rewriteTag.setParent(null);
      rewriteTag.setPage("/css/aqua/portalStyle.css");
      rewriteTag.doStartTag();
      if (rewriteTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } finally {
      rewriteTagPool.reuse(rewriteTag);
    }
    return false;
  }

  private boolean writeEpStylesheetUrl(javax.servlet.jsp.PageContext pageContext)
          throws java.lang.Throwable {
    pageContext.getOut();
    org.apache.struts.taglib.html.RewriteTag rewriteTag = (org.apache.struts.taglib.html.RewriteTag) rewriteTagPool.get(org.apache.struts.taglib.html.RewriteTag.class);
    try {
      rewriteTag.setPageContext(pageContext);
      rewriteTag.setParent(null);
      rewriteTag.setPage("/css/aqua/portalStyle.css");
      rewriteTag.doStartTag();
      if (rewriteTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } finally {
      rewriteTagPool.reuse(rewriteTag);
    }
    return false;
  }

  /**
   * Renders the footer text input bound to the form property "xls_footer_text", with its CSS class
   * and inline width. It returns true if the tag ends with SKIP_PAGE.
   */
  private boolean writeFooterTextField(javax.servlet.jsp.tagext.JspTag parentTag, javax.servlet.jsp.PageContext pageContext)
          throws java.lang.Throwable {
    pageContext.getOut();
    org.apache.struts.taglib.html.TextTag textTag = (org.apache.struts.taglib.html.TextTag) textTagPool.get(org.apache.struts.taglib.html.TextTag.class);
    try {
      textTag.setPageContext(pageContext);
      textTag.setParent((javax.servlet.jsp.tagext.Tag) parentTag);
      textTag.setProperty("xls_footer_text");
      textTag.setStyleClass("formStyleTextarea");
      textTag.setStyle("width:300");
      textTag.doStartTag();
      if (textTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } finally {
      textTagPool.reuse(textTag);
    }
    return false;
  }

  /**
   * Renders the checkbox bound to the form property "enablePagination" inside the enclosing form;
   * the boolean result follows the same SKIP_PAGE rule as the other writers.
   */
  private boolean writePaginationCheckbox(javax.servlet.jsp.tagext.JspTag parentTag, javax.servlet.jsp.PageContext pageContext)
          throws java.lang.Throwable {
    pageContext.getOut();
    org.apache.struts.taglib.html.CheckboxTag checkboxTag = (org.apache.struts.taglib.html.CheckboxTag) checkboxTagPool.get(org.apache.struts.taglib.html.CheckboxTag.class);
    try {
      checkboxTag.setPageContext(pageContext);
      checkboxTag.setParent((javax.servlet.jsp.tagext.Tag) parentTag);
      checkboxTag.setProperty("enablePagination");
      checkboxTag.doStartTag();
      if (checkboxTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } finally {
      checkboxTagPool.reuse(checkboxTag);
    }
    return false;
  }

  /**
   * Renders the Save submit button for property "submitButton". Like the other field writers, it
   * takes the form tag as parent, so it must be called from within the form's body.
   */
  private boolean writeSaveButton(javax.servlet.jsp.tagext.JspTag parentTag, javax.servlet.jsp.PageContext pageContext)
          throws java.lang.Throwable {
    pageContext.getOut();
    org.apache.struts.taglib.html.SubmitTag submitTag = (org.apache.struts.taglib.html.SubmitTag) submitTagPool.get(org.apache.struts.taglib.html.SubmitTag.class);
    try {
      submitTag.setPageContext(pageContext);
      submitTag.setParent((javax.servlet.jsp.tagext.Tag) parentTag);
      submitTag.setProperty("submitButton");
      submitTag.setValue("Save");
      submitTag.setStyleClass("formStylebuttonAct");
      submitTag.doStartTag();
      if (submitTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } finally {
      submitTagPool.reuse(submitTag);
    }
    return false;
  }

  /**
   * Runs the navigation tag with form name "forms[1]". _jspService calls it only when
   * printerFriendly is 0.
   */
  private boolean writeNavigation(javax.servlet.jsp.tagext.JspTag parentTag, javax.servlet.jsp.PageContext pageContext)
          throws java.lang.Throwable {
    pageContext.getOut();
    NavigationTag navigationTag = (NavigationTag) navigationTagPool.get(NavigationTag.class);
    try {
      navigationTag.setPageContext(pageContext);
      navigationTag.setParent((javax.servlet.jsp.tagext.Tag) parentTag);
      navigationTag.setFormName("forms[1]");
      navigationTag.doStartTag();
      if (navigationTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } finally {
      navigationTagPool.reuse(navigationTag);
    }
    return false;
  }

  /**
   * Runs the "REPORT_ID" column with title "Report ID" and width "5". Its body is only whitespace,
   * so whatever the column shows comes from the column tag itself. If the start call asks for a
   * buffered body, output goes into a pushed BodyContent that is popped before doEndTag.
   */
  private boolean writeReportIdColumn(javax.servlet.jsp.tagext.JspTag parentTag, javax.servlet.jsp.PageContext pageContext)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = pageContext.getOut();
    ColumnTag columnTag = (ColumnTag) reportIdColumnPool.get(ColumnTag.class);
    try {
      columnTag.setPageContext(pageContext);
      columnTag.setParent((javax.servlet.jsp.tagext.Tag) parentTag);
      columnTag.setProperty("REPORT_ID");
      columnTag.setTitle("Report ID");
      columnTag.setWidth("5");
      int evalColumn = columnTag.doStartTag();
      if (evalColumn != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (evalColumn != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = pageContext.pushBody();
          columnTag.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
          columnTag.doInitBody();
        }
        do {
          out.write("\n         ");
          int evalDoAfterBody = columnTag.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (evalColumn != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = pageContext.popBody();
        }
      }
      if (columnTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } finally {
      reportIdColumnPool.reuse(columnTag);
    }
    return false;
  }

  /**
   * Builds the report name cell as a link from the current row. For a row with REPORT_ID 12 and
   * REPORT_NAME Sales, the body writes href "rxSetting.do?reportid=12&reportName=Sales" followed
   * by the link text Sales. Each value comes from its own out tag, and any of them may stop the
   * page.
   */
  private boolean writeReportNameColumn(javax.servlet.jsp.tagext.JspTag parentTag, javax.servlet.jsp.PageContext pageContext)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = pageContext.getOut();
    ColumnTag columnTag = (ColumnTag) reportNameColumnPool.get(ColumnTag.class);
    try {
      columnTag.setPageContext(pageContext);
      columnTag.setParent((javax.servlet.jsp.tagext.Tag) parentTag);
      columnTag.setSproperty("REPORT_NAME");
      columnTag.setTitle("Report Exports");
      int evalColumn = columnTag.doStartTag();
      if (evalColumn != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (evalColumn != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = pageContext.pushBody();
          columnTag.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
          columnTag.doInitBody();
        }
        do {
          out.write("\n            <a href =\"rxSetting.do?reportid=");
          if (writeReportIdValue((javax.servlet.jsp.tagext.JspTag) columnTag, pageContext))
            return true;
          out.write("&reportName=");
          if (writeReportNameValue((javax.servlet.jsp.tagext.JspTag) columnTag, pageContext))
            return true;
          out.write("\" > ");
          if (writeReportNameLabel((javax.servlet.jsp.tagext.JspTag) columnTag, pageContext))
            return true;
          out.write("</a>\n         ");
          int evalDoAfterBody = columnTag.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (evalColumn != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = pageContext.popBody();
        }
      }
      if (columnTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } finally {
      reportNameColumnPool.reuse(columnTag);
    }
    return false;
  }

  /**
   * Writes ${rows.REPORT_ID} through a JSTL out tag, which resolves the EL at run time against the
   * page context. By default, out escapes XML-special characters in the value.
   */
  private boolean writeReportIdValue(javax.servlet.jsp.tagext.JspTag parentTag, javax.servlet.jsp.PageContext pageContext)
          throws java.lang.Throwable {
    pageContext.getOut();
    org.apache.taglibs.standard.tag.el.core.OutTag outTag = (org.apache.taglibs.standard.tag.el.core.OutTag) outTagPool.get(org.apache.taglibs.standard.tag.el.core.OutTag.class);
    try {
      outTag.setPageContext(pageContext);
      outTag.setParent((javax.servlet.jsp.tagext.Tag) parentTag);
      outTag.setValue("${rows.REPORT_ID}");
      outTag.doStartTag();
      if (outTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } finally {
      outTagPool.reuse(outTag);
    }
    return false;
  }

  private boolean writeReportNameValue(javax.servlet.jsp.tagext.JspTag parentTag, javax.servlet.jsp.PageContext pageContext)
          throws java.lang.Throwable {
    pageContext.getOut();
    org.apache.taglibs.standard.tag.el.core.OutTag outTag = (org.apache.taglibs.standard.tag.el.core.OutTag) outTagPool.get(org.apache.taglibs.standard.tag.el.core.OutTag.class);
    try {
      outTag.setPageContext(pageContext);
      outTag.setParent((javax.servlet.jsp.tagext.Tag) parentTag);
      outTag.setValue("${rows.REPORT_NAME}");
      outTag.doStartTag();
      if (outTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } finally {
      outTagPool.reuse(outTag);
    }
    return false;
  }

  /**
   * Writes ${rows.REPORT_NAME} once more, this time as the visible link text. It draws a handler
   * from the same outTagPool as the two URL value writers, and each handler is returned before the
   * next one is taken.
   */
  private boolean writeReportNameLabel(javax.servlet.jsp.tagext.JspTag parentTag, javax.servlet.jsp.PageContext pageContext)
          throws java.lang.Throwable {
    pageContext.getOut();
    org.apache.taglibs.standard.tag.el.core.OutTag outTag = (org.apache.taglibs.standard.tag.el.core.OutTag) outTagPool.get(org.apache.taglibs.standard.tag.el.core.OutTag.class);
    try {
      outTag.setPageContext(pageContext);
      outTag.setParent((javax.servlet.jsp.tagext.Tag) parentTag);
      outTag.setValue("${rows.REPORT_NAME}");
      outTag.doStartTag();
      if (outTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } finally {
      outTagPool.reuse(outTag);
    }
    return false;
  }
}
