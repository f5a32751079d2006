package com.rennero.qsr.handler;

import com.rennero.qsr.util.QSRCommonUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.smart.api.core.APIRequest;
import com.rennero.smart.api.db.DBUtils;
import com.rennero.smart.api.db.DataAccessException;
import com.rennero.smart.api.db.DataAccessor;
import com.rennero.smart.api.db.NamedPreparedStatement;
import com.rennero.smart.api.metamodel.Attribute;
import com.rennero.smart.api.metamodel.ModelDefinitionException;
import com.rennero.smart.api.metamodel.Order;
import com.rennero.smart.api.metamodel.Resource;
import com.rennero.smart.api.metamodel.Search;
import com.rennero.smart.api.metamodel.Segment;
import com.rennero.smart.api.querygenerator.QueryGenerationException;
import com.rennero.smart.api.serializer.SerializerInterface;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * This {@code LocationDataAccessor} Dynamic query builder class
 * Generates query on the basis of the end point (resource) discovered during request parsing - for get requests.
 */
public class LocationDataAccessor {

    private static final Logger LOGGER = Logger.getLogger("LocationDataAccessor.class");
    private final transient Map<String, DataAccessor> daCache;
    private static final Pattern PATTERN_LITERAL_DOT = Pattern.compile("\\.");
    private static final String DOT_REPLACE = ".";
    private static final String BACK_QUOTE = "";
    private static final String SELECT = "SELECT ";
    private static final String WHERE = " WHERE ";
    private static final String ORDER_BY = " ORDER BY ";
    private static final String AND = " AND ";
    private static final String LIMIT = " LIMIT ";

    private static final String ROW_COUNT = "row_count";
    private static final String COUNT = " count(0) ";
    private static final String ROW_NUMBER = " ROW_NUMBER() ";
    private static final String OVER = " OVER ";
    private static final String ROW_NUMBER_ALIAS = " RN ";
    private static final String QUERY_RESULT = " QR ";
    private static final String LESSER_THAN = " < ";
    private static final String GREATER_THAN = " > ";
    private static final String L_PARENTHESIS = " (";
    private static final String R_PARENTHESIS = ") ";
    private static final String STAR = " * ";
    private static final String FROM = " FROM ";
    private static final String ID = "id";
    private static final String COLON = ":";
    private static final String SINGLE_SPACE = " ";
    private static final String COMMA = ", ";
    private static final String AS = " AS ";
    private static final String DOT = ".";
    private static final String LOCATION_ID = "locationId";
    private static final String USER_ID = "userId";
    private static final String RECEIPT_TEMPLATES = "receiptTemplate";
    private static final String REGISTERS = "registers";

    private static final int DEFAULT_SB_SIZE = 100;
    private final transient Resource resource;
    private final transient Connection conn;
    private String userId;

    private static final String LOCATIONS = "locations";
    private Map<String, NamedPreparedStatement> statementMap = new HashMap<String, NamedPreparedStatement>();
     
    private static final boolean isMySQL = ConnectionUtil.getDatabaseTypeName().equalsIgnoreCase("MYSQL");

    /**
     * Joining on distinct userId and companyId pairs gives each organization one row per user,
     * even when vw_User_Location lists a pair more than once. The query ends after the join with
     * no WHERE; getWhereClause supplies the keyword or the connector.
     */
    private static final String LOCATION_QUERY = "SELECT  Vw_Organizations.ID as id,Vw_Organizations.name as name, address, "
                                                 + "countryName, countryCode, city, phone, pinCode as postalCode, "
                                                 + "parentLocation, businessType, invoicePrefix, invoiceNo, refundNo, "
                                                 + "taxId, currencySymbol, contact, logoUrl, status, orderRecallStatus, "
                                                 + "transferOutTaxBasedOn, taxAreaId,vw_organizations.companyId as licenseId,"
                                                 + "timeZone, offset, gstNo, aadharNo, stateCode,Vw_Organizations.createdDate as createdAt,"
                                                 + "Vw_Organizations.updatedDate as updatedAt, state, panNo, isUnionTerritory, "
                                                 + "taxType, bankName, bankAccountNo, ifscCode,vw_organizations.syncTS as syncTS, "
                                                 + "brnNo, email, allowLoyalty from vw_organizations inner join  (select userId,companyId "
                                                 + "from vw_User_Location GROUP BY userId,companyId) user_locations on "
                                                 + "user_locations.companyId = vw_organizations.id ";

    /**
     * :locationId is bound by name from getReceiptTemplateSegmentData.
     */
    private static final String RECEIPT_TEMPLATE_QUERY = "SELECT  location_templates.ID as autoId,TEMPLATE_ID as id,NAME as name,LOCATION_ID "
                                                         + "as locationId,PROFILE_TYPE as type,TEMPLATE_URL as url,IMAGE_URL as imageUrl,"
                                                                + "DESCRIPTION as description,location_templates.CREATED_DT as createdAt,"
                                                                + "location_templates.UPDATED_DT as updatedAt,location_templates.SYNC_TS as syncTS  "
                                                                + "from LOCATION_TEMPLATES where LOCATION_ID = "
                                                                        + ":locationId ";

    private static final String REGISTER_QUERY = "select counter_name.ID as id,CN_CTR_DESC as name,CN_ACTIVE as status,CN_LOCAID as locationId,CM_NAME as locationName,"
                                                        + "INV_PREFIX as invoicePrefix,INV_SUFFIX as invoiceSuffix,INV_SEQUENCE as invoiceSequence,"
                                                        + "REFUND_SEQUENCE as refundSequence,ORDER_SEQUENCE as advanceOrderSequence,START_INVOICE_SEQUENCE as startingInvoiceSequence,"
                                                        + "START_REFUND_SEQUENCE as startingRefundSequence,START_ORDER_SEQUENCE as startingAdvanceOrderSequence,"
                                                        + "RESET_SEQUENCE_CONFIG as billSequenceConfigValue,START_TOKEN_SEQUENCE as startingTokenSequence,TOKEN_SEQUENCE as tokenSequence,"
                                                        + "RESET_TOKEN_LIMIT as resetTokenLimit,REGISTER_KEY as registerKey,CN_CREATED_DATE as createdAt,"
                                                        + "CN_EDIT_DATE as updatedAt,counter_name.SYNC_TS as syncTS  from counter_name "
                                                        + "inner join chain_master on chain_master.id ="
                                                                + " CN_LOCAID where cn_locaid = :locationId";
    

    /**
     * DataAccessor is responsible for executing the read query.
     *
     * @param resource    - end point requested by the client
     * @param conn        - JDBC connection
     * @param userId
     */
    public LocationDataAccessor(Resource resource, Connection conn, String userId) {
        this.resource = resource;
        this.conn = conn;
        this.daCache = new HashMap<String, DataAccessor>(resource.getSegments().size() + 1);
        this.userId = userId;
    }

    /**
     * Reads attributes of organizations, which includes licenses and a location (Store) is part of
     * This will be parent segment and receipt templates will be associated with this.
     *
     * @param request - API request object
     *
     * @return
     *
     * @throws DataAccessException
     */
    public ResultSet getParentSegmentData(APIRequest request, Connection connection, List<Search> searchCriteriaList,
                                           String userId) 
                                           throws DataAccessException, ModelDefinitionException, SQLException{
        try {
            StringBuilder constructWhereQuery = new StringBuilder(DEFAULT_SB_SIZE);
            constructWhereQuery.append(" user_locations.userid = " + COLON + USER_ID);
            
            NamedPreparedStatement namedPreparedStatement = null;
            String query = generateQuery(this.resource, searchCriteriaList,
                                         request.getFields(), request.getLimit(), request.getPage(), request.getOrderBy(), constructWhereQuery.toString());
            LOGGER.log(Level.INFO, "query details ::::" + query);  
            // Only the first call on this accessor prepares a statement. Later calls reuse the
            // cached one, so the query just generated is used only while the cache is empty. Later
            // search criteria, fields, paging and order are bound against the SQL of the first
            // call.
            if(statementMap.get(LOCATIONS) == null) {
                namedPreparedStatement = new NamedPreparedStatement(connection, query);
                statementMap.put(LOCATIONS, namedPreparedStatement);
            }
            // searchCriteriaList must not be null here, since prepareParams iterates it. The
            // userId is put after the search values, so it replaces any search value whose key is
            // also userId.
            Map<String, Object> params = prepareParams(searchCriteriaList);
            // Binds the userId argument, not the field set by the constructor.
            params.put(USER_ID, userId);
            return QSRCommonUtil.getResultSet(statementMap.get(LOCATIONS), params);           
        } catch (QueryGenerationException qge) {
            throw new SQLException("problem in query generation" , qge);
        }
    }

    /**
     * Writes the child segments of a location to the serializer.
     */
    public void readChildSegmentData(SerializerInterface serializer, Connection connection, int locationId, LocationDataAccessor locationDataAccess,
                                     String timeZoneId, List<Segment> segment)
            throws SQLException, IOException {
        for(Segment segment1 : segment) {
            ResultSet childRS = null;
            try {
                serializer.writeSegmentStart(segment1.getName(), true);
                if (RECEIPT_TEMPLATES.equals(segment1.getName())) {
                    childRS = getReceiptTemplateSegmentData(connection, locationId);
                }
                // Segments other than receiptTemplate get no result set and are written as an
                // empty segment, with only a start and an end.
                boolean hasRecords = childRS != null && childRS.next();
                if (hasRecords) {
                    while (hasRecords) {
                        serializer.writeRecord(childRS, segment1, timeZoneId);
                        hasRecords = childRS.next();
                    }
                }
                serializer.writeSegmentEnd(segment1.getName(), true);
            } finally {
                // Closes only the result set. The statement stays cached in statementMap and is
                // reused for the next location.
                DBUtils.closeResultSet(childRS);
            }
        }
    }

    /**
     * Gets receipt templates of a location.
     *
     * @param connection - JDBC connection
     * @param locationId - Location ID / Store ID
     *
     * @return ResultSet
     *
     * @throws SQLException
     */
    public ResultSet getReceiptTemplateSegmentData(Connection connection, int locationId) throws SQLException{
        Map<String, Object> params = new HashMap<String, Object>(1);
        params.put(LOCATION_ID, locationId);
        NamedPreparedStatement namedPreparedStatement = null;
        // Prepared once per accessor and executed again for each locationId.
        if (statementMap.get(RECEIPT_TEMPLATES) == null){
            namedPreparedStatement = new NamedPreparedStatement(connection, RECEIPT_TEMPLATE_QUERY);
            statementMap.put(RECEIPT_TEMPLATES, namedPreparedStatement);
        }
         return QSRCommonUtil.getResultSet(statementMap.get(RECEIPT_TEMPLATES), params);           

    }
    
    /**
     * prepare paramMap
     * @param searchCriteriaList
     * @return 
     */
    private static Map<String, Object> prepareParams(List<Search> searchCriteriaList) {
        // A later criterion with the same key replaces the earlier value, so duplicate keys carry
        // only the last value.
        Map<String, Object> params = new HashMap<String, Object>(searchCriteriaList.size());
        for (Search search : searchCriteriaList) {
            params.put(search.getKey(), search.getValue());
        }
        return params;
    }

    /**
     * Gets the database equivalent of the field passed and also appends the quotes if applicable.
     * The field can be a key or column name or table name.
     *
     * @param name - key or column name or table name passed in the Field names of the request
     *
     * @return - returns DB equivalent field name
     */
    private static String toDBName(String name) {
        if (StringUtils.isEmpty(name)) {
            return BACK_QUOTE;
        }
        // Dots in the name are kept, so a qualified table.column passes through as one name
        // wrapped in BACK_QUOTE.
        StringBuilder dbName = new StringBuilder(DEFAULT_SB_SIZE);
        dbName.append(BACK_QUOTE)
                .append(PATTERN_LITERAL_DOT.matcher(name).replaceAll(DOT_REPLACE)).append(BACK_QUOTE);
        return dbName.toString();
    }

    /**
     * Gets the where qualifiers for the list of search criteria passed
     *
     * @param searchCriteriaList - search criteria conditions
     *
     * @return - guery segment that specifies the where condition.
     */
    private static String getWhereClause(List<Search> searchCriteriaList) {
        StringBuilder whereClause = new StringBuilder(DEFAULT_SB_SIZE);
        List<String> whereList = new ArrayList<String>(10);

        // Each criterion becomes table.column, then the operator as given, then a named parameter
        // :key. The value is bound later from prepareParams under the same key, so the keys must
        // match. Criteria are joined with AND.
        if (searchCriteriaList != null && !searchCriteriaList.isEmpty()) {
            for (Search search : searchCriteriaList) {
                whereList.add(toDBName(search.getTableName()) + DOT
                        + toDBName(search.getColumnName()) + search.getOperator() + COLON + search.getKey());
            }
        }
        if (whereList.size() > 0) {
            whereClause.append(WHERE).append(StringUtils.join(whereList.toArray(), AND)).toString();
        }
        
        // Appended even when there are no criteria, so the returned clause is never empty and
        // always ends with a connector.
        whereClause.append(getWhereCond(whereClause));
        
        return whereClause.toString();
    }
    
    /**
     * Returns only a connector: " and " after existing criteria, otherwise " Where ". Callers must
     * append a condition right after it, which here is always the user_locations.userid check.
     * Example: with no criteria the result is " Where  user_locations.userid = :userId". With one
     * criterion t.c and operator = it is " WHERE t.c=:k and  user_locations.userid = :userId".
     */
    private static String getWhereCond(StringBuilder whereClause) {
        String whereCondition = "";
        if(whereClause.length() > 0) {
            whereCondition = " and " + whereCondition;
        } else {
            whereCondition = " Where " + whereCondition;
        }
        
        return whereCondition;
    }

    /**
     * Gets the having qualifiers for the list of search criteria passed
     *
     * @param searchCriteriaList - search criteria conditions
     *
     * @return - guery segment that specifies the having condition.
     */
    private static String getHavingClause(List<Search> searchCriteriaList) {
        StringBuilder havingClause = new StringBuilder(DEFAULT_SB_SIZE);
        List<String> havingList = new ArrayList<String>(10);
        
        if (searchCriteriaList != null && !searchCriteriaList.isEmpty()) {
            if (havingList.size() > 0) {
                return havingClause.append(" HAVING").append(StringUtils.join(havingList.toArray(), AND)).toString();
            } else {
                return havingClause.toString();
            }
        }
        
        return havingClause.toString();
    }
    /**
     * Generates the query for reading location/store, using the end points and query params passed in the
     *
     * @param resource           - end point requested by the client
     * @param searchCriteriaList - search criteria
     * @param fields             - client provided fields
     * @param limit              - client provided limit
     * @param page               - client provided page
     * @param orderBy            - client provided order by
     * @param wherequery         - user condition appended to the location query
     *
     * @return - the select query for reading locations
     *
     * @throws ModelDefinitionException - if there are inconsistent definitions in the model.
     * @throws SQLException             - if there are errors processing and field requirements or inconsistent
     *                                  condition functions.
     */
    private static String generateQuery(Resource resource, List<Search> searchCriteriaList, String[] fields, int limit,
                                        int page, String orderBy, String wherequery)
                                        throws ModelDefinitionException, SQLException, QueryGenerationException {
        StringBuilder query = new StringBuilder(DEFAULT_SB_SIZE);
        StringBuilder result = new StringBuilder(DEFAULT_SB_SIZE * 5);
        boolean isFieldsNull = (fields == null);
        if(isFieldsNull) {
            // query hard coding due to the table names
            resource.getRootSegment().setTableName("vw_organizations");
            query.append(LOCATION_QUERY + getWhereClause(searchCriteriaList) +  wherequery); 
        } else {
            query.append(generateQuery(resource.getRootSegment(), searchCriteriaList, fields));           
        }
        // The query is wrapped for paging only when limit is positive. Zero or a negative limit
        // returns every matching row, with no ORDER BY.
        result.append(limit > 0
                    ? getOrderAndLimitClause(resource.getRootSegment(), query.toString(), orderBy, page, limit)
                    : query.toString());
        return result.toString();
    }
    
    /**
     * Generates the query for reading the given segment with the requested fields.
     *
     * @param segment            - segment to read
     * @param searchCriteriaList - search criteria
     * @param fields             - client provided fields
     *
     * @return - the select query for reading the segment
     *
     * @throws ModelDefinitionException - if there are inconsistent definitions in the model.
     * @throws SQLException             - if there are errors processing and field requirements or inconsistent
     *                                  condition functions.
     */
    private static String generateQuery(Segment segment, List<Search> searchCriteriaList, String[] fields)
                                        throws ModelDefinitionException, SQLException {
        String[] fieldsToShow = segment.getAttributeNamesToShow(fields);
        List fieldsToShowList = Arrays.asList(fieldsToShow);
        List fieldsToShowLists = new ArrayList<String>();
        for (Object s : fieldsToShowList) {
            fieldsToShowLists.add((String) s);
        }

        // id is forced into the select list and the GROUP BY, since default paging orders by it.
        if (!fieldsToShowLists.contains(ID)) {
            fieldsToShowLists.add(ID);
        }
        fieldsToShow = (String[]) fieldsToShowLists.toArray(new String[fieldsToShowLists.size()]);

        LOGGER.log(Level.INFO, "fieldsToShow   : " + StringUtils.join(fieldsToShow, ","));

        StringBuilder query = new StringBuilder(DEFAULT_SB_SIZE);
        try {
            query.append(SELECT);
            query.append(getFields(segment, fieldsToShow, true));
            // Same join as LOCATION_QUERY. The where clause built here ends with a connector, and
            // the user condition follows it directly.
            query.append(FROM + "vw_organizations inner join (select userId,companyId from vw_User_Location GROUP BY userId,companyId) user_locations on user_locations.companyId = vw_organizations.id ");
            query.append(getWhereClause(searchCriteriaList) + " user_locations.userid = " + COLON + USER_ID);
            fieldsToShow = (String[]) fieldsToShowLists.toArray(new String[fieldsToShowLists.size()]);
            // The GROUP BY repeats the select columns without their aliases. Both lists come from
            // fieldsToShow and must stay in step.
            query.append(" GROUP BY " + getFields(segment, fieldsToShow, false) 
                            + getHavingClause(searchCriteriaList));           
        } catch (QueryGenerationException qge) {
            throw new SQLException("problem in query generation" , qge);
        }

        return query.toString();
    }

    /**
     * Gets the order by and limit clauses combined, using ROW_NUMBER based pagination.
     *
     * @param segment - child / parent segment, for which the order by clause is generated
     * @param query   - select query upon which the clause should be added.
     * @param orderBy - client provided order by
     * @param page    - client provided page number - for record pagination
     * @param limit   - client provided limit count - for record pagination
     *
     * @return - order by and limit clause combined
     *
     * @throws QueryGenerationException - if there are inconsistent definitions in the JSON file.
     */
    
    private static String getOrderAndLimitClause(Segment segment, String query, String orderBy, int page, int limit)
                                                 throws QueryGenerationException, SQLException {
        StringBuilder retQuery = new StringBuilder(DEFAULT_SB_SIZE);
        // Pagination keeps rows whose ROW_NUMBER lies strictly between start and end. Example:
        // page 3 with limit 10 gives start 20 and end 31, so rows 21 to 30 are kept. Page 0 or 1
        // starts at 0 and keeps rows 1 to 10.
        int startPosition  = getStartPosition(page, limit);
        int endPosition = startPosition + limit + 1;
        // With no orderBy the rows are numbered by the id attribute, which the field-based query
        // always adds to its select list.
        String requiredOrder = StringUtils.isEmpty(orderBy) ? ID : orderBy;
        //for oracle
        retQuery.append(SELECT).append(STAR).
                append(FROM).
                append(L_PARENTHESIS).
                append(SELECT).append(ROW_NUMBER).append(OVER).append(L_PARENTHESIS).
                append(ORDER_BY).
                append(getOrderByFields(segment,  requiredOrder)).append(R_PARENTHESIS).
                append(AS).append(ROW_NUMBER_ALIAS).append(COMMA);
        // Drops the first "SELECT " so the ROW_NUMBER column can be spliced in ahead of the
        // original select list inside the derived table QR. replaceFirst removes the first
        // occurrence wherever it is, so the inner query must start with that text.
        String qry = query.replaceFirst(SELECT , "");
        retQuery.append(qry).
                append(R_PARENTHESIS).append(QUERY_RESULT).
                append(WHERE).append(ROW_NUMBER_ALIAS).append(GREATER_THAN).append(startPosition).append(AND).
                append(ROW_NUMBER_ALIAS).append(LESSER_THAN).append(endPosition).append(ORDER_BY).
                append(ROW_NUMBER_ALIAS);
        
        return retQuery.toString();
    }

    /**
     * Gets the order by clause.
     *
     * @param segment - child / parent segment, for which the order by clause is generated
     * @param orderBy - client provided field to be order by clause
     *
     * @return returns the order by clause for the child segment and the fields specified.
     *
     * @throws SQLException - if the order by attributes cannot be resolved.
     */
    private static String getOrderByClause(Segment segment, String orderBy) throws SQLException {
        StringBuilder orderClause = new StringBuilder(DEFAULT_SB_SIZE);
        if (!StringUtils.isEmpty(orderBy)) {
            orderClause.append(ORDER_BY).append(getOrderByFields(segment, orderBy));
        }
        return orderClause.toString();
    }

    /**
     * gets the start position to be used for organizing the query parsing.
     *
     * @param page  - client reequested page - record pagination
     * @param limit - client suggested limit count - record pagination
     *
     * @return - gets the start record number.
     */
    private static int getStartPosition(int page, int limit) {
        // Pages below 2, including 0 and negatives, all start at the first record.
        return (page < 2) ? 0 : ((page - 1) * limit);
    }

    /**
     * Used for adding the order by fields to the order by clause.
     *
     * @param segment - parent / child segment for which the order by clause is generated.
     * @param orderBy - client suggested order by field
     *
     * @return - gets the order by fields and returns a string representing those
     *
     * @throws SQLException - if the order by attributes cannot be resolved.
     */
    private static String getOrderByFields(Segment segment, String orderBy) throws SQLException {
        StringBuilder orderByClause = new StringBuilder(DEFAULT_SB_SIZE);
        Attribute[] attributes;
        List<String> orderColumns = new ArrayList<String>();
        Order order;
        try {
            if (!StringUtils.isEmpty(orderBy)) {
                order = Order.getOrder(orderBy);
                attributes = segment.getAttributesByName(order.getFields(), false);
                if (attributes != null && attributes.length > 0) {
                    for (Attribute attribute : attributes) {
                        // Attributes without their own table name are qualified with the segment's
                        // table name.
                        orderColumns.add(getColumnName(segment.getTableName(), attribute.getTableName(),
                                                       attribute.getColumnName()));
                    }
                    orderByClause.append(StringUtils.join(orderColumns.toArray(), COMMA));
                    // The order type is appended once after the whole column list, so in SQL it
                    // applies only to the last column. Earlier columns use the database default
                    // direction.
                    if (!StringUtils.isEmpty(order.getOrderType())) {
                        orderByClause.append(SINGLE_SPACE).append(order.getOrderType());
                    }
                }
            }
        } catch (ModelDefinitionException mex) {
            throw new SQLException("Unable to get attributes by names ", mex);
        }
        return orderByClause.toString();
    }

    /**
     * Gets the quoted Table name and the column name, for passing to where clause.
     *
     * @param segmentTableName - segment table name
     * @param attrTableName    - attribute table name
     * @param attrColumnName   - attribute column name
     *
     * @return - the column name 
     */
    private static String getColumnName(String segmentTableName, String attrTableName, String attrColumnName) {
        return toDBName(
                (StringUtils.isEmpty(attrTableName) ? segmentTableName : attrTableName)
                        + DOT + attrColumnName);
    }

    /**
     * Gets the Total count of records in the segment.
     *
     * @param searchParams - search criteria
     * @param segment      - child /parent segment for which count is obtained
     * @param connection   - JDBC connection
     *
     * @return - The record count.
     *
     * @throws DataAccessException - when the query generation or execution has errors.
     */
    public static int getCount(List<Search> searchParams, Segment segment, Connection connection, String userId) throws DataAccessException {
        // Unlike the cached statements, the count statement is built on each call and closed in
        // finally.
        NamedPreparedStatement countStatement = null;
        ResultSet countRs = null;
        int count = 0;

        try {
            String countQuery = getCountQuery(segment, searchParams, userId);

            countStatement = new NamedPreparedStatement(connection, countQuery);

            Map<String, Object> countParams = new HashMap<String, Object>(1);
            // Null search params are allowed here and add no parameters. userId is put last, so it
            // overrides any search key named userId.
            if (searchParams != null) {
                countParams.putAll(prepareParams(searchParams));
            }
            countParams.put(USER_ID, userId);
            countRs = QSRCommonUtil.getResultSet(countStatement, countParams);
            // If no row comes back, the count stays 0.
            if (countRs.next()) {
                count = countRs.getInt(ROW_COUNT);
            }
        } catch (QueryGenerationException qex) {
            throw new DataAccessException("Get count Query generation Failed for segment " + segment.getName(), qex);
        } catch (SQLException sx) {
            throw new DataAccessException(
                    "Exception occurred while generating executing get count query",
                    DBUtils.getAPIErrorCode(sx), sx);
        } finally {
            DBUtils.closeResultSet(countRs);
            DBUtils.closeStatement(countStatement);
        }

        return count;
    }

    /**
     * Generates the count query from the search criteria.
     *
     * @param segment            - parent segment (resource)
     * @param searchCriteriaList - search criteria specified by user
     *
     * @return the read query
     * @throws QueryGenerationException
     */
    public static String getCountQuery(Segment segment, List<Search> searchCriteriaList, String userId)
                                       throws QueryGenerationException {
        // A null segment is rejected, although the query text built below does not depend on the
        // segment.
        if (segment == null) {
            throw new QueryGenerationException("Found null segment to for generating count queries ");
        }

        StringBuilder query = new StringBuilder(DEFAULT_SB_SIZE);
        query.append(SELECT).
                append(COUNT).
                append(AS).append(ROW_COUNT);
        // The filtered location select is wrapped as the derived table cnt so that count(0) counts
        // its rows. The result is read back through the row_count alias.
        query.append(" From (Select vw_organizations.id FROM vw_organizations inner join (select userId,companyId from vw_User_Location GROUP BY userId,companyId) user_locations on user_locations.companyId = vw_organizations.id ");
        query.append(getWhereClause(searchCriteriaList) + " user_locations.userid = " + COLON + USER_ID);
        query.append(getHavingClause(searchCriteriaList) + ") cnt ");
        LOGGER.log(Level.INFO, "get count query " + query.toString());
        return query.toString();
    }

    /**
     * Gets the total of pages for records.
     *
     * @param totalRecords - total records count - retrieved earlier
     * @param limit        - limit count
     *
     * @return - the page count.
     */
    public static int getTotalPages(int totalRecords, int limit) {
        // Rounds up, so a partial last page counts as a page. Example: 25 records at limit 10
        // gives 3 pages. A limit of 0 yields Integer.MAX_VALUE for a positive total and 0 when
        // totalRecords is also 0.
        double totalPages = (totalRecords + 0.0) / (limit + 0.0);
        return (int) Math.ceil(totalPages);
    }

    /**
     * For the given attributes, gets the constructed field statement.
     *
     * @param segment - current segment for which the field statement is constructed
     * @param fields  - attributes to be projected out of the query
     *
     * @return gets the field statement that needs to  be  part of the select query.
     */
    private static String getFields(Segment segment, String[] fields, boolean isAliasReq)
                                     throws QueryGenerationException {
        String fieldStatement;
        // A segment with no attributes is rejected rather than yielding an empty select list.
        if (segment.getAttributes() != null && !segment.getAttributes().isEmpty()) {
            String[] columns = filterColumns(segment, fields, isAliasReq);
            fieldStatement = StringUtils.join(columns, COMMA);
        } else {
            throw new QueryGenerationException("Null or empty attribute list passed to getFields method");
        }
        return fieldStatement;
    }

    /**
     * filter the colmns to be returned based on the fields requested for.
     *
     * @param segment - current segment
     * @param fields  - fields requested
     *
     * @return - list of fields
     * @throws QueryGenerationException
     */
    private static String[] filterColumns(Segment segment, String[] fields, boolean isAliasReq)
                                          throws QueryGenerationException {
        List<String> columns = new ArrayList<String>(10);
        Attribute attr;
        // Requested names that are associations are skipped and produce no column. Any other
        // unknown name aborts query generation.
        for (String field : fields) {
            attr = segment.getAttributeByName(field);
            if (attr != null) {
                columns.add(isAliasReq ? getColumnName(segment.getTableName(), attr.getTableName(), attr.getColumnName(), attr.getName()) : getColumnName(segment.getTableName(), attr.getTableName(), attr.getColumnName()));
            } else if (!segment.isAssociationName(field)) {
                throw new QueryGenerationException("Attribute / Association not found for field : " + field);
            }
        }
        return columns.toArray(new String[columns.size()]);
    }

    /**
     * Gets the column name wty database equivalent of table name, attribute column name and alias name
     * for the client requested field. Table attributes appear in the result set by key names
     *
     * @param segmentTableName - Segment table name
     * @param attrTableName    - table name
     * @param attrColumnName   - attribute name
     *
     * @return gets the required column name
     */
    private static String getColumnName(String segmentTableName, String attrTableName, String attrColumnName,
                                        String attrName) {
        // The alias makes each column appear in the result set under its attribute name rather
        // than its column name.
        return toDBName(
                (StringUtils.isEmpty(attrTableName) ? segmentTableName : attrTableName)
                        + DOT + attrColumnName)
                + AS + attrName;
    }

    /**
     * Returns the map held by this accessor itself, not a copy. This class never closes the
     * statements stored in it.
     */
    public Map<String, NamedPreparedStatement> getStatementMap() {
        return statementMap;
    }
}
