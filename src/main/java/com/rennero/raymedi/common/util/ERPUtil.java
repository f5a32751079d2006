package com.rennero.raymedi.common.util;

import java.lang.reflect.Method;
import java.sql.Connection;

/**
 * Calls a method named in the outbound configuration ("class,method,args...").
 * A method taking the declared parameters plus a Connection gets the
 * connection as its last argument; otherwise it gets the declared ones.
 */
public final class ERPUtil {

    private ERPUtil() {
    }

    public static Object CalldynamicMethod(String className, String methodName, Class[] paramTypes, Object[] paramValues,
            Connection connection) throws Exception {
        Class cls = Class.forName(className.trim());
        Object target = null;
        Class[] withCon = new Class[paramTypes.length + 1];
        System.arraycopy(paramTypes, 0, withCon, 0, paramTypes.length);
        withCon[paramTypes.length] = Connection.class;
        Method m;
        Object[] args;
        try {
            m = cls.getMethod(methodName.trim(), withCon);
            args = new Object[paramValues.length + 1];
            System.arraycopy(paramValues, 0, args, 0, paramValues.length);
            args[paramValues.length] = connection;
        } catch (NoSuchMethodException ex) {
            m = cls.getMethod(methodName.trim(), paramTypes);
            args = paramValues;
        }
        if (!java.lang.reflect.Modifier.isStatic(m.getModifiers())) {
            target = cls.newInstance();
        }
        return m.invoke(target, args);
    }
}
