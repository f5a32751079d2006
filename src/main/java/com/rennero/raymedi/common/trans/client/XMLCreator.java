/*
 * Writes XML one element at a time by appending to a caller-supplied StringBuilder. writeEntity
 * opens a start tag and pushes its name on a stack, and writeAttribute calls buffer attributes
 * until the next child, text or end closes that start tag. endEntity pops the name and writes
 * either a self-closing tag or an end tag, depending on whether the element got any content. close
 * only checks that every opened element was ended, and values and text are escaped by
 * XMLUtil.escapeXml under three skip flags.
 */
package com.rennero.raymedi.common.trans.client;

import java.util.Stack;

public class XMLCreator {

    private StringBuilder xmlString;
    /**
     * Names of open elements, innermost on top.
     */
    private Stack stack;

    /** storage for the start element until the attributes have been written */
    private StringBuilder attrs;

    /** flags whether the current node has children */
    private boolean empty;
    /**
     * False while a start tag has been written without its closing '>'.
     */
    private boolean closed;
    /**
     * Scratch buffer reused for each escaped value and reset before every use.
     */
    private StringBuilder sb = new StringBuilder (100);

    public XMLCreator(StringBuilder writer) throws Exception {
        this.xmlString = writer;
        // Starts closed so the first writeEntity does not write a stray '>'.
        this.closed = true;
        this.stack = new Stack();
    }
    
    public void writeHeaderString() throws Exception {
        // Appended with no trailing newline, so call it before the first element.
        xmlString.append ("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
    }

    public XMLCreator writeEntity(Object name) throws Exception {
        try {
            // Finishes the parent's pending start tag first, so this element nests inside it.
            closeOpeningTag();
            closed = false;
            xmlString.append("<").append(name.toString());
            stack.add(name.toString());
            empty = true;
            return this;
        } catch (Exception ioe) {
            throw new Exception (ioe);
        }
    }

    /** Writes ending '>' which might have been missed by 'writeAttributes' */
    private void closeOpeningTag() throws Exception {
	if (!closed) {
	    writeAttributes();
	    closed = true;
	    xmlString.append(">");
	}
    }
    
    private void writeAttributes() throws Exception {
        if (attrs != null) {
            xmlString.append(attrs.toString());
            // Cleared so the buffered attributes go into one start tag only.
            attrs.setLength(0);
            empty = false;
        }
    }

    /**
     * Must follow writeEntity before any text or child, because the buffer is flushed into
     * whichever start tag is closed next.
     */
    public XMLCreator writeAttribute(Object attr, Object value) throws Exception {
        if (attrs == null) {
            attrs = new StringBuilder();
        }
        
        sb.setLength(0);
        XMLUtil.escapeXml (sb, value.toString(), skipSpaceEscape, skipQuoteEscape, skipDollarEscape) ;
        
        attrs.append(" ").append(attr).append("=\"").append(sb).append("\"");
        return this;
    }

    /**
     * writeEntity("a").writeAttribute("x", "1").endEntity() gives <a x="1"/>, and with
     * writeText("hi") before endEntity it gives <a x="1">hi</a>; ending more elements than were
     * opened throws.
     */
    public XMLCreator endEntity() throws Exception {
        try {
            if (stack.empty()) {
                throw new Exception("Called endEntity too many times. ");
            }
            String name = (String) stack.pop();
            if (name != null) {
                if (empty) {
                    writeAttributes();
                    xmlString.append("/>\n");
                    closed = true;
                } else {
                    xmlString.append("</").append(name).append(">\n");
                }
                empty = false;
            }
            return this;
        } catch (Exception ioe) {
            throw new Exception (ioe);
        }
    }
    
    /**
     * Writes nothing; it throws, naming the innermost open element, when an element was never
     * ended.
     */
    public void close() throws Exception {
        if (!stack.empty()) {
            throw new Exception("Tags are not all closed. Possibly, " + stack.pop()
                        + " is unclosed. ");
        }
    }
    
    public XMLCreator writeText(Object text) throws Exception {
        try {
            closeOpeningTag();
            empty = false;
            sb.setLength(0);
            XMLUtil.escapeXml (sb, text.toString(), skipSpaceEscape, skipQuoteEscape, skipDollarEscape) ;
        
            xmlString.append(sb.toString());
            return this;
        } catch (Exception ioe) {
            throw new Exception (ioe);
        }
    }

    /**
     * Quick and dirty string replace routine.
     * 
     * @param text
     * @param repl
     * @param with
     * @return the new replaced string
     */
    public static String replaceString(final String text, final String repl, final String with) {
	// A max of -1 replaces every occurrence.
	return replaceString(text, repl, with, -1);
    }

    /**
     * Quick and dirty string replace routine.
     * 
     * @param text
     * @param repl
     * @param with
     * @param max
     * @return the new replaced string
     */
    public static String replaceString(final String text, final String repl, final String with,
	    int max) {
	if (text == null) {
	    return null;
	}
	final StringBuilder buffer = new StringBuilder(text.length());
	int start = 0;
	int end = 0;
	while ((end = text.indexOf(repl, start)) != -1) {
	    buffer.append(text.substring(start, end)).append(with);
	    start = end + repl.length();
	    // With max 1, "a.b.c", "." and "-" give "a-b.c": the loop stops after the first
	    // replacement and the rest is copied unchanged.
	    if (--max == 0) {
		break;
	    }
	}
	buffer.append(text.substring(start));
	return buffer.toString();
    }
    /**
     * All escaping is on by default, and the setters affect only later writes.
     */
    private boolean skipSpaceEscape = false;
    private boolean skipQuoteEscape = false;
    private boolean skipDollarEscape = false;
    
    public void setSkipSpaceEscape(boolean skipSpaceEscape) {
        this.skipSpaceEscape = skipSpaceEscape;
    }

    public void setSkipQuoteEscape(boolean skipQuoteEscape) {
        this.skipQuoteEscape = skipQuoteEscape;
    }
    
    public void setSkipDollarEscape(boolean skipDollarEscape) {
        this.skipDollarEscape = skipDollarEscape;
    }
}
