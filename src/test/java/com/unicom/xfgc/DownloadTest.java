/*
 * Checks ActivityHtml's download listener. With storage mounted, it fetches the file through the
 * agent proxy on LocalServer.AGENT, saves it under xfgc on external storage and opens it as a
 * package archive; an HTTP error shows a failure toast instead. With storage removed, it only
 * shows a toast. On a page from another host, the link is handed to an outside viewer instead. The
 * agent is started before each activity is built and stopped after each test.
 */
package com.unicom.xfgc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.DownloadListener;

import com.unicom.LocalServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private final LocalServer agent;
	private final ActivityHtml activity;

	public DownloadTest() throws Exception {
		// The 404 has an empty body, which LocalServer sends with length -1, meaning no response
		// body.
		agent = new LocalServer(LocalServer.AGENT).answer("/files/app.apk", 200, "APK").answer("/files/gone.apk", 404, "");
		// Storage counts as mounted for every test; the last test switches it to removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.buildActivity(ActivityHtml.class,
				new Intent().putExtra("url", "http://127.0.0.1:18082/list.html")).setup().get();
	}

	@After
	public void stop() {
		agent.stop();
	}

	/**
	 * Fires the listener, then polls for up to about five seconds until a toast appears. Each pass
	 * sleeps so background work can finish and idles the main looper so results posted there run.
	 * It returns the next started activity, or null if none.
	 */
	private Intent download(String url) throws InterruptedException {
		DownloadListener listener = shadowOf(activity.webView).getDownloadListener();
		// The content length 3 matches the three bytes of "APK" that the agent serves.
		listener.onDownloadStart(url, "", "", "application/octet-stream", 3);
		for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void downloadsThroughTheAgentIntoXfgcAndOpensTheFile() throws Exception {
		Intent view = download("http://127.0.0.1:18082/files/app.apk");

		// The absolute URL in the request line shows the file was fetched as a proxy request to
		// the agent, not from port 18082 directly; the trailing space stands for the empty body.
		assertEquals("GET http://127.0.0.1:18082/files/app.apk ", agent.requests.get(0));
		File file = new File(Environment.getExternalStorageDirectory(), "xfgc/app.apk");
		assertEquals("APK", new String(Files.readAllBytes(file.toPath())));
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(file), view.getData());
		assertEquals("application/vnd.android.package-archive", view.getType());
	}

	@Test
	public void aServerErrorToastsAFailure() throws Exception {
		// A failed download starts nothing, so the helper returns null.
		assertEquals(null, download("http://127.0.0.1:18082/files/gone.apk"));
		assertEquals("下载失败！", ShadowToast.getTextOfLatestToast());
		assertTrue(agent.requests.get(0).contains("/files/gone.apk"));
	}

	@Test
	public void withoutStorageItToastsAndOnThePortalTheLinkOpensOutside() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With storage removed, only the start toast appears and no request reaches the agent.
		shadowOf(activity.webView).getDownloadListener().onDownloadStart("http://127.0.0.1:18082/files/app.apk", "", "", "", 3);
		assertEquals("开始下载！", ShadowToast.getTextOfLatestToast());
		assertTrue(agent.requests.isEmpty());

		ActivityHtml portal = Robolectric.buildActivity(ActivityHtml.class,
				new Intent().putExtra("url", "http://portal.example/index.html")).setup().get();
		// On a page from another host, the same listener opens the link with ACTION_VIEW instead
		// of downloading it.
		shadowOf(portal.webView).getDownloadListener().onDownloadStart("http://portal.example/doc.pdf", "", "", "", 3);
		Intent view = shadowOf(portal).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://portal.example/doc.pdf", view.getDataString());
	}
}
