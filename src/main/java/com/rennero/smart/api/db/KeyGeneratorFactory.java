/*
 * Registry of KeyGenerator instances by name; generators are added through addKeyGenerator and
 * fetched by getKeyGenerator.
 */
package com.rennero.smart.api.db;

import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The key generators by name.
 */
public final class KeyGeneratorFactory {

    /**
     * A concurrent map allows registration and lookup from different threads; registering an
     * existing name replaces the generator.
     */
    private static final Map<String, KeyGenerator> KEY_GENERATORS = new ConcurrentHashMap<>();

    private KeyGeneratorFactory() {
    }

    public static void addKeyGenerator(String name, KeyGenerator keyGenerator) {
        KEY_GENERATORS.put(name, keyGenerator);
    }

    public static KeyGenerator getKeyGenerator(String name) throws SQLException {
        KeyGenerator keyGenerator = KEY_GENERATORS.get(name);
        if (keyGenerator == null) {
            // An unknown name is reported as an SQLException, so callers handle it like a database
            // failure.
            throw new SQLException("No key generator named " + name);
        }
        return keyGenerator;
    }
}
