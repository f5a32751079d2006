/*
 * On module load, calls the secure.view RPC with the current page's url to get the widget ids the
 * user may see. The page is named by the "do" parameter, or else by its path from "/com.". On
 * success, the subclass first builds its UI in secureModuleLoad. Then each widget from
 * getSecuredWidgets is shown only if its id is in the returned "secure" list. RPC failures only
 * raise an alert.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.ServiceDefTarget;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.gwtwidgets.client.util.Location;
import org.gwtwidgets.client.util.WindowUtils;

public abstract class SecuredEntryPoint extends CustomEntryPoint implements AsyncCallback{

	@Override
	public void customModuleLoad() {
		MultiFieldServiceAsync secureSrc = null;
		secureSrc = (MultiFieldServiceAsync) GWT
				.create(MultiFieldService.class);
		ServiceDefTarget endpoint = (ServiceDefTarget) secureSrc;
		endpoint.setServiceEntryPoint(GWTUtil.getContextName() + "secure.view");
		HashMap hm = new HashMap();
		String fullPath = WindowUtils.getLocation().getHref();
		Location l = WindowUtils.getLocation();
		// Example: "?do=patientList" becomes "/patientList.do".
		String url = l.getParameter("do");
		if (url != null) {
			url = "/" + url + ".do";
		} else {
			// The href must contain "/com."; otherwise indexOf returns -1 and substring throws.
			// Example: ".../com.x.App/App.html?a=1" becomes "/com.x.App/App.html" once the query
			// is cut on the next line.
			url = fullPath.substring(fullPath.indexOf("/com."));
			if(url.indexOf('?')>0) url = url.substring(0,url.indexOf('?'));
		}
		hm.put("url", url);
		hm.put("sender", "SecuredEntryPoint");
		
		secureSrc.getInfo(hm, this);
	}


	public void onFailure(Throwable caught) {
		String errorMessage = caught.getMessage();
		if (errorMessage != null) {
			Window
					.alert("Error occured while communicating : "
							+ caught.getMessage());
		} else {
			Window.alert("Problem in communicating with server");
		}
	}

	public void onSuccess(Object result) {
		// A reply that is not a Map is ignored, so the UI is never built.
		if (result instanceof Map) {
			process((Map) result);
		}
	}

	public void process(Map h) {
		// The reply must contain a "secure" list whenever secured widgets exist, or contains below
		// throws a NullPointerException.
		ArrayList secureIds = (ArrayList) h.get("secure");

		// This runs first so that getSecuredWidgets can return widgets the subclass has just
		// created.
		secureModuleLoad(h);
		{
			HashMap secure = getSecuredWidgets();
			if (secure != null) {
				Iterator i = secure.keySet().iterator();
				while (i.hasNext()) {
					String id = (String) i.next();
					Widget w = (Widget) secure.get(id);
					// Every listed widget is set explicitly, so an id missing from the server list
					// hides a widget that starts out visible.
					if (secureIds.contains(id)) {
						w.setVisible(true);
					} else {
						w.setVisible(false);
					}
				}
			}
		}


		
	}
  
  public abstract HashMap getSecuredWidgets();
	
	public abstract void secureModuleLoad(Map h);
	

}
