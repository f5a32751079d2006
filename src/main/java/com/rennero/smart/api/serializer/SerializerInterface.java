package com.rennero.smart.api.serializer;

import com.rennero.smart.api.metamodel.Segment;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Writes a response body piece by piece while the records are read.
 * A body is: writeRecordStart(name), then either one record (writeRecord ... writeRecordEnd) or
 * writeArrayStart, records each closed by writeRecordEnd, writeArrayEnd and writeSummary; then writeRecordEnd(name).
 * Child records of a record go between writeSegmentStart and writeSegmentEnd.
 */
public interface SerializerInterface {

    void writeRecordStart(String name) throws IOException;

    void writeRecordEnd(String name) throws IOException;

    void writeArrayStart() throws IOException;

    void writeArrayEnd() throws IOException;

    /** Opens a record of the current row; it stays open for child segments until writeRecordEnd (child records are closed at once). */
    void writeRecord(ResultSet resultSet, Segment segment, String[] fields, String timeZoneId, boolean child)
            throws IOException, SQLException;

    /** Writes the current row as a complete child record with all shown attributes of the segment. */
    void writeRecord(ResultSet resultSet, Segment segment, String timeZoneId) throws IOException, SQLException;

    void writeSegmentStart(String name, boolean hasMany) throws IOException;

    void writeSegmentEnd(String name, boolean hasMany) throws IOException;

    void writeSummary(int count, int totalRecords, int page, int limit, int totalPages) throws IOException;

    void writeRaw(String text) throws IOException;

    void close() throws IOException;
}
