/*
 * Stands in for the stored procedures of the RPOS SQL Server database that the InStock stock management API calls
 * (Spring SimpleJdbcCall, which looks their parameters up through {@link Params}): Usp_PhysicalStockUpdate,
 * Usp_PurchaseSave, Usp_PurchaseOrderSave and Usp_PurchaseFormulaUpdate. Each moves the rows its caller left in a
 * temp table into the real tables and answers, as in {@link Procedures}, one row holding all its parameters.
 */
package mssql;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

import org.h2.tools.SimpleResultSet;

import static mssql.Procedures.SUCCESS;
import static mssql.Procedures.columnsOnly;
import static mssql.Procedures.decimal;
import static mssql.Procedures.insertIdentity;
import static mssql.Procedures.intValue;
import static mssql.Procedures.params;
import static mssql.Procedures.rows;
import static mssql.Procedures.update;

public class StockProcedures {

    private StockProcedures() {
    }

    /**
     * Usp_PhysicalStockUpdate(empid, client_uid, OUT updateStatus, OUT RefNo): books the counted stock of the
     * update batch client_uid (temp_instock_counting_data) on the batches (MED_ITEM_DTL) and records it as a
     * physical stock entry whose number is RefNo.
     */
    @Params({"empid", "client_uid", "OUT updateStatus", "OUT RefNo"})
    public static ResultSet physicalStockUpdate(Connection c, String empId, String clientUid, String statusOut, Integer refOut)
            throws SQLException {
        SimpleResultSet rs = params(Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.INTEGER);
        if (columnsOnly(c)) {
            return rs;
        }
        List<Object[]> counted = rows(c, "select ticd_item_code, ticd_row_id, ticd_stock_class_id, ticd_quantity, ticd_system_stock,"
                + " ticd_remarks, ticd_batch_no, ticd_exp_dt, ticd_mrp, ticd_selling_price, ticd_location_id from temp_instock_counting_data"
                + " where ticd_client_uid = ? order by ticd_sl_no", clientUid);
        if (counted.isEmpty()) {
            rs.addRow(empId, clientUid, "No counted stock for update batch " + clientUid, 0);
            return rs;
        }
        int refNo = insertIdentity(c, "insert into MED_PHYSICAL_STOCK_HDR (MPSH_EMP_ID, MPSH_CLIENT_UID, MPSH_DATE) values (?, ?, getdate())",
                empId, clientUid);
        int slNo = 0;
        for (Object[] row : counted) {
            Integer rowId = row[1] == null ? null : ((Number) row[1]).intValue();
            int stockClass = row[2] == null ? 1 : ((Number) row[2]).intValue();
            BigDecimal quantity = decimal(row[3]);
            if (rowId == null || rowId == 0) {
                rowId = insertIdentity(c, "insert into MED_ITEM_DTL (MID_ITEM_CODE, MID_BATCH_NO, MID_EXPIRY_DT, MID_RECEIPT_QTY, MID_BAL_STOCK,"
                        + " MID_MRP, MID_MAX_RATE, MID_LOCAID) values (?, ?, ?, 0, 0, ?, ?, ?)", row[0], row[6], row[7], row[8], row[9], row[10]);
            }
            if (stockClass == 2) {
                update(c, "update MED_ITEM_DTL set MID_DAMAGE_STOCK = ? where MID_ROW_ID = ?", quantity, rowId);
            } else {
                update(c, "update MED_ITEM_DTL set MID_BAL_STOCK = ? + isnull(MID_DAMAGE_STOCK, 0) where MID_ROW_ID = ?", quantity, rowId);
            }
            update(c, "insert into MED_PHYSICAL_STOCK_DTL (MPSD_REF_NO, MPSD_SL_NO, MPSD_ITEM_CODE, MPSD_ROW_ID, MPSD_STOCK_CLASS,"
                    + " MPSD_SYSTEM_STOCK, MPSD_PHYSICAL_STOCK, MPSD_REMARKS) values (?, ?, ?, ?, ?, ?, ?, ?)",
                    refNo, ++slNo, row[0], rowId, stockClass, row[4], quantity, row[5]);
        }
        update(c, "update MED_ITEM_HDR set MIH_ITEM_TOT_STOCK = (select sum(MID_BAL_STOCK) from MED_ITEM_DTL where MID_ITEM_CODE = MIH_ITEM_CODE)"
                + " where MIH_ITEM_CODE in (select ticd_item_code from temp_instock_counting_data where ticd_client_uid = ?)", clientUid);
        update(c, "delete from temp_instock_counting_data where ticd_client_uid = ?", clientUid);
        rs.addRow(empId, clientUid, SUCCESS, refNo);
        return rs;
    }

    /**
     * Usp_PurchaseSave(RefMrcNo, printNotRequired, OUT GrnNo, OUT GrnStatus): saves the goods receipt left in
     * temp_grn_hdr/temp_grn_dtl under RefMrcNo as a GRN (MED_GRN_HDR/DTL) and takes its items into stock as new batches.
     */
    @Params({"RefMrcNo", "printNotRequired", "OUT GrnNo", "OUT GrnStatus"})
    public static ResultSet purchaseSave(Connection c, Integer refMrcNo, Integer printNotRequired, String grnNoOut, String statusOut)
            throws SQLException {
        SimpleResultSet rs = params(Types.INTEGER, Types.INTEGER, Types.VARCHAR, Types.VARCHAR);
        if (columnsOnly(c)) {
            return rs;
        }
        List<Object[]> header = rows(c, "select tgh_grn_date, tgh_invoice_no, tgh_invoice_date, tgh_supplier_code, tgh_invoice_amount,"
                + " tgh_payable_amount, tgh_po_no, tgh_location_id from temp_grn_hdr where tgh_id = ?", refMrcNo);
        if (header.isEmpty()) {
            rs.addRow(refMrcNo, printNotRequired, "", "No invoice for reference " + refMrcNo);
            return rs;
        }
        Object[] h = header.get(0);
        int grnNo = insertIdentity(c, "insert into MED_GRN_HDR (MGH_GRN_DATE, MGH_INVOICE_NO, MGH_INVOICE_DATE, MGH_SUPPLIER_CODE,"
                + " MGH_INVOICE_AMOUNT, MGH_PAYABLE_AMOUNT, MGH_PO_NO, MGH_LOCAID, MGH_REF_MRC_NO, MGH_PRINT_REQUIRED)"
                + " values (isnull(?, getdate()), ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                h[0], h[1], h[2], h[3], h[4], h[5], h[6], h[7], refMrcNo, printNotRequired == null || printNotRequired == 0 ? 1 : 0);
        List<Object[]> items = rows(c, "select tgd_sl_no, tgd_item_code, tgd_qty, tgd_free_qty, tgd_cost, tgd_mrp, tgd_selling_price,"
                + " tgd_batch_no, tgd_exp_dt, tgd_pkd_dt, tgd_eancode, tgd_net_amount, tgd_location_id, tgd_inv_type"
                + " from temp_grn_dtl where tgd_id = ? order by tgd_sl_no", refMrcNo);
        for (Object[] i : items) {
            BigDecimal received = decimal(i[2]).add(decimal(i[3]));
            int rowId = insertIdentity(c, "insert into MED_ITEM_DTL (MID_ITEM_CODE, MID_BATCH_NO, MID_EXPIRY_DT, MID_PKD_DT, MID_RECEIPT_QTY,"
                    + " MID_BAL_STOCK, MID_MRP, MID_MAX_RATE, MID_PUR_PRICE, MID_EANCODE, MID_LOCAID, MID_INV_TYPE)"
                    + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    i[1], i[7], i[8], i[9], received, received, i[5], i[6], i[4], i[10], i[12], i[13]);
            update(c, "insert into MED_GRN_DTL (MGD_GRN_NO, MGD_SL_NO, MGD_ITEM_CODE, MGD_ROW_ID, MGD_QTY, MGD_FREE_QTY, MGD_COST, MGD_MRP,"
                    + " MGD_SELLING, MGD_BATCH_NO, MGD_NET_AMOUNT) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    grnNo, i[0], i[1], rowId, i[2], i[3], i[4], i[5], i[6], i[7], i[11]);
            update(c, "update MED_ITEM_HDR set MIH_ITEM_TOT_STOCK = isnull(MIH_ITEM_TOT_STOCK, 0) + ? where MIH_ITEM_CODE = ?", received, i[1]);
        }
        update(c, "delete from temp_grn_dtl where tgd_id = ?", refMrcNo);
        update(c, "delete from temp_grn_hdr where tgh_id = ?", refMrcNo);
        rs.addRow(refMrcNo, printNotRequired, String.valueOf(grnNo), SUCCESS);
        return rs;
    }

    /**
     * Usp_PurchaseOrderSave(RefPoNo, OUT POStatus): saves the purchase order lines left in temp_delium_raised_po under
     * the correlation id RefPoNo as a purchase order (MED_PO_HDR/DTL).
     */
    @Params({"RefPoNo", "OUT POStatus"})
    public static ResultSet purchaseOrderSave(Connection c, String refPoNo, String statusOut) throws SQLException {
        SimpleResultSet rs = params(Types.VARCHAR, Types.VARCHAR);
        if (columnsOnly(c)) {
            return rs;
        }
        List<Object[]> lines = rows(c, "select tdrp_supplier_id, tdrp_remarks, tdrp_expiry_date, tdrp_item_code, tdrp_uom_qty, tdrp_uom_type,"
                + " tdrp_conv_factor, tdrp_cost_price, tdrp_selling_price, tdrp_mrp, tdrp_disc_perc from temp_delium_raised_po"
                + " where tdrp_correlation_id = ?", refPoNo);
        if (lines.isEmpty()) {
            rs.addRow(refPoNo, "No purchase order lines for " + refPoNo);
            return rs;
        }
        if (intValue(c, "select count(*) from MED_PO_HDR where MPH_REF_NO = ?", refPoNo) > 0) {
            rs.addRow(refPoNo, "Purchase order " + refPoNo + " already saved");
            return rs;
        }
        Object[] first = lines.get(0);
        BigDecimal value = BigDecimal.ZERO;
        for (Object[] l : lines) {
            value = value.add(decimal(l[4]).multiply(decimal(l[6])).multiply(decimal(l[7])));
        }
        int poNo = insertIdentity(c, "insert into MED_PO_HDR (MPH_PO_DATE, MPH_SUPPLIER_ID, MPH_REMARKS, MPH_VALID_UPTO, MPH_REF_NO, MPH_PO_VALUE)"
                + " values (getdate(), ?, ?, ?, ?, ?)", first[0], first[1], first[2], refPoNo, value);
        int slNo = 0;
        for (Object[] l : lines) {
            update(c, "insert into MED_PO_DTL (MPD_PO_NO, MPD_SL_NO, MPD_ITEM_CODE, MPD_QTY, MPD_UOM_TYPE, MPD_CONV_FACTOR, MPD_COST,"
                    + " MPD_SELLING, MPD_MRP, MPD_DISC_PERC) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    poNo, ++slNo, l[3], l[4], l[5], l[6], l[7], l[8], l[9], l[10]);
        }
        update(c, "delete from temp_delium_raised_po where tdrp_correlation_id = ?", refPoNo);
        rs.addRow(refPoNo, SUCCESS);
        return rs;
    }

    /**
     * Usp_PurchaseFormulaUpdate(m_Formula_Config_Id, DistCode, default): sets the purchase (tax) formula of a supplier,
     * and makes it the default formula when asked.
     */
    @Params({"m_Formula_Config_Id", "DistCode", "default"})
    public static ResultSet purchaseFormulaUpdate(Connection c, Integer formulaId, Integer distCode, Integer isDefault) throws SQLException {
        SimpleResultSet rs = params(Types.INTEGER, Types.INTEGER, Types.INTEGER);
        if (columnsOnly(c)) {
            return rs;
        }
        if (distCode != null && update(c, "update MED_SUPPLIER_FORMULA set MSF_FORMULA_ID = ? where MSF_DIST_CODE = ?", formulaId, distCode) == 0) {
            update(c, "insert into MED_SUPPLIER_FORMULA (MSF_DIST_CODE, MSF_FORMULA_ID) values (?, ?)", distCode, formulaId);
        }
        if (isDefault != null && isDefault == 1) {
            update(c, "update MED_PURCHASE_FORMULA set MPF_IS_DEFAULT = case when MPF_FORMULA_ID = ? then 1 else 0 end", formulaId);
        }
        rs.addRow(formulaId, distCode, isDefault);
        return rs;
    }
}
