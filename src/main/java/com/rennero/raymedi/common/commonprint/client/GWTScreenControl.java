/*
 * Shows the page elements a user may use under one menu. ButtonController first calls getLoginId
 * to fill the shared loginId field, then builds a query for the permitted control codes and runs
 * it through the remote reader. For each code returned, it clears the inline display style of the
 * element with that id. loginId must be set before the query is built, which is why the fetch
 * comes first.
 */
package com.rennero.raymedi.common.commonprint.client;

import com.rennero.raymedi.common.gwt.client.RSRead;
import com.rennero.raymedi.common.gwt.client.RemoteServerRead;
import com.rennero.raymedi.common.gwt.client.Result;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GWTScreenControl {

	RemoteServerRead dbreader = new RemoteServerRead();
	private RSRead dbread = new RSRead();

	String loginId = null;
	String menuId = null;
	String roleId = null;
	String screenName;

	public void ButtonController(String menuid) {

		getLoginId();
		menuId = menuid;

		HashMap m=new HashMap();
		String controlsQuery=null;
		// The "superadmin" login gets every control code of the menu for HQ outlets, with no role
		// filter. Other users get the codes whose user-level show status, or else role-level
		// status, is not zero. A missing status counts as shown.
		if(loginId.equals("superadmin")) 
		controlsQuery=" SELECT distinct vc.CONTROL_CODE FROM view_hq_ctrl vc,view_hq_all_info vhai  where  vc.RETAIL_OUTLET_ID=vhai.RETAIL_OUTLET_ID  and vhai.MSM_PRODUCT_TYPE='HQ'  and vc.MENU_ID='"+menuId.replace("'", "''")+"'";
		else
		controlsQuery = "select CONTROL_CODE from (  select vc.CONTROL_CODE,vc.CONTROL_NAME,  case when rsuc.show_status is null then 	case when   rs.show_status=0 then 0 else 1 end  else case when rsuc.show_status=0 then 0 else 1 end   end as STATUS  FROM  view_emp_role_map rem inner join view_hq_ctrl vc on (rem.RETAIL_OUTLET_ID=vc.RETAIL_OUTLET_ID)  left join rsm_scr_role_control rs on  vc.RETAIL_OUTLET_ID=rs.RETAIL_OUTLET_ID and vc.CONTROL_ID=rs.CONTROL_ID and vc.MENU_ID=rs.MENU_ID and rem.ROLE_ID=rs.ROLE_ID  left join rsm_scr_user_controls rsuc on rsuc.OUTLET_ID_JOB=rs.RETAIL_OUTLET_ID and rsuc.CONTROL_ID=rs.CONTROL_ID and rsuc.MENU_ID=rs.MENU_ID  and rsuc.HQ_CONTACT_ID=rem.CON_ID  WHERE vc.RETAIL_OUTLET_ID=(SELECT distinct RETAIL_OUTLET_ID FROM view_hq_info) and  rem.USER_LOGIN_ID='"+loginId.replace("'", "''")+"' AND  vc.MENU_ID='"+menuId.replace("'", "''")+"' "+" ) where status<>0 ";

		m.put("query", controlsQuery);
		m.put("limit","-1");

		Result rr = dbreader.getResult(m);
		ArrayList<ArrayList<String>> list = rr.getData();
		int ll = list.size();
		// Make every control the user is allowed to see visible
		for (int j = 0; j < ll; j++) {
			ArrayList<String> row = list.get(j);
			// A failure on one row is swallowed, so the remaining controls are still processed.
			try {
				String controlCode = row.get(0);				
				Element elSave = DOM.getElementById(controlCode);
				// An empty display value drops the inline setting, so the element takes its
				// default display.
				DOM.setStyleAttribute(elSave, "display", "");
			} catch (Exception e) {

			}
		}

	}

	public void getLoginId() {

		HashMap hm = new HashMap();
		hm.put("ajax_id", "userLoginId");
		hm.put("sender", "userLoginId");

		Result rT = dbread.getResult(hm);
		Map hhT = rT.getMap();
		ArrayList data = (ArrayList) hhT.get("data");
		int hmh_size = data.size();

		// With no rows, loginId keeps its previous value, which is null on first use.
		if (hmh_size > 0) {
			ArrayList data_header = (ArrayList) data.get(0);
			// The first column of the first row is taken as the login id.
			loginId = data_header.get(0).toString();
		}

	}
	

}
