/*
 * Checks ActivityHtml's token flow for a page on another host. While the activity is built, it
 * asks AccessToken for a token and stores epgip, epgport, refresh_token and heartbit_interval in
 * the SETTING_INFOS preferences. getValidateData passes the token, IP and port to the page through
 * a javascript: URL. setVideoUrl posts cid, token and port to PlayURL and plays the "url" it gets
 * back.
 */
package com.unicom.xfgc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.unicom.LocalServer;
import com.unicom.mhjy.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TokenTest {
	private final LocalServer server;

	public TokenTest() throws Exception {
		// AccessToken answers with the four values the activity stores, and PlayURL answers with
		// the stream address to play.
		server = new LocalServer(LocalServer.SERVER)
				.answer("/huawei/xfgc/huawei/AccessToken", 200,
						"{\"epgip\":\"127.0.0.1\",\"epgport\":\"33200\",\"refresh_token\":\"tok1\",\"heartbit_interval\":\"900\"}")
				.answer("/huawei/servlet/PlayURL", 200, "{\"url\":\"http://127.0.0.1:18080/live/c1.m3u8\"}");
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void storesTheTokenHandsItToThePageAndPlaysTheUrlThatPlayUrlGives() throws Exception {
		ActivityHtml activity = Robolectric.buildActivity(ActivityHtml.class,
				new Intent().putExtra("url", "http://203.0.113.11/epg/index.html")).setup().get();

		// The token request is made while the activity is built, so request(0) waits for it; the
		// query starts with the device id.
		assertTrue(server.request(0).startsWith("GET /huawei/xfgc/huawei/AccessToken?deviceid="));
		SharedPreferences data = activity.getSharedPreferences(activity.getString(R.string.SETTING_INFOS), 0);
		assertEquals("127.0.0.1", data.getString("epgip", null));
		assertEquals("33200", data.getString("epgport", null));
		assertEquals("tok1", data.getString("refresh_token", null));
		assertEquals("900", data.getString("heartbit_interval", null));

		activity.getValidateData();
		// The javascript: load is posted to the main looper and only appears after it idles.
		shadowOf(Looper.getMainLooper()).idle();
		// The values are passed in the order token, IP, port, taken from the stored preferences.
		assertEquals("javascript:setValidateData('tok1','127.0.0.1','33200')", shadowOf(activity.webView).getLastLoadedUrl());

		activity.setVideoUrl("{\"cid\":\"c1\"}");
		// request(1) waits for the second request, since the token request was the first.
		String post = server.request(1);
		assertTrue(post, post.startsWith("POST /huawei/servlet/PlayURL "));
		// The JSON cid is sent as a form field together with the stored token and port.
		assertTrue(post, post.contains("cid=c1") && post.contains("token=tok1") && post.contains("port=33200"));
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoViewBuffer.class.getName(), play.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18080/live/c1.m3u8", play.getStringExtra("vidioPath"));
	}
}
