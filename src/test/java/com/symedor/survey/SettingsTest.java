/*
 * Tests the settings actions of the side menu and of the teacher's fourth tab: the version check,
 * feedback, password change and its checks, logout, and back pressed twice. The feedback, password
 * change and logout tests also check what the server's db holds afterwards: the feedback entry,
 * the new password used at the next login, and the device removed. menu finds an item in the side
 * menu's fragment, and modify fills and submits the password form.
 */
package com.symedor.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.symedor.survey.activity.FeedBackActivity;
import com.symedor.survey.activity.LoginActivity;
import com.symedor.survey.activity.ModifyPwdActivity;
import com.symedor.survey.activity.StudentMainActivity;
import com.symedor.survey.activity.TeacherMainActivity;
import com.symedor.survey.weight.CheckVersionDialog;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestBase {

	@Test
	public void versionCheck() throws Exception {
		StudentMainActivity student = student();
		student.findViewById(R.id.home).performClick();
		menu(student, R.id.version_view).performClick();
		// The server's version is newer here, so the check opens the update dialog.
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CheckVersionDialog);

		// 教师的设置页, 服务器上的版本不比本应用新
		server.db.getAsJsonObject("version").addProperty("versioncode", "1");
		TeacherMainActivity teacher = openMainTab("t001", "123456", 3);
		// The teacher's settings are the fragment tagged "3" on the main page, not the side menu.
		teacher.getSupportFragmentManager().findFragmentByTag("3").getView().findViewById(R.id.version_view).performClick();
		idleUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void feedback() throws Exception {
		StudentMainActivity student = student();
		menu(student, R.id.feedback_view).performClick();
		FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class, shadowOf(student).getNextStartedActivity()).setup().get();
		((EditText) a.findViewById(R.id.content)).setText("  ");
		// The submit is the first action-bar menu item, not a button in the layout.
		shadowOf(a).clickMenuItem(R.id.action_first);
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.content)).setText("希望能看到历年的结果");
		((EditText) a.findViewById(R.id.contact)).setText("13800000000");
		shadowOf(a).clickMenuItem(R.id.action_first);
		idleUntil(a::isFinishing);
		assertEquals("反馈已提交，谢谢！", ShadowToast.getTextOfLatestToast());
		// Exactly one entry is stored, holding the content, the contact and the logged-in user's
		// code.
		assertEquals(1, server.db.getAsJsonArray("feedback").size());
		JsonObject kept = server.db.getAsJsonArray("feedback").get(0).getAsJsonObject();
		assertEquals("希望能看到历年的结果", kept.get("content").getAsString());
		assertEquals("13800000000", kept.get("contact").getAsString());
		assertEquals("s001", kept.get("usercode").getAsString());
	}

	@Test
	public void changePassword() throws Exception {
		StudentMainActivity student = student();
		menu(student, R.id.pwd_view).performClick();
		ModifyPwdActivity a = Robolectric.buildActivity(ModifyPwdActivity.class, shadowOf(student).getNextStartedActivity()).setup().get();
		modify(a, "123456", "abc1234", "abc1234");
		idleUntil(a::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// 下次登录用新密码
		assertEquals(StudentMainActivity.class.getName(),
				LoginTest.login(LoginTest.start(), "东海大学", "s001", "abc1234").getComponent().getClassName());
	}

	@Test
	public void modifyPwdChecks() throws Exception {
		loginAs("t001", "123456");
		ModifyPwdActivity a = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
		// Each row holds old, new, repeated password and the expected toast. Row five shows that a
		// repeat equal to the old password is caught before the mismatch check. Only the wrong old
		// password in the last row needs the server.
		String[][] cases = {
				{ "", "abc1234", "abc1234", "请输入原密码" },
				{ "123456", "", "abc1234", "请输入新密码" },
				{ "123456", "abc1234", "", "请输入新密码" },
				{ "123456", "123456", "123456", "新密码不能与原密码相同" },
				{ "123456", "abc1234", "123456", "新密码不能与原密码相同" },
				{ "123456", "abc1234", "abc1235", "两次输入的新密码不一致" },
				{ "654321", "abc1234", "abc1234", "原密码错误" } };
		for (String[] c : cases) {
			modify(a, c[0], c[1], c[2]);
			// The last case is answered by the server, so every case waits for a toast, and the
			// page must stay open after each refusal.
			idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
			assertFalse(a.isFinishing());
		}
	}

	@Test
	public void logout() throws Exception {
		// Logs in through the form so that a device gets registered on the server. Logout must
		// remove it again.
		StudentMainActivity student = Robolectric.buildActivity(StudentMainActivity.class,
				LoginTest.login(LoginTest.start(), "东海大学", "s001", "123456")).setup().get();
		JsonObject devices = server.db.getAsJsonObject("devices");
		idleUntil(() -> devices.size() == 1);
		menu(student, R.id.logout_btn).performClick();
		// Logout asks for confirmation first; the positive button carries it out.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(LoginActivity.class.getName(), shadowOf(student).getNextStartedActivity().getComponent().getClassName());
		assertTrue(student.isFinishing());
		assertFalse(SurveyApplication.isLogin());
		assertTrue(MiPushClient.getAllAlias(student).isEmpty());
		// Removing the device on the server is asynchronous, unlike the local logout checked
		// above.
		idleUntil(() -> devices.size() == 0);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The last user name stays on the login form after logout.
		assertEquals("s001", ((EditText) login.findViewById(R.id.username_text)).getText().toString());
	}

	@Test
	public void backTwiceLeavesTheMainPage() throws Exception {
		StudentMainActivity student = student();
		// The first back press only warns with a toast. A second one, right after, finishes the
		// page.
		student.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(student.isFinishing());
		student.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(student.isFinishing());
	}

	/**
	 * Stores a session for s001 and opens the student main page on it.
	 */
	private StudentMainActivity student() throws Exception {
		loginAs("s001", "123456");
		return Robolectric.buildActivity(StudentMainActivity.class).setup().get();
	}

	/** 侧边菜单里设置页的一项 */
	private static View menu(StudentMainActivity a, int id) {
		// The settings items are looked up in the view of the fragment inside menu_frame.
		return a.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView().findViewById(id);
	}

	private static void modify(ModifyPwdActivity a, String old, String pwd, String repeat) {
		// Resetting the toast lets callers wait for a new one, since the toast of the previous
		// case would otherwise still count.
		ShadowToast.reset();
		((EditText) a.findViewById(R.id.old_pwd_text)).setText(old);
		((EditText) a.findViewById(R.id.new_pwd_text)).setText(pwd);
		((EditText) a.findViewById(R.id.repeat_pwd_text)).setText(repeat);
		a.findViewById(R.id.submit_btn).performClick();
	}
}
