/*
 * Holds the server endpoints and mutable shared state used by the video and audio screens. All
 * URLs are built from serviceUrl when the class loads.
 */
package com.unicom.xfgc;

import java.util.ArrayList;
import java.util.List;

public class Constants {

	// The server and its agent proxy are settings: the JVM properties mhjy.serviceUrl,
	// mhjy.agentServer and mhjy.agentPort, with the given address as default.
	public static final String serviceUrl = System.getProperty("mhjy.serviceUrl", "http://203.0.113.10");
	public static final String serviceUrlNoPort = serviceUrl;
	
	public static final int agentPort = Integer.getInteger("mhjy.agentPort", 7030);
	public static final String agentServer = System.getProperty("mhjy.agentServer", "203.0.113.10");
	
	/**
	 * The _ts value is taken once at class load, so it stays the same for the rest of the process.
	 */
	public static final String videoListUrl2 = serviceUrl+"/xfgc/shipin.html?_ts="+System.currentTimeMillis();
	public static final String noLoadUrl =  serviceUrl+"/xfgc/servlet/NoLoadUrl";
	
	public static final String videoApiUrl = serviceUrl+"/xfgc/VideoParse";
	public static final String audioApiUrl = serviceUrl+"/xfgc/AudioPlay";
	
	public static List<String>urlList=new ArrayList<String>();
	public static String kugouJs="";
	public static String letvJs="";
	public static String qqmusicJs="";
	
	/**
	 * Each call appends the five fixed hosts again, then each comma-separated part of url; a null
	 * or empty url adds only the fixed ones. For example, "a.com,b.com" adds seven entries.
	 */
	public static void addUrlList(String url){
		urlList.add("tudou.com");
		urlList.add("hunantv.com");
		urlList.add("tv.sohu.com");
		urlList.add("youku.com");
		urlList.add("m.baidu.com");
		if(url == null || url.length() <= 0)return;
		String[] list = url.split(",");
		for (int i = 0; i < list.length; i++) {
			urlList.add(list[i]);
		}
	}
}
