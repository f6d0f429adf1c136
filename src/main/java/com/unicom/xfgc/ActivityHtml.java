/*
 * Hosts a WebView that opens the URL from the intent extra "url", sets per-site flags from its
 * prefix, and injects JavaScript into pages to hide page elements, blank video or audio sources,
 * or send audio through a gateway host. Navigation goes through the WebViewClient: links to media
 * files, phone numbers or hosts on the blocked list are handed off or refused, and every other
 * link is loaded into the same view. APK downloads run in an AsyncTask behind a shared progress
 * dialog and open the saved file when they finish. For URLs on the gateway host it first fetches a
 * token from a service, keeps it in SharedPreferences and refreshes it on a Timer every 15
 * minutes, so page script can read it or request a play URL. The public static fields outlive the
 * instance and are overwritten by each new one.
 */
package com.unicom.xfgc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.unicom.mhjy.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

import unigo.utility.ImeiHelper;

/**
 * The activity object itself is registered with its WebView as a JavaScript interface named
 * "webview", next to a MyJsInterface named "JSInterface".
 */
@SuppressLint("NewApi")
public class ActivityHtml extends Activity {
	
	//酷狗音频地址改走网关
	private static final String audioJS = "javascript:  if(document.getElementById('kugou')&&(document.getElementById('kugou').src).indexOf('203.0.113.12')==-1){ document.getElementById('kugou').preload='none';  document.getElementById('kugou').removeAttribute('autoplay');  parseAudio();};  if( document.getElementById('kugou')){ document.getElementById('kugou').preload='none'; document.getElementById('kugou').removeAttribute('autoplay');  document.getElementById('kugou').addEventListener('loadstart',function(){parseAudio();  return true; });  document.getElementById('kugou').addEventListener('play',function(){alert('playurl='+src); });  }  if(document.getElementById('player')&&!document.getElementById('xfgc_audio_event')){ var tempFlagDiv = document.createElement('div'); tempFlagDiv.id='xfgc_audio_event'; tempFlagDiv.style.display='none'; document.getElementById('player').parentNode.appendChild(tempFlagDiv); document.getElementById('player').addEventListener('DOMNodeInserted', parseAudio, false);} function parseAudio(){  var urlxfgc = document.getElementById('kugou').src;  if (urlxfgc.indexOf('203.0.113.12')>=0) return; if(urlxfgc==''||!urlxfgc){ return; }; var tempUrl =urlxfgc.substring(urlxfgc.indexOf('storage')+7);  var port ='80'+tempUrl.substring(0,tempUrl.indexOf('.')); var url ='http://203.0.113.12:'+port+tempUrl.substring(tempUrl.indexOf('/')); var intPort = parseInt(port); if(intPort>8020&&intPort<8036){    document.getElementById('kugou').src=url;}else{   document.getElementById('kugou').src = 'http://203.0.113.12:8088/xfgc/AudioPlay?type=3&url='+urlxfgc;}; };";
	//隐藏乐视页面底部导航
	private static final String hiddenLetvJS = "javascript:window.onload=function(){if(document.getElementsByClassName('letvtab xfooter')){ document.getElementsByClassName('letvtab xfooter')[0].style.display='none';} }; ";
	
	/**
	 * Written by the request interceptor, by onLoadResource and by onPageFinished, and read by
	 * onKeyDown to decide whether Back should close the activity.
	 */
	public static String currUrl = ""; //当前要播放的VideoUrl
	public static boolean isReturn = false;
	/**
	 * Holds the URL of the most recently started page in any instance.
	 */
	public static String lastUrl = "";

	/**
	 * Static, so only one download dialog can exist at a time: null means none is showing, and
	 * showProgressDialog does nothing while one is open.
	 */
	private static ProgressDialog mDialog;
	private Context mContext = this;
	/**
	 * Set to true on the first intercepted navigation and not reset anywhere in this class.
	 */
	public static boolean isShouldUrlLoading = false;
	public static boolean news = false;
	
	/**
	 * Site flags that choose which scripts are injected and which media elements are blanked;
	 * onCreate sets them from the start URL and shouldOverrideUrlLoading sets them again on each
	 * navigation.
	 */
	public boolean isLetv = false;
	public boolean isMhjy = false;
	public boolean isQQMusic = false;
	public boolean isKugou = false; 
	
	/**
	 * Both are filled by the download listener before a DownloaderTask starts, and the task and
	 * the dialog read them.
	 */
	private File baseDirectory;
	private String downloadFile = "";
	
	private String url;
	/**
	 * Static, so it always points at the WebView of the newest instance, and getValidateData and
	 * onKeyDown act on that view.
	 */
	public static ProgressWebView webView;
	/**
	 * One Timer per instance, used for token refresh; finish and a failed refresh cancel it, and a
	 * cancelled Timer accepts no new tasks.
	 */
	private Timer timer = new Timer();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		// The blocked-host list is static and filled only while empty, so the list request runs at
		// most once per process unless it comes back empty.
		if (Constants.urlList.isEmpty()) {
			Constants.addUrlList(HttpClientUtils.httpClient(Constants.noLoadUrl, null));
		}
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			url = extras.getString("url");
			Log.i("", "lala---" + url);
		}
		// Checks the prefixes in order and sets at most one flag; news is static and stays true
		// for later instances.
		if(url.startsWith("http://m.letv.com")){
			isLetv = true;
		}else if(url.startsWith("http://portal.example")){
			isMhjy =true;
		}else if(url.startsWith("http://m.kugou.com")){
			isKugou = true;
		}else if(url.startsWith("http://m.y.qq.com")){
			isQQMusic = true;
		}else if(url.startsWith("http://www.yidianzixun.com")){
			news = true;
		}else{
			isLetv = false;
		}
		
		setContentView(R.layout.report);
		Button leftButton=findViewById(R.id.LeftButton);// 主页
		View.OnClickListener backButtonOnClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		leftButton.setOnClickListener(backButtonOnClickListener);
		webView = findViewById(R.id.webview);
		WebSettings settings = webView.getSettings();
		// Portal pages get a custom user agent, single-column layout and autoplay without a user
		// gesture, but no proxy; all other pages are routed through the agent proxy and get zoom
		// and popup support.
		if(!isMhjy){
			Log.d("ActivtyHtml", "This url is not shanxi, init java interface of mine!");
			
			//HTTP代理  
			if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.KITKAT){
				// Two different proxy helpers are used, split by SDK level at KitKat; onPause
				// clears the JVM proxy properties again.
				ProxySetting.setProxyKKPlus(webView, Constants.agentServer, Constants.agentPort, "android.app.Application");
			}else{
			 	ProxySettings.setProxy(webView.getContext(), Constants.agentServer, Constants.agentPort);
			}
			settings.setBuiltInZoomControls(true);
			settings.setSupportZoom(true);
			settings.setJavaScriptEnabled(true);
			settings.setDomStorageEnabled(true);
			settings.setAllowFileAccess(true);
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
			settings.setLoadsImagesAutomatically(true);
			settings.setSavePassword(true);
			settings.setLightTouchEnabled(true);
			settings.setUseWideViewPort(true);//试大网页设置 这里是关键
			settings.setLoadWithOverviewMode(true);//试大网页设置 这里是关键
			settings.setPluginState(WebSettings.PluginState.ON);
			webView.requestFocus();
			
			webView.setDownloadListener(new MyWebViewDownLoadListener());
			// Both branches register the same download listener and the same two JavaScript
			// interfaces.
			webView.addJavascriptInterface(this, "webview");
			webView.addJavascriptInterface(new MyJsInterface(this), "JSInterface");

		} else {
			settings.setJavaScriptEnabled(true);
			settings.setUserAgentString("FortuneAndroidInnerWebPlayer V1.0");

			settings.setLoadsImagesAutomatically(true);
			settings.setUseWideViewPort(true);//试大网页设置 这里是关键
			settings.setLoadWithOverviewMode(true);
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			settings.setPluginState(WebSettings.PluginState.ON);
			settings.setDomStorageEnabled(true);
			settings.setMediaPlaybackRequiresUserGesture(false);
			settings.setAllowFileAccessFromFileURLs(true);
			settings.setAllowContentAccess(true);


			Log.d("ActivityHtml", "this url is shanxi JCSJ :" + url);
			webView.setDownloadListener(new MyWebViewDownLoadListener());
			webView.addJavascriptInterface(this, "webview");
			webView.addJavascriptInterface(new MyJsInterface(this), "JSInterface");
		}

		try {
			Thread.sleep(200);
		} catch (Exception e) {

		}
		
		Log.i("haha","bijiao--"+url.indexOf("m.letv")+"==="+url);
		RelativeLayout rl = findViewById(R.id.toolbarlayout_txl);
		// A start URL on the gateway host first fetches an access token, synchronously on the UI
		// thread, and hides the toolbar; any other URL shows the toolbar with its back button.
		if(url.contains("203.0.113.11")){
			accessToken();
			rl.setVisibility(View.GONE);
		}else{
			rl.setVisibility(View.VISIBLE);
		}
		webView.loadUrl(url);
		
		// shouldOverrideUrlLoading always returns true, so every navigation is either loaded by
		// hand with view.loadUrl or dropped.
		webView.setWebViewClient(new WebViewClient(){
			
			@Override
			@SuppressLint("NewApi")
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
							WebResourceResponse response = null;
				// A play-API request for one video site is answered with an empty body instead of
				// going to the network; its URL is kept in currUrl and page script calls
				// JSInterface.startVideo with an empty cookie string.
				if (url.startsWith("http://pv.funshion.com/v7/video/play/?id=") 
						|| url.startsWith("http://pm.funshion.com/v7/media/play/?id=")) {
					ActivityHtml.currUrl = url;
					String CookieStr = "";
					view.loadUrl("javascript:window.JSInterface.startVideo(0,'"+CookieStr+"')");
					Log.e("devlog", "Cookies = "+ CookieStr);
					response = new WebResourceResponse("application/octet-stream", "UTF-8" , null);
				}
				else if(url.startsWith("http://jobsfe.funshion.com")){
					Log.e("shouldInterceptRequest url===", url);
					response = new WebResourceResponse("application/octet-stream", "UTF-8" , null);
				}else{
					// Requests to the music stream host get a response with a null MIME type and
					// no body, which stops them; all other requests fall through to the default
					// handling.
					if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.KITKAT){
						if(url.startsWith("http://ws.stream.qqmusic.qq.com")){
							response = new WebResourceResponse(null, "UTF-8" , null);
						}else{
							response = super.shouldInterceptRequest(view, url);
						}
					}else{
						if(url.startsWith("http://ws.stream.qqmusic.qq.com")){
							response = new WebResourceResponse(null, "UTF-8" , null);
						}else{
							response = super.shouldInterceptRequest(view, url);
						}
					}
				}
				
				return response;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				isShouldUrlLoading = true;
				// These substring checks are case-sensitive, so ".MP4" matches but ".mp4" does
				// not.
				if(url.indexOf(".3gp")!=-1 || url.indexOf(".MP4")!=-1 || url.indexOf(".avi")!=-1 || url.indexOf(".rmvb")!=-1 
						|| url.indexOf(".wmv")!=-1 || url.indexOf(".flv")!=-1 || url.indexOf("#stat_play")!=-1){
					Log.d("shouldOverrideUrlLoadingurl ===============", "================================" + url);
					 Intent intent1 = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
					 view.getContext().startActivity(intent1);  
				}else if(url.startsWith("intent://params")){
					//intent://params 链接不做处理
				}else if(url.indexOf("tel:")!=-1){
					System.out.println("!!!!!!url：" + url);
					// ACTION_CALL dials right away without the dialer confirmation step and needs
					// the call-phone permission.
					Intent intent = new Intent();
		            intent.setAction(Intent.ACTION_CALL);
		            intent.setData(Uri.parse(url));
		            startActivity(intent);
				}else{
					// Each branch clears the flags of the other sites so only the current page's
					// site is marked; a portal link sets isMhjy but nothing here clears it again.
					if(url.startsWith("http://m.letv.com")){
						isLetv = true;
						isKugou = false;
						isQQMusic = false;
					}else if(url.startsWith("http://portal.example")){
						isMhjy = true;
						isKugou = false;
						isQQMusic = false;
						isLetv = false;
					}else if(url.startsWith("http://m.kugou.com")){
						isKugou = true;
						isQQMusic = false;
						isLetv = false;
					}else if(url.indexOf("qq.com")!=-1){
						isQQMusic = true;
						isKugou = false;
						isLetv = false;
					}else{
						isLetv = false;
						isKugou = false;
						isQQMusic = false;
					}
					boolean isForbiddenUrl = false;//是否是定向流量
					// Any entry found as a substring of the URL blocks the load and shows a toast;
					// for example an entry equal to a host name blocks every page on that host.
					for(String forbiddenUrl : Constants.urlList){
						if(url.indexOf(forbiddenUrl)!=-1){
							Toast t = Toast.makeText(mContext, "此链接不走定向流量，不能直接下载！", Toast.LENGTH_LONG);
			    			t.setGravity(Gravity.CENTER, 0, 0);
			    			t.show();
			    			isForbiddenUrl = true;
			    			break;
						}
					}
					if(!isForbiddenUrl){
						view.loadUrl(url);
					}
				}
				Log.d("WebView url===", url);
        		// Returning true tells the WebView not to load the URL itself, which is why
        		// view.loadUrl is called above for allowed links.
        		return true;
			}
			
			@Override
		    public void onPageStarted(WebView view, String url,Bitmap favicon){
				// Runs before the page content exists, so the scripts install window.onload
				// handlers or event listeners that act later. The audio script rewrites the audio
				// element's source: it takes the text after "storage", builds a port from "80"
				// plus the digits before the next dot (for example "25" gives 8025), and for ports
				// 8021 to 8035 points the source at that port on the gateway host; other ports go
				// to the gateway's AudioPlay endpoint.
				if(url.startsWith("http://m.letv.com")){
					view.loadUrl(hiddenLetvJS);
				}else if(url.indexOf("kugou.com")>=0){
					view.loadUrl(audioJS);
				}else if(url.indexOf("qq.com")>=0){
					view.loadUrl("javascript:" + Constants.qqmusicJs);
				}
		    	lastUrl = url;
		        super.onPageStarted(view, url, favicon);
		    }
			
			@Override
		    public void onPageFinished(WebView view, String url) {
				// Injects the scripts again after loading, because onload handlers set in
				// onPageStarted can be replaced by the page's own scripts.
				if(url.startsWith("http://m.letv.com")){
					view.loadUrl(hiddenLetvJS);
				}else if(url.indexOf("qq.com")>=0){
					view.loadUrl("javascript:window.onload=function(){if(document.getElementsByClassName('mv')){ document.getElementsByClassName('mv')[0].style.display='none';}};");
					view.loadUrl("javascript:" + Constants.qqmusicJs);
					currUrl = url;
					System.out.println("Constants.qqmusicJs==================" + Constants.qqmusicJs);
				}
		        super.onPageFinished(view, url);
		    }
			
			@Override
			public void onLoadResource(WebView view, String url) {
				
				// Called for every resource, so these scripts are injected many times per page; a
				// resource from the video API host stores its URL and passes its cookies to
				// startVideo.
				if(url.startsWith("http://api.letv.com")){
					currUrl = url;
					CookieManager mCookie = CookieManager.getInstance();
					String CookieStr = mCookie.getCookie(url);
					view.loadUrl("javascript:window.JSInterface.startVideo(0,'"+CookieStr+"')");
					Log.e("devlog", "Cookies = "+ CookieStr);
				}else if(url.indexOf("qq.com")>=0){
					Log.d("onLoadResource  url =============== ", "qqqqqqqqqqqqqqqqqqqqqqqq===" + url);
					view.loadUrl("javascript:window.onload=function(){if(document.getElementsByClassName('mv')){ document.getElementsByClassName('mv')[0].style.display='none';}};");
					view.loadUrl("javascript:" + Constants.qqmusicJs);					
					// Empties the src of every video element and hides the player container, so
					// video on these pages does not play inside the WebView.
					String videoUrl = "javascript: if(document.getElementsByTagName('video') && document.getElementsByTagName('video').length>0){ "+
            		" for(var i=0 ;i<document.getElementsByTagName('video').length;i++){ "+
            		" document.getElementsByTagName('video')[i].src='';"+
            		" } "+
            		" };"+
					"if(document.getElementById('mod_player')){document.getElementById('mod_player').style.display='none';} ";
	            		view.loadUrl(videoUrl);
				}else if(url.indexOf("letv.com")!=-1){
					 // Reads the top activity of the second running task; the value is not used
					 // further before the site script is injected.
					 ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	        		 List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(2);
	        		 ComponentName topActivity = runningTaskInfos.get(1).topActivity;
					view.loadUrl("javascript:"+Constants.letvJs);
				}else if(url.indexOf("tianya.cn")!=-1){
					view.loadUrl("javascript:window.onload=function(){if(document.getElementById('update')){ document.getElementById('update').style.display='none';} };");
				}else if(url.indexOf("163.com")!=-1){
					view.loadUrl("javascript:window.onload=function(){if(document.getElementsByClassName('index-p31 header-channel')){ document.getElementsByClassName('index-p31 header-channel')[0].style.display='none';};  }; ");
				}else if(url.indexOf("m.toutiao.com")!=-1){
					view.loadUrl("javascript:window.onload=function(){if(document.getElementsByClassName('top_bar')){ document.getElementsByClassName('top_bar')[0].style.display='none';};  }; ");
				}else{
					// On sites without a flag, every video and audio element gets an empty src;
					// video is kept for flagged video and portal pages, audio for flagged music
					// pages.
					if(!isLetv && !isMhjy){
						String videoUrl = "javascript: if(document.getElementsByTagName('video') && document.getElementsByTagName('video').length>0){ "+
			            		" for(var i=0 ;i<document.getElementsByTagName('video').length;i++){ "+
			            		" document.getElementsByTagName('video')[i].src='';"+
			            		" } "+
			            		" } ";
			            		view.loadUrl(videoUrl);
					}
					if(!isQQMusic && !isKugou){//非酷狗网址
						String audioUrl = "javascript: if(document.getElementsByTagName('audio') && document.getElementsByTagName('audio').length>0){ "+
			            		" for(var i=0 ;i<document.getElementsByTagName('audio').length;i++){ "+
			            		" document.getElementsByTagName('audio')[i].src='';"+
			            		" } "+
			            		" } ";
			            		view.loadUrl(audioUrl);
					}

				}
				super.onLoadResource(view, url);
			}
			
		});
		
		// Call-state changes are passed to a MyPhoneStateListener built with this activity.
		TelephonyManager tpm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		tpm.listen(new MyPhoneStateListener(this),PhoneStateListener.LISTEN_CALL_STATE);												
	}

	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history; with no history left, it closes the activity if
		// currUrl is the music site's root page, and otherwise falls through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack() ) {
			webView.goBack();
			return true;
		}else if(keyCode == KeyEvent.KEYCODE_BACK && currUrl.equalsIgnoreCase("http://m.kugou.com/")){
			finish();
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}

	/**
	 * Empties the JVM HTTP and HTTPS proxy properties before pausing, then pauses the WebView.
	 */
	public void onPause() {
		//清除代理设置
		System.setProperty("http.proxyHost", "");
		System.setProperty("http.proxyPort","");
		System.setProperty("https.proxyHost", ""); 	 
		System.setProperty("https.proxyPort", "");
		super.onPause();
		webView.onPause();
	}
	
	@Override
	protected void onDestroy() {
		
		// Detaches the whole view tree first, so the WebView no longer has a parent when it is
		// stopped and destroyed below.
		ViewGroup view = (ViewGroup) getWindow().getDecorView();
        view.removeAllViews();
		
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		// Requesting transient music focus makes other audio-focus holders get a focus-loss
		// callback; the listener here ignores any later change.
		audioManager.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
			
			@Override
			public void onAudioFocusChange(int focusChange) {
				
			}
		}, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		
		 webView.stopLoading();
		 webView.setVisibility(View.GONE);
		 // A zoom controller is created for the WebView and hidden before the view is destroyed.
		 ZoomButtonsController zbc = new ZoomButtonsController(webView);
		 zbc.setVisible(false);
		 webView.destroy(); 
		super.onDestroy();
	}

	/**
	 * Portal pages hand the download URL to an outside viewer; other pages save it under "xfgc" on
	 * external storage through DownloaderTask.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			if(isMhjy){
				Uri uri = Uri.parse(url);      
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);   
				startActivity(intent);  
			}else{
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {//如果有SD卡
					File directory = Environment.getExternalStorageDirectory();
					String filePath = directory.getPath() + "/xfgc";
					baseDirectory = new File(filePath);
					// The name runs from after the last slash to the end of the last ".apk"; for
					// example ".../dl/app.apk?v=2" gives "app.apk".
					String fileName = url.substring(url.lastIndexOf("/") + 1,
							url.lastIndexOf(".apk") + 4);
					downloadFile = filePath + "/" + fileName;
					if (!baseDirectory.exists()) {
						baseDirectory.mkdir();
					}

					DownloaderTask task = new DownloaderTask();
					task.execute(new String[] { url });
				}else{
					// Without mounted external storage only this toast is shown and no download
					// starts.
					Toast t = Toast.makeText(mContext, "开始下载！", Toast.LENGTH_LONG);
	    			t.setGravity(Gravity.CENTER, 0, 0);
	    			t.show();
				}
			}
		}

	}

	/**
	 * The dialog's message is downloadFile, so the listener must set it before the task starts;
	 * cancelling the dialog cancels the task passed in.
	 */
	private void showProgressDialog(final DownloaderTask task) {
		if (mDialog == null) {
			mDialog = new ProgressDialog(mContext);
			mDialog.setTitle("正在下载...");
			mDialog.setIcon(io.vov.vitamio.R.drawable.ic_launcher);
			mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mDialog.setMessage(downloadFile);
			mDialog.setMax(100);
			mDialog.setIndeterminate(false);
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(false);
			// cancel(true) interrupts the worker and sets isCancelled, which the copy loop checks
			// on each chunk.
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					task.cancel(true);
				}
			});
			mDialog.show();
		}
	}

	/**
	 * Safe to call twice: the second call finds mDialog null and does nothing.
	 */
	private void closeProgressDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * Downloads one URL into baseDirectory and returns the saved file name, or null when it fails
	 * or is cancelled.
	 */
	private class DownloaderTask extends AsyncTask<String, Integer, String> {
		

		/**
		 * Set in onCancelled and checked next to isCancelled in the copy loop.
		 */
		private boolean iscancel = false;

		public DownloaderTask() {

		}

		@Override
		protected void onCancelled(String result) {
			super.onCancelled(result);

		}

		/**
		 * AsyncTask calls this instead of onPostExecute once the task has been cancelled.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			iscancel = true;
		}

		/**
		 * A null result means failure; otherwise the saved file is opened with a viewer chosen
		 * from its extension.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			closeProgressDialog();

			if (result == null) {
				Toast t = Toast.makeText(mContext, "下载失败！", Toast.LENGTH_LONG);
    			t.setGravity(Gravity.CENTER, 0, 0);
    			t.show();
			} else {
				Toast t = Toast.makeText(mContext, "下载完成！", Toast.LENGTH_LONG);
    			t.setGravity(Gravity.CENTER, 0, 0);
    			t.show();
				// result is only a file name, so it is resolved against baseDirectory again here.
				File file = new File(baseDirectory, result);
				Log.i("tag", "Path=" + file.getAbsolutePath());
				Intent intent = getFileIntent(file);
				startActivity(intent);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(this);
		}

		/**
		 * Values are percentages, 0 to 100, matching the dialog maximum set in showProgressDialog.
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			int value = values[0];
			if (mDialog != null) {
				mDialog.setProgress(value);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Unlike the listener, the name is URL-decoded here, so "my%20app.apk" is saved as "my
			// app.apk".
			String basePath = params[0];
			String fileName = basePath.substring(
					basePath.lastIndexOf("/") + 1,
					basePath.lastIndexOf(".apk") + 4);
			fileName = URLDecoder.decode(fileName);
			Log.i("tag", "fileName=" + fileName);

			File file = new File(baseDirectory, fileName);
			// Canonical paths keep a decoded name from resolving outside the directory; for
			// example "../x.apk" resolves to the parent and the method returns null.
			if (!isInsideDirectory(baseDirectory, file)) {
				return null;
			}
			// An existing file with the same name is reused without a request, and onPostExecute
			// opens it.
			if (file.exists()) {
				Log.i("tag", "The file has already exists.");
				return fileName;
			}

			try {
				DefaultHttpClient client = new DefaultHttpClient();
				
				String host = Constants.agentServer;
				int port = Constants.agentPort;
				String userName = "";
				String password = "";
				//不计算流量代理设置
				Credentials credentials = new UsernamePasswordCredentials(userName, password);
				
				// The request goes through the same agent host and port as the WebView proxy, with
				// credentials scoped to that host and port.
				client.getCredentialsProvider().setCredentials(
				         new AuthScope(host, port),
				         credentials);
				HttpHost proxy = new HttpHost(host,port);           //设置代理
				client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
				HttpGet get = new HttpGet(basePath);
				HttpResponse response = client.execute(get);
				// Any status other than 200 gives a null result and the failure toast.
				if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
					HttpEntity entity = response.getEntity();
					int len = (int) entity.getContentLength();
					InputStream input = entity.getContent();

					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						try {
							FileOutputStream fos = new FileOutputStream(file);
							int i = 0;
							byte[] b = new byte[1024 * 20];
							int j = 0;
							while ((j = input.read(b)) != -1) {
								// On cancel the partial file is deleted and the request aborted,
								// so no incomplete APK is left for the existing-file check to
								// reuse.
								if (iscancel || isCancelled()) {
									closeProgressDialog();
									deleteFile(file);
									get.abort();
									return null;
								}
								i += j;
								// The running byte count over the content length, times 100; for
								// example 500,000 of 2,000,000 bytes gives 25.
								publishProgress((int) (((float) i / len) * 100));
								fos.write(b, 0, j);

							}
							fos.flush();
							fos.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						Log.i("tag", "NO SDCard.");
					}

					if (input != null) {
						input.close();
						input = null;
					}
				} else {
					fileName = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				fileName = null;
			}
			// fileName is still set after a copy that failed with an I/O error, since those errors
			// are only printed.
			return fileName;
		}
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets the viewer open in its own task.
	 */
	public Intent getFileIntent(File file) {
		Uri uri = Uri.fromFile(file);
		String type = getMIMEType(file);
		Log.i("tag", "type=" + type);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, type);
		return intent;
	}
	public void deleteFile(File file) {
		file.delete();
	}

	/**
	 * Appending the separator means a sibling such as "xfgc2" does not match "xfgc/"; if either
	 * path cannot be resolved the answer is false.
	 */
	private boolean isInsideDirectory(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private String getMIMEType(File f) {
		String type = "";
		String fName = f.getName();
		String end = fName
				.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase();

		if (end.equals("pdf")) {
			type = "application/pdf";
		} else if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
				|| end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
			type = "audio/*";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video/*";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp")) {
			type = "image/*";
		} else if (end.equals("apk")) {
			type = "application/vnd.android.package-archive";
		} else {
			type = "*/*";
		}
		return type;
	}
	
	/**
	 * commit writes synchronously on the calling thread, so refreshToken's Timer thread and the UI
	 * thread both see the new value once it returns.
	 */
	public void setData(String key, String value) {
		SharedPreferences settings = getSharedPreferences(
				getString(R.string.SETTING_INFOS), MODE_PRIVATE);
		settings.edit().putString(key, value).commit();

	}

	/**
	 * Missing keys give "", which is what the token URLs and play parameters then carry.
	 */
	public String getData(String key) {
		SharedPreferences infos = getSharedPreferences(
				getString(R.string.SETTING_INFOS), MODE_PRIVATE);
		return infos.getString(key, "");
	}
	
	/**
	 * 把缓存的token、epg地址和端口传给页面
	 */
	public void getValidateData(){
		// Prefs are read on the calling thread, but loadUrl is posted to the UI thread because
		// WebView methods must run on the thread that owns the view.
		final String token = getData("refresh_token");
		final String ip = getData("epgip");
		final String port = getData("epgport");
		
		this.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				webView.loadUrl("javascript:setValidateData('"+token+"','"+ip+"','"+port+"')");
			}
			
		});
	}
	
	/**
	 * Called from onCreate only for gateway-host URLs; on a non-empty reply it stores four fields
	 * and starts the refresh schedule, and on an empty or null reply it stores nothing and
	 * schedules nothing.
	 */
	public void accessToken(){
		String deviceId = ImeiHelper.getDeviceId(this);
		String deviceIp = ImeiHelper.getPhoneIp(this);

		String codeUrl  = Constants.serviceUrl
				+ "/huawei/xfgc/huawei/AccessToken?"
				+ "deviceid=" + deviceId
				+ "&deviceip=" + deviceIp
				+ "&devicemac=" + ImeiHelper.getPhoneMac(deviceIp);

		String result = HttpClientUtils.httpClient(codeUrl,null);
		Log.e("accessToken  result=================", String.valueOf(result != null && !"".equals(result)));
		if(result==null || "".equals(result)){
			
		}else{
			JSONObject json = JSON.parseObject(result);
			setData("epgip", json.getString("epgip"));
			setData("epgport", json.getString("epgport"));
			setData("refresh_token", json.getString("refresh_token"));
			setData("heartbit_interval", json.getString("heartbit_interval"));
			Log.i("tag", "AccessToken result received");			
			// The first refresh runs after 900000 ms and then every 900000 ms, which is 15
			// minutes.
			TimerTask task = new TimerTask(){
				public void run() {
					refreshToken();
				}
			};
			//每15分钟刷新一次
			timer.scheduleAtFixedRate(task,900000,900000);
		}
	}
	
	/**
	 * Sends the stored EPG address, token and interval back to the service; an empty reply cancels
	 * the timer for good, and a non-empty one overwrites all four stored values.
	 */
	public void refreshToken(){
		String deviceId = ImeiHelper.getDeviceId(this);
		String deviceIp = ImeiHelper.getPhoneIp(this);
		String codeUrl  = Constants.serviceUrl
				+ "/huawei/servlet/RefreshToken?"
				+ "deviceid=" + deviceId
				+ "&deviceip=" + deviceIp
				+ "&devicemac=" + ImeiHelper.getPhoneMac(deviceIp)
				+ "&epgip=" + getData("epgip")
				+ "&epgport=" + getData("epgport")
				+ "&refresh_token=" + getData("refresh_token")
				+ "&heartbit_interval=" + getData("heartbit_interval");
		String result = HttpClientUtils.httpClient(codeUrl,null);
		// Logs only the part of the URL before the refresh token.
		Log.e("refreshToken  url=================", codeUrl.substring(0, codeUrl.indexOf("&refresh_token=")));
		Log.e("refreshToken  result=================", String.valueOf(result != null && !"".equals(result)));
		if(result==null || "".equals(result)){
			timer.cancel();
		}else{
			JSONObject json = JSON.parseObject(result);
			setData("epgip", json.getString("epgip"));
			setData("epgport", json.getString("epgport"));
			setData("refresh_token", json.getString("refresh_token"));
			setData("heartbit_interval", json.getString("heartbit_interval"));
		}
	}
	
	/**
	 * Takes a JSON object with cid and optional supercid, playType and start_time, asks the
	 * play-URL service for a stream with the stored EPG data, and opens VideoViewBuffer with the
	 * result.
	 */
	public void setVideoUrl(String code){
		Map<String,String> map = JSON.parseObject(code, Map.class);
		
		String cid = map.get("cid");
		String supercid = map.get("supercid");
		String playType = map.get("playType");
		String start_time = map.get("start_time");
		
		ImeiHelper.getPhoneIp(this);
		Map<String,String> param = new HashMap<>();
		param.put("ip",getData("epgip"));
		param.put("port",getData("epgport"));
		param.put("token",getData("refresh_token"));
		param.put("cid",cid);
		// Missing optional fields are sent as "", while a missing cid is sent as null.
		supercid = (supercid==null)?"":supercid;
		param.put("supercid",supercid);
		playType = (playType==null)?"":playType;
		param.put("playType",playType);
		start_time = (start_time==null)?"":start_time;
		param.put("start_time",start_time);
		Log.e("setVideoUrl codeUrl=================", Constants.serviceUrl + "/huawei/servlet/PlayURL");
		Log.e("setVideoUrl param=================", param.keySet().toString());
		String result = HttpClientUtils.httpClient(Constants.serviceUrl + "/huawei/servlet/PlayURL",param);

		Log.e("setVideoUrl result=================", result);
		if(result==null || "".equals(result)){
		}else{
			Map<String,String> url_data = JSON.parseObject(result, Map.class);	
			String url = url_data.get("url");

			// An empty "url" in the reply triggers a token refresh, and the player below is still
			// started with that empty path.
			if("".equals(url)){
				refreshToken();
			}
			// The player reads the path from the bundle key "vidioPath".
			Intent intent = new Intent(this, VideoViewBuffer.class);
			Bundle bundle = new Bundle();
			bundle.putString("vidioPath", url);
			intent.putExtras(bundle);
	        startActivity(intent);							
		}
	}
	
	/**
	 * 替换不能播放的地址，接入网关模式
	 */
	private String replaceUrl(String old_url){
		// The first block rewrites at most one host, the first that matches, to a gateway port;
		// the chain below then applies every one of its host replacements in order.
		String temp_url = old_url;
		
		if(old_url.contains("203.0.113.73:80")){
			temp_url = old_url.replace("203.0.113.73:80", "203.0.113.10:8246");
		}else if(old_url.contains("203.0.113.74:80")){
			temp_url = old_url.replace("203.0.113.74:80", "203.0.113.10:8247");
		}else if(old_url.contains("203.0.113.77:80")){
			temp_url = old_url.replace("203.0.113.77:80", "203.0.113.10:8230");
		}else if(old_url.contains("203.0.113.78:80")){
			temp_url = old_url.replace("203.0.113.78:80", "203.0.113.10:8231");
		}else if(old_url.contains("203.0.113.79:80")){
			temp_url = old_url.replace("203.0.113.79:80", "203.0.113.10:8232");
		}else if(old_url.contains("203.0.113.80:80")){
			temp_url = old_url.replace("203.0.113.80:80", "203.0.113.10:8233");
		}
		
		temp_url = temp_url.replace("203.0.113.167:80", "203.0.113.10:8234").
		replace("203.0.113.168:80", "203.0.113.10:8235").
		replace("203.0.113.169:80", "203.0.113.10:8236").
		replace("203.0.113.170:80", "203.0.113.10:8237").
		replace("203.0.113.171:80", "203.0.113.10:8238").
		replace("203.0.113.172:80", "203.0.113.10:8239").
		replace("203.0.113.173:80", "203.0.113.10:8240").
		replace("203.0.113.174:80", "203.0.113.10:8241").
		replace("203.0.113.175:80", "203.0.113.10:8242").
		replace("203.0.113.176:80", "203.0.113.10:8243").
		replace("203.0.113.177:80", "203.0.113.10:8244").
		replace("203.0.113.178:80", "203.0.113.10:8245").
		replace("203.0.113.179:80", "203.0.113.10:8000").
		replace("203.0.113.180:80", "203.0.113.10:8024").
		replace("203.0.113.181:80", "203.0.113.10:8026").
		replace("203.0.113.182:80", "203.0.113.10:8034").
		replace("203.0.113.183:80", "203.0.113.10:8028").
		replace("203.0.113.184:80", "203.0.113.10:8025").
		replace("203.0.113.185:80", "203.0.113.10:8033").
		replace("203.0.113.186:80", "203.0.113.10:8030").
		replace("203.0.113.187:80", "203.0.113.10:8027").
		replace("203.0.113.188:80", "203.0.113.10:8031").
		replace("203.0.113.189:80", "203.0.113.10:8029").
		replace("203.0.113.190:80", "203.0.113.10:8032");
		
		return temp_url;
	}
	
	/**
	 * finish also cancels the token timer.
	 */
	public void goHome(){
		finish();
	}

	/**
	 * Cancelling here stops further refreshes once the activity closes through finish, whether
	 * from the back button, goHome or onKeyDown.
	 */
	@Override
	public void finish() {
		timer.cancel();
		super.finish();
	}
	
}
