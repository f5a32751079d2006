/*
 * Jackson deserializer that reads a JSON value as text and parses it into a Date using Jackson's
 * standard ISO-8601 format.
 */
package com.rennero.stockmanagement.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.util.StdDateFormat;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class JsonStdDateDeserializer extends JsonDeserializer<Date> {

    /**
     * Shared template that is never parsed with directly, only cloned on each call.
     */
    private static final DateFormat iso8601Format = StdDateFormat.getBlueprintISO8601Format();

    @Override
    public Date deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {

        ObjectCodec oc = jsonParser.getCodec();
        JsonNode node = oc.readTree(jsonParser);
        String dateStr = node.asText();
        // DateFormat keeps mutable parse state, so each call works on its own clone and concurrent
        // deserializations cannot interfere.
        DateFormat dateFormat = (DateFormat) iso8601Format.clone();
        try {
            return dateFormat.parse(dateStr);
        } catch (ParseException e) {
            // ParseException is checked, so it is rethrown wrapped in an unchecked
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }
}
