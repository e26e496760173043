/*
 * Callbacks a task sends to its caller: start, success with the body, or failure with an
 * exception.
 */
package com.symedor.survey.task;

public interface ResponseListener {
	public void onPreExecute();
	
	public void onPostExecute(String content);
	
	public void onFail(Exception e);
	
	public void onProgressUpdate(String progress);
}
