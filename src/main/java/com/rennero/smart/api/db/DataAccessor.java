/*
 * Runs the SQL for one segment over one JDBC connection: row counts, existence checks, reads of
 * top-level rows and of child rows tied to a parent row, and inserts and updates, either one
 * record or a list. Queries come from a QueryGenerator chosen by the connection's database type.
 * Most statements are kept in a per-instance map keyed by segment name and mode so later calls
 * reuse them, and key generators are cached the same way per segment attribute. close() releases
 * every cached statement and key generator, so it must be called once the accessor is no longer
 * needed; the connection itself is not closed here. SQL errors on insert or update whose message
 * contains a unique attribute's value become InvalidRequestDataException, and the other failures
 * are wrapped in DataAccessException.
 */
package com.rennero.smart.api.db;

import com.rennero.smart.api.metamodel.Association;
import com.rennero.smart.api.metamodel.Attribute;
import com.rennero.smart.api.metamodel.ForeignKey;
import com.rennero.smart.api.metamodel.InvalidRequestDataException;
import com.rennero.smart.api.metamodel.ModelDefinitionException;
import com.rennero.smart.api.metamodel.RequestData;
import com.rennero.smart.api.metamodel.Search;
import com.rennero.smart.api.metamodel.Segment;
import com.rennero.smart.api.querygenerator.QueryGenerationException;
import com.rennero.smart.api.querygenerator.QueryGenerator;
import com.rennero.smart.api.querygenerator.QueryGeneratorFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class DataAccessor {

    private static final Logger LOGGER = Logger.getLogger("DataAccessor.class");
    private final transient Segment segment;
    private final transient QueryGenerator queryGenerator;
    private final transient Connection connection;
    /**
     * The two-argument constructor fixes this to "CREATE"; it is passed to the cached read and
     * exists statements.
     */
    private final transient String operation;
    /**
     * Shared by all methods of this accessor, holding each statement until close().
     */
    private final transient Map<String, NamedPreparedStatement> statements = new HashMap<>();
	/**
	 * Keyed "segment.attribute", so each attribute gets one generator per accessor.
	 */
	private final transient Map<String, KeyGenerator> keyGenerators = new HashMap<>();
	private boolean debug = false;

    public DataAccessor(Segment segment, Connection connection) {
        this.segment = segment;
        this.connection = connection;
        this.operation = "CREATE";
        this.queryGenerator = QueryGeneratorFactory.getQueryGenerator(DBUtils.getDatabaseType(connection));
    }

    public DataAccessor(Segment segment, Connection connection, String operation) {
        this.segment = segment;
        this.connection = connection;
        this.operation = operation;
        this.queryGenerator = QueryGeneratorFactory.getQueryGenerator(DBUtils.getDatabaseType(connection));
    }

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * Builds a fresh statement on each call and closes it in finally, unlike the cached ones;
	 * returns 0 when the query yields no row, and the generated count query must expose a column
	 * named row_count.
	 */
	public int getCount(List<Search> searches) throws DataAccessException {
        NamedPreparedStatement statement = null;
        ResultSet resultSet = null;
        int records = 0;
        try {
            String query = queryGenerator.getCountQuery(segment, searches);
            statement = new NamedPreparedStatement(connection, query);
            resultSet = DBUtils.executeQuery(statement, searches);
            if (resultSet.next()) {
                records = resultSet.getInt("row_count");
            }

            return records;

        } catch (QueryGenerationException ex){
            throw new DataAccessException("Get count Query generation Failed for segment " + segment.getName(), ex);
        } catch (SQLException ex) {
            throw new DataAccessException("Exception occurred while generating executing get count query", DBUtils.getAPIErrorCode(ex), ex);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
        }
    }

    /**
     * The statement is cached under CHECK_EXISTS, and prepare() runs before the id is bound on
     * every call; only the result set is closed here, the statement stays open until close().
     */
    public boolean recordExists(String id) throws DataAccessException {
        ResultSet resultSet = null;
        try {

            String key = DBUtils.getCacheKey(segment.getName(), "CHECK_EXISTS");
            NamedPreparedStatement statement = getCachedStatement(key);
			if (statement == null) {
				String query = queryGenerator.getRecordExistsQuery(segment);
				statement = cacheStatement(key, query, operation);
			}

            statement.prepare();
            statement.setObject(segment.getIdColumnName(), id);
            resultSet = statement.executeQuery();

            return resultSet.next();

        } catch (QueryGenerationException ex){
            throw new DataAccessException("Record Exist query generation Failed for segment " + segment.getName(), ex);
        }
        catch (SQLException ex) {
            throw new DataAccessException("Exception occurred while executing record exists query", DBUtils.getAPIErrorCode(ex), ex);
        } finally {
            DBUtils.closeResultSet(resultSet);
        }

	}

    public ResultSet findAll(String[] fields, List<Search> searches,
							 String orderBy, int page, int limit)
            throws DataAccessException {

        try {
			// The key holds only the segment name and READ mode, so the query built from the first
			// call's fields, searches, order, page and limit is the one reused by later calls on
			// this accessor.
			String key = DBUtils.getCacheKey(this.segment.getName(), RequestData.MODES.READ.toString());
			NamedPreparedStatement statement = getCachedStatement(key);
			if (statement == null) {
                String query = queryGenerator.getSelectQuery(this.segment,
                        fields, searches, orderBy, page, limit);
                LOGGER.log(Level.INFO, "Query : "+query);
                statement = cacheStatement(key, query, this.operation);
            }
            if (debug) {
                LOGGER.log(Level.INFO, "query params value=" + searches);
            }

            // The result set is returned open, and the caller must close it.
            return DBUtils.executeQuery(statement, searches);
        } catch (QueryGenerationException ex){
            throw new DataAccessException("FindAll query generation Failed for segment " + segment.getName(), ex);
        } catch (SQLException ex) {
            throw new DataAccessException("Exception occurred while executing find all query", DBUtils.getAPIErrorCode(ex), ex);
        }
    }

    public ResultSet findAll(Segment refSegment, ResultSet resultSet)
        throws DataAccessException {
            return findAll(refSegment, resultSet, null);
        }

    /**
     * Reads child rows of this segment for the parent row at the current cursor of resultSet, so
     * the caller must have moved that cursor onto a row first.
     */
    public ResultSet findAll(Segment refSegment, ResultSet resultSet, String[] fields)
            throws DataAccessException {

        try {
            Map<String,Object> values =
					getAssociationKeys(refSegment, this.segment, resultSet);
            // Same key as the top-level findAll, so whichever read runs first decides the cached
            // query.
            String key = DBUtils.getCacheKey(this.segment.getName(), RequestData.MODES.READ.toString());
            NamedPreparedStatement statement = getCachedStatement(key);
			if (statement == null) {
                String query = queryGenerator.getSelectQuery(this.segment,
                        refSegment.getAssociation(this.segment.getName()), fields);
                statement = cacheStatement(key, query, this.operation);
                LOGGER.log(Level.INFO, "Sub-segment Query : "+query);
            }
            if (debug) {
                LOGGER.log(Level.INFO, "query params value=" + values);
            }

            return DBUtils.executeQuery(statement, values);
        } catch (QueryGenerationException ex) {
            throw new DataAccessException("FindAll (child) query generation Failed for segment " + segment.getName(), ex);
        } catch (SQLException ex) {
            throw new DataAccessException("Exception occurred while executing find all (child) query", DBUtils.getAPIErrorCode(ex), ex);
        }
    }

    public DataAccessResult create(Map<String, Object> values)
            throws DataAccessException,InvalidRequestDataException {
        return create(values, null, null);
    }

        public DataAccessResult create(Map<String, Object> values,
                                   Association refAssociation,
                                   Map<String, Object> refValues)
                throws DataAccessException,InvalidRequestDataException {
			// Names of attributes that may not hold duplicates, used to turn a SQL error into a
			// per-field message.
			List<String> xtAttribute = new ArrayList<>();
        try {
            String[] attributes =
                    values.keySet().toArray(new String[values.size()]);
			Attribute[] attrs = segment.getAttributesForCreate(attributes);
			for (Attribute attr : attrs) {
                if(!attr.getAllowDuplicate()){
                    xtAttribute.add(attr.getName());
                }
            }
            String query =
							queryGenerator.getInsertQuery(segment, attrs, refAssociation);
            // The key includes the query text, so inserts with different attribute sets get
            // separate cached statements.
            String key = DBUtils.getCacheKey(segment.getName(), RequestData.MODES.CREATE.toString() + query);
            NamedPreparedStatement statement = getCachedStatement(key);
			if (statement == null) {
                statement = cacheStatement(key, query, RequestData.MODES.CREATE.toString());
            }
            // Keys from the configured generators are produced before the insert and passed to
            // execute() alongside the values.
            Map<String, Long> autoKeys = generateAutoKeys(values);
			long noOfRows =
                    DBUtils.execute(statement, attrs, values, refValues,
                                    autoKeys, segment.getIdAttribute(),
                            RequestData.MODES.CREATE);

			// Without a generator on the id attribute, the id comes from the JDBC generated keys
			// (0 when none are returned); otherwise it is the value just produced for that
			// attribute.
			Long id = segment.getIdAttribute().getAutoKeyGenerator() == null?getGeneratedKey(statement):autoKeys.get(this.segment.getIdAttribute().getName());
            return new DataAccessResult(id, noOfRows);

        } catch (ModelDefinitionException ex) {
            throw new DataAccessException("ModelDefinitionException occurred on create method for segment " + segment.getName(), ex);
        } catch (QueryGenerationException ex) {
            throw new DataAccessException("Insert query generation failed for segment " + segment.getName(), ex);
        } catch (SQLException ex) {
            // throwDuplicateError always throws, so the null below is not returned to callers.
            throwDuplicateError(ex, xtAttribute, values);
            return null;
        }
    }

    /**
     * Records are inserted one by one, and an exception from any record ends the loop without
     * returning the results gathered so far.
     */
    public List<DataAccessResult> create(List<Map<String,Object>> data,
                                         Association refAssociation,
										 Map<String, Object> refValues)
            throws DataAccessException,InvalidRequestDataException {
        List<DataAccessResult> results = new ArrayList<>();
        for(Map<String,Object> values:data) {
            DataAccessResult result = create(values, refAssociation, refValues);
            results.add(result);
        }
        return results;
    }

    public DataAccessResult update(Map<String, Object> values)
            throws DataAccessException,InvalidRequestDataException {
        List<String> xtAttribute = new ArrayList<>();
        try {
            String[] attributes =
                    values.keySet().toArray(new String[values.size()]);
            Attribute[] attrs = segment.getAttributesForUpdate(attributes);
            for (Attribute attr : attrs) {
                if(!attr.getAllowDuplicate()){
                    xtAttribute.add(attr.getName());
                }
            }
            String query =queryGenerator.getUpdateQuery(segment, attrs);
            String key = DBUtils.getCacheKey(segment.getName(), RequestData.MODES.UPDATE.toString() + query);
            NamedPreparedStatement statement = getCachedStatement(key);
            if (statement == null) {
                statement = cacheStatement(key, query,RequestData.MODES.UPDATE.toString());
            }
            Attribute id = segment.getIdAttribute();
            long noOfRows =
                    DBUtils.execute(statement, attrs, values, null, null,
                              id, RequestData.MODES.UPDATE);
            // The result carries the id taken from the input values as a string, not a
            // database-generated one.
            return new DataAccessResult(values.get(id.getName()).toString(),
                                        noOfRows);
        } catch(ModelDefinitionException ex) {
            throw new DataAccessException(
                    "Could not get attributes for segment "
                            + segment.getName(), ex);
        } catch (QueryGenerationException ex) {
            throw new DataAccessException("Update query generation failed for segment " + segment.getName(), ex);
        } catch (SQLException ex) {
            throwDuplicateError(ex, xtAttribute, values);
            return null;
        }
    }

    // reports unique attributes whose value appears in the SQL error message as duplicates
    private static void throwDuplicateError(SQLException ex, List<String> xtAttribute, Map<String, Object> values) throws DataAccessException, InvalidRequestDataException {
        List<String> attrValues = new ArrayList<>();
        for(String attr: xtAttribute){
            if(values.get(attr) !=null && ex.getMessage().contains(values.get(attr).toString())){
                attrValues.add(attr);
            }
        }
        // When no unique value appears in the message, the error is wrapped as a
        // DataAccessException with the code mapped from the SQL error.
        if( attrValues.isEmpty()){
            throw new DataAccessException("Exception occurred while executing update query", DBUtils.getAPIErrorCode(ex), ex);
        }else{
            String attrValue = StringUtils.join(attrValues.toArray(), ",");
            throw new InvalidRequestDataException(DBUtils.getAPIErrorCode(ex),"", attrValue +" already exist");
        }
    }

    /**
     * Works as an upsert: a record without a value for the id attribute is inserted with the
     * parent association and values, and one with an id is updated without them.
     */
    public List<DataAccessResult> update(List<Map<String,Object>> data,
                                         Association refAssociation,
										 Map<String, Object> refValues)
            throws DataAccessException,InvalidRequestDataException {
        List<DataAccessResult> results = new ArrayList<>(data.size());
		for (Map<String, Object> values : data) {
            Object id = values.get(segment.getIdAttributeName());
			boolean isNew = (id == null);
            if(isNew) {
                results.add(create(values, refAssociation, refValues));
            } else {
                results.add(update(values));
            }
        }
        return results;
    }

	/**
	 * Asks each attribute's generator for a single key (count 1), reusing generators already
	 * cached for this segment; the map is empty when the segment has none.
	 */
	private Map<String, Long> generateAutoKeys(Map<String, Object> values) throws SQLException {
		Map<String, Long> autoKeys = new HashMap<>();
		if (segment.hasAutoKeyGenerators()) {
			for (Attribute attribute : segment.getAttributesWithKeyGenerators()) {
				String key = this.segment.getName() + "." + attribute.getName();
				KeyGenerator keyGenerator = keyGenerators.get(key);
				if (keyGenerator == null) {
					keyGenerator =
							KeyGeneratorFactory.getKeyGenerator(
									attribute.getAutoKeyGenerator().getName());
					keyGenerators.put(key, keyGenerator);
				}
				autoKeys.put(attribute.getName(),
							 keyGenerator.generateKey(connection, attribute,
                                                      values,1));
			}
		}
		return autoKeys;
	}

    /**
     * Reads the first column of the first generated-key row, returning 0 when the driver returns
     * no rows.
     */
    private static Long getGeneratedKey(NamedPreparedStatement statement) throws SQLException {
        ResultSet rs = null;
        Long key = 0L;
        try {
            rs = statement.getGeneratedKeys();
            if (rs.next()) {
				key = rs.getLong(1);
            }
            return key;
        } finally {
            DBUtils.closeResultSet(rs);
        }
    }

    /**
     * For each foreign key, finds the parent attribute mapped to its reference column and binds
     * that attribute's value from the current parent row under the child's foreign-key name. With
     * a foreign key customer_id referencing id, the parent's id value is stored under customer_id.
     * A missing association, an empty key list or an unmapped reference column raises
     * DataAccessException.
     */
    private Map<String, Object> getAssociationKeys(Segment refSegment, Segment segment, ResultSet resultSet)
            throws DataAccessException {

			Association association;
			List<ForeignKey> foreignKeys;
			try {
				association = refSegment.getAssociation(segment.getName());
				if (association == null) {
					throw new DataAccessException("Null association found for parent :" + refSegment.getName() + " and child " + segment.getName());
				}

				if ((foreignKeys = association.getForeignKeys()) == null || foreignKeys.isEmpty()) {
					throw new DataAccessException("Null or empty foreign keys found for segment " + this.segment.getName());
				}

				Map<String, Object> values = new HashMap<>();
				for (ForeignKey foreignKey : foreignKeys) {
					Attribute attribute = refSegment.getAttributeByColumnName(foreignKey.getRefKey());
					if (attribute == null) {
						throw new DataAccessException("Null or empty attribute found for reference key " + foreignKey.getRefKey());
					}
					values.put(foreignKey.getFk(), resultSet.getObject(attribute.getName()));
				}
				return values;
			} catch (SQLException ex) {
				throw new DataAccessException("Exception occurred while getting association data from model", DBUtils.getAPIErrorCode(ex), ex);
			}
		}

    private NamedPreparedStatement getCachedStatement(String key) {
        return statements.get(key);
    }

    /**
     * Replaces any statement already stored under the same key without closing it.
     */
    private NamedPreparedStatement cacheStatement(String key, String query, String operation) {
        NamedPreparedStatement statement = new NamedPreparedStatement(connection, query, operation);
        statements.put(key, statement);
        return statement;
    }

    /**
     * Closes every cached statement and key generator, but not the connection, which the caller
     * still owns.
     */
    public void close() {

        for (Map.Entry<String, NamedPreparedStatement> entry : statements.entrySet()) {
            NamedPreparedStatement statement = entry.getValue();
            DBUtils.closeStatement(statement);
        }
		for (Map.Entry<String, KeyGenerator> entry : keyGenerators.entrySet()) {
			entry.getValue().close();
		}
    }
}
