/*
 * Collects, in one class that cannot be instantiated, the key strings, table and column names, XML
 * fragments, status words, date patterns and SQL text that license handling code shares, plus a
 * few non-final static fields whose values are shared process-wide. Most members are compile-time
 * constants. The SQL strings are assembled from the table and column constants when the class is
 * initialized, so the statement text always matches those names. The upsert statement also reads
 * ConnectionUtil.databaseType at that moment, so that value must be settled before this class is
 * first touched; changing it afterwards does not change the statement.
 */
package com.rennero.common.license.model;

import com.rennero.raymedi.common.util.ConnectionUtil;

import java.util.Properties;

public final class LicenseConstants {

	/**
	 * Private, so the class serves only as a holder for its static members.
	 */
	private LicenseConstants() {
	}
	/**
	 * These four are neither final nor initialized here, so they read null until some code assigns
	 * them, and every reader sees the one shared value.
	 */
	public static String PRODUCT_FCODE;
	public static String PRODUCT_GROUP;
	public static String PRODUCT_VERSION;
	public static String ACTIVATELICENSE_TITLE_MESSAGE;
	/**
	 * Outcome words; each value is the exact text compared or sent, so ASA_EXPIRED matches only
	 * ASAEXPIRED, with no separator.
	 */
	public static final String SUCCESS = "SUCCESS";

	public static final String FAIL = "FAIL";

	public static final String ASA_EXPIRED = "ASAEXPIRED";

	public static final String EXCEPTION = "EXCEPTION";

	/**
	 * This text equals the status words in ThirdpartyIntegrationModel.STATUS, so
	 * getStatusFromValue maps ACTIVE and INACTIVE here to those enum entries.
	 */
	public static final String ACTIVE = "ACTIVE";

	public static final String INACTIVE = "INACTIVE";

	/**
	 * Request-type words; the value is the text used, not the constant name, e.g. ACTIVATE_REQUEST
	 * is ACTIVATE.
	 */
	public static final String ACTIVATE_REQUEST = "ACTIVATE";

	public static final String UPDATE_REQUEST = "UPDATE";

	public static final String FORCE_CHECK_REQUEST = "FORCE_CHECK";

	/**
	 * Table names. The SQL strings below take med_addon_lic_user_dtl from
	 * LICENSE_ADDON_USERDTL_TABLE_NAME, so renaming that constant changes all four statements at
	 * once.
	 */
	public static final String LICENSE_TABLE_NAME = "license_properties";

	public static final String LICENSE_CLIENTS_TABLE_NAME = "license_clients";

	public static final String KIT_LICENSE_MAST_TABLE_NAME = "kit_license_mast";

	public static final String LICENSE_ADDON_MAST_TABLE_NAME = "med_addon_lic_mast";

	public static final String LICENSE_ADDON_USERDTL_TABLE_NAME = "med_addon_lic_user_dtl";

	public static final String CUSTOM_LICENSE_MAST_TABLE_NAME = "custom_license_mast";

	public static final String CUSTOM_LICENSE_DTL_TABLE_NAME = "custom_license_dtl";

	public static final String THIRDPARTY_LICENSE_MAST_TABLE_NAME = "thirdparty_lic_mast";

	/**
	 * Left unset here; both stay null until assigned, so code that builds a request from them must
	 * run after that assignment.
	 */
	public static String SAM_URL;

	public static String SAM_ADDON_ACTIVATION_URL;

	/**
	 * Key names for license attributes; each value is the key text itself, e.g. ORDER_NO_NAME is
	 * ORDER_NO, so constants with equal text address the same entry.
	 */
	public static final String PRODUCT_FAMILY_CODE_NAME = "PRODUCT_FAMILY_CODE";

	public static final String ORDER_NO_NAME = "ORDER_NO";

	public static final String ACTIVATION_KEY_NAME = "ACTIVATION_KEY";

	public static final String PRODUCT_KEY_NAME = "PRODUCT_KEY";
	
	public static final String EXPIRY_DATE_NAME = "EXPIRY_DATE";
	
	public static final String PRODUCT_VERSION_NAME = "PRODUCT_VERSION";
	
	public static final String PRODUCT_ID_NAME = "PRODUCT_ID";

	public static final String CONTACT_NAME_NAME = "CONTACT_NAME";

	public static final String CONTACT_ID_NAME = "CONTACT_ID";

	public static final String SHOP_NAME_NAME = "SHOP_NAME";

	public static final String SHOP_ADDRESS_NAME = "SHOP_ADDRESS";

	public static final String SHOP_CITY_NAME = "SHOP_CITY";

	public static final String SHOP_COUNTRY_NAME = "SHOP_COUNTRY";
	
	public static final String SHOP_STATE_NAME = "SHOP_STATE";

	public static final String SHOP_PINCODE_NAME = "SHOP_PINCODE";

	public static final String CONTACT_EMAIL_NAME = "CONTACT_EMAIL";

	public static final String CONTACT_MOBILE_NO_NAME = "CONTACT_MOBILE_NO";

	public static final String BUSINESS_PHONE_NO_NAME = "BUSINESS_PHONE_NO";
	
	public static final String MACHINE_ID_NAME = "MACHINE_ID";
	
	public static final String PRODUCT_VERTICAL_NAME = "PRODUCT_VERTICAL";

	/**
	 * Unlike its neighbours, the value keeps the _NAME suffix: it is PRODUCT_GROUP_NAME, not
	 * PRODUCT_GROUP as in PRODUCT_GROUP_START_TAG.
	 */
	public static final String PRODUCT_GROUP_NAME = "PRODUCT_GROUP_NAME";

	public static final String LICENSE_NOTE_NAME = "LICENSE_NOTE";

	public static final String LICENSE_TYPE_NAME = "LICENSE_TYPE";

	/**
	 * Holds LICENSE_EDITION, while LICENSE_EDITION_NAME_NAME holds LICENSE_EDITION_NAME; these are
	 * two distinct keys despite the similar constant names.
	 */
	public static final String LICENSE_EDITION_NAME = "LICENSE_EDITION";

	public static final String LICENSE_EDITION_NAME_NAME = "LICENSE_EDITION_NAME";

	public static final String LICENSE_TYPE_NAME_NAME = "LICENSE_TYPE_NAME";

	public static final String IS_CUSTOM_LICENSE_NAME = "IS_CUSTOM_LICENSE";
	
	public static final String LICENSE_UPDATE_STATUS_NAME = "LICENSE_UPDATE_STATUS";
	
	public static final String LAST_UPDATE_TIME_NAME = "LAST_UPDATE_TIME";
	
	public static final String INSTALLATION_TYPE_NAME = "INSTALLATION_TYPE";
	
	public static final String URL_NAME = "URL";
	
	public static final String UAT_NAME = "UAT";
	
	public static final String DEMO_NAME = "DEMO";
	
	public static final String CUSTOM_LICENSE_LIST_NAME = "CUSTOM_LICENSE_LIST";
	
	/**
	 * Value is KIT_BASED, without the _LICENSE part of the constant name.
	 */
	public static final String KIT_BASED_LICENSE_NAME = "KIT_BASED";
	
	public static final String POS_NOC_TAGNAME = "POS_NOC";
	
	public static final String IP_ADDRESS_TAGNAME = "IP_ADDRESS";
	
	public static final String DOMAIN_NAME_TAGNAME = "DOMAIN_NAME";
	
	/**
	 * Value is ADDON_LIST, so searching payloads for the constant's wording will not find this
	 * key.
	 */
	public static final String THIRDPARTY_INTEGRATION_TAGNAME = "ADDON_LIST";
	
	public static final String IS_THIRDPARTY_INTEGRATION_NAME = "IS_THIRDPARTY_INTEGRATION";
	
	/**
	 * Client record keys; all of their values carry a CLIENT_ prefix, which keeps them apart from
	 * the unprefixed license keys above.
	 */
	public static final String CLIENT_ID_NAME = "CLIENT_ID";
	
	public static final String CLIENT_DESCRIPTION_NAME = "CLIENT_DESCRIPTION";
	
	public static final String CLIENT_MACHINE_ID_NAME = "CLIENT_MACHINE_ID";
	
	public static final String CLIENT_SKEW_CODE_NAME = "CLIENT_SKEW_CODE";
	
	public static final String CLIENT_STATUS_NAME = "CLIENT_STATUS";
	
	public static final String CLIENT_PRODUCT_ID_NAME = "CLIENT_PRODUCT_ID";
	
	public static final String CLIENT_PRODUCT_VERSION_NAME = "CLIENT_PRODUCT_VERSION";
	
	public static final String CLIENT_PRODUCT_FCODE_NAME = "CLIENT_PRODUCT_FCODE";
	
	/**
	 * Holds CLIENT_ORDER_NO, the same text as CLIENT_ORDER_NO_NAME below, so both constants refer
	 * to one key.
	 */
	public static final String CLIENT_PRODUCT_ORDER_NO_NAME = "CLIENT_ORDER_NO";
	
	public static final String CLIENT_REGISTER_TIMESTAMP_NAME = "CLIENT_REGISTER_TIMESTAMP";
	
	public static final String CLIENT_LAST_UPDATE_TIMESTAMP_NAME = "CLIENT_LAST_UPDATE_TIMESTAMP";
	
	public static final String CLIENT_ORDER_NO_NAME = "CLIENT_ORDER_NO";
	
	/**
	 * Column-name constants grouped by prefix. Only the user-detail ones feed the SQL strings in
	 * this class.
	 */
	public static final String KIT_LICENSE_SKEW_CODE_COLNAME = "KLM_SKEW_CODE";
	
	public static final String KIT_LICENSE_EDITION_NAME_COLNAME = "KLM_EDITION_NAME";
	
	public static final String KIT_LICENSE_LICENSED_COUNT_COLNAME = "KLM_LICENSED_COUNT";
	
	public static final String KIT_LICENSE_USED_COUNT_COLNAME = "KLM_USED_COUNT";
	
	public static final String ADDON_PRODUCT_CODE_COLNAME = "ADDON_PROD_CODE";

	public static final String ADDON_SKEW_CODE_COLNAME = "ADDON_SKEW_CODE";

	public static final String ADDON_PRODUCT_NAME_COLNAME = "ADDON_PRODUCT_NAME";

	public static final String ADDON_STATUS_COLNAME = "ADDON_STATUS";

	public static final String ADDON_ORDER_NO_COLNAME = "ADDON_ORDER_NO";
	
	public static final String ADDON_LICENSED_QUANTITY_COLNAME = "ADDON_LICENSED_QUANTITY";
	
	public static final String ADDON_EXPIRY_DATE_COLNAME = "ADDON_EXP_DATE";
	
	public static final String ADDON_EXPIRY_TYPE_COLNAME = "ADDON_EXPIRY_TYPE";
	
	public static final String ADDON_LICENSE_TYPE_COLNAME = "ADDON_LICENSE_TYPE";
	
	public static final String ADDON_EDITION_COLNAME = "ADDON_EDITION";
	
	public static final String ADDON_VALIDATION_TYPE_COLNAME = "ADDON_VALIDATION_TYPE";
	
	public static final String ADDON_VALIDATION_METHOD_COLNAME = "ADDON_VALIDATION_METHOD";
	
	public static final String ADDON_TRIAL_AVAILABLE_COLNAME = "ADDON_TRIAL_AVAILABLE";
	
	public static final String ADDON_CONNECTPLUS_TOKEN_NAME = "ADDON_CONNECTPLUS_TOKEN";
	
	public static final String ADDON_URL_COLNAME = "ADDON_URL";
	
	public static final String ADDON_CATEGORY_COLNAME = "ADDON_CATEGORY";
	
	public static final String ADDON_PRODUCT_ALIAS_COLNAME = "ADDON_PRODUCT_ALIAS";
	
	public static final String ADDON_FREE_LICENSE_STATUS_COLNAME = "ADDON_FREE_LICENSE_STATUS";
	
	/**
	 * Columns used by the four user-detail statements at the end of this class; the product column
	 * is PROD_CODE, not PRODUCT_CODE.
	 */
	public static final String USERDTL_USER_CODE_COLNAME = "USER_CODE";
	
	public static final String USERDTL_USER_IDENTITY_COLNAME = "USER_IDENTITY";
	
	public static final String USERDTL_PRODUCT_CODE_COLNAME = "PROD_CODE";
	
	public static final String USERDTL_USER_STATUS_COLNAME = "USER_STATUS";

	public static final String CLM_SKEWCODE_COLNAME = "CLM_SKEW_CODE";
	
	public static final String CLM_PRODUCTID_COLNAME = "CLM_PRODUCT_ID";
	
	public static final String CLM_MENUNAME_COLNAME = "CLM_MENU_NAME";
	
	public static final String CLM_ORDERNO_COLNAME = "CLM_ORDER_NO";
	
	public static final String CLM_TYPE_COLNAME = "CLM_TYPE";
	
	public static final String CLM_COUNT_COLNAME = "CLM_COUNT";
	
	public static final String CLM_STATUS_COLNAME = "CLM_STATUS";
	
	public static final String CLM_TIMESTAMP_COLNAME = "CLM_TIMESTAMP";
	
	public static final String TLM_SKEWCODE_COLNAME = "TLM_SKEW_CODE";
	
	public static final String TLM_ORDERNO_COLNAME = "TLM_ORDER_NO";
	
	public static final String TLM_TP_TYPE_COLNAME = "TLM_TP_TYPE";
	
	public static final String TLM_COUNT_COLNAME = "TLM_COUNT";
	
	public static final String TLM_TIMESTAMP_COLNAME = "TLM_TIMESTAMP";
	
	public static final String TLM_NAME_COLNAME = "TLM_LIC_NAME";

	/**
	 * XML fragments meant to be concatenated around values; for example, ORDER_NO_START_TAG +
	 * 12345 + ORDER_NO_END_TAG gives <ORDER_NO>12345</ORDER_NO>, and the whole request sits
	 * between the two REQ_ACTIVATION_KEY root tags.
	 */
	public static final String XML_ROOT_START_TAG = "<REQ_ACTIVATION_KEY>";

	public static final String XML_ROOT_END_TAG = "</REQ_ACTIVATION_KEY>";

	public static final String ORDER_NO_START_TAG = "<ORDER_NO>";

	public static final String ORDER_NO_END_TAG = "</ORDER_NO>";

	public static final String PRODUCT_FAMILY_CODE_START_TAG = "<PRODUCT_FCODE>";

	public static final String PRODUCT_FAMILY_CODE_END_TAG = "</PRODUCT_FCODE>";

	public static final String PRODUCT_GROUP_START_TAG = "<PRODUCT_GROUP>";

	public static final String PRODUCT_GROUP_END_TAG = "</PRODUCT_GROUP>";

	public static final String HDD_KEY_START_TAG = "<HDD_KEY>";

	public static final String HDD_KEY_END_TAG = "</HDD_KEY>";

	public static final String VERSION_START_TAG = "<VERSION>";

	public static final String VERSION_END_TAG = "</VERSION>";
	
	/**
	 * These three already carry their Y or N value, so they are appended whole; PERIODIC_CHECK_TAG
	 * and NON_PERIODIC_TAG differ only in that letter.
	 */
	public static final String ACTIVATION_KEY_REQUIRED_TAG = "<SEND_ACTIVATION_KEY>Y</SEND_ACTIVATION_KEY>";
	
	public static final String PERIODIC_CHECK_TAG = "<PERIODIC_CHECK>Y</PERIODIC_CHECK>";
	
	public static final String NON_PERIODIC_TAG	= "<PERIODIC_CHECK>N</PERIODIC_CHECK>";
	
	/**
	 * Process-wide mutable state; false and null are only the starting values.
	 */
	public static boolean IS_CLIENT = false;
	
	public static Properties CLIENT_PROPERTIES = null;
	
	/**
	 * Lower-case keys; java.util.Properties lookups are case-sensitive, so Skew would not find an
	 * entry stored under skew.
	 */
	public static final String CLIENT_SKEW_PROPERTY_NAME = "skew";
	
	public static final String CLIENT_ADDON_PROPERTY_NAME = "addon";
	
	public static final String CLIENT_ADDON_PRODUCT_CODE_PROPERTY_NAME = "productcode";
	
	public static final String CLIENT_PROPERTY_NAME = "client";
	
	/**
	 * Starts null and is not final; any status assigned later replaces it for the whole process.
	 */
	public static String LICENSE_INIT_STATUS = null; 
	
	/**
	 * Pattern letters as used by SimpleDateFormat and DateTimeFormatter. HH is the 24-hour clock,
	 * so 2:05 pm formats as 14:05:00. The default and ISO date-time forms differ only in slash
	 * versus hyphen separators.
	 */
	public static final String DEFAULT_DATE_TIME_FORMAT = "yyyy/MM/dd HH:mm:ss";

	public static final String ISO_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	
	public static final String ISO_DATE_FORMAT = "yyyy-MM-dd";
	
	/**
	 * Host name of the public NTP pool and a region-based zone ID of the form accepted by
	 * java.util.TimeZone and java.time.ZoneId.
	 */
	public static final String DEFAULT_TIME_SERVER = "pool.ntp.org";
	
	public static final String DEFAULT_TIME_ZONE_ID = "Asia/Kolkata";
	
	/**
	 * Not final, unlike the other patterns, so it can be reassigned. E prints the weekday, MMM the
	 * short month name and z the zone name.
	 */
	public static String DEFAULT_DATE_TIME_PRINT_FORMAT = "E d MMM HH:mm:ss z yyyy";
	
	/**
	 * Built once during class initialization and yields SELECT USER_CODE, USER_IDENTITY, PROD_CODE
	 * FROM med_addon_lic_user_dtl. It has no WHERE clause, so it reads every row, and it leaves
	 * out USER_STATUS. The 100 is only the builder's starting capacity.
	 */
	public static final String ADDON_USERDTL_FETCH_QUERY = new StringBuilder(100).append("SELECT ").append(LicenseConstants.USERDTL_USER_CODE_COLNAME)
			.append(", ").append(LicenseConstants.USERDTL_USER_IDENTITY_COLNAME)
			.append(", ").append(LicenseConstants.USERDTL_PRODUCT_CODE_COLNAME)
			.append(" FROM ").append(LicenseConstants.LICENSE_ADDON_USERDTL_TABLE_NAME).toString();
	
	/**
	 * Four placeholders bound in column order: user code, identity, product code, status. The
	 * MERGE branch of the upsert below binds the same four in that order. The other branch takes
	 * six, with the last two repeating user code and status, e.g. U1, ID1, P1, A, U1, A. Callers
	 * must therefore bind according to databaseType.
	 */
	public static final String ADDON_USERDTL_INSERT_QUERY = new StringBuilder(100).append("INSERT INTO ")
			.append(LicenseConstants.LICENSE_ADDON_USERDTL_TABLE_NAME).append(" (").append(USERDTL_USER_CODE_COLNAME)
			.append(", ").append(USERDTL_USER_IDENTITY_COLNAME)
			.append(", ").append(USERDTL_PRODUCT_CODE_COLNAME)
			.append(", ").append(USERDTL_USER_STATUS_COLNAME)
			.append(") VALUES (?, ?, ?, ?)").toString();
	
	// Oracle (database type 1) uses MERGE; other databases use ON DUPLICATE KEY UPDATE
	public static final String ADDON_USERDTL_UPSERT_QUERY = (ConnectionUtil.databaseType == 1) ?
			new StringBuilder(100).append("MERGE INTO ").append(LicenseConstants.LICENSE_ADDON_USERDTL_TABLE_NAME)
			.append(" USING (SELECT ? USERCODE, ? USERIDENTITY, ? PRODUCTCODE, ? USERSTATUS FROM dual) t ON (").append(USERDTL_USER_IDENTITY_COLNAME)
			.append(" = t.USERIDENTITY AND ").append(USERDTL_PRODUCT_CODE_COLNAME).append(" = t.PRODUCTCODE) ")
			.append("WHEN MATCHED THEN UPDATE SET ").append(USERDTL_USER_CODE_COLNAME).append(" = t.USERCODE, ")
			.append(USERDTL_USER_STATUS_COLNAME).append(" = t.USERSTATUS ").append("WHEN NOT MATCHED THEN INSERT (")
			.append(USERDTL_USER_CODE_COLNAME).append(", ")
			.append(USERDTL_USER_IDENTITY_COLNAME).append(", ")
			.append(USERDTL_PRODUCT_CODE_COLNAME).append(", ")
			.append(USERDTL_USER_STATUS_COLNAME).append(") VALUES (t.USERCODE, t.USERIDENTITY, t.PRODUCTCODE, t.USERSTATUS)")
			.toString() :
			new StringBuilder(100).append("INSERT INTO ")
			.append(LicenseConstants.LICENSE_ADDON_USERDTL_TABLE_NAME).append(" (").append(USERDTL_USER_CODE_COLNAME)
			.append(", ").append(USERDTL_USER_IDENTITY_COLNAME)
			.append(", ").append(USERDTL_PRODUCT_CODE_COLNAME)
			.append(", ").append(USERDTL_USER_STATUS_COLNAME)
			.append(") VALUES (?, ?, ?, ?) ")
			.append(" ON DUPLICATE KEY UPDATE ").append(USERDTL_USER_CODE_COLNAME).append(" = ?, ").append(USERDTL_USER_STATUS_COLNAME).append(" = ?").toString();
	
	/**
	 * Removes user-detail rows whose USER_CODE matches a USER_ID in view_employee_samsync with
	 * STATUS other than A. Under SQL comparison rules a NULL STATUS also fails <>, so those users'
	 * rows stay, as do rows with no match in the view.
	 */
	public static final String ADDON_USERDTL_DELETE_INACTIVE_USERS_QUERY = new StringBuilder(100).append("DELETE FROM ").append(LicenseConstants.LICENSE_ADDON_USERDTL_TABLE_NAME)
			.append(" WHERE ").append(USERDTL_USER_CODE_COLNAME).append(" IN (SELECT USER_ID FROM view_employee_samsync WHERE STATUS <> 'A')").toString();
}
