/*
 * Serves XML to print screens: GET is handled like POST, parameters come from RequestParams, and
 * either a file under the application directory is copied out as UTF-8 text or the ServerRead rows
 * are written with each column name as an element name.
 */
package com.rennero.raymedi.common.gwt.server;

import com.rennero.raymedi.common.gwt.client.Result;
import com.rennero.raymedi.common.util.SetupConfig;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * fetchPrintXML.view: file=&lt;path&gt; answers that XML file of the application
 * directory (the local database's DDL); otherwise the rows of the query the
 * request names (a print's ajax_id and seed) as
 * &lt;data&gt;&lt;row&gt;&lt;COLUMN&gt;value&lt;/COLUMN&gt;...&lt;/row&gt;...&lt;/data&gt;.
 */
public class FetchPrintXmlServlet extends HttpServlet {

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		HashMap m = RequestParams.getParameters(request);
		response.setContentType("text/xml;charset=UTF-8");
		String file = (String) m.get("file");
		if (file != null) {
			// Both paths are made canonical so '..' and links are resolved before the prefix
			// check; file=../x lands outside base and gets 404, as does a directory.
			File base = new File(SetupConfig.appDir).getCanonicalFile();
			File f = new File(base, file).getCanonicalFile();
			if (!f.getPath().startsWith(base.getPath()) || !f.isFile()) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			response.getWriter().write(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			return;
		}
		Result r = new ServerRead().getResult(m);
		StringBuilder sb = new StringBuilder("<data>");
		// A null read still answers an empty <data></data>.
		if (r != null) {
			ArrayList cn = r.getColumnNames();
			ArrayList data = r.getData();
			for (int i = 0; i < data.size(); i++) {
				ArrayList row = (ArrayList) data.get(i);
				sb.append("<row>");
				// Walks the column names, so each row needs at least that many values; null values
				// give an empty element.
				for (int j = 0; j < cn.size(); j++) {
					Object v = row.get(j);
					sb.append('<').append(cn.get(j)).append('>')
							.append(v == null ? "" : escape(v.toString()))
							.append("</").append(cn.get(j)).append('>');
				}
				sb.append("</row>");
			}
		}
		sb.append("</data>");
		response.getWriter().write(sb.toString());
	}

	private static String escape(String s) {
		// & is replaced first so the entities added for < and > are not escaped again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
