/*
 * Performs one blocking HTTP exchange on the given URL. A null params map means a plain GET.
 * Otherwise the entries are URL-encoded as UTF-8 form fields and written as the POST body. Any
 * status other than 200, and any exception, gives "", so callers can't tell a failure from an
 * empty body.
 */
package com.unicom.xfgc;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpClientUtils {
	/**
	 * GET when params is null, else a form POST of params. Gives the body of a 200 answer, else "".
	 */
	public static String httpClient(String url, Map<String, String> params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (params != null) {
				StringBuilder form = new StringBuilder();
				for (Map.Entry<String, String> e : params.entrySet()) {
					// Pairs are joined with & and a null value becomes empty, so a map holding a=1
					// and b=null sends a=1&b=.
					form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
							.append("=").append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
				}
				// setDoOutput makes HttpURLConnection send the request as a POST.
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int len;
			while ((len = in.read(b)) != -1) {
				body.write(b, 0, len);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			Log.e("HttpClientUtils", e.toString());
			return "";
		}
	}
}
