package com.rennero.raymedi.common.gwt.client;

/**
 * Hooks run around the setting of destination widgets in GenericAjaxData.
 */
public interface IPrePostNotificationInterface {
	
	/**
	 * code to be executed before the destination widgets are set
	 */
	public void preFunction(); 
	
	/**
	 * code to be executed afterwards
	 */
	public void postFunction(); 

}
