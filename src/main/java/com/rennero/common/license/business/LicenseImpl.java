/*
 * Keeps one process-wide license object whose data lives in the license_properties and
 * license_clients tables, where values are stored encrypted with LicenseEncryptionUtil and
 * decrypted on each read. The private constructor checks the stored product family code against
 * the configured one and loads the LicenseBean, and getInstance drops an instance whose bean could
 * not be loaded. The static activateLicense, updateLicense and doPeriodicCheck methods fetch
 * license data from a remote service through updateLicenseFromSam, which replaces the stored rows
 * in one transaction. They then fire events that rebuild the singleton and hand it to registered
 * listeners on a shared thread pool. Instance methods answer expiry, outlet, custom-license and
 * client-activation questions from the bean or from fresh queries.
 */
package com.rennero.common.license.business;

import com.rennero.common.license.model.ActivationKeyInfo;
import com.rennero.common.license.model.Addon;
import com.rennero.common.license.model.CustomLicense;
import com.rennero.common.license.model.KitLicense;
import com.rennero.common.license.model.License;
import com.rennero.common.license.model.LicenseBean;
import com.rennero.common.license.model.LicenseConstants;
import com.rennero.common.license.model.LicenseEvent;
import com.rennero.common.license.model.LicenseListener;
import com.rennero.common.license.model.LicenseResponse;
import com.rennero.common.license.util.LicenseCommunicationUtil;
import com.rennero.common.license.util.LicenseEncryptionUtil;
import com.rennero.common.license.util.LicenseUtil;
import com.rennero.common.license.util.ValidationUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Contains Utilities for License Management.
 * 
 */
public final class LicenseImpl implements License {
	/**
	 * The logger is looked up by the literal string "License.class", not by this class's qualified
	 * name, so logging configuration must target that string.
	 */
	private static final Logger LOGGER = Logger.getLogger("License.class");

	/**
	 * Shared by every static method. It is reset to null on construction failure, by destroy, and
	 * for a moment by the events that rebuild it, so getInstance callers must be ready to receive
	 * null.
	 */
	private static License instance = null;
	/**
	 * Guarded by the class monitor, because registration and every fire method are static
	 * synchronized. A HashSet keeps one entry per listener, so registering the same listener twice
	 * still gives one notification per event.
	 */
	private static Set<LicenseListener> listeners = new HashSet<LicenseListener>();
	/**
	 * Static although the constructor assigns it, so it holds whatever the most recently
	 * constructed instance found.
	 */
	private static String productFCode = null;

	/**
	 * Used to parse stored LAST_UPDATE_TIME and expiry strings and to print the times written by
	 * resetLicenseStatus and insertProperties. Readers and writers must therefore keep this same
	 * pattern.
	 */
	private static DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss");

	/**
	 * Stays null when the database holds no PRODUCT_FAMILY_CODE row, and getInstance treats that
	 * as a failed initialisation.
	 */
	private LicenseBean licenseBean;

	/**
	 * Fixed pool of 100 threads shared by all fire methods. destroy shuts it down and nothing here
	 * creates a new one, so events cannot run after destroy.
	 */
	private static ExecutorService EXECUTOR = Executors.newFixedThreadPool(100);
	/**
	 * One completion queue shared by all fire methods. The waiting fire methods take one completed
	 * future for each listener they submitted to.
	 */
	private static CompletionService<String> COMPLETION_SERVICE = new ExecutorCompletionService<String>(EXECUTOR);

	/**
	 * Initializes all the field values of this object from the database.
	 * 
	 * @throws Exception
	 *             If error
	 */
	private LicenseImpl() throws Exception {
		// The outer try only logs and rethrows, so callers see the same exception the inner block
		// raised.
		try {
			final String FCODE_FROM_PROP = LicenseConstants.PRODUCT_FCODE;// from
																			// lic.properties
			Connection connection = null;
			ResultSet resultSet = null;

			// Fails before any database access when the configured code is not valid data.
			if (!ValidationUtil.isValidData(FCODE_FROM_PROP)) {
				throw new IllegalStateException("Error in LicenseInit servlet");
			}

			try {
				// A transaction connection is used only for reads here and is closed in finally
				// without a commit.
				connection = DatabaseUtil.getTransactionConnection();
				final String SQL = "SELECT PROP_VALUE FROM license_properties WHERE PROP_NAME='PRODUCT_FAMILY_CODE'";
				resultSet = DatabaseUtil.getResultSet(connection, SQL);

				// When the row is missing, productFCode falls back to the configured code and
				// licenseBean stays null, so getInstance throws this instance away.
				if (resultSet.next()) {// else the code is taken from lic.properties
					final String encProductFCode = resultSet.getString("PROP_VALUE");
					final String decProductFCode = LicenseEncryptionUtil.decryptString(encProductFCode, null);

					LOGGER.log(Level.INFO, "Init method decrypt product family code=" + decProductFCode
							+ " product family code specified in lic.properties=" + FCODE_FROM_PROP);

					// A mismatch throws IllegalAccessError, which is an Error rather than an
					// Exception. It therefore passes the catch (Exception) blocks here and in
					// getInstance and reaches the caller of getInstance.
					if (!FCODE_FROM_PROP.equals(decProductFCode)) {
						throw new IllegalAccessError("Product family code mismatch");
					}
					productFCode = FCODE_FROM_PROP;

					// The field is always null in a new object, so the bean is read exactly once
					// per construction, on the same connection.
					if (licenseBean == null) {
						LOGGER.log(Level.INFO, "Reading from DB");
						licenseBean = LicenseUtil.readFromDB(connection);
					}
				} else {
					productFCode = LicenseConstants.PRODUCT_FCODE;// FROM PROPERTY
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception occured while initializing license bean", e);
				throw e;
			} finally {
				// Failures while closing are logged and swallowed, so they cannot hide the
				// exception that is already propagating.
				try {
					if (resultSet != null) {
						resultSet.close();
					}
					if (connection != null) {
						connection.close();
					}
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Exception while closing resources", e);
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while initialising license object ", e);
			throw e;
		}
	}

	@Override
	public final String getProductFCode() {
		return productFCode;
	}

	@Override
	public final LicenseBean getLicenseBean() {
		return licenseBean;
	}

	@Override
	public final String getOrderNo() throws Exception {
		ResultSet resultSet = null;
		final String SQL = "SELECT PROP_VALUE FROM license_properties WHERE PROP_NAME='ORDER_NO'";
		String orderNo = null;
		try {
			resultSet = DatabaseUtil.getResultSet(SQL);
			if (resultSet.next()) {
				final String encProductFCode = resultSet.getString("PROP_VALUE");
				orderNo = LicenseEncryptionUtil.decryptString(encProductFCode, null);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception: ", e);
			throw e;
		} finally {
			try {
				if (resultSet != null) {
					DatabaseUtil.closeResultSet(resultSet);
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while closing resources ", e);
			}
		}
		return orderNo;
	}

	// from product id characters from index 3 to length
	/**
	 * @return Product Skew of the deployed product. For example, if POS865 is
	 *         the product, 865 is returned
	 */
	@Override
	public final String getProductSkew() {
		return licenseBean.getProductID().substring(3);
	}

	/**
	 * @return if this license is kit based
	 */
	@Override
	public final boolean isKitBasedLicense() {
		return "Y".equals(licenseBean.getKitBasedLicense());
	}

	/**
	 * Returns the list of Kits purchased if this license is Kit Based.
	 * 
	 * @return The list of Kits purchased
	 * @throws IllegalStateException
	 *             if this license is not Kit based
	 */
	@Override
	public final List<KitLicense> getKitLicenseList() throws IllegalStateException {
		if (isKitBasedLicense()) {
			return licenseBean.getKitLicenseList();
		} else {
			throw new IllegalStateException("This license is not Kit Based, cannot retrieve Kit License details");
		}
	}

	@Override
	public final boolean isExpired() throws Exception {
		boolean isExpired = false;

		DateTime expiryDateTime = getExpiryDate();
		DateTime currentDateTime = LicenseUtil.getCurrentTime(false);

		LOGGER.log(Level.INFO,
				"Expiry Time in millis=" + expiryDateTime.getMillis() + "  Current time in millis="
						+ currentDateTime.getMillis());

		// Negative if expiry < current
		int compareResult = expiryDateTime.compareTo(currentDateTime);

		// compareTo compares instants, so the Asia/Kolkata zone set on the expiry value does not
		// change the outcome.
		if (compareResult < 0) {
			// current > expiry
			isExpired = true;
		}
		return isExpired;
	}

	@Override
	public final DateTime getLastUpdateTime() throws Exception {
		ResultSet resultSet = null;
		try {
			final String SQL = "SELECT PROP_VALUE FROM license_properties where PROP_NAME='LAST_UPDATE_TIME'";
			resultSet = DatabaseUtil.getResultSet(SQL);
			if (resultSet.next()) {
				final String lastUpdateTime = resultSet.getString("PROP_VALUE");
				// The text is parsed in the formatter's default zone, and withZone then shows the
				// same instant in Asia/Kolkata without changing its millis.
				return DATE_TIME_FORMATTER.parseDateTime(LicenseEncryptionUtil.decryptString(lastUpdateTime, null))
						.withZone(DateTimeZone.forID("Asia/Kolkata"));
			} else {// Empty result set
				LOGGER.log(Level.SEVERE, "Empty result set fetched for Query { " + SQL + " }");
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception: ", e);
			throw e;
		} finally {
			try {
				if (resultSet != null) {
					DatabaseUtil.closeResultSet(resultSet);
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while closing resources ", e);
			}
		}
		return null;
	}

	@Override
	public final DateTime getExpiryDate() throws Exception {
		final String activationKey = licenseBean.getActivationKey();

		if (activationKey != null && activationKey.length() > 0) {
			ActivationKeyInfo keyInfo = LicenseEncryptionUtil.decodeLicenseActivationKey(activationKey);

			String expiryDateStr = keyInfo.getValidUpto();

			// A six-character value AABBCC becomes "20AA/BB/CC 23:59:59", the last second of that
			// day. A four-character value AABB becomes "20AA/BB/30 23:59:59". Any other length is
			// parsed unchanged and must already match DATE_TIME_FORMATTER, or parseDateTime throws
			// IllegalArgumentException.
			if (expiryDateStr.length() == 6) {
				// yymmdd
				expiryDateStr = "20" + expiryDateStr.substring(0, 2) + "/" + expiryDateStr.substring(2, 4) + "/"
						+ expiryDateStr.substring(4, 6) + " 23:59:59";
			} else if (expiryDateStr.length() == 4) {
				// yymm
				expiryDateStr = "20" + expiryDateStr.substring(0, 2) + "/" + expiryDateStr.substring(2, 4)
						+ "/30 23:59:59";
			}

			DateTime expiryDateTime = DATE_TIME_FORMATTER.parseDateTime(expiryDateStr).withZone(
					DateTimeZone.forID("Asia/Kolkata"));

			return expiryDateTime;
		} else {
			throw new Exception("Unexpected error in object initilization.");
		}
	}

	@Override
	public final int daysToExpiry() throws Exception {
		try {
			if (isExpired()) {
				return 0;
			} else {
				return (Days.daysBetween(LicenseUtil.getCurrentTime(false).withTimeAtStartOfDay(),
						getExpiryDate().withTimeAtStartOfDay()).getDays() + 1);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unexpected Exception: ", e);
			throw e;
		}
	}

	@Override
	public final int calculateOutletsSupported() throws Exception {
		final String activationKey = licenseBean.getActivationKey();

		if (activationKey != null && activationKey.length() > 0) {
			final ActivationKeyInfo keyInfo = LicenseEncryptionUtil.decodeLicenseActivationKey(activationKey);
			return keyInfo.getOutlets();
		} else {
			throw new Exception("Unexpected error in object creation at server startup");
		}
	}

	@Override
	public final boolean isValid() throws Exception {
		ResultSet resultSet = null;

		boolean updateSuccess = false;

		try {
			final String SQL = "SELECT PROP_VALUE FROM license_properties WHERE PROP_NAME='LICENSE_UPDATE_STATUS'";
			// Encrypted value
			resultSet = DatabaseUtil.getResultSet(SQL);
			if (resultSet.next()) {
				final String encLicenseUpdateStatus = resultSet.getString("PROP_VALUE");
				final String licenseUpdateStatus = LicenseEncryptionUtil.decryptString(encLicenseUpdateStatus, null);

				if (licenseUpdateStatus.equalsIgnoreCase("SUCCESS")) {
					updateSuccess = true;
				} else if (licenseUpdateStatus.equalsIgnoreCase("FAIL")) {
					updateSuccess = false;
				} else {
					LOGGER.log(Level.SEVERE, "Unexpected result from Database { Result=" + licenseUpdateStatus
							+ " Query=" + SQL + " }");
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception: ", e);
		} finally {
			try {
				if (resultSet != null) {
					DatabaseUtil.closeResultSet(resultSet);
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while closing resources ", e);
			}
		}

		// Validation runs whatever status was read. The & combines two values that have both
		// already been computed.
		boolean doValidate = ValidationUtil.doValidate(this);

		return doValidate & updateSuccess;
	}

	/**
	 * Decodes the License Activation Key after validating the license bean.
	 * 
	 * @throws Exception
	 *             If error
	 */
	@Override
	public final ActivationKeyInfo decodeActivationKey() throws Exception {
		LOGGER.log(Level.INFO, "Decoding activation key=" + licenseBean.getActivationKey());

		if (!ValidationUtil.doValidate(licenseBean)) {
			throw new Exception("Error in Initializing object");
		}

		final String activationKey = licenseBean.getActivationKey();

		if (!ValidationUtil.isValidData(activationKey)) {
			throw new Exception("Unexpected error in object creation at server startup");
		}
		ActivationKeyInfo keyInfo = LicenseEncryptionUtil.decodeLicenseActivationKey(activationKey);

		return keyInfo;
	}

	/**
	 * @return True if this product has Custom License Feature.
	 * @throws Exception
	 *             If Error
	 */
	@Override
	public final boolean isCustomLicense() throws Exception {
		ResultSet resultSet = null;
		boolean isCustomLicense = false;

		final String SQL = "SELECT PROP_VALUE FROM license_properties WHERE PROP_NAME='IS_CUSTOM_LICENSE'";
		try {
			resultSet = DatabaseUtil.getResultSet(SQL);

			if (resultSet.next()) {
				final String encValue = resultSet.getString("PROP_VALUE");
				final String value = LicenseEncryptionUtil.decryptString(encValue, null);
				final int intVal = Integer.parseInt(value);

				if (intVal == 1) {
					isCustomLicense = true;
				}
			}
		} catch (final Exception e) {
			LOGGER.log(Level.SEVERE, "Exception: ", e);
		} finally {
			try {
				if (resultSet != null) {
					DatabaseUtil.closeResultSet(resultSet);
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while closing resources ", e);
			}
		}
		return isCustomLicense;
	}

	/**
	 * @return the Status of License Update
	 * @throws Exception
	 *             If Error
	 */
	@Override
	public final String getLicenseUpdateStatus() throws Exception {
		ResultSet resultSet = null;
		String licenseUpdateStatus;
		try {
			final String SQL = "SELECT PROP_VALUE FROM license_properties WHERE PROP_NAME='LICENSE_UPDATE_STATUS'";
			resultSet = DatabaseUtil.getResultSet(SQL);

			if (resultSet.next()) {
				final String encLicenseUpdateStatus = resultSet.getString("PROP_VALUE");

				if (!ValidationUtil.isValidData(encLicenseUpdateStatus)) {
					licenseUpdateStatus = "FAIL";
				} else {
					licenseUpdateStatus = LicenseEncryptionUtil.decryptString(encLicenseUpdateStatus, null);
				}
			} else {
				throw new Exception("Unexpected error in fetching status. Empty result set");
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception While fetching update status: ", e);
			throw e;
		} finally {
			try {
				if (resultSet != null) {
					DatabaseUtil.closeResultSet(resultSet);
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception While closing resources: ", e);
			}
		}
		return licenseUpdateStatus;
	}

	/**
	 * Fetches License information from the License Bean and the stored
	 * properties.
	 * 
	 * @return information about license and properties
	 * @throws Exception
	 */
	@Override
	public final Map<String, String> getInfo() throws Exception {
		Map<String, String> info = new HashMap<String, String>();

		try {
			LicenseBean licenseBean = getLicenseBean();
			info.put("licensedTo", licenseBean.getShopName());
			info.put("customerId", licenseBean.getContactID());
			info.put("expiryDate", getExpiryDate().toString(LicenseConstants.DEFAULT_DATE_TIME_PRINT_FORMAT));
			info.put("lastUpdated", getLastUpdateTime().toString(LicenseConstants.DEFAULT_DATE_TIME_PRINT_FORMAT));
			info.put("productFamilyCode", productFCode);
			info.put("licenseType", licenseBean.getLicenseTypeName());
			// The uatLicense key is present only for UAT licenses. Callers must treat a missing
			// key as "not UAT".
			if(isUATLicense()) {
				info.put("uatLicense", "YES");
			}
			info.put("licenseEdition", EDITION.getEditionFromEditionCode(licenseBean.getLicenseEdition()));
			info.put("outletSupported", String.valueOf(calculateOutletsSupported()));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception fetching License INFO: ", e);
		}

		return info;
	}

	/**
	 * Validates if the machine-id and skew version of the Client is available
	 * in license pool
	 * 
	 * @param clientSkewVersion
	 *            client skew
	 * @param clientMachineID
	 *            client machine Id
	 * @return True if valid
	 * @throws IllegalStateException
	 *             If Custom Licensing feature is disabled
	 * @throws Exception
	 *             If error
	 */
	@Override
	public final boolean validateClientLicense(final String clientSkewVersion, final String clientMachineID)
			throws IllegalStateException, Exception {
		final String SELECT_SQL = "SELECT * FROM license_clients WHERE CLIENT_SKEW_CODE=? AND CLIENT_MACHINE_ID=?";

		Connection transConnection = null;
		PreparedStatement clientPreparedStatement = null;
		ResultSet clientResultSet = null;

		boolean isLicenseActivated = false;

		try {
			// The custom-license check runs before a connection is opened. Its
			// IllegalStateException gets its own log line and is rethrown unchanged.
			if (!isCustomLicense()) {
				throw new IllegalStateException("Base product doesn't support custom licensing");
			}
			transConnection = DatabaseUtil.getTransactionConnection();

			clientPreparedStatement = transConnection.prepareStatement(SELECT_SQL);
			clientPreparedStatement.setString(1, LicenseEncryptionUtil.encryptString(clientSkewVersion, null));
			clientPreparedStatement.setString(2, LicenseEncryptionUtil.encryptString(clientMachineID, null));

			clientResultSet = clientPreparedStatement.executeQuery();

			// Only the first matching row is read. No row, or any status other than ACTIVE (case
			// ignored), leaves the result false.
			if (clientResultSet.next()) {
				final String encStatus = clientResultSet.getString("CLIENT_STATUS");
				final String status = LicenseEncryptionUtil.decryptString(encStatus, null);

				if (status.equalsIgnoreCase("ACTIVE")) {
					isLicenseActivated = true;
				} else {
					LOGGER.log(Level.SEVERE, "This client is not being activated. Activate this client. Skew code { "
							+ clientSkewVersion + " }");
				}
			}
		} catch (IllegalStateException e) {
			LOGGER.log(Level.SEVERE, "Base product doesnot support custom license");
			throw e;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unexpected Exception: ", e);
			throw e;
		} finally {
			// Errors while closing are only SQLExceptions, which are logged. The statement, result
			// set and connection are closed in that order.
			try {
				if (clientPreparedStatement != null) {
					clientPreparedStatement.close();
				}
				if (clientResultSet != null) {
					clientResultSet.close();
				}
				if (transConnection != null) {
					transConnection.close();
				}
			} catch (SQLException e) {
				LOGGER.log(Level.SEVERE, "Exception while closing resources ", e);
			}
		}

		return isLicenseActivated;
	}

	/**
	 * Activates the client license.
	 * 
	 * @param clientSkewVersion
	 *            skew
	 * @param clientMachineID
	 *            machine id
	 * @throws IllegalStateException
	 *             If the product was not purchased
	 * @throws Exception
	 *             If error.
	 */
	@Override
	public final void activateClient(String clientSkewVersion, String clientMachineID) throws IllegalStateException,
			Exception {
		final String selectSQL = "SELECT * FROM license_clients WHERE CLIENT_SKEW_CODE='"
				+ LicenseEncryptionUtil.encryptString(clientSkewVersion, null) + "'";
		final String updateSQL = "UPDATE license_clients SET CLIENT_MACHINE_ID=?,CLIENT_STATUS=? WHERE CLIENT_SKEW_CODE=?";

		Connection transConnection = null;
		ResultSet clientResultSet = null;
		PreparedStatement clientPreparedStatement = null;

		try {
			transConnection = DatabaseUtil.getTransactionConnection();

			clientResultSet = DatabaseUtil.getResultSet(transConnection, selectSQL);

			if (clientResultSet.next()) {
				final String encStatus = clientResultSet.getString("CLIENT_STATUS");
				final String status = LicenseEncryptionUtil.decryptString(encStatus, null);

				// The update runs only when the stored status is already ACTIVE. It binds the new
				// machine ID to that skew code and rewrites the status as encrypted ACTIVE. Any
				// other status commits with no change.
				if (status.equalsIgnoreCase("ACTIVE")) {
					clientPreparedStatement = transConnection.prepareStatement(updateSQL);
					clientPreparedStatement.setString(1, LicenseEncryptionUtil.encryptString(clientMachineID, null));
					clientPreparedStatement.setString(2, LicenseEncryptionUtil.encryptString("ACTIVE",
							null));
					clientPreparedStatement.setString(3, LicenseEncryptionUtil.encryptString(clientSkewVersion, null));
					clientPreparedStatement.executeUpdate();
				}
			} else {
				throw new IllegalStateException("Product not purchased");
			}
			// Commits the update, or an empty transaction when the status was not ACTIVE.
			transConnection.commit();
		} catch (IllegalStateException e) {
			LOGGER.log(Level.SEVERE, e.getMessage());
			transConnection.rollback();
			throw e;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception: ", e);
			transConnection.rollback();
			throw e;
		} finally {
			try {
				if (clientPreparedStatement != null) {
					clientPreparedStatement.close();
				}
				if (clientResultSet != null) {
					clientResultSet.close();
				}
				if (transConnection != null) {
					transConnection.close();
				}
			} catch (SQLException e) {
				LOGGER.log(Level.SEVERE, "Exception while closing resources ", e);
			}
		}
	}

	/**
	 * Checks if the client is already activated.
	 * 
	 * @param clientSkewVersion
	 *            skew
	 * @param clientMachineID
	 *            machine id
	 * @return true if already activated
	 * @throws Exception
	 *             if error
	 */
	@Override
	public final boolean isThisClientActivated(String clientSkewVersion, String clientMachineID) throws Exception {
		final String SELECT_SQL = "SELECT * FROM license_clients WHERE CLIENT_SKEW_CODE=? AND CLIENT_MACHINE_ID=?";

		Connection transConnection = null;
		PreparedStatement clientPreparedStatement = null;
		ResultSet clientResultSet = null;

		boolean result = false;

		try {
			if (!instance.isCustomLicense()) {
				throw new Exception("License doesn't support custom licensing");
			}

			transConnection = DatabaseUtil.getTransactionConnection();

			clientPreparedStatement = transConnection.prepareStatement(SELECT_SQL);
			clientPreparedStatement.setString(1, LicenseEncryptionUtil.encryptString(clientSkewVersion, null));
			clientPreparedStatement.setString(2, LicenseEncryptionUtil.encryptString(clientMachineID, null));

			clientResultSet = clientPreparedStatement.executeQuery();

			// Gives true only when the first matching row's decrypted status equals ACTIVE,
			// ignoring case.
			if (clientResultSet.next()) {
				final String encStatus = clientResultSet.getString("CLIENT_STATUS");

				final String status = LicenseEncryptionUtil.decryptString(encStatus, null);

				if (status.equalsIgnoreCase("ACTIVE")) {
					result = true;
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unexpected Exception: ", e);
			throw e;
		} finally {
			try {
				if (clientPreparedStatement != null) {
					clientPreparedStatement.close();
				}
				if (clientResultSet != null) {
					clientResultSet.close();
				}
				if (transConnection != null) {
					transConnection.close();
				}
			} catch (SQLException e) {
				LOGGER.log(Level.SEVERE, "Exception while closing resources ", e);
			}
		}

		return result;
	}

	@Override
	public final List<CustomLicense> getCustomLicenseList() {
		return licenseBean.getCustomLicenseList();
	}

	@Override
	public final List<CustomLicense> getActiveCustomLicenseList() {
		final List<CustomLicense> activeLicenseList = new ArrayList<CustomLicense>();
		for (CustomLicense customLicense : licenseBean.getCustomLicenseList()) {
			if (CustomLicense.STATUS.ACTIVE.equals(CustomLicense.STATUS.getStatus(customLicense.getStatus()))) {
				activeLicenseList.add(customLicense);
			}
		}
		return activeLicenseList;
	}

	@Override
	public final boolean isUATLicense() throws Exception{
		final String SQL = "SELECT PROP_VALUE FROM license_properties WHERE PROP_NAME='UAT'";
		ResultSet resultSet = null;
		try{
			resultSet = DatabaseUtil.getResultSet(SQL);
			if(resultSet.next()){
				final String isUAT = LicenseEncryptionUtil.decryptString(resultSet.getString("PROP_VALUE"), null);
				return "Y".equalsIgnoreCase(isUAT);
			}
		}catch(Exception e){
			LOGGER.log(Level.SEVERE, "Unexpected Exception: ", e);
			throw e;
		}finally{
			try{
				if(resultSet!=null){
					DatabaseUtil.closeResultSet(resultSet);
				}
			}catch(Exception e){
				LOGGER.log(Level.SEVERE, "Exception closing resources ", e);
			}
		}
		return false;
	}

	/**
	 * Fetches the addon of the specified product.
	 * 
	 * @param productCode
	 *            The product for whom the addon information is needed
	 * @return Addon of the product
	 * @throws SQLException
	 *             if the database query fails
	 */
	@Override
	public final Addon getActiveAddon(String productCode) throws SQLException {
		return DefaultAddon.forProductCode(productCode);
	}

	/**
	 * Fetches a list of all addons purchased by this user.
	 * 
	 * @return List of addons purchased
	 * @throws Exception
	 *             if the database query fails
	 */
	@Override
	public final List<Addon> getAllAddons() throws Exception {
		return DefaultAddon.getAllAddons();
	}

	/**
	 * Returns a static Instance of License Class.
	 * 
	 * @return License instance
	 */
	public static synchronized License getInstance() {
		try {
			LOGGER.log(Level.INFO, "Creating singleton instance of License class.");

			// An existing instance is reused, so a fresh read from the database happens only after
			// instance has been set to null.
			if (instance == null) {
				instance = new LicenseImpl();
			}

			// Discard the instance if the licenseBean could not be read from DB
			if (instance.getLicenseBean() == null) {
				LOGGER.log(Level.INFO, "License bean is null");
				instance = null;
			} else {
				// Not null -> Usual case
				LOGGER.log(Level.INFO, "License object initialised successfully with values " + instance.toString());
			}
		} catch (Exception e) {
			// Only Exceptions are caught here. The IllegalAccessError thrown for a product family
			// code mismatch propagates to the caller.
			LOGGER.log(Level.SEVERE, "Exception while creating license object", e);
			instance = null;
		}

		return instance;
	}

	/**
	 * INITIALIZE LICENSE OBJECT FOR THE PRODUCT.
	 * 
	 */
	public static synchronized void initLicense() {
		LOGGER.log(Level.INFO,
				"Initialising license module for Product Family Code { " + LicenseConstants.PRODUCT_FCODE + " }");

		if (instance == null) {
			LOGGER.log(Level.INFO, "Instantiating license object");
			instance = getInstance();
		}

		fireLicenseInitEvent();
	}

	/**
	 * DESTROY LICENSE OBJECT.
	 */
	public static synchronized void destroy() {
		instance = null;
		EXECUTOR.shutdown();
	}

	/**
	 * ACTIVATE LICENSE - SAM API CALL.
	 * 
	 * @param orderNo
	 *            Order no
	 * @return Response Map
	 */
	public static synchronized Map<String, String> activateLicense(String orderNo) {
		LOGGER.log(Level.INFO, "Activating license for order no=" + orderNo);
		final String INSERT_SQL = "INSERT INTO license_properties (PROP_NAME,PROP_VALUE) VALUES (?,?)";

		Connection connection = null;
		Map<String, String> responseMap = null;

		try {
			connection = DatabaseUtil.getTransactionConnection();
			responseMap = updateLicenseFromSam(connection, INSERT_SQL, orderNo);

			final String status = responseMap.get("status");

			LOGGER.log(Level.INFO, "License activated Status=" + status);

			// The constant is on the left of equals, so a missing status counts as a failure
			// rather than throwing.
			if ("SUCCESS".equalsIgnoreCase(status)) {
				responseMap.put("message", "License Activated successfully.");
				fireLicenseActivatedEvent();
				// This runs after fireLicenseActivatedEvent because updateAddons reads instance,
				// which that event has just rebuilt from the newly committed rows.
				updateAddons();
			} else {
				fireLicenseActivateFailedEvent();
			}

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unexpected Exception ", e);
		} finally {
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception ", e);
			}
		}
		return responseMap;
	}

	/**
	 * UPDATE LICENSE - SAM API CALL.
	 * 
	 * @return Response Map
	 */
	public static synchronized Map<String, String> updateLicense() {
		final String INSERT_SQL = "INSERT INTO license_properties (PROP_NAME,PROP_VALUE) VALUES (?,?)";

		Connection connection = null;
		ResultSet resultSet = null;
		Map<String, String> responseMap = new HashMap<String, String>();

		try {
			connection = DatabaseUtil.getTransactionConnection();

			final String SQL = "SELECT PROP_VALUE FROM license_properties WHERE PROP_NAME='ORDER_NO'";
			resultSet = DatabaseUtil.getResultSet(connection, SQL);

			if (resultSet.next()) {
				final String encOrderNo = resultSet.getString("PROP_VALUE");
				String orderNo = LicenseEncryptionUtil.decryptString(encOrderNo, null);
				responseMap = updateLicenseFromSam(connection, INSERT_SQL, orderNo);
				final String status = responseMap.get("status");

				LOGGER.log(Level.INFO, "License update status [ " + status + " ]");

				// SUCCESS rebuilds the singleton and refreshes addons. FAIL also marks the stored
				// status as failed. Any other status, such as ASAEXPIRED, only fires the failure
				// event and leaves the stored rows as they were.
				if (status.equalsIgnoreCase("SUCCESS")) {
					responseMap.put("message", "License information updated successfully.");
					fireLicenseUpdatedEvent();
					updateAddons();
				} else if (status.equalsIgnoreCase("FAIL")) {
					// Stores FAIL as the update status, so isValid returns false until a later
					// successful update.
					resetLicenseStatus(connection, INSERT_SQL);
					fireLicenseUpdateFailedEvent();
					// resetLicenseStatus does not commit, so this commit is what makes the FAIL
					// row durable.
					connection.commit();
				} else {
					fireLicenseUpdateFailedEvent();
				}
			} else {
				// Without a stored order number there is nothing to send, so the method answers
				// FAIL without contacting the remote service.
				responseMap.put("status", "FAIL");
				responseMap
						.put("message",
								"Root order no is not present in database. Did you activated the license ? If yes, then it may be the case of license data corruption. Re activate your license.");
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unexpected Exception ", e);
			responseMap.put("status", "EXCEPTION");
			responseMap.put("message", "Internal server error. Try again later.");
		} finally {
			try {
				if (resultSet != null) {
					resultSet.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (SQLException e) {
				LOGGER.log(Level.SEVERE, "Exception closing resources ", e);
			}
		}

		return responseMap;
	}

	/**
	 * PERIODIC LICENSE CHECK - SAM API CALL.
	 * 
	 * @return Response map
	 * @throws Exception
	 *             if error
	 */
	public static synchronized Map<String, String> doPeriodicCheck() throws Exception {
		LOGGER.log(Level.INFO, "Periodic License Check starts. doPeriodicCheck() Method has been sync locked.");

		Connection connection = null;
		ResultSet resultSet = null;
		Map<String, String> responseMap = null;

		final String INSERT_SQL = "INSERT INTO license_properties (PROP_NAME,PROP_VALUE) VALUES (?,?)";

		try {
			connection = DatabaseUtil.getTransactionConnection();

			final String SQL = "SELECT PROP_VALUE FROM license_properties WHERE PROP_NAME='ORDER_NO'";
			resultSet = DatabaseUtil.getResultSet(connection, SQL);

			if (resultSet.next()) {
				final String encOrderNo = resultSet.getString("PROP_VALUE");
				responseMap = updateLicenseFromSam(connection, INSERT_SQL,
						LicenseEncryptionUtil.decryptString(encOrderNo, null));
				final String status = responseMap.get("status");

				LOGGER.log(Level.INFO, "License update status [ " + status + " ]");

				// On success the singleton is rebuilt by the first event, addons are refreshed
				// against it, and then listeners get the check-success event without the caller
				// waiting for them.
				if (status.equalsIgnoreCase("SUCCESS")) {
					firePeriodicCheckSuccessEvent();
					updateAddons();
					fireLicenseCheckSuccessEvent();
					responseMap.put("message",
							"License information checked successfully. Verify the updated information below.");
				} else if ("FAIL".equalsIgnoreCase(status)) {
					resetLicenseStatus(connection, INSERT_SQL);
					connection.commit();
				}
			} else {
				LOGGER.log(Level.SEVERE,
						"License Information is not correct order no PROP_VALUE not present in license_properties");

				// A missing order number is recorded as a failed update, so isValid reports the
				// license invalid until it is activated again.
				resetLicenseStatus(connection, INSERT_SQL);

				connection.commit();

				responseMap = new HashMap<String, String>();
				responseMap.put("message", "Order no is not present in database. Kindly activate the license again.");
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while executing license periodic check", e);
			throw e;
		} finally {
			try {
				if (resultSet != null) {
					resultSet.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while closing resources ", e);
			}
		}
		LOGGER.log(Level.INFO, "Periodic License Check ends. doPeriodicCheck() Method sync lock released.");
		return responseMap;
	}

	/**
	 * REGISTER LISTENER.
	 * 
	 * @param listener
	 *            The Object of the listener class
	 * 
	 */
	public static synchronized void registerListener(LicenseListener listener) {
		// Synchronized on the class monitor, like every fire method, so the set cannot change
		// while an event iterates over it.
		listeners.add(listener);
	}

	/**
	 * UNREGISTER LISTENER.
	 * 
	 * @param listener
	 *            The Object of the listener class
	 * 
	 */
	public static synchronized void unregisterListener(LicenseListener listener) {
		// Removal takes the same class monitor, so it waits until any event in progress has
		// finished iterating.
		listeners.remove(listener);
	}

	/**
	 * Sends event code 1 to each listener on the pool and waits for as many completions as there
	 * were listeners. The class monitor is held the whole time, so a listener that calls a static
	 * synchronized method of this class would block until this wait ends.
	 */
	private static synchronized void fireLicenseInitEvent() {
		LOGGER.log(Level.INFO,
				"Firing License initialization event! Sync Lock on 'fireLicenseInitEvent()' has been acquired.");

		LicenseEvent licenseEvent = new LicenseEvent(instance, 1);

		// Update all the listeners
		int index = 0;
		int listenerCount = listeners.size();

		for (LicenseListener listener : listeners) {
			// The fixed result "SUCCESS" is returned regardless. take() returns a listener's
			// future even when its task threw, so a failing listener still counts as finished.
			COMPLETION_SERVICE.submit(new EventRunnable(listener, licenseEvent), "SUCCESS");
		}

		LOGGER.log(Level.INFO, "Fired License initialization event. Waiting for " + listenerCount
				+ " child listener threads to complete!");

		try {
			// Wait until all the listener threads have finished
			for (index = 0; index < listenerCount; index++) {
				COMPLETION_SERVICE.take();
			}
		} catch (InterruptedException e) {
			LOGGER.log(Level.INFO, "Thread interrupted Exception ", e);
		}

		LOGGER.log(Level.INFO,
				"License initialization event has been completed for all Listeners! Sync Lock on 'fireLicenseInitEvent()' has been released.");
	}

	/**
	 * Sends event code 2 after rebuilding the singleton. Clearing instance first makes getInstance
	 * construct a new object from the just-committed rows instead of returning the old one. The
	 * nested call is allowed because the class monitor is reentrant.
	 */
	private static synchronized void fireLicenseActivatedEvent() {
		LOGGER.log(Level.INFO,
				"Firing License activated event! Sync Lock on 'fireLicenseActivatedEvent()' has been acquired.");

		instance = null;
		instance = getInstance();

		LicenseEvent licenseEvent = new LicenseEvent(instance, 2);

		int index = 0;
		int listenerCount = listeners.size();

		// Update all the listeners
		for (LicenseListener listener : listeners) {
			COMPLETION_SERVICE.submit(new EventRunnable(listener, licenseEvent), "SUCCESS");
		}

		LOGGER.log(Level.INFO, "Fired License activated event. Waiting for " + listenerCount
				+ " child listener threads to complete!");

		try {
			// Wait until all the listener threads have finished
			for (index = 0; index < listenerCount; index++) {
				COMPLETION_SERVICE.take();
			}
		} catch (InterruptedException e) {
			LOGGER.log(Level.INFO, "Thread Interrupted Exception ", e);
		}

		LOGGER.log(Level.INFO,
				"License activated event has been completed for all Listeners! Sync Lock on 'fireLicenseActivatedEvent()' has been released.");
	}

	/**
	 * Sends event code 4 after rebuilding the singleton from the database, using the same
	 * clear-then-getInstance step as the activated event.
	 */
	private static synchronized void fireLicenseUpdatedEvent() {
		LOGGER.log(Level.INFO,
				"Firing License updated event! Sync Lock on 'fireLicenseUpdatedEvent()' has been acquired.");

		instance = null;

		instance = getInstance();

		LicenseEvent licenseEvent = new LicenseEvent(instance, 4);

		// Update all the listeners
		int index = 0;
		int listenerCount = listeners.size();

		for (LicenseListener listener : listeners) {
			COMPLETION_SERVICE.submit(new EventRunnable(listener, licenseEvent), "SUCCESS");
		}

		LOGGER.log(Level.INFO, "Fired License updated event. Waiting for " + listenerCount
				+ " child listener threads to complete!");

		try {
			// Wait until all the listener threads have finished
			for (index = 0; index < listenerCount; index++) {
				COMPLETION_SERVICE.take();
			}
		} catch (InterruptedException e) {
			LOGGER.log(Level.INFO, "Thread interrupted ", e);
		}

		LOGGER.log(Level.INFO,
				"License updated event has been completed for all Listeners! Sync Lock on 'fireLicenseUpdatedEvent()' has been released.");
	}

	/**
	 * Sends event code 3 with the current instance, without rebuilding it, since nothing was
	 * committed.
	 */
	private static synchronized void fireLicenseActivateFailedEvent() {
		LOGGER.log(Level.INFO,
				"Firing License activation failed event! Sync Lock on 'fireLicenseActivateFailedEvent()' has been acquired.");
		LicenseEvent licenseEvent = new LicenseEvent(instance, 3);

		// Update all the listeners
		int index = 0;
		int listenerCount = listeners.size();

		for (LicenseListener listener : listeners) {
			COMPLETION_SERVICE.submit(new EventRunnable(listener, licenseEvent), "SUCCESS");
		}

		LOGGER.log(Level.INFO, "Fired License activation failed event. Waiting for " + listenerCount
				+ " child listener threads to complete!");

		try {
			// Wait until all the listener threads have finished
			for (index = 0; index < listenerCount; index++) {
				COMPLETION_SERVICE.take();
			}
		} catch (InterruptedException e) {
			LOGGER.log(Level.INFO, "Thread interrupted ", e);
		}

		LOGGER.log(Level.INFO,
				"License activation failed event has been completed for all Listeners! Sync Lock on 'fireLicenseActivateFailedEvent()' has been released.");
	}

	/**
	 * Sends event code 5 with the current instance and waits for all listeners. updateLicense
	 * calls it for FAIL and for any other non-success status.
	 */
	private static synchronized void fireLicenseUpdateFailedEvent() {
		LOGGER.log(Level.INFO,
				"Firing License update failed event! Sync Lock on 'fireLicenseUpdateFailedEvent()' has been acquired.");
		LicenseEvent licenseEvent = new LicenseEvent(instance, 5);

		// Update all the listeners
		int index = 0;
		int listenerCount = listeners.size();

		for (LicenseListener listener : listeners) {
			COMPLETION_SERVICE.submit(new EventRunnable(listener, licenseEvent), "SUCCESS");
		}

		LOGGER.log(Level.INFO, "Fired License update failed event. Waiting for " + listenerCount
				+ " child listener threads to complete!");

		try {
			// Wait until all the listener threads have finished
			for (index = 0; index < listenerCount; index++) {
				COMPLETION_SERVICE.take();
			}
		} catch (InterruptedException e) {
			LOGGER.log(Level.INFO, "Thread interrupted ", e);
		}

		LOGGER.log(Level.INFO,
				"License update failed event has been completed for all Listeners! Sync Lock on 'fireLicenseUpdateFailedEvent()' has been released.");
	}

	/**
	 * Sends event code 6 after rebuilding the singleton, so listeners and the following
	 * updateAddons call see the newly stored license.
	 */
	private static synchronized void firePeriodicCheckSuccessEvent() {
		LOGGER.log(Level.INFO,
				"Firing Periodic License check success event! Sync Lock on 'firePeriodicCheckSuccessEvent()' has been acquired.");

		instance = null;
		instance = getInstance();

		LicenseEvent licenseEvent = new LicenseEvent(instance, 6);

		// Update all the listeners
		int index = 0;
		int listenerCount = listeners.size();

		for (LicenseListener listener : listeners) {
			COMPLETION_SERVICE.submit(new EventRunnable(listener, licenseEvent), "SUCCESS");
		}

		LOGGER.log(Level.INFO, "Fired Periodic License check success event. Waiting for " + listenerCount
				+ " child listener threads to complete!");

		try {
			// Wait until all the listener threads have finished
			for (index = 0; index < listenerCount; index++) {
				COMPLETION_SERVICE.take();
			}
		} catch (InterruptedException e) {
			LOGGER.log(Level.INFO, "Thread interrupted ", e);
		}

		LOGGER.log(Level.INFO,
				"Periodic License check success event has been completed for all Listeners! Sync Lock on 'firePeriodicCheckSuccessEvent()' has been released.");
	}

	/**
	 * Sends event code 7 and returns as soon as the tasks are submitted. Their completed futures
	 * stay in the shared completion queue because nothing takes them here.
	 */
	private static synchronized void fireLicenseCheckSuccessEvent() {
		LOGGER.log(Level.INFO,
				"Firing License check success event! Sync Lock on 'fireLicenseCheckSuccessEvent()' has been acquired.");

		LicenseEvent licenseEvent = new LicenseEvent(instance, 7);

		// Update all the listeners without waiting for them
		for (LicenseListener listener : listeners) {
			COMPLETION_SERVICE.submit(new EventRunnable(listener, licenseEvent), "SUCCESS");
		}

		LOGGER.log(Level.INFO,
				"License check success event has been completed for all Listeners! Sync Lock on 'fireLicenseCheckSuccessEvent()' has been released.");
	}

	/**
	 * Resets the license information check status to FAIL and records the
	 * current time as the last update time.
	 * 
	 * @param transactionConnection
	 * @param insertSQL
	 * @throws Exception
	 */
	private static void resetLicenseStatus(Connection transactionConnection, String insertSQL) throws Exception {
		PreparedStatement preparedStatement = null;
		PreparedStatement deletePreparedStatement = null;
		final String DELETE_SQL = "DELETE FROM license_properties WHERE PROP_NAME IN (?,?)";
		try {
			deletePreparedStatement = transactionConnection.prepareStatement(DELETE_SQL);
			deletePreparedStatement.setString(1, "LAST_UPDATE_TIME");
			deletePreparedStatement.setString(2, "LICENSE_UPDATE_STATUS");
			deletePreparedStatement.executeUpdate();

			preparedStatement = transactionConnection.prepareStatement(insertSQL);
			preparedStatement.setString(1, "LICENSE_UPDATE_STATUS");
			preparedStatement.setString(2, LicenseEncryptionUtil.encryptString("FAIL", null));
			preparedStatement.executeUpdate();

			// Reuses the same prepared insert with new bindings for the second row.
			preparedStatement.setString(1, "LAST_UPDATE_TIME");
			preparedStatement.setString(2, LicenseEncryptionUtil.encryptString(
					DATE_TIME_FORMATTER.print(LicenseUtil.getCurrentTime(false)), null));
			preparedStatement.executeUpdate();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception: ", e);
			throw e;
		} finally {
			// Close errors are not caught here and reach the caller like any other failure.
			if (preparedStatement != null) {
				preparedStatement.close();
			}
			if (deletePreparedStatement != null) {
				deletePreparedStatement.close();
			}
		}
	}

	/**
	 * Inserts LAST_UPDATE_TIME ,PRODUCT_FAMILY_CODE,LICENSE_UPDATE_STATUS into
	 * the table
	 * 
	 * @param transactionConnection
	 * @param insertSQL
	 * @param propertyNames
	 * @throws Exception
	 */
	private static void insertProperties(Connection transactionConnection, String insertSQL, String[] propertyNames)
			throws Exception {
		PreparedStatement preparedStatement = null;
		try {
			preparedStatement = transactionConnection.prepareStatement(insertSQL);

			String value = null;

			for (String propertyName : propertyNames) {
				// The timestamp is printed with DATE_TIME_FORMATTER, so getLastUpdateTime can
				// parse it back.
				if (propertyName.equals("LAST_UPDATE_TIME")) {
					value = LicenseEncryptionUtil.encryptString(
							DATE_TIME_FORMATTER.print(LicenseUtil.getCurrentTime(false)), null);
				} else if (propertyName.equals("LICENSE_UPDATE_STATUS")) {
					value = LicenseEncryptionUtil.encryptString("SUCCESS", null);
				} else if (propertyName.equals("PRODUCT_FAMILY_CODE")) {
					value = LicenseEncryptionUtil.encryptString(LicenseConstants.PRODUCT_FCODE, null);
				}

				preparedStatement.setString(1, propertyName);
				preparedStatement.setString(2, value);
				preparedStatement.addBatch();
			}

			preparedStatement.executeBatch();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception: ", e);
			throw e;
		} finally {
			if (preparedStatement != null) {
				preparedStatement.close();
			}
		}
	}

	/**
	 * Executes the SAM API call, receives and inserts the response into
	 * database.
	 * 
	 * @param transactionConnection
	 *            DB transaction connection
	 * @param insertSQL
	 *            Insert query
	 * @param orderNo
	 *            order no
	 * @return map in keyvalue pairs
	 */
	private static Map<String, String> updateLicenseFromSam(Connection transactionConnection, String insertSQL,
			String orderNo) {
		PreparedStatement preparedStatement = null;
		Map<String, String> responseMap = new HashMap<String, String>();

		try {
			final String xmlRequest = LicenseUtil.generateXML(orderNo, false);
			final LicenseResponse licenseResponse = LicenseCommunicationUtil.updateLicenseInfoFromSAM(xmlRequest);
			final String serverStatus = licenseResponse.getStatus();

			// A transport-level failure skips parsing and is reported through the server status
			// below.
			if (serverStatus.equalsIgnoreCase("SUCCESS")) {
				final String xmlResponse = licenseResponse.getXmlString();
				Map<String, Object> resultMap = LicenseUtil.parseXMLResponse(xmlResponse);

				// A reply without an ERROR_CODE entry counts as success.
				String errorCode = (String) resultMap.get("ERROR_CODE");

				if (errorCode == null) {
					// NO error. Success !
					final String deleteQuery = "DELETE FROM license_properties";
					final String deleteQuery2 = "DELETE FROM license_clients";

					// Both tables are emptied inside the caller's transaction. If a later step
					// throws, the rollback in the catch block restores the old rows.
					DatabaseUtil.executeQuery(transactionConnection, deleteQuery);
					DatabaseUtil.executeQuery(transactionConnection, deleteQuery2);

					preparedStatement = transactionConnection.prepareStatement(insertSQL);

					LicenseBean licenseBean = null;

					// Add information from Response Map to Table.
					for (Map.Entry<String, Object> entry : resultMap.entrySet()) {
						final String key = entry.getKey();
						final Object value = entry.getValue();

						// String entries are stored encrypted, the LicenseBean entry is kept aside
						// to be stored separately, and entries of any other type are not stored.
						if (value instanceof String) {
							final String stringValue = (String) value;
							preparedStatement.setString(1, key);
							preparedStatement.setString(2, LicenseEncryptionUtil.encryptString(stringValue, null));
							preparedStatement.addBatch();
						} else if (value instanceof LicenseBean) {
							licenseBean = (LicenseBean) value;
						} else if (value == null) {
							// A null value is stored as SQL NULL without encryption.
							// getLicenseUpdateStatus reads such a row as FAIL.
							preparedStatement.setString(1, key);
							preparedStatement.setString(2, null);
							preparedStatement.addBatch();
						}
					}

					// The batch holds every plain property from the reply before the bean and
					// related tables are written.
					preparedStatement.executeBatch();

					// Update the dynamic info before writing into DB
					licenseBean.setProductVersion(LicenseConstants.PRODUCT_VERSION);
					// If the reply carried no LicenseBean entry, licenseBean is null at this
					// point. The resulting exception rolls back the whole transaction and reports
					// EXCEPTION.
					licenseBean.setProductGroup(LicenseConstants.PRODUCT_GROUP);

					LicenseUtil.insertIntoDB(licenseBean, transactionConnection, false);

					LicenseUtil.storeCustomLicense(transactionConnection, licenseBean.getCustomLicenseList());

					LicenseUtil.storeThirdPartyIntegration(transactionConnection, licenseBean.getThirdPartyList());

					LicenseUtil.storeServerIdentifiers(transactionConnection, responseMap.get("IP_ADDRESS"),
							responseMap.get("DOMAIN_NAME"));

					final String[] buildInProperties = { "LAST_UPDATE_TIME", "PRODUCT_FAMILY_CODE",
							"LICENSE_UPDATE_STATUS" };

					// The built-in properties are written last, so a failure in any earlier store
					// step leaves no SUCCESS status row.
					insertProperties(transactionConnection, insertSQL, buildInProperties);

					// Finally commit if everything succeeds.
					transactionConnection.commit();

					// The status is set only after the commit succeeds.
					responseMap.put("status", "SUCCESS");
				} else if ("E010".equalsIgnoreCase(errorCode.trim())) {
					// ASA expired error.
					responseMap.put("status", "ASAEXPIRED");
					responseMap.put("message", (String) resultMap.get("ERROR_MESSAGE"));
				} else {
					// Any other error code is reported as FAIL along with the server's message,
					// which makes updateLicense and doPeriodicCheck reset the stored status.
					responseMap.put("status", "FAIL");
					responseMap.put("message", (String) resultMap.get("ERROR_MESSAGE"));
				}
			} else {
				LOGGER.log(Level.SEVERE, "Error fetching license information " + licenseResponse.toString());
				// The server status is passed through unchanged, so callers can see values other
				// than SUCCESS and FAIL.
				responseMap.put("status", serverStatus);
				responseMap.put("message", licenseResponse.getDetailErrorMessage());
			}

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception ", e);

			// Undoes the table deletes and any partial inserts, so a failed update leaves the
			// previous license data in place.
			try {
				if (transactionConnection != null) {
					transactionConnection.rollback();
				}
			} catch (Exception e1) {
				LOGGER.log(Level.SEVERE, "Exception while rolling back", e1);
			}

			responseMap.put("status", "EXCEPTION");

			responseMap.put("message", "something unexpected happened please try again");
		} finally {
			try {
				if (preparedStatement != null) {
					preparedStatement.close();
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while closing resources ", e);
			}
		}
		return responseMap;
	}

	/**
	 * Updates the addons list corresponding to this product
	 * 
	 * @throws Exception
	 *             if the database operation fails
	 */
	private static void updateAddons() throws Exception {
		LicenseResponse addonResponse = LicenseCommunicationUtil.getProductAddons(instance);
		if (addonResponse != null) {
			LicenseUtil.updateAddons(addonResponse.getAddons());
		}
	}

	/**
	 * ToString Method of Singleton License Object.
	 * 
	 * @return Fields as String
	 */
	@Override
	public final String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("License [");
		builder.append("productFCode=").append(productFCode);
		builder.append(", licenseBean=");
		builder.append(licenseBean);
		builder.append("]");
		return builder.toString();
	}

}
