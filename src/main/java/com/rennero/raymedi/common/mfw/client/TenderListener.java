/*
 * Single callback that receives a result object on success.
 */
package com.rennero.raymedi.common.mfw.client;

public interface TenderListener
{
	public void onSuccess(Object obj);
}
