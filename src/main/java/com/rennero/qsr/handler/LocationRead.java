/*
 * Serves location reads. When a userId parameter is present, it streams location rows itself
 * through a LocationDataAccessor; otherwise it falls back to the inherited read. For each parent
 * location row it writes the root-segment fields, then has the accessor write that location's
 * child segment data. After the last row it writes a summary of row count, total records and total
 * pages. The accessor built in processRead is passed into writeRecord, and the prepared statements
 * it collected are closed once output is written.
 */
package com.rennero.qsr.handler;

import com.rennero.smart.api.core.APIRequest;
import com.rennero.smart.api.core.APIResponse;
import com.rennero.smart.api.db.DBUtils;
import com.rennero.smart.api.db.DataAccessException;
import com.rennero.smart.api.db.NamedPreparedStatement;
import com.rennero.smart.api.handler.DefaultAPIRead;
import com.rennero.smart.api.metamodel.ModelDefinitionException;
import com.rennero.smart.api.metamodel.Resource;
import com.rennero.smart.api.metamodel.Search;
import com.rennero.smart.api.metamodel.Segment;
import com.rennero.smart.api.serializer.SerializerInterface;
import com.rennero.smart.api.util.APIErrorCodes;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LocationRead extends DefaultAPIRead
{
    private static final Logger LOGGER = Logger.getLogger("LocationRead.class");

    private static final String ID = "id";
    private static final String LOCATIONS = "locations";
    final Map<String, Object> data = new HashMap<>();

    @Override
    protected void processRead(APIRequest request, APIResponse response) throws IOException, SQLException, DataAccessException, ModelDefinitionException
    {
        // One connection is fetched here and shared by the accessor, the parent query, the count
        // query and every child read.
        Connection connection = this.getConnection();
        SerializerInterface serializer = response.getSerializer();
        if (request.getParameter("userId") != null)
        {
            // The accessor is bound to the filtered resource, this connection and the userId, and
            // keeps its prepared statements in a map that close() releases afterwards.
            LocationDataAccessor locationDataAccess = new LocationDataAccessor(getFilteredResource(), connection, request.getParameter("userId"));
            LOGGER.log(Level.INFO, "Start Time" + new Date());
            writeRecord(serializer, connection, getSearchCriteriaList(), getTimeZoneId(), request, locationDataAccess);
            LOGGER.log(Level.INFO, "End Time" + new Date());
            close(locationDataAccess.getStatementMap());
        }
        else
        {
            super.processRead(request, response);
        }
        if (serializer == null)
        {
            LOGGER.log(Level.SEVERE, "Null serializer found for request" + request.getPathInfo());
            throw new DataAccessException("Null serializer found");
        }
    }
    
    private void writeRecord(SerializerInterface serializer, Connection connection, List<Search> searchList, String timeZoneId, APIRequest request, LocationDataAccessor locationDataAccess) throws ModelDefinitionException, SQLException, DataAccessException, IOException
    {
        // count is the number of rows written in this response, while totalRecords comes from a
        // separate count query, so the two differ when the result is paged.
        int count = 0;
        int totalRecords = 0;
        int totalPages = 0;
        Resource resource = request.getResource();
        String[] fields = request.getFields();
        // Restricts the root-segment columns written per row to the fields the request asked for.
        String[] searchFields = resource.getRootSegment().getAttributeNamesToShow(fields);
        List<Segment> children = resource.getSegments(fields);
        ResultSet parentRS = null;
        try
        {
            parentRS = locationDataAccess.getParentSegmentData(request, connection, searchList, request.getParameter("userId"));
            // The first next() decides whether the locations wrapper is opened at all; an empty
            // result writes the NO_RECORDS code instead of an empty array.
            boolean hasRecords = parentRS.next();
            if (hasRecords)
            {
                serializer.writeRecordStart(LOCATIONS);
                serializer.writeArrayStart();
                // Totals are only queried once at least one row exists; total pages is derived
                // from totalRecords and the request limit.
                totalRecords = LocationDataAccessor.getCount(searchList, resource.getRootSegment(), connection, request.getParameter("userId"));
                totalPages = LocationDataAccessor.getTotalPages(totalRecords, request.getLimit());
                while (hasRecords)
                {
                    // The id is read before the cursor advances, so the child lookup uses the
                    // current location's id.
                    int locationId = parentRS.getInt(ID);
                    serializer.writeRecord(parentRS, resource.getRootSegment(), searchFields, timeZoneId, false);
                    count++;
                    locationDataAccess.readChildSegmentData(serializer, connection, locationId, locationDataAccess, timeZoneId, children);
                    // The cursor advances before the record is closed, and the loop condition uses
                    // this refreshed value.
                    hasRecords = parentRS.next();
                    serializer.writeRecordEnd(LOCATIONS);
                }
                serializer.writeArrayEnd();
                serializer.writeSummary(count, totalRecords, request.getPage(), request.getLimit(), totalPages);
                serializer.writeRecordEnd(LOCATIONS);
            }
            else
            {
                serializer.writeRaw(APIErrorCodes.Errors.NO_RECORDS.toString());
            }
        }
        finally
        {
            // Runs whether writing succeeds or throws, so the parent result set is always
            // released.
            DBUtils.closeResultSet(parentRS);
        }
    }

    /**
     * Releases each statement the accessor cached, keyed by name.
     */
    private void close(Map<String, NamedPreparedStatement> statementMap)
    {
        for (Map.Entry<String, NamedPreparedStatement> stmtMap : statementMap.entrySet())
        {
            DBUtils.closeStatement(stmtMap.getValue());
        }
    }
}
