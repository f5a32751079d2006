/*
 * Answers reads for the current stock of one item. Only search-by-id is accepted. It calls
 * usp_Currentmobilestock with the current local time and the id from the first search criterion.
 * The text the procedure returns is written straight into a small JSON record through the response
 * serializer.
 */
package com.rennero.raymedi.servjoy.handler;

import com.rennero.smart.api.core.APIRequest;
import com.rennero.smart.api.core.APIResponse;
import com.rennero.smart.api.db.DataAccessException;
import com.rennero.smart.api.handler.DefaultAPIRead;
import com.rennero.smart.api.metamodel.ModelDefinitionException;
import com.rennero.smart.api.metamodel.Search;
import com.rennero.smart.api.serializer.SerializerInterface;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ItemsStock extends DefaultAPIRead {
    private static final Logger LOGGER = Logger.getLogger("ItemsStock.class");

    /**
     * Checks the serializer, sets status 200, then runs the procedure and writes the record. Other
     * kinds of search are rejected.
     */
    @Override
    protected void processRead(final APIRequest apiRequest, final APIResponse apiResponse)
            throws IOException, SQLException, DataAccessException, ModelDefinitionException {

        final SerializerInterface serializer = apiResponse.getSerializer();
        final boolean isSearchById = apiRequest.isSearchById();
        // The list comes from the base class. Only its first element is used, as the item id.
        final List<Search> searchList = getSearchCriteriaList();
        final String name = "itemsStock";
        // Checked before the status is set. Every write below depends on the serializer.
        if (serializer == null) {
            LOGGER.log(Level.SEVERE, "Null serializer found for request" + apiRequest.getPathInfo());

            throw new DataAccessException("Null serializer found");
        }
        // Status 200 is set before the procedure runs. A later failure surfaces as a
        // DataAccessException instead.
        apiResponse.setStatus(200);
        try {
            if (isSearchById) {
                final Long start = System.currentTimeMillis();
                LOGGER.log(Level.INFO, "***********Time before stored procedure : " + start);
                CallableStatement callableStatement = null;
                callableStatement = getConnection().prepareCall("{call usp_Currentmobilestock(?,?,?)}");
                Date curDate = new Date();
                // The time is sent as text in this 19-character pattern, using the JVM's default
                // time zone.
                SimpleDateFormat format = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
                String dateString = format.format( curDate );
                LOGGER.log(Level.INFO,"***********Date passed to procedure ******** "+dateString);
                callableStatement.setObject(1, dateString);
                callableStatement.setObject(2, searchList.get(0).getValue());
                // The procedure returns stock as VARCHAR in output parameter 3.
                callableStatement.registerOutParameter(3, Types.VARCHAR);
                callableStatement.executeUpdate();
                String stock = callableStatement.getString(3);
                // Writes raw text after the record start, such as :{"id" : 5,"stock" : 12.5}.
                // stock is inserted unquoted, so it must already be valid JSON value text. A null
                // becomes the literal null.
                serializer.writeRecordStart(name);
                serializer.writeRaw(":{");
                serializer.writeRaw("\"id\" : " + searchList.get(0).getValue() + ",");
                serializer.writeRaw("\"stock\" : " + stock );
                serializer.writeRaw("}");
                serializer.writeRecordEnd(name);
            } else {
                // This DataAccessException is not an SQLException, so it passes through the catch
                // below unwrapped.
                throw new DataAccessException("Only id search allowed");
            }
        } catch (SQLException se) {
            throw new DataAccessException("Error occurred while trying to read data", se);
        }
    }
}
