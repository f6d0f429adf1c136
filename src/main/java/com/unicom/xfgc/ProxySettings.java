package com.unicom.xfgc;

import android.content.Context;

/**
 * Sends the app's http and https traffic through a proxy; ActivityHtml.onPause clears it.
 */
public class ProxySettings {
	public static void setProxy(Context context, String host, int port) {
		System.setProperty("http.proxyHost", host);
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("https.proxyHost", host);
		System.setProperty("https.proxyPort", String.valueOf(port));
	}
}
