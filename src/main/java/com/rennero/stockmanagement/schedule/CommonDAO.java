/*
 * Reads category lists and writes category assignments and purchase orders over JDBC, using query
 * text looked up by id in DBQueries and row mapping from RowMappers. Both templates wrap
 * DBHelper's data source: the named-parameter one serves reads, and the plain one serves batch
 * writes and the stored procedure call. Saving a purchase order takes two steps. First every item
 * line is batch-inserted under the order's correlation id, then a procedure is called with that
 * id, and the status text it returns decides success or failure.
 */
package com.rennero.stockmanagement.schedule;

import com.rennero.stockmanagement.db.DBHelper;
import com.rennero.stockmanagement.db.DBQueries;
import com.rennero.stockmanagement.db.RowMappers;
import com.rennero.stockmanagement.model.Category;
import com.rennero.stockmanagement.model.MainCategory;
import com.rennero.stockmanagement.model.PODetails;
import com.rennero.stockmanagement.model.POItemDetails;
import com.rennero.stockmanagement.util.Utils;
import com.google.common.collect.ImmutableMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javaslang.control.Try;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.core.simple.SimpleJdbcCall;

public class CommonDAO {
    private static final Logger logger = Logger.getLogger(CommonDAO.class.getName());

    /**
     * Try.get rethrows any failure from DBHelper.ds, so a data source problem surfaces when the
     * DAO is constructed, not on first query.
     */
    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate = Try.of(DBHelper::ds).map(NamedParameterJdbcTemplate::new).get();

    private final JdbcTemplate writeTemplate = Try.of(DBHelper::ds).map(JdbcTemplate::new).get();

    public List<MainCategory> getMainCategories(final Long departmentCode) {
        // A department code of 0 means no filter, and any other value is appended as a condition
        // on MTM_TYPE_CODE. A null code throws NullPointerException when it is unboxed for the
        // comparison. The ordering clause is added last in both cases.
        final String query = departmentCode == 0 ? DBQueries.forId("api.fetch_main_categories") :
                DBQueries.forId("api.fetch_main_categories").concat("and MTM_TYPE_CODE =" + departmentCode);
        final String finalQuery = query.concat(" order by MCH_CAT_ANAME");

        return namedParameterJdbcTemplate.query(finalQuery, ImmutableMap.of(), RowMappers::mapToMainCategory);

    }


    /**
     * Follows the same pattern: assignee 0 returns every sub category of the main category bound
     * as mainCategoryCode, and any other id adds an mcd_emp_id condition before the ordering.
     */
    public List<Category> getSubCategories(final String mainCategoryCode, final Long assigneeId) {
        final String query = assigneeId == 0 ? DBQueries.forId("api.fetch_sub_categories") :
                DBQueries.forId("api.fetch_sub_categories").concat("and mcd_emp_id =" + assigneeId);
        final String finalQuery = query.concat(" order by MCD_CAT_NAME");

        return namedParameterJdbcTemplate.query(finalQuery
                , ImmutableMap.of("mainCategoryCode", mainCategoryCode), RowMappers::mapToCategory);

    }

    public void setSubCategories(final List<Category> categories) {
        Arrays.stream(updateSubCategoriesEmployeeId(categories));
    }

    public Map<String, Object> saveRaisedPO(final PODetails poDetails) {
        // Item rows are written first, and the procedure call then passes nothing but the
        // correlation id they were stored under.
        insertPOTempTable(poDetails);
        return invokeSavePOSP(poDetails.getPoCorrelationId());
    }

    public Map<String, Object> invokeSavePOSP(final String poCorrelationId) {
        SimpleJdbcCall simpleJdbcCall =
                new SimpleJdbcCall(writeTemplate).withProcedureName("Usp_PurchaseOrderSave");

        SqlParameterSource in = new MapSqlParameterSource()
                .addValue("RefPoNo",poCorrelationId);

        final Map<String,Object> out = simpleJdbcCall.execute(in);

        // The status is read by the out-parameter name POStatus, and a missing entry makes
        // toString throw. Any status other than success, in any letter case, becomes a
        // RuntimeException carrying the text: "SUCCESS" returns {status=SUCCESS}, while
        // "Duplicate" throws.
        String result = out.get("POStatus").toString();

        if(!result.equalsIgnoreCase("success"))
            throw new RuntimeException("Raised PO Save Failed,Root cause:"+result);
        else
        return ImmutableMap.of("status",result);
    }

    private int[] insertPOTempTable(PODetails poDetails) {

        // Sends one batch row per item line, with getBatchSize giving the count. Each row binds
        // twelve parameters in order: four order-level values repeated on every row, then eight
        // from the i-th item. This order must match the placeholders in the query text.
        final int[] result = writeTemplate.batchUpdate(DBQueries.forId("save_delium_raised_po_query"), new BatchPreparedStatementSetter() {

            @Override
            public void setValues(final PreparedStatement preparedStatement, final int i) throws SQLException {
                int colIndex = 1;
                POItemDetails itemDetails = poDetails.getItemDetails().get(i);

                preparedStatement.setString(colIndex++, poDetails.getPoCorrelationId());
                preparedStatement.setLong(colIndex++, poDetails.getSupplierId());
                preparedStatement.setString(colIndex++, poDetails.getPoRemarks());
                preparedStatement.setTimestamp(colIndex++, Utils.nullSafeTimestamp(poDetails.getExpiryDate()));
                preparedStatement.setLong(colIndex++, itemDetails.getItemCode());
                preparedStatement.setDouble(colIndex++, itemDetails.getUomQty());
                preparedStatement.setString(colIndex++, itemDetails.getUomType());
                preparedStatement.setDouble(colIndex++, itemDetails.getConvFactor());
                preparedStatement.setDouble(colIndex++, itemDetails.getCostPrice());
                preparedStatement.setDouble(colIndex++, itemDetails.getSellingPrice());
                preparedStatement.setDouble(colIndex++, itemDetails.getMrp());
                preparedStatement.setDouble(colIndex++, itemDetails.getPurchaseDiscPerc());
            }

            @Override
            public int getBatchSize() {
                return poDetails.getItemDetails().size();
            }
        });
        return result;
    }

    private int[] updateSubCategoriesEmployeeId(final List<Category> categoryList) {
        // Binds the assignee id, then the category code, once per list entry. This order must
        // match the update query's placeholders.
        final int[] result = writeTemplate.batchUpdate(DBQueries.forId("sub_category_employee_update_query"), new BatchPreparedStatementSetter() {

            @Override
            public void setValues(final PreparedStatement ps, final int i) throws SQLException {
                int colIndex = 1;
                Category category = categoryList.get(i);

                ps.setLong(colIndex++, category.getAssigneeId());
                ps.setLong(colIndex++, category.getCategoryCode());
            }

            @Override
            public int getBatchSize() {
                return categoryList.size();
            }
        });
        return result;
    }
}
