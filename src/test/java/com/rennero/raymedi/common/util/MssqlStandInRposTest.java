package com.rennero.raymedi.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;

import org.junit.Test;

/** The RPOS database stand-in (app-rpos: db_config.ini "Microsoft SQL Server"), reached the way the command-line programs do. */
public class MssqlStandInRposTest {

    @Test
    public void runsTSqlAndAStoredProcedureWithOutParameters() throws Exception {
        SetupConfig.connection_standalone = true;
        Connection con = DatabaseUtil.getConnection();
        try {
            assertEquals(ConnectionUtil.MSSQL_TYPE, ConnectionUtil.databaseType);
            DatabaseUtil.executeUpdate(con, "insert into MED_TABLE_MAST (MTM_TABLE_ID, MTM_TABLE_NAME) values (71, 'T-71')");

            // servjoy GuestSession: open a guest session on table 71
            CallableStatement cs = con.prepareCall("{call usp_GetKotOrderRef(?,?,?,?,?,?,?,?)}");
            cs.setDate(1, new java.sql.Date(System.currentTimeMillis()));
            cs.setObject(2, 71);
            cs.setObject(3, 5);
            cs.setObject(4, 6);
            cs.setObject(5, 4);
            cs.setString(6, "M");
            cs.registerOutParameter(7, Types.INTEGER);
            cs.registerOutParameter(8, Types.INTEGER);
            cs.executeUpdate();
            int orderRef = cs.getInt(7);
            int tsid = cs.getInt(8);
            assertTrue(orderRef > 0 && tsid > 0);

            // servjoy GuestSession's T-SQL, as written
            PreparedStatement ps = con.prepareStatement(
                    ConnectionUtil.queryOptimisation("Update MED_KOT_GROUP set MKG_STATUS=? where TSID=? and isnull(MKG_KOT_COUNT,0)=0"));
            ps.setObject(1, "C");
            ps.setObject(2, tsid);
            assertEquals(1, ps.executeUpdate());

            ResultSet rs = DatabaseUtil.getResultSet(con, "select top 1 MTM_TABLE_NAME, MKG_ORDERREF_NO, MKG_STATUS, MKG_GUEST,"
                    + " isnull(MKG_BILL_NO,'none') BILL, datediff(day, MKG_CRT_DT, getdate()) AGE from MED_KOT_GROUP a"
                    + " inner join MED_TABLE_MAST b on MKG_TABLE_ID = MTM_TABLE_ID where a.TSID=" + tsid);
            assertTrue(rs.next());
            assertEquals("T-71", rs.getString(1));
            assertEquals(orderRef, rs.getInt(2));
            assertEquals("C", rs.getString(3));
            assertEquals(4, rs.getInt(4));
            assertEquals("none", rs.getString("BILL"));
            assertEquals(0, rs.getInt("AGE"));
            rs.close();
        } finally {
            con.close();
            SetupConfig.connection_standalone = false;
        }
    }
}
