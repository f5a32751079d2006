/*
 * Converts the current row of a JDBC ResultSet into model objects, with one static method per
 * model type, each reading named columns and copying them into setters. Every method has the
 * (ResultSet, int) shape of Spring's RowMapper, so callers can pass them as method references; the
 * row number is never read. Numeric getters follow JDBC and yield 0 for SQL NULL, while getString,
 * getDate and getTimestamp yield null.
 */
package com.rennero.stockmanagement.db;

import com.rennero.stockmanagement.model.BarcodeStats;
import com.rennero.stockmanagement.model.Category;
import com.rennero.stockmanagement.model.CountingData;
import com.rennero.stockmanagement.model.EanCode;
import com.rennero.stockmanagement.model.MainCategory;
import com.rennero.stockmanagement.model.Product;
import com.rennero.stockmanagement.model.SaleCountAnalyticsRecord;
import com.rennero.stockmanagement.model.Variant;
import com.rennero.stockmanagement.task.IInStockTask;
import com.rennero.stockmanagement.task.InStockTaskData;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;

public class RowMappers {

    /**
     * Private constructor, because the class only holds static mappers and is not meant to be
     * instantiated.
     */
    private RowMappers() {

    }

    /**
     * Builds counting data for one batch row. Column names differ from the setters: balance_stock
     * fills systemStock, book_type fills inventoryType, and the pos-prefixed stocks come from the
     * expired, damaged and normal stock columns.
     */
    public static CountingData mapToCountingData(ResultSet rs, int rowNum) throws SQLException {
        CountingData data = new CountingData();
        data.setBatchUID(rs.getString("batch_uid"));
        data.setSellingPrice(rs.getDouble("selling_price"));
        data.setMrp(rs.getDouble("mrp"));
        data.setExpiryDate(rs.getDate("expiry_date"));
        data.setPackedDate(rs.getDate("packed_date"));
        data.setMfrBatchNumber(rs.getString("mfr_batch_number"));
        data.setCustomOffers(rs.getString("custom_offers"));
        data.setItemCode(rs.getLong("item_code"));
        data.setSystemStock(rs.getDouble("balance_stock"));
        data.setLocationId(rs.getLong("location_id"));
        data.setCompanyId(rs.getLong("company_id"));
        data.setDivisionId(rs.getLong("division_id"));
        data.setInventoryType(rs.getInt("book_type"));
        data.setPosExpiredStock(rs.getDouble("expired_stock"));
        data.setPosDamagedStock(rs.getDouble("damaged_stock"));
        data.setPosNormalStock(rs.getDouble("normal_stock"));
        data.setSystemBagCount(rs.getLong("system_bag_count"));
        data.setSystemNormalBagCount(rs.getLong("system_normal_bag_count"));
        data.setSystemDamagedBagCount(rs.getLong("system_damaged_bag_count"));
        data.setSystemExpiredBagCount(rs.getLong("system_expired_bag_count"));

        return data;
    }

    /**
     * Maps a task row, whose columns carry the tsid and irq_ prefixes, into InStockTaskData fields
     * that are assigned directly rather than through setters.
     */
    public static InStockTaskData toTaskData(ResultSet rs, int rowNum) throws SQLException {
        InStockTaskData data = new InStockTaskData();
        data.id = rs.getLong("tsid");
        data.status = IInStockTask.TaskStatus.forValue(rs.getString("irq_status"));
        data.type = rs.getString("irq_req_type");
        String metadataStr = rs.getString("irq_metadata");
        // irq_metadata holds semicolon-separated key=value pairs, so "a=1;b=2" becomes {a=1, b=2}.
        // Guava's MapSplitter throws IllegalArgumentException if an entry lacks exactly one '=' or
        // a key repeats, so a malformed value fails the whole row mapping.
        if (!Strings.isNullOrEmpty(metadataStr)) {
            data.metadata = Splitter.on(";").withKeyValueSeparator("=").split(metadataStr);
        } else {
            data.metadata = Collections.emptyMap();
        }
        data.createdAt = rs.getTimestamp("irq_created_at");
        data.modifiedAt = rs.getTimestamp("irq_modified_at");
        data.instockRequestId = rs.getLong("irq_instock_req_id");
        return data;
    }

    /**
     * department_id is read as a number into departmentCode, while main_category_code stays a
     * string.
     */
    public static MainCategory mapToMainCategory(ResultSet rs, int rowNum) throws SQLException {
        MainCategory mainCategory = new MainCategory();
        mainCategory.setDepartmentCode(rs.getLong("department_id"));
        mainCategory.setDepartmentName(rs.getString("department_name"));
        mainCategory.setMainCategoryCode(rs.getString("main_category_code"));
        mainCategory.setMainCategoryName(rs.getString("main_category_name"));
        return mainCategory;
    }

    /**
     * category_code is read as a number but main_category_code as a string, the same type that
     * MainCategory uses.
     */
    public static Category mapToCategory(ResultSet rs, int rowNum) throws SQLException {
        Category category = new Category();
        category.setAssigneeId(rs.getLong("assignee_id"));
        category.setCategoryCode(rs.getLong("category_code"));
        category.setCategoryName(rs.getString("category_name"));
        category.setMainCategoryCode(rs.getString("main_category_code"));
        category.setAssigneeName(rs.getString("assignee_name"));
        return category;
    }

    /**
     * The dt column is kept as a string and hr as an int, so each record is one date-and-hour pair
     * with its sale count.
     */
    public static SaleCountAnalyticsRecord mapToSaleCountAnalyticsRecord(ResultSet rs, int rowNum) throws SQLException {
        SaleCountAnalyticsRecord record = new SaleCountAnalyticsRecord();
        record.setDate(rs.getString("dt"));
        record.setHour(rs.getInt("hr"));
        record.setSaleCount(rs.getLong("sale_count"));
        return record;
    }

    public static Product mapToProduct(ResultSet rs, int rowNum) throws SQLException {
        Product product = new Product();
        product.setItemCode(rs.getLong("item_code"));
        product.setItemName(rs.getString("item_name"));
        product.setItemAlias(rs.getString("item_alias_name"));
        product.setItemDescription(rs.getString("item_description"));
        // Each confirmation flag is true only for "Y" in any case. "N", any other text or SQL NULL
        // gives false, because equalsIgnoreCase returns false for a null argument.
        product.setExpiryDateFLag("Y".equalsIgnoreCase(rs.getString("ExpiryDateConfirmation")));
        product.setMfrBatchFlag("Y".equalsIgnoreCase(rs.getString("BatchConfirmation")));
        product.setPackedDateFlag("Y".equalsIgnoreCase(rs.getString("PackedDateConfirmation")));
        product.setTimestamp(rs.getLong("timestamp"));
        return product;
    }

    /**
     * The selling column fills selling and batch_number fills mfrBatchNumber. inventory_type is
     * read as a long here, unlike the int book_type in mapToCountingData.
     */
    public static Variant mapToVariant(ResultSet rs, int rowNum) throws SQLException {
        Variant variant = new Variant();
        variant.setItemCode(rs.getLong("item_code"));
        variant.setMrp(rs.getDouble("mrp"));
        variant.setSelling(rs.getDouble("selling"));
        variant.setCustomOffer(rs.getString("custom_offers"));
        variant.setEanCode(rs.getString("eancode"));
        variant.setInventoryType(rs.getLong("inventory_type"));
        variant.setMfrBatchNumber(rs.getString("batch_number"));
        variant.setPackedDate(rs.getDate("packed_date"));
        variant.setExpiryDate(rs.getDate("expiry_date"));
        variant.setRowId(rs.getLong("row_id"));
        variant.setSystemStock(rs.getDouble("system_stock"));
        return variant;
    }

    public static EanCode mapToEanCode(ResultSet rs, int rowNum) throws SQLException {
        EanCode eanCode = new EanCode();
        eanCode.setEanCode(rs.getString("eancode"));
        eanCode.setItemCode(rs.getLong("item_code"));
        return eanCode;
    }

    /**
     * The barcode column becomes the value field, and damage_stock, normal_stock and expired_stock
     * fill the split system stock figures beside the total system_stock.
     */
    public static BarcodeStats mapToBarcodeStats(ResultSet rs, int rowNum) throws SQLException {
        BarcodeStats barcodeStats = new BarcodeStats();
        barcodeStats.setValue(rs.getString("barcode"));
        barcodeStats.setBatchUID(rs.getString("batch_uid"));
        barcodeStats.setSystemStock(rs.getDouble("system_stock"));
        barcodeStats.setDamageSystemStock(rs.getDouble("damage_stock"));
        barcodeStats.setNormalSystemStock(rs.getDouble("normal_stock"));
        barcodeStats.setExpiredSystemStock(rs.getDouble("expired_stock"));
        barcodeStats.setItemCode(rs.getLong("item_code"));
        barcodeStats.setLocationId(rs.getLong("location_id"));
        return barcodeStats;
    }
}
