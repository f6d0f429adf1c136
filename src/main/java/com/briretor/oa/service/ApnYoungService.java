package com.briretor.oa.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Shows or clears the APN notice on each start.
 */
public class ApnYoungService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new ApnYoungNoticeHelper(this);
		return START_NOT_STICKY;
	}
}
