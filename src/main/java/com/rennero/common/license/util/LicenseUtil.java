/*
 * Stores license details in database tables and reads them back, encrypting most values with
 * LicenseEncryptionUtil, and builds and parses the XML used to request activation keys.
 * insertIntoDB turns a LicenseBean's getter properties into name/value rows in license_properties
 * and kit rows. readFromDB reverses that and reloads the custom, kit and third-party lists that
 * storeCustomLicense and storeThirdPartyIntegration rewrite wholesale. generateXML builds an
 * activation request; parseXMLResponse turns the reply into a map that carries a LicenseBean under
 * "bean" plus flags such as URL and IS_CUSTOM_LICENSE. storeServerIdentifiers fills IP, domain and
 * application URL properties, updateAddons replaces addon and addon-user rows in one transaction,
 * and getCurrentTime reads NTP or local time. The synchronized methods share the class lock, so
 * within one JVM they never run at the same time.
 */
package com.rennero.common.license.util;

import com.rennero.common.license.model.Addon;
import com.rennero.common.license.model.AddonModel;
import com.rennero.common.license.model.CustomLicense;
import com.rennero.common.license.model.KitLicense;
import com.rennero.common.license.model.License;
import com.rennero.common.license.model.LicenseBean;
import com.rennero.common.license.model.LicenseConstants;
import com.rennero.common.license.model.ThirdpartyIntegrationModel;
import com.rennero.common.license.sync.util.SAMSyncUtil;
import com.rennero.common.license.webservice.model.AddonUserProvisioning;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.SetupConfig;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * All members are static. Methods use a connection passed in or one from ConnectionUtil. Only
 * insertIntoDB (when asked) and updateAddons commit or roll back; the others leave transaction
 * control to the caller's connection.
 */
public final class LicenseUtil {

	/**
	 * The logger is registered under this literal text, so logging configuration must use exactly
	 * that name to adjust its level.
	 */
	private static final Logger LOGGER = Logger.getLogger("LicenseUtil.class");

	private static final Pattern IP_PATTERN =
			Pattern.compile("([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
					"([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])(:[0-9]{4})?$");
	/**
	 * Accepts text of at least four characters ending in "com", optionally followed by a
	 * four-digit port, such as "shop.example.com:8443". Like IP_PATTERN it is anchored only at the
	 * end.
	 */
	private static final Pattern DOMAIN_PATTERN = Pattern.compile(".+.com(:[0-9]{4})?$");
	
	/**
	 *Private default constructor for utility class
	 */
	private LicenseUtil() {

	}

	/**
	 * <p>Writes the LicenseBean details into database.</p>
	 * @param formBean
	 * @param connection
	 * @param expectTransaction
	 * @throws Exception
	 */
	public static synchronized void insertIntoDB(LicenseBean formBean, Connection connection,
			boolean expectTransaction) throws Exception {

		// formBean.toString() is called before any other check, so a null bean fails here with
		// NullPointerException, ahead of the null-connection check.
		LOGGER.log(Level.INFO, "Passed license Bean Data "  + formBean.toString());

		// The savepoint stays null unless expectTransaction is true; the rollback in the catch
		// block only uses it in that case.
		Savepoint savepoint = null;
		PreparedStatement statement = null;
		PreparedStatement statement1 = null;

		try {

			if (connection == null) {
				throw new IllegalArgumentException("Connection cannot be null");
			}

			// JDBC refuses savepoints on a connection in auto-commit mode. A caller passing true
			// must already have disabled auto-commit, and this method then commits or rolls back
			// the whole unit itself.
			if (expectTransaction) {
				savepoint = connection.setSavepoint("beforeMethod");
			}

			// Stopping introspection at Object.class leaves out the getClass pseudo-property.
			// Every remaining property is expected to have a getter, because its read method is
			// invoked unconditionally below.
			BeanInfo info = Introspector.getBeanInfo(formBean.getClass(), Object.class);
			PropertyDescriptor[] descriptors = info.getPropertyDescriptors();
			String columns = "INSERT INTO license_properties (PROP_NAME,PROP_VALUE) VALUES (?,?)";

			statement = connection.prepareStatement(columns);

			String propertyValue = null;
			String formValue = null;
			String property = null;
			String dbColumn = null;

			for (PropertyDescriptor descriptor: descriptors) {

				property = descriptor.getName();
				Method readMethod = descriptor.getReadMethod();
				Object result = readMethod.invoke(formBean);

				// Values are encoded as follows: non-blank strings and every Integer are
				// encrypted; blank strings such as "" or "  " are stored as they are; null becomes
				// SQL null. For example, licenseType 5 is stored as the encryption of "5".
				if (result instanceof String) {

					propertyValue = (String)result;

					if (!propertyValue.trim().isEmpty()) {
						formValue = LicenseEncryptionUtil.encryptString(propertyValue, null);
					}
					else {
						formValue = propertyValue;
					}
				}
				else if (result instanceof Integer) {

					propertyValue = String.valueOf(result);
					formValue = LicenseEncryptionUtil.encryptString(propertyValue, null);

				}
				else if (result == null) {

					propertyValue = null;
					formValue = null;

				}


				// Maps each bean property to the PROP_NAME key that readFromDB later matches. Most
				// names are compared case-insensitively; posClientCount and thirdPartyList use
				// exact equals.
				if ("contactName".equalsIgnoreCase(property)) {
					dbColumn = "CONTACT_NAME";
				}
				else if ("contactID".equalsIgnoreCase(property)) {
					dbColumn = "CONTACT_ID";
				}
				else if ("shopName".equalsIgnoreCase(property)) {
					dbColumn = "SHOP_NAME";
				}
				else if ("address".equalsIgnoreCase(property)) {
					dbColumn = "SHOP_ADDRESS";
				}
				else if ("city".equalsIgnoreCase(property)) {
					dbColumn = "SHOP_CITY";
				}
				else if ("country".equalsIgnoreCase(property)) {
					dbColumn = "SHOP_COUNTRY";
				}
				else if ("state".equalsIgnoreCase(property)) {
					dbColumn = "SHOP_STATE";
				}
				else if ("pinCode".equalsIgnoreCase(property)) {
					dbColumn = "SHOP_PINCODE";
				}
				else if ("email".equalsIgnoreCase(property)) {
					dbColumn = "CONTACT_EMAIL";
				}
				else if ("mobileNo".equalsIgnoreCase(property)) {
					dbColumn = "CONTACT_MOBILE_NO";
				}
				else if ("businessPhone".equalsIgnoreCase(property)) {
					dbColumn = "BUSINESS_PHONE_NO";
				}
				else if ("orderNo".equalsIgnoreCase(property)) {
					dbColumn = "ORDER_NO";
				}
				else if ("machineID".equalsIgnoreCase(property)) {
					dbColumn = "MACHINE_ID";
				}
				else if ("vertical".equalsIgnoreCase(property)) {
					dbColumn = "PRODUCT_VERTICAL";
				}
				else if ("productGroup".equalsIgnoreCase(property)) {
					dbColumn = "PRODUCT_GROUP_NAME";
				}
				else if ("productID".equalsIgnoreCase(property)) {
					dbColumn = "PRODUCT_ID";
				}
				else if ("licenseNote".equalsIgnoreCase(property)) {
					dbColumn = "LICENSE_NOTE";
				}
				else if ("posClientCount".equals(property)) {
					dbColumn = "POS_NOC";
				}
				else if ("activationKey".equalsIgnoreCase(property)) {
					dbColumn = "ACTIVATION_KEY";

					// The validity date is decoded from the plain-text activation key held in
					// propertyValue, not from the encrypted formValue. It becomes an extra
					// EXPIRY_DATE row, batched ahead of the ACTIVATION_KEY row that the shared
					// code at the end of the loop adds.
					String key = LicenseEncryptionUtil.decodeLicenseActivationKey(propertyValue).getValidUpto();

					if (key != null && !key.isEmpty()) {

						// A six-character value "250331" becomes "2025-03-31". A four-character
						// value "2503" becomes "2025-03-30", with the day fixed at 30. Any other
						// length is encrypted as it came.
						if (key.length() == 6) {
							key = "20" + key.substring(0, 2) + "-" + key.substring(2, 4) + "-" + key.substring(4, 6);
						}
						else if (key.length() == 4) {
							key = "20" + key.substring(0, 2) + "-" + key.substring(2, 4) + "-30";
						}

						String value = LicenseEncryptionUtil.encryptString(key, null);

						statement.setString(1, "EXPIRY_DATE");
						statement.setString(2, value);
						statement.addBatch();
					}
				}
				else if ("productKey".equalsIgnoreCase(property)) {
					dbColumn = "PRODUCT_KEY";
				}
				else if ("productVersion".equalsIgnoreCase(property)) {
					dbColumn = "PRODUCT_VERSION";
				}
				else if ("licenseType".equalsIgnoreCase(property)) {
					dbColumn = "LICENSE_TYPE";
				}
				else if ("licenseTypeName".equalsIgnoreCase(property)) {
					dbColumn = "LICENSE_TYPE_NAME";
				}
				else if ("licenseEdition".equalsIgnoreCase(property)) {
					dbColumn = "LICENSE_EDITION";
				}
				else if ("licenseEditionName".equalsIgnoreCase(property)) {
					dbColumn = "LICENSE_EDITION_NAME";
				}
				else if ("demo".equalsIgnoreCase(property)) {
					dbColumn = "DEMO";
				}
				else if ("thirdPartyList".equals(property)) {
					// The list properties write no license_properties rows here. Their tables,
					// custom_license_mast and thirdparty_lic_mast, are rewritten by
					// storeCustomLicense and storeThirdPartyIntegration.
					continue;
				}
				else if ("customLicenseList".equalsIgnoreCase(property)) {
					continue;
				}
				else if ("kitBasedLicense".equalsIgnoreCase(property)) {
					dbColumn = "KIT_BASED";
				}
				else if ("kitLicenseList".equalsIgnoreCase(property)) {

					// Kit rows are replaced wholesale. The table is emptied whenever this property
					// is visited and refilled only when kitBasedLicense is "Y", so a bean with any
					// other value leaves kit_license_mast empty. Both steps run immediately,
					// before the license_properties batch is executed.
					DatabaseUtil.executeQuery(connection,
							"DELETE FROM kit_license_mast");

					if ("Y".equals(formBean.getKitBasedLicense())) {

						String kitBasedInsertColumns = "INSERT INTO kit_license_mast (KLM_SKEW_CODE"
								+ ", KLM_EDITION_NAME"
								+ ", KLM_LICENSED_COUNT"
								+ ", KLM_USED_COUNT) VALUES (?, ?, ?, ?)";

						statement1 = connection.prepareStatement(kitBasedInsertColumns.toString());

						// When the bean is kit based its kit list must be non-null. Each entry
						// becomes one row, and the counts are stored unencrypted as integers.
						for (KitLicense kitLicense : formBean.getKitLicenseList()) {
							statement1.setString(1, kitLicense.getSkewCode());
							statement1.setString(2, kitLicense.getEditionName());
							statement1.setInt(3, kitLicense.getLicensedCount());
							statement1.setInt(4, kitLicense.getUsedCount());
							statement1.addBatch();
						}
						statement1.executeBatch();
					}
					continue;
				}

				// Each mapped scalar property adds one name/value row to the shared batch. Nothing
				// reaches license_properties until executeBatch runs after the loop.
				statement.setString(1, dbColumn);
				statement.setString(2, formValue);
				statement.addBatch();
			}


			statement.executeBatch();

			if (expectTransaction) {
				connection.commit();
			}
		}
		catch (Exception e) {

			// The error is logged and then rethrown unchanged. When this method owns the
			// transaction, the rollback first undoes every statement issued since the savepoint,
			// including the kit table changes.
			LOGGER.log(Level.SEVERE, "Exception: ", e);

			if (expectTransaction) {
				connection.rollback(savepoint);
			}

			throw e;
		}
		finally {

			if (statement != null) {
				statement.close();

			}

			// Closing statement1 is wrapped separately so that a failure there is only logged and
			// does not replace an exception already on its way out.
			if (statement1 != null) {

				try {
					statement1.close();
				}
				catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Exception while closing resource: ", e);
				}
			}
		}
	}

	public static synchronized void storeCustomLicense(Connection connection,
			List<CustomLicense> customLicenseList) throws Exception {

		// Replaces every custom_license_mast row with the given list: delete first, then one
		// batched insert per entry. A null or empty list leaves the table empty. There is no
		// commit or rollback here, so atomicity depends on how the caller configured the
		// connection. Failures are logged and rethrown.
		PreparedStatement statement = null;

		try {

			DatabaseUtil.executeQuery(connection,
					"DELETE FROM custom_license_mast");

			if (customLicenseList != null && !customLicenseList.isEmpty()) {

				StringBuilder updateQuery = new StringBuilder(100);
				updateQuery.append("INSERT INTO ").append("custom_license_mast");
				updateQuery.append(" (").append("CLM_SKEW_CODE");
				updateQuery.append(", ").append("CLM_PRODUCT_ID");
				updateQuery.append(", ").append("CLM_MENU_NAME");
				updateQuery.append(", ").append("CLM_ORDER_NO");
				updateQuery.append(", ").append("CLM_TYPE");
				updateQuery.append(", ").append("CLM_COUNT");
				updateQuery.append(", ").append("CLM_STATUS");
				updateQuery.append(", ").append("CLM_TIMESTAMP");
				updateQuery.append(")");
				// Eight columns take seven placeholders because CLM_TIMESTAMP is computed by the
				// database through datetonumberwithsec(now()), giving each row the server's time
				// at insert.
				updateQuery.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ").append("datetonumberwithsec(now())");
				updateQuery.append(")");

				statement = connection.prepareStatement(updateQuery.toString());

				for (CustomLicense customLicense : customLicenseList) {
					statement.setString(1, customLicense.getSkewCode());
					// Product id and count are written as decimal strings; readFromDB later parses
					// PRODUCT_ID back with Integer.parseInt.
					statement.setString(2, Integer.toString(customLicense.getProductId()));
					statement.setString(3, customLicense.getMenuName());
					statement.setString(4, customLicense.getOrderNo());
					statement.setString(5, customLicense.getType());
					statement.setString(6, Integer.toString(customLicense.getCount()));
					// A null status is stored as the INACTIVE status text, so every row has a
					// status.
					statement.setString(7, (customLicense.getStatus() != null ? customLicense.getStatus()
							: CustomLicense.STATUS.INACTIVE.getStatus()));
					statement.addBatch();
				}

				statement.executeBatch();

			}
		}
		catch (Exception e) {

			LOGGER.log(Level.SEVERE, "Exception while Inserting Custom License Records: ", e);
			throw e;
		}
		finally {

			if (statement != null) {

				try {
					statement.close();
				}
				catch (Exception e) {

					LOGGER.log(Level.SEVERE, "Exception while Closing Statement: ", e);

				}

			}

		}

	}


	public static synchronized void storeThirdPartyIntegration(Connection connection,
			List<ThirdpartyIntegrationModel> ThirdpartyIntegrationList) {

		// Rewrites thirdparty_lic_mast with TRUNCATE followed by a batched insert. Unlike
		// storeCustomLicense, errors here are only logged: the caller gets no exception, whether
		// the truncate or the inserts failed.
		PreparedStatement statement = null;

		try {

			DatabaseUtil.executeQuery(connection, "TRUNCATE TABLE thirdparty_lic_mast");

			if (ThirdpartyIntegrationList != null && ThirdpartyIntegrationList.size() > 0 && !ThirdpartyIntegrationList.isEmpty()) {

				StringBuilder updateQuery = new StringBuilder(100);
				updateQuery.append("INSERT INTO ").append("thirdparty_lic_mast");
				updateQuery.append(" (").append("TLM_SKEW_CODE");
				updateQuery.append(", ").append("TLM_ORDER_NO");
				updateQuery.append(", ").append("TLM_TP_TYPE");
				updateQuery.append(", ").append("TLM_COUNT");
				updateQuery.append(", ").append("TLM_TIMESTAMP");

				updateQuery.append(", ").append("TLM_LIC_NAME");
				updateQuery.append(")");

				// The timestamp is the fifth column but is filled inline by the database.
				// Parameter 5 therefore binds TLM_LIC_NAME, the sixth column, as set in the loop
				// below.
				updateQuery.append(" VALUES (?, ?, ?, ?, " + "datetonumberwithsec(now())" + ",?)");

				statement = connection.prepareStatement(updateQuery.toString());

				for (ThirdpartyIntegrationModel thirdpartyIntegrationModel : ThirdpartyIntegrationList) {

					statement.setString(1, thirdpartyIntegrationModel.getSkewCode());
					statement.setString(2, thirdpartyIntegrationModel.getOrderNo());
					statement.setString(3, thirdpartyIntegrationModel.getThirdPartyType());
					// The count is held as a String in the model and is stored as given, without
					// encryption.
					statement.setString(4, thirdpartyIntegrationModel.getCount());
					statement.setString(5, thirdpartyIntegrationModel.getThirdpartyLicname());
					statement.addBatch();
				}

				statement.executeBatch();
			}
		}
		catch (Exception e) {

			LOGGER.log(Level.SEVERE, "Exception while inserting thirdparty license: ", e);
		}
		finally {

			if (statement != null) {

				try {
					statement.close();
				}
				catch (Exception e) {

					LOGGER.log(Level.SEVERE, "Exception while closing statement", e);
				}
			}
		}
	}

	public static boolean isValidExternalIPv4Address(String ipAddress) {

		boolean isValid = ipAddress != null && IP_PATTERN.matcher(ipAddress).find() && !ipAddress.startsWith("10")
				&& !ipAddress.startsWith("192") && !ipAddress.startsWith("127");

		return isValid;
	}

	public static boolean isExternalDomainName(String domainName) {

		// True only for non-null text that matches DOMAIN_PATTERN. For example, "shop.example.com"
		// gives true, while "localhost" and null give false.
		boolean isValid = domainName != null && DOMAIN_PATTERN.matcher(domainName).find();

		return isValid;
	}

	public static synchronized void storeServerIdentifiers(String ipAddress, String domainName) {

		// Borrows a connection from ConnectionUtil, delegates to the connection-based overload and
		// closes the connection in the finally block. Failures are logged and never reach the
		// caller.
		Connection connection = null;

		try {

			connection = ConnectionUtil.getConnection();

			LicenseUtil.storeServerIdentifiers(connection, ipAddress, domainName);
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while storing Server Identifiers: ", e);
		}
		finally {
			DatabaseUtil.closeConnection(connection);
		}
	}

	public static synchronized void storeServerIdentifiers(Connection connection, String ipAddress, String domainName) {

		// Writes IP_ADDRESS, DOMAIN_NAME and APPLICATION_URL to project_properties only where the
		// stored value is not already acceptable, so a valid stored external value is never
		// replaced by the arguments. The steps build on each other: an accepted IP can supply a
		// domain by reverse lookup, and either one can rebuild the URL.
		ResultSet resultSet = null;
		String newIpAddress = null;
		String newDomainName = null;
		String newApplicationUrl = null;
		// These flags record which properties changed. Only flagged properties are written at the
		// end, so values that did not change are not rewritten.
		boolean proceedToSetIpAddress = false;
		boolean proceedToSetDomain = false;
		boolean proceedToSetUrl = false;

		try {

			StringBuilder builder = new StringBuilder();
			builder.append("SELECT PROP_NAME, PROP_VALUE FROM project_properties");
			builder.append(" WHERE PROP_NAME IN ");
			builder.append("('IP_ADDRESS', 'DOMAIN_NAME',");
			builder.append(" 'APPLICATION_URL')");

			resultSet = DatabaseUtil.getResultSet(connection, builder.toString());

			// The WHERE clause allows only three names, so any row that is neither IP_ADDRESS nor
			// DOMAIN_NAME must be APPLICATION_URL.
			while (resultSet.next()) {

				String propName = resultSet.getString("PROP_NAME");
				String propValue = resultSet.getString("PROP_VALUE");

				if ("IP_ADDRESS".equals(propName)) {
					newIpAddress = propValue;
				}
				else if ("DOMAIN_NAME".equals(propName)) {
					newDomainName = propValue;
				}
				else {
					newApplicationUrl = propValue;
				}
			}

			if (!LicenseUtil.isValidExternalIPv4Address(newIpAddress)) {

				if (LicenseUtil.isValidExternalIPv4Address(ipAddress)
						|| (ipAddress != null && !ipAddress.isEmpty() && !SAMSyncUtil.isProductionMode())) {


					newIpAddress = ipAddress;
					proceedToSetIpAddress = true;
				}
			}


			// The domain follows the same rule: a stored external domain is kept, and the argument
			// is taken when it is external or, outside production mode, when it is non-empty.
			if (!LicenseUtil.isExternalDomainName(newDomainName)) {

				if (LicenseUtil.isExternalDomainName(domainName)
						|| (domainName != null && !domainName.isEmpty() && !SAMSyncUtil.isProductionMode())) {
					newDomainName = domainName;
					proceedToSetDomain = true;
				}
				else {

					if (proceedToSetIpAddress) {
						try {
							String address = ipAddress;
							String ipAddressWithoutPort = ipAddress;
							String port = "";

							if (address.contains(":")) {
								ipAddressWithoutPort = address.substring(0, address.indexOf(':'));
								port = address.substring(address.indexOf(':'));
							}

							InetAddress inetAddress = InetAddress.getByName(ipAddressWithoutPort);
							newDomainName = inetAddress.getHostName() + port;
							proceedToSetDomain = true;
						}
						catch (Exception e) {

							// A failed lookup is logged without its stack trace, and the domain is
							// left unchanged and unflagged.
							LOGGER.log(Level.SEVERE, "Exception while trying to retrieve the Domain Name for IP Address: "
									+ ipAddress);
						}
					}
				}
			}

			// host stays "" when no URL is stored. isExternalDomainName("") is false, so a newly
			// set domain or IP then always rebuilds the URL. URI.getHost can also return null,
			// which leads to the same outcome.
			String host = "";

			if (newApplicationUrl != null && !newApplicationUrl.isEmpty()) {
				try {
					URI uri = new URI(newApplicationUrl);
					host = uri.getHost();
				}
				catch (URISyntaxException uriException) {

					LOGGER.log(Level.SEVERE, "Exception while trying to retrieve host "
							+ "'Invalid APPLICATION URL present in Database: " + newApplicationUrl + "' : ", uriException);
				}
			}

			if (proceedToSetDomain && (!LicenseUtil.isExternalDomainName(host) || (host != null && !host.equalsIgnoreCase(newDomainName)))) {
				newApplicationUrl =
						(SetupConfig.httpsEnabled ? "https://" : "http://") + newDomainName;

				if ("HQ".equals(SetupConfig.PRODUCT_NAME)) {
					newApplicationUrl += "/" + SetupConfig.APPLICATION_CONTEXT_NAME;
				}

				proceedToSetUrl = true;
			}
			else if (proceedToSetIpAddress && (!LicenseUtil.isValidExternalIPv4Address(host)
					|| (host != null && !host.equalsIgnoreCase(newIpAddress)))) {

				newApplicationUrl =
						(SetupConfig.httpsEnabled ? "https://" : "http://") + newIpAddress;

				if ("HQ".equals(SetupConfig.PRODUCT_NAME)) {
					newApplicationUrl += "/" + SetupConfig.APPLICATION_CONTEXT_NAME;
				}

				proceedToSetUrl = true;
			}

			// All writes happen last, after every decision. They go through
			// DatabaseUtil.setProjectProperty on the caller's connection, with no commit here.
			if (proceedToSetIpAddress) {
				DatabaseUtil.setProjectProperty(connection, "IP_ADDRESS", newIpAddress);
			}

			if (proceedToSetDomain) {
				DatabaseUtil.setProjectProperty(connection, "DOMAIN_NAME", newDomainName);
			}

			if (proceedToSetUrl) {
				DatabaseUtil.setProjectProperty(connection, "APPLICATION_URL", newApplicationUrl);
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while storing Server Identifiers: ", e);
		}
		finally {
			// Only the result set is closed here; the connection belongs to the caller.
			if (resultSet != null) {
				try {
					resultSet.close();
				}
				catch (SQLException sqlException) {
					LOGGER.log(Level.SEVERE, "Exception while Closing Resource: ", sqlException);
				}
			}
		}

	}


	/**
	 * <p>Instantiates the LicenseBean object and fills it with License Details and returns it.</p>
	 * @param connection
	 * @return
	 * @throws Exception
	 */
	public static synchronized LicenseBean readFromDB(Connection connection) throws Exception {

		LicenseBean formBean = new LicenseBean();
		ResultSet rs = null;

		try {

			if (connection == null) {
				throw new IllegalArgumentException("Connection cannot be null");
			}

			String query = "SELECT PROP_NAME, PROP_VALUE FROM license_properties";

			// The count runs the same query once before it is read. With fewer than 18 rows the
			// method returns null instead of a partly filled bean.
			int count = DatabaseUtil.getResultCount(connection, query);

			if (count < 18) {
				return null;
			}

			rs = DatabaseUtil.getResultSet(connection, query);

			while (rs.next()) {

				String propertyName = rs.getString("PROP_NAME");
				String propertyValue = rs.getString("PROP_VALUE");

				// Rows with a null value are skipped, so the matching bean field keeps its
				// default. Non-blank values are decrypted; blank ones pass through as they are.
				// Keys without a branch are ignored, including the EXPIRY_DATE row that
				// insertIntoDB writes.
				if (propertyValue != null) {

					if (propertyValue != null && !propertyValue.trim().isEmpty()) {
						propertyValue = LicenseEncryptionUtil.decryptString(propertyValue, null);
					}

					if ("ORDER_NO".equalsIgnoreCase(propertyName)) {
						formBean.setOrderNo(propertyValue);
					}
					else if ("CONTACT_NAME".equalsIgnoreCase(propertyName)) {
						formBean.setContactName(propertyValue);
					}
					else if ("CONTACT_ID".equalsIgnoreCase(propertyName)) {
						formBean.setContactID(propertyValue);
					}
					else if ("SHOP_NAME".equalsIgnoreCase(propertyName)) {
						formBean.setShopName(propertyValue);
					}
					else if ("SHOP_ADDRESS".equalsIgnoreCase(propertyName)) {
						formBean.setAddress(propertyValue);
					}
					else if ("SHOP_CITY".equalsIgnoreCase(propertyName)) {
						formBean.setCity(propertyValue);
					}
					else if ("SHOP_COUNTRY".equalsIgnoreCase(propertyName)) {
						formBean.setCountry(propertyValue);
					}
					else if ("SHOP_STATE".equalsIgnoreCase(propertyName)) {
						formBean.setState(propertyValue);
					}
					else if ("SHOP_PINCODE".equalsIgnoreCase(propertyName)) {
						formBean.setPinCode(propertyValue);
					}
					else if ("CONTACT_EMAIL".equalsIgnoreCase(propertyName)) {
						formBean.setEmail(propertyValue);
					}
					else if ("CONTACT_MOBILE_NO".equalsIgnoreCase(propertyName)) {
						formBean.setMobileNo(propertyValue);
					}
					else if ("BUSINESS_PHONE_NO".equalsIgnoreCase(propertyName)) {
						formBean.setBusinessPhone(propertyValue);
					}
					else if ("MACHINE_ID".equalsIgnoreCase(propertyName)) {
						formBean.setMachineID(propertyValue);
					}
					else if ("PRODUCT_VERTICAL".equalsIgnoreCase(propertyName)) {
						formBean.setVertical(propertyValue);
					}
					else if ("PRODUCT_GROUP_NAME".equalsIgnoreCase(propertyName)) {
						formBean.setProductGroup(propertyValue);
					}
					else if ("LICENSE_NOTE".equalsIgnoreCase(propertyName)) {
						formBean.setLicenseNote(propertyValue);
					}
					else if ("LICENSE_TYPE".equalsIgnoreCase(propertyName)) {
						// LICENSE_TYPE and LICENSE_EDITION must decrypt to integers. A blank or
						// non-numeric value throws NumberFormatException, which the catch block
						// logs and rethrows.
						formBean.setLicenseType(Integer.parseInt(propertyValue));
					}
					else if ("LICENSE_TYPE_NAME".equalsIgnoreCase(propertyName)) {
						formBean.setLicenseTypeName(propertyValue);
					}
					else if ("LICENSE_EDITION".equalsIgnoreCase(propertyName)) {
						formBean.setLicenseEdition(Integer.parseInt(propertyValue));
					}
					else if ("LICENSE_EDITION_NAME".equalsIgnoreCase(propertyName)) {
						formBean.setLicenseEditionName(propertyValue);
					}
					else if ("ACTIVATION_KEY".equalsIgnoreCase(propertyName)) {
						formBean.setActivationKey(propertyValue);
					}
					else if ("PRODUCT_KEY".equalsIgnoreCase(propertyName)) {
						formBean.setProductKey(propertyValue);
					}
					else if ("PRODUCT_VERSION".equalsIgnoreCase(propertyName)) {
						formBean.setProductVersion(propertyValue);
					}
					else if ("PRODUCT_ID".equalsIgnoreCase(propertyName)) {
						formBean.setProductID(propertyValue);
					}
					else if ("DEMO".equalsIgnoreCase(propertyName)) {
						formBean.setDemo(propertyValue);
					}
					else if ("KIT_BASED".equalsIgnoreCase(propertyName)) {
						formBean.setKitBasedLicense(propertyValue);
					}
					else if ("POS_NOC".equalsIgnoreCase(propertyName)) {

						// A blank POS_NOC leaves posClientCount at its default instead of failing
						// the parse.
						if (propertyValue != null && !propertyValue.isEmpty()) {
							formBean.setPosClientCount(Integer.parseInt(propertyValue));
						}
					}
				}
			}

			// The result set is closed before the variable is reused for the next query, because
			// the finally block only closes the last one assigned.
			rs.close();

			// Populate Custom License Information
			String selectQuery = new StringBuilder(200)
					.append("SELECT ").append("CLM_SKEW_CODE")
					.append(" AS SKEW_CODE, ").append("CLM_PRODUCT_ID")
					.append(" AS PRODUCT_ID, ").append("CLM_MENU_NAME")
					.append(" AS MENU_NAME, ").append("CLM_ORDER_NO")
					.append(" AS ORDER_NO, ").append("CLM_TYPE")
					.append(" AS TYPE, ").append("CLM_STATUS")
					.append(" AS STATUS")
					.append(" FROM ").append("custom_license_mast").toString();

			rs = DatabaseUtil.getResultSet(connection, selectQuery);

			List<CustomLicense> customLicenseList = new ArrayList<>();

			while (rs.next()) {

				CustomLicense customLicense = new CustomLicense();
				customLicense.setSkewCode(rs.getString("SKEW_CODE"));
				// The product id was stored as text by storeCustomLicense and is parsed back here.
				// A null or non-numeric value throws NumberFormatException, which aborts the whole
				// read.
				customLicense.setProductId(Integer.parseInt(rs.getString("PRODUCT_ID")));
				customLicense.setMenuName(rs.getString("MENU_NAME"));
				customLicense.setOrderNo(rs.getString("ORDER_NO"));
				customLicense.setType(rs.getString("TYPE"));
				customLicense.setStatus(rs.getString("STATUS"));
				customLicenseList.add(customLicense);
			}

			formBean.setCustomLicenseList(customLicenseList);
			rs.close();

			// Populate Kit Based License Information

			if ("Y".equals(formBean.getKitBasedLicense())) {

				selectQuery = new StringBuilder(100).append("SELECT ").append("KLM_SKEW_CODE")
						.append(", ").append("KLM_EDITION_NAME").append(", ")
						.append("KLM_LICENSED_COUNT")
						.append(", ").append("KLM_USED_COUNT").append(" FROM ")
						.append("kit_license_mast").toString();

				rs = DatabaseUtil.getResultSet(connection, selectQuery);

				List<KitLicense> kitBasedLicenseList = new ArrayList<>();

				while (rs.next()) {

					KitLicense kitBasedLicense = new KitLicense();
					kitBasedLicense.setSkewCode(rs.getString("KLM_SKEW_CODE"));
					kitBasedLicense.setEditionName(rs.getString("KLM_EDITION_NAME"));
					kitBasedLicense.setLicensedCount(rs.getInt("KLM_LICENSED_COUNT"));
					kitBasedLicense.setUsedCount(rs.getInt("KLM_USED_COUNT"));

					kitBasedLicenseList.add(kitBasedLicense);
				}

				formBean.setKitLicenseList(kitBasedLicenseList);
				rs.close();
			}

			// Cleared so the finally block does not close again a result set that was already
			// closed when the kit branch was skipped.
			rs = null;

			String selectqueryThirdpartyIntegration = new StringBuilder(200)
					.append("SELECT ").append("TLM_SKEW_CODE")
					.append(" AS SKEW_CODE, ").append("TLM_LIC_NAME")
					.append(" AS SKEW_NAME, ").append("TLM_ORDER_NO")
					.append(" AS ORDER_NO, ").append("TLM_TP_TYPE")
					.append(" AS TYPE, ").append("TLM_COUNT")
					.append(" AS COUNT "
					+ " FROM ").append("thirdparty_lic_mast").toString();

			rs = DatabaseUtil.getResultSet(connection, selectqueryThirdpartyIntegration);

			// The third-party list is always set on the bean, even when it is empty.
			List<ThirdpartyIntegrationModel> ThirdpartyIntegrationModelList = new ArrayList<>();

			while (rs.next()) {

				ThirdpartyIntegrationModel thirdpartyIntegrationModel = new ThirdpartyIntegrationModel();

				thirdpartyIntegrationModel.setSkewCode(rs.getString("SKEW_CODE"));
				thirdpartyIntegrationModel.setThirdpartyLicname(rs.getString("SKEW_NAME"));
				thirdpartyIntegrationModel.setOrderNo(rs.getString("ORDER_NO"));
				thirdpartyIntegrationModel.setThirdPartyType(rs.getString("TYPE"));
				thirdpartyIntegrationModel.setCount(rs.getString("COUNT"));
				ThirdpartyIntegrationModelList.add(thirdpartyIntegrationModel);

			}

			formBean.setThirdPartyList(ThirdpartyIntegrationModelList);
			rs.close();
			rs = null;

		}
		catch (Exception e) {

			// The error is logged and rethrown; the finally block still closes whichever result
			// set is open.
			LOGGER.log(Level.SEVERE, "Exception while creating license Bean ", e);
			throw e;
		}
		finally {
			try {

				if (rs != null) {
					rs.close();
				}
			}
			catch (SQLException sqlException) {
				LOGGER.log(Level.SEVERE, "Exception while closing resources ", sqlException);
			}
		}

		return formBean;
	}

	public static String generateXML(String orderNo, boolean isPeriodicCheck) throws Exception {

		// Builds the request by plain string concatenation, inserting orderNo exactly as given
		// alongside product constants from LicenseConstants and the disk id from
		// LicenseEncryptionUtil. The output has the form
		// <REQ_ACTIVATION_KEY><ORDER_NO>…</ORDER_NO>…<PERIODIC_CHECK>Y or
		// N</PERIODIC_CHECK></REQ_ACTIVATION_KEY>. An order number that ValidationUtil.isValidData
		// rejects raises IllegalArgumentException.
		StringBuilder builder = new StringBuilder();

		if (ValidationUtil.isValidData(orderNo)) {
			builder.append("<REQ_ACTIVATION_KEY>");
			builder.append("<ORDER_NO>").append(orderNo).append("</ORDER_NO>");
			builder.append("<PRODUCT_FCODE>").append(LicenseConstants.PRODUCT_FCODE).append("</PRODUCT_FCODE>");
			builder.append("<PRODUCT_GROUP>").append(LicenseConstants.PRODUCT_GROUP).append("</PRODUCT_GROUP>");
			builder.append("<HDD_KEY>").append(LicenseEncryptionUtil.getHardDiskId()).append("</HDD_KEY>");
			builder.append("<VERSION>").append(LicenseConstants.PRODUCT_VERSION).append("</VERSION>");
			builder.append("<SEND_ACTIVATION_KEY>Y</SEND_ACTIVATION_KEY>");

			if (isPeriodicCheck) {
				builder.append("<PERIODIC_CHECK>").append("Y").append("</PERIODIC_CHECK>");
			}
			else {
				builder.append("<PERIODIC_CHECK>").append("N").append("</PERIODIC_CHECK>");
			}

			builder.append("</REQ_ACTIVATION_KEY>");

			try {
				// The built string is checked with LicenseEncryptionUtil.checkForProperXmlFormat.
				// Characters in orderNo that break the markup surface here, and the exception is
				// logged and rethrown.
				LicenseEncryptionUtil.checkForProperXmlFormat(builder.toString());
			}
			catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception: ", e);
				throw e;
			}
		}
		else {
			throw new IllegalArgumentException("Order No cannot be null or empty");
		}

		return builder.toString();
	}

	public static Map<String, Object> parseXMLResponse(String xmlContent) throws Exception {

		// Returns null for input that ValidationUtil rejects. Otherwise the map's contents depend
		// on the root element name, and any root other than the two handled below gives an empty
		// map.
		Map<String, Object> responseMap = new HashMap<>();

		if (!ValidationUtil.isValidData(xmlContent)) {
			return null;
		}

		try {

			Document doc = LicenseEncryptionUtil.parseXMLContent(xmlContent);
			doc.getDocumentElement().normalize();

			String nodeName = doc.getDocumentElement().getNodeName();

			if ("REQ_ACTIVATION_KEY_RESPONSE".equalsIgnoreCase(nodeName)) {

				// For a plain response, each child element of the root is stored as its name
				// mapped to its text; a repeated name overwrites the earlier value.
				Node node = doc.getFirstChild();
				NodeList nodeList = node.getChildNodes();

				for (int i = 0; i < nodeList.getLength(); i++) {

					Node childNode = nodeList.item(i);

					if (childNode.getNodeType() == Node.ELEMENT_NODE) {

						Element element = (Element)childNode;

						responseMap.put(element.getNodeName(), element.getTextContent());
					}
				}
			}
			else if ("ACTIVATION_KEY".equalsIgnoreCase(nodeName)) {

				// Reads only the first AK element. If it is absent, item(0) is null and the next
				// call throws, and that exception is rethrown. Bean fields come from AK's
				// children, and the other values go into the map.
				LicenseBean licenseBean = new LicenseBean();
				NodeList akNodeList = doc.getElementsByTagName("AK");
				Node akNode = akNodeList.item(0);
				NodeList akChildNodeList = akNode.getChildNodes();

				// getChildNodes also counts text nodes, including whitespace between elements, so
				// the 12 compared here are nodes rather than elements. Below the threshold, only
				// ERROR_MESSAGE is added and no bean is returned.
				if (akChildNodeList.getLength() >= 12) {

					for (int i = 0; i < akChildNodeList.getLength(); i++) {

						Node childNode = akChildNodeList.item(i);

						if (childNode.getNodeType() == Node.ELEMENT_NODE) {

							Element element = (Element)childNode;
							String elementName = element.getNodeName();

							if ("ORDER_NO".equalsIgnoreCase(elementName)) {

								String orderNo = element.getTextContent();

								// An order number longer than 19 characters has all hyphens
								// removed. For example, "1234-5678-9012-3456-78" (22 characters)
								// becomes "123456789012345678".
								if (orderNo.length() > 19) {
									orderNo = orderNo.replaceAll("-", "");
								}

								licenseBean.setOrderNo(orderNo);
							}
							else if ("PRODUCT_ID".equalsIgnoreCase(elementName)) {
								licenseBean.setProductID(element.getTextContent());
							}
							else if ("HDD_KEY".equalsIgnoreCase(elementName)) {
								licenseBean.setMachineID(element.getTextContent());
							}
							else if ("INST_TYPE".equalsIgnoreCase(elementName)) {
								responseMap.put("INSTALLATION_TYPE", element.getTextContent());
							}
							else if ("LICENSE_TYPE_NAME".equalsIgnoreCase(elementName)) {
								// Upper-casing with Locale.ENGLISH keeps the result independent of
								// the JVM's default locale, whose rules, for example for a dotted
								// i, can differ.
								licenseBean.setLicenseTypeName(element.getTextContent().toUpperCase(Locale.ENGLISH));
							}
							else if ("LICENSE_TYPE".equalsIgnoreCase(elementName)) {
								licenseBean.setLicenseType(Integer.parseInt(element.getTextContent()));
							}
							else if ("PRODUCT_KEY".equalsIgnoreCase(elementName)) {
								licenseBean.setProductKey(element.getTextContent());
							}
							else if ("A_KEY".equalsIgnoreCase(elementName)) {
								licenseBean.setActivationKey(element.getTextContent());
							}
							else if ("CUSTOMER_ID".equalsIgnoreCase(elementName)) {
								licenseBean.setContactID(element.getTextContent());
							}
							else if ("CUSTOMER_NAME".equalsIgnoreCase(elementName)) {
								licenseBean.setShopName(element.getTextContent());
							}
							else if ("LICENSE_NOTE".equalsIgnoreCase(elementName)) {

								String value = element.getTextContent();

								if (ValidationUtil.isValidData(value)) {
									licenseBean.setLicenseNote(value);
								}
							}
							else if ("URL".equalsIgnoreCase(elementName)) {

								// Whenever a URL element is present, the map gets a "URL" entry;
								// it holds null when the text is not valid data.
								String url = element.getTextContent();

								if (ValidationUtil.isValidData(url)) {
									responseMap.put("URL", url);
								}
								else {
									responseMap.put("URL", null);
								}
							}
							else if ("CUSTOM_LICENSE_LIST".equalsIgnoreCase(elementName)) {

								List<CustomLicense> customLicenseList = new ArrayList<>();
								// The skew-to-menu map is read from the database. Entries whose
								// SKEW attribute is not in the map are dropped, and the menu name
								// comes from the map, not from the XML.
								Map<String, String> menuMap = getSkewCodeNameMap();
								NodeList customLicenseNodeList = childNode.getChildNodes();
								int nodeListLength = customLicenseNodeList.getLength();

								// The flag uses the raw child node count, taken before filtering,
								// so it can be "1" while the resulting list is empty.
								if (customLicenseNodeList.getLength() > 0) {
									responseMap.put("IS_CUSTOM_LICENSE", "1");
								}
								else {
									responseMap.put("IS_CUSTOM_LICENSE", "0");
								}

								for (int j = 0; j < nodeListLength; j++) {

									Node customLicNode = customLicenseNodeList.item(j);

									if (customLicNode.getNodeType() == Node.ELEMENT_NODE
											&& "CUSTOM_LICENSE".equals(customLicNode.getNodeName())) {

										Element customLicenseElement = (Element)customLicNode;
										String skewCode = customLicenseElement.getAttribute("SKEW");

										if (menuMap.containsKey(skewCode)) {

											CustomLicense customLicense = new CustomLicense();

											customLicense.setSkewCode(customLicenseElement.getAttribute("SKEW"));
											// getAttribute returns "" for a missing attribute, so
											// an absent PRODUCTID becomes 5 and an absent COUNT
											// becomes 1. Non-numeric values throw
											// NumberFormatException.
											int productId = !customLicenseElement.getAttribute("PRODUCTID").isEmpty()
													? Integer.parseInt(customLicenseElement.getAttribute("PRODUCTID")) : 5;
											customLicense.setProductId(productId);
											customLicense.setMenuName(menuMap.get(customLicense.getSkewCode()));
											customLicense.setOrderNo(customLicenseElement.getAttribute("ORDER"));
											customLicense.setType(customLicenseElement.getAttribute("CL_TYPE"));
											customLicense.setCount(!customLicenseElement
													.getAttribute("COUNT").isEmpty()
													? Integer.parseInt(customLicenseElement
															.getAttribute("COUNT")) : 1);
											customLicense.setStatus(customLicenseElement.getAttribute("STATUS"));

											customLicenseList.add(customLicense);
										}
									}
								}

								licenseBean.setCustomLicenseList(customLicenseList);
								responseMap.put("CUSTOM_LICENSE_LIST", customLicenseList);
							}
							else if ("UAT".equalsIgnoreCase(elementName)) {

								String uatValue = element.getTextContent();

								// UAT is stored in its original case when it equals "Y" ignoring
								// case, and as "N" otherwise. DEMO is compared ignoring case,
								// while KIT_BASED below must be exactly "Y".
								if (uatValue != null && "Y".equalsIgnoreCase(uatValue)) {
									responseMap.put("UAT", uatValue);
								}
								else {
									responseMap.put("UAT", "N");
								}
							}
							else if ("DEMO".equalsIgnoreCase(elementName)) {

								if ("Y".equalsIgnoreCase(element.getTextContent())) {
									licenseBean.setDemo("Y");
								}
								else {
									licenseBean.setDemo("N");
								}
							}
							else if ("KIT_BASED".equalsIgnoreCase(elementName)) {

								if ("Y".equals(element.getTextContent())) {
									licenseBean.setKitBasedLicense("Y");
								}
								else {
									licenseBean.setKitBasedLicense("N");
								}
							}
							else if ("POS_DETAILS".equals(elementName)) {

								NodeList posNodeList = childNode.getChildNodes();
								List<KitLicense> kitLicenseList = new ArrayList<>();

								for (int j = 0; j < posNodeList.getLength(); j++) {

									Node posNode = posNodeList.item(j);

									if (posNode.getNodeType() == Node.ELEMENT_NODE && "POS".equals(posNode.getNodeName())) {

										Element posElement = (Element)posNode;
										KitLicense kitLicense = new KitLicense();

										kitLicense.setSkewCode(posElement.getAttribute("CODE"));
										kitLicense.setEditionName(posElement.getAttribute("EDITION"));
										// TOTAL_CNT and USED_CNT are required: a missing attribute
										// yields "" and Integer.parseInt throws.
										kitLicense.setLicensedCount(Integer.parseInt(posElement.getAttribute("TOTAL_CNT")));
										kitLicense.setUsedCount(Integer.parseInt(posElement.getAttribute("USED_CNT")));

										kitLicenseList.add(kitLicense);
									}
								}

								licenseBean.setKitLicenseList(kitLicenseList);
							}
							else if ("POS_NOC".equals(elementName)) {
								// A POS_NOC element with empty text gives a client count of 0.
								licenseBean.setPosClientCount(((element.getTextContent() != null)
										&& (!element.getTextContent().isEmpty())) ? Integer.parseInt(element.getTextContent()) : 0);
							}
							else if ("IP_ADDRESS".equals(elementName)) {
								responseMap.put("IP_ADDRESS", element.getTextContent());
							}
							else if ("DOMAIN_NAME".equals(elementName)) {
								responseMap.put("DOMAIN_NAME", element.getTextContent());
							}
							else if ("ADDON_LIST".equals(elementName)) {
								List<ThirdpartyIntegrationModel> addonList = new ArrayList<>();
								NodeList addonListNodeList = childNode.getChildNodes();
								int nodeListLength = addonListNodeList.getLength();

								// Like IS_CUSTOM_LICENSE, this flag comes from the raw child node
								// count, taken before filtering for ADDONS elements.
								if (nodeListLength > 0) {
									responseMap.put("IS_THIRDPARTY_INTEGRATION", "1");
								}
								else {
									responseMap.put("IS_THIRDPARTY_INTEGRATION", "0");
								}

								for (int j = 0; j < nodeListLength; j++) {

									Node addonNode = addonListNodeList.item(j);

									if (addonNode.getNodeType() == Node.ELEMENT_NODE && "ADDONS".equals(addonNode.getNodeName())) {

										Element addonElement = (Element)addonNode;
										ThirdpartyIntegrationModel addon = new ThirdpartyIntegrationModel();

										addon.setSkewCode(addonElement.getAttribute("SKEW"));
										addon.setThirdpartyLicname(addonElement.getAttribute("NAME"));
										addon.setCount(addonElement.getAttribute("COUNT"));
										addon.setOrderNo(addonElement.getAttribute("ORDER"));
										addon.setThirdPartyType(addonElement.getAttribute("ADDON_TYPE"));
										addonList.add(addon);
									}
								}

								licenseBean.setThirdPartyList(addonList);
								responseMap.put("ADDON_LIST", addonList);
							}

						}
					}

					String productID = licenseBean.getProductID();
					// The edition is the text after the sixth character of PRODUCT_ID, so
					// "ABCDEFPRO" gives "PRO", which is then mapped through
					// License.EDITION.getEditionFromSkewCode. A PRODUCT_ID element must be present
					// with at least six characters; otherwise an exception propagates.
					String edition = productID.substring(6);

					licenseBean.setLicenseEdition(License.EDITION.getEditionFromSkewCode(edition));
					licenseBean.setLicenseEditionName(edition);
					responseMap.put("bean", licenseBean);
				}
				else {
					responseMap.put("ERROR_MESSAGE", "Incorrect response from server.");
				}
			}
		}
		catch (Exception e) {
			// Failures are logged at INFO level and rethrown to the caller.
			LOGGER.log(Level.INFO, "Exception: ", e);
			throw e;
		}

		return responseMap;
	}

	/**
	 * Returns Map of Skew Code and its corresponding Name.
	 * @return a Map<String, String> of Skew Code and its corresponding Name
	 */
	private static Map<String, String> getSkewCodeNameMap() {

		// Reads through DatabaseUtil without a connection argument. Failures are logged and an
		// empty or partial map is returned; parseXMLResponse then drops every custom license whose
		// skew code is missing.
		ResultSet rs = null;
		Map<String, String> skewCodeNameMap = new HashMap<>();

		try {
			rs = DatabaseUtil.getResultSet("SELECT SKEW_CODE, MENU_NAME FROM view_customlic_skewmap");

			while (rs.next()) {
				skewCodeNameMap.put(rs.getString("SKEW_CODE"), rs.getString("MENU_NAME"));
			}
		}
		catch (Exception e) {

			LOGGER.log(Level.SEVERE, "Exception while getting Skew Code Name map in Custom License Information: ", e);
		}
		finally {
			DatabaseUtil.closeResultSet(rs);
		}

		return skewCodeNameMap;
	}

	private static String encryptIfPresent(String value) throws Exception {
		// Null and "" are returned unchanged, so empty columns stay readable as empty instead of
		// holding an encrypted empty string.
		String returnValue = value;
		if (value != null && !value.isEmpty()) {
			returnValue = LicenseEncryptionUtil.encryptString(value, null);
		}
		return returnValue;
	}

	private static void insertAddonUsers(Connection connection, AddonModel addon) throws Exception {
		// Gives the addon to each active employee who has no user row for it yet. It runs on the
		// caller's connection, so within updateAddons it shares that transaction. The insert
		// parameters are the plain user id, the encrypted user id, the product code and the
		// encrypted ACTIVE status, in the order ADDON_USERDTL_INSERT_QUERY expects.
		ResultSet resultSet = null;
		PreparedStatement preparedStatement = null;
		PreparedStatement selectStatement = null;
		String addonUserUpdateQuery;
		try {
			DatabaseUtil.executeQuery(connection, LicenseConstants.ADDON_USERDTL_DELETE_INACTIVE_USERS_QUERY);
			preparedStatement = connection.prepareStatement(LicenseConstants.ADDON_USERDTL_INSERT_QUERY);
			// The status is encrypted once outside the loop, because every inserted row carries
			// the same ACTIVE value.
			String encryptedAddonUserStatus = LicenseEncryptionUtil
					.encryptString(AddonUserProvisioning.USER_STATUS.ACTIVE.getUserStatus(), null);

			// Active employees of the view who have no user entry for this addon yet
			addonUserUpdateQuery = new StringBuilder(100).append("SELECT USER_ID FROM ")
					.append("view_employee_samsync")
					.append(" LEFT JOIN ").append("med_addon_lic_user_dtl").append(" ON (")
					.append("USER_ID").append(" = ").append("USER_CODE")
					.append(" AND ").append("PROD_CODE")
					.append(" = ?) WHERE STATUS = 'A' AND ")
					.append("USER_CODE")
					.append(" IS NULL").toString();

			// Because only employees without a row are selected, calling this again for the same
			// addon adds only employees who became active since the last call, with no duplicates.
			selectStatement = connection.prepareStatement(addonUserUpdateQuery);
			selectStatement.setString(1, addon.getAddonProductCode());
			resultSet = selectStatement.executeQuery();
			while (resultSet.next()) {
				final int userCode = resultSet.getInt("USER_ID");
				String encUserCode = LicenseEncryptionUtil.encryptString(Integer.toString(userCode), null);
				preparedStatement.setInt(1, userCode);
				preparedStatement.setString(2, encUserCode);
				preparedStatement.setString(3, addon.getAddonProductCode());
				preparedStatement.setString(4, encryptedAddonUserStatus);
				preparedStatement.addBatch();
			}
			// The batch is executed even when no users were selected; an empty batch writes
			// nothing.
			preparedStatement.executeBatch();
		}
		catch (Exception exception) {
			// The exception is rethrown as is; updateAddons then rolls back the whole transaction.
			throw exception;
		}
		finally {
			if (resultSet != null) {
				try {
					resultSet.close();
				}
				catch (Exception exception) {
					LOGGER.log(Level.INFO, "Exception while Closing Resource: ", exception);
				}
			}
			if (selectStatement != null) {
				try {
					selectStatement.close();
				}
				catch (Exception exception) {
					LOGGER.log(Level.INFO, "Exception while Closing Resource: ", exception);
				}
			}
			if (preparedStatement != null) {
				try {
					preparedStatement.close();
				}
				catch (Exception exception) {
					LOGGER.log(Level.INFO, "Exception while Closing Resource: ", exception);
				}
			}
		}
	}

	public static void updateAddons(List<AddonModel> addonList) throws Exception {

		// A null or empty list only logs a message, leaving existing addon rows untouched.
		// Otherwise the addon master is replaced in a single transaction on a connection of its
		// own.
		if (addonList != null && !addonList.isEmpty()) {

			LOGGER.log(Level.INFO, "Total addons to update [ " + addonList.size() + " ]");

			Connection connection = null;
			PreparedStatement addonUpdateStmt = null;
			String addonInsertQuery;
			String clearAllAddonUserQuery;
			String clearUserDtlQuery;
			// Set when any addon is both free and active, so the provisioning sync is scheduled
			// once, after commit.
			boolean onAssignFreeLicense = false;

			StringBuilder builder = new StringBuilder();
			builder.append("INSERT INTO ").append("med_addon_lic_mast").append(" (");
			builder.append("ADDON_PROD_CODE").append(", ");
			builder.append("ADDON_SKEW_CODE").append(", ");
			builder.append("ADDON_PRODUCT_NAME").append(", ");
			builder.append("ADDON_STATUS").append(", ");
			builder.append("ADDON_ORDER_NO").append(", ");
			builder.append("ADDON_EXP_DATE").append(", ");
			builder.append("ADDON_LICENSED_QUANTITY").append(", ");
			builder.append("ADDON_EXPIRY_TYPE").append(", ");
			builder.append("ADDON_LICENSE_TYPE").append(", ");
			builder.append("ADDON_EDITION").append(", ");
			builder.append("ADDON_VALIDATION_TYPE").append(", ");
			builder.append("ADDON_VALIDATION_METHOD").append(", ");
			builder.append("ADDON_TRIAL_AVAILABLE").append(", ");
			builder.append("ADDON_CONNECTPLUS_TOKEN").append(", ");
			builder.append("ADDON_CATEGORY").append(", ");
			builder.append("ADDON_URL").append(", ");
			builder.append("ADDON_PRODUCT_ALIAS").append(", ");
			builder.append("ADDON_FREE_LICENSE_STATUS").append(") ");
			// There are 18 placeholders in column order; the binding indexes in the loop must
			// follow this column list exactly.
			builder.append("VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

			addonInsertQuery = builder.toString();
			clearAllAddonUserQuery = "DELETE FROM med_addon_lic_mast";

			// Removes user rows whose product code is no longer in the master table. It must run
			// after the new master rows are inserted: since the master table is emptied first,
			// running it earlier would remove every user row.
			builder = new StringBuilder();
			builder.append("DELETE FROM ").append("med_addon_lic_user_dtl");
			builder.append(" WHERE ").append("PROD_CODE");
			builder.append(" NOT IN (SELECT ").append("ADDON_PROD_CODE");
			builder.append(" FROM ").append("med_addon_lic_mast").append(")");
			clearUserDtlQuery = builder.toString();

			try {

				connection = ConnectionUtil.getConnection();
				// With auto-commit off, the delete, the inserts and the user-row changes commit or
				// roll back together.
				connection.setAutoCommit(false);

				DatabaseUtil.executeQuery(connection, clearAllAddonUserQuery);

				addonUpdateStmt = connection.prepareStatement(addonInsertQuery);

				for (AddonModel addonModel : addonList) {
					// Product code, name and activation status are stored unencrypted; every other
					// column goes through encryptIfPresent. The licensed quantity is always a
					// non-empty string, so it is always encrypted; 0 becomes the encryption of
					// "0".
					addonUpdateStmt.setString(1, addonModel.getAddonProductCode());
					addonUpdateStmt.setString(2, encryptIfPresent(addonModel.getAddonSkewCode()));
					addonUpdateStmt.setString(3, addonModel.getAddonName());
					addonUpdateStmt.setString(4, addonModel.getAddonActivationStatus());
					addonUpdateStmt.setString(5, encryptIfPresent(addonModel.getAddonOrderNo()));
					addonUpdateStmt.setString(6, encryptIfPresent(addonModel.getAddonExpiryDate()));
					addonUpdateStmt.setString(7, encryptIfPresent(Integer.toString(addonModel.getAddonLicensedQuantity())));
					addonUpdateStmt.setString(8, encryptIfPresent(addonModel.getAddonExpiryType()));
					addonUpdateStmt.setString(9, encryptIfPresent(addonModel.getAddonLicenseType()));
					addonUpdateStmt.setString(10, encryptIfPresent(addonModel.getAddonEdition()));
					addonUpdateStmt.setString(11, encryptIfPresent(addonModel.getAddonValidationType()));
					addonUpdateStmt.setString(12, encryptIfPresent(addonModel.getAddonValidationMethod()));
					addonUpdateStmt.setString(13, encryptIfPresent(
							Addon.TRIAL_AVAILABILITY.getTrialAvailability(addonModel.isAddonTrialAvailable())));
					addonUpdateStmt.setString(14, encryptIfPresent(addonModel.getAddonConnectPlusToken()));
					addonUpdateStmt.setString(15, encryptIfPresent(addonModel.getAddonCategory()));
					addonUpdateStmt.setString(16, encryptIfPresent(addonModel.getAddonUrl()));
					addonUpdateStmt.setString(17, encryptIfPresent(addonModel.getAddonProductAlias()));
					addonUpdateStmt.setString(18, encryptIfPresent(
							Addon.FREE_LICENSE_STATUS.getFreeLicenseStatus(addonModel.isAddonIsFree())));
					addonUpdateStmt.addBatch();

					// For an inactive addon its user rows are deleted right away. A free, active
					// addon has its missing users added instead, before the master batch is
					// executed below.
					if (!addonModel.isActive()) {
						clearAddonUserDetails(connection, addonModel);
					}

					if (addonModel.isAddonIsFree() && addonModel.isActive()) {
						onAssignFreeLicense = true;
						insertAddonUsers(connection, addonModel);
					}
				}

				addonUpdateStmt.executeBatch();
				DatabaseUtil.executeQuery(connection, clearUserDtlQuery);
				connection.commit();

				if (onAssignFreeLicense) {
					// Scheduled only after a successful commit, using the application URL read on
					// this connection; any failure before that point skips it.
					SAMSyncUtil.scheduleAddonProvisioningSync(SAMSyncUtil.getApplicationURL(connection));
				}
			}
			catch (Exception e) {

				LOGGER.log(Level.SEVERE, "Exception ", e);

				try {
					if (connection != null) {
						// The rollback also undoes the initial delete, restoring the previous
						// addon rows. The original exception is rethrown after the attempt.
						connection.rollback();
					}
				}
				catch (SQLException sqlException) {

					LOGGER.log(Level.SEVERE, "Exception while rollback ", sqlException);
				}

				throw e;
			}
			finally {

				try {

					// Closes the connection this method obtained; failures while closing are only
					// logged.
					if (connection != null) {
						connection.close();
					}

					if (addonUpdateStmt != null) {
						addonUpdateStmt.close();
					}
				}
				catch (SQLException sqlException) {
					LOGGER.log(Level.SEVERE, "Exception while closing resources ", sqlException);
				}
			}

		}
		else {
			LOGGER.log(Level.INFO, "No add ons to update");
		}
	}

	public static DateTime getCurrentTime(String timeZoneStr, final boolean onActivation) throws IOException {
		// TimeZone.getTimeZone falls back to GMT for an ID it does not recognise, so a misspelt
		// zone yields GMT times without an error.
		final TimeZone timeZone = TimeZone.getTimeZone(timeZoneStr);
		return getCurrentTime(timeZone, onActivation);
	}

	public static DateTime getCurrentTime(final TimeZone timeZone, final boolean onActivation) throws IOException {
		// When onActivation is true, time comes from an NTP query; otherwise the local clock is
		// used. Either way the result is expressed in the given zone. IOExceptions are logged and
		// rethrown, while any other exception is logged and the method returns null, so callers
		// must handle null.
		final DateTimeZone dateTimeZone = DateTimeZone.forTimeZone(timeZone);
		DateTime date = null;
		try {
			if (onActivation) {
				// Get internet time from network time server
				final NTPUDPClient timeClient = new NTPUDPClient();
				// Timeout of 3000 milliseconds: if no reply arrives in time, getTime throws
				// SocketTimeoutException, which is an IOException and is rethrown.
				timeClient.setDefaultTimeout(3000);

				final InetAddress inetAddress = InetAddress.getByName("pool.ntp.org");
				LOGGER.log(Level.INFO, "Internet address " + inetAddress.getHostAddress());
				final TimeInfo timeInfo = timeClient.getTime(inetAddress);
				// getReturnTime is in milliseconds since the epoch, which DateTime accepts
				// directly together with the target zone.
				date = new DateTime(timeInfo.getReturnTime(), dateTimeZone);
			}
			else {
				// Use the local system time
				date = new DateTime(dateTimeZone);
			}
		}
		catch (IOException ioException) {
			LOGGER.log(Level.SEVERE, "DEFAULT TIME SERVER NOT AVAILABLE ", ioException);
			throw ioException;
		}
		catch (Exception exception) {
			LOGGER.log(Level.INFO, "Unexpected Exception ", exception);
		}
		return date;
	}

	public static DateTime getCurrentTime(final boolean onActivation) throws IOException {
		// Always uses the Asia/Kolkata zone, whatever the JVM's default time zone is.
		return getCurrentTime(TimeZone.getTimeZone("Asia/Kolkata"), onActivation);
	}

	private static void clearAddonUserDetails(Connection connection, AddonModel addon) throws Exception {
		// Deletes every user row for the addon's product code on the caller's connection, with no
		// commit. The try-with-resources block closes the statement, and failures are logged with
		// the addon's toString and rethrown.
		StringBuilder updateQuery = new StringBuilder();
		updateQuery.append("DELETE FROM ").append("med_addon_lic_user_dtl");
		updateQuery.append(" WHERE ").append("PROD_CODE");
		updateQuery.append(" = ?");
		try (PreparedStatement statement = connection.prepareStatement(updateQuery.toString())) {
			statement.setString(1, addon.getAddonProductCode());
			statement.executeUpdate();
		}
		catch (Exception exception) {
			LOGGER.log(Level.SEVERE, "Exception while Clearing Inactive Addon: " + addon);
			throw exception;
		}
	}
}
