/*
 * Wraps a java.util.logging Logger and attaches a FileHandler for the given directory and file, so
 * messages also go to that file. A static map keyed by full path keeps each file to one handler.
 */
package com.rennero.raymedi.common.util;

import java.io.File;
import java.util.HashMap;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * A logger that also writes to its own file (e.g. the outbound log under the
 * web directory). filePathMap holds the known directories ("app_path" is the
 * application directory, ending with a separator).
 */
public class FileLogUtil {

    public static HashMap<String, String> filePathMap = new HashMap<String, String>();

    static {
        String appPath = System.getProperty("raymedi.app.path");
        if (appPath != null) {
            // app_path is set only when raymedi.app.path is given, and always ends with a
            // separator.
            filePathMap.put("app_path", appPath.endsWith(File.separator) ? appPath : appPath + File.separator);
        }
    }

    private static HashMap<String, FileHandler> handlers = new HashMap<String, FileHandler>();

    private final Logger logger;

    public FileLogUtil(String name, String dir, String fileName, boolean append) {
        logger = Logger.getLogger(name);
        try {
            String path = dir == null ? null : dir + File.separator + fileName;
            // The check and the put run under the handlers lock, so constructors racing for one
            // path open one FileHandler; only the logger of the first instance for that path gets
            // it.
            synchronized (handlers) {
                if (path != null && !handlers.containsKey(path)) {
                    FileHandler fh = new FileHandler(path, append);
                    fh.setFormatter(new SimpleFormatter());
                    logger.addHandler(fh);
                    handlers.put(path, fh);
                }
            }
        } catch (Exception ex) {
            // A file that cannot be opened leaves a usable logger without the file.
            logger.log(Level.INFO, "Cannot open log file " + fileName + " in " + dir, ex);
        }
    }

    public void log(Level level, String msg) {
        logger.log(level, msg);
    }

    public void log(Level level, String msg, Throwable t) {
        logger.log(level, msg, t);
    }
}
