/*
 * Turns a list-of-values query into suggestions: the connection name is split off the text, the
 * SQL runs through ServerRead, and the column-name row plus every data row are each flattened into
 * one suggestion string.
 */
package com.rennero.raymedi.common.gwt.server;

import com.rennero.raymedi.common.commonprint.client.IQuoteService;
import com.rennero.raymedi.common.gwt.client.Result;
import com.google.gwt.user.client.ui.MultiWordSuggestOracle.MultiWordSuggestion;
import com.google.gwt.user.client.ui.SuggestOracle;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * quote.view, the IQuoteService of the list-of-values boxes: the request's
 * query is "&lt;connection&gt; connectioncon= &lt;SQL&gt;". The first suggestion
 * holds the column names, each further one a row; a row is written as
 * "[v1, ###&amp;&amp;&amp;###v2, ...]".
 */
public class QuoteServiceImpl extends RemoteServiceServlet implements IQuoteService {

	private static final String CON_MARK = " connectioncon= ";

	private static final String SEPARATOR = "###&&&###";

	public SuggestOracle.Response getQuote(SuggestOracle.Request req) {
		String text = req.getQuery();
		String db = null;
		String sql = text;
		// "hr connectioncon= select a from t" gives db hr and sql "select a from t"; without the
		// marker the whole text is SQL and db stays null.
		int i = text.indexOf(CON_MARK);
		if (i >= 0) {
			db = text.substring(0, i).trim();
			sql = text.substring(i + CON_MARK.length());
		}
		HashMap m = new HashMap();
		m.put("query", sql);
		m.put("db", db);
		Result r = new ServerRead().getResult(m);
		ArrayList<SuggestOracle.Suggestion> list = new ArrayList<SuggestOracle.Suggestion>();
		// No rows means no suggestions at all, not even the header.
		if (r != null && r.getRowCount() > 0) {
			list.add(suggestion(r.getColumnNames()));
			ArrayList data = r.getData();
			for (int j = 0; j < data.size(); j++) {
				list.add(suggestion((ArrayList) data.get(j)));
			}
		}
		return new SuggestOracle.Response(list);
	}

	private static SuggestOracle.Suggestion suggestion(ArrayList row) {
		ArrayList<String> v = new ArrayList<String>();
		for (int i = 0; i < row.size(); i++) {
			Object o = row.get(i);
			String s = o == null ? "" : o.toString();
			// Values after the first get the separator; row (1, x) becomes "[1, ###&&&###x]" via
			// ArrayList.toString, and null becomes empty.
			v.add(i == 0 ? s : SEPARATOR + s);
		}
		String text = v.toString();
		return new MultiWordSuggestion(text, text);
	}
}
