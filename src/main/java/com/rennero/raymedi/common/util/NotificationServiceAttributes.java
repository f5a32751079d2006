/*
 * Carries the notification service endpoint, token and message fields, most of which
 * NotificationUtils.send copies into its request body; Lombok supplies builder, getters and
 * setters.
 */
package com.rennero.raymedi.common.util;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import org.json.JSONObject;

@Builder
@Getter
@Setter
public class NotificationServiceAttributes {

    private String nsUrl;

    private String nsToken;

    private String nsMsg;

    private String customerId;

    private String contentType;

    private String title;

    private Boolean showMsg;

    private String routingKey;

    private String skewCode;

    private String type;

    private JSONObject otherData = new JSONObject();
}
