/*
 * Stands in for the stored procedures of the RPOS SQL Server database that the restaurant (servjoy), QSR and
 * audit parts call: usp_GetKotOrderRef, MobileKOTSave, usp_kotEditCancel, Usp_Billsave, usp_Currentmobilestock,
 * Usp_Audit_Update and Usp_ServQuickBillSave. Each is a static method bound by CREATE ALIAS in rpos_schema.sql
 * (H2 in MODE=MSSQLServer) and works on the caller's connection, inside the caller's transaction.
 * <p>
 * OUT parameters: H2 reads the value of parameter i of a CALL from column i of the first row of the result set
 * the method returns, so every method returns one row holding all its parameters, OUT values filled in.
 * H2 also calls each method once while preparing the call, on the "jdbc:columnlist:connection", to learn the
 * columns; then no work is done.
 */
package mssql;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.h2.tools.SimpleResultSet;

public class Procedures {

    private static final Logger logger = Logger.getLogger("mssql.Procedures");

    public static final String SUCCESS = "success";

    private Procedures() {
    }

    /** The one-row answer of a call: column i is parameter i. */
    static SimpleResultSet params(int... sqlTypes) {
        SimpleResultSet rs = new SimpleResultSet();
        for (int i = 0; i < sqlTypes.length; i++) {
            rs.addColumn("P" + (i + 1), sqlTypes[i], sqlTypes[i] == Types.DECIMAL ? 18 : 0, sqlTypes[i] == Types.DECIMAL ? 3 : 0);
        }
        return rs;
    }

    /** True while H2 only asks for the columns of the call. */
    static boolean columnsOnly(Connection c) throws SQLException {
        return "jdbc:columnlist:connection".equals(c.getMetaData().getURL());
    }

    static List<Object[]> rows(Connection c, String sql, Object... args) throws SQLException {
        List<Object[]> rows = new ArrayList<Object[]>();
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                int n = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Object[] row = new Object[n];
                    for (int i = 0; i < n; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    static Object value(Connection c, String sql, Object... args) throws SQLException {
        List<Object[]> rows = rows(c, sql, args);
        return rows.isEmpty() ? null : rows.get(0)[0];
    }

    static int intValue(Connection c, String sql, Object... args) throws SQLException {
        Object v = value(c, sql, args);
        return v == null ? 0 : ((Number) v).intValue();
    }

    static int update(Connection c, String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            return ps.executeUpdate();
        }
    }

    static int insertIdentity(Connection c, String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            ps.executeUpdate();
            try (ResultSet keys = ps.getGeneratedKeys()) {
                keys.next();
                return keys.getInt(1);
            }
        }
    }

    static BigDecimal decimal(Object o) {
        if (o == null) {
            return BigDecimal.ZERO;
        }
        return o instanceof BigDecimal ? (BigDecimal) o : new BigDecimal(o.toString());
    }

    /**
     * usp_GetKotOrderRef(date, table, steward, waiter, guests, order from, OUT order ref no, OUT session id):
     * opens a guest session (MED_KOT_GROUP) with the next order reference number of the day.
     */
    public static ResultSet getKotOrderRef(Connection c, Date date, Integer tableId, Integer stewId, Integer waiterId,
            Integer guests, String orderFrom, Integer orderRefOut, Integer tsidOut) throws SQLException {
        SimpleResultSet rs = params(Types.DATE, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.VARCHAR,
                Types.INTEGER, Types.INTEGER);
        if (columnsOnly(c)) {
            return rs;
        }
        int orderRef = intValue(c, "select isnull(max(MKG_ORDERREF_NO),0) + 1 from MED_KOT_GROUP where MKG_DATE = ?", date);
        int tsid = insertIdentity(c, "insert into MED_KOT_GROUP (MKG_DATE, MKG_ORDERREF_NO, MKG_TABLE_ID, MKG_STEW_ID, MKG_WAITER_ID,"
                + " MKG_GUEST, MKG_ORDER_FROM, MKG_STATUS, MKG_KOT_COUNT, MKG_TOTAL_VALUE, MKG_CRT_DT) values (?,?,?,?,?,?,?,'A',0,0,getdate())",
                date, orderRef, tableId, stewId, waiterId, guests, orderFrom);
        rs.addRow(date, tableId, stewId, waiterId, guests, orderFrom, orderRef, tsid);
        return rs;
    }

    /** MobileKOTSave(date, order ref no, steward, OUT kot no, OUT status): a new KOT from MED_MOBILEKOT_TEMP. */
    public static ResultSet mobileKOTSave(Connection c, Date date, Integer orderNum, Integer empId, Integer kotOut,
            String statusOut) throws SQLException {
        SimpleResultSet rs = params(Types.DATE, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.VARCHAR);
        if (columnsOnly(c)) {
            return rs;
        }
        Object[] result = saveKot(c, date, orderNum, empId, null);
        rs.addRow(date, orderNum, empId, result[0], result[1]);
        return rs;
    }

    /** MobileKOTSave(date, order ref no, steward, OUT kot no, OUT status, kot no): modifies the given KOT. */
    public static ResultSet mobileKOTSave(Connection c, Date date, Integer orderNum, Integer empId, Integer kotOut,
            String statusOut, Integer kotNo) throws SQLException {
        SimpleResultSet rs = params(Types.DATE, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.VARCHAR, Types.INTEGER);
        if (columnsOnly(c)) {
            return rs;
        }
        Object[] result = saveKot(c, date, orderNum, empId, kotNo);
        rs.addRow(date, orderNum, empId, result[0], result[1], kotNo);
        return rs;
    }

    private static final String TEMP_KOT_ROWS = "select MMKT_ID, MMKT_TABLE_NO, MMKT_COVERS, MMKT_WAITER_NO, MMKT_ORDER_TYPE,"
            + " MMKT_KITCHEN_NOTE, MMKT_LOCAID, MMKT_ITEM_CODE, MMKT_QTY, MMKT_RATE, MMKT_ITEM_REMARKS, MMKT_ITEM_TYPE,"
            + " MMKT_PARENT_CODE, MMKT_ITEM_INDEX, MMKT_SHARE, MMKT_ORDER_SERVE, MMKT_KOT_ITEM_STATUS"
            + " from MED_MOBILEKOT_TEMP where MMKT_ORDERREF_NO = ? and MMKT_DATE = ? and isnull(MMKT_STATUS,'') <> 'C' order by MMKT_ID";

    /** Returns {kot no (0 when refused), status}. */
    private static Object[] saveKot(Connection c, Date date, Integer orderNum, Integer empId, Integer kotNo) throws SQLException {
        List<Object[]> group = rows(c, "select MKG_STATUS from MED_KOT_GROUP where MKG_ORDERREF_NO = ? and MKG_DATE = ?", orderNum, date);
        if (group.isEmpty()) {
            return new Object[] {0, "Order " + orderNum + " not found"};
        }
        if (!"A".equals(group.get(0)[0])) {
            return new Object[] {0, "Order " + orderNum + " is not active"};
        }
        List<Object[]> temp = rows(c, TEMP_KOT_ROWS, orderNum, date);
        if (temp.isEmpty()) {
            return new Object[] {0, "No items to save"};
        }
        boolean modify = kotNo != null && kotNo > 0;
        if (modify) {
            if (intValue(c, "select count(*) from MED_KOT_HDR where MKH_KOT_NO = ? and MKH_DATE = ? and MKH_ORDERREF_NO = ?",
                    kotNo, date, orderNum) == 0) {
                return new Object[] {0, "KOT " + kotNo + " not found"};
            }
            update(c, "delete from MED_KOT_DTL where MKD_KOT_NO = ? and MKD_DATE = ?", kotNo, date);
        } else {
            kotNo = intValue(c, "select isnull(max(MKH_KOT_NO),0) + 1 from MED_KOT_HDR where MKH_DATE = ?", date);
        }
        Object[] first = temp.get(0);
        BigDecimal kotValue = BigDecimal.ZERO;
        int slno = 0;
        for (Object[] t : temp) {
            slno++;
            BigDecimal qty = decimal(t[8]);
            kotValue = kotValue.add(qty.multiply(decimal(t[9])));
            boolean modifier = "M".equals(t[11]) && t[12] != null && ((Number) t[12]).intValue() != 0;
            update(c, "insert into MED_KOT_DTL (MKD_KOT_NO, MKD_DATE, MKD_SLNO, MKD_ITEM_CODE, MKD_QTY, MKD_RATE, MKD_REMARKS,"
                    + " MKD_ITEM_TYPE, MKD_PARENT_SNO, MKD_MODIFIER_DTL_ID, MKD_MODIFIER_PARENT_CODE, MKD_SHARE, MKD_ORDER_SERVE,"
                    + " MKD_ITEM_STATUS, MKD_STEW_ID, MKD_BILLED_QTY) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,0)",
                    kotNo, date, slno, t[7], qty, t[9], t[10], t[11], t[12], modifier ? t[7] : null, modifier ? t[12] : null,
                    t[14], t[15], t[16], empId);
        }
        if (modify) {
            update(c, "update MED_KOT_HDR set MKH_KOT_VALUE = ?, MKH_KITCHEN_NOTE = ?, MKH_STATUS = 'A' where MKH_KOT_NO = ? and MKH_DATE = ?",
                    kotValue, first[5], kotNo, date);
        } else {
            update(c, "insert into MED_KOT_HDR (MKH_KOT_NO, MKH_DATE, MKH_ORDERREF_NO, MKH_TABLE_NO, MKH_STEW_ID, MKH_WAITER_ID,"
                    + " MKH_GUEST, MKH_ORDER_TYPE, MKH_KITCHEN_NOTE, MKH_ORDER_FROM, MKH_LOCAID, MKH_STATUS, MKH_KOT_VALUE, MKH_CRT_DT)"
                    + " values (?,?,?,?,?,?,?,?,?,'M',?,'A',?,getdate())",
                    kotNo, date, orderNum, first[1], empId, first[3], first[2], first[4], first[5], first[6], kotValue);
            update(c, "update MED_KOT_GROUP set MKG_KOT_COUNT = isnull(MKG_KOT_COUNT,0) + 1 where MKG_ORDERREF_NO = ? and MKG_DATE = ?",
                    orderNum, date);
        }
        updateGroupTotal(c, orderNum, date);
        update(c, "update MED_MOBILEKOT_TEMP set MMKT_STATUS = 'C', MMKT_KOT_NO = ? where MMKT_ORDERREF_NO = ? and MMKT_DATE = ?"
                + " and isnull(MMKT_STATUS,'') <> 'C'", kotNo, orderNum, date);
        return new Object[] {kotNo, SUCCESS};
    }

    private static void updateGroupTotal(Connection c, Integer orderNum, Date date) throws SQLException {
        update(c, "update MED_KOT_GROUP set MKG_TOTAL_VALUE = (select isnull(sum(MKH_KOT_VALUE),0) from MED_KOT_HDR"
                + " where MKH_ORDERREF_NO = ? and MKH_DATE = ? and MKH_STATUS <> 'C') where MKG_ORDERREF_NO = ? and MKG_DATE = ?",
                orderNum, date, orderNum, date);
    }

    /** usp_kotEditCancel(kot no, date, order ref no, OUT kot no, OUT status): cancels a KOT of the order. */
    public static ResultSet kotEditCancel(Connection c, Integer kotNo, Date date, Integer orderNum, Integer kotOut,
            String statusOut) throws SQLException {
        SimpleResultSet rs = params(Types.INTEGER, Types.DATE, Types.INTEGER, Types.INTEGER, Types.VARCHAR);
        if (columnsOnly(c)) {
            return rs;
        }
        int done = update(c, "update MED_KOT_HDR set MKH_STATUS = 'C' where MKH_KOT_NO = ? and MKH_DATE = ? and MKH_ORDERREF_NO = ?"
                + " and MKH_STATUS <> 'C'", kotNo, date, orderNum);
        if (done == 0) {
            rs.addRow(kotNo, date, orderNum, 0, "KOT " + kotNo + " not found or already cancelled");
            return rs;
        }
        update(c, "update MED_KOT_DTL set MKD_ITEM_STATUS = 'C' where MKD_KOT_NO = ? and MKD_DATE = ?", kotNo, date);
        update(c, "update MED_KOT_GROUP set MKG_KOT_COUNT = isnull(MKG_KOT_COUNT,0) - 1 where MKG_ORDERREF_NO = ? and MKG_DATE = ?",
                orderNum, date);
        updateGroupTotal(c, orderNum, date);
        update(c, "update MED_MOBILEKOT_TEMP set MMKT_STATUS = 'C' where MMKT_ORDERREF_NO = ? and MMKT_DATE = ?"
                + " and isnull(MMKT_STATUS,'') <> 'C'", orderNum, date);
        rs.addRow(kotNo, date, orderNum, kotNo, SUCCESS);
        return rs;
    }

    /**
     * Usp_Billsave(order ref no, date, steward, OUT bill no, OUT status): bills the KOT items listed in
     * MED_MOBILEBILL_TEMP into MED_BILL_HDR / MED_BILL_DTL and closes the order.
     */
    public static ResultSet billSave(Connection c, Integer orderNum, Date date, Integer empId, String billOut,
            String statusOut) throws SQLException {
        SimpleResultSet rs = params(Types.INTEGER, Types.DATE, Types.INTEGER, Types.VARCHAR, Types.VARCHAR);
        if (columnsOnly(c)) {
            return rs;
        }
        List<Object[]> group = rows(c, "select MKG_STATUS, TSID from MED_KOT_GROUP where MKG_ORDERREF_NO = ? and MKG_DATE = ?",
                orderNum, date);
        List<Object[]> temp = rows(c, "select MMBT_KOT_NO, MMBT_ITEM_CODE, MMBT_KOT_SLNO, MMBT_REMARK, MMBT_DISC_PERC, MMBT_DISC_AMT,"
                + " MMBT_CUST_CODE, MMBT_CUST_NAME, MMBT_CUST_ADDR, MMBT_ORDER_TYPE from MED_MOBILEBILL_TEMP"
                + " where MMBT_ORDERREF_NO = ? and MMBT_DATE = ? and MMBT_BILLED_STEWARD = ? order by MMBT_ID", orderNum, date, empId);
        String status = null;
        if (group.isEmpty()) {
            status = "Order " + orderNum + " not found";
        } else if (!"A".equals(group.get(0)[0])) {
            status = "Order " + orderNum + " is already billed or closed";
        } else if (temp.isEmpty()) {
            status = "No items to bill";
        }
        if (status != null) {
            rs.addRow(orderNum, date, empId, null, status);
            return rs;
        }
        String billNo = String.valueOf(((Number) value(c, "select next value for MED_BILL_NO_SEQ")).longValue());
        BigDecimal gross = BigDecimal.ZERO;
        int slno = 0;
        List<Object[]> lines = new ArrayList<Object[]>();
        for (Object[] t : temp) {
            List<Object[]> kot = rows(c, "select MKD_QTY - isnull(MKD_BILLED_QTY,0), MKD_RATE, MKD_SLNO from MED_KOT_DTL"
                    + " where MKD_KOT_NO = ? and MKD_DATE = ? and MKD_ITEM_CODE = ? and isnull(MKD_ITEM_STATUS,'') <> 'C'"
                    + " and MKD_QTY > isnull(MKD_BILLED_QTY,0) order by case when MKD_SLNO = ? then 0 else 1 end, MKD_SLNO",
                    t[0], date, t[1], t[2]);
            if (kot.isEmpty()) {
                rs.addRow(orderNum, date, empId, null, "Item " + t[1] + " of KOT " + t[0] + " not found");
                return rs;
            }
            BigDecimal qty = decimal(kot.get(0)[0]);
            BigDecimal rate = decimal(kot.get(0)[1]);
            BigDecimal amount = qty.multiply(rate);
            gross = gross.add(amount);
            lines.add(new Object[] {++slno, t[1], qty, rate, amount, t[0], kot.get(0)[2]});
            update(c, "update MED_KOT_DTL set MKD_BILLED_QTY = MKD_QTY where MKD_KOT_NO = ? and MKD_DATE = ? and MKD_SLNO = ?",
                    t[0], date, kot.get(0)[2]);
        }
        Object[] first = temp.get(0);
        BigDecimal discPerc = decimal(first[4]);
        BigDecimal disc = first[5] != null && decimal(first[5]).signum() != 0 ? decimal(first[5])
                : gross.multiply(discPerc).divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP);
        for (Object[] l : lines) {
            BigDecimal lineDisc = gross.signum() == 0 ? BigDecimal.ZERO
                    : disc.multiply((BigDecimal) l[4]).divide(gross, 2, BigDecimal.ROUND_HALF_UP);
            update(c, "insert into MED_BILL_DTL (MBD_BILL_NO, MBD_BILL_SL_NO, MBD_ITEM_CODE, MBD_ITEM_QTY, MBD_ITEM_RATE, MBD_ITEM_GROSS,"
                    + " MBD_DISC_AMT, MBD_ITEM_AMOUNT, MBD_KOT_NO, MBD_KOT_SLNO) values (?,?,?,?,?,?,?,?,?,?)",
                    billNo, l[0], l[1], l[2], l[3], l[4], lineDisc, ((BigDecimal) l[4]).subtract(lineDisc), l[5], l[6]);
        }
        update(c, "insert into MED_BILL_HDR (MBH_BILL_NO, MBH_BILL_DATE, MBH_BILL_TYPE, MBH_BILL_STATUS, MBH_ORDERREF_NO, MBH_STEW_ID,"
                + " MBH_BILL_CUST_CODE, MBH_BILL_CUST_NAME, MBH_BILL_CUST_ADDR, MBH_TOT_ITEMS, MBH_DISC_PERC, MBH_DISC_AMOUNT,"
                + " MBH_BILL_AMOUNT, MBH_REMARKS, MBH_SESS_ID) values (?,getdate(),?,'A',?,?,?,?,?,?,?,?,?,?,?)",
                billNo, first[9], orderNum, empId, first[6], first[7], first[8], lines.size(), discPerc, disc, gross.subtract(disc),
                first[3], group.get(0)[1]);
        update(c, "update MED_KOT_GROUP set MKG_STATUS = 'B', MKG_BILL_NO = ? where MKG_ORDERREF_NO = ? and MKG_DATE = ?",
                billNo, orderNum, date);
        update(c, "delete from MED_MOBILEBILL_TEMP where MMBT_ORDERREF_NO = ? and MMBT_DATE = ? and MMBT_BILLED_STEWARD = ?",
                orderNum, date, empId);
        rs.addRow(orderNum, date, empId, billNo, SUCCESS);
        return rs;
    }

    /**
     * usp_Currentmobilestock(date time, item, OUT stock): the stock of the item (MED_ITEM_DTL) less what open
     * orders have taken by KOT up to that time and not yet billed.
     */
    public static ResultSet currentMobileStock(Connection c, Timestamp at, Integer itemId, String stockOut) throws SQLException {
        SimpleResultSet rs = params(Types.TIMESTAMP, Types.INTEGER, Types.VARCHAR);
        if (columnsOnly(c)) {
            return rs;
        }
        BigDecimal stock = decimal(value(c, "select isnull(sum(MID_BAL_STOCK),0) from MED_ITEM_DTL where MID_ITEM_CODE = ?", itemId));
        BigDecimal ordered = decimal(value(c, "select isnull(sum(MKD_QTY - isnull(MKD_BILLED_QTY,0)),0) from MED_KOT_DTL d"
                + " join MED_KOT_HDR h on h.MKH_KOT_NO = d.MKD_KOT_NO and h.MKH_DATE = d.MKD_DATE"
                + " join MED_KOT_GROUP g on g.MKG_ORDERREF_NO = h.MKH_ORDERREF_NO and g.MKG_DATE = h.MKH_DATE"
                + " where d.MKD_ITEM_CODE = ? and g.MKG_STATUS = 'A' and h.MKH_STATUS <> 'C' and isnull(d.MKD_ITEM_STATUS,'') <> 'C'"
                + " and h.MKH_CRT_DT <= ?", itemId, at));
        BigDecimal current = stock.subtract(ordered).stripTrailingZeros();
        rs.addRow(at, itemId, current.signum() == 0 ? "0" : current.toPlainString());
        return rs;
    }

    /**
     * Usp_Audit_Update(ref key, created by, modified by, description, module, ref no, type, status, process,
     * remarks, OUT audit id): one row of the audit trail.
     */
    public static ResultSet auditUpdate(Connection c, String refKey, String crtBy, String modBy, String description, String module,
            Integer refNo, String tranType, String status, String process, String remarks, Integer idOut) throws SQLException {
        SimpleResultSet rs = params(Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.INTEGER,
                Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.INTEGER);
        if (columnsOnly(c)) {
            return rs;
        }
        int id = insertIdentity(c, "insert into MED_AUDIT_TRAIL (MAT_REF_KEY, MAT_CRT_BY, MAT_MOD_BY, MAT_DESCRIPTION, MAT_MODULE,"
                + " MAT_REF_NO, MAT_TRAN_TYPE, MAT_STATUS, MAT_PROCESS, MAT_REMARKS, MAT_DATE) values (?,?,?,?,?,?,?,?,?,?,getdate())",
                refKey, crtBy, modBy, description, module, refNo, tranType, status, process, remarks);
        rs.addRow(refKey, crtBy, modBy, description, module, refNo, tranType, status, process, remarks, id);
        return rs;
    }

    /**
     * Usp_ServQuickBillSave(OUT status): posts the QSR sales the API staged in the TEMP_MED_* tables (column
     * T&lt;name&gt; or &lt;name&gt;) into the MED_* tables of the same name, then empties the staging tables.
     */
    public static ResultSet servQuickBillSave(Connection c, String statusOut) throws SQLException {
        SimpleResultSet rs = params(Types.VARCHAR);
        if (columnsOnly(c)) {
            return rs;
        }
        int moved = 0;
        for (Object[] t : rows(c, "select TABLE_NAME from INFORMATION_SCHEMA.TABLES where TABLE_SCHEMA = SCHEMA()"
                + " and upper(TABLE_NAME) like 'TEMP\\_MED\\_%' order by TABLE_NAME")) {
            String temp = (String) t[0];
            String target = temp.substring("TEMP_".length());
            List<String> targetColumns = new ArrayList<String>();
            for (Object[] col : rows(c, "select upper(COLUMN_NAME) from INFORMATION_SCHEMA.COLUMNS where TABLE_SCHEMA = SCHEMA()"
                    + " and upper(TABLE_NAME) = upper(?) order by ORDINAL_POSITION", target)) {
                targetColumns.add((String) col[0]);
            }
            if (targetColumns.isEmpty()) {
                continue;
            }
            StringBuilder into = new StringBuilder();
            StringBuilder from = new StringBuilder();
            List<String> used = new ArrayList<String>();
            for (Object[] col : rows(c, "select COLUMN_NAME from INFORMATION_SCHEMA.COLUMNS where TABLE_SCHEMA = SCHEMA()"
                    + " and TABLE_NAME = ? order by ORDINAL_POSITION", temp)) {
                String name = (String) col[0];
                String upper = name.toUpperCase();
                String targetName = targetColumns.contains(upper) ? upper
                        : upper.startsWith("T") && targetColumns.contains(upper.substring(1)) ? upper.substring(1) : null;
                if (targetName != null && !used.contains(targetName)) {
                    used.add(targetName);
                    into.append(targetName).append(',');
                    from.append('"').append(name).append("\",");
                }
            }
            if (into.length() == 0) {
                continue;
            }
            into.setLength(into.length() - 1);
            from.setLength(from.length() - 1);
            moved += update(c, "insert into " + target + " (" + into + ") select " + from + " from \"" + temp + "\"");
            update(c, "delete from \"" + temp + "\"");
        }
        logger.log(Level.INFO, "Usp_ServQuickBillSave moved " + moved + " rows");
        rs.addRow(SUCCESS);
        return rs;
    }
}
