package com.rennero.raymedi.webreporter.auth.util;

import java.util.Date;

import org.joda.time.LocalDate;

public class AuthServiceUtil {

    private AuthServiceUtil() {
    }

    /**
     * A licence without an expiry date counts as expired; otherwise it is valid up to and
     * including its expiry day.
     */
    public static boolean isExpired(Date expiryDate) {
        if (expiryDate == null) {
            return true;
        }
        return LocalDate.fromDateFields(expiryDate).isBefore(LocalDate.now());
    }
}
