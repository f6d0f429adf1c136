package com.unicom.xfgc;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Pauses the page of an ActivityHtml while a call rings or is answered, and resumes it when idle.
 */
public class MyPhoneStateListener extends PhoneStateListener {
	private ActivityHtml activity;

	public MyPhoneStateListener(ActivityHtml activity) {
		this.activity = activity;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		if (state == TelephonyManager.CALL_STATE_IDLE) {
			activity.webView.onResume();
		} else {
			activity.webView.onPause();
		}
	}
}
