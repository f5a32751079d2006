package com.rennero.raymedi.common.commonprint.client;

import com.rennero.raymedi.common.gwt.client.GWTUtil;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.ServiceDefTarget;
import com.google.gwt.user.client.ui.SuggestOracle;

/**
 * The suggestions of the list-of-values boxes (HQCommonLov): the request's
 * query text is "&lt;connection&gt; connectioncon= &lt;SQL&gt;"; each row of the SQL
 * becomes a suggestion (first column shown and taken).
 */
public interface IQuoteService extends RemoteService {

	public SuggestOracle.Response getQuote(SuggestOracle.Request req);

	public static class Util {

		private static IQuoteServiceAsync instance;

		public static IQuoteServiceAsync getInstance() {
			if (instance == null) {
				instance = (IQuoteServiceAsync) GWT.create(IQuoteService.class);
				ServiceDefTarget target = (ServiceDefTarget) instance;
				target.setServiceEntryPoint(GWTUtil.getContextName() + "quote.view");
			}
			return instance;
		}
	}
}
