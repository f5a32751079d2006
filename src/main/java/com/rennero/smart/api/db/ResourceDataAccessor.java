/*
 * Reads and writes an API resource, made of a root segment and its child segments, through
 * DataAccessor objects created lazily and cached per segment and mode on one shared connection.
 * read queries the root rows, streams each one through the serializer, and runs one child query
 * per child segment for each root row. create and update write the root row first, then use its
 * returned identifier to fill the foreign keys of any child segments present in the request. close
 * should follow the last operation, since every accessor made by these methods is kept until then.
 */
package com.rennero.smart.api.db;

import com.rennero.smart.api.core.APIResponse;
import com.rennero.smart.api.metamodel.Association;
import com.rennero.smart.api.metamodel.ForeignKey;
import com.rennero.smart.api.metamodel.InvalidRequestDataException;
import com.rennero.smart.api.metamodel.ModelDefinitionException;
import com.rennero.smart.api.metamodel.RequestData;
import com.rennero.smart.api.metamodel.Resource;
import com.rennero.smart.api.metamodel.Search;
import com.rennero.smart.api.metamodel.Segment;
import com.rennero.smart.api.serializer.SerializerInterface;
import com.rennero.smart.api.util.APIErrorCodes;
import com.rennero.smart.api.util.APIUtils;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.javalite.common.Inflector;

public class ResourceDataAccessor {

    private transient final Resource resource;

    private transient final Connection connection;

    /**
     * Cache of accessors keyed by segment name and mode, filled by getDataAccessor. The initial
     * capacity is only a hint; entries for several modes of the same segment can make it grow.
     */
    private transient final Map<String, DataAccessor> dataAccessors;

    /**
     * Only affects accessors created after it is set, because getDataAccessor passes the flag on
     * at creation time alone.
     */
    private boolean debug = false;

    private static final Logger LOGGER = Logger.getLogger("DefaultAPIRead.class");

    public ResourceDataAccessor(final Resource resource, final Connection connection) {
        this.resource = resource;
        this.connection = connection;
        this.dataAccessors = new HashMap<String, DataAccessor>(resource.getSegments().size() + 1);
    }

    public void setDebug(final boolean debug) {
        this.debug = debug;
    }


    /**
     * Returns totalCount, which is counted only in the multiple-record path, so a single-record
     * read returns 0.
     */
    public int read(final SerializerInterface writer, final List<Search> criteriaList, final String[] fields, final String sortCriteria, int offset, int limit, boolean singleRecord, String entityType, String displayKey, APIResponse response) throws IOException, SQLException, DataAccessException, ModelDefinitionException {
        long startTime = 0, endTime = 0;
        startTime = System.currentTimeMillis();
        ResultSet results = null;
        int startRange = 0, endRange = 0;
        final DataAccessor accessor = this.getDataAccessor(this.resource.getRootSegment(), RequestData.MODES.READ);
        final String displayKeyName = StringUtils.isEmpty(entityType) ? this.resource.getId() : entityType;
        final boolean returnEmptyRow = this.resource.getReturnEmptyRow();
        boolean status = false;
        int count = 0;
        int totalCount = 0;
        int pageCount = 0;
        final List<Segment> childSegments = this.resource.getSegments(fields);
        String[] rootFields = this.resource.getRootSegment().getAttributeNamesToShow(fields);
        try {
            // Scrolling to the last row and back counts the rows, so the result set returned by
            // findAll must be scrollable.
            results = accessor.findAll(rootFields, criteriaList, sortCriteria, offset, limit);
            results.last();
            int resultCount = results.getRow();
            results.beforeFirst();
            // Reduces to !(singleRecord && resultCount <= 1): a single-record request that matches
            // 3 rows is still written as an array, while a request without singleRecord is always
            // an array.
            boolean isMultipleRecord = singleRecord && (!singleRecord || resultCount <= 1) ? false : true;
            status = results.next();
            if (status || returnEmptyRow) {
                // Arrays use the display name as given; a single record uses its singular form
                // from Inflector.
                String recordName = isMultipleRecord ? displayKeyName : Inflector.singularize(displayKeyName);
                writer.writeRecordStart(recordName);

                if (isMultipleRecord) {
                    writer.writeArrayStart();

                    // To get total pages count from db
                    totalCount = accessor.getCount(criteriaList);
                    // Counted separately because the result set is limited to one page. Example:
                    // totalCount 45 and limit 10 give ceil(4.5) = 5 pages.
                    pageCount = (int) Math.ceil((totalCount + 0.0) / (limit + 0.0));

                    // To find start and end position based on total pages.
                    startRange = APIUtils.getStartPosition(offset, limit);

                    // The end of the range is capped at the total. Example: startRange 40, limit
                    // 10, totalCount 45 gives endRange 45 and the header "41-45/45".
                    endRange = startRange + limit > totalCount ? totalCount : startRange + limit;
                    // set the content range

                    if (status) {
                        response.setHeader("Content-Range", startRange + 1 + "-" + endRange + "/" + totalCount);
                    } else {
                        // Reached only when returnEmptyRow allowed an empty array to be written.
                        response.setHeader("Content-Range", "0-0/0");
                    }

                } else if (!status) {
                    // A single record with no rows, kept only because of returnEmptyRow, is
                    // written as an empty object.
                    writer.writeRaw(":{}");
                }

                while (status) {
                    writer.writeRecord(results, this.resource.getRootSegment(), rootFields, displayKey, false);
                    // Must run while results is still on the current row, because the child
                    // queries take their keys from that row; calling next first would join the
                    // children to the wrong parent.
                    this.readChildSegments(this.resource.getRootSegment(), childSegments, results, writer, displayKey);
                    count++;
                    status = results.next();
                    // Each record is ended inside the loop, and the outer record is ended once
                    // more after the loop.
                    writer.writeRecordEnd(recordName);
                }
                if (isMultipleRecord) {
                    writer.writeArrayEnd();
                    writer.writeSummary(count, totalCount, offset, limit, pageCount);
                }

                writer.writeRecordEnd(recordName);
            } else {
                // With no rows and no empty-row option, the payload is the NO_RECORDS error code
                // and not a record.
                writer.writeRaw(APIErrorCodes.Errors.NO_RECORDS.toString());
                response.setHeader("Content-Range", "0-0/0");
            }
        } catch (SQLException e) {
            // Only SQLException is wrapped; IOException from the writer propagates as is. In both
            // cases the finally block closes the result set.
            throw new DataAccessException("Error occurred while trying to read data", e);
        } finally {
            DBUtils.closeResultSet(results);
        }
        // Timing is logged only when the read completes, because an exception skips this block.
        if (this.debug) {
            endTime = System.currentTimeMillis();
            LOGGER.log(Level.INFO, "Time taken = " + (endTime - startTime) + " ms");
        }

        return totalCount;

    }

    /**
     * Called once per parent row, so each child segment costs one query per root record. Accessors
     * come from the cache, but a new result set is opened and closed every time.
     */
    private void readChildSegments(final Segment parentSegment, final List<Segment> childSegments,
            final ResultSet results, final SerializerInterface writer, final String displayKey) throws IOException,
            SQLException, DataAccessException, ModelDefinitionException {
        for (Segment childSegment : childSegments) {
            ResultSet childResults = null;
            try {
                DataAccessor childAccessor = this.getDataAccessor(childSegment, RequestData.MODES.READ);
                writer.writeSegmentStart(childSegment.getName(), childSegment.getHasMany());
                // Passing null shows all of a child's attributes, whatever fields the caller
                // requested for the root.
                String[] fieldNames = childSegment.getAttributeNamesToShow(null);
                long startTime = System.currentTimeMillis();
                // Child rows are selected using the parent segment and the parent row the results
                // cursor is on.
                childResults = childAccessor.findAll(parentSegment, results, fieldNames);
                if (this.debug) {
                    long endTime = System.currentTimeMillis();
                    LOGGER.log(Level.INFO,
                            "child query time taken :" + (endTime - startTime) + " ms" + Arrays.toString(fieldNames));

                }
                boolean status = childResults.next();
                if (status) {
                    while (status) {
                        writer.writeRecord(childResults, childSegment, fieldNames, displayKey, true);
                        status = childResults.next();
                    }
                }
                writer.writeSegmentEnd(childSegment.getName(), childSegment.getHasMany());
            } finally {
                DBUtils.closeResultSet(childResults);
            }
        }
    }

    /**
     * Returns the identifier generated for the root row. Nested segments are written only when the
     * request contains data under the segment's name.
     */
    public String create(final RequestData requestData) throws DataAccessException,
            InvalidRequestDataException {
        final Segment rootSegment = this.resource.getRootSegment();
        final DataAccessor rootAccessor = this.getDataAccessor(rootSegment, RequestData.MODES.CREATE);
        final DataAccessResult result = rootAccessor.create(requestData.getData());
        // Zero affected rows is treated as a failure before any child insert is tried, so children
        // are never written without a parent.
        if (result.getRowsAffected() <= 0) {
            throw new DataAccessException("Insert Failed for resource " + this.resource.getName());
        }
        // Only the first identifier is used as the parent key for the children.
        final String objectId = result.getIdentifiers().get(0);
        if (this.resource.getSegments() != null && !this.resource.getSegments().isEmpty()) {
            for (Segment segment : this.resource.getSegments()) {
                if (requestData.contains(segment.getName())) {
                    Association association = rootSegment.getAssociation(segment.getName());
                    if (association == null) {
                        // Each child segment named in the request needs an association declared on
                        // the root segment, or the create stops here.
                        throw new DataAccessException(
                                "Null association found for segment " + segment.getName());
                    }
                    final DataAccessor segmentAccessor = this.getDataAccessor(segment, RequestData.MODES.CREATE);
                    Map<String, Object> associationData = getAssociationData(association, objectId, segment, requestData);
                    // hasMany segments take a list of objects from the request; the others take
                    // one nested object.
                    if (segment.getHasMany()) {
                        List<Map<String, Object>> data = requestData.getList(segment.getName());
                        segmentAccessor.create(data, association, associationData);
                    } else {
                        Map<String, Object> data = requestData.getObject(segment.getName());
                        segmentAccessor.create(data, association, associationData);
                    }

                }
            }
        }
        return objectId;
    }

    /**
     * Builds a foreign-key column to value map with one entry per key of the association. If a key
     * references the root's id column, the new objectId is used; otherwise the value comes from
     * the request under the referenced attribute's name. Example: keys order_id→id and region→code
     * give order_id = objectId and region = requestData.get of the attribute mapped to column
     * code.
     */
    public Map<String, Object> getAssociationData(Association association, Object objectId, Segment segment, RequestData requestData) {
        Map<String, Object> associationData = new HashMap<String, Object>();
        for (int i = 0; i < association.getForeignKeys().size(); i++) {
            String key = association.getForeignKeys().get(i).getFk();
            Object value = objectId;
            if (!resource.getRootSegment().getAttributeByColumnName(association.getForeignKeys().get(i).getRefKey()).getIsId()) {
                String attributeName = resource.getRootSegment().getAttributeByColumnName(association.getForeignKeys().get(i).getRefKey()).getName();
                value = requestData.get(attributeName);
            }
            associationData.put(key, value);
        }
        return associationData;
    }

    /**
     * Maps only the first foreign key of the association to objectId; any other keys are ignored.
     */
    public Map<String, Object> getAssociationData(Association association, Object objectId) {
        String key = association.getForeignKeys().get(0).getFk();
        Map<String, Object> data = new HashMap<String, Object>();
        data.put(key, objectId);
        return data;
    }

    /**
     * Mirrors create: the root is updated first, and zero affected rows stops the update before
     * any child segment is touched.
     */
    public String update(final RequestData requestData) throws DataAccessException,
            InvalidRequestDataException {
        final Segment rootSegment = this.resource.getRootSegment();
        final DataAccessor rootAccessor = this.getDataAccessor(rootSegment, RequestData.MODES.UPDATE);
        final DataAccessResult result = rootAccessor.update(requestData.getData());
        if (result.getRowsAffected() <= 0) {
            throw new DataAccessException("Update Failed for resource " + this.resource.getName());
        }
        String objectId = result.getIdentifiers().get(0);
        if (this.resource.getSegments() != null && !this.resource.getSegments().isEmpty()) {
            for (Segment segment : this.resource.getSegments()) {
                if (requestData.contains(segment.getName())) {
                    Association association = rootSegment.getAssociation(segment.getName());
                    if (association == null) {
                        throw new DataAccessException(
                                "Null association found for segment " + segment.getName());
                    }
                    final DataAccessor segmentAccessor = this.getDataAccessor(segment, RequestData.MODES.UPDATE);

                    // Only hasMany segments get the association data; a single nested object is
                    // updated from its own data alone.
                    if (segment.getHasMany()) {
                        Map<String, Object> associationData = getAssociationData(association, objectId, segment, requestData);
                        List<Map<String, Object>> data = requestData.getList(segment.getName());
                        segmentAccessor.update(data, association, associationData);
                    } else {
                        Map<String, Object> data = requestData.getObject(segment.getName());
                        segmentAccessor.update(data);
                    }

                }
            }
        }
        return objectId;
    }

    /**
     * Keys include the mode, so the same segment read and then updated gets two separate
     * accessors. All of them share this instance's connection, which is checked before every
     * lookup.
     */
    private DataAccessor getDataAccessor(final Segment segment, final RequestData.MODES mode)
            throws DataAccessException {
        if (this.connection == null) {
            throw new DataAccessException(
                    "Null connection found while trying to get a data accessor");
        }
        String key = DBUtils.getCacheKey(segment.getName(), mode.toString());
        DataAccessor accessor = this.dataAccessors.get(key);
        if (accessor == null) {
            accessor = new DataAccessor(segment, this.connection, mode.toString());
            if (this.debug) {
                accessor.setDebug(this.debug);
            }
            this.dataAccessors.put(key, accessor);
        }
        return accessor;
    }

    /**
     * Closes internal data accessors.
     */
    public void close() {
        // Closes every accessor created in any mode, since all of them live in the one cache.
        for (Map.Entry<String, DataAccessor> entry : this.dataAccessors.entrySet()) {
            entry.getValue().close();
        }
    }
}
