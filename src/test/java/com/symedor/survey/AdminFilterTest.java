/*
 * Drives the admin's chart filter screen against the test server. The first test goes through the
 * real pickers: it builds each CommonDataListActivity from the intent the filter started, taps
 * rows, then hands the picker's result back with receiveResult, just as the system would. The
 * second test skips the pickers and answers the filter with hand-made CommonData lists through
 * pick(). It checks how each tab clears choices and shuts rows, and which missing choice blocks
 * OK.
 */
package com.symedor.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.symedor.survey.activity.CommonDataListActivity;
import com.symedor.survey.activity.TeacherFilterActivity;
import com.symedor.survey.activity.TeacherMainActivity;
import com.symedor.survey.entity.CommonDataList.CommonData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** The admin's chart filter (AdminFilterFragment in TeacherFilterActivity) and its pickers. */
public class AdminFilterTest extends AppTestBase {

	@Test
	public void analysisButtonFiltersAndRequestsChart() throws Exception {
		// The result button lives in the action bar's custom view of the admin main page, shown on
		// tab 3.
		TeacherMainActivity main = openMainTab("a001", "admin123", 3);
		View resultBtn = main.getSupportActionBar().getCustomView().findViewById(R.id.result_btn);
		assertEquals(View.VISIBLE, resultBtn.getVisibility());
		resultBtn.performClick();
		// Robolectric only records the started intent, so the filter is built from it by hand to
		// get the same extras.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		TeacherFilterActivity filter = Robolectric.buildActivity(TeacherFilterActivity.class, intent).setup().get();
		TextView semester = (TextView) filter.findViewById(R.id.semester_text);
		// The semester arrives from the server on another thread; idleUntil pumps the main looper
		// until the text is filled.
		idleUntil(() -> semester.getText().length() > 0);
		assertEquals("2015-2016-1", semester.getText().toString());
		assertEquals("教学态度", text(filter, R.id.stat_obj_text));

		// stat object: single choice, the chosen one can't be unchosen
		Activity picker = openPicker(filter, R.id.stat_obj_view);
		// Tapping the chosen row a second time must leave it chosen, which the text checked below
		// proves.
		tapRow(picker, "教学方法");
		tapRow(picker, "教学方法");
		closePicker(filter, picker);
		assertEquals("教学方法", text(filter, R.id.stat_obj_text));

		// second tab: departments, searched, exclude majors and grades
		filter.findViewById(R.id.text2).performClick();
		picker = openPicker(filter, R.id.department_view);
		EditText search = (EditText) picker.findViewById(R.id.list_search_text);
		assertEquals(View.VISIBLE, search.getVisibility());
		// The search narrows the list to two rows: the "全部" entry, which stays first, and the one
		// matching department.
		search.setText("电子");
		assertEquals(2, list(picker).getAdapter().getCount());
		assertEquals("全部", name(list(picker), 0));
		tapRow(picker, "电子工程学院");
		// Clearing the search brings back every row; the first choice survives the narrowing, as
		// the joined text shows.
		search.setText("");
		tapRow(picker, "计算机学院");
		closePicker(filter, picker);
		assertEquals("电子工程学院,计算机学院", text(filter, R.id.department_text));
		filter.findViewById(R.id.major_view).performClick();
		// With departments chosen on this tab, the major row starts no picker at all.
		assertNull(shadowOf(filter).getNextStartedActivity());

		filter.findViewById(R.id.right_btn).performClick();
		WebView web = (WebView) filter.findViewById(R.id.webview);
		// The chart request runs on a real thread; the evaluated JavaScript is the sign that its
		// answer was drawn.
		idleUntil(() -> shadowOf(web).getLastEvaluatedJavascript() != null);
		String js = shadowOf(web).getLastEvaluatedJavascript();
		// The chart call must wrap its data in single quotes and pass 1 as its last argument, with
		// the chosen departments as a JSON array inside.
		assertTrue(js, js.startsWith("MyHighCharts.mychartsphone('") && js.endsWith("',1);"));
		assertTrue(js, js.contains("[\"电子工程学院\",\"计算机学院\"]") && js.contains("教学方法"));
	}

	@Test
	public void tabsExclusionsAndMissingChoices() throws Exception {
		loginAs("a001", "admin123");
		// Built without an intent, unlike the screen that the main page opens.
		TeacherFilterActivity filter = Robolectric.buildActivity(TeacherFilterActivity.class).setup().get();
		idleUntil(() -> text(filter, R.id.semester_text).length() > 0);
		// Items are built by hand so that pick() can return them without running a picker.
		CommonData all = new CommonData("-2", "全部"), cs = new CommonData("01", "计算机学院");
		CommonData se = new CommonData("0101", "软件工程"), g12 = new CommonData("2012", "2012级");

		// first tab: no exclusion
		pick(filter, R.id.department_view, cs);
		pick(filter, R.id.major_view, se);
		assertEquals("计算机学院", text(filter, R.id.department_text));
		assertEquals("软件工程", text(filter, R.id.major_text));

		// second tab: cleared, then a major shuts department and grade, an empty one opens them
		filter.findViewById(R.id.text2).performClick();
		// Switching tab clears both texts; joining them checks both for empty in one assert.
		assertEquals("", text(filter, R.id.department_text) + text(filter, R.id.major_text));
		// "全部" returned together with a major is left out of the shown text.
		pick(filter, R.id.major_view, all, se);
		assertEquals("软件工程", text(filter, R.id.major_text));
		// performClick returns false when no click listener ran, so these rows are shut while a
		// major is chosen.
		assertFalse(filter.findViewById(R.id.department_view).performClick());
		assertFalse(filter.findViewById(R.id.grade_view).performClick());
		int grey = filter.getResources().getColor(R.color.filter_listview_item_unclicked);
		assertEquals(grey, ((TextView) filter.findViewById(R.id.choose_grade_label)).getCurrentTextColor());
		// An empty answer clears the major and opens department and grade again.
		pick(filter, R.id.major_view);
		pick(filter, R.id.grade_view, g12);
		assertEquals("2012级", text(filter, R.id.grade_text));
		// A chosen grade shuts the major row in turn.
		assertFalse(filter.findViewById(R.id.major_view).performClick());
		// The clear button empties the grade, which lets the department be picked next.
		filter.findViewById(R.id.clear_btn).performClick();
		assertEquals("", text(filter, R.id.grade_text));
		pick(filter, R.id.department_view, cs);
		assertEquals("计算机学院", text(filter, R.id.department_text));
		assertFalse(filter.findViewById(R.id.major_view).performClick());

		// OK needs a semester on the second tab, a stat object on both
		pick(filter, R.id.semester_view);
		filter.findViewById(R.id.right_btn).performClick();
		assertEquals("请选择学期", ShadowToast.getTextOfLatestToast());
		// Back on the first tab, only the now empty stat object blocks OK.
		filter.findViewById(R.id.text1).performClick();
		pick(filter, R.id.stat_obj_view);
		filter.findViewById(R.id.right_btn).performClick();
		assertEquals("请选择统计对象", ShadowToast.getTextOfLatestToast());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ListView list(Activity picker) {
		return (ListView) picker.findViewById(R.id.list);
	}

	private static String name(ListView list, int position) {
		return ((CommonData) list.getAdapter().getItem(position)).name;
	}

	/**
	 * Taps a filter row, builds the picker from the intent it started and waits until its list has
	 * at least one row.
	 */
	private static Activity openPicker(Activity filter, int row) {
		filter.findViewById(row).performClick();
		Intent intent = shadowOf(filter).getNextStartedActivity();
		Activity picker = Robolectric.buildActivity(CommonDataListActivity.class, intent).setup().get();
		idleUntil(() -> list(picker).getAdapter() != null && list(picker).getAdapter().getCount() > 0);
		return picker;
	}

	/**
	 * Clicks a fresh row view from the adapter, so the choice must be handled by the row's own
	 * click listener; an unknown name fails the test.
	 */
	private static void tapRow(Activity picker, String name) {
		ListView list = list(picker);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name(list, i).equals(name)) {
				list.getAdapter().getView(i, null, list).performClick();
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** Opens a picker from the filter row and answers it with the chosen items. */
	private static void pick(Activity filter, int row, CommonData... chosen) {
		// Answers the picker request the row just started with RESULT_OK and the chosen items
		// under "dataList"; no items makes an empty list.
		filter.findViewById(row).performClick();
		shadowOf(filter).receiveResult(shadowOf(filter).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("dataList", new ArrayList<>(Arrays.asList(chosen))));
	}

	/**
	 * Taps the picker's OK, then gives its result code and intent to the filter under the picker's
	 * own start intent.
	 */
	private static void closePicker(Activity filter, Activity picker) {
		picker.findViewById(R.id.right_btn).performClick();
		shadowOf(filter).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
	}
}
