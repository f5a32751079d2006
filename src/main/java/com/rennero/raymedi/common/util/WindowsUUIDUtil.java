/*
 * Reads the machine UUID through the Windows wmic command and decides whether a device UUID is
 * accepted, storing an accepted value in SetupConfig.deviceUUID. getUUIDFromDevice runs wmic
 * csproduct and keeps the text after the header line. checkUUID compares that value with a
 * configured one and, when they differ, asks a remote service for the UUID registered to an order
 * number.
 */
package com.rennero.raymedi.common.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class WindowsUUIDUtil {

	private static final Logger logger = Logger.getLogger("WindowsUUIDUtil class");

	public String getUUIDFromDevice() {
		Process process = null;
		// Returned unchanged when the command or the parsing fails.
		String uuid = "FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF";
		StringBuffer systemUUID = new StringBuffer();
		String line, os = "cmd";
		String cmd = "/C wmic csproduct get UUID ";
		// Feeds NUL as standard input so the command does not wait for console input.
		String nulldevice = "<NUL ";
		try {
			process = Runtime.getRuntime().exec(os + " " + cmd + " " + nulldevice);
			BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			while ((line = in.readLine()) != null) {
				systemUUID.append(line + "\n");
			}
			in.close();
			// The first output line is the column header. Cutting at the first newline and
			// trimming leaves the value: "UUID\nABC-123\n\n" gives "ABC-123". With no newline,
			// indexOf returns -1, substring throws, and the default is kept.
			uuid = systemUUID.toString().substring(systemUUID.indexOf("\n"), systemUUID.length()).trim();
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		} finally {
			systemUUID.delete(0, systemUUID.length());
		}
		return uuid;
	}

	/**
	 * Rejects when both values are empty and accepts when they are equal. Otherwise the remote
	 * UUID must equal wmicUUID when that is non-empty, and deviceUUID otherwise. Any exception,
	 * including a null argument, ends in false.
	 */
	public Boolean checkUUID(String wmicUUID, String deviceUUID, String samURL, String orderNo) {
		String samUUID = "";

		try {
			logger.log(Level.INFO, "wmicUUID : " + wmicUUID);
			logger.log(Level.INFO, "configUUID : " + deviceUUID);

			if ("".equals(wmicUUID) && "".equals(deviceUUID)) {
				logger.log(Level.INFO, "Wmic UUID & Config UUID are empty");
				return false;
			} else if (wmicUUID.equals(deviceUUID)) {
				SetupConfig.deviceUUID = deviceUUID;
				return true;
			} else {
				// samURL and orderNo are inserted into the request URL exactly as given.
				String req = String.format("%s/get_uuid_for_orderno.php?order_no=%s", samURL, orderNo);

				try {
					logger.log(Level.INFO, "Sam req URL " + req);
					String responseFromSAM = HttpUtils.getSAMHttpResponse(req);
					logger.log(Level.INFO, "Sam resp for UUID : " + responseFromSAM);
					JSONObject response = new JSONObject(responseFromSAM);
					if (response.has("uuid")) {
						samUUID = response.getString("uuid");
					}
				} catch (Exception e) {
					logger.log(Level.SEVERE, e.getMessage(), e);
					return false;
				}

				if ("".equals(samUUID)) {
					logger.log(Level.INFO, "SAM UUID is empty");
					return false;
				} else {
					if (!"".equals(wmicUUID)) {
						if (samUUID.equals(wmicUUID)) {
							SetupConfig.deviceUUID = samUUID;
							return true;
						} else {
							return false;
						}
					} else if (!"".equals(deviceUUID)) {
						if (samUUID.equals(deviceUUID)) {
							SetupConfig.deviceUUID = samUUID;
							return true;
						} else {
							return false;
						}
					} else {
						return false;
					}
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
		return false;
	}
}
