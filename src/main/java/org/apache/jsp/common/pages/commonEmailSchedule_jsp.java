/*
 * Renders the report scheduling dialog as an HTML form, writing stylesheets, client scripts and
 * markup in one pass through _jspService. Request attributes set before this page runs, such as
 * reportid, hour, min, onday and scheduled, decide which values start out selected.
 * CommonReportUtil.getEmailList supplies the user, role and group recipient lists. Four private
 * helpers drive pooled Struts tags, and each can end the page early by returning true. _jspInit
 * must create the tag pools before the first request and _jspDestroy releases them; the expression
 * factory and instance manager are built lazily once per instance.
 */
package org.apache.jsp.common.pages;

import com.rennero.raymedi.common.util.CommonReportUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * Extends the Jasper HttpJspBase, so the container calls _jspInit once, then _jspService for each
 * request, then _jspDestroy. The two interfaces let the runtime ask which files this page depends
 * on and which imports it declares.
 */
public final class commonEmailSchedule_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * Shared factory that hands out a PageContext for each request and takes it back afterwards; it
   * is also the route to the application's expression factory.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps each statically included fragment path to a timestamp, which getDependants reports to the
   * runtime so it can tell when the included fragment changes.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  /**
   * Package names reported through getPackageImports; filled once in the static block and not
   * changed afterwards.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  /**
   * Fully qualified class names reported through getClassImports; like the package set, it is
   * filled once in the static block.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // Sized for its single entry, the common include fragment put on the next line.
    _jspx_dependants = new java.util.HashMap<java.lang.String,java.lang.Long>(1);
    _jspx_dependants.put("/common/pages/jspf/common_include.jspf", Long.valueOf(1492669732000L));
    // The package and class sets list the imports declared by the page so the runtime can resolve
    // short names the same way the page source does.
    _jspx_imports_packages = new java.util.HashSet<>();
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_classes = new java.util.HashSet<>();
    _jspx_imports_classes.add("java.util.Iterator");
    _jspx_imports_classes.add("java.util.HashMap");
    _jspx_imports_classes.add("com.rennero.raymedi.common.util.WebUtil");
    _jspx_imports_classes.add("java.util.Hashtable");
    _jspx_imports_classes.add("java.util.ArrayList");
    _jspx_imports_classes.add("com.rennero.raymedi.common.util.CommonReportUtil");
  }

  /**
   * Pool of Struts html:rewrite tag handlers that the two stylesheet helpers share across
   * requests; it is null until _jspInit runs, so every helper depends on that order.
   */
  private org.apache.jasper.runtime.TagHandlerPool rewriteTagPool;
  /**
   * Pool of Struts logic:present tag handlers used by presentLayerViewClose and
   * presentScheduleSaved; like rewriteTagPool, it is set in _jspInit and released in _jspDestroy.
   */
  private org.apache.jasper.runtime.TagHandlerPool presentTagPool;

  /**
   * Both lazy fields are volatile so the double-checked locking in their getters publishes a fully
   * built object to other request threads.
   */
  private volatile javax.el.ExpressionFactory _el_expressionfactory;
  private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

  /**
   * Returns the shared map itself rather than a copy, so callers see the single fragment entry
   * built in the static block.
   */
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
   * Double-checked locking: the unsynchronized null test keeps later calls lock-free, and the
   * second test inside the lock stops two threads that both saw null from building the factory
   * twice.
   */
  public javax.el.ExpressionFactory _jsp_getExpressionFactory() {
    if (_el_expressionfactory == null) {
      synchronized (this) {
        if (_el_expressionfactory == null) {
          // Looked up through the servlet context, so the result is the application's single
          // expression factory, not one private to this page.
          _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
        }
      }
    }
    return _el_expressionfactory;
  }

  /**
   * Same double-checked pattern as the expression factory; the instance manager comes from the
   * servlet config on first use and is then reused.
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
   * Runs once before any request; both pools come from the same servlet config, and the tag
   * helpers would fail on a null pool if this had not run.
   */
  public void _jspInit() {
    rewriteTagPool = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    presentTagPool = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  /**
   * Releases the pooled tag handlers when the container retires the page; no request may use the
   * pools after this.
   */
  public void _jspDestroy() {
    rewriteTagPool.release();
    presentTagPool.release();
  }

  /**
   * Writes the whole page for one request. Control runs top to bottom, except that a tag helper
   * returning true makes this method return at once, and any Throwable goes to the catch block,
   * which hands it to the page's error page.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    final java.lang.String _jspx_method = request.getMethod();
    // Only GET, POST and HEAD may render the page; error dispatches pass whatever their method is,
    // so the page can still run while the container is forwarding for error handling.
    if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method) && !javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      // Any other method, for example PUT, gets status 405 and nothing else from this page is
      // written.
      response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET POST or HEAD");
      return;
    }

    final javax.servlet.jsp.PageContext pageContext;
    javax.servlet.jsp.JspWriter out = null;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      // Set before the page context and writer exist, so the writer encodes its output as UTF-8.
      response.setContentType("text/html;charset=UTF-8");
      // Errors go to /common/pages/errorpage.jsp; the true flags ask for an HTTP session and
      // auto-flush, and output is buffered in 8192 characters, which the catch block can still
      // clear if nothing has been committed.
      pageContext = _jspxFactory.getPageContext(this, request, response, "/common/pages/errorpage.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      // Both out and _jspx_out point at the same writer; the catch block reads _jspx_out because
      // it needs the writer captured here.
      out = pageContext.getOut();
      _jspx_out = out;

      out.write('\n');
      out.write('\n');
      out.write("\n\n\n\n\n\n\n");
      out.write('\n');
      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n<link type=\"text/css\" rel=\"stylesheet\" href=\"css/ajax.css\" />\n");
 // The request attribute marks that these three scripts were already written during this request,
 // so a page that shares the request and includes the same header writes them once, not twice.
 if(request.getAttribute("hq_ajaxtags.js") == null) { 
      out.write("\n<script type=\"text/javascript\" src=\"js/popup.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/prototype.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/ajaxtags.js\"></script>\n");
  
      request.setAttribute("hq_ajaxtags.js", "1");
      out.write('\n');
 } 
 // Same once-per-request guard for the theme stylesheet, set on the hq_style.css attribute after
 // one link has been written.
 if(request.getAttribute("hq_style.css") == null) {
				// The session attribute theme is compared case-insensitively: W, CP and EP each
				// pick a stylesheet, and a missing theme, which equalsIgnoreCase treats as no
				// match, falls through to css/aqua/style.css.
				if ("W".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))) { 
      out.write("\n                <link href=\"css/aqua/portalStyle.css\" rel=\"stylesheet\" type=\"text/css\">\n");
 } else if ("CP".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))) { 
      out.write("\n                <link href=\"");
      // The CP and EP branches write the link's href through the html:rewrite tag; if the helper
      // reports SKIP_PAGE, the method returns with the half-written link tag left in the output.
      if (rewriteCpStyleHref(_jspx_page_context))
        return;
      out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
 } else if ("EP".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))) { 
      out.write("\n                <link href=\"");
      if (rewriteEpStyleHref(_jspx_page_context))
        return;
      out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
 } else { 
      out.write("\n<link href=\"css/aqua/style.css\" rel=\"stylesheet\" type=\"text/css\">\n    ");
 }
				// Set whichever theme branch ran, including the default, so later headers in the
				// same request skip all four choices.
				request.setAttribute("hq_style.css","1");
			} 
      out.write("\n<link href=\"common_web/css/report-config.css\" rel=\"stylesheet\" type=\"text/css\">\n");
 request.getParameter("PRINTER_FRIENDLY");
						
      out.write('\n');
      out.write("\n\n\n\n\n\n<script type=\"text/javascript\" src=\"js/calendar.js\"></script>\n<script type=\"text/javascript\" src=\"js/calendar-en.js\"></script>\n<script type=\"text/javascript\" src=\"js/calendar-setup.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/ajax_init.js\"></script>\n<link rel=\"stylesheet\" type=\"text/css\" media=\"all\" href=\"css/aqua/calendar-blue.css\">\n<style type=\"text/css\">\n\ntable.stats\n{text-align: center;\nfont-family: Verdana, Geneva, Arial, Helvetica, sans-serif ;\nfont-weight: normal;\nfont-size: 11px;\ncolor: #fff;\nwidth: 700px;\n}\n\ntable.stats td\n{\ncolor: #000;\npadding: 4px;\ntext-align: left;\n}\ntable.stats tr\n{\ncolor: #000;\npadding: 4px;\ntext-align: left;\n}\ntable.stats tr.styletr\n{\n\nfont-family: Verdana;\nfont-weight: bold;\nfont-size: 15px;\ncolor: black;\n}\ntable.stats td.noborder\n{\ncolor: #000;\npadding: 4px;\ntext-align: left;\n}\ntable.stats td.hed\n{\ncolor: #fff;\npadding: 4px;\ntext-align: left;\nfont-size: 12px;\nfont-weight: bold;\nwidth : 700;}\n\ndiv.emaillist{\n    display: none;\n}\n\n\n</style>\n\n\n\n");
      // Writes an empty script block only when a bean named layerViewClose is present; the return
      // is reached only if that tag asks to skip the page.
      if (presentLayerViewClose(_jspx_page_context))
        return;
      // Client function reportShowOneHideOther shows exactly one of div1 to div4 for ids 1 to 4;
      // ids 1 to 3 also show the send-mail and mail-report sections.
      out.write("\n\n\n\n<script language = \"Javascript\">\nfunction closeWindow(){\n    //window.close();\n    var divObj1 = $('scheduleReport');\n   \tdivObj1.style.display = 'none';\n}\nfunction reportShowOneHideOther(id){\n\nvar d1=document.getElementById(\"div1\");\nvar d2=document.getElementById(\"div2\");\nvar d3=document.getElementById(\"div3\");\nvar d4=document.getElementById(\"div4\");\nvar sendMail=document.getElementById('sendMail');\n var mailReport=document.getElementById('mailReport');\nif(id==1){\n  d1.style.display='block';\n  d2.style.display='none';\n  d3.style.display='none';\n  d4.style.display='none';\n  sendMail.style.display='block';\n  mailReport.style.display='block';\n}else if(id==2){\n d1.style.display='none';\n  d2.style.display='block';\n  d3.style.display='none';\n  d4.style.display='none';\n  sendMail.style.display='block';\n  mailReport.style.display='block';\n}else if(id==3){\n d1.style.display='none';\n  d2.style.display='none';\n  d3.style.display='block';\n  d4.style.display='none';\n  sendMail.style.display='block';\n  mailReport.style.display='block';\n");
      // For id 4, the never option, the recipient popups and both mail sections are hidden as
      // well, because no mail is sent without a schedule. The init function starts here and reads
      // back the server's earlier choices.
      out.write("}else if(id==4){\n  d1.style.display='none';\n  d2.style.display='none';\n  d3.style.display='none';\n  d4.style.display='block';\n var userdivinfo=document.getElementById('userlistdiv');\n var roledivinfo=document.getElementById('rolelistdiv');\n var groupdivinfo=document.getElementById('grouplistdiv');\n     userdivinfo.style.display='none';\n     roledivinfo.style.display='none';\n     groupdivinfo.style.display='none';\n sendMail.style.display='none';\n mailReport.style.display='none';\n}\n}\n\nfunction init(){\n//document.getElementById(\"days\").checked = \"true\";\nvar typeR=document.getElementsByName('scheduleType');\nvar emaillist=document.getElementsByName('emaillist');\nvar hour=document.getElementsByName('hour');\nvar type='");
      // jsString escapes the attribute so it stays a single string literal inside the single
      // quotes; a missing attribute arrives in the script as the four-letter text null, not as a
      // JavaScript null.
      out.print(jsString(request.getAttribute("type")));
      out.write("';\nvar hourval='");
      // Written into hourval, which the script's hour-restoring block no longer reads because that
      // block is inside a comment; the hour dropdowns are preselected on the server instead.
      out.print(jsString(request.getAttribute("hour")));
      out.write("';\n//exporttype\nvar extype='");
      out.print(jsString(request.getAttribute("exptype")));
      out.write("';\nvar exportobj=document.getElementsByName('exporttype');\nvar mailtype='");
      out.print(jsString(request.getAttribute("mailtype")));
      out.write("';\nvar email_list='");
      // mail_list holds the recipient names to restore, separated by commas; init selects each
      // matching option in the source list and moves it to the target list, for example user names
      // into the user target list.
      out.print(jsString(request.getAttribute("mail_list")));
      out.write("';\n\nif(type == null ){\n      type=\"days\";\n}\nif(extype==null){\n    extype=\"pdf\"\n}\nfor (i=0;i<typeR.length;i++) {\n\tif (typeR[i].value==type) {\n\t\ttypeR[i].checked=true;\n\t}\n}\nfor (i=0;i<exportobj.length;i++) {\n\tif (exportobj[i].value==extype) {\n\t\texportobj[i].checked=true;\n\t}\n}\n\nif(mailtype!=null){\nfor (i=0;i<emaillist.length;i++) {\n\tif (emaillist[i].value==mailtype) {\n\t\temaillist[i].checked=true;\n\t}\n}\nmaillist(mailtype);\nif(email_list!=null && email_list!='null' && email_list!='' ){\n    var fromlistname=mailtype+\"from\";\n    var tolistname=mailtype;\n    var fromobj=document.getElementById(fromlistname);\n    var toobj=document.getElementById(tolistname);\n    if(email_list.indexOf(',')>-1){\n\n    var emaillistarr=email_list.split(',');\n    for(j=0;j<emaillistarr.length;j++){\n    for(i=0;i<fromobj.options.length;i++){\n        if(fromobj.options[i].text==emaillistarr[j]){\n           fromobj.options[i].selected=true;\n        }\n    }\n    }\n    }else{\n        for(i=0;i<fromobj.options.length;i++){\n        if(fromobj.options[i].text==email_list){\n");
      // The restored schedule type maps to the section id: days to 1, monthly to 2, once to 3,
      // never to 4, and any other value keeps 1.
      out.write("           fromobj.options[i].selected=true;\n        }\n    }\n           }\n    moveoutid(fromlistname,tolistname);\n    \n}\n}\n\nvar id=\"1\";\nif(type=='days'){\n    id=\"1\";\n}else if(type=='monthly'){\n    id=\"2\";\n}else if(type=='once'){\n    id=\"3\";\n}else if(type=='never'){\n    id=\"4\";\n}\n\n/*if(hourval!=null){\n\nfor(i=0;i<hour.length;i++)\n{\nif(hour[i].value==hourval)\n{\nhour[i].selected=true;\n}\n\n\n}\n}*/\n\n//document.emailConfigForm.perform.onkeypress=function(event){return blockNonNumbers(this, event, true, true);}\nreportShowOneHideOther(id);\n /*var d1=document.getElementById(\"tab1\");\n var d2=document.getElementById(\"tab2\");\nvar d3=document.getElementById(\"tab3\");\nvar d4=document.getElementById(\"tab4\");\n  d1.style.display='block';\n  d2.style.display='none';\n  d3.style.display='none';\n  d4.style.display='none';*/\n}\n\nfunction closeWindowSchedule(){\n\tvar divObj1 = $('scheduleReport');\n   \tdivObj1.style.display = 'none';\n}\n\n");
      // numbersonly is the key filter for the perform field. It reads the key code from
      // window.event or from the event argument, and lets the key through when neither exists.
      out.write("\nfunction numbersonly(e, decimal) {\nvar key;\nvar keychar;\n\nif (window.event) {\n   key = window.event.keyCode;\n");
      // Allows key codes 0, 8, 9, 13 and 27, which cover navigation and editing, plus digits, and
      // a dot only when decimal is true; every other key is blocked by returning false.
      out.write("}\nelse if (e) {\n   key = e.which;\n}\nelse {\n   return true;\n}\nkeychar = String.fromCharCode(key);\n\nif ((key==null) || (key==0) || (key==8) ||  (key==9) || (key==13) || (key==27) ) {\n   return true;\n}\nelse if (((\"0123456789\").indexOf(keychar) > -1)) {\n   return true;\n}\nelse if (decimal && (keychar == \".\")) {\n  return true;\n}\nelse\n   return false;\n}\n</script>\n");
      // When a bean named ScheduleSaved is present, the page alerts that the save worked and asks
      // the parent window to close the dialog; the rest of the form is still written after it.
      if (presentScheduleSaved(_jspx_page_context))
        return;
      // The form posts to commonEmailSchedule.do; saveVal fills its hidden fields and submits it
      // through script rather than a submit button.
      out.write("\n<html><body>\n<form name=\"emailConfigForm\" action=\"commonEmailSchedule.do\" method=\"post\">\n\n    ");
 // perform starts as 1 day and is replaced from the request attribute below; the three hour and
 // minute pairs belong to the days, monthly and once sections in that order.
 String perform = "1";
						String hour = (String) request.getAttribute("hour");
						String hour1 = (String) request.getAttribute("hour1");
						String hour2 = (String) request.getAttribute("hour2");
						String min = (String) request.getAttribute("min");
						String min1 = (String) request.getAttribute("min1");
						String min2 = (String) request.getAttribute("min2"); 
						String scheduled = (String)request.getAttribute("scheduled");
						// Missing hour or minute attributes default to 0 so the Integer.parseInt
						// calls in the dropdown loops get a number; a non-numeric value would
						// still throw NumberFormatException, and the catch block would hand that
						// to the error page.
						if(hour==null) { hour = "0"; };
                        if(hour1==null) { hour1 = "0"; };
                        if(hour2==null) { hour2 = "0"; };
                        if(min==null) { min = "0"; };
                        if(min1==null) { min1 = "0"; };
                        if(min2==null) { min2 = "0"; }; 
 // A null attribute makes the second test true, because equalsIgnoreCase returns false for null,
 // so this block runs for every value and the hidden field is always written; an absent reportid
 // is printed as null.
 if(request.getAttribute("reportid")!=null || !"".equalsIgnoreCase((String)request.getAttribute("reportid")) ) {
      out.write("\n    <input type=\"hidden\" name=\"reportid\" id=\"reportid\" value=\"");
      // html escapes the value so quotes or angle brackets cannot end the value attribute early.
      out.print(html(request.getAttribute("reportid")));
      out.write("\">\n    ");
 } 
 // Runs for every value, as the reportid test does, and writes only whitespace.
 if(request.getAttribute("type")!=null || !"".equalsIgnoreCase((String)request.getAttribute("type")) ) {
						request.getAttribute("type"); 
      out.write("\n\n    ");
 } 
 // Because this block always runs, perform always takes the attribute's value; null or the text
 // null then falls back to 1, so an absent attribute gives 1 and 7 stays 7.
 if(request.getAttribute("perform")!=null || !"".equalsIgnoreCase((String)request.getAttribute("perform")) ) {
						perform = (String)request.getAttribute("perform"); 
 						if(perform==null || "null".equalsIgnoreCase(perform)){
 							perform="1";
 						}
      out.write("\n    ");
 					} 

        String fromdate = (String) request.getAttribute("fromdate");
        String oncefrom = (String) request.getAttribute("oncefrom");
        String oncedate = (String) request.getAttribute("oncedate");
        String onday =    (String) request.getAttribute("onday");

        // Blank or missing dates become empty strings, so the read-only date fields start empty
        // instead of showing null.
        if (fromdate == null || fromdate.trim().length() == 0) {
    fromdate = "";
}
if (oncefrom == null || oncefrom.trim().length() == 0) {
    oncefrom = "";
}
if (oncedate == null || oncedate.trim().length() == 0) {
    oncedate = "";
}
// onday defaults to 1 so the monthly day dropdown has a number to parse and starts on day 1.
if (onday == null || onday.trim().length() == 0) {
    onday = "1";
}
request.getAttribute("mailtype");
request.getAttribute("emaillist");
	
      out.write("\n    ");
 // Always true for the same reason as the reportid test, so productId is always written, as null
 // text when the attribute is missing.
 if(request.getAttribute("productId")!=null || !"".equalsIgnoreCase((String)request.getAttribute("productId")) ) {
      out.write("\n    <input type=\"hidden\" name=\"productId\" id=\"productId\" value=\"");
      out.print(html(request.getAttribute("productId")));
      out.write("\">\n    ");
 } 
      // dsname is printed without a presence test, so a missing attribute shows as the text null.
      // The empty hidden fields that follow are filled by saveVal just before it submits.
      out.write("\n    <input type=\"hidden\" name=\"dsname\" id=\"dsname\" value=\"");
      out.print(html(request.getAttribute("dsname")));
      // maillistselected starts as user and the today field carries fromdate; saveVal overwrites
      // maillistselected with the chosen recipient names.
      out.write("\">\n    <input type=\"hidden\" name=\"type\" id=\"type\" value=\"\">\n    <input type=\"hidden\" name=\"exptype\" id=\"exptype\" value=\"\">\n    <input type=\"hidden\" name=\"time\" id=\"time\" value=\"\">\n    <input type=\"hidden\" name=\"buttonName\" id=\"buttonName\" value=\"\">\n    <input type=\"hidden\" name=\"mailtype\" id=\"mailtype\" value=\"\">\n    <input type=\"hidden\" name=\"maillistselected\" id=\"maillistselected\" value=\"user\">\n    <input type=\"hidden\" name=\"date\" id=\"date\">\n    <input type=\"hidden\" name=\"dateonce\" id=\"dateonce\">\n    <input type=\"hidden\" name=\"today\" id=\"today\" value=\"");
      out.print(html(fromdate));
      out.write("\">\n    <input type=\"hidden\" name=\"onday\" id=\"onday\" value=\"\">\n    <input type=\"hidden\" name=\"mail_list\" id=\"mail_list\" value=\"\">\n    <input type=\"hidden\" name=\"id\" id=\"id\" value=\"\">\n    ");
 // Defaults describe a configured schedule; an empty or missing scheduled attribute switches to
 // the red colour, the not-configured label and a fixed explanation shown as the next schedule
 // time.
 String curStatus = "Schedule Configured"; 
										String statusColor = "#F665AB";
										if(scheduled == null || scheduled.trim().length()==0) {
											statusColor = "#FF0000";
											curStatus = "Schedule not Configured";
											scheduled = "No schedule configured for this report.";
										} 
      out.write("\n    <div style=\" border: 1px solid #b0d2f1; margin-left: 2px\"><span><font size=\"1\">&nbsp;&nbsp;&nbsp;&nbsp;Current Status : <font color=\"");
      out.print(statusColor);
      out.write("\" style=\"text-decoration: blink\"><b>");
      out.print(curStatus);
      out.write("</b></font>  | Next schedule time : <b>");
      // Escaped because scheduled comes from a request attribute, while curStatus and statusColor
      // are always one of the fixed strings above.
      out.print(html(scheduled));
      // clockTick writes the browser's current time into the clock field and schedules itself
      // again after 1000 ms, so the field updates once a second while the dialog is open.
      out.write("</b></font></span></div>\n    <table class=\"stats\" cellspacing=\"0\" width=\"700\">\n        <tr  class=\"styletr\">\n            <td><div>\n                    <font size=\"2\">&nbsp;&nbsp;<b>Schedule Report</b></font>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\n                    <font size=\"2\" color=\"#000000\"><INPUT type=\"text\" style = \"background:#eef6ff; border: 0px\"  NAME=\"clock\" SIZE=25 ></font>\n                    <script>\n                        function clockTick()\n                        {\n                        var currentTime = new Date();\n                        document.emailConfigForm.clock.value = \" \"+currentTime;\n                        //document.emailConfigForm.clock.blur();\n                        //document.write(\"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; <font size=\\\"1\\\">Current Date &amp; Time : &nbsp;&nbsp; </font><font size=\\\"2\\\">\" + currentTime+\"</font>\")\n");
      // The four scheduleType radios call reportShowOneHideOther with ids 1 to 4; Days is checked
      // in the markup, and init may change that from the stored type.
      out.write("                        setTimeout(\"clockTick()\", 1000);\n                        }\n                        clockTick();\n                        \n                    </script>\n                </div>\n            </td>\n        </tr>\n        <tr>\n            <td>\n                <hr style=\"color: #b0d2f1;background-color: #b0d2f1;height: 5px;width: 670px;\"/>\n                &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<input type=\"radio\" id=\"scheduleType\" name=\"scheduleType\" value=\"days\"  checked onClick=\"if (this.checked) { reportShowOneHideOther(1);}\" >Days&nbsp;\n                <input type=\"radio\" id=\"scheduleType\" name=\"scheduleType\" value=\"monthly\" onClick=\"if (this.checked) { reportShowOneHideOther(2);}\" >Monthly&nbsp;\n                <input type=\"radio\" id=\"scheduleType\" name=\"scheduleType\" value=\"once\" onClick=\"if (this.checked) { reportShowOneHideOther(3);}\" >Once&nbsp;\n                <input type=\"radio\" id=\"scheduleType\" name=\"scheduleType\" value=\"never\" onClick=\"if (this.checked) { reportShowOneHideOther(4);}\" >Never&nbsp;\n");
      // The perform field takes the number of days between runs; its key filter is numbersonly
      // with decimals off, so only whole numbers can be typed.
      out.write("                <hr style=\"color: #b0d2f1;background-color: #b0d2f1;height: 5px;width: 670px;\"/>\n            </td>\n        </tr>\n        <tr>\n            <td class=\"noborder\">\n\n                <div id=\"div1\">\n                    <table id=\"tab1\">\n                        <tr><td class=\"noborder\">\n                                <font size=\"1\">&nbsp;&nbsp;Perform this task once for the specified interval [ in number of days ].</font>\n                            </td></tr>\n                        <tr><td class=\"noborder\">\n\n                                <font size=\"1\">&nbsp;&nbsp;Perform Every : </font> &nbsp;<input type=\"text\" id=\"perform\" name=\"perform\" value=\"");
      out.print(html(perform));
      out.write("\" size=\"4\" onKeyPress=\"return numbersonly(event, false)\" >&nbsp;days<br><br>\n                                &nbsp; From&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;:&nbsp;\n                                <input class=\"formStyleTextarea\" name=\"fromdate\" type=\"text\" id=\"fromdate\" value=\"");
      out.print(html(fromdate));
      // The calendar writes dates as day/month/year, and dateValidation, timeValidation and
      // fromToValidation all split on the slash and rebuild year/month/day before parsing, so this
      // format must stay the same across all three date fields.
      out.write("\" readonly> <img src=\"images/date_time.gif\" title=\"From Date\" class=\"imagecur\" id=\"onceDateIcon\" width=16 height=16 border=0 align=\"absmiddle\">\n                                <script type=\"text/javascript\">\n                                    Calendar.setup({\n                                        inputField     :    \"fromdate\",     // id of the input field\n                                        ifFormat       :    \"%d/%m/%Y\",      // format of the input field\n                                        button         :    \"onceDateIcon\",  // trigger for the calendar (button ID)\n                                        align          :    \"Bl\",              // alignment (defaults to \"Bl\")\n                                        singleClick    :    true\n                                    });\n\n                                </script>\n\n                                <br>\n                                <font size=\"1\">&nbsp;&nbsp;Start Time&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;    :  &nbsp;</font><select id=\"hour\" name=\"hour\">\n");
      out.write("                                    ");
 // Writes hours 0 to 23, marking selected the one equal to the parsed hour; for example hour 9
 // selects the tenth option.
 for (int i=0; i<24; i++) { 
 if (i == Integer.parseInt(hour)) { 
      out.write("\n                                    <option selected value=\"");
      out.print(i);
      out.write('"');
      out.write('>');
      out.print(i);
      out.write("</option>\n                                    ");
 } else { 
      out.write("\n                                    <option value=\"");
      out.print(i);
      out.write('"');
      out.write('>');
      out.print(i);
      out.write("</option>\n                                    ");
 } 
      out.write("\n                                    ");
 } 
      out.write("\n                                </select> &nbsp; HH : &nbsp;\n                                <select id=\"min\" name=\"min\">\n                                    ");
 // Minutes go in steps of 5, giving 12 options from 0 to 55; a stored minute that is not a
 // multiple of 5, such as 7, matches no option and the browser shows 0.
 for (int i=0; i<60; i=i+5) { 
 if (i == Integer.parseInt(min)) { 
      out.write("\n                                    <option selected value=\"");
      out.print(i);
      out.write('"');
      out.write('>');
      out.print(i);
      out.write("</option>\n                                    ");
 } else { 
      out.write("\n                                    <option value=\"");
      out.print(i);
      out.write('"');
      out.write('>');
      out.print(i);
      out.write("</option>\n                                    ");
 } 
      out.write("\n                                    ");
 } 
      out.write("\n                                </select> MM<br>\n                            </td></tr>\n                    </table>\n                </div>\n\n                <div id=\"div2\">\n                    <table id=\"tab2\">\n                        <tr><td>\n                                <font size=\"1\">&nbsp;&nbsp;Perform this task once every month at the specified day.</font>\n                            </td></tr>\n                        <tr><td>\n\n                                <font size=\"1\">&nbsp;&nbsp;On Day   &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; &nbsp;   :  &nbsp;</font>\n                                <select id=\"ondaymonth\" name=\"ondaymonth\">\n                                    <!-- Loading onday upto 28 and for remaining 29,0,31 - End Date is given. End Date means End of the Month-->\n                                 ");
 // Days run only to 28 because every month has them; value 29 is labelled End Date and stands for
 // the last day of the month, so a stored onday of 30 or 31 matches no option and day 1 shows.
 for (int i=1; i<=28; i++) { 
 if (i == Integer.parseInt(onday)) { 
      out.write("\n                                    <option selected value=\"");
      out.print(i);
      out.write('"');
      out.write('>');
      out.print(i);
      out.write("</option>\n                                    ");
 } else { 
      out.write("\n                                    <option value=\"");
      out.print(i);
      out.write('"');
      out.write('>');
      out.print(i);
      out.write("</option>\n                                    ");
 } 
 } 
 // Picks the End Date option when onday parses to 29; a non-numeric onday would already have
 // thrown in the loop above.
 if (29 == Integer.parseInt(onday)) { 
      out.write("\n                                   <option selected value=\"");
      out.print(29);
      out.write("\">End Date</option>\n                                   ");
 } else { 
      out.write("\n                                   <option value=\"");
      out.print(29);
      out.write("\">End Date</option>\n                                   ");
 } 
      out.write("\n                                </select><br>\n\n                                <font size=\"1\">&nbsp;&nbsp;Start Time&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;    :  &nbsp;</font><select id=\"hour1\" name=\"hour1\">\n                                    ");
 // Monthly section start time, built like the days section but from hour1.
 for (int i=0; i<24; i++) { 
 if (i == Integer.parseInt(hour1)) { 
      out.write("\n                                    <option selected value=\"");
      out.print(i);
      out.write('"');
      out.write('>');
      out.print(i);
      out.write("</option>\n                                    ");
 } else { 
      out.write("\n                                    <option value=\"");
      out.print(i);
      out.write('"');
      out.write('>');
      out.print(i);
      out.write("</option>\n                                    ");
 } 
      out.write("\n                                    ");
 } 
      out.write("\n                                </select> &nbsp; HH : &nbsp;\n                                <select id=\"min1\" name=\"min1\">\n                                    ");
 // Monthly minutes in steps of 5, preselected from min1.
 for (int i=0; i<60; i=i+5) { 
 if (i == Integer.parseInt(min1)) { 
      out.write("\n                                    <option selected value=\"");
      out.print(i);
      out.write('"');
      out.write('>');
      out.print(i);
      out.write("</option>\n                                    ");
 } else { 
      out.write("\n                                    <option value=\"");
      out.print(i);
      out.write('"');
      out.write('>');
      out.print(i);
      out.write("</option>\n                                    ");
 } 
      out.write("\n                                    ");
 } 
      // The once section has two dates: fromdateonce, a starting date, and fromdate1, the day to
      // run; fromToValidation requires the run day to be at least one day after the from date.
      out.write("\n                                </select> MM <br>\n                            </td></tr>\n                    </table>\n                </div>\n                <div id=\"div3\">\n                    <table id=\"tab3\">\n                        <tr><td>\n                                <font size=\"1\">&nbsp;&nbsp;Perform this task once on the specified date and time.</font>\n                            </td></tr>\n                        <tr><td>\n                                <font size=\"1\">&nbsp;&nbsp;From&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;   :  &nbsp; </font>\n                                <input class=\"formStyleTextarea\" name=\"fromdateonce\" type=\"text\" id=\"fromdateonce\" value=\"");
      out.print(html(oncefrom));
      out.write("\" readonly> <img src=\"images/date_time.gif\" title=\"From Date\" class=\"imagecur\" id=\"onceDateIcon2\" width=16 height=16 border=0 align=\"absmiddle\">\n                                <script type=\"text/javascript\">\n                                    Calendar.setup({\n                                        inputField     :    \"fromdateonce\",     // id of the input field\n                                        ifFormat       :    \"%d/%m/%Y\",      // format of the input field\n                                        button         :    \"onceDateIcon2\",  // trigger for the calendar (button ID)\n                                        align          :    \"Bl\",              // alignment (defaults to \"Bl\")\n                                        singleClick    :    true\n                                    });\n\n                                </script>\n                                <br>\n                                <font size=\"1\">&nbsp;&nbsp;On&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;   :  &nbsp; </font>\n");
      // fromdate1 holds the once run date restored from oncedate; saveVal checks it with
      // dateValidation and timeValidation before sending it as date.
      out.write("                                <input class=\"formStyleTextarea\" name=\"fromdate1\" type=\"text\" id=\"fromdate1\" value=\"");
      out.print(html(oncedate));
      out.write("\" readonly> <img src=\"images/date_time.gif\" title=\"From Date\" class=\"imagecur\" id=\"onceDateIcon1\" width=16 height=16 border=0 align=\"absmiddle\">\n                                <script type=\"text/javascript\">\n                                    Calendar.setup({\n                                        inputField     :    \"fromdate1\",     // id of the input field\n                                        ifFormat       :    \"%d/%m/%Y\",      // format of the input field\n                                        button         :    \"onceDateIcon1\",  // trigger for the calendar (button ID)\n                                        align          :    \"Bl\",              // alignment (defaults to \"Bl\")\n                                        singleClick    :    true\n                                    });\n\n                                </script>\n                                <br>\n                                <font size=\"1\">&nbsp;&nbsp;Start Time&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;    :  &nbsp;</font><select id=\"hour2\" name=\"hour2\">\n");
      out.write("                                    ");
 // Once section start time, preselected from hour2.
 for (int i=0; i<24; i++) { 
 if (i == Integer.parseInt(hour2)) { 
      out.write("\n                                    <option selected value=\"");
      out.print(i);
      out.write('"');
      out.write('>');
      out.print(i);
      out.write("</option>\n                                    ");
 } else { 
      out.write("\n                                    <option value=\"");
      out.print(i);
      out.write('"');
      out.write('>');
      out.print(i);
      out.write("</option>\n                                    ");
 } 
      out.write("\n                                    ");
 } 
      out.write("\n                                </select> &nbsp; HH : &nbsp;\n                                <select id=\"min2\" name=\"min2\">\n                                    ");
 // Once section minutes in steps of 5, preselected from min2.
 for (int i=0; i<60; i=i+5) { 
 if (i == Integer.parseInt(min2)) { 
      out.write("\n                                    <option selected value=\"");
      out.print(i);
      out.write('"');
      out.write('>');
      out.print(i);
      out.write("</option>\n                                    ");
 } else { 
      out.write("\n                                    <option value=\"");
      out.print(i);
      out.write('"');
      out.write('>');
      out.print(i);
      out.write("</option>\n                                    ");
 } 
      out.write("\n                                    ");
 } 
      // The export radio values pdf, xlsx and html are what init compares the stored exptype
      // against, and saveVal copies the checked one into the hidden exptype field.
      out.write("\n                                </select> MM<br>\n                            </td></tr>\n                    </table>\n                </div>\n                <div id=\"div4\">\n                    <table id=\"tab4\">\n                        <tr><td>\n\n                                <font size=\"1\">&nbsp;&nbsp;This report will no longer be sent to the recipients automatically.</font>\n\n                            </td></tr>\n                    </table>\n                </div>\n\n                <hr style=\"color: #b0d2f1;background-color: #b0d2f1;height: 5px;width: 670px;\"/>\n            </td>\n        </tr>\n\n        <tr><td >\n                <div id=\"mailReport\">\n                <font  size=\"2\"><b>&nbsp;&nbsp;Mail Report as</b></font>\n                &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font  size=\"1\">\n                    <input type=\"radio\" name=\"exporttype\" id=\"exporttype\" value=\"pdf\" checked>PDF &nbsp;&nbsp;\n                    <input type=\"radio\" name=\"exporttype\" id=\"exporttype\" value=\"xlsx\">Excel &nbsp;&nbsp;\n                    <input type=\"radio\" name=\"exporttype\" id=\"exporttype\" value=\"html\">HTML &nbsp;&nbsp;</font>\n");
      // Each emaillist radio calls maillist with user or role, which records the list type and
      // opens the matching popup; the group radio is inside an HTML comment, so only user and role
      // can be picked.
      out.write("                &nbsp;&nbsp;<hr style=\"color: #b0d2f1;background-color: #b0d2f1;height: 5px;width: 670px;\"/>\n                </div>\n            </td>\n        </tr>\n        <tr><td>\n                <div id=\"sendMail\">\n                <font face=\"Arial\" size=\"2\"><b>&nbsp;&nbsp;Send Mail To </b></font><br>\n                <table>\n                    <tr><td>\n                            &nbsp;&nbsp;&nbsp;<font size=\"1\">\n                                <input type=\"radio\" name=\"emaillist\" id=\"emaillist\" value=\"user\"onclick=\"maillist('user');\">User List </font><br>\n                            &nbsp;&nbsp;&nbsp;&nbsp;<input type=\"radio\" name=\"emaillist\" id=\"emaillist\" name=\"role\" value=\"role\" onclick=\"maillist('role');\"><font size=\"1\">Role List </font> <br>\n                            <!--&nbsp;&nbsp;&nbsp;&nbsp;<input type=\"radio\" name=\"emaillist\" id=\"emaillist\" name=\"group\" value=\"group\" onclick=\"maillist('group');\"><font size=\"1\">Group </font> -->\n                            <hr style=\"color: #b0d2f1;background-color: #b0d2f1;height: 5px;width: 670px;\"/>\n");
      // Schedule runs saveVal, which submits only when every check passes; Close calls
      // closeScheduleWindow on the parent window, so this page expects to be shown inside another
      // page.
      out.write("                           </td></tr>\n                </table>\n             </div></td></tr>\n    </table>\n                                <table align=\"center\"><tr><td>\n                                <input type=\"button\" name=\"sub\" id=\"sub\" value=\"Schedule\" onclick=\"return saveVal();\">&nbsp;&nbsp;<input type=\"button\" name=\"close\" id=\"close\" value=\"Close\" onclick=\"parent.closeScheduleWindow();\"\n\t\t\t\tonfocus=\"window.status='Click here to cancel the operation'; return true;\">\n                                        </td></tr></table>\n\n\n<div id=\"userlistdiv\" style=\"display:none; height: 80px;width: 100px;position: absolute;left:280px;top:200px;z-index: 1005;background-color: #eef6ff;visibility: none;\">\n    <table BORDER=\"3\" BORDERCOLOR=\"#b0d2f1\" ><tr><td>\n                <table border=0 align=center valign=center bgcolor=\"#eef6ff\">\n                    <tr><td><font size=\"1\">From User List</font></td><td></td><td width=\"100%\"><font size=\"1\">To User List &nbsp;</font><img src=\"images/delet.gif\" align=\"right\" border=\"0\" width=\"14\" height=\"14\" style=\"cursor: pointer\" onclick=\"javascript:closeListDiv('userlistdiv');\"></td></tr>\n");
      out.write("                    <tr><td>\n                            <select name=\"userfrom\" id=\"userfrom\" multiple size=7 style=\"width:150px;\">\n                                ");

                                    // Fetches every recipient list for this request at once: the
                                    // result is read under the keys user, role and group, each a
                                    // Hashtable from identifier to display name.
                                    Hashtable userHashTable;
                                    HashMap usershashMap = new HashMap<String, Long>();
                                    usershashMap = CommonReportUtil.getEmailList("mail", request);
                                    // The assignment inside the test means a missing or empty user
                                    // table writes no options; Hashtable iteration order is not
                                    // defined, so the option order may vary between runs.
                                    if ((userHashTable = (Hashtable) usershashMap.get("user")) != null && userHashTable.size() > 0) {
                                        Iterator it = userHashTable.keySet().iterator();
                                        Object mailId;
                                        String mailName;
                                        for (; it.hasNext(); ) {
                                            mailId = it.next();
                                            // Both the key and the name are escaped; the client
                                            // script later splits each option value at the hash
                                            // sign and reads the address from the second part.
                                            mailName = html(userHashTable.get(mailId));
                                            mailId = html(mailId);
                                            
      out.write("\n                                <option value=\"");
      out.print(mailId);
      out.write('"');
      out.write('>');
      out.print(mailName);
      out.write("</option>\n                                ");

                                        }

                                    }
                                
      // The target select has id user, the same word that maillist stores in mailtype, so saveVal
      // can find the chosen list by looking up that id.
      out.write("\n                            </select>\n                        <td>\n                            <input type=button value=\"&gt;&gt;\" onclick=\"moveoutid('userfrom','user')\">\n                            <input type=button value=\"&lt;&lt;\" onclick=\"moveinid('userfrom','user')\">\n                            <input type=button value=\"OK\" onclick=\"javascript:closeListDiv('userlistdiv');\">\n                        </td>\n                        <td>\n                            <select id=user multiple size=7 style=\"width:150px;\">\n                            </select>\n                        </td></tr>\n                </table>\n            </td></tr></table>\n</div>\n\n<div id=\"rolelistdiv\" style=\"display:none;height: 80px;width: 100px;position: absolute;left: 280px;top:200px;z-index: 1005;background-color: #eef6ff;visibility: none;\">\n <table BORDER=\"3\" BORDERCOLOR=\"#b0d2f1\"><tr><td>\n             <table  align=center valign=center bgcolor=\"#eef6ff\">\n                 <tr><td><font size=\"1\">From Role List</font></td><td></td><td width=\"100%\"><font size=\"1\">To Role List &nbsp;</font><img src=\"images/delet.gif\" align=\"right\" border=\"0\" width=\"14\" height=\"14\" style=\"cursor: pointer\" onclick=\"javascript:closeListDiv('rolelistdiv');\"></td></tr>\n");
      out.write("                 <tr><td>\n                         <select name=\"rolefrom\" id=\"rolefrom\" multiple size=7 style=\"width:150px;\">\n                             ");

                                 Hashtable roleHashTable;
                                 // Reuses the map fetched for the user list; role entries fill
                                 // rolefrom the same way, and moving them checks every
                                 // comma-separated address in the second part of the value.
                                 if ((roleHashTable = (Hashtable) usershashMap.get("role")) != null && roleHashTable.size() > 0) {
                                     Iterator it = roleHashTable.keySet().iterator();
                                     Object mailId;
                                     String mailName;
                                     for (; it.hasNext(); ) {
                                         mailId = it.next();
                                         mailName = html(roleHashTable.get(mailId));
                                         mailId = html(mailId);
                                         
      out.write("\n                             <option value=\"");
      out.print(mailId);
      out.write('"');
      out.write('>');
      out.print(mailName);
      out.write("</option>\n                                              ");

                                     }

                                 }
                             
      out.write("\n                         </select>\n                     <td>\n                         <input type=button value=\"&gt;&gt;\" onclick=\"moveoutid('rolefrom','role')\">\n                         <input type=button value=\"&lt;&lt;\" onclick=\"moveinid('rolefrom','role')\">\n                         <input type=button value=\"OK\" onclick=\"javascript:closeListDiv('rolelistdiv');\">\n                     </td>\n                     <td>\n                         <select id=role multiple size=7 style=\"width:150px;\">\n                         </select>\n                     </td></tr>\n             </table>\n         </td></tr></table>\n</div>\n<div id=\"grouplistdiv\" style=\"display:none;height: 80px;width: 100px;position: absolute;left: 280px;top:200px;z-index: 1005;background-color: #eef6ff;visibility: none;\">\n <table BORDER=\"3\" BORDERCOLOR=\"#b0d2f1\"><tr><td>\n             <table  align=center valign=center bgcolor=\"#eef6ff\">\n                 <tr><td><font size=\"1\">From Group List</font></td><td></td><td width=\"100%\"><font size=\"1\">To Group List &nbsp;</font><img src=\"images/delet.gif\" align=\"right\" border=\"0\" width=\"14\" height=\"14\" style=\"cursor: pointer\" onclick=\"javascript:closeListDiv('grouplistdiv');\"></td></tr>\n");
      out.write("                 <tr><td>\n                         <select name=\"groupfrom\" id=groupfrom\" multiple size=7 style=\"width:150px;\">\n                             ");

                                 Hashtable groupHashTable;
                                 // Group entries come from the same map, but their popup can only
                                 // be opened through the group radio, which the markup leaves
                                 // commented out.
                                 if ((groupHashTable = (Hashtable) usershashMap.get("group")) != null && groupHashTable.size() > 0) {
                                     Iterator it = groupHashTable.keySet().iterator();
                                     Object mailId;
                                     String mailName;
                                     for (; it.hasNext(); ) {
                                         mailId = it.next();
                                         mailName = html(groupHashTable.get(mailId));
                                         mailId = html(mailId);
                                         
      out.write("\n                             <option value=\"");
      out.print(mailId);
      out.write('"');
      out.write('>');
      out.print(mailName);
      out.write("</option>\n                                              ");

                                     }

                                 }
                             
      // init runs only now that the popups and target lists exist, since restoring the recipients
      // moves options between selects defined above. maillist records the chosen type in the
      // hidden mailtype field and shows only that type's popup.
      out.write("\n                         </select>\n                     <td>\n                         <input type=button value=\"&gt;&gt;\" onclick=\"moveoutid('groupfrom','group')\">\n                         <input type=button value='&lt;&lt;' onclick=\"moveinid('groupfrom','group')\">\n                         <input type=button value=\"OK\" onclick=\"javascript:closeListDiv('grouplistdiv');\">\n                     </td>\n                     <td>\n                         <select id=group multiple size=7 style=\"width:150px;\">\n                         </select>\n                     </td></tr>\n             </table>\n         </td></tr></table>\n</div>\n\n</form>\n<script>\n\tinit();       \n                        \nfunction maillist(type){\n document.getElementById('mailtype').value=type;\n var userdivinfo=document.getElementById('userlistdiv');\n var roledivinfo=document.getElementById('rolelistdiv');\n var groupdivinfo=document.getElementById('grouplistdiv');\n if(type=='user'){\n     userdivinfo.style.display='block';\n     roledivinfo.style.display='none';\n");
      // saveVal reads the checked schedule and export types into their hidden fields, then checks
      // the values of the chosen section before submitting.
      out.write("     groupdivinfo.style.display='none';\n }else if(type=='role'){\n     roledivinfo.style.display='block';\n     userdivinfo.style.display='none';\n     groupdivinfo.style.display='none';\n }else if(type=='group'){\n     groupdivinfo.style.display='block';\n     roledivinfo.style.display='none';\n     userdivinfo.style.display='none';\n }\n\n}\nfunction saveVal(){\n var type=document.getElementsByName('scheduleType');\n var type_val=\"\";\n for (var i=0; i < type.length; i++)\n {\n     if (type[i].checked)\n     {\n         type_val = type[i].value;\n     }\n }\n document.getElementById(\"type\").value=type_val;\n\n var exp_type=document.getElementsByName('exporttype');\n var exp_type_val=\"\";\n for (var j=0; j < exp_type.length; j++)\n {\n     if (exp_type[j].checked)\n     {\n         exp_type_val = exp_type[j].value;\n     }\n }\n\n var dateobj;\n document.getElementById(\"exptype\").value=exp_type_val;\n var id=\"\";\n var date=\"\";\n var hour=\"\";\n  var hour_val=\"\";\n  var time=\"\";\n  var time_val=\"\";\n  var oncefromdate=\"\";\n if(type_val=='days'){\n     id=\"days\";\n");
      // For days, a perform of 0 or an empty perform is rejected, and the start date must pass
      // dateValidation and, when it is today, timeValidation.
      out.write("     dateobj=document.getElementById(\"fromdate\");\n     date=dateobj.value;\n      hour=document.getElementById('hour');\n      time=document.getElementById('min');\n      var performval=document.getElementById(\"perform\");\n      if(performval.value!='' &&performval.value==0){\n          alert('Give Perform Value greater than 0.');\n          performval.focus();\n          return false;\n      }\n      if( performval.value==null || performval.value==''|| performval.value=='null'){\n          alert('Give Value for Perform.');\n          performval.focus();\n          return false;\n      }\n      if(!dateValidation(date)){\n          return false;\n      }\n      if(!timeValidation(date,hour,time)){\n          return false;\n      }\n\n }else if(type_val=='monthly'){\n     var perform=document.getElementById(\"ondaymonth\");\n     var perform_val=perform.options[perform.selectedIndex].value;\n     document.getElementById(\"onday\").value=perform_val;\n     id=\"month\";\n     hour=document.getElementById('hour1');\n     time=document.getElementById('min1');\n");
      // For monthly, the chosen day goes into onday; only when today's day of the month equals
      // that day is the start time compared with the current time.
      out.write("     hour_val=hour.options[hour.selectedIndex].value;\n     time_val=time.options[time.selectedIndex].value;\n     var currentdate = new Date();\n     var sys_hour=currentdate.getHours();\n     var sys_min=currentdate.getMinutes();\n     var sys_date=currentdate.getDate();\n     if(sys_date == perform_val){\n         if(hour_val <= sys_hour && time_val < sys_min){\n             alert('Give start time value greater than current time [ '+sys_hour+':'+sys_min+' ]');\n             return false;\n         }\n     }\n }else if(type_val=='once'){\n     id=\"once\"\n     dateobj=document.getElementById(\"fromdate1\");\n     oncefromdate=document.getElementById(\"fromdateonce\").value;\n     date=dateobj.value;\n     if(!dateValidation(date)){\n         return false;\n     }\n     document.getElementById(\"perform\").value=\"1\";\n     hour=document.getElementById('hour2');\n     time=document.getElementById('min2');\n      if(!timeValidation(date,hour,time)){\n          return false;\n      }\n      if(!fromToValidation(oncefromdate,date)){\n          return false;\n");
      // Never copies the button name and submits straight away, with no time or recipient checks.
      // Otherwise time is sent as minute, a space, then hour, so 9 hours 30 minutes becomes 30 9.
      out.write("      }\n\n }else if(type_val=='never'){\n     id=\"never\";\n     document.getElementById(\"buttonName\").value=document.getElementById(\"sub\").value;\n     document.emailConfigForm.submit();\n }\n var hr=id.concat(\"hr\");\n hour_val=hour.options[hour.selectedIndex].value;\n time_val=time.options[time.selectedIndex].value;\n var start_time=time_val+\" \"+hour_val;\n document.getElementById(\"time\").value=start_time;\n document.getElementById(\"buttonName\").value=document.getElementById(\"sub\").value;\n var mailListSelected = document.getElementById('maillistselected');\n var id=document.getElementById(\"id\");\n\n //var today=document.getElementById('today').value;\n /*var currentdate = new Date();\n var year=currentdate.getFullYear();\n var month=currentdate.getMonth()+1;\n var day=currentdate.getDay();\n var dt=currentdate.getDate();\n var today=dt+'/'+month+'/'+year;\n if(date!=null){\n     var from_date = date.split('/')[2] + '/' + date.split('/')[1] + '/' + date.split('/')[0];\n     var today_date = today.split('/')[2] + '/' + today.split('/')[1] + '/' + today.split('/')[0];\n");
      // Every option in the chosen target list is sent, not only the highlighted ones: the part of
      // each value before the hash sign goes to id, and the visible names go to maillistselected.
      out.write("     var givenDate = Date.parse(from_date);\n     var todayDate = Date.parse(today_date);\n     var msPerDay = 24 * 60 * 60 * 1000;\n     var difference = Math.round((givenDate.valueOf()-todayDate.valueOf())/ msPerDay) + 1;\n     if(difference < 0) {\n         alert('Give a date greater than today.');\n         return false;\n     }\n }*/\n        \n document.getElementById(\"date\").value=date;\n\n\n if(mailListSelected!=null){\n     var mailListType=document.getElementById('mailtype').value;\n     var selObj=\"\";\n      selObj= document.getElementById(mailListType);\n      if(selObj==null){\n          alert('Select mail list');\n          return false;\n      }\n     var selectedArray = new Array();\n     var selectedListArray = new Array();\n     //var selObj = document.getElementById(selList);\n     var i;\n     var count = 0;\n     for (i=0; i<selObj.options.length; i++) {\n         var temp=selObj.options[i].value.split('#');\n         selectedArray[count] =temp[0];\n         selectedListArray[count] =selObj.options[i].text;\n         count++;\n");
      // fromToValidation computes from minus on in days plus 1, so a from date equal to the on
      // date gives 1 and is rejected, while a from date one day earlier gives 0 and passes.
      out.write("     }\n     id.value = selectedArray;\n     mailListSelected.value = selectedListArray;\n     \n }else{\n      alert('Select mail list');\n      return false;\n }\n if(mailListSelected.value ==null || mailListSelected.value ==''){\n     alert('Select values from mail list');\n     return false;\n }\n document.emailConfigForm.submit();\n}\nfunction fromToValidation(fromdt,todate) {\n\n if(todate!=null && fromdt!=null){\n     var from_date = fromdt.split('/')[2] + '/' + fromdt.split('/')[1] + '/' + fromdt.split('/')[0];\n     var today_date = todate.split('/')[2] + '/' + todate.split('/')[1] + '/' + todate.split('/')[0];\n     var givenDate = Date.parse(from_date);\n     var todayDate = Date.parse(today_date);\n     var msPerDay = 24 * 60 * 60 * 1000;\n     var difference = Math.round((givenDate.valueOf()-todayDate.valueOf())/ msPerDay) + 1;\n\n     if(difference > 0) {\n             alert('Schedule on date should be greater than from date ');\n             return false;\n     }\n }\n return true;\n}\n\n\nfunction timeValidation(dt,hour,time) {\n");
      // timeValidation acts only when the date is today, a difference of 1; it then rejects a
      // start whose hour is at or before the current hour with minutes before the current minute.
      out.write("    var currentdate = new Date();\n    var year=currentdate.getFullYear();\n var month=currentdate.getMonth()+1;\n var day=currentdate.getDay();\n var date=currentdate.getDate();\n var today=date+'/'+month+'/'+year;\n var hour_val=hour.options[hour.selectedIndex].value;\n var time_val=time.options[time.selectedIndex].value;\n\n if(dt!=null){\n     var from_date = dt.split('/')[2] + '/' + dt.split('/')[1] + '/' + dt.split('/')[0];\n     var today_date = today.split('/')[2] + '/' + today.split('/')[1] + '/' + today.split('/')[0];\n     var givenDate = Date.parse(from_date);\n     var todayDate = Date.parse(today_date);\n     var msPerDay = 24 * 60 * 60 * 1000;\n     var difference = Math.round((givenDate.valueOf()-todayDate.valueOf())/ msPerDay) + 1;\n     if(difference == 1) {\n         var currentdate = new Date();\n         var sys_hour=currentdate.getHours();\n         var sys_min=currentdate.getMinutes();\n         if(hour_val <= sys_hour && time_val < sys_min){\n             alert('Give start time value greater than current time [ '+sys_hour+':'+sys_min+' ]');\n");
      // dateValidation computes the date minus today in days plus 1, so today gives 1 and passes,
      // while yesterday gives 0 and is rejected. validateSingleEmailId rejects any value that
      // contains a comma before applying its pattern.
      out.write("             return false;\n         }\n     }      \n }\n return true;\n}\n\nfunction dateValidation(dt){\n    var currentdate = new Date();\n    var year=currentdate.getFullYear();\n var month=currentdate.getMonth()+1;\n var day=currentdate.getDay();\n var date=currentdate.getDate();\n var today=date+'/'+month+'/'+year;\n if(dt!=null){\n     var from_date = dt.split('/')[2] + '/' + dt.split('/')[1] + '/' + dt.split('/')[0];\n     var today_date = today.split('/')[2] + '/' + today.split('/')[1] + '/' + today.split('/')[0];\n     var givenDate = Date.parse(from_date);\n     var todayDate = Date.parse(today_date);\n     var msPerDay = 24 * 60 * 60 * 1000;\n     var difference = Math.round((givenDate.valueOf()-todayDate.valueOf())/ msPerDay) + 1;\n     if(difference <= 0) {\n         alert('Give a date greater than today.');\n         return false;\n     }else{\n         return true;\n     }\n }\n}\n\nfunction validateSingleEmailId(mailId, allowNull) {\n\tvar RE = /^([A-Za-z][a-zA-Z0-9\\.\\-\\_]*)+\\@([A-Za-z0-9_\\-\\.])+\\.([A-Za-z]{2,4})$/;\n      if (mailId.indexOf(',') !== -1) {\n");
      // validateMultipleEmailIds splits on commas, trims each part and stops at the first address
      // that fails validateSingleEmailId.
      out.write("        return false;\n      }\n      if (allowNull && (!mailId && mailId.trim() === '')) {\n        return true;\n      } else if (!allowNull && (!mailId && mailId.trim() === '')) {\n        return false;\n      }\n      if (RE.test(mailId)) {\n        return true;\n      } else {\n        return false;\n      }\n }\n  function validateMultipleEmailIds(value, allowNull) {\n     if (allowNull && (!value && value.trim() === '')) {\n       return true;\n     } else if (!allowNull && (!value && value.trim() === '')) {\n       return false;\n     }\n     var splittedIds = value.split(',');\n     var returnValue = true;\n     for (var i=0; i<splittedIds.length; i++) {\n       if (!validateSingleEmailId(splittedIds[i].trim(), allowNull)) {\n         returnValue = false;\n         break;\n       }\n     }\n     return returnValue;\n   }\nfunction moveoutid(fromlist,tolist)\n\n{\n    var sda = document.getElementById(fromlist);\n    var len = sda.length;\n    var sda1 = document.getElementById(tolist);\n    var errorNames = [];\n    for(var j=0; j<=len; j++)\n");
      // moveoutid moves the highlighted options from the source list to the target. User entries
      // need a valid single address after the hash sign and role entries a valid comma list;
      // rejected names are collected. After a removal j is stepped back, so the option that slides
      // into that slot is not skipped.
      out.write("    {\n      if(sda[j]!=null) {\n        if(sda[j].selected) {\n           var email = sda.options[j].value.split('#');\n            if('user'===tolist) {\n                if(email.length<2 || !validateSingleEmailId(email[1], false)) {\n                    errorNames.push(sda.options[j].text);\n                    continue;\n                }\n            } else if ('role'===tolist) {\n              if(email.length<2 || !validateMultipleEmailIds(email[1], false)) {\n                    errorNames.push(sda.options[j].text);\n                    continue;\n                }\n            }\n\n            var tmp = sda.options[j].text;\n            var tmp1 = sda.options[j].value;\n            sda.remove(j);\n            j--;\n                        //len--;\n            var y=document.createElement('option');\n            y.text=tmp;\n                        y.value=tmp1;\n            try\n            {sda1.add(y,null);\n            }\n            catch(ex)\n            {\n            sda1.add(y);\n            }\n        }\n             }\n    }\n");
      // One alert lists every rejected name, worded for users or for roles. moveinid moves
      // highlighted options back without any check, using the same step-back after each removal.
      out.write("    if(errorNames.length>0) {\n       if('user'===tolist) {\n          alert('The following users does not have a valid email id \\n '+errorNames);\n       } else {\n          alert('One or more users in the below roles do not have a valid email id  \\n '+errorNames);\n       }\n    }\n}\n\n\nfunction moveinid(fromlist,tolist)\n{\n var sda = document.getElementById(fromlist);\n var sda1 = document.getElementById(tolist);\n var len = sda1.length;\n for(var j=0; j<=len; j++)\n {\n    if(sda1[j]!=null){\n     if(sda1[j].selected)\n     {\n         var tmp = sda1.options[j].text;\n         var tmp1 = sda1.options[j].value;\n         sda1.remove(j);\n         j--;\n         //len--;\n         var y=document.createElement('option');\n         y.text=tmp;\n         y.value=tmp1;\n         try\n         {\n             sda.add(y,null);}\n         catch(ex){\n             sda.add(y);\n         }\n\n     }\n    }\n }\n}\nfunction closeListDiv(divName){\n    var div=document.getElementById(divName);\n    div.style.display='none';\n}\n</script>\n\n</body>\n</html>\n");
    } catch (java.lang.Throwable t) {
      // SkipPageException only means the page stopped on purpose, so it is swallowed; anything
      // else is reported.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            // Once the response is committed the buffer can only be flushed; otherwise it is
            // cleared so the error page does not follow half a form.
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        // With a page context the error goes to the page's error page; if the failure came before
        // one existed, it is wrapped in a ServletException for the container.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path, including the early returns after a tag helper, so the page context
      // always goes back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Escapes text for HTML content and attribute values: ampersand, angle brackets and both quote
   * marks become entities, so a<b"c becomes a&lt;b&quot;c. String.valueOf turns null into the text
   * null, so a missing attribute shows as null, never as an error.
   */
  private static String html(Object value) {
    String s = String.valueOf(value);
    StringBuilder sb = new StringBuilder(s.length());
    for (char c : s.toCharArray()) {
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  private static String jsString(Object value) {
    String s = String.valueOf(value);
    StringBuilder sb = new StringBuilder(s.length());
    for (char c : s.toCharArray()) {
      if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
          || c < 0x20 || c == 0x2028 || c == 0x2029) {
        // Each escape is a backslash, u and exactly four lowercase hex digits, which covers every
        // Java char because a char is at most 0xFFFF.
        sb.append(String.format("\\u%04x", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  // Each tag helper returns true when the tag asks to skip the rest of the page.
  private boolean rewriteCpStyleHref(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  html:rewrite
    org.apache.struts.taglib.html.RewriteTag rewriteTag = (org.apache.struts.taglib.html.RewriteTag) rewriteTagPool.get(org.apache.struts.taglib.html.RewriteTag.class);
    // The handler comes from the shared pool and goes back in the finally block, so it is returned
    // even when a tag method throws.
    try {
      rewriteTag.setPageContext(_jspx_page_context);
      rewriteTag.setParent(null);
      // Struts html:rewrite writes this page path as a URL for the current web application, which
      // becomes the href of the CP theme link.
      rewriteTag.setPage("/css/aqua/portalStyle.css");
      rewriteTag.doStartTag();
      // Returns false, so the page keeps going, unless the tag's end reports SKIP_PAGE.
      if (rewriteTag.doEndTag() != javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return false;
      }
    } finally {
      rewriteTagPool.reuse(rewriteTag);
    }
    return true;
  }

  /**
   * Follows the same steps as rewriteCpStyleHref and writes the same stylesheet path, used for the
   * EP theme link.
   */
  private boolean rewriteEpStyleHref(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  html:rewrite
    org.apache.struts.taglib.html.RewriteTag rewriteTag = (org.apache.struts.taglib.html.RewriteTag) rewriteTagPool.get(org.apache.struts.taglib.html.RewriteTag.class);
    try {
      rewriteTag.setPageContext(_jspx_page_context);
      rewriteTag.setParent(null);
      rewriteTag.setPage("/css/aqua/portalStyle.css");
      rewriteTag.doStartTag();
      if (rewriteTag.doEndTag() != javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return false;
      }
    } finally {
      rewriteTagPool.reuse(rewriteTag);
    }
    return true;
  }

  /**
   * The logic:present tag looks for a bean named layerViewClose; when it is there the body, an
   * empty script block, is written once for each pass the tag asks for.
   */
  private boolean presentLayerViewClose(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  logic:present
    org.apache.struts.taglib.logic.PresentTag presentTag = (org.apache.struts.taglib.logic.PresentTag) presentTagPool.get(org.apache.struts.taglib.logic.PresentTag.class);
    try {
      presentTag.setPageContext(_jspx_page_context);
      presentTag.setParent(null);
      presentTag.setName("layerViewClose");
      // SKIP_BODY means no bean with that name was found, so nothing is written and only the end
      // tag is evaluated.
      int evalPresent = presentTag.doStartTag();
      if (evalPresent != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          out.write("\n\t<script>\n    \t\n    </script>\n");
          // The body is written again only while doAfterBody returns EVAL_BODY_AGAIN; any other
          // answer ends the loop.
          int evalDoAfterBody = presentTag.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      // As with the rewrite helpers, true is returned only for SKIP_PAGE, which makes _jspService
      // stop.
      if (presentTag.doEndTag() != javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return false;
      }
    } finally {
      presentTagPool.reuse(presentTag);
    }
    return true;
  }

  /**
   * Writes the save-confirmation alert and the call to the parent's closeScheduleWindow when a
   * bean named ScheduleSaved is present, using the same pooled logic:present steps as
   * presentLayerViewClose.
   */
  private boolean presentScheduleSaved(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  logic:present
    org.apache.struts.taglib.logic.PresentTag presentTag = (org.apache.struts.taglib.logic.PresentTag) presentTagPool.get(org.apache.struts.taglib.logic.PresentTag.class);
    try {
      presentTag.setPageContext(_jspx_page_context);
      presentTag.setParent(null);
      presentTag.setName("ScheduleSaved");
      // A missing ScheduleSaved bean gives SKIP_BODY, so no alert is written and the form renders
      // as usual.
      int evalPresent = presentTag.doStartTag();
      if (evalPresent != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          out.write("\n\t<script>\n    \talert('Schedule Saved Successfully');\n    \tparent.closeScheduleWindow();\n    </script>\n");
          int evalDoAfterBody = presentTag.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      // Returns true only when the end tag reports SKIP_PAGE; the handler goes back to
      // presentTagPool in the finally block either way.
      if (presentTag.doEndTag() != javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return false;
      }
    } finally {
      presentTagPool.reuse(presentTag);
    }
    return true;
  }
}
