package com.symedor.survey;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.symedor.survey.activity.TeacherMainActivity;
import com.symedor.survey.util.UrlUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.ThreadPoolExecutor;

public class TeacherMainTest extends AppTestBase {

	/** Admin: the title follows the tabs; on the evaluations tab it is the server's current term, and a term picked from its popup reloads the evaluations. */
	@Test
	public void titleFollowsTabsAndTerms() throws Exception {
		// the server's current term is not the app's fallback "2015-2016-1"
		server.db.getAsJsonArray("universities").get(0).getAsJsonObject().addProperty("current", "142");
		loginAs("a001", "admin123");
		TeacherMainActivity activity = Robolectric.buildActivity(TeacherMainActivity.class).setup().get();
		TextView title = activity.getSupportActionBar().getCustomView().findViewById(R.id.title);
		View resultBtn = activity.getSupportActionBar().getCustomView().findViewById(R.id.result_btn);
		// Robolectric's TabHost shadow keeps no tab views: a tap on a tab is setCurrentTab
		FragmentTabHost tabs = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
		String[] names = activity.getResources().getStringArray(R.array.tabs_admin);
		assertEquals(names[0], title.getText().toString());
		tabs.setCurrentTab(3);
		assertEquals(names[3], title.getText().toString());
		assertEquals(View.VISIBLE, resultBtn.getVisibility());

		// first start: the terms come from the network (empty cache)
		String key = UrlUtils.getUrlKey(UrlUtils.getUrlWithParams("/api/mi/terms"));
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		idleUntil(() -> SurveyApplication.getCacheDAO().getContent(key) != null && pool.getActiveCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
		tabs.setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2014-2015-2", title.getText().toString());
		assertEquals(View.GONE, resultBtn.getVisibility());
		idleUntil(() -> "数据结构".equals(firstStage(activity)));

		title.performClick();
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		ListView terms = popup.getContentView().findViewById(R.id.term_lv);
		assertEquals(8, terms.getCount());
		terms.performItemClick(null, 4, 4);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2014-2015-1", title.getText().toString());
		idleUntil(() -> "C语言程序设计".equals(firstStage(activity)));
	}

	/** A cached term answer without terms (the server's error), or with none current: the evaluations tab shows the default term. */
	@Test
	public void cachedTermsWithoutCurrentTerm() throws Exception {
		loginAs("t001", "123456");
		String key = UrlUtils.getUrlKey(UrlUtils.getUrlWithParams("/api/mi/terms"));
		SurveyApplication.getCacheDAO().insertOrUpdate(key, "{\"result\":\"601\",\"message\":\"登录已失效，请重新登录\"}");
		server.stop();
		for (String cached : new String[] { null, "{\"result\":\"ok\",\"data\":[{\"name\":\"2014-2015-2\",\"iscurrent\":false}]}" }) {
			if (cached != null) {
				SurveyApplication.getCacheDAO().insertOrUpdate(key, cached);
			}
			TeacherMainActivity activity = Robolectric.buildActivity(TeacherMainActivity.class).setup().get();
			ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
			idleUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
			((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
			TextView title = activity.getSupportActionBar().getCustomView().findViewById(R.id.title);
			assertEquals("2015-2016-1", title.getText().toString());
			title.performClick();
			assertEquals(cached == null ? 0 : 1, ((ListView) shadowOf(activity.getApplication()).getLatestPopupWindow()
					.getContentView().findViewById(R.id.term_lv)).getCount());
		}
	}

	/** The course in the first row of the stage list (the evaluations tab's first page). */
	private static String firstStage(TeacherMainActivity activity) {
		ListView stage = (ListView) activity.findViewById(R.id.list);
		return stage.getCount() == 0 ? null
				: ((TextView) stage.getAdapter().getView(0, null, stage).findViewById(R.id.coursename_text)).getText().toString();
	}
}
