/*
 * Stand-in for the WebMacro template engine (org.webmacro), which no registry serves:
 * WM is the default engine; it hands out fresh contexts and the shared broker.
 */
package org.webmacro;

public class WM implements WebMacro {

    private final Broker broker = new Broker();

    public Context getContext() {
        return new Context(broker);
    }

    public Broker getBroker() {
        return broker;
    }
}
