/*
 * Runs HTTP GET and POST requests off the calling thread: each call starts a new Thread that
 * passes the url, parameters and listener to HttpClientUtils, along with the context given at
 * construction.
 */
package com.symedor.common.http;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * 
 * Execute requests on async runner 
 * @Class SymeDorAsyncRunner.java
 *
 */
public class SymeDorAsyncRunner {
	
	private Context mContext;
	
	public SymeDorAsyncRunner(Context context){
		this.mContext = context;
	}
	
	/**
	 * Returns at once; the result reaches the listener through HttpClientUtils on the new thread,
	 * not on the caller's thread.
	 */
	public void request(final String url, final Bundle params, final ResponseListener listener) {
		new Thread() {
            @Override public void run() {
                HttpClientUtils.get(mContext, url, params, listener);
            }
        }.start();
	}
	
	public void post(final String url, final ArrayList<NameValuePair> params, final ResponseListener listener) {
		new Thread() {
            @Override public void run() {
                HttpClientUtils.post(mContext, url, params, listener);
            }
        }.start();
	}

}
