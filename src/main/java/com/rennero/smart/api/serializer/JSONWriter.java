/*
 * Streams a JSON response body straight to a Writer as SerializerInterface calls arrive, without
 * building the whole document in memory. A stack of one-element flags, one per open array or child
 * segment, tells writeRecord whether a comma must come before the next object, and tells
 * writeSegmentEnd whether an empty single segment needs null. Each record takes its values from
 * the current ResultSet row and keeps only segment attributes that exist as columns and are
 * selected.
 */
package com.rennero.smart.api.serializer;

import com.rennero.smart.api.metamodel.Attribute;
import com.rennero.smart.api.metamodel.Segment;
import com.rennero.smart.api.util.APIUtils;

import java.io.IOException;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

/**
 * JSON serializer of the api.
 */
public class JSONWriter implements SerializerInterface {

    /**
     * Target of every write; close only flushes it, so the caller still owns the writer and must
     * close it.
     */
    private final Writer out;

    /** Open arrays and child segments; true while nothing was written into it. */
    private final Deque<boolean[]> open = new ArrayDeque<>();

    public JSONWriter(Writer out) {
        this.out = out;
    }

    @Override
    public void writeRecordStart(String name) throws IOException {
        out.write("{" + APIUtils.quote(name));
    }

    @Override
    public void writeRecordEnd(String name) throws IOException {
        out.write("}");
    }

    @Override
    public void writeArrayStart() throws IOException {
        out.write(":[");
        open.push(new boolean[]{true});
    }

    @Override
    public void writeArrayEnd() throws IOException {
        out.write("]");
        open.pop();
    }

    @Override
    public void writeRecord(ResultSet resultSet, Segment segment, String[] fields, String timeZoneId, boolean child)
            throws IOException, SQLException {
        // Inside an open container the row becomes an element: the first element gets a bare brace
        // and later ones a leading comma. Outside any container the row is the single value of the
        // name from writeRecordStart, so {"item" is followed by :{.
        boolean[] container = open.peek();
        if (container != null) {
            if (!container[0]) {
                out.write(",");
            }
            container[0] = false;
            out.write("{");
        } else {
            out.write(":{");
        }
        writeValues(resultSet, segment, fields, timeZoneId);
        // A non-child record stays open so that writeSegmentStart can append children;
        // writeRecordEnd closes it.
        if (child) {
            out.write("}");
        }
    }

    @Override
    public void writeRecord(ResultSet resultSet, Segment segment, String timeZoneId) throws IOException, SQLException {
        writeRecord(resultSet, segment, null, timeZoneId, true);
    }

    @Override
    public void writeSegmentStart(String name, boolean hasMany) throws IOException {
        // The leading comma requires the enclosing object to already hold a value. A single
        // segment writes only its name and colon; its record, or null, follows.
        out.write("," + APIUtils.quote(name) + ":" + (hasMany ? "[" : ""));
        open.push(new boolean[]{true});
    }

    @Override
    public void writeSegmentEnd(String name, boolean hasMany) throws IOException {
        boolean[] container = open.pop();
        // With no row, a single segment keeps its flag true and gives ,"owner":null; with one row
        // it gives ,"owner":{...}.
        if (hasMany) {
            out.write("]");
        } else if (container[0]) {
            out.write("null");
        }
    }

    @Override
    public void writeSummary(int count, int totalRecords, int page, int limit, int totalPages) throws IOException {
        out.write(",\"count\":" + count + ",\"total_record\":" + totalRecords + ",\"current_page\":" + page
                + ",\"per_page\":" + limit + ",\"total_pages\":" + totalPages);
    }

    @Override
    public void writeRaw(String text) throws IOException {
        out.write(text);
    }

    @Override
    public void close() throws IOException {
        out.flush();
    }

    private void writeValues(ResultSet resultSet, Segment segment, String[] fields, String timeZoneId)
            throws IOException, SQLException {
        ResultSetMetaData metaData = resultSet.getMetaData();
        // Labels are lowercased so attributes match columns regardless of case; an attribute with
        // no column in this query is skipped.
        Set<String> labels = new HashSet<>();
        for (int i = 1; i <= metaData.getColumnCount(); i++) {
            labels.add(metaData.getColumnLabel(i).toLowerCase());
        }
        boolean first = true;
        for (Attribute attribute : segment.getAttributes()) {
            if (!labels.contains(attribute.getName().toLowerCase()) || !shown(attribute, fields)) {
                continue;
            }
            if (!first) {
                out.write(",");
            }
            first = false;
            out.write(APIUtils.quote(attribute.getName()) + ":" + toJSON(attribute, resultSet.getObject(attribute.getName()), timeZoneId));
        }
    }

    private static boolean shown(Attribute attribute, String[] fields) {
        // Without a field list, hidden attributes are left out; a list shows exactly the names it
        // holds, hidden or not, compared ignoring case.
        if (fields == null) {
            return !attribute.getHidden();
        }
        for (String field : fields) {
            if (field.equalsIgnoreCase(attribute.getName())) {
                return true;
            }
        }
        return false;
    }

    private static String toJSON(Attribute attribute, Object value, String timeZoneId) {
        if (value == null) {
            return "null";
        }
        // A List attribute prints the display text mapped from the stored id, or the id itself
        // when no mapping exists; either way the value is written as a string.
        if ("List".equals(attribute.getType())) {
            String listValue = attribute.getListValueFromId(value.toString());
            return APIUtils.quote(listValue == null ? value.toString() : listValue);
        }
        if (value instanceof Date) {
            SimpleDateFormat format = new SimpleDateFormat(APIUtils.DATE_TIME_FORMAT);
            // The Date is printed in the JVM default zone, that text is reparsed as UTC, and the
            // result is printed in the target zone. A stored 10:00:00 with zone Asia/Kolkata
            // (+05:30) comes out as 15:30:00; an unknown zone id falls back to GMT.
            if (timeZoneId != null) {
                // dates are kept in UTC; shown in the tenant's zone
                SimpleDateFormat utc = new SimpleDateFormat(APIUtils.DATE_TIME_FORMAT);
                format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
                try {
                    utc.setTimeZone(TimeZone.getTimeZone("UTC"));
                    return APIUtils.quote(format.format(utc.parse(new SimpleDateFormat(APIUtils.DATE_TIME_FORMAT).format((Date) value))));
                } catch (java.text.ParseException e) {
                    return APIUtils.quote(value.toString());
                }
            }
            return APIUtils.quote(format.format((Date) value));
        }
        // A number in a String attribute is quoted; a number in a Boolean attribute becomes true
        // unless it is 0, so 1 gives true.
        if (value instanceof Boolean || (value instanceof Number && !"String".equals(attribute.getType()))) {
            if ("Boolean".equals(attribute.getType()) && value instanceof Number) {
                return ((Number) value).intValue() != 0 ? "true" : "false";
            }
            return value.toString();
        }
        return APIUtils.quote(value.toString());
    }
}
