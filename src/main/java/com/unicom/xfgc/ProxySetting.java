package com.unicom.xfgc;

import android.webkit.WebView;

/**
 * The proxy of a WebView from Android 4.4 on.
 */
public class ProxySetting {
	public static void setProxyKKPlus(WebView webView, String host, int port, String applicationClassName) {
		ProxySettings.setProxy(webView.getContext(), host, port);
	}
}
