/*
 * Reads company, rep, configuration, customer, doctor, product, offer, order-status and
 * travel-location rows from a SQL Server database through JDBC, and writes sales orders and travel
 * points back. Most load methods fill a LinkedHashMap that the caller passes in, keyed by a code,
 * and return that same map. Each public method gets its own connection and closes it in a finally
 * block, except insertTravelledPlaces, which closes the connection the caller hands it.
 * getCustQry, getDoctorQry and getProductQry only build the SQL text that the load methods run.
 * Most failures are logged and rethrown as InternalServerErrorException. The one shared instance
 * state is temp_table, which getProductQry sets and later product queries read.
 */
package com.rennero.raymedi.truemobile.rpos.smartcol.dao;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.truemobile.util.common.CommonFunction;
import com.rennero.raymedi.truemobile.util.common.TruemobileDao;
import com.rennero.raymedi.truemobile.util.smartcol.model.CompanyList;
import com.rennero.raymedi.truemobile.util.smartcol.model.ConfigList;
import com.rennero.raymedi.truemobile.util.smartcol.model.CustomerList;
import com.rennero.raymedi.truemobile.util.smartcol.model.DEServerConnectModel;
import com.rennero.raymedi.truemobile.util.smartcol.model.DoctorsList;
import com.rennero.raymedi.truemobile.util.smartcol.model.OfferList;
import com.rennero.raymedi.truemobile.util.smartcol.model.OrderInfoList;
import com.rennero.raymedi.truemobile.util.smartcol.model.OrderList;
import com.rennero.raymedi.truemobile.util.smartcol.model.OrderStatusDetails;
import com.rennero.raymedi.truemobile.util.smartcol.model.OrderStatusSummary;
import com.rennero.raymedi.truemobile.util.smartcol.model.PromasList;
import com.rennero.raymedi.truemobile.util.smartcol.model.RepList;
import com.rennero.raymedi.truemobile.util.smartcol.model.SalesOrder;
import com.rennero.raymedi.truemobile.util.smartcol.model.TravelledPlaceList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.InternalServerErrorException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class EarnSmartDao extends TruemobileDao {
    /**
     * The logger category is this literal string, so log configuration must match that exact text
     * rather than the class's qualified name.
     */
    private static final Logger LOGGER = Logger.getLogger("EarnSmartDao.class");
    /**
     * A single SecureRandom is shared by every call to GetOneTimePassword. SecureRandom can be
     * used from several threads at once.
     */
    private static final SecureRandom OTP_RANDOM = new SecureRandom();
    /**
     * Holds the name of a per-device product snapshot table. Only getProductQry assigns it, and
     * only when it gets a non-empty deviceid. The value stays on the instance, so a later call
     * without a deviceid reuses the last name. While it is still null, product queries read
     * ESM_vu_itemlist directly.
     */
    String temp_table;

    /**
     * Runs one fixed query over ESM_vu_CompanyList with no filter. It passes the open ResultSet to
     * CommonFunction.setCompanyDetails, which fills the caller's map, so the store holds whatever
     * that helper puts in it. The same map instance is returned.
     */
    public LinkedHashMap<String, CompanyList> loadCompanyMap(LinkedHashMap<String, CompanyList> store, String username) {
        String companyQuery = "select cmpcode, cname,cell, tracinstall,isdefault,multibill,ismaster from ESM_vu_CompanyList";
        ResultSet rs = null;
        Connection con = null;
        try {
            con = DatabaseUtil.getConnection();
            rs = DatabaseUtil.getResultSet(con, companyQuery);
            // The ResultSet is read here, while the connection is still open. The finally block
            // closes the connection only after this call returns.
            CommonFunction.setCompanyDetails(rs, store);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception while getting company list", e);
            throw new InternalServerErrorException(e);
        } finally {
            DatabaseUtil.closeConnection(con);
        }
        return store;
    }

    /**
     * Loads reps into the store, either a reduced licence view or the full profile. lic_check is
     * passed on to setRepDetails so that it reads only the columns this query selected.
     */
    public LinkedHashMap<String, RepList> loadRepMap(LinkedHashMap<String, RepList> store, int repcode, String repname,
            String cmpname, int lic_check) {
        Connection con = null;
        ResultSet rs = null;
        try {
            con = ConnectionUtil.getConnection();
            String repqry = "";
            // In licence-check mode only rcode and es_expdt are selected. setRepDetails therefore
            // must not read any other column when lic_check is 1.
            if (lic_check == 1) {
                repqry = " select rcode,es_expdt from ESM_vu_RepList where 1=1 ";
            } else {
                // bill_serial_code, bill_serial_invoice_number and location_id are constant
                // columns (an empty string and zeros). Every row carries them with those fixed
                // values.
                repqry = " select rcode,name,street,ads,place,phone,emp_id,rem_emp_userid,rem_emp_password, rem_role_id, compcode,ChkDecimalQty,txtDeliveryDaysfromIndent, accessallcust,lastsyncdate, txtes_portid, chkes_hidesetting, chkes_hidevisit, chkcustauth,es_lic,es_expdt, allowBilling, '' as bill_serial_code, 0 as bill_serial_invoice_number, 0 as location_id from ESM_vu_RepList where 1=1 ";
            }
            // repcode wins over repname. If repcode is 0 or less and repname is null, no filter is
            // added and every rep is returned.
            if (repcode > 0) {
                repqry += "  and rcode=" + repcode;
            } else if (repname != null) {
                // esc doubles any single quote, so a name such as O'Neil becomes O''Neil inside
                // the literal.
                repqry += "  and name='" + esc(repname) + "'";
            }
            // The ordering by name also applies in licence mode. There name is not selected, which
            // SQL Server accepts for a plain SELECT.
            repqry += " order by name ";
            System.out.println("repqry:" + repqry);
            rs = DatabaseUtil.getResultSet(con, repqry);
            CommonFunction.setRepDetails(rs, store, lic_check);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception while processing my", e);
            throw new InternalServerErrorException(e);
        } finally {
            // The connection is closed before the ResultSet. Both closes are guarded, so a failure
            // in either is only logged and never replaces the original exception.
            if (con != null) {
                try {
                    con.close();
                } catch (Exception ex) {
                    LOGGER.log(Level.INFO, "Exception while processing my", ex);
                }
            }
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ex) {
                    LOGGER.log(Level.INFO, "Exception while processing my", ex);
                }
            }
        }
        return store;
    }

    /**
     * Reads ESM_vu_Configlist twice, on two separate connections, into one ConfigList object. The
     * first pass sets limits and check flags. The second pass sets the mobile-app flags, stamps
     * the company code and puts the object into the store keyed by selname. Each row overwrites
     * fields of that same conf object.
     */
    public LinkedHashMap<String, ConfigList> loadConfigMap(LinkedHashMap<String, ConfigList> store, String optfor,
            int userid, int roleid, String cmpname, int isde) {
        Connection con = null;
        ResultSet rs = null;
        try {
            con = ConnectionUtil.getConnection();
            String custqry = "";
            ConfigList conf;
            // Removes every occurrence of "trac" from the company name, so "abctrac" becomes
            // "abc". The null check comes after "".equals, which is already null-safe. The
            // stripped name is used only for setcmpcode.
            if (!("".equals(cmpname)) && cmpname != null) {
                cmpname = cmpname.replace("trac", "");
            }
            String Strval = "";
            String Condstr = "";
            LOGGER.log(Level.INFO, "istrac :====" + "{0} value:" + isde);
            // Condstr is empty, so this query reads every row of the view.
            custqry = " Select * from ESM_vu_Configlist where 1=1 " + Condstr + "";
            LOGGER.log(Level.INFO, "Qry :====" + "{0}:" + custqry);
            rs = DatabaseUtil.getResultSet(con, custqry);
            // conf is created once, before the loop. Later rows of either pass overwrite the same
            // object's fields.
            conf = new ConfigList();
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
            // The first connection and ResultSet are closed and set to null before the second
            // query. Without the nulling, the finally block would try to close these first objects
            // again after the second pair had been assigned.
            con.close();
            rs.close();
            con = null;
            rs = null;
            custqry = "";
            con = ConnectionUtil.getConnection();
            custqry = " Select * from ESM_vu_Configlist where 1=1 " + Condstr + "";
            rs = DatabaseUtil.getResultSet(con, custqry);
            while (rs.next()) {
                // chkdecimalqty is set again from the second read, so its final value comes from
                // the last row of the second query.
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
                conf.setShowDoctor(rs.getInt("chk_ShowDoctor"));
                conf.setOrderFirst(rs.getInt("chk_CustPosition"));

                // The put happens inside the second loop with the selname taken from the first
                // pass. Each row of the second pass stores the same object under that key. If
                // getSelName returns null, String.valueOf turns the key into the text "null".
                conf.setcmpcode(cmpname);
                store.put(String.valueOf(conf.getSelName()), conf);
            }
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception while processing my", e);
            throw new InternalServerErrorException(e);
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (Exception ex) {
                    LOGGER.log(Level.INFO, "Exception while processing my", ex);
                }
            }
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ex) {
                    LOGGER.log(Level.INFO, "Exception while processing my", ex);
                }
            }
        }
        return store;
    }

    /**
     * Loads customers into the store keyed by ledger code. For some companies it first runs a
     * stored procedure on a second connection. It then builds the query with getCustQry, and one
     * one-time password is generated per call and attached to every customer row.
     */
    public LinkedHashMap<String, CustomerList> loadCustomerMap(LinkedHashMap<String, CustomerList> store,
            String repcode, String custcode, String custfilter, String cmpname, String areacode, int isde,
            int allrecords, String timestamp, int page, int isOutstand) {

        Connection con = null;
        Connection tracCon = null;
        ResultSet rs = null;
        ResultSet rs1 = null;
        CustomerList cust;
        String custgroupcode = null;
        String custqry = "";
        String limitStr = "";
        String topWhat = "";

        try {

            if (!("".equals(cmpname)) && cmpname != null) {
                // indexOf > 0 needs "trac" after the first character. "abctrac" runs the
                // procedure, while "tracabc" and "abc" do not. isde must also be 0.
                if ((cmpname.indexOf("trac") > 0) && (isde == 0)) {
                    tracCon = ConnectionUtil.getConnection("jdbc/rpostracdb");
                    // The procedure runs on its own connection, named jdbc/rpostracdb, before the
                    // customer query is built. The statement is closed right away. The connection
                    // is closed in the finally block.
                    CallableStatement cs = tracCon.prepareCall("{call Update_archived_Ledger_Bal_in_RPOSData}");
                    cs.executeUpdate();
                    cs.close();
                }
            }

            // The main connection is taken only after the optional procedure has finished. "trac"
            // is stripped before cmpname goes to getCustQry.
            con = ConnectionUtil.getConnection();
            if (!("".equals(cmpname)) && cmpname != null) {
                cmpname = cmpname.replace("trac", "");
            }
            custqry = getCustQry(repcode, custcode, custfilter, cmpname, areacode, isde, allrecords, timestamp, page,
                    isOutstand);
            LOGGER.log(Level.INFO, "query :====" + "{1111111110}:" + custqry);

            rs = DatabaseUtil.getResultSet(con, custqry);

            // The password is drawn once, before the loop, so every customer in this batch gets
            // the same four-digit value. It is generated even when the query returns no rows.
            String motp = this.GetOneTimePassword("");
            LOGGER.log(Level.INFO, "motp :====generated");

            LOGGER.log(Level.INFO, "Current Time Stamp" + " {0} -- Welcome :" + timestamp);

            // Each row gets a new CustomerList, unlike loadConfigMap, so every map value is a
            // separate object.
            while (rs.next()) {
                cust = new CustomerList();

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

                // A char plus a String concatenates, so compcode "12" becomes "c12". A null column
                // gives "cnull".
                cust.setcompcode('c' + rs.getString("compcode"));
                cust.setonlineautobill(rs.getInt("onlineautobill"));
                cust.setnoorderRemarks(rs.getString("noorderRemarks"));

                cust.setmulticompanyCode(rs.getString("multicompanyCode"));
                cust.setmulticompanyCode(rs.getString("multicompanyCode"));
                cust.setoutstanding(rs.getFloat("outstanding"));
                cust.setisactive(rs.getInt("isactive"));
                cust.setallowBilling(rs.getInt("allowBilling"));
                // This is the same column that getCustQry compares with the caller's timestamp
                // when it selects newer rows.
                cust.setTimeStamp(rs.getLong("Cust_timestamp"));
                cust.setdoctorCode(rs.getInt("doctorCode"));
                // The key is the ledger code. A repeated code replaces the earlier entry, but the
                // LinkedHashMap keeps the position of the first insertion.
                store.put(String.valueOf(cust.getcustcode()), cust);

            }
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception while processing my", e);
            throw new InternalServerErrorException(e);
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (Exception ex) {
                    LOGGER.log(Level.INFO, "Exception while processing my", ex);
                }
            }
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ex) {
                    LOGGER.log(Level.INFO, "Exception while processing my", ex);
                }
            }
            // The trac connection exists only when the procedure branch ran, so the null check
            // skips closing it otherwise.
            if (tracCon != null) {
                DatabaseUtil.closeConnection(tracCon);
            }
        }
        return store;

    }

    /**
     * Fills the caller's map in place and returns nothing. It gets its SQL from getDoctorQry, so
     * allrecords, timestamp and page have the same paging and incremental meaning as for
     * customers.
     */
    public void loadDoctorMap(LinkedHashMap<String, DoctorsList> doctorsListMap, int allrecords, String timestamp,
            int page) {

        ResultSet rs = null;
        Connection con = null;

        try {
            con = DatabaseUtil.getConnection();

            String doctorqry = getDoctorQry(allrecords, timestamp, page);

            LOGGER.log(Level.INFO, "query :" + doctorqry);

            rs = DatabaseUtil.getResultSet(con, doctorqry);
            DoctorsList doctorsList;
            while (rs.next()) {
                doctorsList = new DoctorsList();
                doctorsList.setId(rs.getInt("doctorCode"));
                doctorsList.setName(rs.getString("doctorName"));
                // A null address part becomes an empty string before the parts are joined with a
                // space. Address1 "MG Road" with Address2 null gives "MG Road " with a trailing
                // space. Two nulls give a single space.
                doctorsList.setAddress((rs.getString("Address1") == null ? "" : rs.getString("Address1")) + " "
                        + (rs.getString("Address2") == null ? "" : rs.getString("Address2")));
                doctorsList.setMobileNo(rs.getString("mobileNo"));
                // Keyed by the numeric doctor code as text. A repeated code replaces the earlier
                // entry.
                doctorsListMap.put(String.valueOf(doctorsList.getId()), doctorsList);

            }
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception while getting doctors list", e);
            throw new InternalServerErrorException(e);
        } finally {
            DatabaseUtil.closeConnection(con);
        }

    }

    /**
     * Loads products using the SQL from getProductQry and keys them by product code. Because flag
     * and deviceid are passed as empty strings, no snapshot table is created here. The query reads
     * temp_table if an earlier call on this instance set it, and ESM_vu_itemlist otherwise.
     */
    public LinkedHashMap<String, PromasList> loadProductMap(LinkedHashMap<String, PromasList> store, String mfrcode,
            String supcode, String pcode, String prodfilter, String cmpname, int chkstock, int allrecords,
            String timestamp, String prodcollcode, int page, String type) {
        Connection con = null;
        ResultSet rs = null;

        String flag = "";
        try {
            con = ConnectionUtil.getConnection();
            // getProductQry opens and closes its own connection. This method's connection is used
            // only to run the returned text.
            String prodqry = getProductQry(mfrcode, supcode, pcode, prodfilter, cmpname, chkstock, allrecords,
                    timestamp, prodcollcode, page, "", "");
            LOGGER.log(Level.INFO, "query :" + prodqry);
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
                // Same 'c' prefix rule as customers: "7" becomes "c7".
                prod.setcompcode('c' + rs.getString("compcode"));
                prod.setisoffer(rs.getInt("isoffer"));
                prod.setisactive(rs.getInt("isactive"));
                prod.setoffer1qty(rs.getFloat("offer1qty"));
                prod.setoffer1fqty(rs.getFloat("offer1fqty"));
                prod.setdrugname(rs.getString("drugname"));
                prod.setaliascode(rs.getString("aliascode"));
                prod.setTimeStamp(rs.getLong("pstamp"));

                // pharma details
                prod.setItemType(rs.getString("pharmaItemType"));
                prod.setItemVerticalId(rs.getInt("verticalID"));
                prod.setImageUrl(rs.getString("imageUrl"));
                // Keyed by pcode. A repeated code replaces the earlier entry.
                store.put(String.valueOf(prod.getProdCode()), prod);
            }
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception while processing my", e);
            throw new InternalServerErrorException(e);
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (Exception ex) {
                    LOGGER.log(Level.INFO, "Exception while processing my", ex);
                }
            }
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ex) {
                    LOGGER.log(Level.INFO, "Exception while processing my", ex);
                }
            }
        }
        return store;

    }

    /**
     * Builds one OfferList and stores it under its product code. When isoffer is 0, the stock
     * procedure fills only the code and total stock. Otherwise the order-offer view fills the four
     * offer tiers and the offer dates. In both branches every row overwrites the same object, so
     * only the values of the last row reach the store.
     */
    public LinkedHashMap<String, OfferList> loadOfferMap(LinkedHashMap<String, OfferList> store, String pcode,
            long batchid, String prodfilter, String cmpname, int isoffer, int expdays) {
        Connection con = null;
        ResultSet rs = null;
        ResultSet rs1 = null;

        try {
            con = ConnectionUtil.getConnection();
            OfferList prod = new OfferList();
            // isoffer 0 means a stock lookup. The procedure gets the product code and expdays in
            // that order.
            if (isoffer == 0) {
                ResultSet rsStk = null;
                // The parameters are bound by position. Their order must match the procedure's
                // signature.
                CallableStatement cs = con.prepareCall("{call SB_ESM_PRODUCT_STOCK(?,?)}");
                cs.setString(1, pcode);
                cs.setInt(2, expdays);
                rsStk = cs.executeQuery();
                while (rsStk.next()) {
                    prod.setProdCode(rsStk.getString("pcode"));
                    prod.settotstock(rsStk.getFloat("totstock"));
                }
            } else {
                String prodqry = " select * from ESM_vu_OrderOffer where 1=1 ";
                // Only the first non-empty filter applies, in this order: pcode, then a batchid
                // above 0, then a name prefix. With none of them, every offer row is read.
                if (!("".equals(pcode)) && pcode != null) {
                    prodqry = prodqry + "  and pcode='" + esc(pcode) + "'";
                } else if (batchid > 0) {
                    prodqry = prodqry + "  and batchid=" + batchid;
                } else if (!("".equals(prodfilter)) && prodfilter != null) {
                    // Commas become spaces before the prefix match, so "para,500" searches for
                    // names starting with "para 500".
                    prodfilter = prodfilter.replace(",", " ");
                    prodqry = prodqry + " and name like '" + esc(prodfilter) + "%'";
                }

                LOGGER.log(Level.INFO, prodqry);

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
                    prod.setOffer2qty(rs.getFloat("offer2qty"));
                    prod.setOffer2fqty(rs.getFloat("offer2fqty"));
                    prod.setOffer2pdisc(rs.getFloat("offer2pdisc"));
                    prod.setOffer2rate(rs.getFloat("offer2rate"));
                    prod.setOffer2srate(rs.getFloat("offer2srate"));
                    prod.setOffer3qty(rs.getFloat("offer3qty"));
                    prod.setOffer3fqty(rs.getFloat("offer3fqty"));
                    prod.setOffer3pdisc(rs.getFloat("offer3pdisc"));
                    prod.setOffer3rate(rs.getFloat("offer3rate"));
                    prod.setOffer3srate(rs.getFloat("offer3srate"));
                    prod.setOffer4qty(rs.getFloat("offer4qty"));
                    prod.setOffer4fqty(rs.getFloat("offer4fqty"));
                    prod.setOffer4pdisc(rs.getFloat("offer4pdisc"));
                    prod.setOffer4rate(rs.getFloat("offer4rate"));
                    prod.setOffer4srate(rs.getFloat("offer4srate"));
                    prod.setOfferfrmdt(rs.getString("offerfrmdt"));
                    prod.setOffertodt(rs.getString("Offertodt"));
                }
            }
            // The put runs even when no row was read. The key is then whatever getProdCode returns
            // on a fresh OfferList, turned to text by String.valueOf.
            store.put(String.valueOf(prod.getProdCode()), prod);

        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception while processing my", e);
            throw new InternalServerErrorException(e);
        } finally {
            DatabaseUtil.closeConnection(con);
        }
        return store;

    }

    /**
     * Returns either visit outcomes (isvisitdet > 0) or sales-order statuses for a date range,
     * with an optional row-number page. Missing inputs take defaults before the SQL is built. Each
     * row's code is mapped to readable status text.
     */
    public LinkedHashMap<String, OrderStatusSummary> loadOrdSummaryMap(LinkedHashMap<String, OrderStatusSummary> store,
            String cmpname, String fromDate, String toDate, String itype, String ccode, long ordno, long from, long to,
            String repcode, int statusid, int isvisitdet) {
        Connection con = null;
        ResultSet rs = null;
        Calendar now = Calendar.getInstance();
        String responseStatus = "";
        try {
            con = ConnectionUtil.getConnection();
            OrderStatusSummary OrdSummary;
            if (itype == null) {
                itype = "D";
            }
            // Calendar.MONTH counts from 0, so 1 is added. The date parts are not zero-padded. On
            // day 5 of the third month the default range is yyyy-3-01 to yyyy-3-5.
            int sMonth = now.get(Calendar.MONTH) + 1;
            // The defaults apply to null or empty strings. A non-empty value is used as given,
            // only quote-escaped.
            if (fromDate == null || "".equals(fromDate)) {
                fromDate = now.get(Calendar.YEAR) + "-" + sMonth + "-" + "01";
            }
            if (toDate == null || "".equals(toDate)) {
                toDate = now.get(Calendar.YEAR) + "-" + sMonth + "-" + now.get(Calendar.DATE);
            }
            //order status summary	
            String outqry = "";
            // The visit view has no amount, itype or item count, so these are supplied as
            // constants (0, 'D', 0). The mapping loop below can then read the same column names
            // from both views.
            if (isvisitdet > 0) {
                outqry = " select row_number() OVER (ORDER BY cusname,ordertypes) AS rownum,*,0 as amount,'D' as itype,0 as noofitems,noOrderRemarks from ESM_vu_OrderStatusSummary where invdt between '"
                        + esc(fromDate) + "' and '" + esc(toDate) + "' ";
            } else {
                // The order view gets an empty noOrderRemarks column for the same reason. Its row
                // numbers follow customer name and then invoice number.
                outqry = " select row_number() OVER (ORDER BY cusname,invno) AS rownum,'' as noOrderRemarks,* from ESM_vu_SalesOrderStatus where invdt between '"
                        + esc(fromDate) + "' and '" + esc(toDate) + "' ";
            }

            // Only one of these filters applies, in this order: order number, then rep, then
            // customer.
            if (ordno > 0) {
                outqry = outqry + " and invno=" + ordno;
            } else if (!("".equals(repcode)) && repcode != null) {
                outqry = outqry + "  and repid='" + esc(repcode) + "'";
            } else if (!("".equals(ccode)) && ccode != null) {
                outqry = outqry + " and ccode='" + esc(ccode) + "'";
            }
            if (isvisitdet > 0) {
                // Visit mode maps statusid 1 to 4 onto ordertypes 4, 1, 2 and 0. Any other
                // statusid adds no type filter.
                if (statusid == 1) {
                    outqry = outqry + " and ordertypes=4"; //Not Attended
                } else if (statusid == 2) {
                    outqry = outqry + " and ordertypes=1"; //Visit Order
                } else if (statusid == 3) {
                    outqry = outqry + " and ordertypes=2"; //Phone Order
                } else if (statusid == 4) {
                    outqry = outqry + " and ordertypes=0"; //No Order
                }
            } else {
                // itype is never null here because of the default "D". An empty string from the
                // caller still skips this filter.
                if (!("".equals(itype)) && itype != null) {
                    outqry = outqry + " and itype='" + esc(itype) + "'";
                }
                // Order mode maps statusid 2 to 5 onto P, Z, Y and C. statusid 1 or any other
                // value returns every status.
                if (statusid == 2) {
                    outqry = outqry + " and status='P'"; //Pending
                } else if (statusid == 3) {
                    outqry = outqry + " and status='Z'"; //Partial Supply
                } else if (statusid == 4) {
                    outqry = outqry + " and status='Y'"; //Full Supply	
                } else if (statusid == 5) {
                    outqry = outqry + " and status='C'"; //Deleted/Expired
                }
            }

            //Add pagination
            if (from > 0 && to > 0) {
                // The inner query is wrapped so that its row number can be filtered. Both bounds
                // are inclusive and both must be above 0. from 21 and to 40 returns rows 21 to 40.
                outqry = " select * from (" + outqry + ") a ";
                outqry = outqry + " WHERE A.rownum BETWEEN (" + from + ") AND (" + to + ") ";
            }
            System.out.println("\n the Query is:====" + outqry);
            System.out.println("\n con is:====" + con);
            rs = DatabaseUtil.getResultSet(con, outqry);
            while (rs.next()) {
                OrdSummary = new OrderStatusSummary();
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
                // Visit rows are keyed by row number, so several rows for one customer all stay.
                // Order rows are keyed by invoice number, so rows sharing an invno collapse to the
                // last one read.
                if (isvisitdet > 0) {
                    if ("4".equalsIgnoreCase(rs.getString("ordertypes"))) {
                        responseStatus = "Not Attented";
                    } else if ("1".equalsIgnoreCase(rs.getString("ordertypes"))) {
                        responseStatus = "Visit Order";
                    } else if ("2".equalsIgnoreCase(rs.getString("ordertypes"))) {
                        responseStatus = "Phone Order";
                    } else {
                        responseStatus = "No Order";
                    }
                    OrdSummary.setstatus(responseStatus);
                    store.put(String.valueOf(OrdSummary.getuniquerow()), OrdSummary);
                } else {
                    // Any status other than P, Z or Y, including null, is reported as
                    // "Deleted/Expired". In visit mode, an ordertypes value other than 4, 1 or 2
                    // becomes "No Order".
                    if ("P".equalsIgnoreCase(rs.getString("status"))) {
                        responseStatus = "Pending";
                    } else if ("Z".equalsIgnoreCase(rs.getString("status"))) {
                        responseStatus = "Partial supply";
                    } else if ("Y".equalsIgnoreCase(rs.getString("status"))) {
                        responseStatus = "Full supply";
                    } else {
                        responseStatus = "Deleted/Expired";
                    }
                    OrdSummary.setstatus(responseStatus);
                    // The key uses the value just set from invno.
                    store.put(String.valueOf(OrdSummary.getordno()), OrdSummary);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception while processing my", e);
            throw new InternalServerErrorException(e);
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (Exception ex) {
                    LOGGER.log(Level.INFO, "Exception while processing my", ex);
                }
            }
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ex) {
                    LOGGER.log(Level.INFO, "Exception while processing my", ex);
                }
            }
        }
        return store;
    }

    /**
     * Lists the line items of sales orders against what was supplied, from
     * ESM_vu_SalesOrderVsSupply_Dtl, with optional filters and a row-number page built the same
     * way as the summary query. fromDate and cmpname are not defaulted here, unlike
     * loadOrdSummaryMap.
     */
    public LinkedHashMap<String, OrderStatusDetails> loadOrdDetailsMap(LinkedHashMap<String, OrderStatusDetails> store,
            String cmpname, String fromDate, String toDate, String itype, String ccode, long ordno, long from, long to,
            String pcode) {
        Connection con = null;
        ResultSet rs = null;
        try {
            con = ConnectionUtil.getConnection();
            OrderStatusDetails OrdDetails;
            String outqry = " select row_number() OVER (ORDER BY so_no,sno) AS rownum,* from ESM_vu_SalesOrderVsSupply_Dtl where 1=1 ";
            // An order number above 0 takes priority over the customer code. The product and type
            // filters can be combined with either.
            if (ordno > 0) {
                outqry = outqry + " and so_no=" + ordno;
            } else if (!("".equals(ccode)) && ccode != null) {
                outqry = outqry + " and cuscode='" + ccode + "'";
            }
            if (!("".equals(pcode)) && pcode != null) {
                outqry = outqry + " and pcode='" + pcode + "'";
            }
            if (!("".equals(itype)) && itype != null) {
                outqry = outqry + " and itype='" + itype + "'";
            }
            // The date range is added only when both ends are non-empty. A single date on its own
            // is ignored.
            if (!("".equals(fromDate)) && fromDate != null && !("".equals(toDate)) && toDate != null) {
                outqry = outqry + " and so_date between '" + fromDate + "' and '" + toDate + "' ";
            }
            //Add pagination
            if (from > 0 && to > 0) {
                // Paging works as in the summary query. Both from and to must be above 0, and the
                // range is inclusive.
                outqry = " select * from (" + outqry + ") a ";
                outqry = outqry + " WHERE A.rownum BETWEEN (" + from + ") AND (" + to + ") ";
            }
            System.out.println("\n the Query is:====" + outqry);
            rs = DatabaseUtil.getResultSet(con, outqry);
            while (rs.next()) {
                OrdDetails = new OrderStatusDetails();
                OrdDetails.setordno(rs.getString("so_no"));
                OrdDetails.setorddate(rs.getString("so_date"));
                // Detail rows carry no amount, so it is always 0.
                OrdDetails.setordamount(0.0f);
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
                // Keyed by the line number sno alone. When the query covers several orders, a
                // later row with the same sno replaces the earlier entry.
                store.put(String.valueOf(OrdDetails.getordsno()), OrdDetails);
            }
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception while processing my", e);
            throw new InternalServerErrorException(e);
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (Exception ex) {
                    LOGGER.log(Level.INFO, "Exception while processing my", ex);
                }
            }
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ex) {
                    LOGGER.log(Level.INFO, "Exception while processing my", ex);
                }
            }
        }
        return store;
    }

    /**
     * Saves one order through the Sb_Order_Save procedure. It returns the new id on success, "-1"
     * when the procedure's error text contains "already exists", and "0" in every other case. An
     * SQLException becomes InternalServerErrorException. Any other exception, including a reply
     * with no status or errordesc element, which makes get return null, is logged and ends in "0".
     */
    public String insertRUpdateOrder(String cmpname, OrderList order) {
        SalesOrder salesOrder = CommonFunction.getSoOrderList(order);
        // The text produced by SalesOrder.toString is what the procedure receives as its XML
        // argument.
        String salesOrderXml = salesOrder.toString();
        LOGGER.log(Level.INFO, "SalesOrder object ::::: "+salesOrderXml);
        String output = "";
        Connection con = null;
        Map<String, Object> response;
        try {
            con = ConnectionUtil.getConnection();
            // The rep id is passed as the user id, and the mode is always "new".
            output = callProcedure(salesOrderXml, con, order.getrepid(), "new");
            response = constructMap(output);
            LOGGER.log(Level.INFO, response.toString());

            // The status match ignores case, so "SUCCESS" also counts.
            if (response.get("status").toString().equalsIgnoreCase("success")) {
                LOGGER.log(Level.INFO, response.get("id").toString());
                return response.get("id").toString();
            } else {
                // An order that already exists is reported as -1.
                if (response.get("errordesc").toString().contains("already exists")) {
                    // A failure whose text does not contain "already exists" falls through to the
                    // final return of "0".
                    return "-1";
                }
            }
        } catch (SQLException se) {
            // Only SQL errors reach the caller as a server error.
            LOGGER.log(Level.SEVERE, "SQL Exeception", se);
            throw new InternalServerErrorException(se);
        } catch (Exception e) {
            // Other exceptions are logged and swallowed, so the caller sees "0" rather than an
            // error.
            LOGGER.log(Level.SEVERE, "Exeception", e);
        } finally {
            DatabaseUtil.closeConnection(con);
        }
        // Reached on a non-success reply without the duplicate text, and after a swallowed non-SQL
        // exception.
        return "0";
    }

    /**
     * Turns the procedure's XML reply into a map from each child element name of the root to its
     * text. For <r><status>success</status><id>42</id></r> it returns status=success and id=42. A
     * repeated element name keeps the last value.
     */
    private Map<String, Object> constructMap(String output) throws IOException,
            SAXException,
            ParserConfigurationException {
        Map<String, Object> response = new LinkedHashMap<String, Object>();

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // This parser feature makes any reply that contains a DOCTYPE declaration fail with a
        // SAXException instead of being parsed.
        documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder newDocumentBuilder = documentBuilderFactory.newDocumentBuilder();
        // getBytes uses the platform's default charset.
        Document parse = newDocumentBuilder.parse(new ByteArrayInputStream(output.getBytes()));

        // getFirstChild is taken as the root element. Its direct children become the map entries,
        // and deeper nesting is flattened into each child's text content.
        NodeList nodeList = parse.getFirstChild().getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {

            Node node = nodeList.item(i);
            // Whitespace between elements shows up as #text nodes, and these are skipped so only
            // elements become keys.
            if (!"#text".equals(node.getNodeName())) {
                response.put(node.getNodeName(), node.getTextContent());
            }
        }

        return response;
    }

    /**
     * Runs Sb_Order_Save on the caller's connection and returns its fourth, VARCHAR OUT parameter
     * as text. Both statements are closed here, but the connection is left open for the caller.
     */
    private String callProcedure(String xml, Connection connection, String userId, String mode) throws SQLException {
        String output;

        CallableStatement callableStatement = null;
        // A plain Statement is created first so that the session option below is in force on this
        // connection before the procedure runs.
        Statement statement = connection.createStatement();
        try {
            // SET options apply to the whole session, so this affects the later call on the same
            // connection.
            statement.execute("SET ARITHABORT ON");

            // Parameters 1 to 3 are inputs (XML, user id, mode) and parameter 4 is the output.
            callableStatement = connection.prepareCall("call Sb_Order_Save(?,?,?,?)");
            callableStatement.setObject(1, xml);
            callableStatement.setString(2, userId);
            callableStatement.setString(3, mode);
            // The OUT parameter must be registered before execute, or getObject(4) cannot be read.
            callableStatement.registerOutParameter(4, Types.VARCHAR);
            callableStatement.execute();

            // Moves past the first result the procedure produced before the OUT parameter is read.
            callableStatement.getMoreResults();
            // A null OUT value throws NullPointerException here. insertRUpdateOrder catches it as
            // a general exception and returns "0".
            output = callableStatement.getObject(4).toString();
        } finally {
            if (callableStatement != null) {
                callableStatement.close();
            }
            // The Statement is closed after the CallableStatement in the same finally block, so
            // both are released even when the call fails.
            statement.close();
        }
        return output;
    }

    /**
     * Hands a new connection and the source tag "RPOS" to CommonFunction.insertOrderInfo and
     * returns its result. Any exception is rethrown as a server error. No finally block closes the
     * connection here.
     */
    public String insertOrderInfo(String cmpname, OrderInfoList orderinfo) {
        Connection con = null;
        String output = "-1";
        try {
            con = ConnectionUtil.getConnection();
            // The returned text is whatever the helper produces.
            output = CommonFunction.insertOrderInfo(con, orderinfo, "RPOS");
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while order info qty");
            throw new InternalServerErrorException(e);
        }
        return output;
    }

    /**
     * Same pattern as insertOrderInfo, delegating to CommonFunction.insertOrderInfo_Qty without a
     * source tag.
     */
    public String insertOrderInfo_Qty(String cmpname, OrderInfoList orderinfo) {
        Connection con = null;
        String output = "-1";
        try {
            con = ConnectionUtil.getConnection();
            // Any exception here is rethrown after only a fixed log message.
            output = CommonFunction.insertOrderInfo_Qty(con, orderinfo);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while order info qty");
            throw new InternalServerErrorException(e);
        }
        return output;
    }

    /**
     * Builds the customer query. Optional numeric filters pass through num, rows are numbered by
     * Cust_timestamp, and the result is wrapped so it can be limited by row number. A non-numeric
     * or empty timestamp, repcode, areacode or custcode throws NumberFormatException, which is
     * rethrown as InternalServerErrorException. cmpname, isde and isOutstand do not change the
     * text.
     */
    public String getCustQry(String repcode, String custcode, String custfilter, String cmpname, String areacode,
            int isde, int allrecords, String timestamp, int page, int isOutstand) {
        String returnString = "";
        String limitStr = "";

        int fromTrac = 0;
        int isallCust = 0;
        try {

            String custqry = "";
            custqry = " select row_number() OVER (ORDER BY cust_timestamp) AS RN,* from ESM_vu_CustList where 1=1 ";
            
            // A null timestamp means no incremental filter. An empty string is not null, so it
            // reaches num and fails.
            if (timestamp != null) {
                // Adding a bigint zero converts the column to bigint, so the comparison is
                // numeric. With timestamp " 500 ", only rows whose stamp is above 500 are kept.
                custqry += " and (Cust_timestamp+cast(0 as bigint) > " + num(timestamp) + " )";
            }
            if (!("".equals(repcode)) && repcode != null) {
                custqry += "  and smancode=" + num(repcode);
            }
            if (!("".equals(areacode)) && areacode != null) {
                custqry += "  and areacode=" + num(areacode);
            }

            // A customer code wins over the name filter. With a code, the name prefix is ignored.
            if (!("".equals(custcode)) && custcode != null) {
                custqry += "  and ledgercode=" + num(custcode) + " ";
            } else if (!("".equals(custfilter)) && custfilter != null) {
                custfilter = custfilter.replace(",", " ");
                LOGGER.log(Level.INFO, "the value of the cust list:====" + "{0}:" + custfilter);
                custqry += " and ledgername like '" + esc(custfilter) + "%'";
            }
            
            // Wrapping is needed because RN can only be filtered from an outer query.
            custqry = " select * from (" + custqry + ") a ";
            // allrecords 0 caps the result at the first 20 by timestamp. Otherwise a page above 0
            // takes its limit clause from CommonFunction.getPaginationLimit. Any other combination
            // leaves the query unlimited.
            if (allrecords == 0) {
                limitStr = " WHERE RN BETWEEN 1 AND 20 ";
            } else if (page > 0) {
                CommonFunction comfun = new CommonFunction();
                limitStr = comfun.getPaginationLimit(page);
            }
            custqry = custqry + limitStr;
            
            LOGGER.log(Level.INFO, "custqry :====" + "{0000}:" + custqry);
            returnString = custqry;
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception while processing my", e);
            throw new InternalServerErrorException(e);
        }

        return returnString;
    }

    /**
     * Builds the doctor query in the same shape as getCustQry: rows numbered by Doct_timestamp, an
     * optional newer-than filter, and the same 20-row or page limits.
     */
    public String getDoctorQry(int allrecords, String timestamp, int page) {
        String returnString = "";
        String limitStr = "";
        try {
            String doctorqry = " select row_number() OVER (ORDER BY  Doct_timestamp) AS RN, * from ESM_vu_DoctorList"
                    + " where 1=1 ";
            
            // The timestamp text is appended as given, with no num parsing. The bigint cast again
            // makes the comparison numeric.
            if (timestamp != null) {
                doctorqry = doctorqry + " and ( Doct_timestamp+cast(0 as bigint) > " + timestamp + ") ";
            }
            
            // The same outer wrapper and limit rules as customers apply.
            doctorqry = " select * from (" + doctorqry + ") a ";
            if (allrecords == 0) {
                limitStr = " WHERE RN BETWEEN 1 AND 20 ";
            } else if (page > 0) {
                CommonFunction comfun = new CommonFunction();
                limitStr = comfun.getPaginationLimit(page);
            }
            doctorqry = doctorqry + limitStr;
            
            LOGGER.log(Level.INFO, " QUERY  : {0}:" + doctorqry);
            returnString = doctorqry;
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception while processing my", e);
            throw new InternalServerErrorException(e);
        }

        return returnString;
    }

    /**
     * Builds the product query. A non-empty deviceid names a per-device snapshot table in
     * temp_table. The flag "count" drops and recreates that table from ESM_vu_itemlist, so later
     * calls page over a fixed copy. Filters, stock check and row limits are then added. The
     * connection is used only for the count-mode statements.
     */
    public String getProductQry(String mfrcode, String supcode, String pcode, String prodfilter, String cmpname,
            int chkstock, int allrecords, String timestamp, String prodcollcode, int page, String flag,
            String deviceid) {
        String returnString = "";
        String limitStr = "";

        String dropqry = "";
        String createqry = "";
        Connection con = null;
        ResultSet rs = null;
        Statement stmt = null;

        // An empty or null deviceid leaves temp_table unchanged, keeping the name from any earlier
        // call.
        if (deviceid != null && !"".equals(deviceid)) {
            // \W removes everything except letters, digits and underscore. Device "ab-12:cd" gives
            // ESM_vu_itemlist_ab12cd.
            temp_table = "ESM_vu_itemlist_" + deviceid.replaceAll("\\W", "");
        }

        // The drop runs only if the name exists and is a table, so a first call, or a view of that
        // name, is not dropped.
        dropqry = "IF OBJECT_ID('" + temp_table + "') IS NOT NULL And " + "OBJECTPROPERTY(OBJECT_ID('"
                + temp_table + "'), 'IsTable') = 1 DROP TABLE " + temp_table;

        // SELECT INTO creates the table from the view's current rows. The old one must be dropped
        // first, or this statement fails because the table already exists.
        createqry = "select *into " + temp_table + " from ESM_vu_itemlist";
        LOGGER.log(Level.INFO, "***********************" + createqry);

        try {
            con = ConnectionUtil.getConnection();
            // Count mode needs temp_table to be set, either by this call's deviceid or by an
            // earlier call. Drop runs before create.
            if ("count".equals(flag)) {
                stmt = con.createStatement();
                stmt.executeUpdate(dropqry);
                stmt.executeUpdate(createqry);
            }
            // The snapshot table is read when a name is set, and the live view otherwise.
            String prodqry = " select row_number() OVER (ORDER BY pstamp) AS RN, * from "
                    + (temp_table != null ? temp_table : "ESM_vu_itemlist")
                    + " where 1=1 ";
            if (timestamp != null) {
                prodqry += " and (pstamp+cast(0 as bigint) > " + timestamp + ") ";
            }
            if (!("".equals(mfrcode)) && mfrcode != null) {
                prodqry += "  and mfrcode=" + mfrcode;
            }
            if (!("".equals(supcode)) && supcode != null) {
                prodqry += "  and supcode =" + supcode;
            }
            // Product code wins over the name prefix, which wins over a collection list. A list
            // "101,102" becomes pcode in (101,102).
            if (!("".equals(pcode)) && pcode != null) {
                prodqry += "  and pcode=" + pcode;
            } else if (!("".equals(prodfilter)) && prodfilter != null) {
                prodfilter = prodfilter.replace(",", " ");
                LOGGER.log(Level.INFO, "the value of the prod list:====" + "{0}:" + prodfilter);
                prodqry += " and name like '" + prodfilter + "%'";
            } else if (!("".equals(prodcollcode)) && prodcollcode != null) {
                // The collection codes are inserted as written, so they must be a comma-separated
                // list of values.
                prodqry += "  and pcode in (" + prodcollcode + ")";
            }
            // With chkstock 1, only products with total stock above 0 are returned.
            if (chkstock == 1) {
                prodqry = prodqry + "  and totstock>0 ";
            }
            prodqry = " select * from (" + prodqry + ") a ";
            // The 20-row and page rules are the same as for customers, but applied through the
            // alias A.
            if (allrecords == 0) {
                limitStr = " WHERE A.RN BETWEEN 1 AND 20 ";
            } else if (page > 0) {
                CommonFunction comfun = new CommonFunction();
                limitStr = comfun.getPaginationLimit(page);
                LOGGER.log(Level.INFO, "limitStr :====" + "{0}:" + limitStr);
            }
            prodqry = prodqry + limitStr;
            returnString = prodqry;
            LOGGER.log(Level.INFO, " QUERY  : {0}:" + prodqry);

        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception while processing my", e);
            throw new InternalServerErrorException(e);
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (Exception ex) {
                    LOGGER.log(Level.INFO, "Exception while processing my", ex);
                }
            }

            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception ex) {
                    LOGGER.log(Level.INFO, "Exception while processing my", ex);
                }
            }

        }

        return returnString;
    }

    //To get the random number for ONETIME PASSWORD
    public String GetOneTimePassword(String cmpname) {
        // four-digit value between 1000 and 9999
        long returnString = 1000 + OTP_RANDOM.nextInt(9000);
        // nextInt(9000) yields 0 to 8999, and adding 1000 shifts that range. The decimal text
        // therefore always has four digits with no leading zero.
        return String.valueOf(returnString);
    }

    public LinkedHashMap<String, DEServerConnectModel> gettsid(LinkedHashMap<String, DEServerConnectModel> store,
            String cmpname) {
        Connection con = null;
        ResultSet rs = null;
        try {
            con = ConnectionUtil.getConnection();

            // @@dbts is the database's last-used rowversion. Adding 0 returns it as a number
            // instead of binary.
            String companynameQry = "select @@dbts+0 as tsid";
            rs = DatabaseUtil.getResultSet(con, companynameQry);
            DEServerConnectModel companyname = new DEServerConnectModel();
            while (rs.next()) {
                companyname.setdatabasetsid(rs.getString("tsid"));
                companyname.setCompanyName(cmpname);
            }
            // setCompanyName runs only inside the loop. With no row, the key is whatever a fresh
            // model's getCompanyName returns.
            store.put(companyname.getCompanyName(), companyname);
        } catch (Exception e) {
            // Unlike the other loaders, this one swallows the exception and still returns the
            // store.
            LOGGER.log(Level.INFO, "Exception while processing my", e);
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (Exception ex) {
                    LOGGER.log(Level.INFO, "Exception while processing my", ex);
                }
            }
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ex) {
                    LOGGER.log(Level.INFO, "Exception while processing my", ex);
                }
            }
        }
        return store;

    }

    public LinkedHashMap<String, TravelledPlaceList> loadTravelledPlaces(
            LinkedHashMap<String, TravelledPlaceList> store, int repid, String transtype, String fromdate,
            String todate, String cmpname, String itype) {
        Connection con = null;
        ResultSet rs = null;

        try {

            con = ConnectionUtil.getConnection();
            String cmpqry = "";

            LOGGER.log(Level.INFO, "Fromdate" + "{0}--------------Todate:{1}final:", new Object[]{fromdate, todate});

            cmpqry = "select rtd_travelid as travelid, rtd_lat as lat, rtd_lng as lng, rtd_title as title, rtd_description as description,rtd_invtype,rtd_transtype from rep_travel_details where 1=1 ";
            // Blank or whitespace-only values are treated as missing. The original untrimmed text
            // is still used when the filter applies.
            if (transtype != null && !("".equals(transtype.trim()))) {
                cmpqry += " and rtd_transtype ='" + esc(transtype) + "'";
            }
            if (itype != null && !("".equals(itype.trim()))) {
                // The type is uppercased before comparing, so "d" matches stored "D".
                cmpqry += " and rtd_invtype ='" + esc(itype.toUpperCase()) + "'";
            }
            // repid 0 means every rep.
            if (repid != 0) {
                cmpqry += " and rtd_repid=" + repid;
            }
            // Both dates null, or both empty, means today. Style 103 renders both sides as
            // dd/mm/yyyy text, so only the calendar day is compared. A mix, such as fromdate null
            // with todate "", falls to the last branch and compares against an empty string, which
            // matches no rows.
            if ((fromdate == null && todate == null) || (("".equals(fromdate)) && ("".equals(todate)))) {
                cmpqry = cmpqry
                        + " /*1*/ and convert(varchar, rtd_travelTime, 103)=convert(varchar, getdate(), 103)";
            } else if (!(fromdate == null) && !("".equals(fromdate))) {
                if (!(todate == null) && !("".equals(todate))) {
                    // Style 121 with varchar(10) gives yyyy-mm-dd, which sorts correctly as text.
                    // The dates passed in must use that same zero-padded form for the between to
                    // work.
                    cmpqry = cmpqry + " /*4*/ and convert(varchar(10), rtd_travelTime, 121) between '" + esc(fromdate)
                            + "' and '" + esc(todate) + "' ";
                } else {
                    // With only fromdate, the window is that single day.
                    cmpqry = cmpqry + " /*3*/ and convert(varchar(10), rtd_travelTime, 121) between '" + esc(fromdate)
                            + "' and '" + esc(fromdate) + "' ";
                }
            } else {
                // Reached when fromdate is null or empty while todate is not (or in the mixed case
                // above). The window is the todate day only.
                cmpqry = cmpqry + " /*2*/ and convert(varchar(10), rtd_travelTime, 121) between '" + esc(todate)
                        + "' and '" + esc(todate) + "' ";
            }
            // Ordering by travel id matches the map's key and keeps the points in insertion order.
            cmpqry = cmpqry + " order by rtd_travelid ";
            LOGGER.log(Level.INFO, "Type {0} --------------Query :{1}:", new Object[]{transtype, cmpqry});

            rs = DatabaseUtil.getResultSet(con, cmpqry);
            TravelledPlaceList tList;
            while (rs.next()) {
                tList = new TravelledPlaceList();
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
            LOGGER.log(Level.INFO, "Exception while processing my", e);
            throw new InternalServerErrorException(e);
        } finally {
            DatabaseUtil.closeConnection(con);
        }
        return store;
    }

    /**
     * Inserts one travel point inside a manual transaction on the caller's connection and returns
     * "1" on success. On failure it rolls back and throws InternalServerErrorException. The
     * connection is always closed in finally, so the caller must not use it again.
     */
    public String insertTravelledPlaces(Connection con, TravelledPlaceList myTravel) {
        long returnString = 0;
        String travelHdr = "insert into rep_travel_details(";
        travelHdr = travelHdr + "rtd_lat,";
        travelHdr = travelHdr + "rtd_lng,";
        travelHdr = travelHdr + "rtd_title,";
        travelHdr = travelHdr + "rtd_description,";
        travelHdr = travelHdr + "rtd_repid,";
        travelHdr = travelHdr + "rtd_custid,";
        travelHdr = travelHdr + "rtd_travelTime,";
        travelHdr = travelHdr + "rtd_invtype,";
        travelHdr = travelHdr + "rtd_transtype";
        travelHdr = travelHdr + ")values(";

        String travelHdrVal = "?,";
        travelHdrVal = travelHdrVal + "?,";
        travelHdrVal = travelHdrVal + "?,";
        travelHdrVal = travelHdrVal + "?,";
        travelHdrVal = travelHdrVal + "?,";
        travelHdrVal = travelHdrVal + "?,";
        // The travel time comes from the database clock rather than the client. It takes no
        // parameter, so the seventh and eighth placeholders bind to invtype and transtype.
        travelHdrVal = travelHdrVal + "getdate() ,";
        travelHdrVal = travelHdrVal + "?,";
        travelHdrVal = travelHdrVal + "?";
        travelHdrVal = travelHdrVal + ")";

        LOGGER.log(Level.INFO, "{0}{1}:", new Object[]{travelHdr, travelHdrVal});

        PreparedStatement stmt = null;
        try {
            // Autocommit is turned off so that the commit below is the only point where the row
            // becomes visible, and rollback can undo it.
            con.setAutoCommit(false);
            // String.valueOf on each getter stores a null field as the text "null".
            stmt = con.prepareStatement(travelHdr + travelHdrVal);
            stmt.setString(1, String.valueOf(myTravel.getlat()));
            stmt.setString(2, String.valueOf(myTravel.getlng()));
            stmt.setString(3, String.valueOf(myTravel.gettitle()));
            stmt.setString(4, String.valueOf(myTravel.getdesc()));
            stmt.setString(5, String.valueOf(myTravel.getrepid()));
            stmt.setString(6, String.valueOf(myTravel.getcustid()));
            stmt.setString(7, String.valueOf(myTravel.getprocesstype()));
            stmt.setString(8, String.valueOf(myTravel.gettranstype()));
            // A batch of one row, run through the batch API.
            stmt.addBatch();
            stmt.executeBatch();
            // Commit comes after executeBatch. If the batch throws, the catch rolls back instead.
            con.commit();
            returnString = 1;
        } catch (Exception e) {
            // A rollback failure is only logged, so the original exception is still the one
            // rethrown.
            try {
                con.rollback();
            } catch (Exception ex) {
                LOGGER.log(Level.INFO, "Exception while processing my", ex);
            }
            returnString = 0;
            LOGGER.log(Level.INFO, "Exception while processing my", e);
            throw new InternalServerErrorException(e);
        } finally {

            // The caller's connection is closed here on both success and failure.
            if (con != null) {
                try {
                    con.close();
                } catch (Exception ex) {
                    LOGGER.log(Level.INFO, "Exception while processing my", ex);
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception ex) {
                    LOGGER.log(Level.INFO, "Exception while processing my", ex);
                }
            }
        }
        // Only a successful commit reaches this line, so it always returns "1".
        return String.valueOf(returnString) ;
    }

    /**
     * Doubles single quotes so the value can sit inside a '...' SQL literal: O'Brien becomes
     * O''Brien. null is returned as null, and string concatenation then writes the text "null".
     */
    private static String esc(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Trims and parses as a long, then prints it back, so " 007 " becomes "7". Empty or
     * non-numeric text, or a value outside the long range, throws NumberFormatException. null
     * throws NullPointerException.
     */
    private static String num(String value) {
        return String.valueOf(Long.parseLong(value.trim()));
    }
   
}
