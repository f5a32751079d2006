/*
 * Renders the page for emailing a report: a form that collects sender, recipients, subject,
 * attachment type and message text, plus the browser script that checks addresses, asks the report
 * exporter for the attachment and then submits. _jspInit creates one tag handler pool per tag
 * type, _jspService borrows handlers from those pools while it writes HTML to the page writer, and
 * _jspDestroy releases the pools, so init must run before any request and destroy only after the
 * last one. Request attributes set by the caller (hostAvailable, layerView, layerViewClose, the
 * exported file name and type, mail content, and the user, role and group tables) choose between a
 * full-page layout and a compact embedded layout and fill the form. Each private write helper
 * drives one tag and returns whether that tag asked to skip the rest of the page, in which case
 * _jspService stops at once.
 */
package org.apache.jsp.common.pages;

import com.rennero.raymedi.common.tags.MessageTag;
import com.rennero.raymedi.common.util.CommonReportUtil;
import com.rennero.raymedi.common.util.Lang;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.el.ExpressionFactory;
import javax.servlet.DispatcherType;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;
import javax.servlet.jsp.tagext.JspTag;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.InstanceManagerFactory;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceImports;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.struts.taglib.html.FormTag;
import org.apache.struts.taglib.html.HiddenTag;
import org.apache.struts.taglib.html.RewriteTag;
import org.apache.struts.taglib.logic.PresentTag;
import org.apache.taglibs.standard.functions.Functions;
import org.apache.taglibs.standard.tag.el.core.OutTag;
import org.apache.tomcat.InstanceManager;

/**
 * One instance serves all requests at the same time, so per-request data lives only in locals of
 * _jspService; the fields hold shared state that is set once at class load, at init, or lazily
 * under a lock.
 */
public final class emailReport_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  /**
   * Obtained once at class load; it supplies and reclaims the PageContext for every request and
   * gives the JSP application context from which the expression factory is taken.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Maps each statically included fragment path to a stored modification stamp; getDependants
   * hands it to the container, which compares it with the fragment on disk to tell whether the
   * page is out of date.
   */
  private static Map<String,Long> _jspx_dependants;

  /**
   * Bare package names whose classes the page's scriptlets may use without qualification; reported
   * through getPackageImports.
   */
  private static final Set<String> _jspx_imports_packages;

  /**
   * Fully qualified single-class imports for the scriptlets, reported through getClassImports,
   * unlike the package set above which holds only package names.
   */
  private static final Set<String> _jspx_imports_classes;

  static {
    // Capacity 1 fits the single included fragment recorded below.
    _jspx_dependants = new HashMap<String,Long>(1);
    _jspx_dependants.put("/common/pages/jspf/common_include.jspf", Long.valueOf(1492669732000L));
    _jspx_imports_packages = new HashSet<>();
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_classes = new HashSet<>();
    _jspx_imports_classes.add("com.rennero.raymedi.common.util.Lang");
    _jspx_imports_classes.add("java.util.Iterator");
    _jspx_imports_classes.add("java.util.HashMap");
    _jspx_imports_classes.add("com.rennero.raymedi.common.util.WebUtil");
    _jspx_imports_classes.add("java.util.Hashtable");
    _jspx_imports_classes.add("com.rennero.raymedi.common.util.CommonReportUtil");
  }

  /**
   * One pool per tag type: get hands out an idle handler or makes a new one, and reuse puts it
   * back, so one handler is never used by two tags at once as long as every get is paired with a
   * reuse in a finally block.
   */
  private TagHandlerPool rewriteTagPool;
  private TagHandlerPool presentTagPool;
  private TagHandlerPool formTagPool;
  private TagHandlerPool hiddenTagPool;
  private TagHandlerPool messageTagPool;
  private TagHandlerPool outTagPool;

  /**
   * volatile so that the double-checked lazy setup below publishes a fully built object to other
   * request threads.
   */
  private volatile ExpressionFactory _el_expressionfactory;
  private volatile InstanceManager _jsp_instancemanager;

  /**
   * Returns the static map itself rather than a copy, so callers must treat it as read-only.
   */
  public final Map<String,Long> getDependants() {
    return _jspx_dependants;
  }

  public final Set<String> getPackageImports() {
    return _jspx_imports_packages;
  }

  public final Set<String> getClassImports() {
    return _jspx_imports_classes;
  }

  private static String jsString(String s) {
    if (s == null) return "";
    // The starting capacity equals the input length; each escaped character takes six characters
    // instead of one, so the builder grows past it when escapes occur.
    StringBuilder sb = new StringBuilder(s.length());
    for (char c : s.toCharArray()) {
      // U+2028 and U+2029 count as line terminators in older JavaScript engines and would break a
      // string literal, so they are escaped along with control characters such as newline and tab.
      if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c == '/'
          || c < 0x20 || c == '\u2028' || c == '\u2029') {
        sb.append(String.format("\\u%04x", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Double-checked locking: the first, unlocked check keeps the common path free of locking, and
   * the second check inside the lock stops two threads that both saw null from building two
   * factories.
   */
  public final ExpressionFactory _jsp_getExpressionFactory() {
    if (_el_expressionfactory == null) {
      synchronized (this) {
        if (_el_expressionfactory == null) {
          // Depends on getServletConfig, so it only works once the servlet has been initialised by
          // the container.
          _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
        }
      }
    }
    return _el_expressionfactory;
  }

  /**
   * Same lazy, double-checked pattern as the expression factory, here for the container's instance
   * manager.
   */
  public final InstanceManager _jsp_getInstanceManager() {
    if (_jsp_instancemanager == null) {
      synchronized (this) {
        if (_jsp_instancemanager == null) {
          _jsp_instancemanager = InstanceManagerFactory.getInstanceManager(getServletConfig());
        }
      }
    }
    return _jsp_instancemanager;
  }

  /**
   * Runs once before the first request; until then every pool field is null, and _jspService and
   * the helpers use the pools without checking.
   */
  public final void _jspInit() {
    rewriteTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
    presentTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
    formTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
    hiddenTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
    messageTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
    outTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  /**
   * Releases the handlers held by all six pools; after this the pools must not be used, so it
   * belongs only after the last request has finished.
   */
  public final void _jspDestroy() {
    rewriteTagPool.release();
    presentTagPool.release();
    formTagPool.release();
    hiddenTagPool.release();
    messageTagPool.release();
    outTagPool.release();
  }

  /**
   * Writes the whole page for one request in a fixed order: shared head resources, the sent and
   * closed notices, the inline scripts, the form, then the list-picker script. Whenever a tag
   * helper returns true, the tag asked to skip the rest of the page, so the method returns at once
   * and the finally block still releases the page context.
   */
  public final void _jspService(final HttpServletRequest request, final HttpServletResponse response)
        throws IOException, ServletException {

    final String _jspx_method = request.getMethod();
    // Only GET, POST and HEAD are served, except that an error dispatch is let through whatever
    // its method, so the page can still render when reached as an error page. Example: a PUT
    // request gets status 405 and nothing else is written.
    if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method)
        && !DispatcherType.ERROR.equals(request.getDispatcherType())) {
      response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET POST or HEAD");
      return;
    }

    final PageContext pageContext;
    JspWriter out = null;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      // Must come before anything obtains the response writer, or the UTF-8 charset would not
      // apply to the page text.
      response.setContentType("text/html;charset=UTF-8");
      // Arguments: the error page that handlePageException forwards to, true to create or join an
      // HTTP session, an 8192-character output buffer, and auto-flush when that buffer fills.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"/common/pages/errorpage.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n");
      out.write('\n');
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n<link type=\"text/css\" rel=\"stylesheet\" href=\"css/ajax.css\" />\n");

// Request attributes act as once-per-request markers: the shared script includes are written only
// the first time this fragment runs, and the marker set afterwards keeps them from being written
// again if the same include runs twice in one request.
if(request.getAttribute("hq_ajaxtags.js")==null) {

      out.write("\n<script type=\"text/javascript\" src=\"js/popup.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/prototype.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/ajaxtags.js\"></script>\n");

	request.setAttribute("hq_ajaxtags.js","1");

      out.write('\n');
 }

 // Same marker scheme for the stylesheet, so only one theme stylesheet is linked per request.
 if(request.getAttribute("hq_style.css")==null) {

                // The session theme is compared ignoring case: W links the portal stylesheet by a
                // fixed relative path, CP and EP build the link through a URL-rewriting tag, and
                // anything else, including no theme at all, gets the default style. The theme
                // attribute must be a String or null, since it is cast.
                if("W".equalsIgnoreCase((String) request.getSession().getAttribute("theme"))) { 

      out.write("\n                <link href=\"css/aqua/portalStyle.css\" rel=\"stylesheet\" type=\"text/css\">\n");
 } else if("CP".equalsIgnoreCase((String) request.getSession().getAttribute("theme"))) { 

      // The href value is written in three pieces: the opening quote here, the rewritten URL by
      // the helper, and the closing quote after it, so nothing else may be written in between.
      out.write("\n                <link href=\"");
      if (writeCpPortalStyleUrl(_jspx_page_context))
        return;
      out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
 } else if("EP".equalsIgnoreCase((String) request.getSession().getAttribute("theme"))){ 

      out.write("\n                <link href=\"");
      if (writeEpPortalStyleUrl(_jspx_page_context))
        return;
      out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
 } else { 

      out.write("\n<link href=\"css/aqua/style.css\" rel=\"stylesheet\" type=\"text/css\">\n    ");
      } 

	// Set after whichever theme branch ran, so later includes in the same request skip the whole
	// stylesheet block.
	request.setAttribute("hq_style.css","1");

 }

      // Written on every request, outside the marker check, unlike the theme stylesheet above.
      out.write("\n<link href=\"common_web/css/report-config.css\" rel=\"stylesheet\" type=\"text/css\">\n");
 String printerFriendly=request.getParameter("PRINTER_FRIENDLY"); 

      out.write('\n');
      // The #mailProcessing rule keeps the sending notice hidden until generateReportFile sets its
      // display to block; the configTable rule styles the compact layout's server box.
      out.write("\n\n\n\n\n\n<script type=\"text/javascript\" src=\"js/calendar.js\"></script>\n<script type=\"text/javascript\" src=\"js/calendar-en.js\"></script>\n<script type=\"text/javascript\" src=\"js/calendar-setup.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/common_util.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/ajax_init.js\"></script>\n<link rel=\"stylesheet\" type=\"text/css\" media=\"all\" href=\"css/aqua/calendar-blue.css\">\n<style type=\"text/css\">\n<!--\ntable.configTable{\n\tborder\t\t\t: 1px solid #b0d2f1;\n\tbackground-color: #eef6ff;\n}\n\n#mailProcessing{\n\tdisplay: none;\n\tposition: absolute;\n\ttop: 100px;\n\tleft: 180px;\n\tbackground-color: #FBFBEB;\n\twidth:200px;\n\theight:45px;\n\tborder: 1px solid  #C0C0C0;\n}\n\n\n\n-->\n</style>\n\n");
      //  logic:present
      PresentTag sentPresentTag = (PresentTag) presentTagPool.get(PresentTag.class);
      // The handler is returned to its pool in the finally block even when the body or a tag call
      // throws.
      try {
        sentPresentTag.setPageContext(_jspx_page_context);
        sentPresentTag.setParent(null);
        // The body is written only when a bean named sent exists in some scope; it shows the
        // localized success alert and closes the window, which marks the response that follows a
        // successful send.
        sentPresentTag.setName("sent");
        int evalSentStart = sentPresentTag.doStartTag();
        if (evalSentStart != Tag.SKIP_BODY) {
          do {
            out.write("\n\t<script>\n    \tcommonUnicodeAlert('");
            out.print(Lang.get("common.emailreport.report_send_success"));
            out.write("');\n    \twindow.close();\n    </script>\n");
            // The body is repeated only while the tag returns EVAL_BODY_AGAIN; any other value
            // ends the loop after one pass.
            int evalDoAfterBody = sentPresentTag.doAfterBody();
            if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
              break;
          } while (true);
        }
        // SKIP_PAGE from doEndTag ends the response here, with nothing more written.
        if (sentPresentTag.doEndTag() == Tag.SKIP_PAGE)
          return;
      } finally {
        presentTagPool.reuse(sentPresentTag);
      }
      out.write('\n');
      out.write('\n');
      // When a layerViewClose bean exists, writes a script that calls
      // parent.closeMailWindow(true), so the embedded mail window closes itself.
      if (writeLayerViewCloseScript(_jspx_page_context))
        return;
      out.write('\n');
      out.write('\n');

	// Boolean.valueOf(String) is true only for the text true in any letter case; a null or missing
	// attribute gives false. Example: TRUE gives true, yes gives false. Each of these attributes
	// must be a String, since it is cast.
	boolean hostAvailable = Boolean.valueOf((String)request.getAttribute("hostAvailable")).booleanValue();
	boolean layerView = Boolean.valueOf((String)request.getAttribute("layerView")).booleanValue();
	boolean layerViewClose = Boolean.valueOf((String)request.getAttribute("layerViewClose")).booleanValue();
	// A missing file name becomes Report and a missing type becomes pdf, so the attachment line
	// written at load has values to show.
	String exportedFileName = (String)request.getAttribute("exportedFileName");
		if(exportedFileName == null){
			exportedFileName = "Report";
		}
	String exportedFileType = (String)request.getAttribute("exportedFileType");
		if(exportedFileType == null){
			exportedFileType = "pdf";
		}
	// A missing message becomes an empty string, so the textarea is written empty rather than
	// showing null.
	String mailContent = (String)request.getAttribute("mailContent");
		if( mailContent == null ){
			mailContent = "";
		}
	// The message is only XML-escaped, because it is written into a textarea and an HTML attribute
	// rather than into script.
	mailContent = Functions.escapeXml(mailContent);
	exportedFileName = jsString(Functions.escapeXml(exportedFileName));
	exportedFileType = jsString(Functions.escapeXml(exportedFileType));

      // emailCheck splits the To field on commas and stops at the first address that breaks a
      // rule, alerting the same localized message with a code: 1 no @, 2 @ at the start, 3 no dot
      // or a dot first, 4 a second @, 5 a dot right before or after @, 6 no dot from two
      // characters after @ onward, 7 a space. Example: a.b@c passes check 3 but fails 6, because
      // no dot follows the @.
      out.write("\n\n<script language = \"Javascript\">\nfunction emailCheck(email) {\n\tvar at = \"@\";\n\tvar dot = \".\";\n\t//var lat = email.indexOf(at);\n\t//var lstr = email.length;\n\t//var ldot = email.indexOf(dot);\n        var emailids=null;\n      if(email.indexOf(',')){\n         emailids=email.split(',');\n      }else{\n          emailids[0]=email;\n      }\n      for(i=0;i<emailids.length;i++){\n          var email_id=emailids[i];\n          var lat = email_id.indexOf(at);\n          var lstr = email_id.length;\n          var ldot = email_id.indexOf(dot);\n          \n\tif(email_id.indexOf(at) == -1){\n\t\tcommonUnicodeAlertWithArg1('");
      out.print(Lang.get("common.emailreport.invalid_email_id_errorcode"));
      out.write("',1);\n\t\treturn false;\n\t}\n\n\tif(email_id.indexOf(at) == -1 || email_id.indexOf(at) == 0 || email_id.indexOf(at) == lstr){\n\t\tcommonUnicodeAlertWithArg1('");
      out.print(Lang.get("common.emailreport.invalid_email_id_errorcode"));
      out.write("',2);\n\t\t   return false;\n\t}\n\n\tif(email_id.indexOf(dot) == -1 || email_id.indexOf(dot) == 0 || email_id.indexOf(dot) == lstr){\n\t\tcommonUnicodeAlertWithArg1('");
      out.print(Lang.get("common.emailreport.invalid_email_id_errorcode"));
      out.write("',3);\n\t\treturn false;\n\t}\n\n\tif(email_id.indexOf(at, (lat + 1)) != -1){\n\t\tcommonUnicodeAlertWithArg1('");
      out.print(Lang.get("common.emailreport.invalid_email_id_errorcode"));
      out.write("',4);\n\t    return false;\n\t}\n\n\tif(email_id.substring(lat-1, lat) == dot || email_id.substring(lat+1, lat+2) == dot){\n\t    commonUnicodeAlertWithArg1('");
      out.print(Lang.get("common.emailreport.invalid_email_id_errorcode"));
      out.write("',5);\n\t    return false;\n\t}\n\n\tif(email_id.indexOf(dot, (lat+2)) == -1){\n\t    commonUnicodeAlertWithArg1('");
      out.print(Lang.get("common.emailreport.invalid_email_id_errorcode"));
      out.write("',6);\n\t    return false;\n\t}\n\n\tif(email_id.indexOf(\" \")!=-1){\n\t\tcommonUnicodeAlertWithArg1('");
      out.print(Lang.get("common.emailreport.invalid_email_id_errorcode"));
      // formValidation alerts and focuses the To field when it is empty; when emailCheck fails it
      // also clears the field before returning false, so the user retypes the whole address list.
      out.write("',7);\n\t    return false;\n\t}\n      }\n \treturn true;\n}\n\nfunction formValidation(){\n\tvar mailid = $('toEmailId');\n\n\tif((mailid.value == null) || (mailid.value == \"\")){\n\t\tcommonUnicodeAlert('");
      out.print(Lang.get("common.mailserver.alert.enter_your_mailid"));
      // Send flow: mysubmit validates, then generateReportFile shows the sending notice and
      // requests ReportExporter.view for the checked radio type, or pdf when none is checked; the
      // JSON reply reaches getStatus. Close instead copies the clicked button's label into
      // submitButton and submits the form at once, with no validation.
      out.write("');\n\t\tmailid.focus();\n\t\treturn false;\n\t}\n\n\tif(emailCheck(mailid.value) == false){\n\t\tmailid.value = \"\";\n\t\tmailid.focus();\n\t\treturn false;\n\t}\n\n\treturn true;\n}\n\n</script>\n\n<script type=\"text/javascript\">\n\nfunction mysubmit(btnObj){\n\tvar button = btnObj.value;       \n\t\tif(formValidation() == false){\n\t\t\treturn;\n\t\t}\n\t\tgenerateReportFile();\n}\n\nfunction mysubmit_close(btnObj){\n\tvar button = btnObj.value;       \n\t\tdocument.emailConfigForm.submitButton.value = button;\n    \tdocument.emailConfigForm.submit();\n}\n\n\n\nfunction displayAttachedFileName(fileName, fileType, fileSize){\n\tvar attachedFileDivObj = $('attachedFileDiv');\n\tvar result = '<table>';\n\tresult += '<tr>';\n\tresult += '<td><img src=\"images/attachment.gif\" width=\"18\" height=\"18\"></td>';\n\tresult += '<td><span>&nbsp;&nbsp;' + fileName + '.' + fileType + '&nbsp;' + fileSize + '</span></td>';\n\tresult += '</tr>';\n\tresult += '</table>';\n\tattachedFileDivObj.innerHTML = result;\n}\n\nfunction changeExportType(radioObj){\n\tvar fType = radioObj.value;\n\tvar fName = '");
      // Already XML- and JavaScript-escaped above, so it can sit inside the single-quoted literal.
      out.print( exportedFileName );
      // getStatus reads status, fileName, fileType and fileSize from the first process entry; on
      // status failed it alerts and stops, otherwise it shows the attached file, sets submitButton
      // to Send, submits emailConfigForm and hides the notice.
      out.write("';\n\tdisplayAttachedFileName(fName, fType, '');\n\n\t// generateReportFile();\n}\n\nfunction generateReportFile(){\n\t// document.body.style.cursor = 'wait';\n\t$('mailProcessing').style.display = 'block';\n     \n    var radioObj = document.getElementsByName('exportType');\n    var exportType = '';\n    for(i=0; i<radioObj.length; i++){\n    \tif(radioObj[i].checked){\n    \t\texportType = radioObj[i].value;\n    \t\tbreak;\n    \t}\n    }\n\n    if(exportType == null || exportType == ''){\n    \texportType = \"pdf\";\n    }\n\n    var url = 'ReportExporter.view?type=' + encodeURIComponent(exportType) + '&createFile=true&contentTypeRequired=true';\n\tvar myAjax = new AJAXJsonInteraction(url, getStatus);\n          \n\tmyAjax.doGet();\n     \n}\n\nfunction getStatus(data){\n    \n\tvar status = data.process[0].status;\n   \tvar fName = data.process[0].fileName;\n  \tvar fType = data.process[0].fileType;\n  \tvar fSize = data.process[0].fileSize;\n\n\tif(status == \"failed\"){\n\t\tcommonUnicodeAlert('");
      out.print(Lang.get("common.emailreport.problem_in_file_attaching"));
      out.write("');\n\t\treturn;\n\t}\n\n\tdisplayAttachedFileName(fName, fType, fSize);\n\t// document.body.style.cursor = 'default';\n\tdocument.emailConfigForm.submitButton.value = 'Send';\n    document.emailConfigForm.submit();\n    $('mailProcessing').style.display = 'none';\n}\n</script>\n\n");
      //  html:form
      FormTag formTag = (FormTag) formTagPool.get(FormTag.class);
      try {
        formTag.setPageContext(_jspx_page_context);
        formTag.setParent(null);
        // Renders a Struts form for the emailReport action; its body runs with the action's form
        // bean in scope, which the hidden fields and c:out values below read. The script refers to
        // document.emailConfigForm, so the form must render under that name.
        formTag.setAction("emailReport");
        int evalFormStart = formTag.doStartTag();
        if (evalFormStart != Tag.SKIP_BODY) {
          do {
            out.write('\n');
            // Hidden inputs carry submitButton, reportName, reportId, mailServerName and
            // fromEmailId from the form bean; script overwrites submitButton before each submit,
            // with Send from getStatus or the button label from mysubmit_close.
            if (writeSubmitButtonHidden(formTag, _jspx_page_context))
              return;
            out.write('\n');
            if (writeReportNameHidden(formTag, _jspx_page_context))
              return;
            out.write('\n');
            if (writeReportIdHidden(formTag, _jspx_page_context))
              return;
            out.write('\n');
            if (writeMailServerNameHidden(formTag, _jspx_page_context))
              return;
            out.write('\n');
            if (writeFromEmailIdHidden(formTag, _jspx_page_context))
              return;
            // The notice stays hidden by the #mailProcessing style until the send flow shows it.
            out.write("\n\n<div id=\"mailProcessing\">\n\t<table align=\"center\" style=\"padding:10px\">\n\t\t<tr>\n\t\t\t<td><img src=\"images/icon_cogwheel.gif\" align=\"middle\"/></td>\n\t\t\t<td style=\"font-family: Verdana; font-size: 15px; font-weight: bold\">Mail Sending...</td>\n\t\t</tr>\n\t</table>\n</div>\n");
 		// In the compact view a hidden layerView field with value true is submitted with the form.
 		if (layerView){ 

      out.write("\n\t<input type=\"hidden\" name=\"layerView\" id=\"layerView\" value=\"");
      out.print( layerView );
      out.write("\" />\n");
 } 

      out.write('\n');
      out.write('\n');
 	// Full-page layout: a titled box drawn from corner and edge images; inside it either the mail
 	// form when a mail host is available or a link to mailServerConf.do.
 	if (!layerView){  

      out.write("\n\t<center><font color=\"#33678E\"><h2>Email the Report</h2></font></center>\n\t<table width=\"95%\"  border=\"0\" cellspacing=\"0\" cellpadding=\"0\" align=\"center\">\n    <tr>\n      <td valign=\"top\" class=\"body-text\">\n          <table width=\"100%\"  border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n             <tr>\n                 <td width=\"47%\" valign=\"top\">\n                     <table width=\"100%\"  border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n                        <tr>\n                           <td><img src=\"images/cur-top.gif\" alt=\"\" width=\"9\" height=\"9\"></td>\n                           <td background=\"images/cur-up.gif\"><img src=\"images/cur-up.gif\" alt=\"\" width=\"9\" height=\"9\"></td>\n                           <td><img src=\"images/cur-top1.gif\" alt=\"\" width=\"9\" height=\"9\"></td>\n                        </tr>\n\n                        <tr>\n                           <td background=\"images/cur-left.gif\"><img src=\"images/cur-left.gif\" alt=\"\" width=\"9\" height=\"9\"></td>\n                           <td width=\"100%\">\n                               <table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"100%\">\n");
      out.write("                                  <tbody>\n                                     <tr>\n                                         <th align=\"left\"><img src=\"images/box-top.gif\" width=\"30\" height=\"22\"></th>\n                                         <th width=\"100%\" align=\"center\" class=\"bold\">Send Report</th>\n                                         <th align=\"right\"><img src=\"images/box-top1.gif\" width=\"30\" height=\"22\"></th>\n                                     </tr>\n                                  </tbody>\n                               </table>\n                           </td>\n                           <td background=\"images/cur-right.gif\"><img src=\"images/cur-right.gif\" alt=\"\" width=\"9\" height=\"9\"></td>\n                       </tr>\n\n                       <tr style=\"height:10px;\">\n                         <td background=\"images/cur-left.gif\"><img src=\"images/cur-left.gif\" alt=\"\" width=\"9\" height=\"9\"></td>\n                         <td>\n                            ");
      // The message tag is rendered inside the form with no attributes set.
      if (writeMessage(formTag, _jspx_page_context))
        return;
      out.write("\n                            ");
 // hostAvailable decides between the editable form and the not-configured notice; false covers a
 // missing attribute too.
 if (hostAvailable ){ 

      // From comes from the form bean and is read-only; To and Subject also come from the bean,
      // each value written through c:out, which XML-escapes it inside the quoted value attribute.
      out.write("\n\t    <table width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n\t\t<tr>\n\t\t\t<td></td>\n\t\t\t<td>\n\t\t\t<table width=\"100%\" border=\"0\">\n\t\t\t  <tr>\n\t\t\t     <td colspan=\"2\"><font color=\"green\">&nbsp;&nbsp;Mail this report by specifying the following details.</font>\n\t\t\t     </td>\n\t\t\t     <td align=\"right\" width=\"30%\">\n\t\t\t       <a href=\"javascript:void(0);\" onClick=\"window.location.href='mailServerConf.do?';\"><font color=\"red\">Configure/Edit</font></a>\n\t\t\t     </td>\n\t\t\t  </tr>\n\t\t\t</table>\n\t\t\t</td>\n\t\t</tr>\n\t\t<tr>\n\t\t\t<td width=\"17%\"><span>&nbsp;&nbsp;From</span></td>\n\t\t\t<td><input name=\"fromEmailId\" id=\"fromEmailId\" type=\"text\" size=\"40\" autocorrect=\"off\" autocapitalize=\"off\" value=\"");
      if (writeFromEmailId(formTag, _jspx_page_context))
        return;
      out.write("\" readonly></td>\n\t\t</tr>\n\t\t<tr>\n\t\t\t<td><span>&nbsp;&nbsp;To</span></td>\n\t\t\t<td><input name=\"toEmailId\" type=\"text\" size=\"40\" id=\"toEmailId\" autocorrect=\"off\" autocapitalize=\"off\" value=\"");
      if (writeToEmailId(formTag, _jspx_page_context))
        return;
      out.write("\">&nbsp;(Use ',' for multiple address)</td>\n\t\t</tr>\n\t\t<tr>\n\t\t\t<td><span>&nbsp;&nbsp;Subject</span></td>\n\t\t\t<td><input name=\"subject\" type=\"text\" size=\"50\" value=\"");
      if (writeSubject(formTag, _jspx_page_context))
        return;
      // PDF is preselected, matching the pdf fallback in generateReportFile; changing the radio
      // only refreshes the shown attachment name, and the file is built at send time.
      out.write("\">\n\t\t\t</td>\n\t\t</tr>\n\t\t<tr>\n\t\t    <td><span>&nbsp;&nbsp;Attachment</span></td>\n\t\t    <td>\n\t\t    \t<table>\n\t\t    \t\t<tr>\n\t\t    \t\t\t<td>\n\t\t    \t\t\t\t<input type=\"radio\" name=\"exportType\" value=\"pdf\" onclick=\"changeExportType(this)\" checked> PDF\n\t\t\t\t\t\t\t<input type=\"radio\" name=\"exportType\" value=\"xlsx\" onclick=\"changeExportType(this)\"> XLS\n\t\t\t\t\t\t\t<input type=\"radio\" name=\"exportType\" value=\"html\" onclick=\"changeExportType(this)\"> HTML\n\t\t    \t\t\t</td>\n\t\t    \t\t\t<td>\n\t\t    \t\t\t\t<div id=\"attachedFileDiv\"></div>\n\t\t\t\t\t\t</td>\n\t\t    \t\t</tr>\n\t\t    \t</table>\n\t\t    </td>\n\t\t</tr>\n\t\t<tr>\n\t\t\t<td valign=\"top\"><span>&nbsp;&nbsp;Message</span></td>\n\t\t\t<td><textarea name=\"message\" id=\"message\" cols=\"55\" rows=\"10\" wrap=physical\n\t\t\t\tclass=\"formStyle\" style=\"width: 60%\" value=\"");
      out.print( mailContent );
      out.write("\">");
      out.print( mailContent );
      out.write("</textarea></td>\n\t\t</tr>\n\t\t<tr>\n\t\t    <td><span></span></td>\n\t\t\t<td align=\"center\"><input type=\"button\" name=\"submitAction\" id=\"submitAction\"\n\t\t\t\tvalue=\"");
      out.print(Lang.get("common.emailreport.send"));
      out.write("\" class=\"formStylebuttonAct\" onclick=\"mysubmit(this);\"\n\t\t\t\tonfocus=\"window.status='Click here to Send'; return true;\" />\n\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\n\t\t\t   <input type=\"button\" name=\"submitAction\" id=\"submitAction\"\n\t\t\t\tvalue=\"");
      out.print(Lang.get("common.message.close"));
      // Close first submits the form through mysubmit_close and then closes the window itself.
      out.write("\" class=\"formStylebuttonAct\" onclick=\"mysubmit_close(this); self.close();\"\n\t\t\t\tonfocus=\"window.status='Click here to cancel the operation'; return true;\" />\n\t\t\t</td>\n\t\t</tr>\n\t</table>\n\t");
 }else{ 

      // Shown in place of the form when no mail host is available, with a link to the mail server
      // setup page.
      out.write("\n\t\t<table width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n\t\t<tr>\n\t\t\t<td colspan=\"3\"><font color=\"red\">&nbsp;&nbsp;Mail server not yet configured. Please configure it\n\t\t\t   <a href=\"#\" onClick=\"window.location.href='mailServerConf.do?';\">here</a></font></td>\n\t\t</tr>\n\t\t</table>\n\t");
}
      out.write("\n\t\t\t\t\t\t </td>\n                         <td background=\"images/cur-right.gif\"><img src=\"images/cur-right.gif\" alt=\"\" width=\"9\" height=\"9\"></td>\n                       </tr>\n\n                       <tr>\n                           <td><img src=\"images/cur-bottom.gif\" alt=\"\" width=\"9\" height=\"9\"></td>\n                           <td background=\"images/cur-down.gif\"><img src=\"images/cur-down.gif\" alt=\"\" width=\"9\" height=\"9\"></td>\n                           <td><img src=\"images/cur-bottom1.gif\" alt=\"\" width=\"9\" height=\"9\"></td>\n                      </tr>\n                    </table>\n                 </td>\n                 <td width=\"1%\" valign=\"top\"><img src=\"images/spaser.gif\" width=\"5\" height=\"10\"> </td>\n             </tr>\n          </table>\n       </td>\n    </tr>\n  </table>\n\n  ");
 }else{ 

      // Compact layout for use inside a parent window; labels come from Lang instead of fixed
      // English text.
      out.write("\n  \t");
 // Same host test as the full layout, choosing between the form and a localized not-configured
 // message.
 if(hostAvailable){ 

      out.write("\n  \t\t<table width=\"530\" heigth=\"370\">\n  \t\t\t<tr><td colspan=\"2\">");
      // Same message tag as the full layout, placed at the top of the compact table.
      if (writeLayerViewMessage(formTag, _jspx_page_context))
        return;
      out.write("</td></tr>\n\n  \t\t\t<tr>\n  \t\t\t\t<td colspan=\"2\">\n  \t\t\t\t\t<table width=\"100%\" class=\"configTable\">\n  \t\t\t\t\t\t<tr>\n  \t\t\t\t\t\t\t<td><b>");
      out.print(Lang.get("common.message.mail_server"));
      out.write(" : </b></td>\n  \t\t\t\t\t\t\t<td><b>");
      // The server name is shown as escaped text inside a bold cell, not as an input.
      if (writeLayerViewMailServerName(formTag, _jspx_page_context))
        return;
      out.write("</b></td>\n  \t\t\t\t\t\t\t\n  \t\t\t\t\t\t</tr>\n  \t\t\t\t\t</table>\n  \t\t\t\t</td>\n  \t\t\t</tr>\n\n  \t\t\t<tr>\n  \t\t\t\t<td class=\"fontBlackBold\" width=\"25%\">");
      out.print(Lang.get("common.message.from"));
      out.write("</td>\n  \t\t\t\t<td><input name=\"fromEmailId\" id=\"fromEmailId\" type=\"text\" size=\"40\" autocorrect=\"off\" autocapitalize=\"off\" value=\"");
      if (writeLayerViewFromEmailId(formTag, _jspx_page_context))
        return;
      out.write("\" readonly></td>\n  \t\t\t</tr>\n\n  \t\t\t<tr>\n  \t\t\t\t<td class=\"fontBlackBold\">");
      out.print(Lang.get("common.message.to"));
      out.write("</td>\n  \t\t\t\t<td><input name=\"toEmailId\" type=\"text\" size=\"40\" id=\"toEmailId\" autocorrect=\"off\" autocapitalize=\"off\" value=\"");
      if (writeLayerViewToEmailId(formTag, _jspx_page_context))
        return;
      out.write("\" title=\"Use ',' for multiple address\">\n  \t\t\t\t\t\t\t");
 // CommonReportUtil.isWebReporter is a static flag read on each request; when it is false, a mail
 // list button is shown that opens the user and role picker written below.
 if (CommonReportUtil.isWebReporter == false) { 

      out.write("\n                                    <input type=\"button\" name=\"maillistbtn\" id=\"maillistbtn\" value=\"");
      out.print(Lang.get("common.emailreport.maillist"));
      out.write("\" onclick=\"loadList();\"></td>\n                            ");
 } 

      out.write("\n  \t\t\t</tr>\n\n  \t\t\t<tr>\n  \t\t\t\t<td class=\"fontBlackBold\">");
      out.print(Lang.get("common.message.mail_subject"));
      out.write("</td>\n  \t\t\t\t<td><input name=\"subject\" type=\"text\" size=\"50\" value=\"");
      // Subject is filled from the form bean through c:out, like the full layout.
      if (writeLayerViewSubject(formTag, _jspx_page_context))
        return;
      out.write("\"></td>\n  \t\t\t</tr>\n\n  \t\t\t<tr>\n  \t\t\t\t<td class=\"fontBlackBold\">");
      out.print(Lang.get("common.message.mail_attachment"));
      // Same attachment radios as the full layout, with PDF preselected.
      out.write("</td>\n  \t\t\t\t<td class=\"fontBlackBold\">\n  \t\t\t\t\t<table>\n\t\t    \t\t\t<tr>\n\t\t    \t\t\t\t<td>\n\t\t    \t\t\t\t\t<input type=\"radio\" name=\"exportType\" value=\"pdf\" onclick=\"changeExportType(this)\" checked> PDF\n\t\t\t\t\t\t\t\t<input type=\"radio\" name=\"exportType\" value=\"xlsx\" onclick=\"changeExportType(this)\"> XLS\n\t\t\t\t\t\t\t\t<input type=\"radio\" name=\"exportType\" value=\"html\" onclick=\"changeExportType(this)\"> HTML\n\t\t    \t\t\t\t</td>\n\t\t    \t\t\t\t<td>\n\t\t    \t\t\t\t\t<div id=\"attachedFileDiv\"></div>\n\t\t\t\t\t\t\t</td>\n\t\t    \t\t\t</tr>\n\t\t    \t\t</table>\n  \t\t\t\t</td>\n  \t\t\t</tr>\n\n  \t\t\t<tr>\n  \t\t\t\t<td class=\"fontBlackBold\">");
      out.print(Lang.get("common.message.mail_message"));
      out.write("</td>\n  \t\t\t\t<td>\n  \t\t\t\t\t<!-- <textarea name=\"message\" id=\"message\" cols=\"55\" rows=\"10\" wrap=physical class=\"formStyle\" style=\"width: 60%\" value=\"");
      out.print( mailContent );
      out.write('"');
      out.write('>');
      out.print( mailContent );
      // The active message box; mailContent was XML-escaped, so any markup in it shows as literal
      // text.
      out.write("</textarea> -->\n  \t\t\t\t\t<textarea name=\"message\" id=\"message\" wrap=physical class=\"formStyle\" style=\"width:415px\" value=\"");
      out.print( mailContent );
      out.write('"');
      out.write('>');
      out.print( mailContent );
      out.write("</textarea>\n  \t\t\t\t</td>\n  \t\t\t</tr>\n\n  \t\t\t<tr><td colspan=\"2\"></td></tr>\n\t\t\t<tr><td colspan=\"2\"></td></tr>\n\t\t\t<tr><td colspan=\"2\"></td></tr>\n\n  \t\t\t<tr>\n  \t\t\t\t<td colspan=\"2\" align=\"center\">\n  \t\t\t\t\t<input type=\"button\" name=\"submitAction\" id=\"submitAction\" value=\"");
      out.print(Lang.get("common.emailreport.send"));
      out.write("\" class=\"formStylebuttonAct\" onclick=\"mysubmit(this);\" />\n  \t\t\t\t\t<input type=\"button\" name=\"submitAction\" id=\"submitAction\" value=\"");
      out.print(Lang.get("common.message.close"));
      // Close in the compact view asks the parent window to close the mail frame instead of
      // submitting.
      out.write("\" class=\"formStylebuttonAct\" onClick=\"javascript:parent.closeMailWindow(true);\" />\n  \t\t\t\t</td>\n  \t\t\t</tr>\n  \t\t</table>\n  \t");
 }else{ 

      // Localized notice shown in the compact view when no mail host is available.
      out.write("\n\t\t<table width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n\t\t<tr>\n\t\t\t<td colspan=\"3\"><font color=\"#14263E\">");
      out.print(Lang.get("common.message.mail_server_not_configured"));
      out.write("\n\t\t\t   <!--<span style=\"cursor: pointer\" onClick=\"window.location.href='mailServerConf.do?layerView=true';\"><font color=\"red\">");
      out.print(Lang.get("common.message.here"));
      out.write("</font></span> --> </font>\n\t\t\t</td>\n\t\t</tr>\n\t\t</table>\n\t");
}
      out.write('\n');
      out.write(' ');
      out.write(' ');
}
      // Written in both layouts and both host states: a hidden maillist field that closeListDiv
      // fills, and the grouplistdiv panel whose user and role radios show the matching list panel.
      out.write("\n  <input type=\"hidden\" name=\"maillist\" id=\"maillist\" value=\"\">\n  <div id=\"grouplistdiv\" style=\"display:none; border: 1px solid #b0d2f1;height: 200px;width: 390px;position: absolute;left:60px;top:80px;z-index: 1005;background-color: #eef6ff;visibility: none;\">\n      <table><tr><td>\n                  &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<input type=\"radio\" name=\"mailtype\" id=\"mailtype\" checked value=\"user\" onclick=\"showlist('user')\">");
      out.print(Lang.get("common.message.user"));
      out.write("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\n                  <input type=\"radio\" name=\"mailtype\"  id=\"mailtype\" value=\"role\"  onclick=\"showlist('role')\">");
      out.print(Lang.get("common.message.role"));
      out.write("&nbsp;&nbsp;\n                  <!--<input type=\"radio\" name=\"mailtype\"  id=\"mailtype\" value=\"group\"  onclick=\"showlist('group')\">Group-->\n                  &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\n          <img src=\"images/delet.gif\" align=\"right\"  border=\"0\" width=\"14\" height=\"14\" style=\"cursor: pointer\" onclick=\"javascript:closeListDiv('grouplistdiv');\">\n          </td></tr></table>\n        </div>\n  <div id=\"userdiv\" style=\"display:none; height: 80px;width: 100px;position: absolute;left:70px;top:110px;z-index: 1010;background-color: #eef6ff;visibility: none;\">\n    <table BORDER=\"3\" BORDERCOLOR=\"#b0d2f1\" ><tr><td>\n                <table border=0 align=center valign=center bgcolor=\"#eef6ff\">\n                    <tr><td>");
      out.print(Lang.get("common.message.from_user_list"));
      out.write("</td><td></td><td width=\"100%\">");
      out.print(Lang.get("common.message.to_user_list"));
      out.write(" &nbsp;</td></tr>\n                    <tr><td>\n                            <select name=\"userfrom\" id=\"userfrom\" multiple size=7 style=\"width:150px;\" >\n                                ");

                                    // The user attribute must be a Hashtable mapping String keys
                                    // to String labels; keys become option values and labels the
                                    // visible text, both XML-escaped. Hashtable order is
                                    // unspecified, so the list is not sorted. A null or empty
                                    // table gives an empty list.
                                    Hashtable userMap = (Hashtable)request.getAttribute("user");
                                    String key= "";
                                    String value= "";
                                    if(userMap!=null && userMap.size()>0)
                                    {
                                        // closeListDiv later takes the part after # in each chosen
                                        // option value as the address, so a key without # adds no
                                        // recipient.
                                        for ( Iterator itr =userMap.keySet().iterator(); itr.hasNext();)
                                        {
                                            key = (String) itr.next();
                                            value = (String)userMap.get(key);

      out.write("\n                                <option value=\"");
      out.print(Functions.escapeXml(key));
      out.write('"');
      out.write('>');
      out.print(Functions.escapeXml(value));
      out.write("</option>\n                                ");
}
                                }

      out.write("\n                            </select>\n                        <td>\n                            <input type=button value=\">>\" onclick=\"moveoutid('userfrom','user');disableOption('user','role,group')\">\n                            <input type=button value=\"<<\" onclick=\"moveinid('userfrom','user');enableOption('user','role,group')\" >\n                            <input type=button value=\"");
      out.print(Lang.get("common.message.ok"));
      out.write("\" onclick=\"javascript:closeListDiv('grouplistdiv');\">\n                        </td>\n                        <td>\n                            <select id=user multiple size=7 style=\"width:150px;\">\n                            </select>\n                        </td></tr>\n                </table>\n            </td></tr></table>\n</div>\n                          \n\n<div id=\"rolediv\" style=\"display:none; height: 80px;width: 100px;position: absolute;left:70px;top:110px;z-index: 1010;background-color: #eef6ff;visibility: none;\">\n <table BORDER=\"3\" BORDERCOLOR=\"#b0d2f1\"><tr><td>\n             <table  align=center valign=center bgcolor=\"#eef6ff\">\n                 <tr><td>");
      out.print(Lang.get("common.message.from_role_list"));
      out.write("</td><td></td><td width=\"100%\">");
      out.print(Lang.get("common.message.to_role_list"));
      out.write(" &nbsp;</td><1tr>\n                 <tr><td>\n                         <select name=\"rolefrom\" id=\"rolefrom\" multiple size=7 style=\"width:150px;\" >\n                             ");

                                    // Same rendering as the user list, taken from the role
                                    // attribute into the rolefrom list.
                                    Hashtable roleMap = (Hashtable)request.getAttribute("role");
                                    String key1= "";
                                    String value1= "";
                                    if(roleMap!=null && roleMap.size()>0)
                                    {
                                        for (Iterator itr =roleMap.keySet().iterator(); itr.hasNext();)
                                        {
                                            key1 = (String) itr.next();
                                            value1 = (String)roleMap.get(key1);

      out.write("\n                             <option value=\"");
      out.print(Functions.escapeXml(key1));
      out.write('"');
      out.write('>');
      out.print(Functions.escapeXml(value1));
      out.write("</option>\n                                              ");
}
                                }

      out.write("\n                         </select>\n                     <td>\n                         <input type=button value=\">>\" size=\"10\" onclick=\"moveoutid('rolefrom','role');disableOption('role','user,group')\">\n                         <input type=button value=\"<<\" size=\"10\" onclick=\"moveinid('rolefrom','role');enableOption('role','user,group')\">\n                         <input type=button value=\"");
      out.print(Lang.get("common.message.ok"));
      out.write("\" size=\"10\" onclick=\"javascript:closeListDiv('grouplistdiv');\">\n                     </td>\n                     <td>\n                         <select id=role multiple size=7 style=\"width:150px;\" >\n                         </select>\n                     </td></tr>\n             </table>\n         </td></tr></table>\n</div>\n\n<div id=\"groupdiv\" style=\"display:none; height: 80px;width: 100px;position: absolute;left:70px;top:110px;z-index: 1010;background-color: #eef6ff;visibility: none;\">\n <table BORDER=\"3\" BORDERCOLOR=\"#b0d2f1\"><tr><td>\n             <table  align=center valign=center bgcolor=\"#eef6ff\">\n                 <tr><td>");
      out.print(Lang.get("common.message.from_group_list"));
      out.write("</td><td></td><td width=\"100%\">");
      out.print(Lang.get("common.message.to_group_list"));
      out.write("</td></tr>\n                 <tr><td>\n                         <select name=\"groupfrom\" id=\"groupfrom\" multiple size=7 style=\"width:150px;\" >\n                             ");

                                    // Same rendering again, taken from the group attribute into
                                    // the groupfrom list.
                                    Hashtable groupMap = (Hashtable)request.getAttribute("group");
                                    String key2= "";
                                    String value2= "";
                                    if(groupMap!=null && groupMap.size()>0)
                                    {
                                        for ( Iterator itr =groupMap.keySet().iterator(); itr.hasNext();)
                                        {
                                            key2 = (String) itr.next();
                                            value2 = (String)groupMap.get(key2);

      out.write("\n                             <option value=\"");
      out.print(Functions.escapeXml(key2));
      out.write('"');
      out.write('>');
      out.print(Functions.escapeXml(value2));
      out.write("</option>\n                                              ");
}
                                }

      out.write("\n                         </select>\n                     <td>\n                         <input type=button value=\">>\" onclick=\"moveoutid('groupfrom','group');disableOption('group','user,role')\">\n                         <input type=button value=\"<<\" onclick=\"moveinid('groupfrom','group');enableOption('group','user,role')\">\n                         <input type=button value=\"");
      out.print(Lang.get("common.message.ok"));
      out.write("\" onclick=\"javascript:closeListDiv('grouplistdiv');\">\n                     </td>\n                     <td>\n                         <select id=group multiple size=7 style=\"width:150px;\" >\n                         </select>\n                     </td></tr>\n             </table>\n         </td></tr></table>\n</div>\n");
            // The form body is repeated only while the form tag asks for it with EVAL_BODY_AGAIN.
            int evalDoAfterBody = formTag.doAfterBody();
            if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
              break;
          } while (true);
        }
        // doEndTag closes the form; SKIP_PAGE from it ends the response before the picker script
        // is written.
        if (formTag.doEndTag() == Tag.SKIP_PAGE)
          return;
      } finally {
        // Returned to the pool whether the body finished, returned early or threw.
        formTagPool.reuse(formTag);
      }
      out.write('\n');
      out.write('\n');
 // When the page is not closing itself and a host exists, the attachment line is filled at load
 // with the escaped name and type. Example: hostAvailable true with no name or type attributes
 // shows Report.pdf.
 if (!layerViewClose && hostAvailable){

      out.write("\n\t<script type='text/javascript'>\n\t\t// generateReportFile();\n\t\tdisplayAttachedFileName('");
      out.print( exportedFileName );
      out.write("', '");
      out.print( exportedFileType );
      out.write("', '');\n           ");
 } 

      // disableOption greys out the other mailtype radios once the chosen list has entries;
      // enableOption re-enables them only when that list is empty again, so recipients come from
      // one kind of list at a time.
      out.write("\n         </script>\n         <script type='text/javascript'>\n                /* To Enable the Disabled Radio Button ( after removing all from the to list )*/\nfunction enableOption(listname ,listname1){\n    var d=document.getElementById(listname);\n    var enableOpt=listname1.split(',');\n    if(d.options.length==0){\n        var exp_type=document.getElementsByName('mailtype');\n        for (var j=0; j < exp_type.length; j++)\n        {\n          for(var k=0;k<enableOpt.length;k++){\n            if (exp_type[j].value==enableOpt[k])\n            {\n                exp_type[j].disabled=false;\n            }\n          }\n        }\n    }\n}\n           /* To Disable the another Radio Button. No need to allow if one role selected */\nfunction disableOption(listname,listname1){\n\n        var exp_type=document.getElementsByName('mailtype');\n        var d=document.getElementById(listname);\n        var enableOpt=listname1.split(',');\n        if(d.options.length>0){\n            for (var j=0; j < exp_type.length; j++)\n            {\n              for(var k=0;k<enableOpt.length;k++){\n");
      // showlist shows one list panel and hides the others; loadList opens the picker and shows
      // the panel for the checked mailtype radio.
      out.write("                if (exp_type[j].value==enableOpt[k]){\n                    exp_type[j].disabled=true;\n                }\n               }\n            }\n        }\n    }\n    var userdiv=document.getElementById(\"userdiv\");\n    var rolediv=document.getElementById(\"rolediv\");\n    var groupdiv=document.getElementById(\"groupdiv\");\nfunction showlist(type){\n    if(type=='user'){\n        userdiv.style.display=\"block\";\n        rolediv.style.display=\"none\";\n        groupdiv.style.display=\"none\";\n    }else if (type=='role'){\n        rolediv.style.display=\"block\";\n        userdiv.style.display=\"none\";\n        groupdiv.style.display=\"none\";\n    }else if (type=='group'){\n        groupdiv.style.display=\"block\";\n        userdiv.style.display=\"none\";\n        rolediv.style.display=\"none\";\n    }\n}\nfunction loadList(){\n        var type=document.getElementsByName('mailtype');\n            var type_val=\"\";\n            for (var i=0; i < type.length; i++)\n            {\n                if (type[i].checked)\n                {\n                    type_val = type[i].value;\n");
      out.write("                }\n            }\n\n        var div=document.getElementById(\"grouplistdiv\");\n        if(type_val!=null){\n            div.style.display=\"block\";\n            if(type_val=='user'){\n                userdiv.style.display=\"block\";\n                rolediv.style.display=\"none\";\n                groupdiv.style.display=\"none\";\n            }else if(type_val=='role'){\n                userdiv.style.display=\"none\";\n                rolediv.style.display=\"block\";\n                groupdiv.style.display=\"none\";\n            }else if(type_val=='group'){\n                userdiv.style.display=\"none\";\n                rolediv.style.display=\"none\";\n                groupdiv.style.display=\"block\";\n            }\n        }else{\n            div.style.display=\"block\";\n            userdiv.style.display=\"block\";\n            rolediv.style.display=\"none\";\n            groupdiv.style.display=\"none\";\n        }\n    }\nfunction closeListDiv(div){\n        if(div=='grouplistdiv'){\n            var type=document.getElementsByName('mailtype');\n");
      out.write("            var type_val=\"\";\n            for (var i=0; i < type.length; i++)\n            {\n                if (type[i].checked)\n                {\n                    type_val = type[i].value;\n                }\n            }\n            var selectedArray = new Array();\n            var i;\n            var count = 0;\n            var selObj=document.getElementById(type_val);\n            var listdt=\"\";\n            for (i=0; i<selObj.options.length; i++) {\n                var value= selObj.options[i].value;\n                 if(value.indexOf('#')>-1){\n                    var mailid=value.split('#');\n                    if(mailid[1]!=null && mailid[1]!=''){\n                        selectedArray[count]=mailid[1];\n                        listdt=listdt+\",\"+mailid[1];\n                    }\n                }\n                count++;\n            }\n               var list= selectedArray;\n               listdt=listdt.substring(1,listdt.length)\n            document.getElementById('maillist').value =listdt;\n            var  textb=document.getElementById('toEmailId').value;\n");
      // moveoutid moves each selected option from the source list to the target; j is decremented
      // after a removal so the option that slides into the same index is still examined, and the
      // null check covers indices past the shortened end.
      out.write("            if(textb!=null && textb.length>1){\n            if(textb.lastIndexOf(\",\")==-1){\n                textb=textb+\",\";\n            }\n        }\n            \n            //listdt=textb+listdt;\n            document.getElementById('toEmailId').value =listdt;\n            var div=document.getElementById(div);\n            div.style.display=\"none\";\n            if(userdiv!=null ){\n                userdiv.style.display=\"none\";\n            }\n            if(rolediv!=null ){\n                rolediv.style.display=\"none\";\n            }\n            if(groupdiv!=null ){\n                groupdiv.style.display=\"none\";\n            }\n        }\n    }\nfunction moveoutid(fromlist,tolist)\n{\n    var sda = document.getElementById(fromlist);\n    var len = sda.length;\n    var sda1 = document.getElementById(tolist);\n    for(var j=0; j<=len; j++)\n    {\n        if(sda[j]!=null){\n            if(sda[j].selected)\n            {\n                var tmp = sda.options[j].text;\n                var tmp1 = sda.options[j].value;\n                sda.remove(j);\n");
      // moveinid is the reverse move, from the target list back to the source; the two-argument
      // add appends, and the catch retries with one argument for browsers that reject the second.
      out.write("                j--;\n                //len--;\n                var y=document.createElement('option');\n                y.text=tmp;\n                y.value=tmp1;\n                try\n                { \n                    sda1.add(y,null);\n                }\n                catch(ex)\n                {\n                    sda1.add(y);\n                }\n            }\n        }\n    }\n}\n\n\nfunction moveinid(fromlist,tolist)\n{\n var sda = document.getElementById(fromlist);\n var sda1 = document.getElementById(tolist);\n var len = sda1.length;\n for(var j=0; j<=len; j++)\n {\n    if(sda1[j]!=null){\n     if(sda1[j].selected)\n     {\n         var tmp = sda1.options[j].text;\n         var tmp1 = sda1.options[j].value;\n         sda1.remove(j);\n         j--;\n         //len--;\n         var y=document.createElement('option');\n         y.text=tmp;\n         y.value=tmp1;\n         try\n         {\n             sda.add(y,null);}\n         catch(ex){\n             sda.add(y);\n         }\n\n     }\n    }\n }\n}\n\t</script>\n\n");
    } catch (Throwable t) {
      // SkipPageException means a tag ended the page on purpose, so it is ignored. For any other
      // error, buffered output is cleared if nothing has reached the client yet, or flushed if the
      // response is already committed, and the error goes to the page context, which forwards to
      // the error page; with no page context it is rethrown wrapped in a ServletException.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path, including the early returns after a skip-page signal, so the page
      // context is always given back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  // Each tag helper below returns true when the tag asks to skip the rest of the page.
  private boolean writeCpPortalStyleUrl(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  html:rewrite
    RewriteTag rewriteTag = (RewriteTag) rewriteTagPool.get(RewriteTag.class);
    try {
      rewriteTag.setPageContext(_jspx_page_context);
      rewriteTag.setParent(null);
      // html:rewrite turns this context-relative path into a URL that carries the context path
      // and, when needed, the session id, and writes it at the current position inside the href.
      rewriteTag.setPage("/css/aqua/portalStyle.css");
      rewriteTag.doStartTag();
      if (rewriteTag.doEndTag() == Tag.SKIP_PAGE)
        return true;
    } finally {
      rewriteTagPool.reuse(rewriteTag);
    }
    return false;
  }

  /**
   * Same rewrite as the CP helper; both themes link the same stylesheet path.
   */
  private boolean writeEpPortalStyleUrl(PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  html:rewrite
    RewriteTag rewriteTag = (RewriteTag) rewriteTagPool.get(RewriteTag.class);
    try {
      rewriteTag.setPageContext(_jspx_page_context);
      rewriteTag.setParent(null);
      rewriteTag.setPage("/css/aqua/portalStyle.css");
      rewriteTag.doStartTag();
      if (rewriteTag.doEndTag() == Tag.SKIP_PAGE)
        return true;
    } finally {
      rewriteTagPool.reuse(rewriteTag);
    }
    return false;
  }

  /**
   * Called outside the form; writes the parent-closing script only while a layerViewClose bean is
   * present.
   */
  private boolean writeLayerViewCloseScript(PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  logic:present
    PresentTag presentTag = (PresentTag) presentTagPool.get(PresentTag.class);
    try {
      presentTag.setPageContext(_jspx_page_context);
      presentTag.setParent(null);
      presentTag.setName("layerViewClose");
      int evalStart = presentTag.doStartTag();
      if (evalStart != Tag.SKIP_BODY) {
        do {
          out.write("\n\t<script>\n    \tparent.closeMailWindow(true);\n    </script>\n");
          int evalDoAfterBody = presentTag.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (presentTag.doEndTag() == Tag.SKIP_PAGE)
        return true;
    } finally {
      presentTagPool.reuse(presentTag);
    }
    return false;
  }

  /**
   * Each hidden-field helper takes the enclosing form tag as parent and renders one hidden input
   * named after its property, valued from the form bean; only the property name differs between
   * them.
   */
  private boolean writeSubmitButtonHidden(JspTag parentTag, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  html:hidden
    HiddenTag hiddenTag = (HiddenTag) hiddenTagPool.get(HiddenTag.class);
    try {
      hiddenTag.setPageContext(_jspx_page_context);
      hiddenTag.setParent((Tag) parentTag);
      hiddenTag.setProperty("submitButton");
      hiddenTag.doStartTag();
      if (hiddenTag.doEndTag() == Tag.SKIP_PAGE)
        return true;
    } finally {
      hiddenTagPool.reuse(hiddenTag);
    }
    return false;
  }

  /**
   * Hidden input for the report name, taken from the form bean.
   */
  private boolean writeReportNameHidden(JspTag parentTag, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  html:hidden
    HiddenTag hiddenTag = (HiddenTag) hiddenTagPool.get(HiddenTag.class);
    try {
      hiddenTag.setPageContext(_jspx_page_context);
      hiddenTag.setParent((Tag) parentTag);
      hiddenTag.setProperty("reportName");
      hiddenTag.doStartTag();
      if (hiddenTag.doEndTag() == Tag.SKIP_PAGE)
        return true;
    } finally {
      hiddenTagPool.reuse(hiddenTag);
    }
    return false;
  }

  /**
   * Hidden input for the report id, taken from the form bean.
   */
  private boolean writeReportIdHidden(JspTag parentTag, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  html:hidden
    HiddenTag hiddenTag = (HiddenTag) hiddenTagPool.get(HiddenTag.class);
    try {
      hiddenTag.setPageContext(_jspx_page_context);
      hiddenTag.setParent((Tag) parentTag);
      hiddenTag.setProperty("reportId");
      hiddenTag.doStartTag();
      if (hiddenTag.doEndTag() == Tag.SKIP_PAGE)
        return true;
    } finally {
      hiddenTagPool.reuse(hiddenTag);
    }
    return false;
  }

  /**
   * Hidden input for the mail server name, so it is posted even though the compact view shows it
   * only as text.
   */
  private boolean writeMailServerNameHidden(JspTag parentTag, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  html:hidden
    HiddenTag hiddenTag = (HiddenTag) hiddenTagPool.get(HiddenTag.class);
    try {
      hiddenTag.setPageContext(_jspx_page_context);
      hiddenTag.setParent((Tag) parentTag);
      hiddenTag.setProperty("mailServerName");
      hiddenTag.doStartTag();
      if (hiddenTag.doEndTag() == Tag.SKIP_PAGE)
        return true;
    } finally {
      hiddenTagPool.reuse(hiddenTag);
    }
    return false;
  }

  /**
   * Hidden input for the sender address, posted alongside the visible read-only From field of the
   * same name.
   */
  private boolean writeFromEmailIdHidden(JspTag parentTag, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  html:hidden
    HiddenTag hiddenTag = (HiddenTag) hiddenTagPool.get(HiddenTag.class);
    try {
      hiddenTag.setPageContext(_jspx_page_context);
      hiddenTag.setParent((Tag) parentTag);
      hiddenTag.setProperty("fromEmailId");
      hiddenTag.doStartTag();
      if (hiddenTag.doEndTag() == Tag.SKIP_PAGE)
        return true;
    } finally {
      hiddenTagPool.reuse(hiddenTag);
    }
    return false;
  }

  /**
   * Renders the custom message tag with no attributes inside the form; writeLayerViewMessage does
   * the same for the compact layout.
   */
  private boolean writeMessage(JspTag parentTag, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    MessageTag messageTag = (MessageTag) messageTagPool.get(MessageTag.class);
    try {
      messageTag.setPageContext(_jspx_page_context);
      messageTag.setParent((Tag) parentTag);
      messageTag.doStartTag();
      if (messageTag.doEndTag() == Tag.SKIP_PAGE)
        return true;
    } finally {
      messageTagPool.reuse(messageTag);
    }
    return false;
  }

  /**
   * This c:out evaluates its expression against the page, request, session and application scopes
   * and writes the result XML-escaped; a missing bean or property writes nothing, leaving the
   * value attribute empty.
   */
  private boolean writeFromEmailId(JspTag parentTag, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  c:out
    OutTag outTag = (OutTag) outTagPool.get(OutTag.class);
    try {
      outTag.setPageContext(_jspx_page_context);
      outTag.setParent((Tag) parentTag);
      // Read from the emailConfigForm bean, the same bean that backs the hidden fields.
      outTag.setValue("${emailConfigForm.fromEmailId}");
      outTag.doStartTag();
      if (outTag.doEndTag() == Tag.SKIP_PAGE)
        return true;
    } finally {
      outTagPool.reuse(outTag);
    }
    return false;
  }

  /**
   * Fills the full layout's To field from the bean's toEmailId.
   */
  private boolean writeToEmailId(JspTag parentTag, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  c:out
    OutTag outTag = (OutTag) outTagPool.get(OutTag.class);
    try {
      outTag.setPageContext(_jspx_page_context);
      outTag.setParent((Tag) parentTag);
      outTag.setValue("${emailConfigForm.toEmailId}");
      outTag.doStartTag();
      if (outTag.doEndTag() == Tag.SKIP_PAGE)
        return true;
    } finally {
      outTagPool.reuse(outTag);
    }
    return false;
  }

  /**
   * Fills the full layout's Subject field from the bean's subject.
   */
  private boolean writeSubject(JspTag parentTag, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  c:out
    OutTag outTag = (OutTag) outTagPool.get(OutTag.class);
    try {
      outTag.setPageContext(_jspx_page_context);
      outTag.setParent((Tag) parentTag);
      outTag.setValue("${emailConfigForm.subject}");
      outTag.doStartTag();
      if (outTag.doEndTag() == Tag.SKIP_PAGE)
        return true;
    } finally {
      outTagPool.reuse(outTag);
    }
    return false;
  }

  /**
   * Same tag as writeMessage, used by the compact layout.
   */
  private boolean writeLayerViewMessage(JspTag parentTag, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    MessageTag messageTag = (MessageTag) messageTagPool.get(MessageTag.class);
    try {
      messageTag.setPageContext(_jspx_page_context);
      messageTag.setParent((Tag) parentTag);
      messageTag.doStartTag();
      if (messageTag.doEndTag() == Tag.SKIP_PAGE)
        return true;
    } finally {
      messageTagPool.reuse(messageTag);
    }
    return false;
  }

  /**
   * Writes the mail server name as escaped text into the compact view's server box.
   */
  private boolean writeLayerViewMailServerName(JspTag parentTag, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  c:out
    OutTag outTag = (OutTag) outTagPool.get(OutTag.class);
    try {
      outTag.setPageContext(_jspx_page_context);
      outTag.setParent((Tag) parentTag);
      outTag.setValue("${emailConfigForm.mailServerName}");
      outTag.doStartTag();
      if (outTag.doEndTag() == Tag.SKIP_PAGE)
        return true;
    } finally {
      outTagPool.reuse(outTag);
    }
    return false;
  }

  /**
   * Fills the compact layout's read-only From field from the bean.
   */
  private boolean writeLayerViewFromEmailId(JspTag parentTag, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  c:out
    OutTag outTag = (OutTag) outTagPool.get(OutTag.class);
    try {
      outTag.setPageContext(_jspx_page_context);
      outTag.setParent((Tag) parentTag);
      outTag.setValue("${emailConfigForm.fromEmailId}");
      outTag.doStartTag();
      if (outTag.doEndTag() == Tag.SKIP_PAGE)
        return true;
    } finally {
      outTagPool.reuse(outTag);
    }
    return false;
  }

  /**
   * Fills the compact layout's To field, which closeListDiv may later overwrite in the browser.
   */
  private boolean writeLayerViewToEmailId(JspTag parentTag, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  c:out
    OutTag outTag = (OutTag) outTagPool.get(OutTag.class);
    try {
      outTag.setPageContext(_jspx_page_context);
      outTag.setParent((Tag) parentTag);
      outTag.setValue("${emailConfigForm.toEmailId}");
      outTag.doStartTag();
      if (outTag.doEndTag() == Tag.SKIP_PAGE)
        return true;
    } finally {
      outTagPool.reuse(outTag);
    }
    return false;
  }

  /**
   * Fills the compact layout's Subject field from the bean.
   */
  private boolean writeLayerViewSubject(JspTag parentTag, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  c:out
    OutTag outTag = (OutTag) outTagPool.get(OutTag.class);
    try {
      outTag.setPageContext(_jspx_page_context);
      outTag.setParent((Tag) parentTag);
      outTag.setValue("${emailConfigForm.subject}");
      outTag.doStartTag();
      if (outTag.doEndTag() == Tag.SKIP_PAGE)
        return true;
    } finally {
      outTagPool.reuse(outTag);
    }
    return false;
  }
}
