/*
 * Runs a GET request, checks that the reply parses into the subclass's entity class, and caches
 * valid new bodies by URL key. doInBackground records the outcome in the shared fields
 * isRefreshSuccess, isContentSame and mException, and onPostExecute reads them to pick the
 * listener callback. Subclasses choose only the entity class.
 */
package com.symedor.survey.task;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.text.TextUtils;

import com.symedor.common.exception.SymeDorIOException;
import com.symedor.common.exception.SymeDorOtherException;
import com.symedor.common.http.HttpClientUtils;
import com.symedor.common.task.MyAsyncTask;
import com.symedor.common.util.NetWorkHelper;
import com.symedor.survey.SurveyApplication;
import com.symedor.survey.db.CacheDAO;
import com.symedor.survey.util.GsonUtils;
import com.symedor.survey.util.UrlUtils;

import java.io.IOException;

public abstract class BaseGetContentTask extends MyAsyncTask<String, String, String> {

	protected Context mContext = null;
	protected ResponseListener mListener = null;	
	/**
	 * Set by doInBackground on failure and passed to onFail; the offline case stores the raw
	 * NetworkErrorException, while other failures store a SymeDor wrapper.
	 */
	protected Exception mException = null;
	/**
	 * Starts true, so only a caught failure turns it off; it decides between the listener's
	 * onPostExecute and onFail.
	 */
	protected boolean isRefreshSuccess = true; 
	protected boolean isContentSame = false;
	
	public BaseGetContentTask(Context mContext) {
		super();
		this.mContext = mContext;
	}
	
	public BaseGetContentTask(Context context, ResponseListener mListener) {
		super();
		this.mContext = context;
		this.mListener = mListener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(mListener != null) {
			mListener.onPreExecute();
		}
	}
	
	protected CacheDAO getDataSource(){
		return SurveyApplication.getCacheDAO();
	}
	
	@Override
	protected String doInBackground(String... params) {
		String urlString = params[0];
		// Relative paths get the base URL prepended, so "user/list" becomes the base URL followed
		// by "user/list"; anything starting with "http", including "https", is used as is.
		if(!urlString.startsWith("http")) {
			urlString = SurveyApplication.getBaseUrl() + urlString;
		}
		String urlKey = UrlUtils.getUrlKey(urlString);
		String oldContent = null;
		String newContent = null;
		try {
			if(!NetWorkHelper.isNetAvailable(mContext)) {
				throw new NetworkErrorException("Network blocked.");
			}
			
			// The cached copy is only compared with the new body and is never returned.
			oldContent = getDataSource().getContent(urlKey);
			newContent = HttpClientUtils.get(mContext, urlString, null);
			isRefreshSuccess = checkDataValid(newContent, getContentEntity());
			if(!isRefreshSuccess) {
				mException = new SymeDorIOException("checkDataValid fail, maybe the json is bad");
				// One of the catches below wraps this, so onFail gets a SymeDor exception with this
				// as its cause.
				throw mException;
			}
		} catch (NetworkErrorException e) {
			mException = e;
			e.printStackTrace();
			isRefreshSuccess = false;
		} catch (IOException e) {
			mException = new SymeDorIOException("request url IOException", e);
			e.printStackTrace();
			isRefreshSuccess = false;
		}  catch (Exception e) {
			mException = new SymeDorOtherException("request url Exception", e);
			e.printStackTrace();
			isRefreshSuccess = false;
		}
		
		// Runs even after a failure; a null or empty side gives false.
		isContentSame = checkIsContentSame(oldContent, newContent);
		
		// The cache is written only for a valid body that differs from the stored one, so a failed
		// request leaves it untouched.
		if(isRefreshSuccess && !isContentSame) {
			getDataSource().insertOrUpdate(urlKey, newContent);
		}
		
		// On failure this is whatever the request produced, possibly null, and onPostExecute
		// passes mException to onFail instead.
		return newContent;
	}
	
	@Override
	protected void onPostExecute(String content) {
		super.onPostExecute(content);
		if(isCancelled()) return;
		if(mListener != null) {
			if(isRefreshSuccess){
				mListener.onPostExecute(content);
			} else {
				mListener.onFail(mException);
			}
		}
	}
	
	protected boolean checkIsContentSame(String oldContent, String newContent) {
		// Both "{"a":1}" gives true; a null old value with "{}" gives false, so a first valid
		// fetch is always cached.
		return (TextUtils.isEmpty(oldContent) || TextUtils.isEmpty(newContent)) ? false : oldContent.equals(newContent);
	}
	
	protected boolean checkDataValid(String content, Class<?> entityClass) {
		return GsonUtils.getEntity(content, entityClass) != null;
	}
	
	protected String getUrl(String url) throws IOException, Exception {
		return HttpClientUtils.get(mContext, url, null);
	}
	
	public abstract Class<?> getContentEntity();
}
