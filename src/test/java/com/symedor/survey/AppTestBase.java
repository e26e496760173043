package com.symedor.survey;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TabHost;

import com.symedor.common.http.HttpClientUtils;
import com.symedor.survey.activity.TeacherMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import server.SurveyServer;

/**
 * Runs each test against a fresh survey server stand-in on a free port of 127.0.0.1; the JVM's
 * proxy setting sends the app's fixed hosts to it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected SurveyServer server;

	@Before
	public void startServer() {
		server = SurveyServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@After
	public void stopServer() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	/** Runs the main looper until the condition holds (tasks run on real threads). */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Logs in on the server and keeps the answer as LoginActivity does. */
	protected void loginAs(String user, String password) throws Exception {
		String content = HttpClientUtils.get(RuntimeEnvironment.getApplication(),
				"http://donghai.survey.example/api/mi/login?universitycode=10001&username=" + user + "&password=" + password, null);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("isLogin", true).putString("loginContent", content).commit();
		SurveyApplication.setBaseUrl("http://donghai.survey.example/");
	}

	/** Logs in and opens the teacher/admin main page on the given tab. */
	protected TeacherMainActivity openMainTab(String user, String password, int tab) throws Exception {
		loginAs(user, password);
		TeacherMainActivity main = Robolectric.buildActivity(TeacherMainActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}
}
