package com.rennero.raymedi.mauth.util;

/**
 * TokenFactory gives the token persistence interface implementation class: the tokens are read from the database
 * ({@link TokenPersistenceDBImpl}).
 */
public class TokenFactory {

    private static TokenPersistenceInterface singleInstance = null;

    /**
     * gets the singleton object of the token persistence class
     *
     * @return {@link TokenPersistenceInterface singleInstance}
     */
    public static synchronized TokenPersistenceInterface getTokenFactoryInstance() {
        if (singleInstance == null) {
            singleInstance = new TokenPersistenceDBImpl();
        }
        return singleInstance;
    }
}
