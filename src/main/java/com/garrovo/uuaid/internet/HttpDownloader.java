package com.garrovo.uuaid.internet;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL with GET and returns its body as text.
 */
public class HttpDownloader {

	/** The body as UTF-8 text, or "" on any failure. */
	public String download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			return new String(HttpConnection.readAll(conn.getInputStream()), "UTF-8");
		} catch (Exception e) {
			return "";
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
