package com.rennero.common.rfw.util;

/** A smart report request that could not be answered. */
public class SmartReportException extends Exception {

	private static final long serialVersionUID = 1L;

	public SmartReportException(String message) {
		super(message);
	}
}
