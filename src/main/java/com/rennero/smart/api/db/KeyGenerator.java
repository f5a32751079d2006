package com.rennero.smart.api.db;

import com.rennero.smart.api.metamodel.Attribute;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * Makes key values for an attribute with an autoKeyGenerator; registered by name in config.yml (keyGenerators).
 */
public interface KeyGenerator {

    /**
     * @param values the values of the record being created
     * @param count how many keys to reserve; the first is returned
     */
    Long generateKey(Connection connection, Attribute attribute, Map<String, Object> values, int count) throws SQLException;

    void close();
}
