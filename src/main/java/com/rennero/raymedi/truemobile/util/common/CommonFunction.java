/*
 * Shared helpers for a mobile sales-order service: they build SQL fragments for paging and date
 * ranges, build a connection string from database settings, write rows through JDBC, and map
 * result sets and order models. Order data flows from an OrderList through getSoOrderList, which
 * hands its products to getSoOrderProductList, which calls getSoOrderProduct once per product to
 * make numbered item rows. SalesOrderObjectToXML then walks a field array, reads each value
 * through a reflective getter in getValueFromObject and escapes it with escapeXml. The two
 * insertOrderInfo methods take the caller's Connection, turn off auto-commit and close that
 * connection before returning, so a caller cannot reuse it afterwards. The only shared state is
 * the static logger and the XML token constants.
 */
package com.rennero.raymedi.truemobile.util.common;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.truemobile.util.smartcol.model.CompanyList;
import com.rennero.raymedi.truemobile.util.smartcol.model.OrderInfoList;
import com.rennero.raymedi.truemobile.util.smartcol.model.OrderItems;
import com.rennero.raymedi.truemobile.util.smartcol.model.OrderList;
import com.rennero.raymedi.truemobile.util.smartcol.model.OrderProductList;
import com.rennero.raymedi.truemobile.util.smartcol.model.RepList;
import com.rennero.raymedi.truemobile.util.smartcol.model.SalesOrder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;




public class CommonFunction {


    /**
     * Tag tokens that SalesOrderObjectToXML joins around each field name; NEW_LINE ends every
     * element it writes.
     */
    public final static String XML_OPEN = "<";
    public final static String FRONT_SLASH = "/";
    public final static String XML_CLOSE = ">";
    public final static String NEW_LINE = "\n";
     /**
      * The logger name is the fixed text "CommonFunction.class", so log configuration must use
      * that exact string to target it.
      */
     private static final Logger LOGGER = Logger.getLogger("CommonFunction.class");

    public CommonFunction() {
    }

    /**
     * Marks the row with "-999" and stores it under key "0", replacing any entry already at that
     * key in the raw map.
     */
    public void setDummy(HashMap dummyclass, DummyRow s) {
        s.setDummy("-999");
        dummyclass.put(String.valueOf(0), s);
    }

    public String getProductDBConString() {
        String productCon = "";
        String dbIPAddress = ConnectionUtil.getDBConfigProperty("IPAddress");
        String dbInstanceName = ConnectionUtil.getDBConfigProperty("InstanceName");
        String dbPassword = ConnectionUtil.getDBConfigProperty("Password");
        String dbName = ConnectionUtil.getDBConfigProperty("Database_Name");
        productCon = "Provider=SQLOLEDB.1;Password=" + dbPassword + ";Persist Security Info=True;User ID=sa;Initial Catalog=" + dbName + ";Data Source=" + dbIPAddress + "\\" + dbInstanceName;
        return productCon;
    }
    /**
     * Page size is fixed at 250 and the result filters a row-number column RN on an enclosing
     * query aliased A, so callers must wrap their query that way; page 1, zero or any negative
     * page gives rows 1 to 250.
     */
    public String getPaginationLimit(int page) {
        String limitStr = "";
        int from = 1, to = 250;
        // For page 3: from = (3-1)*250 = 500, plus 1 gives 501, and to = 3*250 = 750, so the
        // clause selects rows 501 to 750 inclusive.
        if(page>1){
            from = (page-1)*to;
            from = from +1;
            to = page *to;
        }

        limitStr += " WHERE A.RN BETWEEN (" + from + ") AND (" + to + ") ";

        LOGGER.log(Level.INFO, "pageStr :===={0}:" + limitStr);
        return limitStr;
    }

    /**
     * Queues one row in the pptstatus table and reports the outcome as the strings "Success" or
     * "Failed" instead of throwing; it opens its own connection and closes it in the finally
     * block.
     */
    public String insertPrintServer(String argumentValue, long profileCode) {
        Connection con = null;
        SystemUtil sysutil = new SystemUtil();
        try {
            String prodCon = getProductDBConString();
            con = DatabaseUtil.getConnection();
            // Column names and values are built as two parallel strings, so each value appended
            // below must keep the order of the 15 columns listed here; adding a column means
            // adding a value at the same position.
            String insertFieldName = "insert into printserver.dbo.pptstatus(", InsertFieldValue;

            insertFieldName += "[SystemName],";
            insertFieldName += "[ConnectionString],";
            insertFieldName += "[ProfileId],";
            insertFieldName += "[LocalLanguageNo],";
            insertFieldName += "[PrintPriview],";
            insertFieldName += "[PrintNo],";
            insertFieldName += "[SingleArg],";
            insertFieldName += "[Server],";
            insertFieldName += "[ExeFile],";
            insertFieldName += "[DuplicateInt],";
            insertFieldName += "[ThinClientIP],";
            insertFieldName += "[BulkPrint],";
            insertFieldName += "[UseDevice],";
            insertFieldName += "[SystemIp],";
            insertFieldName += "[InsertDate]";
            insertFieldName += ") values(";
            // Both SystemName and SystemIp receive getSystemName(), and the connection string
            // built above is stored in ConnectionString.
            InsertFieldValue = "'" + sysutil.getSystemName() + "'";
            InsertFieldValue += ",'" + prodCon + "'";
            InsertFieldValue += "," + profileCode;
            InsertFieldValue += ",0";
            InsertFieldValue += ",0";
            // Doubling single quotes keeps the argument inside one SQL string literal, e.g. O'Neil
            // becomes O''Neil; a null argument throws here and the method returns "Failed".
            InsertFieldValue += ",'" + argumentValue.replace("'", "''") + "'";
            InsertFieldValue += ",0";
            InsertFieldValue += ",0";
            InsertFieldValue += ",0";
            InsertFieldValue += ",0";
            InsertFieldValue += ",''";
            InsertFieldValue += ",0";
            InsertFieldValue += ",'N'";
            InsertFieldValue += ",'" + sysutil.getSystemName() + "'";
            // getdate() is evaluated by the database at insert time, so InsertDate uses the server
            // clock, not this JVM's.
            InsertFieldValue += ",getdate()";
            InsertFieldValue += ")";
            DatabaseUtil.executeQuery(con, insertFieldName + InsertFieldValue);
            return "Success";
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception while processing my", e);
            return "Failed";
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (Exception ex3) {
                    LOGGER.log(Level.INFO, "Exception while processing my", ex3);
                }
            }
        }
    }

    /**
     * Sends the message as one UDP datagram and waits for no reply; any failure is printed to
     * standard output and never thrown.
     */
    public static void notifyProduct(String message, String host, int port) {
        DatagramSocket ds = null;
        try {
            ds = new DatagramSocket();
            InetAddress IPAddress = InetAddress.getByName(host);

            byte[] sendData = new byte[1024];

            // The 1024-byte buffer is replaced, so the packet carries exactly the message bytes in
            // the platform default charset, whatever their length.
            sendData = message.getBytes();
            DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, IPAddress, port);

            ds.send(sendPacket);
        } catch (Exception e) {
            System.out.println("Exception while notifying product" + e);
        } finally {
            try {
                if (ds != null) {
                    // The socket is closed whether or not the send succeeded.
                    ds.close();
                    ds = null;
                }
            } catch (Exception e) {
                System.out.println("Exception" + e);
            }
        }
    }

    /**
     * A value of 1 selects the first of the current month through today; any other value selects
     * the first of the previous month through the same day number in that month, e.g. day 15 gives
     * day 1 to day 15 one month back.
     */
    public String getToDateFilter(int thisMonth) {
        String dateFilter = "";

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        Calendar aCalendar = Calendar.getInstance();
        String thisMonthtoDate = formatter.format(aCalendar.getTime());
        // The to-date is formatted before the day is set to 1 because the same calendar is reused
        // for the first-of-month date.
        aCalendar.set(Calendar.DATE, 1);
        String thisMonthfirstDate = formatter.format(aCalendar.getTime());

        // A fresh calendar restarts from now; Calendar.add clamps the day, so on day 31, when the
        // previous month has 30 days, the end date becomes day 30.
        aCalendar = Calendar.getInstance();
        aCalendar.add(Calendar.MONTH, -1);
        String lastMonthtoDate = formatter.format(aCalendar.getTime());
        aCalendar.set(Calendar.DATE, 1);
        String lastMonthfirstDate = formatter.format(aCalendar.getTime());
        if (thisMonth == 1) {
            dateFilter = " tran_date between '" + thisMonthfirstDate + "' and '" + thisMonthtoDate + "'";
        } else {
            dateFilter = " tran_date between '" + lastMonthfirstDate + "' and '" + lastMonthtoDate + "'";
        }

        LOGGER.log(Level.INFO, "pageStr :===={0}:" + dateFilter);
        return dateFilter;
    }
    
    /**
     * True only for text Long.parseLong accepts, an optional sign and decimal digits within long
     * range; "12.5", "", null and values above Long.MAX_VALUE all return false.
     */
    public boolean isNumber(String string) {
        try {
            Long.parseLong(string);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Header values come straight from the OrderList while status "P", payment mode "1" and type
     * "ESM" are fixed, and quantity, tax and weight are zero; the mobile number fills both mobile
     * and phone. ShipmentItems counts the source product lines, not the item rows built below,
     * which can be more when free quantities add rows.
     */
    public static SalesOrder getSoOrderList(OrderList orderList) {
        SalesOrder soOrderList = new SalesOrder();
        soOrderList.setOnlineReferenceNo(orderList.getsohrefno());
        // Concatenating with "" turns the reference into a string for the child reference field.
        soOrderList.setOnlineChildReferenceNo(orderList.getsohrefno() + "");
        soOrderList.setCreatedAt(orderList.getsohcreatedat());
        soOrderList.setStatus("P");
        soOrderList.setTotalQuantity(0);
        soOrderList.setTotalAmount(orderList.getamount());
        soOrderList.setShipmentItems(orderList.getOrderProductList().size());
        soOrderList.setPaymentMode("1");
        soOrderList.setTotalTaxAmount(0);
        soOrderList.setOrderRemarks(orderList.getremarks());
        soOrderList.setVisitId(orderList.getvisitid());
        soOrderList.setShipmentWeight(0);
        soOrderList.setCustomerId(orderList.getccode());
        soOrderList.setCustomerName(orderList.getcname());
        soOrderList.setCustomerAddressLine1(orderList.getcaddress());
        soOrderList.setCustomerMobile(orderList.getcmobile());
        soOrderList.setCustomerPhone(orderList.getcmobile());
        soOrderList.setDoctorId(orderList.getdoctorId());
        soOrderList.setDeviceId(orderList.getsohdeviceid());

        soOrderList.setOrderType("ESM");
        soOrderList.setLocationId(orderList.getLocationId());
        soOrderList.setDeliveryDate(orderList.getDeliveryDate());

        soOrderList.setOrderItems(getSoOrderProductList(orderList.getOrderProductList()));
        return soOrderList;
    }

    /**
     * Each product's rows are numbered after all rows made so far: a first product with free
     * quantity takes rows 1 and 2, so the next product gets index 2 and starts at row 3.
     */
    public static List<OrderItems> getSoOrderProductList(List<OrderProductList> orderProductList) {

        List<OrderItems> soOrderProductLists = new ArrayList<>();
        int index;
        for (OrderProductList orderProductMap : orderProductList) {
            index = soOrderProductLists.size();
            soOrderProductLists.addAll(getSoOrderProduct((OrderProductList) orderProductMap, index));
        }
        return soOrderProductLists;
    }

    /**
     * The index is the count of rows already made, and it is incremented before use so row numbers
     * start at 1.
     */
    public static List<OrderItems> getSoOrderProduct(OrderProductList orderProductList, int index) {

        List<OrderItems> soOrderProductLists = new ArrayList<>();
        OrderItems soOrderProductList = new OrderItems();
        index++;
        soOrderProductList.setRowNo(index);
        soOrderProductList.setItemReferenceCode(orderProductList.getsodpcode());
        soOrderProductList.setQuantity(orderProductList.getsodqty());
        soOrderProductList.setSalePrice(orderProductList.getsodrate());
        soOrderProductList.setItemAmount(orderProductList.getsodamount());
        soOrderProductList.setDiscountPercentage(orderProductList.getsodpdis());
        soOrderProductList.setTaxPercentage(0);
        soOrderProductLists.add(soOrderProductList);
        // A free quantity above zero adds a second row for the same item at the same price, with
        // zero amount and zero discount, so that quantity is not charged.
        if (orderProductList.getsodfqty() > 0.0f) {
            index++;
            soOrderProductList = new OrderItems();
            soOrderProductList.setRowNo(index);
            soOrderProductList.setItemReferenceCode(orderProductList.getsodpcode());
            soOrderProductList.setQuantity(orderProductList.getsodfqty());
            soOrderProductList.setSalePrice(orderProductList.getsodrate());
            soOrderProductList.setItemAmount(0);
            soOrderProductList.setDiscountPercentage(0);
            soOrderProductList.setTaxPercentage(0);
            soOrderProductLists.add(soOrderProductList);
        }
        return soOrderProductLists;
    }


    /**
     * Writes one element per field and skips orderItems in any letter case, so item rows must be
     * appended by the caller. A null or empty value gives a self-closing element such as
     * <remarks/>; null also covers a null object, a missing getter or one that throws.
     */
    public static void SalesOrderObjectToXML(Object object, StringBuilder xml, Field[] fields) {
        for (Field field : fields) {
            String fieldName = field.getName();
            if ("orderItems".equalsIgnoreCase(fieldName)) {
                continue;
            }
            String value = getValueFromObject(object, fieldName);
            if (value == null || "".equalsIgnoreCase(value)) {
                xml.append(CommonFunction.XML_OPEN)
                        .append(fieldName)
                        .append(CommonFunction.FRONT_SLASH)
                        .append(CommonFunction.XML_CLOSE)
                        .append(CommonFunction.NEW_LINE);
            } else {
                // Only the value is escaped; the element name is the Java field name as it stands.
                xml.append(CommonFunction.XML_OPEN)
                        .append(fieldName)
                        .append(CommonFunction.XML_CLOSE)
                        .append(escapeXml(value));
                xml.append(CommonFunction.XML_OPEN)
                        .append(CommonFunction.FRONT_SLASH)
                        .append(fieldName)
                        .append(CommonFunction.XML_CLOSE)
                        .append(CommonFunction.NEW_LINE);
            }
        }
    }

    /**
     * The ampersand is replaced first so entities added by later replacements are not escaped
     * twice: "<" becomes "&lt;", not "&amp;lt;".
     */
    private static String escapeXml(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * The getter name is "get" plus the field name with its first letter upper-cased, so
     * customerName calls getCustomerName; boolean getters named with "is" are not found and give
     * null.
     */
    private static String getValueFromObject(Object object, String fieldName) {
        Class clazz = object != null ? object.getClass() : null;
        if (clazz == null) {
            return null;
        }
        String getterName = "get" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
        try {
            Method method = clazz.getMethod(getterName);
            Object valueObject = method.invoke(object, (Object[]) null);
            // A getter that returns null yields "" rather than null, and SalesOrderObjectToXML
            // treats both as empty.
            return valueObject != null ? valueObject.toString() : "";
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * Reads the result set to its end, one CompanyList per row, keyed by company code; a repeated
     * code replaces the earlier value while LinkedHashMap keeps its first insertion position.
     */
    public static void setCompanyDetails(ResultSet rs, LinkedHashMap<String, CompanyList> store) throws SQLException{
        while (rs.next()){
            CompanyList cmp =new CompanyList();    
            cmp.setCompanyCode(rs.getString("cmpcode"));
            cmp.setCompanyName(rs.getString("cname"));
            cmp.setCompanymobile(rs.getString("cell"));
            cmp.setIsTrac(rs.getInt("tracinstall"));
            cmp.setisDefault(rs.getInt("isdefault"));
            cmp.setmultibill(rs.getInt("multibill"));
            cmp.setisMaster(rs.getInt("ismaster"));
            store.put(String.valueOf(cmp.getCompanyCode()), cmp);
            
        }
    }
/***Below function gets rep details**********/
     public static void setRepDetails(ResultSet rs, LinkedHashMap<String, RepList> store, int lic_check ) throws SQLException{
        // A lic_check of 1 reads only rcode and es_expdt, so the query then needs only those
        // columns; any other value reads the full column set and throws SQLException if one is
        // absent.
        while (rs.next()){
            RepList rep =new RepList();  
               if(lic_check == 1 ) {
                    rep.setrepcode(rs.getString("rcode"));
                    rep.setes_expdt(rs.getString("es_expdt"));
                } else {
			rep.setrepname(rs.getString("name"));
			rep.setrepcode(rs.getString("rcode"));
			rep.setrepstreet(rs.getString("street"));
			rep.setrepads(rs.getString("ads"));
			rep.setrepplace(rs.getString("place"));
			rep.setrepcell(rs.getString("phone"));
			rep.setrepempid(rs.getInt("emp_id"));
			// A char plus a String concatenates, so the stored company code gets a "c" prefix:
			// compcode "5" becomes "c5".
			rep.setcmpcode('c' + rs.getString("compcode"));
			rep.setrepempuserid(rs.getString("rem_emp_userid"));
			rep.setrepemppwd(rs.getString("rem_emp_password"));
			rep.setreproleid(rs.getInt("rem_role_id"));
			rep.setchkdecimalqty(rs.getInt("ChkDecimalQty"));
			rep.settxtDeliveryDaysfromIndent(rs.getInt("txtDeliveryDaysfromIndent"));
			rep.setaccessallcust(rs.getInt("accessallcust"));
			rep.setlastsyncdate(rs.getString("lastsyncdate"));
			rep.settxtes_portid(rs.getString("txtes_portid"));
			rep.setchkes_hidesetting(rs.getInt("chkes_hidesetting"));
			rep.setchkes_hidevisit(rs.getInt("chkes_hidevisit"));
			rep.setchkcustauth(rs.getInt("chkcustauth"));
			rep.setes_lic(rs.getInt("es_lic"));
			rep.setes_expdt(rs.getString("es_expdt"));
                	rep.setallowBilling(rs.getInt("allowBilling"));
			rep.setInvoicePrefix(rs.getString("bill_serial_code"));
			rep.setInvoiceNumber(rs.getInt("bill_serial_invoice_number"));
			rep.setLocationId(rs.getInt("location_id"));
		 }
                    // Rows are keyed by rep code, so a later row with the same code replaces the
                    // earlier one.
                    store.put(String.valueOf(rep.getrepcode()), rep);
             
            
        }
     }
/*******Below function inserts order info Qty*/
     public static String insertOrderInfo_Qty(Connection con, OrderInfoList orderinfo) {
	   
	   	// Inserts one so_info_qty row in its own transaction, binding every value as a string
	   	// through String.valueOf; sodate is the JVM's current time formatted in English.
	   	SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		Date curr_date = new Date();
		String todayDate = formatter1.format(curr_date);
		LOGGER.log(Level.INFO, "Now:{0}:" + todayDate);
                
	
	     String OrdHdr = "insert into so_info_qty(";
		    OrdHdr += "repid,";
		    OrdHdr += "custcode,";
		    OrdHdr += "sodate,";
		    OrdHdr += "soid,";
                    OrdHdr += "pcode,";
                    OrdHdr += "stock,";
                    OrdHdr += "askqty";
		    OrdHdr += ")values(";
		    String OrdHdrVal = "?,";
		    OrdHdrVal += "?,";
		    OrdHdrVal += "?,";
		    OrdHdrVal += "?,";
		    OrdHdrVal += "?,";
                    OrdHdrVal += "?,";
		    OrdHdrVal += "?";
		    OrdHdrVal += ")";
                    PreparedStatement stmt = null;
		    try {
			      // With auto-commit off, the commit and rollback below decide the outcome; the
			      // flag is not restored because the connection is closed in the finally block.
			      con.setAutoCommit(false);
			      stmt = con.prepareStatement(OrdHdr + OrdHdrVal);
			      LOGGER.log(Level.INFO, "header:{0}{1}:", new Object[]{OrdHdr, OrdHdrVal});

			  stmt.setString(1, String.valueOf(orderinfo.getrepid()));
			  stmt.setString(2, String.valueOf(orderinfo.getccode()));
			  stmt.setString(3, todayDate);
			  stmt.setString(4, String.valueOf(orderinfo.getsohrefno()));
			  stmt.setString(5, String.valueOf(orderinfo.getsohpcode()));
			  stmt.setString(6, String.valueOf(orderinfo.getsohstock()));
			  stmt.setString(7, String.valueOf(orderinfo.getsohaskqty()));
			  // A batch holding a single row is executed, so exactly one row is written per call.
			  stmt.addBatch();
			  stmt.executeBatch();
			  con.commit();
		    } catch (Exception e) {
			      try {
			         con.rollback();
			      } catch (Exception ex) {
			  LOGGER.log(Level.INFO, "Exception while processing my", ex);
			      }
			      throw new RuntimeException(e);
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
                    
                     // Returns the order reference as text so the caller can confirm which order
                     // was recorded.
                     return String.valueOf(orderinfo.getsohrefno());
    }   

/*******Below function inserts order info*/
    public static String insertOrderInfo(Connection con, OrderInfoList orderinfo, String baseProduct) {
	   // Stays empty unless the order type is 3, and the remarks update runs only when it holds a
	   // statement.
	   String OrdRmksUpdate = "";
	   	SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		Date curr_date = new Date();
		String todayDate = formatter1.format(curr_date);
		LOGGER.log(Level.INFO, "Now:{0}:" + todayDate);
	
	    String OrdHdr = "insert into so_info(";
		    OrdHdr += "repid,";
		    OrdHdr += "custcode,";
		    OrdHdr += "sodate,";
		    OrdHdr += "soid,";
		    OrdHdr += "noordr_rmks,";
	            OrdHdr += "sotype";
		    OrdHdr += ")values(";
		    String OrdHdrVal = "?,";
		    OrdHdrVal += "?,";
		    OrdHdrVal += "?,";
		    OrdHdrVal += "?,";
		    OrdHdrVal += "?,";
		    OrdHdrVal += "?";
		    OrdHdrVal += ")";
                    
                    LOGGER.log(Level.INFO, "insertQry:" + OrdHdr+OrdHdrVal +" refno :::::::: " + orderinfo.getsohrefno() );
                   
                    // Order type 3 also copies the remarks onto the customer record: baseProduct
                    // "DE" in any case updates acmas, and any other value, null included, updates
                    // med_customer_mast.
                    if(orderinfo.getsohordtype()==3)
                    {
		    if ("DE".equalsIgnoreCase(baseProduct)) {
		      OrdRmksUpdate = "update acmas set Mob_NoOrdrRmks=? where code=?";
		      LOGGER.log(Level.INFO, "OrdRmksUpdate:" + OrdRmksUpdate);
		    } else {
		      OrdRmksUpdate = "Update med_customer_mast set MCM_MOB_ORDRMKS=? where MCM_CUST_CODE=?";
		      LOGGER.log(Level.INFO, "OrdRmksUpdate:" + OrdRmksUpdate);
		    }
                    }
                    
		    PreparedStatement stmt = null;
		    try {
			      // Auto-commit is off so each commit below marks its own unit of work.
			      con.setAutoCommit(false);
			      stmt = con.prepareStatement(OrdHdr + OrdHdrVal);
			  stmt.setString(1, String.valueOf(orderinfo.getrepid()));
			  stmt.setString(2, String.valueOf(orderinfo.getccode()));
			  stmt.setString(3, todayDate);
			  stmt.setString(4, String.valueOf(orderinfo.getsohrefno()));
			  stmt.setString(5, String.valueOf(orderinfo.getremarks()));
			  stmt.setString(6, String.valueOf(orderinfo.getsohordtype()));
			  stmt.addBatch();
			  stmt.executeBatch();
			  // The so_info row is committed before the remarks update runs, so if the update
			  // fails, the rollback undoes only the update and the inserted row remains.
			  con.commit();
			  if (!"".equals(OrdRmksUpdate) && OrdRmksUpdate != null) {
			        // The insert statement is closed before the variable is reused, because the
			        // finally block closes only the statement the variable then holds.
			        stmt.close();
			        stmt = con.prepareStatement(OrdRmksUpdate);
			        stmt.setString(1, String.valueOf(orderinfo.getremarks()));
			        stmt.setString(2, String.valueOf(orderinfo.getccode()));
			        stmt.addBatch();
			        stmt.executeBatch();
			        con.commit();
			      }
		    } catch (Exception e) {
			      try {
			         con.rollback();
			      } catch (Exception ex) {
			  LOGGER.log(Level.INFO, "Exception while processing my", ex);
			      }
			      throw new RuntimeException(e);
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
                    
                     // Returns the order reference as text, matching insertOrderInfo_Qty.
                     return String.valueOf(orderinfo.getsohrefno());
	}
}
