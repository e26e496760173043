/*
 * Tests the admin's results tab (fourth tab, fragment tag "3"). It covers the rates shown per row,
 * the detail page with its dates, publishing and withdrawing, which change the result's state on
 * the server between "1" and "0", and setting dates through SetPubTimeActivity. Every row action
 * is reached by tapping the row's content view first. The result helper reads the server's copy of
 * a result, which the assertions compare with the UI.
 */
package com.symedor.survey;

import static com.symedor.survey.ImmediateEvaluationTest.confirm;
import static com.symedor.survey.ImmediateEvaluationTest.pickTime;
import static com.symedor.survey.ImmediateEvaluationTest.tap;
import static com.symedor.survey.ImmediateEvaluationTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.symedor.survey.activity.ResultDetailActivity;
import com.symedor.survey.activity.SetPubTimeActivity;
import com.symedor.survey.activity.TeacherMainActivity;
import com.symedor.survey.entity.ResultList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class ResultTest extends AppTestBase {

	/** Admin, fourth tab: detail, publish, withdraw and set dates of the results. */
	@Test
	public void detailPublishWithdrawAndDates() throws Exception {
		TeacherMainActivity main = openMainTab("a001", "admin123", 3);
		idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("3") != null);
		ListView list = (ListView) main.getSupportFragmentManager().findFragmentByTag("3").getView().findViewById(R.id.list);
		// More than one child means at least rows 0 and 1 exist, since both are used below.
		idleUntil(() -> list.getChildCount() > 1);
		assertEquals("90%", text(list.getChildAt(0), R.id.departmentrate_text));
		assertEquals("76%", text(list.getChildAt(0), R.id.studentrate_text));

		// detail shows the dates (R01 has both questionnaires)
		tap(list.getChildAt(0), R.id.content_view);
		tap(list.getChildAt(0), R.id.detail_text);
		View detail = Robolectric.buildActivity(ResultDetailActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get().getWindow().getDecorView();
		assertEquals("2015-2016-1", text(detail, R.id.semester_text));
		assertEquals("2015-11-20 18:00", text(detail, R.id.studentendtime_text));
		assertEquals("2015-11-25 18:00", text(detail, R.id.teachendtime_text));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.teachendtime_view).getVisibility());

		// publish R02, withdraw R01
		tap(list.getChildAt(1), R.id.content_view);
		tap(list.getChildAt(1), R.id.pub_text);
		confirm("确定发布吗？");
		// Waits for both the server state and the row's new action. The row is rebound, so
		// cancel_pub_text appears only after the list refreshes.
		idleUntil(() -> "1".equals(result("R02").get("state").getAsString())
				&& list.getChildAt(1).findViewById(R.id.cancel_pub_text) != null);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		tap(list.getChildAt(0), R.id.content_view);
		tap(list.getChildAt(0), R.id.cancel_pub_text);
		confirm("确定取消发布吗？");
		idleUntil(() -> "0".equals(result("R01").get("state").getAsString())
				&& list.getChildAt(0).findViewById(R.id.pub_text) != null);

		// set dates of R02: a student questionnaire only
		tap(list.getChildAt(1), R.id.content_view);
		tap(list.getChildAt(1), R.id.set_pubtime_text);
		// The panel is opened for a result, so its reply must be passed back by hand with
		// receiveResult below.
		IntentForResult set = shadowOf(main).getNextStartedActivityForResult();
		Activity panel = Robolectric.buildActivity(SetPubTimeActivity.class, set.intent).setup().get();
		// R02 has only a student questionnaire, so only the student end row shows and the teacher
		// rows are gone.
		assertEquals(View.VISIBLE, panel.findViewById(R.id.studentendtime_view).getVisibility());
		assertEquals(View.GONE, panel.findViewById(R.id.teachstarttime_view).getVisibility());
		assertEquals(View.GONE, panel.findViewById(R.id.teachendtime_view).getVisibility());
		TextView end = (TextView) panel.findViewById(R.id.studentendtime_text);
		// pickTime's month is zero-based: 11 gives "2015-12-31" below, so 10 means November.
		// 2015-11-30 is refused as earlier than the student start.
		pickTime(panel, end, 2015, 10, 30, 18, 0);
		panel.findViewById(R.id.submit_btn).performClick();
		assertEquals("学生开始时间不能晚于结束时间", ShadowToast.getTextOfLatestToast());
		pickTime(panel, end, 2015, 11, 31, 18, 0);
		panel.findViewById(R.id.submit_btn).performClick();
		idleUntil(panel::isFinishing);
		assertEquals("2015-12-31 18:00", result("R02").get("studentenddate").getAsString());
		// Handing the panel's result to the main page makes it update the row's entity. The next
		// detail intent then carries the new end date without a reload.
		shadowOf(main).receiveResult(set.intent, Activity.RESULT_OK, shadowOf(panel).getResultIntent());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		tap(list.getChildAt(1), R.id.content_view);
		tap(list.getChildAt(1), R.id.detail_text);
		Intent again = shadowOf(main).getNextStartedActivity();
		assertEquals("2015-12-31 18:00", ((ResultList.Result) again.getSerializableExtra("entity")).studentenddate);
	}

	/**
	 * Linear search of the first university's results by id. Returns null when no id matches.
	 */
	private JsonObject result(String id) {
		for (com.google.gson.JsonElement e : server.db.getAsJsonArray("universities").get(0).getAsJsonObject().getAsJsonArray("results")) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}
}
