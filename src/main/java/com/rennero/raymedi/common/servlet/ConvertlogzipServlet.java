package com.rennero.raymedi.common.servlet;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The log download of tomcatInfo.do, from the app's log folder (logs under catalina.base):
 * ConvertlogzipServlet.view?dbdate=yyyy-MM-dd answers "true" when the folder holds logs written on that date, else
 * "false"; then TomcatLogServlet.view?downlad=true&amp;dateval=yyyy-MM-dd sends those logs as one zip.
 */
public class ConvertlogzipServlet extends HttpServlet {

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		boolean download = "true".equals(request.getParameter("downlad"));
		String date = request.getParameter(download ? "dateval" : "dbdate");
		List<File> logs = getLogs(date);
		if (!download) {
			response.setContentType("text/plain");
			response.getWriter().print(!logs.isEmpty());
			return;
		}
		if (logs.isEmpty()) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "No log for " + date);
			return;
		}
		response.setContentType("application/zip");
		response.setHeader("Content-Disposition", "attachment; filename=\"logs_" + date + ".zip\"");
		ZipOutputStream zip = new ZipOutputStream(response.getOutputStream());
		for (File log : logs) {
			zip.putNextEntry(new ZipEntry(log.getName()));
			Files.copy(log.toPath(), zip);
			zip.closeEntry();
		}
		zip.finish();
	}

	/** the files of the log folder last written on the date */
	private static List<File> getLogs(String date) {
		List<File> logs = new ArrayList<File>();
		File[] files = new File(System.getProperty("catalina.base"), "logs").listFiles();
		SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd");
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isFile() && dbFormat.format(new Date(files[i].lastModified())).equals(date)) {
				logs.add(files[i]);
			}
		}
		return logs;
	}
}
