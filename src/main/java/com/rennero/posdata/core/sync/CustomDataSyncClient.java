/*
 * Serializes a list of objects to JSON arrays and posts them to a customer-specific URL under a
 * configured path. syncToServer writes objects one by one into an in-memory buffer. Whenever the
 * buffer reaches the size limit, it closes that array, sends it and starts a new buffer, and the
 * remainder goes out in a final request. Each request uses a fresh generator whose codec writes
 * field names in snake_case and dates in ISO-8601 form. A reply other than 200 or 201 raises a
 * RuntimeException, which ends the call partway, after earlier chunks were already sent.
 */
package com.rennero.posdata.core.sync;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.util.StdDateFormat;
import com.rennero.posdata.core.DataPushDAO;
import com.rennero.posdata.core.POSDataPushClient;
import com.rennero.stockmanagement.util.StockManagementConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.http.entity.ContentType;

public class CustomDataSyncClient extends POSDataPushClient {
    private static final Logger logger = Logger.getLogger(CustomDataSyncClient.class.getName());

    /**
     * Byte limit per request, read from configuration with a default of 921600; it is checked only
     * after a whole object is written, so a chunk can go past it.
     */
    private final long maxPayloadSize = Long.parseLong(
            StockManagementConfig.props().getProperty("sync.request.maxsize.bytes", "921600"));

    private String serverPath;
    private DataPushDAO dataPushDAO = new DataPushDAO();

    public CustomDataSyncClient(String baseUrl, String authToken, String serverPath) {
        super(baseUrl, authToken);
        Objects.requireNonNull(serverPath, "Server path cannot be null");
        this.serverPath = serverPath;
    }

    public <T> void syncToServer(List<T> data) throws IOException {
        logger.log(Level.INFO, String.format("Sending %s objects to server", data.size()));
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        JsonGenerator jGenerator = createGenerator(stream);
        jGenerator.writeStartArray();
        int recordCount = 0;

        // Example: with a 100-byte limit and objects of roughly 60 bytes each, the check fires
        // after the second object, so objects one and two go in one request and the count restarts
        // at zero.
        for (int i = 0; i < data.size(); i++) {
            jGenerator.writeObject(data.get(i));
            recordCount++;

            if (stream.size() >= maxPayloadSize) {
                closeStreamAndSendRequest(jGenerator, stream, recordCount);
                stream = new ByteArrayOutputStream();
                jGenerator = createGenerator(stream);
                jGenerator.writeStartArray();
                recordCount = 0;
            }
        }

        // Sends whatever is left; for an empty list this posts an empty array with a record count
        // of zero.
        closeStreamAndSendRequest(jGenerator, stream, recordCount);
    }

    /**
     * Finishes the array and closes the generator and buffer before the bytes are read out. The
     * customer id is fetched for each request and substituted into baseUrl as a format string, so
     * a base of base/%s, customer 42 and path posdata/salecount give base/42/posdata/salecount.
     */
    private void closeStreamAndSendRequest(JsonGenerator jGenerator, ByteArrayOutputStream stream, int recordCount)
            throws IOException {
        jGenerator.writeEndArray();
        jGenerator.close();
        stream.close();

        String customerId = dataPushDAO.getCustomerId();
        String url = String.format(baseUrl, customerId);
        String completeUrl = String.format("%s/%s", url, serverPath);

        logger.log(Level.INFO, String.format("Sync request URL: %s", completeUrl));
        PostMethod postMethod = new PostMethod(completeUrl);
        decorateMethod(postMethod, customerId);

        // The buffer's UTF-8 bytes are decoded to a string and sent back out as UTF-8 with a JSON
        // content type.
        postMethod.setRequestEntity(new StringRequestEntity(stream.toString("UTF-8"),
                ContentType.APPLICATION_JSON.toString(), "UTF-8"));

        int responseStatus = httpClient().executeMethod(postMethod);
        logger.log(Level.INFO, String.format("Payload Record count: %s", recordCount));

        // Only 200 and 201 count as success; the thrown exception carries the status code and
        // text.
        if (responseStatus != HttpStatus.SC_OK && responseStatus != HttpStatus.SC_CREATED) {
            String message = String.format(
                    "HTTP Response code: %s, message: %s",
                    postMethod.getStatusCode(), postMethod.getStatusText());
            logger.log(Level.WARNING, "Error Response from instock server: " + message);
            throw new RuntimeException(message);
        }
    }

    /**
     * Each call builds its own factory and mapper, so no serializer state is shared between
     * chunks.
     */
    private JsonGenerator createGenerator(ByteArrayOutputStream stream) throws IOException {
        JsonFactory jfactory = new JsonFactory();
        JsonGenerator jGenerator = jfactory.createGenerator(stream, JsonEncoding.UTF8);
        ObjectMapper mapper = new ObjectMapper()
                .setPropertyNamingStrategy(PropertyNamingStrategy.CAMEL_CASE_TO_LOWER_CASE_WITH_UNDERSCORES)
                .setDateFormat(StdDateFormat.getBlueprintISO8601Format());

        mapper.getFactory().configure(JsonGenerator.Feature.ESCAPE_NON_ASCII, true);
        jGenerator.setCodec(mapper);
        return jGenerator;
    }
}
