/*
 * Popup with a search box and Search/Cancel buttons that finds text in one column of a GFTGrid,
 * placed at the scroll grid's top-left corner. Each Search starts from the previous hit, so
 * repeated clicks step through matches. Typing or setting a new column restarts from the top. A
 * hit scrolls the panel up and moves the grid's text box to that row.
 */
package com.rennero.raymedi.common.trans.client;

import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.KeyboardListener;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

import java.util.HashMap;

public class GridSearchDialog extends DialogBox implements ClickListener,KeyboardListener{

	HorizontalPanel hp=new HorizontalPanel();
	Button ok=new Button("Search",this);
	Button cancel=new Button("Cancel",this);
	TextBox txtSearch=new TextBox();
	GFTGrid detailGrid=null;
	GFTScrollGrid scrollGrid=null;
	HashMap gridProperties=null;
	/**
	 * Column index searched; stays -1 until setSearchColumn is called.
	 */
	private int searchColumn=-1;
	/**
	 * Row of the last hit, passed back as the start point of the next search; -1 means start
	 * afresh.
	 */
	private int lastSearchRow=-1;
	private boolean isPagingEnable=false;
	
	public void setSearchColumn(int searchColumn) {
		this.searchColumn=searchColumn;
		txtSearch.setText("");
		txtSearch.setFocus(true);
		lastSearchRow=-1;
	}

	public GridSearchDialog(GFTScrollGrid scrollGrid,GFTGrid detailGrid,HashMap gridProperties) {
		this.detailGrid=detailGrid;
		this.scrollGrid=scrollGrid;
		this.gridProperties=gridProperties;
		initUI();
	}
	
	private void initUI() {
		hp.add(txtSearch);
		hp.add(ok);
		hp.add(cancel);
		
		txtSearch.addKeyboardListener(this);
		setWidget(hp);
		setPixelSize(120, 40);
		setPopupPosition(scrollGrid.getAbsoluteLeft(), scrollGrid.getAbsoluteTop());
		
	}
	
	public void onClick(Widget sender) {
		if(sender==ok) {
			int currPage=detailGrid.getCurrentPage();
			// ISPAGINGENABLE must hold a Boolean when present; a missing entry means no paging.
			if(gridProperties.get("ISPAGINGENABLE")==null)
				isPagingEnable=false;
			else
				isPagingEnable=(Boolean)gridProperties.get("ISPAGINGENABLE");
			
			if(isPagingEnable) {
				// Searches each page from the current one forward, moving to the next page after a
				// miss.
				for(int i=currPage;i<=detailGrid.getNoOfPages();i++) {
					lastSearchRow=detailGrid.searchColumnContent(lastSearchRow,searchColumn, txtSearch.getText(),false);
					if(lastSearchRow!=-1)
						break;
					detailGrid.moveToPage(i+1);
				}
				// Reached the last page with no hit: wrap round and search the early pages up to
				// the starting one.
				if(detailGrid.getCurrentPage()==detailGrid.getNoOfPages()&&lastSearchRow==-1) {
					for(int j=0;j<=currPage;j++) {
						lastSearchRow=detailGrid.searchColumnContent(lastSearchRow,searchColumn, txtSearch.getText(),false);
						if(lastSearchRow!=-1)
							break;
						detailGrid.moveToPage(j+1);
					}
				}
				
			}
			else
				lastSearchRow=detailGrid.searchColumnContent(lastSearchRow,searchColumn, txtSearch.getText(),false);
			
			if(lastSearchRow!=-1) {
				scrollGrid.mainPanel.scrollToTop();
				detailGrid.getTextBox().moveToAnotherGrid(detailGrid,true,lastSearchRow);
			}
			else {
				if(isPagingEnable) {
					// No hit anywhere, so go back to the page the user started on.
					detailGrid.moveToPage(currPage);
				}
			}
		}
		else if(sender==cancel) {
			detailGrid.getTextBox().setFocus(true);
			hide();
		}
		
	}

	public void onKeyDown(Widget sender, char keyCode, int modifiers) {}

	public void onKeyPress(Widget sender, char keyCode, int modifiers) {
		if(sender==txtSearch)
			lastSearchRow=-1;
	}

	public void onKeyUp(Widget sender, char keyCode, int modifiers) {}

}
