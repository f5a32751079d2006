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
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;

/**
 * ReportExporter.view?type=pdf|xls: exports the report the last report page left in the session as
 * "ReportDesigner" (ReportExportUtil.exportReport, RunSQLAction). Its query is run, JasperUtil lays the
 * columns out and the rows fill the report, returned as the PDF or XLS the request names.
 */
public class ReportExporter extends HttpServlet {

	private static Logger logger = Logger.getLogger("ReportExporter.class");

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		ReportDesigner reportDesigner = (ReportDesigner) request.getSession().getAttribute("ReportDesigner");
		if (reportDesigner == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "No report to export");
			return;
		}
		// a report left without a column choice (RunSQLAction keeps the designer's "") shows all its columns
		if ("".equals(reportDesigner.getColumnChooser())) {
			reportDesigner.setColumnChooser(null);
		}
		if ("".equals(reportDesigner.getPrintViewColumns())) {
			reportDesigner.setPrintViewColumns(null);
		}
		String type = "xls".equalsIgnoreCase(request.getParameter("type")) ? "xls" : "pdf";
		Connection con = null;
		Statement stat = null;
		ResultSet rs = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			con = ConnectionUtil.getConnection(reportDesigner.getDsName());
			stat = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			rs = stat.executeQuery(reportDesigner.getQuery());
			rs.last();
			int rowCount = rs.getRow();
			rs.beforeFirst();
			JasperPrint print = JasperFillManager.fillReport(
					JasperCompileManager.compileReport(JasperUtil.getJasperDesign(rs.getMetaData(), reportDesigner, rowCount, type)),
					new HashMap<String, Object>(), new JRResultSetDataSource(rs));
			if ("xls".equals(type)) {
				JRXlsExporter exporter = new JRXlsExporter();
				exporter.setExporterInput(new SimpleExporterInput(print));
				exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(out));
				exporter.exportReport();
				response.setContentType("application/vnd.ms-excel");
			} else {
				JasperExportManager.exportReportToPdfStream(print, out);
				response.setContentType("application/pdf");
			}
		} catch (Exception e) {
			logger.log(Level.INFO, "Export failed for query " + reportDesigner.getQuery(), e);
			throw new ServletException(e);
		} finally {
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
		response.setHeader("Content-Disposition", "attachment; filename=\"report." + type + "\"");
		response.setContentLength(out.size());
		out.writeTo(response.getOutputStream());
	}
}
