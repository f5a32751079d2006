/*
 * Picks the task implementation for a queued task row by its type code. All tasks and callers
 * share one push client, which is built lazily.
 */
package com.rennero.stockmanagement.task;

import com.rennero.posdata.core.POSDataPushClient;
import com.rennero.stockmanagement.util.StockManagementConfig;
import com.rennero.stockmanagement.util.Utils;

import javaslang.Lazy;
import javaslang.control.Either;

public class InStockTaskFactory {

  private InStockTaskFactory() {
  }
  /**
   * Built on the first get() from the configured server URL and a freshly generated auth token,
   * then reused for the life of the class.
   */
  public static final Lazy<POSDataPushClient> posDataPushClient = Lazy.of(() -> new POSDataPushClient(StockManagementConfig.props()
          .getProperty("instockserver.url"), Utils.generateApiAuthToken()));

  public static Either<Throwable, IInStockTask> taskFor(InStockTaskData taskData) {
    switch (taskData.type) {
      case "STKUPDT": return Either.right(new InStockUpdateTask(taskData, posDataPushClient.get()));
    }
    // Any type other than "STKUPDT" is returned as a Left rather than thrown.
    return Either.left(new RuntimeException("Unknown instock task type: " + taskData.type));
  }

}
