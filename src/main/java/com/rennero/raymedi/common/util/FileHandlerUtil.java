package com.rennero.raymedi.common.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Static helpers for creating directories, copying streams, writing text files and saving
 * multipart uploads to disk.
 */
public class FileHandlerUtil {

   /** The logger. */
    private static Logger logger = Logger.getLogger("FileHandlerUtil.class");

    /** To create dir.
     * @param strPath the str path
     */
    public static void createDir(String strPath) {
        try {
            File file = new File(strPath);
            if (!file.exists()) {
                // Only the last path element is created, and mkdir's boolean result is not
                // checked, so a missing parent leaves the directory absent without any exception.
                file.mkdir();
            }
        } catch (Exception ex) {
            logger.log(Level.INFO, "exception", ex);
        }
    }

    /** To copy the file from inputfile to OutputFile.
     * @param strInputFile the str input file
     * @param strOutputFile the str output file
     * @throws Exception exception
     */
    public static void copyFile(String strInputFile, String strOutputFile)
            throws Exception {
        // Both file streams are opened here and are closed by the stream overload, including when
        // the copy fails.
        copyFile(new FileInputStream(strInputFile), new FileOutputStream(strOutputFile));
    }

    /** To copy the file from inputfile to OutputFile
     * @param inputStream the input stream
     * @param outputStream the output stream
     * @throws Exception exception
     */
    public static void copyFile(InputStream inputStream, OutputStream outputStream)
            throws Exception {
        BufferedInputStream libobjBufferedInputStream = null;
        BufferedOutputStream libobjBufferedOutputStream = null;
        try {
            libobjBufferedInputStream = new BufferedInputStream(inputStream);
            libobjBufferedOutputStream = new BufferedOutputStream(outputStream);
            byte[ ] readBuffer = new byte[1024];
            int i = 0;
            // read returns the byte count or -1 at end, and only i bytes are written, so 2500
            // bytes go out as 1024 + 1024 + 452 with no padding.
            while ((i = libobjBufferedInputStream.read(readBuffer)) != -1 ) {
                libobjBufferedOutputStream.write(readBuffer, 0, i);
            }
            // The output is closed first so its buffer is flushed. Each field is then nulled so
            // the finally block does not close it a second time.
            libobjBufferedOutputStream.close();
            libobjBufferedOutputStream = null;
            libobjBufferedInputStream.close();
            libobjBufferedInputStream = null;
        } catch (Exception ex) {
            logger.log(Level.INFO, "exception", ex);
            // Rethrown after logging so the caller sees the failure. The finally block still
            // closes whichever stream is left open.
            throw ex;
        } finally {
            // Closing the buffered wrappers also closes the caller's underlying streams.
            try {
                if (libobjBufferedOutputStream != null) {
                    libobjBufferedOutputStream.close();
                }
                if (libobjBufferedInputStream != null) {
                    libobjBufferedInputStream.close();
                }
            } catch (Exception ex) {
                logger.log(Level.INFO, "exception", ex);
            }
        }

    }

    /** To write the data to the file.
     * @param strFileName the str file name
     * @param strBuf the str buf
     * @throws Exception exception
     */
    public static void FileWriter(String strFileName, StringBuilder strBuf) throws Exception {
        BufferedWriter libObjBufferedWriter = null;
        try {
              logger.log(Level.INFO, " fileName ====>>>> " + strFileName);
              File libObjFileHandle = new File(strFileName);
              // An existing file is truncated. OutputStreamWriter without a charset encodes with
              // the platform default.
              FileOutputStream fow =  new FileOutputStream(libObjFileHandle);
              libObjBufferedWriter = new BufferedWriter (new OutputStreamWriter(fow));

              libObjBufferedWriter.write(strBuf.toString());
              libObjBufferedWriter.close();
              // Nulled so the finally block does not close the writer again.
              libObjBufferedWriter = null;
        } catch (Exception ex) {
            throw ex;
        } finally {
            try {
                 if (libObjBufferedWriter != null) {
                     libObjBufferedWriter.close();
                }
            } catch (Exception ex2) {
                logger.log(Level.INFO, "exception", ex2);
            }
        }
    }

    /** To save the uploaded files.
     * @param request the request
     * @param response the response
     * @return the hash map
     * @throws ServletException the servlet exception
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public static HashMap<String, File> saveUploadedFiles(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        return saveUploadedFiles(request, response, null);
    }

    /** To save the uploaded files.
     * @param request the request
     * @param response the response
     * @param fieldsMap the fields map
     * @return the hash map
     * @throws ServletException the servlet exception
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public static HashMap<String, File> saveUploadedFiles(HttpServletRequest request, HttpServletResponse response,
            HashMap<String, String> fieldsMap) throws ServletException, IOException {
        // An empty upload path means files are resolved against the working directory.
        return saveUploadedFiles(request, response, fieldsMap, "");
    }

    /** To save the uploaded files.
     * @param request the request
     * @param response the response
     * @param fieldsMap the fields map
     * @param strUploadPath the str upload path
     * @return the hash map
     * @throws ServletException the servlet exception
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @SuppressWarnings({"unchecked", "rawtypes", "unchecked" })
    public static HashMap<String, File> saveUploadedFiles(HttpServletRequest request, HttpServletResponse response,
            HashMap<String, String> fieldsMap, String strUploadPath) throws ServletException, IOException {
        List<FileItem> libObjFileItems = null;
        FileItem libObjFileItem = null;
        String strFieldName = "";
        String strFileName = "";
        boolean blEnableUpload = false;
        HashMap<String, File> libObjHashMap = new HashMap<String, File>();
        // A request that is not multipart returns an empty map and leaves fieldsMap untouched.
        blEnableUpload = ServletFileUpload.isMultipartContent(request);
        if (blEnableUpload) {
            DiskFileItemFactory libObjDiskFile = new DiskFileItemFactory();
            ServletFileUpload libObjUpload = new ServletFileUpload(libObjDiskFile);
            // -1 removes the limit on total request size.
            libObjUpload.setSizeMax(-1);
            try {
                libObjFileItems = libObjUpload.parseRequest(request);
                Iterator itr = libObjFileItems.iterator();
                while (itr.hasNext()) {
                    libObjFileItem = (FileItem) itr.next();
                    strFieldName = libObjFileItem.getFieldName();
                    // The "C:\fakepath\" prefix that browsers add is stripped. The result is both
                    // the file name on disk and the key in the returned map.
                    strFileName = strFieldName.replace("C:\\fakepath\\", "");
                    if (libObjFileItem.isFormField()) {
                        if (fieldsMap != null) {
                            // Keyed by field name, so a repeated field keeps only its last value.
                            fieldsMap.put(libObjFileItem.getFieldName(), libObjFileItem.getString());
                        }
                    } else {
                       logger.log(Level.INFO, "Item FormField Else");
                        File TEMPFILE = null;
                        File baseDir = null;
                        if (!"".equals(strUploadPath)) {
                            TEMPFILE = new File(strUploadPath + File.separator + strFileName);
                            baseDir = new File(String.valueOf(strUploadPath));
                        } else {
                            TEMPFILE = new File(strFileName);
                            // The canonical path of an empty File is the working directory, which
                            // keeps the containment check meaningful when no upload path is given.
                            baseDir = new File("");
                        }
                        // Checked before write, so a name whose ".." or symlinks resolve outside
                        // baseDir is rejected before any bytes land. The IOException reaches the
                        // caller as a ServletException below.
                        ensureInsideDir(baseDir, TEMPFILE, strFileName);
                        libObjFileItem.write(TEMPFILE);
                        // A repeated name overwrites both the earlier file and its map entry.
                        libObjHashMap.put(strFileName, TEMPFILE);
                       logger.log(Level.INFO, "TEMPFILE.getABSPATH" + TEMPFILE.getAbsolutePath());
                    }
                }
            } catch (Exception ex) {
                logger.log(Level.INFO, "exception", ex);
                // Every failure, including the directory check, is passed on as a ServletException
                // carrying the original message.
                throw new ServletException(ex.getMessage());
            }
        }
        return libObjHashMap;
    }

    /**
     * Canonical paths resolve ".." and symlinks. The trailing separator stops a base of "/data/up"
     * from accepting "/data/upload/x".
     */
    private static void ensureInsideDir(File baseDir, File target, String strFileName) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        if (!target.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid upload file name: " + strFileName);
        }
    }

}
