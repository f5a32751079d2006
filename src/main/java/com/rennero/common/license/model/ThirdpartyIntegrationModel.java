/*
 * Holds one third-party license entry as five string fields with plain accessors. A nested STATUS
 * enum maps one-letter status codes and status words in both directions. Both lookups fall back to
 * INVALID instead of returning null.
 */
package com.rennero.common.license.model;

public class ThirdpartyIntegrationModel {
	private String skewCode;

	private String thirdPartyType;

	private String orderNo;
	
	/**
	 * Kept as text; nothing here parses it or checks that it is a number.
	 */
	private String count;
	
	private String thirdpartyLicname;

	public enum STATUS {

		/**
		 * INVALID has a null code and a null word, so both lookups skip it and reach it only as
		 * the fallback.
		 */
		ACTIVE("A", "ACTIVE"), INACTIVE("I", "INACTIVE"), INVALID(null, null);

		private String statusCode;
		private String status;

		private STATUS(String statusCode, String status) {
			this.statusCode = statusCode;
			this.status = status;
		}

		public final String getStatusCode() {
			return statusCode;
		}

		public final String getStatus() {
			return status;
		}

		public static STATUS getStatusFromCode(String code) {
			for (STATUS status : STATUS.values()) {
				if (status.getStatusCode() != null && status.getStatusCode().equalsIgnoreCase(code)) {
					return status;
				}
			}
			return STATUS.INVALID;
		}

		/**
		 * Same scan on the status word; for example, inactive gives INACTIVE.
		 */
		public static STATUS getStatusFromValue(String value) {
			for (STATUS status : STATUS.values()) {
				if (status.getStatus() != null && status.getStatus().equalsIgnoreCase(value)) {
					return status;
				}
			}
			return STATUS.INVALID;
		}
	}

	public String getSkewCode() {
		return skewCode;
	}

	public void setSkewCode(String skewCode) {
		this.skewCode = skewCode;
	}

	public String getThirdPartyType() {
		return thirdPartyType;
	}

	public void setThirdPartyType(String thirdPartyType) {
		this.thirdPartyType = thirdPartyType;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getThirdpartyLicname() {
		return thirdpartyLicname;
	}

	public void setThirdpartyLicname(String thirdpartyLicname) {
		this.thirdpartyLicname = thirdpartyLicname;
	}
}
