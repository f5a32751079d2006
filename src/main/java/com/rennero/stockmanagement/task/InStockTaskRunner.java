package com.rennero.stockmanagement.task;

import com.rennero.stockmanagement.util.Unit;

import java.util.logging.Level;
import java.util.logging.Logger;

import javaslang.control.Either;

/**
 * Runs one queued InStock task and records its progress in the request queue:
 * NEW/IN_PROGRESS -> SUCCESS/FAILURE once executed -> SUCCESS_PROCESSED/FAILURE_PROCESSED once
 * the InStock server has been told. A task whose execution is done but whose outcome could not be
 * sent is only re-sent on the next run.
 */
public class InStockTaskRunner {

    private static final Logger logger = Logger.getLogger(InStockTaskRunner.class.getName());

    private final IInStockTask task;

    private final TaskDAO taskDAO = new TaskDAO();

    public InStockTaskRunner(IInStockTask task) {
        this.task = task;
    }

    public Either<Throwable, Unit> run() {
        InStockTaskData taskData = task.taskData();

        if (taskData.status == IInStockTask.TaskStatus.NEW || taskData.status == IInStockTask.TaskStatus.IN_PROGRESS) {
            updateStatus(taskData, IInStockTask.TaskStatus.IN_PROGRESS);
            task.preProcess();
            Either<Throwable, Unit> result = task.execute();
            if (result.isLeft()) {
                logger.log(Level.SEVERE, String.format("InStock task %s failed", taskData.id), result.getLeft());
            }
            updateStatus(taskData, result.isRight() ? IInStockTask.TaskStatus.SUCCESS : IInStockTask.TaskStatus.FAILURE);
        }

        if (taskData.status == IInStockTask.TaskStatus.SUCCESS) {
            return task.onSuccess().peek(__ -> updateStatus(taskData, IInStockTask.TaskStatus.SUCCESS_PROCESSED));
        }
        return task.onFailure().peek(__ -> updateStatus(taskData, IInStockTask.TaskStatus.FAILURE_PROCESSED));
    }

    private void updateStatus(InStockTaskData taskData, IInStockTask.TaskStatus status) {
        taskData.status = status;
        taskDAO.updateTaskData(taskData);
    }
}
