/*
 * Sends a form POST built from common parameters and the caller's map, and succeeds only when the
 * reply parses as the subclass's entity class. It replaces the parent's doInBackground, so the
 * cache is neither read nor written and isContentSame stays false. The inherited onPostExecute
 * still chooses between the listener's success and failure callbacks.
 */
package com.symedor.survey.task;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.symedor.common.exception.SymeDorIOException;
import com.symedor.common.exception.SymeDorOtherException;
import com.symedor.common.http.HttpClientUtils;
import com.symedor.common.util.Logger;
import com.symedor.common.util.MetadataUtils;
import com.symedor.common.util.NetWorkHelper;
import com.symedor.survey.Constants;
import com.symedor.survey.SurveyApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class BasePostUrlTask extends BaseGetContentTask {

	/**
	 * May be null, in which case only the common parameters are sent.
	 */
	private HashMap<String, String> mPostParams = null;
	 
	public BasePostUrlTask(Context context, HashMap<String, String> postParams, ResponseListener mListener) {
		super(context, mListener);
		this.mPostParams = postParams;
	}
	
	@Override
	protected String doInBackground(String... params) {
		String content = null;
		String urlString = params[0];
		// Same resolution as the GET task: a path without an "http" prefix is appended to the base
		// URL.
		if(!urlString.startsWith("http")) {
			urlString = SurveyApplication.getBaseUrl() + urlString;
		}
		
		// add common params, plus token info when logged in
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Order is version, channel, then token and universitycode, then caller entries in HashMap
		// order; a caller key equal to a common one is added as a second pair rather than
		// replacing it.
		nameValuePairs.add(new BasicNameValuePair("version",Constants.Url.INTERFACE_VER));
		nameValuePairs.add(new BasicNameValuePair("channel",MetadataUtils.getMetadata(SurveyApplication.getInstance(), Constants.CHANNEL)));
		if(SurveyApplication.isLogin()) {
			nameValuePairs.add(new BasicNameValuePair("token",SurveyApplication.getLoginData().token));
			nameValuePairs.add(new BasicNameValuePair("universitycode",SurveyApplication.getLoginData().universitycode));
		}
		
		if(mPostParams != null) {
			for(Map.Entry<String, String> entry : mPostParams.entrySet()){
				nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		
		try {
			// There is no NetworkErrorException catch here, so an offline device reaches onFail as
			// a SymeDorOtherException.
			if(!NetWorkHelper.isNetAvailable(mContext)) {
				throw new NetworkErrorException("Network blocked.");
			}

			content = HttpClientUtils.postUrl(mContext, urlString, nameValuePairs);
			isRefreshSuccess = checkDataValid(content, getContentEntity());
			if(!isRefreshSuccess) {
				Logger.getLogger().e("content:"+content);
				mException = new SymeDorIOException("checkDataValid fail, maybe the json is bad");
				throw mException;
			}
		} catch (IOException e) {
			mException = new SymeDorIOException("request url IOException", e);
			e.printStackTrace();
			isRefreshSuccess = false;
		} catch (Exception e) {
			mException = new SymeDorOtherException("request url Exception", e);
			e.printStackTrace();
			isRefreshSuccess = false;
		}

		// Null when the post threw before a reply arrived.
		return content;
	}

}
