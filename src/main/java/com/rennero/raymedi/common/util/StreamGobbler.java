package com.rennero.raymedi.common.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads a process stream on its own thread into buffer, so the process
 * never blocks on a full pipe.
 */
public class StreamGobbler extends Thread {

    private static Logger logger = Logger.getLogger("StreamGobbler.class");

    private final InputStream is;
    public final StringBuffer buffer = new StringBuffer();

    public StreamGobbler(InputStream is) {
        this.is = is;
    }

    public void run() {
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = br.readLine()) != null) {
                buffer.append(line).append(CommonUtil.nl);
            }
        } catch (Exception ex) {
            logger.log(Level.INFO, "Exception", ex);
        }
    }
}
