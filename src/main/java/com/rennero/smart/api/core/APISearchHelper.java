/*
 * Builds Search criteria on a resource's root segment. getSearchCriteria splits a "name op value"
 * term at its operator, finds the attribute, and converts the value by attribute type through
 * toValue. getSearchByIdCriteria does the same for the id attribute with " = ". getTableName
 * decides which table the criterion refers to.
 */
package com.rennero.smart.api.core;

import com.rennero.smart.api.metamodel.Attribute;
import com.rennero.smart.api.metamodel.InvalidRequestDataException;
import com.rennero.smart.api.metamodel.Resource;
import com.rennero.smart.api.metamodel.Search;
import com.rennero.smart.api.metamodel.Segment;
import com.rennero.smart.api.util.APIErrorCodes;
import com.rennero.smart.api.util.APIUtils;

import org.apache.commons.lang.StringUtils;

/**
 * Turns search terms of the q parameter and default filters ("name=value"; also >=, <=, !=, >, < and ~ for
 * contains) into search criteria on the root segment.
 */
public final class APISearchHelper {

    /**
     * Two-character operators come before their one-character prefixes, so an equal-position tie
     * is settled by length in the loop below.
     */
    private static final String[] OPERATORS = {">=", "<=", "!=", "==", "=", ">", "<", "~"};

    private APISearchHelper() {
    }

    /** The criterion of one term; null when the term names no attribute or its value does not fit the type. */
    public static Search getSearchCriteria(String term, Resource resource, boolean utcEnabled, String andOr) {
        int position = -1;
        String operator = null;
        for (String candidate : OPERATORS) {
            int index = term.indexOf(candidate);
            // The earliest operator wins, and at the same index the longer one wins. For
            // "price>=10", ">=" and ">" both sit at 5, so ">=" is taken. For "name~a=b", "~" at 4
            // beats "=" at 6, giving value "a=b". An index of 0 is ignored, so a term that starts
            // with an operator has no name.
            if (index > 0 && (position < 0 || index < position || (index == position && candidate.length() > operator.length()))) {
                position = index;
                operator = candidate;
            }
        }
        if (operator == null) {
            return null;
        }
        Segment segment = resource.getRootSegment();
        // The name before the operator is trimmed, so "price >= 10" works.
        Attribute attribute = segment.getAttributeByName(term.substring(0, position).trim());
        if (attribute == null) {
            return null;
        }
        Object value = toValue(attribute, term.substring(position + operator.length()).trim(), utcEnabled);
        if (value == null) {
            return null;
        }
        String sqlOperator;
        if ("~".equals(operator)) {
            sqlOperator = " LIKE ";
            // Contains search, e.g. "~abc" becomes LIKE "%abc%".
            value = "%" + value + "%";
        } else if ("==".equals(operator)) {
            sqlOperator = " = ";
        } else if ("!=".equals(operator)) {
            sqlOperator = " <> ";
        } else {
            // The remaining operators =, >, <, >= and <= go into SQL unchanged, padded with
            // spaces.
            sqlOperator = " " + operator + " ";
        }
        return new Search(getTableName(segment, attribute), attribute, sqlOperator, value, andOr);
    }

    public static Search getSearchByIdCriteria(String id, Resource resource) throws InvalidRequestDataException {
        Segment segment = resource.getRootSegment();
        Attribute attribute = segment.getIdAttribute();
        if (attribute == null) {
            throw new InvalidRequestDataException(APIErrorCodes.Errors.INVALID_RECORD_ID, id, "resource has no id");
        }
        // Id values are never converted to UTC, since false is passed.
        Object value = toValue(attribute, id, false);
        if (value == null) {
            throw new InvalidRequestDataException(APIErrorCodes.Errors.INVALID_RECORD_ID, id, "");
        }
        return new Search(getTableName(segment, attribute), attribute, " = ", value, "AND");
    }

    private static String getTableName(Segment segment, Attribute attribute) {
        // A segment with its own query, or an attribute without a table name, uses the segment's
        // get table; otherwise the attribute's own table is used.
        return segment.getQuery() != null || StringUtils.isEmpty(attribute.getTableName())
                ? segment.getTableNameForGet() : attribute.getTableName();
    }

    private static Object toValue(Attribute attribute, String text, boolean utcEnabled) {
        String type = attribute.getType();
        try {
            if ("Number".equals(type)) {
                // "12a" throws NumberFormatException, so toValue returns null and the term is
                // dropped, or the id is rejected.
                return Long.valueOf(text);
            } else if ("Decimal".equals(type)) {
                return Double.valueOf(text);
            } else if ("List".equals(type)) {
                String id = attribute.getListIdFromValue(text);
                // A List value that matches a list entry becomes that entry's id; otherwise the
                // text is used as given.
                return id == null ? text : id;
            } else if ("Date".equals(type) && utcEnabled) {
                // Dates are converted only when UTC is enabled; other types, including Date
                // without UTC, fall through as the plain text.
                return APIUtils.getDateValueInUTC(text);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return text;
    }
}
