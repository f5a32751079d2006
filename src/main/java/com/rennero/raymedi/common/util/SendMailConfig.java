package com.rennero.raymedi.common.util;

/**
 * Mail server settings used to send report mails.
 */
public class SendMailConfig {

    public String smtpHost = null;
    public int smtpPort = 25;
    public String userName = null;
    public String password = null;
    public String fromAddress = null;
    public boolean authRequired = false;
    public boolean sslEnabled = false;
}
