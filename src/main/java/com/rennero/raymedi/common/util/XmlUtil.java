/*
 * Static helpers that escape text for XML, build XML from nested maps, run XSLT and XSL-FO-to-PDF
 * conversions, merge PDFs, and track MD5 checksums of script files in the dbpatch_check_info
 * table. Map-to-XML conversion recurses through convertListToXml and convertHashMapToXML, escaping
 * each value with escapeXml. Each transform gets its factory from newTransformerFactory; String
 * arguments name files and StringBuffer arguments carry in-memory content. The checksum path runs
 * createChecksum, then chkToString, and caches the hex text per path in a static map. It then
 * shortens the path with toRelativeScriptPath and compares or records the checksum in the
 * database, while revertCheckFile marks a row so its next check reports a change.
 */
package com.rennero.raymedi.common.util;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.xml.XMLConstants;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;

/**
 * Utility methods related to Xml, Xsl and mapping Xml. Contains Xml to Xsl transform, escaping of Xml chars,
 * dynamically creating Xml from a HashMap, and Xml,Xsl transforms.
 */
public final class XmlUtil {
	private static Logger logger = Logger.getLogger("XmlUtil.class");
	private XmlUtil() {
	}
	/**
	 * Returns a new string with default escaping, e.g. "a<b & c" becomes "a&lt;b &amp; c".
	 */
	public static String escapeXml(String str) {
		StringBuilder sb = new StringBuilder(100);
		escapeXml(sb, str);
		return sb.toString();
	}
	/**
	 * Appends to the caller's builder with every character taking the escape branch and with
	 * quotes, apostrophes and code 0x24 all escaped.
	 */
	public static void escapeXml(StringBuilder sb, String str) {
		escapeXml(sb, str, true, false, false);
	}
	/**
	 * Copies str into sb lazily: start stays 0 until the first character needing replacement, at
	 * which point the untouched prefix is appended at once and each later character is appended
	 * one by one. When isDefaultAscii is true every character takes the first branch;
	 * preserveQuote keeps double and single quotes literal; dollarRemove keeps code 0x24 literal.
	 * A null str throws NullPointerException.
	 */
	public static void escapeXml(StringBuilder sb, String str, boolean isDefaultAscii, boolean preserveQuote, boolean dollarRemove) {
		int start = 0;
		int len = str.length();
		for (int i = 0; i < len; i++) {
			char ch = str.charAt(i);
			if (ch >= 0x0a && ch != 0x20 || isDefaultAscii) {
				if (ch == '<' || ch == '>' || ch == '"' && !preserveQuote || ch == '&') {
					// First replacement: flush the unchanged prefix before writing the entity.
					// Trace "a<b": at index 1 "a" is appended, then "&lt;", then 'b' through the
					// final else.
					if (start == 0) {
						sb.append(str.substring(0, i));
						start = 1;
					}

					if (ch == '<')
						sb.append("&lt;");
					else if (ch == '>')
						sb.append("&gt;");
					else if (ch == '"')
						sb.append("&quot;");
					else if (ch == '&') {
						// Near the end of str the lookahead reads as a space, which never matches,
						// so no index error occurs.
						char ch1 = (i + 1 < len ? str.charAt(i + 1) : 0x20);
						char ch2 = (i + 2 < len ? str.charAt(i + 2) : 0x20);
						// An ampersand directly followed by "#x" is kept bare, so hex references
						// already in the input, such as those this method writes, pass through
						// instead of becoming "&amp;#x".
						if (ch1 == '#' && ch2 == 'x') {
							sb.append("&");
						} else {
							sb.append("&amp;");
						}
					}
				} else if (ch == '\'' && !preserveQuote) {
					if (start == 0) {
						sb.append(str.substring(0, i));
						start = 1;
					}
					sb.append("&apos;");
				} else if (ch > 127 || ch == 0x24 && !dollarRemove) {
					if (start == 0) {
						sb.append(str.substring(0, i));
						start = 1;
					}
					sb.append("&#x").append(Integer.toHexString(ch)).append(';');
				} else if (start != 0)
					sb.append(ch);
			} else { //convert to ascii  a<10  means 10(\n);a=32 means space;
				// Reached only when isDefaultAscii is false; each such character, tab and space
				// included, becomes a hex reference, e.g. a space gives "&#x20;".
				if (start == 0) {
					sb.append(str.substring(0, i));
					start = 1;
				}
				sb.append("&#x").append(Integer.toHexString(ch)).append(';');
			}
		}

		// No character needed replacing, so the input is appended unchanged.
		if (start == 0)
			sb.append(str);
	}
	/**
	 * Each list element must be a HashMap whose "xmlroot" entry names its element; the fragments
	 * are concatenated with no wrapper, and a non-HashMap element throws ClassCastException.
	 */
	private static String convertListToXml(ArrayList list) {
		StringBuilder xml = new StringBuilder(1024); //increase the size here
		for (int i = 0; i < list.size(); i++) {
			HashMap map = (HashMap) list.get(i);
			xml.append(convertHashMapToXML((String) map.get("xmlroot"), map));
		}
		return xml.toString();
	}
	// Relational data tools
	public static String convertHashMapToXML(String rootElement, HashMap<String, Object> rowData) {
		// Keys become element names and are written without escaping, while values pass through
		// escapeXml. Entry order follows HashMap iteration, so sibling order is not fixed, and a
		// null value is written as the text "null".
		StringBuilder xml = new StringBuilder(1024); //increase the size here
		xml.append("<" + rootElement + ">");
		Iterator it = rowData.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			Object value = rowData.get(key);
			// An ArrayList value nests one child element per map inside an element named by the
			// key, recursing through convertListToXml.
			if (value instanceof ArrayList) {
				ArrayList list = (ArrayList) value;
				xml.append("<" + key + ">");
				xml.append(convertListToXml(list));
				xml.append("</" + key + ">");
			} else if (!key.equals("xmlroot")) // this is to exclude the xmlroot element
				xml.append("<" + key + ">" + escapeXml(String.valueOf(value)) + "</" + key + ">");
		}
		xml.append("</" + rootElement + ">");
		return xml.toString();
	}

	/**
	 * Secure processing is switched on, the empty protocol list refuses external DTD access, and
	 * stylesheet imports and includes may load over any protocol. An implementation that rejects
	 * these attributes throws IllegalArgumentException, which is logged at FINE, and the factory
	 * is returned with only the secure-processing feature set.
	 */
	private static TransformerFactory newTransformerFactory() throws TransformerConfigurationException {
		TransformerFactory factory = TransformerFactory.newInstance();
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		try {
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "all");
		} catch (IllegalArgumentException e) {
			logger.log(Level.FINE, "TransformerFactory attribute not supported", e);
		}
		return factory;
	}

	/**
	 * Reads both the XML and the stylesheet from file paths through file: URLs and writes the
	 * result to os, which is left open; failures are logged and rethrown unchanged.
	 */
	public static void xmlXSLTransformer(String rootPath, String stylesheet, Writer os) throws Exception {
		try {
			TransformerFactory factory = newTransformerFactory();
			Source src = new StreamSource(new URL("file", "", rootPath).openStream());
			Transformer transformer = factory.newTransformer(new StreamSource(new URL("file", "", stylesheet).openStream()));
			transformer.transform(src, new StreamResult(os));
		} catch (Exception transformerException) {
			logger.log(Level.INFO, "Exception", transformerException);
			throw transformerException;
		}
	}
	/**
	 * Same as above, but the XML comes from the buffer's text rather than from a file.
	 */
	public static void xmlXSLTransformer(StringBuffer rootPath, String stylesheet, Writer os) throws Exception {
		try {
			TransformerFactory factory = newTransformerFactory();
			Source src = new StreamSource(new StringReader(rootPath.toString()));
			Transformer transformer = factory.newTransformer(new StreamSource(new URL("file", "", stylesheet).openStream()));
			transformer.transform(src, new StreamResult(os));
		} catch (Exception transformerException) {
			logger.log(Level.INFO, "Exception", transformerException);
			throw transformerException;
		}
	}
	/**
	 * Both XML and stylesheet come from in-memory buffers, so no file is opened.
	 */
	public static void xmlXSLTransformer(StringBuffer rootPath, StringBuffer stylesheet, Writer os) throws Exception {
		try {
			TransformerFactory factory = newTransformerFactory();
			Source src = new StreamSource(new StringReader(rootPath.toString()));
			Transformer transformer = factory.newTransformer(new StreamSource(new StringReader(stylesheet.toString())));
			transformer.transform(src, new StreamResult(os));
		} catch (Exception transformerException) {
			logger.log(Level.INFO, "Exception", transformerException);
			throw transformerException;
		}
	}
	/**
	 * The stylesheet comes from the buffer and the XML from a file path.
	 */
	public static void xmlXSLTransformer(String rootPath, StringBuffer stylesheet, Writer os) throws Exception {
		try {
			TransformerFactory factory = newTransformerFactory();
			Source src1 = new StreamSource(new StringReader(stylesheet.toString()));
			Source src = new StreamSource(new URL("file", "", rootPath).openStream());
			Transformer transformer = factory.newTransformer(src1);
			transformer.transform(src, new StreamResult(os));
		} catch (Exception transformerException) {
			logger.log(Level.INFO, "Exception", transformerException);
			throw transformerException;
		}
	}
	/**
	 * Collects the output of the file-based transform in memory; an exception is logged and
	 * swallowed, so the caller gets whatever had been written, possibly an empty buffer.
	 */
	public static StringBuffer xmlXSLTransformer(String rootPath, String stylesheet) throws Exception {
		StringWriter stringWriter = new StringWriter();
		try {
			xmlXSLTransformer(rootPath, stylesheet, stringWriter);
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception", e);
		}
		return stringWriter.getBuffer();

	}

	/**
	 * This method is used to transform a code value into a readable form.
	 * For ex : RETAIL_REPORT to Retail Report
	 * @param code - code value
	 * @return-value after code has been transfromed.
	 */
	public static String toFormat(String code) {
		// Splits on underscores and capitalises each part with a space after it, so
		// "RETAIL_REPORT" gives "Retail Report " with a trailing space. An empty part makes
		// substring(1) throw; the exception is logged and that part skipped, so "A__B" gives "A B
		// " and an empty code gives "". A null code also gives an empty string.
		String value = code;
		String data = "";
		if (value != null) {
			String[] arr = value.split("_");
			for (int i = 0; i <arr.length; i++ ) {
				try {
					if (arr[i] != null && arr[i].substring(1) != null) {
						String rest = (arr[i].substring(1).toLowerCase())+" ";
						if (arr[i].charAt(0) > 0) {
							arr[i] = arr[i].toUpperCase().charAt(0) + rest;
							data += arr[i];
						}
					}
				} catch (Exception e) {

					logger.log(Level.INFO,"Exception>>>>>>>>>>>>>");
					logger.log(Level.INFO,"Exception",e);
				}
			}
		}
		return data;
	}

	/**
	 * : Converting a byte array to a HexaDecimal String
	 * @param data Byte
	 * @return String Hexadecimal String
	 */
	public static String chkToString(byte[] data) {
		// The bytes are read as a signed two's-complement number, so a first byte of 0x80 or more
		// yields text starting with '-', and leading zero bytes drop out, e.g. {0x00, 0x1f} gives
		// "1f".
		java.math.BigInteger bi = new java.math.BigInteger(data);
		return bi.toString(16);
	}
	/**
   * : Converting a HexaDecimal String to a byte array
   *
   * @param data Hexadecimal String
   * @return byte array
   */
	public static byte[] stringToChk(String data) {
		// Inverse of chkToString's output; toByteArray returns the minimal two's-complement form,
		// so the array length can differ from the digest that produced the text, e.g. "1f" gives
		// one byte.
		BigInteger bi = new BigInteger(data, 16);
		return bi.toByteArray();
	}
	/**
	 * : To Traverse to Database
	 * @param fileName String rootFolder
	 * @return boolean True or False
	 */
	public static boolean createCheckFile(String fileName) {
		// Opens its own connection and closes it afterwards. The result is the delegate's answer,
		// or false when getConnection throws, since the delegate catches its own exceptions.
		boolean isDefault = false;
		Connection con = null;
		try {
			con = DatabaseUtil.getConnection();
			isDefault = createCheckFile(con, fileName);
		} catch (Exception e) {
			logger.log(Level.INFO,"Exception",e);
		} finally {
			try {
				if (con != null)
					con.close();
			} catch (Exception e) {
				logger.log(Level.INFO,"Exception",e);
			}
		}
		return isDefault;
	}
	/**
	 * Hex MD5 text keyed by the path as passed in, before shortening; an entry is computed once
	 * and reused while the class stays loaded, even if the file later changes on disk.
	 */
	private static HashMap checksumCache = new HashMap();
	/**
	 * : TO Create Check List
	 * @param con Connection
	 * @param fileName
	 *              String
	 * @return boolean True or False
	 */
	public static boolean createCheckFile(Connection con, String fileName) {
		// Returns false only when the stored checksum matches and the system property
		// xml.md5.check is not "false"; a new row, a changed checksum or any exception returns
		// true. A match sets IS_DB_AFFECTED to '1', a mismatch stores the new checksum with '2',
		// and a missing row is inserted with 1.
		try {
			String checkSum = (String) checksumCache.get(fileName);
			if (checkSum == null) {
				logger.log(Level.INFO,"... reading file for checksum ");
				byte[] b = createChecksum(fileName);
				checkSum = chkToString(b);
				checksumCache.put(fileName, checkSum);
			}
			// The database key is the shortened path, while the cache above uses the full path.
			fileName=toRelativeScriptPath(fileName);
			String orderNo = "1";
			// On MySQL, order_no is matched against the text "1.0" instead of "1"; the insert
			// below writes the number 1.0 either way.
			if (ConnectionUtil.databaseType == ConnectionUtil.MYSQL_TYPE)
				orderNo = "1.0";
			String query = "select chk_info from dbpatch_check_info where xml_filename=? and chk_type=2 and order_no='" + orderNo + "'";
			ResultSet rs = null;
			PreparedStatement pstmt = null;
			try {
				pstmt = con.prepareStatement(query);
				pstmt.setString(1, fileName);
				rs = pstmt.executeQuery();
				if (rs.next()) {
					PreparedStatement ps1 = null;
					boolean matching = checkSum.equals(rs.getString("chk_info"));
					if(DefaultValueUpdate.debug)
					logger.log(Level.INFO,"Entries alredy exist in dbpatch_check_info");
					if (matching) {
						ps1 = con.prepareStatement(ConnectionUtil.queryOptimisation("update dbpatch_check_info set IS_DB_AFFECTED='1' where "
								+ " xml_filename=? and chk_type=2 and order_no='" + orderNo + "'"));
						ps1.setString(1, fileName);
						ps1.executeUpdate();
						ps1.close();
						// Setting xml.md5.check to "false" makes an unchanged file still report
						// true, turning the skip off.
						if ("false".equalsIgnoreCase(System.getProperty("xml.md5.check")))
							return true;
						return false;
					} else {
						// A mismatch leaves this block and reaches the final return true.
						logger.log(Level.INFO,"Different!");
						ps1 = con.prepareStatement(ConnectionUtil.queryOptimisation("update dbpatch_check_info set CHK_INFO=?,UPDATED_TIME=now(),IS_DB_AFFECTED='2' where "
								+ " xml_filename=? and chk_type=2 and order_no='" + orderNo + "'"));
						ps1.setString(1, checkSum);
						ps1.setString(2, fileName);
						ps1.executeUpdate();
						ps1.close();
					}
				} else {

					logger.log(Level.INFO,"Insert of dbpatch_check_info");
					PreparedStatement ps1 = con
							.prepareStatement(ConnectionUtil.queryOptimisation("insert into dbpatch_check_info (ORDER_NO,CHK_INFO,XML_FILENAME,CHK_TYPE,UPDATED_TIME,IS_DB_AFFECTED) values (?,?,?,?,now(),?)"));
					// parseDouble turns either "1" or "1.0" into 1.0.
					ps1.setDouble(1, Double.parseDouble(orderNo));
					ps1.setString(2, checkSum);
					ps1.setString(3, fileName);
					ps1.setInt(4, 2);
					ps1.setInt(5, 1);
					ps1.executeUpdate();

					ps1.close();
					return true;
				}
			} catch (Exception e) {
				String errMsg = e.getMessage();
				// A missing table and any other failure alike return true, so callers proceed as
				// if the file were new.
				if (errMsg != null && errMsg.indexOf("table or view does not exist") >= 0) {
					logger.log(Level.INFO,"Skipping the dbpatch_check_info because of table not exists ...");

					return true;
				} else {
					logger.log(Level.INFO,"The below exception may occur if it is First Patch..... \n The patch"
							+ " will Continue without any issue...... " + "\n  :::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::: \n");
					logger.log(Level.INFO,"Exception",e);
					return true;
				}
			} finally {
				try {
					if (rs != null)
						rs.close();
				} catch (Exception e) {
					logger.log(Level.INFO,"Exception",e);
				}
				try {
					if (pstmt != null)
						pstmt.close();
				} catch (Exception e) {
					logger.log(Level.INFO,"Exception",e);
				}
			}

		} catch (Exception e) {

			logger.log(Level.INFO,"The below exception may occur if it is First Patch..... \n The patch will "
					+ "Continue without any issue...... \n  :::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::: \n");
			logger.log(Level.INFO,"Exception",e);
			return true;
		}
		return true;
	}

	/**
	 * Overwrites a path's type-2 row with an error text in CHK_INFO and IS_DB_AFFECTED '2', so the
	 * next createCheckFile for that path sees a mismatch and returns true. The path is shortened
	 * the same way as in createCheckFile so the same row is matched; failures are only logged, and
	 * a path with no row updates nothing.
	 */
	public static void revertCheckFile(Connection con, String xmlFilePath) {
		if(DefaultValueUpdate.debug)
			logger.log(Level.INFO,"Inside revert check file");

			xmlFilePath=toRelativeScriptPath(xmlFilePath);
	      PreparedStatement ps1 =null;

	try {
			ps1 = con.prepareStatement(ConnectionUtil.queryOptimisation("update dbpatch_check_info set CHK_INFO=?,UPDATED_TIME=now(),IS_DB_AFFECTED='2' where "
			+ " xml_filename=? and chk_type=2 and order_no=1"));
			ps1.setString(1, "ERROR during processing XML");
			ps1.setString(2, xmlFilePath);
			ps1.executeUpdate();



		}

	catch (Exception e) {
		logger.log(Level.INFO,"Exception",e);
		return;
	}

	finally {
		try {

			if (ps1 != null)
				ps1.close();

		} catch (Exception e) {
			logger.log(Level.INFO,"Exception",e);

		}
	}
			return;

	}

	/**
	 * Keeps the last directory before "dev_help", or failing that before "sqlscript", plus the
	 * rest of the path. Trace "/opt/app/dev_help/x.xml": index 9, location "/opt/app", cut at its
	 * last '/' to "/app/", result "/app/dev_help/x.xml". If neither marker appears after the first
	 * character, the path is returned unchanged.
	 */
	private static String toRelativeScriptPath(String xmlFilePath) {
		String location="";
		int index = xmlFilePath.lastIndexOf("dev_help");
		 if(index>0){
			 // index-1 drops the separator just before the marker.
			 location=xmlFilePath.substring(0,index-1);
			 if(location.contains("/")){
			 location=location.substring(location.lastIndexOf('/'))+"/";
			 }
			 // Backslash paths are cut the same way; when both separators occur, this cut runs
			 // second on the already shortened text.
			 if(location.contains("\\")){
				 location=location.substring(location.lastIndexOf('\\'))+"\\";
			 }
			 xmlFilePath=xmlFilePath.substring(index);
		 }
		 else {
			 index=xmlFilePath.lastIndexOf("sqlscript");
			 if(index>0){
				 location=xmlFilePath.substring(0,index-1);
				 if(location.contains("/"))
				 location=location.substring(location.lastIndexOf('/'))+"/";
				 if(location.contains("\\"))
					 location=location.substring(location.lastIndexOf('\\'))+"\\";
				 xmlFilePath=xmlFilePath.substring(index);
			 }
		 }
		 xmlFilePath=location+xmlFilePath;
		 return xmlFilePath;
	}

	/**
	 * Streams the file in 1024-byte chunks into an MD5 digest and returns the 16 raw bytes; a read
	 * of 0 bytes is skipped and the loop ends only at end of stream (-1).
	 */
	public static byte[] createChecksum(String filename) throws Exception {
		InputStream fis = new FileInputStream(filename);
		byte[] buffer = new byte[1024];
		MessageDigest complete = MessageDigest.getInstance("MD5");
		int numRead;
		do {
			numRead = fis.read(buffer);
			if (numRead > 0)
				complete.update(buffer, 0, numRead);
		} while (numRead != -1);
		fis.close();
		return complete.digest();
	}


	/**
	 * Each character found in withAccent is replaced by the character at the same index in
	 * withoutAccent, e.g. "Ñ" gives "N", so the two strings must stay the same length and aligned.
	 * Other characters are kept only in the code ranges 32–38 and 40–127, so control characters,
	 * code 39 and unlisted non-ASCII letters are removed; the final replaceAll strips any
	 * non-ASCII left.
	 */
	public static String AsciiUtils(String value) throws Exception {
		String withAccent = "ÀàÈèÌìÒòÙùÁáÉéÍíÓóÚúÝýÂâÊêÎîÔôÛûŶŷÃãÕõÑñÄäËëÏïÖöÜüŸÿÅåÇçŐőŰű";
		String withoutAccent = "AaEeIiOoUuAaEeIiOoUuYyAaEeIiOoUuYyAaOoNnAaEeIiOoUuYyAaCcOoUu";

		StringBuilder str = new StringBuilder();

		int n = value.length();
		for (int i = 0; i < n; i++) {
			char c = value.charAt(i);
			int pos = withAccent.indexOf(c);
			if (pos >= 0) {
				str.append(withoutAccent.charAt(pos));
			} else {
				if ((c >= 40 && c <= 127) || (c >= 32 && c <= 38)) {
					str.append(c);
				}
			}
		}
		return str.toString().replaceAll("[^\\p{ASCII}]", "");
	}

	/**
	 * Reads every remaining row, consuming the result set, and keys each row map by its 1-based
	 * position. Columns are keyed by getColumnName with values read as strings, so two columns
	 * with the same name keep only the later value.
	 */
	public static HashMap<Integer, HashMap<String, String>> resultSetToHashMap(ResultSet resultSet) throws SQLException{
	    ResultSetMetaData metaData = resultSet.getMetaData();
	    int columns = metaData.getColumnCount();
	    HashMap<Integer, HashMap<String, String>> INSTOCK_LIST = new HashMap<Integer, HashMap<String, String>>();
	    Integer i = 1;
	    while(resultSet.next()){
	        HashMap<String, String> row = new HashMap<String, String>();
	        INSTOCK_LIST.put(i++, row);
	        for(int k = 1; k <= columns; k++){
	            row.put(metaData.getColumnName(k), resultSet.getString(k));
	        }
	    }

	    return INSTOCK_LIST;
	}

	/**
	 * This method is used to transform an xml file into pdf, written to the given stream.
	 * @param xmlFilePath - xml file path
	 * @param stylePath - xsl file path (not used)
	 * @param out - pdf output stream
	 * @throws Exception
	 */

	public static void pdfTransformer(String xmlFilePath, String stylePath,
			OutputStream out) throws Exception{
		// Failures at any step are rethrown as a new Exception whose message comes from
		// CommonUtil.getErrorMessage with code U225, without the original as cause.
		try {
			// Relative URIs in the FO, such as images or fonts, resolve against the current
			// working directory.
			FopFactory fopFactory = FopFactory.newInstance(new File(".").toURI());
			//Construct fop with desired output format
			Fop fop = fopFactory.newFop("application/pdf", out);
			//Setup XSLT
			TransformerFactory factory = newTransformerFactory();
			// With no stylesheet this is an identity transform, so the input file must already
			// contain XSL-FO, whose SAX events go straight into FOP's handler.
			Transformer transformer = factory.newTransformer();

			//Setup input for XSLT transformation
			Source src = new StreamSource(xmlFilePath);

			//Resulting SAX events (the generated FO) must be piped through to FOP
			Result res = new SAXResult(fop.getDefaultHandler());

			//Start XSLT transformation and FOP processing
			transformer.transform(src, res);
			fop.getResults();
		} catch (Exception transformerException) {
			throw new Exception(CommonUtil.getErrorMessage(transformerException, "U225", "pdf transform","UtilThree"));
		}

	}
	/**
	 * Appends every page of each source, in array order, to destinationFile and deletes each
	 * source right after its pages are copied, so sources handled before a failure are already
	 * gone. document.close() writes out the merged file, and failures are logged and rethrown with
	 * code U227.
	 */
	public static void CombinePDF(String []sourceFiles,String destinationFile) throws Exception{
		try {
	Document document = new Document();
			PdfCopy copy = new PdfCopy(document, new FileOutputStream(destinationFile));
			document.open();
			for (int i = 0; i < sourceFiles.length; i++) {
				PdfReader reader = new PdfReader(sourceFiles[i]);
				int n = reader.getNumberOfPages();
				// Imported pages are numbered from 1, so ++page walks 1 to n.
				for (int page = 0; page < n; ) {
					copy.addPage(copy.getImportedPage(reader, ++page));
				}
				File f = new File(sourceFiles[i]);
				f.delete();
			}
			document.close();
	} catch (Exception transformerException) {
		logger.log(Level.INFO,"Exception",transformerException);
		throw new Exception(CommonUtil.getErrorMessage(transformerException, "U227", "pdf transform","UtilThree"));
	}
	}

	/**
	 * @param request
	 * @param xml
	 * @param xsl
	 * @param outputWriter
	 * @throws Exception
	 */
	public static void xmlXSLTransformer(HttpServletRequest request, StringBuffer xml, StringBuffer xsl, Writer outputWriter) throws Exception {
		// XML and stylesheet come from in-memory buffers; failures are rethrown as a new Exception
		// with code U020 rather than logged.
		try {
			TransformerFactory factory = newTransformerFactory();
			Source xmlSource = new StreamSource(new StringReader(xml.toString()));
			Transformer transformer = factory.newTransformer(new StreamSource(new StringReader(xsl.toString())));
			transformer.transform(xmlSource, new StreamResult(outputWriter));
		} catch (Exception transformerException) {
			throw new Exception(CommonUtil.getErrorMessage(transformerException, "U020", "transform 3","Util"));
		}
	}

}
