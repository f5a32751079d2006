package com.rennero.raymedi.mauth.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * TokenFactory Initialize token persistence interface implementation class
 * <p>
 *     When TokenFactory service class gets initiated, registers the TokenPersistenceInterface
 *     implementation via reflection. Until then the tokens are read from the database
 *     ({@link TokenPersistenceDBImpl}).
 * </p>
 */
public class TokenFactory {
    private static final Logger LOGGER = Logger.getLogger("TokenFactory.class");

    private static TokenPersistenceInterface singleInstance = null;

    /**
     * Initiates the token persistence service for future use via singleton object reflection
     *
     * @param classPath The class implementing {@link TokenPersistenceInterface}
     */
    public static void initService(String classPath) {
        Class<?> handlerClass = null;
        LOGGER.log(Level.INFO, "Inside the token factory class");
        try {
            handlerClass = Class.forName(classPath);
            TokenPersistenceInterface tokenPersistence = (TokenPersistenceInterface) handlerClass.newInstance();
            initService(tokenPersistence);

        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception occured", e);
        }
    }

    public static synchronized void initService(TokenPersistenceInterface tokenPersistence) {
        singleInstance = tokenPersistence;
    }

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
