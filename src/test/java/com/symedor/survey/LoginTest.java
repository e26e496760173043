/*
 * Tests the login flow under Robolectric against the test server that the base class exposes as
 * server: the launcher redirect, the version check and APK download, pinyin completion of the
 * school name, the main page for each role, the cached school list and the server's error
 * messages. The static helpers start and login are shared with SettingsTest. start must be called
 * first, because it waits until the school list is ready. login then fills the form, clicks, and
 * returns the intent of the opened main page, or null.
 */
package com.symedor.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.inputmethod.CompletionInfo;
import android.widget.EditText;
import android.widget.TabHost;

import com.sun.net.httpserver.HttpServer;
import com.symedor.common.util.SDCardUtils;
import com.symedor.survey.activity.LauncherActivity;
import com.symedor.survey.activity.LoginActivity;
import com.symedor.survey.activity.StudentMainActivity;
import com.symedor.survey.activity.TeacherMainActivity;
import com.symedor.survey.entity.PinyinTool;
import com.symedor.survey.weight.CheckVersionDialog;
import com.symedor.survey.weight.UniversityInputTextView;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LoginTest extends AppTestBase {

	@Test
	public void launchGoesToLoginOrTheRolesMainPage() throws Exception {
		Activity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		// The launcher has started nothing after 400 ms, and by 500 ms it has opened the login
		// page. So its delay lies in that window.
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(splash).getNextStartedActivity());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// Once a session is stored, a new launcher skips the login page and opens the main page
		// for the stored role.
		loginAs("s001", "123456");
		splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(StudentMainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void login() throws Exception {
		LoginActivity a = start();
		// 版本检查: 服务器版本2比本应用新, 下载文件
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CheckVersionDialog);
		// The dialog's positive button downloads the APK into the external files dir, and the
		// dialog closes when the download is done. Only then does the file's content hold.
		CheckVersionDialog dialog = (CheckVersionDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.positive_btn).performClick();
		File apk = new File(SDCardUtils.getExternalFileDir(a), "install.apk");
		idleUntil(() -> !dialog.isShowing());
		assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").startsWith("survey 1.1"));
		// After the download, an ACTION_VIEW intent is started, which hands the file to the
		// installer.
		assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());

		// 拼音补全
		UniversityInputTextView university = (UniversityInputTextView) a.findViewById(R.id.university_text);
		// "dhdx" are the initials of the four syllables, and they match exactly one school.
		university.setText("dhdx");
		assertEquals(1, university.getAdapter().getCount());
		assertEquals("东海大学", university.getAdapter().getItem(0));
		// Position 0 picks the first adapter item, and committing it replaces the pinyin with the
		// Chinese name.
		university.onCommitCompletion(new CompletionInfo(0, 0, null));
		assertEquals("东海大学", university.getText().toString());

		Intent main = login(a, null, "s001", "123456");
		assertEquals(StudentMainActivity.class.getName(), main.getComponent().getClassName());
		// On success the push alias and topic are registered. The device record reaches the
		// server's devices object asynchronously, so it is waited for.
		assertEquals(Arrays.asList("10001_s001"), MiPushClient.getAllAlias(a));
		assertEquals(Arrays.asList("10001"), MiPushClient.getAllTopic(a));
		idleUntil(() -> server.db.getAsJsonObject("devices").toString().contains("10001_s001"));

		main = login(start(), "东海大学", "t001", "123456");
		assertEquals(TeacherMainActivity.class.getName(), main.getComponent().getClassName());
		// The admin account also lands on TeacherMainActivity. Only on its fourth tab (index 3) is
		// the result button visible.
		Activity admin = Robolectric.buildActivity(TeacherMainActivity.class, login(start(), "东海大学", "a001", "admin123")).setup().get();
		((TabHost) admin.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		assertTrue(admin.findViewById(R.id.result_btn).isShown());

		// 下次启动: 服务器不在时学校列表来自缓存
		server.stop();
		a = start();
		// An empty password is refused locally, and that check runs after the school check. The
		// password message therefore shows that "东海大学" was accepted from the cached list while the
		// server was down.
		login(a, "东海大学", "s001", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

		// 服务器答错误: 缓存的学校列表仍在, 登录显示服务器的错误
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The failing server answers every request with result 603 and a message. It records each
		// URI after replying, so asked fills only once a response has been sent.
		List<String> asked = new CopyOnWriteArrayList<String>();
		failing.createContext("/", x -> {
			byte[] b = "{\"result\":\"603\",\"message\":\"系统维护中\"}".getBytes("UTF-8");
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
			asked.add(x.getRequestURI().toString());
		});
		failing.start();
		// The JVM's http.proxyPort property sends the app's HTTP requests through the failing
		// server.
		System.setProperty("http.proxyPort", String.valueOf(failing.getAddress().getPort()));
		a = start();
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Waits until the school list request has been answered and no AsyncTask is still running.
		// Idling the main looper then runs the posted results, so the cached list is still in
		// place when login is clicked.
		idleUntil(() -> asked.toString().contains("/api/mi/universitys") && pool.getActiveCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
		login(a, "东海大学", "s001", "123456");
		assertEquals("系统维护中", ShadowToast.getTextOfLatestToast());
		failing.stop(0);
	}

	@Test
	public void loginInputChecks() throws Exception {
		LoginActivity a = start();
		// Each row holds school, user name, password and the expected toast, with the checks in
		// that order. 5 and 33 characters lie just outside the allowed 6 to 32. The school with an
		// inner space still passes, so the server's answer to the wrong password is shown.
		String[][] cases = {
				{ "", "s001", "123456", "请输入学校" },
				{ "东海", "s001", "123456", "没有这所学校，请从列表中选择" },
				{ "东海大学", " ", "123456", "请输入用户名" },
				{ "东海大学", "s001", "", "请输入密码" },
				{ "东海大学", "s001", "12345", "密码长度应为6到32位" },
				{ "东海大学", "s001", "123456789012345678901234567890123", "密码长度应为6到32位" },
				{ "东 海大学", "s001", "654321", "用户名或密码错误" } };
		for (String[] c : cases) {
			// A refused login starts no activity, so the same LoginActivity can be reused for
			// every case.
			assertNull(login(a, c[0], c[1], c[2]));
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void expiredTokenGoesBackToLogin() throws Exception {
		loginAs("s001", "123456");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Replaces the token in the stored login JSON with "old". The main page's first request is
		// then rejected, which sends it back to login and clears the session.
		prefs.edit().putString("loginContent", prefs.getString("loginContent", "").replaceAll("\"token\":\"\\w+\"", "\"token\":\"old\"")).commit();
		Activity main = Robolectric.buildActivity(StudentMainActivity.class).setup().get();
		idleUntil(main::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertFalse(SurveyApplication.isLogin());
	}

	@Test
	public void pinyinSearch() throws Exception {
		PinyinTool.setData(Arrays.asList("东海大学", "北方理工大学", "南山师范学院", "长江 University"));
		// Matching ignores case. "dx" matches the initials of the last two syllables of both names
		// ending in 大学, and "shanshi" matches consecutive full syllables in the middle of a name.
		assertEquals(Arrays.asList("东海大学"), PinyinTool.search("DongHai"));
		assertEquals(Arrays.asList("东海大学", "北方理工大学"), PinyinTool.search("dx"));
		assertEquals(Arrays.asList("南山师范学院"), PinyinTool.search("shanshi"));
		// 多音字的每种读法, 非汉字原样
		assertEquals(Arrays.asList("长江 University"), PinyinTool.search("changjiang"));
		// In "zjuni", "z" and "j" are the initials of 长 read as zhang and of 江, and "uni" is a
		// prefix of the Latin word, taken as it stands.
		assertEquals(Arrays.asList("长江 University"), PinyinTool.search("zjuni"));
		assertTrue(PinyinTool.search("xyz").isEmpty());
	}

	static LoginActivity start() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		UniversityInputTextView university = (UniversityInputTextView) a.findViewById(R.id.university_text);
		// The university field gets its adapter and is enabled only after the school list is
		// loaded. Callers rely on this before they type a school name.
		idleUntil(() -> university.getAdapter() != null && university.isEnabled());
		return a;
	}

	/** 填入并点登录; 登录成功时返回打开的主页 */
	static Intent login(LoginActivity a, String university, String user, String pwd) {
		// The reset keeps a toast from an earlier attempt from ending the wait below, or from
		// being taken for this attempt's message.
		ShadowToast.reset();
		if (university != null) {
			((EditText) a.findViewById(R.id.university_text)).setText(university);
		}
		((EditText) a.findViewById(R.id.username_text)).setText(user);
		((EditText) a.findViewById(R.id.userpwd_text)).setText(pwd);
		a.findViewById(R.id.login_btn).performClick();
		// An empty school or a password shorter than 6 is refused at once. Anything else may go to
		// the server, so the helper waits until the page finishes or a toast appears.
		if (!"".equals(university) && pwd.length() >= 6) {
			idleUntil(() -> a.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		}
		// Returns null when the login was refused.
		return shadowOf(a).getNextStartedActivity();
	}
}
