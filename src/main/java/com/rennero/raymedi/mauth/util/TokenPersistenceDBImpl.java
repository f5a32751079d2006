/*
 * Stores tokens with one short-lived connection per statement. Each public method is a single SQL
 * statement passed to query or update with its parameters, which prepare binds by position.
 * Failures are logged and swallowed: a read that fails returns null just as a read that finds no
 * row does, and a failed write gives callers no signal.
 */
package com.rennero.raymedi.mauth.util;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps the app tokens in the table mauth_tokens (TOKEN_ID, USER_ID, ROLE). ROLE is the app id the token was issued
 * for.
 */
public class TokenPersistenceDBImpl implements TokenPersistenceInterface {
    private static final Logger LOGGER = Logger.getLogger("TokenPersistenceDBImpl.class");

    @Override
    public void persistToken(String tokenId, String userId, int role) {
        // Deleting first leaves the token id with only the new row, replacing any earlier user and
        // role. The two statements use separate connections, so an insert that fails after the
        // delete leaves no row for the token.
        update("DELETE FROM mauth_tokens WHERE TOKEN_ID = ?", tokenId);
        update("INSERT INTO mauth_tokens (TOKEN_ID, USER_ID, ROLE) VALUES (?, ?, ?)", tokenId, userId, role);
    }

    @Override
    public void persistToken(String tokenId, int role) {
        // Stores the token without a user, so getUserId returns null for it.
        persistToken(tokenId, null, role);
    }

    @Override
    public void removeToken(String tokenId, int role) {
        // Removes the row only when it was stored with the same role.
        update("DELETE FROM mauth_tokens WHERE TOKEN_ID = ? AND ROLE = ?", tokenId, role);
    }

    @Override
    public void resetToken(String tokenId, int role) {
        // Keeps the token but clears its user.
        update("UPDATE mauth_tokens SET USER_ID = NULL WHERE TOKEN_ID = ? AND ROLE = ?", tokenId, role);
    }

    @Override
    public String getTokenId(String tokenId, int role) {
        // Works as an existence check: it returns the given id when a row with that role exists,
        // otherwise null.
        return query("SELECT TOKEN_ID FROM mauth_tokens WHERE TOKEN_ID = ? AND ROLE = ?", tokenId, role);
    }

    @Override
    public String getUserId(String tokenId, int role) {
        return query("SELECT USER_ID FROM mauth_tokens WHERE TOKEN_ID = ? AND ROLE = ?", tokenId, role);
    }

    @Override
    public String getUserId(String tokenId) {
        // Ignores the role; when all writes go through persistToken there is at most one row per
        // token id.
        return query("SELECT USER_ID FROM mauth_tokens WHERE TOKEN_ID = ?", tokenId);
    }

    @Override
    public String getRoleId(String userId, int role) {
        // Returns the role as text, the same number that was passed in, and only when the user
        // holds a token with that role.
        return query("SELECT ROLE FROM mauth_tokens WHERE USER_ID = ? AND ROLE = ?", userId, role);
    }

    private static String query(String sql, Object... params) {
        Connection connection = null;
        try {
            connection = ConnectionUtil.getConnection();
            try (PreparedStatement statement = prepare(connection, sql, params);
                 ResultSet resultSet = statement.executeQuery()) {
                // Only the first column of the first row is returned.
                return resultSet.next() ? resultSet.getString(1) : null;
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while reading token ", e);
            return null;
        } finally {
            DatabaseUtil.closeConnection(connection);
        }
    }

    private static void update(String sql, Object... params) {
        Connection connection = null;
        try {
            connection = ConnectionUtil.getConnection();
            try (PreparedStatement statement = prepare(connection, sql, params)) {
                statement.executeUpdate();
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while storing token ", e);
        } finally {
            DatabaseUtil.closeConnection(connection);
        }
    }

    private static PreparedStatement prepare(Connection connection, String sql, Object... params) throws Exception {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            // JDBC parameters are numbered from 1, and int roles arrive boxed as Integer and are
            // bound with setObject.
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }
}
