/*
 * Sends HTTP requests over HttpURLConnection and returns the result in three shapes: a
 * StringBuilder, a map holding code and text, or an HttpResponse. getResponse is the shared core
 * behind doPostRequest and doGetRequest. It does not throw for I/O failures; it records code 500
 * and the exception message in its map instead. getHttpResponse is a separate path that only logs
 * failures and substitutes a fixed JSON body when nothing was read. getSAMHttpResponse does a bare
 * request, accepts only 200 and 400, and throws otherwise.
 */
package com.rennero.raymedi.common.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class HttpUtils {
    private static final Logger logger = Logger.getLogger("HttpUtils.class");
    /**
     * Same name as logger, so Logger.getLogger returns the same instance; the two fields differ
     * only in which methods use them.
     */
    private static final Logger responseLogger = Logger.getLogger("HttpUtils.class");

    /**
     * Private so the class, which has only static methods, cannot be instantiated.
     */
    private HttpUtils(){

    }

    /**
     * Header values are sent through toString, and a non-null body is written as UTF-8 bytes
     * before the status is read. The body is always read from getInputStream, which throws
     * IOException for error statuses such as 404; that exception is caught and logged, so the body
     * stays empty and the fixed error body is returned.
     */
    public static StringBuilder getHttpResponse(String urlStr, String method, Map<String, Object> headerAttributes, String body) {
        HttpURLConnection httpURLConnection = null;
        URL url;
        StringBuilder response = new StringBuilder();
        BufferedReader bufferedReader;
        int responseCode = 0;
        String output;
        try {
            url = new URL(urlStr);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            /*setting the header attributes */
            if (headerAttributes != null && !headerAttributes.isEmpty() ) {
                for (String key : headerAttributes.keySet()) {
                    httpURLConnection.setRequestProperty(key, headerAttributes.get(key).toString());
                }
            }
            // Must run before getOutputStream or getResponseCode opens the connection, and an
            // unknown method name throws the ProtocolException caught below.
            httpURLConnection.setRequestMethod(method);
            if (body != null) {
                httpURLConnection.setDoOutput(true);
                OutputStream os = httpURLConnection.getOutputStream();
                os.write(body.getBytes("UTF-8"));
            }
            /* reads the response code and the response body from the connection */
            responseCode = httpURLConnection.getResponseCode();
            bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            // Lines are appended without separators, so a multi-line body comes back as one line.
            while ((output = bufferedReader.readLine()) != null) {
                response.append(output);
            }
        } catch (MalformedURLException e) {
            logger.log(Level.SEVERE, "###Exception while getting HTTP response ### URL: " + urlStr + " ### Method: " +
                        method + " ### Exception: ",  e);
        } catch (ProtocolException e) {
            logger.log(Level.SEVERE, "ProtocolException : ", e);
        } catch (UnsupportedEncodingException ex) {
            logger.log(Level.SEVERE, "UnsupportedEncodingException  :", ex);
        } catch (IOException exMsg) {
            logger.log(Level.SEVERE, "IOException  :", exMsg);
        }


        // Empty covers both a failure before any line was read and a genuinely empty success body;
        // callers get the same fixed JSON text in either case.
        if ("".equals(response.toString())) {
            response.append("{\"error\":\"0\"}");
        }

        logger.log(Level.INFO, "###Alert Http response data: " + response);
        // Still 0 when an exception was thrown before getResponseCode ran.
        logger.log(Level.INFO, "###Alert Http response code is : " + responseCode);
        return response;
    }


    /**
     * Returns a raw map with keys responseCode and response. Unlike getHttpResponse, it chooses
     * the stream by status and disconnects in finally.
     */
    public static Map<String, Object> getResponse(String urlStr, Map<String, String> headerAttributes, String body, String method) {
        HttpURLConnection httpURLConnection = null;
        URL url;
        BufferedReader bufferedReader;
        responseLogger.log(Level.INFO, "Request url :::: " + urlStr);
        int responseCode;
        StringBuilder response = new StringBuilder();
        String output;
        // Both keys are prefilled with 0 and an empty string so they exist on every return path,
        // which doPostRequest and doGetRequest rely on.
        Map responseMap = new HashMap();
        responseMap.put("responseCode", 0);
        responseMap.put("response", response.toString());
        try {
            url = new URL(urlStr);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            /*setting the header attributes */
            if (headerAttributes != null && !headerAttributes.isEmpty() ) {
                for (String key : headerAttributes.keySet()) {
                    httpURLConnection.setRequestProperty(key, headerAttributes.get(key).toString());
                }
            }
            httpURLConnection.setRequestMethod(method);
            if (body != null) {
                httpURLConnection.setDoOutput(true);
                OutputStream os = httpURLConnection.getOutputStream();
                os.write(body.getBytes("UTF-8"));
            }
            /* reads the response code, then the body from the input or error stream */
            responseCode = httpURLConnection.getResponseCode();
            // Only 200 and 201 read the normal stream; any other code, even 204, falls to the
            // error stream, or to an empty reader when the server sent no error body.
            if(responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED){
                bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            }else if (httpURLConnection.getErrorStream() != null) {
                bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getErrorStream()));
            }else {
                bufferedReader = new BufferedReader(new StringReader(""));
            }

            while ((output = bufferedReader.readLine()) != null) {
                response.append(output);
            }
            // Stored only after the whole body is read; an exception while reading leaves the
            // prefilled values for a catch branch to overwrite.
            responseMap.put("responseCode", responseCode);
            responseMap.put("response", response.toString());
        } catch (MalformedURLException e) {
            responseLogger.log(Level.SEVERE, "###Exception while getting HTTP response ### URL: " + urlStr + " ### Method: " +
                    method + " ### Exception: ",  e);
            // Local failures such as a malformed URL are reported as 500, so a caller cannot tell
            // them from a real server 500 by code alone.
            responseMap.put("responseCode", 500);
            responseMap.put("response", e.getMessage());
        } catch (ProtocolException e) {
            responseLogger.log(Level.SEVERE, "ProtocolException : ", e);
            responseMap.put("responseCode", 500);
            responseMap.put("response", e.getMessage());
        } catch (UnsupportedEncodingException ex) {
            responseLogger.log(Level.SEVERE, "UnsupportedEncodingException  :", ex);
            responseMap.put("responseCode", 500);
            responseMap.put("response", ex.getMessage());
        } catch (IOException exMsg) {
            // connection failures are not logged
            if(!exMsg.getMessage().contains("No route to host") && !exMsg.getMessage().contains("Connection timed out") &&
                    !exMsg.getMessage().contains("Connection refused")) {
                responseLogger.log(Level.SEVERE, "IOException  :", exMsg);
            }
            // Connection errors skipped by the logging filter still produce code 500 with their
            // message.
            responseMap.put("responseCode", 500);
            responseMap.put("response", exMsg.getMessage());
        }finally {
            // Runs on every path, including after an exception, so the connection is released once
            // the response is handled.
            if(httpURLConnection != null){
                httpURLConnection.disconnect();
            }
        }

        return responseMap;
    }


    /**
     * Converts the map's values with toString and Integer.valueOf; the prefilled keys mean both
     * lookups find an entry.
     */
    public static HttpResponse doPostRequest(String urlStr, Map<String, String> headerAttributes, String requestBody){
        HttpResponse httpResponse = new HttpResponse();

        Map responseMap = getResponse(urlStr, headerAttributes, requestBody, "POST");
        httpResponse.setResponseCode(Integer.valueOf(responseMap.get("responseCode").toString()));
        httpResponse.setResponse(responseMap.get("response").toString());
        return httpResponse;
    }

    /**
     * A non-null requestBody is still written, because getResponse writes any non-null body
     * regardless of method.
     */
    public static HttpResponse doGetRequest(String urlStr, Map<String, String> headerAttributes, String requestBody){
        HttpResponse httpResponse = new HttpResponse();

        Map responseMap = getResponse(urlStr, headerAttributes, requestBody, "GET");
        httpResponse.setResponseCode(Integer.valueOf(responseMap.get("responseCode").toString()));
        httpResponse.setResponse(responseMap.get("response").toString());
        return httpResponse;
    }

    /**
     * Sets neither a method nor headers, so HttpURLConnection's default GET is used. Every
     * failure, including the status exception thrown below, is rewrapped as a new Exception
     * carrying only the original's toString text, with no chained cause.
     */
    public static String getSAMHttpResponse(String urlStr) throws Exception{
        try {
            URL url = new URL(urlStr);
            HttpURLConnection connection =  (HttpURLConnection)url.openConnection();
            // getResponseCode keeps the status after the first call, so the repeated calls below
            // do not resend the request.
            if(connection.getResponseCode() == 200){
                String response = new BufferedReader(new InputStreamReader(connection.getInputStream())).lines().collect(Collectors.joining()); // request successful , return response
                return response;
            }else{
                if(connection.getResponseCode() == 400){
                    // A 400 is treated as a readable answer: the error body is returned like a
                    // success body, not thrown.
                    String response = new BufferedReader(new InputStreamReader(connection.getErrorStream())).lines().collect(Collectors.joining()); // there was an error ,return error
                    return response;
                }
                else{
                    throw new Exception("Server response code : "+connection.getResponseCode());
                }
            }
        }catch (Exception e){
            throw new Exception(e.toString());
        }

    }

}
