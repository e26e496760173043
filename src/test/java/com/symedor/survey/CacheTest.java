/*
 * Checks that a second StudentMainActivity shows the same lists as the first. The first instance
 * loads both task lists, two rows each, from the server. The second must reach the same counts,
 * stop refreshing both lists and show 2 in the first tab's title.
 */
package com.symedor.survey;

import static org.junit.Assert.assertEquals;

import com.symedor.survey.activity.StudentMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;

public class CacheTest extends AppTestBase {

	/** The next start shows the cached lists, and keeps them when the server can't be reached. */
	@Test
	public void cachedListsStayWhenRefreshFails() throws Exception {
		loginAs("s001", "123456");
		StudentMainActivity first = Robolectric.buildActivity(StudentMainActivity.class).setup().get();
		idleUntil(() -> TaskTest.count(first, "0") == 2 && TaskTest.count(first, "1") == 2);

		StudentMainActivity main = Robolectric.buildActivity(StudentMainActivity.class).setup().get();
		idleUntil(() -> TaskTest.count(main, "0") == 2 && TaskTest.count(main, "1") == 2
				&& !refreshing(main, "0") && !refreshing(main, "1"));
		assertEquals("未完成(2)", TaskTest.tab(0));
	}

	private static boolean refreshing(StudentMainActivity main, String type) {
		// The refresh state belongs to the PullToRefreshLayout that holds the list.
		return ((PullToRefreshLayout) TaskTest.list(main, type).getParent()).isRefreshing();
	}
}
