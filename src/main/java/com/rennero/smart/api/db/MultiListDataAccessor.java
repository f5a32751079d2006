/*
 * Writes a multi-list resource as one JSON object with one array per segment. read opens a
 * DataAccessor for the root segment and for each segment selected by fields, streams each
 * segment's rows through the serializer, and keeps the accessors. close must be called afterwards
 * to close them.
 */
package com.rennero.smart.api.db;

import com.rennero.smart.api.core.APIResponse;
import com.rennero.smart.api.metamodel.ModelDefinitionException;
import com.rennero.smart.api.metamodel.RequestData;
import com.rennero.smart.api.metamodel.Resource;
import com.rennero.smart.api.metamodel.Search;
import com.rennero.smart.api.metamodel.Segment;
import com.rennero.smart.api.serializer.SerializerInterface;
import com.rennero.smart.api.util.APIUtils;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Reads a multi-list resource: every segment is an independent list, all in one answer
 * ({"lists":{"root":[...],"other":[...]}}). The search criteria apply to the root segment.
 */
public class MultiListDataAccessor {

    private final Resource resource;
    private final Connection connection;
    /**
     * Accessors stay open after read returns and are closed only by close().
     */
    private final List<DataAccessor> accessors = new ArrayList<>();

    public MultiListDataAccessor(Resource resource, Connection connection) {
        this.resource = resource;
        this.connection = connection;
    }

    public void read(SerializerInterface writer, List<Search> criteriaList, String[] fields, String sortCriteria, int page,
                     int limit, boolean singleRecord, String entityType, String timeZoneId, APIResponse response)
            throws IOException, SQLException, DataAccessException, ModelDefinitionException {
        // The entity type, when given, replaces the resource id as the name of the outer record.
        String name = StringUtils.isEmpty(entityType) ? resource.getId() : entityType;
        List<Segment> segments = new ArrayList<>();
        segments.add(resource.getRootSegment());
        // The root segment always comes first; the other segments are the ones
        // resource.getSegments picks for the requested fields.
        segments.addAll(resource.getSegments(fields));
        writer.writeRecordStart(name);
        // The output opens as name:{ so that each segment is written as a "segmentName":[...]
        // member inside it.
        writer.writeRaw(":{");
        boolean first = true;
        for (Segment segment : segments) {
            // Reference comparison picks out the root segment, which alone gets the criteria and
            // sort order.
            boolean root = segment == resource.getRootSegment();
            DataAccessor accessor = new DataAccessor(segment, connection, RequestData.MODES.READ.toString());
            accessors.add(accessor);
            String[] names = segment.getAttributeNamesToShow(null);
            ResultSet results = null;
            try {
                // Other segments are read unfiltered and unsorted, but with the same page and
                // limit as the root.
                results = accessor.findAll(names, root ? criteriaList : Collections.<Search>emptyList(),
                        root ? sortCriteria : null, page, limit);
                // A comma goes before every list except the first one, e.g.
                // {"root":[...],"other":[...]}.
                writer.writeRaw((first ? "" : ",") + APIUtils.quote(segment.getName()));
                first = false;
                writer.writeArrayStart();
                while (results.next()) {
                    writer.writeRecord(results, segment, names, timeZoneId, false);
                    writer.writeRecordEnd(segment.getName());
                }
                writer.writeArrayEnd();
            } finally {
                // The result set is closed even when writing fails; its accessor is left for
                // close().
                DBUtils.closeResultSet(results);
            }
        }
        writer.writeRaw("}");
        writer.writeRecordEnd(name);
    }

    public void close() {
        for (DataAccessor accessor : accessors) {
            accessor.close();
        }
    }
}
