/*
 * Robolectric tests of the caller card. A boot broadcast must start TelphoneMangerService2. A
 * ringing number from the synced address book must add one window card with name, number, section,
 * post, unit and avatar, and going idle must remove it. An unknown number, or openShowAddr set to
 * false, must show nothing. The constructor seeds the database that every test reads, and each
 * test's local server is stopped afterwards.
 */
package com.briretor.oa.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvanor.db.DbHelper;
import com.pelvanor.db.DbHelperTest;
import com.unicom.LocalServer;
import com.unicom.mhjy.R;
import com.unicom.oa.WebViewWnd;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class CallerCardTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Scripted per test through answer(path, status, body); request(i) gives the i-th request it
	 * received.
	 */
	private final LocalServer server = new LocalServer(LocalServer.SERVER);

	public CallerCardTest() throws Exception {
		// Setting up WebViewWnd first lets it copy the bundled database, then the shared sync rows
		// load the book, so p1 with mobile 13800000001 exists in every test.
		DbHelperTest.sync(new DbHelper(Robolectric.buildActivity(WebViewWnd.class).setup().get()));
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void bootStartsTheCallerCardServiceAndNoOtherActionDoes() {
		// A user-present intent must start no service; only the boot broadcast starts the
		// caller-card service.
		new BootReceiver().onReceive(context, new Intent(Intent.ACTION_USER_PRESENT));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// sendBroadcast only queues the intent; idling the main looper delivers it to the
		// registered receiver.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TelphoneMangerService2.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	private List<View> ring(String number) {
		// The service is created before the call state changes so that it sees the ringing state;
		// each call to ring creates a fresh service.
		Robolectric.buildService(TelphoneMangerService2.class).create();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
		return cards();
	}

	/** The address cards among the windows shown. */
	private List<View> cards() {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		List<View> cards = new ArrayList<>();
		// Any window whose view tree holds R.id.showname counts as a card, so other windows on the
		// shadow window manager are ignored.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (view.findViewById(R.id.showname) != null) {
				cards.add(view);
			}
		}
		return cards;
	}

	@Test
	public void aRingingNumberOfTheBookShowsItsCardWithTheAvatarUntilIdle() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Any request under /mhjy/txpic/ gets this 4x4 PNG, so an avatar width of 4 proves the
		// picture came from the server.
		server.answer("/mhjy/txpic/", 200, png.toByteArray());

		// The dashed number still finds p1 stored as 13800000001, so dashes don't block the match.
		List<View> views = ring("138-0000-0001");
		assertEquals(1, views.size());
		View card = views.get(0);
		// p1 was synced as a name with a space in it; the card shows the stored name without it.
		assertEquals("张三", ((TextView) card.findViewById(R.id.showname)).getText().toString());
		assertEquals("13800000001", ((TextView) card.findViewById(R.id.showdh)).getText().toString());
		// The department line is the section name followed by the post name in parentheses, taken
		// from p1's sjbmid 01_02_03 and sjgwid g1.
		assertEquals("秘书科(主任)", ((TextView) card.findViewById(R.id.showbmmc)).getText().toString());
		assertEquals("联通", ((TextView) card.findViewById(R.id.showdwmc)).getText().toString());
		// The first request seen is the avatar GET for p1, keyed by the person's id.
		assertEquals("GET /mhjy/txpic/p1.jpg?size=100* ", server.request(0));
		BitmapDrawable avatar = (BitmapDrawable) ((ImageView) card.findViewById(R.id.imageView1)).getDrawable();
		assertEquals(4, avatar.getBitmap().getWidth());

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Ringing again while the card is up must not add a second card.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000001");
		assertEquals(1, cards().size());
		// Going idle must remove the card.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		assertEquals(0, cards().size());
	}

	@Test
	public void withoutAnAvatarTheCardShowsThePanel() {
		// No picture answer is scripted here, so the avatar must fall back to the panel drawable.
		ImageView img = (ImageView) ring("13800000001").get(0).findViewById(R.id.imageView1);
		assertEquals(R.drawable.panel, shadowOf(img.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void anUnknownNumberOrTheSettingOffShowsNothing() {
		// 110 matches nobody in the book, so no card appears.
		assertEquals(0, ring("110").size());
		// With openShowAddr false in the settings file, even a known number shows no card on a
		// fresh service.
		context.getSharedPreferences(context.getString(R.string.SETTING_INFOS), 0).edit().putBoolean("openShowAddr", false).commit();
		assertEquals(0, ring("13800000001").size());
	}
}
