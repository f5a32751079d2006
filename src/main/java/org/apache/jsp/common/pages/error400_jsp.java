/*
 * Renders an error page that shows a title chosen in the browser from the error status code, a
 * Login link to the application's context path, and a script that moves to that link after 3000
 * ms. The servlet container calls _jspService once per request. It writes the shared stylesheet
 * and script includes, each guarded by a request attribute so a repeat include in the same request
 * skips them, and then writes the page body. The three _jspx_meth helpers borrow RewriteTag
 * handlers from a pool that _jspInit creates and _jspDestroy releases. Each helper returns true
 * when its tag asks to skip the rest of the page.
 */
package org.apache.jsp.common.pages;

import javax.servlet.ServletException;

public final class error400_jsp
    extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent, org.apache.jasper.runtime.JspSourceImports
{
  /**
   * One instance is shared by every instance of the page; it hands out the PageContext for each
   * request and takes it back in the finally block.
   */
  private static final javax.servlet.jsp.JspFactory jspFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps each included fragment path to a last-modified value so the container can tell when the
   * page is stale. getDependants returns this map itself, so callers share it.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> dependants;
  static {
    dependants = new java.util.HashMap<java.lang.String,java.lang.Long>(1);
    dependants.put("/common/pages/jspf/common_include.jspf", Long.valueOf(1492669732000L));
  }

  /**
   * The imports the page declares, reported through getPackageImports and getClassImports. Both
   * sets are filled once in the static block below.
   */
  private static final java.util.Set<java.lang.String> packageImports;
  private static final java.util.Set<java.lang.String> classImports;
  static {
    packageImports = new java.util.HashSet<>();
    packageImports.add("javax.servlet");
    packageImports.add("java.util");
    packageImports.add("javax.servlet.http");
    packageImports.add("java.io");
    packageImports.add("javax.servlet.jsp");
    classImports= new java.util.HashSet<>();
    classImports.add("com.rennero.raymedi.common.util.WebUtil");
  }

  /**
   * Both fields are created lazily on first use. They are volatile so that the double-checked
   * locking in the getters below hands other threads a fully built object.
   */
  private volatile javax.el.ExpressionFactory _el_expressionfactory;
  private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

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
   * The unlocked test skips the lock once the factory exists. The second test inside the lock
   * keeps two threads that both saw null from creating it twice.
   */
  public final javax.el.ExpressionFactory _jsp_getExpressionFactory() {
    if (_el_expressionfactory == null) {
      synchronized (this) {
        if (_el_expressionfactory == null) {
          _el_expressionfactory = jspFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
        }
      }
    }
    return _el_expressionfactory;
  }

  /**
   * Same double-checked pattern as the expression factory getter, keyed on this servlet's config.
   */
  public final org.apache.tomcat.InstanceManager _jsp_getInstanceManager() {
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
   * Pool of body-less RewriteTag handlers. It is set in _jspInit, so the helper methods need
   * _jspInit to have run first, and it is released in _jspDestroy.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_vph_rewrite_page_nobody;

  public final void _jspInit() {
    _jspx_tagPool_vph_rewrite_page_nobody = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  public final void _jspDestroy() {
    _jspx_tagPool_vph_rewrite_page_nobody.release();
  }

  /**
   * Renders one request, and the order of steps matters. The status is set before anything is
   * written, the PageContext must exist before out can be taken from it, and the finally block
   * returns the PageContext even after an early return or a failure.
   */
  public final void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // When the request carries an exception, the status becomes 500 before any output, because a
    // status set after the response is committed does not reach the client.
    Throwable exception = org.apache.jasper.runtime.JspRuntimeLibrary.getThrowable(request);
    if (exception != null) {
      response.setStatus(javax.servlet.http.HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }

    final javax.servlet.jsp.PageContext pageContext;
    javax.servlet.jsp.JspWriter out = null;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html");
      // The arguments ask for a session, an 8192-character output buffer and autoflush. The buffer
      // is what lets the catch block discard partial output later.
      pageContext = jspFactory.getPageContext(this, request, response,
    			"/common/pages/errorpage.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n");
      out.write('\n');
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n<link type=\"text/css\" rel=\"stylesheet\" "
          + "href=\"css/ajax.css\" />\n");
 // The attribute acts as a once-per-request flag. After the scripts are written it is set to "1",
 // so any later include of the same fragment in this request skips them.
 if (request.getAttribute("hq_ajaxtags.js") == null) { 
      out.write("\n<script type=\"text/javascript\" "
          + "src=\"js/popup.js\"></script>\n<script type=\"text/javascript\" "
          + "src=\"common_web/js/prototype.js\"></script>\n<script type=\"text/javascript\" "
          + "src=\"common_web/js/ajaxtags.js\"></script>\n");
 request.setAttribute("hq_ajaxtags.js", "1"); 
      out.write('\n');
 } 
 // Picks the stylesheet from the session attribute theme, compared without regard to case. W
 // writes a fixed link, CP and EP write a link built by a RewriteTag, and anything else falls to
 // the aqua style.css. A missing theme is null, and equalsIgnoreCase(null) is false, so it takes
 // the last branch.
 if (request.getAttribute("hq_style.css") == null) { 
 if("W".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))){ 
      out.write("\n                <link href=\"css/aqua/portalStyle.css\" rel=\"stylesheet\" type=\"text/css\">\n");
 }else if("CP".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))){ 
      out.write("\n                <link href=\"");
      // A true result means the tag asked to skip the page, so rendering stops here; the finally
      // block still releases the PageContext.
      if (_jspx_meth_vph_rewrite_page_0(pageContext))
        return;
      out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
 }else if("EP".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))){ 
      out.write("\n                <link href=\"");
      if (_jspx_meth_vph_rewrite_page_1(pageContext))
        return;
      out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
 }else{ 
      out.write("\n<link href=\"css/aqua/style.css\" rel=\"stylesheet\" type=\"text/css\">\n    ");
 } 
 request.setAttribute("hq_style.css", "1"); 
 } 
      out.write("\n<link href=\"common_web/css/report-config.css\" rel=\"stylesheet\" type=\"text/css\">\n");
 request.getParameter("PRINTER_FRIENDLY"); 
      out.write('\n');
      out.write('\n');

  	request.getAttribute("javax.servlet.error.status_code");
  	request.getAttribute("javax.servlet.error.exception_type");
  	request.getAttribute("javax.servlet.error.message");
  

      out.write("\n\n<head>\n    <style>\n        .loader,\n        .loader:before,\n        .loader:after {\n            border-radius: 50%;\n            width: 2.5em;\n            height: 2.5em;\n            -webkit-animation-fill-mode: both;\n            animation-fill-mode: both;\n            -webkit-animation: load7 1.8s infinite ease-in-out;\n            animation: load7 1.8s infinite ease-in-out;\n        }\n        .loader {\n            color: #000000;\n            font-size: 8px;\n            margin: 15px auto;\n            position: relative;\n            text-indent: -9999em;\n            -webkit-transform: translateZ(0);\n            -ms-transform: translateZ(0);\n            transform: translateZ(0);\n            -webkit-animation-delay: -0.16s;\n            animation-delay: -0.16s;\n        }\n        .loader:before,\n        .loader:after {\n            content: '';\n            position: absolute;\n            top: 0;\n        }\n        .loader:before {\n            left: -3.5em;\n            -webkit-animation-delay: -0.32s;\n            animation-delay: -0.32s;\n        }\n        .loader:after {\n            left: 3.5em;\n        }\n        @-webkit-keyframes load7 {\n            0%,\n            80%,\n            100% {\n                box-shadow: 0 2.5em 0 -1.3em;\n            }\n            40% {\n                box-shadow: 0 2.5em 0 0;\n            }\n        }\n        @keyframes load7 {\n            0%,\n            80%,\n            100% {\n                box-shadow: 0 2.5em 0 -1.3em;\n            }\n            40% {\n                box-shadow: 0 2.5em 0 0;\n            }\n        }\n\n    </style>\n<title>Session Error</title>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">\n<link href=\"");
      if (_jspx_meth_vph_rewrite_page_2(pageContext))
        return;
      out.write("\" rel=\"stylesheet\" type=\"text/css\">\n</head>\n<body bgcolor=\"lightgrey\">\n<div style=\"margin-top: 30vh;\">\n<div align=\"center\">\n    <h2 id = \"title\"></h2>\n</div>\n<div align=\"center\">\n    It will automatically redirect you to Login Page. If it is not automatically redirected, please click Login link.\n</div>\n<div align=\"center\" style=\"cursor: pointer;\">\n    <a href=\"");
      // encodeURL may append the session id when the client does not use cookies, so following the
      // link keeps the session.
      out.print(response.encodeURL(request.getContextPath()));
      // The status code is printed inside a quoted string, and the script compares it with 408
      // using loose equality. A status of 408 shows the session-expired title. Any other value,
      // including a missing attribute printed as "null", shows the generic title.
      out.write("\" class=\"menutext\"><h2>Login</h2></a>\n</div>\n<div align=\"center\" class=\"loader\">Loading...</div>\n<br>\n</div>\n<script>\n    var statuscode = \"");
      out.print( request.getAttribute("javax.servlet.error.status_code"));
      out.write("\";\n    if(statuscode==408){\n        document.getElementById(\"title\").innerHTML=\"Your session has been expired\";\n    } else {\n        document.getElementById(\"title\").innerHTML=\"Oops! Something went wrong\";\n    }\n    console.log(statuscode);\n    var url = \"");
      // The redirect timer uses the same encoded URL as the Login link, so the link and the
      // automatic redirect go to the same place.
      out.print(response.encodeURL(request.getContextPath()));
      out.write("\";\n    setTimeout(function(){ window.location.assign(url);}, 3000);\n</script>\n</body>\n\n");
    } catch (java.lang.Throwable t) {
      // SkipPageException only ends the page and is swallowed. Any other error first discards the
      // unsent buffer, or flushes it if the response is already committed. It then goes to the
      // PageContext's error handling, or is wrapped in a ServletException if no context was
      // obtained.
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
      // Runs on every path out of the method, including the returns after a helper reports
      // SKIP_PAGE.
      jspFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Writes the CP theme's stylesheet URL through a pooled RewriteTag. Returns true only when
   * doEndTag answers SKIP_PAGE. The finally block gives the handler back to the pool whatever
   * happens, so it must not be used after this method.
   */
  private boolean _jspx_meth_vph_rewrite_page_0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    org.apache.struts.taglib.html.RewriteTag _jspx_th_vph_rewrite_page_0 = (org.apache.struts.taglib.html.RewriteTag) _jspx_tagPool_vph_rewrite_page_nobody.get(org.apache.struts.taglib.html.RewriteTag.class);
    try {
      _jspx_th_vph_rewrite_page_0.setPageContext(_jspx_page_context);
      // The tag has no enclosing tag, so its parent is null.
      _jspx_th_vph_rewrite_page_0.setParent(null);
      _jspx_th_vph_rewrite_page_0.setPage("/css/aqua/portalStyle.css");
      _jspx_th_vph_rewrite_page_0.doStartTag();
      if (_jspx_th_vph_rewrite_page_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } finally {
      _jspx_tagPool_vph_rewrite_page_nobody.reuse(_jspx_th_vph_rewrite_page_0);
    }
    return false;
  }

  /**
   * Same steps as the CP helper, for the EP branch, with the same page path.
   */
  private boolean _jspx_meth_vph_rewrite_page_1(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    org.apache.struts.taglib.html.RewriteTag _jspx_th_vph_rewrite_page_1 = (org.apache.struts.taglib.html.RewriteTag) _jspx_tagPool_vph_rewrite_page_nobody.get(org.apache.struts.taglib.html.RewriteTag.class);
    try {
      _jspx_th_vph_rewrite_page_1.setPageContext(_jspx_page_context);
      _jspx_th_vph_rewrite_page_1.setParent(null);
      _jspx_th_vph_rewrite_page_1.setPage("/css/aqua/portalStyle.css");
      _jspx_th_vph_rewrite_page_1.doStartTag();
      if (_jspx_th_vph_rewrite_page_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } finally {
      _jspx_tagPool_vph_rewrite_page_nobody.reuse(_jspx_th_vph_rewrite_page_1);
    }
    return false;
  }

  /**
   * Same steps as the CP helper, producing the stylesheet URL linked from the page head.
   */
  private boolean _jspx_meth_vph_rewrite_page_2(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    org.apache.struts.taglib.html.RewriteTag _jspx_th_vph_rewrite_page_2 = (org.apache.struts.taglib.html.RewriteTag) _jspx_tagPool_vph_rewrite_page_nobody.get(org.apache.struts.taglib.html.RewriteTag.class);
    try {
      _jspx_th_vph_rewrite_page_2.setPageContext(_jspx_page_context);
      _jspx_th_vph_rewrite_page_2.setParent(null);
      _jspx_th_vph_rewrite_page_2.setPage("/css/aqua/style.css");
      _jspx_th_vph_rewrite_page_2.doStartTag();
      if (_jspx_th_vph_rewrite_page_2.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } finally {
      _jspx_tagPool_vph_rewrite_page_nobody.reuse(_jspx_th_vph_rewrite_page_2);
    }
    return false;
  }
}
