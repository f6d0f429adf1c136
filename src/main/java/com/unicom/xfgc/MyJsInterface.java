/*
 * Bridges the web page to native playback: it asks server endpoints built in Constants for a
 * playable address and starts VideoViewBuffer with it under the extra key vidioPath. playVideo,
 * the only method here marked for JavaScript, fetches the address asynchronously through FinalHttp
 * and reads the agent field. startVideo and playBSTVideo only start playback for addresses under
 * Constants.serviceUrl, after setting isShouldUrlLoading on the ActivityHtml host to false.
 * getVideoUrl fetches a URL through the configured proxy, and error reports an audio source and
 * may close the activity.
 */
package com.unicom.xfgc;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJsInterface {
	
	private Activity activity;
	private boolean isPlay=false;
	
	/**
	 * Base query for the play-address lookup; getRealVidioUrl appends &id=<id> to it.
	 */
	public static final String URL_GETURL = Constants.serviceUrl + "/frsm/PlayUrl.do?action=getPlayUrl";

	
	public MyJsInterface(Activity activity) {
		this.activity = activity;
	}

	public void startVideo(int type,String cookie) {

		Log.e("playUrl2=================","wode");
		ActivityManager am = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
		// Reads the top activity of the foremost task; the cast of activity to ActivityHtml below
		// relies on this name check.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		if(cn.getClassName().indexOf("ActivityHtml")!=-1){
			Map<String,String> params=new HashMap<String,String>();
			params.put("url", ((ActivityHtml) activity).currUrl);
			params.put("cookie", cookie);
			// Sends the page URL and cookie and waits for the reply; a returned address outside
			// serviceUrl is ignored and nothing starts.
			String playUrl = HttpClientUtils.httpClient(Constants.videoApiUrl, params);
			Log.e("playUrl2=================",playUrl);
			if(playUrl.startsWith(Constants.serviceUrl)){
				((ActivityHtml) activity).isShouldUrlLoading=false;
				Intent intent = new Intent(activity, VideoViewBuffer.class);
				Bundle bundle_intent = new Bundle();
				bundle_intent.putString("vidioPath", playUrl);
				intent.putExtras(bundle_intent);
				activity.startActivity(intent);
			}
		}
	}
	
	/**
	 * Plain GET routed through agentServer:agentPort with empty proxy credentials; returns the
	 * UTF-8 body on 200, and "" for any other status or a caught protocol or IO failure.
	 */
	public static String getVideoUrl(String url){
		String result = "";
		 HttpClient httpclient = new DefaultHttpClient();

		 HttpGet httpGet=new HttpGet(url);
		 
		 try {   
	        	 String proxyHost= Constants.agentServer;
	        	 int proxyPort = Constants.agentPort;
	        	 String userName = "";
	             String password = "";
	             ((DefaultHttpClient) httpclient).getCredentialsProvider().setCredentials(new AuthScope(proxyHost, proxyPort),new UsernamePasswordCredentials(userName,password));
	             HttpHost proxy = new HttpHost(proxyHost,proxyPort);
	             httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
	             
	             HttpResponse response=httpclient.execute(httpGet);
	             
	             if(HttpStatus.SC_OK == response.getStatusLine().getStatusCode()){
	                  HttpEntity entity = response.getEntity();
	                  result = EntityUtils.toString(entity,"UTF-8");
	             }
		 }catch (ClientProtocolException e) {
			 e.printStackTrace();
			
		 }catch (IOException e) {
			 e.printStackTrace();
		 }
		 // Runs after both success and caught failures, so the client's connections are released
		 // on every path that returns normally.
		 httpclient.getConnectionManager().shutdown();
		 return result;
	}
	
	/**
	 * Reports an audio source to the audio endpoint with type=2; any reply other than "00000"
	 * finishes the host activity.
	 */
	public void error(String audioSrc,String webSit) {
		String getIsError = HttpClientUtils.httpClient(Constants.audioApiUrl+"?type=2&webSit="+webSit+"&audioSrc="+audioSrc, null);
		io.vov.vitamio.utils.Log.i("======================", Constants.audioApiUrl+"?type=2&webSit="+webSit+"&audioSrc="+audioSrc);
		io.vov.vitamio.utils.Log.i("======================", getIsError);
		if(!getIsError.equals("00000")){
			activity.finish();
		}
	}
	
	public void playBSTVideo(String playUrl) {
		// Accepts only addresses that start with serviceUrl; others are dropped without feedback.
		if(playUrl.startsWith(Constants.serviceUrl)){
			((ActivityHtml) activity).isShouldUrlLoading=false;
			Intent intent = new Intent(activity, VideoViewBuffer.class);
			Bundle bundle_intent = new Bundle();
			bundle_intent.putString("vidioPath", playUrl);
			intent.putExtras(bundle_intent);
			activity.startActivity(intent);
		}
	}
	
	public void getRealVidioUrl(String id,AjaxCallBack<Object> callBack) {
		// Returns at once; the response arrives later through callBack.
		String url = URL_GETURL + "&id="+id;
		Log.i("MyJsInterface", url);
		FinalHttp fh = new FinalHttp();
		fh.get(url,callBack);
	}
	
	@JavascriptInterface
	public void playVideo(String id) {
		Log.i("playUrl", "----" + id);
		getRealUrl(id);
	}

	private void getRealUrl(String id) {
		getRealVidioUrl(id,new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
			
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(Object t) {
				// A null or empty reply, or JSON without a string agent field, shows a centered
				// failure toast; otherwise agent becomes the vidioPath extra. Unlike startVideo,
				// this path has no serviceUrl check.
				if(t == null || "".equals(t)){
					showCustomToast("视频地址获取失败！");
				}else{
					try {
						String url = new JSONObject(t.toString()).getString("agent");	
			            Intent intent = new Intent(activity, VideoViewBuffer.class);
		                Bundle bundle_intent = new Bundle();
		                bundle_intent.putString("vidioPath", url);
		                intent.putExtras(bundle_intent);
		                activity.startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
						showCustomToast("视频地址获取失败！");
					}
				}
			}
		});
	}
	
    protected void showCustomToast(String text) {
            Toast toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
    }
}
