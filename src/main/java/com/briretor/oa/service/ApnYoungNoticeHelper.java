/*
 * Shows or clears a persistent status-bar notification, depending on whether the device seems to
 * be on a particular mobile network. Constructing the helper stores the context in a static field
 * and classifies the current connection by its IP prefix. It then passes the result to notice,
 * which either posts notification id 3 pointing at the APN settings or cancels that same id. The
 * static context is read later by toast.
 */
package com.briretor.oa.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.unicom.mhjy.R;

import java.util.Date;

import unigo.utility.HttpRun;
import unigo.utility.ImeiHelper;
import unigo.utility.Log;
import unigo.utility.RunnableEx;

@SuppressLint("NewApi")
public class ApnYoungNoticeHelper extends HttpRun{
	
	
	private static Context appContext;
	public ApnYoungNoticeHelper(Context context)
	{
		appContext=context;
		boolean isInAPN=isInAPN(context);
		notice(context,true,true, isInAPN);
	}
	
	private boolean isInAPN(Context context)
	{
		boolean rtn=false;
		String ip= ImeiHelper.getPhoneIp(context);
		System.out.println(""+ip);
		if(ImeiHelper.getCurrentNetType(context).equals("wifi"))
		{
			rtn=false;
		}
		else
		{
			rtn = ip.startsWith("131.0")
					||ip.startsWith("131.1")
					||ip.startsWith("131.2")
					||ip.startsWith("131.3");
		}
		return rtn;
	}
	
	
	
	public static void notice(Context context,boolean ifSound,boolean ifVibrate,boolean isAPN)
	{
		// Posting and cancelling use the same id, so a later call with isAPN false removes the
		// notice posted earlier.
		int nf_id = 3;
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		if(isAPN)
		{
			Intent apnintent=new Intent();
			// If building the APN settings intent throws, this falls back to general settings. If
			// that also fails, the blank Intent created above is kept.
			try
			{
				apnintent=new Intent(android.provider.Settings.ACTION_APN_SETTINGS);
			}catch(Exception e){
				try
				{
					apnintent=new Intent(android.provider.Settings.ACTION_SETTINGS);
				}
				catch(Exception e2)
				{
					
				}
			}
			System.out.println("ApnYoungNoticeHelper,VPDN网络:"+new Date().toString());
			
			try {
				Notification.Builder builder=new Notification.Builder(context);
				PendingIntent pi = PendingIntent.getActivity(context, 0,
						apnintent,0);
				builder.setContentTitle(context.getString(R.string.apnTitle));
				builder.setContentText(context.getString(R.string.apnText));
				builder.setSmallIcon(R.drawable.icon_n);
				builder.setContentIntent(pi);
		         Notification notify=builder.getNotification();
				// FLAG_NO_CLEAR stops the notice from being swiped away or cleared, so it stays
				// until nm.cancel(nf_id) runs.
				notify.flags |= Notification.FLAG_NO_CLEAR;
				notify.defaults |=Notification.DEFAULT_LIGHTS;
				nm.notify(nf_id,notify);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}			
		}
		else
		{
			try
			{
				System.out.println("ApnYoungNoticeHelper,普通网络:"+new Date().toString());
				nm.cancel(nf_id);
			}
			catch(Exception e)
			{
				Log.write(1, "ApnYoungNoticeHelper Error", e.getMessage(), "");
				e.printStackTrace();
			}
		}	
	
	}
	
	private static void toast(String msg)
	{
		// Gives the calling thread a looper so the Handler can bind to it. loop() then runs the
		// posted toast on this same thread.
		Looper.prepare();
		Handler handler=new Handler();
		handler.post(new RunnableEx(msg){
			@Override
			protected void doRun(Object msg)
			{
				Toast.makeText(appContext.getApplicationContext(), (String)msg, Toast.LENGTH_LONG).show();
			}
		});
		Looper.loop();
	}

}
