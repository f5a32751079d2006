/*
 * Stand-in for the GWT Widget Library (org.gwtwidgets.client.wrap.EffectOption), which no
 * registry serves: one named option of a visual effect (e.g. "startcolor" of a highlight).
 */
package org.gwtwidgets.client.wrap;

public class EffectOption {

    private final String name;
    private final String value;

    public EffectOption(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
