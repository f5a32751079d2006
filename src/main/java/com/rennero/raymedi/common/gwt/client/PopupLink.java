/*
 * Renders an anchor whose href calls the page's popUp_parm JavaScript function with the URL and
 * the popup's size and position. Every setter stores its value and then calls updateUI, so the
 * HTML always matches the current fields. The URL is first escaped for a single-quoted JavaScript
 * literal, and then the whole href, the text and the style are HTML-escaped.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.HTML;

public class PopupLink extends HTML {
	
	private String text ;
	
	private String url ;
	
	private int width;

	private int height;
	
	private int left;

	private int top;
	
	private String style;
	
	/**
	 * Style stays null here, so the anchor is built without a class attribute.
	 */
	public PopupLink(String text, String url,int width, int height, int left, int top){
		this.text = text;
		this.url = url;

		this.width=width;
		this.height=height;
		this.left=left;
		this.top=top;
		updateUI();
	}
	
	public PopupLink(String text, String url,String style, int width, int height, int left, int top){
		this.text = text;
		this.url = url;
		this.style = style;
		this.width=width;
		this.height=height;
		this.left=left;
		this.top=top;
		updateUI();
	}
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		updateUI();
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
		updateUI();
	}
	
	private static String jsString(String s) {
		String v = String.valueOf(s);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| "/:.?=&_-#~+,;@!*()$".indexOf(c) >= 0) {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u").append("0000".substring(hex.length())).append(hex);
			}
		}
		return sb.toString();
	}
	
	private void updateUI(){
		String html;
		// The JavaScript escaping must run before the HTML escaping, because the browser
		// HTML-decodes the attribute first and then runs the script.
		String href = SafeHtmlUtils.htmlEscape("javascript:popUp_parm('" + jsString(url) + "',"
			+ width + "," + height + "," + left + "," + top + ")");
		// String.valueOf makes null text render as "null" instead of throwing.
		String safeText = SafeHtmlUtils.htmlEscape(String.valueOf(text));
		if(style != null)
			html = "<a class=\""+SafeHtmlUtils.htmlEscape(style)+"\" href=\"" + href +
			"\">" +  safeText + "</a>";
		else
			html = "<a href=\"" + href +
			"\">" +  safeText + "</a>";
		setHTML(html);
		
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
		updateUI();
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
		updateUI();
	}

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
		updateUI();
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
		updateUI();
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
		updateUI();
	}
	
	
}
