/*
 * Renders a column chooser for a report. It writes the shared stylesheet and script includes, plus
 * client-side script that draws a checkbox list of columns and lets the user tick, reorder and
 * post them to commonColumnRemove.do. _jspService reads the report parameters and asks
 * CommonReportUtil for the column rows. It prints each row as a script array of name, value,
 * visibility flag, display title and a fifth field, then calls initColumnRemove on that list. Tag
 * pools are created in _jspInit, borrowed by the three tag helper methods during a request, and
 * released in _jspDestroy. escapeJs and escapeAttribute encode request-derived text before it
 * reaches script strings and single-quoted attributes.
 */
package org.apache.jsp.common.pages;

import com.rennero.raymedi.common.util.CommonReportUtil;
import com.rennero.raymedi.common.util.Lang;

import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

public final class commonColumnRemove_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * Shared factory that hands out the per-request page context at the start of _jspService and
   * takes it back in the finally block.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps the included common_include fragment path to a long value; the container reads this map
   * through getDependants.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  /**
   * Package and class import sets returned by getPackageImports and getClassImports; filled once
   * in the static block and never changed afterwards.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    _jspx_dependants = new java.util.HashMap<java.lang.String,java.lang.Long>(1);
    _jspx_dependants.put("/common/pages/jspf/common_include.jspf", Long.valueOf(1492669732000L));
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
   * Both fields are volatile so the lazily built objects below are fully visible to other request
   * threads once a reference is stored.
   */
  private volatile javax.el.ExpressionFactory _el_expressionfactory;
  private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

  /**
   * Double-checked locking: the unsynchronized null test keeps later calls lock-free, and the
   * second test inside the lock stops two threads from each building a factory.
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
   * Same lazy, lock-guarded pattern as _jsp_getExpressionFactory, here for the instance manager
   * taken from the servlet config.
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
   * Pool of html:rewrite tags with a page attribute; both rewrite helper methods borrow from and
   * return to this one pool.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_html_rewrite_s3;
  /**
   * Pool of logic:present tags with a name attribute, used only by _jspx_meth_logic_present_0.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_logic_present_name;

  /**
   * Must run before any request, because the tag helper methods call get on these pools and would
   * fail on a null pool.
   */
  public void _jspInit() {
    _jspx_tagPool_html_rewrite_s3 = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_logic_present_name = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  /**
   * Releases every pooled tag handler; after this the pools must not be used again.
   */
  public void _jspDestroy() {
    _jspx_tagPool_html_rewrite_s3.release();
    _jspx_tagPool_logic_present_name.release();
  }

  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    final java.lang.String _jspx_method = request.getMethod();
    // Only GET, POST and HEAD are served, plus any method when the request arrives as an error
    // dispatch; for example a PUT gets a 405 response and nothing else is written.
    if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method) && !javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET POST or HEAD");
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
      // Obtains the page context with errorpage.jsp as the error page, a session, an 8192-byte
      // buffer and autoflush on; the session, writer and context objects below all come from it.
      pageContext = _jspxFactory.getPageContext(this, request, response, "/common/pages/errorpage.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n\n\n\n\n\n\n\n<link type=\"text/css\" rel=\"stylesheet\" href=\"css/ajax.css\" />\n");
      // The request attribute acts as a once-per-request guard, so if several pages that write
      // these includes run in one request, the three script tags are written only by the first.
      if(request.getAttribute("hq_ajaxtags.js") == null){
      out.write("\n<script type=\"text/javascript\" src=\"js/popup.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/prototype.js\"></script>\n<script type=\"text/javascript\" src=\"common_web/js/ajaxtags.js\"></script>\n");
      request.setAttribute("hq_ajaxtags.js", "1");
      out.write('\n');
      }if(request.getAttribute("hq_style.css") == null){
                        // The session "theme" value picks the stylesheet: "W" links the portal
                        // style directly, "CP" and "EP" build the link through the rewrite tag,
                        // and a missing or other value falls back to style.css, since
                        // equalsIgnoreCase(null) is false.
                        if("W".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))){
      out.write("\n                <link href=\"css/aqua/portalStyle.css\" rel=\"stylesheet\" type=\"text/css\">\n");
                      } else if("CP".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))){
      out.write("\n                <link href=\"");
      // A true result means the tag asked to skip the rest of the page, so rendering stops here
      // and the finally block still releases the page context.
      if (_jspx_meth_html_rewrite_s3_0(_jspx_page_context))
        return;
      out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
                      } else if("EP".equalsIgnoreCase((String)request.getSession().getAttribute("theme"))){
      out.write("\n                <link href=\"");
      if (_jspx_meth_html_rewrite_s3_1(_jspx_page_context))
        return;
      out.write("\" rel=\"stylesheet\" type=\"text/css\">\n");
                        }else{
      out.write("\n<link href=\"css/aqua/style.css\" rel=\"stylesheet\" type=\"text/css\">\n    ");
}
      // Set only inside this branch, so later pages in the same request skip the whole theme
      // choice.
      request.setAttribute("hq_style.css", "1");
      }
      out.write("\n<link href=\"common_web/css/report-config.css\" rel=\"stylesheet\" type=\"text/css\">\n");

    request.getParameter("PRINTER_FRIENDLY");
    

      out.write('\n');
      out.write("\n\n\n\n\n\n\n<link rel=\"stylesheet\" type=\"text/css\" media=\"all\" href=\"common_web/css/columnchooser.css\">\n<link rel=\"stylesheet\" href=\"css/jquery-ui.css\" type=\"text/css\" media=\"all\" />\n<script type=\"text/javascript\" src=\"common_web/js/jquery.min.js\"></script>\n    <script type=\"text/javascript\" src=\"common_web/js/jquery-ui.min.js\"></script>\n\n");
      // Writes the save-confirmation script only when a "closeWindow" attribute is present; on a
      // false result the page carries on with the chooser markup.
      if (_jspx_meth_logic_present_0(_jspx_page_context))
        return;
      // Client state lives in _viewObjects: each entry is an array where [0] is the column name
      // and id prefix, [1] the value, [2] the string 'true' or 'false' for visibility, [3] the
      // shown title and [4] a field sent back on save.
      out.write("\n\n<script>\n    var _viewObjects = null;\nvar _isInline;\nfunction initColumnRemove(viewObjs, doc, isInline){\nthis._viewObjects = viewObjs;\nthis._isInline = isInline;\ncreateAndShowColumns(doc);\n}\nvar currentId = null;\nfunction createAndShowColumns(doc){\nvar ccTable = \"\";\n");
 // Localized caption for the select-all header cell, printed straight into the script string
 // below.
 String labelSelectAll = Lang.get("reports.common.select_all"); 
      // The inline layout leaves out the header row, so the select-all box with id 'all' exists
      // only when isInline is false.
      out.write("\nif (this._isInline){\nccTable = ccTable.concat(\"<Table cellspacing='0' cellpadding='2' width='100%'>\");\n}else{  \nccTable = ccTable.concat(\"<Table cellspacing='0' class='ccListTable'><tr>\");\nccTable = ccTable.concat(\"<td class='ccListHeader'><input type='checkbox' onClick='checkAll()' name='all' id='all' /></td>\");\nccTable = ccTable.concat(\"<td class='ccListHeader' colspan='2'>");
      out.print(labelSelectAll);
      // Each row gets a checkbox with id name+'_INP' and a title cell with id name+'_COL', both
      // carrying their list position in an 'index' attribute; the row whose name equals currentId
      // gets ccSelected styling. After drawing, allCheck updates the header box.
      out.write("</td></tr>\");\n}\n// ccTable = ccTable.concat(\"<Table cellspacing='0' class='ccListTable'><tr><td class='ccListHeader' colspan='2'>Columns</td></tr>\");\nvar count = _viewObjects.length;\nfor(var i=0; i<count;i++){\nvar obj = _viewObjects[i];\nvar isVisible = obj[2];\nvar cssName = \"ccNotSelected\";\nif(currentId != null && currentId == obj[0]){\ncssName = \"ccSelected\";\n}\nccTable = ccTable.concat(\"<TR><td class='\"+cssName+\"' width='20'><input type='checkbox' onClick='selectColumn(this, true)' column='\" + obj[0] + \"' name='\" + obj[0] + \"' id='\" + obj[0] + \"_INP' value='\" + obj[1] + \"' index='\" + i + \"'\");\nif(isVisible == 'true'){\nccTable = ccTable.concat(\" checked\");\n}\nccTable = ccTable.concat(\"/></td><td onClick='selectColumn(this)' class='\" + cssName + \"' column='\" + obj[0] + \"' id='\"+obj[0]+\"_COL' index='\"+i+\"'>\" + obj[3] + \"</td></tr>\");\n}\nccTable = ccTable.concat(\"</table>\");\nif(doc == null){\ndocument.getElementById('ccTable').innerHTML = ccTable;\n}\nelse {\ndoc.getElementById('ccTable').innerHTML = ccTable;\n}\nallCheck();\n");
      // A checkbox click copies its checked state into [2] of the matching entry, while a
      // title-cell click only moves the highlight; both redraw. getColumnValue turns every entry
      // into name###value###flag###fifth; so ['A','a','true','T','1'] becomes "A###a###true###1;".
      // It submits only if some flag is 'true', otherwise it alerts and returns false.
      out.write("}\nvar currentId = null;\nfunction selectColumn(obj, isCheckbox){\nvar reqId = obj.getAttribute('column');\nif(isCheckbox){\nif(obj.checked == true){\nvar count = _viewObjects.length;\nfor(var i=0; i<count;i++){\nvar curObj = _viewObjects[i];\nif(curObj[0] == reqId){\ncurObj[2] = 'true'\n}\n}\n}\nif(obj.checked == false){\nvar count = _viewObjects.length;\nfor(var i=0; i<count;i++){\nvar curObj = _viewObjects[i];\nif(curObj[0] == reqId){\ncurObj[2] = 'false';\n}\n}\n}\n}\ncurrentId = reqId;\ncreateAndShowColumns();\n}\n\nfunction getColumnValue(sel_name,hide_name) {\n\tvar sel_obj=document.getElementById(sel_name);\n\tvar hide_obj=document.getElementById(hide_name);\n\t\n\tvar sel_str=\"\";\n\tvar hide_str=\"\";\n        var sel_val=\"\";\n\n\tvar count = _viewObjects.length;\n\n\tfor(var i = 0; i < count; i++){\n\t\tvar curObj = _viewObjects[i];\n\t\t\tsel_str= sel_str.concat(curObj[0]);\n\t\t\tsel_str= sel_str.concat(\"###\");\n\t\t\tsel_str= sel_str.concat(curObj[1]);\n                        sel_str= sel_str.concat(\"###\");\n\t\t\tsel_str= sel_str.concat(curObj[2]);\n                        sel_str= sel_str.concat(\"###\");\n");
      // checkAll sets every row checkbox and every [2] flag to match the header box, keeping the
      // drawn table and _viewObjects in step without a redraw.
      out.write("\t\t\tsel_str= sel_str.concat(curObj[4]);\n\t\t\tsel_str= sel_str.concat(\";\");\n                        if(curObj[2]=='true'){\n                            sel_val=sel_val.concat(curObj[0]);\n                        }\n\n\t}\n\tsel_obj.value=sel_str;\n        if(sel_val==''){\n           alert(\"Please Select atleast One Column\");\n           return  false;\n        }else{\n          \t document.tableview.submit();\n       }\n //alert('sel_str='+sel_str);\n //alert('hide_str='+hide_str);\n}\n\n// For check all option : Sr\nfunction checkAll(){\n  var count = _viewObjects.length;\n  var all = document.getElementById('all');\n  var isChecked = all.checked;\n  if(isChecked){\n    for(i=0 ; i<count ; i++){\n      var obj_true = _viewObjects[i];\n      document.getElementById(obj_true[0] + '_INP').checked = true;\n      obj_true[2] = 'true';\n    }\n  }else{\n    for(i=0 ; i<count ; i++){\n      var obj_false = _viewObjects[i];\n      document.getElementById(obj_false[0] + '_INP').checked = false;\n      obj_false[2] = 'false';\n    }\n  }\n}\n\nfunction allCheck(){\n");
      // allCheck stops at the first unticked row and only ever ticks the header box. moveColumnUp
      // first swaps the [4] fields of the selected entry and its predecessor, then moves the entry
      // up one slot, so [4] stays tied to position. For example, entries at 2 and 3 holding 2 and
      // 3 still hold 2 and 3 after the swap.
      out.write("  var count = _viewObjects.length;\n  for(i=0 ; i<count ; i++){\n      var obj_true = _viewObjects[i];\n      var toCheck = 'Yes';\n      var isChecked = document.getElementById(obj_true[0] + '_INP').checked;\n      if(isChecked == false){\n        toCheck = 'No';\n        break;\n      }\n    }\n  if(toCheck == 'Yes'){\n    document.getElementById('all').checked = true;\n  }\n}\n\nfunction moveColumnUp(){\nif(currentId != null){\nvar obj = document.getElementById(currentId+\"_INP\");\nvar idx = obj.getAttribute(\"index\");\nvar idx_pre=idx-1;\nvar obj_pre=_viewObjects[idx_pre];\nvar obj_curr=_viewObjects[idx];\nif(idx > 0){\n _viewObjects[idx] = new Array(obj_curr[0],obj_curr[1],obj_curr[2],obj_curr[3],obj_pre[4]);\n _viewObjects[idx_pre] = new Array(obj_pre[0],obj_pre[1],obj_pre[2],obj_pre[3],obj_curr[4]);\nvar idxObj = _viewObjects[idx];\n_viewObjects.splice(idx,1); \t\n_viewObjects.splice(idx-1,0,idxObj); \t\ncreateAndShowColumns();\n}\n}\nreturn false;\n}\nfunction moveColumnDown(){\nif(currentId != null){\nvar obj = document.getElementById(currentId+\"_INP\");\n");
      // moveColumnDown mirrors the up move: it parses the index as a base-10 number, does nothing
      // for the last entry, swaps the [4] fields with the next entry and then moves the selected
      // entry one slot down. Both move functions return false so the button does not submit the
      // form.
      out.write("var idx = parseInt(obj.getAttribute(\"index\"),10);;\nvar idx_next=idx+1;\nvar obj_next=_viewObjects[idx_next];\nvar obj_curr=_viewObjects[idx];\nif(idx < _viewObjects.length - 1){\n//\n    _viewObjects[idx] = new Array(obj_curr[0],obj_curr[1],obj_curr[2],obj_curr[3],obj_next[4]);\n    _viewObjects[idx+1]= new Array(obj_next[0],obj_next[1],obj_next[2],obj_next[3],obj_curr[4]); \nvar idxObj = _viewObjects[idx]; \n_viewObjects.splice(idx,1); \t\n_viewObjects.splice(idx+1,0,idxObj); \ncreateAndShowColumns();\n}\n}\nreturn false;\n}\n\n</script>\n");
 // Each of these parameters may be null when absent; they are used for the lookup below and echoed
 // back as hidden fields.
 String reportRequestId = request.getParameter("reportid");
 String actionName=  request.getParameter("actionName");
 String tableId = request.getParameter("tableid");
 String dsName =  request.getParameter("dsname"); 
 String productId = request.getParameter("productId");
 if(actionName !=null){
     // Turns each "@@@" marker back into "&", so "a=1@@@b=2" becomes "a=1&b=2" before the lookup
     // and before it is echoed into the form.
     actionName=actionName.replaceAll("@@@","&");
     }
 ArrayList nameTitleListArray = new ArrayList();
 // The rows come back as String arrays; the loop below reads positions 0 to 3 of each one as name,
 // value, default visibility and the fifth client field.
 nameTitleListArray =CommonReportUtil.setColumnRemoveListForView(reportRequestId,request,productId,actionName);
 
      // The empty ccTable div is filled by createAndShowColumns once initColumnRemove runs at the
      // end of the script block below.
      out.write("\n\n<div id=\"chooserTable\">\n<form name=\"tableview\" action=\"commonColumnRemove.do\" method=\"post\">\n<table border=\"0\" align=\"center\" cellpadding=\"0\" cellspacing=\"0\" class=\"ccListTableInline\"><tr><td width=\"80%\"> <div id='ccTable'></div></td>\n<td class=\"ccMovePanel\"> <table width=\"100%\" border=\"0\" cellspacing=\"1\" cellpadding=\"5\"><tr><td align=\"center\"><button onClick=\"return moveColumnUp()\" value=\"^\" class=\"moveUp\" title=\"Move Up\"></button></td></tr> <tr><td align=\"center\"><button onClick=\"return moveColumnDown()\" value=\"^\" class=\"moveDown\" title=\"Move Down\"></button></td></tr></table></td></tr>\n<script>\nvar list = new Array();\n");
 for(int i=0;i<nameTitleListArray.size();i++){
                                                                                                            String[] str = (String[])nameTitleListArray.get(i);
                                                                                                            // Carriage returns and line feeds are removed from
                                                                                                            // the name before it is sent to the client, where
                                                                                                            // the name also becomes part of element ids.
                                                                                                            str[0]=str[0].replaceAll("\r","");
                                                                                                            str[0]=str[0].replaceAll("\n","");
                                                                                                            String colDefaultView = "false";
                                                                                                            // Only a case-insensitive "true" counts as visible,
                                                                                                            // so "TRUE" gives "true" while null, "yes" or "1"
                                                                                                            // give "false".
                                                                                                            if("true".equalsIgnoreCase(str[2])){
                                                                                                               colDefaultView = "true";
                                                                                                             }
                                                                                                            String displayTitle = "";

                                                                                                            // Both outlet-id column values are shown as "OUTLET
                                                                                                            // ID"; every other value gets its title from
                                                                                                            // CommonReportUtil.getTitleForDisplay.
                                                                                                            if(str[1].equalsIgnoreCase("RETAILOUTLETID")|| str[1].equalsIgnoreCase("RETAIL_OUTLET_ID")){

                                                                                                                 displayTitle = "OUTLET ID";
                                                                                                            }
                                                                                                            else{

                                                                                                                 displayTitle =  CommonReportUtil.getTitleForDisplay(str[1]);
                                                                                                             }

                                                                                                 



      out.write("\n  // list[");
      out.write("','true');\n  list[");
      // Each row becomes a script line such as list[0] = new
      // Array('NAME','value','true','Title','x'), with every text part except the flag passed
      // through escapeJs.
      out.print(i);
      out.write("] = new Array('");
      // Apostrophes in the name become "@#%" before escaping, so the name sent back in VIEW_LIST
      // carries that marker wherever the original had an apostrophe.
      out.print(escapeJs(str[0].replaceAll("'", "@#%")));
      out.write('\'');
      out.write(',');
      out.write('\'');
      out.print(escapeJs(str[1]));
      out.write('\'');
      out.write(',');
      out.write('\'');
      out.print(colDefaultView);
      out.write('\'');
      out.write(',');
      out.write('\'');
      out.print(escapeJs(displayTitle));
      out.write('\'');
      out.write(',');
      out.write('\'');
      out.print(escapeJs(str[3]));
      out.write("');\n");
                                                                              }
      // isInline is false here, so the table is drawn with the select-all header row.
      out.write("\n      initColumnRemove(list, document,false);\n</script>\n\n    ");
// These two hidden fields are written only when the request attribute "cnamelist" is set.
if(request.getAttribute("cnamelist")!=null){
      out.write("\n<input type = \"hidden\" name = \"cnamelist\" value = '");
      out.print( request.getAttribute("cnamelist"));
      out.write("'>\n<input type = \"hidden\" name = \"ctitlelist\" value = '");
      out.print( request.getAttribute("ctitlelist"));
      out.write("'>\n");
}
      out.write("\n");
      out.write("\n");
 String buttonSave = Lang.get("reports.button.save"); 
 String buttonCancel = Lang.get("reports.button.cancel"); 
      // The hidden fields send the same report context back with the save post; a missing
      // parameter makes escapeAttribute return null, which the writer prints as the text "null".
      out.write("\n\n<input type = \"hidden\" name = \"reportid\" value = '");
      out.print( escapeAttribute(reportRequestId) );
      out.write("'>\n<input type = \"hidden\" name = \"actionName\" value = '");
      out.print( escapeAttribute(actionName));
      out.write("'>\n<input type = \"hidden\" name = \"tableid\" value = '");
      out.print( escapeAttribute(tableId));
      out.write("'>\n<input type = \"hidden\" name = \"dsname\" value = '");
      out.print( escapeAttribute(dsName) );
      out.write("'>\n<input type = \"hidden\" name = \"productId\" value = '");
      out.print( escapeAttribute(productId) );
      // VIEW_LIST starts empty and is filled by getColumnValue just before the form is submitted.
      out.write("'>\n<input type = \"hidden\" id=\"VIEW_LIST\" name=\"VIEW_LIST\" value=\"\">\n<input type = \"hidden\" id=\"HIDE_LIST\" name=\"HIDE_LIST\" value=\"\">\n<tr><td colspan=\"2\" class=\"ccBtnPanel\"> <input name=\"button\" type=\"button\" class=\"formStylebuttonAct\" value=\"");
      out.print(buttonSave);
      out.write("\" onClick=\"return getColumnValue('VIEW_LIST','HIDE_LIST');\">\n<input name=\"Submit2\" type=\"button\" class=\"formStylebuttonAct\" value=\"");
      out.print(buttonCancel);
      // Cancel closes the settingsDiv dialog through the parent window's jQuery without posting
      // anything.
      out.write("\" onClick=\"window.parent.jQuery('#settingsDiv').dialog('close');\"> </td></tr></table></form></div>\n");
    }catch (java.lang.Throwable t) {
      // SkipPageException just ends the page. Any other error discards the buffered output if
      // nothing is committed yet, or flushes it if it is, then hands the error to the page
      // context, which forwards to errorpage.jsp.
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
      // Runs on every path, including the early returns after a tag asked to skip the page.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  // Escapes a value for output inside a quoted script string; null stays null.
  private static String escapeJs(String value) {
    if (value == null) {
      return null;
    }
    StringBuilder escaped = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char ch = value.charAt(i);
      if (ch == '\\' || ch == '\'' || ch == '"' || ch == '<' || ch == '>' || ch == '&' || ch < 0x20 || ch == 0x2028 || ch == 0x2029) {
        escaped.append(String.format("\\u%04x", (int) ch));
      } else {
        escaped.append(ch);
      }
    }
    return escaped.toString();
  }

  // Escapes a value for use inside a quoted HTML attribute; null is passed through unchanged
  private static String escapeAttribute(String value) {
    if (value == null) {
      return null;
    }
    StringBuilder escaped = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char ch = value.charAt(i);
      // All five HTML-special characters are encoded, for example a"b becomes a&quot;b; the single
      // quote matters most because this page wraps attribute values in single quotes.
      switch (ch) {
        case '&':
          escaped.append("&amp;");
          break;
        case '<':
          escaped.append("&lt;");
          break;
        case '>':
          escaped.append("&gt;");
          break;
        case '"':
          escaped.append("&quot;");
          break;
        case '\'':
          escaped.append("&#39;");
          break;
        default:
          escaped.append(ch);
      }
    }
    return escaped.toString();
  }

  /**
   * Borrows a rewrite tag from the pool, points it at the portal stylesheet and writes the
   * resulting URL. It returns true only when doEndTag returns SKIP_PAGE, and the finally block
   * returns the tag to the pool even if a tag call throws.
   */
  private boolean _jspx_meth_html_rewrite_s3_0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  html:rewrite
    org.apache.struts.taglib.html.RewriteTag _jspx_th_html_rewrite_s3_0 = (org.apache.struts.taglib.html.RewriteTag) _jspx_tagPool_html_rewrite_s3.get(org.apache.struts.taglib.html.RewriteTag.class);
    try {
      _jspx_th_html_rewrite_s3_0.setPageContext(_jspx_page_context);
      _jspx_th_html_rewrite_s3_0.setParent(null);
      _jspx_th_html_rewrite_s3_0.setPage("/css/aqua/portalStyle.css");
      int _jspx_eval_html_rewrite_s3_0 = _jspx_th_html_rewrite_s3_0.doStartTag();
      if (_jspx_th_html_rewrite_s3_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } finally {
      _jspx_tagPool_html_rewrite_s3.reuse(_jspx_th_html_rewrite_s3_0);
    }
    return false;
  }

  /**
   * Used for the "EP" theme; it works like the "CP" helper above, with its own pooled tag instance
   * and the same skip-page result.
   */
  private boolean _jspx_meth_html_rewrite_s3_1(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  html:rewrite
    org.apache.struts.taglib.html.RewriteTag _jspx_th_html_rewrite_s3_1 = (org.apache.struts.taglib.html.RewriteTag) _jspx_tagPool_html_rewrite_s3.get(org.apache.struts.taglib.html.RewriteTag.class);
    try {
      _jspx_th_html_rewrite_s3_1.setPageContext(_jspx_page_context);
      _jspx_th_html_rewrite_s3_1.setParent(null);
      _jspx_th_html_rewrite_s3_1.setPage("/css/aqua/portalStyle.css");
      int _jspx_eval_html_rewrite_s3_1 = _jspx_th_html_rewrite_s3_1.doStartTag();
      if (_jspx_th_html_rewrite_s3_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } finally {
      _jspx_tagPool_html_rewrite_s3.reuse(_jspx_th_html_rewrite_s3_1);
    }
    return false;
  }

  /**
   * Borrows a logic:present tag that tests for an attribute named "closeWindow". When it is found,
   * the body script runs: it alerts, calls parent.pageButton(-1) and closes the dialog. The body
   * repeats only while doAfterBody returns EVAL_BODY_AGAIN, and a true result means skip the rest
   * of the page.
   */
  private boolean _jspx_meth_logic_present_0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  logic:present
    org.apache.struts.taglib.logic.PresentTag _jspx_th_logic_present_0 = (org.apache.struts.taglib.logic.PresentTag) _jspx_tagPool_logic_present_name.get(org.apache.struts.taglib.logic.PresentTag.class);
    try {
      _jspx_th_logic_present_0.setPageContext(_jspx_page_context);
      _jspx_th_logic_present_0.setParent(null);
      _jspx_th_logic_present_0.setName("closeWindow");
      int _jspx_eval_logic_present_0 = _jspx_th_logic_present_0.doStartTag();
      if (_jspx_eval_logic_present_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          out.write("\n    <script>\n    \t\talert('Saved Successfully'); \n\t\t    parent.pageButton(-1);\n            window.parent.jQuery(\"#settingsDiv\").dialog(\"close\");\n    </script>\n");
          int evalDoAfterBody = _jspx_th_logic_present_0.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_logic_present_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } finally {
      _jspx_tagPool_logic_present_name.reuse(_jspx_th_logic_present_0);
    }
    return false;
  }
}
