/*
 * Runs a save request. After init succeeds it turns auto-commit off so that all records share one
 * transaction. Each RequestData record goes through the create path (before, create, after), the
 * update path (before, update, after) or delete, chosen by the request mode. The method then
 * commits, calls afterCommit and writes the collected ids. A failure before the commit rolls back
 * every record of the request: invalid data and non-generic data errors answer 400, while generic
 * database, SQL and IO errors answer 500. The finally block restores auto-commit and calls destroy
 * on every path, including the early return when init fails.
 */
package com.rennero.smart.api.handler;

import com.rennero.smart.api.core.APIRequest;
import com.rennero.smart.api.core.APIResponse;
import com.rennero.smart.api.db.DataAccessException;
import com.rennero.smart.api.db.ResourceDataAccessor;
import com.rennero.smart.api.metamodel.InvalidRequestDataException;
import com.rennero.smart.api.metamodel.RequestData;
import com.rennero.smart.api.metamodel.Resource;
import com.rennero.smart.api.metamodel.Segment;
import com.rennero.smart.api.util.APIErrorCodes;
import com.rennero.smart.api.util.APIUtils;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.javalite.common.Inflector;

/**
 * Creates, updates or deletes the records of a request in one transaction. Subclasses hook in before and after
 * each record, or replace create, update and delete.
 * Answers with the ids of the records: {"item":{"id":5}} or, for a bulk request, {"items":[{"id":5},...]}.
 */
public class DefaultAPISave extends AbstractRequestProcessor {

    private static final Logger logger = Logger.getLogger("DefaultAPISave.class");

    public void processRequest(APIRequest request, APIResponse response) {
        Connection connection = null;
        try {
            // When init returns false, the method returns before any connection is taken. The
            // finally block still calls destroy, and because connection is still null it skips the
            // auto-commit reset.
            if (!super.init(request, response)) {
                return;
            }
            connection = getConnection();
            // With auto-commit off, records written by earlier loop passes stay uncommitted until
            // the single commit after the loop, so one failing record undoes the whole bulk
            // request.
            connection.setAutoCommit(false);
            List<String> ids = new ArrayList<>();
            // One accessor serves every record. It is closed in the inner finally, so it is closed
            // before the commit and also before any catch block below runs.
            ResourceDataAccessor accessor = new ResourceDataAccessor(getFilteredResource(), connection);
            try {
                for (RequestData requestData : getRequestData()) {
                    String id;
                    // Only CREATE and UPDATE are tested. Every other mode, READ included, falls
                    // through to delete.
                    if (RequestData.MODES.CREATE == getMode()) {
                        beforeCreate(requestData);
                        id = create(accessor, requestData);
                        afterCreate(requestData, id);
                    } else if (RequestData.MODES.UPDATE == getMode()) {
                        beforeUpdate(requestData);
                        id = update(accessor, requestData);
                        afterUpdate(requestData, id);
                    } else {
                        // Delete has no before and after hooks here. It gets the filtered resource
                        // so it can find the root segment's table.
                        id = delete(accessor, requestData, getFilteredResource());
                    }
                    // Ids are kept in the order of the request records, so the response lists them
                    // in that same order.
                    ids.add(id);
                }
            } finally {
                accessor.close();
            }
            // afterCommit and writeIds run after the commit. An exception they throw still reaches
            // the catch blocks, but the rollback there no longer undoes the saved records.
            connection.commit();
            afterCommit();
            writeIds(request, response, ids);
        } catch (InvalidRequestDataException irde) {
            logger.log(Level.SEVERE, "InvalidRequestDataException occurred while saving ", irde);
            rollback(connection);
            response.sendErrorResponse(HttpServletResponse.SC_BAD_REQUEST, irde.toJSONString());
        } catch (DataAccessException dae) {
            logger.log(Level.SEVERE, "DataAccessException occurred while saving ", dae);
            rollback(connection);
            // Only the generic database error is answered as 500 with INTERNAL_PROCESSING_ERROR.
            // Any other data access error code is sent to the client as it is, with 400.
            if (dae.getError() == APIErrorCodes.Errors.GENERIC_DATABASE_ERROR) {
                response.sendErrorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, APIErrorCodes.Errors.INTERNAL_PROCESSING_ERROR);
            } else {
                response.sendErrorResponse(HttpServletResponse.SC_BAD_REQUEST, dae.getError());
            }
        } catch (SQLException | IOException e) {
            logger.log(Level.SEVERE, "Exception occurred while saving ", e);
            rollback(connection);
            response.sendErrorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, APIErrorCodes.Errors.INTERNAL_PROCESSING_ERROR);
        } catch (RuntimeException re) {
            rollback(connection);
            throw re;
        } finally {
            if (connection != null) {
                try {
                    // Auto-commit is set back to true whatever happened above. A failure here is
                    // only logged, so destroy still runs.
                    connection.setAutoCommit(true);
                } catch (SQLException e) {
                    logger.log(Level.WARNING, "Exception while resetting auto commit", e);
                }
            }
            super.destroy();
        }
    }

    /**
     * Accepts a null connection, which happens when an exception comes before getConnection. A
     * failing rollback is logged and swallowed, so the caller still sends its error response.
     */
    private static void rollback(Connection connection) {
        if (connection != null) {
            try {
                connection.rollback();
            } catch (SQLException e) {
                logger.log(Level.SEVERE, "Exception while rolling back", e);
            }
        }
    }

    /**
     * The wrapper key is the request alias, or the resource id when there is no alias. Ids made
     * only of digits, with an optional minus sign, are written as bare JSON numbers and all others
     * are quoted. For example, ids "5" and "a7" with id attribute "id" give {"id":5},{"id":"a7"}.
     */
    private void writeIds(APIRequest request, APIResponse response, List<String> ids) throws IOException {
        String name = StringUtils.isEmpty(request.getAlias()) ? getFilteredResource().getId() : request.getAlias();
        String idName = getFilteredResource().getIdAttributeName();
        StringBuilder body = new StringBuilder();
        for (String id : ids) {
            body.append(body.length() == 0 ? "" : ",").append("{").append(APIUtils.quote(idName)).append(":")
                .append(id != null && id.matches("-?\\d+") ? id : APIUtils.quote(id)).append("}");
        }
        // Create answers 201. Update and delete answer 200.
        response.setStatus(RequestData.MODES.CREATE == getMode() ? HttpServletResponse.SC_CREATED : HttpServletResponse.SC_OK);
        if (request.isBulkOperation()) {
            response.getSerializer().writeRaw("{" + APIUtils.quote(name) + ":[" + body + "]}");
        } else {
            // A single record uses the singular of the name, so alias "orders" with id 5 gives
            // {"order":{"id":5}}.
            response.getSerializer().writeRaw("{" + APIUtils.quote(Inflector.singularize(name)) + ":" + body + "}");
        }
        response.getSerializer().close();
    }

    @Override
    protected void beforeValidate() throws InvalidRequestDataException {
    }

    @Override
    protected void afterValidate() throws InvalidRequestDataException {
    }

    /**
     * The hooks run inside the open transaction. An exception thrown from any of them aborts the
     * loop and rolls back every record of the request.
     */
    protected void beforeCreate(RequestData requestData) throws InvalidRequestDataException, DataAccessException {
    }

    /**
     * Whatever id an override returns is what writeIds sends back for this record.
     */
    protected String create(ResourceDataAccessor resourceDataAccessor, RequestData requestData)
            throws DataAccessException, InvalidRequestDataException {
        return resourceDataAccessor.create(requestData);
    }

    protected void afterCreate(RequestData requestData, String resourceId) throws DataAccessException, InvalidRequestDataException {
    }

    protected void beforeUpdate(RequestData requestData) throws DataAccessException, InvalidRequestDataException {
    }

    protected String update(ResourceDataAccessor resourceDataAccessor, RequestData requestData)
            throws DataAccessException, InvalidRequestDataException {
        return resourceDataAccessor.update(requestData);
    }

    protected void afterUpdate(RequestData requestData, String id) throws DataAccessException, InvalidRequestDataException {
    }

    /** Deletes the record of the root segment's table by its id. */
    protected String delete(ResourceDataAccessor resourceDataAccessor, RequestData requestData, Resource resource)
            throws DataAccessException, InvalidRequestDataException {
        // Only the row in the root segment's table is deleted. Its id comes from the record's id
        // attribute and is bound as the single parameter.
        Segment root = resource.getRootSegment();
        PreparedStatement statement = null;
        try {
            statement = getConnection().prepareStatement("DELETE FROM " + root.getTableName() + " WHERE " + root.getIdColumnName() + " = ?");
            statement.setObject(1, requestData.getId());
            statement.executeUpdate();
        } catch (SQLException se) {
            // The SQL error is wrapped in a DataAccessException so that processRequest rolls back
            // and answers through its data access branch.
            throw new DataAccessException("Exception while deleting from " + root.getTableName(), se);
        } finally {
            if (statement != null) {
                try {
                    // A failure to close the statement is only logged, so it does not replace the
                    // result of the delete.
                    statement.close();
                } catch (SQLException se) {
                    logger.log(Level.WARNING, "Exception while closing statement", se);
                }
            }
        }
        // The id is returned as text, so an Integer 5 becomes "5", which writeIds then prints
        // without quotes.
        return String.valueOf(requestData.getId());
    }

    /** Runs after the transaction is committed. */
    protected void afterCommit() throws InvalidRequestDataException {
    }
}
