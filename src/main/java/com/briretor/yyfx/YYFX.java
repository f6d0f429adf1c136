/*
 * Counts how often each operation type is used and uploads the latest record per type once a day.
 * mdm bumps a per-type counter in shared preferences, builds a record string, keeps it in the
 * static map under type+"_mx", and saves all map values comma-joined under "yyfxmx". When the
 * stored date differs from today, a background thread posts that string through uploadOptRecords.
 * Its success callback empties the stored string and the map and sets clearcs. The other static
 * helpers stand alone.
 */
package com.briretor.yyfx;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.unicom.mhjy.R;
import com.unicom.oa.WebViewWnd;
import com.unicom.oa.util.TimeUtil;
import com.unicom.xfgc.Constants;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import unigo.utility.ImeiHelper;

public class YYFX {
	/**
	 * Holds the upload thread while it runs; the thread sets it back to null when uploadOptRecords
	 * returns.
	 */
	private static Thread threadUpload = null;
	/**
	 * Keys are the operation type plus "_mx", each mapped to that type's latest record, so
	 * repeated calls overwrite rather than append.
	 */
	private static Map map = new HashMap();//用于缓存记录
	private static boolean clearcs=false;//是否清除操作次数
	public static void mdm(final Context context,String optlx) {
		final SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.SETTING_INFOS), Context.MODE_PRIVATE);
		String curtime=settings.getString("curtime", "");
		
		 String cpid=optlx;
		 // While clearcs is true, this call's type restarts its counter from zero; the flag is
		 // cleared only in the same-day branch below.
		 if(clearcs){
				settings.edit().putInt(optlx+"_cs", 0).commit();
		 }
		 int cs=settings.getInt(optlx+"_cs", 0);
		settings.edit().putInt(optlx+"_cs", cs+1).commit();
		if("a".equals(optlx)||"b".equals(optlx))
			cpid=context.getString(R.string.cpflag);//区分不同的版本，
		// Example: optlx "c" with stored count 2 stores 3 and builds a record with cpid 'c' and
		// optcs '3'. Types "a" and "b" carry the cpflag string as cpid instead.
		String optlxmx = "{'cpid':'"+cpid+"','optlx':'"+optlx+"','optcs':'"+(cs+1)+"','rq':'"+TimeUtil.getCurrentDateNormal()+"'}";
		if("".equals(curtime))
		   settings.edit().putString("curtime", TimeUtil.getCurrentDateNormal()).commit();
		
		String yyfxmx = settings.getString("yyfxmx", "");
		// After a restart the map is empty and takes back the stored records, one per type.
		if (map.isEmpty() && !"".equals(yyfxmx))
			for (String s : yyfxmx.split("(?<=\\}),"))
				map.put(s.replaceAll(".*'optlx':'([^']*)'.*", "$1")+"_mx", s);
	    yyfxmx = "";
	    map.put(optlx+"_mx", optlxmx);
	   
	    Collection values=map.values();
	    for (Iterator iterator = values.iterator(); iterator.hasNext();) {
			String s= (String) iterator.next();
			// Every record gets a trailing comma, including the last, so the saved string ends
			// with ','.
			yyfxmx +=s+",";
		}

	    settings.edit().putString("yyfxmx", yyfxmx).commit();
	  	System.out.println("yyfxmx====="+yyfxmx);
    	System.out.println("curtime====="+curtime);
    	 System.out.println("TimeUtil====="+TimeUtil.getCurrentDateNormal());
    	//如果是第二天则，重新计算今天打开的APP应用次数
    	if (!curtime.equals(TimeUtil.getCurrentDateNormal())) {
    		settings.edit().putString("curtime",TimeUtil.getCurrentDateNormal()).commit();
    		// A non-null threadUpload keeps a second upload from starting.
    		if(!"".equals(yyfxmx)&&threadUpload == null){//如果有缓存记录，则上传统计
    			final String mx=yyfxmx;
        		 Thread t = new Thread(new Runnable() {
        				public void run() {
        					try {
        						uploadOptRecords(context,mx);
        					} catch (Exception e) {
        						e.printStackTrace();
        					}
        					
        					threadUpload = null;
        				}
        			});
        		threadUpload = t;
        		t.start();
        	}
    	}else{
    		clearcs=false;
    	}
    	
	}
	//上传操作记录
	private static void uploadOptRecords(final Context context,String mx) {
		try {
			AsyncHttpClient client = new AsyncHttpClient();
			String url = Constants.serviceUrl + "/ict/yyfx.do?method=YyfxOptmx";//post提交的URL
			RequestParams params = new RequestParams(); // 传递到服务器端的参数  	
			String ptid=context.getString(R.string.cpflag);
			String yhid=WebViewWnd.instance.getYhid();
			String ver=WebViewWnd.instance.getVersion();
			// The records are wrapped in brackets and sent as a quoted string under "mx", next to
			// the user id, the app version and cpflag as ptid.
			String param = "{'yhid':'"+yhid+"','ver':'"+ver+"','ptid':'"+ptid+"','mx':\"["+mx+"]\"}";	 
			params.put("param", param);

			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					try {
						SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.SETTING_INFOS), Context.MODE_PRIVATE);
						 settings.edit().putString("yyfxmx", "").commit();
						 // Clearing both the preference and the map means the next mdm call starts
						 // a fresh set of records.
						 map=new HashMap();
						 clearcs=true;
						 Log.d("mdm", "success......");
						 System.out.println("mdm----success......");
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("mdm", "faild--exception......"+ e.toString());
						
					}
					
				}
				@Override
				public void onFailure(Throwable error, String content) {
					// 网络连接失败
					Log.e("mdm", "faild--......网络请求失败");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("mdm", "faild--exception......"+ e.toString());
			
		}
    	
	}
	
	 private static boolean isInAPN(Context context) {
			   String ip=ImeiHelper.getPhoneIp(context);
			   // Returns true on wifi or when the IP begins with one of four 131.x prefixes,
			   // otherwise false.
			   if(ImeiHelper.getCurrentNetType(context).equals("wifi")||
					   ip.startsWith("131.0")||ip.startsWith("131.1")||
					   ip.startsWith("131.2")||ip.startsWith("131.3")  )
				   return true;
			   return false;
	}
	private static String getDeviceInfo() {
		String type = Build.MODEL;		
		String os = Build.VERSION.RELEASE;		
		// Example: model "AB 12" and release "13" give "android_AB-12_13".
		type = type.replace(" ", "-");			
		os = os.replace(" ", "");		
		String deviceInfo = "android_" + type + "_" + os;		
		return deviceInfo;	
	}
	private static String getApplicationName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        // Returns the label the package manager reports for this app's own package.
        String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
        return applicationName;
    }
	 public static String hexString(byte[] b) {

	        StringBuffer sb = new StringBuffer();
	        for (int i = 0; i < b.length; ++i) {
	          // Masking with 0xFF maps negative bytes to 0..255, and values under 16 get a leading
	          // zero, so each byte yields two lowercase hex digits; -1 gives "ff".
	          int v = b[i] & 0xFF;
	          if (v < 16) {
	            sb.append("0");
	          }
	          sb.append(Integer.toHexString(v));
	        }

	        return sb.toString();
	}
   public static  byte[] eccrypt(String info) throws NoSuchAlgorithmException {

	        MessageDigest digest = MessageDigest.getInstance("MD5");
		    // getBytes uses the platform default charset; the result is a 16-byte MD5 digest.
		    byte[] srcBytes = info.getBytes();
		    digest.update(srcBytes);
		    byte[] resultBytes = digest.digest();
		    return resultBytes;
	 
   }	
   public static String getImei(Context context) {
		String s=null;
		 try {
		     TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		     // Whatever getDeviceId returns, null included, is passed back; only an exception
		     // switches to the fixed fallback string.
		     s=tm.getDeviceId();
		 }catch (Exception e){
			 e.printStackTrace();
			 s="123456789";
			 Log.e("mdm","获取手机串号失败,原因：设备无通话功能或者是无READ_PHONE_STATE权限");
		 }
		return s;
	}	
}
