/*
 * Callback a dialog owner implements to learn the dialog closed, with one flag.
 */
package com.rennero.raymedi.common.trans.client;

public interface NotifyDialogClose {
	
	public void notifyClose(boolean param);

}
