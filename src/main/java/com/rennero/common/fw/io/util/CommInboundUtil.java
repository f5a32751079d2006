/*
 * Imports a CSV or XML inbound file into database tables, using the outbound master whose file
 * pattern matches the file's path. The segments of that master that have a target table are
 * handled in OUT_SEGMENT_ID order. For each one an insert over its FIELD columns is built and
 * filled once per record. An XML file is parsed once and shared by all segments, and each segment
 * reads only the elements named by its SEGMENT_NAME. A CSV file is read in full again for every
 * segment, so each non-blank line becomes a row in every target table. The returned count sums the
 * rows over all segments.
 */
package com.rennero.common.fw.io.util;

import com.rennero.raymedi.common.util.DatabaseUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Imports an inbound file written in the layout of an outbound master (found from the file
 * name, CommOutboundUtil.getMasterId): the records of each segment that names a target table
 * (IB_TARGET_TABLE) are inserted into it, one row a record, the FIELD columns of the segment
 * (erp_outbound_seg_field) taken from the attributes (XML_GEN_TYPE 1) or child elements of an
 * XML record, or in COLUMN_NO order from a CSV line.
 */
public final class CommInboundUtil {

    private static Logger logger = Logger.getLogger("CommInboundUtil.class");

    private CommInboundUtil() {
    }

    /** @return the number of rows imported */
    public static int doProcessInboundFile(String fileName, String fileDir, String fileType) throws Exception {
        File file = new File(fileName);
        // A relative name that does not exist in the working directory is resolved against
        // fileDir. An absolute name, or one that already exists, is kept as given.
        if (!file.isAbsolute() && fileDir != null && !file.exists()) {
            file = new File(fileDir, fileName);
        }
        int rows = 0;
        Connection connection = DatabaseUtil.getConnection();
        try {
            String masterId = CommOutboundUtil.getMasterId(connection, file.getPath());
            // With no matching master nothing is read or inserted, and 0 is returned instead of an
            // exception.
            if (masterId == null || masterId.length() == 0) {
                logger.log(Level.INFO, "No outbound master matches the inbound file " + file.getName());
                return 0;
            }
            ArrayList<String[]> segments = new ArrayList<String[]>();
            ResultSet rs = DatabaseUtil.getResultSet(connection, "select OUT_SEGMENT_ID,SEGMENT_NAME,IB_TARGET_TABLE from erp_outbound_segment"
                    + " where OUT_MASTER_ID=" + masterId + " and IB_TARGET_TABLE is not null order by OUT_SEGMENT_ID");
            try {
                while (rs.next()) {
                    segments.add(new String[] {rs.getString(1), rs.getString(2), rs.getString(3)});
                }
            } finally {
                DatabaseUtil.closeStatement(rs);
            }
            Document document = null;
            if ("xml".equalsIgnoreCase(fileType)) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // With this feature set, parsing throws for any file that contains a DOCTYPE
                // declaration, and the import fails before any row is inserted.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                document = factory.newDocumentBuilder().parse(file);
            }
            for (String[] segment : segments) {
                ArrayList<String[]> fields = new ArrayList<String[]>();
                rs = DatabaseUtil.getResultSet(connection, "select OUT_COLUMN_NAME,DISP_COLUMN_NAME,XML_GEN_TYPE from erp_outbound_seg_field"
                        + " where OUT_MASTER_ID=" + masterId + " and OUT_SEGMENT_ID=" + segment[0] + " and OUT_GEN_TYPE='FIELD' order by COLUMN_NO");
                try {
                    while (rs.next()) {
                        String disp = rs.getString(2);
                        // Each field is {column name, element or attribute name, XML_GEN_TYPE}. A
                        // blank display name falls back to the column name, so the XML name then
                        // equals the column name.
                        fields.add(new String[] {rs.getString(1), disp == null || disp.trim().length() == 0 ? rs.getString(1) : disp, rs.getString(3)});
                    }
                } finally {
                    DatabaseUtil.closeStatement(rs);
                }
                // A segment without FIELD columns would yield an insert with no columns, so it is
                // skipped.
                if (fields.isEmpty()) {
                    continue;
                }
                // For example, table T with columns A and B gives "insert into T (A,B) values
                // (?,?)". The placeholders follow COLUMN_NO order, which importCsv relies on to
                // match CSV positions.
                StringBuilder insert = new StringBuilder("insert into ").append(segment[2]).append(" (");
                StringBuilder marks = new StringBuilder();
                for (int i = 0; i < fields.size(); i++) {
                    insert.append(i > 0 ? "," : "").append(fields.get(i)[0]);
                    marks.append(i > 0 ? "," : "").append('?');
                }
                insert.append(") values (").append(marks).append(')');
                PreparedStatement ps = connection.prepareStatement(insert.toString());
                try {
                    // The type check sits inside the loop. An unsupported type therefore raises an
                    // error only when some segment has fields, and otherwise 0 rows are returned.
                    if (document != null) {
                        rows += importXml(document, recordTag(segment[1]), fields, ps);
                    } else if ("csv".equalsIgnoreCase(fileType)) {
                        rows += importCsv(file, fields, ps);
                    } else {
                        throw new Exception("Unsupported inbound file type " + fileType);
                    }
                } finally {
                    ps.close();
                }
            }
        } finally {
            DatabaseUtil.closeConnection(connection);
        }
        logger.log(Level.INFO, "Inbound file " + file.getName() + ": " + rows + " row(s) imported");
        return rows;
    }

    // the element of a record: SEGMENT_NAME may name the path (a/b/rec) and an inner element (rec|inner)
    private static String recordTag(String segmentName) {
        // For example, "a/b/rec|inner" becomes "rec": the part after the last '/' is taken first,
        // then anything from the first '|' is dropped.
        String tag = segmentName == null ? "" : segmentName.trim();
        if (tag.indexOf('/') >= 0) {
            tag = tag.substring(tag.lastIndexOf('/') + 1);
        }
        if (tag.indexOf('|') >= 0) {
            tag = tag.substring(0, tag.indexOf('|'));
        }
        return tag;
    }

    private static int importXml(Document document, String tag, ArrayList<String[]> fields, PreparedStatement ps) throws Exception {
        // Matching elements are found at any depth, in document order. A nested element with the
        // same tag is therefore imported as a record too.
        NodeList records = document.getElementsByTagName(tag);
        for (int r = 0; r < records.getLength(); r++) {
            Element record = (Element) records.item(r);
            for (int i = 0; i < fields.size(); i++) {
                String[] field = fields.get(i);
                String value = null;
                if ("1".equals(field[2])) {
                    // An absent attribute gives null rather than the empty string that
                    // getAttribute returns, so the column is set to SQL NULL.
                    value = record.hasAttribute(field[1]) ? record.getAttribute(field[1]) : null;
                } else {
                    // Only direct children are searched and the first match wins. Its text content
                    // includes the text of any nested elements.
                    for (Node n = record.getFirstChild(); n != null; n = n.getNextSibling()) {
                        if (n instanceof Element && field[1].equals(((Element) n).getTagName())) {
                            value = n.getTextContent();
                            break;
                        }
                    }
                }
                ps.setString(i + 1, value);
            }
            ps.executeUpdate();
        }
        // Every matched element is inserted, so the element count equals the rows inserted.
        return records.getLength();
    }

    private static int importCsv(File file, ArrayList<String[]> fields, PreparedStatement ps) throws Exception {
        int rows = 0;
        // FileReader decodes the file with the platform default charset.
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() == 0) {
                    continue;
                }
                ArrayList<String> values = splitCsv(line);
                for (int i = 0; i < fields.size(); i++) {
                    // A line with fewer values than fields leaves the remaining columns null.
                    // Extra values are ignored.
                    ps.setString(i + 1, i < values.size() ? values.get(i) : null);
                }
                ps.executeUpdate();
                rows++;
            }
        } finally {
            reader.close();
        }
        return rows;
    }

    // a CSV line as CommOutboundUtil writes it: values with a comma or quote are quoted, quotes doubled
    private static ArrayList<String> splitCsv(String line) {
        ArrayList<String> values = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted) {
                if (c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                    sb.append('"');
                    i++;
                } else if (c == '"') {
                    quoted = false;
                } else {
                    sb.append(c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                values.add(sb.toString());
                sb.setLength(0);
            } else {
                sb.append(c);
            }
        }
        values.add(sb.toString());
        return values;
    }
}
