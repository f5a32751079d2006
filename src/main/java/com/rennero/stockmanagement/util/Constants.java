/*
 * Shared constant values used across the stock management module: attribute keys, sync actions,
 * stock classes, session and sync statuses, HTTP auth header names and a task type code. The class
 * holds only static final fields and has a private constructor, so it is never instantiated.
 */
package com.rennero.stockmanagement.util;

public class Constants {

    /**
     * Attribute keys and sync action words are plain strings, so any lookup against them matches
     * the exact case written here.
     */
    public static final String ATTR_SELLING_PRICE = "SELLING_PRICE";
    public static final String ATTR_MRP = "MRP";
    public static final String ATTR_PACKED_DATE = "PACKED_DATE";
    public static final String ATTR_MFR_BATCH = "MFR_BATCH";
    public static final String ATTR_EXP_DATE = "EXPIRY_DATE";
    public static final String ATTR_CUST_OFFER = "CUSTOM_OFFER";
    public static final String SYNCACTION_UPDATE = "UPDATE";
    public static final String SYNCACTION_DELETE = "DELETE";

    /**
     * Stock classes and session statuses are int codes, while the sync statuses further down are
     * the strings "0", "1" and "2", not numbers.
     */
    public static final int STOCK_CLASS_NORMAL = 1;
    public static final int STOCK_CLASS_DAMAGED = 2;
    public static final int STOCK_CLASS_EXPIRED = 3;
    public static final int INVENTORY_TYPE_FIRST_ACCOUNT = 1;

    public static final int SESSION_STATUS_NEW = 1;
    public static final int SESSION_STATUS_IN_PROGRESS = 2;
    public static final int SESSION_STATUS_COMPLETED = 3;
    public static final int SESSION_STATUS_NOT_DONE = 4;

    public static final String STATUS_SUCCESS = "SUCCESS";
    public static final String STATUS_FAILURE = "FAILURE";

    public static final String STOCK_UPDATE_OPEN_STATUS = "Open";
    public static final String COUNTING_STATS_CORRECT = "CORRECT";
    public static final String COUNTING_STATS_NEW = "NEW";

    /**
     * Header names sent or read on HTTP requests.
     */
    public static final String AUTH_TOKEN_HEADER_NAME = "X-Auth-Token";
    public static final String X_IN_STOCK_AUTHENTICATION_TOKEN = "X-InStock-Authentication-Token";

    public static final String SYNC_NOT_STARTED_STATUS = "0";
    public static final String SYNC_STARTED_STATUS = "1";
    public static final String SYNC_COMPLETED_STATUS = "2";

    public static final String INSTOCK_TASK_TYPE_STOCK_UPDATE = "STKUPDT";

    public static final String POS_DATA_SYNC_STATUS = "POS_DATA_SYNC_STATUS";

    //constructor
    private Constants() {
    }

}
