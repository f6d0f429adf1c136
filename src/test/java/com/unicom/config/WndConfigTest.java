/*
 * Drives the config screen's server row through to Settings and then to a fresh launch. It checks
 * that the address submitted there is stored under "httpMain" in the SETTING_INFOS preferences,
 * copied into Utility.iURL, and loaded by WebViewWnd on the next start. openSettings and launch
 * build each activity from the intent that the one before it started, so extras pass along the
 * chain as they would on a device.
 */
package com.unicom.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.unicom.mhjy.R;
import com.unicom.oa.MainActivity;
import com.unicom.oa.Settings;
import com.unicom.oa.WebViewWnd;
import com.unicom.oa.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WndConfigTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.SETTING_INFOS), 0);

	/**
	 * Clicking the server row must start Settings; that exact intent is then used to build
	 * Settings, so the screen sees whatever extras WndConfig put on it.
	 */
	private Settings openSettings() {
		WndConfig config = Robolectric.buildActivity(WndConfig.class).setup().get();
		config.findViewById(R.id.id_config_serUrl).performClick();
		Intent intent = shadowOf(config).getNextStartedActivity();
		assertEquals(Settings.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(Settings.class, intent).setup().get();
	}

	/**
	 * Runs the start chain: MainActivity starts WebViewWnd, which is built from that intent, and
	 * the URL its web view last loaded is returned.
	 */
	private String launch() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebViewWnd wnd = Robolectric.buildActivity(WebViewWnd.class, shadowOf(main).getNextStartedActivity()).setup().get();
		return shadowOf(wnd.webView).getLastLoadedUrl();
	}

	@Test
	public void theServerRowEditsTheAddressThatTheNextLaunchLoads() {
		// The address is committed before Settings opens so the edit box can be checked to show
		// the saved value.
		prefs.edit().putString("httpMain", "http://127.0.0.1:18080/old/").commit();
		Settings settings = openSettings();
		EditText edit = (EditText) settings.findViewById(R.id.url_edit);
		assertEquals("http://127.0.0.1:18080/old/", edit.getText().toString());

		edit.setText("http://127.0.0.1:18080/new/");
		settings.findViewById(R.id.sumbitBtn).performClick();
		assertTrue(settings.isFinishing());
		// Submitting updates Utility.iURL straight away as well as the preference, and the next
		// launch loads the new address.
		assertEquals("http://127.0.0.1:18080/new/", Utility.iURL);
		assertEquals("http://127.0.0.1:18080/new/", launch());
	}

	@Test
	public void anEmptyAddressIsResetByTheNextLaunch() {
		// An empty address is stored as an empty string rather than removed, as the next assertion
		// shows.
		Settings settings = openSettings();
		((EditText) settings.findViewById(R.id.url_edit)).setText("");
		settings.findViewById(R.id.sumbitBtn).performClick();
		assertEquals("", prefs.getString("httpMain", null));
		// On the next launch an empty saved address counts as no address, so R.string.url is
		// loaded and written back over the empty value.
		assertEquals(context.getString(R.string.url), launch());
		assertEquals(context.getString(R.string.url), prefs.getString("httpMain", null));
	}
}
