/*
 * Defines the lifecycle every in-stock task implements (preProcess, execute, then onSuccess or
 * onFailure) and the statuses a task row moves through, each stored under its own name as a
 * string.
 */
package com.rennero.stockmanagement.task;

import com.rennero.stockmanagement.util.Unit;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javaslang.control.Either;

public interface IInStockTask {

  enum TaskStatus {
    FAILURE("FAILURE"),
    SUCCESS("SUCCESS"),
    IN_PROGRESS("IN_PROGRESS"),
    NEW("NEW"),
    SUCCESS_PROCESSED("SUCCESS_PROCESSED"),
    FAILURE_PROCESSED("FAILURE_PROCESSED");

    /**
     * Filled once by the static block from every constant, so forValue can turn a stored status
     * string back into its constant.
     */
    private static final Map<String, TaskStatus> _data = new HashMap<String, TaskStatus>();
    static {
      Arrays.stream(TaskStatus.values()).forEach(e -> {
        TaskStatus status = _data.put(e.value, e);
      });
    }

    /**
     * The match is exact, so an unknown string, a null, or a different case such as "new" throws
     * instead of returning null.
     */
    public static TaskStatus forValue(String value) {
      TaskStatus status = _data.get(value);
      if (status == null) throw new RuntimeException("Unknown status: " + value);
      return status;
    }

    String value;

    TaskStatus(String value) {
      this.value = value;
    }

    public String value() {
      return value;
    }
  }

  void preProcess();
  Either<Throwable, Unit> execute();
  Either<Throwable, Unit> onSuccess();
  Either<Throwable, Unit> onFailure();
  InStockTaskData taskData();

}
