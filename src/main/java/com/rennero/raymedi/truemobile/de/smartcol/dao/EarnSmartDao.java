/*
 * Reads and writes field-sales data in SQL Server for a mobile client: customers, companies,
 * option settings, messages, products and offers, sales orders, visits, travel points and
 * month-to-date performance figures. Each call builds T-SQL text or calls a stored procedure, runs
 * it through DatabaseUtil or a JDBC statement, and copies the rows into model objects placed in a
 * caller-supplied LinkedHashMap keyed by a code or id. Connections come from names of the form
 * jdbc/<cmpname>db, and several methods strip the text trac from cmpname to reach a second
 * database. Writes are batched under one commit and rolled back on failure, and errors are
 * rethrown as InternalServerErrorException except in three lookups that only log. Order numbers
 * come from one class-wide synchronized sequence step, and product listing depends on the
 * temp_table field that getProductQry sets.
 */
package com.rennero.raymedi.truemobile.de.smartcol.dao;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.truemobile.util.common.CommonFunction;
import com.rennero.raymedi.truemobile.util.common.TruemobileDao;
import com.rennero.raymedi.truemobile.util.smartcol.model.BillDetails;
import com.rennero.raymedi.truemobile.util.smartcol.model.CompanyList;
import com.rennero.raymedi.truemobile.util.smartcol.model.ConfigList;
import com.rennero.raymedi.truemobile.util.smartcol.model.CustomerList;
import com.rennero.raymedi.truemobile.util.smartcol.model.DEServerConnectModel;
import com.rennero.raymedi.truemobile.util.smartcol.model.InstantMessageList;
import com.rennero.raymedi.truemobile.util.smartcol.model.OfferList;
import com.rennero.raymedi.truemobile.util.smartcol.model.OrderInfoList;
import com.rennero.raymedi.truemobile.util.smartcol.model.OrderList;
import com.rennero.raymedi.truemobile.util.smartcol.model.OrderProductList;
import com.rennero.raymedi.truemobile.util.smartcol.model.OrderStatusDetails;
import com.rennero.raymedi.truemobile.util.smartcol.model.OrderStatusSummary;
import com.rennero.raymedi.truemobile.util.smartcol.model.ProcessReceipt;
import com.rennero.raymedi.truemobile.util.smartcol.model.PromasList;
import com.rennero.raymedi.truemobile.util.smartcol.model.RemarksList;
import com.rennero.raymedi.truemobile.util.smartcol.model.RepList;
import com.rennero.raymedi.truemobile.util.smartcol.model.Saleshistory;
import com.rennero.raymedi.truemobile.util.smartcol.model.TravelledPlaceList;
import com.rennero.raymedi.truemobile.util.smartcol.model.customerPerformances;
import com.rennero.raymedi.truemobile.util.smartcol.model.productAnalytics;
import com.rennero.raymedi.truemobile.util.smartcol.model.productPerformances;
import com.rennero.raymedi.truemobile.util.smartcol.model.repPerformances;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.InternalServerErrorException;

/**
 * Methods that receive a Connection treat it in two ways. VerifyDN, InsertMessages,
 * UpdateBackupStatus and insertTravelledPlaces close it before returning. getCustFromDB,
 * verifyCust, getRepFromDB, verifyRep and getcustomerCode leave it open for the caller. Every
 * other method that touches the database gets its own connection and releases it in a finally
 * block.
 */
public class EarnSmartDao extends TruemobileDao {

    /**
     * Shared by every method here. Many methods log the full SQL text at INFO level just before
     * running it. That log line is the quickest way to see the exact statement a request produced.
     */
    private static final Logger logger
            = Logger.getLogger("EarnSmartDao.class");
    /**
     * One SecureRandom serves all instances and threads for GetOneTimePassword. SecureRandom is
     * thread-safe, so no locking is added around it.
     */
    private static final SecureRandom otpRandom = new SecureRandom();
    /**
     * Name of the per-device item table that getProductQry's query reads from. It is instance
     * state: getProductQry changes it only when given a non-empty deviceid. A later call with an
     * empty deviceid on the same instance, such as the one from loadProductMap, reuses the last
     * name, and before any assignment it is null.
     */
    String temp_table;

    /**
     * Fills store with the companies an employee may work in and returns that same map. A null
     * username lists companies for every active REP or SALESMAN employee. The rows become entries
     * through CommonFunction.setCompanyDetails, so renaming a column alias below changes what that
     * helper receives.
     */
    public LinkedHashMap<String, CompanyList> loadCompanyMap(LinkedHashMap<String, CompanyList> store, String username) {
        Connection con = null;
        ResultSet rs = null;
        String cmpqry = "";
        int mCount = 0;

        try {
            con = DatabaseUtil.getConnection();

            // Counts user tables (Xtype U) named companymast in the master database. A non-zero
            // count switches on the multi-company union appended further down.
            String countQry = "select Count(*) as tblCount From raymedimaster..sysobjects where Name ='companymast' and Xtype='U'";
            rs = DatabaseUtil.getResultSet(con, countQry);

            if (rs.next()) {
                mCount = rs.getInt("tblCount");
            }

            cmpqry = "";
            // cmpcode loses its first character and gets a lowercase c in front. SQL substring is
            // 1-based, so substring('C12',2,10) is '12' and the returned code is 'c12'.
            cmpqry = " select 'c'+substring(cmpcode,2,10) cmpcode,cname,cell, ";
            cmpqry += " (convert(varchar(5),year(yearopen)))+'_'+(convert(varchar(5),year(yearclose))) as cmpyear,isnull(tracinstall,0) tracinstall,a.timestamp, 1 as isdefault,multibill,ismaster ";
            cmpqry += " from raymedi..companymast a inner join raymedi..rsm_employee_master b on a.retail_outlet_id=b.retail_outlet_id and a.tran_year=b.tran_year ";
            // Only active REP or SALESMAN employees qualify, for companies other than C0 with
            // wr_install set. The company's opening or closing year must equal the current year,
            // so a company whose years span the turn of the year still appears in both years.
            cmpqry += " WHERE REM_ACTIVE='A' and (rem_jobtitle='REP' or rem_jobtitle='SALESMAN') and cmpcode<>'C0' and isnull(wr_install,0)=1 and ((convert(varchar(5),year(yearopen)))=YEAR(getdate()) or (convert(varchar(5),year(yearclose)))=YEAR(getdate())) ";
            if (username != null) {
                // Doubling apostrophes keeps a name such as O'Neil inside the quoted literal
                // instead of ending it early.
                cmpqry += " and rem_emp_userid='" + username.replace("'", "''") + "'";
            }

            // When the master table exists, a second select adds the C0 company under the fixed
            // name MULTICOMPANY, with isdefault 0 and ismaster 0. Its join condition only tests
            // cmpcode, so every active REP or SALESMAN employee in the master database matches it
            // unless a username narrows the rows.
            if (mCount > 0) {
                cmpqry += " union all ";
                cmpqry += " select 'c'+substring(cmpcode,2,10) cmpcode,'MULTICOMPANY' as cname,cell, ";
                cmpqry += " (convert(varchar(5),year(yearopen)))+'_'+(convert(varchar(5),year(yearclose))) as cmpyear,isnull(tracinstall,0) tracinstall,a.timestamp, 0 as isdefault,multibill,0 as ismaster ";
                cmpqry += " from raymedimaster..companymast a inner join raymedimaster..rsm_employee_master b on cmpcode='C0' ";
                cmpqry += " WHERE REM_ACTIVE='A' and (rem_jobtitle='REP' or rem_jobtitle='SALESMAN')  ";
                if (username != null) {
                    cmpqry += " and rem_emp_userid='" + username.replace("'", "''") + "'";
                }
            }

            // With the union present, this group by belongs to the second select only, while order
            // by sorts the combined rows. Without the union, both apply to the first select. The
            // grouping folds the one-row-per-employee join output back to one row per company.
            cmpqry += " group by cmpcode,cname,cell,tracinstall,a.timestamp,yearopen,yearclose,multibill,ismaster ";
            cmpqry += " order by cmpcode ";
            rs = DatabaseUtil.getResultSet(con, cmpqry);
            CommonFunction.setCompanyDetails(rs, store);
        } catch (Exception e) {
            e.printStackTrace();
            // JAX-RS maps InternalServerErrorException to HTTP status 500, so the caller's request
            // fails instead of receiving an empty map.
            throw new InternalServerErrorException(e);
        } finally {
            DatabaseUtil.closeConnection(con);
        }
        return store;
    }

    /**
     * Reads one Mob_options row from two databases and merges both into a single ConfigList. The
     * first pass uses the database named by cmpname and supplies selname and the collection
     * limits. The second uses cmpname with trac removed and supplies the order-entry flags and
     * cmpcode. Only the second pass stores the object, keyed by the selname from the first.
     */
    public LinkedHashMap<String, ConfigList> loadConfigMap(LinkedHashMap<String, ConfigList> store, String optfor, int userid, int roleid, String cmpname, int isde) {
        Connection con = null;

        ResultSet rs = null;
        String custqry = "";
        String Strval = "";
        String Condstr = "";
        try {

            if (!"".equals(cmpname) && cmpname != null) {
                con = ConnectionUtil.getConnection("jdbc/" + cmpname + "db");
            } else {
                con = ConnectionUtil.getConnection();
            }
            logger.log(Level.INFO, "istrac :===={0} value:" + isde);

            // For either isde value, the filter keeps the last assignment, so userid outranks
            // roleid and roleid outranks optfor. With optfor 'X' and userid 12 the filter becomes
            // selname=12. With userid 0 and roleid 3 it becomes selname=3. With all three unset,
            // no filter is added.
            if (isde == 1) {
                if (!"".equals(optfor) && optfor != null) {
                    Strval = " optfor ";
                    Condstr = " and selname='" + optfor + "'";
                }
                if (userid > 0) {
                    Strval = " userid ";
                    Condstr = " and selname=" + userid;
                } else if (roleid > 0) {
                    Strval = " roleid ";
                    Condstr = " and selname=" + roleid;
                }

            } else {
                if (!"".equals(optfor) && optfor != null) {
                    Strval = " optfor ";
                    Condstr = " and selname='" + optfor + "'";
                }
                if (userid > 0) {
                    Strval = " userid ";
                    Condstr = " and selname=" + userid;
                } else if (roleid > 0) {
                    Strval = " roleid ";
                    Condstr = " and selname=" + roleid;
                }
            }

            // With no filter, top 1 returns whichever Mob_options row the server produces first,
            // because the query has no order by.
            custqry = " Select top 1 * from Mob_options where 1=1 " + Condstr + "";
            logger.log(Level.INFO, "Qry :===={0}:" + custqry);
            rs = DatabaseUtil.getResultSet(con, custqry);

            // One ConfigList object collects values from both passes. top 1 limits each while loop
            // to at most one iteration, so no setter runs twice within a pass.
            ConfigList conf = new ConfigList();
            while (rs.next()) {
                conf.setSelName(rs.getString("selname"));
                conf.settxtdisclimit(rs.getFloat("txtdisclimit"));
                conf.settxtpaydaysfordiscbill(rs.getInt("txtpaydaysfordiscbill"));
                conf.settxtwardays(rs.getInt("txtwardays"));
                conf.settxtlockdays(rs.getInt("txtlockdays"));
                conf.settxtshortagelimit(rs.getFloat("txtshortagelimit"));
                conf.settxtexcesslimit(rs.getFloat("txtexcesslimit"));
                conf.setchkuniqueref(rs.getInt("chkuniqueref"));
                conf.setchkallowpostchq(rs.getInt("chkallowpostchq"));
                conf.setchkallowexcess(rs.getInt("chkallowexcess"));
                conf.setchkvalidbank(rs.getInt("chkvalidbank"));
                conf.setchkautodbnote(rs.getInt("chkautodbnote"));
                conf.setchkdecimalqty(rs.getInt("chkdecimalqty"));
                conf.setchkShowSalesOnly(rs.getInt("chkShowSalesonly"));
            }

            // The first connection and result set are released before the second connection opens,
            // so at most one connection is held at a time.
            con.close();
            rs.close();
            con = null;
            rs = null;
            custqry = "";

            if (!"".equals(cmpname) && cmpname != null) {
                // Removing trac switches to the sibling database: for a cmpname of c5trac the
                // second pass opens jdbc/c5db. The same Condstr is reused there, so both passes
                // look up the same selname.
                cmpname = cmpname.replace("trac", "");
                con = ConnectionUtil.getConnection("jdbc/" + cmpname + "db");
            } else {
                con = ConnectionUtil.getConnection();
            }

            custqry = " Select top 1 * from Mob_options where 1=1 " + Condstr + "";
            rs = DatabaseUtil.getResultSet(con, custqry);
            while (rs.next()) {
                // chkdecimalqty was already set in the first pass. Reading it again makes the
                // second database's value the one that is kept.
                conf.setchkdecimalqty(rs.getInt("chkdecimalqty"));
                conf.settxtDeliveryDaysfromIndent(rs.getInt("txtdeliverydaysfromindent"));
                conf.settxtes_portid(rs.getString("txtes_portid"));
                conf.setchkes_hidesetting(rs.getInt("chkes_hidesetting"));
                conf.setchkes_hidevisit(rs.getInt("chkes_hidevisit"));
                conf.setchkcustauth(rs.getInt("chkcustauth"));
                conf.setshowAnalyticsInES(rs.getInt("chkShAnalytInES"));
                conf.sethideRcptEntryInES(rs.getInt("chkHDRptEntryInES"));
                conf.sethideOrderValueInES(rs.getInt("chkHDOrderValueInES"));
                conf.setshowRateHistoryInES(rs.getInt("chkShRateHstInES"));
                conf.seteditCdiscInES(rs.getInt("chkEdCdiscinES"));
                conf.setcdiscLimit(rs.getFloat("txtmaxdisc"));
                conf.seteditPdiscInES(rs.getInt("chkEdPdiscinES"));
                conf.seteditFreeInES(rs.getInt("chkEdFreeinES"));
                conf.setallowFreeAboveQty(rs.getInt("chkfreeGTQtyinES"));
                conf.seteditItemDetailsInES(rs.getInt("ChkEdItemDetails"));
                conf.seteditRateInES(rs.getInt("chkallowratechg"));
                conf.setallowBelowPRate(rs.getInt("chkbelowprate"));
                conf.setallowBelowSRate(rs.getInt("chkbelowsrate"));
                conf.setallowAboveMRP(rs.getInt("chkmrp"));
                conf.setchkAutoSyncInES(rs.getInt("chkAutoSyncES"));
                conf.setFrequentProducts(rs.getInt("chkFrequentProductsinES"));
                conf.setShowStock(rs.getInt("chkShowStockinES"));
                conf.setRoutePlanner(rs.getInt("chkRoutePlannerinES"));
                conf.setRetailerStock(rs.getInt("chkRetailerStockinES"));
                conf.setPhoneOrder(rs.getInt("chkPhoneOrderinES"));
                conf.setAllowFreeQtyAlone(rs.getInt("chkallowFREEwithoutqtyinES"));
                conf.setAllowSalesBill(rs.getInt("ChkbillinginES"));
                conf.setPaymentTypeFromCustomer(rs.getInt("ChkCustType"));
                // cmpcode receives the name with trac already removed, not the value the caller
                // passed in.
                conf.setcmpcode(cmpname);
                // This is the only place the config is stored. If the second query finds no row,
                // store comes back unchanged even though the first pass read values.
                // String.valueOf turns a null selname into the key "null".
                store.put(String.valueOf(conf.getSelName()), conf);
            }

        } catch (Exception e) {
            logger.log(Level.INFO, "Exception while processing my", e);
            throw new InternalServerErrorException(e);
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception while processing my", ex);
                }
            }
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception while processing my", ex);
                }
            }
        }
        return store;
    }

    /**
     * Loads a rep's customers into store keyed by customer code, using the SQL text from
     * getCustQry. When cmpname contains trac after its first character and isde is 0, a
     * ledger-balance stored procedure runs first on that database. The customer query itself then
     * runs on the database named without trac. Every customer loaded by one call receives the same
     * one-time password.
     */
    public LinkedHashMap<String, CustomerList> loadCustomerMap(LinkedHashMap<String, CustomerList> store, String repcode, String custcode, String custfilter, String cmpname, String areacode, int isde, int allrecords, String timestamp, int page, int isOutstand) {
        Connection con = null;
        Connection tracCon = null;
        ResultSet rs = null;
        ResultSet rs1 = null;
        String custgroupcode = null;
        String limitStr = "";
        String topWhat = "";
        CallableStatement cs;
        try {
            // indexOf greater than 0 requires trac to appear after position 0. The procedure runs
            // on its own connection, tracCon, which the finally block releases separately from
            // con.
            if (!"".equals(cmpname) && cmpname != null && cmpname.indexOf("trac") > 0 && isde == 0) {
                tracCon = ConnectionUtil.getConnection("jdbc/" + cmpname + "db");
                cs = tracCon.prepareCall("{call Update_archived_Ledger_Bal_in_DEData}");
                cs.executeUpdate();
            }

            if (!"".equals(cmpname) && cmpname != null) {
                // cmpname is reassigned here, so getCustQry below receives the name with trac
                // removed, and its own connection opens that same database.
                cmpname = cmpname.replace("trac", "");
                con = ConnectionUtil.getConnection("jdbc/" + cmpname + "db");
            } else {
                con = ConnectionUtil.getConnection();
            }

            // getCustQry opens a separate connection only to read the rep's access flag and
            // returns the query text. The query itself runs on con.
            String custqry = getCustQry(repcode, custcode, custfilter, cmpname, areacode, isde, allrecords, timestamp, page, isOutstand);
            logger.log(Level.INFO, "query :===={1111111110}:" + custqry);
            rs = DatabaseUtil.getResultSet(con, custqry);

            String motp;
            // One code is drawn per call and copied into every CustomerList built below, so all
            // customers from one load share it.
            motp = this.GetOneTimePassword("");
            logger.log(Level.INFO, "Current Time Stamp {0} -- Welcome :" + timestamp);

            while (rs.next()) {
                CustomerList cust = new CustomerList();
                cust.setCustName(rs.getString("ledgername"));
                cust.setcustcode(rs.getString("ledgercode"));
                cust.setCustads1(rs.getString("address1"));
                cust.setCustads2(rs.getString("address2"));
                cust.setCustads3(rs.getString("address3"));
                cust.setCustads4(rs.getString("address4"));
                cust.setCustpin(rs.getString("pincode"));
                cust.setCustphone(rs.getString("phone"));
                cust.setCustEmail(rs.getString("email"));
                cust.setCustCell(rs.getString("mobile"));
                cust.setCustsman(rs.getString("smanname"));
                cust.setCustsmancode(rs.getString("smancode"));
                cust.setCustarea(rs.getString("areaname"));
                cust.setCustAlias(rs.getString("aliascode"));
                cust.setCustAlias1(rs.getString("aliascode1"));
                cust.setCustPaymentMode(rs.getString("paymentmode"));
                cust.setCustcrnadjusttype(rs.getString("CrnAdjustType"));
                cust.setisotp(rs.getInt("isotp"));
                cust.setisfirstmobtran(rs.getInt("isfirstmobtran"));
                cust.setmyonetimepassword(motp);
                cust.setmyrealpassword(rs.getString("myrealpassword"));
                cust.setisvoucherlock(rs.getInt("voucherlock"));
                cust.setCustbankid(rs.getString("bankid"));
                cust.setCustchqpymtdays(rs.getInt("cheque_payment_days"));
                // In Java, adding a char to a String concatenates them, so a compcode of 5 becomes
                // "c5", matching the company codes built in loadCompanyMap.
                cust.setcompcode('c' + rs.getString("compcode"));
                cust.setonlineautobill(rs.getInt("onlineautobill"));
                cust.setnoorderRemarks(rs.getString("noorderRemarks"));
                cust.setmulticompanyCode(rs.getString("multicompanyCode"));
                cust.setmulticompanyCode(rs.getString("multicompanyCode"));
                cust.setoutstanding(rs.getFloat("outstanding"));
                cust.setisactive(rs.getInt("isactive"));
                cust.setallowBilling(rs.getInt("allowBilling"));

                // A later row with the same ledger code replaces the earlier entry, and the map
                // keeps first-insertion order for keys.
                store.put(String.valueOf(cust.getcustcode()), cust);
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception while processing my", e);
            throw new InternalServerErrorException(e);
        } finally {
            DatabaseUtil.closeConnection(tracCon);
            if (con != null) {
                try {
                    con.close();
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception while processing my", ex);
                }
            }
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception while processing my", ex);
                }
            }
        }
        return store;
    }

    /**
     * Passing a null outlet leaves out the retail_outlet_id condition, so any outlet's acmas row
     * with that code can match.
     */
    public CustomerList getCustFromDB(Connection con, String CustOtherId) {
        return getCustFromDB(con, CustOtherId, null);
    }

    /**
     * Looks up one acmas row by code, optionally limited to an outlet. A miss returns a
     * placeholder with an empty name and code and alias "0" instead of null. Code, name and alias
     * all come from acmas, with alias equal to code.
     */
    public CustomerList getCustFromDB(Connection con, String CustOtherId, String outletId) {
        CustomerList cust = new CustomerList();
        try {
            String selecthdr = "select name,code,code aliascode from acmas where code='" + CustOtherId + "'";
            if (outletId != null) {
                selecthdr += " and retail_outlet_id=" + outletId;
            }
            ResultSet rs1 = DatabaseUtil.getResultSet(con, selecthdr);
            if (rs1.next()) {
                cust.setCustName(rs1.getString("name"));
                cust.setcustcode(rs1.getString("code"));
                cust.setCustAlias(rs1.getString("aliascode"));
            } else {
                cust.setCustName("");
                cust.setcustcode("0");
                cust.setCustAlias("0");
            }
            return cust;
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception while processing my", e);
            throw new InternalServerErrorException(e);
        }
    }

    /**
     * Checks a customer login by binding the user id and password as parameters against active
     * CUSTOMER rows in rsm_employee_master. On a match, the customer is loaded by getCustFromDB
     * using the matched user id as the acmas code. Returns null for a blank user id or no match.
     * UpdateCredentialDetails stores passwords upper-cased, while passWd is bound exactly as
     * given.
     */
    public CustomerList verifyCust(Connection con, String mobileNo, String outletId, String custcode, String passWd) {
        ResultSet rs2 = null;
        try {
            String veriFyCustQry = "select rem_emp_id,rem_emp_userid,rem_emp_password from rsm_employee_master where REM_ACTIVE='A' and (rem_jobtitle='CUSTOMER') ";
            // The id is trimmed before the length test, so an id of only spaces counts as blank.
            boolean hasUserId = custcode != null && custcode.trim().length() > 0;
            if (!hasUserId) {
                return null; // a password alone verifies no one
            }
            veriFyCustQry += " AND rem_emp_userid=?";

            veriFyCustQry += " AND rem_emp_password = ?";
            PreparedStatement ps = con.prepareStatement(veriFyCustQry);
            ps.setString(1, custcode);
            ps.setString(2, passWd);
            rs2 = ps.executeQuery();
            logger.log(Level.INFO, "Qry:===={0}:" + veriFyCustQry);
            if (rs2.next()) {
                String CustId = rs2.getString("rem_emp_userid");
                // The stored user id, not the argument, becomes the acmas code for the lookup. The
                // outlet filter then applies inside getCustFromDB.
                return getCustFromDB(con, CustId, outletId);
            } else {
                return null;
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception while processing my", e);
            throw new InternalServerErrorException(e);
        }
    }

    /**
     * Updates a customer's OTP flags and, for a normal login, the password, in one transaction.
     * isde selects the master table and the column used to match the customer. The result is "1"
     * after a password change, or a newly drawn four-digit code when isotp is set; failures throw.
     */
    public String UpdateCredentialDetails(CustomerList myCredentials) {
        Connection con = null;
        long returnString = 0;
        String TblName = "";
        String QueryMaster = "";
        String QueryPassword = "";
        String PwdTblName = "";
        String custcode = "";
        int isde = 0;
        String cmpname = "";

        custcode = myCredentials.getcustcode();
        isde = myCredentials.getisde();
        cmpname = myCredentials.getcmpname();
        logger.log(Level.INFO, "isde:" + isde);
        logger.log(Level.INFO, "cmpname:" + cmpname);
        // For isde 1, the flags are written to acmas and matched on code. Any other value uses
        // accledgermaster matched on Aliascode. Passwords live in rsm_employee_master either way,
        // keyed by the same custcode as rem_emp_userid.
        if (isde == 1) {
            TblName = "acmas";
            PwdTblName = "rsm_employee_master";
        } else {
            TblName = "accledgermaster";
            PwdTblName = "rsm_employee_master";
        }

        QueryMaster = "update " + TblName + " set is_otp=" + myCredentials.getisotp() + ", ";
        QueryMaster += "IS_MOB_FIRST_TRAN=" + myCredentials.getisfirstmobtran();

        if (isde == 1) {
            QueryMaster += " where code ='" + custcode + "'";
        } else {
            QueryMaster += " where Aliascode ='" + custcode + "'";
        }

        // The password is upper-cased and its apostrophes doubled before it is quoted. This runs
        // before the try block, so a null getmyrealpassword() throws a plain NullPointerException
        // instead of the wrapped exception.
        QueryPassword = "update " + PwdTblName + " set rem_emp_password ='" + myCredentials.getmyrealpassword().toUpperCase().replace("'", "''") + "' where rem_emp_userid='" + String.valueOf(custcode).replace("'", "''") + "'";
        logger.log(Level.INFO, QueryMaster);
        try {
            if (!"".equals(cmpname) && cmpname != null) {
                con = ConnectionUtil.getConnection("jdbc/" + cmpname + "db");
            } else {
                con = ConnectionUtil.getConnection();
            }

            // With auto-commit off, the flag update and the optional password update form one
            // unit: both commit together, or the catch rolls both back.
            con.setAutoCommit(false);
            Statement stmt = con.createStatement();

            stmt.addBatch(QueryMaster);
            // The password statement joins the batch only when isotp is 0. An OTP login therefore
            // updates the flags and leaves the stored password as it was.
            if (myCredentials.getisotp() == 0) {
                stmt.addBatch(QueryPassword);
            }

            stmt.executeBatch();
            con.commit();
            // The result is built after the commit: "1" for a normal change, or for an OTP login a
            // fresh code such as "4821" from GetOneTimePassword, converted to a long and back to
            // text.
            if (myCredentials.getisotp() == 0) {
                returnString = 1;
            } else {
                returnString = Long.valueOf(this.GetOneTimePassword(""));
            }
        } catch (Exception e) {
            try {
                // If getConnection itself failed, con is null. The exception from rollback is then
                // caught and logged here, and the original error is still the one rethrown.
                con.rollback();
            } catch (Exception ex) {
                logger.log(Level.INFO, "Exception while processing my", ex);
            }
            returnString = 0;
            throw new InternalServerErrorException(e);
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception while processing my", ex);
                }
            }
        }
        return String.valueOf(returnString);
    }

    /**
     * Releases one rejected receipt or voucher for a customer and, when no other item is still
     * pending, clears the customer's lock flag. Returns "1" when the lock was cleared and "2" when
     * pending items keep it set; failures throw. The release commits before the pending count is
     * taken.
     */
    public String UpdateVoucherLock(CustomerList mydetails) {
        Connection con = null;
        long returnString = 0;
        String TblName = "";
        String QueryMaster = "";
        String QuerySub = "";
        String VouchNo = "";
        String cmpcode = "1";
        int mCount = 0;
        String custcode = "";
        int isde = 0;
        String cmpname = "";

        custcode = mydetails.getcustcode();
        isde = mydetails.getisde();
        cmpname = mydetails.getcmpname();
        VouchNo = mydetails.getvouchno();

        try {
            if (!"".equals(cmpname) && cmpname != null) {
                con = ConnectionUtil.getConnection("jdbc/" + cmpname + "db");
                // The company code is cmpname with trac removed and its first character dropped:
                // c5trac becomes c5 and then "5". Without a cmpname it stays "1".
                cmpcode = cmpname.replace("trac", "");
                cmpcode = cmpcode.substring(1);
            } else {
                con = ConnectionUtil.getConnection();
            }

            con.setAutoCommit(false);
            Statement stmt = con.createStatement();

            if (isde == 1) {
                // For isde 1, the matching MOB_REJECTRECEIPTS_HDR row is set to status U.
                // Otherwise accdelvoucher gets Clear_Flg=1 for this voucher number, company code
                // and source application.
                QuerySub = "update MOB_REJECTRECEIPTS_HDR set MRH_STATUS='U' where mrh_ledgercode ='" + custcode + "' and mrh_receipt_id='" + VouchNo + "'";
                logger.log(Level.INFO, "QuerySub:" + QuerySub);
                stmt.addBatch(QuerySub);
            } else {
                QuerySub = "update accdelvoucher set Clear_Flg=1 where voucherno =" + VouchNo + " and companycode='" + cmpcode + "' and source_app='SMARTCOL'";
                logger.log(Level.INFO, "QuerySub:" + QuerySub);
                stmt.addBatch(QuerySub);
            }

            // This commit makes the release permanent on its own. A failure in the lock update
            // later rolls back only that later work.
            stmt.executeBatch();
            con.commit();

            if (isde == 1) {
                // The pending count uses the same table as the release: header rows still in
                // status P for isde 1, otherwise AV vouchers from the same source with Clear_Flg
                // 0.
                QuerySub = "select count(*) as pend from MOB_REJECTRECEIPTS_HDR where mrh_ledgercode='" + custcode + "' and isnull(mrh_status,'')='P'";
                logger.log(Level.INFO, "QuerySub:" + QuerySub);
            } else {
                QuerySub = "select count(*) as pend from accdelvoucher where type='AV' and ledgercode=" + custcode + " and Clear_Flg=0 and source_app='SMARTCOL'";
                logger.log(Level.INFO, "QuerySub:" + QuerySub);
            }

            ResultSet rs1 = DatabaseUtil.getResultSet(con, QuerySub);
            if (rs1.next()) {
                mCount = rs1.getInt("pend");
            }

            // Example: releasing one voucher while two others are still uncleared gives mCount 2.
            // The result is then 2, and the lock update below is skipped.
            if (mCount > 0) {
                returnString = 2;
            } else {
                returnString = 1;
            }

            if (returnString == 1) {
                if (isde == 1) {
                    TblName = "acmas";
                    QueryMaster = "update " + TblName + " set voucher_lock=0 ";
                } else {
                    TblName = "accledgermaster";
                    QueryMaster = "update " + TblName + " set smart_collect_lock=0 ";
                }

                if (isde == 1) {
                    QueryMaster += " where code ='" + custcode + "'";
                } else {
                    QueryMaster += " where Aliascode ='" + custcode + "'";
                }

                logger.log(Level.INFO, QueryMaster);
                // The same Statement is reused. JDBC empties a statement's batch once executeBatch
                // returns, so only QueryMaster runs in this second batch.
                stmt.addBatch(QueryMaster);
                stmt.executeBatch();
                con.commit();
            }

        } catch (Exception e) {
            try {
                con.rollback();
            } catch (Exception ex) {
                logger.log(Level.INFO, "Exception while processing my", ex);
            }
            returnString = 0;
            throw new InternalServerErrorException(e);
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception while processing my", ex);
                }
            }
        }
        return String.valueOf(returnString);
    }

    /**
     * Returns the code as a decimal string drawn from the shared SecureRandom. loadCustomerMap and
     * UpdateCredentialDetails both take their codes from here.
     */
    public String GetOneTimePassword(String cmpname) {
        // four-digit one-time password in the range 1000-9999
        long returnString = 1000 + otpRandom.nextInt(9000);
        return String.valueOf(returnString);
    }

    /**
     * Builds, without running it, the paged customer query that loadCustomerMap executes. It opens
     * a connection only to read the rep's accessallcust flag, which decides whether the list is
     * limited to that rep. The inner select numbers rows by customer name as RN. The outer select
     * keeps rows 1 to 20 when allrecords is 0, the range from CommonFunction.getPaginationLimit
     * for a positive page, and otherwise every row.
     */
    public String getCustQry(String repcode, String custcode, String custfilter, String cmpname, String areacode, int isde, int allrecords, String timestamp, int page, int isOutstand) {
        Connection con = null;
        String returnString = "";
        String limitStr = "";
        int fromTrac = 0;
        int isallCust = 0;

        try {
            if (!"".equals(cmpname) && cmpname != null) {
                con = ConnectionUtil.getConnection("jdbc/" + cmpname + "db");
            } else {
                con = ConnectionUtil.getConnection();
            }
            // isde 0 is rewritten to 1 with fromTrac set, so both values build the acmas query
            // below. fromTrac only switches off the timestamp filter. The accledgermaster branch
            // runs only for isde values other than 0 and 1.
            if (isde == 0) {
                isde = 1;
                fromTrac = 1;
            }

            String custqry = "";
            if (isde == 1) {

                custqry = " select row_number() OVER (ORDER BY a.name) AS RN, isnull(a.code,'') ledgercode,isnull(a.name,'') ledgername,isnull(a.street,'') address1,isnull(a.ads,'') address2,'' address3,";
                custqry += " isnull(a.place,'') address4,isnull(a.pin,'') pincode,isnull(a.phone,'') phone,isnull(a.email,'') email,isnull(a.cell,'') mobile,isnull(a.rep,'') smancode,isnull(sman.name,'') smanname,";
                custqry += " isnull(a.area,'') areacode, isnull(area.name,'') areaname,isnull(a.code,'') aliascode,isnull(a.code,'') aliascode1,isnull(a.paymentmode,'') paymentmode,isnull(a.CrnAdjustType,'0') CrnAdjustType, ";
                custqry += " isnull(is_otp,0) as isotp, isnull(is_mob_first_tran,0) as isfirstmobtran , isnull(rem_emp_password,'') as myrealpassword,isnull(voucher_lock,0) voucherlock,isnull(a.bank,'') bankid,isnull(a.cheque_payment_days,0)  cheque_payment_days ";
                custqry += " , a.Retail_outlet_id as compcode,isnull(a.onlineautobill,0) onlineautobill,isnull(a.Mob_NoOrdrRmks,'') noorderRemarks,isnull(a.mcode,'') multicompanycode,isnull(a.outbal,0) as outstanding, isnull(a.isactive,0) as isactive,isnull(a.allow,0) as allowBilling ";
                custqry += " from ";
                custqry += " acmas a inner join rep sman on sman.rcode=a.rep inner join area on area.acode=a.area and area.areatype='A' ";
                // The left join links a customer to its login row by code. A customer without a
                // login still appears, with isnull defaults for the OTP flags and an empty
                // password.
                custqry += " left join rsm_employee_master c on rem_emp_userid = a.code where 1=1 ";
                // repcode is placed into this statement unquoted as a number. The result decides
                // whether the rep filter is added.
                String qryAccuessAll = "select isnull(accessallcust,0) accessallcust from rep where rcode=" + repcode;
                ResultSet rsValue = DatabaseUtil.getResultSet(con, qryAccuessAll);

                // A missing rep row adds no rep filter, so all customers matching the other
                // conditions are returned. A non-zero accessallcust also gives the rep every
                // customer. Only a zero flag with a non-empty repcode restricts the list to that
                // rep.
                if (rsValue.next()) {
                    if (rsValue.getInt("accessallcust") == 0) {
                        if (!"".equals(repcode) && repcode != null) {
                            custqry += "  and a.rep=" + repcode;
                        }
                    } else {
                        isallCust = 1;
                    }
                }

                // For incremental loads, a customer is returned when its own row, its rep, its
                // area or its login row has a timestamp above the caller's value. Adding cast(0 as
                // bigint) makes each timestamp a number so it can be compared with the numeric
                // text passed in.
                if (timestamp != null && fromTrac == 0) {
                    custqry += " and (a.timestamp+cast(0 as bigint) > " + timestamp + " or sman.timestamp+cast(0 as bigint) > " + timestamp + " or area.timestamp+cast(0 as bigint) > " + timestamp + " or c.timestamp+cast(0 as bigint) > " + timestamp + " ) ";
                }

                if (!"".equals(areacode) && areacode != null) {
                    custqry += "  and a.area=" + areacode;
                }
                // A specific custcode outranks custfilter, and the filter is ignored whenever a
                // code is given.
                if (!"".equals(custcode) && custcode != null) {
                    custqry += "  and a.code=" + custcode;
                } else if (!"".equals(custfilter) && custfilter != null) {
                    // Commas become spaces before the numeric test. A filter that
                    // CommonFunction.isNumber accepts, such as 123, matches anywhere in the code;
                    // other text matches anywhere in the name.
                    custfilter = custfilter.replace(",", " ");
                    CommonFunction comfun = new CommonFunction();
                    boolean isNumberFilter = comfun.isNumber(custfilter);
                    logger.log(Level.INFO, "isNumberFilter:" + isNumberFilter);
                    if (!isNumberFilter) {
                        custqry += "  and a.name like '%" + custfilter.replace("'", "''") + "%'";
                    } else {
                        custqry += "  and a.code like '%" + custfilter + "%'";
                    }

                }
                // isOutstand 1 adds the non-zero outbal condition. The mgcode and excluded-code
                // conditions apply either way.
                if (isOutstand == 1) {
                    custqry += " and a.mgcode=801 and isnull(outbal,0)<>0 and a.code<>'8010000' ";
                } else {
                    custqry += " and a.mgcode=801 and a.code<>'8010000' ";
                }

            } else {
                // The ledger form returns the same column names and aliases as the acmas form,
                // filling columns it has no source for with constants. This keeps
                // loadCustomerMap's reads working for both.
                custqry = " select row_number() OVER (ORDER BY a.ledgername) AS RN, a.ledgercode,a.ledgername,isnull(a.address1,'') address1,isnull(a.address2,'') address2,isnull(a.address3,'') address3,isnull(a.address4,'') address4,isnull(a.pincode,'') pincode,isnull(a.phone,'') phone,isnull(a.email,'') email,isnull(a.mobile,'') mobile,isnull(a.smancode,'') smancode,isnull(sman.smanname,'') smanname,isnull(a.areacode,'') areacode,isnull(area.areaname,'') areaname,a.ledgercode aliascode,isnull(a.aliascode1,'') aliascode1,case when isnull(defledgercode,0) in  (20,58,59) then 'Cash' else 'Both' end paymentmode,'0' CrnAdjustType, is_otp as isotp, is_mob_first_tran as isfirstmobtran,isnull(emp.rem_emp_password,0) as myrealpassword,isnull(smart_collect_lock,0) voucherlock,'0' bankid,0 cheque_payment_days,a.companycode compcode,0 as onlineautobill,'' as noorderRemarks, '' as multicompanycode,0 as outstanding,1 as isactive,1 as allowBilling from accledgermaster a join accgroupmaster grp on a.groupcode=grp.groupcode left join AccSalesmanMaster sman on a.smancode=sman.smancode left join accareamaster area on a.areacode=area.areacode left join rsm_employee_master emp on a.rem_cus_id=emp.rem_emp_id where grp.SecondaryLvl_BaseGroupCode=16 and isnull(a.status,'')='A' and isnull(a.aliascode,'') <> 8010000 and ledgercode >116 and ledgercode not between 50000000 and 60000000 ";

                if (!"".equals(repcode) && repcode != null) {
                    custqry += "  and a.smancode=" + repcode;
                }
                if (!"".equals(areacode) && areacode != null) {
                    custqry += "  and a.areacode=" + areacode;
                }
                if (!"".equals(custcode) && custcode != null) {
                    custqry += "  and a.ledgercode=" + custcode + " ";
                } else if (!"".equals(custfilter) && custfilter != null) {
                    custfilter = custfilter.replace(",", " ");
                    logger.log(Level.INFO, "the value of the cust list:===={0}:" + custfilter);
                    custqry += " and a.ledgername like '" + custfilter + "%'";
                }
            }
            logger.log(Level.INFO, "CON :===={0}:" + con);

            // Wrapping the numbered query lets the RN range filter the row numbers. Example:
            // allrecords 0 keeps rows whose RN is 1 through 20 in name order.
            custqry = " select * from (" + custqry + ") a ";
            if (allrecords == 0) {
                limitStr = " WHERE A.RN BETWEEN 1 AND 20 ";
            } else {
                // With allrecords set and a page of 0, limitStr stays empty and every matching row
                // is returned.
                if (page > 0) {
                    CommonFunction comfun = new CommonFunction();
                    limitStr = comfun.getPaginationLimit(page);
                }
            }
            custqry += limitStr;
            logger.log(Level.INFO, "custqry :===={0000}:" + custqry);
            returnString = custqry;
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception while processing my", e);
            throw new InternalServerErrorException(e);
        } finally {
            // The connection served only the access-flag lookup and is released before the query
            // text is returned.
            DatabaseUtil.closeConnection(con);
        }
        return returnString;
    }

    /**
     * Compares each customer's last-month-to-date and this-month-to-date totals for the measure
     * named by trtype. The options are sales, returns, collections, earnings, summary, or the
     * summary_all, summary_low, summary_high and summary_equals variants that start from the rep's
     * active customers. Date windows come from CommonFunction.getToDateFilter, with 1 for this
     * month and 0 for last month. summary stores only growth counts under the rep id; the other
     * types store one entry per customer code, at most 20 by the query's top.
     */
    public LinkedHashMap<String, customerPerformances> loadcustomerPerformances(LinkedHashMap<String, customerPerformances> store, String trdate, String cmpname, String repid, String customerid, int isde, String trtype, String custfilter) {
        Connection con = null;
        ResultSet rs = null;
        try {
            if (!"".equals(cmpname) && cmpname != null) {
                String ch_cmpname = cmpname.replace("trac", "");
                con = ConnectionUtil.getConnection("jdbc/" + ch_cmpname + "db");
            } else {
                con = ConnectionUtil.getConnection();
            }

            CommonFunction comfun = new CommonFunction();
            String thisMonthFilter = comfun.getToDateFilter(1);
            String lastMonthFilter = comfun.getToDateFilter(0);
            logger.log(Level.INFO, "thisMonthFilter:" + thisMonthFilter);
            logger.log(Level.INFO, "lastMonthFilter:" + lastMonthFilter);

            String baseQry = "", groupQry = "", condQry = "", orderQry = "", summaryQry = "", filterQry = "";
            boolean isNumberFilter = false;
            // Shared leading columns for sales, returns and collections. top 20 sits inside the
            // select list, so the row cap travels with these fields.
            String baseFields = " top 20 rep_code,cust_code,cust_name,ads+'-'+place as address ";
            if (!"".equals(custfilter) && custfilter != null) {
                isNumberFilter = comfun.isNumber(custfilter);
                logger.log(Level.INFO, "isNumberFilter:" + isNumberFilter);
                if (!isNumberFilter) {
                    filterQry = "  and cust_name like '%" + custfilter + "%'";
                } else {
                    filterQry = "  and cust_code like '%" + custfilter + "%'";
                }
            }
            logger.log(Level.INFO, "trtype:" + trtype);
            // trtype must not be null, because equals is called on it. A value matching none of
            // these branches builds no select, so the statement fails and reaches the caller as
            // InternalServerErrorException.
            if (trtype.equals("sales")) {
                baseQry = " select " + baseFields + ", sum(case when " + lastMonthFilter + " then tran_amt else 0 end) as lastmonthvalue, sum(case when " + thisMonthFilter + " then tran_amt else 0 end) as thismonthvalue from fact_sales where itype='S'";
                groupQry = " group by itype,rep_code,cust_code,cust_name,ads,place ";
            } else if (trtype.equals("returns")) {
                baseQry = " select " + baseFields + ", sum(case when " + lastMonthFilter + " then tran_amt else 0 end) as lastmonthvalue, sum(case when " + thisMonthFilter + " then tran_amt else 0 end) as thismonthvalue from fact_sales where itype='R'";
                groupQry = " group by itype,rep_code,cust_code,cust_name,ads,place ";
            } else if (trtype.equals("collections")) {
                baseQry = " select " + baseFields + ", sum(case when " + lastMonthFilter + " then tran_amt else 0 end) as lastmonthvalue, sum(case when " + thisMonthFilter + " then tran_amt else 0 end) as thismonthvalue from fact_collection where 1=1 ";
                groupQry = " group by rep_code,cust_code,cust_name,ads,place ";
            } else if (trtype.equals("earnings")) {
                // Commission uses acmas.repcom as a percentage, with returns negated. Sales of
                // 2000 at repcom 5 give 100, and a return of 400 gives -20. The outer query in
                // qrystr sums these to 80 for the customer.
                baseQry = " select rep_code,cust_code,cust_name,fact_sales.ads+'-'+fact_sales.place as address,case when (itype='S') then (sum(case when " + lastMonthFilter + " then tran_amt else 0 end) *(repcom/100)) else case when itype='R' then (-1)*(sum(case when " + lastMonthFilter + " then tran_amt else 0 end)*(repcom/100)) end end as lastmonthvalue,case when (itype='S') then (sum(case when " + thisMonthFilter + " then tran_amt else 0 end) *(repcom/100)) else case when itype='R' then (-1)*(sum(case when " + thisMonthFilter + " then tran_amt else 0 end)*(repcom/100)) end end as thismonthvalue from fact_sales inner join acmas on fact_sales.Cust_code=acmas.code where 1=1 ";
                groupQry = " group by itype,rep_code,cust_code,cust_name,fact_sales.ads,fact_sales.place,repcom ";
            } else if (trtype.equals("summary")) {
                // Net sales per customer: sales minus returns in each window, computed per itype
                // in the inner query and summed by customer in the outer one.
                baseQry = " select a.rep_code,a.cust_code,cust_name,sum(isnull(a.lastmonthvalue,0)) as lastmonthvalue,sum(isnull(a.thismonthvalue,0)) as thismonthvalue from (select rep_code,cust_code,cust_name,case when (itype='S') then (sum(case when " + lastMonthFilter + " then tran_amt else 0 end)) else case when itype='R' then (-1)*(sum(case when " + lastMonthFilter + " then tran_amt else 0 end)) end end as lastmonthvalue,case when (itype='S') then (sum(case when " + thisMonthFilter + " then tran_amt else 0 end)) else case when itype='R' then (-1)*(sum(case when " + thisMonthFilter + " then tran_amt else 0 end)) end end as thismonthvalue from fact_sales where 1=1 ";
                groupQry = " group by itype,rep_code,cust_code,cust_name,ads,place) as a group by  rep_code,cust_code,cust_name ";
            } else if (trtype.equals("summary_all") || trtype.equals("summary_low") || trtype.equals("summary_high") || trtype.equals("summary_equals")) {
                // Starting from acmas with a left join keeps active customers of the rep who have
                // no sales rows. Their sums are null and become 0 through isnull. The name or code
                // filter applies to the derived rows, and the rep condition is built in here
                // instead of through condQry.
                summaryQry = "select b.rep_code,b.cust_code,b.cust_name,b.address,isnull(sum(b.lastmonthvalue),0) lastmonthvalue,isnull(sum(b.thismonthvalue),0) thismonthvalue from  "
                        + "(select a.rep rep_code,a.code cust_code,a.name cust_name,a.ads+'-'+a.place as address , "
                        + "case when (s.itype='S') then (sum(case when " + lastMonthFilter + " then tran_amt else 0 end)) else case when s.itype='R' then (-1)*(sum(case when " + lastMonthFilter + " then tran_amt else 0 end)) end end as lastmonthvalue,case when (s.itype='S') then (sum(case when " + thisMonthFilter + " then tran_amt else 0 end)) else case when s.itype='R' then (-1)*(sum(case when " + thisMonthFilter + " then tran_amt else 0 end)) end end as thismonthvalue from acmas a left join fact_sales s on a.rep=s.rep_code and a.code=s.cust_code where 1=1 "
                        + " and a.rep='" + repid + "' and isnull(a.isactive,0)=1 and a.code<>'8010000' "
                        + " group by s.itype,a.rep,a.code,a.name,a.ads,a.place) as b where 1=1 " + filterQry + " group by b.rep_code,b.cust_code,b.cust_name,b.address ";
            }

            // Rows outside both windows are dropped early. For the summary_* types, baseQry is not
            // part of the final statement.
            baseQry = baseQry + " and (" + lastMonthFilter + " or " + thisMonthFilter + ")";

            // repid outranks customerid, so a customer filter applies only when no rep is given.
            if (!"".equals(repid) && repid != null) {
                condQry = "  and rep_code='" + repid + "'";
            } else if (!"".equals(customerid) && customerid != null) {
                condQry = "  and cust_code='" + customerid + "'";
            }

            orderQry = " order by cust_name ";
            String qrystr;
            if (!trtype.equals("summary_all") && !trtype.equals("summary_low") && !trtype.equals("summary_high") && !trtype.equals("summary_equals")) {
                if (trtype.equals("earnings")) {
                    // Earnings rows are summed per customer across sale and return rows. The
                    // having clause drops customers whose totals are zero in both months, and top
                    // 20 applies after that summing.
                    qrystr = "select top 20 rep_code,cust_code,cust_name,address,sum(lastmonthvalue) lastmonthvalue,sum(thismonthvalue) thismonthvalue from (" + baseQry + condQry + filterQry + groupQry + ") a group by rep_code,cust_code,cust_name,address having (sum(lastmonthvalue)<>0 or sum(thismonthvalue)<>0) order by cust_name";
                } else {
                    qrystr = baseQry + condQry + filterQry + groupQry + orderQry;
                }
            } else {
                // The variants compare the two totals per customer. Last month 500 and this month
                // 300 appear under summary_low, 300 and 500 under summary_high, and 400 and 400
                // under summary_equals.
                qrystr = "select top 20 a.rep_code,a.cust_code,a.cust_name,a.address,a.lastmonthvalue,a.thismonthvalue from (" + summaryQry + ") as a ";
                if (trtype.equals("summary_all")) {
                    qrystr += " order by a.cust_name ";
                } else if (trtype.equals("summary_low")) {
                    qrystr += " where a.lastmonthvalue>a.thismonthvalue order by a.cust_name ";
                } else if (trtype.equals("summary_high")) {
                    qrystr += " where a.lastmonthvalue<a.thismonthvalue order by a.cust_name ";
                } else if (trtype.equals("summary_equals")) {
                    qrystr += " where a.lastmonthvalue=a.thismonthvalue order by a.cust_name ";
                }
            }

            logger.log(Level.INFO, "qrystr:" + qrystr);
            int growing = 0;
            int declining = 0;
            // Each customer row is classed once: totals (100,150), (200,120) and (50,50) give
            // growing 1 and declining 1. Equal totals count toward neither.
            if (trtype.equals("summary")) {
                rs = DatabaseUtil.getResultSet(con, qrystr);
                customerPerformances customerPerformance = new customerPerformances();

                while (rs.next()) {
                    if (rs.getFloat("lastmonthvalue") < rs.getFloat("thismonthvalue")) {
                        growing++;
                    } else if (rs.getFloat("lastmonthvalue") > rs.getFloat("thismonthvalue")) {
                        logger.log(Level.INFO, "declining:");
                        declining++;
                    }
                }

                customerPerformance.setrepid(repid);
                customerPerformance.setgrowingCount(growing);
                customerPerformance.setdecliningCount(declining);
                // Only the two counts are stored, under the rep id. A null repid becomes the key
                // "null".
                store.put(String.valueOf(repid), customerPerformance);
            } else {
                // For isde 0 collections, the query is rebuilt for the full cmpname, trac
                // included, against accledgermaster and receipt_amount. The connection opened
                // earlier on the stripped name is closed first. The number-or-text choice made
                // earlier for custfilter is reused.
                if (isde == 0 && trtype.equals("collections")) {
                    con.close();
                    con = ConnectionUtil.getConnection("jdbc/" + cmpname + "db");
                    baseQry = " select top 20 a.smancode as rep_code,a.ledgercode as cust_code,a.ledgername as cust_name,isnull(a.address2,'')+'-'+isnull(a.address4,'') as address,sum(case when " + lastMonthFilter + " then receipt_amount else 0 end) as lastmonthvalue, sum(case when " + thisMonthFilter + " then receipt_amount else 0 end) as thismonthvalue from accledgermaster a join fact_collection b on a.ledgercode=b.ledgercode where 1=1 ";
                    baseQry = baseQry + " and (" + lastMonthFilter + " or " + thisMonthFilter + ")";
                    groupQry = " group by a.smancode,a.ledgercode,a.ledgername,a.address2,a.address3,a.address4 ";
                    if (!"".equals(repid) && repid != null) {
                        condQry = "  and a.smancode='" + repid + "'";
                    } else if (!"".equals(customerid) && customerid != null) {
                        condQry = "  and a.ledgercode='" + customerid + "'";
                    }

                    if (!"".equals(custfilter) && custfilter != null) {
                        if (!isNumberFilter) {
                            filterQry = "  and a.ledgername like '%" + custfilter + "%'";
                        } else {
                            filterQry = "  and a.ledgercode like '%" + custfilter + "%'";
                        }
                    }

                    orderQry = " order by a.ledgername ";
                    qrystr = baseQry + condQry + filterQry + groupQry + orderQry;
                    logger.log(Level.INFO, "qrystr:" + qrystr);
                }

                rs = DatabaseUtil.getResultSet(con, qrystr);
                logger.log(Level.INFO, "qrystr:" + qrystr);
                while (rs.next()) {
                    customerPerformances customerPerformance = new customerPerformances();
                    customerPerformance.setcmpname(cmpname);
                    customerPerformance.setrepid(rs.getString("rep_code"));
                    customerPerformance.setcustomerCode(rs.getString("cust_code"));
                    customerPerformance.setcustomerName(rs.getString("cust_name"));
                    customerPerformance.setcustomerAddress(rs.getString("address"));
                    customerPerformance.settrtype(trtype);

                    customerPerformance.setlastMonthToDateValue(rs.getFloat("lastmonthvalue"));
                    customerPerformance.setthisMonthToDateValue(rs.getFloat("thismonthvalue"));

                    // One entry per customer code. A later row for the same code replaces the
                    // earlier one.
                    store.put(String.valueOf(customerPerformance.getcustomerCode()), customerPerformance);
                }
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception while processing my", e);
            throw new InternalServerErrorException(e);
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception while processing my", ex);
                }
            }
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception while processing my", ex);
                }
            }
        }
        return store;
    }

    /**
     * Connection probe: stores one DEServerConnectModel under the key "Connected", carrying the
     * first company name found. Errors are only logged, so a failed probe returns store without
     * that entry.
     */
    public LinkedHashMap<String, DEServerConnectModel> loadCompanyMap(LinkedHashMap<String, DEServerConnectModel> store) {

        Connection con = null;
        ResultSet rs = null;
        try {
            con = DatabaseUtil.getConnection();

            String companynameQry = "select top 1 cname from raymedi..companymast";
            rs = DatabaseUtil.getResultSet(con, companynameQry);

            DEServerConnectModel companyname = new DEServerConnectModel();
            companyname.setServer("Connected");

            // top 1 limits the loop to at most one iteration. With no company rows, the name stays
            // unset but the entry is still stored.
            while (rs.next()) {
                companyname.setCompanyName(rs.getString("cname"));
            }

            store.put(companyname.getServer(), companyname);
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception while processing my", e);
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception while processing my", ex);
                }
            }
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception while processing my", ex);
                }
            }
        }
        return store;
    }

    /**
     * Reads the database's current timestamp counter and stores it under cmpname. Errors are only
     * logged, so on failure store comes back without the entry.
     */
    public LinkedHashMap<String, DEServerConnectModel> gettsid(LinkedHashMap<String, DEServerConnectModel> store, String cmpname) {

        Connection con = null;
        ResultSet rs = null;
        try {
            if (!"".equals(cmpname) && cmpname != null) {
                con = ConnectionUtil.getConnection("jdbc/" + cmpname + "db");
            } else {
                con = ConnectionUtil.getConnection();
            }

            // @@dbts is SQL Server's last-used timestamp value for the database. Adding 0 turns
            // the binary value into a number before it is read as text.
            String companynameQry = "select @@dbts+0 as tsid";
            rs = DatabaseUtil.getResultSet(con, companynameQry);
            DEServerConnectModel companyname = new DEServerConnectModel();
            while (rs.next()) {
                companyname.setdatabasetsid(rs.getString("tsid"));
                companyname.setCompanyName(cmpname);
            }

            // The key is the cmpname set inside the loop. LinkedHashMap accepts a null key, so a
            // blank connection name still stores an entry.
            store.put(companyname.getCompanyName(), companyname);
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception while processing my", e);
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception while processing my", ex);
                }
            }

            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception while processing my", ex);
                }
            }
        }
        return store;
    }

    /**
     * Lists mobile messages from sc_mobile_msg for a rep's mobile number or id, either one thread
     * by parent id or the unread or top-level list. The rows are filtered, numbered and optionally
     * cut to a from-to range. Each returned message also carries the current unread count from
     * getMessageCount. Errors are only logged, and store is returned as filled so far.
     */
    public LinkedHashMap<String, InstantMessageList> LoadMessages(LinkedHashMap<String, InstantMessageList> store, int repid, int msgStatus, long from, long to, String repmobno, int parentId, String msgfilter) {
        Connection con = null;
        ResultSet rs = null;
        String cmpqry = "";
        String outqry = "";
        String orderqry = "";

        try {
            con = DatabaseUtil.getConnection();
            // A thread (parentId above 0) is read oldest first, while the lists are newest first.
            // Row numbers follow that order, so from and to page through it.
            if (parentId > 0) {
                orderqry = " ORDER BY smm_messageid ";
            } else {
                orderqry = " ORDER BY smm_messageid desc";
            }

            cmpqry = " select row_number() OVER (" + orderqry + ") AS rownum, ";
            cmpqry += " smm_messageid,smm_fromid,smm_toid,smm_fromname,smm_toname,smm_title,";
            cmpqry += " smm_description,smm_msgstatus,smm_date";
            cmpqry += " from raymedi..sc_mobile_msg where 1=1 ";

            // The count is taken by mobile number before the list is read, on its own connection,
            // and copied into every message returned.
            int UnReadMsgCount = this.getMessageCount(repid, repmobno);

            // The choices are exclusive: a parent id selects one thread, msgStatus 0 selects
            // unread messages, and msgStatus 1 selects top-level messages whose parent id is 0.
            // Other status values add no condition.
            if (parentId > 0) {
                cmpqry += " and smm_parentid = " + parentId;
            } else if (msgStatus == 0) {
                cmpqry += " and isnull(smm_msgstatus,0) = 0";
            } else if (msgStatus == 1) {
                cmpqry += " and smm_parentid = 0";
            }

            // A mobile number outranks repid, so the recipient id is checked only when no number
            // is given.
            if (!"".equals(repmobno) && repmobno != null) {
                cmpqry += " and smm_Mobile = '" + repmobno + "'";
            } else if (repid > 0) {
                cmpqry += " and smm_toid = " + repid;
            }

            if (!"".equals(msgfilter) && msgfilter != null) {
                cmpqry += " and (smm_fromname like '%" + msgfilter.replace("'", "''") + "%' or smm_title like '%" + msgfilter.replace("'", "''") + "%' or smm_description like '%" + msgfilter.replace("'", "''") + "%')";
            }

            // to 0 becomes 1, and the range is applied only when to exceeds 1. Values of 0 or 1
            // therefore return every matching message, while from 11 and to 20 return rows 11
            // through 20.
            if (to == 0) {
                to = 1;
            }

            outqry = " select * from (" + cmpqry + ") a ";
            if (to > 1) {
                outqry += " WHERE A.rownum BETWEEN (" + from + ") AND (" + to + ") ";
            }
            rs = DatabaseUtil.getResultSet(con, outqry);

            while (rs.next()) {
                InstantMessageList imsg = new InstantMessageList();
                imsg.setmessageid(rs.getInt("smm_messageid"));
                imsg.setfromid(rs.getString("smm_fromid"));
                imsg.settoid(rs.getString("smm_toid"));
                imsg.setfromname(rs.getString("smm_fromname"));
                imsg.settoname(rs.getString("smm_toname"));
                imsg.settitle(rs.getString("smm_title"));
                imsg.setdesc(rs.getString("smm_description"));
                imsg.setmsgstatus(rs.getString("smm_msgstatus"));
                imsg.setmsgdate(rs.getString("smm_date"));
                imsg.setmsgCount(UnReadMsgCount);
                store.put(String.valueOf(imsg.getmessageid()), imsg);
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception while processing my", e);
        } finally {
            DatabaseUtil.closeConnection(con);
        }
        return store;
    }

    /**
     * Inserts one message with the database server's current time. The argument's messageid goes
     * into smm_parentid. LoadMessages reads a thread by smm_parentid and treats parent id 0 as top
     * level, so this value decides where the message appears. The caller's connection is closed
     * afterwards.
     */
    public String InsertMessages(Connection con, InstantMessageList myMessages) {
        long returnString = 0;
        String travelHdr = "insert into raymedi..sc_mobile_msg(";
        travelHdr += "smm_fromid,";
        travelHdr += "smm_toid,";
        travelHdr += "smm_fromname,";
        travelHdr += "smm_toname,";
        travelHdr += "smm_title,";
        travelHdr += "smm_description,";
        travelHdr += "smm_date,";
        travelHdr += "smm_msgstatus,";
        travelHdr += "smm_parentid";
        travelHdr += ")values(";

        // Ids, status and parent id are written unquoted as numbers. Names, title and description
        // are quoted as given, so their text is not altered.
        String travelHdrVal = "" + myMessages.getfromid() + ",";
        travelHdrVal += "" + myMessages.gettoid() + ",";
        travelHdrVal += "'" + myMessages.getfromname() + "',";
        travelHdrVal += "'" + myMessages.gettoname() + "',";
        travelHdrVal += "'" + myMessages.gettitle() + "',";
        travelHdrVal += "'" + myMessages.getdesc() + "',";
        travelHdrVal += "getdate(),";
        travelHdrVal += "" + myMessages.getmsgstatus() + ",";
        travelHdrVal += "" + myMessages.getmessageid();
        travelHdrVal += ")";

        logger.log(Level.INFO, travelHdrVal);

        try {
            con.setAutoCommit(false);
            Statement stmt = con.createStatement();

            stmt.addBatch(travelHdr + travelHdrVal);
            stmt.executeBatch();

            con.commit();
            returnString = 1;
        } catch (Exception e) {
            try {
                con.rollback();
            } catch (Exception ex) {
                logger.log(Level.INFO, "Exception while processing my", ex);
            }
            returnString = 0;
            throw new InternalServerErrorException(e);
        } finally {
            DatabaseUtil.closeConnection(con);
        }
        return String.valueOf(returnString);
    }

    /**
     * Counts messages with status 0 for the given mobile number. This count is the unread figure
     * LoadMessages attaches to every message.
     */
    public int getMessageCount(int repid, String repmobno) {
        Connection con = null;
        ResultSet rs = null;
        String cmpqry = "";
        int mCount = 0;

        try {
            con = DatabaseUtil.getConnection();

            cmpqry = "";
            cmpqry = " select count(*) as NewMessages";
            cmpqry += " from raymedi..sc_mobile_msg where 1=1 ";
            cmpqry += " and smm_Mobile = '" + repmobno + "' and smm_msgstatus=0";
            rs = DatabaseUtil.getResultSet(con, cmpqry);

            while (rs.next()) {
                mCount = rs.getInt("NewMessages");
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception while processing my", e);
            throw new InternalServerErrorException(e);
        } finally {
            DatabaseUtil.closeConnection(con);
        }
        return mCount;
    }

    /**
     * Marks one message as read by setting status 1. The result is "1" even when the id matches no
     * row, because the update count is not checked.
     */
    public String changeMessageStatus(long msgid) {
        Connection con = null;
        ResultSet rs = null;
        String cmpqry = "";
        long returnString = 0;

        try {
            con = DatabaseUtil.getConnection();

            cmpqry = "";
            cmpqry = " update raymedi..sc_mobile_msg set  smm_msgstatus=1 where smm_messageid =" + msgid;

            con.setAutoCommit(false);
            Statement stmt = con.createStatement();

            stmt.addBatch(cmpqry);
            stmt.executeBatch();

            con.commit();
            returnString = 1;
        } catch (Exception e) {
            try {
                con.rollback();
            } catch (Exception ex) {
                logger.log(Level.INFO, "Exception while processing my", ex);
            }
            returnString = 0;
            throw new InternalServerErrorException(e);
        } finally {
            DatabaseUtil.closeConnection(con);
        }
        return String.valueOf(returnString);
    }

    /**
     * Returns one product entry in one of two modes. When isoffer is 0, only stock is read through
     * the Sp_product_stock procedure. Otherwise the first offer row from mob_so_offerview is read,
     * with up to four quantity, free-quantity, discount and rate slabs and the offer dates.
     */
    public LinkedHashMap<String, OfferList> loadOfferMap(LinkedHashMap<String, OfferList> store, String pcode, long batchid, String prodfilter, String cmpname, int isoffer, int expdays) {
        Connection con = null;
        ResultSet rs = null;
        ResultSet rs1 = null;
        try {
            if (!"".equals(cmpname) && cmpname != null) {
                con = ConnectionUtil.getConnection("jdbc/" + cmpname + "db");
            } else {
                con = ConnectionUtil.getConnection();
            }
            CallableStatement cs;
            OfferList prod = new OfferList();
            // The procedure receives the product code and expdays. Only pcode and totstock are
            // copied, and with several rows the last one wins.
            if (isoffer == 0) {
                ResultSet rsStk = null;
                cs = con.prepareCall("{call Sp_product_stock(?,?)}");
                cs.setString(1, pcode);
                cs.setInt(2, expdays);
                rsStk = cs.executeQuery();
                while (rsStk.next()) {
                    prod.setProdCode(rsStk.getString("pcode"));
                    prod.settotstock(rsStk.getFloat("totstock"));
                }
            } else {
                String prodqry = " select top 1 * from mob_so_offerview where 1=1 ";

                // A product code outranks a batch id, which outranks a name prefix. With none of
                // them, top 1 returns the first offer row the view produces.
                if (!"".equals(pcode) && pcode != null) {
                    prodqry += "  and pcode='" + pcode + "'";
                } else if (batchid > 0) {
                    prodqry += "  and batchid=" + batchid;
                } else if (!"".equals(prodfilter) && prodfilter != null) {
                    prodfilter = prodfilter.replace(",", " ");
                    prodqry = prodqry + " and name like '" + prodfilter + "%'";
                }

                logger.log(Level.INFO, prodqry);

                rs = DatabaseUtil.getResultSet(con, prodqry);
                while (rs.next()) {
                    prod.setProdName(rs.getString("name"));
                    prod.setPack(rs.getString("pack"));
                    prod.setMfr(rs.getString("mfr"));
                    prod.setProdCode(rs.getString("pcode"));
                    prod.setBatchid(rs.getLong("batchid"));
                    prod.setOffer1qty(rs.getFloat("offer1qty"));
                    prod.setOffer1fqty(rs.getFloat("offer1fqty"));
                    prod.setOffer1pdisc(rs.getFloat("offer1pdisc"));
                    prod.setOffer1rate(rs.getFloat("offer1rate"));
                    prod.setOffer1srate(rs.getFloat("offer1srate"));
                    prod.setOffer1perqtydisc(rs.getFloat("offer1perqtydisc"));
                    prod.setOffer2qty(rs.getFloat("offer2qty"));
                    prod.setOffer2fqty(rs.getFloat("offer2fqty"));
                    prod.setOffer2pdisc(rs.getFloat("offer2pdisc"));
                    prod.setOffer2rate(rs.getFloat("offer2rate"));
                    prod.setOffer2srate(rs.getFloat("offer2srate"));
                    prod.setOffer2perqtydisc(rs.getFloat("Offer2perqtydisc"));
                    prod.setOffer3qty(rs.getFloat("offer3qty"));
                    prod.setOffer3fqty(rs.getFloat("offer3fqty"));
                    prod.setOffer3pdisc(rs.getFloat("offer3pdisc"));
                    prod.setOffer3rate(rs.getFloat("offer3rate"));
                    prod.setOffer3srate(rs.getFloat("offer3srate"));
                    prod.setOffer3perqtydisc(rs.getFloat("Offer3perqtydisc"));
                    prod.setOffer4qty(rs.getFloat("offer4qty"));
                    prod.setOffer4fqty(rs.getFloat("offer4fqty"));
                    prod.setOffer4pdisc(rs.getFloat("offer4pdisc"));
                    prod.setOffer4rate(rs.getFloat("offer4rate"));
                    prod.setOffer4srate(rs.getFloat("offer4srate"));
                    prod.setOffer4perqtydisc(rs.getFloat("Offer4perqtydisc"));
                    prod.setOfferfrmdt(rs.getString("offerfrmdt"));
                    prod.setOffertodt(rs.getString("Offertodt"));
                }
            }
            // One entry is stored whether or not a row matched. It is keyed by String.valueOf of
            // the product code the object holds.
            store.put(String.valueOf(prod.getProdCode()), prod);
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception while processing my", e);
            throw new InternalServerErrorException(e);
        } finally {
            DatabaseUtil.closeConnection(con);
        }
        return store;
    }

    /**
     * Saves a mobile sales order as a profomaheader row plus one profoma row per product line, and
     * returns the order number as text. It returns "-1" when the same refno, createdat and
     * deviceid were already saved. Before the batch it resolves the customer, takes the next
     * number from getSONumber, and works out the discount and delivery date. The header, an
     * optional visit link and the lines commit together. An autobill order is then announced
     * through CommonFunction.notifyProduct.
     */
    public String insertRUpdateOrder(String cmpname, OrderList order) {
        long soNumber = 0;
        String OrdHdr = "", OrdHdrVal = "", updateRemarks = "";
        String customerCode = "";
        ResultSet rsDbQry = null;
        Connection con = null;
        int retailOutletId = 0;
        float cdisAmt = 0;
        float billAmt = 0;

        try {
            con = ConnectionUtil.getConnection("jdbc/" + cmpname + "db");
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exceptio while getting connection", e);
            throw new InternalServerErrorException(e);
        }
        logger.log(Level.INFO, "getsohcompid :===={con============}:" + con);

        // compid loses its first character before parsing, so c3 gives outlet 3. A non-numeric
        // remainder throws NumberFormatException at this point.
        retailOutletId = Integer.parseInt(order.getcompid().substring(1));

        // Duplicate guard: an order sent again from the same device with the same refno and
        // createdat finds its earlier invno. It then returns "-1" without writing anything. When
        // createdat is empty, no check is made.
        if (!"".equals(order.getsohcreatedat()) && order.getsohcreatedat() != null) {
            try {
                String orderQry = "select invno from profomaheader where refno=" + order.getsohrefno() + " and createdat='" + order.getsohcreatedat() + "' and deviceid='" + order.getsohdeviceid() + "'";
                logger.log(Level.INFO, "ordqry:" + orderQry);
                ResultSet rsOrdRec = DatabaseUtil.getResultSet(con, orderQry);
                if (rsOrdRec.next()) {
                    DatabaseUtil.closeConnection(con);
                    return "-1";
                }
            } catch (Exception e) {
                logger.log(Level.INFO, "Exception while processing order qry", e);
                DatabaseUtil.closeConnection(con);
                throw new InternalServerErrorException(e);
            }
        }

        // For a multi-company order, the customer code comes from the master company's supermaster
        // table by multicompany code and this company's id. If no master company row exists,
        // customerCode stays empty and a new customer is created below.
        if (!"".equals(order.getsohmastercompany()) && order.getsohmastercompany() != null) {
            try {
                String cmpQry = "select convert(varchar,retail_outlet_id)+'_'+tran_year as cmpdetails from raymedi..companymast where isnull(ismaster,0)=1";
                ResultSet rsCmpRec = DatabaseUtil.getResultSet(con, cmpQry);

                if (rsCmpRec.next()) {
                    // The database name is a fixed prefix followed by the master company's
                    // retail_outlet_id and tran_year, joined by an underscore, which
                    // getcustomerCode then queries across databases.
                    String cmpString = "RAYMEDI" + rsCmpRec.getString("cmpdetails");
                    customerCode = this.getcustomerCode(con, cmpString, order.getsohmulticompanycode(), order.getcompid());
                }
                logger.log(Level.INFO, "ccode:" + customerCode);
            } catch (Exception e) {
                logger.log(Level.INFO, "Exception while processing my", e);
                DatabaseUtil.closeConnection(con);
                throw new InternalServerErrorException(e);
            }
        } else {
            customerCode = order.getccode();
        }

        // A null, empty or "0" customer code means the customer is unknown, so one is created from
        // the order's name, mobile, GST number, licence numbers and address.
        if (customerCode == null || "".equals(customerCode) || "0".equals(customerCode)) {
            logger.log(Level.INFO, "Inserting new customer :::::::: ");
            try {
                CallableStatement callableStatement = null;
                Statement statement = con.createStatement();
                try {
                    // Parameter 8 returns the new customer code. An empty code aborts the order
                    // with IllegalStateException, and a null one fails in toString. Both are
                    // reported as InternalServerErrorException by the catches below.
                    callableStatement = con.prepareCall("call create_customer(?,?,?,?,?,?,?,?)");
                    callableStatement.setObject(1, order.getcname());
                    callableStatement.setString(2, order.getcmobile());
                    callableStatement.setString(3, order.getCustomerGSTNumber());
                    callableStatement.setString(4, order.getCustomerDlNo1());
                    callableStatement.setString(5, order.getCustomerDlNo2());
                    callableStatement.setString(6, order.getcaddress());
                    callableStatement.registerOutParameter(7, Types.VARCHAR);
                    callableStatement.registerOutParameter(8, Types.VARCHAR);

                    callableStatement.execute();
                    callableStatement.getMoreResults();
                    customerCode = callableStatement.getObject(8).toString();
                    if ("".equals(customerCode.trim())) {
                        throw new IllegalStateException("Customer code not returned");
                    }
                } finally {
                    if (callableStatement != null) {
                        callableStatement.close();
                    }
                    statement.close();
                }
            } catch (SQLException se) {
                logger.log(Level.SEVERE, "SQL Exeception", se);
                DatabaseUtil.closeConnection(con);
                throw new InternalServerErrorException(se);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Exeception", e);
                DatabaseUtil.closeConnection(con);
                throw new InternalServerErrorException(e);
            }
        }

        // The number comes from the 9D row of seqno in the database named by compid, through a
        // connection getSONumber opens itself. billNo becomes INVNO on the header and lines, and
        // seqNo is copied into both.
        HashMap<String, Long> seqNoObject = this.getSONumber("9", "D", order.gettrdate(), order.getcompid(), order.getretailoutletid());

        soNumber = seqNoObject.get("billNo");
        Long seqno = seqNoObject.get("seqNo");

        String kotHdr = "insert into profomaheader(";
        kotHdr += "INVNO,";
        kotHdr += "InvDate,";
        kotHdr += "Itype,";
        kotHdr += "Amount,";
        kotHdr += "cdis,";
        kotHdr += "cdisamt,";
        kotHdr += "CCODE,";
        kotHdr += "DespatchDate,";
        kotHdr += "delivery_date,";
        kotHdr += "retail_outlet_id,";
        kotHdr += "STAMT,";
        kotHdr += "INV_IGST_AMT,";
        kotHdr += "INV_SGST_AMT,";
        kotHdr += "INV_CGST_AMT,";
        kotHdr += "INV_GST_CESS_AMT,";
        kotHdr += "Fromdate,";
        kotHdr += "Todate,";
        kotHdr += "remarks,";
        kotHdr += "chqdate,";
        kotHdr += "APPROVALREQD,";
        kotHdr += "loginid,";
        kotHdr += "OrderFrom,";
        kotHdr += "ts,";
        kotHdr += "refno,";
        kotHdr += "deviceid,";
        kotHdr += "createdat,";
        kotHdr += "Created_time,";
        kotHdr += "Synced_time,";
        kotHdr += "expirydate,";
        kotHdr += "seqno,";
        kotHdr += "ref,";
        kotHdr += "mfr,";
        kotHdr += "tax_calc_type";
        kotHdr += ")values(";

        billAmt = order.getamount();
        // The cash discount applies only when its percentage is positive. A supplied amount is
        // used as is and the bill amount stays the order amount. Otherwise the amount is computed,
        // rounded half-even to two places and subtracted: 1000 at 2.5% gives 25.00 and a bill
        // amount of 975.
        if (order.getsohcdis() > 0) {
            if (order.getsohcdisamt() > 0) {
                cdisAmt = order.getsohcdisamt();
            } else {
                cdisAmt = billAmt * (order.getsohcdis() / 100.0F);
                BigDecimal disAmt = new BigDecimal(cdisAmt).setScale(2, RoundingMode.HALF_EVEN);
                cdisAmt = disAmt.floatValue();

                billAmt = billAmt - cdisAmt;
            }
        }

        // The order date is the first ten characters of trdate, in yyyy-MM-dd form. A trdate
        // shorter than ten characters throws StringIndexOutOfBoundsException here.
        String tmpgetmkhdate = order.gettrdate().trim();
        tmpgetmkhdate = tmpgetmkhdate.substring(0, 10);
        String deliveryDate = tmpgetmkhdate;
        int deliveryDays = 0;
        // An explicit delivery date is cut to ten characters and used as is. Otherwise the
        // delivery day offset comes from mob_options, and an offset of 0 leaves delivery on the
        // order date.
        if (order.getDeliveryDate() != null && !"".equals(order.getDeliveryDate())) {
            deliveryDate = order.getDeliveryDate().trim().substring(0, 10);
        } else {
            try {
                String sqlqry1 = "select top 1 txtdeliverydaysfromindent from mob_options ";
                rsDbQry = DatabaseUtil.getResultSet(con, sqlqry1);
                if (rsDbQry.next()) {
                    deliveryDays = rsDbQry.getInt("txtdeliverydaysfromindent");
                }
                rsDbQry.close();

                // Calendar.add rolls into the next month or year as needed. Adding 5 days to the
                // 28th of a 30-day month gives the 3rd of the next month.
                if (deliveryDays > 0) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar c = Calendar.getInstance();
                    c.setTime(sdf.parse(tmpgetmkhdate));
                    c.add(Calendar.DATE, deliveryDays);  // number of days to add
                    deliveryDate = sdf.format(c.getTime());
                }

            } catch (Exception e) {
                logger.log(Level.INFO, "Exception while processing my", e);
                DatabaseUtil.closeConnection(con);
                throw new InternalServerErrorException(e);
            }
        }

        logger.log(Level.INFO, "deliveryDate1 :===={res============}:" + deliveryDate);

        // Synced_time is the application server's local clock, not the database's, formatted to
        // milliseconds.
        DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
        LocalDateTime now = LocalDateTime.now();

        String createdTime = order.getCreatedTime();
        // A null createdTime is later concatenated as the word null, which SQL reads as NULL. A
        // present value is quoted here.
        if (createdTime != null) {
            createdTime = "'" + createdTime + "'";
        }

        // Values must follow the column order in kotHdr. Adding or moving a column means changing
        // both lists at the same position.
        String kotHdrVal = soNumber + ",";
        kotHdrVal += "'" + tmpgetmkhdate + "',";
        kotHdrVal += "'D',";
        kotHdrVal += billAmt + ",";
        kotHdrVal += order.getsohcdis() + ",";
        kotHdrVal += cdisAmt + ",";
        kotHdrVal += "'" + customerCode + "',";
        // The order date is recomputed from trdate and reused for DespatchDate, Fromdate, Todate
        // and chqdate.
        tmpgetmkhdate = order.gettrdate().trim();
        tmpgetmkhdate = tmpgetmkhdate.substring(0, 10);
        kotHdrVal += "'" + tmpgetmkhdate + "',";
        kotHdrVal += "'" + deliveryDate + "',";
        kotHdrVal += "" + retailOutletId + ",";
        kotHdrVal += order.getTaxAmount() + ",";
        kotHdrVal += order.getIgstAmount() + ",";
        kotHdrVal += order.getSgstAmount() + ",";
        kotHdrVal += order.getCgstAmount() + ",";
        kotHdrVal += order.getCessAmount() + ",";
        kotHdrVal += "'" + tmpgetmkhdate + "',";
        kotHdrVal += "'" + tmpgetmkhdate + "',";
        // Apostrophes in remarks become backticks so the quoted literal stays intact. Null remarks
        // throw NullPointerException before the try block.
        kotHdrVal += "'" + order.getremarks().replace("'", "`") + "',";
        kotHdrVal += "'" + tmpgetmkhdate + "',";
        kotHdrVal += "0,";
        kotHdrVal += "'" + order.getrepid() + "',";
        kotHdrVal += "'MOBILE',";
        kotHdrVal += "'" + order.getts() + "',";
        kotHdrVal += order.getsohrefno() + ",";
        kotHdrVal += "'" + order.getsohdeviceid() + "',";
        kotHdrVal += "'" + order.getsohcreatedat() + "',";
        kotHdrVal += createdTime + ",";
        kotHdrVal += "'" + dtf.format(now) + "',";
        // The expiry date is computed in the database by GenerateOrderExpiry from the order type
        // and order date.
        kotHdrVal += "dbo.GenerateOrderExpiry('D', '" + tmpgetmkhdate + "'),";
        kotHdrVal += seqno + ",";
        kotHdrVal += "'',";
        // A manufacturer id of 0 is written as an empty string. Any other id is written quoted.
        if (order.getManufacturerId() == 0) {
            kotHdrVal += "'',";
        } else {
            kotHdrVal += "'" + order.getManufacturerId() + "',";
        }

        kotHdrVal += "'" + order.getIsGST() + "'";
        kotHdrVal += ")";

        try {
            // From here everything is queued in one batch, so the header, visit link and lines
            // commit or roll back together.
            con.setAutoCommit(false);
            Statement stmt = con.createStatement();

            stmt.addBatch(kotHdr + kotHdrVal);
            logger.log(Level.INFO, "HDRQUERY :===={res============}:" + kotHdr + kotHdrVal);
            // A positive visit id links the order to the visit in so_info, with the visit id
            // written as sotype.
            if (order.getvisitid() > 0) {
                OrdHdr = "insert into so_info(";
                OrdHdr += "repid,";
                OrdHdr += "custcode,";
                OrdHdr += "sodate,";
                OrdHdr += "soid,";
                OrdHdr += "sotype";
                OrdHdr += ")values(";

                OrdHdrVal = "'" + order.getrepid() + "',";
                OrdHdrVal += "'" + customerCode + "',";
                OrdHdrVal += "'" + order.gettrdate().trim() + "',";
                OrdHdrVal += "'" + soNumber + "',";
                OrdHdrVal += "'" + order.getvisitid() + "'";
                OrdHdrVal += ")";
                stmt.addBatch(OrdHdr + OrdHdrVal);
            }

            List<OrderProductList> orderProductLists = order.getOrderProductList();
            logger.log(Level.INFO, "startdetails :===={res============}:" + orderProductLists.size());

            // Each product line becomes one profoma row. An empty list still saves the header,
            // with no lines.
            for (int i = 0; i < orderProductLists.size(); i++) {
                OrderProductList prod = orderProductLists.get(i);
                String ordProdFldNameList = "";

                ordProdFldNameList = "insert into profoma(";
                ordProdFldNameList += "INVNO,";
                ordProdFldNameList += "ITYPE,";
                ordProdFldNameList += "IDATE,";
                ordProdFldNameList += "PCODE,";
                ordProdFldNameList += "CCODE,";
                ordProdFldNameList += "BATCH,";
                ordProdFldNameList += "PACK,";
                ordProdFldNameList += "ED,";
                ordProdFldNameList += "QTY,";
                ordProdFldNameList += "FQTY,";
                ordProdFldNameList += "RATE,";
                ordProdFldNameList += "AMT,";
                ordProdFldNameList += "PDIS,";
                ordProdFldNameList += "PDISAMT,";
                ordProdFldNameList += "PDISPERLT,";
                ordProdFldNameList += "TAX,";
                ordProdFldNameList += "STAMT,";
                ordProdFldNameList += "CSTAMT,";
                ordProdFldNameList += "CSTTAX,";
                ordProdFldNameList += "ITEM_CGST_AMT,";
                ordProdFldNameList += "ITEM_SGST_AMT,";
                ordProdFldNameList += "ITEM_IGST_AMT,";
                ordProdFldNameList += "ITEM_GST_CESS_AMT,";
                ordProdFldNameList += "SNO,";
                ordProdFldNameList += "PackCode,";
                ordProdFldNameList += "status,";
                ordProdFldNameList += "delivery_date,";
                ordProdFldNameList += "retail_outlet_id,";
                ordProdFldNameList += "retailer_stock,";
                ordProdFldNameList += "cdis,";
                ordProdFldNameList += "cdisamt,";
                ordProdFldNameList += "volumeperunit,";
                ordProdFldNameList += "seqno,";
                ordProdFldNameList += "ts";
                ordProdFldNameList += ")values(";

                // retailOutletId is reused for each line's own outlet, so a line outlet of c7
                // gives 7. The header's outlet value was already built into its statement.
                retailOutletId = Integer.parseInt(prod.getretailoutletid().substring(1));

                tmpgetmkhdate = order.gettrdate().trim();
                tmpgetmkhdate = tmpgetmkhdate.substring(0, 10);
                String ordProdFldNameValue = "'" + soNumber + "'";
                ordProdFldNameValue += ",'D'";
                ordProdFldNameValue += ",'" + tmpgetmkhdate + "'";
                ordProdFldNameValue += ",'" + prod.getsodpcode() + "'";
                ordProdFldNameValue += ",'" + customerCode + "'";
                ordProdFldNameValue += ",'.'";
                ordProdFldNameValue += ",'" + prod.getsodpack() + "'";
                ordProdFldNameValue += ",''," + prod.getsodqty();
                ordProdFldNameValue += "," + prod.getsodfqty();
                ordProdFldNameValue += "," + prod.getsodrate();
                ordProdFldNameValue += "," + prod.getsodamount();
                ordProdFldNameValue += "," + prod.getsodpdis();
                ordProdFldNameValue += "," + prod.getsodpdisamt();
                ordProdFldNameValue += "," + prod.getsodpdisperlt();
                ordProdFldNameValue += "," + prod.getTaxCode();
                ordProdFldNameValue += "," + prod.getTaxAmount();
                ordProdFldNameValue += ",0,0";
                ordProdFldNameValue += "," + prod.getCgstAmount();
                ordProdFldNameValue += "," + prod.getSgstAmount();
                ordProdFldNameValue += "," + prod.getIgstAmount();
                ordProdFldNameValue += "," + prod.getCessAmount();
                ordProdFldNameValue += "," + prod.getsodsno();
                ordProdFldNameValue += "," + prod.getsodpackcode();
                ordProdFldNameValue += ",2";
                ordProdFldNameValue += ",'" + tmpgetmkhdate + "'";
                ordProdFldNameValue += "," + retailOutletId;
                ordProdFldNameValue += "," + prod.getRetailerStock();
                ordProdFldNameValue += ",'" + prod.getCashDiscountPercentage() + "'";
                ordProdFldNameValue += ",'" + prod.getCashDiscountAmount() + "'";
                ordProdFldNameValue += ",'" + prod.getsodvolperunit() + "'";
                ordProdFldNameValue += "," + seqno;
                ordProdFldNameValue += ",'" + prod.getts() + "'";
                ordProdFldNameValue += ")";

                logger.log(Level.INFO, "hDRDTL :===={res============}:" + ordProdFldNameList + ordProdFldNameValue);
                stmt.addBatch(ordProdFldNameList + ordProdFldNameValue);

                // The customer's no-order remark is cleared inside the loop, so the update is
                // queued once per line and not at all for an order without lines.
                updateRemarks = "update acmas set Mob_NoOrdrRmks='' where code=" + customerCode;
                stmt.addBatch(updateRemarks);
            }
            stmt.executeBatch();

            con.commit();

            logger.log(Level.INFO, "sohautobill :" + order.getsohautobill());
            // The notice carries the database catalog, an application tag and the order number,
            // and goes to localhost on the order's port. It runs after the commit, so if it
            // throws, the order is already saved. The rollback in the catch then has nothing
            // pending, and the caller still receives InternalServerErrorException.
            if (order.getsohautobill() == 1) {
                String appname = "EARNSMART";
                String DbNamestr = null;

                DbNamestr = con.getCatalog();
                CommonFunction.notifyProduct(DbNamestr + "," + appname + "," + soNumber, "localhost", order.getportid());
            }
        } catch (Exception e) {
            try {
                con.rollback();
            } catch (Exception ex) {
                logger.log(Level.INFO, "Exception while processing my", ex);
            }
            soNumber = 0;
            throw new InternalServerErrorException(e);
        } finally {
            try {
                if (rsDbQry != null) {
                    rsDbQry.close();
                    rsDbQry = null;
                }
            } catch (Exception se) {
                logger.log(Level.SEVERE, "Exception ", se);
                throw new InternalServerErrorException(se);
            } finally {
                // The nested finally releases the connection even when closing the leftover result
                // set fails.
                DatabaseUtil.closeConnection(con);
            }
        }
        logger.log(Level.INFO, "res :===={res============}:" + String.valueOf(soNumber));
        return String.valueOf(soNumber);
    }

    /**
     * Takes the next order number and the next shared sequence number from the seqno table of the
     * database named by compid, and returns them under the keys billNo and seqNo. Being static
     * synchronized, it lets only one call at a time run in this JVM. The lock does not extend to
     * other processes using the same database.
     */
    private static synchronized HashMap<String, Long> getSONumber(String itype, String serial, String ordDate, String compid, int ordRetailOutletId) {
        Connection con = null;
        long mskhId = 0;
        long mskhSeqno = 0;
        HashMap<String, Long> seqNumber = new HashMap<>();

        String tmporddate = ordDate.trim();
        logger.log(Level.INFO, "tmporddate :===={res============}:" + tmporddate);
        tmporddate = tmporddate.substring(0, 10);
        try {
            String cmpname = compid;
            if (!"".equals(cmpname) && cmpname != null) {
                con = ConnectionUtil.getConnection("jdbc/" + cmpname + "db");
            } else {
                con = ConnectionUtil.getConnection();
            }

            boolean newrecord = true;
            // The lookup key joins itype and serial, so "9" and "D" give "9D". It is matched
            // against the trimmed TYPE followed by SNO.
            String serialno = itype + serial;
            String checkRecQry = "SELECT BILLNO,seqno FROM SEQNO WHERE LTRIM(RTRIM(TYPE))+SNO = '" + serialno + "'";
            ResultSet rsChkRec = null;
            logger.log(Level.INFO, "Qrycon:{0}:" + con);
            logger.log(Level.INFO, "Qry:{0}:" + checkRecQry);
            rsChkRec = DatabaseUtil.getResultSet(con, checkRecQry);
            // For an existing row, the next bill number is its billno plus one, and the next
            // sequence number is the largest seqno among types other than V plus one. billno 41
            // with a maximum seqno of 300 gives 42 and 301.
            while (rsChkRec.next()) {
                String seqnoQuery = "SELECT max(seqno) seqno FROM SEQNO WHERE type <> 'V'";
                ResultSet rsSeqno = null;
                rsSeqno = DatabaseUtil.getResultSet(con, seqnoQuery);
                mskhId = rsChkRec.getLong("billno");

                if (rsSeqno.next()) {
                    mskhSeqno = rsSeqno.getLong("seqno");
                }
                mskhId += 1;
                mskhSeqno += 1;
                newrecord = false;
                rsSeqno.close();
            }
            rsChkRec.close();

            // For a new serial, the bill number continues from the highest INVNO already saved for
            // that type. max over an empty table returns one NULL row, which getLong reads as 0,
            // so the first number is 1.
            if (newrecord) {
                // billno
                mskhId = 0;
                mskhId = mskhId + 1;
                String MaxsoNoQry = " select max(INVNO) invno from profoma where itype='" + serial + "'";
                ResultSet rsMaxsoId = null;
                rsMaxsoId = DatabaseUtil.getResultSet(con, MaxsoNoQry);
                while (rsMaxsoId.next()) {
                    mskhId = rsMaxsoId.getLong("invno");
                    mskhId += 1;
                }
                rsMaxsoId.close();

                //seqno
                String maxIdQry = "select max(seqno) seqno from seqno where type <> 'V'";
                ResultSet rsMaxId = null;
                rsMaxId = DatabaseUtil.getResultSet(con, maxIdQry);
                // max returns a single row; an empty table gives 0 here, so the sequence starts at
                // 1.
                while (rsMaxId.next()) {
                    mskhSeqno = rsMaxId.getLong("seqno");
                }
                rsMaxId.close();
                mskhSeqno = mskhSeqno + 1;
            }

            // A new serial gets its own seqno row with billno and tempinvno equal to the number
            // just chosen. An existing serial has both advanced in place.
            if (newrecord) {
                String insertFld = "insert into seqno (";
                insertFld += "[sno]";
                insertFld += ",[billno]";
                insertFld += ",[type]";
                insertFld += ",[seqno]";
                insertFld += ",[tempinvno]";
                insertFld += ",[ts]";
                insertFld += ",[BookNo]";
                insertFld += ",[Sl_No]";
                insertFld += ") values(";

                String insertVlue = "'" + serial + "'";
                insertVlue += "," + mskhId;
                insertVlue += "," + itype;
                insertVlue += "," + mskhSeqno;
                insertVlue += "," + mskhId;
                insertVlue += ",getdate()";
                insertVlue += ",0";
                insertVlue += ",0)";

                DatabaseUtil.executeQuery(con, insertFld + insertVlue);
            } else {
                String updateValue = "update seqno ";
                updateValue += " set [billno]= " + mskhId;
                updateValue += ",[tempinvno]= " + mskhId;
                updateValue += " where LTRIM(RTRIM(TYPE))+SNO = '" + serialno + "'";
                DatabaseUtil.executeQuery(con, updateValue);

                // Every row except type V receives the new seqno, so the next max(seqno) lookup
                // starts from this value for all types.
                String updateSeqNumber = "update seqno set seqno = " + mskhSeqno + " where type <> 'V'";
                DatabaseUtil.executeQuery(con, updateSeqNumber);
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception while processing my", e);
            mskhId = 0;
            throw new InternalServerErrorException(e);
        } finally {
            DatabaseUtil.closeConnection(con);
        }
        // On failure the method throws before this point, so callers receive either both numbers
        // or an exception.
        seqNumber.put("seqNo", mskhSeqno);
        seqNumber.put("billNo", mskhId);
        return seqNumber;
    }

    /**
     * Reads the customer code mapped to a multicompany code and company id from the supermaster
     * table of the named database. Returns an empty string when nothing matches, and leaves the
     * caller's connection open.
     */
    private String getcustomerCode(Connection con, String masterCompany, String multicompanyCode, String cmpId) {
        String customerCode = "";

        try {
            String customerCodeStr = "select code from " + masterCompany + "..supermaster where mcode='" + multicompanyCode + "' and compcode='" + cmpId + "'";
            logger.log(Level.INFO, "E:" + customerCodeStr);
            ResultSet rsCustCode = DatabaseUtil.getResultSet(con, customerCodeStr);
            if (rsCustCode.next()) {
                customerCode = rsCustCode.getString("code");
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception while processing my", e);
            customerCode = "";
            throw new InternalServerErrorException(e);
        }
        return customerCode;
    }

    /**
     * Opens the company database and hands the record to CommonFunction.insertOrderInfo with the
     * tag "DE", returning whatever that helper returns. Failures are logged and rethrown.
     */
    public String insertOrderInfo(String cmpname, OrderInfoList orderinfo) {
        Connection con = null;
        String output = "-1";
        try {
            con = ConnectionUtil.getConnection("jdbc/" + cmpname + "db");

            output = CommonFunction.insertOrderInfo(con, orderinfo, "DE");

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while order info qty");
            throw new InternalServerErrorException(e);
        } finally {
            DatabaseUtil.closeConnection(con);
        }
        return output;
    }

    /**
     * Same pattern as insertOrderInfo, delegating to CommonFunction.insertOrderInfo_Qty without a
     * tag.
     */
    public String insertOrderInfo_Qty(String cmpname, OrderInfoList orderinfo) {
        Connection con = null;
        String output = "-1";
        try {
            con = ConnectionUtil.getConnection("jdbc/" + cmpname + "db");

            output = CommonFunction.insertOrderInfo_Qty(con, orderinfo);

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while order info qty");
            throw new InternalServerErrorException(e);
        } finally {
            DatabaseUtil.closeConnection(con);
        }
        return output;
    }

    /**
     * Lists order lines against supply from QrySalesOrderVsSupply_Det, with ordered and supplied
     * quantities per product. An order number outranks a customer code. Product, type and date
     * filters are optional, and a row range applies only when both from and to are positive.
     */
    public LinkedHashMap<String, OrderStatusDetails> loadOrdDetailsMap(LinkedHashMap<String, OrderStatusDetails> store, String cmpname, String fromDate, String toDate, String itype, String ccode, long ordno, long from, long to, String pcode) {
        Connection con = null;
        ResultSet rs = null;
        String outqry = "";
        String cmpcode = "";
        try {
            if (!"".equals(cmpname) && cmpname != null) {
                con = ConnectionUtil.getConnection("jdbc/" + cmpname + "db");
                cmpcode = cmpname.replace("trac", "");
                cmpcode = cmpcode.substring(1);
            } else {
                con = ConnectionUtil.getConnection();
                cmpcode = "1";
            }

            // Row numbers follow order number, then line number, so a from-to range pages through
            // lines in that order.
            outqry = " select row_number() OVER (ORDER BY so_no,sno) AS rownum,* from QrySalesOrderVsSupply_Det where 1=1 ";
            if (ordno > 0) {
                outqry += " and so_no=" + ordno;
            } else if (!"".equals(ccode) && ccode != null) {
                outqry += " and cuscode='" + ccode + "'";
            }

            if (!"".equals(pcode) && pcode != null) {
                outqry += " and pcode='" + pcode + "'";
            }

            if (!"".equals(itype) && itype != null) {
                outqry += " and itype='" + itype + "'";
            }

            // The date range is added only when both dates are present. With one missing, no date
            // condition applies.
            if (!"".equals(fromDate) && fromDate != null && !"".equals(toDate) && toDate != null) {
                outqry += " and so_date between '" + fromDate + "' and '" + toDate + "' ";
            }

            if (from > 0 && to > 0) {
                outqry = " select * from (" + outqry + ") a ";
                outqry += " WHERE A.rownum BETWEEN (" + from + ") AND (" + to + ") ";
            }
            System.out.println("\n the Query is:====" + outqry);
            rs = DatabaseUtil.getResultSet(con, outqry);
            while (rs.next()) {
                OrderStatusDetails OrdDetails = new OrderStatusDetails();

                OrdDetails.setordno(rs.getString("so_no"));
                OrdDetails.setorddate(rs.getString("so_date"));
                // Line rows carry no amount here; the order amount is set to zero for each of
                // them.
                OrdDetails.setordamount(0f);
                OrdDetails.setccode(rs.getString("cuscode"));
                OrdDetails.setstatus(rs.getString("status"));
                OrdDetails.setpcode(rs.getString("pcode"));
                OrdDetails.setpname(rs.getString("product_fullname"));
                OrdDetails.setbatch(rs.getString("batch"));
                OrdDetails.setpacking(rs.getString("packing"));
                OrdDetails.setordqty(rs.getFloat("orderqty"));
                OrdDetails.setordfqty(rs.getFloat("orderfqty"));
                OrdDetails.setsupqty(rs.getFloat("supplyqty"));
                OrdDetails.setsupfqty(rs.getFloat("supplyfqty"));
                OrdDetails.setordsno(rs.getInt("sno"));
                OrdDetails.setrefno(rs.getString("refno"));
                OrdDetails.setrefdate(rs.getString("refdate"));
                OrdDetails.setOrderVolume(rs.getDouble("order_volume"));

                // Entries are keyed by line sno. A later row with the same sno, from another
                // order, replaces the earlier one.
                store.put(String.valueOf(OrdDetails.getordsno()), OrdDetails);
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception while processing my", e);
            throw new InternalServerErrorException(e);
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception while processing my", ex);
                }
            }
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception while processing my", ex);
                }
            }
        }
        return store;
    }

    /**
     * Lists orders for a period from one of two views. With isvisitdet set, it reads
     * MOB_SO_REPORDER_SUM, one row per visit outcome. Otherwise it reads QrySalesOrderStatus, one
     * row per order with its supply status. Missing dates default to the current month so far, and
     * statusid narrows the outcome or status.
     */
    public LinkedHashMap<String, OrderStatusSummary> loadOrdSummaryMap(LinkedHashMap<String, OrderStatusSummary> store, String cmpname, String fromDate, String toDate, String itype, String ccode, long ordno, long from, long to, String repcode, int statusid, int isvisitdet) {
        Connection con = null;
        ResultSet rs = null;
        Calendar now = Calendar.getInstance();
        String outqry = "";
        String cmpcode = "";
        try {
            if (!"".equals(cmpname) && cmpname != null) {
                con = ConnectionUtil.getConnection("jdbc/" + cmpname + "db");
                cmpcode = cmpname.replace("trac", "");
                cmpcode = cmpcode.substring(1);
            } else {
                con = ConnectionUtil.getConnection();
                cmpcode = "1";
            }

            // Only null becomes "D". An empty itype stays empty, which later skips the type
            // filter.
            if (itype == null) {
                itype = "D";
            }
            int sMonth;
            // Calendar.MONTH is zero-based, hence the +1. Month and day are not zero-padded, so
            // the seventh day of the third month of year Y gives Y-3-01 to Y-3-7.
            sMonth = now.get(Calendar.MONTH) + 1;
            if (fromDate == null || "".equals(fromDate)) {
                fromDate = now.get(Calendar.YEAR) + "-" + sMonth + "-" + "01";
            }

            if (toDate == null || "".equals(toDate)) {
                toDate = now.get(Calendar.YEAR) + "-" + sMonth + "-" + now.get(Calendar.DAY_OF_MONTH);
            }

            // The visit view adds fixed columns (amount 0, type D, no items) so both forms expose
            // the columns read below.
            if (isvisitdet > 0) {
                outqry = " select row_number() OVER (ORDER BY cusname,ordertypes) AS rownum,*,0 as amount,'D' as itype,0 as noofitems,noOrderRemarks from MOB_SO_REPORDER_SUM where invdt between '" + fromDate + "' and '" + toDate + "' ";
            } else {
                outqry = " select row_number() OVER (ORDER BY cusname,invno) AS rownum,'' as noOrderRemarks,* from QrySalesOrderStatus where invdt between '" + fromDate + "' and '" + toDate + "' ";
            }

            // An order number outranks a rep, which outranks a customer, so only the first present
            // filter applies.
            if (ordno > 0) {
                outqry += " and invno=" + ordno;
            } else if (!"".equals(repcode) && repcode != null) {
                outqry += "  and repid='" + repcode + "'";
            } else if (!"".equals(ccode) && ccode != null) {
                outqry += " and ccode='" + ccode + "'";
            }

            // statusid 1 to 4 pick one visit outcome. Other values, 0 included, return every
            // outcome.
            if (isvisitdet > 0) {
                if (statusid == 1) {
                    outqry += " and ordertypes='Not Attented'";
                } else if (statusid == 2) {
                    outqry += " and ordertypes='Visit Order'";
                } else if (statusid == 3) {
                    outqry += " and ordertypes='Phone Order'";
                } else if (statusid == 4) {
                    outqry += " and ordertypes='No Order'";
                }
            } else {
                if (!"".equals(itype) && itype != null) {
                    outqry += " and itype='" + itype + "'";
                }

                // statusid 2 to 5 pick one order status. Other values, 1 included, return every
                // status.
                if (statusid == 2) {
                    outqry += " and status='Pending'";
                } else if (statusid == 3) {
                    outqry += " and status='Partial supply'";
                } else if (statusid == 4) {
                    outqry += " and status='Full supply'";
                } else if (statusid == 5) {
                    outqry += " and status='Deleted/Expired'";
                }
            }

            if (from > 0 && to > 0) {
                outqry = " select * from (" + outqry + ") a ";
                outqry += " WHERE A.rownum BETWEEN (" + from + ") AND (" + to + ") ";
            }

            System.out.println("\n the Query is:====" + outqry);
            System.out.println("\n con is:====" + con);

            rs = DatabaseUtil.getResultSet(con, outqry);
            while (rs.next()) {
                OrderStatusSummary OrdSummary = new OrderStatusSummary();

                OrdSummary.setordno(rs.getString("invno"));
                OrdSummary.setorddate(rs.getString("invdt"));
                OrdSummary.setccode(rs.getString("ccode"));

                OrdSummary.setcusname(rs.getString("cusname"));
                OrdSummary.setcusads(rs.getString("cusads"));
                OrdSummary.setordamount(rs.getDouble("amount"));
                OrdSummary.setorddtwithtime(rs.getString("invdtwithtime"));
                OrdSummary.setordtype(rs.getString("itype"));
                OrdSummary.setordnoofitems(rs.getInt("noofitems"));
                OrdSummary.setuniquerow(rs.getString("rownum"));
                OrdSummary.setorderRemarks(rs.getString("noOrderRemarks"));

                // Visit rows are keyed by their row number, and order rows by invno. Only order
                // rows read order_volume.
                if (isvisitdet > 0) {
                    OrdSummary.setstatus(rs.getString("ordertypes"));
                    store.put(String.valueOf(OrdSummary.getuniquerow()), OrdSummary);
                } else {
                    OrdSummary.setstatus(rs.getString("status"));
                    OrdSummary.setOrderVolume(rs.getDouble("order_volume"));
                    store.put(String.valueOf(OrdSummary.getordno()), OrdSummary);
                }

            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception while processing my", e);
            throw new InternalServerErrorException(e);
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception while processing my", ex);
                }
            }
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception while processing my", ex);
                }
            }
        }
        return store;

    }

    /**
     * For is_de 1, finds the bills in the adjusted list that have passed the employee's discount
     * payment days. These are bills with a cash discount still on record and no debit note raised
     * yet. It returns their reference numbers, the total of those discounts and their TSIDs as
     * "refs~amount~tsids", or "" when none qualify or is_de is not 1. The caller's connection is
     * closed at the end.
     */
    public String VerifyDN(Connection con1, int is_de, ProcessReceipt Rec1) {
        ResultSet rsnew = null;
        String sqlqry1 = "";
        String returnStr = "";
        long Duedaysfordisc = 0;
        String DBNoteRaiseBills = "";
        float DbNoteAmt = 0;
        String RefTsId = "";
        try {

            if (is_de == 1) {
                // The day limit is read per employee from options. A missing row or a value of 0
                // means no bill can qualify.
                sqlqry1 = "select optvalue from options where optname='TxtPayDaysForDiscBill' and userid='" + Rec1.getempid() + "'";
                rsnew = DatabaseUtil.getResultSet(con1, sqlqry1);
                if (rsnew.next()) {
                    Duedaysfordisc = rsnew.getInt("optvalue");
                    System.out.println("DueDays:" + Duedaysfordisc);
                }
                rsnew.close();
                List<BillDetails> billdet = new ArrayList<BillDetails>();
                BillDetails TempBillList = new BillDetails();

                if (Rec1.getadjustedbilldetails() != null) {
                    billdet = Rec1.getadjustedbilldetails();

                    System.out.println("size:" + billdet.size());
                    for (int i = 0; i < billdet.size(); i++) {
                        TempBillList = billdet.get(i);
                        // Lines with a negative adjusted amount are skipped. The others are
                        // checked against outstand by bill sequence number.
                        if (TempBillList.getactadjustedamount() >= 0) {
                            sqlqry1 = "select Datediff(day,Idate,getdate()) duedays,TSID,isnull(is_dbraise,0) as is_dbraise,isnull(cdisamt,0) as disamt from outstand where seqno=" + TempBillList.getbillseqno() + "";
                            rsnew = DatabaseUtil.getResultSet(con1, sqlqry1);
                            if (rsnew.next()) {
                                System.out.println("DueDays:" + Duedaysfordisc);
                                System.out.println("disc:" + rsnew.getFloat("disamt"));
                                // Example: with a limit of 30 days, bill A12 (45 days, discount
                                // 10.5, TSID 301) and bill A15 (60 days, discount 4.5, TSID 302)
                                // both qualify. The result is "A12,A15~15.0~301,302".
                                if (Duedaysfordisc > 0 && rsnew.getLong("duedays") > Duedaysfordisc && rsnew.getInt("is_dbraise") == 0 && rsnew.getFloat("disamt") > 0) {
                                    DBNoteRaiseBills = DBNoteRaiseBills + TempBillList.getbillrefno() + ",";
                                    DbNoteAmt = DbNoteAmt + rsnew.getFloat("disamt");
                                    RefTsId = RefTsId + rsnew.getLong("tsid") + ",";
                                    System.out.println("DbNoteAmt:" + DbNoteAmt);
                                }
                            }
                            rsnew.close();
                        }
                    }
                    // The trailing commas are removed from both lists before they are joined with
                    // ~.
                    if (DBNoteRaiseBills.equalsIgnoreCase("") || RefTsId.equalsIgnoreCase("")) {
                        returnStr = "";
                    } else {
                        DBNoteRaiseBills = DBNoteRaiseBills.substring(0, DBNoteRaiseBills.length() - 1);
                        RefTsId = RefTsId.substring(0, RefTsId.length() - 1);
                        returnStr = DBNoteRaiseBills + "~" + String.valueOf(DbNoteAmt) + "~" + RefTsId;
                        System.out.println("returnString:" + returnStr);
                    }
                } else {
                    returnStr = "";
                }

            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception while processing my", e);
            throw new InternalServerErrorException(e);
        } finally {
            // con1 belongs to the caller but is closed here, so it cannot be used after this call.
            DatabaseUtil.closeConnection(con1);
        }
        System.out.println("returnString1:" + returnStr);
        return String.valueOf(returnStr);
    }

    /**
     * Returns the next voucher number for a company. It reads the billno of seqno rows whose
     * trimmed type equals itype and adds one. The connection name is c followed by compid, so
     * compid 5 opens jdbc/c5db. Writes go to rows of type '7', with seqno written as 0.
     */
    public long getVouchNo(Character itype, int compid, int ordRetailOutletId) {
        Connection con = null;
        long mskhId = 0;
        long mskhSeqno = 0;
        String cmpstr = "";
        try {

            cmpstr = "c" + compid;
            if (!"".equals(cmpstr) && cmpstr != null) {
                con = ConnectionUtil.getConnection("jdbc/" + cmpstr + "db");
            } else {
                con = ConnectionUtil.getConnection();
            }

            boolean newrecord = true;
            // itype is a Character, so it is inserted as a single character inside the quotes.
            // With several matching rows, the last one read wins.
            String checkRecQry = "SELECT BILLNO FROM SEQNO WHERE LTRIM(RTRIM(TYPE))= '" + itype + "'";
            ResultSet rsChkRec = null;
            System.out.println("Qry:" + checkRecQry);
            rsChkRec = DatabaseUtil.getResultSet(con, checkRecQry);
            while (rsChkRec.next()) {
                mskhId = rsChkRec.getLong("billno");
                mskhId += 1;
                newrecord = false;
            }
            rsChkRec.close();

            // With no matching row, mskhId is still 0 here and the first number becomes 1.
            if (mskhId == 0) {
                mskhId = 1;
            }
            mskhSeqno = 0;

            // With no existing row, one of type '7' is inserted with billno and tempinvno equal to
            // the number. Otherwise the type '7' row is updated to it; billno 14 gives 15.
            if (newrecord) {
                String insertFld = "insert into seqno (";
                insertFld += "[sno]";
                insertFld += ",[billno]";
                insertFld += ",[type]";
                insertFld += ",[seqno]";
                insertFld += ",[tempinvno]";
                insertFld += ",[ts]";
                insertFld += ",[BookNo]";
                insertFld += ",[Sl_No]";
                insertFld += ") values(";

                String insertVlue = "0";
                insertVlue += "," + mskhId;
                insertVlue += ",'7'," + mskhSeqno;
                insertVlue += "," + mskhId;
                insertVlue += ",getdate()";
                insertVlue += ",0";
                insertVlue += ",0)";

                System.out.println("snoqry:" + insertFld + insertVlue);
                DatabaseUtil.executeQuery(con, insertFld + insertVlue);
            } else {
                String updateValue = "update seqno ";
                updateValue += " set [billno]= " + mskhId;
                updateValue += ",[tempinvno]= " + mskhId;
                updateValue += ",[seqno]= " + mskhSeqno;
                updateValue += " where LTRIM(RTRIM(TYPE))= '7'";
                System.out.println("update:" + updateValue);
                DatabaseUtil.executeQuery(con, updateValue);
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception while processing my", e);
            mskhId = 0;
            throw new InternalServerErrorException(e);
        } finally {
            DatabaseUtil.closeConnection(con);
        }
        return mskhId;
    }

    /**
     * Counts the active products, how many distinct ones the rep sold this month to date, and the
     * difference. With 500 active products and 120 sold, the unordered count is 380. The single
     * result is stored under the rep id.
     */
    public LinkedHashMap<String, productAnalytics> loadproductAnalytics(LinkedHashMap<String, productAnalytics> store, String trdate, String cmpname, String repid) {
        Connection con = null;
        ResultSet rs = null;
        try {
            if (!"".equals(cmpname) && cmpname != null) {
                con = ConnectionUtil.getConnection("jdbc/" + cmpname + "db");
            } else {
                con = ConnectionUtil.getConnection();
            }

            CommonFunction comfun = new CommonFunction();
            String thisMonthFilter = comfun.getToDateFilter(1);
            String lastMonthFilter = comfun.getToDateFilter(0);
            logger.log(Level.INFO, "thisMonthFilter:" + thisMonthFilter);
            logger.log(Level.INFO, "lastMonthFilter:" + lastMonthFilter);

            // The ordered count is a scalar subquery. A rep with no sales yields NULL there, which
            // isnull turns into 0.
            String qryStr = " select totalcount,ordered,totalcount-ordered as unordered from ";
            qryStr += " (select count(pcode) totalcount, isnull((select count(distinct item_code) from fact_sales_product  where rep_code='" + repid + "'";
            qryStr += " and " + thisMonthFilter + "),0) as ordered from promas where is_active=1) as promasSummary";

            logger.log(Level.INFO, "qryStr:" + qryStr);

            productAnalytics productAnalytic = new productAnalytics();
            rs = DatabaseUtil.getResultSet(con, qryStr);
            while (rs.next()) {
                productAnalytic.setrepCode(repid);
                productAnalytic.settotalProducts(rs.getLong("totalcount"));
                productAnalytic.setordered(rs.getLong("ordered"));
                productAnalytic.setunOrdered(rs.getLong("unordered"));
                store.put(String.valueOf(repid), productAnalytic);
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception while processing my", e);
            throw new InternalServerErrorException(e);
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception while processing my", ex);
                }
            }
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception while processing my", ex);
                }
            }
        }
        return store;
    }

    /**
     * Lists up to 20 active products with this rep's month-to-date sales against an average per
     * rep, and marks each as High or Low. Optional filters cover ABC category, a name or code
     * filter, whether the rep ordered the product, and the High/Low status. Entries are keyed by
     * product code.
     */
    public LinkedHashMap<String, productPerformances> loadproductPerformances(LinkedHashMap<String, productPerformances> store, String trdate, String cmpname, String repid, String category, String status, String prodfilter, String orderStatus) {
        Connection con = null;
        ResultSet rs = null;

        try {
            if (!"".equals(cmpname) && cmpname != null) {
                con = ConnectionUtil.getConnection("jdbc/" + cmpname + "db");
            } else {
                con = ConnectionUtil.getConnection();
            }

            CommonFunction comfun = new CommonFunction();
            String thisMonthFilter = comfun.getToDateFilter(1);
            String lastMonthFilter = comfun.getToDateFilter(0);
            logger.log(Level.INFO, "thisMonthFilter:" + thisMonthFilter);
            logger.log(Level.INFO, "lastMonthFilter:" + lastMonthFilter);

            String baseQry = "", condQry = "";
            baseQry = "(select p.pcode as item_code,p.name as item_name,p.pack as item_packing,sum(a.tran_amt) sales,";
            // The average divides the product's month-to-date total across all reps by the number
            // of reps with allow set. A total of 9000 with 3 allowed reps gives 3000.
            baseQry += "\t(select sum(tran_amt)/(select count(rcode) from rep where allow=1) from fact_sales_product where " + thisMonthFilter + "";
            baseQry += " and item_code=a.item_code) as avgsales, abc_group category ";
            // The left joins keep every active product. Products the rep did not sell get NULL
            // sales, and categories missing from mob_abc come back as NULL.
            baseQry += " from promas p left join mob_abc b on p.pcode=b.item_code left join fact_sales_product a on p.pcode=a.item_code and  " + thisMonthFilter + " and rep_code='" + repid + "' where p.is_active=1 ";

            if (!"".equals(category) && category != null && !category.equals("all")) {
                condQry = "  and abc_group='" + category + "'";
            }

            if (!"".equals(prodfilter) && prodfilter != null) {
                prodfilter = prodfilter.replace(",", " ");
                boolean isNumberFilter = comfun.isNumber(prodfilter);
                logger.log(Level.INFO, "isNumberFilter:" + isNumberFilter);
                if (!isNumberFilter) {
                    condQry += "  and p.name like '%" + prodfilter + "%'";
                } else {
                    condQry += "  and p.pcode like '%" + prodfilter + "%'";
                }

            }

            baseQry += condQry;
            // The grouped rows become the derived table analytics. Its where 1=1 lets the later
            // filters start with and.
            baseQry += " group by a.item_code,p.pcode,abc_group,p.name,p.pack) as analytics where 1=1";

            // "ordered" keeps products with sales above zero and "unordered" those with none.
            // Other values add no filter.
            if (!"".equals(orderStatus) && orderStatus != null) {
                if (orderStatus.equals("ordered")) {
                    baseQry += " and isnull(sales,0)>0 ";
                } else if (orderStatus.equals("unordered")) {
                    baseQry += " and isnull(sales,0)=0 ";
                }
            }

            // High means sales at or above the average: 3500 against 3000 is High, and 0 against 0
            // is also High.
            String qryStr = " select top 20 item_code,item_name,item_packing,isnull(sales,0) sales,isnull(avgsales,0) avgsales,category,case when isnull(sales,0)>=isnull(avgsales,0) then 'High' else 'Low' end as status from " + baseQry + "";

            // These conditions land after the derived table's where clause, so they filter the
            // same rows the status column describes.
            if (!"".equals(status) && status != null) {
                if (status.equals("high")) {
                    qryStr += " and isnull(sales,0)>=isnull(avgsales,0)";
                } else if (status.equals("low")) {
                    qryStr += " and isnull(sales,0)<isnull(avgsales,0)";
                }
            }

            logger.log(Level.INFO, "qrystr:" + qryStr);

            rs = DatabaseUtil.getResultSet(con, qryStr);
            while (rs.next()) {
                productPerformances productPerformance = new productPerformances();
                productPerformance.setproductCode(rs.getString("item_code"));
                productPerformance.setproductName(rs.getString("item_name"));
                productPerformance.setproductPacking(rs.getString("item_packing"));
                productPerformance.setcategory(rs.getString("category"));
                productPerformance.setthisMonthAvgSales(rs.getFloat("avgsales"));
                productPerformance.setthisMonthMySales(rs.getFloat("sales"));
                productPerformance.setstatus(rs.getString("status"));

                store.put(String.valueOf(productPerformance.getproductCode()), productPerformance);
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception while processing my", e);
            throw new InternalServerErrorException(e);
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception while processing my", ex);
                }
            }
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception while processing my", ex);
                }
            }
        }
        return store;
    }

    /**
     * Loads products through the query built by getProductQry, with an empty flag and deviceid.
     * The query therefore reads the table temp_table currently names, which must already exist
     * from an earlier call with flag "count". Entries are keyed by product code.
     */
    public LinkedHashMap<String, PromasList> loadProductMap(LinkedHashMap<String, PromasList> store, String mfrcode, String supcode, String pcode, String prodfilter, String cmpname, int chkstock, int allrecords, String timestamp, String prodcollcode, int page, String type) {
        Connection con = null;
        ResultSet rs = null;
        try {
            if (!"".equals(cmpname) && cmpname != null) {
                con = ConnectionUtil.getConnection("jdbc/" + cmpname + "db");
            } else {
                con = ConnectionUtil.getConnection();
            }

            String timestampField = "";
            if (type != null && !"master".equalsIgnoreCase(type)) {
                timestampField = "pdtstamp";
            } else {
                timestampField = "pstamp";
            }

            String prodqry = getProductQry(mfrcode, supcode, pcode, prodfilter, cmpname, chkstock, allrecords, timestamp, prodcollcode, page, "", "");
            logger.log(Level.INFO, "query :===={1111111110}:" + prodqry);
            rs = DatabaseUtil.getResultSet(con, prodqry);
            while (rs.next()) {
                PromasList prod = new PromasList();
                prod.setProdName(rs.getString("name"));
                prod.setPack(rs.getString("pack"));
                prod.setProdfullName(rs.getString("fullname"));
                prod.setMfr(rs.getString("mfr"));
                prod.settotStock(rs.getFloat("totstock"));
                prod.setStockQty(rs.getFloat("stockqty"));
                prod.setStockFqty(rs.getFloat("stockfqty"));
                prod.setPrate(rs.getFloat("prate"));
                prod.setSrate(rs.getFloat("srate"));
                prod.setMrp(rs.getFloat("mrp"));
                prod.setProdCode(rs.getString("pcode"));
                prod.setMfrCode(rs.getString("mfrcode"));
                prod.setSupCode(rs.getString("supcode"));
                // Prefixing a char makes the company code a string like "c5", matching the
                // customer and company codes.
                prod.setcompcode('c' + rs.getString("compcode"));
                prod.setisoffer(rs.getInt("isoffer"));
                prod.setisactive(rs.getInt("isactive"));
                prod.setoffer1qty(rs.getFloat("offer1qty"));
                prod.setoffer1fqty(rs.getFloat("offer1fqty"));
                prod.setdrugname(rs.getString("drugname"));
                prod.setaliascode(rs.getString("aliascode"));

                store.put(String.valueOf(prod.getProdCode()), prod);
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception while processing my", e);
            throw new InternalServerErrorException(e);
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception while processing my", ex);
                }
            }
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception while processing my", ex);
                }
            }
        }

        return store;
    }

    /**
     * Builds the paged product query over a per-device copy of mob_so_itemlist. With flag "count"
     * it also drops and recreates that copy right away, before returning the text. Rows are
     * numbered by pstamp, filtered by change stamp, manufacturer, supplier, product code, name
     * prefix or a code list and stock, and cut to a page.
     */
    public String getProductQry(String mfrcode, String supcode, String pcode, String prodfilter, String cmpname, int chkstock, int allrecords, String timestamp, String prodcollcode, int page, String flag, String deviceid) {
        Connection con = null;
        String returnString = "";
        String limitStr = "";
        String timestampField = "";
        Statement stmt = null;
        // Characters other than letters, digits and underscore are removed from deviceid:
        // "ab-12:x" names the table mob_so_itemlist_ab12x.
        if (deviceid != null && !"".equals(deviceid)) {
            temp_table = "mob_so_itemlist_" + deviceid.replaceAll("[^A-Za-z0-9_]", "");
        }
        // The copy is dropped only if an object of that name exists and is a table. SELECT INTO
        // then creates it anew with the current rows of mob_so_itemlist.
        String dropqry = "IF OBJECT_ID('" + temp_table + "') IS NOT NULL And OBJECTPROPERTY(OBJECT_ID('" + temp_table + "'), 'IsTable') = 1 DROP TABLE " + temp_table;
        String createqry = "select *into " + temp_table + " from mob_so_itemlist";
        logger.log(Level.INFO, "***********************" + createqry);
        try {
            if (!"".equals(cmpname) && cmpname != null) {
                con = ConnectionUtil.getConnection("jdbc/" + cmpname + "db");
            } else {
                con = ConnectionUtil.getConnection();
            }
            // Only the "count" flag touches the table. Other flags build text against whatever
            // copy already exists.
            if ("count".equals(flag)) {
                stmt = con.createStatement();
                stmt.executeUpdate(dropqry);
                stmt.executeUpdate(createqry);
            }

            timestampField = "pstamp";

            // Numbering by pstamp makes pages follow change order, so paging through the
            // incremental load proceeds from older changes to newer.
            String prodqry = " select row_number() OVER (ORDER BY " + timestampField + ") AS RN, * from " + temp_table + " where 1=1 ";

            if (timestamp != null) {
                prodqry += " and (" + timestampField + "+cast(0 as bigint) > " + timestamp + ") ";
            }
            if (!"".equals(mfrcode) && mfrcode != null) {
                prodqry += "  and mfrcode=" + mfrcode;
            }
            if (!"".equals(supcode) && supcode != null) {
                prodqry += "  and supcode =" + supcode;
            }
            // A product code outranks a name prefix, which outranks the code list. prodcollcode is
            // placed inside IN as given, so it must be a comma-separated list.
            if (!"".equals(pcode) && pcode != null) {
                prodqry += "  and pcode=" + pcode;
            } else if (!"".equals(prodfilter) && prodfilter != null) {
                prodfilter = prodfilter.replace(",", " ");
                logger.log(Level.INFO, "the value of the prod list:===={0}:" + prodfilter);
                prodqry = prodqry + " and name like '" + prodfilter + "%'";
            } else if (!"".equals(prodcollcode) && prodcollcode != null) {
                prodqry += "  and pcode in (" + prodcollcode + ")";
            }

            // chkstock 1 keeps products with positive total stock.
            if (chkstock == 1) {
                prodqry += "  and totstock>0 ";
            }
            prodqry = " select * from (" + prodqry + ") a ";
            // Paging works as in getCustQry: allrecords 0 keeps rows 1 to 20, a positive page uses
            // CommonFunction.getPaginationLimit, and otherwise every row is kept.
            if (allrecords == 0) {
                limitStr = " WHERE A.RN BETWEEN 1 AND 20 ";
            } else {
                if (page > 0) {
                    CommonFunction comfun = new CommonFunction();
                    limitStr = comfun.getPaginationLimit(page);
                    logger.log(Level.INFO, "limitStr :===={0}:" + limitStr);
                }
            }
            prodqry += limitStr;
            returnString = prodqry;
            logger.log(Level.INFO, " QUERY  : {0}:" + prodqry);
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception while processing my", e);
            throw new InternalServerErrorException(e);
        } finally {
            DatabaseUtil.closeConnection(con);
        }
        return returnString;
    }

    /**
     * Loads the no-order remark options from Mob_NoorderRmks, sorted by text and keyed by remark
     * id. The status is the constant "1". An id or a text prefix narrows the list, with
     * apostrophes doubled in both.
     */
    public LinkedHashMap<String, RemarksList> loadBankMap(LinkedHashMap<String, RemarksList> store, String remarksid, String remarksfilter, String cmpname) {

        Connection con = null;
        ResultSet rs = null;
        try {
            if (!"".equals(cmpname) && cmpname != null) {
                con = ConnectionUtil.getConnection("jdbc/" + cmpname + "db");
            } else {
                con = ConnectionUtil.getConnection();
            }

            String remarksqry = " select rmks_id,rmks,retail_outlet_id compcode,'1' as status from Mob_NoorderRmks where 1=1 ";

            if (!"".equals(remarksid) && remarksid != null) {
                remarksqry += "  and rmks_id='" + remarksid.replace("'", "''") + "'";
            }

            if (!"".equals(remarksfilter) && remarksfilter != null) {
                remarksfilter = remarksfilter.replace(",", " ");
                remarksqry += " and rmks like '" + remarksfilter.replace("'", "''") + "%'";
            }
            remarksqry += " order by rmks";
            logger.log(Level.INFO, "\n Qry:===={0}:" + remarksqry);
            rs = DatabaseUtil.getResultSet(con, remarksqry);

            while (rs.next()) {
                RemarksList remarks = new RemarksList();
                remarks.setremarksId(rs.getInt("rmks_id"));
                remarks.setremarks(rs.getString("rmks"));
                remarks.setremarksCompcode(rs.getString("compcode"));
                remarks.setremarksStatus(rs.getString("status"));

                store.put(String.valueOf(remarks.getremarksId()), remarks);
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception while processing my", e);
            throw new InternalServerErrorException(e);
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception while processing my", ex);
                }
            }
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception while processing my", ex);
                }
            }
        }
        return store;
    }

    /**
     * Loads reps into store through CommonFunction.setRepDetails. lic_check 1 reads only code and
     * licence expiry. Any other value reads the full profile joined with login, options and
     * bill-serial data. A rep with no mob_options row has PROC_MOB_OPTIONS called for it before
     * the main query runs.
     */
    public LinkedHashMap<String, RepList> loadRepMap(LinkedHashMap<String, RepList> store, int repcode, String repname, String cmpname, int lic_check) {
        Connection con = null;
        ResultSet rs = null;
        try {

            if (!"".equals(cmpname) && cmpname != null) {
                con = ConnectionUtil.getConnection("jdbc/" + cmpname + "db");
            } else {
                con = ConnectionUtil.getConnection();
            }
            String repqry = "";
            String checkRepOption = "";
            if (lic_check == 1) {
                repqry = " select rcode,es_expdt from rep where 1=1 ";
            } else {
                // Only active employees with web access are listed. The invoice number offered is
                // the rep's bill-serial billno plus one, or 1 when no serial row exists, and
                // location_id is 10 when repGodownID is null.
                repqry = " select rcode,name,street,ads,place,phone,emp_id,rem_emp_userid,rem_emp_password,rem_role_id,rep.retail_outlet_id compcode,isnull(ChkDecimalQty,0) ChkDecimalQty,isnull(txtDeliveryDaysfromIndent,0) txtDeliveryDaysfromIndent,isnull(accessallcust,0) accessallcust,lastsyncdate,isnull(txtes_portid,0) txtes_portid,isnull(chkes_hidesetting,0) chkes_hidesetting,isnull(chkes_hidevisit,0) chkes_hidevisit,isnull(chkcustauth,0) chkcustauth,es_lic,es_expdt,isnull(allow,0) as allowBilling,isnull( bill_serial_code,'') as bill_serial_code ,isnull( s.billno,0) + 1 as bill_serial_invoice_number,isnull(repGodownID,10) as location_id from rep inner join rsm_employee_master on emp_id=rem_emp_id left join mob_options on emp_id=selname left join seqno s on s.sno=rep.bill_serial_code where isnull(webaccess,0)=1 and rem_active='A' ";
            }

            // A positive repcode outranks repname. Each also sets the companion query that counts
            // the rep's mob_options rows.
            if (repcode > 0) {
                repqry += "  and rcode=" + repcode;
                // The right join keeps the rep even with no mob_options rows. The count is then 0
                // and rep_code holds the rep's emp_id.
                checkRepOption = "select isnull(count(selname),0) rep_count, isnull(rep.emp_id,0) as rep_code from mob_options right join rep on rep.emp_id = mob_options.selname where rep.rcode = " + repcode + " group by rep.emp_id";
            } else if (repname != null) {
                repqry += "  and name='" + repname + "'";
                checkRepOption = "select isnull(count(selname),0) rep_count, isnull(rep.emp_id,0) as rep_code from mob_options right join rep on rep.emp_id = mob_options.selname where rep.name = '" + repname + "'  group by rep.emp_id";
            }

            logger.log(Level.INFO, "QRY :====== " + checkRepOption);
            rs = DatabaseUtil.getResultSet(con, checkRepOption);

            if (rs.next()) {
                // A count of 0 calls PROC_MOB_OPTIONS with 100 and the rep's emp_id. It runs
                // before the main query, so that query sees its effect.
                if (rs.getInt("rep_count") == 0) {
                    logger.log(Level.INFO, "Rep code :====== " + rs.getString("rep_code"));
                    CallableStatement cs = con.prepareCall("{call PROC_MOB_OPTIONS(?,?)}");
                    cs.setInt(1, 100);
                    cs.setString(2, rs.getString("rep_code"));
                    cs.executeUpdate();
                }
            }

            repqry += " order by name ";
            System.out.println("repqry:" + repqry);
            rs = DatabaseUtil.getResultSet(con, repqry);
            // lic_check is passed along, so the helper knows which column set the query returned.
            CommonFunction.setRepDetails(rs, store, lic_check);
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception while processing my", e);
            throw new InternalServerErrorException(e);
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception while processing my", ex);
                }
            }
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception while processing my", ex);
                }
            }
        }
        return store;
    }

    /**
     * A null outlet leaves out the outlet condition.
     */
    public RepList getRepFromDB(Connection con, String RepOtherId) {
        return getRepFromDB(con, RepOtherId, null);
    }

    /**
     * Finds a rep by name, optionally within an outlet, and copies the profile and licence fields.
     * A miss returns a rep with code "0" and an empty name instead of null. The caller's
     * connection stays open.
     */
    public RepList getRepFromDB(Connection con, String RepOtherId, String outletId) {
        ResultSet rs1 = null;
        RepList rep = new RepList();
        try {
            String selecthdr = "select rcode,name,street,ads,place,phone,emp_id,accessallcust,es_lic,es_expdt from rep where name='" + RepOtherId + "'";
            if (outletId != null) {
                selecthdr += " and retail_outlet_id=" + outletId;
            }
            rs1 = DatabaseUtil.getResultSet(con, selecthdr);
            if (rs1.next()) {
                rep.setrepname(rs1.getString("name"));
                rep.setrepcode(rs1.getString("rcode"));
                rep.setrepstreet(rs1.getString("street"));
                rep.setrepads(rs1.getString("ads"));
                rep.setrepplace(rs1.getString("place"));
                rep.setrepcell(rs1.getString("phone"));
                rep.setrepempid(rs1.getInt("emp_id"));
                rep.setaccessallcust(rs1.getInt("accessallcust"));
                rep.setes_lic(rs1.getInt("es_lic"));
                rep.setes_expdt(rs1.getString("es_expdt"));
            } else {
                rep.setrepcode("0");
                rep.setrepname("");
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception while processing my", e);
            throw new InternalServerErrorException(e);
        } finally {
            if (rs1 != null) {
                try {
                    rs1.close();
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception while processing my", ex);
                }
            }
        }
        return rep;
    }

    /**
     * Stores the sync time for one rep, or for every rep row when repcode is 0 or less, because no
     * where clause is added then. Returns "1" on success. The caller's connection is closed
     * afterwards.
     */
    public String UpdateBackupStatus(Connection con, int repcode, String syncdt) {
        int returnString = 0;
        String QueryMaster = "";
        QueryMaster = "update rep set lastsyncdate='" + syncdt + "'";
        if (repcode > 0) {
            QueryMaster += "  where rcode=" + repcode;
        }
        System.out.println("QueryMaster:" + QueryMaster);
        logger.log(Level.INFO, QueryMaster);
        try {
            con.setAutoCommit(false);
            Statement stmt = con.createStatement();
            stmt.addBatch(QueryMaster);
            stmt.executeBatch();

            con.commit();
            returnString = 1;
        } catch (Exception e) {
            try {
                con.rollback();
            } catch (Exception ex) {
                logger.log(Level.INFO, "Exception while processing my", ex);
            }
            returnString = 0;
            throw new InternalServerErrorException(e);
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception while processing my", ex);
                }
            }
        }
        return String.valueOf(returnString);
    }

    /**
     * Checks a rep or salesman login with bound user id and password against active employees. On
     * a match, the rep row is looked up by a name equal to the stored user id. Returns null for a
     * blank id or no match.
     */
    public RepList verifyRep(Connection con, String mobileNo, String outletId, String repname, String passWd) {
        ResultSet rs2 = null;
        try {

            String veriFyRepQry = "select rem_emp_id,rem_emp_userid,rem_emp_password from rsm_employee_master where REM_ACTIVE='A' and (rem_jobtitle='REP' or rem_jobtitle='SALESMAN') ";

            boolean hasUserId = repname != null && repname.trim().length() > 0;
            if (!hasUserId) {
                return null; // a password alone verifies no one
            }
            veriFyRepQry += " AND rem_emp_userid=?";
            veriFyRepQry += " AND rem_emp_password = ?";
            PreparedStatement ps = con.prepareStatement(veriFyRepQry);
            ps.setString(1, repname);
            ps.setString(2, passWd);
            rs2 = ps.executeQuery();

            if (rs2.next()) {
                String RepId = rs2.getString("rem_emp_userid");
                return getRepFromDB(con, RepId, outletId);
            } else {
                logger.log(Level.INFO, "repcode:===={0}:" + 0);
                return null;
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception while processing my", e);
            throw new InternalServerErrorException(e);
        } finally {
            if (rs2 != null) {
                try {
                    rs2.close();
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception while processing my", ex);
                }
            }
        }

    }

    /**
     * Builds one month-to-date comparison for a rep: sales, returns and commission for last month
     * and this month, collections for both, and the current outstanding balance. The figures are
     * stored under the rep id. PROC_MOB_ARCH runs first on the database named without trac. For
     * isde other than 1, collections and outstanding come from the full cmpname database after
     * Update_archived_Ledger_Rep_Balance runs there.
     */
    public LinkedHashMap<String, repPerformances> loadrepPerformances(LinkedHashMap<String, repPerformances> store, String trdate, String cmpname, String repid, int isde) {
        Connection con = null;
        ResultSet rs = null;

        try {
            if (!"".equals(cmpname) && cmpname != null) {
                String ch_cmpname = cmpname.replace("trac", "");
                con = ConnectionUtil.getConnection("jdbc/" + ch_cmpname + "db");
            } else {
                con = ConnectionUtil.getConnection();
            }

            CallableStatement cs = con.prepareCall("{call PROC_MOB_ARCH(?)}");
            cs.setInt(1, 100);
            cs.executeUpdate();

            CommonFunction comfun = new CommonFunction();
            String thisMonthFilter = comfun.getToDateFilter(1);
            String lastMonthFilter = comfun.getToDateFilter(0);
            logger.log(Level.INFO, "thisMonthFilter:" + thisMonthFilter);
            logger.log(Level.INFO, "lastMonthFilter:" + lastMonthFilter);

            String collectionQry = "", outstandQry = "", salesQry;

            // Each sale row adds to sales and earns tran_amt times repcom percent, while each
            // return row adds to returns and subtracts its commission. A sale of 1000 at repcom 2
            // and a return of 500 give earnings 20 - 10 = 10.
            salesQry = " select sum(sales) sales,sum(returns) returns,sum(earnings) earnings from (select case when (itype='S') then isnull(tran_amt,0) else 0 end as sales,case when (itype='R') then isnull(tran_amt,0) else 0 end as returns, case when (itype='S') then (isnull(tran_amt,0)*(repcom/100)) else case when itype='R' then (-1)*(isnull(tran_amt,0)*(repcom/100)) end end as earnings from fact_sales inner join acmas on fact_sales.Cust_code=acmas.code where 1=1 ";

            if (!"".equals(repid) && repid != null) {
                salesQry += "  and rep_code='" + repid + "'";
            }

            // The same inner select runs twice, once with last month's filter here and once with
            // this month's below. Each result fills its own three fields.
            String qrystr = salesQry + " and " + lastMonthFilter + "  ) as a";
            logger.log(Level.INFO, "qrystr:" + qrystr);
            rs = DatabaseUtil.getResultSet(con, qrystr);

            repPerformances repPerformance = new repPerformances();
            repPerformance.setcmpname(cmpname);
            repPerformance.setrepid(repid);
            while (rs.next()) {
                repPerformance.setlastMonthToDateSales(rs.getFloat("sales"));
                repPerformance.setlastMonthToDateReturns(rs.getFloat("returns"));
                repPerformance.setlastMonthToDateEarnings(rs.getFloat("earnings"));

            }

            qrystr = salesQry + " and " + thisMonthFilter + " ) as a";
            rs = DatabaseUtil.getResultSet(con, qrystr);
            while (rs.next()) {
                repPerformance.setthisMonthToDateSales(rs.getFloat("sales"));
                repPerformance.setthisMonthToDateReturns(rs.getFloat("returns"));
                repPerformance.setthisMonthToDateEarnings(rs.getFloat("earnings"));
            }

            // For isde 1, collections come from fact_collection tran_amt, and outstanding is the
            // sum of acmas.outbal for the rep's customers.
            if (isde == 1) {
                collectionQry = " select sum(case when " + lastMonthFilter + " then tran_amt else 0 end) as lastmonthcollection,sum(case when " + thisMonthFilter + " then tran_amt else 0 end) as thismonthcollection from fact_collection where 1=1 ";
                if (!"".equals(repid) && repid != null) {
                    collectionQry += " and rep_code='" + repid + "'";
                }
                qrystr = collectionQry + " and (" + lastMonthFilter + " or " + thisMonthFilter + ")";

                outstandQry = " select sum(outbal) outstand from acmas where 1=1 ";
                if (!"".equals(repid) && repid != null) {
                    outstandQry += "  and acmas.rep='" + repid + "'";
                }
            } else {
                // The other path reconnects to the full cmpname, trac included, and refreshes
                // archived ledger balances before reading collections and balances from there.
                con.close();
                con = ConnectionUtil.getConnection("jdbc/" + cmpname + "db");

                cs = con.prepareCall("{call Update_archived_Ledger_Rep_Balance}");
                cs.executeUpdate();

                collectionQry = " select sum(case when " + lastMonthFilter + " then receipt_amount else 0 end) as lastmonthcollection,sum(case when " + thisMonthFilter + " then receipt_amount else 0 end) as thismonthcollection from fact_collection where 1=1 ";
                if (!"".equals(repid) && repid != null) {
                    collectionQry += " and rep_code='" + repid + "'";
                }
                qrystr = collectionQry + " and (" + lastMonthFilter + " or " + thisMonthFilter + ")";

                // Outstanding is the negated sum of balance plus transit_balance per ledger.
                // Balances of -1200 and -300 give 1500; a ledger with either value null counts as
                // 0.
                outstandQry = " select (-1)*sum(isnull(a.balance+a.transit_balance,0)) outstand from Acc_LedgerBal_archived a join accledgermaster b on a.ledgercode=b.ledgercode where 1=1 ";
                if (!"".equals(repid) && repid != null) {
                    outstandQry += "  and b.smancode='" + repid + "'";
                }
            }

            rs = DatabaseUtil.getResultSet(con, qrystr);
            while (rs.next()) {
                repPerformance.setlastMonthToDateCollection(rs.getFloat("lastmonthcollection"));
                repPerformance.setthisMonthToDateCollection(rs.getFloat("thismonthcollection"));
            }

            logger.log(Level.INFO, "outstandQry:" + outstandQry);
            rs = DatabaseUtil.getResultSet(con, outstandQry);

            while (rs.next()) {
                repPerformance.setoutstanding(rs.getDouble("outstand"));
            }
            // One entry per call, keyed by the rep id text.
            store.put(String.valueOf(repid), repPerformance);
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception while processing my", e);
            throw new InternalServerErrorException(e);
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception while processing my", ex);
                }
            }
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception while processing my", ex);
                }
            }
        }
        return store;
    }

    /**
     * Returns up to four past sale lines for a customer and product from mob_viewrates, newest
     * first, with quantity, free quantity, rate, discounts and tax. Entries are keyed by invoice
     * number, so lines from the same invoice replace each other.
     */
    public LinkedHashMap<String, Saleshistory> loadHistoryMap(LinkedHashMap<String, Saleshistory> store, String cmpname, String custcode, String pcode) {
        Connection con = null;
        ResultSet rs = null;

        try {
            if (!"".equals(cmpname) && cmpname != null) {
                con = ConnectionUtil.getConnection("jdbc/" + cmpname + "db");
            } else {
                con = ConnectionUtil.getConnection();
            }
            String rateqry = " select top 4 * from mob_viewrates where 1=1 ";

            if (!"".equals(custcode) && custcode != null) {
                rateqry += " and ccode='" + custcode + "'";
            }
            if (!"".equals(pcode) && pcode != null) {
                rateqry += " and pcode='" + pcode + "'";
            }

            rateqry += " order by idate desc ";
            logger.log(Level.INFO, "\n Qry:===={0}:" + rateqry);
            rs = DatabaseUtil.getResultSet(con, rateqry);
            while (rs.next()) {
                Saleshistory history = new Saleshistory();
                history.setinvno(rs.getString("invno"));
                history.setidate(rs.getString("idate"));
                history.settax(rs.getString("tax"));
                history.setqty(rs.getFloat("qty"));
                history.setfqty(rs.getFloat("fqty"));
                history.setrate(rs.getFloat("rate"));
                history.setpdis(rs.getFloat("pdis"));
                history.setcdis(rs.getFloat("cdis"));
                store.put(String.valueOf(history.getinvno()), history);
            }

        } catch (Exception e) {
            logger.log(Level.INFO, "Exception while processing my", e);
            throw new InternalServerErrorException(e);
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception while processing my", ex);
                }
            }
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception while processing my", ex);
                }
            }
        }
        return store;
    }

    /**
     * Lists recorded travel points for a rep, filtered by transaction type, invoice type and a
     * date range, in travel id order. The map is keyed by travel id. The connection uses cmpname
     * with trac removed.
     */
    public LinkedHashMap<String, TravelledPlaceList> loadTravelledPlaces(LinkedHashMap<String, TravelledPlaceList> store, int repid, String transtype, String fromdate, String todate, String cmpname, String itype) {
        Connection con = null;
        ResultSet rs = null;
        String cmpqry = "";
        try {
            if (!"".equals(cmpname) && cmpname != null) {
                cmpname = cmpname.replace("trac", "");
                con = ConnectionUtil.getConnection("jdbc/" + cmpname + "db");
            } else {
                con = ConnectionUtil.getConnection();
            }

            logger.log(Level.INFO, "Fromdate{0}--------------Todate:{1}final:" + new Object[]{fromdate, todate});

            cmpqry = "select rtd_travelid as travelid, rtd_lat as lat, rtd_lng as lng, rtd_title as title, rtd_description as description,rtd_invtype,rtd_transtype from rep_travel_details where 1=1 ";

            if (transtype != null && !"".equals(transtype.trim())) {
                cmpqry += " and rtd_transtype ='" + transtype + "'";
            }
            if (itype != null && !"".equals(itype.trim())) {
                cmpqry += " and rtd_invtype ='" + itype.toUpperCase() + "'";
            }
            if (repid != 0) {
                cmpqry += " and rtd_repid=" + repid;
            }

            // The date choice goes as follows. Both dates null, or both empty, select today. A
            // from date alone selects that day, and both dates select the inclusive range. Any
            // remaining case selects the to date's day.
            if (fromdate == null && todate == null || "".equals(fromdate) && "".equals(todate)) {
                // Style 103 renders both sides as dd/mm/yyyy text, so the time of day is ignored
                // and only the calendar day is compared.
                cmpqry += " /*1*/ and convert(varchar, rtd_travelTime, 103)=convert(varchar, getdate(), 103)";
            } else if (fromdate != null && !"".equals(fromdate)) {
                if (todate != null && !"".equals(todate)) {
                    // Style 121 cut to ten characters gives yyyy-mm-dd. The inputs must use that
                    // form, because the comparison is text-based, with both ends included.
                    cmpqry += " /*4*/ and convert(varchar(10), rtd_travelTime, 121) between '" + fromdate + "' and '" + todate + "' ";
                } else {
                    cmpqry += " /*3*/ and convert(varchar(10), rtd_travelTime, 121) between '" + fromdate + "' and '" + fromdate + "' ";
                }
            } else {
                cmpqry += " /*2*/ and convert(varchar(10), rtd_travelTime, 121) between '" + todate + "' and '" + todate + "' ";
            }

            cmpqry += " order by rtd_travelid ";
            logger.log(Level.INFO, "Type {0} --------------Query :{1}:" + new Object[]{transtype, cmpqry});
            rs = DatabaseUtil.getResultSet(con, cmpqry);

            while (rs.next()) {
                TravelledPlaceList tList = new TravelledPlaceList();
                tList.settravelid(rs.getInt("travelid"));
                tList.setlat(rs.getString("lat"));
                tList.setlng(rs.getString("lng"));
                tList.settitle(rs.getString("title"));
                tList.setdesc(rs.getString("description"));
                tList.setprocesstype(rs.getString("rtd_invtype"));
                tList.settranstype(rs.getString("rtd_transtype"));

                store.put(String.valueOf(tList.gettravelid()), tList);
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception while processing my", e);
            throw new InternalServerErrorException(e);
        } finally {
            DatabaseUtil.closeConnection(con);
        }
        return store;
    }

    /**
     * Inserts one travel point stamped with the database server's time. The transaction id is
     * quoted when present, and written as the number 0 otherwise. Returns "1" on success and
     * closes the caller's connection.
     */
    public String insertTravelledPlaces(Connection con, TravelledPlaceList myTravel) {
        long returnString = 0;
        String travelHdr = "", travelHdrVal = "", transactionId = "0,";

        if (myTravel.getTransactionId() != null) {
            transactionId = "'" + myTravel.getTransactionId() + "',";
        }

        travelHdr = "insert into rep_travel_details(";
        travelHdr += "rtd_lat,";
        travelHdr += "rtd_lng,";
        travelHdr += "rtd_title,";
        travelHdr += "rtd_description,";
        travelHdr += "rtd_repid,";
        travelHdr += "rtd_custid,";
        travelHdr += "rtd_travelTime,";
        travelHdr += "rtd_invtype,";
        travelHdr += "rtd_transactionid,";
        travelHdr += "rtd_transtype";
        travelHdr += ")values(";

        travelHdrVal = "'" + myTravel.getlat() + "',";
        travelHdrVal += "'" + myTravel.getlng() + "',";
        travelHdrVal += "'" + myTravel.gettitle() + "',";
        travelHdrVal += "'" + myTravel.getdesc() + "',";
        travelHdrVal += "'" + myTravel.getrepid() + "',";
        travelHdrVal += "'" + myTravel.getcustid() + "',";
        travelHdrVal += "getdate() ,";
        travelHdrVal += "'" + myTravel.getprocesstype() + "',";
        travelHdrVal += transactionId;
        travelHdrVal += "'" + myTravel.gettranstype() + "'";
        travelHdrVal += ")";
        logger.log(Level.INFO, "{0}{1}:" + new Object[]{travelHdr, travelHdrVal});

        Statement stmt = null;
        try {
            con.setAutoCommit(false);
            stmt = con.createStatement();

            stmt.addBatch(travelHdr + travelHdrVal);
            stmt.executeBatch();
            con.commit();
            returnString = 1;
        } catch (Exception e) {
            try {
                con.rollback();
            } catch (Exception ex) {
                logger.log(Level.INFO, "Exception while processing my", ex);
            }
            returnString = 0;
            logger.log(Level.INFO, "Exception while processing my", e);
            throw new InternalServerErrorException(e);
        } finally {
            // The connection is closed here, in the finally block, before the statement; callers
            // cannot reuse it afterwards.
            if (con != null) {
                try {
                    con.close();
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception while processing my", ex);
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception while processing my", ex);
                }
            }
        }
        return String.valueOf(returnString);
    }

}
