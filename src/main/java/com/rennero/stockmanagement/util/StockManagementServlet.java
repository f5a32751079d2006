/*
 * Servlet that, on init, schedules three repeating Quartz jobs through the shared scheduler
 * utility: POS data push, customer onboarding and task processing. It does this only when the base
 * product is supported. The POS push job is also skipped when its enable property is exactly
 * "false". Each job starts at once and then repeats forever at an interval in minutes. On destroy,
 * the same trigger names and groups are unscheduled under the same conditions, so the ids used in
 * init and destroy must stay in step.
 */
package com.rennero.stockmanagement.util;

import com.rennero.posdata.core.CustomerOnboardJob;
import com.rennero.posdata.core.DataPushDAO;
import com.rennero.posdata.core.POSDataPushJob;
import com.rennero.raymedi.common.util.CommonSchedulerUtil;
import com.rennero.stockmanagement.task.InStockTaskProcessorJob;

import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;

public class StockManagementServlet extends HttpServlet {

    private static final Logger logger = Logger.getLogger(StockManagementServlet.class.getName());

    /**
     * Public so the push trigger key is the same one used in init and destroy.
     */
    public static final String POS_DATA_PUSH_TRIGGER_1 = "pos-data-push-trigger-1";
    public static final String POS_DATA_PUSH_GROUP_1 = "pos-data-push-group-1";

    private static DataPushDAO dao = new DataPushDAO();

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);

        // Relies on StockManagementConfig already being loaded, since the checks below read its
        // properties.
        if (Utils.isBaseProductSupported()) {
            if (!"false".equalsIgnoreCase(StockManagementConfig.props().getProperty("posdatapush.enable"))) {
                initPOSDataPushJob();
            }

            // The onboarding and task jobs are scheduled whatever the data push setting is.
            initCustomerOnboardJob();

            initInStockTaskProcessorJob();
        }
    }

    private void initPOSDataPushJob() {
        // The interval is chosen in order: the database config value, then the property, then
        // "10". With no database value and the property set to "5", the job runs every 5 minutes.
        // A non-numeric value throws NumberFormatException.
        int interval = Integer.parseInt(dao.getDataPushConfigValue("config.pos_data_sync_interval").getOrElse(StockManagementConfig.props().getProperty("pos.data.push.interval.minutes", "10")));

        JobDetail jobDetail = JobBuilder.newJob(POSDataPushJob.class)
                .withIdentity("pos-data-push-job", POS_DATA_PUSH_GROUP_1)
                .build();

        // startNow fires the first run immediately, then repeats every interval minutes with no
        // end.
        Trigger trigger = TriggerBuilder.newTrigger()
                .withIdentity(POS_DATA_PUSH_TRIGGER_1, POS_DATA_PUSH_GROUP_1)
                .startNow()
                .withSchedule(SimpleScheduleBuilder.simpleSchedule()
                        .withIntervalInMinutes(interval)
                        .repeatForever())
                .build();
        try {
            CommonSchedulerUtil.scheduleJob(jobDetail, trigger);
        } catch (Exception e) {
            // A scheduling failure is rethrown as an error so the servlet fails to initialize.
            throw new ExceptionInInitializerError(e);
        }
    }

    private void initCustomerOnboardJob() {
        // Defaults to every 1 minute when the property is absent.
        int interval = Integer.parseInt(StockManagementConfig.props().getProperty("customer.onboard.check.interval.minutes", "1"));

        JobDetail jobDetail = JobBuilder.newJob(CustomerOnboardJob.class)
                .withIdentity("instock-customer-onboard-job", "instock-customer-onboard-group-1")
                .build();

        Trigger trigger = TriggerBuilder.newTrigger()
                .withIdentity("instock-customer-onboard-trigger-1", "instock-customer-onboard-group-1")
                .startNow()
                .withSchedule(SimpleScheduleBuilder.simpleSchedule()
                        .withIntervalInMinutes(interval)
                        .repeatForever())
                .build();
        try {
            CommonSchedulerUtil.scheduleJob(jobDetail, trigger);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private void initInStockTaskProcessorJob() {
        // Defaults to every 1 minute when the property is absent.
        int interval = Integer.parseInt(StockManagementConfig.props().getProperty("instock.task.check.interval.minutes", "1"));

        JobDetail jobDetail = JobBuilder.newJob(InStockTaskProcessorJob.class)
                .withIdentity("instock-task-processor-job", "instock-task-processor-group-1")
                .build();

        Trigger trigger = TriggerBuilder.newTrigger()
                .withIdentity("instock-task-processor-trigger-1", "instock-task-processor-group-1")
                .startNow()
                .withSchedule(SimpleScheduleBuilder.simpleSchedule()
                        .withIntervalInMinutes(interval)
                        .repeatForever())
                .build();
        try {
            CommonSchedulerUtil.scheduleJob(jobDetail, trigger);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Unscheduling uses the same names and groups as init; any change to an id must be made in
     * both places.
     */
    @Override
    public void destroy() {
        super.destroy();
        if (Utils.isBaseProductSupported()) {
            // Uses the same check as init, so the push trigger is only unscheduled when it could
            // have been scheduled.
            if (!"false".equalsIgnoreCase(StockManagementConfig.props().getProperty("posdatapush.enable"))) {
                CommonSchedulerUtil.unScheduleTrigger(POS_DATA_PUSH_TRIGGER_1, POS_DATA_PUSH_GROUP_1);
            }
            CommonSchedulerUtil.unScheduleTrigger("instock-customer-onboard-trigger-1", "instock-customer-onboard-group-1");
            CommonSchedulerUtil.unScheduleTrigger("instock-task-processor-trigger-1", "instock-task-processor-group-1");
        }
    }

}
