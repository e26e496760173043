/*
 * Tests the student's task lists and side menu. Clicking a to-do task starts TaskDetailActivity
 * for a result, with the page URL and token. An answer sent to the server, followed by the
 * returned result, reloads both lists so that the task moves to done. The static helpers tab,
 * count and list find the task tabs inside TaskFragment; PushTest uses them too.
 */
package com.symedor.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.symedor.common.http.HttpClientUtils;
import com.symedor.survey.activity.StudentMainActivity;
import com.symedor.survey.activity.TaskDetailActivity;
import com.symedor.survey.fragment.TaskFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class TaskTest extends AppTestBase {

	/** A task opens with the token; answered on the server, it moves to done when the list reloads. */
	@Test
	public void answerTaskAndOpenMenu() throws Exception {
		loginAs("s001", "123456");
		StudentMainActivity main = Robolectric.buildActivity(StudentMainActivity.class).setup().get();
		// Both lists start with two tasks. count returns -1 until a list exists, so the wait
		// covers loading.
		idleUntil(() -> count(main, "0") == 2 && count(main, "1") == 2);

		ListView todo = list(main, "0");
		// The click starts the detail page for a result. Handing that result back below is what
		// makes the main page reload.
		todo.performItemClick(todo.getChildAt(0), 0, 0);
		Intent page = shadowOf(main).getNextStartedActivityForResult().intent;
		String url = "http://donghai.survey.example//survey/page?task=T01&token=" + SurveyApplication.getLoginData().token;
		assertEquals(url, page.getStringExtra("url"));
		TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, page).setup().get();
		// The detail page's WebView is the first child of the content view.
		WebView web = (WebView) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// the page's form sends the answer
		HttpClientUtils.get(detail, "http://donghai.survey.example/survey/answer?task=T01", null);
		detail.finish();
		// The result code that the finished detail page set is returned to the main page, which
		// reloads. T01 then moves from 2 + 2 to 1 to do and 3 done.
		shadowOf(main).receiveResult(page, shadowOf(detail).getResultCode(), null);
		idleUntil(() -> count(main, "0") == 1 && count(main, "1") == 3);
		assertEquals("未完成(1)", tab(0));

		View menu = main.findViewById(R.id.menu_frame);
		main.getSupportActionBar().getCustomView().findViewById(R.id.home).performClick();
		// 30 steps of 16 ms give 480 ms of frames for the menu to slide in. After that it is fully
		// open at left 0.
		for (int i = 0; i < 30; i++) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
		}
		assertTrue(main.getSlidingMenu().isMenuShowing());
		assertEquals(0, menu.getLeft());
		assertEquals("当前用户：李明", ((TextView) menu.findViewById(R.id.username_view)).getText().toString());
	}

	static String tab(int i) {
		// The first child of the static tab strip is the row of tabs, and tab i is its i-th
		// TextView.
		return ((TextView) ((ViewGroup) TaskFragment.mPagerSlidingTabStrip.getChildAt(0)).getChildAt(i)).getText().toString();
	}

	static int count(FragmentActivity main, String type) {
		// Returns -1 when the list is not shown yet, to tell it apart from an empty list.
		return list(main, type) == null ? -1 : list(main, type).getCount();
	}

	/** The list of the task tab of that type ("0" to do, "1" done), or null before it shows. */
	static ListView list(FragmentActivity main, String type) {
		for (Fragment tasks : main.getSupportFragmentManager().getFragments()) {
			if (tasks instanceof TaskFragment && tasks.isAdded()) {
				for (Fragment child : tasks.getChildFragmentManager().getFragments()) {
					// Child fragments may be null or have no view yet, so these are skipped before
					// their "type" argument is compared.
					if (child != null && child.getView() != null && type.equals(child.getArguments().getString("type"))) {
						return (ListView) child.getView().findViewById(R.id.list);
					}
				}
			}
		}
		return null;
	}
}
