/*
 * Turns stock-counting discrepancy reports into counting rows and applies them to system stock,
 * either at once through a stored procedure or by queuing a task for later. Each discrepancy batch
 * is expanded per barcode and split by stock class (normal 1, damaged 2, expired 3) before being
 * saved with a fresh batch UID that ties the rows to the later update call. Alongside this it
 * serves paged product data, item and barcode stock details, pending bulk-update status, device
 * registration and sale analytics. Each public method wraps its steps in a javaslang Try and folds
 * the outcome into an ApiResponse success or failure. The service shares one database connection,
 * opened when the object is built, with the license check.
 */
package com.rennero.stockmanagement.schedule;

import com.rennero.posdata.core.DataPushDAO;
import com.rennero.posdata.core.POSDataPush;
import com.rennero.posdata.core.POSDataPushClient;
import com.rennero.posdata.core.databuilder.CountingDataDetail;
import com.rennero.posdata.model.BulkUpdateStatus;
import com.rennero.raymedi.mauth.util.LicenseUtil;
import com.rennero.stockmanagement.db.DBHelper;
import com.rennero.stockmanagement.exception.LicenseError;
import com.rennero.stockmanagement.model.ApiResponse;
import com.rennero.stockmanagement.model.BarcodeStats;
import com.rennero.stockmanagement.model.CountingData;
import com.rennero.stockmanagement.model.DeviceInfo;
import com.rennero.stockmanagement.model.DiscrepancyRecord;
import com.rennero.stockmanagement.model.UpdateStockRequest;
import com.rennero.stockmanagement.model.UpdateStockResponse;
import com.rennero.stockmanagement.task.InStockTaskData;
import com.rennero.stockmanagement.task.TaskDAO;
import com.rennero.stockmanagement.util.StockManagementConfig;
import com.rennero.stockmanagement.util.Utils;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javaslang.control.Try;

import javax.servlet.http.HttpServletRequest;

public class ScheduleService {

    private static final Logger logger = Logger.getLogger(ScheduleService.class.getName());

    /**
     * Opened once per service instance from the DBHelper data source; get() rethrows any failure,
     * so construction fails if no connection can be obtained. Only registerDevice uses it.
     */
    private final Connection conn = Try.of(DBHelper::ds)
            .mapTry(ds -> ds.getConnection()).get();

    private DataPushDAO dataPushDAO = new DataPushDAO();

    private ScheduleDAO scheduleDAO;

    private TaskDAO taskDAO = new TaskDAO();

    public POSDataPushClient posDataPushClient;

    /**
     * The push client is built from the "instockserver.url" config property and a freshly
     * generated API auth token, so a missing property or token failure surfaces here.
     */
    public ScheduleService(ScheduleDAO scheduleDAO) {
        this.scheduleDAO = scheduleDAO;
        this.posDataPushClient = new POSDataPushClient(StockManagementConfig.props().getProperty("instockserver.url"),
                Utils.generateApiAuthToken());
    }

    public ApiResponse executePOSDataPush() {
        // get() rethrows an exception thrown by the push itself instead of turning it into a
        // failure response; only the push's own returned result is folded into failure or a
        // SUCCESS status map.
        return Try.of(() -> new POSDataPush().executePush(true))
                .get()
                .fold(ApiResponse::failure,
                        unit -> ApiResponse.success(ImmutableMap.of("status", "SUCCESS")));
    }

    /**
     * A new random batch UID is stored on the request and on every counting row, so
     * updateSystemStockInternal and the queued task can pick out exactly these rows later. The
     * same request is returned, mutated, to keep the Try chain going.
     */
    private UpdateStockRequest saveToTempTable(UpdateStockRequest request) {
        String updateBatchUID = UUID.randomUUID().toString();
        request.setUpdateBatchUID(updateBatchUID);
        List<CountingData> countingData = toCountingData(request.getDiscrepancyRecords(), updateBatchUID);
        List<CountingData> countingDataList = transformCountingData(countingData);
        scheduleDAO.saveCountingData(countingDataList);
        return request;
    }

    // Splits damaged stock into its own record; expired batches get an extra zero-quantity normal-stock record.
    private List<CountingData> transformCountingData(List<CountingData> countingData) {
        // Example: quantity 10 with damaged quantity 3 gives a damaged row (class 2, quantity 3,
        // system stock from POS damaged stock) and the original row reduced to 7. The damaged
        // branch wins over the expiry branch, so a damaged expired batch gets no zero-quantity
        // normal row.
        return countingData.stream().map(cd -> {
            List<CountingData> countingDataList = new ArrayList<>();
            if ((cd.getDamagedQuantity() > 0 || cd.getPosDamagedStock() > 0)) {
                CountingData countingData1 = cd.cloneObject();
                countingData1.setQuantity(cd.getDamagedQuantity());
                countingData1.setStockClassId(2);
                countingData1.setSystemStock(cd.getPosDamagedStock());
                // The original row's quantity is reduced only after the clone took the damaged
                // amount, so the two rows together still add up to the counted total.
                cd.setQuantity(cd.getQuantity() - cd.getDamagedQuantity());
                countingData1.setBagCount(cd.getDamagedBagCount());
                countingDataList.add(countingData1);
            } else if (cd.getExpiryDate() != null && new Date().compareTo(cd.getExpiryDate()) >= 0) {
                CountingData countingData1 = cd.cloneObject();
                countingData1.setQuantity(0.0);
                countingData1.setStockClassId(1);
                countingData1.setSystemStock(cd.getPosNormalStock());
                countingData1.setBagCount(cd.getNormalBagCount());
                countingDataList.add(countingData1);
            }
            countingDataList.add(cd);
            // Rows of product type 1 that carry piecewise barcodes get barcode value "U"; this
            // runs after the split, so the damaged or normal clone is marked too.
            countingDataList.stream().
                    filter(d -> d.getPiecewiseBarcodes() != null && !d.getPiecewiseBarcodes().isEmpty() && d.getProductTypeCode() == 1)
                    .forEach(d -> d.setBarcodeValue("U"));
            return countingDataList;
        }).flatMap(Collection::stream).collect(Collectors.toList());
    }

    private List<CountingData> toCountingData(List<DiscrepancyRecord> records, String updateBatchUID) {
        // Each discrepancy record has batches, and each batch yields one row per barcode when
        // barcodes exist, otherwise a single row; the nested lists are flattened twice into one
        // list.
        return records.stream().map(dr -> dr.getBatchWiseData().stream().map(b -> {
            if(b.getBarcodes() != null && !b.getBarcodes().isEmpty()) {
                List<CountingData> barcodeDataList = b.getBarcodes().stream().map(br -> {
                    // The per-barcode stock figures are written into the shared batch detail,
                    // which is then copied by toCountingData right away; this order matters, since
                    // the next barcode overwrites the same detail object.
                    b.setQuantity(br.getPhysicalStock());
                    b.setSystemStock(br.getSystemStock());
                    b.setPosDamagedStock(br.getDamageSystemStock());
                    b.setDamagedQuantity(br.getDamageStock());
                    b.setPosNormalStock(br.getNormalSystemStock());
                    b.setExpiredQuantity(br.getExpiredStock());
                    b.setPosExpiredStock(br.getExpiredSystemStock());
                    // Each barcode's row id is looked up in the database, so a batch with many
                    // barcodes makes one query per barcode.
                    b.setRowId(scheduleDAO.fetchRowIdByBarcode(br.getValue()));
                    return toCountingData(dr, b, updateBatchUID, br.getValue());
                }).collect(Collectors.toList());

                return barcodeDataList;
            }
            return ImmutableList.of(toCountingData(dr, b, updateBatchUID));
        }).flatMap(Collection::stream).collect(Collectors.toList())).flatMap(Collection::stream).collect(Collectors.toList());
    }

    private CountingData toCountingData(DiscrepancyRecord record, CountingDataDetail detail, String updateBatchUID, String barcode) {
        CountingData countingData = toCountingData(record, detail, updateBatchUID);
        countingData.setBarcodeValue(barcode);
        return countingData;
    }

    /**
     * A batch counts as expired when its expiry date is at or before the current moment. Then
     * quantity, bag count and system stock come from the expired figures and stock class is 3,
     * otherwise from the normal figures with class 1. Example: expiry yesterday, expired quantity
     * 4, normal quantity 9 gives quantity 4 and class 3.
     */
    private CountingData toCountingData(DiscrepancyRecord record, CountingDataDetail detail, String updateBatchUID) {
        CountingData data = new CountingData();
        data.setSessionId(record.getSessionId());
        data.setItemCode(record.getItemCode());
        data.setQuantity(detail.getExpiryDate() != null && new Date().compareTo(detail.getExpiryDate()) >= 0 ? detail.getExpiredQuantity() : detail.getQuantity());
        data.setBagCount(detail.getExpiryDate() != null && new Date().compareTo(detail.getExpiryDate()) >= 0 ? detail.getExpiredBagCount() : detail.getNormalBagCount());
        data.setSellingPrice(detail.getSellingPrice());
        data.setMrp(detail.getMrp());
        data.setCompanyId(detail.getCompanyId());
        data.setDivisionId(detail.getDivisionId());
        data.setLocationId(detail.getLocationId());
        data.setCustomOffers(detail.getCustomOffers());
        data.setMfrBatchNumber(detail.getMfrBatchNumber());
        data.setExpiryDate(detail.getExpiryDate());
        data.setPackedDate(detail.getPackedDate());
        data.setStockClassId(detail.getExpiryDate() != null && new Date().compareTo(detail.getExpiryDate()) >= 0 ? 3 : 1);
        data.setEanCode(detail.getEanCode());
        // The inventory type is narrowed to an int, and a null one stays null rather than failing
        // on unboxing.
        data.setInventoryType(detail.getInventoryType() == null ? null : detail.getInventoryType().intValue());
        data.setStartTime(detail.getStartTime());
        data.setEndTime(detail.getEndTime());
        data.setScannedQuantity(detail.getScannedQuantity());
        data.setSystemStock(detail.getExpiryDate() != null && new Date().compareTo(detail.getExpiryDate()) >= 0 ? detail.getPosExpiredStock() : detail.getPosNormalStock());
        data.setRowId(detail.getRowId());
        data.setStockUpdateRequestId(record.getStockUpdateRequestId());
        data.setClientUID(updateBatchUID);
        data.setDamagedQuantity(detail.getDamagedQuantity());
        data.setExpiredQuantity(detail.getExpiredQuantity());
        data.setUpdateRemarks(record.getUpdateRemarks());
        data.setPosNormalStock(detail.getPosNormalStock());
        data.setPosDamagedStock(detail.getPosDamagedStock());
        data.setPosExpiredStock(detail.getPosExpiredStock());
        data.setProductTypeCode(record.getProductTypeCode());
        data.setDamagedBagCount(detail.getDamagedBagCount());
        data.setNormalBagCount(detail.getNormalBagCount());
        data.setExpiredBagCount(detail.getExpiredBagCount());
        data.setSystemExpiredBagCount(detail.getSystemExpiredBagCount());
        data.setSystemDamagedBagCount(detail.getSystemDamagedBagCount());
        data.setSystemNormalBagCount(detail.getSystemNormalBagCount());
        data.setSystemBagCount(detail.getSystemBagCount());
        data.setVerticalId(record.getVerticalId());
        data.setPiecewiseBarcodes(detail.getPiecewiseBarcodes());
        return data;
    }

    /**
     * The stored procedure takes the user id and batch UID written by saveToTempTable, so it must
     * run after that step; its transaction id is then set on every discrepancy record returned to
     * the caller.
     */
    private UpdateStockRequest updateSystemStockInternal(UpdateStockRequest request) {
        Integer transactionId = scheduleDAO.invokeDataMigrationSP(request.getUserId(), request.getUpdateBatchUID());
        request.getDiscrepancyRecords().forEach(r -> r.setTransactionId(transactionId));
        return request;
    }

    /**
     * Only the first record's stock update request id is checked and stored, so all records are
     * assumed to belong to one request. If a pending task already exists for it, nothing is saved
     * and no task is added, yet the caller still gets a success response.
     */
    private UpdateStockRequest saveToInStockRequestQueue(UpdateStockRequest request) {
        if (!request.getDiscrepancyRecords().isEmpty()) {
            Long updateRequestId = request.getDiscrepancyRecords().get(0).getStockUpdateRequestId();
            if (taskDAO.findPendingTaskByRequestId(updateRequestId).isEmpty()) {
                this.saveToTempTable(request);
                InStockTaskData taskData = new InStockTaskData();
                taskData.instockRequestId = updateRequestId;
                // The task metadata carries the user id and batch UID, the same two values the
                // synchronous path passes to the stored procedure.
                taskData.metadata = ImmutableMap.of("user_id", request.getUserId(), "batch_uuid", request.getUpdateBatchUID());
                taskDAO.insertTaskData(taskData);
            }
        }

        return request;
    }

    private UpdateStockResponse createUpdateResponse(UpdateStockRequest request) {
        UpdateStockResponse response = new UpdateStockResponse();
        response.setDiscrepancyRecords(request.getDiscrepancyRecords());
        return response;
    }

    /**
     * Queues the update instead of applying it; an exception thrown in either step becomes a
     * failure response whose message is prefixed with "Error:".
     */
    public ApiResponse updateSystemStockAsync(UpdateStockRequest updateStockRequest) {
        return Try.success(updateStockRequest)
                .map(this::saveToInStockRequestQueue)
                .map(this::createUpdateResponse)
                .toEither()
                .fold(e -> {
                    logger.log(Level.SEVERE, "Error occurred while scheduling stock update", e);
                    return ApiResponse.failure(new RuntimeException(String.format("Error: %s", e.getMessage())));
                }, r -> ApiResponse.success(r));
    }

    /**
     * Runs save, stored procedure and response building in that order; an exception from any step
     * is logged and returned as a failure prefixed with "Update Product Failed:".
     */
    public ApiResponse updateSystemStock(UpdateStockRequest updateStockRequest) {
        return Try.success(updateStockRequest)
                .map(this::saveToTempTable)
                .map(this::updateSystemStockInternal)
                .map(this::createUpdateResponse)
                .toEither()
                .fold(e -> {
                    logger.log(Level.SEVERE, "Error occurred while updating stock count", e);
                    return ApiResponse.failure(new RuntimeException(String.format("Update Product Failed: %s", e.getMessage())));
                }, r -> ApiResponse.success(r));
    }

    public void deleteOldCountingDataRecords() {
        dataPushDAO.deleteOldCountingDataRecords();
    }

    public ApiResponse saveConfigs(Map<String, Object> configs) {
        return Try.success(configs)
                .map(scheduleDAO::saveOrUpdateConfigs)
                .toEither()
                .fold(ApiResponse::failure, ApiResponse::success);
    }

    /**
     * Keyset pagination: the next page key is the item_code of the last returned row, and another
     * page is reported only when a full page came back. Example: page size 100 with 100 rows gives
     * true; 40 rows gives false; no rows gives key 0 and false.
     */
    private Map<String, Object> getProductData(Long pageKey, int pageSize, Long mainCategory, int salePeriodMonths) {
        List<Map<String, Object>> data  = scheduleDAO.getProductData(pageKey, pageSize, mainCategory, salePeriodMonths);
        Long nextPageKey = null;
        if (!data.isEmpty()) {
            nextPageKey = ((Number) data.get(data.size() - 1).get("item_code")).longValue();
        }
        return ImmutableMap.of(
                "data", data,
                "next_page_key", nextPageKey == null ? 0L: nextPageKey,
                "next_page_available", (nextPageKey != null && pageSize == data.size())
        );
    }

    public ApiResponse fetchProductData(Long pageKey, int pageSize, int salePeriodMonths) {
        // A page size of exactly 5000 is allowed; anything larger fails before any query runs. The
        // mapped main category is fetched first and passed to the product query.
        return Try.success(pageSize)
                .flatMap(pageSz -> pageSize > 5000 ? Try.failure(new RuntimeException("Page size cannot be more than 5000")) : Try.success(pageSize))
                .map(__ -> dataPushDAO.getMappedMainCategory())
                .map(mainCategory -> getProductData(pageKey, pageSize, mainCategory, salePeriodMonths))
                .toEither()
                .fold(ApiResponse::failure, ApiResponse::success);
    }

    private List<CountingData> mergeAdditionalDetails(List<CountingData> input, List<CountingData> fromDb) {
        // Input rows are keyed by batch UID; Collectors.toMap throws on a duplicate UID, which the
        // caller's Try turns into a failure.
        Map<String, CountingData> inputDataMap = input.stream().collect(Collectors.toMap(CountingData::getBatchUID, c -> c));
        return fromDb.stream()
                .map(cd -> {
                    CountingData data = inputDataMap.get(cd.getBatchUID());
                    if (data != null) {
                        cd.setStartTime(data.getStartTime());
                        cd.setEndTime(data.getEndTime());
                    }
                    return cd;
                }).filter(cd -> cd.getStartTime() != null).collect(Collectors.toList());
    }

    private List<CountingData> getBarcodeStats(List<CountingData> data) {
        Set<Long> itemCodes = data.stream().map(CountingData::getItemCode).collect(Collectors.toSet());
        List<BarcodeStats> barcodeStats = scheduleDAO.fetchItemDetailsBarcodeWise(itemCodes);
        Map<Long, List<BarcodeStats>> barcodeStatsMap = barcodeStats.stream().collect(Collectors.groupingBy(BarcodeStats::getItemCode));
        // Items with no barcode stats get null, not an empty list, since Map.get returns null for
        // a missing key.
        data.forEach(p -> p.setBarcodeStats(barcodeStatsMap.get(p.getItemCode())));
        return data;
    }

    /**
     * Item details are read for the distinct item codes sent, merged with the client's start and
     * end times, written to the counting table and enriched with barcode-wise stats.
     */
    public ApiResponse fetchItemDetails(List<CountingData> dataList) {
        return Try.success(dataList)
                .map(data -> dataList
                        .stream()
                        .map(CountingData::getItemCode)
                        .collect(Collectors. toSet()))
                .map(scheduleDAO::fetchItemDetails)
                .map(dbList -> mergeAdditionalDetails(dataList, dbList))
                .map(data -> {
                    if (!data.isEmpty()) {
                        // Old counting records are cleared only when the sync failure count for
                        // "interim_sale_count_sync_ts" is zero; the rows for the current data are
                        // always replaced before the save.
                        if (dataPushDAO.syncFailureCount("interim_sale_count_sync_ts") == 0) {
                            dataPushDAO.deleteOldCountingDataRecords();
                        }
                        dataPushDAO.deleteExistingCountingDataRecords(data);
                        return dataPushDAO.saveToTempTable(data);
                    }
                    return data;
                })
                .map(this::getBarcodeStats)
                .toEither()
                .fold(ApiResponse::failure, ApiResponse::success);
    }

    public ApiResponse fetchBulkUpdateStatus() {
        return Try.of(() -> taskDAO.getPendingTasks())
                .map(tasks -> tasks.stream().collect(Collectors.toMap(t -> t.instockRequestId, t -> t.status.value())))
                .map(dataMap -> {
                    BulkUpdateStatus status = new BulkUpdateStatus();
                    // The bulk update counts as complete only when no pending tasks remain.
                    status.setComplete(dataMap.size() == 0);
                    status.setData(dataMap);
                    return status;
                })
                .toEither()
                .fold(ApiResponse::failure, ApiResponse::success);
    }

    public ApiResponse registerDevice(HttpServletRequest request, DeviceInfo deviceInfo) {
        // The license check uses the shared connection; a false result becomes a LicenseError
        // failure, while an exception during the check is returned as a failure as it is.
        return Try.of(() -> LicenseUtil.isAuthorizedDevice(request, conn, deviceInfo.getDeviceUUID(), deviceInfo.getRequestedWith(), deviceInfo.getDeviceModelName(), deviceInfo.getUserName()))
                .flatMap(authorized -> {
                    if (!authorized)
                        return Try.failure(new LicenseError("Device license count exceeded"));
                    return Try.success(ImmutableMap.of("status", "SUCCESS"));
                })
                .toEither()
                .fold(ApiResponse::failure, ApiResponse::success);
    }

    public ApiResponse fetchSaleCountAnalyticsData(String fromDate, String toDate, Integer fromHour, Integer toHour) {
        return Try.of(() -> scheduleDAO.fetchSaleCountAnalyticsData(fromDate, toDate, fromHour, toHour))
                .toEither()
                .fold(ApiResponse::failure, ApiResponse::success);
    }

    /**
     * Unlike fetchItemDetails, this reads details straight from the database without merging
     * client times or writing counting rows, and attaches EAN-code-wise rather than barcode-wise
     * stats.
     */
    public ApiResponse fetchSystemStockForItems(Set<Long> items) {
        return Try.of(() -> scheduleDAO.fetchItemDetails(items))
                .map(this::getEancodeStats)
                .toEither()
                .fold(ApiResponse::failure, ApiResponse::success);
    }

    private List<CountingData> getEancodeStats(List<CountingData> data) {
        Set<Long> itemCodes = data.stream().map(CountingData::getItemCode).collect(Collectors.toSet());
        List<BarcodeStats> barcodeStats = scheduleDAO.fetchItemDetailsEanCodeWise(itemCodes);
        Map<Long, List<BarcodeStats>> barcodeStatsMap = barcodeStats.stream().collect(Collectors.groupingBy(BarcodeStats::getItemCode));
        // As in getBarcodeStats, items without matching stats get null.
        data.forEach(p -> p.setBarcodeStats(barcodeStatsMap.get(p.getItemCode())));
        return data;
    }
}
