package com.unicom.oa;

class MainHtmlReloader implements Runnable {
	final private WebViewWnd webViewWnd;
    
	MainHtmlReloader(WebViewWnd web){
		webViewWnd = web;
	}
    
    // Clears the web cache and reloads the local main page when it is the one shown.
    public void run() {
    	webViewWnd.webView.clearCache(true);
    	if( webViewWnd.webView.getUrl().indexOf("/main.html")>-1)
    		webViewWnd.loadurl(webViewWnd.webView, "file:///data/data/"+webViewWnd.packageName+"/files/wap_html/main.html");
    	
    }

}
