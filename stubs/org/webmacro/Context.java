/*
 * Stand-in for the WebMacro template engine (org.webmacro), which no registry serves:
 * the variables a template is evaluated against.
 */
package org.webmacro;

import java.util.HashMap;
import java.util.Map;

public class Context {

    private final Broker broker;
    private final Map<Object, Object> map = new HashMap<Object, Object>();

    public Context(Broker broker) {
        this.broker = broker;
    }

    public Object put(Object key, Object value) {
        return map.put(key, value);
    }

    public Object get(Object key) {
        return map.get(key);
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    public Map<Object, Object> getMap() {
        return map;
    }

    public Broker getBroker() {
        return broker;
    }
}
