/*
 * Serves the report a ReportDesigner left in the HTTP session as a file download, or, when
 * createFile=true, as a one-line JSON status. doGet picks the format with exportType and calls
 * export. export opens a connection by the designer's data source name and runs its query on a
 * scrollable result set. It counts the rows, has JasperUtil build a design from the result
 * metadata, then compiles it, fills it from the same result set and writes the chosen format into
 * memory. export changes the designer: empty column choices become null before the design is
 * built.
 */
package com.rennero.raymedi.common.servlet;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.JasperUtil;
import com.rennero.raymedi.common.util.ReportDesigner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.jasperreports.engine.JRResultSetDataSource;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.HtmlExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.export.ooxml.JRXlsxExporter;
import net.sf.jasperreports.export.Exporter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleHtmlExporterOutput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;

/**
 * ReportExporter.view?type=pdf|xls|xlsx|html: exports the report the last report page left in the session as
 * "ReportDesigner" (ReportExportUtil.exportReport, RunSQLAction). Its query is run, JasperUtil lays the
 * columns out and the rows fill the report, returned as the PDF or XLS the request names.
 */
public class ReportExporter extends HttpServlet {

	private static Logger logger = Logger.getLogger("ReportExporter.class");

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// The designer is read from the session, not the request, so a missing or expired session
		// gets a 404 instead of an export.
		ReportDesigner reportDesigner = (ReportDesigner) request.getSession().getAttribute("ReportDesigner");
		if (reportDesigner == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "No report to export");
			return;
		}
		// The type is normalised first, so everything below sees only pdf, xls, xlsx or html in
		// lower case.
		String type = exportType(request.getParameter("type"));
		byte[] out;
		try {
			out = export(reportDesigner, type);
		} catch (Exception e) {
			logger.log(Level.INFO, "Export failed for query " + reportDesigner.getQuery(), e);
			// A createFile caller gets a JSON failed status with a normal response instead of an
			// error page; other callers get the exception rethrown.
			if ("true".equals(request.getParameter("createFile"))) {
				response.setContentType("application/json");
				response.getWriter().write("{\"process\":[{\"status\":\"failed\"}]}");
				return;
			}
			throw new ServletException(e);
		}
		// emailReport.jsp asks for the file to attach (createFile=true) and shows its name, type and size
		if ("true".equals(request.getParameter("createFile"))) {
			response.setContentType("application/json");
			response.getWriter().write("{\"process\":[{\"status\":\"success\",\"fileName\":\"Report\",\"fileType\":\"" + type
					+ "\",\"fileSize\":\"" + (out.length + 1023) / 1024 + " KB\"}]}");
			return;
		}
		// Both xls and xlsx are sent as application/vnd.ms-excel; only the file name's extension
		// tells them apart.
		response.setContentType("pdf".equals(type) ? "application/pdf" : "html".equals(type) ? "text/html" : "application/vnd.ms-excel");
		response.setHeader("Content-Disposition", "attachment; filename=\"report." + type + "\"");
		// The whole report is already in memory, so its exact length can be sent before the body.
		response.setContentLength(out.length);
		response.getOutputStream().write(out);
	}

	/** The export type asked for: xls, xlsx or html, else pdf. */
	public static String exportType(String type) {
		// The match ignores case but the result is lower-cased, so "XLSX" gives "xlsx"; null fails
		// every equalsIgnoreCase and gives "pdf" without dereferencing type.
		return "xls".equalsIgnoreCase(type) || "xlsx".equalsIgnoreCase(type) || "html".equalsIgnoreCase(type) ? type.toLowerCase() : "pdf";
	}

	/** The report as pdf, xls, xlsx or html (an exportType). */
	public static byte[] export(ReportDesigner reportDesigner, String type) throws Exception {
		// a report left without a column choice (RunSQLAction keeps the designer's "") shows all its columns
		if ("".equals(reportDesigner.getColumnChooser())) {
			reportDesigner.setColumnChooser(null);
		}
		if ("".equals(reportDesigner.getPrintViewColumns())) {
			reportDesigner.setPrintViewColumns(null);
		}
		Connection con = null;
		Statement stat = null;
		ResultSet rs = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			con = ConnectionUtil.getConnection(reportDesigner.getDsName());
			// A scroll-insensitive result set is needed for the last() and beforeFirst() calls
			// that count the rows.
			stat = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			rs = stat.executeQuery(reportDesigner.getQuery());
			// getRow after last() is the row count, or 0 for an empty result; beforeFirst rewinds
			// so the Jasper data source starts from the first row.
			rs.last();
			int rowCount = rs.getRow();
			rs.beforeFirst();
			// The design is built from the live metadata and compiled on every export; nothing is
			// cached between calls.
			JasperPrint print = JasperFillManager.fillReport(
					JasperCompileManager.compileReport(JasperUtil.getJasperDesign(rs.getMetaData(), reportDesigner, rowCount, type)),
					new HashMap<String, Object>(), new JRResultSetDataSource(rs));
			if ("pdf".equals(type)) {
				JasperExportManager.exportReportToPdfStream(print, out);
			} else if ("html".equals(type)) {
				HtmlExporter exporter = new HtmlExporter();
				exporter.setExporterInput(new SimpleExporterInput(print));
				exporter.setExporterOutput(new SimpleHtmlExporterOutput(out));
				exporter.exportReport();
			} else {
				// Only "xlsx" selects the OOXML exporter; any other type reaching this branch gets
				// the older XLS exporter.
				Exporter exporter = "xlsx".equals(type) ? new JRXlsxExporter() : new JRXlsExporter();
				exporter.setExporterInput(new SimpleExporterInput(print));
				exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(out));
				exporter.exportReport();
			}
		} finally {
			// Closing runs after both success and failure, and close errors are only logged, so
			// they never replace the export result or its exception.
			try {
				if (rs != null) {
					rs.close();
				}
				if (stat != null) {
					stat.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (Exception e) {
				logger.log(Level.INFO, "Exception", e);
			}
		}
		return out.toByteArray();
	}
}
