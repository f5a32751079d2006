/*
 * A Quartz job that watches the initial data sync and, once it is finished, reports completion and
 * stops its own trigger. Each run first requires a non-zero add-on license count for the
 * configured product code. It then compares push statuses for all sync keys, from DataPushConfigs
 * and from the custom sync runner, against the number of keys. When every key has a status and
 * none is FAILURE, it sends COMPLETED once via sync_status and evaluates the prerequisites as an
 * Either chain. Only if those pass does it unschedule CUSTOMER_ONBOARD_TRIGGER, so any other
 * outcome leaves the trigger to fire and retry.
 */
package com.rennero.posdata.core;

import com.rennero.posdata.core.sync.CustomDataSync;
import com.rennero.posdata.core.sync.CustomDataSyncRunner;
import com.rennero.raymedi.common.util.CommonSchedulerUtil;
import com.rennero.stockmanagement.util.NotificationServiceClient;
import com.rennero.stockmanagement.util.StockManagementConfig;
import com.rennero.stockmanagement.util.Unit;
import com.rennero.stockmanagement.util.Utils;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javaslang.Lazy;
import javaslang.control.Either;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Quartz does not start a second run of this job while one is still executing, so the read and
 * update of sync_status below cannot overlap with a concurrent firing of the same job.
 */
@DisallowConcurrentExecution
public class CustomerOnboardJob implements Job {

    private final static Logger logger = Logger.getLogger(CustomerOnboardJob.class.getName());

    /**
     * These group and trigger names must match the ones the trigger was scheduled under, or
     * unScheduleTrigger cannot remove it.
     */
    public  static final String CUSTOMER_ONBOARD_GROUP = "instock-customer-onboard-group-1";

    public  static final String CUSTOMER_ONBOARD_JOB = "instock-customer-onboard-job";

    public  static final String CUSTOMER_ONBOARD_TRIGGER = "instock-customer-onboard-trigger-1";

    /**
     * It is static because both the static prerequisite checks and the instance method execute use
     * it.
     */
    private static DataPushDAO dao = new DataPushDAO();

    private final NotificationServiceClient notificationServiceClient = new NotificationServiceClient(StockManagementConfig.props().getProperty("notification.service.url"),
            StockManagementConfig.props()
                    .getProperty("notification.service.authtoken"));


    /**
     * Lazy delays building the client, and generating its API token, until the first send, so runs
     * that stop early never create it.
     */
    private Lazy<POSDataPushClient> posDataPushClient = Lazy.of(() -> new POSDataPushClient(
            StockManagementConfig.props().getProperty("instockserver.url"), Utils.generateApiAuthToken()));

    /**
     * Read once at class load and -1 when the property is absent.
     */
    private static long instockProductCode = Long.parseLong(StockManagementConfig.props().getProperty("instock.product.code","-1"));

    private static final CustomDataSyncRunner syncRunner = new CustomDataSyncRunner();

    /**
     * flatMap calls getMappedMainCategory only when the license check returned right, so the first
     * failing check supplies the left message; with no license the result is "Instock not
     * purchased yet!" and the category is never queried.
     */
    public static Either<String, Unit> evaluatePrerequisites()
    {
        return isInstockPurchased().flatMap(CustomerOnboardJob::getMappedMainCategory);
    }

    public static Either<String, Unit> isInstockPurchased()
    {
        // A count of zero means not purchased; any other count passes.
        return 0 == dao.getAddOnLicenseCount(instockProductCode) ? Either.left("Instock not purchased yet!") :
                Either.right(Unit.O);
    }


    /**
     * The Unit parameter only lets this method fit flatMap, and its value is ignored.
     */
    private static Either<String, Unit> getMappedMainCategory(Unit __)
    {
        Long mainCategory = dao.getMappedMainCategory();
        // DataPushDAO returns -1 when no mapped row exists, so any negative id counts as unmapped.
        return mainCategory < 0L ? Either.left("Main category not mapped yet, cannot Schedule!"):
                Either.right(Unit.O);
    }




    /**
     * Keys are collected into sets, so a key shared by a table config and a change detector is
     * counted once. interim_sale_count_sync_ts is left out, so no status is required for it.
     */
    private boolean isSyncSuccessful() {

        final Set<String> tableNameKeys = DataPushConfigs.get().stream()
                .map(c -> c.getDeltaColumnValueKey())
                .collect(Collectors.toSet());

        final Set<String> customSyncKeys = syncRunner.getSyncList().stream()
                .map(CustomDataSync::changeDetectors)
                .flatMap(Collection::stream)
                .map(cd -> cd.configKeyName())
                .filter(key -> !"interim_sale_count_sync_ts".equalsIgnoreCase(key))
                .collect(Collectors.toSet());

        final Set<String> allKeys = new HashSet<>();
        allKeys.addAll(tableNameKeys);
        allKeys.addAll(customSyncKeys);

        final List<String> pushStatusList = dao.getPushStatus(allKeys);

        final List<String> pushFailures = pushStatusList.stream().filter(s -> "FAILURE".equals(s)).collect(Collectors.toList());

        // Both conditions must hold: with 5 keys, 4 statuses fails the size check, and 5 statuses
        // with one FAILURE fails the second check.
        return pushStatusList.size() == allKeys.size() && pushFailures.size() == 0;
    }

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {

        // Without the license the job returns and keeps its trigger, so the check repeats on the
        // next firing.
        if (isInstockPurchased().isLeft())
            return;

        if(isSyncSuccessful())
        {
            // COMPLETED is sent only while sync_status reads "1". Setting it to "2" right
            // afterwards makes later firings skip the send, since this branch runs on every firing
            // until the trigger is removed.
            String currentSyncStatus = dao.getDataPushConfigValue("sync_status").get();
            if ("1".equals(currentSyncStatus))
            {
                posDataPushClient.get().sendSyncStatus(dao.getCustomerId(), "COMPLETED");

                dao.updateDataPushConfigValue("sync_status", "2");

            }
            Either<String, Unit> prerequisitesEvaluationResult = evaluatePrerequisites();


            String customerId = dao.getCustomerId();
            // The left branch reports and logs the message but keeps the trigger, so the job keeps
            // retrying until the prerequisites pass.
            prerequisitesEvaluationResult
                    .fold(errorMessage -> {
                                posDataPushClient.get().sendErrorMessage(customerId, errorMessage);
                                logger.log(Level.SEVERE, String.format("Prerequisites evaluation failed! : %s, will not invoke ABC analysis", errorMessage));
                                return Unit.O;
                            },
                            __ -> {

                                posDataPushClient.get().sendErrorMessage(customerId, "");
                                logger.log(Level.INFO, "All Prerequisites Completed");

                                // This is the only place in the job that stops future firings.
                                return unScheduleTrigger(Unit.O);
                            }
                    );
        }
        else
        {
            // Missing statuses and FAILURE statuses both lead here, and the trigger stays in
            // place.
            logger.log(Level.INFO, "Sync is in progress");
        }
    }

    /**
     * It takes and returns Unit so it can serve as the value of the fold's right branch.
     */
    private Unit unScheduleTrigger(Unit __) {
        CommonSchedulerUtil.unScheduleTrigger(CUSTOMER_ONBOARD_TRIGGER, CUSTOMER_ONBOARD_GROUP);
        return Unit.O;

    }
}
