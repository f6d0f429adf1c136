/*
 * Opens the Settings activity on click, using the WndConfig given to the constructor to start it.
 */
package com.unicom.config;

import android.content.Intent;
import android.view.View;

import com.unicom.oa.Settings;

class OnSettingsClick implements View.OnClickListener {
	private WndConfig context;
	public OnSettingsClick(WndConfig context) {
		this.context = context;
	}

	@Override
	public void onClick(View view) {
		context.startActivity(new Intent(context, Settings.class));
	}
}
