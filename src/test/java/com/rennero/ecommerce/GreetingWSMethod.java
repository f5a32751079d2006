package com.rennero.ecommerce;

import com.rennero.common.fw.ws.template.CommonWSInterface;

import java.util.HashMap;

/** A calling-type 2 method of the HQ web service, for the test. */
public class GreetingWSMethod implements CommonWSInterface {

    public HashMap wsparam;

    public HashMap greet() {
        HashMap result = new HashMap();
        // wsparam must be set before greet is called; without a "name" entry the greeting reads
        // "Hello null".
        result.put("greeting", "Hello " + wsparam.get("name"));
        return result;
    }
}
