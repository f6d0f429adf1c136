/*
 * Runs each GET on a new thread, then posts the UTF-8 body, or a failure carrying the HTTP status
 * (0 on IOException), to the main thread.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the afinal library's FinalHttp: a GET off the main thread whose answer, or failure,
 * goes back to the callback on the main thread.
 */
public class FinalHttp {
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public <T> void get(final String url, final AjaxCallBack<T> callBack) {
		callBack.onStart();
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					final int code = conn.getResponseCode();
					if (code != 200) {
						failure(callBack, new IOException("HTTP " + code), code, conn.getResponseMessage());
						return;
					}
					final String body = new String(conn.getInputStream().readAllBytes(), "UTF-8");
					handler.post(new Runnable() {
						@SuppressWarnings("unchecked")
						public void run() {
							callBack.onSuccess((T) body);
						}
					});
				} catch (IOException e) {
					failure(callBack, e, 0, e.toString());
				}
			}
		}).start();
	}

	private static void failure(final AjaxCallBack<?> callBack, final Throwable t, final int errorNo, final String strMsg) {
		handler.post(new Runnable() {
			public void run() {
				callBack.onFailure(t, errorNo, strMsg);
			}
		});
	}
}
