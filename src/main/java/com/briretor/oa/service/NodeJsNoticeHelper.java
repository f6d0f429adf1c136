/*
 * Posts Android status-bar notifications. notice builds a "new message" entry under id 1 that
 * opens WebViewWnd on the push message list, and it turns sound and vibration off outside
 * 8:00–21:59 local time. notifyLogin posts or removes a separate re-login entry under id 2, so the
 * two entries never replace each other. alarmUnread reads a period from IdbHelper, stores it in
 * the default shared preferences and schedules one wake-up broadcast that far ahead. Each method
 * takes its own Context, and the object keeps no state.
 */
package com.briretor.oa.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.unicom.mhjy.R;
import com.unicom.oa.WebViewWnd;

import java.util.Calendar;
import java.util.TimeZone;

import unigo.utility.HttpRun;

public class NodeJsNoticeHelper extends HttpRun {
	/**
	 * Constructing the helper posts a new-message notice at once with sound and vibration
	 * requested, though the hour check in notice can still turn both off.
	 */
	public NodeJsNoticeHelper(Context context, String msg) {
		notice(context, true, true, msg);
	}

	public static void notice(Context ctx, boolean ifSound, boolean ifVibrate, String msg) {
		NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.icon; // 通知图片
		CharSequence tickerText = "有新消息";
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		// 在通知栏上点击此通知后自动清除此通知
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// Lights are added at any hour, even when the quiet window below removes sound and
		// vibration.
		notification.defaults |= Notification.DEFAULT_LIGHTS;

		// 8:00~22:00 有声音提示
		int hour = (Calendar.getInstance(TimeZone.getDefault())).get(Calendar.HOUR_OF_DAY);
		// hour > 21 makes the quiet window start at 22:00. For example, 21:59 gives hour 21 and
		// keeps sound, 22:05 gives 22 and drops it, and 7:30 gives 7 and drops it. The caller's
		// flags can only be turned off here, never on.
		if ((hour < 8) || hour > 21) {
			ifSound = false;
			ifVibrate = false;
		}

		// 定义需要调用的系统音乐，调用了系统默认的音乐资源
		if (ifSound) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}

		if (ifVibrate) {
			notification.defaults |= Notification.DEFAULT_VIBRATE; // 调用系统默认震动
		}

		notification.number = 0; // 显示在图标上的小数字
		String contentTitle = tickerText.toString();
		String contentText = msg;
		// 点击此通知后，跳转到Intent所指定的页面
		Intent notificationIntent = new Intent(ctx, WebViewWnd.class);
		notificationIntent.putExtra("URL", "./pushMsg/list.js");
		// CLEAR_TOP brings an existing WebViewWnd forward instead of stacking another copy on top
		// of it.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// PendingIntent主要是由通知栏使用来调用Intent(ContentIntent)
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent, so the
		// click carries this call's extras. notify with id 1 then replaces the previous
		// new-message entry instead of adding another one.
		notification.setLatestEventInfo(ctx, contentTitle, contentText, contentIntent);

		// 创建Notification之后执行mNotificationManager.notify()，这样Notification就显示出来了

		// 把Notification传递给NotificationManager
		mNotificationManager.notify(1, notification);
	}

	private static void alarmUnread(Context context) {
		// 到期再来通知
		IdbHelper idbHelper = IdbHelper.getInstance(context);
		// A zero or negative period turns the reminder off, so nothing is stored or scheduled.
		long noticePeriod = idbHelper.getNoticePeriod();
		if (noticePeriod > 0) {
			AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			Intent intent = new Intent();
			intent.setAction("com.briretor.oa.service.IM_WARNING_ACTION");// 定义Action标示
			intent.putExtra("bAlarm", true);// 输入参数-闹铃标志位
			PendingIntent pendIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);// 将此pintent设置为广播uri类型

			// Removes any alarm set earlier with a matching intent, so only one reminder stays
			// pending.
			alarmMgr.cancel(pendIntent);
			try {
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor prefsPrivateEditor = settings.edit();
				prefsPrivateEditor.putLong("user.default.noticePeriodIm", noticePeriod);
				prefsPrivateEditor.commit();
			} catch (Exception e) {
				// A failed preference write is only logged, and the alarm below is still set.
				e.printStackTrace();
			}

			// The period is added to wall-clock milliseconds, so a period of 300000 fires five
			// minutes later. RTC_WAKEUP wakes the device for it.
			long triggerTime = System.currentTimeMillis();
			triggerTime += noticePeriod;
			alarmMgr.set(AlarmManager.RTC_WAKEUP, triggerTime, pendIntent);
		}
	}

	public static void notifyLogin(Context ctx, boolean ifCancel) {

		NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

		if (ifCancel) {
			// Cancels only id 2, the same id posted below, and leaves the id-1 message notice in
			// place.
			mNotificationManager.cancel(2);
		} else {
			String msg = "请点击重新登录！";
			int icon = R.drawable.icon; // 通知图片
			long when = System.currentTimeMillis();
			CharSequence tickerText = "不能获取新消息";
			Notification notification = new Notification(icon, tickerText, when);
			// 在通知栏上点击此通知后自动清除此通知
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			// 使用系统默认的声音、震动
			notification.defaults |= Notification.DEFAULT_SOUND;
			// Unlike notice, this entry always has sound and vibration, with no quiet hours.
			notification.defaults |= Notification.DEFAULT_VIBRATE; // 调用系统默认震动

			String contentTitle = tickerText.toString();
			String contentText = msg;
			// 点击此通知后，跳转到Intent所指定的页面
			Intent notificationIntent = new Intent(ctx, WebViewWnd.class);
			notificationIntent.putExtra("URL", "");
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// PendingIntent主要是由通知栏使用来调用Intent(ContentIntent)
			PendingIntent contentIntent = PendingIntent.getActivity(ctx, 2, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

			// Request code 2 keeps this pending intent separate from the message notice's code 0,
			// so replacing one does not cancel the other.
			notification.setLatestEventInfo(ctx, contentTitle, contentText, contentIntent);

			// 创建Notification之后执行mNotificationManager.notify()，这样Notification就显示出来了

			mNotificationManager.notify(2, notification);
		}
	}
}
