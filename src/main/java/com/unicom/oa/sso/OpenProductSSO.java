/*
 * Hands a single sign-on login to another installed app. openProductUrl checks the target package
 * with checkBrowser, then starts the named activity with a version, user name, timestamp and an
 * MD5 check code in the extras. When the package is missing or the launch throws, alertAPPisdown
 * offers to open the download URL instead. getTs supplies the timestamp that goes into both the
 * extras and the hash.
 */
package com.unicom.oa.sso;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import unigo.utility.Md5;

public class OpenProductSSO {
	private Activity act;
	private final int REQUEST_CONTACT = 2;
	public OpenProductSSO(Activity activity){
		act = activity;
	}
	
	public void openProductUrl(String packagename,String mainactivity,String downUrl,String username){
		if(checkBrowser(packagename)){
			try{
				ComponentName apk2Component = new ComponentName(packagename, mainactivity);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();


				String ver="1";
				String ts=getTs();
				bundle.putString("ver",ver);
				bundle.putString("username",username);
				bundle.putString("ts",ts);
				// The check code hashes ver, username and ts, joined in that order, with "0"
				// appended; changing any part or the order changes the code.
				String check_code=Md5.getMd5(ver+username+ts+"0");

				bundle.putString("check_code",check_code);
				intent.putExtras(bundle);
				intent.setComponent(apk2Component);
				act.startActivity(intent);
			}catch(Exception e){
				e.printStackTrace();
				alertAPPisdown(downUrl);
			}
	    }else{
	    	alertAPPisdown(downUrl);
	    }
	}
	
	public void alertAPPisdown(String url){
		final String apkurl = url;
    	// The dialog cannot be dismissed with Back; "是" (yes) opens the URL with ACTION_VIEW and
    	// "否" (no) just closes it.
    	AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle("该应用未安装，是否安装？");
        builder.setCancelable(false);
        builder.setPositiveButton("是",
               new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                   // Errors from parsing the URL or starting the view are only printed.
                   try {
                	     Uri uri = Uri.parse(apkurl);
                	     Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        	        	 act.startActivity(intent);
        	        	 dialog.dismiss();
                   } catch (Exception e) {
                       e.printStackTrace();
                   }
                   
               }
        });
        builder.setNegativeButton("否",
               new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       dialog.dismiss();
                   }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
	
	/**
	 * Returns false for a null or empty name, otherwise true only when the package manager knows
	 * the package; GET_UNINSTALLED_PACKAGES also counts apps removed with their data kept.
	 */
	public boolean checkBrowser(String packageName){
		 boolean installed =false; 
		    if(packageName == null || "".equals(packageName)){
		       installed = false;
		    }else{
		    	try{ 
		    		 act.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES); 
		    		 installed =true; 
		    	} catch(PackageManager.NameNotFoundException e){ 
		    		installed =false; 
		    	}
		    }
		    return installed;
		    
	}
	
	public String getSSOparam(){
		String ver = act.getIntent().getStringExtra("ver");
		String tenant_id = act.getIntent().getStringExtra("tenant_id");
		String product_id = act.getIntent().getStringExtra("product_id");
		String username = act.getIntent().getStringExtra("username");
		String token = act.getIntent().getStringExtra("token");
		String check_code = act.getIntent().getStringExtra("check_code");
		
		return null;
	}
	
	/**
	 * Formats local time as 14 digits, year down to seconds; a new formatter per call avoids
	 * sharing SimpleDateFormat, which is not thread-safe.
	 */
	public String getTs(){
		  DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		  String ts = dateFormat.format(new Date())
		    ;
		  return ts;
	}
}
