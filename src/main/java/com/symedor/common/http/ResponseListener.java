package com.symedor.common.http;

/**
 * Callback for the result of an HTTP request.
 */
public interface ResponseListener {
	
	/**
	 * Receives the response body as a string.
	 */
	public void onComplete(String response);
	
	/**
	 * Receives the exception that explains why the request did not complete.
	 */
	public void onFail(Exception e);

}
