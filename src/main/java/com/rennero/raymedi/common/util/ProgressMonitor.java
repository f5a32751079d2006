package com.rennero.raymedi.common.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Follows the progress (in percent) of a patch run: PatchDB and DefaultValueUpdate add the
 * share of each finished step with a message; work announced but not yet done is pending.
 */
public class ProgressMonitor {

    private static Logger logger = Logger.getLogger("ProgressMonitor.class");

    private int progress = 0;
    private int pendingProgress = 0;

    public synchronized void addProgress(int value, String message) {
        progress = progress + value;
        if (pendingProgress > 0) {
            pendingProgress = Math.max(0, pendingProgress - value);
        }
        if (message != null && message.length() > 0) {
            logger.log(Level.INFO, "[" + progress + "%] " + message);
        }
    }

    public synchronized void addToPendingProgress(int value) {
        pendingProgress = pendingProgress + value;
    }

    public synchronized int getProgress() {
        return progress;
    }
}
