/*
 * Renders the server-log page: shared script and stylesheet links, a theme-dependent stylesheet, a
 * Struts form holding a date picker and a Getlog button, and browser scripts that act on that
 * button. _jspService writes the markup in order and hands the form and the theme links to the
 * private tag methods, which borrow handlers from the two pools built in _jspInit and released in
 * _jspDestroy. In the browser, converzip asks ConvertlogzipServlet.view whether a log exists for
 * the chosen date. downloadURL then either loads TomcatLogServlet.view in a hidden iframe to start
 * the download or shows an alert.
 */
package org.apache.jsp.common.pages;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

/**
 * Each tag method returns true when its tag ends with SKIP_PAGE, and _jspService then returns at
 * once without writing the rest of the page.
 */
public final class tomcatInfo_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * Shared by all instances; it supplies page contexts, which are released after every request,
   * and the application context used for the expression factory.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps the included fragment's path to a timestamp, so the container can tell when that fragment
   * changes.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  /**
   * Package and class imports reported through getPackageImports and getClassImports; both sets
   * are filled once in the static block.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    _jspx_dependants = new java.util.HashMap<java.lang.String,java.lang.Long>(1);
    _jspx_dependants.put("/common/pages/jspf/common_include.jspf", Long.valueOf(1492669732000L));
    _jspx_imports_packages = new java.util.HashSet<>();
    _jspx_imports_packages.add("java.sql");
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("java.util");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_classes = new java.util.HashSet<>();
    _jspx_imports_classes.add("org.apache.struts.util.LabelValueBean");
    _jspx_imports_classes.add("com.rennero.raymedi.common.util.WebUtil");
    _jspx_imports_classes.add("java.io.File");
  }

  /**
   * One pool per tag shape; handlers are borrowed per use and must be handed back with reuse, or
   * the pool cannot recycle them.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_html_rewrite_page_nobody;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_html_form_name_action;

  /**
   * Both are volatile so the double-checked locking in their getters publishes a fully built
   * object to other request threads.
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
   * Lazily fetches the EL expression factory from the servlet context; the null test is repeated
   * inside the lock, so two racing threads set it only once.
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
   * Same lazy, locked pattern as the expression factory, here for the instance manager built from
   * the servlet config.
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
   * Must run before any request, because the tag methods call get on these pools without a null
   * check.
   */
  public void _jspInit() {
    _jspx_tagPool_html_rewrite_page_nobody = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_html_form_name_action = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  /**
   * Releases the handlers held by both pools when the page is taken out of service.
   */
  public void _jspDestroy() {
    _jspx_tagPool_html_rewrite_page_nobody.release();
    _jspx_tagPool_html_form_name_action.release();
  }

  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    final java.lang.String _jspx_method = request.getMethod();
    // Methods other than GET, POST and HEAD get a 405, unless the request is an error dispatch, so
    // the page can still serve as an error target for any method.
    if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method) && !javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET POST or HEAD");
      return;
    }

    final javax.servlet.jsp.PageContext pageContext;
    javax.servlet.jsp.JspWriter out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html");
      // Arguments: error page used by handlePageException, session required, an 8192-byte output
      // buffer, and autoflush on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/common/pages/errorpage.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();

      out.write('\n');
      out.write('\n');
    out.write(
"\n\n\n\n\n\n\n\n\n\n<link type=\"text/css\" rel=\"stylesheet\" href=\"css/ajax.css\" />\n");

// The request attribute marks scripts already written during this request, so an including page
// and this one do not both emit popup.js, prototype.js and ajaxtags.js.
if(request.getAttribute("hq_ajaxtags.js") == null) {

    out.write("\n<script type=\"text/javascript\" src=\"js/popup.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/prototype.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/ajaxtags.js\"></script>\n");

    request.setAttribute("hq_ajaxtags.js", "1");
    out.write('\n');
}

/*check for style*/
  if(request.getAttribute("hq_style.css") == null) {
    // The session "theme" picks the stylesheet case-insensitively: "W" gets a plain link, "CP" and
    // "EP" get the same portal stylesheet through a rewritten URL, and any other value, including
    // no theme, gets style.css.
    if("W".equalsIgnoreCase((java.lang.String) request.getSession().getAttribute("theme"))){
    out.write("\n                <link href=\"css/aqua/portalStyle.css\" rel=\"stylesheet\" type=\"text/css\">\n");
  }else
 if("CP".equalsIgnoreCase((java.lang.String) request.getSession().getAttribute("theme"))){
    out.write("\n                <link href=\"");
    // The rewrite tag writes the context-relative URL straight into the href attribute opened on
    // the line above.
    if (_jspx_meth_html_rewrite_0(_jspx_page_context))
        return;
    out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
  }else
if("EP".equalsIgnoreCase((java.lang.String) request.getSession().getAttribute("theme"))){
                            
    out.write("\n                <link href=\"");
    if (_jspx_meth_html_rewrite_1(_jspx_page_context))
        return;
    out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
  } else{
                            
    out.write("\n<link href=\"css/aqua/style.css\" rel=\"stylesheet\" type=\"text/css\">\n    ");
 }
  // Set only after a stylesheet link is written, so a later include within the same request skips
  // the whole theme block.
  request.setAttribute("hq_style.css", "1");
  }
      out.write("\n<link href=\"common_web/css/report-config.css\" rel=\"stylesheet\" type=\"text/css\">\n");
 request.getParameter("PRINTER_FRIENDLY"); 
      out.write('\n');
    out.write("\n\n<script language=\"JavaScript1.2\" src=\"js/calendar.js\"></script>\n<script language=\"JavaScript1.2\" src=\"js/calendar-en.js\"></script>\n<script language=\"JavaScript1.2\" src=\"js/calendar-setup.js\"></script>\n<script language=\"JavaScript1.2\" src=\"js/jquery-1.4.2.js\"></script>\n<link rel=\"stylesheet\" type=\"text/css\" media=\"all\"\nhref=\"css/aqua/calendar-blue.css\">\n\n\n\n<style type=\"text/css\">\n\n#slider {\nbackground-repeat:no-repeat;\nbackground-position: bottom;\nwidth:  196px;\nheight: 95px;\nborder: 1px solid  lightgrey;\nposition: absolute;\ntop: 132px;\nleft:150px;\n}\n\n.getlogs_down{\ncolor: white;\nwidth: 200px;\nheight: 20px;\nfont-size: 12px;\nfont-weight: bold;\ntext-align: left;\ncursor: pointer;\nbackground-image: url(images/panel-down.gif) ; \nbackground-repeat:no-repeat;\nposition: absolute;\ntop: 115px;\nleft:150px;\n}\n\n.getlogs_up{\ncolor: white;\nwidth: 200px;\nheight: 20px;\nfont-size: 12px;\nfont-weight: bold;\ntext-align: left;\ncursor: pointer;\nbackground-image: url(images/panel-up.gif) ; \nbackground-repeat:no-repeat;\nposition: absolute;\ntop: 115px;\nleft:50px;\n}\n\n</style>\n\n\n");
      // Everything after the form, the two scripts included, is written only if the form tag does
      // not end with SKIP_PAGE.
      if (_jspx_meth_html_form_0(_jspx_page_context))
        return;
      // Script: converzip reorders both the displayed date and today from day/month/year to
      // year/month/day before Date.parse, so 03/02/2024 becomes 2024/02/03; a later date is
      // refused, otherwise the hidden yyyy-mm-dd value goes to the server.
      out.write("\n\n<script type=\"text/javascript\">\njQuery(document).ready(function() {\n\tjQuery.noConflict();\n\tjQuery(\"#getlogs\").addClass(\"getlogs_down\");\n\tjQuery(\"#getlogs\").click(function(){\n\t\n\tvar src=jQuery(\"#imageid\").attr('src');\n\tif (src=='images/panel-down.gif') {\n\t\tjQuery(\"#getlogs\").removeClass('getlogs_down');\n\t\tjQuery(\"#getlogs\").addClass(\"getlogs_up\");\n\t\tvar newSrc = jQuery(\"#imageid\").attr(\"src\").replace(\"panel-down.gif\", \"panel-up.gif\");\n\t\tjQuery(\"#imageid\").attr(\"src\", newSrc); \n\t}else{  \n\t\tjQuery(\"#getlogs\").removeClass('getlogs_up');\n\t\tjQuery(\"#getlogs\").addClass(\"getlogs_down\");\n\t\tvar newSrc = jQuery(\"#imageid\").attr(\"src\").replace(\"panel-up.gif\", \"panel-down.gif\");\n\t\tjQuery(\"#imageid\").attr(\"src\", newSrc); \n\t}\n\tjQuery('#slider').slideToggle();\n\t});\n});\n</script>   \n\n<script type=\"text/javascript\">\n\nfunction converzip(){\njQuery('#Getlog').hide();\n\tvar dateVal=document.getElementById('schDateUserFormat');\n\tvar date=dateVal.firstChild.data;\n\tvar currentdate = new Date();\n\tvar year=currentdate.getFullYear();\n\tvar month=currentdate.getMonth()+1;\n\tvar day=currentdate.getDay();\n\tvar dt=currentdate.getDate();\n\tvar today=dt+'/'+month+'/'+year;\n\tif(date!=null){\n\t\tvar from_date = date.split(\"/\")[2] + '/' + date.split(\"/\")[1] + '/' + date.split(\"/\")[0];\n\t\tvar today_date = today.split('/')[2] + '/' + today.split('/')[1] + '/' + today.split('/')[0];\n\t\tvar givenDate = Date.parse(from_date);\n\t\tvar todayDate = Date.parse(today_date);\n\t\tif(givenDate>todayDate) {\n\t\t\talert('Give a date less than or equal to today Date');\n\t\t\treturn false;\n\t\t}\n\t\tdocument.getElementById(\"image\").style.display=\"block\";\n\t\tvar date=document.getElementById(\"schDateDBFormat\").value;\n\t\tvar url = \"");
      // The context path is inserted into the script unescaped, so both servlet URLs resolve under
      // this web application.
      out.print(request.getContextPath());
      // downloadURL handles the reply: only the text "true" in data['txt'] starts a download, and
      // any other reply shows an alert with the displayed date.
      out.write("/ConvertlogzipServlet.view?dbdate=\"+date;\n\t\tvar ajax_obj1=new AJAXInteraction(url, downloadURL,'');\n\t\tajax_obj1.doGet();  \n\t}\n}\n\nfunction downloadURL(data)\n{\n\tdocument.getElementById(\"image\").style.display=\"none\";\n\tjQuery('#Getlog').show();\n\tvar xmlDocument = data['txt'];\n\tvar date=document.getElementById(\"schDateDBFormat\").value;\n\tvar dates_user=document.getElementById(\"schDateUserFormat\");\n\tvar dates=dates_user.firstChild.data;\n\tif(xmlDocument==\"true\"){\n\t\tvar path='");
      out.print(request.getContextPath());
      // The hidden iframe is created once and then reused; changing its src fetches the log file
      // without leaving the page.
      out.write("';\n\t\tvar iframe;\n\t\tiframe = document.getElementById(\"hiddenDownloader\");\n\t\tif (iframe === null)\n\t\t{\n\t\t\tiframe = document.createElement('iframe');  \n\t\t\tiframe.id = \"hiddenDownloader\";\n\t\t\tiframe.style.visibility = 'hidden';\n\t\t\tdocument.body.appendChild(iframe);\n\t\t}\n\t\tiframe.src = path+\"/TomcatLogServlet.view?downlad=true&dateval=\"+date;   \n\t}else{\n\t\talert(\"Log is not available for given date \"+dates);\n\t}\n\n}\n</script>");
    } catch (java.lang.Throwable t) {
      // SkipPageException means a tag asked to stop output, so it ends the request quietly without
      // going to the error page.
      if (!(t instanceof SkipPageException)) {
        if (out != null && out.getBufferSize() != 0)
          try {
            // Once headers are committed the buffer can only be flushed; before that it is
            // cleared, so the error page starts from an empty response.
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        // With a page context the error goes to errorpage.jsp; if creating the context failed, it
        // is wrapped in a ServletException instead.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path, including the early returns after SKIP_PAGE, so the page context is
      // always handed back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Writes the rewritten URL of portalStyle.css for the "CP" theme; the tag has no body, so only
   * doStartTag and doEndTag are called.
   */
  private boolean _jspx_meth_html_rewrite_0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    org.apache.struts.taglib.html.RewriteTag _jspx_th_html_rewrite_0 = (org.apache.struts.taglib.html.RewriteTag) _jspx_tagPool_html_rewrite_page_nobody.get(org.apache.struts.taglib.html.RewriteTag.class);
    try {
      _jspx_th_html_rewrite_0.setPageContext(_jspx_page_context);
      _jspx_th_html_rewrite_0.setParent(null);
      _jspx_th_html_rewrite_0.setPage("/css/aqua/portalStyle.css");
      _jspx_th_html_rewrite_0.doStartTag();
      // SKIP_PAGE is passed up as true so _jspService stops writing the page.
      if (_jspx_th_html_rewrite_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } finally {
      // Returned in finally so the handler goes back to the pool even when a tag call throws.
      _jspx_tagPool_html_rewrite_page_nobody.reuse(_jspx_th_html_rewrite_0);
    }
    return false;
  }

  /**
   * Same as _jspx_meth_html_rewrite_0 and with the same page path; used for the "EP" theme.
   */
  private boolean _jspx_meth_html_rewrite_1(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    org.apache.struts.taglib.html.RewriteTag _jspx_th_html_rewrite_1 = (org.apache.struts.taglib.html.RewriteTag) _jspx_tagPool_html_rewrite_page_nobody.get(org.apache.struts.taglib.html.RewriteTag.class);
    try {
      _jspx_th_html_rewrite_1.setPageContext(_jspx_page_context);
      _jspx_th_html_rewrite_1.setParent(null);
      _jspx_th_html_rewrite_1.setPage("/css/aqua/portalStyle.css");
      _jspx_th_html_rewrite_1.doStartTag();
      if (_jspx_th_html_rewrite_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } finally {
      _jspx_tagPool_html_rewrite_page_nobody.reuse(_jspx_th_html_rewrite_1);
    }
    return false;
  }

  /**
   * Opens the Struts form posting to action "tomcatInfo", writes the date picker and the button as
   * its body, and closes the form.
   */
  private boolean _jspx_meth_html_form_0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    // Local names match those used by the body's expressions, which read request attributes
    // through pageContext.
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    //  html:form
    org.apache.struts.taglib.html.FormTag _jspx_th_html_form_0 = (org.apache.struts.taglib.html.FormTag) _jspx_tagPool_html_form_name_action.get(org.apache.struts.taglib.html.FormTag.class);
    try {
      _jspx_th_html_form_0.setPageContext(_jspx_page_context);
      _jspx_th_html_form_0.setParent(null);
      _jspx_th_html_form_0.setAction("tomcatInfo");
      int _jspx_eval_html_form_0 = _jspx_th_html_form_0.doStartTag();
      // Any result except SKIP_BODY writes the body at least once.
      if (_jspx_eval_html_form_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          out.write("\n<table style=\"width: 100%;height:300px;\">\n\t<tr><td align=\"right\"> <font id=\"getlogs\" >Click to get tomcat log</font><img id=\"imageid\" style=\"display:none;\" src=\"images/panel-down.gif\" height=\"33\" width=\"40\" ></td></tr>\n</table>\n\n<div id=\"slider\" class=\"smsyellowblueborder\" >\n\t<br>\n\t<center>\n\t\t<table id=\"slider1\" class=\"smsyellowblueborder\">\n\t\t\t<tr>   <td  nowrap  ><b style=\"font-size:13px;\">Select Date:</b></td>\n\t\t\t<td >\n\t\t\t<input name=\"schDateDBFormat\" type=\"hidden\" id=\"schDateDBFormat\" value=\"");
          // The hidden field holds the "dbdate" request attribute, which converzip sends to the
          // server; if the attribute is unset, the text null is printed.
          out.print( pageContext.getRequest().getAttribute("dbdate") );
          out.write("\" />\n\t\t\t<span id=\"schDateUserFormat\" style=\"width:180px\" class=\"formStyleTextarea\" name=\"schDateUserFormat\" >");
          // The span shows the "userdate" attribute; converzip reads the span's first text node,
          // so it needs the span to hold some text.
          out.print( pageContext.getRequest().getAttribute("userdate") );
          // Calendar.setup keeps two formats in step: yyyy-mm-dd in the hidden field sent to the
          // server, and dd/mm/yyyy in the visible span that converzip checks.
          out.write("</span>\n\t\t\t<img src=\"images/date_time.gif\" title=\"From Date\" class=\"imagecur\" id=\"onceDateIcon\" width=18 height=18 border=0 align=\"absmiddle\">\n\t\t\t\n\t\t\t\t<script type=\"text/javascript\">\n\t\t\t\tCalendar.setup({\n\t\t\t\tinputField :\"schDateDBFormat\",\n\t\t\t\tdisplayArea:\"schDateUserFormat\",\n\t\t\t\tifFormat   :\"%Y-%m-%d\",\n\t\t\t\tdaFormat   :\"%d/%m/%Y\",\n\t\t\t\tbutton :\"onceDateIcon\",\n\t\t\t\talign  :\"Bl\",\n\t\t\t\tsingleClick:true,\n\t\t\t\ttimeFormat : 24 });\n\t\t\t\t</script>\n\t\t\t\n\t\t\t</td></tr><tr ><td colspan=\"2\"></td></tr><tr><td colspan=\"2\" align=\"center\"> <input type=\"button\"  name=\"Getlog\" id=\"Getlog\"  value=\"Getlog\" onclick=\"javascript:converzip();\" class=\"formStylebuttonAct\" /></td></tr>\n\t\t\t<tr><td colspan=\"2\" align=\"center\"> <img id=\"image\" style=\"display: none;width:150px; height: 15px;\" class=\"image\" src=\"common_web/images/progress-bar.gif\"></img></td></tr>\n\t\t</table>\n\t</center> \n</div>\n\n");
          // The body repeats only while doAfterBody returns EVAL_BODY_AGAIN; any other value
          // leaves the loop.
          int evalDoAfterBody = _jspx_th_html_form_0.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      // doEndTag writes the closing form tag; SKIP_PAGE tells _jspService to stop at once.
      if (_jspx_th_html_form_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } finally {
      // The form handler goes back to its own pool, not the rewrite pool, in finally so it happens
      // on every exit path.
      _jspx_tagPool_html_form_name_action.reuse(_jspx_th_html_form_0);
    }
    return false;
  }
}
