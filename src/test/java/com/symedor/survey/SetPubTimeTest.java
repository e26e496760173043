package com.symedor.survey;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.symedor.survey.activity.SetPubTimeActivity;
import com.symedor.survey.entity.ImmediateEvaluationList.ImmediateEvaluation;
import com.symedor.survey.entity.ResultList.Result;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The date checks (day and time) of SetPubTimeFragment (results) and SetPubImTimeFragment (immediate evaluations). */
public class SetPubTimeTest extends AppTestBase {

	@Test
	public void missingOrCrossedDatesAreRefused() throws Exception {
		loginAs("a001", "admin123");
		// both questionnaires: the student dates are checked first, then the teacher dates
		JsonObject r04 = item("results", 3);
		Activity panel = panel(new Gson().fromJson(r04, Result.class), "R04", "resultad");
		assertEquals(View.VISIBLE, panel.findViewById(R.id.teachendtime_view).getVisibility());
		// the time dialog left with back changes nothing
		panel.findViewById(R.id.studentstarttime_text).performClick();
		shadowOf(panel).receiveResult(shadowOf(panel).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		submit(panel, "请设置学生开始时间");
		set(panel, R.id.studentstarttime_text, "2015-12-10 08:00", "请设置学生结束时间");
		set(panel, R.id.studentendtime_text, "2015-12-10 07:00", "学生开始时间不能晚于结束时间");
		set(panel, R.id.studentendtime_text, "2015-12-20 08:00", "请设置教师开始时间");
		set(panel, R.id.teachstarttime_text, "2015-12-10 08:00", "请设置教师结束时间");
		set(panel, R.id.teachendtime_text, "2015-12-10 07:59", "教师开始时间不能晚于结束时间");
		assertEquals("", r04.get("studentstartdate").getAsString());
		set(panel, R.id.teachendtime_text, "2015-12-10 08:00", null);
		idleUntil(panel::isFinishing);
		assertEquals("2015-12-10 08:00", r04.get("teacherenddate").getAsString());

		// a teacher questionnaire only: no student rows, only the teacher dates are checked
		panel = panel(new Gson().fromJson(item("results", 2), Result.class), "R03", "resultad");
		assertEquals(View.GONE, panel.findViewById(R.id.studentstarttime_view).getVisibility());
		submit(panel, "请设置教师开始时间");

		// an immediate evaluation: the same checks on its start and end
		JsonObject i05 = item("immediate", 4);
		panel = panel(new Gson().fromJson(i05, ImmediateEvaluation.class), "I05", "evaluad");
		submit(panel, "请设置学生开始时间");
		set(panel, R.id.imstarttime_text, "2015-12-10 08:00", "请设置学生结束时间");
		set(panel, R.id.imendtime_text, "2015-12-10 07:00", "学生开始时间不能晚于结束时间");
		set(panel, R.id.imendtime_text, "2015-12-10 09:00", null);
		idleUntil(panel::isFinishing);
		assertEquals("2015-12-10 09:00", i05.get("enddate").getAsString());
	}

	private JsonObject item(String list, int index) {
		return server.db.getAsJsonArray("universities").get(0).getAsJsonObject().getAsJsonArray(list).get(index).getAsJsonObject();
	}

	/** SetPubTimeActivity as the list adapters start it. */
	private static Activity panel(java.io.Serializable entity, String taskid, String name) {
		Intent intent = new Intent().putExtra("entity", entity).putExtra("taskid", taskid).putExtra("name", name);
		return Robolectric.buildActivity(SetPubTimeActivity.class, intent).setup().get();
	}

	private static void set(Activity panel, int field, String date, String message) {
		((TextView) panel.findViewById(field)).setText(date);
		submit(panel, message);
	}

	/** Submits and expects the message, or no message (null) when the dates pass. */
	private static void submit(Activity panel, String message) {
		ShadowToast.reset();
		panel.findViewById(R.id.submit_btn).performClick();
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}
}
