/*
 * Jackson serializer that writes each Date as a string in Jackson's standard ISO-8601 blueprint
 * format.
 */
package com.rennero.stockmanagement.util;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.util.StdDateFormat;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

public class JsonStdDateSerializer extends JsonSerializer<Date> {

    private static final DateFormat iso8601Format = StdDateFormat.getBlueprintISO8601Format();

    @Override
    public void serialize(Date date, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
        // DateFormat is not thread-safe, so each call clones the shared blueprint instead of
        // formatting with it directly.
        DateFormat dateFormat = (DateFormat) iso8601Format.clone();
        jsonGenerator.writeString(dateFormat.format(date));
    }
}
