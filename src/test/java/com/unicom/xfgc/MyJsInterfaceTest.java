/*
 * Checks MyJsInterface's script calls against a LocalServer on the service port. startVideo posts
 * to VideoParse and plays its answer, and playVideo asks PlayUrl.do and plays the "agent" field of
 * the JSON answer. error reports to AudioPlay and finishes the page unless the answer is "00000",
 * playBSTVideo plays only URLs on the server, and getVideoUrl fetches through the agent proxy.
 * Playback is checked as a started VideoViewBuffer carrying the address in its "vidioPath" extra.
 */
package com.unicom.xfgc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import com.unicom.LocalServer;
import com.unicom.mhjy.R;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyJsInterfaceTest {
	/**
	 * Not final, because the playVideo test stops this server and starts a replacement on the same
	 * port.
	 */
	private LocalServer server;
	private final ActivityHtml activity;
	private final MyJsInterface js;

	public MyJsInterfaceTest() throws Exception {
		server = new LocalServer(LocalServer.SERVER)
				.answer("/xfgc/VideoParse", 200, "http://127.0.0.1:18080/play/v1.mp4")
				.answer("/frsm/PlayUrl.do", 200, "{\"agent\":\"http://127.0.0.1:18080/agent/v7.mp4\"}")
				.answer("/xfgc/AudioPlay", 200, "00000");
		activity = Robolectric.buildActivity(ActivityHtml.class,
				new Intent().putExtra("url", "http://127.0.0.1:18082/video.html")).setup().get();
		js = new MyJsInterface(activity);
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Takes the next started activity and requires it to be VideoViewBuffer before returning its
	 * intent.
	 */
	private Intent nextVideo() {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoViewBuffer.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void startVideoAsksVideoParseAndPlaysTheServersUrl() throws Exception {
		// Before startVideo runs, the shadow ActivityManager is given a single task whose top
		// activity is ActivityHtml, and currUrl is set to a page address.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(activity, ActivityHtml.class);
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
		ActivityHtml.currUrl = "http://api.example/video?id=1";

		js.startVideo(0, "c=1");

		String post = server.request(0);
		// The body carries the cookie form-encoded, so "c=1" arrives as "cookie=c%3D1".
		assertTrue(post, post.startsWith("POST /xfgc/VideoParse ") && post.contains("cookie=c%3D1"));
		Intent play = nextVideo();
		assertEquals("http://127.0.0.1:18080/play/v1.mp4", play.getStringExtra("vidioPath"));

		// Building VideoViewBuffer from the same intent shows that the "vidioPath" extra becomes
		// the VideoView's path.
		VideoViewBuffer buffer = Robolectric.buildActivity(VideoViewBuffer.class, play).setup().get();
		VideoView view = (VideoView) buffer.findViewById(R.id.buffer);
		assertEquals("http://127.0.0.1:18080/play/v1.mp4", shadowOf(view).getVideoPath());
	}

	/**
	 * Waits until the server has seen the given number of requests. It then idles the main looper
	 * for up to about five seconds until an activity is started or a toast is shown, since the
	 * answer is handled through that looper.
	 */
	private void waitForMainLooper(int requests) throws InterruptedException {
		server.request(requests - 1);
		for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null
				&& ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void playVideoPlaysTheAgentOfPlayUrlAndToastsAnEmptyAnswer() throws Exception {
		js.playVideo("7");
		waitForMainLooper(1);
		// The id goes in the query as action=getPlayUrl&id=7; the trailing space stands for the
		// empty body of a GET.
		assertEquals("GET /frsm/PlayUrl.do?action=getPlayUrl&id=7 ", server.requests.get(0));
		assertEquals("http://127.0.0.1:18080/agent/v7.mp4", nextVideo().getStringExtra("vidioPath"));

		server.stop();
		// The replacement answers 200 with an empty body, which counts as no address: a failure
		// toast, and no player started.
		server = new LocalServer(LocalServer.SERVER).answer("/frsm/PlayUrl.do", 200, "");
		js.playVideo("8");
		waitForMainLooper(1);
		assertEquals("视频地址获取失败！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void errorFinishesThePageUnlessAudioPlayAnswers00000() throws Exception {
		js.error("a.mp3", "kugou");
		// The query carries type=2, the site as webSit and the file as audioSrc; the "00000"
		// answer keeps the page open.
		assertTrue(server.request(0).startsWith("GET /xfgc/AudioPlay?type=2&webSit=kugou&audioSrc=a.mp3"));
		assertFalse(activity.isFinishing());

		server.stop();
		// With the server stopped, the request fails, and this is handled like any answer other
		// than "00000", so the page finishes.
		js.error("a.mp3", "kugou");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void playBstVideoPlaysOnlyTheServersUrls() {
		js.playBSTVideo("http://127.0.0.1:18080/bst/1.mp4");
		assertEquals("http://127.0.0.1:18080/bst/1.mp4", nextVideo().getStringExtra("vidioPath"));
		js.playBSTVideo("http://other.example/1.mp4");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void getVideoUrlGoesThroughTheAgent() throws Exception {
		// The context "/" matches every path, so the agent answers any proxied URL with
		// "real-url".
		LocalServer agent = new LocalServer(LocalServer.AGENT).answer("/", 200, "real-url");
		try {
			assertEquals("real-url", MyJsInterface.getVideoUrl("http://127.0.0.1:18082/v?id=3"));
			// The absolute URL in the request line shows the fetch went through the agent as a
			// proxy request.
			assertEquals("GET http://127.0.0.1:18082/v?id=3 ", agent.requests.get(0));
		} finally {
			agent.stop();
		}
	}
}
