package com.rennero.stockmanagement.task;

import java.util.Date;
import java.util.Map;

/**
 * A row of the InStock request queue (instock_request_queue).
 */
public class InStockTaskData {
    public Long id;
    public IInStockTask.TaskStatus status;
    public String type;
    public Map<String, String> metadata;
    public Date createdAt;
    public Date modifiedAt;
    public Long instockRequestId;
}
