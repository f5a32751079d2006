/*
 * Holds the SMTP settings for outgoing mail and sends MIME messages with them. load reads the
 * host, port and sender address from project properties into the SetupConfig.defaultSendMailConfig
 * instance and returns that same object, so every caller of load gets and updates one shared
 * config. send builds a session from the host and port fields and addresses the message. It puts
 * the text in the first body part and each attachment in a further part, then hands the message to
 * Transport.
 */
package com.rennero.raymedi.common.util;

import java.sql.Connection;
import java.util.Map;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

/**
 * Mail server settings used to send report mails, kept in project_properties as MAIL_SMTP_HOST,
 * MAIL_SMTP_PORT and MAIL_FROM_ADDRESS.
 */
public class SendMailConfig {

    public String smtpHost = null;
    public int smtpPort = 25;
    public String userName = null;
    public String password = null;
    public String fromAddress = null;
    public boolean authRequired = false;
    public boolean sslEnabled = false;

    /** Reads the mail server settings into SetupConfig.defaultSendMailConfig; its smtpHost is null when none is set. */
    public static SendMailConfig load() throws Exception {
        SendMailConfig config = SetupConfig.defaultSendMailConfig;
        Connection con = DatabaseUtil.getConnection();
        try {
            config.smtpHost = CommonReportUtil.getNullCheckedValue(DatabaseUtil.getProjectProperty(con, "MAIL_SMTP_HOST"));
            String port = CommonReportUtil.getNullCheckedValue(DatabaseUtil.getProjectProperty(con, "MAIL_SMTP_PORT"));
            // When the checked value is null the port falls back to 25, the SMTP default; text
            // such as " 587 " is trimmed to 587, and non-numeric text makes parseInt throw
            // NumberFormatException.
            config.smtpPort = port == null ? 25 : Integer.parseInt(port.trim());
            config.fromAddress = DatabaseUtil.getProjectProperty(con, "MAIL_FROM_ADDRESS");
        } finally {
            DatabaseUtil.closeConnection(con);
        }
        return config;
    }

    /** Sends the mail (subtype "plain" or "html") to the comma-separated addresses, with the attachments (file name to content). */
    public void send(String to, String cc, String bcc, String subject, String text, String subtype,
            Map<String, byte[]> attachments) throws Exception {
        Properties props = new Properties();
        // The session properties carry only the host and the port, with the port given as a
        // string.
        props.put("mail.smtp.host", smtpHost);
        props.put("mail.smtp.port", String.valueOf(smtpPort));
        MimeMessage message = new MimeMessage(Session.getInstance(props));
        message.setFrom(new InternetAddress(fromAddress));
        // InternetAddress.parse splits the comma-separated list, so two addresses give two
        // recipients; a malformed address throws AddressException.
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
        // CC and BCC are set only when the checked value is not null, so an absent parameter
        // leaves those headers out.
        if (CommonReportUtil.getNullCheckedValue(cc) != null) {
            message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc));
        }
        if (CommonReportUtil.getNullCheckedValue(bcc) != null) {
            message.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc));
        }
        message.setSubject(subject, "UTF-8");
        MimeMultipart content = new MimeMultipart();
        MimeBodyPart body = new MimeBodyPart();
        // A null text is sent as an empty body. The subtype picks text/plain or text/html for this
        // part, and UTF-8 keeps non-ASCII characters intact.
        body.setText(text == null ? "" : text, "UTF-8", subtype);
        content.addBodyPart(body);
        // attachments must not be null; an empty map sends only the text part. Each entry becomes
        // a part named by its key.
        for (Map.Entry<String, byte[]> file : attachments.entrySet()) {
            MimeBodyPart part = new MimeBodyPart();
            // Every attachment is typed application/octet-stream, whatever its file name.
            part.setDataHandler(new DataHandler(new ByteArrayDataSource(file.getValue(), "application/octet-stream")));
            part.setFileName(file.getKey());
            content.addBodyPart(part);
        }
        message.setContent(content);
        // Transport.send connects, sends and closes in one call, and throws MessagingException
        // when the server is unreachable or rejects the message.
        Transport.send(message);
    }
}
