/*
 * Wraps a local SQLite database holding an address book table (t_address), a group table
 * (t_address_qunzu) and a sync bookkeeping table (t_manage). onCreate creates only the menu table;
 * the other tables are queried here but not created in this class. Read methods run parameterised
 * queries and turn each cursor into a list of column-name-to-string maps through convertToList.
 * Some of them issue extra per-row queries to add display fields. Write methods insert, update or
 * patch rows and report failure only through the log or a "result" entry, because nearly every
 * method catches its own exceptions. Callers share one helper through getInstance.
 */
package com.pelvanor.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.unicom.oa.WebViewWnd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DbHelper extends SQLiteOpenHelper {
	/**
	 * Shared helper handed out by getInstance; it stays null until the first call creates it.
	 */
	static DbHelper inst=null;
	//定义表名
	public static final String TABLE_MENU_NAME = "menu";
	/**
	 * Column names of the menu table. onCreate spells these names out as literals instead of using
	 * the constants, so a rename must change both places.
	 */
	public static final String MENUTABLE_FIELD_ID = "id";
	public static final String MENUTABLE_FIELD_TITLE = "title";
	public static final String MENUTABLE_FIELD_REQUESTURL = "requestUrl";
	public static final String MENUTABLE_FIELD_ICONURL = "iconUrl";
	public static final String MENUTABLE_FIELD_MSGCOUNT = "msgCount";
	
	//定义数据库信息
	public static final int DATABASE_VERSION = 1;
	/**
	 * Name and version handed to SQLiteOpenHelper. Raising DATABASE_VERSION makes the platform
	 * call onUpgrade, which does nothing here.
	 */
	public static final String DATABASE_NAME = "unidb.db";
	//构造函数
	public DbHelper(Context context) {
		// A null cursor factory makes the platform use its default cursor type.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * 得到单例的数据库帮助类
	 */
	public static DbHelper getInstance(Context iContext){
		// The context from the first call is the one kept; later calls get the same helper and
		// ignore their argument.
		if(inst==null)
			inst = new DbHelper(iContext);
		return inst;
	}
	
	/**
	 * 创建数据库表
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//菜单表
		String CREATE_TABLE_MENU = "create table "+TABLE_MENU_NAME+"(id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "title text," +
				"requestUrl text," +
				"iconUrl text," +
				"msgCount text)";

		//执行创建表结构
		try {
			// Runs only when the database file is first created. A failed CREATE is printed and
			// swallowed, so the helper still opens and later menu queries fail instead.
			db.execSQL(CREATE_TABLE_MENU);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Leaves existing tables and data untouched when the version number rises.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 执行SQl语句
	 * @param sql
	 */
	public void executeSql(String sql) {
		// Runs a statement that returns no rows. Failures are logged under the "sql" tag and not
		// rethrown, so callers cannot tell success from failure. The database is not closed here.
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.d("sql", e.toString());
		}catch (Exception e) {
			e.printStackTrace();
			Log.d("sql", e.toString());
		}
	}

	/**
	 * 根据SQL语句及参数查询数据库
	 * @param sql 要执行的SQL语句（可参数化执行）
	 * @param selectionArgs 该SQL语句的参数
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cur=null;
		
		try {
			// Returns null when the query throws, so callers must null-check the cursor and close
			// it themselves.
			cur= db.rawQuery(sql, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("sql", e.toString());
		}
		
		return cur;
	}
	/**
	 * 查询地址簿信息(字母)
	 */
	public Map getAddress_zm(String sjid){
		// Builds one level of the address tree under sjid. The result map holds the rows under
		// "list" and a layout marker under "list_lb": "bmry", "ry" or "bm". The map stays empty
		// when the query throws.
		Cursor cursor = null;
		SQLiteDatabase db = null;
		String sql="";
		String[] strings = new String[1];
		strings[0]=sjid;
		List<Map> psrm = new ArrayList<Map>();
		List<Map> psrm2 = new ArrayList<Map>();
		Map pMap= new HashMap();
		try {
			db = getReadableDatabase();	
			// Direct children of sjid with ztdm '1', excluding lxdm 202 rows, ordered by xh and
			// then by the tie-breakers.
			sql="select guid,id,mc,lxdm,sjbmid,py,zd,zdxh,xh from t_address where sjbmid=? and ztdm='1' and lxdm<>202 order by xh,sjgwid,guid,py asc ";
			cursor = db.rawQuery(sql,strings);	
			if(cursor!=null){	
				cursor.moveToFirst();
				// convertToList closes the cursor only when it had rows; the finally block closes
				// it in every case.
				psrm=convertToList(cursor);
				// Only the signs of these counters matter at the branch below: i_num counts lxdm
				// 201 rows, and j_num drops by one for every other row.
				int i_num=0;
				int j_num=0;
				//顶级单位下只有一条记录时，按当前组织ID重新查询
				if("0".equals(sjid) && psrm.size()==1){
					// Reads the zzid parameter from WebViewWnd.instance. If that object is absent,
					// the exception reaches the catch and an empty map is returned.
					String id = WebViewWnd.instance.getParam("zzid");
					strings[0]=id;
					sql="select guid,id,mc,lxdm,sjbmid,py,zd,zdxh,xh from t_address where id=? and ztdm='1' and lxdm<>202 order by xh,sjgwid,guid,py asc ";
					// The first cursor is closed before the variable is reused. The second query
					// matches id instead of sjbmid, so the list becomes the row for zzid itself.
					cursor.close();
					cursor = db.rawQuery(sql,strings);	
					if(cursor!=null){	
						cursor.moveToFirst();
						psrm=convertToList(cursor);
					}
				}
				for (Map map : psrm) {
					String bz="";
					String mc="";
					String mobile="";
					Cursor cursor_;
				    // A row without lxdm throws here and aborts the whole method into the catch.
				    // lxdm 201 rows get a member count and a phone list; every other row gets its
				    // own mobile and its sjgwid row's name.
				    if("201".equals(map.get("lxdm").toString())){
				    	i_num+=1;
						sql="select count(guid)as bm_num from t_address where sjbmid like ? and lxdm='204' and ztdm=1";
						// The pattern is the id followed by %, so every sjbmid starting with the
						// id is counted. For example, id "A1" matches "A1", "A1_3" and also "A10".
						cursor_ = db.rawQuery(sql,new String[]{map.get("id").toString()+"%"});
						if(cursor_.moveToFirst()){
							// The count comes back as text and is shown at the "rs" key. A count
							// of 5 becomes "(5人)".
							bz=cursor_.getString(cursor_.getColumnIndex("bm_num"));
						}
						cursor_.close();
						sql="select mobile from t_address where sjbmid like ? and lxdm='204' and ztdm=1";
						Cursor cursor_m = db.rawQuery(sql,new String[]{map.get("id").toString()+"%"});
						if(cursor_m!=null){
							cursor_m.moveToFirst();
							List<Map> groupinfo_m=convertToList(cursor_m);
							for (Map map2 : groupinfo_m) {
								if(map2.get("mobile")!=null && !"".equals(map2.get("mobile"))){
									// Non-empty mobiles are joined with a trailing comma, which
									// the step below removes. For example, "138,139," becomes
									// "138,139".
									mobile = mobile +  map2.get("mobile")+",";
								}
							}
							cursor_m.close();
						}
					    if (!"".equals(mobile)){
					    	mobile=mobile.substring(0, mobile.length()-1);
					    }
					    // These values are marker strings and CSS style text stored on the row map
					    // next to its database columns.
					    map.put("bmlist_title", "bmlist_title");
					    map.put("rs", "("+bz+"人)");
					    map.put("mobile", mobile);
					    map.put("isshow", "display: none;");
				    }else{
				    	j_num-=1;
				    	// The subquery takes the mc of the row whose id equals this person's
				    	// sjgwid; gwmc is null when no such row exists.
				    	sql="select a.mobile as mobile,(select mc from t_address where a.sjgwid=id) as gwmc from t_address a where a.guid=?";
						cursor_ = db.rawQuery(sql,new String[]{map.get("guid").toString()});
						// When the guid is not found, mc and mobile stay "".
						if(cursor_.moveToFirst()){
							mc=cursor_.getString(cursor_.getColumnIndex("gwmc"));
							mobile=cursor_.getString(cursor_.getColumnIndex("mobile"));
						}
						cursor_.close();
						map.put("bz", mc);
						map.put("mobile", mobile);
						map.put("ryisshow", "");
				    }
				}
				// When both kinds of rows are present, the list is rebuilt as the lxdm 204 rows,
				// then one separator map, then the lxdm 201 rows.
				if (i_num>0 &&  j_num<0){
					List bm = new ArrayList();
					List ry = new ArrayList();
					// Copies the rows in reverse into psrm2. The next loop walks psrm2 backwards,
					// so the original order comes back: [a,b,c] becomes [c,b,a], which is visited
					// as a, b, c. Rows whose lxdm is neither 201 nor 204 are left out.
					for (int aa=psrm.size()-1;aa>=0;aa--){
						Map map = psrm.get(aa);
						psrm2.add(map);
					}
					for (int aa=psrm2.size()-1;aa>=0;aa--){
						Map map = psrm2.get(aa);
						if("201".equals(map.get("lxdm").toString())){
							map.put("bmlist_title", "bmlist_title");
							bm.add(map);
					    }
						if("204".equals(map.get("lxdm").toString())){
							ry.add(map);
					    }
					}
					// Clearing psrm is safe here, because bm and ry still hold the row maps.
					psrm.clear();
					// Separator row with an empty name and hidden style fields, placed between the
					// two groups.
					Map mbm = new HashMap();
					mbm.put("mc","");
					mbm.put("isshow_div", "display: none;");
					mbm.put("show_zm", "display: none;");
					mbm.put("css_list", "_zm");
					psrm.addAll(ry);
					psrm.add(mbm);
					psrm.addAll(bm);
					pMap.put("list", psrm);
					pMap.put("list_lb", "bmry");
				}else if(i_num==0 &&  j_num<0){
					pMap.put("list", psrm);
					pMap.put("list_lb", "ry");
				}else {
					pMap.put("list", psrm);
					pMap.put("list_lb", "bm");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("queryAddress", e.toString());
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(db!=null){
				// Closes the helper's cached database; the next get*Database call on this helper
				// opens it again.
				db.close();
			}
		}
		return pMap;
	}
	/**
	 * 查询地址簿信息
	 */
	public List getAddress(String sjid){
		// Same enrichment as getAddress_zm, but it returns the bare list in the database order.
		// The member count is stored under "bz" instead of "rs", and no phone list is built.
		Cursor cursor = null;
		SQLiteDatabase db = null;
		String sql="";
		String[] strings = new String[1];
		strings[0]=sjid;
		List<Map> ps = new ArrayList<Map>();
		try {
			db = getReadableDatabase();
			// Sorted by lxdm descending first, so the two kinds of rows come out grouped before
			// the xh and py ordering applies.
			sql="select guid,id,mc,lxdm,sjbmid,py from t_address where sjbmid=? and ztdm='1' and lxdm<>202 order by lxdm desc,xh,py,sjbmid,sjgwid,guid asc ";
			cursor = db.rawQuery(sql,strings);
			if(cursor!=null){
				cursor.moveToFirst();
				ps=convertToList(cursor);
				int i_num=0;
				int j_num=0;
				for (Map map : ps) {
					String bz="";
					String mc="";
					String mobile="";
					Cursor cursor_;
				    if("201".equals(map.get("lxdm").toString())){
				    	i_num+=1;
						sql="select count(guid)as bm_num from t_address where sjbmid like ? and lxdm='204' and ztdm=1";
						cursor_ = db.rawQuery(sql,new String[]{map.get("id").toString()+"%"});
						if(cursor_.moveToFirst()){
							bz=cursor_.getString(cursor_.getColumnIndex("bm_num"));
						}
						cursor_.close();
					    map.put("bz", "("+bz+"人)");
					    map.put("mobile", mobile);
					    map.put("isshow", "display: none;");
				    }else{
				    	j_num-=1;
				    	// This inner join with t_gw_view returns no row when sjgwid has no match.
				    	// In that case mc stays "" and bz becomes "()".
				    	sql="select a.mobile as mobile,b.mc as gwmc from t_address a,t_gw_view b where a.guid=? and a.sjgwid=b.id";
						cursor_ = db.rawQuery(sql,new String[]{map.get("guid").toString()});
						if(cursor_.moveToFirst()){
							mc=cursor_.getString(cursor_.getColumnIndex("gwmc"));
							mobile=cursor_.getString(cursor_.getColumnIndex("mobile"));
						}
						cursor_.close();
						map.put("bz", "("+mc+")");
						map.put("mobile", mobile);
						map.put("ryisshow", "");
				    }
				}
				// The finally block still runs after this return and closes the cursor and the
				// database.
				return ps;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(cursor!=null){
				cursor.close();
			}
			Log.d("queryAddress", e.toString());
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return ps;
	}
	
	/**
	 * Finds people (lxdm '204') whose mobile contains phoneNum anywhere, with the names of their
	 * lxdm 201 and lxdm 202 rows added as bm and gw. A null phoneNum becomes the pattern "%null%".
	 */
	public List queryPhonePerson(String phoneNum) {
		//参数替换
		String[] selectionArgs;
		selectionArgs=new String[1];
		selectionArgs[0]="%"+phoneNum+"%";	
		Cursor cursor = null;
		SQLiteDatabase db = null;
		String sql="";
		List dataList = new ArrayList();
		try {
			db = getReadableDatabase();
			// upper(a.py) makes the order ignore letter case in py.
			sql="select guid,id,mc,mobile,(select mc from t_address where lxdm=201 and id=a.sjbmid) bm,py,(select mc from t_address where lxdm=202 and id=a.sjgwid) gw from t_address a where lxdm='204' and mobile like ? order by upper(a.py) asc ";//按拼音字母排序
			//查询表
			cursor = db.rawQuery(sql, selectionArgs);
			if(cursor!=null){
				// No moveToFirst is needed, because convertToList repositions the cursor itself.
				dataList=convertToList(cursor);
			}	
		} catch (Exception e) {
			e.printStackTrace();
			if(cursor!=null){
				cursor.close();
			}
			Log.d("queryPhonePerson", e.toString());
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return dataList;
	}
	
	public List queryAddress_qz(String yhid) {
		//参数替换
		String[] selectionArgs;
		selectionArgs=new String[1];
		selectionArgs[0]=yhid;	
		Cursor cursor = null;
		List queryRst = new ArrayList();
		SQLiteDatabase db = null;
		String sql="";
		try {
			db = getReadableDatabase();
			sql="select (select group_concat(mobile) from t_address where qzid like qz.id )as mobile,* from t_address_qunzu qz where zt_dm='1' and yhid='"+yhid+"' order by cjsj desc";
			
			// Lists the active groups of yhid, newest cjsj first. For each group, the subquery
			// joins with commas the mobiles of every t_address row whose qzid contains the group
			// id as a substring; the result is null when no row matches. Every group column
			// follows after mobile.
			sql="select (select group_concat(mobile) from t_address where qzid like '%'||qz.id||'%' )as mobile,* from t_address_qunzu qz where zt_dm='1' and yhid=? order by cjsj desc";
			//查询表
			cursor = db.rawQuery(sql, selectionArgs);
			if(cursor!=null){
				cursor.moveToFirst();
				queryRst=convertToList(cursor);
			}	
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("queryAddress_qz", e.toString());
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return queryRst;
	}
	
	public List queryAddress_qz_ry(String qzid) {
		//参数替换
		String[] selectionArgs;
		selectionArgs=new String[1];
		// qzid holds comma-joined group ids (see insert_qunzu_ry), so members are found by
		// substring. Any stored qzid that contains this id as text matches.
		selectionArgs[0]="%"+qzid+"%";	
		Cursor cursor = null;
		SQLiteDatabase db = null;
		String sql="";
		List queryRst = new ArrayList();
		try {
			db = getReadableDatabase();
			sql="select guid,id,mc,lxdm from t_address where qzid like ? and lxdm=204  order by xh";
			//查询表
			cursor = db.rawQuery(sql, selectionArgs);
			if(cursor!=null){
				cursor.moveToFirst();
				queryRst=convertToList(cursor);
			}	
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("queryAddress_qz_ry", e.toString());
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return queryRst;
	}
	
	/**
	 * Despite the parameter name, the value is matched against guid and the mc of that row is
	 * returned.
	 */
	public List queryAddress_sjbmmc(String sjid) {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		String sql="";
		String[] strings = new String[1];
		strings[0]=sjid;
		List groupinfo=new ArrayList();
		try {
			db = getReadableDatabase();	
			sql="select mc from t_address where guid=?";
			cursor = db.rawQuery(sql,strings);	
			if(cursor!=null){	
				cursor.moveToFirst();
				groupinfo=convertToList(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("queryAddress", e.toString());
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return groupinfo;
	}
	
	public List queryPreAddress_mc(String sjid) {
		//参数替换
		String[] selectionArgs;
		selectionArgs=new String[1];
		selectionArgs[0]=sjid;	
		Cursor cursor = null;
		List queryRst = new ArrayList();
		SQLiteDatabase db = null;
		String sql="";
		try {
			db = getReadableDatabase();
			// Returns the mc of the lxdm 201 row whose id equals sjid; the list is empty if there
			// is none.
			sql="select mc from t_address where id=? and lxdm=201";
			//查询表
			cursor = db.rawQuery(sql, selectionArgs);
			if(cursor!=null){
				cursor.moveToFirst();
				queryRst=convertToList(cursor);
			}	
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("queryPreAddress", e.toString());
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return queryRst;
	}
	
	public List queryPreAddress(String guid) {
		//参数替换
		String[] selectionArgs;
		selectionArgs=new String[1];
		selectionArgs[0]=guid;	
		Cursor cursor = null;
		List queryRst = new ArrayList();
		SQLiteDatabase db = null;
		String sql="";
		try {
			db = getReadableDatabase();
			// The argument is matched against id, not guid. The row's sjbmid is returned under the
			// key "sjid".
			sql="select sjbmid as sjid from t_address where id=?";
			//查询表
			cursor = db.rawQuery(sql, selectionArgs);
			if(cursor!=null){
				cursor.moveToFirst();
				queryRst=convertToList(cursor);
			}	
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("queryPreAddress", e.toString());
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return queryRst;
	}
	
	public List queryAddress2(String sjid) {
		//参数替换
		String[] selectionArgs;
		selectionArgs=new String[1];
		selectionArgs[0]=sjid;	
		Cursor cursor = null;
		List queryRst = new ArrayList();
		SQLiteDatabase db = null;
		String sql="";

		try {
			db = getReadableDatabase();
			// Children of sjid without the per-row enrichment that getAddress adds.
			sql="select guid,id,mc,lxdm from t_address where sjbmid=? and lxdm<>202 and ztdm=1 order by lxdm desc,py";//按拼音字母排序
			//查询表
			cursor = db.rawQuery(sql, selectionArgs);
			if(cursor!=null){
				cursor.moveToFirst();
				queryRst=convertToList(cursor);
			}	
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("queryAddress2", e.toString());
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return queryRst;
	}
	
	/**
	 * 将cursor转换为List
	 * @return List联合表的集合
	 */
	public List convertToList(Cursor cursor){
		// Every column is read with getString, so numbers come back as text and SQL NULL as a null
		// value. A later column with the same name overwrites an earlier one in the row map. An
		// empty cursor gives an empty list and is left open here.
		List dataList = new ArrayList();
		if(cursor.getCount()>0){
			// Rewinds the cursor, so its earlier position does not matter.
			cursor.moveToFirst();
			try{
				//将查询结果添加到集合中
				do{
					Map<String, String> dMap = new HashMap<String, String>();
						for(int i=0;i<cursor.getColumnCount();i++){
							dMap.put(cursor.getColumnName(i), cursor.getString(i));
						}
					dataList.add(dMap);
				}while(cursor.moveToNext());
			}catch(SQLException e){
				e.printStackTrace();
			}finally {
			  //关闭游标，释放资源
			  cursor.close();
			}
		}
		return dataList;
	}
	
	/**
	 * 获取数据库最后更新时间
	 */
	public String getDbuptime() {
		// Returns uptime only when t_manage has exactly one row. Zero rows, several rows or an
		// error all give "".
		Cursor cursor = null;
		SQLiteDatabase db = null;
		String[] strings = new String[0];
		String uptime="";
		try {
			db = getReadableDatabase();
			cursor = db.rawQuery("select uptime from t_manage",strings);
			if(cursor!=null){
				cursor.moveToFirst();
				if(cursor.getCount() == 1){
					uptime = cursor.getString(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("getDbuptime", e.toString());
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return uptime;
	}
	
	/**
	 * 获取上一版本ID号
	 */
	public String getDbpreid() {
		// Same one-row rule as getDbuptime, reading preid instead.
		Cursor cursor = null;
		SQLiteDatabase db = null;
		String[] strings = new String[0];
		String preid="";
		try {
			db = getReadableDatabase();
			cursor = db.rawQuery("select preid from t_manage",strings);
			if(cursor!=null){
				cursor.moveToFirst();
				if(cursor.getCount() == 1){
					preid = cursor.getString(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("getDbuptime", e.toString());
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return preid;
	}
	
	/**
	 * 删除t_address表信息
	 */
	public void clearAddress() {
		try {
			SQLiteDatabase db = getWritableDatabase();
			// Removes every address row. The database stays open, and nothing here wraps this in a
			// transaction with a reload.
			db.execSQL("delete from t_address", new Object[0]);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("clearAddress", e.toString());
		}
	}
	
	/**
	 * 更新t_address信息
	 */
	public void upDbAddress(Map paramMap) {
		// Updates the row matching guid, or inserts it when none exists. When more than one row
		// matches, nothing is written. The map keys lx_dm and zt_dm feed the columns lxdm and
		// ztdm. A map without guid throws before any write and is only logged.
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = getReadableDatabase();
			//判断是否已经存在（存在更新，不存在新增）
			cursor = db.rawQuery("select guid from t_address where guid=?" ,new String[]{paramMap.get("guid").toString()});
			if(cursor!=null){
				cursor.moveToFirst();
				if(cursor.getCount() == 1){//存在
					// 更新SQl
					db.execSQL("update t_address set zzid=?,zd=?,zdxh=?,dwmc=?,email=?,duanhao=?,id=?,mc=?,sex=?,sjbmid=?,sjgwid=?,mobile=?" +
							",phone=?,py=?,lxdm=?,address=?,ztdm=?,xh=? where guid=?",
							new Object[] {paramMap.get("zzid"), paramMap.get("zd"), paramMap.get("zdxh"),paramMap.get("dwmc"),
							paramMap.get("email"), paramMap.get("duanhao"),
							paramMap.get("id"), paramMap.get("mc"), paramMap.get("sex"), paramMap.get("sjbmid"), paramMap.get("sjgwid"),
							paramMap.get("mobile"), paramMap.get("phone"), paramMap.get("py"), paramMap.get("lx_dm"), 
							paramMap.get("address"), paramMap.get("zt_dm"), paramMap.get("xh") , paramMap.get("guid")});
				}else if(cursor.getCount() == 0){//新增
					// 插入SQl	
					db.execSQL("insert into t_address(zzid,zd,zdxh,dwmc,email,duanhao,guid,id,mc,sex,sjbmid,sjgwid,mobile,phone,py,lxdm,address,ztdm,xh)" +
							" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] {paramMap.get("zzid"), paramMap.get("zd"), paramMap.get("zdxh"),paramMap.get("dwmc"),
							paramMap.get("email"), paramMap.get("duanhao"),
							paramMap.get("guid"), paramMap.get("id"), paramMap.get("mc"), paramMap.get("sex"), paramMap.get("sjbmid"), paramMap.get("sjgwid"),
							paramMap.get("mobile"), paramMap.get("phone"), paramMap.get("py"), paramMap.get("lx_dm"), 
							paramMap.get("address"), paramMap.get("zt_dm"), paramMap.get("xh")});
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("upDbAddress", e.toString());
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(db!=null){
				db.close();
			}
		}
	}
	
	/**
	 * 更新t_address新信息
	 */
	public void upDbAddress_new(List orgList) {
		// Bulk-inserts every map through one compiled statement inside one transaction. It does
		// not check for an existing guid. Missing text values are bound as "" and missing numbers
		// as 0.
		SQLiteDatabase db = null;
		SQLiteStatement stat = null;
		try {			
			db = getWritableDatabase();
			String sql = "insert into t_address(zzid,zd,zdxh,dwmc,email,duanhao,guid,id,mc,sex,sjbmid,sjgwid,mobile,phone,py,lxdm,address,ztdm,xh)" +
					" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			stat = db.compileStatement(sql);
			db.beginTransaction();//启动事务，批量执行SQL
			// All 19 parameters are rebound on every pass, so no value carries over from the
			// previous row.
			for (int index = 0; index < orgList.size(); index++) {
				Map paramMap =  (Map) orgList.get(index);	
				stat.bindString(1, paramMap.get("zzid")==null?"":(String) paramMap.get("zzid"));
				stat.bindString(2, paramMap.get("zd")==null?"":(String) paramMap.get("zd"));
				// zdxh and xh must parse as integers. Non-numeric text, or a non-String value cast
				// in the lines around it, jumps to the catch before setTransactionSuccessful.
				// Every row is then rolled back: with 1000 maps and a bad xh in map 500, none are
				// stored.
				stat.bindLong(3, paramMap.get("zdxh")==null?0:Integer.parseInt(String.valueOf(paramMap.get("zdxh"))));
				stat.bindString(4, paramMap.get("dwmc")==null?"":(String) paramMap.get("dwmc"));
				stat.bindString(5, paramMap.get("email")==null?"":(String) paramMap.get("email"));
				stat.bindString(6, paramMap.get("duanhao")==null?"":(String) paramMap.get("duanhao"));
				stat.bindString(7, paramMap.get("guid")==null?"":(String) paramMap.get("guid"));
				stat.bindString(8, paramMap.get("id")==null?"":(String) paramMap.get("id"));
				// Spaces are removed from mc and py. searchAddress also strips spaces from its
				// input before matching these columns.
				stat.bindString(9, paramMap.get("mc")==null?"":((String) paramMap.get("mc")).replace(" ", ""));
				stat.bindString(10, paramMap.get("sex")==null?"":(String) paramMap.get("sex"));
				stat.bindString(11, paramMap.get("sjbmid")==null?"":(String) paramMap.get("sjbmid"));
				stat.bindString(12, paramMap.get("sjgwid")==null?"":(String) paramMap.get("sjgwid"));
				stat.bindString(13, paramMap.get("mobile")==null?"":(String) paramMap.get("mobile"));
				stat.bindString(14, paramMap.get("phone")==null?"":(String) paramMap.get("phone"));
				stat.bindString(15, paramMap.get("py")==null?"":((String) paramMap.get("py")).replace(" ", ""));
				// lx_dm and zt_dm go through String.valueOf, so numeric values are accepted here,
				// unlike the casted fields.
				stat.bindString(16, paramMap.get("lx_dm")==null?"":String.valueOf(paramMap.get("lx_dm")));
				stat.bindString(17, paramMap.get("address")==null?"":(String) paramMap.get("address"));
				stat.bindString(18, paramMap.get("zt_dm")==null?"":String.valueOf(paramMap.get("zt_dm")));
				stat.bindLong(19, paramMap.get("xh")==null?0:Integer.parseInt(String.valueOf(paramMap.get("xh"))));
				stat.executeInsert();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("upDbAddress", e.toString());
		}finally{
			if(stat!=null){
				stat.close();
			}
			if(db!=null){
				// The guard avoids calling endTransaction when the failure happened before
				// beginTransaction, for example while compiling the statement.
				if(db.inTransaction()){
					db.endTransaction();//处理完成
				}
				db.close();
			}
		}
	}
	
	public boolean updateGrxx(String yhid,String json) {
		boolean flag =true;
		SQLiteDatabase db = null;
		try {
			System.out.println(json);
			// Parses "key=value&key=value" text. "email=" yields an empty value. A value
			// containing "=" keeps only the text up to the second "=": "a=b=c" gives "b". Values
			// are not URL-decoded.
			String[] markers = json.split("&");
			Map result = new HashMap();
			for (int i = 0; i < markers.length; i++) {
				String strOne = markers[i];
				String[] markers2 = strOne.split("=");
				if(markers2.length==1){
					result.put(strOne.split("=")[0], "");
				}else{
					result.put(strOne.split("=")[0], strOne.split("=")[1]);
				}
				
			}
			db = getWritableDatabase();
			// Keys absent from the text bind null and set their columns to NULL. For example,
			// "email=abc&mobile=138" clears duanhao and phone. The method returns true even when
			// no row has guid yhid; only an exception gives false.
			db.execSQL("update t_address set email=?,duanhao=?,mobile=?,phone=? where guid=?",
						new Object[] {result.get("email"),result.get("duanhao"), result.get("mobile"), result.get("phone"),yhid});
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
			Log.d("upDbManage", e.toString());
		}finally{
			if(db!=null){
				db.close();
			}
		}
		return flag;
	}
	
	/**
	 * 更新t_manage同步更新时间
	 */
	public void upDbManage(String sync_time) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			// 更新Sql	
			db.execSQL("update t_manage set uptime=?",new Object[] {sync_time});
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("upDbManage", e.toString());
		}
	}
	
	/**
	 * 更新t_manage上一同步ID
	 */
	public void upDbManage_yh(String preid) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			// 更新Sql	
			db.execSQL("update t_manage set preid=?",new Object[] {preid});
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("upDbManage_yh", e.toString());
		}
	}
	
	/**
	 * 获取单位信息信息
	 */
	public List getAddressInfo(String guid) {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		String sql="";
		String[] strings=new String[1];
		strings[0]=guid;
		List groupinfo=new ArrayList();
		try {
			db = getReadableDatabase();
			sql="select a.dwmc as dwmc,a.sjbmid sjbmid,a.email as email,a.duanhao as duanhao,a.mc as mc,a.mobile as mobile,a.phone as phone,a.address as address, (select mc from t_address where id=a.sjgwid)as gwmc, (select mc from t_address where id=a.sjbmid)as bmmc  from t_address a where a.guid=? ";
			cursor = db.rawQuery(sql,strings);
			if(cursor!=null){
				groupinfo=convertToList(cursor);
				// When no row matches, get(0) throws, the catch logs it, and the empty list is
				// returned.
				Map m = (Map) groupinfo.get(0);
				String bmid = String.valueOf(m.get("sjbmid"));
				String bmmc = String.valueOf(m.get("bmmc"));
				//逐级拼接上级部门名称
				String[] s = bmid.split("_");
				// Prepends the names of the parent prefixes of sjbmid, one "_" segment at a time.
				// For "1_2_3_4" the loop runs twice, looking up "1_2_3" and then "1_2", giving
				// "name(1_2) name(1_2_3) name(1_2_3_4)". The first segment alone is never looked
				// up. A missing starting name shows as "null".
				for (int i = 1; i < s.length-1; i++) {
					if (bmid.lastIndexOf("_")>0){
						bmid = bmid.substring(0,bmid.lastIndexOf("_"));
						
						Cursor cursor_ = db.rawQuery("select mc as bmmc from t_address a where a.id=?",new String[]{bmid});
						if(cursor_.moveToFirst()){
							bmmc=cursor_.getString(cursor_.getColumnIndex("bmmc"))+" "+ bmmc;
						}
						cursor_.close();
					}
				}
				m.put("bmmc", bmmc);
				return groupinfo;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("getAddressInfo", e.toString());
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return groupinfo;
	}
	
	/**
	 * 获取个人信息信息
	 */
	public List getAddressGrxx(String guid) {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		String sql="";
		String[] strings=new String[1];
		strings[0]=guid;
		List groupinfo=new ArrayList();
		try {
			db = getReadableDatabase();
			// Inner joins with t_bm_view and t_gw_view, so a person lacking a match in either view
			// yields an empty list.
			sql="select distinct(a.guid),a.id,a.mc as mc,a.mobile as mobile,b.mc as bmmc,c.mc as gwmc,a.sjbmid from t_address a,t_bm_view b,t_gw_view c where a.guid=? and a.sjbmid=b.id and a.sjgwid=c.id ";
			cursor = db.rawQuery(sql,strings);
			if(cursor!=null){
				groupinfo=convertToList(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("getAddressGrxx", e.toString());
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return groupinfo;
	}
	
	/**
	 * 搜索联系人
	 */
	public List searchAddress(String mc) {
		// A null mc becomes "null". Spaces are removed, and text without any CJK ideograph is
		// lowercased: "Zhang San" becomes "zhangsan".
		String sj = String.valueOf(mc).replaceAll(" ", "");   
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");   
        Matcher m = p.matcher(sj);   
        if(!m.find()){   
        	sj=sj.toLowerCase();
        }
        mc=sj.trim().replace(" ", "");
		Cursor cursor = null;
		SQLiteDatabase db = null;
		String sql="";
		List userinfo=new ArrayList();
		try {
			db = getReadableDatabase();
			// The same pattern is tried against py, mc, mobile and duanhao. Only active lxdm 204
			// rows with matches in both views are kept, with at most 100 returned in py order.
			// DISTINCT applies to the whole selected row.
			sql="select distinct(a.guid),a.*,b.mc as bz,c.mc as zw from t_address a,t_bm_view b,t_gw_view c where (a.py like ? or a.mc like ? or a.mobile like ? or a.duanhao like ?) and a.sjbmid=b.id and a.sjgwid=c.id and a.ztdm=1 and a.lxdm=204 order by a.py limit 0,100";
			cursor = db.rawQuery(sql,new String[]{"%"+mc+"%","%"+mc+"%","%"+mc+"%","%"+mc+"%"});
			if(cursor!=null){
				cursor.moveToFirst();
				userinfo=convertToList(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("getAddressInfo", e.toString());
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return userinfo;
	}
	
	/**
	 * 查询联系人信息
	 */
	public List getUserInfo(String number) {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		String sql="";
		String[] strings=new String[1];
		strings[0]=number;
		// Dashes and spaces are removed before the exact match: "138-0000 1111" becomes
		// "13800001111".
		number = String.valueOf(number).replace("-", "").replace(" ", "");
		List userinfo=new ArrayList();
		try {
			db = getReadableDatabase();
			// An exact match on any of the three numbers; only the first person in py order is
			// returned.
			sql="select distinct(a.guid) id,a.mc as mc,a.mobile as mobile,a.dwmc as dwmc,b.mc as bmmc,c.mc as gwmc from t_address a,t_bm_view b,t_gw_view c where (a.mobile=? or a.duanhao=? or a.phone=?) and a.sjbmid=b.id and a.sjgwid=c.id order by a.py limit 0,1 ";
			cursor = db.rawQuery(sql,new String[]{number,number,number});
			if(cursor!=null){
				userinfo=convertToList(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("getUserInfo", e.toString());
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return userinfo;
	}
	
	/**
	 * 新增群组信息
	 */
	public Map insert_qunzu(String yhid,String bmid,String guid,String qzmc,String qzlb) {
		Map queryRst = new HashMap();
		try {
			// A guid of "0" asks for a fresh random UUID; any other value is used as the group id
			// as given.
			if ("0".equals(guid)){
				UUID uuid = UUID.randomUUID();
				guid = uuid.toString();
			}
			
			SQLiteDatabase db = getWritableDatabase();
			// New groups start with qzrs 0, cjsj set to SQLite's current UTC time, and zt_dm '1',
			// which is the status queryAddress_qz filters on.
			String sql="insert into t_address_qunzu(id,yhid,bmid,qzmc,qzlb,qzrs,cjsj,zt_dm)values(?,?,?,?,?,0,DATETIME(),'1');";
			db.execSQL(sql, new Object[]{guid, yhid, bmid, qzmc, qzlb});
			queryRst.put("id",guid);
			queryRst.put("yhid",yhid);
			queryRst.put("bmid",bmid);
			queryRst.put("qzmc",qzmc);
			queryRst.put("qzlb",qzlb);
			queryRst.put("result","true");
		} catch (Exception e) {
			queryRst.put("result","false");
			e.printStackTrace();
			Log.d("upDbAddress", e.toString());
		}
		return queryRst;
	}
	/**
	 * 群组分配人员
	 */
	public Map insert_qunzu_ry(String param,String qzid) {
		Map queryRst = new HashMap();
		try {
			SQLiteDatabase db = getWritableDatabase();
			// param is a comma-separated list of guids, each trimmed and unquoted. For example,
			// "'g1', g2" gives the placeholders "?,?" and the args [qzid, qzid, qzid, "g1", "g2"].
			String[] ids = param.split(",");
			StringBuilder marks = new StringBuilder();
			Object[] args = new Object[3 + ids.length];
			args[0] = qzid;
			args[1] = qzid;
			args[2] = qzid;
			for (int i = 0; i < ids.length; i++) {
				if (i > 0) {
					marks.append(',');
				}
				marks.append('?');
				args[3 + i] = unquoteId(ids[i].trim());
			}
			// A null qzid is set to the group id. A stored value matching the pattern, such as
			// exactly "q2" for group "q2", is kept. Any other value gets "," and the group id
			// appended: "q1" becomes "q1,q2".
			String sql="UPDATE t_address SET qzid = (CASE WHEN qzid is null THEN ?  WHEN  qzid LIKE ? THEN qzid  ELSE qzid || ','||? END) where guid in("+marks+")";
			db.execSQL(sql, args);
			queryRst.put("result","true");
		} catch (Exception e) {
			queryRst.put("result","false");
			e.printStackTrace();
			Log.d("upDbAddress", e.toString());
		}
		return queryRst;
	}
	
	/**
	 * Strips one matching pair of single or double quotes: "'g1'" becomes "g1". Mismatched quotes
	 * and strings shorter than two characters are returned unchanged.
	 */
	private static String unquoteId(String id) {
		if (id.length() >= 2) {
			char first = id.charAt(0);
			char last = id.charAt(id.length() - 1);
			if ((first == '\'' && last == '\'') || (first == '"' && last == '"')) {
				return id.substring(1, id.length() - 1);
			}
		}
		return id;
	}
	
	/**
	 * 群组快捷分配人员
	 */
	public Map insert_qunzu_ry_kj(String qzid,String yhid) {
		Map queryRst = new HashMap();
		try {
			SQLiteDatabase db = getWritableDatabase();
			// Appends without the pattern check that insert_qunzu_ry has; yhid is matched against
			// guid.
			String sql="UPDATE t_address SET qzid = (CASE WHEN qzid is null THEN ?  ELSE qzid || ','||? END) where guid=? ";
			db.execSQL(sql, new Object[]{qzid, qzid, yhid});
			queryRst.put("result","true");
		} catch (Exception e) {
			queryRst.put("result","false");
			e.printStackTrace();
			Log.d("upDbAddress", e.toString());
		}
		return queryRst;
	}
	
	
	/**
	 * 获取部门的人员
	 */
	public List queryAddress_bbm(String qzid,String bmid,String yhid) {
		String yhidStr= String.valueOf(yhid);
		Cursor cursor = null;
		List queryRst = new ArrayList();
		SQLiteDatabase db = null;
		String sql="";
		String stryh="";
		String strings[]=new String[0];
		try {
			db = getReadableDatabase();
			// "admin" lists every active lxdm 204 row. Any other user gets only rows whose sjbmid
			// equals bmid exactly. String.valueOf turns a null yhid or bmid into "null".
			if (yhidStr.equals("admin")){
				stryh = " ";
			}else{
				stryh = "sjbmid=? and";
				strings = new String[]{String.valueOf(bmid)};
			}
			sql = "select * from t_address where "+stryh+" ztdm='1' and lxdm='204' order by xh";
			cursor = db.rawQuery(sql,strings);
			if(cursor!=null){
				cursor.moveToFirst();
				queryRst=convertToList(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("queryAddress_bbm", e.toString());
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return queryRst;
	}
	
	
	/**
	 * 群组删除人员
	 */
	public Map insert_qunzu_ry_del(String guid,String qzid) {
		Map queryRst = new HashMap();
		try {
			SQLiteDatabase db = getWritableDatabase();
			// Removes every occurrence of the id text from t_address.qzid for that person.
			// Separators stay, so removing "g1" from "g1,g2" leaves ",g2".
			String sql="UPDATE t_address SET qzid = REPLACE(qzid,?,'') WHERE guid = ? ";
			// execSQL gives no affected-row count, so "true" is returned even when no row has this
			// guid.
			db.execSQL(sql, new Object[]{qzid, guid});
			queryRst.put("result","true");
		} catch (Exception e) {
			queryRst.put("result","false");
			e.printStackTrace();
			Log.d("upDbAddress", e.toString());
		}
		return queryRst;
	}
}
