/*
 * Robolectric tests of DbHelper against the database that WebViewWnd copies on setup. The static
 * sync loads six rows through upDbAddress_new: a unit, an office, a section, one post and two
 * people. CallerCardTest reuses the same sync. The tests cover single-row updates, the sync time
 * and version, personal details, clearing, tree browsing, search by pinyin, name, short number or
 * phone digits, and groups whose ids are kept as a comma list in each person's qzid.
 */
package com.pelvanor.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.unicom.oa.WebViewWnd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {
	// WebViewWnd copies unidb.db from the assets on its first run.
	private final WebViewWnd wnd = Robolectric.buildActivity(WebViewWnd.class).setup().get();
	/**
	 * Each test gets a fresh activity and helper over the copied database.
	 */
	private final DbHelper db = new DbHelper(wnd);

	/**
	 * Builds one sync record. guid and id share the value, and every row has post g1, state 1,
	 * order 1 and the same unit name; in sync, lx_dm is 201 for departments, 202 for the post and
	 * 204 for people.
	 */
	private static Map<String, Object> row(String guid, int lxdm, String mc, String sjbmid, String py, String mobile) {
		Map<String, Object> m = new HashMap<>();
		m.put("guid", guid);
		m.put("id", guid);
		m.put("lx_dm", lxdm);
		m.put("mc", mc);
		m.put("sjbmid", sjbmid);
		m.put("sjgwid", "g1");
		m.put("py", py);
		m.put("mobile", mobile);
		m.put("zt_dm", 1);
		m.put("xh", "1");
		m.put("dwmc", "联通");
		return m;
	}

	private void sync() {
		sync(db);
	}

	/** A unit 01 with office 01_02 and its section 01_02_03, a post g1, and two people. */
	public static void sync(DbHelper db) {
		// Rows link to their parent through sjbmid: 01 under 0, 01_02 under 01, 01_02_03 under
		// 01_02, with p1 in the section and p2 directly under 01 with short number 6002.
		List<Map<String, Object>> rows = new ArrayList<>();
		rows.add(row("01", 201, "总部", "0", "zb", null));
		rows.add(row("01_02", 201, "办公室", "01", "bgs", null));
		rows.add(row("01_02_03", 201, "秘书科", "01_02", "msk", null));
		rows.add(row("g1", 202, "主任", "01", "zr", null));
		rows.add(row("p1", 204, "张 三", "01_02_03", "zhang san", "13800000001"));
		Map<String, Object> p2 = row("p2", 204, "李四", "01", "lisi", "13900000002");
		p2.put("duanhao", "6002");
		rows.add(p2);
		db.upDbAddress_new(rows);
	}

	private static Object first(List list, String key) {
		return ((Map) list.get(0)).get(key);
	}

	@Test
	public void syncLoadsUpdatesAndClearsTheBook() {
		Map<String, Object> bad = row("p9", 204, "王九", "01", "wangjiu", null);
		bad.put("xh", "x");
		// A row whose xh is not numeric goes first; the full sync after it must still load, giving
		// p1's name without its space.
		db.upDbAddress_new(List.of(bad));
		sync();
		assertEquals("张三", first(db.queryAddress_sjbmmc("p1"), "mc"));

		Map<String, Object> p1 = row("p1", 204, "张三", "01_02_03", "zhangsan", "13800000009");
		// With an existing guid upDbAddress updates p1's mobile; with a new guid it adds p3.
		db.upDbAddress(p1);
		db.upDbAddress(row("p3", 204, "王五", "01", "wangwu", "13700000003"));
		assertEquals("13800000009", first(db.getAddressInfo("p1"), "mobile"));
		assertEquals("王五", first(db.queryAddress_sjbmmc("p3"), "mc"));

		// The sync time and version stored here are read back by getDbuptime and getDbpreid.
		db.upDbManage("2026-12-16 10:00:00");
		db.upDbManage_yh("v9");
		assertEquals("2026-12-16 10:00:00", db.getDbuptime());
		assertEquals("v9", db.getDbpreid());

		// updateGrxx takes an &-joined key=value string, and an empty value such as phone= is
		// stored as "".
		assertTrue(db.updateGrxx("p1", "email=z@example.com&duanhao=6001&mobile=13800000001&phone="));
		Map info = (Map) db.getAddressInfo("p1").get(0);
		assertEquals("z@example.com", info.get("email"));
		assertEquals("", info.get("phone"));

		db.executeSql("delete from t_address where lxdm='202'");
		// clearAddress must leave t_address empty even after a raw delete has run through
		// executeSql.
		db.clearAddress();
		Cursor c = db.rawQuery("select count(*) from t_address", null);
		c.moveToFirst();
		assertEquals(0, c.getInt(0));
		c.close();
	}

	@Test
	public void browsesTheTree() {
		sync();
		// Under 01, which holds both people and departments, list_lb is bmry. The list holds p2
		// first with the post name in bz, then an entry with empty mc, then the office with head
		// count (1人) and the mobile 13800000001 of its one person.
		Map zm = db.getAddress_zm("01");
		assertEquals("bmry", zm.get("list_lb"));
		List list = (List) zm.get("list");
		assertEquals(3, list.size());
		assertEquals("李四", first(list, "mc"));
		assertEquals("主任", first(list, "bz"));
		assertEquals("", ((Map) list.get(1)).get("mc"));
		assertEquals("办公室", ((Map) list.get(2)).get("mc"));
		assertEquals("(1人)", ((Map) list.get(2)).get("rs"));
		assertEquals("13800000001", ((Map) list.get(2)).get("mobile"));
		// A department holding only people gives ry; one holding only departments gives bm.
		assertEquals("ry", db.getAddress_zm("01_02_03").get("list_lb"));
		assertEquals("bm", db.getAddress_zm("01_02").get("list_lb"));

		// getAddress puts the post in parentheses, and a department's head count, in bz.
		List tree = db.getAddress("01");
		assertEquals("(主任)", first(tree, "bz"));
		assertEquals("(1人)", ((Map) tree.get(1)).get("bz"));
		assertEquals("李四", first(db.queryAddress2("01"), "mc"));
		assertEquals("01", first(db.queryPreAddress("01_02"), "sjid"));
		assertEquals("总部", first(db.queryPreAddress_mc("01"), "mc"));
	}

	@Test
	public void showsDetailsAndFindsPeople() {
		sync();
		// p1's bmmc joins the office and section names with a space and leaves out the top unit;
		// an unknown guid gives an empty list.
		assertEquals("办公室 秘书科", first(db.getAddressInfo("p1"), "bmmc"));
		assertEquals(0, db.getAddressInfo("nobody").size());
		List grxx = db.getAddressGrxx("p1");
		assertEquals("秘书科", first(grxx, "bmmc"));
		assertEquals("主任", first(grxx, "gwmc"));

		// Search matches pinyin regardless of case, names with spaces ignored, and short numbers.
		assertEquals("p1", first(db.searchAddress("ZHANG"), "guid"));
		assertEquals("p2", first(db.searchAddress("李 四"), "guid"));
		assertEquals("p2", first(db.searchAddress("6002"), "guid"));
		// Seven digits common to both mobiles match both people.
		assertEquals(2, db.queryPhonePerson("0000000").size());

		// Dashes and spaces in the caller's number are ignored, while 110 matches nobody.
		List user = db.getUserInfo("138-0000 0001");
		assertEquals(1, user.size());
		assertEquals("p1", first(user, "id"));
		assertEquals("秘书科", first(user, "bmmc"));
		assertEquals("联通", first(user, "dwmc"));
		assertEquals(0, db.getUserInfo("110").size());
	}

	/**
	 * Reads the comma-joined group ids kept in one row's qzid column.
	 */
	private String qzid(String sql, String arg) {
		return (String) first(db.convertToList(db.rawQuery(sql, new String[] {arg})), "qzid");
	}

	@Test
	public void keepsGroups() {
		sync();
		// An id of "0" makes the helper generate a 36-character id and return it with result true;
		// a given id such as qz2 is used as is.
		Map group = db.insert_qunzu("u1", "01", "0", "组一", "1");
		assertEquals("true", group.get("result"));
		String qz = (String) group.get("id");
		assertEquals(36, qz.length());
		assertEquals("组一", first(db.queryAddress_qz("u1"), "qzmc"));

		// Members are passed as a quoted SQL list.
		assertEquals("true", db.insert_qunzu_ry("'p1', 'p2'", qz).get("result"));
		assertEquals(2, db.queryAddress_qz_ry(qz).size());
		db.insert_qunzu("u1", "01", "qz2", "组二", "1");
		db.insert_qunzu_ry_kj("qz2", "p1");
		// Each group id is appended to p1's qzid, joined by commas in insertion order.
		assertEquals(qz + ",qz2", qzid("select qzid from t_address where guid=?", "p1"));
		assertEquals("p1", first(db.queryAddress_qz_ry("qz2"), "guid"));
		for (Object g : db.queryAddress_qz("u1")) {
			// Every group of u1 reports a mobile list that includes p1's number.
			assertTrue(((String) ((Map) g).get("mobile")).contains("13800000001"));
		}

		// Owner admin gets both members of the group, while u1 gets only p2.
		assertEquals(2, db.queryAddress_bbm(qz, "01", "admin").size());
		assertEquals("p2", first(db.queryAddress_bbm(qz, "01", "u1"), "guid"));

		// Removing p1 from the group strips that id but keeps the comma, leaving ",qz2".
		db.insert_qunzu_ry_del("p1", qz);
		assertEquals(",qz2", qzid("select qzid from t_address where guid=?", "p1"));
		assertEquals(1, db.queryAddress_qz_ry(qz).size());
	}
}
