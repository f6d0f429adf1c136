/*
 * Checks ActivityHtml, the screen that shows a web page. It loads the "url" extra and exposes
 * itself as "webview" and a MyJsInterface as "JSInterface" to page scripts. While it is shown, the
 * JVM proxy properties point at the agent, and onPause clears the host. The back key moves through
 * page history, the WebViewClient routes links by kind, and a phone call pauses the page. Each
 * test gets its own activity, built when the field is set.
 */
package com.unicom.xfgc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.WebViewClient;

import com.unicom.LocalServer;
import com.unicom.mhjy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ActivityHtmlTest {
	private final ActivityHtml activity = Robolectric.buildActivity(ActivityHtml.class,
			new Intent().putExtra("url", "http://127.0.0.1:18082/index.html")).setup().get();
	/**
	 * The shadow exposes the loaded URLs, the script interfaces, the back history and the
	 * WebViewClient.
	 */
	private final ShadowWebView page = shadowOf(activity.webView);

	@Test
	public void opensItsUrlWithBothScriptInterfacesBehindTheAgent() {
		assertEquals("http://127.0.0.1:18082/index.html", page.getLastLoadedUrl());
		assertEquals(activity, page.getJavascriptInterface("webview"));
		assertTrue(page.getJavascriptInterface("JSInterface") instanceof MyJsInterface);
		assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
		// While the screen runs, http.proxyHost and http.proxyPort hold Constants.agentServer and
		// Constants.agentPort; onPause sets the host to an empty string, not null.
		assertEquals(Constants.agentServer, System.getProperty("http.proxyHost"));
		assertEquals(String.valueOf(Constants.agentPort), System.getProperty("http.proxyPort"));
		activity.onPause();
		assertEquals("", System.getProperty("http.proxyHost"));
	}

	@Test
	public void theLeftButtonFinishes() {
		activity.findViewById(R.id.LeftButton).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backGoesBackWhileThePageCanElseFinishes() {
		page.setCanGoBack(true);
		// With history, back is consumed, returning true, and calls goBack once, and the activity
		// stays open.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, page.getGoBackInvocations());
		assertFalse(activity.isFinishing());

		page.setCanGoBack(false);
		// With no history left, a full down and up pair of back events finishes the activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void linksGoToThePlayerTheDialerNowhereOrThePage() throws Exception {
		// urlList is cleared so the block list comes only from this server's NoLoadUrl answer, a
		// comma-separated host list. That list is fetched while the activity is built, so the
		// server can be stopped right after.
		Constants.urlList.clear();
		LocalServer server = new LocalServer(LocalServer.SERVER).answer("/xfgc/servlet/NoLoadUrl", 200, "blocked.example,other.example");
		ActivityHtml opened = Robolectric.buildActivity(ActivityHtml.class,
				new Intent().putExtra("url", "http://127.0.0.1:18082/index.html")).setup().get();
		server.stop();
		ShadowWebView page = shadowOf(opened.webView);
		WebViewClient client = page.getWebViewClient();
		// A .flv link is taken over, returning true, and handed to an outside viewer with
		// ACTION_VIEW.
		assertTrue(client.shouldOverrideUrlLoading(opened.webView, "http://v.example/a.flv"));
		Intent view = shadowOf(opened).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://v.example/a.flv", view.getDataString());

		// A tel: link starts ACTION_CALL with the number as data.
		client.shouldOverrideUrlLoading(opened.webView, "tel:10010");
		Intent call = shadowOf(opened).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10010", call.getDataString());

		// A host matching a listed entry, here m.blocked.example against blocked.example, only
		// shows a toast: the page stays on index.html and nothing is started.
		client.shouldOverrideUrlLoading(opened.webView, "http://m.blocked.example/x.html");
		assertEquals("此链接不走定向流量，不能直接下载！", ShadowToast.getTextOfLatestToast());
		assertEquals("http://127.0.0.1:18082/index.html", page.getLastLoadedUrl());
		assertNull(shadowOf(opened).getNextStartedActivity());

		// Any other link loads in the same web view.
		client.shouldOverrideUrlLoading(opened.webView, "http://news.example/1.html");
		assertEquals("http://news.example/1.html", page.getLastLoadedUrl());
	}

	@Test
	public void aCallPausesThePageUntilIdle() {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// webView is a static field. It is replaced with a new ProgressWebView so the pause and
		// resume calls land on a clean shadow; the call listener acts on whatever the field holds
		// at that moment.
		ActivityHtml.webView = new ProgressWebView(activity, null);
		ShadowWebView fresh = shadowOf(ActivityHtml.webView);
		// Ringing pauses the page without resuming it; only a return to the idle state resumes it.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "10010");
		assertTrue(fresh.wasOnPauseCalled());
		assertFalse(fresh.wasOnResumeCalled());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		assertTrue(fresh.wasOnResumeCalled());
	}
}
