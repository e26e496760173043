package com.symedor.common.util;

import java.util.regex.Pattern;

/**
 * Strings
 */
public class StringUtils {

	/**
	 * Drops the last char when it is c, e.g. "a,b," becomes "a,b".
	 */
	public static void trimTail(StringBuffer sb, char c) {
		if (sb.length() > 0 && sb.charAt(sb.length() - 1) == c) {
			sb.deleteCharAt(sb.length() - 1);
		}
	}

	/**
	 * Splits at each separator (plain text, no regex); null for null.
	 */
	public static String[] split(String str, String separator) {
		return str == null ? null : str.split(Pattern.quote(separator));
	}

}
