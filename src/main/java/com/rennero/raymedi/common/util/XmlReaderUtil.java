/*
 * Reads the attributes of a DOM node into a name-to-value HashMap.
 */
package com.rennero.raymedi.common.util;

import java.util.HashMap;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * DOM reading helpers.
 */
public final class XmlReaderUtil {

    private XmlReaderUtil() {
    }

    /** The attributes of an element as name -> value. */
    public static HashMap getAttributes(Node node) {
        HashMap<String, String> map = new HashMap<String, String>();
        NamedNodeMap attrs = node.getAttributes();
        // getAttributes returns null for nodes that are not elements, such as text nodes, and
        // these then give an empty map.
        if (attrs != null) {
            for (int i = 0; i < attrs.getLength(); i++) {
                Node a = attrs.item(i);
                map.put(a.getNodeName(), a.getNodeValue());
            }
        }
        return map;
    }
}
