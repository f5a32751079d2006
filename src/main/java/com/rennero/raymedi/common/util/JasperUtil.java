/*
 * Builds a JasperReports design in code from a query's ResultSetMetaData and a ReportDesigner's
 * settings. getJasperDesign reads pagination and footer settings from the hq_jasp_prop table and
 * works out the page width from per-column properties. It then adds styles, sum variables, an
 * optional brought-forward group, one group per GROUP_COLUMN entry, fields, the title band, the
 * detail band, an optional net-total footer, the page footer and an optional summary. The result
 * is logged through logDesignReport. The static numberFormat is copied into generated expression
 * text, so setNumberFormat affects every design built afterwards.
 */
package com.rennero.raymedi.common.util;

import java.awt.Color;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.jasperreports.engine.JRBand;
import net.sf.jasperreports.engine.JRElement;
import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRSection;
import net.sf.jasperreports.engine.JRStaticText;
import net.sf.jasperreports.engine.JRTextField;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignExpression;
import net.sf.jasperreports.engine.design.JRDesignField;
import net.sf.jasperreports.engine.design.JRDesignGroup;
import net.sf.jasperreports.engine.design.JRDesignLine;
import net.sf.jasperreports.engine.design.JRDesignSection;
import net.sf.jasperreports.engine.design.JRDesignStaticText;
import net.sf.jasperreports.engine.design.JRDesignStyle;
import net.sf.jasperreports.engine.design.JRDesignTextField;
import net.sf.jasperreports.engine.design.JRDesignVariable;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.type.CalculationEnum;
import net.sf.jasperreports.engine.type.HorizontalAlignEnum;
import net.sf.jasperreports.engine.type.ModeEnum;
import net.sf.jasperreports.engine.type.ResetTypeEnum;
import net.sf.jasperreports.engine.type.StretchTypeEnum;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

/**
 * This utility class is used to create Jasper-reports based on given report design and the column information.
 * 
 */
public class JasperUtil {

    /** The logger. */
    private static Logger logger = Logger.getLogger("JasperUtil.class");
    /** The Constant lineSeparator. */
    private static final char[] lineSeparator = System.getProperty("line.separator").toCharArray();

    /** The number format. */
    private static String numberFormat = "0.00";

    /**
     * Sets the number format.
     * 
     * @param newNumberFormat
     *            the new number format
     */
    public static void setNumberFormat(String newNumberFormat) {
        // Designs already built keep the format they were built with, because the value is pasted
        // into their expression strings as a literal; only later getJasperDesign calls see the new
        // pattern.
        numberFormat = newNumberFormat;
    }

    /**
     * Get the JasperReport from the given design object.
     * 
     * @return the JasperReport
     * @throws Exception
     *             the exception
     */
    public static JasperReport getJasperReport() throws Exception {
        // Each call loads the named XML file through the file-name overload and compiles it again;
        // no parsed design or compiled report is kept between calls.
        JasperDesign jasperDesign = JRXmlLoader.load("test.xml");
        JasperReport jasperReport = JasperCompileManager.compileReport(jasperDesign);
        return jasperReport;
    }

    /**
     * Gets the element type.
     * 
     * @param element
     *            the element
     * @return the element type
     */
    private static String getElementType(JRElement element) {
        // Gives short labels for the three design element classes the builder creates and falls
        // back to the fully qualified class name for anything else. The result is used only in the
        // log dump.
        String elementName = "";
        if (element instanceof JRDesignLine) {
            elementName = "line";
        } else if (element instanceof JRDesignStaticText) {
            elementName = "StaticText";
        } else if (element instanceof JRDesignTextField) {
            elementName = "TextField";
        } else {
            elementName = element.getClass().getName();
        }
        return elementName;
    }

    /**
     * Gets the element details.
     * 
     * @param element
     *            the element
     * @return the element details
     */
    private static String getElementDetails(JRElement element) {
        // Static text contributes its literal text. A text field contributes its expression text
        // and value class (only when it has an expression), followed always by its horizontal
        // alignment and pattern. Any other element yields the empty string.
        String elementDetails = "";
        if (element instanceof JRStaticText) {
            elementDetails = ((JRStaticText) element).getText();
        } else if (element instanceof JRTextField) {
            JRExpression jre = null;
            JRTextField jrtf = (JRTextField) element;
            if (jrtf.getExpression() != null) {
                jre = jrtf.getExpression();
                elementDetails += " " + jre.getText() + " classname=" + jre.getValueClassName();
            }
            elementDetails += " align=" + jrtf.getHorizontalAlignmentValue();
            elementDetails += " pattern=" + jrtf.getPattern();
        }
        return elementDetails;
    }

    /**
     * Log design report.
     * 
     * @param jasperDesign
     *            the jasper design
     * @param hq_rs_md
     *            the hq_rs_md
     * @param reportDesigner
     *            the report designer
     * @param skipfieldset
     *            the skipfieldset
     */
    private static void logDesignReport(JasperDesign jasperDesign, ResultSetMetaData hq_rs_md, ReportDesigner reportDesigner, Set skipfieldset) {
        // Collects the whole dump in one StringBuilder and writes it as a single INFO record at
        // the end. Lines are joined with the platform line separator, so the record stays in one
        // piece in the log. Sections run in a fixed order: designer, skipped fields, columns, page
        // settings, fields, then title, page header, column header, detail, page footer and
        // summary.
        StringBuilder sb = new StringBuilder(1024);
        sb.append("ReportDesigner =").append(reportDesigner.toString()).append(lineSeparator);
        sb.append("skip_field_set=").append(skipfieldset).append(lineSeparator);
        sb.append("ResultSet columns:").append(lineSeparator);
        // Metadata access can throw SQLException. Catching it here keeps the rest of the dump
        // going, and any columns already appended stay in the text.
        try {

            int cCnt = hq_rs_md.getColumnCount();
            for (int i = 1; i <= cCnt; i++) {
                String cName = hq_rs_md.getColumnName(i);
                sb.append("" + "  Column: " + cName).append(lineSeparator);
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception", e);
        }
        sb.append(" jasperDesign=" + jasperDesign).append(lineSeparator);
        sb.append("   page width=" + jasperDesign.getPageWidth()).append(lineSeparator);
        sb.append("   page height=" + jasperDesign.getPageHeight()).append(lineSeparator);
        sb.append("   pagination =" + jasperDesign.isIgnorePagination()).append(lineSeparator);
        String[] properties = jasperDesign.getPropertyNames();
        // getPropertyNames can return null for a design without custom properties, so that case
        // gets its own line instead of a loop.
        if (properties != null) {
            for (int i = 0; i < properties.length; i++) {
                String str = properties[i];
                sb.append("" + "  propname=" + str + " ").append(lineSeparator);
            }
        } else {
            sb.append("   propertyNames is null").append(lineSeparator);
        }
        sb.append("Field defns:").append(lineSeparator);
        try {
            // For designs built by getJasperDesign this lists one entry per result-set column, in
            // column order, including skipped columns.
            JRField[] jrFields = jasperDesign.getFields();
            sb.append("Number of fields=" + jrFields.length).append(lineSeparator);
            for (int i = 0; i < jrFields.length; i++) {
                JRField jrField = jrFields[i];
                sb.append("  Field " + i + ". name=" + jrField.getName() + " classname=" + jrField.getValueClass())
                        .append(lineSeparator);
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception", e);
        }
        sb.append("Page Title:").append(lineSeparator);
        // The builder places the heading band either here or in the page header, never both.
        // Whichever of the two it did not set is reported as "not found".
        JRBand jrPageTitle = jasperDesign.getTitle();
        if (jrPageTitle == null) {
            sb.append("Page Title not found").append(lineSeparator);
        } else {
            sb.append("Height=" + jrPageTitle.getHeight()).append(lineSeparator);
            JRElement[] jrpageTitles = jrPageTitle.getElements();
            for (int i = 0; i < jrpageTitles.length; i++) {
                JRElement simpleElement = jrpageTitles[i];
                String elementType = getElementType(simpleElement);
                sb.append(
                        "Page Title Element:" + elementType + " x=" + simpleElement.getX() + " y=" + simpleElement.getY() + " width="
                                + simpleElement.getWidth() + " height=" + simpleElement.getHeight() + " AddlInfo="
                                + getElementDetails(simpleElement)).append(lineSeparator);
            }
        }
        sb.append("Page Header:").append(lineSeparator);
        JRBand jrPageHeader = jasperDesign.getPageHeader();
        if (jrPageHeader == null) {
            sb.append("Page Header not found").append(lineSeparator);
        } else {
            sb.append("Height=" + jrPageHeader.getHeight()).append(lineSeparator);
            JRElement[] jrpageElements = jrPageHeader.getElements();
            for (int i = 0; i < jrpageElements.length; i++) {
                JRElement simpleElement = jrpageElements[i];
                String elementType = getElementType(simpleElement);
                sb.append(
                        "Page Element:" + elementType + " x=" + simpleElement.getX() + " y=" + simpleElement.getY() + " width="
                                + simpleElement.getWidth() + " height=" + simpleElement.getHeight() + " AddlInfo="
                                + getElementDetails(simpleElement)).append(lineSeparator);
            }
        }

        sb.append("Column Header:").append(lineSeparator);
        JRBand jrColumnHeader = jasperDesign.getColumnHeader();
        if (jrColumnHeader == null) {
            sb.append("Column Header not found").append(lineSeparator);
        } else {
            sb.append("Height=" + jrColumnHeader.getHeight()).append(lineSeparator);
            JRElement[] jrColumnHeaderElements = jrColumnHeader.getElements();
            for (int i = 0; i < jrColumnHeaderElements.length; i++) {
                JRElement simpleElement = jrColumnHeaderElements[i];
                String elementType = getElementType(simpleElement);
                sb.append(
                        "Column Element:" + elementType + " x=" + simpleElement.getX() + " y=" + simpleElement.getY() + " width="
                                + simpleElement.getWidth() + " height=" + simpleElement.getHeight() + " AddlInfo="
                                + getElementDetails(simpleElement)).append(lineSeparator);
            }
        }

        sb.append("Detail:").append(lineSeparator);
        JRBand[] jrDetailBands;
        // No null check is made on the detail section. getJasperDesign always adds exactly one
        // detail band before calling this, so index 0 exists for those designs.
        JRSection jrDetailSection = jasperDesign.getDetailSection();
        jrDetailBands = jrDetailSection.getBands();
        for (int i = 0; i < jrDetailBands.length; i++) {
            JRBand detailBand = jrDetailBands[i];
            sb.append("   Details of " + i + "as follows:").append(lineSeparator);
            sb.append("    Height=" + detailBand.getHeight()).append(lineSeparator);
            JRElement[] detailElements = detailBand.getElements();
            for (int j = 0; j < detailElements.length; j++) {
                JRElement simpleElement = detailElements[j];
                String elementType = getElementType(simpleElement);
                sb.append(
                        "     Detail Element:" + elementType + " x=" + simpleElement.getX() + " y=" + simpleElement.getY() + " width="
                                + simpleElement.getWidth() + " height=" + simpleElement.getHeight() + " AddlInfo="
                                + getElementDetails(simpleElement)).append(lineSeparator);
            }
        }
        sb.append("Page Footer:").append(lineSeparator);
        // The builder always sets a page footer, even when it has no elements.
        JRBand jrPageFooter = jasperDesign.getPageFooter();
        if (jrPageFooter == null) {
            sb.append("Footer not found").append(lineSeparator);
        } else {
            sb.append("Height=" + jrPageFooter.getHeight()).append(lineSeparator);
            JRElement[] jrpageFooterElements = jrPageFooter.getElements();
            for (int i = 0; i < jrpageFooterElements.length; i++) {
                JRElement simpleElement = jrpageFooterElements[i];
                String elementType = getElementType(simpleElement);
                sb.append(
                        "Footer Element:" + elementType + " x=" + simpleElement.getX() + " y=" + simpleElement.getY() + " width="
                                + simpleElement.getWidth() + " height=" + simpleElement.getHeight() + " AddlInfo="
                                + getElementDetails(simpleElement)).append(lineSeparator);
            }
        }
        sb.append("Summary:").append(lineSeparator);
        // A summary band exists only when printSummaryValues was non-null during the build.
        JRBand jrsummary = jasperDesign.getSummary();
        if (jrsummary == null) {
            sb.append("Summary not found").append(lineSeparator);
        } else {
            sb.append("Height=" + jrsummary.getHeight()).append(lineSeparator);
            JRElement[] summaryElements = jrsummary.getElements();
            for (int i = 0; i < summaryElements.length; i++) {
                JRElement simpleElement = summaryElements[i];
                String elementType = getElementType(simpleElement);
                sb.append(
                        "Summary Element:" + elementType + " x=" + simpleElement.getX() + " y=" + simpleElement.getY() + " width="
                                + simpleElement.getWidth() + " height=" + simpleElement.getHeight() + " AddlInfo="
                                + getElementDetails(simpleElement)).append(lineSeparator);
            }
        }
        logger.log(Level.INFO, sb.toString());
    }

    /**
     * Get the JasperDesign based on the given resultset and the report designer object.
     * 
     * @param hq_rs_md
     *            the resultsetmeta data
     * @param reportDesigner
     *            the report designer object
     * @param rowCount
     *            the row count
     * @return JasperDesign
     * @throws Exception
     *             the exception
     */
    public static JasperDesign getJasperDesign(ResultSetMetaData hq_rs_md, ReportDesigner reportDesigner, int rowCount) throws Exception {
        // Passing a null export type means the pagination default comes only from the database. It
        // also means the PDF-only width reductions (pdfCellSpace) are never applied.
        return getJasperDesign(hq_rs_md, reportDesigner, rowCount, null);
    }

    public static JasperDesign getJasperDesign(ResultSetMetaData hq_rs_md, ReportDesigner reportDesigner, int rowCount, String exportType)
            throws Exception {
        // The null check must come before init, because every setting below is read from this
        // object.
        if (reportDesigner == null) {
            throw new Exception("reportDesigner argument is null in getJasperDesign.");
        }
        // init runs before any getter is read, so the values collected below reflect whatever init
        // prepares.
        reportDesigner.init();
        ResultSet rs = null;
        DatabaseUtil.querylog(" Jasper Query :" + reportDesigner.getQuery());
        boolean paginated = false;
        try {
            // The pagination default is read from the database. A missing row, a query failure or
            // any value other than "true" (case-insensitive, per Boolean.parseBoolean) leaves the
            // report non-paginated.
            rs = DatabaseUtil.getResultSet("SELECT JASP_PROP_VALUE FROM hq_jasp_prop where JASP_PROP_NAME='DEFAULT_JASPER_PAGINATION'");
            if (rs.next()) {
                paginated = Boolean.parseBoolean(rs.getString("JASP_PROP_VALUE"));
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception", e);
        } finally {
            // The result set is closed in finally, so it is released whether or not the query or
            // the read failed.
            if (rs != null) {
                DatabaseUtil.closeResultSet(rs);
            }
        }

        // PDF export always forces pagination, whatever the database default says.
        if ("pdf".equalsIgnoreCase(exportType)) {
            paginated = true;
        }
        Hashtable jasper_prop = reportDesigner.getJasper_prop();
        String broughtForwardText = reportDesigner.getBroughtForwardText();
        String outletName = reportDesigner.getOutletName();
        String addressOne = reportDesigner.getAddressOne();
        String addressTwo = reportDesigner.getAddressTwo();
        String summaryText = reportDesigner.getSummaryText();
        boolean totalBRF = reportDesigner.getTotalBRF();

        // A non-empty SUM_COLUMN with grouping disabled switches printSum on in the caller's
        // ReportDesigner itself, so the flag stays true on that object for later calls. Nothing
        // here ever switches it back off.
        if (jasper_prop.get("SUM_COLUMN") != null && !reportDesigner.getGroupEnabled() && !"".equals(jasper_prop.get("SUM_COLUMN"))) {
            reportDesigner.setPrintSum(true);
        }
        boolean printSum = reportDesigner.getPrintSum();
        boolean printTitleOnEachPage = reportDesigner.getPrintTitleOnEachPage();
        Hashtable printSummaryValues = reportDesigner.getPrintSummaryValues();
        boolean groupSumRequired = reportDesigner.getGroupSumRequired();
        String groupSumTextColumn = reportDesigner.getGroupSumTextColumn();
        String groupSumText = reportDesigner.getGroupSumText();
        String summaryTextColumn = reportDesigner.getSummaryTextColumn();
        String bfTextColumn = reportDesigner.getBfTextColumn();
        boolean groupTotalAsBRFTotal = reportDesigner.getGroupTotalAsBRFTotal();
        String groupTotalBRFColumn = reportDesigner.getGroupTotalBRFColumn();
        int cellSpace = reportDesigner.getCellSpace();
        boolean displayOpeningBalance = reportDesigner.getDisplayOpeningBalance();
        HashMap openingValues = reportDesigner.getOpeningValues();
        boolean printRepTitleOnlyOnEachPage = reportDesigner.getPrintRepTitleOnlyOnEachPage();
        boolean printSubTitleOnFirstPageOnly = reportDesigner.getPrintSubTitleOnFirstPageOnly();
        boolean expCurrencyAsNumber = reportDesigner.getExpCurrencyAsNumber();
        int pdfCellSpace = reportDesigner.getPdfCellSpace();

        // SKIP_FIELD is a comma list that is uppercased and trimmed so it can be matched against
        // uppercased column names. For example, "id, Name " becomes {"ID", "NAME"}. Without the
        // property the set starts empty and may still grow from the column lists below.
        String skip_field = (String) jasper_prop.get("SKIP_FIELD");
        String[] skip_fields = new String[0];
        if (skip_field != null) {
            skip_fields = skip_field.split(",");
        }

        Set skipfieldset = new HashSet();
        for (int i = 0; i < skip_fields.length; i++) {
            skipfieldset.add(skip_fields[i].toUpperCase().trim());
        }

        // FIELD_TYPE names, uppercased and trimmed, mark which Timestamp columns are shown with a
        // time part in the detail band.
        String field_type = (String) jasper_prop.get("FIELD_TYPE");
        String[] field_types = new String[0];
        if (field_type != null) {
            field_types = field_type.split(",");
        }

        Set fieldtypeset = new HashSet();
        for (int i = 0; i < field_types.length; i++) {
            fieldtypeset.add(field_types[i].toUpperCase().trim());
        }

        String colName;
        int colCount = hq_rs_md.getColumnCount();
        // When a print-view column list is set, it takes precedence over the column chooser. Both
        // are ignored when CommonReportUtil.isWebReporter is set. Every result column whose label
        // is missing from the chosen list is added to the skip set. List entries are compared
        // case-insensitively but are not trimmed, so " qty" does not match QTY.
        if ((reportDesigner.getPrintViewColumns() != null) && !(CommonReportUtil.isWebReporter)) {
            String printviewcols = reportDesigner.getPrintViewColumns();
            String[] colArray = printviewcols.split(",");
            for (int i = 1; i <= colCount; i++) {
                boolean colexists = false;
                for (int j = 0; j < colArray.length; j++) {
                    String column = colArray[j];
                    if (column.equalsIgnoreCase(hq_rs_md.getColumnLabel(i))) {
                        colexists = true;
                        break;
                    }
                }
                if (!colexists) {
                    skipfieldset.add(hq_rs_md.getColumnLabel(i).toUpperCase().trim());
                }
            }
        } else if ((reportDesigner.getColumnChooser() != null) && !(CommonReportUtil.isWebReporter)) {
            String columnChooser = reportDesigner.getColumnChooser();
            String[] colArray = columnChooser.split(",");
            for (int i = 1; i <= colCount; i++) {
                boolean colexists = false;
                for (int j = 0; j < colArray.length; j++) {
                    String column = colArray[j];
                    if (column.equalsIgnoreCase(hq_rs_md.getColumnLabel(i))) {
                        colexists = true;
                        break;
                    }
                }
                if (!colexists) {
                    skipfieldset.add(hq_rs_md.getColumnLabel(i).toUpperCase().trim());
                }
            }
        }

        // An explicit JASPER.PAGE_WIDTH wins. If it fails to parse, the exception is logged and
        // the width stays 0, which falls back to 595 below.
        int pageWidth = 0;
        if (jasper_prop.get("JASPER.PAGE_WIDTH") != null) {
            try {
                pageWidth = Integer.parseInt((String) jasper_prop.get("JASPER.PAGE_WIDTH"));
            } catch (Exception e) {
                logger.log(Level.INFO, "Exception", e);
            }
        } else {
            // The width is derived from the visible columns. Each one counts its _WIDTH (read only
            // when jasper_prop also holds a key equal to the bare column label) or 70, plus
            // cellSpace. Unlike the later loops, a non-numeric _WIDTH here is not caught and ends
            // the method with NumberFormatException.
            int tempWidth = 0;
            for (int i = 1; i <= colCount; i++) {
                colName = hq_rs_md.getColumnLabel(i);
                String colNameUpper = colName.toUpperCase();
                String obj_w = null;
                if (!skipfieldset.contains(colNameUpper)) {
                    Object columnObject = jasper_prop.get(colName);
                    if (columnObject != null) {
                        obj_w = (String) jasper_prop.get(colName + "_WIDTH");
                    }

                    if (obj_w != null) {
                        tempWidth += Integer.parseInt(obj_w) + cellSpace;
                    } else {
                        // default column width when none is configured
                        tempWidth += 70 + cellSpace;
                    }
                }
            }
            // The trailing cellSpace after the last column is removed and 40 is added. For
            // example, widths 100, 70 and 70 with cellSpace 5 give 255, then 250, then a page
            // width of 290. The column width below becomes 250.
            pageWidth = tempWidth - cellSpace;
            pageWidth = pageWidth + 40;
        }
        // With derived widths this is reached only in rare cases, such as no visible columns and
        // cellSpace 40. It is mainly reached when JASPER.PAGE_WIDTH is "0" or unparsable.
        if (pageWidth == 0) {
            pageWidth = 595;
        }
        // The column width is always the page width minus 40. Every full-width element (group
        // header, title, subtitle, net-total label) uses it.
        int colWidth = pageWidth - 40;

        int rightMargin = 0;
        int topMargin = 0;
        int bottomMargin = 0;
        // Only paginated output gets right, top and bottom margins. The left margin is 20 in both
        // modes.
        if (paginated == true) {
            rightMargin = 20;
            topMargin = 10;
            bottomMargin = 20;
        }

        JRDesignTextField jrdt = null;

        String title = reportDesigner.getTitle();
        // An empty string replaces a null title because the title is used below in the design name
        // and pasted into expression text.
        if ((title) == null) {
            title = "";
        }
        String subTitle = reportDesigner.getSubTitle();
        String titleAlign = reportDesigner.getTitlePosition();
        if ((subTitle) == null) {
            subTitle = "";
        }

        // Sum columns are trimmed but not uppercased. Later checks use exact-case contains against
        // column labels, unlike the uppercased skip set.
        String sumcol = (String) jasper_prop.get("SUM_COLUMN");
        String[] sumcols = new String[0];
        if (sumcol != null) {
            sumcols = sumcol.split(",");
        }
        Set sumcols_set = new HashSet();
        for (int i = 0; i < sumcols.length; i++) {
            sumcols_set.add(sumcols[i].trim());
        }

        Hashtable classNamehashtable = new Hashtable();
        // The loop runs from the last column to the first, with keys uppercased. When two columns
        // share a name, the first column's class is written last and is the one kept.
        for (int i = hq_rs_md.getColumnCount(); i > 0; i--) {
            String cname = hq_rs_md.getColumnName(i);
            String ctname = hq_rs_md.getColumnClassName(i);
            classNamehashtable.put(cname.toUpperCase(), ctname);
        }

        String grp = (String) jasper_prop.get("GROUP_COLUMN");
        String[] groups = new String[0];
        // A blank or whitespace-only GROUP_COLUMN gives no groups. Entries are not trimmed, so
        // each must match a field name exactly.
        if (grp != null && grp.trim().length() > 0) {
            groups = grp.split(",");
        }

        JasperDesign jasperDesign = new JasperDesign();

        // Slashes are removed from the title. Names longer than 30 characters are cut to their
        // first 25 and then trimmed, while names of 26 to 30 characters are kept whole. A
        // 40-character title therefore gives a name of at most 25 characters.
        String pname = title.replace("/", "");
        if (pname.length() > 30) {
            jasperDesign.setName(pname.substring(0, 25).trim());
        } else {
            jasperDesign.setName(pname);
        }

        jasperDesign.setPageWidth(pageWidth);
        // The page height is fixed at 660 whatever the number of columns. Only the width adapts to
        // the columns.
        jasperDesign.setPageHeight(660);
        jasperDesign.setColumnWidth(colWidth);
        jasperDesign.setColumnSpacing(0);
        jasperDesign.setLeftMargin(20);
        jasperDesign.setRightMargin(rightMargin);
        jasperDesign.setTopMargin(topMargin);
        jasperDesign.setBottomMargin(bottomMargin);

        // Non-paginated output is set to ignore pagination, so the report renders as one
        // continuous page and per-page logic such as PAGE_NUMBER checks only ever sees page 1.
        if (paginated == false) {
            jasperDesign.setIgnorePagination(true);
        }

        // Four named styles are added up front. Each style name must be unique inside a
        // JasperDesign, because addStyle rejects duplicates. The normal style is the default for
        // elements without their own style.
        JRDesignStyle style = new JRDesignStyle();
        style.setName("Arial_Normal");
        style.setDefault(true);

        style.setFontName("DejaVu Sans");

        style.setFontSize(8);
        style.setPdfFontName("Helvetica");
        style.setPdfEncoding("Cp1252");
        style.setPdfEmbedded(false);
        jasperDesign.addStyle(style);

        JRDesignStyle boldStyle = new JRDesignStyle();
        boldStyle.setName("Arial_Bold");
        boldStyle.setDefault(false);

        boldStyle.setFontName("DejaVu Sans");

        boldStyle.setFontSize(8);
        boldStyle.setBold(true);
        boldStyle.setPdfFontName("Helvetica-Bold");
        boldStyle.setPdfEncoding("Cp1252");
        boldStyle.setPdfEmbedded(false);
        jasperDesign.addStyle(boldStyle);

        JRDesignStyle italicStyle = new JRDesignStyle();
        italicStyle.setName("Arial_Italic");
        italicStyle.setDefault(false);

        italicStyle.setFontName("DejaVu Sans");

        italicStyle.setFontSize(10);
        italicStyle.setItalic(true);
        italicStyle.setPdfFontName("Helvetica-Oblique");
        italicStyle.setPdfEncoding("Cp1252");
        italicStyle.setPdfEmbedded(false);
        jasperDesign.addStyle(italicStyle);

        JRDesignStyle italicSmallStyle = new JRDesignStyle();
        italicSmallStyle.setName("Arial_ItalicSmall");
        italicSmallStyle.setDefault(false);

        italicSmallStyle.setFontName("DejaVu Sans");

        italicSmallStyle.setFontSize(8);
        italicSmallStyle.setItalic(true);
        italicSmallStyle.setPdfFontName("Helvetica-Oblique");
        italicSmallStyle.setPdfEncoding("Cp1252");
        italicSmallStyle.setPdfEmbedded(false);
        jasperDesign.addStyle(italicSmallStyle);

        // One report-wide running total named <column>_VAR is created per SUM_COLUMN entry. These
        // names are what the brought-forward row, the net-total footer and the summary band refer
        // to. A column whose class was not found (case-insensitive lookup by column name) is
        // logged and gets no variable.
        for (int i = 0; i < sumcols.length; i++) {
            JRDesignVariable jrSumVariable = new JRDesignVariable();
            jrSumVariable.setName(sumcols[i] + "_VAR");
            jrSumVariable.setCalculation(CalculationEnum.SUM);
            jrSumVariable.setResetType(ResetTypeEnum.REPORT);
            String columnclassName = (String) classNamehashtable.get(sumcols[i].toUpperCase());

            if (columnclassName == null) {
                logger.log(Level.INFO, "Class Name null for the column : " + sumcols[i]);
                continue;
            }

            // String columns get a String variable and Integer columns an Integer variable. Every
            // other class, including BigDecimal, is summed as Double.
            boolean columnclssint = false;
            if ("java.lang.String".equalsIgnoreCase(columnclassName)) {
                jrSumVariable.setValueClassName("java.lang.String");
            } else if ("java.lang.Integer".equalsIgnoreCase(columnclassName)) {
                jrSumVariable.setValueClassName("java.lang.Integer");
                columnclssint = true;
            } else {
                jrSumVariable.setValueClassName("java.lang.Double");
            }

            JRDesignExpression initialValueExpression = new JRDesignExpression();
            initialValueExpression.setValueClassName("java.lang.Double");

            // A configured opening value becomes the starting total. It is pasted as literal text
            // into new Double(...), so it must be numeric text. For example, an opening value of
            // 100 makes a running sum of 250 read 350.
            if ((openingValues != null) && (openingValues.get(sumcols[i]) != null)) {
                initialValueExpression.setText("new Double(" + openingValues.get(sumcols[i]) + ")");
            } else {
                if (columnclssint) {
                    initialValueExpression.setText("new java.lang.Integer(0)");
                } else {
                    initialValueExpression.setText("new Double(0.00)");
                }
            }

            // The value class set here replaces the Double set a few lines above, so the initial
            // expression always has the same class as the column.
            if ("java.lang.String".equalsIgnoreCase(columnclassName)) {
                initialValueExpression.setValueClassName("java.lang.String");
            } else if ("java.lang.Integer".equalsIgnoreCase(columnclassName)) {
                initialValueExpression.setValueClassName("java.lang.Integer");
            } else {
                initialValueExpression.setValueClassName("java.lang.Double");
            }

            jrSumVariable.setInitialValueExpression(initialValueExpression);
            JRDesignExpression jrde = new JRDesignExpression();
            if ("java.lang.String".equalsIgnoreCase(columnclassName)) {
                jrde.setValueClassName("java.lang.String");
            } else if ("java.lang.Integer".equalsIgnoreCase(columnclassName)) {
                jrde.setValueClassName("java.lang.Integer");
            } else {
                jrde.setValueClassName("java.lang.Double");
            }
            // BigDecimal values are converted with doubleValue so they can be added into the
            // Double variable. Other classes pass the field through unchanged.
            if (columnclassName.equalsIgnoreCase("java.math.BigDecimal")) {
                jrde.setText("new Double($F{" + sumcols[i] + "}.doubleValue())");
            } else {
                jrde.setText("$F{" + sumcols[i] + "}");
            }
            jrSumVariable.setExpression(jrde);
            jasperDesign.addVariable(jrSumVariable);
        }

        // xpos is the running left edge of the next cell. Each row-building loop resets it to 0,
        // and it advances by the column width plus cellSpace, so all bands line up column for
        // column.
        int xpos = 0;

        JRDesignExpression expr = new JRDesignExpression();

        String printwhen = "";
        // The brought-forward row lives in the header of a group that has no expression. Its value
        // therefore never changes, so the header prints once at the start. Because of
        // reprintHeaderOnEachPage, it also prints at the top of each later page.
        if (totalBRF) {
            JRDesignGroup group = new JRDesignGroup();
            group.setName("dummyGroup");
            group.setReprintHeaderOnEachPage(true);
            group.setStartNewColumn(false);
            expr.setValueClassName("java.lang.Boolean");

            JRDesignBand band = new JRDesignBand();
            band.setHeight(20);
            for (int i = 1; i <= colCount; i++) {
                colName = hq_rs_md.getColumnLabel(i);
                String colNameUpper = colName.toUpperCase();

                JRDesignTextField jrtf = null;
                JRDesignStaticText jrstext = null;
                if (!skipfieldset.contains(colNameUpper)) {
                    // A sum column shows the running total carried from earlier pages. With an
                    // opening balance, page 1 shows just the opening value and later pages add it
                    // to the running sum. When groupTotalAsBRFTotal is set, the group variable
                    // named after groupTotalBRFColumn is used instead. That variable exists only
                    // if groupSumRequired is on and that group column is configured.
                    if (sumcols_set.contains(colName)) {
                        jrtf = new JRDesignTextField();
                        jrtf.setX(xpos);
                        jrtf.setY(0);
                        jrtf.setWidth(70);
                        jrtf.setHeight(19);
                        jrtf.setHorizontalAlignment(HorizontalAlignEnum.RIGHT);
                        jrtf.setMode(ModeEnum.OPAQUE);
                        jrtf.setStyle(style);
                        jrtf.setBlankWhenNull(true);
                        JRDesignExpression valueExpr = new JRDesignExpression();
                        valueExpr.setValueClassName("java.lang.Double");
                        if ((displayOpeningBalance) && (openingValues != null) && (openingValues.get(colName) != null)) {
                            if (groupTotalAsBRFTotal) {
                                valueExpr.setText("$V{PAGE_NUMBER}.intValue()!=1?$V{" + colName + "_" + groupTotalBRFColumn + "_VAR}:" + "new Double("
                                        + openingValues.get(colName) + ")");
                            } else {
                                valueExpr.setText("$V{PAGE_NUMBER}.intValue()!=1?" + "new Double($V{" + colName + "_VAR}" + ".doubleValue()+"
                                        + openingValues.get(colName) + "):" + "new Double(" + openingValues.get(colName) + ")");
                            }
                        } else {
                            if (groupTotalAsBRFTotal) {
                                valueExpr.setText("$V{" + colName + "_" + groupTotalBRFColumn + "_VAR}");
                            } else {
                                valueExpr.setText("$V{" + colName + "_VAR}");
                            }
                        }
                        jrtf.setPattern("0.00");
                        if (displayOpeningBalance == false) {
                            // Without an opening balance, page 1 has nothing to carry forward.
                            // This print-when text (closed after the loop) hides the whole row on
                            // page 1. Every sum column writes the same text.
                            printwhen = "new Boolean(((Integer)$V{PAGE_NUMBER}).intValue()!=1 ";
                        }
                        jrtf.setExpression(valueExpr);
                        jrtf.setStretchWithOverflow(true);
                        jrtf.setStretchType(StretchTypeEnum.RELATIVE_TO_BAND_HEIGHT);
                    } else if (colName.equals(bfTextColumn)) {
                        jrtf = new JRDesignTextField();
                        jrtf.setX(xpos);
                        jrtf.setY(0);
                        jrtf.setWidth(70);
                        jrtf.setHeight(19);
                        jrtf.setHorizontalAlignment(HorizontalAlignEnum.CENTER);
                        jrtf.setMode(ModeEnum.OPAQUE);
                        jrtf.setStyle(style);
                        jrtf.setBlankWhenNull(true);
                        JRDesignExpression valueExpr = new JRDesignExpression();
                        valueExpr.setValueClassName("java.lang.String");
                        valueExpr.setText("$V{PAGE_NUMBER}.intValue()!=1?\"" + broughtForwardText + "\":\"Opening Balance\"");
                        jrtf.setExpression(valueExpr);
                        jrtf.setStretchWithOverflow(true);
                        jrtf.setStretchType(StretchTypeEnum.RELATIVE_TO_BAND_HEIGHT);
                    } else {
                        // Other visible columns get blank static text, so the following cells stay
                        // aligned with the detail band.
                        jrstext = new JRDesignStaticText();
                        jrstext.setX(xpos);
                        jrstext.setY(0);
                        jrstext.setWidth(70);
                        jrstext.setHeight(19);
                        jrstext.setHorizontalAlignment(HorizontalAlignEnum.CENTER);
                        jrstext.setKey("element-90");
                        jrstext.setStyle(style);
                        jrstext.setText("");
                    }

                    String obj_w = null;
                    String obj_t = null;
                    String obj_a = null;
                    // A _WIDTH override applies only when jasper_prop also has a key equal to the
                    // bare column label. Without that key the column keeps the default 70.
                    Object columnObject = jasper_prop.get(colName);
                    if (columnObject != null) {
                        obj_w = (String) jasper_prop.get(colName + "_WIDTH");
                        obj_t = (String) jasper_prop.get(colName + "_TITLE");
                        obj_a = (String) jasper_prop.get(colName + "_ALIGN");
                    }

                    // An unparsable width is logged and treated as 70. The cell's width and the
                    // running xpos always use the same value, so the columns stay aligned.
                    if (obj_w != null) {
                        int DefaultColumnwidth = 70;
                        try {
                            DefaultColumnwidth = Integer.parseInt(obj_w);
                        } catch (Exception e) {
                            logger.log(Level.INFO, "Exception", e);
                        }
                        if (jrtf != null) {
                            jrtf.setWidth(DefaultColumnwidth);
                        } else {
                            jrstext.setWidth(DefaultColumnwidth);
                        }
                        xpos += DefaultColumnwidth;
                    } else {
                        xpos += 70;
                    }

                    if (sumcols_set.contains(colName)) {
                        band.addElement(jrtf);
                    } else if (colName.equals(bfTextColumn)) {
                        band.addElement(jrtf);
                    } else {
                        band.addElement(jrstext);
                    }
                    // A blank spacer cellSpace wide sits at the column's right edge, and xpos then
                    // moves past it. With two 70-wide columns and cellSpace 5, the first is at
                    // x=0, the spacer at x=70 and the second at x=75.
                    if (0 != cellSpace) {
                        jrstext = new JRDesignStaticText();
                        setCellSpace(cellSpace, jrstext, style, 19, xpos);
                        band.addElement(jrstext);
                        xpos = xpos + cellSpace;
                    }
                }
            }
            // The print-when is attached only when a sum column produced text and no opening
            // balance is shown. Otherwise the row prints on every page.
            if (displayOpeningBalance == false && printwhen.length() > 0) {
                printwhen = printwhen + " )";
                logger.log(Level.INFO, printwhen);
                expr.setText(printwhen);
                band.setPrintWhenExpression(expr);
            }
            ((JRDesignSection) group.getGroupHeaderSection()).addBand(band);
            // This group is added before the GROUP_COLUMN groups, so it is the outermost group and
            // its header comes before theirs.
            jasperDesign.addGroup(group);
        }

        // Groups are added in the listed order, so the first GROUP_COLUMN entry is the outermost.
        // Each group breaks whenever the value of the field with its name changes.
        for (int i = 0; i < groups.length; i++) {
            JRDesignGroup group = new JRDesignGroup();
            group.setName(groups[i]);

            // With groupSumRequired, every sum column gets a per-group total named
            // <column>_<group>_VAR that resets at each group break. It always starts at 0 and
            // ignores opening values. Integer columns are summed as Double here.
            if (groupSumRequired) {
                for (int j = 0; j < sumcols.length; j++) {
                    JRDesignVariable jrSumVariable = new JRDesignVariable();
                    jrSumVariable.setName(sumcols[j] + "_" + groups[i] + "_VAR");
                    jrSumVariable.setCalculation(CalculationEnum.SUM);
                    jrSumVariable.setResetType(ResetTypeEnum.GROUP);
                    jrSumVariable.setResetGroup(group);
                    String columnclassName = (String) classNamehashtable.get(sumcols[j].toUpperCase());
                    if (columnclassName == null) {
                        logger.log(Level.INFO, "Class Name null for the column : " + sumcols[j]);
                        continue;
                    }
                    if ("java.lang.String".equalsIgnoreCase(columnclassName)) {
                        jrSumVariable.setValueClassName("java.lang.String");
                    } else {
                        jrSumVariable.setValueClassName("java.lang.Double");
                    }

                    JRDesignExpression initialValueExpression = new JRDesignExpression();
                    initialValueExpression.setValueClassName("java.lang.Double");
                    initialValueExpression.setText("new Double(0.00)");
                    jrSumVariable.setInitialValueExpression(initialValueExpression);
                    JRDesignExpression jrde = new JRDesignExpression();
                    if ("java.lang.String".equalsIgnoreCase(columnclassName)) {
                        jrde.setValueClassName("java.lang.String");
                    } else {
                        jrde.setValueClassName("java.lang.Double");
                    }

                    if (columnclassName.equalsIgnoreCase("java.math.BigDecimal")) {
                        jrde.setText("new Double($F{" + sumcols[j] + "}.doubleValue())");
                    } else {
                        jrde.setText("$F{" + sumcols[j] + "}");
                    }

                    jrSumVariable.setExpression(jrde);
                    jasperDesign.addVariable(jrSumVariable);
                }
            }

            JRDesignExpression jrexpr = new JRDesignExpression();
            jrexpr.setValueClassName("java.lang.String");
            jrexpr.setText("$F{" + groups[i] + "}");
            group.setExpression(jrexpr);
            // The group header is one full-width field showing the group value. In non-paginated
            // output, colours alternate between even and odd group positions, so nested levels can
            // be told apart.
            JRDesignBand band = new JRDesignBand();
            band.setHeight(20);
            jrdt = new JRDesignTextField();
            jrdt.setX(0);
            jrdt.setY(0);
            jrdt.setWidth(colWidth);
            jrdt.setHeight(15);
            jrdt.setHorizontalAlignment(HorizontalAlignEnum.LEFT);
            jrdt.setMode(ModeEnum.OPAQUE);
            if (paginated == false) {
                if (i % 2 == 0) {
                    jrdt.setBackcolor(Color.decode("#D0F5A9"));
                    jrdt.setForecolor(Color.BLACK);
                } else {
                    jrdt.setBackcolor(Color.decode("#B1D864"));
                    jrdt.setForecolor(Color.BLACK);
                }
            } else {
                jrdt.setBackcolor(Color.decode("#0479BF"));
                jrdt.setForecolor(Color.decode("#6f4063"));
            }
            JRDesignStyle groupStyle = new JRDesignStyle();
            groupStyle.setName("Sans_Italic");
            groupStyle.setDefault(true);
            groupStyle.setFontName("DejaVu Sans");
            groupStyle.setFontSize(10);
            groupStyle.setPdfFontName("Helvetica");
            groupStyle.setPdfEncoding("Cp1252");
            groupStyle.setPdfEmbedded(false);
            groupStyle.setBold(true);

            // groupStyle is created for every group but added only once. A second style with the
            // same name would make addStyle fail.
            if (!jasperDesign.getStylesMap().containsKey(groupStyle.getName())) {
                jasperDesign.addStyle(groupStyle);
            }
            jrdt.setStyle(groupStyle);
            jrdt.setBlankWhenNull(true);
            expr = new JRDesignExpression();
            expr.setValueClassName("java.lang.String");
            expr.setText("$F{" + groups[i] + "}");
            jrdt.setExpression(expr);
            jrdt.setStretchWithOverflow(true);
            jrdt.setStretchType(StretchTypeEnum.RELATIVE_TO_BAND_HEIGHT);
            band.addElement(jrdt);
            ((JRDesignSection) group.getGroupHeaderSection()).addBand(band);

            // The footer band is always attached. When groupSumRequired is off it stays an empty
            // band with no elements.
            jrdt = null;
            JRDesignStaticText jrstext = null;
            band = new JRDesignBand();
            if (groupSumRequired) {
                band.setHeight(15);
                expr = new JRDesignExpression();
                expr.setValueClassName("java.lang.Boolean");
                xpos = 0;
                for (int j = 1; j <= colCount; j++) {
                    colName = hq_rs_md.getColumnLabel(j);
                    String colNameUpper = colName.toUpperCase();
                    jrdt = null;
                    jrstext = null;
                    if (!skipfieldset.contains(colNameUpper)) {
                        if (sumcols_set.contains(colName)) {
                            jrdt = new JRDesignTextField();
                            jrdt.setX(xpos);
                            jrdt.setY(0);
                            jrdt.setWidth(70);
                            jrdt.setHeight(14);
                            jrdt.setHorizontalAlignment(HorizontalAlignEnum.RIGHT);
                            jrdt.setMode(ModeEnum.OPAQUE);
                            jrdt.setStyle(italicSmallStyle);
                            jrdt.setForecolor(Color.BLACK);
                            jrdt.setBackcolor(Color.decode("#C7E6FF"));
                            jrdt.setBlankWhenNull(true);
                            expr = new JRDesignExpression();
                            expr.setValueClassName("java.lang.Double");
                            // A group total that is still null shows as 0, so an empty footer cell
                            // never appears for a sum column.
                            expr.setText("$V{" + colName + "_" + groups[i] + "_VAR}" + "!=null?$V{" + colName + "_" + groups[i] + "_VAR}:" + "new Double(0)");
                            jrdt.setPattern("0.00");
                            jrdt.setExpression(expr);
                            jrdt.setStretchWithOverflow(true);
                            jrdt.setStretchType(StretchTypeEnum.RELATIVE_TO_BAND_HEIGHT);
                        } else {
                            jrstext = new JRDesignStaticText();
                            jrstext.setX(xpos);
                            jrstext.setY(0);
                            jrstext.setWidth(70);
                            jrstext.setHeight(14);
                            jrstext.setForecolor(Color.BLACK);
                            jrstext.setBackcolor(Color.decode("#C7E6FF"));
                            jrstext.setMode(ModeEnum.OPAQUE);
                            jrstext.setHorizontalAlignment(HorizontalAlignEnum.CENTER);
                            jrstext.setKey("element-90");
                            jrstext.setStyle(italicSmallStyle);
                            // The configured label (groupSumText) goes into the column named by
                            // groupSumTextColumn. All other non-sum cells are blank.
                            if (colName.equals(groupSumTextColumn)) {
                                jrstext.setText(groupSumText);
                            } else {
                                jrstext.setText("");
                            }
                        }
                        String obj_w = null;
                        String obj_t = null;
                        String obj_a = null;
                        Object oColumnObject = jasper_prop.get(colName);
                        if (oColumnObject != null) {
                            obj_w = (String) jasper_prop.get(colName + "_WIDTH");
                            obj_t = (String) jasper_prop.get(colName + "_TITLE");
                            obj_a = (String) jasper_prop.get(colName + "_ALIGN");
                        }
                        if (obj_w != null) {
                            int DefaultColumnwidth = 70;
                            try {
                                DefaultColumnwidth = Integer.parseInt(obj_w);
                            } catch (Exception e) {
                                logger.log(Level.INFO, "Exception", e);
                            }
                            if (jrdt != null) {
                                jrdt.setWidth(DefaultColumnwidth);
                            } else {
                                jrstext.setWidth(DefaultColumnwidth);
                            }
                            xpos += DefaultColumnwidth;
                        } else {
                            xpos += 70;
                        }
                        if (sumcols_set.contains(colName)) {
                            band.addElement(jrdt);
                        } else {
                            band.addElement(jrstext);
                        }
                        if (0 != cellSpace) {
                            jrstext = new JRDesignStaticText();
                            setCellSpace(cellSpace, jrstext, italicSmallStyle, 14, xpos);
                            jrstext.setForecolor(Color.BLACK);
                            jrstext.setBackcolor(Color.decode("#C7E6FF"));
                            jrstext.setMode(ModeEnum.OPAQUE);
                            band.addElement(jrstext);
                            xpos = xpos + cellSpace;
                        }
                    }
                }
            }
            ((JRDesignSection) group.getGroupFooterSection()).addBand(band);
            jasperDesign.addGroup(group);
        }

        // One field is declared per result-set column, skipped ones included, named by
        // getColumnName. Those names are what every $F{...} reference must match. A class name
        // that cannot be loaded makes Class.forName throw and ends the method.
        for (int i = 1; i <= colCount; i++) {
            colName = hq_rs_md.getColumnName(i);
            String colType = hq_rs_md.getColumnClassName(i);
            Class columnClass = Class.forName(colType);
            JRDesignField jrField = new JRDesignField();
            jrField.setName(colName);
            jrField.setValueClass(columnClass);
            jasperDesign.addField(jrField);
        }

        // The heading band starts at height 30 with the main heading at y=0 (18 high). Address
        // lines, subtitle and column headers are stacked below it, and the height grows as they
        // are added.
        JRDesignBand band = new JRDesignBand();
        band.setHeight(30);
        JRDesignStaticText jrst = new JRDesignStaticText();
        jrst.setX(0);
        jrst.setY(0);
        jrst.setWidth(colWidth);
        jrst.setHeight(18);
        jrst.setBold(true);
        jrst.setUnderline(true);
        jrst.setForecolor(Color.decode("#1489A2"));
        jrst.setMode(ModeEnum.OPAQUE);

        // A null or unknown titleAlign centres the heading, while the address lines below default
        // to left alignment instead.
        if ("RIGHT".equalsIgnoreCase(titleAlign)) {
            jrst.setHorizontalAlignment(HorizontalAlignEnum.RIGHT);
        } else if ("LEFT".equalsIgnoreCase(titleAlign)) {
            jrst.setHorizontalAlignment(HorizontalAlignEnum.LEFT);
        } else {
            jrst.setHorizontalAlignment(HorizontalAlignEnum.CENTER);
        }

        jrst.setKey("element-90");
        JRDesignStyle titleStyle = new JRDesignStyle();
        titleStyle.setName("Sans_Normal");
        titleStyle.setDefault(true);
        titleStyle.setFontName("DejaVu Sans");
        titleStyle.setFontSize(13);
        titleStyle.setPdfFontName("Helvetica");
        titleStyle.setPdfEncoding("Cp1252");
        titleStyle.setPdfEmbedded(false);
        titleStyle.setBold(true);
        jasperDesign.addStyle(titleStyle);
        jrst.setStyle(titleStyle);
        // A non-empty outlet name replaces the title as the main heading, unless
        // printRepTitleOnlyOnEachPage is set. In that case the title then moves into the subtitle
        // line.
        if ((outletName != null) && !(outletName.equals("")) && !printRepTitleOnlyOnEachPage) {
            jrst.setText(outletName);
        } else {
            jrst.setText(title);
        }
        band.addElement(jrst);

        JRDesignStyle subTitleStyle = new JRDesignStyle();
        subTitleStyle.setName("Sans_Bold");
        subTitleStyle.setDefault(true);
        subTitleStyle.setFontName("DejaVu Sans");
        subTitleStyle.setFontSize(9);
        subTitleStyle.setPdfFontName("Helvetica");
        subTitleStyle.setPdfEncoding("Cp1252");
        subTitleStyle.setPdfEmbedded(false);
        subTitleStyle.setBold(true);
        jasperDesign.addStyle(subTitleStyle);

        // The first address line sits at y=18, directly under the 18-high heading.
        if ((addressOne != null) && !(addressOne.equals("")) && !printRepTitleOnlyOnEachPage) {
            jrst = new JRDesignStaticText();
            jrst.setX(0);
            jrst.setY(18);
            jrst.setWidth(colWidth);
            jrst.setHeight(12);
            if (paginated) {
                jrst.setForecolor(Color.decode("#0033CC"));
            } else {
                jrst.setBackcolor(Color.decode("#dbdbdb"));
                jrst.setForecolor(Color.decode("#3f3b3b"));
            }

            jrst.setMode(ModeEnum.OPAQUE);

            if ("CENTER".equalsIgnoreCase(titleAlign)) {
                jrst.setHorizontalAlignment(HorizontalAlignEnum.CENTER);
            } else if ("RIGHT".equalsIgnoreCase(titleAlign)) {
                jrst.setHorizontalAlignment(HorizontalAlignEnum.RIGHT);
            } else {
                jrst.setHorizontalAlignment(HorizontalAlignEnum.LEFT);
            }

            jrst.setKey("element-90");
            jrst.setStyle(subTitleStyle);
            jrst.setText(addressOne);
            band.addElement(jrst);
        }

        // The second address line is placed at the band's current height (30 at this point), 12
        // below the first.
        if ((addressTwo != null) && !(addressTwo.equals("")) && !printRepTitleOnlyOnEachPage) {
            jrst = new JRDesignStaticText();
            jrst.setX(0);
            jrst.setY(band.getHeight());
            jrst.setWidth(colWidth);
            jrst.setHeight(12);
            if (paginated) {
                jrst.setForecolor(Color.decode("#0033CC"));
            } else {
                jrst.setBackcolor(Color.decode("#dbdbdb"));
                jrst.setForecolor(Color.decode("#3f3b3b"));
            }

            jrst.setMode(ModeEnum.OPAQUE);

            if ("CENTER".equalsIgnoreCase(titleAlign)) {
                jrst.setHorizontalAlignment(HorizontalAlignEnum.CENTER);
            } else if ("RIGHT".equalsIgnoreCase(titleAlign)) {
                jrst.setHorizontalAlignment(HorizontalAlignEnum.RIGHT);
            } else {
                jrst.setHorizontalAlignment(HorizontalAlignEnum.LEFT);
            }

            jrst.setKey("element-90");
            jrst.setText(addressTwo);
            jrst.setStyle(subTitleStyle);
            band.addElement(jrst);
        }

        // With the outlet heading shown, the band becomes 42 (30+12). Otherwise it is reset to 30.
        // The same outlet condition gates both address lines, so a band of 30 never contains them.
        if ((outletName != null) && !(outletName.equals("")) && !printRepTitleOnlyOnEachPage) {
            band.setHeight(band.getHeight() + 12);
        } else {
            band.setHeight(30);
        }

        // The subtitle goes at the current band height, either as always-printed static text or as
        // a text field that is blank after page 1. Title and subtitle are pasted inside double
        // quotes in that expression, so they must not contain one.
        if (printSubTitleOnFirstPageOnly == false) {
            jrst = new JRDesignStaticText();
            jrst.setX(0);
            jrst.setY(band.getHeight());
            jrst.setWidth(colWidth);
            jrst.setHeight(12);
            if (paginated) {
                jrst.setForecolor(Color.decode("#0033CC"));
            } else {
                jrst.setBackcolor(Color.decode("#dbdbdb"));
                jrst.setForecolor(Color.decode("#3f3b3b"));
            }

            jrst.setMode(ModeEnum.OPAQUE);
            jrst.setKey("element-90");
            if ((outletName != null) && !(outletName.equals(""))) {
                jrst.setText(title + " " + subTitle);
                jrst.setHorizontalAlignment(HorizontalAlignEnum.CENTER);
            } else {
                jrst.setText(subTitle);
                jrst.setHorizontalAlignment(HorizontalAlignEnum.LEFT);
            }
            jrst.setStyle(subTitleStyle);
        } else {
            jrdt = new JRDesignTextField();
            jrdt.setX(0);
            jrdt.setY(band.getHeight());
            jrdt.setWidth(colWidth);
            jrdt.setHeight(12);

            if ((outletName != null) && !(outletName.equals(""))) {
                jrdt.setHorizontalAlignment(HorizontalAlignEnum.CENTER);
            } else {
                jrdt.setHorizontalAlignment(HorizontalAlignEnum.LEFT);
            }

            jrdt.setMode(ModeEnum.OPAQUE);
            jrdt.setStyle(italicSmallStyle);
            if (paginated) {
                jrdt.setForecolor(Color.decode("#0033CC"));
            } else {
                jrdt.setForecolor(Color.decode("#3f3b3b"));
                jrdt.setBackcolor(Color.decode("#dbdbdb"));
            }

            jrdt.setBlankWhenNull(true);
            expr = new JRDesignExpression();
            expr.setValueClassName("java.lang.String");
            if ((outletName != null) && !(outletName.equals(""))) {
                expr.setText("$V{PAGE_NUMBER}.intValue()==1?\"" + title + " " + subTitle + "\":\"\"");
            } else {
                expr.setText("$V{PAGE_NUMBER}.intValue()==1?\"" + subTitle + "\":\"\"");
            }

            jrdt.setExpression(expr);
            jrdt.setStretchWithOverflow(true);
            jrdt.setStretchType(StretchTypeEnum.RELATIVE_TO_BAND_HEIGHT);
            jrdt.setStyle(subTitleStyle);
        }

        // Only the element built in the branch above is added. The other variable may still hold
        // an element from an earlier band and must not be added here.
        if (printSubTitleOnFirstPageOnly == true) {
            band.addElement(jrdt);
        } else {
            band.addElement(jrst);
        }
        int subTitleWidth = 12;
        // The band grows by 12 for the subtitle, and the column headers start at that height. With
        // an outlet name this gives 42+12=54; without one it gives 30+12=42.
        band.setHeight(band.getHeight() + subTitleWidth);
        int columnHeight = band.getHeight();
        xpos = 0;
        colName = null;
        String pattern = null;

        // Column headers use the column label by default, with the same widths and spacers as the
        // data rows so each header sits over its column.
        for (int i = 1; i <= colCount; i++) {
            colName = hq_rs_md.getColumnLabel(i);
            String colNameUpper = colName.toUpperCase();
            if (!skipfieldset.contains(colNameUpper)) {
                jrst = new JRDesignStaticText();
                jrst.setX(xpos);
                jrst.setY(columnHeight);
                jrst.setWidth(70);
                jrst.setHeight(25);

                if (paginated) {
                    jrst.setForecolor(Color.BLACK);
                    jrst.setBackcolor(Color.decode("#C7E5FF"));
                } else {
                    jrst.setForecolor(Color.decode("#4D153B"));
                    jrst.setBackcolor(Color.decode("#f3f3f3"));
                }
                jrst.setMode(ModeEnum.OPAQUE);
                jrst.setHorizontalAlignment(HorizontalAlignEnum.CENTER);
                jrst.setKey("element-90");
                jrst.setStyle(boldStyle);
                jrst.setText(colName);
                String obj_w = null;
                String obj_t = null;
                String obj_a = null;
                Object obj = jasper_prop.get(colName);
                if (obj != null) {
                    obj_w = (String) jasper_prop.get(colName + "_WIDTH");
                    obj_t = (String) jasper_prop.get(colName + "_TITLE");
                }
                if (obj_w != null) {
                    int DefaultColumnwidth = 70;
                    try {
                        DefaultColumnwidth = Integer.parseInt(obj_w);
                    } catch (Exception e) {
                        logger.log(Level.INFO, "Exception", e);
                    }
                    jrst.setWidth(DefaultColumnwidth);
                    xpos += DefaultColumnwidth;
                } else {
                    xpos += 70;
                }
                // A configured _TITLE is uppercased, then _P_ becomes %, _O_ becomes ( and _C_
                // becomes ). For example, "amt_o_rs_c_" becomes "AMT(RS)".
                if (obj_t != null) {
                    String colTitle = obj_t.toUpperCase();
                    if (colTitle.indexOf("_P_") < 0) {
                    } else {
                        colTitle = colTitle.replaceAll("_P_", "%");
                        logger.log(Level.INFO, "INFO : Column " + colTitle + " has Modified(PER replaced to %)");
                    }
                    if (colTitle.indexOf("_O_") < 0) {
                    } else {
                        colTitle = colTitle.replaceAll("_O_", "(");
                        logger.log(Level.INFO, "INFO : Column " + colTitle + " has Modified(_O_ replaced to '(')");
                    }
                    if (colTitle.indexOf("_C_") < 0) {
                    } else {
                        colTitle = colTitle.replaceAll("_C_", ")");
                        logger.log(Level.INFO, "INFO : Column " + colTitle + " has Modified(_C_ replaced to ')')");
                    }
                    jrst.setText(colTitle);
                }

                band.addElement(jrst);
                if (0 != cellSpace) {
                    jrst = new JRDesignStaticText();
                    setCellSpace(cellSpace, jrst, boldStyle, 25, xpos);
                    jrst.setY(columnHeight);
                    jrst.setForecolor(Color.BLACK);
                    jrst.setBackcolor(Color.decode("#C7E5FF"));
                    jrst.setMode(ModeEnum.OPAQUE);
                    band.addElement(jrst);
                    xpos = xpos + cellSpace;
                }
            }
        }
        // The band grows by 25 for the header row. The final height is 79 with an outlet line and
        // 67 without one.
        band.setHeight(band.getHeight() + 25);
        // In the page header the heading and column headers repeat on every page. In the title
        // band they appear only once at the start.
        if (printTitleOnEachPage) {
            jasperDesign.setPageHeader(band);
        } else {
            jasperDesign.setTitle(band);
        }
        band = new JRDesignBand();
        band.setHeight(13);
        xpos = 0;
        colName = null;
        JRDesignTextField jrslabeltf = null;

        // The skip check, the $F reference and the _BOLD lookups use the uppercased column name.
        // Width, alignment and pattern are looked up by the column label further down.
        for (int i = 1; i <= colCount; i++) {
            colName = hq_rs_md.getColumnName(i);
            String ccolName = colName.toUpperCase();
            boolean bold_flag = false;
            if (!skipfieldset.contains(ccolName)) {
                String colType = hq_rs_md.getColumnClassName(i);
                Class columnClass = Class.forName(colType);
                Object obj_bold = jasper_prop.get(ccolName + "_BOLD");
                jrslabeltf = null;
                jrdt = new JRDesignTextField();

                // Conditional bold needs <COL>_BOLD equal to "1" plus a non-empty condition field
                // and condition value in "operator,value" form such as ">,100". A bold twin field
                // prints when the condition holds, and the normal field prints when its negation
                // holds, so exactly one of them shows per row.
                if ((obj_bold != null) && "1".equals((String) obj_bold)) {
                    Object obj_bold_cond = jasper_prop.get(ccolName + "_BOLD_COND_FIELD");
                    Object obj_bold_cond_col_val = jasper_prop.get(ccolName + "_BOLD_COND_VALUE");
                    if ((obj_bold_cond == null) || ("".equals((String) obj_bold_cond))) {
                    } else if ((obj_bold_cond_col_val == null) || ("".equals((String) obj_bold_cond_col_val))) {
                    } else {
                        jrslabeltf = new JRDesignTextField();
                        jrslabeltf.setX(xpos);
                        jrslabeltf.setY(0);
                        jrslabeltf.setWidth(70);
                        jrslabeltf.setPrintWhenDetailOverflows(false);

                        jrslabeltf.setHeight(13);
                        jrslabeltf.setStretchWithOverflow(true);
                        jrslabeltf.setStretchType(StretchTypeEnum.RELATIVE_TO_BAND_HEIGHT);
                        jrslabeltf.setStyle(boldStyle);
                        jrslabeltf.setBlankWhenNull(true);
                        JRDesignExpression jrexpr = new JRDesignExpression();
                        JRDesignExpression jrexpr_false = new JRDesignExpression();
                        jrexpr.setValueClassName("java.lang.Boolean");
                        jrexpr_false.setValueClassName("java.lang.Boolean");
                        jrexpr.setText(getPrintWhenExpressionCondition(hq_rs_md, (String) obj_bold_cond, (String) obj_bold_cond_col_val, true));
                        jrexpr_false.setText(getPrintWhenExpressionCondition(hq_rs_md, (String) obj_bold_cond, (String) obj_bold_cond_col_val, false));
                        jrslabeltf.setPrintWhenExpression(jrexpr);
                        jrdt.setPrintWhenExpression(jrexpr_false);
                        bold_flag = true;
                        expr = new JRDesignExpression();
                        expr.setValueClass(columnClass);
                        expr.setText("$F{" + colName + "}");

                        // Timestamp columns listed in FIELD_TYPE show a date and 12-hour time
                        // (hh). Other Timestamp columns show only the date.
                        if (colType.equalsIgnoreCase("java.sql.Timestamp") && fieldtypeset.contains(ccolName)) {
                            jrslabeltf.setPattern("dd/MM/yyyy hh:mm:ss");
                        } else if (colType.equalsIgnoreCase("java.sql.Timestamp")) {
                            jrslabeltf.setPattern("dd/MM/yyyy");
                        }
                        if (colType.equalsIgnoreCase("java.sql.Types.DOUBLE") || colType.equalsIgnoreCase("java.lang.Double")
                                || colType.equalsIgnoreCase("java.math.BigDecimal")) {
                            jrslabeltf.setPattern("0.00");
                        }
                        jrslabeltf.setExpression(expr);
                        jrslabeltf.setStretchWithOverflow(true);
                        jrslabeltf.setStretchType(StretchTypeEnum.RELATIVE_TO_BAND_HEIGHT);
                    }
                }

                jrdt.setX(xpos);
                jrdt.setY(0);
                jrdt.setWidth(70);
                jrdt.setPrintWhenDetailOverflows(false);
                jrdt.setHeight(13);
                jrdt.setStretchWithOverflow(true);
                jrdt.setStretchType(StretchTypeEnum.RELATIVE_TO_BAND_HEIGHT);
                jrdt.setStyle(style);
                jrdt.setBlankWhenNull(true);
                expr = new JRDesignExpression();
                expr.setValueClass(columnClass);
                expr.setText("$F{" + colName + "}");
                if (colType.equalsIgnoreCase("java.sql.Timestamp") && fieldtypeset.contains(ccolName)) {
                    jrdt.setPattern("dd/MM/yyyy hh:mm:ss");
                } else if (colType.equalsIgnoreCase("java.sql.Timestamp")) {
                    jrdt.setPattern("dd/MM/yyyy");
                }
                // Numeric columns get pattern 0.00. Unless currency is exported as a number, the
                // expression turns the value into text with ICU DecimalFormat using numberFormat,
                // and a null value prints as 0.
                if (colType.equalsIgnoreCase("java.sql.Types.DOUBLE") || colType.equalsIgnoreCase("java.lang.Double")
                        || colType.equalsIgnoreCase("java.math.BigDecimal")) {
                    jrdt.setPattern("0.00");
                    if (expCurrencyAsNumber) {
                        expr.setText("$F{" + colName + "}");
                    } else {
                        String expText = "new com.ibm.icu.text.DecimalFormat(" + "\"" + numberFormat + "\"" + ").format($F{" + colName + "})";
                        expr.setText("$F{" + colName + "} == null ? 0 : " + expText);
                    }
                }
                jrdt.setStretchWithOverflow(true);
                jrdt.setStretchType(StretchTypeEnum.RELATIVE_TO_BAND_HEIGHT);
                String obj_w = null;
                String obj_t = null;
                String obj_a = null;
                pattern = null;
                // The column label replaces the column name here because per-column properties are
                // keyed by label.
                colName = hq_rs_md.getColumnLabel(i);
                Object obj = jasper_prop.get(colName);
                if (obj != null) {
                    obj_w = (String) jasper_prop.get(colName + "_WIDTH");
                    obj_t = (String) jasper_prop.get(colName + "_TITLE");
                    obj_a = (String) jasper_prop.get(colName + "_ALIGN");
                    pattern = (String) jasper_prop.get(colName + "_PATTERN");
                }
                if (obj != null) {
                    obj_a = (String) jasper_prop.get(colName + "_ALIGN");
                }
                // Alignment defaults to LEFT. Numeric columns are always right-aligned whatever
                // _ALIGN says.
                if (obj_a == null) {
                    obj_a = "LEFT";
                }
                if (obj_a.equalsIgnoreCase("RIGHT")) {
                    jrdt.setHorizontalAlignment(HorizontalAlignEnum.RIGHT);
                } else if (obj_a.equalsIgnoreCase("CENTER")) {
                    jrdt.setHorizontalAlignment(HorizontalAlignEnum.CENTER);
                } else {
                    jrdt.setHorizontalAlignment(HorizontalAlignEnum.LEFT);
                }
                if (colType.equalsIgnoreCase("java.sql.Types.DOUBLE") || colType.equalsIgnoreCase("java.lang.Double")
                        || colType.equalsIgnoreCase("java.math.BigDecimal")) {
                    jrdt.setHorizontalAlignment(HorizontalAlignEnum.RIGHT);
                }
                if (obj_w != null) {
                    int DefaultColumnwidth = 70;
                    try {
                        DefaultColumnwidth = Integer.parseInt(obj_w);
                    } catch (Exception e) {
                        logger.log(Level.INFO, "Exception", e);
                    }
                    // In PDF export the field is narrowed by pdfCellSpace while xpos still
                    // advances by the full width. This leaves a pdfCellSpace gap before the next
                    // column. It applies only to columns with a _WIDTH.
                    if ("pdf".equalsIgnoreCase(exportType)) {
                        jrdt.setWidth(DefaultColumnwidth - pdfCellSpace);
                    } else {
                        jrdt.setWidth(DefaultColumnwidth);
                    }
                    xpos += DefaultColumnwidth;
                } else {
                    xpos += 70;
                }

                // A configured _PATTERN overrides the date or number pattern chosen above.
                if (pattern != null) {
                    jrdt.setPattern(pattern);
                }
                jrdt.setExpression(expr);
                // The bold twin takes the normal field's final alignment, width and pattern so the
                // two overlap exactly. It is added first, so the normal field is drawn after it.
                if (bold_flag) {
                    jrslabeltf.setHorizontalAlignment(jrdt.getHorizontalAlignmentValue());
                    jrslabeltf.setWidth(jrdt.getWidth());
                    jrslabeltf.setPattern(jrdt.getPattern());
                    band.addElement(jrslabeltf);
                }
                band.addElement(jrdt);
                if (0 != cellSpace) {
                    jrst = new JRDesignStaticText();
                    setCellSpace(cellSpace, jrst, style, 13, xpos);
                    band.addElement(jrst);
                    xpos = xpos + cellSpace;
                }
            }
        }
        ((JRDesignSection) jasperDesign.getDetailSection()).addBand(band);
        // The net-total footer is built only when printSum is set and grouping is off. Because of
        // the earlier SUM_COLUMN check, a non-empty SUM_COLUMN is enough to trigger it when
        // grouping is disabled.
        if (printSum && !(reportDesigner.getGroupEnabled())) {
            band = new JRDesignBand();
            band.setHeight(40);
            // Non-paginated output adds a full-width " NET TOTAL" label in the top 20 units. Its
            // value cells go at y=20 (40-20); paginated output puts the values at y=0 with no
            // label.
            if (!paginated) {
                jrst = new JRDesignStaticText();
                jrst.setX(0);
                jrst.setY(0);
                jrst.setWidth(colWidth);
                jrst.setHeight(20);
                jrst.setForecolor(Color.decode("#6f4063"));
                jrst.setBackcolor(Color.decode("#dbdbdb"));
                jrst.setMode(ModeEnum.OPAQUE);
                jrst.setHorizontalAlignment(HorizontalAlignEnum.LEFT);
                jrst.setKey("element-90");
                jrst.setStyle(boldStyle);
                jrst.setText(" NET TOTAL");
                band.addElement(jrst);
            }
            expr = new JRDesignExpression();
            expr.setValueClassName("java.lang.Boolean");
            printwhen = "";
            xpos = 0;
            for (int j = 1; j <= colCount; j++) {
                colName = hq_rs_md.getColumnLabel(j);
                String colNameUpper = colName.toUpperCase();
                jrdt = null;
                JRDesignStaticText jrstext = null;
                if (!skipfieldset.contains(colNameUpper)) {
                    if (sumcols_set.contains(colName)) {
                        jrdt = new JRDesignTextField();
                        jrdt.setX(xpos);
                        if (!paginated) {
                            jrdt.setY(band.getHeight() - 20);
                        } else {
                            jrdt.setY(0);
                        }
                        jrdt.setWidth(70);
                        jrdt.setHeight(19);
                        jrdt.setHorizontalAlignment(HorizontalAlignEnum.RIGHT);
                        jrdt.setMode(ModeEnum.OPAQUE);
                        jrdt.setStyle(boldStyle);
                        jrdt.setForecolor(Color.BLACK);
                        jrdt.setBackcolor(Color.decode("#C7E5FF"));
                        jrdt.setBlankWhenNull(true);
                        // Non-paginated output uses a lighter background and honours the column's
                        // _PATTERN when formatting the total below.
                        if (paginated == false) {
                            jrdt.setBackcolor(Color.decode("#f3f3f3"));
                            pattern = null;
                            Object obj = jasper_prop.get(colName);
                            if (obj != null) {
                                pattern = (String) jasper_prop.get(colName + "_PATTERN");
                            }

                            if (pattern != null) {
                                jrdt.setPattern(pattern);
                            }
                        }
                        JRDesignExpression valueExpr = new JRDesignExpression();
                        valueExpr.setValueClassName("java.lang.String");
                        // For a column with summary values, the footer prints only while
                        // REPORT_COUNT differs from rowCount, so it is suppressed once all
                        // rowCount rows are counted. A negative rowCount is logged as a
                        // configuration error but is still used.
                        if ((printSummaryValues != null) && (printSummaryValues.get(colName) != null)) {
                            if (rowCount < 0) {
                                Exception e = new Exception("noOfRows = " + rowCount + " exists with printSummaryValues is not null ."
                                        + " printSummaryValues=" + printSummaryValues);
                                logger.log(Level.INFO, "ERROR in some config: ", e);
                            }
                            printwhen = " new Boolean ($V{REPORT_COUNT}.intValue()!=" + rowCount + ") ";
                        }

                        // Totals are formatted to text. With an opening value, a running sum of
                        // 250.5 and an opening value of 100 print "350.50" under "0.00". A null
                        // variable prints the opening value alone, or an empty string when there
                        // is no opening value.
                        if ((openingValues != null) && (openingValues.get(colName) != null)) {
                            valueExpr.setText("$V{" + colName + "_VAR}" + "!=null?new com.ibm.icu.text.DecimalFormat(\"" + numberFormat
                                    + "\").format(($V{" + colName + "_VAR}.doubleValue()+ " + openingValues.get(colName) + ")):"
                                    + "new com.ibm.icu.text.DecimalFormat(\"" + numberFormat + "\").format(" + openingValues.get(colName) + ")");
                        } else if (!paginated) {
                            if (pattern != null) {
                                valueExpr.setText("$V{" + colName + "_VAR}" + "!=null?new com.ibm.icu.text.DecimalFormat(\"" + pattern
                                        + "\").format($V{" + colName + "_VAR}):\"\"");
                            } else {
                                valueExpr.setText("$V{" + colName + "_VAR}" + "!=null?new com.ibm.icu.text.DecimalFormat(\"" + numberFormat
                                        + "\").format($V{" + colName + "_VAR}):\"\"");
                            }
                        } else {
                            valueExpr.setText("$V{" + colName + "_VAR}" + "!=null?new com.ibm.icu.text.DecimalFormat(\"" + numberFormat
                                    + "\").format($V{" + colName + "_VAR}):\"\"");
                        }

                        jrdt.setExpression(valueExpr);
                        jrdt.setStretchWithOverflow(true);
                        jrdt.setStretchType(StretchTypeEnum.RELATIVE_TO_BAND_HEIGHT);
                    } else {
                        jrstext = new JRDesignStaticText();
                        jrstext.setX(xpos);
                        if (!paginated) {
                            jrstext.setY(band.getHeight() - 20);
                        } else {
                            jrstext.setY(0);
                        }
                        jrstext.setWidth(70);
                        jrstext.setHeight(19);
                        jrstext.setForecolor(Color.BLACK);
                        jrstext.setBackcolor(Color.decode("#C7E5FF"));
                        if (!paginated) {
                            jrstext.setBackcolor(Color.decode("#f3f3f3"));
                        }

                        jrstext.setMode(ModeEnum.OPAQUE);
                        jrstext.setHorizontalAlignment(HorizontalAlignEnum.CENTER);
                        jrstext.setKey("element-90");
                        jrstext.setStyle(boldStyle);
                        jrstext.setText("");
                    }

                    String obj_w = null;
                    String obj_t = null;
                    String obj_a = null;
                    Object obj = jasper_prop.get(colName);
                    if (obj != null) {
                        obj_w = (String) jasper_prop.get(colName + "_WIDTH");
                        obj_t = (String) jasper_prop.get(colName + "_TITLE");
                        obj_a = (String) jasper_prop.get(colName + "_ALIGN");
                    }
                    if (obj_w != null) {
                        int DefaultColumnwidth = 70;
                        try {
                            DefaultColumnwidth = Integer.parseInt(obj_w);
                        } catch (Exception e) {
                            logger.log(Level.INFO, "Exception", e);
                        }
                        if (jrdt != null) {
                            jrdt.setWidth(DefaultColumnwidth);
                        } else {
                            jrstext.setWidth(DefaultColumnwidth);
                        }

                        xpos += DefaultColumnwidth;
                    } else {
                        xpos += 70;
                    }

                    if (sumcols_set.contains(colName)) {
                        band.addElement(jrdt);
                    } else {
                        band.addElement(jrstext);
                    }
                    if (0 != cellSpace) {
                        jrstext = new JRDesignStaticText();
                        setCellSpace(cellSpace, jrstext, boldStyle, 19, xpos);
                        jrstext.setForecolor(Color.BLACK);
                        jrstext.setBackcolor(Color.decode("#C7E5FF"));
                        jrstext.setMode(ModeEnum.OPAQUE);
                        band.addElement(jrstext);
                        xpos = xpos + cellSpace;
                    }
                    // The same print-when text is set on the band for each column that has summary
                    // values. Any one such column is enough to make the footer conditional.
                    if ((printSummaryValues != null) && (printSummaryValues.get(colName) != null)) {
                        expr.setText(printwhen);
                        band.setPrintWhenExpression(expr);
                    }
                }
            }
            // A floating column footer follows right after the last detail row instead of sitting
            // at the bottom of the page.
            jasperDesign.setFloatColumnFooter(true);
            jasperDesign.setColumnFooter(band);
        }

        String bottomfootertext = null;
        ResultSet rset = null;

        try {
            // The footer text comes from the first column of the XLS_FOOTER_TEXT row. If the query
            // fails or the row is missing, the text stays null and no footer text field is added.
            rset = DatabaseUtil.getResultSet("SELECT JASP_PROP_VALUE FROM hq_jasp_prop where JASP_PROP_NAME='XLS_FOOTER_TEXT'");
            if (rset.next()) {
                bottomfootertext = rset.getString(1);
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception", e);
        } finally {
            if (rset != null) {
                DatabaseUtil.closeResultSet(rset);
            }
        }
        band = new JRDesignBand();
        band.setHeight(20);
        // Default widths: 85 for the date field, and half the page minus 10 for the footer text.
        int firstFieldWidth = 85;
        int secondFieldWidth = (pageWidth / 2) - 10;
        // Paginated output bases both widths on the detail band when it has more than two
        // elements. For detail cells A (x 0, w 70), B (x 70, w 100) and C (x 170, w 70), the date
        // field is 70 wide and the footer text 240.
        if (paginated == true) {
            JRSection jrDetailSection = jasperDesign.getDetailSection();
            JRBand[] jrDetailBands = jrDetailSection.getBands();
            JRBand JBand = jrDetailBands[0];
            JRElement[] jre = JBand.getElements();
            if (jre.length > 2) {
                firstFieldWidth = jre[0].getWidth();
                secondFieldWidth = (jre[jre.length - 1].getX() + jre[jre.length - 1].getWidth());
            }
            JRDesignTextField ldate = new JRDesignTextField();
            ldate.setX(0);
            ldate.setY(0);
            ldate.setWidth(firstFieldWidth);
            ldate.setHeight(15);
            ldate.setHorizontalAlignment(HorizontalAlignEnum.LEFT);
            ldate.setStyle(style);
            expr = new JRDesignExpression();
            expr.setValueClassName("java.lang.String");
            // The date is evaluated at fill time in dd/MM/yyyy form, so it shows when the report
            // was filled, not when the design was built.
            expr.setText("new SimpleDateFormat(\"dd/MM/yyyy\").format(new Date())");
            ldate.setExpression(expr);
            ldate.setStretchWithOverflow(true);
            ldate.setStretchType(StretchTypeEnum.RELATIVE_TO_BAND_HEIGHT);
            band.addElement(ldate);

            JRDesignTextField ftf = new JRDesignTextField();
            // The page number is a 10-wide right-aligned field placed just left of the page
            // centre, at half the page width minus 2.
            ftf.setX((pageWidth / 2) - 2);
            ftf.setY(0);
            ftf.setWidth(10);
            ftf.setHeight(15);
            ftf.setHorizontalAlignment(HorizontalAlignEnum.RIGHT);
            ftf.setStyle(style);
            expr = new JRDesignExpression();
            expr.setValueClassName("java.lang.Integer");
            expr.setText("$V{PAGE_NUMBER}");
            ftf.setExpression(expr);
            ftf.setStretchWithOverflow(true);
            ftf.setStretchType(StretchTypeEnum.RELATIVE_TO_BAND_HEIGHT);
            band.addElement(ftf);
        }
        // The footer text starts 10 past the page centre. It is pasted between double quotes in
        // the expression, so it must not contain one.
        if (bottomfootertext != null && bottomfootertext.trim().length() > 0) {
            JRDesignTextField btf = new JRDesignTextField();
            btf.setX((pageWidth / 2) + 10);
            btf.setY(0);
            btf.setWidth(secondFieldWidth);
            btf.setHeight(15);
            btf.setHorizontalAlignment(HorizontalAlignEnum.RIGHT);
            btf.setStyle(style);
            expr = new JRDesignExpression();
            expr.setValueClassName("java.lang.String");
            expr.setText("\"" + bottomfootertext + "\"");
            btf.setExpression(expr);
            btf.setStretchWithOverflow(true);
            btf.setStretchType(StretchTypeEnum.RELATIVE_TO_BAND_HEIGHT);
            band.addElement(btf);
        }

        // A page footer is always set, even when neither the date, page number nor footer text was
        // added.
        jasperDesign.setPageFooter(band);

        // The summary band has row 1 at y=0 for printSummaryValues entries. When printSum is set
        // it also has row 2 at y=21 for sum-column totals. Both rows share the column widths and
        // spacers of the detail band.
        if (printSummaryValues != null) {
            band = new JRDesignBand();
            band.setHeight(40);

            int rows = 1;
            jrdt = null;
            expr = new JRDesignExpression();
            expr.setValueClassName("java.lang.Boolean");
            boolean skipcolumn = false;

            if (printSum) {
                rows = 2;
            }
            for (int j = 1; j <= rows; j++) {
                xpos = 0;
                int xpossub = xpos;
                colName = null;
                for (int i = 1; i <= colCount; i++) {
                    colName = hq_rs_md.getColumnLabel(i);
                    String colNameUpper = colName.toUpperCase();
                    jrdt = null;
                    if (skipfieldset.contains(colNameUpper)) {
                        continue;
                    }

                    skipcolumn = false;
                    // Row 1 gives a value cell to columns that have a summary value, and row 2 to
                    // sum columns. All other visible columns get blank static text, apart from the
                    // summaryText label in row 1.
                    if (((j == 1) && (printSummaryValues.get(colName) != null)) || ((j == 2) && (sumcols_set.contains(colName)))) {
                        jrst = new JRDesignStaticText();
                        jrst.setX(xpossub);
                        if (j == 1) {
                            jrst.setY(0);
                        } else {
                            jrst.setY(21);
                        }
                        jrst.setWidth(70);
                        jrst.setHeight(19);
                        jrst.setForecolor(Color.BLACK);
                        jrst.setBackcolor(Color.decode("#C7E5FF"));
                        jrst.setMode(ModeEnum.OPAQUE);
                        jrst.setHorizontalAlignment(HorizontalAlignEnum.LEFT);
                        jrst.setKey("element-90");
                        jrst.setStyle(style);

                        jrdt = new JRDesignTextField();
                        jrdt.setX(xpossub);
                        if (j == 1) {
                            jrdt.setY(0);
                        } else {
                            jrdt.setY(21);
                        }
                        jrdt.setWidth(70);
                        jrdt.setHeight(19);
                        jrdt.setHorizontalAlignment(HorizontalAlignEnum.RIGHT);

                        jrdt.setMode(ModeEnum.OPAQUE);
                        jrdt.setStyle(boldStyle);
                        jrdt.setForecolor(Color.BLACK);
                        jrdt.setBackcolor(Color.decode("#C7E5FF"));
                        jrdt.setBlankWhenNull(true);
                        expr = new JRDesignExpression();
                        expr.setValueClassName("java.lang.Double");

                        // Row 1 formats a numeric summary value with numberFormat. Text that does
                        // not parse as a double is shown as static text instead, and the value
                        // field is dropped.
                        if ((j == 1) && (printSummaryValues != null)) {
                            try {
                                // non-numeric summary values are shown as plain text
                                Double dd = Double.parseDouble((String) printSummaryValues.get(colName));
                                String exp = "new Double(" + ((String) printSummaryValues.get(colName)) + ")";
                                expr.setText("new com.ibm.icu.text.DecimalFormat(\"" + numberFormat + "\").format(" + exp + ")");
                            } catch (Exception e) {
                                jrst.setText((String) printSummaryValues.get(colName));
                                skipcolumn = true;
                            }
                        } else {
                            // In row 2, a non-numeric summary value for the column is shown as
                            // static text in place of the total.
                            if ((printSummaryValues != null) && (printSummaryValues.get(colName) != null)) {
                                try {
                                    double d = Double.parseDouble((String) printSummaryValues.get(colName));
                                } catch (Exception e) {
                                    jrst.setText((String) printSummaryValues.get(colName));
                                    skipcolumn = true;
                                }
                            }

                            // Row 2 adds the summary value and, with displayOpeningBalance, the
                            // opening value to the running total before formatting. For example,
                            // 500 + 20 + 100 formats as "620.00" under "0.00". Without either, the
                            // raw Double variable is shown with pattern 0.00.
                            if (skipcolumn == false) {
                                String text = null;
                                if ((printSummaryValues != null) && (printSummaryValues.get(colName) != null)) {
                                    if ((displayOpeningBalance) && (openingValues != null) && (openingValues.get(colName) != null)) {
                                        text = "new Double($V{" + colName + "_VAR}.doubleValue()+ " + printSummaryValues.get(colName) + "+"
                                                + openingValues.get(colName) + ")";
                                    } else {
                                        text = "new Double($V{" + colName + "_VAR}.doubleValue()+ " + printSummaryValues.get(colName) + ")";
                                    }
                                } else if ((displayOpeningBalance) && (openingValues != null) && (openingValues.get(colName) != null)) {
                                    text = "new Double($V{" + colName + "_VAR}.doubleValue()+ " + openingValues.get(colName) + ")";
                                } else {
                                    expr.setText("$V{" + colName + "_VAR}");
                                }

                                if (text != null) {
                                    expr.setText("new com.ibm.icu.text.DecimalFormat(\"" + numberFormat + "\").format(" + text + ")");
                                }
                            }
                        }

                        // When skipcolumn is set the value field is discarded, so the width
                        // override and the add step below act on the static text.
                        if (skipcolumn == false) {
                            jrdt.setPattern("0.00");
                            jrdt.setExpression(expr);
                            jrdt.setStretchWithOverflow(true);
                            jrdt.setStretchType(StretchTypeEnum.RELATIVE_TO_BAND_HEIGHT);
                        } else {
                            jrdt = null;
                        }
                    } else {
                        jrst = new JRDesignStaticText();
                        jrst.setX(xpossub);
                        if (j == 1) {
                            jrst.setY(0);
                        } else {
                            jrst.setY(21);
                        }

                        jrst.setWidth(70);

                        // In PDF export, blank summary cells are narrowed by pdfCellSpace. A
                        // configured _WIDTH below still replaces that narrowed width.
                        if ("pdf".equalsIgnoreCase(exportType)) {
                            jrst.setWidth(70 - pdfCellSpace);
                        } else {
                            jrst.setWidth(70);
                        }
                        jrst.setHeight(19);
                        jrst.setForecolor(Color.BLACK);
                        jrst.setBackcolor(Color.decode("#C7E5FF"));
                        jrst.setMode(ModeEnum.OPAQUE);
                        jrst.setHorizontalAlignment(HorizontalAlignEnum.CENTER);
                        jrst.setKey("element-90");
                        jrst.setStyle(style);
                        if ((j == 1) && colName.equals(summaryTextColumn)) {
                            jrst.setText(summaryText);
                        } else {
                            jrst.setText("");
                        }
                    }

                    String obj_w = null;
                    String obj_t = null;
                    String obj_a = null;
                    Object obj = jasper_prop.get(colName);
                    if (obj != null) {
                        obj_w = (String) jasper_prop.get(colName + "_WIDTH");
                        obj_t = (String) jasper_prop.get(colName + "_TITLE");
                        obj_a = (String) jasper_prop.get(colName + "_ALIGN");
                    }
                    if (obj_w != null) {
                        int DefaultColumnwidth = 70;
                        try {
                            DefaultColumnwidth = Integer.parseInt(obj_w);
                        } catch (Exception e) {
                            logger.log(Level.INFO, "Exception", e);
                        }

                        if (jrdt != null) {
                            jrdt.setWidth(DefaultColumnwidth);
                        } else {
                            jrst.setWidth(DefaultColumnwidth);
                        }

                        xpossub += DefaultColumnwidth;
                    } else {
                        xpossub += 70;
                    }

                    // This repeats the value-cell condition from above, so a column that fell back
                    // to static text adds that text instead of a null field.
                    if (!skipcolumn && (((j == 1) && (printSummaryValues.get(colName) != null)) || ((j == 2) && (sumcols_set.contains(colName))))) {
                        band.addElement(jrdt);

                    } else {
                        band.addElement(jrst);
                    }
                    if (0 != cellSpace) {
                        jrst = new JRDesignStaticText();

                        // Spacers follow the row they belong to: y=0 in row 1, y=21 in row 2.
                        if (j == 1) {
                            setCellSpace(cellSpace, jrst, style, 19, xpossub, 0);
                        } else {
                            setCellSpace(cellSpace, jrst, style, 19, xpossub, 21);
                        }

                        jrst.setForecolor(Color.BLACK);
                        jrst.setBackcolor(Color.decode("#C7E5FF"));
                        jrst.setMode(ModeEnum.OPAQUE);
                        band.addElement(jrst);
                        xpossub = xpossub + cellSpace;
                    }
                }

            }
            // The summary prints right after the last data, not on a page of its own.
            jasperDesign.setSummaryNewPage(false);
            jasperDesign.setSummary(band);
        }

        // The design is logged and returned uncompiled; compiling and filling it are left to the
        // caller.
        logDesignReport(jasperDesign, hq_rs_md, reportDesigner, skipfieldset);
        return jasperDesign;
    }

    /**
     * Sets the cell space.
     * 
     * @param cellSpace
     *            the cell space
     * @param jrst
     *            the jrst
     * @param style
     *            the style
     * @param height
     *            the height
     * @param xpos
     *            the xpos
     */
    public static void setCellSpace(int cellSpace, JRDesignStaticText jrst, JRDesignStyle style, int height, int xpos) {
        // Places the spacer on the top row (y=0) of its band.
        setCellSpace(cellSpace, jrst, style, height, xpos, 0);
    }

    /**
     * Sets the cell space.
     * 
     * @param cellSpace
     *            the cell space
     * @param jrst
     *            the jrst
     * @param style
     *            the style
     * @param height
     *            the height
     * @param xpos
     *            the xpos
     * @param ypos
     *            the ypos
     */
    public static void setCellSpace(int cellSpace, JRDesignStaticText jrst, JRDesignStyle style, int height, int xpos, int ypos) {
        // Turns the given element into an empty, centred spacer cellSpace wide at (xpos, ypos).
        // Callers pass the right edge of the column just placed and then advance xpos by
        // cellSpace. Any exception is only logged, and the caller still adds the element.
        try {
            jrst.setX(xpos);
            jrst.setY(ypos);
            jrst.setWidth(cellSpace);
            jrst.setHeight(height);
            jrst.setHorizontalAlignment(HorizontalAlignEnum.CENTER);
            jrst.setKey("element-90");
            jrst.setStyle(style);
            jrst.setText("");
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception", e);
        }
    }

    /**
     * Gets the print-when expression condition.
     * 
     * @param hq_rs_md
     *            the hq_rs_md
     * @param colName
     *            the col name
     * @param colValue
     *            the operator and value, separated by a comma
     * @param isTrue
     *            whether the condition or its negation is built
     * @return the print-when expression condition
     */
    public static String getPrintWhenExpressionCondition(ResultSetMetaData hq_rs_md, String colName, String colValue, boolean isTrue) {
        // colValue must be "operator,value". Without a comma the split yields one part and the
        // index-1 read throws before the try block. A value containing a comma is cut at its first
        // comma.
        StringBuilder text = new StringBuilder(1024);
        String operator = colValue.split(",")[0];
        String value = colValue.split(",")[1];
        String coltype = "";
        try {
            int colCount = hq_rs_md.getColumnCount();

            // The column class is looked up by exact, case-sensitive column name, and the last
            // match wins. With no match coltype stays empty and the final branch is used.
            for (int i = 1; i <= colCount; i++) {
                if (hq_rs_md.getColumnName(i).equals(colName)) {
                    coltype = hq_rs_md.getColumnClassName(i);
                }
            }
            text.setLength(0);
            text.append("new Boolean($F{");
            text.append(colName);
            // String values are compared as quoted text. Timestamp values are parsed from
            // dd/MM/yyyy. Any other class is built by passing the value unquoted to its
            // constructor, for example new java.lang.Double(100).
            if (coltype.contains("String")) {
                text.append("}.compareTo(\"");
                text.append(value);
                text.append("\")");
            } else if (coltype.contains("Timestamp")) {
                text.append("}.compareTo(");
                text.append("new java.sql.Timestamp((new SimpleDateFormat(" + "\"" + "dd/MM/yyyy" + "\"" + ")).parse(" + "\"" + value + "\"" + ").getTime())");
                text.append(")");
            } else if (coltype.contains("Timestamp")) {
                text.append("}.compareTo(");
                text.append("(new SimpleDateFormat(" + "\"" + "dd/MM/yyyy" + "\"" + ")).parse(" + "\"" + value + "\"" + ")");
                text.append(")");
            } else {
                text.append("}.compareTo(");
                text.append("new " + coltype + "(" + value + ")");
                text.append(")");
            }
            // The operator decides how the compareTo result is tested. For AMOUNT of class Double
            // and ">,100", the true form is "new Boolean($F{AMOUNT}.compareTo(new
            // java.lang.Double(100))>0)". An unrecognised operator closes the expression with no
            // comparison.
            if (isTrue) {
                if (operator.equals(">")) {
                    text.append(">0)");
                } else if (operator.equals("<")) {
                    text.append("<0)");
                } else if (operator.equals(">=")) {
                    text.append(">=0)");
                } else if (operator.equals("<=")) {
                    text.append("<=0)");
                } else if (operator.equals("=")) {
                    text.append("==0)");
                } else if (operator.equals("!=")) {
                    text.append("!=0)");
                } else {
                    text.append(")");
                }
            } else {
                // The false form is the exact complement: > becomes <=, < becomes >=, >= becomes
                // <, <= becomes >, = becomes != and != becomes ==. That way the bold and normal
                // twins never print together or both stay hidden.
                if (operator.equals(">")) {
                    text.append("<=0)");
                } else if (operator.equals("<")) {
                    text.append(">=0)");
                } else if (operator.equals(">=")) {
                    text.append("<0)");
                } else if (operator.equals("<=")) {
                    text.append(">0)");
                } else if (operator.equals("=")) {
                    text.append("!=0)");
                } else if (operator.equals("!=")) {
                    text.append("==0)");
                } else {
                    text.append(")");
                }
            }
            logger.log(Level.INFO, text.toString());
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception", e);
        }

        // After an exception inside the try, whatever text had been built so far is returned,
        // possibly the empty string. The caller uses it as a print-when expression without
        // checking it.
        return text.toString();
    }
}
