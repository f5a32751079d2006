/*
 * Prepares the shared per-request state that a concrete handler uses before doing its own work.
 * init opens the request connection, chosen by a company name lookup or by data contexts, and
 * builds a copy of the resource filtered by tenant. It then derives a write mode from the HTTP
 * method, parses the body into request data and loads save queries. For GET it builds search
 * criteria, and for PUT or DELETE it checks that the target records exist. Subclasses hook in
 * through beforeValidate and afterValidate and read the results through the getters. init reports
 * failures by sending an error response and returning false, so callers must stop on false and
 * call destroy to close the connection.
 */
package com.rennero.smart.api.handler;

import com.rennero.raymedi.common.util.SetupConfig;
import com.rennero.smart.api.core.APIRequest;
import com.rennero.smart.api.core.APIRequestData;
import com.rennero.smart.api.core.APIResponse;
import com.rennero.smart.api.core.APISearchHelper;
import com.rennero.smart.api.core.APIValidator;
import com.rennero.smart.api.db.ConnectionFactory;
import com.rennero.smart.api.db.DBUtils;
import com.rennero.smart.api.db.DataAccessException;
import com.rennero.smart.api.db.DataAccessor;
import com.rennero.smart.api.db.NamedPreparedStatement;
import com.rennero.smart.api.metamodel.InvalidRequestDataException;
import com.rennero.smart.api.metamodel.Join;
import com.rennero.smart.api.metamodel.JoinCondition;
import com.rennero.smart.api.metamodel.ModelDefinitionException;
import com.rennero.smart.api.metamodel.RequestData;
import com.rennero.smart.api.metamodel.RequestData.MODES;
import com.rennero.smart.api.metamodel.Resource;
import com.rennero.smart.api.metamodel.Search;
import com.rennero.smart.api.util.APIDefaults;
import com.rennero.smart.api.util.APIErrorCodes;
import com.rennero.smart.api.util.APIUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractRequestProcessor implements RequestProcessor {

    private static final Logger logger = Logger.getLogger("AbstractRequestProcessor.class");

    /**
     * Copy of the request's resource restricted to the tenant's vertical and market ids; GET's
     * $USERID substitution edits its root segment in place.
     */
    private transient Resource filteredResource;
    /**
     * Parsed request body; it stays null for GET because createRequestData runs only when a mode
     * was set.
     */
    private transient APIRequestData requestData;
    /**
     * Opened by initConnection during init and closed only by destroy; subclasses reach it through
     * getConnection.
     */
    private transient Connection connection;
    private transient String userId;
    /**
     * Set for POST, PUT and DELETE; null for GET and any other method.
     */
    private transient MODES mode;
    /**
     * Maps each QRY_TAG to its DML text, plus optional tag_PARAM and tag_CLASS_NAME entries, all
     * filled by loadSaveQueries.
     */
    private transient Map<String, String> saveQueries = new HashMap<String, String>();

    /**
     * Conditions handed to the reader; prepareSearchCriteria replaces it with a fresh list when
     * search parameters or default filters exist.
     */
    private List<Search> searchCriteriaList;

    /**
     * Stays null unless UTC handling is enabled in APIDefaults.
     */
    private String timeZoneId;

    public AbstractRequestProcessor() {
        this.searchCriteriaList = new ArrayList<Search>();
    }

    /**
     * The steps run in a fixed order: the connection comes first because the time zone lookup and
     * loadSaveQueries use it, and userId is read before createRequestData and the $USERID
     * substitutions need it. Returns true on success. On invalid data, model, data access or SQL
     * errors it sends an error response and returns false; the connection may already be open
     * then, so destroy must still run.
     */
    protected boolean init(APIRequest request, APIResponse response) {
        try {
            // Appends a UTF-8 charset to whatever content type the response already carries.
            response.setContentType(response.getContentType() + ";charset=UTF-8");
            response.setCharacterEncoding("UTF-8");

            // A non-empty connection name found for the company data context wins; otherwise the
            // request's data context is used, with the resource's own data context as fallback
            // inside initConnection.
            String connectionName = getConnectionName(request, request.getCompanyDataContext());
            if (!StringUtils.isEmpty(connectionName) || !StringUtils.isEmpty(connectionName)) {
                initConnection(request, connectionName, connectionName);
            } else {
                initConnection(request, request.getDataContext(), request.getResource().getDataContext());
            }

            userId = (String) request.getAttribute("LOGIN_ID");
            int mvId = APIUtils.getVerticalIdForTenant(request.getTenant());
            int mpId = APIUtils.getMarketIdForTenant(request.getTenant());

            filteredResource = Resource.createFilteredResource(request.getResource(), mvId, mpId);
            timeZoneId = APIDefaults.isUtcEnabled() ? APIDefaults.getTimeZoneProvider().getTimeZoneId(connection, request) : null;
            String method = request.getMethod();
            logger.log(Level.INFO, "Method" + method);
            // Only POST, PUT and DELETE map to a mode, so a GET never builds request data.
            if ("POST".equalsIgnoreCase(method)) {
                mode = MODES.CREATE;
            } else if ("PUT".equalsIgnoreCase(method)) {
                mode = MODES.UPDATE;
            } else if ("DELETE".equalsIgnoreCase(method)) {
                mode = MODES.DELETE;
            }

            if (mode != null) {
                requestData = createRequestData(filteredResource, request, mode);
            }

            // Runs for every method, including GET, keyed on the filtered resource id and the raw
            // HTTP method.
            loadSaveQueries(connection,filteredResource.getId(),request);

            beforeValidate();


            String method1 = request.getMethod();
            if ("GET".equalsIgnoreCase(method1)) {
                String fields[] = request.getFields();
                // The substituted root query stays in filteredResource, which the reader later
                // uses.
                if (filteredResource.getRootSegment().getQuery() != null && filteredResource.getRootSegment().getQuery().contains("$USERID")) {
                    filteredResource.getRootSegment().setQuery(filteredResource.getRootSegment().getQuery().replace("$USERID", getUserId()));
                }
                if (fields != null && fields.length > 0) {
                    // Fields and order-by are checked against the unfiltered request resource's
                    // root segment, not the filtered one.
                    APIValidator.validateFields(request.getResource().getRootSegment(), request.getFields());
                }

                // A by-id read uses only the first resource parameter and adds no default filters;
                // a missing or empty parameter array raises AssertionError, which none of the
                // catch blocks below handle.
                if (request.isSearchById()) {
                    if (request.getResourceParams() != null && request.getResourceParams().length != 0) {
                        searchCriteriaList.add(APISearchHelper.getSearchByIdCriteria(request.getResourceParams()[0], filteredResource));
                    } else {
                        throw new AssertionError("Null resource parameters passed to getIdSearchCriteriaList method");
                    }
                } else {
                    APIValidator.validateOrderBy(request.getResource().getRootSegment(), request.getOrderBy());
                    prepareSearchCriteria(filteredResource, request);
                }
            } else if ("PUT".equalsIgnoreCase(method1) || "DELETE".equalsIgnoreCase(method1)) {
                  // requestData is present here because both PUT and DELETE set a mode earlier.
                  validateRecordIds(requestData, filteredResource, request.getResourceId(), request.isBulkOperation());
            }
            afterValidate();
            return true;
        } catch (InvalidRequestDataException irde) {
            logger.log(Level.SEVERE, "InvalidRequestDataException occurred while processing request ", irde);
            response.sendErrorResponse(HttpServletResponse.SC_BAD_REQUEST, irde.toJSONString());
            return false;
        } catch (ModelDefinitionException mde) {
            logger.log(Level.SEVERE, "ModelDefinitionException occurred while processing request ", mde);
            response.sendErrorResponse(APIErrorCodes.Errors.INVALID_REQUEST_DATA);
            return false;
        } catch (DataAccessException dae) {
            response.sendErrorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, APIErrorCodes.Errors.INTERNAL_PROCESSING_ERROR);
            logger.log(Level.SEVERE, "DataAccessException occurred while processing request ", dae);
            return false;
        } catch (SQLException sqle) {
            response.sendErrorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, APIErrorCodes.Errors.INTERNAL_PROCESSING_ERROR);
            logger.log(Level.SEVERE, "SQL Exception occurred while processing request ", sqle);
            return false;
        }
    }

    /**
     * Reads rows for the company name ordered by finyear descending and keeps only the first, so
     * the newest entry wins. Returns an empty string when companyType is empty or no row matches,
     * which makes init fall back to data contexts. It uses its own tenant connection, closed in
     * finally, separate from the request connection.
     */
    private static String getConnectionName(APIRequest request, String companyType) throws DataAccessException, SQLException {
        Connection conn = null;
        ResultSet companyNameRSet = null;
        PreparedStatement companyNamesListPStmt = null;
        String connectionName = "";
        try {
            if (!StringUtils.isEmpty(companyType) || !StringUtils.isEmpty(companyType) ) {
                conn = ConnectionFactory.getDataSource().getConnection(APIUtils.getTenant((HttpServletRequest) request.getRequest()));
                companyNamesListPStmt = conn.prepareStatement("SELECT conn_name from wnow_companyList where cname = ? ORDER BY finyear DESC");
                companyNamesListPStmt.setString(1, companyType);
                companyNameRSet = companyNamesListPStmt.executeQuery();
                if (companyNameRSet.next()) {
                    connectionName =companyNameRSet.getString("conn_name");
                }
            }
        } finally {
            DBUtils.closeDBObjects(conn, companyNamesListPStmt, companyNameRSet);
        }
        return connectionName;
    }

    /**
     * Explicit parameters are added first and default filters after them, skipping any default
     * filter whose column a parameter already covers. Example: a parameter on column status and a
     * default filter on status leave only the parameter's condition. Each parameter's map key is
     * passed as the fourth argument to getSearchCriteria, while default filters always get AND.
     */
    private void prepareSearchCriteria(Resource filteredResource, APIRequest request) throws InvalidRequestDataException {
        Map<String, List<String>> searchParams = request.getSearchParams();
        List<String> defaultFilters = filteredResource.getDefaultFilter();
        boolean hasSearchParamters = searchParams != null && !searchParams.isEmpty();
        boolean hasDefaultFilters = defaultFilters != null && !defaultFilters.isEmpty();

        APIErrorCodes.Errors error = null;
        String invalidSearchParameters = "";
        List<String> excludedColumns = new ArrayList<String>();
        if (hasSearchParamters || hasDefaultFilters) {
            searchCriteriaList = new ArrayList<Search>();
        }
        // The break ends the inner loop after the first $USERID match, so only one condition per
        // join is rewritten.
        if(filteredResource.getRootSegment().getJoins() !=null){
            for(Join join : filteredResource.getRootSegment().getJoins()){
                for(JoinCondition joinCondition : join.getJoinConditions()){
                    if(!StringUtils.isEmpty(joinCondition.getWithValue())&& joinCondition.getWithValue().equalsIgnoreCase("$USERID")){
                        joinCondition.setWithValue(getUserId());
                        break;
                    }
                }
            }
        }
        if (hasSearchParamters) {
            Iterator it = searchParams.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                List<String> searchValues = searchParams.get(key);
                for (String searchValue : searchValues) {
                    Search search = APISearchHelper.getSearchCriteria(searchValue, filteredResource, APIDefaults.isUtcEnabled(), key);
                    // A value that fails to parse ends only the inner loop; other keys are still
                    // processed, and the exception is thrown after all keys, naming the last bad
                    // value seen.
                    if (search == null) {
                        error = APIErrorCodes.Errors.INVALID_SEARCH_PARAM;
                        invalidSearchParameters = "Field : " + searchValue;
                        break;
                    }
                    // Columns used by explicit parameters are collected so addFilterCriteria can
                    // skip default filters on them.
                    excludedColumns.add(search.getColumnName());
                    searchCriteriaList.add(search);
                }
            }
        }

        if (error != null) {
            throw new InvalidRequestDataException(error, "", invalidSearchParameters);
        }

        if (hasDefaultFilters) {
            for (String defaultFilter : defaultFilters) {
                // Only the first filter containing $USERID is rewritten: it is removed and its
                // substituted form appended, and the break leaves the loop right after the list
                // changes.
                if (defaultFilter.contains("$USERID")) {
                    defaultFilters.remove(defaultFilter);
                    defaultFilters.add(defaultFilter.replace("$USERID", getUserId()));
                    break;
                }
            }
            addFilterCriteria(filteredResource, defaultFilters, excludedColumns);
        }
    }

    /**
     * A default filter that fails to parse, returning null, is skipped without error, unlike an
     * explicit parameter.
     */
    private void addFilterCriteria(Resource filteredResource, List<String> defaultFilters, List<String> excludedColumns) {
        for (String defaultFilter : defaultFilters) {
            Search search = APISearchHelper.getSearchCriteria(defaultFilter, filteredResource, APIDefaults.isUtcEnabled(), "AND");
            if (search != null) {
                if (excludedColumns.isEmpty() || !excludedColumns.contains(search.getColumnName())) {
                    searchCriteriaList.add(search);
                }
            }
        }
    }

    /**
     * Called by init after search setup or record id checks, just before it returns true; an
     * InvalidRequestDataException thrown here becomes a 400 response.
     */
    protected abstract void afterValidate() throws InvalidRequestDataException;

    /**
     * Called by init after request data and save queries are loaded and before GET criteria or
     * PUT/DELETE id checks.
     */
    protected abstract void beforeValidate() throws InvalidRequestDataException;

    /**
     * Bulk requests must carry a list, as from a JSON array, and single requests a map, as from a
     * JSON object; the wrong shape shows up as ClassCastException and is turned into
     * JSON_ARRAY_EXPECTED or JSON_OBJECT_EXPECTED.
     */
    private APIRequestData createRequestData(Resource filteredResource, APIRequest request, MODES mode) throws InvalidRequestDataException, ModelDefinitionException {
        try {
            APIRequestData requestData;
            if (request.isBulkOperation()) {
                requestData = new APIRequestData(filteredResource, (List) request.getRawData(), mode, APIDefaults.isUtcEnabled(), userId);
            } else {
                requestData = new APIRequestData(filteredResource, (Map) request.getRawData(), mode, APIDefaults.isUtcEnabled(), userId);
            }
            return requestData;
        } catch (ClassCastException cce) {
            APIErrorCodes.Errors error = request.isBulkOperation() ? APIErrorCodes.Errors.JSON_ARRAY_EXPECTED
                    : APIErrorCodes.Errors.JSON_OBJECT_EXPECTED;
            throw new InvalidRequestDataException(error, cce);
        }
    }

    /**
     * With both contexts empty, the tenant's default connection is used; otherwise dataContext is
     * preferred and systemDataContext is used only when dataContext is empty. With a company
     * connection name, both arguments are that name.
     */
    private void initConnection(APIRequest request, String dataContext, String systemDataContext) throws SQLException {
        if (StringUtils.isEmpty(dataContext) && StringUtils.isEmpty(systemDataContext)) {
            this.connection = ConnectionFactory.getDataSource().getConnection(APIUtils.getTenant((HttpServletRequest) request.getRequest()));
        } else {
            String context = StringUtils.isEmpty(dataContext) ? systemDataContext : dataContext;
            this.connection = ConnectionFactory.getDataSource().getConnection(APIUtils.getTenant((HttpServletRequest) request.getRequest()), context);
        }
    }

    /**
     * Clears the field after closing, so getConnection returns null afterwards.
     */
    protected void destroy() {
        DBUtils.closeDBObjects(connection, null, null);
        this.connection = null;
    }

    public Resource getFilteredResource() {
        return filteredResource;
    }

    public APIRequestData getRequestData() {
        return requestData;
    }

    public Connection getConnection() {
        return connection;
    }

    public String getUserId() {
        return userId;
    }

    public Map<String, String> getSaveQueries() {
        return saveQueries;
    }

    public List<Search> getSearchCriteriaList() {
        return searchCriteriaList;
    }

    /**
     * For a single record, the body's id must match the id from the path. Each record's id is then
     * checked through its own DataAccessor, closed in finally, and the first id not found raises
     * INVALID_RECORD_ID.
     */
    private void validateRecordIds(APIRequestData requestData, Resource filteredResource,  String resourceId, boolean bulkOperation)
            throws InvalidRequestDataException, DataAccessException {

        if (!bulkOperation) {
            APIValidator.validateRequestId(requestData.getRequestDataList().get(0),filteredResource.getRootSegment().getIdAttribute().getName(), resourceId);
        }

        for (RequestData data : requestData) {
            String keyValue = data.get(filteredResource.getRootSegment().getIdAttribute().getName()).toString();
            DataAccessor dao = new DataAccessor(filteredResource.getRootSegment(), getConnection());
            try {
                if (!dao.recordExists(keyValue))
                    throw new InvalidRequestDataException(APIErrorCodes.Errors.INVALID_RECORD_ID);
            } finally {
                dao.close();
            }
        }
    }


    /**
     * Selects rows for the resource whose OPERATION_TYPE contains the method, so a PUT uses the
     * pattern %PUT%, and whose PRODUCT_TYPE is the configured product name without its WR- prefix
     * or COMMON. A later row with the same QRY_TAG overwrites an earlier one. SQL errors are
     * rethrown as DataAccessException, and only the result set and statement are closed, since
     * init owns the connection.
     */
    private void   loadSaveQueries(Connection con, String resourceID, APIRequest request) throws DataAccessException {
          NamedPreparedStatement npstmt=null;
          ResultSet rs=null;
          Map<String, Object> parameterMap = new HashMap<String, Object>();

        try{
                parameterMap.put("resourceName", resourceID);
                parameterMap.put("operationType", "%"+request.getMethod()+"%");
                parameterMap.put("productType",SetupConfig.PRODUCT_NAME.replaceAll("WR-",""));

                npstmt=new NamedPreparedStatement(con,"select QRY_TAG,DML_QUERY,QUERY_PARAM,CLASS_NAME from smart_api_save_qry where" +
                    " RESOURCE_NAME = :resourceName and OPERATION_TYPE like :operationType and (PRODUCT_TYPE = :productType or PRODUCT_TYPE ='COMMON')");

                rs=DBUtils.executeQuery(npstmt,parameterMap);

                while (rs.next()) {
                    String qry_tag=rs.getString("QRY_TAG");
                    saveQueries.put(qry_tag, rs.getString("DML_QUERY"));
                    String query_param=rs.getString("QUERY_PARAM");
                    if(query_param!=null && query_param.length()>0){
                      saveQueries.put(qry_tag+"_PARAM",query_param);
                    }
                    String class_name=rs.getString("CLASS_NAME");
                    if(class_name!=null && class_name.length()>0){
                      saveQueries.put(qry_tag+"_CLASS_NAME",class_name);
                    }
                }
            logger.log(Level.INFO,"saveQueires==>"+saveQueries);
        } catch (SQLException sqle) {
            throw new DataAccessException("Exception while setSaveQueires :", sqle);
        }   finally{
           DBUtils.closeResultSet(rs);
           DBUtils.closeStatement(npstmt);
        }
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    public boolean isUtcEnabled() {
        return APIDefaults.isUtcEnabled();
    }

    public MODES getMode() {
        return mode;
    }
}
