/*
 * Holds the layout settings for one report and loads them from the report configuration tables.
 * init reads the configuration rows for reportId in column order and turns each row's column
 * settings into entries of jasperProp, keyed by the column name plus a suffix. It also collects
 * comma-separated lists of sum, skip and group columns and works out the title. The report-level
 * flags and texts come from those same rows. Callers either run init or pass a ready property
 * table to setJasper_prop, which marks the object initialized so that a later init does nothing.
 * All other state is plain values that callers set and read, and the object is Serializable so it
 * can be kept in an HTTP session.
 */
package com.rennero.raymedi.common.util;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Entity class to ReportDesigner.
 *   
 */
public class ReportDesigner implements Serializable {

	/**
	 * Static, so it is not part of the serialized state; the logger name is the literal string
	 * given, not one taken from the class.
	 */
	private static Logger logger = Logger.getLogger("ReportDesigner.class");

	private String reportName = null;

	private String reportId = null;

	/**
	 * Set by init from the report name and userTitle, by setJasper_prop from JASPER.REPORT_TITLE,
	 * or directly through setTitle; whichever of these runs last decides the value.
	 */
	private String title = null;

	private String subTitle = null;

	// report query.
	private String query = null;

	private String outletName = null;

	private String addressOne = null;

	private String addressTwo = null;
	// alignment of the title, CENTER by default.
	private String titlePosition = "CENTER";

	// Extra Attributes.	
	private boolean printTitleOnEachPage = false;

	private boolean printSum = false;

	/**
	 * Starts as an empty string, but init overwrites it with the value from the last row read,
	 * which may be null.
	 */
	private String broughtForwardText = "";

	private boolean totalBRF = false;

	/**
	 * Only read and written through its accessors here; init does not fill it.
	 */
	private Hashtable columnDesignerHash = null;

	/**
	 * Keys are a bare column name for the CUSTOM marker, or a column name plus _TITLE, _WIDTH,
	 * _ALIGN, _BOLD, _BOLD_COND_VALUE, _BOLD_COND_FIELD or _PATTERN, plus the report-wide
	 * SUM_COLUMN, SKIP_FIELD and GROUP_COLUMN lists. Because it is a Hashtable, it throws on null
	 * keys and null values.
	 */
	private Hashtable jasperProp = new Hashtable();

	private Hashtable printSummaryValues = null;

	private String summaryText = null;

	private String summaryTextColumn = null;

	private String bfTextColumn = null;

	private String groupSumText = null;

	private String groupSumTextColumn = null;

	private boolean groupSumRequired = false;

	private boolean groupTotalAsBRFTotal = false;

	private String groupTotalBRFColumn = null;

	/**
	 * Report-level spacing that init reads from RPT_CELL_SPACE; it is separate from pdfCellSpace,
	 * which callers set.
	 */
	private int cellSpace = 0;

	private boolean displayOpeningBalance = false;

	/**
	 * Guards init so the database is read at most once for each object; it stays false when a load
	 * fails, so a later call tries again.
	 */
	private boolean initialized = false;

	private HashMap openingValues = null;

	private boolean printRepTitleOnlyOnEachPage = false;

	private boolean printSubTitleOnFirstPageOnly = false;

	/**
	 * When non-empty, init adds it after the report name, separated by a space, to form the title.
	 */
	private String userTitle = "";

	private String columnChooser = "";

	private String printViewColumns = "";

	private boolean groupEnabled = false;

	private String dsName = null;

	private String filterQueryString = null;

	private int pdfCellSpace = 0;

	private boolean exportGroup = false;

	// Export currency columns as numbers.
	private boolean expCurrencyAsNumber = false;

	/**
	 * Leaves reportId null. If no id is set before init, the query runs with id -1, finds no rows,
	 * and the title becomes Report unless a userTitle was given.
	 */
	public ReportDesigner() {

	}

	/**
	 * Loads the report configuration from the database.
	 */
	public void init() {

		// Every exception, including one rethrown by the inner block, ends in the outer catch and
		// is only logged. Callers therefore see a failure only as initialized staying false. The
		// connection is closed in the outer finally in every case.
		Connection con = null;
		try {

			// Skipped when an earlier init succeeded or when setJasper_prop has already supplied
			// the properties.
			if (!initialized) {
				con = ConnectionUtil.getConnection();
				StringBuilder qry;

				ResultSet rs = null;
				try {

					// -1 is kept for an empty, null or non-numeric reportId; the exception is
					// logged at INFO and loading goes on with -1, which matches no rows. Example:
					// "12" gives 12, "abc" gives -1.
					int rId = -1;
					try {
						if (reportId.length() > 0) {
							rId = Integer.parseInt(reportId);
						}
					} catch (Exception e) {
						logger.log(Level.INFO, "Exception",e);
						logger.log(Level.INFO,"reportId is not an Integer (" + reportId + ") ");
					}

					qry = new StringBuilder(1024);
					qry.append(" SELECT REPORT_NAME,RPT_TITLE_ALL_PAGE,RPT_PRINT_SUM,RPT_TOTAL_BRF,RPT_BR_FORWARD_TEXT,RPT_SUMMARY_TEXT");
					qry.append(" ,RPT_BRF_TEXT_COLUMN,RPT_SUMMARY_COLUMN,RPT_GROUP_SUM_REQ,RPT_GROUP_SUM_TEXT,RPT_GRP_SUM_TEXT_COLUMN,");
					qry.append(" RPT_GRPTOTAL_BRFTOTAL,RPT_GRPTOT_BRF_COL,RPT_CELL_SPACE,RPT_OPBAL_PRINT,");
					qry.append(" j.* FROM jasper_config j left join jasper_report r on j.REPORT_ID=r.REPORT_ID ");
					// rId is an int, so only a number is placed into the SQL text. Together with
					// the condition on r.REPORT_ID, only config rows that have a matching
					// jasper_report row are returned.
					qry.append(" WHERE j.REPORT_ID=" + rId);
					qry.append(" AND r.REPORT_ID=j.REPORT_ID ");
					// Rows arrive in column sequence order, and that order fixes the order of
					// names in the comma-separated lists built below.
					qry.append(" ORDER BY COLOM_SNO");

					rs = DatabaseUtil.getResultSet(con, qry.toString());

					// Each counter only tells whether a comma must go before the next name.
					int sumCount = 0;

					int skipCount = 0;

					int groupCount = 0;

					String sumColm = "";

					String skipColm = "";

					String groupColm = "";

					String reportNameStr = "";

					while (rs.next()) {

						// The report-level columns repeat on every row, so the strings and
						// cellSpace end up with the last row's values.
						reportNameStr = rs.getString("REPORT_NAME");

						// Flags are compared case-insensitively and can only be switched on, so
						// one row with TRUE is enough and nothing here switches a flag off.
						if ("TRUE".equalsIgnoreCase(rs.getString("RPT_TITLE_ALL_PAGE"))) {
							printTitleOnEachPage = true;
						}
						if ("TRUE".equalsIgnoreCase(rs.getString("RPT_PRINT_SUM"))) {
							printSum = true;
						}
						if ("TRUE".equalsIgnoreCase(rs.getString("RPT_TOTAL_BRF"))) {
							totalBRF = true;
						}
						if ("TRUE".equalsIgnoreCase(rs.getString("RPT_GROUP_SUM_REQ"))) {
							groupSumRequired = true;
						}
						if ("TRUE".equalsIgnoreCase(rs.getString("RPT_GRPTOTAL_BRFTOTAL"))) {
							groupTotalAsBRFTotal = true;
						}
						if ("TRUE".equalsIgnoreCase(rs.getString("RPT_OPBAL_PRINT"))) {
							displayOpeningBalance = true;
						}

						broughtForwardText = rs.getString("RPT_BR_FORWARD_TEXT");

						summaryText = rs.getString("RPT_SUMMARY_TEXT");

						groupSumText = rs.getString("RPT_GROUP_SUM_TEXT");

						groupSumTextColumn = rs.getString("RPT_GRP_SUM_TEXT_COLUMN");

						bfTextColumn = rs.getString("RPT_BRF_TEXT_COLUMN");

						summaryTextColumn = rs.getString("RPT_SUMMARY_COLUMN");

						groupTotalBRFColumn = rs.getString("RPT_GRPTOT_BRF_COL");

						cellSpace = rs.getInt("RPT_CELL_SPACE");

						String colnnName = rs.getString("COLOM_NAME");

						String colnWidth = rs.getString("COLOM_WIDTH");

						String colTitle = rs.getString("COLOM_TITLE");

						String sumField = rs.getString("SUMFIELD");

						String skipField = rs.getString("SKIPFIELD");

						String groupedBy = rs.getString("GROUPEDBY");

						String align = rs.getString("ALIGN");

						String bold = rs.getString("COLOM_BOLD");

						String boldCondField = rs.getString("BOLD_COND_FIELD");

						String boldCondValue = rs.getString("BOLD_COND_VALUE");

						String numericField = rs.getString("NUMERIC_FIELD");

						String columnType = rs.getString("COLUMN_TYPE");

						// A column gets the CUSTOM marker only when it has a non-blank title or
						// width; other columns get no _TITLE or _WIDTH entries.
						if (((colTitle != null) && !"".equals(colTitle.trim()))
						    || ((colnWidth != null) && !"".equals(colnWidth.trim()))) {
							jasperProp.put(colnnName, "CUSTOM");
							if ((colTitle != null) && !"".equals(colTitle.trim())) {
								jasperProp.put(colnnName + "_TITLE", colTitle);
							}

							if ((colnWidth != null) && !"".equals(colnWidth.trim())) {
								// The width must parse as an int, so "080" is stored as "80". A
								// non-numeric width throws, which ends the load through the outer
								// catch with initialized still false.
								int colW = Integer.parseInt(colnWidth);
								jasperProp.put(colnnName + "_WIDTH", Integer.toString(colW));
							} else {
								// A column with a title but no width gets the width 100.
								jasperProp.put(colnnName + "_WIDTH", "100");
							}
						}

						// Unlike the report flags, these column flags need the exact lower-case
						// text true after trimming. Example: if rows A and C are marked, sumColm
						// becomes "A,C" and sumCount 2.
						if ((sumField != null) && "true".equals(sumField.trim())) {

							if (sumCount > 0) {
								sumColm = sumColm + ",";
							}
							sumColm = sumColm + colnnName;
							sumCount++;
						}

						if ((skipField != null) && "true".equals(skipField.trim())) {
							if (skipCount > 0) {
								skipColm = skipColm + ",";
							}
							skipColm = skipColm + colnnName;

							skipCount++;
						}

						if ((groupedBy != null) && "true".equals(groupedBy.trim())) {
							if (groupCount > 0) {
								groupColm = groupColm + ",";
							}
							groupColm = groupColm + colnnName;

							groupCount++;
						}

						// Nulls are replaced by defaults because Hashtable.put throws on a null
						// value.
						if (align == null) {
							align = "LEFT";
						}

						jasperProp.put(colnnName + "_ALIGN", align);

						if (bold == null) {
							bold = "0";
						}

						jasperProp.put(colnnName + "_BOLD", bold);

						if (boldCondValue == null) {
							boldCondValue = "";
						}

						jasperProp.put(colnnName + "_BOLD_COND_VALUE", boldCondValue);

						if (boldCondField == null) {
							boldCondField = "";
						}

						jasperProp.put(colnnName + "_BOLD_COND_FIELD", boldCondField);

						// Only columns of type N get a number pattern. NUMERIC_FIELD "0" gives
						// "0", and a value n from 1 to 9 gives "0." followed by n zeros, so 2
						// gives "0.00".
						if ((columnType != null) && "N".equalsIgnoreCase(columnType)) {
							String pattern = null;
							if (numericField.equals("0")) {
								pattern = "0";
							} else {
								pattern = getDecimalPattern(Integer.parseInt(numericField));
							}

							jasperProp.put(colnnName + "_PATTERN", pattern);
						}

					}

					// Each list is stored only when non-empty, so a report with no flagged columns
					// has no SUM_COLUMN, SKIP_FIELD or GROUP_COLUMN key.
					if ((sumColm != null) && !"".equals(sumColm.trim())) {
						jasperProp.put("SUM_COLUMN", sumColm);
					}

					if ((skipColm != null) && !"".equals(skipColm.trim())) {
						jasperProp.put("SKIP_FIELD", skipColm);
					}

					if ((groupColm != null) && !"".equals(groupColm.trim())) {
						jasperProp.put("GROUP_COLUMN", groupColm);
					}

					// The title is chosen in this order: report name plus userTitle, then the
					// report name alone, then Report. With no rows the name is empty, so a
					// userTitle of X gives " X".
					if (userTitle != null && !"".equals(userTitle)) {
						title = reportNameStr + " " + userTitle;
					} else if (reportNameStr.length() != 0) {
						title = reportNameStr;
					} else {
						title = "Report";
					}
				} catch (Exception e) {
					// Rethrowing passes the error to the outer catch, which logs it and skips
					// setting initialized; the finally below still closes the result set first.
					throw e;
				} finally {
					if (rs != null) {
						try {
							rs.close();
						} catch (SQLException e) {
							logger.log(Level.INFO, "Exception",e);
						}
					}
				}

				// Set only after a load with no exceptions, so a failed load can be tried again.
				initialized = true;
			}

		} catch (Exception exp) {

			logger.log(Level.INFO, "Exception",exp);
		} finally {

			if (con != null) {
				try {
					con.close();
				} catch (Exception e) {
					logger.log(Level.INFO, "Exception",e);
				}
			}
		}
	}

	public ReportDesigner(String reportId) {
		this.reportId = reportId;
	}

	public Hashtable getColumnDesignerHash() {
		return columnDesignerHash;
	}

	public void setColumnDesignerHash(Hashtable columnDesignerHash) {
		this.columnDesignerHash = columnDesignerHash;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns the live table, not a copy, so entries a caller adds change this designer's
	 * properties.
	 */
	public Hashtable getJasper_prop() {
		return jasperProp;
	}

	/**
	 * Replaces the whole table instead of merging into it, and marks the object initialized so
	 * init will not load over it. It takes the title from JASPER.REPORT_TITLE when that key is
	 * present. A null argument leaves jasperProp null.
	 */
	public void setJasper_prop(Hashtable jasper_prop) {
		this.jasperProp = jasper_prop;
		if (jasper_prop != null && jasper_prop.get("JASPER.REPORT_TITLE") != null) {
			this.setTitle((String)jasper_prop.get("JASPER.REPORT_TITLE"));
		}
		this.initialized = true;

	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public String getOutletName() {
		return outletName;
	}

	public void setOutletName(String outletName) {
		this.outletName = outletName;
	}

	public String getAddressOne() {
		return addressOne;
	}

	public void setAddressOne(String addressOne) {
		this.addressOne = addressOne;
	}

	public String getAddressTwo() {
		return addressTwo;
	}

	public void setAddressTwo(String addressTwo) {
		this.addressTwo = addressTwo;
	}

	public void setPrintSummaryValues(Hashtable printSummaryValues) {
		this.printSummaryValues = printSummaryValues;
	}

	public Hashtable getPrintSummaryValues() {
		return printSummaryValues;
	}

	public void setBroughtForwardText(String broughtForwardText) {
		this.broughtForwardText = broughtForwardText;
	}

	public String getBroughtForwardText() {
		return broughtForwardText;
	}

	public void setPrintTitleOnEachPage(boolean printTitleOnEachPage) {
		this.printTitleOnEachPage = printTitleOnEachPage;
	}

	public boolean getPrintTitleOnEachPage() {
		return printTitleOnEachPage;
	}

	public void setPrintSum(boolean printSum) {
		this.printSum = printSum;
	}

	public boolean getPrintSum() {
		return printSum;
	}

	public void setTotalBRF(boolean totalBRF) {
		this.totalBRF = totalBRF;
	}

	public boolean getTotalBRF() {
		return totalBRF;
	}

	public void setSummaryText(String summaryText) {
		this.summaryText = summaryText;
	}

	public String getSummaryText() {
		return summaryText;
	}

	public void setGroupSumRequired(boolean groupSumRequired) {
		this.groupSumRequired = groupSumRequired;
	}

	public boolean getGroupSumRequired() {
		return groupSumRequired;
	}

	public void setSummaryTextColumn(String summaryTextColumn) {
		this.summaryTextColumn = summaryTextColumn;
	}

	public String getSummaryTextColumn() {
		return summaryTextColumn;
	}

	public void setBfTextColumn(String bfTextColumn) {
		this.bfTextColumn = bfTextColumn;
	}

	public String getBfTextColumn() {
		return bfTextColumn;
	}

	public void setGroupSumTextColumn(String groupSumTextColumn) {
		this.groupSumTextColumn = groupSumTextColumn;
	}

	public String getGroupSumTextColumn() {
		return groupSumTextColumn;
	}

	public void setGroupSumText(String groupSumText) {
		this.groupSumText = groupSumText;
	}

	public String getGroupSumText() {
		return groupSumText;
	}

	public void setGroupTotalAsBRFTotal(boolean groupTotalAsBRFTotal) {
		this.groupTotalAsBRFTotal = groupTotalAsBRFTotal;
	}

	public boolean getGroupTotalAsBRFTotal() {
		return groupTotalAsBRFTotal;
	}

	public void setGroupTotalBRFColumn(String groupTotalBRFColumn) {
		this.groupTotalBRFColumn = groupTotalBRFColumn;
	}

	public String getGroupTotalBRFColumn() {
		return groupTotalBRFColumn;
	}

	public void setPdfCellSpace(int pdfCellSpace) {
		this.pdfCellSpace = pdfCellSpace;
	}

	public int getPdfCellSpace() {
		return pdfCellSpace;
	}

	public void setCellSpace(int cellSpace) {
		this.cellSpace = cellSpace;
	}

	public int getCellSpace() {
		return cellSpace;
	}

	public void setDisplayOpeningBalance(boolean displayOpeningBalance) {
		this.displayOpeningBalance = displayOpeningBalance;
	}

	public boolean getDisplayOpeningBalance() {
		return displayOpeningBalance;
	}

	/**
	 * Index n holds "0." followed by n zeros, for n from 1 to 9. Index 0 is null, so a column with
	 * zero decimals must be handled by the caller, as init does with "0".
	 */
	private static final String[] decimalPatterns = new String[10];
	static {

		String pattern = "0.";
		decimalPatterns[0] = null;
		// Each pass adds one zero: i=1 gives "0.0", i=3 gives "0.000".
		for (int i = 1; i < 10; i++) {
			pattern = pattern + "0";
			decimalPatterns[i] = pattern;
		}

	}

	/**
	 * The position must be from 0 to 9; any other value makes the array access throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private String getDecimalPattern(int position) {
		return decimalPatterns[position];
	}

	/**
	 * Marks the column CUSTOM as init does but sets no width, and turns underscores into spaces,
	 * so NET_AMOUNT becomes NET AMOUNT. replaceAll takes a regex, and a plain underscore matches
	 * only itself.
	 */
	public void setColumnTitle(String column, String title) {

		this.jasperProp.put(column, "CUSTOM");
		this.jasperProp.put(column + "_TITLE", title.replaceAll("_", " "));

	}

	public void setOpeningValues(HashMap openingValues) {
		this.openingValues = openingValues;
	}

	public HashMap getOpeningValues() {
		return openingValues;
	}

	public boolean getPrintRepTitleOnlyOnEachPage() {
		return this.printRepTitleOnlyOnEachPage;
	}

	public void setPrintRepTitleOnlyOnEachPage(boolean printRepTitleOnlyOnEachPage) {
		this.printRepTitleOnlyOnEachPage = printRepTitleOnlyOnEachPage;
	}

	public boolean getPrintSubTitleOnFirstPageOnly() {
		return printSubTitleOnFirstPageOnly;
	}

	public void setPrintSubTitleOnFirstPageOnly(boolean printSubTitleOnFirstPageOnly) {
		this.printSubTitleOnFirstPageOnly = printSubTitleOnFirstPageOnly;
	}

	public String getUserTitle() {
		return userTitle;
	}

	public void setUserTitle(String userTitle) {
		this.userTitle = userTitle;
	}

	public String getColumnChooser() {
		return columnChooser;
	}

	public void setColumnChooser(String columnChooser) {
		this.columnChooser = columnChooser;
	}

	public String getPrintViewColumns() {
		return printViewColumns;
	}

	public void setPrintViewColumns(String printViewColumns) {
		this.printViewColumns = printViewColumns;

	}

	public void setGroupEnabled(boolean groupEnabled) {
		this.groupEnabled = groupEnabled;

	}

	public boolean getGroupEnabled() {
		return this.groupEnabled;
	}

	public void setDsName(String dsName) {
		this.dsName = dsName;
	}

	public String getDsName() {
		return dsName;
	}

	public void setFilterQueryString(String filterQueryString) {
		this.filterQueryString = filterQueryString;
	}

	public String getFilterQueryString() {
		return filterQueryString;
	}

	public void setExportGroup(boolean exportGroup) {
		this.exportGroup = exportGroup;
	}

	public boolean getExportGroup() {
		return exportGroup;
	}

	public void setTitlePosition(String titlePosition) {
		this.titlePosition = titlePosition;
	}

	public String getTitlePosition() {
		return titlePosition;
	}

	@Override
	public String toString() {
		// Shows only some of the fields, with the query and the property table on separate lines,
		// for logging.
		StringBuilder sb = new StringBuilder(1024);
		sb.append("ReportDesigner :: [");
		sb.append(" report Name=\"" + reportName + "\"");
		sb.append(" report Id=" + reportId);
		sb.append(" title=" + title);
		sb.append(" subTitle=" + subTitle).append(CommonUtil.nl);
		sb.append(" query=" + query);
		sb.append(CommonUtil.nl).append(CommonUtil.nl);
		sb.append(" outletName=" + outletName);
		sb.append(" addressOne=" + addressOne);
		sb.append(" addressTwo=" + addressTwo);
		sb.append(" isPrintTitleOnEachPage=" + printTitleOnEachPage);
		sb.append(" printSum=" + printSum);
		sb.append(CommonUtil.nl);
		sb.append(" jasper_prop=" + jasperProp);
		sb.append(CommonUtil.nl);
		sb.append(" printSummaryValues=" + printSummaryValues);
		sb.append(CommonUtil.nl);
		sb.append(" summaryText=" + summaryText);
		sb.append(" summaryTextColumn=" + summaryTextColumn);
		sb.append(" ]");

		return sb.toString();
	}

	public boolean getExpCurrencyAsNumber() {
		return expCurrencyAsNumber;
	}

	public void setExpCurrencyAsNumber(boolean expCurrencyAsNumber) {
		this.expCurrencyAsNumber = expCurrencyAsNumber;
	}

}
