/*
 * Renders a diagnostic page for a failed request. It shows the error status code, exception type
 * and message from the servlet error attributes, the stack trace of the page exception and of a
 * ServletException's root cause, and then tables of every request header and request attribute.
 * _jspService first writes the shared include section, guarded by request-attribute flags, and
 * then the body. Exception, header and attribute text is passed through escapeHtml before it is
 * written. The _jspx_meth helpers write stylesheet URLs using RewriteTag handlers from a pool that
 * _jspInit creates and _jspDestroy releases.
 */
package org.apache.jsp.common.pages;

import java.util.Enumeration;

import javax.servlet.ServletException;

public final class errorpage_jsp
    extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent, org.apache.jasper.runtime.JspSourceImports
{
  /**
   * One factory is shared by all instances; it supplies each request's PageContext and reclaims it
   * in the finally block.
   */
  private static final javax.servlet.jsp.JspFactory jspFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps the included fragment to a last-modified value so the container can detect a stale page;
   * getDependants returns this same map.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> dependants;
  static {
    dependants = new java.util.HashMap<java.lang.String,java.lang.Long>(1);
    dependants.put("/common/pages/jspf/common_include.jspf", Long.valueOf(1492669732000L));
  }

  /**
   * The declared imports, filled once in the static block and returned as is by the two getters
   * below.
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
   * Built lazily and marked volatile so the double-checked getters publish a complete object
   * across threads.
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
   * The first null test avoids locking once the factory exists; the second, inside the lock, stops
   * a duplicate build when two threads race.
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
   * The same double-checked creation, applied to the instance manager.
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
   * Handler pool for body-less RewriteTag uses. The helpers depend on _jspInit having filled this
   * field, and _jspDestroy releases it.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_vph_rewrite_page_nobody;

  public final void _jspInit() {
    _jspx_tagPool_vph_rewrite_page_nobody = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  public final void _jspDestroy() {
    _jspx_tagPool_vph_rewrite_page_nobody.release();
  }

  /**
   * Per-request rendering. The status must be set before output, the writer comes from the
   * PageContext, and the finally block always hands the context back.
   */
  public final void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // This exception is read once and reused below, both to set status 500 and to print the stack
    // trace and root cause.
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
      // Requests a session, an 8192-character buffer and autoflush; buffering is what allows the
      // catch block to clear a half-written page.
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
 // Marks the scripts as written for this request, so a second include of the shared section does
 // not emit them again.
 if (request.getAttribute("hq_ajaxtags.js") == null) { 
      out.write("\n<script type=\"text/javascript\" "
          + "src=\"js/popup.js\"></script>\n<script type=\"text/javascript\" "
          + "src=\"common_web/js/prototype.js\"></script>\n<script type=\"text/javascript\" "
          + "src=\"common_web/js/ajaxtags.js\"></script>\n");
 request.setAttribute("hq_ajaxtags.js", "1"); 
      out.write('\n');
 } 
 // Theme-based stylesheet selection from the session, ignoring case. W gets a fixed link, CP and
 // EP get a rewritten URL, and a null or unknown theme gets style.css.
 if (request.getAttribute("hq_style.css") == null) { 
 if("W".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))){ 
      out.write("\n                <link href=\"css/aqua/portalStyle.css\" rel=\"stylesheet\" type=\"text/css\">\n");
 }else if("CP".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))){ 
      out.write("\n                <link href=\"");
      // Stops rendering when the tag reports SKIP_PAGE; the finally block still releases the
      // context.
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

	// The three values are read once into locals. statusCode is printed as is and the other two
	// through escapeHtml; a missing attribute appears as "null" either way.
	Object statusCode = request.getAttribute("javax.servlet.error.status_code");
	Object exceptionType = request.getAttribute("javax.servlet.error.exception_type");
	Object message = request.getAttribute("javax.servlet.error.message");

      out.write("\n\n<head>\n<title>Error Page</title>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">\n<link href=\"");
      if (_jspx_meth_vph_rewrite_page_2(pageContext))
        return;
      out.write("\" rel=\"stylesheet\" type=\"text/css\">\n</head>\n<body bgcolor=\"#FFFFFF\">\n<table width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n  <tr>\n    <td><a href=\"");
      // encodeURL can add the session id for clients without cookies, so the Home link keeps the
      // session.
      out.print(response.encodeURL(request.getContextPath()));
      out.write("\" "
          + "class=\"menutext\">Home</a></td>\n  </tr>\n  "
          + "<tr>\n    <td><HR size=\"1\" noshade></td>\n  </tr>\n</table>\n\n<table width=\"100%\" border=\"0\" "
          + "cellpadding=\"0\" cellspacing=\"0\">\n  <tr>\n    <td class=\"tableHead\">An Error has occured:</td>\n  </tr>\n</table>\n\n<TABLE "
          + "border=0 cellPadding=5 cellSpacing=3 width=\"100%\">\n  <TBODY>\n  <TR class=\"whitegrayborder\">\n    <TD "
          + "width=\"20%\">Status Code</TD>\n    <TD width=\"80%\">");
      out.print(statusCode);
      out.write("</TD>\n  </TR>\n  <TR class=\"yellowgrayborder\">\n    <TD "
          + "width=\"20%\">Exception Type</TD>\n    <TD width=\"80%\">");
      out.print(escapeHtml(exceptionType));
      out.write("</TD></TR>\n  <TR class=\"whitegrayborder\">\n    <TD "
          + "width=\"20%\">Message</TD>\n    <TD width=\"80%\">");
      out.print(escapeHtml(message));
      out.write("</TD></TR>\n  <TR class=\"yellowgrayborder\">\n    <TD "
          + "width=\"20%\" valign=\"top\">Exception</TD>\n    <TD width=\"80%\">\n\t    ");

    // The trace goes to standard error and also, escaped, into a PRE block in the table cell. It
    // is captured through a StringWriter so that escapeHtml can process the whole trace as one
    // string.
    if (exception != null) {
    	exception.printStackTrace();
      out.print("<PRE>");
    	java.io.StringWriter exceptionTrace = new java.io.StringWriter();
    	exception.printStackTrace(new java.io.PrintWriter(exceptionTrace, true));
      out.print(escapeHtml(exceptionTrace));
      out.print("</PRE>");
    }
    
      out.write("\n    \n    </TD></TR>\n  <TR class=\"whitegrayborder\">\n    <TD width=\"20%\">Root Cause</TD>\n\t<TD>\n\t    ");

    // Only a ServletException offers a root cause here. When there is none, the Root Cause cell
    // stays empty.
    if (exception != null && exception instanceof javax.servlet.ServletException) {
    	Throwable rootCause = ((javax.servlet.ServletException) exception).getRootCause();
    	if (rootCause != null) {
      out.print("<PRE>");
    		java.io.StringWriter rootCauseTrace = new java.io.StringWriter();
    		rootCause.printStackTrace(new java.io.PrintWriter(rootCauseTrace, true));
      out.print(escapeHtml(rootCauseTrace));
      out.print("</PRE>");
    	}
    }
    
      out.write("\n\t</TD>\n  </TR></TBODY></TABLE>\n\n<HR size=\"1\" noshade>\n\n<TABLE cellPadding=0 cellSpacing=3 class=mars id=rows>\n  <TBODY><THEAD>\n  <TR>\n    <TH colspan=\"2\">Header List </TH>\n    </TR>\n\t</THEAD>\n");

// rowClass flips before each row, so the first header row is "even" and the rows alternate. It is
// not reset before the attribute table, which continues the alternation. Example: three headers
// give even, odd, even, so the first attribute row is odd.
String rowClass = "odd";
Enumeration headerNames = request.getHeaderNames();
while (headerNames.hasMoreElements()) {
    String headerName = (String) headerNames.nextElement();
    String headerValue = request.getHeader(headerName);
    if (rowClass.equalsIgnoreCase("odd")) {
        rowClass = "even";
    } else {
        rowClass = "odd";
    }

      out.write("\n<tr class=");
      out.print( rowClass);
      out.write(">\n <td>");
      out.print( escapeHtml(headerName));
      out.write("</td>\n <td>");
      out.print( escapeHtml(headerValue));
      out.write("</td>\n</tr>\n");
}

      out.write("\n</TABLE>\n\n<br>\n\n<TABLE cellPadding=0 cellSpacing=3 class=mars id=rows>\n  <TBODY><THEAD>\n  <TR>\n    <TH colspan=\"2\">Attribute List </TH>\n    </TR>\n\t</THEAD>\n");

// Lists every request attribute, which includes the servlet error attributes and the include flags
// set earlier in this request.
Enumeration attributeNames = request.getAttributeNames();
while (attributeNames.hasMoreElements()) {
    String attributeName = (String) attributeNames.nextElement();
    if (rowClass.equalsIgnoreCase("odd")) {
        rowClass = "even";
    } else {
        rowClass = "odd";
    }
    String attributeValue = null;
    // A null attribute is shown as the text "null", because calling toString on it would throw a
    // NullPointerException.
    if (request.getAttribute(attributeName) == null) {
        attributeValue = "null";
    } else {
        attributeValue = request.getAttribute(attributeName).toString();
    }

      out.write("\n<tr class=");
      out.print( rowClass);
      out.write(">\n <td>");
      out.print( escapeHtml(attributeName));
      out.write("</td>\n <td>");
      out.print( escapeHtml(attributeValue));
      out.write("</td>\n</tr>\n");
}

      out.write("\n</TABLE>\n</body>\n\n");
    } catch (java.lang.Throwable t) {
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
      jspFactory.releasePageContext(_jspx_page_context);
    }
  }

  // Escapes request-derived text before it is written into the HTML page; null prints as "null".
  private static String escapeHtml(Object value) {
    // String.valueOf turns any object, including the StringWriter traces, into text first. Each of
    // the five markup characters becomes an entity and every other character is copied unchanged.
    // Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. The builder starts at the input
    // length and grows as entities lengthen the text.
    String text = String.valueOf(value);
    StringBuilder escaped = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char ch = text.charAt(i);
      switch (ch) {
        case '<': escaped.append("&lt;"); break;
        case '>': escaped.append("&gt;"); break;
        case '&': escaped.append("&amp;"); break;
        case '"': escaped.append("&quot;"); break;
        case '\'': escaped.append("&#39;"); break;
        default: escaped.append(ch);
      }
    }
    return escaped.toString();
  }

  /**
   * Writes the CP theme's stylesheet URL with a pooled RewriteTag and returns true only on
   * SKIP_PAGE. The handler is returned to the pool in finally, so this method must not keep a
   * reference to it.
   */
  private boolean _jspx_meth_vph_rewrite_page_0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    org.apache.struts.taglib.html.RewriteTag _jspx_th_vph_rewrite_page_0 = (org.apache.struts.taglib.html.RewriteTag) _jspx_tagPool_vph_rewrite_page_nobody.get(org.apache.struts.taglib.html.RewriteTag.class);
    try {
      _jspx_th_vph_rewrite_page_0.setPageContext(_jspx_page_context);
      // The tag is not nested inside another tag, so its parent is null.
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
   * Same steps as the CP helper, used by the EP branch, with the same page path.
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
   * Same steps as the CP helper, for the stylesheet link in the page head.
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
