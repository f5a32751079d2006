/*
 * Renders a paging bar for report and table pages as a JSP tag. doStartTag first copies paging
 * state from request attributes into the fields and works out the page count. buildNavigationHtml
 * then reads those fields and writes inline JavaScript that sets hidden form fields and submits
 * the form. It follows with a row holding the record range, first/prev/page/next/last controls, an
 * optional go-to-page box, a rows-per-page select, edit and comment icons, a settings dropdown and
 * hidden dialog containers. The request attribute "jquery.min.js" is shared by every instance in
 * one request, so the library includes are written once per page.
 */
package com.rennero.raymedi.common.tags;

import com.rennero.raymedi.common.util.CommonReportUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.Lang;
import com.rennero.raymedi.common.util.SetupConfig;
import com.rennero.raymedi.common.util.WebUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;


public class NavigationTag extends TagSupport {

	/**
	 * Logs caught exceptions and the resolved action path at INFO level, and logs at FINE when the
	 * column edit icon is turned off.
	 */
	private static Logger logger = Logger.getLogger("NavigationTag.class");

	/**
	 * Zero-based page index, shown to the user as index + 1. It is replaced by the "currentPage"
	 * request attribute when present, and buildNavigationHtml clamps negative values to 0.
	 */
	private int currentPage = 0;

	/**
	 * Rows per page, used in the page count, the record range text and the selected option of the
	 * rows select. The "noRows" request attribute replaces it when present.
	 */
	private int noRows = SetupConfig.default_report_numRows;

	/**
	 * Total number of records. When it is 0, the range text reads from 0 and totalPages is set to
	 * 0.
	 */
	private int totalRecord = 0;

	/**
	 * Text placed after "document." in every generated script to find the form. It becomes
	 * "forms[0]" when no value was set.
	 */
	private String formName = null;

	/**
	 * When set, turns on the dialog helper scripts. It also takes precedence over reportId in
	 * choosing the column edit link.
	 */
	private String columnID = null;
	
    /**
     * Taken from the "reportid" attribute on every call. It gates the jQuery includes, the
     * settings menu items, the edit dialog link and the hidden dialog containers.
     */
    private String reportId = null;
    
    private String dsName = null;
    
    private String productId = null;

	/**
	 * The value "default" is treated as no table id when building edit links and column list
	 * names.
	 */
	private String tableId = "default";

	/**
	 * When false, the hidden inputs, paging controls and rows select are left out. The scripts,
	 * edit icon, menu and dialog containers are still written.
	 */
	private boolean showNavigation = true;
	
	/**
	 * Number of pages, found by ceiling division in doStartTag. It limits the page window,
	 * disables next on the last page and bounds the go-to-page check.
	 */
	private int totalPages = 0;
	
	/**
	 * Only the "RECORDS_PER_PAGE_ARRAY" entry is read from this map, to replace the rows-per-page
	 * options.
	 */
	private HashMap reportPropertiesMap = null;

	public NavigationTag() {
		super();
	}

	/**
	 * Returns SKIP_BODY, so the tag body is never evaluated. All output comes from
	 * buildNavigationHtml.
	 */
	public int doStartTag() {

		JspWriter out = pageContext.getOut();

		StringBuilder html = new StringBuilder();
		HttpServletRequest request = (HttpServletRequest) pageContext
				.getRequest();
		
		// Each read replaces a field only when the attribute exists, so values from setters or
		// defaults survive. A non-Integer value throws here; the rest of this try block is skipped
		// and rendering goes on with the fields set so far.
		try {
			if (request.getAttribute("reportPropertiesMap") != null){
				this.reportPropertiesMap = (HashMap)request.getAttribute("reportPropertiesMap");
			}

			if (request.getAttribute("totalRecord") != null){
				this.totalRecord = ((Integer) request.getAttribute("totalRecord")).intValue();
 
			}


			if (request.getAttribute("currentPage") != null){
				this.currentPage = ((Integer) request.getAttribute("currentPage")).intValue();
 
			}

			if (request.getAttribute("noRows") != null){
				this.noRows = ((Integer) request.getAttribute("noRows")).intValue();
 
			}
			// These three are assigned even when the attribute is missing, so they become null in
			// that case.
			this.reportId = (String) request.getAttribute("reportid");
			this.dsName = (String) request.getAttribute("dsname");
			this.productId = (String)request.getAttribute("productId");   

			
			   if(formName == null)
				   formName = "forms[0]";
			   
			   // Ceiling division: 101 records at 25 rows gives (100/25)+1 = 5 pages, and 100
			   // records gives (99/25)+1 = 4. If noRows is 0 while totalRecord is not, neither
			   // branch runs and totalPages keeps its previous value.
			   if(noRows != 0 && totalRecord != 0){
					totalPages = ((totalRecord - 1) / noRows) + 1; 
				}else if(totalRecord == 0){
				 
					totalPages = 0;
				}
		} catch (Exception e) {

			// Only logged; the markup is still built below.
			logger.log(Level.INFO, "error in Navigation tag :" + e);
			logger.log(Level.INFO, "Exception",e);
		}
		// Must run after the reads above, because the builder uses the fields they set.
		html.append(buildNavigationHtml());
		try {
			// A write failure is logged and swallowed, and the tag still returns SKIP_BODY.
			out.print(html.toString());
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception",e);
		}
		return SKIP_BODY;
	}


	/**
	 * Builds the markup in a fixed order: optional library includes, the script block, the paging
	 * row, the edit, comment and settings cell, then the dialog containers. It reads the fields
	 * set by doStartTag and request attributes that turn individual parts off.
	 */
	private StringBuilder buildNavigationHtml() {

		HttpServletRequest request;

		String contextPath = (request = (HttpServletRequest) pageContext
				.getRequest()).getContextPath();

		// Clamped before the index is written into navigatePageRefresh, the hidden field and the
		// page window.
		if(this.currentPage < 0){
			currentPage = 0; 
	     }
  
		// Set to 1 only when the "noTotalRows" attribute is the string "true". The next button
		// then stays clickable even on the last page.
		int noTotalRowsFlag = 0;
		if("true".equalsIgnoreCase((String)request.getAttribute("noTotalRows"))){
		   noTotalRowsFlag = 1;
		}
		
		StringBuilder html = new StringBuilder(1024);

		// Setting the marker attribute after writing the includes keeps a second tag in the same
		// request from repeating them. The paths are relative to the page.
		if(this.reportId != null && request.getAttribute("jquery.min.js") == null){
			html.append("<link rel=\"stylesheet\" href=\"css/jquery-ui.css\" type=\"text/css\" media=\"all\" />");
			html.append("<script type=\"text/javascript\" src=\"common_web/js/jquery.min.js\"></script>");
			html.append("<script type=\"text/javascript\" src=\"common_web/js/jquery-ui.min.js\"></script>");
			request.setAttribute("jquery.min.js", "1");
		}
		
		// The generated functions use the form fields sortType, sortindex, sortColumn,
		// actionButton and currentPage, plus the page globals sortEnabled and mysortarray, which
		// this output does not define.
		html.append("\n <script language=\"JavaScript\" type=\"text/JavaScript\"> ");
		// Toggles sortType between 0 and 1. When sortindex is not -1, it copies the matching entry
		// of mysortarray into sortColumn.
		html.append("\n function setSort(){ ");
		html.append("\n 	form = document." + this.formName + "; ");
		html.append("\n if(sortEnabled && form.sortType!=undefined) {	" +
					"if(form.sortType.value == 1)  ");
		html.append("\n 	{ ");
		html.append("\n 	form.sortType.value = 0;  ");
		html.append("\n 	}  ");
		html.append("\n 	else  ");
		html.append("\n 	{ ");
		html.append("\n 	form.sortType.value = 1;  ");
		html.append("\n 	}  ");
		html.append("\n  ");
		html.append("\n 	if(form.sortindex.value != -1) {  ");
		html.append("\n 	form.sortColumn.value = mysortarray[form.sortindex.value];  ");
		html.append("\n 	} ");
		html.append("\n }} ");
		
		// Same toggle as setSort, but sets sortColumn to 0 instead of reading mysortarray.
		// pageButton uses it for the -1 reset case.
		html.append("\n function setSortcr(){ ");
		html.append("\n 	form = document." + this.formName + "; ");
		html.append("\n if(sortEnabled && form.sortType!=undefined) {	" +
					"if(form.sortType.value == 1)  ");
		html.append("\n 	{ ");
		html.append("\n 	form.sortType.value = 0;  ");
		html.append("\n 	}  ");
		html.append("\n 	else  ");
		html.append("\n 	{ ");
		html.append("\n 	form.sortType.value = 1;  ");
		html.append("\n 	}  ");
		html.append("\n  ");
		html.append("\n 	if(form.sortindex.value != -1) {  ");
		html.append("\n 	form.sortColumn.value = 0;  ");
		html.append("\n 	} ");
		html.append("\n }} ");


		// imageClick and callButton do the same thing: store the button name in actionButton,
		// apply setSort and submit. The paging images pass first/prev/next/last, and the rows
		// select passes 'noRowChange'.
		html.append("\n function imageClick(buttonName){ ");
		html.append("\n 	form = document." + this.formName + "; ");
		html.append("\n 	form.actionButton.value=buttonName; setSort();");
		html.append("\n 	");
		html.append("\n 	");
		html.append("\n 	form.submit(); ");
		html.append("\n } ");


		html.append("\n  ");
		html.append("\n function callButton(buttonName){ ");
		html.append("\n 	form = document." + this.formName + "; ");
		html.append("\n 	form.actionButton.value=buttonName; setSort();");
		html.append("\n 	");
		html.append("\n 	");
		html.append("\n 	form.submit(); ");
		html.append("\n } ");
		html.append("\n  ");

		// Resubmits the page index fixed at render time.
		html.append("\n  function navigatePageRefresh() ");
		html.append("\n  { ");
		html.append("\n     pageButton("+this.currentPage+");");
		html.append("\n  } ");


		// Marks the submit as "pageChange". A page number of -1 resets to page 0 and uses
		// setSortcr; any other number uses setSort. getObj is not defined in this output.
		html.append("\n  function pageButton(pageNo)  ");
		html.append("\n  {  ");
		html.append("\n  	form = document." + this.formName + ";  ");
		html.append("\n  	form.actionButton.value=\"pageChange\";  ");
		html.append("\n  	var hiddenObj_2=getObj(\"new_currentPage\");  ");
		html.append("\n 	if(pageNo != -1) {  ");
		html.append("\n  	form.currentPage.value=pageNo; setSort(); ");
		html.append("\n 	} else { ");
		html.append("\n  	form.currentPage.value=0; setSortcr(); ");
		html.append("\n 	} ");
		html.append("\n  	form.submit();  ");
		html.append("\n  }   ");


		// Resets to page 0 and submits without setting actionButton or toggling the sort.
		// resetPage below only resets and does not submit.
		html.append("\n function resetPageSubmit(){ ");
		html.append("\n   	form = document." + this.formName + ";   ");
		html.append("\n   	form.currentPage.value=0;  ");
		html.append("\n   	form.submit();   ");
		html.append("\n        ");
		html.append("\n } ");


		html.append("\n  ");
		html.append("\n function resetPage(){ ");
		html.append("\n  ");
		html.append("\n   	form = document." + this.formName + ";   ");
		html.append("\n   	form.currentPage.value=0;  ");
		html.append("\n } ");

		html.append("\n  ");
		// The dialog helpers are written when reportId or columnID is set. Their target divs are
		// written at the end only when reportId is set.
		if((this.reportId != null) || (this.columnID != null)){
		html.append("\nfunction openDialog(url,title){");
		html.append("\njQuery(\"#settingsDiv\").dialog(\"open\");");
		html.append("\njQuery(\"#settingsDiv\").dialog(\"option\",\"title\",title);");
		html.append("\njQuery(\"#modalIframeId\").attr(\"src\",url);");
		html.append("\nreturn false;");
		html.append("\n}");
		
		html.append("\nfunction openEditColumnDialog(url,title){");
		html.append("\njQuery(\"#editColumnDiv\").dialog(\"open\");");
		html.append("\njQuery(\"#editColumnDiv\").dialog(\"option\",\"title\",title);");
		html.append("\njQuery(\"#editColumnIframeId\").attr(\"src\",url);");
		html.append("\nreturn false;");
		html.append("\n}");	
		
		html.append("\nfunction openuserCmtDialog(url,title){");
		html.append("\njQuery(\"#userCmtDiv\").dialog(\"open\");");
		html.append("\njQuery(\"#userCmtDiv\").dialog(\"option\",\"title\",title);");
		html.append("\njQuery(\"#userCmtIframeId\").attr(\"src\",url);");
		html.append("\nreturn false;");
		html.append("\n}");
		
		// On document ready, builds the three jQuery UI dialogs with autoOpen false. They open
		// only through the open*Dialog helpers, which also point the dialog's iframe at the given
		// URL.
		html.append("\njQuery(document).ready(function() {");
		html.append("\njQuery.fx.speeds._default = 1000;");
		html.append("\njQuery(\"#settingsDiv\").dialog({");
		html.append("\nautoOpen: false,");
		html.append("\nmodal: 'auto',");
		html.append("\nheight: 310,");
		html.append("\nwidth: '250'");
		html.append("\n});");
		html.append("\njQuery(\"#userCmtDiv\").dialog({");
		html.append("\nautoOpen: false,");
		html.append("\nmodal: 'auto',");
		html.append("\nheight: 400,");
		html.append("\nwidth: 750");
		html.append("\n});");
		html.append("\njQuery(\"#editColumnDiv\").dialog({");
		html.append("\nautoOpen: false,");
		html.append("\nmodal: 'auto',");
		html.append("\nheight: 310,");
		html.append("\nwidth: 250");
		html.append("\n});");
		html.append("\n});");
		
		// Appends two name/value pairs to a URL. For example, vararg('a.do?x=1','c','n','t','m')
		// returns 'a.do?x=1&c=n&t=m'.
		html.append("function vararg(URL,cname,cname_val,ctitle,ctitle_val){");		
		html.append("var new_url = URL+\"&\"+cname+\"=\"+cname_val+\"&\"+ctitle+\"=\"+ctitle_val; ");
		html.append("return new_url");
		html.append("}");
 		html.append("function closeCmtDialog(){");
		html.append("jQuery(\"#userCmtDiv\" ).dialog( \"close\" );");
		html.append("}");
		}
		

		// Called on keydown in the go-to box. The range check against totalPages runs before the
		// key test, so it fires on every key. Only Enter (13) goes on to reject negative, zero,
		// non-numeric and decimal input. Otherwise it stores input-1 as the zero-based page, so
		// entering 3 submits page index 2.
		html.append("\n function pageNavigateTo(e){ ");
		
		html.append("\n  ");
		
		html.append("var key; \n");
		html.append("var form; \n\n");
		html.append("var gotoPage = document.getElementById('gotoPage').value; \n");
		// The page count is fixed into the script when the page is rendered.
		html.append("var totalPages = "+ this.totalPages+"; \n");
		html.append(" if(totalPages < gotoPage){ \n");
		html.append("  alert('Total number of page for this report is : '+totalPages+'. Enter suitable page number'); \n");
		html.append("     document.getElementById('gotoPage').value=''; \n");
		html.append("  return false; \n");
		html.append("} \n");
		html.append("if(window.event){  //IE \n");
		html.append(" key = window.event.keyCode; \n");
		html.append("  } else {  //firefox \n");
		html.append(" key = e.which;\n");
		html.append(" } \n\n");
		html.append("if (key == 13){  // Check whether enter key is pressed.\n");
		html.append(" gotoPage = trim(gotoPage); \n");
		html.append("if(gotoPage < 0){");
		html.append("     alert('Negative number not allowed!!'); \n");
		html.append("     document.getElementById('gotoPage').value=''; \n");
		html.append("     return false; \n");
		html.append("  }else if(gotoPage == 0){");
		html.append("     alert('Invalid page.Page number starts from 1!!'); \n");
		html.append("     document.getElementById('gotoPage').value=''; \n");
		html.append("     return false; \n");
		html.append("  } \n\n");
		html.append("  if(gotoPage != ''){  \n");
		html.append("    if(isNaN(gotoPage) == false){ \n");
		html.append("    if(gotoPage.indexOf('.') > 0 ){ \n");
		html.append("     alert('Decimal number not allowed!!'); \n");
		html.append("     document.getElementById('gotoPage').value=''; \n");
		html.append("     return false; \n");
		html.append("    } \n");
		html.append("     	form = document." + this.formName + ";   ");
		html.append("\n   	form.currentPage.value=gotoPage-1;  ");
		html.append("\n          setSort();");
		html.append("\n   	form.submit();   \n");
		html.append("    }else{ \n");
		html.append("     alert('(Special)Charecters not allowed!!'); \n");
		html.append("     document.getElementById('gotoPage').value=''; \n");
		html.append("    } \n");
		html.append("\n }");
		html.append("\n }");
	    html.append("\n }");
		// Removes leading and trailing whitespace before the Enter-key checks.
		html.append("function trim(str){  s = str.replace(/^(\\s)*/, '');  s = s.replace(/(\\s)*$/, '');  return s; }");
		
		

		html.append("\n  </script>                  ");
		html.append("\n  ");
		if(showNavigation){
		html.append("\n <input type =\"hidden\" name =\"new_currentPage\"> ");
		html.append("\n <input type =\"hidden\" name =\"actionButton\" > ");
		// These hidden inputs are the fields the scripts write to. currentPage carries the
		// zero-based index back to the server.
		html.append("\n <input type =\"hidden\" name =\"currentPage\" value=\""
				+ currentPage + "\"> ");
		html.append("\n <input type =\"hidden\" name =\"totalRecord\" value=\""
				+ totalRecord + "\" > ");
		if (this.reportId != null) {
			html.append("\n <input type =\"hidden\" name =\"reportid\" value=\"" + this.reportId + "\" > ");
		}

		html.append("\n            <table class=\"yellowgrayborder\"");
		html.append("\n border=\"0\" cellpadding=\"0\" cellspacing=\"0\" ");
		html.append("\n width=\"100%\"> ");
		html.append("\n              <tbody> ");
		html.append("\n                <tr  class='body'> ");

		// The first cell is 350 wide when go-to is turned off or there is at most one page, and
		// 250 when the go-to cell may follow.
		if ("true".equals(request.getAttribute("navigation.disable_gotopage"))) {
			html
					.append("\n                  <td width=\"350\" align=\"left\">");
		} else if(totalPages > 1) {
			html
			.append("\n                  <td width=\"250\" align=\"left\">");
		} else {
			html
			.append("\n                  <td width=\"350\" align=\"left\">");				
		}
		// Last record shown. At 25 rows on index 2 it is 75, capped to totalRecord, so 60 records
		// give 60. The range then reads 51 to 60 of 60, and with no records it reads 0 to 0 of 0.
		int page_end = (noRows * currentPage) + noRows;

		if (page_end > totalRecord) {
			page_end = totalRecord;
		}
		
		int start = 1;
 		if(totalRecord == 0){
		   start = 0;
		 }

		
		
		String langKey = "reports.common.showing_from_to";
		// Fills the localized message with the first record, last record and total, in that order.
		String showingFromTo = Lang.getWithArgs(langKey, (new Integer((noRows * currentPage) + start)).toString(),(new Integer(page_end)).toString(), (new Integer(totalRecord)).toString());
		html.append(showingFromTo + "</td> ");
				
		
		html.append("\n                  <td width=\"300\" align=\"left\"> "); 
		html
				.append("<img src=\""
						+ contextPath
						+ "/images/first.gif\" border='0' align=\"middle\" height=\"14\" ");
		html
				.append("width=\"23\" onclick=\"javascript:imageClick('first');\" class=\"imagecur\">");
		// Prev is clickable only from index 1 onward. At index 0 an image without a click handler
		// is shown. First and last are always clickable.
		if ((currentPage - 1) >= 0) {
			html.append("\n &nbsp;&nbsp;");
			html
					.append("<img src=\""
							+ contextPath
							+ "/images/priv.gif\" border='0' align=\"middle\" height=\"14\"  width=\"23\" onclick=\"javascript:imageClick('prev');\" class=\"imagecur\">");
		} else {
			html
					.append("\n &nbsp;&nbsp;<img src=\""
							+ contextPath
							+ "/images/priv_st.gif\" border='0' align=\"middle\" height=\"14\" width=\"23\" class=\"imagecur\">  ");
		}

		// Shows at most five page links and slides the window so that, past page 5, the current
		// page is the last link. At index 7 of 10 pages, start_page is 3 and links 4 to 8 are
		// shown with 8 highlighted. At index 2, links 1 to 5 are shown with 3 highlighted.
		int max_pages = (totalPages < 5 ? totalPages : 5);

		int start_page = 0;

		if ((currentPage + 1 - max_pages) > 0) {
			start_page = currentPage + 1 - max_pages;
		}

		for (int loopcntr_pagenos = 0; loopcntr_pagenos < max_pages; loopcntr_pagenos++) {
			if (start_page == currentPage) {
				// Each link passes the zero-based index to pageButton and shows index + 1. The
				// current page is drawn in bold red.
				html
						.append("\n <a href=\"JavaScript:pageButton('"
								+ start_page
								+ "')\";> <b><font color=\"red\">"
								+ (start_page + 1)
								+ "</font></b> </a>");
			} else {
				html
						.append("\n <a href=\"JavaScript:pageButton('"
								+ start_page + "')\";>" + (start_page + 1)
								+ "</a> ");
			}
			start_page++;
		}

		// Next is inactive once the current index is on or past the last page, unless
		// noTotalRowsFlag is 1.
		if((currentPage + 1) >= totalPages && noTotalRowsFlag == 0)
			html.append("\n<img src=\"" + contextPath + "/images/next_lst.gif\""
					+" border='0' align=\"middle\" height=\"14\" width=\"23\" class=\"imagecur\">");
		else{
			html.append("\n");
			html.append("<img src=\""
					+ contextPath
					+ "/images/next.gif\" "
					+" border='0' align=\"middle\" height=\"14\" width=\"23\" onclick=\"javascript:imageClick('next');\" class=\"imagecur\">");
			html.append(" ");
		}
		html.append("\n &nbsp;&nbsp;");
		html.append("\n");
		html
				.append("<img src=\""
						+ contextPath
						+ "/images/last.gif\" border='0' align=\"middle\" height=\"14\" ");
		html
				.append(" width=\"23\" onclick=\"javascript:imageClick('last');\" class=\"imagecur\"> ");
		html.append("\n</td>");

		// This check reads the request parameter "noTotalRows", not the attribute used for
		// noTotalRowsFlag.
		if(request.getParameter("noTotalRows")!=null){
			html.append("<td width=\"350\" align=\"left\">Click on Next Page to see the Remaining records..!!</td>");
		} 
		 
		// The go-to box appears when it is not turned off, the base product or the "Node_Id"
		// setting matches one of the listed codes, and there is more than one page.
		if (!"true".equals(request.getAttribute("navigation.disable_gotopage"))) {
			String baseProduct = ConnectionUtil.baseProduct;
			String nodeId = ConnectionUtil.getDBConfigProperty("Node_Id");
			if ((baseProduct.equalsIgnoreCase("RPOS7") || baseProduct.equalsIgnoreCase("DE") || baseProduct.equalsIgnoreCase("RPOS6") || ("ONLINESTORE".equalsIgnoreCase(nodeId))) && totalPages>1) {
				// The earlier "gotoPage" parameter is echoed back only if it equals the current
				// one-based page. Unparseable input leaves pageNo at 0, which clears it. With "4"
				// at index 3 the value is kept; at index 2 it is cleared.
				String value = request.getParameter("gotoPage");
				int pageNo = 0;
				try{
					pageNo = Integer.parseInt(value);
				}catch(Exception e){
					
					}
				if(value == null || (pageNo != currentPage +1)){
					 value = "";			
				}
				html.append("\n<td width=\"150\" align=\"left\">");
				
				html.append("Go to page <input type=\"text\" id=\"gotoPage\" name=\"gotoPage\" value=\""+value+"\" style=\"width:45px\" ");
				// blockNonNumbers is called from the page but is not defined in this output.
				html.append("onkeypress=\"javascript:return blockNonNumbers(this, event, true, true);\" ");
				
				html.append("onkeydown=\"javascript:pageNavigateTo(event);\" /> ");
				html.append("\n</td>");
			}

		}
		
		
		String KeyName = "reports.common.entries_per_page";
		String EntriesPerPage = Lang.get(KeyName);
				
		html.append("\n  <td width=\"150\" align=\"left\">" + EntriesPerPage);
		
		html
				.append("\n                  <select name=\"noRows\" onchange=\"JavaScript:callButton('noRowChange');\">");

		// Defaults are used unless the map supplies a comma list, which is parsed and sorted, so
		// "100,20,50" becomes 20, 50, 100. An entry parseInt cannot read, including one with
		// spaces, throws out of this method uncaught.
		int[] noRowsList = { 25, 50, 75, 100, 500 };
		String noOfRecordsPerPage = null;
		if(this.reportPropertiesMap != null && this.reportPropertiesMap.get("RECORDS_PER_PAGE_ARRAY") != null)
			noOfRecordsPerPage = (String)reportPropertiesMap.get("RECORDS_PER_PAGE_ARRAY");
	
		
		if(noOfRecordsPerPage != null) {
			String[] nos = noOfRecordsPerPage.split(",");
			int[] recordsPerPage = new int[nos.length];
			for(int x = 0; x < nos.length; x++){
				recordsPerPage[x] = Integer.parseInt(nos[x]);
			}
			Arrays.sort(recordsPerPage);
			noRowsList = recordsPerPage;
		}
		
		// Marks the option equal to noRows as selected. If noRows is not in the list, no option is
		// marked.
		for (int noRowsCntr = 0; noRowsCntr < noRowsList.length; noRowsCntr++) {
			if(noRowsList[noRowsCntr] == this.noRows)
				html.append("\n<option value=\"" + noRowsList[noRowsCntr] + "\" selected='true'>"
						+ noRowsList[noRowsCntr] + "</option> ");
			else
				html.append("\n<option value=\"" + noRowsList[noRowsCntr] + "\">"
						+ noRowsList[noRowsCntr] + "</option> ");
			 
		}

		html.append("\n                  </select> ");
		}
		// Each '&' becomes "@@@" so the path can sit inside the actionName query value without
		// splitting the URL. The replace runs only when an '&' appears after the first character.
		String sAction = WebUtil.getSpecialActionPath(request);
		if(sAction != null && sAction.indexOf('&') > 0){
			sAction = sAction.replaceAll("&", "@@@");
		}
		
		logger.log(Level.INFO, "..., Navigation action Name ****************** ::: "
				+ sAction);
		
		// Collects the settings menu items. They are written only if the dropdown condition near
		// the end holds.
		StringBuffer menuHtmlBuilder = new StringBuffer();
		
		// Unlike the other flags, which turn a part off when set to "true", each menu item here is
		// dropped only when its attribute is exactly "false". Each item also needs reportId.
		if(!"false".equals(request.getAttribute("navigation.disable_commongroupadd")) && this.reportId != null){
			menuHtmlBuilder.append("\n<li><a href=\"#\" " +
					"onclick=\"javascript:openDialog('commonGroupColumnChooser.do?actionName=" + sAction + "&reportid="+ this.reportId +"&tableid="+ this.tableId +"&productId="+ this.productId+"&PRINTER_FRIENDLY=false','Group Chooser')\" " +
					"class=\"underline\">Group Chooser</a></li>");
		}
		
		if(!"false".equals(request.getAttribute("navigation.disable_commonColumnWidth")) && this.reportId != null){
				String key = "reports.common.column_width_export";
				String columnWidthLink = Lang.get(key);
				
				menuHtmlBuilder.append("\n<li><a href=\"#\" " +
					"onclick=\"javascript:openDialog('commonColumnWidth.do?actionName=" + sAction + "&reportid="+ this.reportId +"&tableid="+ this.tableId +"&productId="+ this.productId+"&PRINTER_FRIENDLY=false','"+columnWidthLink+"')\" " +
					"class=\"underline\">"+columnWidthLink+"</a></li>");
		}
		
		if(!"false".equals(request.getAttribute("navigation.disable_commonDecoratoradd")) && this.reportId != null){
			String key = "reports.common.numeric_formatter";
			String numericFormatterLink = Lang.get(key);
			
			menuHtmlBuilder.append("\n<li><a href=\"#\" " +
				"onclick=\"javascript:openDialog('commonDecoratorChooser.do?actionName=" + sAction + "&reportid="+ this.reportId +"&tableid="+ this.tableId +"&productId="+ this.productId+"&PRINTER_FRIENDLY=false','"+numericFormatterLink+"')\" " +
			"class=\"underline\">"+numericFormatterLink+"</a></li>");
		}
		
		if(!"false".equals(request.getAttribute("navigation.disable_commonGroupRemove")) && this.reportId != null){
			String key = "reports.common.column_remove";
			String columnRemove = Lang.get(key);
			
			menuHtmlBuilder.append("\n<li><a href=\"#\" " +
				"onclick=\"javascript:openDialog('commonColumnRemove.do?actionName=" + sAction + "&reportid="+ this.reportId +"&tableid="+ this.tableId +"&productId="+ this.productId+"&PRINTER_FRIENDLY=false','"+ columnRemove +"')\" " +
				"class=\"underline\">"+ columnRemove +"</a></li>");
		}
		
		if(!"false".equals(request.getAttribute("navigation.disable_commonPrintView")) && this.reportId != null){
			String key = "reports.common.print_view";
			String printViewLink = Lang.get(key);
			
			menuHtmlBuilder.append("\n<li><a href=\"#\" " +
				"onclick=\"javascript:openDialog('commonExportPrintView.do?actionName=" + sAction + "&reportid="
						+ this.reportId + "&tableid=" + this.tableId + "&productId=" + this.productId + "&PRINTER_FRIENDLY=false','" + printViewLink + "')\" " +
				"class=\"underline\">"+ printViewLink + "</a></li>");
		}
		
		if(!"false".equals(request.getAttribute("navigation.disable_commonColumnNameChange")) && this.reportId != null){
			String key = "reports.common.column_name_change";
			String colNameChange = Lang.get(key);
			
			menuHtmlBuilder.append("\n<li><a href=\"#\" " +
				"onclick=\"javascript:openDialog('commonColumnNameChange.do?actionName=" + sAction + "&reportid="+ this.reportId +"&tableid="+ this.tableId +"&productId="+ this.productId+"&PRINTER_FRIENDLY=false','"+colNameChange+"')\" " +
				"class=\"underline\">"+colNameChange+"</a></li>");
		}
		
		if(!"false".equals(request.getAttribute("navigation.disable_commonColumnTotalAdd")) && this.reportId != null){
			String key = "reports.common.show_total_for_column";
			String showTotal = Lang.get(key);
			menuHtmlBuilder.append("\n<li><a href=\"#\" " +
				"onclick=\"javascript:openDialog('commonColumnTotalAdd.do?actionName=" + sAction + "&reportid=" + this.reportId + "&tableid=" + this.tableId + "&productId=" + this.productId + "&PRINTER_FRIENDLY=false','"+ showTotal +"')\" " +
				"class=\"underline\">"+ showTotal +"</a></li>");
		}
		
		// Needs CommonReportUtil.isWebReporter. This item opens through popUp rather than the
		// jQuery dialog.
		if(CommonReportUtil.isWebReporter && !"false".equals(request.getAttribute("navigation.disable_commonLovCustomizer")) && this.reportId != null){
			menuHtmlBuilder.append("\n<li><a href=\"javascript:popUp('commonLovCustomizer.do?actionName=" + sAction + "&reportid="+ this.reportId +"&tableid="+ this.tableId +"&productId="+ this.productId+"&PRINTER_FRIENDLY=false')\" " +
					"class=\"underline\">Lov Customizer</a></li>");
		}
		
		if(!"false".equals(request.getAttribute("navigation.disable_commonOrderByCustomizer")) && this.reportId != null){
			String key = "reports.common.orderby_customizer";
			String orderbyCust = Lang.get(key);
			
			menuHtmlBuilder.append("\n<li><a href=\"#\" " +
				"onclick=\"javascript:openDialog('commonOrderByCust.do?actionName=" + sAction + "&reportid="+ this.reportId +"&tableid="+ this.tableId +"&productId="+ this.productId+"&PRINTER_FRIENDLY=false','"+ orderbyCust +"')\" " +
				"class=\"underline\">"+ orderbyCust +"</a></li>");
		}
				
		// Closes the rows-select cell and opens the cell for the edit and comment icons.
		html.append("\n </td> ");

		html.append("\n <td width=\"50\" align=\"left\"> ");
		
		String key = "reports.common.edit_table_column";
		String editColValue = Lang.get(key);
		
		
		// The edit icon follows this order of precedence: turned off when the attribute is "true",
		// then a columnID link, then a reportId dialog, then a fallback without a report id.
		if ("true".equals(request
				.getAttribute("navigation.disable_commoncolumnedit"))) {
			logger.log(Level.FINE, "... donothing...");
		} else if (this.columnID != null) {
			html.append("<img src=\"" + contextPath
					+ "/images/coloumedit.gif\" border='0' align=\"bottom\" height=\"14\" title="+editColValue+" ");
			if (tableId != null && !tableId.equals("default"))
				html.append(" onclick=\"javascript:popUp('editTableColumn.do?columnID="
						+ this.columnID
						+ "&tableId="
						+ tableId
						+ "&PRINTER_FRIENDLY=false')\" class=\"imagecur\"> ");
			else
				html.append(" onclick=\"javascript:popUp('editTableColumn.do?columnID="
						+ this.columnID
						+ "&PRINTER_FRIENDLY=false')\" class=\"imagecur\"> ");
		} else if (this.reportId != null) {
			// In web reporter mode, the icon is shown only when the session USER_NAME is SUPERUSER
			// or admin, ignoring case. Otherwise it is always shown.
			String ruleName = (String) request.getSession().getAttribute("USER_NAME");
			if (!CommonReportUtil.isWebReporter
					|| "SUPERUSER".equalsIgnoreCase(ruleName)
					|| "admin".equalsIgnoreCase(ruleName)) {
				html.append("\n &nbsp;");
				html
						.append("<img src=\""
								+ contextPath
								+ "/images/coloumedit.gif\" border='0' align=\"bottom\" height=\"14\" title="+editColValue+" ");
				html
						.append(" onclick=\"javascript:openEditColumnDialog('commonTableColumnChooser.do?actionName="
								+ sAction
								+ "&reportid="
								+ this.reportId
								+ "&tableid="
								+ this.tableId
								+ "&dsname="
								+ this.dsName
								+ "&productId="
								+ this.productId
								+ "&PRINTER_FRIENDLY=false','"
								+ Lang.get("rcol.column_chooser")
								+"')\" class=\"imagecur\"> ");
			}
		} else {
			// The fallback sends reportid -1. The column list names are passed unquoted, so the
			// page reads them as JavaScript variables; a tableId of "orders" gives
			// orders_columnnames_list.
			String reportid = "-1";

			String columnnames = "columnnames_list";
			String columntitles = "columntitles_list";
			if (tableId != null && !"default".equals(tableId)) {
				columnnames = tableId + "_" + columnnames;
				columntitles = tableId + "_" + columntitles;
			}

			html.append("<img src=\"" + contextPath
					+ "/images/coloumedit.gif\" border='0' align=\"bottom\" height=\"14\" title="+editColValue+" ");
			html
					.append(" onclick=\"javascript:popUp_vararg('commonTableColumnChooser.do?actionName="
							+ sAction
							+ "&reportid="
							+ reportid
							+ "&tableid="
							+ tableId
							+ "&PRINTER_FRIENDLY=false','cnamelist',"
							+ columnnames
							+ ",'ctitlelist',"
							+ columntitles
							+ ")\" class=\"imagecur\">  ");
		}
		html.append("\n &nbsp;");
		
		String keyName = "reports.common.user_comments";
		String userCommentsName = Lang.get(keyName);
		
		// Shown when not turned off, when reportId is neither null nor the literal text "null",
		// and when at least one record exists.
		if ("true".equals(request.getAttribute("navigation.disable_commonusernote"))) {
			
		} else if ((reportId != null) && (!reportId.equalsIgnoreCase("null")) && (totalRecord>0)) {
			html.append("<img src=\"" + contextPath
					+ "/images/usernote.gif\" border='0' align=\"bottom\" height=\"14\" title="+userCommentsName+" ");
			html.append(" onclick=\"javascript:openuserCmtDialog('commonUserComments.do?actionName="
							+ sAction + "&reportid=" + this.reportId
							+ "&dsname=" + this.dsName
							+ "&productId=" + this.productId
							+ "&PRINTER_FRIENDLY=false','User Comments')\" class=\"imagecur\"> ");
		}
		
		// The dropdown needs reportId, the "navigation.settings_menu" attribute equal to "1" and
		// at least one collected item. ddMenu and cancelHide are not defined in this output.
		if(this.reportId != null &&
				"1".equals(request.getAttribute("navigation.settings_menu")) &&
				menuHtmlBuilder.length() > 0){
			html.append("\n </td> ");
			html.append("\n<td>");
			html.append("<div id=\"but\" class =\"body\" align=\"left\" width=\"15\">");

			html.append("\n<dl class=\"dropdown\">");
			html.append("\n<dt id=\"one-ddheader\" onmouseover=\"ddMenu('one',1)\" " +
					"onmouseout=\"ddMenu('one',-1)\">"+Lang.get("reports.common.column_settings")+"</dt>");
			html.append("\n<dd id=\"one-ddcontent\" onmouseover=\"cancelHide('one')\" " +
					"onmouseout=\"ddMenu('one',-1)\">");
			
			html.append("\n<ul>");
			html.append(menuHtmlBuilder);
			html.append("\n</ul>");
			
			html.append("\n</dd>");
			html.append("\n</dl>");
			
			html.append("\n</div>");
		}
	

		html.append("\n                  </td> ");
		html.append("\n                </tr> ");
		html.append("\n              </tbody> ");
		html.append("\n            </table> ");
		// These divs are the targets of the ready handler and the open*Dialog helpers. Each inline
		// script hides its div again right after it is written.
		if(this.reportId != null){
			
			html.append("\n<div id=\"settingsDiv\" style=\"display:none;\" title=\"Dialog Title\" >");
			html.append("\n<iframe  id=\"modalIframeId\" width=\"100%\" height=\"100%\"" +
					"marginWidth=\"0\" marginHeight=\"0\" frameBorder=\"0\" scrolling=\"auto\"" +
					"title=\"Dialog Title\">Your browser does not suppr</iframe>");
			html.append("\n</div>");
			
			html.append("\n<script>");
			html.append("\ndocument.getElementById('settingsDiv').style.display='none';");
			html.append("\n</script>");
			
			html.append("\n<div id=\"editColumnDiv\" style=\"display:none;\" title=\"Dialog Title\" >");
			html.append("\n<iframe  id=\"editColumnIframeId\" width=\"100%\" height=\"100%\"" +
					"marginWidth=\"0\" marginHeight=\"0\" frameBorder=\"0\" scrolling=\"auto\"" +
					"title=\"Dialog Title\">Your browser does not suppr</iframe>");
			html.append("\n</div>");
			
			html.append("\n<script>");
			html.append("\ndocument.getElementById('editColumnDiv').style.display='none';");
			html.append("\n</script>");
			
			html.append("\n<div id=\"userCmtDiv\" style=\"display:none;\" title=\"Dialog Title\" >");
			html.append("\n<iframe  id=\"userCmtIframeId\" width=\"90%\" height=\"90%\"" +
					"marginWidth=\"0\" marginHeight=\"0\" frameBorder=\"0\" scrolling=\"auto\"" +
					"title=\"Dialog Title\">Your browser does not suppr</iframe>");
			html.append("\n<table align=\"center\"><tr><td><input type=\"button\" align=\"center\" name=\"cmtclose\" id=\"cmtclose\" class=\"formStylebuttonAct\" onclick=\"closeCmtDialog();\" value=\"Close\"></td></tr></table>"); 
			html.append("\n</div>");
						
			html.append("\n<script>");
			html.append("\ndocument.getElementById('userCmtDiv').style.display='none';");
			html.append("\n</script>");
		}
	
		return html;
	}

	/**
	 * Returns the index after doStartTag has run, which may be clamped or replaced from the
	 * request.
	 */
	public int getCurrentPage() {
		return currentPage;
	}

	public int getNoRows() {
		return noRows;
	}

	public int getTotalRecord() {
		return totalRecord;
	}

	/**
	 * Overwritten by the "currentPage" request attribute in doStartTag when that attribute is
	 * present.
	 */
	public void setCurrentPage(int i) {
		currentPage = i;
	}

	public void setNoRows(int i) {
		noRows = i;
	}

	public void setTotalRecord(int i) {
		totalRecord = i;
	}

	public int getTotalPages() {
		return totalPages;
	}

	/**
	 * Overwritten in doStartTag unless noRows is 0 while totalRecord is not.
	 */
	public void setTotalPages(int i) {
		totalPages = i;
	}

	public String getFormName() {
		return formName;
	}

	/**
	 * The value is placed as is after "document." in the generated scripts, so it must form a
	 * valid expression there.
	 */
	public void setFormName(String string) {
		formName = string;
	}

	public String getColumnID() {
		return columnID;
	}

	public void setColumnID(String string) {
		columnID = string;
	}

	public String getTableId() {
		return tableId;
	}

	/**
	 * Leave it as "default" to get edit links and column list names without a table id.
	 */
	public void setTableId(String string) {
		tableId = string;
	}


	public boolean isShowNavigation() {
		return showNavigation;
	}

	/**
	 * Takes effect on the next buildNavigationHtml call. Scripts and dialogs are written either
	 * way.
	 */
	public void setShowNavigation(boolean showNavigation) {
		this.showNavigation = showNavigation;
	}
}
