/*
 * Callback pair for rows added to or removed from a table input.
 */
package com.rennero.raymedi.common.mfw.client;

public interface TableListener
{
	public void onRowInserted(InputRow ir);
	public void onRowDeleted(InputRow ir);
}
