/*
 * Posts a notification to an external notification service. send copies the attributes into a
 * WNSData payload and appends the endpoint path to the stored URL. It serializes the payload as
 * JSON with underscore-separated lower-case property names and posts it through
 * HttpUtils.getHttpResponse with the token in a header. Every exception is logged and swallowed,
 * so callers get no failure signal.
 */
package com.rennero.raymedi.common.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NotificationUtils {

    private static final Logger logger = Logger.getLogger("NotificationUtils.class");

    public static void send(NotificationServiceAttributes attr) {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            // Stops Jackson from throwing when a bean has no serializable properties.
            objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
            // skewCode, nsUrl and nsToken are not copied into the payload; the URL and token
            // travel as the endpoint and a header instead.
            WNSData wnsData = WNSData.builder()
                    .contentType(attr.getContentType())
                    .customerId(attr.getCustomerId())
                    .body(attr.getNsMsg())
                    .otherData(attr.getOtherData())
                    .routingKey(attr.getRoutingKey())
                    .showMsg(attr.getShowMsg())
                    .type(attr.getType())
                    .title(attr.getTitle())
                    .build();

            /** appending the notification endpoint path to the URL */
            attr.setNsUrl(attr.getNsUrl() + "/projects/mqnotifications");


            /** preparing the header attributes and the body attributes for posting to the notification service **/
            Map<String, Object> headerAttributes = new LinkedHashMap<>();
            headerAttributes.put("X-PROJECT-AUTH-TOKEN", attr.getNsToken());
            headerAttributes.put("Content-Type", "application/json");
            // Set before writeValueAsString so a property named customerId is written as
            // customer_id.
            objectMapper.setPropertyNamingStrategy(PropertyNamingStrategy.CAMEL_CASE_TO_LOWER_CASE_WITH_UNDERSCORES);
            String body = objectMapper.writeValueAsString(wnsData);
            logger.log(Level.INFO,body);
            // Already includes the appended path because setNsUrl changed attr itself; calling
            // send twice on the same attr appends it again, giving a URL ending in
            // /projects/mqnotifications/projects/mqnotifications.
            logger.log(Level.INFO,"URL: "+attr.getNsUrl());
            // getHttpResponse catches I/O failures itself, so transport errors show up only in its
            // logs and in the fixed error body it returns.
            StringBuilder response = HttpUtils.getHttpResponse(attr.getNsUrl(), "POST", headerAttributes, body);
            logger.log(Level.INFO,"Notification Service response" ,response.toString());
        } catch (Exception e) {
            logger.log(Level.SEVERE,"Exception occurs while posting to the notification service",e);
        }
    }
}
