/*
 * Builds each named job by its no-argument constructor and keeps only the jobs that started, then
 * stops those in start order; failures are logged, never thrown.
 */
package com.rennero.raymedi.common.api;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Starts the SMSJobsInterface jobs named in the context parameter smsJobs (class names separated by commas or
 * white space) when the application starts, and stops them when it stops.
 */
public class SMSJobsListener implements ServletContextListener {

    private static final Logger LOGGER = Logger.getLogger("SMSJobsListener.class");

    private final List<SMSJobsInterface> jobs = new ArrayList<>();

    @Override
    public void contextInitialized(ServletContextEvent event) {
        String names = event.getServletContext().getInitParameter("smsJobs");
        if (names == null) {
            return;
        }
        // Trimming first keeps a leading separator from yielding an empty name; an all-blank value
        // still gives one empty string, which is skipped below.
        for (String name : names.trim().split("[,\\s]+")) {
            if (name.isEmpty()) {
                continue;
            }
            try {
                SMSJobsInterface job = (SMSJobsInterface) Class.forName(name).newInstance();
                job.startJob();
                // The job is added only after startJob returns, so a job whose class, cast or
                // start fails is logged and never stopped.
                jobs.add(job);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Could not start job " + name, e);
            }
        }
    }

    @Override
    public void contextDestroyed(ServletContextEvent event) {
        for (SMSJobsInterface job : jobs) {
            // Each stop has its own try, so one failing job does not keep the rest from stopping.
            try {
                job.stopJob();
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Could not stop job " + job.getClass().getName(), e);
            }
        }
    }
}
