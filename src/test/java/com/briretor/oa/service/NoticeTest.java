/*
 * Robolectric tests of the app's notices, read back from the notification manager by id: 1 for
 * messages, 2 for the login prompt, 3 for the APN notice. A connectivity broadcast starts
 * ApnYoungService, which shows or clears the APN notice depending on the address and network type.
 * Message notices open WebViewWnd at the message list and are silent in the night hours. The login
 * prompt can be cancelled without touching the message notice. Some tests move the default time
 * zone, so it is restored after each test.
 */
package com.briretor.oa.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.unicom.mhjy.R;
import com.unicom.oa.WebViewWnd;
import com.unicom.oa.util.Utility;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * Captured at construction and restored after each test, because noticeAt replaces the default
	 * zone.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	private void runApnService() {
		// The broadcast is only queued until the looper is idled; the recorded start must name
		// ApnYoungService and is then driven through create and startCommand directly.
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ApnYoungService.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(ApnYoungService.class, start).create().startCommand(0, 1);
	}

	@Test
	public void onA131AddressOffWifiTheApnNoticeShowsAndOnWifiItGoes() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		LinkProperties lp = new LinkProperties();
		// A 131.x address on a network that is not Wi-Fi is the case that must raise the APN
		// notice.
		lp.addLinkAddress(new LinkAddress("131.2.0.7/16"));
		shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), lp);
		// A message notice posted first lets the test check that clearing the APN notice leaves id
		// 1 in place.
		new NodeJsNoticeHelper(context, "会议通知");
		runApnService();

		Notification n = shadowOf(nm).getNotification(3);
		assertEquals(context.getString(R.string.apnTitle), shadowOf(n).getContentTitle());
		assertEquals(context.getString(R.string.apnText), shadowOf(n).getContentText());
		assertEquals(R.drawable.icon_n, n.getSmallIcon().getResId());
		// FLAG_NO_CLEAR keeps the notice from being swiped away, and tapping it opens the system
		// APN settings.
		assertTrue((n.flags & Notification.FLAG_NO_CLEAR) != 0);
		assertEquals(Settings.ACTION_APN_SETTINGS, shadowOf(n.contentIntent).getSavedIntent().getAction());

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Switching to Wi-Fi replaces the active network info, so the link properties are set
		// again before the second run.
		shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), lp);
		runApnService();
		assertNull(shadowOf(nm).getNotification(3));
		assertEquals("有新消息", shadowOf(shadowOf(nm).getNotification(1)).getContentTitle());
	}

	/** Posts a message notice at the given local hour. */
	private Notification noticeAt(int hour) {
		int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Picks the GMT offset that makes the local hour now equal hour. For example, hour 14 at
		// UTC 9 gives ((14-9)%24+24)%24 = 5; hour 22 at UTC 0 gives 22, wrapped below to -2.
		int offset = ((hour - utc) % 24 + 24) % 24;
		// Offsets above 12 become negative so the id stays within ±12, and %+03d gives a sign with
		// two digits, as GMT+05:00 or GMT-02:00.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 12 ? offset - 24 : offset)));
		new NodeJsNoticeHelper(context, "会议通知");
		return shadowOf(nm).getNotification(1);
	}

	@Test
	public void aMessageNoticeOpensTheMessageList() {
		Notification n = noticeAt(14);
		assertEquals("有新消息", shadowOf(n).getContentTitle());
		assertEquals("会议通知", shadowOf(n).getContentText());
		// A daytime notice must carry both sound and vibration; other default bits are masked off.
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE,
				n.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));

		// WebViewWnd resolves the tap intent's URL extra against this base, giving the
		// pushMsg/list.js address asserted below.
		Utility.iURL = "http://127.0.0.1:18080/mhjy/";
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		WebViewWnd wnd = Robolectric.buildActivity(WebViewWnd.class, tap).setup().get();
		assertEquals("http://127.0.0.1:18080/mhjy/pushMsg/list.js", shadowOf(wnd.webView).getLastLoadedUrl());
	}

	@Test
	public void from22To8TheNoticeIsSilent() {
		// Hours 22 and 7 fall in the quiet window, where defaults is exactly DEFAULT_LIGHTS; 21
		// and 8 lie just outside it and keep sound or vibration.
		for (int hour : new int[] {22, 7}) {
			Notification n = noticeAt(hour);
			assertEquals(Notification.DEFAULT_LIGHTS, n.defaults);
		}
		assertEquals(Notification.DEFAULT_SOUND, noticeAt(21).defaults & Notification.DEFAULT_SOUND);
		assertEquals(Notification.DEFAULT_VIBRATE, noticeAt(8).defaults & Notification.DEFAULT_VIBRATE);
	}

	@Test
	public void theLoginPromptOpensTheServerAndIsCancelledAlone() {
		new NodeJsNoticeHelper(context, "会议通知");
		// notifyLogin(false) posts the login prompt as id 2, and tapping it opens WebViewWnd at
		// iURL itself.
		NodeJsNoticeHelper.notifyLogin(context, false);
		Notification login = shadowOf(nm).getNotification(2);
		assertEquals("请点击重新登录！", shadowOf(login).getContentText());
		Utility.iURL = "http://127.0.0.1:18080/mhjy/";
		WebViewWnd wnd = Robolectric.buildActivity(WebViewWnd.class, shadowOf(login.contentIntent).getSavedIntent()).setup().get();
		assertEquals("http://127.0.0.1:18080/mhjy/", shadowOf(wnd.webView).getLastLoadedUrl());

		// notifyLogin(true) removes only id 2; the message notice's pending intent stays live and
		// still opens the list.
		NodeJsNoticeHelper.notifyLogin(context, true);
		assertNull(shadowOf(nm).getNotification(2));
		Notification message = shadowOf(nm).getNotification(1);
		assertFalse(shadowOf(message.contentIntent).isCanceled());
		wnd = Robolectric.buildActivity(WebViewWnd.class, shadowOf(message.contentIntent).getSavedIntent()).setup().get();
		assertEquals("http://127.0.0.1:18080/mhjy/pushMsg/list.js", shadowOf(wnd.webView).getLastLoadedUrl());
	}
}
