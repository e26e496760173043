/*
 * Covers the operations a teacher has on the immediate evaluations tab. Each row hides its
 * operation bar until its content is tapped; publish and withdraw ask through an AlertDialog, then
 * change the server record and the row's status. The set-time panel SetPubTimeActivity gets both
 * times through TimeDialogActivity. It refuses a start after the end, writes the end time to the
 * server and sends its result back to the main page to update the row. The static helpers are
 * shared package-wide.
 */
package com.symedor.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.symedor.survey.activity.SetPubTimeActivity;
import com.symedor.survey.activity.TaskDetailActivity;
import com.symedor.survey.activity.TeacherMainActivity;
import com.symedor.survey.activity.TimeDialogActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ImmediateEvaluationTest extends AppTestBase {

	/** Teacher, third tab: a row opens its operations; publish, withdraw, view results and set time. */
	@Test
	public void operationsOfTheRows() throws Exception {
		TeacherMainActivity main = openMainTab("t001", "123456", 2);
		// The list's fragment, tagged "2", exists only once the tab switch has been handled.
		idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("2") != null);
		ListView list = (ListView) main.getSupportFragmentManager().findFragmentByTag("2").getView().findViewById(R.id.list);
		// At least two rows must be laid out, since rows 0 and 1 are used below.
		idleUntil(() -> list.getChildCount() > 1);
		assertEquals("课堂即时反馈（高等数学）", text(list.getChildAt(0), R.id.eva_name_text));
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.operation_view).getVisibility());
		tap(list.getChildAt(0), R.id.eva_content_view);
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.operation_view).getVisibility());

		// publish asks first, then the server and the row say published
		tap(list.getChildAt(0), R.id.pub_text);
		confirm("确定发布吗？");
		// Waits for both the server record and the row text, as the update and the redraw happen
		// separately.
		idleUntil(() -> "20".equals(state("I01")) && "已发布".equals(text(list.getChildAt(0), R.id.status_text)));
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		// withdraw
		tap(list.getChildAt(1), R.id.eva_content_view);
		tap(list.getChildAt(1), R.id.cancel_pub_text);
		confirm("确定取消发布吗？");
		idleUntil(() -> "10".equals(state("I02")) && "未发布".equals(text(list.getChildAt(1), R.id.status_text)));
		assertEquals("已取消发布", ShadowToast.getTextOfLatestToast());

		// view results
		tap(list.getChildAt(0), R.id.eva_content_view);
		tap(list.getChildAt(0), R.id.detail_text);
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(TaskDetailActivity.class.getName(), page.getComponent().getClassName());
		// The result page URL ends with the task's guid and the current login token.
		assertTrue(page.getStringExtra("url").endsWith("/survey/result?task=I01&token=" + SurveyApplication.getLoginData().token));

		// set time: both times through TimeDialogActivity, a start after the end is refused
		tap(list.getChildAt(0), R.id.set_pubtime_text);
		// Taken as a for-result start so the panel's answer can go back to the main page under its
		// intent.
		IntentForResult set = shadowOf(main).getNextStartedActivityForResult();
		Activity panel = Robolectric.buildActivity(SetPubTimeActivity.class, set.intent).setup().get();
		TextView start = (TextView) panel.findViewById(R.id.imstarttime_text);
		assertEquals("2015-11-23 08:00", start.getText().toString());
		// DatePicker months count from 0, so month 10 shows as 11 in the text.
		pickTime(panel, start, 2015, 10, 24, 9, 30);
		assertEquals("2015-11-24 09:30", start.getText().toString());
		panel.findViewById(R.id.submit_btn).performClick();
		// The refused submit leaves the panel open; a later end time then lets it submit.
		assertEquals("学生开始时间不能晚于结束时间", ShadowToast.getTextOfLatestToast());
		pickTime(panel, (TextView) panel.findViewById(R.id.imendtime_text), 2015, 10, 25, 11, 5);
		panel.findViewById(R.id.submit_btn).performClick();
		// The panel finishes only after the server has taken the new times.
		idleUntil(panel::isFinishing);
		assertEquals("2015-11-25 11:05", server.db.getAsJsonArray("universities").get(0).getAsJsonObject()
				.getAsJsonArray("immediate").get(0).getAsJsonObject().get("enddate").getAsString());
		// Handing the panel's result to the main page makes it redraw the row with both times.
		shadowOf(main).receiveResult(set.intent, Activity.RESULT_OK, shadowOf(panel).getResultIntent());
		idleUntil(() -> "2015-11-24 09:30".equals(text(list.getChildAt(0), R.id.starttime_text)));
		assertEquals("2015-11-25 11:05", text(list.getChildAt(0), R.id.endtime_text));
	}

	/** Taps a time field, picks in TimeDialogActivity and returns its answer to the panel. */
	static void pickTime(Activity panel, TextView field, int year, int month, int day, int hour, int minute) {
		// Tapping the field starts TimeDialogActivity for a result; it is built from that intent,
		// set and confirmed.
		field.performClick();
		IntentForResult pick = shadowOf(panel).getNextStartedActivityForResult();
		Activity dialog = Robolectric.buildActivity(TimeDialogActivity.class, pick.intent).setup().get();
		((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(year, month, day);
		((TimePicker) dialog.findViewById(R.id.timePicker)).setHour(hour);
		((TimePicker) dialog.findViewById(R.id.timePicker)).setMinute(minute);
		dialog.findViewById(R.id.date_positive).performClick();
		// The dialog's result code and intent go back to the panel as the system would pass them.
		shadowOf(panel).receiveResult(pick.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
	}

	/**
	 * Reads a record's state straight from the server data; an unknown guid gives null.
	 */
	private String state(String guid) {
		for (com.google.gson.JsonElement e : server.db.getAsJsonArray("universities").get(0).getAsJsonObject().getAsJsonArray("immediate")) {
			if (e.getAsJsonObject().get("guid").getAsString().equals(guid)) {
				return e.getAsJsonObject().get("state").getAsString();
			}
		}
		return null;
	}

	static void confirm(String message) {
		// Checks the latest dialog's message, then presses its positive button.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static void tap(View row, int id) {
		row.findViewById(id).performClick();
		// Idles the main looper so the UI changes from the click are done before the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
