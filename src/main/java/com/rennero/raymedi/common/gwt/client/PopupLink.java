package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.user.client.ui.HTML;

public class PopupLink extends HTML {
	
	private String text ;
	
	private String url ;
	
	private int width;

	private int height;
	
	private int left;

	private int top;
	
	private String style;
	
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
	
	private void updateUI(){
		String html;
		if(style != null)
			html = "<a class="+style+" href=\"javascript:popUp_parm('" + url +
			"'," + width + "," + height+ "," + left + "," + top +")\">" +  text + "</a>";
		else
			html = "<a href=\"javascript:popUp_parm('" + url + "',"
			+ width + ","
			+ height + ","
			+ left + ","
			+ top +
			")\">" +  text + "</a>";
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
