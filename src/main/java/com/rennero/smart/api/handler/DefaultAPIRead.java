/*
 * Handles read requests: processRequest runs the shared init, then the beforeRead hook, then
 * processRead. processRead streams the filtered resource's rows to the response serializer through
 * either a multi-list or a single-resource data accessor. Exceptions are caught and turned into
 * error responses, and destroy closes the connection in finally on every path.
 */
package com.rennero.smart.api.handler;

import com.rennero.smart.api.core.APIRequest;
import com.rennero.smart.api.core.APIResponse;
import com.rennero.smart.api.db.DataAccessException;
import com.rennero.smart.api.db.MultiListDataAccessor;
import com.rennero.smart.api.db.ResourceDataAccessor;
import com.rennero.smart.api.metamodel.InvalidRequestDataException;
import com.rennero.smart.api.metamodel.ModelDefinitionException;
import com.rennero.smart.api.serializer.SerializerInterface;
import com.rennero.smart.api.util.APIErrorCodes;
import com.rennero.smart.api.util.APIUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;

public class DefaultAPIRead extends AbstractRequestProcessor {

    private static final Logger logger = Logger.getLogger("DefaultAPIRead.class");

    public DefaultAPIRead() {
    }

    public void processRequest(APIRequest request, APIResponse response) {

        try {
            long init_time_start = System.currentTimeMillis();
            // A false result means init has already sent the error response, so this only returns;
            // destroy still runs in finally.
            if (!super.init(request, response)) return;
            long init_time_end = System.currentTimeMillis();
            logger.log(Level.INFO," =============== Request init time : "+(init_time_end-init_time_start) +" milliseconds. : " + request.getPathInfo());
            beforeRead();
            processRead(request, response);
            long process_time_end = System.currentTimeMillis();
            // The measured time starts before init, so it covers both init and the read.
            logger.log(Level.INFO," =============== Request read processing time for resource: "+request.getResourceName()+(process_time_end-init_time_start) +" milliseconds. : " + request.getPathInfo());
          } catch (DataAccessException dae) {
              logger.log(Level.SEVERE, "DataAccessException occurred while processing request : ", dae);
              // Only GENERIC_DATABASE_ERROR maps to 500 with a generic code; any other
              // DataAccessException error is sent as 400 with its own code.
              if (dae.getError() == APIErrorCodes.Errors.GENERIC_DATABASE_ERROR) {
                  response.sendErrorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR
                          , APIErrorCodes.Errors.INTERNAL_PROCESSING_ERROR);
                  return;
              } else {
                  response.sendErrorResponse(HttpServletResponse.SC_BAD_REQUEST, dae.getError());
                  return;
              }
          } catch (InvalidRequestDataException irde) {
              logger.log(Level.SEVERE, "InvalidRequestDataException occurred while processing request ", irde);
              response.sendErrorResponse(HttpServletResponse.SC_BAD_REQUEST, irde.toJSONString());
              return;
          }
          catch (ModelDefinitionException mde) {
               logger.log(Level.SEVERE, "ModelDefinitionException in while listing Resources for request : "
                        + request.getPathInfo(), mde);
               response.sendErrorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                        APIErrorCodes.Errors.INTERNAL_PROCESSING_ERROR);
               return;
          } catch (IOException ioe) {
               logger.log(Level.SEVERE, "IOException in while listing Resources for request : "
                        + request.getPathInfo(), ioe);
               response.sendErrorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                        APIErrorCodes.Errors.INTERNAL_PROCESSING_ERROR);
               return;
          } catch (SQLException sqle) {
               logger.log(Level.SEVERE, "SQLException in while listing Resources for request : "
                        + request.getPathInfo(), sqle);
               response.sendErrorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                        APIErrorCodes.Errors.INTERNAL_PROCESSING_ERROR);
               return;
          } finally {
               super.destroy();
          }
    }

    @Override
    protected void afterValidate() throws InvalidRequestDataException {
    }

    @Override
    protected void beforeValidate() throws InvalidRequestDataException {
    }

    /**
     * Runs only after init succeeds and before processRead; empty here so subclasses can add
     * checks.
     */
    protected void beforeRead() throws DataAccessException, InvalidRequestDataException {
    }

    /**
     * Both accessors receive the search criteria built in init, the request's paging and field
     * options and the time zone id, and write rows straight into the serializer.
     */
    protected void processRead(APIRequest request, APIResponse response)
             throws IOException, SQLException, DataAccessException, ModelDefinitionException {
          SerializerInterface jsonWriter = response.getSerializer();

          // A missing serializer raises DataAccessException before any status or header is set.
          if(jsonWriter==null) {
              logger.log(Level.SEVERE,"Null serializer found for request" + request.getPathInfo());
              throw new DataAccessException("Null serializer found");
          }

          // With cache=enable, the Expires header is cleared and then set to the current time plus
          // a fixed offset in milliseconds.
          if ("enable".equalsIgnoreCase((request.getParameter("cache")))) {
              response.setHeader("Expires",null);
              response.setDateHeader("Expires", System.currentTimeMillis() + 1209600000L);
          }
          response.setStatus(HttpServletResponse.SC_OK);
        // Multi-list resources use MultiListDataAccessor; others use ResourceDataAccessor, which
        // also gets the request's debug flag. Both paths close the serializer and the accessor in
        // finally, even when the read fails.
        if (super.getFilteredResource().getIsMultiList()) {
              MultiListDataAccessor db = new MultiListDataAccessor(super.getFilteredResource(), super.getConnection());

              try {
                  db.read(jsonWriter, super.getSearchCriteriaList(),
                          request.getFields(), request.getOrderBy(), request.getPage(),request.getLimit(),
                          request.isSearchById(),request.getAlias(),super.getTimeZoneId(),response);
              } finally {
                  jsonWriter.close();
                  db.close();
              }
        } else {
              ResourceDataAccessor db = new ResourceDataAccessor(super.getFilteredResource(), super.getConnection());

              try {
                  db.setDebug(request.isDebug());
                  db.read(jsonWriter, super.getSearchCriteriaList(),
                          request.getFields(), request.getOrderBy(), request.getPage(), request.getLimit(), request.isSearchById(),request.getAlias(),super.getTimeZoneId(),response);
              } finally {
                  jsonWriter.close();
                  db.close();
              }
        }
    }


    /**
     * Writes Content-Range as first-last/total with 1-based positions, clamping the last position
     * to totalRecords. Example: with a start position of 20 and limit 10, 25 records give
     * 21-25/25, because 30 exceeds 25, while 100 records give 21-30/100.
     */
    protected void setContentRange(int page, int limit, int totalRecords, APIResponse response) {
        int startPos = APIUtils.getStartPosition(page, limit);
        if(startPos+limit>totalRecords){
            limit = totalRecords;
        }else{
            limit = startPos+limit;
        }
        response.setHeader("Content-Range", (startPos + 1) + "-" + (limit) + "/" + totalRecords);
    }
}
