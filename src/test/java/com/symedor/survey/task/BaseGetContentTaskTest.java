/*
 * Runs GetTaskListTask against the test server through run, whose listener stores the delivered
 * text or the failure in mAnswer. The test then checks four outcomes in turn. A valid answer is
 * passed on and cached. An unchanged one sets isContentSame. A URL that gives a page instead of a
 * task list fails and leaves its cache entry alone. With no network the task fails with
 * NetworkErrorException.
 */
package com.symedor.survey.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.symedor.common.http.HttpClientUtils;
import com.symedor.survey.AppTestBase;
import com.symedor.survey.SurveyApplication;
import com.symedor.survey.db.CacheDAO;
import com.symedor.survey.util.UrlUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

public class BaseGetContentTaskTest extends AppTestBase {
	/**
	 * Holds the last delivery, which is the text from onPostExecute or the exception from onFail.
	 */
	private Object mAnswer;

	@Test
	public void answers() throws Exception {
		loginAs("s001", "123456");
		String url = UrlUtils.getUrlWithParams("/api/mi/mytasks?surveytype=0&type=0");
		CacheDAO cache = SurveyApplication.getCacheDAO();
		String key = UrlUtils.getUrlKey(url);

		// valid: handed on and cached
		GetTaskListTask task = run(url);
		assertTrue(((String) mAnswer).contains("T02"));
		assertEquals(mAnswer, cache.getContent(key));
		assertFalse(task.isContentSame);
		// unchanged: handed on again
		assertTrue(run(url).isContentSame);
		assertEquals(cache.getContent(key), mAnswer);
		// changed: replaces the cached one
		HttpClientUtils.get(RuntimeEnvironment.getApplication(), "http://donghai.survey.example/survey/answer?task=T01", null);
		run(url);
		assertFalse(((String) mAnswer).contains("T01"));
		assertEquals(mAnswer, cache.getContent(key));

		// invalid (a page, not a TaskList): a failure, nothing cached
		String page = "/survey/page?task=T02";
		cache.insertOrUpdate(UrlUtils.getUrlKey(page), "old");
		run(page);
		assertTrue(mAnswer instanceof Exception);
		assertEquals("old", cache.getContent(UrlUtils.getUrlKey(page)));

		// offline: a failure without a request
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// With the server stopped as well, an attempted request would fail with a connection
		// error, not the NetworkErrorException expected.
		server.stop();
		run(url);
		assertTrue(mAnswer instanceof NetworkErrorException);
	}

	private GetTaskListTask run(String url) throws Exception {
		GetTaskListTask task = new GetTaskListTask(RuntimeEnvironment.getApplication(), new ResponseListener() {
			public void onPreExecute() {
			}

			public void onPostExecute(String content) {
				mAnswer = content;
			}

			public void onFail(Exception e) {
				mAnswer = e;
			}

			public void onProgressUpdate(String progress) {
			}
		});
		// Cleared first so that a value from an earlier run cannot satisfy the checks.
		mAnswer = null;
		// get waits at most 10 seconds for the background work; idling the main looper then runs
		// what the task posted there, where the listener is called.
		task.execute(url).get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return task;
	}
}
