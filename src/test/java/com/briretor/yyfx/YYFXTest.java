/*
 * Robolectric tests of YYFX.mdm usage counting in the portal's settings file. Counts for a key
 * build up in key_cs while curtime equals today. When curtime holds another day, the next call
 * records the count in yyfxmx, posts the records for yhid to /ict/yyfx.do and sets curtime to
 * today. A 200 reply clears the records and restarts the counts, and a failed reply keeps both.
 * Stored records also survive an emptied in-memory map.
 */
package com.briretor.yyfx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.unicom.LocalServer;
import com.unicom.mhjy.R;
import com.unicom.oa.WebViewWnd;
import com.unicom.oa.util.TimeUtil;

import java.net.URLDecoder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class YYFXTest {
	private final LocalServer server = new LocalServer(LocalServer.SERVER);
	/**
	 * The activity supplies the settings file YYFX reads, and the constructor stores yhid u1
	 * before any counting.
	 */
	private final WebViewWnd wnd = Robolectric.buildActivity(WebViewWnd.class).setup().get();
	private final SharedPreferences settings = wnd.getSharedPreferences(wnd.getString(R.string.SETTING_INFOS), 0);

	public YYFXTest() throws Exception {
		settings.edit().putString("yhid", "u1").commit();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Counts "c" twice today, then once more after the day changed, which uploads the records. */
	private String countAndUpload(Context context) throws Exception {
		// curtime set to today makes the first two calls count only, leaving c_cs at 2.
		settings.edit().putString("curtime", TimeUtil.getCurrentDateNormal()).commit();
		YYFX.mdm(context, "c");
		YYFX.mdm(context, "c");
		assertEquals(2, settings.getInt("c_cs", 0));
		// An old curtime makes the next call treat the day as changed: it records, uploads and
		// resets curtime to today.
		settings.edit().putString("curtime", "2000-01-01").commit();
		YYFX.mdm(context, "c");
		assertEquals(TimeUtil.getCurrentDateNormal(), settings.getString("curtime", ""));
		// The captured request is URL-decoded so the param value can be matched as plain text.
		String post = URLDecoder.decode(server.request(0), "UTF-8");
		// The reply's handler logs under "mdm" once it has run to its end.
		for (int i = 0; i < 100 && ShadowLog.getLogsForTag("mdm").isEmpty(); i++) {
			// 100 tries at 50 ms wait at most about 5 seconds for the reply handler before
			// returning anyway.
			Thread.sleep(50);
		}
		return post;
	}

	@Test
	public void aDayChangeUploadsTheRecordsAndASuccessRestartsTheCounts() throws Exception {
		server.answer("/ict/yyfx.do", 200, "ok");
		String post = countAndUpload(wnd);

		assertTrue(post, post.startsWith("POST /ict/yyfx.do?method=YyfxOptmx param="));
		assertTrue(post, post.contains("{'yhid':'u1','ver':'1.0','ptid':'mhjy','mx':\"["));
		// optcs 3 is the two same-day counts plus the one made on the day change.
		assertTrue(post, post.contains("{'cpid':'c','optlx':'c','optcs':'3','rq':'" + TimeUtil.getCurrentDateNormal() + "'},"));
		// A 200 reply empties yyfxmx to "", and the next c call restarts c_cs at 1.
		assertEquals("", settings.getString("yyfxmx", null));
		YYFX.mdm(wnd, "c");
		assertEquals(1, settings.getInt("c_cs", 0));
		YYFX.mdm(wnd, "a");
		// A record for key a carries cpid mhjy, while the record for c carries cpid c.
		assertTrue(settings.getString("yyfxmx", ""), settings.getString("yyfxmx", "").contains("{'cpid':'mhjy','optlx':'a','optcs':'1'"));
	}

	@Test
	public void aFailedUploadKeepsTheRecords() throws Exception {
		server.answer("/ict/yyfx.do", 500, "");
		countAndUpload(wnd);
		// The extra wait lets the failure path finish, so the records are shown to still hold
		// optcs 3 and the count keeps rising to 4.
		Thread.sleep(500);
		assertTrue(settings.getString("yyfxmx", "").contains("'optcs':'3'"));
		YYFX.mdm(wnd, "c");
		assertEquals(4, settings.getInt("c_cs", 0));
	}

	@Test
	public void aRestartKeepsTheStoredRecords() throws Exception {
		java.lang.reflect.Field map = YYFX.class.getDeclaredField("map");
		map.setAccessible(true);
		// Emptying the private static map by reflection acts like a fresh process; the records
		// stored in yyfxmx must survive it.
		map.set(null, new java.util.HashMap());
		settings.edit().putString("curtime", TimeUtil.getCurrentDateNormal()).putString("yyfxmx", "{'cpid':'x','optlx':'x','optcs':'5','rq':'2026-12-16'},").commit();
		YYFX.mdm(wnd, "c");
		String mx = settings.getString("yyfxmx", "");
		assertTrue(mx, mx.contains("'optlx':'c','optcs':'1'") && mx.contains("'optlx':'x','optcs':'5'"));
		YYFX.mdm(wnd, "x");
		// Counting x again updates its existing record instead of adding one, so yyfxmx still
		// splits into two records on "},".
		assertEquals(2, settings.getString("yyfxmx", "").split("\\},").length);
	}

	@Test
	public void md5IsLowercaseHex() throws Exception {
		// The well-known MD5 test vector for abc, in lowercase hex.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", YYFX.hexString(YYFX.eccrypt("abc")));
	}
}
