/*
 * Creates a user from a name and password; implementations may throw any Exception.
 */
package com.rennero.raymedi.mauth.util;

public interface UserCreationInterface {
    public void createUser(String userName, String Password) throws Exception;
}
