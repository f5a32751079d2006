/*
 * Sends a text notification to one customer through the shared notification utility. The service
 * URL and auth token are fixed at construction, and the product code is read from module config.
 * Each send looks up the current customer id from the data push DAO and routes the message to that
 * customer.
 */
package com.rennero.stockmanagement.util;

import com.rennero.posdata.core.DataPushDAO;
import com.rennero.raymedi.common.util.NotificationServiceAttributes;
import com.rennero.raymedi.common.util.NotificationUtils;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import org.json.JSONObject;

public class NotificationServiceClient {

    private DataPushDAO dataPushDAO = new DataPushDAO();

    private final String baseUrl;
    private final String authToken;
    private final String prodCode;

    public NotificationServiceClient(String baseUrl, String authToken) {
        // Reads StockManagementConfig, so that config must already be initialized or this is null.
        this.prodCode = StockManagementConfig.props().getProperty("instock.product.code");
        // A null or empty URL fails here with IllegalArgumentException, so no client is built
        // without an endpoint.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(baseUrl), "Notification service URL is empty, configure 'notification.service.url' property");
        this.baseUrl = baseUrl;
        this.authToken = authToken;
    }

    public void sendWNSNotification(String message) {
        String customerId = dataPushDAO.getCustomerId();
        // The customer id is looked up on every send; id 42 gives routing key "/customers/42".
        String routingKey = String.format("/customers/%s", customerId);

        NotificationServiceAttributes nsa = NotificationServiceAttributes.builder()
                .contentType("text")
                .customerId(customerId)
                .nsMsg(message)
                .nsToken(authToken)
                .nsUrl(baseUrl)
                .routingKey(routingKey)
                .showMsg(true)
                .otherData(new JSONObject()) // empty json object
                .skewCode(prodCode)
                .type("InStock")
                .title("RenneRo InStock")
                .build();

        NotificationUtils.send(nsa);
    }
}
