package com.briretor.oa.service;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The saved notice period of unread messages.
 */
public class IdbHelper {
	private static IdbHelper inst;
	private Context context;

	private IdbHelper(Context context) {
		this.context = context;
	}

	public static IdbHelper getInstance(Context context) {
		if (inst == null)
			inst = new IdbHelper(context.getApplicationContext());
		return inst;
	}

	/**
	 * In milliseconds; 0 when none is saved.
	 */
	public long getNoticePeriod() {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong("user.default.noticePeriodIm", 0);
	}
}
