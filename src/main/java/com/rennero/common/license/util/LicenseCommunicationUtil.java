package com.rennero.common.license.util;

import com.rennero.common.license.model.License;
import com.rennero.common.license.model.LicenseConstants;
import com.rennero.common.license.model.LicenseResponse;
import com.rennero.raymedi.common.util.CommonDebugLogManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The calls to SAM, the vendor's licence server: the licence request (activation, update, periodic check) to
 * LicenseConstants.SAM_URL and the product addons request to LicenseConstants.SAM_ADDON_ACTIVATION_URL. SAM answers
 * with an encoded message which LicenseEncryptionUtil decodes.
 */
public final class LicenseCommunicationUtil {

    private static final Logger LOGGER = Logger.getLogger("LicenseCommunicationUtil.class");

    private static final int TIMEOUT_MILLIS = 60000;

    private LicenseCommunicationUtil() {
    }

    /**
     * Posts the licence request XML to SAM and decodes the reply.
     *
     * @param xmlRequest request built by LicenseUtil.generateXML
     * @return the response, status SUCCESS with the licence XML, FAIL when SAM refuses or the reply cannot be decoded,
     *         EXCEPTION when SAM cannot be reached
     */
    public static LicenseResponse updateLicenseInfoFromSAM(String xmlRequest) {
        LicenseResponse licenseResponse;
        try {
            if (CommonDebugLogManager.license_debug) {
                LOGGER.log(Level.INFO, "License request to SAM " + LicenseConstants.SAM_URL + ": " + xmlRequest);
            }
            String[] reply = post(LicenseConstants.SAM_URL, "xml=" + URLEncoder.encode(xmlRequest, "UTF-8"));

            if ("200".equals(reply[0])) {
                licenseResponse = LicenseEncryptionUtil.decodeLicenseMessage(reply[1], null);
            } else {
                licenseResponse = new LicenseResponse();
                licenseResponse.setStatus(LicenseConstants.FAIL);
                licenseResponse.setErrorMessage("License server refused the request.");
                licenseResponse.setDetailErrorMessage("HTTP " + reply[0] + " from SAM: { " + reply[1] + " }");
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while contacting SAM ", e);
            licenseResponse = new LicenseResponse();
            licenseResponse.setStatus(LicenseConstants.EXCEPTION);
            licenseResponse.setErrorMessage("Unable to reach the license server.");
            licenseResponse.setDetailErrorMessage(String.valueOf(e));
        }
        LOGGER.log(Level.INFO, "License response from SAM: " + licenseResponse);
        return licenseResponse;
    }

    /**
     * Fetches the addons purchased for the licensed product.
     *
     * @param license the product licence
     * @return the decoded addons response, null when SAM does not answer with addons
     * @throws Exception if the request cannot be made or the reply cannot be decoded
     */
    public static LicenseResponse getProductAddons(License license) throws Exception {
        if (license == null) {
            return null;
        }
        String request = "order_no=" + URLEncoder.encode(license.getOrderNo(), "UTF-8") + "&product_fcode="
                + URLEncoder.encode(license.getProductFCode(), "UTF-8");
        String[] reply = post(LicenseConstants.SAM_ADDON_ACTIVATION_URL, request);

        if (!"200".equals(reply[0]) || reply[1].trim().isEmpty()) {
            LOGGER.log(Level.SEVERE, "Fetching addons from SAM failed, HTTP " + reply[0] + ": " + reply[1]);
            return null;
        }
        return LicenseEncryptionUtil.decodeAddonMessage(reply[1].trim(), null);
    }

    /**
     * @return HTTP status code and body of the reply
     */
    private static String[] post(String url, String formBody) throws Exception {
        if (url == null || url.isEmpty()) {
            throw new IllegalStateException("License server URL is not set");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(formBody.getBytes("UTF-8"));
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0;) {
                        body.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
            }
            return new String[] { String.valueOf(code), body.toString("UTF-8") };
        } finally {
            connection.disconnect();
        }
    }
}
