/*
 * Exercises the generic REST API on the fuelDetails resource: single and bulk create, read,
 * partial update, listing with search, paging, field selection and ordering, error replies, and
 * the swagger listing. Rows are never deleted, so each test makes its transaction ids or grade
 * unique with nanoTime to keep apart from rows of earlier runs. call asserts the status and parses
 * the body as JSON.
 */
package com.rennero.smart.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rennero.raymedi.AppServer;

import org.junit.Test;

/** The smart api on the fuelDetails resource (app/api/fuelDetails.yml, table fuel_details). */
public class SmartApiTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    private static JsonNode call(String method, String path, String body, int expectedStatus) throws Exception {
        AppServer.Reply reply = AppServer.call(method, path, "application/json", body);
        assertEquals(reply.body, expectedStatus, reply.status);
        return JSON.readTree(reply.body);
    }

    private static long create(String grade, String txId) throws Exception {
        // A single record is wrapped in "fuelDetail". Its generated id is read from the 201 reply.
        JsonNode created = call("POST", "/api/v1/fuelDetails", "{\"fuelDetail\":{\"transactionId\":\"" + txId + "\",\"grade\":\"" + grade
                + "\",\"pumpNo\":3,\"volume\":5.5,\"amount\":550,\"vehicleNo\":\"TN09\",\"transactionDate\":\"2025-01-02 10:00:00\"}}", 201);
        return created.get("fuelDetail").get("id").asLong();
    }

    @Test
    public void createReadAndUpdate() throws Exception {
        long id = create("PETROL", "API-" + System.nanoTime());
        JsonNode one = call("GET", "/api/v1/fuelDetails/" + id, null, 200).get("fuelDetail");
        assertEquals("TN09", one.get("vehicleNo").asText());
        assertEquals("2025-01-02 10:00:00", one.get("transactionDate").asText());

        // The PUT sends only vehicleNo; the read-back shows that field changed.
        call("PUT", "/api/v1/fuelDetails/" + id, "{\"fuelDetail\":{\"vehicleNo\":\"KA01\"}}", 200);
        assertEquals("KA01", call("GET", "/api/v1/fuelDetails/" + id, null, 200).get("fuelDetail").get("vehicleNo").asText());
    }

    @Test
    public void bulkCreateKeepsEachRecordsOwnFields() throws Exception {
        String tx = "BULK-" + System.nanoTime();
        // Several records go in the plural "fuelDetails" array. Only the second sets vehicleNo, so
        // finding MH12 on it shows each record kept its own fields.
        call("POST", "/api/v1/fuelDetails", "{\"fuelDetails\":[{\"transactionId\":\"" + tx + "-1\",\"grade\":\"PETROL\"},"
                + "{\"transactionId\":\"" + tx + "-2\",\"grade\":\"DIESEL\",\"vehicleNo\":\"MH12\"}]}", 201);
        JsonNode second = call("GET", "/api/v1/fuelDetails?q=transactionId=" + tx + "-2&fields=grade,vehicleNo", null, 200).get("fuelDetails");
        assertEquals(1, second.size());
        assertEquals("MH12", second.get(0).get("vehicleNo").asText());
    }

    @Test
    public void listsWithPagingSearchAndFields() throws Exception {
        String grade = "G" + System.nanoTime();
        for (int i = 0; i < 3; i++) {
            create(grade, "API-" + grade + "-" + i);
        }
        // Three rows with limit 2 make two pages. Ordered by transactionId, page 2 holds only the
        // third row, with suffix -2. fields keeps volume out of it.
        JsonNode page = call("GET", "/api/v1/fuelDetails?q=grade=" + grade + "&limit=2&page=2&fields=transactionId,grade&order=transactionId", null, 200);
        assertEquals(3, page.get("total_record").asInt());
        assertEquals(2, page.get("total_pages").asInt());
        JsonNode rows = page.get("fuelDetails");
        assertEquals(1, rows.size());
        assertEquals("API-" + grade + "-2", rows.get(0).get("transactionId").asText());
        assertFalse(rows.get(0).has("volume"));
    }

    @Test
    public void answersErrorsWithErrorCodes() throws Exception {
        JsonNode badSearch = call("GET", "/api/v1/fuelDetails?q=noSuchField=1", null, 400);
        assertEquals("Invalid search parameter", badSearch.get("error").get("message").asText());
        // An unknown id is answered with 200 and an error message, not a 404.
        JsonNode unknownId = call("GET", "/api/v1/fuelDetails/987654321", null, 200);
        assertEquals("No records available", unknownId.get("error").get("message").asText());
    }

    @Test
    public void swaggerDescribesResources() throws Exception {
        AppServer.Reply reply = AppServer.get("/swagger");
        assertEquals(200, reply.status);
        String listed = null;
        // Keeps the last listed path that ends in /fuelDetails.
        for (java.util.Iterator<String> paths = JSON.readTree(reply.body).get("paths").fieldNames(); paths.hasNext();) {
            String path = paths.next();
            listed = path.endsWith("/fuelDetails") ? path : listed;
        }
        assertTrue(reply.body, listed != null && listed.startsWith("/RayMedi_HQ/"));
        // The listed path includes the /RayMedi_HQ context path. It is stripped because
        // AppServer.call takes paths below the context, as the other calls here do.
        call("GET", listed.substring("/RayMedi_HQ".length()) + "?limit=1", null, 200);
    }
}
