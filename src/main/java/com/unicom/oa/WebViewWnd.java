/*
 * Hosts the portal in a WebView with JavaScript on. On create it records itself in the static
 * instance and calls run() on ImportDataRunable directly. When Utility.iURL is empty it fills it
 * from the saved httpMain, then loads either that address or the intent's URL extra resolved
 * against it. getParam reads the private settings file, giving "" for a missing key. onRestart
 * hands control to MainHtmlReloader.
 */
package com.unicom.oa;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unicom.mhjy.R;
import com.unicom.oa.util.Utility;

import java.net.MalformedURLException;
import java.net.URL;

import unigo.utility.ActivityEx;

/**
 * The main window: the portal at Utility.iURL in a WebView.
 */
public class WebViewWnd extends ActivityEx {
	public static WebViewWnd instance;
	public WebView webView;
	public String packageName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		packageName = getPackageName();
		setContentView(R.layout.webviewwnd);
		// 首次运行时复制通讯录数据库
		new ImportDataRunable(this).run();
		webView = findViewById(R.id.webview2);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		if (Utility.iURL.length() == 0) {
			Utility.iURL = getParam("httpMain");
		}
		String url = getIntent().getStringExtra("URL");
		if (url == null || url.length() == 0) {
			url = Utility.iURL;
		} else {
			try {
				url = new URL(new URL(Utility.iURL), url).toString();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		loadurl(webView, url);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		new MainHtmlReloader(this).run();
	}

	public void loadurl(WebView view, String url) {
		view.loadUrl(url);
	}

	/**
	 * A value the portal saved in the settings.
	 */
	public String getParam(String key) {
		return getSharedPreferences(getString(R.string.SETTING_INFOS), MODE_PRIVATE).getString(key, "");
	}

	public String getYhid() {
		return getParam("yhid");
	}

	public String getVersion() {
		try {
			return getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
