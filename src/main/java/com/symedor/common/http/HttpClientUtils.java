package com.symedor.common.http;

import android.content.Context;
import android.os.Bundle;

import com.symedor.common.util.DebugUtils;
import com.symedor.common.util.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * HTTP requests on HttpURLConnection, in UTF-8. A failed request, or an answer outside 2xx, throws
 * an IOException.
 */
public class HttpClientUtils {

	private static final int TIMEOUT = 20000;

	/**
	 * GETs url, with params (may be null) added to its query, and returns the body.
	 */
	public static String get(Context context, String url, Bundle params) throws IOException {
		return read(getStream(context, url, params));
	}

	/**
	 * Like get, but returns the open body stream; the caller closes it.
	 */
	public static InputStream getStream(Context context, String url, Bundle params) throws IOException {
		DebugUtils.printRequestParams(params);
		if (params != null && !params.isEmpty()) {
			StringBuilder query = new StringBuilder();
			for (String key : params.keySet()) {
				appendParam(query, key, params.getString(key));
			}
			url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		return open(url, null);
	}

	/**
	 * POSTs params as a form and returns the body.
	 */
	public static String postUrl(Context context, String url, List<NameValuePair> params) throws IOException {
		DebugUtils.printRequestParams(new ArrayList<NameValuePair>(params));
		StringBuilder body = new StringBuilder();
		for (NameValuePair param : params) {
			appendParam(body, param.getName(), param.getValue());
		}
		return read(open(url, body.toString()));
	}

	/**
	 * Adds "name=value", URL-encoded, joined by "&"; a null value is sent empty.
	 */
	private static void appendParam(StringBuilder sb, String name, String value) throws IOException {
		if (sb.length() > 0) sb.append('&');
		sb.append(URLEncoder.encode(name, "UTF-8")).append('=')
				.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
	}

	/**
	 * Sends a GET, or a form POST when body is not null, and returns the body stream.
	 */
	private static InputStream open(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		}
		int code = conn.getResponseCode();
		if (code < 200 || code >= 300) {
			conn.disconnect();
			throw new IOException("HTTP " + code + " for " + url);
		}
		return conn.getInputStream();
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			StreamUtils.copy(in, out);
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			StreamUtils.close(in);
		}
	}

}
