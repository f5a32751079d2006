/*
 * A Quartz job that does nothing if the in-stock purchase check returns a Left. Otherwise it loads
 * pending task rows and, for each one, builds a task through the factory, wraps it in a runner and
 * runs it. It logs each outcome, so one failing task does not stop the rest. After a non-empty
 * batch it sends one customer-level bulk status with empty data, whose complete flag shows whether
 * the pending count has reached zero.
 */
package com.rennero.stockmanagement.task;

import com.rennero.posdata.core.CustomerOnboardJob;
import com.rennero.posdata.core.DataPushDAO;
import com.rennero.posdata.model.BulkUpdateStatus;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Quartz will not start a second run of this job detail while one is still executing.
 */
@DisallowConcurrentExecution
public class InStockTaskProcessorJob implements Job {

  public static final String TASK_PROCESSOR_GROUP = "instock-task-processor-group-1";
  public static final String TASK_PROCESSOR_JOB = "instock-task-processor-job";
  public static final String TASK_PROCESSOR_TRIGGER = "instock-task-processor-trigger-1";

  private static final Logger logger = Logger.getLogger(InStockTaskProcessorJob.class.getName());

  private TaskDAO taskDAO = new TaskDAO();
  private DataPushDAO dataPushDAO = new DataPushDAO();

  public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {

    if (CustomerOnboardJob.isInstockPurchased().isLeft()) {
      return;
    }


    List<InStockTaskData> pendingTasks = taskDAO.getPendingTasks();
    pendingTasks.stream()
      .forEach((taskData) -> {
        // A Left from the factory (unknown type) and a Left from the runner both end in the SEVERE
        // log; neither escapes the lambda.
        InStockTaskFactory.taskFor(taskData).map(InStockTaskRunner::new)
          .flatMap(InStockTaskRunner::run)
          .peek(__ -> logger.info("InStockTaskProcessorJob completed successfully!"))
          .orElseRun(t -> logger.log(Level.SEVERE, "Failed executing instock job", t));
      });

    if (!pendingTasks.isEmpty()) {

      BulkUpdateStatus status = new BulkUpdateStatus();
      status.setData(ImmutableMap.of());

      // 0L is passed as the request id to leave out of the count.
      Integer pendingTaskCount = taskDAO.getPendingTasksCount(0L);
      status.setComplete(pendingTaskCount == 0);

      InStockTaskFactory.posDataPushClient.get().sendBulkUpdateStatusToInStockService(dataPushDAO.getCustomerId(), status);

    }

  }

}
