/*
 * Static helpers that shape a sale or refund request map before it is stored. They work out
 * per-item profit and tax totals from the nested item, modifier and tax lists, turn modifiers into
 * extra item rows, copy customer details to the top level and turn payment excess rows into
 * balance amounts. Every method changes the caller's maps and lists in place, and several remove
 * the keys they read (itemTaxes, modifiers, modifierTaxes, customers), so call order matters.
 * setItemDetails writes the profit, VAT, service tax and discount totals that setModifierData then
 * reads and adds to. setModifierTaxes needs itemTaxes, which setItemDetails removes.
 */
package com.rennero.qsr.util;

import com.rennero.smart.api.db.DataAccessException;
import com.rennero.smart.api.metamodel.InvalidRequestDataException;
import com.rennero.smart.api.util.APIErrorCodes;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class SaleRefundCommon {
    private static final Logger LOGGER = Logger.getLogger("SaleRefundCommon.class");

    /**
     * Counts order types with the given id. checkOrderType passes it to QSRCommonUtil.isActive.
     */
    private static final String ORDER_TYPE_ID_QUERY = "select count(*) count from vw_order_type_details where id = :id";

    /**
     * Finds a customer id by mobile number. processCustomers binds the customer entry's mobile
     * value to it.
     */
    private static final String CUSTOMER_ID_QUERY = "select id from vw_customer where mobile = :mobile";

    /**
     * Reads the item code of one fixed, named item. setModifierData gives this code as the id of
     * every modifier row it builds.
     */
    private static final String MODIFIER_ID_QUERY = "select mih_item_code from med_item_hdr where mih_item_name = 'zz_optional_item_zz'";

    /**
     * The constants from here on are key names used in the request maps and config map. Their
     * spelling must match what callers send.
     */
    private static final String TRANSACTION_TYPE = "transactionType";

    private static final String AMOUNT = "amount";

    private static final String DISCOUNT_AMOUNT = "discountAmount";

    private static final String ITEMS = "items";

    private static final String MODIFIERS = "modifiers";

    private static final String QUANTITY = "quantity";

    private static final String TOTAL_QUANTITY = "totalQuantity";

    private static final String TOTAL_PRODUCTS = "totalProducts";

    private static final String COST = "cost";

    private static final String INCLUSIVETAX = "inclusiveTax";

    /**
     * Transaction type codes. Only RETURN_FLAG is compared in this class, in setTransactionStatus.
     */
    private static final String SALES_FLAG = "S";

    private static final String RETURN_FLAG = "SR";

    private static final String ORDER_FLAG = "O";

    private static final String PAYMENTS = "payments";

    private static final String TAX_ID = "taxId";

    private static final String ITEM_PROFIT = "itemProfit";

    private static final String PROFIT = "profit";

    private static final String MODIFIER_PROFIT = "modifierProfit";

    private static final String MODIFIER_PROFIT_AMOUNT = "modifierProfitAmount";

    private static final String TAXAMOUNT = "taxAmount";

    private static final String ITEM_DISCOUNT_PERCENTAGE = "itemDiscountPercentage";

    private static final String BILL_DISCOUNT_PERCENTAGE = "billDiscountPercentage";

    private static final String BILL_DISCOUNT_AMOUNT = "billDiscountAmount";

    private static final String TOTAL_DISCOUNT_AMOUNT = "totalDiscountAmount";

    private static final String TOTAL_ITEM_DISCOUNT_AMOUNT = "totalItemDiscountAmount";

    private static final String LOCATION_ID = "locationId";

    private static final String TOTAL_INCLUSIVE_TAX_AMOUNT = "totalInclusiveTaxAmount";
    
    private static final String TOTAL_INCL_SERV_CHGE = "totalInclusiveServiceCharge";

    private static final String ORDER_TYPE_ID = "orderTypeId";

    private static final String MODIFIER_AMOUNT = "modifierAmount";
    
    private static final String MODIFIER_DISCOUNT_AMOUNT = "modifierDiscountAmount";

    private static final String ROW_NO = "rowNo";

    private static final String ITEM_ROW_NO = "itemRowNo";

    private static final String BILL_AMOUNT = "totalAmount";

    private static final String PAYMENT_AMOUNT = "paymentAmount";

    private static final String PAYMENT_TYPE = "paymentType";

    private static final String BALANCE_AMOUNT = "balanceAmount";

    private static final String BILL_NO = "billNo";

    private static final String BILL_ID = "billId";

    private static final String SALE_PRICE = "salePrice";

    private static final String GROUP_ID = "groupId";

    private static final String ITEM_ID = "itemId";

    private static final String PRICE = "price";

    private static final String IS_MODIFIER = "isModifier";

    private static final String MODIFIER_GROUP_ID = "modifierGroupId";

    private static final String MODIFIER_OPTION_ID = "modifierOptionId";

    private static final String MODIFIER_OPTION_NAME = "modifierOptionName";

    private static final String PARENT_ITEM_CODE = "modifierItemCode";

    private static final String ITEM_TAXES = "itemTaxes";

    private static final String MODIFIER_TAXES = "modifierTaxes";

    private static final String TAX_TYPE = "taxType";

    private static final String MODIFIER_ID = "modifierId";

    private static final String GOODS_AMOUNT = "goodsAmount";

    private static final String ORIGINAL_PRICE = "originalPrice";
    
    private static final String VAT_AMOUNT = "vatAmount";
    
    private static final String SERVICE_TAX_AMOUNT = "serviceTaxAmount";
    
    private static final String ITEM_TAX_AMOUNT = "itemTaxAmount";
    
    private static final String TOTAL_VAT_AMOUNT = "totalVatAmount";
    
    private static final String TOTAL_SERVICE_TAX_AMOUNT = "totalServiceTaxAmount";
   
    private static final String TOTAL_INCLUSIVE_TAX = "totalInclusiveTax";

    private static final String OPTION_NAME = "optionName";

    /**
     * Tax type values that are compared against each tax row's taxType entry.
     */
    private static final String VAT = "VAT";

    private static final String SERVICECHARGE = "SERVICECHARGE";

    private static final String SERVICE_CHARGE_AMT = "serviceChargeAmount";

    private static final String VAT_PERCENTAGE = "vatPercentage";

    private static final String SERVICE_TAX_PERC = "serviceTaxPercentage";
    
    private static final String SERVICE_CHGE_PERC = "serviceChargePercentage";

    private static final String PERCENTAGE =  "percentage";

    /**
     * Key, spelled as it stands, under which each row keeps its original row number.
     */
    private static final String ORG_SL_NO = "orgSeriallNo";

    private static final String SERVICETAX = "SERVICETAX";

    private static final String KKCTAX = "KKCTAX";

    private static final String SBCTAX = "SBCTAX";

    private static final String TAXES = "taxes";

    private static final String VATONSERVICETAX = "vatOnServiceTax";

    private static final String VATSERVICECHARGE = "vatOnServiceCharge";

    private static final String SERVICETAXINCLUSIVE = "serviceTaxInclusive";

    private static final String ITEMDISCOUNTWITHOUTTAX = "itemDiscountWithoutTax";

    private static final String BILLDISCOUNTWITHTAX = "billDiscountWithTax";

    /**
     * Keys read from the configuration map in setItemDetails. Their values are expected to be 0 or
     * 1.
     */
    private static final String VAT_ONSERV_TAX = "Calc_Vat_on_Service_Tax";

    private static final String VAT_SERV_CHARGE = "Calc_Vat_on_Service_Charge";

    private static final String SERVICE_TAX_INCLUSIVE = "InclusiveServiceTax";

    private static final String ITEM_DISC_WITHOUT_TAX = "m_ID_withouttax";

    private static final String BILL_DISC_WIT_TAX = "m_CD_withtax";

    private static final String GST_NO = "gstNumber";

    private static final String AADHAR_NO = "aadharNumber";

    private static final String PAN_NO = "panNumber";

    private static final String IS_GST_EXEMPTED = "isGstExempted";

    private static final String STATE_CODE = "stateCode";

    private static final String SGST_AMOUNT = "sgstAmount";

    private static final String CGST_AMOUNT = "cgstAmount";

    private static final String IGST_AMOUNT = "igstAmount";

    private static final String CESS_AMOUNT = "cessAmount";

    private static final String CGST_PERC = "cgstPercentage";

    private static final String SGST_PERC = "sgstPercentage";

    private static final String IGST_PERC = "igstPercentage";

    private static final String CESS_PERC = "cessPercentage";

    private static final String FIRST_NAME = "firstName";

    private static final String LAST_NAME = "lastName";

    private static final String CUSTOMERS = "customers";

    private static final String CUSTOMER_ID = "customerId";

    private static final String ID = "id";

    private static final String MOBILE = "mobile";

    private static final String NAME = "name";

    private static final String EMAIL = "email";

    private static final String CUSTOMER_GROUP_ID = "customerGroupId";

    private static final String ADDRESS = "address";

    private static final String AREA = "area";

    private static final String LAND_MARK = "landMark";

    private static final String CITY = "city";

    private static final String STATE = "state";

    private static final String COUNTRY = "country";

    private static final String PIN_CODE = "pincode";

    /**
     * paymentType values. The two EXCESS types mark rows that processPaymentExcess removes and
     * turns into balances.
     */
    private static final String CASH_EXCESS = "CASHEXCESS";

    private static final String COUPON_EXCESS = "COUPONEXCESS";

    private static final String CASH = "CASH";

    private static final String COUPON = "COUPON";

    private static final String SYNC_TS = "syncTS";


    /**
     * Holds only static helpers, so the constructor is private and no instances are made.
     */
    private SaleRefundCommon(){

    }

    /**
     * Sums the service tax type percentages into the bill's service tax percentage.
     */
    public static void setTaxPercentage(Map<String, Object> data) {
        // Each tax entry must have taxType. A missing one makes equals throw NullPointerException,
        // and a missing percentage does the same during parsing.
        List<Map<String, Object>> taxesList = (List<Map<String, Object>>)data.get(TAXES);

        String key = null;

        if (taxesList != null && !taxesList.isEmpty()) {
            for (Map<String, Object> tax : taxesList) {
                // A SERVICECHARGE entry overwrites serviceChargePercentage, so the last one wins.
                // SERVICETAX, SBCTAX and KKCTAX percentages add up instead: 14, 0.5 and 0.5 give
                // 15.0.
                if (tax.get(TAX_TYPE).equals(SERVICECHARGE)) {
                    data.put(SERVICE_CHGE_PERC,tax.get(PERCENTAGE));
                } else if (tax.get(TAX_TYPE).equals(SERVICETAX) || tax.get(TAX_TYPE).equals(SBCTAX) || tax.get(TAX_TYPE).equals(KKCTAX)) {
                    key = SERVICE_TAX_PERC;
                    // If serviceTaxPercentage already holds a value from the request, the new
                    // percentages add to it rather than replacing it.
                    data.put(key,data.get(key)==null?Double.parseDouble(tax.get(PERCENTAGE).toString())
                            :(Double.parseDouble(data.get(key).toString())+Double.parseDouble(tax.get(PERCENTAGE).toString())));
                }
            }
        }


    }
    
    /**
     * Computes per-item profit, sums item VAT and service tax, and links modifiers to their parent
     * items, then writes bill totals into data. The bill map must hold totalDiscountAmount,
     * totalItemDiscountAmount, taxType and items. Each item needs amount, billDiscountAmount,
     * billDiscountPercentage, totalInclusiveTax, quantity and rowNo, or parsing throws. Calling it
     * twice on the same map fails, because the per-item keys it removes are then missing.
     */
    public static void setItemDetails(Map<String, Object> data, Map<String, Object> configData) {
        int totalItem = 0;
        double itemAmt;
        double billDiscAmt;
        double incTaxAmt;
        double cost = 0.0;
        String rowNo = null;
        double profit = 0.0;
        double totalProfit = 0.0;
        double totalVatAmount = 0.0;
        double totalServiceTaxAmount = 0.0;
        // Read before the loop, because totalDiscountAmount is overwritten at the end with the
        // difference of these two values.
        double totalBillDiscAmount = Double.parseDouble(data.get(TOTAL_DISCOUNT_AMOUNT).toString());
        double totalItemDiscAmount = Double.parseDouble(data.get(TOTAL_ITEM_DISCOUNT_AMOUNT).toString());
        double totalBillDiscPrec = 0.0;

        List<Map<String, Object>> itemDataList = (List<Map<String, Object>>) data.get(ITEMS);
        List<Map<String, Object>> modifierList = (List<Map<String, Object>>) data.get(MODIFIERS);
        // itemTaxes is removed here, so the key is gone from data after this call.
        List<Map<String, Object>> itemTaxList = (List<Map<String, Object>>) data.remove(ITEM_TAXES);
        boolean isGST = false;

        // Boolean.valueOf is true only for "true" in any case. Any other taxType text counts as
        // GST, and GST sets the VAT-on-service settings to 0.
        isGST = !Boolean.valueOf(data.get("taxType").toString());
        
        data.put(VATONSERVICETAX, isGST?0.0:Double.parseDouble(configData.get(VAT_ONSERV_TAX).toString()));
        data.put(VATSERVICECHARGE, isGST?0.0:Double.parseDouble(configData.get(VAT_SERV_CHARGE).toString()));
        data.put(SERVICETAXINCLUSIVE, configData.get(SERVICE_TAX_INCLUSIVE).toString());

        for (Map<String, Object> itemData : itemDataList) {

            Map<String, Object> modifierMap = new LinkedHashMap<String, Object>();
            totalItem++;
            
            itemAmt = Double.parseDouble(itemData.get(AMOUNT).toString());
            billDiscAmt = Double.parseDouble(itemData.get(BILL_DISCOUNT_AMOUNT).toString());
            // The item's billDiscountPercentage is removed, and the variable is overwritten for
            // each item. The bill-level value written after the loop is therefore the last item's
            // percentage, or 0.0 when there are no items.
            totalBillDiscPrec = Double.parseDouble(itemData.remove(BILL_DISCOUNT_PERCENTAGE).toString());
            cost = 0.0;
            incTaxAmt = Double.parseDouble(itemData.remove(TOTAL_INCLUSIVE_TAX).toString());
            if (itemData.get(COST) != null) {
                // cost is a unit cost, so it is multiplied by quantity: cost 20 with quantity 2
                // gives 40. With no cost entry, profit has nothing deducted for cost.
                cost = Double.parseDouble(itemData.get(COST).toString()) * Double.parseDouble(itemData.get(QUANTITY).toString());
            }

            // Example: amount 118, inclusive tax 18, bill discount 10 and cost 40 give a profit of
            // 50. The profit is added to the bill-level total.
            profit = (itemAmt - incTaxAmt - billDiscAmt) - cost;
            itemData.put(ITEM_PROFIT, profit);
            // The row number is kept under orgSeriallNo as well as rowNo.
            itemData.put(ORG_SL_NO, itemData.get(ROW_NO));
            totalProfit = totalProfit + profit;
            
            // Config flags become booleans on each item: a value of 1 means true, anything else
            // false.
            itemData.put(ITEMDISCOUNTWITHOUTTAX, ((Integer) configData.get(ITEM_DISC_WITHOUT_TAX))==1);
            itemData.put(BILLDISCOUNTWITHTAX, ((Integer) configData.get(BILL_DISC_WIT_TAX))==1);
            // Under GST the stored value is the Integer 0. Otherwise it is a Boolean, so readers
            // of this key can get either type.
            itemData.put(VATONSERVICETAX, isGST?0:((Integer) configData.get(VAT_ONSERV_TAX))==1);

            if (itemTaxList != null && !itemTaxList.isEmpty()) {

                for (Map<String, Object> taxMap : itemTaxList) {
                    // Tax rows match items with equals on rowNo, so both values must be the same
                    // Java type. A String "1" does not match an Integer 1.
                    if (itemData.get(ROW_NO).equals(taxMap.get(ROW_NO))) {
                        // VAT and any tax type whose name contains GST are summed into vatAmount
                        // and vatPercentage. Two 9 percent rows give a vatPercentage of 18.
                        if (taxMap.get(TAX_TYPE).equals(VAT) || (taxMap.get(TAX_TYPE).toString().contains("GST"))) {
                            totalVatAmount = totalVatAmount + Double.parseDouble(taxMap.get(AMOUNT).toString());
                            itemData.put(VAT_AMOUNT, itemData.get(VAT_AMOUNT)==null?Double.parseDouble(taxMap.get(AMOUNT).toString()):(Double.parseDouble(itemData.get(VAT_AMOUNT).toString())+Double.parseDouble(taxMap.get(AMOUNT).toString())));
                            itemData.put(VAT_PERCENTAGE, itemData.get(VAT_PERCENTAGE)==null?Double.parseDouble(taxMap.get(PERCENTAGE).toString()):(Double.parseDouble(itemData.get(VAT_PERCENTAGE).toString())+Double.parseDouble(taxMap.get(PERCENTAGE).toString())));
                            // itemTaxAmount is the VAT sum so far divided by quantity, and it is
                            // recomputed after each matching row: vatAmount 36 over quantity 2
                            // gives 18. Because this is double division, a quantity of 0 gives
                            // Infinity or NaN rather than an exception.
                            itemData.put(ITEM_TAX_AMOUNT,Double.parseDouble(itemData.get(VAT_AMOUNT).toString())/Double.parseDouble(itemData.get(QUANTITY).toString()));
                        } else if (taxMap.get(TAX_TYPE).equals(SERVICECHARGE)) {
                            itemData.put(SERVICE_CHGE_PERC,Double.parseDouble(taxMap.get(PERCENTAGE).toString()));
                        } else if (taxMap.get(TAX_TYPE).equals(SERVICETAX)) {
                            totalServiceTaxAmount = totalServiceTaxAmount + Double.parseDouble(taxMap.get(AMOUNT).toString());
                            itemData.put(SERVICE_TAX_AMOUNT, itemData.get(SERVICE_TAX_AMOUNT)==null?Double.parseDouble(taxMap.get(AMOUNT).toString()):(Double.parseDouble(itemData.get(SERVICE_TAX_AMOUNT).toString())+Double.parseDouble(taxMap.get(AMOUNT).toString())));
                            itemData.put(SERVICE_TAX_PERC,itemData.get(SERVICE_TAX_PERC)==null?Double.parseDouble(taxMap.get(PERCENTAGE).toString()):(Double.parseDouble(itemData.get(SERVICE_TAX_PERC).toString())+Double.parseDouble(taxMap.get(PERCENTAGE).toString())));

                        }
                    }
                }
            }

            // Each modifier whose itemRowNo equals this item's rowNo takes the item's inclusiveTax
            // flag and the item's id as modifierItemCode. setModifierData later copies both into
            // the generated row.
            if (modifierList != null && !modifierList.isEmpty()) {
                for (Map<String, Object> modifierdata : modifierList) {
                    if (itemData.get(ROW_NO).equals(modifierdata.get(ITEM_ROW_NO))) {
                        modifierdata.put(INCLUSIVETAX, itemData.get(INCLUSIVETAX));
                        modifierdata.put(PARENT_ITEM_CODE, itemData.get("id"));
                    }
                }
            }
            // Rounded to two decimals only after all taxes for the item are summed: 12.3456
            // becomes 1234.56, rounds to 1235 and gives 12.35. VAT amounts are left unrounded.
            if (itemData.get(SERVICE_TAX_AMOUNT) != null) {
                LOGGER.log(Level.INFO, "service tax::::"+Math.round(Double.parseDouble(itemData.get(SERVICE_TAX_AMOUNT).toString())* 100.0)/100.0);
                itemData.put(SERVICE_TAX_AMOUNT,Math.round(Double.parseDouble(itemData.get(SERVICE_TAX_AMOUNT).toString())* 100.0)/100.0);
            }
        }
        // The VAT total is stored unrounded. The service tax total is summed from unrounded tax
        // amounts and rounded once, after the loop.
        data.put(TOTAL_VAT_AMOUNT, totalVatAmount);
        LOGGER.log(Level.INFO, "totalservice tax:::::"+Math.round(totalServiceTaxAmount * 100.0)/100.0);
        totalServiceTaxAmount = Math.round(totalServiceTaxAmount * 100.0)/100.0;
        data.put(TOTAL_SERVICE_TAX_AMOUNT, totalServiceTaxAmount);
        data.put(PROFIT, totalProfit);
        // Stored as bill discount minus item discount: 50 and 20 give 30. setModifierData reads
        // this key.
        data.put(TOTAL_DISCOUNT_AMOUNT,(totalBillDiscAmount - totalItemDiscAmount));
        data.put(BILL_DISCOUNT_PERCENTAGE,totalBillDiscPrec);
        LOGGER.log(Level.INFO, "data after profit------> "+data);
        
        
    }

    /**
     * Verify the OrderType
     *
     * @param connection
     * @param data
     * @throws DataAccessException
     */
    public static Boolean checkOrderType(Connection connection, Map<String, Object> data) throws DataAccessException {
        // orderTypeId must be present and hold an integer in its text form. Otherwise parsing
        // throws NullPointerException or NumberFormatException.
        int id = Integer.parseInt(data.get(ORDER_TYPE_ID).toString());

        Boolean isOrderIdAvail;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(ID, id);
        try {
            // The query and the id parameter are passed to QSRCommonUtil.isActive, and its answer
            // is returned unchanged.
            isOrderIdAvail = QSRCommonUtil.isActive(connection, params, ORDER_TYPE_ID_QUERY);
            return isOrderIdAvail;
        } catch (SQLException se) {
            // SQL failures are wrapped in the API's DataAccessException, keeping the original as
            // the cause.
            throw new DataAccessException("SQLException occurred  :", se);
        }
    }

    /**
     * Removes the customers list from data and copies each non-empty entry's fields to the top
     * level of data. With several customers, the last entry's values overwrite the earlier ones. A
     * customer without customerId gets the id found by mobile number, or 0 when none is found.
     */
    @SuppressWarnings("unchecked")
    public static void processCustomers(Map<String, Object> data, Connection connection) throws DataAccessException {
        List<Map<String, Object>> customerDataList = (List<Map<String, Object>>) data.remove(CUSTOMERS);

        int id;

        if (customerDataList != null && !customerDataList.isEmpty()) {
            for (Map<String, Object> customerData : customerDataList) {
                if (customerData != null && !customerData.isEmpty()) {
                    if (customerData.containsKey(CUSTOMER_ID) && customerData.get(CUSTOMER_ID) != null) {
                        data.put(CUSTOMER_ID,customerData.get(CUSTOMER_ID));
                    } else {
                        // Look up an existing customer by mobile number
                        String[] params = new String[1];
                        params[0] = MOBILE;
                        // The customer entry supplies the value for the named mobile parameter of
                        // the lookup query.
                        id = QSRCommonUtil.recordExists(connection, CUSTOMER_ID_QUERY, customerData, params);
                        // A result of 0 means no existing customer, and 0 is stored explicitly so
                        // that customerId is always set.
                        if (id != 0) {
                            data.put(CUSTOMER_ID, id);
                        }else
                            data.put(CUSTOMER_ID, 0);
                    }
                    data.put(NAME, customerData.get(NAME));
                    data.put(FIRST_NAME, customerData.get(FIRST_NAME));
                    data.put(LAST_NAME, customerData.get(LAST_NAME));
                    data.put(MOBILE, customerData.get(MOBILE));
                    data.put(LAND_MARK, customerData.get(LAND_MARK));
                    data.put(PIN_CODE, customerData.get(PIN_CODE));
                    data.put(CITY, customerData.get(CITY));
                    data.put(STATE, customerData.get(STATE));
                    data.put(CUSTOMER_GROUP_ID, customerData.get(CUSTOMER_GROUP_ID));
                    data.put(ADDRESS, customerData.get(ADDRESS));
                    data.put(AREA, customerData.get(AREA));
                    data.put(EMAIL, customerData.get(EMAIL));
                    // These keys are read from data itself, not from the customer entry, so
                    // existing values stay as they are. A key that is absent is added with a null
                    // value.
                    data.put(COUNTRY, data.get(COUNTRY));
                    data.put("gstNo", data.get("gstNo"));
                    data.put("aadharNo", data.get("aadharNo"));
                    data.put("panNo", data.get("panNo"));
                    data.put("isExempted", data.get("isExempted"));
                    data.put("stateCode", data.get("stateCode"));
                }

            }
        }
    }

    /**
     * Converts each modifier into a separate item row and appends it to the item list.
     */
    @SuppressWarnings("unchecked")
    public static void setModifierData(Map<String, Object> data, Connection connection) throws DataAccessException {
        // The items list must exist, because a generated row is appended to it for each modifier.
        List<Map<String, Object>> itemDataList = (List<Map<String, Object>>) data.get(ITEMS);

        int modifierId;
        double modifierProfit = 0.0;
        // These four totals must already be in data, and setItemDetails writes them. Modifier
        // amounts are added on top of them.
        double totalProfit = Double.parseDouble(data.get(PROFIT).toString());
        double totalVatAmount = Double.parseDouble(data.get(TOTAL_VAT_AMOUNT).toString());
        double totalServiceTaxAmount = Double.parseDouble(data.get(TOTAL_SERVICE_TAX_AMOUNT).toString());
        double totalBillDiscAmount = Double.parseDouble(data.get(TOTAL_DISCOUNT_AMOUNT).toString());

        // The fixed item code is fetched once per call, even when there are no modifiers, and
        // every generated row shares it as its id.
        modifierId = QSRCommonUtil.getId(connection, MODIFIER_ID_QUERY);
        Map<String, Object> modifierMap;
        // Both lists are removed from data, so a later setModifierTaxes call finds no modifier
        // taxes.
        List<Map<String, Object>> modifierDataList = (List<Map<String, Object>>) data.remove(MODIFIERS);
        List<Map<String, Object>> modifierTaxList = (List<Map<String, Object>>) data.remove(MODIFIER_TAXES);

        if (modifierDataList != null && !modifierDataList.isEmpty()) {
            for (Map<String, Object> modifierData : modifierDataList) {
                modifierMap = new LinkedHashMap<String, Object>();
                if (modifierData != null && !modifierData.isEmpty()) {
                    double modiferAmount = Double.parseDouble(modifierData.get(AMOUNT).toString());
                    // totalInclusiveTax is removed from the modifier and must be present, or
                    // parsing throws.
                    double inclusiveTax = Double.parseDouble(modifierData.remove(TOTAL_INCLUSIVE_TAX).toString());
                    modifierProfit= 0.0;
                    double billDiscAmt =Double.parseDouble(modifierData.get(BILL_DISCOUNT_AMOUNT).toString());
                    LOGGER.log(Level.INFO,"Bill Disc for Modifier-----"+billDiscAmt);
                    modifierData.remove(BILL_DISCOUNT_PERCENTAGE);
                    // Modifier profit has no cost term: amount 30, inclusive tax 3 and bill
                    // discount 2 give 25.
                    modifierProfit = (modiferAmount - inclusiveTax)-billDiscAmt;
                    totalProfit = totalProfit + modifierProfit;
                    
                if (modifierTaxList != null && !modifierTaxList.isEmpty()) {
                    for (Map<String, Object> modifierTax : modifierTaxList) {
                        // A tax row belongs to this modifier when its rowNo equals the modifier's
                        // itemRowNo and its modifierId equals the modifier's itemId. Both
                        // comparisons use equals, so the Java types must match.
                        if (modifierTax.get(ROW_NO).equals(modifierData.get(ITEM_ROW_NO)) && modifierTax.get(MODIFIER_ID).equals(modifierData.get(ITEM_ID))) {
                            LOGGER.log(Level.INFO, "after loop-----" + modifierTax);
                            // VAT and GST rows add to vatAmount and vatPercentage, and the
                            // per-unit itemTaxAmount is recomputed just as for items.
                            if (modifierTax.get(TAX_TYPE).equals(VAT) || (modifierTax.get(TAX_TYPE).toString().contains("GST"))) {
                                totalVatAmount = totalVatAmount + Double.parseDouble(modifierTax.get(AMOUNT).toString());
                                modifierData.put(VAT_AMOUNT, modifierData.get(VAT_AMOUNT)==null?Double.parseDouble(modifierTax.get(AMOUNT).toString()):(Double.parseDouble(modifierData.get(VAT_AMOUNT).toString())+Double.parseDouble(modifierTax.get(AMOUNT).toString())));
                                modifierData.put(VAT_PERCENTAGE, modifierData.get(VAT_PERCENTAGE)==null?Double.parseDouble(modifierTax.get(PERCENTAGE).toString()):(Double.parseDouble(modifierData.get(VAT_PERCENTAGE).toString())+Double.parseDouble(modifierTax.get(PERCENTAGE).toString())));
                                modifierData.put(ITEM_TAX_AMOUNT,Double.parseDouble(modifierData.get(VAT_AMOUNT).toString())/Double.parseDouble(modifierData.get(QUANTITY).toString()));
                            } else if (modifierTax.get(TAX_TYPE).equals(SERVICECHARGE)) {
                                modifierData.put(SERVICE_CHGE_PERC, Double.parseDouble(modifierTax.get(PERCENTAGE).toString()));
                            } else {
                                totalServiceTaxAmount = totalServiceTaxAmount + Double.parseDouble(modifierTax.get(AMOUNT).toString());
                                modifierData.put(SERVICE_TAX_AMOUNT, modifierData.get(SERVICE_TAX_AMOUNT)==null?Double.parseDouble(modifierTax.get(AMOUNT).toString()):(Double.parseDouble(modifierData.get(SERVICE_TAX_AMOUNT).toString())+Double.parseDouble(modifierTax.get(AMOUNT).toString())));
                                modifierData.put(SERVICE_TAX_PERC, modifierData.get(SERVICE_TAX_PERC)==null?Double.parseDouble(modifierTax.get(PERCENTAGE).toString()):(Double.parseDouble(modifierData.get(SERVICE_TAX_PERC).toString())+Double.parseDouble(modifierTax.get(PERCENTAGE).toString())));
                            }
                        }
                    }
                }

                // The generated row takes its parent's itemRowNo as both rowNo and orgSeriallNo,
                // so it shares its row number with the parent item.
                modifierMap.put(ROW_NO, modifierData.get(ITEM_ROW_NO));
                modifierMap.put(ORG_SL_NO, modifierData.get(ITEM_ROW_NO));
                modifierMap.put(AMOUNT, modifierData.get(AMOUNT));
                // The modifier's price becomes salePrice. groupId, itemId and name become the
                // modifier group, option id and option name.
                modifierMap.put(SALE_PRICE, modifierData.get(PRICE));
                modifierMap.put(QUANTITY, modifierData.get(QUANTITY));
                modifierMap.put(BILL_DISCOUNT_AMOUNT, billDiscAmt);
                modifierMap.put(PARENT_ITEM_CODE, modifierData.get(PARENT_ITEM_CODE));
                modifierMap.put(INCLUSIVETAX, modifierData.get(INCLUSIVETAX));
                modifierMap.put(MODIFIER_GROUP_ID, modifierData.get(GROUP_ID));
                modifierMap.put(MODIFIER_OPTION_ID, modifierData.get(ITEM_ID));
                modifierMap.put(ORIGINAL_PRICE, modifierData.get(ORIGINAL_PRICE));
                modifierMap.put(ID, modifierId);
                modifierMap.put(ITEM_PROFIT, modifierProfit);
                modifierMap.put(COST, modifierData.get(COST));
                modifierMap.put(IS_MODIFIER, 1);

                modifierMap.put(SERVICE_TAX_AMOUNT,modifierData.get(SERVICE_TAX_AMOUNT));
                modifierMap.put(VAT_AMOUNT,modifierData.get(VAT_AMOUNT));
                modifierMap.put(VAT_PERCENTAGE,modifierData.get(VAT_PERCENTAGE));
                modifierMap.put(SERVICE_TAX_PERC,modifierData.get(SERVICE_TAX_PERC));
                modifierMap.put(SERVICE_CHGE_PERC,modifierData.get(SERVICE_CHGE_PERC));
                modifierMap.put(ITEM_TAX_AMOUNT,modifierData.get(ITEM_TAX_AMOUNT));
                modifierMap.put(OPTION_NAME,modifierData.get("name"));
                modifierMap.put("serviceChargeAmount",modifierData.get("serviceChargeAmount"));
                
                // Modifier rows carry no item discount, only the bill discount share copied above.
                modifierMap.put(DISCOUNT_AMOUNT, 0);
                modifierMap.put(ITEM_DISCOUNT_PERCENTAGE, 0);
                
                // The GST split amounts and percentages are copied as given and are not computed
                // here.
                modifierMap.put(SGST_AMOUNT, modifierData.get(SGST_AMOUNT));
                modifierMap.put(CGST_AMOUNT, modifierData.get(CGST_AMOUNT));
                modifierMap.put(IGST_AMOUNT, modifierData.get(IGST_AMOUNT));
                modifierMap.put(CESS_AMOUNT, modifierData.get(CESS_AMOUNT));
                
                modifierMap.put(SGST_PERC, modifierData.get(SGST_PERC));
                modifierMap.put(CGST_PERC, modifierData.get(CGST_PERC));
                modifierMap.put(IGST_PERC, modifierData.get(IGST_PERC));
                modifierMap.put(CESS_PERC, modifierData.get(CESS_PERC));
                }

                LOGGER.log(Level.INFO, "modifierMap----->" + modifierMap);
                itemDataList.add(modifierMap);
                LOGGER.log(Level.INFO, "Item data list ----------->" + itemDataList);

            }

            // Totals are written back only when modifiers were present. Otherwise data keeps the
            // values written by setItemDetails.
            data.put(TOTAL_SERVICE_TAX_AMOUNT, totalServiceTaxAmount);
            data.put(TOTAL_VAT_AMOUNT, totalVatAmount);
            data.put(PROFIT, totalProfit);
        }

    }

    /**
     * Moves the modifier taxes into the item tax list.
     */
    @SuppressWarnings("unchecked")
    public static void setModifierTaxes(Map<String, Object> data) throws DataAccessException {
        Map<String, Object> modifierTaxMap;
        // itemTaxes must be present whenever there are modifier taxes, since the new rows are
        // added to it.
        List<Map<String, Object>> itemTaxList = (List<Map<String, Object>>) data.get(ITEM_TAXES);
        // modifierTaxes is removed, so each modifier tax row is moved only once.
        List<Map<String, Object>> modifierTaxList = (List<Map<String, Object>>) data.remove(MODIFIER_TAXES);

        if (modifierTaxList != null && !modifierTaxList.isEmpty()) {
            for (Map<String, Object> modifierTax : modifierTaxList) {
                modifierTaxMap = new LinkedHashMap<String, Object>();

                // itemId is copied to both itemId and modifierItemCode. modifierId becomes
                // modifierOptionId, and groupId becomes modifierGroupId.
                modifierTaxMap.put(ROW_NO, modifierTax.get(ROW_NO));
                modifierTaxMap.put(ITEM_ID, modifierTax.get(ITEM_ID));
                modifierTaxMap.put(PERCENTAGE, modifierTax.get(PERCENTAGE));
                modifierTaxMap.put(AMOUNT, modifierTax.get(AMOUNT));
                modifierTaxMap.put(TAX_TYPE, modifierTax.get(TAX_TYPE));
                modifierTaxMap.put(MODIFIER_GROUP_ID, modifierTax.get(GROUP_ID));
                modifierTaxMap.put(MODIFIER_OPTION_ID, modifierTax.get(MODIFIER_ID));
                modifierTaxMap.put(PARENT_ITEM_CODE, modifierTax.get(ITEM_ID));
                modifierTaxMap.put(GOODS_AMOUNT, modifierTax.get(GOODS_AMOUNT));

                itemTaxList.add(modifierTaxMap);

            }

        }
    }


    /**
     * Each customer must have a firstName and a mobile that are not blank after trimming. The
     * first failure throws EMPTY_VALUE naming that field. A null or empty list passes, but a null
     * entry inside the list throws NullPointerException.
     */
    public static void validateCustomerData(final List<Map<String, Object>> customerData) throws InvalidRequestDataException {
        if (customerData != null && !customerData.isEmpty()) {
            for (Map<String, Object> data : customerData) {
                if (!(data.containsKey(FIRST_NAME) && data.get(FIRST_NAME) != null && data.get(FIRST_NAME).toString().trim().length() != 0)) {
                    throw new InvalidRequestDataException(APIErrorCodes.Errors.EMPTY_VALUE, FIRST_NAME, "");
                }
                if (!(data.containsKey(MOBILE) && data.get(MOBILE) != null && data.get(MOBILE).toString().trim().length() != 0)) {
                    throw new InvalidRequestDataException(APIErrorCodes.Errors.EMPTY_VALUE, MOBILE, "");
                }
            }
        }
    }

    /**
     * Tags each associated row with the transaction type; refunds get negative amounts.
     */
    public static void setTransactionStatus(String[] associateName, Map<String, Object> data, String transactionType) {
        // associateName lists keys of row lists inside data. A missing list is skipped, and every
        // row in a present list is tagged.
        List<Map<String, Object>> associateDataList = null;
        double amount;
        for (int i = 0; i < associateName.length; i++) {
            associateDataList = (List<Map<String, Object>>) data.get(associateName[i]);
            if (associateDataList != null) {
                for (Map<String, Object> associateMap : associateDataList) {
                    associateMap.put(TRANSACTION_TYPE, transactionType);
                    // Only refunds (SR) change amounts: a positive amount such as 120 becomes
                    // -120, while zero and negative amounts stay as they are. A second call
                    // therefore leaves them unchanged. Under SR every row needs an amount entry.
                    if (RETURN_FLAG.equals(transactionType) && Double.parseDouble(associateMap.get(AMOUNT).toString()) > 0) {
                        amount = Double.parseDouble(associateMap.get(AMOUNT).toString());

                        if (amount > 0) {
                            amount = amount * -1;
                        }

                        associateMap.put(AMOUNT, amount);
                        associateMap.put(AMOUNT, amount);
                    }
                }
            }
        }

    }

    /**
     * Assigns the cash or coupon excess as balance to the first matching payment.
     */
    public static void processDiffAmount(List<Map<String, Object>> paymentList) {

        // Holds at most one excess amount: cash if the list had a cash excess row, otherwise
        // coupon.
        double cashExcess = 0;
        double couponExcess = 0;

        boolean balanceStatus = true;

        Map<String, Object> paymentExcess = processPaymentExcess(paymentList);

        // A cash excess takes precedence. When both kinds are present, the coupon excess is not
        // read.
        if (paymentExcess.containsKey(CASH_EXCESS)) {
            cashExcess = Double.parseDouble(paymentExcess.get(CASH_EXCESS).toString());
        } else if (paymentExcess.containsKey(COUPON_EXCESS)) {
            couponExcess = Double.parseDouble(paymentExcess.get(COUPON_EXCESS).toString());
        }

        // Only the first payment of the matching type gets the excess as balanceAmount, and every
        // other payment gets 0. Example: CASH 500 with a CASHEXCESS of 20 gives the first CASH row
        // a balance of 20. Each payment needs a paymentType.
        if (paymentList != null && !paymentList.isEmpty()) {
            for (Map<String, Object> paymentMap : paymentList) {
                if (cashExcess > 0 && balanceStatus && CASH.equalsIgnoreCase(paymentMap.get(PAYMENT_TYPE).toString())) {
                    paymentMap.put(BALANCE_AMOUNT, cashExcess);
                    balanceStatus = false;
                    cashExcess = 0;
                } else if (couponExcess > 0 && balanceStatus && COUPON.equalsIgnoreCase(paymentMap.get(PAYMENT_TYPE).toString())) {
                    paymentMap.put(BALANCE_AMOUNT, couponExcess);
                    balanceStatus = false;
                    couponExcess = 0;
                } else {
                    paymentMap.put(BALANCE_AMOUNT, 0);
                }
            }
        }
    }

    /**
     * Removes the excess payment rows from the list and returns their amounts by type.
     */
    public static Map<String, Object> processPaymentExcess(List<Map<String, Object>> paymentList) {

        // The map holds at most the two excess keys. A repeated excess row of the same type
        // replaces the earlier amount.
        Map<String, Object> params = new HashMap<String, Object>(2);

        // An explicit Iterator is used so rows can be removed during the walk without a
        // ConcurrentModificationException.
        for (Iterator<Map<String, Object>> paymentData = paymentList.iterator(); paymentData.hasNext();) {
            Map<String, Object> paymentMap = paymentData.next();
            // Types are compared ignoring case, and the amount is stored as the original object,
            // not parsed.
            if (CASH_EXCESS.equalsIgnoreCase(paymentMap.get(PAYMENT_TYPE).toString())) {
                params.put(CASH_EXCESS, paymentMap.get(AMOUNT));
                paymentData.remove();
            } else if (COUPON_EXCESS.equalsIgnoreCase(paymentMap.get(PAYMENT_TYPE).toString())) {
                params.put(COUPON_EXCESS, paymentMap.get(AMOUNT));
                paymentData.remove();
            }
        }

        return params;
    }

}
