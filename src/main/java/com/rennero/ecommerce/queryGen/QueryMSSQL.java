/*
 * Supplies SQL Server text for item listings, item counts, the matching group-by clause, an
 * analytics insert and a customer-id lookup. For version v1 the views vuItemMaster and
 * vuOrderItemList are used bare; any other version is appended to both view names and adds uom,
 * repack, alias and min, max and reorder quantity columns to the select list and to getGroupBy.
 * Those methods read the version on each call, so setVersion should come first and stay unchanged
 * between them.
 */
package com.rennero.ecommerce.queryGen;

import com.rennero.ecommerce.util.EcommerceUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class QueryMSSQL implements QueryGenInterface{
	
    private static final Logger LOGGER = Logger.getLogger("QueryMSSQL");

    private String version ="";
    /**
     * newFields and viewVersion are scratch state rewritten by getQuery and getCountQuery on every
     * call; they are not inputs.
     */
    private String newFields="";
    private String viewVersion ="";

    /**
     * Location-specific tail: its three %s slots take the extra columns and then the view suffix
     * twice. It holds two JDBC placeholders, one in the purchasePrice case and one in the join
     * filter, and that filter also accepts rows whose locationId is null.
     */
    private String SEL_ITEMS2 = " b.Cat1 as Cat1,b.Cat2 as Cat2,b.Cat3 as Cat3"
            + ",b.Cat4 as Cat4,b.Cat5 as Cat5,b.Cat6 as Cat6,b.Cat7 as Cat7"
            + ",b.Cat8 as Cat8,b.Cat9 as Cat9,b.Cat10 as Cat10"
            + ", b.appliesOnline as appliesOnline, b.length as length, b.breadth as breadth, b.height as height"
            + ", b.weight as weight, b.itemProductType as itemProductType, b.itemTaxType as itemTaxType"
            + ", b.outletId as outletId,b.itemEANcode as itemEANcode"
            + ", b.iBarU as iBarU,b.hsnCode as hsnCode,b.packing as packing,b.freeQty as freeQty"
            + ", max(case when b.locationId = ? "
            + "then isnull(purchasePrice,0) else b.purchasePrice end) as purchasePrice, b.discountType as discountType, b.discount as discount"
            + ", b.others as others, b.recommended as recommended %s " //Newly added fields like UOM & Repack value
            + "from vuItemMaster%s a right join vuOrderItemList%s b "
            + "on a.itemId = b.itemid and  a.itemReferenceCode = b.itemReferenceCode "
            + "and (locationid = ? or locationId is null)";

    /**
     * Head of the location query with five placeholders (locationId column, mrp, stock,
     * bufferStock, salePrice), so SEL_ITEMS needs seven bound values in order. Stock sums only
     * rows at that location, so stock 3 there and 4 elsewhere gives 3, while mrp and salePrice
     * take the max of the location's value and other rows' item-master values.
     */
    private String SEL_ITEMS1 = " b.itemId, b.itemName, b.itemName as variantName"
            + ", b.itemTimeStamp,? as locationId"
            + ",nullif(b.shortName,' ') as shortName, nullif(b.description,' ') as description, nullif(b.detailedDescription,' ') as detailedDescription"
            + ", nullif(b.supplierName,' ') as supplierName"
            + ", sum(isnull(b.weightGrams,0)) as weightGrams"
            + ",max(case when b.locationId = ? then isnull(mrp,0)"
            + " else b.itemMastMRP end) as mrp"
            + ", sum(case when b.locationId = ? then isnull(stock,0)"
            + " else 0 end) as stock," + "sum(case when b.locationId = ? then isnull(bufferStock,0)"
            + " else 0 end) as bufferStock" + ", max(case when b.locationId = ? then isnull(saleprice,0)"
            + " else b.itemMastSalePrice end) as salePrice" + ", isnull(taxpercentage,0) as taxPercentage, "
            + "b.itemreferencecode as itemReferenceCode,nullif(b.Manufacturer,' ') as manufacturer, ";

    private String SEL_ITEMS = SEL_ITEMS1 + SEL_ITEMS2;

    private String SEL_SUM_ITEMS2 = " b.Cat1 as Cat1,b.Cat2 as Cat2,b.Cat3 as Cat3"
            + ",b.Cat4 as Cat4,b.Cat5 as Cat5,b.Cat6 as Cat6,b.Cat7 as Cat7"
            + ",b.Cat8 as Cat8,b.Cat9 as Cat9,b.Cat10 as Cat10"
            + ",b.appliesOnline as appliesOnline, b.length as length, b.breadth as breadth, b.height as height"
            + ", b.weight as weight, b.itemProductType as itemProductType, b.itemTaxType as itemTaxType"
            + ", b.outletId as outletId, b.itemEANcode as itemEANcode"
            + ", b.iBarU as iBarU,b.hsnCode as hsnCode,b.packing as packing"
            + ",b.FreeQty as freeQty, " +
            "case when max(isnull(purchasePrice,0)) = 0 then max(isnull(b.purchasePrice,0)) " +
            "else max(purchasePrice) end as purchasePrice "
            + ", b.discountType as discountType, b.discount as discount, b.others as others, b.recommended as recommended %s "//Newly added fields like UOM & Repack value
            +
            "from vuItemMaster%s a right join vuOrderItemList%s b " +
            "on a.itemId = b.itemid and  a.itemReferenceCode = b.itemReferenceCode";

    /**
     * Summary head with no placeholders: locationId is the constant 0 and stock is summed over
     * every location. mrp falls back to the item-master MRP only when every row's mrp is null or
     * 0, so rows with 0 and 0 yield max(itemMastMRP) while 0 and 120 yield 120.
     */
    private String SEL_SUM_ITEMS1 = "b.itemId, b.itemName, b.itemName as variantName"
            + ", b.itemTimeStamp, 0 as locationId"
            + ",nullif(b.shortName,' ') as shortName, nullif(b.description,' ') as description, nullif(b.detailedDescription,' ') as detailedDescription"
            + ", nullif(b.supplierName,' ') as supplierName"
            + ", isnull(sum(b.weightGrams),0) as weightGrams" + ","
            + "case when max(isnull(mrp,0)) = 0 then max(isnull(b.itemMastMRP,0)) "
            + "else max(mrp) end as mrp, sum(isnull(stock,0)) as stock,"
            + " sum(isnull(bufferStock,0)) as bufferStock,"
            +" case when max(isnull(salePrice,0)) = 0 then "
            + "max(isnull(b.itemMastSalePrice,0)) else max(salePrice) end as salePrice"
            +", b.taxpercentage as taxPercentage , "
            + "b.itemReferenceCode,nullif(b.Manufacturer,' ') as manufacturer,";

    private String SEL_SUM_ITEMS = SEL_SUM_ITEMS1 + SEL_SUM_ITEMS2;

    /**
     * Ends inside the derived table opened by from (, so text appended after it has to close that
     * parenthesis; the two %s slots take the view suffix.
     */
    private String COUNT_SEL_ITEMS = "select count(*) as count "
            + "from (select distinct b.itemId from vuItemMaster%s a "
            + "right join vuOrderItemList%s b on a.itemId = b.itemid"
            + " and  a.itemReferenceCode = b.itemReferenceCode ";

    private String COUNT_SEL_SUM_ITEMS = " select count(*) as count from ("
            + "select distinct b.itemId from vuItemMaster%s a "
            + "right join vuOrderItemList%s b on "
            +"a.itemReferenceCode = b.itemReferenceCode ";


    /**
     * Lists every non-aggregated column of both select lists; the %s slot receives the
     * version-specific columns, so any column added to newFields must also be added in getGroupBy
     * or SQL Server rejects the query.
     */
    private String	GROUP_BY = " group by b.itemId, b.itemName, b.itemReferenceCode"
            + ", b.itemTimeStamp, b.shortName, b.description, b.detailedDescription"
            +", b.Cat1,b.Cat2,b.Cat3,b.Cat4,b.Cat5,b.Cat6,b.Cat7,b.Cat8,"
            + "b.Cat9,b.Cat10,b.appliesOnline, b.length, b.breadth, b.height, b.weight, b.taxPercentage, b.itemProductType"
            + ", b.itemTaxType, b.outletId,b.Manufacturer"
            + ", b.itemEANcode, b.iBarU ,b.hsnCode, b.packing"
            + ", b.freeQty, b.discountType, b.discount, b.others, b.recommended, b.supplierName  %s ";

    /**
     * Positional insert of ten values: eight placeholders, plus server time from GETDATE() in the
     * fourth slot and an empty string in the fifth, so it depends on the table's column order.
     */
    public String 	LOG_ORDER = "insert into sam_ecommerce_analytics values"
            + "(?,?,?,GETDATE(),'',?,?,?,?,?)";

    /**
     * Built once when the instance is created; the database-name prefix is joined to the table
     * name with nothing between, so the prefix must carry its own separator.
     */
    public String CUSTOMER_ID_QUERY = "select msm_customerid from "+ EcommerceUtil.getDatabaseName() + "med_shop_mast";



    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String getQuery(String isLocationSpec) {

        viewVersion ="";
        LOGGER.log(Level.INFO, version);

        // Case-insensitive match on v1; any other value, including one never set, takes the
        // extended branch.
        if("v1".equalsIgnoreCase(version)) {
            newFields="";
            viewVersion ="";
        }else {
            newFields=", b.uom as uom,b.repackValue as repackValue,b.subItemAppliesOnline as subItemAppliesOnline"
                    + ", b.aliasCode as aliasCode, b.min_Qty as min_Qty, b.max_Qty as max_Qty, b.reOrderQty as reOrderQty ";
            // The raw version becomes the view suffix, so version v2 turns vuItemMaster%s into
            // vuItemMasterv2.
            viewVersion = version;
        }

        if ("Y".equalsIgnoreCase(isLocationSpec)) {

            return String
                    .format(SEL_ITEMS, newFields, viewVersion, viewVersion);
        } else if ("N".equalsIgnoreCase(isLocationSpec)) {

            return String.format(SEL_SUM_ITEMS, newFields,viewVersion, viewVersion);
        }

        // Any isLocationSpec other than Y or N, null included, yields null.
        return null;
    }


    @Override
    public String getCountQuery(String isLocationSpec) {
        if("v1".equalsIgnoreCase(version)) {
            viewVersion ="";
        }else {
            viewVersion = version;
        }

        if ("Y".equalsIgnoreCase(isLocationSpec)) {
            return String.format(COUNT_SEL_ITEMS, viewVersion,viewVersion);
        } else if ("N".equalsIgnoreCase(isLocationSpec)) {
            return String.format(COUNT_SEL_SUM_ITEMS,viewVersion,viewVersion );
        }
        return null;
    }

    @Override
    public String getGroupBy() {
        // Takes no isLocationSpec; the same clause serves both select lists.
        if("v1".equalsIgnoreCase(version)) {
            return String.format(GROUP_BY, "");
        }else {
            return String.format(GROUP_BY,",b.uom,b.repackValue"
                    + ", b.subItemAppliesOnline , b.aliasCode"
                    + ", b.min_Qty , b.max_Qty , b.reOrderQty ");
        }

    }

    @Override
    public String getTimeStampValue(String timeStamp) {
        return timeStamp;
    }

    @Override
    public String getLogQuery() {
        return LOG_ORDER;
    }

    @Override
    public String getCustomerIdQuery() {
        return CUSTOMER_ID_QUERY;
    }
}
