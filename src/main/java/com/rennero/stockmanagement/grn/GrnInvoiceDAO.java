/*
 * Persists goods-receipt invoices over Spring JDBC. The header and its item lines are
 * batch-inserted under one id read from the database, then the Usp_PurchaseSave procedure is
 * called with that id and returns the purchase number. The class also calls a procedure that
 * updates a supplier's formula configuration, and it lists purchase formulas. SQL text is looked
 * up by key through DBQueries.forId, and each prepared statement's placeholders must match the
 * order in which setValues binds them.
 */
package com.rennero.stockmanagement.grn;

import com.rennero.stockmanagement.db.DBHelper;
import com.rennero.stockmanagement.db.DBQueries;
import com.rennero.stockmanagement.model.GrnInvoiceHeader;
import com.rennero.stockmanagement.model.GrnItemDetails;
import com.rennero.stockmanagement.model.PurchaseFormula;
import com.rennero.stockmanagement.model.TaxConfiguration;
import com.rennero.stockmanagement.util.Utils;
import com.google.common.collect.ImmutableMap;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaslang.control.Try;

import org.joda.time.LocalDateTime;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.core.simple.SimpleJdbcCall;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

public class GrnInvoiceDAO {

    private static final Logger logger = Logger.getLogger(GrnInvoiceDAO.class.getName());

    /**
     * Used for reads with named parameters: the id lookup and the formula list.
     */
    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    /**
     * Used for the batch inserts and as the base of every SimpleJdbcCall.
     */
    private final JdbcTemplate writeTemplate;

    private final DataSourceTransactionManager transactionManager;

    /**
     * Built on transactionManager; it runs callbacks passed to its execute method inside a
     * transaction.
     */
    private final TransactionTemplate transactionTemplate;


    /**
     * Each DBHelper.ds() call builds a new ConnectionWrapper, so the two templates and the manager
     * each get their own data source. get() rethrows any failure, which makes the constructor
     * throw.
     */
    public GrnInvoiceDAO() {
        this.namedParameterJdbcTemplate = Try.of(DBHelper::ds).map(NamedParameterJdbcTemplate::new).get();
        this.writeTemplate = Try.of(DBHelper::ds).map(JdbcTemplate::new).get();
        this.transactionManager = Try.of(DBHelper::ds).map(DataSourceTransactionManager::new).get();
        this.transactionTemplate = new TransactionTemplate(transactionManager);
    }

    public int[] updateInvoiceHeader(GrnInvoiceHeader grnInvoiceHeader, int id) {

        // Binds 32 header values in a fixed order, with the invoice id first. Reordering a line
        // here needs the same change in the SQL placeholders.
        int[] result = writeTemplate.batchUpdate(DBQueries.forId("grn.invoice_header_create_query"),
                new BatchPreparedStatementSetter() {
                    @Override
                    public void setValues(PreparedStatement ps, int i) throws SQLException {
                        int colIndex = 1;
                        // The batch has one row, so setValues runs once with i equal to 0 and the
                        // index is not used.
                        GrnInvoiceHeader data = grnInvoiceHeader;
                        ps.setLong(colIndex++, id);
                        ps.setTimestamp(colIndex++, Utils.nullSafeTimestamp(data.getGrnDate()));
                        ps.setString(colIndex++, data.getInvoiceNo());
                        ps.setTimestamp(colIndex++, Utils.nullSafeTimestamp(data.getInvoiceDate()));
                        ps.setDouble(colIndex++, data.getNoOfItems());
                        ps.setInt(colIndex++, data.getSupplierCode());
                        ps.setDouble(colIndex++, data.getInvoiceAmount());
                        ps.setDouble(colIndex++, data.getTaxAmount());
                        ps.setDouble(colIndex++, data.getCgstAmount());
                        ps.setDouble(colIndex++, data.getSgstAmount());
                        ps.setDouble(colIndex++, data.getIgstAmount());
                        ps.setDouble(colIndex++, data.getCessAmount());
                        ps.setString(colIndex++, data.getPaymentType());
                        ps.setLong(colIndex++, data.getChqNo());
                        ps.setLong(colIndex++, data.getChqBankId());
                        ps.setTimestamp(colIndex++, Utils.nullSafeTimestamp(data.getChqDate()));
                        ps.setDouble(colIndex++, data.getCashDiscAmt());
                        ps.setDouble(colIndex++, data.getFreightCharges());
                        ps.setDouble(colIndex++, data.getCashDiscPerc());
                        ps.setDouble(colIndex++, data.getRoundOff());
                        ps.setDouble(colIndex++, data.getPayableAmount());
                        ps.setString(colIndex++, data.getEmployee());
                        ps.setLong(colIndex++, data.getPoNo());
                        ps.setDouble(colIndex++, data.getOtherCharge());
                        ps.setInt(colIndex++, data.getTaxCalcType());
                        ps.setString(colIndex++, data.getLocation());
                        ps.setInt(colIndex++, data.getCompanyId());
                        ps.setInt(colIndex++, data.getDivisionId());
                        ps.setInt(colIndex++, data.getLocationId());
                        ps.setInt(colIndex++, data.getInventoryType());
                        ps.setDouble(colIndex++, data.getSurchargeAmount());
                        ps.setLong(colIndex++, data.getPurchaseAcknowledgementId());
                    }

                    @Override
                    public int getBatchSize() {
                        // A batch size of 1 makes the returned array hold a single update count.
                        return 1;
                    }
                });
        return result;
    }

    /**
     * Inserts one row per list element, each carrying the same invoice id as the header. The
     * returned array has one update count per element, in list order.
     */
    public int[] updateInvoiceItemdetails(List<GrnItemDetails> grnItemDetails, int id) {

        int[] result = writeTemplate.batchUpdate(DBQueries.forId("grn.invoice_item_details_create_query"),
                new BatchPreparedStatementSetter() {
                    @Override
                    public void setValues(PreparedStatement ps, int i) throws SQLException {
                        int colIndex = 1;
                        // Spring calls setValues with i from 0 to size minus 1, so item i of the
                        // list fills row i; 47 values are bound per row.
                        GrnItemDetails data = grnItemDetails.get(i);
                        ps.setLong(colIndex++, id);
                        ps.setLong(colIndex++, data.getSlNo());
                        ps.setLong(colIndex++, data.getItemCode());
                        ps.setDouble(colIndex++, data.getQuantity());
                        ps.setDouble(colIndex++, data.getFreeQuantity());
                        ps.setString(colIndex++, data.getFreeTag());
                        ps.setLong(colIndex++, data.getPoSlNo());
                        ps.setString(colIndex++, data.getConversionType());
                        ps.setDouble(colIndex++, data.getConversionFactor());
                        ps.setDouble(colIndex++, data.getCost());
                        ps.setDouble(colIndex++, data.getTaxPerc());
                        ps.setDouble(colIndex++, data.getTaxAmount());
                        ps.setDouble(colIndex++, data.getSaleTaxPerc());
                        ps.setDouble(colIndex++, data.getSaleTaxAmount());
                        ps.setDouble(colIndex++, data.getDiscPercentage());
                        ps.setDouble(colIndex++, data.getDiscAmount());
                        ps.setDouble(colIndex++, data.getCgstPerc());
                        ps.setDouble(colIndex++, data.getCgstAmount());
                        ps.setDouble(colIndex++, data.getSgstPerc());
                        ps.setDouble(colIndex++, data.getSgstAmount());
                        ps.setDouble(colIndex++, data.getIgstPerc());
                        ps.setDouble(colIndex++, data.getIgstAmount());
                        ps.setDouble(colIndex++, data.getCessPerc());
                        ps.setDouble(colIndex++, data.getCessAmount());
                        ps.setDouble(colIndex++, data.getRoiPerc());
                        ps.setDouble(colIndex++, data.getProfitPerc());
                        ps.setLong(colIndex++, data.getFormulaId());
                        ps.setDouble(colIndex++, data.getMrp());
                        ps.setDouble(colIndex++, data.getSellingPrice());
                        ps.setString(colIndex++, data.getBatchNo());
                        ps.setTimestamp(colIndex++, Utils.nullSafeTimestamp(data.getExpiryDate()));
                        ps.setTimestamp(colIndex++, Utils.nullSafeTimestamp(data.getPkgDate()));
                        ps.setString(colIndex++, data.getEanCode());
                        ps.setDouble(colIndex++, data.getOtherCharge());
                        ps.setDouble(colIndex++, data.getFreightCharges());
                        ps.setDouble(colIndex++, data.getGstCode());
                        ps.setString(colIndex++, data.getHsnCode());
                        ps.setDouble(colIndex++, data.getNetAmount());
                        // The created timestamp is read from the local clock at bind time for each
                        // row, so rows of one batch can differ slightly.
                        ps.setTimestamp(colIndex++, Utils.nullSafeTimestamp(LocalDateTime.now().toDate()));
                        ps.setInt(colIndex++, data.getCompanyId());
                        ps.setInt(colIndex++, data.getDivisionId());
                        ps.setInt(colIndex++, data.getLocationId());
                        ps.setInt(colIndex++, data.getInventoryType());
                        ps.setDouble(colIndex++, data.getCashDiscount());
                        ps.setDouble(colIndex++, data.getNetCost());
                        ps.setDouble(colIndex++, data.getSurchargePerc());
                        ps.setDouble(colIndex++, data.getSurchargeAmount());

                    }

                    @Override
                    public int getBatchSize() {
                        // The batch size is the list size, so an item list of 3 gives 3 rows and
                        // an array of 3 counts.
                        return grnItemDetails.size();
                    }
                });
        return result;
    }


    /**
     * Reads the id from the configured query. queryForObject throws if the query returns no row or
     * more than one, and a NULL value throws NullPointerException when it is unboxed on return.
     */
    public int getInvoiceId() {
        Integer count = namedParameterJdbcTemplate.queryForObject(
                DBQueries.forId("grn.invoice_id_fetch_query"), ImmutableMap.of("",""),
                Integer.class);
        return count;
    }

    /**
     * Runs Usp_PurchaseSave for the rows already written under id and returns its GrnNo output as
     * a string.
     */
    public String invokeGrnInvoiceSP(int id, GrnInvoiceHeader grnInvoiceHeader) {

        // SimpleJdbcCall reads the procedure's parameter metadata when it first executes, so the
        // names added below must match the procedure's own parameter names.
        SimpleJdbcCall jdbcCall = new SimpleJdbcCall(writeTemplate).withProcedureName("Usp_PurchaseSave");
        // RefMrcNo takes the invoice id, and printNotRequired gets 1 when getPrintRequired() is
        // true and 0 otherwise.
        SqlParameterSource in = new MapSqlParameterSource()
                .addValue("RefMrcNo", id)
                .addValue("printNotRequired", grnInvoiceHeader.getPrintRequired() ? 1 : 0);

        Map<String, Object> out = jdbcCall.execute(in);
        logger.log(Level.INFO, "Invoice Info " + out);
        // Both outputs are required: a missing GrnNo or GrnStatus makes toString throw
        // NullPointerException.
        String purchaseNumber = out.get("GrnNo").toString();
        String status = out.get("GrnStatus").toString();

        // Any status other than "success", in any case, becomes a RuntimeException whose message
        // includes the returned status, so callers see the failure instead of a purchase number.
        if (!status.equalsIgnoreCase("success")) {
            throw new RuntimeException("Stored procedure Usp_PurchaseSave failed, rolling back data save! Root cause: " + status);
        }
        return purchaseNumber;
    }

    /**
     * Calls Usp_PurchaseFormulaUpdate with the tax code as the formula id, the supplier code, and
     * the default flag as 1 or 0. Outputs are ignored and the input object is returned unchanged.
     */
    public TaxConfiguration updateTaxConfiguration(TaxConfiguration taxConfiguration) {
        SimpleJdbcCall jdbcCall = new SimpleJdbcCall(writeTemplate)
                .withProcedureName("Usp_PurchaseFormulaUpdate");
        SqlParameterSource in = new MapSqlParameterSource()
                .addValue("m_Formula_Config_Id", taxConfiguration.getTaxCode())
                .addValue("DistCode", taxConfiguration.getSupplierCode())
                .addValue("default", taxConfiguration.getDefault() ? 1 : 0);

        jdbcCall.execute(in);
        return taxConfiguration;
    }

    public List<PurchaseFormula> getPurchaseFormula() {

        // Runs the formula query with no parameters and maps each row; if there are no rows, the
        // result is an empty list.
        return namedParameterJdbcTemplate.query(
                DBQueries.forId("grn.fetch_purchase_formula_query")
                ,
                ImmutableMap.of(),
                (RowMapper<PurchaseFormula>) this::mapToPurchaseFormula);
    }

    private PurchaseFormula mapToPurchaseFormula(ResultSet rs, int rowNum) throws SQLException {
        PurchaseFormula purchaseFormula = new PurchaseFormula();
        // getBoolean gives false for SQL NULL, so a formula with no is_default value counts as not
        // default.
        purchaseFormula.setDefault(rs.getBoolean("is_default"));
        purchaseFormula.setFormulaDescription(rs.getString("formula_description"));
        purchaseFormula.setFormulaId(rs.getLong("formula_id"));
        purchaseFormula.setFormulaName(rs.getString("formula_name"));
        return purchaseFormula;
    }
}
