package com.rennero.raymedi.common.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Reports the warnings and validation errors of a parse in the log (with their line);
 * a fatal error ends the parse.
 */
public class SimpleErrorHandler implements ErrorHandler {

    private static Logger logger = Logger.getLogger("SimpleErrorHandler.class");

    public void warning(SAXParseException e) throws SAXException {
        logger.log(Level.INFO, "WARNING: " + describe(e));
    }

    public void error(SAXParseException e) throws SAXException {
        logger.log(Level.INFO, "ERROR: " + describe(e));
    }

    public void fatalError(SAXParseException e) throws SAXException {
        logger.log(Level.INFO, "FATAL: " + describe(e));
        throw e;
    }

    private static String describe(SAXParseException e) {
        return e.getSystemId() + " line " + e.getLineNumber() + ": " + e.getMessage();
    }
}
