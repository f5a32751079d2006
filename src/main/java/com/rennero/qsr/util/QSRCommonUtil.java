/*
 * Static JDBC helpers built on NamedPreparedStatement: they bind named parameters, run queries and
 * updates, turn result rows into column-label maps, and check that request fields are present or
 * absent. Each query method opens its own statement, binds parameters after prepare, and closes
 * the statement in finally, except getResultSet, which leaves closing to its caller. The
 * connection belongs to the caller and is never closed here. Errors are handled in three ways:
 * most methods wrap SQLException in DataAccessException, getId and getProjectProperty log it and
 * return a default, and isActive lets it propagate.
 */
package com.rennero.qsr.util;

import com.rennero.smart.api.db.DBUtils;
import com.rennero.smart.api.db.DataAccessException;
import com.rennero.smart.api.db.NamedPreparedStatement;
import com.rennero.smart.api.metamodel.InvalidRequestDataException;
import com.rennero.smart.api.util.APIErrorCodes;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class QSRCommonUtil {

	/**
	 * The private constructor blocks instantiation, since all members are static.
	 */
	private QSRCommonUtil() {
	}

	/** The LOGGER */
	private static final Logger LOGGER = Logger.getLogger("SalesCommonUtil.class");

	/** The constant for invalid error msg */
	private static final String INVALID_FIELDS = "Field is not required :";

	/** The constant for requiredField error msg */
	private static final String REQUIRED_FIELDS = "Field is required :";
	/**
	 * Column label that recordExists reads from the first row.
	 */
	private static final String ID = "ID";
	/**
	 * The %s is filled with the comma-separated placeholder list from preparePlaceHolders.
	 */
	private static final String PROJECT_PROP_QUERY = "SELECT PROP_VALUE, PROP_NAME FROM PROJECT_PROPERTIES WHERE PROP_NAME IN (%s)";
	private static final String PROPERTY_NAME = "PROP_NAME";
	private static final String COMMA = ",";
	private static final String COLON = ":";

	/**
	 * Only the first listed field found in data is reported as VALIDATION_FAILED. An empty array,
	 * or no matches, returns normally.
	 */
	public static void invalidFieldValidation(final Map<String, Object> data,
			final String[] notRequiredFields) throws InvalidRequestDataException {
		APIErrorCodes.Errors error = null;
		String object = "";
		String errorDesc = "";
		for (final String notRequiredField : notRequiredFields) {
			if (data.containsKey(notRequiredField)) {
				error = APIErrorCodes.Errors.VALIDATION_FAILED;
				object = notRequiredField;
				errorDesc = INVALID_FIELDS + notRequiredField;
				break;
			}
		}
		if (error != null) {
			throw new InvalidRequestDataException(error, object, errorDesc);
		}
	}

	/**
	 * Only key presence is checked, so a key mapped to null passes. The first missing field in
	 * array order is reported as EMPTY_VALUE.
	 */
	public static void validateRequiredFields(final Map<String, Object> data,
			final String[] requiredFields) throws InvalidRequestDataException {
		APIErrorCodes.Errors error = null;
		String object = "";
		String errorDesc = "";
		for (final String requiredAttribute : requiredFields) {
			if (!data.containsKey(requiredAttribute)) {
				object = requiredAttribute;
				error = APIErrorCodes.Errors.EMPTY_VALUE;
				errorDesc = REQUIRED_FIELDS + requiredAttribute;
				break;
			}
		}
		if (error != null) {
			throw new InvalidRequestDataException(error, object, errorDesc);
		}
	}

	/**
	 * This method is used to execute the query.
	 *
	 * @param statement
	 *            the statement
	 * @param params
	 *            the params
	 * @return the result set
	 * @throws SQLException
	 *             the SQL exception
	 */
	public static ResultSet getResultSet(final NamedPreparedStatement statement,
			final Map<String, Object> params) throws SQLException {
		statement.prepare();
		if (params != null) {
			// Each map key must name a placeholder in the query. A null map binds nothing, for
			// queries without parameters.
			for (final String param : params.keySet()) {
				statement.setObject(param, params.get(param));
			}
		}
		// The result set is returned open, and the caller closes it and the statement, as isActive
		// and getId do.
		return statement.executeQuery();
	}

	/**
	 * Runs literal SQL on a plain Statement with no parameter binding, and returns the affected
	 * row count.
	 */
	public static int executeUpdate(final Connection connection, final String query)
			throws DataAccessException {
		Statement statement = null;
		int recordUpdated = 0;
		try {
			statement = connection.createStatement();
			recordUpdated = statement.executeUpdate(query);
		} catch (final SQLException se) {
			throw new DataAccessException("Exception while executeUpdate", se);
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (final SQLException sce) {
					// A close failure is only logged, so the update count is still returned.
					LOGGER.log(Level.SEVERE, "Exception while closing the statement", sce);
				}
			}
		}
		return recordUpdated;
	}

	/**
	 * Returns true when the first column of the first row is above zero. For example, count(*) of
	 * 1 gives true, while 0 or no row gives false. SQLException is not caught and reaches the
	 * caller.
	 */
	public static Boolean isActive(final Connection connection, Map<String, Object> params,
			String query) throws SQLException {
		NamedPreparedStatement namedPreparedStatement = new NamedPreparedStatement(connection,
				query);
		ResultSet resultSet = null;
		int count = 0;
		try {
			resultSet = getResultSet(namedPreparedStatement, params);
			if (resultSet.next()) {
				count = resultSet.getInt(1);
			}
			LOGGER.log(Level.INFO, "record count  : " + count);
			if (count > 0) {
				return true;
			}
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(namedPreparedStatement);
		}
		return false;
	}

	/**
	 * Binds only the names listed in params, taking each value from data; a name absent from data
	 * binds null from Map.get. Returns the ID column of the first row, or 0 when there is no row.
	 */
	public static int recordExists(final Connection connection, final String query,
			final Map<String, Object> data, final String[] params) throws DataAccessException {

		NamedPreparedStatement statement = null;
		ResultSet resultSet = null;
		int recordId = 0;
		try {
			statement = new NamedPreparedStatement(connection, query);
			statement.prepare();
			if (params != null) {
				for (final String param : params) {
					statement.setObject(param, data.get(param));
				}
			}
			resultSet = statement.executeQuery();
			LOGGER.log(Level.INFO, "resultSetRecordexist  : " + resultSet);
			if (resultSet.next()) {
				// The query must return a column labelled ID, or getInt throws and the error is
				// wrapped as a DataAccessException.
				recordId = resultSet.getInt(ID);
			}
		} catch (final SQLException se) {
			throw new DataAccessException("Exception while checking record existence :", se);
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
		}
		return recordId;
	}

	/**
	 * This method is used to create the query and it returns the id.
	 *
	 * @param connection
	 *            the connection
	 * @param query
	 *            the query
	 * @return id int
	 */
	public static int getId(final Connection connection, final String query) {
		NamedPreparedStatement statement = null;
		ResultSet resultSet = null;
		// id stays 0 both when no row comes back and when an SQLException is logged, so callers
		// cannot tell the two apart.
		int id = 0;
		try {
			statement = new NamedPreparedStatement(connection, query);
			resultSet = getResultSet(statement, null);
			if (resultSet.next()) {
				id = resultSet.getInt(1);
			}
		} catch (final SQLException se) {
			LOGGER.log(Level.SEVERE, "SQLException in getId", se);
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
		}
		return id;
	}

	public static int executeUpdate(final Connection connection, final String query,
			Map<String, Object> params) throws DataAccessException {
		NamedPreparedStatement namedPreparedStatement = null;
		int success = 0;
		try {
			namedPreparedStatement = new NamedPreparedStatement(connection, query);
			namedPreparedStatement.prepare();
			// A null or empty map skips binding, so queries without placeholders work.
			if (params != null && !params.isEmpty()) {
				for (String param : params.keySet()) {
					namedPreparedStatement.setObject(param, params.get(param));

				}
			}
			success = namedPreparedStatement.executeUpdate();
		} catch (final SQLException se) {
			// Vendor code 1062, MySQL's duplicate-entry error, is mapped to DUPLICATE_KEY_FOUND so
			// callers can tell it apart from other update failures.
			if (se.getErrorCode() == 1062) {
				throw new DataAccessException("Duplicate key found while updating record",
						APIErrorCodes.Errors.DUPLICATE_KEY_FOUND, se);
			}
			throw new DataAccessException("Exception while updating record :" + se, se);
		} finally {
			DBUtils.closeStatement(namedPreparedStatement);
		}
		return success;
	}

	public static Map<String, Object> getResultSetDataMap(final Connection connection,
			final String query, final Map<String, Object> params) throws DataAccessException {
		NamedPreparedStatement statement = null;
		ResultSet resultSet = null;
		// A single map is reused for every row, so later rows overwrite earlier ones. If rows for
		// NAME return a then b, the result is {NAME=b}, and an empty result gives an empty map.
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		try {
			statement = new NamedPreparedStatement(connection, query);
			statement.prepare();
			// params must be non-null here, because keySet is called without a check.
			for (final String param : params.keySet()) {
				statement.setObject(param, params.get(param));
			}
			resultSet = statement.executeQuery();
			ResultSetMetaData resultSetMetaData = resultSet.getMetaData();
			int columnCount = resultSetMetaData.getColumnCount();
			while (resultSet.next()) {
				for (int c = 1; c <= columnCount; c++) {
					// Keys are column labels, so aliases become keys, and LinkedHashMap keeps the
					// select-list order.
					row.put(resultSetMetaData.getColumnLabel(c), resultSet.getObject(c));
				}
			}

		} catch (final SQLException se) {
			throw new DataAccessException("Exception while getResultSetData :", se);
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
		}
		return row;
	}

	/**
	 * Returns one insertion-ordered map per row, keyed by column label, and an empty list when no
	 * rows match. params must be non-null.
	 */
	public static List<Map<String, Object>> getResultSetData(final Connection con,
			final String query, final Map<String, Object> params) throws DataAccessException {
		List<Map<String, Object>> resultSetData = new ArrayList<>();
		NamedPreparedStatement statement = null;
		ResultSet resultSet = null;
		try {
			statement = new NamedPreparedStatement(con, query);
			statement.prepare();
			for (final String param : params.keySet()) {
				statement.setObject(param, params.get(param));
			}
			resultSet = statement.executeQuery();
			ResultSetMetaData resultSetMetaData = resultSet.getMetaData();
			int columnCount = resultSetMetaData.getColumnCount();

			while (resultSet.next()) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				for (int c = 1; c <= columnCount; c++) {
					row.put(resultSetMetaData.getColumnLabel(c), resultSet.getObject(c));
				}
				resultSetData.add(row);
			}
		} catch (final SQLException se) {
			throw new DataAccessException("Exception while getResultSetData :", se);
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
		}
		return resultSetData;
	}

	/**
	 * This method helps to read project prop value.
	 *
	 * @param connection
	 *            the connection
	 * @param propertyNames
	 *            the key of the property - required
	 * @return the property value
	 */
	public static Map<String, String> getProjectProperty(final Connection connection,
			final String[] propertyNames) {
		NamedPreparedStatement namedPreparedStatement = null;
		ResultSet resultSet = null;
		// The query gets one placeholder per name. For names {A, B} it reads IN
		// (:PROP_NAME0,:PROP_NAME1), bound to A and B. Names with no matching row are absent from
		// the result. On SQLException the error is logged and whatever was collected is returned.
		Map<String, String> propertyValues = new LinkedHashMap<String, String>();
		List<String> propNames = Arrays.asList(propertyNames);

		try {
			namedPreparedStatement = new NamedPreparedStatement(connection,
					String.format(PROJECT_PROP_QUERY,
							preparePlaceHolders(propertyNames.length, PROPERTY_NAME)));
			namedPreparedStatement.prepare();
			for (int i = 0; i < propertyNames.length; i++) {
				// Index i matches the numeric suffix that preparePlaceHolders appended, starting
				// at 0.
				namedPreparedStatement.setString(PROPERTY_NAME + i, propertyNames[i]);
			}
			LOGGER.log(Level.INFO, "Project property query::: "
					+ namedPreparedStatement.getParsedQuery() + " with " + propNames);
			resultSet = namedPreparedStatement.executeQuery();
			while (resultSet.next()) {
				// Column 2 is PROP_NAME and column 1 is PROP_VALUE, following the select order, so
				// the map goes from name to value. A repeated name keeps the last value read.
				propertyValues.put(resultSet.getString(2), resultSet.getString(1));
			}
		} catch (final SQLException se) {
			LOGGER.log(Level.SEVERE, "SQLException", se);
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(namedPreparedStatement);
		}
		return propertyValues;
	}

	/**
	 * Will prepare place holders for multiple in clause queries. Please be
	 * notified required values should be provided as a return map resulting as
	 * "key" is "placeString+counter" ie., P0,P1.....(refer above method)
	 * 
	 * @param count
	 *            the count
	 * @param placeString
	 *            the place string
	 * @return the string
	 */
	public static String preparePlaceHolders(int count, String placeString) {
		// For count 3 and "P" this builds ":P0,:P1,:P2". A count of 0 joins an empty array and
		// yields an empty string.
		List<String> placeHolder = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			placeHolder.add(COLON + placeString + i);
		}
		return StringUtils.join(placeHolder.toArray(), COMMA);
	}

}
