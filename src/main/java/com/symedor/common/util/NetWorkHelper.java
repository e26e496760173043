/*
 * Reports whether the device's active network is connected.
 */
package com.symedor.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state
 */
public class NetWorkHelper {

	/**
	 * Needs the ACCESS_NETWORK_STATE permission.
	 */
	public static boolean isNetAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null and counts as unavailable, and so does a network that is
		// still connecting.
		return info != null && info.isConnected();
	}

}
