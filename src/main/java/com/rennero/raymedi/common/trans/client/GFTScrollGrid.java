/*
 * Lays out a GFTGrid under a separate header table inside one scroll panel. The header stays in
 * line with horizontal scrolling, and when the grid asks for it, vertical scrolling is turned into
 * row-by-row dynamic loading. mainPanel holds a vertical panel with the header's scroll panel
 * above spDetail, which wraps pDetail and then the grid; this table holds mainPanel, below a
 * pagination bar when paging is on. Native helpers find the panels by the element ids set here.
 * Header clicks open a shared search dialog for the clicked column.
 */
package com.rennero.raymedi.common.trans.client;

import com.rennero.raymedi.common.gwt.client.GWTUtil;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollListener;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.SourcesTableEvents;
import com.google.gwt.user.client.ui.TableListener;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.HashMap;

public class GFTScrollGrid
        extends FlexTable implements ScrollListener,
                                     ClickListener,TableListener {

    /**
     * Column titles live in their own one-row table so they stay above the rows while the detail
     * area scrolls.
     */
    FlexTable header = new FlexTable();
    ScrollPanel spHeader = new ScrollPanel();
    ScrollPanel spDetail = new ScrollPanel();
    ScrollPanel pDetail = new ScrollPanel();
    ScrollPanel mainPanel = new ScrollPanel();
    VerticalPanel myScroll = new VerticalPanel();

    GFTGrid detailGrid = null;

    FlexTable ftblPagination = new FlexTable();

    String detailHeight = "0px";
    /**
     * Last vertical offset seen by onScroll, compared with the new one to tell the scroll
     * direction.
     */
    int previousScrollTop = 0;
    /**
     * Pixel height of one row, used to turn a scroll offset into a row number; it is only set
     * through the setter.
     */
    int initialRowHeight = 0;
    /**
     * Height of the detail area once laid out, captured in onLoad and restored by reset.
     */
    int initialDetailHeight = 0;

    Label btnFirstPage = new Label();
    Label btnPrevPage = new Label();
    Label btnNextPage = new Label();
    Label btnLastPage = new Label();
    Label recordsShown = new Label();
    Label curPage = new Label();
    Label recPerPage = new Label();
    String headerLabelStyle = "itemHeaderLabel";
    GridSearchDialog sDlg = null;

    public GFTGrid getDetailGrid() {
        return detailGrid;
    }

    public void setDetailGrid(GFTGrid detailGrid) {
        this.detailGrid = detailGrid;
    }

    public void setDetailHeight(String detailHeight) {
        this.detailHeight = detailHeight;
        spDetail.setHeight(detailHeight);
    }

    public String getDetailHeight() {
        return detailHeight;
    }

    public int getScrollDetailHeight() {
        return spDetail.getOffsetHeight();
    }

    public int getScrollHeaderHeight() {
        return spHeader.getOffsetHeight();
    }

    public int getInitialRowHeight() {
        return initialRowHeight;
    }

    public void setInitialRowHeight(int initialRowHeight) {
        this.initialRowHeight = initialRowHeight;
    }

    public int getInitialDetailHeight() {
        return initialDetailHeight;
    }

    public void setInitialDetailHeight(int initialDetailHeight) {
        this.initialDetailHeight = initialDetailHeight;
    }

    public ScrollPanel getMainPanel() {
        return mainPanel;
    }

    public FlexTable getHeaderGrid() {
        return header;
    }

    /**
     * detailGrid must be assigned before setGridTitle, because the header styling reads its
     * row-style flag from the field.
     */
    public GFTScrollGrid(GFTGrid detailGrid) {
        mainPanel.addScrollListener(this);
        header.addTableListener(this);
        this.detailGrid = detailGrid;
        detailGrid.setCellPadding(1);
        detailGrid.setCellSpacing(1);
        setGridTitle(detailGrid);
        myScroll.add(spHeader);
        myScroll.add(spDetail);
        mainPanel.setWidth("100%");
        mainPanel.add(myScroll);

        // These ids are what positionHeader and positionDetail look up; renaming them here alone
        // stops header and detail tracking.
        mainPanel.getElement().setId("main");
        spHeader.getElement().setId("hdr");
        if(detailGrid.isDisableHorzScroll())
                    DOM.setStyleAttribute(mainPanel.getElement(), "overflowX", "hidden");
        // Setting the whole style attribute replaces earlier inline styles, so spHeader's height
        // must be set after this line, as it is at the end of the constructor.
        spHeader.getElement().setAttribute("style", "overflow:visible;position:relative;z-index:3;margin-bottom:2px;");
        spDetail.add(pDetail);
        pDetail.add(detailGrid);
        pDetail.getElement().setAttribute("style", "overflow:visible;position:relative;z-index: 2");
        pDetail.getElement().setId("detailGrid");
        spDetail.getElement().setAttribute("style", "overflow:visible;position:relative;z-index:1");
        spDetail.getElement().setId("detail");
        detailGrid.setScrollParent(this);
        // With paging, row 0 holds the navigation bar and row 1 the scroll area; otherwise the
        // scroll area takes row 0.
        if (detailGrid.getPagingEnable()) {
            setNavigationHeader();
            setWidget(0, 0, ftblPagination);
            setWidget(1, 0, mainPanel);
        } else {
            setWidget(0, 0, mainPanel);
        }
        spHeader.setHeight(detailGrid.getRowHeight());
    }

    /**
     * Clears any existing titles, then writes one header cell per grid column from the COL_TITLE_
     * properties, each resolved through WPClientUtil.getResourceItem.
     */
    public void setGridTitle(GFTGrid grid) {
        if (header.getRowCount() > 0) {
            header.removeCells(0, 0, header.getCellCount(0));

        }
        header.setWidth(grid.getGridWidth());
        HashMap properties = grid.getGridProperties();
        if (properties.get("TABLE_HEIGHT") != null) {
            mainPanel.setHeight((String) properties.get("TABLE_HEIGHT"));
        }
        if (properties.get("HEADER_CAPTION_STYLE") != null) {
            headerLabelStyle = (String) properties.get("HEADER_CAPTION_STYLE");
        }
        for (int i = 0; i < grid.getNoOfColumns(); i++) {
            String title = WPClientUtil.getResourceItem((String)properties.get("COL_TITLE_" + i));
            header.setHTML(0, i, title);
            setHeaderColumnProperties(header, grid, properties, 0, i);
        }
        // A ScrollPanel holds a single child, so the header is removed before being added again to
        // avoid the error a second add raises.
        spHeader.remove(header);
        spHeader.add(header);
    }

    protected void setHeaderColumnProperties(FlexTable header,
                                             GFTGrid grid,
                                             HashMap gridProperties,
                                             int row,
                                             int col) {
        header.setBorderWidth(0);
        header.setCellPadding(0);
        HTMLTable.RowFormatter rowFormat = header.getRowFormatter();

        // The header is row 0, so with row styles on it gets the even style.
        if (detailGrid.getRowStyleEnabled().equals("TRUE")) {
            if (row % 2 > 0) {
                rowFormat.setStyleName(row, "tran-table-tr-odd");
            } else {
                rowFormat.setStyleName(row, "tran-table-tr-even");
            }
        } else {
            rowFormat.setStyleName(row, "tran-table-tr-odd");
        }
        FlexTable.FlexCellFormatter bpCellFormat = header.getFlexCellFormatter();

         String width = (String) gridProperties.get("COL_WIDTH_" + col);
        String align = "0";
         // A missing or "0" COL_WIDTH_ value hides the title cell; for example, COL_WIDTH_2 = "0"
         // hides column 2.
         if (width != null&&!width.equals("0")) {
            bpCellFormat.setWidth(row, col, width);
        }else
        {
            bpCellFormat.setVisible(row, col,false);
        }

        bpCellFormat.setHeight(row, col, grid.getRowHeight());
        bpCellFormat.setWordWrap(row, col, true);
        if (align.equals("0")) {
            bpCellFormat.setStyleName(row, col, headerLabelStyle);
        }
    }

    /**
     * Only scrolls of mainPanel are handled; the header always follows the horizontal offset.
     */
    public void onScroll(Widget widget,
                         int scrollLeft,
                         int scrollTop) {
        if (widget == mainPanel) {
            positionHeader("main", "hdr");
            if (detailGrid.getDynamicScroll()) {
                positionDetail("main", "detailGrid");

                String pRow = "";

                // Example: initialRowHeight 20 and scrollTop 65 give row 66 / 22 = 3; scrolling
                // down with beginning row 1 gives diffRow 2, so the grid is asked for the next row
                // twice.
                int row = (scrollTop + 1) / (initialRowHeight + 2);
                int diffRow = 0;

                if (previousScrollTop < scrollTop) {
                    pRow = "NextRow";
                    diffRow = row - detailGrid.getBeginingRow();

                } else if (previousScrollTop > scrollTop) {
                    pRow = "PrevRow";
                    diffRow = detailGrid.getBeginingRow() - row;
                }
                previousScrollTop = scrollTop;
                // An unchanged offset leaves diffRow at 0, and a negative difference runs no
                // steps.
                if (diffRow != 0) {
                    for (int i = 0; i < diffRow; i++) {
                        detailGrid.processDynamicScroll(pRow, true);
                    }
                }
            }
        }
    }

   /**
    * Shows a title cell with the given width, or hides it when the width is null or "0", then
    * refreshes its title and the header width from the grid.
    */
   public void setColumnVisible(int col,String colWidth)
   {
       FlexTable.FlexCellFormatter bpCellFormat = header.getFlexCellFormatter();
         if (colWidth != null&&!colWidth.equals("0")) {
            bpCellFormat.setWidth(0, col, colWidth);
            bpCellFormat.setVisible(0, col,true);
        }else
        {
            bpCellFormat.setVisible(0, col,false);
        }
        String title = WPClientUtil.getResourceItem((String)detailGrid.getGridProperties().get("COL_TITLE_" + col));
        header.setHTML(0, col, title);
        header.setWidth(detailGrid.getGridWidth());
   }

    @Override
    protected void onLoad(){
        super.onLoad();
        // Captured here because the offset height is only known once the widget is attached.
        initialDetailHeight = spDetail.getOffsetHeight();
    }
     
    /**
     * Restores the captured height and re-nests the detail grid. It then reapplies the styles and
     * ids the constructor sets so the native helpers find them again, relinks the grid to this
     * wrapper and scrolls back to the top.
     */
    public void reset() {
        spDetail.setHeight(initialDetailHeight +"px");
        pDetail.setHeight(initialDetailHeight+"px");
        spDetail.remove(pDetail);
        pDetail.remove(detailGrid);
        spDetail.add(pDetail);
        pDetail.add(detailGrid);
        spDetail.getElement().setAttribute("style", "overflow:visible;position:relative;z-index:1");
        spDetail.getElement().setId("detail");
        pDetail.getElement().setAttribute("style", "overflow:visible;position:relative;z-index: 2");
        pDetail.getElement().setId("detailGrid");
        detailGrid.setScrollParent(this);
        mainPanel.scrollToTop();
    }

    /**
     * Builds the bar: a 40% cell with the records summary and a 60% cell with first, previous,
     * page number, next and last labels, and this object listens to those labels for clicks.
     */
    public void setNavigationHeader() {
        ftblPagination.setWidth("100%");
        ftblPagination.setCellPadding(0);
        ftblPagination.setCellSpacing(0);
        ftblPagination.setStyleName("gwt-page-holder");
        FlexTable buttonContainer = new FlexTable();
        HTMLTable.CellFormatter fmtCell = ftblPagination.getCellFormatter();
        fmtCell.setWidth(0, 0, "40%");
        fmtCell.setWidth(0, 1, "60%");
        recordsShown.setText(" Showing 0-0/0");
        curPage.setText("1");
        recPerPage.setText("Records/Page :");
        btnFirstPage.setStyleName("btnFirstPage");
        btnPrevPage.setStyleName("btnPrevPage");
        btnNextPage.setStyleName("btnNextPage");
        btnLastPage.setStyleName("btnLastPage");

        buttonContainer.setWidget(0, 0, btnFirstPage);
        buttonContainer.setWidget(0, 1, btnPrevPage);
        buttonContainer.setWidget(0, 2, this.curPage);
        buttonContainer.setWidget(0, 3, btnNextPage);
        buttonContainer.setWidget(0, 4, btnLastPage);
        buttonContainer.setWidth("100px");
        ftblPagination.setWidget(0, 0, recordsShown);
        ftblPagination.setWidget(0, 1, buttonContainer);

        btnFirstPage.addClickListener(this);
        btnLastPage.addClickListener(this);
        btnPrevPage.addClickListener(this);
        btnNextPage.addClickListener(this);
    }

    public void onClick(Widget sender) {
        if (sender == btnPrevPage) {
            detailGrid.prevPage();

        } else if (sender == btnNextPage) {
            detailGrid.nextPage();

        } else if (sender == btnLastPage) {
            detailGrid.lastPage();

        }else if (sender == btnFirstPage) {
            detailGrid.firstPage();

        }
        // Runs after every click, so the labels always reflect the page the grid moved to.
        setPageInfo();
    }

    public void setPageInfo() {
        curPage.setText(String.valueOf(detailGrid.getCurrentPage()));
        // Example: beginning row 11, ending row 20 and 45 records read "Showing 11-20/45".
        recordsShown.setText("Showing " + detailGrid.getBeginingRow() + "-" +
                             detailGrid.getEndingRow() + "/" +
                             detailGrid.getDataSize() + "");

    }

    public void onCellClicked(SourcesTableEvents sender, int row, int cell) {
       if(GWTUtil.isInternetExplorer()
           &&GWTUtil.internetExplorerVersion() <=8
           )
       {
           // On Internet Explorer 8 or lower, the clicked cell index is first mapped through the
           // grid's getActualColumn.
           cell = detailGrid.getActualColumn(row, cell);
       }
        // The search dialog opens only when the grid has a text box and search enabled. It is
        // built once, then titled with the clicked header text and bound to that column.
        if (detailGrid.getTextBox() != null&&detailGrid.isGridSearchEnabled()) {
            if (sDlg == null) {
                sDlg = new GridSearchDialog(this, detailGrid,
                                               detailGrid.getGridProperties());
            }
            sDlg.setHTML(header.getText(row, cell));
            sDlg.setSearchColumn(cell);
            sDlg.show();
        }
    }
    
    public void setGridBackGroundColor(String back_color)
    {
        // Replaces the panel's whole inline style with just the background color.
        myScroll.getElement().setAttribute("style","background-color:"+back_color+";");
    }

    /**
     * Copies the horizontal offset from the source element to the target, and does nothing if
     * either id is not found.
     */
    public static native void positionHeader(String sourceId,
                                             String targetId) /*-{
		var source = $doc.getElementById(sourceId)

		var target = $doc.getElementById(targetId)

		if (source && target) {

			target.scrollLeft=source.scrollLeft;
		}                

	}-*/;

    /**
     * Moves the vertical offset from source to target, shifts the target up by the same amount,
     * then resets the source; for example, source scrollTop 40 gives target scrollTop 40, top
     * -40px and source 0.
     */
    public static native void positionDetail(String sourceId,
                                             String targetId) /*-{
		var source = $doc.getElementById(sourceId)

		var target = $doc.getElementById(targetId)

		if (source && target) {
                    target.scrollTop=source.scrollTop;
                    target.style.top = 0-source.scrollTop + "px";
                    source.scrollTop= 0;
		}

	}-*/;
}
