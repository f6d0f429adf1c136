/*
 * Checks MainActivity's start-up. When no "httpMain" address is saved, it stores R.string.url
 * there and in Utility.iURL; a saved address is kept as is. It then starts ApnYoungService, starts
 * WebViewWnd and finishes itself.
 */
package com.unicom.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.briretor.oa.service.ApnYoungService;
import com.unicom.mhjy.R;
import com.unicom.oa.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Uses the same preferences file the app reads, named by R.string.SETTING_INFOS; mode 0 is the
	 * private mode.
	 */
	private SharedPreferences settings() {
		return context.getSharedPreferences(context.getString(R.string.SETTING_INFOS), 0);
	}

	@Test
	public void firstLaunchSavesTheDefaultServerStartsTheApnServiceAndOpensTheMainWindow() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		String url = context.getString(R.string.url);
		assertEquals(url, settings().getString("httpMain", null));
		assertEquals(url, Utility.iURL);
		// The service is started before the window, and both are read from the shadow's queues of
		// started components.
		assertEquals(ApnYoungService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewWnd.class.getName(), next.getComponent().getClassName());
		// MainActivity finishes right after handing off, so only WebViewWnd stays open.
		assertTrue(main.isFinishing());
	}

	@Test
	public void aSavedServerIsKept() {
		// The address is committed before the activity is built, so onCreate finds it and must not
		// replace it with the default.
		settings().edit().putString("httpMain", "http://127.0.0.1:18080/saved/").commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("http://127.0.0.1:18080/saved/", Utility.iURL);
		assertEquals("http://127.0.0.1:18080/saved/", settings().getString("httpMain", null));
	}
}
