/*
 * Data access for stock counting: it reads API credentials, product, item and sales analytics
 * data, saves counting rows and their piecewise barcodes, stores integer configuration values and
 * starts a stock-update stored procedure. SQL text is looked up by id through forId. Some queries
 * first have ${...} placeholders filled by StrSubstitutor and then have their named parameters
 * bound. Saving counting data is a two-step sequence: rows are batch-inserted first, then each
 * row's piecewise barcodes are inserted, tied back to their row by the same 1-based list position.
 */
package com.rennero.stockmanagement.schedule;

import com.rennero.raymedi.common.util.BlowFishUtil;
import com.rennero.stockmanagement.db.DBHelper;
import com.rennero.stockmanagement.db.RowMappers;
import com.rennero.stockmanagement.model.APIAuthentication;
import com.rennero.stockmanagement.model.BarcodeStats;
import com.rennero.stockmanagement.model.CountingData;
import com.rennero.stockmanagement.model.SaleCountAnalyticsRecord;
import com.rennero.stockmanagement.util.StockManagementConfig;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javaslang.control.Try;

import org.apache.commons.lang.text.StrSubstitutor;
import org.joda.time.LocalDateTime;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.core.simple.SimpleJdbcCall;

import static com.rennero.stockmanagement.db.DBQueries.forId;
import static com.rennero.stockmanagement.util.Utils.nullSafeDouble;
import static com.rennero.stockmanagement.util.Utils.nullSafeInt;
import static com.rennero.stockmanagement.util.Utils.nullSafeLong;
import static com.rennero.stockmanagement.util.Utils.nullSafeTimestamp;
import static java.util.logging.Level.INFO;

public class ScheduleDAO {

    private static final Logger logger = Logger.getLogger(ScheduleDAO.class.getName());

    /**
     * Built from DBHelper's data source when the DAO is constructed; if obtaining the data source
     * fails, Try.get throws and no ScheduleDAO can be created. It serves every named-parameter
     * read and the configuration upserts.
     */
    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate = Try.of(DBHelper::ds)
            .map(NamedParameterJdbcTemplate::new)
            .get();

    /**
     * A positional JdbcTemplate on the same data source, used for the batch inserts and the
     * stored-procedure call.
     */
    private final JdbcTemplate writeTemplate = Try.of(DBHelper::ds).map(JdbcTemplate::new)
            .get();

    /**
     * Row mapper for the credential row: the api_token column is Base64-decoded and then decrypted
     * with the key read from configuration on every call. Any failure, such as a null api_token or
     * a failed decryption, is rethrown as an unchecked RuntimeException.
     */
    private APIAuthentication mapToAPIAuthentication(ResultSet rs, int rowNum) {
        try{
            APIAuthentication authentication = new APIAuthentication();
            authentication.setUser(rs.getString("customer_id"));

            String authDecryptionKey = StockManagementConfig.props().getProperty("auth.decryption.key");
            String encryptedAPIToken = rs.getString("api_token");

            String apiToken = BlowFishUtil.blowfishDecryptionPKCS5(Base64.getDecoder().decode(encryptedAPIToken), authDecryptionKey);
            authentication.setApiToken(apiToken);

            return authentication;
        }catch(Exception e){
            throw new RuntimeException(e);
        }
    }

    public APIAuthentication fetchAPIAuthenticationCredentials() {
        // queryForObject needs exactly one row; Spring throws if the product code matches none or
        // several.
        return namedParameterJdbcTemplate.queryForObject(forId("api.fetch_auth_credentials"),

                ImmutableMap.of("productCode", StockManagementConfig.props().getProperty("instock.product.code")),
                this::mapToAPIAuthentication);
    }

    /**
     * Passes the employee id and batch UID as the procedure's empid and client_uid inputs and
     * reads the updateStatus and RefNo outputs from the result map.
     */
    public Integer invokeDataMigrationSP(String userId,String updateBatchID)
    {
        SimpleJdbcCall jdbcCall = new SimpleJdbcCall(writeTemplate)
                .withProcedureName("Usp_PhysicalStockUpdate");

        SqlParameterSource in = new MapSqlParameterSource().addValue("empid", userId).addValue("client_uid", updateBatchID);
        Map<String, Object> out = jdbcCall.execute(in);

        String result = out.get("updateStatus").toString();
        // RefNo is parsed before the status is checked, so a missing or non-numeric RefNo throws
        // here even when the status would have reported failure.
        Integer transactionId = Integer.parseInt(out.get("RefNo").toString());

        // Any status other than "success", in any letter case, becomes an exception that carries
        // the status text, and the reference number is discarded.
        if(!result.equalsIgnoreCase("success"))
        {
           throw new RuntimeException("StockUpdate failed,Root cause:" + result);
        }

        return transactionId;
    }

    public Map<String,Object> saveOrUpdateConfigs(Map<String,Object> configs) {

        // Each value goes through toString and Integer.parseInt, so 30 and "30" both store 30,
        // while "3.5" throws. Keys handled before the bad one stay upserted because nothing here
        // groups the updates into one transaction. The same map is returned unchanged.
        configs.forEach((key,value) -> {
            Integer configValue = Integer.parseInt(value.toString());
            namedParameterJdbcTemplate.update(forId("upsert_configurations_query"),
                    ImmutableMap.of("key",key, "value",configValue));
        });

        return configs;
    }

    public List<Map<String, Object>> getProductData(Long nextPageItemCode, int pageSize, Long mainCategory, int salePeriodMonths) {
        String query = forId("product_data_fetch_query");
        // Category, page size and sale period are spliced into the SQL text as literals; only
        // pageItemCode is bound as a parameter.
        StrSubstitutor substitutor = new StrSubstitutor(
                ImmutableMap.of("main_category", mainCategory,"page_size", pageSize, "sale_period_months", salePeriodMonths));
        String sql = substitutor.replace(query);

        // The logged SQL shows the substituted values but not the bound pageItemCode.
        logger.log(INFO,  String.format("Get product data final sql: %s", sql));
        return namedParameterJdbcTemplate.queryForList(sql, ImmutableMap.of("pageItemCode", nextPageItemCode));
    }

    public List<CountingData> fetchItemDetails(Set<Long> itemCodes) {
        String query = forId("item_details_fetch_query");

        // The set is bound as one named parameter, and NamedParameterJdbcTemplate expands a
        // collection into a comma-separated placeholder list for an IN clause.
        return namedParameterJdbcTemplate.query(query, ImmutableMap.of("itemCodes",itemCodes),
                RowMappers::mapToCountingData);

    }

    public List<BarcodeStats> fetchItemDetailsBarcodeWise(Set<Long> itemCodes) {
        String query = forId("item_detail_fetch_query_barcodewise");

        // Same binding as fetchItemDetails; it differs only in the query id and maps rows to
        // BarcodeStats.
        return namedParameterJdbcTemplate.query(query, ImmutableMap.of("itemCodes",itemCodes),
                RowMappers::mapToBarcodeStats);

    }

    public List<BarcodeStats> fetchItemDetailsEanCodeWise(Set<Long> itemCodes) {
        // Identical to the barcode-wise fetch except for the query id.
        String query = forId("item_detail_fetch_query_eancodewise");

        return namedParameterJdbcTemplate.query(query, ImmutableMap.of("itemCodes",itemCodes),
                RowMappers::mapToBarcodeStats);

    }

    public Long fetchRowIdByBarcode(String barcode) {
        // Throws unless exactly one row matches the barcode.
        return namedParameterJdbcTemplate.queryForObject(forId("api.fetch_row_id_by_barcode_query"),
                ImmutableMap.of("barcode", barcode),Long.class);
    }

    public int saveCountingData(List<CountingData> countingDataList) {
        // First insert the counting data list
        int result = Arrays.stream(saveCountingDataInternal(countingDataList)).sum();

        // Then create a record for each piecewise barcode against its counting data row
        saveCountingDataPiecewiseBarcode(countingDataList);

        return result;
    }

    private int[] saveCountingDataInternal(List<CountingData> countingDataList) {
        // The 30 positional values must match the column order of counting_data_create_query
        // exactly, so adding a field means changing both together.
        int[] result =  writeTemplate.batchUpdate(forId("counting_data_create_query"), new BatchPreparedStatementSetter() {
                    @Override
                    public void setValues(PreparedStatement ps, int i) throws SQLException {
                        int colIndex = 1;
                        CountingData data = countingDataList.get(i);
                        ps.setLong(colIndex++, data.getSessionId());
                        // The second value is the row's 1-based position in the list (the third
                        // element gets 3). saveCountingDataPiecewiseBarcode uses the same i+1 to
                        // link barcodes to this row.
                        ps.setInt(colIndex++, i + 1);
                        ps.setLong(colIndex++, data.getItemCode());
                        ps.setDouble(colIndex++, data.getQuantity());
                        ps.setDouble(colIndex++, nullSafeDouble(data.getCostPrice()));
                        ps.setDouble(colIndex++, data.getSellingPrice());
                        ps.setDouble(colIndex++, data.getMrp());
                        ps.setLong(colIndex++, nullSafeLong(data.getCompanyId()));
                        ps.setLong(colIndex++, nullSafeLong(data.getDivisionId()));
                        ps.setLong(colIndex++, nullSafeLong(data.getLocationId()));
                        ps.setString(colIndex++, data.getCustomOffers());
                        ps.setString(colIndex++, data.getMfrBatchNumber());
                        ps.setTimestamp(colIndex++, nullSafeTimestamp(data.getExpiryDate()));
                        ps.setTimestamp(colIndex++, nullSafeTimestamp(data.getPackedDate()));
                        // Going through toString lets any numeric bag count type work, so Integer
                        // 4 becomes 4.0; null stays null and is handed to nullSafeDouble.
                        Double bagCount = data.getBagCount() == null ? null : Double.parseDouble(data.getBagCount().toString());
                        ps.setDouble(colIndex++, nullSafeDouble(bagCount));
                        ps.setInt(colIndex++, data.getStockClassId());
                        ps.setString(colIndex++, data.getEanCode());
                        ps.setInt(colIndex++, nullSafeInt(data.getInventoryType()));
                        ps.setTimestamp(colIndex++, nullSafeTimestamp(data.getStartTime()));
                        ps.setTimestamp(colIndex++, nullSafeTimestamp(data.getEndTime()));
                        ps.setDouble(colIndex++, nullSafeDouble(data.getScannedQuantity()));
                        ps.setDouble(colIndex++, nullSafeDouble(data.getSystemStock()));
                        // The insert time is read per row while binding, so rows in one batch can
                        // carry slightly different times.
                        ps.setTimestamp(colIndex++, nullSafeTimestamp(LocalDateTime.now().toDate()));
                        ps.setString(colIndex++, data.getClientUID());
                        ps.setLong(colIndex++, nullSafeLong(data.getRowId()));
                        ps.setLong(colIndex++,data.getStockUpdateRequestId());
                        ps.setString(colIndex++,data.getUpdateRemarks());
                        ps.setInt(colIndex++, data.getProductTypeCode());
                        ps.setInt(colIndex++, data.getVerticalId());
                        // A null barcode value is stored as an empty string rather than SQL NULL.
                        ps.setString(colIndex++, Strings.nullToEmpty(data.getBarcodeValue()));
                    }

                    @Override
                    public int getBatchSize() {
                        // Spring calls setValues for i from 0 to size minus 1, one statement per
                        // list element.
                        return countingDataList.size();
                    }
                }
        );
        return result;
    }

    private void saveCountingDataPiecewiseBarcode(final List<CountingData> countingDataList) {
        // Items whose piecewise list is null or empty are skipped, and each remaining item runs
        // its own separate batch rather than sharing one combined batch.
        for (int i = 0; i < countingDataList.size(); i++) {
            if (countingDataList.get(i).getPiecewiseBarcodes() != null &&
                    !countingDataList.get(i).getPiecewiseBarcodes().isEmpty()) {
                saveCountingDataPiecewiseBarcodeInternal(i+1, countingDataList.get(i));
            }
        }
    }

    /**
     * Each barcode row carries the parent's session id, its 1-based batch number, the barcode
     * itself and the parent's rowId. The returned counts are not used by the caller.
     */
    private int[] saveCountingDataPiecewiseBarcodeInternal(final int batchNumber, final CountingData countingData) {
        int[] result = writeTemplate.batchUpdate(forId("unique_barcode_insert_query"),
                new BatchPreparedStatementSetter() {
                    @Override
                    public void setValues(PreparedStatement preparedStatement, int i) throws SQLException {
                        int colIndex = 1;
                        preparedStatement.setLong(colIndex++, countingData.getSessionId());
                        preparedStatement.setInt(colIndex++, batchNumber);
                        preparedStatement.setString(colIndex++, countingData.getPiecewiseBarcodes().get(i));
                        preparedStatement.setLong(colIndex++, countingData.getRowId());
                    }

                    @Override
                    public int getBatchSize() {
                        return countingData.getPiecewiseBarcodes().size();
                    }
                });
        return result;
    }

    public List<SaleCountAnalyticsRecord> fetchSaleCountAnalyticsData(String fromDate, String toDate,
                                                                      Integer fromHour, Integer toHour) {



        // startHour and fromDate are spliced into the SQL text, while endHour, endDate and
        // startDate are bound. fromDate therefore reaches the query both as literal text and as
        // the startDate parameter.
        String baseQuery = forId("sale_count_analytics_data_query");
        StrSubstitutor substitutor = new StrSubstitutor(ImmutableMap.of("startHour", fromHour,"fromDate",fromDate));
        String sql = substitutor.replace(baseQuery);

        return namedParameterJdbcTemplate.query(sql,
                ImmutableMap.of("endHour",toHour,"endDate",toDate,"startDate",fromDate),
                RowMappers::mapToSaleCountAnalyticsRecord);
    }
}
