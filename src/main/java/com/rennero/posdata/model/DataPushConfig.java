/*
 * Plain settings object describing one data push: a table and entity name, key and data column
 * maps, a delta column with its value key, an optional filter condition, and three pluggable
 * behaviours. Each behaviour appears twice, once as a class name string and once as an instance of
 * the matching interface. The setters do not link the two, so whatever fills one is responsible
 * for the other. No field is checked, and the maps are stored and returned as the same references
 * that were passed in.
 */
package com.rennero.posdata.model;

import com.rennero.posdata.core.IDataFetcher;
import com.rennero.posdata.core.IPostSyncProcess;
import com.rennero.posdata.core.ISyncPredicate;

import java.util.Map;

public class DataPushConfig {
    private String table;
    private String entity;
    private Map<String, String> keyColumns;
    private Map<String, String> dataColumns;
    private String deltaColumn;
    private String deltaColumnValueKey;
    /**
     * Class name strings whose instance counterparts are dataFetcher, syncPredicate and
     * postSyncProcess below.
     */
    private String customDataFetcherClass;
    private String syncPredicateClass;
    private String postSyncProcessClass;
    private String filterCondition;
    /**
     * These start null; nothing here creates them from the class name fields.
     */
    private IDataFetcher dataFetcher;
    private ISyncPredicate syncPredicate;
    private IPostSyncProcess postSyncProcess;

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    /**
     * Returns the stored map itself, so changes made through it affect this config.
     */
    public Map<String, String> getKeyColumns() {
        return keyColumns;
    }

    public void setKeyColumns(Map<String, String> keyColumns) {
        this.keyColumns = keyColumns;
    }

    public Map<String, String> getDataColumns() {
        return dataColumns;
    }

    public void setDataColumns(Map<String, String> dataColumns) {
        this.dataColumns = dataColumns;
    }

    public String getDeltaColumn() {
        return deltaColumn;
    }

    public void setDeltaColumn(String deltaColumn) {
        this.deltaColumn = deltaColumn;
    }

    public String getDeltaColumnValueKey() {
        return deltaColumnValueKey;
    }

    public void setDeltaColumnValueKey(String deltaColumnValueKey) {
        this.deltaColumnValueKey = deltaColumnValueKey;
    }

    public String getCustomDataFetcherClass() {
        return customDataFetcherClass;
    }

    public void setCustomDataFetcherClass(String customDataFetcherClass) {
        this.customDataFetcherClass = customDataFetcherClass;
    }

    public IDataFetcher getDataFetcher() {
        return dataFetcher;
    }

    public void setDataFetcher(IDataFetcher dataFetcher) {
        this.dataFetcher = dataFetcher;
    }

    public String getFilterCondition() {
        return filterCondition;
    }

    public void setFilterCondition(String filterCondition) {
        this.filterCondition = filterCondition;
    }

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public ISyncPredicate getSyncPredicate() {
        return syncPredicate;
    }

    public void setSyncPredicate(ISyncPredicate syncPredicate) {
        this.syncPredicate = syncPredicate;
    }

    public String getSyncPredicateClass() {
        return syncPredicateClass;
    }

    public void setSyncPredicateClass(String syncPredicateClass) {
        this.syncPredicateClass = syncPredicateClass;
    }

    public String getPostSyncProcessClass() {
        return postSyncProcessClass;
    }

    public void setPostSyncProcessClass(String postSyncProcessClass) {
        this.postSyncProcessClass = postSyncProcessClass;
    }

    public IPostSyncProcess getPostSyncProcess() {
        return postSyncProcess;
    }

    public void setPostSyncProcess(IPostSyncProcess postSyncProcess) {
        this.postSyncProcess = postSyncProcess;
    }
}
