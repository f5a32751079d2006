package com.rennero.raymedi.common.gwt.client;

/**
 * Base of the readers the screens use (RemoteServerRead, LocalRead): a DBRead
 * that may be given the class building the queries of "external" requests.
 */
public abstract class DBReader implements DBRead {

	private ExternalQuery externalClass = null;

	public ExternalQuery getExternalClass() {
		return externalClass;
	}

	public void setExternalClass(ExternalQuery externalClass) {
		this.externalClass = externalClass;
	}
}
