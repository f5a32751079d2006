/*
 * Renders the custom report configuration page: it writes the shared script and style links once
 * per request and stores the p request parameter in the session. It then emits a Struts form with
 * action buttons, a status message, report-type radio buttons, a search box and a sortable table
 * of the rows in the request attribute results. _jspService builds the page in document order and
 * hands most custom tags to small private helpers. Each helper borrows a handler from a pool, sets
 * it up, runs its start, body and end callbacks, and returns it to the pool. The pools are created
 * in _jspInit and released in _jspDestroy, so every service call depends on init having run first.
 */
package org.apache.jsp.common.pages;

import com.rennero.raymedi.common.util.CommonReportUtil;
import com.rennero.raymedi.common.util.Lang;
import com.rennero.raymedi.common.util.WebUtil;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.JspTag;

/**
 * JspSourceDependent exposes the included fragments through getDependants, and JspSourceImports
 * exposes the import sets; the container reads both, not this class.
 */
public final class reportConfig_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * One shared factory for every instance; _jspService uses it to obtain and release the
   * per-request PageContext and to reach the EL expression factory.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps each statically included fragment to the timestamp it carried when this class was built,
   * so the container can tell when the fragment has since changed.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  /**
   * Package and class import sets the container uses to resolve names in EL; they are filled once
   * in the static block and only read afterwards.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // The map is sized for its single entry: the common include fragment whose markup appears at
    // the top of the page.
    _jspx_dependants = new java.util.HashMap<java.lang.String,java.lang.Long>(1);
    _jspx_dependants.put("/common/pages/jspf/common_include.jspf", Long.valueOf(1492669732000L));
    _jspx_imports_packages = new java.util.HashSet<>();
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_classes = new java.util.HashSet<>();
    _jspx_imports_classes.add("com.rennero.raymedi.common.util.DisplayTagUtil");
    _jspx_imports_classes.add("com.rennero.raymedi.common.util.Lang");
    _jspx_imports_classes.add("com.rennero.raymedi.common.util.WebUtil");
    _jspx_imports_classes.add("com.rennero.raymedi.common.util.CommonReportUtil");
  }

  /**
   * Each pool holds reusable handlers for one tag usage; _jspInit assigns them and _jspDestroy
   * releases them, so none may be touched before init or after destroy.
   */
  private org.apache.jasper.runtime.TagHandlerPool rewriteTagPool;
  private org.apache.jasper.runtime.TagHandlerPool setTagPool;
  private org.apache.jasper.runtime.TagHandlerPool outTagPool;
  private org.apache.jasper.runtime.TagHandlerPool formTagPool;
  private org.apache.jasper.runtime.TagHandlerPool submitTagPool;
  private org.apache.jasper.runtime.TagHandlerPool presentTagPool;
  /**
   * OutTag handlers are split across two pools because a handler keeps its attribute values
   * between uses; an instance that had escapeXml set to false must not be handed to a caller that
   * never sets it.
   */
  private org.apache.jasper.runtime.TagHandlerPool unescapedOutTagPool;
  private org.apache.jasper.runtime.TagHandlerPool notPresentTagPool;
  private org.apache.jasper.runtime.TagHandlerPool ifTagPool;
  private org.apache.jasper.runtime.TagHandlerPool navigationTagPool;
  /**
   * Three ColumnTag pools exist for the same reason: the checkbox column sets a width, the name
   * column uses a body, and the description column sets property instead of sproperty, so their
   * handlers are not interchangeable.
   */
  private org.apache.jasper.runtime.TagHandlerPool checkboxColumnTagPool;
  private org.apache.jasper.runtime.TagHandlerPool tableTagPool;
  private org.apache.jasper.runtime.TagHandlerPool chooseTagPool;
  private org.apache.jasper.runtime.TagHandlerPool whenTagPool;
  private org.apache.jasper.runtime.TagHandlerPool otherwiseTagPool;
  private org.apache.jasper.runtime.TagHandlerPool nameColumnTagPool;
  private org.apache.jasper.runtime.TagHandlerPool descriptionColumnTagPool;

  /**
   * Volatile so the double-checked locking in _jsp_getExpressionFactory publishes a fully built
   * factory to other request threads.
   */
  private volatile javax.el.ExpressionFactory _el_expressionfactory;

  public final java.util.Map<java.lang.String,java.lang.Long> getDependants() {
    return _jspx_dependants;
  }

  public final java.util.Set<java.lang.String> getPackageImports() {
    return _jspx_imports_packages;
  }

  public final java.util.Set<java.lang.String> getClassImports() {
    return _jspx_imports_classes;
  }

  /**
   * Lazily fetches the EL expression factory from the application context; the second null check
   * inside the lock stops two threads from both assigning it.
   */
  public final javax.el.ExpressionFactory _jsp_getExpressionFactory() {
    if (_el_expressionfactory == null) {
      synchronized (this) {
        if (_el_expressionfactory == null) {
          _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
        }
      }
    }
    return _el_expressionfactory;
  }

  private volatile org.apache.tomcat.InstanceManager _jsp_instanceManager;

  /**
   * Same double-checked pattern as the expression factory, creating the instance manager from the
   * servlet config the first time it is asked for.
   */
  public final org.apache.tomcat.InstanceManager _jsp_getInstanceManager() {
    if (_jsp_instanceManager == null) {
      synchronized (this) {
        if (_jsp_instanceManager == null) {
          _jsp_instanceManager = org.apache.jasper.runtime.InstanceManagerFactory.getInstanceManager(getServletConfig());
        }
      }
    }
    return _jsp_instanceManager;
  }

  /**
   * Runs once before any request; every pool is built from the servlet config, and a request
   * served without this having run would fail on the first pool.get.
   */
  public final void _jspInit() {
    rewriteTagPool = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    setTagPool = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    outTagPool = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    formTagPool = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    submitTagPool = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    presentTagPool = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    unescapedOutTagPool = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    notPresentTagPool = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    ifTagPool = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    navigationTagPool = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    checkboxColumnTagPool = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    tableTagPool = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    chooseTagPool = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    whenTagPool = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    otherwiseTagPool = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    nameColumnTagPool = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    descriptionColumnTagPool = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  /**
   * Releases every pool so their pooled handlers are discarded; any pool added in _jspInit must be
   * released here too.
   */
  public final void _jspDestroy() {
    rewriteTagPool.release();
    setTagPool.release();
    outTagPool.release();
    formTagPool.release();
    submitTagPool.release();
    presentTagPool.release();
    unescapedOutTagPool.release();
    notPresentTagPool.release();
    ifTagPool.release();
    navigationTagPool.release();
    checkboxColumnTagPool.release();
    tableTagPool.release();
    chooseTagPool.release();
    whenTagPool.release();
    otherwiseTagPool.release();
    nameColumnTagPool.release();
    descriptionColumnTagPool.release();
  }

  /**
   * Writes the whole page for one request; a render helper returning true means a tag ended the
   * page, so the method returns at once and the finally block still frees the page context.
   */
  public final void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

final java.lang.String _jspx_method = request.getMethod();
// Only GET, POST and HEAD are served, but an error dispatch is let through whatever its method, so
// this page can still render when the container forwards an error to it; anything else gets 405.
if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method) && !javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET POST or HEAD");
return;
}

    final javax.servlet.jsp.PageContext pageContext;
    javax.servlet.jsp.JspWriter out = null;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html;charset=UTF-8");
      // Arguments are the error page to forward to on an exception, true to join or create a
      // session, an 8192-character output buffer, and autoflush on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/common/pages/errorpage.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      pageContext.getServletContext();
      pageContext.getServletConfig();
      // The session exists by now because the page context was requested with a session; later
      // code reads the theme, PROJECT and LOGIN_ID from it.
      pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;
      out.write("\n\n\n\n\n\n\n");
      out.write('\n');
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n<link type=\"text/css\" rel=\"stylesheet\" href=\"css/ajax.css\" />\n");
      // The request attribute marks the scripts as already written, so if another page included in
      // the same request has set it, the three script tags are not emitted twice.
      if (request.getAttribute("hq_ajaxtags.js") == null) {
        out.write("\n<script type=\"text/javascript\" src=\"js/popup.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/prototype.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/ajaxtags.js\"></script>\n");
        request.setAttribute("hq_ajaxtags.js", "1");
    out.write('\n');
}
      // Same once-per-request guard for the theme stylesheet; the attribute is set only after one
      // of the four branches has written its link.
      if (request.getAttribute("hq_style.css") == null) {
    // The theme is matched case-insensitively, so "w" counts as "W"; a missing theme fails all
    // three tests and falls through to the default style.css.
    if("W".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))){
        out.write("\n                <link href=\"css/aqua/portalStyle.css\" rel=\"stylesheet\" type=\"text/css\">\n");
}else if("CP".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))){
    out.write("\n                <link href=\"");
    // The CP and EP branches write the href through a Struts rewrite tag rather than a fixed
    // relative path, so the URL is built against the web application context.
    if (writeAquaStyleLink(_jspx_page_context))
      return;
    out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
}else if("EP".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))){
    out.write("\n                <link href=\"");
    if (writeEpStyleLink(_jspx_page_context))
      return;
    out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
}else{
    out.write("\n<link href=\"css/aqua/style.css\" rel=\"stylesheet\" type=\"text/css\">\n    ");
}
        request.setAttribute("hq_style.css", "1");
}
      // Written on every request, outside the guard, so the report-config styles come after
      // whichever theme stylesheet was chosen.
      out.write("\n<link href=\"common_web/css/report-config.css\" rel=\"stylesheet\" type=\"text/css\">\n");

// Any PRINTER_FRIENDLY parameter switches to print mode, whatever its value; only its absence
// leaves the buttons, message row, radio buttons and search box in place.
boolean printable = false;
String p = request.getParameter("PRINTER_FRIENDLY");
if (p != null){
	printable = true;
}

      out.write('\n');
      out.write('\n');
      out.write('\n');
      // mySubmit submits the Struts form by its name reportConfigForm; the radio buttons call it
      // on change so that picking a report type reloads the list at once.
      out.write("\n\n<script>sortEnabled=true</script>\n\n<script type=\"text/javascript\">\nfunction mySubmit(){\t\n\tdocument.reportConfigForm.submit();\n}\n</script>\n");
      out.write(' ');
      out.write('\n');
      // Stores the p request parameter into the session attribute PROJECT before the form is
      // drawn.
      if (renderProjectSet(_jspx_page_context))
        return;
      out.write("\n \n ");

 // Both branches write an empty form named dummy ahead of the Struts form, which fixes the index
 // of the page form in document.forms; the web-reporter branch adds only a line break.
 if(CommonReportUtil.isWebReporter) { 
    
      out.write("\n\t<br>\n \t<form name=\"dummy\"></form>\n");
 } else {
      // the page form is forms[1] (NavigationTag, the search), as with the web reporter
      out.write("\n \t<form name=\"dummy\"></form>\n");
 }
      out.write('\n');
      out.write('\n');
      // The form tag wraps everything else on the page, so it is the parent passed to the buttons,
      // the message and radio helpers, the navigation and the table.
      org.apache.struts.taglib.html.FormTag formTag = (org.apache.struts.taglib.html.FormTag) formTagPool.get(org.apache.struts.taglib.html.FormTag.class);
      try {
        formTag.setPageContext(_jspx_page_context);
        formTag.setParent(null);
        formTag.setAction("reportConfig");
        // SKIP_BODY would omit the entire form body, table included, and only the end tag would
        // run.
        int formEval = formTag.doStartTag();
        if (formEval != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
          // The body loop runs again only while doAfterBody asks for EVAL_BODY_AGAIN; otherwise it
          // renders once.
          do {
            out.write('\n');

// A missing subRpt attribute becomes an empty string so the hidden input always gets a value and
// escapeAttribute never receives null.
String subRpt = (String)request.getAttribute("subRpt");
if(subRpt == null) subRpt = "";

            out.write("\n<input type=\"hidden\" id=\"subRpt\" name=\"subRpt\" value=\"");
            // Escaped because the value sits inside a double-quoted attribute; for example a"b is
            // written as a&#034;b so the quote cannot end the value early.
            out.print(escapeAttribute(subRpt));
            out.write("\"/>\n");
            out.write("\n\n<table  border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"100%\">\n\t\t<tr>\n\t       \t<td valign=\"bottom\" width=\"60%\" height=\"20\" colspan=\"3\">\n\t       \t\t<span class=\"bodyboldgreenbig\">\n\t       \t\t\t<img src=\"images/report/customreport_icon.gif\" width=\"28\" align=\"absmiddle\" height=\"28\" hspace=\"2\">\n\t       \t\t\t");
            // Lang.get supplies the localized heading; the column titles further down are literal
            // English strings instead.
            out.print(Lang.get("reports.custom.title"));
            out.write(" \n\t       \t\t</span>\n\t       \t</td>        \t\n    \t</tr> \n    \t\n    \t<tr>\n\t\t\t<td class=\"topstripbg\" valign=\"bottom\" height=\"1px\" colspan=\"3\">\n\t\t\t\t\t<img src=\"images/spaser.gif\" width=\"1\" height=\"1\">\n\t\t\t</td>\n\t\t</tr>\n\t\t\n\t\t<tr><td>&nbsp;</td></tr>\n        ");

// The three button labels are looked up only in interactive mode; print mode skips this block and
// resumes at the closing table tag.
if(!printable){
    String newrptbtn = Lang.get("reports.custom.newrptbtn");
    String queryrptbtn = Lang.get("reports.custom.queryrptbtn");
    String deleterptbtn = Lang.get("reports.custom.deleterptbtn");
    
            out.write("\n            <tr>\n                <td>\n                    ");
            // Each submit button borrows its own handler and returns it in finally, so a handler
            // is reused between buttons only after the previous one has ended.
            org.apache.struts.taglib.html.SubmitTag newReportButton = (org.apache.struts.taglib.html.SubmitTag) submitTagPool.get(org.apache.struts.taglib.html.SubmitTag.class);
            try {
              newReportButton.setPageContext(_jspx_page_context);
              newReportButton.setParent(formTag);
              // All three buttons share the property submitButton, so the request carries only the
              // clicked button, and its value is that button's localized label.
              newReportButton.setProperty("submitButton");
              newReportButton.setValue(newrptbtn);
              newReportButton.setStyleClass("rptCnfButton");
              newReportButton.setStyleId("CNR");
              newReportButton.setStyle("");
              newReportButton.doStartTag();
              // If the end tag returns SKIP_PAGE the method returns straight away, and the finally
              // block still puts the handler back into its pool.
              if (newReportButton.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
                return;
              }
            } finally {
              submitTagPool.reuse(newReportButton);
            }
            out.write("\n                    ");
            org.apache.struts.taglib.html.SubmitTag queryReportButton = (org.apache.struts.taglib.html.SubmitTag) submitTagPool.get(org.apache.struts.taglib.html.SubmitTag.class);
            try {
              queryReportButton.setPageContext(_jspx_page_context);
              queryReportButton.setParent(formTag);
              queryReportButton.setProperty("submitButton");
              queryReportButton.setValue(queryrptbtn);
              queryReportButton.setStyleClass("rptCnfButton");
              queryReportButton.setStyleId("CQR");
              queryReportButton.setStyle("");
              queryReportButton.doStartTag();
              if (queryReportButton.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
                return;
              }
            } finally {
              submitTagPool.reuse(queryReportButton);
            }
            out.write("\n                    ");
            org.apache.struts.taglib.html.SubmitTag deleteReportButton = (org.apache.struts.taglib.html.SubmitTag) submitTagPool.get(org.apache.struts.taglib.html.SubmitTag.class);
            try {
              deleteReportButton.setPageContext(_jspx_page_context);
              deleteReportButton.setParent(formTag);
              deleteReportButton.setProperty("submitButton");
              deleteReportButton.setValue(deleterptbtn);
              deleteReportButton.setStyleClass("rptCnfButton");
              deleteReportButton.setStyleId("DR");
              deleteReportButton.setStyle("");
              deleteReportButton.doStartTag();
              if (deleteReportButton.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
                return;
              }
            } finally {
              submitTagPool.reuse(deleteReportButton);
            }
            out.write("\n                </td>\n            </tr>\n            <tr>\n            \t<td>\n\t\t\t\t\t\t");
            // Exactly one of the present and not-present checks renders: the request attribute msg
            // when it exists, otherwise a non-breaking space.
            if (renderMsgPresent(formTag, _jspx_page_context))
              return;
            out.write("    \n\t\t\t\t\t\t\n\t\t\t\t\t\t");
            if (renderMsgNotPresent(formTag, _jspx_page_context))
              return;
            // The three radio inputs share the name reportType; each helper adds checked only when
            // the form bean's reportType equals that input's value.
            out.write("\n\t\t\t\t</td>\n\t\t\t</tr>\n            <tr>\n            \t<td>\n            \t\t<div class=\"reportType\">\n\t\t            \t<table  border=\"0\" cellpadding=\"3\" cellspacing=\"0\" width=\"100%\">\n\t\t                \t<tr>\n\t\t                \t\t<td align=\"left\">\n\t\t                \t\t\t\t<input type=\"radio\" name=\"reportType\" value=\"all\" ");
            if (renderAllChecked(formTag, _jspx_page_context))
              return;
            out.write(" onchange=\"mySubmit()\">");
            out.print(Lang.get("reports.custom.allradio"));
            out.write("\n\t\t\t\t\t\t\t\t\t\t<input type=\"radio\" name=\"reportType\" value=\"sub\" ");
            if (renderSubChecked(formTag, _jspx_page_context))
              return;
            out.write(" onchange=\"mySubmit()\">");
            out.print(Lang.get("reports.custom.customsubradio"));
            out.write("\n\t\t\t\t\t\t\t\t\t\t<input type=\"radio\" name=\"reportType\" value=\"query\" ");
            if (renderQueryChecked(formTag, _jspx_page_context))
              return;
            out.write(" onchange=\"mySubmit()\">");
            out.print(Lang.get("reports.custom.customqryradio"));
            out.write("\n\t\t                \t\t</td>\n\t\t                \t\t<td align=\"right\">\n\t\t\t\t\t\t            ");
                        // Writes the search control straight to out; each triple gives a column
                        // key and its label, using the same MRB_NAME and MRB_DESC keys as the
                        // table columns.
                        WebUtil.generateSearch(out, request,
                                new String[][]{{"MRB_NAME", "Report Name", "A"},
                                    {"MRB_DESC", "Report Description", "A"}});
                            
            out.write("\n\t\t                    \t</td>\n\t\t                    </tr>\n\t\t                  </table>\n\t\t             </div>\n                  </td>\n                </tr>\n    \n       ");

                }
                
            out.write("\n            \n</table>\n<br>\n ");
            // The navigation tag is placed between the header table and the results table and
            // addresses the form by index; adding or removing a form earlier on the page changes
            // which form it reaches.
            if (renderNavigation(formTag, _jspx_page_context))
              return;
            out.write('\n');
            out.write('\n');
            // The table iterates over the rows of the request attribute results and evaluates its
            // body once per row, drawing the checkbox, name and description columns.
            com.rennero.raymedi.dtag.TableTag tableTag = (com.rennero.raymedi.dtag.TableTag) tableTagPool.get(com.rennero.raymedi.dtag.TableTag.class);
            try {
              tableTag.setPageContext(_jspx_page_context);
              tableTag.setParent(formTag);
              // Resolved through request scope, so the list must be placed in the request as
              // results, with a rows property, before this page renders.
              tableTag.setName("requestScope.results.rows");
              tableTag.setClass("mars");
              // The uid rows is the name under which the current row is exposed, which is what
              // every rows.MRB_... expression in the column helpers reads.
              tableTag.setUid("rows");
              int tableEval = tableTag.doStartTag();
              if (tableEval != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
                // When the tag buffers its body, out is swapped for a BodyContent so the row
                // markup is captured by the tag instead of going to the page; popBody further down
                // restores the outer writer.
                if (tableEval != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
                  out = _jspx_page_context.pushBody();
                  tableTag.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
                  tableTag.doInitBody();
                }
                // Looks up the row variables under the uid rows and rows_rowNum before the first
                // pass; the same lookups repeat after each doAfterBody.
                _jspx_page_context.findAttribute("rows");
                _jspx_page_context.findAttribute("rows_rowNum");
                do {
                  out.write("\n\n       ");
                  // The checkbox column comes first in each row; its helper picks an editable or
                  // disabled checkbox for the current row.
                  if (renderCheckboxColumn(tableTag, _jspx_page_context))
                    return;
                  out.write("\n    \n      ");
                  out.write("\n\n          ");
                  // The name column keeps its body in-line here rather than in a helper, because
                  // the link it writes depends on the static CommonReportUtil.isWebReporter flag.
                  com.rennero.raymedi.dtag.ColumnTag nameColumn = (com.rennero.raymedi.dtag.ColumnTag) nameColumnTagPool.get(com.rennero.raymedi.dtag.ColumnTag.class);
                  try {
                    nameColumn.setPageContext(_jspx_page_context);
                    nameColumn.setParent(tableTag);
                    // Sortable by the MRB_NAME key, the same key the search control uses for the
                    // report name.
                    nameColumn.setSsort("true");
                    nameColumn.setSproperty("MRB_NAME");
                    nameColumn.setTitle("Report Name");
                    int nameColumnEval = nameColumn.doStartTag();
                    if (nameColumnEval != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
                      if (nameColumnEval != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
                        out = _jspx_page_context.pushBody();
                        nameColumn.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
                        nameColumn.doInitBody();
                      }
                      do {
                        out.write("\n               ");

                    // Both branches link to commonReport.do with the row's id and name; the only
                    // difference is the extra productId parameter in the second branch.
                    if(CommonReportUtil.isWebReporter){ 
                        
                        out.write("\n               <a href =\"commonReport.do?reportid=");
                        if (renderReportIdLink(nameColumn, _jspx_page_context))
                          return;
                        out.write("&reportName=");
                        if (renderReportNameLink(nameColumn, _jspx_page_context))
                          return;
                        out.write("\" >                  \n               ");
                      }else{
                          
                        out.write("\n                <a href =\"commonReport.do?reportid=");
                        if (renderReportIdLinkPlain(nameColumn, _jspx_page_context))
                          return;
                        // The productId value is a fixed literal written into the link, not read
                        // from the row.
                        out.write("&productId=5&reportName=");
                        if (renderReportNameLinkPlain(nameColumn, _jspx_page_context))
                          return;
                        out.write("\" >\n                    ");
                     }
                        out.write("\n                     ");
                        // The link text is the report name escaped by c:out, so markup characters
                        // in a name are shown as text.
                        if (renderReportNameText(nameColumn, _jspx_page_context))
                          return;
                        out.write("\n                </a>\n           ");
                        // The name column body repeats only if the column tag asks for
                        // EVAL_BODY_AGAIN; normally it renders once per row.
                        int evalDoAfterBody = nameColumn.doAfterBody();
                        if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
                          break;
                      } while (true);
                      // Pops only when a BodyContent was pushed above; popping after
                      // EVAL_BODY_INCLUDE would unbalance the writer stack and send later output
                      // to the wrong writer.
                      if (nameColumnEval != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
                        out = _jspx_page_context.popBody();
                      }
                    }
                    if (nameColumn.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
                      return;
                    }
                  } finally {
                    nameColumnTagPool.reuse(nameColumn);
                  }
                  out.write("\n           ");
                  // The description column has no body; the tag reads MRB_DESC from the row
                  // itself.
                  if (renderDescriptionColumn(tableTag, _jspx_page_context))
                    return;
                  out.write("\n    ");
                  // The table tag advances to the next row here, returning EVAL_BODY_AGAIN while
                  // rows remain; after the last row the loop ends and the body is popped.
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
              if (tableTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
                return;
              }
            } finally {
              tableTagPool.reuse(tableTag);
            }
            out.write('\n');
            // The form body normally runs once; this check exists because the tag protocol lets
            // the form ask for a repeat.
            int evalDoAfterBody = formTag.doAfterBody();
            if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
              break;
          } while (true);
        }
        // Ending the form writes its closing markup; SKIP_PAGE here ends the response without the
        // trailing newlines.
        if (formTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
          return;
        }
      } finally {
        formTagPool.reuse(formTag);
      }
      out.write('\n');
      out.write('\n');
    } catch (java.lang.Throwable t) {
      // SkipPageException is how a tag ends the page on purpose, so it is swallowed; any other
      // throwable is handed to the error page.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            // Once the response is committed the buffered text can only be flushed; otherwise the
            // partial page is discarded so the error page starts on an empty buffer.
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        // With a page context the throwable goes through handlePageException to the error page
        // named above; if creating the page context itself failed, it is rethrown wrapped in a
        // ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every exit, including the early returns after SKIP_PAGE, so the page context and
      // its writers go back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Replaces the five characters that are special in HTML attributes with entities and copies the
   * rest; for example R&D <x> becomes R&amp;D &lt;x&gt;. The argument must not be null.
   */
  private static String escapeAttribute(String value) {
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&#034;"); break;
        case '\'': sb.append("&#039;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  // Each render helper returns true when a tag asked to skip the rest of the page.
  private boolean writeAquaStyleLink(PageContext _jspx_page_context)
          throws Throwable {
    // Writes the portal stylesheet URL through a Struts rewrite tag with no parent; true means the
    // tag ended the page.
    _jspx_page_context.getOut();
    org.apache.struts.taglib.html.RewriteTag rewriteTag = (org.apache.struts.taglib.html.RewriteTag) rewriteTagPool.get(org.apache.struts.taglib.html.RewriteTag.class);
    try {
      rewriteTag.setPageContext(_jspx_page_context);
      rewriteTag.setParent(null);
      rewriteTag.setPage("/css/aqua/portalStyle.css");
      rewriteTag.doStartTag();
      if (rewriteTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } finally {
      rewriteTagPool.reuse(rewriteTag);
    }
    return false;
  }

  /**
   * Used for the EP theme; it rewrites the same portal stylesheet page as the CP helper.
   */
  private boolean writeEpStyleLink(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    org.apache.struts.taglib.html.RewriteTag rewriteTag = (org.apache.struts.taglib.html.RewriteTag) rewriteTagPool.get(org.apache.struts.taglib.html.RewriteTag.class);
    try {
      rewriteTag.setPageContext(_jspx_page_context);
      rewriteTag.setParent(null);
      rewriteTag.setPage("/css/aqua/portalStyle.css");
      rewriteTag.doStartTag();
      if (rewriteTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } finally {
      rewriteTagPool.reuse(rewriteTag);
    }
    return false;
  }

  /**
   * The c:set has no value attribute, so the trimmed text of its body becomes the value stored
   * under PROJECT in the session; the body is the c:out of the p parameter.
   */
  private boolean renderProjectSet(PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.el.core.SetTag setTag = (org.apache.taglibs.standard.tag.el.core.SetTag) setTagPool.get(org.apache.taglibs.standard.tag.el.core.SetTag.class);
    try {
      setTag.setPageContext(_jspx_page_context);
      setTag.setParent(null);
      setTag.setVar("PROJECT");
      // Session scope keeps PROJECT across later requests until it is overwritten by the next
      // visit to this page.
      setTag.setScope("session");
      int eval = setTag.doStartTag();
      if (eval != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (eval != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          // Pushing a body here is what routes the c:out output into the stored value instead of
          // onto the page.
          out = _jspx_page_context.pushBody();
          setTag.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
          setTag.doInitBody();
        }
        do {
          out.write("\n    ");
          if (renderParamPlaceholder(setTag, _jspx_page_context))
            return true;
          out.write("\n ");
          int evalDoAfterBody = setTag.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (eval != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.popBody();
        }
      }
      if (setTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } finally {
      setTagPool.reuse(setTag);
    }
    return false;
  }

  /**
   * Writes the request parameter p with default XML escaping; its output lands in the enclosing
   * c:set body, not in the HTML.
   */
  private boolean renderParamPlaceholder(JspTag parent, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.el.core.OutTag outTag = (org.apache.taglibs.standard.tag.el.core.OutTag) outTagPool.get(org.apache.taglibs.standard.tag.el.core.OutTag.class);
    try {
      outTag.setPageContext(_jspx_page_context);
      outTag.setParent((javax.servlet.jsp.tagext.Tag) parent);
      outTag.setValue("${param.p}");
      outTag.doStartTag();
      if (outTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } finally {
      outTagPool.reuse(outTag);
    }
    return false;
  }

  /**
   * Renders the message paragraph only when a request attribute msg exists; the attribute is
   * checked in request scope only, not in the session.
   */
  private boolean renderMsgPresent(JspTag parent, PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.struts.taglib.logic.PresentTag presentTag = (org.apache.struts.taglib.logic.PresentTag) presentTagPool.get(org.apache.struts.taglib.logic.PresentTag.class);
    try {
      presentTag.setPageContext(_jspx_page_context);
      presentTag.setParent((javax.servlet.jsp.tagext.Tag) parent);
      presentTag.setScope("request");
      presentTag.setName("msg");
      int eval = presentTag.doStartTag();
      if (eval != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          out.write("\n\t\t\t\t\t\t\t <p align=\"left\">\n\t\t\t\t\t\t\t    <span class=\"formStyleNoBorderR\">\n\t\t\t\t\t\t\t            ");
          if (renderMsg(presentTag, _jspx_page_context))
            return true;
          out.write("     \n\t\t\t\t\t\t\t    </span><br>\n\t\t\t\t\t\t");
          int evalDoAfterBody = presentTag.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (presentTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } finally {
      presentTagPool.reuse(presentTag);
    }
    return false;
  }

  /**
   * Writes msg with escapeXml false, so any markup in the message is emitted as HTML rather than
   * as text.
   */
  private boolean renderMsg(JspTag parent, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.el.core.OutTag outTag = (org.apache.taglibs.standard.tag.el.core.OutTag) unescapedOutTagPool.get(org.apache.taglibs.standard.tag.el.core.OutTag.class);
    try {
      outTag.setPageContext(_jspx_page_context);
      outTag.setParent((javax.servlet.jsp.tagext.Tag) parent);
      outTag.setValue("${msg}");
      // This is the only OutTag given escapeXml; it comes from its own pool so the false setting
      // stays with handlers used here.
      outTag.setEscapeXml("false");
      outTag.doStartTag();
      if (outTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } finally {
      unescapedOutTagPool.reuse(outTag);
    }
    return false;
  }

  /**
   * Counterpart of renderMsgPresent: when no msg attribute exists it writes a non-breaking space
   * in the same table cell.
   */
  private boolean renderMsgNotPresent(JspTag parent, PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.struts.taglib.logic.NotPresentTag notPresentTag = (org.apache.struts.taglib.logic.NotPresentTag) notPresentTagPool.get(org.apache.struts.taglib.logic.NotPresentTag.class);
    try {
      notPresentTag.setPageContext(_jspx_page_context);
      notPresentTag.setParent((javax.servlet.jsp.tagext.Tag) parent);
      notPresentTag.setScope("request");
      notPresentTag.setName("msg");
      int eval = notPresentTag.doStartTag();
      if (eval != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          out.write("\n\t\t\t\t\t\t\t&nbsp;\n\t\t\t\t\t\t");
          int evalDoAfterBody = notPresentTag.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (notPresentTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } finally {
      notPresentTagPool.reuse(notPresentTag);
    }
    return false;
  }

  /**
   * Appends checked to the all radio when the form bean reportConfigForm has reportType all; for
   * any other value, including null, nothing is written.
   */
  private boolean renderAllChecked(JspTag parent, PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.el.core.IfTag ifTag = (org.apache.taglibs.standard.tag.el.core.IfTag) ifTagPool.get(org.apache.taglibs.standard.tag.el.core.IfTag.class);
    try {
      ifTag.setPageContext(_jspx_page_context);
      ifTag.setParent((javax.servlet.jsp.tagext.Tag) parent);
      ifTag.setTest("${reportConfigForm.reportType=='all'}");
      int eval = ifTag.doStartTag();
      if (eval != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          out.write("checked=\"checked\" ");
          int evalDoAfterBody = ifTag.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (ifTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } finally {
      ifTagPool.reuse(ifTag);
    }
    return false;
  }

  /**
   * Same as renderAllChecked for the value sub; at most one of the three helpers matches a given
   * reportType.
   */
  private boolean renderSubChecked(JspTag parent, PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.el.core.IfTag ifTag = (org.apache.taglibs.standard.tag.el.core.IfTag) ifTagPool.get(org.apache.taglibs.standard.tag.el.core.IfTag.class);
    try {
      ifTag.setPageContext(_jspx_page_context);
      ifTag.setParent((javax.servlet.jsp.tagext.Tag) parent);
      ifTag.setTest("${reportConfigForm.reportType=='sub'}");
      int eval = ifTag.doStartTag();
      if (eval != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          out.write("checked=\"checked\" ");
          int evalDoAfterBody = ifTag.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (ifTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } finally {
      ifTagPool.reuse(ifTag);
    }
    return false;
  }

  /**
   * Same as renderAllChecked for the value query.
   */
  private boolean renderQueryChecked(JspTag parent, PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.el.core.IfTag ifTag = (org.apache.taglibs.standard.tag.el.core.IfTag) ifTagPool.get(org.apache.taglibs.standard.tag.el.core.IfTag.class);
    try {
      ifTag.setPageContext(_jspx_page_context);
      ifTag.setParent((javax.servlet.jsp.tagext.Tag) parent);
      ifTag.setTest("${reportConfigForm.reportType=='query'}");
      int eval = ifTag.doStartTag();
      if (eval != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          out.write("checked=\"checked\" ");
          int evalDoAfterBody = ifTag.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (ifTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } finally {
      ifTagPool.reuse(ifTag);
    }
    return false;
  }

  /**
   * Configures the navigation tag with the form to address; it has no body and nothing is written
   * around it.
   */
  private boolean renderNavigation(JspTag parent, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    com.rennero.raymedi.common.tags.NavigationTag navigationTag = (com.rennero.raymedi.common.tags.NavigationTag) navigationTagPool.get(com.rennero.raymedi.common.tags.NavigationTag.class);
    try {
      navigationTag.setPageContext(_jspx_page_context);
      navigationTag.setParent((javax.servlet.jsp.tagext.Tag) parent);
      // The string forms[1] is passed as-is, so the tag relies on the dummy form occupying index 0
      // in document.forms.
      navigationTag.setFormName("forms[1]");
      navigationTag.doStartTag();
      if (navigationTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } finally {
      navigationTagPool.reuse(navigationTag);
    }
    return false;
  }

  /**
   * A fixed-width, unsortable first column with an empty title; its body is the choose block that
   * decides which checkbox to draw for the current row.
   */
  private boolean renderCheckboxColumn(JspTag parent, PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    com.rennero.raymedi.dtag.ColumnTag columnTag = (com.rennero.raymedi.dtag.ColumnTag) checkboxColumnTagPool.get(com.rennero.raymedi.dtag.ColumnTag.class);
    try {
      columnTag.setPageContext(_jspx_page_context);
      columnTag.setParent((javax.servlet.jsp.tagext.Tag) parent);
      columnTag.setSsort("false");
      // Sorting is off here, so the dummy key names no real row field.
      columnTag.setSproperty("dummy");
      columnTag.setTitle("");
      columnTag.setWidth("40");
      int eval = columnTag.doStartTag();
      if (eval != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (eval != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          columnTag.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
          columnTag.doInitBody();
        }
        do {
          out.write("\n       \t\t");
          if (renderGroupChoose(columnTag, _jspx_page_context))
            return true;
          out.write("\n       ");
          int evalDoAfterBody = columnTag.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (eval != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.popBody();
        }
      }
      if (columnTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } finally {
      checkboxColumnTagPool.reuse(columnTag);
    }
    return false;
  }

  /**
   * The choose tag renders the body of the first when clause whose test is true, or the otherwise
   * clause when none is true.
   */
  private boolean renderGroupChoose(JspTag parent, PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.common.core.ChooseTag chooseTag = (org.apache.taglibs.standard.tag.common.core.ChooseTag) chooseTagPool.get(org.apache.taglibs.standard.tag.common.core.ChooseTag.class);
    try {
      chooseTag.setPageContext(_jspx_page_context);
      chooseTag.setParent((javax.servlet.jsp.tagext.Tag) parent);
      int eval = chooseTag.doStartTag();
      if (eval != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          out.write("       \t\t\n       \t\t\t\t");
          // The two tests compare MRB_GROUP with different values and cannot both hold, so
          // swapping the two clauses would not change the result.
          if (renderQueryWhen(chooseTag, _jspx_page_context))
            return true;
          out.write("\n       \t\t\t\t");
          if (renderSubWhen(chooseTag, _jspx_page_context))
            return true;
          out.write("\n       \t\t\t\t");
          if (renderOtherwise(chooseTag, _jspx_page_context))
            return true;
          out.write("\n       \t\t");
          int evalDoAfterBody = chooseTag.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (chooseTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } finally {
      chooseTagPool.reuse(chooseTag);
    }
    return false;
  }

  /**
   * Rows in group Query created by the logged-in user get a selectable checkbox and an edit link
   * to the query editor.
   */
  private boolean renderQueryWhen(JspTag parent, PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.el.core.WhenTag whenTag = (org.apache.taglibs.standard.tag.el.core.WhenTag) whenTagPool.get(org.apache.taglibs.standard.tag.el.core.WhenTag.class);
    try {
      whenTag.setPageContext(_jspx_page_context);
      whenTag.setParent((javax.servlet.jsp.tagext.Tag) parent);
      // CREATED_BY is compared with the session attribute LOGIN_ID; if LOGIN_ID is absent, an
      // owner test can never match a row with a non-null CREATED_BY.
      whenTag.setTest("${rows.MRB_GROUP == 'Query' && rows.CREATED_BY == sessionScope.LOGIN_ID}");
      int eval = whenTag.doStartTag();
      if (eval != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          out.write("\n       \t\t\t\t\t<input type=checkbox name=\"selectedId\" id=\"selectedId_");
          if (renderQueryCheckboxId(whenTag, _jspx_page_context))
            return true;
          out.write("\" value=\"");
          if (renderQueryCheckboxValue(whenTag, _jspx_page_context))
            return true;
          // The edit link opens reportQuery.do in Edit mode for this row's MRB_ID.
          out.write("\" >\n       \t\t\t\t\t<a href=\"reportQuery.do?reportid=");
          if (renderQueryEditLinkId(whenTag, _jspx_page_context))
            return true;
          out.write("&mode=Edit\"><img src=\"common_web/images/edit_sms.png\" title=\"Customize\" border=\"0\"/></a>\t\n       \t\t\t\t");
          int evalDoAfterBody = whenTag.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (whenTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } finally {
      whenTagPool.reuse(whenTag);
    }
    return false;
  }

  /**
   * This helper and the other MRB_ID helpers each write the row's MRB_ID escaped by c:out; they
   * differ only in which attribute or link of the current row they fill.
   */
  private boolean renderQueryCheckboxId(JspTag parent, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.el.core.OutTag outTag = (org.apache.taglibs.standard.tag.el.core.OutTag) outTagPool.get(org.apache.taglibs.standard.tag.el.core.OutTag.class);
    try {
      outTag.setPageContext(_jspx_page_context);
      outTag.setParent((javax.servlet.jsp.tagext.Tag) parent);
      outTag.setValue("${rows.MRB_ID}");
      outTag.doStartTag();
      if (outTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } finally {
      outTagPool.reuse(outTag);
    }
    return false;
  }

  private boolean renderQueryCheckboxValue(JspTag parent, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.el.core.OutTag outTag = (org.apache.taglibs.standard.tag.el.core.OutTag) outTagPool.get(org.apache.taglibs.standard.tag.el.core.OutTag.class);
    try {
      outTag.setPageContext(_jspx_page_context);
      outTag.setParent((javax.servlet.jsp.tagext.Tag) parent);
      outTag.setValue("${rows.MRB_ID}");
      outTag.doStartTag();
      if (outTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } finally {
      outTagPool.reuse(outTag);
    }
    return false;
  }

  private boolean renderQueryEditLinkId(JspTag parent, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.el.core.OutTag outTag = (org.apache.taglibs.standard.tag.el.core.OutTag) outTagPool.get(org.apache.taglibs.standard.tag.el.core.OutTag.class);
    try {
      outTag.setPageContext(_jspx_page_context);
      outTag.setParent((javax.servlet.jsp.tagext.Tag) parent);
      outTag.setValue("${rows.MRB_ID}");
      outTag.doStartTag();
      if (outTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } finally {
      outTagPool.reuse(outTag);
    }
    return false;
  }

  /**
   * Rows in group Sub created by the logged-in user get a selectable checkbox and a Customize
   * link.
   */
  private boolean renderSubWhen(JspTag parent, PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.el.core.WhenTag whenTag = (org.apache.taglibs.standard.tag.el.core.WhenTag) whenTagPool.get(org.apache.taglibs.standard.tag.el.core.WhenTag.class);
    try {
      whenTag.setPageContext(_jspx_page_context);
      whenTag.setParent((javax.servlet.jsp.tagext.Tag) parent);
      whenTag.setTest("${rows.MRB_GROUP == 'Sub' && rows.CREATED_BY == sessionScope.LOGIN_ID}");
      int eval = whenTag.doStartTag();
      if (eval != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          out.write("\n       \t\t\t\t\t<input type=checkbox name=\"selectedId\" id=\"selectedId_");
          if (renderSubCheckboxId(whenTag, _jspx_page_context))
            return true;
          out.write("\" value=\"");
          if (renderSubCheckboxValue(whenTag, _jspx_page_context))
            return true;
          // Sub reports are edited through createNewReport.do in Customize mode rather than
          // through the query editor.
          out.write("\" >\n       \t\t\t\t\t<a href=\"createNewReport.do?mode=Customize&reportid=");
          if (renderSubEditLinkId(whenTag, _jspx_page_context))
            return true;
          out.write("\">\t<img src=\"common_web/images/edit_sms.png\" title=\"Customize\" border=\"0\"/></a>\t\n       \t\t\t\t");
          int evalDoAfterBody = whenTag.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (whenTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } finally {
      whenTagPool.reuse(whenTag);
    }
    return false;
  }

  private boolean renderSubCheckboxId(JspTag parent, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.el.core.OutTag outTag = (org.apache.taglibs.standard.tag.el.core.OutTag) outTagPool.get(org.apache.taglibs.standard.tag.el.core.OutTag.class);
    try {
      outTag.setPageContext(_jspx_page_context);
      outTag.setParent((javax.servlet.jsp.tagext.Tag) parent);
      outTag.setValue("${rows.MRB_ID}");
      outTag.doStartTag();
      if (outTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } finally {
      outTagPool.reuse(outTag);
    }
    return false;
  }

  private boolean renderSubCheckboxValue(JspTag parent, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.el.core.OutTag outTag = (org.apache.taglibs.standard.tag.el.core.OutTag) outTagPool.get(org.apache.taglibs.standard.tag.el.core.OutTag.class);
    try {
      outTag.setPageContext(_jspx_page_context);
      outTag.setParent((javax.servlet.jsp.tagext.Tag) parent);
      outTag.setValue("${rows.MRB_ID}");
      outTag.doStartTag();
      if (outTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } finally {
      outTagPool.reuse(outTag);
    }
    return false;
  }

  private boolean renderSubEditLinkId(JspTag parent, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.el.core.OutTag outTag = (org.apache.taglibs.standard.tag.el.core.OutTag) outTagPool.get(org.apache.taglibs.standard.tag.el.core.OutTag.class);
    try {
      outTag.setPageContext(_jspx_page_context);
      outTag.setParent((javax.servlet.jsp.tagext.Tag) parent);
      outTag.setValue("${rows.MRB_ID}");
      outTag.doStartTag();
      if (outTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } finally {
      outTagPool.reuse(outTag);
    }
    return false;
  }

  /**
   * Reached for every row that is neither an owned Query report nor an owned Sub report, including
   * all rows created by other users.
   */
  private boolean renderOtherwise(JspTag parent, PageContext _jspx_page_context)
          throws Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.common.core.OtherwiseTag otherwiseTag = (org.apache.taglibs.standard.tag.common.core.OtherwiseTag) otherwiseTagPool.get(org.apache.taglibs.standard.tag.common.core.OtherwiseTag.class);
    try {
      otherwiseTag.setPageContext(_jspx_page_context);
      otherwiseTag.setParent((javax.servlet.jsp.tagext.Tag) parent);
      int eval = otherwiseTag.doStartTag();
      if (eval != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          out.write("\n       \t\t\t\t\t<input type=checkbox name=\"selectedId\" id=\"selectedId_");
          if (renderOtherwiseCheckboxId(otherwiseTag, _jspx_page_context))
            return true;
          out.write("\" value=\"");
          if (renderOtherwiseCheckboxValue(otherwiseTag, _jspx_page_context))
            return true;
          // A disabled checkbox is not included in form submission, so selectedId only ever
          // carries ids of reports the current user owns.
          out.write("\"  disabled=\"disabled\">\t\n       \t\t\t\t");
          int evalDoAfterBody = otherwiseTag.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (otherwiseTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } finally {
      otherwiseTagPool.reuse(otherwiseTag);
    }
    return false;
  }

  private boolean renderOtherwiseCheckboxId(JspTag parent, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.el.core.OutTag outTag = (org.apache.taglibs.standard.tag.el.core.OutTag) outTagPool.get(org.apache.taglibs.standard.tag.el.core.OutTag.class);
    try {
      outTag.setPageContext(_jspx_page_context);
      outTag.setParent((javax.servlet.jsp.tagext.Tag) parent);
      outTag.setValue("${rows.MRB_ID}");
      outTag.doStartTag();
      if (outTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } finally {
      outTagPool.reuse(outTag);
    }
    return false;
  }

  private boolean renderOtherwiseCheckboxValue(JspTag parent, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.el.core.OutTag outTag = (org.apache.taglibs.standard.tag.el.core.OutTag) outTagPool.get(org.apache.taglibs.standard.tag.el.core.OutTag.class);
    try {
      outTag.setPageContext(_jspx_page_context);
      outTag.setParent((javax.servlet.jsp.tagext.Tag) parent);
      outTag.setValue("${rows.MRB_ID}");
      outTag.doStartTag();
      if (outTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } finally {
      outTagPool.reuse(outTag);
    }
    return false;
  }

  /**
   * Writes the row id into the reportid parameter of the report link used in web-reporter mode.
   */
  private boolean renderReportIdLink(JspTag parent, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.el.core.OutTag outTag = (org.apache.taglibs.standard.tag.el.core.OutTag) outTagPool.get(org.apache.taglibs.standard.tag.el.core.OutTag.class);
    try {
      outTag.setPageContext(_jspx_page_context);
      outTag.setParent((javax.servlet.jsp.tagext.Tag) parent);
      outTag.setValue("${rows.MRB_ID}");
      outTag.doStartTag();
      if (outTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } finally {
      outTagPool.reuse(outTag);
    }
    return false;
  }

  /**
   * Writes the report name followed by a literal currentPage parameter into the link.
   */
  private boolean renderReportNameLink(JspTag parent, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.el.core.OutTag outTag = (org.apache.taglibs.standard.tag.el.core.OutTag) outTagPool.get(org.apache.taglibs.standard.tag.el.core.OutTag.class);
    try {
      outTag.setPageContext(_jspx_page_context);
      outTag.setParent((javax.servlet.jsp.tagext.Tag) parent);
      // c:out escapes the whole result, so the literal & becomes &amp; in the href, which the
      // browser reads back as &; a name Sales gives reportName=Sales&currentPage=-1 in the
      // request.
      outTag.setValue("${rows.MRB_NAME}&currentPage=-1");
      outTag.doStartTag();
      if (outTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } finally {
      outTagPool.reuse(outTag);
    }
    return false;
  }

  /**
   * Same id output as renderReportIdLink, used by the branch that adds productId.
   */
  private boolean renderReportIdLinkPlain(JspTag parent, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.el.core.OutTag outTag = (org.apache.taglibs.standard.tag.el.core.OutTag) outTagPool.get(org.apache.taglibs.standard.tag.el.core.OutTag.class);
    try {
      outTag.setPageContext(_jspx_page_context);
      outTag.setParent((javax.servlet.jsp.tagext.Tag) parent);
      outTag.setValue("${rows.MRB_ID}");
      outTag.doStartTag();
      if (outTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } finally {
      outTagPool.reuse(outTag);
    }
    return false;
  }

  /**
   * Same name-plus-currentPage output as renderReportNameLink, for the branch that adds productId.
   */
  private boolean renderReportNameLinkPlain(JspTag parent, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.el.core.OutTag outTag = (org.apache.taglibs.standard.tag.el.core.OutTag) outTagPool.get(org.apache.taglibs.standard.tag.el.core.OutTag.class);
    try {
      outTag.setPageContext(_jspx_page_context);
      outTag.setParent((javax.servlet.jsp.tagext.Tag) parent);
      outTag.setValue("${rows.MRB_NAME}&currentPage=-1");
      outTag.doStartTag();
      if (outTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } finally {
      outTagPool.reuse(outTag);
    }
    return false;
  }

  /**
   * Writes only the report name as the visible link text, without the currentPage suffix used in
   * the href.
   */
  private boolean renderReportNameText(JspTag parent, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    org.apache.taglibs.standard.tag.el.core.OutTag outTag = (org.apache.taglibs.standard.tag.el.core.OutTag) outTagPool.get(org.apache.taglibs.standard.tag.el.core.OutTag.class);
    try {
      outTag.setPageContext(_jspx_page_context);
      outTag.setParent((javax.servlet.jsp.tagext.Tag) parent);
      outTag.setValue("${rows.MRB_NAME}");
      outTag.doStartTag();
      if (outTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } finally {
      outTagPool.reuse(outTag);
    }
    return false;
  }

  /**
   * A sortable column with no body whose cell value the column tag takes from the row itself.
   */
  private boolean renderDescriptionColumn(JspTag parent, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    com.rennero.raymedi.dtag.ColumnTag columnTag = (com.rennero.raymedi.dtag.ColumnTag) descriptionColumnTagPool.get(com.rennero.raymedi.dtag.ColumnTag.class);
    try {
      columnTag.setPageContext(_jspx_page_context);
      columnTag.setParent((javax.servlet.jsp.tagext.Tag) parent);
      columnTag.setSsort("true");
      // Uses property, not sproperty as the name column does, to name the row field the tag reads.
      columnTag.setProperty("MRB_DESC");
      columnTag.setTitle("Report Description");
      columnTag.doStartTag();
      if (columnTag.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } finally {
      descriptionColumnTagPool.reuse(columnTag);
    }
    return false;
  }
}
