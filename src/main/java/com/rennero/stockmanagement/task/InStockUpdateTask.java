/*
 * Runs a stock-update task. It reads the user and batch identifiers from the task metadata and
 * invokes the data-migration stored procedure through ScheduleDAO. The returned transaction id is
 * then written into both the in-memory metadata and the stored row. onSuccess and onFailure report
 * the request outcome to the in-stock service and read that transaction id. They therefore expect
 * execute to have run first; without it the id sent is 0.
 */
package com.rennero.stockmanagement.task;

import com.rennero.posdata.core.DataPushDAO;
import com.rennero.posdata.core.POSDataPushClient;
import com.rennero.posdata.model.BulkUpdateStatus;
import com.rennero.stockmanagement.schedule.ScheduleDAO;
import com.rennero.stockmanagement.util.Unit;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Map;

import javaslang.control.Either;
import javaslang.control.Try;

public class InStockUpdateTask implements IInStockTask {

  private InStockTaskData inStockTaskData;
  private ScheduleDAO scheduleDAO = new ScheduleDAO();
  private final POSDataPushClient instockClient;

  private DataPushDAO dataPushDAO = new DataPushDAO();
  private TaskDAO taskDAO = new TaskDAO();

  public InStockUpdateTask(InStockTaskData inStockTaskData, POSDataPushClient posDataPushClient) {
    this.inStockTaskData = inStockTaskData;
    this.instockClient = posDataPushClient;
  }

  @Override
  public void preProcess() {

  }
  
  @Override
  public Either<Throwable, Unit> execute() {
    
    // Try captures any exception, including the two precondition failures and errors from the DAO
    // calls, and returns it as a Left rather than throwing it.
    Try<Unit> execute = Try.of(() -> {
      
      String userId = inStockTaskData.metadata.get("user_id");
      String updateBatchUID = inStockTaskData.metadata.get("batch_uuid");

      Preconditions.checkArgument(!Strings.isNullOrEmpty(userId), "User ID cannot be null or empty");
      Preconditions.checkArgument(!Strings.isNullOrEmpty(updateBatchUID), "Batch UUID cannot be null or empty");

      Integer transactionId = scheduleDAO.invokeDataMigrationSP(userId, updateBatchUID);

      //  Add the transaction id of stock update request to data for future reference.
      Map<String, String> metaData = new HashMap<String, String>();
      // Copying into a new map keeps the existing keys and adds one more. For example,
      // {user_id=u1, batch_uuid=b1} with transaction 42 becomes {user_id=u1, batch_uuid=b1,
      // pos_transaction_id=42}.
      metaData.putAll(inStockTaskData.metadata);
      metaData.put("pos_transaction_id", transactionId.toString());
      inStockTaskData.metadata = metaData;

      taskDAO.updateTaskMetaData(inStockTaskData.id, metaData);

      return Unit.O;
    });

    return execute.toEither();
  }

  private BulkUpdateStatus createStatus(String taskStatus) {

    BulkUpdateStatus status = new BulkUpdateStatus();
    // The data holds one entry: this task's request id mapped to "SUCCESS" or "FAILURE".
    status.setData(ImmutableMap.of(inStockTaskData.instockRequestId, taskStatus));

    // A missing transaction id is sent as 0, and a non-numeric stored value makes parseInt throw.
    String transactionId = inStockTaskData.metadata.getOrDefault("pos_transaction_id", "0");
    status.setTransactionId(Integer.parseInt(transactionId));

    // Complete is set only when the count query returns zero for this task's request id.
    Integer pendingTaskCount = taskDAO.getPendingTasksCount(inStockTaskData.instockRequestId);
    status.setComplete(pendingTaskCount == 0);

    return status;
  }
  
  @Override
  public Either<Throwable, Unit> onSuccess() {
    // The send result is a Try, and it is converted to an Either, so a failed send reaches the
    // caller as a Left.
    return instockClient.sendBulkUpdateStatusToInStockService(dataPushDAO.getCustomerId(), createStatus("SUCCESS")).toEither();
  }
  
  @Override
  public Either<Throwable, Unit> onFailure() {
    return instockClient.sendBulkUpdateStatusToInStockService(dataPushDAO.getCustomerId(), createStatus("FAILURE")).toEither();
  }
  
  @Override
  public InStockTaskData taskData() {
    return this.inStockTaskData;
  }
}
