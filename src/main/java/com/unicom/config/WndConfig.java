/*
 * Shows the config layout and passes clicks on its server-address row to an OnSettingsClick built
 * with this activity.
 */
package com.unicom.config;

import android.app.Activity;
import android.os.Bundle;

import com.unicom.mhjy.R;

/**
 * The config screen; its server row opens Settings.
 */
public class WndConfig extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config_wndconfig);
		findViewById(R.id.id_config_serUrl).setOnClickListener(new OnSettingsClick(this));
	}
}
