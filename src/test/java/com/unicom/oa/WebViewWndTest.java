/*
 * Checks which address WebViewWnd loads. With no "URL" extra it loads Utility.iURL, a "./" path is
 * resolved against that address, and an empty Utility.iURL falls back to the saved "httpMain"
 * preference. A local asset page is reloaded from the app's files on return to the front. open
 * sets Utility.iURL before each build because that static value carries over between activities.
 */
package com.unicom.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.unicom.mhjy.R;
import com.unicom.oa.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebViewWndTest {
	private WebViewWnd open(String url) {
		// A fixed base makes relative results predictable. With this base, "./pushMsg/list.js"
		// replaces the last segment "index.html" and gives ".../mhjy/pushMsg/list.js".
		Utility.iURL = "http://127.0.0.1:18080/mhjy/index.html";
		Intent intent = new Intent();
		if (url != null) {
			intent.putExtra("URL", url);
		}
		return Robolectric.buildActivity(WebViewWnd.class, intent).setup().get();
	}

	@Test
	public void loadsTheServerAndCopiesTheAddressBookOnFirstRun() {
		WebViewWnd wnd = open(null);
		assertEquals("http://127.0.0.1:18080/mhjy/index.html", shadowOf(wnd.webView).getLastLoadedUrl());
		// The first run copies the address book database unidb.db into the app's database path; a
		// length above zero shows that a file with content was written.
		assertTrue(wnd.getDatabasePath("unidb.db").length() > 0);
		// The static instance field points at the activity just created.
		assertEquals(wnd, WebViewWnd.instance);
	}

	@Test
	public void resolvesARelativeUrlAgainstTheServer() {
		WebViewWnd wnd = open("./pushMsg/list.js");
		assertEquals("http://127.0.0.1:18080/mhjy/pushMsg/list.js", shadowOf(wnd.webView).getLastLoadedUrl());
		// An empty "URL" extra is treated like no extra, so the server address itself is loaded.
		assertEquals("http://127.0.0.1:18080/mhjy/index.html", open("").webView.getUrl());
	}

	@Test
	public void withoutALaunchFirstTakesTheSavedServer() {
		// Utility.iURL is emptied so the address can only come from the saved preference, here
		// ".../oa7/", against which the relative path is resolved.
		Utility.iURL = "";
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(app.getString(R.string.SETTING_INFOS), 0).edit()
				.putString("httpMain", "http://127.0.0.1:18080/oa7/").commit();
		WebViewWnd wnd = Robolectric.buildActivity(WebViewWnd.class, new Intent().putExtra("URL", "./pushMsg/list.js")).setup().get();
		assertEquals("http://127.0.0.1:18080/oa7/pushMsg/list.js", shadowOf(wnd.webView).getLastLoadedUrl());
	}

	@Test
	public void comingBackToTheFrontReloadsTheLocalMainPage() {
		ActivityController<WebViewWnd> controller = Robolectric.buildActivity(WebViewWnd.class,
				new Intent().putExtra("URL", "file:///android_asset/main.html")).setup();
		// The full pause, stop, restart, start, resume cycle brings the activity back to the
		// front. The asset page is then swapped for its copy under files/wap_html in the app's
		// data directory.
		controller.pause().stop().restart().start().resume();
		WebViewWnd wnd = controller.get();
		assertEquals("file:///data/data/com.unicom.mhjy/files/wap_html/main.html", shadowOf(wnd.webView).getLastLoadedUrl());
	}
}
