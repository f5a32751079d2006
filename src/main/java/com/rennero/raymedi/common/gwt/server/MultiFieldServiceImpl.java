package com.rennero.raymedi.common.gwt.server;

import com.rennero.raymedi.common.gwt.client.MultiFieldService;
import com.rennero.raymedi.common.gwt.client.Result;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * secure.view: the ids of the widgets of a page (url) the signed-in user may
 * see, read by the named query secure_widgets (parameters url and user), are
 * answered under "secure".
 */
public class MultiFieldServiceImpl extends RemoteServiceServlet implements MultiFieldService {

	public Map getInfo(Map m) {
		HashMap q = new HashMap();
		q.put("ajax_id", "secure_widgets");
		q.put("url", m.get("url"));
		String user = getThreadLocalRequest() == null ? null : getThreadLocalRequest().getRemoteUser();
		q.put("user", user == null ? "" : user);
		q.put("limit", "-1");
		Result r = new ServerRead().getResult(q);
		ArrayList secure = new ArrayList();
		if (r != null) {
			ArrayList data = r.getData();
			for (int i = 0; i < data.size(); i++) {
				secure.add(((ArrayList) data.get(i)).get(0));
			}
		}
		HashMap h = new HashMap();
		h.put("secure", secure);
		h.put("sender", m.get("sender"));
		return h;
	}
}
