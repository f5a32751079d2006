/*
 * Builds Quartz job details and triggers and manages them on the scheduler from
 * CommonUtil.getScheduler(), which each method touching the scheduler fetches afresh. The create
 * methods only build objects; nothing runs until scheduleJob registers a job with its trigger. The
 * unschedule and validate methods catch and log every exception, while the existence checks and
 * scheduleJob let exceptions reach the caller. rescheduleSimpleTrigger chains these: it drops the
 * named trigger, stops if the job still exists, and otherwise builds and schedules a fresh
 * repeating job.
 */
package com.rennero.raymedi.common.util;

import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.matchers.GroupMatcher;

public class CommonSchedulerUtil {

    private static Logger logger =  Logger.getLogger("InitQuartzServlet.class");
    /**
     * Public and not final. rescheduleSimpleTrigger uses the literal "DEFAULT" instead, so
     * changing this field does not move its jobs.
     */
    public static String DEFAULT_GROUP = "DEFAULT";
    /**
     * jobClass is passed as a raw Class, so a class that is not a Quartz Job is not caught at
     * compile time. The detail is non-durable, JobBuilder's default.
     */
    public static JobDetail createJobDetail(String jobName, String jobGroup, Class jobClass) {

        JobDetail job = JobBuilder.newJob(jobClass).withIdentity(jobName, jobGroup).build();
        return job;
    }

    /**
     * CronScheduleBuilder.cronSchedule throws a RuntimeException for an invalid expression, so a
     * bad expression fails here, before anything is scheduled.
     */
    public static CronTrigger createCronTrigger(String triggerName, String triggerGroup,String cronExpression){
        CronTrigger trigger = TriggerBuilder.
                    newTrigger().
                    withIdentity(triggerName, triggerGroup).
                    withSchedule(CronScheduleBuilder.cronSchedule(cronExpression)).
                    build();
        return trigger;
    }

    /**
     * First fires at startTime, then every interval seconds with no end; interval 300 fires every
     * five minutes from startTime.
     */
    public static SimpleTrigger createRepeatForeverSimpleTrigger(String triggerName, String triggerGroup, Date startTime, int interval){
        SimpleTrigger trigger = TriggerBuilder.
                     newTrigger().
                     withIdentity(triggerName, triggerGroup).
                     startAt(startTime).
                     withSchedule(SimpleScheduleBuilder.simpleSchedule().withIntervalInSeconds(interval).repeatForever()).
                     build();
        return trigger;
    }

        /**
         * No schedule is set, so TriggerBuilder falls back to a simple schedule with no repeats
         * and the trigger fires once at startTime. The cast is needed because build() here is
         * typed to return Trigger.
         */
        public static SimpleTrigger createSimpleTrigger(String triggerName, String triggerGroup, Date startTime){
        SimpleTrigger trigger = (SimpleTrigger)TriggerBuilder.
                     newTrigger().
                     withIdentity(triggerName, triggerGroup).
                     startAt(startTime).
                     build();
        return trigger;
    }
        //Un schedule the trigger
        public static void unScheduleTrigger(String triggerName, String triggerGroup) {

            // Does nothing once the scheduler is shut down. Lists every trigger key in the group
            // and unschedules only exact name matches. Quartz also deletes a non-durable job left
            // with no triggers, which is what lets rescheduleSimpleTrigger find the job gone and
            // recreate it.
            try {
                Scheduler scheduler = CommonUtil.getScheduler();

                if(scheduler.isShutdown()) {
                    return;
                }

                logger.log(Level.INFO,"trying to delete the trigger name" + triggerName+ " with group " + triggerGroup);
                Set<TriggerKey> triggerKeys = scheduler.getTriggerKeys(GroupMatcher.triggerGroupEquals(triggerGroup));
                for (TriggerKey triggerKey : triggerKeys) {
                    logger.log(Level.INFO,"this trigger Key="+triggerKey + " name = "+triggerKey.getName());
                    if(triggerKey.getName().equals(triggerName)) {
                        scheduler.unscheduleJob(triggerKey);
                        logger.log(Level.INFO,"un schedule job for trigger : "+triggerKey);
                    }
                }
            } catch (Exception e) {
                logger.log(Level.INFO,"Exception",e);
            }
        }

        //Un schedule the triggers whose names start with the prefix
        public static void unScheduleTriggerStartsWith(String triggerNamePrefix, String triggerGroup) {

            // Matches by prefix within the group: prefix "rep" removes "report1" and "rep" but not
            // "xrep", and an empty prefix removes every trigger in the group.
            try {
                Scheduler scheduler = CommonUtil.getScheduler();

                if(scheduler.isShutdown()) {
                    return;
                }

                Set<TriggerKey> triggerKeys = scheduler.getTriggerKeys(GroupMatcher.triggerGroupEquals(triggerGroup));
                for (TriggerKey triggerKey : triggerKeys) {
                    if(triggerKey.getName().startsWith(triggerNamePrefix)) {
                        scheduler.unscheduleJob(triggerKey);
                        logger.log(Level.INFO,"unscheduleJob : "+triggerKey);
                    }
                }
            } catch (Exception e) {
                logger.log(Level.INFO,"Exception",e);
            }
        }

        /**
         * deleteJob removes the job together with all of its triggers, not just one.
         */
        public static void unScheduleJob(String jobName, String jobGroup) {

            try {
                Scheduler scheduler = CommonUtil.getScheduler();
                if(scheduler.isShutdown()) {
                    return;
                }
                Set<JobKey> jobKeys = scheduler.getJobKeys(GroupMatcher.jobGroupEquals(jobGroup));

                for (JobKey jobKey : jobKeys) {

                    if(jobKey.getName().equals(jobName)) {
                        scheduler.deleteJob(jobKey);
                        logger.log(Level.INFO,"un schedule Job : "+jobKey);
                    }
                }
            } catch (Exception e) {
                logger.log(Level.INFO,"Exception",e);
            }
        }

        /**
         * Removes the trigger only when Quartz reports it in the ERROR state; a missing trigger or
         * any other state leaves things unchanged.
         */
        public static void validateTrigger(String triggerName, String triggerGroup) {

         try {
             Scheduler scheduler = CommonUtil.getScheduler();

             TriggerKey tKey = new TriggerKey(triggerName,triggerGroup);
             Trigger trig = scheduler.getTrigger(tKey);
             if(trig != null) {
                 Trigger.TriggerState state = scheduler.getTriggerState(tKey);
                 if(state == Trigger.TriggerState.ERROR)  {
                     logger.log(Level.INFO,"Trigger: "+ triggerName + " is in ERROR state.  Removing the existing scheudled job ");
                     scheduler.unscheduleJob(tKey);
                 }
             }
         } catch (Exception e) {
              logger.log(Level.INFO,"Exception",e);
         }
    }

        /**
         * Looks up by exact key rather than scanning the group and, unlike the unschedule methods,
         * lets scheduler exceptions reach the caller.
         */
        public static boolean isJobExists(String jobName, String jobGroup) throws Exception {

            Scheduler scheduler = CommonUtil.getScheduler();
            JobDetail jobDetail = scheduler.getJobDetail(new JobKey(jobName, jobGroup));

            if(jobDetail != null) {
                return true;
            } else {
                return false;
            }

        }

        public static boolean isTriggerExists(String triggerName, String triggerGroup) throws Exception {
            Scheduler scheduler = CommonUtil.getScheduler();
            Trigger trigger = scheduler.getTrigger(new TriggerKey(triggerName,triggerGroup));

            if(trigger != null) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Quartz refuses with ObjectAlreadyExistsException when the job or trigger key is already
         * stored, and the exception reaches the caller.
         */
        public static void scheduleJob(JobDetail jobDetail, Trigger trigger) throws Exception  {
            CommonUtil.getScheduler().scheduleJob(jobDetail,trigger);
        }

    public static void rescheduleSimpleTrigger(String jobName, String triggerName,Class jobClass, Date startTime, int interval, HashMap<String, String> dataMap) {
        try {
        // Removing the old trigger first lets Quartz drop the old non-durable job with it, so the
        // existence check below passes and a new job is made.
        unScheduleTrigger(triggerName, "DEFAULT");
        logger.log(Level.INFO," trigger "+triggerName+" is unschedule successfully........");

        // If the job is still there, for example because another trigger keeps it, the method
        // returns without scheduling the new trigger.
        if(isJobExists(jobName, "DEFAULT")) {
            logger.log(Level.INFO, jobName + " Already exists ");
            return;
        }
        JobDetail job = createJobDetail(jobName,"DEFAULT" ,jobClass);
        // A null dataMap leaves the job's data map empty.
        if(dataMap != null) job.getJobDataMap().putAll(dataMap);

        // A null startTime makes the first firing due at once.
        if(startTime == null) {
            startTime = new Date();
        }
        scheduleJob(job,createRepeatForeverSimpleTrigger(triggerName,"DEFAULT",startTime,interval));
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception", e);
        }
    }
}
