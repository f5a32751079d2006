/*
 * Reads receivable and collection data and posts customer receipts over JDBC, building every SQL
 * statement as a string. Each data method first picks a connection: the rpostracdb pool when the
 * factory's DAO class name contains ".rpos." (which also forces isde to 0), a pool named after
 * cmpname, or the default pool. With isde == 1 the methods read MOB_ views and write
 * receipt-advice tables. Otherwise they aggregate accpending, accvoucher<year>, AccVoucherApproval
 * and AccTmpVoucher, taking the year from accyearenddetails. Load methods fill and return the
 * caller's LinkedHashMap in query order and turn failures into InternalServerErrorException;
 * insertTransaction reports failure in a ReturnResult, and the other operations only log and throw
 * ForbiddenException.
 */
package com.rennero.raymedi.truemobile.util.common;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.truemobile.util.smartcol.model.BankList;
import com.rennero.raymedi.truemobile.util.smartcol.model.BillDetails;
import com.rennero.raymedi.truemobile.util.smartcol.model.CompanyList;
import com.rennero.raymedi.truemobile.util.smartcol.model.ConfigList;
import com.rennero.raymedi.truemobile.util.smartcol.model.CustomerList;
import com.rennero.raymedi.truemobile.util.smartcol.model.DEServerConnectModel;
import com.rennero.raymedi.truemobile.util.smartcol.model.DoctorsList;
import com.rennero.raymedi.truemobile.util.smartcol.model.InstantMessageList;
import com.rennero.raymedi.truemobile.util.smartcol.model.OfferList;
import com.rennero.raymedi.truemobile.util.smartcol.model.OrderInfoList;
import com.rennero.raymedi.truemobile.util.smartcol.model.OrderList;
import com.rennero.raymedi.truemobile.util.smartcol.model.OrderStatusDetails;
import com.rennero.raymedi.truemobile.util.smartcol.model.OrderStatusSummary;
import com.rennero.raymedi.truemobile.util.smartcol.model.OutstandInvList;
import com.rennero.raymedi.truemobile.util.smartcol.model.OutstandTotList;
import com.rennero.raymedi.truemobile.util.smartcol.model.ProcessReceipt;
import com.rennero.raymedi.truemobile.util.smartcol.model.PromasList;
import com.rennero.raymedi.truemobile.util.smartcol.model.RecPymtDetail;
import com.rennero.raymedi.truemobile.util.smartcol.model.RecPymtSummary;
import com.rennero.raymedi.truemobile.util.smartcol.model.RecPymtTransactionDetail;
import com.rennero.raymedi.truemobile.util.smartcol.model.RemarksList;
import com.rennero.raymedi.truemobile.util.smartcol.model.RepList;
import com.rennero.raymedi.truemobile.util.smartcol.model.ReturnResult;
import com.rennero.raymedi.truemobile.util.smartcol.model.Saleshistory;
import com.rennero.raymedi.truemobile.util.smartcol.model.TravelledPlaceList;
import com.rennero.raymedi.truemobile.util.smartcol.model.VoucherDetails;
import com.rennero.raymedi.truemobile.util.smartcol.model.customerPerformances;
import com.rennero.raymedi.truemobile.util.smartcol.model.productAnalytics;
import com.rennero.raymedi.truemobile.util.smartcol.model.productPerformances;
import com.rennero.raymedi.truemobile.util.smartcol.model.repPerformances;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.ForbiddenException;
import javax.ws.rs.InternalServerErrorException;

/**
 * Declared abstract although no method here is abstract, so it is only used through a subclass
 * instance, such as the one the code asks TruemobileDaoFactory for. Every ForbiddenException
 * thrown below is reported as HTTP 403 under JAX-RS, and every InternalServerErrorException as
 * HTTP 500.
 */
public abstract class TruemobileDao {
  /**
   * Shared by every method; caught exceptions are logged at INFO level, not at an error level.
   */
  private static final Logger LOGGER = Logger.getLogger(TruemobileDao.class.getSimpleName());

  /**
   * Makes a value fit inside a single-quoted SQL literal: String.valueOf turns null into the text
   * null, then each single quote is doubled, so it's becomes it''s. No other character is changed.
   */
  private static String esc(Object value) {
    return String.valueOf(value).replace("'", "''");
  }

  /**
   * Normalizes an identifier that is spliced into SQL without quotes: it trims, parses as a long
   * and prints the number back, so " 0042 " becomes "42". Empty, non-digit or out-of-range text
   * throws NumberFormatException and null throws NullPointerException; both callers sit inside a
   * try whose catch turns this into InternalServerErrorException.
   */
  private static String num(String value) {
    return String.valueOf(Long.parseLong(value.trim()));
  }

  /**
   * Lists banks keyed by bank code. With isde == 1 it reads bank joined to custbank, so only banks
   * linked to some customer appear, each with that link's isdefault flag; otherwise it reads
   * accbankmaster with isdefault fixed at 0. Every non-empty filter narrows the query; with all
   * filters empty the whole source is returned, ordered by name.
   */
  public LinkedHashMap<String, BankList> loadBankMap(LinkedHashMap<String, BankList> store,
      String bankcode, String bankfilter, String cmpname, String custcode, int isde) {
    Connection con = null;
    ResultSet rs = null;
    String bankqry = "";

    try {
      // The factory is asked on every call; a DAO class name containing ".rpos." always uses the
      // rpostracdb pool and forces the accbankmaster query by zeroing isde, whatever cmpname
      // holds.
      if (TruemobileDaoFactory.getTruemobileDao().getClass().getName().contains(".rpos.")) {
        isde = 0;
        con = ConnectionUtil.getConnection("jdbc/rpostracdb");
      } else if (!"".equals(cmpname) && cmpname != null)
        con = ConnectionUtil.getConnection("jdbc/" + cmpname + "db");
      else
        con = ConnectionUtil.getConnection();
      // The join keeps only banks present in custbank; the bank code is returned as both code and
      // short name.
      if (isde == 1) {
        bankqry =
            " select bank.bcode bankcode,bank.bcode bankshort,bname bankname,isnull(ifscode,'') bsrcode,isnull(brname,'') branchname,isdefault from bank,custbank where bank.bcode=custbank.bcode ";
        if (!"".equals(bankcode) && bankcode != null) {
          bankqry = bankqry + "  and bank.bcode='" + esc(bankcode) + "'";
        }
        if (!"".equals(bankfilter) && bankfilter != null) {
          // Commas become spaces before the prefix match, so a filter "abc,def" turns into bname
          // like 'abc def%'.
          bankfilter = bankfilter.replace(",", " ");
          bankqry = bankqry + " and bname like '" + esc(bankfilter) + "%'";
        }
        // custcode narrows only this query; the accbankmaster query below has no customer
        // condition and ignores it.
        if (!"".equals(custcode) && custcode != null) {
          bankqry = bankqry + "  and custcode='" + esc(custcode) + "'";
        }
        bankqry = bankqry + " order by bname ";
      } else {
        // The constant condition 1=1 lets each optional filter below start with and.
        bankqry =
            " select bankcode,bankshort,bankname,isnull(bsrcode,'') bsrcode,isnull(branchname,'') branchname,0 as isdefault from accbankmaster where 1=1 ";
        if (!"".equals(bankcode) && bankcode != null) {
          bankqry = bankqry + "  and bankcode='" + esc(bankcode) + "'";
        }
        if (!"".equals(bankfilter) && bankfilter != null) {
          bankfilter = bankfilter.replace(",", " ");
          bankqry = bankqry + " and BankName like '" + esc(bankfilter) + "%'";
        }
        bankqry = bankqry + " order by bankname ";
      }
      LOGGER.log(Level.INFO, "\n Qry:===={0}:" + bankqry);
      rs = DatabaseUtil.getResultSet(con, bankqry);
      while (rs.next()) {
        BankList bank = new BankList();
        bank.setbankcode(rs.getString("bankcode"));
        bank.setbankname(rs.getString("bankname"));
        bank.setbanksrcode(rs.getString("bsrcode"));
        bank.setbankshname(rs.getString("bankshort"));
        bank.setbankbranch(rs.getString("branchname"));
        bank.setisdefault(rs.getInt("isdefault"));
        // Keyed by bank code: when the custbank join returns one bank for several customers, later
        // rows replace the value while the key keeps its first position, since LinkedHashMap keeps
        // insertion order on re-put.
        store.put(String.valueOf(bank.getbankcode()), bank);
      }
    } catch (Exception e) {
      // Any SQL or connection failure is logged and rethrown as InternalServerErrorException;
      // entries already put into store stay there.
      LOGGER.log(Level.INFO, "Exception while processing my", e);
      throw new InternalServerErrorException(e);
    } finally {
      // Connection and result set are each closed in their own try, so a failure closing one still
      // lets the other be closed, and close failures are only logged.
      if (con != null)
        try {
          con.close();
        } catch (Exception ex) {
          LOGGER.log(Level.INFO, "Exception while processing my", ex);
        }
      if (rs != null)
        try {
          rs.close();
        } catch (Exception ex) {
          LOGGER.log(Level.INFO, "Exception while processing my", ex);
        }
    }
    // Returns the same map object it was given, with any entries it already held kept.
    return store;
  }


  /**
   * Not available on this class: it reads neither argument, logs the refusal and always throws
   * ForbiddenException.
   */
  public LinkedHashMap<String, CompanyList> loadCompanyMap(
      LinkedHashMap<String, CompanyList> store, String username) {
    LOGGER.log(Level.INFO, "Loading company list not supported");
    throw new ForbiddenException("Loading company list not supported");
  }

  /**
   * Config lookup is refused here; none of optfor, userid, roleid, cmpname or isde is read before
   * ForbiddenException is thrown.
   */
  public LinkedHashMap<String, ConfigList> loadConfigMap(
      LinkedHashMap<String, ConfigList> store, String optfor, int userid, int roleid,
      String cmpname, int isde) {
    LOGGER.log(Level.INFO, "Loading config map not supported");
    throw new ForbiddenException("Loading config map not supported");
  }

  /**
   * Customer listing is refused on this class; the paging, timestamp and outstanding flags are
   * ignored and the call ends in ForbiddenException.
   */
  public LinkedHashMap<String, CustomerList> loadCustomerMap(
      LinkedHashMap<String, CustomerList> store, String repcode, String custcode,
      String custfilter, String cmpname, String areacode, int isde, int allrecords, String timestamp,
      int page, int isOutstand) {
    LOGGER.log(Level.INFO, "Loading customer map not supported");
    throw new ForbiddenException("Loading customer map not supported");
  }

  /**
   * Single-customer lookup by other id is refused: the passed connection is neither used nor
   * closed, and ForbiddenException is thrown.
   */
  public CustomerList getCustFromDB(Connection con, String CustOtherId) {
    LOGGER.log(Level.INFO, "Getting customer from db not supported");
    throw new ForbiddenException("Getting customer from db not supported");
  }

  /**
   * Overload taking an outlet id as well; it behaves like the two-argument form and never touches
   * the connection.
   */
  public CustomerList getCustFromDB(Connection con, String CustOtherId, String outletId) {
    LOGGER.log(Level.INFO, "Getting customer from db not supported");
    throw new ForbiddenException("Getting customer from db not supported");
  }

  /**
   * Credential updates are refused on this class; nothing is written and ForbiddenException is
   * thrown.
   */
  public String UpdateCredentialDetails(CustomerList myCredentials) {
    LOGGER.log(Level.INFO, "Updating customer credential details not supported");
    throw new ForbiddenException("Updating customer credential details not supported");
  }

  /**
   * Voucher-lock updates are refused; the call always ends in ForbiddenException without reading
   * the customer object.
   */
  public String UpdateVoucherLock(CustomerList mydetails) {
    LOGGER.log(Level.INFO, "Updating voucher lock not supported");
    throw new ForbiddenException("Updating voucher lock not supported");
  }

  /**
   * One-time password generation is refused on this class; no value is produced and
   * ForbiddenException is thrown.
   */
  public String GetOneTimePassword(String cmpname) {
    LOGGER.log(Level.INFO, "Getting OTP not supported");
    throw new ForbiddenException("Getting OTP not supported");
  }

  /**
   * Customer query building is refused; no SQL text is returned, and the call throws
   * ForbiddenException after logging.
   */
  public String getCustQry(String repcode, String custcode, String custfilter, String cmpname,
      String areacode, int isde, int allrecords, String timestamp, int page, int isOutstand) {
    LOGGER.log(Level.INFO, "Getting cust query not supported not supported");
    throw new ForbiddenException("Getting cust query not supported not supported");
  }

  /**
   * Customer performance listing is refused; the store map is left untouched and
   * ForbiddenException is thrown.
   */
  public LinkedHashMap<String, customerPerformances> loadcustomerPerformances(
      LinkedHashMap<String, customerPerformances> store, String trdate, String cmpname,
      String repid, String customerid, int isde, String trtype, String custfilter) {
    LOGGER.log(Level.INFO, "Loading customer performances not supported");
    throw new ForbiddenException("Loading customer performances not supported");
  }

  /**
   * Overload of loadCompanyMap for server-connect models; like the other overload it only logs and
   * throws ForbiddenException.
   */
  public LinkedHashMap<String, DEServerConnectModel> loadCompanyMap(
      LinkedHashMap<String, DEServerConnectModel> store) {
    LOGGER.log(Level.INFO, "Loading company map not supported");
    throw new ForbiddenException("Loading company map not supported");
  }

  /**
   * TSID lookup is refused on this class; store is not filled and ForbiddenException is thrown.
   */
  public LinkedHashMap<String, DEServerConnectModel> gettsid(
      LinkedHashMap<String, DEServerConnectModel> store, String cmpname) {
    LOGGER.log(Level.INFO, "Getting TSID not supported");
    throw new ForbiddenException("Getting TSID not supported");
  }

  /**
   * Message insertion is refused; the connection is neither used nor closed before
   * ForbiddenException.
   */
  public String InsertMessages(Connection con, InstantMessageList myMessages) {
    LOGGER.log(Level.INFO, "Inserting messages not supported");
    throw new ForbiddenException("Inserting messages not supported");
  }

  /**
   * Message counting is refused; no count is returned because ForbiddenException is always thrown.
   */
  public int getMessageCount(int repid, String repmobno) {
    LOGGER.log(Level.INFO, "Getting messages count not supported");
    throw new ForbiddenException("Getting messages count not supported");
  }

  /**
   * Message status changes are refused on this class; nothing is updated for msgid.
   */
  public String changeMessageStatus(long msgid) {
    LOGGER.log(Level.INFO, "Changing message status not supported");
    throw new ForbiddenException("Changing message status not supported");
  }

  /**
   * Message listing is refused; none of the range or filter arguments is read and
   * ForbiddenException is thrown.
   */
  public LinkedHashMap<String, InstantMessageList> LoadMessages(
      LinkedHashMap<String, InstantMessageList> store, int repid, int msgStatus, long from, long to,
      String repmobno, int parentId, String msgfilter) {
    LOGGER.log(Level.INFO, "Loading instant message list not supported");
    throw new ForbiddenException("Loading instant message list not supported");
  }

  /**
   * Offer listing is refused on this class; store stays as given and ForbiddenException is thrown.
   */
  public LinkedHashMap<String, OfferList> loadOfferMap(LinkedHashMap<String, OfferList> store,
      String pcode, long batchid, String prodfilter, String cmpname, int isoffer, int expdays) {
    LOGGER.log(Level.INFO, "Loading offer map not supported");
    throw new ForbiddenException("Loading offer map not supported");
  }

  /**
   * Order insert or update is refused; the order object is not read and ForbiddenException is
   * thrown.
   */
  public String insertRUpdateOrder(String cmpname, OrderList order) {
    LOGGER.log(Level.INFO, "inserting or updating order not supported");
    throw new ForbiddenException("inserting or updating order not supported");
  }

  /**
   * Order info insertion is refused; it logs and throws ForbiddenException.
   */
  public String insertOrderInfo(String cmpname, OrderInfoList orderinfo) {
    LOGGER.log(Level.INFO, "insert order info not supported");
    throw new ForbiddenException("insert order info not supported");
  }

  /**
   * Quantity-based order info insertion is refused in the same way as insertOrderInfo.
   */
  public String insertOrderInfo_Qty(String cmpname, OrderInfoList orderinfo) {
    LOGGER.log(Level.INFO, "Inserting order info quantity not supported");
    throw new ForbiddenException("Inserting order info quantity not supported");
  }

  /**
   * Order detail listing is refused on this class; store stays as given and ForbiddenException is
   * thrown.
   */
  public LinkedHashMap<String, OrderStatusDetails> loadOrdDetailsMap(
      LinkedHashMap<String, OrderStatusDetails> store, String cmpname, String fromDate,
      String toDate, String itype, String ccode, long ordno, long from, long to, String pcode) {
    LOGGER.log(Level.INFO, "Loading order details not supported");
    throw new ForbiddenException("Loading order details not supported");
  }

  /**
   * Order summary listing is refused; all filter and paging arguments are ignored and
   * ForbiddenException is thrown.
   */
  public LinkedHashMap<String, OrderStatusSummary> loadOrdSummaryMap(
      LinkedHashMap<String, OrderStatusSummary> store, String cmpname, String fromDate,
      String toDate, String itype, String ccode, long ordno, long from, long to, String repcode,
      int statusid, int isvisitdet) {
    LOGGER.log(Level.INFO, "Loading order summary not supported");
    throw new ForbiddenException("Loading order summary not supported");
  }

  /**
   * Lists open bills for a rep or ledger, keyed by sequence number and optionally paged by row
   * number. With isde == 1 it reads the MOB_BillwiseOut view. Otherwise it nets accpending rows
   * per bill, subtracts receipts still waiting in approval or temporary SMARTCOL vouchers and
   * drops bills that net to zero; asondate bounds the transaction date and ends the age count.
   */
  public LinkedHashMap<String, OutstandInvList> loadOutInvListMap(
      LinkedHashMap<String, OutstandInvList> store, int repcode, String custcode,
      String invfilter, String cmpname, long from, long to, Date asondate,
      String divisioncode, int actype, int isde, int isrtnblock, int showsalesonly) {
    Connection con = null;
    ResultSet rs = null, rs1 = null;
    String outqry = "";
    int i = 0;
    String cmpcode = "";
    String tranyear = "";
    String finyrqry = "";

    try {
      if (TruemobileDaoFactory.getTruemobileDao().getClass().getName().contains(".rpos.")) {
        isde = 0;

        // cmpcode is cmpname with every "trac" removed and then its first character dropped:
        // "ptrac7" becomes "p7" and then "7". cmpname must be non-null on this path.
        cmpcode = cmpname.replace("trac", "");
        cmpcode = cmpcode.substring(1);
        con = ConnectionUtil.getConnection("jdbc/rpostracdb");
      } else if (!"".equals(cmpname) && cmpname != null) {
        con = ConnectionUtil.getConnection("jdbc/" + cmpname + "db");
        cmpcode = cmpname.replace("trac", "");
        cmpcode = cmpcode.substring(1);
      } else {
        con = ConnectionUtil.getConnection();
        // Without cmpname the company code defaults to "1".
        cmpcode = "1";
      }
      if (isde == 1) {
        int parmActype = 801;
        if (actype == 1) {
          parmActype = 701;
        }
        // row_number numbers the view rows by bill date then reference, giving the paging filter
        // further down a stable order to cut.
        outqry =
            " select row_number() OVER (ORDER BY billdate,billrefno) as rownum,* from MOB_BillwiseOut where 1=1 ";
        // repcode is only applied when positive, so 0 returns every rep's bills.
        if (repcode > 0) {
          outqry = outqry + "  and repcode='" + repcode + "' ";
        }
        if (!"".equals(custcode) && custcode != null) {
          // custcode goes in unquoted, so it must be numeric text for the statement to parse.
          outqry = outqry + "  and ledgercode=" + custcode;
        }
        // isrtnblock == 1 hides transtype R rows; showsalesonly == 1 below keeps only S and O
        // rows.
        if (isrtnblock == 1) {
          outqry = outqry + "  and transtype<>'R' ";
        }
        if (showsalesonly == 1) {
          outqry = outqry + "  and transtype in ('S','O') ";
        }
      } else {
        // actype 0 means account type 1; any other value is passed through as the account type.
        int parmActype = 1;
        if (actype != 0) {
          parmActype = actype;
        }
        // The earliest tranyear in accpending, for this ledger when custcode is given, is read
        // first; the main query uses it to admit rows whose voucherno is 0.
        finyrqry = "select min(tranyear) financialyear from accpending ";
        if (!"".equals(custcode) && custcode != null) {
          finyrqry = finyrqry + "  where ledgercode=" + custcode;
        }
        rs1 = DatabaseUtil.getResultSet(con, finyrqry);
        while (rs1.next()) {
          tranyear = rs1.getString("financialyear");

        }
        // A null asondate means today; formatted as yyyy-MM-dd it is both the transdate cutoff and
        // the end date of the age calculation.
        if (asondate == null) {
          asondate = new Date();
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String dateNow = formatter.format(asondate);

        // Groups accpending rows per bill (ledger, reference, date, invoice, amount, type and
        // account type) and joins the ledger master for name, address lines and rep code.
        outqry =
            " select row_number() OVER (ORDER BY a.billdate) AS rownum, a.ledgercode,led.ledgername,led.address1,led.address2,led.address3,led.address4,a.billrefno,a.billdate,a.invoiceno,a.billamount,a.transtype,a.actype, ";
        outqry =
            outqry
                + " led.smancode,max(case when a.crdr='C' then a.vouchercode else 0 end) vouchercode,sum(case when a.transtype='R' then a.payable ";
        // outstanding adds payable on transtype R rows and subtracts it on all others, then
        // removes what approval receipts already paid: an R row of 500 and another row of 200 give
        // 300, and 50 in transit leaves 250.
        outqry =
            outqry
                + " else -a.payable end)-isnull(max(acpapp.Paid_but_ApprovalTransit),0) outstanding,sum(case when a.crdr='D' then -a.payable else 0 end)+isnull(max(acpapp.Paid_but_ApprovalTransit),0) adjusted_so_far,";
        // discamt adds the discount of C rows, the allowed discount of D rows and any allowed
        // discount still in transit; discperc is always 0 from this query.
        outqry =
            outqry
                + " sum(Case when a.crdr='C' then a.discamt else 0 end)+sum(Case when a.crdr='D' and a.AllowedDiscount is not null then a.AllowedDiscount else 0 end)+isnull(max(acpapp.Allowed_Discount_inTransit),0) discamt,";
        outqry =
            outqry
                + " 0 as discperc,sum(Case when a.crdr='D' and a.AllowedDiscount is not null then a.AllowedDiscount else 0 end)+isnull(max(acpapp.Allowed_Discount_inTransit),0) allowed_discount_sofar,";
        // seqno is the highest slno among the bill's C rows, or 0 when it has none; age is the
        // count of days from bill date to the as-on date.
        outqry =
            outqry
                + " max(case when a.crdr='C' then slno else 0 end) seqno,a.billamount AS GdsValue,datediff(d,a.billdate,'"
                + dateNow + "') as age ";
        outqry =
            outqry
                + " from accpending a join accledgermaster led on a.ledgercode=led.ledgercode ";
        // acpapp sums, per bill, the AccPendingApproval rows whose voucher appears in
        // accvoucherapproval or acctmpvoucher with source_app SMARTCOL, limited to the same
        // cutoff, company and account type and excluding ispaid C; its sign is reversed so
        // subtracting it reduces the balance.
        outqry =
            outqry
                + " left join (select acp.ledgercode,acp.billrefno,acp.billdate,acp.invoiceno,acp.billamount,acp.transtype,acp.actype, ";
        outqry =
            outqry
                + " sum(case when transtype='R' then -payable else payable end) Paid_but_ApprovalTransit,sum(Case when acp.crdr='D' and AllowedDiscount is not null then AllowedDiscount else 0 end) Allowed_Discount_inTransit from AccPendingApproval acp ";
        outqry =
            outqry
                + " left join accvoucherapproval acv on acp.voucherno=acv.voucherno and acp.companycode=acv.companycode and acp.ledgercode=acv.ledgercode ";
        outqry =
            outqry
                + " left join acctmpvoucher acvtmp on acp.voucherno=acvtmp.voucherno and acp.companycode=acvtmp.companycode and acp.ledgercode=acvtmp.ledgercode  where  ";
        outqry = outqry + " (acv.source_app='SMARTCOL' or acvtmp.source_app='SMARTCOL') ";
        outqry = outqry + " and acp.transdate<='" + dateNow + "' ";
        outqry = outqry + " and acp.companycode='" + cmpcode + "' ";

        outqry = outqry + " and acp.actype=" + parmActype + " and acp.ispaid<>'C' ";
        outqry +=
            " group by acp.ledgercode,acp.billrefno,acp.billdate,acp.invoiceno,acp.billamount,acp.transtype,acp.actype";
        // The left join matches all six bill columns, so a bill with nothing in transit gets NULL,
        // which isnull turns into 0 above.
        outqry +=
            " ) acpapp on a.ledgercode=acpapp.ledgercode and a.billrefno=acpapp.billrefno and a.invoiceno=acpapp.invoiceno";
        outqry +=
            " and a.billdate=acpapp.billdate and a.transtype=acpapp.transtype and a.actype=acpapp.actype ";
        outqry = outqry + " where 1=1 ";
        if (repcode > 0) {
          outqry = outqry + "  and led.smancode='" + repcode + "' ";
        }
        if (!"".equals(custcode) && custcode != null) {
          outqry = outqry + "  and a.ledgercode=" + custcode;
        }
        outqry = outqry + " and a.transdate<='" + dateNow + "' ";
        outqry = outqry + " and a.companycode='" + cmpcode + "' ";
        // Rows with voucherno 0 count only when they belong to the earliest tranyear read above;
        // rows from real vouchers count in any year.
        outqry += " and a.actype=" + parmActype + " and a.ispaid<>'C' and (a.voucherno<>0 or a.tranyear='" + tranyear + "') ";
        if (isrtnblock == 1) {
          // isrtnblock == 1 drops transtype P rows unless they are on-account rows with onacno 1.
          outqry = outqry + " and (a.transtype<>'P' or onacno=1) ";
        }
        // invfilter is appended verbatim, after commas become spaces, as more WHERE text before
        // the GROUP BY, so it has to be a condition fragment that starts with its own and.
        if (!"".equals(invfilter) && invfilter != null) {
          invfilter = invfilter.replace(",", " ");
          LOGGER.log(Level.INFO, "the value of the Inv list:===={0}:" + invfilter);
          outqry = outqry + " " + invfilter;
        }
        outqry +=
            " group by a.ledgercode,led.ledgername,led.address1,led.address2,led.address3,led.address4,a.billrefno,a.billdate,a.invoiceno,a.billamount,a.transtype,a.actype,led.smancode having ";
        // The HAVING repeats the outstanding formula, so bills settled in full, including by
        // receipts still in transit, are left out.
        outqry +=
            " sum(case when a.transtype='R' then a.payable else -a.payable end)-isnull(max(acpapp.Paid_but_ApprovalTransit),0)<>0 ";
        if (showsalesonly == 1) {
          // showsalesonly == 1 keeps only bills whose highest C-row voucher code is 5 or 14.
          outqry = outqry + " and max(case when a.crdr='C' then a.vouchercode else 0 end) in  (5,14) ";
        }
      }

      // to == 0 is treated as 1, and the row filter below is added only when to exceeds 1, so to 0
      // or 1 returns every row; from 1 and to 20 return rows 1 to 20 inclusive.
      if (to == 0) {
        to = 1;
      }

       // The query is wrapped because the rownum alias cannot be used in the WHERE of the select
       // that defines it.
       outqry =" select * from ("+ outqry + ") a ";
       if (to > 1) {
         outqry = outqry +" WHERE A.rownum BETWEEN ("+from+") AND ("+to+") " ;
       }

      LOGGER.log(Level.INFO, "\n the Query is:====" + outqry);
      rs = DatabaseUtil.getResultSet(con, outqry);
      while (rs.next()) {
        OutstandInvList OutInv = new OutstandInvList();
        OutInv.setinvseqno(rs.getString("seqno"));
        // The isde path shows the bill reference as the invoice number; the account-table path
        // shows invoiceno.
        if (isde == 1) {
          OutInv.setinvno(rs.getString("billrefno"));
        } else {
          OutInv.setinvno(rs.getString("invoiceno"));
        }
        OutInv.setinvtype(rs.getString("transtype"));
        OutInv.setinvdate(rs.getString("billdate"));
        OutInv.setinvamt(rs.getFloat("billamount"));
        OutInv.setinvccode(rs.getString("ledgercode"));
        OutInv.setinvbal(rs.getFloat("outstanding"));
        OutInv.setbilldiscount(rs.getFloat("discamt"));
        OutInv.setdiscperc(rs.getFloat("discperc"));
        OutInv.setledgername(rs.getString("ledgername"));
        OutInv.setledaddress1(rs.getString("address1"));
        OutInv.setledaddress2(rs.getString("address2"));
        OutInv.setledaddress3(rs.getString("address3"));
        OutInv.setledaddress4(rs.getString("address4"));
        OutInv.setinvgdsval(rs.getFloat("gdsvalue"));
        OutInv.setagedays(rs.getInt("age"));

        // In the account-table path bills with seqno 0 share one key, so only the last of them
        // survives, placed where the first one was inserted.
        store.put(String.valueOf(OutInv.getinvseqno()), OutInv);
      }
    } catch (Exception e) {
      LOGGER.log(Level.INFO, "Exception while processing my", e);
      // Failures become InternalServerErrorException after logging; entries already stored remain
      // in store.
      throw new InternalServerErrorException(e);
    } finally {
      DatabaseUtil.closeConnection(con);
    }
    return store;
  }

  /**
   * Returns one outstanding total per ledger, keyed by ledger code, optionally with counts of open
   * sale or purchase, return and other bills. isde == 1 reads MOB_TotOut or MOB_TotOut_NoofBills.
   * Otherwise it either nets per-bill balances from accpending (bill summary) or takes ledger
   * balances from the year voucher table, in both cases subtracting SMARTCOL receipts held in
   * approval or temporary tables.
   */
  public LinkedHashMap<String, OutstandTotList> loadOutTotListMap(
      LinkedHashMap<String, OutstandTotList> store, int repcode, String custcode, String cmpname,
      Date asondate, String divisioncode, String partytype, int actype, String custfilter,
      String returnwithbillsummary, long from, long to, int isde) {

    Connection con = null;
    ResultSet rs = null, rs1 = null;
    String outqry = "";
    String cmpcode = "";
    String tranyear = "";
    String custgroupcode = "";
    String groupqry = "";
    String finyrqry = "";
    String lTransType = "";

    try {
      if (TruemobileDaoFactory.getTruemobileDao().getClass().getName().contains(".rpos.")) {
        isde = 0;

        cmpcode = cmpname.replace("trac", "");
        cmpcode = cmpcode.substring(1);
        con = ConnectionUtil.getConnection("jdbc/rpostracdb");
      } else if (!"".equals(cmpname) && cmpname != null) {
        con = ConnectionUtil.getConnection("jdbc/" + cmpname + "db");
        cmpcode = cmpname.replace("trac", "");
        cmpcode = cmpcode.substring(1);
      } else {
        con = ConnectionUtil.getConnection();
        cmpcode = "1";
      }
      outqry = "";
      // custcode is normalized with num before any query, so "00125" becomes "125" and non-numeric
      // text fails the call with InternalServerErrorException.
      if (!"".equals(custcode) && custcode != null)
        custcode = num(custcode);
      if (isde == 1) {
        if (asondate == null) {
          asondate = new Date();
        }
        int parmActype = 801;
        // A partytype of S in any case is stored as upper-case S; a missing one defaults to C; any
        // other non-empty value is kept as given.
        if (partytype != null && !"".equals(partytype)) {
          if (partytype.equalsIgnoreCase("S")) {
            partytype = "S";
            parmActype = 701;
          }
        } else {
          partytype = "C";
        }
        // A null returnwithbillsummary becomes empty text so the comparison below cannot throw;
        // only yes, in any case, selects the view with bill counts.
        if (returnwithbillsummary == null) {
          returnwithbillsummary = "";
        }
        if (returnwithbillsummary.equalsIgnoreCase("yes")) {
          outqry =
              "select row_number() OVER (ORDER BY ledgername) AS rownum,* from MOB_TotOut_NoofBills where 1=1";
        } else {
          outqry =
              "select row_number() OVER (ORDER BY ledgername) AS rownum,* from MOB_TotOut where 1=1";
        }
        // repcode wins: custcode narrows the query only when repcode is 0 or less.
        if (repcode > 0) {
          outqry = outqry + "  and repcode=" + repcode;
        } else if (!"".equals(custcode) && custcode != null) {
          outqry = outqry + "  and ledgercode=" + custcode;
        }
        // The view is filtered on retail_outlet_id using the company code derived from cmpname.
        outqry = outqry + " and retail_outlet_id='" + cmpcode + "'";
        if (!"".equals(custfilter) && custfilter != null) {
          custfilter = custfilter.replace(",", " ");
          outqry = outqry + " and ledgername like '" + esc(custfilter) + "%'";
        }

        // Ordering is added only when paging is off; with paging, row_number already orders by
        // ledger name and the outer BETWEEN cuts the slice.
        if (from==0 || to ==0 ) {
        outqry +=" order by ledgername";
        }

      } else {
        if (asondate == null) {
          asondate = new Date();
        }
        if (partytype == null || "".equals(partytype)) {
          partytype = "C";
        }
        if (returnwithbillsummary == null) {
          returnwithbillsummary = "";
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String dateNow = formatter.format(asondate);
        int parmActype = 1;
        if (actype != 0) {
          parmActype = actype;
        }
        custgroupcode = "16,53,57,62";
        lTransType = "R";
        // The financial year is the one whose begin and end bracket the as-on date, with no
        // company condition; if no period matches, tranyear stays empty.
        finyrqry =
            "select top 1 financialyear from accyearenddetails where '" + dateNow
                + "' between finyearbegin and finyearend";
        LOGGER.log(Level.INFO, finyrqry);
        rs1 = DatabaseUtil.getResultSet(con, finyrqry);
        while (rs1.next()) {
          tranyear = rs1.getString("financialyear");
        }

        // Bill summary: the inner select nets each bill's payable for the current year, acpapp
        // subtracts approval receipts, and the outer query sums per ledger and counts bills by
        // their highest C-row voucher code.
        if (returnwithbillsummary.equalsIgnoreCase("yes")) {

          // Each bill with a non-zero balance is counted: codes 3, 5, 11 and 14 as sale or
          // purchase, as are code-0 bills with a positive balance; 6, 16, 4, 15 and 21 as returns;
          // all other codes, code 0 included, as excess or others.
          outqry =
              " select row_number() OVER (ORDER BY led.ledgername) AS rownum,led.ledgercode,led.ledgername,led.address1,led.address2,led.address3,led.address4,sum(isnull(outstanding,0)-isnull(Paid_but_ApprovalTransit,0))-isnull(Paid_but_ONACApprovalTransit,0) outstanding,sum(case when (isnull(outstanding,0)-isnull(Paid_but_ApprovalTransit,0))-isnull(Paid_but_ONACApprovalTransit,0)<>0 and vouchercode in (3,5,11,14) then 1 else case when (isnull(outstanding,0)-isnull(Paid_but_ApprovalTransit,0))-isnull(Paid_but_ONACApprovalTransit,0)>0 and vouchercode in (0) then 1 else 0 end end )  no_of_sales_purc_bills,sum(case when (isnull(outstanding,0)-isnull(Paid_but_ApprovalTransit,0))-isnull(Paid_but_ONACApprovalTransit,0)<>0 and  vouchercode in (6,16,4,15,21) then 1 else 0 end) ";
          outqry = outqry + " no_of_return_bills,sum(case when (isnull(outstanding,0)-isnull(Paid_but_ApprovalTransit,0))-isnull(Paid_but_ONACApprovalTransit,0)<>0 and  vouchercode not in (5,14,3,11,6,16,4,15,21) then 1 else 0 end) no_of_excess_others from (select acp.ledgercode,acp.billrefno,acp.billdate,acp.invoiceno,acp.billamount,acp.transtype,acp.actype,max(case when acp.crdr='C' ";
          // Only rows of the current year add to outstanding; lTransType R adds payable for R rows
          // and subtracts it for others, and the approval subquery below uses the opposite sign.
          outqry =
              outqry + " then acp.vouchercode else 0 end) vouchercode,sum(case when acp.tranyear='"
                  + tranyear + "' then case when acp.transtype='" + lTransType
                  + "' then acp.payable else -acp.payable end else 0 end)  outstanding,isnull(max(Paid_but_ApprovalTransit),0) Paid_but_ApprovalTransit from accpending acp ";
          outqry =
              outqry
                  + " left join (select acp.ledgercode,acp.billrefno,acp.billdate,acp.invoiceno,acp.billamount,acp.transtype,acp.actype,";
          outqry =
              outqry + " sum(case when transtype='" + lTransType
                  + "' then -payable else payable end) Paid_but_ApprovalTransit from AccPendingApproval acp ";
          outqry =
              outqry
                  + " left join accvoucherapproval acv on acp.voucherno=acv.voucherno and acp.companycode=acv.companycode and acp.ledgercode=acv.ledgercode ";
          outqry =
              outqry
                  + " left join acctmpvoucher acvtmp on acp.voucherno=acvtmp.voucherno and acp.companycode=acvtmp.companycode and acp.ledgercode=acvtmp.ledgercode ";
          // The approval subquery takes SMARTCOL vouchers up to the as-on date for this company
          // and account type and, when divisioncode is given, only that division.
          outqry =
              outqry + " where acp.companycode='" + cmpcode + "' and acp.ispaid<>'C' and acp.actype="
                  + parmActype;
          if (!"".equals(divisioncode) && divisioncode != null) {
            outqry = outqry + " and acp.divisioncode='" + divisioncode + "' ";
          }
          outqry =
              outqry
                  + " and (acv.source_app='SMARTCOL' or acvtmp.source_app='SMARTCOL') and acp.transdate <='"
                  + dateNow + "' group by acp.ledgercode,acp.billrefno,acp.billdate,acp.invoiceno,acp.billamount,acp.transtype,acp.actype ";
          outqry =
              outqry
                  + " ) acpapp on acp.ledgercode=acpapp.ledgercode and acp.billrefno=acpapp.billrefno and acp.invoiceno=acpapp.invoiceno";
          outqry =
              outqry
                  + " and acp.billdate=acpapp.billdate and acp.transtype=acpapp.transtype and acp.actype=acpapp.actype   ";
          outqry = outqry + " where ";
          if (!"".equals(custcode) && custcode != null) {
            outqry = outqry + " acp.ledgercode=" + custcode + " and ";
          }
          // The outer accpending scan reads only current-year rows of the company and account
          // type, and only this ledger when custcode is set.
          outqry =
              outqry + " acp.tranyear='" + tranyear + "' and acp.companycode='" + cmpcode
                  + "' and acp.ispaid<>'C' and acp.actype=" + parmActype;
          if (!"".equals(divisioncode) && divisioncode != null) {
            outqry = outqry + " and acp.divisioncode='" + divisioncode + "' ";
          }
          // The right join keeps ledgers with no pending rows, whose NULL sums isnull turns into
          // 0; the group join then keeps only the base group chosen by partytype.
          outqry +=
              " group by acp.ledgercode,acp.billrefno,acp.billdate,acp.invoiceno,acp.billamount,acp.transtype,acp.actype) a right join accledgermaster led on a.ledgercode=led.ledgercode join accgroupmaster grp on led.groupcode=grp.groupcode ";
          // ONAC sums the C-side amounts of SMARTCOL approval rows per ledger up to the as-on date
          // without bill matching, so on-account receipts in approval also lower the total.
          outqry = outqry + "left join ";
          outqry =
              outqry
                  + " (select acp1.ledgercode,sum(acp1.amount) Paid_but_ONACApprovalTransit ";
          outqry =
              outqry
                  + " from AccPendingApproval acp1  left join accvoucherapproval acv on acp1.voucherno=acv.voucherno ";
          outqry =
              outqry
                  + " and acp1.companycode=acv.companycode and acp1.ledgercode=acv.ledgercode ";
          outqry =
              outqry + " where acp1.companycode='" + cmpcode + "' and acp1.ispaid<>'C' and acp1.actype="
                  + parmActype + " and ";
          outqry = outqry + " acv.source_app='SMARTCOL' ";
          outqry = outqry + " and acp1.transdate <='" + dateNow + "' and acp1.crdr = 'C' ";
          outqry =
              outqry
                  + " group by acp1.ledgercode) as ONAC on led.ledgercode=ONAC.ledgercode  ";

          outqry += " where ";
          // partytype S selects base group 23, anything else base group 16. Every branch ends
          // inside a WHERE, so the optional filters appended afterwards can start with and.
          if (partytype.equalsIgnoreCase("S")) {
            outqry = outqry + " grp.SecondaryLvl_BaseGroupCode=23 ";
          } else {
            outqry = outqry + " grp.SecondaryLvl_BaseGroupCode=16 ";
          }
        } else {
          outqry =
              " select row_number() OVER (ORDER BY led.ledgername) AS rownum,led.ledgercode,led.ledgername,led.address1,led.address2,led.address3,led.address4,";

          // The sign applied to the voucher balance depends on party type: for S the summed amount
          // is used as stored, for others it is negated.
          if (partytype.equalsIgnoreCase("S")) {
            outqry =
                outqry
                    + "isnull(acvbal.amount,0)-isnull(-acvapp.Paid_but_ApprovalTransit,0)-isnull(-acvtmp.Paid_but_Transit,0) outstanding,";
          } else {
            outqry =
                outqry
                    + "isnull(-acvbal.amount,0)-isnull(acvapp.Paid_but_ApprovalTransit,0)-isnull(acvtmp.Paid_but_Transit,0) outstanding,";
          }
          // Without the bill summary no bill counts are computed and all three come back as 0.
          outqry = outqry + "0 no_of_sales_purc_bills,0 no_of_return_bills,";
          outqry =
              outqry
                  + "0 no_of_excess_others from accledgermaster led join accgroupmaster grp on led.groupcode=grp.groupcode ";
          // The balance comes from the table named accvoucher plus the year, limited to the as-on
          // date, company and account type, and to the division and ledger when given; an empty
          // year leaves the name as accvoucher.
          outqry =
              outqry
                  + "left join (select ledgercode,sum(amount) amount from accvoucher" + tranyear + " where ";
          if (!"".equals(custcode) && custcode != null) {
            outqry = outqry + " ledgercode=" + custcode + " and ";
          }
          outqry = outqry + " voucherdt<='" + dateNow + "' and companycode='" + cmpcode + "' ";
          if (!"".equals(divisioncode) && divisioncode != null) {
            outqry = outqry + "and divisioncode='" + divisioncode + "' ";
          }
          outqry =
              outqry + "and actype=" + parmActype
                  + " group by ledgercode) acvbal on led.ledgercode=acvbal.ledgercode ";
          // acvapp and acvtmp sum SMARTCOL vouchers held in accvoucherapproval and acctmpvoucher
          // under the same limits, to be subtracted from the balance.
          outqry =
              outqry
                  + "left join (select ledgercode,sum(amount) Paid_but_ApprovalTransit from accvoucherapproval where ";
          if (!"".equals(custcode) && custcode != null) {
            outqry = outqry + " ledgercode=" + custcode + " and ";
          }
          outqry = outqry + "voucherdt<='" + dateNow + "' and companycode='" + cmpcode + "' ";
          if (!"".equals(divisioncode) && divisioncode != null) {
            outqry = outqry + "and divisioncode='" + divisioncode + "' ";
          }
          outqry =
              outqry + "and actype=" + parmActype
                  + " and source_app='SMARTCOL' group by ledgercode) acvapp on led.ledgercode=acvapp.ledgercode ";
          outqry =
              outqry
                  + "left join (select ledgercode,sum(amount) Paid_but_Transit from acctmpvoucher where ";
          if (!"".equals(custcode) && custcode != null) {
            outqry = outqry + " ledgercode=" + custcode + " and ";
          }
          outqry = outqry + "voucherdt<='" + dateNow + "' and companycode='" + cmpcode + "' ";
          if (!"".equals(divisioncode) && divisioncode != null) {
            outqry = outqry + "and divisioncode='" + divisioncode + "' ";
          }
          outqry =
              outqry + "and actype=" + parmActype
                  + " and source_app='SMARTCOL' group by ledgercode) acvtmp on led.ledgercode=acvtmp.ledgercode ";
          // This WHERE fixes the base group by party type and drops ledgers whose net balance is
          // zero.
          if (partytype.equalsIgnoreCase("S")) {
            outqry =
                outqry
                    + "where grp.SecondaryLvl_BaseGroupCode=23 and isnull(acvbal.amount,0)-isnull(acvapp.Paid_but_ApprovalTransit,0)-isnull(acvtmp.Paid_but_Transit,0) <> 0 ";
          } else {
            outqry =
                outqry
                    + "where grp.SecondaryLvl_BaseGroupCode=16 and isnull(-acvbal.amount,0)-isnull(-acvapp.Paid_but_ApprovalTransit,0)-isnull(-acvtmp.Paid_but_Transit,0) <> 0 ";
          }
        }
        // As on the isde path, a positive repcode takes precedence and custcode is used only
        // without it.
        if (repcode > 0) {
          outqry = outqry + " and led.smancode=" + repcode;
        } else if (!"".equals(custcode) && custcode != null) {
          outqry = outqry + " and led.ledgercode=" + custcode;
        }
        if (!"".equals(custfilter) && custfilter != null) {
          custfilter = custfilter.replace(",", " ");
          outqry = outqry + " and led.ledgername like '" + esc(custfilter) + "%'";
        }
        // The HAVING keeps ledgers with a non-zero bill balance or any on-account amount in
        // approval.
        if (returnwithbillsummary.equalsIgnoreCase("yes")) {
          outqry =
              outqry
                  + " group by led.ledgercode,led.ledgername,led.address1,led.address2,led.address3,led.address4,Paid_but_ONACApprovalTransit ";
          outqry =
              outqry
                  + " having sum(outstanding-Paid_but_ApprovalTransit)<>0 or Paid_but_ONACApprovalTransit <> 0 ";
        }
        if (from==0 || to ==0 ) {
          outqry +=" order by led.ledgername";
        }

      }
      // Paging needs both bounds above 0: from 21 and to 40 wraps the query and keeps ledgers 21
      // to 40 by name; with either bound 0 the full ordered list is returned.
      if (from > 0 && to > 0 ) {
        outqry =" select * from ("+ outqry + ") a ";
        outqry = outqry +" WHERE A.rownum BETWEEN ("+from+") AND ("+to+") " ;
      }

      LOGGER.log(Level.INFO, "\n the Query is:===={0}:" + outqry);
      rs = DatabaseUtil.getResultSet(con, outqry);
      while (rs.next()) {
        OutstandTotList OutTot = new OutstandTotList();
        OutTot.setccode(rs.getString("ledgercode"));
        OutTot.settotbal(rs.getFloat("outstanding"));
        OutTot.settotbills(rs.getInt("no_of_sales_purc_bills"));
        OutTot.setledgername(rs.getString("ledgername"));
        OutTot.setledaddress1(rs.getString("address1"));
        OutTot.setledaddress2(rs.getString("address2"));
        OutTot.setledaddress3(rs.getString("address3"));
        OutTot.setledaddress4(rs.getString("address4"));
        OutTot.settotreturnbills(rs.getInt("no_of_return_bills"));
        OutTot.settotexcessbills(rs.getInt("no_of_excess_others"));
        // Keyed by ledger code; each branch yields one row per ledger.
        store.put(String.valueOf(OutTot.getccode()), OutTot);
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
   * Records one customer receipt and returns its numbers in a ReturnResult. With isde == 1 it
   * queues a receipt-advice header, one detail row per adjusted bill and an optional debit-note
   * header. Otherwise it validates year, division and payment mode, takes voucher numbers, and
   * queues balanced voucher lines, a cheque row and pending-bill rows into posted, approval or
   * temporary tables. Queued statements run in one batch and commit; any exception rolls back and
   * returns FAILED.
   */
  public ReturnResult insertTransaction(Connection con, int isde, ProcessReceipt Rec) {
    Statement stmt = null;
    String tmpUse = "";
    String VoucherTable = "", pendingTable = "", chqDetTable = "";
    java.util.Date chequedt, voucherdt;
    String newVoucherNo = "", Tranyear = "", newVoucherSlNo = "", VoucherCode =
        "";
    String RecHdr = "", RecDtl = "";
    String RecHdrVal = "";
    String RecDtlVal = "";
    ResultSet rs = null, rs1 = null;
    String finyrqry = "";
    String sqlqry = "";
    String Oppledcode = "";
    String DBNbills = "", DBNtsid = "";
    float DBNamt = 0;
    ReturnResult result = new ReturnResult();
    String Rectype = "";
    long VouchNo = 0;
    Double totDiscAmt = 0.0, totShortExcessAmt = 0.0, billDiscAmt = 0.0;
    // The company id is getcompid without its first character, parsed as int: "c3" gives 3. This
    // runs before the try, so a null or malformed id throws straight to the caller with no
    // ReturnResult.
    int companyid = Integer.parseInt(Rec.getcompid().substring(1));
    // Both flags start as the text False and change only when configuration rows are read below;
    // True or 1, in any case, counts as on.
    String scolPDCRestriction = "False";
    String scolApprovalEnabled = "False";
    try {
      stmt = con.createStatement();
      if (isde == 1) // DE: receipt advice header/detail rows are queued in one batch
      {
        // A cheque date switches the advice to opposite ledger 19 with type U; without one it uses
        // ledger 3 with type T.
        if (Rec.getchequedt() != null && !Rec.getchequedt().equalsIgnoreCase("")) {
          Oppledcode = "19";
          Rectype = "U";
        } else {
          Oppledcode = "3";
          Rectype = "T";
        }
        // The advice id comes from getVouchNo; the version in this class throws
        // ForbiddenException, which the catch below turns into a FAILED result.
        VouchNo = getVouchNo('7', companyid, companyid);

        RecHdr = "insert into payment_receipt_advice_hdr(";
        RecHdr = RecHdr + "prah_id,";
        RecHdr = RecHdr + "PRAH_COMPANYCODE,";
        RecHdr = RecHdr + "PRAH_LEDGERCODE,";
        RecHdr = RecHdr + "PRAH_OPPLEDGERCODE,";
        RecHdr = RecHdr + "PRAH_TOTAL_AMOUNT,";
        RecHdr = RecHdr + "PRAH_DISC_AMOUNT,";
        RecHdr = RecHdr + "PRAH_NET_AMOUNT,";
        RecHdr = RecHdr + "PRAH_CHEQUE_DT,";
        RecHdr = RecHdr + "PRAH_CHEQUE_NO,";
        RecHdr = RecHdr + "PRAH_BANK_NAME,";
        RecHdr = RecHdr + "prah_voucherno,";
        RecHdr = RecHdr + "PRAH_TYPE,";
        RecHdr = RecHdr + "PRAH_OPERATION,";
        RecHdr = RecHdr + "prah_itype,";
        RecHdr = RecHdr + "prah_rep,";
        RecHdr = RecHdr + "prah_create_dt,";
        RecHdr = RecHdr + "prah_bankcode,";
        RecHdr = RecHdr + "prah_isonacc,";
        RecHdr = RecHdr + "PRAH_NARRATION";
        RecHdr = RecHdr + ")values(";
        // The same id fills prah_id and prah_voucherno and later becomes both numbers in the
        // result.
        RecHdrVal = VouchNo + ",";
        RecHdrVal = RecHdrVal + companyid + ",";
        RecHdrVal = RecHdrVal + Rec.getccode() + ",";
        RecHdrVal = RecHdrVal + Oppledcode + ",";// opp ledcode
        RecHdrVal = RecHdrVal + Rec.getamount() + ",";// total amount
        RecHdrVal = RecHdrVal + Rec.getdiscount() + ",";// disc amount
        RecHdrVal = RecHdrVal + Rec.getamount() + ",";// net amount
        // Only the first ten characters of the trimmed cheque date are kept; a shorter value
        // throws StringIndexOutOfBoundsException and the receipt fails.
        if (Rec.getchequedt() != null && !Rec.getchequedt().equalsIgnoreCase("")) {
          tmpUse = Rec.getchequedt().trim();
          tmpUse = tmpUse.substring(0, 10);
          RecHdrVal = RecHdrVal + "'" + tmpUse + "',";
        } else
          RecHdrVal = RecHdrVal + null + ",";
        System.out.println("Qry1:" + tmpUse);
        // The bank name column is written empty; the bank is carried by prah_bankcode further on.
        RecHdrVal = RecHdrVal + "'" + esc(Rec.getchequeno()) + "','','" + VouchNo + "','RE','A',";
        RecHdrVal = RecHdrVal + "'" + Rectype + "',";
        RecHdrVal = RecHdrVal + "'" + esc(Rec.getrepid()) + "',";
        RecHdrVal = RecHdrVal + "'" + esc(Rec.gettrdate()) + "',";
        RecHdrVal = RecHdrVal + "'" + esc(Rec.getchequebankid()) + "',";
        RecHdrVal = RecHdrVal + "'" + esc(Rec.getisonacc()) + "',";
        RecHdrVal = RecHdrVal + "'" + esc(Rec.getremarks()) + "'";
        RecHdrVal = RecHdrVal + ")";
        System.out.println("Qry:" + RecHdr + RecHdrVal);

        // Auto-commit goes off before the first statement is queued, so header, details and debit
        // note commit together at the end or not at all.
        con.setAutoCommit(false);
        stmt.addBatch(RecHdr + RecHdrVal);

        List<BillDetails> billdet = new ArrayList<>();
        BillDetails TempBillList = new BillDetails();
        // Without adjusted bills only the header is queued; each bill row stores the absolute
        // adjusted and actually adjusted amounts, so -250 is stored as 250.
        if (Rec.getadjustedbilldetails() != null) {
          billdet = Rec.getadjustedbilldetails();
          System.out.println("size:" + billdet.size());
          for (int i = 0; i < billdet.size(); i++) {
            TempBillList = billdet.get(i);
            RecDtl = "";
            RecDtl = "insert into payment_receipt_advice_dtl(";
            RecDtl = RecDtl + "PRAD_ID,";
            RecDtl = RecDtl + "prad_ccode,";
            RecDtl = RecDtl + "PRAD_BILLREFNO,";
            RecDtl = RecDtl + "PRAD_AMOUNT_PENDING,";
            RecDtl = RecDtl + "PRAD_AMOUNT_PAID,";
            RecDtl = RecDtl + "PRAD_DISC_PERC,";
            RecDtl = RecDtl + "PRAD_DISC_AMT,";
            RecDtl = RecDtl + "prad_slno";
            RecDtl = RecDtl + ")values(";
            RecDtlVal = VouchNo + "";
            RecDtlVal = RecDtlVal + ",'" + Rec.getccode() + "'";
            RecDtlVal = RecDtlVal + ",'" + TempBillList.getbillrefno() + "'";
            RecDtlVal = RecDtlVal + "," + Math.abs(TempBillList.getadjustedamount());
            RecDtlVal = RecDtlVal + "," + Math.abs(TempBillList.getactadjustedamount());
            RecDtlVal = RecDtlVal + ",'" + TempBillList.getdiscperc() + "'";
            RecDtlVal = RecDtlVal + ",'" + TempBillList.getdiscamt() + "'";
            RecDtlVal = RecDtlVal + "," + TempBillList.getbillseqno();
            RecDtlVal = RecDtlVal + ")";
            System.out.println("Qry:" + RecDtl + RecDtlVal);

            stmt.addBatch(RecDtl + RecDtlVal);
          }
        }
        newVoucherSlNo = String.valueOf(VouchNo);
        newVoucherNo = String.valueOf(VouchNo);
        // Debit note remarks: bills~amount~tsids
        if (!Rec.getdbnotermks().equalsIgnoreCase("")) {
          System.out.println("dbrmks:" + Rec.getdbnotermks());
          DBNbills = Rec.getdbnotermks().substring(0, Rec.getdbnotermks().indexOf('~'));
          DBNamt =
              Float.valueOf(Rec.getdbnotermks().substring(Rec.getdbnotermks().indexOf('~') + 1,
                  Rec.getdbnotermks().lastIndexOf('~')));
          DBNtsid =
              Rec.getdbnotermks().substring(Rec.getdbnotermks().lastIndexOf('~') + 1,
                  Rec.getdbnotermks().length());
          System.out.println("DBNbills:" + DBNbills);
          System.out.println("DBNamt:" + DBNamt);
          System.out.println("DBNtsid:" + DBNtsid);
          RecHdr = "insert into payment_receipt_advice_hdr(";
          RecHdr = RecHdr + "prah_id,";
          RecHdr = RecHdr + "PRAH_COMPANYCODE,";
          RecHdr = RecHdr + "PRAH_LEDGERCODE,";
          RecHdr = RecHdr + "PRAH_OPPLEDGERCODE,";
          RecHdr = RecHdr + "PRAH_TOTAL_AMOUNT,";
          RecHdr = RecHdr + "PRAH_DISC_AMOUNT,";
          RecHdr = RecHdr + "PRAH_NET_AMOUNT,";
          RecHdr = RecHdr + "prah_voucherno,";
          RecHdr = RecHdr + "PRAH_TYPE,";
          RecHdr = RecHdr + "PRAH_OPERATION,";
          RecHdr = RecHdr + "prah_itype,";
          RecHdr = RecHdr + "prah_rep,";
          RecHdr = RecHdr + "prah_create_dt,";
          RecHdr = RecHdr + "prah_bankcode,";
          RecHdr = RecHdr + "PRAH_BANK_NAME,";
          RecHdr = RecHdr + "PRAH_NARRATION";
          RecHdr = RecHdr + ")values(";
          // The debit-note header reuses the receipt's id, writes DBNamt as total, discount and
          // net amount, uses type E and puts the tsid list in the narration.
          RecHdrVal = VouchNo + ",";
          RecHdrVal = RecHdrVal + companyid + ",";
          RecHdrVal = RecHdrVal + Rec.getccode() + ",";
          RecHdrVal = RecHdrVal + Oppledcode + ",";// opp ledcode
          RecHdrVal = RecHdrVal + DBNamt + ",";// total amount
          RecHdrVal = RecHdrVal + DBNamt + ",";// disc amount
          RecHdrVal = RecHdrVal + DBNamt + ",'" + VouchNo + "','RE','A',";
          RecHdrVal = RecHdrVal + "'E',";
          RecHdrVal = RecHdrVal + "'" + Rec.getrepid() + "',";
          RecHdrVal = RecHdrVal + "'" + Rec.gettrdate() + "',";
          RecHdrVal = RecHdrVal + "'" + Rec.getchequebankid() + "','',";
          RecHdrVal = RecHdrVal + "'" + esc(DBNtsid) + "'";
          RecHdrVal = RecHdrVal + ")";
          System.out.println("Qry:" + RecHdr + RecHdrVal);

          con.setAutoCommit(false);
          stmt.addBatch(RecHdr + RecHdrVal);
          // The tsid list becomes an IN list, "T7,T9" turning into in('T7','T9'), and those
          // outstand rows are flagged is_dbraise=1 in the same batch.
          sqlqry = "Update outstand set is_dbraise=1 where tsid in('" + esc(DBNtsid).replace(",", "','") + "')";
          stmt.addBatch(sqlqry);
        }
      } else {
        // A receipt on this path must fall in a financial period of its company; that period's
        // year also names the voucher table.
        finyrqry =
            "select top 1 financialyear from accyearenddetails where companycode='" + companyid
                + "' and '" + Rec.gettrdate() + "' between finyearbegin and finyearend";
        rs1 = DatabaseUtil.getResultSet(con, finyrqry);
        while (rs1.next()) {
          Tranyear = rs1.getString("financialyear");
        }
        rs1.close();
        // No period found: FAILED with code 999 and nothing queued.
        if ("".equals(Tranyear)) {
          System.out.println("Fiscal period is not available for the specified Date/Company");
          result.setReturnResult("FAILED",
              "Fiscal period is not available for the specified Date/Company", "0", "999",
              "Fiscal period is not available for the specified Date/Company", "0");
          return result;
        }

        // Division 0 means the company's first division; a non-zero division must exist for the
        // company or the receipt fails with code 999. A company with no divisions keeps 0.
        int lDivisionId = Rec.getdivisionid();
        if (lDivisionId == 0) {
          sqlqry =
              "select top 1 divisioncode from accdivisionmaster where companycode='" + companyid
                  + "'";
          rs1 = DatabaseUtil.getResultSet(con, sqlqry);
          while (rs1.next()) {
            lDivisionId = Integer.parseInt(rs1.getString("divisioncode"));
          }
          rs1.close();
        } else {
          sqlqry =
              "select top 1 divisioncode from accdivisionmaster where divisioncode='" + lDivisionId
                  + "' and companycode='" + companyid + "'";
          rs1 = DatabaseUtil.getResultSet(con, sqlqry);
          if (!rs1.next()) {
            rs1.close();
            System.out.println("Invalid Division Code passed");
            result.setReturnResult("FAILED", "Invalid Division Code passed", "0", "999",
                "Invalid Division Code passed", "0");
            return result;
          }
          rs1.close();
        }

        
        // Payment modes other than cash and cheque, in any case, are refused with code 999;
        // getpaymentmode must be non-null.
        if (!Rec.getpaymentmode().equalsIgnoreCase("cash")
            && !Rec.getpaymentmode().equalsIgnoreCase("cheque")) {
          System.out.println(Rec.getpaymentmode());
          System.out
              .println("Currently Cash & Cheque mode is supported. Other payment mode is not supporting");
          result.setStatus("FAILED");
          result
              .setReturnResult(
                  "FAILED","Currently Cash & Cheque mode is supported. Other payment mode is not supporting",
                  "0", "999",
                  "Currently Cash & Cheque mode is supported. Other payment mode is not supporting",
                  "0");
          return result;
        }
        if (Rec.getpaymentmode().equalsIgnoreCase("cheque")) {
          // Cheque mode needs both a cheque date and a cheque number, else FAILED with code 999.
          if (Rec.getchequedt().equalsIgnoreCase("") || Rec.getchequeno().equalsIgnoreCase("")) {
            System.out.println("Cheque payment mode, But cheque details are not passed. ");
            result.setReturnResult("FAILED",
                "Cheque payment mode, But cheque details are not passed. ", "0", "999",
                "Cheque payment mode, But cheque details are not passed. ", "0");
            return result;
          }

          // scolPDCRestriction comes from med_config key 20, screen 239: a row for this user is
          // preferred, then the emp_id 1 row, then any row without an employee, and top 1 picks
          // the first by that ranking.
          sqlqry =
              "select top 1 isnull(mc.mc_value,'False') Appr_Config from med_config mc left join rsm_employee_master emp on mc.emp_id=emp.rem_emp_id "
                  + "where mc_KeyValue=20 and mc_screencode=239 and (rem_emp_userid='"
                  + Rec.getuserid()
                  + "' or emp.rem_emp_id is null or emp.rem_emp_id=1) order by (case when emp.rem_emp_userid='"
                  + Rec.getuserid() + "' then 1 when mc.emp_id=1 then 2 else 9 end) ";
          rs1 = DatabaseUtil.getResultSet(con, sqlqry);
          while (rs1.next()) {
            scolPDCRestriction = rs1.getString("Appr_Config");
          }
          rs1.close();
        }
        // When only a bank id arrives, the bank name for the cheque row is looked up and written
        // back into Rec; getchequebankid must be non-null.
        if ((Rec.getchequebankname() == null || Rec.getchequebankname().equalsIgnoreCase(""))
            && Rec.getchequebankid().length() > 0) {
          sqlqry =
              "select top 1 bankname from accbankmaster where bankcode=" + Rec.getchequebankid()
                  + " ";
          rs1 = DatabaseUtil.getResultSet(con, sqlqry);
          if (rs1.next())
            Rec.setchequebankname(rs1.getString("bankname"));
          rs1.close();
        }
        // From here everything is one transaction. The company voucher counter is incremented at
        // once, not batched, so the new value can be read back on the same connection as
        // newVoucherNo.
        con.setAutoCommit(false);
        LOGGER.log(Level.INFO, "************* BEFORE UPDATING VOUCHER NO *************");
        stmt.executeUpdate("Update acccompanymaster set voucherno=isnull(voucherno,0)+1 where companycode='"
            + companyid + "'");
        // The statement is closed and a new one created, so the batch below starts empty.
        stmt.close();
        LOGGER.log(Level.INFO, "************* SALES ORDER VOUCHER NO UPDATED *************");

        stmt = con.createStatement();
        sqlqry = "select isnull(voucherno,0) voucherno from acccompanymaster where companycode='"
            + companyid + "'";
        rs1 = DatabaseUtil.getResultSet(con, sqlqry);
        while (rs1.next()) {
          newVoucherNo = rs1.getString("voucherno");

        }
        rs1.close();

        // Account types above 2 are treated as 1; type 2 uses voucher code 12 and the rest code 2.
        if (Rec.getactype() > 2)
          Rec.setactype(1);

        VoucherCode = "2";
        if (Rec.getactype() == 2) {
          VoucherCode = "12";
        }

        // Without both cheque date and number the cheque date is set to a fixed early date so the
        // parse below has a valid value; only cash mode reaches this, since cheque mode already
        // required both.
        if (Rec.getchequedt().equalsIgnoreCase("") || Rec.getchequeno().equalsIgnoreCase("")) {
          Rec.setchequedt("1900-01-01");
        }

        // Both dates must be yyyy-MM-dd; an unparsable transaction date throws and the receipt
        // fails.
        chequedt = new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(Rec
            .getchequedt());
        voucherdt = new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(Rec
            .gettrdate());
        // A cheque dated after the transaction date gets voucher code 67 when scolPDCRestriction
        // is on.
        if (Rec.getpaymentmode().equalsIgnoreCase("cheque")
            && (chequedt.after(voucherdt))
            && (scolPDCRestriction.equalsIgnoreCase("True") || scolPDCRestriction
                .equalsIgnoreCase("1"))) {
          VoucherCode = "67";
        }

        // The next serial for this code, company and year is the stored serial plus one: a stored
        // 41 gives 42, and the batched update below writes 42. With no stored row nothing is
        // returned and newVoucherSlNo stays empty.
        sqlqry =
            "select isnull(voucherslno,0)+1 voucherslno from acccompanyvoucherno where vouchercode="
                + VoucherCode + " and companycode='" + companyid + "' and tranyear='" + Tranyear
                + "'";
        rs1 = DatabaseUtil.getResultSet(con, sqlqry);
        while (rs1.next()) {
          newVoucherSlNo = rs1.getString("voucherslno");
        }
        rs1.close();
        // No voucher number row for this voucher code and year yet: create it; otherwise increment it
        if ("".equals(newVoucherSlNo)) {
          // The new AccCompanyVoucherNo row copies the voucher type and starts at startvoucherslno
          // when its start year is this year, else at 1; that same start value is read back as
          // this receipt's serial, so row and receipt agree without an increment.
          sqlqry =
              "insert into AccCompanyVoucherNo(vouchercode,parentvouchercode,vouchertype,description,crdr,ledgercode,actype,voucherslno,companycode,defaultvchr,ts,tranyear) ";
          sqlqry =
              sqlqry
                  + " select a.VoucherCode,a.ParentVoucherCode,a.VoucherType,a.Description,a.CrDr,a.LedgerCode,a.AcType,(case when startslnotranyear='"
                  + Tranyear + "' then isnull(startvoucherslno,1) else 1 end) voucherSlno,"
                  + companyid + " as CompanyCode,NULL,getdate() as DefaultVchr,'" + Tranyear
                  + "' tranyear from accvouchertype a where vouchercode = " + VoucherCode + "";
          System.out.println(sqlqry);
          stmt.addBatch(sqlqry);
          sqlqry =
              "select (case when startslnotranyear='"
                  + Tranyear
                  + "' then isnull(startvoucherslno,1) else 1 end) voucherslno from accvouchertype a where vouchercode = "
                  + VoucherCode + "";
          rs1 = DatabaseUtil.getResultSet(con, sqlqry);
          while (rs1.next()) {
            newVoucherSlNo = rs1.getString("voucherslno");

          }
          rs1.close();
        } else {
          sqlqry =
              "Update AccCompanyVoucherNo set voucherslno=isnull(voucherslno,0)+1 where vouchercode="
                  + VoucherCode + " and companycode='" + companyid + "' and tranyear='" + Tranyear
                  + "'";
          stmt.addBatch(sqlqry);
        }

        Double PartyCreditAmt = 0d;

        List<VoucherDetails> voucherdet = new ArrayList<>();
        VoucherDetails TempList = new VoucherDetails();
        // To get Voucher Details
        TempList.setAmount(-1 * (Rec.getamount()));
        if (Rec.getpaymentmode().equalsIgnoreCase("cheque")) {
          TempList.setLedgerCode("9");
        } else {
          TempList.setLedgerCode("20");
        }
        TempList.setCrDr("D");
        TempList.setCurrencyAmount(-1 * (Rec.getamount()));
        TempList.setOppLedgerCode(Rec.getccode());
        voucherdet.add(TempList);
        // PartyCreditAmt starts at the receipt amount and grows by the discount and short/excess
        // totals, so the party line balances all other lines.
        PartyCreditAmt = Rec.getamount();

        totDiscAmt = Rec.getdiscount();
        totShortExcessAmt = 0d;
        // If BillAdjustMentMode==Auto, we are not getting billwise disc amount & short/Excess
        if (!Rec.getbilladjustmentmode().equalsIgnoreCase("auto")) {
          List<BillDetails> disbilldet = new ArrayList<>();
          BillDetails TempdisBillList = new BillDetails();
          disbilldet = Rec.getadjustedbilldetails();
          if (disbilldet != null) {
            for (int i = 0; i < disbilldet.size(); i++) {
              TempdisBillList = disbilldet.get(i);
              TempdisBillList.setdiscamt(0d);
              // Per bill, discount is adjusted amount minus actually adjusted amount minus net
              // shortage: 1000 adjusted, 950 actually adjusted, shortage 10 and excess 0 give
              // discount 40 and short/excess 10. The value is also stored on the bill for its
              // pending row.
              billDiscAmt =
                  TempdisBillList.getadjustedamount()
                      - TempdisBillList.getactadjustedamount()
                      - (TempdisBillList.getshortage() - TempdisBillList.getexcess());
              // totDiscAmt started from Rec.getdiscount(), so the receipt-level discount and the
              // bill discounts add up.
              totDiscAmt = totDiscAmt + billDiscAmt;
              TempdisBillList.setdiscamt(billDiscAmt);
              totShortExcessAmt =
                  totShortExcessAmt
                      + (TempdisBillList.getshortage() - TempdisBillList.getexcess());
            }
          }
        }

        // To get Total Disc Amount for each bills
        if (totDiscAmt != 0d) {
          TempList = new VoucherDetails();
          // A positive discount total gives a debit line with a negative amount on ledger 106; a
          // negative total gives a credit line.
          TempList.setAmount(-1 * (totDiscAmt));
          TempList.setLedgerCode("106");
          if (totDiscAmt > 0)
            TempList.setCrDr("D");
          else
            TempList.setCrDr("C");
          TempList.setCurrencyAmount(-1 * (totDiscAmt));
          TempList.setOppLedgerCode(Rec.getccode());

          PartyCreditAmt = PartyCreditAmt + totDiscAmt;

          voucherdet.add(TempList);
        }

        // To get Total Short/Excess Amount for each bills
        if (totShortExcessAmt != 0) {
          TempList = new VoucherDetails();
          TempList.setLedgerCode("10000006");
          TempList.setOppLedgerCode(Rec.getccode());
          TempList.setAmount(-1 * (totShortExcessAmt));
          TempList.setCurrencyAmount(-1 * (totShortExcessAmt));
          if (totShortExcessAmt > 0)
            TempList.setCrDr("D");
          else
            TempList.setCrDr("C");

          // Short/excess goes to ledger 10000006 with the same sign rule; with receipt 950,
          // discount 40 and short/excess 10 the party credit becomes 1000.
          PartyCreditAmt = PartyCreditAmt + totShortExcessAmt;

          voucherdet.add(TempList);
        }

        // Default targets are the posted tables: accvoucher plus the year, accchequedetails and
        // accpending.
        VoucherTable = "accvoucher" + Tranyear;
        chqDetTable = "accchequedetails";
        pendingTable = "accpending";

        sqlqry =
            "select isnull(mc_value,'False') Appr_Config from med_config where mc_KeyValue=46 and mc_screencode=0";
        rs1 = DatabaseUtil.getResultSet(con, sqlqry);

        while (rs1.next()) {
          scolApprovalEnabled = rs1.getString("Appr_Config");
        }
        rs1.close();

        // With the approval setting (key 46) True or 1 all three targets become approval tables;
        // otherwise an active scolPDCRestriction sends voucher lines to AccTmpVoucher and pending
        // rows to AccPendingApproval while the cheque stays in AccChequeDetails.
        // scolPDCRestriction is only read in cheque mode.
        if (scolApprovalEnabled.equalsIgnoreCase("True")
            || scolApprovalEnabled.equalsIgnoreCase("1")) {
          VoucherTable = "AccVoucherApproval";
          chqDetTable = "AccChequeDetailsApproval";
          pendingTable = "AccPendingApproval";

        } else {

          if (scolPDCRestriction.equalsIgnoreCase("True") || scolPDCRestriction.equalsIgnoreCase("1")) {
            VoucherTable = "AccTmpVoucher";
            chqDetTable = "AccChequeDetails";
            pendingTable = "AccPendingApproval";
          }

        }

        System.out.println(" Voucher_Table:" + VoucherTable + " ;  Pending_Table:" + pendingTable
            + " ;  Cheque_Table:" + chqDetTable);

        // Party credit entry
        TempList = new VoucherDetails();
        // The party line credits the customer with PartyCreditAmt, so the lines sum to zero: -950,
        // -40, -10 and +1000.
        TempList.setAmount(PartyCreditAmt);
        TempList.setLedgerCode(Rec.getccode());
        TempList.setCrDr("C");
        TempList.setCurrencyAmount(PartyCreditAmt);
        TempList.setOppLedgerCode(voucherdet.get(0).getLedgerCode());
        voucherdet.add(TempList);

        TempList = new VoucherDetails();
        // Each line becomes one insert into the chosen voucher table, all sharing company voucher
        // number, serial, voucher code and transaction date.
        for (int i = 0; i < voucherdet.size(); i++) {
          TempList = voucherdet.get(i);
          sqlqry = "Insert into " + VoucherTable + "(";
          sqlqry = sqlqry + "CompanyCode,";
          sqlqry = sqlqry + "DivisionCode,";
          sqlqry = sqlqry + "AcType,";
          sqlqry = sqlqry + "VoucherNo,";
          sqlqry = sqlqry + "VoucherDt,";
          sqlqry = sqlqry + "LedgerCode,";
          sqlqry = sqlqry + "CrDr,";
          sqlqry = sqlqry + "Amount,";
          sqlqry = sqlqry + "VoucherCode,";
          sqlqry = sqlqry + "Narration,";
          sqlqry = sqlqry + "IsVoucherScr,";
          sqlqry = sqlqry + "OppLedgerCode,";
          sqlqry = sqlqry + "VoucherSlno,";
          sqlqry = sqlqry + "BillRefNo,";
          sqlqry = sqlqry + "Source_App_VoucherNo,";
          sqlqry = sqlqry + "oldvoucherno,";
          sqlqry = sqlqry + "Counter,";
          sqlqry = sqlqry + "TS,";
          sqlqry = sqlqry + "InvoiceNo,";
          sqlqry = sqlqry + "BillDate,";
          sqlqry = sqlqry + "currencyid,";
          sqlqry = sqlqry + "instrumentid,";
          sqlqry = sqlqry + "exchangerate,";
          sqlqry = sqlqry + "currencyamount,";
          sqlqry = sqlqry + "exchangerateid,";
          sqlqry = sqlqry + "UserId,";
          sqlqry = sqlqry + "LocationCode,";
          sqlqry = sqlqry + "PartyLedgerCode,";
          sqlqry = sqlqry + "ChqVoucherNo,";
          sqlqry = sqlqry + "smancode,";
          sqlqry = sqlqry + "Source_App) values (";
          sqlqry = sqlqry + companyid + ",";
          sqlqry = sqlqry + lDivisionId + ",";
          sqlqry = sqlqry + Rec.getactype() + ",";
          sqlqry = sqlqry + newVoucherNo + ",";
          sqlqry = sqlqry + "'" + Rec.gettrdate() + "',";
          sqlqry = sqlqry + TempList.getLedgerCode() + ",";
          sqlqry = sqlqry + "'" + TempList.getCrDr() + "',";
          sqlqry = sqlqry + TempList.getAmount() + ",";
          sqlqry = sqlqry + VoucherCode + ",";
          sqlqry = sqlqry + "'" + esc(Rec.getremarks()) + "',";
          sqlqry = sqlqry + "'N',";
          sqlqry = sqlqry + TempList.getOppLedgerCode() + ",";
          sqlqry = sqlqry + newVoucherSlNo + ",";
          sqlqry = sqlqry + "'',";
          sqlqry = sqlqry + Rec.getrefvoucherno() + ",";
          sqlqry = sqlqry + "0,";
          // getcounter must have at least five characters; only the first five are stored.
          sqlqry = sqlqry + "'" + Rec.getcounter().substring(0, 5) + "',";
          sqlqry = sqlqry + "getdate(),";
          sqlqry = sqlqry + "'',";
          sqlqry = sqlqry + "'" + Rec.gettrdate() + "',";
          sqlqry = sqlqry + "1,";
          sqlqry = sqlqry + "1,";
          sqlqry = sqlqry + "1,";
          sqlqry = sqlqry + TempList.getCurrencyAmount() + ",";
          sqlqry = sqlqry + "1,";
          sqlqry = sqlqry + "'" + Rec.getuserid() + "',";
          sqlqry = sqlqry + Rec.getlocationid() + ",";
          sqlqry = sqlqry + Rec.getccode() + ",";
          sqlqry = sqlqry + newVoucherNo + ",";
          sqlqry = sqlqry + Rec.getrepid() + ",";
          sqlqry = sqlqry + "'SMARTCOL') ";
          System.out.println(sqlqry);
          stmt.addBatch(sqlqry);
        }

        // Cheque details entry, if Payment Mode is Cheque
        if (Rec.getpaymentmode().equalsIgnoreCase("cheque") && Rec.getchequeno() != "") {
          sqlqry = "Insert into " + chqDetTable + "(";
          sqlqry = sqlqry + "CompanyCode,";
          sqlqry = sqlqry + "LedgerCode,";
          sqlqry = sqlqry + "VoucherNo,";
          sqlqry = sqlqry + "ChequeNo,";
          sqlqry = sqlqry + "ChequeAmount,";
          sqlqry = sqlqry + "ReceiveDate,";
          sqlqry = sqlqry + "ChequeDate,";
          sqlqry = sqlqry + "Status,";
          sqlqry = sqlqry + "BankName,";
          sqlqry = sqlqry + "Branch,";
          sqlqry = sqlqry + "DivisionCode,";
          sqlqry = sqlqry + "AcType,";
          sqlqry = sqlqry + "VoucherCode,";
          sqlqry = sqlqry + "LedgerCode1,";
          sqlqry = sqlqry + "Narration,";
          sqlqry = sqlqry + "ChequePrinted,";
          sqlqry = sqlqry + "OldRefVoucherNo,";
          sqlqry = sqlqry + "TS,";
          sqlqry = sqlqry + "TranYear,";
          sqlqry = sqlqry + "currencyid,";
          sqlqry = sqlqry + "instrumentid,";
          sqlqry = sqlqry + "exchangerate,";
          sqlqry = sqlqry + "currencyamount,";
          sqlqry = sqlqry + "exchangerateid,";
          sqlqry = sqlqry + "chequetype,";
          sqlqry = sqlqry + "Locationcode) values (";
          sqlqry = sqlqry + companyid + ",";
          sqlqry = sqlqry + "9,";
          sqlqry = sqlqry + newVoucherNo + ",";
          sqlqry = sqlqry + "'" + esc(Rec.getchequeno()) + "',";
          sqlqry = sqlqry + Rec.getamount() + ",";
          sqlqry = sqlqry + "'" + Rec.gettrdate() + "',";
          sqlqry = sqlqry + "'" + Rec.getchequedt() + "',";
          sqlqry = sqlqry + "'R',";
          sqlqry = sqlqry + "'" + esc(Rec.getchequebankname()) + "',";
          sqlqry = sqlqry + "'',";
          sqlqry = sqlqry + lDivisionId + ",";
          sqlqry = sqlqry + Rec.getactype() + ",";
          sqlqry = sqlqry + VoucherCode + ",";
          sqlqry = sqlqry + Rec.getccode() + ",";
          sqlqry = sqlqry + "'" + esc(Rec.getremarks()) + "',";
          sqlqry = sqlqry + "'N',";
          sqlqry = sqlqry + Rec.getrefvoucherno() + ",";
          sqlqry = sqlqry + "getdate(),";
          sqlqry = sqlqry + "'" + Tranyear + "',";
          sqlqry = sqlqry + "1,";
          sqlqry = sqlqry + "1,";
          sqlqry = sqlqry + "1,";
          sqlqry = sqlqry + Rec.getamount() + ",";
          sqlqry = sqlqry + "1,";
          sqlqry = sqlqry + "'R',";
          sqlqry = sqlqry + Rec.getlocationid() + ")";
          stmt.addBatch(sqlqry);
        }

        List<BillDetails> billdet = new ArrayList<>();
        BillDetails TempBillList = new BillDetails();

        // Manual mode without a bill list falls back to automatic allocation.
        if (Rec.getadjustedbilldetails() == null
            && Rec.getbilladjustmentmode().equalsIgnoreCase("manual"))
          Rec.setbilladjustmentmode("auto");

        // To get bill details
        if (Rec.getbilladjustmentmode().equalsIgnoreCase("auto")) {
          Double NetPartyCreditAmt = 0d;

          NetPartyCreditAmt = PartyCreditAmt;

          // Automatic mode reads every open bill of the ledger for this company, account type and
          // year up to the transaction date, netting payable with R positive; there is no ORDER
          // BY, so bills are filled in the order the database returns them.
          sqlqry =
              "Select ledgercode,billrefno,invoiceno,billdate,billamount,actype,max(case when crdr='C' then slno else 0 end) seqno,transtype,";
          sqlqry =
              sqlqry
                  + "sum(case when transtype='R' then payable else -payable end) outstanding from accpending where ";
          sqlqry =
              sqlqry + " ledgercode = " + Rec.getccode() + " and transdate<='" + Rec.gettrdate()
                  + "' and ";
          sqlqry = sqlqry + " companycode = '" + companyid + "' and actype=" + Rec.getactype() + " and ";
          sqlqry = sqlqry + " tranyear = '" + Tranyear + "' and ispaid<>'C' ";
          sqlqry =
              sqlqry
                  + " group by ledgercode,billrefno,invoiceno,billdate,billamount,actype,transtype";
          sqlqry = sqlqry + " having sum(case when transtype='R' then payable else -payable end)<>0";

          rs1 = DatabaseUtil.getResultSet(con, sqlqry);
          // Bills are filled greedily until credit runs out: 1000 of credit against bills of 600,
          // 300 and 200 gives adjustments 600, 300 and 100. The loop checks for zero credit before
          // each row.
          while (rs1.next()) {
            if (NetPartyCreditAmt == 0)
              break;
            TempBillList.setbillseqno(Long.parseLong(rs1.getString("seqno")));
            if (NetPartyCreditAmt > Double.parseDouble(rs1.getString("outstanding"))) {
              TempBillList.setadjustedamount(Double.parseDouble(rs1.getString("outstanding")));
              NetPartyCreditAmt = NetPartyCreditAmt - Double.parseDouble(rs1.getString("outstanding"));
            } else {
              TempBillList.setadjustedamount(NetPartyCreditAmt);
              NetPartyCreditAmt = 0d;
            }
            billdet.add(TempBillList);
            TempBillList = new BillDetails();
          }
          rs1.close();
          // Remaining credit above the party credit: drop the bill allocations
          if (NetPartyCreditAmt != 0 && NetPartyCreditAmt > PartyCreditAmt) {
            // Remaining credit can exceed the starting credit only after a bill with negative
            // outstanding: credit 1000 and a bill of -200 leave 1200, so all allocations are
            // dropped and the whole 1000 goes on account.
            billdet = new ArrayList<>();
            NetPartyCreditAmt = PartyCreditAmt;
          }

          // Unallocated remainder goes on account
          if (NetPartyCreditAmt != 0d) {
            // Leftover credit becomes an on-account line tagged ONAC~~ADV.
            TempBillList = new BillDetails();
            TempBillList.setbillrefno("ONAC~~ADV");
            TempBillList.setadjustedamount(NetPartyCreditAmt);
            billdet.add(TempBillList);
          }
        } else if (Rec.getbilladjustmentmode().equalsIgnoreCase("onaccount")) {
          // On-account mode without bills puts the whole party credit on account; with bills the
          // given list is used and any shortfall is added after the last bill.
          if (Rec.getadjustedbilldetails() == null || Rec.getadjustedbilldetails().size() == 0) {
            billdet = new ArrayList<>();
            TempBillList = new BillDetails();
            TempBillList.setbillrefno("ONAC~~ADV");
            TempBillList.setadjustedamount(PartyCreditAmt);
            billdet.add(TempBillList);
          } else {
            billdet = Rec.getadjustedbilldetails();
          }
        } else
          billdet = Rec.getadjustedbilldetails();

        // pendingInsertedAmt totals what goes to the pending table and is compared with
        // PartyCreditAmt after the loop.
        Double pendingInsertedAmt = 0d;
        for (int i = 0; i < billdet.size(); i++) {
          TempBillList = billdet.get(i);

          if (!TempBillList.getbillrefno().equalsIgnoreCase("ONAC~~ADV")) {
            // A bill with a sequence number is found by slno alone; otherwise by reference,
            // ledger, company and account type, plus bill date, amount, invoice number and mrc_amt
            // when those are non-empty or non-zero.
            if (TempBillList.getbillseqno() != 0) {
              sqlqry = "select * from accpending where slno = " + TempBillList.getbillseqno();
            } else {
              sqlqry =
                  "select top 1 * from accpending where billrefno='"
                      + TempBillList.getbillrefno() + "' ";
              sqlqry =
                  sqlqry + " and ledgercode=" + Rec.getccode() + " and companycode='" + companyid
                      + "' and actype=" + Rec.getactype() + " ";
              if (!"".equals(TempBillList.getbilldate()))
                sqlqry = sqlqry + " and billdate = '" + TempBillList.getbilldate() + "' ";
              if (TempBillList.getbillamount() != 0)
                sqlqry = sqlqry + " and billamount = " + TempBillList.getbillamount() + " ";
              if (!"".equals(TempBillList.getinvoiceno()))
                sqlqry = sqlqry + " and invoiceno = '" + TempBillList.getinvoiceno() + "' ";
              if (TempBillList.getmrcamt() != 0)
                sqlqry = sqlqry + " and mrc_amt = " + TempBillList.getmrcamt() + " ";
            }

            rs1 = DatabaseUtil.getResultSet(con, sqlqry);
            // No matching pending bill: the line goes on account, keeping its reference as the
            // invoice number.
            if (!rs1.next()) {
              // No matching pending bill: post it on account
              TempBillList.setinvoiceno(TempBillList.getbillrefno());
              TempBillList.setbillrefno("ONAC~~ADV");
            }
          }
          // Each line becomes one pending row under the new voucher number and serial, opposite to
          // the settlement ledger.
          sqlqry = "Insert into " + pendingTable + " (";
          sqlqry = sqlqry + "CompanyCode,";
          sqlqry = sqlqry + "DivisionCode,";
          sqlqry = sqlqry + "AcType,";
          sqlqry = sqlqry + "VoucherNo,";
          sqlqry = sqlqry + "VoucherCode,";
          sqlqry = sqlqry + "TransDate,";
          sqlqry = sqlqry + "VoucherSlno,";
          sqlqry = sqlqry + "TransSlno,";
          sqlqry = sqlqry + "OppLedgerCode,";
          sqlqry = sqlqry + "Remarks,";
          sqlqry = sqlqry + "IsPaid,";
          sqlqry = sqlqry + "TS,";
          sqlqry = sqlqry + "TRANYEAR,";
          sqlqry = sqlqry + "currencyid,";
          sqlqry = sqlqry + "instrumentid,";
          sqlqry = sqlqry + "exchangerate,";
          sqlqry = sqlqry + "exchangerate_assume,";
          sqlqry = sqlqry + "exchangerateid,";
          sqlqry = sqlqry + "Locationcode,";
          sqlqry = sqlqry + "smancode,";
          sqlqry = sqlqry + "oldvoucherno,";
          sqlqry = sqlqry + "LedgerCode,";
          sqlqry = sqlqry + "BillRefNo,";
          sqlqry = sqlqry + "BillDate,";
          sqlqry = sqlqry + "BillAmount,";
          sqlqry = sqlqry + "InvoiceNo,";
          sqlqry = sqlqry + "MRC_Amt,";
          sqlqry = sqlqry + "DiscAmt,";
          sqlqry = sqlqry + "CrDr,";
          sqlqry = sqlqry + "TransType,";
          sqlqry = sqlqry + "OnAcNo,";
          sqlqry = sqlqry + "Payable,";
          sqlqry = sqlqry + "DueDate,";
          sqlqry = sqlqry + "amount,";
          sqlqry = sqlqry + "discper1,";
          sqlqry = sqlqry + "alloweddiscount,";
          sqlqry = sqlqry + "Shortage,";
          sqlqry = sqlqry + "Excess,";   
          sqlqry = sqlqry + "invoicedate) values (";
          sqlqry = sqlqry + companyid + ",";
          sqlqry = sqlqry + lDivisionId + ",";
          sqlqry = sqlqry + Rec.getactype() + ",";
          sqlqry = sqlqry + newVoucherNo + ",";
          sqlqry = sqlqry + VoucherCode + ",";
          sqlqry = sqlqry + "'" + Rec.gettrdate() + "',";
          sqlqry = sqlqry + newVoucherSlNo + ",";
          sqlqry = sqlqry + newVoucherSlNo + ",";
          sqlqry = sqlqry + voucherdet.get(0).getLedgerCode() + ",";
          sqlqry = sqlqry + "'" + esc(Rec.getremarks()) + "',";
          sqlqry = sqlqry + "'P',";
          sqlqry = sqlqry + "getdate(),";
          sqlqry = sqlqry + "'" + Tranyear + "',";
          sqlqry = sqlqry + "1,";
          sqlqry = sqlqry + "1,";
          sqlqry = sqlqry + "1,";
          sqlqry = sqlqry + "1,";
          sqlqry = sqlqry + "1,";
          sqlqry = sqlqry + Rec.getlocationid() + ",";
          sqlqry = sqlqry + Rec.getrepid() + ",";
          sqlqry = sqlqry + "0,";

          if (TempBillList.getbillrefno().equalsIgnoreCase("ONAC~~ADV")) {
            sqlqry = sqlqry + Rec.getccode() + ",";
            // On-account rows get reference ONAC plus the voucher number, side C, transtype P for
            // a positive amount and R otherwise, onacno 1 and absolute values in every amount
            // column.
            sqlqry = sqlqry + "'ONAC" + newVoucherNo + "',";
            sqlqry = sqlqry + "'" + Rec.gettrdate() + "',";
            sqlqry = sqlqry + Math.abs(TempBillList.getadjustedamount()) + ",";
            sqlqry = sqlqry + "'" + TempBillList.getinvoiceno() + "',";
            sqlqry = sqlqry + Math.abs(TempBillList.getadjustedamount()) + ",";
            sqlqry = sqlqry + "0,"; // Passing DiscAmt,
            sqlqry = sqlqry + "'C',";
            sqlqry = sqlqry + ((TempBillList.getadjustedamount() > 0) ? "'P'" : "'R'");
            sqlqry = sqlqry + ",1,";
            sqlqry = sqlqry + Math.abs(TempBillList.getadjustedamount()) + ",";
            sqlqry = sqlqry + "'" + Rec.gettrdate() + "',";
            sqlqry = sqlqry + Math.abs(TempBillList.getadjustedamount()) + ",";
            sqlqry = sqlqry + "0,"; // Passing DiscPer,
            sqlqry = sqlqry + "0,";
            sqlqry = sqlqry + "0,";
            sqlqry = sqlqry + "0,";
            sqlqry = sqlqry + "'" + Rec.gettrdate() + "')";
            pendingInsertedAmt = pendingInsertedAmt + Math.abs(TempBillList.getadjustedamount());
          } else {
            // Bill rows copy ledger, reference, dates, amounts, type and onacno from the matched
            // accpending row and are written on side D.
            sqlqry = sqlqry + rs1.getString("ledgercode") + ",";
            sqlqry = sqlqry + "'" + rs1.getString("billrefno") + "',";
            sqlqry = sqlqry + "'" + rs1.getString("billdate") + "',";
            sqlqry = sqlqry + rs1.getString("billamount") + ",";
            sqlqry = sqlqry + "'" + rs1.getString("invoiceno") + "',";
            sqlqry = sqlqry + rs1.getString("mrc_amt") + ",";

            sqlqry = sqlqry + rs1.getString("discamt") + ","; // Passing disc amount of that bill
            sqlqry = sqlqry + "'D',";
            sqlqry = sqlqry + "'" + rs1.getString("TransType") + "',";
            sqlqry = sqlqry + rs1.getString("onacno") + ",";

            tmpUse = rs1.getString("TransType");
            // For a transtype R bill the adjusted amount is negated in Payable and amount, so
            // adjusting 300 stores -300.
            if (tmpUse.equalsIgnoreCase("R")) {
              sqlqry = sqlqry + (-1 * TempBillList.getadjustedamount()) + ",";
            } else {
              sqlqry = sqlqry + TempBillList.getadjustedamount() + ",";
            }
            if (rs1.getString("duedate") == null) {
              sqlqry = sqlqry + "null,";
            } else {
              sqlqry = sqlqry + "'" + rs1.getString("duedate") + "',";
            }
            if (tmpUse.equalsIgnoreCase("R")) {
              sqlqry = sqlqry + (-1 * TempBillList.getadjustedamount()) + ","; // Passing amount
            } else {
              sqlqry = sqlqry + TempBillList.getadjustedamount() + ",";
            }

            sqlqry = sqlqry + (TempBillList.getdiscperc()) + ","; // Passing Parameter discper
            sqlqry = sqlqry + TempBillList.getdiscamt() + ","; // Passing Discamt

            sqlqry = sqlqry + (TempBillList.getshortage()) + ","; // Passing shortage
            sqlqry = sqlqry + (TempBillList.getexcess()) + ","; // Passing excess

            if (rs1.getString("invoicedate") == null) {
              sqlqry = sqlqry + "null)";
            } else {
              sqlqry = sqlqry + "'" + rs1.getString("invoicedate") + "') ";
            }
            // Bill lines add their signed adjusted amount to the total; on-account lines add their
            // absolute value.
            pendingInsertedAmt = pendingInsertedAmt + TempBillList.getadjustedamount();
          }
          // Zero-amount lines are not inserted, and they add nothing to the total.
          if (TempBillList.getadjustedamount() != 0) {
            System.out.println(sqlqry);
            stmt.addBatch(sqlqry);
          }

          // After the last bill, any unallocated credit is added as an on-account entry
          if (i + 1 == billdet.size()) {
            if (Rec.getbilladjustmentmode().equalsIgnoreCase("onaccount")
                && pendingInsertedAmt < PartyCreditAmt) {
              TempBillList = new BillDetails();
              TempBillList.setbillrefno("ONAC~~ADV");
              TempBillList.setadjustedamount(PartyCreditAmt - pendingInsertedAmt);
              billdet.add(TempBillList);
            }
          }
        }
        // TO CHECK BILL ADJUST AMOUNT MATCHES WITH LEDGER AMOUNT
        if (Math.abs(pendingInsertedAmt - PartyCreditAmt) > Math.ulp(PartyCreditAmt.floatValue())) {
          System.out
              .println("Bill is not adjusted properly. Ledger & Outstanding amount mismatches");
          result
              .setReturnResult("FAILED",
                  "Bill is not adjusted properly. Ledger & Outstanding amount mismatches", "0",
                  "999", "Bill is not adjusted properly. Ledger & Outstanding amount mismatches",
                  "0");
          // Returning here skips executeBatch and commit, so no queued insert runs.
          return result;
        }

      }
      // TO EXECUTE ALL QRY IN BATCH (TABLES WILL BE UPDATED)
      stmt.executeBatch();
      con.commit();

      // On success the transaction id is the serial (the advice id on the isde path) and the last
      // field is the voucher number.
      result.setReturnResult("SUCCESS", "Generated Rec.No : " + newVoucherSlNo, newVoucherSlNo,
          "0", "", newVoucherNo);

    } catch (Exception e) {
      LOGGER.log(Level.INFO, "Exception while processing my", e);
      // Any exception, including ones from lookups and the immediate counter update, triggers a
      // rollback; the caller sees FAILED with code 999 and a generic message, with the detail only
      // in the log.
      try {
        con.rollback();
      } catch (Exception ex) {
        LOGGER.log(Level.INFO, "Exception while processing my", ex);
      }

      result.setReturnResult("FAILED", " ", "0", "999",
          "Problem in Receipt service while processing the Data", "0");

    } finally {
      // The connection passed in is closed on every exit, including the early FAILED returns, so
      // callers must not reuse it.
      DatabaseUtil.closeConnection(con);
    }
    System.out.println(result.getStatus() + " ----  " + result.getTransactionId() + " ------"
        + result.getTransactionSequenceId());
    return result;
  }

  /**
   * Used by insertTransaction for the advice id; on this class it logs and always throws
   * ForbiddenException, whatever the arguments.
   */
  public long getVouchNo(Character itype, int compid, int ordRetailOutletId) {
    LOGGER.log(Level.INFO, "getVoucher not supported");
    throw new ForbiddenException("Verifying DN not supported");
  }

  /**
   * Debit-note verification is refused on this class; the connection and receipt are not read.
   */
  public String VerifyDN(Connection con1, int is_de, ProcessReceipt Rec1) {
    LOGGER.log(Level.INFO, "Verifying DN not supported");
    throw new ForbiddenException("Verifying DN not supported");
  }

  /**
   * Customer verification is refused; no credentials are checked and ForbiddenException is thrown.
   */
  public CustomerList verifyCust(Connection con, String mobileNo, String outletId, String custcode,
      String passWd) {
    LOGGER.log(Level.INFO, "Verifying customer not supported");
    throw new ForbiddenException("Verifying customer not supported");
  }

  /**
   * Product analytics listing is refused; store is returned to no one because ForbiddenException
   * is always thrown.
   */
  public LinkedHashMap<String, productAnalytics> loadproductAnalytics(
      LinkedHashMap<String, productAnalytics> store, String trdate, String cmpname, String repid) {
    LOGGER.log(Level.INFO, "Loading product analytics list not supported");
    throw new ForbiddenException("Loading product analytics list not supported");
  }

  /**
   * Product performance listing is refused on this class; every filter argument is ignored.
   */
  public LinkedHashMap<String, productPerformances> loadproductPerformances(
      LinkedHashMap<String, productPerformances> store, String trdate, String cmpname,
      String repid, String category, String status, String prodfilter, String orderStatus) {
    LOGGER.log(Level.INFO, "Loading product performances not supported");
    throw new ForbiddenException("Loading product performances not supported");
  }

  /**
   * Product listing is refused; paging, stock and timestamp arguments are not read before
   * ForbiddenException.
   */
  public LinkedHashMap<String, PromasList> loadProductMap(
      LinkedHashMap<String, PromasList> store, String mfrcode, String supcode, String pcode,
      String prodfilter, String cmpname, int chkstock, int allrecords, String timestamp,
      String prodcollcode, int page, String type) {
    LOGGER.log(Level.INFO, "Loading product map not supported");
    throw new ForbiddenException("Loading product map not supported");
  }

  /**
   * Product query building is refused; no SQL text is produced.
   */
  public String getProductQry(String mfrcode, String supcode, String pcode, String prodfilter,
      String cmpname, int chkstock, int allrecords, String timestamp, String prodcollcode,
      int page, String flag, String deviceid) {
    LOGGER.log(Level.INFO, "Getting product query not supported");
    throw new ForbiddenException("Getting product query not supported");
  }

  /**
   * Lists collection receipts in a date range keyed by voucher number, each with payment mode and
   * party. isde == 1 reads the MOB_CollectionDtl view; otherwise it unions settlement lines from
   * the posted year table, the approval table and the temporary table, each joined to the party
   * line of the same voucher.
   */
  public LinkedHashMap<String, RecPymtDetail> loadColDetailMap(
      LinkedHashMap<String, RecPymtDetail> store, int repcode, String cmpname, String fromDate,
      String toDate, String divisioncode, int actype, String TransType, int isde) {
    Connection con = null;
    ResultSet rs = null, rs1 = null;
    Calendar now = Calendar.getInstance();
    String cmpcode = "";
    String tranyear = "";
    String finyrqry = "";
    String custgroupcode = "";
    String reqVoucherCodes = "";
    String CompDiviCond = "";
    String outqry = "";
    try {
      // Connection and company code are chosen as in the other load methods; cmpname must be
      // non-null on the rpos path.
      if (TruemobileDaoFactory.getTruemobileDao().getClass().getName().contains(".rpos.")) {
        isde = 0;
        cmpcode = cmpname.replace("trac", "");
        cmpcode = cmpcode.substring(1);
        con = ConnectionUtil.getConnection("jdbc/rpostracdb");
      } else if (!"".equals(cmpname) && cmpname != null) {
        con = ConnectionUtil.getConnection("jdbc/" + cmpname + "db");
        cmpcode = cmpname.replace("trac", "");
        cmpcode = cmpcode.substring(1);
      } else {
        con = ConnectionUtil.getConnection();
        cmpcode = "1";
      }
      // Missing dates default to the current month so far: the 01 of this month to today, with
      // month and day unpadded, so day 5 of month 3 is written as year-3-5.
      if (fromDate == null || "".equals(fromDate)) {
        fromDate = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + "01";
      }
      if (toDate == null || "".equals(toDate)) {
        toDate =
            now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-"
                + now.get(Calendar.DAY_OF_MONTH);
      }
      // Quotes in the dates are doubled before they go into quoted SQL literals.
      fromDate = esc(fromDate);
      toDate = esc(toDate);
      if (isde == 1) {
        outqry =
            " select * from MOB_CollectionDtl where date between '" + fromDate + "' and '" + toDate + "'";
        if (repcode > 0) {
          outqry = outqry + " and repcode='" + repcode + "' ";
        }
        // Without TransType the view rows of mty T and U are returned; a given TransType selects
        // that single mty.
        if (TransType == null)
          outqry = outqry + " and mty in('T','U')";
        else
          outqry = outqry + " and mty='" + esc(TransType) + "'";
        outqry = outqry + " order by date,voucherno";
      } else {
        // TransType defaults to R. P selects party base group 23, any other value 16; R negates
        // the settlement amount and any other value negates the party amount instead.
        if (TransType == null)
          TransType = "R";
        int parmActype = 1;
        if (actype != 0) {
          parmActype = actype;
        }

        if (fromDate == null || "".equals(fromDate)) {
          fromDate = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + "01";
        }
        if (toDate == null || "".equals(toDate)) {
          toDate =
              now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-"
                  + now.get(Calendar.DAY_OF_MONTH);
        }
        // The year table is chosen by toDate alone; posted vouchers are read only from that year's
        // table.
        finyrqry =
            "select top 1 financialyear from accyearenddetails where companycode='" + cmpcode
                + "' and '" + toDate + "' between finyearbegin and finyearend";
        LOGGER.log(Level.INFO, finyrqry);
        rs1 = DatabaseUtil.getResultSet(con, finyrqry);
        while (rs1.next()) {
          tranyear = rs1.getString("financialyear");
        }
        // Account type 2 looks at voucher code 12, all others at codes 2 and 67, the codes
        // insertTransaction writes.
        reqVoucherCodes = (parmActype == 2) ? "12" : "2,67";
        custgroupcode = "16";

        if (TransType.equalsIgnoreCase("P")) {
          custgroupcode = "23";
        }
        // CompDiviCond always fixes the company; division and account type are added only when
        // given, so actype 0 reads every account type while parmActype still picks the voucher
        // codes.
        CompDiviCond = "";
        CompDiviCond += " and acv.companycode='" + cmpcode + "'";
        if (!("".equals(divisioncode)) && divisioncode != null) {
          CompDiviCond += " and acv.divisioncode='" + divisioncode + "'";
        }
        if (actype != 0) {
          CompDiviCond += " and acv.actype=" + parmActype + " ";
        }

        // Each settlement is labelled by its base group: 13 CASH, 12, 25 or 28 CHEQUE, 29 COUPON,
        // group 11 with ledger 100 CR.CARD, and an empty mode otherwise.
        outqry =
            " select a.voucherdt Date,a.voucherslno,a.settleamount Amount,partyled.ledgername+' ('+cast(partyledgercode as varchar(10))+')' ledgername,partyled.address1,partyled.address2,partyled.address3,partyled.address4,a.voucherno, ";

        outqry +=
            " (case when a.SettledGroup=13 then 'CASH' when a.settledGroup in (12,25,28) then 'CHEQUE' ";
        outqry +=
            " when a.settledGroup=29 then 'COUPON' when a.settledGroup=11 and a.settleledgercode=100 then 'CR.CARD' else '' end) mode ";
        outqry += " from (";
        outqry +=
            " select settletrans.voucherno,settletrans.ledgercode settleledgercode,settletrans.voucherdt,partytrans.voucherslno,";
        outqry += ((TransType.equalsIgnoreCase("R")) ? "-" : "");
        outqry += "settletrans.amount settleamount,";
        outqry += " settletrans.groupcode settlegroupcode,partytrans.ledgercode partyledgercode,";
        outqry += ((TransType.equalsIgnoreCase("R")) ? "" : "-");
        outqry +=
            "partytrans.amount partyamount,settletrans.SecondaryLvl_BaseGroupCode SettledGroup from ";
        outqry +=
            " (select acv.voucherno,acv.companycode,acv.ledgercode,acv.voucherdt,acv.amount,led.groupcode,grp.SecondaryLvl_BaseGroupCode from ";
        // From the posted table, settlements whose cheque row has status B, O or N are skipped;
        // lines without a cheque row count as status R.
        outqry +=
            " accvoucher"
                + tranyear
                + " acv join accledgermaster led on acv.ledgercode=led.ledgercode join accgroupmaster grp on led.groupcode=grp.groupcode left join accchequedetails chq on acv.voucherno=chq.voucherno and acv.companycode=chq.companycode where acv.voucherdt between '"
                + fromDate + "' and '" + toDate + "' and ";

        if (repcode > 0) {
          outqry += " acv.smancode='" + repcode + "' and ";
        }
        outqry +=
            " acv.vouchercode in ("
                + reqVoucherCodes
                + ") and (grp.SecondaryLvl_BaseGroupCode in(12,13,25,28,29) or led.ledgercode=100) "
                + CompDiviCond + " and isnull(chq.status,'R') not in ('B','O','N')) settletrans ";
        // Each settlement line is joined to every line of the same voucher whose ledger sits in
        // the party base group, which supplies party ledger and amount.
        outqry += " join accvoucher" + tranyear
            + " partytrans on settletrans.voucherno=partytrans.voucherno and settletrans.companycode=partytrans.companycode ";
        outqry +=
            " join accledgermaster partyled on partytrans.ledgercode=partyled.ledgercode join accgroupmaster partygrp on partyled.groupcode=partygrp.groupcode and partygrp.SecondaryLvl_BaseGroupCode="
                + custgroupcode;
        // UNION also removes rows that are identical across the three sources.
        outqry += " union ";
        outqry +=
            " select settletrans.voucherno,settletrans.ledgercode settleledgercode,settletrans.voucherdt,partytrans.voucherslno,";
        outqry += ((TransType.equalsIgnoreCase("R")) ? "-" : "");
        outqry += "settletrans.amount settleamount,";
        outqry += " settletrans.groupcode settlegroupcode,partytrans.ledgercode partyledgercode,";
        outqry += ((TransType.equalsIgnoreCase("R")) ? "" : "-");
        outqry +=
            "partytrans.amount partyamount,settletrans.SecondaryLvl_BaseGroupCode SettledGroup from ";
        outqry +=
            " (select acv.voucherno,acv.companycode,acv.ledgercode,acv.voucherdt,acv.amount,led.groupcode,grp.SecondaryLvl_BaseGroupCode from ";
        outqry +=
            " accvoucherapproval acv join accledgermaster led on acv.ledgercode=led.ledgercode join accgroupmaster grp on led.groupcode=grp.groupcode where acv.voucherdt between '"
                + fromDate + "' and '" + toDate + "' and ";

        if (repcode > 0) {
          outqry += " acv.smancode='" + repcode + "' and ";
        }
        outqry +=
            " acv.vouchercode in ("
                + reqVoucherCodes
                + ") and (grp.SecondaryLvl_BaseGroupCode in (12,13,25,28,29) or led.ledgercode=100) "
                + CompDiviCond + " ) settletrans ";
        outqry += " join accvoucherapproval partytrans on settletrans.voucherno=partytrans.voucherno and settletrans.companycode=partytrans.companycode ";
        outqry +=
            " join accledgermaster partyled on partytrans.ledgercode=partyled.ledgercode join accgroupmaster partygrp on partyled.groupcode=partygrp.groupcode and partygrp.SecondaryLvl_BaseGroupCode="
                + custgroupcode;

        // Temporary vouchers
        outqry += " union ";
        outqry +=
            " select settletrans.voucherno,settletrans.ledgercode settleledgercode,settletrans.voucherdt,partytrans.voucherslno,";
        outqry += ((TransType.equalsIgnoreCase("R")) ? "-" : "");
        outqry += "settletrans.amount settleamount,";
        outqry += " settletrans.groupcode settlegroupcode,partytrans.ledgercode partyledgercode,";
        outqry += ((TransType.equalsIgnoreCase("R")) ? "" : "-");
        outqry +=
            "partytrans.amount partyamount,settletrans.SecondaryLvl_BaseGroupCode SettledGroup from ";
        outqry +=
            " (select acv.voucherno,acv.companycode,acv.ledgercode,acv.voucherdt,acv.amount,led.groupcode,grp.SecondaryLvl_BaseGroupCode from ";
        outqry +=
            " acctmpvoucher acv join accledgermaster led on acv.ledgercode=led.ledgercode join accgroupmaster grp on led.groupcode=grp.groupcode where acv.voucherdt between '"
                + fromDate + "' and '" + toDate + "' and ";

        if (repcode > 0) {
          outqry += " acv.smancode='" + repcode + "' and ";
        }
        outqry +=
            " acv.vouchercode in ("
                + reqVoucherCodes
                + ") and (grp.SecondaryLvl_BaseGroupCode in (12,13,25,28,29) or led.ledgercode=100) "
                + CompDiviCond + " ) settletrans ";
        outqry += " join acctmpvoucher partytrans on settletrans.voucherno=partytrans.voucherno and settletrans.companycode=partytrans.companycode ";
        outqry +=
            " join accledgermaster partyled on partytrans.ledgercode=partyled.ledgercode join accgroupmaster partygrp on partyled.groupcode=partygrp.groupcode and partygrp.SecondaryLvl_BaseGroupCode="
                + custgroupcode;

        outqry +=
            "  ) a join accledgermaster partyled on a.partyledgercode=partyled.ledgercode ";
        // Ordered by date, serial and mode.
        outqry += " order by a.voucherdt,a.voucherslno,mode ";
      }

      LOGGER.log(Level.INFO, "\n the Query is:===={0}:" + outqry);
      rs = DatabaseUtil.getResultSet(con, outqry);
      while (rs.next()) {
        RecPymtDetail ColDetail = new RecPymtDetail();
        ColDetail.setTransDt(rs.getString("Date"));
        ColDetail.setTransSlNo(rs.getString("voucherslno"));
        ColDetail.setledgername(rs.getString("ledgername"));
        ColDetail.setledaddress1(rs.getString("address1"));
        ColDetail.setledaddress2(rs.getString("address2"));
        ColDetail.setledaddress3(rs.getString("address3"));
        ColDetail.setledaddress4(rs.getString("address4"));
        ColDetail.setpymtmode(rs.getString("mode"));
        ColDetail.setpymtAmount(rs.getFloat("Amount"));
        ColDetail.setTransVoucherNo(rs.getString("voucherno"));
        // Keyed by voucher number, so a voucher settled in two modes keeps only the last row
        // returned, at the first row's position.
        store.put(String.valueOf(ColDetail.getTransVoucherNo()), ColDetail);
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
   * Looks up a cheque number and returns date, voucher serial, party name and voucher number of
   * the first match, or null when nothing matches. isde == 1 reads ledger rows of types U, C and
   * W; otherwise accchequedetails of the company joined to the party ledger.
   */
  public RecPymtDetail VerifyChq(Connection con, String ChequeNo, String ChequeDt,
      String outletId, String cmpname, int isde) {
    ResultSet rs2 = null;
    RecPymtDetail chq = new RecPymtDetail();
    String veriFyChqQry = "";
    String cmpcode = "";
    // Every branch below replaces con with a newly obtained connection; the original reference is
    // kept so the finally closes only a connection this method opened.
    Connection callerCon = con;
    try {
      if (TruemobileDaoFactory.getTruemobileDao().getClass().getName().contains(".rpos.")) {
        isde = 0;
        cmpcode = cmpname.replace("trac", "");
        cmpcode = cmpcode.substring(1);
        con = ConnectionUtil.getConnection("jdbc/rpostracdb");
      } else if (!"".equals(cmpname) && cmpname != null) {
        con = ConnectionUtil.getConnection("jdbc/" + cmpname + "db");
        cmpcode = cmpname.replace("trac", "");
        cmpcode = cmpcode.substring(1);
      } else {
        con = ConnectionUtil.getConnection();
        cmpcode = "1";
      }
      if (isde == 1) {
        veriFyChqQry =
            "select chno,mty+vno voucherslno,vdate,acmas.name+','+acmas.Ads as ledgername,mty+vno voucherno from ledger a left join acmas on a.lcode=acmas.code where 1=1 ";
        // A blank cheque number adds no cheque condition, so the first row of the whole source is
        // returned.
        if (ChequeNo != null && ChequeNo.trim().length() > 0)
          veriFyChqQry = veriFyChqQry + " and rtrim(ltrim(chno))='" + esc(ChequeNo) + "'";
        veriFyChqQry = veriFyChqQry + " and mty in ('U','C','W') and rnum<>0";
      } else {
        // No WHERE follows the inner join, so the conditions appended below extend its ON clause;
        // for an inner join that keeps the same rows a WHERE would.
        veriFyChqQry =
            "select a.ChequeNo chno,a.ChequeDate vdate,a.voucherno voucherslno,b.LedgerName+'-'+isnull(b.address2,'') ledgername,a.voucherno,b.address1,b.address2,b.address3,b.Address4 from accchequedetails a inner join accLedgermaster b on a.ledgercode1=b.ledgercode  ";
        if (ChequeNo != null && ChequeNo.trim().length() > 0)
          veriFyChqQry = veriFyChqQry + " and rtrim(ltrim(a.chequeno))='" + esc(ChequeNo) + "'";
        veriFyChqQry = veriFyChqQry + " and a.companycode='" + cmpcode + "'";
      }
      rs2 = DatabaseUtil.getResultSet(con, veriFyChqQry);
      LOGGER.log(Level.INFO, "Qry:===={0}:" + veriFyChqQry);
      // Only the first row is read; with none the result is null rather than an empty object.
      if (rs2.next()) {
        chq.setTransDt(rs2.getString("vdate"));
        chq.setTransSlNo(rs2.getString("voucherslno"));
        chq.setledgername(rs2.getString("ledgername"));
        chq.setTransVoucherNo(rs2.getString("voucherno"));
      } else
        chq = null;

    } catch (Exception e) {
      // Query failures are rethrown as InternalServerErrorException after logging.
      LOGGER.log(Level.INFO, "Exception while processing my", e);
      throw new InternalServerErrorException(e);
    } finally {
      if (rs2 != null)
        try {
          rs2.close();
        } catch (Exception ex) {
          LOGGER.log(Level.INFO, "Exception while processing my", ex);
        }
      if (con != callerCon)
        DatabaseUtil.closeConnection(con);
    }
    return chq;
  }


  /**
   * Totals collections per day, split into cash, cheque, coupon and card, keyed by date. isde == 1
   * reads Mob_DaywiseCollectionSum for the outlet; otherwise it aggregates the same three-way
   * union of posted, approval and temporary vouchers that the detail listing uses.
   */
  public LinkedHashMap<String, RecPymtSummary> loadColSummaryMap(
      LinkedHashMap<String, RecPymtSummary> store, int repcode, String cmpname, String fromDate,
      String toDate, String divisioncode, int actype, String TransType, int isde) {
    Connection con = null;
    ResultSet rs = null, rs1 = null;
    Calendar now = Calendar.getInstance();
    String cmpcode = "";
    String tranyear = "";
    String finyrqry = "";
    String custgroupcode = "";
    String reqVoucherCodes = "";
    String CompDiviCond = "";

    try {
      if (TruemobileDaoFactory.getTruemobileDao().getClass().getName().contains(".rpos.")) {
        isde = 0;
        cmpcode = cmpname.replace("trac", "");
        cmpcode = cmpcode.substring(1);
        con = ConnectionUtil.getConnection("jdbc/rpostracdb");
      } else if (!"".equals(cmpname) && cmpname != null) {
        con = ConnectionUtil.getConnection("jdbc/" + cmpname + "db");
        cmpcode = cmpname.replace("trac", "");
        cmpcode = cmpcode.substring(1);
      } else {
        con = ConnectionUtil.getConnection();
        cmpcode = "1";
      }
      // Same current-month defaults as the detail listing: the 01 of this month to today,
      // unpadded.
      if (fromDate == null || "".equals(fromDate)) {
        fromDate = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + "01";
      }
      if (toDate == null || "".equals(toDate)) {
        toDate =
            now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-"
                + now.get(Calendar.DAY_OF_MONTH);
      }

      String outqry;
      if (isde == 1) {
        outqry = " select * from Mob_DaywiseCollectionSum where 1=1 ";
        if (repcode > 0) {
          outqry = outqry + " and repcode='" + repcode + "' ";
        }
        outqry = outqry + " and date between '" + fromDate + "' and '" + toDate + "'";
        // The view is filtered on retail_outlet_id using the company code derived from cmpname.
        outqry = outqry + " and retail_outlet_id='" + cmpcode + "'";
        outqry = outqry + "  ORDER BY date ";
      } else {
        if (TransType == null)
          TransType = "R";
        int parmActype = 1;
        if (actype != 0) {
          parmActype = actype;
        }
        finyrqry =
            "select top 1 financialyear from accyearenddetails where companycode='" + cmpcode
                + "' and '" + toDate + "' between finyearbegin and finyearend";
        LOGGER.log(Level.INFO, finyrqry);
        rs1 = DatabaseUtil.getResultSet(con, finyrqry);
        while (rs1.next()) {
          tranyear = rs1.getString("financialyear");
        }
        // Voucher codes, party group and sign follow the same TransType and actype rules as the
        // detail listing.
        reqVoucherCodes = (parmActype == 2) ? "12" : "2,67";
        custgroupcode = "16";
        if (TransType.equalsIgnoreCase("P")) {
          custgroupcode = "23";
        }
        CompDiviCond = "";
        CompDiviCond += " and acv.companycode='" + cmpcode + "' ";
        if (!("".equals(divisioncode)) && divisioncode != null) {
          CompDiviCond += " and acv.divisioncode='" + divisioncode + "'";
        }
        if (actype != 0) {
          CompDiviCond += " and acv.actype=" + parmActype + " ";
        }
        // Total_amt sums every settlement line while each bucket takes only its groups, so a
        // ledger-100 line whose group is none of the listed ones adds to the total but to no
        // bucket.
        outqry =
            " select a.voucherdt Date,sum(a.settleamount) Total_amt, ";
        outqry +=
        " isnull(sum(case when a.SettledGroup=13 then a.settleamount else 0 end),0) cash_amt,";
        outqry +=
        " isnull(sum(case when a.settledGroup in (28,12,25) then a.settleamount else 0 end),0) cheque_amt,";
        outqry +=
        " isnull(sum(case when a.settledGroup=29 then a.settleamount else 0 end),0) coupon_amt,";
        outqry +=
         " isnull(sum(case when a.settledGroup=11 and a.settleledgercode=100 then a.settleamount else 0 end),0) card_amt ";
        outqry += " from (";
        outqry +=
            " select settletrans.voucherno,settletrans.ledgercode settleledgercode,settletrans.voucherdt,";
        outqry += ((TransType.equalsIgnoreCase("R")) ? "-" : "");
        outqry += "settletrans.amount settleamount,";
        outqry += " settletrans.groupcode settlegroupcode,partytrans.ledgercode partyledgercode,";
        outqry += ((TransType.equalsIgnoreCase("R")) ? "" : "-");
        outqry +=
            "partytrans.amount partyamount,settletrans.SecondaryLvl_BaseGroupCode SettledGroup from ";
        outqry +=
            " (select acv.voucherno,acv.companycode,acv.ledgercode,acv.voucherdt,acv.amount,led.groupcode,grp.SecondaryLvl_BaseGroupCode from ";
        outqry +=
            " accvoucher"
                + tranyear
                + " acv join accledgermaster led on acv.ledgercode=led.ledgercode join accgroupmaster grp on led.groupcode=grp.groupcode left join accchequedetails chq on acv.voucherno=chq.voucherno and acv.companycode=chq.companycode where acv.voucherdt between '"
                + fromDate + "' and '" + toDate + "' and ";

        if (repcode > 0) {
          outqry += " acv.smancode='" + repcode + "' and ";
        }
        outqry +=
            " acv.vouchercode in ("
                + reqVoucherCodes
                + ") and (grp.SecondaryLvl_BaseGroupCode in(12,13,25,28,29) or led.ledgercode=100) "
                + CompDiviCond + " and isnull(chq.status,'R') not in ('B','O','N')) settletrans ";
        outqry += " join accvoucher" + tranyear
            + " partytrans on settletrans.voucherno=partytrans.voucherno and settletrans.companycode=partytrans.companycode ";
        outqry +=
            " join accledgermaster partyled on partytrans.ledgercode=partyled.ledgercode join accgroupmaster partygrp on partyled.groupcode=partygrp.groupcode and partygrp.SecondaryLvl_BaseGroupCode="
                + custgroupcode;
        outqry +=
            " union select settletrans.voucherno,settletrans.ledgercode settleledgercode,settletrans.voucherdt,";
        outqry += ((TransType.equalsIgnoreCase("R")) ? "-" : "");
        outqry += "settletrans.amount settleamount,";
        outqry += " settletrans.groupcode settlegroupcode,partytrans.ledgercode partyledgercode,";
        outqry += ((TransType.equalsIgnoreCase("R")) ? "" : "-");
        outqry +=
            "partytrans.amount partyamount,settletrans.SecondaryLvl_BaseGroupCode SettledGroup from ";
        outqry +=
            " (select acv.voucherno,acv.companycode,acv.ledgercode,acv.voucherdt,acv.amount,led.groupcode,grp.SecondaryLvl_BaseGroupCode from ";
        outqry +=
            " accvoucherapproval acv join accledgermaster led on acv.ledgercode=led.ledgercode join accgroupmaster grp on led.groupcode=grp.groupcode where acv.voucherdt between '"
                + fromDate + "' and '" + toDate + "' and ";

        if (repcode > 0) {
          outqry += " acv.smancode='" + repcode + "' and ";
        }
        outqry +=
            " acv.vouchercode in ("
                + reqVoucherCodes
                + ") and (grp.SecondaryLvl_BaseGroupCode in (12,13,25,28,29) or led.ledgercode=100) "
                + CompDiviCond + " ) settletrans ";
        outqry += " join accvoucherapproval partytrans on settletrans.voucherno=partytrans.voucherno and settletrans.companycode=partytrans.companycode ";
        outqry +=
            " join accledgermaster partyled on partytrans.ledgercode=partyled.ledgercode join accgroupmaster partygrp on partyled.groupcode=partygrp.groupcode and partygrp.SecondaryLvl_BaseGroupCode="
                + custgroupcode;

        // Temporary vouchers
        outqry +=
            " union select settletrans.voucherno,settletrans.ledgercode settleledgercode,settletrans.voucherdt,";
        outqry += ((TransType.equalsIgnoreCase("R")) ? "-" : "");
        outqry += "settletrans.amount settleamount,";
        outqry += " settletrans.groupcode settlegroupcode,partytrans.ledgercode partyledgercode,";
        outqry += ((TransType.equalsIgnoreCase("R")) ? "" : "-");
        outqry +=
            "partytrans.amount partyamount,settletrans.SecondaryLvl_BaseGroupCode SettledGroup from ";
        outqry +=
            " (select acv.voucherno,acv.companycode,acv.ledgercode,acv.voucherdt,acv.amount,led.groupcode,grp.SecondaryLvl_BaseGroupCode from ";
        outqry +=
            " acctmpvoucher acv join accledgermaster led on acv.ledgercode=led.ledgercode join accgroupmaster grp on led.groupcode=grp.groupcode where acv.voucherdt between '"
                + fromDate + "' and '" + toDate + "' and ";

        if (repcode > 0) {
          outqry += " acv.smancode='" + repcode + "' and ";
        }
        outqry +=
            " acv.vouchercode in ("
                + reqVoucherCodes
                + ") and (grp.SecondaryLvl_BaseGroupCode in (12,13,25,28,29) or led.ledgercode=100) "
                + CompDiviCond + " ) settletrans ";
        outqry += " join acctmpvoucher partytrans on settletrans.voucherno=partytrans.voucherno and settletrans.companycode=partytrans.companycode ";
        outqry +=
            " join accledgermaster partyled on partytrans.ledgercode=partyled.ledgercode join accgroupmaster partygrp on partyled.groupcode=partygrp.groupcode and partygrp.SecondaryLvl_BaseGroupCode="
                + custgroupcode;

        // One row per voucher date, in date order.
        outqry += "  ) a group by a.voucherdt order by a.voucherdt ";
      }

      LOGGER.log(Level.INFO, "\n the Query is:====" + outqry);
      rs = DatabaseUtil.getResultSet(con, outqry);
      while (rs.next()) {
        RecPymtSummary ColSummary = new RecPymtSummary();
        ColSummary.setTransDt(rs.getString("Date"));
        ColSummary.setTotalAmount(rs.getFloat("Total_amt"));
        ColSummary.setCashAmt(rs.getFloat("cash_amt"));
        ColSummary.setChequeAmt(rs.getFloat("cheque_amt"));
        ColSummary.setCouponAmt(rs.getFloat("coupon_amt"));
        ColSummary.setCrCardAmt(rs.getFloat("card_amt"));
        // Keyed by the date string, one entry per day.
        store.put(String.valueOf(ColSummary.getTransDt()), ColSummary);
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
   * Loads one receipt with its bill lines, keyed by voucher serial, so store gains at most one
   * entry. isde == 1 reads Mob_collectionInvoices, or with app_process 1 the customer's oldest
   * pending rejected receipt; otherwise it finds the voucher in the posted, approval, temporary or
   * deleted tables and joins its pending rows.
   */
  public LinkedHashMap<String, RecPymtTransactionDetail> loadColDetailMap(
      LinkedHashMap<String, RecPymtTransactionDetail> store, String cmpname,
      String transactionDate, String transactionVoucherNo, int isde, int repcode, String custcode,
      int app_process) {
    Connection con = null;
    ResultSet rs = null, rs1 = null;
    String cmpcode = "";
    String tranyear = "";
    String vTable = "";
    String pendingTable = "", ChqDetTable = "";
    String finyrqry = "";
    String sqlqry = "", sqlqry1 = "";
    String discgroupcode = "";
    String groupqry = "";
    String straddnCondition = "";
    String Vouchno = "";
    try {
      if (TruemobileDaoFactory.getTruemobileDao().getClass().getName().contains(".rpos.")) {
        isde = 0;
        cmpcode = cmpname.replace("trac", "");
        cmpcode = cmpcode.substring(1);
        con = ConnectionUtil.getConnection("jdbc/rpostracdb");
      } else if (!"".equals(cmpname) && cmpname != null) {
        con = ConnectionUtil.getConnection("jdbc/" + cmpname + "db");
        cmpcode = cmpname.replace("trac", "");
        cmpcode = cmpcode.substring(1);
      } else {
        con = ConnectionUtil.getConnection();
        cmpcode = "1";
      }
      if (isde == 1) {
        // app_process 1: pending rejected receipt of the customer
        if (app_process == 1) {
          // app_process 1 takes the lowest receipt id with status P for the customer and matches
          // detail rows on mty plus voucherslno against the header's itype plus id; with no such
          // receipt Vouchno stays empty.
          sqlqry =
              "select top 1 mrh_itype+convert(varchar,mrh_receipt_id) mrh_vouchno from MOB_REJECTRECEIPTS_HDR where mrh_ledgercode='"
                  + esc(custcode) + "' and isnull(mrh_status,'')='P' order by mrh_receipt_id";
          rs1 = DatabaseUtil.getResultSet(con, sqlqry);
          while (rs1.next()) {
            Vouchno = rs1.getString("mrh_vouchno");
          }
          sqlqry =
              " select *,0 OtherAdjAmount,0 discper1,0 alloweddiscount,0 shortage,0 excess,h.mrh_narration Deleted_Remark from Mob_RejectDtl inner join MOB_RejectRECEIPTS_HDR h on mty+voucherslno=h.mrh_itype+convert(varchar,mrh_receipt_id) where mty+voucherslno='"
                  + Vouchno + "'";
          System.out.println("qryyy:" + sqlqry);
        }
        else
          sqlqry =
              " select *,0 discper1,0 alloweddiscount,0 shortage,0 excess,'' Deleted_Remark from Mob_collectionInvoices where 1=1 ";
        // These filters are added to whichever base query was chosen above.
        if (!"".equals(custcode) && custcode != null) {
          sqlqry = sqlqry + " and partyledgercode='" + esc(custcode) + "'";
        }
        if (!"".equals(transactionVoucherNo) && transactionVoucherNo != null) {
          sqlqry = sqlqry + " and voucherno='" + esc(transactionVoucherNo) + "'";
        }
        if (!"".equals(transactionDate) && transactionDate != null) {
          sqlqry = sqlqry + " and voucherdt='" + esc(transactionDate) + "'";
        }
        if (repcode > 0) {
          sqlqry = sqlqry + " and repcode='" + repcode + "' ";
        }
        sqlqry = sqlqry + " order by voucherno ";
      } else {
        // Voucher number and customer code are normalized with num because both are placed in the
        // SQL without quotes.
        if (transactionVoucherNo != null && !"".equals(transactionVoucherNo))
          transactionVoucherNo = num(transactionVoucherNo);
        if (custcode != null && !"".equals(custcode))
          custcode = num(custcode);

        // With a transaction date the voucher table is accvoucher plus the matching year; without
        // one, or with no matching period, the plain accvoucher table is used.
        if (transactionDate != null && !transactionDate.equalsIgnoreCase("")) {
          finyrqry =
              "select top 1 financialyear from accyearenddetails where companycode='" + cmpcode
                  + "' and '" + esc(transactionDate) + "' between finyearbegin and finyearend";
          LOGGER.log(Level.INFO, finyrqry);
          rs1 = DatabaseUtil.getResultSet(con, finyrqry);
          while (rs1.next()) {
            tranyear = rs1.getString("financialyear");
          }
        } else {
          tranyear = "";
        }
        pendingTable = "accpending";
        ChqDetTable = "accchequedetails";
        if (!tranyear.equalsIgnoreCase("")) {

          vTable = "accvoucher" + tranyear;
        } else {
          vTable = "accvoucher";
        }

        // Voucher in approval or temporary tables
        groupqry =
            "select top 1 voucherno from accvoucherapproval where voucherno=" + transactionVoucherNo
                + " and companycode='" + cmpcode + "'";
        rs1 = DatabaseUtil.getResultSet(con, groupqry);
        while (rs1.next()) {
          pendingTable = "AccPendingApproval";
          vTable = "AccVoucherApproval";
          ChqDetTable = "AccChequeDetailsApproval";
        }
        rs1.close();

        groupqry =
            "select top 1 voucherno from acctmpvoucher where voucherno=" + transactionVoucherNo
                + " and companycode='" + cmpcode + "'";
        rs1 = DatabaseUtil.getResultSet(con, groupqry);
        while (rs1.next()) {
          pendingTable = "AccPendingApproval";
          vTable = "AccTmpVoucher";
          ChqDetTable = "AccChequeDetails";
        }
        rs1.close();

        // app_process 1: deleted collections
        if (app_process == 1) {
          pendingTable = "accpending_DeletedLogs";
          vTable = "accdelvoucher";
          ChqDetTable = "AccChequeDetails_DeletedLogs";

          straddnCondition = " and acv.type='AV' ";
          sqlqry1 =
              "select top 1 voucherno  from accdelvoucher where type='AV' and ledgercode="
                  + custcode + " and Clear_Flg=0 and source_app='SMARTCOL' order by voucherno ";
          rs1 = DatabaseUtil.getResultSet(con, sqlqry1);
          while (rs1.next()) {
            transactionVoucherNo = rs1.getString("voucherno");
          }
          rs1.close();
        }
        // discgroupcode starts as 0 and appends the subgroupcodes text of groups 40 and 41: rows
        // "40,45" and "41" give "0,40,45,41", used as an IN list below.
        discgroupcode = "0";
        groupqry = "select subgroupcodes from accgroupmaster where groupcode in (40,41)";
        rs1 = DatabaseUtil.getResultSet(con, groupqry);
        while (rs1.next()) {
          discgroupcode = discgroupcode + "," + rs1.getString("subgroupcodes");
        }
        rs1.close();

        sqlqry =
            "Select a.voucherdt,vtyp.description,a.voucherslno,a.voucherno,a.partyledgercode,ledm.ledgername,";
        sqlqry +=
            "ledm.address1,ledm.address2,ledm.address3,ledm.address4,a.RecPymtAmount,a.DiscountAmount,"
                + "OtherAdjAmount,";
        sqlqry +=
            "a.SettleAmount,isnull(chq.chequeno,'') chequeno,isnull(chq.chequedate,'1900-01-01') chequedate,"
                + "isnull(chq.bankname,'') bankname,";
        sqlqry += "acp.billrefno,acp.invoiceno,acp.billdate,acp.billamount,";
        // Each pending row's payable is negated when its transtype matches the voucher's side, R
        // for codes 2, 12 and 67 and P otherwise.
        sqlqry +=
            "(case when acp.transtype=(case when a.vouchercode in (2,12,67) then 'R' else 'P' end) "
                + "then -1 else 1 end)*acp.payable settledamount,";
        sqlqry +=
            "isnull(acp.discper1,0) discper1,isnull(acp.alloweddiscount,0) alloweddiscount,"
                + "isnull(acp.shortage,0) shortage,isnull(acp.excess,0) excess, ";
        if (app_process == 1)
          sqlqry += "isnull(aud.User_Remarks,'') Deleted_Remark ";
        else
          sqlqry += "'' Deleted_Remark ";
        sqlqry += "from ";
        // The inner query collapses the voucher into one row: the party is the line in base group
        // 16 or 23, and party, discount, settlement and other amounts are summed by each line's
        // group.
        sqlqry +=
            "(select acv.voucherdt,acv.vouchercode,acv.voucherslno,acv.voucherno,acv.companycode,"
                + "max(case when grp.SecondaryLvl_BaseGroupCode in (16,23) then acv.ledgercode else 0 end) "
                + "PartyLedgercode, ";
        // Party and settlement sums take D lines as negative; discount negates amounts for codes
        // 2, 12 and 67; OtherAdjAmount sums all remaining lines as stored.
        sqlqry +=
            "sum(case when grp.SecondaryLvl_BaseGroupCode in (16,23) then case when acv.crdr='D' then -amount "
                + "else amount end  else 0 end) RecPymtAmount, ";
        sqlqry +=
            "sum(case when led.groupcode in ("
                + discgroupcode
                + ") then case when acv.vouchercode in (2,12,67) then -amount else amount end  "
                + "else 0 end) DiscountAmount, ";
        sqlqry +=
            "sum(case when grp.SecondaryLvl_BaseGroupCode in (13,12,25,28,29) or acv.ledgercode=100 then "
                + "case when acv.crdr='D' then -amount else amount end  else 0 end) SettleAmount, ";
        sqlqry +=
            "sum(case when grp.SecondaryLvl_BaseGroupCode not in (16,23,13,12,25,28,29) and led.groupcode not in ("
                + discgroupcode + ") and acv.ledgercode not in (100) then amount else 0 end) OtherAdjAmount ";
        sqlqry +=
            "from "
                + vTable
                + " acv join accledgermaster led on acv.ledgercode=led.ledgercode join accgroupmaster "
                + "grp on led.groupcode=grp.groupcode where acv.voucherno=" + transactionVoucherNo
                + " and acv.companycode='" + cmpcode + "' " + straddnCondition;
        sqlqry += "group by acv.voucherdt,acv.vouchercode,acv.voucherslno,acv.voucherno,acv.companycode) a ";
        sqlqry +=
            "join accledgermaster ledm on a.PartyLedgercode=ledm.ledgercode join "
                + "accvouchertype vtyp on a.vouchercode=vtyp.vouchercode  ";
        sqlqry += "left join " + ChqDetTable + " chq on a.voucherno=chq.voucherno and chq.companycode='" + cmpcode
            + "' ";
        // The inner join to the pending table yields one row per pending line, so a voucher
        // without pending rows returns nothing and store stays unchanged.
        sqlqry +=
            "join " + pendingTable + " acp on a.voucherno=acp.voucherno and acp.companycode='"
                + cmpcode + "' ";
        // For deletions the user remark comes from the audit row of operation 3 whose seqnumber is
        // the voucher number.
        if (app_process == 1) {
          sqlqry +=
              " left join med_aud_master aud on aud.seqnumber=" + transactionVoucherNo
                  + " and aud.companycode='" + cmpcode + "' and aud.operation=3";
        }
      }
      LOGGER.log(Level.INFO, "\n the Query is:===={0}:" + sqlqry);
      rs = DatabaseUtil.getResultSet(con, sqlqry);
      RecPymtTransactionDetail ColDetail = new RecPymtTransactionDetail();
      // Header fields come from the first row only; that row and each following one add a
      // BillDetails line.
      if (rs.next()) {
        ColDetail.setTransDt(rs.getString("voucherdt"));
        ColDetail.setTransSlNo(rs.getString("voucherslno"));
        ColDetail.setpartyledgercode(rs.getString("partyledgercode"));
        ColDetail.setledgername(rs.getString("ledgername"));
        ColDetail.setledaddress1(rs.getString("address1"));
        ColDetail.setledaddress2(rs.getString("address2"));
        ColDetail.setledaddress3(rs.getString("address3"));
        ColDetail.setledaddress4(rs.getString("address4"));
        ColDetail.setpymtAmount(rs.getFloat("RecPymtAmount"));
        ColDetail.setdiscamount(rs.getFloat("DiscountAmount"));
        ColDetail.setnetamount(rs.getFloat("settleamount"));
        ColDetail.setOtherAdjAmount(rs.getFloat("OtherAdjAmount"));
        ColDetail.setTransVoucherNo(rs.getString("voucherno"));
        ColDetail.setvouchertype(rs.getString("description"));
        ColDetail.setchequeno(rs.getString("chequeno"));
        ColDetail.setchequedt(rs.getString("chequedate"));
        ColDetail.setchequebankname(rs.getString("bankname"));
        ColDetail.setdeleted_remark(rs.getString("Deleted_Remark"));
        List<BillDetails> billdet = new ArrayList<>();
        BillDetails TempBillList = new BillDetails();
        TempBillList = new BillDetails();
        TempBillList.setbillrefno(rs.getString("billrefno"));
        TempBillList.setinvoiceno(rs.getString("invoiceno"));
        TempBillList.setbilldate(rs.getString("billdate"));
        TempBillList.setbillamount(rs.getDouble("billamount"));
        TempBillList.setadjustedamount(rs.getDouble("settledamount"));
        TempBillList.setdiscperc(rs.getDouble("discper1"));
        TempBillList.setdiscamt(rs.getDouble("alloweddiscount"));
        TempBillList.setshortage(rs.getDouble("shortage"));
        TempBillList.setexcess(rs.getDouble("excess"));
        billdet.add(TempBillList);
        while (rs.next()) {
          TempBillList = new BillDetails();
          TempBillList.setbillrefno(rs.getString("billrefno"));
          TempBillList.setinvoiceno(rs.getString("invoiceno"));
          TempBillList.setbilldate(rs.getString("billdate"));
          TempBillList.setbillamount(rs.getDouble("billamount"));
          TempBillList.setadjustedamount(rs.getDouble("settledamount"));
          TempBillList.setdiscperc(rs.getDouble("discper1"));
          TempBillList.setdiscamt(rs.getDouble("alloweddiscount"));
          TempBillList.setshortage(rs.getDouble("shortage"));
          TempBillList.setexcess(rs.getDouble("excess"));
          billdet.add(TempBillList);
        }
        ColDetail.setadjustedbilldetails(billdet);

        // Keyed by voucher serial.
        store.put(String.valueOf(ColDetail.getTransSlNo()), ColDetail);

      }
    } catch (Exception e) {
      LOGGER.log(Level.INFO, "Exception while processing my", e);
      throw new InternalServerErrorException(e);
    } finally {

      // Connection and both result sets are closed separately; each close failure is only logged.
      if (con != null)
        try {
          con.close();
        } catch (Exception ex) {
          LOGGER.log(Level.INFO, "Exception while processing my", ex);
        }
      if (rs != null)
        try {
          rs.close();
        } catch (Exception ex) {
          LOGGER.log(Level.INFO, "Exception while processing my", ex);
        }
      if (rs1 != null)
        try {
          rs1.close();
        } catch (Exception ex) {
          LOGGER.log(Level.INFO, "Exception while processing my", ex);
        }
    }
    return store;
  }


  /**
   * Overload of loadBankMap for remarks; on this class it reads no arguments and always throws
   * ForbiddenException.
   */
  public LinkedHashMap<String, RemarksList> loadBankMap(
      LinkedHashMap<String, RemarksList> store, String remarksid, String remarksfilter,
      String cmpname) {
    LOGGER.log(Level.INFO, "Loading bank remarks list not supported");
    throw new ForbiddenException("Loading bank remarks list not supported");
  }

  /**
   * Rep listing is refused; the licence check flag and name filter are ignored.
   */
  public LinkedHashMap<String, RepList> loadRepMap(
      LinkedHashMap<String, RepList> store, int repcode, String repname, String cmpname, int lic_check) {
    LOGGER.log(Level.INFO, "Loading representative map not supported");
    throw new ForbiddenException("Loading representative map not supported");
  }

  /**
   * Rep verification is refused; no credentials are checked and the connection is not touched.
   */
  public RepList verifyRep(Connection con, String mobileNo, String outletId, String repname,
      String passWd) {
    LOGGER.log(Level.INFO, "Verifying representative not supported");
    throw new ForbiddenException("Verifying representative not supported");
  }

  /**
   * Backup status updates are refused on this class; nothing is written.
   */
  public String UpdateBackupStatus(Connection con, int repcode, String syncdt) {
    LOGGER.log(Level.INFO, "Updating backup status not supported");
    throw new ForbiddenException("Updating backup status not supported");
  }

  /**
   * Rep performance listing is refused; store is left as given.
   */
  public LinkedHashMap<String, repPerformances> loadrepPerformances(
      LinkedHashMap<String, repPerformances> store, String trdate, String cmpname, String repid,
      int isde) {
    LOGGER.log(Level.INFO, "Loading representative performances not supported");
    throw new ForbiddenException("Loading representative performances not supported");
  }

  /**
   * Sales history listing is refused; the product and customer codes are not read.
   */
  public LinkedHashMap<String, Saleshistory> loadHistoryMap(
      LinkedHashMap<String, Saleshistory> store, String cmpname, String custcode, String pcode) {
    LOGGER.log(Level.INFO, "Loading history map not supported");
    throw new ForbiddenException("Loading history map not supported");
  }

  /**
   * Travelled-place listing is refused on this class and always ends in ForbiddenException.
   */
  public LinkedHashMap<String, TravelledPlaceList> loadTravelledPlaces(
      LinkedHashMap<String, TravelledPlaceList> store, int repid, String transtype,
      String fromdate, String todate, String cmpname, String itype) {
    LOGGER.log(Level.INFO, "Loading travelled places not supported");
    throw new ForbiddenException("Loading travelled places not supported");
  }

  /**
   * Travelled-place insertion is refused; the connection is neither used nor closed.
   */
  public String insertTravelledPlaces(Connection con, TravelledPlaceList myTravel) {
    LOGGER.log(Level.INFO, "Inserting travelled places not supported");
    throw new ForbiddenException("Inserting travelled places not supported");
  }

  /**
   * Doctor listing is refused; doctorsListMap is left unchanged because ForbiddenException is
   * thrown first.
   */
  public void loadDoctorMap(LinkedHashMap<String, DoctorsList> doctorsListMap, int allrecords,
      String timestamp, int page) {
    LOGGER.log(Level.INFO, "Doctors service not supported");
    throw new ForbiddenException("Doctors service not supported");
  }

  /**
   * Doctor query building is refused; it logs the same text as getProductQry and throws
   * ForbiddenException.
   */
  public String getDoctorQry(int allrecords, String timestamp, int page) {
    LOGGER.log(Level.INFO, "Getting product query not supported");
    throw new ForbiddenException("Getting product query not supported");
  }

}
