package com.rennero.raymedi.common.util;

import java.util.logging.Handler;
import java.util.logging.Logger;

/**
 * Shutdown hook: flushes and closes the log handlers DebugUtil installed.
 */
public class ShutdownHandler extends Thread {

    public void run() {
        Logger root = Logger.getLogger("");
        for (Handler h : root.getHandlers()) {
            try {
                h.flush();
                h.close();
            } catch (Exception ex) {
                // nothing left to log to
            }
        }
    }
}
