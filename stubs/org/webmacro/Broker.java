/*
 * Stand-in for the WebMacro template engine (org.webmacro), which no registry serves:
 * the broker ties templates and contexts to one engine; this engine keeps no shared state.
 */
package org.webmacro;

public class Broker {
}
