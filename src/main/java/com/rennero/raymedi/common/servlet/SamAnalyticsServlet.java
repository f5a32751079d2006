/*
 * Quartz job that calls SamAnalyticsUtil.doUpdate. A static lock is shared by every instance, so
 * when a trigger fires while a run is still active, the new run logs and returns instead of
 * overlapping.
 */
package com.rennero.raymedi.common.servlet;

import com.rennero.raymedi.common.util.SamAnalyticsUtil;

import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class SamAnalyticsServlet implements Job {

    private static final Logger logger =  Logger.getLogger("SamAnalyticsServlet.class");
    private static ReentrantLock runLock = new ReentrantLock();

    public void execute(JobExecutionContext context) throws JobExecutionException {
        // isLocked() is true while any thread holds the lock, so a concurrent run is skipped
        // rather than waited for.
        if (runLock.isLocked()) {
            logger.log(Level.INFO,"**********************Sam Analytics Post Job still running*************");
            return;
        }
        try {
            runLock.lock();
            logger.log(Level.INFO,"*************Sam Analytics Post Job is Called***************");
            SamAnalyticsUtil.doUpdate();
        } catch (Exception e) {
            logger.log(Level.SEVERE,"Unexpected Exception :: ", e);
        } finally {
            // Unlocking in finally means a failed doUpdate cannot leave the lock held, which would
            // make every later firing skip.
            runLock.unlock();
        }

    }
}
