package com.rennero.raymedi.mauth.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * UserCreationFactory Initialize user creation interface implementation class
 * <p>
 *     When UserCreationFactory service class gets initiated, registers the Userservice interface
 *     implementation via reflection.
 * </p>
 */
public class UserCreationFactory {
    private static final Logger LOGGER = Logger.getLogger("UserCreationFactory.class");

    private static UserCreationInterface singleInstance = null;

    /**
     * Initiates the User creation Service for future use via singleton object reflection
     *
     * @param classPath The userCreation class signature contains function {@link UserCreationInterface class}
     */
    public static void initService(String classPath) {
        Class<?> handlerClass = null;
        LOGGER.log(Level.INFO, "Inside the user create factory class");
        try {
            // The named class must be on the classpath, implement UserCreationInterface and have a
            // public no-argument constructor, or instantiation or the cast throws.
            handlerClass = Class.forName(classPath);
            UserCreationInterface userCreationInterface = (UserCreationInterface) handlerClass.newInstance();
            initService(userCreationInterface);

        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception occured", e);
        }
    }

    public static void initService(UserCreationInterface userCreationInterface) {
        singleInstance = userCreationInterface;
    }

    /**
     * gets the singleton objcet of the user creation class
     *
     * @return {@link UserCreationInterface singleInstance}
     */
    public static UserCreationInterface getObject() {
        // Returns null until an initService call succeeds.
        return singleInstance;
    }
}
