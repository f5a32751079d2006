/*
 * A timer that schedules itself when built and, after the given milliseconds, sets focus on the
 * widget once.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.HasFocus;

public class FocusTimer extends Timer {
	HasFocus w;
	int msec;
	public FocusTimer(HasFocus w, int msec) {
		this.w = w;
		this.msec = msec;
		schedule(msec);
	}
	public void run() {
		w.setFocus(true);
	}
}
