/*
 * Logs request parameters as one key=value&key=value line, for either a Bundle or a NameValuePair
 * list, and only when Logger.isDebug() is true.
 */
package com.symedor.common.util;

import android.os.Bundle;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * Utilities for debugging
 * 
 * 
 */
public class DebugUtils {

	public static void printRequestParams(Bundle parameters) {
		if(Logger.isDebug()){
			if(parameters != null) {
				StringBuffer sb = new StringBuffer();
				ArrayList<String> list = new ArrayList<String>();
				// Keys are copied to a list first. Each value is then read with getString, so a
				// non-string or null value logs just "key=".
				for (String key : parameters.keySet()) {
					list.add(key);
				}
		        for (String key : list) {
		        	sb.append(key).append("=");
		        	if(parameters.getString(key) != null)
		        		sb.append(parameters.getString(key));
		        	sb.append("&");
		        }
		        // Drops the & appended after the last pair, so "a=1&b=2&" is logged as "a=1&b=2".
		        StringUtils.trimTail(sb, '&');
		        
		        Logger.getLogger().v("parameters：" + sb.toString());
			} else {
				Logger.getLogger().v("params is null");
			}
        }
	}
	
	public static void printRequestParams(ArrayList<NameValuePair> params) {
		if(Logger.isDebug()){
			if(params != null) {
				StringBuffer sb = new StringBuffer();
				for (NameValuePair param : params) {
					sb.append(param.getName()).append("=").append(param.getValue()).append("&");
		        }
		        StringUtils.trimTail(sb, '&');
		        Logger.getLogger().v("parameters：" + sb.toString());
			} else {
				Logger.getLogger().v("params is null");
			}
        }
	}

}
