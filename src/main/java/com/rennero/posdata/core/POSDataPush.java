package com.rennero.posdata.core;

import com.rennero.posdata.model.DataFetchResult;
import com.rennero.posdata.model.DataPushConfig;
import com.rennero.raymedi.webreporter.auth.dao.AuthDao;
import com.rennero.raymedi.webreporter.auth.util.AuthServiceUtil;
import com.rennero.stockmanagement.exception.LicenseError;
import com.rennero.stockmanagement.util.StockManagementConfig;
import com.rennero.stockmanagement.util.Unit;
import com.rennero.stockmanagement.util.Utils;

import java.util.Objects;
import java.util.logging.Logger;

import javaslang.Lazy;
import javaslang.control.Either;
import javaslang.control.Option;

/**
 * This class pushes POS data to the server
 * 
 */
public class POSDataPush {
	private static final Logger logger = Logger.getLogger(POSDataPush.class.getName());

	private static String instockProductCode = StockManagementConfig.props().getProperty("instock.product.code", "-1");

	private Lazy<POSDataPushClient> posDataPushClient =
			Lazy.of(() -> new POSDataPushClient(StockManagementConfig.props().getProperty("posdatapush.base.url"),
					Utils.generateApiAuthToken()));

	// DAO for fetching & updating push status in the datasource
	private DataPushDAO dataPushDAO = new DataPushDAO();

	/**
	 * This method is called to push data to the POS data push server. This is
	 * the main method that controls the flow of the data pushing activity as per the POJO
	 * configs defined in the YAML file
	 * 
	 * @param byPassPredicateChecks whether the sync predicates of the configs are skipped
	 * @return a LicenseError on the left if the license has expired, otherwise Unit on the right
	 * @throws Exception
	 */
	public Either<Throwable, Unit> executePush(boolean byPassPredicateChecks) throws Exception {

		// get the customer id
		String customerId = dataPushDAO.getCustomerId();

		// the handler collects the fetched data and sends it to the server
		StandardSyncDataHandler handler =
				new StandardSyncDataHandler(customerId, posDataPushClient.get());

		// iterate over each data push config defined in the yaml file, for each one
		// do the push if there is any delta
		for (DataPushConfig pushConfig : DataPushConfigs.get()) {

			// fetch the data fetcher in each config that will do the job of fetching
			// the POS data depending on the table names and column names specified in the
			// yaml config
			IDataFetcher dataFetcher = pushConfig.getDataFetcher();
			// A null fetcher stops the whole push. Later configs are not processed and nothing is
			// sent.
			Objects.requireNonNull(dataFetcher,
					"Datafetcher cannot be null, please verify config file");

			// getDataPushConfigValue gets the last successfully synced timestamp saved in
			// the pos_datapush_config table in the datasource
			Option<String> timestampValue =
					dataPushDAO.getDataPushConfigValue(pushConfig.getDeltaColumnValueKey());

			// Seeds the key with 0 on first run, so a later FAILURE update finds a row and keeps
			// that 0.
			if (!timestampValue.isDefined()) {
				dataPushDAO.saveLastSyncData(pushConfig.getDeltaColumnValueKey(), 0L, "SUCCESS");
			}

			// A missing key counts from 0, so every row is pending.
			long lastSyncTimestamp = Long.parseLong(timestampValue.getOrElse("0"));

			// get the pending data count since the last sync timestamp for the table
			long pendingDataCount = dataFetcher.pendingDataCount(lastSyncTimestamp);

			// check if the this sync should be performed or not
			boolean shouldSync = byPassPredicateChecks || pushConfig.getSyncPredicate().shouldSync();

			// The license is checked once per config, inside the loop.
			boolean isLicenseExpired =
					AuthServiceUtil.isExpired(AuthDao.getLicenseExpiryDate("526"));

			// verify if the there is any delta from the last sync
			if (shouldSync && pendingDataCount > 0 && !isLicenseExpired) {
				// The handler only collects fetched data. It sends once, after the loop.
				DataFetchResult result = dataFetcher.fetch(lastSyncTimestamp, handler);
				// post sync process is a callback on the fetched data
				pushConfig.getPostSyncProcess().onPostSync(result.getData());
			} else if (isLicenseExpired && !byPassPredicateChecks && pendingDataCount > 0) {
				// Records FAILURE, which keeps the stored timestamp, then moves on to the next
				// config.
				dataPushDAO.saveLastSyncData(pushConfig.getDeltaColumnValueKey(), 0L, "FAILURE");
				logger.info(
						"+-------------------------------------------------------------------+");
				logger.info(
						"|   [INSTOCK] License expired. Renew to continue Stock Counting     |");
				logger.info(
						"+-------------------------------------------------------------------+");
			} else if (byPassPredicateChecks && isLicenseExpired && pendingDataCount > 0) {
				logger.info(
						"+-------------------------------------------------------------------+");
				logger.info(
						"|   [INSTOCK] License expired. Renew to continue Stock Counting     |");
				logger.info(
						"+-------------------------------------------------------------------+");
				dataPushDAO.saveLastSyncData(pushConfig.getDeltaColumnValueKey(), 0L, "FAILURE");
				// Returns before closeAndSendToServer, so data already collected for earlier
				// configs is not sent.
				return Either.left(
						new LicenseError("InStock License expired. Kindly renew to continue Stock Counting"));
			}
		}

		// send the data collected by the handler to the server
		handler.closeAndSendToServer();

		// Configs with no pending data write no status at all.
		return Either.right(Unit.O);
	}
}
