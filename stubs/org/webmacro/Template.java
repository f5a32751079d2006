/*
 * Stand-in for the WebMacro template engine (org.webmacro), which no registry serves:
 * a template is parsed once and then evaluated against a Context.
 */
package org.webmacro;

public interface Template {

    void parse();

    String evaluateAsString(Context context);
}
