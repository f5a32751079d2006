package com.rennero.common.fw.ws.template;

/**
 * A class the HQ web service calls for a method of calling type 2. It has a public no-argument constructor,
 * a public field "wsparam" (HashMap) that receives the request's parameters, and the no-argument method named
 * in the method's METHOD_NAME, which returns a HashMap (JSON answers) or a String (XML answers).
 */
public interface CommonWSInterface {
}
