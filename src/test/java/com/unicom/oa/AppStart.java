package com.unicom.oa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.unicom.config.WndConfig;
import com.unicom.mhjy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host as the launcher does, and prints where it lands and what it loads.
 * With -Dserver=URL, that address is then saved through the config screen and the app started
 * again. Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() {
		launch("first start");
		String server = System.getProperty("server", "");
		if (!server.isEmpty()) {
			WndConfig config = Robolectric.buildActivity(WndConfig.class).setup().get();
			config.findViewById(R.id.id_config_serUrl).performClick();
			Activity settings = Robolectric.buildActivity(Settings.class, shadowOf(config).getNextStartedActivity()).setup().get();
			((EditText) settings.findViewById(R.id.url_edit)).setText(server);
			settings.findViewById(R.id.sumbitBtn).performClick();
		}
		launch("later start");
	}

	private void launch(String which) {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		WebViewWnd wnd = Robolectric.buildActivity(WebViewWnd.class, next).setup().get();
		System.out.println(which + ": " + launcher.getComponent().getShortClassName() + " -> "
				+ next.getComponent().getShortClassName() + " loads " + shadowOf(wnd.webView).getLastLoadedUrl());
	}
}
