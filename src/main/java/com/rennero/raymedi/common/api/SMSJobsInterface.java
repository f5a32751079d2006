package com.rennero.raymedi.common.api;

/**
 * A scheduled job the application starts when it comes up and stops when it goes down.
 */
public interface SMSJobsInterface {

    void startJob();

    void stopJob();
}
