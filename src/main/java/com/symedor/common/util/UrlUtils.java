package com.symedor.common.util;

import android.net.Uri;

/**
 * URL building
 */
public class UrlUtils {

	/**
	 * Fills each "@" of the url with the next param, URL-encoded; a null param leaves it empty.
	 * E.g. "a?x=@&y=@" with {"1", "b c"} gives "a?x=1&y=b%20c".
	 */
	public static String getUrlWithParams(String url, String[] params) {
		if (params == null) return url;
		StringBuilder sb = new StringBuilder();
		int index = 0;
		for (char c : url.toCharArray()) {
			if (c == '@' && index < params.length) {
				String param = params[index++];
				if (param != null) sb.append(Uri.encode(param));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Cache key of a url: the url without its token parameter, which changes at every login.
	 * E.g. "a?token=t&b=1" and "a?b=1&token=u" both give "a?b=1".
	 */
	public static String getUrlKey(String url) {
		return url.replaceAll("(?<=[?&])token=[^&]*&?", "").replaceAll("[?&]$", "");
	}

}
