/*
 * Follows a teacher through the evaluation tab of the main page. Each pager page has its own list;
 * a stage row opens TaskDetailActivity with a title and URL, and a result row opens
 * TeacherFilterActivity. The filter is built from that intent; its OK loads the chart template and
 * evaluates a chart call with the server's scores. Changing a score in the server data and
 * advancing the clock 5 s shows the repeat request.
 */
package com.symedor.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.symedor.common.http.HttpClientUtils;
import com.symedor.survey.activity.TaskDetailActivity;
import com.symedor.survey.activity.TeacherFilterActivity;
import com.symedor.survey.activity.TeacherMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

public class EvaluationTest extends AppTestBase {

	/** Teacher: a stage evaluation opens its page; a result evaluation opens the teacher filter, whose OK draws the chart, asked again every 5 s. */
	@Test
	public void stagePageAndTeacherChart() throws Exception {
		TeacherMainActivity main = openMainTab("t001", "123456", 1);
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// The pager's first child view holds the stage list, the second the result list.
		ListView stage = (ListView) pager.getChildAt(0).findViewById(R.id.list);
		idleUntil(() -> stage.getCount() == 2);
		// A null view is enough; the list's item click listener uses only the position.
		stage.performItemClick(null, 0, 0);
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(TaskDetailActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("期中阶段评估", page.getStringExtra("title"));
		// The page URL is fetched for real to check that the server serves this evaluation.
		assertTrue(HttpClientUtils.get(main, page.getStringExtra("url"), null).contains("期中阶段评估"));

		pager.setCurrentItem(1);
		ListView results = (ListView) pager.getChildAt(1).findViewById(R.id.list);
		idleUntil(() -> results.getCount() == 3);
		results.performItemClick(null, 0, 0);
		Intent filter = shadowOf(main).getNextStartedActivity();
		assertEquals(TeacherFilterActivity.class.getName(), filter.getComponent().getClassName());

		TeacherFilterActivity chart = Robolectric.buildActivity(TeacherFilterActivity.class, filter).setup().get();
		// E01 has both questionnaires: all four stat objects (教学态度 first, chosen); scopes of class c01
		ListView statObjs = (ListView) chart.findViewById(R.id.stat_obj_list);
		// The stat objects are counted at once, while the scopes come from the server and need a
		// wait.
		assertEquals(4, statObjs.getCount());
		ListView scopes = (ListView) chart.findViewById(R.id.scope_list);
		idleUntil(() -> scopes.getCount() == 4);
		scopes.getAdapter().getView(1, null, scopes).performClick(); // 本班
		chart.findViewById(R.id.right_btn).performClick();
		ShadowWebView web = shadowOf((WebView) chart.findViewById(R.id.webview));
		assertTrue(web.getLastLoadedUrl().endsWith("/chart/temp_chart.html"));
		idleUntil(() -> web.getLastEvaluatedJavascript() != null);
		String js = web.getLastEvaluatedJavascript();
		// The chart call must end with 2, the quoted '1' and the class name as its last arguments.
		assertTrue(js, js.startsWith("TeacherHighCharts.mychartsphone('{") && js.endsWith(",2,'1','软件1201班');"));
		assertTrue(js, js.contains("{\"name\":\"本班(软件1201班)\",\"data\":[94.6,"));

		// a new score of the class shows at the next request, 5 s later
		JsonArray score = server.db.getAsJsonArray("universities").get(0).getAsJsonObject().getAsJsonArray("scores").get(0).getAsJsonArray();
		score.set(3, new JsonPrimitive(50));
		// Advancing the looper clock 5000 ms fires the repeat request; its answer arrives on
		// another thread, hence the wait after.
		ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
		idleUntil(() -> web.getLastEvaluatedJavascript().contains("\"data\":[50.0,"));
	}
}
