/*
 * Drives the push message handling of the student main page. Broadcasts with the push SDK's
 * receive action stand in for delivered and clicked notices. A delivered notice shows its
 * description as a toast. A clicked one opens StudentMainActivity with fromPush, and once that
 * intent reaches the existing activity it reloads the tasks from the server, including one the
 * test added.
 */
package com.symedor.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.symedor.survey.activity.StudentMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PushTest extends AppTestBase {

	/** A delivered notice counts for the done tab; a clicked one reloads the main page's tasks. */
	@Test
	public void taskNotice() throws Exception {
		loginAs("s001", "123456");
		ActivityController<StudentMainActivity> controller = Robolectric.buildActivity(StudentMainActivity.class).setup();
		StudentMainActivity main = controller.get();
		// Both task lists must be loaded before tab titles are read. Before any push, the done tab
		// shows its title without a count.
		idleUntil(() -> TaskTest.count(main, "0") == 2 && TaskTest.count(main, "1") == 2);
		assertEquals("已完成", TaskTest.tab(1));

		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("event", "arrived")
				.putExtra("description", "您有新的问卷"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("您有新的问卷", ShadowToast.getTextOfLatestToast());

		// a new task on the server
		JsonObject task = new JsonObject();
		task.addProperty("id", "T99");
		task.addProperty("user", "s001");
		task.addProperty("type", "0");
		// Adds a to-do task (type "0") for s001 to the first university on the server, so that the
		// next reload shows three to-do tasks.
		server.db.getAsJsonArray("universities").get(0).getAsJsonObject().getAsJsonArray("tasks").add(task);
		app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("event", "clicked"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(StudentMainActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("fromPush", false));
		// Delivers the click intent to the running activity through onNewIntent, which triggers
		// the reload. The tab titles then carry counts: 3 to do and 2 done.
		controller.newIntent(open);
		idleUntil(() -> TaskTest.count(main, "0") == 3 && TaskTest.count(main, "1") == 2);
		assertEquals("未完成(3)", TaskTest.tab(0));
		assertEquals("已完成(2)", TaskTest.tab(1));
	}
}
