/*
 * Holds the fields of a message — body, content type, customer id, routing key, title, type, a
 * show flag and extra JSON — in one mutable object. Instances come from builder(): WNSDataBuilder
 * collects values through chained methods that each return the same builder, and build() passes
 * them to the package-private constructor in declaration order. Getters and setters then read or
 * replace each field. No field is validated or given a default, so any value left unset on the
 * builder stays null.
 */
package com.rennero.raymedi.common.util;

import org.json.JSONObject;

public class WNSData{

	private String body;
	private String contentType;
	private String customerId;
	private String routingKey;
	private String title;
	private String type;

	/**
	 * A Boolean object rather than a primitive, so it stays null when never set.
	 */
	private Boolean showMsg;

	/**
	 * Stored by reference, so later changes to this JSONObject are visible through getOtherData.
	 */
	private JSONObject otherData;

	/**
	 * Package-private; outside the package, objects are made through builder(). The argument order
	 * must match the call in build().
	 */
	WNSData(String body, String contentType, String customerId,
			String routingKey, String title, String type,
			Boolean showMsg, JSONObject otherData) {

		this.body = body;
		this.contentType = contentType;
		this.customerId = customerId;
		this.routingKey = routingKey;
		this.title = title;
		this.type = type;
		this.showMsg = showMsg;
		this.otherData = otherData;
	}

	public static WNSDataBuilder builder() {

		return new WNSDataBuilder();
	}

	public String getBody() {

		return this.body;
	}

	public String getContentType() {

		return this.contentType;
	}

	public String getCustomerId() {

		return this.customerId;
	}

	public String getRoutingKey() {

		return this.routingKey;
	}

	public String getTitle() {

		return this.title;
	}

	public String getType() {

		return this.type;
	}

	public Boolean getShowMsg() {

		return this.showMsg;
	}

	public JSONObject getOtherData() {

		return this.otherData;
	}

	public void setBody(String body) {

		this.body = body;
	}

	public void setContentType(String contentType) {

		this.contentType = contentType;
	}

	public void setCustomerId(String customerId) {

		this.customerId = customerId;
	}

	public void setRoutingKey(String routingKey) {

		this.routingKey = routingKey;
	}

	public void setTitle(String title) {

		this.title = title;
	}

	public void setType(String type) {

		this.type = type;
	}

	public void setShowMsg(Boolean showMsg) {

		this.showMsg = showMsg;
	}

	public void setOtherData(JSONObject otherData) {

		this.otherData = otherData;
	}

	public static class WNSDataBuilder {

		private String body;
		private String contentType;
		private String customerId;
		private String routingKey;
		private String title;
		private String type;

		private Boolean showMsg;

		private JSONObject otherData;

		/**
		 * Package-private, so code outside the package obtains builders from WNSData.builder().
		 */
		WNSDataBuilder() {

		}

		public WNSDataBuilder body(String body) {

			this.body = body;
			return this;
		}

		public WNSDataBuilder contentType(String contentType) {

			this.contentType = contentType;
			return this;
		}

		public WNSDataBuilder customerId(String customerId) {

			this.customerId = customerId;
			return this;
		}

		public WNSDataBuilder routingKey(String routingKey) {

			this.routingKey = routingKey;
			return this;
		}

		public WNSDataBuilder title(String title) {

			this.title = title;
			return this;
		}

		public WNSDataBuilder type(String type) {

			this.type = type;
			return this;
		}

		public WNSDataBuilder showMsg(Boolean showMsg) {

			this.showMsg = showMsg;
			return this;
		}

		public WNSDataBuilder otherData(JSONObject otherData) {

			this.otherData = otherData;
			return this;
		}

		/**
		 * Each call creates a new WNSData from the builder's current values, so the builder can be
		 * reused. Later builder changes do not alter objects already built, although the same
		 * otherData object is shared.
		 */
		public WNSData build() {

			return new WNSData(this.body, this.contentType, this.customerId,
					this.routingKey, this.title, this.type, this.showMsg,
					this.otherData);
		}

		/**
		 * Lists the builder's pending values; unset fields print as "null".
		 */
		@Override
		public String toString() {

			return new StringBuilder("WNSData.WNSDataBuilder(body=").append(this.body)
					.append(", contentType=").append(this.contentType)
					.append(", customerId=").append(this.customerId)
					.append(", routingKey=").append(this.routingKey)
					.append(", title=").append(this.title)
					.append(", type=").append(this.type)
					.append(", showMsg=").append(this.showMsg)
					.append(", otherData=").append(this.otherData)
					.append(")").toString();
		}
	}
}
