package com.rennero.raymedi.common.gwt.server;

import com.rennero.raymedi.common.util.FileHandlerUtil;
import com.rennero.raymedi.common.util.SetupConfig;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * fileupload.view: the files of a master screen's form are stored under the
 * upload folder of the application directory, each under its field's name
 * (the screen names it after the saved record); answers the stored names.
 */
public class FileUploadServlet extends HttpServlet {

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		File dir = new File(SetupConfig.appDir, "upload");
		dir.mkdirs();
		HashMap<String, File> files = FileHandlerUtil.saveUploadedFiles(request, response,
				new HashMap<String, String>(), dir.getPath());
		response.setContentType("text/plain;charset=UTF-8");
		response.getWriter().write(files.keySet().toString());
	}
}
