/*
 * Row callback that streams JDBC rows into one JSON array of per-table objects of the form
 * {"entity","reset","data":[rows],"timestamp","params":{}}. For each table the caller calls
 * table(), lets the query feed processRow, and finally calls closeAndSendToServer. When the
 * buffered payload exceeds the size limit, it is closed and posted mid-table, and a fresh payload
 * continues the same table with reset false. Server replies update per-table sync markers through
 * DataPushDAO; a failed post marks every table in the payload as FAILURE and rethrows.
 */
package com.rennero.posdata.core;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.util.StdDateFormat;
import com.rennero.posdata.model.DataPushConfig;
import com.rennero.posdata.model.DataPushResponse;
import com.rennero.posdata.model.POSData;
import com.rennero.stockmanagement.util.StockManagementConfig;
import com.google.common.base.Throwables;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javaslang.control.Either;

import org.springframework.jdbc.core.ColumnMapRowMapper;
import org.springframework.jdbc.core.RowCallbackHandler;

public class StandardSyncDataHandler implements RowCallbackHandler {

    /**
     * Bytes; the default 921600 is 900 × 1024. The check runs after each row is written, so a
     * payload can exceed the limit by one row plus its closing brackets.
     */
    private static final long maxPayloadSize = Long.parseLong(StockManagementConfig.props().getProperty("sync.request.maxsize.bytes", "921600"));

    private String currentEntityName;

    private long currentTableRowCount;

    /**
     * The delta column value of the last row written, not a maximum, so it is correct as a resume
     * point only if rows arrive in delta order.
     */
    private long currentTableTimestamp;

    private String deltaColumnName;

    private JsonGenerator generator;

    private ByteArrayOutputStream stream;

    private ColumnMapRowMapper rowMapper = new ColumnMapRowMapper();

    private POSDataPushClient dataPushClient;

    private String customerId;

    /**
     * Number of table objects opened in the current payload; zero means the outer array has not
     * been started yet.
     */
    private int payloadTableCount = 0;

    private DataPushDAO dataPushDAO = new DataPushDAO();

    /**
     * One summary per closed table, used for the request stats and for marking failures.
     */
    private List<POSData> posDataList = new ArrayList<>();

    public StandardSyncDataHandler(String customerId, POSDataPushClient dataPushClient) {
        this.customerId = customerId;
        this.dataPushClient = dataPushClient;
        init();
    }

    /**
     * Called again after every successful send, because the previous generator and stream are
     * closed by then.
     */
    private void init() {
        stream = new ByteArrayOutputStream();
        try {
            generator = createGenerator(stream);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The first table of a payload opens the outer array; each later table first closes the
     * previous table's object. The counters are reset after the header is written, so the previous
     * table's figures reach endTable first.
     */
    public void table(String tableName, String deltaColumnName, Boolean reset) {
        try {

            if (payloadTableCount > 0) {
                endTable();
            } else {
                startPayload();
            }

            startTable(tableName, reset);
            this.deltaColumnName = deltaColumnName;
            currentEntityName = tableName;
            currentTableRowCount = 0;
            currentTableTimestamp = 0;

        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void processRow(ResultSet resultSet) throws SQLException {
        Map<String, Object> row = rowMapper.mapRow(resultSet, 0);

        try {
            generator.writeObject(row);
            // The delta column must hold a non-null number, otherwise this cast throws.
            currentTableTimestamp = ((Number) row.get(deltaColumnName)).longValue();
            currentTableRowCount += 1;

            // Example with the default limit: the row that takes the stream to 921601 bytes is
            // sent in this payload. table() then sees payloadTableCount 0, starts a new array, and
            // reopens the same table with reset false.
            if (stream.size() > maxPayloadSize) {

                closeAndSendToServer();
                // Resetting for subsequent batches
                payloadTableCount = 0;
                posDataList.clear();
                // Down below start POS Data sync for same table from where we stopped.
                this.table(currentEntityName, deltaColumnName, false);

            }

        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Called by processRow on overflow and by the caller after the last table.
     */
    public void closeAndSendToServer() {

        // Nothing has reached the stream yet, so there is no payload to close.
        if (stream.size() == 0)
            return;

        try {

            // Closes the open table and then the outer array, so the JSON is complete before the
            // generator flushes on close.
            endTable();
            endPayload();

            generator.close();
            stream.close();

            String json = stream.toString("UTF-8");

            printRequestStats(posDataList);

            Either<Throwable, List<DataPushResponse>> result =  dataPushClient.sendPOSDataToServer(customerId, json);

            if (result.isLeft()) {

                // The failure path marks the tables and rethrows, so init() is skipped and this
                // instance keeps its closed generator.
                handleSyncError(posDataList);
                Throwables.propagate(result.getLeft());
            }
            else {

                List<DataPushResponse> dataPushResponses = result.get();
                printResponseStats(dataPushResponses);

                // toMap throws IllegalStateException if the reply lists the same table name twice.
                Map<String, DataPushResponse> syncResults = dataPushResponses.stream()
                        .collect(Collectors.toMap(e -> e.getTableName(), e -> e));

                handleDataPushResponse(syncResults);
            }

            init();

        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Every table in the payload must have a DataPushConfig whose entity matches it, otherwise
     * config is null here. Each table gets timestamp 0 and status FAILURE under its delta key.
     */
    private void handleSyncError(List<POSData> posDataList) {
        Map<String, DataPushConfig> configMap = DataPushConfigs.get().stream()
                .collect(Collectors.toMap(e -> e.getEntity(), e -> e));

        posDataList.forEach( pd -> {
            DataPushConfig config = configMap.get(pd.getTable());
            dataPushDAO.saveLastSyncData(config.getDeltaColumnValueKey(), 0L, "FAILURE");
        });
    }

    /**
     * Stores the server's timestamp and status for each table it reported on, keyed by that
     * table's configured delta key.
     */
    private List<DataPushResponse> handleDataPushResponse(Map<String, DataPushResponse> dataPushResponseMap) {

        Map<String, DataPushConfig> configMap = DataPushConfigs.get().stream()
                .collect(Collectors.toMap(e -> e.getEntity(), e -> e));

        dataPushResponseMap.values().forEach(v -> {
            DataPushConfig config = configMap.get(v.getTableName());
            dataPushDAO.saveLastSyncData(config.getDeltaColumnValueKey(), v.getTimestamp(), v.getStatus());
        });

        return new ArrayList<>(dataPushResponseMap.values());
    }

    /**
     * Writes a table to stdout; count and timestamp use %d, so they must be integral values.
     */
    private List<DataPushResponse> printResponseStats(List<DataPushResponse> dataPushResponses) {
        String leftAlignFormat = "| %-30s | %-10d | %-10d | %-30s|%n";

        System.out.format("+---------------------------------------RESPONSE STATS-------------------------------------+%n");
        System.out.format("+--------------------------------+------------+------------+-------------------------------+%n");
        System.out.format("| Entity name                    | Count      | Timestamp  | Status                        |%n");
        System.out.format("+--------------------------------+------------+------------+-------------------------------+%n");

        dataPushResponses.forEach(e -> {
            System.out.format(leftAlignFormat, e.getTableName(), e.getRecordCount(), e.getTimestamp(), e.getStatus()+" : "+e.getStatusMessage());
        });

        System.out.format("+--------------------------------+------------+------------+-------------------------------+%n");

        return dataPushResponses;
    }

    private void startPayload() throws IOException {
        Objects.requireNonNull(generator, "Generator cannot be null");
        Objects.requireNonNull(stream, "Stream cannot be null");
        generator.writeStartArray();
    }

    private void endPayload() throws IOException {
        generator.writeEndArray();
    }

    /**
     * Leaves the "data" array open so that processRow can append rows directly into it.
     */
    private void startTable(String tableName, Boolean reset) throws IOException {
        payloadTableCount++;
        generator.writeStartObject();
        generator.writeStringField("entity", tableName);
        generator.writeBooleanField("reset", reset);
        generator.writeArrayFieldStart("data");
    }

    /**
     * The order of these calls matches startTable: the data array closes first, then timestamp and
     * params are added, and the object closes last.
     */
    private void endTable() throws IOException {
        generator.writeEndArray();
        generator.writeNumberField("timestamp", currentTableTimestamp);
        generator.writeObjectField("params", Collections.EMPTY_MAP);
        generator.writeEndObject();

        POSData posData = new POSData();
        posData.setTable(currentEntityName);
        posData.setRowCount(currentTableRowCount);
        posData.setTimestamp(currentTableTimestamp);

        posDataList.add(posData);
    }

    /**
     * Configures the codec that generator.writeObject uses for each row: snake-case property
     * naming and an ISO-8601 date format.
     */
    private JsonGenerator createGenerator(ByteArrayOutputStream stream) throws IOException {
        JsonFactory jfactory = new JsonFactory();
        JsonGenerator generator = jfactory.createGenerator(stream, JsonEncoding.UTF8);
        ObjectMapper mapper = new ObjectMapper()
                .setPropertyNamingStrategy(PropertyNamingStrategy.CAMEL_CASE_TO_LOWER_CASE_WITH_UNDERSCORES)
                .setDateFormat(StdDateFormat.getBlueprintISO8601Format());
        mapper.getFactory().configure(JsonGenerator.Feature.ESCAPE_NON_ASCII, true);
        generator.setCodec(mapper);
        return generator;
    }

    /**
     * Prints each table's row count and last delta value as they stood when that table was closed
     * in the payload.
     */
    public void printRequestStats(List<POSData> dataList) {
        String leftAlignFormat = "| %-30s | %-10d | %-10d |%n";

        System.out.format("+------------------------REQUEST STATS---------------------+%n");
        System.out.format("+--------------------------------+------------+------------+%n");
        System.out.format("| Entity name                    | Count      | Timestamp  |%n");
        System.out.format("+--------------------------------+------------+------------+%n");

        dataList.forEach(e -> {
            System.out.format(leftAlignFormat, e.getTable(), e.getRowCount(), e.getTimestamp());
        });

        System.out.format("+--------------------------------+------------+------------+%n");
    }

}
