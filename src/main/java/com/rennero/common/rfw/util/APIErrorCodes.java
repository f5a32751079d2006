/*
 * Holder of the Errors enum; it cannot be instantiated. Each constant pairs a numeric code with a
 * message.
 */
package com.rennero.common.rfw.util;

/** Error answers of the report API; each renders as the JSON body written to the client. */
public final class APIErrorCodes {

	private APIErrorCodes() {
	}

	public enum Errors {
		INVALID_PARA(101, "Invalid parameter"),
		INVALID_REPORT_ID(102, "Invalid report id"),
		INVALID_REQUEST(103, "Invalid request"),
		INVALID_SAVE_SEARCH(104, "Search to save is empty"),
		ALREADY_SAVED_SEARCH(105, "Search already saved"),
		NO_RECORDS(106, "No records found");

		private final int code;
		private final String message;

		Errors(int code, String message) {
			this.code = code;
			this.message = message;
		}

		public int getCode() {
			return code;
		}

		public String getMessage() {
			return message;
		}

		@Override
		public String toString() {
			// Builds the JSON by plain concatenation, so messages must stay free of quotes and
			// backslashes. For example, NO_RECORDS renders as
			// {"status":"error","code":106,"error":"NO_RECORDS","message":"No records found"}.
			return "{\"status\":\"error\",\"code\":" + code + ",\"error\":\"" + name() + "\",\"message\":\"" + message + "\"}";
		}
	}
}
