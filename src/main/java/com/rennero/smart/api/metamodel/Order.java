/*
 * Parses an order parameter into field names and one optional direction. The direction is taken
 * from the last word only when the text has at least two words, so a bare "desc" counts as a field
 * name. QueryGenerator appends the same direction to every field.
 */
package com.rennero.smart.api.metamodel;

import org.apache.commons.lang.StringUtils;

/**
 * The order parameter of a request: comma separated attribute names, optionally followed by ASC or DESC
 * ("name", "name,id desc").
 */
public final class Order {

    private final String[] fields;
    private final String orderType;

    private Order(String[] fields, String orderType) {
        this.fields = fields;
        this.orderType = orderType;
    }

    public static Order getOrder(String orderBy) {
        String text = orderBy.trim();
        String type = null;
        String[] words = text.split("\\s+");
        if (words.length > 1 && ("ASC".equalsIgnoreCase(words[words.length - 1]) || "DESC".equalsIgnoreCase(words[words.length - 1]))) {
            type = words[words.length - 1].toUpperCase();
            // For "name,id desc" the type becomes DESC, the text is cut to "name,id", and the
            // fields become "name" and "id", each stripped of spaces.
            text = text.substring(0, text.length() - type.length()).trim();
        }
        String[] names = StringUtils.stripAll(text.split(","));
        return new Order(names, type);
    }

    public String[] getFields() {
        // Returns a copy, so callers cannot change the parsed fields.
        return fields.clone();
    }

    public String getOrderType() {
        return orderType;
    }
}
