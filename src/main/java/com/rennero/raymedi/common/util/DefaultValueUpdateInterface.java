package com.rennero.raymedi.common.util;

import java.sql.Connection;

/**
 * A class PatchDB runs after the schema changes to fill default values;
 * writerId is the data dictionary file that named it.
 */
public interface DefaultValueUpdateInterface {

    void updateDefaultValue(Connection connection, String writerId) throws Exception;
}
