/*
 * Serves the compose-email page as a servlet. It admits only GET, POST and HEAD requests, plus
 * error dispatches. It writes the page's HTML and browser script, and fills the form fields from
 * request attributes and a form bean through pooled tag handlers. It ends with script that adds
 * attachment rows and, when an existing mail is opened, switches the form to a read-only view. Tag
 * handler pools are created once in _jspInit, shared by every request and released in _jspDestroy.
 * Each private writer helper returns true when its tag ends the page, and _jspService then returns
 * at once, skipping all later output.
 */
package org.apache.jsp.common.pages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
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
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.JspTag;
import javax.servlet.jsp.tagext.Tag;

import net.fckeditor.tags.EditorTag;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.InstanceManagerFactory;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceImports;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.struts.taglib.html.FormTag;
import org.apache.struts.taglib.html.RewriteTag;
import org.apache.taglibs.standard.tag.el.core.OutTag;
import org.apache.tomcat.InstanceManager;

/**
 * Page servlet whose container-facing hooks report its dependency and import sets and lazily build
 * the expression factory and instance manager; _jspInit has to run before _jspService so that the
 * tag pools exist.
 */
public final class composemail_jsp extends HttpJspBase implements JspSourceDependent, JspSourceImports {
    /**
     * Shared factory used to obtain and release the per-request PageContext and to reach the
     * application context that supplies the EL expression factory.
     */
    private static final JspFactory jspFactory = JspFactory.getDefaultFactory();

    /**
     * Resources this page depends on, each keyed by location and paired with a long value; filled
     * only in the static block and returned as is by getDependants.
     */
    private static Map<String, Long> _jspx_dependants;

    /**
     * Package imports reported through getPackageImports; filled once in the static block and
     * never changed afterwards.
     */
    private static final Set<String> _jspx_imports_packages;

    /**
     * Fully qualified class imports reported through getClassImports; fixed once class
     * initialization finishes.
     */
    private static final Set<String> _jspx_imports_classes;

    static {
        _jspx_dependants = new HashMap<String, Long>(4);
        _jspx_dependants.put("file:/mnt/BuildHDD/home/build/build/raymedihq/thirdparty_packages/fckeditor/fckeditor-java-core.jar", Long
                .valueOf(1224227094000L));
        _jspx_dependants
                .put(
                        "jar:file:/mnt/BuildHDD/home/build/build/raymedihq/thirdparty_packages/displaytag/displaytag.jar!/META-INF/displaytag-11.tld",
                        Long.valueOf(1104922082000L));
        _jspx_dependants
                .put(
                        "jar:file:/mnt/BuildHDD/home/build/build/raymedihq/thirdparty_packages/fckeditor/fckeditor-java-core.jar!/META-INF/FCKeditor.tld",
                        Long.valueOf(1223896826000L));
        _jspx_dependants.put("file:/mnt/BuildHDD/home/build/build/raymedihq/thirdparty_packages/displaytag/displaytag.jar", Long
                .valueOf(1117705739000L));
        _jspx_imports_packages = new HashSet<String>();
        _jspx_imports_packages.add("javax.servlet");
        _jspx_imports_packages.add("javax.servlet.http");
        _jspx_imports_packages.add("javax.servlet.jsp");
        _jspx_imports_classes = new HashSet<String>();
        _jspx_imports_classes.add("com.rennero.raymedi.common.util.WebUtil");
        _jspx_imports_classes.add("com.rennero.raymedi.common.util.CommonUtil");
        _jspx_imports_classes.add("java.util.ArrayList");
    }

    /**
     * Returns the static map itself rather than a copy, so every caller sees the same entries put
     * in the static block.
     */
    public final Map<String, Long> getDependants() {
        return _jspx_dependants;
    }

    public final Set<String> getPackageImports() {
        return _jspx_imports_packages;
    }

    public final Set<String> getClassImports() {
        return _jspx_imports_classes;
    }

    /**
     * Both lazily built fields are volatile so that the double-checked locking below publishes a
     * fully built object; a thread that reads a non-null value without taking the lock still sees
     * it complete.
     */
    private volatile ExpressionFactory _el_expressionfactory;

    private volatile InstanceManager _jsp_instancemanager;

    /**
     * Builds the expression factory on first use. The unlocked null test skips the lock once the
     * field is set, and the second test inside synchronized(this) stops two racing threads from
     * both assigning. Example: threads A and B both see null, A takes the lock and assigns, then B
     * enters, sees non-null and returns A's factory.
     */
    public final ExpressionFactory _jsp_getExpressionFactory() {
        if (_el_expressionfactory == null) {
            synchronized (this) {
                if (_el_expressionfactory == null) {
                    _el_expressionfactory = jspFactory.getJspApplicationContext(getServletConfig().getServletContext())
                            .getExpressionFactory();
                }
            }
        }
        return _el_expressionfactory;
    }

    /**
     * Same double-checked pattern as the expression factory, here taking the instance manager for
     * this servlet's config.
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
     * Pools of reusable tag handlers, one per tag-and-attribute combination used on the page; the
     * two c:out pools differ only in whether escapeXml is set. Every pool field is null until
     * _jspInit runs.
     */
    private TagHandlerPool _jspx_tagPool_c_out_value;

    /**
     * Pool for the Struts rewrite tag, drawn on only by writeImportServletLink.
     */
    private TagHandlerPool _jspx_tagPool_bean_rewrite_page;

    private TagHandlerPool _jspx_tagPool_html_form_styleId_onsubmit_method_enctype_action;

    private TagHandlerPool _jspx_tagPool_FCK_editor_value_height_width_instanceName;

    private TagHandlerPool _jspx_tagPool_c_out_value_escapeXml;

    /**
     * Creates all five pools from the servlet config; the form block and every writer helper take
     * handlers from these fields, so this has to run before any request is served.
     */
    public final void _jspInit() {
        _jspx_tagPool_c_out_value = TagHandlerPool.getTagHandlerPool(getServletConfig());
        _jspx_tagPool_bean_rewrite_page = TagHandlerPool.getTagHandlerPool(getServletConfig());
        _jspx_tagPool_html_form_styleId_onsubmit_method_enctype_action = TagHandlerPool
                .getTagHandlerPool(getServletConfig());
        _jspx_tagPool_FCK_editor_value_height_width_instanceName = TagHandlerPool
                .getTagHandlerPool(getServletConfig());
        _jspx_tagPool_c_out_value_escapeXml = TagHandlerPool.getTagHandlerPool(getServletConfig());
    }

    /**
     * Releases every pool; the fields still refer to the released pools afterwards, so no request
     * may be served after this.
     */
    public final void _jspDestroy() {
        _jspx_tagPool_c_out_value.release();
        _jspx_tagPool_bean_rewrite_page.release();
        _jspx_tagPool_html_form_styleId_onsubmit_method_enctype_action.release();
        _jspx_tagPool_FCK_editor_value_height_width_instanceName.release();
        _jspx_tagPool_c_out_value_escapeXml.release();
    }

    /**
     * Renders one request in a fixed order: method check, page context setup, head script, status
     * messages, the import pop-up with its own upload form, the main form with its fields, then
     * trailing scripts. The trailing order matters because later script reads elements and
     * counters that earlier script sets. A true result from any helper stops the output right
     * there.
     */
    public final void _jspService(final HttpServletRequest request, final HttpServletResponse response)
            throws IOException, ServletException {

        // Allowed methods are compared case-sensitively, and an error dispatch passes whatever its
        // method is. Any other request gets a 405 and nothing else is written.
        String method = request.getMethod();
        if (!"GET".equals(method) && !"POST".equals(method) && !"HEAD".equals(method)
                && !DispatcherType.ERROR.equals(request.getDispatcherType())) {
            response.sendError(405, "JSPs only permit GET POST or HEAD");
            return;
        }

        final PageContext pageContext;
        JspWriter out = null;
        JspWriter _jspx_out = null;
        PageContext _jspx_page_context = null;

        try {
            response.setContentType("text/html");
            // The arguments ask for no error page URL, a required session, an 8192-character
            // buffer and auto-flush. The buffer matters in the catch block below, which can
            // discard only output that has not yet been flushed.
            pageContext = _jspx_page_context = jspFactory.getPageContext(this, request, response, null, true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

            out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n<!-- \n<script language=\"JavaScript1.2\" src=\"../js/calendar.js\"></script>\n<script language=\"JavaScript1.2\" src=\"../js/calendar-en.js\"></script>\n<script language=\"JavaScript1.2\" src=\"../js/calendar-setup.js\"></script>\n -->\n\n");
            // the page's common scripts (trim), as the report pages load them
            out.write("<script type=\"text/javascript\" src=\"js/general.js\"></script>\n");
            out.write("\n\n<script>\nvar isSavedMail = false;\n");

            // Any non-null savedmail attribute, whatever its value, writes the line that sets
            // isSavedMail to true inside the script just opened.
            if (request.getAttribute("savedmail") != null) {

                out.write("\n\tisSavedMail = true;\n");

            }

            out.write("\n\n\nfunction validateEmail(str) {\n    var re=new RegExp( /^\\w+((-\\w+)|(\\.\\w+))*\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$/ );\n    return re.test(str);  \n}\n\n\nfunction arrangeEmailids(obj) {\n\n\tvar emailids = obj.value.split(',');\n\tvar str = \"\";\n\t\n\tif(obj.value=='') {\n\t alert(\"invalid email id\");\n\t return false;\n\t}\n\t\n\tfor(var k =0;k<emailids.length; k++) {\n\n\t  var tmp = trim(emailids[k]);\n\t  if(tmp!=''){\n\t\t  if(validateEmail(tmp)==false) {\n\t\t        \n\t\t        alert ( \"Invalid email address\" );\n\t\t\t    return false;\n\t\t\t    \n\t\t  } else {\n\t\t  \n\t\t     if(str==\"\")  str = tmp;\n\t\t     else  str = str + \",\" + tmp; \n\t\t     \n\t\t  }\n\t  }\n\n\t}\n\t\n\t //alert(str);\n\t \n\t obj.value = str;\n\t return true;\n\t \n}\n\n\n\tvar nMaxRows = 5;\n\tvar nRowCount = 0;\n\tvar nRowIndex = 0;\n\tvar filePath = ''; \n\tfunction importAddrPopup()\t{\n\t\tshowMessager(\"sf_user_messager\");\n\t}\n\tfunction duplicateCheck()\t{\n\t\tvar arr = document.getElementById('inputTable').getElementsByTagName('input');\n\t\t//alert(\"duplicateCheck()\");\n\t\tfor(i=0;i<arr.length;i++)\t{\n\t\t\tfor(j=(i+1);j<arr.length;j++)\t{\n");
            // duplicateCheck reduces every input in inputTable to its base name by turning
            // backslashes into slashes and keeping the text after the last slash, then compares
            // each pair once; blank names never match. Example: "C:\a\r.pdf" and "D:/b/r.pdf" both
            // become "r.pdf", so saveMail alerts instead of submitting. Otherwise saveMail sets
            // sendhidden to Save and then calls submitAction.
            out.write("\t\t\t\tvar file1 =  document.getElementById(arr[i].id).value;\n\t\t\t\tfile1 = file1.replace(/\\\\/g,'/');\n\t\t\t\tfile1 = file1.substring(file1.lastIndexOf('/')+1);\n\t\t\t\t\n\t\t\t\tvar file2 =  document.getElementById(arr[j].id).value;\n\t\t\t\tfile2 = file2.replace(/\\\\/g,'/');\n\t\t\t\tfile2 = file2.substring(file2.lastIndexOf('/')+1);\n\t\t\t\t\n\t\t\t\t//alert(\"File name : \" + file1 +\" \" + file2);\n\t\t\t\tif(file1 != '' && file2!='' && file1 == file2)\t{\n\t\t\t\t\treturn true;\n\t\t\t\t}\n\t\t\t}\n\t\t}\n\t\treturn false;\n\t}\n\tfunction saveMail()\t{\n\t\tif(duplicateCheck() == true)\t{\n\t\t\talert(\"Please avoid duplicate file names in attachment\");\n\t\t} else {\n\t\t\tdocument.getElementById(\"sendhidden\").value = 'Save';\n\t\t\tdocument.getElementById(\"checksave\").value = checkSavedMail();\n\t\t\t submitAction();\n\t\t}\n\t}\n\t\n\tfunction sendMail()\t{\n\t\tvar toval = document.getElementById(\"importlisttd\").style.display;\n\t\tvar toidObj = document.getElementById(\"toid\");\n\t\tif(document.getElementById(\"fromid\").value == \"\")\t{\n\t\t\talert(\"From address is required\");\n\t\t\tdocument.getElementById(\"fromid\").focus();\n");
            // sendMail checks in a fixed order and stops at the first failure: an empty From, the
            // "(Not Configured)" From placeholder, the To list, an empty Subject, duplicate
            // attachment names. The To list is validated and rewritten only while the
            // imported-address row is hidden. If every check passes and the schedule time is
            // empty, the mail is sent at once, with sendhidden set to "send" and mailid cleared.
            out.write("\t\t}else if(document.getElementById(\"fromid\").value == \"(Not Configured)\")\t{\n\t\t\talert(\"From address is not Configured, To configure goto Admin -> Main Configuration\");\n\t\t\tdocument.getElementById(\"fromid\").focus();\n\t\t//} else if(toidObj.value == \"\" && toval == 'none')\t{\n\t\t//\talert(\"To address is required\");\n\t\t//\tdocument.getElementById(\"toid\").focus();\n\t\t} else if(toval == 'none' && arrangeEmailids(toidObj)==false )\t{\n\t\t\t//alert(\"Invalid email address\");\n\t\t\t//if(arrangeEmailids(document.getElementById(\"toid\")))\n\t\t\tdocument.getElementById(\"toid\").focus();\n\t\t} else if(document.getElementById(\"subject\").value == \"\")\t{\n\t\t\talert(\"Subject is required\");\n\t\t\tdocument.getElementById(\"subject\").focus();\n\t\t} else if(duplicateCheck() == true)\t{\n\t\t\talert(\"Please avoid duplicate file names in attachment\");\n\t\t} else if(document.getElementById(\"scheduletime\").value == '')\t{\n\t\t\tdocument.getElementById(\"mailid\").value = '';\n\t\t\tdocument.getElementById(\"sendhidden\").value = 'send';\n\t\t\tsubmitAction();\n\t\t} else {\n\t\t\tdocument.getElementById(\"mailid\").value = '';\n");
            // With a schedule time set, sendhidden becomes Schedule and the time is parsed with
            // new Date; a time at or before now alerts instead of submitting. saveAsMail sets
            // saveasflag to Y only when no import file path is kept, that is, the path is empty or
            // "removed". forwardMail clears sendhidden and sets forwardflag to 1. All three then
            // go through submitAction.
            out.write("\t\t\tdocument.getElementById(\"sendhidden\").value = 'Schedule';\n\t\t\tvar schDate = new Date(document.getElementById(\"scheduletime\").value);\n\t\t\t\n//\t\t\talert(schDate + \"<- & ->\" +Date.parse(new Date()));\n\t\t\tif(schDate <= Date.parse(new Date()))\t{\n\t\t\t\talert(\"Scheduled time should be greater than the current time\");\n\t\t\t} else {\n\t\t\t\tsubmitAction();\n\t\t\t}\n\t\t}\n\t}\n\t\n\tfunction saveAsMail()\t{\n\t\tif(duplicateCheck() == true)\t{\n\t\t\talert(\"Please avoid duplicate file names in attachment\");\n\t\t} else {\t\t\t\n\t\t\tdocument.getElementById(\"sendhidden\").value = 'Save';\n\t\t\tif(document.getElementById(\"importfilepath\").value == '' || document.getElementById(\"importfilepath\").value == 'removed')\t{\n\t\t\t\tdocument.getElementById(\"saveasflag\").value = 'Y';\n\t\t\t}\n//\t\t\talert(\"Mail ID : \"+document.getElementById(\"mailid\").value);\n\t\t\tsubmitAction();\n\t\t}\t\n\t}\n\n\tfunction forwardMail()\t{\n\t\tdocument.getElementById(\"sendhidden\").value = '';\n\t\tdocument.getElementById(\"forwardflag\").value = '1';\n\t\tsubmitAction();\n\t}\n\t\n\tfunction submitAction()\t{\n/*\t\ttry\t{\n\t\t\tvar obj = document.getElementById(\"addrList\");\n");
            // submitAction records the surviving attachments in checksave, clears the form's
            // onsubmit (which the form tag sets to "return false;") and calls submit directly.
            // checkSavedMail joins the name of every link in inputTable that is not coloured red,
            // which leaves out the remove links; two saved files "p/x.txt" and "p/y.txt" give
            // "p/x.txt|p/y.txt|". addAttachmentRow allows at most nMaxRows live rows. nRowCount
            // counts the live rows while nRowIndex only grows, so row ids stay unique.
            out.write("\t\t\tfor(var j=0;j<obj.length;j++) {\n\t\t\t\tobj.options[j].selected = 'true';\n\t\t\t}\n\t\t} catch(e)\t{}*/\n\t\tdocument.getElementById(\"checksave\").value = checkSavedMail();\n\t\tdocument.getElementById(\"mailform\").onsubmit='';\n//               alert( document.getElementById(\"mailform\").action );\n\t\tdocument.getElementById(\"mailform\").submit();\n\t}\n\t\n\tfunction checkSavedMail()\t{\n\t\tvar arr = document.getElementById('inputTable').getElementsByTagName('a');\n\t\tvar result = '';\n\t\tfor(i=0;i<arr.length;i++)\t{\n\t\t\tif(arr[i].style.color != 'red')\t{\n\t\t\t\tresult = result + arr[i].name + \"|\";\n\t\t\t}\n\t\t}\n\t\treturn result;\n\t}\n\t\n\tfunction addAttachmentRow(value,filename)\t\t{\n\t\tif(nRowCount<nMaxRows)\t{\n\t\t\tnRowCount ++;\n\t\t\tnRowIndex ++;\n\t\t\tvar tBody = document.getElementById('inputTable').getElementsByTagName('tbody')[0];\n\t\t\ttry\t{\n\t\t\t\tvar child = document.getElementById('temp');\n\t\t\t\ttBody.removeChild(child);\n\t\t\t} catch(err) {\n\t\t\t}\n\t\t\t\n\t\t\tvar tRow = document.createElement('tr');\n\t\t\ttRow.id = 'tRow' + nRowIndex;\n\t\t\tvar tData = document.createElement('td');\n");
            // An empty value adds a file input named attachments[n] for a new upload. A non-empty
            // value adds a link whose name and href are the stored path and whose text is the file
            // name; checkSavedMail later collects these links. Example: adding three rows,
            // removing the second and adding again gives row id tRow4 while nRowCount is 3.
            out.write("\t\t\tif(value == '')\t{\n\t\t\t\tvar fileAttachment = document.createElement('input');\n\t\t\t\tfileAttachment.type = 'file';\n\t\t\t\tfileAttachment.size = '70'\n\t\t\t\tfileAttachment.name = 'attachments['+nRowIndex+']';\n\t\t\t\tfileAttachment.id = 'attachments' + nRowIndex;\n\t\t\t\tfileAttachment.className = 'formStylebutton';\n\t\t\t\ttData.appendChild(fileAttachment);\n\t\t\t} else {\n\t\t\t\tvar linkAttach = document.createElement('a');\n\t\t\t\tlinkAttach.name = value;\n\t\t\t\tlinkAttach.id = 'linkAttach' + nRowIndex;\n\t\t\t\tlinkAttach.href = value ;\n\n\t\t\t\tlinkAttach.appendChild(document.createTextNode(filename));\n\t\t\t\ttData.appendChild(linkAttach);\n\t\t\t}\n\t\t\t\n\t\t\ttData.appendChild(document.createTextNode(\"   \"));\n\t\t\t\n\t\t\tvar btnRemove = document.createElement('a');\n\t\t\tbtnRemove.name = 'linkRemove' + nRowIndex;\n\t\t\tbtnRemove.id = 'linkRemove' + nRowIndex;\n\t\t\tbtnRemove.style.color = 'red';\n\t\t\tbtnRemove.style.textDecoration='none';\n\t\t\t\n\t\t\tbtnRemove.onmouseover = function(){\n\t\t\t\tbtnRemove.style.textDecoration='underline';\n\t\t\t}\n\t\t\t\n\t\t\tbtnRemove.onmouseout = function() {\n");
            // Each remove link calls removeAttachmentRow with its own row id, captured in the
            // closure. Removal lowers the count, and if no row is left an empty file row is added,
            // so the table does not stay empty. A sixth row is refused with an alert.
            out.write("\t\t\t\tbtnRemove.style.textDecoration='none';\n\t\t\t}\n\t\t\tbtnRemove.style.fontWeight = 'bolder';\n\t\t\tbtnRemove.appendChild(document.createTextNode('[X]'));\n\t\t\t\n\t\t\tbtnRemove.href ='javascript:void(0);';\n\t\t\tbtnRemove.title = 'Remove attachment';\n\t\t\tbtnRemove.onclick = function(){\n\t\t\t\tremoveAttachmentRow(tRow.id);\n\t\t\t}\n\t\t\ttData.appendChild(btnRemove);\n\t\t\t\n\t\t\ttRow.appendChild(tData);\n\t\t\t\n\t\t\ttBody.appendChild(tRow);\n\t\t} else {\n\t\t\talert(\"Maximum five attachments can be uploaded\");\n\t\t}\n\t}\n\t\n\tfunction removeAttachmentRow(tRowId)\t{\n\t\tvar tBody = document.getElementById('inputTable').getElementsByTagName('tbody')[0];\n\t\ttry\t{\n\t\t\tvar child = document.getElementById(tRowId);\n\t\t\ttBody.removeChild(child);\n\t\t\tnRowCount--;\n\t\t} catch(err) {\n\t\t}\n\t\tif(nRowCount<1)\t\t{\n\t\t\taddAttachmentRow('','');\n\t\t}\n\t\t/*else {\n\t\t\tvar tBody = document.getElementById('inputTable').getElementsByTagName('tbody')[0];\n\t\t\ttry\t{\n\t\t\t\tdocument.getElementById(tRowId).value = '';\n\t\t\t} catch(err) {\n\t\t\t}\t\t\n\t\t}*/\n\t}\n\t\n\tfunction displayFileSize(file)\t{\n//\t\talert('Size of the image : '+file.filesize);\n");
            // closeImportAddr copies the path returned by the last file import into importfilepath
            // and records the database checkbox as importdb Y or N, then hides the pop-up.
            // clearSetting empties the schedule time and re-enables the import controls.
            out.write("\t}\n\tfunction closeImportAddr() {\n\t\tif(filePath != '')\t{\n\t\t\t$('importfilepath').value = filePath;\n\t\t}\n\t\t\n\t\tvar check = $(\"impcheck\");\n\t\t\n\t\tif(check.checked == true)\t{\n\t\t\t$(\"importdb\").value = \"Y\"; \n\t\t} else {\n\t\t\t$(\"importdb\").value = \"N\";\n\t\t}\n\t  $('sf_import_address').style.display='none';\n\t  $('sf_import_address_frame').style.display='none';\n\t}\n\t\n\tfunction openImportAddr() {\n\t  $('sf_import_address').style.display='';\n\t  $('sf_import_address_frame').style.display='';\n\t}\n\t\n\tfunction viewSetting(flag)\t{\n\t\tif(flag == true)\t{\n\t\t\tdocument.getElementById(\"mailsetting\").style.display = '';\n\t\t\tdocument.location.href = \"#Setting\"; \n\t\t} else {\n\t\t\tdocument.getElementById(\"mailsetting\").style.display = 'none';\n\t\t}\n\t}\n\t\n\tfunction clearSetting()\t{\n\t\tdocument.getElementById(\"scheduletime\").value = '';\n\t\tdocument.getElementById(\"fileimptdb\").disabled = false;\n\t\tdocument.getElementById(\"impcheck\").disabled = false;\n\t\tdocument.getElementById(\"newscheck\").disabled = false;\n\t\tdocument.getElementById(\"btnimptfile\").disabled = false;\n");
            out.write("\t}\n\t\n\t\n</script>\n");

            // The mailStatus attribute picks one plain-text message: "1" reports success, "2" a
            // failed save, and any other non-null value a failed send. The test uses equals on the
            // attribute, so only a String "1" or "2" matches the first two cases.
            if (request.getAttribute("mailStatus") != null) {
                if (request.getAttribute("mailStatus").equals("1")) {
                    out.write("\n\t\tProcess completed successfully...\n");
                } else if (request.getAttribute("mailStatus").equals("2")) {
                    out.write("\n\t\tFailed to save mail...\n");
                } else {
                    out.write("\n\t\tFailed to send mail...\n");
                }
            }
            out.write("\n\n");
            // A success request parameter, whatever its value, writes a hidden message block and a
            // script call that shows it.
            if (request.getParameter("success") != null) {
                out.write("\n<div id=\"sf_user_messager_data\"  style=\"display:none;\">\n<table border=\"0\" class=\"errorMessage\" style=\"text-align:center;\" cellpadding=\"0\" cellspacing=\"0\" width=\"100%\">\n        <tr>\n            <td>Process completed successfully</td>\n        </tr>\n</table>\n</div>\n<script>\n showMessager('sf_user_messager'); \n</script>\n");
            }
            // The context path is written inside an HTML comment, so it reaches the page source
            // but is not displayed.
            out.write("\n\n<!-- ");

            if (writeContextPath(_jspx_page_context))
                return;

            // The import pop-up holds a second, separate multipart form. vaidateImport lets it
            // submit only when the database box is checked or a file is chosen.
            out.write(" --> \n\n<script>\nfunction vaidateImport()\t{\n\tif(document.getElementById('impcheck').checked == true || document.getElementById('fileimptdb').value != '')\t{\n\t\treturn true;\n\t} else {\t\t\n\t\talert('Failed  to import');\n\t\treturn false;\n\t}\n}\n</script>\n<div id=\"sf_import_address\"  style=\"display:none;position:absolute;left:300px;top:140px;z-index:5;\">\n<IFRAME  id=\"sf_import_address_frame\"  style=\"z-index:-1; position:absolute;\" width=\"460\" height=\"320\" src=\"#\" frameborder=\"0\">\n</IFRAME>\n<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"460px\" height=\"320px\" style=\"background-color: white; border: 1px solid gray;\"  >\n\t\t<tr><td colspan=\"3\" align=\"center\" valign = \"top\">\n\t\t\t<table border=\"0\" cellpadding=\"0\"  cellspacing=\"0\" width=\"100%\" >\n\t\t\t\t<tr>\n\t\t\t\t\t<td class=\"boxCE\" valign=\"top\">Message</td>\n\t\t\t\t</tr>\n\t\t\t</table>\n\t\t</td>\n\t\t</tr>\n\t\t<tr>\n\t\t\n\t\t\t<td valign=\"top\">\n\t\t\t\t<form action=\"");

            // The import form's action URL is written in the middle of the attribute, so the text
            // written before and after this call has to stay paired.
            if (writeImportServletLink(_jspx_page_context))
                return;

            // The import form submits through AIM.submit, defined at the end of the page, which
            // retargets it at a hidden frame so the page itself is not replaced; the result comes
            // back to completeCallback.
            out
                    .write("\"  method=\"post\" \n\t\t\t\t\t onsubmit=\"return AIM.submit(this, {'onStart' : startCallback, 'onComplete' : completeCallback})\"   enctype=\"multipart/form-data\" >\n\t\t\t\t\t<table border=\"0\" cellpadding=\"0\"  cellspacing=\"5\">\n\t\t\t\t\t\t<tr>\n\t\t\t\t\t\t\t<td >Newsletter Ids Only:</td> \n\t\t\t\t\t\t\t<td >\n\t\t\t\t\t\t\t<input type=\"checkbox\" name=\"newscheck\" id=\"newscheck\" />\n\t\t\t\t\t\t\t</td>\n\t\t\t\t\t\t</tr>\t\t\n\t\t\t\t\t\t\n\t\t\t\t\t\t<tr>\n\t\t\t\t\t\t\t<td >Import address from database :</td> \n\t\t\t\t\t\t\t<td >\n\t\t\t\t\t\t\t<input type=\"checkbox\" name=\"impcheck\" id=\"impcheck\" /> \n\t\t\t\t\t\t\t</td>\n\t\t\t\t\t\t</tr>\n\t\t\t\t\t\t\t\t\n\t\t\t\t\t\t<tr>\n\t\t\t\t\t\t\t<td >Import address from file :</td>\n\t\t\t\t\t\t\t<td ><input type=\"file\" size=\"30\" name=\"fileimptdb\" id=\"fileimptdb\" /></td>\n\t\t\t\t\t\t</tr>\n\t\t\t\t\t\t<tr><td colspan=\"2\" align=\"center\">\n\t\t\t\t\t\t\t<input type=\"submit\" class=\"formStylebutton\" name=\"btnimptfile\" id=\"btnimptfile\" value=\"Import\" onclick=\"return vaidateImport()\"/>\n\t\t\t\t\t\t\t<input type=\"reset\" class=\"formStylebutton\" name=\"clearfile\" id=\"clearfile\" value=\"Delete\" onclick=\"clearData()\"/>\n\t\t\t\t\t\t\t<input  type=\"button\" name=\"ok\" class=\"formStylebutton\" id=\"ok\" value=\"Close\" onclick=\"closeImportAddr()\">\n");
            out
                    .write("\t\t\t\t\t\t</td></tr>\n\t\t\t\t\t</table>\n\t\t\t\t</form>\n\t\t\t</td>\n\t\t</tr>\n\t\t<tr><td><div id=\"dbresdisplay\"> </div></td></tr>\n\t\t<tr><td><div id=\"display\"> </div></td></tr>\n</table>\n</div> \n\n\n");
            {
                // The main form handler comes from its pool with the page context and no parent.
                // It gets the action "composemail", the id mailform and multipart encoding, and
                // its onsubmit is "return false;" so a plain submit is blocked and the script
                // submits the form itself. The finally block returns the handler to its pool even
                // when a helper ends the page.
                FormTag _jspx_th_html_form_0 = (FormTag) _jspx_tagPool_html_form_styleId_onsubmit_method_enctype_action
                        .get(FormTag.class);
                try {
                    _jspx_th_html_form_0.setPageContext(_jspx_page_context);
                    _jspx_th_html_form_0.setParent(null);
                    _jspx_th_html_form_0.setAction("composemail");
                    _jspx_th_html_form_0.setStyleId("mailform");
                    _jspx_th_html_form_0.setOnsubmit("return false;");
                    _jspx_th_html_form_0.setMethod("post");
                    _jspx_th_html_form_0.setEnctype("multipart/form-data");
                    // When doStartTag does not skip the body, the body is written and doAfterBody
                    // decides whether to repeat it; any value other than EVAL_BODY_AGAIN ends the
                    // loop after one pass.
                    int _jspx_eval_html_form_0 = _jspx_th_html_form_0.doStartTag();
                    if (_jspx_eval_html_form_0 != Tag.SKIP_BODY) {
                        do {
                            out
                                    .write("\n\t<br/>\n\t<table border =\"0\" cellspacing=\"0\" cellpadding=\"0\" style=\"border: 1px solid gray\" width=\"750\" height=\"500\" align=\"center\">\t\n \t\t<tr>\n\t\t\t<td>\n\t\t\t\t<table border=\"0\" width=\"100%\" cellspacing=\"0\" cellpadding=\"2\">\n\t\t\t\t\t<tr>\n\t\t\t\t\t\t<td class=\"boxCE\" colspan=\"3\">Compose Email</td>\n\t\t\t\t\t</tr>\n\t\t\t\t\t<tr>\n\t\t\t\t\t\t<td width=\"40\">From:</td>\n\t\t\t\t\t\t<td><input type=\"text\" class=\"inputstyle\" readonly=\"readonly\" id=\"fromid\" name=\"fromid\" value=\"");
                            // The fromAddr attribute is printed into the read-only From field, and
                            // sendMail later compares the field with an empty string and with
                            // "(Not Configured)".
                            out.print(request.getAttribute("fromAddr"));
                            out.write("\" size=\"115\"/></td>\n\t\t\t\t\t\t<td> </td>\t\t\t\t\t\t\n\t\t\t\t\t</tr>\n\t\t\t\t\t<tr>\n\t\t\t\t\t\t<td>To:</td>\n\t\t\t\t\t\t<td id=\"tdtoaddr\"><input type=\"text\" class=\"inputstyle\" value=\"");

                            // Each field helper gets the form handler as its parent and writes its
                            // bean value between the quotes of a value attribute; a true result
                            // means the tag ended the page, and nothing more is written.
                            if (writeToField(_jspx_th_html_form_0, _jspx_page_context))
                                return;

                            out
                                    .write("\" id=\"toid\" name=\"toid\"  size=\"115\"/></td>\n\t\t\t\t\t\t<td id=\"tdtoimpaddr\"><a href=\"javascript:void(0);\" onclick=\"openImportAddr()\">Import</a>\n\t\t\t\t\t\t </td>\n\t\t\t\t\t</tr>\n\t\n\t\t\t\t\t<tr id=\"importlisttd\" style=\"display:none;\">\n\t\t\t\t\t<td>Imported:</td>\n\t\t\t\t\t<td>\n\t\t\t\t\t\t<span id=\"importList\"></span>\n\t\t\t\t\t\t<a style = \"text-decoration: none; color:red; font-weight: bold;\" href=\"javascript:void(0);\" onmouseover=\"javascript: this.style.textDecoration='underline'\" onmouseout=\"javascript:this.style.textDecoration='none'\"  onclick=\"impRemove()\" title = 'Remove imported address';>[X]</a>\t\t\t\t\t\t\n\t\t\t\t\t</td>\n\t\t\t\t\t</tr>\n\t\t\t\t\t\n<!--\t\t\t\t\n\t\t\t\t<tr>\n\t\t\t\t\t\t<td> </td>\n\t\t\t\t\t\t<td> <div id=\"importList\" > </div></td>\n\t\t\t\t\t</tr>\n\t\t\t\t\t\n<tr>\n\t\t\t\t\t\t<td>Cc : </td>\n\t\t\t\t\t\t<td><input type=\"text\" class=\"inputstyle\" id=\"ccid\" name=\"ccid\"  size=\"120\"/></td>\n\t\t\t\t\t\t<td><a href=\"\"><img src=\"../images/usernote.gif\" width=\"16\" height=\"16\" border=\"0\" alt=\"Import address\"></a>\n\t\t\t\t\t\t </td>\n\t\t\t\t\t</tr>\n\t\t\t\t\t<tr>\n\t\t\t\t\t\t<td>Bcc : </td>\n\t\t\t\t\t\t<td><input type=\"text\" class=\"inputstyle\" id=\"bccid\" name=\"bccid\"  size=\"120\"/></td>\n");
                            out
                                    .write("\t\t\t\t\t\t<td><a href=\"\"><img src=\"../images/usernote.gif\" width=\"16\" height=\"16\" border=\"0\" alt=\"Import address\"></a>\n\t\t\t\t\t\t </td>\t\t\t\t\t\t\n\t\t\t\t\t</tr>\n-->\t\t\t\t\t\n\t\t\t\t\t<tr>\n\t\t\t\t\t\t<td>Subject:</td>\n\t\t\t\t\t\t<td><input type=\"text\" class=\"inputstyle\" value=\"");

                            if (writeSubjectField(_jspx_th_html_form_0, _jspx_page_context))
                                return;

                            out
                                    .write("\" id=\"subject\" name=\"subject\"  size=\"115\"/></td>\n\t\t\t\t\t</tr>\n\t\t\t\t\t<tr id=\"trattachmentdet\">\n\t\t\t\t\t\t<td>Attachments:</td>\n\t\t\t\t\t\t<td>\n\t\t\t\t\t\t\t<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" id=\"inputTable\">\n\t\t\t\t\t\t\t\t<tbody></tbody>\n\t\t\t\t\t\t\t</table>\t\t\t\t\t\t\t\n\t\t\t\t\t\t</td>\n\t\t\t\t\t</tr>\n\t\t\t\t\t<tr id=\"attachmorefiles\">\n\t\t\t\t\t<td> </td>\n\t\t\t\t\t<td >\n\t\t\t\t\t\t\t<a href=\"javascript:void(0);\" onclick=\"addAttachmentRow('','')\">Add more files</a>\n\t\t\t\t\t\t</td>\n\t\t\t\t\t</tr>\n\t\t\t\t\t<tr>\n\t\t\t\t\t\t<td colspan =\"3\">\n\t\t\t\t\t\t\t");

                            // The rich text editor fills this cell; its initial text comes from
                            // the form bean's content property, through writeContentEditor.
                            if (writeContentEditor(_jspx_th_html_form_0, _jspx_page_context))
                                return;

                            out
                                    .write("\n\t\t\t\t\t\t</td>\n\t\t\t\t\t</tr>\n\t\t\t\t\t<tr id=\"trscheduleddetails\">\n\t\t\t\t\t\n\t\t\t\t\t\t<td colspan=\"3\">\n\t\t\t\t\t\t\t<div  id=\"mailsetting\" style=\"display:none;border: 1px solid gray\">\n\t\t\t\t\t\t\t<table border=\"0\" width=\"100%\" cellspacing=\"0\" cellpadding=\"2\">\t\t\t\t\t\t\t\n\t\t\t\t\t\t\t\t<tr>\n\t\t\t\t\t\t\t\t\t<td width=\"30%\">Schedule mail : </td>\n\t\t\t\t\t\t\t\t\t<td>\n\t\t\t\t\t\t\t\t\t<input type=\"text\" value=\"");

                            // The schedule field is filled from the bean here, but the trailing
                            // script clears it again unless an existing mail is opened for
                            // viewing, so in compose mode it starts blank.
                            if (writeScheduleTime(_jspx_th_html_form_0, _jspx_page_context))
                                return;

                            out
                                    .write("\" id=\"scheduletime\" name=\"scheduletime\" size=\"32\" class=\"inputstyle\" readonly=\"readonly\" />\n\t\t\t                      \t\t<img src=\"../images/date_time.gif\" title=\"To scheule the mail\" id=\"dateIcon\" class=\"imagecur\" width=16 height=16 border=0 align=\"middle\">\n\t\t\t\t\n\t\t\t\t\t\t\t\t  \t    <script type=\"text/javascript\">\n\t\t\t\t                        Calendar.setup({\n\t\t\t\t                        inputField     :    \"scheduletime\",     // id of the input field\n\t\t\t\t                        ifFormat       :    \"%d/%m/%Y %H:%M:00\",   \n\t\t\t\t                        showsTime      :    true, \n\t\t\t\t                        timeFormat     :    \"24\",  // format of the input field\n\t\t\t\t                        button         :    \"dateIcon\",  // trigger for the calendar (button ID)\n\t\t\t\t                        align          :    \"Bl\",              // alignment (defaults to \"Bl\")\n\t\t\t\t                        singleClick    :    true\n\t\t\t\t                    \t});\n\t\t\t\t\t\t\t\t\t\t</script>\n\t\t\t\t\t\t\t\t\t</td>\n\t\t\t\t\t\t\t\t\t<td align=\"right\">\n\t\t\t\t\t\t\t\t\t\t<a name=\"Setting\">\n");
                            out
                                    .write("\t\t\t\t\t\t\t\t\t\t\t<input type=\"button\" class=\"formStylebutton\" id =\"clrset\" name=\"clrset\" onclick=\"clearSetting()\" value=\"Clear\"/>\n\t\t\t\t\t\t\t\t\t\t\t<input type=\"button\" class=\"formStylebutton\" name=\"hide\" onclick=\"viewSetting(false)\" value=\"Hide\"/>\n\t\t\t\t\t\t\t\t\t\t</a>\n\t\t\t\t\t\t\t\t\t</td>\n\t\t\t\t\t\t\t\t</tr>\n\t\t\t\t\t\t\t</table>\n\t\t\t\t\t\t</div>\n\t\t\t\t\t\t</td>\t\t\n\t\t\t\t\t</tr>\n\t\t\t\t\t<tr id=\"trscheduledview\" style=\"display:none\">\n\t\t\t\t\t\t<td id=\"tdscheduledview\" colspan =\"3\">\n\t\t\t\t\t\t</td>\n\t\t\t\t\t</tr>\n\t\t\t\t\t<tr id=\"ctrloptions\">\n\t\t\t\t\t\t<td colspan =\"3\">\n\t\t\t\t\t\t\t<input type=\"hidden\" id=\"importfilepath\" name=\"importfilepath\" value=\"\"/>\n\t\t\t\t\t\t\t<input type=\"hidden\" id=\"importdb\" name=\"importdb\" value=\"N\"/>\n\t\t\t\t\t\t\t<input type=\"hidden\" id=\"mailid\" name=\"mailid\" value=\"");

                            // mailid carries the bean's id for the mail being edited; sendMail
                            // clears it before submitting, while saveMail and saveAsMail keep it.
                            if (writeMailId(_jspx_th_html_form_0, _jspx_page_context))
                                return;

                            out
                                    .write("\" />\n\t\t\t\t\t\t\t\n\t\t\t\t\t\t\t<input type=\"hidden\" id=\"saveasflag\" name=\"saveasflag\" value=\"N\"/>\n\t\t\t\t\t\t\t\n\t\t\t\t\t\t\t<input type=\"hidden\" id=\"sendhidden\" name=\"sendhidden\" value=\"send\"/>\n\t\t\t\t\t\t\t<input type=\"hidden\" id=\"checksave\" name=\"checksave\" value=\"\"/>\n\t\t\t\t\t\t\t<input type=\"hidden\" id=\"forwardflag\" name=\"forwardflag\" value=\"0\"/>\n\t\t\t\t\t\t\t<input type=\"button\" class=\"formStylebutton\" name=\"send\" id=\"sendbtn\" onclick=\"sendMail()\" value=\"Send\"/>\n\t\t\t\t\t\t\t<input type=\"button\" class=\"formStylebutton\" style=\"display:none\" name=\"save\" onclick=\"saveMail()\" value=\"Save to draft\"/>\n\t\t\t\t\t\t\t<input type=\"button\" id=\"saveasbtn\" class=\"formStylebutton\" style=\"display:none\" name=\"saveas\" onclick=\"saveAsMail()\" value=\"Save as\"/>\n\t\t\t\t\t\t\t<input type=\"button\" class=\"formStylebutton\" name=\"settings\" onclick=\"viewSetting(true)\" value=\"Settings\"/>\n\t\t\t\t\t\t</td>\n\t\t\t\t\t</tr>\n\t\t\t\t\t<tr id=\"forwardctrls\" style=\"display:none\">\n\t\t\t\t\t\t<td colspan =\"3\">\n\t\t\t\t\t\t\t<input type=\"button\" class=\"formStylebutton\" name=\"forward\" id=\"forwardbtn\" onclick=\"forwardMail()\" value=\"Forward\"/>\n");
                            out
                                    .write("\t\t\t\t\t\t</td>\n\t\t\t\t\t</tr>\n\n\t\t\t</table>\n\t\t</td>\n\t\t</tr>\n\t</table>\n\t<span id=\"spntoDetails\" style=\"display:none\">\n\t<a title=\"Click to view recipient details\" href=\"javascript:popUp_3('recipientsdetails.do?mailid=");
                            out.print(jsEscape(request.getParameter("mailid")));
                            out
                                    .write("',620,400)\">\n\tDetails </a>\n\t</span>\n");
                            int evalDoAfterBody = _jspx_th_html_form_0.doAfterBody();
                            if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
                                break;
                        } while (true);
                    }
                    // A SKIP_PAGE result from the form's end tag stops the page before any of the
                    // trailing scripts are written.
                    if (_jspx_th_html_form_0.doEndTag() == Tag.SKIP_PAGE)
                        return;
                } finally {
                    _jspx_tagPool_html_form_styleId_onsubmit_method_enctype_action.reuse(_jspx_th_html_form_0);
                }
            }
            out.write("\n\n<script>\n");
            out.write('\n');

            // For a stored mail, each path in attmlist has its backslashes turned into slashes and
            // produces one addAttachmentRow call with the full path and its base name. When
            // attmlist is absent or empty, a single empty file row is added instead.
            if (request.getAttribute("attmlist") != null) {

                // The attribute is cast to an ArrayList of String; another type fails here with a
                // ClassCastException, which the handler at the end of the method deals with.
                ArrayList<String> attmlist = (ArrayList<String>) request.getAttribute("attmlist");

                for (String s : attmlist) {
                    String param = s;
                    // Example: the path C:\mail\a.txt becomes C:/mail/a.txt, the last slash is at
                    // index 7, and the name is a.txt; a path with no slash keeps the whole string
                    // as its name.
                    String filename = param.replaceAll("\\\\", "/");

                    // keep only the part after the last "/"
                    if (filename.lastIndexOf("/") >= 0)
                        filename = filename.substring(filename.lastIndexOf("/") + 1);

                    out.write("\n\t\taddAttachmentRow(\"");
                    out.print(jsEscape(param.replaceAll("\\\\", "/")));
                    out.write("\",\"");
                    out.print(jsEscape(filename));
                    out.write("\");\t\t\n\t");

                }

                out.write('\n');
                out.write('\t');

                // no attachments: show an empty file row
                if (attmlist.size() <= 0) {

                    out.write("\n\t\taddAttachmentRow('','');\n\t");

                }

                out.write('\t');
                out.write('\n');

            } else {

                out.write("\n\taddAttachmentRow('','');\n");

            }

            out.write('\t');
            out.write('\n');
            out.write('\n');

            // A non-null importaddresslist attribute shows the Imported row again, with a hidden
            // addrList field set to "true", the same marker that completeCallback starts from
            // after an import.
            if (request.getAttribute("importaddresslist") != null) {
                out.write('\n');
                out.write("\n\t\n\t\n\tvar containerDiv = document.getElementById(\"importList\");\n\tdocument.getElementById(\"importlisttd\").style.display = '';\n\tcontainerDiv.innerHTML = '';\n//\tvar listAddr = document.createElement('select');\n\tvar listAddr = document.createElement('input');\n\tlistAddr.type = 'hidden';\n//\tlistAddr.multiple =true;\n//\tlistAddr.className = \"inputstyle\";\n\tlistAddr.size = '3';\n\tlistAddr.name = 'addrList';\n\tlistAddr.id = 'addrList';\n\tlistAddr.value = 'true';\n\n\t\n\t\n\tcontainerDiv.appendChild(listAddr);\n\tcontainerDiv.appendChild(document.createTextNode(\"Address Imported\"));\n\t\n/*\t\n\t");
                out.write("\t\n*/\t\n");

            }

            out.write('\n');
            out.write('\n');
            out.write('\n');

            // An existing mail opened without forwarding switches to a read-only view: mailid is
            // present and forwardflag is absent or "0". The compose controls are hidden, the To
            // cell is replaced by the details link, the subject is locked, remove links are hidden
            // and a set schedule time is shown as text. This script has to follow the attachment
            // script above, because it tests for linkAttach1 and loops i from 1 to nRowCount over
            // the linkRemove ids those rows created.
            if (request.getParameter("mailid") != null
                    && (request.getParameter("forwardflag") == null || request.getParameter("forwardflag").equals("0"))) {

                out
                        .write("\n\tdocument.getElementById('attachmorefiles').style.display = 'none';\n\tdocument.getElementById('ctrloptions').style.display = 'none';\n\tdocument.getElementById('forwardctrls').style.display = '';\n//\tdocument.getElementById('tdtoaddr').style.display = 'none';\n\tdocument.getElementById('tdtoaddr').innerHTML = '';\n\tdocument.getElementById('tdtoaddr').innerHTML = document.getElementById('spntoDetails').innerHTML;\n\tdocument.getElementById('tdtoimpaddr').style.display = 'none';\n\tdocument.getElementById('importlisttd').style.display = 'none';\n\t\n\tdocument.getElementById('subject').readOnly = true;\n\n\tif(document.getElementById('linkAttach1') == null)\t{\n\t\tdocument.getElementById('trattachmentdet').style.display = 'none';\n\t} else {\n\t\tfor(i=1;i<=nRowCount;i++)\t{\n\t\t\tdocument.getElementById('linkRemove'+i).style.display = 'none';\n\t\t}\n\t}\n\t\n\tvar schetime = document.getElementById('scheduletime');\n\t\n\tdocument.getElementById('trscheduleddetails').style.display = 'none';\n\t\n\tif(schetime.value != '')\t{\t\t\n\t\tdocument.getElementById('trscheduledview').style.display = '';\n");
                out.write("\t\tdocument.getElementById('tdscheduledview').innerHTML = '<b>Scheduled Time : '+schetime.value + '</b>';\n\t}\n\n");

            } else {

                // In every other case, forwarding included, the schedule value taken from the bean
                // is cleared in the browser.
                out.write("\n\tdocument.getElementById(\"scheduletime\").value = '';\n");

            }
            // The main form's action is reset in the browser to 'composemail.do'. impRemove hides
            // the Imported row, marks importfilepath as "removed" (the value saveAsMail checks)
            // and clears addrList. clearData empties both result areas and then calls impRemove.
            out.write("\n\n\n</script>\n\n\n<script>    \n\ndocument.getElementById(\"mailform\").action='composemail.do';\n  \nfunction impRemove() {\ndocument.getElementById(\"importlisttd\").style.display = 'none';\ndocument.getElementById(\"importfilepath\").value = 'removed';\ntry\t{\n\tdocument.getElementById(\"addrList\").value = '';\n} catch(err)\t{\n}\n/*try{\n var obj = document.getElementById(\"addrList\");\n for(var j=obj.length-1;j>=0;j--) {\n  if(obj.options[j].selected) {\n     \tobj.remove(j);\n   }\n }\n if(obj.length<1)\t{\n \tdocument.getElementById(\"importlisttd\").style.display = 'none';\n }\n }catch(e){}\n */\n}\n\nfunction startCallback() {\n// make something useful before submit (onStart)\n\t//document.getElementById(\"fileimptdb\").disabled = true;\n\t//document.getElementById(\"impcheck\").disabled = true;\n\t//document.getElementById(\"btnimptfile\").disabled = true;\nreturn true;\n}\n\nfunction clearData(){\n\tdocument.getElementById(\"display\").innerHTML = '';\n\tdocument.getElementById(\"dbresdisplay\").innerHTML = '';\n\timpRemove();\t\n}\n\nfunction completeCallback(response) {\n");
            // completeCallback reads the import response document from the hidden frame, starting
            // from the marker "true". A dbDiv element sets the marker to "dbimp". A result of 1
            // appends "|fileimp" and keeps the returned path in filePath for closeImportAddr. So a
            // file-only import gives "true|fileimp", a database-only one "dbimp" and both
            // "dbimp|fileimp". The marker is stored in a new hidden addrList field.
            out
                    .write("\n//alert(response.getElementById('result'));\n\n\tvar callbakvalue = 'true';\n\tclearData();\n\t  var objarr = response.getElementsByTagName('div');\n\t  var len = objarr.length;\n\t  try\t{\n\t\t  if(response.getElementById('dbDiv')!=null)  {\n\t\t  \tdocument.getElementById(\"dbresdisplay\").innerHTML = response.getElementById('dbDiv').innerHTML;\n\t\t  \tcallbakvalue = 'dbimp';\n\t\t  }\n\t  } catch(err)\t{\n\t  }\n\n\ttry\t{\n\tvar res =  response.getElementById('result').innerHTML;\n  \tif(res == 1)\t{\n\t\tvar data = response.getElementById('values').innerHTML;\n\t\tdocument.getElementById(\"display\").innerHTML = data;\n\t\tfilePath = response.getElementById('path').innerHTML ;\n\t\tcallbakvalue = callbakvalue + \"|fileimp\";\n  \t}\n  \t}catch(err)\t{\n  \t}\n\n\tvar containerDiv = document.getElementById(\"importList\");\n\tdocument.getElementById(\"importlisttd\").style.display = '';\n\tcontainerDiv.innerHTML = '';\n\tvar listAddr = document.createElement('input');\n\tlistAddr.type = 'hidden';\n\tlistAddr.size = '3';\n\tlistAddr.name = 'addrList';\n\tlistAddr.id = 'addrList';\n\tlistAddr.value = callbakvalue;\n");
            // When the newsletter box is checked, a hidden newsletterlist field with the value Y
            // is added next to addrList.
            out.write("\n\t//alert($('newscheck').value);\nif($('newscheck').checked == true){\n\t\n\tvar newsletterAddr = document.createElement('input');\n\tnewsletterAddr.type = 'hidden';\n\tnewsletterAddr.size = '3';\n\tnewsletterAddr.name = 'newsletterlist';\n\tnewsletterAddr.id = 'newsletterlist';\n\tnewsletterAddr.value = 'Y';\n\t\n\tcontainerDiv.appendChild(newsletterAddr);\n\n}\n\tcontainerDiv.appendChild(listAddr);\n\n\t\n\tcontainerDiv.appendChild(document.createTextNode(\"Address Imported\"));\n  \t\n/*  \t\n \tvar containerDiv = document.getElementById(\"importList\");\n\tdocument.getElementById(\"importlisttd\").style.display = '';\n\tcontainerDiv.innerHTML = '';\n\tvar listAddr = document.createElement('select');\n\tlistAddr.multiple =true;\n\tlistAddr.size = '3';\n\tlistAddr.className = \"inputstyle\";\n\tlistAddr.name = 'addrList';\n\tlistAddr.id = 'addrList';\n\tcontainerDiv.appendChild(listAddr);\n\t\n\tvar resListSpan = response.getElementsByTagName('span');\n//\talert(\"Length : \"+resListSpan.length);\n\ttry\t{\n\t\tfor(i=0;i<=resListSpan.length;i++)\t{\n\t\t\n\t\t \tvar text = resListSpan[i].innerHTML;\t \n");
            out.write("\t\t\tvar listOption = document.createElement('option');\n\t\t\tlistOption.text  = text;\n\t\t\tlistOption.value = text;\n\t\t\tlistAddr.options.add(listOption);\n\t\t \n\t\t\t//var txt=document.createTextNode(resListSpan.innerHTML);\n\t\t\t//option.appendChild(txt);\n\t\t\t//option.value=resListSpan.innerHTML;\n\t\t\t\n\t\t}\n\t}catch(e){}\n*/\n\t \n  /*\n if(len > 0) { \n  for( k=0; k < len ; k++) {\n  alert( objarr[k].id );\n        if( objarr[k].id == 'result' ) {\n         alert('xx');\n        }\n  }\n  \n } */\n }\n \n \t//document.getElementById(\"dbresdisplay\").innerHTML = response.getElementById('dbDiv').innerHTML ;//response.getElementsByTagName('div')[0].innerHTML;\n  \t//var res =  response.getElementById('result').innerHTML; //response.getElementsByTagName('div')[1].innerHTML ;\n  \t//if(res == 1)\t{\n\t//var data = response.getElementById('values').innerHTML; //response.getElementsByTagName('div')[2].innerHTML ;\n\t//\tdocument.getElementById(\"display\").innerHTML = data;\n\t//\tfilePath = response.getElementsByTagName('div')[3].innerHTML ;\n  \t//}\n\n  \n/*\n// make something useful after (onComplete)\n");
            // AIM.frame appends a hidden iframe named f plus a random number below 99999 and
            // attaches the onComplete callback to it. AIM.submit points the form's target at that
            // frame and returns the result of onStart, which decides whether the browser goes on
            // to submit.
            out.write("//document.getElementById('nr').innerHTML =parseInt(document.getElementById('nr').innerHTML) + 1;\n//document.getElementById('r').innerHTML = response;\n \n  //var dataObj1 = response.getElementsByTagName('response').length;\n  \n alert(  ); \n  if( dataObj1 ) {\n    alert(dataObj1.data);\n  } else {\n    alert( typeof dataObj1.firstChild );\n  }    \n\t// alert( response.getElementsByTagName(\"result\").item(0).firstChild.data);\n */\n\n\n\nAIM = {\n\nframe : function(c) {\n\nvar n = 'f' + Math.floor(Math.random() * 99999);\nvar d = document.createElement('DIV');//style=\"display:none\"\nd.innerHTML = '<iframe  src=\"about:blank\"  style=\"display:none\" id=\"'+n+'\" name=\"'+n\n    +'\" onload=\"AIM.loaded(\\''+n+'\\')\"></iframe>';\ndocument.body.appendChild(d);\n\nvar i = document.getElementById(n);\nif (c && typeof(c.onComplete) == 'function') {\ni.onComplete = c.onComplete;\n}\n\nreturn n;\n},\n\nform : function(f, name) {\nf.setAttribute('target', name);\n},\n\nsubmit : function(f, c) {\nAIM.form(f, AIM.frame(c));\nif (c && typeof(c.onStart) == 'function') {\n");
            // AIM.loaded finds the frame's document through whichever of contentDocument,
            // contentWindow or window.frames the browser offers. It ignores the initial
            // about:blank load and passes the loaded document to onComplete.
            out.write("return c.onStart();\n} else {\nreturn true;\n}\n},\n\nloaded : function(id) {\nvar d = '';\nvar i = document.getElementById(id);\nif (i.contentDocument) {\n  d = i.contentDocument;\n} else if (i.contentWindow) {\n  d = i.contentWindow.document;\n} else {\n  d = window.frames[id].document;\n}\nif (d.location.href == \"about:blank\") {\nreturn;\n}\n\nif (typeof(i.onComplete) == 'function') {\n  i.onComplete(d);\n //i.onComplete(d);\n}\n\n}\n\n}\n</script> \n");
        } catch (Throwable t) {
            // SkipPageException means a tag chose to end the page, so it is ignored. For any other
            // error, unflushed output is cleared so the error page starts clean; if the response
            // is already committed, what remains is flushed instead, because it can no longer be
            // withdrawn. An IOException at that point is ignored so the original error still
            // reaches handlePageException, or is wrapped in a ServletException when no page
            // context was obtained.
            if (!(t instanceof SkipPageException)) {
                out = _jspx_out;
                if (out != null && out.getBufferSize() != 0)
                    try {
                        if (response.isCommitted()) {
                            out.flush();
                        } else {
                            out.clearBuffer();
                        }
                    } catch (IOException e) {
                    }
                if (_jspx_page_context != null)
                    _jspx_page_context.handlePageException(t);
                else
                    throw new ServletException(t);
            }
        } finally {
            // Runs on every exit from the try block, including the early returns after a helper's
            // true result, so the page context is handed back each time.
            jspFactory.releasePageContext(_jspx_page_context);
        }
    }

    // Escapes a value for a JavaScript string literal placed inside an HTML attribute.
    private static String jsEscape(String value) {
        // A null value is returned as null, not as an empty string.
        if (value == null) {
            return null;
        }
        // The capacity is the input length, the shortest possible result; each escaped character
        // takes six characters, so the builder grows for any input that is not all letters and
        // digits.
        StringBuilder escaped = new StringBuilder(value.length());
        for (int idx = 0; idx < value.length(); idx++) {
            char ch = value.charAt(idx);
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')) {
                escaped.append(ch);
            } else {
                // Each char is written as its own 16-bit code with four lowercase hex digits, so a
                // character outside the Basic Multilingual Plane becomes two escapes, one per
                // surrogate, which a JavaScript string reads back as the same character.
                escaped.append(String.format("\\u%04x", (int) ch));
            }
        }
        return escaped.toString();
    }

    /**
     * Writes the request's context path through a pooled c:out handler with no parent. It returns
     * true only when the tag's end asks to skip the page, and it returns the handler to its pool
     * in every case.
     */
    private boolean writeContextPath(PageContext _jspx_page_context) throws Throwable {
        _jspx_page_context.getOut();

        //  c:out
        OutTag _jspx_th_c_out_0 = (OutTag) _jspx_tagPool_c_out_value.get(OutTag.class);

        try {
            _jspx_th_c_out_0.setPageContext(_jspx_page_context);
            _jspx_th_c_out_0.setParent(null);
            _jspx_th_c_out_0.setValue("${pageContext.request.contextPath}");
            _jspx_th_c_out_0.doStartTag();
            if (_jspx_th_c_out_0.doEndTag() == Tag.SKIP_PAGE) {
                return true;
            }
        } finally {
            _jspx_tagPool_c_out_value.reuse(_jspx_th_c_out_0);
        }
        return false;
    }

    /**
     * Writes the URL of the file import page through a pooled Struts rewrite tag; this output
     * forms the import form's action attribute. It follows the same contract as the other writers,
     * where true means stop the page.
     */
    private boolean writeImportServletLink(PageContext _jspx_page_context) throws Throwable {
        _jspx_page_context.getOut();

        //  bean:rewrite
        RewriteTag _jspx_th_bean_rewrite_0 = (RewriteTag) _jspx_tagPool_bean_rewrite_page.get(RewriteTag.class);

        try {
            _jspx_th_bean_rewrite_0.setPageContext(_jspx_page_context);

            _jspx_th_bean_rewrite_0.setParent(null);
            _jspx_th_bean_rewrite_0.setPage("/fileimportservlet.view");

            _jspx_th_bean_rewrite_0.doStartTag();
            if (_jspx_th_bean_rewrite_0.doEndTag() == Tag.SKIP_PAGE) {
                return true;
            }
        } finally {
            _jspx_tagPool_bean_rewrite_page.reuse(_jspx_th_bean_rewrite_0);
        }
        return false;
    }

    /**
     * Writes the bean's toid value into the To field with the form handler as parent. c:out
     * escapes XML by default, and the handlers from this pool never have escapeXml set.
     */
    private boolean writeToField(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
            throws Throwable {
        _jspx_page_context.getOut();

        //  c:out
        OutTag _jspx_th_c_out_1 = (OutTag) _jspx_tagPool_c_out_value.get(OutTag.class);

        try {
            _jspx_th_c_out_1.setPageContext(_jspx_page_context);
            _jspx_th_c_out_1.setParent((Tag) _jspx_th_html_form_0);
            _jspx_th_c_out_1.setValue("${composeMailForm.toid}");
            _jspx_th_c_out_1.doStartTag();
            if (_jspx_th_c_out_1.doEndTag() == Tag.SKIP_PAGE) {
                return true;
            }
        } finally {
            _jspx_tagPool_c_out_value.reuse(_jspx_th_c_out_1);
        }
        return false;
    }

    /**
     * Works like writeToField, but for the bean's subject property.
     */
    private boolean writeSubjectField(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
            throws Throwable {
        _jspx_page_context.getOut();

        //  c:out
        OutTag _jspx_th_c_out_2 = (OutTag) _jspx_tagPool_c_out_value.get(OutTag.class);

        try {
            _jspx_th_c_out_2.setPageContext(_jspx_page_context);
            _jspx_th_c_out_2.setParent((Tag) _jspx_th_html_form_0);
            _jspx_th_c_out_2.setValue("${composeMailForm.subject}");
            _jspx_th_c_out_2.doStartTag();
            if (_jspx_th_c_out_2.doEndTag() == Tag.SKIP_PAGE) {
                return true;
            }
        } finally {
            _jspx_tagPool_c_out_value.reuse(_jspx_th_c_out_2);
        }
        return false;
    }

    /**
     * Builds the editor named content, 100% wide and 400 high. Its value has to be known before
     * doStartTag, so the steps run in order: push a BodyContent buffer, run writeContentValue into
     * it, read the buffered text back, pop the buffer to restore the page writer, and only then
     * set the value and start the tag.
     */
    private boolean writeContentEditor(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
            throws Throwable {
        _jspx_page_context.getOut();

        //  FCK:editor
        EditorTag _jspx_th_FCK_editor_0 = (EditorTag) _jspx_tagPool_FCK_editor_value_height_width_instanceName
                .get(EditorTag.class);

        try {
            _jspx_th_FCK_editor_0.setPageContext(_jspx_page_context);

            _jspx_th_FCK_editor_0.setParent((Tag) _jspx_th_html_form_0);
            _jspx_th_FCK_editor_0.setInstanceName("content");
            _jspx_th_FCK_editor_0.setWidth("100%");
            _jspx_th_FCK_editor_0.setHeight("400");

            // the editor's initial value is rendered into a buffer by the nested c:out
            BodyContent value_body0 = _jspx_page_context.pushBody();
            if (writeContentValue(_jspx_th_html_form_0, _jspx_page_context)) {
                return true;
            }
            String value = value_body0.getString();
            _jspx_page_context.popBody();
            _jspx_th_FCK_editor_0.setValue(value);

            _jspx_th_FCK_editor_0.doStartTag();
            if (_jspx_th_FCK_editor_0.doEndTag() == Tag.SKIP_PAGE) {
                return true;
            }
        } finally {
            _jspx_tagPool_FCK_editor_value_height_width_instanceName.reuse(_jspx_th_FCK_editor_0);
        }
        return false;
    }

    /**
     * Writes the bean's content property into whatever writer is current, which during
     * writeContentEditor is the pushed buffer. It uses the separate pool whose handlers set
     * escapeXml, here to "false", so the text passes on unchanged as the editor's initial value.
     */
    private boolean writeContentValue(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
            throws Throwable {
        _jspx_page_context.getOut();

        //  c:out
        OutTag _jspx_th_c_out_3 = (OutTag) _jspx_tagPool_c_out_value_escapeXml.get(OutTag.class);

        try {
            _jspx_th_c_out_3.setPageContext(_jspx_page_context);
            _jspx_th_c_out_3.setParent((Tag) _jspx_th_html_form_0);
            _jspx_th_c_out_3.setValue("${composeMailForm.content}");
            _jspx_th_c_out_3.setEscapeXml("false");
            _jspx_th_c_out_3.doStartTag();
            if (_jspx_th_c_out_3.doEndTag() == Tag.SKIP_PAGE) {
                return true;
            }
        } finally {
            _jspx_tagPool_c_out_value_escapeXml.reuse(_jspx_th_c_out_3);
        }
        return false;
    }

    /**
     * Writes the bean's scheduletime into the schedule field's value attribute; the trailing
     * script may clear it again in the browser.
     */
    private boolean writeScheduleTime(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
            throws Throwable {
        _jspx_page_context.getOut();

        //  c:out
        OutTag _jspx_th_c_out_4 = (OutTag) _jspx_tagPool_c_out_value.get(OutTag.class);

        try {
            _jspx_th_c_out_4.setPageContext(_jspx_page_context);
            _jspx_th_c_out_4.setParent((Tag) _jspx_th_html_form_0);
            _jspx_th_c_out_4.setValue("${composeMailForm.scheduletime}");
            _jspx_th_c_out_4.doStartTag();
            if (_jspx_th_c_out_4.doEndTag() == Tag.SKIP_PAGE) {
                return true;
            }
        } finally {
            _jspx_tagPool_c_out_value.reuse(_jspx_th_c_out_4);
        }
        return false;
    }

    /**
     * Writes the bean's mailid into the hidden mailid field, which the client script clears before
     * a send.
     */
    private boolean writeMailId(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
            throws Throwable {
        _jspx_page_context.getOut();

        //  c:out
        OutTag _jspx_th_c_out_5 = (OutTag) _jspx_tagPool_c_out_value.get(OutTag.class);

        try {
            _jspx_th_c_out_5.setPageContext(_jspx_page_context);
            _jspx_th_c_out_5.setParent((Tag) _jspx_th_html_form_0);
            _jspx_th_c_out_5.setValue("${composeMailForm.mailid}");
            _jspx_th_c_out_5.doStartTag();
            if (_jspx_th_c_out_5.doEndTag() == Tag.SKIP_PAGE) {
                return true;
            }
        } finally {
            _jspx_tagPool_c_out_value.reuse(_jspx_th_c_out_5);
        }
        return false;
    }
}
