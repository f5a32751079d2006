/*
 * Stand-in for the WebMacro template engine (org.webmacro), which no registry serves:
 * the engine entry point the project's template callers use (a context to fill, a broker
 * to hand to StringTemplate).
 */
package org.webmacro;

public interface WebMacro {

    Context getContext();

    Broker getBroker();
}
