/*
 * Quartz job that runs one sync cycle per trigger. On first run it stores sync_status "0"; when a
 * purchase check returns Right, it flips the status to "1" and reports STARTED to the backend
 * once. It then runs the custom sync and the standard push. @DisallowConcurrentExecution keeps
 * runs of the same job detail from overlapping.
 */
package com.rennero.posdata.core;

import com.rennero.posdata.core.sync.CustomDataSyncRunner;
import com.rennero.stockmanagement.util.NotificationServiceClient;
import com.rennero.stockmanagement.util.StockManagementConfig;
import com.rennero.stockmanagement.util.Unit;
import com.rennero.stockmanagement.util.Utils;

import java.util.logging.Level;
import java.util.logging.Logger;

import javaslang.Lazy;
import javaslang.control.Either;
import javaslang.control.Option;
import javaslang.control.Try;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;

@DisallowConcurrentExecution
public class POSDataPushJob implements Job {

    private DataPushDAO dataPushDAO = new DataPushDAO();

    private final NotificationServiceClient notificationServiceClient = new NotificationServiceClient(
            StockManagementConfig.props().getProperty("notification.service.url"),
            StockManagementConfig.props().getProperty("notification.service.authtoken"));

    /**
     * Lazy, so the client and its auth token are built only the first time the STARTED notice is
     * sent. A missing URL therefore fails at that point, not when the job is created.
     */
    private Lazy<POSDataPushClient> posDataPushClient;

    { posDataPushClient = Lazy.of(() -> new POSDataPushClient(StockManagementConfig.props().getProperty("instockserver.url"), Utils.generateApiAuthToken()));  }

    private static final Logger logger = Logger.getLogger(POSDataPushJob.class.getName());

    @Override
    public void execute(JobExecutionContext jobExecutionContext) {

        long startTime = System.currentTimeMillis();

        // By default, we should start POS Data push
        Option<String> syncStatus = dataPushDAO.getDataPushConfigValue("sync_status");
        if (syncStatus.isEmpty()) {
            dataPushDAO.putPushConfigValue("sync_status", "0"/* Inactive */);
        }

        if ((CustomerOnboardJob.isInstockPurchased().isRight())) {

            JobDetail jobDetail = jobExecutionContext.getJobDetail();
            // get() relies on the default inserted above having been stored.
            String currentSyncStatus = dataPushDAO.getDataPushConfigValue("sync_status").get();

            if ("0".equals(currentSyncStatus)) {

                // The flip to "1" happens before the notice is sent. If sending fails, get()
                // rethrows out of execute with the status already "1", and later runs will not
                // send it again.
                dataPushDAO.updateDataPushConfigValue("sync_status", "1"/* Active */);
                // Tell the InStock backend that the sync has started
                posDataPushClient.get().sendSyncStatus(dataPushDAO.getCustomerId(), "STARTED").get();
            }

            new CustomDataSyncRunner().run();

            logger.log(Level.INFO, String.format("Starting POS Data push job with details: %s", jobDetail.toString()));

            // Try.get() rethrows any exception thrown by executePush; only a returned Left is
            // logged as a failure.
            Either<Throwable, Unit> result = Try.of(() -> new POSDataPush().executePush(false)).get();

            // Do nothing, if the operation is successful
            result.orElseRun(t -> logger.log(Level.SEVERE, "POS data push failed with error!", t));

            logger.log(Level.INFO, String.format("Completed POS Data push job with details: %s", jobDetail.toString()));

            logger.log(Level.INFO, String.format("Total time taken for sync: %s ms", (System.currentTimeMillis() - startTime)));

        }
    }
}
