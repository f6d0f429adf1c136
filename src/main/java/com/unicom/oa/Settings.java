/*
 * Shows the saved httpMain address in an edit box. On submit it trims the text and stores it in
 * two places: Utility.iURL for the running process, and httpMain in the private settings file. It
 * then closes the screen.
 */
package com.unicom.oa;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.unicom.mhjy.R;
import com.unicom.oa.util.Utility;

/**
 * Edits the server address, httpMain.
 */
public class Settings extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		final SharedPreferences settings = getSharedPreferences(getString(R.string.SETTING_INFOS), MODE_PRIVATE);
		final EditText urlEdit = findViewById(R.id.url_edit);
		urlEdit.setText(settings.getString("httpMain", ""));
		findViewById(R.id.sumbitBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utility.iURL = urlEdit.getText().toString().trim();
				// commit writes synchronously, so the new address is saved before the screen
				// finishes; a blank entry is saved as "".
				settings.edit().putString("httpMain", Utility.iURL).commit();
				finish();
			}
		});
	}
}
