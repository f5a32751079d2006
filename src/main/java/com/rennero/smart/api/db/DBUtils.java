/*
 * Static helpers used by the api's data access: reading the database type, building cache keys,
 * mapping SQL errors to api error codes, preparing, binding and running NamedPreparedStatements,
 * and closing JDBC objects. Each execute method calls prepare before binding any value. The close
 * helpers log failures instead of throwing them.
 */
package com.rennero.smart.api.db;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.smart.api.metamodel.Attribute;
import com.rennero.smart.api.metamodel.RequestData;
import com.rennero.smart.api.metamodel.Search;
import com.rennero.smart.api.util.APIDefaults;
import com.rennero.smart.api.util.APIErrorCodes;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Statement execution and clean-up helpers of the api.
 */
public final class DBUtils {

    private static final Logger LOGGER = Logger.getLogger("DBUtils.class");

    private DBUtils() {
    }

    /** Database type name as ConnectionUtil names it (mysql, oracle, mssql, ...). */
    public static String getDatabaseType(Connection connection) {
        return ConnectionUtil.getDatabaseEnumName(ConnectionUtil.getDatabaseEnumValue(connection));
    }

    public static String getCacheKey(String name, String operation) {
        // For example, ("registers", "GET") gives "registers_GET".
        return name + "_" + operation;
    }

    public static APIErrorCodes.Errors getAPIErrorCode(SQLException ex) {
        // 1062: MySQL duplicate entry, 2627/2601: SQL Server unique key violation, 1: Oracle unique constraint
        int code = ex.getErrorCode();
        // Code 1 counts only together with SQLState 23000; any other code gives the generic
        // database error.
        if (code == 1062 || code == 2627 || code == 2601 || (code == 1 && "23000".equals(ex.getSQLState()))) {
            return APIErrorCodes.Errors.DUPLICATE_KEY_FOUND;
        }
        return APIErrorCodes.Errors.GENERIC_DATABASE_ERROR;
    }

    public static ResultSet executeQuery(NamedPreparedStatement statement, List<Search> searches)
            throws SQLException, DataAccessException {
        // The statement must be prepared before parameters can be bound.
        statement.prepare();
        // A null or empty list binds nothing, so the query runs with only the parameters it needs
        // without a search.
        if (searches != null && !searches.isEmpty()) {
            statement.setParameterValues(searches);
        }
        return statement.executeQuery();
    }

    /**
     * A null map binds nothing.
     */
    public static ResultSet executeQuery(NamedPreparedStatement statement, Map<String, Object> parameters) throws SQLException {
        statement.prepare();
        if (parameters != null) {
            statement.setObjects(parameters);
        }
        return statement.executeQuery();
    }

    /**
     * Runs an insert (CREATE) or update of one record: attribute values by attribute name, reference values
     * (foreign keys of a child record) and generated keys; for an update the id attribute's value.
     *
     * @return the number of rows affected
     */
    public static long execute(NamedPreparedStatement statement, Attribute[] attributes, Map<String, Object> values,
                               Map<String, Object> refValues, Map<String, Long> autoKeys, Attribute idAttribute,
                               RequestData.MODES mode) throws SQLException {
        boolean create = RequestData.MODES.CREATE == mode;
        // Generated keys are requested only for CREATE, where the new id comes from the insert.
        statement.prepare(create ? Statement.RETURN_GENERATED_KEYS : Statement.NO_GENERATED_KEYS);
        for (Attribute attribute : attributes) {
            // Each attribute is bound by name after getTransformedValue applies the mode and UTC
            // setting; a value missing from the map is passed on as null.
            statement.setObject(attribute.getName(),
                    attribute.getTransformedValue(values.get(attribute.getName()), mode, APIDefaults.isUtcEnabled()));
        }
        if (refValues != null) {
            statement.setObjects(refValues);
        }
        if (autoKeys != null) {
            for (Map.Entry<String, Long> key : autoKeys.entrySet()) {
                statement.setObject(key.getKey(), key.getValue());
            }
        }
        // For any non-CREATE mode, the id attribute's value from the record is bound as given,
        // without transformation.
        if (!create && idAttribute != null) {
            statement.setObject(idAttribute.getName(), values.get(idAttribute.getName()));
        }
        // Returns the JDBC update count.
        return statement.executeUpdate();
    }

    /**
     * Close failures are logged as warnings and swallowed, so cleanup in finally blocks does not
     * hide the original exception.
     */
    public static void closeResultSet(ResultSet resultSet) {
        if (resultSet != null) {
            try {
                resultSet.close();
            } catch (SQLException e) {
                LOGGER.log(Level.WARNING, "Exception while closing result set", e);
            }
        }
    }

    public static void closeStatement(NamedPreparedStatement statement) {
        if (statement != null) {
            try {
                statement.close();
            } catch (SQLException e) {
                LOGGER.log(Level.WARNING, "Exception while closing statement", e);
            }
        }
    }

    public static void closeDBObjects(Connection connection, Statement statement, ResultSet resultSet) {
        // The order is result set, then statement, then connection. Each step runs even if an
        // earlier close failed.
        closeResultSet(resultSet);
        if (statement != null) {
            try {
                statement.close();
            } catch (SQLException e) {
                LOGGER.log(Level.WARNING, "Exception while closing statement", e);
            }
        }
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                LOGGER.log(Level.WARNING, "Exception while closing connection", e);
            }
        }
    }
}
