/*
 * Client for a remote stock service: each public method formats the customer id into the base URL
 * pattern, builds a POST with the same auth and JSON headers, runs it on a fresh HttpClient, and
 * treats only 200 and 201 as success. The bulk data push returns an Either and runs both the HTTP
 * call and the response parsing on a single-thread executor, each bounded by a hard timeout. The
 * other calls return a Try and run on the calling thread. Small JSON bodies are serialized with an
 * ISO-8601 date format.
 */
package com.rennero.posdata.core;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.util.StdDateFormat;
import com.rennero.posdata.model.BulkUpdateStatus;
import com.rennero.posdata.model.DataPushResponse;
import com.rennero.stockmanagement.util.StockManagementConfig;
import com.rennero.stockmanagement.util.Unit;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaslang.control.Either;
import javaslang.control.Try;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.http.entity.ContentType;

public class POSDataPushClient {

    private static final Logger logger = Logger.getLogger(POSDataPushClient.class.getName());

    /**
     * Seconds, read once per instance; httpClient() converts this and the read timeout to
     * milliseconds.
     */
    private final int connectionTimeOutSeconds = Integer.parseInt(StockManagementConfig.props().getProperty("posdatapush.connection.timeout.seconds", "10"));

    private final int readTimeOutSeconds = Integer.parseInt(StockManagementConfig.props().getProperty("posdatapush.read.timeout.seconds", "120"));

    /**
     * Passed to DefaultHttpMethodRetryHandler as its retry count.
     */
    private final int retryAttempts = Integer.parseInt(StockManagementConfig.props().getProperty("posdatapush.num.retries", "3"));

    /**
     * Seconds that sendPOSDataToServer waits on each executor future. This limit is separate from
     * the socket read timeout and covers retries too.
     */
    private final int hardRequestTimeout = Integer.parseInt(StockManagementConfig.props().getProperty("posdatapush.hard.timeout.seconds", "120"));

    protected final String baseUrl;

    protected final String authToken;

    /**
     * One worker thread, so submitted requests and their response handling run strictly one after
     * another. A future that times out in get() is not cancelled, so a slow task keeps the thread
     * and later submissions queue behind it.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * baseUrl is a String.format pattern into which each call substitutes the customer id, e.g.
     * ".../customer/%s" with "c1" gives ".../customer/c1". A null or empty pattern fails here with
     * IllegalArgumentException; authToken is not checked.
     */
    public POSDataPushClient(String baseUrl, String authToken) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(baseUrl),
                "Notification service URL is empty, configure 'posdatapush.url' property");
        this.baseUrl = baseUrl;
        this.authToken = authToken;
    }

    /**
     * Built anew on every call, so no connection state is shared between requests. The second
     * retry-handler argument (true) also retries requests whose body was already sent.
     */
    protected HttpClient httpClient() {
        HttpClient httpClient = new HttpClient();
        httpClient.getParams().setParameter("http.method.retry-handler", new DefaultHttpMethodRetryHandler(retryAttempts, true));
        httpClient.getParams().setSoTimeout(readTimeOutSeconds * 1000);
        httpClient.getParams().setConnectionManagerTimeout(connectionTimeOutSeconds * 1000);
        return httpClient;
    }

    /**
     * Every request carries the customer id and auth token headers, and declares JSON (with its
     * UTF-8 charset) for both the body and the expected reply.
     */
    protected void decorateMethod(HttpMethod method, String customerId) {
        String contentType = ContentType.APPLICATION_JSON.toString();
        method.setRequestHeader("X-Request-UserID", customerId);
        method.setRequestHeader("X-InStock-Authentication-Token", authToken);
        method.setRequestHeader("Content-Type", contentType);
        method.setRequestHeader("Accept", contentType);
    }

    /**
     * Closing the generator flushes its buffered output into the byte stream; reading the stream
     * before that could return truncated JSON.
     */
    private String toPayloadJson(Object payload) throws IOException {
        ByteArrayOutputStream payloadStream = new ByteArrayOutputStream();
        JsonGenerator jsonGenerator = createGenerator(payloadStream);
        jsonGenerator.writeObject(payload);
        jsonGenerator.close();
        payloadStream.close();
        String json = payloadStream.toString("UTF-8");
        return json;
    }

    /**
     * The payload is posted exactly as given, with no re-serialization. Any failure in either
     * stage becomes a Left: timeout, I/O error, interruption, or a non-2xx reply. Errors from the
     * executor arrive wrapped in ExecutionException.
     */
    public Either<Throwable, List<DataPushResponse>> sendPOSDataToServer(String customerId, String payload) {
        String url = String.format(baseUrl, customerId);
        PostMethod postMethod = new PostMethod(String.format("%s/posdatapush", url));
        decorateMethod(postMethod, customerId);

        return Try.<Integer>of(() -> {
            String json = payload;
            logger.log(Level.INFO, String.format("Posting JSON POSData to server with size: %s bytes", json.length()));
            // Here the body is encoded as UTF-8 and labelled as JSON explicitly.
            postMethod.setRequestEntity(new StringRequestEntity(json, ContentType.APPLICATION_JSON.toString(), "UTF-8"));
            Future<Integer> resultFuture = executorService.submit(()-> httpClient().executeMethod(postMethod));
            return resultFuture.get(hardRequestTimeout, TimeUnit.SECONDS);
        })
        .mapTry(code -> {
            // Parsing also runs on the executor under the same hard limit, so a slow response body
            // is bounded as well.
            Future<List<DataPushResponse>> responseFuture = executorService.submit(() -> handleResponse(code, postMethod));
            return responseFuture.get(hardRequestTimeout, TimeUnit.SECONDS);
        })
        .toEither();
    }

    /**
     * Only 200 and 201 count as success; any other code is logged and thrown, and surfaces to the
     * caller as a Left.
     */
    private List<DataPushResponse> handleResponse(Integer responseCode, PostMethod postMethod) {
        if (responseCode != 200 && responseCode != 201) {
            String message = String.format("HTTP Response code: %s, message: %s", postMethod.getStatusCode(), postMethod.getStatusText());
            logger.log(Level.WARNING, "Error Response from instock server: "+ message);
            throw new RuntimeException(message);
        }
        return readValueFromResponse(postMethod);
    }

    /**
     * Expects the body to be a JSON array of DataPushResponse objects. Throwables.propagate always
     * throws, so a read or parse error escapes as an unchecked exception instead of returning
     * null.
     */
    private List<DataPushResponse> readValueFromResponse(HttpMethod method) {

        List<DataPushResponse> response = null;
        try {

            response = new ObjectMapper().readValue(method.getResponseBodyAsStream(), new TypeReference<List<DataPushResponse>>() {});

        } catch (IOException e) {
            Throwables.propagate(e);
        }

        return response;

    }

    /**
     * Sends no body; id and status go into the path, and id is formatted with %d. This runs on the
     * caller's thread with no hard timeout. A non-2xx reply becomes a Failure without a log entry,
     * and a 2xx reply body is parsed into a generic map.
     */
    public Try<Map<String, Object>> updateSystemStockStatus(String customerId, Long id, String status) {
        String url = String.format(baseUrl, customerId);
        PostMethod postMethod = new PostMethod(String.format("%s/product/stockupdate/%d/%s", url, id, status));
        decorateMethod(postMethod, customerId);

        return Try.of(() -> httpClient().executeMethod(postMethod))
                .flatMap(code -> {
                    if (code != 200 && code != 201) {
                        String message = String.format("HTTP Response code: %s, message: %s", postMethod.getStatusCode(), postMethod.getStatusText());
                        return Try.failure(new RuntimeException(message));
                    }
                    return Try.success(readResponse(postMethod));
                });
    }

    /**
     * Success is judged by the status code alone; the response body is ignored.
     */
    public Try<Unit> onboardCustomerForABCAnalysis(String customerId) {
        String url = String.format(baseUrl, customerId);
        PostMethod postMethod = new PostMethod(String.format("%s/onboard", url));
        decorateMethod(postMethod, customerId);

        return Try.of(() -> httpClient().executeMethod(postMethod))
                .flatMap(code -> {
                    if (code != 200 && code != 201) {
                        String message = String.format("HTTP Response code: %s, message: %s", postMethod.getStatusCode(), postMethod.getStatusText());
                        return Try.failure(new RuntimeException(message));
                    }
                    return Try.success(Unit.O);
                });
    }

    /**
     * Same read-and-propagate pattern as readValueFromResponse, but into an untyped map of the
     * JSON object.
     */
    private Map<String, Object> readResponse(HttpMethod method) {

        Map<String, Object> response = null;
        try {

            response = new ObjectMapper().readValue(method.getResponseBodyAsStream(), new TypeReference<Map<String, Object>>() {});

        } catch (IOException e) {
            Throwables.propagate(e);
        }
        return response;

    }

    /**
     * Posts {"error_message": errorMessage}. Serialization runs inside the Try, so an IOException
     * becomes a Failure rather than being thrown.
     */
    public Try<Unit> sendErrorMessage(String customerId, String errorMessage) {
        String url = String.format(baseUrl, customerId);
        PostMethod postMethod = new PostMethod(String.format("%s/poserror", url));

        decorateMethod(postMethod, customerId);

        return Try.of(() -> {
            ImmutableMap<String, String> payload = ImmutableMap.of("error_message", errorMessage);
            String json = toPayloadJson(payload);

            postMethod.setRequestEntity(new StringRequestEntity(json));
            return httpClient().executeMethod(postMethod);
        }).flatMap(code -> handleResponseWithTry(code, postMethod));
    }

    /**
     * Posts {"POS_DATA_SYNC_STATUS": status}; the push job sends "STARTED" here.
     */
    public Try<Unit> sendSyncStatus(String customerId, String status) {

        String url = String.format(baseUrl, customerId);
        PostMethod postMethod = new PostMethod(String.format("%s/posdata/status", url));
        decorateMethod(postMethod, customerId);

        return Try.of(() -> {
            ImmutableMap<String, String> payload = ImmutableMap.of("POS_DATA_SYNC_STATUS", status);
            String json = toPayloadJson(payload);

            postMethod.setRequestEntity(new StringRequestEntity(json));
            return httpClient().executeMethod(postMethod);
        }).flatMap(code -> handleResponseWithTry(code, postMethod));

    }

    /**
     * The status object is serialized with the mapper's default property names, because
     * createGenerator sets only a date format.
     */
    public Try<Unit> sendBulkUpdateStatusToInStockService(String customerId,
                                                          BulkUpdateStatus bulkUpdateStatus) {

        String url = String.format(baseUrl, customerId);
        PostMethod postMethod = new PostMethod(String.format("%s/posdata/bulkupdate/status", url));
        decorateMethod(postMethod, customerId);

        return Try.of(() -> {
            String json = toPayloadJson(bulkUpdateStatus);

            postMethod.setRequestEntity(new StringRequestEntity(json));
            return httpClient().executeMethod(postMethod);
        }).flatMap(code -> handleResponseWithTry(code, postMethod));
    }

    /**
     * writeObject delegates to this codec, so the ISO-8601 date format applies to any date values
     * in the payload.
     */
    private JsonGenerator createGenerator(ByteArrayOutputStream stream) throws IOException {
        JsonFactory jfactory = new JsonFactory();
        JsonGenerator jGenerator = jfactory.createGenerator(stream, JsonEncoding.UTF8);
        jGenerator.setCodec(new ObjectMapper().setDateFormat(StdDateFormat.getBlueprintISO8601Format()));
        return jGenerator;
    }


    /**
     * Shared by the three senders that return Try<Unit>. It logs non-2xx replies and returns them
     * as a Failure, using the same 200/201 rule as handleResponse.
     */
    private Try<Unit> handleResponseWithTry(int code, PostMethod postMethod) {
        if (code != 200 && code != 201) {
            String message = String.format("HTTP Response code: %s, message: %s", postMethod.getStatusCode(), postMethod.getStatusText());
            logger.log(Level.WARNING, "Error Response from instock server: "+ message);
            return Try.failure(new RuntimeException(message));
        }
        return Try.success(Unit.O);
    }

}
